/*
 * Builds the tabbed pane shown in the application window. Tabs sit on the right edge, and the
 * about panel is added under a localized title. The constructor attaches the pane to the frame
 * itself.
 */
package de.ralvimex.ppdreader;

import de.ralvimex.std.error.ACIOExceptionI18N;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * The displayed tabbed panes with 'About' (actions), 'Installable Options' (driver features)
 * and 'Misc'.
 */
class PanelTabs extends JTabbedPane
{
  private static final String rcsID = "$Id: PanelTabs.java,v 1.12 2007-02-26 18:30:57 af Exp $";

  PanelAbout panelAbout_m = null;
  
  PanelInstallableOptions panelInstallableOptions = null;
  
  PanelMisc panelMisc = null;
    
  private final PPD_ReaderMediator mediator;
    
  PanelTabs (PPD_ReaderMediator mediator)
         throws ACIOExceptionI18N
  {
    super (SwingConstants.RIGHT);

    this.mediator = mediator;

    panelAbout_m = new PanelAbout (mediator);
    addTabLocale ("PanelAbout.title", panelAbout_m);
    
    // Because the pane adds itself here, constructing it is enough to display it. The mediator's
    // frame must already exist.
    mediator.getFrame ().getContentPane ().add (this);
  }


  void addTabLocale (String titleLocale, Component component)
  {
    // The title key is resolved through the mediator's message texts on each call.
    addTab (mediator.getPPD_Parameter ().getMessageText (titleLocale), component); 
  }
} // end of class PanelTabs

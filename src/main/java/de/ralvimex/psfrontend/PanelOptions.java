/*
 * Builds the options area as a tabbed pane of sub-panels that all share the same mediator. Each
 * sub-panel is wrapped in a centering GridBag panel and added as a tab whose title comes from
 * I18N, using the key formed by its class name plus ".TabTitle". The first tab's title is composed
 * by hand and gains a CTLW suffix for the offset application type, the plugins tab is added only
 * when the config enables it, and tab placement is taken from the config. Every sub-panel is
 * constructed before any tab is added, including the plugins panel when its tab is left out.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.ArtCom;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Diese Klasse bildet ein GUI-Panel für die Optionen
 */

class PanelOptions extends PSPanel
{
  private static final String rcsID = "$Id: PanelOptions.java,v 1.18 2011-01-06 14:04:19 dev2 Exp $";


  // Konstruktor

  public PanelOptions(PSMediator mediator)
  {
    super(mediator);

    // Panels erzeugen

    JPanel             panelPara_m        = new PanelParameter(mediator);
    JPanel             panelAntia         = new PanelAntia(mediator);
    JPanel             panelOutSep        = new PanelOutSep(mediator);
    JPanel             panelPageSize      = new PanelPageSize(mediator);
    JPanel             panelSelectPage    = new PanelSelectPage(mediator);
    JPanel             panelRotate        = new PanelRotate(mediator);
    JPanel             panelFallBack      = new PanelFallBack(mediator);
    JPanel             panelPictures      = new PanelPictures(mediator);
    JPanel             panelFonts         = new PanelFonts(mediator);
    JPanel             panelExtraOptions  = new PanelExtraOptions(mediator);
    JPanel             panelPlugins       = new PanelPlugins(mediator);
    new PanelLanguage(mediator);
    JTabbedPane        panelTab           = new JTabbedPane();

    // Panels in Tabbed einfuegen

    // Panel Resolution/CTLW
    String title = I18N.getMessage("PanelResolution.TabTitle");

    // Example: for AT_OFFSET the title becomes the resolution title, a slash and the CTLW title;
    // otherwise the resolution title alone.
    if (getConfig().getApplicationType() == PSConfig.AT_OFFSET)
    {
      title = title + "/" + I18N.getMessage("PanelCTLW.TabTitle");
    }

    // Added directly rather than through addToTab, because its title is composed from two keys
    // instead of being derived from its class name.
    panelTab.addTab(title, centerPanel(panelPara_m));

    // Panel Antialisierung
    addToTab(panelTab, panelAntia);

    // Panel Output/Separation
    addToTab(panelTab, panelOutSep);

    // Panel FallBack
    addToTab(panelTab, panelFallBack);

    // Panel Seitengroesse
    addToTab(panelTab, panelPageSize);

    // Panel Seitenbereich
    addToTab(panelTab, panelSelectPage);

    // Panel Rotationen
    addToTab(panelTab, panelRotate);

    // Panel Bild
    addToTab(panelTab, panelPictures);

    // Panel Font
    addToTab(panelTab, panelFonts);

    // Panel Extraoptions
    addToTab(panelTab, panelExtraOptions);

    //Panelplugins
    if (getConfig().usePanelPlugins())
    {
        addToTab(panelTab, panelPlugins);
    }

    // JTabbedPane accepts only TOP, BOTTOM, LEFT or RIGHT here and throws IllegalArgumentException
    // for any other value.
    panelTab.setTabPlacement(getConfig().getTabPlacement());

    // Layout definieren und einfuegen

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    // Titled outer border with 5 pixels of padding inside it.
    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getMessage("Title")),
                                                 BorderFactory.createEmptyBorder(5,5,5,5)));
    add(panelTab);
  }


  // Methoden

  // Ein Panel wird ins Tab Panel und zentriert eingefuegt

  private void addToTab(JTabbedPane tab, JPanel p)
  {
    // The catalogue key is the name returned by ArtCom.getClassName followed by ".TabTitle", so
    // every panel class added this way needs a matching message entry.
    String cname = ArtCom.getClassName(p.getClass());
    // p now refers to the centering wrapper, so the tab holds the wrapper rather than the original
    // panel.
    p = centerPanel(p);
    tab.addTab(I18N.getMessage(cname+".TabTitle"), p);
  }

  // Panel wird zentriert

  private JPanel centerPanel(JPanel panel)
  {
    GridBagLayout      gridbag;
    GridBagConstraints c;
    JPanel             p;
    
    gridbag = new GridBagLayout();
    c       = new GridBagConstraints();
    // With fill NONE, weight 0 and a single cell, the wrapped panel keeps its preferred size and
    // GridBagLayout centers it in the free space, using its default CENTER anchor.
    c.fill  = GridBagConstraints.NONE;

    p = new JPanel();
    p.setLayout(gridbag);
    p.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

    c.weightx = 0.0;
    c.gridx   = 0;
    c.gridy   = 0;

    gridbag.setConstraints(panel, c);
    p.add(panel);

    return p;
  }
}

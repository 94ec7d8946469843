package de.ralvimex.ppdreader;

import java.util.Iterator;

import de.ralvimex.ppd.PPDMapUiConstraintsMultipleObject;
import de.ralvimex.ppd.PPD_Constants;
import de.ralvimex.std.debug.Trace;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This implementation of the ItemListener interface
 * handles the enabling and disabling of conflicting choices according to the
 * &apos;UIConstraints&apos; of an &apos;OpenUI&apos;.
 */
abstract class PPD_UI_ItemChangedListener
  implements ItemListener, PPD_Constants
{
  private final static String rcsID =
    "$Id: PPD_UI_ItemChangedListener.java,v 1.3 2000-07-12 16:17:00 user1 Exp $";

  private final static boolean classTrace = true;

  protected PPD_ReaderMediator 
    mediator;
  /**
   * Three-level map: the constraining choice key, then the key of a constrained UI in the
   * mediator's UI map, then the constrained item keys of that UI. If it is null, no constraints
   * are applied.
   */
  protected PPDMapUiConstraintsMultipleObject 
    uiConstraints;

/**
 * This method handles the enabling and disabling of conflicting choices according to 
 * the &apos;UIConstraints&apos; of an &apos;OpenUI&apos;.
 * @param key UIConstraints key
 * @param state true if the choice for the key was selected
 */
  void changeKey (String key, boolean state)
  {
    boolean methodTrace = true;
    Trace.methodIn (classTrace||methodTrace,
      "de.ralvimex.ppdreader.PPD_UI_ItemChangedListener.ItemChangedListener.changeKey");

    Trace.traceln (classTrace||methodTrace, "key", key);
    Trace.traceln (classTrace||methodTrace, "state", state);
    // look for conflicts
    if (uiConstraints != null && uiConstraints.options.containsKey (key))
    {
      PPDMapUiConstraintsMultipleObject
        level2 = (PPDMapUiConstraintsMultipleObject) uiConstraints.options.get
        (key);
      Trace.traceln (classTrace||methodTrace, "level2.options.keySet()", 
        level2.options.keySet ());
      Iterator it2 = level2.options.keySet ().iterator ();
      while (it2.hasNext ())
      {
        String key2 = (String) it2.next ();
        Trace.traceln (classTrace||methodTrace, "key2", key2);
        // Constrained UIs that the mediator has no entry for are skipped.
        if (mediator.getUiMap ().containsKey (key2))
        {
          PPD_UI ui = (PPD_UI) mediator.getUiMap ().get (key2);
          PPDMapUiConstraintsMultipleObject
            level3 = (PPDMapUiConstraintsMultipleObject) level2.options.get (key2);
          // Every constrained item is disabled while the choice is selected and enabled again when
          // it is deselected. The empty option is selected before it is disabled.
          Iterator it3 = level3.options.keySet ().iterator ();
          while (it3.hasNext ())
          {
            String key3 = (String) it3.next ();
            Trace.traceln (classTrace||methodTrace, "key3", key3);
            // select the empty option if it is among the conflicting items
            if (state && key3.equals ("@ArtCom@Empty Option"))
              ui.setSelectedValue (key3);
            // disable or enable the conflicting item
            ui.setItemEnabledValue (key3, !state);
          }
        }
      }
    }
    Trace.methodOut (classTrace||methodTrace,
      "de.ralvimex.ppdreader.PPD_UI_ItemChangedListener.ItemChangedListener.changeKey");
  }

  abstract public void itemStateChanged (ItemEvent e);
}

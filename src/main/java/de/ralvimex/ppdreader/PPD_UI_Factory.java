/*
 * Builds the PPD_UI object that displays one PPD UI option. A keyword registered in extraUIs gets
 * a copy of a prepared prototype. Any other keyword is classified by its declared UI type:
 * Boolean, PickOne or PickMany, matched exactly or ignoring case. The option count and
 * translations can then change the class that is instantiated. Every result is tied to the
 * mediator given at construction.
 */
package de.ralvimex.ppdreader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import de.ralvimex.ppd.PPDMapMultipleObject;
import de.ralvimex.ppd.PPDMapUiObject;
import de.ralvimex.ppd.PPD_Constants;
import de.ralvimex.ppd.PPD_OptionKeywordInterface;

/**
 * Creates the <code>PPD_UI</code> object matching the type
 * of a given <code>PPDMapUiObject</code>.
 */
class PPD_UI_Factory implements PPD_Constants
{
  /**
   * @param rcsID RCS keyword
   */
  private static final String rcsID = "$Id: PPD_UI_Factory.java,v 1.5 2000-07-12 16:17:00 ms Exp $";
  
  /**
   * @param classTrace verbose class wide trace op outputs
   */
  private static final boolean classTrace = true;
  
  /**
   * Replaces keywords for <code>PPD_UI</code> type creation
   * with prepared <code>PPD_UI</code> prototypes.
   */
  private final static HashMap extraUIs = new HashMap ();
  
  /**
   * Registers the PageSize prototype once, at class load; createPPD_UI copies it for every
   * PageSize option.
   */
  static
  {
    extraUIs.put ("PageSize", new PPD_UI_PageSize ());
  }
  
  /**
   * Handed to every PPD_UI this factory creates.
   */
  private final PPD_ReaderMediator mediator;
  
  /**
   * Defines type of an <code>PPD_UI</code>object
   */
  private static final int
    UITYPE_UNKNOWN = -1,
    UITYPE_BOOLEAN = 1,
    UITYPE_PICKONE = 2,
    UITYPE_PICKANY = 3,
    UITYPE_PICKNONE = 4;
  
  /**
   * @parm mediator source reference
   */
  PPD_UI_Factory (final PPD_ReaderMediator mediator)
  {
    this.mediator = mediator;
  }
  
  /**
   * Returns a new PPD_UI for the given option; unrecognised UI types yield PPD_UI_Unknown rather
   * than null.
   */
  PPD_UI createPPD_UI (final PPDMapUiObject ui)
  {
    int uiType = UITYPE_UNKNOWN;
    PPD_UI result = null;
    String uiName = ui.optionKeyword.value;
    // Registered keywords skip type detection entirely.
    if (extraUIs.containsKey (uiName))
    {
      result = (PPD_UI) extraUIs.get (uiName);
      try
      {
        // Cloning gives each call its own object, so initMapUiObject below does not rebind the
        // shared prototype.
        result = (PPD_UI) result.clone ();
      } catch (CloneNotSupportedException e)
      {}
      result.initMapUiObject (mediator, ui);
      return result;
    }
    final HashSet uiTypes = new HashSet ();
    uiTypes.add ("Boolean");
    uiTypes.add ("PickMany");
    uiTypes.add ("PickOne");
    // Lets a type such as "boolean" or "PICKONE" be matched ignoring case, setting lowerCase
    // instead of UIunknown.
    final HashSet uiTypesLowerCase = new HashSet ();
    Iterator it = uiTypes.iterator ();
    while (it.hasNext ())
    {
      uiTypesLowerCase.add (((String) it.next ()).toLowerCase ());
    }

    boolean UIunknown = false;
    boolean lowerCase = false;
    if (!uiTypes.contains (ui.option.value))
    {
      if (uiTypesLowerCase.contains (ui.option.value.toLowerCase ()))
      {
        lowerCase = true;
      } else {
        UIunknown = true;
      }
    }

    // User Interface Type Detection

    if (!UIunknown)
    {
      if ( ui.option.value.equals ("Boolean")
           || ( lowerCase
                && ui.option.value.equalsIgnoreCase ("Boolean")))
      {
        uiType = UITYPE_BOOLEAN;
        // Looks up the option's choices under its own keyword and assumes that entry exists.
        final PPDMapMultipleObject om = (PPDMapMultipleObject) ui.options.get (uiName);
        // A Boolean with more than two choices, say three, is shown as PickOne.
        if (om.options.size () > 2)
        {
          uiType = UITYPE_PICKONE;
        } else {
          it = om.options.keySet ().iterator ();
          // Stays true only if every choice's value equals its translation; with choices True and
          // False translated as themselves, the type becomes PickOne. An empty choice set also
          // leaves it true.
          boolean translationFound = true;
          while (it.hasNext ())
          {
            PPD_OptionKeywordInterface ok = (PPD_OptionKeywordInterface) om.options.get (it.next ());
            translationFound &= ok.getOptionKeyword ().value.equals (ok.getOptionKeyword ().translation);
          }
          if (translationFound) uiType = UITYPE_PICKONE;
        }
      } else if ( ui.option.value.equals ("PickOne")
           || ( lowerCase
                && ui.option.value.equalsIgnoreCase ("PickOne")))
      {
        uiType = UITYPE_PICKONE;
      } else if ( ui.option.value.equals ("PickMany")
           || ( lowerCase
                && ui.option.value.equalsIgnoreCase ("PickMany")))
      {
        uiType = UITYPE_PICKANY;
      }

      // Defective UI Colltection Detection!

      if ( uiType == UITYPE_PICKONE
           || uiType == UITYPE_PICKANY)
      {
        final PPDMapMultipleObject om = (PPDMapMultipleObject) ui.options.get (uiName);
        // A pick list with exactly one choice, say a PickOne offering only Default, becomes
        // PickNone.
        if (om.options.size () == 1)
        {
          uiType = UITYPE_PICKNONE;
        }
      }
    }
    
    switch (uiType)
    {
      case UITYPE_BOOLEAN :
        result = new PPD_UI_Boolean (mediator, ui);
        break;
      case UITYPE_PICKONE :
        result = new PPD_UI_PickOne (mediator, ui);
        break;
      case UITYPE_PICKANY :
        result = new PPD_UI_PickAny (mediator, ui);
        break;
      case UITYPE_PICKNONE :
        result = new PPD_UI_PickNone (mediator, ui);
        break;
      default :
        result = new PPD_UI_Unknown (mediator, ui); 
    }
    return result;
  }
}

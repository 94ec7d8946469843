/*
 * Abstract base for one PPD option control that converts between PPD option values and their
 * translated labels, while subclasses handle the actual Swing component. Two ListMaps hold the
 * same kind of UIElement entries, one keyed by value and one by translation. Selections go in
 * through setSelectedValue and come out through getSelectedValue, both via the abstract translated
 * methods. setConstraints reads the mediator's constraint table for this option and records each
 * rule on the target element with addDependency. It disables target items whose constraining item
 * is selected, so it needs the mediator's UI map already filled. getProperties and setProperties
 * store the selection as space separated values under "groupName/optionKeyword".
 */
package de.ralvimex.ppdreader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import de.ralvimex.ppd.PPDMapMultipleObject;
import de.ralvimex.ppd.PPDMapObject;
import de.ralvimex.ppd.PPDMapUiConstraintsMultipleObject;
import de.ralvimex.ppd.PPDMapUiObject;
import de.ralvimex.ppd.PPDString;
import de.ralvimex.ppd.PPD_Constants;
import de.ralvimex.ppd.PPD_InvocationValueInterface;
import de.ralvimex.ppd.PPD_OptionKeywordInterface;
import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.util.ListMap;

import java.util.StringTokenizer;

import javax.swing.JComponent;

abstract class PPD_Element
  implements Cloneable, PPD_Constants, Enableable,
  PPD_UI_GetInvocation, PPD_UI_GetSelectedValue,
  PPD_ReaderConstants
{
  private static final String rcsID = "$Id: PPD_Element.java,v 1.4 2017-02-21 13:25:46 dev1 Exp $"; //$NON-NLS-1$
  private static final boolean classTrace = true;

  /**
   * Component whose enabled state setEnabled changes and isEnabled reads; a subclass must set it
   * before either is called, since both dereference it.
   */
  protected JComponent selectionComponent = null;

  /**
   * Parsed UI object; its optionKeyword is this element's name and is the key used in the
   * constraint table, the mediator's UI map and the property keys.
   */
  protected PPDMapUiObject ui;
  /**
   * Filled by setConstraints as a three level map: constraining item, then target UI name, then
   * target items; it stays null when the option has no constraints.
   */
  protected PPDMapUiConstraintsMultipleObject uiConstraints = null;

  /**
   * Values to UI elements.
   * <br>
   */
  protected ListMap componentValueMap =
    new ListMap();

  protected final String COMPONENT_DEFAULT_KEY = "@Default"; //$NON-NLS-1$

  // Translations to UI elements.
  protected ListMap componentTranslationMap =
    new ListMap();

  abstract void initMapUiObject (PPD_ReaderMediator mediator,
    PPDMapUiObject mapUiObject);

  abstract void initMapObject (PPD_ReaderMediator mediator,
    PPDMapObject mapObject);

  public abstract String getInvocation ();

  /**
   * Selects the entry with the given translated label; setSelectedValue reaches the component only
   * through this method.
   */
  abstract void setSelectedTranslated (String item);

  /**
   * Looks up the value in componentValueMap and hands the label's translation to
   * setSelectedTranslated; item must not be null because equals is called on it.
   */
  void setSelectedValue (String item)
  {
    final boolean methodTrace = true;
    Trace.methodIn (classTrace && methodTrace,
        "de.ralvimex.ppdreader.PPD_Element.setSelectedValue"); //$NON-NLS-1$
    Trace.traceln (classTrace && methodTrace, "item", item); //$NON-NLS-1$

    // Map the pseudo empty option
    if (item.equals("@ArtCom@Empty Option")) //$NON-NLS-1$
    {
      // PPD option *None.
      if (componentValueMap.containsKey("None")) //$NON-NLS-1$
        item = "None"; //$NON-NLS-1$
      // PPD Option *False.
      else if (componentValueMap.containsKey("False")) //$NON-NLS-1$
        item = "False"; //$NON-NLS-1$
      else
      {
        // Problem, component does not understand pseudo empty option.
        Trace.methodOut (classTrace && methodTrace,
            "de.ralvimex.ppdreader.PPD_Element.setSelectedValue"); //$NON-NLS-1$
        return;
      }
    }

    // A value with no entry in the map leaves the selection unchanged without any message.
    UIElement el = (UIElement) componentValueMap.get(item);
    if (el != null)
      setSelectedTranslated(el.label.translation);

    Trace.methodOut (classTrace && methodTrace,
        "de.ralvimex.ppdreader.PPD_Element.setSelectedValue"); //$NON-NLS-1$
  }

  /**
   * Returns the translations currently selected, or null when nothing is selected;
   * getSelectedValue overwrites this array in place.
   */
  abstract Object [] getSelectedTranslated ();

  /**
   * Turns each selected translation back into its PPD value through componentTranslationMap, for
   * example a selected "Duplex Long Edge" label becomes its stored value; every returned
   * translation needs an entry in that map.
   */
  public synchronized Object [] getSelectedValue ()
  {
    final boolean methodTrace = true;
    Trace.methodIn (classTrace && methodTrace,
        "de.ralvimex.ppdreader.PPD_Element.getSelectedValue"); //$NON-NLS-1$

    Object [] result = getSelectedTranslated();

    if (result != null)
    {
      for (int i=0; i<result.length; i++)
      {
        result[i] = ((UIElement)
          componentTranslationMap.get(result[i])).label.value;
      }
    }

    Trace.traceln (classTrace && methodTrace, "result", result); //$NON-NLS-1$
    Trace.methodOut (classTrace && methodTrace,
        "de.ralvimex.ppdreader.PPD_Element.getSelectedValue"); //$NON-NLS-1$

    return result;
  }

  /**
   * Enables or disables one item given by PPD value; setConstraints calls it with false, also with
   * the pseudo empty option string.
   */
  abstract void setItemEnabledValue (String item,
   boolean isEnabled);

  /**
   * Converts a translation to its value and delegates, so the translation must be known to
   * componentTranslationMap.
   */
  void setItemEnabledTranslated (String item,
    boolean isEnabled)
  {
    UIElement el = (UIElement) componentTranslationMap.get(item);
    setItemEnabledValue(el.label.value, isEnabled);
  }

  /**
   * The pseudo empty option has no map entry, so its state comes from isEmptyEnabled; any other
   * value must exist in componentValueMap.
   */
  boolean getItemEnabledValue (String item)
  {
    boolean result;
    if (item.equals("@ArtCom@Empty Option")) //$NON-NLS-1$
      result = isEmptyEnabled;
    else
    {
      UIElement el = (UIElement) componentValueMap.get(item);
      result = el.isEnabled;
    }

    return result;
  }

  /**
   * Same check as getItemEnabledValue but starting from a translation, which is first mapped to
   * its value.
   */
  boolean getItemEnabledTranslated (String item)
  {
    boolean result;
    if (item.equals("@ArtCom@Empty Option")) //$NON-NLS-1$
      result = isEmptyEnabled;
    else
    {
      UIElement el = (UIElement) componentTranslationMap.get(item);
      result = getItemEnabledValue(el.label.value);
    }

    return result;
  }

  /**
   * Enabled state of the pseudo empty option, which is kept apart because it has no UIElement;
   * starts disabled.
   */
  protected boolean isEmptyEnabled = false;

  /**
   * Records the last value given to setEnabled; isEnabled answers from the component instead of
   * this field.
   */
  protected boolean enabled = true;

  public void setEnabled (boolean isEnabled)
  {
    final boolean methodTrace = true;
    Trace.methodIn (classTrace && methodTrace,
        "de.ralvimex.ppdreader.PPD_Element.setEnabled"); //$NON-NLS-1$
    Trace.traceln (classTrace && methodTrace, "isEnabled", isEnabled); //$NON-NLS-1$

    selectionComponent.setEnabled(isEnabled);

    this.enabled = isEnabled;

    Trace.methodOut (classTrace && methodTrace,
        "de.ralvimex.ppdreader.PPD_Element.setEnabled"); //$NON-NLS-1$
  }

  public boolean isEnabled ()
  {
    return
      selectionComponent.isEnabled();
  }

  abstract void reset ();

  /**
   * The value of this keyword is the name used in every mediator map, in the dependency tables and
   * in property keys.
   */
  PPDString getName ()
  {
    return ui.optionKeyword;
  }

  /**
   * Supplies the constraint table, UI map, forbidden UI list and message texts; it must be set
   * before setConstraints runs.
   */
  protected PPD_ReaderMediator mediator;

  /**
   * Applies the constraints in which this element is the source: each target item gets a
   * dependency back to this element, and is disabled when the constraining item is currently
   * selected.
   */
  void setConstraints ()
  {
    final boolean methodTrace = true;
    Trace.methodIn (classTrace && methodTrace,
        this.getClass().getName()+".setConstraints"); //$NON-NLS-1$

    Trace.traceln (classTrace && methodTrace,
      "getName().value", getName().value); //$NON-NLS-1$

    // Without a constraint table uiConstraints keeps its earlier value, null unless set before.
    if (mediator.getUiConstraints() != null)
    {
    this.uiConstraints = (PPDMapUiConstraintsMultipleObject)
      mediator.getUiConstraints().options.get (getName().value);
    }

    Trace.traceln (classTrace && methodTrace, "uiConstraints",
      uiConstraints); //$NON-NLS-1$

    if (uiConstraints == null)
    {
      // UIElement has no constraints.
      Trace.methodOut (classTrace && methodTrace,
        this.getClass().getName()+".setConstraints"); //$NON-NLS-1$
      return;
    }

    // The selection is compared as PPD values, which are the keys of the constraint table.
    Object [] selectedObjects = getSelectedValue();
    HashSet selected = new HashSet();
    if (selectedObjects != null)
      selected.addAll(Arrays.asList(selectedObjects));

    // For each item:
    // if( selected )
    //   disable( item.UIs );
    //
    Trace.traceln (classTrace && methodTrace,
      "selected", selected); //$NON-NLS-1$

    // Iterator of level 2.
    Iterator fromItemIt = this.uiConstraints.options.keySet().iterator();
    while (fromItemIt.hasNext())
    {
      // Level 1 is UIElement.

      // Level 2 is PPD Option.
      String fromItem = (String) fromItemIt.next();
      Trace.traceln (classTrace && methodTrace, "fromItem", fromItem); //$NON-NLS-1$

      PPDMapMultipleObject level2 = (PPDMapMultipleObject)
        this.uiConstraints.options.get(fromItem);

      // Is PPD Option selected?
      boolean isSelected =
        selected.contains(fromItem) ||
        (
          (fromItem.equals("@ArtCom@Empty Option")) //$NON-NLS-1$
            &&
          (
            selected.contains("None") ||  //$NON-NLS-1$
            selected.contains ("False") //$NON-NLS-1$
          )
        )
        ;
      Trace.traceln (classTrace && methodTrace,
        "isSelected", isSelected); //$NON-NLS-1$

      // level 3.
      // Iterator of ui objects.
      Iterator toUiIt = level2.options.keySet().iterator();
      while (toUiIt.hasNext())
      {
        // Level 3 is PPDMapUiObject.
        String toUIname = (String) toUiIt.next();
        Trace.traceln (classTrace && methodTrace,
          "toUIname", toUIname); //$NON-NLS-1$

        // Targets missing from the UI map are skipped; a warning is shown only when the name is
        // not on the forbidden list, since forbidden UIs are never created.
        if (!mediator.getUiMap().containsKey(toUIname))
        {
          if (!mediator.getForbiddenUI_Objects().contains(toUIname))
          {
            // The UI does not exist.
            ErrorManager.showError (
             mediator.getPPD_Parameter().getMessageText(
                "PPD_Element.setConstraints.UIunbekannt", //$NON-NLS-1$
                new Object []
                { getName().value, toUIname }
                ), ErrorManager.WARNING
            );
          }
          continue;
        }
        PPD_Element toUI = (PPD_Element) mediator.getUiMap().
          get (toUIname);

        PPDMapMultipleObject level3 = (PPDMapMultipleObject)
          level2.options.get(toUIname);

        // Level 4.
        // Iterator of PPD Options of ui object.
        Iterator toItemIt = level3.options.keySet().iterator();
        while (toItemIt.hasNext())
        {
          // Level 4 is PPD Option.
          String toItem = (String) toItemIt.next();
          Trace.traceln (classTrace && methodTrace,
            "toItem", toItem); //$NON-NLS-1$

          // The dependency is recorded whether or not the item is selected, so
          // UI_Dependency.isEnabled can judge it again later from the live selection.
          toUI.addDependency (this, fromItem, toItem);

          // If constraint selected.
          if (isSelected)
          {
            if (toItem.equals("@ArtCom@Empty Option")) //$NON-NLS-1$
            {
              // Use default value of ui.
              // If this is the empty option we will not find an entry
              // in componentValueMap.
              // When this is not set to default, false then
              // gathering disabled items will not work.
              toUI.setSelectedValue(toItem);
            }

            // The constrained target item is disabled while this element's item stays selected.
            toUI.setItemEnabledValue(toItem, false);

          }

        }

      }

    }

    Trace.methodOut (classTrace && methodTrace,
      this.getClass().getName()+".setConstraints"); //$NON-NLS-1$
  }

  /**
   * Object.clone makes a shallow copy, so the clone shares the maps, component and dependencies
   * with the original.
   */
  public Object clone ()
    throws CloneNotSupportedException
  {
    return super.clone();
  }

  /**
   * One option entry: label carries the PPD value and its translation, and the constructor casts
   * mapObject to both interfaces, so it must implement them or a ClassCastException follows.
   */
  protected class UIElement
    implements Cloneable
  {
    PPDString label;
    /**
     * Per item enabled flag read by getItemEnabledValue.
     */
    boolean isEnabled = true;
    PPDMapObject mapObject;
    PPD_OptionKeywordInterface optionKeywordInterface;
    PPD_InvocationValueInterface invocationInterface;
    JComponent uiComponent;

    UIElement (PPDString label,
      PPDMapObject mapObject,
      JComponent uiComponent)
    {
      this.label = label;
      this.mapObject = mapObject;
      this.optionKeywordInterface =
        (PPD_OptionKeywordInterface) this.mapObject;
      this.invocationInterface =
        (PPD_InvocationValueInterface) this.mapObject;
      this.uiComponent = uiComponent;
    }

    public Object clone()
      throws CloneNotSupportedException
    {
      return super.clone();
    }

    /**
     * Builds "(class;label;enabled;mapObject;component)" for trace output.
     */
    public String toString()
    {
      StringBuffer st = new StringBuffer (256);
      st.append ("("); //$NON-NLS-1$
      st.append (getClass().getName());
      st.append (";"); //$NON-NLS-1$
      st.append (label.toString());
      st.append (";"); //$NON-NLS-1$
      st.append (Boolean.toString (isEnabled));
      st.append (";"); //$NON-NLS-1$
      st.append (mapObject.toString());
      st.append (";"); //$NON-NLS-1$
      st.append (uiComponent);
      st.append (")"); //$NON-NLS-1$
      return st.toString();
    }
  }

  /**
   * Maps a target item value of this element to the UI_Dependency listing which source elements
   * and items constrain it.
   */
  protected HashMap dependencies = new HashMap();

  /**
   * Gets or creates the entry for toItem and adds the source to it; a repeated call with the same
   * arguments changes nothing because items are held in a HashSet.
   */
  void addDependency (PPD_Element fromUI, String fromItem,
    String toItem)
  {
    final boolean methodTrace = true;
    Trace.methodIn (classTrace && methodTrace,
        "de.ralvimex.ppdreader.PPD_Element.addDependency"); //$NON-NLS-1$

    Trace.traceln (classTrace && methodTrace,
      "getName().value", getName().value); //$NON-NLS-1$
    Trace.traceln (classTrace && methodTrace,
      "fromUI.getName().value", fromUI.getName().value); //$NON-NLS-1$
    Trace.traceln (classTrace && methodTrace,
      "fromItem", fromItem); //$NON-NLS-1$
    Trace.traceln (classTrace && methodTrace,
      "toItem", toItem); //$NON-NLS-1$

    UI_Dependency dep;

    if (dependencies.containsKey(toItem))
    {
      dep = (UI_Dependency) dependencies.get(toItem);
    }
    else
    {
      dep = new UI_Dependency(toItem);
      dependencies.put(toItem, dep);
    }

    dep.addDependency(fromUI, fromItem);

    Trace.traceln (classTrace && methodTrace,
      "dependencies", dependencies); //$NON-NLS-1$

    Trace.methodOut (classTrace && methodTrace,
        "de.ralvimex.ppdreader.PPD_Element.addDependency"); //$NON-NLS-1$
  }

  /**
   * All constraints on one target item, grouped by the name of the source element.
   */
  protected class UI_Dependency
  {
    /**
     * Shadows the outer classTrace, so tracing in this class and in DependendUI is off.
     */
    private final boolean classTrace = false;

    /**
     * One source element and the set of its items that constrain the target item.
     */
    protected class DependendUI
    {
      private final HashSet items = new HashSet();
      private final PPD_Element ui;

      DependendUI (PPD_Element ui)
      {
        this.ui = ui;
      }

      void addItem (String fromItem)
      {
        items.add(fromItem);
      }

      /**
       * Disabled when any constraining item is selected: items {A,B} and selection {B,C} make
       * removeAll return true, so the result is false; a null selection gives true.
       */
      boolean isEnabled ()
      {
        final boolean methodTrace = true;
        Trace.methodIn (classTrace && methodTrace,
            "de.ralvimex.ppdreader.PPD_Element.UI_Dependency." + //$NON-NLS-1$
            "DependendUI.isEnabled"); //$NON-NLS-1$

        boolean result = false;

        // Get selection from referencing object.
        Object [] selectedObjects = this.ui.getSelectedValue();

        Trace.traceln (classTrace && methodTrace,
          "ui.getName().value", this.ui.getName().value); //$NON-NLS-1$

        Trace.traceln (classTrace && methodTrace,
          "selectedObjects", selectedObjects); //$NON-NLS-1$

        if (selectedObjects != null)
        {
          HashSet selected = new HashSet(Arrays.asList(selectedObjects));

          Trace.traceln (classTrace && methodTrace,
            "selected", selected); //$NON-NLS-1$
          Trace.traceln (classTrace && methodTrace,
            "items", items); //$NON-NLS-1$

          // Enabled only if none of the constraining items is selected;
          // a copy of items is used so the set itself stays unchanged.
          result =
            (!new HashSet(items).removeAll(selected)) ? true : false;
        }
        else
        {
          // Nothing selected, so no constraint applies.
          result = true;
        }

        Trace.traceln (classTrace && methodTrace, "result", result); //$NON-NLS-1$

        Trace.methodOut (classTrace && methodTrace,
            "de.ralvimex.ppdreader.PPD_Element.UI_Dependency." + //$NON-NLS-1$
            "DependendUI.isEnabled"); //$NON-NLS-1$

        return result;
      }

      public String toString()
      {
        StringBuffer st = new StringBuffer (1024);
        st.append ("("); //$NON-NLS-1$
        st.append (getClass().getName());
        st.append (";"); //$NON-NLS-1$
        st.append (ui.getName().value);
        st.append (";"); //$NON-NLS-1$
        st.append (items.toString());
        st.append (")"); //$NON-NLS-1$
        return st.toString();
      }
    }
    // DependendUI


    private final HashMap dependencies = new HashMap();
    /**
     * Target item value, kept only for toString.
     */
    private String toItem;

    UI_Dependency (String toItem)
    {
      this.toItem = toItem;
    }

    /**
     * Sources are keyed by name, so a second element with the same name adds its items to the
     * first entry and keeps the first element reference.
     */
    void addDependency (PPD_Element ui, String fromItem)
    {
      DependendUI dep;
      String uiName = ui.getName().value;

      if (dependencies.containsKey(uiName))
      {
        dep = (DependendUI) dependencies.get(uiName);
      }
      else
      {
        dep = new DependendUI(ui);
        dependencies.put(uiName, dep);
      }

      dep.addItem(fromItem);
    }

    /**
     * Logical AND over all sources, true when there are none; after the first false the && stops
     * calling isEnabled on the rest.
     */
    boolean isEnabled ()
    {
      final boolean methodTrace = true;
      Trace.methodIn (classTrace && methodTrace,
          "de.ralvimex.ppdreader.PPD_Element.UI_Dependency.isEnabled"); //$NON-NLS-1$

      boolean result = true;

      Iterator it = dependencies.values().iterator();
      while (it.hasNext())
      {
        Object key = it.next();
        result = result && ((DependendUI)key).isEnabled();
      }

      Trace.traceln (classTrace && methodTrace, "result", result); //$NON-NLS-1$

      Trace.methodOut (classTrace && methodTrace,
          "de.ralvimex.ppdreader.PPD_Element.UI_Dependency.isEnabled"); //$NON-NLS-1$

      return result;
    }

    public String toString()
    {
      StringBuffer st = new StringBuffer (1024);
      st.append ("("); //$NON-NLS-1$
      st.append (getClass().getName());
      st.append (";"); //$NON-NLS-1$
      st.append (toItem);
      st.append (";"); //$NON-NLS-1$
      st.append (dependencies.toString());
      st.append (")"); //$NON-NLS-1$
      return st.toString();
    }
  }
  // UI_Dependency

  void getProperties (String groupName, Properties props)
  {
    final boolean methodTrace = true;
    Trace.methodIn (classTrace && methodTrace,
        "de.ralvimex.ppdreader.PPD_Element.getProperties"); //$NON-NLS-1$

    if (props == null)
      props = new Properties();

    // Values are joined with single spaces, e.g. {"Tray1","Tray2"} becomes "Tray1 Tray2"; nothing
    // is written when the selection is null.
    Object [] selected = getSelectedValue();

    if (selected != null)
    {
      StringBuffer sb = new StringBuffer(128);
      for (int i=0; i<selected.length; i++)
      {
        sb.append(selected[i]);
        if (i<(selected.length-1))
          sb.append(" "); //$NON-NLS-1$
      }
      Trace.traceln (classTrace && methodTrace,
        "sb", sb.toString()); //$NON-NLS-1$

      props.setProperty(
        groupName+"/"+getName().value, //$NON-NLS-1$
        sb.toString()
        );
    }

    Trace.methodOut (classTrace && methodTrace,
        "de.ralvimex.ppdreader.PPD_Element.getProperties"); //$NON-NLS-1$
  }

  /**
   * Reads the key written by getProperties and passes each space separated token to
   * setSelectedValue in order; a missing key leaves the selection as it is.
   */
  void setProperties (String groupName, Properties props)
  {
    final boolean methodTrace = true;
    Trace.methodIn (classTrace && methodTrace,
        "de.ralvimex.ppdreader.PPD_Element.setProperties"); //$NON-NLS-1$

    Trace.traceln (classTrace && methodTrace,
      "groupName", groupName); //$NON-NLS-1$

    // Settings are persisted in the name of the UIElement.
    String key = groupName+"/"+getName().value; //$NON-NLS-1$

    Trace.traceln (classTrace && methodTrace,
      "key", key); //$NON-NLS-1$

    // props must not be null here, and a value holding a space would be split into two tokens.
    String selection = props.getProperty(key);

    Trace.traceln (classTrace && methodTrace, "selection", selection); //$NON-NLS-1$
    if (selection != null)
    {
      StringTokenizer tok = new StringTokenizer(
        selection, " "); //$NON-NLS-1$
      while(tok.hasMoreTokens())
      {
        setSelectedValue(tok.nextToken());
      }
    }

    Trace.methodOut (classTrace && methodTrace,
        "de.ralvimex.ppdreader.PPD_Element.setProperties"); //$NON-NLS-1$
  }
} // PPD_Element

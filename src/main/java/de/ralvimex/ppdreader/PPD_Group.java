/*
 * Builds the Swing panel for one PPD group and registers its controls with the mediator. Each UI
 * option not on the forbidden list becomes a PPD_UI from the mediator's factory. That PPD_UI is
 * stored under its option keyword in the mediator's UI, invocation and selected-value maps and in
 * the local uiMap, and its component goes into a one column grid panel. Each subgroup becomes a
 * nested PPD_Group shown as a tab, and when subgroups exist the grid panel is added as a final
 * "Misc" tab. Enabled state and property persistence are passed down to the group's own UIs, and
 * properties also recurse into subgroups.
 */
package de.ralvimex.ppdreader;

import java.util.Iterator;

import de.ralvimex.ppd.PPDMapGroupObject;
import de.ralvimex.ppd.PPDMapObject;
import de.ralvimex.ppd.PPDMapSubGroupMultipleObject;
import de.ralvimex.ppd.PPDMapSubGroupObject;
import de.ralvimex.ppd.PPDMapUiMultipleObject;
import de.ralvimex.ppd.PPDMapUiObject;
import de.ralvimex.ppd.PPDString;
import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.util.ACProperties;
import de.ralvimex.std.util.ListMap;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

class PPD_Group implements Enableable
{
  private static final String rcsID = "$Id: PPD_Group.java,v 1.15 2000-07-12 16:17:00 dev2 Exp $"; //$NON-NLS-1$
  private static final boolean classTrace = true;

  // Group panel.
  private JComponent component = null;

  /**
   * Set only by the two argument constructor; getName reads it.
   */
  private PPDMapGroupObject group = null;

  /**
   * Subgroups of this group keyed by their names, which also serve as their group names for
   * properties.
   */
  private final ListMap subGroupMap = new ListMap();

  /**
   * UIs created directly in this group, keyed by option keyword; subgroup UIs are not in it.
   */
  private final ListMap uiMap = new ListMap();

  private PPD_ReaderMediator mediator;

  /**
   * GridLayout with 0 rows and 1 column grows one row per added control, with 5 pixel gaps.
   */
  PPD_Group (PPD_ReaderMediator mediator)
  {
    final boolean methodTrace = true;
    Trace.methodIn (classTrace && methodTrace,
      "de.ralvimex.ppdreader.PPD_Group.PPD_Group ()"); //$NON-NLS-1$

    // default.
    JPanel panelMisc = new JPanel(new GridLayout(0,1,5,5));
    this.component = panelMisc;
    this.mediator = mediator;

    Trace.methodOut (classTrace && methodTrace,
      "de.ralvimex.ppdreader.PPD_Group.PPD_Group()"); //$NON-NLS-1$
  }

  public PPD_Group (PPD_ReaderMediator mediator, PPDMapGroupObject groupObject)
  {
    this (mediator);

    final boolean methodTrace = true;
    Trace.methodIn (classTrace && methodTrace,
      "de.ralvimex.ppdreader.PPD_Group.PPD_Group (PPDMapGroupObject)");
    Trace.traceln (classTrace && methodTrace,
      "groupObject", groupObject); //$NON-NLS-1$


    this.group = groupObject;

    boolean subGroupFound = false;
    JPanel panelMisc = (JPanel) this.component;
    JTabbedPane tabs = new JTabbedPane();

    PPDMapObject o;
    PPDMapUiMultipleObject uiMultipleObject;
    PPDMapSubGroupMultipleObject subGroupMultipleObject;
    PPD_UI ui;
    PPD_Group subGroup;
    PPDMapUiObject uiObject;
    PPDMapSubGroupObject subGroupObject;
    Object key, key2;

    // mapUiObjectMultipleObject.
    Iterator it = this.group.options.keySet().iterator();
    while (it.hasNext())
    {
      key = it.next();
      o = (PPDMapObject) this.group.options.get (key);
      if (o instanceof PPDMapUiMultipleObject)
      {
        // mapUiObjectMultipleObject.
        uiMultipleObject =
          (PPDMapUiMultipleObject) o;
        Iterator it2 =
          uiMultipleObject.options.keySet().iterator();
        while (it2.hasNext())
        {
          key2 = it2.next();

          // Forbidden options are never created or registered, which is why
          // PPD_Element.setConstraints skips them silently.
          if (mediator.getForbiddenUI_Objects().contains(key2))
          {
            // Skip this UI Object.
            continue;
          }

          // Create UI Object.
          uiObject = (PPDMapUiObject)
            uiMultipleObject.options.get (key2);
          // The same PPD_UI goes into three mediator maps and uiMap under one name; a later option
          // with the same name replaces those map entries while both components stay in the panel.
          ui = mediator.getPPD_UI_Factory().
            createPPD_UI(uiObject);

          // Add UIElement.
          mediator.getUiMap().
            put (ui.getName().value, ui);

          // This ui can be referenced directly by its name.
          mediator.getInvocationMap().
            put (ui.getName().value, ui);

          // This ui can be referenced directly by its name.
          mediator.getSelectedValueMap().
            put (ui.getName().value, ui);

          // Add ui to tab (Misc).
          this.uiMap.put (ui.getName().value, ui);

          panelMisc.add (ui.getComponent());
        }
      }

      // mapSubGroupMultipleObject.
      else if (o instanceof PPDMapSubGroupMultipleObject)
      {
        subGroupFound = true;
        subGroupMultipleObject =
          (PPDMapSubGroupMultipleObject) o;
        Iterator it2 =
          subGroupMultipleObject.options.keySet().iterator();
        while (it2.hasNext())
        {
          key2 = it2.next();

          // Create SubGroup Object.
          subGroupObject = (PPDMapSubGroupObject)
            subGroupMultipleObject.options.get (key2);
          // Recursion builds the subgroup's own panel or tabs before it is added as a tab here.
          subGroup = new PPD_Group(mediator, subGroupObject);

          // Add SubGroup as tab.
          tabs.add (
            subGroupObject.option.translation,
            subGroup.getComponent()
            );

          subGroupMap.put (subGroup.getName().value, subGroup);
        }
      }
    }

    // The tab pane is built every time but used only when a subgroup was found; "Misc" then comes
    // after all subgroup tabs, even if it holds no controls.
    if (subGroupFound)
    {
      tabs.add ("Misc", panelMisc); //$NON-NLS-1$

      this.component = tabs;
    }
    else
    {
      this.component = panelMisc;
    }

    Trace.methodOut (classTrace && methodTrace,
      "de.ralvimex.ppdreader.PPD_Group.PPD_Group (PPDMapGroupObject)"); //$NON-NLS-1$
  }

  public JComponent getComponent ()
  {
    return component;
  }

  public PPDString getName ()
  {
    return group.option;
  }

  /**
   * Only the component and the UIs made directly in this group are changed; UIs of subgroups are
   * not visited.
   */
  public void setEnabled (boolean enabled)
  {
    final boolean methodTrace = true;
    Trace.methodIn (classTrace && methodTrace,
      "de.ralvimex.ppdreader.PPD_Group.setEnabled"); //$NON-NLS-1$

    component.setEnabled (enabled);
    Iterator it = uiMap.values().iterator();
    while (it.hasNext())
    {
      ((PPD_UI)it.next()).setEnabled (enabled);
    }

    Trace.methodOut (classTrace && methodTrace,
      "de.ralvimex.ppdreader.PPD_Group.setEnabled"); //$NON-NLS-1$
  }

  /**
   * True only when the component and every direct UI are enabled; the loop is skipped once the
   * component is disabled.
   */
  public boolean isEnabled ()
  {
    final boolean methodTrace = true;
    Trace.methodIn (classTrace && methodTrace,
      "de.ralvimex.ppdreader.PPD_Group.isEnabled"); //$NON-NLS-1$

    boolean result = component.isEnabled();
    if (result)
    {
      Iterator it = uiMap.values().iterator();
      while (it.hasNext())
      {
        result &= ((PPD_UI)it.next()).isEnabled();
      }
    }

    Trace.methodOut (classTrace && methodTrace,
      "de.ralvimex.ppdreader.PPD_Group.isEnabled"); //$NON-NLS-1$

    return result;
  }

  /**
   * Direct UIs are written under the caller's group name, each subgroup under its own name rather
   * than a name built from the parent's.
   */
  public void getProperties (String groupName, ACProperties props)
  {
    final boolean methodTrace = true;
    Trace.methodIn (classTrace && methodTrace,
      "de.ralvimex.ppdreader.PPD_Group.getProperties"); //$NON-NLS-1$

    if (props == null)
      props = new ACProperties();

    Iterator it = uiMap.keySet().iterator();
    while (it.hasNext())
    {
      Object key = it.next();
      Trace.traceln (classTrace && methodTrace, "key", key); //$NON-NLS-1$
      PPD_UI ui = (PPD_UI) uiMap.get(key);
      ui.getProperties (groupName, props);
    }

    it = subGroupMap.keySet().iterator();
    while (it.hasNext())
    {
      Object key = it.next();
      Trace.traceln (classTrace && methodTrace, "key", key); //$NON-NLS-1$
      PPD_Group group = (PPD_Group) subGroupMap.get(key);
      group.getProperties ((String)key, props);
    }

    Trace.methodOut (classTrace && methodTrace,
      "de.ralvimex.ppdreader.PPD_Group.getProperties"); //$NON-NLS-1$
  }

  /**
   * Uses the same naming as getProperties, so values written there are found here; entries with a
   * null UI are skipped.
   */
  public void setProperties (String groupName, ACProperties props)
  {
    final boolean methodTrace = true;
    Trace.methodIn (classTrace && methodTrace,
      "de.ralvimex.ppdreader.PPD_Group.setProperties"); //$NON-NLS-1$

    Iterator it = uiMap.keySet().iterator();
    while (it.hasNext())
    {
      Object key = it.next();
      Trace.traceln (classTrace && methodTrace, "key", key); //$NON-NLS-1$
      PPD_UI ui = (PPD_UI) uiMap.get(key);
      if (ui != null)
        ui.setProperties (groupName, props);
    }

    it = subGroupMap.keySet().iterator();
    while (it.hasNext())
    {
      Object key = it.next();
      Trace.traceln (classTrace && methodTrace, "key", key); //$NON-NLS-1$
      PPD_Group group = (PPD_Group) subGroupMap.get(key);
      group.setProperties ((String)key, props);
    }

    Trace.methodOut (classTrace && methodTrace,
      "de.ralvimex.ppdreader.PPD_Group.setProperties"); //$NON-NLS-1$
  }
}

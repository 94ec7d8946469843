/*
 * Builds a checkbox for a boolean PPD UI option and links its two states to the option's elements.
 * initMapUiObject first finds the first "Default"-prefixed entry, which sets the initial check
 * state. It then fills componentValueMap and componentTranslationMap with one element per choice,
 * keyed by value and by translation, and adds an "@Default" alias. getInvocation and
 * getSelectedTranslated read the box back as "True" or "False" lookups, and setSelectedTranslated
 * clicks the box to match a translated label. setItemEnabledValue keeps each element's enabled
 * flag and the empty-option flag in step and derives the box's enabled state from them.
 */
package de.ralvimex.ppdreader;

import java.util.Iterator;
import java.util.TreeSet;

import de.ralvimex.ppd.PPDMapMultipleObject;
import de.ralvimex.ppd.PPDMapObject;
import de.ralvimex.ppd.PPDMapUiObject;
import de.ralvimex.ppd.PPD_OptionKeywordInterface;
import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.error.ErrorManager;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

class PPD_UI_Boolean 
    extends PPD_UI
{
    private static final String rcsID = "$Id: PPD_UI_Boolean.java,v 1.7 2009-01-21 10:03:02 builder Exp $";
    private static final boolean classTrace = true;

	/**
	 * Same object as selectionComponent and component once initMapUiObject has run; setConstraints
	 * attaches its listener here.
	 */
	private JCheckBox checkBox;

	/**
	 * Leaves every field unset, so initMapUiObject must run before any other method here, since
	 * they all cast or use the checkbox.
	 */
	PPD_UI_Boolean()
	{
	}

    PPD_UI_Boolean
        ( PPD_ReaderMediator    mediator
	    , PPDMapUiObject        uiObject 
	    )
	{
        initMapUiObject(mediator, uiObject);
	}

	void initMapUiObject(final PPD_ReaderMediator mediator, final PPDMapUiObject uiObject)
	{
	    final boolean methodTrace = true;
	    Trace.methodIn(methodTrace, "de.ralvimex.ppdreader.PPD_UI_Boolean.PPD_UI_Boolean");
        
        this.mediator = mediator;
		this.ui = uiObject;

        PPD_Element.UIElement uiEl = null;
        String uiName =  ui.optionKeyword.value;
        Trace.traceln(classTrace, "uiName", uiName);
        PPDMapObject o = null;
        
        PPDMapObject defaultObject = null;
        
        Trace.traceln(classTrace, "ui", ui);
        Trace.traceln(classTrace, "ui.option.value", ui.option.value);
        Iterator it = ui.options.keySet().iterator();
        Trace.traceln(classTrace, "ui.options.keySet()", ui.options.keySet());
        // Stops at the first key starting with "Default", so which one wins depends on the key
        // order of ui.options.
        while (it.hasNext() && o == null)
        {
            String key = (String)it.next();
            if (key.startsWith("Default"))
            {
                Trace.traceln(classTrace, "key", key);
                o = (PPDMapObject)ui.options.get(key);
            }
        }
        
        if (o == null)
        {
            defaultObject = null;
        }
        else
        {
            // For a multiple entry, the lexicographically smallest of its option keys is taken
            // through a TreeSet; with keys "B" and "A", the one under "A" becomes the default.
            if (o instanceof PPDMapMultipleObject)
            {
                PPDMapMultipleObject om1 = (PPDMapMultipleObject)o;
                Object defaultKey = (new TreeSet(om1.options.keySet())).first();
                defaultObject = (PPDMapObject)om1.options.get(defaultKey);
            }
            else
            {
                defaultObject = o;
            }
        }
        
        Trace.traceln(classTrace, "defaultObject", defaultObject);
        
        // Starts checked only when the default's option keyword value is exactly "True"; with no
        // default, or "true" in lower case, it starts unchecked.
        checkBox = new JCheckBox
            ( uiObject.optionKeyword.translation
            , (defaultObject == null) ? false : (((PPD_OptionKeywordInterface)defaultObject)).getOptionKeyword().value.equals("True")
            );

        selectionComponent = component = checkBox;

        // ui.options must hold a PPDMapMultipleObject under the option keyword; otherwise the cast
        // fails, or reading om.options throws.
        PPDMapMultipleObject om = (PPDMapMultipleObject)ui.options.get(uiName);
        Trace.traceln(classTrace, "om", om);
        Trace.traceln(classTrace, "om.options.keySet", om.options.keySet());
        it = om.options.keySet().iterator();
        while (it.hasNext())
        {
            o = (PPDMapObject)om.options.get(it.next());
            uiEl = new PPD_Element.UIElement(((PPD_OptionKeywordInterface)o).getOptionKeyword(), o, checkBox);
            // Two choices with the same value or translation leave only the later one in that map.
            componentValueMap.put(uiEl.label.value, uiEl);
            componentTranslationMap.put(uiEl.label.translation, uiEl);
        }
        
        if (defaultObject != null)
        {
            // If no choice carries the default's keyword value, "@Default" is stored as null.
            componentValueMap.put("@Default", componentValueMap.get((((PPD_OptionKeywordInterface)defaultObject)).getOptionKeyword().value));
        }
        
        setSelectedValue("@Default");
	    Trace.methodOut(methodTrace, "de.ralvimex.ppdreader.PPD_UI_Boolean.PPD_UI_Boolean");
	}

    
	/* (non-Javadoc)
	 * @see de.ralvimex.ppdreader.PPD_UI#getInvocation()
	 */
	public String getInvocation()
	{
	    boolean methodTrace = true;
	    Trace.methodIn(methodTrace, "de.ralvimex.ppdreader.PPD_UI_Boolean.getInvocation");
	    String r = "";
	    PPD_Element.UIElement el;
        JCheckBox checkbox = (JCheckBox)this.selectionComponent;
	    Trace.traceln(classTrace, "checkbox", checkbox);
        // A checked box looks up "True" and an unchecked one "False"; if that entry is missing,
        // the "@Default" element is used instead, and with neither the result stays empty.
        el = (PPD_Element.UIElement)componentValueMap.get(checkbox.isSelected() ? "True" : "False");
        if (el == null)
        {
            el = (PPD_Element.UIElement)componentValueMap.get("@Default");
        }
	    Trace.traceln(classTrace, "el", el);
        if (el != null)
        {
            r = el.invocationInterface.getInvocationValue();
        }
		Trace.traceln(classTrace, "r", r);
	    Trace.methodOut(methodTrace, "de.ralvimex.ppdreader.PPD_UI_Boolean.getInvocation");
		return r;
	}

    void setSelectedTranslated(String item)
    {
        boolean methodTrace = true;
        Trace.methodIn(methodTrace, "de.ralvimex.ppdreader.PPD_UI_Boolean.setSelectedTranslated");
        PPD_Element.UIElement el;
        Trace.traceln(classTrace, "item", item);
        JCheckBox checkbox = (JCheckBox)this.selectionComponent;
        Trace.traceln(classTrace, "checkbox.isSelected()", checkbox.isSelected());
        el = (PPD_Element.UIElement)componentValueMap.get("True");
        if (el != null)
        {
            Trace.traceln(classTrace, "trueElement.label.translation", el.label.translation);
            // Clicks only when the current state differs from whether item is the "True" label.
            // For example, an unchecked box given the "True" translation gets clicked and becomes
            // checked. Any other label unchecks it, and doClick also fires the item listeners.
            if (checkbox.isSelected() != item.equals(el.label.translation))
            {
                checkbox.doClick();
            }
        }
        
        Trace.methodOut(methodTrace, "de.ralvimex.ppdreader.PPD_UI_Boolean.setSelectedTranslated");
    }
    
    Object[] getSelectedTranslated()
    {
        boolean methodTrace = true;
        Trace.methodIn(methodTrace, "de.ralvimex.ppdreader.PPD_UI_Boolean.getSelectedTranslated");
        Object[] result = null;
        // An unchecked box reads as "False" if that entry exists, else "None"; with no element
        // under that key the method returns null.
        String item = ((AbstractButton)selectionComponent).isSelected() ? "True" : componentValueMap.containsKey("False") ? "False" : "None";
        PPD_Element.UIElement el = (PPD_Element.UIElement)this.componentValueMap.get(item);
        if (el != null)
        {
            result = new Object[] {el.label.translation};
        }
        Trace.traceln(classTrace, "result", result);
        Trace.methodOut(methodTrace, "de.ralvimex.ppdreader.PPD_UI_Boolean.getSelectedTranslated");
        return result;
    }
    
    void setItemEnabledValue(String item, boolean isEnabled)
    {
        boolean methodTrace = true;
        Trace.methodIn(methodTrace, "de.ralvimex.ppdreader.PPD_UI_Boolean.setItemEnabledValue");
        PPD_Element.UIElement el;
        Trace.traceln(classTrace, "item", item);
        Trace.traceln(classTrace, "isEnabled", isEnabled);
        Trace.traceln(classTrace, "isEmptyEnabled", isEmptyEnabled);
        Trace.traceln(classTrace, "enabled", enabled);
        PPD_Element.UI_Dependency dep = (PPD_Element.UI_Dependency)dependencies.get(item);
        Trace.traceln(classTrace, "dep", dep);
        if (dep != null)
        {
            Trace.traceln("dep.isEnabled()", dep.isEnabled());
        }
        
        // Ignores the request while this UI is disabled, or when a dependency registered for the
        // item has an enabled state different from the one requested.
        if (!enabled || (dep != null && dep.isEnabled() != isEnabled))
        {
            Trace.methodOut(methodTrace, "de.ralvimex.ppdreader.PPD_UI_Boolean.setItemEnabledValue");
            return;
        }
        
        // Goes on only when the request equals the current empty flag, then flips the flag and
        // pushes the change to every real entry, skipping the "@Default" alias.
        if (item.equals("@ArtCom@Empty Option"))
        {
            if (isEnabled != isEmptyEnabled)
            {
                Trace.methodOut(methodTrace, "de.ralvimex.ppdreader.PPD_UI_Boolean.setItemEnabledValue");
                return;
            }
            isEmptyEnabled = !isEnabled;
            Iterator it = componentValueMap.keySet().iterator();
            while (it.hasNext())
            {
                String key = (String)it.next();
                Trace.traceln(classTrace, "key", key);
                if (key.equals("@Default"))
                {
                    continue;
                }
                
                // When isEnabled is false, "None" and "False" are set to enabled while every other
                // key, such as "True", is disabled; when it is true, those two are left alone.
                if (key.equals("None") || key.equals("False"))
                {
                    if (isEnabled) { continue; }
                    setItemEnabledValue(key, !isEnabled);
                }
                else
                {
                    setItemEnabledValue(key, isEnabled);
                }
            }
        }
        else
        {
            el = (PPD_Element.UIElement)this.componentValueMap.get(item);
            Trace.traceln(classTrace, "el", el);
            if (el == null)
            {
                // An unknown item shows a warning and changes nothing.
                ErrorManager.showError(mediator.getPPD_Parameter().getMessageText("PanelInput.FehlerInPPD")+" "+ 
                    mediator.getPPD_Parameter().getMessageText("PPD_UI.DependencyNotFound", new Object[]{item}), ErrorManager.WARNING);
                Trace.traceln(classTrace, "Error: el is NULL!");
                Trace.methodOut(methodTrace, "de.ralvimex.ppdreader.PPD_UI_Boolean.setItemEnabledValue");
                return;
            }
            Trace.traceln(classTrace, "el.isEnabled", el.isEnabled);
            // Returns early when the flag already matches, so the checkbox state is not
            // recomputed.
            if (isEnabled == el.isEnabled)
            {
                Trace.methodOut(methodTrace, "de.ralvimex.ppdreader.PPD_UI_Boolean.setItemEnabledValue");
                return; 
            }
            JCheckBox checkbox = (JCheckBox)this.selectionComponent;
            el.isEnabled = isEnabled;
            PPD_Element.UIElement elTrue = (PPD_Element.UIElement)this.componentValueMap.get("True");
            PPD_Element.UIElement elFalse = (PPD_Element.UIElement)this.componentValueMap.get("False");
            Trace.traceln(classTrace, "elTrue.isEnabled", elTrue.isEnabled);
            Trace.traceln(classTrace, "elFalse", elFalse);
            // Needs a "True" entry; a missing "False" entry counts as enabled. The box is usable
            // only when both are enabled and the empty-option flag is clear.
            checkbox.setEnabled(!isEmptyEnabled && elTrue.isEnabled && (elFalse == null || elFalse.isEnabled));
        }
        Trace.methodOut(methodTrace, "de.ralvimex.ppdreader.PPD_UI_Boolean.setItemEnabledValue");
    }

    void setConstraints()
    {
        super.setConstraints();
        // Adds a checkbox listener only when constraints exist; each call adds another one.
        if (this.uiConstraints == null)
        {
            return;
        }
        else
        {
            checkBox.addItemListener(new PPD_UI_ItemChangedListener_Checkbox(mediator, uiConstraints));
        }
    }
    
    void reset()
    {
        boolean methodTrace = true;
        Trace.methodIn(methodTrace, "de.ralvimex.ppdreader.PPD_UI_Boolean.reset");

        // Saves the UI's enabled state, does the reset, then restores that state at the end.
        final boolean oldState = isEnabled();
        setEnabled(false);
        // Clears the empty-option flag before re-enabling both choices, so the box can become
        // usable again.
        this.isEmptyEnabled = false;
        setItemEnabledValue("True", true);
        setItemEnabledValue("False", true);
        // Also moves the box back to its default check state, as in initMapUiObject.
        setSelectedValue("@Default");
        setEnabled(oldState);
        
        Trace.methodOut(methodTrace, "de.ralvimex.ppdreader.PPD_UI_Boolean.reset");
    }

}

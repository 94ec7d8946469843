/*
 * Builds the Swing control for a PPD PickOne option: a right-aligned label next to a combo box
 * that lists the translated names of the option's choices. initMapUiObject fills two maps,
 * componentValueMap keyed by option value and componentTranslationMap keyed by translation, and
 * also stores the default choice's element under the key "@Default". getInvocation maps the
 * current combo text back through the translation map to an invocation string. setItemEnabledValue
 * adds or removes combo items as other options change, reset puts every item back, and
 * setConstraints attaches the combo listener once the superclass has loaded uiConstraints.
 */
package de.ralvimex.ppdreader;

import java.util.Iterator;
import java.util.TreeSet;

import de.ralvimex.ppd.PPDMapMultipleObject;
import de.ralvimex.ppd.PPDMapObject;
import de.ralvimex.ppd.PPDMapUiObject;
import de.ralvimex.ppd.PPDString;
import de.ralvimex.ppd.PPD_OptionKeywordInterface;
import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.error.ErrorManager;

import java.awt.ItemSelectable;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * PPD UI PickOne
 **/
class PPD_UI_PickOne extends PPD_UI
{
	static private final String	rcsID = "$Id: PPD_UI_PickOne.java,v 1.7 2003-11-07 10:24:08 user1 Exp $";
	static private final boolean classTrace = true;

	/**
	 * The same object as selectionComponent. setConstraints uses this field, while the other
	 * methods cast selectionComponent.
	 */
	private JComboBox combo;	// is alias for selectionComponent

	/**
	 * Leaves mediator, ui and the combo unset, so initMapUiObject must run before any other method
	 * is used.
	 */
	PPD_UI_PickOne()
	{}

	PPD_UI_PickOne
	(
		PPD_ReaderMediator mediator,
		PPDMapUiObject	uiObject
	)
	{
		super();
		initMapUiObject (mediator, uiObject);
	}

	void initMapUiObject
	(
		PPD_ReaderMediator mediator,
		PPDMapUiObject			uiObject
	)
	{
		boolean methodTrace = true;
		Trace.methodIn  (methodTrace,
			"de.ralvimex.ppdreader." +
			"PPD_UI_PickOne.PPD_UI_PickOne");

		this.mediator			= mediator;
		this.ui				= uiObject;

		PPDMapMultipleObject	om;
		PPDMapObject 			o; 
		PPD_Element.UIElement	uiEl = null;


		// The option's own keyword value is also the key under which ui.options holds the map of
		// its choices (see the lookup of om below).
		String uiName			= ui.optionKeyword.value;

		Trace.traceln (classTrace, "uiName", uiName);

		o 						= null;
		PPDMapObject defaultObject = null;

		Trace.traceln (classTrace, "ui", ui);
		Trace.traceln (classTrace, "ui.option.value", ui.option.value);

		// get default object
		for (Iterator it = ui.options.keySet().iterator();
				it.hasNext() && o == null;)
		{
			// The scan stops at the first key starting with "Default". If several such keys exist,
			// which one wins depends on the map's iteration order.
			String key = (String)(it.next());
			if (key.startsWith ("Default"))
			{
				Trace.traceln (classTrace, "key", key);
				o = (PPDMapObject)ui.options.get (key);
			}
		}
		if (o == null)
		{
			defaultObject = null;
		}
		else if (o instanceof PPDMapMultipleObject)
		{
			PPDMapMultipleObject om1 = (PPDMapMultipleObject)o;
			// A default entry with several objects is resolved to the one under the smallest key
			// in natural order, e.g. keys "B" and "A" give "A". TreeSet.first() throws
			// NoSuchElementException if that map is empty.
			Object defaultKey = new TreeSet (om1.options.keySet()).first();

			defaultObject = (PPDMapObject)om1.options.get (defaultKey);
		}
		else
		{
			defaultObject = o;
		}

		Trace.traceln (classTrace, "defaultObject", defaultObject);


		// build and setUp panel
		JPanel uiPanel = new JPanel ();
		uiPanel.setLayout (new BoxLayout (uiPanel, BoxLayout.X_AXIS));
		JLabel uiLabel = new JLabel (ui.optionKeyword.translation, JLabel.RIGHT);
		// A colon is appended unless the label already ends with ':' or '?', e.g. "Duplex" becomes
		// "Duplex:" but "Duplex?" is kept.
		if (! ui.optionKeyword.translation.endsWith (":") &&
			! ui.optionKeyword.translation.endsWith ("?"))
		{
			uiLabel.setText (uiLabel.getText() + ":");
		}
		uiPanel.add (uiLabel);

		// Precondition: ui.options must hold a PPDMapMultipleObject under uiName, since om is
		// dereferenced right after.
		om = (PPDMapMultipleObject)ui.options.get (uiName);
		Trace.traceln (classTrace, "om", om);

		combo = new JComboBox();
		selectionComponent	= combo;

		JList list = new JList (om.options.keySet().toArray());

		for (Iterator it = om.options.keySet().iterator();
				it.hasNext();)
		{
			// Each choice gets one combo item and one UIElement, registered under both its raw
			// value and its translation so either form can find it.
			o = (PPDMapObject)om.options.get (it.next());
			Trace.traceln (classTrace, "o", o);
			PPDString keyword = ((PPD_OptionKeywordInterface)o).getOptionKeyword();
			combo.addItem (keyword.translation);
			Trace.traceln (classTrace, "keyword.translation", keyword.translation);
			uiEl = new PPD_Element.UIElement (keyword, o, null);
			componentValueMap.put (uiEl.label.value, uiEl);
			componentTranslationMap.put (uiEl.label.translation, uiEl);
			// The default is matched by comparing option keyword values, not object identity, so
			// an equal keyword in a separate object still counts.
			if (defaultObject != null &&
				keyword.value.equals (((PPD_OptionKeywordInterface)(defaultObject)).getOptionKeyword().value))
			{
				//
				// set @Default
				// set translation
				//
				componentValueMap.put ("@Default", uiEl);
				combo.setSelectedItem (uiEl.label.translation);
			}
		}
		uiPanel.add (combo);

		// The label-plus-combo panel, not the combo alone, is what gets displayed for this option.
		this.component = uiPanel;


		// set selected Component
		setSelectedValue ("@Default");

		Trace.methodOut  (methodTrace,
			"de.ralvimex.ppdreader." +
			"PPD_UI_PickOne.PPD_UI_PickOne");
	}

	public String getInvocation()
	{
		boolean methodTrace = true;
		Trace.methodIn  (methodTrace,
			"de.ralvimex.ppdreader." +
			"PPD_UI_PickOne.getInvocation");

		String result = "";
		JComboBox combo = (JComboBox)selectionComponent;
		Trace.traceln (classTrace, "combo", combo);

		String translation = (String)combo.getSelectedItem();

		// If the current text has no element (for example when nothing is selected), the @Default
		// element is used instead. If neither exists, the method returns the empty string.
		PPD_Element.UIElement el = (PPD_Element.UIElement)componentTranslationMap.get (translation);

		//
		// no selected translation => use default
		//
		if (el == null)
		{
			el = (PPD_Element.UIElement)componentValueMap.get ("@Default");
		}
		Trace.traceln (classTrace, "el", el);
		if (el != null)
		{
			result = el.invocationInterface.getInvocationValue();
		}

		Trace.traceln (classTrace, "result", result);
		Trace.methodOut  (methodTrace,
			"de.ralvimex.ppdreader." +
			"PPD_UI_PickOne.getInvocation");

		return result;
	}

	void setSelectedTranslated (String item)
	{
		boolean methodTrace = true;
		Trace.methodIn  (methodTrace,
			"de.ralvimex.ppdreader." +
			"PPD_UI_PickOne.setSelectedTranslated");

		Trace.traceln (classTrace, "item", item);
		JComboBox combo = (JComboBox)selectionComponent;
		Trace.traceln (classTrace, "combo", combo);

		combo.setSelectedItem (item);

		Trace.methodOut  (methodTrace,
			"de.ralvimex.ppdreader." +
			"PPD_UI_PickOne.setSelectedTranslated");
	}

	Object[] getSelectedTranslated ()
	{
		boolean methodTrace = true;
		Trace.methodIn  (methodTrace,
			"de.ralvimex.ppdreader." +
			"PPD_UI_PickOne.getSelectedTranslated");

		Object[] result = null;

		// JComboBox returns an empty array here when no item is selected.
		result	= ((ItemSelectable)selectionComponent).getSelectedObjects();

		// nothing selected -> fall back to "False" or "None"
		if (result.length == 0)
		{
			// A "False" entry is preferred over "None". If neither is registered, the empty array
			// is returned unchanged.
			String item = "None";
			if (componentValueMap.containsKey ("False"))
			{
				item = "False";
			}
			PPD_Element.UIElement el = (PPD_Element.UIElement)componentValueMap.get (item);
			if (el != null)
			{
				result = new Object[1];
				result[0] = el.label.translation;
			}
		}

		Trace.traceln (classTrace, "result", result);
		Trace.methodOut  (methodTrace,
			"de.ralvimex.ppdreader." +
			"PPD_UI_PickOne.getSelectedTranslated");

		return result;
	}

	void setItemEnabledValue (String item, boolean isEnabled)
	{
		boolean methodTrace = true;
		Trace.methodIn  (methodTrace,
			"de.ralvimex.ppdreader." +
			"PPD_UI_PickOne.setItemEnabledValue");

		Trace.traceln (classTrace, "item", item);
		Trace.traceln (classTrace, "isEnabled", isEnabled);
		Trace.traceln (classTrace, "isEmptyEnabled", isEmptyEnabled);
		Trace.traceln (classTrace, "enabled", enabled);

		PPD_Element.UI_Dependency dep = (PPD_Element.UI_Dependency)dependencies.get (item);
		Trace.traceln (classTrace, "dep", dep);
		if (dep != null)
		{
			Trace.traceln ("dep.isEnabled()", dep.isEnabled());
		}

		// Nothing changes when the whole control is disabled, or when a dependency is registered
		// for this item and its enabled state disagrees with the requested one.
		if (! enabled || (dep != null && dep.isEnabled() != isEnabled))
		{
			Trace.methodOut  (methodTrace, 
				"de.ralvimex.ppdreader." +
				"PPD_UI_PickOne.setItemEnabledValue");
			return;
		}

		Trace.traceln (classTrace, "componentValueMap.keySet ()", componentValueMap.keySet());

		// The empty-option marker switches all other items at once. Example from isEmptyEnabled
		// false, isEnabled false: isEmptyEnabled becomes true, every regular item is removed, and
		// None/False are added, leaving the combo disabled. A later call with true clears the flag
		// and restores the regular items. A repeated call with the same value is ignored by the
		// equality test.
		if (item.equals ("@ArtCom@Empty Option"))
		{
			if (isEnabled == isEmptyEnabled)
			{
				isEmptyEnabled = ! isEnabled;
				for (Iterator it = componentValueMap.keySet().iterator();
						it.hasNext();)
				{
					String key = (String)(it.next());
					Trace.traceln (classTrace, "key", key);
					// @Default only aliases another element that is already in the map, so it is
					// skipped to avoid acting on that element twice.
					if (key.equals ("@Default"))
					{
						// nothing
					}
					else if (!key.equals ("None") && !key.equals ("False"))
					{
						setItemEnabledValue (key, isEnabled);
					}
					else if (! isEnabled)
					{
						// Here !isEnabled is true, so None and False are made selectable while
						// everything else is switched off.
						setItemEnabledValue (key, ! isEnabled);
					}
				}
			}

		}
		else
		{
			PPD_Element.UIElement el = (PPD_Element.UIElement)componentValueMap.get (item);
			Trace.traceln (classTrace, "el", el);
			if (el == null)
			{
				// An item with no registered element produces a localized warning naming it, and
				// no state changes.
				ErrorManager.showError
				(
					mediator.getPPD_Parameter().getMessageText ("PanelInput.FehlerInPPD") + " " +
					mediator.getPPD_Parameter().getMessageText ("PPD_UI_PickOne.DependencyNotFound",
					new Object[] {item}),
					ErrorManager.WARNING
				);
				Trace.traceln (classTrace, "Error: el is NULL!");

			}
			else
			{
				Trace.traceln (classTrace, "el.isEnabled", el.isEnabled);
				// Acting only on a real state change keeps an item from being added twice or
				// removed when absent. addItem appends, so a re-enabled item moves to the end of
				// the list.
				if (isEnabled != el.isEnabled)
				{
					JComboBox combo = (JComboBox)selectionComponent;
					Trace.traceln (classTrace, "combo", combo);
					if (isEnabled)
					{
						combo.addItem (el.label.translation);
					}
					else
					{
						combo.removeItem (el.label.translation);
					}
					el.isEnabled = isEnabled;
					// The combo stays usable only outside empty-option mode and while it still has
					// at least one item.
					combo.setEnabled (! isEmptyEnabled && combo.getItemCount() > 0);
					Trace.traceln (classTrace, "combo.isEnabled ()", combo.isEnabled());
				}
			}
		}

		Trace.methodOut  (methodTrace,
			"de.ralvimex.ppdreader." +
			"PPD_UI_PickOne.setItemEnabledValue");
	}

	void setConstraints()
	{
		boolean methodTrace = true;
		Trace.methodIn  (methodTrace,
			"de.ralvimex.ppdreader." +
			"PPD_UI_PickOne.setConstraints");
		Trace.traceln (classTrace, "getName ().value", getName ().value);
		// The superclass call fills uiConstraints, so it must come before the check below. With no
		// constraints, no listener is attached.
		super.setConstraints();

		if (uiConstraints != null)
		{
			//
			// listener for combo
			//
			combo.addItemListener (new PPD_UI_ItemChangedListener_Combobox (mediator, uiConstraints, this));
		}

		Trace.methodOut  (methodTrace,
			"de.ralvimex.ppdreader." +
			"PPD_UI_PickOne.setConstraints");
	}

	void reset()
	{
		boolean methodTrace = true;
		Trace.methodIn  (methodTrace,
			"de.ralvimex.ppdreader." +
			"PPD_UI_PickOne.reset");

		// disable while rebuilding, restore the old state afterwards
		boolean oldState = isEnabled();
		// The control is disabled during the rebuild, and the earlier state is restored at the
		// end.
		setEnabled (false);

		isEmptyEnabled = false;

		JComboBox combo = (JComboBox)selectionComponent;
		combo.removeAllItems();

		for (Iterator it = componentValueMap.keySet().iterator();
				it.hasNext();)
		{
			String key = (String)(it.next());
			// @Default is an alias for an element already in the map, so adding it would list that
			// choice twice.
			if (!key.equals ("@Default"))
			{
				PPD_Element.UIElement uiEl = (PPD_Element.UIElement)componentValueMap.get (key);
				uiEl.isEnabled = true;
				combo.addItem (uiEl.label.translation);
			}
		}

		// set selected Component
		setSelectedValue ("@Default");
		setEnabled (oldState);

		Trace.methodOut  (methodTrace,
			"de.ralvimex.ppdreader." +
			"PPD_UI_PickOne.reset");
	}
}

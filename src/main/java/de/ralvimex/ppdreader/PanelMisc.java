/*
 * Builds a catch-all tab for PPD elements that no other panel has taken. Open groups that are not
 * yet in the mediator's group map each get a tab of their own. Remaining open UIs, open JCL UIs
 * and non-UI elements go into one shared panel. Every element created here is registered in the
 * mediator's shared maps (group, UI, invocation, selected value) and also in this panel's own
 * groupMap or uiMap. getProperties and setProperties later walk only those local maps, delegating
 * to groups under the prefix "Misc/" plus the key and to UIs under "Misc".
 */
package de.ralvimex.ppdreader;

import java.util.Iterator;

import de.ralvimex.ppd.PPDMapGroupObject;
import de.ralvimex.ppd.PPDMapUiMultipleObject;
import de.ralvimex.ppd.PPDMapUiObject;
import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.util.ACProperties;
import de.ralvimex.std.util.ListMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * PPD-Elemente, die in keiner der anderen Gruppen untergebracht werden
 * konnten. Die restlichen OpenGroups, OpenUIs und Non-UI-Elemente
 * landen in dieser Gruppe.
 */
class PanelMisc extends Panel implements PPD_ReaderConstants
{
	private static final String rcsID = "$Id: PanelMisc.java,v 1.23 2000-07-12 16:17:00 dev1 Exp $";

	protected static final boolean classTrace = true;

	/**
	 * Starts as a message key; the constructor replaces it with the localized text, which becomes
	 * the tab title.
	 */
	String title = "PanelMisc.title";

	/**
	 * Groups created by this panel, keyed by their open-group key; only these are visited by
	 * getProperties and setProperties.
	 */
	private final ListMap groupMap = new ListMap();
	/**
	 * UIs placed on the misc panel, keyed by their PPD key; non-UI elements with a component are
	 * keyed by their name value instead.
	 */
	private final ListMap uiMap = new ListMap();

	PanelMisc (PPD_ReaderMediator ppd_ReaderMediator)
	{
		final boolean methodTrace = true;
		PPDMapUiMultipleObject uis = null;
		Iterator it = null;
		Object key = null;
		PPDMapUiObject ui = null;
		PPDMapGroupObject group = null;

		// Set once any component lands on miscPanel; without it the misc tab is never added, even
		// if the panel was built.
		boolean hasMiscUi = false;

		Trace.methodIn (methodTrace, "de.ralvimex.ppdreader.PanelMisc.PanelMisc");

		mediator = ppd_ReaderMediator;

		// The inherited set is emptied first so it holds only the elements created by this
		// constructor.
		elementsEnableableSet.clear ();

		title = mediator.getPPD_Parameter ().getMessageText (title);

		Trace.traceln (methodTrace, "mediator.getOpenGroups ()", mediator.getOpenGroups ());
		if (mediator.getOpenUIs () != null)
		{
			Trace.traceln (methodTrace, "mediator.getOpenUIs ().options.size()", mediator.getOpenUIs ().options.size ());
			Trace.traceln (methodTrace, "mediator.getOpenUIs ().options.keySet()", mediator.getOpenUIs ().options.keySet ());
		}
		if (mediator.getOpenJCLUIs () != null)
		{
			Trace.traceln (methodTrace, "mediator.getOpenJCLUIs ().options.size()", mediator.getOpenJCLUIs ().options.size ());
			Trace.traceln (methodTrace, "mediator.getOpenJCLUIs ().options.keySet()", mediator.getOpenJCLUIs ().options.keySet ());
		}

		// Die nicht gelesenen OpenGroups dranhaengen
		if (mediator.getOpenGroups () != null && mediator.getOpenGroups ().options.size () > 0)
		{
			Trace.traceln (methodTrace, "mediator.getOpenGroups ().options.size()", mediator.getOpenGroups ().options.size ());
			it = mediator.getOpenGroups ().options.keySet ().iterator ();
			while (it.hasNext ())
			{
				key = it.next ();
				Trace.traceln (methodTrace, "key", key);
				// Only groups missing from the mediator's group map are added, and each one is
				// then put there, so a key gets at most one tab through this path.
				if (mediator.getGroupMap ().containsKey (key) == false)
				{
					group = (PPDMapGroupObject) mediator.getOpenGroups ().options.get (key);
					Trace.traceln (methodTrace, "group", group);
					final PPD_Group ppdGroup = new PPD_Group (mediator, group);
					// A leftover group gets its own tab, titled by its translated name, rather
					// than going onto the misc panel.
					mediator.getPanels ().add (ppdGroup.getName ().translation, getScrollPane (ppdGroup.getComponent ()));
					mediator.getGroupMap ().put (key, ppdGroup);
					groupMap.put (key, ppdGroup);

					elementsEnableableSet.add (ppdGroup);
				}
			}
		}

		// Die restlichen OpenUIs und NON-UI-Elemente in Panel eintragen

		final PPD_Element[] nonUIs = mediator.getPPD_NonUI_Factory ().createPPD_NonUI ();

		// The misc panel is built if either UI collection exists or there is at least one non-UI
		// element; whether its tab appears still depends on hasMiscUi.
		if ((mediator.getOpenUIs () != null) || (mediator.getOpenJCLUIs () != null) || (nonUIs.length > 0))
		{
			// Neue Gruppe anlegen

			final JPanel miscPanel = (JPanel) (new PPD_Group (mediator)).getComponent ();

			// Pass 0 reads the open UIs and pass 1 the open JCL UIs. If the open UIs are null,
			// case 0 sets i to 1 and falls through to case 1, so the JCL UIs are read in this pass
			// and i++ ends the loop. If the JCL UIs are null in pass 1, the iterator from pass 0
			// is already exhausted, so the while loop adds nothing.
			for (int i=0; i<=1; i++)
				{
				Trace.traceln (methodTrace, "i", i);
				switch (i)
				{
				case 0:
					Trace.traceln (methodTrace, "mediator.getOpenUIs () != null", mediator.getOpenUIs () != null);
					if (mediator.getOpenUIs () != null)
					{
						it = mediator.getOpenUIs ().options.keySet ().iterator ();
						uis = mediator.getOpenUIs ();
						break;
					}
					else
						i = 1;

				case 1:
					Trace.traceln (methodTrace, "mediator.getOpenJCLUIs () != null", mediator.getOpenJCLUIs () != null);
					if (mediator.getOpenJCLUIs () != null)
					{
						it = mediator.getOpenJCLUIs ().options.keySet ().iterator ();
						uis = mediator.getOpenJCLUIs ();
					}
					break;
				}

				// The null check covers the case where both collections are null, because it is
				// then never assigned.
				while (it != null && it.hasNext ())
				{
					key = it.next ();
					Trace.traceln (methodTrace, "key", key);
					// Keys already placed by another panel, or listed as forbidden, are skipped.
					if (mediator.getUiMap ().containsKey (key) == false)
					{
						if (!mediator.getForbiddenUI_Objects ().contains (key))
						{
							hasMiscUi = true;

							ui = (PPDMapUiObject) uis.options.get (key);
							Trace.traceln (methodTrace, "ui", ui);
							final PPD_UI ppdUI = mediator.getPPD_UI_Factory ().createPPD_UI (ui);
							miscPanel.add (ppdUI.getComponent ());
							mediator.getUiMap ().put (key, ppdUI);
							// The invocation and selected-value maps are keyed by the element's
							// name value, while both UI maps use the PPD key.
							mediator.getInvocationMap ().put (ppdUI.getName ().value, ppdUI);
							mediator.getSelectedValueMap ().put (ppdUI.getName ().value, ppdUI);
							uiMap.put (key, ppdUI);

							elementsEnableableSet.add (ppdUI);
						}
					}
				}
			}

			// Each non-UI element is registered according to the interfaces it implements. Only
			// those with a component are put on the panel and into uiMap; enableable ones are
			// tracked even without a component.
			for (int i=0; i<nonUIs.length; i++)
			{
				if (nonUIs[ i ] instanceof PPD_UI_GetComponent)
				{
					miscPanel.add (((PPD_UI_GetComponent) nonUIs[ i ]).getComponent ());

					// Hier MUSS der Key der nonUI sein

					mediator.getUiMap ().put (nonUIs[i].getName ().value, nonUIs[i]);
					uiMap.put (nonUIs[ i ].getName ().value, nonUIs[ i ]);

					hasMiscUi = true;
				}

				if (nonUIs[i] instanceof Enableable)
				{
					elementsEnableableSet.add (nonUIs[ i ]);
				}
				// Hier MUSS der Key der nonUI sein

				if (nonUIs[i] instanceof PPD_UI_GetInvocation)
					mediator.getInvocationMap ().put (nonUIs[i].getName ().value, nonUIs[i]);

				if (nonUIs[i] instanceof PPD_UI_GetSelectedValue)
					mediator.getSelectedValueMap ().put (nonUIs[i].getName ().value, nonUIs[i]);
			}

			// The scroll pane becomes this panel's component only when the misc tab is actually
			// added.
			if (hasMiscUi)
			{
				final JScrollPane scrollPane = getScrollPane (miscPanel);
				mediator.getPanels ().addTab (title, scrollPane);
				component = scrollPane;
			}
		}

		Trace.methodOut (methodTrace, "de.ralvimex.ppdreader.PanelMisc.PanelMisc");
	}

	/**
	 * Walks groupMap and then uiMap in their key order; setProperties uses the same prefixes, so
	 * values written here can be read back there.
	 */
	public void getProperties (final ACProperties acProperties)
	{
		final boolean methodTrace = true;
		PPD_Group group = null;
		PPD_UI ui = null;
		Iterator it = null;
		Object key = null;

		Trace.methodIn (methodTrace, "de.ralvimex.ppdreader.PanelMisc.getProperties");

		it = groupMap.keySet ().iterator ();
		Trace.traceln (methodTrace, "groupMap.keySet", groupMap.keySet ());
		while (it.hasNext ())
		{
			key = it.next ();
			Trace.traceln (methodTrace, "key", key);
			group = (PPD_Group) groupMap.get (key);
			group.getProperties ("Misc/" + key, acProperties);
		}

		it = uiMap.keySet ().iterator ();
		Trace.traceln (methodTrace, "uiMap.keySet", uiMap.keySet ());
		while (it.hasNext ())
		{
			key = it.next ();
			Trace.traceln (methodTrace, "key", key);
			ui = (PPD_UI) uiMap.get (key);
			ui.getProperties ("Misc", acProperties);
		}

		Trace.methodOut (methodTrace, "de.ralvimex.ppdreader.PanelMisc.getProperties");
	}

	public void setProperties (final ACProperties acProperties)
	{
		final boolean methodTrace = true;
		PPD_Group group = null;
		PPD_UI ui = null;
		Iterator it = null;
		Object key = null;

		Trace.methodIn (methodTrace, "de.ralvimex.ppdreader.PanelMisc.setProperties");

		it = groupMap.keySet ().iterator ();
		Trace.traceln (methodTrace, "groupMap.keySet", groupMap.keySet ());
		while (it.hasNext ())
		{
			key = it.next ();
			Trace.traceln (methodTrace, "key", key);
			group = (PPD_Group) groupMap.get (key);
			group.setProperties ("Misc/" + key, acProperties);
		}

		it = uiMap.keySet ().iterator ();
		Trace.traceln (methodTrace, "uiMap.keySet", uiMap.keySet ());
		while (it.hasNext ())
		{
			key = it.next ();
			Trace.traceln (methodTrace, "key", key);
			ui = (PPD_UI) uiMap.get (key);
			ui.setProperties ("Misc", acProperties);
		}

		Trace.methodOut (methodTrace, "de.ralvimex.ppdreader.PanelMisc.setProperties");
	}

}

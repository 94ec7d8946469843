/*
 * Creates the tab for the PPD group "InstallableOptions". It looks the group up among the
 * mediator's open groups, wraps it in a PPD_Group inside a scroll pane, registers it in the
 * mediator's group map, and adds the pane to the mediator's panels under the group's translated
 * name. If the open groups or that group are missing, the constructor returns early and creates no
 * tab, map entry or component. getProperties and setProperties hand the props to the registered
 * group under the same key, and do nothing when none was registered.
 */
package de.ralvimex.ppdreader;

import de.ralvimex.ppd.PPDMapGroupObject;
import de.ralvimex.ppd.PPD_Constants;
import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.util.ACProperties;

import javax.swing.JScrollPane;

/**
 * Panel for the PPD group "InstallableOptions".
 **/
class PanelInstallableOptions extends Panel implements PPD_Constants
{
	static private final String	rcsID = "$Id: PanelInstallableOptions.java,v 1.22 2000-07-12 16:17:00 user1 Exp $";
	static protected final boolean classTrace = true;

	/**
	 * Starts as a message key. It is replaced by its localized text, and then by the group's
	 * translation when the group exists.
	 */
	String title = "PanelInstallableOptions.title";

	PanelInstallableOptions
		(
		     PPD_ReaderMediator mediator
		 )
	{
		super();
		Trace.methodIn  (classTrace,
				 "de.ralvimex.ppdreader." +
				 "PanelInstallableOptions.PanelInstallableOptions");

		this.mediator = mediator;

		// The inherited enableable set is emptied first, so afterwards it holds at most this
		// panel's group.
		elementsEnableableSet.clear();

		// build and setUp panel
		title = mediator.getPPD_Parameter().getMessageText(title);
		Trace.traceln (classTrace, "PPD_Static.openGroups", mediator.getOpenGroups());
		if (mediator.getOpenGroups() == null)
		{
		    Trace.methodOut  (classTrace,
				      "de.ralvimex.ppdreader." +
				      "PanelInstallableOptions.PanelInstallableOptions");
		    return;
		}
		PPDMapGroupObject installableGroup = (PPDMapGroupObject)(mediator.getOpenGroups().options.get ("InstallableOptions"));
		Trace.traceln (classTrace, "installableGroup", installableGroup);
		if (installableGroup == null)
		{
		    Trace.methodOut  (classTrace,
				      "de.ralvimex.ppdreader." +
				      "PanelInstallableOptions.PanelInstallableOptions");
		    return;
		}
		title = installableGroup.option.translation;
		PPD_Group group = new PPD_Group(mediator, installableGroup);
		// This map entry is what getProperties and setProperties look up later. After an early
		// return it is absent, and both methods do nothing.
		this.mediator.getGroupMap().put ("InstallableOptions", group);
		elementsEnableableSet.add(group);
		JScrollPane scrollPane = this.getScrollPane(group.getComponent());
		this.component = scrollPane;
		// The title doubles as the tab's label in the mediator's panels.
		mediator.getPanels().add(title, scrollPane);
		Trace.methodOut  (classTrace,
				  "de.ralvimex.ppdreader." +
				  "PanelInstallableOptions.PanelInstallableOptions");
	}

	public void getProperties(ACProperties props) {
	    boolean methodTrace = true;
	    Trace.methodIn  (methodTrace,
		 	     "de.ralvimex.ppdreader." +
			     "PanelInstallableOptions.getProperties");
	    PPD_Group installableGroups = (PPD_Group)(mediator.getGroupMap().get("InstallableOptions"));
	    if (installableGroups != null) {
		installableGroups.getProperties("InstallableOptions", props);
	    }
	    Trace.methodOut  (methodTrace,
		 	     "de.ralvimex.ppdreader." +
			     "PanelInstallableOptions.getProperties");
	}

	public void setProperties(ACProperties props) {
	    boolean methodTrace = true;
	    Trace.methodIn  (methodTrace,
		 	     "de.ralvimex.ppdreader." +
			     "PanelInstallableOptions.setProperties");
	    PPD_Group installableGroups = (PPD_Group)(mediator.getGroupMap().get("InstallableOptions"));
	    if (installableGroups != null) {
		installableGroups.setProperties("InstallableOptions", props);
	    }
	    Trace.methodOut  (methodTrace,
		 	     "de.ralvimex.ppdreader." +
			     "PanelInstallableOptions.setProperties");
	}
}

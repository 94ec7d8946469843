/*
 * Keeps one Swing component per panel plus a set of child Enableable elements, and switches the
 * component and every child on or off together. Subclasses supply the component and the read and
 * write of settings through ACProperties. getScrollPane wraps a given component in a scroll pane
 * sized to fit the default screen.
 */
package de.ralvimex.ppdreader;

import java.util.HashSet;
import java.util.Iterator;

import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.util.ACProperties;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * panel
 **/
abstract class Panel implements Enableable
{
	static private final String	rcsID = "$Id: Panel.java,v 1.13 2013-08-26 08:55:26 user2 Exp $";
	static protected final boolean classTrace = true;

	/**
	 * While this stays null, setEnabled changes nothing, not even the children, and isEnabled
	 * reports true.
	 */
	protected JComponent   		component = null;
	/**
	 * Child elements that are enabled and disabled together with this panel.
	 */
	protected final HashSet 	elementsEnableableSet = new HashSet();

	protected PPD_ReaderMediator mediator;

	// ----------------------------------------------------------------------
	// Enableable overloading methods
	// ----------------------------------------------------------------------
	// ----- setEnabled
	public void setEnabled(boolean enabled)
	{
		boolean methodTrace = true;
		Trace.methodIn  (methodTrace,
			"de.ralvimex.ppdreader." +
			"Panel.setEnabled");
		Trace.traceln (classTrace, "enabled", enabled);
		Trace.traceln (classTrace, "component", component);

		// Children are switched only when a component exists.
		if (component != null)
		{
			component.setEnabled (enabled);
			Trace.traceln (classTrace, "elementsEnableableSet", elementsEnableableSet);
			for (Iterator it = elementsEnableableSet.iterator();
					it.hasNext();)
			{
				// Every entry must implement Enableable, or this cast throws ClassCastException.
				Enableable el = (Enableable)it.next();
				el.setEnabled (enabled);
			}
		}

		Trace.methodOut  (methodTrace,
			"de.ralvimex.ppdreader." +
			"Panel.setEnabled");
	}

	/**
	 * True only if the component and every child are enabled. A panel without a component reports
	 * true.
	 */
	public boolean isEnabled()
	{
		boolean methodTrace = true;
		Trace.methodIn  (methodTrace,
			"de.ralvimex.ppdreader." +
			"Panel.isEnabled");

		boolean result = true;
		if (component != null)
		{
			// Starts from the component's own state, so a disabled component makes the result
			// false whatever the children report.
			result = component.isEnabled();
			for (Iterator it = elementsEnableableSet.iterator();
					it.hasNext();)
			{
				Enableable el = (Enableable)it.next();
				// Uses a non-short-circuit and, so every child's isEnabled is still called after
				// one returns false.
				result &= el.isEnabled();
			}
		}

		Trace.traceln (classTrace, "result", result);

		Trace.methodOut  (methodTrace,
			"de.ralvimex.ppdreader." +
			"Panel.isEnabled");

		return result;
	}

	public abstract void getProperties(ACProperties props);
	public abstract void setProperties(ACProperties props);

	/**
	 * Preferred size is the content plus 8 pixels, capped at the default screen size minus 150.
	 * Example: 600x2000 content on a 1920x1080 display gives 608x930.
	 */
	protected JScrollPane getScrollPane(JComponent panel) {
		JScrollPane scrollPane = new JScrollPane(panel,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// set size
		Dimension miscSize = panel.getPreferredSize();
		// Reads only the default screen device, so on several monitors the cap comes from that
		// screen alone.
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd = ge.getDefaultScreenDevice();
		DisplayMode dm = gd.getDisplayMode();
		Dimension screenSize = new Dimension(dm.getWidth(), dm.getHeight());
		// Width and height are capped independently, so a wide but short panel keeps its full
		// height.
		scrollPane.setPreferredSize(new Dimension(Math.min(Math.abs(miscSize.width) + 8, Math.abs(screenSize.width) - 150),
				Math.min(Math.abs(miscSize.height) + 8, Math.abs(screenSize.height) - 150)));
		return scrollPane;
	}

}

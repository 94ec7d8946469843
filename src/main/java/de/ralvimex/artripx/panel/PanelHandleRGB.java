package de.ralvimex.artripx.panel;

import de.ralvimex.artripx.ARXMediator;
import de.ralvimex.std.ps.PSName;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;

import javax.swing.JCheckBox;

/**
 *  Panel which lets the user choose whether RGB data is treated as an error.
 *
 */
public class PanelHandleRGB
    extends ARXPanel
    implements ActionListener {
    /** Checkbox for the HandleRGB setting.	*/
    private JCheckBox checkBox = new JCheckBox(ARXPanel.getMessage("PanelExtraOptions.HandleRGB"));

    /** Name Constant.	*/
    private final static PSName IGNORE = new PSName("Ignore");
    /** Value Constant.	*/
    private final static PSName ERROR = new PSName("Error");

    /**
     * Creates new panel.
     *
     * @param  pTopLevelPanel Top level panel of the UI.
	* @pre	pTopLevelPanel != null
     */
    public PanelHandleRGB(final ARXMediator pTopLevelPanel) {
        super(pTopLevelPanel, pTopLevelPanel
                 .getRipParameterDict()
                 .getParameter("HandleRGB"));
        checkBox.addActionListener(this);
        add(checkBox);
        // This sets the check box from the current value. Without it the box would start unchecked
        // whatever the parameter holds.
        update(ripParameter, null);
    }

	/**
	 * Check boolean value of the check box and set the HandleRGB
	 * parameter to Error or Ignore.
	 *
	 * @param  e	Event to be aware of.
	 * @pre	e != null
	 */
    public void actionPerformed(final ActionEvent e) {
        // The change is written directly, without a mediator check.
        if (checkBox.isSelected()) {
            // Checked maps to Error and unchecked to Ignore.
            ripParameter.setValue(ERROR);
        } else {
            ripParameter.setValue(IGNORE);
        }

    }

	/**
	 * Get parameter value and adjust checkbox.
	 * Call super to fire changes.
	 *
	 * @param  o	Event to be aware of.
	 * @param  arg	Additional argument.
	 * @pre	o != null
	 */
    public void update(final Observable o, final Object arg) {
        // The value must be a PSName. Any name other than Error, including Ignore, shows as
        // unchecked.
        final PSName value = (PSName) ripParameter.getValue();
        checkBox.setSelected(value.equals(ERROR));
        super.update(o, arg);
    }

}

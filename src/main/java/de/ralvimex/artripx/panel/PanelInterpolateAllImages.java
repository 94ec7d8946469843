package de.ralvimex.artripx.panel;

import de.ralvimex.artripx.ARXMediator;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSObject;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Panel which switches the interpolation of all images on and off.
 *
 */
public class PanelInterpolateAllImages
    extends ARXPanel
    implements ActionListener, ChangeListener

{
    /** CheckBox. */
    JCheckBox active;
    /** Panel containing the actual InterpolateValue to be adjusted. */
    PanelInterpolateValue interpolateValue;


    /** Creates new panel.
     *
     * @param  pTopLevelPanel Top level panel of the UI.
     * @pre	pTopLevelPanel != null
     */

    public PanelInterpolateAllImages(final ARXMediator pTopLevelPanel)
    {
        super(pTopLevelPanel, pTopLevelPanel.getRipParameterDict()
              .getParameter("InterpolateAllImages"));

        setLayout(new BorderLayout());

        // The check box and the border title use the same message key.
        active = new JCheckBox(ARXPanel.getMessage("PanelPictures.TitleSharpen"));
        active.addActionListener(this);
        add(active, BorderLayout.NORTH);
        // The nested panel edits its own parameter, InterpolateValue. This panel only enables or
        // disables it.
        interpolateValue = new PanelInterpolateValue(pTopLevelPanel);
        add(interpolateValue, BorderLayout.SOUTH);
        setBorder(BorderFactory.createTitledBorder(
                           ARXPanel.getMessage("PanelPictures.TitleSharpen")));

        // This applies the current value, which also sets whether the nested panel is enabled.
        update(ripParameter, null);
    }

    /**
     * Update the check box from ripParameter.getValue(),
     * call super to fire changes.
     *
     * @param  o	Event to be aware of.
     * @param  arg	Additional argument.
     */
    public void update(final Observable o, final Object arg)
    {
        final PSObject value = ripParameter.getValue();
        setParameterValue(value);
        super.update(o, arg);
    }

	/**
	 * Is called if the user toggles the check box.
	 *
	 * @param  event	Event to be aware of.
	 * @pre	event != null
	 */
    public void actionPerformed(final ActionEvent event)
    {
        final PSObject newValue = getParameterValue();
        // On a veto, the check box and the nested panel are reset from the stored value.
        if (mediator.checkValueChange(this, newValue)
            ) {
            ripParameter.setValue(newValue);
            // Reapplying the value also enables or disables the nested panel. When enabled, that
            // panel re-reads its own parameter.
            setParameterValue(newValue);

        } else {
            setParameterValue(ripParameter.getValue());
        }
    }

    /**
     * Stores the state of the check box in the parameter.
     *
     * @param  e	Event is ignored.
     */
    public void stateChanged(final ChangeEvent e)
    {
        // The value is stored without a mediator check, and the nested panel follows the check
        // box.
        ripParameter.setValue(getParameterValue());
        setParameterValue(getParameterValue());
    }


    /**
     * Get parameter value.
	 *
	 * @return PSObject of new image interpolation parameter.
     */
    private PSBool getParameterValue()
    {
        PSBool value;

        if (active.isSelected())
            {
            value = PSBool.TRUE;
            } else
            {
            value = PSBool.FALSE;
            }

        return value;
    }

    /**
     * Set the UI from the parameter value, which must be
     * a PSBool or null.
	 *
	 * @param  value	Value to be set.
     */
    private void setParameterValue(PSObject value)
    {
        // A missing value is treated as false, so the nested panel starts disabled.
        if ((value == null) )
            {
            // fall back : default value
            value = PSBool.FALSE;
            }
        if (!(value instanceof PSBool))
            {
            // Any value other than null or a PSBool is rejected with an IllegalArgumentException.
            throw new IllegalArgumentException("Value must be a boolean:"
                                               + value);
            }

        {
            final PSBool psValue = (PSBool) value;
            final boolean active = psValue.booleanValue();
            setParameterValue(active);
        }
    }

	/**
	 * Set the check box and enable or disable interpolateValue.
	 *
	 * @param  value	has value of check box.
     */
    private void setParameterValue(final boolean value)
    {
        active.setSelected( value) ;
        // PanelInterpolateValue.setEnabled(true) also refreshes that panel from its parameter.
        interpolateValue.setEnabled(value);
    }

}

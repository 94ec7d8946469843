package de.ralvimex.artripx.panel;

import de.ralvimex.artripx.ARXMediator;
import de.ralvimex.std.gui.DoubleTextField;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSNull;
import de.ralvimex.std.ps.PSNumber;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSReal;
import de.ralvimex.std.ps.PSString;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Observable;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Panel which adjusts the image interpolation value.
 *
 */
public class PanelInterpolateValue
    extends ARXPanel
    implements ActionListener, ChangeListener

{
    /** Slider instance. */
    JSlider slider;
    /** Default check box. */
    JCheckBox defaulty;
    /** Smooth radio button		*/
    JRadioButton smooth;
    /** Medium radio button			*/
    JRadioButton medium;
    /** Sharp radio button 	   		*/
    JRadioButton sharp;
    /** Regular interpolation fieldValue. */
    DoubleTextField fieldValue;
    /** True while the slider is moved from code rather than by the user. */
    private boolean ignoreSliderChange;


    /** Creates new panel.
     *
     * @param  pTopLevelPanel Top level panel of the UI.
     * @pre	pTopLevelPanel != null
     */

    public PanelInterpolateValue(final ARXMediator pTopLevelPanel)
    {
        super(pTopLevelPanel, pTopLevelPanel.getRipParameterDict()
              .getParameter("InterpolateValue"));

        setLayout(new BorderLayout());

        // The slider range 0 to 100 maps to an interpolation value of 0.0 to 1.0 in hundredths.
        slider = new JSlider(JSlider.HORIZONTAL, 0, 100, 50);

        slider.setMajorTickSpacing(10);
        slider.setMinorTickSpacing(5);
        slider.setPaintTicks(true);

        slider.addChangeListener(this);
        add(slider, BorderLayout.CENTER);

        final JPanel buttons = new JPanel();

        defaulty = new JCheckBox("Default");
        defaulty.addActionListener(this);

        // The presets place the slider at 0 (smooth), 50 (medium) and 100 (sharp), which are 0.0,
        // 0.5 and 1.0.
        smooth = new JRadioButton(ARXPanel.getMessage("PanelPictures.sharpenSmooth"));
        smooth.addActionListener(this);
        medium = new JRadioButton(ARXPanel.getMessage("PanelPictures.sharpenMedium"));
        medium.addActionListener(this);
        sharp = new JRadioButton(ARXPanel.getMessage("PanelPictures.sharpenSharp"));
        sharp.addActionListener(this);
        // This is the field for the value shown with two decimals.
        fieldValue = new DoubleTextField(0.0, 5, 2);
        fieldValue.addActionListener(this);
        fieldValue.addFocusListener(
            new FocusAdapter() {
                public void focusLost(final FocusEvent e) {
                    // The typed value is scaled and truncated onto the slider. For example, 0.456
                    // becomes 45.
                    slider.setValue((int) (fieldValue.getValue() * 100));
                }
            });

        buttons.add(fieldValue);
        buttons.add(defaulty);
        buttons.add(smooth);
        buttons.add(medium);
        buttons.add(sharp);

        add(buttons, BorderLayout.SOUTH);

        // This brings all widgets in line with the stored value, including the default state.
        update(ripParameter, null);
    }

    /**
     * Update the UI from ripParameter.getValue(),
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
	 * Took care of entry in DoubleTextField which need
	 * to be constrained.
	 *
	 * @param  event	Event to be aware of.
	 * @pre	event != null
	 */
    public void actionPerformed(final ActionEvent event)
    {
        // Presets and field entry only move the slider. The new value is then read back from the
        // slider and the Default box below.
        ignoreSliderChange = true;
        if (event.getSource() == smooth)
            {
            slider.setValue(0);
            } else if (event.getSource() == medium)
            {
            slider.setValue(50);
            } else if (event.getSource() == sharp)
            {
            slider.setValue(100);
            } else if (event.getSource() == fieldValue)
            {
            slider.setValue((int) (fieldValue.getValue() * 100));
            }
        ignoreSliderChange = false;

        final PSObject newValue = getParameterValue();
        if (mediator.checkValueChange(this, newValue)
            ) {
            // After storing, the UI is reapplied from the accepted value so the radio buttons and
            // enabling match it.
            ripParameter.setValue(newValue);
            setParameterValue(newValue);

        } else {
            // On a veto, the UI returns to the stored value.
            setParameterValue(ripParameter.getValue());
        }
    }

    /**
     * Stores the slider value in the parameter if the user adjusted the slider.
     *
     * @param  e	Event is ignored.
     */
    public void stateChanged(final ChangeEvent e)
    {
        if (ignoreSliderChange)
            {
            return;
            }
        // The UI is first normalised from its own value and then read again, and the result is
        // stored without a mediator check.
        PSObject value = getParameterValue();
        setParameterValue(value);
        value = getParameterValue();
        ripParameter.setValue(value);
    }


    /**
     * Get parameter value.
	 *
	 * @return PsObject of new image interpolation parameter.
     */
    private PSObject getParameterValue()
    {
        final PSObject value;

        if (defaulty.isSelected())
            {
            // The Default state is stored as PSBool TRUE instead of a number.
            value = PSBool.TRUE;
            } else
            {
            // For example, a slider at 37 gives PSReal 0.37.
            value = new PSReal(slider.getValue() / 100.0);
            }

        return value;
    }

    /**
     * Set the UI from the parameter value, which must be
     * a number or a boolean; null, PSNull and strings fall back.
	 *
	 * @param  value	Value to be set.
     */
    private void setParameterValue(final PSObject value)
    {
        // Every non-number value ends in the default state. A boolean false, null, PSNull and
        // strings all pass -1.0, which lies outside 0.0 to 1.0.
        if ((value == null) || (value instanceof PSNull) ||
             (value instanceof PSString))
            {
            // fall back : default value
            setParameterValue(false);
            } else if (value instanceof PSNumber)
            {
            final PSNumber psValue = (PSNumber) value;
            final double interpolValue = psValue.doubleValue();
            setParameterValue(interpolValue);
            } else
            {
            if (!(value instanceof PSBool))
                {
                // Anything other than a number, boolean, PSNull, string or null is rejected with
                // an IllegalArgumentException.
                throw new IllegalArgumentException("Value must be a number or boolean:"
                                               + value);
                }
            {
            final PSBool psValue = (PSBool) value;
            final boolean active = psValue.booleanValue();
            setParameterValue(active);
            }
        }
    }

	/**
	 * Call setParameterValue with boolean set to false.
	 * @param valueD	value of the interpolationValue
	 * 
     */
    private void setParameterValue(final double valueD)
    {
        setParameterValue(valueD, false);
    }

	/**
	 * Call setParameterValue with double value set to -1.
	 *
	 * @param  value	has value of check box.
     */
    private void setParameterValue(final boolean value)
    {
        // -1.0 is the marker for "no explicit value". It always selects the default, even when
        // value is false.
        setParameterValue(-1.0d, value);
    }

	/**
	 * Set the UI; a valueD outside 0.0 to 1.0 selects the default.
	 *
	 * @param  valueD	value of the interpolationValue
	 * @param  valueB	has value of check box.
     */
    private void setParameterValue(final double valueD, final boolean valueB)
    {
        double interpolValueD = valueD;
    	boolean interpolValueB = valueB;
        
        
    	// Any number outside 0.0 to 1.0, for example 1.5, switches to the default.
    	if (interpolValueD < 0.0 || interpolValueD > 1.0)
            {
    		interpolValueB = true;
            }

        if (interpolValueB)
            {
    		// In the default state the value is normalised to -1.0 so the checks below treat it
    		// uniformly.
    		interpolValueD = -1.0;
            }

        defaulty.setSelected(interpolValueB);
        // In the default state, the slider, field and presets are disabled so only the check box
        // can be changed.
        slider.setEnabled(!interpolValueB);
        fieldValue.setEnabled(!interpolValueB);

        smooth.setEnabled(!interpolValueB);
        medium.setEnabled(!interpolValueB);
        sharp.setEnabled(!interpolValueB);

        ignoreSliderChange = true;
        if (interpolValueD == -1.0d)
            {
            // In the default state the slider rests at the middle position.
            slider.setValue(50);
            } else
            {
            // JSlider fires a change event when its value changes; stateChanged ignores it while
            // this runs.
            slider.setValue((int) (interpolValueD * 100));
            }
        ignoreSliderChange = false;

        fieldValue.setValue(interpolValueD);
        // A radio button is selected only on an exact match. For example, 0.49 selects none of
        // them.
        smooth.setSelected(interpolValueD == 0.0d);
        medium.setSelected(interpolValueD == 0.5d);
        sharp.setSelected(interpolValueD == 1.0d);
    }

    /**
     * Enables or disables the panel and refreshes it from
     * the parameter when enabled.
     *
     * @param  enabled	specifies if enabled or not
     */
    public void setEnabled(final boolean enabled)
    {
        super.setEnabled(enabled);
        if (enabled)
            {
            // super.setEnabled enables every nested widget. Re-reading the parameter disables the
            // slider, field and presets again when Default is selected.
            update(ripParameter, null);
            }
    }
}

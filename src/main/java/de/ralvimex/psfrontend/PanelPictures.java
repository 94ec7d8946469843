/*
 * Builds the picture-options panel: interpolation with a button that opens a sharpness dialog,
 * stencils, and error smoothing with a minimum-resolution threshold. Checkbox changes go straight
 * to the profile through CheckBoxListener. The threshold is stored when its ResolutionPanel loses
 * focus, and updateState reloads every widget from the profile. The dialog uses one reused
 * ValuePanel whose percent field, slider and four radio buttons are kept consistent by
 * setInterpolateValue; only the field's value is read back, and only on OK. Layout and button
 * enabling differ by getConfig().isSecondEdition().
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.IntegerTextField;
import de.ralvimex.std.gui.ResolutionPanel;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PanelPictures extends PSPanel {
	private static final String rcsID = "$Id: PanelPictures.java,v 1.17 2007-02-26 18:30:56 msmith Exp $";

	private JCheckBox cbInterpolate_m;
	private JButton butInterpolate_m;
	/**
	 * Created on first use by createValuePanel and then reused for every opening of the dialog.
	 */
	private ValuePanel valuePanel_m = null;

	private JCheckBox cbStencils_m; // schablone
	private JCheckBox cbSmoothPic_m;
	/**
	 * Starts at 80 per inch; updateState immediately replaces this with the profile's value.
	 */
	private ResolutionPanel pMinResolution;

	private JLabel labThreshold_m;

	public PanelPictures(PSMediator mediator) {
		super(mediator);

		// Listener
		CheckBoxListener listenerCheckBox = new CheckBoxListener();
		TextFieldFocusListener listenerFocus = new TextFieldFocusListener();

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0.5;
		c.ipadx = 0;
		c.ipady = 0;
		c.gridy = -1; // increased to 0 before first element is added

		JPanel panelInterAndRGB = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelInterAndRGB.setBorder(BorderFactory.createEmptyBorder(0, -5, 0, 0));
		cbInterpolate_m = new JCheckBox(getMessage("interpolate"));
		cbInterpolate_m.addItemListener(listenerCheckBox);
		panelInterAndRGB.add(cbInterpolate_m);

		butInterpolate_m = new JButton(">>");
		butInterpolate_m.addActionListener(new DialogButtonListener());
		panelInterAndRGB.add(butInterpolate_m);

		c.gridx = 0;
		// Each gridy++ starts a new row in column 0, so the three added components land in rows 0,
		// 1 and 2.
		c.gridy++;
		gridbag.setConstraints(panelInterAndRGB, c);

		cbStencils_m = new JCheckBox(getMessage("stencils"));
		cbStencils_m.addItemListener(listenerCheckBox);
		c.gridx = 0;
		c.gridy++;
		gridbag.setConstraints(cbStencils_m, c);

		cbSmoothPic_m = new JCheckBox(getMessage("smoothpic"));
		// This checkbox gets no grid row of its own; createDpiPanel places it with the threshold
		// controls.
		cbSmoothPic_m.addItemListener(listenerCheckBox);

		pMinResolution = new ResolutionPanel(new Resolution(80.0, DistanceUnit.INCH), DistanceUnit.INCH,
				new DistanceUnit[] { DistanceUnit.INCH, DistanceUnit.CM });
		pMinResolution.setColumns(5);
		pMinResolution.addFocusListener(listenerFocus);

		labThreshold_m = new JLabel(getMessage("Threshold"));

		JPanel panelDPI = createDpiPanel();
		c.gridx = 0;
		c.gridy++;
		gridbag.setConstraints(panelDPI, c);

		// The constraints were registered on the layout beforehand, and GridBagLayout applies them
		// to the components added below.
		setLayout(gridbag);

		add(panelInterAndRGB);
		add(cbStencils_m);
		add(panelDPI);
		updateState();
	}

	/**
	 * Creates panel with minimum resolution. For 1st Edition cbSmoothPic_m is above panel; for 2nd Edition it is to the
	 * left ;-)
	 */
	private JPanel createDpiPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setBorder(BorderFactory.createEmptyBorder(0, -5, 0, 0));
		panel.add(cbSmoothPic_m);
		panel.add(labThreshold_m);
		panel.add(pMinResolution);

		if (!getConfig().isSecondEdition()) {
			panel.remove(cbSmoothPic_m);
			// The rigid area at index 0 indents the label and resolution field by 12 pixels under
			// the checkbox placed above them.
			panel.add(Box.createRigidArea(new Dimension(12, 0)), 0);

			JPanel p = new JPanel(new BorderLayout());
			p.add(cbSmoothPic_m, BorderLayout.NORTH);
			p.add(panel, BorderLayout.SOUTH);

			panel = p;
		}

		return panel;
	}

	@Override
	public void updateState() {
		cbInterpolate_m.setSelected(getProfile().isInterpolate());
		// In the second edition the dialog button is usable only while interpolation is on; in the
		// first edition it is always enabled.
		butInterpolate_m.setEnabled(getProfile().isInterpolate() || !getConfig().isSecondEdition());

		cbStencils_m.setSelected(getProfile().isStencils());
		cbSmoothPic_m.setSelected(getProfile().isErrorSmoothPic());

		pMinResolution.setValue(new Resolution(getProfile().getSmoothPicDPI(), DistanceUnit.INCH));
		// The label follows the checkbox here, while pMinResolution is enabled or disabled by
		// CheckBoxListener when the box's state changes.
		labThreshold_m.setEnabled(cbSmoothPic_m.isSelected());
	}

	// -------------------------------------------------------------------------

	// ItemListener - JCheckBox changed
	class CheckBoxListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			Object cb = e.getItemSelectable();
			boolean set = e.getStateChange() == ItemEvent.SELECTED;

			if (cb == cbInterpolate_m) {
				getProfile().setInterpolate(set);
				// Applies the same edition rule as updateState, so both paths leave the button in
				// the same state.
				butInterpolate_m.setEnabled(set || !getConfig().isSecondEdition());
			} else if (cb == cbStencils_m) {
				getProfile().setStencils(set);
			} else if (cb == cbSmoothPic_m) {
				getProfile().setErrorSmoothPic(set);
				pMinResolution.setEnabled(set);
				labThreshold_m.setEnabled(set);
			} else {
				ErrorManager.showFatalI18NError("UnexpectedElse");
			}
		}
	}

	// ------------------------------------------------------------------------
	// Dialog Interpolate

	// Listener for the button opening the interpolate dialog
	private class DialogButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The panel is reset to the profile's current value before every showing.
			ValuePanel vp = createValuePanel(getProfile().getInterpolateValue());

			// PLAIN_MESSAGE makes the dialog show no icon. Only OK stores the
			// value; cancel leaves the profile unchanged.
			int ret = JOptionPane.showConfirmDialog(
					getFrame(), vp, I18N.getMessage("PanelPictures.TitleSharpen"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

			if (ret == JOptionPane.OK_OPTION) {
				getProfile().setInterpolateValue(vp.getInterpolateValue());
			}
		}
	}

	// ------------------------------------------------------------------------

	private ValuePanel createValuePanel(double value) {
		// Later calls reuse the instance, and setInterpolateValue overwrites whatever the previous
		// dialog left in it, including a cancelled edit.
		if (valuePanel_m == null) {
			valuePanel_m = new ValuePanel(value);
		}
		valuePanel_m.setInterpolateValue(value);
		return valuePanel_m;
	}

	/**
	 * Edits an interpolation strength from 0.0 to 1.0, shown as a percent, or the default marker
	 * -0.01, shown as -1. The slider runs from SLIDER_DEFAULT to SLIDER_SHARP, and every position
	 * below zero means default.
	 */
	private class ValuePanel extends JPanel {
		// Slider
		private final int SLIDER_DEFAULT = -5;
		private final int SLIDER_SMOOTH = 0;
		private final int SLIDER_MEDIUM = 50;
		private final int SLIDER_SHARP = 100;

		// Button values
		private final double BUTTON_DEFAULT = -0.01;
		private final double BUTTON_SMOOTH = 0.0;
		private final double BUTTON_MEDIUM = 0.5;
		private final double BUTTON_SHARP = 1.0;

		// internal
		private JSlider slider_m;
		private JRadioButton default_m;
		private JRadioButton smooth_m;
		private JRadioButton medium_m;
		private JRadioButton sharp_m;
		private IntegerTextField fieldValue_m;

		private ValuePanel(double value) {
			SliderListener listenerSlider = new SliderListener();
			ButtonListener listenerButton = new ButtonListener();
			TextFieldFocusListener listenerFocus = new TextFieldFocusListener();

			NumberFormat numFormat = NumberFormat.getNumberInstance(ArtCom.getLocale());
			numFormat.setMinimumFractionDigits(2);
			numFormat.setMaximumFractionDigits(2);

			fieldValue_m = new IntegerTextField(0, 6);
			fieldValue_m.setActionCommand("textfield");
			fieldValue_m.addFocusListener(listenerFocus);

			JPanel panelValue = new JPanel();
			panelValue.add(fieldValue_m);
			panelValue.add(new JLabel("%"));

			slider_m = new JSlider(JSlider.HORIZONTAL);
			slider_m.setMajorTickSpacing(10);
			slider_m.setMinorTickSpacing(5);
			slider_m.setPaintTicks(true);
			slider_m.setMinimum(SLIDER_DEFAULT);
			slider_m.setMaximum(SLIDER_SHARP);
			slider_m.addChangeListener(listenerSlider);

			default_m = new JRadioButton(getMessage("sharpenDefault"));
			default_m.setActionCommand("default");
			default_m.setSelected(true);
			default_m.addActionListener(listenerButton);

			smooth_m = new JRadioButton(getMessage("sharpenSmooth"));
			smooth_m.setActionCommand("smooth");
			smooth_m.addActionListener(listenerButton);

			medium_m = new JRadioButton(getMessage("sharpenMedium"));
			medium_m.setActionCommand("medium");
			medium_m.addActionListener(listenerButton);

			sharp_m = new JRadioButton(getMessage("sharpenSharp"));
			sharp_m.setActionCommand("sharp");
			sharp_m.addActionListener(listenerButton);

			JPanel panelRadioButton = new JPanel();
			panelRadioButton.add(default_m);
			panelRadioButton.add(smooth_m);
			panelRadioButton.add(medium_m);
			panelRadioButton.add(sharp_m);

			JPanel panelTitle = new JPanel();
			panelTitle.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			panelTitle.setLayout(new GridLayout(0, 1));

			if (!getConfig().isSecondEdition()) {
				// In the first edition this moves cbInterpolate_m from the main panel into the
				// dialog, because a Swing component has only one parent container.
				panelTitle.add(cbInterpolate_m);
			}
			panelTitle.add(panelValue);
			panelTitle.add(slider_m);
			panelTitle.add(panelRadioButton);

			Dimension cSpace = new Dimension(0, 1);
			panelTitle.add(new Box.Filler(cSpace, cSpace, cSpace));

			setBorder(BorderFactory.createTitledBorder(getMessage("Title")));

			add(panelTitle);

			// Initialises the field, slider and radio buttons together from the given value.
			setInterpolateValue(value);
		}

		public void setEnabled(boolean enable) {
			default_m.setEnabled(enable);
			smooth_m.setEnabled(enable);
			medium_m.setEnabled(enable);
			sharp_m.setEnabled(enable);
			slider_m.setEnabled(enable);
		}

		private class SliderListener implements ChangeListener {
			public void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider) e.getSource();
				// Intermediate drag events are ignored; only the final slider position updates the
				// field and buttons.
				if (!source.getValueIsAdjusting()) {
					double val = (((JSlider) e.getSource()).getValue() / 100.0);

					// Example: slider at -3 gives -0.03, which is replaced by -0.01, so the field
					// shows -1.
					if (val < 0.0) {
						val = BUTTON_DEFAULT;
					}

					fieldValue_m.setValue((int) Math.round(100.0 * val));

					boolean dflt = false;
					boolean smooth = false;
					boolean medium = false;
					boolean sharp = false;

					// Exact comparisons work because positions 0, 50 and 100 divided by 100.0 give
					// exactly 0.0, 0.5 and 1.0; any other positive position clears all four
					// buttons.
					if (val == BUTTON_DEFAULT) {
						dflt = true;
					}
					if (val == BUTTON_SMOOTH) {
						smooth = true;
					}
					if (val == BUTTON_MEDIUM) {
						medium = true;
					}
					if (val == BUTTON_SHARP) {
						sharp = true;
					}
					selectButton(dflt, smooth, medium, sharp);
				}
			}
		}

		private class ButtonListener implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				double value = BUTTON_DEFAULT;
				boolean dflt = false;
				boolean smooth = false;
				boolean medium = false;
				boolean sharp = false;

				// The command is lowercased before matching, so capitalisation in the action
				// command does not matter.
				String cmd = e.getActionCommand().toLowerCase();

				if (cmd.equals("default")) {
					value = BUTTON_DEFAULT;
					dflt = true;
				} else if (cmd.equals("smooth")) {
					value = BUTTON_SMOOTH;
					smooth = true;
				} else if (cmd.equals("medium")) {
					value = BUTTON_MEDIUM;
					medium = true;
				} else if (cmd.equals("sharp")) {
					value = BUTTON_SHARP;
					sharp = true;
				} else {
					// For an unexpected command, value keeps BUTTON_DEFAULT and the default button
					// ends up selected.
					ErrorManager.showFatalI18NError("UnexpectedElse");
				}
				setInterpolateValue(value);
				selectButton(dflt, smooth, medium, sharp);
			}
		}

		private class TextFieldFocusListener implements FocusListener {
			public void focusGained(FocusEvent e) {
				return;
			}

			public void focusLost(FocusEvent e) {
				// Converts percent to a fraction with the same clamping as setInterpolateValue:
				// 150 becomes 1.0, and -20 becomes -0.01, shown as -1.
				double value = fieldValue_m.getValue() / 100.0;

				if (value < 0.0) {
					value = BUTTON_DEFAULT;
				} else if (value > 1.0) {
					value = 1.0;
				}
				setInterpolateValue(value);
			}
		}

		/**
		 * The radio buttons are not grouped, so exclusivity comes from setting all four on every
		 * call.
		 */
		private void selectButton(boolean dflt, boolean smooth, boolean medium, boolean sharp) {
			default_m.setSelected(dflt);
			smooth_m.setSelected(smooth);
			medium_m.setSelected(medium);
			sharp_m.setSelected(sharp);
		}

		public void setInterpolateValue(double value) {
			if (value < 0.0) {
				value = BUTTON_DEFAULT;
			} else if (value > 1.0) {
				value = 1.0;
			}

			// Rounds to the nearest percent: 0.257 gives 26. The field is what getInterpolateValue reads,
			// so pressing OK stores 0.26.
			int value_slider = (int) Math.round(100 * value);

			fieldValue_m.setValue(value_slider);
			// The field keeps -1 for default while the slider goes to its leftmost position of -5.
			if (value_slider < 0) {
				value_slider = SLIDER_DEFAULT;
			}
			// Moving the slider can fire SliderListener, which recomputes the field from the
			// position; this gives the same percent, e.g. 26 stays 26, and -5 maps back to -1.
			slider_m.setValue(value_slider);

			selectButton(
					value == BUTTON_DEFAULT,
					value == BUTTON_SMOOTH,
					value == BUTTON_MEDIUM,
					value == BUTTON_SHARP);
		}

		/**
		 * Reads the field, not the slider: -1 returns -0.01 and 50 returns 0.5.
		 */
		public double getInterpolateValue() {
			return fieldValue_m.getValue() / 100.0;
		}
	}

	// ------------------------------------------------------------------------
	// ValuePanel done
	// ------------------------------------------------------------------------
	class TextFieldFocusListener implements FocusListener {
		public void focusGained(FocusEvent e) {
			return;
		}

		public void focusLost(FocusEvent e) {
			getProfile().setSmoothPicDPI(pMinResolution.getValue().getValue(DistanceUnit.INCH));
		}

	}

}

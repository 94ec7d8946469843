/*
 * Shows a titled panel with a checkbox that switches antialiasing on or off in the shared profile,
 * and a ">>" button that opens a modal OK/Cancel dialog with detailed settings. updateState reads
 * the profile to enable and select both widgets, and the checkbox listener writes the flag back
 * and calls changeState. The button copies profile values into one reused ValuePanel, shows it
 * through JOptionPane, and copies every value back only on OK. ValuePanel clamps values into
 * ranges, keeps each slider, text field and preset radio buttons in step, and builds the NT and
 * black-only controls only when PSConfig.useAPPE() is true, keeping plain state fields so its
 * getters still answer without them.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.DoubleTextField;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements a container panel for some antialiasing elements
 */
class SEPanelAntia extends PSPanel {
   private final static String rcsID =
         "$Id: SEPanelAntia.java,v 1.16 2012-08-22 12:36:11 devuser Exp $";

   /**
    * Mirrors the profile's antialiasing flag; outside the second edition it is also placed inside
    * the dialog.
    */
   private JCheckBox cbAntia_m;
   private JButton   butAntia_m;

   /**
    * Built on the first dialog opening and reused afterwards, so its layout is only decided once
    * per SEPanelAntia.
    */
   private ValuePanel valuePanel_m = null;

   /**
    * Instantialize the panel
    *
    * @param mediator The mediator implementation (controller object)
    */
   public SEPanelAntia (PSMediator mediator) {
      super(mediator);

      cbAntia_m = new JCheckBox(getMessage("Active"));
      cbAntia_m.setMnemonic('a');
      cbAntia_m.setActionCommand("antia");
      // An ItemListener also fires on programmatic setSelected calls that change the state, so
      // updateState can trigger this listener and thereby changeState.
      cbAntia_m.addItemListener(new CheckBoxListener());

      butAntia_m = new JButton(">>");
      butAntia_m.addActionListener(new DialogButtonListener());

      setBorder(BorderFactory.createTitledBorder(getMessage("Title")));
      add(cbAntia_m);
      add(butAntia_m);

      // Runs last because it touches both widgets created above.
      updateState();
   }

   /**
    * Update panel from the profile state.
    */
   public void updateState () {
      // Disabled only when CTLW equals ONLY_LWWITHIMAGE or ONLY_LW; any other CTLW value enables
      // the checkbox.
      boolean enable = (getProfile().getCTLW() != PSProfile.ONLY_LWWITHIMAGE && getProfile().getCTLW() != PSProfile.ONLY_LW);
      cbAntia_m.setEnabled(enable);
      // This setSelected may fire CheckBoxListener, which enables the button without the CTLW
      // check; the line below runs after it and so has the final say.
      cbAntia_m.setSelected(getProfile().isAntiaActive());
      // The dialog button works only while antialiasing is allowed for this CTLW and, in the
      // second edition, active; outside it the dialog holds the checkbox, so it must stay reachable.
      butAntia_m.setEnabled((getProfile().isAntiaActive() || !getConfig().isSecondEdition()) && enable);
   }

   private class CheckBoxListener implements ItemListener {
      public void itemStateChanged (ItemEvent e) {
         e.getItemSelectable();
         boolean set = e.getStateChange() == ItemEvent.SELECTED;
         getProfile().setAntiaActive(set);
         // Same button rule as in updateState, minus the CTLW test, which the checkbox already
         // passed since a user can only click it while enabled.
         butAntia_m.setEnabled(set || !getConfig().isSecondEdition());
         changeState();
      }
   }

   private class DialogButtonListener implements ActionListener {
      public void actionPerformed (ActionEvent e) {
         // The dialog shows a "black only" box, so the profile's all-channels flag is passed
         // inverted: all-channels true means an unchecked box.
         ValuePanel vp = createValuePanel(getProfile().getAntiaValue(),
                                         getProfile().getAntiaThreshold(),
                                         getProfile().isAntiaActiveNT(),
                                         getProfile().getAntiaValueNT(),
                                         getProfile().getAntiaThresholdNT(),
                                         getProfile().getAntiaFactor(),
                                         !getProfile().getAntiaValueAllChannels());

         // Modal: blocks until the dialog closes and returns OK_OPTION, CANCEL_OPTION or
         // CLOSED_OPTION.
         int ret = JOptionPane.showConfirmDialog(getFrame(),
                                                 vp,
                                                 I18N.getMessage("PanelAntia.Title"),
                                                 JOptionPane.OK_CANCEL_OPTION,
                                                 JOptionPane.PLAIN_MESSAGE);

         // Cancel and closing the window leave the profile untouched.
         if (ret == JOptionPane.OK_OPTION) {
            // The getters read the text fields directly, not the sliders, so a typed value counts
            // even if its slider never moved.
            getProfile().setAntiaValue(vp.getAntiaValue());
            getProfile().setAntiaThreshold(vp.getAntiaThreshold());
            // Without APPE the NT getters return the state fields set by createValuePanel, so the
            // profile's NT values are written back unchanged.
            getProfile().setAntiaActiveNT(vp.getNT());
            getProfile().setAntiaValueNT(vp.getAntiaValueNT());
            getProfile().setAntiaThresholdNT(vp.getAntiaThresholdNT());
            getProfile().setAntiaFactor(vp.getAntiaFactor());
            // Inverting again restores the all-channels meaning used by the profile.
            getProfile().setAntiaValueAllChannels(!vp.getAntiaBlackOnly());
         }
      }
   }

   /**
    * The constructor applies only some of the values, so every call, including the first,
    * overwrites all seven afterwards; edits from a cancelled dialog are thus replaced by the
    * profile values.
    */
   private ValuePanel createValuePanel (double value, double threshold, boolean nt, double valueNT, double thresholdNT, int factor, boolean blackOnly) {
      if (valuePanel_m == null) {
         valuePanel_m = new ValuePanel(value, threshold, nt, valueNT, thresholdNT, factor, blackOnly);
      }

      valuePanel_m.setAntiaValue(value);
      valuePanel_m.setAntiaThreshold(threshold);
      valuePanel_m.setNT(nt);
      valuePanel_m.setAntiaValueNT(valueNT);
      valuePanel_m.setAntiaThresholdNT(thresholdNT);
      valuePanel_m.setAntiaFactor(factor);
      valuePanel_m.setAntiaBlackOnly(blackOnly);

      return valuePanel_m;
   }

   private class ValuePanel extends JPanel {
      /**
       * Slider range for both value sliders; the light, normal and fat presets are positions -33,
       * 0 and 33 within it.
       */
      private final int SLIDER_MAX    = 100;
      private final int SLIDER_MIN    = -100;
      private final int SLIDER_LIGHT  = -33;
      private final int SLIDER_NORMAL = 0;
      private final int SLIDER_FAT    = 33;

      /**
       * Text-field bounds for the two threshold fields, which have no slider.
       */
      private final int THRESHOLD_MAX    = 100;
      private final int THRESHOLD_MIN    = -100;
      private final int THRESHOLD_NT_MAX = 100;
      private final int THRESHOLD_NT_MIN = -100;

      private JLabel     labelAntia_m;
      private DoubleTextField fieldValue_m;

      private JLabel     labelThreshold_m;
      private DoubleTextField fieldThreshold_m;
      /**
       * Holds the last threshold while no field exists; the getter refreshes it from the field
       * when there is one.
       */
      private double     fieldThreshold_state;

      private JSlider      slider_m;
      private JRadioButton light_m;
      private JRadioButton normal_m;
      private JRadioButton fat_m;

      private JCheckBox cboxNT_m;
      /**
       * Holds the NT flag even when the NT checkbox is not built; setEnabled uses it to decide
       * whether the NT widgets may be enabled.
       */
      private boolean   cboxNT_state;

      private JLabel          labelAntiaNT_m;
      private DoubleTextField fieldValueNT_m;
      private double          fieldValueNT_state;
      private JSlider         sliderNT_m;
      private JRadioButton    lightNT_m;
      private JRadioButton    normalNT_m;
      private JRadioButton    fatNT_m;

      private JLabel          labelThresholdNT_m;
      private DoubleTextField fieldThresholdNT_m;
      private double          fieldThresholdNT_state;

      private JCheckBox checkboxBlackOnly_m;
      /**
       * Updated by CheckBoxListener and by setAntiaBlackOnly; getAntiaBlackOnly reads this, not
       * the widget.
       */
      private boolean   checkboxBlackOnly_state;

      private JComboBox     cboxResFactor_m;
      private JLabel        labelResFactor_m;

      /**
       * Choices shown in the factor combo; getAntiaFactor parses the selected one back into an
       * int. Selecting a factor outside 2 to 12 leaves the current choice, since the non-editable
       * combo only accepts items in its list.
       */
      private final String resFactorStrings[] =
      { "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };

      private ValuePanel (double value, double threshold, boolean nt, double valueNT, double thresholdNT, int factor, boolean blackOnly) {
         SliderListener      listenerSlider = new SliderListener();
         ButtonListener      listenerButton = new ButtonListener();
         TextFieldFocusListener listenerFocus = new TextFieldFocusListener();
         CheckBoxListener    listenerCheckBox = new CheckBoxListener();

         // AntiaSection
         fieldValue_m = new DoubleTextField(0.0, 6);
         // Field values reach the setters (and thus the clamping and slider sync) only through the
         // focus listener when the field loses focus.
         fieldValue_m.setActionCommand("textfield");
         fieldValue_m.addFocusListener(listenerFocus);

         labelAntia_m = new JLabel(getMessage("value"));

         JPanel panelValue = new JPanel();
         panelValue.add(labelAntia_m);
         panelValue.add(fieldValue_m);

         // The change listener is attached last; from then on every slider value change rewrites
         // fieldValue_m and clears the preset buttons.
         slider_m = new JSlider(SwingConstants.HORIZONTAL);
         slider_m.setMajorTickSpacing(10);
         slider_m.setMinorTickSpacing(5);
         slider_m.setPaintTicks(true);
         slider_m.setMaximum(SLIDER_MAX);
         slider_m.setMinimum(SLIDER_MIN);
         slider_m.addChangeListener(listenerSlider);

         light_m = new JRadioButton(getMessage("light"));
         light_m.setMnemonic('l');
         light_m.setActionCommand("light");
         light_m.addActionListener(listenerButton);

         normal_m = new JRadioButton(getMessage("normal"));
         normal_m.setMnemonic('n');
         normal_m.setActionCommand("normal");
         // The three radio buttons are not in a ButtonGroup; exclusive selection comes from
         // selectButton.
         normal_m.setSelected(true);
         normal_m.addActionListener(listenerButton);

         fat_m = new JRadioButton(getMessage("fat"));
         fat_m.setMnemonic('f');
         fat_m.setActionCommand("fat");
         fat_m.addActionListener(listenerButton);

         JPanel panelRadioButton = new JPanel();
         panelRadioButton.add(light_m);
         panelRadioButton.add(normal_m);
         panelRadioButton.add(fat_m);

         // ThresholdSpreadingSection //
         fieldThreshold_m = new DoubleTextField(0.0, 6);
         fieldThreshold_m.setActionCommand("textfield");
         fieldThreshold_m.addFocusListener(listenerFocus);

         labelThreshold_m = new JLabel(getMessage("Threshold"));

         JPanel panelThreshold = new JPanel();
         panelThreshold.add(labelThreshold_m);
         panelThreshold.add(fieldThreshold_m);

         // Read once here; because the panel is reused, the NT and black-only sections keep
         // whatever this returned at first construction.
         boolean useAPPE = PSConfig.useAPPE();

         // BlackOnly-Section //
         if (useAPPE) {
            checkboxBlackOnly_m = new JCheckBox(getMessage("BlackOnly"));
            checkboxBlackOnly_m.addItemListener(listenerCheckBox);
            checkboxBlackOnly_m.setActionCommand("blackOnly");
         }

         // NT-Section //
         JPanel panelValueNT = null;
         JPanel panelRadioButtonNT = null;
         JPanel panelThresholdNT = null;

         if (useAPPE) {
            // Toggling this box enables or disables the NT widgets through CheckBoxListener and
            // setNT.
            cboxNT_m = new JCheckBox(getMessage("NT"));
            cboxNT_m.addItemListener(listenerCheckBox);
            cboxNT_m.setActionCommand("antialiasingNT");

            fieldValueNT_m = new DoubleTextField(0.0, 6);
            fieldValueNT_m.setActionCommand("textfield");
            fieldValueNT_m.addFocusListener(listenerFocus);

            labelAntiaNT_m = new JLabel(getMessage("valueNT"));

            panelValueNT = new JPanel();
            panelValueNT.add(labelAntiaNT_m);
            panelValueNT.add(fieldValueNT_m);

            // Shares SliderListener with slider_m; the listener tells the two apart by source.
            sliderNT_m = new JSlider(SwingConstants.HORIZONTAL);
            sliderNT_m.setMajorTickSpacing(10);
            sliderNT_m.setMinorTickSpacing(5);
            sliderNT_m.setPaintTicks(true);
            sliderNT_m.setMaximum(SLIDER_MAX);
            sliderNT_m.setMinimum(SLIDER_MIN);
            sliderNT_m.addChangeListener(listenerSlider);

            lightNT_m = new JRadioButton(getMessage("light"));
            lightNT_m.setMnemonic('l');
            // The NT presets reuse the main action commands; ButtonListener takes the preset from
            // the command and the section from the source object.
            lightNT_m.setActionCommand("light");
            lightNT_m.addActionListener(listenerButton);

            normalNT_m = new JRadioButton(getMessage("normal"));
            normalNT_m.setMnemonic('n');
            normalNT_m.setActionCommand("normal");
            normalNT_m.setSelected(true);
            normalNT_m.addActionListener(listenerButton);

            fatNT_m = new JRadioButton(getMessage("fat"));
            fatNT_m.setMnemonic('f');
            fatNT_m.setActionCommand("fat");
            fatNT_m.addActionListener(listenerButton);

            panelRadioButtonNT = new JPanel();
            panelRadioButtonNT.add(lightNT_m);
            panelRadioButtonNT.add(normalNT_m);
            panelRadioButtonNT.add(fatNT_m);

            // ThresholdSpreadingSection //
            fieldThresholdNT_m = new DoubleTextField(0.0, 6);
            fieldThresholdNT_m.setActionCommand("textfield");
            fieldThresholdNT_m.addFocusListener(listenerFocus);

            labelThresholdNT_m = new JLabel(getMessage("ThresholdNT"));

            panelThresholdNT = new JPanel();
            panelThresholdNT.add(labelThresholdNT_m);
            panelThresholdNT.add(fieldThresholdNT_m);
         }

         // ResolutionFactorSection //
         labelResFactor_m = new JLabel(getMessage("ResFactor"));

         // ResFactorString was defined as array above
         cboxResFactor_m = new JComboBox(resFactorStrings);
         // widen the ComboBox by 1.5
         int w = (int)((cboxResFactor_m.getPreferredSize().width) * 1.5);
         int h = cboxResFactor_m.getPreferredSize().height;
         // Setting minimum, preferred and maximum to one size fixes the width; a preferred width
         // of 40 becomes 60.
         Dimension cbtDim = new Dimension(w, h);
         cboxResFactor_m.setMinimumSize(cbtDim);
         cboxResFactor_m.setPreferredSize(cbtDim);
         cboxResFactor_m.setMaximumSize(cbtDim);
         cboxResFactor_m.setActionCommand("comboResFactor");

         JPanel panelResFactor = new JPanel();
         panelResFactor.add(labelResFactor_m);
         panelResFactor.add(cboxResFactor_m);

         // AntiaPanel //
         JPanel panelTitle = new JPanel();
         // One column; GridLayout gives every row the same height.
         panelTitle.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
         panelTitle.setLayout(new GridLayout(0, 1));
         if (!getConfig().isSecondEdition()) {   // add Antialiasing CheckBox only if not Second Edition
            // A Swing component has only one parent, so adding the checkbox here removes it from
            // SEPanelAntia and it then appears only inside the dialog.
            panelTitle.add(cbAntia_m);
         }
         panelTitle.add(panelValue);
         panelTitle.add(slider_m);
         panelTitle.add(panelRadioButton);

         panelTitle.add(panelThreshold);

         if (checkboxBlackOnly_m != null) {
            panelTitle.add(checkboxBlackOnly_m);
         }

         // In a GridLayout this filler still takes a whole row, so it acts as a blank separator
         // row.
         Dimension cSpace = new Dimension(0,1);
         panelTitle.add(new Box.Filler(cSpace, cSpace, cSpace));

         // add Resolution Factor
         panelTitle.add(panelResFactor);

         if (useAPPE) {
            panelTitle.add(cboxNT_m);
            panelTitle.add(panelValueNT);
            panelTitle.add(sliderNT_m);
            panelTitle.add(panelRadioButtonNT);

            panelTitle.add(panelThresholdNT);

            // move Resolution Factor below the NT section
            cSpace = new Dimension(0,1);
            panelTitle.add(new Box.Filler(cSpace, cSpace, cSpace));
            // Adding a component already in this container first removes it from its earlier slot,
            // so the factor row moves to the end while the first filler stays between the main and
            // NT sections.
            panelTitle.add(panelResFactor);
         }

         setBorder(BorderFactory.createTitledBorder(getMessage("Title")));
         add(panelTitle);

         // Threshold and NT fields still show 0.0 here; createValuePanel sets them right after
         // construction.
         setAntiaValue(value);
         setAntiaFactor(factor);
         setAntiaBlackOnly(blackOnly);
      }

      // overwritten method
      public void setEnabled (boolean enable) {
         // Switches the main-section widgets; each NT widget switched here is enabled only when
         // both enable and cboxNT_state are true.
         light_m.setEnabled(enable);
         normal_m.setEnabled(enable);
         fat_m.setEnabled(enable);
         slider_m.setEnabled(enable);
         labelAntia_m.setEnabled(enable);
         fieldValue_m.setEnabled(enable);
         cboxResFactor_m.setEnabled(enable);

         if (checkboxBlackOnly_m != null) {
            checkboxBlackOnly_m.setEnabled(enable);
         }

         if (cboxNT_m != null) {
            cboxNT_m.setEnabled(enable);
            // With enable true but NT unchecked, enableNT is false and the NT value widgets stay
            // disabled.
            boolean enableNT = enable && cboxNT_state;
            labelAntiaNT_m.setEnabled(enableNT);
            fieldValueNT_m.setEnabled(enableNT);

            lightNT_m.setEnabled(enableNT);
            normalNT_m.setEnabled(enableNT);
            fatNT_m.setEnabled(enableNT);
            sliderNT_m.setEnabled(enableNT);
         }
      }

      private class SliderListener implements ChangeListener {
         public void stateChanged (ChangeEvent e) {
            JSlider source = (JSlider) e.getSource();

            // While a drag is in progress the slider reports adjusting, so the field is updated
            // once, when the drag ends.
            if (!source.getValueIsAdjusting()) {
               int val = ((JSlider) e.getSource()).getValue();

               if (source.equals(slider_m)) {
                  fieldValue_m.setValue(val);
                  // Any slider move clears all presets, even one landing on -33, 0 or 33.
                  selectButton(false, false, false);
               } else if (source.equals(sliderNT_m)) {
                  fieldValueNT_m.setValue(val);
                  selectButtonNT(false, false, false);
               }
            }
         }
      }

      /*****************************************************************************************************
       * Button-EventListener
       */
      private class ButtonListener implements ActionListener {
         public void actionPerformed (ActionEvent e) {
            // Only radio buttons are registered with this listener, so the cast holds.
            JRadioButton source = (JRadioButton) e.getSource();
            double value = 0;
            boolean light = false;
            boolean normal = false;
            boolean fat = false;

            String cmd = e.getActionCommand().toLowerCase();

            if (cmd.equals("light")) {
               value = SLIDER_LIGHT;
               light = true;
            } else if (cmd.equals("normal")) {
               value = SLIDER_NORMAL;
               normal = true;
            } else if (cmd.equals("fat")) {
               value = SLIDER_FAT;
               fat = true;
            } else {
               // Any other command goes to the error manager; value would stay 0.
               ErrorManager.showFatalI18NError("UnexpectedElse");
            }

            // The source object, not the shared command, decides whether the main or the NT
            // section is set.
            if (source.equals(light_m) || source.equals(normal_m) || source.equals(fat_m)) {
               // setAntiaValue runs first because a slider change fires SliderListener, which
               // clears the buttons; selectButton then re-selects the chosen preset.
               setAntiaValue(value);
               selectButton(light, normal, fat);
            } else {
               setAntiaValueNT(value);
               selectButtonNT(light, normal, fat);
            }
         }
      }

      /*****************************************************************************************************
       * TextFieldFocus-EventListener
       */
      private class TextFieldFocusListener implements FocusListener {
         public void focusGained (FocusEvent e) {
         }

         /**
          * Passing each field value back through its setter clamps it and moves the matching
          * slider; typing 150 into fieldValue_m and leaving it yields 100 in both.
          */
         public void focusLost (FocusEvent e) {
            Object source = e.getSource();

            if (source.equals(fieldValue_m)) {
               setAntiaValue(fieldValue_m.getValue());
            } else if (source.equals(fieldThreshold_m)) {
               setAntiaThreshold(fieldThreshold_m.getValue());
            } else if (source.equals(fieldValueNT_m)) {
               setAntiaValueNT(fieldValueNT_m.getValue());
            } else if (source.equals(fieldThresholdNT_m)) {
               setAntiaThresholdNT(fieldThresholdNT_m.getValue());
            }
         }
      }

      /*****************************************************************************************************
       * CheckBox-EventListener
       */
      private class CheckBoxListener implements ItemListener {
         public void itemStateChanged (ItemEvent e) {
            Object source = e.getSource();

            if (source.equals(checkboxBlackOnly_m)) {
               checkboxBlackOnly_state = (e.getStateChange() == ItemEvent.SELECTED) ? true : false;
            } else if (source.equals(cboxNT_m)) {
               // setNT below calls setSelected with this same state, which fires no further item
               // event, so there is no loop.
               cboxNT_state = (e.getStateChange() == ItemEvent.SELECTED) ? true : false;
               setNT(cboxNT_state);
            }
         }
      }

      private void selectButton (boolean light, boolean normal, boolean fat) {
         this.light_m.setSelected(light);
         this.normal_m.setSelected(normal);
         this.fat_m.setSelected(fat);
      }

      private void selectButtonNT (boolean light, boolean normal, boolean fat) {
         // The NT radio buttons exist only with APPE, and all three are created together, so
         // checking one suffices.
         if (lightNT_m != null) {
            lightNT_m.setSelected(light);
            normalNT_m.setSelected(normal);
            fatNT_m.setSelected(fat);
         }
      }

      public void setAntiaValue (double value) {
         // Clamps into the slider range: -150 becomes -100 and 250 becomes 100.
         if (value < SLIDER_MIN) {
            value = SLIDER_MIN;
         }

         if (value > SLIDER_MAX) {
            value = (double) SLIDER_MAX;
         }

         // The slider is set first because its listener writes the truncated int into the field;
         // the next line then restores the exact value, so 12.7 leaves the slider at 12 and the
         // field at 12.7.
         slider_m.setValue((int) value);
         fieldValue_m.setValue(value);
      }

      public double getAntiaValue () {
         return fieldValue_m.getValue();
      }

      public void setAntiaThreshold (double value) {
         // The state keeps the unclamped input while the field gets the clamped one; 250 stores
         // 250 here and shows 100.
         fieldThreshold_state = value;  // may be done in the GUI

         if (fieldThreshold_m != null) {
            if (value < THRESHOLD_MIN) {
               value = THRESHOLD_MIN;
            }
            if (value > THRESHOLD_MAX) {
               value = THRESHOLD_MAX;
            }
            fieldThreshold_m.setValue(value);
         }
      }

      public double getAntiaThreshold () {
         if (fieldThreshold_m != null) {
            // Refreshes the state from the field so typed but unconfirmed values are returned.
            fieldThreshold_state = fieldThreshold_m.getValue();
         }
         return fieldThreshold_state;
      }

      public void setAntiaValueNT (double value) {
         // Without NT widgets only this state is kept, and getAntiaValueNT returns it as given.
         fieldValueNT_state = value;  // may be done in the GUI

         if (sliderNT_m != null) {
            if (value < SLIDER_MIN) {
               value = SLIDER_MIN;
            }
            if (value > SLIDER_MAX) {
               value = (double) SLIDER_MAX;
            }
            sliderNT_m.setValue((int) value);
            fieldValueNT_m.setValue(value);
         }
      }

      public double getAntiaValueNT () {
         if (fieldValueNT_m != null) {
            fieldValueNT_state = fieldValueNT_m.getValue();
         }
         return fieldValueNT_state;
      }

      public void setAntiaThresholdNT (double value) {
         // Same pattern as setAntiaThreshold: state unclamped, field clamped to the NT threshold
         // bounds.
         fieldThresholdNT_state = value;  // may be done in the GUI

         if (fieldThresholdNT_m != null) {
            if (value < THRESHOLD_NT_MIN) {
               value = THRESHOLD_NT_MIN;
            }
            if (value > THRESHOLD_NT_MAX) {
               value = THRESHOLD_NT_MAX;
            }
            fieldThresholdNT_m.setValue(value);
         }
      }

      public double getAntiaThresholdNT () {
         if (fieldThresholdNT_m != null) {
            fieldThresholdNT_state = fieldThresholdNT_m.getValue();
         }
         return fieldThresholdNT_state;
      }

      public void setAntiaFactor (int factor) {
         // Matches by string, so factor 4 selects "4".
         cboxResFactor_m.setSelectedItem(String.valueOf(factor));
      }

      public int getAntiaFactor () {
         // The combo is not editable, so the selection is always one of the listed digit strings
         // and the parse succeeds.
         return Integer.parseInt((String) cboxResFactor_m.getSelectedItem());
      }

      public void setAntiaBlackOnly (boolean state) {
         // State is set first; the widget's setSelected then fires CheckBoxListener, which stores
         // the same value.
         checkboxBlackOnly_state = state;  // may be done in the GUI

         if (checkboxBlackOnly_m != null) {
            checkboxBlackOnly_m.setSelected(state);
         }
      }

      public boolean getAntiaBlackOnly () {
         return checkboxBlackOnly_state;
      }

      public void setNT (boolean state) {
         // Unlike setEnabled, this also switches the NT threshold label and field.
         cboxNT_state = state;  // may be done in the GUI

         if (cboxNT_m != null) {
            cboxNT_m.setSelected(state);
            labelAntiaNT_m.setEnabled(state);
            fieldValueNT_m.setEnabled(state);
            lightNT_m.setEnabled(state);
            normalNT_m.setEnabled(state);
            fatNT_m.setEnabled(state);
            sliderNT_m.setEnabled(state);
            labelThresholdNT_m.setEnabled(state);
            fieldThresholdNT_m.setEnabled(state);
         }
      }

      public boolean getNT () {
         return cboxNT_state;
      }
   }
}

package de.ralvimex.psfrontend;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.DoubleTextField;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
*  Contains the parameter for the AA value.
*  Presets for the AA value are light, normal and fat.
*  The AA value with a range of -100..100 describes
*  how strong linework will be changed.
*
*/
class PanelAntia extends PSPanel {
   private static final String rcsID
        = "$Id: PanelAntia.java,v 1.13 2010-12-07 16:16:30 dev Exp $";

   /**
    * Slider and value range is -100..100; the presets at -33, 0 and 33 lie inside it.
    */
   private static final int SLIDER_MAX = 100;
   private static final int SLIDER_MIN = -SLIDER_MAX;

   private static final int SLIDER_LIGHT = -33;
   private static final int SLIDER_NORMAL = 0;
   private static final int SLIDER_FAT = 33;

   private JSlider slider_m;
   private JRadioButton light_m;
   private JRadioButton normal_m;
   private JRadioButton fat_m;
   private JLabel labelAntia_m;
   private JCheckBox panelCheckBox_m;
   private DoubleTextField fieldValue_m;


   /**
    *  Creates the panel, which is included in the application.
    *
    *@param  mediator  mediator object
    */
   public PanelAntia(PSMediator mediator) {
      super(mediator);

      // Listener
      CheckBoxListener listenerCheckBox = new CheckBoxListener();
      SliderListener listenerSlider = new SliderListener();
      ButtonListener listenerButton = new ButtonListener();
      TextFieldFocusListener listenerFocus = new TextFieldFocusListener();
      
      // Top Panel
      panelCheckBox_m = new JCheckBox(getMessage("Title"));
      panelCheckBox_m.setMnemonic('a');
      panelCheckBox_m.setActionCommand("antia");
      panelCheckBox_m.addItemListener(listenerCheckBox);
      
      // TextField 
      NumberFormat numFormat = NumberFormat.getNumberInstance(
                               ArtCom.getLocale());
      numFormat.setMinimumFractionDigits(2);
      numFormat.setMaximumFractionDigits(2);
      fieldValue_m = new DoubleTextField(0.0, 6);
      fieldValue_m.setActionCommand("textfield");
      fieldValue_m.addFocusListener(listenerFocus);
      labelAntia_m = new JLabel(getMessage("value"));
      JPanel panelValue = new JPanel();
      panelValue.add(labelAntia_m);
      panelValue.add(fieldValue_m);
     
      // Slider
      slider_m = new JSlider(JSlider.HORIZONTAL);
      slider_m.setMajorTickSpacing(10);
      slider_m.setMinorTickSpacing(5);
      slider_m.setPaintTicks(true);
      slider_m.setMaximum(SLIDER_MAX);
      slider_m.setMinimum(SLIDER_MIN);
      slider_m.addChangeListener(listenerSlider);

      // Buttons
      light_m = new JRadioButton(getMessage("light"));
      light_m.setMnemonic('l');
      light_m.setActionCommand("light");
      light_m.addActionListener(listenerButton);
      
      normal_m = new JRadioButton(getMessage("normal"));
      normal_m.setMnemonic('n');
      normal_m.setActionCommand("normal");
      normal_m.setSelected(true);
      normal_m.addActionListener(listenerButton);
      
      fat_m = new JRadioButton(getMessage("fat"));
      fat_m.setMnemonic('f');
      fat_m.setActionCommand("fat");
      fat_m.addActionListener(listenerButton);
      // The radio buttons are in no ButtonGroup; only selectButton keeps at most one selected.
      JPanel panelRadioButton = new JPanel();
      panelRadioButton.add(light_m);
      panelRadioButton.add(normal_m);
      panelRadioButton.add(fat_m);
      
      // Construct Panel
      JPanel panelTitle = new JPanel();
      panelTitle.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      // Four rows; in the second edition the check box is left out, so only three are filled.
      panelTitle.setLayout(new GridLayout(4, 0));
      if (!getConfig().isSecondEdition()) {
         panelTitle.add(panelCheckBox_m);
      }
      panelTitle.add(panelValue);
      panelTitle.add(slider_m);
      panelTitle.add(panelRadioButton);
      add(panelTitle);

      updateState();
   }


   /**
    *  Updates the Panel.
    */
   @Override
   public void updateState() {

      // antialiasing is not available for the modes 7 and 5
      boolean enable = (getProfile().getCTLW() != PSProfile.ONLY_LWWITHIMAGE
         && getProfile().getCTLW() != PSProfile.ONLY_LW);

      panelCheckBox_m.setEnabled(enable);

      // Change panel state
      panelCheckBox_m.setSelected(getProfile().isAntiaActive());
      setEnabled(getProfile().isAntiaActive() && enable);

      // Set values
      double value = getProfile().getAntiaValue();
      slider_m.setValue((int) value);
      getProfile().setAntiaValue(value);
      fieldValue_m.setValue(value);
   }


   /**
    *  Sets all enabled.
    *
    *@param  enable  true permit usage
    */
   @Override
   public void setEnabled(boolean enable) {
      // Does not call super and leaves the check box out, so the check box stays usable to
      // re-enable the panel.
      light_m.setEnabled(enable);
      normal_m.setEnabled(enable);
      fat_m.setEnabled(enable);
      slider_m.setEnabled(enable);
      labelAntia_m.setEnabled(enable);
      fieldValue_m.setEnabled(enable);
   }


   /**
    *  Set the value of the Buttonbox.
    *
    *@param  light   true selects light
    *@param  normal  true selects normal
    *@param  fat     true selects fat
    */
   public void selectButton(boolean light, boolean normal, boolean fat) {
      light_m.setSelected(light);
      normal_m.setSelected(normal);
      fat_m.setSelected(fat);
   }


   /**
    *  This private class implements a ItemListener for the 
    *  JCheckBox in the Panel.
    */
   class CheckBoxListener implements ItemListener {

      /**
       *  If JCheck premit usage.
       */
      @Override
      public void itemStateChanged(ItemEvent e) {
         e.getItemSelectable();
         boolean set = e.getStateChange() == ItemEvent.SELECTED;

         setEnabled(set);
         getProfile().setAntiaActive(set);
      }
   }


   /**
    *  This private class implements a ChangeListener for the JSlider in 
    *  the Panel.
    */
   class SliderListener implements ChangeListener {

      /**
       *  If JSlider state has changed show labelvalue.
       *
       */
      @Override
      public void stateChanged(ChangeEvent e) {
         JSlider source = (JSlider) e.getSource();

         // Acts only when dragging ends, so the profile gets one value per drag.
         if (!source.getValueIsAdjusting()) {
            int val = ((JSlider) e.getSource()).getValue();
            
            // Set value
            fieldValue_m.setValue(val);
            getProfile().setAntiaValue(val);
            
            // All buttons are off
            selectButton(false, false, false);
         }
      }
   }


   /**
    *  This private class implements a ActionListener for the JButton.
    */
   class ButtonListener implements ActionListener {
      /**
       *  Selects a AAbutton.
       */
      @Override
      public void actionPerformed(ActionEvent e) {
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
            ErrorManager.showFatalI18NError("UnexpectedElse");
         }
         
         // Set values
         setAntiaValue(value);
         // Must follow setAntiaValue, since the slider change it causes clears all buttons first.
         selectButton(light, normal, fat);
      }
   }

 
   /**
    *  If focus is lost, than the value of the text field will be used. 
    *
    */
   class TextFieldFocusListener implements FocusListener {

      /**
       *  If the TextField gets the focus.
       *
       *@param  e   focus event
       */
      @Override
      public void focusGained(FocusEvent e) { }


      /**
       *  If the TextField looses the focus.
       *
       *@param  e   focus event
       */
      @Override
      public void focusLost(FocusEvent e) {
         // The typed value goes through the same clamping as the slider.
         setAntiaValue(fieldValue_m.getValue());
      }
   }
   
   
   /**
    *  Set the slider value and the profile.
    *
    *@param  value   double value
    */
   public void setAntiaValue(double value) {
      // Clamped to -100..100, e.g. 150 becomes 100 and -250 becomes -100.
      if (value < SLIDER_MIN) {
         value = SLIDER_MIN;
      }
      if (value > SLIDER_MAX) {
         value = SLIDER_MAX;
      }
      // The listener stores the truncated int; the two steps below then overwrite profile and
      // field with the full value, e.g. 12.5 stays 12.5.
      slider_m.setValue((int)value);

      // Set value
      getProfile().setAntiaValue(value);
      
      // Set Textfield
      fieldValue_m.setValue(value);
   }
}

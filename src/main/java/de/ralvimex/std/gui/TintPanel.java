package de.ralvimex.std.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel for entering a tint. It consists of a text field for input of a
 * tint value between 0% and 100%. In addition there is a slider for
 * changing the value. The panel sends out a ChangeEvent if the value
 * has changed.
 */
public class TintPanel extends JPanel implements ChangeListener, ActionListener, FocusListener {

   private int index;
   private JSlider slider;
   private JTextField textField;

   // Number format is fixed to percent format with at least 2 fraction digits.

   private static final NumberFormat PERCENTFORMAT = NumberFormat.getPercentInstance();

   static {
      // At least two fraction digits: 0.257 is shown as 25.70%, with the decimal separator of the
      // default locale.
      PERCENTFORMAT.setMinimumFractionDigits(2);
   }


   private Vector changeListeners = new Vector();


   /**
    * constructs a tint panel that shows a name, a slider for
    * changing the tint and a text field for the tint expressed
    * as a percentage.
    */
   public TintPanel(String name, int index, double tint) {
      // Start with index
      this.index = index;

      // Add name label
      JLabel label = new JLabel(name + ": ");
      label.setPreferredSize(new Dimension(100, 10));
      add(label);

      // Add slider with change listener
      slider = new JSlider(0, 1000, (int)(tint * 1000));
      // The slider works in thousandths: a tint of 0.2579 becomes 257 by truncation, so getTint
      // returns 0.257 and the resolution is 0.1%.
      slider.addChangeListener(this);
      add(slider);

      // Add editable text field
      textField = new JTextField(7);
      add(textField);
      textField.setEditable(true);
      // Shows the value read back from the slider, so the text already holds the truncated tint,
      // not the raw argument.
      textField.setText(PERCENTFORMAT.format(getTint()));

      // focus
      textField.addFocusListener(this);

      // action
      textField.addActionListener(this);
   }

   /**
    * Runs on every slider change, including those caused by setTint. It rewrites the text from the
    * slider and hands each listener a new event whose source is this panel.
    */
   public void stateChanged(ChangeEvent e) {
      textField.setText(PERCENTFORMAT.format(getTint()));
      for (int i = 0; i < changeListeners.size(); i++) {
         ChangeListener listener = (ChangeListener) changeListeners.elementAt(i);
         listener.stateChanged(new ChangeEvent(this));
      }
   }

    /**
     * gets the tint value
     */
    public double getTint() { return (double) slider.getValue() / 1000; }

    /**
     * sets the tint value
     */
    public void setTint(double t) {
	// Text is written first. If the slider value then changes, stateChanged rewrites it from the
	// slider. The slider clamps out-of-range values to 0..1000; if its value stays the same, no
	// event fires and the text keeps showing t.
	textField.setText(PERCENTFORMAT.format(t));
	slider.setValue((int)(t * 1000));
    }

    public void setIndex(int index) {this.index = index;}

    public int getIndex() {return index;}

    private void updateFromTextField() {
       try {
          String text = textField.getText();
          // Lets the user omit the sign: "25" becomes "25%", which parses to 0.25.
          if (!text.endsWith("%")) text = text + "%";
          double value = PERCENTFORMAT.parse(text).doubleValue();
          setTint(value);
       }
       catch (ParseException pe) {
          // Unparsable input is replaced by the current slider value. The slider does not change,
          // so no ChangeEvent is sent.
          setTint(getTint());
       }
    }

    public void addChangeListener(ChangeListener listener) {
       changeListeners.addElement(listener);
    }

    public void actionPerformed(ActionEvent event) {
       updateFromTextField();
    }

    public void focusGained(FocusEvent event) {
    }

    /**
     * Both Enter and leaving the field commit the typed value.
     */
    public void focusLost(FocusEvent event) {
       updateFromTextField();
    }

}

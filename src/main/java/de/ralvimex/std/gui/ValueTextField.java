/*
 * Text field that reports whether its document changed since the last setText: a document listener
 * sets the flag on any insert, remove or attribute change.
 */
package de.ralvimex.std.gui;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ValueTextField extends JTextField {

   protected ValueTextField(int columns) {
      super(columns);
      getDocument().addDocumentListener(new ModificationListener());
   }

   public void setText(String text) {
      super.setText(text);
      // Cleared after super.setText because that call fires document events that set the flag.
      modified = false;
   }

   public boolean isModified() { return (modified); }
   private boolean modified = false;

   private class ModificationListener implements DocumentListener {

      public void insertUpdate(DocumentEvent event) {
         modified = true;
      }

      public void removeUpdate(DocumentEvent event) {
         modified = true;
      }

      public void changedUpdate(DocumentEvent event) {
         modified = true;
      }

   }

}

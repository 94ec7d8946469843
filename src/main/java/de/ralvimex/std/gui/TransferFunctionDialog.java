/*
 * Shows a modal dialog for editing a DiscreteTransferFunction in a table and a graph, with buttons
 * that reset it to the starting curve, replace it with a fresh default function, or import it from
 * a file. showDialog builds the dialog and passes a function to setTransferFunction, which puts a
 * new model into the table and graph that createContentPanel made. It then blocks in show() until
 * the option pane's listener stores the chosen option and hides the dialog. Cancel or close
 * returns the argument unchanged; any other result returns the edited function.
 */
package de.ralvimex.std.gui;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.filechooser.ACFileChooser;
import de.ralvimex.std.util.DiscreteTransferFunction;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TransferFunctionDialog extends JDialog implements Observer, ActionListener {
   private JOptionPane optionPane;
   private ACFileChooser fileChooser;
   /**
    * Option chosen in the pane, set only by the property listener; it stays 0, which equals
    * JOptionPane.OK_OPTION, until then.
    */
   private int result;
   /**
    * Initialised here because field initialisers run before the constructor body, so
    * createContentPanel builds its first model from this object.
    */
   private DiscreteTransferFunction transferFunction = new DiscreteTransferFunction();
   /**
    * Argument of the most recent setTransferFunction call, including the calls made by the Reset,
    * Identity and Import buttons; Reset copies it again.
    */
   private DiscreteTransferFunction savedTransferFunction;
   private TransferTable transferTable;
   private Graph transferGraph;

   private static final String RESET = "Reset";
   private static final String IDENTITY = "Identity";
   private static final String IMPORT = "Import";

   public TransferFunctionDialog(Frame aFrame) {
      super(aFrame, true);
      // createContentPanel runs here and creates transferTable and transferGraph, which
      // setTransferFunction later needs.
      optionPane = new JOptionPane(
         createContentPanel(),
         JOptionPane.QUESTION_MESSAGE,
         JOptionPane.OK_CANCEL_OPTION,
         ArtCom.getImageIcon("Transfer24.gif")
      );

      optionPane.addPropertyChangeListener(new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent e) {
            String prop = e.getPropertyName();
            // The isVisible check ignores property changes fired while the dialog is hidden. Only
            // a value change from this pane counts as the user's choice.
            if (isVisible() && e.getSource() == optionPane &&
            (prop.equals(JOptionPane.VALUE_PROPERTY) ||
            prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
               // Hiding the modal dialog makes the blocked show() in showDialog return, so result
               // must be stored before this.
               result = ((Integer)optionPane.getValue()).intValue();
               setVisible(false);
            }
         }
      });

      getContentPane().add(optionPane);

      pack();
      // The window's close box does nothing, so the dialog ends only through the pane's OK or
      // Cancel buttons.
      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      ACSwingUtilities.center(this);
      setResizable(true);
   }

   private JPanel createContentPanel() {
      JPanel content = new JPanel();
      content.setLayout(new BorderLayout());
      // The table and the graph get the same model object, and setTransferFunction replaces it in
      // both together.
      DiscreteTransferFunctionModel model = new DiscreteTransferFunctionModel(transferFunction);
      transferTable = new TransferTable(model);
      transferGraph = new Graph(model);
      content.add(transferGraph, BorderLayout.CENTER);
      content.add(new JScrollPane(transferTable), BorderLayout.WEST);
      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JButton reset = new JButton("Zurücksetzen", ArtCom.getImageIcon("toolbarButtonGraphics/general/Undo16.gif"));
      JButton ident = new JButton("Identität", ArtCom.getImageIcon("toolbarButtonGraphics/general/New16.gif"));
      JButton importFromFile = new JButton("Import...", ArtCom.getImageIcon("toolbarButtonGraphics/general/Import16.gif"));
      // actionPerformed dispatches on these fixed commands rather than on the German button
      // labels.
      reset.setActionCommand(RESET);
      ident.setActionCommand(IDENTITY);
      importFromFile.setActionCommand(IMPORT);

      reset.addActionListener(this);
      ident.addActionListener(this);
      importFromFile.addActionListener(this);

      buttonPanel.add(reset);
      buttonPanel.add(ident);
      buttonPanel.add(importFromFile);
      
      content.add(buttonPanel, BorderLayout.NORTH);
      return content;
   }

   public void update(Observable o, Object arg) {}

   public void setTransferFunction(DiscreteTransferFunction tf) {
      savedTransferFunction = tf;
      // Edits go to a new DiscreteTransferFunction built from tf, while tf itself is kept in
      // savedTransferFunction.
      transferFunction = new DiscreteTransferFunction(tf);
      DiscreteTransferFunctionModel model = new DiscreteTransferFunctionModel(transferFunction);
      transferTable.setModel(model);
      transferGraph.setModel(model);
   }

   public DiscreteTransferFunction getTransferFunction() {
      return transferFunction;
   }

   public static DiscreteTransferFunction showDialog(Frame parent, String title, DiscreteTransferFunction tf) {
      TransferFunctionDialog d = new TransferFunctionDialog(parent);
      d.setTitle(title);
      d.setTransferFunction(new DiscreteTransferFunction(tf));
      // Packs again after the model change so the size follows the new table's preferred viewport
      // size.
      d.pack();
      d.show();
      // Example: pressing Cancel sets result to CANCEL_OPTION, so the caller gets back its own tf
      // object, not the copy that was edited.
      if (d.result == JOptionPane.CANCEL_OPTION || d.result == JOptionPane.CLOSED_OPTION) {
         return tf;
      }
      else {
         return d.getTransferFunction();
      }
   }

   public void actionPerformed(ActionEvent event) {
      String command = event.getActionCommand();
      if (command.equals(IDENTITY)) {
         // YES_OPTION and OK_OPTION share the value 0, so pressing OK in this confirm dialog
         // confirms.
         int result = JOptionPane.showConfirmDialog(null, "Auf Identität zurücksetzen?", "Auf Identität zurücksetzen?", JOptionPane.OK_CANCEL_OPTION);
         if (result == JOptionPane.YES_OPTION) setTransferFunction(new DiscreteTransferFunction());
      }
      else if (command.equals(RESET)) {
         int result = JOptionPane.showConfirmDialog(null, "Auf Anfangswert zurücksetzen?", "Auf Anfangswert zurücksetzen?", JOptionPane.OK_CANCEL_OPTION);
         if (result == JOptionPane.YES_OPTION) setTransferFunction(new DiscreteTransferFunction(savedTransferFunction));
      }
      else if (command.equals(IMPORT)) {
         // The chooser is created on the first import and reused for later imports.
         if (fileChooser == null) fileChooser = new ACFileChooser();
         if (fileChooser.showDialog(this, "Kurve wählen") == JFileChooser.APPROVE_OPTION) {
            File selected = fileChooser.getSelectedFile();
            try {
               setTransferFunction(DiscreteTransferFunction.importFromFile(selected, null));
            }
            catch (Exception e) {
               // If the import throws, setTransferFunction is never called and the current
               // function stays in place.
               ErrorManager.showError("can't load transferfunction:" + e.getMessage(), ErrorManager.WARNING, e);
            }
         }
      }
   }

   /**
    * Test driver that shows the dialog repeatedly: first the edited result, then its PostScript
    * round trip, its inverse, and the two compositions of the function with its inverse. Any
    * Throwable is printed, and the program then exits explicitly.
    */
   public static void main(String[] args) {
      try {
         Frame f = new Frame();
         DiscreteTransferFunction tf = new DiscreteTransferFunction();
         tf = showDialog(f, "TestDriver", tf);
         System.err.println("result = " + tf);

         DiscreteTransferFunction tf2 = DiscreteTransferFunction.getFromPostScript(tf.toPostScript());
         tf2 = showDialog(f, "Check Result", tf2);

         DiscreteTransferFunction tf3 = tf2.invert();
         tf3 = showDialog(f, "Inverted ?", tf3);

         DiscreteTransferFunction tf4 = tf2.concat(tf3);
         tf4 = showDialog(f, "Identity ? f x f-1", tf4);

         DiscreteTransferFunction tf5 = tf3.concat(tf2);
         tf5 = showDialog(f, "Identity ? f-1 x f", tf5);

      }
      catch (Throwable t) {
         t.printStackTrace();
      }
      System.exit(0);
   }
}

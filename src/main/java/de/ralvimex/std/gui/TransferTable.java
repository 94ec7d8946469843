/*
 * Table that edits a DiscreteTransferFunctionModel whose x and y columns hold fractions shown as
 * percentages, next to a narrow third column. Key handling is replaced: Up, Down, Tab and Enter
 * commit the current edit and open the editor on the neighbouring row with its text selected. The
 * public setModel overload fixes the column widths, installs the renderer and editor for Double
 * cells, and sizes the viewport. Both the constructor and TransferFunctionDialog call it each time
 * the function changes.
 */
package de.ralvimex.std.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

public class TransferTable extends JTable {

   /**
    * Column indices into the model; the code expects x first, y second and the narrow column
    * third.
    */
   private static final int XCOLUMN = 0;
   private static final int YCOLUMN = 1;
   private static final int SCOLUMN = 2;

   public TransferTable(DiscreteTransferFunctionModel tf) {
      setModel(tf);
   }

   /**
    * Handles escape, up, down, tab and enter keys itself: escape stops
    * editing, the others move the cell editor to the previous or next row.
    * All other keys are not processed.
    * @param ks the <code>KeyStroke</code> queried
    * @param e the <code>KeyEvent</code>
    * @param condition one of the following values:
    * <ul>
    * <li>JComponent.WHEN_FOCUSED
    * <li>JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
    * <li>JComponent.WHEN_IN_FOCUSED_WINDOW
    * </ul>,
    * @param pressed true if the key is pressed
    * @return true if the key was handled
    */
   protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
      // Stopping the editor commits the typed value. The key counts as handled whether it is
      // pressed or released.
      if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
         getDefaultEditor(Double.class).stopCellEditing();
         return true;
      }
      if (e.getKeyCode() == KeyEvent.VK_UP && (pressed == true)) {
         int c = getSelectedColumn();
         int r = getSelectedRow();
         r--;
         // On the first row r becomes -1, so the selection stays put, but the key is still
         // consumed.
         if (r > -1) changeCellSelection(r, c);
         return true;
      }

      if ((e.getKeyCode() == KeyEvent.VK_DOWN && (pressed == true)) || (e.getKeyCode() == KeyEvent.VK_TAB && (pressed == true)) || (e.getKeyCode() == KeyEvent.VK_ENTER && (pressed == true))) {
         int c = getSelectedColumn();
         int r = getSelectedRow();
         r++;
         int count = getRowCount();
         // On the last row r equals count, so nothing moves; Tab and Enter are consumed as well
         // and never reach other components.
         if (r < count) changeCellSelection(r, c);
         return true;
      }
      return false;
   }

   /**
    * Commits the current edit, moves the selection to (r, c), and starts editing there. It then
    * selects the editor's text and gives it focus so typing replaces the old value. The cast
    * requires the editor component to be a JTextComponent.
    */
   private void changeCellSelection(int r, int c) {
      getDefaultEditor(Double.class).stopCellEditing();
      changeSelection(r, c, false, false);
      editCellAt(r, c);
      // Feeding the editor its own current value keeps the number just loaded by editCellAt, while
      // returning the component that needs the text selection.
      JTextComponent text = (JTextComponent)getDefaultEditor(Double.class).getTableCellEditorComponent(this, getDefaultEditor(Double.class).getCellEditorValue(), true, r, c);
      text.selectAll();
      text.grabFocus();
   }

   public boolean editCellAt(int row, int column, EventObject e) { 

      boolean result = super.editCellAt(row, column, e);
      final Component editor = getEditorComponent();

      // Select-all is deferred with invokeLater so it runs after the mouse event is fully handled.
      // getEditorComponent is null when editing did not start, so the NullPointerException is
      // swallowed.
      if (e instanceof MouseEvent && (column == XCOLUMN || column == YCOLUMN)) {
         // select the editor's text once editing has started
         SwingUtilities.invokeLater(
            new Runnable() {
               public void run() {
                  try {
                     ((JTextComponent)editor).selectAll();
                  }
                  catch (NullPointerException ne) {}
               }
            }
         );
      }
      return result;
   }

   public void setModel(DiscreteTransferFunctionModel tf) {
      super.setModel(tf);

      TableColumn xColumn = getColumnModel().getColumn(XCOLUMN);
      TableColumn yColumn = getColumnModel().getColumn(YCOLUMN);
      TableColumn sColumn = getColumnModel().getColumn(SCOLUMN);

      // Width of the widest expected text plus padding; the x and y columns are fixed to it and
      // the third column to 20 pixels.
      int width = new JLabel("100.00%  ").getPreferredSize().width;

      xColumn.setPreferredWidth(width);
      yColumn.setPreferredWidth(width);
      sColumn.setPreferredWidth(20);

      xColumn.setMaxWidth(width);
      yColumn.setMaxWidth(width);
      sColumn.setMaxWidth(20);

      xColumn.setMinWidth(width);
      yColumn.setMinWidth(width);
      sColumn.setMinWidth(20);

      setDefaultRenderer(Double.class, new PercentRenderer());
      setDefaultEditor(Double.class, new PercentEditor());
      // Height fits every row without scrolling. Example: a row height of 16 and 11 rows give 176
      // pixels, and a label width of 60 gives a width of 160.
      Dimension preferredViewportSize = new Dimension(width * 2 + 20 + 20, getRowHeight() * tf.getRowCount());
      setPreferredScrollableViewportSize(preferredViewportSize);
   }

   /**
    * One label instance paints every Double cell, so the background and opacity are set on every
    * call. Otherwise a highlight would leak into later cells.
    */
   private class PercentRenderer extends JLabel implements TableCellRenderer {
      public Component getTableCellRendererComponent(JTable table, Object val, boolean selected, boolean focused, int row, int column) {
         setHorizontalAlignment(RIGHT);
         NumberFormat nf = NumberFormat.getPercentInstance();
         nf.setMinimumFractionDigits(2);
         String valFormatted = nf.format(((Double)val).doubleValue());
         setText(valFormatted);
         if (column == YCOLUMN) {
            // highlight y values that differ from x
            String valueX = nf.format(((Double)getValueAt(row, XCOLUMN)).doubleValue());
            if (!valueX.equals(valFormatted)) {
               setBackground(new Color(252, 252, 210));
               setOpaque(true);
            }
            else {
               setBackground(null);
               setOpaque(false);
            }
         }
         else {
            setBackground(null);
            setOpaque(false);
         }
         return this;
      }
   }

   private class PercentEditor extends DefaultCellEditor {
      /**
       * This initialiser runs after the super constructor, so getComponent returns the
       * DoubleTextField passed in the constructor.
       */
      private DoubleTextField dtf = (DoubleTextField)super.getComponent();

      public PercentEditor() {
         super(new DoubleTextField(0.0, 4));
         setClickCountToStart(1);
      }

      public Component getTableCellEditorComponent(JTable table, Object val, boolean isSelected,  int row, int column) {
         // The model stores fractions and the field shows percent numbers: 0.25 appears as 25, and
         // typing 40 yields 0.4 from getCellEditorValue.
         dtf.setValue(((Double)val).doubleValue() * 100);
         return dtf;
      }

      public Object getCellEditorValue() {
         return new Double(dtf.getValue() / 100);
      }
   }

   public void setEditable(boolean editable) {
      ((DiscreteTransferFunctionModel)getModel()).setEditable(editable);
   }

   public boolean getEditable() {
      return ((DiscreteTransferFunctionModel)getModel()).getEditable();
   }
}

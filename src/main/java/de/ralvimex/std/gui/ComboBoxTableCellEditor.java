/*
 * Abstract cell editor that also serves as the table renderer: subclasses supply a component for
 * each value, and both rendering and editing pass through getEditor(value, isSelected), which
 * makes combo boxes opaque and sets the selection colours. Editing starts on a single click, and
 * stopping or cancelling only fires the matching event.
 */
package de.ralvimex.std.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public abstract class ComboBoxTableCellEditor extends DefaultCellEditor implements TableCellRenderer
{
  public ComboBoxTableCellEditor(JComboBox comboBox)
  {
    super(comboBox);
  }

  protected abstract Component getEditor(Object value);

  protected Component getEditor(Object value, boolean isSelected)
  {
	  Component c = getEditor(value);


	  if(c instanceof JComboBox)
	  {
		  JComboBox combo = (JComboBox)c;
		  // Opaque so the background colour set below is actually painted.
		  combo.setOpaque(true);
	  }


	  if(isSelected == true)
	  {
		  c.setBackground(Color.DARK_GRAY);
		  c.setForeground(Color.WHITE);
	  }
	  else
	  {
		  c.setBackground(Color.WHITE);
		  c.setForeground(Color.BLACK);
	  }

	  return(c);
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected, boolean hasFocus,
                                                 int row, int col)
  {
    return(getEditor(value, isSelected));
  }

  public Component getTableCellEditorComponent(JTable table, Object value,
                                               boolean isSelected,
                                               int row, int col)
  {
    // Editing reuses the renderer with hasFocus false, so the edited cell looks like an unfocused
    // rendered one.
    return(getTableCellRendererComponent(table, value, isSelected, false, row, col));
  }

  public int getClickCountToStart()
  {
    return(1);
  }

  public boolean stopCellEditing()
  {
    // Returns true without checking the value, so editing can always stop.
    fireEditingStopped();

    return(true);
  }

  public void cancelCellEditing()
  {
    fireEditingCanceled();
  }
}

// eof

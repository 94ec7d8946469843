/*
 * Presents a DiscreteTransferFunction as a three-column Swing table: the required x, the measured
 * or corrected y, and a per-point flag. Edits through setValueAt clamp numbers into [0,1], write
 * them to the function and fire a single-cell event to every registered listener. Named reference
 * curves are kept alongside the function, and adding or removing one fires a whole-table event, so
 * views such as a graph rebuild from the model.
 */
package de.ralvimex.std.gui;

import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.util.DiscreteTransferFunction;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class DiscreteTransferFunctionModel implements TableModel{

  /**
   * Shared by all instances; getMessage looks up the column headings here and falls back to the
   * key itself.
   */
  protected static MessageCatalogue msgCat_m = new MessageCatalogue("std.gui", "HalftoneDialog");

  // the transferFunction
  private DiscreteTransferFunction f;

  private boolean editable;
  /**
   * Only switches the heading of column 1 between corrected and measured; the data shown stay the
   * same.
   */
  private boolean correction;

  /**
   * Maps curve names to DiscreteTransferFunction objects; putting an existing name replaces its
   * curve.
   */
  private Hashtable referenceCurves;

  public DiscreteTransferFunctionModel(DiscreteTransferFunction df) {
    f = df;
    // correction stays false until setCorrection is called.
    editable = true;
    referenceCurves = new Hashtable();
  }

  public int getRowCount() {
    // One row per point of the function, so the row count follows the function's current length on
    // every call.
    return f.length();
  }

  public boolean isCellEditable(int x, int y) {
    if (!editable)
      return false;
    // Column 0 is never editable from a table, although setValueAt still accepts writes to it.
    if ((y == 1) || (y == 2))
      return true;
    else
      return false;
  }

  public int getColumnCount() {
    return 3;
  }

  public String getColumnName(int column) {
    switch (column) {
      case 0 :
        return getMessage("DiscreteTransferFunctionModel.Required");
      case 1 :
        if (correction)
          return getMessage("DiscreteTransferFunctionModel.Corrected");
        else
          return getMessage("DiscreteTransferFunctionModel.Meassured");
      case 2 :
        return getMessage("DiscreteTransferFunctionModel.Smooth");
      default :
        break;
    }
    // Unknown column indices get an empty heading.
    return "";
  }

  public Object getValueAt(int x, int y) {
    switch (y) {
      case 0 :
        // Wraps the primitive coordinates so they match the Double column class.
        return new Double(f.getX(x));
      case 1 :
        return new Double(f.getY(x));
      case 2 :
        return f.getS(x);
      default :
        break;
    }
    // Out-of-range columns yield an empty string rather than an exception.
    return "";
  }

  public Class getColumnClass(int column) {
    if (column == 2)
      return Boolean.class;
    else
      return Double.class;
  }

  /**
   * x is the row (point index) and y the column, as in getValueAt.
   */
  public void setValueAt(Object v, int x, int y) {
    double value = 0;
    if ((y == 0) || (y == 1)) {
      if (!(v instanceof Double)) {
        throw new java.lang.RuntimeException("Double expected");
      }
      value = ((Double) v).doubleValue();

      // Clamps into [0,1], so 1.3 is stored as 1 and -0.2 as 0. Only columns 0 and 1 pass through
      // here, and column 2 leaves value unused.
      if (value > 1)
        value = 1;
      if (value < 0)
        value = 0;
    }

    switch (y) {
      case 0 :
        f.setX(x, value);
        break;
      case 1 :
        f.setY(x, value);
        break;
      // On a 5-point function, writing false to row 0 or row 4 still stores true, while rows 1 to
      // 3 take the given Boolean.
      case 2 :
        // deny the change of the first and last flag
        // the curve must always be fix at this points
        if (x == 0)
          f.setS(x, true);
        else if (x == f.length() - 1)
          f.setS(f.length() - 1, true);
        else
          f.setS(x, ((Boolean) v).booleanValue());
        break;
      default :
        break;
    }
    // The event covers only row x and column y, and it is sent even when an end-point flag change
    // was overridden.
    notifyListeners(new TableModelEvent(this, x, x, y));
  }

  Vector listeners = new Vector();

  public void removeTableModelListener(TableModelListener l) {
    listeners.removeElement(l);
  }

  public void addTableModelListener(TableModelListener l) {
    listeners.addElement(l);
  }

  /**
   * Listeners are called synchronously, in registration order, on the caller's thread.
   */
  private void notifyListeners(TableModelEvent e) {
    for (Enumeration ee = listeners.elements(); ee.hasMoreElements();) {
      ((TableModelListener) ee.nextElement()).tableChanged(e);
    }
  }

  public void setEditable(boolean b) {
    editable = b;
  }

  public boolean getEditable() {
    return editable;
  }

  public void setCorrection(boolean b) {
    correction = b;
  }

  public boolean getCorrection() {
    return correction;
  }

  public void addReferenceCurve(String name, DiscreteTransferFunction function) {
    referenceCurves.put(name, function);
    // Sends a whole-table event because reference curves are not tied to a single cell.
    notifyListeners(new TableModelEvent(this));
  }

  public void removeReferenceCurve(String name) {
    referenceCurves.remove(name);
    notifyListeners(new TableModelEvent(this));
  }

  public DiscreteTransferFunction fetchReferenceCurve(String name) {
    return (DiscreteTransferFunction) referenceCurves.get(name);
  }

  public Enumeration referenceCurves() {
    // Only the names are returned; fetchReferenceCurve gives the function, or null for an unknown
    // name.
    return referenceCurves.keys();
  }

  /**
   * Get a corresponding string for the given message key
   */
  protected static String getMessage(String key) {
    // Uses the key as its own fallback text.
    return getMessage(key, key);
  }

  /**
   *  Get a corresponding string for the given message key
   *  If the key hasn't found return the defaultMsg
   */
  protected static String getMessage(String key, String defaultMsg) {
    return msgCat_m.getMessage(key, defaultMsg);
 }

}

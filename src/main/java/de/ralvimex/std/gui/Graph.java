/*
 * Draws the model's points and reference curves through a GraphPainter and lets the user drag a
 * point vertically to change its y value. A drag writes column 1 of the model, and the model
 * notifies its listeners. tableChanged then calls setModel again, which re-registers this
 * component, copies every point and reference curve into the painter and repaints. Mouse listeners
 * are attached only while the graph is editable, and selectedIndex carries the grabbed point from
 * the press through the drags until release.
 */
package de.ralvimex.std.gui;

import de.ralvimex.std.util.DiscreteTransferFunction;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class Graph extends JComponent implements TableModelListener, MouseMotionListener, MouseListener {

  private static final long serialVersionUID = 4897001591163072437L;
  protected GraphPainter gp;

  private DiscreteTransferFunctionModel transferFunction;

  // in this component the user can edit the values
  private boolean editable;

  /** Creates new Graph */
  public Graph(DiscreteTransferFunctionModel tf) {
    // The painter is installed as the UI first because setModel and copyTableData write into it.
    setUI(gp = new GraphPainter());
    setModel(tf);
    // editable starts false, so this call passes the equality check and registers the mouse
    // listeners.
    setEditable(true);
  }

  /**
   * Sets, whether this component should accept input from the user or not.
   */
  public void setEditable(boolean b) {
    // Skipping an unchanged value stops the component from being added as a listener twice, which
    // would deliver each mouse event twice.
    if (editable == b)
      return;
    editable = b;
    if (editable) {
      addMouseListener(this);
      addMouseMotionListener(this);
    }
    else {
      removeMouseListener(this);
      removeMouseMotionListener(this);
    }
  }

  public void setUseBlend(boolean b) {
    gp.setUseBlend(b);
  }

  public boolean getUseBlend() {
    return gp.getUseBlend();
  }

  public boolean getEditable() {
    return editable;
  }

  /**
   * Reads columns 0 and 1 of every row as Doubles; each call clears the painter's curves first, so
   * repeated refreshes do not stack old curves.
   */
  private void copyTableData(DiscreteTransferFunctionModel tf) {
    double[] x = new double[tf.getRowCount()];
    double[] y = new double[tf.getRowCount()];

    for (int i = 0; i < x.length; i++)
      x[i] = ((Double) tf.getValueAt(i, 0)).doubleValue();
    for (int i = 0; i < x.length; i++)
      y[i] = ((Double) tf.getValueAt(i, 1)).doubleValue();

    gp.removeAllCurves();
    gp.setXY(x, y);

    // Each reference curve is drawn in red under its name, with row 0 of getPoints used as x and
    // row 1 as y.
    for (Enumeration ee = tf.referenceCurves(); ee.hasMoreElements();) {
      String curveName = (String) ee.nextElement();
      DiscreteTransferFunction function = tf.fetchReferenceCurve(curveName);
      double[][] f = function.getPoints();
      gp.addCurve(curveName, f[0], f[1], Color.RED);
    }
  }

  public void setModel(DiscreteTransferFunctionModel tf) {
    // Deregisters from the previous model so its events no longer reach this graph; when the same
    // model is passed again, the listener is removed and then re-added.
    if (transferFunction != null)
      transferFunction.removeTableModelListener(this);

    transferFunction = tf;
    transferFunction.addTableModelListener(this);

    // The blend orientation follows the model's correction flag and is refreshed only when
    // setModel runs.
    if (tf.getCorrection())
      gp.setBlendOrientation(true);
    else
      gp.setBlendOrientation(false);
    copyTableData(tf);
    repaint();
  }

  private int selectedIndex = -1;

  public static final String REFERENCE_CURVE = "reference";
  public static final String DEFAULT_CURVE = "default";

  public void mousePressed(MouseEvent event) {
    // Keeps whatever index the painter reports; mouseDragged treats -1 as no point grabbed.
    selectedIndex = gp.getSelectedIndex(event);
  }

  public void mouseReleased(MouseEvent event) {
    // Clears the grab, so later drags without a new press change nothing.
    selectedIndex = -1;
  }

  public void mouseClicked(MouseEvent event) {
  }

  public void mouseExited(MouseEvent event) {
  }

  public void mouseEntered(MouseEvent event) {
  }

  public void mouseMoved(MouseEvent event) {
  }

  public void mouseDragged(MouseEvent event) {
    if (selectedIndex != -1) {
      double y = gp.getY(event);
      // Only y changes and x stays. The model clamps the value into [0,1] and notifies, which
      // reaches tableChanged and redraws the graph.
      transferFunction.setValueAt(new Double(y), selectedIndex, 1);
    }
  }

  public void tableChanged(TableModelEvent event) {
    // Events from other sources are ignored; any change rebuilds the whole graph rather than just
    // the changed cell.
    if (event.getSource() instanceof DiscreteTransferFunctionModel)
      setModel((DiscreteTransferFunctionModel) event.getSource());
  }

  public Color getEndColor() {
    return gp.getEndColor();
  }

  /**
   * Method getStartColor.
   * @return Color
   */
  public Color getStartColor() {
    return gp.getStartColor();
  }

  /**
   * Method setEndColor.
   * @param endColor The endColor to set
   */
  public void setEndColor(Color endColor) {
    gp.setEndColor(endColor);
  }

  /**
   * Method setStartColor.
   * @param startColor The startColor to set
   */
  public void setStartColor(Color startColor) {
    gp.setStartColor(startColor);
  }

  public boolean isDiffCurve() {
    return gp.isDiffCurve();
  }

  public void setDiffCurve(boolean b) {
    gp.setDiffCurve(b);
    // Repaints here because changing the painter setting fires no model event.
    repaint();
  }

  public void setReferenceCurve(DiscreteTransferFunction reference) {
    // Removing and then adding fires two whole-table events, so the graph rebuilds twice.
    transferFunction.removeReferenceCurve(REFERENCE_CURVE);
    transferFunction.addReferenceCurve(REFERENCE_CURVE, reference);
  }

  public void removeReferenceCurve() {
    transferFunction.removeReferenceCurve(REFERENCE_CURVE);
  }

  public DiscreteTransferFunction getReferenceCurve() {
    // Returns null when no reference curve is set.
    return transferFunction.fetchReferenceCurve(REFERENCE_CURVE);
  }

}

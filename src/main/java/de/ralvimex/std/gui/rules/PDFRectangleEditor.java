/*
 * Edits a PDFRectangle through six distance rows: the two corners plus width and height, all held
 * in points. Each row's action command is its label, and an action or a focus loss routes that
 * label to update. update changes the rectangle in place, sets it again and calls refresh, which
 * rewrites all six rows so the derived fields stay consistent. The "resize" checkbox decides
 * whether a corner edit moves the whole rectangle or shifts only that edge.
 */
package de.ralvimex.std.gui.rules;

import de.ralvimex.std.gui.DistancePanel;
import de.ralvimex.std.gui.UnitGroup;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PDFRectangleEditor extends PropertyEditorPaintSupport
        implements ActionListener, FocusListener {

  private JPanel customEditor;
  /**
   * Maps each row label to its DistancePanel; update, get and refresh all look rows up by label.
   */
  private Hashtable panels;
  private UnitGroup ug;
  private GridBagLayout l = new GridBagLayout();
  /**
   * One constraints object is shared across all rows and changed before each component is added.
   */
  private GridBagConstraints c = new GridBagConstraints();
  private JCheckBox moveOrResize;

  private static final String LLX = "llx";
  private static final String LLY = "lly";
  private static final String URX = "urx";
  private static final String URY = "ury";
  private static final String WIDTH = "width";
  private static final String HEIGHT = "height";

  public PDFRectangleEditor() {
    panels = new Hashtable();

    customEditor = new JPanel(l);

    ug = new UnitGroup();

    // Rows are added in this order, which sets their top-to-bottom layout.
    addRow(LLX);
    addRow(LLY);
    addRow(URX);
    addRow(URY);
    addRow(WIDTH);
    addRow(HEIGHT);

    moveOrResize = new JCheckBox("resize");
    customEditor.add(moveOrResize);
  }

  private void addRow(String label) {
    // Each row starts at zero, displays in points, and offers points, centimetres and inches.
    DistancePanel distancePanel = new DistancePanel(
            new Distance(0, DistanceUnit.CM),
            DistanceUnit.POINT,
            new DistanceUnit[]{DistanceUnit.POINT,
                               DistanceUnit.CM,
                               DistanceUnit.INCH}
    );

    panels.put(label, distancePanel);

    JLabel jLabel = new JLabel(label);
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.EAST;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    l.setConstraints(jLabel, c);
    customEditor.add(jLabel);

    // REMAINDER makes the distance panel end the grid row, so the next label starts a new one.
    c.gridwidth = GridBagConstraints.REMAINDER; //end row
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    l.setConstraints(distancePanel, c);
    customEditor.add(distancePanel);

    ug.addUnitWidget(distancePanel);

    distancePanel.addActionListener(this);
    // Using the label as the action command lets actionPerformed pass e.getActionCommand()
    // straight to update.
    distancePanel.setActionCommand(label);
    distancePanel.addFocusListener(this);
  }

  public boolean isPaintable() {
    return true;
  }

  public void focusGained(FocusEvent e) {
  }

  public void focusLost(FocusEvent e) {
    PDFRectangle rectangle = (PDFRectangle) getValue();

    // Focus events carry no command, so the label is found by asking each panel whether it
    // produced the event.
    Enumeration enumeration = panels.keys();
    DistancePanel panel;
    String key = null;
    while (enumeration.hasMoreElements()) {
      key = (String) enumeration.nextElement();
      panel = get(key);
      if (panel.isEventSource(e))
        break;
    }

    update(key, rectangle);
  }

  public void actionPerformed(ActionEvent e) {
    PDFRectangle rectangle = (PDFRectangle) getValue();
    String actionCommand = e.getActionCommand();
    update(actionCommand, rectangle);
  }

  private void update(String actionCommand, PDFRectangle rectangle) {
    DistancePanel panel = (DistancePanel) panels.get(actionCommand);

    // Without "resize", corner edits keep the size and move the rectangle. For example, llx 10 and
    // urx 110 give width 100; setting llx to 50 makes urx 150.
    if (!moveOrResize.isSelected()) {
      // Width and height are read before any coordinate changes, so the shift uses the old size.
      double width = rectangle.getWidth();
      double height = rectangle.getHeight();

      double llx;
      double lly;
      if (actionCommand.equals(LLX)) {
        llx = panel.getValue().getValue(DistanceUnit.POINT);
        rectangle.setLowerLeftX(new PDFReal(llx));
        rectangle.setUpperRightX(new PDFReal(llx + width));
      } else if (actionCommand.equals(LLY)) {
        lly = panel.getValue().getValue(DistanceUnit.POINT);
        rectangle.setLowerLeftY(new PDFReal(lly));
        rectangle.setUpperRightY(new PDFReal(lly + height));
      } else if (actionCommand.equals(URX)) {
        double urx = panel.getValue().getValue(DistanceUnit.POINT);
        // Editing an upper-right corner works backwards: with width 100, setting urx to 300 puts
        // llx at 200.
        rectangle.setLowerLeftX(new PDFReal(urx - width));
        rectangle.setUpperRightX(new PDFReal(urx));
      } else if (actionCommand.equals(URY)) {
        double ury = panel.getValue().getValue(DistanceUnit.POINT);
        rectangle.setLowerLeftY(new PDFReal(ury - height));
        rectangle.setUpperRightY(new PDFReal(ury));
      } else if (actionCommand.equals(WIDTH)) {
        // Width and height edits keep the lower-left corner and move only the upper-right one, the
        // same in both modes; for example, width 200 with llx 10 gives urx 210.
        width = panel.getValue().getValue(DistanceUnit.POINT);
        llx = rectangle.getLowerLeftX().getDouble();
        rectangle.setUpperRightX(new PDFReal(width + llx));

      } else if (actionCommand.equals(HEIGHT)) {
        height = panel.getValue().getValue(DistanceUnit.POINT);
        lly = rectangle.getLowerLeftY().getDouble();
        rectangle.setUpperRightY(new PDFReal(height + lly));
      }
    } else {
      // With "resize" selected, each corner coordinate is set alone, so the width and height
      // change.
      if (actionCommand.equals(LLX)) {
        rectangle.setLowerLeftX(new PDFReal(panel.getValue().getValue(DistanceUnit.POINT)));
      } else if (actionCommand.equals(LLY)) {
        rectangle.setLowerLeftY(new PDFReal(panel.getValue().getValue(DistanceUnit.POINT)));
      } else if (actionCommand.equals(URX)) {
        rectangle.setUpperRightX(new PDFReal(panel.getValue().getValue(DistanceUnit.POINT)));
      } else if (actionCommand.equals(URY)) {
        rectangle.setUpperRightY(new PDFReal(panel.getValue().getValue(DistanceUnit.POINT)));
      } else if (actionCommand.equals(WIDTH)) {
        double width = panel.getValue().getValue(DistanceUnit.POINT);
        double llx = rectangle.getLowerLeftX().getDouble();
        rectangle.setUpperRightX(new PDFReal(width + llx));
      } else if (actionCommand.equals(HEIGHT)) {
        double height = panel.getValue().getValue(DistanceUnit.POINT);
        double lly = rectangle.getLowerLeftY().getDouble();
        rectangle.setUpperRightY(new PDFReal(height + lly));
      }
    }


    // The same rectangle object was changed in place and is set again so the editor reports a
    // change, then refresh updates the width and height rows.
    setValue(rectangle);
    refresh();
  }

  public String getAsText() {
    if (getValue() == null)
      return "null";
    else
      return getValue().toString().replace('\n', ' ');
  }

  private DistancePanel get(String name) {
    return (DistancePanel) panels.get(name);
  }

  /**
   * Needs a PDFRectangle value; every row is written back in points from the rectangle.
   */
  private void refresh() {
    PDFRectangle rectangle = (PDFRectangle) getValue();

    get(LLX).setValue(new Distance(rectangle.getLowerLeftX().getDouble(), DistanceUnit.POINT));
    get(LLY).setValue(new Distance(rectangle.getLowerLeftY().getDouble(), DistanceUnit.POINT));
    get(URX).setValue(new Distance(rectangle.getUpperRightX().getDouble(), DistanceUnit.POINT));
    get(URY).setValue(new Distance(rectangle.getUpperRightY().getDouble(), DistanceUnit.POINT));
    get(WIDTH).setValue(new Distance(rectangle.getWidth(), DistanceUnit.POINT));
    get(HEIGHT).setValue(new Distance(rectangle.getHeight(), DistanceUnit.POINT));
  }

  public Component getCustomEditor() {
    // Syncs the rows with the current value each time the editor is shown.
    refresh();
    return customEditor;
  }

  public void setAsText(String text) {
    // Text is parsed as a generic PDF object and accepted only if PDFRectangle can convert it;
    // anything else gives IllegalArgumentException.
    PDFObject pdfObject = PDFObject.valueOf(text);
    if (PDFRectangle.isInstance(pdfObject)) {
      setValue(PDFRectangle.getInstance(pdfObject));
    } else {
      throw new IllegalArgumentException("This is not a PDFRectangle: " + text);
    }
  }

  public boolean supportsCustomEditor() {
    return true;
  }

}

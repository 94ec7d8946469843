/*
 * Lays out title/value pairs as two side-by-side single-column grids on a white background, with
 * titles on the left and values 12 pixels to the right. Each addEntry appends one read-only,
 * borderless text field to both grids, so row i of the titles lines up with row i of the values.
 */
package de.ralvimex.psfrontend.proof;

import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSNull;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSReal;
import de.ralvimex.std.ps.PSString;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class InfoPane extends JPanel {
  private final JPanel panT;
  private final JPanel panV;
  private int prefWidth_m = -1;
  private int prefHeight_m = -1;

  public InfoPane() {
    super(new FlowLayout(FlowLayout.LEFT, 12, 0));

    panT = new JPanel(new GridLayout(0, 1));
    panV = new JPanel(new GridLayout(0, 1));

    add(panT);
    add(panV);

    setBackground(Color.white);
  }

  public void addEntry(String title, String value) {
    addTitle(title);
    addValue(value);
  }

  private void addTitle(String text) {
    panT.add(createTextField(text));
  }

  private void addValue(String text) {
    panV.add(createTextField(text));
  }

  private JTextField createTextField(String text) {
    JTextField tf = new JTextField(text);
    tf.setEditable(false);
    tf.setBorder(null);

    // The width is each field's own preferred width, but the height is the running maximum over
    // all fields created so far in this pane; for example, heights 16, 20 and 18 give set heights
    // 16, 20 and 20.
    prefWidth_m = tf.getPreferredSize().width;
    prefHeight_m = Math.max(prefHeight_m, tf.getPreferredSize().height);

    tf.setPreferredSize(new Dimension(prefWidth_m, prefHeight_m));
    tf.setBackground(Color.white);

    return tf;
  } // createTextField

  /**
   * Returns "-" when the dict or key is null or the key is absent. Otherwise it returns text for
   * the value: strings and names as they are, numbers and booleans through string concatenation
   * (PSInt 3 gives "3"), and placeholders for arrays, dicts, nulls and other types.
   */
  private String getInfoString(PSDict dict, PSName key) {
    String info = "-";
    if (dict != null && key != null) {
      PSObject o = dict.get(key);
      if (o != null) {
        if (o instanceof PSString) {
          info = ((PSString) o).getString();
        }
        else if (o instanceof PSName) {
          info = ((PSName) o).getName();
        }
        else if (o instanceof PSInt) {
          info = "" + ((PSInt) o).intValue();
        }
        else if (o instanceof PSReal) {
          info = "" + ((PSReal) o).doubleValue();
        }
        else if (o instanceof PSBool) {
          info = "" + ((PSBool) o).booleanValue();
        }
        else if (o instanceof PSArray) {
          info = " -- array -- ";
        }
        else if (o instanceof PSDict) {
          info = " -- dict -- ";
        }
        else if (o instanceof PSNull) {
          info = " -- null -- ";
        }
        else {
          info = " -- ??? -- ";
        }
      }
    }
    return (info);
  } // getInfoString

  private String getInfoMessage(String key) {
    return I18N.getMessage("InfoPane." + key);
  }

} // end InfoPane

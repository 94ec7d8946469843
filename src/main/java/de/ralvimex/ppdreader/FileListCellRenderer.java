package de.ralvimex.ppdreader;

import java.util.Vector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A FileListCellRenderer is a JLabel used by MenuDeviceDelete & Co to display
 * the rows in a JList.
 *
 * This is implemented as an extension of a JLabel so that the renderer can make
 * use of the Font's italic attribute to display the standard device.
 */
public class FileListCellRenderer
   extends JLabel
   implements ListCellRenderer {

   // ==========================================================================
   // STATIC variables
   // ==========================================================================

   private static String rcsID = "$Id: FileListCellRenderer.java,v 1.3 2000-03-03 15:20:21 ms Exp $";

   /**
    * Hiermit kann ein internes Tracing ein- bzw. ausgeschaltet werden.
    */
   protected static final boolean classTrace    = true;

   // ==========================================================================
   // INSTANCE variables
   // ==========================================================================

   /**
    * Vector of all device names shown in the list.
    */
   protected Vector devices                               = null;

   /**
    * String standardDevice The name of the standard device.
    */
   protected String standardDevice                        = null;

   /**
    * Prepared italic font.
    */
   protected Font italicFont                              = null;

   /**
    * Prepared standard font.
    */
   protected Font dialogFont                              = null;

   /**
    * Backgroundcolor
    */
   protected Color backgroundColor                        = null;

   /**
    * Foregroundcolor
    */
   protected Color foregroundColor                        = null;

   // ==========================================================================
   // CONSTRUCTORS
   // ==========================================================================

   /**
    * basic constructor
    */
   private FileListCellRenderer() {
      super();
   }

   /**
    * This is the only constructor:
    *
    * FileListCellRenderer needs the devices to create the item renderers and it
    * needs the name of the standard device to use the italic font.
    *
    * @param devices the device names to display
    * @param standardDevice the name of the standard device
    */
   public FileListCellRenderer (Vector devices, String standardDevice) {
      super();

      // A JLabel is transparent by default. Without this the background colors set for each row
      // would never be painted.
      setOpaque(true);

      // Rows are looked up by index in this vector, so it must hold the same names in the same
      // order as the list's data.
      this.devices          = devices;
      this.standardDevice   = standardDevice;

      // Prepare both the italic font and the regular font
      // by creating a new JLabel which serves only as container
      // for the standard LAF values
      JLabel label           = new JLabel();

      // use dialog/plain/fontsize for normal items and
      // dialog/italic/fontsize for the standard device
      this.italicFont        = new Font ("Dialog",
         Font.ITALIC,
         label.getFont().getSize());

      // Both fonts take the size of a default JLabel so rows match the look and feel; only the
      // style differs.
      this.dialogFont        = new Font ("Dialog",
         Font.PLAIN,
         label.getFont().getSize());

      // prepare both background Colors
      this.backgroundColor = label.getBackground();
      // These are captured once. Unselected rows are reset to them on every call because one label
      // instance renders every row.
      this.foregroundColor = label.getForeground();
   }

   // ==========================================================================
   // PUBLIC service methods of ListCellRenderer
   // ==========================================================================

   /**
    * This is the only method defined by ListCellRenderer.
    * We just reconfigure the JLabel each time we're called.
    *
    * @param list The JList we're painting.
    * @param value Instance of Object to render (A device name).
    * @param index The cell's index.
    * @param isSelected True if the specified cell was selected.
    * @param cellHasFocus True if the specified cell has the focus.
    *
    * @return instance of java.awt.Component that has been configured to display
    *         the specified value and size.
    */
   public Component getListCellRendererComponent (JList list,
      Object value, int index, boolean isSelected,
      boolean cellHasFocus)

   {
      // For index -1 the selected item is rendered instead.
      if(index == -1) {
         // With index -1 and no selection the label comes back unchanged, so it still shows the
         // last row it rendered.
         index = list.getSelectedIndex();

         // Wenn kein Item ausgewählt wurde, geben wir das Label
         // unverändert zurück.

         if (index == -1) return this;
      }

      // The value argument is ignored and the name is read from devices by index, so that vector
      // and the list model must stay in the same order.
      String device          = (String) devices.get(index);

      // The standard device is shown in italics
      if (device.equals(standardDevice))
         setFont(italicFont);
      else
         setFont(dialogFont);

      setText(device);

      // Selected rows use fixed white on black, not the list's own selection colors.
      if(isSelected) {
         setForeground(Color.white);
         setBackground(Color.black);
      }
      else {
         setBackground(backgroundColor);
         setForeground(foregroundColor);
      }

      // The same instance is returned for every cell, so font, text and both colors must be set on
      // each call.
      return this;
   }
}

/*
 * Adapts a HalftoneModelType5 to a Swing table with one row per separation and eight fixed
 * columns: name, angle, frequency, dot shape, plate curve and print curve, each curve with an
 * extra edit column. The constructor registers the model as an observer of the halftone set, and
 * every notification becomes a full table refresh. Reads go through getValueAt. Angle, frequency
 * and dot shape edits in setValueAt swap the row's halftone for a variant from its own
 * getScreenFor lookups and store it back with replace under the separation name. Curve edits
 * instead set the profile on the row's existing halftone.
 */
package de.ralvimex.std.gui;

import de.ralvimex.dotgain.PlateProfileModel;
import de.ralvimex.dotgain.PlateProfileSelectionModel;
import de.ralvimex.dotgain.PrintProfileModel;
import de.ralvimex.dotgain.PrintProfileSelectionModel;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.ps.HalftoneModelType1;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.ps.HalftoneModelType6;
import de.ralvimex.std.ps.SingleColorHalftoneModel;
import de.ralvimex.std.util.Resolution;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class HalftoneTableModel
    extends AbstractTableModel
    implements Observer
{
    /**
     * Halftone set shown by this table; row indexes are passed straight to its get and getName, so
     * row order is the set's element order.
     */
    private HalftoneModelType5 ht;

    /**
     * Column indexes; they must stay 0 to 7 and match getColumnCount, getColumnName and the
     * switches in getValueAt and setValueAt.
     */
    public static final int NAME_COLUMN          = 0;
    public static final int ANGLE_COLUMN         = 1;
    public static final int FREQ_COLUMN          = 2;
    public static final int SPOT_COLUMN          = 3;

    /**
     * Each curve has a display column and an edit column that share one value in getValueAt and
     * one setter in setValueAt.
     */
    public static final int PLATECURVE_COLUMN    = 4;
    public static final int PLATECURVEEDIT_COLUMN= 5;

    public static final int PRINTCURVE_COLUMN    = 6;
    public static final int PRINTCURVEEDIT_COLUMN= 7;

    public HalftoneTableModel(HalftoneModelType5 ht) {
        this.ht = ht;
        // Registers for change notifications from the set, which update turns into table
        // refreshes.
        ht.addObserver(this);
    }

    public void update(Observable o, Object arg) {
        // Ignores which observable and argument triggered the call and re-reads every cell, so row
        // count changes are picked up as well.
        fireTableDataChanged();
    }

    public String getColumnName(int column) {
        switch(column) {
            case NAME_COLUMN:
                return getMessage("HalftoneTableModel.Name");
            case ANGLE_COLUMN:
                return getMessage("HalftoneTableModel.Angle");
            case FREQ_COLUMN:
                return getMessage("HalftoneTableModel.Frequency");
            case SPOT_COLUMN:
                return getMessage("HalftoneTableModel.DotShape");

            case PLATECURVE_COLUMN:
                return getMessage("HalftoneTableModel.PlateCurve");
            case PLATECURVEEDIT_COLUMN:
                return getMessage("HalftoneTableModel.Edit");

            case PRINTCURVE_COLUMN:
                return getMessage("HalftoneTableModel.PrintCurve");
            case PRINTCURVEEDIT_COLUMN:
                return getMessage("HalftoneTableModel.Edit");
            default:
                return "oups";
        }
    }

    public int getRowCount() {
        return ht.getSize();
    }

    public int getColumnCount() {
        // Fixed at eight, one per column constant.
        return 8;
    }

    public Object getValueAt(int row, int column) {
        // Fetched once for all columns, although the name column reads the set directly.
        SingleColorHalftoneModel sCHT = ht.get(row);
        switch (column) {
            case NAME_COLUMN:
                return ht.getName(row);
            // Angle and frequency both return the whole row halftone, not a number, so whatever
            // renders or edits these cells receives the object itself.
            case ANGLE_COLUMN:
                return sCHT;
            case FREQ_COLUMN:
                return sCHT;
            case SPOT_COLUMN:
                return sCHT.getDotShape();
            case PLATECURVE_COLUMN:
            case PLATECURVEEDIT_COLUMN:
                // A new selection model is built on each call, listing the shared plate profile
                // group with the row's current plate profile selected; the edit column gets the
                // same kind of object.
                PlateProfileSelectionModel plateSelectionModel =
                        new PlateProfileSelectionModel(SingleColorHalftoneModel.getPlateProfileGroup());
                plateSelectionModel.setSelectedModel(sCHT.getPlateProfileModel());
                return plateSelectionModel;
            case PRINTCURVE_COLUMN:
            case PRINTCURVEEDIT_COLUMN:
                // The print choices are built from the row's plate profile, so the list offered
                // depends on which plate curve is set.
                PrintProfileSelectionModel printSelectionModel =
                        new PrintProfileSelectionModel(sCHT.getPlateProfileModel());

                printSelectionModel.setSelectedModel(sCHT.getPrintProfileModel());
                return printSelectionModel;
            default:
                return "oups";
        }
    }

    public boolean isCellEditable(int row, int column) {
        SingleColorHalftoneModel singleColorHalftone = ht.get(row);
    
        // Type 1 rows allow editing every column but the name.
        if (singleColorHalftone instanceof HalftoneModelType1)
            return column != NAME_COLUMN;
        else {
            // Any row not of type 1 is treated as type 6; an FM row also locks angle and
            // frequency, leaving dot shape and both curve pairs editable.
            HalftoneModelType6 ht6 = (HalftoneModelType6)singleColorHalftone;
            if (ht6.isFM())
                return (column != NAME_COLUMN && column != FREQ_COLUMN && column != ANGLE_COLUMN);
            else
                return column != NAME_COLUMN;
        }
    }

    public void setValueAt(Object value, int row, int column) {
        // Text entered into a cell whose current value is a Double is parsed first; bad text such
        // as "abc" puts the current value back, so the edit is dropped rather than failing.
        if(value instanceof String
          && getValueAt(row, column) instanceof Double){
            try {
                value = new Double( (String) value);
            }
            catch (NumberFormatException nfe) {
                value = getValueAt(row, column);
            }
        }
        SingleColorHalftoneModel singleColorHalftone = ht.get(row);
        // The separation name is the key replace uses to put a variant in place of this row.
        String sepName = ht.getName(row);
        switch (column) {
            case ANGLE_COLUMN:
            {
                // The angle arrives as text and the row halftone resolves it to a variant; a
                // NumberFormatException from the lookup is swallowed, leaving the row unchanged.
                String angle = (String)value;
                try {
                    SingleColorHalftoneModel forAngle = singleColorHalftone.getScreenForAngle(angle);
                    if(forAngle != null) {
                        ht.replace(sepName, forAngle);
                    }
                    else
                        JOptionPane.showMessageDialog(null, "Angle not available");
                }
                catch(NumberFormatException e) {}
                break;
            }
            case FREQ_COLUMN:
                // A null value leaves the row unchanged; otherwise it must already be a
                // Resolution, and the variant is looked up with false as the second argument.
                if(value != null) {
                    Resolution frequency = (Resolution) value;

                    SingleColorHalftoneModel forFrequency =
                        singleColorHalftone.getScreenForFrequency(frequency, false);
                    if (forFrequency != null)
                        ht.replace(sepName, forFrequency);
                    else
                        JOptionPane.showMessageDialog(null, "Frequency not available");
                }
                break;
            case SPOT_COLUMN:
            {
                String shape = (String)value;
                // The dot shape lookup also gets the separation name; no match shows a message and
                // keeps the row.
                SingleColorHalftoneModel forDotShape =
                        singleColorHalftone.getScreenForDotShape(shape, sepName);
                if (forDotShape != null)
                    ht.replace(sepName, forDotShape);
                else
                    JOptionPane.showMessageDialog(null, "Dot Shape not available");
                break;
            }
            case PLATECURVE_COLUMN:
            case PLATECURVEEDIT_COLUMN:
                // Changes the existing row halftone in place rather than replacing it, passing the
                // set's isUpdatePrintModel flag along with the new plate profile.
                ht.get(row).setPlateProfileModel((PlateProfileModel)value, ht.isUpdatePrintModel());
                break;
            case PRINTCURVE_COLUMN:
            case PRINTCURVEEDIT_COLUMN:
                // Sets the print profile on the row halftone in place, without a replace call.
                ht.get(row).setPrintProfileModel((PrintProfileModel)value);
                break;
            default:
                 // Reached for the name column and any index outside 0 to 7.
                 throw new RuntimeException("This column is not editable" + column);
        }
    }

    /**
     * Returns the class of the first row's value if all halftones are of
     * type 1 or all of type 6, otherwise Object.
     *
     * @param c int
     * @return Class
     */
    public Class getColumnClass(int c) {
        // Only homogeneous sets report a specific class; mixed sets fall back to Object.
        if(ht.areAllElementsOfType(HalftoneModelType1.class) 
           || ht.areAllElementsOfType(HalftoneModelType6.class)) {
            // Row 0 stands for the whole column, so for angle and frequency this is the halftone's
            // own class.
            return getValueAt(0, c).getClass();
        }
        else {
            return Object.class;
        }
    }

    /** Used to construct the message catalogue */
    private static MessageCatalogue msgCat_m = new MessageCatalogue(
        "std.gui", "HalftoneDialog");

    /** Shortcut for msgCat_m.getMessage(Object string) */
    private static String getMessage(String key)
    {
        // Keys are resolved in the catalogue built from std.gui and HalftoneDialog, which supplies
        // every column header.
        return msgCat_m.getMessage(key);
    }

    /** Shortcut for msgCat_m.getMessage(Object string, Object args) */
    private static String getMessage(String key, Object[] args)
    {
        return msgCat_m.getMessage(key, args);
    }
}

/*
 * Holds per-area settings. An area starts as a field-by-field copy of the NTF header values and
 * then takes overrides from its area directory entry, with agfNumber naming its AGF file. The
 * added fields keep the defaults below unless a directory entry of a late enough version sets
 * them.
 */
package de.ralvimex.lasercontrol.fileformats;

import java.lang.reflect.Field;

/**
 * Class collecting all relevant data for one area.
 * The data copied from the NTFParameter object can be replaced
 * by data from the area directory entry.
 */
public class AreaParameter extends NTFParameter implements Cloneable {

    /** AGF number, same as the entry in the area directory
     *  that this object has been created from.
     */
    public int          agfNumber;

    /** Interrupt engraving mode. */
    public enum InterruptMode {
        /** No print interrupt. */
        NO_INTERRUPT,

        /** Interrupt printing after this area has been printed. */
        INTERRUPT_AFTER_AREA,

        /** Interrupt printing before this area has been printed. */
        INTERRUPT_BEFORE_AREA
    }
    public InterruptMode interruptMode = InterruptMode.NO_INTERRUPT;

    /** Brush motion mode. */
    public enum BrushMode {
        /** The brush does not advance or return. */
        NO_BRUSH,

        /** The brush advances. */
        ADVANCE_BRUSH,

        /** The brush returns. */
        RETURN_BRUSH,
        
        /** The brush advances and returns. */
        BOTH_BRUSH
    }
    public BrushMode brushMode = BrushMode.NO_BRUSH;
 
    /** Use the cleaning exhauster.
     */
    public boolean cleanExhauster;

    /** The area image is mirrored in X direction.
     */
    public boolean imageMirrorX;
    
    /** LUT being applied to area by index.
     */
    public int     lutIndex;
        

    /**
     * Copies, by reflection, each field declared directly in the argument's runtime class onto the
     * public field of the same name here. A field that has no public counterpart or cannot be read
     * is reported with a stack trace and skipped, so it keeps its default. Passing an
     * AreaParameter would also copy its agfNumber over the one just set.
     */
    public AreaParameter(int agfNumber, NTFParameter parameter) {
        this.agfNumber = agfNumber;

        // use all parameters from the original parameter object
        Field[] fields = parameter.getClass().getDeclaredFields();
        Field myfield;
        for (Field field : fields) {
            try {
                // look for a field with the same name in this class
                myfield = this.getClass().getField(field.getName());
                // and assign the original object field value to the copy
                myfield.set(this, field.get(parameter));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}

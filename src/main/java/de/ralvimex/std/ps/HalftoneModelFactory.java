package de.ralvimex.std.ps;

import de.ralvimex.std.error.ErrorManager;

/**
 * <p>Title: HalftoneModelFactory</p>
 *
 * <p>Description:The HalftoneModel Factory creates the appropriate
 * Halftone Models for PostScript Dictionaries</p>
 *
 */
public class HalftoneModelFactory {
    private HalftoneModelFactory() {
    }

    public static final PSName HALFTONETYPE = new PSName("HalftoneType");
    /**
     * creates a Halfone model from a PostScript dictionary. Half tone type
     * 1 and 6 are supported
     *
     * @param dict the dictionary defining the screen
     * @return the halftone model, or null if it could not be created
     */
    public static SingleColorHalftoneModel createHalftoneModel(PSDict dict) {
        // A missing HalftoneType, a non-integer value or a type other than 1 or 6 all fall through
        // to the error report and a null return, so callers must check for null.
        if (dict.get(HALFTONETYPE) != null) {
            PSObject htt = dict.get(HALFTONETYPE);
            if (htt instanceof PSInt) {
                PSInt htti = (PSInt) htt;
                SingleColorHalftoneModel result = null;
                if (htti.intValue() == 1) {
                    result = new HalftoneModelType1(dict);
                }
                if (htti.intValue() == 6) {
                    result = new HalftoneModelType6(dict);
                }
                if (result != null) {
                    return result;
                }
            }
        }
        // This is the only failure path; it reports the whole dictionary and returns null rather
        // than throwing.
        ErrorManager.showError("can not create HalftoneModel = " + dict,
                               ErrorManager.FATAL_EXIT);
        return null;
    }


}

package de.ralvimex.psfrontend;

import de.ralvimex.std.gui.filechooser.ACFileChooser;
import de.ralvimex.std.gui.filechooser.FileChooser;
import de.ralvimex.std.gui.filechooser.XJFileChooser;

/**
 * This class provides GUI components according to the configuration.
 * <p>
 * The method "setConfig(PSConfig)" should be called before any other method is used;
 * otherwise a default PSConfig is used.
 *
 * @see         de.ralvimex.psfrontend.PSConfig
 */
class GUIFactory {

    /**
     * Starts with a default PSConfig so createFileChooser works even if setConfig is never called;
     * one config is shared by all callers.
     */
    private static PSConfig config_m = new PSConfig();

    /**
     * Set the PSConfig which this class uses to present the GUI accordingly.
     *
     * @param cfg   The PSConfig to use.
     */
    public static void setConfig(PSConfig cfg) {
        // Affects only choosers created afterwards, since a chooser is built without a reference
        // to the config.
        config_m = cfg;
    }
    
    /**
     * Returns a file chooser according to the configuration made.
     * 
     * @return      ACFileChooser for the second edition, otherwise XJFileChooser
     * @see         de.ralvimex.std.gui.filechooser.ACFileChooser
     * @see         de.ralvimex.std.gui.filechooser.XJFileChooser
     */
    public static FileChooser createFileChooser() {
        // The edition is checked on every call, so the result follows whichever config is current
        // at that moment.
        if (config_m.isSecondEdition()) {
            return new ACFileChooser();
        } else {
            return new XJFileChooser();
        }
    }
        
}

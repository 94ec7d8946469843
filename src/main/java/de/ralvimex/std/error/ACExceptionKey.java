package de.ralvimex.std.error;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;

import java.util.Locale;

/**
 * Exceptions send within the framework. These exception does not contain just a message, but a resourcebundle and
 * a key. So errors can relatively simple be localized in the top level classes. And lower level classes only have to
 * know which key to throw.
 */
public class ACExceptionKey extends Exception {
    private static String rcsID = "$Id: ACExceptionKey.java,v 1.4 2000/02/25 16:32:18 dev Exp $";
    protected Object[] args_m = null;


    /**
     * The key "Unknown" is stored as the message and is looked up in the catalogue like any other
     * key.
     */
    public ACExceptionKey() {
        super("Unknown");
    }

    // -----------------------------------------------------------------------------------------
    /*
     *  Constructor
     */
    public ACExceptionKey(String key) {
        super(key);
    }


    // -----------------------------------------------------------------------------------------
    /*
     *  Constructor
     */
    public ACExceptionKey(String key, Object[] args) {
        super(key);
        args_m = args;
    }


    // -----------------------------------------------------------------------------------------
    /**
     * Get the message key for this exception.
     *
     * @return The message key.
     */
    public String getKey() {
        // The Throwable message holds the key, not readable text. getMessage is overridden, so
        // super.getMessage is the only way back to the raw key.
        return super.getMessage();
    }


    // -----------------------------------------------------------------------------------------
    /**
     * Get a message for this exception in the current locale.
     *
     * @return The message
     */
    public String getMessage() {
        return getMessage(ArtCom.getLocale());
    }


    // -----------------------------------------------------------------------------------------
    /**
     * Get a message for this exception in the specified locale.
     *
     * @param loc The locale of the message.
     * @return The message
     */
    public String getMessage(Locale loc) {
        String key = super.getMessage();
        // The catalogue is chosen by getClass(), so a subclass reads its own package and class
        // catalogue, not the one for ACExceptionKey. It is built anew on every call.
        MessageCatalogue mc = new MessageCatalogue(ArtCom.getPackageName(getClass()), ArtCom.getClassName(getClass()), loc, ArtCom.getDefaultLocale());
        // Null and empty argument arrays both take the plain lookup without arguments.
        if (args_m != null && args_m.length != 0) {
            return mc.getMessage(key, args_m);
        } else {
            return mc.getMessage(key);
        }
    }

}   // CLASS ACExceptionKey

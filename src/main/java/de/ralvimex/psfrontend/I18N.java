package de.ralvimex.psfrontend;

import de.ralvimex.std.MessageCatalogue;

/**
 * Access to the message catalogue for internationalisation.
 * Use the message identifiers in your code to ensure easy translation.
 */
public abstract class I18N {
	
	/**
	 * Created once when the class loads and shared by every caller; the class has only static
	 * members and is used without instances.
	 */
	private static MessageCatalogue msgCat_m = new MessageCatalogue("psfrontend");												
											 
    /**
     * Retrieves the String described by <CODE>key</CODE>.
     *
     * @param key   the message identifier
     * @return      the <code>String</code> 
     */
    public static String getMessage(String key) {
        return msgCat_m.getMessage(key);
    }

    /**
     * Retrieves the String described by <CODE>key</CODE>, with the supplied
     * arguments inserted.
     *
     * @param key   the message identifier
     * @param args  an array of arguments that are inserted into the message.
     * @return      the <code>String</code> 
     */
    public static String getMessage(String key, Object[] args) {
        return msgCat_m.getMessage(key, args);
    }
}

package de.ralvimex.libartcom;

import de.ralvimex.libartcom.jni.JNIMessages;
import de.ralvimex.std.util.StreamUtils;

import java.io.UnsupportedEncodingException;

/**
 * A class for convenience for accessing ArtCom messages.
 * 
 * This is almost a one to one representation of the
 * native functions in libArtCom's libMessages. 
 */
public class Messages extends JNIMessages {

    /**
     * Requests reading a message catalog.
     * @param catName Name of the catalog.
     * @see #ReloadAllMsgCats
     */
    public static void UseMsgCat(String catName) {
        // The native catalog calls are made while holding the shared LibArtCom lock.
        synchronized (LibArtCom.getInstance()) {
            JNI_Messages_UseMsgCat(catName);
        }
    }

    /**
     * Re-reads all message catalogs.
     * @see #UseMsgCat
     */
    public static void ReloadAllMsgCats() {
        synchronized (LibArtCom.getInstance()) {
            JNI_Messages_ReloadAllMsgCats();
        }
    }

    /**
     * Used for accessing messages.
     * 
     * <p>Before accessing messages from a specific catalog, the catalog
     * must be registered using UseMsgCat().
     * @param section Section within the catalog.
     * @param num Message number within the section.
     * @return Message text if found; else an empty String.
     * @see #GetForeignMsg
     */
    public static String GetMsg(String section, int num) {
        // The buffer comes from a shared pool and is returned by freeBuffer once the text has been
        // decoded. Only the native call holds the lock.
        byte buffer[] = StreamUtils.getBuffer();
        String result;
        int count;
        synchronized (LibArtCom.getInstance()) {
            count = JNI_Messages_GetMsg(section, num, buffer, buffer.length);
        }
        // Zero and negative counts both give "", so a missing message cannot be told apart from an
        // empty one.
        if (count > 0) {
            try {
                // ISO-8859-15 is not among the charsets every Java runtime must provide. If it is
                // absent, the result is "".
                result = new String(buffer, 0, count, "ISO-8859-15");
            } catch (UnsupportedEncodingException e) {
                result = "";
            }
        } else {
            result = ""; // nothing found -> empty message
        }
        StreamUtils.freeBuffer(buffer);
        return result;
    }

    /**
     * Like GetMsg() for foreign international message catalogs.
     * @param language Language for the catalog.
     * @param section Section within the catalog.
     * @param num Message number within the section.
     * @return Message text if found; else null.
     * @see #GetMsg
     */
    public static String GetForeignMsg(String language, String section, int num) {
        byte buffer[] = StreamUtils.getBuffer();
        String result;
        int count;
        synchronized (LibArtCom.getInstance()) {
            count = JNI_Messages_GetForeignMsg(language, section, num, buffer, buffer.length);
        }
        // Unlike GetMsg, only a negative count gives null. A count of 0 gives "".
        if (count >= 0) {
            try {
                result = new String(buffer, 0, count, "ISO-8859-15");
            } catch (UnsupportedEncodingException e) {
                result = "";
            }
        } else {
            result = null;
        }
        StreamUtils.freeBuffer(buffer);
        return result;
    }

    /**
     * Prints the system-language text and three foreign catalogs. A missing foreign text prints as
     * 'null'.
     */
    private static void showMessage(String section, int num) {
        System.out.println("Section " + section + ", message " + num + ":");
        String message = GetMsg(section, num);
        System.out.println("  Systemsprache: '" + message + "'");
        message = GetForeignMsg("eng", section, num);
        System.out.println("  englisch:         '" + message + "'");
        message = GetForeignMsg("deu", section, num);
        System.out.println("  deutsch:          '" + message + "'");
        message = GetForeignMsg("pol", section, num);
        System.out.println("  polnisch:         '" + message + "'");
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Hinweis: Damit hier andere Sprachen ausgegeben werden, müssen die");
        System.out.println("         Message-Texte der anderen Sprachen compiliert sein.");
        System.out.println("         Auf den Entwickler-Rechnern ist das in der Regel nicht der Fall.");

        String catalog = "IMAGEmsg";
        System.out.println("Lade Nachrichten aus Katalog " + catalog);
        Messages.UseMsgCat(catalog);

        Messages.showMessage("CANON", 4);
        
        Messages.showMessage("EBVtpBas", 2);
        Messages.showMessage("EBVtpBas", 9999);
        Messages.showMessage("GibsNich", 1);
    }
}

package de.ralvimex.libartcom.jni;

/**
 * MessageLib functions
 */
public class JNIMessages {

    /**
     * \defgroup group_MessageLib MessageLib
     *
     * This libArtCom module covers all functionality that is used
     * to load applications messages from message catalogues.
     *
     * <b>Note (1):</b> this module alters the ANSI C environment
     * variable LANG, so it is recommended to not call the functions of
     * this module at sub processes.
     */

    /**
     * select and load a message catalogue
     *
     * Before using any of the following functions
     * this function has to be called at least once.
     *
     * <b>Note:</b> a message catalogue will be reloaded on every call.
     *
     * @param catName name of catalogue
     *
     * \ingroup group_MessageLib
     */
    public static void JNI_Messages_UseMsgCat( String catName ){
        JNIMessagesJNI.JNI_Messages_UseMsgCat( catName );
    }

    /**
     * reload all loaded catalogues
     *
     * \ingroup group_MessageLib
     */
    public static void JNI_Messages_ReloadAllMsgCats(){
        JNIMessagesJNI.JNI_Messages_ReloadAllMsgCats();
    }

    /**
     * get a message
     *
     * \param section name of section in selected message catalogue.
     *        If NULL is given, the default section is used.
     * \param num number of the message to be get .
     * \param buffer contains the message if it could be found. Otherwise it is a pointer to ""
     * \param maxlen the buffer's capacity
     * \return real length of this message
     *
     * \ingroup group_MessageLib
     */
    public static int JNI_Messages_GetMsg( String section, int num, byte[] buffer, int maxlen ) {
        // buffer receives raw message bytes, and maxlen is passed as given, not checked against
        // buffer.length. The return value is the full message length, so a result above maxlen
        // means the text did not fit. For example, with maxlen 100 a result of 120 means at least
        // 20 bytes are missing.
        return JNIMessagesJNI.JNI_Messages_GetMsg(section, num, buffer, maxlen);
    }

    /**
     * get a message in another that the actual language
     *
     * \param language Language name of message catalogue. If NULL is given, default is used.
     * \param section see #JNI_Messages_GetMsg.
     * \param num see #JNI_Messages_GetMsg.
     * \param buffer see #JNI_Messages_GetMsg.
     * \param maxlen see #JNI_Messages_GetMsg.
     * \return see #JNI_Messages_GetMsg.
     *
     * \ingroup group_MessageLib
     */
    public static int JNI_Messages_GetForeignMsg( String language, String section, int num, byte[] buffer, int maxlen ) {
        // The same length check applies here: compare the result with maxlen.
        return JNIMessagesJNI.JNI_Messages_GetForeignMsg(language, section, num, buffer, maxlen);
    }
}

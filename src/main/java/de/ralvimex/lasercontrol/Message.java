package de.ralvimex.lasercontrol;

import de.ralvimex.libartcom.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Text message which can be printed to log file and/or passed to GUI as multi-language message.
 *
 * The message table is the message catalog LASERCONTROLmsg.
 */
public class Message {

    /**
     * Shared by all messages. A change affects only messages built afterwards, since translation
     * happens in init.
     */
    public static String language = "deu";

    private static String msgSection = "Message";
    private Level level;
    private String text;
    private String textI18N = null;

    public static void setLanguage(String lang) {
        language = lang;
    }

    public Message(Level level, String msgCatSection, int msgId, String msg) {
        init(level, msgCatSection, msgId, msg);
    }

    public Message(Level level, String msgCatSection, int msgId, String msg, int intParam) {
        init(level, msgCatSection, msgId, msg, intParam);
    }

    public Message(Level level, String msgCatSection, int msgId, String msg, int intParam1,
                   int intParam2) {
        init(level, msgCatSection, msgId, msg, intParam1, intParam2);
    }

    public Message(Level level, String msgCatSection, int msgId, String msg, String strParam,
                   int intParam1, int intParam2) {
        init(level, msgCatSection, msgId, msg, strParam, intParam1, intParam2);
    }

    public Message(Level level, String msgCatSection, int msgId, String msg, double doubleParam) {
        init(level, msgCatSection, msgId, msg, doubleParam);
    }

    public Message(Level level, String msgCatSection, int msgId, String msg, double doubleParam1,
                   double doubleParam2) {
        init(level, msgCatSection, msgId, msg, doubleParam1, doubleParam2);
    }

    public Message(Level level, String msgCatSection, int msgId, String msg, String strParam) {
        init(level, msgCatSection, msgId, msg, strParam);
    }

    public Message(Level level, String msgCatSection, int msgId, String msg, String strParam1,
                   String strParam2) {
        init(level, msgCatSection, msgId, msg, strParam1, strParam2);
    }

    public Message(Level level, String msgCatSection, int msgId, String msg, String strParam1,
                   String strParam2, String strParam3) {
        init(level, msgCatSection, msgId, msg, strParam1, strParam2, strParam3);
    }

    public Message(Level level, String msgCatSection, int msgId, String msg, double param1, double param2,
            long param3) {
        init(level, msgCatSection, msgId, msg, param1, param2, param3);
    }

    /**
     * Initializes messages with variable number and type of parameters.
     *
     * This method does not provide a compile time check.
     */
    private void init(Level level, String msgCatSection, int msgId, String msg, Object... args) {
        this.level = level;
        text = msg;
        // A null from the catalog falls back to the English text, so textI18N is never null after
        // init.
        textI18N = Messages.GetForeignMsg(language, msgCatSection, msgId);
        if (textI18N == null) {
            textI18N = msg;
        }

        // keep the unformatted text if format and arguments do not match
        try {
            // String.format ignores surplus arguments but throws on missing or mismatched ones,
            // such as %d given a double; the text then stays unformatted. Example: "Exhauster not
            // ready within %d milliseconds" with 12 gives "Exhauster not ready within 12
            // milliseconds".
            text = String.format(text, args);
        } catch (Exception e) {
            System.err.println("Unexpected format in english message " + msgId + " from '"
                + msgCatSection + ":\n" + e);
        }

        // keep the unformatted text if format and arguments do not match
        try {
            // Formatted separately from the English text, so a mismatched translation leaves only
            // textI18N unformatted.
            textI18N = String.format(textI18N, args);
        } catch (Exception e) {
            System.err.println("Unexpected format in I18N message " + msgId + " from '"
                + msgCatSection + ":\n" + e);
        }
    }

    public Level getLevel() {
        return level;
    }

    /**
     * Get single character representing level suitable for GUI:
     * 'I' for info, 'W' for warning, 'E' for error.
     *
     * @return corresponding single character.
     */
    private char getLevelChar() {
        if (level == Level.INFO) {
            return 'I';
        } else if (level == Level.WARNING) {
            return 'W';
        } else {
            return 'E';
        }
    }

    public static Level getLogLevelFromString(String str) {
        // Any string other than "I" or "W" yields SEVERE, and a null argument throws.
        if (str.equals("I")) {
            return Level.INFO;
        } else if (str.equals("W")) {
            return Level.WARNING;
        } else {
            return Level.SEVERE;
        }
    }

    public String getTextI18N() {
        if (textI18N == null) {
            return text;
        } else {
            return textI18N;
        }
    }

    /**
     * Write message to log.
     *
     * @param log  The log to write to.
     */
    public void log(Logger log) {
        log.log(level, text);
    }

    /**
     * Write message to log and append it to machine status.
     *
     * @param log  The log to write to.
     * @param status The status where the message is remembered.
     */
    public void log(Logger log, MachineStatus status) {
        log.log(level, text);
        if (status != null) {
            // Stored in the form addMessage documents, such as "E0:" followed by the translated
            // text; the log gets the English text.
            status.addMessage(level, getLevelChar() + "0:" + getTextI18N());
        }
    }

    /**
     * Append text of an input signal.
     *
     * @param signal Signal id in Beckhoff terminology
     * @param isMissing whether signal is missing, else exceeding
     */

    public void appendInSignal(int signal, boolean isMissing) {
        String addText;
        String addTextI18N;
        // Both suffixes take two %s: the ADDI-DATA pin, then the Beckhoff pin. The suffix is
        // formatted on its own, so % signs already in text do not matter.
        if (isMissing) {
            addText = " (signal %s / %s missing)";
            addTextI18N = Messages.GetForeignMsg(language, msgSection, 1);
        } else {
            addText = " (signal %s / %s)";
            addTextI18N = Messages.GetForeignMsg(language, msgSection, 2);
        }
        text += String.format(addText, InSignals.getAddiDataPin(signal, true),
                              InSignals.getBeckhoffPin(signal));
        // Without a catalog entry the translated text gets no suffix, while the English text
        // always does.
        if (textI18N != null && addTextI18N != null) {
            textI18N += String.format(addTextI18N, InSignals.getAddiDataPin(signal, true),
                                      InSignals.getBeckhoffPin(signal));
        }

    }

    @Override
    public String toString() {
        return text + " (" + textI18N + ')';
    }

    /**
     * Prints the English and translated text of a few sample messages.
     */
    public static void main(String[] args) {
        Message  messages[] = {
            new Message(Level.FINE, "test", 1, "Some english text"),
            new Message(Level.FINE, "EGRARequest", 3, "Exhauster not ready within %d milliseconds", 12),
            new Message(Level.FINE, "EGRARequest", 8, "Could not reach rotation speed %.0f rpm. "
                        + "The rotation speed is unchanged at %.1f rpm for more than %d seconds.",
                        42.0, 43.0, 44L)
        };
        for (int i = 0; i < messages.length; i++) {
            System.err.println("Message " + i + ":");
            System.err.println("  English: " + messages[i].text);
            System.err.println("  I18N:    " + messages[i].textI18N);
        }
    }

    static {
        // Runs once when the class loads, before any constructor can call GetForeignMsg.
        Messages.UseMsgCat("LASERCONTROLmsg");
    }
}

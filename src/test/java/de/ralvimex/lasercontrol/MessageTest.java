/*
 * Checks how Message builds its text: the formatted English text, followed in parentheses by the
 * catalogue's translation, the fallback when the catalogue has no entry, and the signal note that
 * appendInSignal adds.
 */
package de.ralvimex.lasercontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.logging.Level;

import org.junit.jupiter.api.Test;

class MessageTest
{
    /** English text from the code, the German one from the catalogue LASERCONTROLmsg. */
    @Test
    void formatsTheEnglishAndTheCataloguedText()
    {
        Message m = new Message(Level.WARNING, "EGRARequest", 3, "Exhauster not ready within %d milliseconds", 12);
        String text = m.toString();
        assertTrue(text.startsWith("Exhauster not ready within 12 milliseconds ("), text);
        // Takes the part between the first " (" and the final ")", which is the translated text;
        // it must differ from the English text but still contain the formatted 12.
        String i18n = text.substring(text.indexOf(" (") + 2, text.length() - 1);
        assertNotEquals("Exhauster not ready within 12 milliseconds", i18n);
        assertTrue(i18n.contains("12"), i18n);

        // without a catalogue entry both texts are the English one; a wrong argument keeps the format
        assertEquals("Some text 5 (Some text 5)", new Message(Level.INFO, "test", 999, "Some text %d", 5).toString());
        assertEquals("Some text %d (Some text %d)", new Message(Level.INFO, "test", 999, "Some text %d", 5.0).toString());

        Message signal = new Message(Level.INFO, "test", 999, "Emergency stop active");
        // Signal 45 with true adds a parenthesised note that begins with "signal " and ends with "
        // missing)"; the test checks only those two ends, not the signal's name.
        signal.appendInSignal(45, true);
        assertTrue(signal.toString().startsWith("Emergency stop active (signal "), signal.toString());
        assertTrue(signal.toString().contains(" missing)"), signal.toString());
    }
}

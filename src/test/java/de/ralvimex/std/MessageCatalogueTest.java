/*
 * Checks how MessageCatalogue finds message files by package and locale: lookups with defaults and
 * with arguments, an error that appears only when a missing catalogue is first used, and exception
 * messages read from their class's catalogue.
 */
package de.ralvimex.std;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.std.gui.ValueTextFieldException;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class MessageCatalogueTest {

  @Test
  void findsTheEnglishCatalogueForTheLocalesArtComSets() {
    // ArtCom maps LANGUAGE en to en_EN and deu to de_DE; both reach the English catalogue
    for (Locale l : new Locale[] { ArtCom.getLocale(), ArtCom.getLocale("deu") }) {
      MessageCatalogue mc = new MessageCatalogue("std.gui", "stdgui", l, ArtCom.getDefaultLocale());
      assertEquals("Cancel", mc.getMessage("ACButtonCancel"));
      // The second argument is the text returned when the key is missing.
      assertEquals("no such key", mc.getMessage("NoSuchKey", "no such key"));
    }
    MessageCatalogue fc = new MessageCatalogue("std.io", "ACFile");
    // The arguments fill the message's placeholders in order, a and then b.
    assertEquals("Cannot copy the file a to b", fc.getMessage("CopyFile", new Object[] { "a", "b" }));
  }

  @Test
  void aMissingCatalogueFailsAtTheFirstMessageWithItsFileName() {
    // Construction does not load the file; the first getMessage does, so that is where the error
    // appears.
    MessageCatalogue mc = new MessageCatalogue("std.gui", "NoSuchCatalogue");   // no error yet
    RuntimeException e = assertThrows(RuntimeException.class, () -> mc.getMessage("x"));
    // The path is the package with slashes, a msg folder, the file name and a locale suffix, so
    // "std.gui" and "NoSuchCatalogue" give de/ralvimex/std/gui/msg/NoSuchCatalogue_en_.
    assertTrue(e.getMessage().startsWith("Cannot load the message file de/ralvimex/std/gui/msg/NoSuchCatalogue_en_"),
        e.getMessage());
  }

  @Test
  void exceptionKeysAreLookedUpInTheCatalogueOfTheirClass() {
    assertEquals("'12a' is not a whole number",
        new ValueTextFieldException("Integer.wrongvalue", new Object[] { "12a" }).getMessage());
    assertEquals("Wrong value", new ValueTextFieldException().getMessage());
  }
}

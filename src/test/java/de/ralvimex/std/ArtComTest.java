/*
 * Checks that ArtCom.getTempFile gives distinct names in ArtCom's temp folder with the given
 * suffix, and that cleanAllTempFiles removes the registered files and folders, a folder's content
 * included, while the one obtained with true survives.
 */
package de.ralvimex.std;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class ArtComTest {

  @Test
  void tempFilesGetUniqueNamesAndOnlyTheRegisteredOnesAreCleaned() throws Exception {
    // With false as the last argument the file is registered for cleaning; kept, obtained with
    // true, is left out.
    File a = ArtCom.getTempFile(".txt", this, false);
    File b = ArtCom.getTempFile(".txt", this, false);
    File kept = ArtCom.getTempFile(".txt", this, true);
    assertNotEquals(a, b);
    assertTrue(a.getPath().startsWith(ArtCom.getTempDirPath()), a.getPath());
    assertTrue(a.getName().endsWith(".txt"), a.getName());

    Files.writeString(a.toPath(), "a");
    // mkdir returning true shows that getTempFile only hands out a name; b is turned into a folder
    // here to prove that cleaning also removes folders.
    assertTrue(b.mkdir());                                   // a registered folder goes with its content
    Files.writeString(new File(b, "inner").toPath(), "x");
    Files.writeString(kept.toPath(), "kept");

    ArtCom.cleanAllTempFiles();                              // what the shutdown thread does

    assertFalse(a.exists());
    assertFalse(b.exists());
    assertTrue(kept.exists());
    // kept is never cleaned, so the test deletes it itself.
    kept.delete();
  }
}

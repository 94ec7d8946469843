/*
 * Copies a small folder tree with ACFile.copyTo in recursive mode, checks that each file arrived
 * with its content, then removes the copy with deleteRecursive. A copy whose target parent does
 * not exist fails with the catalogue's message.
 */
package de.ralvimex.std.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ACFileTest {

  @Test
  void copiesAFolderTreeAndDeletesIt(@TempDir Path dir) throws Exception {
    // createDirectories makes src and src/sub in one call.
    Path src = Files.createDirectories(dir.resolve("src/sub"));
    Files.writeString(dir.resolve("src/a.txt"), "one");
    Files.writeString(src.resolve("b.txt"), "two");
    File dst = dir.resolve("dst").toFile();

    // dst does not exist yet; copyTo creates it, because its parent exists.
    new ACFile(dir.resolve("src").toString()).copyTo(dst, true);   // ACFile copyTo --recursive
    assertEquals("one", Files.readString(dst.toPath().resolve("a.txt")));
    assertEquals("two", Files.readString(dst.toPath().resolve("sub/b.txt")));

    new ACFile(dst.getPath()).deleteRecursive();
    assertFalse(dst.exists());
  }

  @Test
  void aMissingTargetParentGivesTheCataloguesMessage(@TempDir Path dir) throws Exception {
    Files.createDirectories(dir.resolve("src"));
    // Two parent levels of the target are missing, so the copy cannot create its folder.
    File target = dir.resolve("no/such/dst").toFile();
    IOException e = assertThrows(IOException.class,
        () -> new ACFile(dir.resolve("src").toString()).copyTo(target, true));
    // The message holds the absolute path of the folder that could not be created.
    assertEquals("Cannot create the folder " + target.getAbsolutePath(), e.getMessage());
  }
}

/*
 * Checks which files ACFileFilter and FBFileFilter accept: names ending in a dot and one of the
 * given extensions, compared case-sensitively. ACFileFilter also passes every directory,
 * FBFileFilter only files, and both refuse null.
 */
package de.ralvimex.std.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.std.gui.filechooser.FBFileFilter;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ACFileFilterTest {

  @Test
  void matchesExtensionsAsGivenAndLetsDirectoriesPass(@TempDir Path dir) throws Exception {
    // The folder's name ends in .txt, an extension the filter does not list, so accepting it shows
    // that directories pass whatever their name.
    File sub = Files.createDirectory(dir.resolve("folder.txt")).toFile();
    ACFileFilter ps = new ACFileFilter(new String[] { "ps", "eps" }, "PostScript");

    assertTrue(ps.accept(new File(dir.toFile(), "a.ps")));
    // Only the last extension counts, so b.tar.eps matches eps.
    assertTrue(ps.accept(new File(dir.toFile(), "b.tar.eps")));
    assertFalse(ps.accept(new File(dir.toFile(), "c.PS")));      // callers add "PS" themselves
    // A name that equals the extension has no dot before it, so it is refused.
    assertFalse(ps.accept(new File(dir.toFile(), "ps")));
    assertFalse(ps.accept(new File(dir.toFile(), "d.pdf")));
    assertFalse(ps.accept(null));
    assertTrue(ps.accept(sub));
    assertEquals("PostScript", ps.getDescription());
    // With no description given, one is made from the extension: pdf gives *.pdf.
    assertEquals("*.pdf", new ACFileFilter("pdf").getDescription());
  }

  @Test
  void fbFilterTakesOnlyReadableFilesWithTheExtension(@TempDir Path dir) throws Exception {
    // A directory named x.ppd has the extension but is still refused.
    File sub = Files.createDirectory(dir.resolve("x.ppd")).toFile();
    // An empty file is enough to be accepted.
    File ppd = Files.createFile(dir.resolve("printer.ppd")).toFile();
    FBFileFilter fb = new FBFileFilter("ppd");

    assertTrue(fb.accept(ppd));
    assertFalse(fb.accept(sub));
    assertFalse(fb.accept(null));
    assertTrue(new FBFileFilter().accept(ppd));                  // no extension: every file
  }
}

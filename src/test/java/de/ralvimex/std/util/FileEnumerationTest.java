/*
 * Walks a folder tree with FileEnumeration and checks that it returns the files the filter accepts
 * from every subfolder.
 */
package de.ralvimex.std.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.ralvimex.std.io.ACFileFilter;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileEnumerationTest {

  @Test
  void walksAllSubfoldersForTheFilesTheFilterAccepts(@TempDir Path dir) throws Exception {
    Files.createDirectories(dir.resolve("a/b"));
    Files.createDirectories(dir.resolve("empty"));
    for (String name : new String[] { "1.pdf", "2.PDF", "a/3.pdf", "a/b/4.pdf", "a/b/5.ps" })
      Files.createFile(dir.resolve(name));

    // The extension is matched case-sensitively here, so 2.PDF and 5.ps are left out and the empty
    // folder adds nothing.
    FileEnumeration e = new FileEnumeration(dir.toFile(), new ACFileFilter("pdf"));
    List<String> found = new ArrayList<>();
    while (e.hasMoreElements())
      found.add(dir.relativize(((File) e.nextElement()).toPath()).toString());
    // Sorted so the comparison does not depend on the order of the enumeration.
    Collections.sort(found);

    assertEquals(List.of("1.pdf", "a/3.pdf", "a/b/4.pdf"), found);
  }
}

/*
 * Tests storing and loading a PSProfile, and the job dictionary the profile builds. A stored
 * profile gets an unknown key appended to its rc file, and a second profile loaded from the same
 * folder must equal the first. This shows that loading drops unknown keys and that equals compares
 * settings. Storing into a folder that does not exist must fail with a message naming it. The
 * second test parses the string from getParameterString back with PSParser and checks the input,
 * output and format entries.
 */
package de.ralvimex.psfrontend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSParser;
import de.ralvimex.std.ps.PSString;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PSProfileTest {

  @Test
  void savedProfileLoadsBackWithoutForeignKeys(@TempDir Path dir) throws Exception {
    Path prof = Files.createDirectory(dir.resolve("fine"));
    PSProfile saved = new PSProfile(prof.toString());
    saved.setCTLW(5);
    saved.setResolution(24.0);
    saved.setOutputPathCTFollowsIn(false);
    saved.store(prof.toString());
    Path rc = prof.resolve("fine.rc");                  // named after the profile folder
    // APPEND adds the line after everything store wrote, so the file still holds every saved key.
    Files.writeString(rc, "NotAProfileKey=1\n", StandardOpenOption.APPEND);

    PSProfile loaded = new PSProfile(prof.toString());
    // Before load the new profile holds its defaults, so it differs from the saved one. This shows
    // equals compares values rather than identity.
    assertNotEquals(saved, loaded);
    loaded.load(prof.toString());
    assertEquals(5, loaded.getCTLW());
    assertEquals(24.0, loaded.getResolution());
    assertFalse(loaded.isOutputPathCTFollowsIn());
    assertEquals(saved, loaded);                       // the foreign key is dropped on load

    // store does not create a missing profile folder. It throws an IOException whose message gives
    // the folder's name and its full path.
    IOException e = assertThrows(IOException.class, () -> saved.store(dir.resolve("missing").toString()));
    assertTrue(e.getMessage().equals("Cannot create the directory of profile missing (" + dir.resolve("missing") + ")"), e.getMessage());
  }

  @Test
  void submittedDictionaryNamesInputOutputAndFormat(@TempDir Path dir) throws Exception {
    PSConfig config = new PSConfig();
    config.setOutputPathCT(dir.toString());
    PSProfile profile = new PSProfile(dir.toString());
    // The input name contains a space. The dictionary splits the path into InputFile and
    // InputPath, and the PostScript string keeps the space.
    String param = profile.getParameterString(config, dir.resolve("in put.ps").toString());

    PSDict dict = (PSDict) new PSParser(new ByteArrayInputStream(param.getBytes("ISO-8859-1")),
        "ISO-8859-1").parseObject();
    assertEquals("in put.ps", ((PSString) dict.get(new PSName("InputFile"))).getString());
    assertEquals(dir.toString(), ((PSString) dict.get(new PSName("InputPath"))).getString());
    assertEquals(dir.toString(), ((PSString) dict.get(new PSName("OutputPathCT"))).getString());
    // OutputPathCT is taken from the config, and aif is what a new profile sets as its CT format.
    assertEquals("aif", ((PSString) dict.get(new PSName("OutputFormatCT"))).getString());
  }
}

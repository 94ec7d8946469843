/*
 * Stores one string with PSConfig, loads it into a new PSConfig, and checks that it comes back
 * character for character.
 */
package de.ralvimex.std.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.ralvimex.psfrontend.PSConfig;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest {

    @Test
    void storedStringsLoadBackUnchanged(@TempDir Path dir) throws Exception {
        // PSFrontend's rc file: a Windows path with a leading blank and non-ASCII letters
        String value = " C:\\Jobs\\Größe\tÆ";
        String file = dir.resolve("PSFrontend.rc").toString();
        PSConfig config = new PSConfig();
        config.setString("ProfileName", value);
        config.store(file);
        PSConfig read = new PSConfig();
        // The leading blank, backslashes, tab and non-ASCII letters are all characters a
        // line-based format may trim or escape, so each must survive store and load.
        read.load(file);
        assertEquals(value, read.getString("ProfileName"));
    }
}

/*
 * Builds a small tree of German and English message properties, turns it into a dictionary file,
 * fills in translations and writes them back as English properties. A second test runs DictDiff on
 * two dictionary folders and checks its printed report. parseOptions sets static fields of
 * MessageDictionary, so each test parses its options before constructing anything.
 */
package de.ralvimex.classic.dictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Message catalogues to the classic dictionary and back, and DictDiff on two dictionaries.
 */
class MessageDictionaryTest {

    @TempDir
    Path dir;

    private static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        // ISO-8859-1 maps each byte to one char, so what is written and read here stays byte for
        // byte the same.
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    private File root() throws IOException {
        File root = dir.resolve("root").toFile();
        // The foo package has German texts and a partial English file, while bar has only German;
        // this covers both paired and untranslated messages.
        write(new File(root, "de/ralvimex/foo/Messages_de_DE.properties"),
            "title=Datei laden\nquit=Beenden\nsay=Sag \"Hallo\"\n");
        write(new File(root, "de/ralvimex/foo/Messages_en_EN.properties"), "title=Load file\n");
        write(new File(root, "de/ralvimex/bar/Messages_de_DE.properties"), "ok=Gut\n");
        return root;
    }

    private static void options(String... args) throws Exception {
        // Parsing the options sets MessageDictionary.source and target, which the constructors
        // below read.
        MessageDictionary.parseOptions(MessageDictionary.createCommandLineParser(), args);
    }

    @Test
    void propertiesToDictionaryAndBack() throws Exception {
        File root = root();
        options("-from", "deu", "-to", "eng", "-root", root.getPath());
        File dict = new File(root, "dictionary.eng");
        new MessageDictionary(MessageDictionary.source, MessageDictionary.target, root)
            .writeAsDictionary(dict.getPath());

        String text = read(dict);
        // An existing English text is paired with its German text, and the comment shows the
        // message key as a package path.
        assertTrue(text.contains("\"Datei laden\" = \"Load file\"; (*de.ralvimex.foo.Messages.title*)"), text);
        // A missing translation gets the placeholder, and quotes inside a text are escaped with a
        // backslash.
        assertTrue(text.contains("\"Sag \\\"Hallo\\\"\" = \"NOCH_NICHT_UEBERSETZT\"; (*de.ralvimex.foo.Messages.say*)"), text);
        assertTrue(text.trim().endsWith("END DICTIONARY ."));

        // the translator fills in two texts
        write(dict, text.replace("\"Beenden\" = \"NOCH_NICHT_UEBERSETZT\"", "\"Beenden\" = \"Quit\"")
            .replace("\"Sag \\\"Hallo\\\"\" = \"NOCH_NICHT_UEBERSETZT\"", "\"Sag \\\"Hallo\\\"\" = \"Say \\\"hello\\\"\""));
        // The -fromDictionary option turns the direction around: the dictionary is read and the
        // properties are written.
        options("-to", "eng", "-root", root.getPath(), "-fromDictionary");
        new MessageDictionary(root, MessageDictionary.target).writeAsProperties();

        Properties foo = new Properties();
        foo.load(new FileInputStream(new File(root, "de/ralvimex/foo/Messages_en_EN.properties")));
        assertEquals("Load file", foo.getProperty("title"));
        assertEquals("Quit", foo.getProperty("quit"));
        assertEquals("Say \"hello\"", foo.getProperty("say"));
        // untranslated texts stay out
        Properties bar = new Properties();
        bar.load(new FileInputStream(new File(root, "de/ralvimex/bar/Messages_en_EN.properties")));
        // bar's only message was never translated, so its English file is written empty.
        assertTrue(bar.isEmpty());
    }

    @Test
    void dictDiffReportsChangedAddedAndDeletedMessages() throws Exception {
        String head = "(* test *)\nDICTIONARY\n";
        File orig = dir.resolve("orig").toFile();
        File changed = dir.resolve("changed").toFile();
        write(new File(orig, "dictionary.eng"), head
            + "\"Beenden\" = \"Quit\"; (*foo.quit*)\n\"Gut\" = \"Good\"; (*bar.ok*)\nEND DICTIONARY .\n");
        write(new File(changed, "dictionary.eng"), head
            + "\"Beenden\" = \"Exit\"; (*foo.quit*)\n\"Neu\" = \"New\"; (*baz.new*)\nEND DICTIONARY .\n");

        DictDiff diff = new DictDiff();
        diff.setOrigDir(orig.getPath());
        diff.setChangedDir(changed.getPath());
        diff.setLanguage("eng");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // DictDiff reports on System.out, so the stream is captured here and restored in the
        // finally block even if doIt throws.
        System.setOut(new PrintStream(out, true));
        try {
            diff.doIt();
        } finally {
            System.setOut(stdout);
        }
        String report = out.toString();
        // A changed translation shows as a "<" line for the old text and a ">" line for the new
        // one.
        assertTrue(report.contains("< = Quit\n> = Exit\n"), report);
        assertTrue(report.contains("- Gut\n- =Good\n"), report);
        // Deleted entries are marked with "-" and added ones with "+".
        assertTrue(report.contains("+ Neu\n+ = New\n"), report);
    }
}

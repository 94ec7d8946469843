/*
 * Writes JSON into one temp file, which is overwritten on each call, and passes its path to
 * ReportUtils. The first test checks the sort order and the text that a $$SAME$$ entry takes on.
 * The second checks that a missing or malformed file yields null.
 */
package de.ralvimex.webcheck.annotations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading a webcheck annotations file: the order the report needs and the "$$SAME$$" texts.
 */
class ReportUtilsTest {

    @TempDir
    Path dir;

    private String file(String json) throws IOException {
        File f = dir.resolve("annotations.json").toFile();
        Files.write(f.toPath(), json.getBytes("ISO-8859-1"));
        return f.getPath();
    }

    @Test
    void annotationsAreSortedByIdNewestVersionFirst() throws IOException {
        JSONArray a = ReportUtils.getAnnotationsArray(file("["
            + "{\"id\":2,\"date\":300,\"text\":\"two\",\"actualVersion\":\"yes\"},"
            + "{\"id\":1,\"date\":100,\"text\":\"first\",\"actualVersion\":\"no\"},"
            + "{\"id\":1,\"date\":200,\"text\":\"$$SAME$$\",\"user\":\"ben\",\"actualVersion\":\"yes\"},"
            + "{\"id\":1,\"date\":150,\"text\":\"second\",\"actualVersion\":\"no\"}]"));
        // Expected order is ids ascending and, within an id, dates descending, so id 1 gives 200,
        // 150, 100 before id 2 at 300.
        long[][] expected = { { 1, 200 }, { 1, 150 }, { 1, 100 }, { 2, 300 } };
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], a.getJSONObject(i).getLong("id"));
            assertEquals(expected[i][1], a.getJSONObject(i).getLong("date"));
        }
        // the current version repeats the text of the newest older version with another text
        String s = ReportUtils.createAnnotationString(a, a.getJSONObject(0), 0);
        // Entry 0 is id 1 at date 200 with $$SAME$$; its text comes from date 150, not 100, while
        // the user stays its own.
        assertTrue(s.contains("Text: second\n"), s);
        assertTrue(s.contains("User: ben\n"), s);
    }

    @Test
    void unreadableOrInvalidFilesGiveNoAnnotations() throws IOException {
        assertNull(ReportUtils.getAnnotationsArray(dir.resolve("missing.json").toString()));
        // "{not json" cannot be parsed, so the result is null rather than an empty array.
        assertNull(ReportUtils.getAnnotationsArray(file("{not json")));
    }
}

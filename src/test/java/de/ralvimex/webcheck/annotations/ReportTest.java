/*
 * Builds reports with PDFWebcheckAnnotationsReport from files written into a temp directory and
 * checks the resulting PDF. One test checks that a missing first image still gives a non-empty
 * file, and the other checks that an A3 run leaves no layout behind for a following A4 run.
 */
package de.ralvimex.webcheck.annotations;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.std.pdf.commandlineapps.PDFWebcheckAnnotationsReport;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The webcheck annotations report as PDFWebcheckAnnotationsReport builds it from a list of
 * "title,image,annotations" lines.
 */
class ReportTest {

    @TempDir
    Path dir;

    private File report(boolean a3, String list) throws Exception {
        Files.writeString(dir.resolve("a.json"), "[{\"id\":0,\"date\":100,\"text\":\"fix this\","
            + "\"state\":\"stateOpen\",\"actualVersion\":\"yes\",\"x\":0.5,\"y\":0.5}]");
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", dir.resolve("ok.jpg").toFile());
        // DIR in the list becomes the temp directory, so each line names absolute paths.
        Files.writeString(dir.resolve("list.csv"), list.replace("DIR", dir.toString()));
        File out = dir.resolve(a3 ? "a3.pdf" : "a4.pdf").toFile();
        PDFWebcheckAnnotationsReport r = new PDFWebcheckAnnotationsReport();
        r.setInput(dir.resolve("list.csv").toString());
        r.setOutput(out.getPath());
        r.setUseA3format(a3);
        r.doIt();
        return out;
    }

    @Test
    void linesAreDrawnWhenTheFirstImageCannotBeRead() throws Exception {
        File out = report(false, "First,DIR/missing.jpg,DIR/a.json\nSecond,DIR/ok.jpg,DIR/a.json\n");
        assertTrue(out.length() > 0);
    }

    @Test
    void anA4ReportAfterAnA3ReportHasTheA4TextColumn() throws Exception {
        report(true, "First,DIR/ok.jpg,DIR/a.json\n");
        File a4 = report(false, "First,DIR/ok.jpg,DIR/a.json\n");
        // Needs pdftotext on the path; -bbox prints each word with its coordinates, and - sends
        // them to standard output.
        Process p = new ProcessBuilder("pdftotext", "-bbox", a4.getPath(), "-").start();
        String words = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        // (?s) lets . span lines, and the word First must start at x 400 for the test to pass.
        assertTrue(words.matches("(?s).*xMin=\"400\\.0+\"[^>]*>First<.*"), words);
    }
}

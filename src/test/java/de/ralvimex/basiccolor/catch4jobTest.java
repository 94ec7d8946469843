/*
 * Writes a chart, a profile, a display job and a .c4j job into a temporary folder, then runs
 * catch4job once in-process and once in its own JVM. The tests check how the job text is rewritten
 * and which result files beside it are deleted. Files are made old by moving their modification
 * time back.
 */
package de.ralvimex.basiccolor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.std.pdf.commandlineapps.PageAppsTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * catch4job updates a .c4j file from a cmyk chart and a profile and purges old results beside it.
 */
class catch4jobTest {

    @TempDir
    Path dir;

    private File write(String name, String text) throws Exception {
        // Each helper call creates or overwrites one file directly in the test folder and returns
        // it for later checks.
        File f = dir.resolve(name).toFile();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    @Test
    void updatesTheJobAndPurgesOldResults() throws Exception {
        File cmyk = write("Chart.xml", "<chart><targetdescription><patch c=\"100\"/></targetdescription></chart>");
        File icc = write("Press.icc", "profile");
        File rgb = write("colors.dcj", "<dcj/>");
        File c4j = write("job.c4j", "<c4j><targetname>old</targetname><referencefile>top</referencefile>"
            + "<compare-parameters><referencefile>Resources/old.icc</referencefile></compare-parameters>"
            + "<targetdescription><patch c=\"0\"/></targetdescription><other/></c4j>");
        // 40 days in milliseconds is 3,456,000,000, which overflows an int, so the first factor is
        // a long.
        long old = System.currentTimeMillis() - 40L * 24 * 3600 * 1000;
        // All three old files share the same age, so only the name and type of a file can decide
        // which one is deleted.
        File oldReport = write("report.PDF", "old");
        File oldStatus = write("run-status.xml", "old");
        File oldMeasure = write("ChartMeasureData.txt", "old");
        File newReport = write("new.html", "new");
        oldReport.setLastModified(old);
        oldStatus.setLastModified(old);
        oldMeasure.setLastModified(old);

        catch4job.main(new String[] { "-cmyk", cmyk.getPath(), "-icc", icc.getPath(),
            "-rgb", rgb.getPath(), "-c4j", c4j.getPath() });

        String job = new String(Files.readAllBytes(c4j.toPath()), "UTF-8");
        // The target name becomes the chart file's name, without the folder.
        assertTrue(job.contains("<targetname>Chart.xml</targetname>"), job);
        // only the reference file of the compare parameters names the profile
        assertTrue(job.contains("<referencefile>top</referencefile>"), job);
        assertTrue(job.contains("<compare-parameters><referencefile>Resources/Press.icc</referencefile>"), job);
        // the chart's target description replaces the old one, at the end of the root
        assertTrue(job.endsWith("<other/><targetdescription><patch c=\"100\"/></targetdescription></c4j>"), job);

        // Only the old report is gone; the equally old status and measure files stay, as do the
        // new report and the job itself.
        assertFalse(oldReport.exists());
        assertTrue(oldStatus.exists() && oldMeasure.exists() && newReport.exists() && c4j.exists());
    }

    @Test
    void aJobNamedWithoutFolderIsUpdatedInTheWorkingFolder() throws Exception {
        write("Chart.xml", "<chart><targetdescription/></chart>");
        write("Press.icc", "profile");
        write("colors.dcj", "<dcj/>");
        write("job.c4j", "<c4j><targetname>old</targetname><compare-parameters><referencefile>Resources/old.icc</referencefile>"
            + "</compare-parameters><targetdescription/></c4j>");
        File oldReport = write("report.pdf", "old");
        oldReport.setLastModified(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        // The JVM starts in the test folder, so the plain file names are resolved against the
        // working folder.
        Process p = PageAppsTest.startJava(dir, catch4job.class,
            "-cmyk", "Chart.xml", "-icc", "Press.icc", "-rgb", "colors.dcj", "-c4j", "job.c4j");
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        String log = new String(p.getInputStream().readAllBytes());
        // The program's final output line must be ok.
        assertTrue(log.endsWith("ok\n"), log);
        assertFalse(oldReport.exists());
    }
}

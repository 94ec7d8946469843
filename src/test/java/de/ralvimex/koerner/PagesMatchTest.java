/*
 * Runs PagesMatch.main end to end on XLS page lists written with Apache POI, and on PDF files
 * named by variant, AS number, colour part and page. writeWithLegend adds the four-colour legend
 * below the data, either as background colours or as solid foreground fills. The first test
 * renders real PDFs with Ghostscript and waits for the merged pages that the queued jobs write.
 * The second uses empty files and only reads the log. Each run leaves one msg_ log in the output
 * folder, and both tests check its job counts and messages.
 */
package de.ralvimex.koerner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import de.ralvimex.std.error.ErrorManager;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PagesMatch on a page list made with POI: the colour legend below the data, the basis pages and
 * the PDFSepMerge jobs it submits, and the job queue runs, for the pages whose 4c and 1c files are there.
 */
class PagesMatchTest {

    @TempDir
    Path dir;

    /**
     * A file counts as written once its trimmed text ends with the %%EOF marker. A missing or
     * unreadable file counts as not written, so the poll can run while jobs are still writing.
     */
    private static boolean isWritten(File pdf) {
        try {
            return new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").trim().endsWith("%%EOF");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The legend colours in row order: the first goes to the row marked ct, the other three to
     * plain legend rows.
     */
    private static final short[] LEGEND = { IndexedColors.YELLOW.getIndex(), IndexedColors.LIGHT_GREEN.getIndex(),
        IndexedColors.LIGHT_BLUE.getIndex(), IndexedColors.ROSE.getIndex() };

    /**
     * Adds the legend, four rows whose first cells carry the colours, marked "ct" in the first,
     * and writes the workbook. A solid fill carries its colour as foreground, as Excel saves it.
     */
    private static void writeWithLegend(HSSFWorkbook wb, boolean solid, File xls) throws Exception {
        for (int i = 0; i < 4; i++) {
            // Legend rows start at row 8, below the data and the blank rows of both tests.
            HSSFRow row = wb.getSheetAt(0).createRow(8 + i);
            CellStyle style = wb.createCellStyle();
            if (solid) {
                style.setFillForegroundColor(LEGEND[i]);
                style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            } else {
                // Without solid, only the background colour is set and the fill pattern keeps
                // POI's default.
                style.setFillBackgroundColor(LEGEND[i]);
            }
            row.createCell(0).setCellStyle(style);
            row.createCell(1).setCellValue(i == 0 ? "new ct" : "legend");
        }
        FileOutputStream out = new FileOutputStream(xls);
        wb.write(out);
        out.close();
        // The workbook is closed here, so callers must not use it after this call.
        wb.close();
    }

    @Test
    void submitsAMergeJobForEachPageWithBothFiles() throws Exception {
        File xls = dir.resolve("pages.xls").toFile();
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet();
        sheet.createRow(0).createCell(0).setCellValue("AS");
        // Each data row holds the AS number, the left page and the right page. For example, {12,
        // 4, 5} puts pages 4 and 5 under AS 12 in columns 0 to 2, with the left and right marks in
        // columns 3 and 4.
        int[][] pages = { { 12, 4, 5 }, { 14, 6, 7 } };
        for (int r = 0; r < pages.length; r++) {
            HSSFRow row = sheet.createRow(r + 1);
            for (int c = 0; c < 3; c++) {
                row.createCell(c).setCellValue(pages[r][c]);
            }
            row.createCell(3).setCellValue("left");
            row.createCell(4).setCellValue("right");
        }
        // Rows 3 to 7 get one empty cell each, so blank rows separate the data from the legend.
        for (int r = 3; r < 8; r++) {
            sheet.createRow(r).createCell(0).setCellValue("");
        }
        writeWithLegend(wb, false, xls);

        // the files of the first row, pages 4 (left, under AS 12) and 5 (right, under AS 13)
        File in = dir.resolve("in").toFile();
        in.mkdirs();
        // The year in the prefix comes from the clock when the test runs.
        String prefix = "SEALAND_" + new SimpleDateFormat("yyyy").format(new Date()) + "_Q-001-Inhal_";
        // The four DE_de files give both the 4c and the 1c file for pages 4 and 5. The single
        // CH_de file is the one the log check expects one CH_de_ job for.
        String[] names = { "DE_de_012_4c_v1_004", "DE_de_012_1c_v1_004", "DE_de_013_4c_v1_005",
            "DE_de_013_1c_v1_005", "CH_de_012_1c_v1_004" };
        // A one-page PostScript file filled with CMYK black; Ghostscript's pdfwrite renders it
        // into each input PDF.
        Files.write(dir.resolve("page.ps"), "%!PS\n0 0 0 1 setcmykcolor 10 10 50 50 rectfill showpage\n".getBytes());
        for (int i = 0; i < names.length; i++) {
            assertEquals(0, new ProcessBuilder("gs", "-q", "-dBATCH", "-dNOPAUSE", "-sDEVICE=pdfwrite",
                "-sOutputFile=" + new File(in, prefix + names[i] + ".pdf"), dir.resolve("page.ps").toString()).start().waitFor());
        }
        File outDir = dir.resolve("out").toFile();

        PagesMatch.main(new String[] { "-inputDir", in.getPath(), "-outputDir", outDir.getPath(),
            "-inputExcelFile", xls.getPath() });

        File[] logs = outDir.listFiles((d, n) -> n.startsWith("msg_"));
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(log.contains("2 jobs submitted for variante DE_de_"), log);
        assertTrue(log.contains("1 jobs submitted for variante CH_de_"), log);
        // Row two, AS 14, page 6, has no input files, so its missing 4c file must be logged.
        assertTrue(log.contains("SEALAND_" ) && log.contains("_DE_de_014_4c_v1_006.pdf' not found"), log);
        assertTrue(log.contains("row=2,column=6 has an invalid value"), log);
        // the queued PDFSepMerge jobs write the merged pages
        File[] merged = null;
        // Polls every 100 ms, up to 600 times (60 s), until three merged files end with %%EOF. Two
        // DE_de jobs and one CH_de job make three.
        for (int i = 0; i < 600 && (merged == null || merged.length < 3); i++) {
            Thread.sleep(100);
            merged = outDir.listFiles((d, n) -> n.contains("__PLUS__") && isWritten(new File(d, n)));
        }
        // If the poll ran out, merged holds the last, shorter listing and this assertion fails.
        assertEquals(3, merged.length);
    }

    @Test
    void readsSolidFillsAcrossBlankRows() throws Exception {
        // rows 2 and 4 to 7 are left out; the legend and the VIP page carry solid fills, as Excel saves them
        File xls = dir.resolve("pages.xls").toFile();
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet();
        sheet.createRow(0).createCell(0).setCellValue("AS");
        // The VIP cells use the legend's fourth colour as a solid foreground fill, as
        // writeWithLegend does when solid is true.
        CellStyle vip = wb.createCellStyle();
        vip.setFillForegroundColor(LEGEND[3]);
        vip.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        // Only rows 1 and 3 get data. The r - 1 offset puts AS 12 with pages 4 and 5 in row 1, and
        // AS 14 with pages 6 and 7 in row 3.
        for (int r : new int[] { 1, 3 }) {
            HSSFRow row = sheet.createRow(r);
            for (int c = 0; c < 3; c++) {
                row.createCell(c).setCellValue(new int[] { 12 + r - 1, 4 + r - 1, 5 + r - 1 }[c]);
                // Row 1 also gets a second block in columns 5 to 7 with AS 12 and pages 4 and 5.
                // Its left and right marks in columns 8 and 9 carry the VIP fill.
                if (r == 1) row.createCell(5 + c).setCellValue(new int[] { 12, 4, 5 }[c]);
            }
            row.createCell(3).setCellValue("left");
            row.createCell(4).setCellValue("right");
            if (r == 1) {
                row.createCell(8).setCellValue("left");
                row.createCell(9).setCellValue("right");
                row.getCell(8).setCellStyle(vip);
                row.getCell(9).setCellStyle(vip);
            }
        }
        writeWithLegend(wb, true, xls);

        // only the basis files of AS 12 are there; the VIP page takes them over
        File in = dir.resolve("in").toFile();
        in.mkdirs();
        String prefix = "SEALAND_" + new SimpleDateFormat("yyyy").format(new Date()) + "_Q-001-Inhal_DE_de_";
        for (String name : new String[] { "012_4c_v1_004", "012_1c_v1_004", "013_4c_v1_005", "013_1c_v1_005" }) {
            // Empty files are enough here, because this test only reads the log and never waits
            // for merged output.
            new File(in, prefix + name + ".pdf").createNewFile();
        }
        File outDir = dir.resolve("out").toFile();

        ErrorManager.setTestSuite(true);
        PagesMatch.main(new String[] { "-inputDir", in.getPath(), "-outputDir", outDir.getPath(),
            "-inputExcelFile", xls.getPath() });

        File[] logs = outDir.listFiles((d, n) -> n.startsWith("msg_"));
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        // Four jobs means pages 4 and 5 of row 1 plus the same pages of the VIP block. AS 14 has
        // no files and adds none.
        assertTrue(log.contains("4 jobs submitted for variante DE_de_"), log);
        // No colour may be reported as unknown, so the solid fills must match the legend.
        assertFalse(log.contains("unknown"), log);
    }
}

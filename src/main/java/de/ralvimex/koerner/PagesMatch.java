/*
 * Reads the first sheet of an Excel workbook and, for the variants DE_de_ and CH_de_, turns each
 * valid sheet row into a Sealand, resolves its file names in the input directory and submits
 * PDFSepMerge jobs through CCJob. main fills the instance from command-line options through its
 * setters, validates the paths, opens a timestamped message file in the output directory and then
 * runs doIt, which logs skipped rows and per-variant job counts there. Each variant walks four
 * groups of five columns in a fixed order, and later groups are matched against the Sealand lists
 * of earlier ones. The field jobsSubmitted is shared between doIt and submitToQueue.
 */
package de.ralvimex.koerner;

import de.ralvimex.libartcom.CCJob;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.error.PrintStreamDisplayDevice;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.CellType;

public class PagesMatch 
{
	/**
	 * Timestamp pattern for the message file name; it holds no slash, so the name stays inside the
	 * output directory.
	 */
	private static final String	DATE_FORMAT			=	"yyyy.MM.dd_HH.mm.ss";
	private static final String	FILE_MSGS			=	"msg_";
	private static final String PAGES_MATCH			=	"PagesMatch";
	private static final String PDF_SEP_MERGE		=	"PDFSepMerge";
	private static final String CHAR_NEW_LINE		=	"\n";
	private static final String CHAR_SLASH			=	"/";
	private static final String CHAR_SPACE			=	" ";

	private String				inputDir;
	private String				outputDir;
	private String				inputExcelFile;
	/**
	 * Successful submissions for the current variant only: doIt resets it before each variant and
	 * only submitToQueue increments it.
	 */
	private int					jobsSubmitted;

	public static void main(String[] args) 
	{
		BufferedWriter msgs = null;
		PDFAppErrorDisplayDevice.initErrorManager(args, PAGES_MATCH);
		ErrorManager.addErrorDisplayDevice(new PrintStreamDisplayDevice());
		PagesMatch instance = new PagesMatch();
		// The setters append a trailing slash to both directories, which the message file path
		// below relies on.
		BeanCLParser.parseOptions(instance, args);
		try 
		{
			instance.validateInputParams();
			String currentDate = new SimpleDateFormat(DATE_FORMAT).
					format(Long.valueOf(System.currentTimeMillis()));
			// outputDir already ends with a slash, so the file is created directly inside it as
			// msg_ followed by the timestamp.
			FileWriter fw = new FileWriter(instance.getOutputDir() + FILE_MSGS + currentDate);
			msgs = new BufferedWriter(fw);
			instance.doIt(msgs);
			System.out.println("ok");
		} 
		catch (Throwable t) 
		{
			// Flushes and closes the log before reporting, so the messages written so far are on
			// disk when the error is shown; if the failure came before msgs was assigned, the
			// NullPointerException is swallowed here.
			try
			{
				msgs.flush();
				msgs.close();
			} catch (Exception e) {}
			ErrorManager.showError("PagesMatch failed: " + t.getMessage(), ErrorManager.FATAL_EXIT, t);
		}
		finally
		{
			// Runs on both paths; after an earlier close, the flush throws and the empty catch
			// absorbs it.
			try
			{
				msgs.flush();
				msgs.close();
			} catch (Exception e) {}
		}		
	}
	
	private void doIt(BufferedWriter msgs) throws Exception
	{
		POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(getInputExcelFile()));
		HSSFWorkbook wb = new HSSFWorkbook(fs);
		HSSFSheet sheet = wb.getSheetAt(0);
		ExcelColors colors = new ExcelColors();
		colors.findColors(sheet);
		// last_row is the highest index below the row given by the colours object whose first
		// three cells hold valid numbers; rows after it are never read.
		int last_row = findLastRow(sheet, colors.getColors_first_row());
		// jobs for DE_de_
		msgs.write("start variante DE_de_" + CHAR_NEW_LINE);
		// Reset so the count written after generateVariante covers only this variant.
		jobsSubmitted = 0;
		generateVariante(sheet, "DE_de_", last_row, colors, msgs);
		msgs.write(jobsSubmitted + " jobs submitted for variante " + "DE_de_" + CHAR_NEW_LINE);
		// jobs for CH_de_
		msgs.write("start variante CH_de_" + CHAR_NEW_LINE);
		jobsSubmitted = 0;
		generateVariante(sheet, "CH_de_", last_row, colors, msgs);
		msgs.write(jobsSubmitted + " jobs submitted for variante " + "CH_de_" + CHAR_NEW_LINE);
		wb.close();
	}
	
	/**
	 * Scans upward from highest_row - 1 and returns the first row whose cells 0, 1 and 2 all pass
	 * isValidCell; for example, with highest_row 20, empty rows 19 and 18 and a valid row 17, it
	 * returns 17. Because i never reaches highest_row, an unchanged rc means no such row exists,
	 * which is an error.
	 */
	private int findLastRow(HSSFSheet sheet, int highest_row) throws Exception
	{
		int rc = highest_row;
		HSSFRow row = null;
		HSSFCell cell = null;
		for (int i=highest_row-1;i>-1;i--)
		{
			row = sheet.getRow(i);
			if (row == null) continue;
			cell = row.getCell(0);
			if (isValidCell(cell)==false) continue;
			cell = row.getCell(1);
			if (isValidCell(cell)==false) continue;
			cell = row.getCell(2);
			if (isValidCell(cell)==false) continue;
			rc = i;
			break;
		}
		if (rc==highest_row) throw new Exception("not found the last row of data");
		return rc;
	}

	/**
	 * Accepts only numeric cells whose value truncated to int is non-zero: 0.7 becomes 0 and is
	 * rejected, while -1.5 becomes -1 and is accepted.
	 */
	private boolean isValidCell(HSSFCell cell)
	{
		if (cell==null) return false;
		if (!(cell.getCellTypeEnum().equals(CellType.NUMERIC))) return false;
		if (((int)cell.getNumericCellValue())==0) return false;
		return true;
	}

	/**
	 * A file name cell must exist and must not be numeric.
	 */
	private boolean isValidNameCell(HSSFCell cell)
	{
		// Blank, formula and boolean cells all pass, since only the numeric type is rejected.
		if (cell==null) return false;
		if (cell.getCellTypeEnum().equals(CellType.NUMERIC)) return false;
		return true;
	}
	
	/**
	 * Checks run in order and the first failure throws, so the input directory must exist, be
	 * readable, be a directory and be non-empty before the output directory is looked at.
	 */
	private void validateInputParams() throws Exception
	{
		File f = new File(getInputDir());
		if (!f.exists()) throw new Exception("inputDir doesn't exist");
		if (!f.canRead()) throw new Exception("inputDir cannot be read");
		if (!f.isDirectory()) throw new Exception("inputDir is not a directory");
		if (f.list().length==0) throw new Exception("inputDir is empty");
		f = new File(getOutputDir());
		// mkdirs is not checked on its own; a directory that could not be created fails the
		// canWrite test below.
		if (!f.exists()) f.mkdirs();
		if (!f.canWrite()) throw new Exception("outputDir cannot be written");
		f = new File(getInputExcelFile());
		if (!f.exists()) throw new Exception("inputExcelFile doesn't exist");
		if (!f.canRead()) throw new Exception("inputExcelFile cannot be read");
	}
	
	/**
	 * Makes four passes over rows 1 to last_row inclusive, so row 0 is never read; each pass reads
	 * five cells starting at column 0, 5, 10 or 15. Messages give 1-based positions: sheet index 4
	 * with cell index 5 is logged as row=5,column=6. The first invalid cell ends the checks for
	 * that row in that pass, so a row gets at most one message per group.
	 */
	private void generateVariante(HSSFSheet sheet, String variante, int last_row, ExcelColors colors, BufferedWriter msgs) throws IOException
	{
		HSSFRow row = null;
		HSSFCell formFlagCell = null;
		HSSFCell orderNumCell = null;
		HSSFCell pagesTxtCell = null;
		HSSFCell fileNameTxtCell = null;
		HSSFCell fileNamePdfCell = null;
		// 4 groups (basis, VIP, AT_6 and AT_4), each submitted as Li and Re
		// basis
		Sealand s = null;
		// Collected so that the VIP pass can match its entries against the basis entries.
		ArrayList<Sealand> basis = new ArrayList<Sealand>();
		for (int i=1;i<(last_row+1);i++) {
			// preparations
			row = sheet.getRow(i);
			if (row == null) continue;
			formFlagCell = row.getCell(0);
			if (isValidCell(formFlagCell)==false) {
				msgs.write("row=" + (i+1) + ",column=1 has an invalid value. This row will be ignored." + CHAR_NEW_LINE);
				continue;
			}
			orderNumCell = row.getCell(1);
			if (isValidCell(orderNumCell)==false) {
				msgs.write("row=" + (i+1) + ",column=2 has an invalid value. This row will be ignored." + CHAR_NEW_LINE);
				continue;
			}
			pagesTxtCell = row.getCell(2);
			if (isValidCell(pagesTxtCell)==false) {
				msgs.write("row=" + (i+1) + ",column=3 has an invalid value. This row will be ignored." + CHAR_NEW_LINE);
				continue;
			}
			fileNameTxtCell = row.getCell(3);
			if (isValidNameCell(fileNameTxtCell)==false) {
				msgs.write("row=" + (i+1) + ",column=4 has an invalid value. This row will be ignored." + CHAR_NEW_LINE);
				continue;
			}
			fileNamePdfCell = row.getCell(4);
			if (isValidNameCell(fileNamePdfCell)==false) {
				msgs.write("row=" + (i+1) + ",column=5 has an invalid value. This row will be ignored." + CHAR_NEW_LINE);
				continue;
			}
			// The numeric cells are truncated to int. The two file name cells contribute their
			// foreground fill colour and their trimmed text.
			s = new Sealand(1, //basis
							(int)formFlagCell.getNumericCellValue(),
							(int)orderNumCell.getNumericCellValue(),
							(int)pagesTxtCell.getNumericCellValue(),
							fileNameTxtCell.getCellStyle().getFillForegroundColor(),
							fileNamePdfCell.getCellStyle().getFillForegroundColor(),
							fileNameTxtCell.getStringCellValue().trim(),
							fileNamePdfCell.getStringCellValue().trim(),
							variante);
			// verify and submit
			findFileNames(s, null, colors, msgs);
			// Runs after findFileNames on the same Sealand, then the entry is kept for the later
			// groups.
			submitJobs(s);
			basis.add(s);
		}	
		// VIP
		ArrayList<Sealand> vip = new ArrayList<Sealand>();
		// Same five-cell layout as basis, shifted to columns 5 to 9.
		for (int i=1;i<(last_row+1);i++) {
			// preparations
			row = sheet.getRow(i);
			if (row == null) continue;
			formFlagCell = row.getCell(5);
			if (isValidCell(formFlagCell)==false) {
				msgs.write("row=" + (i+1) + ",column=6 has an invalid value. This row will be ignored." + CHAR_NEW_LINE);
				continue;
			}
			orderNumCell = row.getCell(6);
			if (isValidCell(orderNumCell)==false) {
				msgs.write("row=" + (i+1) + ",column=7 has an invalid value. This row will be ignored." + CHAR_NEW_LINE);
				continue;
			}
			pagesTxtCell = row.getCell(7);
			if (isValidCell(pagesTxtCell)==false) {
				msgs.write("row=" + (i+1) + ",column=8 has an invalid value. This row will be ignored." + CHAR_NEW_LINE);
				continue;
			}
			fileNameTxtCell = row.getCell(8);
			if (isValidNameCell(fileNameTxtCell)==false) {
				msgs.write("row=" + (i+1) + ",column=9 has an invalid value. This row will be ignored." + CHAR_NEW_LINE);
				continue;
			}
			fileNamePdfCell = row.getCell(9);
			if (isValidNameCell(fileNamePdfCell)==false) {
				msgs.write("row=" + (i+1) + ",column=10 has an invalid value. This row will be ignored." + CHAR_NEW_LINE);
				continue;
			}
			s = new Sealand(2, //VIP
					(int)formFlagCell.getNumericCellValue(),
					(int)orderNumCell.getNumericCellValue(),
					(int)pagesTxtCell.getNumericCellValue(),
					fileNameTxtCell.getCellStyle().getFillForegroundColor(),
					fileNamePdfCell.getCellStyle().getFillForegroundColor(),
					fileNameTxtCell.getStringCellValue().trim(),
					fileNamePdfCell.getStringCellValue().trim(),
					variante);
			// verify and submit
			findFileNames(s, basis, colors, msgs);
			submitJobs(s);
			vip.add(s);
		}
		// AT
		ArrayList<Sealand> at6 = new ArrayList<Sealand>();
		// Same layout again, in columns 10 to 14.
		for (int i=1;i<(last_row+1);i++) {
			// preparations
			row = sheet.getRow(i);
			if (row == null) continue;
			formFlagCell = row.getCell(10);
			if (isValidCell(formFlagCell)==false) {
				msgs.write("row=" + (i+1) + ",column=11 has an invalid value. This row will be ignored." + CHAR_NEW_LINE);
				continue;
			}
			orderNumCell = row.getCell(11);
			if (isValidCell(orderNumCell)==false) {
				msgs.write("row=" + (i+1) + ",column=12 has an invalid value. This row will be ignored." + CHAR_NEW_LINE);
				continue;
			}
			pagesTxtCell = row.getCell(12);
			if (isValidCell(pagesTxtCell)==false) {
				msgs.write("row=" + (i+1) + ",column=13 has an invalid value. This row will be ignored." + CHAR_NEW_LINE);
				continue;
			}
			fileNameTxtCell = row.getCell(13);
			if (isValidNameCell(fileNameTxtCell)==false) {
				msgs.write("row=" + (i+1) + ",column=14 has an invalid value. This row will be ignored." + CHAR_NEW_LINE);
				continue;
			}
			fileNamePdfCell = row.getCell(14);
			if (isValidNameCell(fileNamePdfCell)==false) {
				msgs.write("row=" + (i+1) + ",column=15 has an invalid value. This row will be ignored." + CHAR_NEW_LINE);
				continue;
			}
			s = new Sealand(3, //AT_6
					(int)formFlagCell.getNumericCellValue(),
					(int)orderNumCell.getNumericCellValue(),
					(int)pagesTxtCell.getNumericCellValue(),
					fileNameTxtCell.getCellStyle().getFillForegroundColor(),
					fileNamePdfCell.getCellStyle().getFillForegroundColor(),
					fileNameTxtCell.getStringCellValue().trim(),
					fileNamePdfCell.getStringCellValue().trim(),
					variante);
			// verify and submit
			findFileNames(s, vip, colors, msgs);
			submitJobs(s);
			at6.add(s);
		}
		// AT
		ArrayList<Sealand> at4 = new ArrayList<Sealand>();
		// Last group, in columns 15 to 19.
		for (int i=1;i<(last_row+1);i++) {
			// preparations
			row = sheet.getRow(i);
			if (row == null) continue;
			formFlagCell = row.getCell(15);
			if (isValidCell(formFlagCell)==false) {
				msgs.write("row=" + (i+1) + ",column=16 has an invalid value. This row will be ignored." + CHAR_NEW_LINE);
				continue;
			}
			orderNumCell = row.getCell(16);
			if (isValidCell(orderNumCell)==false) {
				msgs.write("row=" + (i+1) + ",column=17 has an invalid value. This row will be ignored." + CHAR_NEW_LINE);
				continue;
			}
			pagesTxtCell = row.getCell(17);
			if (isValidCell(pagesTxtCell)==false) {
				msgs.write("row=" + (i+1) + ",column=18 has an invalid value. This row will be ignored." + CHAR_NEW_LINE);
				continue;
			}
			fileNameTxtCell = row.getCell(18);
			if (isValidNameCell(fileNameTxtCell)==false) {
				msgs.write("row=" + (i+1) + ",column=19 has an invalid value. This row will be ignored." + CHAR_NEW_LINE);
				continue;
			}
			fileNamePdfCell = row.getCell(19);
			if (isValidNameCell(fileNamePdfCell)==false) {
				msgs.write("row=" + (i+1) + ",column=20 has an invalid value. This row will be ignored." + CHAR_NEW_LINE);
				continue;
			}
			s = new Sealand(4, //AT_4
					(int)formFlagCell.getNumericCellValue(),
					(int)orderNumCell.getNumericCellValue(),
					(int)pagesTxtCell.getNumericCellValue(),
					fileNameTxtCell.getCellStyle().getFillForegroundColor(),
					fileNamePdfCell.getCellStyle().getFillForegroundColor(),
					fileNameTxtCell.getStringCellValue().trim(),
					fileNamePdfCell.getStringCellValue().trim(),
					variante);
			// verify and submit
			findFileNames(s, vip, colors, msgs);
			submitJobs(s);
			at4.add(s);
		}
	}
	
	/**
	 * Li is resolved before Re, with the same directory, previous list, colours and log.
	 */
	private void findFileNames(Sealand s, ArrayList<Sealand> prev_version, ExcelColors colors, BufferedWriter msgs) throws IOException
	{
		s.findFileNamesLi(getInputDir(), prev_version, colors, msgs);
		s.findFileNamesRe(getInputDir(), prev_version, colors, msgs);
	}
	
	/**
	 * Li and Re are handled independently: each is submitted only when both of its 4c and 1c files
	 * exist, and it is skipped without a log entry otherwise. The job name is PagesMatch, a space
	 * and the merged file name.
	 */
	private void submitJobs(Sealand s)
	{
		File f1 = new File(s.getDsn4cLi());
		File f2 = new File(s.getDsn1cLi());
		String dsnLi = PAGES_MATCH + CHAR_SPACE + s.getMergedFileNameLi();
		if ((f1.exists()) && (f2.exists())) {
			submitToQueue(PDF_SEP_MERGE, s.getSepMergeParamsLi(getInputDir(), getOutputDir()), dsnLi);
		}
		f1 = new File(s.getDsn4cRe());
		f2 = new File(s.getDsn1cRe());
		String dsnRe = PAGES_MATCH + CHAR_SPACE + s.getMergedFileNameRe();
		if ((f1.exists()) && (f2.exists())) {
			submitToQueue(PDF_SEP_MERGE, s.getSepMergeParamsRe(getInputDir(), getOutputDir()), dsnRe);
		}
	}
	
	private void submitToQueue(String cmd, String parameter, String jobName)
	{
		// The command line is cmd, a space and the parameters; a failed submit is only a warning,
		// so processing continues and the counter is not increased.
		if (CCJob.submit(cmd + CHAR_SPACE + parameter, jobName) == false) {
			ErrorManager.showError("Submitting PagesMatch job failed", ErrorManager.WARNING);
		} else {
			jobsSubmitted++;
		}
	}

	public String getInputDir() 
	{
		return inputDir;
	}

	public void setInputDir(String inputDir) 
	{
		// Normalises the directory so callers can append file names directly; for example, "in"
		// becomes "in/".
		if (!inputDir.endsWith(CHAR_SLASH)) inputDir += CHAR_SLASH;
		this.inputDir = inputDir;
	}

	public String getOutputDir() 
	{
		return outputDir;
	}

	public void setOutputDir(String outputDir) 
	{
		// Same slash normalisation as the input directory; main builds the message file path on
		// it.
		if (!outputDir.endsWith(CHAR_SLASH)) outputDir += CHAR_SLASH;
		this.outputDir = outputDir;
	}

	public String getInputExcelFile() 
	{
		return inputExcelFile;
	}

	public void setInputExcelFile(String inputExcelFile) 
	{
		// Stored as given, with no normalisation; validateInputParams and doIt use it as a plain
		// file path.
		this.inputExcelFile = inputExcelFile;
	}
}

/*
 * Each instance describes one double page (left and right) of one download version and works out
 * the four PDF paths behind it: a 4c and a 1c file per side. findFileNamesLi and findFileNamesRe
 * choose, by the version and the side's colour from ExcelColors, whether to build a path from the
 * naming pattern or to copy it from the entry with the same AS in the previous version's list.
 * Problems such as missing files, unknown colours or differing descriptions are only written to
 * msgs and never stop the run. The merged names, parameter strings and PDFSepMerge commands read
 * the stored paths, so the find methods must run first; a path still null makes new File throw
 * NullPointerException.
 */
package de.ralvimex.koerner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Sealand {
	/**
	 * Of these constants only VERSION_BASIS is checked here: a basis version always gets newly
	 * built names for both sides, whatever its colours.
	 */
	public static final int VERSION_BASIS = 1;
	public static final int VERSION_VIP = 2;
	public static final int VERSION_003 = 3;
	public static final int VERSION_004 = 4;

	/**
	 * These values are used both as a part of 1c file names and, compared with equals, to choose
	 * the language tag in the merged names.
	 */
	public static final String VARIANTE_CH = "CH_de_";
	public static final String VARIANTE_DE = "DE_de_";

	/**
	 * Variante, die für die Namen der 4c-Dateien verwendet wird
	 */
	private final static String VARIANTE_DEFAULT = VARIANTE_DE;

	/**
	 * The year comes from the system clock once, when the class is loaded, so a run that goes past
	 * the turn of the year keeps the year it started with.
	 */
	private final static String PREFIX = "SEALAND_" + new SimpleDateFormat("yyyy").format(new Date()) + "_Q-";
	private final static String INHALT = "-Inhal_";
	private final static String CT = "_4c_";
	private final static String LW = "_1c_";
	private final static String CHANGE_NO = "v1_";
	private final static String SUFFIX = ".pdf";
	/**
	 * Pads to at least three digits: 7 gives "007", while 1234 stays "1234" and is not cut.
	 */
	private final static String FORMAT_NO = "%03d";

	private final static String LANGUAGE_CH = "_CH_";
	private final static String LANGUAGE_DE = "_DE_";
	private final static String PLUS = "__PLUS__";
	private final static String EMPTY_STRING = "";
	private final static String NEW_LINE = "\n";
	private final static String SEMI_COLON = ";";
	private final static String UNDER_SCORE = "_";

	private int version; /* 001..004 */
	private int as; /* Aufschlagseite des Downloads */
	private int pageLi; /* Seitenzahl der linken Seite */
	private int pageRe; /* Seitenzahl der rechten Seite */
	/**
	 * The colours stay 0 when the constructor without colours is used, unless they are set later.
	 */
	private int colorLi; /* (Download-) Farbe der linken Seite */
	private int colorRe; /* (Download-) Farbe der rechten Seite */
	private String descLi; /* Beschreibung für linke Seite */
	private String descRe; /* Beschreibung für rechte Seite */
	private String dsn4cLi; /* Name der 4c-Datei für linke Seite */
	private String dsn1cLi; /* Name der 1c-Datei für linke Seite */
	private String dsn4cRe; /* Name der 4c-Datei für rechte Seite */
	private String dsn1cRe; /* Name der 1c-Datei für rechte Seite */
	private String variante; /* Variante des Downloads */

	public Sealand() {
	}

	public Sealand(int version, int as, int pageLi, int pageRe, String descLi, String descRe, String variante) {
		this.version = version;
		this.as = as;
		this.pageLi = pageLi;
		this.pageRe = pageRe;
		this.descLi = descLi;
		this.descRe = descRe;
		this.variante = variante;
	}

	public Sealand(int version, int as, int pageLi, int pageRe, int colorLi, int colorRe, String descLi,
			String descRe, String variante) {
		this.version = version;
		this.as = as;
		this.pageLi = pageLi;
		this.pageRe = pageRe;
		this.colorLi = colorLi;
		this.colorRe = colorRe;
		this.descLi = descLi;
		this.descRe = descRe;
		this.variante = variante;
	}

	/**
	 * Picks the left-page names by a fixed order of checks. A basis version, or the colour for all
	 * new, builds both names. The colour for new 1c copies the 4c path from the previous version
	 * and builds only the 1c name. Either of the two carried-over colours copies both paths. Any
	 * other colour only writes a message and leaves both fields as they were, possibly null.
	 */
	public void findFileNamesLi(String path, ArrayList<Sealand> prev_Version,
			ExcelColors colors, BufferedWriter msgs) throws IOException {
		String dsn = EMPTY_STRING;
		if (getVersion() == VERSION_BASIS || getColorLi() == colors.getColor_new_all()) {
			dsn = createFileName(path, CT, getPageLi(), msgs);
			setDsn4cLi(dsn);
			dsn = createFileName(path, LW, getPageLi(), msgs);
			setDsn1cLi(dsn);
		} else if (getColorLi() == colors.getColor_new_lw()) {
			dsn = searchFileName(prev_Version, true, true, msgs);
			setDsn4cLi(dsn);
			dsn = createFileName(path, LW, getPageLi(), msgs);
			setDsn1cLi(dsn);
		} else if (getColorLi() == colors.getColor_at4_basis() || getColorLi() == colors.getColor_at5_vip()) {
			dsn = searchFileName(prev_Version, true, true, msgs);
			setDsn4cLi(dsn);
			dsn = searchFileName(prev_Version, true, false, msgs);
			setDsn1cLi(dsn);
		} else {
			msgs.write("color '" + getColorLi() + "' unknown" + NEW_LINE);
		}
	}

	/**
	 * Same choice as findFileNamesLi, using the right page's colour, page number and fields.
	 */
	public void findFileNamesRe(String path, ArrayList<Sealand> prev_Version,
			ExcelColors colors, BufferedWriter msgs) throws IOException {
		String dsn = EMPTY_STRING;
		if (getVersion() == VERSION_BASIS || getColorRe() == colors.getColor_new_all()) {
			dsn = createFileName(path, CT, getPageRe(), msgs);
			setDsn4cRe(dsn);
			dsn = createFileName(path, LW, getPageRe(), msgs);
			setDsn1cRe(dsn);
		} else if (getColorRe() == colors.getColor_new_lw()) {
			dsn = searchFileName(prev_Version, false, true, msgs);
			setDsn4cRe(dsn);
			dsn = createFileName(path, LW, getPageRe(), msgs);
			setDsn1cRe(dsn);
		} else if (getColorRe() == colors.getColor_at4_basis() || getColorRe() == colors.getColor_at5_vip()) {
			dsn = searchFileName(prev_Version, false, true, msgs);
			setDsn4cRe(dsn);
			dsn = searchFileName(prev_Version, false, false, msgs);
			setDsn1cRe(dsn);
		} else {
			msgs.write("color '" + getColorRe() + "' unknown" + NEW_LINE);
		}
	}

	/**
	 * Scans the list in order, and the first entry with the same AS wins. A different description
	 * only writes a warning and that entry's path is still returned. If no entry matches, a
	 * message is written and "" is returned. getDescLi or getDescRe of this object must not be
	 * null, since equals is called on it.
	 */
	private String searchFileName(ArrayList<Sealand> prev_Version, boolean isLeftPage, boolean is4C,
			BufferedWriter msgs) throws IOException {
		for (int i = 0; i < prev_Version.size(); i++) {
			Sealand s = prev_Version.get(i);
			if (getAs() == s.getAs()) {
				if (isLeftPage) {
					if (!getDescLi().equals(s.getDescLi())) {
						msgs.write("Version " + getVersion() + ", AS '" + getAs()
								+ "' descriptions do not match for left page" + NEW_LINE);
					}
					return (is4C ? s.getDsn4cLi() : s.getDsn1cLi());
				} else {
					if (!getDescRe().equals(s.getDescRe())) {
						msgs.write("Version " + getVersion() + ", AS '" + getAs()
								+ "' descriptions do not match for right page" + NEW_LINE);
					}
					return (is4C ? s.getDsn4cRe() : s.getDsn1cRe());
				}
			}
		}
		msgs.write(
				"Version " + getVersion() + ", AS '" + getAs() + "' not found in previous version" + NEW_LINE);
		return EMPTY_STRING;
	}

	/**
	 * Example: path "/in/", CT, version 2, AS 10, page 11 gives "/in/SEALAND_" plus year plus
	 * "_Q-002-Inhal_DE_de_011_4c_v1_011.pdf". The path is put in front with no separator, so it
	 * needs one at its end. A file that does not exist is only reported, and its name is still
	 * returned.
	 */
	private String createFileName(String path, String ct_lw, int pageNo, BufferedWriter msgs) throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(PREFIX);
		sb.append(String.format(FORMAT_NO, getVersion()));
		sb.append(INHALT);
		// 4c names always use VARIANTE_DEFAULT; 1c names use this object's variant.
		if (ct_lw.equals(CT)) {
			sb.append(VARIANTE_DEFAULT);
		} else {
			sb.append(getVariante());
		}
		// A local copy, so the field is left unchanged. An odd page adds one: AS 10 gives 010 for
		// page 10 but 011 for page 11.
		int as = getAs();
		if (pageNo % 2 != 0) {
			as++;
		}
		sb.append(String.format(FORMAT_NO, as));
		sb.append(ct_lw);
		sb.append(CHANGE_NO);
		sb.append(String.format(FORMAT_NO, pageNo));
		sb.append(SUFFIX);
		String dsn = path + sb.toString();
		File f = new File(dsn);
		if (!f.exists()) {
			msgs.write("file '" + dsn + "' not found" + NEW_LINE);
		}
		return dsn;
	}

	/**
	 * Left line first, then right; each line ends with a newline.
	 */
	public String getMergedFileNames() {
		StringBuffer sb = new StringBuffer();
		sb.append(getMergedFileNameLi());
		sb.append(NEW_LINE);
		sb.append(getMergedFileNameRe());
		sb.append(NEW_LINE);
		return sb.toString();
	}

	/**
	 * Example: page 10, version 2, variant "CH_de_" gives "010_002_CH_" plus the 4c file name,
	 * "__PLUS__" and the 1c file name. Any other variant gets no language tag, so the 4c name
	 * follows "002" directly. A null variant throws NullPointerException.
	 */
	public String getMergedFileNameLi() {
		StringBuffer sb = new StringBuffer();
		sb.append(String.format(FORMAT_NO, getPageLi()));
		sb.append(UNDER_SCORE);
		sb.append(String.format(FORMAT_NO, getVersion()));
		if (getVariante().equals(VARIANTE_CH)) {
			sb.append(LANGUAGE_CH);
		}
		if (getVariante().equals(VARIANTE_DE)) {
			sb.append(LANGUAGE_DE);
		}
		// File is used only to drop the directory part of the stored path.
		File f = new File(getDsn4cLi());
		sb.append(f.getName());
		sb.append(PLUS);
		f = new File(getDsn1cLi());
		sb.append(f.getName());
		return sb.toString();
	}

	/**
	 * Same layout as getMergedFileNameLi, built from the right page's number and paths.
	 */
	public String getMergedFileNameRe() {
		StringBuffer sb = new StringBuffer();
		sb.append(String.format(FORMAT_NO, getPageRe()));
		sb.append(UNDER_SCORE);
		sb.append(String.format(FORMAT_NO, getVersion()));
		if (getVariante().equals(VARIANTE_CH)) {
			sb.append(LANGUAGE_CH);
		}
		if (getVariante().equals(VARIANTE_DE)) {
			sb.append(LANGUAGE_DE);
		}
		File f = new File(getDsn4cRe());
		sb.append(f.getName());
		sb.append(PLUS);
		f = new File(getDsn1cRe());
		sb.append(f.getName());
		return sb.toString();
	}

	/**
	 * The first input is read as CMYK and the second as K only. inputDir and outputDir are put
	 * straight in front of the file names, so each needs a separator at its end.
	 */
	public String getSepMergeParamsLi(String inputDir, String outputDir) {
		StringBuffer sb = new StringBuffer();
		sb.append("-boxName MediaBox -inputColors1 CMYK -inputColors2 K -inputFile1 ");
		sb.append(inputDir);
		File f = new File(getDsn4cLi());
		sb.append(f.getName());
		sb.append(" -inputFile2 ");
		sb.append(inputDir);
		f = new File(getDsn1cLi());
		sb.append(f.getName());
		sb.append(" -outputFile ");
		sb.append(outputDir);
		sb.append(getMergedFileNameLi());
		return sb.toString();
	}

	/**
	 * Same layout as getSepMergeParamsLi, for the right page.
	 */
	public String getSepMergeParamsRe(String inputDir, String outputDir) {
		StringBuffer sb = new StringBuffer();
		sb.append("-boxName MediaBox -inputColors1 CMYK -inputColors2 K -inputFile1 ");
		sb.append(inputDir);
		File f = new File(getDsn4cRe());
		sb.append(f.getName());
		sb.append(" -inputFile2 ");
		sb.append(inputDir);
		f = new File(getDsn1cRe());
		sb.append(f.getName());
		sb.append(" -outputFile ");
		sb.append(outputDir);
		sb.append(getMergedFileNameRe());
		return sb.toString();
	}

	/**
	 * Two full commands, left then right, each ending with ";" and a newline. Only bare file names
	 * are used, so they act on files in the directory the commands are run from.
	 */
	public String getSepMergeCmds() {
		StringBuffer sb = new StringBuffer();
		sb.append("PDFSepMerge -boxName MediaBox -inputColors1 CMYK -inputColors2 K -inputFile1 ");
		File f = new File(getDsn4cLi());
		sb.append(f.getName());
		sb.append(" -inputFile2 ");
		f = new File(getDsn1cLi());
		sb.append(f.getName());
		sb.append(" -outputFile ");
		sb.append(getMergedFileNameLi());
		sb.append(SEMI_COLON);
		sb.append(NEW_LINE);
		sb
				.append("PDFSepMerge -boxName MediaBox -inputColors1 CMYK -inputColors2 K -inputFile1 ");
		f = new File(getDsn4cRe());
		sb.append(f.getName());
		sb.append(" -inputFile2 ");
		f = new File(getDsn1cRe());
		sb.append(f.getName());
		sb.append(" -outputFile ");
		sb.append(getMergedFileNameRe());
		sb.append(SEMI_COLON);
		sb.append(NEW_LINE);
		return sb.toString();
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * @return the as
	 */
	public int getAs() {
		return as;
	}

	/**
	 * @param as
	 *            the as to set
	 */
	public void setAs(int as) {
		this.as = as;
	}

	/**
	 * @return the pageLi
	 */
	public int getPageLi() {
		return pageLi;
	}

	/**
	 * @param pageLi
	 *            the pageLi to set
	 */
	public void setPageLi(int pageLi) {
		this.pageLi = pageLi;
	}

	/**
	 * @return the pageRe
	 */
	public int getPageRe() {
		return pageRe;
	}

	/**
	 * @param pageRe
	 *            the pageRe to set
	 */
	public void setPageRe(int pageRe) {
		this.pageRe = pageRe;
	}

	/**
	 * @return the colorLi
	 */
	public int getColorLi() {
		return colorLi;
	}

	/**
	 * @param colorLi
	 *            the colorLi to set
	 */
	public void setColorLi(int colorLi) {
		this.colorLi = colorLi;
	}

	/**
	 * @return the colorRe
	 */
	public int getColorRe() {
		return colorRe;
	}

	/**
	 * @param colorRe
	 *            the colorRe to set
	 */
	public void setColorRe(int colorRe) {
		this.colorRe = colorRe;
	}

	/**
	 * @return the descLi
	 */
	public String getDescLi() {
		return descLi;
	}

	/**
	 * @param descLi
	 *            the descLi to set
	 */
	public void setDescLi(String descLi) {
		this.descLi = descLi;
	}

	/**
	 * @return the descRe
	 */
	public String getDescRe() {
		return descRe;
	}

	/**
	 * @param descRe
	 *            the descRe to set
	 */
	public void setDescRe(String descRe) {
		this.descRe = descRe;
	}

	/**
	 * @return the dsn4cLi
	 */
	public String getDsn4cLi() {
		// A later version reads this through searchFileName when this object is in its
		// previous-version list, so names must be found for that list before the later version.
		return dsn4cLi;
	}

	/**
	 * @param dsn4cLi
	 *            the dsn4cLi to set
	 */
	public void setDsn4cLi(String dsn4cLi) {
		this.dsn4cLi = dsn4cLi;
	}

	/**
	 * @return the dsn1cLi
	 */
	public String getDsn1cLi() {
		return dsn1cLi;
	}

	/**
	 * @param dsn1cLi
	 *            the dsn1cLi to set
	 */
	public void setDsn1cLi(String dsn1cLi) {
		this.dsn1cLi = dsn1cLi;
	}

	/**
	 * @return the dsn4cRe
	 */
	public String getDsn4cRe() {
		return dsn4cRe;
	}

	/**
	 * @param dsn4cRe
	 *            the dsn4cRe to set
	 */
	public void setDsn4cRe(String dsn4cRe) {
		this.dsn4cRe = dsn4cRe;
	}

	/**
	 * @return the dsn1cRe
	 */
	public String getDsn1cRe() {
		return dsn1cRe;
	}

	/**
	 * @param dsn1cRe
	 *            the dsn1cRe to set
	 */
	public void setDsn1cRe(String dsn1cRe) {
		this.dsn1cRe = dsn1cRe;
	}

	/**
	 * @return the variante
	 */
	public String getVariante() {
		// Only the exact strings VARIANTE_CH and VARIANTE_DE get a language tag in the merged
		// names.
		return variante;
	}

	/**
	 * @param variante
	 *            the variante to set
	 */
	public void setVariante(String variante) {
		this.variante = variante;
	}

}

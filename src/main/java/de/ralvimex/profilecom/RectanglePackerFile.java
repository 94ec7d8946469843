/*
 * Holds the order data of one image job and turns it into image files on disk. getFileName finds
 * the source TIFF in the Pfad directory by a name pattern, caches it, and reads ruling and angle
 * values from the tiffinfo output. mirrorFile, rotateFile and autoFitFile then run external
 * commands on that file. mirrorFile and rotateFile store their output in filenameReal, which
 * getFileNameReal prefers. autoFitFile stores its output path and measured size, so that
 * getFileName, getWidthReal, getHeightReal and the area methods describe the trimmed image.
 * autoFitFile reads the cached filename field, so getFileName must have run first.
 */
package de.ralvimex.profilecom;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.util.ICopyImageInfo;
import de.ralvimex.std.util.ICopyImageInfoException;
import de.ralvimex.tools.ExecCmd;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Klasse für eine Schönbilddatei.
 */
public class RectanglePackerFile 
{
	/*
	 * Folgende Konstanten bezeichnen Feldnamen.
	 */
	public static final String KEY = "key";
	public static final String VALUE = "value";
	
	public static final String JOB_ID = "Job-ID";
	public static final String AUFTRAGS_NR = "Auftrags-Nr";
	public static final String SEITE = "Seite";
	public static final String FARB_NR = "Farb-Nr";
	public static final String ANZAHL = "Anzahl";
	public static final String MATERIAL = "Material";
	public static final String PFAD = "Pfad";
	public static final String RESOLUTION = "Resolution";
	public static final String ROTATABLE = "Rotatable";
	public static final String TERMIN = "Termin";
	public static final String MASCHINE = "Maschine";
	public static final String HEIGHT = "Höhe";
	public static final String WIDTH = "Breite";
	public static final String DRUCKART = "Druckart";
	public static final String AUTOFIT = "AutoFit";
	public static final String AUTOFIT_PFAD = "AutoFitPfad";
	public static final String AUTOFIT_FILE = "AutoFitFile";
	public static final String AUTOFIT_HEIGHT = "AutoFitHöhe";
	public static final String AUTOFIT_WIDTH = "AutoFitBreite";
	
	public static final String FALSE = "0";
	
	/**
	 * Alle Ränder automatisch anpassen.
	 */
	public static final String AUTOFIT_ALL = "A";
	
	/**
	 * Obere Kante automatisch anpassen.
	 */
	public static final String AUTOFIT_TOP = "O";
	
	/**
	 * Untere Kante automatisch anpassen.
	 */
	public static final String AUTOFIT_BOTTOM = "U";
	
	/**
	 * Linke Kante automatisch anpassen.
	 */
	public static final String AUTOFIT_LEFT = "L";

	/**
	 * Rechte Kante automatisch anpassen.
	 */
	public static final String AUTOFIT_RIGHT = "R";
	
	/**
	 * Zeichen, über deren Vorhandensein es interpretiert wird,
	 * ob das Schönbild automatisch angepasst werden soll.
	 */
	public static final String AUTOFIT_VALUES = AUTOFIT_ALL + AUTOFIT_TOP + AUTOFIT_BOTTOM + AUTOFIT_LEFT + AUTOFIT_RIGHT;
	
	/**
	 * Bekannte Druckarten. 
	 */
	private static final String DRUCKART_SCHOENDRUCK = "S";
	/**
	 * isMirror compares these with druckart and the machine codes with maschine, so the shared
	 * letter K never clashes.
	 */
	private static final String DRUCKART_KONTERDRUCK = "K";

	/**
	 * Bekannte Maschinen. 
	 */
	private static final String MASCHINE_KODAK = "K";
	private static final String MASCHINE_LASER_1 = "L1";
	private static final String MASCHINE_LASER_2 = "L2";
	private static final String MASCHINE_LASER_3 = "L3";
	
	/*
	 * Folgende Konstanten werden für die Bildverarbeitung benötigt.
	 */
	private static final String F_MINUS = "F-";
	private static final String MINUS = "-";
	private static final String UNDERSCORE = "_";

	private static final String I_COPY_OPT1 = "-o";
	private static final String I_COPY_OPT2 = "l";
	private static final String I_COPY_OPT3 = "-s";
	private static final String I_COPY_OPT4 = ":C=1";
	private static final String I_COPY_OPT5 = "-sbl";
	private static final String I_COPY_OPT6 = "-v";
	private static final String I_COPY_OPT7 = "-i";
	
	private static final String IMG_R_FORK = "ImgRFork";
	private static final String IMG_R_FORK_OPT1 = "-a";
	private static final String IMG_R_FORK_OPT2 = "-v";
	private static final String IMG_R_FORK_TOP = "top";
	private static final String IMG_R_FORK_BOTTOM = "bottom";
	private static final String IMG_R_FORK_LEFT = "left";
	private static final String IMG_R_FORK_RIGHT = "right";
	
	private static final String TIFFINFO = "tiffinfo";
	
	/**
	 * retrieveTiffTag37713 keeps the first tiffinfo output line containing TAG_37713. AWS_ANGLE
	 * and RULING are the key prefixes parsed out of that line.
	 */
	private static final String TAG_37713 = "Tag 37713";
	private static final String AWS_ANGLE = "AWSAngle=";
	private static final String RULING = "Ruling=";

	private static final String FILE_EXT_ATF = ".atf";
	private static final String FILE_EXT_TIF = ".tif";
	/**
	 * autoFitFile replaces a trailing .tif of the source name with this suffix, so F-123-4.tif
	 * becomes F-123-4_Fit.tif.
	 */
	private static final String FILE_EXT_FIT = "_Fit" + FILE_EXT_TIF;
	
	private static final String CHAR_COMMA = ",";
	private static final String CHAR_EMPTY_STRING = "";
	private static final String CHAR_PIPE = "|";
	private static final String CHAR_QUOTATION_MARK = "'";
	private static final String CHAR_SPACE = " ";
	private static final String CHAR_ZERO = "0";
	
	private String key;
	private String job_id;
	/**
	 * List of Double built by parseRuling and replaced as a whole on each parse. It stays null
	 * until a tag line is found or setRuling is called.
	 */
	private List ruling;
	private List angle;
	private String auftrags_nr;
	private String seite;
	private int farb_nr;
	private int anzahl;
	private String material;
	private String pfad;
	private int resolution;
	private boolean rotatable;
	private String termin;
	private String maschine;
	private double height;
	private double width;
	/**
	 * Source image path found in Pfad. It is null until the first getFileName call, which caches
	 * it so the directory scan and the tiffinfo run happen once.
	 */
	private String filename;
	/**
	 * Path of the latest temp copy written by mirrorFile or rotateFile; null before either runs.
	 */
	private String filenameReal;
	private String druckart;
	private String autoFit;
	private String autoFitPfad;
	/**
	 * Output path written by autoFitFile. Once it is non-null, it replaces filename in getFileName
	 * and lets the auto-fit sizes override height and width.
	 */
	private String autoFitFilename;
	private double autoFitHeight;
	private double autoFitWidth;

	public String getKey() 
	{
		return key;
	}

	public void setKey(String key) 
	{
		this.key = key;
	}

	public String getJob_id() 
	{
		return job_id;
	}

	public void setJob_id(String job_id) 
	{
		this.job_id = job_id;
	}

	public List getRuling() 
	{
		return ruling;
	}

	public void setRuling(List ruling) 
	{
		this.ruling = ruling;
	}

	public List getAngle() 
	{
		return angle;
	}

	public void setAngle(List angle) 
	{
		this.angle = angle;
	}

	public String getAuftrags_nr() 
	{
		return auftrags_nr;
	}

	public void setAuftrags_nr(String auftrags_nr) 
	{
		this.auftrags_nr = auftrags_nr;
	}

	public String getSeite() 
	{
		return seite;
	}

	public void setSeite(String seite) 
	{
		this.seite = seite;
	}

	public int getFarb_nr() 
	{
		return farb_nr;
	}

	public void setFarb_nr(int farb_nr) 
	{
		this.farb_nr = farb_nr;
	}

	public int getAnzahl() 
	{
		return anzahl;
	}

	public void setAnzahl(int anzahl) 
	{
		this.anzahl = anzahl;
	}

	public String getMaterial() 
	{
		return material;
	}

	public void setMaterial(String material) 
	{
		this.material = material;
	}

	public String getPfad() 
	{
		return pfad;
	}

	public void setPfad(String pfad) 
	{
		this.pfad = pfad;
	}

	public int getResolution() 
	{
		return resolution;
	}

	public void setResolution(int resolution) 
	{
		this.resolution = resolution;
	}

	public boolean isRotatable() 
	{
		return rotatable;
	}

	public void setRotatable(boolean rotatable) 
	{
		this.rotatable = rotatable;
	}

	public String getTermin() 
	{
		return termin;
	}

	public void setTermin(String termin) 
	{
		this.termin = termin;
	}

	public String getMaschine() 
	{
		return maschine;
	}

	public void setMaschine(String maschine) 
	{
		this.maschine = maschine;
	}

	public double getHeight() 
	{
		return height;
	}

	public double getHeightReal() 
	{
		// Both conditions are needed. With autoFitFilename set but autoFitHeight still 0, for
		// example after a failed size lookup, a height of 300 is returned rather than 0.
		return ((autoFitFilename != null) && (autoFitHeight > 0.0d)) ? autoFitHeight : height;
	}

	public void setHeight(double height) 
	{
		this.height = height;
	}

	public double getWidth() 
	{
		return width;
	}

	public double getWidthReal() 
	{
		return ((autoFitFilename != null) && (autoFitWidth > 0.0d)) ? autoFitWidth : width;
	}

	public void setWidth(double width) 
	{
		this.width = width;
	}

	/**
	 * Liefert die exakte Fl. 
	 * @return exakte Fl.
	 */
	public double getArea()
	{
		// Uses the real sizes, so a 200 x 300 source trimmed to 180 x 290 gives 52200 rather than
		// 60000.
		return getWidthReal() * getHeightReal();
	}
	
	/**
	 * Liefert die Bruttofl. 
	 * @param borderWidth Abstand, der zu Breite und Höhe addiert wird
	 * @return Bruttofl.
	 */
	public double getAreaGross(double borderWidth)
	{
		// borderWidth is added once to each side: width 200, height 300 and border 10 give 210 *
		// 310 = 65100.
		return (getWidthReal() + borderWidth) * (getHeightReal() + borderWidth);
	}
	
	public String getDruckart() 
	{
		return druckart;
	}

	public void setDruckart(String druckart) 
	{
		this.druckart = druckart;
	}

	public String getAutoFit()
	{
		return autoFit;
	}

	public void setAutoFit(String autoFit)
	{
		this.autoFit = autoFit;
	}

	public String getAutoFitPfad()
	{
		return autoFitPfad;
	}

	public void setAutoFitPfad(String autoFitPfad)
	{
		this.autoFitPfad = autoFitPfad;
	}

	public String getAutoFitFilename()
	{
		return autoFitFilename;
	}

	public void setAutoFitFilename(String autoFitFilename)
	{
		this.autoFitFilename = autoFitFilename;
	}

	public double getAutoFitHeight()
	{
		return autoFitHeight;
	}

	public void setAutoFitHeight(double autoFitHeight)
	{
		this.autoFitHeight = autoFitHeight;
	}

	public double getAutoFitWidth()
	{
		return autoFitWidth;
	}

	public void setAutoFitWidth(double autoFitWidth)
	{
		this.autoFitWidth = autoFitWidth;
	}

	@Override
	public Object clone() 
	{
		// Copies through the getters, so ruling and angle are the same List objects as in this
		// instance. filename and filenameReal are not copied, so the clone repeats the directory
		// scan and the tiffinfo run on its first getFileName call.
		RectanglePackerFile rpf = new RectanglePackerFile();

		rpf.setKey(getKey());
		rpf.setJob_id(getJob_id());
		rpf.setRuling(getRuling());
		rpf.setAngle(getAngle());
		rpf.setAuftrags_nr(getAuftrags_nr());
		rpf.setSeite(getSeite());
		rpf.setFarb_nr(getFarb_nr());
		rpf.setAnzahl(getAnzahl());
		rpf.setMaterial(getMaterial());
		rpf.setPfad(getPfad());
		rpf.setResolution(getResolution());
		rpf.setRotatable(isRotatable());
		rpf.setTermin(getTermin());
		rpf.setMaschine(getMaschine());
		rpf.setHeight(getHeight());
		rpf.setWidth(getWidth());
		rpf.setDruckart(getDruckart());
		rpf.setAutoFit(getAutoFit());
		rpf.setAutoFitPfad(getAutoFitPfad());
		rpf.setAutoFitFilename(getAutoFitFilename());
		rpf.setAutoFitHeight(getAutoFitHeight());
		rpf.setAutoFitWidth(getAutoFitWidth());
				
		return rpf;
	}
	
	public String getFileName()
		throws IOException
	{
		// Lazy lookup, so ruling and angle are read only from the original source file, never from
		// the auto-fit output.
		if (filename == null)
		{
			filename = retrieveFileName();

			retrieveRulingAndAngle(filename);
		}
		
		return (autoFitFilename != null) ? autoFitFilename : filename;
	}
	
	public String getFileNameReal()
	throws IOException
	{
		// A mirrored or rotated copy wins; otherwise this falls back to getFileName, which may
		// already be the auto-fit output.
		return (filenameReal == null) ? getFileName() : filenameReal;
	}

	private String retrieveFileName()
		throws IOException
	{
		File dir = new File(getPfad());

		if (!dir.exists() || !dir.canRead())
		{
			throw new IOException("dir '" + getPfad() + "' does not exists or cannot be read");
		}

		File[] files = dir.listFiles();
		
		// listFiles returns null when the path is not a directory or cannot be listed; that case
		// and an empty directory are both reported as empty.
		if ((files == null) || (files.length == 0))
		{
			throw new IOException("dir '" + getPfad() + "' is empty");
		}
		
		// Two full passes, hyphen first. For order 123, side 2 and colour 4 the patterns are
		// F-123_2-4, then F-123_2_4; without a side they are F-123-4, then F-123_4. A hyphen match
		// anywhere therefore beats an underscore match. Within one pass, the first match in
		// listFiles order wins, and that order is unspecified.
		String pattern = getFileNamePattern(MINUS);

		for (int i=0; i<files.length; i++)
		{
			File file = files[i];

			if (file.isFile() && matchesPattern(file.getName(), pattern))
			{
				return file.getCanonicalPath();
			}
		}

		pattern = getFileNamePattern(UNDERSCORE);

		for (int i=0; i<files.length; i++)
		{
			File file = files[i];

			if (file.isFile() && matchesPattern(file.getName(), pattern))
			{
				return file.getCanonicalPath();
			}
		}

		throw new IOException("no file found with pattern '" + pattern + "' in dir '" + getPfad() + "'");
	}

	private static boolean matchesPattern(String name, String pattern)
	{
		// A prefix match whose next character must not be a digit, so colour 1 matches F-123-1.tif
		// and the bare name F-123-1, but not F-123-12.tif.
		return name.startsWith(pattern)
			&& ((name.length() == pattern.length()) || !Character.isDigit(name.charAt(pattern.length())));
	}

	private String getFileNamePattern(String separator)
	{
		String pattern = F_MINUS + getAuftrags_nr();

		if (getSeite() != null)
		{
			pattern += UNDERSCORE + getSeite() + separator;
		}
		else
		{
			pattern += separator;
		}
		
		pattern += getFarb_nr();
		
		return pattern;
	}
	
	private void retrieveRulingAndAngle(String dsn)
	{
		String tag37713 = retrieveTiffTag37713(dsn);

		// An empty tag line leaves ruling and angle untouched, so earlier values or null remain.
		if ((tag37713 != null) && (tag37713.length() > 0))
		{
			parseRuling(tag37713);
			parseAngle(tag37713);
		}
	}
	
	private String retrieveTiffTag37713(String dsn)
	{
		// Returns the first tiffinfo output line containing TAG_37713. It returns an empty string
		// when no line matches or starting or reading the process throws an IOException.
		String[] command = {TIFFINFO, dsn};

		Runtime runtime = Runtime.getRuntime();
		
		String out = CHAR_EMPTY_STRING;
		
		try 
		{
			Process process = runtime.exec(command);
			
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
		
			for (String line = br.readLine(); line != null; line = br.readLine())
			{
				if (line.indexOf(TAG_37713) > -1)
				{
					out = line;
					
					break;
				}
			}
		} 
		catch (IOException e) 
		{
			// ignore
		}

		return out;
	}
	
	private void parseRuling(String tag37713)
	{
		List rulings = new ArrayList();

		// A value ends at the next pipe after the key. Only when no pipe follows does the next
		// space end it, and with neither it runs to the end of the line. For example,
		// Ruling=60|Ruling=70 yields 60 / 2.54 ≈ 23.62 and 70 / 2.54 ≈ 27.56.
		int start = tag37713.indexOf(RULING);

		while (start > -1)
		{
			String out = FALSE;
			int end = tag37713.indexOf(CHAR_PIPE, start + 1);
			
			if (end == -1)
			{
				end = tag37713.indexOf(CHAR_SPACE, start + 1);
			}
			
			if (end == -1)
			{
				out = tag37713.substring(start + RULING.length());
			}
			else
			{
				out = tag37713.substring(start + RULING.length(), end);
			}
			
			try 
			{
				// Unparsable slices are dropped, so the list can hold fewer entries than the line
				// has keys.
				double d = Double.parseDouble(out);

				// Only positive values are converted; zero and negative values are stored as read.
				if (d > 0.0d)
				{
					d = d / 2.54d; //cm2inch
				}
				
				rulings.add(Double.valueOf(d));
			} 
			catch (NumberFormatException e) 
			{
				// ignore
			}

			start = tag37713.indexOf(RULING, start + RULING.length());
		}	
		
		setRuling(rulings);		
	}
	
	private void parseAngle(String tag37713)
	{
		List angles = new ArrayList();

		int start = tag37713.indexOf(AWS_ANGLE);

		while (start > -1)
		{
			String out = FALSE;
			
			// Angle values end only at the next space or at the end of the line, with no unit
			// change: AWSAngle=45 AWSAngle=15 yields 45.0 and 15.0.
			int end = tag37713.indexOf(CHAR_SPACE, start + 1);
			
			if (end == -1)
			{
				out = tag37713.substring(start + AWS_ANGLE.length());
			}
			else
			{
				out = tag37713.substring(start + AWS_ANGLE.length(), end);
			}

			try 
			{
				double d = Double.parseDouble(out);
				
				angles.add(Double.valueOf(d));
			} 
			catch (NumberFormatException e) 
			{
				// ignore
			}
			
			start = tag37713.indexOf(AWS_ANGLE, start + AWS_ANGLE.length());
		}	
	
		setAngle(angles);
	}
	
	/**
	 * Spiegelt das TIFF-Bild mit ICopy.
	 * 
	 * @throws IOException Fehler beim Lesen der TIFF-Datei.
	 */
	public void mirrorFile()
		throws IOException
	{
		// Mirrors getFileName into a new .tif temp file and records that path as filenameReal, so
		// later rotateFile and getFileNameReal use it. getFileName gives the auto-fit output if
		// one exists, not filenameReal.
		File tif = ArtCom.getTempFile(FILE_EXT_TIF, this, false);
		
		String[] cmd = {"ICopy", I_COPY_OPT5, I_COPY_OPT6, getFileName(), tif.getCanonicalPath()};
		ExecCmd.exec(cmd, false);
		
		filenameReal = tif.getCanonicalPath();
	}

	/**
	 * Dreht das TIFF-Bild mit ICopy.
	 * 
	 * @throws IOException Fehler beim Lesen der TIFF-Datei.
	 */
	public void rotateFile()
		throws IOException
	{
		// Runs two external calls. The first writes an intermediate .atf temp file from
		// getFileNameReal, so a prior mirrorFile result is used. The second writes a .tif temp
		// file from that .atf, and its path becomes filenameReal.
		File atf = ArtCom.getTempFile(FILE_EXT_ATF, this, false);
		
		String[] cmd = {"ICopy", I_COPY_OPT1, I_COPY_OPT2, 
				        I_COPY_OPT3, I_COPY_OPT4, getFileNameReal(), atf.getCanonicalPath()};
		ExecCmd.exec(cmd, false);

		File tif = ArtCom.getTempFile(FILE_EXT_TIF, this, false);

		cmd = new String[] {"ICopy", I_COPY_OPT5, atf.getCanonicalPath(), tif.getCanonicalPath() };
		ExecCmd.exec(cmd, false);
		
		filenameReal = tif.getCanonicalPath();
	}
	
	/**
	 * Führt das automatische Anpassen von überflüssigen Rändern des Schönbilds aus.
	 * 
	 * @throws IOException Fehler beim Lesen der TIFF-Datei.
	 * @throws RectanglePackerException Fehler beim automatischen Anpassen.
	 */
	public void autoFitFile()
		throws IOException, RectanglePackerException
	{
		boolean top = false;
		boolean bottom = false;
		boolean left = false;
		boolean right = false;
		
		if (isAutoFit())
		{
			// isAutoFit recognises only upper-case letters, but once it passes, the letters are
			// read case-insensitively and A overrides the others. For example, Ol selects top and
			// left, while OA selects all four edges.
			String autoFitUpper = autoFit.toUpperCase();
			
			if (autoFitUpper.indexOf(AUTOFIT_ALL) > -1)
			{
				top = true;
				bottom = true;
				left = true;
				right = true;
			}
			else
			{
				if (autoFitUpper.indexOf(AUTOFIT_TOP) > -1)
				{
					top = true;
				}

				if (autoFitUpper.indexOf(AUTOFIT_BOTTOM) > -1)
				{
					bottom = true;
				}
				
				if (autoFitUpper.indexOf(AUTOFIT_LEFT) > -1)
				{
					left = true;
				}
				
				if (autoFitUpper.indexOf(AUTOFIT_RIGHT) > -1)
				{
					right = true;
				}
			}
		}
		
		// The output name drops a .tif ending in any case and lands in AutoFitPfad, so F-123-4.TIF
		// becomes AutoFitPfad/F-123-4_Fit.tif.
		File f = new File(filename);

		String dsn_out = f.getName();
		
		if (dsn_out.toLowerCase().endsWith(FILE_EXT_TIF))
		{
			dsn_out = dsn_out.substring(0, dsn_out.length() - FILE_EXT_TIF.length());
		}
		
		dsn_out = getAutoFitPfad() + "/" + dsn_out + FILE_EXT_FIT;
		
		ArrayList list = new ArrayList();
		list.add(IMG_R_FORK);
		
		if (isMirror())
		{
			list.add(IMG_R_FORK_OPT2);
		}
		
		if (isAutoFit())
		{
			list.add(IMG_R_FORK_OPT1);
			
			// Edge names are joined with commas in the fixed order top, bottom, left, right,
			// whatever order the letters had: OR gives top,right.
			StringBuffer sb = new StringBuffer();
			
			if (top)
			{
				sb.append(IMG_R_FORK_TOP);
			}

			if (bottom)
			{
				if (sb.length() > 0)
				{
					sb.append(CHAR_COMMA);
				}
				
				sb.append(IMG_R_FORK_BOTTOM);
			}
			
			if (left)
			{
				if (sb.length() > 0)
				{
					sb.append(CHAR_COMMA);
				}

				sb.append(IMG_R_FORK_LEFT);
			}
			
			if (right)
			{
				if (sb.length() > 0)
				{
					sb.append(CHAR_COMMA);
				}
				
				sb.append(IMG_R_FORK_RIGHT);
			}

			list.add(sb.toString());
		}
		
		// Without auto-fit letters the command still runs, with only the optional mirror flag
		// before the input and output paths.
		list.add(filename);
		list.add(dsn_out);

		String[] cmd = new String[list.size()];
		
		for (int i=0; i<list.size(); i++)
		{
			cmd[i] = (String) list.get(i);
		}
		
		ExecCmd.exec(cmd, false);
		
		// Set before the size lookup, so if that lookup throws, getFileName already returns the
		// new output. The real sizes then use the auto-fit sizes as they were, which are 0 on a
		// first run.
		autoFitFilename = dsn_out;
		
		retrieveAutoFitFileSize();
	}

	private void retrieveAutoFitFileSize()
		throws RectanglePackerException
	{
		ICopyImageInfo info = null;

		// Parses each output line that starts with image information, and the last such line wins.
		// No such line, an I/O failure or an unparsable line all end in RectanglePackerException.
		String[] command = {"ICopy", I_COPY_OPT7, autoFitFilename};

		Runtime runtime = Runtime.getRuntime();
		
		try 
		{
			Process process = runtime.exec(command);
			
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
		
			for (String line = br.readLine(); line != null; line = br.readLine())
			{
				if (line.startsWith("image information "))
				{
					info = new ICopyImageInfo(line);
				}
			}
		} 
		catch (IOException e) 
		{
			String msg = "error when getting image info for " + getStr(autoFitFilename);

			throw new RectanglePackerException(msg, e);
		}
		catch (ICopyImageInfoException e) 
		{
			String msg = "error when parsing image info for " + getStr(autoFitFilename);

			throw new RectanglePackerException(msg, e);
		}
		
		if (info == null)
		{
			String msg = "could not get image info for " + getStr(autoFitFilename);
			
			throw new RectanglePackerException(msg);
		}
		
		setAutoFitHeight(info.getHeigthInMM());
		setAutoFitWidth(info.getWidthInMM());
	}

	/**
	 * Prüft, ob das Bild gespiegelt werden muss.
	 * 
	 * @return <code>true</code>, wenn das Bild gespiegelt werden muss
	 */
	public boolean isMirror()
	{
		// Case-insensitive rule: print type S on machine L1, L2 or L3, or print type K on machine
		// K. For example, s with l2 is true, K with L1 is false, and a null print type or machine
		// gives false.
		if ((druckart != null) && (maschine != null))
		{
			if ((druckart.toLowerCase().equals(DRUCKART_SCHOENDRUCK.toLowerCase())) && 
				((maschine.toLowerCase().equals(MASCHINE_LASER_1.toLowerCase())) || 
				 (maschine.toLowerCase().equals(MASCHINE_LASER_2.toLowerCase())) || 
				 (maschine.toLowerCase().equals(MASCHINE_LASER_3.toLowerCase()))))
			{
				return true;
			}
			
			if ((druckart.toLowerCase().equals(DRUCKART_KONTERDRUCK.toLowerCase())) &&
				(maschine.toLowerCase().equals(MASCHINE_KODAK.toLowerCase())))
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Prüft, ob dieses Schönbild automatisch angepasst werden soll.
	 * 
	 * @return <code>true</code>, wenn das Schönbild automatisch angepasst werden soll
	 */
	public boolean isAutoFit()
	{
		// Null, empty, or text without any upper-case letter of AUTOFIT_VALUES gives false. The
		// comparison is case-sensitive, so FALSE (0) and o both give false.
		if (autoFit == null)
		{
			return false;
		}
		
		for (int i=0; i<autoFit.length(); i++)
		{
			String s = autoFit.substring(i, i+1);
			
			if (AUTOFIT_VALUES.indexOf(s) > -1)
			{
				return true;
			}
		}
		
		return false;
	}

	private String getStr(String t)
	{
		return CHAR_QUOTATION_MARK + t + CHAR_QUOTATION_MARK;
	}
}

package de.ralvimex.tools;

import de.ralvimex.colorlogic.GridLayout2;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.util.ICopyImageInfo;
import de.ralvimex.std.util.ICopyImageInfoException;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Diese Klasse dient zu dem Vergrössern von Tiff Dateien durch Einfügen von Leerzeilen.
 * Das Ausgangsbild bleibt erhalten, wird also nicht geändert.
 */
public class EnlargeTiff {
	private boolean debug = false;
	
	// Vorbesetzungen
	private static final String DEFAULT_BITS_SAMPLE 		= "Bits/Sample: 8";
	private static final String DEFAULT_COMPRESSION 		= "Compression: 5  (LZW)";
	private static final String DEFAULT_LINES_BODY 			= "6";
	private static final String DEFAULT_LINES_HEADER 		= "1";
	private static final String DEFAULT_NO_STRIPE_HEIGHT	= "1";

	// Konstanten
	private static final String BIN 							= "bin/";
	private static final String CHAR_DOUBLE_QUOTATION_MARK		= "\"";
	private static final String CHAR_NEW_LINE 					= "\n";
	private static final String CHAR_QUOTATION_MARK 			= "'";
	private static final String CHAR_SLASH						= "/";
	private static final String CHAR_SPACE						= " ";
	private static final String CHAR_ZERO 						= "0";
	private static final String CLASS_NAME						= "EnlargeTiff";
	private static final String COMMAND_GFILTER					= "GFilter";
	private static final String COMMAND_ICOPY					= "ICopy";
	private static final String ENV_DEBUG_ON 					= "DEBUG=on";
	private static final String FILE_ENLARGE_TIFF 				= "enlargeTiff.properties";
	private static final String FILE_SUFFIX_FLT 				= ".flt";
	private static final String FILE_SUFFIX_TIF 				= ".tif";
	private static final String FILE_SUFFIX_TIFF 				= ".tiff";
	private static final String FLT_INPUT_FILE 					= "Input file=";
	private static final String FLT_MODE 						= "mode=";
	private static final String FLT_MODE_INSERT 				= "insert";
	private static final String FLT_NO_STRIPE_HEIGHT			= "noStripeHeight=";
	private static final String FLT_OFFSET 						= "offset=";
	private static final String FLT_STRIPE 						= "Stripe";
	private static final String FLT_STRIPE_HEIGHT 				= "stripeHeight=";
	private static final String ICON_OPEN_DIR 					= "/de/ralvimex/images/open18.gif";
	private static final String ISO8859_15 						= "ISO8859_15";
	private static final String[] NUMBER_OF_LINES 				= { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	private static final String PARAM_FILE 						= "-f"; // flt-Datei als Eingabe
	private static final String PARAM_INFO 						= "-i"; // zeige Infos des TIFF an
	private static final String PARAM_OUTPUT 					= "-o"; // aus dem flt wird ein tif erzeugt
	private static final String PARAM_SPECIAL_OPTIONS 			= "-s"; // was für eine Art Kompression
	private static final String PROPERTY_INPUT_FILE 			= "inputFile";
	private static final String PROPERTY_LINES_BODY 			= "linesBody";
	private static final String PROPERTY_LINES_HEADER 			= "linesHeader";
	private static final String PROPERTY_OUTPUT_DIR 			= "outputDir";
	private static final String STRING_EMPTY 					= "";
	
	// Kompressionsverfahren
	private static final int BITS_SAMPLE_1						= 1;
	private static final String BITS_SAMPLE_1_PARAM				= "b";         
	private static final int COMPRESSION_CCITT					= 4;         
	private static final int COMPRESSION_PACK_BITS				= 32773;  
    private static final String COMPRESSION_CCITT_PARAM 		= ":F=4";
    private static final String COMPRESSION_LZW_PARAM 			= "l";
	private static final String COMPRESSION_PACK_BITS_PARAM 	= "p";
			
	// GUI
	private JLabel tiffFile = new JLabel(STRING_EMPTY);
	private JLabel outputDir = new JLabel(STRING_EMPTY);
	private JComboBox linesHeader = new JComboBox(NUMBER_OF_LINES);
	private JComboBox linesBody = new JComboBox(NUMBER_OF_LINES);
		
	/**
	 * @param args Aufrufargumente
	 */
	public static void main(String[] args) {
		EnlargeTiff instance = new EnlargeTiff();
		
		// Eingabeparameter parsen
		instance.parseInputParams(args);
		
		// GUI zeigen
		instance.showGUI();
	}

	/**
	 * Oberfläche zum Bedienen des Programms
	 */
	private void showGUI() {
		// Set L&F
		ACSwingUtilities.useArtComLookAndFeel();
			
		// Properties
		Properties prop = getProperties();
		
		// Layout
		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(15, 15, 5, -15));
					
		// Five rows by three columns. Every row below adds exactly three components, so the order
		// of the add calls fixes each cell.
		GridLayout2 layout = new GridLayout2(5, 3);
		layout.setVgap(5);	
		layout.setHgap(10);	
		panel.setLayout(layout);
		
		// Eingabedateizeile
		panel.add(new JLabel("Input Tiff file:"));
		panel.add(tiffFile);
		panel.add(createButtonFilePanel(prop));
		
		// Ausgabeverzeichniszeile
		panel.add(new JLabel("Output directory:"));
		// This is null when nothing is stored or the stored directory is unusable, and the label
		// then stays empty.
		String lastDir = getLastDir(prop);
		if (lastDir != null) outputDir.setText(lastDir);
		panel.add(outputDir);
		panel.add(createButtonDirectoryPanel());
		
		// Linescomboboxzeile
		panel.add(new JLabel("Empty lines:"));
		panel.add(createEmptyLinesPanel(prop));
		panel.add(new JLabel(STRING_EMPTY));
		
		// leere Zeile
		panel.add(new JLabel(STRING_EMPTY));
		panel.add(new JLabel(STRING_EMPTY));
		panel.add(new JLabel(STRING_EMPTY));
		
		// Buttonzeile
		panel.add(new JLabel(STRING_EMPTY));
		panel.add(createEnlargePanel());
		panel.add(new JLabel(STRING_EMPTY));		
		
		// Rahmen
	 	JFrame frame = new JFrame("Enlarge Tiff");
	 	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	 	frame.setResizable(false);
	 	frame.add(panel);
		
		// Ausmasse
		int width = 710;
		int height = 200;
		frame.setSize(width, height);
		
		// Monitorgrössen
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	    GraphicsDevice gd = ge.getDefaultScreenDevice();
	    DisplayMode dm = gd.getDisplayMode();
	    Dimension screen = new Dimension(dm.getWidth(), dm.getHeight());
		
		// auf die Monitormitte setzen
		int x = (screen.width - width) / 2;
		int y = (screen.height - height) / 2;
		frame.setBounds(x, y, width, height);		
		
		// zeigen
	 	frame.setVisible(true);		
	}
	
	/**
	 * Panel zur Auswahl von Linescomboboxen.
	 * @param prop Die von der letzten Sitzung gespeicherten Dialogeinstellungen
	 * @return Die Daten
	 */
	private JPanel createEmptyLinesPanel(Properties prop) {
		JPanel panel = new JPanel();
		BoxLayout layout = new BoxLayout(panel, BoxLayout.LINE_AXIS);
		panel.setLayout(layout);
		
		Dimension size = new Dimension(13, 13);
		panel.add(new JLabel("before first line"));
		panel.add(new Box.Filler(size, size, size));
		panel.add(this.createLinesHeaderPanel(prop));
		
		panel.add(new Box.Filler(size, size, size));
		panel.add(new JLabel("after every line"));
		panel.add(new Box.Filler(size, size, size));
		panel.add(this.createLinesBodyPanel(prop));

		return panel;
	}
	
	/**
	 * Panel für Enlarge und Close 
	 * @return Die Panel
	 */
	private JPanel createEnlargePanel() {
		JPanel panel = new JPanel();
		// One row of five cells. The three empty labels push Enlarge and Close into the last two
		// cells.
		GridLayout layout = new GridLayout(1, 5);
		layout.setVgap(5);	
		layout.setHgap(10);	
		panel.setLayout(layout);
		
		// Enlarge button
		JButton enlarge = new JButton("Enlarge");
		enlarge.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logMessage("*** clicked Enlarge");
				// Steps run in this order and the first EnlargeTiffException stops the rest, so
				// the settings are saved only after GFilter has produced the output tiff.
				try {
					// Prüfungen
					validateInput();
					
					// Wie wird die final TIFF Datei heissen
					String output = getOutputFileName();
					
					// Wo liegt Bitslib?
					String bitslib = getBitslib();
					
					// Tiff Infos
					ICopyImageInfo infoTiff = getImageInfo(tiffFile.getText(), bitslib);
					
					// FLT erzeugen
					String flt = createFLT();
					
					// finale TIFF Datei erzeugen
					createOutputTiff(infoTiff, flt, output);
					
					// die letzten Einstellungen ein Property-File zur späteren Wiederverwendung sichern
					saveConfig();
					
					// Abschliessende Nachricht
					String msg = "file " + getStringInQuotationMarks(output) + " created";
					logMessage(msg);
					logMessage("ok");
					showMessage(msg);
				} catch (EnlargeTiffException err) {
					showError(err.getMessage());
				}
			}
			
			/**
			 * Prüft die Benutzereingabe
			 * @throws EnlargeTiffException Erzeugt, wenn etwas falsch ist.
			 */
			private void validateInput() throws EnlargeTiffException {
				// Inputfile
				String input = tiffFile.getText();
				// An empty label means the user has not chosen a file in this session.
				if ((input == null) || (input.equals(STRING_EMPTY))) {
					throw new EnlargeTiffException("select, please, an input tif file");
				}
				File f = new File(input);
				if (!f.exists() || !f.canRead()) {
					throw new EnlargeTiffException("input tif file cannot be read");
				}
				
				// Outputdir
				String output = outputDir.getText();
				if ((output == null) || (output.equals(STRING_EMPTY))) {
					throw new EnlargeTiffException("select, please, an output directory");
				}
				File dir = new File(output);
				if (!dir.exists() || !dir.canWrite()) {
					throw new EnlargeTiffException("output directory cannot be written");
				}
				
				// Gleiche Verzeichnisse
				String parent = f.getParent();
				// The output keeps the input file name (see getOutputFileName), so writing into
				// the input's own directory would target the source file. The paths are compared
				// as plain strings.
				if ((parent != null) && (parent.equals(output))) {
					throw new EnlargeTiffException("input and output directories are the same");
				}
				
				// keine Lines after every line
				String lb = (String)EnlargeTiff.this.linesBody.getSelectedItem();
				// With 0 lines after every line nothing would be inserted, so this case is
				// rejected. A header value of 0 is allowed.
				if (lb.equals("0")) {
					throw new EnlargeTiffException("nothing to do. Emtpy lines after every line is 0.");
				}
			}
			
			/**
			 * Der Dateiname für die erzeugte TIFF Datei. Der Name setzt sich aus dem Ausgabeverzeichnis
			 * und dem Originaldateinamen zusammen.
			 * @return Der Dateiname der erzeugten TIFF Datei.
			 */
			private String getOutputFileName() throws EnlargeTiffException {
				File f = new File(tiffFile.getText());
				// Only the directory changes and the file name is kept. This is why validateInput
				// refuses the input's own directory.
				return outputDir.getText() + CHAR_SLASH + f.getName();
			}
		});
		
		// Close button
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logMessage("*** clicked Close");
				System.exit(0);
			}
		});
		
		// leer
		panel.add(new JLabel(STRING_EMPTY));
		panel.add(new JLabel(STRING_EMPTY));
		panel.add(new JLabel(STRING_EMPTY));
		
		// Buttons
		panel.add(enlarge);
		panel.add(close);
		
		return panel;
	}

	/**
	 * @return Pfad zum bin-Verzeichnis der Bitslib
	 */
	private String getBitslib() {
		// getBitslibPath is expected to end with a separator, because "bin/" is appended directly.
		String bitslib = ArtCom.getBitslibPath() + BIN;
		logMessage("BITSLIB=" + getStringInQuotationMarks(bitslib));
		return bitslib;
	}
	
	/**
	 * @param infoTiff Tiff Infos
	 * @param flt flt Datei
	 * @param outputTiff tiff Datei
	 * @throws EnlargeTiffException Wird erzeugt, wenn die finale Datei nicht erzeugt werden konnte.
	 */
	private void createOutputTiff(ICopyImageInfo infoTiff, String flt, String outputTiff) throws EnlargeTiffException {
		String[] command = new String[] {
				COMMAND_GFILTER,
				PARAM_FILE,	
				flt,
				PARAM_OUTPUT,
				outputTiff,
				PARAM_SPECIAL_OPTIONS,
				getSpecialOptions(infoTiff),
		};
		
		logCommand(command);
		
		// Befehl ausfuehren
		execCommand(command, "error when creating final tiff");
	}	
	
	/**
	 * Erzeugt die Optionen zum Erzeugen des finalen Tiff. Es gibt
	 * <ul>
	 * <li>ein Wort "l", was für LZW steht</li>
	 * <li>Ein Wort ":F=4". Hierbei wird ein Tiff mit dem Packverfahren ccitt erzeugt</li>
	 * <li>Ein Wort "p". Hierbei wird ein Tiff mit dem Packverfahren packbits erzeugt</li>
	 * <li>Ein "b" vor den anderen Wörtern. Das "b" steht dafür, dass ein Binärtiff 
	 * erzeugt wird (1 Bit/Sample)</li>
	 * </ul>
	 * @param infoTiff Tiff Infos
	 * @return Die Optionen 
	 */
	private String getSpecialOptions(ICopyImageInfo infoTiff) {
		// Default ist ein "l" für LZW
		String so = COMPRESSION_LZW_PARAM;
		
		// Packverfahren
		if (infoTiff.getCompression() == COMPRESSION_CCITT) so = COMPRESSION_CCITT_PARAM;
		if (infoTiff.getCompression() == COMPRESSION_PACK_BITS) so = COMPRESSION_PACK_BITS_PARAM;
		
		// Binärbild
		if (infoTiff.getBitsSample() == BITS_SAMPLE_1) so = BITS_SAMPLE_1_PARAM + so;
		
		return so;
	}
		
	/**
	 * @return Dateiname der FLT Datei
	 * @throws EnlargeTiffException Wird erzeugt, wenn die Datei nicht geschrieben werden konnte
	 */
	private String createFLT() throws EnlargeTiffException {
		String dsn = getTempFile(FILE_SUFFIX_FLT);
		logMessage("creating flt file " + getStringInQuotationMarks(dsn));
		
		StringBuffer sb = new StringBuffer();
		
		// The FLT text is two lines: the input path in double quotes, then a single Stripe line.
		// With header 1 and body 6 the second line is "Stripe mode=insert noStripeHeight=1
		// offset=1 stripeHeight=6 ", with a trailing space and no final newline.
		sb.append(FLT_INPUT_FILE).append(getStringInDoubleQuotationMarks(tiffFile.getText())).append(CHAR_NEW_LINE);
		
		sb.append(FLT_STRIPE).append(CHAR_SPACE);
		sb.append(FLT_MODE).append(FLT_MODE_INSERT).append(CHAR_SPACE);
		sb.append(FLT_NO_STRIPE_HEIGHT).append(DEFAULT_NO_STRIPE_HEIGHT).append(CHAR_SPACE);
		// offset takes the "before first line" combo and stripeHeight the "after every line"
		// combo. Both are the literal strings "0" to "9".
		sb.append(FLT_OFFSET).append((String)linesHeader.getSelectedItem()).append(CHAR_SPACE);
		sb.append(FLT_STRIPE_HEIGHT).append((String)linesBody.getSelectedItem()).append(CHAR_SPACE);
		
		String flt = sb.toString();
		logMessage("flt file contents: \n" + flt);
		
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dsn));
			// The bytes are written in ISO8859_15. UnsupportedEncodingException occurs only if the
			// JVM lacks that charset.
			byte b[] = flt.getBytes(ISO8859_15);
			bos.write(b, 0, b.length);
			bos.close();
		} catch (FileNotFoundException e) {
			String msg = "could not found flt file " + getStringInQuotationMarks(dsn);
			logError(e.toString()); 
			logError(msg);
			throw new EnlargeTiffException(msg, e);
		} catch (UnsupportedEncodingException e) {
			String msg = "could not encode the contents of the flt file";
			logError(e.toString()); 
			logError(msg);
			throw new EnlargeTiffException(msg, e);
		} catch (IOException e) {
			String msg = "could not write flt file " + getStringInQuotationMarks(dsn);
			logError(e.toString()); 
			logError(msg);
			throw new EnlargeTiffException(msg, e);
		}
		
		return dsn;
	}
	
	/**
	 * Ermittelt aus der übergeben Datei die Fileinformation
	 * @param dsn Dateiname
	 * @param bitslib Wo liegt ICopy
	 * @return Fileinformation. Wenn die Information nicht abgefragt
	 * werden konnte, wird eine EnlargeTiffException geworfen
	 * @throws EnlargeTiffException Wird erzeugt, wenn die Datei nicht gelesen werden konnte
	 */
	private ICopyImageInfo getImageInfo(String dsn, String bitslib) throws EnlargeTiffException {
		ICopyImageInfo info = null;
		
		// Infomation holen
		logMessage("getting image info for " + getStringInQuotationMarks(dsn));
		
		// Datei auf Lesbarkeit prüfen
		File f = new File(dsn);
		if (!f.exists() || !f.canRead()) {
			// validateInput has already checked this file. The check is repeated because this
			// method may be called on its own.
			throw new EnlargeTiffException("file " + getStringInQuotationMarks(dsn) + " cannot be read");
		}
		
		String[] command = new String[] {
				COMMAND_ICOPY,
				PARAM_INFO,	
				dsn,
		};
		
		logCommand(command);
		
		String[] env = new String[] { ENV_DEBUG_ON };
		// These defaults stay in effect when ICopy prints no Bits/Sample or Compression line.
		// Whole lines such as "Compression: 5  (LZW)" are handed to ICopyImageInfo, not numbers.
		String bitsSample = DEFAULT_BITS_SAMPLE;
		String compression = DEFAULT_COMPRESSION;
		Runtime runtime = Runtime.getRuntime();
		BufferedReader br;
		String line;
		try {
			// Befehl abfeuern
			Process process = runtime.exec(command, env, new File(bitslib));
			
			// Bits/Sample und Compression stehen auf stderr
		    br = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		    
		    // Nun alle Zeilen
		    for (line = br.readLine(); line != null; line = br.readLine()) {
		    	// Bits Sample
		    	if (line.startsWith("Bits/Sample: ")) {
		    		// Each match overwrites the earlier one, so the last Bits/Sample line on
		    		// stderr wins.
		    		bitsSample = line;
		    	}
		    	
		    	// Compression
		    	if (line.startsWith("Compression: ")) {
		    		compression = line;
		    	}
		      }
			
			// Die eigentliche Information
		    br = new BufferedReader(new InputStreamReader(process.getInputStream()));
		    
		    // Nun alle Zeilen
		    for (line = br.readLine(); line != null; line = br.readLine()) {
		    	logMessage(line);
		    	
		    	// Image Information
		    	if (line.startsWith("image information ")) {
		    		// The last "image information " line on stdout wins. If none appears, info
		    		// stays null and the check below raises an error.
		    		info = new ICopyImageInfo(line);
		    	}
		      }
		} catch (IOException e) {
			String msg = "error when getting image info for " + getStringInQuotationMarks(dsn);
			logError(e.toString());
			logError(msg);
			throw new EnlargeTiffException(msg, e);
		} catch (ICopyImageInfoException e) {
			String msg = "error when parsing image info for " + getStringInQuotationMarks(dsn);
			logError(e.toString());
			logError(msg);
			throw new EnlargeTiffException(msg, e);
		}
		
		if (info == null) {
			String msg = "could not get info from file " + getStringInQuotationMarks(dsn);
			logError(msg);
			throw new EnlargeTiffException(msg);
		}
		// Filename, bits and compression are set only after the stdout line has been parsed. The
		// stderr lines collected above are passed on unchanged.
		info.setFilename(dsn);
		info.setBitsSample(bitsSample);
		info.setCompression(compression);
		
		logMessage(info.toString());
		return info;
	}
	
	/**
	 * Panel zur Auswahl von Linescomboboxen.
	 * @param p Die von der letzten Sitzung gespeicherten Dialogeinstellungen
	 * @return Die Daten
	 */
	private JPanel createLinesHeaderPanel(Properties p) {
		JPanel panel = new JPanel();
		BoxLayout layout = new BoxLayout(panel, BoxLayout.LINE_AXIS);
		panel.setLayout(layout);
		
		linesHeader.setSelectedItem(getDefaultLinesHeader(p));
		linesHeader.setMaximumSize(new Dimension(50, 25));
		linesHeader.setToolTipText("Empty lines before first line");
		panel.add(linesHeader);
		return panel;
	}
	
	/**
	 * Panel zur Auswahl von Linescomboboxen.
	 * @param p Die von der letzten Sitzung gespeicherten Dialogeinstellungen
	 * @return Die Daten
	 */
	private JPanel createLinesBodyPanel(Properties p) {
		JPanel panel = new JPanel();
		BoxLayout layout = new BoxLayout(panel, BoxLayout.LINE_AXIS);
		panel.setLayout(layout);
		
		linesBody.setSelectedItem(getDefaultLinesBody(p));
		linesBody.setMaximumSize(new Dimension(50, 25));
		linesBody.setToolTipText("Empty lines after every line");
		panel.add(linesBody);
		return panel;
	}

	/**
	 * @param p Die von der letzten Sitzung gespeicherten Dialogeinstellungen
	 * @return Die aus der letzten Sitzung gespeicherten Leerzeilen vor dem Header. Wenn keine
	 * ermittelt werden konnten, wird die Konstante DEFAULT_LINES_HEADER genommen. 
	 */
	private String getDefaultLinesHeader(Properties p) {
		boolean found = false;
		String lastLinesHeader = p.getProperty(PROPERTY_LINES_HEADER);
		if (lastLinesHeader != null) {
			// Only values present in NUMBER_OF_LINES are accepted, so an edited properties file
			// cannot select an item the combo box lacks. Anything else falls back to
			// DEFAULT_LINES_HEADER.
			for (int i = 0; i < NUMBER_OF_LINES.length; i++) {
				if (lastLinesHeader.equals(NUMBER_OF_LINES[i])) {
					found = true;
					break;
				}
			}
		}
		
		if (!found) lastLinesHeader = DEFAULT_LINES_HEADER;

		logMessage("default lines header: " + getStringInQuotationMarks(lastLinesHeader));
		return lastLinesHeader;
	}
	
	/**
	 * @param p Die von der letzten Sitzung gespeicherten Dialogeinstellungen
	 * @return Die aus der letzten Sitzung gespeicherten Leerzeilen nach dem Bildkörper. Wenn keine
	 * ermittelt werden konnten, wird die Konstante DEFAULT_LINES_BODY genommen. 
	 */
	private String getDefaultLinesBody(Properties p) {
		boolean found = false;
		String lastLinesBody = p.getProperty(PROPERTY_LINES_BODY);
		if (lastLinesBody != null) {
			// Same check as for the header: any value outside "0" to "9" falls back to
			// DEFAULT_LINES_BODY.
			for (int i = 0; i < NUMBER_OF_LINES.length; i++) {
				if (lastLinesBody.equals(NUMBER_OF_LINES[i])) {
					found = true;
					break;
				}
			}
		}
		
		if (!found) lastLinesBody = DEFAULT_LINES_BODY;

		logMessage("default lines body: " + getStringInQuotationMarks(lastLinesBody));
		return lastLinesBody;
	}

	/**
	 * Speichert die jetzigen Parameter in einem Properties-File
	 */
	private void saveConfig() {
		// Dateiname zusammenbauen und wenn noetig erzeugen
		String customer = ArtCom.getCustomPath();
		// The custom path may come without a trailing slash. getProperties builds the same file
		// name and must stay in step with this.
		if (!customer.endsWith(CHAR_SLASH)) customer += CHAR_SLASH;
		String dsn = customer + FILE_ENLARGE_TIFF;
		
		logMessage("saving properties file " + getStringInQuotationMarks(dsn));
		
		File f = new File(dsn);
		// If the file cannot be created, saving is skipped. This is only logged, and the user
		// still gets the success message.
		if (!f.exists()) {
			logMessage("creating properties file " + getStringInQuotationMarks(dsn));
		
			try {
				f.createNewFile();
			} catch (IOException e) {
				logError(e.toString());
				logError("couldn't create properties file " + getStringInQuotationMarks(dsn));
				// Keine Fehlerbehandlung
				return;
			}
		}
		
		// Speichern der Werte
		Properties p = new Properties();
		// saveConfig runs only after validateInput, so the file and directory texts are non-empty
		// here.
		p.setProperty(PROPERTY_INPUT_FILE, tiffFile.getText());
		p.setProperty(PROPERTY_LINES_BODY, (String)linesBody.getSelectedItem());
		p.setProperty(PROPERTY_LINES_HEADER, (String)linesHeader.getSelectedItem());
		p.setProperty(PROPERTY_OUTPUT_DIR, outputDir.getText());
		try {
			FileOutputStream fos = new FileOutputStream(dsn);
			p.store(fos, CLASS_NAME);
			logMessage("saved properties file " + getStringInQuotationMarks(dsn));
		} catch (FileNotFoundException e) {
			logError(e.toString());
			logError("this error cannot happen");
		} catch (IOException e) {
			logError(e.toString());
			logError("couldn't save properties file " + getStringInQuotationMarks(dsn));
		}
	}
	
	/**
	 * Baut ein Panel zusammen, dass aus einem Button zusammensetzt.
	 * @return Die Panel
	 */
	private JPanel createButtonDirectoryPanel() {
		JPanel panel = new JPanel();
		BoxLayout layout = new BoxLayout(panel, BoxLayout.LINE_AXIS);
		panel.setLayout(layout);
		
		// Oeffnen-File-Chooser
		final JFileChooser chooserDir = new JFileChooser(outputDir.getText());
		// This removes the initial accept-all filter, so only the custom filter below is offered.
		chooserDir.removeChoosableFileFilter(chooserDir.getFileFilter());
		chooserDir.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooserDir.addChoosableFileFilter(new FileFilter() {
			// Holt nur Directories
			public boolean accept(File file) {
				return file.isDirectory();
			}
			public String getDescription() {
				return "directories";
			}
		});		
		
		ImageIcon icon1 = createImageIcon(ICON_OPEN_DIR);
		JButton btnDir = new JButton(icon1);
		// The maximum size is the icon size plus 2 in width and 4 in height, which stops BoxLayout
		// from stretching the button. It is left unset when the icon is missing.
		if (icon1 != null) btnDir.setMaximumSize(new Dimension((icon1.getIconWidth() + 2), (icon1.getIconHeight() + 4)));
			
		btnDir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int returnVal = chooserDir.showOpenDialog(panel);
				
				// File Chooser abfragen
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File f = chooserDir.getSelectedFile();
					
					try {
						// The canonical path is stored so later string comparisons and the saved
						// properties use one form.
						outputDir.setText(f.getCanonicalPath());
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				
			}
		});
		btnDir.setToolTipText("Select output directory");
		panel.add(btnDir);
		return panel;		
	}
	
	/**
	 * @return Die von der letzten Sitzung gespeicherten Dialogeinstellungen
	 */
	private Properties getProperties() {
		Properties p = new Properties();
		
		// Dateiname zusammenbauen
		String customer = ArtCom.getCustomPath();
		if (!customer.endsWith(CHAR_SLASH)) customer += CHAR_SLASH;
		String dsn = customer + FILE_ENLARGE_TIFF;
		
		// Laden der Properties
		try {
			FileInputStream fis = new FileInputStream(dsn);
			p.load(fis);
		} catch (FileNotFoundException e1) {
			logError(e1.toString());
		} catch (IOException e2) {
			logError(e2.toString());
			logError("exception while reading properties file " + getStringInQuotationMarks(dsn));
		}
		
		return p;
	}
	 
	/**
	 * @param p Die von der letzten Sitzung gespeicherten Dialogeinstellungen
	 * @return Das aus der letzten Sitzung gespeicherte Verzeichnis. Wenn keines
	 * ermittelt werden konnte, wird null gesetzt. 
	 */
	private String getLastDir(Properties p) {
		String lastDir = p.getProperty(PROPERTY_OUTPUT_DIR);
		if (lastDir != null) {
			File f = new File(lastDir);
			// A stored directory that no longer exists or cannot be read is dropped, and the
			// output label stays empty.
			if (!f.exists() || !f.canRead()) lastDir = null;
		}
		logMessage("last directory: " + getStringInQuotationMarks(lastDir));
		return lastDir;
	}
	
	/**
	 * @param p Die von der letzten Sitzung gespeicherten Dialogeinstellungen
	 * @return Das Verzeichnis der aus der letzten Sitzung gespeicherten Datei. Wenn keines
	 * ermittelt werden konnte, wird null gesetzt. 
	 */
	private String getLastFile(Properties p) {
		String lastFile = p.getProperty(PROPERTY_INPUT_FILE);
		// Von der gespeicherten Property-Datei soll das Verzeichnis genommen werden.
		if (lastFile != null) {
			File f = new File(lastFile);
			// Only the parent directory of the last input file is used as the chooser's start. The
			// result is null when there is no parent or the directory is gone.
			f = f.getParentFile();
			if (f == null || !f.isDirectory() || !f.exists() || !f.canRead()) {
				lastFile = null;
			} else {
				try {
					lastFile = f.getCanonicalPath();
				} catch (IOException e) {
					lastFile = null;
				}
			}
		}
		logMessage("last file: " + getStringInQuotationMarks(lastFile));
		return lastFile;
	}
	
	/**
	 * Baut ein Panel zusammen, dass aus einem Button zusammensetzt.
	 * @param prop Die von der letzten Sitzung gespeicherten Dialogeinstellungen
	 * @return Die Panel
	 */
	private JPanel createButtonFilePanel(Properties prop) {
		JPanel panel = new JPanel();
		BoxLayout layout = new BoxLayout(panel, BoxLayout.LINE_AXIS);
		panel.setLayout(layout);
		
		// Oeffnen-File-Chooser
		final JFileChooser chooser = new JFileChooser(getLastFile(prop));
		chooser.removeChoosableFileFilter(chooser.getFileFilter());
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.addChoosableFileFilter(new FileFilter() {
			// Holt nur Tif Files
			public boolean accept(File file) {
				String filename = file.getName();
				// The .tif and .tiff endings are matched case-insensitively. Directories must pass
				// so the user can navigate into them.
				return    filename.toLowerCase().endsWith(FILE_SUFFIX_TIF)
						|| filename.toLowerCase().endsWith(FILE_SUFFIX_TIFF)
						|| file.isDirectory();
			}
			public String getDescription() {
				return "tiff files";
			}
		});		
		
		ImageIcon icon1 = createImageIcon(ICON_OPEN_DIR);
		JButton btnFile = new JButton(icon1);
		// Same size limit as the directory button. It is left unset when the icon is missing.
		if (icon1 != null) btnFile.setMaximumSize(new Dimension((icon1.getIconWidth() + 2), (icon1.getIconHeight() + 4)));
			
		btnFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int returnVal = chooser.showOpenDialog(panel);
				
				// File Chooser abfragen
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File f = chooser.getSelectedFile();
					
					try {
						// The canonical path is stored here too. validateInput compares its parent
						// with the output directory text.
						tiffFile.setText(f.getCanonicalPath());
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				
			}
		});
		btnFile.setToolTipText("Select input tiff file");
		panel.add(btnFile);
		return panel;
	}
	
	/**
	 * @param path Pfad zum Bild
	 * @return Bild oder null
	 */
	private ImageIcon createImageIcon(String path) {
	    URL imgURL = EnlargeTiff.class.getResource(path);
	    if (imgURL != null) {
	        return new ImageIcon(imgURL);
	    } else {
	        logError("image not found");
	        return null;
	    }
	}
	
	/**
	 * Erzeugt eine temporäre Datei und gibt den Dateinamen zurück.
	 * @param suffix Die Endung, z.B. ".tiff"
	 * @return Die Datei
	 * @throws EnlargeTiffException Erzeugt, wenn etwas schief ging
	 */
	private String getTempFile(String suffix) throws EnlargeTiffException {
		String dsn = null;
		try {
			File f = ArtCom.getTempFile(suffix, CLASS_NAME, false);
			dsn = f.getCanonicalPath();
		} catch (IOException e) {
			logError(e.toString());
			throw new EnlargeTiffException("error when creating temporary file", e);
		}
		return dsn;
	}
	
	/**
	 * Befehl abfeuern
	 * @param command Der Befehl, der abgefeuert wird.
	 * @param errMsg Die Fehlermeldung, falls der Befehl fehlschlägt
	 * @throws EnlargeTiffException Erzeugt, wenn der Befehl nicht ausgeführt werden konnte
	 */
	private void execCommand(String[] command, String errMsg) throws EnlargeTiffException {
		Runtime runtime = Runtime.getRuntime();
		BufferedReader br;
		String line;
		try {
			// Befehl abfeuern
			Process process = runtime.exec(command);
			
			// Ausgabe lesen
		    br = new BufferedReader(new InputStreamReader(process.getInputStream()));
		    
		    // Nun alle Zeilen
		    for (line = br.readLine(); line != null; line = br.readLine()) {
		      }
		    
		    // Auf das Ende warten und den Rückgabewert prüfen
		    int exitValue = process.waitFor();
		    if (exitValue != 0) {
		    	logError("exit status " + exitValue);
		    	logError(errMsg);
		    	throw new EnlargeTiffException(errMsg);
		    }
		} catch (IOException e) {
			logError(e.toString());
			logError(errMsg);
			throw new EnlargeTiffException(errMsg, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			logError(e.toString());
			logError(errMsg);
			throw new EnlargeTiffException(errMsg, e);
		}
	}
	
	/**
	 * Loggt einen Befehl
	 * @param command Der Befehl, dessen Einzelworte verknüpft werden
	 */
	private void logCommand(String[] command) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < command.length; i++) {
			sb.append(command[i]).append(CHAR_SPACE);
		}
		
		// This drops the trailing space added by the loop. Both callers pass at least three words.
		// An empty array would make the end index -1.
		String msg = sb.substring(0, sb.length() - 1);
		logMessage("executing command: " + getStringInQuotationMarks(msg));
	}
	
	/**
	 * Input parameter parsen. Bekannt sind <code>-debug</code> und <code>-?</code>.
	 * @param args Aufrufargumente (String [])
	 */
	private void parseInputParams(String[] args) {
		for (int i = 0; i < args.length; i++) {
			// Only -debug and -? are recognised, and -? exits with status 1. An unknown option is
			// logged only if -debug came before it, because logMessage checks the flag at the time
			// of the call.
			if (args[i].equals("-debug")) {
				this.debug = true;
			} else if (args[i].equals("-?")) {
				System.err.println("EnlargeTiff [-debug]");
				System.exit(1);
			} else {
				logMessage("Warning: Unknown option: " + args[i]);
			}
		}		
	}
	
	/**
	 * @param in String
	 * @return String
	 */
	private String getStringInQuotationMarks(String in) {
		return CHAR_QUOTATION_MARK + in + CHAR_QUOTATION_MARK;
	}
	
	/**
	 * @param in String
	 * @return String
	 */
	private String getStringInDoubleQuotationMarks(String in) {
		return CHAR_DOUBLE_QUOTATION_MARK + in + CHAR_DOUBLE_QUOTATION_MARK;
	}
	
	/**
	 * Gibt eine Fehlermeldung in einem Fenster aus
	 * @param msg Meldung
	 */
	private void showError(String msg) {
		JOptionPane.showMessageDialog(null, msg, "error", JOptionPane.ERROR_MESSAGE);		
	}
	
	/**
	 * Gibt eine Meldung in einem Fenster aus
	 * @param msg Meldung
	 */
	private void showMessage(String msg) {
		JOptionPane.showMessageDialog(null, msg, "info", JOptionPane.INFORMATION_MESSAGE);		
	}
	
	/**
	 * Gibt einen Text auf stderr aus
	 * @param msg Meldung
	 */
	private void logError(String msg) {
		System.err.println(CLASS_NAME + ": " + msg);
	}
	
	/**
	 * Gibt einen Text auf stdout aus, wenn -debug gesetzt ist.
	 * @param msg Meldung
	 */
	private void logMessage(String msg) {
		// debug is set only by parseInputParams, which runs before the GUI is built.
		if (this.debug) {
			System.out.println(CLASS_NAME + ": " + msg);
		}
	}
}

/*
 * Shows a Swing window in which the user picks an input TIFF, an output directory, a label text
 * and a font size, then burns that text into a copy of the image by running external command-line
 * tools. main reads the command-line flags and builds the window. The Overlay button then checks
 * the inputs and asks ICopy for the image's metadata. It writes a temporary filter description for
 * GFilter and runs GFilter, which writes the result into the chosen directory under the input's
 * file name. The form's values are loaded from overlay.properties under ArtCom's custom path at
 * startup and written back after a successful run.
 */
package de.ralvimex.tools;

import de.ralvimex.colorlogic.GridLayout2;
import de.ralvimex.libartcom.DirAcces;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.util.ACStringBuilder;
import de.ralvimex.std.util.ICopyImageInfo;
import de.ralvimex.std.util.ICopyImageInfoException;

import java.awt.Color;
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
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * 	Dies ist das GUI-Tool, um Labels auf Tiffs "aufzubrennen".
 */
public class OverlayTiff
{
	private	static	final	boolean		ALLOW_POSITION_SELECTION	= false;
	
    private	static	final	int		OFFSET_HORI_IN_CM			= 2;
	
    private	static	final	int		STRIP_VERT_IN_MM			= 8;
	
	/**
	 * Turns on the GFilter label path in the Overlay handler; while it is true, the handler writes
	 * a filter file and runs GFilter before checking for the output.
	 */
	private	static	final	boolean		USE_NEW_GFILTER_METHOD				= true;
	
	/**
	 * Limit for MaxLengthTextDocument, which inserts only while the new length stays below it, so
	 * the text field holds at most 124 characters.
	 */
	private static final int	MAX_TEXT_LENGTH				= 125;
	
	/**
	 * Fallback lines handed to ICopyImageInfo when ICopy's diagnostic output has no "Bits/Sample:
	 * " or "Compression: " line; they keep the same "key: value" form as the real output.
	 */
	private	static final	String	DEFAULT_BITS_SAMPLE				= "Bits/Sample: 8"; 
	private	static final	String	DEFAULT_COMPRESSION				= "Compression: 5  (LZW)"; 
	/**
	 * Font name written after labelFont= at the end of the label filter line.
	 */
	private static final String DEFAULT_LABEL_FONT				= "Helvetica";
	
	/**
	 * Appended to ArtCom's bitslib path; the result is the working directory for every external
	 * command started by execCommand and getImageInfo.
	 */
	private	static	final	String	BIN							= "bin/";
	private static final String CHAR_DOUBLE_QUOTATION_MARK	= "\"";
	private static final char   CHAR_ESCAPE					= '\\';
	private static final String CHAR_NEW_LINE				= "\n";
	private static final String CHAR_QUOTATION_MARK			= "'";
	private static final String CHAR_SLASH					= "/";
	private static final String	CHAR_SPACE					= " ";
	private	static	final	String	CLASS_NAME					= "OverlayTiff";
	private static final String COMMAND_GFILTER				= "GFilter";
	private static final String COMMAND_ICOPY				= "ICopy";
	/**
	 * Prefix of the -d argument handed to prooflabel.sh; the temporary output path is appended,
	 * and the whole string goes through as one argument.
	 */
	private static final String COMMAND_ICOPY_PIPE			= COMMAND_ICOPY + " pipe.dev ";
	private	static	final	String	COMMAND_PROOFLABEL			= "prooflabel.sh";
	/**
	 * Besides formatting the date, the length of this pattern (10) is used by setCurrentDate as
	 * the length of the date suffix it looks for at the end of the label text.
	 */
	private	static	final	String	DATE_FORMAT					= "dd.MM.yyyy";
	/**
	 * Name of the settings file, stored directly in ArtCom's custom path; read by getProperties
	 * and written by saveConfig.
	 */
	private	static	final	String	FILE_OVERLAY				= "overlay.properties";
	private	static	final	String	FILE_SUFFIX_FLT				= ".flt";
	/**
	 * Compared against the lower-cased file name in the input chooser's filter, so ".TIF" and
	 * ".Tiff" are accepted as well.
	 */
	private	static	final	String	FILE_SUFFIX_TIF				= ".tif";
	private	static	final	String	FILE_SUFFIX_TIFF			= ".tiff";
	
	/**
	 * Tokens of the filter description files built by createFLT; the keys that end in '=' are
	 * followed directly by their value with no space, for example "vertPos=top".
	 */
	private	static	final	String	FLT_BOTTOM					= "bottom";
	private	static	final	String	FLT_CENTER					= "center";
	private	static	final	String	FLT_HORI_POS				= "horiPos=";
	private	static	final	String	FLT_INPUT_FILE				= "Input file=";
	private	static	final	String	FLT_LABEL					= "Label";
	private	static	final	String	FLT_LABEL_FONT				= "labelFont=";
	private	static	final	String	FLT_LABEL_FONT_SIZE			= "labelFontSize=";
	private	static	final	String	FLT_LABEL_HORI_OFFSET		= "horiOffset=";
	private	static	final	String	FLT_LABEL_HORI_POS			= "labelHoriPos=";
	private	static	final	String	FLT_LABEL_ROTATION			= "labelRotation=";
	private	static	final	String	FLT_LABEL_VERT_OFFSET		= "vertOffset=";
	private	static	final	String	FLT_LABEL_VERT_POS			= "labelVertPos=";
	private	static	final	String	FLT_LEFT					= "left";
	private	static	final	String	FLT_OFFSET_X				= "offsetX=";
	private	static	final	String	FLT_OFFSET_Y				= "offsetY=";
	private	static	final	String	FLT_OVERLAY					= "Overlay";
	private	static	final	String	FLT_RIGHT					= "right";
	/**
	 * The labelRotation value.
	 */
	private static final	int		FLT_ROTATION_180			= 2;
	private	static	final	String	FLT_TEXT					= "text=";
	private	static	final	String	FLT_TOP						= "top";
	private	static	final	String	FLT_VERT_POS				= "vertPos=";
	
	/**
	 * Default entry of the font size combo box, and the value getDefaultFont falls back to when
	 * the stored size is not one of FONT_SIZES.
	 */
	private static final String FONT_SIZE_DEFAULT				= "12";
	/**
	 * Items of the font size combo box; all are digit strings, so Integer.parseInt in the Overlay
	 * handler always yields a number from 6 to 16.
	 */
	private static final String[] FONT_SIZES					= {"6", "7", "8", "9", "10", "11", FONT_SIZE_DEFAULT, "13", "14", "15", "16"};
	
	/**
	 * Absolute classpath resource, resolved by createImageIcon through Class.getResource; both
	 * chooser buttons use this icon.
	 */
	private	static	final	String	ICON_OPEN_DIR				= "/de/ralvimex/images/open18.gif";
	/**
	 * Option flags for the external tools: -z, -i and -s go to ICopy and GFilter, and -l, -p and
	 * -d go to prooflabel.sh.
	 */
	private	static	final	String	PARAM_CHANNELS				= "-z";
	private	static	final	String	PARAM_CMD					= "-d";
	private	static	final	String	PARAM_FILE					= "-f";
	private	static	final	String	PARAM_INFO					= "-i";
	private	static	final	String	PARAM_FONT_SIZE				= "-p";
	private	static	final	String	PARAM_OUTPUT				= "-o";
	private	static	final	String	PARAM_RES					= "-l";
	private	static	final	String	PARAM_SPECIAL_OPTIONS		= "-s";
	
	/**
	 * Keys in overlay.properties; saveConfig writes all five, and getLastDir, getLastFile,
	 * getDefaultFont and getDefaultPosition read them back.
	 */
	private	static	final	String	PROPERTY_FONT				= "font";
	private	static	final	String	PROPERTY_INPUT_FILE			= "inputFile";
	private	static	final	String	PROPERTY_LABEL_TEXT			= "text";
	private	static	final	String	PROPERTY_OUTPUT_DIR			= "outputDir";
	private static final String PROPERTY_POSITION				= "position";
	
	private	static	final	String	STRING_EMPTY				= "";

	private	static	final	int		BITS_SAMPLE_1				= 1; // * X - Bilevel pixel, 0=white, F=black

	/**
	 * Prefixed to the compression option by getSpecialOptions when the image has one bit per
	 * sample.
	 */
	private	static	final	String	BITS_SAMPLE_1_PARAM			= "b";
	private	static	final	int		COMPRESSION_NONE			= 0x1; // Kompression=None
	private	static	final	int		COMPRESSION_CCITT3			= 0x3; // * X - CCITT modified Huffman RLE FAX-3 compr
	private	static	final	int		COMPRESSION_CCITT4			= 0x4; // * X - CCITT Fax-4 (T6) compression
	private	static	final	int		COMPRESSION_LZW				= 0x5; // LZW compression
	private	static	final	int		COMPRESSION_PACK_BITS		= 0x8005; // * X - MacIntosh RLE
	
	/**
	 * Compression option strings, paired with the codes above by getSpecialOptions; the empty
	 * string for uncompressed images leads createOutputTiff to leave out the -s option unless the
	 * image is bilevel.
	 */
	private	static	final	String	COMPRESSION_NONE_PARAM		= STRING_EMPTY;
	private	static	final	String	COMPRESSION_CCITT3_PARAM	= ":F=" + COMPRESSION_CCITT3;
	private	static	final	String	COMPRESSION_CCITT4_PARAM	= ":F=" + COMPRESSION_CCITT4;
	private	static	final	String	COMPRESSION_LZW_PARAM		= "l";
	private	static	final	String	COMPRESSION_PACK_BITS_PARAM	= "p";
	
	/**
	 * Position in action-command form, vertical digit first: POS_Y_TOP followed by POS_X_LEFT,
	 * which is the top-left radio button.
	 */
	private	static	final	String	POS_DEFAULT					= "00";
	/**
	 * Position codes, used as digits in the radio buttons' action commands and as the switch
	 * values in getHoriPos, getVertPos, getOffsetX and getOffsetY.
	 */
	private static final int	POS_X_LEFT					= 0;
	private static final int	POS_X_MIDDLE				= 1;
	private static final int	POS_X_RIGHT					= 2;
	private static final int	POS_Y_TOP					= 0;
	private static final int	POS_Y_BOTTOM				= 1;
	
	/**
	 * Charset name used both to write the label filter file and to turn the label text into bytes
	 * for prooflabel.sh.
	 */
	private static final String ISO8859_15					= "ISO8859_15";
	
	/**
	 * Set only by the -debug flag; it gates logMessage, while logError always prints to stderr.
	 */
	private boolean				debug					= false;
	
	// swing
    private	JLabel				tiffFile				= new JLabel(STRING_EMPTY);
    /**
     * Holds the output directory path that validateInput, getOutputFileName and saveConfig read;
     * it is filled from the stored settings or from the directory chooser.
     */
    private	JLabel				outputDir				= new JLabel(STRING_EMPTY);
    /**
     * Label text, limited by the MaxLengthTextDocument that createTextPanel installs.
     */
    private	JTextField			text					= new JTextField();
    /**
     * Holds String items from FONT_SIZES, so its selected item can be cast to String and parsed as
     * an int.
     */
    private	JComboBox			fontSize				= new JComboBox(FONT_SIZES);
    /**
     * Groups the six position radio buttons so that only one is selected; saveConfig stores the
     * selected button's action command.
     */
    private	ButtonGroup			posSelection			= new ButtonGroup();
	
	// =========================================================================
	//	main
	// =========================================================================
	public static void main(String[] args)
	{
		// Flags are parsed before the window is built, so -debug already affects the log output of
		// the GUI setup, and -? exits before any window appears.
		OverlayTiff instance = new OverlayTiff();
		instance.parseInputParams(args);
		instance.showGUI();
	} // end of public static void main(String[] args)
	
	// =========================================================================
	//	GUI
	// =========================================================================
    private void showGUI()
    {
    	// Applied before the frame is built, so every component in the window gets this look and
    	// feel.
    	ACSwingUtilities.useArtComLookAndFeel();
    	// Loaded once and handed to each panel builder; when the file is absent the Properties
    	// object is empty and each getter falls back to its default.
    	Properties prop = getProperties();
    	
    	JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(15, 15, 0, 10));
		// Components are added row by row in add order, so the add calls below must stay in this
		// sequence; the empty JLabels only pad cells.
		GridLayout2 layout = new GridLayout2(6, 3);
		layout.setVgap(5);
		layout.setHgap(10);
		panel.setLayout(layout);
		
		panel.add(new JLabel("Input Tiff file:"));
		panel.add(tiffFile);
		panel.add(createButtonFilePanel(prop));
		
		panel.add(new JLabel("Output directory:"));
		// Null when no directory is stored or it no longer exists or is readable; the label then
		// stays empty and validateInput asks for a directory.
		String lastDir = getLastDir(prop);
		if (lastDir != null)
		{
			outputDir.setText(lastDir);
		}
		panel.add(outputDir);
		panel.add(createButtonDirectoryPanel());

		panel.add(new JLabel("Text to overlay:"));
		panel.add(createTextPanel(prop));
		
		panel.add(createFontSizePanel(prop));
		createRadioButtonsPanel2(prop);
		
		panel.add(new JLabel());
		panel.add(new JLabel());
		
		panel.add(new JLabel());
		panel.add(new JLabel());
		panel.add(createOverlayPanel());
		panel.add(new JLabel());
		
		JFrame frame = new JFrame("Overlay Tiff");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setResizable(false);
		frame.add(panel);
		
		// Fixed size of the window, which is not resizable.
		int width	= 710;
		int height	= 220;
		
		frame.setSize(width, height);
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd = ge.getDefaultScreenDevice();
		DisplayMode dm = gd.getDisplayMode();
		Dimension screen = new Dimension(dm.getWidth(), dm.getHeight());
		// Centers the window on the default screen using its current display mode; on a screen
		// smaller than 710 by 220 the coordinates come out negative.
		int x = (screen.width - width) / 2;
		int y = (screen.height - height) / 2;
		frame.setBounds(x, y, width, height);
		frame.setVisible(true);
	} // end of private void showGUI()
    
    /**
     * Document for the label field that accepts an insertion only when the total length after it
     * stays below maxChars; a longer insertion is dropped whole, not cut. Example with a limit of
     * 125: at 120 characters, pasting 5 gives 125, which is not below 125, so nothing is inserted.
     * maxChars starts at 0, so every insertion is refused until setMaxChars is called.
     */
    private class MaxLengthTextDocument extends PlainDocument
    {
		private static final long	serialVersionUID	= 450344473781667616L;

		private int maxChars;

        public void insertString(int offs, String insertion, AttributeSet attributes) throws BadLocationException
        {
    		if (insertion != null)
    		{
        		// A null insertion is ignored, and removals are not limited, so the text can
        		// always be shortened.
        		int currentLengthPlusInsertion = getLength() + insertion.length(); 
				if (currentLengthPlusInsertion < maxChars)
        		{
    				super.insertString(offs, insertion, attributes);
        		}
    		}
        }

    	public void setMaxChars(int max)
    	{
			this.maxChars = max;
    	}
    }; // end of private class MaxLengthTextDocument extends PlainDocument
    
    private JPanel createOverlayPanel()
    {
    	JPanel panel = new JPanel();
		
		// Three empty labels fill the first cells, which pushes the two buttons into the last two
		// of the five columns.
		GridLayout layout = new GridLayout(1, 5);
		layout.setVgap(5);
		layout.setHgap(10);
		panel.setLayout(layout);

		JButton overlay = new JButton("Overlay");
		overlay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				logMessage("*** clicked Overlay");
				try
				{
					// Throws OverlayTiffException with a message for the user; the catch block
					// below shows that message and skips the rest of the run.
					validateInput();
					
					int font = Integer.parseInt((String) fontSize.getSelectedItem());
					
					// Output file name equals the input's file name; validateInput has already
					// rejected an output directory whose path string equals the input's parent
					// directory.
					String output = getOutputFileName();
					
					String bitslib = getBitslib();
					
					// Runs ICopy on the input; orientation, resolution, compression and bit depth
					// from this info drive everything that follows.
					ICopyImageInfo infoTiff		= getImageInfo(tiffFile.getText(), bitslib);

					String flt = STRING_EMPTY;
					
					if (USE_NEW_GFILTER_METHOD)
					{
						logMessage("using new GFilter Label functionality");
						// Portrait images get the label at the right and bottom, and createFLT
						// then adds a 180-degree rotation and negates both offsets; landscape
						// images get it at the left and top.
						if (infoTiff.isPortrait())
						{
							logMessage("file is portrait");
							flt = createFLT(infoTiff, POS_X_RIGHT, POS_Y_BOTTOM, text.getText(), font);
						}
						else
						{
							logMessage("file is landscape");
							flt = createFLT(infoTiff, POS_X_LEFT, POS_Y_TOP, text.getText(), font);
						}
						// The second argument is the path of the temporary filter file that
						// createFLT returned, not its contents.
						createOutputTiff(infoTiff, flt, output, bitslib);
					}
					
					String msg = "file " + getStringInQuotationMarks(output);
					
					File f = new File(output);
					// execCommand does not check the tools' exit status, so success is judged only
					// by whether the output file is present.
					if (f.exists())
					{
						// Settings are saved only after a successful run, so a failed attempt
						// leaves the previous settings file as it was.
						saveConfig();
						msg += " created"; 
						logMessage(msg);
						logMessage("ok");
						showMessage(msg);
					}
					else
					{
						msg += " could not be created";
						logMessage(msg);
						logMessage("error");
						showError(msg);
					}
				}
				catch (OverlayTiffException err)
				{
					showError(err.getMessage());
				}
			} // end of public void actionPerformed(ActionEvent e)

			// Checks run in a fixed order and stop at the first failure: input chosen, input
			// readable, output chosen, output writable, output different from the input's
			// directory, and text entered; each failure throws with its own message.
			private void validateInput() throws OverlayTiffException
			{
				// no nullpointer tests necessary as no method returns a null string
				String input = tiffFile.getText();
				if ( (input != null) && (!input.equals(STRING_EMPTY)) )
				{
					File f1 = new File(input);
					if ( (f1.exists()) && (f1.canRead()) )
					{
						String output = outputDir.getText();

						if ( (output != null) && (!output.equals(STRING_EMPTY)) )
						{
							File f2 = new File(output);
							if ( (f2.exists()) && (f2.canWrite()) )
							{
								String parent = f1.getParent();
								// A plain string comparison; it works because both paths usually
								// come from getCanonicalPath in the choosers.
								if ( (parent != null) && (parent.equals(output)) )
								{
									throw new OverlayTiffException("input and output directories are the same");
								}
								else
								{
									String txt = text.getText();
									if ( (txt != null) && (!txt.equals(STRING_EMPTY)) )
									{
										// all four tests passed successfully
									}
									else
									{
										throw new OverlayTiffException("enter, please, the text to be overlaid");
									}
								}
							}
							else
							{
								throw new OverlayTiffException("output directory cannot be written");
							}
						}
						else
						{
							throw new OverlayTiffException("select, please, an output directory");
						}
					}
					else
					{
						throw new OverlayTiffException("input tif file cannot be read");
					}
				}
				else
				{
					throw new OverlayTiffException("select, please, an input tif file");
				}
			} // end of private void validateInput() throws OverlayTiffException

			private String getOutputFileName() throws OverlayTiffException
			{
				File f = new File(tiffFile.getText());
				// Joins with '/' no matter which platform it runs on.
				return outputDir.getText() + "/" + f.getName();
			}
		}); // end of overlay.addActionListener(new ActionListener()
		
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				logMessage("*** clicked Close");
				// Ends the JVM with status 0 without saving the settings.
				System.exit(0);
			} // end of public void actionPerformed(ActionEvent e)
		}); // end of close.addActionListener(new ActionListener()
		
		panel.add(new JLabel(STRING_EMPTY));
		panel.add(new JLabel(STRING_EMPTY));
		panel.add(new JLabel(STRING_EMPTY));
		panel.add(overlay);
		panel.add(close);
		
		return panel;
    } // end of private JPanel createOverlayPanel()
    
    /**
     * Writes the five current form values to overlay.properties in ArtCom's custom path. Errors
     * are only logged to stderr and never shown to the user, so the Overlay handler still reports
     * success when saving fails.
     */
    private void saveConfig()
    {
		String customer = ArtCom.getCustomPath();
		// Adds a '/' when the custom path has none, so that the file name is appended inside the
		// directory; getProperties does the same, so both refer to one file.
		if (!customer.endsWith(CHAR_SLASH))
		{
			customer += CHAR_SLASH;
		}

		String dsn = customer + FILE_OVERLAY;
		logMessage("saving properties file " + getStringInQuotationMarks(dsn));
		
		File f = new File(dsn);
		
		if (!f.exists())
		{
			logMessage("creating properties file " + getStringInQuotationMarks(dsn));
			try
			{
				f.createNewFile();
			}
			catch (IOException e)
			{
				logError(e.toString());
				logError("couldn't create properties file " + getStringInQuotationMarks(dsn));
				return;
			}
		}
		
		Properties p = new Properties();
		
		p.setProperty(PROPERTY_INPUT_FILE, tiffFile.getText());
		p.setProperty(PROPERTY_OUTPUT_DIR, outputDir.getText());
		p.setProperty(PROPERTY_LABEL_TEXT, text.getText());
		p.setProperty(PROPERTY_FONT, (String) fontSize.getSelectedItem());
		// A button is always selected here, because getDefaultPosition returns one of the six
		// action commands and createRadioButtonsPanel selects the button that matches it.
		p.setProperty(PROPERTY_POSITION, posSelection.getSelection().getActionCommand());
		
		try
		{
			FileOutputStream fos = new FileOutputStream(dsn);
			// The class name is written as the comment header of the properties file.
			p.store(fos, CLASS_NAME);
			
			logMessage("saved properties file " + getStringInQuotationMarks(dsn));
		}
		catch (FileNotFoundException e)
		{
			logError(e.toString());
			logError("this error cannot happen");
		}
		catch (IOException e)
		{
			logError(e.toString());
			logError("couldn't save properties file " + getStringInQuotationMarks(dsn));
		}
    } // end of private void saveConfig()
    
    /**
     * Wraps the position grid in a three-column row with two empty cells, so the grid takes up a
     * third of the width.
     */
    private JPanel createRadioButtonsPanel2(Properties prop)
    {
    	JPanel panel = new JPanel();
		
    	GridLayout layout = new GridLayout(1, 3);
		layout.setVgap(5);
		
		panel.setLayout(layout);
		panel.add(createRadioButtonsPanel(prop));
		panel.add(new JLabel());
		panel.add(new JLabel());
		
		return panel;
    } // end of private JPanel createRadioButtonsPanel2(Properties prop)
    
    private JPanel createRadioButtonsPanel(Properties prop)
    {
    	JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createLineBorder(Color.black));

		// Four rows of three: top buttons in the first row, two rows of empty labels as spacing,
		// and the bottom buttons in the last row, so the grid looks like the page corners.
		GridLayout layout = new GridLayout(4, 3);
		
		panel.setLayout(layout);

		String pos = getDefaultPosition(prop);
		
		// action command: vertical position followed by horizontal position
		JRadioButton tl = new JRadioButton();
		tl.setHorizontalAlignment(SwingConstants.LEFT);
		tl.setVerticalAlignment(SwingConstants.TOP);
		// Each action command is the vertical code followed by the horizontal code; for example,
		// bottom right is "1" + "2" = "12", the same form as getDefaultPosition returns and
		// saveConfig stores.
		tl.setActionCommand(String.valueOf(OverlayTiff.this.POS_Y_TOP) + String.valueOf(OverlayTiff.this.POS_X_LEFT));
		tl.setToolTipText("top left");
		if (pos.equals(tl.getActionCommand()))
		{
			tl.setSelected(true);
		}

		JRadioButton tm = new JRadioButton();
		tm.setHorizontalAlignment(SwingConstants.CENTER);
		tm.setVerticalAlignment(SwingConstants.TOP);
		tm.setActionCommand(String.valueOf(OverlayTiff.this.POS_Y_TOP) + String.valueOf(OverlayTiff.this.POS_X_MIDDLE));
		tm.setToolTipText("top middle");
		if (pos.equals(tm.getActionCommand()))
		{
			tm.setSelected(true);
		}

		JRadioButton tr = new JRadioButton();
		tr.setHorizontalAlignment(SwingConstants.RIGHT);
		tr.setVerticalAlignment(SwingConstants.TOP);
		tr.setActionCommand(String.valueOf(OverlayTiff.this.POS_Y_TOP) + String.valueOf(OverlayTiff.this.POS_X_RIGHT));
		tr.setToolTipText("top right");
		if (pos.equals(tr.getActionCommand()))
		{
			tr.setSelected(true);
		}

		JRadioButton bl = new JRadioButton();
		bl.setHorizontalAlignment(SwingConstants.LEFT);
		bl.setVerticalAlignment(SwingConstants.BOTTOM);
		bl.setActionCommand(String.valueOf(OverlayTiff.this.POS_Y_BOTTOM) + String.valueOf(OverlayTiff.this.POS_X_LEFT));
		bl.setToolTipText("bottom left");
		if (pos.equals(bl.getActionCommand()))
		{
			bl.setSelected(true);
		}

		JRadioButton bm = new JRadioButton();
		bm.setHorizontalAlignment(SwingConstants.CENTER);
		bm.setVerticalAlignment(SwingConstants.BOTTOM);
		bm.setActionCommand(String.valueOf(OverlayTiff.this.POS_Y_BOTTOM) + String.valueOf(OverlayTiff.this.POS_X_MIDDLE));
		bm.setToolTipText("bottom middle");
		if (pos.equals(bm.getActionCommand()))
		{
			bm.setSelected(true);
		}

		JRadioButton br = new JRadioButton();
		br.setHorizontalAlignment(SwingConstants.RIGHT);
		br.setVerticalAlignment(SwingConstants.BOTTOM);
		br.setActionCommand(String.valueOf(OverlayTiff.this.POS_Y_BOTTOM) + String.valueOf(OverlayTiff.this.POS_X_RIGHT));
		if (pos.equals(br.getActionCommand()))
		{
			br.setSelected(true);
		}
		br.setToolTipText("bottom right");

		// Adding all six buttons to the shared group makes selecting one deselect the others.
		posSelection.add(tl);
		posSelection.add(tm);
		posSelection.add(tr);

		posSelection.add(bl);
		posSelection.add(bm);
		posSelection.add(br);
		
		panel.add(tl);
		panel.add(tm);
		panel.add(tr);
		panel.add(new JLabel()); panel.add(new JLabel()); panel.add(new JLabel());
		panel.add(new JLabel()); panel.add(new JLabel()); panel.add(new JLabel());
		panel.add(bl);
		panel.add(bm);
		panel.add(br);
		
		return panel;
    } // end of private JPanel createRadioButtonsPanel(Properties prop)

    private JPanel createFontSizePanel(Properties p)
    {
    	JPanel panel = new JPanel();

		BoxLayout layout = new BoxLayout(panel, BoxLayout.LINE_AXIS);
		panel.setLayout(layout);
		
		// getDefaultFont returns one of the combo's own items, so this selection always matches an
		// entry.
		fontSize.setSelectedItem(getDefaultFont(p));

		// BoxLayout respects the maximum size, which keeps the combo from stretching over the
		// whole cell.
		fontSize.setMaximumSize(new Dimension(50, 25));
		fontSize.setToolTipText("Font size");
		
		panel.add(fontSize);
		
		return panel;
    } // end of private JPanel createFontSizePanel()
    
    private JPanel createTextPanel(Properties prop)
    {
    	JPanel panel = new JPanel();

		BoxLayout layout = new BoxLayout(panel, BoxLayout.LINE_AXIS);
		panel.setLayout(layout);
		
		// The limited document is installed and its maximum set before setText, so the restored
		// text already goes through the length check.
		MaxLengthTextDocument maxLength = new MaxLengthTextDocument();
		maxLength.setMaxChars(MAX_TEXT_LENGTH );
		text.setDocument(maxLength);
		
		text.setMaximumSize(new Dimension(500, 25));
		// getLastText yields a space followed by the current date, 11 characters, well below the
		// limit.
		text.setText(getLastText(prop));
		
		panel.add(text);
		
		return panel;
    } // end of private JPanel createTextPanel(Properties prop)

    private JPanel createButtonDirectoryPanel()
    {
    	JPanel panel = new JPanel();

		BoxLayout layout = new BoxLayout(panel, BoxLayout.LINE_AXIS);
		panel.setLayout(layout);
		
		// Starts in whatever outputDir holds at this point; showGUI sets the stored directory
		// before calling this method.
		final JFileChooser chooserDir = new JFileChooser(outputDir.getText());
		// Removes the default accept-all filter, so the directory filter below is the only one
		// offered.
		chooserDir.removeChoosableFileFilter(chooserDir.getFileFilter());
		chooserDir.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooserDir.addChoosableFileFilter(new FileFilter()
		{
			public boolean accept(File file)
			{
				return file.isDirectory();
			}

			public String getDescription()
			{
				return "directories";
			}
		});

		ImageIcon icon = createImageIcon(ICON_OPEN_DIR);
		JButton btnDir = new JButton(icon);
		// createImageIcon returns null when the resource is missing; the button then has no icon
		// and keeps its default size.
		if (icon != null)
		{
			btnDir.setMaximumSize(new Dimension(icon.getIconWidth() + 2, icon.getIconHeight() + 4));
		}
		btnDir.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int returnVal = chooserDir.showOpenDialog(panel);
				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
					File f = chooserDir.getSelectedFile();
					try
					{
						// Stores the canonical path so that the string comparison with the input's
						// parent in validateInput sees the same spelling.
						outputDir.setText(f.getCanonicalPath());
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
					}
				}
			} // end of public void actionPerformed(ActionEvent e)
		});
		btnDir.setToolTipText("Select output directory");
		panel.add(btnDir);
		
		return panel;
    } // end of private JPanel createButtonDirectoryPanel()

    /**
     * Reads overlay.properties from ArtCom's custom path; when the file is missing or unreadable
     * the error is logged and an empty Properties object is returned, so callers never get null.
     */
    private Properties getProperties()
    {
		Properties p = new Properties();
		String customer = ArtCom.getCustomPath();
		if (!customer.endsWith(CHAR_SLASH))
		{
			customer += CHAR_SLASH;
		}
		String dsn = customer + FILE_OVERLAY;
		try
		{
			FileInputStream fis = new FileInputStream(dsn);
			p.load(fis);
		}
		catch (FileNotFoundException e1)
		{
			logError(e1.toString());
		}
		catch (IOException e2)
		{
			logError(e2.toString());
			logError("exception while reading properties file " + getStringInQuotationMarks(dsn));
		}
    	
		return p;
	} // end of private Properties getProperties()
    
    private String getLastDir(Properties p)
    {
		// Null when the key is absent; a stored directory that no longer exists or cannot be read
		// is turned into null as well.
		String lastDir = p.getProperty(PROPERTY_OUTPUT_DIR);
		if (lastDir != null)
		{
			File f = new File(lastDir);
			if (!f.exists() || !f.canRead())
			{
				lastDir = null;
			}
		}
		
		logMessage("last directory: " + getStringInQuotationMarks(lastDir));
		
		return lastDir;
    } // end of private String getLastDir(Properties p)
    
    /**
     * Returns the canonical path of the directory that contained the last input file, not the file
     * itself; the file chooser opens there. Null when nothing is stored or that directory is gone
     * or unreadable.
     */
    private String getLastFile(Properties p)
    {
		String lastFile = p.getProperty(PROPERTY_INPUT_FILE);
		if (lastFile != null)
		{
			File f = new File(lastFile);
			f = f.getParentFile();
			
			if (f == null || !f.isDirectory() || !f.exists() || !f.canRead())
			{
				lastFile = null;
			}
			else
			{
				try
				{
					lastFile = f.getCanonicalPath();
				}
				catch (IOException e)
				{
					lastFile = null;
				}
			}
		}
		
		logMessage("last file: " + getStringInQuotationMarks(lastFile));
		
		return lastFile;
    } // end of private String getLastFile(Properties p)
    
    private String getLastText(Properties p)
    {
		// The result always starts from an empty string, so it is a space followed by today's
		// date.
		String text = null;
		
		if (text == null)
		{
			text = STRING_EMPTY;
		}
		
		text = setCurrentDate(text);
		
		return text;
    } // end of private String getLastText(Properties p)

    /**
     * If the last ten characters of the input parse as a date in the strict dd.MM.yyyy form, they
     * are replaced by today's date; otherwise a space and today's date are appended. Example:
     * "Proof dd.MM.yyyy" holding a valid date becomes "Proof " plus today, while "Proof A" (7
     * characters, too short) becomes "Proof A " plus today.
     */
    private String setCurrentDate(String in)
    {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		// Strict parsing rejects impossible values such as month 13, so such a suffix is treated
		// as text and a new date is appended.
		sdf.setLenient(false);
		String currentDate = sdf.format(new Date());
		
		if (in.length() >= DATE_FORMAT.length())
		{
			String in1 = in.substring(0, in.length() - DATE_FORMAT.length());
			String in2 = in.substring(in.length() - DATE_FORMAT.length());
			Date d = null;
			try
			{
				// parse with a ParsePosition returns null on failure instead of throwing, which
				// the null check below relies on.
				d = sdf.parse(in2, new ParsePosition(0));
			}
			catch (Exception e)
			{
				// no action
			}
			if (d == null)
			{
				in = in + CHAR_SPACE + currentDate;
			}
			else
			{
				in = in1 + currentDate;
			}
		}
		else
		{
			in = in + CHAR_SPACE + currentDate;
		}

		return in;
    } // end of private String setCurrentDate(String in)
    
    /**
     * Returns the stored font size only if it is exactly one of FONT_SIZES, otherwise "12"; a
     * stored "20" therefore yields "12".
     */
    private String getDefaultFont(Properties p)
    {
    	boolean found = false;

		String lastFont = p.getProperty(PROPERTY_FONT);
		if (lastFont != null)
		{
			for (int i = 0; i < FONT_SIZES.length; i++)
			{
				if (lastFont.equals(FONT_SIZES[i]))
				{
					found = true;
					break;
				}
			}
		}

		if (!found)
		{
			lastFont = FONT_SIZE_DEFAULT;
		}
		
		logMessage("default font size: " + getStringInQuotationMarks(lastFont));
		
		return lastFont;
    } // end of private String getDefaultFont(Properties p)
    
    /**
     * A stored position must have two characters, the vertical code followed by the horizontal
     * one. "12" gives Y = 1 (bottom) and X = 2 (right) and is kept, while "13" gives X = 3, which
     * is not a valid code, so it falls back to "00".
     */
    private String getDefaultPosition(Properties p)
    {
    	boolean found = false;
		
		String lastPos = p.getProperty(PROPERTY_POSITION);
		if ( (lastPos != null) && (lastPos.length() == 2) )
		{
			int posX = Integer.parseInt(lastPos.substring(1, 2));
			int posY = Integer.parseInt(lastPos.substring(0, 1));
			
			if ( ((posX == OverlayTiff.this.POS_X_LEFT) || (posX == OverlayTiff.this.POS_X_MIDDLE) || (posX == OverlayTiff.this.POS_X_RIGHT)) &&
				 ((posY == OverlayTiff.this.POS_Y_TOP) || (posY == OverlayTiff.this.POS_Y_BOTTOM)) )
			{
				found = true;
			}
		}
		
		if (!found)
		{
			lastPos = POS_DEFAULT;
		}
		
		logMessage("default position: " + getStringInQuotationMarks(lastPos));
		
		return lastPos;
    } // end of private String getDefaultPosition(Properties p)
    
    private JPanel createButtonFilePanel(Properties prop)
    {
    	JPanel panel = new JPanel();
    	
		BoxLayout layout = new BoxLayout(panel, BoxLayout.LINE_AXIS);
		panel.setLayout(layout);
		
		// Opens in the directory of the last input file; with a null path JFileChooser starts in
		// its default directory.
		final JFileChooser chooser = new JFileChooser(getLastFile(prop));
		chooser.removeChoosableFileFilter(chooser.getFileFilter());
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.addChoosableFileFilter(new FileFilter()
		{
			public boolean accept(File file)
			{
				String filename = file.getName();
				// Directories are accepted as well so that the user can move through folders; the
				// suffix test ignores case.
				return filename.toLowerCase().endsWith(FILE_SUFFIX_TIF) ||
					   filename.toLowerCase().endsWith(FILE_SUFFIX_TIFF) ||
					   file.isDirectory();
			}

			public String getDescription()
			{
				return "tiff files";
			}
		});

		ImageIcon icon = createImageIcon(ICON_OPEN_DIR);
		JButton btnFile = new JButton(icon);
		if (icon != null)
		{
			btnFile.setMaximumSize(new Dimension(icon.getIconWidth() + 2, icon.getIconHeight() + 4));
		}
		btnFile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int returnVal = chooser.showOpenDialog(panel);
				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
					File f = chooser.getSelectedFile();
					try
					{
						tiffFile.setText(f.getCanonicalPath());
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
					}
				}
			} // end of public void actionPerformed(ActionEvent e)
		});
		btnFile.setToolTipText("Select input tiff file");
		panel.add(btnFile);
		
		return panel;
    } // end of private JPanel createButtonFilePanel(Properties prop)
    
    private ImageIcon createImageIcon(String path)
    {
		// The leading '/' in the paths passed in makes the lookup start at the classpath root
		// instead of this class's package.
		URL imgURL = OverlayTiff.class.getResource(path);
        if (imgURL != null)
		{
            return new ImageIcon(imgURL);
        }
		logError("image not found");
        return null;
    } // end of private ImageIcon createImageIcon(String path)
    
	/**
	 * Runs GFilter with the filter file and the output path, adding "-s" and the special options
	 * only when getSpecialOptions returns a non-empty string. Example: an 8-bit LZW image gives
	 * "l" and eight arguments, while an 8-bit uncompressed image gives "" and six arguments with
	 * no -s.
	 */
	private void createOutputTiff(ICopyImageInfo infoTiff, String flt, String outputTiff, String bitslib) throws OverlayTiffException
	{
		String so = getSpecialOptions(infoTiff);
		String[] command;
		if (so.length() > 0)
		{
			command	= new String[8];
		}
		else
		{
			command	= new String[6];
		}
		command[0]	= COMMAND_GFILTER; // gives label functionality
		command[1] 	= PARAM_FILE;
		command[2]	= flt;
		command[3] 	= PARAM_OUTPUT;
		command[4]	= outputTiff;
		command[5]	= "-x0";
		
		if (so.length() > 0)
		{
			command[6]	= "-s";
			command[7]	= so;
		}
		
		logCommand(command);
		
		execCommand(command, bitslib, "error when creating final tiff");
	}// end of private void createOutputTiff()
    
	/**
	 * Maps the input's compression code to an option string, so the output keeps the input's
	 * compression; codes not listed fall back to LZW. A bilevel image also gets the "b" prefix,
	 * for example CCITT Fax-4 at 1 bit gives "b:F=4", and PackBits at 8 bits gives "p".
	 */
	private String getSpecialOptions(ICopyImageInfo infoTiff) {
		String so;

		if (infoTiff.getCompression() == COMPRESSION_NONE)
		{
			so = COMPRESSION_NONE_PARAM;
		}
		else if (infoTiff.getCompression() == COMPRESSION_LZW)
		{
			so = COMPRESSION_LZW_PARAM;
		}
		else if (infoTiff.getCompression() == COMPRESSION_CCITT3)
		{
			so = COMPRESSION_CCITT3_PARAM;
		}
		else if (infoTiff.getCompression() == COMPRESSION_CCITT4)
		{
			so = COMPRESSION_CCITT4_PARAM;
		}
		else if (infoTiff.getCompression() == COMPRESSION_PACK_BITS)
		{
			so = COMPRESSION_PACK_BITS_PARAM;
		}
		else
		{
			so = COMPRESSION_LZW_PARAM;
		}
		
		if (infoTiff.getBitsSample() == BITS_SAMPLE_1)
		{
			so = BITS_SAMPLE_1_PARAM + so;
		}
		return so;
	}
    
    //------------------------------
    // now for variation with label 
	//------------------------------
	private String createFLT(ICopyImageInfo infoTiff, int positionX, int positionY, String labelText, int fontSize) throws OverlayTiffException
	{
		// Each call writes a new temporary .flt file; the caller gets its path back.
		String dsn = getTempFile(FILE_SUFFIX_FLT);
		logMessage("creating Label flt file " + getStringInQuotationMarks(dsn));
		
		StringBuffer sb = new StringBuffer();
		// The first line names the source image in double quotes; the second holds the label and
		// all its settings as space-separated key=value tokens.
		sb.append(FLT_INPUT_FILE).append(getStringInDoubleQuotationMarks(infoTiff.getFilename())).append(CHAR_NEW_LINE);
		sb.append(FLT_LABEL).append(CHAR_SPACE);
		sb.append(FLT_TEXT).append(CHAR_DOUBLE_QUOTATION_MARK).append(labelText).append(CHAR_DOUBLE_QUOTATION_MARK).append(CHAR_SPACE);
		sb.append(getHoriPos					(positionX		, FLT_HORI_POS		))		.append(CHAR_SPACE);
		// The same horizontal side is used twice: once for where the label sits on the image and
		// once for how the label text is aligned.
		sb.append(getHoriPos					(positionX		, FLT_LABEL_HORI_POS))		.append(CHAR_SPACE);
		sb.append(getVertPos					(positionY		, FLT_VERT_POS		))		.append(CHAR_SPACE);
		sb.append(FLT_LABEL_VERT_POS).append(FLT_CENTER)									.append(CHAR_SPACE);
		// Example for a landscape image with 300 for both resolutions and font size 12: "Label
		// text="..." horiPos=left labelHoriPos=left vertPos=top labelVertPos=center horiOffset=600
		// vertOffset=120 labelFontSize=12 labelFont=Helvetica".
		sb.append(FLT_LABEL_HORI_OFFSET).append(getHoriOffsetInPixels(infoTiff))			.append(CHAR_SPACE);
		sb.append(FLT_LABEL_VERT_OFFSET).append(getVertOffsetInPixels(infoTiff, fontSize))	.append(CHAR_SPACE);
		
		if (infoTiff.isPortrait())
		{
			// labelRotation is written only for portrait images; in landscape the token is left
			// out.
			sb.append(FLT_LABEL_ROTATION).append(FLT_ROTATION_180)							.append(CHAR_SPACE);
		}
		
		sb.append(FLT_LABEL_FONT_SIZE).append(fontSize).append(CHAR_SPACE);
		sb.append(FLT_LABEL_FONT).append(DEFAULT_LABEL_FONT);
		
		String flt = sb.toString();
		
		logMessage("flt file contents: " + CHAR_NEW_LINE + flt);
		
		try
		{
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dsn));
			// Encoded as ISO-8859-15, so characters that this charset cannot hold are replaced by
			// '?' in the file.
			byte[] b = flt.getBytes(ISO8859_15);
			bos.write(b, 0, b.length);
			bos.close();
		}
		catch (FileNotFoundException e1)
		{
			String msg = "could not found flt file " + getStringInQuotationMarks(dsn);
			logError(e1.toString());
			logError(msg);
			throw new OverlayTiffException(msg, e1);
		}
		catch (UnsupportedEncodingException e2)
		{
			String msg = "could not encode the contents of the flt file";
			logError(e2.toString());
			logError(msg);
			throw new OverlayTiffException(msg, e2);
		}
		catch (IOException e3)
		{
			String msg = "could not write flt file " + getStringInQuotationMarks(dsn);
			logError(e3.toString());
			logError(msg);
			throw new OverlayTiffException(msg, e3);
		}

		return dsn;
	} // end of private String createFLT(ICopyImageInfo infoTiff, int positionX, int positionY, String labelText, int fontSize)
	
	private int getHoriOffsetInPixels(ICopyImageInfo infoTiff)
	{
    	// Twice the horizontal resolution, cut to an int: 300 gives 600, and portrait images get
    	// -600 so that the offset points inward from the right edge.
    	int pixels = (int) (2.0 * infoTiff.getResolutionH());
    	if (infoTiff.isPortrait())
    	{
    		pixels *= -1;
    	}
		logMessage("horiOffset=" + pixels);
    	return pixels;
	}
    
	private int getVertOffsetInPixels(ICopyImageInfo infoTiff, int fontSize)
	{
    	// 0.4 times the vertical resolution, cut to an int: 300 gives 120 and 72 gives 28 (from
    	// 28.8); portrait images get the negated value.
    	int pixels = (int) (0.4 * infoTiff.getResolutionV());
    	if (infoTiff.isPortrait())
    	{
    		pixels *= -1;
    	}
		logMessage("vertOffset=" + pixels);
    	return pixels;
	} // end of private int getVertOffsetInPixels(ICopyImageInfo infoTiff)

	/**
	 * Appends left, center or right to the given key, for example "horiPos=" with POS_X_RIGHT
	 * gives "horiPos=right"; unknown codes give left.
	 */
	private String getHoriPos(int positionX, String label)
	{
		String pos = label;
		
		switch (positionX)
		{
			case POS_X_LEFT:
				pos += FLT_LEFT;
				break;
			case POS_X_MIDDLE:
				pos += FLT_CENTER;
				break;
			case POS_X_RIGHT:
				pos += FLT_RIGHT;
				break;
			default:
				pos += FLT_LEFT;
		}

		logMessage(pos);
		
		return pos;
	} // end of private String getHoriPos(int positionX, String label)
	
	/**
	 * Appends top or bottom to the given key; unknown codes give top.
	 */
	private String getVertPos(int positionY, String label)
	{
		String pos = label;
		
		switch (positionY)
		{
			case POS_Y_TOP:
				pos += FLT_TOP;
				break;
			case POS_Y_BOTTOM:
				pos += FLT_BOTTOM;
				break;
			default:
				pos += FLT_TOP;
		}
		
		logMessage(pos);
		
		return pos;
	} // end of private String getVertPos()
	
	/**
	 * Writes a filter file that lays one image over another: two Input file lines, the base image
	 * first and the label image second, then "Overlay offsetX=.. offsetY=..". It is written with
	 * the platform's default charset, not ISO-8859-15.
	 */
	private String createFLT(ICopyImageInfo infoTiff, ICopyImageInfo infoLabel, int positionX, int positionY) throws OverlayTiffException
	{
		String dsn = getTempFile(FILE_SUFFIX_FLT);
		logMessage("creating Overlay flt file " + getStringInQuotationMarks(dsn));
		
		StringBuffer sb = new StringBuffer();
		sb.append(FLT_INPUT_FILE).append(getStringInDoubleQuotationMarks(infoTiff.getFilename())).append(CHAR_NEW_LINE);
		sb.append(FLT_INPUT_FILE).append(getStringInDoubleQuotationMarks(infoLabel.getFilename())).append(CHAR_NEW_LINE);
		sb.append(FLT_OVERLAY).append(CHAR_SPACE);
		sb.append(getOffsetX(infoTiff, infoLabel, positionX)).append(CHAR_SPACE);
		sb.append(getOffsetY(infoTiff, infoLabel, positionY));
		
		String flt = sb.toString();
		
		logMessage("flt file contents: " + CHAR_NEW_LINE + flt);
		
		try
		{
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(dsn));
			osw.write(flt);
			osw.flush();
			osw.close();
		}
		catch (FileNotFoundException e1)
		{
			String msg = "could not found flt file " + getStringInQuotationMarks(dsn);
			logError(e1.toString());
			logError(msg);
			throw new OverlayTiffException(msg, e1);
		}
		catch (IOException e2)
		{
			String msg = "could not write flt file " + getStringInQuotationMarks(dsn);
			logError(e2.toString());
			logError(msg);
			throw new OverlayTiffException(msg, e2);
		}

		return dsn;
	} // end of private String createFLT(ICopyImageInfo infoTiff, ICopyImageInfo infoLabel)

	/**
	 * Left puts the label at x = 0, right aligns its right edge with the image's, and middle
	 * centers it with integer division; an image 1000 wide and a label 301 wide give 0, 349 and
	 * 699. A label wider than the image gives negative offsets, and unknown codes give 0.
	 */
	private String getOffsetX(ICopyImageInfo infoTiff, ICopyImageInfo infoLabel, int positionX)
	{
		long x = 0;
		
		String msg = "position x = ";
		
		switch (positionX)
		{
			case POS_X_LEFT:
				x = 0;
				logMessage(msg + "left");
				break;
			case POS_X_MIDDLE:
				x = (infoTiff.getWidth() - infoLabel.getWidth()) / 2;
				logMessage(msg + "middle");
				break;
			case POS_X_RIGHT:
				x = infoTiff.getWidth() - infoLabel.getWidth();
				logMessage(msg + "right");
				break;
			default:
				break;
		}

		return FLT_OFFSET_X + x;
	} // end of private String getOffsetX(ICopyImageInfo infoTiff, ICopyImageInfo infoLabel, int positionX)
	
	/**
	 * Top gives 0 and bottom gives the image height minus the label height, for example 1500 - 60
	 * = 1440; unknown codes give 0.
	 */
	private String getOffsetY(ICopyImageInfo infoTiff, ICopyImageInfo infoLabel, int positionY)
	{
		long y = 0;
		
		String msg = "position y = ";
		
		switch (positionY)
		{
			case POS_Y_TOP:
				y = 0;
				logMessage(msg + "top");
				break;
			case POS_Y_BOTTOM:
				y = infoTiff.getHeight() - infoLabel.getHeight();
				logMessage(msg + "bottom");
				break;
			default:
				break;
		}
		
		return FLT_OFFSET_Y + y;
	}

	/**
	 * Renders the label as a TIFF and reads its info. If its channel count differs from the main
	 * image's, it converts the label with ICopy -z and reads the info again, so the returned info
	 * always describes the file the caller should use.
	 */
	private ICopyImageInfo createLabelTiff(ICopyImageInfo infoTiff, String bitslib, String labelText, int fontSize) throws OverlayTiffException
	{
		String dsn = createLabel(infoTiff, bitslib, labelText, fontSize);
		ICopyImageInfo infoLabel = getImageInfo(dsn, bitslib);
		
		if (infoTiff.getChannels() != infoLabel.getChannels())
		{
			dsn = increaseLabelChannels(infoLabel, bitslib, infoTiff.getChannels());
			infoLabel = getImageInfo(dsn, bitslib);
		}
		
		return infoLabel;
	} // end of private ICopyImageInfo createLabelTiff(ICopyImageInfo infoTiff, String bitslib, String labelText, int fontSize)

	private String increaseLabelChannels(ICopyImageInfo infoLabel, String bitslib, int channels) throws OverlayTiffException
	{
		logMessage("increasing label channels from " + infoLabel.getChannels() + " to " + channels);
		String dsn = getTempFile(FILE_SUFFIX_TIFF);
		String[] command;
		// ICopy -z <channels> <source> <target>, written to a new temporary .tiff.
		command = new String[5];
		command[0] = COMMAND_ICOPY;
		command[1] = PARAM_CHANNELS;
		command[2] = String.valueOf(channels);
		command[3] = infoLabel.getFilename();
		command[4] = dsn;
		
		logCommand(command);
		
		execCommand(command, bitslib, "error when increasing label channels");
		
		return dsn;
	} // end of private String increaseLabelChannels(ICopyImageInfo infoLabel, String bitslib, int channels) throws OverlayTiffException
	
	private String getTempFile(String suffix) throws OverlayTiffException
	{
		String dsn = null;
		
		try
		{
			// Uses the class name together with the suffix; any IOException from creating the file
			// or resolving its canonical path becomes an OverlayTiffException.
			File f = ArtCom.getTempFile(suffix, CLASS_NAME, false);
			dsn = f.getCanonicalPath();
		}
		catch (IOException e)
		{
			logError(e.toString());
			throw new OverlayTiffException("error when creating temporary file", e);
		}
		
		return dsn;
	} // end of private String getTempFile(String suffix) throws OverlayTiffException
	
	/**
	 * Starts the command in the bitslib bin directory; a null environment makes the child inherit
	 * this JVM's environment. Standard output is read to the end and discarded, then standard
	 * error is logged until its end or its first empty line. The exit code is never checked: only
	 * failures to start the process or read its streams throw, so callers must check the result
	 * themselves.
	 */
	private void execCommand(String[] command, String bitslib, String errMsg) throws OverlayTiffException
	{
		Process process = null;

		Runtime runtime = Runtime.getRuntime();

		try
		{
			process = runtime.exec(command, null,
			new File(bitslib));
			
			BufferedReader br = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			
			String line;
			line = br.readLine();
			
			while (line != null)
			{
				line = br.readLine();
			}
			
			br = new BufferedReader(new InputStreamReader(process
					.getErrorStream()));

			line = br.readLine();

			if (line != null)
			{
				// An empty line ends the error logging, and any error lines after it are not read.
				while ( (line != null) && (!line.equals(STRING_EMPTY)) )
				{
					logMessage(line);
					line = br.readLine();
				}
			}

		}
		catch (IOException e)
		{
			logError(e.toString());
			logError(errMsg);
			throw new OverlayTiffException(errMsg, e);
		}
	} // end of private void execCommand(String[] command, String bitslib, String errMsg)

	private String createLabel(ICopyImageInfo infoTiff, String bitslib, String labelText, int fontSize) throws OverlayTiffException
	{
		logMessage("creating label with text " + getStringInQuotationMarks(labelText) + " with a font size of " + fontSize);
		
		String dsn = getTempFile(FILE_SUFFIX_TIFF);

		// The label goes to a new temporary .tiff, through ICopy's pipe device in the -d argument.
		String[] command = getCreateLabelCommand(infoTiff, bitslib, labelText, fontSize, dsn);

		logCommand(command);
		
		execCommand(command, bitslib, "error when creating label");
		
		return dsn;
	} // end of private String createLabel(ICopyImageInfo infoTiff, String bitslib, String labelText)

	private String[] getCreateLabelCommand(ICopyImageInfo infoTiff, String bitslib, String labelText,
										   int fontSize, String dsn) throws OverlayTiffException
	{
		// Builds prooflabel.sh -l <horizontal resolution> -p <font size> -d "ICopy pipe.dev <dsn>"
		// <escaped text>; with a string array each element reaches the script as one argument, so
		// the spaces inside the -d value do not split it.
		String[] cmd = new String[8];
		String cmdICopy = COMMAND_ICOPY_PIPE + dsn;
		cmd[0] = COMMAND_PROOFLABEL;
		cmd[1] = PARAM_RES;
		cmd[2] = String.valueOf(infoTiff.getResolutionH());
		cmd[3] = PARAM_FONT_SIZE;
		cmd[4] = String.valueOf(fontSize);
		cmd[5] = PARAM_CMD;
		cmd[6] = cmdICopy;
		cmd[7] = getTextAsLatin(labelText);
		
		return cmd;
	}

	/**
	 * This method converts the original String to ISO-8859-15 and restricts it to displayable characters.
	 * @param text input String
	 * @return a String containing only displayable characters, octal escapes for all others;
	 *         the original String if the encoding is not supported
	 */
	private String getTextAsLatin(String text)
	{
		try
		{
			// ISO-8859-15 uses one byte per character, so each byte below stands for one
			// character; for example "Ä" becomes byte 0xC4 = 196, octal 304, giving three
			// backslashes followed by 304.
			byte[] bytes = text.getBytes(ISO8859_15);
			return toRestrictedString(bytes);
		}
		catch (UnsupportedEncodingException e)
		{
			logError(e.toString());
		}

		// Reached only if the charset is unknown; the text is then passed on without any escaping.
		return text;
	}

	/**
	 * This method returns a String which contains only ASCII characters between 32 and 126, except the backslash.
	 * All other characters will be saved as octal number with three leading backslashes.
	 * The characters between 32 and 126 are compatible with ISO-8859-1 and UTF-8.
	 * @param data byte array with this inputdata.
	 * @return String only containing characters between the values 32 and 126.
	 */
	private String toRestrictedString(byte[] data)
	{
		ACStringBuilder sb = new ACStringBuilder();
		
		for (int i = 0; i < data.length; i++)
		{
			byte curentByte = data[i];
			// Without the unsigned conversion, byte 0xC4 would be -60, which would fail the range
			// check the wrong way and give an 11-digit octal string.
			int c = byteToUnsignedInt(curentByte);

			// 92 is the backslash, which is escaped like the control characters so that it cannot
			// be mistaken for the start of an escape: "a\b" becomes "a", three backslashes and
			// 134, then "b".
			if (c >= 32 && c <= 126 && c != 92)
			{
				try
				{
					sb.append(byteToString(curentByte));
				}
				catch (UnsupportedEncodingException e)
				{
					logError(e.toString());
					sb.append(' ');
				}
			}
			else
			{
				sb.append('\\');
				sb.append('\\');
				sb.append('\\');
				// Pads to three digits so that every escape has the same length: a tab, 9, has
				// octal form "11" and becomes "011", and 255 gives "377", which is already three
				// digits.
				sb.append(leadingZeros(Integer.toOctalString(c), 3));
			}
		}
		return sb.toString();
	} // end of private String toRestrictedString(byte[] data)

	/**
	 * Returns a signed byte as unsigned int.
	 * @param byteValue signed byte value
	 * @return unsigned int value
	 */
	private int byteToUnsignedInt(byte byteValue)
	{
		// The byte is first sign-extended to an int, so -60 becomes 0xFFFFFFC4; shifting left by
		// 24 gives 0xC4000000, and the unsigned shift right by 24 leaves 0xC4 = 196.
		return byteValue << 24 >>> 24;
	}

	private String leadingZeros(String in, int minLength)
	{
		// Strings already at or above minLength come back unchanged.
		while (in.length() < minLength)
		{
			in = "0" + in;
		}
		
		return in;
	}

	private String byteToString(byte curentByte) throws UnsupportedEncodingException
	{
		// Used only for bytes 32 to 126, which decode to the same ASCII character in ISO-8859-15.
		return new String(new byte[] { curentByte }, ISO8859_15);
	}

	/**
	 * Runs ICopy -i on a readable file and builds an ICopyImageInfo from the first stdout line
	 * that starts with "image information ". Bits per sample and compression come from separate
	 * "Bits/Sample: " and "Compression: " lines on stderr, which ICopy prints when DEBUG is on.
	 * The file name is then set to dsn. It throws when the file cannot be read, the command fails,
	 * parsing fails, or no info line appears.
	 */
	private ICopyImageInfo getImageInfo(String dsn, String bitslib) throws OverlayTiffException
	{
		ICopyImageInfo info = null;
		logMessage("getting image info for " + getStringInQuotationMarks(dsn));
		
		File f = new File(dsn);
		if (f.exists() && f.canRead())
		{
			// command and args
			String[] command;
			command = new String[3];
			command[0] = COMMAND_ICOPY;
			command[1] = PARAM_INFO;
			command[2] = dsn;
			
			logCommand(command);

			// For getting the complete information output the DEBUG output is necessary.
			// The array environment is searched for the entry DEBUG and if DEBUG
			// is found, its value is set to on. If there is no entry for DEBUG, the array is
			// expanded by one entry and set to DEBUG to on.
			String[] environment = DirAcces.getenv();
			boolean found = false;
			
			for (int i = 0; i < environment.length; i++)
			{
				if (environment[i].startsWith("DEBUG="))
				{
					environment[i] = "DEBUG=on";
					found = true;
					break;
				}
			}
			
			String[] env;
			if (found == true) // is debug environment
			{
				env = environment;
			}
			else // is not debug environment
			{
				// add DEBUG into environment
				env = new String[environment.length + 1];
				System.arraycopy(environment, 0, env, 0, environment.length);
				env[environment.length] = "DEBUG=on";
			}

		    // Start values so that the setters below always get a line in the expected form, even
		    // when ICopy prints no such line.
		    String bitsSample	= DEFAULT_BITS_SAMPLE;
		    String compression	= DEFAULT_COMPRESSION;
			// command execution
			Process process = null;
			Runtime runtime = Runtime.getRuntime();
			try
			{
				process = runtime.exec(command, env, new File(bitslib));
				
				// stderr is read to its end before stdout; when a line appears more than once, the
				// last one wins.
				BufferedReader br = new BufferedReader(new InputStreamReader(process.getErrorStream()));
				String line = br.readLine();
				
				while (line != null)
				{
					if (line.startsWith("Bits/Sample: "))
					{
						bitsSample = line;
					}
					if (line.startsWith("Compression: "))
					{
						compression = line;
					}
					line = br.readLine();
				}
				
				br = new BufferedReader(new InputStreamReader(process.getInputStream()));
				line = br.readLine();
				while (line != null)
				{
					logMessage(line);
					
					if (line.startsWith("image information "))
					{
						info = new ICopyImageInfo(line);
						// Stops at the first info line; any stdout after it is not read.
						break;
					}
					
					line = br.readLine();
				}
			}
			catch (IOException e)
			{
				String msg = "error when getting image info for " + getStringInQuotationMarks(dsn);
				logError(e.toString());
				logError(msg);
				throw new OverlayTiffException(msg, e);
			}
			catch (ICopyImageInfoException e)
			{
				String msg = "error when parsing image info for " + getStringInQuotationMarks(dsn);
				logError(e.toString());
				logError(msg);
				throw new OverlayTiffException(msg, e);
			}
			
			if (info == null)
			{
				String msg = "could not get info from file " + getStringInQuotationMarks(dsn);
				logError(msg);
				throw new OverlayTiffException(msg);
			}
			else
			{
				// Stores the path as it was passed in, so later getFilename calls return it, for
				// example for the Input file line in createFLT.
				info.setFilename(dsn);
				info.setBitsSample(bitsSample);
				info.setCompression(compression);
				logMessage(info.toString());
			}
		}
		else
		{
			throw new OverlayTiffException("file " + getStringInQuotationMarks(dsn) + " cannot be read");
		}

		return info;
	} // end of private ICopyImageInfo getImageInfo(String dsn) throws OverlayTiffException
	
	private void logCommand(String[] command)
	{
		// Joins the arguments with single spaces and drops the trailing one; arguments that
		// contain spaces are not quoted, so the logged line is not exactly what the shell would
		// see.
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < command.length; i++)
		{
			sb.append(command[i]).append(CHAR_SPACE);
		}
		
		String msg = sb.substring(0, sb.length() - 1);
		
		logMessage("executing command: " + getStringInQuotationMarks(msg));
	} // end of private void logCommand(String[] command)
	
	// =========================================================================
	//	commandline parameters
	// =========================================================================
    private	void parseInputParams(String[] args)
    {
		// Flags take effect in order: in "foo -debug" the warning about foo is not printed,
		// because debug is still false when it is handled. "-?" prints the usage line to stderr
		// and exits with status 1.
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("-debug"))
			{
				debug = true;
			}
			else if (args[i].equals("-?"))
			{
				System.err.println(CLASS_NAME + " [-debug]");
				System.exit(1);
			}
			else
			{
				logMessage("Warning: Unknown option: " + args[i]);
			}
		} // end of for (int i = 0; i < args.length; i++)
	} // end of private parseInputParams(String [] args)
	
	// =========================================================================
	//	methods
	// =========================================================================
	private String getBitslib()
	{
		// ArtCom's bitslib path plus "bin/"; every external tool runs in this directory.
		String bitslib = ArtCom.getBitslibPath() + BIN;

		logMessage("BITSLIB=" + getStringInQuotationMarks(bitslib));
		
		return bitslib;
	} // end of private String getBitslib()
	
	private String getStringInQuotationMarks(String in)
	{
    	// Used only for log and dialog texts; a null argument shows up as 'null' through string
    	// concatenation.
    	return CHAR_QUOTATION_MARK + in + CHAR_QUOTATION_MARK;
	}
	
	private String getStringInDoubleQuotationMarks(String in)
	{
    	// Puts double quotes around the image paths in filter files so that paths with spaces stay
    	// one value.
    	return CHAR_DOUBLE_QUOTATION_MARK + in + CHAR_DOUBLE_QUOTATION_MARK;
	}
	
	private void showError(String msg)
	{
		// Uses no parent component, so the dialog is not tied to the main frame.
		JOptionPane.showMessageDialog(null, msg, "error", JOptionPane.ERROR_MESSAGE);
	}
	
	private void showMessage(String msg)
	{
		JOptionPane.showMessageDialog(null, msg, "info", JOptionPane.INFORMATION_MESSAGE);
	}
	
	private	void logError(String msg)
	{
    	// Always printed, whether or not -debug was given.
    	System.err.println(CLASS_NAME + ": " + msg);
	}

    private	void logMessage(String msg)
	{
        // Debug messages go to stdout, while logError writes to stderr.
        if (debug)
        {
            System.out.println(CLASS_NAME + ": " + msg);
        }
	} // end of private	void logMessage(String msg)
	
} // end of public class OverlayTiff

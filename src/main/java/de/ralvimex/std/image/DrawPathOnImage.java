/*
 * Command-line tool that draws line paths, and in format v02 also text, onto a copy of an image
 * and saves the result as JPEG. doIt reads the whole path file and splits it on '|'. The first
 * field selects the format, and the next two give the canvas height and width. The input image is
 * scaled to that size before drawing, so the path's coordinates are taken as pixels of the scaled
 * canvas. The path, input and output file names are filled from the command line through the bean
 * setters.
 */
package de.ralvimex.std.image;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.imageio.ImageIO;

public class DrawPathOnImage {
	
	/**
	 * A regex, so the pipe is matched literally by split.
	 */
	private static final String ELEMENTS_SEPARATION = "\\|";
	private static final int ELEMENT_PATH_VERSION = 0;
	private static final int ELEMENT_IMG_HEIGHT = 1;
	private static final int ELEMENT_IMG_WIDTH = 2;

	private static final String PATH_VERSION_01 = "v01";
    private static final String PATH_VERSION_02 = "v02";

    private static final String TEXTS_BEGINN = "T";
	
	private static final int FIRST_ELEMENT = 0;
	/**
	 * Point records are six fields long. From record start i, x is at i+1, y at i+2, colour at i+4
	 * and line width at i+5.
	 */
	private static final int SECOND_ELEMENT = 6;
	private static final int OFFSET_X = 1;
	private static final int OFFSET_Y = 2;
	private static final int OFFSET_COLOR = 4;
	private static final int OFFSET_LINE_WIDTH = 5;
	/**
	 * Offsets 6 and 9 reach into the following record: its field 0 is the drag flag and its field
	 * 3 is the alpha.
	 */
	private static final int OFFSET_DRAG = 6;
	
	private static final int OFFSET_ALPHA = 9;

    private static final int OFFSET_TEXT_X = 0;
    private static final int OFFSET_TEXT_Y = 1;
    /**
     * Text records are also six fields, stepped by SECOND_ELEMENT: x, y, text, alpha, font size,
     * colour.
     */
    private static final int OFFSET_TEXT = 2;
    private static final int OFFSET_TEXT_ALPHA = 3;
    private static final int OFFSET_TEXT_FONT_SIZE = 4;
    private static final int OFFSET_TEXT_FONT_COLOR = 5;

    private static final String TEXT_FONT_COLOR_BLACK = "black";
    private static final String TEXT_FONT_COLOR_WHITE = "white";
    private static final String TEXT_FONT_COLOR_RED = "red";
    private static final String TEXT_FONT_COLOR_GREEN = "green";
    private static final String TEXT_FONT_COLOR_BLUE = "blue";


    private String path = "path.txt";
	private String input = "input.jpg";
	private String output = "output.jpg";
	

	public static void main(String[] args) {

        // Set before any AWT use so images can be drawn without a display.
        System.setProperty("java.awt.headless", "true");

        PDFAppErrorDisplayDevice.initErrorManager(args,"DrawPathOnImage");

		DrawPathOnImage instance = new DrawPathOnImage();

        // Fills path, input and output through the setters.
        BeanCLParser.parseOptions(instance, args);

        try {
            instance.doIt();
        } catch (Throwable t) {
            ErrorManager.showError("DrawPathOnImage:" + t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
	}

	public void doIt() throws Exception{

		File f = new File(input);

		if (!f.canRead()) {
			System.out.println("input file '" + input + "' cannot be read");
			System.exit(1);
		}
		
		f = new File(path);

		if (!f.canRead()) {
			System.out.println("path file '" + path + "' cannot be read");
			System.exit(1);
		}
		
		try {

            String path_str = "";
			InputStreamReader isr = new InputStreamReader(new FileInputStream(path));
			BufferedReader br = new BufferedReader(isr);
			while(br.ready()) {
                // Each line gets "\n" back, so a text field may span several file lines;
                // parseVersion02 splits it on "\n" again.
                path_str += br.readLine() + "\n";
			}
			br.close();

            // letzten Zeilenumbruch entfernen
            if (path_str != null &&
                    path_str.length() > 0 &&
                    path_str.endsWith("\n")) {
                // Drops the last appended newline so the final field does not carry it.
                path_str = path_str.substring(0, path_str.length()-1);
            }
            String[] elements = path_str.split(ELEMENTS_SEPARATION);

            // Unknown versions fall through both checks and write no output.
            if (elements.length > 2) {

                if (elements[ELEMENT_PATH_VERSION].equals(PATH_VERSION_01)) {
                    parseVersion01(elements);
                }
                if (elements[ELEMENT_PATH_VERSION].equals(PATH_VERSION_02)) {
                    parseVersion02(elements);
                }

			}
		} catch (IOException e) {
			throw e;
		}
	}

    private void parseVersion01(String[] elements) throws IOException {

        int canvasHeight = Integer.parseInt(elements[ELEMENT_IMG_HEIGHT]);
        int canvasWidth = Integer.parseInt(elements[ELEMENT_IMG_WIDTH]);

        BufferedImage bimage = ImageIO.read(new File(input));
        // Scaling to the canvas size makes the path coordinates match the pixels.
        bimage = resize(bimage, canvasWidth, canvasHeight);

        Graphics2D g2d = bimage.createGraphics();

        // Punkte beginnen nach Version, Höhe und Breite
        for (int i=3;i<elements.length;i+=SECOND_ELEMENT) {

            // Requires the next record to exist. With 15 fields, i=3 draws (12<15), but i=9 is
            // skipped (18≥15), so the last point never starts a segment.
            if ((i + OFFSET_ALPHA) < elements.length) {
                String color = elements[i+OFFSET_COLOR];
                String alpha = elements[i+OFFSET_ALPHA];
                g2d.setColor(getColor(color, alpha));
                String lineWidth = elements[i+OFFSET_LINE_WIDTH];
                // Width must be an integer string; a decimal throws NumberFormatException.
                BasicStroke bs = new BasicStroke((float) Integer.parseInt(lineWidth));
                g2d.setStroke(bs);
                boolean clickDrag = Boolean.parseBoolean(elements[i+OFFSET_DRAG]);
                if (clickDrag) {
                    // Draws from this point to the next point, truncating double coordinates to
                    // int.
                    g2d.drawLine((int) Double.parseDouble(elements[i+FIRST_ELEMENT+OFFSET_X]), (int) Double.parseDouble(elements[i+FIRST_ELEMENT+OFFSET_Y]),
                            (int) Double.parseDouble(elements[i+SECOND_ELEMENT+OFFSET_X]), (int) Double.parseDouble(elements[i+SECOND_ELEMENT+OFFSET_Y]));
                }
            }
        }

        g2d.dispose();

        ImageIO.write(bimage, "jpg", new File(output));

    }

    private void parseVersion02(String[] elements) throws IOException {

        int canvasHeight = Integer.parseInt(elements[ELEMENT_IMG_HEIGHT]);
        int canvasWidth = Integer.parseInt(elements[ELEMENT_IMG_WIDTH]);

        BufferedImage bimage = ImageIO.read(new File(input));
        bimage = resize(bimage, canvasWidth, canvasHeight);

        Graphics2D g2d = bimage.createGraphics();

        int textsStart = -1;

        // Punkte beginnen nach Version, Höhe und Breite
        for (int i=3;i<elements.length;i+=SECOND_ELEMENT) {


            // A "T" field at a record start ends the points and marks where the text records
            // begin.
            if (elements[i].equals(TEXTS_BEGINN)) {
                textsStart = i;
                break;
            }

            // Looks one record ahead; when the next record is "T", the current point's segment is
            // not drawn.
            if (elements[i + SECOND_ELEMENT].equals(TEXTS_BEGINN)) {
                textsStart = i + SECOND_ELEMENT;
                break;
            }

            if ((i + OFFSET_ALPHA) < elements.length) {
                String color = elements[i+OFFSET_COLOR];
                String alpha = elements[i+OFFSET_ALPHA];
                g2d.setColor(getColor(color, alpha));
                String lineWidth = elements[i+OFFSET_LINE_WIDTH];
                BasicStroke bs = new BasicStroke((float) Integer.parseInt(lineWidth));
                g2d.setStroke(bs);
                boolean clickDrag = Boolean.parseBoolean(elements[i+OFFSET_DRAG]);
                if (clickDrag) {
                    g2d.drawLine((int) Double.parseDouble(elements[i+FIRST_ELEMENT+OFFSET_X]), (int) Double.parseDouble(elements[i+FIRST_ELEMENT+OFFSET_Y]),
                            (int) Double.parseDouble(elements[i+SECOND_ELEMENT+OFFSET_X]), (int) Double.parseDouble(elements[i+SECOND_ELEMENT+OFFSET_Y]));
                }
            }
        }

        // Texte parsen ....
        for (int i=textsStart+1;i<elements.length;i+=SECOND_ELEMENT) {

            String color = elements[i+OFFSET_TEXT_FONT_COLOR];
            Color c = getTextColor(color);

            int alpha = Integer.parseInt(elements[i+OFFSET_TEXT_ALPHA]);
            // Any alpha other than 1 sets the colour's alpha to 1 on the 0–255 scale.
            if (alpha != 1) {
                c = new Color(c.getRed(), c.getGreen(), c.getBlue(), 1);
            }

            g2d.setColor(c);

            int fontSize = Integer.parseInt(elements[i+OFFSET_TEXT_FONT_SIZE]);
            g2d.setFont(new Font("Arial", Font.PLAIN, fontSize));

            int x = (int)Double.parseDouble(elements[i+OFFSET_TEXT_X]);
            int y = (int)Double.parseDouble(elements[i+OFFSET_TEXT_Y]);

            String texts[] = elements[i+OFFSET_TEXT].split("\n");
            for (int ii=0;ii<texts.length;ii++) {
                // Lines are spaced fontSize+5 apart, e.g. size 12 puts them at y, y+17, y+34.
                g2d.drawString(texts[ii], x, y + (ii * (fontSize + 5)));
            }
        }



        g2d.dispose();

        // Always JPEG, whatever extension the output name has.
        ImageIO.write(bimage, "jpg", new File(output));

    }

    private Color getColor(String c, String alpha) {
        Color color = Color.red;

        // Only "#rrggbb" is parsed; anything else leaves red.
        if (c != null && c.length() == 7 && c.startsWith("#")) {

            int a = Integer.parseInt(alpha);
            if (a == 1) {
                // With alpha 1, the whole hex value becomes an opaque RGB, e.g. "#ff8000" gives
                // 0xff8000.
                int i = Integer.parseInt(c.substring(1), 16);
                color = new Color(i);
            }
            else {
                int r = Integer.parseInt(c.substring(1, 3), 16);
                int g = Integer.parseInt(c.substring(3, 5), 16);
                int b = Integer.parseInt(c.substring(5, 7), 16);
                color = new Color(r, g, b, 1);
            }
        }

        return color;
    }

    private Color getTextColor(String c) {

        Color color = Color.red;

        // Matches ignore case; unknown names give red.
        if (c.toLowerCase().equals(TEXT_FONT_COLOR_BLACK)) {
            color = Color.black;
        }
        else if (c.toLowerCase().equals(TEXT_FONT_COLOR_WHITE)) {
            color = Color.white;
        }
        else if (c.toLowerCase().equals(TEXT_FONT_COLOR_RED)) {
            color = Color.red;
        }
        else if (c.toLowerCase().equals(TEXT_FONT_COLOR_GREEN)) {
            color = Color.green;
        }
        else if (c.toLowerCase().equals(TEXT_FONT_COLOR_BLUE)) {
            color = Color.blue;
        }

        return color;
    }

    private BufferedImage resize(BufferedImage img, int newW, int newH) {
		Image tmp = img.getScaledInstance(newW, newH, Image.SCALE_SMOOTH);
		// The scaled copy is drawn into a new image with the source's image type.
		BufferedImage dimg = new BufferedImage(newW, newH, img.getType());

		Graphics2D g2d = dimg.createGraphics();
		g2d.drawImage(tmp, 0, 0, null);
		g2d.dispose();

		return dimg;
	}
	
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}


}

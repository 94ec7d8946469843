package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.util.ACStringBuilder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The Class PDFBaseContentGenerator.
 */
public class PDFBaseContentGenerator extends PDFNullGraphics {

	/** The content. */
	protected PDFStream content;

	/** The content array. */
	private PDFArray contentArray = null;

	/** The out. */
	protected OutputStream out;

	/** The Constant MAXSTREAMLENGTH. */
	private static final long MAXSTREAMLENGTH = 10000000;

	/** The bytecount. */
	private long bytecount = 0;

	/** The sb. */
	private ACStringBuilder sb = new ACStringBuilder();

	/**
	 * Instantiates a new PDF base content generator.
	 *
	 * @param content
	 *            the content
	 * @throws PDFIOException
	 *             the PDF IO exception
	 */
	public PDFBaseContentGenerator(PDFStream content) throws PDFIOException {
		// Single-stream mode: everything goes into the caller's stream, Flate-encoded, and it is
		// never split however large it grows. contentArray stays null here, which is what turns
		// off splitting in writeln.
		this.content = content;
		out = content.createOutputStream(PDFName.FLATEDECODE, true);
	}

	/**
	 * Instantiates a new PDF base content generator.
	 *
	 * @param contentArray
	 *            the content array
	 * @throws PDFIOException
	 *             the PDF IO exception
	 */
	public PDFBaseContentGenerator(PDFArray contentArray) throws PDFIOException {
		// Array mode: the generator creates its own streams and appends them to contentArray. The
		// first stream only reaches the array through a split in writeln or through close. Until
		// close is called, the array does not hold the stream currently being written.
		this.contentArray = contentArray;
		this.content = new PDFStream();
		// Output goes through the same Flate-encoded stream set-up that writeln uses for every
		// later stream.
		out = content.createOutputStream(PDFName.FLATEDECODE, true);
	}

	/**
	 * Closepath fill and stroke.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void closepathFillAndStroke() throws PDFException {
		writeln("b");
	}

	/**
	 * Fill and stroke.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void fillAndStroke() throws PDFException {
		writeln("B");
	}

	/**
	 * Closepath eo fill and stroke.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void closepathEOFillAndStroke() throws PDFException {
		writeln("b*");
	}

	/**
	 * Eofill and stroke.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void eofillAndStroke() throws PDFException {
		writeln("B*");
	}

	/**
	 * Begin marked content with property list.
	 *
	 * @param resources
	 *            the resources
	 * @param tag
	 *            the tag
	 * @param properties
	 *            the properties
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void beginMarkedContentWithPropertyList(PDFResources resources,
			PDFName tag, PDFObject properties) throws PDFException {
		// sb is shared by all operator methods. Each method clears it first so no text from an
		// earlier call leaks into the next operation.
		sb.clear();
		// Operands come before the operator, separated by single spaces, as content stream syntax
		// requires. For example, tag /P with a property dictionary gives "/P <<...>> BDC".
		sb.append(tag).append(' ').append(properties).append(' ')
				.append("BDC");
		writeln(sb.toString());
	}

	/**
	 * Begin inline image.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void beginInlineImage() throws PDFException {
		writeln("BI");
	}

	/**
	 * Begin marked content.
	 *
	 * @param tag
	 *            the tag
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void beginMarkedContent(PDFName tag) throws PDFException {
		sb.clear();
		sb.append(tag).append(' ').append("BMC");
		writeln(sb.toString());
	}

	/**
	 * Begin text.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void beginText() throws PDFException {
		writeln("BT");
	}

	/**
	 * Begin compatibility section.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void beginCompatibilitySection() throws PDFException {
		writeln("BX");
	}

	/**
	 * Curveto.
	 *
	 * @param x0
	 *            the x0
	 * @param y0
	 *            the y0
	 * @param x1
	 *            the x1
	 * @param y1
	 *            the y1
	 * @param x2
	 *            the x2
	 * @param y2
	 *            the y2
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void curveto(PDFNumber x0, PDFNumber y0, PDFNumber x1, PDFNumber y1,
			PDFNumber x2, PDFNumber y2) throws PDFException {
		sb.clear();
		// Six operands in the order given, then c. The two control points come before the end
		// point.
		sb.append(x0).append(' ').append(y0).append(' ').append(x1).append(' ')
				.append(y1).append(' ').append(x2).append(' ').append(y2)
				.append(' ').append("c");
		writeln(sb.toString());
	}

	/**
	 * Concat.
	 *
	 * @param a
	 *            the a
	 * @param b
	 *            the b
	 * @param c
	 *            the c
	 * @param d
	 *            the d
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void concat(PDFNumber a, PDFNumber b, PDFNumber c, PDFNumber d,
			PDFNumber x, PDFNumber y) throws PDFException {
		sb.clear();
		// The six matrix values are written in the order a b c d x y, then cm. Swapping arguments
		// changes the transform.
		sb.append(a).append(' ').append(b).append(' ').append(c).append(' ')
				.append(d).append(' ').append(x).append(' ').append(y)
				.append(' ').append("cm");
		writeln(sb.toString());
	}

	/**
	 * Sets the stroking color space.
	 *
	 * @param resources
	 *            the resources
	 * @param colorspace
	 *            the colorspace
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setStrokingColorSpace(PDFResources resources, PDFName colorspace)
			throws PDFException {
		sb.clear();
		// Only the colour space name is written. Upper-case CS sets the stroking colour space and
		// lower-case cs the filling one.
		sb.append(colorspace).append(' ').append("CS");
		writeln(sb.toString());
	}

	/**
	 * Sets the filling color space.
	 *
	 * @param resources
	 *            the resources
	 * @param colorspace
	 *            the colorspace
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setFillingColorSpace(PDFResources resources, PDFName colorspace)
			throws PDFException {
		sb.clear();
		sb.append(colorspace).append(' ').append("cs");
		writeln(sb.toString());
	}

	/**
	 * Setdash.
	 *
	 * @param dashPattern
	 *            the dash pattern
	 * @param dashPhase
	 *            the dash phase
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setdash(PDFObject dashPattern, PDFNumber dashPhase)
			throws PDFException {
		sb.clear();
		// The dash pattern is written as the whole object, usually an array, followed by the phase
		// and d.
		sb.append(dashPattern).append(' ').append(dashPhase).append(' ')
				.append("d");
		writeln(sb.toString());
	}

	/**
	 * Setcharwidth.
	 *
	 * @param widthx
	 *            the widthx
	 * @param widthy
	 *            the widthy
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setcharwidth(PDFNumber widthx, PDFNumber widthy)
			throws PDFException {
		sb.clear();
		sb.append(widthx).append(' ').append(widthy).append(' ').append("d0");
		writeln(sb.toString());
	}

	/**
	 * Setchachedevice.
	 *
	 * @param widthx
	 *            the widthx
	 * @param widthy
	 *            the widthy
	 * @param llx
	 *            the llx
	 * @param lly
	 *            the lly
	 * @param urx
	 *            the urx
	 * @param ury
	 *            the ury
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setchachedevice(PDFNumber widthx, PDFNumber widthy,
			PDFNumber llx, PDFNumber lly, PDFNumber urx, PDFNumber ury)
			throws PDFException {
		sb.clear();
		// Six operands for d1: the two widths first, then the bounding box lower-left and
		// upper-right corners.
		sb.append(widthx).append(' ').append(widthy).append(' ').append(llx)
				.append(' ').append(lly).append(' ').append(urx).append(' ')
				.append(ury).append(' ').append("d1");
		writeln(sb.toString());
	}

	/**
	 * Do x object.
	 *
	 * @param resources
	 *            the resources
	 * @param xobject
	 *            the xobject
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void doXObject(PDFResources resources, PDFName xobject)
			throws PDFException {
		sb.clear();
		sb.append(xobject).append(' ').append("Do");
		writeln(sb.toString());
	}

	/**
	 * Define marked content point with properties.
	 *
	 * @param resources
	 *            the resources
	 * @param tag
	 *            the tag
	 * @param properties
	 *            the properties
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void defineMarkedContentPointWithProperties(
			PDFResources resources, PDFName tag, PDFObject properties)
			throws PDFException {
		sb.clear();
		sb.append(tag).append(' ').append(properties).append(' ').append("DP");
		writeln(sb.toString());
	}

	/**
	 * End inline image.
	 *
	 * @param imageData
	 *            the image data
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void endInlineImage(String imageData) throws PDFException {
		sb.clear();
		// The image data is written on the same line as EI. writeln does not split before it, so
		// the data stays in the stream holding its BI and ID.
		sb.append(imageData).append(' ').append("EI");
		writeln(sb.toString());
	}

	/**
	 * End marked content.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void endMarkedContent() throws PDFException {
		writeln("EMC");
	}

	/**
	 * End text.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void endText() throws PDFException {
		writeln("ET");
	}

	/**
	 * End compatibility section.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void endCompatibilitySection() throws PDFException {
		writeln("EX");
	}

	/**
	 * Fill.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void fill() throws PDFException {
		writeln("f");
	}

	/**
	 * Eofill.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void eofill() throws PDFException {
		writeln("f*");
	}

	/**
	 * Sets the stroking gray.
	 *
	 * @param resources
	 *            the resources
	 * @param gray
	 *            the gray
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setStrokingGray(PDFResources resources, PDFNumber gray)
			throws PDFException {
		sb.clear();
		sb.append(gray).append(' ').append("G");
		writeln(sb.toString());
	}

	/**
	 * Sets the filling gray.
	 *
	 * @param resources
	 *            the resources
	 * @param gray
	 *            the gray
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setFillingGray(PDFResources resources, PDFNumber gray)
			throws PDFException {
		sb.clear();
		sb.append(gray).append(' ').append("g");
		writeln(sb.toString());
	}

	/**
	 * Sets the g state.
	 *
	 * @param resources
	 *            the resources
	 * @param gstate
	 *            the gstate
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setGState(PDFResources resources, PDFName gstate)
			throws PDFException {
		sb.clear();
		sb.append(gstate).append(' ').append("gs");
		writeln(sb.toString());
	}

	/**
	 * Closepath.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void closePath() throws PDFException {
		writeln("h");
	}

	/**
	 * Sets the flatness.
	 *
	 * @param flatness
	 *            the flatness
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setFlatness(PDFNumber flatness) throws PDFException {
		sb.clear();
		sb.append(flatness).append(' ').append("i");
		writeln(sb.toString());
	}

	/**
	 * Begin inline image data.
	 *
	 * @param resources
	 *            the resources
	 * @param imageoperands
	 *            the imageoperands
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void beginInlineImageData(PDFResources resources,
			PDFArray imageoperands) throws PDFException {
		sb.clear();
		for (int i = 0; i < imageoperands.size(); i++) {
			// Operands are written in array order, each followed by a space, and ID comes last. An
			// empty array writes "ID" alone. writeln never splits before this line, so the
			// operands stay in the same stream as the BI written earlier.
			sb.append(imageoperands.get(i).toString()).append(' ');
		}
		sb.append("ID");
		writeln(sb.toString());
	}

	/**
	 * Sets the line join.
	 *
	 * @param lineJoinStyle
	 *            the line join style
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setLineJoin(PDFNumber lineJoinStyle) throws PDFException {
		sb.clear();
		sb.append(lineJoinStyle).append(' ').append("j");
		writeln(sb.toString());
	}

	/**
	 * Sets the line cap.
	 *
	 * @param lineCapStyle
	 *            the line cap style
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setLineCap(PDFNumber lineCapStyle) throws PDFException {
		sb.clear();
		sb.append(lineCapStyle).append(' ').append("J");
		writeln(sb.toString());
	}

	/**
	 * Sets the stroking CMYK color.
	 *
	 * @param resources
	 *            the resources
	 * @param cyan
	 *            the cyan
	 * @param magenta
	 *            the magenta
	 * @param yellow
	 *            the yellow
	 * @param black
	 *            the black
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setStrokingCMYKColor(PDFResources resources, PDFNumber cyan,
			PDFNumber magenta, PDFNumber yellow, PDFNumber black)
			throws PDFException {
		sb.clear();
		// Four components in C M Y K order, then K, which sets the stroking colour.
		sb.append(cyan).append(' ').append(magenta).append(' ').append(yellow)
				.append(' ').append(black).append(' ').append("K");
		writeln(sb.toString());
	}

	/**
	 * Sets the filling CMYK color.
	 *
	 * @param resources
	 *            the resources
	 * @param cyan
	 *            the cyan
	 * @param magenta
	 *            the magenta
	 * @param yellow
	 *            the yellow
	 * @param black
	 *            the black
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setFillingCMYKColor(PDFResources resources, PDFNumber cyan,
			PDFNumber magenta, PDFNumber yellow, PDFNumber black)
			throws PDFException {
		sb.clear();
		// Same order as setStrokingCMYKColor, but with lower-case k, which sets the filling
		// colour.
		sb.append(cyan).append(' ').append(magenta).append(' ').append(yellow)
				.append(' ').append(black).append(' ').append("k");
		writeln(sb.toString());
	}

	/**
	 * Lineto.
	 *
	 * @param x0
	 *            the x0
	 * @param y0
	 *            the y0
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void lineto(PDFNumber x0, PDFNumber y0) throws PDFException {
		sb.clear();
		sb.append(x0).append(' ').append(y0).append(' ').append("l");
		writeln(sb.toString());
	}

	/**
	 * Moveto.
	 *
	 * @param x0
	 *            the x0
	 * @param y0
	 *            the y0
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void moveto(PDFNumber x0, PDFNumber y0) throws PDFException {
		sb.clear();
		sb.append(x0).append(' ').append(y0).append(' ').append("m");
		writeln(sb.toString());
	}

	/**
	 * Sets the miter limit.
	 *
	 * @param miterLimit
	 *            the miter limit
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setMiterLimit(PDFNumber miterLimit) throws PDFException {
		sb.clear();
		sb.append(miterLimit).append(' ').append("M");
		writeln(sb.toString());
	}

	/**
	 * Define marked content point.
	 *
	 * @param tag
	 *            the tag
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void defineMarkedContentPoint(PDFName tag) throws PDFException {
		sb.clear();
		sb.append(tag).append(' ').append("MP");
		writeln(sb.toString());
	}

	/**
	 * New path.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void newPath() throws PDFException {
		writeln("n");
	}

	/**
	 * G save.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void gSave() throws PDFException {
		// q and Q must be balanced by the caller. Nothing in this class checks the nesting.
		writeln("q");
	}

	/**
	 * G restore.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void gRestore() throws PDFException {
		writeln("Q");
	}

	/**
	 * Append rectangle.
	 *
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void appendRectangle(PDFNumber x, PDFNumber y, PDFNumber width,
			PDFNumber height) throws PDFException {
		sb.clear();
		sb.append(x).append(' ').append(y).append(' ').append(width).append(' ')
				.append(height).append(' ').append("re");
		writeln(sb.toString());
	}

	/**
	 * Sets the stroking RGB color.
	 *
	 * @param resources
	 *            the resources
	 * @param red
	 *            the red
	 * @param green
	 *            the green
	 * @param blue
	 *            the blue
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setStrokingRGBColor(PDFResources resources, PDFNumber red,
			PDFNumber green, PDFNumber blue) throws PDFException {
		sb.clear();
		// Three components in R G B order, then RG for stroking. The lower-case rg in
		// setFillingRGBColor sets the filling colour.
		sb.append(red).append(' ').append(green).append(' ').append(blue)
				.append(' ').append("RG");
		writeln(sb.toString());
	}

	/**
	 * Sets the filling RGB color.
	 *
	 * @param resources
	 *            the resources
	 * @param red
	 *            the red
	 * @param green
	 *            the green
	 * @param blue
	 *            the blue
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setFillingRGBColor(PDFResources resources, PDFNumber red,
			PDFNumber green, PDFNumber blue) throws PDFException {
		sb.clear();
		sb.append(red).append(' ').append(green).append(' ').append(blue)
				.append(' ').append("rg");
		writeln(sb.toString());
	}

	/**
	 * Sets the color rendering intent.
	 *
	 * @param intent
	 *            the intent
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setColorRenderingIntent(PDFName intent) throws PDFException {
		sb.clear();
		sb.append(intent).append(' ').append("ri");
		writeln(sb.toString());
	}

	/**
	 * Close path and stroke.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void closePathAndStroke() throws PDFException {
		writeln("s");
	}

	/**
	 * Stroke.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void stroke() throws PDFException {
		writeln("S");
	}

	/**
	 * Sets the stroking color.
	 *
	 * @param color
	 *            the color
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setStrokingColor(PDFArray color) throws PDFException {
		sb.clear();
		for (int i = 0; i < color.size(); i++) {
			// Every colour component is followed by a space and the operator comes last. Three
			// components 1, 0, 0 give "1 0 0 SC". An empty array writes "SC" with no operands.
			sb.append(color.get(i).toString()).append(' ');
		}
		sb.append("SC");
		writeln(sb.toString());
	}

	/**
	 * Sets the filling color.
	 *
	 * @param color
	 *            the color
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setFillingColor(PDFArray color) throws PDFException {
		sb.clear();
		for (int i = 0; i < color.size(); i++) {
			// Same layout as setStrokingColor, but with lower-case sc for the filling colour.
			sb.append(color.get(i).toString()).append(' ');
		}
		sb.append("sc");
		writeln(sb.toString());
	}

	/**
	 * Sets the special stroking color.
	 *
	 * @param resources
	 *            the resources
	 * @param color
	 *            the color
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setSpecialStrokingColor(PDFResources resources, PDFArray color)
			throws PDFException {
		sb.clear();
		for (int i = 0; i < color.size(); i++) {
			// Any trailing pattern name is written as one more element of the array, in the
			// position it holds there.
			sb.append(color.get(i).toString()).append(' ');
		}
		sb.append("SCN");
		writeln(sb.toString());
	}

	/**
	 * Sets the special filling color.
	 *
	 * @param resources
	 *            the resources
	 * @param color
	 *            the color
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setSpecialFillingColor(PDFResources resources, PDFArray color)
			throws PDFException {
		sb.clear();
		for (int i = 0; i < color.size(); i++) {
			// Same layout as setSpecialStrokingColor, but with lower-case scn for the filling
			// colour.
			sb.append(color.get(i).toString()).append(' ');
		}
		sb.append("scn");
		writeln(sb.toString());
	}

	/**
	 * Shading fill.
	 *
	 * @param resources
	 *            the resources
	 * @param shadingName
	 *            the shading name
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void shadingFill(PDFResources resources, PDFName shadingName)
			throws PDFException {
		sb.clear();
		sb.append(shadingName).append(' ').append("sh");
		writeln(sb.toString());
	}

	/**
	 * Text move to next line.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void textMoveToNextLine() throws PDFException {
		writeln("T*");
	}

	/**
	 * Sets the character spacing.
	 *
	 * @param characterSpacing
	 *            the character spacing
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setCharacterSpacing(PDFNumber characterSpacing)
			throws PDFException {
		sb.clear();
		sb.append(characterSpacing).append(' ').append("Tc");
		writeln(sb.toString());
	}

	/**
	 * Move to next line and set text lead.
	 *
	 * @param tx
	 *            the tx
	 * @param ty
	 *            the ty
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void moveToNextLineAndSetTextLead(PDFNumber tx, PDFNumber ty)
			throws PDFException {
		sb.clear();
		sb.append(tx).append(' ').append(ty).append(' ').append("TD");
		writeln(sb.toString());
	}

	/**
	 * Move to next line.
	 *
	 * @param tx
	 *            the tx
	 * @param ty
	 *            the ty
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void moveToNextLine(PDFNumber tx, PDFNumber ty) throws PDFException {
		sb.clear();
		sb.append(tx).append(' ').append(ty).append(' ').append("Td");
		writeln(sb.toString());
	}

	/**
	 * Select font.
	 *
	 * @param resources
	 *            the resources
	 * @param font
	 *            the font
	 * @param fontSize
	 *            the font size
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void selectFont(PDFResources resources, PDFName font,
			PDFNumber fontSize) throws PDFException {
		sb.clear();
		// The font resource name comes before the size, matching the Tf operand order.
		sb.append(font).append(' ').append(fontSize).append(' ').append("Tf");
		writeln(sb.toString());
	}

	/**
	 * Show text.
	 *
	 * @param text
	 *            the text
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void showText(PDFString text) throws PDFException {
		sb.clear();
		sb.append(text).append(' ').append("Tj");
		writeln(sb.toString());
	}

	/**
	 * Show text with glyph positioning.
	 *
	 * @param array
	 *            the array
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void showTextWithGlyphPositioning(PDFObject array)
			throws PDFException {
		sb.clear();
		// The argument is written as one object, so the kerning array keeps its own brackets and
		// numbers.
		sb.append(array).append(' ').append("TJ");
		writeln(sb.toString());
	}

	/**
	 * Sets the text leading.
	 *
	 * @param textLeading
	 *            the text leading
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setTextLeading(PDFNumber textLeading) throws PDFException {
		sb.clear();
		sb.append(textLeading).append(' ').append("TL");
		writeln(sb.toString());
	}

	/**
	 * Sets the text matrix.
	 *
	 * @param a
	 *            the a
	 * @param b
	 *            the b
	 * @param c
	 *            the c
	 * @param d
	 *            the d
	 * @param e
	 *            the e
	 * @param f
	 *            the f
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setTextMatrix(PDFNumber a, PDFNumber b, PDFNumber c,
			PDFNumber d, PDFNumber e, PDFNumber f) throws PDFException {
		sb.clear();
		// The text matrix uses the same six-value order as concat, then Tm.
		sb.append(a).append(' ').append(b).append(' ').append(c).append(' ')
				.append(d).append(' ').append(e).append(' ').append(f)
				.append(' ').append("Tm");
		writeln(sb.toString());
	}

	/**
	 * Sets the text rendering mode.
	 *
	 * @param textRenderingMode
	 *            the text rendering mode
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setTextRenderingMode(PDFNumber textRenderingMode)
			throws PDFException {
		sb.clear();
		sb.append(textRenderingMode).append(' ').append("Tr");
		writeln(sb.toString());
	}

	/**
	 * Sets the text rise.
	 *
	 * @param textRise
	 *            the text rise
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setTextRise(PDFNumber textRise) throws PDFException {
		sb.clear();
		sb.append(textRise).append(' ').append("Ts");
		writeln(sb.toString());
	}

	/**
	 * Sets the word spacing.
	 *
	 * @param wordSpacing
	 *            the word spacing
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setWordSpacing(PDFNumber wordSpacing) throws PDFException {
		sb.clear();
		sb.append(wordSpacing).append(' ').append("Tw");
		writeln(sb.toString());
	}

	/**
	 * Sets the horizontal text scaling.
	 *
	 * @param horizontalTextScaling
	 *            the horizontal text scaling
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setHorizontalTextScaling(PDFNumber horizontalTextScaling)
			throws PDFException {
		sb.clear();
		sb.append(horizontalTextScaling).append(' ').append("Tz");
		writeln(sb.toString());
	}

	/**
	 * Curve to without controllpoint1.
	 *
	 * @param x2
	 *            the x2
	 * @param y2
	 *            the y2
	 * @param x3
	 *            the x3
	 * @param y3
	 *            the y3
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void curveToWithoutControllpoint1(PDFNumber x2, PDFNumber y2,
			PDFNumber x3, PDFNumber y3) throws PDFException {
		sb.clear();
		// v takes the second control point and the end point only. The first control point is the
		// current point.
		sb.append(x2).append(' ').append(y2).append(' ').append(x3).append(' ')
				.append(y3).append(' ').append("v");
		writeln(sb.toString());
	}

	/**
	 * Sets the line width.
	 *
	 * @param lineWidth
	 *            the line width
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setLineWidth(PDFNumber lineWidth) throws PDFException {
		sb.clear();
		sb.append(lineWidth).append(' ').append("w");
		writeln(sb.toString());
	}

	/**
	 * Sets the clip.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setClip() throws PDFException {
		// W only marks the clip. It takes effect with the following path-painting operator, for
		// example "W n".
		writeln("W");
	}

	/**
	 * Sets the eo clip.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void setEOClip() throws PDFException {
		writeln("W*");
	}

	/**
	 * Curve to without controllpoint2.
	 *
	 * @param x1
	 *            the x1
	 * @param y1
	 *            the y1
	 * @param x3
	 *            the x3
	 * @param y3
	 *            the y3
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void curveToWithoutControllpoint2(PDFNumber x1, PDFNumber y1,
			PDFNumber x3, PDFNumber y3) throws PDFException {
		sb.clear();
		// y takes the first control point and the end point only. The second control point is the
		// end point itself.
		sb.append(x1).append(' ').append(y1).append(' ').append(x3).append(' ')
				.append(y3).append(' ').append("y");
		writeln(sb.toString());
	}

	/**
	 * Move to next line and show text.
	 *
	 * @param text
	 *            the text
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void moveToNextLineAndShowText(PDFString text) throws PDFException {
		sb.clear();
		// The operator here is a single quote character. It moves to the next line and shows the
		// text.
		sb.append(text).append(' ').append("'");
		writeln(sb.toString());
	}

	/**
	 * Move to next line and show text with new spacing.
	 *
	 * @param aw
	 *            the aw
	 * @param ac
	 *            the ac
	 * @param text
	 *            the text
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void moveToNextLineAndShowTextWithNewSpacing(PDFNumber aw,
			PDFNumber ac, PDFString text) throws PDFException {
		sb.clear();
		// The operator is a double quote character. Word spacing comes first, then character
		// spacing, then the text.
		sb.append(aw).append(' ').append(ac).append(' ').append(text)
				.append(' ').append("\"");
		writeln(sb.toString());
	}

	/**
	 * Write the given operation.
	 *
	 * @param operation
	 *            the operation to write
	 * @throws PDFIOException
	 *             the PDF IO exception
	 */
	public void writeln(String operation) throws PDFIOException {
		// When writing into a content array, start a new stream once the
		// current one is too large, but never inside inline image data
		if (contentArray != null && bytecount > MAXSTREAMLENGTH
				&& !operation.endsWith("EI") && !operation.endsWith("ID")) {
			// The limit is checked before writing, so a stream can pass MAXSTREAMLENGTH by up to
			// one operation line. The split then happens on the next call that is allowed to
			// split. Each stream is closed before it goes into the array, so the array only ever
			// receives finished streams.
			content.close();
			// Streams are added to the array in the order they fill up. Reading the array front to
			// back therefore gives back the operations in the order they were written.
			contentArray.put(content);
			content = new PDFStream();
			// The new stream is set up like the first one, with Flate encoding, so every stream in
			// the array is written the same way.
			out = content.createOutputStream(PDFName.FLATEDECODE, true);
			// The count restarts for the new stream. Its first operation is written right below,
			// so after a split bytecount is never 0 once writeln returns.
			bytecount = 0;
		}
		try {
			// Every operation becomes exactly one line. Multi-operand operators are built as one
			// string first so they never span two writes.
			out.write((operation + '\n')
					.getBytes(PDFLibConfig.getInternalStringEncoding()));
			// This counts characters of the uncompressed text, not encoded or compressed bytes.
			// For example, "10 20 m" adds 8: seven characters plus the newline. The split
			// threshold is measured in that unit.
			bytecount += operation.length() + 1;
		} catch (IOException ioe) {
			// The stream error is wrapped so callers only deal with the PDF exception types in the
			// method signatures.
			throw new PDFIOException("Could not write output", ioe);
		}
	}

	/**
	 * Close.
	 *
	 * @throws PDFException
	 *             the PDF exception
	 */
	@Override
	public void close() throws PDFException {
		// The current stream is always closed, whether or not it is added to the array below. In
		// single-stream mode, closing is the only finishing step.
		this.content.close();

		// In array mode the last stream is added if something was written to it. It is also added
		// if the array would otherwise stay empty, so close never leaves an empty content array. A
		// stream with nothing written is left out when the array already holds streams.
		if (contentArray != null && (bytecount != 0 || contentArray.size() == 0)) {
			contentArray.put(content);
		}
	}
}

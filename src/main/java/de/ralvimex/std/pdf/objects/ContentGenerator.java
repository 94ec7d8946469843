/*
 * Emits PDF content-stream operations through the wrapped PDFGraphics held in the inherited field
 * g, turning plain doubles, fonts, colors and patterns into the operand objects that the graphics
 * calls take. Objects that must be referenced by name (graphics states, XObjects, fonts, color
 * spaces and patterns) are first registered in the generator's own resource dictionary. The name
 * this returns is then handed to g together with that dictionary. The font set last is remembered
 * so that text widths can be measured and a temporary Symbol font can be switched back afterwards.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColoredPatternColorSpace;
import de.ralvimex.std.pdf.color.PDFUncoloredPatternColorSpace;
import de.ralvimex.std.pdf.interpreter.PDFCopyGraphics;
import de.ralvimex.std.pdf.interpreter.PDFFilterGraphics;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.utilities.StringConvert;

/** 
 * PDF Content Generierung. 
 */
public class ContentGenerator extends PDFFilterGraphics {

  /**
   * Font and size from the latest setFont call; textWidth and showSymbol read them, so setFont
   * must run before either, since currentFont stays null until then.
   */
  private PDFFont currentFont;

  private double currentFontSize;

  /**
   * Resource dictionary that collects each object this generator refers to by name; every add
   * method returns the key for the graphics call that follows, and this same dictionary is passed
   * along with it.
   */
  private PDFResources genResources = new PDFResources();

  public ContentGenerator(
    PDFStream content,
    PDFResources resources,
    PDFResources pageResources)
    throws PDFException {
    // Builds a PDFCopyGraphics over the content stream and both resource dictionaries, and
    // delegates to the second constructor with it.
    this(new PDFCopyGraphics(content, resources, pageResources), pageResources);
  }

  public ContentGenerator(PDFGraphics graphics, PDFResources pageResources)
    throws PDFException {
    super(graphics, pageResources);
  }

  public void setGState(final PDFExtGState gs) throws PDFException {
    PDFName key = genResources.addExtGState(gs);
    g.setGState(genResources, key);
  }

  public void setXObject(final PDFXObject xobj) throws PDFException {
    PDFName key = genResources.addXObject(xobj);
    g.doXObject(genResources, key);
  }

  public void setFont(final double size, final PDFFont font)
    throws PDFException {
    this.currentFont = font;
    this.currentFontSize = size;
    // Registering the font yields the name that the font-selection call needs; the size is wrapped
    // as a PDF number operand.
    PDFName key = genResources.addFont(font);
    g.selectFont(genResources, key, PDFNumber.get(size));
  }

  public void setTextPosition(final double x, final double y)
    throws PDFException {
    g.moveToNextLine(PDFNumber.get(x), PDFNumber.get(y));
  }

  public double textWidth(final String text) throws PDFException {
    // Scales the font's getWidth result by the current size; for example, a getWidth of 0.5 at
    // size 12 yields 6.
    return currentFontSize * currentFont.getWidth(text);
  }

  public void showText(final String text) throws PDFException {
    g.showText(new PDFString(text));
  }

  /** symbol. */
  private SymbolEncoding symbolEncoding = null;

  /**
   * Encoding table and Symbol standard font, each created on the first showSymbol call and reused
   * by later calls on the same generator.
   */
  private PDFStandardFont symbol = null;

  public void showSymbol(final double size, final String symbolName)
    throws PDFException {
    // Font Symbol erzeugen
    // (vermtl. macht es Sinn, dies nur einmal zu machen und in einer
    // Klasse 'Symbolfont' zu retten.)
    if (symbolEncoding == null) {
      symbolEncoding = new SymbolEncoding();
    }
    if (symbol == null) {
      symbol = new PDFStandardFont(PDFStandardFontName.Symbol);
    }
    // aktuelles setzen
    PDFFont old = currentFont;
    // The current font and size are saved before switching, because setFont overwrites both fields
    // and they are needed to restore the previous font afterwards.
    double oldSize = currentFontSize;
    setFont(size, symbol);
    // encoding
    int code = symbolEncoding.getEncoding(symbolName);
    // getEncoding reports an unknown symbol name with -1. The Symbol font has already been
    // selected at this point, and it stays selected when the exception is thrown.
    if (code == -1) {
      throw new PDFInvalidObjectException("unknown symbol " + symbolName, -1);
    }
    // The code is narrowed to one byte and turned into a one-character string, so exactly one
    // glyph code is shown in the Symbol font.
    String text = StringConvert.toString(new byte[] {(byte) code});
    // Ausgabe
    g.showText(new PDFString(text));
    // aktuelles zurcksetzen
    setFont(oldSize, old);
  }

  public void setlinewidth(final double width) throws PDFException {
    g.setLineWidth(PDFNumber.get(width));
  }

  public void moveto(final double x, final double y) throws PDFException {
    g.moveto(PDFNumber.get(x), PDFNumber.get(y));
  }

  public void lineto(final double x, final double y) throws PDFException {
    g.lineto(PDFNumber.get(x), PDFNumber.get(y));
  }

  public void curveto(
    final double x1,
    final double y1,
    final double x2,
    final double y2,
    final double x3,
    final double y3)
    throws PDFException {
    g.curveto(
      PDFNumber.get(x1),
      PDFNumber.get(y1),
      PDFNumber.get(x2),
      PDFNumber.get(y2),
      PDFNumber.get(x3),
      PDFNumber.get(y3));
  }

  public void rectangle(final PDFArray array) throws PDFException {
    PDFRectangle re = PDFRectangle.getInstance(array);
    g.appendRectangle(
      re.getLowerLeftX(),
      re.getLowerLeftY(),
      PDFNumber.get(re.getWidth()),
      PDFNumber.get(re.getHeight()));
  }

  public void rectangle(
    double x,
    double y,
    double width,
    double height)
    throws PDFException {
    g.appendRectangle(
      PDFNumber.get(x),
      PDFNumber.get(y),
      PDFNumber.get(width),
      PDFNumber.get(height));
  }

  public void translate(final double x, final double y) throws PDFException {
    // A (0,0) translation emits no concat operator; otherwise the matrix [1 0 0 1 x y] shifts the
    // origin.
    if (x != 0 || y != 0) {
      g.concat(
        PDFInteger.ONE,
        PDFInteger.ZERO,
        PDFInteger.ZERO,
        PDFInteger.ONE,
        PDFNumber.get(x),
        PDFNumber.get(y));
    }
  }

  public void translate(final PDFNumber x, final PDFNumber y)
    throws PDFException {
    // Same rule as the double version, using isZero to skip a (0,0) shift and passing the given
    // numbers through unchanged.
    if (!(x.isZero() && y.isZero())) {
      g.concat(
        PDFInteger.ONE,
        PDFInteger.ZERO,
        PDFInteger.ZERO,
        PDFInteger.ONE,
        x,
        y);
    }
  }

  public void scale(final double x, final double y) throws PDFException {
    // Skipped when both factors are 1; otherwise the matrix is [x 0 0 y 0 0], so scale(2, 2)
    // doubles both axes.
    if (x != 1 || y != 1) {
      g.concat(
        PDFNumber.get(x),
        PDFInteger.ZERO,
        PDFInteger.ZERO,
        PDFNumber.get(y),
        PDFInteger.ZERO,
        PDFInteger.ZERO);
    }
  }

  public void rotate(final double theta) throws PDFException {
    // Theta is taken in degrees and converted to radians. Theta 90 gives sin 1 and a cos only
    // close to zero, so the matrix is about [0 1 -1 0 0 0]. Unlike translate and scale, a zero
    // angle still emits a concat.
    double thetarad = (Math.PI * theta) / 180.0;
    PDFNumber cos = PDFNumber.get(Math.cos(thetarad));
    double sin = Math.sin(thetarad);
    g.concat(
      cos,
      PDFNumber.get(sin),
      PDFNumber.get(-sin),
      cos,
      PDFInteger.ZERO,
      PDFInteger.ZERO);
  }

  /**
   * Transformationsmatrix.
   */
  public void setMatrix(final double[] m) throws PDFException {
    // Uses m[0] to m[5] in order as the six matrix entries, so the array needs at least six
    // elements; the matrix is emitted even when it is the identity.
    g.concat(
      PDFNumber.get(m[0]),
      PDFNumber.get(m[1]),
      PDFNumber.get(m[2]),
      PDFNumber.get(m[3]),
      PDFNumber.get(m[4]),
      PDFNumber.get(m[5]));
  }

  public void setFillingColorSpace(final PDFColorSpace cs) throws PDFException {
    PDFName key = genResources.addColorSpace(cs);
    g.setFillingColorSpace(genResources, key);
  }

  public void setStrokingColorSpace(final PDFColorSpace cs)
    throws PDFException {
    PDFName key = genResources.addColorSpace(cs);
    g.setStrokingColorSpace(genResources, key);
  }

  /**
   * FillingColor.
   * 
   * @param tilingpattern
   *        TilingPatter.
   * @throws PDFException
   *         Error.
   */
  public void setColoredTilingPatternForFilling(TilingPatternDict tilingpattern)
    throws PDFException {
    PatternPaintType type = tilingpattern.getPaintType();
    // The paint type is checked before any resource is registered, so nothing is added to
    // genResources when the check fails.
    if (!type.equals(PatternPaintType.ColoredTilingPattern)) {
      throw tilingpattern.err("Must be a colored tiling pattern");
    }
    // A colored pattern color space is registered and selected first, because the special color
    // that follows is only a pattern name, and a pattern color space must be current for that.
    PDFName colorname =
      genResources.addColorSpace(new PDFColoredPatternColorSpace());
    g.setFillingColorSpace(genResources, colorname);
    PDFName patternname = genResources.addPattern(tilingpattern);
    // The fill color operand is a one-element array holding the pattern's resource name.
    PDFArray color = new PDFArray(1);
    color.put(patternname);
    g.setSpecialFillingColor(genResources, color);
  }

  public void setColoredTilingPatternForStroking(TilingPatternDict tilingpattern)
    throws PDFException {
    // Stroking counterpart of the filling method, with the same check and order but using the
    // stroking color space and stroking color.
    PatternPaintType type = tilingpattern.getPaintType();
    if (!type.equals(PatternPaintType.ColoredTilingPattern)) {
      throw tilingpattern.err("Must be a colored tiling pattern");
    }
    PDFName colorname =
      genResources.addColorSpace(new PDFColoredPatternColorSpace());
    g.setStrokingColorSpace(genResources, colorname);
    PDFName patternname = genResources.addPattern(tilingpattern);
    PDFArray color = new PDFArray(1);
    color.put(patternname);
    g.setSpecialStrokingColor(genResources, color);
  }
  
  public void setUncoloredTilingPatternForFilling(PDFColor color, TilingPatternDict tilingpattern)
      throws PDFException {
  	PatternPaintType type = tilingpattern.getPaintType();
  	if (!type.equals(PatternPaintType.UncoloredTilingPattern)) {
      throw tilingpattern.err("Must be a uncolored tiling pattern");
  	}
  	// The pattern color space wraps the color's own color space as its underlying space, so the
  	// pattern is painted with that color.
  	PDFUncoloredPatternColorSpace colorspace = 
  		new PDFUncoloredPatternColorSpace(color.getColorSpace());
    PDFName colorname = genResources.addColorSpace(colorspace);
    g.setFillingColorSpace(genResources, colorname);
    PDFName patternname = genResources.addPattern(tilingpattern);
    // The operand array is created from the color's component values and then receives the pattern
    // name, so both the tint and the pattern reach the graphics call.
    PDFArray colorarray = new PDFArray( color.getColorValue() );
    colorarray.put(patternname);
    g.setSpecialFillingColor(genResources, colorarray);
  }
  
  public void setUncoloredTilingPatternForStroking(PDFColor color, TilingPatternDict tilingpattern)
      throws PDFException {
  	PatternPaintType type = tilingpattern.getPaintType();
  	// Stroking counterpart of the uncolored filling method, with the same check, the same order
  	// and the same operand layout.
  	if (!type.equals(PatternPaintType.UncoloredTilingPattern)) {
      throw tilingpattern.err("Must be a uncolored tiling pattern");
  	}
  	PDFUncoloredPatternColorSpace colorspace = 
  		new PDFUncoloredPatternColorSpace(color.getColorSpace());
    PDFName colorname = genResources.addColorSpace(colorspace);
    g.setStrokingColorSpace(genResources, colorname);
    PDFName patternname = genResources.addPattern(tilingpattern);
    PDFArray colorarray = new PDFArray( color.getColorValue() );
    colorarray.put(patternname);
    g.setSpecialStrokingColor(genResources, colorarray);
  }

  @Override
  public void close() throws PDFException {
    // Only the wrapped graphics is closed; genResources is neither closed nor written here.
    this.g.close();
  }

  public PDFGraphics getPDFGraphics() {
    // Returns the wrapped graphics that every operation in this class is sent to.
    return this.g;
  }

}

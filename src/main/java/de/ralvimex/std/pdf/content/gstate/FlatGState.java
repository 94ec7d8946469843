/*
 * Holds one PDF graphics state and writes it to an output context. Every value except the clip,
 * the CTM, the path and the text line matrix is a GStateAttribute in a table keyed by name.
 * Entries equal to a static default are never stored, and lookups fall back to those defaults.
 * paintDifference emits only what differs from an older state, while setInGraphics emits the whole
 * state. Both collect ExtGState entries into one dictionary sent with "setGState", then store a
 * copy of this state in the output context so the next comparison starts from it. beginText must
 * run before endText, which reads the clip text that beginText creates.
 */
package de.ralvimex.std.pdf.content.gstate;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.cmm.CMMRuleSet;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.output.OutputContext;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.LineCap;
import de.ralvimex.std.pdf.objects.LineJoin;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFConstantObject;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.pdf.objects.PDFFontFactory;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PaintOperation;
import de.ralvimex.std.pdf.objects.TextRenderingMode;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.pdf.utilities.TypeCheck;
import de.ralvimex.std.util.ACStringBuilder;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * The FlatGState class is an internal class containing all the information
 * about the current graphic state.
 * </p>
 * <p>
 * Every value of the graphic state other than the clipping path and the CTM
 * is kept as a GStateAttribute object. Attributes equal to their default
 * value are not stored.
 * </p>
 */

public class FlatGState
{
  /**
   * Maps attribute name to attribute. It holds only non-default values: setAttribute removes an
   * entry that equals its default, and fetchAttribute falls back to defaultAttributes when no
   * entry is found.
   */
  private Hashtable attributes = new Hashtable();
  /**
   * True between beginText and endText. The paint methods use it to decide whether clip and matrix
   * are written before or after the SMask dictionary, and whether the text matrix is written.
   */
  private boolean inText;

  /**
   * May be null. getPath creates it on demand, and copy copies it only when it is non-empty.
   */
  private Path path;
  private CTM textLineMatrix;
  /**
   * Holds the CTM and clip elements in the order they were added. setCurrentClipAndCTM replaces
   * the whole object.
   */
  private ClipAndMatrixAttribute clipAndMatrix =
      new ClipAndMatrixAttribute();

  /**
   * When true, setAttribute drops color attributes with a warning and both paint methods skip
   * color attributes.
   */
  private boolean uncolored;

  /**
   * The CTM captured when a non-None SMask was set. It is cleared when the SMask is set to None
   * and by setStateInherited. paintExtGState uses it to place the mask.
   */
  private CTM smaskMatrix;

  /**
   * Each inherited flag is set by setStateInherited and cleared when the matching attribute is set
   * again. While a flag is set, the paint methods skip that attribute.
   */
  private boolean smaskInherited;
  private boolean bmInherited;
  private boolean caInherited;
  private boolean CAInherited;
  private boolean aisInherited;

  /**
   * Not final: the static block picks its value from the configured PDF version. With "Font",
   * setInGraphics puts the font array into the ExtGState dictionary, because "Font" is an
   * ExtGState key. With "selectFont", the font attribute is written through its own setInGraphics.
   */
  public static String KEY_Font;

  /**
   * Keys that are also ExtGState names, such as "LC" and "ML", are collected into the dictionary
   * by setInGraphics. Keys such as "setLineWidth" are not ExtGState names, so their attributes
   * write themselves.
   */
  public static final String KEY_LineWidth = "setLineWidth";
  public static final String KEY_LineCapStyle = "LC";
  public static final String KEY_LineJoin = "LJ";
  public static final String KEY_MiterLimit = "ML";
  public static final String KEY_OP = "OP";
  public static final String KEY_op = "op";
  public static final String KEY_OPM = "OPM";

  /**
   * "setdash" is not an ExtGState name ("D" is), so setInGraphics writes the dash through the
   * attribute itself.
   */
  public static final String KEY_Dash = "setdash";

  public static final String KEY_ColorRenderingIntent = "RI";
  /**
   * "setFlatness" does not match the ExtGState key "FL", so flatness is written directly, not in
   * the dictionary.
   */
  public static final String KEY_Flatness = "setFlatness";
  public static final String KEY_TR2 = "TR2";
  public static final String KEY_BG2 = "BG2";
  public static final String KEY_UCR2 = "UCR2";
  public static final String KEY_Halftone = "HT";
  public static final String KEY_StrokeAdjust = "SA";
  public static final String KEY_BlendMode = "BM";
  public static final String KEY_SMask = "SMask";
  public static final String KEY_CA = "CA";
  public static final String KEY_ca = "ca";
  public static final String KEY_AIS = "AIS";
  public static final String KEY_TextMatrix = "setTextMatrix";
  public static final String KEY_TextLeading = "setTextLeading";
  public static final String KEY_CharacterSpacing = "setCharacterSpacing";
  public static final String KEY_WordSpacing = "setWordSpacing";
  public static final String KEY_HorizontalTextScaling = "setHorizontalTextScaling";
  public static final String KEY_TextRise = "setTextRise";
  public static final String KEY_TextRenderingMode = "setTextRenderingMode";
  public static final String KEY_TextKnockout = "TK";
  /**
   * The names isExtGStateKey accepts. setInGraphics puts any attribute whose name is listed here
   * into the collected dictionary and casts it to SimpleGStateAttribute.
   */
  private static final String[] extGStateKeys = new String[]
      {"LW", // LineWidth
      "LC", // ../Graphics, LineCapStyle
      "LJ", // ../Graphics, LineJoin
      "ML", // ../Graphics, MiterLimit
      "D", // Array of dashes ;
      "RI", // ColorRenderingIntent
      "OP", // OP Overprint, Boolean
      "op", // fill overprint
      "OPM", // OPM, OverPrintMode, Integer
      "Font", // Font parameters array[Font Obj, size]
      "BG", // BlackGeneration, Funktion
      "BG2", // BlackGeneration2, Integer
      "UCR", // UnderColorRemoval 3.3.7
      "UCR2", // UnderColorRemoval2
      "TR", // TransferFunktion , T-Array, Funktion
      "TR2", // TransferFunktion 2
      "HT", // Halftone
      "FL", // Flatness
      "SM", // SmothnessTolerance
      "SA", // Stroke Adjustment
      "BM", // BlendMode 3.7.5
      "SMask", // SMask 3.7.6
      "CA", // stroke Alpha
      "ca", // non stroke Alpha
      "AIS", // AlphaSource
      "TK"};// TK, text knockout

  /**
   * The names isDuplicateKey accepts. Every one is also listed in extGStateKeys.
   */
  private static final String[] duplicateKeys = new String[]
      {"LW", // LineWidth
      "LC", // ../Graphics, LineCapStyle
      "LJ", // ../Graphics, LineJoin
      "ML", // ../Graphics, MiterLimit
      "D", // Array of dashes ;
      "RI", // ColorRenderingIntent
      "Font" // Font parameters array[Font Obj, size]
  };

  /**
   * Set once in the static block below: an empty dash array with phase 0, the default solid line.
   */
  private static PDFObject defaultDash;

  /**
   * Static initializers run in textual order, so KEY_Font and defaultDash are set here before the
   * defaults block below reads them.
   */
  static
  {
    // The versions are compared as strings: "1.5" compares greater than "1.4" and selects "Font",
    // while "1.4" itself selects "selectFont".
    if (PDFLibConfig.getPDFFormatVersion().compareTo("1.4") > 0)
    {
      KEY_Font = "Font";
    }
    else
    {
      KEY_Font = "selectFont";
    }

    try
    {
      defaultDash = PDF.parseObject("[[] 0]");
    }
    catch (PDFException e)
    {
      // A parse failure is reported through ErrorManager with FATAL_EXIT.
      ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
    }
  }

  /**
   * The default attribute for each name. Names missing here (font, SMask, blend mode, alpha, AIS,
   * TR2, BG2, UCR2, halftone, text matrix) make fetchAttribute return null until they are set.
   */
  private static final Hashtable defaultAttributes = new Hashtable();

  static
  {
    GStateAttribute[] attributes = new GStateAttribute[]
        {
        new SimpleGStateAttribute(KEY_LineWidth, PDFInteger.ONE),
        new SimpleGStateAttribute(KEY_LineCapStyle, PDFInteger.ZERO),
        new SimpleGStateAttribute(KEY_LineJoin, PDFInteger.ZERO),
        new SimpleGStateAttribute(KEY_MiterLimit, PDFReal.TEN),
        new SimpleGStateAttribute(KEY_Dash, defaultDash),
        new SimpleGStateAttribute(KEY_ColorRenderingIntent,
                                  CMMRuleSet.RELATIVECOLORIMETRIC),
        new SimpleGStateAttribute(KEY_OP, PDFBoolean.FALSE),
        new SimpleGStateAttribute(KEY_op, PDFBoolean.FALSE),
        new SimpleGStateAttribute(KEY_OPM, PDFInteger.ZERO),
        new SimpleGStateAttribute(KEY_Flatness, PDFInteger.ZERO),
        new SimpleGStateAttribute(KEY_StrokeAdjust, PDFBoolean.FALSE),
        new TextStateAttribute(KEY_TextKnockout, PDFBoolean.TRUE),
        ColorAttribute.DEFAULTFILL,
        ColorAttribute.DEFAULTSTROKE,
        new TextStateAttribute(KEY_TextLeading, PDFReal.ZERO),
        new TextStateAttribute(KEY_CharacterSpacing, PDFInteger.ZERO),
        new TextStateAttribute(KEY_WordSpacing, PDFInteger.ZERO),
        new TextStateAttribute(KEY_HorizontalTextScaling, PDFInteger.ONEHUNDRED),
        new TextStateAttribute(KEY_TextRise, PDFInteger.ZERO),
        new TextStateAttribute(KEY_TextRenderingMode, PDFInteger.ZERO)
    };

    // Keys come from getName, so the two color defaults are stored under the names that
    // getStrokeColor and getFillColor look up.
    for (int i = 0; i < attributes.length; i++)
    {
      GStateAttribute attribute = attributes[i];
      defaultAttributes.put(attribute.getName(), attribute);
    }
  }

  /**
   * A snapshot of the default names. The paint loops visit these first, so an attribute that was
   * reset to its default, and is therefore absent from attributes, is still compared and written.
   */
  private static final String[] defaultAttributeKeys;

  static
  {
    // The array follows Hashtable enumeration order, not the declaration order above.
    defaultAttributeKeys = new String[defaultAttributes.size()];
    int index = 0;
    for (Enumeration e = defaultAttributes.keys(); e.hasMoreElements(); )
    {
      defaultAttributeKeys[index++] = (String) e.nextElement();
    }
  }

  /**
   * Constructor for FlatGState Objects.
   */

  public FlatGState()
  {}

  /**
   * Used only by copy. Its body does the same as the public constructor, since all fields get
   * their initial values at declaration.
   */
  private FlatGState(boolean b)
  {}

  /**
   * Attributes are added through setAttribute. Colors and attributes with PDFConstantObject values
   * are shared, and every other attribute is duplicated with copy(). An empty path becomes null in
   * the result, and currentClipText is left null there.
   */
  public FlatGState copy()
  {
    FlatGState result = new FlatGState(true);
    for (Enumeration enumeration = attributes.elements();
         enumeration.hasMoreElements(); )
    {
      GStateAttribute element = (GStateAttribute) enumeration.nextElement();
      if (element instanceof ColorAttribute)
      {
        // result.uncolored is still false at this point because it is assigned after the loop, so
        // color attributes are not dropped while copying.
        result.setAttribute(element);
      }
      else if (element instanceof SimpleGStateAttribute)
      {
        SimpleGStateAttribute sa = (SimpleGStateAttribute) element;
        PDFObject o = sa.getValue();
        if (o instanceof PDFConstantObject)
        {
          // constant values need no copy
          result.setAttribute(element);
        }
        else
        {
          result.setAttribute(element.copy());
        }
      }
      else
      {
        result.setAttribute(element.copy());
      }
    }
    // Assigned after the loop, since setting uncolored first would make setAttribute reject the
    // copied colors.
    result.inText = this.inText;
    result.uncolored = this.uncolored;
    // A path of size 0 is not copied, so the result's getPath creates a fresh one on demand.
    if (path != null && path.size() > 0)
    {
      result.path = path.copy();
    }
    if (clipAndMatrix != null)
    {
      result.clipAndMatrix = (ClipAndMatrixAttribute) clipAndMatrix.copy();
    }
    if (textLineMatrix != null)
    {
      result.textLineMatrix = new CTM(textLineMatrix);
    }

    if (smaskMatrix != null)
    {
      result.smaskMatrix = new CTM(smaskMatrix);
    }

    // The flags are copied after the attributes because setAttribute clears them whenever SMask,
    // BM, CA, ca or AIS is added.
    result.smaskInherited = smaskInherited;
    result.bmInherited = bmInherited;
    result.CAInherited = CAInherited;
    result.caInherited = caInherited;
    result.aisInherited = aisInherited;
    return result;
  }

  /**
   * Decide if this key is part of an ExtGState
   *
   * @param key String
   * @return boolean
   */
  public static boolean isExtGStateKey(String key)
  {
    // Linear search over extGStateKeys. The key must be non-null, since equals is called on it.
    for (int i = 0; i < extGStateKeys.length; i++)
    {
      if (key.equals(extGStateKeys[i]))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Calls equals on the table entries, so a null key returns false instead of throwing.
   */
  static boolean isDuplicateKey(String key)
  {
    for (int i = 0; i < duplicateKeys.length; i++)
    {
      if (duplicateKeys[i].equals(key))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Set a graphic state attribute.
   *
   * @param attribute an attribute
   */
  public void setAttribute(GStateAttribute attribute)
  {
    // Color attributes are rejected before any table change, so an uncolored state keeps the
    // colors it had before.
    if (uncolored && attribute instanceof ColorAttribute)
    {
      ErrorManager.showError(
          "trying to set a color in a uncolored content sequence is ignored",
          ErrorManager.IGNORABLEWARNING);
      return;
    }
    String attributeName = attribute.getName();
    // The SMask value is read through a SimpleGStateAttribute cast. None clears the matrix. Any
    // other value records the current CTM, so the mask stays placed under the matrix in force at
    // this call.
    if (attributeName.equals(KEY_SMask))
    {
      PDFObject value = ((SimpleGStateAttribute) attribute).getValue();
      if (PDFName.NONE.equals(value))
      {
        smaskMatrix = null;
      }
      else
      {
        smaskMatrix = clipAndMatrix.getCTM();
      }
      smaskInherited = false;
    }
    else if (attributeName.equals(KEY_BlendMode))
    {
      bmInherited = false;
    }
    else if (attributeName.equals(KEY_CA))
    {
      CAInherited = false;
    }
    else if (attributeName.equals(KEY_ca))
    {
      caInherited = false;
    }
    else if (attributeName.equals(KEY_AIS))
    {
      aisInherited = false;
    }
    // Equality with the default decides between removing and storing. For example,
    // setOverprintStroke(false) builds an attribute with PDFBoolean.FALSE, the same value as the
    // default, so when the attributes compare equal the "OP" entry is dropped rather than stored.
    if (attribute.equals(defaultAttributes.get(attributeName)))
    {
      attributes.remove(attributeName);
    }
    else
    {
      attributes.put(attributeName, attribute);
    }
  }

  /**
   * Returns the stored attribute, otherwise the default, otherwise null for names that have no
   * default.
   */
  public GStateAttribute fetchAttribute(String key)
  {
    GStateAttribute result = (GStateAttribute) attributes.get(key);
    if (result == null)
    {
      result = (GStateAttribute) defaultAttributes.get(key);
    }
    return result;
  }

  public void setStrokeColor(PDFColor color)
  {
    ColorAttribute colorAttribute = new ColorAttribute(color, PaintOperation.Stroke);
    setAttribute(colorAttribute);
  }

  public PDFColor getStrokeColor()
  {
    // Never null, because a default stroke color always exists. The cast relies on the key holding
    // a ColorAttribute.
    ColorAttribute colorAttribute =
        (ColorAttribute) fetchAttribute(ColorAttribute.DEFAULTSTROKE.getName());
    return colorAttribute.getColor();
  }

  public void setFillColor(PDFColor color)
  {
    ColorAttribute colorAttribute = new ColorAttribute(color, PaintOperation.Fill);
    setAttribute(colorAttribute);
  }

  public PDFColor getFillColor()
  {
    ColorAttribute colorAttribute =
        (ColorAttribute) fetchAttribute(ColorAttribute.DEFAULTFILL.getName());
    return colorAttribute.getColor();
  }

  public PDFName getColorRenderingIntent()
      throws PDFException
  {
    SimpleGStateAttribute colorRenderingIntent =
        (SimpleGStateAttribute) fetchAttribute(KEY_ColorRenderingIntent);
    // Only reachable if the defaults table lacks "RI". Normally the relative colorimetric default
    // answers this lookup.
    if (colorRenderingIntent == null)
    {
      throw new PDFException("renderingIntent undefined");
    }
    return TypeCheck.asPDFName(colorRenderingIntent.getValue());
  }

  public void setColorRenderingIntent(PDFName renderingIntent)
  {
    setAttribute(new SimpleGStateAttribute(KEY_ColorRenderingIntent, renderingIntent));
  }

  /**
   * get the SMask attribute. It may be a dictonary or <code>PDFName.NONE</code>
   * when the SMask is not set
   *
   * @return The SMask current attribute
   */
  public PDFObject getSMask()
  {
    // SMask has no default, so an unset mask is reported as PDFName.NONE instead of null.
    SimpleGStateAttribute smask =
        (SimpleGStateAttribute) fetchAttribute(KEY_SMask);
    if (smask == null)
    {
      return PDFName.NONE;
    }
    return smask.getValue();
  }

  /**
   * Illegal to change the order of CTM's!
   *
   * @param ctm the matrix to append
   */
  public void concat(CTM ctm)
  {
    // Appends after the existing elements. Matrices combine in sequence, so the append order
    // decides the resulting CTM.
    clipAndMatrix.addMatrix(ctm);
  }

  public void preConcat(CTM ctm)
  {
    // Inserts the matrix before all existing elements instead of appending it.
    clipAndMatrix.addMatrixAsFirstElement(ctm);
  }

  public CTM getCTM()
  {
    return clipAndMatrix.getCTM();
  }

  /**
   * @return the clip and matrix elements
   */
  public Vector getCurrentClipAndCTM()
  {
    return clipAndMatrix.getElements();
  }

  /**
   * @param elements the clip and matrix elements
   */
  public void setCurrentClipAndCTM(Vector elements)
  {
    clipAndMatrix = new ClipAndMatrixAttribute(elements);
  }

  public PDFRectangle getClipBoundingBox()
  {
    return clipAndMatrix.getBoundingBox();
  }

  public void addClipObject(ClipObject clipObject)
  {
    clipAndMatrix.addClip(clipObject);
  }

  public void removeClip()
  {
    clipAndMatrix.removeClip();
  }

  public void removeCTM()
  {
    clipAndMatrix.removeCTM();
  }

  public void removeClipAndCTM()
  {
    clipAndMatrix.removeClipAndCTM();
  }

  /**
   * mark SMask, blend mode, alpha and alpha source as inherited
   */
  public void setStateInherited()
  {
    // smaskInherited is set only if this state owned a mask matrix, and that matrix is dropped.
    // Blend mode, both alphas and AIS are marked inherited unconditionally.
    if (smaskMatrix != null)
    {
      smaskInherited = true;
      smaskMatrix = null;
    }
    bmInherited = true;
    CAInherited = true;
    caInherited = true;
    aisInherited = true;
  }

  /**
   * get Line width
   *
   * @throws PDFException if not set
   * @return double LineWidth
   */
  public double getLineWidth()
      throws PDFException
  {
    SimpleGStateAttribute lineWidth =
        (SimpleGStateAttribute) fetchAttribute(KEY_LineWidth);
    if (lineWidth == null)
    {
      throw new PDFException("lineWidth undefined");
    }
    return TypeCheck.asDouble(lineWidth.getValue());
  }

  public void setLineWidth(double lineWidth)
  {
    setAttribute(new SimpleGStateAttribute(KEY_LineWidth, PDFNumber.get(lineWidth)));
  }

  /**
   * Line width times CTM scaling. For example, width 2 under scaling 0.5 gives 1.
   */
  public double getTransformedLineWidth()
      throws PDFException
  {
    double lineWidth = getLineWidth();
    double scaling = this.getCTM().getScaling();
    return lineWidth * scaling;
  }

  public void setTransformedLineWidth(double lineWidth)
      throws PDFException
  {
    // The inverse of getTransformedLineWidth: 1 under scaling 0.5 stores width 2. A scaling of 0
    // gives an infinite double, not an exception.
    double scaling = this.getCTM().getScaling();
    setLineWidth(lineWidth / scaling);
  }

  /**
   * Get stroke OverPrint parameter
   *
   * @throws PDFException if not set
   * @return boolean overprintStroke
   */
  public boolean getOverprintStroke()
      throws PDFException
  {
    SimpleGStateAttribute OP = (
        SimpleGStateAttribute) fetchAttribute(KEY_OP);
    if (OP == null)
    {
      throw new PDFException("OP undefined");
    }
    return TypeCheck.asBoolean(OP.getValue());
  }

  public void setOverprintStroke(boolean OP)
  {
    setAttribute(new SimpleGStateAttribute(KEY_OP, PDFBoolean.getConstant(OP)));
  }

  /**
   * Get fill OverPrint parameter
   *
   * @throws PDFException if not set
   * @return boolean overprintFill
   */
  public boolean getOverprintFill()
      throws PDFException
  {
    SimpleGStateAttribute OP = (
        SimpleGStateAttribute) fetchAttribute(KEY_op);
    if (OP == null)
    {
      throw new PDFException("OP undefined");
    }
    return TypeCheck.asBoolean(OP.getValue());
  }

  public void setOverprintFill(boolean OP)
  {
    setAttribute(new SimpleGStateAttribute(KEY_op, PDFBoolean.getConstant(OP)));
  }

  /**
   * Get OverPrintMode parameter
   *
   * @throws PDFException if not set
   * @return int OverPrintMode
   */
  public int getOverprintMode()
      throws PDFException
  {
    SimpleGStateAttribute OPM = (
        SimpleGStateAttribute) fetchAttribute(KEY_OPM);
    if (OPM == null)
    {
      throw new PDFException("OPM undefined");
    }
    return TypeCheck.asInt(OPM.getValue());
  }

  public void setOverprintMode(int OPM)
  {
    setAttribute(new SimpleGStateAttribute(KEY_OPM, PDFInteger.getInstance(OPM)));
  }

  public LineCap getLineCapStyle()
      throws PDFException
  {
    // No null check is needed because line cap has a default. A value LineCap does not accept
    // raises a PDFException from the value.
    SimpleGStateAttribute attr = (SimpleGStateAttribute) fetchAttribute(KEY_LineCapStyle);
    if (LineCap.isInstance(attr.getValue()))
    {
      return LineCap.getInstance(attr.getValue());
    }
    else
    {
      throw attr.getValue().err("not a valid rendering mode");
    }
  }

  public void setLineCapStyle(LineCap attr)
  {
    setAttribute(new SimpleGStateAttribute(KEY_LineCapStyle, attr));
  }

  public LineJoin getLineJoin()
      throws PDFException
  {
    // Same pattern as the line cap: the default guarantees a non-null attribute, and an unaccepted
    // value raises an exception.
    SimpleGStateAttribute attr = (SimpleGStateAttribute) fetchAttribute(KEY_LineJoin);
    if (LineJoin.isInstance(attr.getValue()))
    {
      return LineJoin.getInstance(attr.getValue());
    }
    else
    {
      throw attr.getValue().err("not a valid rendering mode");
    }
  }

  public void setLineJoin(LineJoin attr)
  {
    setAttribute(new SimpleGStateAttribute(KEY_LineJoin, attr));
  }

  public double getMiterLimit()
      throws PDFException
  {
    SimpleGStateAttribute MiterLimit = (SimpleGStateAttribute) fetchAttribute(KEY_MiterLimit);
    if (MiterLimit == null)
    {
      throw new PDFException("MiterLimit undefined");
    }
    return TypeCheck.asDouble(MiterLimit.getValue());
  }

  public void setMiterLimit(double MiterLimit)
  {
    setAttribute(new SimpleGStateAttribute(KEY_MiterLimit, PDFReal.getInstance(MiterLimit,
        true)));
  }

  public boolean getStrokeAdjustment()
      throws PDFException
  {
    SimpleGStateAttribute strokeAdjustment = (SimpleGStateAttribute) fetchAttribute(KEY_StrokeAdjust);
    if (strokeAdjustment == null)
    {
      throw new PDFException("strokeAdjustment undefined");
    }
    return TypeCheck.asBoolean(strokeAdjustment.getValue());
  }

  public void setStrokeAdjustment(boolean strokeAdjustment)
  {
    setAttribute(new SimpleGStateAttribute(KEY_StrokeAdjust,
                                           PDFBoolean.getConstant(strokeAdjustment)));
  }

  /**
   * TR2 has no default, so this returns null until setTransferFunction is called. The same holds
   * for UCR2, BG2 and HT below.
   */
  public PDFObject getTransferFunction()
  {
    GStateAttribute tr = fetchAttribute(KEY_TR2);
    if (tr == null)
    {
      return null;
    }
    return ((SimpleGStateAttribute) tr).getValue();
  }

  public void setTransferFunction(PDFObject tr)
  {
    setAttribute(new SimpleGStateAttribute(KEY_TR2, tr));
  }

  public PDFObject getUnderColorRemoval()
  {
    GStateAttribute ucr = fetchAttribute(KEY_UCR2);
    if (ucr == null)
    {
      return null;
    }
    return ((SimpleGStateAttribute) ucr).getValue();
  }

  public void setUnderColorRemoval(PDFObject ucr)
  {
    setAttribute(new SimpleGStateAttribute(KEY_UCR2, ucr));
  }

  public PDFObject getBlackGeneration()
  {
    GStateAttribute bg = fetchAttribute(KEY_BG2);
    if (bg == null)
    {
      return null;
    }
    return ((SimpleGStateAttribute) bg).getValue();
  }

  public void setBlackGeneration(PDFObject bg)
  {
    setAttribute(new SimpleGStateAttribute(KEY_BG2, bg));
  }

  public PDFObject getHalftone()
  {
    GStateAttribute ht = fetchAttribute(KEY_Halftone);
    if (ht == null)
    {
      return null;
    }
    return ((SimpleGStateAttribute) ht).getValue();
  }

  public void setHalftone(PDFObject ht)
  {
    setAttribute(new SimpleGStateAttribute(KEY_Halftone, ht));
  }

  public TextRenderingMode getTextRenderingMode()
      throws PDFException
  {
    // The default rendering mode is integer 0. A stored value TextRenderingMode does not accept
    // raises a PDFException.
    TextStateAttribute textRenderingMode = (TextStateAttribute) fetchAttribute(KEY_TextRenderingMode);
    if (TextRenderingMode.isInstance(textRenderingMode.getValue()))
    {
      return TextRenderingMode.getInstance(textRenderingMode.getValue());
    }
    else
    {
      throw textRenderingMode.getValue().err("not a valid rendering mode");
    }
  }

  public void setTextRenderingMode(TextRenderingMode textRenderingMode)
  {
    setAttribute(new TextStateAttribute(KEY_TextRenderingMode, textRenderingMode));
  }

  /**
   * Starts a text object: fresh text and line matrices, and a new ClipText that collects text
   * clipping until endText.
   */
  public void beginText()
  {
    inText = true;
    setTextMatrix(new CTM());
    setTextLineMatrix(new CTM());
    currentClipText = new ClipText();
  }

  /**
   * Requires a prior beginText, since currentClipText is read here. Non-empty text clipping
   * becomes a clip object, and the text matrix entry is removed so getTextMatrix throws outside a
   * text object.
   */
  public void endText()
  {
    inText = false;
    if (! currentClipText.isEmpty())
    {
      addClipObject(currentClipText);
    }

    attributes.remove(KEY_TextMatrix); // reset TextMatrix
  }

  public void setTextMatrix(CTM tm)
  {
    TextStateAttribute textMatrix =
        new TextStateAttribute(KEY_TextMatrix, new CTM(tm));
    setAttribute(textMatrix);
  }

  /**
   * returns a copy of the current text matrix
   *
   * @throws PDFException if no text matrix is set
   * @return CTM TextMatrix
   */
  public CTM getTextMatrix()
      throws PDFException
  {
    TextStateAttribute textMatrix =
        (TextStateAttribute) fetchAttribute(KEY_TextMatrix);
    // Only set between beginText and endText, because the text matrix has no default.
    if (textMatrix == null)
    {
      throw new PDFException("TextMatrix unknown. Outside TextObject?");
    }
    return new CTM((CTM) textMatrix.getValue());
  }

  public void setTextLeading(double tL)
  {
    TextStateAttribute textLead =
        new TextStateAttribute(KEY_TextLeading, PDFNumber.get(tL));
    setAttribute(textLead);
  }

  public double getTextLeading()
      throws PDFException
  {
    // Cast to SimpleGStateAttribute even though the stored entry is a TextStateAttribute. The
    // default leading is 0.
    SimpleGStateAttribute textLeading =
        (SimpleGStateAttribute) fetchAttribute(KEY_TextLeading);
    if (textLeading == null)
    {
      throw new PDFException("TextLeading unknown. Outside TextObject?");
    }
    return TypeCheck.asDouble(textLeading.getValue());
  }

  public void setTextKnockout(boolean TK)
  {
    TextStateAttribute textKnockout =
        new TextStateAttribute(KEY_TextKnockout, PDFBoolean.getConstant(TK));
    setAttribute(textKnockout);
  }

  public boolean getTextKnockout()
      throws PDFException
  {
    SimpleGStateAttribute TK =
        (SimpleGStateAttribute) fetchAttribute(KEY_TextKnockout);
    if (TK == null)
    {
      throw new PDFException("TextLeading unknown");
    }
    return TypeCheck.asBoolean(TK.getValue());
  }

  /**
   * Get actual Font
   *
   * @throws PDFException if no font is set
   * @return Font
   */
  public PDFFont getFont()
      throws PDFException
  {
    // The value is an array [font, size], as built by selectFont.
    TextStateAttribute font = (TextStateAttribute) fetchAttribute(KEY_Font);
    if (font == null)
    {
      throw new PDFException("font has not been set");
    }
    PDFArray value = TypeCheck.asPDFArray(font.getValue());

    //replace the font object with the instance from the factory
    PDFFont result = PDFFontFactory.getInstance(value.get(0));
    // Writes the factory instance back into the stored array, so later calls get that same object
    // from element 0.
    value.replace(0, result);

    return result;
  }

  public double getFontSize()
      throws PDFException
  {
    TextStateAttribute font = (TextStateAttribute) fetchAttribute(KEY_Font);
    if (font == null)
    {
      throw new PDFException("font has not been set");
    }
    PDFArray value = TypeCheck.asPDFArray(font.getValue());
    return TypeCheck.asDouble(value.get(1));
  }

  /**
   * Set Font and font size as an array [font size].
   *
   * @param font object
   * @param fontSizePoint size in points
   */
  public void selectFont(PDFFont font, double fontSizePoint)
  {
    // Element 0 is the font and element 1 the size, the layout getFont and getFontSize read.
    PDFArray newValue = new PDFArray(2);
    newValue.put(font);
    newValue.put(PDFNumber.get(fontSizePoint));
    TextStateAttribute fontAttribute = new TextStateAttribute(KEY_Font, newValue);
    setAttribute(fontAttribute);
  }

  public double getCharacterSpacing()
      throws PDFException
  {
    TextStateAttribute characterSpacing =
        (TextStateAttribute) fetchAttribute(KEY_CharacterSpacing);
    if (characterSpacing == null)
    {
      throw new PDFException("characterSpacing undefined");
    }
    return TypeCheck.asDouble(characterSpacing.getValue());
  }

  public double getWordSpacing()
      throws PDFException
  {
    TextStateAttribute wordSpacing = (TextStateAttribute) fetchAttribute(KEY_WordSpacing);
    if (wordSpacing == null)
    {
      throw new PDFException("wordSpacing undefined");
    }
    return TypeCheck.asDouble(wordSpacing.getValue());
  }

  public double getHorizontalTextScaling()
      throws PDFException
  {
    TextStateAttribute horizontalTextScaling =
        (TextStateAttribute) fetchAttribute(KEY_HorizontalTextScaling);
    if (horizontalTextScaling == null)
    {
      throw new PDFException("horizontal textscaling undefined");
    }
    return TypeCheck.asDouble(horizontalTextScaling.getValue());
  }

  public double getTextRise()
      throws PDFException
  {
    TextStateAttribute textRise = (TextStateAttribute) fetchAttribute(KEY_TextRise);
    if (textRise == null)
    {
      throw new PDFException("textRise undefined");
    }
    return TypeCheck.asDouble(textRise.getValue());
  }

  /**
   * test if actual state is decendant of old state, comparing means
   *
   * @param old the older clipState
   * @return true if the new state is decendant clipstate.
   */
  public boolean isDecendant(FlatGState old)
  {
    // Both checks must pass. The clip and matrix must descend from old's, and every key old sets
    // explicitly must either be set here or have a default. For example, a font set in old but
    // never set here returns false.
    if (! clipAndMatrix.isDecendant(old.clipAndMatrix))
    {
      return false;
    }
    for (Enumeration enumeration = old.attributes.keys(); enumeration.hasMoreElements(); )
    {
      String element = (String) enumeration.nextElement();
      if (attributes.containsKey(element) ||
          defaultAttributes.containsKey(element))
      {
        // ignore
      }
      else
      {
        return false;
      }
    }
    return true;
  }

  /**
   * set the attribute setting difference operations as operators like <b>c</b>
   * for colors, <b>cm</b> for CTM, etc
   *
   * @param oc output context
   * @param old a gstate object before..
   * @throws PDFException from called methods
   */
  public void paintDifference(OutputContext oc, FlatGState old)
      throws PDFException
  {
    // Diff writer. It handles text mode and clip first, then the SMask group, then each attribute
    // against old, and finally one "setGState" with the collected dictionary.
    PDFExtGState extGState = new PDFExtGState();
    boolean tkSet = false;
    boolean smaskSet = false;
    boolean blendSet = false;

    // Inside a text clip, text mode and clip are left alone. Otherwise the output leaves text mode
    // first, so that the clip and matrix of a text state are written outside a text object.
    if (!oc.isInTextClip())
    {
      if (oc.isInText())
      {
        oc.setInText(false);
      } // end endText;
      if (isInText())
      {
        clipAndMatrix.paintDifference(old.clipAndMatrix, oc);
      }
      // A knockout change is written here through the dictionary, and tkSet stops the loop from
      // writing it again.
      if (isInText() &&
          old.getTextKnockout() != getTextKnockout()
      )
      {
        extGState.put(PDFExtGState.KEY_TK, PDFBoolean.getConstant(getTextKnockout()));
        tkSet = true;
      }
    }

    // make hierarchical smask matrices
    // same as in setinGraphics
    if (smaskMatrix != null && !smaskInherited)
    {
      SimpleGStateAttribute newSMask = (SimpleGStateAttribute) fetchAttribute(KEY_SMask);
      if (newSMask != null && !newSMask.getValue().equals(PDFName.NONE))
      {
        SimpleGStateAttribute oldSMask = (SimpleGStateAttribute)
            old.fetchAttribute(KEY_SMask);
        if (oldSMask == null || !newSMask.getValue().equals(oldSMask.getValue()))
        {
          extGState.put(PDFExtGState.KEY_SMask, newSMask.getValue());
          if (! aisInherited)
          {
            SimpleGStateAttribute newAIS = (SimpleGStateAttribute) fetchAttribute(KEY_AIS);
            SimpleGStateAttribute oldAIS = (SimpleGStateAttribute) old.fetchAttribute(KEY_AIS);
            if (newAIS != null && !newAIS.getValue().equals(oldAIS))
            {
              extGState.put(PDFExtGState.KEY_AIS, newAIS.getValue());
            }
          }
          if (! CAInherited)
          {
            SimpleGStateAttribute newCA = (SimpleGStateAttribute) fetchAttribute(KEY_CA);
            SimpleGStateAttribute oldCA = (SimpleGStateAttribute) old.fetchAttribute(KEY_CA);
            if (newCA != null && !newCA.getValue().equals(oldCA))
            {
              extGState.put(PDFExtGState.KEY_CA, newCA.getValue());
            }
          }
          if (! caInherited)
          {
            SimpleGStateAttribute newca = (SimpleGStateAttribute) fetchAttribute(KEY_ca);
            SimpleGStateAttribute oldca = (SimpleGStateAttribute) old.fetchAttribute(KEY_ca);
            if (newca != null && !newca.getValue().equals(oldca))
            {
              extGState.put(PDFExtGState.KEY_ca, newca.getValue());
            }
          }
          if (! bmInherited)
          {
            SimpleGStateAttribute newBM = (SimpleGStateAttribute) fetchAttribute(KEY_BlendMode);
            SimpleGStateAttribute oldBM = (SimpleGStateAttribute) old.fetchAttribute(KEY_BlendMode);
            if (newBM != null && !newBM.getValue().equals(oldBM))
            {
              extGState.put(PDFExtGState.KEY_BM, newBM.getValue());
            }
          }
          // blendSet makes the loop skip BM, CA, ca and AIS. smaskSet is also set when the mask is
          // unchanged, so the loop does not resend it.
          blendSet = true;
        }
        smaskSet = true;
      }
    }

    // The SMask group goes out alone, with no initial matrix, so paintExtGState places the mask
    // relative to the output's current CTM. A fresh dictionary then collects the loop's entries.
    if (extGState.size() != 0)
    {
      paintExtGState(oc, extGState, null);
      extGState = new PDFExtGState();
    }

    // Outside text, the clip and matrix are written after the SMask dictionary, so the mask is
    // placed before the CTM changes.
    if (!isInText())
    {
      clipAndMatrix.paintDifference(old.clipAndMatrix, oc);
    }

    if ( (oc.isInText() != isInText()) &&
        ! oc.isInTextClip())
    {
      oc.setInText(isInText());
    }

    // Inside text, the text matrix is written on every call without comparing. The loop then skips
    // KEY_TextMatrix.
    if (isInText())
    {
      GStateAttribute attribute = fetchAttribute(KEY_TextMatrix);
      attribute.setInGraphics(oc);
    }

    // default keys first, then the remaining set attributes
    Enumeration enumeration = attributes.keys();
    // Two phases. The first visits every default name; the second visits only the set names that
    // have no default. For example, if old has line width 3 and this state has the default,
    // "setLineWidth" is absent from attributes, but phase one still fetches the default and writes
    // the change.
    for (int i = 0; ; )
    {
      String element;
      if (i < defaultAttributeKeys.length)
      {
        element = defaultAttributeKeys[i++];
      }
      else
      {
        if (! enumeration.hasMoreElements())
        {
          break;
        }
        element = (String) enumeration.nextElement();
        if (defaultAttributes.containsKey(element))
        {
          // already carried out above
          continue;
        }
      }
      if ( (tkSet && element.equals(KEY_TextKnockout)) ||
          ((smaskSet || smaskInherited) && element.equals(KEY_SMask)) ||
          element.equals(KEY_TextMatrix)) // set above
      {
        continue; // ignore the SMask, it has been carried out above
      }
      if (((blendSet || bmInherited) && element.equals(KEY_BlendMode)) ||
          ((blendSet || CAInherited) && element.equals(KEY_CA)) ||
          ((blendSet || caInherited) && element.equals(KEY_ca)) ||
          ((blendSet || aisInherited) && element.equals(KEY_AIS)))
      {
        continue;
      }
      GStateAttribute attribute = fetchAttribute(element);

      // Inside a text clip, only text state attributes may change, so all others are skipped.
      if (oc.isInTextClip() &&
          ! (attribute instanceof TextStateAttribute))
      {
        continue;
      }
      if (attribute instanceof SimpleGStateAttribute)
      {
        SimpleGStateAttribute newAttribute = (SimpleGStateAttribute) attribute;
        SimpleGStateAttribute oldAttribute = (SimpleGStateAttribute)
            old.fetchAttribute(element);
        // The old attribute may be null when old lacks a key that has no default. The attribute
        // may add its change to extGState instead of emitting an operator.
        newAttribute.paintDifference(oldAttribute, oc, extGState);
      }
      else if (attribute instanceof ColorAttribute)
      {
        ColorAttribute newAttribute = (ColorAttribute) attribute;
        ColorAttribute oldAttribute = (ColorAttribute) old.fetchAttribute(element);
        if (! uncolored)
        {
          newAttribute.paintDifference(oldAttribute, oc, extGState);
        }
      }
      else
      {
        // Only SimpleGStateAttribute and ColorAttribute are handled here. Any other attribute type
        // is a fatal error.
        ErrorManager.showError("unexpected else", ErrorManager.FATAL_EXIT);
      }
    } // for

    if (extGState.size() != 0)
    {
      // In a PDF ExtGState, an absent op takes the value of OP. Adding op explicitly from old's
      // fill overprint keeps a stroke overprint change from also changing fill overprint.
      if (extGState.known(PDFExtGState.KEY_OP) &&
          ! extGState.known(PDFExtGState.KEY_op)
          )
      {
        extGState.put(PDFExtGState.KEY_op, old.getOverprintFill() ?
                      PDFBoolean.TRUE : PDFBoolean.FALSE);
      }
      oc.getGg().callOperator("setGState", new PDFObject[]
                              {extGState});
    }
    // Records this state as the output's current state, so the next diff compares against it.
    oc.setGState(this.copy());
  }

  /**
   * Set the Attributes as graphic state values. Attributes belonging to an
   * ExtGState are collected and written with one <code>setGState</code>
   * operator, the others are set directly.
   *
   * @param oc OutputContext used
   * @param initCTM initial matrix used to place the SMask, may be null
   * @throws PDFException from called methods
   */
  public void setInGraphics(OutputContext oc,
                            CTM initCTM)
      throws PDFException
  {
    // Writes every attribute without comparing. It follows the same order as paintDifference but
    // puts all ExtGState-named values into the dictionary.
    boolean tkSet = false;
    boolean smaskSet = false;

    if (oc.isInText() &&
        ! oc.isInTextClip())
    {
      oc.setInText(false);
    } // end or set end Text;
    if (isInText())
    {
      clipAndMatrix.setInGraphics(oc);
    }

    PDFExtGState extGState = new PDFExtGState();

    // Knockout defaults to true, so only false needs writing. tkSet is set in text either way, so
    // the loop skips TK. Outside text, TK reaches the dictionary through the loop.
    if (isInText())
    {
      PDFObject value =
          ( (SimpleGStateAttribute) fetchAttribute(KEY_TextKnockout)).
          getValue();
      if (PDFBoolean.FALSE.equals(value))
      {
        extGState.put(PDFExtGState.KEY_TK, value);
      }
      tkSet = true;
    }
    // make a smaskGState
    if (smaskMatrix != null && !smaskInherited && attributes.containsKey(KEY_SMask))
    {
      PDFObject smask = ( (SimpleGStateAttribute) fetchAttribute(KEY_SMask)).getValue();
      if (! PDFName.NONE.equals(smask))
      {
        extGState.put(PDFExtGState.KEY_SMask, smask);
        smaskSet = true;
        if (! aisInherited)
        {
          SimpleGStateAttribute newAIS = (SimpleGStateAttribute) fetchAttribute(KEY_AIS);
          if (newAIS != null)
          {
            extGState.put(PDFExtGState.KEY_AIS, newAIS.getValue());
          }
        }
        if (! CAInherited)
        {
          SimpleGStateAttribute newCA = (SimpleGStateAttribute) fetchAttribute(KEY_CA);
          if (newCA != null)
          {
            extGState.put(PDFExtGState.KEY_CA, newCA.getValue());
          }
        }
        if (! caInherited)
        {
          SimpleGStateAttribute newca = (SimpleGStateAttribute) fetchAttribute(KEY_ca);
          if (newca != null)
          {
            extGState.put(PDFExtGState.KEY_ca, newca.getValue());
          }
        }
        if (! bmInherited)
        {
          SimpleGStateAttribute newBM = (SimpleGStateAttribute) fetchAttribute(KEY_BlendMode);
          if (newBM != null)
          {
            extGState.put(PDFExtGState.KEY_BM, newBM.getValue());
          }
        }
      }
    }
    if (extGState.size() != 0)
    {
      // initCTM lets paintExtGState place the mask relative to that matrix instead of the absolute
      // output CTM.
      paintExtGState(oc, extGState, initCTM);
      extGState = new PDFExtGState();
    }

    if (!isInText())
    {
      clipAndMatrix.setInGraphics(oc);
    }
    if ((oc.isInText() != isInText()) &&
        !oc.isInTextClip())
    {
      oc.setInText(isInText());
    }

    // default keys first, then the remaining set attributes
    Enumeration enumeration = attributes.keys();
    for (int i = 0; ; )
    {
      String element;
      if (i < defaultAttributeKeys.length)
      {
        element = defaultAttributeKeys[i++];
      }
      else
      {
        if (! enumeration.hasMoreElements())
        {
          break;
        }
        element = (String) enumeration.nextElement();
        if (defaultAttributes.containsKey(element))
        {
          // already carried out above
          continue;
        }
      }

      if ( (tkSet && element.equals(KEY_TextKnockout)) ||
          ( (smaskSet || smaskInherited) && element.equals(KEY_SMask)) ||
          ( (smaskSet || bmInherited) && element.equals(KEY_BlendMode)) ||
          ( (smaskSet || CAInherited) && element.equals(KEY_CA)) ||
          ( (smaskSet || caInherited) && element.equals(KEY_ca)) ||
          ( (smaskSet || aisInherited) && element.equals(KEY_AIS))
          )
      {
        continue; // ignore the SMask, it has been carried out above
      }
      GStateAttribute attribute = fetchAttribute(element);

      // Every ExtGState-named value goes into one dictionary. The cast requires such attributes to
      // be SimpleGStateAttribute instances.
      if (isExtGStateKey(element))
      {
        extGState.put(new PDFName(element),
                      ( (SimpleGStateAttribute) attribute).getValue());
      }
      else
      {
        if (uncolored && attribute instanceof ColorAttribute)
        {
          // ignore
        }
        else
        {
          attribute.setInGraphics(oc);
        }
      }
    } // for

    if (extGState.size() != 0)
    {
      oc.getGg().callOperator("setGState", new PDFObject[]
                              {extGState});
    }
    // Records this state as the output's current state, as paintDifference does.
    oc.setGState(this.copy());
  }

  /**
   * call the PDFOperator for the extGState setting including an adjustment of the
   * clip, if that is a SMask
   *
   * @param oc OutputContext
   * @param extGState the extended GraphicsState Dictionary
   * @param initCTM initial matrix, may be null
   * @throws PDFException from called methods
   */
  private void paintExtGState(OutputContext oc,
                              PDFExtGState extGState,
                              CTM initCTM
  )
      throws PDFException
  {
    CTM temporaryCTM = null;
    CTM reverseCTM = null;
    // Only when both a mask matrix and a non-None SMask in the dictionary exist is the mask's
    // placement adjusted. Otherwise the dictionary is sent unchanged.
    if (smaskMatrix != null)
    {
      PDFObject smask = extGState.get(PDFExtGState.KEY_SMask);
      if (smask != null &&
          ! PDFName.NONE.equals(smask)
          )
      {
        CTM ctm;
        // Without initCTM, the output's CTM is used directly. With it, the output CTM is taken
        // relative to initCTM by combining the inverse of initCTM with that CTM.
        if (initCTM == null)
        {
          ctm = oc.getGState().getCTM();
        }
        else
        {
          ctm = new CTM(initCTM);
          ctm.invert();
          ctm.concat(oc.getGState().getCTM());
        }
        // The matrix that maps the current output CTM to smaskMatrix. For an identity CTM,
        // smaskMatrix itself is used; otherwise the inverted CTM is combined with smaskMatrix.
        if (ctm.isIdentity())
        {
          temporaryCTM = smaskMatrix;
        }
        else
        {
          temporaryCTM = ctm;
          temporaryCTM.invert();
          temporaryCTM.concat(smaskMatrix);
        }
        // reverseCTM is built from a new CTM and inverted, so smaskMatrix is not altered when it
        // is shared as temporaryCTM. For example, if smaskMatrix scales by 2, a scale by 2 is
        // written before setGState and a scale by 0.5 after it.
        reverseCTM = new CTM(temporaryCTM);
        reverseCTM.invert();
      }
    }
    // Identity matrices are not written.
    if (temporaryCTM != null && !temporaryCTM.isIdentity())
    {
      temporaryCTM.paint(oc.getG());
    }
    oc.getGg().callOperator("setGState", new PDFObject[]
                            {extGState});
    if (reverseCTM != null && ! reverseCTM.isIdentity())
    {
      reverseCTM.paint(oc.getG());
    }
  }

  public String toString()
  {
    // The clip and matrix text, followed by each stored attribute, each followed by ", ".
    ACStringBuilder result = new ACStringBuilder();
    result.append(clipAndMatrix.toString());
    for (Enumeration enumeration = attributes.elements();
         enumeration.hasMoreElements(); )
    {
      GStateAttribute attribute = (GStateAttribute) enumeration.nextElement();
      result.append(attribute.toString());
      result.append(", ");
    }
    return result.toString();
  }

  public boolean isInText()
  {
    return inText;
  }

  public void setPath(Path path)
  {
    this.path = path;
  }

  /**
   * Never returns null: a missing path is created and kept. isPathEmpty checks without creating
   * one.
   */
  public Path getPath()
  {
    if (path == null)
    {
      path = new Path();
    }
    return path;
  }

  public boolean isPathEmpty()
  {
    if (path == null)
    {
      return true;
    }
    return path.isEmpty();
  }

  public boolean containsTextClip()
  {
    return clipAndMatrix.containsTextClip();
  }

  public CTM getTextLineMatrix()
  {
    return textLineMatrix;
  }

  public void setTextLineMatrix(CTM textLineMatrix)
  {
    this.textLineMatrix = textLineMatrix;
  }

  private ClipText currentClipText;

  /**
   * Null until the first beginText.
   */
  public ClipText getCurrentClipText()
  {
    return currentClipText;
  }

  /**
   * Compares clip and matrix, the mask matrix, all inherited flags, path, text line matrix, inText
   * and every stored attribute. uncolored and currentClipText are not compared.
   */
  public boolean equals(Object obj)
  {
    if (! (obj instanceof FlatGState))
    {
      return false;
    }
    FlatGState other = (FlatGState) obj;
    if (!other.clipAndMatrix.equals(this.clipAndMatrix))
    {
      return false;
    }
    // The same reference, or both null, passes. A null other against a non-null this fails, and
    // otherwise CTM.equals decides.
    if (other.smaskMatrix != this.smaskMatrix &&
        (other.smaskMatrix == null ||
         ! other.smaskMatrix.equals(this.smaskMatrix)))
    {
      return false;
    }
    if (other.smaskInherited != this.smaskInherited)
    {
      return false;
    }
    if (other.bmInherited != this.bmInherited)
    {
      return false;
    }
    if (other.CAInherited != this.CAInherited)
    {
      return false;
    }
    if (other.caInherited != this.caInherited)
    {
      return false;
    }
    if (other.aisInherited != this.aisInherited)
    {
      return false;
    }
    if (other.path == null && this.path != null)
    {
      return false;
    }
    // If other.path is non-null, equals decides even when this.path is null.
    if (other.path != null && ! other.path.equals(this.path))
    {
      return false;
    }
    if (other.textLineMatrix == null && this.textLineMatrix != null)
    {
      return false;
    }
    if (other.textLineMatrix != null &&
        ! other.textLineMatrix.equals(this.textLineMatrix))
    {
      return false;
    }
    if (other.inText != this.inText)
    {
      return false;
    }
    if (other.attributes.size() != this.attributes.size())
    {
      return false;
    }
    // The sizes already matched, so checking every key of this table against other covers both
    // tables.
    for (Enumeration keys = this.attributes.keys(); keys.hasMoreElements(); )
    {
      String key = (String) keys.nextElement();
      if (! this.attributes.get(key).equals(other.attributes.get(key)))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * hashcode over clipAndMatrix and the attribute table
   *
   * @return the hash code
   */
  public int hashCode()
  {
    // Uses only fields that equals also compares, so equal states produce equal hash codes.
    return clipAndMatrix.hashCode() * 37 +
        this.attributes.hashCode();
  }

  public boolean isUncolored()
  {
    return uncolored;
  }

  public void setUncolored(boolean uncolored)
  {
    this.uncolored = uncolored;
  }

  public PDFObject getBlendMode()
  {
    // Blend mode has no default, so this returns null until setBlendMode is called.
    GStateAttribute bm = fetchAttribute(KEY_BlendMode);
    if (bm == null)
    {
      return null;
    }
    return ( (SimpleGStateAttribute) bm).getValue();
  }

  public void setBlendMode(PDFObject bm)
  {
    setAttribute(new SimpleGStateAttribute(KEY_BlendMode, bm));
  }
}

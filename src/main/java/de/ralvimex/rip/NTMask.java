/*
 * Builds a mask PDF with one page for each page of the source PDF, carrying over the page boxes,
 * separation info and non-zero rotation. For pages the selector accepts, the page's content
 * sequence is rewritten object by object, and each object is sent by its type to an overload that
 * recolors a copy of it. A fill, stroke or image is marked NT when its color is near white
 * (luminosity of at least 0.99) and not overprinted; paths must also look like text outlines, and
 * sampled image XObjects must lie inside a text clip. Form XObjects are handled by recursion with
 * an accumulated CTM, and forms with a transparency group are dropped. Each content sequence gets
 * its own pattern cache, shared by all objects in it; the page-level call always passes
 * useOverprinting as true.
 */
package de.ralvimex.rip;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFCIEBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.gstate.Path;
import de.ralvimex.std.pdf.content.gstate.PathElement;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFXObject;
import de.ralvimex.std.pdf.objects.PatternDict;
import de.ralvimex.std.pdf.objects.SetOfBoundingBoxes;
import de.ralvimex.std.pdf.objects.ShadingPatternDict;
import de.ralvimex.std.pdf.objects.TilingPatternDict;
import de.ralvimex.std.pdf.objects.TransparencyGroup;
import de.ralvimex.std.ps.filter.PS8BitSampleInputStream;
import de.ralvimex.std.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Creates an NT mask PDF. Each page of the original PDF gets a page with the
 * same boxes in the mask PDF; for selected pages the content is replaced by
 * mask objects. Near-white objects that could be text are marked with
 * <code>VALUE_NT</code>, pixel images get <code>VALUE_IMAGE</code>.
 *
 * <p>Only the variant of the {@link #mask(PDF, SelectPage) mask} method with
 * signature <code>(PDF, SelectPage)</code> can be called.</p>
**/
public class NTMask extends CTMask {
  /**
   * Largest size a path may have to still count as possible text outline: the width and height of
   * its largest bounding box, mapped through the parent CTM as a distance, must each be at most 20
   * in absolute value.
   */
  private static final double ASSUMED_LARGEST_TEXTSIZE = 20.0d;
  /**
   * Mask value given to createMask for sampled images judged to be near-white text; for fill and
   * stroke colors, NT status is passed to createMaskColor as a boolean instead.
   */
  private static final int VALUE_NT = 255;
  /**
   * Mask value for ordinary pixel images, both sampled image XObjects that fail the NT test and
   * every sampled inline image.
   */
  private static final int VALUE_IMAGE = 85;
  private static final int VALUE_DEFAULT = 0;
  /**
   * Returns a masked XObject, or null when the XObject is to be dropped: a form with a
   * transparency group, or an XObject that is neither a form nor an image. Forms are changed in
   * place through their descriptor; images are masked on a copy.
   */
  private static XObject mask( XObject xobj, Hashtable patternCache,
                               PDFRectangle trimBox, CTM parentCTM,
                               boolean useOverprinting,
                               PDFResources pageResources )
                                throws PDFException, IOException {
    if ( xobj.isForm() ) {
      PDFFormXObject formXO = ( PDFFormXObject ) xobj.getXObject();
      TransparencyGroup transpgr = formXO.getTransparencyGroup();
      // A null return makes the content sequence loop leave this form out of the mask output
      // entirely.
      if ( transpgr != null ) {
        return null;
      }
      XObject.FormXObjectDescriptor formd =
               ( XObject.FormXObjectDescriptor ) xobj.getDescriptorBean();
      // The CTM for the form's content starts from the parent CTM; then the placement CTM and the
      // optional form Matrix are concatenated in that order. couldBeTextOutline later uses this
      // combined CTM to measure paths inside the form.
      CTM ctm = new CTM( parentCTM );
      ctm.concat( xobj.getCTM() );
      PDFMatrix matrix = formd.getMatrix();
      if ( matrix != null ) {
        ctm.concat( matrix );
      }
      ContentObjectSequence content =
                 formd.getContentSequence( pageResources );
      // This recursive call creates its own pattern cache, so masked patterns are not shared
      // between the form and the sequence that contains it.
      content = mask( content, trimBox, ctm,
                      useOverprinting, pageResources );
      if ( content != null && content.size() > 0 ) {
        formd.setContentSequence( content );
      }
      // Forms are masked by replacing the content in their descriptor, and the form itself is
      // returned so that it appears in the output sequence.
      return xobj;
    }
    // For a non-form XObject, only image XObjects are masked; any other kind falls through to the
    // null return at the end.
    PDFXObject vxobj = xobj.getXObject();
    if ( vxobj instanceof PDFImageXObject ) {
      PDFImageXObject imagexo = ( PDFImageXObject ) vxobj;
      XObject maskXO = ( XObject ) xobj.copy();
      FlatGState gs = maskXO.getGState();
      // An image mask paints with the current fill color, so that color is replaced as for a path
      // fill; a sampled image instead has its image data replaced by createMask.
      if ( imagexo.isImageMask() ) {
        // replace colored fill items
        gs.setUncolored( false );
        PDFColor color = gs.getFillColor();
        if ( isPattern( color ) ) {
          gs.setFillColor( createMaskPatternColor(
                            color, patternCache, useOverprinting,
                            false, pageResources ) );
        }
        else {
          // A fill that is overprinted is never NT, even when it is white, because of the
          // short-circuit on the overprint flag.
          boolean nt = ! gs.getOverprintFill() &&
                       isNegativeColor( color );
          gs.setFillColor( createMaskColor( color, nt, useOverprinting ) );
        }
      }
      else {
        int value;
        // A sampled image counts as NT only when it is drawn inside a text clip and its average
        // color is near white; every other sampled image gets VALUE_IMAGE.
        if ( gs.containsTextClip() && isNegativeColor( imagexo ) ) {
          value = VALUE_NT;
        }
        else {
          value = VALUE_IMAGE;
        }
        imagexo = createMask( imagexo, useOverprinting, value );
        maskXO.setXObject( imagexo );
      }
      // With overprinting, the mask object overprints its fill, whichever of the two branches
      // above was taken.
      if ( useOverprinting ) {
        gs.setOverprintFill( true );
      }
      return maskXO;
    }
    return null;
  }
  /**
   * Near white means a luminosity of 0.99 or more; any exception from computing the luminosity
   * makes the color count as not NT rather than stopping the masking.
   */
  private static boolean isNegativeColor( PDFColor color ) {
    try {
      return color.luminosity() >= 0.99d;
    }
    catch ( Exception e ) {
      return false;
    }
  }
  // An image counts as NT if it has 8 bits per component and its average
  // color has a luminosity of at least 99%.
  private static boolean isNegativeColor( PDFImageXObject imagexo ) {
    try {
      // Image masks carry no color samples, so no average color can be taken from them.
      if ( imagexo.isImageMask() ) {
        return false;
      }
      if ( ! imagexo.canDecode() ) {
        return false;
      }
      // Only 8 bits per component are averaged; any other depth counts as not NT.
      int bpc = ( int ) imagexo.getBitsPerComponent().getInt();
      if ( bpc != 8 ) {
        return false;
      }
      PDFColorSpace cs = imagexo.getColorSpace();
      int width = ( int ) imagexo.getWidth().getInt();
      int height = ( int ) imagexo.getHeight().getInt();
      int components = cs.getComponents();
      byte[] lookup = null;
      int hival = -1;
      // For an indexed space, each sample is a single index byte, which is expanded through the
      // lookup table; the component count and the color for the average come from the base space.
      if ( cs instanceof PDFIndexedColorSpace ) {
        PDFIndexedColorSpace ics = ( PDFIndexedColorSpace ) cs;
        PDFColorSpace base = ics.getBase();
        components = base.getComponents();
        hival = ics.getHighVal();
        lookup = ics.getLookupTable();
        // The table should hold (hival + 1) * components bytes. If it is shorter, an exception is
        // thrown. If it is longer, only a warning is printed and hival is derived from the length:
        // for example, 3 components with hival 15 expects 48 bytes, and a 50-byte table gives
        // hival 50 / 3 - 1 = 15.
        if ( ( hival + 1 ) * components != lookup.length ) {
          String message = "Lookup table for indexed color space has " +
                           lookup.length + " elements instead of expected " +
                           components * ( hival + 1 ) + " elements.";
          if ( ( hival + 1 ) * components >= lookup.length ) {
            throw new PDFInvalidObjectException( message );
          }
          System.err.println( message );
          System.err.println(
            "This error is ignored." );
          hival = lookup.length / components - 1;
        }
        cs = base;
      }
      double[] decode;
      // ICC-based images are read without a decode array, and their average color is built in the
      // alternate space; a CIE-based space, including one reached as an ICC alternate, makes the
      // test return false.
      if ( cs instanceof PDFICCBasedColorSpace ) {
        decode = null;
        cs = ( ( PDFICCBasedColorSpace ) cs ).getAlternate();
      }
      else {
        decode = imagexo.getDecode().getDoubleArray();
      }
      if ( cs instanceof PDFCIEBasedColorSpace ) {
        return false;
      }
      InputStream imageStream = imagexo.getContent( true );
      InputStream is;
      try {
        is = new PS8BitSampleInputStream( imageStream, 8, decode );
      }
      catch ( IOException ioe ) {
        throw new PDFIOException( "Error while creating PSSampleStream",
                                  ioe );
      }
      // One row of expanded samples holds width * components bytes; for indexed images, buffer2
      // holds a row of raw indices, which are copied into buffer1 through the lookup table.
      int scanlineLength = width * components;
      byte[] buffer1 = new byte[ scanlineLength ];
      byte[] buffer2 = null;
      if ( lookup != null ) {
        buffer2 = new byte[ width ];
      }
      // The sums use long: a 10000 x 10000 image with value 255 in every sample adds up to about
      // 2.55e10 per component, which is more than an int can hold.
      long[] sum = new long[ components ];
      int indexOutOfRange = 0;
      int count;
      for ( int y = 0; y < height; y++ ) {
        if ( lookup == null ) {
          // A short read on any row aborts the averaging with an exception, which the outer catch
          // turns into false.
          count = StreamUtils.readExactly( is, buffer1, 0, scanlineLength );
          if ( count < scanlineLength ) {
            throw new PDFIOException( "Image stream too short." );
          }
        }
        else {
          count = StreamUtils.readExactly( is, buffer2, 0, width );
          if ( count < width ) {
            throw new PDFIOException( "Image stream too short." );
          }
          for ( int i = 0; i < count; i++ ) {
            int index = buffer2[ i ] & 0xff;
            // An index above hival is clamped to the last table entry and counted, so a bad index
            // still gives a color instead of reading past the table.
            if ( index > hival ) {
              index = hival;
              indexOutOfRange++;
            }
            int offset1 = i * components;
            int offset2 = index * components;
            for ( int j = 0; j < components; j++ ) {
              buffer1[ offset1 + j ] = lookup[ offset2 + j ];
            }
          }
        }
        for ( int x = 0; x < width; x++ ) {
          int offset = x * components;
          for ( int i = 0; i < components; i++ ) {
            sum[ i ] += ( buffer1[ offset + i ] & 0xff );
          }
        }
      }
      double[] value = new double[ components ];
      // Each sum is divided by pixel count times 255, so each average lies in 0..1. For example, a
      // 2 x 2 gray image with every sample at 255 gives 1020 / 1020 = 1.0, which is near white.
      double div = ( double ) width * height * 255;
      for ( int i = 0; i < components; i++ ) {
        value[ i ] = sum[ i ] / div;
      }
      PDFColor color = new PDFColor( cs, value );
      return isNegativeColor( color );
    }
    catch ( Exception e ) {
      System.err.println(
                "Error during calculation of averace image color:\n" + e );
      return false;
    }
  }
  // A path may be text outline if it is small and touches the trim box.
  private static boolean couldBeTextOutline(
                           PathObject po, PDFRectangle trimBox, CTM parentCTM ) {
    // A path with at most one element cannot be text outline.
    Path path = po.getPath();
    Vector elements = path.getPathElements();
    int size = elements.size();
    if ( size <= 1 ) {
      return false;
    }
    // Short paths only count as possible text if they contain more than
    // one subpath or a rectangle.
    if ( size <= 5 ) {
      boolean couldBeText = false;
      int nMoveto = 0;
      for ( int i = 0; i < size; i++ ) {
        String name = ( ( PathElement ) elements.get( i ) ).getName();
        // Counts moveto elements: in moveto, lineto, moveto, lineto, the second moveto already
        // qualifies the path as multi-subpath.
        if ( name.equals( "moveto" ) ) {
          if ( ++nMoveto > 1 ) {
            couldBeText = true;
            break;
          }
          continue;
        }
        if ( name.equals( "appendRectangle" ) ) { 
          couldBeText = true;
          break;
        }
      }
      if ( ! couldBeText ) {
        return false;
      }
    }
    // The largest bounding box sets the size limit, while the intersection test below uses the
    // full set of boxes.
    SetOfBoundingBoxes boxes = po.getBoundingBoxes();
    PDFMatrix matrix = new PDFMatrix( parentCTM );
    // The inverse of the parent CTM brings the trim box into the path's own coordinate space,
    // where the path's bounding boxes are measured.
    PDFMatrix invertedMatrix = new PDFMatrix( matrix );
    invertedMatrix.invert();
    PDFRectangle box = boxes.getLargestBox();
    if ( box == null ) {
      return false;
    }
    double[] distance = new double[ 2 ];
    distance[ 0 ] = box.getWidth();
    distance[ 1 ] = box.getHeight();
    // Width and height are transformed as a distance, without translation. For example, with a CTM
    // that scales by 2, an 8 x 12 box becomes 16 x 24, and since 24 > 20 the path is not text.
    matrix.dtransform( distance, 0 );
    for ( int i = 0; i < 2; i++ ) {
      if ( Math.abs( distance[ i ] ) > ASSUMED_LARGEST_TEXTSIZE ) {
        return false;
      }
    }
    PDFRectangle transformedTrimBox = invertedMatrix.transform( trimBox );
    // Paths that lie fully outside the trim box, with zero tolerance, are not counted as text.
    if ( ! boxes.intersected( transformedTrimBox, 0.0d ) ) {
      return false;
    }
    return true;
  }
  /**
   * Wraps a raw pattern object as a tiling pattern when it is a stream, and otherwise as a shading
   * pattern, then returns its mask pattern from the cache or builds and stores one. Cache hits
   * depend on how PatternDict implements equals and hashCode.
   */
  private static PatternDict createMaskPattern( PDFObject patternDict,
                                                PDFColor color,
                                                Hashtable patternCache,
                                                boolean useOverprinting,
                                                PDFResources pageResources )
                                                 throws PDFException, IOException {
    PatternDict pattern;
    if ( patternDict instanceof PDFStream ) {
      pattern = new TilingPatternDict( ( PDFStream ) patternDict );
    }
    else {
      pattern = new ShadingPatternDict( ( PDFDictionary ) patternDict );
    }
    PatternDict maskPattern =
                ( PatternDict ) patternCache.get( pattern );
    if ( maskPattern != null ) {
      return maskPattern;
    }
    if ( pattern instanceof TilingPatternDict ) {
      maskPattern = createMaskTilingPattern(
                       ( TilingPatternDict ) pattern, color, pageResources );
    }
    else if ( pattern instanceof ShadingPatternDict ) {
      maskPattern = createMaskShadingPattern(
                      ( ShadingPatternDict ) pattern, true, false );
    }
    else {
      throw new PDFInvalidObjectException( "Expected either " +
                           "TilingPatternDict or ShadingPatternDict." );
    }
    // Storing the result means that later objects in the same content sequence that use an equal
    // pattern reuse the same mask pattern.
    patternCache.put( pattern, maskPattern );
    return maskPattern;
  }
  /**
   * Masks a copy of a text object. A near-white, non-overprinted fill is NT. The stroke is NT when
   * it is near white and either the fill was NT or the stroke is not overprinted: for example, a
   * white fill that is not overprinted makes an overprinted white stroke NT as well.
   */
  private static TextObject mask( TextObject text, Hashtable patternCache,
                                  boolean useOverprinting,
                                  PDFResources pageResources )
                                   throws PDFException, IOException {
    TextObject maskObject = ( TextObject ) text.copy();
    TextObject.TextDescriptor textd = maskObject.getDescriptor();
    FlatGState gs = textd.getGState();
    gs.setUncolored( false );
    boolean fillIsNT = false;
    if ( textd.isFill() ) {
      PDFColor color = textd.getFillColor();
      if ( isPattern( color ) ) {
        textd.setFillColor( createMaskPatternColor(
                               color, patternCache, useOverprinting,
                               false, pageResources ) );
      }
      else {
        fillIsNT = ! gs.getOverprintFill() &&
                     isNegativeColor( color );
        textd.setFillColor( createMaskColor( color, fillIsNT, useOverprinting ) );
      }
      if ( useOverprinting ) {
        gs.setOverprintFill( true );
      }
    }
    if ( textd.isStroke() ) {
      PDFColor color = textd.getStrokeColor();
      if ( isPattern( color ) ) {
        textd.setStrokeColor( createMaskPatternColor(
                               color, patternCache, useOverprinting,
                               false, pageResources ) );
      }
      else {
        boolean nt = ( fillIsNT || ! gs.getOverprintStroke() ) &&
                       isNegativeColor( color );
        textd.setStrokeColor( createMaskColor( color, nt, useOverprinting ) );
      }
      if ( useOverprinting ) {
        gs.setOverprintStroke( true );
      }
    }
    return maskObject;
  }
  /**
   * Masks a copy of a path with the same fill and stroke rules as text, but a near-white color
   * also has to pass couldBeTextOutline. Because that check comes last in each condition, the
   * bounding-box work runs only when the overprint and color tests already hold.
   */
  private static PathObject mask( PathObject path, int index,
                                  Hashtable patternCache,
                                  PDFRectangle trimBox, CTM parentCTM,
                                  boolean useOverprinting,
                                  PDFResources pageResources )
                                   throws PDFException, IOException {
    PathObject maskObject = ( PathObject ) path.copy();
    FlatGState gs = maskObject.getGState();
    gs.setUncolored( false );
    boolean fillIsNT = false;
    if ( path.isFill() ) {
      PDFColor color = path.getFillColor();
      if ( isPattern( color ) ) {
        maskObject.setFillColor( createMaskPatternColor(
                               color, patternCache, useOverprinting,
                               false, pageResources ) );
      }
      else {
        fillIsNT = ! gs.getOverprintFill() &&
                     isNegativeColor( color ) &&
                     couldBeTextOutline( path, trimBox, parentCTM );
        maskObject.setFillColor( createMaskColor( color, fillIsNT, useOverprinting ) );
      }
      if ( useOverprinting ) {
        gs.setOverprintFill( true );
      }
    }
    // The fill and stroke colors are read from the original path, while the replacements are set
    // on the copy, so the stroke test does not see the fill color that was just changed.
    if ( path.isStroke() ) {
      PDFColor color = path.getStrokeColor();
      if ( isPattern( color ) ) {
        maskObject.setStrokeColor( createMaskPatternColor(
                               color, patternCache, useOverprinting,
                               false, pageResources ) );
      }
      else {
        boolean nt = ( fillIsNT || ! gs.getOverprintStroke() ) &&
                       isNegativeColor( color ) &&
                       couldBeTextOutline( path, trimBox, parentCTM );
        maskObject.setStrokeColor( createMaskColor( color, nt, useOverprinting ) );
      }
      if ( useOverprinting ) {
        gs.setOverprintStroke( true );
      }
    }
    return maskObject;
  }
  /**
   * Masks an inline image. An image mask has its fill color replaced on a copy; a sampled inline
   * image always gets VALUE_IMAGE, because, unlike image XObjects, it is not checked for a text
   * clip or a near-white average.
   */
  private static InlineImageObject mask( InlineImageObject image, Hashtable patternCache,
                                         boolean useOverprinting,
                                         PDFResources pageResources )
                                          throws PDFException, IOException {
    InlineImageObject.InlineImageDescriptor imaged = image.getDescriptor();
    InlineImageObject maskImage;
    FlatGState gs;
    if ( imaged.isImageMask() ) {
      maskImage = ( InlineImageObject ) image.copy();
      gs = maskImage.getGState();
      PDFColor color = gs.getFillColor();
      if ( isPattern( color ) ) {
        gs.setFillColor( createMaskPatternColor( color, patternCache,
                         useOverprinting, false, pageResources ) );
      }
      else {
        boolean nt = ! gs.getOverprintFill() &&
                         isNegativeColor( color );
        gs.setFillColor( createMaskColor( color, nt, useOverprinting ) );
      }
    }
    else {
      maskImage = createMask( image, useOverprinting, VALUE_IMAGE );
      gs = maskImage.getGState();
    }
    if ( useOverprinting ) {
      gs.setOverprintFill( true );
    }
    return maskImage;
  }
  /**
   * Sends one content object to the overload for its type; shadings go to the mask overload for
   * shading objects with the flag false.
   */
  private static ContentObject mask( ContentObject object, int index,
                                     Hashtable patternCache,
                                     PDFRectangle trimBox, CTM parentCTM,
                                     boolean useOverprinting,
                                     PDFResources pageResources )
                                      throws PDFException, IOException {
    if ( object instanceof XObject ) {
      object = mask( ( XObject ) object, patternCache, trimBox, parentCTM,
                     useOverprinting, pageResources );
    }
    else if ( object instanceof TextObject ) {
      object = mask( ( TextObject ) object, patternCache, useOverprinting,
                     pageResources );
    }
    else if ( object instanceof PathObject ) {
      object = mask( ( PathObject ) object, index, patternCache, trimBox,
                     parentCTM, useOverprinting, pageResources );
    }
    else if ( object instanceof ShadingObject ) {
      object = mask( ( ShadingObject ) object, useOverprinting, false );
    }
    else if ( object instanceof InlineImageObject ) {
      object = mask( ( InlineImageObject ) object,
                     patternCache, useOverprinting, pageResources );
    }
    else {
      System.err.println( "Ignoring unknown object type." );
      // An unknown object type is dropped when overprinting is on; otherwise the original object
      // is kept unchanged in the output.
      if ( useOverprinting ) {
        return null;
      }
    }
    return object;
  }
  /**
   * Builds a new sequence on the page resources with the masked objects in input order. Objects
   * for which masking returns null are skipped, so the output can be shorter than the input. The
   * pattern cache lives only for this one sequence.
   */
  private static ContentObjectSequence mask( ContentObjectSequence inputContent,
                                             PDFRectangle trimBox, CTM parentCTM,
                                             boolean useOverprinting,
                                             PDFResources pageResources )
                                              throws PDFException, IOException {
    ContentObjectSequence outputContent =
                   new ContentObjectSequence( pageResources );
    Hashtable patternCache = new Hashtable();
    for ( int i = 0; i < inputContent.size(); i++ ) {
      ContentObject object = inputContent.get( i );
      ContentObject maskObject = mask( object, i, patternCache, trimBox, parentCTM,
                             useOverprinting, pageResources );
      if ( maskObject != null ) {
        outputContent.add( maskObject );
      }
    }
    return outputContent;
  }
/**
 * This is the public mask method. See the class comment "NTMask" for
 * details.
 *
 * @param originalPDF the PDF that is NT-masked
 * @param selectPage the SelectPage object that indicates pages to process
 * @return the masked PDF
 *
 * @exception PDFException any checked PDF exception thrown during mask processing
 * @exception IOException any I/O exception thrown during mask processing
 * @exception APPEException declared for mask processing
**/
  public static PDF mask( PDF originalPDF, SelectPage selectPage )
                           throws PDFException, IOException, APPEException {
    // A fresh PDF receives the mask pages and takes the source PDF's version when the source has
    // one.
    PDF maskPDF = new PDF();
    PDFName version = originalPDF.getVersion();
    if ( version != null ) {
      maskPDF.setVersion( version );
    }
    // Deleting page 1 before the loop appends pages keeps mask page n aligned with original page
    // n.
    maskPDF.deletePage( 1 );
    int pageCount = originalPDF.getPageCount();
    for ( int pageNumber = 1; pageNumber <= pageCount; pageNumber++ ) {
      System.err.println( "NTMask processing page " + pageNumber );
      PDFPage originalPage = originalPDF.getPage( pageNumber );
      PDFPage maskPage = new PDFPage();
      // Boxes, separation info and rotation are copied for every page, selected or not, so that
      // every mask page has the same geometry as its original.
      maskPage.copyAllBoxes( originalPage );
      PDFDictionary sepInfo = originalPage.getSeparationInfo();
      if ( sepInfo != null ) {
        maskPage.put( PDFName.SEPARATIONINFO, sepInfo );
      }
      int rotate = ( int ) originalPage.getRotate().getInt();
      if ( rotate != 0 ) {
        maskPage.setRotate( new PDFInteger( rotate ) );
      }
      // The page is appended before the selection check, so pages that are not selected stay in
      // the output with no content sequence set, and the page count matches the source.
      maskPDF.appendPage( maskPage );
      boolean selected = selectPage.check( pageNumber );
      if ( ! selected ) {
        continue;
      }
      PDFRectangle trimBox = originalPage.getTrimBox();
      ContentObjectSequence content = originalPage.getContentSequence();
      // Masking at page level starts from a new CTM and always runs with overprinting on, so
      // masked fills and strokes overprint and unknown object types are dropped.
      content = mask( content, trimBox, new CTM(), true, originalPage.getResources() );
      maskPage.setContentSequence( content );
    }
    // The producer entry of the mask PDF is set to the class name.
    maskPDF.setProducer( "NTMask" );
    return maskPDF;
  }
}

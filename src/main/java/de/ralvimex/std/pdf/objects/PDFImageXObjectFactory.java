/*
 * Re-encodes an image's 8-bit samples with several filters and returns whichever image, or the
 * original, has the smallest estimated total size. Callers construct it, optionally call
 * setForceJpeg or setJustRecompressing, write all samples to the getOutputStream result, call
 * getPDFImageXObject, then the copy methods. A single candidate is written directly. Several
 * candidates need an ImageStreamAnalyser that buffers the samples, counts colors and replays them
 * into one image per filter, partly on a static thread pool. Candidates are ranked by stream
 * length plus estimated dictionary overhead, and DCT output must beat the best lossless size by
 * significantSizeReduction.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;
import de.ralvimex.std.ps.filter.PS8BitSampleInputStream;
import de.ralvimex.std.ps.filter.PS8BitSampleOutputStream;
import de.ralvimex.std.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * Helper object for <code>PDFImageXObject</code>s that writes the image data
 * using several compression methods and selects the shortest representation.
 * Currently used compression methods:
 * <ul>
 * <li>uncompressed</li>
 * <li>LZW</li>
 * <li>LZW with predictor 2</li>
 * <li>Flate</li>
 * <li>Flate with predictor 2</li>
 * <li>DCT</li>
 * <li>an indexed color space</li>
 * </ul>
 * </p>
 */
public class PDFImageXObjectFactory {
  static final boolean debug = false;
  
  static final boolean debugTime = false;
  
  /**
   * Images whose raw byte count exceeds this are not considered for indexing in getOutputStream,
   * because indexing needs the whole image held in memory.
   */
  static final int MAX_IMAGE_BUFFER_SIZE = 55000000;
  
  /**
   * Ratios used by significantSizeReduction: without JPEG the high-quality value applies, JPEG
   * quality 50 or lower uses the low-quality one, and qualities in between interpolate linearly.
   */
  static final float SIGNIFICANT_SIZE_REDUCTION_HIGH_QUALITY = 0.9f;
  static final float SIGNIFICANT_SIZE_REDUCTION_LOW_QUALITY = 0.98f;
  /**
   * Factor a DCT result must reach relative to the best lossless total to be picked. It is set in
   * the constructor and overridden by setForceJpeg, and it is also applied when justRecompressing
   * compares a lossy result against the original.
   */
  float significantSizeReduction;
  
  /**
   * Key of a soft mask's Matte entry; an original whose soft mask carries it is not indexed, and
   * such images are skipped by the statistics test.
   */
  public static PDFName MATTE = new PDFName("Matte");
  
  int width;
  int height;
  int components;
  /**
   * Raw sample byte count, width × height × components, formed in long arithmetic; e.g. a 100 × 50
   * RGB image gives 15000. Most size thresholds in this class compare against this value.
   */
  long bytes;
  /**
   * Color space of the incoming samples; ics holds the indexed alternative produced by the
   * analyser, or null when no index applies.
   */
  PDFColorSpace cs;
  PDFIndexedColorSpace ics;
  /**
   * noIndex disables indexing, and getOutputStream also sets it when the original has a mask;
   * noJpeg disables DCT unless forceJpeg is set.
   */
  boolean noIndex;
  boolean noJpeg;
  int jpegQuality;
  /**
   * allowLZW gates both LZW branches; tryHard widens the size thresholds, enables indexing and
   * makes getPDFImageXObject try every method.
   */
  boolean allowLZW;
  boolean forceJpeg;
  boolean justRecompressing;
  boolean tryHard;
  /**
   * Non-null only between a buffering getOutputStream call and the end of getPDFImageXObject;
   * whether it is null selects the direct or the multi-candidate path.
   */
  ImageStreamAnalyser imageStreamAnalyser;

  // constants used in getOverhead...()  
  static final int OVERHEAD_FLATE_STREAM = 8;
  /**
   * Overhead estimates that getOverheadForFilter adds per filter; OVERHEAD_FLATE_STREAM above and
   * the DCT stream constants below are instead subtracted per image from measured stream lengths
   * when the statistics tables are generated.
   */
  static final int OVERHEAD_FLATE = 29;
  static final int OVERHEAD_LZW_STREAM = 3;
  static final int OVERHEAD_LZW = 22;
  static final int OVERHEAD_ASCII85_STREAM = 2;
  static final int OVERHEAD_ASCII85 = 25;
  static final int OVERHEAD_ASCIIHEX_STREAM = 1;
  static final int OVERHEAD_ASCIIHEX = 24;
  static final int OVERHEAD_RUNLENGTH = 25;
  /**
   * These three constants also derive OVERHEAD_DCT_RGB and OVERHEAD_DCT_CMYK from
   * OVERHEAD_DCT_GRAY by swapping the gray stream value for the RGB or CMYK one.
   */
  static final int OVERHEAD_DCT_STREAM_GRAY = 331;
  static final int OVERHEAD_DCT_STREAM_RGB = 629;
  static final int OVERHEAD_DCT_STREAM_CMYK = 347;
  
  /**
   * Create a <code>PDFImageXObjectFactory</code>.
   * 
   * @param original The original image object, or <code>null</code>. It is
   *   used to compare the new representations against, and its index color
   *   space may be reused.
   * @param width The width of the image in pixels.
   * @param height The height of the image in pixels.
   * @param cs The color space for this image. 
   * @param noIndex Do not try to create an indexed color space.
   * @param noJpegCompression Disable jpeg compression.
   * @param jpegQuality The jpeg quality, ranging from 0 to 100.
   * @param tryHard Try all compression methods and select the shortest.
   * @param allowLZW Allow the use of the LZW filter.
   */
  public PDFImageXObjectFactory (
      PDFImageXObject original,
      int width, int height, 
      PDFColorSpace cs,
      boolean noIndex,
      boolean noJpegCompression,
      int jpegQuality,
      boolean tryHard,
      boolean allowLZW
      ) throws PDFInvalidObjectException {
    // Only cs is dereferenced unconditionally here, so it must not be null; original may be null
    // and then no predictor is looked up.
    this.original = original;
    this.width = width;
    this.height = height;
    this.cs = cs;
    this.components = cs.getComponents();
    // The cast happens before the multiplication so the product is formed in long arithmetic; e.g.
    // 30000 × 30000 × 4 exceeds the int range.
    this.bytes = (long)width * height * components;
    this.noIndex = noIndex;
    this.noJpeg = noJpegCompression;
    this.jpegQuality = jpegQuality;
    this.tryHard = tryHard;
    this.allowLZW = allowLZW;
    
    // Scans the original's filter chain for the first Flate or LZW filter and records its
    // Predictor in originalPredictor; without tryHard, that value decides whether LZW with
    // predictor 2 is tried at all.
    if ( original != null ) {
      PDFArray filter = original.getFilterArray();
      PDFArray decodeParms = null;
      int i = 0;
      while ( i < filter.size() ) {
        PDFName name = (PDFName)filter.get(i);
        if ( PDFName.FLATEDECODE.equals(name) || 
             PDFName.LZWDECODE.equals(name)      ) 
        {
          // determine the predictor of the original flate or LZW filter
          if ( decodeParms == null )
            decodeParms = original.getDecodeParmsArray();
          PDFDictionary dp = null;
          // DecodeParms entries parallel the filters by position; a missing, null or non-integer
          // Predictor falls through to the default of 1 below.
          if ( decodeParms.size() > i ) {
            PDFObject obj = decodeParms.get(i);
            if ( obj != null && ! obj.equals(PDFNull.PDFNULL) ) {
              dp = (PDFDictionary)obj;
              PDFObject predictor = dp.get(PDFName.PREDICTOR);
              if ( predictor instanceof PDFInteger ) {
                originalPredictor = (int)((PDFInteger)predictor).getInt();
                // Leaves the scan with the value found, skipping the default assignment that
                // follows.
                break;
              }
            }
          }
          
          // A matching filter without a usable Predictor counts as predictor 1; when no Flate or
          // LZW filter exists, originalPredictor keeps the Java default 0.
          originalPredictor = 1;
          break;
        }
        i++;
      }
    }
    
    // Computed after all settings are stored; setForceJpeg may overwrite it later.
    significantSizeReduction = significantSizeReduction( 
        noJpegCompression, jpegQuality, tryHard
    );
  }
  
  /**
   * Calculate how much a compression must decease the size of the image,
   * to consider it useful and not just random fluctuation.
   */
  public static float significantSizeReduction (
      boolean noJpegCompression, int jpegQuality, boolean tryHard
      )
  {
    // Example: noJpeg false, tryHard false and quality 75 give 0.98 − (25/50) × 0.08 = 0.94, so a
    // DCT image must be at most 94% of the best lossless total.
    float high = SIGNIFICANT_SIZE_REDUCTION_HIGH_QUALITY;
    float low = SIGNIFICANT_SIZE_REDUCTION_LOW_QUALITY;
    // tryHard halves the distance to 1: high becomes 0.95 and low 0.99, which makes DCT harder to
    // choose.
    if ( tryHard ) {
      // halve the required size reduction
      high = 1f - (0.5f * (1f - high));
      low = 1f - (0.5f * (1f - low));
    }
    
    // Without JPEG the high-quality value is returned directly: 0.9, or 0.95 with tryHard.
    if ( noJpegCompression )
      return high;
  
    // Qualities 0 to 50 all map to the low value; above 50 the result moves linearly toward the
    // high value and reaches it at quality 100.
    if ( jpegQuality <= 50 ) 
      return low;
    
    return low - 
        (  (float)(jpegQuality - 50)
         / 50f 
        ) * (low-high);
  }
  
  /**
   * Set this if our factory is used to force jpeg compression.
   */
  public void setForceJpeg () {
    // forceJpeg lets createPDFImageXObject select DCT even when noJpeg was given.
    forceJpeg = true;
    
    // Replaces the computed ratio with 0.98, so a forced DCT image needs only a 2% saving over the
    // best lossless candidate.
    significantSizeReduction = SIGNIFICANT_SIZE_REDUCTION_LOW_QUALITY;
  }
  
  /**
   * Indicates that the original should be replaced only if the new image is
   * shorter.
   */
  public void setJustRecompressing() {
    // Read only at the end of getPDFImageXObject, where the original is kept unless a candidate is
    // smaller, or, for a lossy candidate, smaller by the significance factor.
    justRecompressing = true;
  }
  
  public static void clearCache () {}

  /**
   * The gray DCT overhead grows with the length of the JPGQUALITY key's string form, because
   * createPDFImageXObject writes the quality entry into each DCT stream dictionary.
   */
  static final int OVERHEAD_DCT_GRAY = 350 + PDFStream.JPGQUALITY.getString().length() + 5;
  /**
   * RGB and CMYK variants differ from gray only by the difference of their stream constants, so
   * RGB is OVERHEAD_DCT_GRAY + 298 and CMYK is OVERHEAD_DCT_GRAY + 16.
   */
  static final int OVERHEAD_DCT_RGB = OVERHEAD_DCT_GRAY - OVERHEAD_DCT_STREAM_GRAY + OVERHEAD_DCT_STREAM_RGB;
  static final int OVERHEAD_DCT_CMYK = OVERHEAD_DCT_GRAY - OVERHEAD_DCT_STREAM_GRAY + OVERHEAD_DCT_STREAM_CMYK;
  /**
   * OVERHEAD_OBJECT is added when DecodeParms is counted as a separate object; OVERHEAD_PREDICTOR
   * enters the JPEG size limit as the extra cost of Flate with predictor 2.
   */
  static final int OVERHEAD_OBJECT = 38;
  static final int OVERHEAD_PREDICTOR = 101;
  
  boolean testBothJpegAndFlateP2;
  /**
   * Image being replaced, or null; candidates are compared against it, and the copy methods take
   * their attributes from it.
   */
  PDFImageXObject original;
  /**
   * Predictor of the original's first Flate or LZW filter: 1 if that filter has none, 0 when there
   * is no such filter or no original.
   */
  int originalPredictor;
  /**
   * One slot per encoding; createPDFImageXObject fills the first empty slot whose conditions hold,
   * and icsImage receives whichever filter carries the indexed data.
   */
  PDFImageXObject icsImage;
  PDFImageXObject dctImage;
  PDFImageXObject flateImage;
  PDFImageXObject flateP2Image;
  PDFImageXObject lzwImage;
  PDFImageXObject lzwP2Image;
  PDFImageXObject uncompressedImage;
  /**
   * Most recent image from createPDFImageXObject, or null once every method has been tried; the
   * tryAll loop in getPDFImageXObject stops on that null.
   */
  PDFImageXObject lastImage;
  /**
   * Result of getPDFImageXObject, which the copy methods read.
   */
  PDFImageXObject shortestImage;
  /**
   * Measured stream lengths and estimated overheads per slot; a candidate's total is the sum of
   * the two, compared as a long.
   */
  long originalStreamLength;
  long icsStreamLength;
  long dctStreamLength;
  long flateStreamLength;
  long flateP2StreamLength;
  long lzwStreamLength;
  long lzwP2StreamLength;
  long uncompressedStreamLength;
  long shortestStreamLength;
  int originalOverhead;
  int icsOverhead;
  int dctOverhead;
  int flateOverhead;
  int flateP2Overhead;
  int lzwOverhead;
  int lzwP2Overhead;
  int uncompressedOverhead;
  int shortestOverhead;
  
  /**
   * Get the estimated overhead in bytes of a given stream filter.
   */
  protected static int getOverheadForFilter ( 
      PDFName filter, PDFDictionary decodeParms, int components )
  {
    // Picks a fixed estimate per filter name; for DCT the component count decides, with anything
    // other than 3 or 4 treated as gray, and unknown filters cost 0.
    int overhead;
    
    if ( filter.equals(DecodeFilters.FlateDecode) )
      overhead = OVERHEAD_FLATE;
    else if ( filter.equals(DecodeFilters.LZWDecode) )
      overhead = OVERHEAD_LZW;
    else if ( filter.equals(DecodeFilters.ASCII85Decode) )
      overhead = OVERHEAD_ASCII85;
    else if ( filter.equals(DecodeFilters.ASCIIHexDecode) )
      overhead = OVERHEAD_ASCIIHEX;
    else if ( filter.equals(DecodeFilters.RunLengthDecode) )
      overhead = OVERHEAD_RUNLENGTH;
    else if ( filter.equals(DecodeFilters.DCTDecode)   )
      if ( components == 4 )
        overhead = OVERHEAD_DCT_CMYK;
      else if ( components == 3 )
        overhead = OVERHEAD_DCT_RGB;
      else
        overhead = OVERHEAD_DCT_GRAY;
    else
      overhead = 0;
    
    // Example: Flate with parameters whose string form has 40 characters totals 29 + 40 + 38 + 21
    // = 128, the 21 being the length of the sample reference line below.
    if ( decodeParms != null ) {
      // rough estimate: the dictionary as a separate object plus a reference
      overhead += decodeParms.toString().length();
      String DECODEPARMS = "/DecodeParms 123 0 R\n";
      overhead += OVERHEAD_OBJECT + DECODEPARMS.length();
    }
    
    return overhead;
  }
  
  /**
   * Get overhead for an index color space.
   */
  protected static int getOverheadIndex ( 
      PDFIndexedColorSpace ics, boolean reusedIndex ) 
      throws PDFInvalidObjectException 
  {
    // Starts from 37 bytes and drops one for each digit hival has fewer than three: hival 5 gives
    // 35, hival 50 gives 36 and hival 200 keeps 37.
    int overhead = 37;
    
    // hival is read as any number type and truncated to int.
    int hival = (int)((PDFNumber)ics.get(2)).getDouble();
    if ( hival < 10 )
      overhead -= 2;
    else if ( hival < 100 )
      overhead -= 1;
    
    // Lookup data counts only when it is not reused: a stream adds its length, its own filter
    // overhead and fixed extras, while a string is counted inline at two characters per byte.
    PDFObject lookup = ics.get(3);
    if ( lookup instanceof PDFStream ) {
      if ( ! reusedIndex ) {
        // do not count if the lookuptable could be reused
        PDFStream stream = (PDFStream)lookup;
        // getLength(true) serves as the stream's byte count; the fixed allowances of 72 and 20
        // bytes and the stream's own filter overhead are added to it.
        overhead += stream.getLength(true);
        overhead += 72;
        overhead += getOverhead(stream, 0);
        overhead += 20;
      }
    } else if ( lookup instanceof PDFString ) {
      // Example: a 12-byte lookup string adds 24 + 2 − 9 = 17 bytes to the estimate.
      overhead += 2*((PDFString)lookup).getLength();
      overhead += 2; /* new lines around hexadecimal data */
      
      overhead -= 9;
    }
    
    return overhead;
  }
  
  /**
   * Get overhead of a stream from the length of the string representation
   * of this stream (the compressed size of the data is not included).
   */
  protected static int getOverhead ( PDFStream stream, int components )
    throws PDFInvalidObjectException 
  {
    // Handles both shapes of the Filter entry: a single name with an optional DecodeParms
    // dictionary, possibly wrapped in an array, or an array of names with a parallel DecodeParms
    // array; data length is not included.
    int overhead = 0;
    
    PDFObject filter = stream.get(PDFStream.KEY_Filter);
    PDFObject decodeParms = stream.get(PDFStream.KEY_DecodeParms);
    PDFDictionary dp = null;
    if ( filter instanceof PDFName ) {
      
      // For a single filter, a parameter array is unwrapped so that its first element is used as
      // the dictionary.
      if ( decodeParms instanceof PDFArray ) {
        PDFArray array = (PDFArray)decodeParms;
        if ( array.size() >= 1 )
          decodeParms = array.get(0);
      }
      
      if ( decodeParms instanceof PDFDictionary ) {
        dp = (PDFDictionary)decodeParms;
      }
      
      if ( filter instanceof PDFName ) 
        overhead += getOverheadForFilter( (PDFName)filter, dp, components );
    } else if ( filter instanceof PDFArray ) {
      
      PDFArray filterArray = (PDFArray)filter;
      PDFArray parmArray = null;
      
      if ( decodeParms instanceof PDFArray ) {
        // assume that the array is either missing or has the same length
        parmArray = (PDFArray)decodeParms;
      }
      
      for ( int i=0; i<filterArray.size(); i++ ) {
      
        dp = null;
        filter = filterArray.get(i); 
        
        // An index beyond the end of a shorter parameter array, or a non-dictionary entry such as
        // null, leaves dp null, so that filter is charged without parameters.
        if ( parmArray != null && parmArray.size() >= i+1 ) {
          decodeParms = parmArray.get(i);
          if ( decodeParms instanceof PDFDictionary ) {
            dp = (PDFDictionary)decodeParms;
          }  
        }
        
        // Entries of the filter array that are not names add nothing.
        if ( filter instanceof PDFName ) 
          overhead += getOverheadForFilter ( 
              (PDFName)filterArray.get(i), dp, components 
          );
      }
    }
    
    return overhead;
  }
  
  /**
   * Get the overhead of a PDFImageXObject.
   */
  public static int getOverhead ( PDFImageXObject image, boolean reusedIndex )
      throws PDFInvalidObjectException 
  {
    // The filter overhead uses the image color space's component count, which selects among the
    // DCT estimates.
    int overhead = getOverhead ( image, image.getColorSpace().getComponents() );
  
    PDFColorSpace cs = image.getColorSpace();
    // Indexed images add the lookup table cost; passing reusedIndex true leaves a stream lookup
    // uncounted.
    if ( cs instanceof PDFIndexedColorSpace )
      overhead += getOverheadIndex( (PDFIndexedColorSpace)cs, reusedIndex );
    
    return overhead;
  }
  
  /**
   * Get the output stream to write the image data to. The shortest 
   * representation is selected in <code>getPDFImageXObject()</code>.
   */
  public OutputStream getOutputStream ( ) 
      throws PDFInvalidObjectException, PDFIOException 
  {
    // Decides whether an indexed variant is worth trying and whether samples must be buffered; it
    // is meant to be called once, before any sample is written.
    boolean tryIndexed = false;
    
    // images with a mask are not converted to an indexed color space
    if ( original != null && original.getMask() != null )
      noIndex = true;
    
    // Indexing is attempted only when the original is already indexed or when tryHard is set.
    if ( ! noIndex ) {
      if ( original != null    
           && original.getColorSpace() instanceof PDFIndexedColorSpace )
        // the original is an indexed image
        tryIndexed = true;
      else if ( tryHard )
        tryIndexed = true;
    }
    
    if ( tryIndexed ) {
      // Only these color space types can serve as an index base; any other cs, including an
      // already indexed one, never gets an index.
      if ( cs instanceof PDFBaseColorSpace 
           || cs instanceof PDFDeviceNColorSpace
           || cs instanceof PDFSeparationColorSpace
           || cs instanceof PDFICCBasedColorSpace               
           )          
      {
        // Single-component data gains nothing from an index, and images of at most 16 bytes or
        // above MAX_IMAGE_BUFFER_SIZE are skipped.
        if ( cs.getComponents() <= 1 )
          tryIndexed = false;
        else
        if ( bytes <= 16 )
          // that is not worth the trouble
          tryIndexed = false;
        else if ( bytes > MAX_IMAGE_BUFFER_SIZE )
          // the image data would have to be buffered
          tryIndexed = false;
        else if ( original != null ) {
          // A Matte entry in the original's soft mask, or an array Mask used for color key
          // masking, also rules out indexing.
          PDFStream smask = original.getSMask();
          if ( smask != null && smask.containsKey(MATTE) ) 
            tryIndexed = false;
          else { 
            PDFObject mask = original.getMask();
            if ( mask instanceof PDFArray )
              // color key masking
              tryIndexed = false;
          }
        }
      }
      else
        tryIndexed = false;
    }
    
    testBothJpegAndFlateP2 = false;
    
    // With a single candidate, its filtered stream is returned directly and imageStreamAnalyser
    // stays null, which later tells getPDFImageXObject to take the direct path.
    if ( ! tryIndexed && ! tryHard && ! testBothJpegAndFlateP2 )
      // just create one image, no need to buffer the data
      return createPDFImageXObject( false );
    
    // buffer the data, so that several images can be created from it
    imageStreamAnalyser = new ImageStreamAnalyser( tryIndexed );
    // Every other case buffers the samples for repeated replay; tryIndexed tells the analyser
    // whether to collect the colors when it is closed.
    return imageStreamAnalyser;
  }
  
  /**
   * Minimum image size in bytes for jpeg compression; computed when needed,
   * negative until then.
   */
  long JPEG_MINIMUM_SIZE_LIMIT = -1;
  /**
   * Minimum raw byte counts per filter; without tryHard, Flate with predictor 2 instead needs more
   * than 330 bytes and LZW with predictor 2 more than 323.
   */
  static final long FLATE_MINIMUM_SIZE_LIMIT = 29;
  static final long FLATEP2_MINIMUM_SIZE_LIMIT = 130;
  static final long LZW_MINIMUM_SIZE_LIMIT = 22;
  static final long LZWP2_MINIMUM_SIZE_LIMIT = 123;
  
  /**
   * Each call creates one new candidate in lastImage and returns a stream into it, choosing the
   * first method, in the order uncompressed, DCT, Flate with predictor 2, Flate, LZW with
   * predictor 2, LZW, whose slot is empty and whose conditions hold; with none left it returns
   * null.
   */
  private OutputStream createPDFImageXObject ( boolean indexed ) 
      throws PDFIOException, PDFInvalidObjectException 
  {
    PDFColorSpace imageColorSpace = null;
    // indexed selects the analyser's index color space, whose data is one byte per pixel.
    if ( indexed )
      imageColorSpace = ics;
    else
      imageColorSpace = cs;
    // Every candidate has 8 bits per component and the factory's width and height.
    lastImage = new PDFImageXObject(
        new PDFStream(),
        PDFInteger.getInstance(width),
        PDFInteger.getInstance(height),
        PDFInteger.EIGHT,
        imageColorSpace
    );
    
    boolean jpeg;
    // Once a DCT image exists jpeg is simply left true; the DCT branch below is then skipped
    // because its slot is already filled.
    if ( dctImage != null ) 
      jpeg = true;
    else {  
      // forceJpeg overrides noJpeg here, but the checks below can still disable JPEG.
      jpeg = forceJpeg || ! noJpeg;
      int components = imageColorSpace.getComponents();
      if ( components >= 5 ) 
        // no jpeg compression for more than 4 components
        jpeg = false;
      else if ( imageColorSpace instanceof PDFIndexedColorSpace ) {
        // no jpeg compression for indexed images
        jpeg = false;
      }
      
      if ( jpeg ) {
        
        // Computed on the first JPEG-eligible call and kept in the instance field; it estimates
        // the raw size at or below which the larger DCT overhead outweighs DCT's better ratio
        // compared with Flate with predictor 2.
        if ( JPEG_MINIMUM_SIZE_LIMIT < 0 ) {
          float divisor;
          
          // With tryHard or quality 100 the tables are skipped and a fixed divisor is used; e.g.
          // tryHard at quality 75 gives 0.97 × 0.98 − 0.03 ≈ 0.92.
          if ( tryHard || jpegQuality == 100 ) {
            divisor = significantSizeReduction * 
                      SIGNIFICANT_SIZE_REDUCTION_LOW_QUALITY -
                      0.03f;
          }
          else
          {
            float cf;  // the measured flate (predictor 2) compression
            float cj1, cj2;  // two measured jpeg compression values
            // index selects the table entry for the quality rounded down to a multiple of 5, and m
            // is the remainder used for interpolation; quality 72 gives index 14 and m 2.
            int index = jpegQuality/5;
            int m = jpegQuality % 5;
            // Tables are chosen by component count and raw size range; cf is the measured Flate
            // with predictor 2 ratio, and each array holds 21 measured DCT ratios for qualities 0,
            // 5, ..., 100.
            if ( components == 1 ) {
              if ( bytes <= 1000 ) {
                cf = 0.21948183f;
                float[] jpgCompressionRates = { 
                  0.021210108f, // measured for 0%
                  0.025119804f, // measured for 5%
                  0.032352746f, // measured for 10%
                  0.03813072f, // measured for 15%
                  0.043188192f, // measured for 20%
                  0.047790464f, // measured for 25%
                  0.05187051f, // measured for 30%
                  0.05557076f, // measured for 35%
                  0.058692932f, // measured for 40%
                  0.0623485f, // measured for 45%
                  0.065856054f, // measured for 50%
                  0.068908416f, // measured for 55%
                  0.07296053f, // measured for 60%
                  0.07772199f, // measured for 65%
                  0.08362563f, // measured for 70%
                  0.09026374f, // measured for 75%
                  0.10072497f, // measured for 80%
                  0.11482501f, // measured for 85%
                  0.14129925f, // measured for 90%
                  0.19106132f, // measured for 95%
                  0.30132037f // measured for 100%
                };
                cj1 = jpgCompressionRates[index];
                // The next entry is read only when m is positive, so quality 100 with index 20 and
                // m 0 never reads past the end of the array.
                cj2 = ( m > 0 ) ? jpgCompressionRates[index+1] : cj1;
              } else if ( bytes <= 2000 ) {
                cf = 0.2103577f;
                float[] jpgCompressionRates = { 
                  0.022364885f, // measured for 0%
                  0.026757384f, // measured for 5%
                  0.03438436f, // measured for 10%
                  0.040856384f, // measured for 15%
                  0.046431478f, // measured for 20%
                  0.05159497f, // measured for 25%
                  0.056125693f, // measured for 30%
                  0.059888497f, // measured for 35%
                  0.063236624f, // measured for 40%
                  0.066652335f, // measured for 45%
                  0.070344485f, // measured for 50%
                  0.07354825f, // measured for 55%
                  0.07686259f, // measured for 60%
                  0.081807986f, // measured for 65%
                  0.08726636f, // measured for 70%
                  0.093741454f, // measured for 75%
                  0.103318945f, // measured for 80%
                  0.117565386f, // measured for 85%
                  0.14087635f, // measured for 90%
                  0.18356653f, // measured for 95%
                  0.27350217f // measured for 100%
                };
                cj1 = jpgCompressionRates[index];
                cj2 = ( m > 0 ) ? jpgCompressionRates[index+1] : cj1;
              } else if ( bytes <= 8000 ) {
                cf = 0.18327884f;
                float[] jpgCompressionRates = { 
                  0.018212646f, // measured for 0%
                  0.021356411f, // measured for 5%
                  0.02728576f, // measured for 10%
                  0.032216765f, // measured for 15%
                  0.03638169f, // measured for 20%
                  0.04018151f, // measured for 25%
                  0.04361948f, // measured for 30%
                  0.046695195f, // measured for 35%
                  0.049387872f, // measured for 40%
                  0.05228959f, // measured for 45%
                  0.054886505f, // measured for 50%
                  0.057377886f, // measured for 55%
                  0.060376175f, // measured for 60%
                  0.06427624f, // measured for 65%
                  0.06896479f, // measured for 70%
                  0.074121945f, // measured for 75%
                  0.08253941f, // measured for 80%
                  0.09405623f, // measured for 85%
                  0.11396158f, // measured for 90%
                  0.14941053f, // measured for 95%
                  0.23103064f, // measured for 100%
                };
                cj1 = jpgCompressionRates[index];
                cj2 = ( m > 0 ) ? jpgCompressionRates[index+1] : cj1;
              } else if ( bytes <= 40000 ) {
                cf = 0.2768629f;
                float[] jpgCompressionRates = { 
                  0.018462494f, // measured for 0%
                  0.023124186f, // measured for 5%
                  0.031411022f, // measured for 10%
                  0.038029525f, // measured for 15%
                  0.043672934f, // measured for 20%
                  0.048822265f, // measured for 25%
                  0.053522352f, // measured for 30%
                  0.05769931f, // measured for 35%
                  0.061304305f, // measured for 40%
                  0.06524099f, // measured for 45%
                  0.06871336f, // measured for 50%
                  0.07218255f, // measured for 55%
                  0.076540336f, // measured for 60%
                  0.08195871f, // measured for 65%
                  0.08828366f, // measured for 70%
                  0.09533224f, // measured for 75%
                  0.1064161f, // measured for 80%
                  0.12201577f, // measured for 85%
                  0.15042208f, // measured for 90%
                  0.19653746f, // measured for 95%
                  0.30036506f, // measured for 100%
                };
                cj1 = jpgCompressionRates[index];
                cj2 = ( m > 0 ) ? jpgCompressionRates[index+1] : cj1;
              } else if ( bytes <= 400000 ) {
                cf = 0.29136544f;
                float[] jpgCompressionRates = { 
                  0.016673362f, // measured for 0%
                  0.020323914f, // measured for 5%
                  0.027164001f, // measured for 10%
                  0.032800134f, // measured for 15%
                  0.03770289f, // measured for 20%
                  0.042463142f, // measured for 25%
                  0.04674814f, // measured for 30%
                  0.05051564f, // measured for 35%
                  0.05392604f, // measured for 40%
                  0.05751458f, // measured for 45%
                  0.06096887f, // measured for 50%
                  0.064213336f, // measured for 55%
                  0.06814734f, // measured for 60%
                  0.07330009f, // measured for 65%
                  0.079114445f, // measured for 70%
                  0.08598124f, // measured for 75%
                  0.09701105f, // measured for 80%
                  0.1138271f, // measured for 85%
                  0.14103062f, // measured for 90%
                  0.188757f, // measured for 95%
                  0.30212283f, // measured for 100%
                };
                cj1 = jpgCompressionRates[index];
                cj2 = ( m > 0 ) ? jpgCompressionRates[index+1] : cj1;
              } else {
                cf = 0.3060139f;
                float[] jpgCompressionRates = { 
                  0.017033389f, // measured for 0%
                  0.02062723f, // measured for 5%
                  0.028164916f, // measured for 10%
                  0.034637406f, // measured for 15%
                  0.04070401f, // measured for 20%
                  0.04645479f, // measured for 25%
                  0.051625308f, // measured for 30%
                  0.056262918f, // measured for 35%
                  0.06026983f, // measured for 40%
                  0.06467656f, // measured for 45%
                  0.06973499f, // measured for 50%
                  0.073963016f, // measured for 55%
                  0.07874787f, // measured for 60%
                  0.08494186f, // measured for 65%
                  0.09245837f, // measured for 70%
                  0.10060255f, // measured for 75%
                  0.11317007f, // measured for 80%
                  0.13053294f, // measured for 85%
                  0.15788959f, // measured for 90%
                  0.21285947f, // measured for 95%
                  0.34090564f, // measured for 100%
                };
                cj1 = jpgCompressionRates[index];
                cj2 = ( m > 0 ) ? jpgCompressionRates[index+1] : cj1;
              }
            } else if ( components == 3 ) {
              // Three-component images use their own tables with the same size ranges and the same
              // lookup.
              if ( bytes <= 1000 ) {
                cf = 0.3418499f;
                float[] jpgCompressionRates = { 
                  0.014233344f, // measured for 0%
                  0.016028877f, // measured for 5%
                  0.020442897f, // measured for 10%
                  0.02496914f, // measured for 15%
                  0.028317062f, // measured for 20%
                  0.031197397f, // measured for 25%
                  0.033741068f, // measured for 30%
                  0.03695807f, // measured for 35%
                  0.03912767f, // measured for 40%
                  0.04111024f, // measured for 45%
                  0.04397187f, // measured for 50%
                  0.046216287f, // measured for 55%
                  0.048741255f, // measured for 60%
                  0.05193955f, // measured for 65%
                  0.055156548f, // measured for 70%
                  0.058897242f, // measured for 75%
                  0.065162905f, // measured for 80%
                  0.073242806f, // measured for 85%
                  0.08410953f, // measured for 90%
                  0.11291288f, // measured for 95%
                  0.1905136f, // measured for 100%
                };
                cj1 = jpgCompressionRates[index];
                cj2 = ( m > 0 ) ? jpgCompressionRates[index+1] : cj1;
              } else if ( bytes <= 2000 ) {
                cf = 0.24317026f;
                float[] jpgCompressionRates = { 
                  0.010590917f, // measured for 0%
                  0.013115904f, // measured for 5%
                  0.016728038f, // measured for 10%
                  0.020761004f, // measured for 15%
                  0.023882167f, // measured for 20%
                  0.0265825f, // measured for 25%
                  0.029212695f, // measured for 30%
                  0.03180782f, // measured for 35%
                  0.034122393f, // measured for 40%
                  0.036296684f, // measured for 45%
                  0.038751535f, // measured for 50%
                  0.041241452f, // measured for 55%
                  0.043626163f, // measured for 60%
                  0.046256356f, // measured for 65%
                  0.049587935f, // measured for 70%
                  0.052603893f, // measured for 75%
                  0.059126776f, // measured for 80%
                  0.068104506f, // measured for 85%
                  0.08013327f, // measured for 90%
                  0.108995266f, // measured for 95%
                  0.19424865f, // measured for 100%
                };
                cj1 = jpgCompressionRates[index];
                cj2 = ( m > 0 ) ? jpgCompressionRates[index+1] : cj1;
              } else if ( bytes <= 8000 ) {
                cf = 0.34153342f;
                float[] jpgCompressionRates = { 
                  0.015168488f, // measured for 0%
                  0.019770436f, // measured for 5%
                  0.027209202f, // measured for 10%
                  0.033348367f, // measured for 15%
                  0.038018204f, // measured for 20%
                  0.042658947f, // measured for 25%
                  0.04722695f, // measured for 30%
                  0.050936636f, // measured for 35%
                  0.05450084f, // measured for 40%
                  0.057745f, // measured for 45%
                  0.060286008f, // measured for 50%
                  0.0636417f, // measured for 55%
                  0.06730289f, // measured for 60%
                  0.07213275f, // measured for 65%
                  0.07731176f, // measured for 70%
                  0.08235984f, // measured for 75%
                  0.09001198f, // measured for 80%
                  0.102018744f, // measured for 85%
                  0.11962641f, // measured for 90%
                  0.15656324f, // measured for 95%
                  0.24526592f, // measured for 100%
                };
                cj1 = jpgCompressionRates[index];
                cj2 = ( m > 0 ) ? jpgCompressionRates[index+1] : cj1;
              } else if ( bytes <= 40000 ) {
                cf = 0.15658562f;
                float[] jpgCompressionRates = { 
                  0.008156722f, // measured for 0%
                  0.009302729f, // measured for 5%
                  0.011599699f, // measured for 10%
                  0.013306315f, // measured for 15%
                  0.014955093f, // measured for 20%
                  0.016687736f, // measured for 25%
                  0.018006016f, // measured for 30%
                  0.01902354f, // measured for 35%
                  0.020068744f, // measured for 40%
                  0.021060655f, // measured for 45%
                  0.021818738f, // measured for 50%
                  0.022717696f, // measured for 55%
                  0.023698866f, // measured for 60%
                  0.025074156f, // measured for 65%
                  0.02676879f, // measured for 70%
                  0.028508456f, // measured for 75%
                  0.03136934f, // measured for 80%
                  0.035479512f, // measured for 85%
                  0.04198374f, // measured for 90%
                  0.056759536f, // measured for 95%
                  0.10182436f, // measured for 100%
                };
                cj1 = jpgCompressionRates[index];
                cj2 = ( m > 0 ) ? jpgCompressionRates[index+1] : cj1;
              } else if ( bytes <= 400000 ) {
                cf = 0.28605264f;
                float[] jpgCompressionRates = { 
                  0.007264961f, // measured for 0%
                  0.009042283f, // measured for 5%
                  0.012369763f, // measured for 10%
                  0.014969942f, // measured for 15%
                  0.017599683f, // measured for 20%
                  0.020582067f, // measured for 25%
                  0.022701485f, // measured for 30%
                  0.024102561f, // measured for 35%
                  0.025757976f, // measured for 40%
                  0.027172936f, // measured for 45%
                  0.028204001f, // measured for 50%
                  0.029555524f, // measured for 55%
                  0.031058792f, // measured for 60%
                  0.03341205f, // measured for 65%
                  0.036026493f, // measured for 70%
                  0.03827646f, // measured for 75%
                  0.042241223f, // measured for 80%
                  0.0478663f, // measured for 85%
                  0.056364406f, // measured for 90%
                  0.0738713f, // measured for 95%
                  0.12824497f, // measured for 100%
                };
                cj1 = jpgCompressionRates[index];
                cj2 = ( m > 0 ) ? jpgCompressionRates[index+1] : cj1;
              } else {
                cf = 0.33462283f;
                float[] jpgCompressionRates = { 
                  0.0066904593f, // measured for 0%
                  0.007988883f, // measured for 5%
                  0.010763213f, // measured for 10%
                  0.013316661f, // measured for 15%
                  0.015662527f, // measured for 20%
                  0.017623099f, // measured for 25%
                  0.019863332f, // measured for 30%
                  0.022450957f, // measured for 35%
                  0.02384448f, // measured for 40%
                  0.025236264f, // measured for 45%
                  0.0267253f, // measured for 50%
                  0.028057834f, // measured for 55%
                  0.029437274f, // measured for 60%
                  0.031462826f, // measured for 65%
                  0.03397044f, // measured for 70%
                  0.037191752f, // measured for 75%
                  0.041409545f, // measured for 80%
                  0.04667917f, // measured for 85%
                  0.05628411f, // measured for 90%
                  0.07525223f, // measured for 95%
                  0.14180379f, // measured for 100%
                };
                cj1 = jpgCompressionRates[index];
                cj2 = ( m > 0 ) ? jpgCompressionRates[index+1] : cj1;
              }
            } else {    // other numbers of components
              // Covers every component count other than 1 and 3, in practice 2 or 4, because five
              // or more components already disabled JPEG.
              if ( bytes <= 1000 ) {
                cf = 0.28582224f;
                float[] jpgCompressionRates = { 
                  0.026206227f, // measured for 0%
                  0.028458659f, // measured for 5%
                  0.033730548f, // measured for 10%
                  0.038021315f, // measured for 15%
                  0.041612174f, // measured for 20%
                  0.04556231f, // measured for 25%
                  0.048700098f, // measured for 30%
                  0.051560096f, // measured for 35%
                  0.053788416f, // measured for 40%
                  0.056552142f, // measured for 45%
                  0.059681296f, // measured for 50%
                  0.062342167f, // measured for 55%
                  0.06526407f, // measured for 60%
                  0.06900062f, // measured for 65%
                  0.07337715f, // measured for 70%
                  0.07943837f, // measured for 75%
                  0.08793971f, // measured for 80%
                  0.09975685f, // measured for 85%
                  0.12206801f, // measured for 90%
                  0.1716568f, // measured for 95%
                  0.28590184f, // measured for 100%
                };
                cj1 = jpgCompressionRates[index];
                cj2 = ( m > 0 ) ? jpgCompressionRates[index+1] : cj1;
              } else
              if ( bytes <= 2000 ) {
                cf = 0.48833004f;
                float[] jpgCompressionRates = { 
                  0.023727996f, // measured for 0%
                  0.030165484f, // measured for 5%
                  0.042905904f, // measured for 10%
                  0.053498797f, // measured for 15%
                  0.06302302f, // measured for 20%
                  0.0720243f, // measured for 25%
                  0.07997968f, // measured for 30%
                  0.087005146f, // measured for 35%
                  0.09273539f, // measured for 40%
                  0.09939764f, // measured for 45%
                  0.107332945f, // measured for 50%
                  0.11429457f, // measured for 55%
                  0.12156968f, // measured for 60%
                  0.13041632f, // measured for 65%
                  0.14093429f, // measured for 70%
                  0.1526417f, // measured for 75%
                  0.17082226f, // measured for 80%
                  0.19743441f, // measured for 85%
                  0.24238177f, // measured for 90%
                  0.33254915f, // measured for 95%
                  0.539236f, // measured for 100%
                };
                cj1 = jpgCompressionRates[index];
                cj2 = ( m > 0 ) ? jpgCompressionRates[index+1] : cj1;
              } else if ( bytes <= 8000 ) {
                cf = 0.4274997f;
                float[] jpgCompressionRates = { 
                  0.019987948f, // measured for 0%
                  0.024767777f, // measured for 5%
                  0.034347426f, // measured for 10%
                  0.04252056f, // measured for 15%
                  0.049899265f, // measured for 20%
                  0.056795098f, // measured for 25%
                  0.06298372f, // measured for 30%
                  0.06884874f, // measured for 35%
                  0.07354779f, // measured for 40%
                  0.07886657f, // measured for 45%
                  0.08403906f, // measured for 50%
                  0.08902243f, // measured for 55%
                  0.09512038f, // measured for 60%
                  0.102726035f, // measured for 65%
                  0.1115212f, // measured for 70%
                  0.12151566f, // measured for 75%
                  0.13674386f, // measured for 80%
                  0.15828647f, // measured for 85%
                  0.19700745f, // measured for 90%
                  0.27172256f, // measured for 95%
                  0.45600155f, // measured for 100%
                };
                cj1 = jpgCompressionRates[index];
                cj2 = ( m > 0 ) ? jpgCompressionRates[index+1] : cj1;
              }  else if ( bytes <= 40000 ) {
                cf = 0.3596666f;
                float[] jpgCompressionRates = { 
                  0.01773397f, // measured for 0%
                  0.021506885f, // measured for 5%
                  0.029131338f, // measured for 10%
                  0.03563133f, // measured for 15%
                  0.041555002f, // measured for 20%
                  0.047021747f, // measured for 25%
                  0.05195885f, // measured for 30%
                  0.056682948f, // measured for 35%
                  0.06049483f, // measured for 40%
                  0.064792134f, // measured for 45%
                  0.06867273f, // measured for 50%
                  0.07256653f, // measured for 55%
                  0.07749082f, // measured for 60%
                  0.08368171f, // measured for 65%
                  0.0907138f, // measured for 70%
                  0.098746076f, // measured for 75%
                  0.11101153f, // measured for 80%
                  0.12823328f, // measured for 85%
                  0.1596415f, // measured for 90%
                  0.21804415f, // measured for 95%
                  0.3651043f, // measured for 100%
                };
                cj1 = jpgCompressionRates[index];
                cj2 = ( m > 0 ) ? jpgCompressionRates[index+1] : cj1;
              }  else if ( bytes <= 400000 ) {
                cf = 0.33409223f;
                float[] jpgCompressionRates = { 
                  0.015785325f, // measured for 0%
                  0.019051136f, // measured for 5%
                  0.02570691f, // measured for 10%
                  0.031371403f, // measured for 15%
                  0.03662058f, // measured for 20%
                  0.041453257f, // measured for 25%
                  0.04577654f, // measured for 30%
                  0.049935564f, // measured for 35%
                  0.05327082f, // measured for 40%
                  0.05694788f, // measured for 45%
                  0.060504153f, // measured for 50%
                  0.063963495f, // measured for 55%
                  0.06844127f, // measured for 60%
                  0.07411278f, // measured for 65%
                  0.08032945f, // measured for 70%
                  0.0874461f, // measured for 75%
                  0.09829927f, // measured for 80%
                  0.11277928f, // measured for 85%
                  0.139273f, // measured for 90%
                  0.18780531f, // measured for 95%
                  0.3110158f, // measured for 100%
                };
                cj1 = jpgCompressionRates[index];
                cj2 = ( m > 0 ) ? jpgCompressionRates[index+1] : cj1;
              } else { // bytes > 400000
                cf = 0.31461537f;
                float[] jpgCompressionRates = { 
                  0.014755621f, // measured for 0%
                  0.017272796f, // measured for 5%
                  0.02265327f, // measured for 10%
                  0.027488412f, // measured for 15%
                  0.03220032f, // measured for 20%
                  0.036686264f, // measured for 25%
                  0.040668707f, // measured for 30%
                  0.044522714f, // measured for 35%
                  0.04769965f, // measured for 40%
                  0.051224012f, // measured for 45%
                  0.054972216f, // measured for 50%
                  0.058301754f, // measured for 55%
                  0.062331572f, // measured for 60%
                  0.06747077f, // measured for 65%
                  0.07341385f, // measured for 70%
                  0.07994045f, // measured for 75%
                  0.09036818f, // measured for 80%
                  0.103886895f, // measured for 85%
                  0.1266597f, // measured for 90%
                  0.17021388f, // measured for 95%
                  0.28381225f, // measured for 100%
                };
                cj1 = jpgCompressionRates[index];
                cj2 = ( m > 0 ) ? jpgCompressionRates[index+1] : cj1;
              }
            }
            
            // Linear interpolation between neighbouring entries: quality 72 takes cj1 + 2 × (cj2 −
            // cj1) / 5, 40% of the way from the 70% value to the 75% value.
            float cj;
            if ( m > 0 )
              cj = cj1 + m*(cj2-cj1)/5f;
            else
              cj = cj1;
            // The divisor is the share of the raw size that JPEG saves over the discounted Flate
            // ratio; e.g. gray, 5000 bytes, quality 75 and factor 0.94 give 0.94 × 0.18327884 −
            // 0.074121945 ≈ 0.098.
            divisor = significantSizeReduction*cf - cj;
          }
          
          // A divisor this small or negative means JPEG is not expected to win, so the limit
          // becomes Long.MAX_VALUE and every size is rejected.
          if ( divisor < 1e-5f )
            // jpeg is not expected to be shorter than flate
            JPEG_MINIMUM_SIZE_LIMIT = Long.MAX_VALUE;
          else {
            int overheadDCT;
            switch ( components ) {
            case 1:  overheadDCT = OVERHEAD_DCT_GRAY; break;
            case 3:  overheadDCT = OVERHEAD_DCT_RGB; break;
            default: overheadDCT = OVERHEAD_DCT_CMYK; 
            }
            
            // The limit divides the extra overhead of DCT over Flate with predictor 2 by the
            // saving per byte; with the divisor 0.098 above it is (OVERHEAD_DCT_GRAY − 130) /
            // 0.098, about ten times that overhead difference.
            JPEG_MINIMUM_SIZE_LIMIT = (long)( 
                   (  overheadDCT 
                    - OVERHEAD_FLATE
                    - OVERHEAD_PREDICTOR
                    )
                / divisor
                );
          }
        }
          
        // At or below the limit JPEG is disabled for this call; the cached limit is not recomputed
        // for later calls.
        if ( bytes <= JPEG_MINIMUM_SIZE_LIMIT )
          // jpeg is unlikely to pay off for small images
          jpeg = false;
      }
    }

    OutputStream os;
    // Uncompressed is tried first and only for tiny data: at most 29 bytes, or at most 87 with
    // tryHard.
    if ( uncompressedImage == null && ( bytes <= FLATE_MINIMUM_SIZE_LIMIT 
         || ( tryHard && bytes <= 87 ) ) ) {
      os = lastImage.createOutputStream();
      
      // store either as index image or as uncompressed image
      if ( imageColorSpace instanceof PDFIndexedColorSpace ) {
        // Indexed data fills icsImage and leaves uncompressedImage null, so a later non-indexed
        // call can still take this branch.
        icsImage = lastImage;
      }
      else
        uncompressedImage = lastImage; 
    }
    else
    if ( dctImage == null && jpeg ) {
      // The JPEG quality is stored in the stream dictionary before the DCT stream is opened.
      PDFDictionary streamDict = lastImage.getStreamDictionary();
      streamDict.put( 
          PDFStream.JPGQUALITY, 
          PDFInteger.getInstance(jpegQuality)
      );
      os = lastImage.createOutputStream(DecodeFilters.DCTDecode, tryHard);
      dctImage = lastImage;
    } 
    else if ( flateP2Image == null 
              && (    bytes > 330
                   || ( tryHard && bytes > FLATEP2_MINIMUM_SIZE_LIMIT ) 
                 )
              && ! ( imageColorSpace instanceof PDFIndexedColorSpace )
            )
    {
      // Predictor 2 parameters; Columns and Colors are written only when they are not 1, so a
      // 640-pixel RGB image gets Columns 640 and Colors 3.
      PDFDictionary decodeParms = new PDFDictionary(3);
      decodeParms.put( PDFStream.KEY_Predictor, PDFInteger.TWO );
      if ( width != 1 )
        decodeParms.put( PDFStream.KEY_Columns, PDFInteger.getInstance(width) );
      if (components != 1 )
        decodeParms.put( PDFStream.KEY_Colors, PDFInteger.getInstance(components) );
      os = lastImage.createOutputStream(
          DecodeFilters.FlateDecode, decodeParms, tryHard
      );
      flateP2Image = lastImage;
    }   
    else if ( flateImage == null
              && bytes > FLATE_MINIMUM_SIZE_LIMIT )
    {
      os = lastImage.createOutputStream(DecodeFilters.FlateDecode, tryHard);
      // Indexed data written with Flate also goes to icsImage, leaving flateImage free for the
      // full-color data.
      if ( imageColorSpace instanceof PDFIndexedColorSpace ) {
        icsImage = lastImage;
      }
      else
        flateImage = lastImage; 
    } 
    else if (    lzwP2Image == null 
                 && allowLZW
                 && ( tryHard || originalPredictor >= 2 )
                 && (    bytes > 323
                      || ( tryHard && bytes > LZWP2_MINIMUM_SIZE_LIMIT )
                    )
                 && ! ( imageColorSpace instanceof PDFIndexedColorSpace )
               ) 
    {
      // LZW with predictor 2 is tried only with allowLZW and for non-indexed data, and without
      // tryHard only when the original already used predictor 2 or higher and bytes exceed 323;
      // its parameters match the Flate ones above.
      PDFDictionary decodeParms = new PDFDictionary(3);
      decodeParms.put( PDFStream.KEY_Predictor, PDFInteger.TWO );
      if ( width != 1 )
        decodeParms.put( PDFStream.KEY_Columns, PDFInteger.getInstance(width) );
      if (components != 1 )
        decodeParms.put( PDFStream.KEY_Colors, PDFInteger.getInstance(components) );
      os = lastImage.createOutputStream(
          DecodeFilters.LZWDecode, decodeParms, tryHard
      );
      lzwP2Image = lastImage;
    }
    else if ( lzwImage == null 
              && allowLZW
              && bytes > LZW_MINIMUM_SIZE_LIMIT ) 
    {
      // As with Flate, indexed data written with LZW fills icsImage instead of lzwImage.
      os = lastImage.createOutputStream(DecodeFilters.LZWDecode, tryHard);
      if ( imageColorSpace instanceof PDFIndexedColorSpace ) {
        icsImage = lastImage;
      }
      else
        lzwImage = lastImage; 
    }
    else {
      // No method is left: clearing lastImage ends the tryAll loop in getPDFImageXObject.
      lastImage = null;
      return null;
    }
    
    // Every returned stream is wrapped in PS8BitSampleOutputStream, and callers and jobs write
    // 8-bit samples into that wrapper.
    os = new PS8BitSampleOutputStream(os);
    
    return os;
  }
  
  /**
   * Pending copy of replayed samples into one candidate; the fields are volatile because a pool
   * thread sets exception and finished while the factory thread reads them.
   */
  private class FinishAnalyserJob {
    volatile PDFImageXObject image;
    volatile OutputStream os;
    volatile InputStream is;
    volatile long bytes;
    volatile FinishAnalyserJobThread thread;
    volatile boolean finished;
    volatile IOException exception;
  }
  
  /**
   * Jobs queued by createImageFromAnalyser and run by finishImageCreationFromAnalyser; the list is
   * cleared after the early comparison so those jobs are not closed and measured twice.
   */
  private Vector finishAnalyserJobs = new Vector();

  /**
   * Creates the next candidate from the buffered samples and queues a job that will replay them
   * later; no data is copied here.
   */
  private void createImageFromAnalyser () 
    throws IOException, PDFInvalidObjectException, PDFIOException 
  {
    boolean indexed = false;
    // Indexing is chosen only while an index exists and icsImage is empty: always for a reused
    // index, otherwise when colors are under a quarter of the pixels, or under half with tryHard.
    // E.g. 100 pixels and 30 colors: 120 is not below 100, but with tryHard 60 is.
    if ( ics != null && icsImage == null ) {
      int nColors = imageStreamAnalyser.getNumberOfColors();
      if (    imageStreamAnalyser.reusedIndex
           || ( tryHard && nColors*2 < width*height )
           || ( nColors*4 < width*height ) 
           )
        indexed = true;
    }
    
    OutputStream os = createPDFImageXObject( indexed );
    if ( os != null ) {
      FinishAnalyserJob job = new FinishAnalyserJob();
      job.image = lastImage;
      // The input stream yields index bytes for an indexed candidate and the raw buffer otherwise.
      job.is = imageStreamAnalyser.getInputStream(indexed);
      job.os = os;
      // Index data has one byte per pixel, so only width × height bytes are copied; other
      // candidates copy the full bytes count.
      if ( lastImage == icsImage )
        job.bytes = width*height;
      else {
        if ( indexed ) {
          // create the index stream only once
          ics = null;
          indexed = false;
        }
        job.bytes = bytes;
      }
      finishAnalyserJobs.add(job);
    }
  }
  
  /**
   * Static pool shared by all factories; its threads are daemons that wait for new jobs and are
   * never removed.
   */
  private static Vector finishAnalyserJobThreadPool = new Vector();
  /**
   * Static cache of index color spaces holding 1 or 2 entries; icsCacheIndex is a running counter
   * that marks how recently each entry was used.
   */
  static ICSCacheEntry[] icsCache;
  static int icsCacheIndex;
  static final int ICS_CACHE_SIZE_STANDARD = 1;
  static final int ICS_CACHE_SIZE_TRY_HARD = 2;
  /**
   * Number of test encodings per image: four lossless ones and 21 JPEG qualities.
   */
  private static final int TEST_COUNT = 25;
  
  /**
   * Worker that copies one job's input into its output stream, then waits on its own monitor until
   * runJob hands it another job.
   */
  static private class FinishAnalyserJobThread extends Thread {
    volatile boolean busy;
    volatile FinishAnalyserJob job;
    /**
     * 16 KB copy buffer, one per thread.
     */
    byte[] buffer = new byte[16384];
    
    /**
     * Numbers the thread names in creation order.
     */
    static int count = 0;
    FinishAnalyserJobThread () {
      super("PDFImageXObjectFactory "+count);
      count++;
    }
    
    /**
     * Hands the job to the first idle pool thread, or creates a new one; job.thread is set either
     * way, which finishImageCreationFromAnalyser uses to tell threaded jobs from local ones.
     */
    static void runJob ( FinishAnalyserJob job ) {
      FinishAnalyserJobThread thread = null;
      for ( int i=0; i<finishAnalyserJobThreadPool.size(); i++ ) {
        thread = (FinishAnalyserJobThread)finishAnalyserJobThreadPool.get(i);
        if ( ! thread.busy ) {
          // Assignment and notify happen under the thread's monitor, the same one run() waits on.
          synchronized ( thread ) {
            job.thread = thread;
            thread.busy = true;
            thread.job = job;
            thread.notify();
          }
          return;
        }
      }
      
      // no idle thread in the pool, so create a new one
      thread = new FinishAnalyserJobThread();
      // Daemon status keeps idle pool threads from preventing the JVM from exiting.
      thread.setDaemon(true);
      finishAnalyserJobThreadPool.add(thread);
      
      // assign the job before the thread is started
      job.thread = thread;
      thread.busy = true;
      thread.job = job;
      thread.start();
    }
    
    /**
     * Blocks until the worker sets finished; interrupts are ignored and the loop re-checks the
     * flag after every wake-up.
     */
    static void waitForJob ( FinishAnalyserJob job ) throws IOException {
      while ( true ) {
        synchronized ( job ) {
          if ( ! job.finished )
            try {
              job.wait();
            } catch ( InterruptedException ix ) {
              // ignore
            }
          else
            break;
        }
      }
      
      // A worker failure is printed and rethrown as an IOException in the waiting thread.
      if ( job.exception != null ) {
        job.exception.printStackTrace();
        throw new IOException("Error while processing image data: "+job.exception);
      }
    }
    
    /**
     * Loops forever: runs the current job if any, then marks itself idle and waits; a new thread
     * runs its first job at once because runJob sets job before start().
     */
    public void run() {
      while ( true ) {
        if ( job != null ) {
          // The job monitor is held for the whole copy, and waitForJob waits on the same object,
          // so finished is set and notified in one step.
          synchronized ( job ) {
            try {
              long len = job.bytes;
              InputStream is = job.is;
              OutputStream os = job.os;
              long count = 0;
              // Copies at most job.bytes in chunks no larger than the buffer; a read returning 0
              // or -1 ends the copy early without an error. E.g. 40000 bytes go in chunks of
              // 16384, 16384 and 7232.
              while ( count < len ) {
                int n;
                if ( len-count >= buffer.length )
                  n = buffer.length;
                else
                  n = (int)(len-count);
                n = is.read( buffer, 0, n );
                if ( n > 0 ) {
                  count += n;
                  os.write( buffer, 0, n );
                } else {
                  break;
                }
              }
            } catch ( IOException io ) {
              job.exception = io;
            }
            // finished is set even after an IOException, so the waiting thread is released for a
            // failed job too.
            job.finished = true;
            job.notify();
          }
          // Clearing job lets the loop idle until runJob assigns the next one.
          job = null;
        }
        synchronized ( this ) {
          this.busy = false;
          try {
            this.wait();
          } catch ( InterruptedException ix ) {
            // ignore
          }
        }
      }
    }
  }
  
  /**
   * Runs all queued jobs, then closes and measures each candidate, storing its length and overhead
   * in the field pair of whichever slot holds that image.
   */
  private void finishImageCreationFromAnalyser () 
    throws IOException, PDFInvalidObjectException, PDFIOException 
  {
    // With one job there is nothing to spread out, so it is copied here; with several, every
    // non-DCT job goes to the pool and DCT stays in this thread.
    if ( finishAnalyserJobs.size() > 1 ) {
      // run all jobs except the jpeg one in separate threads; the jpeg job
      // is processed in this thread
      for ( int i=0; i<finishAnalyserJobs.size(); i++ ) {
        FinishAnalyserJob job = (FinishAnalyserJob)finishAnalyserJobs.get(i);
        
        if ( job.image != dctImage ) {
          FinishAnalyserJobThread.runJob(job);
        }
      }
    }
    
    // copy the data for the non-threaded images
    for ( int i=0; i<finishAnalyserJobs.size(); i++ ) {
      FinishAnalyserJob job = (FinishAnalyserJob)finishAnalyserJobs.get(i);
      
      // Jobs without a thread, the DCT job or a single job, are copied synchronously while the
      // pool works.
      if ( job.thread == null )
        StreamUtils.copy(job.is, job.os, job.bytes);
    }
    
    for ( int i=0; i<finishAnalyserJobs.size(); i++ ) {
      FinishAnalyserJob job = (FinishAnalyserJob)finishAnalyserJobs.get(i);

      // Threaded jobs must finish before their streams are closed.
      if ( job.thread != null )
        FinishAnalyserJobThread.waitForJob(job);
      
      // The sample stream is closed first so its data reaches the image before the image is closed
      // and its length is read.
      job.os.close();
      job.image.close();
      job.is.close();
      
      String compression = "";
      
      int length = job.image.getLength(true);
      // Overhead uses the analyser's reusedIndex, so a shared lookup stream is not charged.
      int overhead = getOverhead( job.image, imageStreamAnalyser.reusedIndex );
      if ( job.image == icsImage ) {
        icsStreamLength = length;
        icsOverhead = overhead;
        compression = "ICS";
      }
      else
      if ( job.image == dctImage ) {
        dctStreamLength = length;
        dctOverhead = overhead;
        compression = "DCT";
      }
      else
      if ( job.image == flateImage ) {
        flateStreamLength = length;
        flateOverhead = overhead;
        compression = "Flate";
      }
      else
      if ( job.image == flateP2Image ) {
        flateP2StreamLength = length;
        flateP2Overhead = overhead;
        compression = "Flate with P2";
      }
      else
      if ( job.image == lzwImage ) {
        lzwStreamLength = length;
        lzwOverhead = overhead;
        compression = "LZW";
      }
      else
      if ( job.image == lzwP2Image ) {
        lzwP2StreamLength = length;
        lzwP2Overhead = overhead;
        compression = "LZW with P2";
      }
      else
      if ( job.image == uncompressedImage ) {
        uncompressedStreamLength = length;
        uncompressedOverhead = overhead;
        compression = "none";
      }
    }
  }
  
  /**
   * Finish the image creation and return the shortest image, which can also
   * be the original image.
   */
  public PDFImageXObject getPDFImageXObject()
      throws PDFIOException, PDFInvalidObjectException, IOException 
  {
    // Finishes every candidate, picks the shortest, possibly keeps the original, updates the index
    // cache and returns the winner; call it once, after all samples have been written.
    boolean reusedIndex = false;
    
    // Direct path: getOutputStream wrote exactly one image, so only its length and overhead are
    // measured. No index was analysed here, so reusedIndex is false.
    if ( imageStreamAnalyser == null ) {
      // only one image was written directly
      lastImage.close();
      // The single image's length and overhead go into the slot it occupies; the other slots stay
      // null and are skipped by the selection below.
      if ( lastImage == icsImage ) {
        icsStreamLength = icsImage.getLength(true);
        icsOverhead = getOverhead( icsImage, false );
      }
      else if ( lastImage == dctImage ) {
        dctStreamLength = dctImage.getLength(true);
        dctOverhead = getOverhead( dctImage, false );
      }
      else if ( lastImage == flateImage ) {
        flateStreamLength = flateImage.getLength(true);
        flateOverhead = getOverhead( flateImage, false );
      }
      else if ( lastImage == flateP2Image ) {
        flateP2StreamLength = flateP2Image.getLength(true);
        flateP2Overhead = getOverhead( flateP2Image, false );
      }
      else if ( lastImage == lzwImage ) {
        lzwStreamLength = lzwImage.getLength(true);
        lzwOverhead = getOverhead( lzwImage, false );
      }
      else if ( lastImage == lzwP2Image ) {
        lzwP2StreamLength = lzwP2Image.getLength(true);
        lzwP2Overhead = getOverhead( lzwP2Image, false );
      }
      else if ( lastImage == uncompressedImage ) {
        uncompressedStreamLength = uncompressedImage.getLength(true);
        uncompressedOverhead = getOverhead( uncompressedImage, false );
      }
    }
    else {
      // Closing runs the color analysis that getIndex needs; getIndex closes again, which is a
      // no-op.
      imageStreamAnalyser.close();
    
      // May return a cached index, the original's index, a newly built one, or null when indexing
      // is off or there are more than 256 colors.
      ics = imageStreamAnalyser.getIndex();
      
      // Always queues at least one candidate here, indexed if the conditions in
      // createImageFromAnalyser hold.
      createImageFromAnalyser();
      
      if ( ics != null ) {
        
        reusedIndex = imageStreamAnalyser.reusedIndex();
        
        // When a new index was built, a second, non-indexed candidate is queued so both can be
        // compared; a reused index skips this.
        if ( lastImage == icsImage && ! reusedIndex ) {
          createImageFromAnalyser();
        }
      }
      
      // Without tryHard, the candidates so far are measured first when an original exists that is
      // at least as large in both dimensions.
      boolean tryAll = tryHard;
      if ( ! tryAll
           && original != null 
           && width <= original.Width 
           && height <= original.Height 
         )
      {
        // measure the images created so far before comparing them
        finishImageCreationFromAnalyser();
        finishAnalyserJobs.clear();
        
        long originalTotalLength;
        originalStreamLength = original.getLength(true);
        // The original's overhead treats its index as reused, so its lookup stream is not charged.
        originalOverhead = getOverhead( original, true );
        originalTotalLength = originalStreamLength + originalOverhead;
        
        boolean smaller = false;
        // smaller becomes true once any candidate total is at most the original's; ties count as
        // smaller.
        if ( icsImage != null
             && icsStreamLength + icsOverhead 
             <= originalTotalLength
             )
          smaller = true;
        if ( dctImage != null
            && dctStreamLength + dctOverhead 
            <= originalTotalLength
            ) {
          smaller = true;
        }
        else
        if ( flateImage != null 
             && flateStreamLength + flateOverhead 
             <= originalTotalLength
           ) {
          smaller = true;
        }
        else
        if ( flateP2Image != null 
             && flateP2StreamLength + flateP2Overhead 
             <= originalTotalLength 
           ) {
          smaller = true;
        }
        else
        if (    lzwImage != null
             && lzwStreamLength + lzwOverhead 
             <= originalTotalLength
           )
        {
          smaller = true;
        }
        else
        if ( lzwP2Image != null 
             && lzwP2StreamLength + lzwP2Overhead 
             <= originalTotalLength
           )
        {
          smaller = true;
        }
        else
        if ( uncompressedImage != null
             && uncompressedStreamLength + uncompressedOverhead 
             <= originalTotalLength
             )
          smaller = true;
        
        if ( ! smaller )
          // no new image is shorter than the original yet, so try all
          tryAll = true;
      }
      
      if ( tryAll ) {
        // Keeps adding candidates until createPDFImageXObject runs out of methods and clears
        // lastImage.
        while ( lastImage != null ) {
          createImageFromAnalyser();          
        }
      } else if ( dctImage != null && testBothJpegAndFlateP2 ) {
        while ( lastImage != null && flateP2Image == null ) {
          createImageFromAnalyser();
        }
      }        
    
      // Replays data into the candidates queued since the last clear, then returns the sample
      // buffer to StreamUtils.
      finishImageCreationFromAnalyser();
      imageStreamAnalyser.free();
    }
    
    // Starting totals of two Integer.MAX_VALUE values, summed as longs, let the first existing
    // candidate win; with no candidate at all the result stays null.
    shortestImage = null;
    shortestStreamLength = Integer.MAX_VALUE;
    shortestOverhead = Integer.MAX_VALUE;
    String shortestInfo = "null";
    boolean shortestLossy = false;
    
    // Lossless candidates are compared in a fixed order with <=, so on equal totals the later one
    // in this sequence wins, with uncompressed last.
    if ( icsImage != null 
         && icsStreamLength + icsOverhead 
         <= shortestStreamLength + shortestOverhead 
       )
    {
      shortestImage = icsImage;
      shortestStreamLength = icsStreamLength;
      shortestOverhead = icsOverhead;
      shortestInfo = "ICS";
    }
    if ( flateImage != null
         && flateStreamLength + flateOverhead 
         <= shortestStreamLength + shortestOverhead 
       )
    {
      shortestImage = flateImage;
      shortestStreamLength = flateStreamLength;
      shortestOverhead = flateOverhead;
      shortestInfo = "Flate";
    }
    if ( flateP2Image != null
         && flateP2StreamLength + flateP2Overhead 
         <= shortestStreamLength + shortestOverhead 
       )
    {
      shortestImage = flateP2Image;
      shortestStreamLength = flateP2StreamLength;
      shortestOverhead = flateP2Overhead;
      shortestInfo = "Flate with P2";
    }
    if (    lzwImage != null
         && lzwStreamLength + lzwOverhead 
         <= shortestStreamLength + shortestOverhead
       )
    {
      shortestImage = lzwImage;
      shortestStreamLength = lzwStreamLength;
      shortestOverhead = lzwOverhead;
      shortestInfo = "LZW";
    }
    if ( lzwP2Image != null
         && lzwP2StreamLength + lzwP2Overhead 
         <= shortestStreamLength + shortestOverhead
       )
    {
      shortestImage = lzwP2Image;
      shortestStreamLength = lzwP2StreamLength;
      shortestOverhead = lzwP2Overhead;
      shortestInfo = "LZW with P2";
    }
    if ( uncompressedImage != null 
         && uncompressedStreamLength + uncompressedOverhead 
         <= shortestStreamLength + shortestOverhead
         )
    {
      shortestImage = uncompressedImage;
      shortestStreamLength = uncompressedStreamLength;
      shortestOverhead = uncompressedOverhead;
      shortestInfo = "uncompressed";
    }
    // DCT is checked last and must not exceed significantSizeReduction times the best lossless
    // total; e.g. 10000 bytes and 0.94 allow at most 9400.
    if ( dctImage != null 
         && dctStreamLength + dctOverhead
         <= significantSizeReduction
         * (shortestStreamLength+shortestOverhead) 
       )
    {
      shortestImage = dctImage;
      shortestStreamLength = dctStreamLength;
      shortestOverhead = dctOverhead;
      shortestLossy = true;
      shortestInfo = "DCT";
    }
    
    // When recompressing, the original wins ties and also beats a lossy result that is not
    // significantly smaller: original 10000, DCT 9500 and factor 0.94 give 9400 <= 9500, so the
    // original is kept.
    if ( justRecompressing ) {
      // The original's length is measured here only if the early comparison has not already done
      // so.
      if ( original != null && originalStreamLength <= 0 ) {
        // the length of the original has not been calculated yet
        originalStreamLength = original.getLength(true);
        originalOverhead = getOverhead( original, true );
      }
      
      long originalTotal = originalStreamLength+originalOverhead;
      long shortestTotal = shortestStreamLength+shortestOverhead;
      if ( originalTotal <= shortestTotal 
           || ( shortestLossy 
                && significantSizeReduction*originalTotal <= shortestTotal )
            ) 
      {
        shortestImage = original;
      }
    }
    
    // Only an indexed winner from the analyser path touches the cache: a cache hit gets a fresh
    // counter value, otherwise the index is stored as a new entry.
    if ( shortestImage == icsImage && imageStreamAnalyser != null )
      if ( imageStreamAnalyser.reusedIndexFromCache >= 0 ) 
        icsCache[imageStreamAnalyser.reusedIndexFromCache].cacheIndex = icsCacheIndex++;
      else {
        // store the index in the cache if it was not from there already
        if ( icsCache == null ) {
          // The cache starts with 1 slot, or 2 with tryHard, and grows to 2 when a tryHard factory
          // finds a smaller cache, keeping the existing entries.
          if ( tryHard )
            icsCache = new ICSCacheEntry[ICS_CACHE_SIZE_TRY_HARD];
          else
            icsCache = new ICSCacheEntry[ICS_CACHE_SIZE_STANDARD];
        } else
        if ( tryHard && icsCache.length < ICS_CACHE_SIZE_TRY_HARD ) {
          ICSCacheEntry[] newCache = new ICSCacheEntry[ICS_CACHE_SIZE_TRY_HARD];
          System.arraycopy(icsCache, 0, newCache, 0, icsCache.length);
          icsCache = newCache;
        }
        ICSCacheEntry cacheEntry = new ICSCacheEntry();
        // The entry keeps the colors table whose Color objects carry their lookup positions, so a
        // later image can map its pixels through it directly.
        cacheEntry.ics = imageStreamAnalyser.ics;
        cacheEntry.colors = imageStreamAnalyser.colors;
        
        // find the oldest entry, or an empty space for this one 
        int minIndex = 0;
        // Least recently used eviction: an empty slot is taken at once, otherwise the entry with
        // the smallest counter value is replaced.
        int minCacheIndex = Integer.MAX_VALUE;
        int i=0;
        while ( i<icsCache.length ) {
          ICSCacheEntry ce = icsCache[i];
          if ( ce == null ) {
            minCacheIndex = 0;
            minIndex = i;
            break;
          }
          if ( ce.cacheIndex < minCacheIndex ) {
            minCacheIndex = ce.cacheIndex;
            minIndex = i;
          }
          i++;
        }
        
        icsCache[minIndex] = cacheEntry;
        cacheEntry.cacheIndex = icsCacheIndex++;
      }
    
    // Releases the analyser reference after its buffer has been freed.
    imageStreamAnalyser = null;
    
    return shortestImage;
  }
  
  /**
   * The copy methods run after getPDFImageXObject and do nothing when the original itself was
   * returned; they dereference original, so a factory built without one must not call them.
   */
  public void copyIntent () {
    if ( shortestImage != original ) {
      PDFName intent = original.getIntent();
      if ( intent != null )
        shortestImage.setIntent(intent);
    }
  }
  
  public void copyInterpolate () {
    // Sets Interpolate only when the original has it set.
    if ( shortestImage != original && original.isInterpolate() )
      shortestImage.setInterpolate(PDFBoolean.TRUE);
  }
  
  public void copyOPI () {
    if ( shortestImage != original ) {
      PDFDictionary opi = original.getOPI();
      if ( opi != null )
        shortestImage.setOPI(opi);
    }
  }
  
  public void copyMetadata() throws PDFInvalidObjectException {
    if ( shortestImage != original ) {
      // Attaches the original's metadata stream object to the chosen image.
      PDFStream metadata = original.getMetadata();
      if ( metadata != null )
        shortestImage.setMetadata(metadata); 
    }
  }
  
  public void copySMask() {
    if ( shortestImage != original ) {
      // Attaches the original's soft mask stream to the chosen image.
      PDFStream smask = original.getSMask();
      if ( smask != null )
        shortestImage.setSMask(smask);
    }
  }
  
  /**
   * Cached index color space together with its color table; suitable requires the same base color
   * space and every color of the image to be present in the table.
   */
  private class ICSCacheEntry {
    int cacheIndex;
    PDFIndexedColorSpace ics;
    Hashtable colors;
    
    protected boolean suitable ( PDFColorSpace base, Color[] array )
        throws PDFInvalidObjectException 
    {
      if ( ! ics.getBase().equals(base) )
        // this entry is not suitable for our image (different base cs)
        return false;
      
      // A table with fewer colors than the image cannot contain all of them, a quick reject before
      // the per-color lookup.
      if ( colors.size() < array.length )
        // the colors of the old cache entry are not enough
        return false;
      
      // every color of the image must be in the cached index
      for ( int j=0; j<array.length; j++ ) {
        Color color = array[j];
        if ( ! colors.containsKey(color) ) 
          return false;
      }
      
      return true;
    }
  }
  
  /**
   * Pixel value of components bytes, used as both key and value in the color tables; index is its
   * lookup position, -1 until assigned. As an inner class it reads the factory's components field.
   */
  private class Color implements Comparable {
    byte[] value;
    int index;
    
    Color () {
      value = new byte[components];
      index = -1;
    }

    public int hashCode () {
      int code = 0;
      // Up to four components, the bytes are shifted in 8 bits at a time as sign-extended bytes;
      // wider pixels use a base-37 polynomial. Equal values give equal codes because equals
      // compares the same bytes.
      if ( components <= 4 ) {
        for ( int i=0; i<components; i++ )
          code = (code<<8) + value[i];
      } else
        for ( int i=0; i<components; i++ )
          code = 37 * code + value[i];
      return code;
    }

    public boolean equals (Object o) {
      if ( ! (o instanceof Color) )
        return false;
      
      Color other = (Color)o;
      for ( int i=0; i<components; i++ )
        if ( value[i] != other.value[i] )
          return false;
      return true;
    }

    /**
     * Orders colors by their unsigned byte values, first component first; e.g. 0x10,0xFF sorts
     * before 0x11,0x00. getIndex sorts the lookup table with this order.
     */
    public int compareTo (Object o) {
      if ( o == null )
        throw new NullPointerException("Can't compare to null.");
      if ( ! (o instanceof Color) )
        throw new ClassCastException(
            "A Color can not be compared to a "+o.getClass().getName()
            );
      
      Color other = (Color)o;
      for ( int i=0; i<components; i++ ) {
        int diff = (0xFF & value[i]) - (0xFF & other.value[i]);
        if ( diff != 0 )
          return diff;
      }
      
      return 0;
    }
  }
  
  /**
   * Turns an index lookup table into a color table mapping each entry to itself with its position
   * as index; reading stops after hival + 1 entries or at the end of the lookup bytes. Duplicate
   * entries map to the later position.
   */
  protected Hashtable convertICS2Hashtable ( PDFIndexedColorSpace ics ) 
    throws PDFInvalidObjectException 
  {
    int hival = (int)((PDFInteger)ics.get(2)).getInt();
    byte[] lookup = ics.getLookupTable();
    
    Hashtable hashtable = new Hashtable(hival+1);
    int i=0;
    int offset=0;
    while ( i<=hival && offset+components <= lookup.length ) {
      Color color = new Color();
      for ( int j=0; j<components; j++ ) {
        color.value[j] = lookup[offset+j];
      }
      color.index = i;
      offset += components;
      hashtable.put(color,color);
      i++;
    }
    return hashtable;
  }
  
  /**
   * OutputStream that buffers up to bytes samples in memory; on close it optionally collects the
   * distinct colors, and afterwards it serves the index, the color count and replay streams.
   */
  private class ImageStreamAnalyser extends OutputStream {
    /**
     * At most 256 colors, so each pixel's index fits in one byte.
     */
    static final int MAX_INDEX_SIZE = 256;
    
    boolean closed;
    byte[] buffer;
    int offset;
    Hashtable colors;
    Color[] colorArray;
    Hashtable originalColors;
    PDFIndexedColorSpace ics;
    PDFIndexedColorSpace originalICS;
    boolean reusedIndex;
    /**
     * Slot of the reused cache entry, or -1 when the index did not come from the cache.
     */
    int reusedIndexFromCache = -1;
    boolean tryIndexing;
    
    protected ImageStreamAnalyser (boolean tryIndexing) 
      throws PDFInvalidObjectException 
    {
      this.tryIndexing = tryIndexing;
      // The buffer comes from StreamUtils and must be handed back with free(); it is requested
      // with the raw byte count cast to int.
      buffer = StreamUtils.getBuffer2((int)bytes);
      // The original's index is remembered only when indexing is tried.
      if ( tryIndexing && original != null ) {
        PDFColorSpace originalCS = original.getColorSpace();
        if ( originalCS instanceof PDFIndexedColorSpace )
          this.originalICS = (PDFIndexedColorSpace)originalCS;
      }
    }
    
    protected void free () {
      if ( buffer != null ) {
        StreamUtils.freeBuffer2(buffer);
        buffer = null;
      }
    }
    
    /**
     * -1 means either no analysis took place or there were too many colors.
     */
    protected int getNumberOfColors () {
      if ( colors == null )
        // the colors were not analysed, or there are too many
        return -1;
      return colors.size();
    }

    protected boolean reusedIndex () {
      return reusedIndex;
    }
    
    /**
     * Get an index color space for the colors of the image, or 
     * <code>null</code> if none can be created.
     */
    protected PDFIndexedColorSpace getIndex() 
      throws IOException, PDFIOException, PDFInvalidObjectException 
    {
      // Closing first guarantees the color analysis has run.
      close();
      
      if ( ! tryIndexing )
        // we have not collected the colors of the image
        return null;
      
      String csName;
      if ( cs instanceof PDFBaseColorSpace ) {
        int components = cs.getComponents();
        if ( components == 1 )
          csName = "DeviceGray";
        else if ( components == 3 )
          csName = "DeviceRGB";
        else if ( components == 4 )
          csName = "DeviceCMYK";
        else
          csName = "unexpected";
      }
      else {
        csName = cs.getClass().getName();
        int dot = csName.lastIndexOf('.');
        if ( dot >= 0 )
          csName = csName.substring(dot+1);
      }
      
      // No color table after analysis, or more than 256 colors, means no index.
      if ( colors == null || colors.size() > MAX_INDEX_SIZE ) {
        return null;
      }
      
      // Only the four base-capable color space types get an index, matching the check in
      // getOutputStream.
      PDFObject base;
      if ( cs instanceof PDFBaseColorSpace )
        base = (PDFBaseColorSpace)cs;
      else if ( cs instanceof PDFDeviceNColorSpace )
        base = (PDFDeviceNColorSpace)cs;
      else if ( cs instanceof PDFSeparationColorSpace )
        base = (PDFSeparationColorSpace)cs;
      else if ( cs instanceof PDFICCBasedColorSpace )
        base = (PDFICCBasedColorSpace)cs;
      else {
        System.err.println(
            "We shouldn't get here: Tried to create an index for an image "+
            "color space "+cs.getClass().getName()
            );
        return null;
      }
      
      // The colors are copied into an array for the cache and original checks and for sorting.
      int colorCount = colors.size();
      colorArray = new Color[colorCount];
      {
        int index=0;
        Enumeration e = colors.keys();
        while ( e.hasMoreElements() )
          colorArray[index++] = (Color)e.nextElement();
      }
      
      // Cache slots are tried in order; the first entry containing all colors is reused, and its
      // colors table replaces this one so pixel lookups return the cached positions.
      if ( icsCache != null ) {
        // reuse a cached index that contains all colors of this image
        boolean foundCacheEntry = false;
        for ( int i=0; i<icsCache.length; i++ ) {
          ICSCacheEntry entry = icsCache[i];
          if (    entry != null 
               && entry.suitable ( (PDFColorSpace)base, colorArray) )
              {
            reusedIndex = true;
            reusedIndexFromCache = i;
            ics = entry.ics;
            colors = entry.colors; // continue with the old cache entry
            foundCacheEntry = true;
            break;
          }
        }
        
        if ( foundCacheEntry )
          return ics;
      }
      // Otherwise the original's index is reused when it holds every color; its table is built on
      // first use.
      if ( originalICS != null ) {
        if ( originalColors == null )
          originalColors = convertICS2Hashtable( originalICS );
        
        boolean reuse = true; 
        for ( int i=0; i<colorCount; i++ ) {
          Color color = colorArray[i];
          if ( ! originalColors.containsKey(color) ) {
            reuse = false;
            break;
          }
        }
        if ( reuse ) {
          reusedIndex = true;
          ics = originalICS;
          colors = originalColors;
          return ics;
        }
      }
      
      // if we reach this point, we have no reusable index
      Arrays.sort(colorArray);
      
      // A new index lists the colors sorted by unsigned byte values and gives each its position,
      // which getInputStream writes per pixel; e.g. 3 colors give hival 2 and a lookup of 3 ×
      // components bytes.
      int hival = colorCount - 1;
      byte[] lookupTable = new byte[ (hival+1)*components ];

      int offset = 0;
      for ( int i=0; i<colorCount; i++ ) {
        Color color = colorArray[i];
        for ( int j=0; j<components; j++ ) {
          lookupTable[offset+j] = color.value[j];
        }
        color.index = i;
        offset += components;
      }
      
      PDFObject lookup;
      // Lookup tables of up to 82 bytes go inline as a string, up to 190 bytes into an unfiltered
      // stream, and larger ones into a Flate stream.
      if ( lookupTable.length <= 82 ) {
        // use a hex string directly in the object definition
        lookup = new PDFString(lookupTable);
      } else {
        lookup = new PDFStream();
        OutputStream os;
        if ( lookupTable.length <= 190 )
          os = ((PDFStream)lookup).createOutputStream();
        else
          os = ((PDFStream)lookup).createOutputStream(DecodeFilters.FlateDecode, tryHard);
        os.write(lookupTable);
        ((PDFStream)lookup).close();
      }
      
      // Builds the array [/Indexed base hival lookup] that defines the indexed color space.
      PDFArray array = new PDFArray(4);
      array.put(PDFName.INDEXED);
      array.put(base);
      array.put( PDFInteger.getInstance(hival) );
      array.put(lookup);
      
      ics = new PDFIndexedColorSpace(array);

      return ics;
    }
    
    /**
     * Replays the buffer: with an index, each pixel's components are looked up in colors and
     * replaced by one index byte, giving width × height bytes; otherwise the raw buffer is
     * returned and the job copies only job.bytes of it.
     */
    protected InputStream getInputStream(boolean indexed) throws IOException {
      close();
      if ( ics != null && indexed ) {
        // map each pixel to its index in the lookup table
        byte[] indexes = new byte[width*height];
        int offset = 0;
        // One key is reused for every pixel; stored values are separate objects, so getting the
        // key itself back would mean the key had been stored.
        Color key = new Color();
        for ( int i=0; i<indexes.length; i++) {
          
          for ( int j=0; j<components; j++ ) {
            key.value[j] = buffer[offset];
            offset++;
          }
          
          Color value = (Color)colors.get(key);
          // Every buffered color was either added during analysis or checked against the reused
          // table, so a miss is reported as an internal error.
          if ( value == null ) {
            throw new IOException(
                "Internal error: Did not found a color value in a Hashtable "+
                "where we've entered it before."
                );
          }
          
          if ( value == key )
            System.err.println("We shouldn't get here...");
          
          // The index is stored as a byte; ByteArrayInputStream returns it as an unsigned value,
          // so positions 128 to 255 survive.
          indexes[i] = (byte)value.index;
        }
        return new ByteArrayInputStream(indexes);
        
      } else // use the data as it it is
        return new ByteArrayInputStream(buffer);
    }
    
    /**
     * Writes beyond the buffer are silently dropped, so surplus input cannot overflow it.
     */
    public void write(int b) throws IOException {
      if ( closed ) 
        throw new IOException("Writing to a closed stream.");
      if ( offset >= buffer.length ) 
        // ignore data beyond the buffer
        return;
      
      buffer[offset++] = (byte)b;
    }
    
    /**
     * Same argument checks as OutputStream.write, after which the length is clipped to the
     * remaining buffer space.
     */
    public void write(byte[] b, int off, int len) throws IOException {
      if ( closed ) 
        throw new IOException("Writing to a closed stream.");
        
      if (b == null) {
          throw new NullPointerException();
      } else if ((off < 0) || (off > b.length) || (len < 0) ||
                 ((off + len) > b.length) || ((off + len) < 0)) {
          throw new IndexOutOfBoundsException();
      } else if (len == 0) {
          return;
      }
      if ( len > buffer.length - offset )
        len = buffer.length - offset;
      if ( len <= 0 )
        return;
      System.arraycopy(b,off,buffer,offset,len);
      offset += len;
    }
    
    /**
     * Closing twice is harmless; the color analysis runs once, on the first close, and only when
     * indexing is tried.
     */
    public void close() throws IOException {
      if ( closed )
        // closing twice is ok
        return;
      closed = true;
      
      if ( tryIndexing )
        analyseData();
    }

    /**
     * Scans width × height pixels of components bytes each; as soon as a 257th distinct color
     * would be added, the table is dropped and the scan stops.
     */
    private void analyseData() {
      colors = new Hashtable();
      
      int pixels = width*height;
      // value is reused as the lookup key; a fresh copy is stored for each new color so later
      // pixels cannot overwrite stored entries.
      Color value = new Color();
    
      for ( int i=0; i<pixels; i++) {
        
        int off = i*components;
        for ( int j=0; j<components; j++ ) {
          value.value[j] = buffer[off+j];
        }
        
        if ( ! colors.containsKey(value) ) {
          if ( colors.size() >= MAX_INDEX_SIZE ) {
            // too many colors for an index
            colors = null;
            return;
          }
          
          Color color = new Color();
          System.arraycopy(value.value, 0, color.value, 0, components);
          colors.put(color, color);
        }
      }
    }
    
  }

  /**
   * Expands index samples read through the 8-bit sample stream into components bytes each, taken
   * from the lookup table.
   */
  static class IndexColorSpaceFilter extends PS8BitSampleInputStream {
    
    int components;
    byte[] lookup;
    byte[] sample;
    int offset;
    
    IndexColorSpaceFilter (InputStream is, 
                           int bpcOutput, double[] decodeArray,
                           int components, 
                           byte[] lookup) 
      throws IOException 
    {
      super (is, bpcOutput, decodeArray);
      this.components = components;
      this.lookup = lookup;
      // offset starts at components, so the first read fetches a new index.
      offset = components;
      sample = new byte[components];
    }
    
    public int read () throws IOException {
      if ( offset >= components ) {
        int index = super.read();
        if ( index < 0 )
          return index; // return EOF
        
        // An index whose entry lies past the end of the lookup throws; e.g. index 5 with 3
        // components needs at least 18 lookup bytes.
        if ( (index+1)*components > lookup.length )
          throw new IndexOutOfBoundsException(
              "The lookuptable of an indexed image seems to be too short." 
              );
        
        System.arraycopy(lookup, index*components, sample, 0, components);
        // offset 1 records that the first byte of the sample has been returned; the next
        // components − 1 reads return the rest.
        offset = 1;
        return 0xFF & sample[0];
      }
      else
        return 0xFF & sample[offset++];
    }
    
    /**
     * Reads byte by byte through read(); an IOException after the first byte ends the loop and the
     * bytes read so far are returned.
     */
    public int read (byte[] b, int off, int len) throws IOException {
      if (b == null) {
        throw new NullPointerException();
      } else if (off < 0 || len < 0 || len > b.length - off) {
        throw new IndexOutOfBoundsException();
      } else if (len == 0) {
        return 0;
      }
      
      int c = read();
      if (c == -1) {
        return -1;
      }
      b[off] = (byte)c;
      
      int i = 1;
      try {
        for (; i < len ; i++) {
          c = read();
          if (c == -1) {
            break;
          }
          b[off + i] = (byte)c;
        }
      } catch (IOException ee) {
      }
      return i;
    }
  }
  
  /**
   * Get the data of an image with an indexed color space, converted to the
   * base color space of the index.
   */
  public static InputStream convertIndexesToColor ( PDFImageXObject image )
      throws PDFInvalidObjectException, PDFIOException, IOException
  {
    // Returns a stream of base color space samples for an indexed image; any other image is
    // rejected with PDFInvalidObjectException.
    PDFColorSpace cs = image.getColorSpace();
    if ( ! (cs instanceof PDFIndexedColorSpace) )
      throw new PDFInvalidObjectException(
          "convertIndexesToColor() processes only images with indexed color space."
          );
    PDFIndexedColorSpace ics = (PDFIndexedColorSpace)cs;
    
    PDFColorSpace baseCS = ics.getBase();
    int components = baseCS.getComponents();
    byte[] lookup = ics.getLookupTable();
    
    double[] decode;
    // The image's decode array is passed to the sample stream unless the color space is ICC-based,
    // in which case null is passed.
    if ( cs instanceof PDFICCBasedColorSpace )
      decode = null;
    else
      decode = image.getDecode().getDoubleArray();
    
    // The content is read through the 8-bit sample filter first and then expanded from indexes to
    // base color samples.
    InputStream is = image.getContent(true);
    is = new IndexColorSpaceFilter(is, 8, decode, components, lookup);
    
    return is;
  }
  
  /**
   * Lower bounds of the size ranges for the statistics, matching the bytes limits of the tables in
   * createPDFImageXObject: 0 to 1000, 1000 to 2000 and so on, with 400000 upward as the last
   * range.
   */
  private static final int[] testThresholds = { 0, 1000, 2000, 8000, 40000, 400000 };
  private static int[] testedCountImages = new int[testThresholds.length];
  /**
   * Totals indexed by size range, component group (gray, RGB, other) and test encoding.
   */
  private static long[][][] testedTotalUncompressedSize = new long[testThresholds.length][3][TEST_COUNT];
  private static long[][][] testedTotalCompressedSize = new long[testThresholds.length][3][TEST_COUNT];
  private static int[][][] testedImageCount = new int[testThresholds.length][3][TEST_COUNT];
  
  /**
   * Compress an image with all methods and add the resulting sizes to the
   * statistics.
   */
  private static void testCompressionOfImages ( PDFImageXObject image )
      throws PDFException, IOException
  {
    // Only 8-bit, non-mask, non-indexed images with 1, 3 or 4 components and no Matte soft mask
    // are measured.
    if ( image.isImageMask() )
      return;
    int bits = (int)image.getBitsPerComponent().getInt();
    if ( bits != 8 )
      return;
    PDFStream smask = image.getSMask();
    if ( smask != null ) {
      PDFObject matte = smask.get(MATTE);
      if ( matte != null )
        return;
    }
    PDFColorSpace imageColorSpace = image.getColorSpace();
    int components = imageColorSpace.getComponents();
    if ( components == 2 || components > 4 )
      return;
    if ( imageColorSpace instanceof PDFIndexedColorSpace )
      return;
    
    double[] decode;
    if ( imageColorSpace instanceof PDFICCBasedColorSpace )
      decode = null;
    else
      decode = image.getDecode().getDoubleArray();
    
    PDFInteger width = image.getWidth();
    PDFInteger height = image.getHeight();
    InputStream is = image.getContent(true);
    is = new PS8BitSampleInputStream(is, 8, decode);
    
    PDFImageXObject[] images = new PDFImageXObject[TEST_COUNT];
    for ( int i=0; i<TEST_COUNT; i++ ) {
      images[i] = new PDFImageXObject();
      images[i].setWidth(width);
      images[i].setHeight(height);
      images[i].setBitsPerComponent(PDFInteger.EIGHT);
      images[i].setColorSpace(imageColorSpace);
    }
    
    // 0: flate, 1: flate with predictor 2, 2: LZW, 3: LZW with predictor 2,
    // 4..24: jpeg with quality 0, 5, ..., 100
    OutputStream[] oss = new OutputStream[TEST_COUNT];
    long imageSize = width.getInt() * height.getInt() * components;
    boolean tryHard = false;
    // Each encoding is attempted only if the raw size exceeds that filter's overhead estimate;
    // skipped slots stay null and are not counted.
    if ( imageSize > getOverheadForFilter(DecodeFilters.FlateDecode, null, components) )
      oss[0] = images[0].createOutputStream(DecodeFilters.FlateDecode, false);
    else
      oss[0] = null;
    
    PDFDictionary decodeParms = new PDFDictionary(3);
    decodeParms.put( PDFStream.KEY_Predictor, PDFInteger.TWO );
    if ( width.getInt() != 1 )
      decodeParms.put( PDFStream.KEY_Columns, width );
    if ( components != 1 )
      decodeParms.put( PDFStream.KEY_Colors, PDFInteger.getInstance(components) );
    
    if ( imageSize > getOverheadForFilter(DecodeFilters.FlateDecode, decodeParms, components) )
      oss[1] = images[1].createOutputStream(DecodeFilters.FlateDecode, decodeParms, false);
    else
      oss[1] = null;
    if ( imageSize > getOverheadForFilter(DecodeFilters.LZWDecode, null, components) )
      oss[2] = images[2].createOutputStream(DecodeFilters.LZWDecode, false);
    else
      oss[2] = null;
    if ( imageSize > getOverheadForFilter(DecodeFilters.LZWDecode, decodeParms, components) )
      oss[3] = images[3].createOutputStream(DecodeFilters.LZWDecode, decodeParms, false);
    else
      oss[3] = null;
    
    int jpegOverhead = getOverheadForFilter(DecodeFilters.DCTDecode, null, components);
    // Slots 4 to 24 hold JPEG at quality i × 5, with i running from 0 to 20.
    for ( int i=0; i<=20; i++ ) {
      images[4+i].getStreamDictionary().put( 
          PDFStream.JPGQUALITY, PDFInteger.getInstance(i*5) 
      );
      if ( components >= 5 )
        oss[4+i] = null;
      else if ( imageSize > jpegOverhead )
        oss[4+i] = images[4+i].createOutputStream(DecodeFilters.DCTDecode, false);
      else
        oss[4+i] = null;
    }
    
    for ( int i=0; i<oss.length; i++ ) {
      if ( oss[i] != null )
        oss[i] = new PS8BitSampleOutputStream(oss[i]);
    }
    
    // Samples are read one row at a time and written to every open encoder; the last row tolerates
    // a read error on its final byte.
    byte[] buffer = new byte[ (int)width.getInt() * components ];
    long originalStreamLength = 0;
    for ( int y=0; y<height.getInt(); y++ ) {
      int n;
      if ( y == height.getInt()-1 )
        n = StreamUtils.readExactlyIgnoringErrorsOnLastByte(is, buffer, 0, buffer.length, components);
      else
        n = StreamUtils.readExactly(is, buffer);
      // A short read ends the copy; originalStreamLength counts only the bytes actually read.
      if ( n <= 0 ) {
        System.err.println("Image data too short.");
        break;
      }
      originalStreamLength += n;
      for ( int i=0; i<oss.length; i++ ) {
        if ( oss[i] != null )
          oss[i].write(buffer);
      }
    }
    is.close();
    for ( int i=0; i<oss.length; i++ ) {
      if ( oss[i] != null )
        images[i].close();
    }
    
    // print a character for the size range of the image
    int j = 0;
    // Finds the size range: e.g. 1500 bytes pass j 0 because 1500 >= 1000, stop at j 1 because
    // 1500 < 2000, and print 'b' for gray, 'B' for RGB or 1 otherwise.
    while ( j < testThresholds.length ) {
      if ( j+1 < testThresholds.length && originalStreamLength >= testThresholds[j+1] ) {
        j++;
        continue;
      }
      testedCountImages[j]++;
      if ( components == 1 )
        System.out.print( (char)('a'+j) );
      else if ( components == 3 )
        System.out.print( (char)('A'+j) );
      else
        System.out.print(j);
      break;
    }
    
    // Two-component images never reach this point, so group 2 collects four-component images.
    int componentIndex;
    switch ( components ) {
    case 1:  componentIndex = 0; break;
    case 3:  componentIndex = 1; break;
    default: componentIndex = 2; break;
    }
    
    for ( int i=0; i<TEST_COUNT; i++ ) {
      if ( oss[i] != null ) {
        long compressedSize = images[i].getLength(true);
        // Same range search as above, adding the raw size, compressed size and one image to the
        // matching range.
        for ( int range=0; range<testThresholds.length; range++ ) {
          if ( range+1 >= testThresholds.length || originalStreamLength < testThresholds[range+1] ) {
            testedTotalUncompressedSize[range][componentIndex][i] += originalStreamLength;
            testedTotalCompressedSize[range][componentIndex][i] += compressedSize;
            testedImageCount[range][componentIndex][i]++;
            break;
          }
        }
      }
    }
  }
  
  /**
   * Walks a resources dictionary recursively into form XObjects and measures every image;
   * processed records visited resources and XObject dictionaries so none is handled twice and
   * cycles end.
   */
  private static void testCompressionOfImages ( Hashtable processed, PDFResources res )
      throws PDFException, IOException
  {
    if ( res == null || processed.containsKey(res) )
      return;
    processed.put(res, res);
    
    PDFDictionary xobjects = res.getXObjectDict();
    if ( xobjects == null || processed.containsKey(xobjects) )
      return;
    processed.put(xobjects, xobjects);
    
    Enumeration keys = xobjects.keys();
    while ( keys.hasMoreElements() ) {
      PDFName key = (PDFName)keys.nextElement();
      PDFObject obj = xobjects.get(key);
      if ( PDFFormXObject.isInstance(obj) ) {
        PDFFormXObject form;
        if ( obj instanceof PDFFormXObject )
          form = (PDFFormXObject)obj;
        else
          form = PDFFormXObject.getInstance(obj);
        PDFResources formResources = form.getResources();
        if ( formResources != null && ! processed.containsKey(formResources) )
          testCompressionOfImages(processed, formResources);
      }
      else if ( PDFImageXObject.isInstance(obj) ) {
        PDFImageXObject image;
        if ( obj instanceof PDFImageXObject )
          image = (PDFImageXObject)obj;
        else
          image = PDFImageXObject.getInstance(obj);
        testCompressionOfImages(image);
      }
      else
        System.out.println("Unknown type of XObject.");
    }
  }
  
  /**
   * Processes every .pdf file in the working directory page by page, then prints Java source for
   * the compression tables; an error in one file is printed and the next file is processed.
   */
  private static void testCompressionOfImagesForCurrentDir () {
    System.out.println("This is a test program for the class PDFImageXObjectFactory.\nIt will process all PDF files in the current directory, trying\nto compress all images contained in these files using different\ncompression methods, and create some Java code containing statistics\nabout the effectiveness of those methods.\n\nStarting to process files now...");
    File currentDir = new File(".");
    String[] files = currentDir.list();
    for ( int i=0; i<files.length; i++ ) {
      String filename = files[i];
      if ( filename.endsWith(".pdf") || filename.endsWith(".PDF") ) {
        try {
          System.out.println("Processing "+filename+" (file "+(i+1)+"/"+files.length+")");
          PDF pdf = new PDF(filename);
          for ( int page=1; page<=pdf.getPageCount(); page++ ) {
            PDFPage pdfPage = pdf.getPage(page);
            PDFResources res = pdfPage.getResources();
            testCompressionOfImages(new Hashtable(), res);
          }
          System.out.println();
        } catch ( Exception e ) {
          System.out.println("\nException while processing file '"+filename+"': "+e);
          e.printStackTrace(System.out);
        }
      }
    }
    
    System.out.println();
    System.out.println("Some code to insert into the method createPDFImageXObject():");
    System.out.println();
    System.out.println("/////////////////////////////////////////////////////////////////");
    System.out.println("// Start of autogenerated code...");
    System.out.println("// The numbers (and code) below where created by running the method");
    System.out.println("// testCompressionOfImagesForCurrentDir() over "+files.length+" PDF files.");
    System.out.println("// The numbers represent the measured average compression rates");
    System.out.println("// for different compression methods and different image sizes.");
    System.out.println("// The compression rates have been calculated after the known overhead");
    System.out.println("// was subtracted from the resulting stream length.");
    System.out.println("// As value for flate we use flate with predictor 2, since this usually");
    System.out.println("// results in a better compression.");
    System.out.println("float cf;        // the measured flate (predictor 2) compression");
    System.out.println("float cj1, cj2;  // two measured jpeg compression values");
    System.out.println("int index = jpegQuality/5;");
    System.out.println("int m = jpegQuality % 5;");
    for ( int c=0; c<3; c++ ) {
      int overheadDCTStream;
      if ( c == 0 ) {
        overheadDCTStream = OVERHEAD_DCT_STREAM_GRAY;
        System.out.println("if ( components == 1 ) {");
      } else if ( c == 1 ) {
        overheadDCTStream = OVERHEAD_DCT_STREAM_RGB;
        System.out.println("} else if ( components == 3 ) {");
      } else {
        overheadDCTStream = OVERHEAD_DCT_STREAM_CMYK;
        System.out.println("} else { // components == 4");
      }
      for ( int j=0; j<testThresholds.length; j++ ) {
        System.out.print("  ");
        if ( j > 0 )
          System.out.print("} else ");
        if ( j+1 < testThresholds.length )
          System.out.println("if ( bytes <= "+testThresholds[j+1]+" ) {");
        else
          System.out.println("{ // bytes > "+testThresholds[testThresholds.length-1]);
        
        long tcs = testedTotalCompressedSize[j][c][1];
        int ic = testedImageCount[j][c][1];
        long ts = testedTotalUncompressedSize[j][c][1];
        // cf uses slot 1, Flate with predictor 2, after subtracting a fixed per-image stream
        // overhead; e.g. 10 images with 100000 raw and 30080 compressed bytes give (30080 − 80) /
        // 100000 = 0.3.
        float cf = (float)(tcs - ic*OVERHEAD_FLATE_STREAM) / ts;
        System.out.println("      cf = "+cf+"f;");
        System.out.println("      float[] jpgCompressionRates = {");
        for ( int i=4; i<TEST_COUNT; i++ ) {
          tcs = testedTotalCompressedSize[j][c][i];
          ic = testedImageCount[j][c][i];
          ts = testedTotalUncompressedSize[j][c][i];
          // JPEG ratios subtract the per-image DCT stream overhead of the component group before
          // dividing by the raw total.
          float value = (float)(tcs - ic*overheadDCTStream) / ts;
          String comma = ( i < TEST_COUNT-1 ) ? "," : " ";
          System.out.println("          "+value+"f"+comma+" // measured for "+5*(i-4)+"% ("
              +ic+" images tested)");
        }
        System.out.println("      };");
        System.out.println("      cj1 = jpgCompressionRates[index];");
        System.out.println("      cj2 = ( m > 0 )  ?  jpgCompressionRates[index+1]  :  cj1;");
      }
      System.out.println("  }");
    }
    System.out.println("}");
    System.out.println("float cj;");
    System.out.println("if ( m > 0 )");
    System.out.println("    cj = cj1 + m*(cj2-cj1)/5.0f;");
    System.out.println("else");
    System.out.println("    cj = cj1;");
    System.out.println("// ...end of autogenerated code.");
    System.out.println("/////////////////////////////////////////////////////////////////");
  }
  
  /**
   * Measure the time to compress the image data with and without a separate
   * thread.
   */
  private long[] testThreadOverheadInternal ( byte[] buffer )
      throws PDFInvalidObjectException, PDFIOException, IOException
  {
    // Forty runs cycle through four modes by i % 4: 0 Flate with predictor 2 here, 1 JPEG here, 2
    // Flate with predictor 2 on a pool thread, 3 JPEG on a pool thread; each mode's times are
    // summed in nanoseconds.
    long[] ns = new long[4];
    for ( int i=0; i<40; i++ ) {
      FinishAnalyserJob job = new FinishAnalyserJob();
      job.image = new PDFImageXObject(
          new PDFStream(),
          PDFInteger.getInstance(width),
          PDFInteger.getInstance(height),
          PDFInteger.EIGHT,
          PDFBaseColorSpace.DEVICECMYK
      );
      job.bytes = width*height*4;
      job.is = new ByteArrayInputStream(buffer);
      job.os = new ByteArrayOutputStream();
      boolean useThread = false;
      // Cases 2 and 3 set useThread and fall through to the encoder setup of cases 0 and 1.
      switch ( i % 4 ) {
      case 2:
        useThread = true;
        // falls through
      case 0:
        {
          PDFDictionary decodeParms = new PDFDictionary(3);
          decodeParms.put( PDFStream.KEY_Predictor, PDFInteger.TWO );
          decodeParms.put( PDFStream.KEY_Columns, PDFInteger.getInstance(width) );
          decodeParms.put( PDFStream.KEY_Colors, PDFInteger.FOUR );
          job.os = job.image.createOutputStream(
              DecodeFilters.FlateDecode, decodeParms, tryHard
          );
          break;
        }
      case 3:
        useThread = true;
        // falls through
      case 1:
        job.image.getStreamDictionary().put( 
            PDFStream.JPGQUALITY, PDFInteger.getInstance(jpegQuality) 
        );
        job.os = job.image.createOutputStream(DecodeFilters.DCTDecode, tryHard);
        break;
      default:
        break;
      }
      
      // Only the copy is timed; closing the streams and image happens outside the measured
      // interval.
      long start = System.nanoTime();
      if ( useThread ) {
        FinishAnalyserJobThread.runJob(job);
        FinishAnalyserJobThread.waitForJob(job);
      } else
        StreamUtils.copy(job.is, job.os, job.bytes);
      long end = System.nanoTime();
      ns[i % 4] += end - start;
      
      job.os.close();
      job.image.close();
      job.is.close();
    }
    
    System.out.println("10 runs with "+bytes+" bytes:");
    System.out.println("  flateP2 without thread "+ns[0]+" ns");
    System.out.println("  jpeg    without thread "+ns[1]+" ns");
    System.out.println("  flateP2 with    thread "+ns[2]+" ns");
    System.out.println("  jpeg    with    thread "+ns[3]+" ns");
    System.out.println();
    return ns;
  }
  
  private static void testThreadOverhead () 
      throws PDFInvalidObjectException, IOException, PDFIOException
  {
    // Square CMYK images of 1 to 30 pixels per side; the 3600-byte buffer is exactly 30 × 30 × 4
    // bytes, filled with one repeated sample.
    int MIN_SIZE = 1;
    int MAX_SIZE = 30;
    byte[] buffer = new byte[3600];
    for ( int i=0; i<buffer.length; i+=4 ) {
      buffer[i+0] = 100;
      buffer[i+1] = 120;
      buffer[i+2] = 30;
      buffer[i+3] = 10;
    }
    
    int flateP2BreakEven = 0;
    int jpegBreakEven = 0;
    for ( int w=MIN_SIZE; w<=MAX_SIZE; w++ ) {
      PDFImageXObjectFactory imageFactory = new PDFImageXObjectFactory(
          null, w, w, PDFBaseColorSpace.DEVICECMYK, false, false, 100, false, false
      );
      long[] ns = imageFactory.testThreadOverheadInternal(buffer);
      int bytes = w*w*4;
      // The break-even size is the first one at which the threaded time is below twice the direct
      // time.
      if ( flateP2BreakEven == 0 && ns[2] < 2*ns[0] )
        flateP2BreakEven = bytes;
      if ( jpegBreakEven == 0 && ns[3] < 2*ns[1] )
        jpegBreakEven = bytes;
    }
    System.out.println("Break even point for flateP2 at "+flateP2BreakEven+" bytes:");
    System.out.println("Break even point for jpeg at "+jpegBreakEven+" bytes:");
    System.out.println("Hint: We observed that the jpeg library has problems with running");
    System.out.println("      in a different thread. Therefore I doubt the result for jpeg");
    System.out.println("      is correct. Possibly the image data was not really processed.");
  }
  
  /**
   * Print the stream length of a single sample compressed with each filter.
   */
  private static void testFilterOverhead () throws IOException, PDFIOException {
    // Encodes a single 1 × 1 sample for gray, RGB and CMYK with each filter and prints the stream
    // lengths; two components are skipped.
    int JPGQUALITY = 75;
    byte[] cmykSample = { 12, 8, 42, 57 };
    byte[] rgbSample = { 12, 8, 42 };
    byte[] graySample = { 42 };
    System.out.println();
    for ( int components=1; components<=4; components++ ) {
      byte[] sample;
      String csname;
      PDFBaseColorSpace cs;
      switch ( components ) {
      case 1:
        sample = graySample;
        csname = "gray";
        cs = PDFBaseColorSpace.DEVICEGRAY;
        break;
      case 2:
        continue;
      case 3:
        sample = rgbSample;
        csname = "RGB";
        cs = PDFBaseColorSpace.DEVICERGB;
        break;
      default:
        sample = cmykSample;
        csname = "CMYK";
        cs = PDFBaseColorSpace.DEVICECMYK;
        break;
      }
      
      // The DCT stream dictionary gets quality, width, height and color space entries before its
      // output stream is created.
      PDFStream streamjpg = new PDFStream();
      PDFDictionary streamjpgDict = streamjpg.getStreamDictionary();
      streamjpgDict.put( PDFStream.JPGQUALITY, PDFInteger.getInstance(JPGQUALITY) );
      streamjpgDict.put( PDFStream.KEY_Width, PDFInteger.getInstance(1) );
      streamjpgDict.put( PDFStream.KEY_Height, PDFInteger.getInstance(1) );
      streamjpgDict.put( PDFStream.KEY_ColorSpace, cs );
      OutputStream osjpg = new PS8BitSampleOutputStream(
          streamjpg.createOutputStream(DecodeFilters.DCTDecode, true)
      );
      PDFStream streamflate = new PDFStream();
      OutputStream osflate = new PS8BitSampleOutputStream(
          streamflate.createOutputStream(DecodeFilters.FlateDecode, true)
      );
      PDFStream streamlzw = new PDFStream();
      OutputStream oslzw = new PS8BitSampleOutputStream(
          streamlzw.createOutputStream(DecodeFilters.LZWDecode, true)
      );
      PDFStream streamuncompressed = new PDFStream();
      OutputStream osuncompressed = new PS8BitSampleOutputStream(
          streamuncompressed.createOutputStream()
      );
      
      osjpg.write(sample);
      osflate.write(sample);
      oslzw.write(sample);
      osuncompressed.write(sample);
      
      // Sample streams are closed before their PDF streams so that getLength sees all written
      // data.
      osjpg.close();
      osflate.close();
      oslzw.close();
      osuncompressed.close();
      
      streamjpg.close();
      streamflate.close();
      streamlzw.close();
      streamuncompressed.close();
      
      System.out.println("size of 1 "+csname+" sample after compression");
      System.out.println("  using DCT:    "+streamjpg.getLength(true));
      System.out.println("  using Flate:  "+streamflate.getLength(true));
      System.out.println("  using LZW:    "+streamlzw.getLength(true));
      System.out.println("  uncompressed: "+streamuncompressed.getLength(true));
    }
  }
  
  public static void main ( String[] args ) {
    // Runs headless, sets up error reporting, gathers statistics for the current directory and
    // prints the elapsed seconds; any Throwable is reported through ErrorManager as fatal.
    ArtCom.setHasGUI(false);
    PDFAppErrorDisplayDevice.initErrorManager(args, "PDFImageXObjectFactory");
    long startTime = System.currentTimeMillis();
    try {
      testCompressionOfImagesForCurrentDir();
    } catch ( Throwable t ) {
      ErrorManager.showError("failed: "+t.getMessage(), ErrorManager.FATAL_EXIT, t);
    }
    long endTime = System.currentTimeMillis();
    System.out.println("Finished after "+(endTime-startTime)/1000.0+" seconds.");
  }
}

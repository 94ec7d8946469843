/*
 * Re-encodes 8-bit image XObjects found in page content and puts the new image into the content
 * object in place of the old one. exec settles each setting, taking a fetched parameter when one
 * is present and the field value otherwise, then hands them to recompressImage. recompressImage
 * reads the decoded samples, expanding indexed images to their base colour space, and streams them
 * through a PDFImageXObjectFactory that may be forced to JPEG. It then carries attributes and the
 * mask over to the new image. main is a standalone driver that runs the action on every XObject of
 * each page of a PDF and saves the result.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObjectFactory;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFXObject;
import de.ralvimex.std.ps.filter.PS8BitSampleInputStream;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.Percentage;
import de.ralvimex.std.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class ImageToJpegAction extends Action {

  // parameters
  private Boolean allowJpeg = Boolean.TRUE;
  /**
   * Held as a fraction from 0 to 1; exec turns it into the 0 to 100 integer the factory takes.
   */
  private Percentage jpegQuality = new Percentage(0.75d, 0d, 1d);
  private Boolean tryHard = Boolean.TRUE;
  private Boolean allowLZW = Boolean.FALSE;

  // keys
  private static final String ALLOWJPEG = "allowJpeg";
  private static final String JPEGQUALITY = "jpegQuality";
  private static final String TRYHARD = "tryHard";
  private static final String ALLOWLZW = "allowLZW";


  /**
   * Subjects that are not XObjects, and XObjects that are not images, are left unchanged.
   */
  public void exec(Subject subject, CTM ctm, PDFResources pageResources) throws Exception {
    if(subject instanceof XObject) {
      XObject xObject = (XObject)subject;
      if(xObject.isImage()) {

        // get colour space
        XObject.ImageXObjectDescriptor imageDescriptor = ((XObject.ImageXObjectDescriptor)xObject.getDescriptorBean());
        PDFColorSpace cs = imageDescriptor.getColorSpace();
        PDFImageXObject image = (PDFImageXObject) xObject.getXObject();
        // Any depth other than 8, for example 1-bit or 16-bit images, returns here before any
        // parameter is read.
        int bpc = (int)image.getBitsPerComponent().getInt();
        // only 8 bit data is handled
        if(bpc != 8) {
          return;
        }
        String allowJpegVar = fetchParameter(ALLOWJPEG);
        boolean allowJpeg;
        if(allowJpegVar == null) {
          // Without an override, the values set on the action's fields are used. Only the
          // exact lowercase "true" enables a flag, so "TRUE" disables it.
          allowJpeg = this.allowJpeg.booleanValue();
        }
        else {
          allowJpeg = allowJpegVar.equals("true");
        }
        Percentage lJpegQuality;
        String jpegQualityVar = fetchParameter(JPEGQUALITY);
        if(jpegQualityVar == null) {
          lJpegQuality = jpegQuality;
        }
        else {
          // A fetched override string is parsed with Percentage.valueOf and replaces the field
          // value for this call only.
          lJpegQuality = Percentage.valueOf(jpegQualityVar);
        }
        boolean tryHard;
        String tryHardVar = fetchParameter(TRYHARD);
        if(tryHardVar == null) {
          tryHard = this.tryHard.booleanValue();
        }
        else {
          tryHard = tryHardVar.equals("true");
        }
        boolean allowLZW;
        String allowLZWVar = fetchParameter(ALLOWLZW);
        if(allowLZWVar == null) {
          allowLZW = this.allowLZW.booleanValue();
        }
        else {
          allowLZW = allowLZWVar.equals("true");
        }
        // Quality is rounded to the nearest integer percent: 0.75 gives 75.5, which truncates to
        // 75, and 0.996 gives 100.1, which gives 100.
        recompressImage(xObject, cs, bpc, allowJpeg, (int) (lJpegQuality.getValue() * 100 + 0.5), tryHard, allowLZW);
      }
    }
  }

  /**
   * Builds the replacement image and installs it in xObject. Each early return leaves the original
   * image in place. The 8-bit check is repeated here, so the method also returns unchanged when it
   * is called with another depth.
   */
  private void recompressImage(
    XObject xObject,
    PDFColorSpace cs,
    int bpc,
    boolean allowJpeg,
    int jpegQuality,
    boolean tryHard,
    boolean allowLZW
  ) throws IOException, PDFInvalidObjectException, PDFIOException {
    // only 8 bit data is handled
    if(bpc != 8) {
      return;
    }
    PDFXObject xObjectStream = xObject.getXObject();
    PDFImageXObject image = (PDFImageXObject) xObjectStream;
    // Images whose stored encoding cannot be read are kept as they are.
    if(image.usesUnsupportedEncoding()) {
      return;
    }
    double[] decode;
    // ICC-based images get no decode array, so their samples pass through the sample stream
    // without one. All other colour spaces use the image's Decode values.
    if(cs instanceof PDFICCBasedColorSpace) {
      decode = null;
    }
    else {
      decode = image.getDecode().getDoubleArray();
    }

    PDFObject mask = image.getMask();
    // noIndex is true whenever the image has any mask, and it is passed on to the factory.
    boolean noIndex = mask != null;
    InputStream is;
    if(cs instanceof PDFIndexedColorSpace) {
      // Indexed images that carry a mask are skipped entirely.
      if(mask != null) {
        return;
      }
      PDFIndexedColorSpace ics = (PDFIndexedColorSpace)cs;
      // From here on cs is the base space. The factory and the component count in copyImage
      // therefore describe expanded colour samples, not index values.
      cs = ics.getBase();
      is = PDFImageXObjectFactory.convertIndexesToColor(image);
    }
    else {
      is = image.getContent(true);
      is = new PS8BitSampleInputStream(is, 8, decode);
    }
    int width = (int)image.getWidth().getInt();
    int height = (int)image.getHeight().getInt();
    // The factory takes the original image as its source, which the later copy calls read from.
    PDFImageXObjectFactory imageFactory = new PDFImageXObjectFactory(image, width, height, cs, noIndex, false, jpegQuality, tryHard, allowLZW);
    if (allowJpeg) {
      imageFactory.setForceJpeg();
    }
    // The factory is switched to recompressing before its output stream is obtained and filled.
    imageFactory.setJustRecompressing();
    OutputStream os = imageFactory.getOutputStream();
    // Copies width × height pixels of cs.getComponents() samples each; for an indexed image with
    // an RGB base, that is 3 samples per pixel.
    StreamUtils.copyImage(is, os, width, height, cs.getComponents());
    // The new image is fetched before the copy calls, which then carry the intent, interpolate,
    // metadata, OPI and soft mask entries over from the source image.
    PDFImageXObject newImage = imageFactory.getPDFImageXObject();
    imageFactory.copyIntent();
    imageFactory.copyInterpolate();
    imageFactory.copyMetadata();
    imageFactory.copyOPI();
    imageFactory.copySMask();
    if(mask instanceof PDFArray) {
      int components = cs.getComponents();
      // A colour-key mask array is rewritten through the same decode array used for the samples,
      // with the component count of the current cs and with 8 bits both in and out.
      PDFArray newMask = PDFImageXObject.applyDecodeArray((PDFArray) mask, decode, components, bpc, 8);
      newImage.setMask(newMask);
    }
    else if(mask instanceof PDFStream) {
      // A stencil-mask stream is reused unchanged for the new image.
      newImage.setMask((PDFStream)mask);
    }

    // The new image takes the old one's place in the content object, so a content sequence holding
    // this object now refers to it.
    xObject.setXObject(newImage);
  }

  public String toString() {
    return getMessage("displayName");
  }

  public Class subjectType() {
    return ContentObject.class;
  }

  public Percentage getJpegQuality() {
    return jpegQuality;
  }
  public void setJpegQuality(Percentage jpegQuality) {
    this.jpegQuality = jpegQuality;
  }

  public Boolean getTryHard() {
    return tryHard;
  }
  public void setTryHard(Boolean flag) {
    this.tryHard = flag;
  }

  public Boolean getAllowJpeg() {
    return allowJpeg;
  }
  public void setAllowJpeg(Boolean flag) {
    allowJpeg = flag;
  }

  public Boolean getAllowLZW() {
    return allowLZW;
  }
  public void setAllowLZW(Boolean flag) {
    allowLZW = flag;
  }

  /**
   * Each parameter is registered with the current field value as its default string, before the
   * superclass registers its own parameters.
   */
  public void registerParameters(String traverseKey) {
    registerParameter(ALLOWJPEG, traverseKey, Boolean.class, getAllowJpeg().toString());
    registerParameter(JPEGQUALITY, traverseKey, Percentage.class, getJpegQuality().toString());
    registerParameter(TRYHARD, traverseKey, Boolean.class, getTryHard().toString());
    super.registerParameters(traverseKey);
  }

  /**
   * Runs the action on every XObject of each page of an input PDF and writes the changed document
   * to an output file. Any Throwable is reported through ErrorManager with FATAL_EXIT.
   */
  public static void main(String[] args) {
    try {
      System.err.println("This is the ImageToJpegAction test program...");
      ImageToJpegAction action = new ImageToJpegAction();
      PDFAppErrorDisplayDevice.initErrorManager(args, "ImageToJpegAction test program");
      PDF pdf = new PDF("/projects/tmp/ImageToJpegAction-in.pdf");
      Enumeration pages = pdf.getPages();
      int pageCount = 0, xObjectCount = 0;
      while(pages.hasMoreElements()) {
        System.err.println("processing page " + ++pageCount);
        PDFPage page = (PDFPage)pages.nextElement();
        ContentObjectSequence content = page.getContentSequence();
        for(int i = 0; i < content.size(); i++) {
          ContentObject object = content.get(i);
          if(object instanceof XObject) {
            System.err.println("processing xObject " + ++xObjectCount);
            // A null CTM is passed; exec hands it on without using it.
            action.exec((XObject)object, null, page.getResources());
          }
        }
        // The page is given the processed sequence once all of its objects are handled.
        page.setContentSequence(content);
      }
      pdf.setProducer("ImageToJpegAction test program");
      System.err.println("saving output file...");
      pdf.writeToFile("/projects/tmp/ImageToJpegAction-out.pdf");
      pdf.close();
      System.err.println("ImageToJpegAction ready");
    }
    catch(Throwable t) {
      ErrorManager.showError("ImageToJpegAction failed: " + t.getMessage(), ErrorManager.FATAL_EXIT, t); //$NON-NLS-1$
    }
  }

}

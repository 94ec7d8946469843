/*
 * Translates PDF content-stream drawing operations into PostScript text written to an output
 * stream, framed by DSC (Document Structuring Conventions) comments. Callers set options through
 * the setters, call beginDocument, then a beginPage/endPage pair around each page's drawing calls,
 * and finally close, which writes the trailer and closes the stream. Text lines go through
 * writeln, which limits them to 255 characters; DSC comments go through writeDSCComment, which
 * wraps long keyword lists. Prolog and setup code is copied verbatim from files picked by
 * getPPDCodeFileName, and PDF operators without a PostScript mapping here either do nothing or
 * throw PDFException through err.
 */
package de.ralvimex.std.pdf.pdftops;

import de.ralvimex.ppdreader.PPD_ReaderConstants;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.interpreter.AbstractGState;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.objects.PDFXObject;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.pdf.utilities.TypeCheck;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.filter.ASCII85EncodeFilter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * This class supports the typical PS-Language Operators.
 *
 */

 
public class PSOutputGraphics implements PDFGraphics {
    
    /**
     * Receives every byte: text from writeln, copied code files and raw or ASCII85 image data; it
     * is closed only by writeDSCTrailer.
     */
    private OutputStream os;
    /**
     * Written to the LanguageLevel header; 2 or more selects selectfont and allows image output,
     * while lower levels fall back to findfont/scalefont/setfont and reject images.
     */
    private int languageLevel;
    private String title;
    /**
     * One-based ordinal written into each %%Page comment and incremented by each endPage, so after
     * n pages it holds n+1.
     */
    private int virtualPageNumber = 1;
    /**
     * Has no default and must be set before close, because writeDSCTrailer reads its four corners.
     */
    private PDFRectangle boundingBox = null;
    /**
     * Supplies bruttowidth and bruttoheight in the document setup, so it must be set before
     * beginDocument.
     */
    private PDFRectangle defaultPageSize = PDFLibConfig.getDefaultPaperFormat();
    /**
     * Device and setting name the subdirectories under DIR_DEVICE that hold device-specific code
     * files.
     */
    private String ppdDevice = null;
    private String ppdSetting = null;
    private boolean usePPD = false;
    /**
     * When true, image data is written raw inside BeginData/EndData and the header declares
     * clean8Bit; otherwise it is ASCII85-encoded and the header declares clean7Bit.
     */
    private boolean binary = false;
    /**
     * When true, each page setup emits CenterTranslation.
     */
    private boolean center = false ;
    
    /**
     * Only stores the stream and level and sets a default title; nothing is written until
     * beginDocument.
     */
    public PSOutputGraphics(OutputStream os, int languageLevel) {
        this.os = os;
        this.languageLevel = languageLevel;
        title = "PostScript from the ArtCom Java Library";
    }
    
    // ======= DSC Structures
    
    public void beginDocument() throws PDFIOException {
        // Header and prolog must precede the setup section, so this order follows the DSC layout.
        writeDSCProlog();
        writeDSCDocumentSetup();
    }
    
    public void beginPage(String pageLabel) throws PDFIOException {
        writeDSCBeginPage(pageLabel);
    }
    
    public void endPage() throws PDFIOException {
        writeDSCEndPage();
    }
    
    // ===== setters and getters
    
    public void setBoundingBox(PDFRectangle boundingBox) {
        this.boundingBox = boundingBox;
    }
    
    public PDFRectangle getBoundingBox() {
        return boundingBox;
    }
    
    public void setDefaultPageSize(PDFRectangle defaultPageSize) {
        this.defaultPageSize = defaultPageSize;
    }
    
    public PDFRectangle getDefaultPageSize() {
        return defaultPageSize;
    }
    
    /**
     * Must be called before beginDocument, since the header and every inserted code file depend on
     * these values.
     */
    public void setPPD(String device, String setting) {
        ppdDevice = device;
        ppdSetting = setting;
        // Example: setPPD("X", "") leaves usePPD false, so code files come from the generic
        // directory, yet the header still writes a TargetDevice line because ppdDevice is not
        // null.
        usePPD = (device != null && setting != null && device.length() > 0 && setting.length() > 0);
    }
    
    public void setBinary(boolean binary){
        this.binary = binary;
    }
    
    public void setCenter(boolean center){
        this.center = center;
    }    
    
    private void writeDSCProlog() throws PDFIOException {
        writeDSCHeader();
        writeDSCComment("BeginProlog");
        insertFile(getPPDCodeFileName(ppdDevice, ppdSetting, "Prolog"));
        writeDSCComment("EndProlog");
    }

    /**
     * Pages and BoundingBox are declared (atend) because they are only known when close writes the
     * trailer.
     */
    private void writeDSCHeader() throws PDFIOException {
        writeln("%!PS-Adobe-3.0");
        writeDSCComment("Title",title);
        writeDSCComment("Creator", "$Id: PSOutputGraphics.java,v 1.18 2018-06-25 15:24:09 dev Exp $");
        // FULL date and time in English, so the header text does not depend on the default locale.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, 
                                                       DateFormat.FULL, 
                                                       Locale.ENGLISH);
        writeDSCComment("CreationDate",df.format(new Date()));
        writeDSCComment("For", System.getProperty("user.name"));
        writeDSCComment("Pages", "(atend)");
        writeDSCComment("BoundingBox", "(atend)");
        if (binary) writeDSCComment("DocumentData", "clean8Bit") ;
        else writeDSCComment("DocumentData", "clean7Bit") ;
        
        // Depends only on ppdDevice, not on usePPD, so a device with an empty setting still
        // appears here.
        if (ppdDevice != null) {
            writeDSCComment("TargetDevice", ppdSetting != null ? new String[] { ppdDevice, ppdSetting }
                                                               : new String[] { ppdDevice });
        }
        writeDSCComment("LanguageLevel", String.valueOf(languageLevel));
        writeDSCComment("EndComments");
    }

    private void writeDSCDocumentSetup() throws PDFIOException {
        writeDSCComment("BeginSetup");
        // A two-entry dictionary holds the default page width and height for the setup code
        // inserted below.
        writeln("/ACPageSizeDict 2 dict def");
        writeln("ACPageSizeDict begin");
        writeln("/bruttowidth " + defaultPageSize.getWidth() +" def");
        writeln("/bruttoheight "+defaultPageSize.getHeight()+" def");
        writeln("end");
        // Device-specific (or generic fallback) setup is inserted first, then the fixed generic
        // DocumentSetup file from the getBitslibPath directory.
        insertFile(getPPDCodeFileName(ppdDevice, ppdSetting, "DocumentSetup"));
        insertFile(Filename.combinePath(new String[]{ArtCom.getBitslibPath(), "postscript", "pdftops", "DocumentSetup"}));
        writeDSCComment("EndSetup");
    }

    /**
    Writes the DSC page comment, the page setup code
    and, if requested, the centering translation.
    */
    private void writeDSCBeginPage(String label) throws PDFIOException {
        // The label comes first, then the running ordinal, e.g. label "iv" on the second page
        // gives "%%Page: iv 2".
        writeDSCComment("Page", new String[] {label, String.valueOf(virtualPageNumber)});
        writeDSCComment("BeginPageSetup");
        // Saving into pgsave lets endPage's restore discard everything the page changed, including
        // the centering translation.
        writeln("/pgsave save def");
        insertFile(getPPDCodeFileName(ppdDevice, ppdSetting, "PageSetup"));
        if (center) writeln("CenterTranslation");
        writeDSCComment("EndPageSetup");
    }

    private void writeDSCEndPage() throws PDFIOException {
        // Restoring first undoes all page state saved in pgsave before showpage outputs the page.
        writeln("pgsave restore showpage");
        virtualPageNumber++; 
        writeDSCComment("PageTrailer");
    }

    private void writeDSCTrailer() throws PDFIOException {
        writeDSCComment("Trailer");
        // Example: after three pages the counter is 4, so "%%Pages: 3" is written.
        writeDSCComment("Pages", String.valueOf(virtualPageNumber - 1));
        // Each corner is truncated to an integer through getInt.
        writeDSCComment("BoundingBox",
                        new String[] { String.valueOf(boundingBox.getLowerLeftX().getInt()),
                                       String.valueOf(boundingBox.getLowerLeftY().getInt()),
                                       String.valueOf(boundingBox.getUpperRightX().getInt()),
                                       String.valueOf(boundingBox.getUpperRightY().getInt())});
        writeDSCComment("EOF");
        try {
            // After this no further writes succeed, so close must be the last call.
            os.close();
        } catch (IOException ioe) {
            throw new PDFIOException("Cant close stream", ioe);
        }
    }

  // ====== PDF Graphics Operators

  // implemented commands
  
    public void concat(PDFNumber a, PDFNumber b, PDFNumber c, PDFNumber d, PDFNumber e, PDFNumber f) throws PDFException {
      // Writes the six matrix entries as a PostScript array followed by concat.
      writeln("["+a+" "+b+" "+c+" "+d+" "+e+" "+f+"] concat");
    }
    
    public void fill() throws PDFException {
      writeln("fill"); 
    }
    
  	/**
  	 * Finishes the document: writes the trailer and closes the underlying stream.
  	 */
  	public void close() throws PDFException {
  	  writeDSCTrailer();
  	}
  	
  	public void setClip() throws PDFException {
	  writeln("clip");
    }

    public void stroke() throws PDFException {
      writeln("stroke");
    }

    public void closePath() throws PDFException {
      writeln("closepath");
    }

    /**
     * Draws three sides with relative lines and lets closepath add the fourth.
     */
    public void appendRectangle(PDFNumber x, 
								PDFNumber y, 
								PDFNumber width, 
								PDFNumber height) throws PDFException {
        writeln(x+" "+y+" moveto");
        writeln(width+" 0 rlineto");
        writeln("0 "+height+" rlineto");
        // Example x=10, y=20, width=30, height=40: the path visits (10,20), (40,20), (40,60), then
        // "-30.0 0 rlineto" reaches (10,60) and closepath returns to (10,20); the negated width is
        // printed as a double.
        writeln((-width.getDouble())+" 0 rlineto");
        writeln("closepath");
    }

 


  // Implemented but not need in postscript
 
    public void beginCompatibilitySection() throws PDFException {
    }
    
    public void endCompatibilitySection() throws PDFException {
    }
    
    /**
     * Inline images are rejected, so content using them aborts with PDFException.
     */
    public void beginInlineImage() throws PDFException {
        err("Some feature is not supported yet");
    }
    public void beginInlineImageData(PDFResources resources, PDFArray data) throws PDFException {
      err("Some feature is not supported yet");
    }

    public void beginMarkedContent(PDFName tag) throws PDFException {
    }
    public void beginMarkedContentWithPropertyList(PDFResources resources, PDFName tag, PDFObject propertyList) throws PDFException {
    }
    public void beginText() throws PDFException {
    }
    /**
     * Emits the two PostScript operators in sequence, closing the subpath before stroking it.
     */
    public void closePathAndStroke() throws PDFException {
      writeln("closepath");
      writeln("stroke");
    }
    public void closepathEOFillAndStroke() throws PDFException {
      err("Some feature is not supported yet");
    }
    public void closepathFillAndStroke() throws PDFException {
      err("Some feature is not supported yet");
    }
    /**
     * The current point serves as the first control point; currentpoint pushes it ahead of the
     * remaining four coordinates.
     */
    public void curveToWithoutControllpoint1(PDFNumber x2, PDFNumber y2, PDFNumber x3, PDFNumber y3) throws PDFException {
      writeln("currentpoint "+x2+" "+y2+" "+x3+" "+y3+" curveto");
    }
    /**
     * The end point is repeated as the second control point.
     */
    public void curveToWithoutControllpoint2(PDFNumber x2, PDFNumber y2, PDFNumber x3, PDFNumber y3) throws PDFException {
      writeln(x2+" "+y2+" "+x3+" "+y3+" "+x3+" "+y3+" curveto");
    }
    public void curveto(PDFNumber x1, PDFNumber y1, PDFNumber x2, PDFNumber y2, PDFNumber x3, PDFNumber y3) throws PDFException {
      writeln(x1+" "+y1+" "+x2+" "+y2+" "+x3+" "+y3+" curveto");
    }
    public void defineMarkedContentPoint(PDFName tag) throws PDFException {
    }
    public void defineMarkedContentPointWithProperties(PDFResources resources, PDFName tag, PDFObject propertyList) throws PDFException {
    }
    /**
     * Image masks, images carrying a Mask entry and plain images each go to their own writer; any
     * other XObject type is rejected, and only plain images currently produce output.
     */
    public void doXObject(PDFResources resources, PDFName name) throws PDFException {
        PDFXObject xObject = resources.getXObject(name);
        if (xObject instanceof PDFImageXObject) {
            PDFImageXObject image = (PDFImageXObject) xObject;
            if (image.isImageMask()) {
                writeImageMask(image);
            } else if (image.getMask() != null) {
                writeMaskedImage(image);
            } else {
                writeImage(image);
            }
        } else {
            err("This type of XObject not supported");
        }
    }
    
    
    public void endInlineImage(String data) throws PDFException {
      err("Some feature is not supported yet");
    }
    public void endMarkedContent() throws PDFException {
    }
    public void endText() throws PDFException {
    }
    public void eofill() throws PDFException {
      writeln("eofill");
    }
    public void eofillAndStroke() throws PDFException {
      err("Some feature is not supported yet");
    }
    public void fillAndStroke() throws PDFException {
      err("Some feature is not supported yet");
    }
    /**
     * Emits grestore directly; no graphics state is tracked on the Java side.
     */
    public void gRestore() throws PDFException {
      writeln("grestore");
    }
    public void gSave() throws PDFException {
      writeln("gsave");
    }
    /**
     * Returns null because this class keeps no graphics state, and setGState(AbstractGState)
     * ignores its argument.
     */
    public AbstractGState getGState() {
      return null;
    }
    public void lineto(PDFNumber x, PDFNumber y) throws PDFException {
      writeln(x+" "+y+" lineto");
    }
    public void moveToNextLine(PDFNumber x, PDFNumber y) throws PDFException {
      writeln(x+" "+y+" moveto");
    }
    public void moveToNextLineAndSetTextLead(PDFNumber x, PDFNumber y) throws PDFException {
      err("Some feature is not supported yet");
    }
    public void moveToNextLineAndShowText(PDFString text) throws PDFException {
      err("Some feature is not supported yet");
    }
    public void moveToNextLineAndShowTextWithNewSpacing(PDFNumber wordSpacing, PDFNumber characterSpacing, PDFString text) throws PDFException {
      err("Some feature is not supported yet");
    }
    public void moveto(PDFNumber x, PDFNumber y) throws PDFException {
      writeln(x+" "+y+" moveto");
    }
    public void newPath() throws PDFException {
      writeln("newpath");
    }
    /**
     * The BaseFont entry's text form becomes the font operand.
     */
    public void selectFont(PDFResources resources, PDFName fontName, PDFNumber fontsize) throws PDFException {
        PDFDictionary font = resources.getFont(fontName);
        String fontname = font.get(PDFName.BASEFONT).toString();
        // Level 2 combines lookup, scaling and selection in one selectfont; level 1 needs the
        // three separate operators.
        if (languageLevel >= 2) {
            writeln(fontname+" "+fontsize+" selectfont");
        } else {
            writeln(fontname+" findfont");
            writeln(fontsize+" scalefont");
            writeln("setfont");
        }
    }
    public void setCharacterSpacing(PDFNumber spacing) throws PDFException {
      err("Some feature is not supported yet");
    }
    public void setColorRenderingIntent(PDFName intent) throws PDFException {
    }
    public void setEOClip() throws PDFException {
      writeln("eoclip");
    }
    public void setFillingCMYKColor(PDFResources resources,
    										PDFNumber cyan, 
											PDFNumber magenta, 
											PDFNumber yellow, 
											PDFNumber black) throws PDFException {
      writeln(cyan+" "+magenta+" "+yellow+" "+black+" setcmykcolor");
    }
    /**
     * Each component goes on its own line before setcolor, which applies them in the color space
     * set earlier by setcolorspace.
     */
    public void setFillingColor(PDFArray color) throws PDFException {
      for (int i=0;i<color.size();i++)
      {
          writeln(color.get(i).toString());
      }
      writeln("setcolor");
    }
    /**
     * The named resource color space is replaced by its PostScript equivalent before
     * setcolorspace.
     */
    public void setFillingColorSpace(PDFResources resources, PDFName colorSpaceName) throws PDFException {
        PDFColorSpace colorSpace = resources.getColorSpace(colorSpaceName);
        writeln(colorSpace.getPostScriptEquivalent().toString()+" setcolorspace");
    }
    public void setFillingGray(PDFResources resources, PDFNumber gray) throws PDFException {
      writeln(gray+" setgray");
    }
    public void setFillingRGBColor(PDFResources resources, PDFNumber red, PDFNumber green, PDFNumber blue) throws PDFException {
      writeln(red+" "+green+" "+blue+" setrgbcolor");
    }
    public void setFlatness(PDFNumber flatness) throws PDFException {
      writeln(flatness+" setflat");
    }
    public void setGState(AbstractGState gState) {
    }
    public void setGState(PDFResources resources, PDFName name) throws PDFException {
      err("Some feature is not supported yet");
    }
    public void setHorizontalTextScaling(PDFNumber scale) throws PDFException {
      err("Some feature is not supported yet");
    }
    public void setLineCap(PDFNumber lineCap) throws PDFException {
      writeln(lineCap+" setlinecap");
    }
    public void setLineJoin(PDFNumber lineJoin) throws PDFException {
      writeln(lineJoin+" setlinejoin");
    }
    public void setLineWidth(PDFNumber width) throws PDFException {
      writeln(width+" setlinewidth");
    }
    public void setMiterLimit(PDFNumber limit) throws PDFException {
      writeln(limit+" setmiterlimit");
    }
    /**
     * Identical output to setFillingColor; the resources argument is not consulted.
     */
    public void setSpecialFillingColor(PDFResources resources, PDFArray color) throws PDFException {
      for (int i=0;i<color.size();i++)
      {
          writeln(color.get(i).toString());
      }
      writeln("setcolor");
    }
    /**
     * PostScript has a single current color, so stroking colors are written with the same setcolor
     * sequence as filling colors.
     */
    public void setSpecialStrokingColor(PDFResources resources, PDFArray color) throws PDFException {
      for (int i=0;i<color.size();i++)
      {
          writeln(color.get(i).toString());
      }
      writeln("setcolor");
    }
    public void setStrokingCMYKColor(PDFResources resources, PDFNumber cyan, PDFNumber magenta, PDFNumber yellow, PDFNumber black) throws PDFException {
      writeln(cyan+" "+magenta+" "+yellow+" "+black+" setcmykcolor");
    }
    public void setStrokingColor(PDFArray color) throws PDFException {
      for (int i=0;i<color.size();i++)
      {
          writeln(color.get(i).toString());
      }
      writeln("setcolor");
    }
    /**
     * Emits the same setcolorspace sequence as setFillingColorSpace.
     */
    public void setStrokingColorSpace(PDFResources resources, PDFName colorSpaceName) throws PDFException {
        PDFColorSpace colorSpace = resources.getColorSpace(colorSpaceName);
        writeln(colorSpace.getPostScriptEquivalent().toString()+" setcolorspace");
      }
    public void setStrokingGray(PDFResources resources, PDFNumber gray) throws PDFException {
      writeln(gray+" setgray");
    }
    public void setStrokingRGBColor(PDFResources resources, PDFNumber red, PDFNumber green, PDFNumber blue) throws PDFException {
      writeln(red+" "+green+" "+blue+" setrgbcolor");
    }
    public void setTextLeading(PDFNumber leading) throws PDFException {
      err("Some feature is not supported yet");
    }
    public void setTextMatrix(PDFNumber a, PDFNumber b, PDFNumber c, PDFNumber d, PDFNumber e, PDFNumber f) throws PDFException {
      err("Some feature is not supported yet");
    }
    public void setTextRenderingMode(PDFNumber mode) throws PDFException {
    }
    public void setTextRise(PDFNumber rise) throws PDFException {
      err("Some feature is not supported yet");
    }
    public void setWordSpacing(PDFNumber spacing) throws PDFException {
      err("Some feature is not supported yet");
    }
    public void setchachedevice(PDFNumber wx, PDFNumber wy, PDFNumber llx, PDFNumber lly, PDFNumber urx, PDFNumber ury) throws PDFException {
      err("Some feature is not supported yet");
    }
    public void setcharwidth(PDFNumber wx, PDFNumber wy) throws PDFException {
      err("Some feature is not supported yet");
    }
    /**
     * The dash array is written through its toString, followed by the offset.
     */
    public void setdash(PDFObject array, PDFNumber offset) throws PDFException {
      writeln(array+" "+offset+" setdash");
    }
    public void shadingFill(PDFResources resources, PDFName shadingName) throws PDFException {
      err("Some feature is not supported yet");
    }
    public void showText(PDFString text) throws PDFException {
      writeln("%Hack: Text is always black");
      writeln("0 setgray");
      writeln(text+" show");
    }
    public void showTextWithGlyphPositioning(PDFObject array) throws PDFException {
      err("Some feature is not supported yet");
    }
    public void textMoveToNextLine() throws PDFException {
      err("Some feature is not supported yet");
    }
    
 
  /**
	* Throws a PDFException for unsupported commands
  */

  private void err(String message) throws PDFException {
      throw new PDFException(message);
     
  }    
    
    private void writeImageMask(PDFImageXObject image) throws PDFException {
        err("imagemask not supported yet");
    }
    
    private void writeMaskedImage(PDFImageXObject image) throws PDFException {
        err("masked image not supported yet");
    }
    
    private void writeImage(PDFImageXObject image) throws PDFException {
        // image dictionaries require language level 2
        if(languageLevel >= 2){
            PDFColorSpace colorSpace = image.getColorSpace();
            writeln(colorSpace.getPostScriptEquivalent()+" setcolorspace");
            
            // The decoded stream's remaining filter list drives the PostScript decode filters
            // below; it is compared with image at the end to decide whether it is freed.
            PDFStream decodedImage = image.decode(true);
          
            // The data source is currentfile wrapped by decode filters and bound to a name so the
            // image dictionary can refer to it.
            writeln("/datasource currentfile");
            // ASCII85Decode is applied first to bytes read from the file, undoing the ASCII85
            // encoding written after the image operator, before the stream's own filters run.
            if(binary==false)writeln("/ASCII85Decode filter");
             
            PDFArray filters = decodedImage.getFilterArray();
            for (int i=0;i<filters.size();i++) {
                PDFName filter = TypeCheck.asPDFName(filters.get(i));
                writeln(filter.toString()+" filter");
            }
            writeln("def");
            PSDict imageDict = new PSDict();
            imageDict.put(new PSName("ImageType"), new PSInt(1));
            imageDict.put(new PSName("Width" ), image.getWidth().toPS());
            imageDict.put(new PSName("Height"), image.getHeight().toPS());
            // The matrix [w 0 0 -h 0 h] maps the unit square onto image space with y flipped; for
            // a 100x50 image it is [100 0 0 -50 0 50], so user point (0,1) lands on row 0.
            PDFMatrix imageMatrix = new PDFMatrix(image.getWidth(), PDFInteger.ZERO, PDFInteger.ZERO, PDFNumber.get(-image.getHeight().getDouble()), PDFInteger.ZERO, image.getHeight());
            imageDict.put(new PSName("ImageMatrix"), imageMatrix.toPS());
            // DataSource refers by name to the datasource defined above.
            imageDict.put(new PSName("DataSource"), new PSName("datasource",true));
            imageDict.put(new PSName("BitsPerComponent"), image.getBitsPerComponent().toPS());
            imageDict.put(new PSName("Decode"), image.getDecode().toPS());
            imageDict.put(new PSName("Interpolate"), PSBool.getConstant(image.isInterpolate()));
            // The whole dictionary is written as one line, so it has to stay within writeln's
            // 255-character limit.
            writeln(imageDict.toString()); 
            
            if (binary==true) {
              // The BeginData count includes the "image" line that follows; 1000 data bytes give
              // "1006 Binary Bytes".
              int length = decodedImage.getLength(true);
              length += "image\n".length();
              writeDSCComment("BeginData",String.valueOf(length)+" Binary Bytes");
            }
            
            // The image operator reads its data from the file bytes that immediately follow.
            writeln("image");
            
            try {
              if(binary==true) os.write(decodedImage.getBuffer());
              else  {
                ASCII85EncodeFilter a85e = new ASCII85EncodeFilter(os);
                a85e.write(decodedImage.getBuffer());
                // terminate finishes the ASCII85 output, including its end marker, so the decode
                // filter knows where the data stops.
                a85e.terminate();
                }
            } catch (IOException ioe) {
                throw new PDFIOException("can't write image", ioe);
            }
            
            // Ends the data with a line feed so the following DSC comment starts on a new line.
            writeln("");
            
            if(binary==true) writeDSCComment("EndData");
            
            // Frees the decoded stream only when decode returned a separate object.
            if (decodedImage != image) decodedImage.free();
        }else{
           err("Image requiring level 2 for now");
        }
    
    }
  
  

    

  
  // ====== helper methods
    public void writeDSCComment(String comment) throws PDFIOException {
        // A comment without keywords is written with no colon, e.g. "%%EOF".
        writeDSCComment(comment, new String[0]);
    }
    
    /**
     * Wraps a single keyword in an array for the general method.
     */
    public void writeDSCComment(String comment, String keyword) throws PDFIOException {
        writeDSCComment(comment, new String[] { keyword });
    }
    
    /**
     * Builds "%%Name: k1 k2 ..." and, when adding a keyword would exceed 255 characters, writes
     * the line so far and continues on a "%%+" line; a keyword that cannot fit even on a fresh
     * continuation line, longer than 252 characters, throws RuntimeException.
     */
    public void writeDSCComment(String comment, String[] keywords) throws PDFIOException {
        String result = "%%"+comment;
        if (keywords.length != 0) {
            result+=": ";
            for (int i=0;i<keywords.length;i++) {
                if (result.length() + keywords[i].length() > 255) {
                    writeln(result);
                    result =  "%%+";
                    if (result.length() + keywords[i].length() > 255) {
                        throw new RuntimeException("keyword to long in DSC comment");
                    }
                }
                result += keywords[i];
                if (i != keywords.length - 1) {
                    result += " ";
                }
            }
        }
        writeln(result);
    }
    
    /**
     * Rejects lines over 255 characters with RuntimeException, then appends a line feed and
     * encodes with the library's internal string encoding.
     */
    public void writeln(String line) throws PDFIOException {
        if (line.length() > 255) {
            throw new RuntimeException("DSC conform lines should not be longer then 255 Chars! "+line);
        }
        
        try {
            os.write((line+"\n").getBytes(PDFLibConfig.getInternalStringEncoding()));
        } catch (IOException ioe) {
            throw new PDFIOException("Cant write to stream", ioe);
        }
    }
        
        /**
         * Copies a file byte for byte in 1024-byte chunks, bypassing writeln and its length check;
         * a missing or unreadable file becomes PDFIOException naming the file.
         */
        private void insertFile(String fileName) throws PDFIOException {
            try {
                InputStream is = new BufferedInputStream(new FileInputStream(fileName));
                byte[] buffer = new byte[1024];
                int bytesread;
                while((bytesread = is.read(buffer)) != -1){
                    os.write(buffer,0,bytesread);
                }
                is.close();
            } catch (IOException ioe) {
                throw new PDFIOException("Could not read file: "+fileName);
            }
            
        }
        
        /**
         * With usePPD the candidate is DIR_DEVICE/device/setting/type, e.g. DIR_DEVICE/D/S/Prolog
         * after setPPD("D", "S"); otherwise, or when that file does not exist, it is
         * postscript/type under getBitslibPath, returned as a canonical path.
         */
        private String getPPDCodeFileName(String ppdDevice, String ppdSetting, String type) throws PDFIOException {
            File ppdCode = null ;
            if (usePPD) {
                if (ppdDevice == null) ppdDevice = "Standard";
                if (ppdSetting == null) ppdSetting = "Standard";
                ppdCode = new File(new File(new File(PPD_ReaderConstants.DIR_DEVICE, ppdDevice),
                                            ppdSetting),
                                   type);
            }
            
            try {
                // Short-circuit evaluation keeps exists from being called on the null ppdCode when
                // usePPD is false.
                if (!usePPD || !ppdCode.exists()) {
                    ppdCode = new File( new File(ArtCom.getBitslibPath(), "postscript"), type);
                }
                return ppdCode.getCanonicalPath();
            } catch (IOException ioe) {
                throw new PDFIOException("Can not access device dir", ioe);
            }
        }
    
}

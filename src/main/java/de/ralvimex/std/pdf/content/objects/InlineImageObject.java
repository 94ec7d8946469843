/*
 * Holds an inline image as a parameter dictionary, a data string and a graphics state, and replays
 * it through the generic graphics operators when painted. Parameter access goes through get, put
 * and remove, which use a static table to treat an InlineImage key constant and its full key name
 * as one entry. A second static table expands short color space and filter value names, and the
 * inner descriptor reads through it. The descriptor gives typed access to size, bit depth, color
 * space, decode, filter and mask flag, and derives resolution from the CTM. It also converts the
 * image to an image XObject and moves its data to and from a stream.
 */
package de.ralvimex.std.pdf.content.objects;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.output.OutputContext;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;
import de.ralvimex.std.pdf.interpreter.PDFGenericGraphics;
import de.ralvimex.std.pdf.objects.InlineImage;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFRange;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFStreamDictionary;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.TypeCheck;
import de.ralvimex.std.util.ACStringBuilder;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Content object for an image whose parameters and bytes live in the object itself; its graphics
 * state supplies the CTM used for placement and resolution, and for masks the fill color.
 */
public class InlineImageObject extends ContentObject
{
    /**
     * Parameter dictionary whose keys may be InlineImage constants or full names; the descriptor
     * and normalize read and rewrite it in place.
     */
    private PDFDictionary   imageParams;    
    /**
     * Contains the image data.
     */
    private PDFString       imageData;
    
    /**
     * Constructor for InlineImageObject.
     * @param imageParams
     */
    public InlineImageObject(PDFDictionary imageParams, PDFString imageData, FlatGState gstate) {
        // The arguments are stored as given; copy() is where clones are made.
        this.imageParams = imageParams;
        this.imageData = imageData;
        setGState(gstate);
    }

    /**
     * The unit square (0,0)-(1,1) is handed to transformRectangle, so the result depends only on
     * how this object is placed, not on the sample counts.
     */
    public PDFRectangle getBBox() {
        PDFRectangle result = new PDFRectangle(0.0, 0.0, 1.0, 1.0);
        
        return transformRectangle(result);
    }
    
    /**
     * Paints with three operator calls in a fixed order: begin, then resources plus the flattened
     * parameters, then the data that ends the image.
     */
    public void paintContent(OutputContext oc) throws PDFException {
        PDFGenericGraphics g = oc.getGg();
        g.callOperator("beginInlineImage", new PDFObject[] {});

        // Fresh containers for each call: params gets a flat key, value, key, value list, and
        // resources collects any color space found.
        PDFArray params = new PDFArray();
        PDFResources resources = new PDFResources();
        
        for (Enumeration keys = imageParams.keys(); keys.hasMoreElements();) {
            PDFName key = (PDFName) keys.nextElement();
            PDFObject value = imageParams.get(key);
            // A value is moved into resources only if it sits under either color space key and the
            // factory recognises it; it is then replaced by whatever addColorSpace returns. Every
            // other value passes through unchanged.
            if ((key.equals(InlineImage.COLORSPACE) ||
                 key.equals(PDFName.COLORSPACE)) &&
                PDFColorSpaceFactory.isInstance(value)) {
                value = resources.addColorSpace(PDFColorSpaceFactory.getInstance(value));
            }

            // Key and value are appended as a pair, so the array always has an even length.
            params.add(key);
            params.add(value);
        }
        
        // Resources and parameters must reach the graphics before the data call closes the image.
        g.callOperator("beginInlineImageData", new PDFObject[] {resources, params});
        g.callOperator("endInlineImage", new PDFObject[] {imageData});
    }
    
    /**
     * Builds the copy from clones of the dictionary and data and a copy of the graphics state,
     * then carries over content marks.
     */
    public ContentObject copy() {
        try {
            ContentObject result = new InlineImageObject((PDFDictionary)imageParams.clone(), (PDFString)imageData.clone(), getGState().copy());
            copyContentMarks(result);
            
            return result;
        } catch (CloneNotSupportedException e) {
            // A clone failure is reported as fatal through ErrorManager; null is returned only if
            // that call returns.
            ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
            return null;
        }
    }
    
    /**
     * Maps each InlineImage key constant to a PDFName with the full key name; get, put and remove
     * use it to find the other form of a key.
     */
    private static final Hashtable abbreviations = new Hashtable();
    /**
     * Maps short value names to full ones, e.g. the filter value Fl to FlateDecode; getColorSpace
     * and getFilter both look names up here.
     */
    private static final Hashtable additionalAbbreviations = new Hashtable();
    
    static {
        // Nine key pairs, one for each InlineImage key constant that the descriptor reads.
        addAbbreviation(InlineImage.BITSPERCOMPONENT, "BitsPerComponent"); 
        addAbbreviation(InlineImage.COLORSPACE, "ColorSpace"); 
        addAbbreviation(InlineImage.DECODE, "Decode"); 
        addAbbreviation(InlineImage.DECODEPARMS, "DecodeParms"); 
        addAbbreviation(InlineImage.FILTER, "Filter"); 
        addAbbreviation(InlineImage.HEIGHT, "Height"); 
        addAbbreviation(InlineImage.IMAGEMASK, "ImageMask"); 
        addAbbreviation(InlineImage.INTERPOLATE, "Interpolate"); 
        addAbbreviation(InlineImage.WIDTH, "Width"); 
        
        // Add ColorSpace Abbreviations    
        addAdditionalAbbreviation("G", "DeviceGray");
        addAdditionalAbbreviation("RGB", "DeviceRGB");
        addAdditionalAbbreviation("CMYK", "DeviceCMYK");
        addAdditionalAbbreviation("I", "Indexed");
        
        // Filter names go into the same table as color space names, so one lookup serves both
        // getColorSpace and getFilter.
        addAdditionalAbbreviation("AHx", "ASCIIHexDecode");
        addAdditionalAbbreviation("A85", "ASCII85Decode");
        addAdditionalAbbreviation("LZW", "LZWDecode");
        addAdditionalAbbreviation("Fl", "FlateDecode");
        addAdditionalAbbreviation("RL", "RunLengthDecode");
        addAdditionalAbbreviation("CCF", "CCITTFaxDecode");
        addAdditionalAbbreviation("DCT", "DCTDecode");
    }
    
    private static void addAbbreviation(PDFName abbreviation, String fullName) {
        // The full name is wrapped in a new PDFName so lookups match by PDFName equality.
        abbreviations.put(abbreviation, new PDFName(fullName)); 
    }
    
    private static void addAdditionalAbbreviation(String abbreviation, String fullName) {
        additionalAbbreviations.put(new PDFName(abbreviation), new PDFName(fullName)); 
    }

    /**
     * Method get recognizes the abbreviation.
     * It checks the parameters for the given key first, then for the full
     * name belonging to an abbreviated key.
     * @param key
     * @return
     */
    public PDFObject get(PDFName key) {
        // If Width is stored under its full name and get is called with InlineImage.WIDTH, the
        // direct lookup misses and the table yields the full name, which the second lookup finds.
        // A key absent from the table, such as PDFName.INTENT, gets only the direct lookup.
        PDFObject result = imageParams.get(key);
        if (result == null) {
            PDFName longKey = (PDFName) abbreviations.get(key);
            if (longKey != null) {
                result = imageParams.get(longKey);
            }
        }
        
        return result;
    }
    
    public void put(PDFName key, PDFObject value) {
        // The full-name entry is removed first so one value is not held under both forms; the new
        // value is then always stored under the key given. A key absent from the table is stored
        // without removing anything else.
        PDFName longKey = (PDFName) abbreviations.get(key);
        if (longKey != null) {
            imageParams.remove(longKey);
        }
        imageParams.put(key, value);
    }
    
    public void remove(PDFName key) {
        // Both forms of the key are cleared, so get cannot fall back to the full name afterwards.
        PDFName longKey = (PDFName) abbreviations.get(key);
        if (longKey != null) {
            imageParams.remove(longKey);
        }
        imageParams.remove(key);
    }
    
    /**
     * Returns the imageData.
     * @return PDFString
     */
    public PDFString getImageData() {
        return imageData;
    }

    /**
     * Sets the imageData.
     * @param imageData The imageData to set
     */
    public void setImageData(PDFString imageData) {
        this.imageData = imageData;
    }

    public Object getDescriptorBean() {
        // Each call wraps this object in a new descriptor. The descriptor holds only that
        // reference, so it always sees the current dictionary.
        return new InlineImageDescriptor(this);
    }

    public InlineImageDescriptor getDescriptor() {
        return new InlineImageDescriptor(this);
    }
    
    public void toCMYK() throws PDFException {
        // Only an image mask paints with the fill color, so only then is that color converted;
        // other images are left unchanged here.
        InlineImageDescriptor descriptor = getDescriptor();
        
        if (descriptor.isImageMask()) {
            FlatGState gs = getGState(); 
            PDFColor color = gs.getFillColor();
            gs.setFillColor(color.toCMYK());
        }
    }

    public void rgbToCMYK() throws PDFException {
        // For a mask, getColorSpace reports the fill color's space, so this test checks the paint
        // color and not the image samples.
        InlineImageDescriptor descriptor = getDescriptor();
        
        if (descriptor.getColorSpace().isRGB()) {
            toCMYK();
        }
    }

    public void spotToCMYK() throws PDFException {
        InlineImageDescriptor descriptor = getDescriptor();
        
        // After any conversion the fill color is reset for non-masks and the stroke color always,
        // since the image does not paint with them.
        if (descriptor.getColorSpace().isSpot()) {
            toCMYK();
        }

        FlatGState gs = getGState(); 
        if (!descriptor.isImageMask()) {
            gs.setFillColor(PDFColor.DEFAULT_COLOR);
        }
        gs.setStrokeColor(PDFColor.DEFAULT_COLOR);
    }

    public void normalize(PDFResources parentResources, PDFResources resources) throws PDFException {
        // Colors are reset as in spotToCMYK, then full-name keys are rewritten to their
        // InlineImage constants.
        FlatGState gs = getGState(); 
        InlineImageDescriptor descriptor = getDescriptor();

        if (!descriptor.isImageMask()) {
            gs.setFillColor(PDFColor.DEFAULT_COLOR);
        } 
        gs.setStrokeColor(PDFColor.DEFAULT_COLOR);
        
        // Replace full key names by their inline image abbreviations.
        PDFDictionary imageParams = descriptor.inlineImageObject.imageParams;
        // Each recognised full key is moved by reading its value, removing the old entry and
        // storing the same value under the constant; e.g. Width 10 becomes InlineImage.WIDTH 10.
        // Keys already in short form or unknown are left alone.
        for (Enumeration e = imageParams.keys(); e.hasMoreElements();) {
            PDFName key = (PDFName) e.nextElement();
            
            PDFName newKey = null;
            if (key.equals(PDFName.COLORSPACE)) {
                newKey = InlineImage.COLORSPACE;
            } else if (key.equals(PDFName.BITSPERCOMPONENT)) {
                newKey = InlineImage.BITSPERCOMPONENT;
            } else if (key.equals(PDFName.WIDTH)) {
                newKey = InlineImage.WIDTH;
            } else if (key.equals(PDFName.HEIGHT)) {
                newKey = InlineImage.HEIGHT;
            } else if (key.equals(PDFName.DECODE)) {
                newKey = InlineImage.DECODE;
            } else if (key.equals(PDFStream.KEY_DecodeParms)) {
                newKey = InlineImage.DECODEPARMS;
            } else if (key.equals(PDFName.FILTER)) {
                newKey = InlineImage.FILTER;
            } else if (key.equals(PDFName.IMAGEMASK)) {
                newKey = InlineImage.IMAGEMASK;
            } else if (key.equals(PDFName.INTERPOLATE)) {
                newKey = InlineImage.INTERPOLATE;
            }
            if (newKey != null) {
                PDFObject value = imageParams.get(key);
                imageParams.remove(key);
                imageParams.put(newKey, value);
            }
        }
    }

    public String toString() {
        // Builds a three-line summary: resolution from the object's own CTM (no content CTM is
        // passed), sample counts, and bounding-box size converted from points to millimetres and
        // passed through roundUp. Any PDFException, such as one from reading a missing Width,
        // gives a one-line message instead.
        InlineImageDescriptor descriptor = getDescriptor();
        try {
            Distance w = new Distance(getBBox().getWidth(), DistanceUnit.POINT);
            Distance h = new Distance(getBBox().getHeight(), DistanceUnit.POINT);
            ACStringBuilder sb = new ACStringBuilder();
            sb.append("InlineImage: ");
            sb.append(descriptor.getHorizontalResolution(null).toString(2, DistanceUnit.INCH));
            sb.append(" x ");
            sb.append(descriptor.getVerticalResolution(null).toString(2, DistanceUnit.INCH));
            sb.append("\n                     ");
            sb.append(descriptor.getWidth());
            sb.append(" x ");
            sb.append(descriptor.getHeight());
            sb.append(" samples\n                    ");
            sb.append(" w: ");
            sb.append(ContentObject.roundUp(w.getValue(DistanceUnit.MM), 1));
            sb.append(" mm "); 
            sb.append(" h: ");
            sb.append(ContentObject.roundUp(h.getValue(DistanceUnit.MM), 1));
            sb.append(" mm\n");
            return sb.toString();
        } catch (PDFException e) {
            return "InlineImage: " + e.getLocalizedMessage();
        }
    }
    
    /**
     * Typed view over an InlineImageObject. Getters read through get, so either key form is found.
     * Setters write through put and remove, so the other form is dropped.
     */
    public class InlineImageDescriptor {
        private InlineImageObject inlineImageObject;
        
        public InlineImageDescriptor(InlineImageObject inlineImageObject) {
            this.inlineImageObject = inlineImageObject;
        }
        
        public int getWidth() throws PDFException {
            // Width and height are counts of samples, not page distances.
            return TypeCheck.asInt(inlineImageObject.get(InlineImage.WIDTH));
        }
        
        public int getHeight() throws PDFException {
            return TypeCheck.asInt(inlineImageObject.get(InlineImage.HEIGHT));
        }

        public PDFName getIntent() throws PDFException {
            return (PDFName) inlineImageObject.get(PDFName.INTENT);
        }
        
        public boolean getInterpolate() throws PDFException {
            // A missing Interpolate entry reads as false; a value of another type fails the cast
            // with ClassCastException.
            PDFBoolean b = (PDFBoolean) inlineImageObject.get(InlineImage.INTERPOLATE);
            if (b == null) {
                return false;
            }
            
            return TypeCheck.asBoolean(b);
        }
        
        public int getBitsPerComponent() throws PDFException {
            return TypeCheck.asInt(inlineImageObject.get(InlineImage.BITSPERCOMPONENT));
        }

        public void setBitsPerComponent(int bpc) throws PDFException {
            inlineImageObject.put(InlineImage.BITSPERCOMPONENT, PDFInteger.getInstance(bpc));
        }
        
        public PDFColorSpace getColorSpace() throws PDFException {
            // A mask has no color space of its own, so the fill color's space stands in. Otherwise
            // a short name is expanded first, e.g. RGB becomes DeviceRGB. For an array such as [/I
            // /RGB 255 table], elements 0 and 1 are replaced within the array returned by get,
            // giving [/Indexed /DeviceRGB 255 table].
            if (isImageMask()) {
                return inlineImageObject.getGState().getFillColor().getColorSpace();
            } else {
                PDFObject colorSpace = inlineImageObject.get(InlineImage.COLORSPACE);
                
                if (additionalAbbreviations.get(colorSpace) != null) {
                    colorSpace = (PDFObject) additionalAbbreviations.get(colorSpace);
                }
                
                if (colorSpace instanceof PDFArray) {
                    PDFArray csArray = (PDFArray) colorSpace;
    
                    if (additionalAbbreviations.get(csArray.get(0)) != null) {
                        csArray.replace(0, (PDFObject)additionalAbbreviations.get(csArray.get(0)));
                    }
                    
                    if (additionalAbbreviations.get(csArray.get(1)) != null) {
                        csArray.replace(1, (PDFObject)additionalAbbreviations.get(csArray.get(1)));
                    }
                }
                
                return PDFColorSpaceFactory.getInstance(colorSpace);
            }
        }

        public void setColorSpace(PDFColorSpace colorSpace) {
            inlineImageObject.put(InlineImage.COLORSPACE, (PDFObject)colorSpace);
        }
        
        public PDFStream getStream() throws PDFInvalidObjectException {
            // Wraps the inline bytes in a stream. Length is the data string's length, and the
            // filter and decode parameters are added only when present, with short filter names
            // already expanded by getFilter.
            int length = getImageData().getLength();
            PDFObject filter = getFilter();
            PDFObject decodeParms = getDecodeParms();
            
            PDFDictionary dict = new PDFDictionary(3);
            dict.put(PDFStream.KEY_Length, PDFInteger.getInstance(length));
            if (filter != null) {
                dict.put(PDFStream.KEY_Filter, filter);
            }
            if (decodeParms != null) {
                dict.put(PDFStream.KEY_DecodeParms, decodeParms);
            }
            
            PDFStreamDictionary streamDict = new PDFStreamDictionary(dict);
            return new PDFStream(streamDict, imageData.getBytes());
        }
        
        public void setStream(PDFStream stream) throws PDFIOException, PDFInvalidObjectException {
            // Reverse of getStream: copies the filter and decode parameters from the stream, where
            // null removes an entry, and replaces the data with the stream's buffer.
            byte[] data = stream.getBuffer();
            
            PDFObject filter = stream.get(PDFStream.KEY_Filter);
            PDFObject decodeParms = stream.get(PDFStream.KEY_DecodeParms);
            
            setFilter(filter);
            setDecodeParms(decodeParms);
            PDFString imageData = new PDFString(data);
            setImageData(imageData);
        }
        
        public PDFImageXObject convertToImage() throws PDFException { 
            // Width, height, bit depth and color space are required; optional entries are copied
            // only when present, and ImageMask and Interpolate only when true. The filter is
            // stored under the stream key and the bytes as raw data, so the data keeps the
            // encoding the filter describes.
            int w = getWidth();
            int h = getHeight();
            
            PDFImageXObject imageXObject = new PDFImageXObject(
                    new PDFStream(),
                    PDFInteger.getInstance(w), 
                    PDFInteger.getInstance(h),
                    PDFInteger.getInstance(getBitsPerComponent()),
                    getColorSpace());

            PDFArray decode = getDecode(); 
            if (decode != null) {
                imageXObject.setDecode(decode);
            }
            PDFObject decodeParms = getDecodeParms(); 
            if (decodeParms != null) {
                imageXObject.setDecodeParms(decodeParms);
            }
            if (isImageMask()) {
                imageXObject.setImageMask(PDFBoolean.TRUE);
            }
            PDFName intent = getIntent();
            if (intent != null) {
                imageXObject.setIntent(intent);
            }
            if (getInterpolate()) {
                imageXObject.setInterpolate(PDFBoolean.TRUE);
            }
            PDFObject filter = getFilter();
            if (filter != null) {
                imageXObject.put(PDFStream.KEY_Filter, filter);
            }
            
            // Reads the enclosing object's data directly instead of going through
            // inlineImageObject.
            byte[] rawData = InlineImageObject.this.imageData.getBytes();
            imageXObject.setRawData(rawData);
            return imageXObject;
        }
        
        public PDFArray getDecode() throws PDFException {
            // When Decode is absent, the default for the color space, mask flag and bit depth is
            // computed, so callers get a concrete array; a present value that is not an array is
            // rejected.
            PDFObject obj = inlineImageObject.get(InlineImage.DECODE);
            
            PDFArray decodeArray;
            if (obj == null) {
                PDFColorSpace colorSpace = getColorSpace();
                decodeArray = PDFImageXObject.getDefaultDecode(colorSpace, isImageMask(), PDFInteger.getInstance(getBitsPerComponent()));
            } else {
                if (!(obj instanceof PDFArray)) {
                    throw new PDFInvalidObjectException("PDFArray expected, got " + obj);
                }
                
                decodeArray = (PDFArray) obj;
            }
            
            return decodeArray;
        }
        
        public void setDecode(PDFArray decode) {
            // A default array is removed instead of stored; getDecode then computes an equal
            // default, so reading it back gives the same result.
            if (decode.isDefaultDecode()) {
                inlineImageObject.remove(InlineImage.DECODE);
            } else {
                inlineImageObject.put(InlineImage.DECODE, decode);
            }
        }
        
        public void removeDecode() {
            inlineImageObject.remove(InlineImage.DECODE);
        }

        public void invert() throws PDFException {
            // Works on a PDFRange view of the stored or default decode array and writes back
            // through setDecode, so an inversion that lands on the default removes the entry.
            PDFArray decodeArray = getDecode();

            
            PDFRange decodeRange;
            if (decodeArray instanceof PDFRange) {
                decodeRange = (PDFRange) decodeArray;
            } else {
                decodeRange = new PDFRange(decodeArray);
            }
            
            decodeRange.invert();
            setDecode(decodeRange);
        }
        
        public PDFObject getDecodeParms() {
            return inlineImageObject.get(InlineImage.DECODEPARMS);
        }
        
        public void setDecodeParms(PDFObject decodeParms) {
            // Null removes the entry, matching setStream, which passes on a stream's missing
            // value.
            if (decodeParms == null) {
                inlineImageObject.remove(InlineImage.DECODEPARMS);
            } else {
                inlineImageObject.put(InlineImage.DECODEPARMS, decodeParms);
            }
        }
        
        public PDFObject getFilter() throws PDFInvalidObjectException {
            // A single name is expanded in the returned value only. In an array, each element must
            // be a name and is replaced within the array returned by get, e.g. [/AHx /Fl] becomes
            // [/ASCIIHexDecode /FlateDecode]. Any other type is rejected.
            PDFObject filter = InlineImageObject.this.get(InlineImage.FILTER);
            
            if (filter != null) {
                if (filter instanceof PDFName) {
                    PDFName abbr = (PDFName)additionalAbbreviations.get(filter);
                    if (abbr != null) {
                        filter = abbr;
                    }
                } else if (filter instanceof PDFArray) {
                    PDFArray array = (PDFArray) filter;
                    for (int i = 0; i < array.size(); i ++) {
                        PDFName name = TypeCheck.asPDFName(array.get(i)); 
                        PDFName abbr = (PDFName)additionalAbbreviations.get(name);
                        if (abbr != null) {
                            array.replace(i, abbr);
                        } 
                    }
                } else {
                    throw new PDFInvalidObjectException("Filter for inline image must be name or array: " + filter);
                }
            }
            
            return filter;
        }
        
        public void setFilter(PDFObject filter) {
            if (filter == null) {
                inlineImageObject.remove(InlineImage.FILTER);
            } else {
                inlineImageObject.put(InlineImage.FILTER, filter);
            }
        }
        
        public boolean isImageMask() throws PDFException {
            // A missing ImageMask entry means false; anything other than a PDFBoolean is rejected.
            PDFObject obj = inlineImageObject.get(InlineImage.IMAGEMASK);
            
            if (obj == null) {
                return false;
            }
            
            if (obj instanceof PDFBoolean) {
                return ((PDFBoolean)obj).getBoolean();
            } else {
                throw new PDFInvalidObjectException("Expected PDFBoolean, got " + obj);
            }
        }
        private double sqr(double base) {
            return base*base;
        }
        
        public Resolution getHorizontalResolution(CTM contentCTM) throws PDFException {
            // Maps the unit x vector through dtransform with the image CTM, first joined to the
            // content CTM if one is given, and takes its length in points. Width divided by that
            // length gives samples per point; e.g. an x scale of 72 with Width 300 gives 300 / 72
            // ≈ 4.17, i.e. 300 samples per inch.
            CTM ctm = inlineImageObject.getGState().getCTM();
            if (contentCTM != null) {
                // The content CTM is copied before concat, so the caller's CTM object keeps its
                // value.
                CTM tmp = new CTM(contentCTM);
                tmp.concat(ctm);
                ctm = tmp;
            }
            
            PDFPoint p = new PDFPoint(1, 0);
            p = ctm.dtransform(p);
            double width = Math.sqrt(sqr(p.getX().getDouble()) + sqr(p.getY().getDouble()));
            
            return new Resolution(getWidth() / width, DistanceUnit.POINT);
        }
        
        public Resolution getVerticalResolution(CTM contentCTM) throws PDFException {
            // Same method as the horizontal case, but with the unit y vector and Height.
            CTM ctm = inlineImageObject.getGState().getCTM();
            if (contentCTM != null) {
                CTM tmp = new CTM(contentCTM);
                tmp.concat(ctm);
                ctm = tmp;
            }
            
            PDFPoint p = new PDFPoint(0, 1);
            p = ctm.dtransform(p);
            double height = Math.sqrt(sqr(p.getX().getDouble()) + sqr(p.getY().getDouble()));
            
            return new Resolution(getHeight() / height, DistanceUnit.POINT);
        }
        
        public PDFString getImageData() {
            // Delegates to the wrapped object, so setStream and getStream act on its data.
            return inlineImageObject.getImageData();
        }

        public void setImageData(PDFString imageData) {
            inlineImageObject.setImageData(imageData);
        }

        public void setWidth(int width) {
            // Stored through put, so a value under the full Width name is removed.
            inlineImageObject.put(InlineImage.WIDTH, PDFInteger.getInstance(width));
        }
        
        public void setHeight(int height) {
            // Stored through put, so a value under the full Height name is removed.
            inlineImageObject.put(InlineImage.HEIGHT, PDFInteger.getInstance(height));
        }
        
        public InlineImageObject getInlineImageObject() {
            return inlineImageObject;
        }
    }
}

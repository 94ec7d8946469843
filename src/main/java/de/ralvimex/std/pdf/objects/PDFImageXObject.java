/*
 * Wraps a PDF image stream and reads and writes its dictionary entries: size, bits per component,
 * colour space, Decode, masks, intent, OPI, optional content and metadata. The width and height
 * getters both validate the entry and cache it in the Width/Height fields, which the pixel reader
 * later relies on. getDecode fills in a default from the colour space when the entry is absent,
 * and invert and startImageRead build on it. convertIndexedToBaseColorSpace decodes 8-bit indexed
 * samples through the palette into a new image in the base colour space. Pixel-by-pixel reading
 * needs startImageRead first, then repeated getRGBPixel calls that share the stream, decode range,
 * colour space and column counter.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.utilities.TypeCheck;
import de.ralvimex.std.ps.filter.ExternalPSDecodeFilter;
import de.ralvimex.std.ps.filter.PS1BitSampleInputStream;
import de.ralvimex.std.ps.filter.PS8BitSampleInputStream;
import de.ralvimex.std.ps.filter.PS8BitSampleOutputStream;
import de.ralvimex.std.ps.filter.PSSampleInputStreamBase;
import de.ralvimex.std.ps.filter.PSSampleStream;
import de.ralvimex.std.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFImageXObject extends PDFXObject {

	private static int formnum = 0;

	public static final PDFName KEY_Image = new PDFName("Image");
	public static final PDFName KEY_Width = new PDFName("Width");
	public static final PDFName KEY_Height = new PDFName("Height");  
	public static final PDFName KEY_ColorSpace = new PDFName("ColorSpace");  
	public static final PDFName KEY_Decode = new PDFName("Decode");

	protected int Width;
	protected int Height;
	
	/**
	 * Konstruktor mit generischem Stream
	 */
	public PDFImageXObject(PDFStream content) throws PDFInvalidObjectException {
		// The three getter calls that follow validate the stream: a missing or non-positive Width
		// or Height throws, and a non-PDFInteger entry fails the cast.
		super(content);
		put(KEY_SubType, KEY_Image);
		getWidth();
		getHeight();
		getBitsPerComponent();
	}

	/**
	 * Each setter for width and height re-reads its value, so a non-positive size throws before
	 * the colour space is stored.
	 */
	public PDFImageXObject(PDFStream content, PDFInteger width, PDFInteger height, PDFInteger bitspercomponent, PDFColorSpace colorspace) throws PDFInvalidObjectException {
		super(content);
		put(KEY_SubType, KEY_Image);
		setWidth(width);
		setHeight(height);
		setBitsPerComponent(bitspercomponent);
		setColorSpace(colorspace);
	}

	/*
	 * The object is not valid as long as width and height are not set !
	 */
	protected PDFImageXObject() {
		put(KEY_SubType,KEY_Image);
	}

	/**
	 * True only for a PDFStream whose SubType is the name Image; a dictionary without a stream
	 * body, or one with a non-name subtype, gives false.
	 */
	public static boolean isInstance(PDFObject object) {
		if(!(object instanceof PDFAbstractDictionary))
			return false;
		PDFAbstractDictionary d = (PDFAbstractDictionary)object;
		PDFObject subtype = d.get(KEY_SubType);
		if(subtype != null && subtype instanceof PDFName)
		    return ((PDFName)subtype).equals(KEY_Image) && d instanceof PDFStream;
		else
		    return false;
	}

	/**
	 * The argument is cast to PDFStream unchecked, so callers check isInstance first; the
	 * constructor then validates Width and Height.
	 */
	public static PDFImageXObject getInstance(PDFObject object) throws PDFInvalidObjectException {
		return new PDFImageXObject((PDFStream)object);
	}

	
	public void setWidth(PDFInteger w) throws PDFInvalidObjectException {
		put(KEY_Width, w);
		getWidth();
	}

	public PDFInteger getWidth() throws PDFInvalidObjectException {
		PDFInteger w = (PDFInteger)get(KEY_Width);
		if(w==null)
			throw err("Width entry is required");
		// getInt returns a long, so a value beyond int range is rejected here before the narrowing
		// cast on the next line.
		if(w.getInt() > Integer.MAX_VALUE)
			throw err("Width is too large");
		Width = (int)w.getInt();
		if(Width<=0)
			throw err("Width must be positive");
		return w;
	}

	public void setHeight(PDFInteger h) throws PDFInvalidObjectException {
		put(KEY_Height, h);
		getHeight();
	}

	public PDFInteger getHeight() throws PDFInvalidObjectException {
		PDFInteger h = (PDFInteger)get(KEY_Height);
		if(h==null)
			throw err("Height entry is required");
		if(h.getInt() > Integer.MAX_VALUE)
			throw err("Height is too large");
		Height = (int)h.getInt();
		if(Height<=0)
			throw err("Height must be positive");
		return h;
	}


	public void setBitsPerComponent(PDFInteger b) {
		put(PDFName.BITSPERCOMPONENT, b);
	}
	
	public PDFInteger getBitsPerComponent() {
		return (PDFInteger) get(PDFName.BITSPERCOMPONENT);
	}

	public PDFColorSpace getColorSpace() throws PDFInvalidObjectException {
		PDFObject colorSpace = get(KEY_ColorSpace);
		if(colorSpace == null)
			return (PDFColorSpace)null;
		return PDFColorSpaceFactory.createColorSpace(colorSpace);
	}
	
	public void setColorSpace(PDFColorSpace c) {
		put(KEY_ColorSpace, (PDFObject)c);
	}

	public void setDecode(PDFArray d) {
		put(KEY_Decode, d);
	}

	/**
	 * An absent Decode entry is derived and stored back into the dictionary, so later calls and
	 * invert see the same array.
	 */
	public PDFArray getDecode() throws PDFInvalidObjectException {
		PDFArray decodeArray = (PDFArray)get(KEY_Decode);
		if(decodeArray == null) {
			PDFColorSpace colorSpace = getColorSpace();
			decodeArray = getDefaultDecode(colorSpace, isImageMask(), getBitsPerComponent());
			put(KEY_Decode,decodeArray);
		}
		return decodeArray;
	}

	/**
	 * An image mask always gets [0 1]; an indexed space needs bitsPerComponent because its default
	 * range depends on the sample depth; any other space supplies its own default.
	 */
	public static PDFArray getDefaultDecode(PDFColorSpace colorSpace, boolean imageMask, PDFInteger bitsPerComponent) throws PDFInvalidObjectException {
		PDFArray decodeArray;
		if(imageMask) {
			decodeArray = new PDFArray(2);
			decodeArray.put(PDFInteger.ZERO);
			decodeArray.put(PDFInteger.ONE);
		} else if(colorSpace instanceof PDFIndexedColorSpace) {
			decodeArray = PDFIndexedColorSpace.getDefaultDecode(bitsPerComponent);
		} else {
			decodeArray = colorSpace.getDefaultDecode();
		}
		return decodeArray;
	}

	/**
	 * Maps the min/max pairs of a color key mask through the decode array
	 * and rescales them from inBits to outBits per component.
	 */
	public static PDFArray applyDecodeArray(PDFArray mask, double[] decode, int components, int inBits, int outBits) {
		// Without a decode array the mask is returned unchanged rather than copied.
		if(decode == null)
			return mask;
		PDFArray newMask = new PDFArray(2*components);
		double inMaxVal = PSSampleInputStreamBase.bpcToMaxval(inBits);
		double outMaxVal = PSSampleInputStreamBase.bpcToMaxval(outBits);
		for(int i=0; i<components; i++) {
			int min = (int)(((PDFInteger)mask.get(i*2)).getInt());
			int max = (int)(((PDFInteger)mask.get(i*2+1)).getInt());
			if(decode != null) {
				double dMin = decode[i*2];
				double dMax = decode[i*2+1];
				// Each limit is mapped through the component's decode pair at the input scale,
				// then scaled to the output maximum and rounded.
				min = (int)Math.round(outMaxVal*PSSampleInputStreamBase.interpolate(min, dMin, dMax, inMaxVal));
				max = (int)Math.round(outMaxVal*PSSampleInputStreamBase.interpolate(max, dMin, dMax, inMaxVal));
				// A reversed decode pair such as [1 0] maps the old minimum above the old maximum,
				// so the two are swapped to keep each pair ordered.
				if(min>max) {
					int tmp = min;
					min = max;
					max = tmp;
				}
			}
			newMask.add(PDFInteger.getInstance(min));
			newMask.add(PDFInteger.getInstance(max));
		}
		return newMask;

	}
    
	/**
	 * Für Indexed Color: basiscolor zurückgeben.
	 * @throws PDFInvalidObjectException
	 */
	public PDFImageXObject convertIndexedToBaseColorSpace() throws PDFInvalidObjectException, PDFIOException {
		// The image is returned unchanged unless it is indexed, has 8 bits per component and has
		// no colour key mask.
		PDFColorSpace cs = getColorSpace();
		if(!(cs instanceof PDFIndexedColorSpace))
			return this;
		PDFIndexedColorSpace indexedCS = (PDFIndexedColorSpace)cs;
		PDFColorSpace baseCS = indexedCS.getBase();
		int width = (int)getWidth().getInt();
		int height = (int)getHeight().getInt();
		int bits = (int)getBitsPerComponent().getInt();
		if(bits != 8)
			return this;
		// A color key mask holds index ranges, which have no equivalent in the base space.
		if(getMask() instanceof PDFArray)
			return this;


		double[] decode = getDecode().getDoubleArray();
		// The copy keeps the size and bit depth, and its colour space is the palette's base space;
		// intent, mask, soft mask, interpolation and OPI are carried over below.
		PDFImageXObject copy = new PDFImageXObject(new PDFStream(), getWidth(), getHeight(), getBitsPerComponent(), baseCS);
		PDFName intent = getIntent();
		if(intent != null)
			copy.setIntent(intent);
		PDFObject mask = getMask();
		if(mask != null)
			copy.put(PDFName.MASK, mask);
		PDFStream smask = getSMask();
		if(smask != null)
            copy.setSMask(smask);
        if(isInterpolate())
            copy.setInterpolate(PDFBoolean.TRUE);
        PDFDictionary opi = getOPI();
        if(opi != null)
            copy.setOPI(opi); 

		// original Decode-Parms werden nicht in die Kopie übernommen
		getDecodeParms();
		OutputStream os;
		// Bei 9 Pixels und weniger ohne FlateDecode schreiben
		if((long)width*height<=9)
			os = copy.createOutputStream();
		else
			os = copy.createOutputStream(DecodeFilters.FlateDecode, true);
		os = new PS8BitSampleOutputStream(os);
		// The content is opened with its filters applied, so the loop reads raw index bytes.
		InputStream imageStream = getContent(true);
		InputStream is;
		try {
			switch(bits) {
			case 1:
				if(decode != null && decode.length != 2)
					is = new PSSampleStream(imageStream, bits, 8, decode, width);
				else
					is = new PS1BitSampleInputStream(imageStream, 8, decode, width);
				break;
			case 8:
				is = new PS8BitSampleInputStream(imageStream, 8, decode);
				break;
			default:
				is = new PSSampleStream(imageStream, bits, 8, decode, width);
				break;
			}
		} catch(IOException ioe) {
			throw new PDFIOException("Error while creating PSSampleStream", ioe);
		}

		try {

			byte[] lookupTable = indexedCS.getLookupTable();
			int components = baseCS.getComponents();
			// The row buffer holds width*components bytes, so a product beyond int range is
			// refused before the array is allocated.
			if(components <= 0 || (long)width*components > Integer.MAX_VALUE)
				throw new PDFInvalidObjectException("Image is too large for conversion.");
			if(lookupTable == null || lookupTable.length < components)
				throw new PDFInvalidObjectException("Lookup table of indexed color space is too short.");
			byte[] inputBuffer = new byte[width];
			byte[] outputBuffer = new byte[width*components];
			// Indexes are capped at the last complete palette entry. For example, a 30-byte table
			// with 3 components has 10 entries, so with HighVal 255 the cap is 9.
			int hiVal = Math.min(indexedCS.getHighVal(), lookupTable.length/components - 1);

			for(int y=0; y < height; y++) {
				// Each row must be read in full; a short read means truncated image data and
				// throws.
				int n = StreamUtils.readExactly(is, inputBuffer, 0, width);
				if(n<width)
					throw new PDFInvalidObjectException("Unexpected end of image data.");
				for(int x = 0; x < width; x++) {
					int index = (0xff & inputBuffer[x]);
					if(index > hiVal) index = hiVal;
					else if(index < 0) index = 0;
					// Palette entries are stored consecutively, components bytes each, so index 4
					// with 3 components starts at byte 12 and fills output bytes x*3 to x*3+2.
					int indexLookup = index*components;
					int indexOutput = x*components;
					for(int i = 0; i < components; i++)
						outputBuffer[indexOutput+i] = lookupTable[indexLookup+i];
				}
				os.write(outputBuffer);
			}
			// Closing flushes the sample and Flate streams into the copy. An external decode
			// filter is then cleaned up, but only on the successful path.
			os.close();
			if(imageStream instanceof ExternalPSDecodeFilter) {
				ExternalPSDecodeFilter filter = (ExternalPSDecodeFilter)imageStream;
				filter.cleanup();
			}
		} catch(IOException ioe) {
			throw new PDFIOException("Error while converting indexes to sample values", ioe);
		}

		return copy;
	}

    public void setInterpolate(PDFBoolean i) {
        put(PDFName.INTERPOLATE, i);
    }

    public boolean isInterpolate() {
        // An absent Interpolate entry means false; a present entry must be a PDFBoolean or the
        // cast fails.
        if(!known(PDFName.INTERPOLATE))
            return false;
        return ((PDFBoolean)get(PDFName.INTERPOLATE)).getBoolean();
    }

    public void setImageMask(PDFBoolean i) {
        put(PDFName.IMAGEMASK, i);
        // Turning on ImageMask removes Mask and ColorSpace, since these entries are not kept
        // together with a true ImageMask.
        if(i.getBoolean()) {
            remove(PDFName.MASK);
            remove(PDFName.COLORSPACE);
        }
    }

    public boolean isImageMask() {
        PDFBoolean i = (PDFBoolean)get(PDFName.IMAGEMASK);
        if(i == null)
            return false;
        return i.getBoolean();
    }

    public void setIntent(PDFName i) {
        put(PDFName.INTENT, i);
    }

    public PDFName getIntent() {
        return (PDFName) get(PDFName.INTENT);
    }

    public void setOPI(PDFDictionary o) {
        put(PDFName.OPI, o);
    }
    
    public PDFDictionary getOPI() {
        return (PDFDictionary)get(PDFName.OPI);
    }
    
    public void setMask(PDFArray m) {
        put(PDFName.MASK, m);
    }

    public void setMask(PDFStream m) {
        put(PDFName.MASK, m);
    }

    public PDFObject getMask() {
        return get(PDFName.MASK);
    }

    public void setSMask(PDFStream m) {
    	// A null soft mask is ignored, so this never clears an existing SMask.
    	if(m != null)
    		put(PDFName.SMASK, m);
    }

    public PDFStream getSMask() {
        return (PDFStream) get(PDFName.SMASK);
    }

    public void setAlternates(PDFArray a) {
        put(PDFName.ALTERNATES, a);
    }
    
    public PDFArray getAlternates() {
        return (PDFArray)get(PDFName.ALTERNATES);
    }

    public void setID(PDFReference i) {
        put(PDFName.ID, i);
    }
    
    public PDFReference getID() {
        return (PDFReference) get(PDFName.ID);
    }
         
    /**
     * Entry OC used to determine the visibility of the image.
     */
    public PDFDictionary getOC() throws PDFInvalidObjectException {
        // The OC entry is returned as an optional content group or a membership dictionary when it
        // matches either type, otherwise as the plain dictionary.
        PDFDictionary result = TypeCheck.asPDFDictionary(get(KEY_OC), null);
        if (OptionalContentGroup.isInstance(result)) {
            return OptionalContentGroup.getInstance(result);
        } else if (OptionalContentMembershipDictionary.isInstance(result)) {
            return OptionalContentMembershipDictionary.getInstance(result);
        } else {
            return result;
        }
    }
    
    public void setOC(PDFDictionary OC) {
        put(KEY_OC, OC);
    }

    public void invert() throws PDFInvalidObjectException {
    	// getDecode supplies the default range when none is stored, so an image with no Decode
    	// entry still inverts. The inverted range is written back as the new Decode.
    	PDFArray decodeArray = getDecode();
    	PDFRange decodeRange;
    	if(decodeArray instanceof PDFRange)
    		decodeRange = (PDFRange)decodeArray;
    	else
    		decodeRange = new PDFRange(decodeArray);
    	decodeRange.invert();
    	setDecode(decodeRange);
    }

    public void setMetadata(PDFStream metadata) {
    	put(PDFName.METADATA, metadata);
    }
    
    /**
     * An absent entry gives null, but an entry that is not a stream throws.
     */
    public PDFStream getMetadata() throws PDFInvalidObjectException {
    	PDFObject metadata = get(PDFName.METADATA);
    	if(metadata == null)
    		return null;
    	if(!(metadata instanceof PDFStream))
    		throw err("Typecheck: metadata must be stream");
    	return (PDFStream)metadata;
    }

	/**
	 * State shared by startImageRead and getRGBPixel for sequential reading. curX counts pixels
	 * already read in the current row.
	 */
	private PSSampleStream imageStream = null;
	private PDFRange decode = null;
	private PDFColorSpace cs = null;
	private int curX = 0;
	
	protected void startImageRead() throws PDFIOException, PDFInvalidObjectException {
		try {
			// getWidth also refreshes the Width field, which getRGBPixel compares against to
			// detect the end of a row.
			imageStream = new PSSampleStream(getContent(false), (int)getBitsPerComponent().getInt(), (int)getWidth().getInt());
		} catch(IOException ioe) {
			throw new PDFIOException("Could not open image stream", ioe);
		}
		decode = new PDFRange(getDecode());
		cs = getColorSpace();
		// Only an image mask may lack a colour space; it is then read as one-component DeviceGray.
		if(cs == null) {
		    if(!isImageMask())
                throw err("Colorspace is required");
            else
                cs = new PDFBaseColorSpace(PDFName.DEVICEGRAY);
   		}
	}
	
    /**
     * Reads one sample per colour component, each scaled into that component's decode range, and
     * returns the colour space's RGB equivalent.
     */
    protected PDFArray getRGBPixel() throws PDFIOException, PDFInvalidObjectException {
		try {
            int components = cs.getComponents();
            PDFArray sample = new PDFArray(components);
            for(int i=0;i<components; i++)
                sample.put(
                    PDFNumber.get(imageStream.getNextSample(decode.getLowerLimit(i).getDouble(),decode.getUpperLimit(i).getDouble() ))
                );
            curX++;
            // After the last pixel of a row the stream moves to the next line, and the column
            // counter restarts.
            if(curX == Width) {
            	curX = 0;
            	imageStream.nextLine();
            }
        	return cs.getRGBColor(sample);
    	} catch(IOException ioe) {
    		throw new PDFIOException("Could not read image", ioe);
    	}
    }
    
	/**
	 * Image masks and images whose colour space already consists of process colours are left as
	 * they are. Any other image that cannot be decoded throws.
	 */
	public void toCMYK() throws PDFException {
		if(isImageMask())
			return;
		PDFColorSpace cs = getColorSpace();
		if(cs.consistsOfProcessColors())
			return;
		if(!canDecode())
			throw new PDFException("Can't decode image for conversion to CMYK.");
	}

}

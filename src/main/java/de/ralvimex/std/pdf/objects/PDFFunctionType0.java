package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.HexDump;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.utilities.TypeCheck;

import java.io.ByteArrayInputStream;

/**
 * Class to handle a PDFFunctionType0.
 */
public class PDFFunctionType0 extends PDFStreamFunction {
    /**
     * This is a cached copy of BitsPerSample for sample reads. The constructors and
     * setBitsPerSample keep it in step with the dictionary.
     */
    private int bitspersample = 0;

    public PDFFunctionType0(PDFStream stream) throws PDFInvalidObjectException, PDFIOException {
        super(stream);
        // The result is discarded. The call runs TypeCheck on Size during construction.
        getSize();
        if (TRACELEVEL > 2) {
            trace("Binary Data: ", 2);
            try {
                HexDump dump = new HexDump(new ByteArrayInputStream(getStream()));
                dump.dump(System.err);
            } catch (Exception e) {
                System.err.println("Nix da " + e);
            }
        }

        // getBitsPerSample throws when the entry is missing, so such a stream cannot be
        // constructed.
        bitspersample = (int) getBitsPerSample().getInt();
    }

    /**
     * used to create a PDFFunctionType0 from a byte-Buffer.
     * 
     * @param samples
     */
    public PDFFunctionType0(byte[] samples) {
        super(samples);
        // This is set first so that the cached bit width is valid. Each byte becomes one sample of
        // one input and one output: 256 bytes give Size [256] and Domain and Range [0 1], with one
        // array object used for both.
        setBitsPerSample(PDFInteger.EIGHT);
        try {
            put(KEY_FunctionType, PDFInteger.ZERO);
            PDFArray range = (PDFArray) PDF.parseObject("[0 1]");
            put(KEY_Domain, range);
            put(KEY_Range, range);
            PDFArray size = new PDFArray(1);
            size.put(PDFInteger.getInstance(samples.length));
            put(KEY_Size, size);
        } catch (PDFFormatException e) {
            // Errors are reported and not rethrown, so the object may lack some of the keys below.
            ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
        } catch (PDFInvalidObjectException e) {
            ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
        }
    }

    /**
     * Clone this object.
     * 
     * @return A clone of this object
     */
    public Object clone() throws CloneNotSupportedException {
        try {
            // The checked PDFException from the copy constructor becomes an unchecked exception,
            // since clone cannot declare it.
            return new PDFFunctionType0(this);
        } catch (PDFException e) {
            throw new RuntimeException("PDFException during cloning:" + e);
        }
    }

    /**
     * keyword.
     */
    public static final PDFName KEY_Size = new PDFName("Size");

    /**
     * keyword.
     */
    public static final PDFName KEY_BitsPerSample = new PDFName("BitsPerSample");

    /**
     * keyword.
     */
    public static final PDFName KEY_Order = new PDFName("Order");

    /**
     * keyword.
     */
    public static final PDFName KEY_Encode = new PDFName("Encode");

    /**
     * keyword.
     */
    public static final PDFName KEY_Decode = new PDFName("Decode");

    /**
     * return the sample dimensions
     * 
     * @return An array containing the number of samples in each input dimension
     * @throws PDFInvalidObjectException when Size is not of type PDFArray
     */
    public PDFArray getSize() throws PDFInvalidObjectException {
        return TypeCheck.asPDFArray(get(KEY_Size));
    }

    /**
     * Set the sample dimensions
     * 
     * @param v The sample dimensions to set
     */
    public void setSize(PDFArray v) {
        put(KEY_Size, v);
    }

    /**
     * return the BitsPerSample
     * 
     * @return The BitsPerSample
     * @throws PDFInvalidObjectException if BitsPerSample is missing
     */
    public PDFInteger getBitsPerSample() throws PDFInvalidObjectException {
        PDFObject BitsPerSample = get(KEY_BitsPerSample);
        if (BitsPerSample != null && BitsPerSample instanceof PDFNumber)
            return PDFInteger.getInstance(((PDFNumber) BitsPerSample).getInt());
        else
            throw err("BitsPerSample missing");
    }

    /**
     * Set BitsPerSample
     * 
     * @param v The BitsPerSample to set
     */
    public void setBitsPerSample(PDFInteger v) {
        put(KEY_BitsPerSample, v);
        bitspersample = (int) v.getInt();
    }

    /**
     * return the Order
     * 
     * @return The Order, set to 1 if not set
     */
    public PDFInteger getOrder() {
        PDFObject Order = get(KEY_Order);
        // A missing or non-numeric Order becomes 1 and is written back, so this getter changes the
        // dictionary.
        if (Order == null || !(Order instanceof PDFNumber)) {
            Order = PDFInteger.ONE;
            setOrder((PDFInteger) Order);
        }
        return PDFInteger.getInstance(((PDFNumber) Order).getInt());
    }

    /**
     * Set a Order
     * 
     * @param v The Order to set
     */
    public void setOrder(PDFInteger v) {
        put(KEY_Order, v);
    }

    /**
     * return the Encode
     * 
     * @return The Encode, set to [0 (Size_i - 1) ...] if not set
     */
    public PDFRange getEncode() throws PDFInvalidObjectException {
        PDFObject encode = get(KEY_Encode);
        // The default maps to the full sample index range: Size [256 4] gives [0 255 0 3], which
        // is stored. A plain array is wrapped on each call without being stored.
        if ((encode == null) || !(encode instanceof PDFArray)) {
            encode = new PDFRange();
            PDFArray Size = getSize();
            for (int i = 0; i < Size.size(); i++) {
                ((PDFArray) encode).put(PDFInteger.ZERO);
                ((PDFArray) encode).put(PDFInteger.getInstance(((PDFNumber) Size.get(i)).getInt() - 1));
            }
            setEncode((PDFRange) encode);
        }
        if (!(encode instanceof PDFRange)) {
            encode = new PDFRange((PDFArray) encode);
        }

        return (PDFRange) encode;

    }

    /**
     * Set a Encode
     * 
     * @param v The Encode to set
     */
    public void setEncode(PDFRange v) {
        put(KEY_Encode, v);
    }

    /**
     * return the Decode
     * 
     * @return The Decode, set to the Range if not set
     */
    public PDFRange getDecode() throws PDFInvalidObjectException {
        PDFObject Decode = get(KEY_Decode);
        // The default is Range, written back. A plain array is converted and stored so later calls
        // get the PDFRange.
        if (Decode == null || !(Decode instanceof PDFArray)) {
            Decode = getRange();
            setDecode((PDFRange) Decode);
        }

        if (!(Decode instanceof PDFRange)) {
            Decode = new PDFRange((PDFArray) Decode);
            setDecode((PDFRange) Decode);
        }

        return (PDFRange) Decode;

    }

    /**
     * Set a Decode
     * 
     * @param v The Decode to set
     */
    public void setDecode(PDFRange v) {
        put(KEY_Decode, v);
    }

    /**
     * getSample returns all output values for one sample defined by coordinates. coordinates.length =
     * Domain.size; coordinates are clamped to the sample dimensions.
     */
    private long[] getSample(byte[] b, int[] coordinates) throws PDFInvalidObjectException {
        int bps;
        PDFArray size = getSize();

        // first validate coordinates

        for (int i = 0; i < getDomainOrder(); i++) {
            // Coordinates are clamped in place, which modifies the caller's array. With Size [4],
            // -1 becomes 0 and 5 becomes 3. This also catches the high neighbour one past the last
            // sample.
            if (coordinates[i] < 0) coordinates[i] = 0;
            if (coordinates[i] > ((PDFNumber) size.get(i)).getInt() - 1)
                coordinates[i] = (int) ((PDFNumber) size.get(i)).getInt() - 1;
        }
        for (int i = 0; i < getDomainOrder(); i++) {
            trace("GetSample[" + i + "] : " + coordinates[i], 1);
        }

        // calculate the bit index of the first value (zero-based)
        // If BitsPerSample < 8 more than one Sample is stored in one byte
        // if BitsPerSample > 8 more than one Byte is needed for either sample.

        int bitindex = 0;
        bps = bitspersample * getRangeOrder();

        // the first dimension varies fastest:
        // bitindex = (c1 + c2*s1 + c3*s1*s2 + ...) * bitspersample * Range.size
        for (int i = 0; i < getDomainOrder(); i++) {
            // The first dimension varies fastest. For Size [4 3], 8 bits and 2 outputs,
            // coordinates (1,2) give 16*1 + 64*2 = 144, which is sample 1+2*4=9 times 16 bits.
            bitindex += bps * coordinates[i];
            bps *= ((PDFNumber) size.get(i)).getInt();
        }

        long[] output = new long[getRangeOrder()];
        for (int j = 0; j < getRangeOrder(); j++)
            output[j] = getSample(b, bitindex + bitspersample * j);

        return output;
    }

    /**
     * getSample for 1 Output Value, given a bitindex (position of the most significant bit of the
     * value, counted from the start of b). The samples are unsigned.
     */

    private long getSample(byte[] b, int bitindex) throws PDFInvalidObjectException {
        int byteindex = bitindex / 8;
        // position of the first bit within its byte, counted from the least significant bit
        int bitoffset = 8 - bitindex % 8 - 1;

        trace("GetByteSample : " + byteindex + " " + b[byteindex], 2);

        switch (bitspersample) {
            case 1:
                return ((b[byteindex] & 0x00FF) >> bitoffset) & 0x01;
            case 2:
                // The shift drops the bits below the sample's lowest bit. A 2-bit sample at
                // bitindex 2 has bitoffset 5 and shift 4, which yields bits 5..4.
                return ((b[byteindex] & 0x00FF) >> (bitoffset - 1)) & 0x03;
            case 4:
                return ((b[byteindex] & 0x00FF) >> (bitoffset - 3)) & 0x0F;
            case 8:
                return b[byteindex] & 0xFF;
            case 12:
                // A multiple of 12 bits starts either at a byte boundary or at half a byte. With
                // bytes 0xAB 0xCD, a mid-byte start gives 0xBCD and an aligned start gives 0xABC.
                if (bitoffset != 7) {
                    return (b[byteindex] & 0xFF & 0x000F) * 256 + (b[byteindex + 1] & 0xFF);
                } else {
                    return (((b[byteindex] & 0x00FF) * 16 + (((b[byteindex + 1] & 0x00FF) >> 4) & 0x0FFF)));
                }
            case 16:
                // Wider samples are big-endian, most significant byte first. A buffer shorter than
                // Size implies throws ArrayIndexOutOfBoundsException.
                return (b[byteindex] & 0x00FF) * 256 + (b[byteindex + 1] & 0x00FF);

            case 24:
                return (b[byteindex] & 0x00FF) * 256 * 256 + (b[byteindex + 1] & 0x00FF) * 256 + (b[byteindex + 2] & 0x00FF);
            case 32:
                // The long mask keeps 0xFF000000 positive, as 4278190080, instead of overflowing
                // int.
                return (b[byteindex] & 0x00FFL) * 256 * 256 * 256 + (b[byteindex + 1] & 0x00FF) * 256 * 256
                        + (b[byteindex + 2] & 0x00FF) * 256 + (b[byteindex + 3] & 0x00FF);

            default:
                throw err("Value for BitsPerSample not supported: " + bitspersample);
        }

    }

    /**
     * interpolate x from border
     *
     * @param x
     * @param x_min
     * @param x_max
     * @param y_min
     * @param y_max
     * @return returns a y that lies between y_min and y_max
     */
    private static double interpolate(double x, double x_min, double x_max, double y_min, double y_max) {
        // A zero-width source interval returns y_min so there is no division by zero. Mapping 0.25
        // from [0,1] onto [0,255] gives 63.75.
        if (x_max - x_min != 0) return y_min + (x - x_min) * ((y_max - y_min) / (x_max - x_min));
        else
            return y_min;
    }

    // Recursively interpolates the samples along the first "dimension" input
    // dimensions between the neighbouring sample coordinates.
    private double[] linearInterpolateByDimension(byte[] b, int dimension, double[] coords) throws PDFInvalidObjectException {
        double[] result;
        double[] lowSample;
        double[] highSample;
        double fx;
        double[] lowCoord;
        double[] highCoord;
        long[] Sample;
        int i, j;

        for (j = 0; j < coords.length; j++)
            trace("interDim coords[" + j + "]= " + coords[j], 2);

        int m = getDomainOrder();
        int n = getRangeOrder();

        // 0: return lower Sample
        if (dimension == 0) {
            int[] intCoord = new int[m];
            for (i = 0; i < m; i++) {
                // The cast truncates toward zero: 2.0 becomes 2, and -0.5 becomes 0 before
                // clamping.
                intCoord[i] = (int) coords[i];
            }
            Sample = getSample(b, intCoord);
            result = new double[n];
            for (i = 0; i < n; i++)
                result[i] = Sample[i];
            return result;
        }

        // prepare sample vectors:
        lowCoord = new double[m];
        highCoord = new double[m];
        for (i = 0; i < m; i++) {
            lowCoord[i] = coords[i];
            highCoord[i] = coords[i];
        }
        // Each level blends the two neighbours along one axis, so up to 2^m samples are read. For
        // 2.25 the low index is 2 and the high index is 3, giving 0.75*s2 + 0.25*s3.
        lowCoord[dimension - 1] = Math.floor(coords[dimension - 1]);
        highCoord[dimension - 1] = Math.floor(coords[dimension - 1]) + 1;
        fx = coords[dimension - 1] - Math.floor(coords[dimension - 1]);

        trace("Dimension = " + dimension + " fx = " + fx, 2);

        // An exact grid point skips the second lookup, which may lie past the last sample.
        if (fx == 0) // choose low Sample
            return linearInterpolateByDimension(b, dimension - 1, lowCoord);
        else if (fx == 1) // high Sample
            return linearInterpolateByDimension(b, dimension - 1, highCoord);
        else { // interpolate
            lowSample = linearInterpolateByDimension(b, dimension - 1, lowCoord);
            highSample = linearInterpolateByDimension(b, dimension - 1, highCoord);

            result = new double[n];
            for (i = 0; i < n; i++) {
                result[i] = lowSample[i] * (1 - fx) + highSample[i] * fx;
            }
            return result;
        }

    }

    /**
     * return result of the function for arg coordinates of type PDFArray in the domain.
     *
     * @param arg A Array containing all arguments
     * @return The result of the function given in inputParameters <STRONG> arg </STRONG> within the
     *         result-range
     * @throws PDFInvalidObjectException if PDF is not Valid
     */
    public PDFArray getValue(PDFArray arg) throws PDFInvalidObjectException {
        arg = checkDomain(arg);

        PDFRange domain = getDomain();
        PDFRange encode = getEncode();
        PDFRange decode = getDecode();

        int m = getDomainOrder();
        int n = getRangeOrder();

        PDFArray result;
        int i;
        double x_i, e_i;
        double[] coords = new double[m];
        long[] maxsample = new long[n];
        double[] r;
        byte[] b;

        // Step 1 - Encode the input values: map each argument from the
        // domain to the sample coordinates given by Encode.

        for (i = 0; i < m; i++) {
            x_i = ((PDFNumber) arg.get(i)).getDouble();
            // Step 1 example: Domain [0 1] and Encode [0 255] map 0.5 to 127.5.
            e_i = interpolate(x_i, domain.getLowerLimit(i).getDouble(), domain.getUpperLimit(i).getDouble(),
                    encode.getLowerLimit(i).getDouble(), encode.getUpperLimit(i).getDouble());
            trace("E_i = " + e_i, 2);

            coords[i] = e_i * 1; // new
            trace("coords[" + i + "]= " + coords[i], 2);
        }

        // Step 2 - Interpolate the encoded input values using the sample-buffer

        b = null;
        try {
            b = getBuffer();
        } catch (PDFIOException e) {
            throw err("Cant load streamdata");
        }
        r = linearInterpolateByDimension(b, m, coords);

        // maxsample is the largest value a sample can hold

        maxsample[0] = (1L << (bitspersample)) - 1;
        for (i = 1; i < n; i++)
            maxsample[i] = maxsample[i - 1];

        // Step 3 - Finally, map the interpolated output values
        // to the range given by Decode.

        result = new PDFArray(n);
        for (i = 0; i < n; i++) {
            trace("r_j = " + r[i], 2);
            // Raw 127.5 out of 255 with Decode [0 1] becomes 0.5.
            r[i] = interpolate(r[i], 0, maxsample[i], decode.getLowerLimit(i).getDouble(), decode.getUpperLimit(i).getDouble());
            trace("r_j' = " + r[i], 2);
            result.put(PDFReal.getInstance(r[i]));
        }
        return checkRange(result);
    }
}

package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSParser;

import java.io.IOException;
import java.text.ParseException;
import java.util.Vector;

/**
 * <p>
 * PDFFunctionFactory, PDFFunction Factory + little helpers for functions
 * </p>
 */
public class PDFFunctionFactory {
    /*
     * Global Constants
     */

    // Number of samples used when a concatenated function is sampled.
    private static final int SAMPLES_IN_SAMPLED_FUNCTION = 256;

    private PDFFunctionFactory() {
        // <empty>
    }

    public static boolean isInstance(PDFObject obj) {
        if (PDFDictionaryFunction.isInstance(obj)) return true;
        if (PDFStreamFunction.isInstance(obj)) return true;
        if (PDFArrayFunction.isInstance(obj)) return true;
        return false;
    }

    public static PDFFunction getInstance(PDFObject obj) throws PDFInvalidObjectException {
        return createFunction(obj);
    }

    /**
     * Factory method. All functions should be created using this method. This method narrows
     * a PDFObject to a PDFFunction.
     * 
     * @param f The object which holds the definition of the function (Dictionary, Stream or Array)
     * @return Function
     * @throws PDFInvalidObjectException In case of invalid f
     */
    public static PDFFunction createFunction(PDFObject f) throws PDFInvalidObjectException {
        if (f instanceof PDFFunction) return (PDFFunction) f;

        if (f instanceof PDFDictionary) {
            // Some functions need a special handling depending on the value
            // of the keyword /FunctionType. So we look inside this entry:
            f = PDFDictionaryFunction.getFromDictionary((PDFDictionary) f);
        } else {
            if (f instanceof PDFStream) {
                f = PDFStreamFunction.getFromStream((PDFStream) f);
            } else {
                if (PDFArrayFunction.isInstance(f)) {
                    f = PDFArrayFunction.getInstance(f);
                } else {
                    throw f.err("F is not a function");
                }
            }
        }
        return (PDFFunction) f;
    }

    /**
     * Concat two functions: g ( f ( x ) ). f must have a domain order of 1.
     * 
     * @param f
     * @param g
     * @return Concatenated Function
     */
    public static PDFFunction concatFunctions(PDFFunction f, PDFFunction g) throws PDFInvalidObjectException {
        // The composite feeds every output of f into g, so f must produce exactly as many values
        // as g takes.
        if (f.getRangeOrder() != g.getDomainOrder())
            throw new PDFInvalidObjectException("Domain of outer function does not match the range of inner function");

        // Samples are taken along one axis only, so f may have only a single input.
        if (f.getDomainOrder() != 1) throw new PDFInvalidObjectException("Domain != 1 not supported yet");

        // There is one byte per output of g, interleaved per sample: with 3 outputs this is 768
        // bytes, and output s of sample i sits at i*3+s.
        byte[] samples = new byte[SAMPLES_IN_SAMPLED_FUNCTION * g.getRangeOrder()];
        PDFArray x = new PDFArray(); // one argument
        Vector values = new Vector();
        // A single one-element argument array is created once and then reused through replace for
        // every evaluation.
        x.put(PDFReal.ZERO);
        double dlo = f.getDomain().getLowerLimit(0).getDouble();
        double dhi = f.getDomain().getUpperLimit(0).getDouble();
        for (int i = 0; i < SAMPLES_IN_SAMPLED_FUNCTION; i++) {
            // Inputs run across f's Domain in 255 equal steps: i=0 gives the lower limit, and
            // i=255 gives the upper limit.
            PDFReal r = PDFReal.getInstance(dlo + (dhi - dlo) * i / (SAMPLES_IN_SAMPLED_FUNCTION - 1));
            x.replace(0, r);
            PDFArray fx = f.getValue(x);
            PDFArray gfx = g.getValue(fx);
            // The string form of each result is what decides distinctness, so values holds each
            // distinct output of g(f(x)) once.
            String gfxs = gfx.toString();
            if (!values.contains(gfxs)) values.addElement(gfxs);
            for (int s = 0; s < g.getRangeOrder(); s++) {
                // The scaling maps g's Range for output s onto 0..255, and it truncates: the
                // middle of the Range gives 127. A value of 255 is stored as byte -1 and read back
                // as 255 by PDFFunctionType0's unsigned 8-bit read.
                double rlo = g.getRange().getLowerLimit(s).getDouble();
                double rhi = g.getRange().getUpperLimit(s).getDouble();
                int t = (int) ((((PDFNumber) gfx.get(s)).getDouble() - rlo) / (rhi - rlo) * 255);
                samples[i * g.getRangeOrder() + s] = (byte) t;
            }
        }

        // If all samples of g(f(x)) are equal, an exponential interpolation
        // function with N=1 and C0/C1 taken from g(f(0)) and g(f(1)) is returned.
        //
        // Otherwise the samples are provided as a sampled function; if f is
        // a stitching function, that sampled function is wrapped in a new
        // stitching function.

        // common parameters for alternatives above...
        PDFStreamDictionary sd = new PDFStreamDictionary();
        // The composite takes f's inputs and yields g's outputs, so Domain comes from f and Range
        // from g. Both alternatives below share these entries.
        PDFRange domain = f.getDomain();
        sd.put(PDFName.DOMAIN, domain);
        PDFRange range = g.getRange();
        sd.put(PDFName.RANGE, range);
        // here we create interpolated functions

        if (values.size() == 1) {
            // A single distinct value means g(f(0)) equals g(f(1)). C0 then equals C1, and with
            // N=1 the result is constant.
            sd.put(PDFName.FUNCTIONTYPE, FunctionType.ExponentialInterpolationFunction);
            sd.put(new PDFName("N"), PDFInteger.ONE);
            // x still holds the last sample point, so it is set explicitly before each endpoint
            // evaluation.
            x.replace(0, PDFReal.ZERO);
            sd.put(new PDFName("C0"), g.getValue(f.getValue(x)));
            x.replace(0, PDFReal.ONE);
            sd.put(new PDFName("C1"), g.getValue(f.getValue(x)));
            return new PDFFunctionType2(sd);
        }

        // Size [256] with 8 bits per sample matches the layout of the samples buffer filled above.
        sd.put(PDFName.FUNCTIONTYPE, FunctionType.SampledFunction);
        PDFArray size = new PDFArray();
        size.put(PDFInteger.getInstance(SAMPLES_IN_SAMPLED_FUNCTION));
        sd.put(PDFName.SIZE, size); // one argument
        sd.put(PDFName.BITSPERSAMPLE, PDFInteger.EIGHT);
        sd.put(PDFStream.KEY_Length, PDFInteger.getInstance(samples.length));
        PDFStream sampledFunction = new PDFStream(sd, samples);
        // For a stitching f, the sampled function becomes the only sub-function of a new stitching
        // function.
        if (f.getFunctionType().equals(FunctionType.StitchingFunction)) {
            PDFDictionary dict = new PDFDictionary();
            dict.put(PDFName.FUNCTIONTYPE, FunctionType.StitchingFunction);
            dict.put(PDFName.DOMAIN, domain);
            dict.put(PDFName.RANGE, range);
            // A single sub-function needs no split points, so Bounds is empty.
            dict.put(new PDFName("Bounds"), new PDFArray());
            // Because f has one input, domain holds exactly two numbers, which is the one Encode
            // pair the single sub-function needs.
            dict.put(new PDFName("Encode"), domain);
            PDFArray functions = new PDFArray();
            functions.add(sampledFunction);
            dict.put(new PDFName("Functions"), functions);
            return new PDFFunctionType3(dict);
        }

        // Any failure while building the sampled function is printed and reported as
        // PDFInvalidObjectException.
        try {
            return new PDFFunctionType0(sampledFunction);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PDFInvalidObjectException("can't concat functions");
        }
    }

    /**
     * Helper method for testFunction
     * 
     * @param f Function
     * @param x x to increment
     * @param steps Stepwidth
     * @return true if a further step is available, false if all arguments wrapped around
     * @throws PDFInvalidObjectException In case of invalid f
     */
    private static boolean nextStep(PDFFunction f, double[] x, double[] steps) throws PDFInvalidObjectException {
        // Note: allways increment last argument first
        int i;
        // This works like an odometer. The last argument advances first, an argument past its
        // upper limit resets to its lower limit and carries into the one before, and the method
        // returns false once the first argument wraps.
        for (i = x.length - 1; i >= 0; i--) {
            x[i] += steps[i];
            // arg over end of range, then lower limit to overflow
            if (x[i] > f.getDomain().getUpperLimit(i).getDouble()) x[i] = f.getDomain().getLowerLimit(i).getDouble();
            else
                break;

        }
        // if allready a arg was incremented w/o need of overflow
        return i >= 0;
    }

    /**
     * Testsequence for function f Prints the value of the function for various values of x
     * 
     * @param f checked function
     * @throws PDFInvalidObjectException In case of invalid f
     */
    public static void testFunction(PDFFunction f) throws PDFInvalidObjectException {
        int order = f.getDomainOrder();
        double[] x = new double[order];
        for (int i = 0; i < order; i++)
            x[i] = f.getDomain().getLowerLimit(i).getDouble();
        double[] steps = new double[order];
        for (int i = 0; i < order; i++)
            steps[i] = (f.getDomain().getUpperLimit(i).getDouble() - f.getDomain().getLowerLimit(i).getDouble()) / 5;
        // The loop prints f at every grid point to System.err until nextStep reports that all
        // combinations are done.
        do {
            PDFArray val = f.getValue(new PDFArray(x));
            System.err.print("f(");
            for (int i = 0; i < f.getDomainOrder(); i++) {
                System.err.print(x[i] + ", ");
            }
            System.err.print(") = (");
            for (int i = 0; i < f.getRangeOrder(); i++) {
                System.err.print(((PDFNumber) val.get(i)).getDouble() + ", ");
            }
            System.err.println(")");
        } while (nextStep(f, x, steps));
    }

    /**
     * Convert this function for use in PSCode. At the moment we only support PDFFunctionType4: So
     * we simply return the PS-procedure of this function.
     * 
     * @param function thefunction to convert
     * @throws PDFException if PSCode can not be parsed
     * @return A array containing PSCode
     */
    public static PSArray convertToPostScript(PDFFunction function) throws PDFException {
        // Only type 4 functions carry PostScript code; every other type raises PDFException.
        if (!(function instanceof PDFFunctionType4)) {
            throw new PDFException("This functiontype can not (yet) be converted" + function.getFunctionType().getName());
        } else {
            PDFFunctionType4 function4 = (PDFFunctionType4) function;
            try {
                // The stream is read as ISO-8859-1. Its first object must be an executable array,
                // that is a procedure, or err is raised.
                PSParser parser = new PSParser(function4.getContent(false), "ISO-8859-1");
                PSObject object = parser.parseObject();
                if (!(object instanceof PSArray)) throw function4.err("Function contains no PS procedure" + object);
                PSArray result = (PSArray) object;
                if (!result.isExecutable()) throw function4.err("Function contains no PS procedure" + object);
                return result;
            } catch (IOException ioe) {
                // I/O failures are wrapped in PDFIOException, and parse failures are raised
                // through err with the parser's message.
                throw new PDFIOException("can't get stream content", ioe);
            } catch (ParseException pe) {
                throw function4.err("Can not parse PS-Function definition: " + pe.getMessage());
            }
        }
    }
}

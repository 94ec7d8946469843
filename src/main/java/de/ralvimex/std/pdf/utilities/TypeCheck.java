/*
 * Turns a generic PDFObject read from a file into a Java value or a concrete PDF object type. The
 * runtime type is checked first, and on a mismatch the exception built by the offending object's
 * err method is thrown. Each conversion comes in two forms. The one-argument form treats a Java
 * null as an error and reports it through PDFNull.PDFNULL, while the form with a default returns
 * that default for null but still rejects an object of the wrong type. The array helpers build on
 * asPDFArray and the element converters, so a single bad element fails the whole array.
 */
package de.ralvimex.std.pdf.utilities;

import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFDate;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFString;

/**
 * This class provides a set of type save methods to use in the PDF parsing
 * context, that do not only cast an object but also perform teh neccessary
 * runtime checks, if the values contained are of a special type. If not they
 * throw a PDFInvalidObjectException
 */
public class TypeCheck {

    /**
     * @param obj
     * @return double
     * @throws PDFInvalidObjectException
     */
    public static double asDouble(PDFObject obj)
        throws PDFInvalidObjectException {
        // instanceof is false for null, so this one test rejects both a missing object and a wrong
        // type. For null, the shared PDFNull.PDFNULL produces the error, since err cannot be
        // called on null.
        if (!(obj instanceof PDFNumber)) {
            throw ( obj == null ? PDFNull.PDFNULL : obj)
                .err("PDFNumber expected: " + obj);
        }

        // Whatever PDFNumber subtype obj is, its own getDouble supplies the value.
        return ((PDFNumber) obj).getDouble();
    }

    /**
     * @param obj
     * @param defaulty
     * @return double
     * @throws PDFInvalidObjectException
     */
    public static double asDouble(PDFObject obj, double defaulty)
        throws PDFInvalidObjectException {
        // Only a Java null counts as absent. An object of another type, e.g. a name where a number
        // was expected, still throws instead of falling back to the default.
        if (obj == null) {
            return defaulty;
        } else if (!(obj instanceof PDFNumber)) {
            throw obj.err("PDFNumber expected: " + obj.toString());
        }

        return ((PDFNumber) obj).getDouble();
    }

    /**
     * @param obj
     * @return int
     * @throws PDFInvalidObjectException
     */
    public static int asInt(PDFObject obj) throws PDFInvalidObjectException {
        if (!(obj instanceof PDFNumber)) {
            throw ( obj == null ? PDFNull.PDFNULL : obj)
                .err("PDFNumber expected: " + obj);
        } else {
            // The value is held as a long so that, when getInt yields more than an int can hold,
            // e.g. 3000000000 against Integer.MAX_VALUE of 2147483647, the range check reports it
            // instead of letting the narrowing cast wrap it to a negative number.
            long l = ((PDFNumber) obj).getInt();
            if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
                throw ( obj == null ? PDFNull.PDFNULL : obj)
                    .err("Integer out of range: " + obj);
            } else {
                return (int) l;
            }
        }
    }

    /**
     * @param obj
     * @param defaulty
     * @return int
     * @throws PDFInvalidObjectException
     */
    public static int asInt(PDFObject obj, int defaulty)
        throws PDFInvalidObjectException {
        if (obj == null) {
            return defaulty;
        } else if (!(obj instanceof PDFNumber)) {
            throw obj.err("PDFNumber expected: " + obj.toString());
        } else {

            // The range rule is the same as in the one-argument form; only a null obj differs,
            // returning the default.
            long l = ((PDFNumber) obj).getInt();
            if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
                throw ( obj == null ? PDFNull.PDFNULL : obj)
                    .err("Integer out of range: " + obj);
            } else {
                return (int) l;
            }
        }
    }

    /**
     * @param obj
     * @return boolean
     * @throws PDFInvalidObjectException
     */
    public static boolean asBoolean(PDFObject obj)
        throws PDFInvalidObjectException {
        // A missing entry is an error here; callers that want a fallback use the two-argument
        // form.
        if (!(obj instanceof PDFBoolean)) {
            throw ( obj == null ? PDFNull.PDFNULL : obj)
                .err("PDFBoolean expected: " + obj);
        }

        return ((PDFBoolean) obj).getBoolean();
    }

    /**
     * @param obj
     * @param defaulty
     * @return boolean
     * @throws PDFInvalidObjectException
     */
    public static boolean asBoolean(PDFObject obj, boolean defaulty)
        throws PDFInvalidObjectException {
        if (obj == null) {
            return defaulty;
        } else if (!(obj instanceof PDFBoolean)) {
            throw obj.err("PDFBoolean expected: " + obj.toString());
        }

        return ((PDFBoolean) obj).getBoolean();
    }

    /**
     * @param obj
     * @return String
     * @throws PDFInvalidObjectException
     */
    public static String asString(PDFObject obj)
        throws PDFInvalidObjectException {
        if (!(obj instanceof PDFString)) {
            throw ( obj == null ? PDFNull.PDFNULL : obj)
                .err("PDFString expected: " + obj);
        }

        // getString decides how the PDF string becomes a Java String; this method only checks the
        // type.
        return ((PDFString) obj).getString();
    }

    /**
     * @param obj
     * @param defaulty
     * @return String
     * @throws PDFInvalidObjectException
     */
    public static String asString(PDFObject obj, String defaulty)
        throws PDFInvalidObjectException {
        if (obj == null) {
            return defaulty;
        } else if (!(obj instanceof PDFString)) {
            throw obj.err("PDFString expected: " + obj.toString());
        }

        return ((PDFString) obj).getString();
    }

    /**
     * @param obj
     * @return PDFArray
     * @throws PDFInvalidObjectException
     */
    public static PDFArray asPDFArray(PDFObject obj)
        throws PDFInvalidObjectException {
        // The object itself is returned, not a copy, so changes made through the result affect the
        // parsed object.
        if (!(obj instanceof PDFArray)) {
            throw ( obj == null ? PDFNull.PDFNULL : obj)
                .err("PDFArray expected: " + obj);
        } else {
            return (PDFArray) obj;
        }
    }

    /**
     * @param obj
     * @param defaulty
     * @return PDFArray
     * @throws PDFInvalidObjectException
     */
    public static PDFArray asPDFArray(PDFObject obj, PDFArray defaulty)
        throws PDFInvalidObjectException {
        if (obj == null) {
            return defaulty;
        } else if (!(obj instanceof PDFArray)) {
            throw obj.err("PDFArray expected: " + obj.toString());
        } else {
            return (PDFArray) obj;
        }
    }

    /**
     * @param obj
     * @return PDFDictionary
     * @throws PDFInvalidObjectException
     */
    public static PDFDictionary asPDFDictionary(PDFObject obj)
        throws PDFInvalidObjectException {
        // Unlike the number and string checks, the message here carries no text of the rejected
        // object.
        if (!(obj instanceof PDFDictionary)) {
            throw ( obj == null ? PDFNull.PDFNULL : obj)
                .err("PDFDictionary expected: ");
        } else {
            return (PDFDictionary) obj;
        }
    }

    /**
     * @param obj
     * @param defaulty
     * @return PDFDictionary
     * @throws PDFInvalidObjectException
     */
    public static PDFDictionary asPDFDictionary(
        PDFObject obj,
        PDFDictionary defaulty)
        throws PDFInvalidObjectException {
        if (obj == null) {
            return defaulty;
        } else if (!(obj instanceof PDFDictionary)) {
            throw obj.err("PDFDictionary expected: " + obj.toString());
        } else {
            return (PDFDictionary) obj;
        }
    }

    /**
     * @param obj
     * @return PDFStream
     * @throws PDFInvalidObjectException
     */
    public static PDFStream asPDFStream(PDFObject obj)
        throws PDFInvalidObjectException {
        // As with dictionaries, the message leaves out the rejected object's text.
        if (!(obj instanceof PDFStream)) {
            throw ( obj == null ? PDFNull.PDFNULL : obj)
                .err("PDFStream expected: ");
        } else {
            return (PDFStream) obj;
        }
    }

    /**
     * @param obj
     * @param defaulty
     * @return PDFStream
     * @throws PDFInvalidObjectException
     */
    public static PDFStream asPDFStream(PDFObject obj, PDFStream defaulty)
        throws PDFInvalidObjectException {
        if (obj == null) {
            return defaulty;
        } else if (!(obj instanceof PDFStream)) {
            throw obj.err("PDFStream expected: " + obj.toString());
        } else {
            return (PDFStream) obj;
        }
    }

    /**
     * @param obj
     * @return PDFName
     * @throws PDFInvalidObjectException
     */
    public static PDFName asPDFName(PDFObject obj)
        throws PDFInvalidObjectException {
        if (!(obj instanceof PDFName)) {
            throw ( obj == null ? PDFNull.PDFNULL : obj)
                .err("PDFName expected: ");
        } else {
            return (PDFName) obj;
        }
    }

    /**
     * @param obj
     * @param defaulty
     * @return PDFName
     * @throws PDFInvalidObjectException
     */
    public static PDFName asPDFName(PDFObject obj, PDFName defaulty)
        throws PDFInvalidObjectException {
        if (obj == null) {
            return defaulty;
        } else if (!(obj instanceof PDFName)) {
            throw obj.err("PDFName expected: " + obj.toString());
        } else {
            return (PDFName) obj;
        }
    }

    /**
     * @param obj
     * @return PDFInteger
     * @throws PDFInvalidObjectException
     */
    public static PDFInteger asPDFInteger(PDFObject obj)
        throws PDFInvalidObjectException {
        // This is stricter than asInt: only PDFInteger instances pass, while asInt accepts any
        // PDFNumber and converts it.
        if (!(obj instanceof PDFInteger)) {
            throw ( obj == null ? PDFNull.PDFNULL : obj)
                .err("PDFInteger expected: ");
        } else {
            return (PDFInteger) obj;
        }
    }

    /**
     * @param obj
     * @param defaulty
     * @return PDFInteger
     * @throws PDFInvalidObjectException
     */
    public static PDFInteger asPDFInteger(PDFObject obj, PDFInteger defaulty)
        throws PDFInvalidObjectException {
        if (obj == null) {
            return defaulty;
        } else if (!(obj instanceof PDFInteger)) {
            throw obj.err("PDFInteger expected: " + obj.toString());
        } else {
            return (PDFInteger) obj;
        }
    }

    /**
     * @param obj
     * @return PDFString
     * @throws PDFInvalidObjectException
     */
    public static PDFString asPDFString(PDFObject obj)
        throws PDFInvalidObjectException {
        if (!(obj instanceof PDFString)) {
            throw ( obj == null ? PDFNull.PDFNULL : obj)
                .err("PDFString expected: " + obj);
        } else {
            return (PDFString) obj;
        }
    }

    /**
     * @param obj
     * @param defaulty
     * @return PDFString
     * @throws PDFInvalidObjectException
     */
    public static PDFString asPDFString(PDFObject obj, PDFString defaulty)
        throws PDFInvalidObjectException {
        if (obj == null) {
            return defaulty;
        } else if (!(obj instanceof PDFString)) {
            throw obj.err("PDFString expected: " + obj.toString());
        } else {
            return (PDFString) obj;
        }
    }

    /**
     * @param obj
     * @return PDFDate
     * @throws PDFInvalidObjectException
     */
    public static PDFDate asPDFDate(PDFObject obj)
        throws PDFInvalidObjectException {
        // Dates are recognised by PDFDate.isInstance rather than instanceof, so the accepted
        // inputs are whatever that test allows. getInstance then supplies the PDFDate for obj
        // instead of a plain cast.
        if (!PDFDate.isInstance(obj)) {
            throw ( obj == null ? PDFNull.PDFNULL : obj)
                .err("PDFDate expected: " + obj);
        } else {
            return PDFDate.getInstance(obj);
        }
    }

    /**
     * @param obj
     * @param defaulty
     * @return PDFDate
     * @throws PDFInvalidObjectException
     */
    public static PDFDate asPDFDate(PDFObject obj, PDFDate defaulty)
        throws PDFInvalidObjectException {
        // A null gives the default; any other object that isInstance rejects throws.
        if (obj == null) {
            return defaulty;
        } else if (!PDFDate.isInstance(obj)) {
            throw ( obj == null ? PDFNull.PDFNULL : obj)
                .err("PDFDate expected: " + obj);
        } else {
            return PDFDate.getInstance(obj);
        }
    }

    /**
     * @param obj
     * @return double[]
     * @throws PDFInvalidObjectException
     */
    public static double[] asDoubleArray(PDFObject obj)
        throws PDFInvalidObjectException {
        // asPDFArray throws first if obj is null or not an array, so the loop only runs over a
        // real array; an empty array yields an empty double[].
        PDFArray array = asPDFArray(obj);

        double[] result = new double[array.size()];

        for (int i = 0; i < array.size(); i++) {
            // Each element goes through the one-argument asDouble. An element that get returns as
            // null, or a non-number, aborts the whole conversion at that index, and no partial
            // result is returned.
            result[i] = asDouble(array.get(i));
        }

        return result;
    }

    /**
     * @param obj
     * @param defaulty
     * @return double[]
     * @throws PDFInvalidObjectException
     */
    public static double[] asDoubleArray(PDFObject obj, double[] defaulty)
        throws PDFInvalidObjectException {
        // The default covers only a null obj. A null element inside a present array still throws,
        // because the loop uses the strict one-argument asDouble.
        if (obj == null) {
            return defaulty;
        }

        PDFArray array = asPDFArray(obj);

        double[] result = new double[array.size()];

        for (int i = 0; i < array.size(); i++) {
            result[i] = TypeCheck.asDouble(array.get(i));
        }

        return result;
    }

    /**
     * @param obj
     * @return long[]
     * @throws PDFInvalidObjectException
     */
    public static long[] asIntArray(PDFObject obj)
        throws PDFInvalidObjectException {
        PDFArray array = asPDFArray(obj);

        // The result is long[], but every element passes through asInt, so each value is limited
        // to the int range; e.g. 3000000000 throws even though a long could hold it.
        long[] result = new long[array.size()];

        for (int i = 0; i < array.size(); i++) {
            result[i] = asInt(array.get(i));
        }

        return result;
    }

    /**
     * @param obj
     * @param defaulty
     * @return long[]
     * @throws PDFInvalidObjectException
     */
    public static long[] asIntArray(PDFObject obj, long[] defaulty)
        throws PDFInvalidObjectException {
        // As with asDoubleArray, only a missing array falls back to the default; its elements are
        // still converted strictly.
        if (obj == null) {
            return defaulty;
        }

        PDFArray array = asPDFArray(obj);

        long[] result = new long[array.size()];

        for (int i = 0; i < array.size(); i++) {
            result[i] = TypeCheck.asInt(array.get(i));
        }

        return result;
    }
}

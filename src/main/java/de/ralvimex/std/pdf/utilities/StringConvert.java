package de.ralvimex.std.pdf.utilities;

import de.ralvimex.std.error.ErrorManager;

import java.io.UnsupportedEncodingException;

/**
 * This class is used only for converting Strings to byte arrays and vice versa.
 * Java Strings are always handled in Unicode. PDF byte streams are encoded in
 * a binary format but conversions can be done using various models. <code>StringConvert</code>
 * is standardizing this type of conversion.
 *
 */
public class StringConvert
{
    /**
     * Only static helpers; no instances.
     */
    private StringConvert(){};
    public static byte[] toByteArray(String str)
    {
        try
        {
            // The encoding comes from the configuration and is fixed after its first read.
            return str.getBytes(PDFLibConfig.getInternalStringEncoding());
        }
        catch(UnsupportedEncodingException uee)
        {
            ErrorManager.showError("Check setting of internalStringEncoding",ErrorManager.FATAL_EXIT,uee);
            // Falls back to the platform default charset, so the bytes may differ from the
            // configured encoding.
            return str.getBytes(); //should still work (see Java documentation)
        }
    }

    public static String toString(byte[] bytes)
    {
        try
        {
            return new String(bytes,PDFLibConfig.getInternalStringEncoding());
        }
        catch(UnsupportedEncodingException uee)
        {
            ErrorManager.showError("Check setting of internalStringEncoding",ErrorManager.FATAL_EXIT,uee);
            // A placeholder text is returned instead of throwing, so callers always get a String.
            return "Error";
        }
    }
}

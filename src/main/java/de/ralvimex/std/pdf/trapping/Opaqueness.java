/*
 * Reads per-colorant opacity settings from a document catalog entry and answers how opaque a named
 * colorant, a color space or a color is. The constructor converts the stored percentages to
 * fractions and keeps only positive ones. Separations and single-colorant DeviceN spaces are
 * looked up by colorant name, and every other space gets zero. A command-line entry point prints
 * the table for one file.
 */
package de.ralvimex.std.pdf.trapping;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.colormap.ApplyColorTable;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReal;

import java.util.Enumeration;

public class Opaqueness
{
    /**
     * Maps a colorant name to its opacity as a fraction. Names absent here have opacity 0.0.
     */
    PDFDictionary opaqueColors;

    public Opaqueness(PDFCatalog catalog)
    {
        PDFObject obj = catalog.get(ApplyColorTable.ArtComColorOpacityName);

        opaqueColors = new PDFDictionary(); // by default no opaque colors

        if (obj != null)
        {
            // The entry, if present, must be a dictionary of names to numbers in percent; any
            // other object type fails the casts with a ClassCastException.
            PDFDictionary dict = (PDFDictionary) obj;

            for (Enumeration e = dict.keys(); e.hasMoreElements(); )
            {
                PDFName key = (PDFName) (e.nextElement());
                PDFNumber value = (PDFNumber) (dict.get(key));
                double f = value.getDouble();

                // Zero and negative percentages are left out, which lookups treat the same as an
                // absent name. 100 becomes ONE, and 40, for example, becomes 0.4.
                if (f > 0)
                {
                    PDFReal newValue;

                    if (f == 0)
                    {
                        newValue = PDFReal.ZERO;
                    }
                    else if (f == 100)
                    {
                        newValue = PDFReal.ONE;
                    }
                    else
                    {
                        newValue = new PDFReal(f / 100);
                    }

                    opaqueColors.put(key, newValue);
                }
            }
        }
    }

    public int size()
    {
        return opaqueColors.size();
    }

    public double getOpaqueness(PDFName colorName)
    {
        PDFNumber value = (PDFNumber) (opaqueColors.get(colorName));

        if (value == null)
        {
            return 0.0;
        }

        return value.getDouble();
    }

    public double getOpaqueness(PDFColorSpace cs)
        throws PDFInvalidObjectException
    {
        if (cs instanceof PDFSeparationColorSpace)
        {
            PDFSeparationColorSpace scs = (PDFSeparationColorSpace) cs;

            return getOpaqueness(scs.getSeparationName());
        }

        // DeviceN spaces with several colorants have no single value and fall through to zero.
        if (cs instanceof PDFDeviceNColorSpace)
        {
            PDFDeviceNColorSpace dncs = (PDFDeviceNColorSpace) cs;
            PDFArray names = dncs.getSeparationNames();

            if (names.size() == 1)
            {
                return getOpaqueness((PDFName) (names.get(0)));
            }
        }

        return 0;
    }

    public double getOpaqueness(PDFColor color)
        throws PDFInvalidObjectException
    {
        PDFColorSpace cs = color.getColorSpace();

        return getOpaqueness(cs);
    }

    /**
     * Loads the PDF named on the command line and prints its opacity table to standard error.
     */
    public static void main(String[] args)
    {
        try
        {
            if (args.length != 2)
            {
                throw new Exception("Name of a PDF file as parameter expected.");
            }

            PDF pdf = new PDF(args[1]);
            PDFCatalog catalog = pdf.getCatalog();
            Opaqueness opaqueness = new Opaqueness(catalog);

            System.err.println(opaqueness.size() +
                " opaque colors are defined:");

            for (Enumeration e = opaqueness.opaqueColors.keys();
                e.hasMoreElements(); )
            {
                PDFName key = (PDFName) (e.nextElement());
                double value = opaqueness.getOpaqueness(key);

                System.err.println("  Opaqueness of " + key + " is " + value);
            }
        }
        catch (Throwable e)
        {
            System.err.println("Test failed");
            e.printStackTrace();
        }
    }
}

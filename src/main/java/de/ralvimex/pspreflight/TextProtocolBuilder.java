/*
 * Writes a preflight protocol as indented plain text, either to stderr or to a .txt file in an
 * output directory. PSPreflight hands over the file name and itself before the proof runs and
 * feeds proof output lines through addOutput during it. At the end it sets the info dictionary and
 * calls write. The write step asks the preflight's isMatched for each check to pick the summary
 * lines and detail sections. In file mode the writer opens only at the first writeln, so
 * setFileName must come before write.
 */
package de.ralvimex.pspreflight;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.ps.ACInfoDictWrap;
import de.ralvimex.std.ps.AbstractInfoDictWrap;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Simple example text protocol builder
 */
public class TextProtocolBuilder implements ProtocolBuilder
{
    /**
     * Input file path, used in the header, for the file size and to name the protocol file.
     */
    private String filename;
    /**
     * Target directory in file mode; stays null when writing to stderr.
     */
    private String outputDir;
    /**
     * Proof output lines in arrival order, kept in memory until writeOutput prints them.
     */
    private Vector output = new Vector();
    private ACInfoDictWrap infoDict;
    private PSPreflight    preflight = null;
    /**
     * Null in file mode until the first writeln opens the file. Set by the constructor in stderr
     * mode.
     */
    private Writer out = null;

    // Writes to stderr. Or to outputDir
    public TextProtocolBuilder(String outputDir)
    {
        this.outputDir = outputDir;
    }
    public TextProtocolBuilder()
    {
        this.out = new OutputStreamWriter(System.err);
    }

    /**
     * Writes indent spaces, then s and a "\n" line end on every platform. For example, indent 2
     * with "Fonts" gives "  Fonts".
     */
    private void writeln(int indent, String s)
        throws IOException
    {
        if (this.out == null)
        {
            File in = new File(this.filename);
            // The protocol is named after the input's base name with a txt suffix made by
            // Filename.requireSuffix, placed in outputDir.
            String protocolName = outputDir + File.separator + Filename.requireSuffix(in.getName(), "txt");
            out = new FileWriter(protocolName);
        }

        for (int i = 0; i < indent; i++)
        {
            out.write(" ");
        }
        out.write(s);
        out.write("\n");
    }

    public void setFileName(String filename)
    {
        this.filename = filename;
    }

    /**
     * Lines are only collected here; nothing is written until write runs.
     */
    public void addOutput(String line)
    {
        output.addElement(line);
    }

    public void setInfoDict(ACInfoDictWrap infoDict)
    {
        this.infoDict = infoDict;
    }

    public void    setPreflight(PSPreflight px)
    {
        this.preflight = px;
    }

    private void writeHeader()
        throws IOException
    {
        File in = new File(filename);
        // Takes the String overload, so a null value prints as the localized NA text instead of
        // failing.
        writeln(0, getMessage("ProtocolFor", this.filename));
        writeln(2, getMessage("Title", infoDict.getTitle()));
        writeln(2, getMessage("Creator", infoDict.getCreator()));
        // File.length returns 0 for a missing file, so the size line still appears.
        writeln(2,
                getMessage("Filesize",
                new Object[] {new Long( in.length() )} ));
        // Date and time are formatted in LONG style for the ArtCom locale, each from its own new
        // Date().
        writeln(2,
                getMessage("ProtocolCreated",
                new Object[]{
                    DateFormat.getDateInstance(
                        DateFormat.LONG, de.ralvimex.std.ArtCom.getLocale())
                        .format(new Date()),
                    DateFormat.getTimeInstance(
                        DateFormat.LONG, de.ralvimex.std.ArtCom.getLocale())
                        .format(new Date())
                }));
        writeln(2, getMessage("JawsVersion", infoDict.getACReleaseTag()));
        writeln(0, "");
    }

    /**
     * Prints one line per matched check. RGB text, RGB images and all-RGB share a single line.
     * Checks the user switched off never match because isMatched also tests the checks list.
     */
    private void writeSummary()
        throws IOException
    {
        writeln(0, getMessage("Summary"));
        boolean msg = false;

        if (preflight.isMatched(preflight.ERROR))
        {
            writeln(2, getMessage("Error"));
            msg = true;
        }
        if (preflight.isMatched(preflight.FONTS))
        {
            writeln(2, getMessage("Fonts"));
            msg = true;
        }
        if (preflight.isMatched(preflight.LOWRES))
        {
            writeln(2, getMessage("LowRes"));
            msg = true;
        }
        if (preflight.isMatched(preflight.RGBTEXT) ||
            preflight.isMatched(preflight.RGBIMAGES) ||
            preflight.isMatched(preflight.RGB))
        {
            writeln(2, getMessage("RGBObjects"));
            msg = true;
        }
        if (preflight.isMatched(preflight.PDFVERSION))
        {
            writeln(2, getMessage("PDFVersion"));
            msg = true;
        }

        // The DEFAULT check matches when the proof reported any error. The unknown-error line is
        // added only if no other summary line was written, so it covers proof errors that no
        // specific check explains.
        if (preflight.isMatched(preflight.DEFAULT) && msg == false)
            writeln(2, getMessage("UnknownError"));

        writeln(0, "");
    }

    private void writeError(PSDict error)
        throws IOException
    {
        writeln(0, getMessage("ErrorDetail"));
        // The error dictionary must hold both the error name and the offending command; each entry
        // prints through its toString.
        writeln(2, getMessage("PSError", error.get(AbstractInfoDictWrap.ERRORNAME).toString()));
        writeln(2, getMessage("OffendingCommand", error.get(AbstractInfoDictWrap.COMMAND).toString()));
        writeln(0, "");
    }

    private void writeMissingFonts(PSDict fonts)
        throws IOException
    {
        writeln(0, getMessage("FontDetail"));
        // Only the keys, cast to PSName, are printed; the values are ignored and the order follows
        // the dictionary's enumeration.
        for (Enumeration enumeration = fonts.keys(); enumeration.hasMoreElements(); )
            writeln(2, ((PSName) enumeration.nextElement()).getName());

        writeln(0, "");
    }

    private void writeLowRes(PSDict images)
        throws IOException
    {
        writeln(0, getMessage("LowResDetail"));
        // Applies the same per-page low-res test as PSPreflight.isLowRes, printing only flagged
        // pages. Each flagged page gets its number at indent 2, then its resolution and pixel
        // dimension at indent 4.
        for (Enumeration enumeration = images.keys(); enumeration.hasMoreElements(); )
        {
            PSObject     pageNum     = (PSObject) enumeration.nextElement();
            PSDict       pageImages  = (PSDict) images.get(pageNum);
            PSBool       isLowRes    = (PSBool) pageImages.get(AbstractInfoDictWrap.LOWRESIMAGE);

            if (isLowRes.booleanValue() == true)
            {
                writeln(2, getMessage("LowResNumber", pageNum.toString()));
                String resolution = pageImages.get(AbstractInfoDictWrap.RESOLUTION).toString();
                writeln(4, getMessage("LowResResolution", resolution));
                String pixel = pageImages.get(AbstractInfoDictWrap.DIMENSION).toString();
                writeln(4, getMessage("LowResPixel", pixel));
            }
        }
        writeln(0, "");
    }

    private void writeRGB(PSDict rgb)
            throws IOException
    {

    	writeln(0, getMessage("RGBDetail"));
    	PSInt    image = (PSInt)rgb.get(AbstractInfoDictWrap.RGBIMAGEOBJECTS);
    	PSInt    text  = (PSInt)rgb.get(AbstractInfoDictWrap.RGBTEXTOBJECTS);
    	PSInt    all   = (PSInt)rgb.get(AbstractInfoDictWrap.RGBALLOBJECTS);
    	// A count that is absent or zero is skipped, so a dictionary holding only text objects
    	// prints only the RGBText line.
    	if (image != null && image.intValue() != 0)
    		writeln(2, getMessage("RGBImages", image.toString()));
    	if (text != null && text.intValue() != 0)
    		writeln(2, getMessage("RGBText", text.toString()));
    	if (all != null && all.intValue() != 0)
    		writeln(2, getMessage("RGBAll", all.toString()));
    	writeln(0, "");
    }

    private void writePDFVersion(String pdfVersion)
            throws IOException
    {

    	writeln(0, getMessage("PDFVersionDetail", pdfVersion));
    	writeln(0, "");
    }

    private void writeOutput()
        throws IOException
    {
        // The section is written even when no output was collected, leaving just its heading and a
        // blank line.
        writeln( 0, getMessage("Output"));

        for(Enumeration enumeration = output.elements(); enumeration.hasMoreElements(); )
        {
            writeln(2, (String)enumeration.nextElement());
        }

        writeln( 0, "");
    }

    /**
     * Sections follow a fixed order: header, summary, matched details, then proof output.
     */
    public void write()
        throws IOException
    {
        writeHeader();
        writeSummary();

        if (preflight.isMatched(preflight.ERROR))
            writeError(infoDict.getError());
        if (preflight.isMatched(preflight.FONTS))
            writeMissingFonts(infoDict.getMissingFonts());
        if (preflight.isMatched(preflight.LOWRES))
            writeLowRes(infoDict.getImageInfos());
        if (preflight.isMatched(preflight.RGB))
            writeRGB(infoDict.getRGBObjects());
        if (preflight.isMatched(preflight.PDFVERSION))
            writePDFVersion( infoDict.getPDFVersion() );
        writeOutput();

        // Closing flushes the buffered writer, so write runs once per builder. In stderr mode this
        // also closes System.err.
        out.close();
    }

    private static MessageCatalogue msgCat = new MessageCatalogue("de.ralvimex.pspreflight");
    /**
     * Keys get the "ProtocolBuilder." prefix, so "Fonts" is looked up as "ProtocolBuilder.Fonts".
     */
    protected static String getMessage(String msg)
    {
        String cname = "ProtocolBuilder";

        msg = cname + "." + msg;

        return msgCat.getMessage(msg);
    }

    protected static String getMessage(String msg, Object[] params)
    {
        String cname = "ProtocolBuilder";
        msg = cname + "." + msg;

        return msgCat.getMessage(msg, params);
    }

    /**
     * Replaces a null value with the localized NA text, so a missing title or creator still yields
     * a line.
     */
    protected static String getMessage(String msg, String param)
    {
        if(param == null)
            param = getMessage("NA");

        return getMessage(msg, new Object[]{param});
    }
}

package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFEncoding;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPredefinedEncoding;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;

import java.util.Enumeration;

/**
 * A base class for text-outputting command line utilties.
 * These utilities share a number of options: <br>
 * font, size, helpFonts and encoding.<br>
 *
 */
public abstract class TextPDFMakerApp extends PDFMakerApp
{
    /** The selected StandardFont */
    protected PDFStandardFont font;

    /** The selected FontSize */
    protected double size;

    /**
     * Constructor to create a TextPDFMakerApp object.
     * @param args the command line arguments
     */
    public TextPDFMakerApp(String[] args)
    {
        super(args);
    }

    /**
     * Create the command line parser.
     * @return The command line parser.
     */
    @Override
    protected CommandLineParser createCommandLineParser()
    {
        // The base options are registered first, and these are added to them.
        CommandLineParser clp = super.createCommandLineParser();
        clp.put("font", "the font to use", String.class, "Times-Roman");
        clp.put("helpFonts", "Print a list of available fonts and quit", Boolean.class);
        clp.put("size", "the fontsize", Double.class, new Double(12));
        clp.put("encoding", "the font encoding.", String.class, "ISOLatin1");
        return clp;
    }


    /**
     * Parse the command line arguments.
     * @param args the command line arguments.
     */
    @Override
    protected void parseOptions(CommandLineParser clp, String[] args) throws CommandLineParserException, PDFException
    {
        super.parseOptions(clp, args);

        // Checked before the font is validated, so the list can be printed even with a bad font
        // name. helpFonts exits the process, so nothing after it runs.
        if (((Boolean)clp.get("helpFonts", Boolean.FALSE)).booleanValue())
        {
            helpFonts();
        }

        String fontNameString = (String)clp.get("font");

        PDFName fontName = new PDFName(fontNameString);
        // Only standard font names are accepted. Anything else aborts option parsing with an error
        // from the name.
        if (!PDFStandardFontName.isInstance(fontName))
        {
            throw fontName.err("Not a Standard Fontname");
        }
        font = new PDFStandardFont(PDFStandardFontName.getInstance(fontName));

        size = ((Double)clp.get("size")).doubleValue();

        String encoding = (String)clp.get("encoding");
        // The option names an encoding without its suffix, e.g. the default "ISOLatin1" becomes
        // "ISOLatin1Encoding".
        PDFName encodingName = new PDFName(encoding + "Encoding");
        PDFEncoding encodingObj = PDFPredefinedEncoding.createEncoding( encodingName );
        font.setEncoding( encodingObj );

    }

    /**
     * Print a list of possible fonts and quit.
     */
    private void helpFonts()
    {
        Enumeration enumeration = PDFStandardFontName.elements();
        while (enumeration.hasMoreElements())
        {
            PDFName font = (PDFName)enumeration.nextElement();
            System.err.print(font.getString());
            if (enumeration.hasMoreElements()) System.err.print(", ");
        }
        System.err.println("");
        // The process ends with status 1 even though the listing was requested.
        System.exit(1);
    }
}

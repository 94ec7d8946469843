/*
 * Fills an AcroForm PDF from a key=value text file. Each value is drawn as plain text into the
 * page content, and then the form fields and page annotations are removed, so the output holds the
 * values without an interactive form. main applies the command-line options to an instance and
 * calls doIt. doIt checks the files, collects each page's annotations through getFields, reads the
 * values, runs setValues and then cleanOutputFile, and writes the output. Two other modes list the
 * standard font names or the form's field names instead, and each normal path through doIt ends in
 * exit, which closes the document and stops the JVM.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFEncoding;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFPredefinedEncoding;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.util.ACStringBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class PDFFillForm
{

    /**
     * Key of the AcroForm array that cleanOutputFile empties; the fields to fill are found through
     * each page's annotations instead.
     */
    private static final PDFName FIELDS = new PDFName("Fields");

    /**
     * Dictionary keys read from each field annotation; name and type fall back to the direct
     * parent, while DA and Rect are read only from the annotation itself.
     */
    private static final PDFName FIELD_DA     = new PDFName("DA");
    private static final PDFName FIELD_NAME   = new PDFName("T");
    private static final PDFName FIELD_PARENT = new PDFName("Parent");
    private static final PDFName FIELD_RECT   = new PDFName("Rect");
    private static final PDFName FIELD_TYPE   = new PDFName("FT");

    /**
     * Field type names are compared through getString, so a match depends only on the name text.
     */
    private static final PDFName FIELD_TYPE_BUTTON    = new PDFName("Btn");
    private static final PDFName FIELD_TYPE_CHOICE    = new PDFName("Ch");
    private static final PDFName FIELD_TYPE_SIGNATURE = new PDFName("Sig");
    private static final PDFName FIELD_TYPE_TEXT      = new PDFName("Tx");

    private static final String OPERATOR_FONTNAME_AND_SIZE = "Tf";

    //
    // parameters

    private boolean listAvailableFields = false;
    private boolean listAvailableFonts  = false;

    /**
     * Placeholder defaults that apply when the matching option is not given; doIt stops with an
     * error if the file named here cannot be read.
     */
    private String input  = "inputFileName";
    private String output = "output.pdf";
    private String values = "valuesFileName";

    private String fontName = "Helvetica";
    /**
     * Size in points used for every field, and also the fallback when a field's DA string gives no
     * positive size.
     */
    private int fontSize = 11;

    /**
     * When true, setValues asks getFontSizeFromField for each field's own size instead of using
     * fontSize directly.
     */
    private boolean useFontSizesDefinedInFields = false;

    public void doIt()
        throws Exception
    {
        // Font listing needs no input file, so it runs and exits before any file is checked.
        if (listAvailableFonts == true)
        {
            listAvailableFonts();
            exit("", null, 0);
        }

        File f = new File(input);
        if (!f.canRead())
        {
            // exit never returns because it calls System.exit, so each exit call here ends the
            // run.
            exit("input file '" + input + "' cannot be read", null, 1);
        }

        PDF pdf = new PDF(input);

        // Returns null when there is no AcroForm; otherwise the array has one slot per page, and
        // its length is 0 only for a document with no pages.
        PDFArray[] fields = getFields(pdf);
        if ((fields == null) || (fields.length == 0))
        {
            // A null result has already been reported by getFields, so this message is printed
            // only for an empty array.
            if (fields != null)
            {
                System.err.println("the form has no fields");
            }
            if (listAvailableFields == true)
            {
                exit("", pdf, 1);
            }

            //
            // output the file without changes

            f = new File(output);
            if (f.getParent() != null)
            {
                File parentDir = new File(f.getParent());
                if (parentDir.exists() == false)
                {
                    exit("output file directory '" + parentDir.getAbsolutePath() + "' does not exist", pdf, 1);
                }
            }
        	pdf.writeToFile(output);
            exit("ok", pdf, 0);
        }
        // Listing fields needs neither the values file nor the output path, so it exits before
        // those are checked.
        if (listAvailableFields == true)
        {
            listAvailableFields(fields);
            exit("", pdf, 0);
        }

        f = new File(values);
        if (!f.canRead())
        {
            exit("values file '" + values + "' cannot be read", pdf, 1);
        }

        // The readability check above matters here, because readFile returns null for an
        // unreadable file and the tokenizer cannot take null.
        Properties properties = getValuesAsProperties(values);
        if (properties.isEmpty() == true)
        {
            exit("values file '" + values + "' is empty", pdf, 1);
        }

        f = new File(output);
        // The parent directory is checked before anything is drawn, so a bad output path stops the
        // run before the document is changed.
        if (f.getParent() != null)
        {
            File parentDir = new File(f.getParent());
            if (parentDir.exists() == false)
            {
                exit("output file directory '" + parentDir.getAbsolutePath() + "' does not exist", pdf, 1);
            }
        }

        // Values must be drawn before cleanOutputFile runs, because the cleanup empties the
        // annotation arrays that the fields were read from.
        setValues(pdf, fields, properties);
        cleanOutputFile(pdf);

        pdf.setProducer("PDFFillForm");
        BeanDictionaryUtility.addApplicationInfo(pdf, this);

        pdf.writeToFile(output);
        exit("ok", pdf, 0);
    }

    public static void main(String[] args)
    {
        PDFAppErrorDisplayDevice.initErrorManager(args, "PDFFillForm");

        PDFFillForm instance = new PDFFillForm();
        BeanCLParser.parseOptions(instance, args);
        try
        {
            instance.doIt();
        }
        catch(Throwable t)
        {
            ErrorManager.showError("PDFFillForm:" + t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
    }

    /**
     * Builds the field-name-to-value map. Lines are split on newline and trimmed, so a trailing
     * carriage return is dropped. Lines starting with # and lines with no = or a leading = are
     * skipped. The key keeps any spaces before the =, so it must match the field name exactly. The
     * value may be wrapped in double quotes, which are stripped before trimming: name="Ann " gives
     * key name and value Ann. Entries with a blank key or value are dropped, and a repeated key
     * keeps its last value.
     */
    private Properties getValuesAsProperties(String dsn)
    {
        Properties prop = new Properties();

        String valuesFile = readFile(dsn);

        StringTokenizer tokens = new StringTokenizer(valuesFile, "\n");
        while(tokens.hasMoreTokens() == true)
        {
            String token = tokens.nextToken().trim();
            if (token.trim().startsWith("#"))
            {
                continue;
            }

            int i = token.indexOf("=");
            if (i > 0)
            {
                String key = token.substring(0, i);
                String val = token.substring(i + 1);
                if ((val.length() > 1) && val.startsWith("\"") && val.endsWith("\""))
                {
                    val = val.substring(1, val.length() - 1);
                }

                if ((key.trim().equals("") == false) && (val.trim().equals("") == false))
                {
                    prop.setProperty(key, val.trim());
                }
            }
        }

        return prop;
    }

    /**
     * Returns the whole file as a string, null if it cannot be read, or an empty string on an I/O
     * error.
     */
    private static String readFile(String dsn)
    {
        File f = new File(dsn);
        if (!f.canRead())
        {
            System.err.println("file '" + dsn + "' cannot be read");
            return null;
        }

        ACStringBuilder sb = new ACStringBuilder();

        try
        {
            // Bytes are decoded as ISO-8859-15, one character at a time, until read returns -1.
            BufferedReader br = new BufferedReader(new InputStreamReader (new FileInputStream(f), "ISO-8859-15"));
            int c = br.read();
            while(c != -1)
            {
                // Only the low eight bits of each decoded character are kept.
                sb.append((char)(c & 0xff));
                c = br.read();
            }
            br.close();
            return sb.toString();
        }
        catch(FileNotFoundException e)
        {
            return "";
        }
        catch(IOException ioe)
        {
            System.err.println(ioe);
        }

        return "";
    }

    /**
     * Flattens the result: the AcroForm Fields array is emptied, along with every page's Annots
     * array, including annotations that are not form fields. The values stay visible because
     * setValues drew them into the page content.
     */
    private void cleanOutputFile(PDF pdf)
    {
        //
        // remove the form fields and the page annotations

        try
        {
            PDFCatalog catalog = pdf.getCatalog();
            PDFDictionary acroform = catalog.getAcroForm();
            PDFArray fields = (PDFArray) acroform.get(FIELDS);
            fields.removeAllElements();

            for(int i = 0; i < pdf.getPageCount(); i ++)
            {
                // Page numbers passed to getPage start at 1, while the loop index starts at 0.
                PDFPage page = pdf.getPage(i + 1);
                PDFArray annots = page.getAnnots();
                if (annots != null)
                {
                    annots.removeAllElements();
                }
            }
        }
        catch(IndexOutOfBoundsException e)
        {
            System.err.println(e.getStackTrace());
        }
        catch(PDFInvalidObjectException e)
        {
            System.err.println(e.getStackTrace());
        }
    }

    /**
     * Status goes to standard output for code 0 and to standard error otherwise. A failure to
     * close the document is ignored, so the exit code is always the one given.
     */
    private void exit(String msg, PDF pdf, int rc)
    {
        if (rc == 0)
        {
            System.out.println(msg);
        }
        else
        {
            System.err.println(msg);
        }

        if (pdf != null)
        {
            try
            {
                pdf.close();
            }
            catch (PDFIOException e)
            {
            }
        }
        System.exit(rc);
    }

    /**
     * fields[j] holds the annotations of page j + 1. Each field with a name (its own or its
     * parent's), a value in the map, a type and a Rect gets a text object added to that page's
     * content sequence, which is stored back on the page once the page is done. Text and choice
     * fields show their value. A button shows " x" only when its value is exactly "true".
     * Signature fields and unknown types draw nothing.
     */
    private void setValues(PDF pdf, PDFArray[] fields, Properties properties)
        throws PDFException
    {
        for(int j = 0; j < pdf.getPageCount(); j++)
        {
            if ((fields[j] == null) || (fields[j].size() == 0))
            {
                continue;
            }

            PDFPage page = pdf.getPage(j + 1);
            ContentObjectSequence cs = page.getContentSequence();

            for(int i = 0; i < fields[j].size(); i ++)
            {
                // Reset for every field, so a size taken from one field's DA string does not carry
                // over to the next field.
                int fontSize = this.fontSize;

                PDFDictionary field = (PDFDictionary) fields[j].get(i);
                PDFDictionary parent = (PDFDictionary) field.get(FIELD_PARENT);

                PDFString key = (PDFString) field.get(FIELD_NAME);
                if ((key == null) && (parent != null))
                {
                    key = (PDFString) parent.get(FIELD_NAME);
                }

                if (key != null)
                {
                    PDFName type = (PDFName) field.get(FIELD_TYPE);
                    if ((type == null) && (parent != null))
                    {
                        type = (PDFName) parent.get(FIELD_TYPE);
                    }

                    // Field names are looked up exactly, with no change of case.
                    String value = properties.getProperty(key.getString());

                    if (value == null)
                    {
                        continue;
                    }
                    if (value.equals("") == true)
                    {
                        continue;
                    }

                    if (type != null)
                    {
                        // The rectangle comes only from the annotation itself, so a field whose
                        // Rect sits only on its parent is skipped.
                        PDFRectangle rect = (PDFRectangle) field.get(FIELD_RECT);
                        if (rect != null)
                        {
                            if (useFontSizesDefinedInFields == true)
                            {
                                fontSize = getFontSizeFromField(field);
                            }

                            if ((type.getString().equals(FIELD_TYPE_TEXT.getString()))   ||
                                (type.getString().equals(FIELD_TYPE_CHOICE.getString())))
                            {
                                TextObject to = writeValue(rect, value, fontSize);
                                cs.add(to);
                            }
                            if ((type.getString().equals(FIELD_TYPE_BUTTON.getString())) &&
                                (value.equals("true") == true))
                            {
                                TextObject to = writeValue(rect, " x", fontSize);
                                cs.add(to);
                            }
                        }
                    }
                }
            }
            page.setContentSequence(cs);
        }
    }

    /**
     * The size is the last space-separated token before "Tf" in the DA string. For "/Helv 12 Tf 0
     * g", the text before it is "/Helv 12 ", which splits to ["/Helv", "12"] and gives 12. A size
     * such as "9.5" is rounded to the nearest whole size, and an auto size of 0 keeps the
     * configured size. Without DA or Tf, the configured size is used.
     */
    private int getFontSizeFromField(PDFDictionary field)
    {
        int fontSize = this.fontSize;

        PDFString da = (PDFString) field.get(FIELD_DA);
        if (da == null)
        {
            return fontSize;
        }
        String daString = da.getString();

        int i = daString.indexOf(OPERATOR_FONTNAME_AND_SIZE);
        if (i > -1)
        {
            String beforeTf = daString.substring(0, i);
            String[] parts = beforeTf.split(" ");
            if (parts.length > 0)
            {
                String sizeText = parts[parts.length - 1];
                double size = Double.parseDouble(sizeText);
                if (size > 0)
                {
                    fontSize = (int) Math.round(size);
                }
            }
        }

        return fontSize;
    }

    /**
     * Places the text 1 point right of the rectangle's left edge, with its baseline three fifths
     * of the spare height above the bottom edge. For a rectangle 20 high and size 11, y = (20 -
     * 11) / 5 = 1.8, so the baseline is 5.4 above the bottom. A rectangle shorter than the font
     * size gives a negative offset, which puts the baseline below the bottom edge.
     */
    private TextObject writeValue(PDFRectangle rect, String value, int fontSize)
    {
        double y = (rect.getHeight() - fontSize) / 5.0;

        FlatGState gstate = new FlatGState();
        gstate.beginText();
        CTM ctm = new CTM(1, 0, 0, 1, rect.getLLX() + 1, rect.getLLY() + (y * 3));
        gstate.concat(ctm);

        TextObject to = new TextObject(new PDFString(value), gstate);

        // finding the font
        PDFStandardFont font = null;
        try
        {
            // The font is built on every call from the configured standard font name, using the
            // predefined ISOLatin1Encoding for the text it shows.
            font = new PDFStandardFont(PDFStandardFontName.getInstance(new PDFName(fontName)));
            PDFName encodingName = new PDFName("ISOLatin1Encoding");
            PDFEncoding encoding = PDFPredefinedEncoding.createEncoding(encodingName);
            font.setEncoding(encoding);
        }
        catch(PDFInvalidObjectException e)
        {
            System.err.println(e.getStackTrace());
        }
        to.getDescriptor().selectFont(font, fontSize);

        return to;
    }

    /**
     * Collects each page's Annots array, which may be null, rather than walking the AcroForm field
     * tree. An annotation with no name on itself or its parent is skipped later. Returns null,
     * after printing a message, when the catalog has no AcroForm or an object cannot be read.
     */
    private PDFArray[] getFields(PDF pdf)
    {
        PDFDictionary acroform = null;

        try
        {
            PDFCatalog catalog = pdf.getCatalog();
            acroform = catalog.getAcroForm();
            if (acroform != null)
            {
                PDFArray[] fields = new PDFArray[pdf.getPageCount()];
                for(int i = 0; i < pdf.getPageCount(); i ++)
                {
                    PDFPage page = pdf.getPage(i + 1);
                    fields[i] = page.getAnnots();
                }
                return fields;
            }
            System.err.println("input file '" + input + "' has not a form");
        }
        catch (PDFInvalidObjectException e)
        {
            System.err.println(e.getStackTrace());
        }
        return null;
    }

    /**
     * Prints the names in the order the enumeration gives; these are the values the font name
     * option can take.
     */
    private void listAvailableFonts()
    {
        Enumeration fonts = PDFStandardFontName.elements();
        while(fonts.hasMoreElements() == true)
        {
            System.out.println(fonts.nextElement());
        }
    }

    /**
     * Prints one line per named field, in the form "page N: name (type)". The type suffix is empty
     * for a missing or unknown type. The lines are sorted as plain strings, so "page 10: a" comes
     * before "page 2: a". Nothing is printed when no field has a name.
     */
    private void listAvailableFields(PDFArray[] annots)
    {
        List entries = new ArrayList();

        for(int j = 0; j < annots.length; j++)
        {
            PDFArray fields = annots[j];

            if ((fields == null) || (fields.size() == 0))
            {
                continue;
            }

            for(int i = 0; i < fields.size(); i ++)
            {
                PDFDictionary field = (PDFDictionary) fields.get(i);
                PDFDictionary parent = (PDFDictionary) field.get(FIELD_PARENT);

                PDFString value = (PDFString) field.get(FIELD_NAME);
                if ((value == null) && (parent != null))
                {
                    value = (PDFString) parent.get(FIELD_NAME);
                }
                if (value != null)
                {
                    String type = "";
                    PDFName fieldType = (PDFName) field.get(FIELD_TYPE);
                    if ((fieldType == null) && (parent != null))
                    {
                        fieldType = (PDFName) parent.get(FIELD_TYPE);
                    }
                    if (fieldType != null)
                    {
                        if (fieldType.getString().equals(FIELD_TYPE_TEXT.getString()))
                        {
                            type = " (text)";
                        }
                        else if (fieldType.getString().equals(FIELD_TYPE_CHOICE.getString()))
                        {
                            type = " (choice)";
                        }
                        else if (fieldType.getString().equals(FIELD_TYPE_BUTTON.getString()))
                        {
                            type = " (button)";
                        }
                        else if (fieldType.getString().equals(FIELD_TYPE_SIGNATURE.getString()))
                        {
                            type = " (signature)";
                        }
                    }
                    entries.add("page " + (j+1) + ": " + value.getString() + type);
                }
            }
        }
        if (entries.isEmpty() == false)
        {
            Collections.sort(entries);
            for(int i = 0; i < entries.size(); i++)
            {
                String value = (String) entries.get(i);
                System.out.println(value);
            }
        }
    }

    /**
     * These accessor pairs are the properties the command-line parser sets in main before doIt
     * runs. The instance is also passed to addApplicationInfo. doIt and its helpers read the
     * fields directly.
     */
    public boolean getListAvailableFields()
    {
        return listAvailableFields;
    }

    public void setListAvailableFields(boolean input)
    {
        listAvailableFields = input;
    }

    public boolean isListAvailableFonts()
    {
        return listAvailableFonts;
    }

    public void setListAvailableFonts(boolean input)
    {
        listAvailableFonts = input;
    }

    public String getInput()
    {
        return input;
    }

    public void setInput(String input)
    {
        this.input = input;
    }

    public String getOutput()
    {
        return output;
    }

    public void setOutput(String output)
    {
        this.output = output;
    }

    public String getValues()
    {
        return values;
    }

    public void setValues(String values)
    {
        this.values = values;
    }

    public String getFontName()
    {
        return fontName;
    }

    public void setFontName(String fontName)
    {
        this.fontName = fontName;
    }

    public int getFontSize()
    {
        return fontSize;
    }

    public void setFontSize(int fontSize)
    {
        this.fontSize = fontSize;
    }

    public boolean isUseFontSizesDefinedInFields() {
        return useFontSizesDefinedInFields;
    }

    public void setUseFontSizesDefinedInFields(boolean useFontSizesDefinedInFields) {
        this.useFontSizesDefinedInFields = useFontSizesDefinedInFields;
    }
}

/*
 * Represents a PDF name as a wrapped Java string and provides a large set of shared constants for
 * names used across the library. Equality, hashing and ordering all use the wrapped string, so a
 * name read from a file matches a constant with the same text even though they are different
 * instances. writeTo writes the name with a leading slash and escapes delimiters, control
 * characters and out-of-range characters as '#' plus two hex digits. The other methods classify
 * colorant names and re-decode names whose bytes were read with the wrong charset, using the
 * library's internal string encoding and an encoding guess.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A PDF name object.
 */
public class PDFName extends PDFConstantObject implements Comparable {

    // predefined names for (mostly) every class
    public static final PDFName AA = new PDFName("AA");
    /**
     * These constants are ordinary instances, not interned singletons, so compare against them
     * with equals, which matches any PDFName holding the same text.
     */
    public static final PDFName ACROFORM = new PDFName("AcroForm");
    public static final PDFName AIS = new PDFName("AIS");
    public static final PDFName ALTERNATES = new PDFName("Alternates");
    public static final PDFName ALL = new PDFName("All");
    public static final PDFName ANNOTS = new PDFName("Annots");
    public static final PDFName ANTIALIAS = new PDFName("AntiAlias");
    public static final PDFName ARTBOX = new PDFName("ArtBox");
    public static final PDFName ASCENT = new PDFName("Ascent");
    public static final PDFName ASCII85DECODE = new PDFName("ASCII85Decode");
    public static final PDFName ASCIIHEXDECODE = new PDFName("ASCIIHexDecode");
    public static final PDFName AUTHOR = new PDFName("Author");
    public static final PDFName AVGWIDTH = new PDFName("AvgWidth");
    public static final PDFName B = new PDFName("B");
    public static final PDFName BACKGROUND = new PDFName("Background");
    public static final PDFName BASEENCODING = new PDFName("BaseEncoding");
    public static final PDFName BASEFONT = new PDFName("BaseFont");
    public static final PDFName BBOX = new PDFName("BBox");
    public static final PDFName BG = new PDFName("BG");
    public static final PDFName BG2 = new PDFName("BG2");
    public static final PDFName BITSPERCOMPONENT = new PDFName("BitsPerComponent");
    public static final PDFName BITSPERCOORDINATE = new PDFName("BitsPerCoordinate");
    public static final PDFName BITSPERFLAG = new PDFName("BitsPerFlag");
    public static final PDFName BITSPERSAMPLE = new PDFName("BitsPerSample");
    public static final PDFName BLACK = new PDFName("Black");
    public static final PDFName BLEEDBOX = new PDFName("BleedBox");
    public static final PDFName BOXCOLORINFO = new PDFName("BoxColorInfo");
    public static final PDFName BM = new PDFName("BM");
    public static final PDFName CA = new PDFName("CA");
    /**
     * Lowercase "ca" and uppercase "CA" are different names because equality is a case-sensitive
     * string comparison; the same holds for op and OP.
     */
    public static final PDFName ca = new PDFName("ca");
    public static final PDFName CALGRAY = new PDFName("CalGray");
    public static final PDFName CALRGB = new PDFName("CalRGB");
    public static final PDFName CAPHEIGHT = new PDFName("CapHeight");
    public static final PDFName CATALOG = new PDFName("Catalog");
    public static final PDFName CCITTFAXDECODE = new PDFName("CCITTFaxDecode");
    public static final PDFName CHARSET = new PDFName("CharSet");
    public static final PDFName COLOR = new PDFName("Color");
    public static final PDFName COLORSPACE = new PDFName("ColorSpace");
    public static final PDFName COLORTYPE = new PDFName("ColorType");
    public static final PDFName COORDS = new PDFName("Coords");
    public static final PDFName COMMENTS = new PDFName("Comments");
    public static final PDFName CONTENTS = new PDFName("Contents");
    public static final PDFName COUNT = new PDFName("Count");
    public static final PDFName CREATIONDATE = new PDFName("CreationDate");
    public static final PDFName CREATOR = new PDFName("Creator");
    public static final PDFName CROPBOX = new PDFName("CropBox");
    public static final PDFName CROPFIXED = new PDFName("CropFixed");
    public static final PDFName CROPRECT = new PDFName("CropRect");

    public static final PDFName CYAN = new PDFName("Cyan");
    public static final PDFName D = new PDFName("D");
    public static final PDFName DCTDECODE = new PDFName("DCTDecode");
    public static final PDFName DECODE = new PDFName("Decode");
    public static final PDFName DESCENT = new PDFName("Descent");
    public static final PDFName DESTS = new PDFName("Dests");
    public static final PDFName DEVICECOLORANT = new PDFName("DeviceColorant");
    public static final PDFName DEFAULTCMYK = new PDFName("DefaultCMYK");
    public static final PDFName DEVICECMYK = new PDFName("DeviceCMYK");
    public static final PDFName DEFAULTGRAY = new PDFName("DefaultGray");
    public static final PDFName DEVICEGRAY = new PDFName("DeviceGray");
    public static final PDFName DEVICEN = new PDFName("DeviceN");
    public static final PDFName DEFAULT = new PDFName("Default");
    public static final PDFName DEFAULTRGB = new PDFName("DefaultRGB");
    public static final PDFName DEVICERGB = new PDFName("DeviceRGB");
    public static final PDFName DIFFERENCES = new PDFName("Differences");


    public static final PDFName DOMAIN = new PDFName("Domain");
    public static final PDFName DOS = new PDFName("DOS");
    public static final PDFName DUR = new PDFName("Dur");
    public static final PDFName EF = new PDFName("EF");
    public static final PDFName ENCODING = new PDFName("Encoding");
    public static final PDFName ENCRYPT = new PDFName("Encrypt");
    public static final PDFName EXTEND = new PDFName("Extend");
    public static final PDFName EXTGSTATE = new PDFName("ExtGState");
    public static final PDFName F = new PDFName("F");
    public static final PDFName FL = new PDFName("FL");
    public static final PDFName FDECODEPARMS = new PDFName("FDecodeParms");
    public static final PDFName FFILTER = new PDFName("FFilter");
    public static final PDFName FILESPEC = new PDFName("FileSpec");
    public static final PDFName FILTER = new PDFName("Filter");
    public static final PDFName FIRSTCHAR = new PDFName("FirstChar");
    public static final PDFName FLAGS = new PDFName("Flags");
    public static final PDFName FLATEDECODE = new PDFName("FlateDecode");
    public static final PDFName FONT = new PDFName("Font");
    public static final PDFName FONTBBOX = new PDFName("FontBBox");
    public static final PDFName FONTDESCRIPTOR = new PDFName("FontDescriptor");
    public static final PDFName FONTFILE = new PDFName("FontFile");
    public static final PDFName FONTFILE2 = new PDFName("FontFile2");
    public static final PDFName FONTFILE3 = new PDFName("FontFile3");
    public static final PDFName FONTNAME = new PDFName("FontName");
    public static final PDFName FORM = new PDFName("Form");
    public static final PDFName FORMTYPE = new PDFName("FormType");
    public static final PDFName FS = new PDFName("FS");
    public static final PDFName FUNCTION = new PDFName("Function");
    public static final PDFName FUNCTIONTYPE = new PDFName("FunctionType");
    public static final PDFName G = new PDFName("G");
    public static final PDFName GRAYMAP = new PDFName("GrayMap");
    public static final PDFName GROUP = new PDFName("Group");
    public static final PDFName HALFTONENAME = new PDFName("HalftoneName");
    public static final PDFName H = new PDFName("H");
    public static final PDFName HEIGHT = new PDFName("Height");
    public static final PDFName HT = new PDFName("HT");
    public static final PDFName ICCBASED = new PDFName("ICCBased");
    public static final PDFName ID = new PDFName("ID");
    public static final PDFName IMAGE = new PDFName("Image");
    public static final PDFName IMAGEB = new PDFName("ImageB");
    public static final PDFName IMAGEC = new PDFName("ImageC");
    public static final PDFName IMAGEI = new PDFName("ImageI");
    public static final PDFName IMAGEMASK = new PDFName("ImageMask");
    public static final PDFName IMAGETYPE = new PDFName("ImageType");
    public static final PDFName INCLUDEDIMAGEDIMENSIONS = new PDFName("IncludedImageDimensions");
    public static final PDFName INCLUDEDIMAGEQUALITY = new PDFName("IncludedImageQuality");
    public static final PDFName INDEXED = new PDFName("Indexed");
    public static final PDFName INFO = new PDFName("Info");
    public static final PDFName INKS = new PDFName("Inks");
    public static final PDFName INTENT = new PDFName("Intent");
    public static final PDFName INTERPOLATE = new PDFName("Interpolate");
    public static final PDFName ISOLATIN1ENCODING = new PDFName("ISOLatin1Encoding");
    public static final PDFName ITALICANGLE = new PDFName("ItalicAngle");
    public static final PDFName KEYWORDS = new PDFName("Keywords");
    public static final PDFName KIDS = new PDFName("Kids");
    public static final PDFName LAB = new PDFName("Lab");
    public static final PDFName LANG = new PDFName("Lang");
    public static final PDFName LASTCHAR = new PDFName("LastChar");
    public static final PDFName LASTMODIFIED = new PDFName("LastModified");
    public static final PDFName LC = new PDFName("LC");
    public static final PDFName LEADING = new PDFName("Leading");
    public static final PDFName LIMITS = new PDFName("Limits");
    public static final PDFName LJ = new PDFName("LJ");
    public static final PDFName LZWDECODE = new PDFName("LZWDecode");
    public static final PDFName LW = new PDFName("LW");
    public static final PDFName MAC = new PDFName("Mac");
    public static final PDFName MAGENTA = new PDFName("Magenta");
    public static final PDFName MAINIMAGE = new PDFName("MainImage");
    public static final PDFName MASK = new PDFName("Mask");
    public static final PDFName MARKINFO = new PDFName("MarkInfo");
    public static final PDFName MATRIX = new PDFName("Matrix");
    public static final PDFName MAXWIDTH = new PDFName("MaxWidth");
    public static final PDFName MEDIABOX = new PDFName("MediaBox");
    public static final PDFName METADATA = new PDFName("Metadata");
    public static final PDFName MISSINGWIDTH = new PDFName("MissingWidth");
    public static final PDFName ML = new PDFName("ML");
    public static final PDFName MODDATE = new PDFName("ModDate");
    public static final PDFName N = new PDFName("N");
    public static final PDFName NAME = new PDFName("Name");
    public static final PDFName NAMES = new PDFName("Names");
    public static final PDFName NONE = new PDFName("None");
    public static final PDFName NORMAL = new PDFName("Normal");
    public static final PDFName OCG = new PDFName("OCG");
    public static final PDFName OP = new PDFName("OP");
    public static final PDFName op = new PDFName("op");
    public static final PDFName OPENACTION = new PDFName("OpenAction");
    public static final PDFName OPI = new PDFName("OPI");
    public static final PDFName OUTLINES = new PDFName("Outlines");
    public static final PDFName OUTPUTINTENTS = new PDFName("OutputIntents");
    public static final PDFName OVERPRINT = new PDFName("Overprint");
    public static final PDFName OPM = new PDFName("OPM");
    public static final PDFName PAGE = new PDFName("Page");
    public static final PDFName PAGELABELS = new PDFName("PageLabels");
    public static final PDFName PAGELAYOUT = new PDFName("PageLayout");
    public static final PDFName PAGEMODE = new PDFName("PageMode");
    public static final PDFName PAINTTYPE = new PDFName("PaintType");
    public static final PDFName PAGES = new PDFName("Pages");
    public static final PDFName PARENT = new PDFName("Parent");
    public static final PDFName PATTERN = new PDFName("Pattern");
    public static final PDFName PATTERNTYPE = new PDFName("PatternType");
    public static final PDFName PDF = new PDFName("PDF");
    public static final PDFName PIECEINFO = new PDFName("PieceInfo");
    public static final PDFName PLATECOLOR = new PDFName("PlateColor");
    public static final PDFName POSITION = new PDFName("Position");
    public static final PDFName PREDICTOR = new PDFName("Predictor");
    public static final PDFName PREV = new PDFName("Prev");
    public static final PDFName PROCSET = new PDFName("ProcSet");
    public static final PDFName PRODUCER = new PDFName("Producer");
    public static final PDFName PROPERTIES = new PDFName("Properties");
    public static final PDFName PZ = new PDFName("PZ");
    public static final PDFName RANGE = new PDFName("Range");
    public static final PDFName RESOLUTION = new PDFName("Resolution");
    public static final PDFName RESOURCES = new PDFName("Resources");
    public static final PDFName RF = new PDFName("RF");
    public static final PDFName RI = new PDFName("RI");
    public static final PDFName ROOT = new PDFName("Root");
    public static final PDFName ROTATE = new PDFName("Rotate");
    public static final PDFName RUNLENGTHDECODE = new PDFName("RunLengthDecode");
    public static final PDFName S = new PDFName("S");
    public static final PDFName SA = new PDFName("SA");
    public static final PDFName SEPARATION = new PDFName("Separation");
    public static final PDFName SEPARATIONINFO = new PDFName("SeparationInfo");
    public static final PDFName SIZE = new PDFName("Size");
    public static final PDFName SHADING = new PDFName("Shading");
    public static final PDFName SHADINGTYPE = new PDFName("ShadingType");
    public static final PDFName SM = new PDFName("SM");
    public static final PDFName SMASK = new PDFName("SMask");
    public static final PDFName SPIDERINFO = new PDFName("SpiderInfo");
    public static final PDFName STEMH = new PDFName("StemH");
    public static final PDFName STEMV = new PDFName("StemV");
    public static final PDFName STANDARDENCODING = new PDFName("StandardEncoding");
    public static final PDFName STRUCTPARENTS = new PDFName("StructParents");
    public static final PDFName STRUCTTREEROOT = new PDFName("StructTreeRoot");
    public static final PDFName SUBJECT = new PDFName("Subject");
    public static final PDFName SUBTYPE = new PDFName("Subtype");
    public static final PDFName TAGS = new PDFName("Tags");
    public static final PDFName TEXT = new PDFName("Text");
    public static final PDFName THREADS = new PDFName("Threads");
    public static final PDFName THUMB = new PDFName("Thumb");
    public static final PDFName TINT = new PDFName("Tint");
    public static final PDFName TILINGTYPE = new PDFName("TilingType");
    public static final PDFName TITLE = new PDFName("Title");
    public static final PDFName TR = new PDFName("TR");
    public static final PDFName TR2 = new PDFName("TR2");
    public static final PDFName TRANS = new PDFName("Trans");
    public static final PDFName TRANSFERFUNCTION = new PDFName("TransferFunction");
    public static final PDFName TRANSPARENCY = new PDFName("Transparency");
    public static final PDFName TRAPPED = new PDFName("Trapped");
    public static final PDFName TRIMBOX = new PDFName("TrimBox");
    public static final PDFName TYPE = new PDFName("Type");
    public static final PDFName TYPE1 = new PDFName("Type1");
    public static final PDFName UCR = new PDFName("UCR");
    public static final PDFName UCR2 = new PDFName("UCR2");
    public static final PDFName UNIX = new PDFName("Unix");
    public static final PDFName URI = new PDFName("URI");
    public static final PDFName V = new PDFName("V");
    public static final PDFName VERSION = new PDFName("Version");
    public static final PDFName VERTICESPERROW = new PDFName("VerticesPerRow");
    public static final PDFName VIEWERPREFERENCES = new PDFName("ViewerPreferences");
    public static final PDFName W = new PDFName("W");
    public static final PDFName WIDTH = new PDFName("Width");
    public static final PDFName WIDTHS = new PDFName("Widths");
    public static final PDFName XHEIGHT = new PDFName("XHeight");
    public static final PDFName XOBJECT = new PDFName("XObject");
    public static final PDFName XSTEP = new PDFName("XStep");
    public static final PDFName XUID = new PDFName("XUID");
    public static final PDFName YELLOW = new PDFName("Yellow");
    public static final PDFName YSTEP = new PDFName("YStep");



    /**
     * The only state of a name; equals, hashCode, compareTo and writeTo all read it, and nothing
     * in this class changes it after construction.
     */
    private String _s;

    /**
     * Constructor.
     *
     * @param s the string
     */
    public PDFName(String s) {
        // The string is stored as given with no check, so a null here makes equals, hashCode,
        // compareTo and writeTo on this name throw NullPointerException later.
        this._s = s;
    }

    /**
     * Get this names string value.
     *
     * @return String this string value.
     */
    public String getString() {
        return this._s;
    }

    /**
     * Returns this name re-decoded with the encoding guessed from its raw bytes,
     * for names that were read in with a wrong encoding.
     */
    public String getStringWithGuessedEncoding() {
        return getStringWithGuessedEncoding(this._s);
    }

    /**
     * This static form lets a bare string be re-decoded; every failure path returns the input
     * unchanged instead of throwing.
     */
    public static String getStringWithGuessedEncoding(String _s) {

        // get the raw bytes back in the library's internal encoding, guess their real
        // encoding and decode again if it differs

        String pdfLibEncoding = PDFLibConfig.getInternalStringEncoding();
        byte[] raw_bytes;
        try {
            // Turns the characters back into bytes with the internal encoding; if that charset
            // name is unsupported, nothing can be recovered and the input is returned.
            raw_bytes = _s.getBytes(pdfLibEncoding);
        } catch (java.io.UnsupportedEncodingException usee) {
            return _s;
        }

        // The guess works on the raw bytes; null means no guess was made, and the input is kept.
        String encoding = ArtCom.guessEncodingOfNames(raw_bytes); // encoding as string
        if (encoding != null) {

            // Re-decoding is skipped for a US-ASCII guess or a guess equal to the internal
            // encoding, since decoding the same bytes with the internal charset would rebuild the
            // input string. Names are compared as exact strings, so a differently spelled alias of
            // the internal charset still goes through the re-decode branch.
            if (encoding.equals("US-ASCII") || encoding.equals(pdfLibEncoding)) {
                return _s;
            } else {
                try {
                    // Decodes the very bytes obtained above, so the result differs from the input
                    // only in how those bytes are grouped into characters; an unsupported guessed
                    // charset falls back to the input.
                    return new String(raw_bytes, encoding);
                } catch (java.io.UnsupportedEncodingException usee) {
                    return _s;
                }
            }

        } else {
            return _s;
        }

    }

    /**
     * Return true if this color is a process color.
     * Process colors are Cyan, Magenta, Yellow and Black.
     *
     * @return boolean is process color
     */
    public boolean isProcessColor() {
        // Checks the four process colorant names by exact, case-sensitive text, so "Cyan" counts
        // as a process color while "cyan" or "CYAN" does not.
        if (this.equals(CYAN)) {
            return true;
        }
        if (this.equals(MAGENTA)) {
            return true;
        }
        if (this.equals(YELLOW)) {
            return true;
        }
        if (this.equals(BLACK)) {
            return true;
        }
        return false;
    }

    /**
     * Return true if this color is an artcom order color.
     * Artcom order colors are ArtComOrderColorxy, where xy is a
     * two-digit number from 00 to 12.
     *
     * @return boolean is artcom order color
     */
    public boolean isArtComOrderColor() throws PDFInvalidObjectException {
        // length: prefix plus two digits
        if (this._s.length() != 18)
        {
            return false;
        }
        // must start with: ArtComOrderColor
        if (!this._s.startsWith("ArtComOrderColor")) {
            return false;
        }
        // this,so far, looks like an artcomordercolor

        // special rules for artcomordercolor
        char char1 = this._s.charAt(16);
        // By this point the string is 18 characters long and starts with the 16-character prefix,
        // so indexes 16 and 17 hold the two digits. A tens digit other than 0 or 1 rules out
        // everything from 20 up at once.
        if (char1 != '0' && char1 != '1') {
            return false;
        }
        char char2 = this._s.charAt(17);
        if (!Character.isDigit(char2)) {
            return false;
        }
        // Caps the range at 12. For "ArtComOrderColor12", char1 is '1' and char2 is '2', which
        // passes, while "ArtComOrderColor13" fails here because '3' > '2'. With tens digit '0',
        // any units digit passes, so 00 to 09 are accepted.
        if (char1 == '1' && char2 > '2') {
            return false;
        }

        return true;
    }

    /**
     * Write this name to the outputstream.
     * Escape everything needed.
     *
     * @param os the outputstream
     * @return long the amount of bytes written
     * @exception IOException if an IOexception occures while writing
     */
    public long writeTo(OutputStream os) throws IOException {

        // Running total of the counts returned by each write call; the slash prefix counts toward
        // it.
        long z = 0;
        z += write(os, "/");
        int length = this._s.length();
        for (int x = 0; x < length; x++) {
            char c = this._s.charAt(x);
            // Besides the listed delimiters, the range checks also escape '!' (33), '~' (126) and
            // every char from 127 up. Only chars 34 through 125 that are not delimiters or '#' are
            // written as themselves, so "A!B" becomes "/A#21B".
            if (Character.isISOControl(c) || // is Control
                    c <= 33 || // '!' and below
                    c >= 126 || // '~' and above
                    c == '(' || // delimiters and '#'
                    c == ')' ||
                    c == '<' ||
                    c == '>' ||
                    c == '[' ||
                    c == ']' ||
                    c == '{' ||
                    c == '}' ||
                    c == '/' ||
                    c == '%' ||
                    c == '#') {
                // Escapes a char up to 255 as '#' plus its code in lowercase hex, padded to two
                // digits. Space (32) becomes "#20", '#' (35) becomes "#23", '/' (47) becomes "#2f"
                // and newline (10) becomes "#0a". A char above 255 is written as its UTF-8 bytes,
                // each escaped the same way.
                if (c > 255) {
                    // codePointAt joins a surrogate pair into one code point, so a char outside
                    // the Basic Multilingual Plane is encoded as its full four-byte UTF-8
                    // sequence, not as two broken halves. For example, the euro sign U+20AC is
                    // written as "#e2#82#ac".
                    int cp = this._s.codePointAt(x);
                    byte[] bytes = new String(Character.toChars(cp)).getBytes("UTF-8");
                    for (int i = 0; i < bytes.length; i++) {
                        // Masking with 0xff turns the signed byte into 0..255, so a byte such as
                        // 0xE2 gives "e2" instead of the eight-digit hex of a negative int.
                        z += write(os, "#" + leadingZeros(Integer.toHexString(bytes[i] & 0xff)));
                    }
                    // Skips the low surrogate when the code point took two chars, so the loop's
                    // own increment lands on the next code point; for single-char code points this
                    // adds zero.
                    x += Character.charCount(cp) - 1;
                } else {
                    // Chars 127 through 255 take this branch and are written as one escape of the
                    // char value itself, not as UTF-8; for example, 'é' (233) becomes "#e9".
                    z += write(os, "#" + leadingZeros(Integer.toHexString(c)));
                }
            } else {
                // Every other char is emitted unchanged, one char per write call.
                z += write(os, c);
            }
        }
        // For the name "A B", this sums "/" + "A" + "#20" + "B", which comes to 6 when each write
        // returns the number of characters it emitted.
        return z;

    }

    /**
     * Left-pads to two characters. The hex strings passed in come from values no greater than 255,
     * so they have one or two digits, and "a" becomes "0a".
     */
    private String leadingZeros(String in) {
        String t = in;
        while (t.length() < 2) {
            t = "0" + t;
        }
        return t;
    }

    // orders names by their string value
    public int compareTo(Object name) {
        // Orders by String.compareTo, that is, by UTF-16 code unit. Uppercase therefore sorts
        // before lowercase ("CA" before "ca") and a prefix sorts first ("Width" before "Widths").
        // An argument that is not a PDFName throws ClassCastException.
        return this._s.compareTo(((PDFName) name)._s);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof PDFName) {
            // Matches on text alone, which keeps equals consistent with hashCode and compareTo.
            return this._s.equals(((PDFName) obj)._s);
        } else {
            return false;
        }
    }

    public Object clone() {
        // The copy holds the same string and is therefore equal to this name, but it is a new
        // instance.
        return new PDFName(this._s);
    }

    public int hashCode() {
        // Equal names hash alike, so a name parsed from a file finds a map entry stored under a
        // constant with the same text.
        return _s.hashCode();
    }

    /**
     * Console demo in which each line shows an input string and what getStringWithGuessedEncoding
     * returns for it.
     */
    public static void main(String[] args) {

        // prints the guessed encoding for the same umlauts decoded in several wrong ways
        String s = "\u00e4\u00f6\u00fc\u00c4\u00d6\u00dc\u00df";
        try {

            String s2 = getStringWithGuessedEncoding(s);
            System.out.println("Input: " + s + ", Guessed: " + s2);
            // Encodes the umlauts as single ISO-8859-1 bytes and then decodes them as UTF-8. Lone
            // high bytes are malformed UTF-8, which the String constructor replaces with
            // replacement characters, so this input tests the guess on text whose original bytes
            // are already lost.
            String input = new String(s.getBytes("ISO8859-1"), "UTF-8");
            s2 = getStringWithGuessedEncoding(input);
            System.out.println("Input (ISO 1 as UTF): " + input + ", Guessed: " + s2);
            input = new String(s.getBytes("ISO8859-15"), "UTF-8");
            s2 = getStringWithGuessedEncoding(input);
            System.out.println("Input (ISO 15 as UTF): " + input + ", Guessed: " + s2);
            // The reverse mix-up: each umlaut's two UTF-8 bytes become two ISO-8859-1 characters.
            // A correct guess can undo this only if the internal encoding turns those characters
            // back into the same bytes.
            input = new String(s.getBytes("UTF-8"), "ISO8859-1");
            s2 = getStringWithGuessedEncoding(input);
            System.out.println("Input (UTF as ISO 1): " + input + ", Guessed: " + s2);
            input = new String(s.getBytes("UTF-8"), "ISO8859-15");
            s2 = getStringWithGuessedEncoding(input);
            System.out.println("Input (UTF as ISO 15): " + input + ", Guessed: " + s2);

        } catch (java.io.UnsupportedEncodingException usee) {
            System.err.println("Error: " + usee);
        }

    }

}

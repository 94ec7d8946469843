package de.ralvimex.std.pdf.fonts;

import de.ralvimex.std.IACConstants;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.CMap;
import de.ralvimex.std.pdf.objects.FontDescriptor;
import de.ralvimex.std.pdf.objects.FontDescriptorInterface;
import de.ralvimex.std.pdf.objects.FontFlags;
import de.ralvimex.std.pdf.objects.PDFAbstractDictionary;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFCIDFontType0;
import de.ralvimex.std.pdf.objects.PDFCIDFontType2;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFEncoding;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.pdf.objects.PDFFontFactory;
import de.ralvimex.std.pdf.objects.PDFFontMMType1;
import de.ralvimex.std.pdf.objects.PDFFontTrueType;
import de.ralvimex.std.pdf.objects.PDFFontType0;
import de.ralvimex.std.pdf.objects.PDFFontType1;
import de.ralvimex.std.pdf.objects.PDFFontType3;
import de.ralvimex.std.pdf.objects.PDFFontWithMetrics;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPredefinedEncoding;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.utilities.TypeCheck;
import de.ralvimex.std.ps.fontmetrics.AdobeFontMetrics;
import de.ralvimex.std.util.ACStringBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * utility to work with the different font types
 * 
 */
public class FontUtility implements IACConstants {
    private static Hashtable zapfDingBatsGlyphs;

    private static Hashtable glyphList;

    static {
        try {
            zapfDingBatsGlyphs = loadGlyphList("zapfdingbats.txt");
            glyphList = loadGlyphList("glyphlist.txt");
        } catch (final Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    private static Hashtable loadGlyphList(final String resourceName)
            throws IOException {
        final Hashtable result = new Hashtable();
        // The path has no leading separator, so getResourceAsStream resolves it relative to this
        // class's package.
        final String glyphListResource = "resources" + FSEP + resourceName;
        final InputStream is = FontUtility.class
                .getResourceAsStream(glyphListResource);
        final BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String currentLine;
        while ((currentLine = br.readLine()) != null) {
            // only process lines from glyph lists that do not
            // start with # and that have a ';' in it
            if (!currentLine.startsWith("#")
                    && currentLine.indexOf(";") != -1) {
                final int semicolon = currentLine.indexOf(";");
                final String glyphName = currentLine.substring(0, semicolon);
                final String unicodeHex = currentLine.substring(semicolon + 1);
                final StringTokenizer st = new StringTokenizer(unicodeHex);
                final ACStringBuilder unicodeString = new ACStringBuilder();
                while (st.hasMoreTokens()) {
                    final String hexNumber = st.nextToken();
                    final char unicode = (char) Integer.valueOf(hexNumber, 16)
                            .intValue();
                    unicodeString.append((new Character(unicode)).toString());
                }
                // A glyph name that appears twice keeps the value from its last line.
                result.put(glyphName, unicodeString.toString());
            } // else comment line or empty line, ignore it
        }
        return result;
    }

    /**
     * The glyph name is returned
     * 
     * 
     */
    public static String byteToGlyphName(final PDFFont font,
            final byte byteCode) {
        // Java bytes are signed, so the mask maps -128..-1 onto 128..255; for example (byte) 0xE9,
        // which is -23, becomes code 233.
        final int code = 0xFF & byteCode;
        PDFEncoding encoding = null;
        try {
            Method getEncoding;
            final Class c = font.getClass();
            // A font class without a public no-argument getEncoding makes getMethod throw, and the
            // catch below turns that into a RuntimeException, not a ".notdef" result.
            getEncoding = c.getMethod("getEncoding", new Class[] {});
            if (getEncoding != null) {
                final Object encodingObject = getEncoding.invoke(font,
                        new Object[] {});
                if (encodingObject instanceof PDFEncoding) {
                    encoding = (PDFEncoding) encodingObject;
                }
            }
        } catch (final InvocationTargetException e) {
            // Unwraps the exception thrown inside getEncoding so that its own message is reported,
            // not the reflection wrapper's.
            throw new RuntimeException(e.getTargetException().getMessage());
        } catch (final Exception e) {
            throw new RuntimeException(e.getMessage());
        }

        String result = ".notdef";
        if (encoding != null) {
            result = encoding.getCode(code).getString();
        }
        // This fallback applies only to Type1 fonts whose own encoding gave ".notdef". Symbol is
        // looked up in SymbolEncoding, other fonts in StandardEncoding, and ZapfDingbats gets no
        // predefined encoding.
        if (result.equals(".notdef") && font instanceof PDFFontType1) {
            final PDFFontType1 type1 = (PDFFontType1) font;
            try {
                if (type1.getBaseFont().equals(PDFStandardFontName.Symbol)) {
                    encoding = PDFPredefinedEncoding.createEncoding(new PDFName(
                            "SymbolEncoding"));
                } else if (!type1.getBaseFont().equals(
                        PDFStandardFontName.ZapfDingbats)) {
                    encoding = PDFPredefinedEncoding
                            .createEncoding(new PDFName("StandardEncoding"));
                }
                if (encoding != null) {
                    result = encoding.getCode(code).getString();
                }
            } catch (final PDFInvalidObjectException ioe) {
                throw new RuntimeException("Error loading an encoding");
            }
        }
        return result;
    }

    /**
     * Process-wide and never reset, so after the first warning every later width problem in any
     * document is silent.
     */
    private static boolean calculateGlyphWidthWarned = false;

    /**
     * This method calculate the width of a glyph from its code and font
     * 
     * 
     */
    public static double calculateGlyphWidth(final PDFFont font,
            final int code) {
        double result = 0;
        try {
            if (font instanceof PDFStandardFont
                    && (!((PDFStandardFont) font)
                            .containsKey(PDFFontType1.KEY_Widths)
                            || !((PDFStandardFont) font)
                                    .containsKey(PDFFontType1.KEY_FirstChar) || !((PDFStandardFont) font)
                            .containsKey(PDFFontType1.KEY_LastChar))) {
                final PDFStandardFont standardFont = (PDFStandardFont) font;
                final AdobeFontMetrics afm = standardFont.getFontMetrics();
                // The cast keeps only the low 8 bits of the code, so 0x141 is looked up as 0x41;
                // AFM metrics are used only when the standard font lacks Widths, FirstChar or
                // LastChar.
                final String glyphName = byteToGlyphName(font, (byte) code);
                try {
                    result = afm.getWidth(glyphName);
                } catch (final NoSuchElementException nse) {
                    // An AFM without this glyph name returns 0 at once, skipping the MissingWidth
                    // fallback at the end of the method.
                    ErrorManager.showError(nse.getMessage(), ErrorManager.IGNORABLEWARNING);
                    return 0;
                }
            } else {
                if (font instanceof PDFFontWithMetrics) {
                    // Only the low byte counts for simple fonts, and the Widths index is relative
                    // to FirstChar; with FirstChar 32, code 65 reads widths entry 33.
                    final int codeUnsigned = (255 & code);
                    final PDFFontWithMetrics withMetrics = (PDFFontWithMetrics) font;
                    final PDFArray widths = withMetrics.getWidths();
                    final int firstChar = TypeCheck.asInt(withMetrics
                            .getFirstChar());
                    final int lastChar = TypeCheck.asInt(withMetrics
                            .getLastChar());
                    // Outside FirstChar..LastChar only Type1 and TrueType fonts take MissingWidth
                    // from their descriptor here; other fonts keep 0 and rely on the descriptor
                    // fallback below.
                    if (codeUnsigned < firstChar || codeUnsigned > lastChar) {
                        if (font instanceof PDFFontType1
                                || font instanceof PDFFontTrueType) {
                            FontDescriptor desc = null;
                            if (font instanceof PDFFontType1) {
                                desc = ((PDFFontType1) font)
                                        .getFontDescriptor();
                            } else {
                                desc = ((PDFFontTrueType) font)
                                        .getFontDescriptor();
                            }
                            if (desc != null) {
                                final PDFNumber mw = desc.getMissingWidth();
                                if (mw != null) {
                                    result = mw.getDouble();
                                }
                            }
                        }
                    } else {
                        // Widths must hold at least LastChar - FirstChar + 1 entries for every
                        // in-range code to resolve.
                        result = TypeCheck.asDouble(widths.get(codeUnsigned
                                - firstChar));
                    }
                } else if (font instanceof PDFFontType0) {
                    final PDFFontType0 type0Font = (PDFFontType0) font;
                    final PDFArray descendantFonts = type0Font
                            .getDescendantFonts();
                    // Only the first descendant font is consulted.
                    final PDFDictionary descendantFontDict = TypeCheck
                            .asPDFDictionary(descendantFonts.get(0));
                    if (PDFFontFactory.isInstance(descendantFontDict)) {
                        final PDFFont descendantFont = PDFFontFactory
                                .getInstance(descendantFontDict);
                        PDFArray w;
                        int defaultWidth;
                        if (descendantFont instanceof PDFCIDFontType2) {
                            final PDFCIDFontType2 cidFontType2 = (PDFCIDFontType2) descendantFont;
                            w = cidFontType2.getW();
                            defaultWidth = (int) cidFontType2.getDW().getInt();
                        } else if (descendantFont instanceof PDFCIDFontType0) {
                            final PDFCIDFontType0 cidFontType0 = (PDFCIDFontType0) descendantFont;
                            w = cidFontType0.getW();
                            defaultWidth = (int) cidFontType0.getDW().getInt();
                        } else
                            throw descendantFont.err("Unknown CIDFontType");
                        // W and DW are returned as integers directly, so the MissingWidth fallback
                        // does not apply to Type0 fonts.
                        if (w == null)
                            return defaultWidth;
                        final CIDWidthArray cidWidthArray = new CIDWidthArray(w);
                        // Unlike simple fonts, the full code is used here as the CID, without
                        // masking.
                        final Integer width = cidWidthArray.getGlyphWidth(code);
                        if (width == null)
                            return defaultWidth;
                        return width.intValue();
                    } else
                        throw descendantFontDict
                                .err("DescendantFont is not a Font");
                } else
                    throw new RuntimeException("can not get width for font");
            }
            // the font delivered no width, try to get the missing width
            // from the font descriptor
            if (result == 0) {
                final FontDescriptorInterface fontDescriptor = fetchFontDescriptor(font);
                if (fontDescriptor != null) {
                    result = fontDescriptor.getMissingWidth().getInt();
                }
            }
        } catch (final PDFException e) {
            // only the first problem is reported
            if (!calculateGlyphWidthWarned) {
                System.err.println("Warning, a problem in calculating a "
                        + "glyph width: " + e);
                calculateGlyphWidthWarned = true;
            }
        }
        return result;
    }

    /**
     * fetch the font descriptor by reflection, null if the font has none
     * 
     */
    private static FontDescriptorInterface fetchFontDescriptor(
            final PDFFont font) {
        FontDescriptorInterface result = null;
        try {
            Method getFontDescriptor;
            final Class c = font.getClass();
            // A font class without getFontDescriptor yields null. So does a getter that throws
            // PDFInvalidObjectException. Any other failure, including a return value of another
            // type, becomes a RuntimeException.
            getFontDescriptor = c.getMethod("getFontDescriptor", new Class[] {});
            if (getFontDescriptor != null) {
                result = (FontDescriptorInterface) getFontDescriptor.invoke(
                        font, new Object[] {});
            }
        } catch (final InvocationTargetException ite) {
            final Throwable exception = ite.getTargetException();
            if (exception instanceof PDFInvalidObjectException) {
                return null;
            } else {
                exception.printStackTrace();
                throw new RuntimeException(exception.getMessage());
            }
        } catch (final NoSuchMethodException nsme) {
            result = null;
        } catch (final Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
        return result;
    }

    /**
     * get the font flags from the font descriptor
     * 
     * 
     */
    private static FontFlags fetchFontFlags(final PDFFont font)
            throws PDFInvalidObjectException {
        final FontDescriptorInterface fontDescriptor = fetchFontDescriptor(font);
        FontFlags result = null;
        if (fontDescriptor != null) {
            result = fontDescriptor.getFlags();
        }
        return result;
    }

    /**
     * return true if this font is fixed with
     * 
     * 
     */
    public static boolean isFixedWidth(final PDFFont font)
            throws PDFInvalidObjectException {
        // The descriptor flags always win. The name is consulted only for standard fonts without
        // flags, and then any base font containing "Courier" counts as fixed width.
        final FontFlags fontFlags = fetchFontFlags(font);
        if (fontFlags != null) {
            return fontFlags.isFixedWidth();
        } else if (font instanceof PDFStandardFont) {
            // as the "official" name of the courier font family have a fixed
            // width, we can roughly guess, if the font is a fixed with font
            // from the name
            final PDFStandardFont sFont = (PDFStandardFont) font;
            return sFont.getBaseFont().getString().indexOf("Courier") != -1;
        } else
            return false;
    }

    /**
     * return true if this font is a serif font
     * 
     * 
     */
    public static boolean isSerif(final PDFFont font)
            throws PDFInvalidObjectException {
        final FontFlags fontFlags = fetchFontFlags(font);
        if (fontFlags != null) {
            return fontFlags.isSerif();
        } else if (font instanceof PDFStandardFont) {
            // as the "official" name of the Times font family have the serif
            // attribute, we can roughly guess, if the font is a serif font
            // from the name
            final PDFStandardFont sFont = (PDFStandardFont) font;
            // A substring match, so any base font name containing "Times" counts as serif.
            return sFont.getBaseFont().getString().indexOf("Times") != -1;
        } else
            return false;
    }

    /**
     * return true if this font is symbolic. Without font flags, only the
     * standard fonts Symbol and ZapfDingbats are symbolic.
     * 
     * 
     */
    public static boolean isSymbolic(final PDFFont font)
            throws PDFInvalidObjectException {
        final FontFlags fontFlags = fetchFontFlags(font);
        if (fontFlags != null) {
            return fontFlags.isSymbolic();
        } else if (font instanceof PDFStandardFont) {
            final PDFStandardFont sFont = (PDFStandardFont) font;
            return sFont.getBaseFont().equals(PDFStandardFontName.Symbol)
                    || sFont.getBaseFont().equals(
                            PDFStandardFontName.ZapfDingbats);
        } else
            return false;
    }

    /**
     * return true if the font is italic. The info will be searched first in the
     * font flags and then the fontname.
     * 
     * 
     */
    public static boolean isItalic(final PDFFont font)
            throws PDFInvalidObjectException {
        final FontFlags fontFlags = fetchFontFlags(font);
        if (fontFlags != null) {
            return fontFlags.isItalic();
        } else if (font instanceof PDFStandardFont) {
            final PDFStandardFont sFont = (PDFStandardFont) font;
            // For example, "Helvetica-Oblique" and "Times-BoldItalic" both count as italic.
            return sFont.getBaseFont().getString().indexOf("Italic") != -1
                    || sFont.getBaseFont().getString().indexOf("Oblique") != -1;
        } else
            return false;
    }

    /**
     * checks if the font is an embedded font. A font is recognized as
     * "embedded", if its font descriptor contains a non-empty font file.
     * Type3 fonts are always embedded, Type0 is embedded if the descendant
     * font is embedded
     * 
     * 
     */
    public static boolean isEmbedded(final PDFFont font)
            throws PDFInvalidObjectException, PDFIOException {
        // Type3 glyphs are defined inside the font dictionary itself, so no font file is needed.
        if (font instanceof PDFFontType3) {
            return true;
        }
        if (font instanceof PDFFontType0) {
            final PDFFontType0 type0Font = (PDFFontType0) font;
            // Only the first descendant font is checked, recursively.
            final PDFFont cidFont = PDFFontFactory.getInstance(type0Font
                    .getDescendantFonts().get(0));
            return isEmbedded(cidFont);
        } else {
            final FontDescriptorInterface fontDescriptor = fetchFontDescriptor(font);
            if (fontDescriptor == null) {
                return false;
            }
            // The first present entry, in the order FontFile, FontFile2, FontFile3, decides; if
            // that stream is empty the result is false even when a later entry exists.
            PDFStream fontFile = fontDescriptor.getFontFile();
            if (fontFile == null) {
                fontFile = fontDescriptor.getFontFile2();
                if (fontFile == null) {
                    fontFile = fontDescriptor.getFontFile3();
                    if (fontFile == null) {
                        return false;
                    }
                }
            }
            if (fontFile.isEmpty()) {
                return false;
            } else
                return true;
        }
    }

    /**
     * This works on the raw dictionary, without building a font object. It is true only for /Type
     * /Font with /Subtype /Type1 whose descriptor has none of the three font file keys. A Type1
     * font without a descriptor gives false.
     */
    public static boolean isUnembeddedType1(final PDFAbstractDictionary object) {
        final PDFAbstractDictionary font = object;

        final PDFObject type = font.get(PDFName.TYPE);
        if (!PDFName.FONT.equals(type))
            return false;

        final PDFObject subtype = font.get(PDFName.SUBTYPE);
        if (!PDFName.TYPE1.equals(subtype))
            return false;

        final PDFDictionary fontDescriptor = (PDFDictionary) font
                .get(PDFName.FONTDESCRIPTOR);
        if (fontDescriptor == null)
            return false;

        return (fontDescriptor.get(PDFName.FONTFILE) == null
                && fontDescriptor.get(PDFName.FONTFILE2) == null && fontDescriptor
                .get(PDFName.FONTFILE3) == null);

    }

    public static boolean isZapfDingbats(final PDFFont font)
            throws PDFInvalidObjectException {
        if (!(font instanceof PDFFontType1))
            return false; // this method only works on Type1 fonts.
        final PDFFontType1 font1 = (PDFFontType1) font;
        final PDFName basefont = font1.getBaseFont();
        final String fontname = basefont.getString();
        // Exact, case-sensitive comparison on Type1 base font names only.
        return fontname.equals("ZapfDingbats");
    }

    /**
     * checks if it is one of the 13 PDF base fonts, they are "Times-Roman",
     * "Times-Italic", "Times-Bold", "Times-BoldItalic", "Helvetica",
     * "Helvetica-Oblique", "Helvetica-Bold", "Helvetica-BoldOblique",
     * "Courier", "Courier-Oblique", "Courier-Bold", "Courier-BoldOblique" and
     * "Symbol"
     * 
     * 
     */
    public static boolean isBase13(final String fontname) {
        // Exact, case-sensitive matches; subset-prefixed or suffixed names do not match, and a
        // null name throws.
        return (fontname.equals("Times-Roman") || fontname.equals("Times-Italic")
                || fontname.equals("Times-Bold")
                || fontname.equals("Times-BoldItalic")
                || fontname.equals("Helvetica")
                || fontname.equals("Helvetica-Oblique")
                || fontname.equals("Helvetica-Bold")
                || fontname.equals("Helvetica-BoldOblique")
                || fontname.equals("Courier")
                || fontname.equals("Courier-Oblique")
                || fontname.equals("Courier-Bold")
                || fontname.equals("Courier-BoldOblique") || fontname
                .equals("Symbol"));
    }

    /**
     * checks if it is one of the 13 PDF base fonts, they are "Times-Roman",
     * "Times-Italic", "Times-Bold", "Times-BoldItalic", "Helvetica",
     * "Helvetica-Oblique", "Helvetica-Bold", "Helvetica-BoldOblique",
     * "Courier", "Courier-Oblique", "Courier-Bold", "Courier-BoldOblique" and
     * "Symbol"
     * 
     * 
     */
    public static boolean isBase13(final PDFFont font)
            throws PDFInvalidObjectException {
        // Fonts of other types get the name "unknown font name" from getFontName, which never
        // matches.
        final String fontname = getFontName(font);
        return isBase13(fontname);
    }

    /**
     * checks if it is one of the 14 PDF base fonts, they are "Times-Roman",
     * "Times-Italic", "Times-Bold", "Times-BoldItalic", "Helvetica",
     * "Helvetica-Oblique", "Helvetica-Bold", "Helvetica-BoldOblique",
     * "Courier", "Courier-Oblique", "Courier-Bold", "Courier-BoldOblique",
     * "Symbol" and "ZapfDingbats"
     * 
     * 
     */
    public static boolean isBase14(final String fontname) {
        return isBase13(fontname) || fontname.equals("ZapfDingbats");
    }

    /**
     * checks if it is one of the 14 PDF base fonts, they are "Times-Roman",
     * "Times-Italic", "Times-Bold", "Times-BoldItalic", "Helvetica",
     * "Helvetica-Oblique", "Helvetica-Bold", "Helvetica-BoldOblique",
     * "Courier", "Courier-Oblique", "Courier-Bold", "Courier-BoldOblique",
     * "Symbol" and "ZapfDingbats"
     * 
     * 
     */
    public static boolean isBase14(final PDFFont font)
            throws PDFInvalidObjectException {
        final String fontname = getFontName(font);
        return isBase14(fontname);
    }

    /**
     * checks if it is one of the 12 alternative font names of the Arial,
     * Times New Roman and Courier New families
     * 
     * 
     */
    public static boolean isAlternative12(final String fontname) {
        return fontname.equals("CourierNew")
                || fontname.equals("CourierNew,Italic")
                || fontname.equals("CourierNew,Bold")
                || fontname.equals("CourierNew,BoldItalic")
                || fontname.equals("Arial") || fontname.equals("Arial,Italic")
                || fontname.equals("Arial,Bold")
                || fontname.equals("Arial,BoldItalic")
                || fontname.equals("TimesNewRoman")
                || fontname.equals("TimesNewRoman,Italic")
                || fontname.equals("TimesNewRoman,Bold")
                || fontname.equals("TimesNewRoman,BoldItalic");
    }

    /**
     * checks if it is one of the 12 alternative font names of the Arial,
     * Times New Roman and Courier New families
     * 
     * 
     */
    public static boolean isAlternative12(final PDFFont font)
            throws PDFInvalidObjectException {
        final String fontname = getFontName(font);
        return isAlternative12(fontname);
    }

    /**
     * checks if it is one of the 35 base fonts the standard 14 and additional
     * 21 (AvantGarde, Bookman, Helvetica Narrow, New Century Schoolbook,
     * Palatino and Zapf Chancery)
     * 
     * 
     */
    public static boolean isBase35(final String fontname) {
        return isBase14(fontname) || fontname.equals("AvantGarde-Book")
                || fontname.equals("AvantGarde-BookOblique")
                || fontname.equals("AvantGarde-Demi")
                || fontname.equals("AvantGarde-DemiOblique")
                || fontname.equals("Bookman-Demi")
                || fontname.equals("Bookman-DemiItalic")
                || fontname.equals("Bookman-Light")
                || fontname.equals("Bookman-LightItalic")
                || fontname.equals("Helvetica-Narrow")
                || fontname.equals("Helvetica-Narrow-Bold")
                || fontname.equals("Helvetica-Narrow-BoldOblique")
                || fontname.equals("Helvetica-Narrow-Oblique")
                || fontname.equals("NewCenturySchlbk-Bold")
                || fontname.equals("NewCenturySchlbk-BoldItalic")
                || fontname.equals("NewCenturySchlbk-Italic")
                || fontname.equals("NewCenturySchlbk-Roman")
                || fontname.equals("Palatino-Bold")
                || fontname.equals("Palatino-BoldItalic")
                || fontname.equals("Palatino-Italic")
                || fontname.equals("Palatino-Roman")
                || fontname.equals("ZapfChancery-MediumItalic");
    }

    /**
     * checks if it is one of the 35 base fonts the standard 14 and additional
     * 21 (AvantGarde, Bookman, Helvetica Narrow, New Century Schoolbook,
     * Palatino and Zapf Chancery)
     * 
     * 
     */
    public static boolean isBase35(final PDFFont font)
            throws PDFInvalidObjectException {
        final String fontname = getFontName(font);
        return isBase35(fontname);
    }

    /**
     * This method retrieve the value from the MissingWidth key of the font
     * descriptor
     * 
     * 
     */
    public static PDFNumber getMissingWidth(final PDFFont font)
            throws PDFInvalidObjectException {
        final FontDescriptorInterface fontDescriptor = fetchFontDescriptor(font);
        // A font without a descriptor reports a missing width of zero, not null.
        if (fontDescriptor == null)
            return PDFInteger.ZERO;
        return fontDescriptor.getMissingWidth();
    }

    /**
     * This method retrieve the value from the Descent key of the font
     * descriptor. For standard fonts the descender from the font metrics is
     * used.
     * 
     * 
     */
    public static double getDescent(final PDFFont font)
            throws PDFInvalidObjectException {
        if (font instanceof PDFStandardFont) {
            final PDFStandardFont standardFont = (PDFStandardFont) font;
            try {
                final AdobeFontMetrics afm = standardFont.getFontMetrics();
                // If the standard font's metrics fail to load, the error is shown and the
                // descriptor is used as a fallback.
                return afm.getDescender();
            } catch (final PDFIOException e) {
                ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
            }
        }
        final FontDescriptorInterface fontDescriptor = fetchFontDescriptor(font);
        if (fontDescriptor == null)
            return 0;
        // Only the FontDescriptor implementation provides Descent; other descriptor types give 0.
        if (fontDescriptor instanceof FontDescriptor) {
            return ((FontDescriptor) fontDescriptor).getDescent().getDouble();
        } else
            return 0;
    }

    /**
     * get the font name, for Type1, Type0, MMType1 and TrueType fonts. This
     * method uses the instanceof operator to get the font name. If You are
     * sure You have a FontType0, so use the {@link PDFFontType0#getBaseFont}
     * method.
     * 
     * 
     */
    public static String getFontName(final PDFFont font)
            throws PDFInvalidObjectException {
        if (font instanceof PDFFontType1) {
            final PDFFontType1 type1Font = (PDFFontType1) font;
            final PDFName baseFont = type1Font.getBaseFont();
            return baseFont.getString();
        } else if (font instanceof PDFFontTrueType) {
            final PDFFontTrueType trueTypeFont = (PDFFontTrueType) font;
            final PDFName baseFont = trueTypeFont.getBaseFont();
            return baseFont.getString();
        } else if (font instanceof PDFFontType0) {
            final PDFFontType0 type0Font = (PDFFontType0) font;
            final PDFName baseFont = type0Font.getBaseFont();
            return baseFont.getString();
        } else if (font instanceof PDFFontMMType1) {
            final PDFFontMMType1 mmType1Font = (PDFFontMMType1) font;
            final PDFName baseFont = mmType1Font.getBaseFont();
            return baseFont.getString();
        } else
            return "unknown font name";
    }

    /**
     * This method converts one byte to a String. This method shows how to
     * deal with different font types.
     * 
     * 
     */
    public static String byteToUniCode(final PDFFont font, final byte code)
            throws PDFInvalidObjectException {
        final ACStringBuilder result = new ACStringBuilder();
        String glyphName = FontUtility.byteToGlyphName(font, code);
        // strip the .xxx and .xxx_yyy element from the glyph name,
        // so we maybe can find it in the glyphlist instead we would not
        // find anything (e.G. NJ.liga and C_D will be not recognized)
        if (glyphName.indexOf(".") != -1) {
            glyphName = glyphName.substring(0, glyphName.indexOf("."));
        }
        final StringTokenizer st = new StringTokenizer(glyphName, "_", false);
        while (st.hasMoreTokens()) {
            final String currentGlyph = st.nextToken();
            String currentCode = null;
            if (font instanceof PDFFontType1) {
                final PDFFontType1 type1 = (PDFFontType1) font;
                if (type1.getBaseFont()
                        .equals(PDFStandardFontName.ZapfDingbats)) {
                    // ZapfDingbats glyph names are resolved only through its own list, never the
                    // general glyph list.
                    currentCode = (String) (zapfDingBatsGlyphs
                            .get(currentGlyph));
                } else {
                    currentCode = (String) (glyphList.get(currentGlyph));
                }
            } else {
                currentCode = (String) (glyphList.get(currentGlyph));
            }
            if (currentCode != null) {
                result.append(currentCode);
            }
            // if we did not find the glyph name in the glyph list,
            // check if we can find glyph name of the uniXXXX entries
            else if (currentGlyph.startsWith("uni")) {
                // The glyph list is searched first, so a listed name starting with "uni" never
                // reaches this branch. The rest must be groups of four hex digits: "uni00410042"
                // gives "AB". A length that is not a multiple of 4 contributes nothing, and a
                // non-hex digit throws NumberFormatException.
                final String hexString = currentGlyph.substring(3);
                if (hexString.length() % 4 != 0) {
                    // not a valid glyph, we should warn about this
                    continue;
                }
                for (int i = 0; i < hexString.length(); i += 4) {
                    final String unicodeHex = hexString.substring(i, i + 4);
                    final char unicode = (char) Integer
                            .valueOf(unicodeHex, 16).intValue();
                    result.append((new Character(unicode)).toString());
                }
            } else if (currentGlyph.startsWith("u")) {
                throw new RuntimeException(
                        "Unicode values from the Basic Multilingual Plane (BMP)");
            }
        } // end while
        return result.toString();
    }

    /**
     * This method converts a byte array o a String. In this method, where we
     * use the methods overloaded by type of font, depending on the font type.
     * This method shows how to deal with different font types.
     * 
     * 
     */
    public static String bytesToString(final PDFFont font, final byte[] buffer)
            throws PDFInvalidObjectException {
        if (font instanceof PDFFontType0) {
            final PDFFontType0 type0Font = (PDFFontType0) font;
            final PDFStream toUnicode = type0Font.getToUnicode();
            if (toUnicode != null) {
                // a ToUnicode might change the given font
                final CMap map = new CMap(toUnicode);
                // This replaces the font's ToUnicode entry with the parsed CMap, so the call
                // changes the font passed in.
                type0Font.setToUnicode(map);
                return map.bytesToString(buffer);
            } else {
                // Without a ToUnicode map, two bytes per character are assumed and the odd byte is
                // dropped; a 6-byte buffer gives the first 3 characters of the repeated message,
                // and a 5-byte buffer gives 2.
                final int resultLength = buffer.length / 2;
                String result = "";
                while (result.length() < resultLength)
                    result += "We can't decode type 0 fonts so far";
                return result.substring(0, resultLength);
            }
        } else {
            final ACStringBuilder result = new ACStringBuilder();
            for (int i = 0; i < buffer.length; i++) {
                // Simple fonts map one byte to one glyph, so each byte is converted separately.
                result.append(byteToUniCode(font, buffer[i]));
            }
            return result.toString();
        }
    }
}

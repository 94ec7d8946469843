/*
 * Builds a PostScript-style report dictionary for one PDF job. It holds document metadata,
 * per-page details, font use, counts of RGB-coloured objects, missing OPI images and per-image
 * placement and resolution data. The constructor fills the document-level entries and creates the
 * shared sub-dictionaries, so it must run first. addPageInfo is then called once per logical page:
 * it walks the page content through checkContent, which recurses into form XObjects and feeds the
 * shared font, OPI, RGB and image dictionaries as it goes. getPageInfo afterwards returns a view
 * of the report narrowed to a single page.
 */
package de.ralvimex.rip;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFCalGrayColorSpace;
import de.ralvimex.std.pdf.color.PDFCalRGBColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFLabColorSpace;
import de.ralvimex.std.pdf.color.PDFPatternColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFileSpec;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFOPIDictionary;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.objects.PDFXObject;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSNull;
import de.ralvimex.std.ps.PSNumber;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSReal;
import de.ralvimex.std.ps.PSString;
import de.ralvimex.std.util.DistanceUnit;

import java.text.ParseException;
import java.util.Enumeration;

/**
 * The object itself is the report dictionary. Sub-dictionaries are stored both as entries and as
 * fields, so later page scans can add to them in place and the additions show up in the report.
 */
public class ACInfoDict extends PSDict {

    /**
     * Key names for the top-level report entries. The per-page, separation, OPI and image keys are
     * declared further down, next to the code that uses them.
     */
    public static final PSName AC_INFO_DICT_TYPE           = new PSName("ACInfoDictType");
    public static final PSName TITLE                       = new PSName("Title");
    public static final PSName CREATOR                     = new PSName("Creator");
    public static final PSName CREATION_DATE               = new PSName("CreationDate");
    public static final PSName PDF_VERSION                 = new PSName("PDFVersion");
    public static final PSName FIRST_LOGICAL_PAGE          = new PSName("FirstLogicalPage");
    public static final PSName AC_PAGE_INFO_DICTS          = new PSName("ACPageInfoDicts");
    public static final PSName NUMBER_OF_LOGICAL_PAGES     = new PSName("NumberOfLogicalPages");
    public static final PSName ERROR                       = new PSName("Error");
    public static final PSName MISSING_FONTS               = new PSName("MissingFonts");
    public static final PSName USED_FONTS                  = new PSName("UsedFonts");
    public static final PSName MISSING_OPI_PICTS           = new PSName("MissingOPIPicts");
    public static final PSName THIS_FILE_IS                = new PSName("ThisFileIs");
    public static final PSName AC_PARAMETER_DICT           = new PSName("ACParameterDict");
    public static final PSName AC_RELEASE_TAG              = new PSName("ACReleaseTag");
    public static final PSName AC_IMAGE_INFO_DICT          = new PSName("ACImageInfoDict");
    public static final PSName RGB_OBJECTS                 = new PSName("RGBObjects");
    public static final PSName RGB_TEXT_OBJECTS            = new PSName("RGBTextObjects");
    public static final PSName RGB_IMAGE_OBJECTS           = new PSName("RGBImageObjects");
    public static final PSName ONLY_CURRENT_PAGE           = new PSName("OnlyCurrentPage");
    public static final PSName NO_IMAGE_INFO               = new PSName("NoImageInfo");


    /**
     * Settings copied from the parameter dictionary in the constructor and read later, during page
     * and image scans.
     */
    boolean                 proofModeWithPreviewImages;
    boolean                 handleRGBObjects, handleRGBTextObjects, handleRGBImageObjects;
    /**
     * Resolution threshold compared against each image's horizontal and vertical resolution, both
     * measured per inch, to flag low-resolution images.
     */
    double                  lowResThreshold;
    /**
     * Device resolution taken from the first two HWResolution entries; it converts image corner
     * positions from points to device pixels.
     */
    double                  ripResX, ripResY;
    /**
     * Both flags default to false and are set only when the proof-mode dictionary carries the
     * matching key.
     */
    boolean                 onlyCurrentPage, noImageInfo;

    /**
     * Stays null until the first putError call; it is then the dictionary stored under Error.
     */
    PSDict                  error;
    /**
     * Page reports keyed by a PSInt logical page number, filled by addPageInfo.
     */
    PSDict                  acPageInfoDicts;
    PSDict                  missingFonts;
    /**
     * Document-wide font dictionary. Each per-page font dictionary shares these same font entry
     * objects, so a font is described once however many pages use it.
     */
    PSDict                  usedFonts;
    PSDict                  missingOPIPicts;

    /**
     * Stays null when NoImageInfo is set; checkContent tests for null to skip image collection
     * entirely.
     */
    PSDict                  acImageInfoDict;

    /**
     * Running RGB totals across all pages, updated at the end of each addPageInfo call.
     */
    PSDict                  rgbObjects;

    /**
     * Pre-incremented before use, so image entries are keyed "1", "2", and so on in scan order
     * across the whole document.
     */
    int                     imageCounter;

    // ===== Methods =====
    //

    ACInfoDict (APPE appe, PDF pdf, RipParameterDict parameterDict, String originalParameterDict) {
        // The proof-mode dictionary is optional. A missing dictionary or a missing key leaves the
        // matching flag false.
        PSDict proofModeDict = parameterDict.getValue_ProofModeDict();
        if (proofModeDict != null) {
            PSBool onlyCurrentPage = (PSBool)proofModeDict.get(ONLY_CURRENT_PAGE);
            if (onlyCurrentPage != null) this.onlyCurrentPage = onlyCurrentPage.booleanValue();

            // The same local variable is reused to read the NoImageInfo flag.
            onlyCurrentPage = (PSBool)proofModeDict.get(NO_IMAGE_INFO);
            if (onlyCurrentPage != null) this.noImageInfo = onlyCurrentPage.booleanValue();
        }

        proofModeWithPreviewImages = parameterDict.getValue_ProofModeWithPreviewImages().booleanValue();

        // Each flag is true only when its parameter equals VALUE_WarnMe. Any other value means the
        // matching RGB counts are left out of the page and total reports.
        handleRGBObjects      = parameterDict.getValue_HandleRGB().equals(RipParameterDict.VALUE_WarnMe);
        handleRGBTextObjects  = parameterDict.getValue_HandleRGBText().equals(RipParameterDict.VALUE_WarnMe);
        handleRGBImageObjects = parameterDict.getValue_HandleRGBImages().equals(RipParameterDict.VALUE_WarnMe);

        lowResThreshold = parameterDict.getValue_LowResThreshold().doubleValue();

        // Expects at least two numeric entries, horizontal then vertical, because each is cast to
        // PSNumber.
        PSArray hwResolution = parameterDict.getValue_HWResolution();
        ripResX = ((PSNumber)hwResolution.get(0)).doubleValue();
        ripResY = ((PSNumber)hwResolution.get(1)).doubleValue();

        // Error is first stored as a null placeholder so the key is always present; putError later
        // replaces it with a dictionary.
        put(AC_INFO_DICT_TYPE, PSInt.ZERO);
        put(ERROR    , PSNull.INSTANCE);
        // A PDFException or ParseException records an error and skips the rest of this block, but
        // construction continues, so the entries below are still created.
        try {
            PDFInfoDictionary info = pdf.getInfoDictionary();
            PDFString title = info.getTitle();
            if (title != null) {
                put(TITLE, new PSString(title.getString()));
            }
            PDFString creator = info.getCreator();
            if (creator != null) {
                put(CREATOR, new PSString(creator.getString()));
            }
            PDFString creationDate = info.getCreationDate();
            if (creationDate != null) {
                put(CREATION_DATE, new PSString(creationDate.getString()));
            }
            // The PDF version is reported only when the input was not PostScript.
            if (!appe.isPostScript) {
                String version = pdf.getVersion().getString();
                put(PDF_VERSION, new PSString(version));
            }
            // For separated input, each logical page spans inputSeparations.length physical pages.
            // For example, 8 pages with 4 separations give 2 logical pages, while 3 pages with 4
            // separations divide to 0 and are clamped to 1.
            if (appe.inputSeparations == null) {
                put(NUMBER_OF_LOGICAL_PAGES, new PSInt(pdf.getPageCount()));
            }
            else {
                int logicalPageCount = pdf.getPageCount() / appe.inputSeparations.length;
                if (logicalPageCount < 1) logicalPageCount = 1;
                put(NUMBER_OF_LOGICAL_PAGES, new PSInt(logicalPageCount));
            }
            // The original parameter text is parsed with the platform default encoding and stored
            // as a dictionary. A parse failure is caught below and recorded as an error.
            PSDict acParameterDict = (PSDict)RipParameter.parseString(originalParameterDict, System.getProperty("file.encoding"));
            put(AC_PARAMETER_DICT, acParameterDict);
        }
        catch (PDFException e) {
            putError("PDFException", e.toString());
        }
        catch (ParseException e) {
            putError("Error in parameter Dictionary", e.toString());
        }
        // Placed after the try block, so FirstLogicalPage is present even when metadata reading
        // failed.
        put(FIRST_LOGICAL_PAGE, PSInt.ONE);

        // These sub-dictionaries are created and stored before any page is added. The fields keep
        // references to them, so addPageInfo and checkContent can fill the same objects that are
        // already in the report.
        acPageInfoDicts = new PSDict();
        put(AC_PAGE_INFO_DICTS, acPageInfoDicts);
        missingFonts = new PSDict();
        put(MISSING_FONTS, missingFonts);
        usedFonts = new PSDict();
        put(USED_FONTS, usedFonts);
        missingOPIPicts = new PSDict();
        put(MISSING_OPI_PICTS, missingOPIPicts);
        // Composite versus Separated is decided only by whether inputSeparations is null, the same
        // test addPageInfo uses.
        if (appe.inputSeparations == null) {
            put(THIS_FILE_IS, new PSName("Composite"));
        }
        else {
            put(THIS_FILE_IS, new PSName("Separated"));
        }
        put(AC_RELEASE_TAG, new PSString(ArtCom.getPackageVersion()));

        // When image info is suppressed, the entry is absent and the field stays null.
        if (!noImageInfo) {
            acImageInfoDict = new PSDict();
            put(AC_IMAGE_INFO_DICT, acImageInfoDict);
        }

        // Created empty. Totals are added only for pages where RGB objects were found and the
        // matching handling flag is set.
        rgbObjects = new PSDict();
        put(RGB_OBJECTS, rgbObjects);
    }

    /**
     * Only the first error is kept; any later call returns at once. The details string is optional
     * and is left out when null.
     */
    public void putError(String errorName, String errorDetails) {
        if (error != null) return;
        error = new PSDict();
        error.put(new PSName("error"), new PSString(errorName));
        if (errorDetails != null) {
            error.put(new PSName("details"), new PSString(errorDetails));
        }
        // Replaces the null placeholder stored by the constructor.
        put(ERROR, error);
    }

    // ===== class ACPageInfoDict=====
    //
    public static final PSName AC_PAGE_INFO_DICT_TYPE   = new PSName("ACPageInfoDictType");
    public static final PSName PAGE_NUMBER              = new PSName("PageNumber");
    public static final PSName PAGE_SIZE                = new PSName("PageSize");
    public static final PSName COLOUR_MODEL             = new PSName("ColourModel");
    public static final PSName PREVIEW                  = new PSName("Preview");
    public static final PSName CROP_BOX                 = new PSName("CropBox");
    public static final PSName DEVICE_CMYK              = new PSName("DeviceCMYK");
    public static final PSName CYAN                     = new PSName("Cyan");
    public static final PSName MAGENTA                  = new PSName("Magenta");
    public static final PSName YELLOW                   = new PSName("Yellow");
    public static final PSName BLACK                    = new PSName("Black");

    /**
     * Builds the report for one logical page and then scans its content. The page dictionary is
     * inserted before it is filled, so a PDFException midway leaves a partial page entry plus a
     * recorded error. Must be called after the constructor, because it writes into the
     * sub-dictionaries the constructor creates.
     */
    public void addPageInfo(APPE appe, PDF pdf, int logicalPageNumber, RipParameterDict parameterDict, String[] outputFileNames) {
        int  physicalPageNumber = logicalPageNumber;
        boolean separated = appe.inputSeparations != null;
        boolean firstSeparation = true;
        if (separated) {
            // Maps a logical page to its first physical page. For example, with 4 separations,
            // logical page 3 gives (3-1)*4+1 = 9, so that page covers physical pages 9 to 12.
            physicalPageNumber = (logicalPageNumber - 1) * appe.inputSeparations.length + 1;
            if (physicalPageNumber % appe.inputSeparations.length == 1) firstSeparation = true;
        }
        try {
            PSInt pageNumber = new PSInt(logicalPageNumber);
            PSDict acPageInfoDict = new PSDict();
            // Stored first, so a later exception still leaves this page's entry visible in the
            // report.
            acPageInfoDicts.put(pageNumber, acPageInfoDict);
            acPageInfoDict.put(AC_PAGE_INFO_DICT_TYPE, PSInt.ZERO);
            acPageInfoDict.put(PAGE_NUMBER, pageNumber);
            PSArray pageSize = new PSArray();
            boolean round = parameterDict.getValue_RoundPageSz().booleanValue();
            // The media box comes from the first physical page of the logical page; the round flag
            // is passed along unchanged.
            PDFRectangle rect = PS2JDF.getMediaBoxOfPage(pdf, parameterDict, physicalPageNumber, round);
            // Odd Orientation values swap the reported width and height. For example, a 595 by 842
            // box is reported as [842 595]. Even values keep it as [595 842].
            if ((parameterDict.getValue_Orientation().intValue() % 2) == 0) {
                pageSize.add(new PSReal(rect.getWidth()));
                pageSize.add(new PSReal(rect.getHeight()));
            }
            else {
                pageSize.add(new PSReal(rect.getHeight()));
                pageSize.add(new PSReal(rect.getWidth()));
            }
            acPageInfoDict.put(PAGE_SIZE, pageSize);
            // The crop box always holds the unswapped media-box corners, whatever the orientation.
            PSArray cropBox = new PSArray();
            cropBox.put(new PSReal(rect.getLLX()));
            cropBox.put(new PSReal(rect.getLLY()));
            cropBox.put(new PSReal(rect.getURX()));
            cropBox.put(new PSReal(rect.getURY()));
            acPageInfoDict.put(CROP_BOX, cropBox);

            // Composite output from composite input reports the plain name DeviceCMYK. Otherwise a
            // list of separation dictionaries is built from one of three sources, tried in order:
            // input separations, then acColors, then the output separation order.
            if (!separated && !parameterDict.getValue_OutputSeparated().booleanValue()) {
                acPageInfoDict.put(COLOUR_MODEL, DEVICE_CMYK);
            }
            else {
                PSArray separationInfos = new PSArray();
                
                if (appe.inputSeparations != null) {
                    for (int i=0; i<appe.inputSeparations.length; i++) {
                        // Each input separation's CMYK approximation is looked up by name in
                        // inputSeparationColors and must be an array of at least four numbers.
                        PDFArray approx = (PDFArray)appe.inputSeparationColors.get(new PDFName(appe.inputSeparations[i]));
                        PSDict acSeparationInfoDict = createACSeparationInfoDict(
                                                          new PSName(appe.inputSeparations[i]),
                                                          ((PDFNumber)approx.get(0)).getDouble(),
                                                          ((PDFNumber)approx.get(1)).getDouble(),
                                                          ((PDFNumber)approx.get(2)).getDouble(),
                                                          ((PDFNumber)approx.get(3)).getDouble()
                                                      );
                        separationInfos.add(acSeparationInfoDict);
                    }
                }
                else if (appe.acColors != null) {
                    // acColors values are divided by 100, turning percentages into fractions. For
                    // example, 50 becomes 0.5 and 100 becomes 1.0.
                    for (int i=0; i<appe.acColors.length; i++) {
                        double[] approx = appe.acColors[i].getColor();
                        PSDict acSeparationInfoDict = createACSeparationInfoDict(
                                                          new PSName(appe.acColors[i].getName()),
                                                          approx[0]/100,
                                                          approx[1]/100,
                                                          approx[2]/100,
                                                          approx[3]/100
                                                      );
                        separationInfos.add(acSeparationInfoDict);
                    }
                }
                else {
                    // The fallback applies only when the output order is exactly Cyan, Magenta,
                    // Yellow, Black. Any other order leaves the list empty, and ColourModel is
                    // then omitted.
                    PSArray outputSeparationOrder = (PSArray)parameterDict.getValue_OutputSeparationOrder();
                    if (     outputSeparationOrder.length() == 4
                          && ((PSName)outputSeparationOrder.get(0)).getName().equals("Cyan")
                          && ((PSName)outputSeparationOrder.get(1)).getName().equals("Magenta")
                          && ((PSName)outputSeparationOrder.get(2)).getName().equals("Yellow")
                          && ((PSName)outputSeparationOrder.get(3)).getName().equals("Black")
                       ) {
                        separationInfos.add(createACSeparationInfoDict(CYAN   , 1, 0, 0, 0));
                        separationInfos.add(createACSeparationInfoDict(MAGENTA, 0, 1, 0, 0));
                        separationInfos.add(createACSeparationInfoDict(YELLOW , 0, 0, 1, 0));
                        separationInfos.add(createACSeparationInfoDict(BLACK  , 0, 0, 0, 1));
                    }
                }
                // An empty list means no ColourModel entry at all for this page.
                if (separationInfos.length() != 0) {
                    acPageInfoDict.put(COLOUR_MODEL, separationInfos);
                }
            }
            // Preview names are reported only in proof mode with preview images. Null file names
            // are skipped, so the array can be shorter than outputFileNames.
            if (proofModeWithPreviewImages && outputFileNames != null) {
                PSArray a = new PSArray(outputFileNames.length);
                for (int i=0; i<outputFileNames.length; i++) {
                    if (outputFileNames[i] != null) {
                        a.add(new PSString(outputFileNames[i]));
                    }
                }
                acPageInfoDict.put(PREVIEW, a);
            }

            // This per-page font dictionary hides the document-wide field inside this method;
            // checkContent receives both.
            PSDict usedFonts = new PSDict();
            acPageInfoDict.put(USED_FONTS, usedFonts);

            // A single counter collects every separation of the page and every nested form, so the
            // totals are per logical page.
            RGBObjectCounter rgbObjectCounter = new RGBObjectCounter();

            // Every separation page is scanned with the same counter and font dictionary. The
            // physical number passed is always the first physical page of the group, and each scan
            // starts from a new CTM.
            if (separated) {
                for (int i=0; i<appe.inputSeparations.length; i++) {
                    PDFPage page = pdf.getPage(physicalPageNumber+i);
                    PSName sepName = new PSName(appe.inputSeparations[i]);
                    checkContent(page.getContentSequence(), page.getMediaBox(), usedFonts, rgbObjectCounter, physicalPageNumber, logicalPageNumber, sepName, new CTM());
                }
            }
            else {
                PDFPage page = pdf.getPage(logicalPageNumber);
                checkContent(page.getContentSequence(), page.getMediaBox(), usedFonts, rgbObjectCounter, physicalPageNumber, logicalPageNumber, null, new CTM());
            }
            // The page count is reported, and the document total is increased by it. For example,
            // an earlier total of 3 plus 2 on this page stores 5.
            if (handleRGBObjects && rgbObjectCounter.rgbObjects > 0) {
                acPageInfoDict.put(RGB_OBJECTS, new PSInt(rgbObjectCounter.rgbObjects));

                PSObject obj = rgbObjects.get(RGB_OBJECTS);
                int totalRGBObjects = rgbObjectCounter.rgbObjects;
                if (obj != null) {
                    totalRGBObjects += ((PSInt)obj).intValue();
                }
                rgbObjects.put(RGB_OBJECTS, new PSInt(totalRGBObjects));
            }

            // Text counts are reported when either the general RGB flag or the text-specific flag
            // is set.
            if ((handleRGBObjects || handleRGBTextObjects) && rgbObjectCounter.rgbTextObjects > 0) {
                acPageInfoDict.put(RGB_TEXT_OBJECTS, new PSInt(rgbObjectCounter.rgbTextObjects));

                PSObject obj = rgbObjects.get(RGB_TEXT_OBJECTS);
                int totalRGBTextObjects = rgbObjectCounter.rgbTextObjects;
                if (obj != null) {
                    totalRGBTextObjects += ((PSInt)obj).intValue();
                }
                rgbObjects.put(RGB_TEXT_OBJECTS, new PSInt(totalRGBTextObjects));
            }
            // Image counts follow the same rule, using the image-specific flag.
            if ((handleRGBObjects || handleRGBImageObjects) && rgbObjectCounter.rgbImageObjects > 0) {
                acPageInfoDict.put(RGB_IMAGE_OBJECTS, new PSInt(rgbObjectCounter.rgbImageObjects));

                PSObject obj = rgbObjects.get(RGB_IMAGE_OBJECTS);
                int totalRGBImageObjects = rgbObjectCounter.rgbImageObjects;
                if (obj != null) {
                    totalRGBImageObjects += ((PSInt)obj).intValue();
                }
                rgbObjects.put(RGB_IMAGE_OBJECTS, new PSInt(totalRGBImageObjects));
            }
        }
        catch (PDFException e) {
            // Any PDFException from reading the page is recorded through putError; the partly
            // built page entry stays in place.
            putError("PDFException", e.toString());
        }
    }

    // ===== class ACSeparationInfoDict =====
    //
    public static final PSName AC_SEPARATION_INFO_DICT_TYPE = new PSName("ACSeparationInfoDictType");
    public static final PSName SEP_NAME           = new PSName("SepName");
    public static final PSName COLOR_SPACE        = new PSName("ColorSpace");
    public static final PSName APPROXIMATION      = new PSName("Approximation");

    /**
     * Describes one separation in DeviceCMYK terms. The Approximation array is added only when all
     * four components are non-negative; for example, a -1 in any slot leaves it out.
     */
    protected PSDict createACSeparationInfoDict (PSName sepname, double c, double m, double y, double k) {
        PSDict acSeparationInfoDict = new PSDict();
        acSeparationInfoDict.put(AC_SEPARATION_INFO_DICT_TYPE, PSInt.ZERO);
        acSeparationInfoDict.put(SEP_NAME     , sepname);
        acSeparationInfoDict.put(COLOR_SPACE  , DEVICE_CMYK);
        if (c >= 0 && m >= 0 && y >= 0 && k >= 0) {
            PSArray psApprox = new PSArray();        
            psApprox.put(new PSReal(c));
            psApprox.put(new PSReal(m));
            psApprox.put(new PSReal(y));
            psApprox.put(new PSReal(k));
            acSeparationInfoDict.put(APPROXIMATION, psApprox);
        }
        return acSeparationInfoDict;
    }

    // ===== Font stuff for ACPageInfoDict =====
    //
    public static final PSName FONT_TYPE        = new PSName("FontType");
    public static final PSName FONT_INFO        = new PSName("FontInfo");

    /**
     * A mutable tally passed through the recursion, so nested form content adds to the same
     * per-page totals.
     */
    private class RGBObjectCounter {
        int rgbObjects      = 0;
        int rgbTextObjects  = 0;
        int rgbImageObjects = 0;
    }

    /**
     * Walks the content objects in order. For each object it records its font, tests it for RGB
     * colour, collects image info, checks OPI data, and finally recurses into form XObjects using
     * the form's content and a combined transform. The page fonts, document fonts, missingFonts
     * and the counter are all shared across the recursion.
     */
    protected void checkContent (ContentObjectSequence content, PDFRectangle mediaBox, PSDict usedFonts, RGBObjectCounter rgbObjectCounter, int pageNumber, int logicalPageNumber, PSName sepName, CTM ctm) throws PDFException {

        for (int i=0; i< content.size(); i++) {

            ContentObject obj = content.get(i);

            // Converted Font List: Fonts with same name are mapped to the same entry in the list.
            if (obj instanceof TextObject) {
                // The font is read from the graphics state in effect for this text object.
                PDFFont font = obj.getGState().getFont();

                PSName fontName = new PSName(font.getFontName());
                // The page-level dictionary is checked first, so repeated use on one page costs a
                // single lookup.
                PSDict fontDict = (PSDict)usedFonts.get(fontName);

                // If the font was already checked on this page: do nothing.
                if (fontDict == null) {

                    // If the font was already checked on a previous page: Reference it, but don't recheck it.
                    fontDict = (PSDict)this.usedFonts.get(fontName);
                    // Reuses the document-wide entry object, so the page and the document refer to
                    // the same font dictionary.
                    if (fontDict != null) {
                        usedFonts.put(fontName, fontDict);
                    }
                }

                // If the font wasn't already on any page, create an FontDict:
                if (fontDict == null) {
                    // The font subtype name is stored as a string. FontInfo starts as an empty
                    // dictionary.
                    PSString fontType = new PSString(font.getSubtype().getString());
                    PSDict fontInfo = new PSDict();
                        // Possible enhancements: check charSet of embedded Fonts and create ctAvailableGlyphs?
        
                    fontDict = new PSDict();
                    fontDict.put(FONT_TYPE, fontType);
                    fontDict.put(FONT_INFO, fontInfo);
                    // Registered in both dictionaries. Because embedding is checked only on first
                    // sight, an unembedded font appears once in missingFonts however many pages
                    // use it.
                    usedFonts.put(fontName, fontDict);
                    this.usedFonts.put(fontName, fontDict);

                    if (!font.isEmbedded()) {
                        missingFonts.put(fontName, PSNull.INSTANCE);
                    }
                }
            }

            // To detect RGB ==========
            //
            PDFColor      color1 = null, color2 = null;
            // cs is set for objects whose colour comes from a colour space rather than a single
            // colour value, such as images and shadings.
            PDFColorSpace cs     = null;
            boolean       isText = false, isImage = false;
            if (obj instanceof TextObject) {
                TextObject text = (TextObject)obj;
                TextObject.TextDescriptor td = text.getDescriptor();
                // Fill and stroke colours are tested only when that painting operation is actually
                // used by the text.
                if (td.isFill()) {
                    color1 = td.getFillColor();
                }
                if (td.isStroke()) {
                    color2 = td.getStrokeColor();
                }
                isText = true;
            }
            else if (obj instanceof PathObject) {
                PathObject path = (PathObject)obj;
                PathObject.PathDescriptor pd = path.getDescriptor();
                if (pd.isFill()) {
                    color1 = pd.getFillColor();
                }
                if (pd.isStroke()) {
                    color2 = pd.getStrokeColor();
                }
            }
            else if (obj instanceof XObject) {
                XObject xObj = (XObject)obj;
                if (xObj.isImage()) {
                    XObject.ImageXObjectDescriptor id = (XObject.ImageXObjectDescriptor)xObj.getDescriptorBean();
                    // An image mask is painted with the current fill colour, so that colour is
                    // tested instead of the image's colour space.
                    if (id.isImageMask()) {
                        color1  = obj.getGState().getFillColor();
                    }
                    else {
                        cs = id.getColorSpace();
                    }
                    isImage = true;
                }
            }
            else if (obj instanceof ShadingObject) {
                ShadingObject shading = (ShadingObject)obj;
                ShadingObject.ShadingDescriptor shadingDescriptor = shading.getDescriptor();
                // Shadings are tested through their colour space only; they do not count as text
                // or image.
                cs = shadingDescriptor.getColorSpace();
            }
            else if (obj instanceof InlineImageObject) {
                InlineImageObject image = (InlineImageObject)obj;
                InlineImageObject.InlineImageDescriptor id = image.getDescriptor();

                if (id.isImageMask()) {
                    color1  = obj.getGState().getFillColor();
                }
                else {
                    cs = image.getDescriptor().getColorSpace();
                }
                isImage = true;
            }
            // An object counts at most once in rgbObjects, even when both fill and stroke are RGB.
            // For example, an RGB inline image adds 1 to rgbObjects and 1 to rgbImageObjects.
            if (     (color1 != null && color1.isRGB())
                  || (color2 != null && color2.isRGB())
                  || (   cs != null && cs.isRGB())
               ) {
                rgbObjectCounter.rgbObjects++;
                if (isText) {
                    rgbObjectCounter.rgbTextObjects++;
                }
                if (isImage) {
                    rgbObjectCounter.rgbImageObjects++;
                }
            }

            // ImageInfos
            //
            if (acImageInfoDict != null) {
                // Both kinds of image are passed with the transform of the enclosing content;
                // addImageInfo combines it with the image's own matrix.
                if (obj instanceof XObject) {
                    XObject xobj = (XObject)obj;
                    if (xobj.isImage()) {
                        addImageInfo(xobj, pageNumber, logicalPageNumber, sepName, ctm, mediaBox);
                    }
                }
                else if (obj instanceof InlineImageObject) {
                    InlineImageObject image = (InlineImageObject)obj;
                    addImageInfo(image, pageNumber, logicalPageNumber, sepName, ctm, mediaBox);

                }
            }

            if (obj instanceof XObject) {
                XObject xobj = (XObject)obj;
                PDFXObject pdfXObject = xobj.getXObject();

                // OPI data is checked on form XObjects and on image XObjects that are image masks.
                // checkOPI returns at once when the OPI entry is absent.
                if (   pdfXObject instanceof PDFFormXObject
                    || pdfXObject instanceof PDFImageXObject && ((PDFImageXObject)pdfXObject).isImageMask()) {

                    PDFDictionary opiVersion = (PDFDictionary)pdfXObject.get(PDFName.OPI);
                    checkOPI(opiVersion, logicalPageNumber, sepName);
                }
            }

            // Descend in FORM XObjects.
            //
            if (obj instanceof XObject) {
                XObject xobj = (XObject)obj;
                if (xobj.isForm()) {
                    XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor)xobj.getDescriptorBean();
                    // The form's content is resolved against the resources of the current
                    // sequence.
                    ContentObjectSequence objects = descriptor.getContentSequence(content.getPageResources());
                    // A copy of the transform is used, so sibling objects keep the outer
                    // transform. The form matrix is combined with it before descending, and
                    // recursion depth follows the nesting of forms.
                    CTM formCTM = new CTM(ctm);
                    formCTM.concat(xobj.getCTM());
                    checkContent(objects, mediaBox, usedFonts, rgbObjectCounter, pageNumber, logicalPageNumber, sepName, formCTM);
                }
            }
        }
    }

    // Missing OPI pictures.
    //
    public static final PSName OPI_VERSION     = new PSName("OPIVersion");
    public static final PSName IMAGE_FILE_NAME = new PSName("ImageFileName");
    public static final PSName IMAGE_ID        = new PSName("ImageID");

    public static final PSName IMAGE_DIMENSIONS= new PSName("ImageDimensions");
    public static final PSName IMAGE_CROP_RECT = new PSName("ImageCropRect");
    public static final PSName IMAGE_CROP_FIXED= new PSName("ImageCropFixed");
    public static final PSName IMAGE_POSITION  = new PSName("ImagePosition");
    public static final PSName IMAGE_RESOLUTION= new PSName("ImageResolution");
    public static final PSName IMAGE_COLOR_TYPE= new PSName("ImageColorType");
    public static final PSName IMAGE_COLOR     = new PSName("ImageColor");
    public static final PSName IMAGE_TINT      = new PSName("ImageTint");
    public static final PSName IMAGE_OVERPRINT = new PSName("ImageOverprint");
    public static final PSName IMAGE_GRAY_MAP  = new PSName("ImageGrayMap");
    public static final PSName IMAGE_TRANSPARENCY
                                               = new PSName("ImageTransparency");
    /**
     * Records one OPI-referenced image in missingOPIPicts. Version 1.3 data is preferred over 2.0,
     * and the method returns silently when neither is present. The entry is keyed by the image
     * file name, or by "unknown" when there is no file spec, so images sharing a name share one
     * key.
     */
    void checkOPI (PDFDictionary opiVersion, int logicalPageNumber, PSName sepName) {
        if (opiVersion == null) return;

        double version;
        PDFDictionary opi = (PDFDictionary)opiVersion.get(PDFOPIDictionary.OPI_VERSION_1_3);
        if (opi != null) {
            version = 1.3;
        }
        else {
            opi = (PDFDictionary)opiVersion.get(PDFOPIDictionary.OPI_VERSION_2_0);
            if (opi == null) return;
            version = 2.0;
        }

        // Wraps the selected version dictionary so its fields can be read through typed getters.
        PDFOPIDictionary opiDictionary = new PDFOPIDictionary(opi);
        
        PSDict missing = new PSDict();

        missing.put(OPI_VERSION, new PSReal(version));
        // Stores the logical page number; the separation name is added only for separated input.
        missing.put(PAGE_NUMBER, new PSInt(logicalPageNumber));
        if (sepName != null) {
            missing.put(SEP_NAME, sepName);
        }

        String imageFilename;
        PDFFileSpec fileSpec = opiDictionary.getF();
        if (fileSpec != null) {
            imageFilename = fileSpec.getFilename();
        }
        else {
            imageFilename = "unknown";
        }
        missing.put(IMAGE_FILE_NAME, new PSString(imageFilename));

        // Version 2.0 reports the MainImage string and version 1.3 the ID string. An empty or
        // absent string leaves out ImageID.
        PDFString id = null;
        if (version == 2.0) {
            id = opiDictionary.getMainImage();
        }
        else {
            id = opiDictionary.getID();
        }
        if (id != null && id.getLength() > 0) missing.put(IMAGE_ID, new PSString(id.getString()));

        PDFArray sizePDF = opiDictionary.getSize();
        // Dimensions are recorded only when exactly two entries are present, each truncated to an
        // int.
        if (sizePDF != null && sizePDF.size() == 2) {
            PSArray sizePS = new PSArray(2);
            sizePS.add(new PSInt((int)((PDFNumber)sizePDF.get(0)).getInt()));
            sizePS.add(new PSInt((int)((PDFNumber)sizePDF.get(1)).getInt()));
            missing.put(IMAGE_DIMENSIONS, sizePS);
        }

        PDFArray cropRectPDF = opiDictionary.getCropRect();
        // The crop rectangle needs exactly four entries and is stored as ints, whereas CropFixed
        // below keeps reals.
        if (cropRectPDF != null && cropRectPDF.size() == 4) {
            PSArray cropRectPS = new PSArray(4);
            for (int i=0; i<4; i++) {
                cropRectPS.add(new PSInt((int)((PDFNumber)cropRectPDF.get(i)).getInt()));
            }
            missing.put(IMAGE_CROP_RECT, cropRectPS);
        }

        // CropFixed, Position, Resolution, ColorType, Color, Tint, ImageType, GrayMap and
        // Transparency are read only for version 1.3 data.
        if (version == 1.3) {
            PDFArray cropFixedPDF = opiDictionary.getCropFixed();
            if (cropFixedPDF != null && cropFixedPDF.size() == 4) {
                PSArray cropFixedPS = new PSArray(4);
                for (int i=0; i<4; i++) {
                    cropFixedPS.add(new PSReal(((PDFNumber)cropFixedPDF.get(i)).getDouble()));
                }
                missing.put(IMAGE_CROP_FIXED, cropFixedPS);
            }
        }

        if (version == 1.3) {
            PDFArray positionPDF = opiDictionary.getPosition();
            // Position needs exactly eight numbers, read as four x,y corner pairs.
            if (positionPDF != null && positionPDF.size() == 8) {
                PSArray positionPS = new PSArray(8);
                for (int i=0; i<8; i++) {
                    positionPS.add(new PSReal(((PDFNumber)positionPDF.get(i)).getDouble()));
                }
                missing.put(IMAGE_POSITION, positionPS);
            }
        }

        if (version == 1.3) {
            PDFArray resolutionPDF = opiDictionary.getResolution();
            if (resolutionPDF != null && resolutionPDF.size() == 2) {
                PSArray resolutionPS = new PSArray(2);
                for (int i=0; i<2; i++) {
                    resolutionPS.add(new PSReal(((PDFNumber)resolutionPDF.get(i)).getDouble()));
                }
                missing.put(IMAGE_RESOLUTION, resolutionPS);
            }
        }

        if (version == 1.3) {
            PDFName colorType = opiDictionary.getColorType();
            if (colorType != null) missing.put(IMAGE_COLOR_TYPE, new PSName(colorType.getString()));
        }

        if (version == 1.3) {
            PDFArray colorPDF = opiDictionary.getColor();
            // Colour needs exactly five entries: four CMYK numbers followed by a name string.
            if (colorPDF != null && colorPDF.size() == 5) {
                double c = ((PDFNumber)colorPDF.get(0)).getDouble();
                double m = ((PDFNumber)colorPDF.get(1)).getDouble();
                double y = ((PDFNumber)colorPDF.get(2)).getDouble();
                double k = ((PDFNumber)colorPDF.get(3)).getDouble();
                String name = ((PDFString)colorPDF.get(4)).getString();

                PSArray colorPS = new PSArray(5);
                colorPS.add(new PSReal(c));
                colorPS.add(new PSReal(m));
                colorPS.add(new PSReal(y));
                colorPS.add(new PSReal(k));
                colorPS.add(new PSString(name));
                missing.put(IMAGE_COLOR, colorPS);
            }
        }

        if (version == 1.3) {
            PDFNumber tint = opiDictionary.getTint();
            if (tint != null) {
                missing.put(IMAGE_TINT, new PSReal(tint.getDouble()));
            }
        }
        // Overprint is read for both OPI versions.
        PDFBoolean overprint = opiDictionary.getOverprint();
        if (overprint != null) {
            missing.put(IMAGE_OVERPRINT, PSBool.getConstant(overprint.getBoolean()));
        }
        if (version == 1.3) {
            PDFArray imageTypePDF = opiDictionary.getImageType();
            // ImageType needs exactly two entries and is stored as ints under the ImageType key.
            if (imageTypePDF != null && imageTypePDF.size() == 2) {
                PSArray imageTypePS = new PSArray(2);
                for (int i=0; i<2; i++) {
                    imageTypePS.add(new PSInt((int)((PDFNumber)imageTypePDF.get(i)).getInt()));
                }
                missing.put(IMAGE_TYPE, imageTypePS);
            }
        }
        if (version == 1.3) {
            PDFArray grayMapPDF = opiDictionary.getGrayMap();
            if (grayMapPDF != null) {
                // The gray map is copied whatever its length, with each entry truncated to an int.
                PSArray grayMapPS = new PSArray(grayMapPDF.size());
                for (int i=0; i<grayMapPDF.size(); i++) {
                    grayMapPS.add(new PSInt((int)((PDFNumber)grayMapPDF.get(i)).getInt()));
                }
                missing.put(IMAGE_GRAY_MAP, grayMapPS);
            }
        }
        if (version == 1.3) {
            PDFBoolean transparency = opiDictionary.getTransparency();
            if (transparency != null) {
                missing.put(IMAGE_TRANSPARENCY, PSBool.getConstant(transparency.getBoolean()));
            }
        }
        // Keyed by file name, so the stored entry reflects the last image scanned under that name.
        missingOPIPicts.put(new PSName(imageFilename), missing);
    }

    // Detailed image information.
    //
    public static final PSName IMAGE_TYPE             = new PSName("ImageType");
    public static final PSName LOGICAL_PAGE_NUMBER    = new PSName("LogicalPageNumber");
    public static final PSName DIMENSION              = new PSName("Dimension");
    public static final PSName RESOLUTION             = new PSName("Resolution");
    public static final PSName LOW_RES_IMAGE          = new PSName("LowResImage");
    public static final PSName THRESHOLD              = new PSName("Threshold");
    public static final PSName EDGES                  = new PSName("Edges");
    public static final PSName IMAGE                  = new PSName("Image");
    public static final PSName IMAGE_MASK             = new PSName("ImageMask");
    public static final PSName MASKED_IMAGE           = new PSName("MaskedImage");

    /**
     * Classifies an image XObject as an image mask, a masked image (one whose Mask entry is set)
     * or a plain image. It reads pixel size and per-inch resolution under the enclosing transform,
     * then hands everything to the shared overload.
     */
    private void addImageInfo (XObject xObj, int pageNumber, int logicalPageNumber, PSName sepName, CTM contentCTM, PDFRectangle mediaBox) throws PDFInvalidObjectException {

        if (!xObj.isImage()) return;

        XObject.ImageXObjectDescriptor  id = (XObject.ImageXObjectDescriptor)xObj.getDescriptorBean();
        PDFImageXObject image = (PDFImageXObject)xObj.getXObject();
        PSName imageType;

        if (id.isImageMask()) {
            imageType = IMAGE_MASK;
        } 
        else if (image.getMask() != null) {
            imageType = MASKED_IMAGE;
        }
        else {
            imageType = IMAGE;
        }

        PDFColorSpace cs  = image.getColorSpace();

        int width  = (int)image.getWidth().getInt();
        int height = (int)image.getHeight().getInt();

        // Resolution is computed from the enclosing transform and converted to units per inch, so
        // it can be compared directly with lowResThreshold.
        double resX = id.getHorizontalResolution(contentCTM).getValue(DistanceUnit.INCH);
        double resY = id.getVerticalResolution(contentCTM).getValue(DistanceUnit.INCH);

        // A copy is used so the caller's transform stays unchanged; the image's own matrix is then
        // appended for the corner calculation.
        CTM ctm = new CTM(contentCTM);
        ctm.concat(xObj.getCTM());

        addImageInfo(imageType, cs, pageNumber, logicalPageNumber, sepName, width, height, resX, resY, ctm, mediaBox);
    }

    /**
     * Same as the XObject overload, but inline images are classified only as image or image mask;
     * they never get the MaskedImage type.
     */
    private void addImageInfo (InlineImageObject image, int pageNumber, int logicalPageNumber, PSName sepName, CTM contentCTM, PDFRectangle mediaBox) throws PDFException {

        InlineImageObject.InlineImageDescriptor id = image.getDescriptor();
        PSName imageType;

        if (id.isImageMask()) {
            imageType = IMAGE_MASK;
        } else {
            imageType = IMAGE;
        }

        PDFColorSpace cs  = id.getColorSpace();

        int width  = id.getWidth();
        int height = id.getHeight();

        double resX = id.getHorizontalResolution(contentCTM).getValue(DistanceUnit.INCH);
        double resY = id.getVerticalResolution(contentCTM).getValue(DistanceUnit.INCH);

        CTM ctm = new CTM(contentCTM);
        ctm.concat(image.getCTM());

        addImageInfo(imageType, cs, pageNumber, logicalPageNumber, sepName, width, height, resX, resY, ctm, mediaBox);
    }

    /**
     * Builds one image entry and stores it under the next counter key in acImageInfoDict. It names
     * the colour space, records page numbers, size, resolution and the low-resolution flag, and
     * gives the image's four corners in device pixels.
     */
    private void addImageInfo (PSName imageType, PDFColorSpace cs, int pageNumber, int logicalPageNumber, PSName sepName, int width, int height, double resX, double resY, CTM ctm, PDFRectangle mediaBox) throws PDFInvalidObjectException {

        // Images with a width or height of 1 are ignored.
        if (width == 1 || height == 1) return;

        PSDict info = new PSDict();
        info.put(AC_IMAGE_INFO_DICT, PSInt.ZERO);
        info.put(IMAGE_TYPE, imageType);

        // ICC-based spaces are replaced by their alternate and Indexed spaces by their base, one
        // level deep, before naming.
        if (cs instanceof PDFICCBasedColorSpace) {
            PDFICCBasedColorSpace ics = (PDFICCBasedColorSpace)cs;
            cs = ics.getAlternate();
        }
        else if (cs instanceof PDFIndexedColorSpace) {
            PDFIndexedColorSpace ics = (PDFIndexedColorSpace)cs;
            cs = ics.getBase();
        }
        String csName;
        // Base colour spaces are named only by component count: 1 is DeviceGray, 3 is DeviceRGB
        // and 4 is DeviceCMYK. Any other count is named Unknown.
        if (cs instanceof PDFBaseColorSpace) {
            switch (cs.getComponents()) {
                case 1: csName = "DeviceGray";
                        break;
 
                case 3: csName = "DeviceRGB";
                        break;

                case 4: csName = "DeviceCMYK";
                        break;

                default: csName = "Unknown";
            }
        }
        else {
            if (cs instanceof PDFSeparationColorSpace) {
                csName = "Separation";
            }
            else if (cs instanceof PDFDeviceNColorSpace) {
                csName = "DeviceN";
            }
            else if (cs instanceof PDFCalGrayColorSpace) {
                csName = "CalGray";
            }
            else if (cs instanceof PDFCalRGBColorSpace) {
                csName = "CalRGB";
            }
            else if (cs instanceof PDFLabColorSpace) {
                csName = "Lab";
            }
            else if (cs instanceof PDFPatternColorSpace) {
                csName = "Pattern";
            }
            else {
                csName = "Unknown";
            }
        }
        info.put(COLOR_SPACE, new PSName(csName));

        // pageNumber is the first physical page passed down by addPageInfo, while
        // logicalPageNumber is the report's page key.
        info.put(PAGE_NUMBER, new PSInt(pageNumber));
        info.put(LOGICAL_PAGE_NUMBER, new PSInt(logicalPageNumber));
        if (sepName != null) info.put(SEP_NAME, sepName);

        PSArray dimension = new PSArray(2);
        dimension.add(new PSInt(width));
        dimension.add(new PSInt(height));
        info.put(DIMENSION, dimension);

        PSArray resolution = new PSArray(2);
        resolution.add(new PSReal(resX));
        resolution.add(new PSReal(resY));
        info.put(RESOLUTION, resolution);

        // An image is low-resolution if either axis falls below the threshold. For example, with a
        // threshold of 150, a 300 by 120 image is flagged.
        boolean lowResImage = resX < lowResThreshold || resY < lowResThreshold;
        info.put(LOW_RES_IMAGE, PSBool.getConstant(lowResImage));
        info.put(THRESHOLD, new PSReal(lowResThreshold));
        
        // The offsets move the origin to the media box's lower-left corner, so corners are
        // measured from the page edge.
        double xOffset = -mediaBox.getLLX();
        double yOffset = -mediaBox.getLLY();

        // The unit square's corners (0,0), (1,0), (0,1) and (1,1) are mapped through the transform
        // and stored as x,y pairs. Each value is converted from points to device pixels; for
        // example, x = 100 with llx = 0 at 300 dpi gives 100/72*300 ≈ 416.67.
        PSArray edges = new PSArray(8);
        PDFPoint p = ctm.transform(0, 0);
        edges.add(new PSReal((xOffset + p.getX().getDouble()) / 72 * ripResX));
        edges.add(new PSReal((yOffset + p.getY().getDouble()) / 72 * ripResY));

        p = ctm.transform(1, 0);
        edges.add(new PSReal((xOffset + p.getX().getDouble()) / 72 * ripResX));
        edges.add(new PSReal((yOffset + p.getY().getDouble()) / 72 * ripResY));

        p = ctm.transform(0, 1);
        edges.add(new PSReal((xOffset + p.getX().getDouble()) / 72 * ripResX));
        edges.add(new PSReal((yOffset + p.getY().getDouble()) / 72 * ripResY));

        p = ctm.transform(1, 1);
        edges.add(new PSReal((xOffset + p.getX().getDouble()) / 72 * ripResX));
        edges.add(new PSReal((yOffset + p.getY().getDouble()) / 72 * ripResY));

        info.put(EDGES, edges);

        // Keys are counted across the whole document rather than per page, in the order images are
        // met.
        acImageInfoDict.put(new PSName(Integer.toString(++imageCounter)), info);
    }
    // ===== support for ACInfoDict =====
    //
    public PSDict getPageInfo(int pageNumber) {

        PSDict copy = new PSDict();
        // Every key stored by this class is a PSName, which the cast relies on.
        Enumeration enumeration = keys();
        while (enumeration.hasMoreElements()) {
            PSName key = (PSName)enumeration.nextElement();
            if (!key.equals(AC_PAGE_INFO_DICTS)) {
                 PSObject value = get(key);
                 copy.put(key, value);
            }
        }

        // The constructor always sets acPageInfoDicts, so after construction this branch always
        // runs; the requested page's value is stored under the same PSInt key.
        if (acPageInfoDicts != null) {
            PSInt number = new PSInt(pageNumber);
            PSObject pageInfo = acPageInfoDicts.get(number);

            PSDict copyPageInfoDicts = new PSDict();
            copyPageInfoDicts.put(number, pageInfo);
            copy.put(AC_PAGE_INFO_DICTS, copyPageInfoDicts);
        }
        return copy;
    }
}

/*
 * Declares, once for the whole program, the PDF names used as dictionary keys and values, so code
 * that builds or reads PDF objects can share one PDFName per word instead of repeating string
 * literals. Every field of an interface is implicitly public, static and final, so each
 * constructor call below runs only once, when the interface is first initialized, and classes can
 * refer to the names either as Const.X or unqualified by implementing the interface. PDF names are
 * case-sensitive, so each string must match the standard's spelling and capitals exactly.
 * Declaration order carries no meaning, because no initializer refers to another.
 */
package de.ralvimex.std.pdf;

import de.ralvimex.std.pdf.objects.PDFName;

/** Pdf base defintions */

public interface Const {

    /** constants */
    PDFName  AA= new PDFName("AA");
    PDFName  ALL= new PDFName("All");
    PDFName  ALTENATES= new PDFName("Altenates");
    PDFName  ANNOTS= new PDFName("Annots");
    PDFName  ANTIALIAS= new PDFName("AntiAlias");
    PDFName  ASCENT= new PDFName("Ascent");
    /**
     * Stream filter names, as given under a stream's Filter entry; the remaining decoders
     * (CCITTFaxDecode, DCTDecode, FlateDecode, LZWDecode, RunLengthDecode) are spread through the
     * alphabetical list.
     */
    PDFName  ASCII85DECODE= new PDFName("ASCII85Decode");
    PDFName  ASCIIHEXDECODE= new PDFName("ASCIIHexDecode");
    /**
     * Author begins the document information dictionary keys; Creator, CreationDate, Keywords,
     * ModDate, Producer, Subject, Title and Trapped complete that set.
     */
    PDFName  AUTHOR= new PDFName("Author");
    /**
     * Font descriptor metrics start here; Ascent, CapHeight, Descent, Flags, FontBBox,
     * ItalicAngle, Leading, MaxWidth, MissingWidth, StemH, StemV and XHeight are the others, and
     * FontFile, FontFile2 and FontFile3 name the embedded font program streams.
     */
    PDFName  AVGWIDTH= new PDFName("AvgWidth");
    PDFName  B= new PDFName("B");
    
    PDFName  BACKGROUND= new PDFName("Background");
    PDFName  BASEFONT= new PDFName("BaseFont");
    PDFName  BBOX= new PDFName("BBox");
    PDFName  BITSPERCOMPONENT= new PDFName("BitsPerComponent");
    PDFName  BITSPERSAMPLE= new PDFName("BitsPerSample");
    PDFName  CAPHEIGHT= new PDFName("CapHeight");
    /**
     * Colour space family names, which appear as the value of a ColorSpace entry or as the first
     * element of a colour space array such as Indexed, Separation or DeviceN.
     */
    PDFName  CALGRAY= new PDFName("CalGray");
    PDFName  CALRGB= new PDFName("CalRGB");
    /**
     * Catalog is the Type value of the document's root object, which the trailer reaches through
     * its Root entry.
     */
    PDFName  CATALOG= new PDFName("Catalog");
    PDFName  CCITTFAXDECODE= new PDFName("CCITTFaxDecode");
    PDFName  CHARSET= new PDFName("CharSet");
    PDFName  COLOR= new PDFName("Color");
    PDFName  COLORSPACE= new PDFName("ColorSpace");
    PDFName  COLORTYPE= new PDFName("ColorType");
    PDFName  COMMENTS= new PDFName("Comments");
    
    PDFName  CONTENTS= new PDFName("Contents");
    /**
     * Page tree keys: a Pages node lists its children under Kids and holds their total leaf count
     * under Count, while each child points back through Parent.
     */
    PDFName  COUNT= new PDFName("Count");
    PDFName  CREATIONDATE= new PDFName("CreationDate");
    
    PDFName  CREATOR= new PDFName("Creator");
    PDFName  CROPBOX= new PDFName("CropBox");
    PDFName  CROPFIXED= new PDFName("CropFixed");
    PDFName  CROPRECT= new PDFName("CropRect");
    PDFName  DCTDECODE= new PDFName("DCTDecode");
    PDFName  DECODE= new PDFName("Decode");
    
    /**
     * Stream dictionary keys besides Length and Filter; FFilter and FDecodeParms apply when the
     * stream data lives in an external file.
     */
    PDFName  DECODEPARMS= new PDFName("DecodeParms");
    PDFName  DESCENT= new PDFName("Descent");
    PDFName  DESTS= new PDFName("Dests");
    
    PDFName  DEVICECOLORANT= new PDFName("DeviceColorant");
    PDFName  DEVICECMYK= new PDFName("DeviceCMYK");
    PDFName  DEVICEGRAY= new PDFName("DeviceGray");
    PDFName  DEVICERGB= new PDFName("DeviceRGB");
    PDFName  DEVICEN= new PDFName("DeviceN");
    
    /**
     * Function dictionary keys, read together with FunctionType, Range, Encode and Functions when
     * sampled, exponential or stitching functions are written or parsed.
     */
    PDFName  DOMAIN= new PDFName("Domain");
    /**
     * Platform-specific entries of a file specification dictionary, together with Mac and Unix.
     */
    PDFName  DOS= new PDFName("DOS");
    PDFName  DUR= new PDFName("Dur");
    PDFName  EF= new PDFName("EF");
    PDFName  ENCODE= new PDFName("Encode");
    
    PDFName  ENCODING= new PDFName("Encoding");
    PDFName  ENCRYPT= new PDFName("Encrypt");
    PDFName  EXTGSTATE= new PDFName("ExtGState");
    PDFName  F= new PDFName("F");
    PDFName  FDECODEPARMS= new PDFName("FDecodeParms");
    
    PDFName  FFILTER= new PDFName("FFilter");
    PDFName  FILESPEC= new PDFName("FileSpec");
    PDFName  FILTER= new PDFName("Filter");
    PDFName  FIRSTCHAR= new PDFName("FirstChar");
    PDFName  FLAGS= new PDFName("Flags");
    
    PDFName  FLATEDECODE= new PDFName("FlateDecode");
    PDFName  FONT= new PDFName("Font");
    PDFName  FONTBBOX= new PDFName("FontBBox");
    PDFName  FONTDESCRIPTOR= new PDFName("FontDescriptor");
    PDFName  FONTFILE= new PDFName("FontFile");
    
    PDFName  FONTFILE2= new PDFName("FontFile2");
    PDFName  FONTFILE3= new PDFName("FontFile3");
    PDFName  FONTNAME= new PDFName("FontName");
    PDFName  FORM= new PDFName("Form");
    PDFName  FORMTYPE= new PDFName("FormType");
    
    PDFName  FS= new PDFName("FS");
    PDFName  FUNCTION= new PDFName("Function");
    PDFName  FUNCTIONS= new PDFName("Functions");
    PDFName  FUNCTIONTYPE= new PDFName("FunctionType");
    PDFName  GRAYMAP= new PDFName("GrayMap");
    
    PDFName  H= new PDFName("H");
    PDFName  HEIGHT= new PDFName("Height");
    PDFName  HID= new PDFName("Hid");
    PDFName  ID= new PDFName("ID");
    
    /**
     * Image is the Subtype value of an image XObject, whereas ImageB, ImageC and ImageI, like PDF
     * and Text, are procedure set names listed under ProcSet.
     */
    PDFName  IMAGE= new PDFName("Image");
    PDFName  IMAGEB= new PDFName("ImageB");
    PDFName  IMAGEC= new PDFName("ImageC");
    PDFName  IMAGEI= new PDFName("ImageI");
    PDFName  IMAGEMASK= new PDFName("ImageMask");
    
    /**
     * The Included… names, like MainImage and Position, belong to OPI dictionaries for image
     * replacement.
     */
    PDFName  IMAGETYPE= new PDFName("ImageType");
    PDFName  INCLUDEDIMAGEDIMENSIONS= new PDFName("IncludedImageDimensions");
    PDFName  INCLUDEDIMAGEQUALITY= new PDFName("IncludedImageQuality");
    PDFName  INDEXED= new PDFName("Indexed");
    PDFName  INFO= new PDFName("Info");
    
    PDFName  INKS= new PDFName("Inks");
    PDFName  INTENT= new PDFName("Intent");
    PDFName  INTERPOLATE= new PDFName("Interpolate");
    PDFName  ITALICANGLE= new PDFName("ItalicAngle");
    PDFName  KEYWORDS= new PDFName("Keywords");
    
    PDFName  KIDS= new PDFName("Kids");
    PDFName  LASTCHAR= new PDFName("LastChar");
    PDFName  LASTMODIFIED= new PDFName("LastModified");
    PDFName  LEADING= new PDFName("Leading");
    /**
     * Length holds the byte count of a stream's encoded data, so it must be written after the data
     * has passed through all its filters.
     */
    PDFName  LENGTH= new PDFName("Length");
    
    PDFName  LZWDECODE= new PDFName("LZWDecode");
    PDFName  MAC= new PDFName("Mac");
    PDFName  MAINIMAGE= new PDFName("MainImage");
    PDFName  MASK= new PDFName("Mask");
    PDFName  MATRIX= new PDFName("Matrix");
    
    PDFName  MAXWIDTH= new PDFName("MaxWidth");
    /**
     * Page boundary and placement keys, with CropBox and Rotate; a page inherits them from
     * ancestor Pages nodes when it does not set them itself.
     */
    PDFName  MEDIABOX= new PDFName("MediaBox");
    PDFName  MISSINGWIDTH= new PDFName("MissingWidth");
    PDFName  MODDATE= new PDFName("ModDate");
    PDFName  NAME= new PDFName("Name");
    
    PDFName  NAMES= new PDFName("Names");
    PDFName  NONE= new PDFName("None");
    PDFName  OPENACTION= new PDFName("OpenAction");
    PDFName  OPI= new PDFName("OPI");
    PDFName  OUTLINES= new PDFName("Outlines");
    
    PDFName  OVERPRINT= new PDFName("Overprint");
    PDFName  ORDER= new PDFName("Order");
    PDFName  PAGE= new PDFName("Page");
    PDFName  PAGEMODE= new PDFName("PageMode");
    
    PDFName  PAGES= new PDFName("Pages");
    PDFName  PARENT= new PDFName("Parent");
    PDFName  PATTERN= new PDFName("Pattern");
    PDFName  PDF= new PDFName("PDF");
    
    PDFName  PIECEINFO= new PDFName("PieceInfo");
    PDFName  PLATECOLOR= new PDFName("PlateColor");
    PDFName  POSITION= new PDFName("Position");
    PDFName  PREV= new PDFName("Prev");
    
    PDFName  PROCSET= new PDFName("ProcSet");
    PDFName  PRODUCER= new PDFName("Producer");
    PDFName  PROPERTIES= new PDFName("Properties");
    PDFName  PZ= new PDFName("PZ");
    PDFName  RANGE= new PDFName("Range");
    
    PDFName  RESOLUTION= new PDFName("Resolution");
    PDFName  RESOURCES= new PDFName("Resources");
    PDFName  RF= new PDFName("RF");
    /**
     * Trailer keys, with Info, Encrypt, Size and Prev; Prev leads to the previous cross-reference
     * section of an incrementally updated file.
     */
    PDFName  ROOT= new PDFName("Root");
    PDFName  ROTATE= new PDFName("Rotate");
    
    PDFName  RUNLENGTHDECODE= new PDFName("RunLengthDecode");
    PDFName  SEPARATION= new PDFName("Separation");
    PDFName  SEPARATIONINFO= new PDFName("SeparationInfo");
    PDFName  SHADING= new PDFName("Shading");
    PDFName  SHADINGTYPE= new PDFName("ShadingType");
    PDFName  SIZE= new PDFName("Size");
    
    PDFName  STEMH= new PDFName("StemH");
    PDFName  STEMV= new PDFName("StemV");
    PDFName  SUBJECT= new PDFName("Subject");
    PDFName  SUBTYPE= new PDFName("Subtype");
    
    PDFName  TAGS= new PDFName("Tags");
    PDFName  TEXT= new PDFName("Text");
    
    PDFName  THUMB= new PDFName("Thumb");
    PDFName  TINT= new PDFName("Tint");
    PDFName  THREADS= new PDFName("Threads");
    PDFName  TITLE= new PDFName("Title");
    PDFName  TR= new PDFName("TR");
    PDFName  TR2= new PDFName("TR2");
    PDFName  TRANS= new PDFName("Trans");
    
    PDFName  TRANSPARENCY= new PDFName("Transparency");
    PDFName  TRAPPED= new PDFName("Trapped");
    /**
     * Type and Subtype together identify what kind of object a dictionary is, e.g. Type XObject
     * with Subtype Image or Form.
     */
    PDFName  TYPE= new PDFName("Type");
    PDFName  TYPE1= new PDFName("Type1");
    
    PDFName  UNIX= new PDFName("Unix");
    
    /**
     * Graphics state entries for undercolour removal, which with the transfer function keys appear
     * in an ExtGState dictionary.
     */
    PDFName  UCR= new PDFName("UCR");
    PDFName  UCR2= new PDFName("UCR2");
    
    PDFName  URI= new PDFName("URI");
    PDFName  V= new PDFName("V");
    
    PDFName  VERSION= new PDFName("VERSION");
    PDFName  VIEWERPREFERENCES= new PDFName("ViewerPreferences");
    PDFName  W= new PDFName("W");
    PDFName  WIDTH= new PDFName("Width");
    
    /**
     * Font dictionary widths array for the codes from FirstChar to LastChar, so its length should
     * be LastChar minus FirstChar plus one.
     */
    PDFName  WIDTHS= new PDFName("Widths");
    PDFName  XHEIGHT= new PDFName("XHeight");
    PDFName  XOBJECT= new PDFName("XObject");
    PDFName  XUID= new PDFName("XUID");

}

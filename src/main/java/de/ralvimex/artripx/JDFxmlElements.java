/*
 * String constants for writing and reading a JDF job ticket: XML element and attribute names,
 * fixed attribute values, configuration property keys with some default file names, and resource
 * ID strings. The class holds no state and no methods, so callers combine these names and values
 * themselves, for example an ADBE element with the xmlns:ADBE declaration and its namespace URI.
 */
package de.ralvimex.artripx;

public class JDFxmlElements {

	// JDF Elements:
	
	public static final String ELEMENT_AC_OUTPUT_FORMAT = "OutputFormat";
	/**
	 * The ELEMENT_AC_ names share a prefix in the constant name only; their string values carry no
	 * namespace prefix, unlike the ADBE group below.
	 */
	public static final String ELEMENT_AC_OUTPUT_COMPRESSION_CT = "OutputCompressionCT";
	public static final String ELEMENT_AC_OUTPUT_FORMAT_CT_SPECIAL = "OutputFormatCTSpecial";
	public static final String ELEMENT_AC_OPIRIPPARAM = "OpiRipParam";
	public static final String ELEMENT_AC_INPUT_PATH = "InputPath";
	public static final String ELEMENT_AC_INPUT_FILE = "InputFile";
	public static final String ELEMENT_AC_CROPBOX = "Cropbox";
	public static final String ELEMENT_AC_INPUT_SEPARATED = "InputSeparated";
	public static final String ELEMENT_AC_OPI_TO_CMYK = "OpiToCMYK";
	public static final String ELEMENT_AC_PDF_VERSION = "PDFVersion";
	public static final String ELEMENT_AC_PDF_USES_XREF_STREAMS = "PDFUsesXRefStreams";
	public static final String ELEMENT_AC_OUTPUT_STRING_TAG_CT = "OutputStringTagCT";
	
	/**
	 * These values include the "ADBE:" namespace prefix, so a document using them also needs
	 * ATTRIBUTE_ABDE_XMLNS set to VALUE_ABDE_XMLNS for the prefix to resolve.
	 */
	public static final String ELEMENT_ADBE_SCREEN = "ADBE:Screen";
	public static final String ELEMENT_ADBE_SCREEN_DATABASE = "ADBE:ScreenDatabase";
	public static final String ELEMENT_ADBE_SCREEN_TECHNOLOGY = "ADBE:ScreenTechnology";
	
	public static final String ELEMENT_AUTOMATED_OVER_PRINT_PARAMS = "AutomatedOverPrintParams";
	public static final String ELEMENT_COLORANT_CONTROL_LINK = "ColorantControlLink";
	public static final String ELEMENT_COLORANT_ORDER = "ColorantOrder";
	public static final String ELEMENT_COLORANT_PARAMS = "ColorantParams";
	public static final String ELEMENT_COLOR_SPACE_CONVERSION_PARAMS = "ColorSpaceConversionParams";
	public static final String ELEMENT_CONTENT_OBJECT = "ContentObject";
	public static final String ELEMENT_DIGITAL_PRINTING_PARAMS = "DigitalPrintingParams";
	public static final String ELEMENT_FILE_SPEC = "FileSpec";
	
	/**
	 * XML names are case sensitive, so each value must match the ticket's spelling exactly.
	 */
	public static final String ELEMENT_JDF = "JDF";
	public static final String ELEMENT_LAYOUT = "Layout";
	public static final String ELEMENT_LAYOUT_ELEMENT = "LayoutElement";
	public static final String ELEMENT_LAYOUT_LINK = "LayoutLink";
	public static final String ELEMENT_LAYOUT_PREPARATION_PARAMS = "LayoutPreparationParams";
	public static final String ELEMENT_MEDIA = "Media";
	public static final String ELEMENT_MEDIA_LINK = "MediaLink";
	public static final String ELEMENT_MEDIA_REF = "MediaRef";
	public static final String ELEMENT_OBJECT_RESOLUTION = "ObjectResolution";
	public static final String ELEMENT_RENDERING_PARAMS = "RenderingParams";
	public static final String ELEMENT_RESOURCE_POOL = "ResourcePool";
	public static final String ELEMENT_RESOURCE_LINK_POOL = "ResourceLinkPool";
	public static final String ELEMENT_RUN_LIST = "RunList";
	/**
	 * Unlike the other element names, this value starts with a lower-case letter.
	 */
	public static final String ELEMENT_SCHEMA_LOCATION = "schemaLocation";
	public static final String ELEMENT_SCREEN_SELECTOR = "ScreenSelector";
	public static final String ELEMENT_SCREENING_PARAMS = "ScreeningParams";
	public static final String ELEMENT_SEPARATION_SPEC = "SeparationSpec";
	public static final String ELEMENT_SHEET = "Sheet";
	public static final String ELEMENT_SHEET_REF = "SheetRef";
	public static final String ELEMENT_SIGNATURE = "Signature";
	public static final String ELEMENT_SURFACE = "Surface";
	public static final String ELEMENT_SURFACE_REF = "SurfaceRef";
	public static final String ELEMENT_TRANSFER_CURVE = "TransferCurve";
	public static final String ELEMENT_TRANSFER_CURVE_SET = "TransferCurveSet";
	
	// JDF ATTRIBUTES
	public static final String ATTRIBUTE_AC_VALUE = "value";
	
	/**
	 * Pairs with VALUE_ABDE_XMLNS to declare the "ADBE" prefix used by the ADBE element names
	 * above.
	 */
	public static final String ATTRIBUTE_ABDE_XMLNS = "xmlns:ADBE";
	public static final String ATTRIBUTE_ANGLE = "Angle";
	public static final String ATTRIBUTE_AUTOMATED = "Automated";
	public static final String ATTRIBUTE_CLASS = "Class";
	public static final String ATTRIBUTE_CTM = "CTM";
	public static final String ATTRIBUTE_CURVE = "Curve";
	public static final String ATTRIBUTE_DEFAULT = "Default";
	public static final String ATTRIBUTE_DIMENSION = "Dimension";
	public static final String ATTRIBUTE_DOC_INDEX = "DocIndex";
	public static final String ATTRIBUTE_END_OF_DOCUMENT = "EndOfDocument";
	public static final String ATTRIBUTE_FREQUENCY = "Frequency";
	public static final String ATTRIBUTE_ID = "ID";
	public static final String ATTRIBUTE_INTERLEAVED = "Interleaved";
	public static final String ATTRIBUTE_IS_16_BIT = "Is16Bit";
	public static final String ATTRIBUTE_MEDIA_UNIT = "MediaUnit";
	public static final String ATTRIBUTE_MIME_TYPE = "MimeType";
	public static final String ATTRIBUTE_NAME = "Name";
	public static final String ATTRIBUTE_ORD = "Ord";
	public static final String ATTRIBUTE_OVERPRINT_BLACK_TEXT = "OverPrintBlackText";
	public static final String ATTRIBUTE_OVERPRINT_BLACK_LINE_ART = "OverPrintBlackLineArt";
	public static final String ATTRIBUTE_PAGES = "Pages";
	public static final String ATTRIBUTE_PART_ID_KEYS = "PartIDKeys";
	public static final String ATTRIBUTE_RESOLUTION = "Resolution";
	public static final String ATTRIBUTE_RESOURCE_USAGE = "ResourceUsage"; // Parameter, ...
	/**
	 * In JDF a resource link points to a resource by putting that resource's ID in rRef, so its
	 * value matches an ATTRIBUTE_ID value such as one of the ID_ strings below.
	 */
	public static final String ATTRIBUTE_R_REF = "rRef";
	public static final String ATTRIBUTE_ROTATE = "Rotate";
	public static final String ATTRIBUTE_RUN = "Run";
	/**
	 * The constant is named SCREEN_FAMILY, but the attribute name written or matched is
	 * "ScreeningFamily".
	 */
	public static final String ATTRIBUTE_SCREEN_FAMILY = "ScreeningFamily";
	public static final String ATTRIBUTE_SEPARATION = "Separation";
	public static final String ATTRIBUTE_SIDE = "Side"; // Front/Back
	public static final String ATTRIBUTE_SIZE1 = "Size1";
	public static final String ATTRIBUTE_SOURCE_OBJECTS = "SourceObjects";
	public static final String ATTRIBUTE_SPOT_FUNCTION = "SpotFunction";
	public static final String ATTRIBUTE_STATUS = "Status";
	public static final String ATTRIBUTE_TYPE = "Type";
	public static final String ATTRIBUTE_TYPES = "Types";
	public static final String ATTRIBUTE_URL = "URL";
	public static final String ATTRIBUTE_USAGE = "Usage";
	public static final String ATTRIBUTE_VERSION = "Version";
	public static final String ATTRIBUTE_XMLNS = "xmlns";
	
	// JDF VALUES
	public static final String VALUE_ABDE_XMLNS = "http://ns.adobe.com/JDF";
	public static final String VALUE_ALL = "All";
	public static final String VALUE_ATF = "atf";
	public static final String VALUE_AVAILABLE = "Available";
	public static final String VALUE_BLACK = "Black";
	/**
	 * Each compression keyword has a _DECODED partner holding a different string for the same
	 * setting; for "None" the partner is empty.
	 */
	public static final String VALUE_COMPRESSION_CCITT3 = "CCITT3";
	public static final String VALUE_COMPRESSION_CCITT3_DECODED = "b:F=3";
	public static final String VALUE_COMPRESSION_CCITT4 = "CCITT4";
	public static final String VALUE_COMPRESSION_CCITT4_DECODED = "b:F=4";
	public static final String VALUE_COMPRESSION_LZW = "LZW";
	public static final String VALUE_COMPRESSION_LZW_DECODED = "bl";
	public static final String VALUE_COMPRESSION_NONE = "None";
	public static final String VALUE_COMPRESSION_NONE_DECODED = ""; // empty string
	public static final String VALUE_COMPRESSION_PACKBITS = "Packbits";
	public static final String VALUE_COMPRESSION_PACKBITS_DECODED = "bp";
	public static final String VALUE_CONSUMABLE = "Consumable";
	/**
	 * CTM values are six numbers "a b c d e f" mapping a point to x' = a*x + c*y + e and y' = b*x
	 * + d*y + f. Here "1 0 0 1 0 0" leaves every point where it is.
	 */
	public static final String VALUE_CTM_ROTATE_0 = "1 0 0 1 0 0";
	/**
	 * The words "width" and "height" stand where numbers belong, and VALUE_WIDTH and VALUE_HEIGHT
	 * hold the same words, so they can be found and swapped for real sizes. Example: with width
	 * 100, the point (10, 0) maps to x' = 0, y' = 100 - 10 = 90.
	 */
	public static final String VALUE_CTM_ROTATE_90 = "0 -1 1 0 0 width";
	public static final String VALUE_CTM_ROTATE_180 = "-1 0 0 -1 width height";
	public static final String VALUE_CTM_ROTATE_270 = "0 1 -1 0 height 0";
	/**
	 * Mirrored versions flip one axis as well. Here x' = -x + width, so with width 100, x = 10
	 * becomes 90 while y is unchanged.
	 */
	public static final String VALUE_CTM_ROTATE_0_MIRROR = "-1 0 0 1 width 0";
	public static final String VALUE_CTM_ROTATE_90_MIRROR = "0 -1 -1 0 height width";
	public static final String VALUE_CTM_ROTATE_180_MIRROR = "1 0 0 -1 0 height";
	/**
	 * With both offsets zero this is a pure swap: (x, y) becomes (y, x).
	 */
	public static final String VALUE_CTM_ROTATE_270_MIRROR = "0 1 1 0 0 0";
	public static final String VALUE_CYAN = "Cyan";
	public static final String VALUE_DEFAULT = "Default";
	/**
	 * A transfer curve is a list of x y pairs. "0 0 1 1" runs from (0,0) to (1,1), so output
	 * equals input. The inverted curve runs from (0,1) to (1,0), so 0 becomes 1 and 1 becomes 0.
	 */
	public static final String VALUE_DEFAULT_TRANSFER_CURVE = "0 0 1 1";
	public static final String VALUE_DEFAULT_TRANSFER_CURVE_INVERTED = "0 1 1 0";
	public static final String VALUE_DEVICE_GRAY = "DeviceGray";
	public static final String VALUE_DOC_INDEX = "DocIndex";
	public static final String VALUE_FALSE = "false";
	public static final String VALUE_FINAL_TARGET_DEVICE = "FinalTargetDevice";
	public static final String VALUE_FRONT = "Front";
	public static final String VALUE_HEIGHT = "height";
	/**
	 * A fixed ID string, separate from the ID_ values at the end of the class.
	 */
	public static final String VALUE_ID = "ID001";
	public static final String VALUE_TYPE_IMPOSITION = "Imposition";
	public static final String VALUE_INPUT = "Input";
	public static final String VALUE_MAGENTA = "Magenta";
	public static final String VALUE_MIME_TYPE_PDF = "application/pdf";
	/**
	 * A single space-separated list of JDF process names, held as one string rather than an array.
	 */
	public static final String VALUE_MIRROR_ROTATE_JDF_TYPES = "Imposition Interpreting ColorSpaceConversion Rendering Screening DigitalPrinting";
	public static final String VALUE_PAGE = "-page";
	public static final String VALUE_PARAMETER = "Parameter";
	/**
	 * A one-character string holding a double quote, kept as a constant in place of a character
	 * literal.
	 */
	public static final String VALUE_QUOTATION_MARK = "\"";
	public static final String VALUE_READY = "Ready";
	public static final String VALUE_ROLL = "Roll";
	public static final String VALUE_ROTATE0 = "Rotate0";
	public static final String VALUE_ROTATE180 = "Rotate180";
	public static final String VALUE_ROTATE270 = "Rotate270";
	public static final String VALUE_ROTATE90 = "Rotate90";
	public static final String VALUE_RUN = "Run";
	public static final String VALUE_SHEET = "Sheet";
	/**
	 * SourceObjects takes space-separated tokens; the two constants split the object kinds into
	 * image content and line work.
	 */
	public static final String VALUE_SOURCE_OBJECTS_IMAGES = "ImagePhotographic ImageScreenShot";
	public static final String VALUE_SOURCE_OBJECTS_LINE_WORK = "Text LineArt SmoothShades";
	/**
	 * The separator used inside multi-token values such as the lists above.
	 */
	public static final String VALUE_SPACE = " ";
	public static final String VALUE_TRUE = "true";
	/**
	 * Same text as ELEMENT_ADBE_SCREEN_DATABASE, but kept as a value constant for use as a Type
	 * attribute.
	 */
	public static final String VALUE_TYPE = "ADBE:ScreenDatabase";
	/**
	 * Version numbers are kept as strings because they are written directly as attribute text.
	 */
	public static final String VALUE_VERSION_1_0 = "1.0";
	public static final String VALUE_VERSION_1_2 = "1.2";
	public static final String VALUE_WIDTH = "width";
	/**
	 * The default JDF namespace URI for the xmlns attribute. It names schema 1.1, while
	 * VALUE_VERSION_1_0 and VALUE_VERSION_1_2 are separate version strings.
	 */
	public static final String VALUE_XMLNS_1_1 = "http://www.CIP4.org/JDFSchema_1_1";
	public static final String VALUE_YELLOW = "Yellow";
	
	/**
	 * A PostScript name, not a JDF one, kept alongside the JDF names.
	 */
	public static final String PS_TRANSFER_FUNCTION = "TransferFunction";
	
	// Properties
	public static final String PROPERTY_JDF_PRINT_PROCESSOR_DIR = "dir_JDFPrintProcessor";
	/**
	 * The 1-bit and 8-bit template keys are separate, so each bit depth can point to its own
	 * template file.
	 */
	public static final String PROPERTY_JDF_TEMPLATE_FILE_1BIT = "file_jdf_template_1bit";
	public static final String PROPERTY_JDF_TEMPLATE_FILE_8BIT = "file_jdf_template_8bit";
	public static final String PROPERTY_JPLOG_FILE = "file_jplog";
	public static final String PROPERTY_JDFLOG_FILE = "file_jdflog";
	public static final String PROPERTY_LOG_OUT_DIR = "dir_log_out";
	public static final String PROPERTY_RIP_OUT_DIR = "dir_rip_out";
	public static final String PROPERTY_SCREENURL_FILE = "file_screenurl";
	public static final String PROPERTY_ICC_GRAY_PROFILE_FILE = "file_icc_gray_profile";

	/**
	 * Default file names for the file_ keys above, as bare names without a directory.
	 */
	public static final String PROPERTY_JDF_TEMPLATE_FILE_DEFAULT_1BIT = "examplevendor-JDF-template-1bit.jdf";
	public static final String PROPERTY_JDF_TEMPLATE_FILE_DEFAULT_8BIT = "examplevendor-JDF-template-8bit.jdf";
	public static final String PROPERTY_JPLOG_FILE_DEFAULT = "jp.log";
	public static final String PROPERTY_JDFLOG_FILE_DEFAULT = "jdf.log";
	public static final String PROPERTY_SCREENURL_FILE_DEFAULT = "examplevendor-screenDB.xml";
	public static final String PROPERTY_ICC_GRAY_PROFILE_FILE_DEFAULT = "GenericGrayProfile.icc";
	
	/**
	 * Fixed ID strings for the layout, media, sheet, signature and surface resources.
	 */
	public static final String ID_LAYOUT = "inParamsLayout";
	public static final String ID_MEDIA = "media";
	public static final String ID_SHEET = "sheet";
	public static final String ID_SIGNATURE = "signature";
	public static final String ID_SURFACE = "surface";

}

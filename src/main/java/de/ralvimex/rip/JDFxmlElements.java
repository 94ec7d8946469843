/*
 * Holds the fixed strings used to build and read JDF XML: element names, attribute names,
 * attribute values, configuration property keys with their default file names, and resource IDs,
 * all as public static final constants with no behavior. XML names are case-sensitive, so each
 * string must match the document exactly. Java inlines compile-time constant strings into the
 * classes that reference them, so a changed value here takes effect only in classes compiled again
 * against it.
 */
package de.ralvimex.rip;

public class JDFxmlElements {

	// ------------------------------------------------------------------------
	// elements
	// ------------------------------------------------------------------------
	public static final String ELEMENT_AC_ARTCOM = "ArtCom";
	/**
	 * From here through ProofMode the element names carry no namespace prefix in the string,
	 * unlike the ADBE group that follows.
	 */
	public static final String ELEMENT_AC_AC_HALFTONE = "ACHalftone";
	public static final String ELEMENT_AC_INPUT_FILE_BASENAME = "InputFileBaseName";
	public static final String ELEMENT_AC_OUTPUT_PATH = "OutputPath";
	public static final String ELEMENT_AC_OUTPUT_FILENAME = "OutputFileName";
	public static final String ELEMENT_AC_OUTPUT_FORMAT = "OutputFormat";
	public static final String ELEMENT_AC_OUTPUT_COMPRESSION_CT = "OutputCompressionCT";
	public static final String ELEMENT_AC_OUTPUT_FORMAT_CT_SPECIAL = "OutputFormatCTSpecial";
	public static final String ELEMENT_AC_OUTPUT_SEPARATED = "OutputSeparated";
	public static final String ELEMENT_AC_TEMP_DIR = "TempDir";
	public static final String ELEMENT_AC_OPIRIPPARAM = "OpiRipParam";
	public static final String ELEMENT_AC_INPUT_PATH = "InputPath";
	public static final String ELEMENT_AC_INPUT_FILE = "InputFile";
	public static final String ELEMENT_AC_CROPBOX = "Cropbox";
	public static final String ELEMENT_AC_INPUT_SEPARATED = "InputSeparated";
	public static final String ELEMENT_AC_INPUT_SEPARATIONS = "InputSeparations";
	public static final String ELEMENT_AC_ORDER_SEPARATIONS = "OrderSeparations";
	public static final String ELEMENT_AC_FILL_UP_OFFSET_PLATES = "FillUpOffsetPlates";
	public static final String ELEMENT_AC_OPI_TO_CMYK = "OpiToCMYK";
	public static final String ELEMENT_AC_PDF_VERSION = "PDFVersion";
	public static final String ELEMENT_AC_PDF_USES_XREF_STREAMS = "PDFUsesXRefStreams";
	public static final String ELEMENT_AC_OUTPUT_STRING_TAG_CT = "OutputStringTagCT";
	/**
	 * The antialiasing names come in parallel sets: a Number and a String form of the value, each
	 * with an NT twin, and a threshold with its own NT twin. Each is a separate constant, so
	 * renaming one member of a set does not rename its partner.
	 */
	public static final String ELEMENT_AC_ANTIALIASING_FACTOR = "AntialiasingFactor";
	public static final String ELEMENT_AC_ANTIALIASING_VALUE_NUMBER = "AntialiasingValueNumber";
	public static final String ELEMENT_AC_ANTIALIASING_VALUE_STRING = "AntialiasingValueString";
	public static final String ELEMENT_AC_ANTIALIASING_VALUE_ALL_CHANNELS = "AntialiasingValueAllChannels";
	public static final String ELEMENT_AC_ANTIALIASING_VALUE_NT_NUMBER = "AntialiasingValueNTNumber";
	public static final String ELEMENT_AC_ANTIALIASING_VALUE_NT_STRING = "AntialiasingValueNTString";
	public static final String ELEMENT_AC_ANTIALIASING_THRESHOLD = "AntialiasingThreshold";
	public static final String ELEMENT_AC_ANTIALIASING_THRESHOLD_NT = "AntialiasingThresholdNT";
	public static final String ELEMENT_AC_ANTIALIASING_INV_GRADATION = "AntialiasingInvGradation";
	public static final String ELEMENT_AC_NT_MASK_ONLY = "NTMaskOnly";
	public static final String ELEMENT_AC_OUTLINE_PARAMS = "OutlineParams";
	public static final String ELEMENT_AC_ADJUST_RESOLUTION = "AdjustResolution";
	public static final String ELEMENT_ACS_SUFFIX_MATCH_OUTPUT_FORMAT = "ACSSuffixMatchOutputFormat";
	public static final String ELEMENT_AC_ESCAPE_SHELL_META_CHARS = "EscapeShellMetaChars";
	public static final String ELEMENT_AC_GRAY_TO_CMYK = "GrayToCMYK";
	public static final String ELEMENT_AC_PAGE_SIZES = "PageSizes";
	public static final String ELEMENT_AC_OUTPUT_FILENAME_WO_PAGE = "OutputFileNameWithoutPage";
	public static final String ELEMENT_AC_OUTPUT_FILENAME_WO_SEP = "OutputFileNameWithoutSeparator";
	public static final String ELEMENT_AC_OUTPUT_FILENAME_LONG_SEPNAME = "OutputFileNameLongSepName";
	public static final String ELEMENT_AC_OUTPUT_FILENAME_SEP_ABBR = "OutputFileNameSepAbbr";
	public static final String ELEMENT_AC_OUTPUT_COMMAND = "OutputCommand";
	public static final String ELEMENT_AC_OUTPUT_STREAM = "OutputStream";
	public static final String ELEMENT_AC_DEVICE_GRAY = "DeviceGray";
	public static final String ELEMENT_AC_FORCE_ALF4CHANNEL = "ForceALF4Channel";
	public static final String ELEMENT_AC_IGNORE_PLATE_COLOR = "IgnorePlateColor";
	public static final String ELEMENT_AC_OVERPRINT_BLACK = "OverprintBlack";
	public static final String ELEMENT_AC_WHITE_BECOMES_TRANSPARENT = "WhiteBecomesTransparent";
	public static final String ELEMENT_AC_ALF_OVERPRINT_PURE_BLACK = "ALFOverprintPureBlack";
	public static final String ELEMENT_AC_CHANNEL_DEPTH_LW = "ChannelDepthLW";
	public static final String ELEMENT_AC_CT_BORDER = "CTBorder";
	public static final String ELEMENT_AC_OUTPUT_INTENT_FILE = "OutputIntentFile";
	public static final String ELEMENT_AC_OUTPUT_INTENT_NAME = "OutputIntentName";
	public static final String ELEMENT_AC_PHYSICAL_PAGE_NUMBERS = "PhysicalPageNumbers";
	public static final String ELEMENT_AC_PROOF_MODE = "ProofMode";
	
	/**
	 * These names include the ADBE: prefix in the string itself. A namespace-aware XML parser
	 * accepts them only where an xmlns:ADBE declaration is in scope, which is built from
	 * ATTRIBUTE_ABDE_XMLNS with VALUE_ABDE_XMLNS.
	 */
	public static final String ELEMENT_ADBE_GRAPHIC_STATE_PARAMS = "ADBE:GraphicStateParams";
	public static final String ELEMENT_ADBE_SCREEN = "ADBE:Screen";
	public static final String ELEMENT_ADBE_SCREEN_DATABASE = "ADBE:ScreenDatabase";
	public static final String ELEMENT_ADBE_SCREEN_TECHNOLOGY = "ADBE:ScreenTechnology";
	public static final String ELEMENT_ADBE_REFERENCE_FONT_DIR = "ADBE:ReferenceFontDir";
	
	/**
	 * The remaining element names are unprefixed JDF node names. The Link-suffixed ones name the
	 * link elements for the resource of the same stem, for example ColorantControlLink for
	 * ColorantControl.
	 */
	public static final String ELEMENT_AUTOMATED_OVER_PRINT_PARAMS = "AutomatedOverPrintParams";
	public static final String ELEMENT_COLORANT_CONTROL = "ColorantControl";
	public static final String ELEMENT_COLORANT_CONTROL_LINK = "ColorantControlLink";
	public static final String ELEMENT_COLORANT_ORDER = "ColorantOrder";
	public static final String ELEMENT_COLORANT_PARAMS = "ColorantParams";
	public static final String ELEMENT_COLORANT_ALIAS = "ColorantAlias";
	public static final String ELEMENT_COLOR_SPACE_CONVERSION_PARAMS = "ColorSpaceConversionParams";
	public static final String ELEMENT_COLOR_SPACE_CONVERSION_OP = "ColorSpaceConversionOp";
	public static final String ELEMENT_CONTENT_OBJECT = "ContentObject";
	public static final String ELEMENT_DIGITAL_PRINTING_PARAMS = "DigitalPrintingParams";
	public static final String ELEMENT_EXPR = "Expr";
	public static final String ELEMENT_FILE_SPEC = "FileSpec";
	public static final String ELEMENT_FONT_POLICY = "FontPolicy";
	public static final String ELEMENT_INTERPRETING_PARAMS = "InterpretingParams";
	public static final String ELEMENT_JDF = "JDF";
	public static final String ELEMENT_LAYOUT = "Layout";
	public static final String ELEMENT_LAYOUT_ELEMENT = "LayoutElement";
	public static final String ELEMENT_LAYOUT_LINK = "LayoutLink";
	public static final String ELEMENT_LAYOUT_PREPARATION_PARAMS = "LayoutPreparationParams";
	public static final String ELEMENT_MEDIA = "Media";
	public static final String ELEMENT_MEDIA_LINK = "MediaLink";
	public static final String ELEMENT_MEDIA_REF = "MediaRef";
	public static final String ELEMENT_META_DATA_MAP = "MetadataMap";
	public static final String ELEMENT_OBJECT_RESOLUTION = "ObjectResolution";
	public static final String ELEMENT_PDF_INTERPRETING_PARAMS = "PDFInterpretingParams";
	public static final String ELEMENT_RENDERING_PARAMS = "RenderingParams";
	public static final String ELEMENT_RESOURCE_POOL = "ResourcePool";
	public static final String ELEMENT_RESOURCE_LINK_POOL = "ResourceLinkPool";
	public static final String ELEMENT_RUN_LIST = "RunList";
	/**
	 * Starts with a lowercase letter, unlike its neighbours; since matching is case-sensitive, the
	 * exact spelling matters.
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
    
    
	// ------------------------------------------------------------------------
	// attributes
	// ------------------------------------------------------------------------
	public static final String ATTRIBUTE_AC_VALUE = "value";
	public static final String ATTRIBUTE_ADBE_ACR_SUPPRESSIBLE_ERROR_HANDLING = "ADBE:ACRSuppressibleErrorHandling";
	public static final String ATTRIBUTE_ADBE_FRAME = "ADBE:Frame";
	public static final String ATTRIBUTE_ADBE_CONVERT_TEXT_TO_OUTLINES = "ADBE:ConvertTextToOutlines";
	public static final String ATTRIBUTE_ADBE_GLOBAL_RASTERIZATION = "ADBE:GlobalRasterization";
	public static final String ATTRIBUTE_ADBE_GLOBAL_RASTERIZATION_THRESHOLD = "ADBE:GlobalRasterizationThreshold";
	public static final String ATTRIBUTE_ADBE_TEXT_ANTIALIASING = "ADBE:TextAntiAliasing";
	/**
	 * The attribute that binds the ADBE prefix used by the ADBE names above; its value constant is
	 * VALUE_ABDE_XMLNS.
	 */
	public static final String ATTRIBUTE_ABDE_XMLNS = "xmlns:ADBE";
	public static final String ATTRIBUTE_ANGLE = "Angle";
	public static final String ATTRIBUTE_AUTOMATED = "Automated";
	public static final String ATTRIBUTE_BAND_HEIGHT = "BandHeight";
	public static final String ATTRIBUTE_CLASS = "Class";
	public static final String ATTRIBUTE_CTM = "CTM";
	public static final String ATTRIBUTE_CURVE = "Curve";
	public static final String ATTRIBUTE_DEFAULT = "Default";
	public static final String ATTRIBUTE_DIMENSION = "Dimension";
	public static final String ATTRIBUTE_DOC_INDEX = "DocIndex";
	public static final String ATTRIBUTE_END_OF_DOCUMENT = "EndOfDocument";
	public static final String ATTRIBUTE_FREQUENCY = "Frequency";
    public static final String ATTRIBUTE_ID = "ID";
	public static final String ATTRIBUTE_IGNORE_PDL_ALL_BLEND_SPACES = "IgnorePDLAllBlendSpaces";
	public static final String ATTRIBUTE_INTERLEAVED = "Interleaved";
	public static final String ATTRIBUTE_IS_16_BIT = "Is16Bit";
	public static final String ATTRIBUTE_KNOCK_OUT_CMYK_WHITE = "KnockOutCMYKWhite";
	public static final String ATTRIBUTE_LINEARIZATION = "Linearization";
	public static final String ATTRIBUTE_MEDIA_UNIT = "MediaUnit";
	public static final String ATTRIBUTE_MIME_TYPE = "MimeType";
	public static final String ATTRIBUTE_NAME = "Name";
	public static final String ATTRIBUTE_ORD = "Ord";
	public static final String ATTRIBUTE_OVERPRINT_BLACK_TEXT = "OverPrintBlackText";
	public static final String ATTRIBUTE_OVERPRINT_BLACK_LINE_ART = "OverPrintBlackLineArt";
	public static final String ATTRIBUTE_PAGES = "Pages";
	public static final String ATTRIBUTE_PART_ID_KEYS = "PartIDKeys";
	public static final String ATTRIBUTE_RESOLUTION = "Resolution";
	public static final String ATTRIBUTE_RESOURCE_USAGE = "ResourceUsage";
	/**
	 * In JDF a link's rRef holds the ID of the resource it points to, so its value has to equal
	 * some element's ID attribute, such as one of the ID_ strings at the end of this class.
	 */
	public static final String ATTRIBUTE_R_REF = "rRef";
	public static final String ATTRIBUTE_ROTATE = "Rotate";
	public static final String ATTRIBUTE_RUN = "Run";
	/**
	 * The string is ScreeningFamily although the constant name says SCREEN; documents see only the
	 * string.
	 */
	public static final String ATTRIBUTE_SCREEN_FAMILY = "ScreeningFamily";
	public static final String ATTRIBUTE_SEPARATION = "Separation";
	public static final String ATTRIBUTE_SIDE = "Side";
	public static final String ATTRIBUTE_SIZE1 = "Size1";
	public static final String ATTRIBUTE_SOURCE_OBJECTS = "SourceObjects";
	public static final String ATTRIBUTE_SPOT_FUNCTION = "SpotFunction";
	public static final String ATTRIBUTE_STATUS = "Status";
	public static final String ATTRIBUTE_TYPE = "Type";
	public static final String ATTRIBUTE_TYPES = "Types";
	public static final String ATTRIBUTE_URL = "URL";
	public static final String ATTRIBUTE_USAGE = "Usage";
	public static final String ATTRIBUTE_USE_DEFAULT_FONT = "UseDefaultFont";
	public static final String ATTRIBUTE_USE_FONT_EMULATION = "UseFontEmulation";
	/**
	 * Capital V, while ATTRIBUTE_AC_VALUE is lowercase value; XML attribute names are
	 * case-sensitive, so the two never match each other.
	 */
	public static final String ATTRIBUTE_VALUE = "Value";
	public static final String ATTRIBUTE_VERSION = "Version";
	/**
	 * Default namespace declaration. Paired with VALUE_XMLNS_1_1, it places unprefixed element
	 * names in the JDF schema namespace.
	 */
	public static final String ATTRIBUTE_XMLNS = "xmlns";
    
	
	// ------------------------------------------------------------------------
	// values
	// ------------------------------------------------------------------------
	public static final String VALUE_ABDE_XMLNS = "http://ns.adobe.com/JDF";
	public static final String VALUE_ALL = "All";
	public static final String VALUE_APPLY_BEST_EFFORT_FOR_FONT = "ApplyBestEffortForFont";
	public static final String VALUE_ATF = "atf";
	public static final String VALUE_AVAILABLE = "Available";
	/**
	 * Black, Cyan, Magenta and Yellow are the four process colorant names, written as they appear
	 * in JDF separation lists.
	 */
	public static final String VALUE_BLACK = "Black";
	/**
	 * TIFF-style compression names. CCITT3 and CCITT4 are fax schemes defined only for bilevel
	 * images, so they suit 1-bit output and not 8-bit output.
	 */
	public static final String VALUE_COMPRESSION_CCITT3 = "CCITT3";
	public static final String VALUE_COMPRESSION_CCITT4 = "CCITT4";
	public static final String VALUE_COMPRESSION_LZW = "LZW";
	public static final String VALUE_COMPRESSION_NONE = "None";
	public static final String VALUE_COMPRESSION_PACKBITS = "Packbits";
	public static final String VALUE_CONSUMABLE = "Consumable";
	public static final String VALUE_CYAN = "Cyan";
	/**
	 * Several values repeat the text of a name constant: Default, DocIndex and Run do, and
	 * VALUE_TYPE equals ELEMENT_ADBE_SCREEN_DATABASE. They are separate constants, so editing one
	 * leaves the other unchanged.
	 */
	public static final String VALUE_DEFAULT = "Default";
	/**
	 * Read as x y pairs, this curve maps 0 to 0 and 1 to 1, which passes values through unchanged.
	 * The inverted curve below maps 0 to 1 and 1 to 0, reversing tones.
	 */
	public static final String VALUE_DEFAULT_TRANSFER_CURVE = "0 0 1 1";
	public static final String VALUE_DEFAULT_TRANSFER_CURVE_INVERTED = "0 1 1 0";
	public static final String VALUE_DOC_INDEX = "DocIndex";
	public static final String VALUE_FALSE = "false";
	public static final String VALUE_FINAL_TARGET_DEVICE = "FinalTargetDevice";
	public static final String VALUE_FRONT = "Front";
	/**
	 * One fixed ID string; since an XML ID must be unique within a document, it can label only one
	 * element per document.
	 */
	public static final String VALUE_ID = "ID001";
	public static final String VALUE_IGNORE_ALL = "IgnoreAll";
	public static final String VALUE_IGNORE_NEGATIVE_DASH_PHASE = "IgnoreNegativeDashPhase";
	public static final String VALUE_TYPE_IMPOSITION = "Imposition";
	public static final String VALUE_INPUT = "Input";
	public static final String VALUE_MAGENTA = "Magenta";
	public static final String VALUE_MIME_TYPE_PDF = "application/pdf";
	/**
	 * Space-separated list of six JDF process types, suitable for a Types attribute of a combined
	 * process node; the order is kept as written.
	 */
	public static final String VALUE_MIRROR_ROTATE_JDF_TYPES = "Imposition Interpreting ColorSpaceConversion Rendering Screening DigitalPrinting";
	public static final String VALUE_PAGE = "-page";
	public static final String VALUE_PARAMETER = "Parameter";
	/**
	 * One-character strings, a double quote and a space, kept here as constants rather than XML
	 * tokens.
	 */
	public static final String VALUE_QUOTATION_MARK = "\"";
	public static final String VALUE_READY = "Ready";
	public static final String VALUE_ROLL = "Roll";
	/**
	 * Four quarter-turn orientations, in steps of 90 degrees.
	 */
	public static final String VALUE_ROTATE0 = "Rotate0";
	public static final String VALUE_ROTATE180 = "Rotate180";
	public static final String VALUE_ROTATE270 = "Rotate270";
	public static final String VALUE_ROTATE90 = "Rotate90";
	public static final String VALUE_RUN = "Run";
	public static final String VALUE_SHEET = "Sheet";
	/**
	 * Space-separated lists for a SourceObjects attribute. This one names two photographic and
	 * screenshot image kinds, and the next names three line-work kinds, so the two lists split
	 * object types between images and line work.
	 */
	public static final String VALUE_SOURCE_OBJECTS_IMAGES = "ImagePhotographic ImageScreenShot";
	public static final String VALUE_SOURCE_OBJECTS_LINE_WORK = "Text LineArt SmoothShades";
	public static final String VALUE_SPACE = " ";
	public static final String VALUE_TRUE = "true";
	public static final String VALUE_TYPE = "ADBE:ScreenDatabase";
	public static final String VALUE_VERSION_1_0 = "1.0";
	public static final String VALUE_VERSION_1_2 = "1.2";
	/**
	 * Namespace name compared as an exact string, not fetched; any change in its characters moves
	 * unprefixed elements out of the namespace.
	 */
	public static final String VALUE_XMLNS_1_1 = "http://www.CIP4.org/JDFSchema_1_1";
	public static final String VALUE_YELLOW = "Yellow";
	
	
	// ------------------------------------------------------------------------
	// properties
	// ------------------------------------------------------------------------
	public static final String PROPERTY_JDF_PRINT_PROCESSOR_DIR = "dir_JDFPrintProcessor";
	/**
	 * Property keys; the entries continue the dir_ and file_ naming of the key above.
	 */
	public static final String PROPERTY_JDF_TEMPLATE_FILE_1BIT = "file_jdf_template_1bit";
	public static final String PROPERTY_JDF_TEMPLATE_FILE_8BIT = "file_jdf_template_8bit";
	public static final String PROPERTY_LOG_OUT_DIR = "dir_log_out";
	public static final String PROPERTY_RIP_OUT_DIR = "dir_rip_out";
	public static final String PROPERTY_ICC_GRAY_PROFILE_FILE = "file_icc_gray_profile";
	
	/**
	 * Unlike the keys above, these three are bare file names with no directory: the 1-bit
	 * template, the 8-bit template and the gray ICC profile, one for each file_ key.
	 */
	public static final String PROPERTY_JDF_TEMPLATE_FILE_DEFAULT_1BIT = "artcom-JDF-template-1bit.jdf";
	public static final String PROPERTY_JDF_TEMPLATE_FILE_DEFAULT_8BIT = "artcom-JDF-template-8bit.jdf";
	public static final String PROPERTY_ICC_GRAY_PROFILE_FILE_DEFAULT = "GenericGrayProfile.icc";
	
	
	// ------------------------------------------------------------------------
	// ids
	// ------------------------------------------------------------------------
	public static final String ID_LAYOUT = "inParamsLayout";
	/**
	 * ID strings, like ID_LAYOUT above, that can fill an ID attribute and then be referred to by
	 * rRef from a link.
	 */
	public static final String ID_MEDIA = "media";
	public static final String ID_SHEET = "sheet";
	public static final String ID_SIGNATURE = "signature";
	public static final String ID_SURFACE = "surface";
	
}

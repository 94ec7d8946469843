/*
 * Keeps a table of every known RIP parameter, keyed by PSName, where each RipParameter holds a
 * default parsed from built-in PostScript source plus a current value. The no-argument constructor
 * registers all defaults. The string constructor builds on it: it parses a user PostScript
 * dictionary, applies each entry, rejects unknown names and unsupported non-default values, then
 * calls checkParameterValues to validate combinations and normalise some values. Profile
 * dictionaries are read and written through the alias-value calls of RipParameter, while
 * getAsJawsDict and toString use the current values. Typed getters and setters wrap the generic
 * getValue and setValue by key string, so a key that is not registered makes a setter throw
 * NullPointerException.
 */
package de.ralvimex.rip;

import de.ralvimex.artripx.FileNameSet;
import de.ralvimex.artripx.HalftoneParameter;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.logger.PDFLogger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPredefinedEncoding;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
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
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.io.File;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds every known RIP parameter, keyed by name, each with its default and current value. The
 * string constructor rejects unknown names, and typed accessors wrap the generic get/set.
 */
public class RipParameterDict {
    /**
     * Keys are PSName objects. Lookups by String build a new PSName, so they rely on PSName
     * equality and hashing by name. Hashtable iteration order is undefined, so dict output and log
     * lines come out in no fixed order.
     */
    private Hashtable ripParameters = new Hashtable();

    // constant parameter names
    public static final String PARAM_InputFile = "InputFile";
    /**
     * Each PARAM_ string is the exact key registered in the no-argument constructor. The typed
     * accessors further down repeat these keys as string literals instead of using the constants,
     * so changing a constant's value also needs the matching literal changed in its getter and
     * setter, or lookups silently return null.
     */
    public static final String PARAM_InputPath = "InputPath";
    public static final String PARAM_HWResolution = "HWResolution";
    public static final String PARAM_AdjustResolution = "AdjustResolution";
    public static final String PARAM_CTLWMode = "CTLWMode";
    public static final String PARAM_CTMask = "CTMask";
    public static final String PARAM_OnlyMaskChannel = "OnlyMaskChannel";
    public static final String PARAM_TFactor = "TFactor";
    public static final String PARAM_OutputBits = "OutputBits";
    public static final String PARAM_HalftoneDict = "HalftoneDict";
    public static final String PARAM_HalftoneDictCT = "HalftoneDictCT";
    public static final String PARAM_HalftoneFromPDF = "HalftoneFromPDF";
    public static final String PARAM_OutputSeparated = "OutputSeparated";
    public static final String PARAM_OutputFormatCT = "OutputFormatCT";
    public static final String PARAM_OutputProfileCT = "OutputProfileCT";
    public static final String PARAM_OutputFormatCTSpecial = "OutputFormatCTSpecial";
    public static final String PARAM_OutputFormatLWSpecial = "OutputFormatLWSpecial";
    public static final String PARAM_OutputCompressionCT = "OutputCompressionCT";
    public static final String PARAM_OutputCompressionLW = "OutputCompressionLW";
    public static final String PARAM_OutputPathCT = "OutputPathCT";
    public static final String PARAM_OutputFileNameCT = "OutputFileNameCT";
    public static final String PARAM_OutputFileNameLW = "OutputFileNameLW";
    public static final String PARAM_OutputFileNameLongSepName = "OutputFileNameLongSepName";
    public static final String PARAM_OutputFileNameWithoutPage = "OutputFileNameWithoutPage";
    public static final String PARAM_OutputCommandCT = "OutputCommandCT";
    public static final String PARAM_OutputStringTagCT = "OutputStringTagCT";
    public static final String PARAM_OutputStreamCT = "OutputStreamCT";
    public static final String PARAM_OutputPostCommandCT = "OutputPostCommandCT";
    public static final String PARAM_OutputFormatLW = "OutputFormatLW";
    public static final String PARAM_OutputProfileLW = "OutputProfileLW";
    public static final String PARAM_OutputPathLW = "OutputPathLW";
    public static final String PARAM_OutputCommandLW = "OutputCommandLW";
    public static final String PARAM_OutputStreamLW = "OutputStreamLW";
    public static final String PARAM_OutputPostCommandLW = "OutputPostCommandLW";
    public static final String PARAM_Antialiasing = "Antialiasing";
    public static final String PARAM_AntialiasingValue = "AntialiasingValue";
    public static final String PARAM_AntialiasingValueNT = "AntialiasingValueNT";
    public static final String PARAM_AntialiasingValueAllChannels = "AntialiasingValueAllChannels";
    public static final String PARAM_AntialiasingThreshold = "AntialiasingThreshold";
    public static final String PARAM_AntialiasingThresholdNT = "AntialiasingThresholdNT";
    public static final String PARAM_AntialiasingInvGradation = "AntialiasingInvGradation";
    public static final String PARAM_AntialiasingFactor = "AntialiasingFactor";
    public static final String PARAM_OverprintBlack = "OverprintBlack";
    public static final String PARAM_DontOverprint = "DontOverprint";
    public static final String PARAM_DontOverprintWhite = "DontOverprintWhite";
    public static final String PARAM_ALF32Overprint = "ALF32Overprint";
    public static final String PARAM_ALFOverprintPureBlack = "ALFOverprintPureBlack";
    public static final String PARAM_FillUpOffsetPlates = "FillUpOffsetPlates";
    public static final String PARAM_OrderSeparations = "OrderSeparations";
    public static final String PARAM_MiniLineWidth = "MiniLineWidth";
    public static final String PARAM_MiniLineWidthValue = "MiniLineWidthValue";
    public static final String PARAM_SeparationFallBack = "SeparationFallBack";
    public static final String PARAM_FallBackSeparationOrder = "FallBackSeparationOrder";
    public static final String PARAM_UseFallBack = "UseFallBack";
    /**
     * The trailing type note states what getValue_Orientation expects; a real such as 90.0 would
     * make that getter throw ClassCastException.
     */
    public static final String PARAM_Orientation = "Orientation"; // int
    public static final String PARAM_RoundPageSz = "RoundPageSz";
    public static final String PARAM_ShiftInY = "ShiftInY";
    public static final String PARAM_RollFedMediaDevice = "RollFedMediaDevice";
    public static final String PARAM_PageSize = "PageSize";
    public static final String PARAM_PDFPageSize = "PDFPageSize";
    public static final String PARAM_PDFExactPageSize = "PDFExactPageSize";
    public static final String PARAM_PDFVersionAllowed = "PDFVersionAllowed";
    public static final String PARAM_JawsParametersFromPDF = "JawsParametersFromPDF";
    /**
     * The two elements are read by callers, not by this class; the default registered below is [ 0
     * 0 ].
     */
    public static final String PARAM_PageOffset = "PageOffset"; // Array "[ x y ]"
    public static final String PARAM_PageOffset2 = "PageOffset2"; // Array "[ x y ]"
	public static final String PARAM_Cut2Up	= "Cut2Up";
	public static final String PARAM_Cut2UpOverlap = "Cut2UpOverlap";
	public static final String PARAM_InterpolateAllImages = "InterpolateAllImages";
	public static final String PARAM_InterpolateValue = "InterpolateValue";
	public static final String PARAM_LowResImageError = "LowResImageError";
	public static final String PARAM_LowResThreshold = "LowResThreshold";
	public static final String PARAM_CreateOverviewImages = "CreateOverviewImages";
	public static final String PARAM_FontReplaceError = "FontReplaceError";
	public static final String PARAM_FontSets = "FontSets";
	public static final String PARAM_PlugIns = "PlugIns";
	public static final String PARAM_TotalBufferSize = "TotalBufferSize";
    
    public static final String PARAM_LWWhiteBecomesTransparent = "LWWhiteBecomesTransparent";
    public static final String PARAM_LWBackgroundBecomesTransparent = "LWBackgroundBecomesTransparent";
    public static final String PARAM_MirrorPrint = "MirrorPrint";

    public static final String PARAM_NegativePrint = "NegativePrint";
    public static final String PARAM_ProofMode = "ProofMode";
    public static final String PARAM_ProofModeWithPreviewImages = "ProofModeWithPreviewImages";
    public static final String PARAM_SpecialBlendEpsilon = "SpecialBlendEpsilon";  // int
    public static final String PARAM_DitherBlends = "DitherBlends";
    public static final String PARAM_ChannelDepthLW = "ChannelDepthLW";  // int
    public static final String PARAM_ALF32Driver = "ALF32Driver";
    public static final String PARAM_OLW16Driver = "OLW16Driver";
    public static final String PARAM_CTBorder = "CTBorder";
    public static final String PARAM_ScaleUpCT = "ScaleUpCT";

    public static final String PARAM_OutputSeparationColorNames = "OutputSeparationColorNames";
    public static final String PARAM_OutputSeparationOrder = "OutputSeparationOrder";
    public static final String PARAM_OutputProcessColors = "OutputProcessColors";
    public static final String PARAM_ProcessColorModel = "ProcessColorModel";
    public static final String PARAM_GrayToCMYK = "GrayToCMYK";
    public static final String PARAM_CompactInfoDict = "CompactInfoDict";
    public static final String PARAM_ProofModeDict = "ProofModeDict";
    public static final String PARAM_ACSeparationLimit = "ACSeparationLimit";
    public static final String PARAM_HandleRGB = "HandleRGB";
    public static final String PARAM_HandleRGBText = "HandleRGBText";
    public static final String PARAM_HandleRGBImages = "HandleRGBImages";
    public static final String PARAM_IgnoreIccGray = "IgnoreIccGray"; // null is allowed as value
    /**
     * Two constants share this line; IgnoreIccRGB is declared here as well.
     */
    public static final String PARAM_IgnoreIccCMYK = "IgnoreIccCMYK";    public static final String PARAM_IgnoreIccRGB = "IgnoreIccRGB";
    public static final String PARAM_RGBGrayToBlack = "RGBGrayToBlack";
    /**
     * Default is the two-element array [ 0 0 ], the same shape as PageOffset.
     */
    public static final String PARAM_SplitImages	= "SplitImages";
    /**
     * Registered with the default 0.0, which parses as a real, so getValue_UCR returns it without
     * conversion.
     */
    public static final String PARAM_UCR            = "UCR";
    public static final String PARAM_HandleBrisque = "HandleBrisque";
    public static final String PARAM_Outline = "Outline";
	public static final String PARAM_OutlineParams = "OutlineParams";
    public static final String PARAM_TrapWidth = "TrapWidth";
	public static final String PARAM_NegativeTextTrapWidth = "NegativeTextTrapWidth";
	public static final String PARAM_NegativeTextEnlargement="NegativeTextEnlargement";
	public static final String PARAM_NegativeTextOnlyIfBlack = "NegativeTextOnlyIfBlack";
    public static final String PARAM_FlattenPDF = "FlattenPDF";
    public static final String PARAM_LockScreens = "LockScreens";
	public static final String PARAM_DistillerParams = "DistillerParams";
	public static final String PARAM_DistillerStuff = "DistillerStuff";
	public static final String PARAM_DistillerNiknak = "DistillerNiknak";
    public static final String PARAM_SelectSeparation = "SelectSeparation";
    public static final String PARAM_SelectPage = "SelectPage";
    public static final String PARAM_DHQResolution = "DHQResolution";
    public static final String PARAM_OutputFileNameWithoutSeparator = "OutputFileNameWithoutSeparator";
    public static final String PARAM_IgnorePlateColor = "IgnorePlateColor";
    public static final String PARAM_WriteACSFilesEvenIfDefault = "WriteACSFilesEvenIfDefault";
    public static final String PARAM_ACSSuffixMatchOutputFormat = "ACSSuffixMatchOutputFormat";
    public static final String PARAM_ForceALF4Channel = "ForceALF4Channel";
    public static final String PARAM_DHQHWResArray = "DHQHWResArray";
    public static final String PARAM_EscapeShellMetaChars = "EscapeShellMetaChars";
    public static final String PARAM_GlobalRasterization = "GlobalRasterization";
    public static final String PARAM_GlobalRasterizationThreshold = "GlobalRasterizationThreshold";
    public static final String PARAM_UsePDFWidths = "UsePDFWidths";
    public static final String PARAM_ACRMaxMemLimit = "ACRMaxMemLimit";
    public static final String PARAM_ACRNumMTRThreads = "ACRNumMTRThreads";
    public static final String PARAM_ACRNumMTBThreads = "ACRNumMTBThreads";
    public static final String PARAM_JobType = "JobType";
    public static final String PARAM_BandSize = "BandSize";

    // constant parameter values
    public static final PSName VALUE_Error = new PSName("Error");
    public static final PSName VALUE_WarnMe = new PSName("WarnMe");
    public static final PSName VALUE_Composite = new PSName("Composite");
    public static final PSName VALUE_Separated = new PSName("Separated");
    /**
     * This constant and the next three are the only CTLWMode values checkParameterValues accepts.
     * AllInCT is also the registered default, and the string constructor treats an absent CTLWMode
     * in the input like AllInCT.
     */
    public static final PSName VALUE_AllInCT = new PSName("AllInCT");
    public static final PSName VALUE_CTonly = new PSName("CTonly");
    public static final PSName VALUE_LWonly = new PSName("LWonly");
    public static final PSName VALUE_CTandLW = new PSName("CTandLW");
	/**
	 * This constant and VALUE_DeviceCMYK are the only ProcessColorModel values
	 * checkParameterValues accepts; the default registered below is /DeviceCMYK.
	 */
	public static final PSName VALUE_DeviceGray = new PSName("DeviceGray");
	public static final PSName VALUE_DeviceCMYK = new PSName("DeviceCMYK");
    public static final PSName VALUE_PackagePrinting = new PSName("PackagePrinting");

    /**
     * Registers every known parameter with its default, given as PostScript source. A Java null
     * means there is no default and the value stays null. The string "null" is parsed into a
     * PostScript null object, which checkParameterValues tests with instanceof PSNull. The third
     * argument false marks parameters that the string constructor rejects when set to a
     * non-default value. Registration order does not matter, and registering a name twice keeps
     * only the last entry.
     */
    public RipParameterDict() {
        // Rip-Parameter
        addParameter(PARAM_InputFile, null, true);
        // The default path is the one-character string '.', so with InputFile (a.pdf)
        // getInputPathName yields the path joined by the platform separator.
        addParameter(PARAM_InputPath, "(.)", true);
        // getMaximumResolution reads this two-element array; with the default both elements are
        // 304.8, so it returns 304.8.
        addParameter(PARAM_HWResolution, "[ 304.8 304.8 ]", true);
        addParameter(PARAM_CTLWMode, "/AllInCT", true);
        addParameter(PARAM_CTMask, "false", true);
        // The third argument false means the string constructor throws
        // APPENotYetSupportedException if the input sets OnlyMaskChannel to anything but false.
        addParameter(PARAM_OnlyMaskChannel, "false", false);
        addParameter(PARAM_TFactor, "1", true);
        addParameter(PARAM_OutputBits, "8", true);
        // The text "null" parses into a PostScript null object, so getValue returns that object
        // here, not a Java null, and callers must test instanceof PSNull rather than compare with
        // null.
        addParameter(PARAM_HalftoneDict, "null", true);
        addParameter(PARAM_HalftoneDictCT, "null", true);
		addParameter(PARAM_HalftoneFromPDF, "null", true);
        addParameter(PARAM_OutputSeparated, "false", true);
        // Default (aif) is one of the CT formats checkParameterValues accepts without change.
        addParameter(PARAM_OutputFormatCT, "(aif)", true);
        addParameter(PARAM_OutputProfileCT, "()", true);
        addParameter(PARAM_OutputFormatCTSpecial, "()", true);
        addParameter(PARAM_OutputFormatLWSpecial, "()", false);
        addParameter(PARAM_OutputCompressionCT, "()", true);
        addParameter(PARAM_OutputCompressionLW, "()", false);
        addParameter(PARAM_OutputPathCT, "(.)", true);
        addParameter(PARAM_OutputFileNameCT, "null", true);
        addParameter(PARAM_OutputFileNameLW, "null", true);
        addParameter(PARAM_OutputFileNameLongSepName, "false", true);
        addParameter(PARAM_OutputFileNameWithoutPage, "false", true);
        addParameter(PARAM_OutputCommandCT, "()", true);
        addParameter(PARAM_OutputStringTagCT, "()", true);
        addParameter(PARAM_OutputStreamCT, "()", true);
        addParameter(PARAM_OutputPostCommandCT, "()", false);
        // Registered as not fully supported; the string constructor still accepts a non-default
        // value in the two cases it handles for this name. The default (alf) is also one of the
        // two LW formats checkParameterValues accepts.
        addParameter(PARAM_OutputFormatLW, "(alf)", false);
        addParameter(PARAM_OutputProfileLW, "()", true);
        addParameter(PARAM_OutputPathLW, "(.)", true);
        addParameter(PARAM_OutputCommandLW, "()", true);
        addParameter(PARAM_OutputStreamLW, "()", false);
        addParameter(PARAM_OutputPostCommandLW, "()", false);
        addParameter(PARAM_Antialiasing, "false", true);
        addParameter(PARAM_AntialiasingValue, "0", true);
        addParameter(PARAM_AntialiasingValueNT, "null", true);
        addParameter(PARAM_AntialiasingValueAllChannels, "false", true);
        // The default thresholds are the integer 256, so getValue_AntialiasingThreshold returns a
        // PSInt unless the input supplies a real.
        addParameter(PARAM_AntialiasingThreshold, "256", true);
        addParameter(PARAM_AntialiasingThresholdNT, "256", true);
        addParameter(PARAM_AntialiasingInvGradation, "true", true);
        addParameter(PARAM_AntialiasingFactor, "4", true);
        addParameter(PARAM_OverprintBlack, "false", true);
        addParameter(PARAM_DontOverprint, "false", true);
        addParameter(PARAM_DontOverprintWhite, "false", true);
        addParameter(PARAM_ALFOverprintPureBlack, "false", true);
        addParameter(PARAM_FillUpOffsetPlates, "false", true);
        addParameter(PARAM_OrderSeparations, "true", true);
        addParameter(PARAM_MiniLineWidth, "false", true);
        addParameter(PARAM_MiniLineWidthValue, "0", true);
        // The default name /Error equals VALUE_Error by name.
        addParameter(PARAM_SeparationFallBack, "/Error", true);
        // Holds strings, not names. The string constructor's conversion of strings to names covers
        // only OutputSeparationColorNames, OutputSeparationOrder and OutputProcessColors, so this
        // array keeps its strings.
        addParameter(PARAM_FallBackSeparationOrder, "[ (Cyan) (Magenta) (Yellow) (Black) ]", true);
        addParameter(PARAM_UseFallBack, "false", true);
        addParameter(PARAM_Orientation, "0", true);
        addParameter(PARAM_AdjustResolution, "false", true);
        addParameter(PARAM_RoundPageSz, "false", true);
        addParameter(PARAM_ShiftInY, "true", false);
        addParameter(PARAM_RollFedMediaDevice, "true", false);
        // A Java null default: PageSize has no value until set, and getValue_PageSize returns null
        // until then.
        addParameter(PARAM_PageSize, null, true);
        addParameter(PARAM_PDFPageSize, "/MediaBox", true);
        addParameter(PARAM_PDFExactPageSize, "true", true);
        addParameter(PARAM_PDFVersionAllowed, "()", true);
        addParameter(PARAM_JawsParametersFromPDF, "false", true);
        addParameter(PARAM_PageOffset, "[ 0 0 ]", true);
        addParameter(PARAM_PageOffset2, "[ 0 0 ]", true);
		addParameter(PARAM_Cut2Up, "false", false);
		addParameter(PARAM_Cut2UpOverlap, "0", false);	
		addParameter(PARAM_InterpolateAllImages, "false", true);
		addParameter(PARAM_InterpolateValue, "false", true);
		addParameter(PARAM_LowResImageError, "false", true);
		// Default is the integer 80; the three-decimal rounding in checkParameterValues leaves it
		// unchanged, so it stays a PSInt.
		addParameter(PARAM_LowResThreshold, "80", true);
		addParameter(PARAM_CreateOverviewImages, "false" , false);
		addParameter(PARAM_FontReplaceError, "true", true);
		addParameter(PARAM_FontSets, "[ ]", true);
		addParameter(PARAM_PlugIns, "[ ]" , true);
		addParameter(PARAM_LWWhiteBecomesTransparent, "false", true);
        addParameter(PARAM_LWBackgroundBecomesTransparent, "false", true);
        addParameter(PARAM_MirrorPrint, "false", true);
        addParameter(PARAM_NegativePrint, "false", true);
        addParameter(PARAM_ProofMode, "false", true);
        addParameter(PARAM_ProofModeWithPreviewImages, "true", true);
        addParameter(PARAM_CompactInfoDict, "true", false);
        // A dictionary default; getValue_ProofModeDict throws ClassCastException if the input
        // replaces it with anything but a dictionary.
        addParameter(PARAM_ProofModeDict, "<< /OnlyCurrentPage false /NoImageInfo false >>", true);
        addParameter(PARAM_SpecialBlendEpsilon, "8", true);
        addParameter(PARAM_DitherBlends, "false", true);
        addParameter(PARAM_ChannelDepthLW, "0", true);
        addParameter(PARAM_CTBorder, "true", true);
        addParameter(PARAM_ScaleUpCT, "false", true);
        // The three colour arrays below hold names. The string constructor turns any string
        // entries in user input into names, so (Cyan) and /Cyan end up equal.
        addParameter(PARAM_OutputSeparationColorNames, "[ /Cyan /Magenta /Yellow /Black ]", true);
        addParameter(PARAM_OutputSeparationOrder, "[ /Cyan /Magenta /Yellow /Black ]", true);
        addParameter(PARAM_OutputProcessColors, "[ /Cyan /Magenta /Yellow /Black ]", true);
        addParameter(PARAM_ProcessColorModel, "/DeviceCMYK", true);
		addParameter(PARAM_GrayToCMYK, "false", true);
        addParameter(PARAM_ACSeparationLimit, "16", false);
		addParameter(PARAM_HandleRGB, "/Ignore", true);
		addParameter(PARAM_HandleRGBText, "/Ignore", true);
		addParameter(PARAM_HandleRGBImages, "/Ignore", true);
		addParameter(PARAM_IgnoreIccGray, "null", true);
		addParameter(PARAM_IgnoreIccCMYK, "null", true);
		addParameter(PARAM_IgnoreIccRGB, "null", true);
		addParameter(PARAM_RGBGrayToBlack, "null", true);
		addParameter(PARAM_Outline, "false", true);
		addParameter(PARAM_OutlineParams, "(20.0;0;254;3;0)", true);
		addParameter(PARAM_TrapWidth, "0", true);
		addParameter(PARAM_NegativeTextTrapWidth, "0", true);
		addParameter(PARAM_NegativeTextEnlargement, "0", true);
		addParameter(PARAM_NegativeTextOnlyIfBlack, "0", true);
        addParameter(PARAM_LockScreens, "true", true);
        addParameter(PARAM_SelectSeparation, "null", true);
        // A procedure default; getValue_SelectPage returns it as a PSArray.
        addParameter(PARAM_SelectPage, "{ pop true }", true);
        addParameter(PARAM_DHQResolution, "null", false);
        addParameter(PARAM_OutputFileNameWithoutSeparator, "false", true);
		addParameter(PARAM_IgnorePlateColor, "false", true);
        addParameter(PARAM_WriteACSFilesEvenIfDefault, "false", true);
        addParameter(PARAM_ACSSuffixMatchOutputFormat, "true", true);
        addParameter(PARAM_ForceALF4Channel, "false", true);
        // Default is the PostScript null object. It passes the (proof) check, which requires
        // instanceof PSNull, and skips the OutputSeparated check, which only fires for an array.
        addParameter(PARAM_DHQHWResArray, "null", true);
        addParameter(PARAM_EscapeShellMetaChars, "true", true);
        addParameter(PARAM_GlobalRasterization, "null", true);
        addParameter(PARAM_GlobalRasterizationThreshold, "7000", true);
    	addParameter(PARAM_ALF32Overprint, "false", true);    
    	// Java null default, like InputFile and PageSize; getValue returns null until it is set.
    	addParameter(PARAM_TotalBufferSize, null, true);
    	addParameter(PARAM_ALF32Driver, "false",true);
    	addParameter(PARAM_OLW16Driver, "true", true);
	    addParameter(PARAM_SplitImages, "[ 0 0 ]", true);
        addParameter(PARAM_HandleBrisque, "false", true);
        addParameter(PARAM_UCR, "0.0", true);
        addParameter(PARAM_UsePDFWidths, "false", true);
	    addParameter(PARAM_FlattenPDF, "false", true);  
	    // These three have no default and are marked not fully supported. Since their default is a
	    // Java null, any value the input sets for them is non-default, so setting them through the
	    // string constructor ends in APPENotYetSupportedException, provided isDefault compares
	    // against that null default.
	    addParameter(PARAM_DistillerParams, null, false);  
	    addParameter(PARAM_DistillerStuff, null, false);  
	    addParameter(PARAM_DistillerNiknak, null, false);  
    	// The three ACR parameters default to no value, which is why their getters return PSObject
    	// and may return null.
    	addParameter(PARAM_ACRMaxMemLimit, null, true);
    	addParameter(PARAM_ACRNumMTRThreads, null, true);	
    	addParameter(PARAM_ACRNumMTBThreads, null, true);
        // "null" parses into the PostScript null object, unlike the Java null defaults just above.
        addParameter(PARAM_JobType, "null", true);
        // Default is the integer 0, so getValue_BandSize returns a PSInt unless a caller stores
        // something else.
        addParameter(PARAM_BandSize, "0", true);
    }

    /**
     * Copy constructor. It does not call this(), so the copy holds exactly the original's entries,
     * including any added later through addParameter(RipParameter). Each entry is duplicated with
     * createCopy.
     */
    public RipParameterDict(RipParameterDict original) {
        // The original's own key enumeration is used, so entries added after construction through
        // addParameter(RipParameter) are copied too.
        Enumeration keys = original.keys();
        while (keys.hasMoreElements()) {
            PSName key = (PSName) keys.nextElement();
            RipParameter para = original.getParameter(key);
            // The PSName key objects are shared between original and copy; only the RipParameter
            // entries are duplicated.
            ripParameters.put(key, para.createCopy());
        }
    }

    /**
     * Read the RIP-parameter dictionary from a PS-String.
     */
    public RipParameterDict(String parameter) throws ParseException, APPENotYetSupportedException {
        // Defaults are registered first, so every parameter absent from the input string keeps its
        // default value.
        this();

        // User input is parsed with the platform file encoding. Built-in defaults in addParameter
        // are parsed as ISO8859_1.
        PSObject obj = RipParameter.parseString(parameter, ArtCom.getFileEncoding());
        // Any other top-level object, such as an array or a bare number, is rejected before any
        // parameter is touched, so the defaults from this() remain untouched in that case.
        if (!(obj instanceof PSDict)) {
            throw new ParseException("The RIP parameter dictionary must be a PostScript dictionary.", 0);
        }

        PSDict dict = (PSDict)obj;
        // The input's enumeration order decides in which order parameters are set and checked, so
        // when several entries are invalid, which error is reported first is not fixed.
        for (Enumeration e=dict.keys(); e.hasMoreElements();) {
            // Every key is cast to PSObject, so a non-PSObject key ends in ClassCastException
            // before the name check.
            Object key = (PSObject)e.nextElement();
            if (!(key instanceof PSName)) {
                throw new ParseException("The key '" + key + "' is not a PostScript name.", 0);
            }
            PSName name = (PSName)key;
            // An executable name such as InputFile written without a leading slash is rejected
            // here with a hint.
            if (name.isExecutable()) {
                throw new ParseException("The key '" + key + "' is executable. Forgot a '/'?", 0);
            }
            // The value object from the parsed input is stored directly by setValue below, so
            // changes made to it here, such as the colour-name conversion, become the stored
            // value.
            PSObject value = dict.get(name);
            // The plain string form of the key is used for the comparisons with PARAM_ constants
            // below.
            String s = name.getName();

            // fix some color names
            if (s.equals(PARAM_OutputSeparationColorNames) ||
                    s.equals(PARAM_OutputSeparationOrder) ||
                    s.equals(PARAM_OutputProcessColors)) {
                // A non-array value for these three names is passed on unchanged;
                // checkParameterValues does not check their type.
                if (value instanceof PSArray) {
                    PSArray array = (PSArray)value;
                    for (int i=0; i<array.length(); i++) {
                        PSObject obj2 = array.get(i);
                        if (obj2 instanceof PSString) {
                            PSString os = (PSString)obj2;
                            // Each string element is replaced in place by a name with the same
                            // text, e.g. [ (Cyan) /Magenta ] becomes [ /Cyan /Magenta ]. Elements
                            // of other types are left as they are.
                            PSName on = new PSName(os.getString());
                            array.put(i, on);
                        }
                    }
                }
            }

            // Unknown names are rejected rather than ignored, so a typo in a parameter name fails
            // the whole parse.
            RipParameter para = getParameter(name);
            // getParameter returns null for a name never registered in this().
            if (para == null) {
                throw new ParseException("A RIP parameter '" + name + "' is not known.", 0);
            }

            // als Alias speichern und Wert umsetzen und uebernehmen
            para.setValue(value);

            // The support check runs after setValue, so isDefault reflects the value just set. A
            // value equal to its default therefore passes even for a parameter that is not fully
            // supported. Only a non-default value of such a parameter is rejected, apart from the
            // OutputFormatLW exceptions below.
            if (!para.isFullySupportedByAPPE() && !para.isDefault()) {
                // Starts false, so any not fully supported name other than OutputFormatLW is
                // always rejected when non-default.
                boolean supported = false;
                // OutputFormatLW is tolerated in two cases. It may be (alf), which has the same
                // effect as the missing parameter. It may also be set while no LW output is
                // produced.
                if (s.equals(PARAM_OutputFormatLW)) {
                    // Ausnahmefaelle, die wir ignorieren
                    if (value instanceof PSString && ((PSString)value).getString().equals("alf")) {
                        // (alf) hat die gleiche Wirkung wie fehlender Parameter
                        supported = true;
                    }
                    else {
                        // CTLWMode is read from the raw input dict, not from the parameter. Dict
                        // enumeration order is undefined, so CTLWMode may not have been applied
                        // yet when OutputFormatLW is handled. A missing CTLWMode counts like
                        // AllInCT, its default. A CTLWMode in the input that is not a name makes
                        // this cast throw ClassCastException instead of ParseException.
                        PSName ctlwMode = (PSName)dict.get(new PSName(PARAM_CTLWMode));
                        // Lookup uses a fresh PSName, relying on name equality. A CTLWMode of
                        // LWonly or CTandLW leaves supported false, so the parameter is rejected.
                        if (ctlwMode == null || ctlwMode.equals(VALUE_AllInCT) || ctlwMode.equals(VALUE_CTonly)) {
                            // OutputFormatLW wird benoetigt im Zusammenhang mit einer LW-Ausgabe; bei CTLWMode
                            // AllInCT oder CTonly wird keine LW-Ausgabe produziert.
                            supported = true;
                        }
                    }
                }
                // Reached for every not fully supported parameter with a non-default value; the
                // whole constructor fails and no dictionary object is returned.
                if (!supported) {
                    // die darf nicht ignoriert werden
                    throw new APPENotYetSupportedException("Parameter " + name + " was implemented for Jaws, but is not (fully) supported by APPE.");
                }
            }

        }

        // Parameter-Werte pruefen
        checkParameterValues();
    }

    /**
     * Validates the final parameter set and normalises some values. (tiff) becomes (tif). (proof)
     * forces a CMYK separation list. LowResThreshold is rounded to 3 decimals. A one-element
     * AntialiasingValue array is unwrapped. Any unsupported value or combination throws
     * ParseException.
     */
    private void checkParameterValues() throws ParseException {
        // CTLWMode nur aus der bekannten Menge
        PSName ctlwMode = getValue_CTLWMode();
        // getValue_CTLWMode throws ClassCastException, not ParseException, if the input set
        // CTLWMode to something other than a name; the comparison is by name, so exactly these
        // four spellings are accepted.
        if (!ctlwMode.equals(VALUE_AllInCT) &&
                !ctlwMode.equals(VALUE_CTonly) &&
                !ctlwMode.equals(VALUE_LWonly) &&
                !ctlwMode.equals(VALUE_CTandLW)) {
            throw new ParseException("Unknown value for parameter /CTLWMode!", -1);
        }

        // mutual dependencies between different parameters
        PSObject hwres = getValue_DHQHWResArray();
        // The format comparisons below use equals, so they are case-sensitive: (TIF) is rejected
        // while (tif) passes.
        String oformat = getValue_OutputFormatCT().getString();
        // Normalised before the later checks, so (tiff) is treated exactly like (tif) from here
        // on, including the (ppm) test for OutputStreamCT.
        if (oformat.equals("tiff")) {
            oformat = "tif";
            setValue_OutputFormatCT(new PSString(oformat));
        }
        else if (oformat.equals("proof")) {
            // (proof) produces CT output only, so either LW-producing mode is refused; AllInCT and
            // CTonly pass.
            if (ctlwMode.equals(VALUE_LWonly) || ctlwMode.equals(VALUE_CTandLW)) {
                throw new ParseException("Unexpected combination of parameters: /OutputFormatCT is (proof) and " +
                        "/CTLWMode request LW output. This is not supported.", 0);
            }
            // Only an OutputBits of exactly 1 is refused here; other bit depths pass this check.
            if (getValue_OutputBits().intValue() == 1) {
                throw new ParseException("Unexpected combination of parameters: /OutputFormatCT is (proof) and " +
                        "/OutputBits is 1. This is not supported.", 0);
            }
            // A Java null would also fail this test, because only a PostScript null object
            // satisfies instanceof PSNull; the registered default is such an object.
            if (!(hwres instanceof PSNull)) {
                throw new ParseException("Unexpected combination of parameters: /OutputFormatCT is (proof) and " +
                        "/DHQHWResArray is used. This is not supported.", 0);
            }
            // A new array is built each time, so the input's separation arrays are replaced
            // wholesale rather than edited.
            PSArray list = new PSArray();
            list.add(new PSName("Cyan"));
            list.add(new PSName("Magenta"));
            list.add(new PSName("Yellow"));
            list.add(new PSName("Black"));
            // The same list object is passed to both setters below.
            setValue_OutputSeparationColorNames(list);
            setValue_OutputSeparationOrder(list);
        }
        else if (oformat.equals("aif") || oformat.equals("ppm") || oformat.equals("atf") ||
                oformat.equals("i2k") || oformat.equals("oct") || oformat.equals("tif") ||
                oformat.equals("alf") || oformat.equals("pdf")) {
        }
        else {
            // Reached for any format outside the listed set, including the empty string; -1 is
            // passed as the error offset because the failure is not tied to a position in the
            // input text.
            throw new ParseException("The output format '" + oformat + "' specified in /OutputFormatCT " +
                    "is not supported.", -1);
        }

        // ProcessColorModel kann DeviceCMYK oder DeviceGray sein
        PSName pcm = getValue_ProcessColorModel();
        // Comparison by name; a ProcessColorModel that is not a name already throws
        // ClassCastException in the getter above.
        if (!pcm.equals(VALUE_DeviceCMYK) && !pcm.equals(VALUE_DeviceGray)) {
            throw new ParseException("Unsupported value in parameter /ProcessColorModel: " + pcm, -1);
        }

        // The LW format is checked only when LW output is requested. With AllInCT or CTonly, any
        // OutputFormatLW string passes here.
        if (ctlwMode.equals(VALUE_CTandLW) || ctlwMode.equals(VALUE_LWonly)) {
            // nur ALF und olw werden unterstuetzt bei LW
            String f = getValue_OutputFormatLW().getString();
            // Case-sensitive like the CT check; (ALF) is rejected.
            if (!f.equals("alf") && !f.equals("olw")) {
                throw new ParseException("The output format '" + f + "' specified in /OutputFormatLW " +
                        "is not supported.", -1);
            }
        }

        // a /DHQHWResArray requires /OutputSeparated true
        if (hwres instanceof PSArray) {
            // A DHQHWResArray that is neither an array nor a PostScript null skips this check
            // entirely.
            PSBool oSep = getValue_OutputSeparated();
            if (!oSep.booleanValue()) {
                throw new ParseException("When specifying a /DHQHWResArray you must set '/OutputSeparated true'!", -1);
            }
        }

        // Only () and (1) are valid. (1) additionally requires the CT format (ppm), checked after
        // the tiff normalisation.
        String outputStreamCT = getValue_OutputStreamCT().getString();
        // The default () skips both checks.
        if (outputStreamCT.length() != 0) {
            // Any non-empty value other than the one-character string 1 is refused, e.g. (2) or
            // (yes).
            if (!outputStreamCT.equals("1")) {
                throw new ParseException("/OutputStreamCT has no valid values except () and (1).", -1);
            }
            // oformat already holds the normalised name, so (tiff) counts as (tif) here and is
            // refused like any non-ppm format.
            if (!oformat.equals("ppm")) {
                throw new ParseException ("If /OutputStreamCT is used, /OutputFormatCT must be (ppm).", -1);
            }
        }

        // Values from the input dict bypass setValue_LowResThreshold, so rounding is repeated
        // here. For example, 72.12345 becomes 72.123. The integer 80 compares equal after rounding
        // and stays a PSInt.
        double dLowRes = getValue_LowResThreshold().doubleValue();   // runden auf 3 Nachkommastellen
        // Math.round returns the nearest long after scaling, e.g. 72.1236 times 1000 is 72123.6,
        // rounded to 72124, divided back to 72.124.
        double dLowResRounded = Math.round(dLowRes * 1000.0)/1000.0;
        // Only a changed value is stored, so an unchanged value keeps its original object and
        // type.
        if (dLowRes != dLowResRounded) {
            setValue_LowResThreshold(new PSReal(dLowResRounded));
        }

        // int, real oder einen Array muessen wir hier behandeln
        PSObject antialiasingValue = getValue_AntialiasingValue();
        // An integer or real value is kept as it is; only an array is handled.
        if(antialiasingValue instanceof PSArray) {
            PSArray a = (PSArray)antialiasingValue;
            // An empty array and one with two or more elements are both refused.
            if (a.length() != 1) {
                throw new ParseException("If /AntialiasingValue is an array, the array must have exactly one element.", -1);
            }
            // The single element is stored without a type check, e.g. [ 3 ] stores the integer 3.
            antialiasingValue = a.get(0);
            setValue_AntialiasingValue(antialiasingValue);
            // The array form is what switches all-channel mode on; a plain number leaves
            // AntialiasingValueAllChannels as set in the input or at its default false.
            setValue_AntialiasingValueAllChannels(PSBool.TRUE);
        }
    }

    /**
     * Parses a built-in default and registers it. A parse failure here comes from the default text
     * itself, not from user input, so it is raised as an unchecked RuntimeException and
     * construction fails.
     */
    private void addParameter(String name, String value, boolean fullySupportedByAPPE) {
        // The key is built from the given name exactly as written; PARAM_ constants are passed in.
        try {
            PSName key = new PSName(name);
            PSObject defValue = null;
            if (value != null) {
                // Built-in default texts are parsed as ISO8859_1, independent of the platform
                // encoding used for user input in the string constructor.
                defValue = RipParameter.parseString(value, "ISO8859_1");
            }
            // The default object is handed to RipParameter as parsed; a Java null default stays
            // null.
            RipParameter para = new RipParameter(key, defValue, fullySupportedByAPPE);
            // Hashtable.put replaces an earlier entry with the same name, so registering a name
            // twice keeps the later default.
            ripParameters.put(key, para);
        }
        catch (ParseException err) {
            // The message names the parameter, but the ParseException is not attached as cause, so
            // the parse position is lost.
            throw new RuntimeException("Internal parse error in parameter " + name);
        }
    }

    /**
     * Counts every registered entry, including ones added through addParameter(RipParameter);
     * getAsJawsDict and getAsProfileDict use it as the initial size of their dictionaries.
     */
    public int getLength() {
        return ripParameters.size();
    }

    /**
     * Hashtable key order is undefined, so callers iterating this enumeration must not depend on
     * any order.
     */
    public Enumeration keys() {
        return ripParameters.keys();
    }

    /**
     * Returns null for a name that was never registered.
     */
    public RipParameter getParameter(PSName key) {
        return((RipParameter)ripParameters.get(key));
    }

    /**
     * Builds a new PSName for the lookup; returns null for an unregistered name, like the PSName
     * overload.
     */
    public RipParameter getParameter(String keyStr) {
        PSName key = new PSName(keyStr);
        return((RipParameter)ripParameters.get(key));
    }

    /**
     * Joins InputPath and InputFile, adding a separator only if the path lacks one. For example,
     * (.) and (a.pdf) give ./a.pdf on Unix, and (/in/) gives /in/a.pdf. InputFile has no default,
     * so it must be set before this is called.
     */
    public String getInputPathName() {
        String p = getValue_InputPath().getString();
        String f = getValue_InputFile().getString();
        String res;
        // File.separator is the platform separator, so on Windows a path ending in '/' still gets
        // a backslash appended, e.g. (in/) gives in/\a.pdf.
        if (p.endsWith(File.separator)) {
            res = p + f;
        }
        else {
            // Uses separatorChar, the same separator as the check above, so exactly one separator
            // ends up between path and file name.
            res = p + java.io.File.separatorChar + f;
        }
        return res;
    }

    /**
     * Replaces any entry with the same key. A subclass such as HalftoneParameter can take the
     * place of a plain RipParameter this way.
     */
    public void addParameter(RipParameter para) {
        // Keyed by the parameter's own key, so a parameter whose key is not yet registered is
        // added as a new entry.
        ripParameters.put(para.getKey(), para);
    }

    /**
     * Returns null both for an unknown key and for a parameter whose value is null, e.g. InputFile
     * before it is set.
     */
    public PSObject getValue(PSName key) {
        // Direct table lookup; the key must be a PSName equal by name to a registered key.
        RipParameter para = (RipParameter)ripParameters.get(key);
        if (para == null) {
            return null;
        }
        else {
            // The stored object itself is returned, so changes to a returned array or dict change
            // the parameter's value.
            return para.getValue();
        }
    }

    /**
     * Convenience overload; unknown names give null rather than an exception.
     */
    public PSObject getValue(String key) {
        return getValue(new PSName(key));
    }

    /**
     * The key must be registered; an unknown key throws NullPointerException.
     */
    public void setValue(PSName key, PSObject value) {
        // Unlike getValue, there is no null check, so an unknown key fails on the next line.
        RipParameter para = (RipParameter)ripParameters.get(key);
        para.setValue(value);
    }

    /**
     * All typed setters end here, so they share the NullPointerException for unregistered names.
     */
    public void setValue(String key, PSObject value) {
    	setValue(new PSName(key),value);
    }
    
    /**
     * Builds a dict of the parameters that differ from their defaults, or were changed when
     * setChanged is true. Values are deep-copied, so changes to the returned dict do not reach
     * this object.
     */
    public PSDict getAsJawsDict(boolean setChanged) {
        // The parameter count is only an initial capacity; the result usually holds far fewer
        // entries.
        PSDict dict = new PSDict(getLength());
        Enumeration keys = ripParameters.keys();
        while (keys.hasMoreElements()) {
            PSName key = (PSName) keys.nextElement();
            RipParameter para = getParameter(key);
            // && binds tighter than ||, so this reads (setChanged && isChanged) || !isDefault.
            // Non-default parameters are always written. With setChanged, parameters that were
            // changed are written as well, even if their value is back at the default.
            if (setChanged && para.isChanged() || !para.isDefault()) {
                PSObject value = para.getValue();
                // deepCopy is called on the current value, so a chosen parameter whose value is a
                // Java null would throw NullPointerException here.
                dict.put(key, value.deepCopy());
            }
        }
        return dict;
    }

    public String toString() {
        return toString("\n");
    }

    /**
     * Uses setChanged true, so the text also shows parameters that were explicitly changed back to
     * their default.
     */
    public String toString(String delimiter) {
        // The result comes from a PSDict, so entry order follows that dict and not registration
        // order.
        PSDict dict = getAsJawsDict(true);
        return dict.toString(delimiter);
    }

    /**
     * Parameters present in the profile dict take their value through setAliasValue. All others
     * are reset to their default. Entries in the dict that match no registered parameter are
     * ignored.
     */
    public void valuesFromProfileDict(PSDict dict) {
        // Iterates the registered parameters rather than the profile dict, which is why unknown
        // profile entries are never looked at.
        Enumeration keys = ripParameters.keys();
        while (keys.hasMoreElements()) {
          PSName key = (PSName) keys.nextElement();
            RipParameter parameter = (RipParameter)ripParameters.get(key);
            // containsKey relies on PSName equality by name, the same as the table lookups.
            if (dict.containsKey(key)) {
                // The profile value goes through setAliasValue instead of setValue, the
                // counterpart of getAsProfileDict, which writes alias values.
                parameter.setAliasValue(dict.get(key));
            }
            else {
                // Resetting every absent parameter means loading a profile does not depend on
                // earlier state; loading the same profile twice gives the same values.
                parameter.setValue(parameter.getDefault());
            }
        }
    }

    /**
     * Writes alias values that are set and differ from the default. Omitted ones are reset to the
     * default by valuesFromProfileDict, so a round trip keeps the same values. Values are put in
     * without copying.
     */
    public PSDict getAsProfileDict() {
        PSDict dict = new PSDict(getLength());
        Enumeration keys = ripParameters.keys();
        while (keys.hasMoreElements()) {
            PSName key = (PSName) keys.nextElement();
            RipParameter para = (RipParameter)ripParameters.get(key);
            // An unset alias value and one equal to the default are both left out, so a profile
            // built from a fresh dictionary is empty.
            if (para.getAliasValue() != null && !para.getAliasValue().equals(para.getDefault())) {
                PSObject value = para.getAliasValue();
                // The alias object itself is stored, so changes to the returned dict reach this
                // object's parameters, unlike getAsJawsDict.
                dict.put(key, value);
            }
        }
        return dict;
    }

    /**
     * Writes a 36 pt title, then one 12 pt line per parameter whose value is set and differs from
     * the default. The line shows the alias value, not the converted value.
     */
    public void writeToLogger(PDFLogger logger) throws PDFException {
        PDFStandardFont font = new PDFStandardFont(
            PDFStandardFontName.Helvetica_Oblique);
        // The font uses the ISO Latin 1 encoding, matching the encoding used to parse the built-in
        // defaults.
        font.setEncoding(PDFPredefinedEncoding.createEncoding(new PDFName("ISOLatin1Encoding")));
        logger.setFont(font);
        // The title size is set before the icon and title line, then reduced to 12 pt for the
        // parameter lines.
        logger.setFontSize(new Distance(36.0, DistanceUnit.POINT));
        // The icon is added after the font size is set and before the title text.
        logger.addArtComIcon();
        logger.addTextLine("ArtRipX Profile");
        logger.setFontSize(new Distance(12.0, DistanceUnit.POINT));
        Enumeration e = ripParameters.keys();
        while (e.hasMoreElements()) {
          Object key = e.nextElement();
            RipParameter value = (RipParameter) ripParameters.get(key);
            // Selection is by current value while the printed text is the alias value, so this
            // list can differ from what getAsProfileDict, which tests alias values, writes out.
            if (value.getValue() != null && !value.getValue().equals(value.getDefault())) {
                // Lines appear in Hashtable order, so the order changes neither with registration
                // nor with the input.
                logger.addTextLine(value.getKey().getName() + ": " + value.getAliasValue());
            }
        }
    }

    public void addFileNames(FileNameSet set) {
        Enumeration e = ripParameters.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            RipParameter parameter =(RipParameter)ripParameters.get(key);
            // Every parameter is asked, whatever its value; what each contributes to the set is
            // decided by RipParameter or a subclass.
            parameter.addFileNames(set);
        }
    }

    /**
     * Only HalftoneDict is consulted, and only when that entry is a HalftoneParameter. Any other
     * entry counts as self-contained.
     */
    public boolean isSelfContained() {
        RipParameter p;
        // Looked up by the constant name; a plain RipParameter registered by the constructor is
        // not a HalftoneParameter, so a freshly built dictionary reports true.
        p = getParameter(PARAM_HalftoneDict);
        if (p instanceof HalftoneParameter) {
            HalftoneParameter halftoneParameter = (HalftoneParameter)p;
            // Only a HalftoneParameter installed through addParameter(RipParameter) can make the
            // result false.
            return halftoneParameter.isSelfcontained();
        }
        return true;
    }

    /**
     * The typed getters pass null through, whether from an unknown key or an unset value. A value
     * of the wrong type throws ClassCastException naming the key.
     */
    public PSBool getValueAsBool(String key) {
        PSObject value = getValue(key);
        // The instanceof test runs before the cast, so a wrong type gives this message rather than
        // a bare cast error; a PostScript null object is not a PSBool and also throws here.
        if (value != null && !(value instanceof PSBool)) {
            throw new ClassCastException("RIP parameter " + key + " is expected to be a boolean.");
        }
        return (PSBool)value;
    }

    public PSString getValueAsString(String key) {
        PSObject value = getValue(key);
        // A name such as /abc is not a PSString and is refused; callers must supply strings in
        // parentheses.
        if (value != null && !(value instanceof PSString)) {
            throw new ClassCastException("RIP parameter " + key + " is expected to be a string.");
        }
        return (PSString)value;
    }

    public PSName getValueAsName(String key) {
        PSObject value = getValue(key);
        // A PostScript null object fails this test, so name parameters whose default is a
        // PostScript null must be read through getValue instead.
        if (value != null && !(value instanceof PSName)) {
            throw new ClassCastException("RIP parameter " + key + " is expected to be a name.");
        }
        return (PSName)value;
    }

    public PSInt getValueAsInt(String key) {
        PSObject value = getValue(key);
        // Only integers pass; a real such as 8.0 throws here, which is why
        // getValue_SpecialBlendEpsilon reads through getValueAsNumber instead.
        if (value != null && !(value instanceof PSInt)) {
            throw new ClassCastException("RIP parameter " + key + " is expected to be an integer.");
        }
        return (PSInt)value;
    }

    public PSNumber getValueAsNumber(String key) {
        PSObject value = getValue(key);
        // Accepts both integers and reals, as long as both are PSNumber types.
        if (value != null && !(value instanceof PSNumber)) {
            throw new ClassCastException("RIP parameter " + key + " is expected to be a number.");
        }
        return (PSNumber)value;
    }

    public PSArray getValueAsArray(String key) {
        PSObject value = getValue(key);
        // Accepts any PSArray; the element count and element types are not checked.
        if (value != null && !(value instanceof PSArray)) {
            throw new ClassCastException("RIP parameter " + key + " is expected to be an array.");
        }
        return (PSArray)value;
    }

    public PSDict getValueAsDict(String key) {
        PSObject value = getValue(key);
        if (value != null && !(value instanceof PSDict)) {
            // Used only for ProofModeDict among the typed getters.
            throw new ClassCastException("RIP parameter " + key + " is expected to be an dictionary.");
        }
        return (PSDict)value;
    }

    public PSString getValue_InputFile() {
        // Uses the literal key; returns null until InputFile is set, since it has no default.
        return getValueAsString("InputFile");
    }

    public void setValue_InputFile(PSString value) {
        setValue("InputFile", value);
    }

    public PSString getValue_InputPath() {
        return getValueAsString("InputPath");
    }

    public void setValue_InputPath(PSString value) {
        setValue("InputPath", value);
    }

    public PSArray getValue_HWResolution() {
        return getValueAsArray("HWResolution");
    }

    public void setValue_HWResolution(PSArray value) {
        setValue("HWResolution", value);
    }

    public PSBool getValue_AdjustResolution(){
        return getValueAsBool("AdjustResolution");
    }

    public void setValue_AdjustResolution(PSBool value){
        setValue("AdjustResolution", value);
    }

    public PSName getValue_CTLWMode() {
        // Used by checkParameterValues, getOutputFormat and the mode tests; with the default it
        // returns /AllInCT.
        return getValueAsName("CTLWMode");
    }

    public void setValue_CTLWMode(PSName value) {
        setValue("CTLWMode", value);
    }

    public PSBool getValue_CTMask() {
        return getValueAsBool("CTMask");
    }

    public void setValue_CTMask(PSBool value) {
        setValue("CTMask", value);
    }

    public PSBool getValue_OnlyMaskChannel() {
        return getValueAsBool("OnlyMaskChannel");
    }

    public void setValue_OnlyMaskChannel(PSBool value) {
        setValue("OnlyMaskChannel", value);
    }

    public PSInt getValue_TFactor() {
        // Integer only; a real TFactor such as 1.5 makes this getter throw ClassCastException.
        return getValueAsInt("TFactor");
    }

    public void setValue_TFactor(PSInt value) {
        setValue("TFactor", value);
    }

    public PSInt getValue_OutputBits() {
        // Integer only; checkParameterValues and useArtComAntialiasing both compare its intValue
        // with 1.
        return getValueAsInt("OutputBits");
    }

    public void setValue_OutputBits(PSInt value) {
        setValue("OutputBits", value);
    }

    public PSObject getValue_HalftoneDict() {
        // Returned as PSObject because the default is a PostScript null object and a dictionary
        // may replace it.
        return getValue("HalftoneDict");
    }

    public void setValue_HalftoneDict(PSObject value) {
        setValue("HalftoneDict", value);
    }

    public PSObject getValue_HalftoneDictCT() {
        return getValue("HalftoneDictCT");
    }

    public void setValue_HalftoneDictCT(PSObject value) {
        setValue("HalftoneDictCT", value);
    }

    public PSObject getValue_HalftoneFromPDF() {
        return getValue("HalftoneFromPDF");
    }

    public void setValue_HalftoneFromPDF(PSObject value) {
        setValue("HalftoneFromPDF", value);
    }

    public PSBool getValue_OutputSeparated() {
        // Integer or real would fail here; only a boolean passes, and checkParameterValues calls
        // this when DHQHWResArray is an array.
        return getValueAsBool("OutputSeparated");
    }

    public void setValue_OutputSeparated(PSBool value) {
        setValue("OutputSeparated", value);
    }

    public PSString getValue_OutputFormatCT() {
        // After the string constructor, (tiff) has been replaced by (tif), so callers never see
        // (tiff) from that path.
        return getValueAsString("OutputFormatCT");
    }

    public void setValue_OutputFormatCT(PSString value) {
        setValue("OutputFormatCT", value);
    }

    public PSString getValue_OutputProfileCT() {
        return getValueAsString("OutputProfileCT");
    }

    public void setValue_OutputProfileCT(PSString value) {
        setValue("OutputProfileCT", value);
    }

    public PSString getValue_OutputFormatCTSpecial() {
        return getValueAsString("OutputFormatCTSpecial");
    }

    public void setValue_OutputFormatCTSpecial(PSString value) {
        setValue("OutputFormatCTSpecial", value);
    }

    public PSString getValue_OutputFormatLWSpecial() {
        return getValueAsString("OutputFormatLWSpecial");
    }

    public void setValue_OutputFormatLWSpecial(PSString value) {
        setValue("OutputFormatLWSpecial", value);
    }

    public PSString getValue_OutputCompressionCT() {
        return getValueAsString("OutputCompressionCT");
    }

    public void setValue_OutputCompressionCT(PSString value) {
        setValue("OutputCompressionCT", value);
    }

    public PSString getValue_OutputCompressionLW() {
        return getValueAsString("OutputCompressionLW");
    }

    public void setValue_OutputCompressionLW(PSString value) {
        setValue("OutputCompressionLW", value);
    }

    public PSString getValue_OutputPathCT() {
        return getValueAsString("OutputPathCT");
    }

    public void setValue_OutputPathCT(PSString value) {
        setValue("OutputPathCT", value);
    }

    /**
     * This overload wraps the Java string in a new PSString before storing it; the PSString
     * overload stores the given object.
     */
    public void setValue_OutputPathCT(String value) {
        setValue("OutputPathCT", new PSString(value));
    }

    public PSObject getValue_OutputFileNameCT() {
        // Returned as PSObject because the default is a PostScript null object rather than a
        // string.
        return getValue("OutputFileNameCT");
    }

    public void setValue_OutputFileNameCT(PSObject value) {
        setValue("OutputFileNameCT", value);
    }

    public PSObject getValue_OutputFileNameLW() {
        return getValue("OutputFileNameLW");
    }

    public void setValue_OutputFileNameLW(PSObject value) {
        setValue("OutputFileNameLW", value);
    }

    public PSBool getValue_OutputFileNameLongSepName() {
        return getValueAsBool("OutputFileNameLongSepName");
    }

    public void setValue_OutputFileNameLongSepName(PSBool value) {
        setValue("OutputFileNameLongSepName", value);
    }

    public PSBool getValue_OutputFileNameWithoutPage() {
        return getValueAsBool("OutputFileNameWithoutPage");
    }

    public void setValue_OutputFileNameWithoutPage(PSBool value) {
        setValue("OutputFileNameWithoutPage", value);
    }

    public PSString getValue_OutputCommandCT() {
        return getValueAsString("OutputCommandCT");
    }

    public void setValue_OutputCommandCT(PSString value) {
        setValue("OutputCommandCT", value);
    }

    public PSString getValue_OutputStringTagCT() {
        return getValueAsString("OutputStringTagCT");
    }

    public void setValue_OutputStringTagCT(PSString value) {
        setValue("OutputStringTagCT", value);
    }

    public PSString getValue_OutputStreamCT() {
        // After the string constructor this is () or (1), and (1) only together with
        // OutputFormatCT (ppm).
        return getValueAsString("OutputStreamCT");
    }

    public void setValue_OutputStreamCT(PSString value) {
        setValue("OutputStreamCT", value);
    }

    public PSString getValue_OutputPostCommandCT() {
        return getValueAsString("OutputPostCommandCT");
    }

    public void setValue_OutputPostCommandCT(PSString value) {
        setValue("OutputPostCommandCT", value);
    }

    public PSString getValue_OutputFormatLW() {
        // With CTLWMode LWonly or CTandLW, the string constructor leaves only (alf) or (olw) here.
        return getValueAsString("OutputFormatLW");
    }

    public void setValue_OutputFormatLW(PSString value) {
        setValue("OutputFormatLW", value);
    }

    public PSString getValue_OutputProfileLW() {
        return getValueAsString("OutputProfileLW");
    }

    public void setValue_OutputProfileLW(PSString value) {
        setValue("OutputProfileLW", value);
    }

    public PSString getValue_OutputPathLW() {
        return getValueAsString("OutputPathLW");
    }

    public void setValue_OutputPathLW(PSString value) {
        setValue("OutputPathLW", value);
    }

    /**
     * Same wrapping overload as for OutputPathCT.
     */
    public void setValue_OutputPathLW(String value) {
        setValue("OutputPathLW", new PSString(value));
    }

    public PSString getValue_OutputCommandLW() {
        return getValueAsString("OutputCommandLW");
    }

    public void setValue_OutputCommandLW(PSString value) {
        setValue("OutputCommandLW", value);
    }

    public PSString getValue_OutputStreamLW() {
        return getValueAsString("OutputStreamLW");
    }

    public void setValue_OutputStreamLW(PSString value) {
        setValue("OutputStreamLW", value);
    }

    public PSString getValue_OutputPostCommandLW() {
        return getValueAsString("OutputPostCommandLW");
    }

    public void setValue_OutputPostCommandLW(PSString value) {
        setValue("OutputPostCommandLW", value);
    }

    public PSBool getValue_Antialiasing() {
        return getValueAsBool("Antialiasing");
    }

    public void setValue_Antialiasing(PSBool value) {
        setValue("Antialiasing", value);
    }

    public PSObject getValue_AntialiasingValue() {  // int-value or 'all channels'-array
        // A one-element array from the string constructor has been unwrapped by
        // checkParameterValues, but a value given to the setter is stored as it is.
        return getValue("AntialiasingValue");
    }

    public void setValue_AntialiasingValue(PSObject value) {  // int-value or 'all channels'-array
        setValue("AntialiasingValue", value);
    }

    public PSObject getValue_AntialiasingValueNT() {
        // Returned as PSObject; the default is a PostScript null object.
        return getValue("AntialiasingValueNT");
    }

    public void setValue_AntialiasingValueNT(PSObject value) {
        setValue("AntialiasingValueNT", value);
    }

    public PSBool getValue_AntialiasingValueAllChannels() {
        return getValueAsBool("AntialiasingValueAllChannels");
    }

    public void setValue_AntialiasingValueAllChannels(PSBool value) {
        setValue("AntialiasingValueAllChannels", value);
    }

    public PSNumber getValue_AntialiasingThreshold() {
        // Integer or real both pass.
        return getValueAsNumber("AntialiasingThreshold");
    }

    public void setValue_AntialiasingThreshold(PSNumber value) {
        setValue("AntialiasingThreshold", value);
    }

    public PSNumber getValue_AntialiasingThresholdNT() {
        return getValueAsNumber("AntialiasingThresholdNT");
    }

    public void setValue_AntialiasingThresholdNT(PSNumber value) {
        setValue("AntialiasingThresholdNT", value);
    }

    public PSBool getValue_AntialiasingInvGradation() {
        return getValueAsBool("AntialiasingInvGradation");
    }

    public void setValue_AntialiasingInvGradation(PSBool value) {
        setValue("AntialiasingInvGradation", value);
    }

    public PSInt getValue_AntialiasingFactor() {
        // Integer only; default 4.
        return getValueAsInt("AntialiasingFactor");
    }

    public void setValue_AntialiasingFactor(PSInt value) {
        setValue("AntialiasingFactor", value);
    }

    public PSBool getValue_OverprintBlack() {
        return getValueAsBool("OverprintBlack");
    }

    public void setValue_OverprintBlack(PSBool value) {
        setValue("OverprintBlack", value);
    }

    public PSBool getValue_DontOverprint() {
        return getValueAsBool("DontOverprint");
    }

    public void setValue_DontOverprint(PSBool value) {
        setValue("DontOverprint", value);
    }

    public PSBool getValue_DontOverprintWhite() {
        return getValueAsBool("DontOverprintWhite");
    }

    public void setValue_DontOverprintWhite(PSBool value) {
        setValue("DontOverprintWhite", value);
    }

    public PSBool getValue_ALFOverprintPureBlack() {
        return getValueAsBool("ALFOverprintPureBlack");
    }

    public void setValue_ALFOverprintPureBlack(PSBool value) {
        setValue("ALFOverprintPureBlack", value);
    }

    public PSBool getValue_ALF32Overprint() {
        return getValueAsBool("ALF32Overprint");
    }

    public void setValue_ALF32Overprint(PSBool value) {
        setValue("ALF32Overprint", value);
    }

    public PSBool getValue_ALF32Driver() {
        return getValueAsBool("ALF32Driver");
    }

    public void setValue_ALF32Driver(PSBool value) {
        setValue("ALF32Driver", value);
    }

    public PSBool getValue_FillUpOffsetPlates() {
        return getValueAsBool("FillUpOffsetPlates");
    }

    public void setValue_FillUpOffsetPlates(PSBool value) {
        setValue("FillUpOffsetPlates", value);
    }

    public PSBool getValue_OrderSeparations() {
        return getValueAsBool("OrderSeparations");
    }

    public void setValue_OrderSeparations(PSBool value) {
        setValue("OrderSeparations", value);
    }

    public PSBool getValue_MiniLineWidth() {
        return getValueAsBool("MiniLineWidth");
    }

    public void setValue_MiniLineWidth(PSBool value) {
        setValue("MiniLineWidth", value);
    }

    public PSNumber getValue_MiniLineWidthValue() {
        // Integer or real both pass; default 0.
        return getValueAsNumber("MiniLineWidthValue");
    }

    public void setValue_MiniLineWidthValue(PSNumber value) {
        setValue("MiniLineWidthValue", value);
    }

    public PSName getValue_SeparationFallBack() {
        // Default /Error; any other name passes this getter, since values are not checked here.
        return getValueAsName("SeparationFallBack");
    }

    public void setValue_SeparationFallBack(PSName value) {
        setValue("SeparationFallBack", value);
    }

    public PSArray getValue_FallBackSeparationOrder() {
        return getValueAsArray("FallBackSeparationOrder");
    }

    public void setValue_FallBackSeparationOrder(PSArray value) {
        setValue("FallBackSeparationOrder", value);
    }

    public PSBool getValue_UseFallBack() {
        return getValueAsBool("UseFallBack");
    }

    public void setValue_UseFallBack(PSBool value) {
        setValue("UseFallBack", value);
    }

    public PSInt getValue_Orientation() {
        // Integer only, matching the type note on the constant; default 0.
        return getValueAsInt("Orientation");
    }

    public void setValue_Orientation(PSInt value) {
        setValue("Orientation", value);
    }

    public PSBool getValue_RoundPageSz() {
        return getValueAsBool("RoundPageSz");
    }

    public void setValue_RoundPageSz(PSBool value) {
        setValue("RoundPageSz", value);
    }

    public PSBool getValue_ShiftInY() {
        return getValueAsBool("ShiftInY");
    }

    public void setValue_ShiftInY(PSBool value) {
        setValue("ShiftInY", value);
    }

    public PSBool getValue_RollFedMediaDevice() {
        return getValueAsBool("RollFedMediaDevice");
    }

    public void setValue_RollFedMediaDevice(PSBool value) {
        setValue("RollFedMediaDevice", value);
    }

    /**
     * The setter accepts any PSObject, but this getter throws ClassCastException unless the value
     * is an array or null. The default is null.
     */
    public PSArray getValue_PageSize() {
        return getValueAsArray("PageSize");
    }

    public void setValue_PageSize(PSObject value) {
        // Stored without a type check, so a non-array value only fails later in getValue_PageSize.
        setValue("PageSize", value);
    }

    public PSName getValue_PDFPageSize() {
        // Default /MediaBox; any name passes the type check.
        return getValueAsName("PDFPageSize");
    }

    public void setValue_PDFPageSize(PSName value) {
        setValue("PDFPageSize", value);
    }

    public PSBool getValue_PDFExactPageSize() {
        return getValueAsBool("PDFExactPageSize");
    }

    public void setValue_PDFExactPageSize(PSBool value) {
        setValue("PDFExactPageSize", value);
    }

    public PSString getValue_PDFVersionAllowed() {
        return getValueAsString("PDFVersionAllowed");
    }

    public void setValue_PDFVersionAllowed(PSString value) {
        setValue("PDFVersionAllowed", value);
    }

    public PSArray getValue_PageOffset() {
        // Default [ 0 0 ]; the element count is not checked here.
        return getValueAsArray("PageOffset");
    }

    public void setValue_PageOffset(PSArray value) {
        setValue("PageOffset", value);
    }

	public PSArray getValue_PageOffset2() {
		return getValueAsArray("PageOffset2");
	}

	public void setValue_PageOffset2(PSArray value) {
		setValue("PageOffset2", value);
	}

	public PSBool getValue_Cut2Up() {
		return getValueAsBool("Cut2Up");
	}

	public void setValue_Cut2Up(PSBool value) {
		setValue("Cut2Up", value);
	}

	public PSNumber getValue_Cut2UpOverlap() {
		// Integer or real both pass; default 0.
		return getValueAsNumber("Cut2UpOverlap");
	}

	public void setValue_Cut2UpOverlap(PSNumber value) {
		setValue("Cut2UpOverlap", value);
	}

	public PSBool getValue_InterpolateAllImages() {
		return getValueAsBool("InterpolateAllImages");
	}
	
	public void setValue_InterpolateAllImages(PSBool value) {
		setValue("InterpolateAllImages", value);
	}
	
	public PSObject getValue_InterpolateValue() {
		// Returned as PSObject; the default is the boolean false, but the setter accepts any
		// object.
		return getValue("InterpolateValue");
	}
	
	public void setValue_InterpolateValue(PSObject value) {
		setValue("InterpolateValue", value);
	}
	
	public PSBool getValue_LowResImageError() {
		return getValueAsBool("LowResImageError");
	}
	
	public void setValue_LowResImageError(PSBool value) {
		setValue("LowResImageError", value);
	}
	
	public PSNumber getValue_LowResThreshold() {
		// May be an integer or a real, depending on whether rounding created a PSReal.
		return getValueAsNumber("LowResThreshold");
	}
	
	/**
	 * Same 3-decimal rounding as in checkParameterValues. For example, 300.0004 is stored as
	 * PSReal 300.0, while 80 stays PSInt 80.
	 */
	public void setValue_LowResThreshold(PSNumber value) {
		double dLowRes = value.doubleValue();   // runden auf 3 Nachkommastellen
        // Scale by 1000, round to the nearest long, then scale back; 300.0004 becomes 300000.4,
        // rounded to 300000, back to 300.0.
        double dLowResRounded = Math.round(dLowRes * 1000.0)/1000.0;
        // Replaces the value only when rounding changed it, so already short values keep their
        // original object and type.
        if (dLowRes != dLowResRounded) {
            value = new PSReal(dLowResRounded);
        }
		// Stored through the generic setter, so the rounded value is what getValue returns.
		setValue("LowResThreshold", value);
	}
	
	public PSBool getValue_CreateOverviewImages() {
		return getValueAsBool("CreateOverviewImages");
	}

	public void setValue_CreateOverviewImages(PSBool value) {
		setValue("CreateOverviewImages", value); 
	}
	
	public PSBool getValue_FontReplaceError() {
		return getValueAsBool("FontReplaceError");
	}

	public void setValue_FontReplaceError(PSBool value) {
		setValue("FontReplaceError", value); 
	}
	
	public PSArray getValue_FontSets() {
		// Default is the empty array [ ].
		return getValueAsArray("FontSets");
	}

	public void setValue_FontSets(PSArray value) {
		setValue("FontSets", value); 
	}
	
	public PSArray getValue_PlugIns() {
		// Default is the empty array [ ].
		return getValueAsArray("PlugIns");
	}

	public void setValue_PlugIns(PSArray value) {
		setValue("PlugIns", value); 
	}

    public PSBool getValue_LWWhiteBecomesTransparent() {
        return getValueAsBool("LWWhiteBecomesTransparent");
    }

    public void setValue_LWWhiteBecomesTransparent(PSBool value) {
        setValue("LWWhiteBecomesTransparent", value);
    }

    public PSBool getValue_LWBackgroundBecomesTransparent() {
        return getValueAsBool("LWBackgroundBecomesTransparent");
    }

    public void setValue_LWBackgroundBecomesTransparent(PSBool value) {
        setValue("LWBackgroundBecomesTransparent", value);
    }

    public PSBool getValue_MirrorPrint() {
        return getValueAsBool("MirrorPrint");
    }

    public void setValue_MirrorPrint(PSBool value) {
        setValue("MirrorPrint", value);
    }

    public PSBool getValue_NegativePrint() {
        return getValueAsBool("NegativePrint");
    }

    public void setValue_NegativePrint(PSBool value) {
        setValue("NegativePrint", value);
    }

    public PSBool getValue_ProofMode() {
        return getValueAsBool("ProofMode");
    }

    public void setValue_ProofMode(PSBool value) {
        setValue("ProofMode", value);
    }

    public PSBool getValue_ProofModeWithPreviewImages() {
        return getValueAsBool("ProofModeWithPreviewImages");
    }

    public void setValue_ProofModeWithPreviewImages(PSBool value) {
        setValue("ProofModeWithPreviewImages", value);
    }

    /**
     * Returns an int whether the value is stored as int or real. A real is converted through
     * intValue, e.g. 8.0 gives 8. A null value is returned as null.
     */
    public PSInt getValue_SpecialBlendEpsilon() {
        // getValueAsNumber accepts both integers and reals, so a real epsilon does not throw here.
        PSNumber value = getValueAsNumber("SpecialBlendEpsilon");
        // PostScript kann SpecialBlendEpsilon als Real senden
        if(value instanceof PSReal) {
            // intValue is applied to the real, e.g. 8.0 gives 8; a new PSInt is returned and the
            // stored real stays unchanged.
            return new PSInt(value.intValue());
        }
        else {
            // An integer is returned as the stored object; a null value passes through as null.
            return (PSInt)value;
        }
    }

    public void setValue_SpecialBlendEpsilon(PSInt value) {
        setValue("SpecialBlendEpsilon", value);
    }

    public PSBool getValue_DitherBlends() {
        return getValueAsBool("DitherBlends");
    }

    public void setValue_DitherBlends(PSBool value) {
        setValue("DitherBlends", value);
    }

    public PSInt getValue_ChannelDepthLW() {
        // Integer only; default 0.
        return getValueAsInt("ChannelDepthLW");
    }

    public void setValue_ChannelDepthLW(PSInt value) {
        setValue("ChannelDepthLW", value);
    }

    public PSBool getValue_CTBorder() {
        return getValueAsBool("CTBorder");
    }

    public void setValue_CTBorder(PSBool value) {
        setValue("CTBorder", value);
    }

    public PSBool getValue_ScaleUpCT() {
        return getValueAsBool("ScaleUpCT");
    }

    public void setValue_ScaleUpCT(PSBool value) {
        setValue("ScaleUpCT", value);
    }

    public PSObject getValue_OutputSeparationColorNames() {
        // Returned as PSObject; the string constructor stores an array of names here, or the fixed
        // CMYK list for (proof).
        return getValue("OutputSeparationColorNames");
    }

    public void setValue_OutputSeparationColorNames(PSObject value) {
        setValue("OutputSeparationColorNames", value);
    }

    public PSObject getValue_OutputSeparationOrder() {
        return getValue("OutputSeparationOrder");
    }

    public void setValue_OutputSeparationOrder(PSObject value) {
        setValue("OutputSeparationOrder", value);
    }

    public PSObject getValue_OutputProcessColors() {
        return getValue("OutputProcessColors");
    }

    public void setValue_OutputProcessColors(PSObject value) {
        setValue("OutputProcessColors", value);
    }

    public PSName getValue_ProcessColorModel() {
        // After the string constructor this is /DeviceCMYK or /DeviceGray.
        return getValueAsName("ProcessColorModel");
    }

    public void setValue_ProcessColorModel(PSName value) {
        setValue("ProcessColorModel", value);
    }

    public PSObject getValue_GlobalRasterization() {
        return getValue("GlobalRasterization");
    }

    public void setValue_GlobalRasterization(PSObject value) {
        setValue("GlobalRasterization", value);
    }

    public PSInt getValue_GlobalRasterizationThreshold() {
        // Integer only; default 7000.
        return getValueAsInt("GlobalRasterizationThreshold");
    }

    public void setValue_GlobalRasterizationThreshold(PSInt value) {
        setValue("GlobalRasterizationThreshold", value);
    }

    public PSBool getValue_GrayToCMYK() {
        return getValueAsBool("GrayToCMYK");
    }

    public void setValue_GrayToCMYK(PSBool value) {
        setValue("GrayToCMYK", value);
    }

    public PSBool getValue_CompactInfoDict() {
        return getValueAsBool("CompactInfoDict");
    }

    public void setValue_CompactInfoDict(PSBool value) {
        setValue("CompactInfoDict", value);
    }

    public PSDict getValue_ProofModeDict() {
        // A PostScript null object or any non-dictionary throws ClassCastException here.
        return getValueAsDict("ProofModeDict");
    }

    public void setValue_ProofModeDict(PSDict value) {
        setValue("ProofModeDict", value);
    }

    public PSInt getValue_ACSeparationLimit() {
        // Integer only; default 16. Marked not fully supported, so the string constructor rejects
        // any other value.
        return getValueAsInt("ACSeparationLimit");
    }

    public void setValue_ACSeparationLimit(PSInt value) {
        setValue("ACSeparationLimit", value);
    }

    public PSBool getValue_HandleBrisque() {
        return getValueAsBool("HandleBrisque");
    }

    public void setValue_HandleBrisque(PSBool value) {
        setValue("HandleBrisque", value);
    }

    public PSName getValue_HandleRGB() {
        // Default /Ignore; the three RGB handling getters below share this pattern.
        return getValueAsName("HandleRGB");
    }

    public void setValue_HandleRGB(PSName value) {
        setValue("HandleRGB", value);
    }

    public PSName getValue_HandleRGBText() {
        return getValueAsName("HandleRGBText");
    }

    public void setValue_HandleRGBText(PSName value) {
        setValue("HandleRGBText", value);
    }

    public PSName getValue_HandleRGBImages() {
        return getValueAsName("HandleRGBImages");
    }

    public void setValue_HandleRGBImages(PSName value) {
        setValue("HandleRGBImages", value);
    }

    public PSObject getValue_IgnoreIccGray() {
        // Returned as PSObject; the default is a PostScript null object, and the constant's note
        // allows null as a value.
        return getValue("IgnoreIccGray");
    }

    public void setValue_IgnoreIccGray(PSObject value) {
        setValue("IgnoreIccGray", value);
    }

    public PSObject getValue_IgnoreIccCMYK() {
        return getValue("IgnoreIccCMYK");
    }

    public void setValue_IgnoreIccCMYK(PSObject value) {
        setValue("IgnoreIccCMYK", value);
    }

    public PSObject getValue_IgnoreIccRGB() {
        return getValue("IgnoreIccRGB");
    }

    public void setValue_IgnoreIccRGB(PSObject value) {
        setValue("IgnoreIccRGB", value);
    }

    public PSObject getValue_RGBGrayToBlack() {
        return getValue("RGBGrayToBlack");
    }

    public void setValue_RGBGrayToBlack(PSObject value) {
        setValue("RGBGrayToBlack", value);
    }

    public PSBool getValue_Outline() {
        return getValueAsBool("Outline");
    }

    public void setValue_Outline(PSBool value) {
        setValue("Outline", value);
    }

    public PSString getValue_OutlineParams() {
        return getValueAsString("OutlineParams");
    }

    public void setValue_OutlineParams(PSString value) {
        setValue("OutlineParams", value);
    }

    public PSNumber getValue_TrapWidth() {
        // Integer or real both pass; default 0.
        return getValueAsNumber("TrapWidth");
    }

    public void setValue_TrapWidth(PSNumber value) {
        setValue("TrapWidth", value);
    }

	public PSNumber getValue_NegativeTextTrapWidth(){
		// Integer or real both pass; the two following getters share this default 0.
		return getValueAsNumber("NegativeTextTrapWidth");
	}

	public void setValue_NegativeTextTrapWidth(PSNumber value) {
		setValue("NegativeTextTrapWidth", value);
	}
	
	public PSNumber getValue_NegativeTextEnlargement(){
		return getValueAsNumber("NegativeTextEnlargement");
	}

	public void setValue_NegativeTextEnlargement (PSNumber value) {
		setValue("NegativeTextEnlargement", value);
	}
	
	public PSNumber getValue_NegativeTextOnlyIfBlack(){
		return getValueAsNumber("NegativeTextOnlyIfBlack");
	}
	
	public void setValue_NegativeTextOnlyIfBlack(PSNumber value) {
		setValue("NegativeTextOnlyIfBlack", value);
	}
	
    public PSBool getValue_LockScreens() {
        return getValueAsBool("LockScreens");
    }

    public void setValue_LockScreens(PSBool value) {
        setValue("LockScreens", value);
    }

    public PSObject getValue_SelectSeparation() {
        // Returned as PSObject; the default is a PostScript null object.
        return getValue("SelectSeparation");
    }

    public void setValue_SelectSeparation(PSObject value) {
        setValue("SelectSeparation", value);
    }

    /**
     * The default is the procedure { pop true }. This getter only works because procedures are
     * held as PSArray values; anything else throws ClassCastException.
     */
    public PSArray getValue_SelectPage() {
        return getValueAsArray("SelectPage");
    }

    public void setValue_SelectPage(PSArray value) {
        setValue("SelectPage", value);
    }

    public PSObject getValue_DHQResolution() {
        // Default is a PostScript null object; marked not fully supported, so the string
        // constructor rejects any other value.
        return getValue("DHQResolution");
    }

    public void setValue_DHQResolution(PSObject value) {
        setValue("DHQResolution", value);
    }

    public PSBool getValue_OutputFileNameWithoutSeparator() {
        return getValueAsBool("OutputFileNameWithoutSeparator");
    }

    public void setValue_OutputFileNameWithoutSeparator(PSBool value) {
        setValue("OutputFileNameWithoutSeparator", value);
    }

    public PSBool getValue_IgnorePlateColor() {
        return getValueAsBool("IgnorePlateColor");
    }

    public void setValue_IgnorePlateColor(PSBool value) {
        setValue("IgnorePlateColor", value);
    }

    public PSBool getValue_WriteACSFilesEvenIfDefault() {
        return getValueAsBool("WriteACSFilesEvenIfDefault");
    }

    public void setValue_WriteACSFilesEvenIfDefault(PSBool value) {
        setValue("WriteACSFilesEvenIfDefault", value);
    }


    public PSBool getValue_ACSSuffixMatchOutputFormat() {
        return getValueAsBool("ACSSuffixMatchOutputFormat");
    }

    public void setValue_ACSSuffixMatchOutputFormat(PSBool value) {
        setValue("ACSSuffixMatchOutputFormat", value);
    }

    public PSBool getValue_ForceALF4Channel() {
        return getValueAsBool("ForceALF4Channel");
    }

    public void setValue_ForceALF4Channel(PSBool value) {
        setValue("ForceALF4Channel", value);
    }

    public PSObject getValue_DHQHWResArray() {
        // Returned as PSObject: a PostScript null object by default, or an array, which
        // checkParameterValues ties to OutputSeparated true.
        return getValue("DHQHWResArray");
    }

    public void setValue_DHQHWResArray(PSObject value) {
        setValue("DHQHWResArray", value);
    }

    public PSBool getValue_EscapeShellMetaChars() {
        return getValueAsBool("EscapeShellMetaChars");
    }

    public void setValue_EscapeShellMetaChars(PSBool value) {
        setValue("EscapeShellMetaChars", value);
    }

    /**
     * Always returns a real, e.g. an integer 0 from the input becomes 0.0. The value must be set,
     * since a null value cannot be converted.
     */
    public PSReal getValue_UCR() {
        PSNumber val = getValueAsNumber("UCR");
        if (val instanceof PSReal) {
            return (PSReal)val;
        }
        else {
            // Converts through doubleValue, e.g. the integer 1 becomes the real 1.0; a null value
            // fails here with NullPointerException.
            return new PSReal(val.doubleValue());
        }
    }

    public void setValue_UCR(PSReal value) {
        setValue("UCR", value);
    }

    /**
     * The getters of the three ACR parameters return PSObject because their default is no value at
     * all, so null is a normal result.
     */
    public PSObject getValue_ACRMaxMemLimit() {
        return getValue("ACRMaxMemLimit");
    }

    /**
     * The setter takes PSReal only, while the getter hands back PSObject because the default is no
     * value.
     */
    public void setValue_ACRMaxMemLimit(PSReal value) {
        setValue("ACRMaxMemLimit", value);
    }

    public PSObject getValue_ACRNumMTRThreads() {
        return getValue("ACRNumMTRThreads");
    }

    /**
     * The two thread setters take PSInt only.
     */
    public void setValue_ACRNumMTRThreads(PSInt value) {
        setValue("ACRNumMTRThreads", value);
    }

    public PSObject getValue_ACRNumMTBThreads() {
        return getValue("ACRNumMTBThreads");
    }

    public void setValue_ACRNumMTBThreads(PSInt value) {
        setValue("ACRNumMTBThreads", value);
    }

    public PSObject getValue_JobType(){
        return getValue("JobType");
    }

    public void setValue_JobType(PSObject value){
        setValue("JobType", value);
    }

    public PSInt getValue_BandSize(){
        // Integer only; default 0.
        return getValueAsInt("BandSize");
    }

    public void setValue_BandSize(PSInt value){
        setValue("BandSize", value);
    }

    /**
     * Needs at least two numeric elements. For example, [ 2400 1200 ] gives 2400 and the default [
     * 304.8 304.8 ] gives 304.8.
     */
    public double getMaximumResolution() {
        PSArray res = getValue_HWResolution();
        // PostScript sendet die Arrayelemente 'HWResolution' als Real, also nicht
        // bedingungslos zu PSInt casten
        double res1 = ((PSNumber)res.get(0)).doubleValue();
        double res2 = ((PSNumber)res.get(1)).doubleValue();
        // Both elements count, so [ 1200 2400 ] also gives 2400.
        return Math.max(res1, res2);
    }

    /**
     * Only LWonly reports the LW format. AllInCT, CTonly and CTandLW all report the CT format.
     */
    public String getOutputFormat() {
        PSName ctlw = getValue_CTLWMode();
        // Comparison by name; CTandLW goes to the else branch and reports the CT format.
        if (ctlw.equals(VALUE_LWonly)) {
            // After the string constructor this is (alf) or (olw), since LWonly triggers the LW
            // format check.
            return getValue_OutputFormatLW().getString();
        }
        else {
            // CTLW-Mode 'CTandLW' muss auch noch getestet werden!!
            return getValue_OutputFormatCT().getString();
        }
    }

    /**
     * Antialiasing is used only when it is switched on, OutputBits is not 1, and the reported
     * output format is not (alf). With CTandLW, the CT format decides.
     */
    public boolean useArtComAntialiasing() {
        // Checked first, so with the default false the other parameters are not read.
        if (!getValue_Antialiasing().booleanValue()) {
            return(false);
        }
        int bits = getValue_OutputBits().intValue();
        // One-bit output never uses antialiasing, whatever the format.
        if (bits == 1) {
            return(false);
        }

        // Bei Filmausgabe wird nicht antialiased (OutputFormatLW "alf")
        String oFormat = getOutputFormat();
        // Under LWonly with (alf), or with OutputFormatCT (alf), this returns false; (olw) under
        // LWonly or (aif) under AllInCT lead to true.
        if (oFormat.equals("alf")) {
            return(false);
        }

        // Reached only when antialiasing is on, OutputBits is not 1 and the reported format is not
        // (alf).
        return(true);
    }

}

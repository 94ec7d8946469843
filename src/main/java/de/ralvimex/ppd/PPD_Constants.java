/*
 * Gathers the fixed strings used to read PostScript Printer Description (PPD) data: option values,
 * UI type names, custom page size parameters, main keywords, special feature keywords and section
 * names. All fields are implicitly public static final, so any class that implements the interface
 * can use them without qualification.
 */
package de.ralvimex.ppd;

public interface PPD_Constants
{
    // Default values
    String OPTION_TRUE = "True";
    String OPTION_FALSE = "False";
    String OPTION_NONE = "None";

    /**
     * These are the values of the UI type field that follows an OpenUI keyword name, and they
     * decide whether an option takes a boolean, exactly one choice or several choices.
     */
    String OPTION_UI_BOOLEAN = "Boolean";
    String OPTION_UI_PICKONE = "PickOne";
    String OPTION_UI_PICKMANY = "PickMany";

    String OPTION_UNKNOWN = "Unknown";

    /**
     * Parameter names for a custom page size, as they appear in ParamCustomPageSize entries.
     */
    String OPTION_WIDTH = "Width";
    String OPTION_HEIGHT = "Height";
    String OPTION_WIDTH_OFFSET = "WidthOffset";
    String OPTION_HEIGHT_OFFSET = "HeightOffset";
    String OPTION_ORIENTATION = "Orientation";

    // Some special keywords
    String EMPTY_CONSTRAINT = "@ArtCom@Empty Option";

    /**
     * The header line of a PPD file starts with this keyword.
     */
    String PPD_MAGIC_ID = "PPD-Adobe";
    String JCL = "JCL";

    // PPD-Keywords
    String KEYWORD_OPEN_UI = "OpenUI";
    /**
     * These keywords come in opening and closing pairs that bracket a UI option, a JCL option, a
     * group or a subgroup.
     */
    String KEYWORD_CLOSE_UI = "CloseUI";
    String KEYWORD_JCL_OPEN_UI = "JCLOpenUI";
    String KEYWORD_JCL_CLOSE_UI = "JCLCloseUI";
    String KEYWORD_OPEN_GROUP = "OpenGroup";
    String KEYWORD_CLOSE_GROUP = "CloseGroup";
    String KEYWORD_OPEN_SUBGROUP = "OpenSubGroup";
    String KEYWORD_CLOSE_SUBGROUP = "CloseSubGroup";
    String KEYWORD_ORDER_DEPENDENCY = "OrderDependency";
    String KEYWORD_NON_UI_ORDER_DEPENDENCY = "NonUIOrderDependency";
    String KEYWORD_UI_CONSTRAINTS = "UIConstraints";
    String KEYWORD_NON_UI_CONSTRAINTS = "NonUIUIConstraints";
    String KEYWORD_END = "End";
    /**
     * Prefix that marks the default choice of an option, as in DefaultResolution below.
     */
    String KEYWORD_DEFAULT = "Default";
    String KEYWORD_JCL_BEGIN = "JCLBegin";
    String KEYWORD_JCL_TO_PS_INTERPRETER = "JCLToPSInterpreter";
    String KEYWORD_JCL_END = "JCLEnd";

    String KEYWORD_OPEN_UI_EFI = "OpenUIEFI";
    String KEYWORD_CLOSE_UI_EFI = "CloseUIEFI";

    // some special keywords ...
    String KEYWORD_RESOLUTION = "Resolution";
    String KEYWORD_DEFAULT_RESOLUTION = "DefaultResolution";
    String KEYWORD_SET_RESOLUTION = "SetResolution";
    String KEYWORD_JCL_RESOLUTION = "JCLResolution";
    String KEYWORD_DEFAULT_JCL_RESOLUTION = "DefaultJCLResolution";

    String KEYWORD_PAGEREGION = "PageRegion";
    String KEYWORD_PAGESIZE = "PageSize";
    String KEYWORD_PAPERDIMENSION = "PaperDimension";
    String KEYWORD_CUSTOM_PAGESIZE = "CustomPageSize";
    String KEYWORD_PARAM_CUSTOM_PAGESIZE = "ParamCustomPageSize";
    String KEYWORD_MAX_MEDIA_WIDTH = "MaxMediaWidth";
    String KEYWORD_MAX_MEDIA_HEIGHT = "MaxMediaHeight";
    String KEYWORD_CENTER_REGISTERED = "CenterRedistered";

    String KEYWORD_LEADING_EDGE = "LeadingEdge";
    String KEYWORD_DEFAULT_LEADING_EDGE = "DefaultLeadingEdge";

    String KEYWORD_HW_MARGINS = "HWMargins";
    String KEYWORD_USE_HW_MARGINS = "UseHWMargins";
    String KEYWORD_DEFAULT_USE_HW_MARGINS = "DefaultUseHWMargins";

    String KEYWORD_DEFAULT_COLOR_SEP = "DefaultColorSep";
    String KEYWORD_COLOR_SEP_TRANSFER = "ColorSepTransfer";

    String KEYWORD_SCREEN_PROC = "ScreenProc";
    String KEYWORD_DEFAULT_SCREEN_PROC = "DefaultScreenProc";
    String KEYWORD_SCREEN_ANGLE = "ScreenAngle";
    String KEYWORD_SCREEN_FREQ = "ScreenFreq";

    String KEYWORD_COLOR_SEP_SCREEN_FREQ = "ColorSepScreenFreq";
    String KEYWORD_COLOR_SEP_SCREEN_ANGLE = "ColorSepScreenAngle";
    String KEYWORD_COLOR_SEP_SCREEN_PROC = "ColorSepScreenProc";

    // Postscript sections
    String SECTION_EXIT_SERVER = "ExitServer";
    /**
     * Section names state where in a print job an option's code is placed, as given by
     * OrderDependency.
     */
    String SECTION_PROLOG = "Prolog";
    String SECTION_DOCUMENT_SETUP = "DocumentSetup";
    String SECTION_PAGE_SETUP = "PageSetup";
    String SECTION_JCL_SETUP = "JCLSetup";
    String SECTION_ANY_SETUP = "AnySetup";

    // some special groups ...
    String GROUP_INSTALLABLE_OPTIONS = "InstallableOptions";

}

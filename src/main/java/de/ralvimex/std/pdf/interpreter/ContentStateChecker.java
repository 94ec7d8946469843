package de.ralvimex.std.pdf.interpreter;

/**
 * Interface for a class that checks if the contents stream
 * operators are called in the correct state. For each
 * operator set (e.g. text operators) exists its own
 * "stateCheck" method
 */
public interface ContentStateChecker {
    /**
     * Page Description Level
     */
    public static final int PageDescriptionLevel = 0;

    /**
     * Path Object
     */
    public static final int PathObject = 1;

    /**
     * Clipping Path Object
     */
    public static final int ClippingPathObject = 2;

    /**
     * Text Object
     */
    public static final int TextObject = 3;

    /**
     * External Object
     */
    public static final int ExternalObject = 4;

    /**
     * Inline Image Object
     */
    public static final int InlineImageObject = 5;

    /**
     * Shading Object
     */
    public static final int ShadingObject = 6;

    /**
     * Currently at the Compatiblity Section?
     */
    boolean isInCompatibilitySection();

    /**
     * returns a String that describes the current state
     */
    String getObjectState();

    /**
     * Each check method receives the operator name and throws PDFInterpreterException when that
     * operator is not allowed in the current state.
     */
    void checkStateGeneralGraphicsState(String operator) throws PDFInterpreterException;

    void checkStateSpecialGraphicsState(String operator) throws PDFInterpreterException;

    void checkStatePathConstruction(String operator) throws PDFInterpreterException;

    void checkStatePathPainting(String operator) throws PDFInterpreterException;

    void checkStateClippingPaths(String operator) throws PDFInterpreterException;

    void checkStateTextObjects(String operator) throws PDFInterpreterException;

    void checkStateTextState(String operator) throws PDFInterpreterException;

    void checkStateTextPositioning(String operator) throws PDFInterpreterException;

    void checkStateTextShowing(String operator) throws PDFInterpreterException;

    void checkStateType3Fonts(String operator) throws PDFInterpreterException;

    void checkStateColor(String operator) throws PDFInterpreterException;

    void checkStateShadingPatterns(String operator) throws PDFInterpreterException;

    void checkStateInlineImages(String operator) throws PDFInterpreterException;

    void checkStateXObjects(String operator) throws PDFInterpreterException;

    void checkStateMarkedContent(String operator) throws PDFInterpreterException;

    /**
     * The operator names compared here are beginCompatibilitySection and endCompatibilitySection,
     * as LooseContentStateChecker shows; implementations track the section from these calls.
     */
    void checkStateCompatibility(String operator) throws PDFInterpreterException;


}

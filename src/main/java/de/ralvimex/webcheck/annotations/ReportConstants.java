/*
 * Holds string and number constants for an annotation report: element keys, graph-type and state
 * values, description texts, a default radius, and small text tokens.
 */
package de.ralvimex.webcheck.annotations;

public class ReportConstants {
    public static final String HEADER_TITLE = "Examplecorp Annotation Report";
    public static final String IMAGE_NOT_AVAILABLE = "Image not available";


    /**
     * Element keys are grouped here; the rH, rW, rX and rY names are kept exactly as they are
     * spelled.
     */
    public static final String ANNOT_ELEMENT_ACTUAL_VERSION = "actualVersion";
    public static final String ANNOT_ELEMENT_DATE = "date";
    public static final String ANNOT_ELEMENT_DESC = "desc";
    public static final String ANNOT_ELEMENT_DOTS = "dots";
    public static final String ANNOT_ELEMENT_GRAPH_TYPE = "graphType";
    public static final String ANNOT_ELEMENT_ID = "id";
    public static final String ANNOT_ELEMENT_RH = "rH";
    public static final String ANNOT_ELEMENT_RW = "rW";
    public static final String ANNOT_ELEMENT_RX = "rX";
    public static final String ANNOT_ELEMENT_RY = "rY";
    public static final String ANNOT_ELEMENT_STATE = "state";
    public static final String ANNOT_ELEMENT_TEXT = "text";
    public static final String ANNOT_ELEMENT_USER = "user";
    public static final String ANNOT_ELEMENT_X = "x";
    public static final String ANNOT_ELEMENT_Y = "y";

    /**
     * Values that the graphType element takes, one constant per shape or position kind.
     */
    public static final String ANNOT_VALUE_GRAPH_TYPE_CIRCLE = "circle";
    public static final String ANNOT_VALUE_GRAPH_TYPE_ELLIPSE = "ellipse";
    public static final String ANNOT_VALUE_GRAPH_TYPE_POLYLINE = "polyline";
    public static final String ANNOT_VALUE_GRAPH_TYPE_POSITION = "position";
    public static final String ANNOT_VALUE_GRAPH_TYPE_RECTANGLE = "rectangle";

    /**
     * Values that the state element takes; each carries a "state" prefix.
     */
    public static final String ANNOT_VALUE_STATE_NEW = "stateNew";
    public static final String ANNOT_VALUE_STATE_WORK = "stateWork";
    public static final String ANNOT_VALUE_STATE_READY = "stateReady";
    public static final String ANNOT_VALUE_STATE_NOTE = "stateNote";
    public static final String ANNOT_VALUE_STATE_INVISIBLE = "stateInvisible";

    public static final String ANNOT_VALUE_YES = "yes";
    public static final String ANNOT_VALUE_$$SAME$$ = "$$SAME$$";
    /**
     * Each description text ending in _OLD has a _NEW counterpart with the same middle part, so a
     * lookup can test both forms.
     */
    public static final String ANNOT_VALUE_DESC_MINUS_OLD = "-----";
    public static final String ANNOT_VALUE_DESC_PLUS_OLD = "+++++";
    public static final String ANNOT_VALUE_DESC_OK_OLD = "OKAY";
    public static final String ANNOT_VALUE_DESC_READ_OLD = "READABILITY";
    public static final String ANNOT_VALUE_DESC_MINUS_NEW = "Tonwert-minus";
    public static final String ANNOT_VALUE_DESC_PLUS_NEW = "Tonwert-plus";
    public static final String ANNOT_VALUE_DESC_OK_NEW = "Okay";
    public static final String ANNOT_VALUE_DESC_READ_NEW = "Lesbarkeit";

    /**
     * A double, so it can be used directly in geometric calculations without a cast.
     */
    public static final double ANNOT_VALUE_DEFAULT_RADIUS = 10;

    /**
     * Single-character and empty tokens plus a fallback title, shared for assembling report text.
     */
    public static final String COLON = ":";
    public static final String EMPTY_STRING = "";
    public static final String HASH = "#";
    public static final String LINE_FEED = "\n";
    public static final String NO_TITLE = "No Title";
    public static final String SPACE = " ";
}

/*
 * Classifies color space objects into a closed set of twelve named types; the private constructor
 * means only the constants below exist. fromColorSpace sorts first by class family and then within
 * it, and ColorSpaceTypeCondition compares its result with its configured type. getInstances
 * lazily creates a single static table shared by all of them.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFCIEBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFCalGrayColorSpace;
import de.ralvimex.std.pdf.color.PDFCalRGBColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColoredPatternColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFLabColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.color.PDFUncoloredPatternColorSpace;
import de.ralvimex.std.rules.TaggedString;

import java.util.Hashtable;

/**
 * PDF Color Space Types.
 * 
 */
public class PDFColorSpaceType extends TaggedString {

    /** Create a PDFColorSpaceType */
    private PDFColorSpaceType(String string) {
        super(string);
    }
    
    /** Mapping from colorspace to colorspacetype */
    public static PDFColorSpaceType fromColorSpace(PDFColorSpace colorSpace) {
        // Device spaces are told apart by equals against the three PDFBaseColorSpace constants,
        // CIE-based ones by subclass; e.g. a PDFCalRGBColorSpace passes the second family check
        // and returns CALIBRATEDRGB. Any class not listed, and null (every instanceof fails), ends
        // in a RuntimeException, so a new color-space class needs its own branch here. The
        // constants are declared further down but are set during class initialization, before an
        // outside call can run.
        if (colorSpace instanceof PDFBaseColorSpace) {
            if (PDFBaseColorSpace.DEVICEGRAY.equals(colorSpace)) {
                return DEVICEGRAY;
            } else if (PDFBaseColorSpace.DEVICERGB.equals(colorSpace)) {
                return DEVICERGB;
            } else if (PDFBaseColorSpace.DEVICECMYK.equals(colorSpace)) {
                return DEVICECMYK;
            } else 
                throw new RuntimeException("Unexpected else");
        } else if (colorSpace instanceof PDFCIEBasedColorSpace) {
            if (colorSpace instanceof PDFCalGrayColorSpace) {
                return CALIBRATEDGRAY;
            } else if (colorSpace instanceof PDFCalRGBColorSpace) {
                return CALIBRATEDRGB;
            } else if (colorSpace instanceof PDFLabColorSpace) {
                return LAB;
            } else if (colorSpace instanceof PDFICCBasedColorSpace) {
                return ICCBASED;
            } else
                throw new RuntimeException("Unexpected else");
        } else if (colorSpace instanceof PDFColoredPatternColorSpace) {
            // Pattern spaces are split into colored and uncolored by class; Separation, DeviceN
            // and Indexed follow as plain class checks.
            return COLOREDPATTERN;
        } else if (colorSpace instanceof PDFUncoloredPatternColorSpace) {
            return UNCOLOREDPATTERN;
        } else if (colorSpace instanceof PDFSeparationColorSpace) {
            return SEPARATION;
        } else if (colorSpace instanceof PDFDeviceNColorSpace) {
            return DEVICEN;
        } else if (colorSpace instanceof PDFIndexedColorSpace) {
            return INDEXED;
        } else 
            throw new RuntimeException("Unexpected else");
    }

    public static final PDFColorSpaceType DEVICEGRAY = new PDFColorSpaceType("DeviceGray");
    public static final PDFColorSpaceType DEVICERGB = new PDFColorSpaceType("DeviceRGB");
    public static final PDFColorSpaceType DEVICECMYK = new PDFColorSpaceType("DeviceCMYK");
    public static final PDFColorSpaceType DEVICEN = new PDFColorSpaceType("DeviceN");
    public static final PDFColorSpaceType SEPARATION = new PDFColorSpaceType("Separation");
    public static final PDFColorSpaceType INDEXED = new PDFColorSpaceType("Indexed");
    public static final PDFColorSpaceType UNCOLOREDPATTERN = new PDFColorSpaceType("UncoloredPattern");
    public static final PDFColorSpaceType COLOREDPATTERN = new PDFColorSpaceType("ColoredPattern");
    public static final PDFColorSpaceType ICCBASED = new PDFColorSpaceType("ICCBased");
    public static final PDFColorSpaceType LAB = new PDFColorSpaceType("LAB");
    public static final PDFColorSpaceType CALIBRATEDRGB = new PDFColorSpaceType("CalibratedRGB");
    public static final PDFColorSpaceType CALIBRATEDGRAY = new PDFColorSpaceType("CalibratedGray");
    
    private static Hashtable instances;
    
    public Hashtable getInstances() {
       // Created on first request and kept in a static field, so one table serves every type.
       if(instances==null)
          instances = new Hashtable();
       return instances;
    }


}

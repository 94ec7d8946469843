package de.ralvimex.libartcom;

import de.ralvimex.libartcom.jni.JNIIMAGE;
import de.ralvimex.libartcom.jni.JNIMisc;

/**
 * libArtCom general utilities.
 * 
 * This is a port of the libArtCom module libMisc.
 */
public class Misc extends JNIMisc {

    /**
     * Information about one individual color.
     * 
     * Transfers results from SpotColors_LookupColor()
     * to the java caller. 
     */
    public static class SpotColors_colorRec {
        /** Are the lab values given */
        public boolean labValid;
        /** Are the cmyk values given */
        public boolean cmykValid;
        /** l*a*b color value: lightness */
        public float L;
        /** l*a*b color value: axis from green to red */
        public float a;
        /** l*a*b color value: axis from blue to yellow */
        public float b;
        /** device cmyk color value: cyan component */
        public float c;
        /** device cmyk color value: magenta component */
        public float m;
        /** device cmyk color value: yellow component */
        public float y;
        /** device cmyk color value: black component */
        public float k;
        /**
         * Returns a new array in the order c, m, y, k on each call, or null if cmykValid is false.
         */
        public float[] getCMYKValue() {
            if (!cmykValid) {
                return null;
            }
            float [] cmyk = new float[4];
            cmyk[0] = c;
            cmyk[1] = m;
            cmyk[2] = y;
            cmyk[3] = k;
            return cmyk;
        }
        /**
         * Returns a new array in the order L, a, b, or null if labValid is false.
         */
        public float [] getLabValue() {
            if (!labValid) {
                return null;
            }
            float [] lab = new float[3];
            lab[0] = L;
            lab[1] = a;
            lab[2] = b;
            return lab;
        }
    }

    
    /**
     * Compute device independent lab value and device
     * dependent cmyk values for a given color.
     * 
     * @param colorName The name of the spot colour name, for
     *        which to return the CMYK values.
     * 
     * @return the L*a*b and CMYK values; the cmyk components
     *         are scaled to the range 0..1
     */
    public static SpotColors_colorRec SpotColors_LookupColor(String colorName) {
        // Layout: [0] Lab flag, [1..3] L, a, b, [4] CMYK flag, [5..8] c, m, y, k in percent. The
        // array starts all zero, so entries left untouched by the native call read as not valid.
        float [] array = new float[9];
        SpotColors_colorRec result = new SpotColors_colorRec();
        synchronized (LibArtCom.getInstance()) {
            JNI_Misc_SpotColors_LookupColor(colorName, array);
        }
        if (array[0] != 0) {
            result.labValid = true;
            result.L = array[1];
            result.a = array[2];
            result.b = array[3];
        }
        if (array[4] != 0) {
            result.cmykValid = true;
            // Percent becomes a fraction, e.g. 75 becomes 0.75. Lab values are kept unscaled.
            result.c = array[5] / 100;
            result.m = array[6] / 100;
            result.y = array[7] / 100;
            result.k = array[8] / 100;
        }
        return result;
    }
    
    /**
     * Delegates to the image module without taking the LibArtCom lock.
     */
    public static int getMaxChannels() {
        return JNIIMAGE.JNI_ChannelSet_getMaxChannels();
    }

    public static void main(String[] args) {
        System.err.println("Testing SpotColors_LookupColor()...");

        // The names differ in case, prefix and suffix. Names with no result print as unavailable.
        String [] colorNames = new String [] {
            "Magenta",
            "Process Magenta",
            "Pantone 7538 CVC",
            "Pantone 7538 CV",
            "Pantone 7538 C",
            "A color that does not exist",
            "PANTONE 101 C",
            "Pantone 101 C",
            "pantone 101 C",
            "101 C",
        };
        for (int i = 0; i < colorNames.length; ++i) {
            String colorName = colorNames[i];
            SpotColors_colorRec value = SpotColors_LookupColor(colorName);
            System.err.println("Looking up color '" + colorName + "': "
                            + "lab=" + (value.labValid ? ("(" + value.L + "," + value.a
                            + "," + value.b + ")") : "unavailable")
                            + " cmyk=" + (value.cmykValid ? ("(" + value.c + ","
                            + value.m + "," + value.y + "," + value.k + ")") : "unavailable"));
        }
    }

}

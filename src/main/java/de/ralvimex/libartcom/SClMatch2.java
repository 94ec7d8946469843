/*
 * Wraps a native ICC colour transformation. A constructor builds a handle from a source profile
 * and an optional destination profile. transformScan, transformSample and transformStream then
 * push 8-bit interleaved pixel data through that handle until destroy releases it. Every native
 * call in the class is made while holding the monitor of LibArtCom.getInstance(), so none of them
 * overlaps another call guarded by that same lock. Instances built from a master share its handle
 * and channel counts but never free it, and static helpers read profile headers and names, convert
 * one Lab colour to CMYK and turn codes into names.
 */
package de.ralvimex.libartcom;

import de.ralvimex.libartcom.jni.JNISClMatch2;
import de.ralvimex.libartcom.jni.SWIGTYPE_p_void;
import de.ralvimex.std.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SClMatch2 extends JNISClMatch2 {

    /**
     * Holder for four header codes that readProfileInfo copies out of a native call; the getters
     * just return them.
     */
    public static class ProfileInfo {

        private int clrSpace;
        private int connectionSpace;
        private int profileClass;
        private int renderingIntent;

        /**
         * Asks the native side to fill a four-byte array for the named profile. A result of 0
         * means failure and yields null; otherwise bytes 0 to 3 become colour space, connection
         * space, class and intent. The bytes are signed, so a stored value above 127 would come
         * out negative.
         */
        static public ProfileInfo readProfileInfo(String profile) {
            byte profileInfo[] = new byte[4];
            int result;
            synchronized (LibArtCom.getInstance()) {
                result = JNI_SClMatch2_GetProfileInfo(profile, profileInfo);
            }
            if (result == 0)
                return null;

            ProfileInfo info = new ProfileInfo();
            info.clrSpace = profileInfo[0];
            info.connectionSpace = profileInfo[1];
            info.profileClass = profileInfo[2];
            info.renderingIntent = profileInfo[3];
            return info;
        }

        public int getClrSpace() {
            return clrSpace;
        }

        public int getConnectionSpace() {
            return connectionSpace;
        }

        public int getProfileClass() {
            return profileClass;
        }

        public int getRenderingIntent() {
            return renderingIntent;
        }
    }


    /* rendering intents */
    public static final int RINTENT_perceptual = 0;
    public static final int RINTENT_relative = 1;
    public static final int RINTENT_saturation = 2;
    public static final int RINTENT_absolute = 3;
    public static final int RINTENT_blackCompensation = 4;
    public static final int RINTENT_absolutePerceptual = 5;
    public static final int RINTENT_absLightenerCompensation = 6;

    /* link types */
    public static final int LINKTYPE_standard = 0;
    public static final int LINKTYPE_linkICC = 1;
    public static final int LINKTYPE_inkControl = 2;
    public static final int LINKTYPE_inkSaving = 3;

    /* color spaces */
    public static final int COLORSPACE_monochrome = 0;
    public static final int COLORSPACE_rgb = 1;
    public static final int COLORSPACE_lab = 2;
    public static final int COLORSPACE_cmyk = 3;
    public static final int COLORSPACE_xyz = 4;
    public static final int COLORSPACE_invalid = 5;

    /* profile classes */
    public static final int PROFILECLASS_inputDevice = 0;
    public static final int PROFILECLASS_displayDevice = 1;
    public static final int PROFILECLASS_outputDevice = 2;
    public static final int PROFILECLASS_deviceLink = 3;
    public static final int PROFILECLASS_colorSpaceConversion = 4;
    public static final int PROFILECLASS_abstract = 5;
    public static final int PROFILECLASS_namedColor = 6;
    public static final int PROFILECLASS_unknownClass = 7;

    /**
     * Native handle of the transformation; it is null after destroy, which is what isValid
     * reports.
     */
    private SWIGTYPE_p_void transformation;
    /**
     * Non-null only for instances built from another one; such instances share the master's handle
     * and must not free it.
     */
    private SClMatch2 master = null;
    /**
     * Channel counts per sample; 0 means not yet known, which makes getSrcChannels and
     * getDstChannels ask the native side.
     */
    private int channelsSrc = 0;
    private int channelsDst = 0;
    private int rintent;

    /**
     * Throws if the native side cannot build the transformation or reports no channels on either
     * side.
     */
    public SClMatch2(String srcICCprofile, String dstICCprofile, int rintent, int linktype) throws Exception {
        createTransformation(srcICCprofile ,dstICCprofile, rintent, linktype);
    }

    public SClMatch2(String srcICCprofile, int rintent, int linktype) throws Exception {
        createTransformation(srcICCprofile, "", rintent, linktype);
    }

    /**
     * Copies the master's handle, channel counts and intent without any native call; destroy on
     * this copy only drops the reference, and the handle is freed only when the master is
     * destroyed.
     */
    public SClMatch2(SClMatch2 master) throws Exception {
        this.master = master;
        transformation = master.transformation;
        channelsSrc = master.channelsSrc;
        channelsDst = master.channelsDst;
        rintent = master.rintent;
    }

    /**
     * Adopts an existing handle as its owner: with master null, destroy on this instance frees it.
     */
    public SClMatch2(SWIGTYPE_p_void trans, int channelsSrc, int channelsDst, int rintent) {
        master = null;
        transformation = trans;
        this.channelsSrc = channelsSrc;
        this.channelsDst = channelsDst;
        this.rintent = rintent;
    }

    /**
     * Both channel counts are still 0 when this runs, so getSrcChannels and getDstChannels query
     * the native handle instead of returning the cache, and the results are then stored. rintent
     * is stored only after both counts turn out positive.
     */
    private void createTransformation(String srcICCprofile, String dstICCprofile, int rintent, int linktype) throws Exception {
        System.err.println("Creating transformation with rendering intent " + getRintentAsString(rintent));
        synchronized (LibArtCom.getInstance()) {
            transformation = JNI_SClMatch2_Create(srcICCprofile, dstICCprofile, rintent, linktype);
        }
        // A null handle means the native create call failed.
        if (transformation == null) {
            throw new Exception("Unable to create transformation from " + srcICCprofile + " and " + dstICCprofile + " with rintent " + rintent + " and linktype " + linktype);
        } else {
            channelsSrc = getSrcChannels();
            channelsDst = getDstChannels();
            if (channelsSrc <= 0) {
                throw new Exception("Something's wrong with the icc profile " + srcICCprofile + " (number of channels is " + channelsSrc + ")");
            } else if (channelsDst <= 0) {
                throw new Exception("Something's wrong with the icc profile " + dstICCprofile + " (number of channels is " + channelsDst + ")");
            } else {
                this.rintent = rintent;
            }
        }
    }

    /**
     * Frees the native handle only if this instance owns it (no master); either way the fields are
     * cleared, so repeated calls do nothing.
     */
    public void destroy() {
        if (transformation != null) {
            if (master == null) {
                synchronized (LibArtCom.getInstance()) {
                    JNI_SClMatch2_Destroy(transformation);
                }
            }
            transformation = null;
            master = null;
        }
    }

    /**
     * Plain scan: the input has channelsSrc bytes per sample and neither side is inverted.
     */
    public void transformScan(int samples, byte[] in, byte[] out) {
        transformScan(samples, in, out, false, false, false);
    }

    /**
     * Expects interleaved bytes, samples times input channels long, and writes samples times
     * channelsDst bytes into out. Zero or negative samples return at once without touching the
     * buffers.
     */
    public void transformScan(int samples, byte[] in, byte[] out, boolean inIsGray, boolean invertIn, boolean invertOut) {

        if (samples <= 0)
            return;

        // Gray input carries one byte per sample whatever the source profile. For example, 100
        // samples from a CMYK source need in.length of at least 400, or 100 when inIsGray is set.
        int channelsIn = (inIsGray ? 1 : channelsSrc);

        /* we have to check if the input buffer is large enough */
        if (in.length < samples * channelsIn) {
            throw new ArrayIndexOutOfBoundsException("The input scan buffer with " + in.length + " bytes is too small for " + samples + " samples of " + channelsIn + " bytes!");
        }

        /* we have to check if the output buffer is large enough */
        if (out.length < samples * channelsDst) {
            throw new ArrayIndexOutOfBoundsException("The output scan buffer with " + out.length + " bytes is too small for " + samples + " samples of " + channelsDst + " bytes!");
        }

        synchronized (LibArtCom.getInstance()) {
            // The boolean options travel to the native call as 0 or 1.
            JNI_SClMatch2_TransformScanInterleaved(transformation, samples,
                    (inIsGray ? 1 : 0), (invertIn ? 1 : 0), (invertOut ? 1 : 0),
                    in, out);
        }
    }

    /**
     * Converts one colour given as fractions from 0 to 1. Each input is scaled to a byte, run
     * through a one-sample scan, and each output byte is mapped back to 0 to 1. The inverse flag
     * is passed on as the invert-input option. sampleIn needs at least channelsSrc entries and
     * sampleOut at least channelsDst.
     */
    public void transformSample(double[] sampleIn, double[] sampleOut, boolean inverse) {
        byte[] in = new byte[channelsSrc];
        byte[] out = new byte[channelsDst];
        int i;

        // 255 times the value is truncated toward zero and then narrowed: 0.5 gives 127, and 1.0
        // gives 255, whose low eight bits are stored as byte -1.
        for (i = 0; i < channelsSrc; i++)
            in[i] = ((byte) (short) ((double) 255 * sampleIn[i]));

        synchronized (LibArtCom.getInstance()) {
            JNI_SClMatch2_TransformScanInterleaved(transformation,
                    1, 0, (inverse ? 1 : 0), 0,
                    in, out);
        }

        // Masking with 0xff reads the byte as unsigned, so byte -1 becomes 255 and then 1.0; the
        // quotient is computed in float and widened to double.
        for (i = 0; i < channelsDst; i++)
            sampleOut[i] = (((float) ((short) out[i] & (short) 0xff)) / (float) 255);
    }

    /**
     * Transforms n samples with the transformation's own channel counts and no gray or inversion
     * options.
     */
    public void transformStream(InputStream is, OutputStream os, int n) throws IOException {
        transformStream(is, os, n, false, false, false, 0, 0);
    }

    /**
     * Reads n samples from is in chunks, transforms each chunk and writes it to os, then closes
     * os. Samples split across reads are carried over: their leftover bytes are moved to the front
     * of the buffer and completed by the next read.
     */
    public void transformStream(InputStream is, OutputStream os, int n,
            boolean inIsGray, boolean invertIn, boolean invertOut,
            int inChannels, int outChannels) throws IOException {
        int bufsizeIn, bufsizeSamples, bufsizeOut;
        int count, countIn = 0, countOut = 0, toread;
        // Zero or negative channel arguments fall back to the transformation's own counts.
        int channelsIn = (inChannels > 0 ? inChannels : channelsSrc);
        int channelsOut = (outChannels > 0 ? outChannels : channelsDst);

        // At most 20000 samples are buffered at once, so a large n does not need one huge array.
        bufsizeSamples = (n > 20000 ? 20000 : n);

        bufsizeIn = bufsizeSamples * channelsIn;
        bufsizeOut = bufsizeSamples * channelsOut;
        byte in[] = new byte[bufsizeIn];
        byte out[] = new byte[bufsizeOut];

        int i, samples;
        while (n > 0) {
            // Example with n of 50000 and 4 channels: the buffer holds 80000 bytes. The first two
            // passes read full buffers and leave n at 10000, so the third pass asks for only 40000
            // bytes.
            toread = bufsizeIn - countIn;
            // When the whole remainder fits in the buffer, the read is limited to the bytes still
            // owed and done with readExactly; otherwise the other StreamUtils reader fills the
            // rest of the buffer.
            if (toread + countIn > n * channelsIn) {
                toread = n * channelsIn - countIn;
                count = StreamUtils.readExactly(is, in, countIn, toread);
            }
            else
                count = StreamUtils.readExactlyIgnoringErrorsOnLastByte(is, in, countIn, toread, inChannels);

            // A read that yields no bytes before all n samples are done ends with an IOException.
            if (count <= 0)
                throw new IOException("Unexpected end of input stream.");

            countIn += count;

            // Only complete samples are transformed; for example, 10 bytes with 4 channels give 2
            // samples and leave 2 bytes over.
            samples = countIn / channelsIn;
            if (samples >= 1) {
                transformScan(samples, in, out, inIsGray, invertIn, invertOut);

                /* calculate number of bytes left in input buffer */
                countIn -= samples * channelsIn;
                countOut = samples * channelsOut;

                /* write output data */
                os.write(out, 0, countOut);

                // n counts the samples still owed, so the loop ends once all of them have been
                // written.
                n -= samples;

                /* move rest of the data to the buffer front */
                for (i = 0; i < countIn; i++)
                    in[i] = in[samples * channelsIn + i];
            }
        }

        // The caller's output stream is closed here, including when n was 0 and nothing was
        // written.
        os.close();
    }

    public boolean isValid() {
        return transformation != null;
    }

    /**
     * Unlike the channel getters, these are not cached; each call asks the native side.
     */
    public int getSrcColorSpace() {
        synchronized (LibArtCom.getInstance()) {
            return JNI_SClMatch2_GetSrcColorSpace(transformation);
        }
    }

    public int getDstColorSpace() {
        synchronized (LibArtCom.getInstance()) {
            return JNI_SClMatch2_GetDstColorSpace(transformation);
        }
    }

    /**
     * Codes outside the COLORSPACE constants give "unknown".
     */
    public static String getColorSpaceName(int cs) {
        switch (cs) {
            case COLORSPACE_monochrome:
                return "monochrome";
            case COLORSPACE_rgb:
                return "rgb";
            case COLORSPACE_lab:
                return "lab";
            case COLORSPACE_cmyk:
                return "cmyk";
            case COLORSPACE_xyz:
                return "xyz";
            case COLORSPACE_invalid:
                return "invalid";
        }
        return "unknown";
    }

    /**
     * Looks the colour space code up in a table: 1 for monochrome, 3 for rgb, lab and xyz, 4 for
     * cmyk and -1 for invalid. Codes outside 0 to 5 throw ArrayIndexOutOfBoundsException.
     */
    public static int getColorSpaceChannels(int cs) {
        int channels[] = {1, 3, 3, 4, 3, -1};
        return channels[cs];
    }

    public String getSrcColorSpaceName() {
        return getColorSpaceName(getSrcColorSpace());
    }

    public String getDstColorSpaceName() {
        return getColorSpaceName(getDstColorSpace());
    }

    /**
     * Returns the cached count when it is positive; otherwise it queries the native handle without
     * storing the answer.
     */
    public int getSrcChannels() {
        if (channelsSrc <= 0) {
            synchronized (LibArtCom.getInstance()) {
                return JNI_SClMatch2_GetSrcChannels(transformation);
            }
        }
        return channelsSrc;
    }

    public int getDstChannels() {
        if (channelsDst <= 0) {
            synchronized (LibArtCom.getInstance()) {
                return JNI_SClMatch2_GetDstChannels(transformation);
            }
        }
        return channelsDst;
    }

    /**
     * Maps the link type codes 0, 1, 7 and 8 onto the LINKTYPE constants; any other code becomes
     * LINKTYPE_standard.
     */
    public static int oldLinkTypeToNewLinkType(int old) {
        switch (old) {
            case 0:
                return LINKTYPE_standard;
            case 1:
                return LINKTYPE_linkICC;
            case 7:
                return LINKTYPE_inkControl;
            case 8:
                return LINKTYPE_inkSaving;
            default:
                return LINKTYPE_standard;
        }
    }

    public static int stringToLinkType(String str) {
        synchronized (LibArtCom.getInstance()) {
            return JNI_SICCbase_StringToLinkType(str);
        }
    }

    /**
     * Returns the profile name that the native side writes into a zero-terminated buffer, or null
     * when that call returns 0.
     */
    public static String getProfileName(String filename) {

        byte[] buffer = new byte[512];

        synchronized (LibArtCom.getInstance()) {
            // Only length minus 1 bytes are offered, so the last byte of the freshly zeroed array
            // stays a terminator.
            if (JNI_SICCbase_GetProfileName(filename, buffer, buffer.length - 1) != 0) {
                int len;
                for (len = 0; (len < buffer.length) && (buffer[len] != 0); len++)
                    ;
                // The bytes up to the first zero are decoded with the platform default charset.
                return new String(buffer, 0, len);
            }
        }

        return null;
    }

    public int getRintent() {
        return rintent;
    }

    public static String getRintentAsString(int ri) {
        switch (ri) {
            case RINTENT_perceptual:
                return "Perceptual";
            case RINTENT_relative:
                return "Relative";
            case RINTENT_saturation:
                return "Saturation";
            case RINTENT_absolute:
                return "Absolute";
            case RINTENT_blackCompensation:
                return "BlackCompensation";
            case RINTENT_absolutePerceptual:
                return "AbsolutePerceptual";
            case RINTENT_absLightenerCompensation:
                return "AbsLightenerCompensation";
            default:
                return "unknown";
        }
    }

    /**
     * Returns the four CMYK values divided by 100, so a native 40.0 becomes 0.4, or returns null
     * when the native call reports failure. main passes null as the profile when no destination
     * was given.
     */
    public static float[] LabToCMYK(float L, float a, float b, String profile) {
        float cmyk[] = new float[4];
        int success;

        synchronized (LibArtCom.getInstance()) {
            success = JNI_SClMatch2_LabToCMYK(L, a, b, profile, cmyk);
        }
        if (success != 0) {
            cmyk[0] = cmyk[0] / 100.0f;
            cmyk[1] = cmyk[1] / 100.0f;
            cmyk[2] = cmyk[2] / 100.0f;
            cmyk[3] = cmyk[3] / 100.0f;
            return cmyk;
        }
        return null;
    }

    /**
     * Demo: with six arguments it transforms one CMYK sample between two profiles using intent 0
     * (perceptual). With any argument count it then converts a fixed Lab colour to CMYK.
     */
    public static void main(String[] args) throws Exception {

        // The usage text is printed, but execution continues into the Lab test.
        if (args.length != 6) {
            System.err.println("This is a test for SClMatch2.");
            System.err.println("The test consists of a color transformation of a CMYK color sample.");
            System.err.println("Parameters are two file names of ICC profiles and a color sample.");
            System.err.println("usage: SClMatch2 <srcICC> <dstICC> <c> <m> <y> <k>");
            System.err.println("");
            System.err.println("srcICC   filename of the source ICC profile (must be CMYK)");
            System.err.println("dstICC   filename of the destination ICC profile (must be CMYK)");
            System.err.println("c        cyan    value (range 0 to 255)");
            System.err.println("m        magenta value (range 0 to 255)");
            System.err.println("y        yellow  value (range 0 to 255)");
            System.err.println("k        black   value (range 0 to 255)");
        }

        String dstICC = null;
        if (args.length == 6) {
            String srcICC = args[0];
            dstICC = args[1];
            SClMatch2 trans;
            byte[] in = new byte[4];
            // Values from 0 to 255 keep their low eight bits, so 200 is stored as byte -56.
            in[0] = ((byte) Integer.valueOf(args[2]).shortValue());
            in[1] = ((byte) Integer.valueOf(args[3]).shortValue());
            in[2] = ((byte) Integer.valueOf(args[4]).shortValue());
            in[3] = ((byte) Integer.valueOf(args[5]).shortValue());

            System.err.println("srcICC=" + getProfileName(srcICC));
            System.err.println("dstICC=" + getProfileName(dstICC));

            trans = new SClMatch2(srcICC, dstICC, 0, LINKTYPE_standard);

            if (trans.isValid()) {
                byte[] out = new byte[4];
                trans.transformScan(1, in, out);

                // Masking with 0xff prints each output byte as a value from 0 to 255.
                System.err.println("result: " + (0xff & (short) out[0]) + " " + (0xff & (short) out[1]) + " " + (0xff & (short) out[2]) + " " + (0xff & (short) out[3]));

                trans.destroy();
            }
        }


        System.err.println("");
        System.err.println("Now running a test for converting a single Lab value to CMYK,");
        if (dstICC == null)
            System.err.println("using the default profile:");
        else
            System.err.println("using the specified destination profile:");

        float cmyk[] = LabToCMYK(46.6667f, -12f, -31f, dstICC);
        if (cmyk == null)
            System.err.println("Conversion failed. Possibly missing license package ACMM?");
        else
            System.err.println("Lab [ " + 46.6667 + ", " + -12 + ", " + -31 + " ] -> CMYK [ " + cmyk[0] + ", " + cmyk[1] + ", " + cmyk[2] + ", " + cmyk[3] + " ]");
    }
}

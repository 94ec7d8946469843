package de.ralvimex.libartcom;

import de.ralvimex.libartcom.jni.JNIIMAGE;
import de.ralvimex.libartcom.jni.SWIGTYPE_p_void;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Scales an image scan by scan through a chain of native filters
 * (scaling, sharpening, gradation, inversion).
 * <p>
 * Scans are put in with putScan; the filtered scans can be read from the
 * top down by calling getScan repeatedly.
 */
public class ImageScalingFilter extends JNIIMAGE {
    /**
     * putfilter is the head of the native chain that takes input scans. outfilter is the tail that
     * yields output scans. destscan holds one output scan.
     */
    protected SWIGTYPE_p_void putfilter;
    protected SWIGTYPE_p_void outfilter;
    protected SWIGTYPE_p_void destscan;
    protected int oldWidth, newWidth;
    protected int oldHeight, newHeight;
    protected int components;
    protected boolean zeroIsWhite;
    protected boolean noFilter;

    /**
     * @param oldWidth
     * @param oldHeight
     * @param components
     * @param newWidth
     * @param newHeight
     * @param intensity
     *            sharpening intensity, used if between 0 and 1
     * @param gradation sharpening filter, used if intensity is out of range
     * @throws Exception
     */
    public ImageScalingFilter(int oldWidth, int oldHeight, int components, int newWidth, int newHeight,
                              double intensity, String gradation, 
                              boolean zeroIsWhite, boolean quickScaling,
                              boolean noFilter, boolean avoidWhite) throws Exception {
        this.oldWidth = oldWidth;
        this.oldHeight = oldHeight;
        this.newWidth = newWidth;
        this.newHeight = newHeight;
        this.components = components;
        this.zeroIsWhite = zeroIsWhite;
        this.noFilter = noFilter;
        // With noFilter no native objects are created, and the target size is forced to the source
        // size so scans pass through unchanged.
        if (noFilter) {
            this.newWidth = oldWidth;
            this.newHeight = oldHeight;
        } else {
            synchronized (LibArtCom.getInstance()) {
                // Each create call wraps the previous filter, so outfilter is always the current
                // tail. The order is: put, scale, sharpen, invert.
                putfilter = JNI_VPutFilt_Create(oldWidth, oldHeight, components);
                outfilter = putfilter;
                if (outfilter == null) throw new Exception("VPutFilt_Create() returned NULL.");
                // The scaler is only added when the size differs.
                if (oldWidth != newWidth || oldHeight != newHeight) {
                    outfilter = JNI_VScale_Create(outfilter, quickScaling ? 1 : 0, newWidth, newHeight);
                    if (outfilter == null) throw new Exception("VScale_Create() returned NULL.");
                }
                // Intensity in [0, 1] selects intensity sharpening. Otherwise a non-null gradation
                // selects gradation sharpening. Otherwise, e.g. intensity -1 with a null
                // gradation, there is no sharpening.
                if (intensity >= 0.0 && intensity <= 1.0) {
                    outfilter = JNI_VSharpen_CreateWithIntensity(outfilter, 1, intensity);
                    if (outfilter == null) throw new Exception("VSharpen_CreateWithIntensity() returned NULL.");
                } else if (gradation != null) {
                    outfilter = JNI_VSharpen_Create(outfilter, 1, gradation, avoidWhite ? 1 : 0);
                    if (outfilter == null) throw new Exception("VSharpen_Create() returned NULL.");
                }
                // The inversion stage is added last. putScan passes the same flag to the input
                // filter.
                if (zeroIsWhite) {
                    outfilter = JNI_VGrada_Create(outfilter, "INVERT");
                    if (outfilter == null) throw new Exception("VGrada_Create() returned NULL.");
                }
                // The chain must be allocated before the output scan is created. The scan is sized
                // for components × newWidth.
                if (JNI_VBasis_Allocate(outfilter) == 0) throw new Exception("VBasis_Allocate() failed.");
                destscan = JNI_VBasis_CreateCTScan(outfilter, components, newWidth);
                if (destscan == null) throw new Exception("VBasis_CreateCTScan() returned NULL.");
            }
        }
    }

    /**
     * Use when finished to free resources
     */
    public void destroy() {
        // Nothing native was allocated in noFilter mode. After a first call, a second one finds
        // only nulls and calls nothing native.
        if (noFilter) {
            return;
        }
        synchronized (LibArtCom.getInstance()) {
            if (destscan != null) JNI_SScan_Destroy(destscan);
            destscan = null;
            if (outfilter != null) JNI_VBasis_Dispose(outfilter);
            putfilter = null;
            outfilter = null;
        }
    }

    /**
     * Puts one scan of the source image into the filter chain.
     * 
     * @param scan
     *            the interleaved source scan.
     * @throws Exception
     */
    public void putScan(byte scan[]) throws Exception {
        synchronized (LibArtCom.getInstance()) {
            // A nonzero result is failure. The scan must hold oldWidth × components interleaved
            // bytes.
            if (JNI_VPutFilt_PutInterleavedScan(putfilter, (zeroIsWhite ? 1 : 0), scan) != 0) {
                throw new Exception("VPutFilt_PutInterleavedScan() failed.");
            }
        }
    }

    /**
     * @param scan pointer to scan
     * @return true if a line was available, else false
     */
    public boolean getScan(byte scan[]) {
        synchronized (LibArtCom.getInstance()) {
            // One input scan can yield zero or several output scans, so callers loop until this
            // returns false.
            if (JNI_VBasis_ScansAvailable(outfilter, 1) == 0) {
                return false;
            }
            if (JNI_VBasis_GetScan(outfilter, destscan) == 0) {
                return false;
            }
            // The scan must hold newWidth × components bytes.
            JNI_SScan_ComposeInterleaved(destscan, components, newWidth, scan);
        }
        return true;
    }

    /**
     * Reads oldHeight raw interleaved scans with no header, top down, and writes either the
     * filtered scans or the unchanged input.
     */
    public void filterImage(InputStream input, OutputStream output) throws Exception {
        // e.g. 100 pixels × 3 components = 300 bytes per scan.
        int oldScanLength = oldWidth * components;
        int newScanLength = newWidth * components;
        byte[] inputScan = new byte[oldScanLength];
        byte[] outputScan = new byte[newScanLength];
        
        // top down
        int count = 0;
        for (int yOld = 0; yOld < oldHeight; yOld++) {
            int sum = 0;
            while (true) {
                int n;
                // On the last line the final byte is read on its own, so a stream that ends one
                // byte short is still accepted.
                if (yOld == oldHeight - 1) {
                    // For the last line, read all but the final byte first
                    // and then the final byte separately.
                    int remaining = oldScanLength - sum - 1;
                    // When only the final byte is left, remaining is 0 or less and no bulk read is
                    // made.
                    if (remaining > 0) {
                        n = input.read(inputScan, sum, remaining);
                    } else {
                        n = 0;
                    }
                    int extra = 0;
                    try {
                        // Any exception from this read is swallowed, leaving extra at 0.
                        extra = input.read(inputScan, sum + n, 1);
                    } catch (Exception e) {
                        // A failing read of the final byte is ignored.
                    }
                    // With 3 components and 300 bytes, a missing byte 299 is copied from byte 296.
                    // A line of a single pixel gets no substitute.
                    if (extra == 1) {
                        n++;
                    } else if (oldScanLength > components) {
                        // The final byte is missing: duplicate the byte one
                        // pixel before it.
                        inputScan[oldScanLength - 1] = inputScan[oldScanLength - components - 1];
                        n++;
                    }
                } else {
                    n = input.read(inputScan, sum, oldScanLength - sum);
                }
                
                // End of stream (-1) or a zero-length read fails the whole image.
                if (n <= 0) {
                    throw new IOException("Unexpected end of stream.");
                }
                sum += n;
                if (sum >= oldScanLength) {
                    if (noFilter) {
                        output.write(inputScan, 0, oldScanLength);
                    } else {
                        putScan(inputScan);
                        // All output scans ready after this input are written before the next scan
                        // is read.
                        while (getScan(outputScan)) {
                            output.write(outputScan, 0, newScanLength);
                            count += newScanLength;
                        }
                    }
                    break;
                }
            }
        }
        // The output must total newWidth × components × newHeight bytes, e.g. 50 × 3 × 40 = 6000.
        // Output in noFilter mode is not counted or checked.
        if (!noFilter && count != newScanLength * newHeight) {
            throw new Exception("unexpected data length after scaling an image: "
                    + (newScanLength * newHeight) + " bytes expected, " + count + " bytes written, old Size: "
                    + oldWidth + "*" + oldHeight + ", new Size: " + newWidth + "*" + newHeight + ", components: "
                    + components);
        }
    }
}

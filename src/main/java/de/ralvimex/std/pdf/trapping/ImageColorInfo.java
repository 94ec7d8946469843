/*
 * Reduces an image XObject to a small 8-bit-per-component sample buffer and gathers colour
 * statistics from it. calculateColorInfo runs createDownsampledImage once, guarded by the
 * calculated flag. It then walks the buffer, optionally keeping only pixels whose page position
 * lies inside the given bounding boxes, and hands sums and a histogram to the inherited
 * calculateColorInfo. createDownsampledImage expands indexed colours through the lookup table and
 * scales rows through ImageScalingFilter. When the image has a soft mask it calls
 * preblendDownsampledImage, which scales the mask to the same size and blends it into the samples.
 * The downsampled fields are shared state: the creation step writes them and the statistics pass
 * reads them.
 */
package de.ralvimex.std.pdf.trapping;

import de.ralvimex.libartcom.ImageScalingFilter;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFCIEBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObjectFactory;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.SetOfBoundingBoxes;
import de.ralvimex.std.ps.filter.ExternalPSDecodeFilter;
import de.ralvimex.std.ps.filter.PS8BitSampleInputStream;
import de.ralvimex.std.ps.filter.PSSampleStream;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Calculates the statistic color information of an image.
 * Before its statistics are calculated, the image is scaled
 * down to a resolution of 150 dpi to improve performance.
 */
public class ImageColorInfo extends ColorInfo {
    
    /**
     * Target resolution in pixels per point: 150 dpi divided by 72 points per inch.
     */
    private static double DOWNSAMPLED_RESOLUTION = 150.0 / 72.0;
    
    /**
     * Row-major samples, top row first, with components interleaved per pixel; its length is
     * components * downsampledImageWidth * downsampledImageHeight once built.
     */
    byte[] downsampledImage;
    
    /**
     * Both sizes stay zero when creation returns early, so the statistics loops visit no pixels.
     */
    int downsampledImageWidth;
    int downsampledImageHeight;
    
    /**
     * Components per pixel in the buffer; for an indexed image this is the base space's count, not
     * one.
     */
    int components;
    
    /**
     * Starts as the image's colour space and is replaced by the indexed base or the ICC alternate,
     * so it always describes the buffer's samples.
     */
    PDFColorSpace downsampledImageCS;
    
    
    /**
     * Only stores the XObject; no sample is read until calculateColorInfo is first called.
     */
    public ImageColorInfo(XObject image) {
        
        super(image);
    }
    
    
    /**
     * Create a downsampled image. The downsampled image has an 
     * 8-bit/component format and a resolution of 150 dpi.
     */
    private void createDownsampledImage() 
            throws PDFInvalidObjectException, PDFIOException {
        
        // The wrapped object is expected to be an image XObject; these casts fail otherwise.
        XObject xObject = (XObject)object;
        PDFImageXObject image = (PDFImageXObject)xObject.getXObject();
        
        // Image masks, undecodable filters and non-8-bit images all leave the buffer null and both
        // sizes zero, so the statistics come from zero pixels.
        if (image.isImageMask()) {
            // that was the easy case...
            return;
        }
        
        if (!image.canDecode()) {
            // we don't handle complicated filter combinations
            return;
        }
        
        int bits = (int)image.getBitsPerComponent().getInt();
        if (bits != 8) {
            // we only handle 8-bit images
            return;
        }
        
        downsampledImageCS = image.getColorSpace();
        
        int width = (int)image.getWidth().getInt();
        int height = (int)image.getHeight().getInt();
        
        if (width < 0 || height < 0) {
            throw new PDFInvalidObjectException(
                "Invalid image size " + width + " x " + height + ".");
        }
        
        // Read after the early returns, so components stays zero when those returns are taken.
        components = downsampledImageCS.getComponents();
        
        byte[] lookup = null;
        int hival = -1;
        
        if (downsampledImageCS instanceof PDFIndexedColorSpace) {
            // unpack indexed color space
            PDFIndexedColorSpace ics = 
                (PDFIndexedColorSpace)downsampledImageCS;
            PDFColorSpace base = ics.getBase();
            components = base.getComponents();
            hival = ics.getHighVal();
            lookup = ics.getLookupTable();
            // Expected length is (hival + 1) * components, e.g. hival 255 with an RGB base gives
            // 768 bytes.
            if ((hival + 1) * components != lookup.length) {
                String message = "Lookup table for indexed color" +
                        " space has " + lookup.length + " elements instead" +
                        " of expected " + components * (hival + 1)
                        + " elements.";
                // A shorter table cannot serve every index and is rejected; a longer one is only
                // reported.
                if ((hival + 1) * components >= lookup.length) {
                    throw new PDFInvalidObjectException(message);
                }
                System.err.println(message);
                System.err.println("This error is ignored.");
                // The usable index range is recomputed from the real table size, e.g. 900 bytes
                // with 3 components gives hival 299.
                hival = lookup.length / components - 1;
            }
            // From here on, the buffer holds base-space colours, not palette indices.
            downsampledImageCS = base;
        }
        
        double[] decode;
        
        // An ICC image takes its alternate space and gets no decode array; any other space takes
        // the image's Decode array for the sample reader.
        if (downsampledImageCS instanceof PDFICCBasedColorSpace) {
            // use color space's alternate
            decode = null;
            downsampledImageCS = 
                ((PDFICCBasedColorSpace)downsampledImageCS).getAlternate();
        }
        else {
            // use the image's decode array
            decode = image.getDecode().getDoubleArray();
        }
        
        // Returns after components is set but before the sizes are set, so the statistics pass
        // still sees a zero-sized buffer.
        if (downsampledImageCS instanceof PDFCIEBasedColorSpace) {
            // CIE-based color spaces are not supported
            return;
        }

        
        // now, the samples:
        InputStream imageStream = image.getContent(true);
        // Every sample is delivered as one byte, with the decode array applied when one was
        // chosen.
        InputStream is;
        try {
            is = new PS8BitSampleInputStream(
                imageStream, 
                8, 
                decode);
        }
        catch (IOException ioe) {
            throw new PDFIOException(
                "Error while creating PSSampleStream", ioe);
        }
        
        XObject.ImageXObjectDescriptor descriptor = 
            (XObject.ImageXObjectDescriptor)xObject.getDescriptorBean();
        
        // Both resolutions are taken as values per point, the same unit as DOWNSAMPLED_RESOLUTION.
        double resX = descriptor
            .getHorizontalResolution(null)
            .getValue(DistanceUnit.POINT);
        double resY = descriptor
            .getVerticalResolution(null)
            .getValue(DistanceUnit.POINT);
        
        // A factor above 1 means the image is finer than the target, e.g. a resX of 300/72 gives
        // 2.0 and halves the width.
        double downsampleFactorX = resX / DOWNSAMPLED_RESOLUTION;
        double downsampleFactorY = resY / DOWNSAMPLED_RESOLUTION;
        
        // If the resolution is already too low, keep the original size
        // instead of scaling the image up:
        if (downsampleFactorX < 1.0 || width / downsampleFactorX < 1.0) {
            downsampledImageWidth = width;
        }
        else {
            // Truncates, e.g. 1001 pixels at factor 2.0 gives 500 columns.
            downsampledImageWidth = (int)(width / downsampleFactorX);
        }
        
        if (downsampleFactorY < 1.0 || height / downsampleFactorY < 1.0) {
            downsampledImageHeight = height;
        }
        else {
            downsampledImageHeight = (int)(height / downsampleFactorY);
        }
        
        // Computed in long so the size check itself cannot overflow; both the full input scanline
        // and the output buffer must fit in an int.
        if ((long)components * width > Integer.MAX_VALUE
                || (long)components * downsampledImageWidth
                    * downsampledImageHeight > Integer.MAX_VALUE) {
            throw new PDFInvalidObjectException(
                "Image size " + width + " x " + height + " is too large.");
        }
        
        // allocate memory for downsampled image:
        downsampledImage = 
            new byte[components * downsampledImageWidth * downsampledImageHeight];
        
        try {
            // With no size change and no palette, the decoded stream already has the buffer's
            // layout and is read in one go.
            if (width == downsampledImageWidth && height == downsampledImageHeight
                    && lookup == null) {
                // no scaling, no lookup: just read
                int n = StreamUtils.readExactly(is, downsampledImage);
                // A stream that ends early is rejected here rather than leaving trailing zeros in
                // the statistics.
                if (n < downsampledImage.length) {
                    throw new PDFIOException("Image stream too short.");
                }
            }
            else {
                // read and downsample the image:
                ImageScalingFilter scalingFilter =
                    new ImageScalingFilter(
                        width,
                        height,
                        components, 
                        downsampledImageWidth,
                        downsampledImageHeight,
                        -1.0,
                        null,
                        downsampledImageCS.equals(PDFBaseColorSpace.DEVICEGRAY),
                        false,
                        false,
                        true);
                
                // allocate memory for downsampled image:
                downsampledImage = 
                    new byte[components * downsampledImageWidth * downsampledImageHeight];
                
                
                // Next buffer row that the scaling filter will fill.
                int downsampledImageY = 0;
                int scanlineLength = width * components;
                int downsampledScanlineLength = 
                    downsampledImageWidth * components;
               
                // allocate memory for scanlines:
                byte[] buffer1 = new byte[scanlineLength];
                // Holds one row of palette indices, one byte per pixel; used only for indexed
                // images.
                byte[] buffer2 = null;
                byte[] buffer3 = new byte[downsampledScanlineLength]; 

                // Both paths fill buffer1 with one full-width row of colour samples before it is
                // passed to the filter.
                if (lookup != null) {
                    // indexed color space: second buffer needed
                    buffer2 = new byte[width];
                }
                
                // Counts clamped palette indices across the whole image so the warning is printed
                // once.
                int indexOutOfRange = 0;
                for (int y = 0; y < height; y++) {
                    if (lookup == null) {
                        int count;
                        // Only the last row goes through the tolerant read; any earlier short read
                        // fails at once.
                        if (y == height - 1) {
                            count = StreamUtils.readExactlyIgnoringErrorsOnLastByte(
                                    is, buffer1, 0, scanlineLength, components);
                        }
                        else {
                            count = StreamUtils.readExactly(is, buffer1, 0, scanlineLength);
                        }
                        if (count < scanlineLength) {
                            throw new PDFIOException("Image stream too short.");
                        }
                    }
                    else {
                        int count;
                        if (y == height - 1) {
                            count = StreamUtils.readExactlyIgnoringErrorsOnLastByte(
                                    is, buffer2, 0, width, 1);
                        }
                        else {
                            count = StreamUtils.readExactly(is, buffer2, 0, width);
                        }
                        if (count < width) {
                            throw new PDFIOException("Image stream too short.");
                        }
                        
                        // Each index byte selects components consecutive table bytes, e.g. index 5
                        // with 3 components copies lookup[15..17] to pixel i.
                        for (int i = 0; i < count; i++) {
                            int index = 0xFF & buffer2[i];
                            // Indices above hival are clamped to the last table entry instead of
                            // failing.
                            if (index > hival) {
                                index = hival;
                                indexOutOfRange++;
                            }
                            int offset1 = i * components;
                            int offset2 = index * components;
                            for (int j = 0; j < components; j++) {
                                buffer1[offset1 + j] = lookup[offset2 + j];
                            }
                        }
                    }
                    // The filter may hold rows back or emit several at once, so every available
                    // output row is drained after each input row.
                    scalingFilter.putScan(buffer1);
                    while(scalingFilter.getScan(buffer3)) {
                        System.arraycopy(
                            buffer3, 
                            0, 
                            downsampledImage, 
                            downsampledImageY * downsampledScanlineLength,
                            downsampledScanlineLength);
                        downsampledImageY++;
                        // Stops at the buffer's last row so extra filter output is not written
                        // past the buffer.
                        if (downsampledImageY >= downsampledImageHeight) {
                            break;
                        }
                    }
                }
                if (indexOutOfRange > 0) {
                    System.err.println(
                        "An image with an indexed color spaces has " 
                        + indexOutOfRange 
                        + " pixels using invalid index values. " +
                        "Ignoring this error.");
                }
                // Releases the filter once all input rows have been fed.
                scalingFilter.destroy();
            }
            
            // cleanup any filters such as an ExternalPSDecodeFilter:
            if (imageStream instanceof ExternalPSDecodeFilter) {
                ExternalPSDecodeFilter filter = 
                    (ExternalPSDecodeFilter)imageStream;
                filter.cleanup();
            }
            
            // Preblending needs the complete buffer at its final size, so it runs only after all
            // rows are written.
            PDFStream smask = image.getSMask();
            if (smask != null) {
                preblendDownsampledImage(smask);
            }
        }
        catch(IOException e) {
            throw new PDFIOException("Error while reading image stream", e);
        }
        catch(PDFIOException e) {
            throw e;
        }
        catch(PDFInvalidObjectException e) {
            throw e;
        }
        catch(Exception e) {
            throw new PDFIOException("scaling image failed: " + e);
        }
    }
    
    /**
     * Replace downsampledImage with the result of preblending it by the SMask.
     * This algorithm considers matte values. The SMask is scaled to the
     * size of the downsampled image first.
     */
    void preblendDownsampledImage(PDFStream smask) throws Exception {
        // Matte components are scaled from 0..1 to 0..255, e.g. 0.5 becomes 127.
        int[] matte = null;
        PDFObject obj = smask.get(PDFImageXObjectFactory.MATTE);
        if (obj instanceof PDFArray) {
            PDFArray array = (PDFArray)obj;
            matte = new int[array.size()];
            for (int i = 0; i < array.size(); i++) {
                matte[i] = (int)(255 * ((PDFNumber)array.get(i)).getDouble());
            }
        }
        // now, the samples:
        PDFArray decodeArray = (PDFArray)smask.get(PDFImageXObject.KEY_Decode);
        // Without a Decode entry the mask uses the identity mapping [0 1].
        double[] decode;
        if (decodeArray == null) {
            decode = new double[2];
            decode[0] = 0.0;
            decode[1] = 1.0;
        }
        else {
            decode = decodeArray.getDoubleArray();
        }
        InputStream smaskImageStream = smask.getContent(true);
        InputStream is;
        // Other mask depths go through PSSampleStream with the mask width, so each row is expanded
        // to 8 bits per sample.
        int bits = (int)((PDFNumber)smask.get(PDFName.BITSPERCOMPONENT)).getInt();
        try {
            // The mask is read at its own depth and expanded to 8 bits. No sample stream reads 16
            // bits, so a 16-bit mask still goes through the 8-bit reader.
            is = bits == 8 || bits == 16 ? new PS8BitSampleInputStream(
                smaskImageStream, 
                8, 
                decode) : new PSSampleStream(smaskImageStream, bits, 8, decode,
                (int)((PDFNumber)smask.get(PDFName.WIDTH)).getInt());
        }
        catch (IOException ioe) {
            throw new PDFIOException(
                "Error while creating PSSampleStream", ioe);
        }
        
        // The mask has its own size, which may differ from the image's.
        final int oldSMaskWidth = 
            (int)((PDFNumber)smask.get(PDFName.WIDTH)).getInt();
        final int oldSMaskHeight = 
            (int)((PDFNumber)smask.get(PDFName.HEIGHT)).getInt();
        
        if (oldSMaskWidth < 0 || oldSMaskHeight < 0) {
            throw new PDFInvalidObjectException(
                "Invalid SMask size " + oldSMaskWidth + " x "
                + oldSMaskHeight + ".");
        }
        
        // The mask is scaled to exactly the buffer's width and height so that mask pixel i lines
        // up with buffer pixel i; one flag follows the mask's Interpolate entry.
        ImageScalingFilter scalingFilter =
            new ImageScalingFilter(
                oldSMaskWidth,
                oldSMaskHeight,
                1, 
                downsampledImageWidth,
                downsampledImageHeight,
                -1.0,
                null,
                true,
                !PDFBoolean.TRUE.equals(smask.get(PDFName.INTERPOLATE)),
                false,
                true);
        
        // allocate memory for downsampled image:
        byte[] scaledImage = 
            new byte[downsampledImageWidth * downsampledImageHeight];
        
        
        int scaledImageY = 0;
       
        // allocate memory for scanlines:
        byte[] buffer1 = new byte[oldSMaskWidth]; 
        byte[] buffer2 = new byte[downsampledImageWidth]; 
        
        // Same feed-and-drain pattern as the image rows, capped at downsampledImageHeight output
        // rows.
        for (int y = 0; y < oldSMaskHeight; y++) {
            int count;
            if (y == oldSMaskHeight - 1) {
                count = 
                    StreamUtils.readExactlyIgnoringErrorsOnLastByte(
                        is, buffer1, 0, oldSMaskWidth, components);
            }
            else {
                count = StreamUtils.readExactly(is, buffer1, 0, oldSMaskWidth);
            }
            if (count < oldSMaskWidth) {
                throw new PDFIOException("SMask image stream too short.");
            }
            
            scalingFilter.putScan(buffer1);
            while(scalingFilter.getScan(buffer2)) {
                System.arraycopy(
                    buffer2, 
                    0, 
                    scaledImage, 
                    scaledImageY * downsampledImageWidth,
                    downsampledImageWidth);
                scaledImageY++;
                if (scaledImageY >= downsampledImageHeight) {
                    break;
                }
            }
        }
        scalingFilter.destroy();
        
        // cleanup any filters such as an ExternalPSDecodeFilter:
        if (smaskImageStream instanceof ExternalPSDecodeFilter) {
            ExternalPSDecodeFilter filter = 
                (ExternalPSDecodeFilter)smaskImageStream;
            filter.cleanup();
        }
        
        // Equals components here because downsampledImageCS was replaced by the base or alternate
        // space during creation.
        final int downsampledImageComponents = 
            downsampledImageCS.getComponents();
        
        int pixels = downsampledImageWidth * downsampledImageHeight;
        
        // Without a matte, each sample is multiplied by the mask's alpha, e.g. a = 128 and c = 200
        // give 25600 / 255 = 100.
        if (matte == null) {
            for (int i = 0; i < pixels; i++) {
                int offset = i * downsampledImageComponents;
                for (int j = 0; j < downsampledImageComponents; j++) {
                    int a = 0xFF & scaledImage[i];
                    int c = 0xFF & downsampledImage[offset];
                    int cc = (a * c) / 255;
                    downsampledImage[offset] = (byte)cc;
                    offset++;
                }
            }
        }
        else {
            // With a matte, each sample is moved towards the matte by alpha, e.g. m = 255, c = 55,
            // a = 128 gives 255 + (-25600 / 255) = 255 - 100 = 155, since integer division
            // truncates toward zero.
            for (int i = 0; i < pixels; i++) {
                int offset = i * downsampledImageComponents;
                for (int j = 0; j < downsampledImageComponents; j++) {
                    int a = 0xFF & scaledImage[i];
                    int c = 0xFF & downsampledImage[offset];
                    int m = 0xFF & matte[j];
                    int result = m + (a * (c - m)) / 255;
                    downsampledImage[offset] = (byte)result;
                    offset++;
                }
                
            }
        }
    }

    @Override
    protected void calculateColorInfo(SetOfBoundingBoxes bboxes)
            throws PDFException {

        // A repeat call with the same or an equal bounding-box set keeps the earlier results; any
        // other set recomputes from the cached buffer.
        if (calculated) {
            if (bboxes == this.bboxes) {
                return;
            }
            if (bboxes != null && bboxes.equals(this.bboxes)) {
                return;
            }
        }
        else {
            // The buffer is built only on the first call and reused for every later box set.
            createDownsampledImage();
            calculated = true;
        }

        this.bboxes = bboxes;

        // sum holds per-component totals; occurance is a histogram indexed v * components + j,
        // e.g. value 200 of component 1 with 3 components lands in slot 601.
        float[] sum = new float[components];
        int[] occurance = new int[components * 256];
        int countOfPixels = 0;

        int scanlineLength = downsampledImageWidth * components;

        /* calculate the transform matrix */

        CTM ctm = ((XObject)object).getCTM();

        // determine the origin of the image in page space:
        PDFPoint point = ctm.transform(0.0, 1.0);
        // Buffer row 0 is the top of the image, so the origin is image-space point (0, 1).
        double xOrigin = point.getX().getDouble();
        double yOrigin = point.getY().getDouble();
        
        // calculate the increment in x direction
        point = ctm.transform(1.0/downsampledImageWidth, 1.0);
        // Page-space step for one buffer column.
        double xHOffset = point.getX().getDouble() - xOrigin;
        double yHOffset = point.getY().getDouble() - yOrigin;

        // calculate the increment in y direction
        point = ctm.transform(0.0, (downsampledImageHeight - 1.0)
                / downsampledImageHeight);
        // Page-space step for one buffer row downward, e.g. with 100 rows this is point (0, 0.99)
        // minus the origin.
        double xVOffset = point.getX().getDouble() - xOrigin;
        double yVOffset = point.getY().getDouble() - yOrigin;

        /* calculate the range that must be considered */

        int minX, minY, maxX, maxY;
        // Without boxes, every buffer pixel is counted.
        if (bboxes == null) {
            minX = 0;
            minY = 0;
            maxX = downsampledImageWidth;
            maxY = downsampledImageHeight;
        }
        else {
            PDFRectangle bbox = bboxes.getBoundingBox();

            double left = bbox.getLLX();
            double lower = bbox.getLLY();
            double upper = bbox.getURY();
            double right = bbox.getURX();
            
            // now, calculate the bounding box in the image coordinates:
            CTM inverseCTM = new CTM(ctm);
            // Maps the box corners back into the image's unit square.
            inverseCTM.invert();
            
            // calculate the position of the vertices in buffer coordinates
            PDFPoint ll = inverseCTM.transform(left, lower);
            PDFPoint ul = inverseCTM.transform(left, upper);
            PDFPoint ur = inverseCTM.transform(right, upper);
            PDFPoint lr = inverseCTM.transform(right, lower);

            double llx = ll.getX().getDouble();
            double lly = ll.getY().getDouble();
            double ulx = ul.getX().getDouble();
            double uly = ul.getY().getDouble();
            double urx = ur.getX().getDouble();
            double ury = ur.getY().getDouble();
            double lrx = lr.getX().getDouble();
            double lry = lr.getY().getDouble();

            // we only need the buffer area:
            left = Math.max(0.0, Math.min(Math.min(llx, ulx), Math.min(urx, lrx)));
            right = Math.min(1.0, Math.max(Math.max(llx, ulx), Math.max(urx, lrx)));
            upper = Math.min(1.0, Math.max(Math.max(lly, uly), Math.max(ury, lry)));
            lower = Math.max(0.0, Math.min(Math.min(lly, uly), Math.min(ury, lry)));

            // The column range rounds outward at the right, and rows are flipped because row 0 is
            // at y = 1, e.g. 100 rows with upper 0.8 and lower 0.3 give rows 20 to 70.
            minX = (int)(left * downsampledImageWidth);
            maxX = (int)(right * downsampledImageWidth + 0.5);
            minY = downsampledImageHeight - (int)(upper * downsampledImageHeight + 0.5);
            maxY = downsampledImageHeight - (int)(lower * downsampledImageHeight);
        }

        /* set up the variables that are required for the loop */

        double epsilonX = Math.abs(xVOffset + xHOffset);
        double epsilonY = Math.abs(yVOffset + yHOffset);
        double epsilon = Math.max(epsilonX, epsilonY);

        for (int y = minY; y < maxY; y++) {
            int offset = y * scanlineLength ;

            // these were precalculated for better performance:
            double y_xVOffset = xOrigin + y * xVOffset;
            double y_yVOffset = yOrigin + y * yVOffset;

            for (int x = minX; x < maxX; x++) {
                int i = offset + x * components;
                if (bboxes == null) {
                    for (int j = 0; j < components; j++) {
                        int v = 0xFF & downsampledImage[i + j];
                        sum[j] += v;
                        occurance[v * components + j]++;
                    }
                    countOfPixels++;
                }
                else {
                    // Page position of this pixel's corner, built from the origin and the row and
                    // column steps.
                    double xCoordinate = y_xVOffset + x * xHOffset;
                    double yCoordinate = y_yVOffset + x * yHOffset;
                    if (bboxes.isInside(xCoordinate, yCoordinate, epsilon)) {
                        for (int j = 0; j < components; j++) {
                            int v = 0xFF & downsampledImage[i + j];
                            sum[j] += v;
                            occurance[v * components + j]++;
                        }
                        countOfPixels++;
                    }
                }
            }
        }

        // Hands the totals to the inherited overload together with the buffer's colour space.
        calculateColorInfo(downsampledImageCS, countOfPixels, occurance, sum);
    }   
}

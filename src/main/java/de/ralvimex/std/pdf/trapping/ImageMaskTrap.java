package de.ralvimex.std.pdf.trapping;

import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFImageMask;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.ps.filter.AdobeRunLengthEncodeFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class can be used to create the trapping for an image mask.
 */
public class ImageMaskTrap extends PDFImageMask {
    
    /**
     * The input width
     */
    private int inputWidth;
    
    /**
     * The input height
     */
    private int inputHeight;

    /**
     * The trap width
     */
    private int trapWidth;
    
    /**
     * <code>true</code> if the image mask has the decode array [1, 0].
     */
    private boolean inverse;
    
    /**
     * <code>true</code> instructs to spread only into the mask.
     */
    private boolean spreadIntoMask;

    
    
    /**
     * Creates the image mask trap object.
     * @param width the image mask width
     * @param height the image mask height
     * @param trapWidth the width of the trap (integer value!)
     * @param inverse <code>true</code>  if decode array = [1, 0]
     * @param spreadIntoMask <code>true</code> instructs to spread
     *      into the mask
     */
    public ImageMaskTrap(
            int width,
            int height,
            int trapWidth,
            boolean inverse,
            boolean spreadIntoMask)
            throws PDFIOException, PDFInvalidObjectException {
        
        // Without spreadIntoMask the trap grows by trapWidth pixels on every side: a 100 x 50 mask
        // with trapWidth 3 gives 106 x 56. With spreadIntoMask the input size is kept.
        super(spreadIntoMask ? width : width + 2 * trapWidth,
              spreadIntoMask ? height : height + 2 * trapWidth);
        
        this.trapWidth = trapWidth;
        this.inverse = inverse;
        this.inputWidth = width;
        this.inputHeight = height;
        this.spreadIntoMask = spreadIntoMask;
    }

    
    /**
     * Performes the trapping. After calling this function, this image
     * mask contains the image mask for the trap.
     * @param is the inputstream for the image mask
     */
    public void doIt(InputStream is) throws PDFIOException {
        
        // The trap is written run-length encoded into this image mask, and close() afterwards ends
        // the data.
        OutputStream os = 
            (AdobeRunLengthEncodeFilter)createOutputStream(
                PDFName.RUNLENGTHDECODE, false);
        {
            try {
                trapImageMaskStream(is, os);
                close();
            }
            catch (IOException e) {
                throw new PDFIOException("Trapping of image mask failed.", e);
            }
        }
    }
    
    
    private void trapImageMaskStream(InputStream is, OutputStream os)
            throws IOException {
            
        // create scanlines:
        int maxScansInBuffer = 2 * trapWidth + 1;
        Scanline[] in = new Scanline[maxScansInBuffer];
        Scanline out = new Scanline();
        
        // The 2 * trapWidth extra lines let the last input rows spread downward. At line L, in[k]
        // holds input row L - k, so each output row ORs input rows L - 2 * trapWidth through L.
        // Slots outside the input stay null and are skipped by or.
        for (int line = 0; line < inputHeight + 2 * trapWidth; line++) {

            if (line < inputHeight) {
                if (in[0] == null) {
                    // allocate
                    in[0] = new Scanline();
                }
                in[0].read(is);
            }
            
            // spread inverted image mask into image mask:
            if (!spreadIntoMask ||
                (line >= trapWidth && line < inputHeight + trapWidth)) {
                // In spread mode only lines trapWidth through inputHeight + trapWidth - 1 are
                // written. These are the lines centered on an input row, so the output keeps the
                // input height.
                createOutputScan(in, out);
                if (spreadIntoMask) {
                    out.invert();
                }
                out.write(os);
            }
            
            // rotate:
            System.arraycopy(in, 0, in, 1, maxScansInBuffer - 1);
            // System.arraycopy handles this overlapping shift correctly and drops the oldest row.
            // A fresh Scanline is allocated for each input row, so older slots keep their own
            // data.
            in[0] = null;  // mark for allocation
        }
    }
    
    
    /**
     * Create the swell image
     */
    private void createOutputScan(Scanline[] in, Scanline out) {
        
        // OR all scans together:
        out.or(in);

        // Clears the margins and the padding bits after the last pixel, before the horizontal
        // swell.
        if (spreadIntoMask) {
            // mask out all unused bits:
            out.unsetUnusedBits();
        }
        
        // swell selected part of the image:
        out.orSelf();
    }
    
    
    /******************************************************************
     *                                                                *
     * The inner class representing a scanline.         *
     *                                                                *
     ******************************************************************/
    private class Scanline {
        
        int widthP;
        int widthB;
        int offset;
        int end;
        int length;
        
        byte[] scan;
        
        public Scanline() {
            
            // Layout: offset margin bytes, then widthB data bytes, then offset margin bytes;
            // pixels run most significant bit first. offset = ceil(trapWidth / 8) is enough for
            // orSelf to reach every neighbor byte without leaving the array. trapWidth 10 and
            // width 100 give offset 2, 13 data bytes and length 17.
            offset = (trapWidth + 7) / 8;
            widthP = inputWidth;
            widthB = (widthP + 7) / 8;
            length = widthB + 2 * offset;
            
            scan = new byte[length];

            end = widthB + offset;
        }
        
        /**
         * Inverts the scanline
         */
        private void invert() {
            
            // byte wise:
            for (int i = 0; i < length; i++) {
                scan[i] = (byte)~scan[i];
            }
        }
        
        
        /**
         * Unset unused bits 
         */
        private void unsetUnusedBits() {
            
            // unset bytes that denote a pixel out-of-the-range:
            for (int i = 0; i < offset; i++) {
                scan[i] = 0;
                scan[length - i - 1] = 0;
            }
            
            if (widthP % 8 != 0) {
                // mask out all unused bits:
                byte b = (byte)(0xff << (8 - (widthP % 8)));
                scan[offset + widthB - 1] &= b;
            }
        }
        
        
        /**
         * Performs an OR on the list of scanlines, where a <code>null</code> entry in[i] means this scanline
         * should be ignored.
         */
        public void or(Scanline[] in) {

            int j;
            
            for (j = 0; j < length; j++) {
                scan[j] = 0;
            }
            for (int i = 0; i < in.length; i++) {
                if (in[i] != null) {
                    byte[] inScan = in[i].scan;
                    for (j = 0; j < length; j++) {
                        scan[j] |= inScan[j];
                    }
                }
            }
        }
        
        
        /**
         * Swell the picture (used after oring all scanlines
         * together)
         */
        public void orSelf() {
            
            // newScan starts at zero, so the margins are always 0 after the swell.
            byte[] newScan = new byte[widthB + 2 * offset];
            
            for (int i = offset; i < end; i++) {
                byte newValue = scan[i];
                
                // Each pass ORs in the pixels j positions to the left and to the right, pulling
                // bits across byte borders from the neighbor bytes. Together the passes widen
                // every set pixel by trapWidth on each side. The compound assignment keeps only
                // the low 8 bits.
                for (int j = 1; j <= trapWidth; j++) {
                    int bytes = j / 8;
                    int bits = j % 8;
                    
                    if (bits == 0) {
                        newValue |= 
                            scan[i - bytes] | scan[i + bytes];
                    }
                    else {
                        newValue |=
                             (0xFF & scan[i - bytes]) >>> bits |
                             scan[i - bytes - 1] << (8 - bits) |
                             scan[i + bytes] << bits |
                             (0xFF & scan[i + bytes + 1]) >>> (8 - bits);
                    }
                }

                newScan[i] = newValue;
            }

            scan = newScan;
        }
        
        /**
         * Perform an <code>and</code> of the invert of the scanline to all pixels.
         * @param in the mask
         */
        public void clip(Scanline in) {
            
            byte[] inScan = in.scan;
            
            for (int i = 0; i < length - 1; i++) {
                scan[i] &= (byte)~inScan[i];
            }
            scan[length - 1] &= (byte)~inScan[length - 1];
        }
        
        
        /**
         * Read one scanline from the inputstream.
         */
        public void read(InputStream is) throws IOException {
            
            // A read that returns 0 or -1 before the row is full is treated as end of stream.
            int count = 0;
            while (count < widthB) {
                int n = is.read(scan, offset + count, widthB - count);
                if (n <= 0) {
                    throw new IOException(
                        "Unexpected end of input stream for an image mask.");
                }
                count += n;
            }
            
            // Normalizes the bits so that 1 marks the pixels to be swelled: painted pixels
            // normally, unpainted ones in spread mode. With Decode [0 1], a 0 sample is painted.
            boolean inverted = !inverse ^ spreadIntoMask;
            
            if (inverted) {
                this.invert();
            }
            
            // mask out unused bits:
            int unused = widthP % 8;
            if (unused != 0) {
                int last = widthB + offset - 1;
                scan[last] &= (byte) (0xFF << (8 - unused));
            }
            
            // fill edges with 0s:
            for (int i = 0; i < offset; i++) {
                scan[i] = 0;
                scan[end + i] = 0;
            }
        }

       
        /**
         * Write one scanline to the output stream, inverted unless the
         * mask has the decode array [1, 0].
         */
        public void write(OutputStream os) throws IOException {
            
            // Inverting in place is acceptable because or() rebuilds out before each row.
            if (!inverse) {
                this.invert();
            }
            
            // Spread mode writes only the data bytes, which is the input width.
            if (spreadIntoMask) {
                os.write(scan, offset, widthB);
                return;
            }
            
            // if trapWidth is not divisible by 8, it is necessary
            // to transform it, because the left margin is not byte
            // aligned.
            byte[] outputScan;
            int count;
            
            // The margin is offset * 8 bits, but only trapWidth bits are wanted, so the row is
            // shifted left by the excess. For trapWidth 3 and width 100: margin 8 bits, shift 5,
            // and count (100 + 6 + 7) / 8 = 14 bytes from a 15-byte scan. The last byte therefore
            // also takes bits from scan[14].
            if (trapWidth % 8 != 0) {
                // result image is not byte-aligned -> thus, shift the data...
                
                count = (widthP + 2 * trapWidth + 7) / 8;
                outputScan = new byte[count];

                int shiftL = 8 - (trapWidth % 8);
                int shiftR = trapWidth % 8;
                for (int i = 0; i < count - 1; i++) {
                    outputScan[i] = 
                        (byte)(scan[i] << shiftL | (0xFF & scan[i + 1]) >>> shiftR);
                }

                // now the last byte
                outputScan[count - 1] = (byte)(scan[count - 1] << shiftL);
                
                // to fill in the bits on the right:
                if (count < length) {
                    outputScan[count - 1] |= (byte)((0xFF & scan[count]) >>> shiftR);
                }
            }
            else {
                // easy: plain copy
                outputScan = scan;
                // When trapWidth is a multiple of 8, the margins are exactly trapWidth bits wide,
                // and the whole scan is the output row.
                count = widthB + 2 * offset;
            }
            
            os.write(outputScan, 0, count);
        }
    }
}

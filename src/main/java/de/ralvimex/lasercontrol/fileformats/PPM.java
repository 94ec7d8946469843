/*
 * Writes a binary greyscale (P5) image file. The constructor writes a header with the line
 * resolutions in a comment, width horiPixel, height vertPixel and maximum value 255. Each
 * writeScan appends one line, and close flushes and closes the file.
 */
package de.ralvimex.lasercontrol.fileformats;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class PPM {
    private BufferedOutputStream out;

    private int horiPixel, vertPixel;

    private Scan tmpScan = null;
    
    public PPM(String filename, int horiPixel, int vertPixel, double linesCMx, double linesCMy) throws IOException
    {
        this.horiPixel = horiPixel;
        this.vertPixel = vertPixel;

        out = new BufferedOutputStream(new FileOutputStream(filename));
        
        // Locale.US keeps a decimal point in the %f values whatever the default locale is.
        String header = String.format(Locale.US,
                                      "P5\n#lineResX=%f lineResY=%f\n%d %d\n 255\n",
                                      linesCMx, linesCMy, horiPixel, vertPixel);
        DataOutputStream dout = new DataOutputStream(out);
        dout.write(header.getBytes("ISO8859_15"));
    }
    
    public void writeScan(Scan scan) throws IOException {
        if (scan.bitsPerSample == Scan.BitsPerSample.EIGHT_BIT) {
            out.write(scan.data);
        }
        else {
            // Scans that are not eight-bit are converted into one reused eight-bit scan of
            // horiPixel pixels.
            if (tmpScan == null)
                tmpScan = new Scan(horiPixel, Scan.BitsPerSample.EIGHT_BIT);
            tmpScan = scan.copyData(tmpScan);
            out.write(tmpScan.data);
        }
    }
    
    public void close() throws IOException {
        out.close();
    }

}

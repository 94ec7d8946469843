/*
 * Loads a threshold matrix of height rows by width bytes from the file a HalftoneModelType6
 * supplies, and keeps it as a row-major byte grid in the shared data array. Callers read it as a
 * pattern that repeats in both directions, rotate it cyclically, mirror or transpose it, then
 * write it out. Shifts change data in place and mirrors or flip replace it, so later reads and
 * saves see the new layout.
 */
package de.ralvimex.std.ps;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helper class for working with threshold files
 */
public class ThresholdFile {
    private File file;
    private byte[][] data;
    
    /**
     * Reads exactly height*width bytes. The inner loop repeats read because one call may return
     * fewer bytes than requested; if the stream ends early, it is closed and EOFException is
     * thrown. Any extra trailing bytes are ignored.
     */
    public ThresholdFile(HalftoneModelType6 halftone) throws IOException {
        file = halftone.getFile();
        data = new byte[halftone.getHeight()][halftone.getWidth()];
        final FileInputStream stream = new FileInputStream(file);
        for (int y=0; y<data.length; y++) {
            for (int off=0; off<data[y].length; ) {
                int read = stream.read(data[y], off, data[y].length-off);
                if (read < 0) {
                    stream.close();
                    throw new EOFException("threshold file is too short: " + file);
                }
                off += read;
            }
        }
        stream.close();
    }
    public int getWidth() {
        // Takes the width from row 0, so at least one row is assumed.
        return data[0].length;
    }
    public int getHeight() {
        return data.length;
    }
    public byte getPixel(int x, int y) {
        // Coordinates wrap modulo the size so the pattern repeats. With width 16, x=35 reads
        // column 3; a negative x or y gives a negative remainder and fails.
        return data[y%getHeight()][x%getWidth()];
    }
    public float getPixelFloat(int x, int y) {
        // Shifting left 24 and then unsigned right 24 maps the signed byte to 0..255, so byte -1
        // gives 255/255.0 = 1.0.
        return (float)((data[y%getHeight()][x%getWidth()]<<24>>>24)/255.0);
    }
    public void shiftRight() {
        for (int y=0; y<data.length; y++) {
            // The last column is saved before the loop overwrites it and is then placed in column
            // 0, rotating each row one step.
            final byte wrap = data[y][getWidth()-1];
            for (int x=getWidth()-1; x>0; x--) {
                data[y][x] = data[y][x-1];
            }
            data[y][0] = wrap;
        }
    }
    public void shiftLeft() {
        for (int y=0; y<data.length; y++) {
            final byte wrap = data[y][0];
            for (int x=0; x<getWidth()-1; x++) {
                data[y][x] = data[y][x+1];
            }
            data[y][getWidth()-1] = wrap;
        }
    }
    public void shiftUp() {
        // The top row is copied aside because the loop overwrites data[0] first; it then becomes
        // the bottom row.
        final byte[] wrap = new byte[getWidth()];
        System.arraycopy(data[0], 0, wrap, 0, getWidth());
        for (int y=0; y<data.length-1; y++) {
            System.arraycopy(data[y+1], 0, data[y], 0, getWidth());
        }
        System.arraycopy(wrap, 0, data[getHeight()-1], 0, getWidth());
    }
    public void shiftDown() {
        final byte[] wrap = new byte[getWidth()];
        System.arraycopy(data[getHeight()-1], 0, wrap, 0, getWidth());
        for (int y=data.length-1; y>0; y--) {
            System.arraycopy(data[y-1], 0, data[y], 0, getWidth());
        }
        System.arraycopy(wrap, 0, data[0], 0, getWidth());
        
    }

    public void mirrorLeftRight() {
        int h = getHeight();
        int w = getWidth();
        // A fresh array is used because copying in place would overwrite cells not yet read.
        byte[][] newData = new byte[h][w];
        for (int y=0; y<h; y++) {
            for (int x=0; x<w; x++) {
                newData[y][x] = data[y][w-1-x];
            }
        }
        data = newData;
    }
    public void mirrorTopDown() {
        int h = getHeight();
        int w = getWidth();
        byte[][] newData = new byte[h][w];
        for (int y=0; y<h; y++) {
            for (int x=0; x<w; x++) {
                newData[h-1-y][x] = data[y][x];
            }
        }
        data = newData;
    }

    public void flip() {
        // transposed: rows become columns
        byte[][] newData = new byte[getWidth()][getHeight()];
        // The loop bounds still use the old dimensions, because data is replaced only after the
        // loop; afterwards width and height are swapped.
        for (int y=0; y<getHeight(); y++) {
            for (int x=0; x<getWidth(); x++) {
                newData[x][y] = data[y][x];
            }
        }
        data = newData;
    }

    public void save() throws IOException {
        // Writes the rows in the same order the constructor reads them, so the file reloads with
        // the same layout.
        final FileOutputStream stream = new FileOutputStream(file);
        for (int y=0; y<data.length; y++) {
            stream.write(data[y], 0, data[y].length);
        }
        stream.close();
    }

    public void saveAs(final File target) throws IOException {
        final FileOutputStream stream = new FileOutputStream(target);
        for (int y=0; y<data.length; y++) {
            stream.write(data[y], 0, data[y].length);
        }
        stream.close();
    }
   
}

/*
 * Holds the AGF header values that AGF.readHeader fills; readScan uses vertPixel as the line
 * length and bitsPerSample to choose the decoding.
 */
package de.ralvimex.lasercontrol.fileformats;

public class AGFParameter extends BinaryFileParameter {
    public int           horiPixel, vertPixel;
    public Scan.BitsPerSample bitsPerSample;
    public double        positionX, positionY;
    public double        linesCMx, linesCMy;
    public double        advance;
    public double        pixelDistanceY;
    public double        focusOffsetIncrement;
    public double        focusAdvance;
    public double        laserIntensityFactor;
    public int           repeatX, repeatY;
}

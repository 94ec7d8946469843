/*
 * Writes simulator output into an image file. Each buffer given to writeBuffer holds 8 interleaved
 * bytes per pixel, one byte per beam. For each beam taken from the buffer, writeBuffer inverts
 * that beam's bytes into a reused scanline and writes it. countY counts every scanline offered,
 * including ones past pixelY, so getErrorMessage can report too few or too many. The file closes
 * as soon as exactly pixelY scanlines are written. A static counter numbers the files; in per-beam
 * mode, all beamCount images of one set share a number.
 */
package de.ralvimex.lasercontrol.simulators.egrabox;

import de.ralvimex.libartcom.ArtComImageWriter;
import de.ralvimex.std.ArtCom;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;

/**
 * Simple subclass of the ArtComImageWriter, used by the EGRA-Box-Simulator only.
 */

public class EgraBoxSimulatorImage extends ArtComImageWriter
{
  private static final String FILEDIR = ArtCom.getProjectsPath() + "tmp/lasercontrol.debug/";

  private static final String FILENAME = "EgraBoxSimulatorImage";
  private static final String FILETYPE = ".atf";
  private static int fileCount = 0;

  private int beamCount;
  private int pixelX, pixelY, countY, beamIndex;
  private BitSet usedBeams;
  private boolean reverse;

  static final boolean interleaved = true;
  byte[] scanline;

  EgraBoxSimulatorImage(int beamCount, int beamIndex, BitSet usedBeams,
                        int pixelX, int pixelY, double linesPerCmX, double linesPerCmY, boolean reverse)
                        throws IOException
  {
    super(createFileName(beamCount, beamIndex),
          pixelX, pixelY, 1, linesPerCmX, linesPerCmY, "EgraBoxSimulator");

    this.beamCount = beamCount;
    this.pixelX = pixelX;
    this.pixelY = pixelY;
    this.beamIndex = beamIndex;
    this.usedBeams = usedBeams;
    this.reverse = reverse;
  }


  private static String createFileName(int beamCount, int beamIndex)
  {
    File dir = new File(FILEDIR);
    if (!dir.exists())
    {
      if (!dir.mkdir())
        System.err.println("Can't create directory '" + FILEDIR + "'");
    }

    // beamIndex -1 writes all beams into one file. Otherwise fileCount++/beamCount gives a shared
    // number per set: with beamCount 2, calls 0 and 1 give 0, and calls 2 and 3 give 1, with
    // suffixes -0 and -1.
    if (beamIndex == -1 || beamCount == 1)
      return FILEDIR + FILENAME + (fileCount++) + FILETYPE;
    else // writing single laser beams to separate files
      return FILEDIR + FILENAME + (fileCount++/beamCount)
      + "-" + beamIndex + FILETYPE;
  }

  void writeBuffer(byte[] buffer) throws IOException
  {
    // A buffer needs 8 bytes for each of the pixelX pixels, since the offsets below reach i*8+7.
    if (buffer.length < pixelX*8)
      throw new IOException("Unexpected short buffer, not large enough for 8 scanlines.");
    // If reverse is false, beams run from beamCount-1 down to 0; with beamCount 2 that is beam 1
    // then beam 0. If reverse is true, they run 0 then 1.
    int from = reverse ? 0 :  beamCount-1;
    int to = reverse ? beamCount : -1; // exclusive
    int by = reverse ? 1 : -1;

    // Check that the data of all unused beams is zero.
    if (beamIndex == -1 || beamIndex == 0)
    {
      // This check runs only for the combined image or the beam-0 image, so a per-beam set checks
      // each buffer once. All 8 byte slots are checked, not just beamCount.
      for (int iBeam = 0; iBeam < 8; iBeam++)
      {
        if (!usedBeams.get(iBeam))
        {
          for (int i = 0; i < pixelX; i++)
          if (buffer[i*8 + iBeam] != 0)
            throw new IOException("The data for unused laser beam " + iBeam
            + " is not zero. Found the value " + ( 0xFF & (int)buffer[i*8 + iBeam])
                                  + "instead.)");
        }
      }
    }

    // The buffer is interleaved: byte x*8+i belongs to beam i.
    // One scanline buffer is reused for all beams.
    if (scanline == null)
      scanline = new byte[pixelX];
    for (int i = from; i != to; i+=by)
    {
      if (beamIndex == -1 || beamIndex == i)
      {
        // Extra scanlines are only counted, so getErrorMessage later reports the surplus.
        if (countY >= pixelY)
        {
          countY++;
          return;
        }
        else
        {
          for (int x = 0; x < pixelX; x++)
          {
            // Inverts the byte, so 0x00 becomes 0xFF.
            scanline[x] = (byte)(~buffer[x*8 + i]);
          }
          writeScan(scanline, 0);
        }
        countY++;

        // Closing at exactly pixelY finishes the file without waiting for terminate.
        if (countY == pixelY)
          close();
      }
    }
  }

  String getErrorMessage()
  {
    if (countY == pixelY)
      return null;
    else if (countY < pixelY)
      return "Missing image data: Got only " + countY + " of "
                   + pixelY + " scanlines.";
    else
      return "Additional image data: Got "+countY+" of "+pixelY+" scanlines.";
  }

  /**
   * Test this class's functionality.
   */
  public static void main (String[] args)
  {
    try
    {
      int beamCount = 2;
      int width = 201, height = 251;
      BitSet usedBeams = new BitSet(8);
      usedBeams.set(0, beamCount, true);
      EgraBoxSimulatorImage image = new EgraBoxSimulatorImage(beamCount, -1,
                                             usedBeams,
                                             width, height, 100, 111, false);
      byte[] buffer = new byte[width*8];
      // Each pass fills one scanline per beam with gray value i+k. 126 passes give 252 scanlines
      // for a height of 251, so the last one is only counted.
      for (int i = 0; i < height; i+=beamCount)
      {
        for (int k = 0; k < beamCount; k++)
        {
          for (int j = 0; j < width; j++)
            buffer[j*8 + k] = (byte)( 0xFF & (i+k));
        }
        image.writeBuffer(buffer);
      }
      System.out.println("Ready, no exceptions. If you " +
                         "check the image in " + image.filename + ", " +
                         "you should see a blend of gray tones.");
    }
    catch (Exception e)
    {
      System.err.println("Exception caught: " + e);
    }
  }//main
}//class

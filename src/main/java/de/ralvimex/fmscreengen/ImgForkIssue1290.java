/*
 * Runs the ImgFork tile cut and the stacking once for each of the four separations, Cyan, Magenta,
 * Yellow and Black. Tile sizes come from tileSize54, BORDER is 13.04 mm, and each separation has
 * its own start positions. For each separation, main calls callImgFork 256 times, walking down a
 * column in 15 mm steps and moving to the next column at the border. The 256 tiles are then read
 * back, zero pixels are counted per position, and the counts are written to the separation name
 * plus .pgm. The log shows each snapped position next to the requested one, and any failure goes
 * to the fatal error handler.
 */
package de.ralvimex.fmscreengen;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.image.ICopyRasterImageFileReader;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.tools.ExecCmd;

import java.io.FileWriter;
import java.io.InputStream;

public class ImgForkIssue1290
{ 
  private static final DistanceUnit MM = DistanceUnit.MM;
  /** Die Druckaufloesung in dpi */
  private final static double DPI = 2400.0;

  private final static Distance ZERO       = new Distance(0.0, MM);  
  private final static Distance WIDTH      = new Distance(15.0, MM);
  private final static Distance HEIGHT     = new Distance(20.68, MM);
  /**
   * Lower limit for y; below it, the walk restarts the column at FORMWIDTH + BORDER = 513.04 mm.
   */
  private final static Distance BORDER     = new Distance(13.04, MM);
  private final static Distance FORMWIDTH = new Distance(0.5, DistanceUnit.M); 
  
  /**
   * Pixels fuer einen 60 er Screen bei 2400 dpi.
   */
  @SuppressWarnings("unused")
  private static final int tileSize60[] = { 308, 264, 252, 308 };

  /**
   * Pixels fuer einen 70 er Screen bei 2400 dpi.
   */
  @SuppressWarnings("unused")
  private static final int tileSize70[] = { 320, 260, 260, 320 };
  
  /**
   * Pixels fuer einen 80er Screen bei 2400 dpi. 
   */
  @SuppressWarnings("unused")
  private static final int tileSize80[] = { 342, 288, 368, 342 };
  
  /**
   * Pixels fuer einen 54 er Screen bei 2400 dpi. 
   */
  private static final int tileSize54[] = { 286, 416, 264, 286 };
  
  /**
   * Pixels fuer einen 40 er Screen bei 2400 dpi. 
   */  
  @SuppressWarnings("unused")
  private static final int tileSize40[] = { 374, 272, 352, 374 };
  
  /**
   * Pixels fuer einen 44er Screen bei 2400 dpi. 
   */  
  @SuppressWarnings("unused")
  private static final int tileSize44[] = { 330, 240, 304, 330 };

  
  /**
   * Die "Namen" der Tif Dateien, je Farbauszug.
   */
  private final static String inputNames[] = { "Cyan.tif", "Magenta.tif", "Yellow.tif", "Black.tif" };

  /**
   * Start positions per separation, in the same order as inputNames and tileSize54.
   */
  private final static Distance startX[] =
  {
    new Distance(19.0, MM),
    new Distance(161.0, MM),
    new Distance(328.0, MM),
    new Distance(470.0, MM)
  };

  private final static Distance startY[] =
  {
    new Distance(513.0, MM),
    new Distance(239.0, MM),
    new Distance(479.0, MM),
    new Distance(210.0, MM)
  };
  
  public static void main(String []args)
  {
    try
    {
      
      for(int currentSep = 0; currentSep<ImgForkIssue1290.inputNames.length; ++currentSep)
      {
        Distance x = ImgForkIssue1290.startX[currentSep];
        Distance y = ImgForkIssue1290.startY[currentSep];
        
        // Tile sizes per separation: 286 for Cyan, 416 for Magenta, 264 for Yellow, 286 for Black.
        int tileSize = ImgForkIssue1290.tileSize54[currentSep];
        
        String inputFileName = ImgForkIssue1290.inputNames[currentSep];
        
        for(int i=0; i<256; ++i)
        {
          
          callImgFork(x, y, inputFileName, i, tileSize);
          
          // y moves down 15 mm per tile and wraps below BORDER, with x moving 20.68 mm. Magenta
          // starts at 239 mm, so step 16 reaches -1 mm and its first column holds 16 tiles;
          // Cyan's, from 513 mm, holds 34.
          y = new Distance(y.getValue(MM) - ImgForkIssue1290.WIDTH.getValue(MM), MM);
          
          if (y.getValue(MM) < ImgForkIssue1290.BORDER.getValue(MM))
          {
            y = new Distance(ImgForkIssue1290.FORMWIDTH.getValue(MM) + ImgForkIssue1290.BORDER.getValue(MM), MM);
            x = new Distance(x.getValue(MM) + ImgForkIssue1290.HEIGHT.getValue(MM), MM);
          }
        }
        
        // Stich machen
        int buffer[][] = new int[tileSize][tileSize];
        
        // Reads back the files in the same index order as they were written, one byte per pixel,
        // tileSize squared bytes each, and fails on a short file.
        for(int j=0; j<256; ++j)
        {
          String index = Integer.toString(j);
          while(index.length() < 4)
            index = "0"+index;
          
          String pgmName = inputFileName+index+".pgm"; 
          ICopyRasterImageFileReader image = new ICopyRasterImageFileReader(pgmName);
          InputStream pixels = image.getPixelData();
          
          System.err.print(".");
          
          for(int xi=0; xi<tileSize; ++xi)
            for(int yi=0; yi<tileSize; ++yi)
            {
              int pixel = pixels.read();
              
              if (pixel == -1)
                throw new RuntimeException("Unexpected EOF "+pgmName);
              
              // Only a byte of exactly 0 adds to the count; every other value adds nothing.
              if(pixel == 0)
                buffer[xi][yi]++;
            }
          
          image.finalize();
        }
        
        FileWriter fw = new FileWriter(inputFileName+".pgm");
              
        fw.write("P2\n");
        // Output size follows the separation's tileSize, so Magenta gives a 416 by 416 image.
        fw.write(tileSize+" "+tileSize+"\n");
        fw.write("255\n");
        
        for(int xi=0; xi<tileSize; ++xi)
          for(int yi=0; yi<tileSize; ++yi)
            fw.write(Integer.toString(buffer[xi][yi])+"\n");
        
        fw.close();
      }
      
    }
    catch(Throwable t)
    {
      ErrorManager.showError("Peng", ErrorManager.FATAL_EXIT, t);
    }
  }

/**
 * Builds and runs one ImgFork command for tile i. The position in inches times DPI is truncated
 * and raised to the next multiple of tileSize strictly above it. For Cyan at x = 19 mm with tile
 * 286, this gives 1795, then (6+1)*286 = 2002. The output name is inputFileName plus the
 * four-digit index plus .pgm.
 */
private static void callImgFork(Distance x, Distance y, String inputFileName, int i, int tileSize) throws Exception
{
  String cmd = "ImgFork ";

  String index = Integer.toString(i);
  while(index.length() < 4)
    index = "0" + index;
  
  cmd += inputFileName;
  
  int pixelx = (int)(x.getValue(DistanceUnit.INCH) * DPI);
  int pixely = (int)(y.getValue(DistanceUnit.INCH) * DPI);
  
  pixelx = (pixelx / tileSize + 1) * tileSize;
  pixely = (pixely / tileSize + 1) * tileSize;
  
  cmd = cmd+" "+pixelx+", "+pixely+", "+tileSize+", "+tileSize+", "+inputFileName+index+".pgm ";
  
  System.err.print("i = "+index+" ");
  // Prints the snapped position and, in parentheses, the requested one, so the rounding shift per
  // tile can be read from the log.
  System.err.print(new Distance((double)pixelx / DPI, DistanceUnit.INCH).toString(4, MM)+" ("+x.toString(4, MM)+")");
  System.err.println(" "+new Distance((double)pixely / DPI, DistanceUnit.INCH).toString(4, MM)+" ("+y.toString(4, MM)+")");

  ExecCmd.exec(cmd, System.out, System.err);
}

}

/*
 * Runs the ImgFork tile cut and the stacking once for each of the four separations, Cyan, Magenta,
 * Yellow and Black. Each separation takes its tile size from tileSize70 and its start from startX
 * and startY, all at the same index. For each separation, main calls callImgFork 256 times while
 * walking down a column in 15 mm steps and moving to the next column at the border. Then that
 * separation's 256 tiles are read back, zero pixels are counted per position, and the counts go to
 * the separation name plus .pgm before the next separation starts. Any failure goes to the fatal
 * error handler.
 */
package de.ralvimex.fmscreengen;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.image.ICopyRasterImageFileReader;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.tools.ExecCmd;

import java.io.FileWriter;
import java.io.InputStream;

public class ImgForkIssue1060
{
  private static final DistanceUnit MM = DistanceUnit.MM;
  /** Die Druckaufloesung in dpi */
  private final static double DPI = 2400.0;

  private final static Distance ZERO       = new Distance(0.0, MM);  
  private final static Distance WIDTH      = new Distance(15.0, MM);
  private final static Distance HEIGHT     = new Distance(20.68, MM);
  private final static Distance BORDER     = new Distance(12.8, MM);
  private final static Distance FORMWIDTH = new Distance(0.5, DistanceUnit.M); 
  
  /**
   * Pixels fuer einen 60 er Screen bei 2400 dpi.
   */
  @SuppressWarnings("unused")
  private static final int tileSize60[] = { 308, 264, 252, 308 };

  /**
   * Pixels fuer einen 70 er Screen bei 2400 dpi.
   */
  private static final int tileSize70[] = { 320, 260, 260, 320 };
  
  /**
   * Die "Namen" der Tif Dateien, je Farbauszug.
   */
  private final static String inputNames[] = { "Cyan.tif", "Magenta.tif", "Yellow.tif", "Black.tif" };

  /**
   * Start positions per separation, indexed like inputNames and tileSize70; each entry is the
   * position of that separation's first tile.
   */
  private final static Distance startX[] =
  {
    new Distance(19.0, MM),
    new Distance(166.0, MM),
    new Distance(331.0, MM),
    new Distance(477.0, MM)
  };

  private final static Distance startY[] =
  {
    new Distance(513.0, MM),
    new Distance(246.0, MM),
    new Distance(487.0, MM),
    new Distance(216.0, MM)
  };
  
  public static void main(String []args)
  {
    try
    {
      
      for(int currentSep = 0; currentSep<ImgForkIssue1060.inputNames.length; ++currentSep)
      {
        // Only these local variables are reassigned below, so startX and startY keep their values
        // for every separation.
        Distance x = ImgForkIssue1060.startX[currentSep];
        Distance y = ImgForkIssue1060.startY[currentSep];
        
        int tileSize = ImgForkIssue1060.tileSize70[currentSep];
        
        String inputFileName = ImgForkIssue1060.inputNames[currentSep];
        
        for(int i=0; i<256; ++i)
        {
          
          callImgFork(x, y, inputFileName, i, tileSize);
          
          // Each tile moves y down by WIDTH (15 mm). Below BORDER, y restarts at FORMWIDTH+BORDER
          // = 512.8 mm and x moves by HEIGHT (20.68 mm). For Cyan, starting at 513 mm, step 34
          // reaches 3 mm, so the first column holds 34 tiles.
          y = new Distance(y.getValue(MM) - ImgForkIssue1060.WIDTH.getValue(MM), MM);
          
          if (y.getValue(MM) < ImgForkIssue1060.BORDER.getValue(MM))
          {
            y = new Distance(ImgForkIssue1060.FORMWIDTH.getValue(MM) + ImgForkIssue1060.BORDER.getValue(MM), MM);
            x = new Distance(x.getValue(MM) + ImgForkIssue1060.HEIGHT.getValue(MM), MM);
          }
        }
        
        // Stich machen
        int buffer[][] = new int[tileSize][tileSize];
        
        // The buffer is new for each separation, so counts never mix across colours; index j
        // rebuilds the file names that callImgFork wrote for i.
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
              
              // A position counts only when its byte is exactly 0.
              if(pixel == 0)
                buffer[xi][yi]++;
            }
          
          image.finalize();
        }
        
        FileWriter fw = new FileWriter(inputFileName+".pgm");
              
        fw.write("P2\n");
        // The header takes the separation's own tileSize, so each output is square at that size.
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
 * Builds and runs one ImgFork command for tile i. The position is converted to pixels at DPI,
 * truncated, and raised to the next multiple of tileSize strictly above it. For Cyan at 19 mm, 513
 * mm with tile 320, this gives 1795 to 1920 and 48472 to 48640. The output name is inputFileName
 * plus the four-digit index plus .pgm, as main expects when reading back.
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
  // Logs the snapped position converted back to millimetres, so it can be checked against the
  // requested grid.
  System.err.print(new Distance((double)pixelx / DPI, DistanceUnit.INCH).toString(4, MM));
  System.err.println(" "+new Distance((double)pixely / DPI, DistanceUnit.INCH).toString(4, MM));

  ExecCmd.exec(cmd, System.out, System.err);
}

}

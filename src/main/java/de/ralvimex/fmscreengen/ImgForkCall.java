/*
 * Cuts 256 square tiles out of the image named by the first argument, running the external ImgFork
 * command once per tile, and then stacks the tiles into one ASCII PGM. The first loop walks a grid
 * of print positions in millimetres and turns each into a tile-aligned pixel offset at 2400 dpi.
 * It writes tile i to the argument plus a four-digit index plus .pgm. The second loop reads those
 * 256 files back in index order, counts per pixel position how many tiles hold 0 there, and writes
 * the counts to the argument plus .pgm. Any failure, including a missing argument, ends in the
 * fatal error handler.
 */
package de.ralvimex.fmscreengen;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.image.ICopyRasterImageFileReader;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.tools.ExecCmd;

import java.io.FileWriter;
import java.io.InputStream;

public class ImgForkCall
{

  /** Die Druckaufloesung in dpi */
  private final static double DPI = 2400.0;

  private final static Distance ZERO  = new Distance(0.0, DistanceUnit.MM);
  private final static Distance WIDTH = new Distance(15.0, DistanceUnit.MM);
  private final static Distance FORMWIDTH = new Distance(0.5, DistanceUnit.M); 
  
  /**
   * Edge length in pixels of every tile; it sizes the ImgFork crop, the count buffer and the
   * output loops.
   */
  public final static int tileSize = 216;
  
  public static void main(String []args)
  {
    try
    {
      Distance x = new Distance(2.0, DistanceUnit.MM);
      Distance y = new Distance(2.0, DistanceUnit.MM);
      
      for(int i=0; i<256; ++i)
      {
        
        String cmd = "ImgFork ";

        String index = Integer.toString(i);
        // Zero-pads the index to four digits, so 7 becomes 0007; the read-back loop builds the
        // same names.
        while(index.length() < 4)
          index = "0" + index;
        
        cmd += args[0];
        
        // Millimetres become pixels as inches times DPI, truncated; 2 mm is 0.0787 in, times 2400
        // gives 188.
        int pixelx = (int)(x.getValue(DistanceUnit.INCH) * DPI);
        int pixely = (int)(y.getValue(DistanceUnit.INCH) * DPI);
        
        // Rounds up to the next multiple of tileSize strictly above the offset: 188 becomes
        // (0+1)*216 = 216, and an exact 216 becomes 432.
        pixelx = (pixelx / ImgForkCall.tileSize + 1) * ImgForkCall.tileSize;
        pixely = (pixely / ImgForkCall.tileSize + 1) * ImgForkCall.tileSize;
        
        cmd = cmd+" "+pixelx+", "+pixely+", "+ImgForkCall.tileSize+", "+ImgForkCall.tileSize+", "+args[0]+index+".pgm ";
        
        System.err.print("i = "+index+" ");
        System.err.print(new Distance((double)pixelx / DPI, DistanceUnit.INCH));
        System.err.println(" "+new Distance((double)pixely / DPI, DistanceUnit.INCH));

        ExecCmd.exec(cmd, System.out, System.err);
        
        
        // Each tile moves x on by 7.5 mm. Once x passes FORMWIDTH (500 mm), x restarts at 1 mm and
        // y moves on by 10.325 mm.
        x = new Distance(x.getValue(DistanceUnit.MM)+7.5, DistanceUnit.MM);
        
        if(x.getValue(DistanceUnit.M) > FORMWIDTH.getValue(DistanceUnit.M))
        {
          x = new Distance(1.0, DistanceUnit.MM);
          
          y = new Distance(y.getValue(DistanceUnit.MM)+10.325, DistanceUnit.MM); 
        }
      }
    
      int buffer[][] = new int[ImgForkCall.tileSize][ImgForkCall.tileSize];
      
      for(int j=0; j<256; ++j)
      {
        String index = Integer.toString(j);
        while(index.length() < 4)
          index = "0" + index;
        
        String pgmName = args[0]+index+".pgm"; 
        ICopyRasterImageFileReader image = new ICopyRasterImageFileReader(pgmName);
        InputStream pixels = image.getPixelData();
        
        System.err.print(".");
        
        for(int xi=0; xi<ImgForkCall.tileSize; ++xi)
          for(int yi=0; yi<ImgForkCall.tileSize; ++yi)
          {
            // Each tile is read as tileSize*tileSize one-byte values in the same xi, yi order that
            // the writer uses, so the layout is kept; a short file raises an error naming it.
            int pixel = pixels.read();
            
            if (pixel == -1)
              throw new RuntimeException("Unexpected EOF "+pgmName);
            
            if(pixel == 0)
              buffer[xi][yi]++;
          }
        
        image.finalize();
      }
      
      FileWriter fw = new FileWriter(args[0]+".pgm");
            
      fw.write("P2\n");
      // The header repeats tileSize as the literal 216, so both must change together.
      fw.write("216 216\n");
      fw.write("255\n");
      
      for(int xi=0; xi<ImgForkCall.tileSize; ++xi)
        for(int yi=0; yi<ImgForkCall.tileSize; ++yi)
          fw.write(Integer.toString(Math.min(buffer[xi][yi], 255))+"\n");
      
      fw.close();
      
    }
    catch(Throwable t)
    {
      ErrorManager.showError("Peng", ErrorManager.FATAL_EXIT, t);
    }
  }

}

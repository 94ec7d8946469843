/*
 * Reads a raster image's size, resolution, channel layout and pixels by converting it to a PPM
 * stream with an external iCopy program and parsing that stream with PPMFile. For aif, atf and i2k
 * files the constructor also runs AIFtag to collect key/value properties. The conversion is lazy:
 * the constructor only checks the file and gathers properties, and the first call to any size,
 * resolution, channel, bit-depth or pixel getter runs callICopy once, which copies the PPMFile
 * header values into fields. setOption takes effect only before that first getter call, and
 * finalize stops a still-running converter and deletes the pipe or temporary PPM file.
 */
package de.ralvimex.std.image;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.util.DistanceUnit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This RasterImageFileReader uses iCopy to read images.<br>
 * For AIF, ATF and I2K files the format dependent image descriptions
 * (property fields) are read with AIFtag.<br>
 * One can access the bits of the raster image using getPixelData() method.
 */
public class ICopyRasterImageFileReader extends AbstractRasterImageFileReader
{
  /**
   * Returned by getProperty and getProperties: "Title" maps to the filename, plus every "key =
   * value" line that AIFtag prints for aif, atf and i2k files.
   */
  private Hashtable props;
  private int channels;
  private String colorSpace;
  /**
   * Dots per inch, converted from the PPMFile resolution, which is 72 per inch when the PPM header
   * has no lineResX or lineResY comment.
   */
  private double lineResX = 0.0;
  private double lineResY = 0.0;
  private int width;
  private int height;
  private int bitsPerPixel;
  /**
   * Set only after callICopy has copied every header value, so each getter triggers the conversion
   * at most once; it also makes setOption refuse further changes.
   */
  private boolean isICopyCalled = false;
  private String filename;
  /**
   * The converter started by getPPMFile, kept so that finalize can destroy it if the pixel stream
   * is abandoned; it stays null for .ppm input.
   */
  private Process iCopyProcess;
  private PPMFile ppmFile;

  public ICopyRasterImageFileReader(String filename) throws Exception
  {
    File file = new File(filename);

    if (!file.exists())
      throw new FileNotFoundException(file.getAbsolutePath());

    String suffix = Filename.getSuffix(filename);

    props = new Hashtable();
    props.put("Title", filename);

    if (suffix.equals("aif")
        || suffix.equals("atf")
        || suffix.equals("i2k"))
    {
      String aiftagargs[] = {
        ArtCom.getBitslibPath() + "/bin/AIFtag",
        "-j",
        filename};

      try
      {
        Process p = Runtime.getRuntime().exec(aiftagargs);
        BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));

        String line;

        while ((line = br.readLine()) != null)
        {
          // Zeilen der Form "key = value" als Property uebernehmen
          if (line.indexOf("=") != -1)
          {
            // The key ends one character before "=" and the value starts two characters after it,
            // which matches AIFtag's "key = value" layout: "Width = 100" gives key "Width" and
            // value "100". A later line with the same key replaces the earlier value.
            props.put(line.substring(0,line.indexOf("=")-1),
                      line.substring(line.indexOf("=") +2));
          }
        }

        // Runs after AIFtag's output has been read to the end; its exit status is not checked.
        p.waitFor();
      } catch (InterruptedException inte)
      {
        throw new Exception(getMessage("AIFtagFailed")+inte);
      } catch (IOException ioe)
      {
        throw new Exception(getMessage("AIFtagFailed")+ioe);
      }

    }

    this.filename = filename;
  }

  /**
   * Runs the conversion through getPPMFile and parses the PPM header. Errors are reported to
   * ErrorManager at FATAL_EXIT level, and the fields are filled from the parsed header.
   */
  private void callICopy()
  {
    try
    {
      ppmFile = new PPMFile(getPPMFile(filename));
    }
    catch (Exception e)
    {
      ErrorManager.showError(getMessage("ICopyFailed", new Object[] {filename}),
                             ErrorManager.FATAL_EXIT, e);
    }

    channels = ppmFile.getChannels();
    colorSpace = ppmFile.getColorSpace();
    lineResX = ppmFile.getHorizontalResolution().getValue(DistanceUnit.INCH);
    lineResY = ppmFile.getVerticalResolution().getValue(DistanceUnit.INCH);
    width = ppmFile.getWidth();
    height = ppmFile.getHeight();
    bitsPerPixel = ppmFile.getBitsPerPixel();

    isICopyCalled = true;
  }

  private String tempPPMFileName_m = null;
  private boolean tempPPMFile_m = false;
  private boolean cmykOnly_m = false;

  /**
   * Accepts "TempPPMFile" and "CMYKOnly" with Boolean values and returns true once the value is
   * stored. A wrong value type, an unknown key, or any call after the conversion has started
   * returns false and changes nothing. Both options are read only by getPPMFile.
   */
  public boolean setOption(Object key, Object value) {
  	//if the iCopy is called, then no changes are allowed
    if(isICopyCalled)
    	return false;

    if(key instanceof String && ((String)key).equals("TempPPMFile")) {
    	if(value instanceof Boolean) {
    		tempPPMFile_m = ((Boolean)value).booleanValue();
    		return true;
    	}

    	return false;
    }

    if(key instanceof String && ((String)key).equals("CMYKOnly")) {
    	if(value instanceof Boolean) {
    		cmykOnly_m = ((Boolean)value).booleanValue();
    		return true;
    	}

    	return false;
    }

    //Unbekannte Option
    return false;
  }

  private InputStream getPPMFile(String filename) throws Exception {
    String suffix = Filename.getSuffix(filename);

    // A .ppm file needs no conversion and is opened directly, so no process or temporary name is
    // recorded and finalize has nothing to clean up.
    if (suffix.equals("ppm"))
    {
      //PPM-Dateien werden direkt gelesen
      try
      {
        return (new FileInputStream(filename));
      }
      catch (FileNotFoundException e)
      {
        throw new Exception(getMessage("PPMNotFound", new Object[] {filename}));
      }
    }

    // In the default path iCopy writes through a named pipe, so conversion and reading run
    // concurrently and no complete temporary copy is kept on disk.
    if(!tempPPMFile_m) {
	    String icopyargs [];

	    //Name der temporaeren PPM (hier eine Named Pipe)
	    tempPPMFileName_m = ArtCom.getTempFile(
	        "PDFImage.ppm",
	        filename,
	        false).getPath();

	    String mkfifoargs[] = {"mkfifo", tempPPMFileName_m};

	    try
	    {
	      Process mkfifo;
	      // mkfifo has to finish before the script starts, because the script writes into the pipe
	      // created here.
	      mkfifo = Runtime.getRuntime().exec(mkfifoargs);
	      mkfifo.waitFor();
	    } catch (IOException ioe)
	    {
	      throw new Exception(getMessage("ICopyFailed", new Object[] {ioe.getMessage()}));
	    }

	    //Fuer NamenedPipes
	    if(!cmykOnly_m)
	      icopyargs = new String[] {
	          ".iCopyToNamedPipe.sh",
	          filename,
	          tempPPMFileName_m};
	    else
	    {
	      icopyargs = new String[] {
	          ".iCopyToNamedPipe.sh",
	          "-x4",
	          filename,
	          tempPPMFileName_m};
	    }

	    try
	    {
	      // The script is started without waiting; the reader consumes its output from the pipe
	      // while it runs.
	      iCopyProcess = Runtime.getRuntime().exec(icopyargs);
	    } catch (IOException ioe)
	    {
	      for (int i = 0; i < icopyargs.length; i++)
	      {
	        System.err.println("[ICopy] " + icopyargs[i]);
	      }

	      throw new Exception(getMessage("ICopyFailed", new Object[] {ioe.getMessage()}));
	    }

	    try
	    {
	      // Opening a named pipe for reading blocks until the script opens it for writing. The
	      // returned stream then delivers the converted PPM as it is produced.
	      return (new FileInputStream(tempPPMFileName_m));
	    }
	    catch (FileNotFoundException e)
	    {
	      e.printStackTrace();
	      throw new Exception(getMessage("PPMNotFound", new Object[] {tempPPMFileName_m}));
	    }
    } else {
	    //Name der temporaeren PPM-Datei auf der Platte
	    tempPPMFileName_m = ArtCom.getTempFile(
	        "PDFImage.ppm",
	        filename,
	        false).getPath();

	    String[]  icopyargs;
	    //Fuer Tempfiles
	    if(cmykOnly_m)
	      icopyargs = new String[] {"ICopy", "-x0", "-z4 ", filename, tempPPMFileName_m};
	    else
	      icopyargs = new String[] {"ICopy", "-x0", filename, tempPPMFileName_m};

	    try
	    {
	      iCopyProcess = Runtime.getRuntime().exec(icopyargs);

	      //Warte darauf das ICopy fertig ist
	      iCopyProcess.waitFor();
	    } catch (IOException ioe)
	    {
	      System.err.println(icopyargs);
	      throw new Exception(getMessage("ICopyFailed", new Object[] {ioe.getMessage()}));
	    }

	    //Die temporaere Datei wird in finalize() geloescht
	    try
	    {
	      return (new FileInputStream(tempPPMFileName_m));
	    }
	    catch (FileNotFoundException e)
	    {
	      throw new Exception(getMessage("PPMNotFound", new Object[] {filename}));
	    }
    }
  }

  /**
   * PDFImage calls this explicitly after the pixel data has been copied, and the garbage collector
   * may call it again, so each step checks its state first. A temporary file that cannot be
   * deleted is reported at FATAL_EXIT level.
   */
  public void finalize() {

    //Destroy pending iCopy
    if(iCopyProcess != null)
      iCopyProcess.destroy();

    //Temporaere PPM-Datei loeschen
    if(tempPPMFileName_m != null) {
      File tempppm = new File(tempPPMFileName_m);

      if(tempppm.exists())
        if(!tempppm.delete())
          ErrorManager.showError(getMessage("CouldNotDelete"), ErrorManager.FATAL_EXIT);
    }

    try {
      super.finalize();
    } catch (Throwable t) {
      throw new RuntimeException("Error during finalization: "+t.getMessage());
    }
  }

  public int getWidth()
  {
    if (!isICopyCalled)
      callICopy();

    return width;
  }

  public int getHeight()
  {
    if (!isICopyCalled)
      callICopy();

    return height;
  }

  public double getDPIX()
  {
    if (!isICopyCalled)
      callICopy();

    return lineResX;
  }

  public double getDPIY()
  {
    if (!isICopyCalled)
      callICopy();

    return lineResY;
  }

  public int getChannels()
  {
  	if (!isICopyCalled)
      callICopy();

    return channels;
  }

  public int getBitsPerPixel()
  {
    if (!isICopyCalled)
      callICopy();

    return bitsPerPixel;
  }

  public String getProperty(String key)
  {
    return (String)props.get(key);
  }

  public Enumeration getProperties()
  {
    return props.keys();
  }

  public InputStream getPixelData()
  {
    if (!isICopyCalled)
      callICopy();

    // The stream is the PPM input positioned after its header, so it can be read through only
    // once.
    return ppmFile.getPixelData();
  }
}

/*
 * Models a type 6 threshold halftone whose threshold array lives in a file that the dictionary
 * constructor expects to hold width times height bytes, and keeps a static, sorted registry of
 * such models keyed by file name. Instances come from a PostScript dictionary (which also
 * registers a copy), from a single-channel raster image copied into a threshold directory, or from
 * explicit values. getAsDict and convertToPDF write the model back out with a transfer function
 * built from its plate and print profile models. Frequency, angle, dot shape and dot limits are
 * looked up by file in the ThresholdInfo singleton, which the screen searches also use to find
 * sibling thresholds.
 */
package de.ralvimex.std.ps;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

import de.ralvimex.artripx.FileNameSet;
import de.ralvimex.dotgain.CurveModel;
import de.ralvimex.dotgain.PlateProfileModel;
import de.ralvimex.dotgain.PrintProfileModel;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.image.ICopyRasterImageFileReader;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.HalftoneType6;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;
import de.ralvimex.std.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public class HalftoneModelType6 extends SingleColorHalftoneModel implements IACConstants {

  private static final PSName KEY_HEIGHT = new PSName("Height");
  private static final PSName KEY_WIDTH = new PSName("Width");
  private static final PSName KEY_MIN_DOT_SIZE = new PSName("MinDotSize");
  private static final PSName KEY_MIN_GAP_SIZE = new PSName("MinGapSize");

  protected static final String DIRPERMS = "777";
  protected static final String FILEPERMS = "666";

  /**
   * WIDTH and HEIGHT refer to the same PSName objects as KEY_WIDTH and KEY_HEIGHT; they are the
   * keys read by the dictionary constructor and written by getAsDict.
   */
  private static final PSName WIDTH = KEY_WIDTH;
  private static final PSName HEIGHT = KEY_HEIGHT;

  /**
   * Key under which the threshold file is stored as a PSFile in both directions of dictionary
   * conversion.
   */
  public static final PSName THRESHOLDS = new PSName("Thresholds");


  private int width;
  private int height;
  private File file;
  /**
   * Name prefixes that getFMScreenForFile matches case-insensitively against file names, tried in
   * this order.
   */
  public static final String FM_SCREENS[] = { "NewsPaper1", "NewsPaper2", "PaperClass1", "PaperClass3" };

  /**
   * Shared by all instances; filled by addModel and listed by getAvailableScreens in key order
   * given by StringComparator.
   */
  private static TreeMap type6Functions = new TreeMap(new StringComparator());

  /**
   * Sets the profiles to the standard plate model and that plate model's standard print model,
   * both taken from the inherited plateProfileGroup.
   */
  public HalftoneModelType6(int width, int height, File file) {
    this.width = width;
    this.height = height;
    this.file = file;
    this.plateProfileModel = (PlateProfileModel)plateProfileGroup.getStandardModel();
    this.printProfileModel = (PrintProfileModel)plateProfileModel.getStandardModel();
  }

  /**
   * The image must have exactly one channel; its pixel data is copied into the threshold
   * subdirectory of baseDir under the image's file name given the thd suffix, and that copy
   * becomes this model's file. The finally block releases the reader even when the channel check
   * throws.
   */
  public HalftoneModelType6(File baseDir, String imageFileName) throws Exception {
    ICopyRasterImageFileReader image = new ICopyRasterImageFileReader(imageFileName);
    try {
      File imageFile = new File(imageFileName);
      if (image.getChannels() != 1)
        throw new Exception("Thresholdarray must be exactly 1 channel");
      this.width = image.getWidth();
      this.height = image.getHeight();
      InputStream is = image.getPixelData();

      String thresholdFileName = Filename.requireSuffix(imageFile.getName(), "thd");
      File thresholdFile = new File(ensureThresholdDir(baseDir), thresholdFileName);
      OutputStream os = new FileOutputStream(thresholdFile);
      StreamUtils.copy(is, os);
      is.close();
      os.close();
      this.file = thresholdFile;
      // The copied file is given FILEPERMS only after all bytes are written.
      ACFile.chmod(this.file.getPath(), FILEPERMS);

      this.plateProfileModel = (PlateProfileModel)plateProfileGroup.getStandardModel();
      this.printProfileModel = (PrintProfileModel)plateProfileModel.getStandardModel();

    } finally {
      image.finalize();
    }
  }

  /**
   * Creates the threshold subdirectory and sets DIRPERMS only when it is missing; if the name
   * exists as a plain file or mkdir fails, the isDirectory check throws IllegalArgumentException.
   */
  private static File ensureThresholdDir(File baseDir) {
    File dir = new File(baseDir, "threshold");
    if (! dir.exists()) {
      dir.mkdir();
      ACFile.chmod(dir.getPath(), DIRPERMS);
    }
    if (! dir.isDirectory())
      throw new IllegalArgumentException(dir + " must be a directory");
    return dir;
  }

  /**
   * Width, Height and Thresholds are read with unchecked casts, so each must be present with the
   * expected type.
   */
  public HalftoneModelType6(PSDict dict) {
    this.width = ((PSNumber)dict.get(WIDTH)).intValue();
    this.height = ((PSNumber)dict.get(HEIGHT)).intValue();
    this.file = ((PSFile)dict.get(THRESHOLDS)).getFile();

    PSArray transferFunction = (PSArray)dict.get(TRANSFERFUNCTION);
    // Without a transfer function, the standard plate and print models are used, as in the other
    // constructors.
    if(transferFunction == null) {
      plateProfileModel = (PlateProfileModel)plateProfileGroup.getStandardModel();
      printProfileModel = (PrintProfileModel)plateProfileModel.getStandardModel();
    } else {
      try {
        String plateModeName = getPlateModelName(transferFunction);
        if(plateModeName.equals("Embedded")) {
          transferFunction_Embedded = true;
          setTransferFunction_Embedded(transferFunction);
        } else {
          plateProfileModel = (PlateProfileModel)plateProfileGroup.getModel(
                                  getPlateModelName(transferFunction));
        }

        String printModeName = getPrintModelName(transferFunction);
        if(printModeName.equals("Embedded")) {
          transferFunction_Embedded = true;
          setTransferFunction_Embedded(transferFunction);
        } else {
          // The print model is looked up from plateProfileModel, so it depends on the plate model
          // chosen just above.
          printProfileModel = (PrintProfileModel)plateProfileModel.getModel(
                                  getPrintModelName(transferFunction));
        }
      } catch (Exception e) {
        // Any failure while resolving the profile names ends through ErrorManager with FATAL_EXIT.
        ErrorManager.showError("Could not load functions", ErrorManager.FATAL_EXIT, e);
      }
    }
    // File.length gives 0 for a missing file, which skips the check. Example: Width 100 and Height
    // 50 expect 5000 bytes; a 4096-byte file prints the warning, and if ThresholdInfo knows its
    // dimensions they replace width and height.
    long fileLength = file.length();
    if ((fileLength > 0) && (fileLength != width * height)) {
      System.err.println("WARNING: The file size of " + file.getAbsolutePath());
      System.err.println("does not match the /Width and /Height expected for this halftone.");
      int dimension[] = ThresholdInfo.getInstance().getDimension(file);
      if (dimension != null) {
        System.err.println("Using the correct values from ThresholdInfo instead. (See Issue 6414.)");
        this.width = dimension[0];
        this.height = dimension[1];
      }
    }
    // Registers a fresh copy under the file name, so loading another dictionary with the same file
    // name replaces the earlier entry.
    addModel(file.getName(), new HalftoneModelType6(this.width, this.height, this.file));
  }

  /**
   * With an embedded transfer function, only that function is written and Thresholds is omitted.
   * Otherwise Thresholds is written together with either the dot gain function (not selfcontained)
   * or, when selfcontained, the plate curve concatenated with the print curve, inverted and
   * converted to PostScript.
   */
  public PSDict getAsDict(boolean selfcontained) {
    PSDict dict = new PSDict();
    dict.put(HalftoneModelFactory.HALFTONETYPE, new PSInt(6));
    dict.put(WIDTH, new PSInt(this.width));
    dict.put(HEIGHT, new PSInt(this.height));

    if (transferFunction_Embedded) {
      dict.put(TRANSFERFUNCTION, getTransferFunction_Embedded());
    }
	else if (selfcontained == false) {
			dict.put(THRESHOLDS, new PSFile(this.file));
			dict.put(TRANSFERFUNCTION, getDotGainFunction());
	  } else {
		dict.put(THRESHOLDS, new PSFile(this.file));
          CurveModel plateCurve = getPlateProfileModel().getFunction();
          CurveModel printCurve = getPrintProfileModel().getFunction();
          PSArray correction = plateCurve.concatAndInvert(printCurve).
                                          toPostScript();
      	dict.put(TRANSFERFUNCTION, correction);
   	}
     return dict;
  }


  /**
   * Each setter stores the value, marks the model changed and notifies observers, passing this
   * model as the argument.
   */
  public void setWidth(int width) {
    this.width = width;
    setChanged();
    notifyObservers(this);
  }
  public void setHeight(int height) {
    this.height = height;
    setChanged();
    notifyObservers(this);
  }
  public void setFile(File file) {
    this.file = file;
    setChanged();
    notifyObservers(this);
  }

  public int getWidth() {
    return this.width;
  }
  public int getHeight() {
    return this.height;
  }

  /**
   * Both limits come from ThresholdInfo by file and are compared with == when the screen searches
   * pick a matching threshold.
   */
  public double getMinDotSize() {
      return ThresholdInfo.getInstance().getMinDotSize(getFile());
  }

  public double getMinGapSize() {
      return ThresholdInfo.getInstance().getMinGapSize(getFile());
  }

  public File getFile() {
    return file;
  }

  /**
   * Copies the threshold file into a Flate-encoded stream in 1024-byte chunks and closes that
   * stream before the transfer function is attached.
   */
  public PDFObject convertToPDF() throws IOException, PDFException {
     HalftoneType6 result = new HalftoneType6(
                      PDFInteger.getInstance(getWidth()),
                      PDFInteger.getInstance(getHeight())
     );

     FileInputStream fi = new FileInputStream(getFile());
     OutputStream os = result.createOutputStream(PDFName.FLATEDECODE, true);

		byte buffer[] = new byte[1024];
		int count;
		while ((count = fi.read(buffer)) != -1) {
			os.write(buffer, 0, count);
		}

     os.close();
     fi.close();

     result.setTransferFunction(this.getInvertedAsPDF());
     return result;
  }

  /**
   * Replaces any model already stored under the key; type 6 models are also indexed as FM screens
   * when their file name has an FM prefix.
   */
  static synchronized void addModel(String key, SingleColorHalftoneModel model) {
    type6Functions.put(key, model);
    if (model instanceof HalftoneModelType6) {
        HalftoneModelType6 ht6 = (HalftoneModelType6)model;
        addFMModel(key, ht6);
    }
  }

  private static Hashtable fmScreens = new Hashtable();
  /**
   * The FM prefix is found from the file name, but the separation letter is the character after
   * that prefix in the key. Example: key "NewsPaper1K.thd" gives prefix "NewsPaper1" and letter
   * "K", stored as "Black"; a lowercase "k" or any other letter is stored as "Default". A key no
   * longer than the prefix makes substring throw.
   */
  private static void addFMModel(String key, HalftoneModelType6 model) {
      String theFMScreenName = getFMScreenForFile(model.getFile());
      if (theFMScreenName == null) return;
      if (! fmScreens.containsKey(theFMScreenName)) {
          fmScreens.put(theFMScreenName, new Hashtable());
      }
      Hashtable screensForName = (Hashtable)fmScreens.get(theFMScreenName);
      String letter = key.substring(theFMScreenName.length(), theFMScreenName.length()+1);
      String sepName = "Default";
      if (letter.equals("C")) sepName = "Cyan";
      if (letter.equals("M")) sepName = "Magenta";
      if (letter.equals("Y")) sepName = "Yellow";
      if (letter.equals("K")) sepName = "Black";
      screensForName.put(sepName,model);
  }

  /**
   * Falls back to the Black entry when the requested separation is absent. The result is rebuilt
   * from the stored model's non-selfcontained dictionary, which also re-registers it through the
   * dictionary constructor.
   */
  public static HalftoneModelType6 getFMScreen(String dotShape, String sepName) {
      Hashtable screensForName = (Hashtable)fmScreens.get(dotShape);
      if (screensForName == null) return null;
      HalftoneModelType6 result = (HalftoneModelType6)screensForName.get(sepName);
      if (result == null) result = (HalftoneModelType6)screensForName.get("Black");
      if (result == null) return null;
      return new HalftoneModelType6(result.getAsDict(false));
  }

  /**
   * Returns the first matching prefix in FM_SCREENS order, e.g. "paperclass3c.thd" gives
   * "PaperClass3", or null when none matches.
   */
  public static String getFMScreenForFile(File file) {
      String fileName = file.getName();
      for (int i=0; i<FM_SCREENS.length; i++) {
          String fmScreenName = FM_SCREENS[i];
          if (fileName.toLowerCase().startsWith(fmScreenName.toLowerCase())) {
              return fmScreenName;
          }
      }
      return null;
  }

  public String getFrequency() {
     return ThresholdInfo.getInstance().getFrequency(file);
  }

   private String getNominalFrequencyInternal() {
       return ThresholdInfo.getInstance().getNominalFrequency(file);
   }

  public String getDotShape() {
    return ThresholdInfo.getInstance().getDotShape(file);
  }

  /**
   * Throws NumberFormatException when ThresholdInfo's angle text is not a number.
   */
  public double getAngle() throws java.lang.NumberFormatException {
    return Double.parseDouble(ThresholdInfo.getInstance().getAngle(file));
  }

  public double getAngleAppe() throws java.lang.NumberFormatException {
    return Double.parseDouble(ThresholdInfo.getInstance().getAngleAppe(file));
  }

  /**
   * Returns defaulty for keys that are not registered.
   */
  public static SingleColorHalftoneModel getModel(String key,SingleColorHalftoneModel defaulty) {
    SingleColorHalftoneModel result = (SingleColorHalftoneModel)type6Functions.get(key);
    if (result == null) result = defaulty;
    return result;
  }

  /**
   * The result is one longer than the registry, with "Standard" first; keys "A.thd" and "B.thd"
   * give {"Standard", "A.thd", "B.thd"}.
   */
  public synchronized static String[] getAvailableScreens() {
    String[] result = new String[type6Functions.size() + 1];
    result[0] = "Standard";
    Iterator keys = type6Functions.keySet().iterator();
    int i = 1;
    while(keys.hasNext()) {
          String element = (String) keys.next();
          result[i++] = element;
      }
    return result;
  }

  /**
   * Falls back to the file name alone when the angle cannot be parsed.
   */
  public String toString() {
    try {
      return getFrequency() + " " + getAngle() + " " + this.file.getName();
    } catch (NumberFormatException e) {
      return this.file.getName();
    }
  }

  /**
   * Orders two String keys naturally and treats any pair where either key is not a String as
   * equal.
   */
  private static class StringComparator implements Comparator {

        public int compare(Object o1, Object o2) {
          if((o1 instanceof String) &&
             (o2 instanceof String)) {
            String s1 = (String)o1;
            String s2 = (String)o2;
            return s1.compareTo(s2);
          } else {
            return 0;
          }
        }
  }

  /**
   * Builds a model from a fixed image and base directory; any failure ends through ErrorManager
   * with FATAL_EXIT.
   */
  public static void main(String args[]) {
    try {
      new HalftoneModelType6(new File("/head/bits/ps/jaws/rip/PSInitFiles/"), "/projects/flexdat/screens/version1/El60a00Nr2400.pgm");
    } catch (Exception e) {
      ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
    }
  }



    /**
     * The frequency text is read as lines per centimetre, e.g. "60" gives 60 lines/cm; unparsable
     * text gives DEFAULTSCREENRESOLUTION.
     */
    public Resolution getScreenResolution() {
        try {
            double d = Double.parseDouble(getFrequency());
            Resolution resolution = new Resolution(d, DistanceUnit.CM);
            resolution.setNominatorLines();
            return resolution;
        } catch(NumberFormatException nfe) {
            return DEFAULTSCREENRESOLUTION;
        }
    }

  public Resolution getNominalFrequency() {
          try {
              double d = Double.parseDouble(getNominalFrequencyInternal());
              Resolution resolution = new Resolution(d, DistanceUnit.CM);
              resolution.setNominatorLines();
              return resolution;
          } catch(NumberFormatException nfe) {
              return DEFAULTSCREENRESOLUTION;
          }

  }

  /**
   * Lists the angles ThresholdInfo has for this dot shape and frequency at this output resolution.
   */
  public double[] getAvailableAngles() {
      String dotShape   = getDotShape();
      String frequency  = getFrequency();
      return ThresholdInfo.getInstance().getAngles(dotShape,frequency,getOutputResolution());
  }

   /**
    * Candidate frequencies share this model's dot shape, angle and output resolution and are
    * filtered by its minimum dot and gap sizes.
    */
   public Resolution[] getAvailableFrequencies() {
       String dotShape = getDotShape();
       String angle = ThresholdInfo.getInstance().getAngle(file);
       return ThresholdInfo.getInstance().getFrequencies(dotShape, angle,getOutputResolution(),getMinDotSize(),getMinGapSize());
   }

   /**
    * Angle and resolution are fixed by the threshold file, so both queries answer false.
    */
   public boolean isAngleFree() {
       return false;
   }

   public boolean isResolutionFree() {
       return false;
   }

  public Resolution getOutputResolution() {
      return	ThresholdInfo.getInstance().getResolution(this.file);
  }

  public SingleColorHalftoneModel getScreenForAngle( String angle ) {
		return getScreenForAngle(angle,true);
  }

	/**
	 * A trailing degree sign is removed before parsing, so "15°" becomes 15.0; any other
	 * non-numeric text throws NumberFormatException.
	 */
	public SingleColorHalftoneModel getScreenForAngle( String angle,boolean transform ) {
        	if (angle.endsWith("\u00B0")) {
            	angle=angle.substring(0,angle.length()-1);
        	}
        	double angleAsDouble = Double.parseDouble(angle);
        	return getScreenForAngle(angleAsDouble,transform);
	}

  	/**
  	 * After normalizing the angle, a candidate with the same nominal frequency must match the
  	 * minimum dot and gap sizes exactly and differ from the angle by less than 0.01; transform
  	 * chooses between getAngle and getAngleAppe. Example: a stored 15.005 matches a request of 15.
  	 * Candidates with unparsable angles are skipped, and null means no match.
  	 */
  	public SingleColorHalftoneModel getScreenForAngle( double angle,boolean transform) {

       angle = getNormalizedAngle(angle);
       SingleColorHalftoneModel[] availableModelsForFrequency = ThresholdInfo.getInstance().getAvailableModelsForFrequency(getDotShape(),
                                                                                               getNominalFrequencyInternal(),
                                                                                               getOutputResolution());
        	for (int i=0; i<availableModelsForFrequency.length;i++) {

	            SingleColorHalftoneModel model = availableModelsForFrequency[i];
      	      if (model.getMinDotSize() == getMinDotSize() && model.getMinGapSize() == getMinGapSize()) {
         	     double currentAngle;
            	  try {
               		if (transform) {
                		 	currentAngle =  model.getAngle();
               		}
               		else {
                		 	currentAngle =  model.getAngleAppe();
               		}
                	 } catch(NumberFormatException nfe) {
                    	continue;
                	 }
                	 if (Math.abs(currentAngle - angle) < 0.01) {
                   	// The copy receives this model's profiles, each only when it is not null.
                   	SingleColorHalftoneModel result = model.getCopy();
                   	if(getPlateProfileModel()!=null) {
                     		 result.setPlateProfileModel(getPlateProfileModel(),true);
                   	 }
                   	if(getPrintProfileModel()!=null) {
                     		 result.setPrintProfileModel(getPrintProfileModel());
                   	}
                   	return result;
                	}
            	}
        	}
        	return null;
    }

    /**
     * Searches thresholds at this model's angle; returns null when that angle cannot be parsed.
     */
    public SingleColorHalftoneModel getScreenForFrequency( Resolution frequency,boolean isNominal ) {
        double myAngle;
        try {
            myAngle = getAngle();
        } catch(NumberFormatException nfe) {
            return null;
        }
        SingleColorHalftoneModel[] availableModelsForAngle = ThresholdInfo.getInstance().getAvailableModelsForAngle(getDotShape(),
                                                                                               Double.toString(myAngle),
                                                                                               getOutputResolution());
        for (int i=0; i<availableModelsForAngle.length;i++) {

            SingleColorHalftoneModel model = availableModelsForAngle[i];
            // For a non-nominal request, a type 6 candidate is compared by its actual frequency
            // parsed as "<frequency>lpcm", e.g. "59.8lpcm"; every other case compares nominal
            // frequencies.
            if(!isNominal && model instanceof HalftoneModelType6) {
              HalftoneModelType6 model6 = (HalftoneModelType6)model;
              Resolution freq6 = Resolution.valueOf(model6.getFrequency()+"lpcm");

              
              if (freq6.equals(frequency) && model.getMinDotSize() == getMinDotSize()
            	      && model.getMinGapSize() == getMinGapSize()) {
                   SingleColorHalftoneModel result = model.getCopy();
                   // Unlike getScreenForAngle, the profiles are copied here without a null check.
                   result.setPlateProfileModel(getPlateProfileModel(),true);
                   result.setPrintProfileModel(getPrintProfileModel());
                   return result;
              }
            } else {
                if (model.getNominalFrequency().equals(frequency)
                		  && model.getMinDotSize() == getMinDotSize()
                		  && model.getMinGapSize() == getMinGapSize()) {
                
                    SingleColorHalftoneModel result = model.getCopy();
                    result.setPlateProfileModel(getPlateProfileModel(),true);
                    result.setPrintProfileModel(getPrintProfileModel());
                    return result;
                } 
            }
        }
        return null;
    }
	/**
	 * FM, XM and sandy classification are all decided by ThresholdInfo from the file.
	 */
	public boolean isFM() {
		return ThresholdInfo.getInstance().isFMThreshold(getFile());
	}
	public boolean isXM() {
		return ThresholdInfo.getInstance().isXMThreshold(getFile());
	}
	public boolean isSandy() {
		return ThresholdInfo.getInstance().isSandyThreshold(getFile());
	}
	
  /**
   * Files under the bitslib path are kept; others are joined under rootDir using their absolute
   * path as the child, so rootDir "/r" and "/x/a.thd" give "/r/x/a.thd".
   */
  public void prependRootDir( File rootDir ) {
    String absolutePath = this.file.getAbsolutePath();
    String bitslib = ArtCom.getBitslibPath();
    if (!absolutePath.startsWith(bitslib))
      this.file = new File(rootDir, this.file.getAbsolutePath());
  }

  public void addFileNames( FileNameSet fileNameSet ) {
    String bitslib = ArtCom.getBitslibPath();
    String path = getFile().getAbsolutePath();
    // A path containing the bitslib path anywhere is left out before the superclass adds its own
    // names.
    if (path.indexOf(bitslib) == -1)
      fileNameSet.addFileName(path);
    super.addFileNames(fileNameSet);
  }
}

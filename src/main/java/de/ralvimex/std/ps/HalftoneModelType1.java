package de.ralvimex.std.ps;

import de.ralvimex.dotgain.CurveModel;
import de.ralvimex.dotgain.PlateProfileModel;
import de.ralvimex.dotgain.PrintProfileModel;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.HalftoneType1;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

import java.io.IOException;

/**
 * Halftone Type 1 in the PostScript sense has <code>Frequency</code>,
 * <code>Angle</code> and <code>SpotFunction</code> entries, an SpotFunction
 * This is the most common type of dot screen.
 */
public class HalftoneModelType1 extends SingleColorHalftoneModel {
  /** the unit used for the frequency ***************************************/
  private static final DistanceUnit CM = DistanceUnit.CM;

  /** the SimpleDot Spot Function Name **************************************/
  public static final String SIMPLEDOT = "SimpleDot";
  /** the ellipse Spot Function Name ****************************************/
  public static final String ELLIPSE = "Ellipse";

  private static final PSName ANGLE = new PSName("Angle");
  private static final PSName FREQUENCY = new PSName("Frequency");
  private static final PSName SPOTFUNCTION = new PSName("SpotFunction");
  private static final PSName ACCURATESCREENS = new PSName("AccurateScreens");
  private static boolean useAccurateScreens = false;

  private Resolution frequency;

  private double angle;

  /**
   * constructor with default values, frequency = 60 cm
   */
  public HalftoneModelType1() {
    angle = 45;
    frequency = new Resolution(60, CM);
    dotShape = SIMPLEDOT;
    plateProfileModel = (PlateProfileModel)plateProfileGroup.getStandardModel();
    printProfileModel = (PrintProfileModel)plateProfileModel.getStandardModel();
  }

  /**
   * Creates a new halftone model with type 1 (ordered dither)
   * @param angle the angle for the screen (normally 0-90)
   * @param frequency the frequency for this screen
   * @param spotFunction the name of the spot function
   */
  public HalftoneModelType1(double angle, Resolution frequency,
                            String spotFunction,
      PlateProfileModel plateProfileModel, PrintProfileModel printProfileModel) {
    this.angle = angle;
    this.frequency = frequency;
    dotShape = spotFunction;
    this.plateProfileModel = plateProfileModel;
    this.printProfileModel = printProfileModel;
  }

  /**
   * Creates a new halftone model with type 1 using the standard plate and
   * print profile models
   * @param angle double
   * @param frequency Resolution
   * @param spotFunction String
   */
  public HalftoneModelType1(double angle, Resolution frequency,
                            String spotFunction) {
    this.angle = angle;
    this.frequency = frequency;
    dotShape = spotFunction;
    plateProfileModel = (PlateProfileModel)plateProfileGroup.getStandardModel();
    printProfileModel = (PrintProfileModel)plateProfileModel.getStandardModel();
  }

  /**
   * creates a Halfone model from a PostScript dictionary.
   *
   * @param dict the dictionary defining the screen
   */
  public HalftoneModelType1(PSDict dict) {
    // Angle and Frequency must be numbers; a missing entry fails with NullPointerException.
    angle = ((PSNumber) dict.get(ANGLE)).doubleValue();
    // The dictionary gives lines per inch, but the value is stored per centimetre, e.g. 150 per
    // inch becomes about 59.06 per cm.
    frequency = new Resolution(((PSNumber) dict.get(FREQUENCY)).
                               doubleValue(), DistanceUnit.INCH);
    frequency = new Resolution(frequency.getValue(DistanceUnit.CM),
                               DistanceUnit.CM);
    frequency.setNominatorLines();
    PSObject object = dict.get(SPOTFUNCTION);
    // SpotFunction holds a procedure, which is mapped back to its name through the reverse
    // SpotFunctions dictionary; if that lookup yields null, getName throws NullPointerException.
    PSName spotFunctionName = (PSName) getReverseSpotFunctions().get(object);
    dotShape = spotFunctionName.getName();
    transferFunction_Embedded = false;
    PSArray transferFunction = (PSArray) dict.get(TRANSFERFUNCTION);
    // Without TransferFunction the standard plate model is used, and then that plate model's
    // standard print model.
    if (transferFunction==null) {
        plateProfileModel = (PlateProfileModel) plateProfileGroup.
                                        getStandardModel();
        printProfileModel = (PrintProfileModel) plateProfileModel.
                                        getStandardModel();
    }
    else {
        // Failures are only reported, so the models keep whatever was assigned before the
        // exception.
        try {
          String plateModeName = getPlateModelName(transferFunction);
          if (plateModeName.equals("Embedded")) {
            transferFunction_Embedded = true;
              setTransferFunction_Embedded(transferFunction);
          }
          else  {
              plateProfileModel = (PlateProfileModel) plateProfileGroup.
                  getModel(getPlateModelName(transferFunction));
          }
          String printModeName = getPrintModelName(transferFunction);
          if (printModeName.equals("Embedded")) {
            transferFunction_Embedded = true;
              setTransferFunction_Embedded(transferFunction);
          }
          else {
              // The print model is looked up inside the plate model chosen above, so the plate
              // step must run first.
              printProfileModel = (PrintProfileModel)
                  plateProfileModel.getModel(
                  getPrintModelName(transferFunction));
          }
        }
        catch (Exception e) {
            ErrorManager.showError("Could not load functions",
                                   ErrorManager.FATAL_EXIT, e);
        }
    }

  }

  public Resolution getFrequency() {
    return frequency;
  }

  @Override
  public Resolution getNominalFrequency() {
    return frequency;
  }

  public void setFrequency(Resolution v) {
    frequency = v;
    // Every setter notifies observers with this screen as the argument.
    setChanged();
    notifyObservers(this);
  }

  @Override
  public double getAngle() {
    return angle;
  }

  @Override
  public double getAngleAppe() {
      return angle;
  }

  public void setAngle(double v) {
    angle = v;
    setChanged();
    notifyObservers(this);
  }

  /** preferred angles *****************************************************/
  private static final String[] angleStrings = {
      "0", "10", "15", "30", "45", "75", "90", "135"};

  /* current spot function */
  private String dotShape;

  /**
   * returns an array of the preffered angles.
   *
   * @return an array of strings the preffered angles
   */
  public static String[] getPreferedAngles() {
    return angleStrings;
  }

  /**
   * gets the name of the spot function used
   *
   * @return the name of the spot function
   */
  @Override
  public String getDotShape() {
    return dotShape;
  }

  /**
   * sets the name of the spot function used
   *
   * @param v the name of the spot function
   */
  public void setDotShape(String v) {
    dotShape = v;
    setChanged();
    notifyObservers(this);
  }

  /**
   * gets the dictionary for a PostScript file that describes this screen
   * <p>
   * remark: the transfer function is not in PostScript language
   *
   * @return the dictionary describing this screen
   */
  @Override
  public PSDict getAsDict(boolean selfcontained) {
    PSDict dict = new PSDict();
    dict.put(HalftoneModelFactory.HALFTONETYPE,new PSInt(1));
    // The frequency is converted back to per inch, matching what the dictionary constructor reads.
    dict.put(FREQUENCY,new PSReal(frequency.getValue(DistanceUnit.INCH)));
    dict.put(ANGLE,new PSReal(angle));
    // This writes the procedure for the dot shape name, the reverse of the lookup in the
    // dictionary constructor.
    dict.put(SPOTFUNCTION,getSpotFunctions().get(new PSName(dotShape)));
    // An embedded array is written unchanged; otherwise the plate and print curves give the
    // transfer function, as a single inverted PostScript array when selfcontained.
    if (transferFunction_Embedded) {
      dict.put(TRANSFERFUNCTION, getTransferFunction_Embedded());
    }
    else {
      if (!selfcontained) {
        dict.put(TRANSFERFUNCTION, getDotGainFunction());
      }
      else {
        CurveModel plateCurve = getPlateProfileModel().getFunction();
        CurveModel printCurve = getPrintProfileModel().getFunction();
        PSArray correction = plateCurve.concatAndInvert(printCurve).
            toPostScript();
        dict.put(TRANSFERFUNCTION, correction);
      }
    }
    // useAccurateScreens is static, so the setting applies to every type 1 screen.
    dict.put(ACCURATESCREENS, PSBool.getConstant(useAccurateScreens));
    return dict;
  }

  private static PSDict spotFunctions = null;
  private static PSDict reverseSpotFunctions = null;

  /**
   * The reverse dictionary is built together with the forward one, so both always come from the
   * same ProcSet.
   */
  private static PSDict getSpotFunctions() {
    if (spotFunctions == null) {
      spotFunctions = (PSDict) PSResource.findResource(new PSName("ProcSet"),
          new PSName("SpotFunctions"));
      reverseSpotFunctions = spotFunctions.getReverseDict();
    }
    return spotFunctions;
  }

  private static PSDict getReverseSpotFunctions() {
    if (reverseSpotFunctions == null) {
      getSpotFunctions();
    }
    return reverseSpotFunctions;
  }

  /**
   * sets if accurate screen should be used
   *
   * @param useAccurateScreens boolean
   */
  public static void setUseAccurateScreens(boolean useAccurateScreens) {
    HalftoneModelType1.useAccurateScreens = useAccurateScreens;
  }

  /**
   * returns if accurate screen is used
   *
   * @return boolean
   */
  public static boolean getUseAccurateScreens() {
    return useAccurateScreens;
  }

    @Override
    public String toString() {
        return "Standard "+frequency.toString(2, CM)+" "+angle;
    }

    /**
     * this returns the screen resolution (the saved resolution under which
     * this screen has been generated).
     *
     * @return the screen resolution as object Type Resolution
     */
    @Override
    public Resolution getScreenResolution() {
        return getFrequency();
    }


/**
 * Angle values that can be assumed by this screen. If different values are not possible,
 * an array of length 1 is returned with the defined angle value
 *
 * @return double[]
 */
@Override
public double[] getAvailableAngles() {
  // Each preferred angle string must parse as a double.
  String[] preferedAngles = HalftoneModelType1.getPreferedAngles();
  double[] result = new double[preferedAngles.length];
  for (int i = 0; i < result.length; i++) {
    result[i] = Double.parseDouble(preferedAngles[i]);
  }
  return result;
}

@Override
public Resolution[] getAvailableFrequencies() {
  return getPreferedFrequencies();
}

@Override
public boolean isAngleFree() {
  // Any angle is accepted by getScreenForAngle, not just the preferred ones.
  return true;
}

@Override
public boolean isResolutionFree() {
  return true;
}

/**
 * returns a copy of this screen with the given angle, normalized to the
 * range 0-180; a trailing degree sign is ignored
 */
@Override
public SingleColorHalftoneModel getScreenForAngle(String requiredAngle) {
  if (requiredAngle.endsWith("°")) {
    requiredAngle = requiredAngle.substring(0, requiredAngle.length() - 1);
  }
  // A value that does not parse throws NumberFormatException.
  double angleAsDouble = Double.parseDouble(requiredAngle);
  // Values above 180 are reduced by whole multiples of 180, e.g. 370 becomes 10 and 360 becomes 0.
  if (angleAsDouble > 180) {
    int times = (int) (angleAsDouble / 180);
    angleAsDouble = angleAsDouble - times * 180;
}
  // Negative values are raised into the range, e.g. -30 becomes 150 and -200 becomes 160; negative
  // multiples of 180, such as -360, become 180.
  if (angleAsDouble < 0) {
    int times = (int) (angleAsDouble / 180);
    angleAsDouble = angleAsDouble - (times - 1) * 180;
}

  // The copy shares this screen's Resolution object and profile models.
  HalftoneModelType1 result = new HalftoneModelType1(angleAsDouble, getFrequency(),
      getDotShape(), getPlateProfileModel(),
      getPrintProfileModel());
  return result;
}

    /**
     * getScreenForFrequency
     */
    @Override
    public SingleColorHalftoneModel getScreenForFrequency(Resolution
        requiredFrequency, boolean isNominal) {
      SingleColorHalftoneModel result =
          new HalftoneModelType1(getAngle(), requiredFrequency, getDotShape(),
          getPlateProfileModel(), getPrintProfileModel());
      return result;
    }

@Override
public boolean isFM() {
  return false;
}
  @Override
  public boolean isXM() {
    return false;
  }
@Override
public boolean isSandy() {
  return false;
}

    @Override
    public PDFObject convertToPDF() throws IOException, PDFException {
        HalftoneType1 result = new HalftoneType1(
                PDFReal.getInstance(getFrequency().getValue(DistanceUnit.INCH)),
                PDFReal.getInstance(getAngle()),
                new PDFName(getDotShape()));
        // The PDF form always carries the inverted transfer function, while AccurateScreens is
        // only written when it is set.
        result.setTransferFunction(getInvertedAsPDF());
        if (getUseAccurateScreens()) {
            result.setAccurateScreens(PDFBoolean.TRUE);
        }
        return result;
    }

    /**
     * the minimal dot size is not known for this screen, -1 is returned
     */
    @Override
    public double getMinDotSize() {
        // A value of -1 means unknown, so callers must treat negative sizes as not available.
        return -1;
    }

    /**
     * the minimal gap size is not known for this screen, -1 is returned
     */
    @Override
    public double getMinGapSize() {
        return -1;
    }

}

package de.ralvimex.std.ps;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/*<p>Diese Klasse liefert die Informationen ueber die Threshold-Files.
 * Die Daten werden direkt aus einer PS-Dict gelesen.</p>*/

public class ThresholdInfo implements IACConstants
{
  /*<p>die im System ueblichen Distanzeinheiten.</p>*/
  private final static DistanceUnit INCH = DistanceUnit.INCH;

  /*<p>Standardaufloesung: 2400 dpi.</p>*/
  public final static Resolution DEFAULT_RESOLUTION = new Resolution(2400d, INCH); //$NON-NLS-1$

  /*<p>einige Konstanten fuer die Formen der Rasterpunkte.</p>*/
  public final static String FIXED_ROUND = "Fixed-Round"; //$NON-NLS-1$
  public final static String AC_ELLIPSE = "AC-Ellipse"; //$NON-NLS-1$
  public final static String RC_ELLIPSE = "RC-Ellipse"; //$NON-NLS-1$
  public final static String XM_ELLIPSE = "XM-Ellipse"; //$NON-NLS-1$
  public final static String SANDY = "SANDYP"; //$NON-NLS-1$

  private final static String N_A = "n/a"; //$NON-NLS-1$

  /*<p>Schluessel der hier gebrauchten Informationen, wie sie in der
   * Threshold-Dict abgelegt sind.</p>*/
  private final static PSName KEY_HEIGHT = new PSName("Height"); //$NON-NLS-1$
  private final static PSName KEY_WIDTH = new PSName("Width"); //$NON-NLS-1$
  private final static PSName KEY_ANGLE = new PSName("Angle"); //$NON-NLS-1$
  private final static PSName KEY_SHAPE = new PSName("Shape"); //$NON-NLS-1$
  private final static PSName KEY_FREQUENCY = new PSName("Freq"); //$NON-NLS-1$
  private final static PSName KEY_NOMINAL_FREQUENCY = new PSName("NominalFreq"); //$NON-NLS-1$
  private final static PSName KEY_LAST_MODIFIED = new PSName("lastModified"); //$NON-NLS-1$
  private final static PSName KEY_RES_X = new PSName("ResX"); //$NON-NLS-1$
  private final static PSName KEY_MIN_DOT_SIZE = new PSName("MinDotSize"); //$NON-NLS-1$
  private final static PSName KEY_MIN_GAP_SIZE = new PSName("MinGapSize"); //$NON-NLS-1$

  /*<p>Verzeichnisse, in denen die Thresholdfiles liegen: die fest
   * mitgelieferten und die zusaetzlichen aus dem Screens-Verzeichnis.</p>*/
  public final static File FIXEDTHRESHOLDDIR = new File(ArtCom.getBitslibPath() +  "postscript" + FSEP + "level3" + FSEP + "PSInitFiles" + FSEP + "threshold" ); //$NON-NLS-1$
  private final static File EXTENDEDTHRESHOLDDIR = new File(ArtCom.getScreensPath() + "threshold"); //$NON-NLS-1$

  private static ThresholdInfo instance = null;
  /*<p>Hier werden die Informationen ueber die Thresholds abgespeichert.</p>*/
  private PSDict thresholdInfo;

  /**
   * The instance is created on the first call, and later calls return the same object.
   */
  public static ThresholdInfo getInstance() {
    if (instance == null)
      instance = new ThresholdInfo();
    return instance;
  }

  /**
   * Update dictionary. Überträgt die Inhalte der 2. Dictionary in die erste.
   * @param first PSDict
   * @param second PSDict
   * @return PSDict
   */
  private PSDict dict_update(PSDict first, PSDict second) {
	  // Every key of the second dict is copied. The second's value wins on equal keys, and the
	  // first dict is changed and returned.
	  Enumeration e = second.keys();
	  while (e.hasMoreElements()) {
		  PSObject key = (PSObject)e.nextElement();
		  first.put(key, second.get(key));
	  }
	  return first;
  }

  /*<p>Liest die ThresholdInfo aus der ProcSet-Ressource und ergaenzt sie,
   * sofern vorhanden, um die Infos aus dem Screens-Verzeichnis.</p>*/
  private ThresholdInfo() {
    try {
      // The fixed info is loaded first. The screens info merged afterwards overrides entries with
      // the same key.
      thresholdInfo  = (PSDict) PSResource.findResource(new PSName("ProcSet"), new PSName("ThresholdInfo")); //$NON-NLS-1$
      addThresholdsInfo(thresholdInfo, FIXEDTHRESHOLDDIR);
    }
    catch (Exception e) {
      ErrorManager.showError(e.getMessage(), ErrorManager.ERROR, e);
    }

    // Any failure here is ignored, so a missing or unreadable screens file leaves only the fixed
    // thresholds.
    try {
      // Additional Thresholds from ScreensData Package
      PSParser parser = new PSParser(ArtCom.getScreensPath() + FSEP + "threshold" + FSEP + ".ThresholdInfo" , "ISO8859_1");
      PSDict more_thresholdInfo = (PSDict) parser.parseObject();
      parser.close();
      addThresholdsInfo(more_thresholdInfo, EXTENDEDTHRESHOLDDIR);
      // add some dictionary elements to fixedThresholdInfo dict
      thresholdInfo = dict_update(thresholdInfo, more_thresholdInfo);
    }
    catch(Exception e) {
      // ignore
    }
  }

  /*<p>fuegt alle in der uebergebenen Dict enthaltenen Modelle nun auch fuer die
   * Verwendung im Programm hinzu.</p>*/
  private void addThresholdsInfo(PSDict thresholdInfo, File thresholdDir) throws Exception
  {
    // Each value must be a dict with integer Width and Height. Otherwise the cast or unboxing
    // throws, and the caller's catch handles it.
    final Enumeration enumeration = thresholdInfo.keys();
    while (enumeration.hasMoreElements()) {
      final PSName key = (PSName) enumeration.nextElement();
      final PSDict dict = (PSDict) thresholdInfo.get(key);
      final int width = ((PSInt) dict.get(KEY_WIDTH)).intValue();
      final int height = ((PSInt) dict.get(KEY_HEIGHT)).intValue();
      final String fileName = key.getName() + ".thd"; //$NON-NLS-1$
      final File thresholdFile = new File(thresholdDir, fileName);
      // A model is registered only if "<key>.thd" exists in the given directory. Entries without a
      // file stay in the info but give no models.
      if (thresholdFile.exists()) {
        HalftoneModelType6.addModel(fileName, new HalftoneModelType6(width, height, thresholdFile));
      }
    }
  }

  /*<p>Stellt die Breite und Hoehe des Threshold-Files dar.</p>*/
  public int[] getDimension(File file) {
    // Entries are keyed by the file name without its suffix.
    PSDict infoDict = (PSDict) thresholdInfo.get(new PSName(Filename.getWithoutSuffix(file.getName())));
    return getDimension(infoDict);
  }

  /*<p>Jedes Thresholdfile hat eine Frequenz.</p>*/
  public String getFrequency(File file) {
    PSDict infoDict = (PSDict) thresholdInfo.get(new PSName(Filename.getWithoutSuffix(file.getName())));
    return getFrequency(infoDict);
  }

  /*<p>Jedes Thresholdfile hat eine NominalFrequenz.</p>*/
  public String getNominalFrequency(File file) {
    PSDict infoDict = (PSDict) thresholdInfo.get(new PSName(Filename.getWithoutSuffix(file.getName())));
    return getNominalFrequency(infoDict);
  }

  /*<p>Stellt die Breite und Hoehe
   * der uebergebenen Dict zurueck.</p>*/
  private int[] getDimension(PSDict infoDict) {
    if (infoDict == null) {
      return null;
    }
    final PSInt width = (PSInt) infoDict.get(KEY_WIDTH);
    final PSInt height = (PSInt) infoDict.get(KEY_HEIGHT);
    if ((width != null) && (height != null)) {
      final int[] result = { width.intValue(), height.intValue() };
      return result;
    }
    return null;
  }

  /*<p>Stellt die Frequenz der uebergebenen Dict zurueck.</p>*/
  private String getFrequency(PSDict infoDict) {
    if (infoDict == null) {
      return N_A;
    }
    // Freq is expected in every entry. Only a missing entry gives "n/a".
    final PSString freq = (PSString) infoDict.get(KEY_FREQUENCY);
    return freq.getString();
  }

  /*<p>Stellt die NominaleFrequenz der uebergebenen Dict zurueck. Fehlt
   * sie, wird die Frequenz geliefert.</p>*/
  private String getNominalFrequency(PSDict infoDict) {
    if (infoDict == null) {
      return N_A;
    }
    PSString freq = (PSString) infoDict.get(KEY_NOMINAL_FREQUENCY);
    // If NominalFreq is missing, Freq is used.
    if (freq == null) freq = (PSString) infoDict.get(KEY_FREQUENCY);
    return freq.getString();
  }

  /*<p>Jedes Thresholdfile hat eine Aufloesung.</p>*/
  public Resolution getResolution(File file) {
    PSDict infoDict = (PSDict) thresholdInfo.get(new PSName(Filename.getWithoutSuffix(file.getName())));
    return getResolution(infoDict);
  }

  /*<p>Stellt die Aufloesung der uebergebenen Dict zurueck.</p>*/
  private Resolution getResolution(PSDict infoDict) {
    if (infoDict == null) {
      // A missing entry or a missing ResX both fall back to 2400 dpi.
      return DEFAULT_RESOLUTION;
    }
    final PSString res = (PSString) infoDict.get(KEY_RES_X);
    if (res == null) {
      return DEFAULT_RESOLUTION;
    }
    // ResX is read as a value per cm: "945" means 945 per cm, about 2400.3 per inch.
    return new Resolution(Double.parseDouble(res.getString()), DistanceUnit.CM);
  }

  /*<p>Stellt die Form eines Rasterpunktes in einem Threshold-File dar.
   * Fuer FM-Raster wird deren Bezeichnung geliefert, sonst die Form
   * aus der Threshold-Dict.</p>*/
  public String getDotShape(File file) {
    // FM screens are identified through HalftoneModelType6 before the info dict is consulted, so
    // their name takes precedence.
    String fmHalftone = HalftoneModelType6.getFMScreenForFile(file);
    if (fmHalftone != null) return fmHalftone;

    PSDict infoDict = (PSDict) thresholdInfo.get(new PSName(Filename.getWithoutSuffix(file.getName())));
    return getDotShape(infoDict);
  }

  /*<p>Stellt die Dot-Form der uebergebenen Dict zurueck. Wenn kein
   * Eintrag gefunden wird, heisst das, dass es sich um RC handelt.</p>*/
  private String getDotShape(PSDict infoDict) {
    // No entry gives "n/a". An entry without Shape counts as RC ellipse. Only the codes below are
    // mapped, and any other code is returned as stored.
    if (infoDict == null) {
      return N_A;
    }
    final PSString shape = (PSString) infoDict.get(KEY_SHAPE);
    if (shape == null) {
      return RC_ELLIPSE;
    }
    final String shapeAsString = shape.getString();
    if (shapeAsString.equals("11")) //$NON-NLS-1$
    {
      return AC_ELLIPSE;
    }
    if (shapeAsString.equals("10")) //$NON-NLS-1$
    {
      return FIXED_ROUND;
    }
    if (shapeAsString.equals("4")) //$NON-NLS-1$
    {
      return XM_ELLIPSE;
    }
    else if (shapeAsString.equals("14") ) //$NON-NLS-1$
    {
      return SANDY;
    }
    return shapeAsString;
  }

  public String getAngle(File file) {
    PSName fileName = new PSName(Filename.getWithoutSuffix(file.getName()));
    PSDict infoDict = (PSDict) thresholdInfo.get(fileName);
    return getAngle(fileName, infoDict, false);
  }

  /**
   * Liefert den Winkel wie er in Appe benutzt wird. Es ist 180° minus den
   * tatsächlich verwendeten Winkel.
   *
   * @param file File
   * @return String
   */
  public String getAngleAppe(File file) {
    PSName fileName = new PSName(Filename.getWithoutSuffix(file.getName()));
    PSDict infoDict = (PSDict) thresholdInfo.get(fileName);
    return getAngle(fileName, infoDict, true);
  }

  /*<p>Stellt den Winkel der uebergebenen Dict zurueck, normiert auf
   * 0 bis unter 180 Grad.</p>*/
  private String getAngle(PSName fileName, PSDict infoDict, boolean compute180) {
    if (infoDict == null) {
      return N_A;
    }
    final PSString angle = (PSString) infoDict.get(KEY_ANGLE);

    String angleAsString = angle.getString();

    double angleAsDouble = Double.parseDouble(angleAsString);

    // Names without "RCScreen" are mirrored at 45 degrees, which is 90 minus the angle: 30 gives
    // 60, and 120 gives -30, then 150. Names with "RCScreen" keep the stored angle.
    if (fileName.getName().indexOf("RCScreen") == -1 ) { //$NON-NLS-1$
      // We have a "normal" screen, compute the angle in RasterEd: mirror
      // it at 45 degree. For negative angles add 180 degree.
      angleAsDouble = (-(angleAsDouble - 45d)+45d);
      while (angleAsDouble < 0) angleAsDouble += 180d;
    }
    // The Appe form is 180 minus the value: 60 gives 120, and 0 gives 180, which the next step
    // turns back to 0.
    if (compute180) {
      angleAsDouble = 180d - angleAsDouble;
    }
    // Only one 180 is taken off, so a mirrored -100 (190) becomes 10.
    if (angleAsDouble >= 180d) {
      angleAsDouble -= 180d;
    }
    // The result is Double.toString output, e.g. "60.0".
    return Double.toString(angleAsDouble);
  }

  /*<p>Liefert die verfuegbaren Frequenzen. Uebergeben werden muessen dazu die
   * Art der Rasterpunkte, der Winkel, die Aufloesung, in die der Output
   * gedruckt werden soll, sowie minimale Punkt- und Lueckengroesse.</p>
   *
   * <p>Folgende Punkte muessen uebereinstimmen:<br>
   * - dotForm<br>
   * - Winkel<br>
   * - Ausgabe-Aufloesung<br>
   * - minimale Punkt- und Lueckengroesse</p>*/
  public Resolution[] getFrequencies(String dotShape, String angle, Resolution outputResolution, double minDotSize, double minGapSize)
  {
    final SortedSet resolutions = new TreeSet();
    final Enumeration enumeration = thresholdInfo.keys();
    while (enumeration.hasMoreElements()) {
      final PSName key = (PSName) enumeration.nextElement();
      final PSDict currentDict = (PSDict) thresholdInfo.get(key);
      final String currentAngle = getAngle(key, currentDict, false);
      final String currentShape = getDotShape(currentDict);
      final Resolution currentResolution = getResolution(currentDict);
      final double currentMinDotSize = getMinDotSize(currentDict);
      final double currentMinGapSize = getMinGapSize(currentDict);

      // All five must match. Dot and gap sizes are compared exactly, and an entry without them
      // counts as -1, so callers pass -1 to match such entries.
      if (currentAngle.equals(angle)
        && currentShape.equals(dotShape)
        && (Math.abs(outputResolution.getValue(INCH) - currentResolution.getValue(INCH)) < 0.01)
        && (currentMinDotSize == minDotSize)
        && (currentMinGapSize == minGapSize))
      {
        final String frequency = getFrequency(currentDict);
        final String fileName = key.getName() + ".thd";
        // An entry is offered only if its .thd model was registered when the info was loaded.
        final SingleColorHalftoneModel model = HalftoneModelType6.getModel(fileName, null);
        if (model != null) {
          // The TreeSet sorts frequencies ascending and keeps equal values once.
          resolutions.add(Double.valueOf(frequency));
        }
      }
    }
    Resolution[] result = new Resolution[resolutions.size()];
    int i = 0;
    Iterator iterator = resolutions.iterator();
    while (iterator.hasNext()) {
      Double frequency = (Double) iterator.next();
      Resolution resolution = new Resolution(frequency.doubleValue(), DistanceUnit.CM);
      resolution.setNominatorLines();
      result[i++] = resolution;
    }
    return result;
  }

  /*<p>Liefert die verfuegbaren Winkel. Uebergeben werden muessen dazu die
   * Art der Rasterpunkte, die Frequenz sowie die Aufloesung, in die der
   * Output gedruckt werden soll.</p>
   *
   * <p>Folgende Punkte muessen uebereinstimmen:<br>
   * - dotForm<br>
   * - Ausgabe-Aufloesung<br>
   * - Frequenz</p> */
  public double[] getAngles(String dotShape, String resolution, Resolution outputResolution)
  {
    SortedSet angles = new TreeSet();
    final Enumeration enumeration = thresholdInfo.keys();
    while (enumeration.hasMoreElements()) {
      final PSName key = (PSName) enumeration.nextElement();
      final PSDict currentDict = (PSDict) thresholdInfo.get(key);
      final String currentShape = getDotShape(currentDict);
      final String currentFrequency = getFrequency(currentDict);
      final Resolution currentResolution = getResolution(currentDict);

      // Only the exact Freq string is compared here. getAvailableModelsForFrequency compares the
      // nominal frequency instead.
      if (currentFrequency.equals(resolution)
        && currentShape.equals(dotShape)
        && (Math.abs(outputResolution.getValue(INCH) - currentResolution.getValue(INCH)) < 0.01))
      {
        final String fileName = key.getName() + ".thd"; //$NON-NLS-1$
        final SingleColorHalftoneModel model = HalftoneModelType6.getModel(fileName, null);
        if (model != null) {
          angles.add(Double.valueOf(getAngle(key, currentDict, false)));
        }
      }
    }
    double[] result = new double[angles.size()];
    int i = 0;
    Iterator iterator = angles.iterator();
    while(iterator.hasNext()) {
      Double element = (Double) iterator.next();
      result[i++] = element.doubleValue();
    }
    return result;
  }

  /**
   * Liefert die verfügbaren Modelle für einen bestimmten Winkel in einer
   * bestimmten Ursprungsaufloesung.
   *
   * @param dotShape String
   * @param angle String
   * @param outputResolution Resolution
   * @return SingleColorHalftoneModel[]
   */

  public SingleColorHalftoneModel[] getAvailableModelsForAngle(String dotShape, String angle, Resolution outputResolution) {
    // This list holds models, not frequencies, in the dict's enumeration order, unsorted.
    final Vector frequencies = new Vector();
    final Enumeration enumeration = thresholdInfo.keys();
    while (enumeration.hasMoreElements()) {
      final PSName key = (PSName) enumeration.nextElement();
      final PSDict currentDict = (PSDict) thresholdInfo.get(key);
      final String currentAngle = getAngle(key, currentDict, false);
      final String currentShape = getDotShape(currentDict);
      final Resolution currentResolution = getResolution(currentDict);

      if (currentAngle.equals(angle)
        && currentShape.equals(dotShape)
        && (Math.abs(outputResolution.getValue(INCH) - currentResolution.getValue(INCH)) < 0.01))
      {
        final String fileName = key.getName() + ".thd"; //$NON-NLS-1$
        final SingleColorHalftoneModel model = HalftoneModelType6.getModel(fileName, null);
        if (model != null){
          frequencies.add(model);
        }
      }
    }
    SingleColorHalftoneModel result[] = new SingleColorHalftoneModel[frequencies.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = (SingleColorHalftoneModel) frequencies.get(i);
    }
    return result;
  }

  /**
   * Liefert die verfügbaren Modelle für eine bestimmte Frequenz in einer bestimmten
   * Ursprungsaufloesung. Verglichen wird mit der Nominalfrequenz.
   *
   * @param dotShape String
   * @param frequency String
   * @param outputResolution Resolution
   * @return SingleColorHalftoneModel[]
   */

  public SingleColorHalftoneModel[] getAvailableModelsForFrequency(String dotShape, String frequency,
                                                                   Resolution outputResolution) {
    // This list holds models in enumeration order.
    final Vector angles = new Vector();
    final Enumeration enumeration = thresholdInfo.keys();
    while (enumeration.hasMoreElements()) {
      final PSName key = (PSName) enumeration.nextElement();
      final PSDict currentDict = (PSDict) thresholdInfo.get(key);
      final String currentShape = getDotShape(currentDict);
      final String currentFrequency = getNominalFrequency(currentDict);
      final Resolution currentResolution = getResolution(currentDict);

      if (currentFrequency.equals(frequency)
        && currentShape.equals(dotShape)
        && (Math.abs(outputResolution.getValue(INCH) - currentResolution.getValue(INCH)) < 0.01))
      {
        final String fileName = key.getName() + ".thd"; //$NON-NLS-1$
        final SingleColorHalftoneModel model = HalftoneModelType6.getModel(fileName, null);
        if (model != null){
          angles.add(model);
        }
      }
    }
    SingleColorHalftoneModel result[] = new SingleColorHalftoneModel[angles.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = (SingleColorHalftoneModel) angles.get(i);
    }
    return result;
  }

  public boolean isFMThreshold(File file) {
    final PSName fileName = new PSName(Filename.getWithoutSuffix(file.getName()));
    final PSDict infoDict = (PSDict) thresholdInfo.get(fileName);
    // A file counts as FM exactly when it has no entry in the info.
    return infoDict == null;
  }

  public boolean isXMThreshold(File file) {
    final PSName fileName = new PSName(Filename.getWithoutSuffix(file.getName()));
    final PSDict infoDict = (PSDict) thresholdInfo.get(fileName);
    // This uses the dict form, so the FM lookup is skipped. A missing entry gives "n/a" and
    // therefore false.
    String dotShape = getDotShape(infoDict);
    return dotShape.equals(XM_ELLIPSE);
  }
  public boolean isSandyThreshold(File file) {
    final PSName fileName = new PSName(Filename.getWithoutSuffix(file.getName()));
    final PSDict infoDict = (PSDict) thresholdInfo.get(fileName);
    String dotShape = getDotShape(infoDict);
    return dotShape.equals(SANDY);
  }

  public double getMinDotSize(File file) {
    final PSName fileName = new PSName(Filename.getWithoutSuffix(file.getName()));
    final PSDict infoDict = (PSDict) thresholdInfo.get(fileName);
    return getMinDotSize(infoDict);
  }

  public double getMinDotSize(PSDict infoDict) {
    if (infoDict == null){
      // -1 marks "not given" for missing entries and missing keys alike.
      return -1;
    }
    Object o = infoDict.get(KEY_MIN_DOT_SIZE);
    if (o == null) return -1;
    return Double.parseDouble(((PSString) o).getString());
  }

  public double getMinGapSize(File file) {
    final PSName fileName = new PSName(Filename.getWithoutSuffix(file.getName()));
    final PSDict infoDict = (PSDict) thresholdInfo.get(fileName);
    return getMinGapSize(infoDict);
  }

  public double getMinGapSize(PSDict infoDict) {
    if (infoDict == null){
      // -1 marks "not given", as for the dot size.
      return -1;
    }
    Object o = infoDict.get(KEY_MIN_GAP_SIZE);
    if (o == null) return -1;
    return Double.parseDouble(((PSString) o).getString());
  }

  /**
   * Erweitert die Menge der Thresholdfiles in Appe. Für jedes Threshold ohne
   * passendes Gegenstück wird im entsprechenden (gespiegelten) Winkel ein
   * neues Threshold erzeugt und die ThresholdInfo anschließend gespeichert.
   */
  protected void createMissingAngle() {
    // The loop runs over a copy of the keys because new entries are put into thresholdInfo inside
    // it.
    final Enumeration enumeration = thresholdInfo.getCopy().keys();
    while(enumeration.hasMoreElements()) {
      final PSName key = (PSName) enumeration.nextElement();
      // Der Dateiname des Thresholds
      String thresholdBaseName = key.getName();
      String thresholdDir = "/head/bits/ps/jaws/rip/PSInitFiles/threshold/";
      File threshold = new File(thresholdDir + thresholdBaseName + ".thd");
      // Only thresholds whose file exists in this fixed directory are considered.
      if (threshold.exists()) {
        PSDict currentDict = (PSDict) thresholdInfo.get(key);
        // The entry is copied so the new angle and date do not change the original entry.
        currentDict = currentDict.getCopy();

        // Feststellen in welchem Winkel das Threshold arbeitet
        String angle = getAngle(threshold);
        double angleAsDouble = Double.parseDouble(angle);

        // Canvix nutzt die Winkel anders als Appe, wir haben 0-90 Canvix -45-45 Appe
        double compensatedAngle = angleAsDouble + 90d;
        compensatedAngle = SingleColorHalftoneModel.getNormalizedAngle(compensatedAngle);

        // Winkel an 45 Grad spiegeln, negative Winkel um 180 Grad verschieben
        double angleInRasterEd = (-(compensatedAngle - 45d)+45d);
        while (angleInRasterEd < 0) angleInRasterEd += 180d;
        SingleColorHalftoneModel[] availableModelsForFrequency = getAvailableModelsForFrequency(getDotShape(threshold), getNominalFrequency(threshold), getResolution(threshold));
        boolean found = false;
        for (int i = 0; i < availableModelsForFrequency.length; i++) {
          SingleColorHalftoneModel model = availableModelsForFrequency[i];
          // Exact double comparison with the model's angle. A counterpart exists only if some
          // model of the same shape, frequency and resolution has this angle.
          if (compensatedAngle == model.getAngle()) {
            found = true;
            break;
          }
        }
        if (!found) {
          try {
            String oldFileName = threshold.getName();

            HalftoneModelType6 oldModel = (HalftoneModelType6) HalftoneModelType6.getModel(oldFileName, null);
            if (oldModel == null) {
              System.err.println("Not found !?" + oldFileName);
              // Entries whose model was never registered are skipped, with a message.
              continue;
            }

            ThresholdFile thresholdFile = new ThresholdFile(oldModel);
            if (angleAsDouble == 0 || angleAsDouble == 90) {
              thresholdFile.flip();
            }
            else if (angleAsDouble == 45 || angleAsDouble == 135) {
              thresholdFile.mirrorLeftRight();
            }
            else if (angleAsDouble == 15 || angleAsDouble == 75 || angleAsDouble == 105 || angleAsDouble == 165) {
              thresholdFile.mirrorLeftRight();
              thresholdFile.flip();
            }

            NumberFormat numberFormat = NumberFormat.getInstance();
            // Whole degrees, padded to two digits: 5 becomes "05", and 150 stays "150".
            numberFormat.setMaximumFractionDigits(0);
            numberFormat.setMinimumIntegerDigits(2);

            /* Problem: Bei den Daten in der ThresholdInfo sind die Winkel nicht immer eindeutig.
                        Vermeintlich ist Zeichenkette bis zum a00 gleich aber nicht bis zum os.
                        Daher muss der Suffix erst ermittelt werden, indem noch folgende Zahlen ermittelt werden
            */
            String suffix = oldFileName.substring(oldFileName.length() - 9);
            if(!Character.isDigit(oldFileName.charAt(oldFileName.length() - 10)) ||
               !Character.isDigit(oldFileName.charAt(oldFileName.length() - 11))) {
              suffix = oldFileName.substring("El60a00".length());
            }

            // The first four characters are kept, followed by "a", the formatted angle and the
            // suffix.
            String newFileName = oldFileName.substring(0, 4) + "a" + numberFormat.format(angleInRasterEd) + suffix;
            System.err.println(oldFileName + " -> " + newFileName);
            System.err.println(angle + " -> " + compensatedAngle);

            // The new angle is stored as a whole-number string, not in getAngle's "x.0" form.
            currentDict.put(KEY_ANGLE, new PSString(numberFormat.format(angleInRasterEd)));
            currentDict.put(KEY_LAST_MODIFIED, new PSString(new Date().toString()));
            // flip() swaps width and height.
            currentDict.put(KEY_WIDTH, new PSInt(thresholdFile.getWidth()));
            currentDict.put(KEY_HEIGHT, new PSInt(thresholdFile.getHeight()));
            PSName newKey = new PSName(Filename.getWithoutSuffix(newFileName));
            // The new entry goes under the new file name without suffix, so later lookups by that
            // file find it.
            thresholdInfo.put(newKey, currentDict);
            thresholdFile.saveAs(new File(thresholdDir + newFileName));
          }
          catch (IOException e) {
            ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
          }
        }
      }
    }
    // The info is written once, after all new thresholds have been created.
    save();
  }

  private void save() {
    // The target is relative to the working directory, and an existing file is overwritten.
    String thresholdInfoFileName = System.getProperty("user.dir") + "/de/ralvimex/std/ps/resources/ProcSet/ThresholdInfo";
    try {
      PrintStream stream = new PrintStream(new FileOutputStream(thresholdInfoFileName));
      stream.println("%Infos about threshold files");
      stream.println("%$Id: ThresholdInfo.java,v 1.25 2016-02-05 14:08:59 dev Exp $"); //$NON-NLS-1$
      // Two comment lines come first, then the whole dict in its text form.
      stream.println(thresholdInfo);
      stream.close();
    }
    catch (Exception e) {
      ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
    }
  }

  /**
   * Creates the missing mirrored thresholds and saves the extended info.
   */
  public static void main(String[] args)
  {
    final ThresholdInfo info = ThresholdInfo.getInstance();
    info.createMissingAngle();
  }
}

/*
 * Abstract base for single-colour halftone screen models: it observes the shared dot-gain plate
 * profile group and notifies its own observers when its plate or print profile changes. A static
 * initialiser loads the shared profile group and message catalogue before any instance exists.
 * Subclasses supply the dictionary form and the angle, frequency and shape queries. The base class
 * builds the PostScript transfer procedure from the chosen plate and print profiles and reads
 * profile names back out of such a procedure. getScreenForDotShape switches screen type by shape,
 * copies the found model and carries over the profiles; setParent starts observing the group and
 * stopObserving ends it.
 */
package de.ralvimex.std.ps;

import de.ralvimex.artripx.FileNameSet;
import de.ralvimex.dotgain.CurveModel;
import de.ralvimex.dotgain.PlateProfileGroup;
import de.ralvimex.dotgain.PlateProfileModel;
import de.ralvimex.dotgain.PrintProfileModel;
import de.ralvimex.dotgain.ProfileEvent;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.util.DiscreteTransferFunction;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.CRC32;

public abstract class SingleColorHalftoneModel extends Observable implements Observer {

	private final static DistanceUnit INCH = DistanceUnit.INCH;

	private final static DistanceUnit CM = DistanceUnit.CM;

	public transient static final String EMBEDDED = "Embedded";

	public transient final static Resolution DEFAULTSCREENRESOLUTION = new Resolution(60.0, CM);

	public transient final static PSName TRANSFERFUNCTION = new PSName("TransferFunction");
	
	/**
	 * When true, getTransferFunction reads transferFunction_Emb instead of building the
	 * dictionary.
	 */
	protected boolean transferFunction_Embedded = false;

	protected PSArray transferFunction_Emb;

	/**
	 * Shared by every instance and assigned only by the static initialiser; instances register as
	 * observers of it in setParent.
	 */
	protected static PlateProfileGroup plateProfileGroup;

	protected static MessageCatalogue msgCat;

	protected PrintProfileModel printProfileModel;

	protected PlateProfileModel plateProfileModel;
	
	private HalftoneModelType5 parent;
	
	/**
	 * Preferred screen frequencies in lines per centimetre, parsed in this order by
	 * getPreferedFrequencies.
	 */
	private final static String[] frequencyStrings = { "40.000", "43.701", "44.000", "48.000", "48.031", "53.937",
					"54.000", "59.843", "60.000", "68.000",
					"70.000", "70.079", "79.921", "80.000", "83.513", "94.488", "110.236", "120.000", "125.270" };

	/**
	 * Generates a PostScript dictionary that represents this halftone.
	 */
	public abstract PSDict getAsDict(boolean embed);

	static {
		// If the dotgain directory already exists, the group is loaded from it; otherwise the
		// psfrontend directory is created and the group creates "dotgain" itself and ensures the
		// standard profiles. Any exception is reported as a fatal error, and the message catalogue
		// is created after the try block in either case.
		try {
            File psfrontend = new File(ArtCom.getCustomPath());    	       
			psfrontend = new File(psfrontend, "psfrontend");
            File dotgain = new File(psfrontend, "dotgain");
			if (dotgain.exists()) {
				plateProfileGroup = new PlateProfileGroup(dotgain);
			} else {
				if (!psfrontend.exists()) {
					psfrontend.mkdir();
				}
				plateProfileGroup = new PlateProfileGroup(psfrontend, "dotgain");
				plateProfileGroup.ensureStandard();
			}
		} catch (Exception e) {
			ErrorManager.showError("Init of Halftones failed", ErrorManager.FATAL_EXIT, e);
		}
		msgCat = new MessageCatalogue("std.ps", "Halftone");
	}

	/**
	 * Generates a PSProc that loads the Function from the ACUtils-Resource
	 */
	protected PSArray getDotGainFunction() {
		// Builds the seven-element executable array { path /ACUtils /ProcSet findresource begin
		// ACloadTransfer end }, where path is the plate directory, then the plate name, then the
		// print name (e.g. dir/PlateA/PrintB). getPlateModelName and getPrintModelName parse this
		// same layout.
		PSArray proc = new PSArray(true);
		PSString filename = new PSString(new File(new
						File(this.plateProfileModel.getDir(), this.plateProfileModel.getName()),
						this.printProfileModel.getName()).toString());
		proc.put(filename);
		proc.put(new PSName("ACUtils"));
		proc.put(new PSName("ProcSet"));
		proc.put(new PSName("findresource", true));
		proc.put(new PSName("begin", true));
		proc.put(new PSName("ACloadTransfer", true));
		proc.put(new PSName("end", true));
		proc.setExecutable();
		return proc;
	}

	/**
	 * Checks the seven-element layout, then looks at index 5 (length - 2). ACdecodeTransfer there
	 * marks an embedded function; otherwise index 0 (dotgainPos - 5) must be the path string, and
	 * the plate name is its parent directory's name, e.g. dir/PlateA/PrintB gives PlateA.
	 */
	protected String getPlateModelName(PSArray tFunction) {
		final int dotgainPos = 5;
		if (tFunction.length() != 7) {
			ErrorManager.showError("Assertion failed: Transferfunction has wron length", ErrorManager.FATAL_EXIT);
		}
		PSObject operation = tFunction.get(tFunction.length() - 2);
		if (operation instanceof PSName && ((PSName) operation).toString().equals("ACdecodeTransfer")) {
			return EMBEDDED;
		} else {
			PSObject filenamePS = tFunction.get(dotgainPos - 5);
			if (!(filenamePS instanceof PSString)) {
				ErrorManager.showError("Could not load functions", ErrorManager.FATAL_EXIT);
			}
			String filename = ((PSString) filenamePS).getString();
			String parentFile = new File(filename).getParent();
			return new File(parentFile).getName();
		}
	}

	/**
	 * Same layout check as getPlateModelName, but it returns the last path component, e.g.
	 * dir/PlateA/PrintB gives PrintB.
	 */
	protected String getPrintModelName(PSArray tFunction) {
		final int dotgainPos = 5;
		if (tFunction.length() != 7) {
			ErrorManager.showError("Assertion failed: Transferfunction has wron length", ErrorManager.FATAL_EXIT);
		}
		PSObject operation = tFunction.get(tFunction.length() - 2);
		if (operation instanceof PSName && ((PSName) operation).toString().equals("ACdecodeTransfer")) {
			return EMBEDDED;
		} else {
			PSObject filenamePS = tFunction.get(dotgainPos - 5);
			if (!(filenamePS instanceof PSString)) {
				ErrorManager.showError("Could not load functions", ErrorManager.FATAL_EXIT);
			}
			String filename = ((PSString) filenamePS).getString();
			return new File(filename).getName();
		}
	}

	/**
	 * Unlike the plate setter, this notifies observers even when the same model is set again; the
	 * notification argument is this halftone.
	 */
	public void setPrintProfileModel(PrintProfileModel printProfileModel) {
		this.printProfileModel = printProfileModel;
        setChanged();
        notifyObservers(this);
	}

	/**
	 * Calls equals on the current plate model, so that field must be non-null. Nothing happens if
	 * the plate is unchanged. With updatePrintModel the print model is reset to the new plate's
	 * standard model, and a single notification covers both changes.
	 */
	public void setPlateProfileModel(PlateProfileModel plateProfileModel, boolean updatePrintModel) {
		if (!this.plateProfileModel.equals(plateProfileModel)) {
			this.plateProfileModel = plateProfileModel;
			if (updatePrintModel) {
				this.printProfileModel = (PrintProfileModel) plateProfileModel.getStandardModel();
			}
            setChanged();
            notifyObservers(this);
		}
	}

	/**
	 * @return Returns the print profile model.
	 */
	public PrintProfileModel getPrintProfileModel() {
		return printProfileModel;
	}

	/**
	 * @return Returns the plate profile model.
	 */
	public PlateProfileModel getPlateProfileModel() {
		return plateProfileModel;
	}

	/**
	 * @return Returns the plateProfileGroup.
	 */
	public static PlateProfileGroup getPlateProfileGroup() {
		return plateProfileGroup;
	}

	public static String[] getSpotFunctionNames() {
		// A fresh array is built on each call, so callers may modify it.
		String[] result = { "SimpleDot", "Ellipse", "RC-Ellipse", "XM-Ellipse", "AC-Ellipse", "SANDYP",
				"Fixed-Round", "NewsPaper1", "NewsPaper2", "PaperClass1", "PaperClass3" };
		return result;
	}

	public static Resolution[] getPreferedFrequencies() {
		Resolution[] result = new Resolution[frequencyStrings.length];
		for (int i = 0; i < result.length; i++) {
			// Each string is parsed as a per-centimetre value and then switched by
			// setNominatorLines; every call creates new Resolution objects.
			result[i] = new Resolution(Double.parseDouble(frequencyStrings[i]), CM);
			result[i].setNominatorLines();
		}
		return result;
	}

	
	/**
	 * Reacts only to REMOVED profile events. For each removed child that is the identical (==)
	 * plate or print model in use, it shows an ignorable warning prefixed with the parent's model
	 * name, or an empty prefix when there is no parent or name. The models held here are not
	 * replaced.
	 */
	public void update(Observable child, Object event) {
		if(event instanceof ProfileEvent) {
			ProfileEvent profileEvent = (ProfileEvent)event;
			if(profileEvent.getType() == ProfileEvent.REMOVED) {
				String halftoneProfileName = "";
				if(this.getParent() != null && this.getParent().getModelName() != null) {
					halftoneProfileName = this.getParent().getModelName();
				}
				Object[] children = profileEvent.getChildren();
				String standardForDeletedDotgain = "SingleColorHalftoneModel.StandardForDeletedDotgain";
				for(int i=0; i<children.length; i++) {
					if(children[i] == this.plateProfileModel) {
						ErrorManager.showError(halftoneProfileName + " " + msgCat.getMessage(standardForDeletedDotgain, 
                                new String[] { plateProfileModel.getName() }), 
                                ErrorManager.IGNORABLEWARNING);
					}
					if(children[i] == this.printProfileModel) {
						ErrorManager.showError(halftoneProfileName + " " + msgCat.getMessage(standardForDeletedDotgain, 
                                new String[] { printProfileModel.getName() }), 
                                ErrorManager.IGNORABLEWARNING);
					}
				}
			}
		}
	}
	
	public void stopObserving() {
		getPlateProfileGroup().deleteObserver(this);
	}

	/**
	 * Adds the files of the group and of both current profile models, so both models must be set.
	 */
	public void addFileNames(FileNameSet fileNameSet) {
		plateProfileGroup.addFileNames(fileNameSet);
		plateProfileModel.addFileNames(fileNameSet);
		printProfileModel.addFileNames(fileNameSet);		
	}

	public abstract double getAngle() throws NumberFormatException;
	public abstract double getAngleAppe() throws NumberFormatException;
	public abstract Resolution getScreenResolution();
	public abstract Resolution getNominalFrequency();
	public abstract double getMinDotSize();
	public abstract double getMinGapSize();
	public abstract String getDotShape();
	public abstract Resolution[] getAvailableFrequencies();
	public abstract boolean isResolutionFree();
	public abstract double[] getAvailableAngles();
	public abstract boolean isAngleFree();
	public abstract boolean isFM();
    
    public abstract boolean isXM();
	
	public abstract boolean isSandy();
	public abstract SingleColorHalftoneModel getScreenForAngle(String angle);
	public abstract SingleColorHalftoneModel getScreenForFrequency(Resolution frequency, boolean dotSizeNominal);
	
	public SingleColorHalftoneModel getScreenForDotShape(String shape, String separationName) {
	    double angle;
	    try {
	        // An angle that cannot be parsed falls back to the default angle for the separation.
	        angle = getAngle();
	    } catch(NumberFormatException nfe) {
	        angle = SingleColorHalftoneModel.getDefaultAngleForSeparation(separationName);
	    }
	    
		Resolution res = getScreenResolution();
		
		SingleColorHalftoneModel result = null;
		// The shape checks run one after another, and a later matching branch overwrites the
		// result of an earlier one.
		if(shape.equals("SimpleDot") || shape.equals("Ellipse")) {
			result = new HalftoneModelType1(angle, res, shape);
		}
		
		boolean isFMScreen = false;
		for(int i=0; i<HalftoneModelType6.FM_SCREENS.length; i++) {
			String fmScreenName = HalftoneModelType6.FM_SCREENS[i];
			if(fmScreenName.equals(shape)) {
				isFMScreen = true;
				break;
			}
		}
		if(isFMScreen) {
			result = HalftoneModelType6.getFMScreen(shape, separationName);
		}
		
		if(shape.equals("AC-Ellipse") || shape.equals("Fixed-Round") || shape.equals("RC-Ellipse") || shape.equals("XM-Ellipse") || shape.equals("SANDYP")) {
            // The threshold lookup assumes the default output resolution unless this screen is a
            // HalftoneModelType6, which carries its own.
            Resolution assumedOutputResolution = ThresholdInfo.DEFAULT_RESOLUTION;
            if(this instanceof HalftoneModelType6) {
                HalftoneModelType6 ht6 = (HalftoneModelType6)this;
                assumedOutputResolution = ht6.getOutputResolution();
            }
			SingleColorHalftoneModel[] availableModelsForAngle = ThresholdInfo.getInstance().getAvailableModelsForAngle(shape, Double.toString(angle), assumedOutputResolution);
			// If no screen exists at the current angle, the lookup is retried at the separation's
			// default angle.
			if(availableModelsForAngle.length == 0) {
				availableModelsForAngle = ThresholdInfo.getInstance().getAvailableModelsForAngle(shape, Double.toString(SingleColorHalftoneModel.getDefaultAngleForSeparation(separationName)), assumedOutputResolution);
			}
			// pick the available screen whose frequency is closest to the current one
			double deltaLPI = Double.MAX_VALUE;
			double requiredLPI = res.getValue(INCH);
			for(int i=0; i<availableModelsForAngle.length; i++) {
				SingleColorHalftoneModel model = availableModelsForAngle[i];
				double currentLPI = model.getScreenResolution().getValue(INCH);
				// Strict comparison keeps the first candidate on ties. Example: 60 lines/cm is
				// 152.4 lpi; candidates at 133 and 175 lpi differ by 19.4 and 22.6, so 133 is
				// chosen.
				if(Math.abs(currentLPI - requiredLPI) < deltaLPI) {
					result = model;
					deltaLPI = Math.abs(currentLPI - requiredLPI);
				}
			}
		}
		
		// The model is copied so the one returned by the lookup is not changed. The plate is set
		// with updatePrintModel true, then the print model is set explicitly, so this halftone's
		// print profile replaces the plate's standard one. Null is returned when no branch matched
		// or no candidate was found.
		if(result != null) {
			result = result.getCopy();
			result.setPlateProfileModel(this.getPlateProfileModel(), true);
			result.setPrintProfileModel(this.getPrintProfileModel());
		}
		return result;
	}
	
	public static double getDefaultAngleForSeparation(String separationName) {
		// Calling equals on separationName means a null name throws NullPointerException; unknown
		// names get 45 degrees.
		if(separationName.equals("Cyan")) {
			return 15f;
		}
		if(separationName.equals("Magenta")) {
			return 135f;
		}
		if(separationName.equals("Yellow")) {
			return 90f;
		}
		if(separationName.equals("Black")) {
			return 75f;
		}
		return 45f;
	}
	
	protected SingleColorHalftoneModel getCopy() {
		SingleColorHalftoneModel result = null;
		// Copies by round-tripping through the non-embedded dictionary; only HalftoneModelType1
		// and HalftoneModelType6 are supported, and any other subclass throws.
		if(this instanceof HalftoneModelType1) {
			result = new HalftoneModelType1(this.getAsDict(false));
		} else if(this instanceof HalftoneModelType6) {
			result = new HalftoneModelType6(this.getAsDict(false));
		} else {
			throw new RuntimeException("unknown halftone type");
		}
		return result;
	}

	public static double getNormalizedAngle(double angleAsDouble) {
		// Subtracts whole half turns, e.g. 400 gives 2 half turns and 40.
		if(angleAsDouble >= 180f) {
			int times = (int) (angleAsDouble / 180.0f);
			angleAsDouble = angleAsDouble - (times * 180);
		}
		if(angleAsDouble < 0f) {
			// The int cast truncates toward zero, so -30 gives times 0 and 150, and -200 gives
			// times -1 and 160.
			int times = (int) (angleAsDouble / 180.0f);
			angleAsDouble = angleAsDouble - ((times-1) * 180);
		}
		return angleAsDouble;
	}

	public HalftoneModelType5 getParent() {
		return this.parent;
	}

	public void setParent(HalftoneModelType5 parent) {
		this.parent = parent;
		// Each call registers this instance with the shared group; java.util.Observable ignores an
		// observer that is already registered, and stopObserving removes it again.
		SingleColorHalftoneModel.this.getPlateProfileGroup().addObserver(this);
	}

	public abstract PDFObject convertToPDF() throws IOException, PDFException;

	public PDFFunction getInvertedAsPDF() {
		CurveModel printCurve = this.printProfileModel.getFunction();
		CurveModel plateCurve = this.plateProfileModel.getFunction();
		// The plate curve is concatenated with the print curve and the combination is inverted
		// before conversion to a PDF function; both profile models must be set.
		DiscreteTransferFunction inverted = plateCurve.concatAndInvert(printCurve);
		return inverted.asPDFFunction();
	}

	
	
	/**
	 * @return Returns the embedded transfer function.
	 */
	protected PSArray getTransferFunction_Embedded() {
		return transferFunction_Emb;
	}
	
	/**
	 * @param transferFunction The embedded transfer function to set.
	 */
	protected void setTransferFunction_Embedded(PSArray transferFunction) {
		transferFunction_Emb = transferFunction;
	}
	
	public String getTransferFunction() {
		PSArray tf = null;
		// Builds the full dictionary with embedding unless the embedded flag selects the stored
		// array.
		if(this.transferFunction_Embedded) {
			tf = transferFunction_Emb;
		} else {
			tf = (PSArray) getAsDict(true).get(SingleColorHalftoneModel.TRANSFERFUNCTION);
		}
		if(tf != null && tf.length() > 0) {
			// The first element is cast to PSString, so an array that starts with anything else
			// throws ClassCastException; a missing or empty array yields null.
			PSString curvePS = (PSString) tf.get(0);
			return curvePS.toString();
		}
		return null;
	}

	public String getUniqueTransferFunctionIdentifier() {
		String tf = this.getTransferFunction();
		if(tf != null) {
			// The CRC32 of the string's bytes in the platform default charset, written as unpadded
			// hex, so identical transfer text always gives the same identifier; "notfound" marks a
			// screen without a transfer function.
			CRC32 checksum = new CRC32();
			checksum.update(tf.toString().getBytes());
			return Long.toHexString(checksum.getValue());
		} else {
			return "notfound";
		}
		
	}
    
}

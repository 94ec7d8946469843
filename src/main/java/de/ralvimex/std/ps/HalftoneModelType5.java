package de.ralvimex.std.ps;

import de.ralvimex.artripx.FileNameSet;
import de.ralvimex.dotgain.PlateProfileModel;
import de.ralvimex.dotgain.PrintProfileModel;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.HalftoneType5;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.util.ACStringBuilder;
import de.ralvimex.std.util.ColorantNameComparator;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Implementation of a composite color halftone model similar to the PostScript HalftoneType 5 construct. This
 * model keeps track of a set of SingleColorHalftoneModels per plate color like Cyan, Magenta,
 * Yellow, Black or spot colors. There are helpers to handle setting of common frequency, spot function and plate/print
 * profile. There are also functions to investigate that a common functionality is present like f.e. the supported
 * frequencies or spot functions.<br>
 * This class delegates updates of the internally controled screen models to the externally controled
 * SingleColorHalftoneModel-objects. <br>
 * By implementing Observer/Observable the modifications to the composite screen model contained here can easily propagated
 * to the outside world.
 * 
 */
public class HalftoneModelType5 extends Observable implements Observer,MultiColorHalftoneModel{
	
	private static final DistanceUnit CM = DistanceUnit.CM;

	/*
	 * the unique name within a clut set
	 */
	private String modelName;
	/*
	 * the collection of single color models by separation name
	 */
	private Hashtable dict;
	/*
	 * to retain original order
	 */
	private Vector index;

	private boolean frequenciesAreEqual;
	private boolean spotFunctionsAreEqual;
	private boolean plateProfilesAreEqual;
	private boolean printProfilesAreEqual;

	private Resolution commonFrequency;
	private String commonSpotFunction;
	private PlateProfileModel commonPlateProfileModel;
	private PrintProfileModel commonPrintProfileModel;

	private boolean copyProtectionForFMScreens=false;
	private boolean copyProtectionForXMScreens=false;
	private boolean copyProtectionForSandyScreens=false;
	/*
	 * the copy protection flags are stored separately from the single colors
	 */
	private static final String FMCOPYPROTECTIONKEY="HiJack";
	private static final String XMCOPYPROTECTIONKEY="HiJacky";
	private static final String SANDYCOPYPROTECTIONKEY="HiSandy";

	/*
	 * if this flag is set to true then update attempts will be ignored
	 */
	private boolean readOnly = false;

	private boolean updatePrintModel = true;

	/**
	 * constructs a composite screen with standard single color screens
	 */
	public HalftoneModelType5() {
		dict = new Hashtable();
		index = new Vector();

		commonPlateProfileModel = (PlateProfileModel)SingleColorHalftoneModel.getPlateProfileGroup().getStandardModel();
		commonPrintProfileModel = (PrintProfileModel)commonPlateProfileModel.getStandardModel();			
		commonFrequency = new Resolution(60.0,CM);
		commonSpotFunction = "SimpleDot";

		// Each color is added through add, so each one gets this model as its parent and observer.
		add("Cyan",new HalftoneModelType1(75.0F,commonFrequency,commonSpotFunction,commonPlateProfileModel,commonPrintProfileModel));
		add("Magenta",new HalftoneModelType1(15.0F,commonFrequency,commonSpotFunction,commonPlateProfileModel,commonPrintProfileModel));
		add("Yellow",new HalftoneModelType1(0.0F,commonFrequency,commonSpotFunction,commonPlateProfileModel,commonPrintProfileModel));
		add("Black",new HalftoneModelType1(45.0F,commonFrequency,commonSpotFunction,commonPlateProfileModel,commonPrintProfileModel));
		add("Default",new HalftoneModelType1(45.0F,commonFrequency,commonSpotFunction,commonPlateProfileModel,commonPrintProfileModel));

		frequenciesAreEqual = true;
		spotFunctionsAreEqual = true;
		plateProfilesAreEqual = true;
		printProfilesAreEqual = true;
	}

	/**
	 * constructs the model from an object parsed from postscript
	 * 
	 * @param dict e.g. parsed from PostScript.
	 */
	public HalftoneModelType5(PSDict dict) {
		// The common values start as the defaults and are overwritten by the equality checks at
		// the end only when every color agrees.
		this.dict = new Hashtable();
		index = new Vector();

		commonPlateProfileModel = (PlateProfileModel)SingleColorHalftoneModel.getPlateProfileGroup().getStandardModel();
		commonPrintProfileModel = (PrintProfileModel)commonPlateProfileModel.getStandardModel();
		commonFrequency = new Resolution(60.0,CM);
		commonSpotFunction = "SimpleDot";

		Enumeration keys=dict.keys();
		while(keys.hasMoreElements()) {
			PSName key=(PSName)keys.nextElement();
			// The copy-protection entries are flags, not halftones, so they are read here instead
			// of being added as colors.
			if(key.getName().equals(FMCOPYPROTECTIONKEY)) {
				copyProtectionForFMScreens=true;
			} else
			if(key.getName().equals(XMCOPYPROTECTIONKEY)) {
				copyProtectionForXMScreens=true;
			} else
			if(key.getName().equals(SANDYCOPYPROTECTIONKEY)) {
				copyProtectionForSandyScreens=true;
			} else
			if(key.getName().equals("HalftoneType")) {
				/*
				 * tolerated
				 */
			} else {
				PSObject value=dict.get(key);
				if (value instanceof PSDict) {
					PSDict halftone=(PSDict)value;
					add(key.getName(),HalftoneModelFactory.createHalftoneModel(halftone));
				} else {
					// Any other entry must be a halftone dict; anything else stops parsing.
					throw new RuntimeException("not a dict, looking for a HalftoneDict: "+key+"->"+value);
				}
			}
		}
		frequenciesAreEqual = areFrequenciesEqualInternal();
		spotFunctionsAreEqual = areSpotFunctionsEqualInternal();
		plateProfilesAreEqual = arePlateProfilesEqualInternal();
		printProfilesAreEqual = arePrintProfilesEqualInternal();
	}

private boolean updatedToAppeAngles=false;
/**
 * carries out the requested transparent update from angles contained in PPD Files
 * if angles are present in these PPD Files
 */
public void updateMeWithAppeAngles() {
	// The read-only mark is set before the one-time check, so every call marks the model
	// read-only, including repeat calls that change nothing.
	setReadOnly(true);//if a problem arises during update -> need to discard anyway
	if(updatedToAppeAngles){
		return;//this is a onetime job
	}
	updatedToAppeAngles=true;
	//1. iterate over all colors
	int size=getSize();
	// replace keeps the separation at its slot in the index, so index i still points at the same
	// separation after a replacement.
	for(int i=0; i<size; i++){
		String separation=getName(i);
		//2. extract model
		SingleColorHalftoneModel singleColor=get(separation);
		if(!(singleColor instanceof HalftoneModelType6)){
			continue;//only this type can be changed
		}
		HalftoneModelType6 singleColorType6=(HalftoneModelType6)singleColor;
		try {
			//3. set angle to current + update angle according to new angle
			String angle=""+singleColorType6.getAngle();
			// The angle is passed as its own decimal text, so the screen is looked up again for
			// the angle it already has.
			SingleColorHalftoneModel singleColorNew=singleColorType6.getScreenForAngle(angle,false);
			//4. keep tf
			if(singleColorNew!=null){
				PSDict dict1=singleColorType6.getAsDict(true);
				PSDict dict2=singleColorNew.getAsDict(true);
				// The new screen takes the old screen's transfer function entry, so a custom
				// transfer curve survives the swap.
				dict2.put(SingleColorHalftoneModel.TRANSFERFUNCTION, dict1.get(SingleColorHalftoneModel.TRANSFERFUNCTION));
				HalftoneModelType6 newColor=new HalftoneModelType6(dict2);
				//5. replace the separation with the new model
				replace(separation, newColor);
			}
		} catch (NumberFormatException e) {
			continue;//get angle could not be determined properly just ignore
		}
	}
}

	/**
	 * Every add, remove and replace ends here, so the four equality flags and the common values
	 * are always recomputed before observers are told.
	 */
	protected void setChanged() {
		frequenciesAreEqual = areFrequenciesEqualInternal();
		spotFunctionsAreEqual = areSpotFunctionsEqualInternal();
		plateProfilesAreEqual = arePlateProfilesEqualInternal();
		printProfilesAreEqual = arePrintProfilesEqualInternal();

		super.setChanged();
	}

	/**
	 * whenever a screen component changes i want to be notified
	 */
	public void update(Observable o, Object arg) {
		// A change in any single color is passed on with the child's own argument, and the
		// equality flags are refreshed first.
		setChanged();
		notifyObservers(arg);
	}

	/**
	 * detaches this model from all single color models and stops their observing
	 */
	public void stopObserving() {
		for(int i = 0; i < getSize(); i++){
			SingleColorHalftoneModel m = get(i);
			// This model stops listening first, so the child's stopObserving does not call back
			// into it; any observers still left are reported.
			m.deleteObserver(this);
			m.stopObserving();
			if (m.countObservers() != 0){
				ErrorManager.showError("SingleColorHalftoenModel still has observers",ErrorManager.WARNING);
			}
		}
	}

	/**
	 * the model added should not have a parent and must be updated to this object afterwards
	 * problems could occur if a model is not detached and inserted into another Type5 model
	 */
	public void add(String name,SingleColorHalftoneModel halftone) {
		// The parent check prevents one single color model from being shared between two composite
		// models.
		if (halftone.getParent() != null) {
			throw new IllegalArgumentException("A single color halftonemodel should only referenced by one type 5 halftone");
		}
		
		halftone.setParent(this);
		dict.put(name,halftone);
		halftone.addObserver(this);
		
		// Re-adding an existing name keeps its position, which replace depends on.
		if (index.indexOf(name) == -1) {
			insertInOrder(name);
		}
		// The three flags are recomputed from the colors here, which replaces any value read from
		// a dict or set by hand.
		copyProtectionForFMScreens = containsFM();
		copyProtectionForXMScreens = containsXM();
		copyProtectionForSandyScreens = containsSandy();

		setChanged();
		notifyObservers(this);
	}

	/**
	 * the model added should not have a parent and must be updated to this object afterwards
	 * problems could occur if a model is not detached and inserted into another Type5 model
	 */
	public void replace(String name,SingleColorHalftoneModel halftone) {
		// The name must already be present, or this fails with a NullPointerException; the new
		// model must have no parent, as add requires.
		SingleColorHalftoneModel oldModel = get(name);
		oldModel.deleteObserver(this);
		oldModel.stopObserving();
		add(name, halftone);
	}

	/**
	 * inserts the name into the index in colorant order
	 */
	private void insertInOrder(String name){
		ColorantNameComparator c=new ColorantNameComparator();
		int i;
		// The name goes before the first entry it does not sort after, so a name that compares
		// equal is placed ahead of the existing one.
		for(i=0; i<index.size(); i++){
			if(c.compare(name,(String)index.elementAt(i))>0){
				continue;
			} else {
				break;
			}
		}
		index.insertElementAt(name,i);
	}

	/**
	 * gets the model by its name
	 */
	public SingleColorHalftoneModel get(String name) {
		// Returns null for an unknown name.
		return (SingleColorHalftoneModel)dict.get(name);
	}

	public boolean containsKey(String s) {
		return dict.containsKey(s);
	}

	/**
	 * gets the name by its index
	 */
	public String getName(int i) {
		// Throws ArrayIndexOutOfBoundsException outside 0..getSize()-1; index and dict always hold
		// the same names.
		return (String)index.elementAt(i);
	}

	/**
	 * @param i the index
	 * @return the colorant model under index i of our insertion order-list
	 */
	public SingleColorHalftoneModel get(int i) {
		return (SingleColorHalftoneModel)dict.get(getName(i));
	}

	/**
	 * removes the model by its name
	 */
	public void remove(String name) {
		// The name must be present, or this fails with a NullPointerException.
		SingleColorHalftoneModel singleColorHalftoneModel = get(name);
		singleColorHalftoneModel.deleteObserver(this);
		singleColorHalftoneModel.stopObserving();

		dict.remove(name);
		index.removeElement(name);

		copyProtectionForFMScreens = containsFM();
		copyProtectionForXMScreens = containsXM();
		copyProtectionForSandyScreens = containsSandy();

		setChanged();
		notifyObservers(this);
	}

	public int getSize() {
		return dict.size();
	}

	/**
	 * check, if all elements of this hashtable are of a given class
	 * 
	 * @param c
	 * @return true, if all elements are of the given class or are from a subclass.
	 */
	public boolean areAllElementsOfType(Class c){
		for(int i=0; i < getSize(); i++){
			// An empty model returns true.
			if (!c.isInstance(get(i))) return false;
		}
		return true;
	}

	/**
	 * returns true, if any of the colors is a fm screen
	 * 
	 * @return
	 */
	private boolean containsFM() {
		for(int i=0; i < getSize(); i++){
			if (get(i).isFM()) return true;
		}
		return false;
	}

	/**
	 * returns true, if any of the colors is a xm screen
	 * 
	 * @return
	 */
	private boolean containsXM() {
		for(int i=0; i < getSize(); i++){
			if (get(i).isXM()) return true;
		}
		return false;
	}

	/**
	 * returns true, if any of the colors is a sandy screen
	 * 
	 * @return
	 */
	private boolean containsSandy() {
		for(int i=0; i < getSize(); i++){
			if (get(i).isSandy()) return true;
		}
		return false;
	}

	/**
	 * Side effect: commonFrequency is overwritten only when all colors agree, so after a mismatch
	 * it keeps its earlier value.
	 */
	private boolean areFrequenciesEqualInternal(){
		Enumeration enum_;
		Resolution frequency=null;
		// An empty model counts as equal and leaves commonFrequency untouched.
		if (dict.size() == 0) return true;
		enum_ = dict.elements();
		while(enum_.hasMoreElements()){
			SingleColorHalftoneModel currentElement = (SingleColorHalftoneModel)enum_.nextElement();
			if(currentElement.isFM()){
				// An FM screen makes the result false at once, because only the other colors are
				// compared by frequency.
				return false; //if a single color is a fm screen -> frequencies are not equal
			}
			Resolution currentFrequency = currentElement.getNominalFrequency();
			if(frequency==null){ //the first element the frequency of the first element is stored
				frequency = currentFrequency;
			}else{
				if(!frequency.equals(currentFrequency)) return false;//all other frequencies are compared to frequency of first element
			}
		}
		commonFrequency = frequency;
		return true; 
	}

	/**
	 * returns true, if all frequencies are equal
	 * (is false, if one of the colors is fm)
	 * 
	 * @return
	 */
	public boolean areFrequenciesEqual(){
		return frequenciesAreEqual;
	}

	/**
	 * When true, commonSpotFunction is set to the last shape read, which equals the first one.
	 */
	private boolean areSpotFunctionsEqualInternal(){
		Enumeration enum_;
		String spotFunction=null;
		String currentSpotFunction = null;
		if (dict.size() == 0) return true;
		enum_ = dict.elements();
		while(enum_.hasMoreElements()){
			SingleColorHalftoneModel currentElement = (SingleColorHalftoneModel)enum_.nextElement();
			currentSpotFunction = currentElement.getDotShape();
			if(spotFunction==null){
				spotFunction= currentSpotFunction;
			}else{
				if(!spotFunction.equals(currentSpotFunction)) return false;//all other spot functions are compared to spot function of first element
			}
		}
		commonSpotFunction= currentSpotFunction;
		return true; 
	}

	/**
	 * returns true, if all spot functions are equal
	 * 
	 * @return
	 */
	public boolean areSpotFunctionsEqual(){
		return spotFunctionsAreEqual;
	}

	private boolean arePlateProfilesEqualInternal(){
		Enumeration enum_;
		PlateProfileModel plateProfile=null;
		PlateProfileModel currentPlateProfile = null;
		if (dict.size() == 0) return true;
		enum_ = dict.elements();
		while(enum_.hasMoreElements()){
			SingleColorHalftoneModel currentElement = (SingleColorHalftoneModel)enum_.nextElement();
			currentPlateProfile = currentElement.getPlateProfileModel();
			if(plateProfile==null){
				plateProfile= currentPlateProfile;
			}else{
				if(!plateProfile.equals(currentPlateProfile)) return false;//all other plate profiles are compared to plate profile of first element
			}
		}
		commonPlateProfileModel= currentPlateProfile;
		return true; 
	}

	/**
	 * returns true, if all plate profiles are equal
	 * 
	 * @return
	 */
	public boolean arePlateProfilesEqual(){
		return plateProfilesAreEqual;
	}

	private boolean arePrintProfilesEqualInternal(){
		Enumeration enum_;
		PrintProfileModel PrintProfile=null;
		PrintProfileModel currentPrintProfile = null;
		if (dict.size() == 0) return true;
		enum_ = dict.elements();
		while(enum_.hasMoreElements()){
			SingleColorHalftoneModel currentElement = (SingleColorHalftoneModel)enum_.nextElement();
			currentPrintProfile = currentElement.getPrintProfileModel();
			if(PrintProfile==null){
				PrintProfile= currentPrintProfile;
			}else{
				if(!PrintProfile.equals(currentPrintProfile)) return false;//all other print profiles are compared to print profile of first element
			}
		}
		commonPrintProfileModel= currentPrintProfile;
		return true; 
	}

	/**
	 * returns true, if all print profiles are equal
	 * 
	 * @return
	 */
	public boolean arePrintProfilesEqual(){
		return printProfilesAreEqual;
	}

	/**
	 * returns the frequency of the last screen for a color, which was found to be equal to all others
	 * 
	 * @return
	 */
	public Resolution getCommonFrequency() {
		return commonFrequency;
	}

	/**
	 * returns the spot function of the last screen for a color, which was found to be equal to all others
	 * 
	 * @return
	 */
	public String getCommonSpotFunction() {
		return commonSpotFunction;
	}

	/**
	 * returns the plate profile of the last screen for a color, which was found to be equal to all others
	 * 
	 * @return
	 */
	public PlateProfileModel getCommonPlateProfile() {
		return commonPlateProfileModel;
	}

	/**
	 * returns the print profile of the last screen for a color, which was found to be equal to all others
	 * 
	 * @return
	 */
	public PrintProfileModel getCommonPrintProfile() {
		return commonPrintProfileModel;
	}

	private synchronized boolean setCommonFrequencyInternal(Resolution frequency) throws IllegalHalftoneParametersException{
		// Both conditions are needed: a matching commonFrequency alone says nothing while the
		// colors differ.
		if(areFrequenciesEqual()&&commonFrequency.equals(frequency)) return false;
		// The value is stored before any color is replaced, so on failure it holds the requested
		// frequency even though some colors may already be switched.
		commonFrequency = frequency;//new frequency
		Enumeration enum_ = dict.keys();
		while(enum_.hasMoreElements()){
			String name = (String)enum_.nextElement(); 
			SingleColorHalftoneModel nextElement = get(name);			
			SingleColorHalftoneModel screenForFrequency = nextElement.getScreenForFrequency(frequency,true);
			if(screenForFrequency == null){
				throw new IllegalHalftoneParametersException("can not set frequency: "+ frequency +" to "+name);
			}
			// Replacing under an existing key leaves the key set unchanged while it is being
			// enumerated; each replace already notifies observers.
			replace(name, screenForFrequency);
		}
		return true;
	}

	private synchronized boolean setCommonSpotFunctionInternal(String spotFunction) throws IllegalHalftoneParametersException{
		if(areSpotFunctionsEqual()&&commonSpotFunction.equals(spotFunction)) return false;//nothing to do
		commonSpotFunction = spotFunction;//new spot function
		Enumeration enum_ = dict.keys();
		while(enum_.hasMoreElements()){
			String name = (String)enum_.nextElement(); 
			SingleColorHalftoneModel nextElement = get(name);
			// Colors that already have the shape are kept as they are, with their current screen.
			if (nextElement.getDotShape().equals(commonSpotFunction)) {
				continue;
			}
			// The separation name is passed along with the shape.
			SingleColorHalftoneModel screenForFrequency = nextElement.getScreenForDotShape(commonSpotFunction, name);
			if(screenForFrequency == null){
				throw new IllegalHalftoneParametersException("can not set spot function: "+ spotFunction +" to "+name);
			}
			replace(name, screenForFrequency);
		}
		return true;
	}

	/**
	 * tests for every spot function if it is possible to apply to all elements of the compilation -> the spot functions
	 * which could be applied to all elements are returned
	 * 
	 * @return
	 */
	public String[] getAvailableSpotFunctions(){
		String[] spotFunctionNames = SingleColorHalftoneModel.getSpotFunctionNames();
		SortedSet result = new TreeSet();
		// Each candidate is kept only if every color can produce a screen for it. With no colors,
		// every name is returned. The TreeSet returns the names sorted and without duplicates.
		for(int i=0; i< spotFunctionNames.length; i++){
			String spotFunction = spotFunctionNames[i];
			Enumeration enum_ = dict.keys();
			while(enum_.hasMoreElements()){
				String name = (String)enum_.nextElement(); 
				SingleColorHalftoneModel nextElement = get(name);
				// This builds a trial screen for each color and spot function, so the cost grows
				// with colors times spot functions.
				SingleColorHalftoneModel screenForDotShape = nextElement.getScreenForDotShape(spotFunction, name);
				if(screenForDotShape == null) {
					spotFunction = null;
					break;
				}
			}
			if (spotFunction!=null) {
				result.add(spotFunction);
			}
		}
		String[] resultArray = new String[result.size()];
		Iterator iterator = result.iterator();
		int i = 0;
		while(iterator.hasNext()){
			String element = (String) iterator.next();
			resultArray[i++] = element;
		}
		return resultArray;
	}

	/**
	 * tests for every prefered frequency if it is possible to apply to all elements of the compilation -> the frequencies
	 * which could be applied to all elements are returned
	 * 
	 * @return
	 */
	public Resolution[] getAvailableFrequencies(){
		Resolution[] preferedResolutions = SingleColorHalftoneModel.getPreferedFrequencies();
		SortedSet result = new TreeSet();
		for(int i = 0; i < preferedResolutions.length; i++){
			Resolution resolution = preferedResolutions[i];
			Enumeration enum_ = dict.keys();
			while(enum_.hasMoreElements()){
				String name = (String)enum_.nextElement(); 
				SingleColorHalftoneModel nextElement = get(name);
				// If the model has no colors, every preferred frequency is returned.
				SingleColorHalftoneModel screenForDotShape = nextElement.getScreenForFrequency(resolution,true);
				if(screenForDotShape == null) {
					resolution = null;
					break;
				}
			}
			if (resolution != null) {
				result.add(resolution);
			}
		}
		Resolution[] resultArray = new Resolution[result.size()];
		Iterator iterator = result.iterator();
		int i = 0;
		while(iterator.hasNext()){
			Resolution element = (Resolution) iterator.next();
			resultArray[i++] = element;
		}
		return resultArray;
	}

	private synchronized boolean setCommonPlateProfileInternal(PlateProfileModel plateModel){
		// Nothing is changed and no notification is sent when every color already uses this
		// profile.
		if(arePlateProfilesEqual()&&commonPlateProfileModel.equals(plateModel)) return false;//nothing to do
		commonPlateProfileModel = plateModel;//new profile

		Enumeration enum_ = dict.elements();
		while(enum_.hasMoreElements()){
			SingleColorHalftoneModel currentElement = (SingleColorHalftoneModel)enum_.nextElement();
			// The observer is removed around the change, so the per-color updates do not each
			// trigger update(); the caller then sends one notification.
			currentElement.deleteObserver(this);
			// updatePrintModel decides whether the print profile follows the new plate profile.
			currentElement.setPlateProfileModel(commonPlateProfileModel, updatePrintModel);
			currentElement.addObserver(this);
		}
		return true;
	}

	private synchronized boolean setCommonPrintProfileInternal(PrintProfileModel printModel){
		if(arePrintProfilesEqual()&&commonPrintProfileModel.equals(printModel)) return false;//nothing to do
		commonPrintProfileModel = printModel;//new profile

		Enumeration enum_ = dict.elements();
		while(enum_.hasMoreElements()){
			SingleColorHalftoneModel currentElement = (SingleColorHalftoneModel)enum_.nextElement();
			currentElement.deleteObserver(this);
			currentElement.setPrintProfileModel(commonPrintProfileModel);
			currentElement.addObserver(this);
		}
		return true;
	}

	/**
	 * sets the frequency for all screens to the given one.
	 * if this is not possible then the available frequency
	 * closest to the current common frequency is used.
	 * 
	 * @param frequency
	 */
	public synchronized void setCommonFrequency(Resolution frequency) throws IllegalHalftoneParametersException {
			try {
				// When this succeeds, observers have already been notified by each replace; only
				// the fallback notifies again here.
				setCommonFrequencyInternal(frequency);
			} catch (IllegalHalftoneParametersException re){
				Resolution[] availableFrequencies = getAvailableFrequencies();
				if(availableFrequencies.length == 0){
					throw new IllegalHalftoneParametersException("no frequency available");
				}else{
					Resolution bestMatchingFrequency = availableFrequencies[0];
					// After a failed attempt this is normally the requested frequency, because
					// setCommonFrequencyInternal stored it before failing.
					Resolution lCommonFrequency = getCommonFrequency();
					double diff = Math.abs(bestMatchingFrequency.getValue(CM)-lCommonFrequency.getValue(CM));
					for(int i = 1; i < availableFrequencies.length; i++){
						double currentDiff=Math.abs(availableFrequencies[i].getValue(CM)-lCommonFrequency.getValue(CM));
						// A strictly smaller difference is required, so ties keep the earlier
						// entry. Example: available 48, 60 and 70 per cm with 65 requested gives
						// differences 17, 5 and 5, and 60 is chosen.
						if(currentDiff < diff) {
							bestMatchingFrequency = availableFrequencies[i];
							diff = currentDiff;
						}
					}
					try {
						setCommonFrequencyInternal(bestMatchingFrequency);
						setChanged();
						notifyObservers(this);
					} catch (IllegalHalftoneParametersException ihpe) {
						// A second failure is reported but not thrown, so the caller gets no
						// exception and the colors may be left partly changed.
						ErrorManager.showError("Can not select common halftone",ErrorManager.FATAL_EXIT);
					}
				}
			}
	}

	/**
	 * sets the spot function for all screens to the given one.
	 * throws an exception if this is not possible.
	 * 
	 * @param spotFunction
	 */
	public synchronized void setCommonSpotFunction(String spotFunction) throws IllegalHalftoneParametersException{
		if(setCommonSpotFunctionInternal(spotFunction)) {
			setChanged();
			notifyObservers(this);
		}
	}

	/**
	 * sets the plate profile for all screens to the given one.
	 * 
	 * @param plateModel
	 */
	public synchronized void setCommonPlateProfile(PlateProfileModel plateModel) {
		if(setCommonPlateProfileInternal(plateModel)) {
			setChanged();
			notifyObservers(this);
		}
	}

	/**
	 * sets the print profile for all screens to the given one.
	 * 
	 * @param printModel
	 */
	public synchronized void setCommonPrintProfile(PrintProfileModel printModel) {
		if(setCommonPrintProfileInternal(printModel)) {
			setChanged();
			notifyObservers(this);
		}
	}

	/**
	 * if one or more of the screens in this composite model is an fm screen, then the screen tie should be drawn
	 * 
	 * @param copyProtectionForFMScreens
	 */
	public void setCopyProtectionForFMScreens(boolean copyProtectionForFMScreens) {
		this.copyProtectionForFMScreens = copyProtectionForFMScreens;
		setChanged();
		notifyObservers(this);
	}
	
	public boolean getCopyProtectionForFMScreens() {
		return copyProtectionForFMScreens;
	}

	public boolean getCopyProtectionForXMScreens() {
		return copyProtectionForXMScreens;
	}

	public boolean getCopyProtectionForSandyScreens() {
		return copyProtectionForSandyScreens;
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.ralvimex.std.ps.MultiColorHalftoneModel#getAsDict(boolean)
	 */
	public PSDict getAsDict(boolean selfcontained) {
		PSDict result = new PSDict();
		Enumeration e = dict.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			SingleColorHalftoneModel ht = get(key);
			result.put(new PSName(key),ht.getAsDict(selfcontained));
		}
		if (copyProtectionForFMScreens) {
			result.put(new PSName(FMCOPYPROTECTIONKEY),PSBool.TRUE);
		}
		if (copyProtectionForXMScreens) {
			result.put(new PSName(XMCOPYPROTECTIONKEY),PSBool.TRUE);
		}
		if (copyProtectionForSandyScreens) {
			result.put(new PSName(SANDYCOPYPROTECTIONKEY),PSBool.TRUE);
		}
		// "HalftoneType" is written last and skipped when the dict is parsed again.
		result.put(new PSName("HalftoneType"),new PSInt(5));
		return result;
	}
	
	/**
	 * returns the maximum resolution in dpi for the screen elements, i.e. the "highest Frequency" component in this screen
	 * 
	 * @return
	 */
	public Resolution getMaxScreenResolution() {
		// The floor is 1 dpi; an empty model, or one with only lower values, returns it.
		Resolution maxScreenResolution = new Resolution(1.0,DistanceUnit.INCH);
		Enumeration e = dict.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			SingleColorHalftoneModel ht = get(key);
			Resolution screenResolution = ht.getScreenResolution();
			if (screenResolution.getValue(DistanceUnit.INCH) > maxScreenResolution.getValue(DistanceUnit.INCH)) {
				maxScreenResolution = screenResolution;
			}
		}
		return maxScreenResolution;
	}
	
	/**
	 * compensates the halftone to the page or paper rotation,
	 * to prevent moire after rasterizing an image
	 * 
	 * @param rotate rotation angle of the page. unit = degree
	 * @param mirror true if page is mirrored
	 */
	public void compensateRotation(int rotate,boolean mirror) {
		Enumeration e = dict.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			SingleColorHalftoneModel ht = get(key);
			double currentAngle;
			try {
				currentAngle = ht.getAngle();
			} catch (NumberFormatException nfe) {
				/*
				 * ignore threshold screens
				 */
				continue;
			}
			/*
			 * if the page is e.g. rotated 30 degree right (counter clockwise)
			 * we have to rotate it 30 degree left (clockwise)
			 */
			double compensatedAngle = currentAngle+rotate;
			// Normalizing comes before mirroring. Example: 15 + 90 = 105, and mirroring gives 180
			// - 105 = 75.
			compensatedAngle=SingleColorHalftoneModel.getNormalizedAngle(compensatedAngle);
			if(mirror){
				/*
				 * if the page is mirrored, we have to mirror
				 * the halftone at the vertical axis
				 */
				compensatedAngle = 180-compensatedAngle;
			}
			SingleColorHalftoneModel replacement=ht.getScreenForAngle(Double.toString(compensatedAngle));
			if (replacement == null) {
				// Colors handled earlier in this loop have already been replaced when this is
				// thrown.
				throw new IllegalArgumentException("Can not compensate rotation: No screen available for "+key+" and Angle "+compensatedAngle+"\u00b0"+ht);
			}
			replace(key,replacement);
		}
	}
	
	/**
	 * checks, if the working resolution of the screens in this halftone model
	 * match the given resolution
	 * 
	 * @param targetResolution
	 * @return
	 */
	public String checkOutputResolution(Resolution targetResolution) {
		String result ="";
		Enumeration e = dict.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			SingleColorHalftoneModel ht = get(key);
			// Only type 6 screens carry an output resolution; other screens are never reported.
			if (ht instanceof HalftoneModelType6) {
				HalftoneModelType6 ht6 = (HalftoneModelType6)ht;
				Resolution outputResolution = ht6.getOutputResolution();
				// Differences of up to 1 dpi are accepted. An empty result means every screen
				// matches; otherwise the result lists each mismatching separation with its
				// resolution.
				if (Math.abs(outputResolution.getValue(DistanceUnit.INCH)-targetResolution.getValue(DistanceUnit.INCH)) > 1.0) {
					result+=key+" "+outputResolution+" ";
				}
			}
		}
		return result;
	}
	
	public HalftoneModelType5 getCopy() {
		// Going through the dict and the parsing constructor builds new single color models, so
		// the copy does not share children with this model, which add would reject anyway.
		return new HalftoneModelType5(this.getAsDict(false));
	}

	/**
	 * Returns this Halftonemodel in PDF Form
	 */
	public HalftoneType5 convertToPDF() throws IOException, PDFException {
		// A "Default" entry is required, or this fails with a NullPointerException; it is used as
		// the base halftone and also added again under its own name.
		SingleColorHalftoneModel def=this.get("Default");
		PDFObject pdfHT=def.convertToPDF();
		HalftoneType5 pdfHT5=new HalftoneType5(pdfHT);
		for(int i=0;i<this.getSize();i++){
			SingleColorHalftoneModel color=this.get(i);
			pdfHT=color.convertToPDF();
			pdfHT5.put(new PDFName(this.getName(i)),pdfHT);
		}
		return pdfHT5;
	}

	public String getModelName() {
		return modelName;
	}
	
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	/**
	 * adds its files to the given fileNameSet
	 * 
	 * @param fileNameSet
	 */
	public void addFileNames(FileNameSet fileNameSet){
		for(int i=0;i<this.getSize();i++){
			SingleColorHalftoneModel color=this.get(i);
			color.addFileNames(fileNameSet);
		}
	}
	
	public void prependRootDir(File rootDir) {
		for(int i=0;i<this.getSize();i++){
			SingleColorHalftoneModel color=this.get(i);
			if (color instanceof HalftoneModelType6) {
			HalftoneModelType6 ht6 = (HalftoneModelType6) color;
			ht6.prependRootDir(rootDir);
			}
		}
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}
	
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	/**
	 * should the print models be also updated when plate profiles are updated
	 */
	public void setUpdatePrintModel(boolean updatePrintModel) {
		this.updatePrintModel = updatePrintModel;
	}
	
	public boolean isUpdatePrintModel() {
		return updatePrintModel;
	}
	
	public String toString() {
		return getAsDict(false).toString();
	}
	
	public static HalftoneModelType5 valueOf(String asString) throws IOException,ParseException {
		ByteArrayInputStream stream = new ByteArrayInputStream(asString.getBytes());
		// The parser decodes the bytes as ISO8859_1; a string that does not hold a dict fails with
		// a ClassCastException.
		PSParser parser = new PSParser(stream,"ISO8859_1");
		PSObject object = parser.parseObject();
		return new HalftoneModelType5((PSDict)object);
	}
	
	public String toShortString() {
		ACStringBuilder result = new ACStringBuilder();
		for(int i=0;i<this.getSize();i++){
			SingleColorHalftoneModel color=this.get(i);
			double angle;
			try {
				angle = color.getAngle();
			} catch (NumberFormatException e) {
				// Screens without a numeric angle show as -1, so a result reads like "45.0/-1.0/"
				// in index order.
				angle = -1;
			}
			result.append(angle+"/");
		}
		return result.toString();
	}
	
	/**
	 * checks if all required files are present on the filesystem
	 * 
	 * @return
	 */
	public boolean ensureThresholdFiles() {
		for(int i=0; i < this.getSize(); i++){
			SingleColorHalftoneModel model = this.get(i);
			if (model instanceof HalftoneModelType6) {
				File file = ((HalftoneModelType6)model).getFile();
				// A type 6 screen with no file counts as present; only a file that does not exist
				// on disk fails the check.
				if (file != null) {
					if (!file.isFile()) {
						return false;
					}
				}
			}
		}
		return true;
	}
}

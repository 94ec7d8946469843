/*
 * Holds a set of RIP parameters together with hybrid (AM plus FM) screening settings, and moves
 * them between a profile PDF file, in-memory defaults and parameters embedded in a PDF catalog. A
 * profile is either name-based, resolving halftone models by name from the halftone profile
 * directory, or self-contained, holding ready AM and FM HalftoneType5 objects read from an
 * embedded catalog. The selfContained flag decides which screen accessors work; the others throw a
 * RuntimeException. save writes the parameters and hybrid state into info entries of a profile
 * file, which the file constructor reads back. embedProfile writes them into a catalog, which
 * getEmbededProfile parses back into a self-contained profile.
 */
package de.ralvimex.artripx;

import de.ralvimex.libartcom.DirAcces;
import de.ralvimex.rip.RipParameter;
import de.ralvimex.rip.RipParameterDict;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.commandlineapps.PDFCatalogApp;
import de.ralvimex.std.pdf.logger.PDFLogger;
import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.HalftoneType5;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.pdf.utilities.FileArchiveUtility;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.pdf.utilities.TypeCheck;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.ps.HalftoneProfilesModel;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSNull;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSParser;
import de.ralvimex.std.ps.PSString;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Enumeration;

/**
 * Implements IACConstants, which is where FSEP, used to build the halftone directory path, comes
 * from.
 */
public class ArtRipXProfile implements IACConstants {
    /**
     * All RIP parameters of the profile; embedProfile changes values in it, so embedding also
     * alters this profile.
     */
    private RipParameterDict ripParameterDict;
    private boolean hybrid;
    /**
     * Cached model for hybridName; getHybridHalftoneModel reloads it when the name no longer
     * matches.
     */
    private HalftoneModelType5 hybridHalftone;
    private String hybridName;
    private HalftoneModelType5 screenHalftone;
    private String screenName;
    /**
     * Set only by the embedded constructor; null in name-based profiles.
     */
    private HalftoneType5 amScreen; // for embedded profile
    private HalftoneType5 fmScreen; // for embedded profile
    /**
     * When true, name-based accessors throw; when false, getAmScreen and getFmScreen throw.
     */
    private boolean selfContained;
    /**
     * Stays null for profiles built by the embedded constructor.
     */
    private HalftoneProfilesModel halftoneProfilesModel;

    /**
     * Info dictionary keys written by save and read back by the file constructor.
     */
    private static final ArtComPDFName profileKey = new ArtComPDFName("ArtRipXProfile");
    private static final ArtComPDFName hybridStateKey = new ArtComPDFName("HybridState");

    /**
     * Load Profile from file
     * @param fileName parameter file
     */
    public ArtRipXProfile(String fileName, boolean selfContained) throws Exception{
        // Must be set before the parameter dictionary is built, because the dictionary is created
        // for this mode.
        this.selfContained = selfContained;
        ripParameterDict = ArtRipXUtils.initRipParameterDict(selfContained);

        PDF pdf = new PDF(fileName);
        PDFInfoDictionary infoDict = pdf.getInfoDictionary();

        // The ArtRipXProfile info entry has to be a dictionary; its values are converted to
        // PostScript and copied into the freshly initialised parameter set.
        PDFDictionary params = TypeCheck.asPDFDictionary(infoDict.get(profileKey));
        ripParameterDict.valuesFromProfileDict((PSDict)params.toPS());

        // avoid error message if parameter that selected by process color model
        // has not set
        PSString outputCompressionCT = ripParameterDict.getValue_OutputCompressionCT();
        // The replaced value stays in the dictionary, so a later save stores CCITT4 instead of
        // None.
        if (outputCompressionCT.getString().equals("None"))
            ripParameterDict.setValue_OutputCompressionCT(new PSString("CCITT4"));

        // A file without a HybridState entry yields an empty dictionary, so the bean keeps its own
        // default values.
        PDFDictionary hybridStateDict = TypeCheck.asPDFDictionary(infoDict.get(hybridStateKey),new PDFDictionary());
        ArtRipX artripx = new ArtRipX();
        // HybridState is an inner class of ArtRipX, so an ArtRipX instance is needed to create it.
        ArtRipX.HybridState hybridState = artripx.new HybridState();
        try {
            BeanDictionaryUtility.initBeanFromDict(hybridState,hybridStateDict,Object.class);
        } catch (Exception e) {
            // Any bean-filling failure is rethrown as a PDFException that carries the original
            // exception.
            PDFException ex = new PDFException("can not read hybrid State");
            ex.addOriginalException(e);
            throw ex;
        }
        hybrid = hybridState.isHybrid();
        hybridName = hybridState.getHybridHalftoneProfile();
        halftoneProfilesModel = loadHalftoneProfileModel();
        hybridHalftone = halftoneProfilesModel.getModel(hybridName);

        // The screen name is the alias value of the HalftoneDict parameter, which must be a
        // PSString here.
        RipParameter parameter = ripParameterDict.getParameter("HalftoneDict");
        PSString aliasValue = (PSString)parameter.getAliasValue();
        screenName = aliasValue.getString();
        screenHalftone = halftoneProfilesModel.getModel(screenName);

        pdf.close();
    }

    /**
     * for embedded profile
	 */
	public ArtRipXProfile(RipParameterDict ripParameterDict,
    							boolean hybrid, HalftoneType5 am, HalftoneType5 fm) {
        // Used by getEmbededProfile; the name fields, the halftone models and the profiles model
        // stay null, so only the AM/FM accessors apply.
        this.ripParameterDict = ripParameterDict;
        this.hybrid = hybrid;
        amScreen = am;
        fmScreen = fm;
        selfContained = true;
    }

    /**
     * default profile
     *
     */
    public ArtRipXProfile() {
        // Name-based default profile at 2400 x 2400 dpi, with hybrid off and the halftone names
        // set to PaperClass1 and Standard.
        selfContained = false;
        ripParameterDict = initJawsParameterDict(selfContained);
        defineArtRipXDefaults(ripParameterDict);
        hybrid = false;
        hybridName = "PaperClass1";
        halftoneProfilesModel = loadHalftoneProfileModel();
        hybridHalftone =  halftoneProfilesModel.getModel(hybridName);

        screenName = "Standard";
        screenHalftone =  halftoneProfilesModel.getModel(screenName);
	}

    /**
     * Save the ArtRipXProfile in a File
     * @param fileName parameterFile
     */
    public void save(String fileName) throws Exception{
        // The profile is written completely to a temporary file first and only then moved to the
        // target path.
        File tempFile = ArtCom.getTempFile(".artripx",this,false);
        PDFLogger logger = new PDFLogger(tempFile);
        // Stored under profileKey so the file constructor can find it in the info dictionary.
        logger.enterIntoInfoEntry(profileKey,ripParameterDict.getAsProfileDict().toPDF());
        ArtRipX artripx = new ArtRipX();
        ArtRipX.HybridState hybridState = artripx.new HybridState();
        hybridState.setHybrid(hybrid);
        hybridState.setHybridHalftoneProfile(hybridName);
        // Mirrors the bean read in the file constructor, so isHybrid and the hybrid profile name
        // survive a save and reload.
        PDFDictionary hybridStateDict = BeanDictionaryUtility.createDictFromBean(hybridState,Object.class);
        logger.enterIntoInfoEntry(hybridStateKey,hybridStateDict);
        ripParameterDict.writeToLogger(logger);
        logger.logBean(hybridState,Object.class);
        logger.save();

        // If the move fails after this delete, the old file is gone, and the exception message
        // names the temporary file that still holds the settings.
        File parameterFile = new File(fileName);
        if (parameterFile.exists())
            parameterFile.delete();
        ACFile file = new ACFile(tempFile);
        if (! file.moveTo(parameterFile))
            throw new Exception("can not save ArtRipX settings, see "+file.toString()+" and "+fileName );
    }

    /**
     * embed the profil into a PDF-Catalog
     * @param catalog
     */
    public void embedProfile(PDFCatalog catalog) throws PDFException {
        // Files referenced by parameters are archived into the catalog first, so the embedded
        // parameters do not depend on external paths.
        try {
            // include fileNames in catalog

            FileNameSet fileNameSet = new FileNameSet();
            ripParameterDict.addFileNames(fileNameSet);
            FileArchiveUtility.includeFiles(catalog,fileNameSet.getFiles());

	        RipParameter parm = ripParameterDict.getParameter(new PSName("ProcessColorModel"));
	        // For a DeviceGray process model, GrayToCMYK is forced to true in this profile's own
	        // dictionary.
	        if (((PSName)parm.getValue()).getName().equals("DeviceGray")) {
                RipParameter grayToCMYK = ripParameterDict.getParameter(new PSName("GrayToCMYK"));
                grayToCMYK.setValue(PSBool.TRUE);
            }

            // Only hybrid profiles write the HybridParameters entry; getEmbededProfile treats the
            // mere presence of that entry as hybrid.
            if (isHybrid()) {
                PDFDictionary spotColorOrderFromCatalog = ArtRipXUtils.getSpotColorOrderFromCatalog(catalog);
                PDFDictionary hybridParameter = new PDFDictionary();

                // A self-contained profile never has a hybrid model, so its stored FM and AM
                // objects are written directly, with the catalog's spot colour order applied to
                // them in place.
                if (selfContained && hybridHalftone == null) {
                    if (spotColorOrderFromCatalog != null) {
                        ArtRipXUtils.applySpotColorOrderToHalftoneDict(fmScreen,spotColorOrderFromCatalog);
                        ArtRipXUtils.applySpotColorOrderToHalftoneDict(amScreen,spotColorOrderFromCatalog);
                    }
                    hybridParameter.put(PDFCatalogApp.FMScreenName,fmScreen);
                    hybridParameter.put(PDFCatalogApp.AMScreenName,amScreen);
                } else {

                // Name-based case: the FM screen comes from the hybrid model and the AM screen
                // from the HalftoneDict parameter, each rotation-compensated and converted to a
                // PDF halftone before the spot colour order is applied.
                ArtRipXUtils.compensateRotation(ripParameterDict,true,hybridHalftone);
				HalftoneType5 PDFHT5 = hybridHalftone.convertToPDF();
                if (spotColorOrderFromCatalog != null)
    				ArtRipXUtils.applySpotColorOrderToHalftoneDict(PDFHT5,spotColorOrderFromCatalog);
                hybridParameter.put(PDFCatalogApp.FMScreenName,PDFHT5);

                HalftoneParameter halftoneParameter = (HalftoneParameter) ripParameterDict.getParameter("HalftoneDict");
                HalftoneModelType5 ht5 = halftoneParameter.getValueAsHalftoneModel();
                ArtRipXUtils.compensateRotation(ripParameterDict,true,ht5);
                PDFHT5 = ht5.convertToPDF();
                if (spotColorOrderFromCatalog != null)
                    ArtRipXUtils.applySpotColorOrderToHalftoneDict(PDFHT5,spotColorOrderFromCatalog);

                hybridParameter.put(PDFCatalogApp.AMScreenName,PDFHT5);
                }
                catalog.put(PDFCatalogApp.HybridParametersName,hybridParameter);
            }

            // remove by name reverences to halftoneDicts
            ArtRipXUtils.resolveInterParameterDependencies(ripParameterDict,true);

            // When the JAWS_FLATTENPDF flag is set, FlattenPDF is forced on in the embedded
            // parameters.
            if (DirAcces.checkFlag("JAWS_FLATTENPDF")) {
            	ripParameterDict.setValue("FlattenPDF",PSBool.TRUE);
            }


            // The parameters are stored as PostScript dictionary text in a PDF string, the first
            // of the two forms getEmbededProfile accepts.
            PSDict dict = ripParameterDict.getAsJawsDict(false);
            PDFString jawsParameter = new PDFString(dict.toString());
            catalog.put(PDFCatalogApp.JawsParametersName,jawsParameter);
        } catch (IOException e) {
            throw new PDFIOException("could not embed profile ",e);
        }
    }

    /**
     * looks for embedded parameter und if found, then generate a ArtRipX-Profile.
     * Show an Error if the Parameter do not found.
     * @param pdfFile for that test
     */
    public static ArtRipXProfile getEmbeddedProfile(File pdfFile) {
        // Opens the file itself; a PDFException is reported as a fatal error and null is returned.
        PDF pdf = null;
        try {
            pdf = new PDF(pdfFile.getAbsolutePath());
        	ArtRipXProfile embededProfile = getEmbededProfile(pdf);
            pdf.close();
            return embededProfile;
        } catch (PDFException e) {
            ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
            return null;
        }
    }

    public static ArtRipXProfile getEmbededProfile(PDF pdf) {
        // Defaults to reporting any failure as a fatal error.
        return getEmbededProfile(pdf,true);
    }

    public static ArtRipXProfile getEmbededProfile(PDF pdf,boolean exitOnError) {
    	try{
			// A plain parameter set without the halftone alias wrapper, so HalftoneDict holds the
			// resolved dictionary value.
			RipParameterDict result = new RipParameterDict();
	        PDFCatalog catalog = pdf.getCatalog();
	        PDFObject jawsParameters = catalog.get(PDFCatalogApp.JawsParametersName);

	        if (jawsParameters == null) {
	            throw new Exception("No embedded Parameters found");
	        }
	        PSDict jawsParametersAsDict;
            // String form: the text is turned back into bytes with the library's internal encoding
            // and parsed as a single PostScript object, which must be a dictionary; otherwise the
            // entry is read as a PDF dictionary and converted.
            if (jawsParameters instanceof PDFString) {
	            PDFString parameterString = (PDFString) jawsParameters;
	            byte[] buffer = parameterString.getString().getBytes(PDFLibConfig.getInternalStringEncoding());
	            PSParser parser = new PSParser(new ByteArrayInputStream(buffer), "ISO-8859-1");
	            PSObject jPasPSObj = parser.parseObject();
	            if (!(jPasPSObj instanceof PSDict)) {
	               throw new Exception("not a dictionary"+jPasPSObj );
	            }

	            jawsParametersAsDict = (PSDict)jPasPSObj;
	        } else {
				PDFDictionary jPAsPDFDict = TypeCheck.asPDFDictionary(jawsParameters);
	            jawsParametersAsDict = (PSDict)jPAsPDFDict.toPS();
	        }
	        Enumeration keys = jawsParametersAsDict.keys();


	        // Unknown keys only produce a warning and are skipped, whereas addJawsParameters
	        // rejects them.
	        while (keys.hasMoreElements()) {
	            PSName key = (PSName) keys.nextElement();
				RipParameter parameter = result.getParameter(key);
	            if (parameter != null) {
	                parameter.setValue(jawsParametersAsDict.get(key));
	            } else {
                    ErrorManager.showError("New Jaws-Parameter found: "+key +
	            					" unknown to this software version. Configuration mismatch",ErrorManager.WARNING);
                }
	        }

            boolean hybrid = false;
            HalftoneType5 amScreen = null;
            HalftoneType5 fmScreen = null;
            // Both screens are read from the hybrid entry and become the AM and FM objects of the
            // self-contained result.
            if (catalog.containsKey(PDFCatalogApp.HybridParametersName)) {
               PDFDictionary hybridParameters = TypeCheck.asPDFDictionary(catalog.get(PDFCatalogApp.HybridParametersName));
                hybrid =true;
                PDFObject amScreenAsObject = hybridParameters.get(PDFCatalogApp.AMScreenName);
				amScreen = HalftoneType5.getInstance(amScreenAsObject);

                PDFObject fmScreenAsObject = hybridParameters.get(PDFCatalogApp.FMScreenName);
				fmScreen = HalftoneType5.getInstance(fmScreenAsObject);
			}

            // The PDF is closed here only on success; on the exception path it is left open.
            pdf.close();
            return new ArtRipXProfile(result,hybrid,amScreen,fmScreen);
	    } catch (Exception e) {
	    	if (exitOnError)
    		   ErrorManager.showError("No embedded Parameters found.\n"+e.getLocalizedMessage(),
                                       ErrorManager.FATAL_EXIT,e);
            return null;
    	}
	}


	/**
	 * Replaces the HalftoneDict parameter with a HalftoneParameter that wraps the original and
	 * resolves screen names through the halftone profiles; the alias defaults to Standard when
	 * none is set.
	 */
	private static RipParameterDict initJawsParameterDict(boolean selfcontained) {
        RipParameterDict ripParameterDict = new RipParameterDict();
        RipParameter originalHalftoneParameter = ripParameterDict.getParameter(new PSName("HalftoneDict"));
		HalftoneProfilesModel halftoneProfilesModel = loadHalftoneProfileModel();
        HalftoneParameter halftoneParameter = new HalftoneParameter(originalHalftoneParameter,
															halftoneProfilesModel);
        halftoneParameter.setSelfcontained(selfcontained);
        if (halftoneParameter.getAliasValue() == null)
            halftoneParameter.setAliasValue(new PSString("Standard"));
        ripParameterDict.addParameter(halftoneParameter);
		return ripParameterDict;
	}

    /**
     * Reads the halftone profiles from the psfrontend/halftone folder under the custom path; read
     * or parse errors are shown as fatal, and null is returned if showError returns.
     */
    public static HalftoneProfilesModel loadHalftoneProfileModel() {
		HalftoneProfilesModel halftoneProfilesModel = null;
        try {
            String halftonedir = ArtCom.getCustomPath()+FSEP+"psfrontend"+FSEP+"halftone";
            halftoneProfilesModel = HalftoneProfilesModel.getInstance(new File(halftonedir));
        } catch (IOException ioe) {
            ErrorManager.showError("Reading Halftones: "+ioe,ErrorManager.FATAL_EXIT,ioe);
        } catch (ParseException pe) {
            ErrorManager.showError("Parsing Halftones: "+pe,ErrorManager.FATAL_EXIT,pe);
        }
		return halftoneProfilesModel;
    }

    /**
     * Sets HWResolution to a two-element array [2400 2400] and clears OutputSeparationColorNames
     * to PostScript null.
     */
    private void defineArtRipXDefaults(RipParameterDict parameterDict) {
        RipParameter parameter = parameterDict.getParameter("HWResolution");
        PSArray resolution = new PSArray();
        resolution.put(new PSInt(2400));
        resolution.put(new PSInt(2400));
        parameter.setValue(resolution);
        parameter = parameterDict.getParameter("OutputSeparationColorNames");
        parameter.setValue(PSNull.INSTANCE);
    }

    /**
     * Parses one PostScript object from the stream, which must be a dictionary, and copies each of
     * its values into matching parameters. An unknown key throws a PDFException, and values set
     * before it in enumeration order stay applied.
     */
    public void addJawsParameters(InputStream is) throws IOException, ParseException, PDFException, IllegalArgumentException {
        PSParser ps = new PSParser(is, "ISO-8859-1");
        PSObject psObject = ps.parseObject();
        if (!(psObject instanceof PSDict)) {
            throw new IllegalArgumentException("PostScript-Dictionary expected"+psObject);
        }
        PSDict psDict = (PSDict) psObject;

        // Creates a fresh parameter set only when none exists, so known keys overwrite existing
        // values instead of replacing the dictionary.
        if (ripParameterDict == null)     // if not read before
            ripParameterDict = new RipParameterDict();

        Enumeration keys = psDict.keys();
        while (keys.hasMoreElements()) {
            PSName key = (PSName) keys.nextElement();
            PSObject value = psDict.get(key);
            RipParameter jp = ripParameterDict.getParameter(key);
            if (jp == null)
                throw new PDFException("Unknown RIP parameter "+key);

            jp.setValue(value);
        }
    }

    public RipParameterDict getRipParameterDict() {
        return ripParameterDict;
    }

    public void setJawsParameterDict(RipParameterDict ripParameterDict) {
        this.ripParameterDict = ripParameterDict;
    }

    public boolean isHybrid() {
        return hybrid;
    }

    public void setHybrid(boolean hybrid) {
        this.hybrid = hybrid;
    }

    public boolean isSelfContained() {
        return selfContained;
    }

    /**
     * Name-based only; a null name yields null, and a changed name reloads the model from the
     * profiles model.
     */
    public HalftoneModelType5 getHybridHalftoneModel() {
        if (selfContained)
            throw new RuntimeException("use getFmScreen instead");
        if (hybridName == null)
            hybridHalftone = null;
        else
            if (hybridHalftone == null || !hybridHalftone.getModelName().equals(hybridName))
                hybridHalftone =  halftoneProfilesModel.getModel(hybridName);
        return hybridHalftone;
    }

    public String getHybridName() {
        if (selfContained)
            throw new RuntimeException("use getFmScreen instead");
        return hybridName;
    }

    public void setHybridName(String hybridName) {
        if (selfContained)
            throw new RuntimeException("can not set screen by name");
        this.hybridName = hybridName;
    }

    /**
     * Rebuilt from the HalftoneDict parameter on every call, so it follows changes made to that
     * parameter; a parameter that is not a HalftoneParameter must hold a PostScript dictionary.
     */
    public HalftoneModelType5 getScreenHalftoneModel() {
        if (selfContained)
            throw new RuntimeException("use getAmScreen instead");
        RipParameter ripParameter = ripParameterDict.getParameter("HalftoneDict");
        if (ripParameter instanceof HalftoneParameter) {
            HalftoneParameter halftoneParameter = (HalftoneParameter) ripParameter;
            screenHalftone = halftoneParameter.getValueAsHalftoneModel();
        } else {
            screenHalftone = new HalftoneModelType5((PSDict) ripParameter.getValue());
        }
        return screenHalftone;
    }

    /**
     * Self-contained only; returns the AM screen read from the embedded catalog.
     */
    public HalftoneType5 getAmScreen() {
        if (!selfContained)
            throw new RuntimeException("use getScreenHalftoneModel instead");
        return amScreen;
    }

    /**
     * Self-contained only; returns the FM screen read from the embedded catalog.
     */
    public HalftoneType5 getFmScreen() {
        if (!selfContained)
            throw new RuntimeException("use getHybridHalftoneModel instead");
        return fmScreen;
    }

    public HalftoneProfilesModel getHalftoneProfilesModel() {
        return halftoneProfilesModel;
    }
}

/*
 * Builds the parameter dictionary for a RIP run from an ArtRipXProfile and hands the files to the
 * abstract ripFiles and ripFilesDirect overloads, which the subclass picked by
 * getDefaultArtRipXUtils implements. getRipParameterDict copies the profile's dictionary and, when
 * screening, sets 1-bit separated TIFF output. When no embedded profile is used, it also derives
 * dependent halftone values: a maximum transparency image resolution from the hardware resolution,
 * and screen angles compensated for orientation and mirroring. prepareFileToRip sets the input
 * name and path and moves halftone entries to the spot color names given in a PDF catalog's spot
 * color order. checkReferences walks a PostScript object tree and reports referenced files that
 * are missing or unreadable, and jawsDebugLevel is static state shared by every instance.
 */
package de.ralvimex.artripx;

import de.ralvimex.rip.RipParameter;
import de.ralvimex.rip.RipParameterDict;
import de.ralvimex.rip.RipWrapper;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.HalftoneDialog;
import de.ralvimex.std.io.NativePipe;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.colormap.ApplyColorTable;
import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.PDFAbstractDictionary;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.utilities.TypeCheck;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.ps.HalftoneProfilesModel;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSFile;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSNumber;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSReal;
import de.ralvimex.std.ps.PSString;
import de.ralvimex.std.util.DistanceUnit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Enumeration;

abstract public class ArtRipXUtils implements IACConstants
{

    protected ArtRipXUtils()
    {
        super();
    }

    private static final ArtComPDFName profileKey = new ArtComPDFName("ArtRipXProfile");

    private static final ArtComPDFName hybridStateKey = new ArtComPDFName("HybridState");

    /**
     * Static, so one level is shared by all instances and subclasses. It starts at 0 and changes
     * only through setJawsDebugLevel.
     */
    protected static int jawsDebugLevel = 0;

    /**
     * Returns a new instance on each call, chosen only by RipWrapper.useAPPE().
     */
    public static ArtRipXUtils getDefaultArtRipXUtils()
    {
        if (RipWrapper.useAPPE()) return new ArtRipXUtilsAPPE();
        else return new ArtRipXUtilsJaws();
    }

    /**
     * Wraps the default HalftoneDict parameter of a fresh dictionary in a HalftoneParameter backed
     * by the halftone profiles model, then adds it to the dictionary. The alias is set to
     * "Standard" only when the wrapped parameter has none.
     */
    public static RipParameterDict initRipParameterDict(boolean selfcontained)
    {
        RipParameterDict ripParameterDict = new RipParameterDict();
        RipParameter originalHalftoneParameter = ripParameterDict.getParameter("HalftoneDict");
        HalftoneProfilesModel halftoneProfilesModel = loadHalftoneProfileModel();
        HalftoneParameter halftoneParameter = new HalftoneParameter(originalHalftoneParameter, halftoneProfilesModel);
        halftoneParameter.setSelfcontained(selfcontained);
        if (halftoneParameter.getAliasValue() == null)
        {
            halftoneParameter.setAliasValue(new PSString("Standard"));
        }
        ripParameterDict.addParameter(halftoneParameter);
        return ripParameterDict;
    }

    /**
     * liest das Halftone-Model aus dem Verzeichnis psfrontend/halftone im Custom-Pfad ein.
     * 
     * @return Das Model, oder null bei einem Fehler.
     */
    public static HalftoneProfilesModel loadHalftoneProfileModel()
    {
        // Reads from custom path + FSEP + "psfrontend" + FSEP + "halftone". Both read and parse
        // failures go to ErrorManager with FATAL_EXIT, so null is returned only if showError
        // returns.
        HalftoneProfilesModel halftoneProfilesModel = null;
        try
        {
            String halftonedir = ArtCom.getCustomPath() + FSEP + "psfrontend" + FSEP + "halftone";
            halftoneProfilesModel = HalftoneProfilesModel.getInstance(new File(halftonedir));
        } catch (IOException ioe)
        {
            ErrorManager.showError("Reading Halftones: " + ioe, ErrorManager.FATAL_EXIT, ioe);
        } catch (ParseException pe)
        {
            ErrorManager.showError("Parsing Halftones: " + pe, ErrorManager.FATAL_EXIT, pe);
        }

        return halftoneProfilesModel;
    }

    /**
     * Returns the object passed in. Every nested value is written back unchanged, because
     * CheckReferencesVisitor returns each object as is; its only effect is the fatal error
     * reports.
     */
    public static PSObject checkReferences(PSObject psObject)
    {
        CheckReferencesVisitor visitor = new CheckReferencesVisitor();
        return visitPSObject(psObject, visitor);
    }

    /**
     * Walks the tree depth first in post-order: the values of a dict or array are visited and
     * stored back before the container itself goes to the visitor. A visitor that returns a
     * replacement object therefore has it written into the parent.
     */
    private static PSObject visitPSObject(PSObject psObject, PSObjectVisitor visitor)
    {
        if (psObject instanceof PSDict)
        {
            PSDict dict = (PSDict)psObject;
            Enumeration keys = dict.keys();
            while (keys.hasMoreElements())
            {
                PSName key = (PSName)keys.nextElement();
                PSObject value = dict.get(key);
                PSObject newValue = visitPSObject(value, visitor);
                dict.put(key, newValue);
            }
        } else if (psObject instanceof PSArray)
        {
            PSArray array = (PSArray)psObject;
            for (int i = 0; i < array.length(); i++)
            {
                PSObject value = array.get(i);
                PSObject newValue = visitPSObject(value, visitor);
                array.put(i, newValue);
            }
        }
        return visitor.visitObject(psObject);
    }

    private static abstract class PSObjectVisitor
    {
        abstract PSObject visitObject(PSObject psObject);
    }

    private static class CheckReferencesVisitor extends PSObjectVisitor
    {
        private CheckReferencesVisitor()
        {
            super();
        }

        /**
         * Each placeholder test is made on the original string asString, not on the already
         * resolved path, so the last matching prefix decides asFile. For example, "<customer
         * placeholder>/x.ps" becomes getCustomPath() + "/x.ps". Non-file objects pass through
         * untouched.
         */
        PSObject visitObject(PSObject object)
        {
            if (object instanceof PSFile)
            {
                PSFile psfile = (PSFile)object;
                File asFile = psfile.getFile();
                String asString = asFile.toString();
                if (asString.startsWith(PSFile.BITSLIB_PLACEHOLDER))
                {
                    asFile = new File(ArtCom.getBitslibPath() + asString.substring(PSFile.BITSLIB_PLACEHOLDER.length()));
                }
                if (asString.startsWith(PSFile.CUSTOMER_PLACEHOLDER))
                {
                    asFile = new File(ArtCom.getCustomPath() + asString.substring(PSFile.CUSTOMER_PLACEHOLDER.length()));
                }
                if (asString.startsWith(PSFile.PROJECTS_PLACEHOLDER))
                {
                    asFile = new File(ArtCom.getProjectsPath() + asString.substring(PSFile.PROJECTS_PLACEHOLDER.length()));
                }
                if (!asFile.exists())
                    ErrorManager.showError("the file " + asFile + " does not exist, though it is referenced.", ErrorManager.FATAL_EXIT);

                if (!asFile.canRead())
                    ErrorManager.showError("the file " + asFile + " can not be read, though it is referenced.", ErrorManager.FATAL_EXIT);
            }
            return object;
        }
    }

    /**
     * Literal substring replacement, not regex, that rescans from the start after each
     * substitution. For example, "(a(a" with pattern "(a" and replacement "(b" gives "(b(b". The
     * early return for an identical replacement is needed, because otherwise indexOf would find
     * the pattern again forever.
     */
    private static String replaceAll(String in, String pattern, String replacement)
    {
        String result = in;

        if (pattern.equals(replacement)) return result;

        int index;
        while ((index = result.indexOf(pattern)) != -1)
        {
            result = result.substring(0, index) + replacement + result.substring(index + pattern.length());
        }

        return result;
    }

    /**
     * Only placeholders directly after "(" are replaced, that is, at the start of a PostScript
     * string literal. The customer placeholder is handled first, then the bitslib one; the
     * projects placeholder is not replaced here.
     */
    protected static String replacePlaceholders(String in)
    {
        String result = replaceAll(in, "(" + PSFile.CUSTOMER_PLACEHOLDER, "(" + ArtCom.getCustomPath());

        result = replaceAll(result, "(" + PSFile.BITSLIB_PLACEHOLDER, "(" + ArtCom.getBitslibPath());

        return result;
    }

    /**
     * Rastern der angegebenen Datei.
     * 
     * @param profile DIe Richtlinien
     * @param file Datei die gerastert werden soll.
     * @return Returncode des RIP
     */
    public int ripFile(ArtRipXProfile profile, File file)
    {
        // A single file is ripped with no job names and with screening always on.
        return ripFiles(profile, new File[] { file }, null, true);
    }

    /**
     * Rastern der angegebenen Files
     * 
     * @param profile DIe Richtlinien
     * @param files Array von input Dateien
     * @return Returncode des RIP
     */
    public int ripFiles(ArtRipXProfile profile, File[] files, String[] jobNames, boolean screening)
    {
        // Same preparation as ripFilesDirect: the profile's dictionary is copied with the
        // screening settings, and the profile's self-contained flag is passed as embeddedProfile.
        RipParameterDict parameterDict = getRipParameterDict(profile.getRipParameterDict(), screening, profile.isSelfContained());
        return ripFiles(files, jobNames, parameterDict);
    }

    /**
     * Rastern der Dateien mit dem fertigen Parameterdict
     * 
     * @param inputFiles Array von input Dateien
     * @param jobNames Jobbezeichnungen
     * @param parameterDict Parameter fuer den RIP
     * @return Returncode des RIP
     */
    protected abstract int ripFiles(File[] inputFiles, String[] jobNames, RipParameterDict parameterDict);

    public abstract int ripFilesHybrid(ArtRipXProfile profile, File[] files, boolean screening);

    /**
     * Adapts a NativePipe to an InputStream.
     */
    protected static class NativePipeInputStream extends InputStream
    {

        private NativePipe pipe;

        public NativePipeInputStream(NativePipe pipe)
        {
            this.pipe = pipe;
        }

        public int read() throws IOException
        {
            // A one-byte buffer is read, and the byte is masked to 0..255, so a data byte 0xFF
            // returns 255 and is not mistaken for end of stream (-1).
            byte[] buffer = new byte[1];
            int result = pipe.read(buffer, 0, 1);
            if (result == -1) return -1;
            return buffer[0] & 0xFF;
        }

        public int read(byte[] b, int off, int len) throws IOException
        {
            // A pipe read of 0 bytes is reported as end of stream (-1); any other count is
            // returned as is.
            int result = pipe.read(b, off, len);
            if (result == 0) return -1;
            return result;
        }

    }

    /**
     * Rastern der angegebenen Dateien.
     * 
     * @param profile DIe Richtlinien
     * @param files Dateien die gerastert werden sollen.
     * @return Returncode des RIP
     */
    public int ripFilesDirect(ArtRipXProfile profile, File[] files, boolean screening)
    {
        // Builds the same parameter copy as ripFiles, then delegates to the subclass's direct
        // variant.
        RipParameterDict parameterDict = getRipParameterDict(profile.getRipParameterDict(), screening, profile.isSelfContained());
        return ripFilesDirect(files, parameterDict);
    }

    /**
     * Rastern der Dateien mit dem fertigen Parameterdict
     * 
     * @param files Dateien die gerastert werden sollen.
     * @param parameterDict Parameter fuer den RIP
     * @return Returncode des RIP
     */
    protected abstract int ripFilesDirect(File[] files, RipParameterDict parameterDict);

    /**
     * erzeugt eine Kopie des RipParameterDict aus dem ArtRipXProfile und setzt die Werte fuer das Rastern
     * 
     * @see de.ralvimex.artripx.ArtRipXProfile
     * @param ripParameterDict das RipParameterDict aus dem Profil
     * @param screening ob gerastert werden soll.
     * @param embeddedProfile ob ein embedded Profile verwendet wird.
     */
    protected static RipParameterDict getRipParameterDict(RipParameterDict ripParameterDict, boolean screening, boolean embeddedProfile)
    {
        // All later changes go to this new dictionary built from the profile's one, not to the
        // profile's object.
        RipParameterDict parameterDict = new RipParameterDict(ripParameterDict);

        if (screening)
        {
            // Screening output: 1 bit per pixel, separated, with long separation names in the file
            // names, in TIFF format.
            parameterDict.setValue_OutputBits(new PSInt(1));
            parameterDict.setValue_OutputSeparated(PSBool.TRUE);
            parameterDict.setValue_OutputFileNameLongSepName(PSBool.TRUE);
            parameterDict.setValue_OutputFormatCT(new PSString("tif"));

            PSObject pcm = parameterDict.getValue_ProcessColorModel();
            // The cast assumes ProcessColorModel is a PSName. Only "DeviceGray" adds GrayToCMYK =
            // true.
            if (pcm != null && ((PSName)pcm).getName().equals("DeviceGray"))
            {
                parameterDict.setValue(new PSName("GrayToCMYK"), PSBool.TRUE);
            }

            // Inside this branch embeddedProfile is always false, so
            // resolveInterParameterDependencies is called with selfcontained false.
            if (!embeddedProfile)
                //nur, wenn kein embeddedProfile verwendet wird
                resolveInterParameterDependencies(parameterDict, embeddedProfile);
        }

        // The composite fallback is set whether or not screening is on.
        parameterDict.setValue_SeparationFallBack(new PSName("Composite"));
        parameterDict.setValue_UseFallBack(PSBool.TRUE);

        return parameterDict;
    }

    /**
     * Sorgt fuer das korerkte Setzen aller Wert, die von anderen Parametern abhaengen. Unterschied zu
     * getRipParameter dict: ersetzt die regulaeren Parameter nicht, sondern setzt nur Werte.
     * 
     * @param parameters Parameterdict fuer den ArtRip
     * @param selfcontained bezeichnet, ob das Halftone-Dict selfcontained erzeugt wird.
     */
    public static void resolveInterParameterDependencies(RipParameterDict parameters, boolean selfcontained)
    {
        // Both steps return early unless the HalftoneDict parameter is a HalftoneParameter, as
        // created by initRipParameterDict.
        setMaxTransparencyImageResolution(parameters);
        setScreenAnglesFromRotation(parameters, selfcontained);
    }

    /**
     * Setzt die Max Tranfer Image ResolutiON. Wir versuchen, die Resolution der
     * Hardware zu bekommen (benutzen HWResolution) und dann auf einen sinnvollen Wert herunterzugehen.
     * Unklar: macht es Sinn, immer 2 Screenfrequencies zu nehmen?
     * 
     * @param parameters Alle Parameter.
     */
    private static void setMaxTransparencyImageResolution(RipParameterDict parameters)
    {
        RipParameter ripParameter = parameters.getParameter("HalftoneDict");
        if (!(ripParameter instanceof HalftoneParameter)) return;

        HalftoneParameter parameter = (HalftoneParameter)ripParameter;
        HalftoneModelType5 halftoneModelType5 = parameter.getValueAsHalftoneModel();

        // Screen resolution
        double screenResolution = halftoneModelType5.getMaxScreenResolution().getValue(DistanceUnit.INCH);
        // Doubled screen frequency is the target. For example, a maximum of 150 per inch gives
        // 300.
        screenResolution *= 2;

        RipParameter hwResolution = parameters.getParameter("HWResolution");
        PSArray resolutionArray = (PSArray)hwResolution.getValue();
        // Only the first HWResolution entry is used.
        double resolution = ((PSNumber)resolutionArray.get(0)).doubleValue();
        int divisor = 1;
        // The loop finds the first divisor whose quotient falls below the target, so divisor - 1
        // is the largest whole fraction of the hardware resolution still at or above it. For
        // example, 2400 with target 300: 2400/8 = 300 still qualifies, 2400/9 = 266.7 stops at
        // divisor 9, and the result is 2400/8 = 300.
        while (resolution / divisor >= screenResolution)
        {
            divisor++;
        }
        if (divisor > 1)
        {
            screenResolution = resolution / (divisor - 1);
        } else
        {
            // The hardware resolution is already below the target, so it is used unchanged.
            screenResolution = resolution;
        }

        PSDict halftoneDict = (PSDict)parameters.getValue_HalftoneDict();
        halftoneDict.put(new PSName("MaxTransparencyImageResolution"), new PSReal(screenResolution));
    }

    /**
     * Setzt Screenwinkel in Abhaebgigkeit von der Orientierung
     * 
     * @param parameters Parameterdict
     */
    private static void setScreenAnglesFromRotation(RipParameterDict parameters, boolean selfContained)
    {
        RipParameter ripParameter = parameters.getParameter("HalftoneDict");
        if (!(ripParameter instanceof HalftoneParameter)) return;

        HalftoneParameter parameter = (HalftoneParameter)ripParameter;
        // Compensation is applied to the model from getCopy() rather than the one the parameter
        // returns directly, and the resulting dict then replaces the HalftoneDict value.
        HalftoneModelType5 halftoneModelType5 = parameter.getValueAsHalftoneModel().getCopy();

        PSDict halftoneAsPSDict = compensateRotation(parameters, selfContained, halftoneModelType5);

        parameters.setValue_HalftoneDict(halftoneAsPSDict);
    }

    /**
     * Gleicht Orientierung und Spiegelung im Halftone-Model aus und liefert es als PSDict.
     */
    public static PSDict compensateRotation(RipParameterDict parameters, boolean selfContained, HalftoneModelType5 halftoneModelType5)
    {
        PSNumber orientation = parameters.getValue_Orientation();
        int rotateAngle;
        // Orientation 0..3 maps to quarter turns; for example, 3 gives 270 degrees. Any other
        // value throws a RuntimeException.
        switch (orientation.intValue())
        {
        case 0:
            rotateAngle = 0;
            break;
        case 1:
            rotateAngle = 90;
            break;
        case 2:
            rotateAngle = 180;
            break;
        case 3:
            rotateAngle = 270;
            break;
        default:
            throw new RuntimeException("Unknown Orientation");
        }
        boolean mirror = parameters.getValue_MirrorPrint().booleanValue();

        halftoneModelType5.compensateRotation(rotateAngle, mirror);

        // The dict is taken from the model before stopObserving is called on it; the model
        // instance is not used after this method.
        PSDict halftoneAsPSDict = halftoneModelType5.getAsDict(selfContained);
        halftoneModelType5.stopObserving();
        return halftoneAsPSDict;
    }

    /**
     * Setzt die spot color order aus einem PDF in den RIPVorgang. Dabei muessen wir einfach
     * alles auf den Kopf stellen. Im Katalog des PDF-Dokuments ist ein Spot-Color-Order-Dict als
     * Erweiterung enthalten. Wir muessen also nur alle Keys im Halftone-Dict austauschen, damit die
     * Spot Colors in der richtigen Reihenfolge gerastert werden.
     */
    protected static void applySpotColorOrder(RipParameterDict parameterDict, File pdfFile)
    {
        PSDict halftoneDict = (PSDict)parameterDict.getValue("HalftoneDict");

        // Without a HalftoneDict value there are no keys to rename, so the PDF is never opened.
        if (halftoneDict == null) return;

        applySpotColorOrderToHalftoneDict(pdfFile, halftoneDict);
    }

    private static void applySpotColorOrderToHalftoneDict(File pdfFile, PSDict halftoneDict)
    {

        PDF pdf;
        try
        {
            // A file that the PDF constructor rejects with PDFException is skipped silently,
            // leaving the halftone dict unchanged. Errors while reading the catalog after a
            // successful open are fatal instead.
            pdf = new PDF(pdfFile.getPath());
        } catch (PDFException pe)
        {
            // ... nicht interessant
            return;
        }
        try
        {
            PDFDictionary spotColorOrder = getSpotColorOrderFromPDF(pdf);
            if (spotColorOrder != null) applySpotColorOrderToHalftoneDict(halftoneDict, spotColorOrder);
            pdf.close();
        } catch (PDFException e)
        {
            ErrorManager.showError("Can not access spot color order in pdf file: " + e.getMessage(), ErrorManager.FATAL_EXIT, e);
        }

    }

    protected static PDFDictionary getSpotColorOrderFromPDF(PDF pdf) throws PDFInvalidObjectException, PDFIOException
    {
        PDFCatalog catalog = pdf.getCatalog();
        return getSpotColorOrderFromCatalog(catalog);
    }

    public static PDFDictionary getSpotColorOrderFromCatalog(PDFCatalog catalog) throws PDFInvalidObjectException
    {
        // Returns null when the catalog lacks the spot color order entry.
        // TypeCheck.asPDFDictionary may throw PDFInvalidObjectException for the value.
        if (!catalog.known(ApplyColorTable.ArtComSpotColorOrderName)) return null;
        return TypeCheck.asPDFDictionary(catalog.get(ApplyColorTable.ArtComSpotColorOrderName));
    }

    /**
     * Each spot color name in the order dict maps to a number, and
     * HalftoneDialog.getOrderColorName turns that number into the generic order color name. A
     * halftone entry stored under that generic name is moved to the real spot color name,
     * converted with toPS(). For example, /MySpot 2 moves the entry found under
     * getOrderColorName(2) to /MySpot. Generic names missing from the dict are skipped, and a
     * second spot color with the same number finds nothing, because the first move already removed
     * the entry.
     */
    protected static void applySpotColorOrderToHalftoneDict(PSDict halftoneDict, PDFDictionary spotColorOrder) throws PDFInvalidObjectException
    {
        // spot-color-order Dict durchgehen ...
        Enumeration enumeration = spotColorOrder.keys();
        while (enumeration.hasMoreElements())
        {
            PDFName colorName = (PDFName)enumeration.nextElement();
            int colorOrderNumber = TypeCheck.asInt(spotColorOrder.get(colorName));
            // Finde den Farbnamen, den wir suchen ...
            String orderColor = HalftoneDialog.getOrderColorName(colorOrderNumber);
            PSName orderColorName = new PSName(orderColor);
            // Wird dieser Farbname als sonst bei diesem Job verwendet?
            if (halftoneDict.containsKey(orderColorName))
            {
                // Korrektur im Halftonedict
                PSObject value = halftoneDict.get(orderColorName);
                halftoneDict.put(colorName.toPS(), value);
                halftoneDict.remove(orderColorName);
            }
        }
    }

    /**
     * Same renaming for a PDF halftone dictionary; here colorName is used directly as the key,
     * with no PostScript conversion.
     */
    public static void applySpotColorOrderToHalftoneDict(PDFAbstractDictionary halftoneDict, PDFDictionary spotColorOrder) throws PDFInvalidObjectException
    {
        // spot-color-order Dict durchgehen ...
        Enumeration enumeration = spotColorOrder.keys();
        while (enumeration.hasMoreElements())
        {
            PDFName colorName = (PDFName)enumeration.nextElement();
            int colorOrderNumber = TypeCheck.asInt(spotColorOrder.get(colorName));
            // Finde den Farbnamen, den wir suchen ...
            String orderColor = HalftoneDialog.getOrderColorName(colorOrderNumber);
            PDFName orderColorName = new PDFName(orderColor);
            // Wird dieser Farbname als sonst bei diesem Job verwendet?
            if (halftoneDict.containsKey(orderColorName))
            {
                // Korrektur im Halftonedict
                PDFObject value = halftoneDict.get(orderColorName);
                halftoneDict.put(colorName, value);
                halftoneDict.remove(orderColorName);
            }
        }
    }

    protected static String prepareFileToRip(File file, RipParameterDict parameterDict)
    {
        String inputFileName = file.getName();
        String inputPathName = file.getParent();
        // A file given without a parent directory is taken as relative to the working directory
        // from "user.dir".
        if (inputPathName == null) inputPathName = System.getProperty("user.dir");
        parameterDict.setValue_InputFile(new PSString(inputFileName));
        parameterDict.setValue_InputPath(new PSString(inputPathName));

        // The input file itself is opened as a PDF for its spot color order, so this must run
        // after the HalftoneDict value is in place.
        applySpotColorOrder(parameterDict, file);
        // Only the bare name is returned; the directory goes into InputPath.
        return inputFileName;
    }

    public static int getJawsDebugLevel()
    {
        return jawsDebugLevel;
    }

    /**
     * Changes the level for every instance, because the field is static.
     */
    public static void setJawsDebugLevel(int level)
    {
        jawsDebugLevel = level;
    }

}

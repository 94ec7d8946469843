package de.ralvimex.dotgain;

import de.ralvimex.artripx.FileNameSet;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSString;
import de.ralvimex.std.util.DiscreteTransferFunction;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

/**
 * A print profile belonging to a plate profile. When written, the curve is combined with the curve of the plate
 * profile (concatenated and inverted). A "free" curve is marked by the FreeCurve flag.
 */

public class PrintProfileModel extends AbstractProfileModel {
    // indicates curve is to be applied by the printing device
    private boolean freeCurve;
    
    /**
     * Set when read from a file whose Version sorts below VERSION; cleared by save.
     */
    private boolean needsVersionUpdate;

    /**
     * Constructs a model reading their data from a file.
     * 
     * @param aFile the file with the dotgain data.
     */
    public PrintProfileModel(File aFile) throws IOException, ParseException {
        super(aFile);
    }

    /**
     * Constructs a model with a given parent directory and a given name.
     * 
     * @param aDir the parent directory containing the model.
     * @param aName the name of the model.
     * @param aMasterList the plate profile this model belongs to.
     */
    public PrintProfileModel(File aDir, String aName, ProfileGroup aMasterList) throws IOException {
        super(aDir, aName, aMasterList);
        // New profiles start as non-free; copy and saveFreeCurves set the flag afterwards.
        freeCurve = false;
    }

    public void delete() throws IOException {
        File model = getFile();
        model.delete();
    }

    /**
     * @see de.ralvimex.dotgain.ProfileModel#copy(File,String)
     */
    public ProfileModel copy(File aDir, String aName) throws java.io.IOException, ParseException {
        // The copy keeps this profile's parent plate rather than a group for aDir, and is not
        // saved here.
        PrintProfileModel result = new PrintProfileModel(aDir, aName, getParent());
        result.setFunction(curve);
        result.setComment(comment);
        result.setFreeCurve(freeCurve);
        // Carries over a pending version update, so the copy is still marked as outdated.
        result.needsVersionUpdate=needsVersionUpdate();
        return result;
    }

    protected File getFile() {
        return new File(dir, name);
    }

    protected String getClassTitle() {
        return getMessage("PrintProfileTitle");
    }

    protected int getDefaultMaster() {
        return CurveModel.CORRECTED;
    }

    public boolean isFreeCurve() {
        return freeCurve;
    }

    public void setFreeCurve(boolean aValue) {
        freeCurve = aValue;
    }

    /*
     * PS keys to be written: "Concated", "Inverted", "Version" and "FreeCurve".
     */
    static private final PSName KEY_Version = new PSName("Version");

    static private final PSName KEY_Concated = new PSName("Concated");

    static private final PSName KEY_Inverted = new PSName("Inverted");

    static private final PSName KEY_FreeCurve = new PSName("FreeCurve");
    
    // Profiles written with an older version are marked for an update when read.
    static private final String VERSION = "1.2";

    protected PSDict toPostScript() {
        CurveModel f2 = getFunction();
        // The parent must be a ProfileGroup; because the written curves depend on its function, a
        // change of the plate curve requires re-saving every child.
        CurveModel f1 = getParent().getFunction();
        // Inverted holds the inverted concatenation of plate and profile curve; Concated holds the
        // plain concatenation.
        DiscreteTransferFunction inverted = f1.concatAndInvert(f2);
        DiscreteTransferFunction concatenated = f1.concat(f2);
        PSDict d = super.toPostScript();
        d.put(KEY_Inverted, inverted.toPostScript());
        d.put(KEY_Concated, concatenated.toPostScript());
        d.put(KEY_Version, new PSString(VERSION));
        d.put(KEY_FreeCurve, PSBool.getConstant(freeCurve));
        return d;
    }

    /**
     * @return an array representing the inverted concatenation of this curve with the master curve.
     */
    public PSArray getInvertedAsPostScript() {
        // Free curves are refused because their combination with the parent curve may be wrong.
        if (isFreeCurve()) {
            throw new RuntimeException(
                    "getInvertedAsPostScript may yield the wrong result for free curves");
        }
        CurveModel f2 = getFunction();
        CurveModel f1 = getParent().getFunction();
        return f1.concatAndInvert(f2).toPostScript();
    }

    /**
     * @return an PDFFunction representing the inverted concatenation of this curve with the master curve.
     */
    public PDFFunction getInvertedAsPDF() {
        if (isFreeCurve()) {
            throw new RuntimeException(
                    "getInvertedAsPostScript may yield the wrong result for free curves");
        }
        CurveModel f2 = getFunction();
        CurveModel f1 = getParent().getFunction();
        return f1.concatAndInvert(f2).asPDFFunction();
    }
    
    protected void fromPostScript(PSDict dict_p) throws ParseException {
	// FreeCurve is optional; when absent, the flag keeps its current value.
	PSObject v = dict_p.get(KEY_FreeCurve);
        if (v != null) {
            if (v instanceof PSBool) {
                freeCurve = ((PSBool) v).booleanValue();
            } else {
                throw new ParseException(getMessage("TypeError", new String[] {
                        getName(), "PSBool" }), -1);
            }
        }
        v = dict_p.get(KEY_Version);
        if (v != null) {
            if (v instanceof PSString) {
                String version=((PSString) v).getString();
                if(version.compareTo(VERSION)<0){
                	System.err.println("Upgrading dotgain profile to new Version: "+getName());
                	needsVersionUpdate=true;
                }else{
                	needsVersionUpdate=false;
                }
            } else {
                throw new ParseException(getMessage("TypeError", new String[] {
                        getName(), "PSString" }), -1);
            }
            // The base data is parsed only after both keys have been checked; a file without
            // Version is rejected entirely.
            super.fromPostScript(dict_p);
        } else {
            throw new ParseException("Required key missing:" + KEY_Version, -1);
        }
    }
    
    /**
     * @return true if the profile was read from an older version and has not been saved since.
     */
    public boolean needsVersionUpdate(){
    	return needsVersionUpdate;
    }
    
    // Saving writes the current version, so no update is needed afterwards.
    public void save()throws java.io.IOException{
    	// Cleared before writing, because the written file carries the current VERSION.
    	needsVersionUpdate=false;
    	super.save();
    }

    public void addFileNames(FileNameSet aSet) {
        // Only this profile's own file is listed.
        aSet.addFileName(getFile().getAbsolutePath());
    }

    public String toString() {
        if (name.equals(STANDARD)) {
            return getMessage("StandardTitlePrint");
        }
        return name;
    }
}

/*
 * Holds a halftone setting as a RIP parameter that can be set by profile name instead of by a
 * dictionary. setAliasValue looks the name up in the HalftoneProfilesModel and falls back to the
 * alias default when the name is unknown. It then stores the resulting dictionary through the
 * superclass setValue. The name itself is kept, so getAliasValue, getValueAsHalftoneModel and
 * addFileNames can look the profile up again. The selfcontained flag is passed to getAsDict and
 * makes addFileNames skip collecting file names.
 */
package de.ralvimex.artripx;

import de.ralvimex.rip.RipParameter;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.ps.HalftoneProfilesModel;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSNull;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSString;

/**************************************************************
 * HalftoneParameter
 *==============================================================
 * just like the old RipParameter the halftone parameter
 * can store a name as substitute for a halftone dict
 *-------------------------------------------------------------*/
public class HalftoneParameter extends RipParameter
{
    /**
     * Profile name last accepted by setAliasValue; null until that is first called, which makes
     * getAliasValue return null.
     */
    private String halftoneName;
    private HalftoneProfilesModel halftoneProfilesModel;
    /**
     * Passed to HalftoneModelType5.getAsDict when the dictionary is built, so changing it only
     * affects the value stored by later setAliasValue calls.
     */
    private boolean selfcontained = false;
    
    private static final PSName PSNAME_HALFTONE_DICT = new PSName("HalftoneDict");
    private static final PSName PSNAME_FM_HALFTONE_DICT = new PSName("FMHalftoneDict");
	/**
     * 
     * @param defaultWithHalftone - supports a default for the Parameter
     *                          and a default for the aliasDefault
     */
    public HalftoneParameter(RipParameter defaultWithHalftone, 
                             HalftoneProfilesModel halftoneProfilesModel)
    {
        super(defaultWithHalftone.getKey(),
              defaultWithHalftone.getDefault(),
              true);
        // Only the HalftoneDict and FMHalftoneDict keys are accepted; any other key raises a
        // RuntimeException after the superclass has been initialised.
        if (!defaultWithHalftone.getKey().equals(PSNAME_HALFTONE_DICT) 
          && !defaultWithHalftone.getKey().equals(PSNAME_FM_HALFTONE_DICT))
        {
            throw new RuntimeException("Don't use the halftone Parameter");
        }
        this.halftoneProfilesModel = halftoneProfilesModel;
    }
    
    public HalftoneParameter(HalftoneProfilesModel halftoneProfilesModel)
    {
        // Starts with the FMHalftoneDict key and PSNull as default; no profile name is set yet.
        super(new PSName("FMHalftoneDict"), PSNull.INSTANCE, true);
        this.halftoneProfilesModel = halftoneProfilesModel;
    }

    /**
     * Halftones are held by halftone dictionaries but they are sometimes
     * referenced by their name.
     */
    public RipParameter createCopy()
    {
        // The copy gets the same key and default from this parameter, and the flag is copied
        // before setAliasValue so the rebuilt dictionary uses the same selfcontained mode; the
        // alias default is not copied, so the copy starts with its own.
        HalftoneParameter result = new HalftoneParameter(this, halftoneProfilesModel);
        result.selfcontained = selfcontained;
        result.setAliasValue(getAliasValue());
        return result;
    }
    
    public HalftoneProfilesModel getHalftoneProfilesModel()
    {
        return halftoneProfilesModel;
    }
    
    /**
     * the halftone name converted to a PSString
     */
    public PSObject getAliasValue()
    {
        if (halftoneName == null) return null;
        return new PSString(halftoneName);
    }

    /**
     * create an own HalftoneDict instance and store it in super as PSDict 
     */
    public void setAliasValue(PSObject value)
    {
    	if (!(value instanceof PSString)){
    		throw new RuntimeException("halftoneprofile is not PSString");
    	}
        halftoneName = ((PSString)value).getString();
        HalftoneModelType5 ht = 
            halftoneProfilesModel.getModel(halftoneName);
        // Unknown name: an error is reported, then the lookup is retried with aliasDefault, which
        // must be a PSString; if that name is unknown too, the call fails with a RuntimeException.
        // Example: with the default Standard, an unknown name Foo ends up stored as Standard.
        if (ht == null) {
            ErrorManager.showError("Halftone profile " 
                    + halftoneName + " not found, substituting default", 
                    ErrorManager.ERROR);
            halftoneName = ((PSString)aliasDefault).getString();
            ht = halftoneProfilesModel.getModel(halftoneName);
            if (ht == null)
                 throw new RuntimeException("Halftone profile " + 
                         halftoneName + " not known.");
        }
        // The superclass value becomes the dictionary of the resolved profile, while halftoneName
        // records which profile it came from.
        super.setValue(ht.getAsDict(selfcontained));
    }
    
    public HalftoneModelType5 getValueAsHalftoneModel(){
    	return halftoneProfilesModel.getModel(halftoneName);
    }
    /**
     * this must be set before the first setAliasValue is called 
     */
    private PSObject aliasDefault = new PSString("Standard");
    public PSObject getAliasDefault() {
        return aliasDefault;
    }
    public void setAliasDefault(PSObject aliasDefault) {
        this.aliasDefault = aliasDefault;
    }
    public String getHalftoneName() {
        return halftoneName;
    }

    public void addFileNames(FileNameSet fnSet)
    {
        // When selfcontained, no file names are added for the profile or its model.
        if (selfcontained) return;
        
        // File names come first from the profiles model and then from the model itself; both look
        // up halftoneName, so setAliasValue must have run first.
        halftoneProfilesModel.addFileNames(fnSet, halftoneName);
        HalftoneModelType5 ht5 = 
            halftoneProfilesModel.getModel(halftoneName);
        ht5.addFileNames(fnSet);
    }

    public boolean isSelfcontained()
    {
        return selfcontained;
    }

    public void setSelfcontained(boolean selfcontained)
    {
        this.selfcontained = selfcontained;
    }
}

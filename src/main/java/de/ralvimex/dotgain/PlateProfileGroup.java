package de.ralvimex.dotgain;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

/**
 * Manage a group of plate profiles.
 *
 */
public class PlateProfileGroup extends ProfileGroup {

    /**
     * Get the plate profile from a directory.
     */
    public PlateProfileGroup(File aDir) throws IOException, ParseException {
        super(aDir);
    }

    /**
     * Just the name.
     */
    public String toString() {
        return getClassTitle();
    }

    /**
     * Create a group with the given directory and name.
     */
    public PlateProfileGroup(File pDir, String aName) throws IOException {
        super(pDir, aName);
    }

    /**
     * Copy this group into the given directory under the given name.
     */
    public ProfileModel copy(File pDir, String aName)
        throws IOException, ParseException {
        // The models are copied into the new group, not shared with it.
        ProfileGroup copy = new PlateProfileGroup(pDir, aName);
        copyModels(copy);
        return copy;
    }

    /**
     * Delete the given model.
     */
    protected void deleteModel(ProfileModel model) throws IOException {
        model.delete();
    }

    /**
     * Return a new model.
     * @param aName profile name
     */
    public ProfileModel getNewModel(String aName) throws IOException {
        // A new profile lives in the dir/name subdirectory and gets its standard content before it
        // is returned.
        PlateProfileModel model = new PlateProfileModel(new File(dir, this.name), aName);
        model.ensureStandard();
        return model;
    }

    /**
     * Read the named profile from the group directory.
     */
    protected ProfileModel readModel(String aName)
        throws IOException, ParseException {
        return new PlateProfileModel(new File(new File(dir, name), aName));
    }

    /**
     * Save the given profile.
     */
    protected void writeModel(ProfileModel aProfileModel) throws IOException {
        aProfileModel.save();
    }

    /**
     * abstract: Return the class title.
     */
    protected String getClassTitle() {
        return getMessage("PlateProfileGroupTitle");
    }

    /**
     * Overwritten, because the plate curve must made a link to the free curves.
     */
    public synchronized void addModel(ProfileModel aModel) throws IOException {
        // The standard model must be a PlateProfileModel; the link is made only after
        // super.addModel succeeds.
        super.addModel(aModel);
        if (!((PlateProfileModel) aModel).isStandard()) {
            ((PlateProfileModel) aModel).setFreeCurves((PlateProfileModel) getStandardModel());
        }
    }

    /**
     * Overwritten, because the plate curve must made a link to the free curves.
     * Also the print profiles of the standard model are marked as free curves.
     */
    public void load() throws IOException, ParseException {
        // Links every non-standard plate model to the standard one. In the standard model, each
        // print profile that is not itself standard is marked as a free curve.
        super.load();
        PlateProfileModel freeCurves = (PlateProfileModel) getStandardModel();
        PlateProfileModel model;
        PrintProfileModel freeCurve;
        for (int i = 0; i < size(); i++) {
            model = (PlateProfileModel) getModel(i);
            if (!model.isStandard()) {
                model.setFreeCurves(freeCurves);
            } else {
                for (int j = 0; j < model.size(); j++) {
                    freeCurve =
                        (PrintProfileModel) ((ProfileGroup) model).getModel(j);
                    freeCurve.setFreeCurve(!freeCurve.isStandard());
                }
            }
        }
    }

}

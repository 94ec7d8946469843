/*
 * Models a plate profile as a profile group whose members are print profiles stored as files in
 * the subdirectory dir/name, each with this plate as its parent. It can also observe a second
 * group of free curves and mirrors every non-standard one into that subdirectory as a print
 * profile flagged as a free curve, rewriting a copy when it is missing or older than the curve.
 * Changes in the free-curve group first re-mirror the curves and are then passed on as changes of
 * this plate. Name lookups check the free curves before the plate's own members, and deleting the
 * plate removes the mirrored copies before the group itself.
 */
package de.ralvimex.dotgain;

import de.ralvimex.artripx.FileNameSet;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

/**
 * A plate profile: groups the print profiles stored in its directory and, optionally, a group of free curves that
 * are copied into that directory.
 */
public class PlateProfileModel extends ProfileGroup {
    /**
     * Constructs a model reading their data from a file.
     * 
     * @param aFile the file with the dotgain data.
     */
    public PlateProfileModel(File aFile) throws java.io.IOException, ParseException {
        super(aFile);
    }

    /**
     * Constructs a model with a given parent directory and a given name.
     * 
     * @param parent_p the parent directory containing the model.
     * @param name_p the name of the model.
     */
    public PlateProfileModel(File parent_p, String name_p) throws java.io.IOException {
        super(parent_p, name_p);
    }

    /**
     * @see de.ralvimex.dotgain.ProfileModel#copy(File,String)
     */
    public ProfileModel copy(File aDir, String aName) throws java.io.IOException, ParseException {
        // The copy starts empty in the target directory; copyModels fills it with the members and
        // hands over the free-curve group, which also mirrors those curves there, and only then
        // are function and comment set and the result saved.
        PlateProfileModel copy = new PlateProfileModel(aDir, aName);
        copyModels(copy);
        copy.setFunction(getFunction());
        copy.setComment(getComment());
        copy.save();
        return copy;
    }

    protected void deleteModel(ProfileModel aModel) throws java.io.IOException {
        aModel.delete();
    }

    public ProfileModel getNewModel(String aProfileName) throws java.io.IOException {
        // New print profiles get this plate as parent, so the curves they write are combined with
        // this plate's function.
        return new PrintProfileModel(new File(dir, name), aProfileName, this);
    }

    protected ProfileModel readModel(String aName) throws java.io.IOException, ParseException {
        // Reads an existing member file by name from the same subdirectory that new members are
        // written to.
        return new PrintProfileModel(new File(new File(dir, name), aName));
    }

    protected void writeModel(ProfileModel aModel) throws java.io.IOException {
        aModel.save();
    }

    protected String getClassTitle() {
        return getMessage("PlateProfileTitle");
    }

    public void setFunction(CurveModel aFunction) throws java.io.IOException {
        super.setFunction(aFunction);
        // Every member is saved again because a print profile writes its curve concatenated with,
        // and inverted against, its parent's function, so the stored files would be stale after
        // the plate curve changes.
        for (int i = 0; i < size(); i++) {
            AbstractProfileModel x = (AbstractProfileModel) getModel(i);
            x.save();
        }
    }

    private ProfileGroup freeCurves = null;

    public ProfileGroup getFreeCurves() {
        return freeCurves;
    }

    public void setFreeCurves(ProfileGroup aFreeCurves) {
        // A null argument leaves the current free-curve group and its observer link unchanged.
        if (aFreeCurves == null) {
            return;
        }
        if (freeCurves != null) {
            // Detached first so changes in the old group no longer trigger mirroring into this
            // directory.
            freeCurves.deleteObserver(this);
        }
        freeCurves = aFreeCurves;
        aFreeCurves.addObserver(this);
        try {
            // Mirroring runs at once; failures are reported through the error manager because this
            // setter declares no checked exceptions.
            saveFreeCurves();
        } catch (java.io.IOException e) {
            ErrorManager.showError("Can not save free curve", ErrorManager.FATAL_NOEXIT, e);
        } catch (ParseException e) {
            ErrorManager.showError("Can not save free curve", ErrorManager.FATAL_NOEXIT, e);
        }
    }

    /*
     * Writes a copy of every non-standard free curve into this profile's directory if the copy is missing or
     * older than the curve. The copy is written to a temporary file first and then moved into place.
     */
    public synchronized void saveFreeCurves() throws java.io.IOException, ParseException {
        if (freeCurves == null) {
            return;
        }
        File curvesDir = null;
        for (int i = 0; i < freeCurves.size(); i++) {
            curvesDir = new File(dir, name);
            PrintProfileModel pm = (PrintProfileModel) freeCurves.getModel(i);
            // Standard curves are never mirrored; only non-standard ones get a copy here.
            if (pm.isStandard()) {
                continue;
            }
            File target = new File(curvesDir, pm.getName());

            boolean outdated;
            // File.lastModified returns 0 for a missing file, so the exists check is what marks a
            // missing copy as outdated.
            long lastModified = target.lastModified();
            outdated = !target.exists() || pm.isNewer(new Date(lastModified));

            if (outdated) {
                String tmpPrefix = "TMPPREFIXThisFileShouldDisapear";
                // The curve name and process identifier go into the temp name, so two processes
                // writing the same curve use different temp files.
                String tmpName = tmpPrefix + pm.getName() + ArtCom.getProcessIdent();
                File tmp = new File(curvesDir, tmpName);
                
                // Clears a leftover temp file from an earlier attempt before the new one is
                // written.
                tmp.delete();
                
                // Built with this plate as parent, so the written copy is combined with this
                // plate's function, not the source curve's plate.
                PrintProfileModel tmpProfile = new PrintProfileModel(curvesDir, tmpName, this);
                tmpProfile.setFunction(pm.curve);
                tmpProfile.setComment(pm.comment);
                tmpProfile.setFreeCurve(true);
                tmpProfile.save();

                ACFile acFile = new ACFile(tmp);
                // The copy only becomes visible under its real name once the move succeeds; on
                // failure the exception names the temp file.
                if (!acFile.moveTo(target))
                    throw new java.io.IOException("creation of free curve copy failed, check " + tmp);
            }
        }
    }

    // Override addModel to ensure freecurve attributes
    public synchronized void addModel(ProfileModel aModel) throws java.io.IOException {
        super.addModel(aModel);
        PrintProfileModel pm = (PrintProfileModel) aModel;
        // In the standard plate, each added non-standard member is flagged as a free curve, which
        // is the flag the print selection model checks when it offers free curves.
        if (isStandard() && !pm.isStandard()) {
            pm.setFreeCurve(true);
        }
    }

    public void update(java.util.Observable sender, Object arg) {

        try {
            // Notifications from the free-curve group re-mirror the curves first and are then
            // forwarded with this plate as sender; all other senders pass through unchanged.
            if (sender == freeCurves) {
                saveFreeCurves();
                super.update(this, arg);
            } else {
                super.update(sender, arg);
            }
        } catch (java.io.IOException e) {
            ErrorManager.showError("Can not save Free curves", ErrorManager.FATAL_NOEXIT, e);
        } catch (ParseException e) {
            ErrorManager.showError("Can not save Free curves", ErrorManager.FATAL_NOEXIT, e);
        }
    }

    protected void copyModels(ProfileGroup aGroup) {
        // After the members are copied, the target shares this plate's free-curve group and starts
        // observing it.
        super.copyModels(aGroup);
        ((PlateProfileModel) aGroup).setFreeCurves(freeCurves);
    }

    public void delete() throws java.io.IOException {
        if (freeCurves == null) {
            super.delete();
            return;
        }

        File targetDir = new File(dir, name);
        // Stops observing before the files go, so later changes in the shared group write nothing
        // into the deleted directory.
        freeCurves.deleteObserver(this);

        for (int i = 0; i < freeCurves.size(); i++) {
            PrintProfileModel pm = (PrintProfileModel) freeCurves.getModel(i);
            // Only non-standard curves were mirrored, so only their copies are removed.
            if (pm.isStandard())
                continue;
            File target = new File(targetDir, pm.getName());
            target.delete();
        }
        super.delete();

    }

    public synchronized ProfileModel getModel(String aName) {
        // The STANDARD name always resolves in this group; any other name found among the free
        // curves returns the free curve, even if a member has the same name.
        if (!aName.equals(STANDARD) && freeCurves != null && freeCurves.containsName(aName)) {
            return freeCurves.getModel(aName);
        }
        return super.getModel(aName);
    }

    public void saveAll() throws java.io.IOException {
        super.saveAll();

        try {
            // A ParseException while mirroring is reported through the error manager with
            // FATAL_EXIT instead of being thrown.
            saveFreeCurves();
        } catch (ParseException e) {
            ErrorManager.showError("Could not upgrade dotgain files", ErrorManager.FATAL_EXIT, e);
        }
    }

    public void addFileNames(FileNameSet set) {
        super.addFileNames(set);
    }

    public String toString() {
        // The standard plate shows a localized title instead of its file name.
        if (name.equals(STANDARD)) {
            return getMessage("StandardTitlePlate");
        }
        return name;
    }
}

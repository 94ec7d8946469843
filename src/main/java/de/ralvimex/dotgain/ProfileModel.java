package de.ralvimex.dotgain;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

/**
 * <code>ProfileModel</code> represents a profile of any sort and represents
 * it in a <code>ProfileEditor</code>
 */
public interface ProfileModel
{
	/**
	 * returns the name of yhe curre4nt profile
	 * @return the name of the current profile
	 */
	public String getName();
	/**
	 * returns the directory to which this profile is written
	 * @return the directory of this profile
	 */
	public File getDir();
	/**
	 * saves any chenhes made to this model
	 * @throws IOException if anything went wrong
	 */
	public void save() throws IOException;
	/**
	 * deletes the physical copy of this file
	 * @throws IOException if anything went wromng
	 */
	public void delete() throws IOException;
	/**
	 * ceates a copy of this profile with the nem <code>dir</code> and
	 * <code>name</code>
	 * @param dir the new destination directory
	 * @param name the new name of this model
	 * @return a new profile with the desired name and destination directory
	 * @throws IOException if anything went wroing
	 * @throws ParseException if the profile isn't correct
	 */
	public ProfileModel copy(File dir, String name)
		throws IOException, ParseException;
	/**
	 * returns an editor to this model
	 * @return an editor to this profile
	 */
	public ProfileEditor getEditor();
	/**
	 * sets the parent group of this model
	 * @param parent parent group of this model
	 */
	public void setParent(ProfileGroup parent);
	/**
	 * returns the parent group of this model
	 * @return the parent group of this model
	 */
	public ProfileGroup getParent();

	/**
	 * type is a message key, as with "CantDelete" or "CantCopy" in ProfileGroup.
	 */
	public void handleException(String type, Exception ex);

	/**
	 * ProfileGroup.getStandardModel returns null right after calling this, so callers must handle
	 * a missing result. type is a message key, as in handleException.
	 */
	public void fatalException(String type, Exception ex);
        
        /**
         * checks whether the current version of the profile needs
         * updating
         * @return true if profile needs an update
         */
        public boolean needsVersionUpdate();
        /**
         * returns whether this profile is an standard profile
         * @return true if this profile is the standard
         */
        public boolean isStandard();

	/**
	 * returns a description of what uses this profile
	 */
	public String usedBy();
}

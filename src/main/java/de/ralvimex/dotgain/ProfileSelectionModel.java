package de.ralvimex.dotgain;

/**
 * Selection state shared by actions: the chosen profile and the group that owns it.
 */
public interface ProfileSelectionModel {
	/**
	 * Returns the currently selected profile model or null if not defined
	 * @return
	 */
	public ProfileModel getSelectedModel();
	
	/**
	 * Sets the currently selected profile model.
	 * @param model must not be null
	 */
	public void setSelectedModel(ProfileModel model);
	
	/**
	 * Returns the ProfileGroup corresponding to this ProfilesSelectionModel
	 * @return
	 */
	public ProfileGroup getModels();

}

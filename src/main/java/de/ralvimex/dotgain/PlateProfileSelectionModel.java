package de.ralvimex.dotgain;

public class PlateProfileSelectionModel implements ProfileSelectionModel, java.util.Observer {
    // List of the models.
    private ProfileGroup models;
    
    public  PlateProfileSelectionModel(ProfileGroup aGroup) {
	setModels(aGroup);
    }

    public void setModels(ProfileGroup models_p) {
	if (models != null) {
	    models.deleteObserver(this);
	}
	models = models_p;
	models_p.addObserver(this);
	// Every new group starts with its standard model selected.
	selectedModel = models_p.getStandardModel();
    }

    public ProfileGroup getModels() {
	return models;
    }

    // The selected model.
    private ProfileModel selectedModel = null;

    public void setSelectedModel(ProfileModel aSelectedModel) {
	selectedModel = aSelectedModel;
    }

    public ProfileModel getSelectedModel() {
	return selectedModel;
    }

    public void update(java.util.Observable o, Object arg) {

	// Try to set the selected model to the actual selected model.
	if (!models.containsName(selectedModel.getName())) {
	    // The previous selected model isn't found in the new model,
	    // so we have to select the default model. 
	    selectedModel = models.getStandardModel();
	}
    }

}

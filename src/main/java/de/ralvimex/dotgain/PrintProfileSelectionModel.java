package de.ralvimex.dotgain;

import java.util.Observable;
import java.util.Vector;

/**
 * Assures, that the correct model combination will be selected. PrintProfileModels can be in anyone of two lists: a)
 * the models of the selected plate profile. b) free curve models, which are only offered for non-standard plates.
 */
public class PrintProfileSelectionModel extends Observable implements
		java.util.Observer, ProfileSelectionModel {

	private PlateProfileModel models;

	private PlateProfileModel freeCurves;

	public PrintProfileSelectionModel(PlateProfileModel aGroup) {
		setModels(aGroup);
	}

	private ProfileModel selectedModel = null;

	private Vector modelList;

	public void setModels(PlateProfileModel models_p) {
		if (models != null) {
			models.deleteObserver(this);
		}
		models = models_p;
		// The free-curves group must be a PlateProfileModel; any other ProfileGroup fails with a
		// ClassCastException.
		freeCurves = (PlateProfileModel) models_p.getFreeCurves();
		models_p.addObserver(this);
		// select standard on first call. handle deleted models.
		if (selectedModel == null
				|| freeCurves.getIndexOf(selectedModel) == -1) {
			// The selection is kept only if it is one of the free curves; otherwise the standard
			// model of the new plate is chosen.
			selectedModel = models_p.getStandardModel();
		}
		updateModelList();
	}

	/*
	 * Refreshes the model list and passes the change on to the observers of
	 * this model.
	 */
	public void update(java.util.Observable o, Object arg) {
		// fall back to the standard model if the selected one is gone
		if (freeCurves != null && freeCurves.getIndexOf(selectedModel) == -1
				&& models.getIndexOf(selectedModel) == -1) {
			// Replaced only when the selection is in neither list; with no free-curves group, the
			// check is skipped.
			selectedModel = models.getStandardModel();
		}
		updateModelList();
		// Without setChanged, notifyObservers would not notify anyone.
		setChanged();
		notifyObservers(arg);
	}

	public int size() {
		return modelList.size();
	}

	public PrintProfileModel getModelAt(int aIndex) {
		return (PrintProfileModel) modelList.elementAt(aIndex);
	}

	public ProfileModel getSelectedModel() {
		return selectedModel;
	}

	public void setSelectedModel(ProfileModel aSelectedModel) {
		selectedModel = aSelectedModel;
	}

	public ProfileGroup getModels() {
		return models;
	}

	private void updateModelList() {
		// A fresh Vector per rebuild, so size() and getModelAt always read one complete list.
		modelList = new Vector();
		// first put master curves into the model list
		for (int i = 0; i < models.size(); i++) {
			PrintProfileModel m = (PrintProfileModel) ((ProfileGroup) models).getModel(i);
			modelList.addElement(m);
		}
		// look up free curves and put them into the list
		if (freeCurves != null && !models.isStandard()) {
			// Only for non-standard plates, and only entries flagged as free curves; they follow
			// the plate's own profiles, so indexes below models.size() are plate profiles.
			for (int i = 0; i < freeCurves.size(); i++) {
				PrintProfileModel m = (PrintProfileModel) ((ProfileGroup) freeCurves).getModel(i);
				if (m.isFreeCurve()) {
					modelList.addElement(m);
				}
			}
		}
	}

}

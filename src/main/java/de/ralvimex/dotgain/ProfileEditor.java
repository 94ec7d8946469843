package de.ralvimex.dotgain;

import de.ralvimex.std.ArtCom;

/**
 * Panel shown inside a ProfileEditorPane; the pane calls cancelEditing only when isModified
 * returns true.
 */
public abstract class ProfileEditor extends javax.swing.JPanel {
	/*
	 * These functions implement the interface used by the ProfileEditorPane.
	 */
	public abstract void applyChange();

	// returns true if there are changes that have not been applied
	public abstract boolean isModified();

	public abstract void cancelEditing();

	// setters for the tree and the selection model.
	public abstract void setJTree(javax.swing.JTree jTree);

	public abstract void setProfileSelectionModel(ProfileSelectionModel psm);

	/**
	 * Default title, used by the pane for its border.
	 */
	public java.lang.String getTitle() {
		return "Edit Profile";
	}

	public javax.swing.Icon getIcon() {
		return ArtCom.getImageIcon("Transfer24.gif");
	}
}

package de.ralvimex.dotgain;

import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.gui.ACButtonOkay;

public class ProfileEditorPane extends javax.swing.JPanel {
	// the editor owned by this pane
	private ProfileEditor editor;

	public ProfileEditorPane(ProfileEditor aEditor) {
		super(new java.awt.BorderLayout());
		setEditor(aEditor);

		ACButtonOkay apply = new ACButtonOkay(ProfileEditorPane
				.getMessage("Apply"));
		apply.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Reads the editor field at click time, so after setEditor the button applies
				// changes to the new editor.
				editor.applyChange();
			}
		});
		add(apply, java.awt.BorderLayout.SOUTH);
	}

	/**
	 * Cancel changes and reset changed markers
	 */
	public void cancelEditing() {
		if (editor != null && editor.isModified()) {
			editor.cancelEditing();
		}
	}

	/* Makes a change of the Editor and changes the Title accordingly (e,g
	 * "Plate Profile Editor")
	 */
	public void setEditor(ProfileEditor aEditor) {
		if (editor != null) {
			// Unapplied changes of the previous editor are discarded, not applied, before it is
			// replaced.
			if (editor.isModified()) {
				editor.cancelEditing();
			}
			remove(editor);
		}
		editor = aEditor;
		add(aEditor, java.awt.BorderLayout.CENTER);
		javax.swing.border.Border b = javax.swing.BorderFactory
				.createEtchedBorder();
		// The border is rebuilt so it shows the new editor's title.
		b = javax.swing.BorderFactory.createTitledBorder(b, editor.getTitle());
		setBorder(b);
	}

	static private final MessageCatalogue msgCat_m = new MessageCatalogue(
			"de.ralvimex.dotgain", "DotGain");

	/**
	 * Get a message for the ProfileEditorPane
	 * 
	 * @param aKey the key
	 * @return a localized message.
	 */
	static protected String getMessage(String aKey) {
		// Keys get the prefix "ProfileEditorPane." in the DotGain catalogue, so "Apply" looks up
		// "ProfileEditorPane.Apply".
		return msgCat_m.getMessage("ProfileEditorPane." + aKey);
	}

	/**
	 * Get a message for the ProfileEditorPane
	 * 
	 * @param aKey the key
	 * @param aOther the message arguments.
	 * @return a localized message.
	 */
	static protected String getMessage(String aKey, Object[] aOther) {
		return msgCat_m.getMessage("ProfileEditorPane." + aKey, aOther);
	}

}

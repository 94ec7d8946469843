/*
 * Shows the preflight rule-selection admin window, with the stored rule selections in a list and
 * the PDFPreflight editor for the chosen one in the right half of the split pane. The selections
 * model is read from the preflight folder below the custom path and also backs the combo box
 * model. Before a selection is created, copied or loaded, the editor is asked to confirm pending
 * changes, so edits to the current selection are settled before another one replaces it. One
 * instance is built lazily by getInstance and reused.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.libartcom.LibArtCom;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACSwingUtilities;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class PDFPreflightAdmin extends PDFRuleselectionAdmin {

	private PDFPreflight pdfPreflight;

	/**
	 * The look and feel and message catalogue are set up before the model is read, so the fatal
	 * error shown on a read or parse failure uses them.
	 */
	public PDFPreflightAdmin(PDFPreflight pdfPreflightIn) {
		super();
		LibArtCom.getInstance();
		ACSwingUtilities.useArtComLookAndFeel();

		msgCat = MessageCatalogue.msgCatForObject(this);

		try {
			pdfPreflight = pdfPreflightIn;
			String preflightdir = ArtCom.getCustomPath() + FSEP + "psfrontend" + FSEP + "preflight";
			ruleselectionsModel = PDFRuleselectionModel.getInstance(new File(preflightdir));
		} catch (IOException ioe) {
			ErrorManager.showError("Reading Rule selections: ", ErrorManager.FATAL_EXIT, ioe);
		} catch (ParseException pe) {
			ErrorManager.showError("Parsing Rule selections: ", ErrorManager.FATAL_EXIT, pe);
		}

		comboBoxModel = new PDFRulesetionComboBoxModel(ruleselectionsModel);
		frame = new JFrame();
	}

	public static void main(String[] args) {

		System.out.println("Use, please, 'PDFPreflight -admin' instead");
		System.exit(0);

		PDFAppErrorDisplayDevice.initErrorManager(args, "PDFPreflightAdmin");

		PDFPreflightAdmin instance = getInstance();

		try {
			if (!instance.isVisible()) {
				instance.setVisible(true);
			}
			instance.frame.toFront();
		} catch (Throwable t) {
			ErrorManager.showError("PDFPreflightAdmin failed:" + t.getMessage(),
			                       ErrorManager.FATAL_EXIT,
			                       t);
		}
	}

	private static PDFPreflightAdmin theInstance;
	/**
	 * Creates the single instance on first use with a new PDFPreflight and builds its window; any
	 * failure while building ends the program as fatal.
	 */
	private static PDFPreflightAdmin getInstance() {
		if (theInstance == null) {
			theInstance = new PDFPreflightAdmin(new PDFPreflight());
			try {
				theInstance.doIt(true);
			} catch (Throwable t) {
				ErrorManager.showError("PDFPreflightAdmin failed:" + t.getMessage(),
				                       ErrorManager.FATAL_EXIT,
				                       t);
			}
		}
		return theInstance;
	}

	// den jeweiligen Inhalt der rechten Seite dieses Split Panes zurückgeben
	protected JScrollPane getRightPane() {
		// The editor's content pane is wrapped in a scroll pane with a fixed preferred size of 550
		// by 450, so the split pane sizes the right half the same for every rule selection.
		JScrollPane scrollPane = new JScrollPane(pdfPreflight.gtFrame()
		                                                   .getContentPane()) {
			public Dimension getPreferredSize() {
				return new Dimension(550, 450);
			}
		};
		return scrollPane;
	}

	// neues Regelset
	protected void onNew() {
		pdfPreflight.confirmChangesInRuleselection();
		super.onNew();
	}

	// Regelset kopieren
	protected void onCopy() {
		// Copying needs an existing selection, so an empty model makes this a no-op.
		if (ruleselectionsModel.size() == 0) return;
		pdfPreflight.confirmChangesInRuleselection();
		super.onCopy();
	}

	// Regelset entfernen
	protected void onRemove() {
		if (ruleselectionsModel.size() == 0) return;
		// Name and index are read before removal, since the list changes once the model drops the
		// entry.
		String name = (String)ruleselectionList.getSelectedValue();
		int index = ruleselectionList.getSelectedIndex();

		int ret = JOptionPane.showConfirmDialog(null,
		                                        getMessage("PDFRuleselectionAdmin.ConfirmDelete",
		                                                   new Object[]{name}),
		                                        getMessage("PDFRuleselectionAdmin.Delete"),
		                                        JOptionPane.OK_CANCEL_OPTION,
		                                        JOptionPane.PLAIN_MESSAGE);
		if (ret == JOptionPane.OK_OPTION) {
			pdfPreflight.resetRuleSelectionPropsOriginal();
			try {
				ruleselectionsModel.removeModel(name);
			} catch (IOException ioe) {
				// A failed delete is reported but not fatal, and the list and right pane are still
				// updated below.
				ErrorManager.showError("Could not delete Rule Selection ", ErrorManager.FATAL_NOEXIT, ioe);
			}
			// Keeps the selection on a valid entry, for example after removing the last of three
			// entries, index 2 becomes 1.
			if (index >= ruleselectionsModel.size()) {
				index = ruleselectionsModel.size() - 1;
			}
			ruleselectionList.setSelectedIndex(index);
			if (ruleselectionsModel.size() == 0) {
				// With no selections left the right side gets a fresh empty content pane, so no
				// editor of the deleted selection stays visible.
				splitPane.setRightComponent((new JFrame()).getContentPane());
			} else {
				loadSelected();
			}
		}

	}

	// Regelset aus der Auswahlliste übernehmen
	protected synchronized void loadSelected() {
		// Loads the file of the selected name into the editor, rebuilds the right pane and sets
		// the title; an empty selection does nothing and errors are only printed to standard
		// error.
		if (ruleselectionList.isSelectionEmpty()) return;
		String s = (String) ruleselectionList.getSelectedValue();
		try {
			pdfPreflight.confirmChangesInRuleselection();
			pdfPreflight.setRuleSelection(ruleselectionsModel.getFileName(s));
			pdfPreflight.doIt(null);
			splitPane.setRightComponent(getRightPane());
			setFrameTitle(s);
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}

	}

	public void setPDFPreflight(PDFPreflight pdfPreflight) {
		this.pdfPreflight = pdfPreflight;
	}

	protected void setFrameTitle(String s) {
		// The title is the localized preflight title, a dash and the selection name, for example
		// "Title - default".
		this.frame.setTitle(getMessage("PDFRuleselectionAdmin.titlePreflight") + " - " + s);
	}

	protected void confirmChangesInRuleselection() {
		pdfPreflight.confirmChangesInRuleselection();
	}

}

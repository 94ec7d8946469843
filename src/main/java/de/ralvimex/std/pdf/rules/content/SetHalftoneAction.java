/*
 * Rule action that assigns a type 5 halftone to the graphics state of a content object. It keeps a
 * halftone model alongside its converted PDF form and sets both up lazily on first use. Once per
 * class it registers the model's property editor and loads the halftone profiles from a directory
 * under the custom path; per instance it creates a default model. exec can replace the halftone
 * from a parameter that either names a rule-set variable or holds the model's string form. It also
 * makes sure the halftone object is referenced in the current PDF before storing it.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.rules.HalftoneModelType5Editor;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.HalftoneType5;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.ps.HalftoneProfilesModel;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

import java.beans.PropertyEditorManager;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;

public class SetHalftoneAction extends Action implements IACConstants {

	private static final String HALFTONE = "Halftone";

	/**
	 * Model and its converted PDF form; finishInitialization and setHalftone assign both together.
	 */
	private HalftoneModelType5 psHalftone;

	private HalftoneType5 pdfHalftone;

	/**
	 * Shared by all instances, so the editor registration and profile loading happen once per
	 * class, while finishedInitialization guards each instance's default model.
	 */
	static boolean finishedStaticInitialization = false;

	private boolean finishedInitialization = false;

	/**
	 * Called first by exec, getHalftone, setHalftone and registerParameters, because the halftone
	 * fields stay null until it runs; I/O, parse and PDF failures are reported through
	 * ErrorManager with FATAL_EXIT.
	 */
	private synchronized void finishInitialization() {
		if (finishedInitialization) {
			return;
		}
		// The flag is set before the work is done, so a repeated call returns at once.
		finishedInitialization = true;

		if (!finishedStaticInitialization) {
			finishedStaticInitialization = true;
			PropertyEditorManager.registerEditor(HalftoneModelType5.class,
					HalftoneModelType5Editor.class);

			String halftonedir = ArtCom.getCustomPath() + FSEP + "psfrontend"
					+ FSEP + "halftone";
			try {
				HalftoneProfilesModel.getInstance(new File(halftonedir));
			} catch (IOException e) {
				ErrorManager.showError("unhandled exception",
						ErrorManager.FATAL_EXIT, e);
			} catch (ParseException e) {
				ErrorManager.showError("unhandled exception",
						ErrorManager.FATAL_EXIT, e);
			}
		}

		psHalftone = new HalftoneModelType5();
		try {
			pdfHalftone = psHalftone.convertToPDF();
		} catch (IOException e) {
			ErrorManager.showError("unhandled exception",
					ErrorManager.FATAL_EXIT, e);
		} catch (PDFException ex) {
			ErrorManager.showError("unhandled exception",
					ErrorManager.FATAL_EXIT, ex);
		}

	}

	public void exec(Subject subject, CTM ctm, PDFResources pageResources)
			throws Exception {

		finishInitialization();

		String halftoneAsString = fetchParameter(HALFTONE);
		HalftoneType5 halftone = pdfHalftone;
		if (halftoneAsString != null) {
			// A parameter that names a rule-set variable takes precedence, and its value is cast
			// and used directly as the PDF halftone. Otherwise the string is parsed as a model,
			// but only when it differs from the current model's text, which avoids reconverting on
			// every call.
			if (fetchVariables().containsKey(halftoneAsString)) {
				halftone = (HalftoneType5) fetchVariables().value(
						halftoneAsString);
			} else if (!psHalftone.toString().equals(halftoneAsString)) {
				HalftoneModelType5 type5 = HalftoneModelType5
						.valueOf(halftoneAsString);
				// setHalftone replaces this action's stored model, so the parsed halftone stays
				// the default for later calls.
				setHalftone(type5);
				halftone = pdfHalftone;
			}
		}

		PDF pdf = (PDF) fetchVariables().value("CurrentPDF");
		// A halftone that is not indirect, or that belongs to another PDF, gets a new reference in
		// the PDF held by the CurrentPDF variable before the graphics state points to it.
		if (!halftone.isIndirect() || pdf.isAlien(halftone)) {
			pdf.createNewReference(halftone);
		}

		ContentObject cobject = (ContentObject) subject;
		FlatGState state = cobject.getGState();
		state.setHalftone(halftone);
	}

	public Object createCopy() {
		SetHalftoneAction action = new SetHalftoneAction();
		// The copy gets its own copy of the model but shares the converted PDF halftone. It
		// inherits the initialization flag, so it does not replace the copied model with a fresh
		// default on first use.
		if (psHalftone != null)
			action.psHalftone = psHalftone.getCopy();
		action.pdfHalftone = pdfHalftone;
		action.finishedInitialization = finishedInitialization;
		return action;
	}

	public Class subjectType() {
		return ContentObject.class;
	}

	public HalftoneModelType5 getHalftone() {
		finishInitialization();
		return this.psHalftone;
	}

	public void setHalftone(HalftoneModelType5 halftone) {
		finishInitialization();
		this.psHalftone = halftone;
		try {
			this.pdfHalftone = halftone.convertToPDF();
		} catch (IOException e) {
			ErrorManager.showError("unhandled exception",
					ErrorManager.FATAL_EXIT, e);
		} catch (PDFException e) {
			ErrorManager.showError("unhandled exception",
					ErrorManager.FATAL_EXIT, e);
		}
	}

	public void registerParameters(String traverseKey) {
		finishInitialization();
		// The current model's string form is the parameter's default; it is also the form exec
		// compares against to skip reparsing.
		registerParameter(HALFTONE, traverseKey, HalftoneModelType5.class,
				psHalftone.toString());
		super.registerParameters(traverseKey);
	}

	public String documentation() {
		return "Sets the Halftone-Attribute in the gstate of the current content object to the given parameter 'Halftone'. "
				+ "The parameter 'Halftone' may have to types: either a String representation of the HalftoneModelType5 or a String that is a key of a variable in the RuleSet with a "
				+ "HalftoneModelType5 as the value. The latter is used, to set the halftone programmatically from embedded parameters for ArtRipX-Hybrid in a PDF file.";
	}
}

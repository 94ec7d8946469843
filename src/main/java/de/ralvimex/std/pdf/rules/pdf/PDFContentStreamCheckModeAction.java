/*
 * Sets the library-wide strict content stream checking switch from the "Strict" parameter, which
 * defaults to "true". The switch is a static setting on PDFLibConfig, so it applies beyond the
 * current subject.
 */
package de.ralvimex.std.pdf.rules.pdf;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

public class PDFContentStreamCheckModeAction extends Action {

	private static final String STRICT = "Strict";

	public Object createCopy() {
		return super.createCopy();
	}

	public void exec(Subject subject, CTM ctm, PDFResources pageResources)
			throws Exception {
		String strictValue = fetchParameter(STRICT);
		// Only the exact text "true" enables strict checking; "TRUE" or "yes" disable it.
		PDFLibConfig.setStrictContentStreamChecking(strictValue.equals("true"));
	}

	public Class subjectType() {
		return PDF.class;
	}

	public String toString() {
		return getMessage("displayName");
	}

	public void registerParameters(String traverseKey) {
		registerParameter(STRICT, traverseKey, Boolean.class, "true");
		super.registerParameters(traverseKey);
	}

}

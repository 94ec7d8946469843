/*
 * Writes the PDF to a path built from a template whose brace placeholders are filled from the rule
 * variables. Before writing, it sets the producer and normalizes the document. A copy keeps the
 * same template.
 */
package de.ralvimex.std.pdf.rules.pdf;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

public class PDFFileSaveAsAction extends Action {
	/**
	 * With the default template, a subject file a.pdf lands as Newa.pdf in the output directory,
	 * assuming those variables hold the plain name and directory.
	 */
	private String fileName = "{outputDirName}/New{subjectFileName}";

	public Class subjectType() {
		return PDF.class;
	}

	public Object createCopy() {
		PDFFileSaveAsAction result = new PDFFileSaveAsAction();
		// Only the template is copied, since it is the action's only state.
		result.setFileName(fileName);
		return result;
	}

	public void exec(Subject subject, CTM ctm, PDFResources pageResources)
			throws Exception {
		Variables vars = fetchVariables();
		String curFileName = vars.replaceVars(fileName);

		PDF pdf = (PDF) subject;
		pdf.setProducer("PDFRuler");
		// Normalizing runs after the producer is set, and both happen before the write.
		pdf.normalize(true);
		pdf.writeToFile(curFileName);
	}

	public String toString() {
		return getMessage("displayName", new String[] { fileName });
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}

/*
 * Rule action that collects matched content objects into a sequence kept in the rule variables
 * under the export file name. When the rule set ends, the hook writes the collected objects onto
 * the first page of a new PDF at that path.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.EndRuleSetHook;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

public class ExportContentAction extends Action implements IACConstants,EndRuleSetHook {

	String exportFileName = ArtCom.getTempDirPath() + FSEP + "PDFRulerExport.pdf";

	public void exec(Subject subject, CTM ctm, PDFResources pageResources) throws Exception {
		ContentObject cobject = (ContentObject) subject;
		Variables vars = fetchVariables();
		// The file name doubles as the variable key, so actions with the same name share one
		// collected sequence.
		ContentObjectSequence objects = (ContentObjectSequence) vars.value(exportFileName);
		// On the first call the sequence is created with the current page's resources, and this
		// action is stored under the name plus EndHook.
		if (objects == null) {
			objects = new ContentObjectSequence(pageResources);
			vars.putTemp(exportFileName, (Object)objects);
			vars.putTemp(exportFileName+"EndHook", this);
		}
		objects.add(cobject);
	}

	public Class subjectType() {
		return ContentObject.class;
	}

	public String toString() {

		return getMessage("displayName",new String[] { exportFileName });
	}

	public String getExportFileName() {
		return exportFileName;
	}

	public void setExportFileName(String exportFileName) {
		this.exportFileName = exportFileName;
	}

	public void endRuleSetHook(Variables vars) throws Exception {
		PDF exportPDF = new PDF();
		ContentObjectSequence objects = (ContentObjectSequence) vars.value(exportFileName);
		// Nothing is written if no object was collected; otherwise page 1 of the new PDF receives
		// the whole sequence.
		if (objects != null) {
			exportPDF.getPage(1).setContentSequence(objects);
			exportPDF.writeToFile(exportFileName);
		}
	}


}

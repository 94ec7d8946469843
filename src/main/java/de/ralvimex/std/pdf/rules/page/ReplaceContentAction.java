/*
 * Replaces a page's content with the ContentObjectSequence held in the "OutputContent" variable,
 * or with an empty sequence on the page's resources when that variable is null.
 */
package de.ralvimex.std.pdf.rules.page;

import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

public class ReplaceContentAction extends Action {
	
	@Override
	public void exec(Subject subject, CTM ctm, PDFResources pageResources) throws Exception {
		PDFPage page = (PDFPage) subject;
		Variables vars = fetchVariables();
		// Any non-null value that is not a ContentObjectSequence makes this cast throw
		// ClassCastException.
		ContentObjectSequence content = (ContentObjectSequence)
			vars.value("OutputContent");
		if (content == null) {
			content = new ContentObjectSequence(page.getResources());
		} 
		page.setContentSequence(content);
	}

	
	@Override
	public Class subjectType() {
		return PDFPage.class;
	}

	
	@Override
	public String toString() {
		return getMessage("displayName");
		
	}
}

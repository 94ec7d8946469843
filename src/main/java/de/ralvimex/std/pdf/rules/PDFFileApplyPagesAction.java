package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Rule;
import de.ralvimex.std.rules.RuleSet;
import de.ralvimex.std.rules.Subject;

import java.util.Enumeration;

/**
 * Applies every rule of the parent rule set whose subject type is PageSubject to each page of the
 * file.
 */
public class PDFFileApplyPagesAction extends Action {

	/** Type of subject objects that we can deal with */
	static Class pdfFileSubjectClass;
	/** Subject type of the rules that are applied to each page */
	static Class pageSubjectClass;
	
	public void exec(Subject subject) throws Exception {

		// Other subject types are ignored without error.
		if (subject instanceof PDFFileSubject) {
			PDFFileSubject pdfSubj = (PDFFileSubject)subject;
			PDF pdf = pdfSubj.getPDF();
			// Pages are numbered from 1 in the order the PDF enumerates them.
			int pageNum=1;
			for (Enumeration pageEnum = pdf.getPages(); pageEnum.hasMoreElements();) {
				PDFPage currentPage = (PDFPage)pageEnum.nextElement();
				PageSubject pageSubject = new PageSubject(pdfSubj, currentPage, pageNum++);
				// The rule set is read again for every page.
				RuleSet rs = this.getParent().getRuleSet();
				for (int i=0; i <rs.size(); i++){
					Rule rule = rs.ruleAt(i);
					// The subject type must be exactly PageSubject; rules for subclasses or other
					// types are skipped. Rules run in rule set order.
					if (rule.subjectType() == (pageSubjectClass != null ? pageSubjectClass : (pageSubjectClass = loadClass("de.ralvimex.std.pdf.rules.PageSubject"))))
					rule.apply(pageSubject);
				}
			}
		}

	
	}
	/** Class of the subject objects that we can deal with */
	public Class subjectType() {
		return pdfFileSubjectClass
			!= null ? pdfFileSubjectClass
			: (pdfFileSubjectClass = loadClass("de.ralvimex.std.pdf.rules.PDFFileSubject"));
	}
	public String toString() {
		return "Apply rules to pages"; 
	}
	
	/** Loads the class with the specified name */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	

}

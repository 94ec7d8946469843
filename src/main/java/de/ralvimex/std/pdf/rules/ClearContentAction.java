/*
 * Removes the temporary OutputContent variable and with it the content sequence collected by
 * earlier actions, so the next AddPageNumberAction starts a new one. The page passed as subject is
 * not read.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

public class ClearContentAction extends Action {

	public ClearContentAction() {
	}
	
	static Class pdfPageClass;
	static Class loadClass(String className) {
		try {
			return Class.forName( className );
		} catch( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}	
	

	public void exec(Subject subject) throws Exception {
		Variables vars = this.fetchVariables();
		vars.removeTemp("OutputContent");	
	}

	public Class subjectType() {
		// The PDFPage class is loaded once and cached in a static field shared by all instances.
		return pdfPageClass != null ? pdfPageClass : (pdfPageClass = loadClass( "de.ralvimex.std.pdf.objects.PDFPage" ));
	}

	public String toString() {
		return this.getMessage("displayName");
	}
	
}

package de.ralvimex.std.pdf.rules.pdf;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

public class PDFOutputIntentsCondition extends Condition {

	/**
	 * OutputIntents must be an array of dictionaries whose S entry is a name. Otherwise the casts
	 * below throw ClassCastException.
	 */
	public boolean matches(Subject subject, PDFResources pageResource)
			throws Exception {
		/**
		 * returns true if the pdf has no GTS_PDFX Output Intent, so false
		 * means there's already such an Output Intent in the file
		 */

		PDF pdf = (PDF) subject;

		// search for OutputIntents-Entries in the Catalog
		// 1. get Document Catalog
		PDFDictionary catalog;
		try {
			catalog = pdf.getCatalog();
		} catch (PDFException e) {
			// A catalog read failure is not passed on, and the condition then reports true.
			System.err.println("Can't access the Document Catalog!");
			catalog = null;
		}

		if (catalog != null) {
			// 2. get OutputIntents
			PDFArray intents = (PDFArray) catalog.get(PDFName.OUTPUTINTENTS);
			if (intents != null) {

				for (int i = 0; i < intents.size(); i++) {
					PDFDictionary intent = (PDFDictionary) intents.get(i);
					PDFName s = (PDFName) intent.get(PDFName.S);
					if (s != null) {
						// we found an OutputIntent-Entry
						if (s.getString().equals("GTS_PDFX")) {
							// Stops at the first GTS_PDFX intent. Intents with other subtypes are
							// ignored.
							return false;
						}

					}
				}
			}

		}
		// Also reached when there is no catalog or no OutputIntents entry.
		return true;
	}

	public Class subjectType() {
		return PDF.class;
	}
}

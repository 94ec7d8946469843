/*
 * Matches a PDF that uses at least one spot color. It collects the document's colors into a
 * dictionary and extracts the spot colors from it.
 */
package de.ralvimex.std.pdf.rules.pdf;

import de.ralvimex.rip.APPE;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

import java.util.List;

public class PDFSpotColorsCondition extends Condition {

	public PDFSpotColorsCondition() {
		super();
	}

	public boolean matches(Subject subject, PDFResources pageResources)
			throws Exception {

		PDF pdf = (PDF) subject;
		
		PDFDictionary colorsDict = APPE.getColorsFromPDFunsorted(pdf);
		
		List colorsList =  APPE.getSpotColorsFromDictionary(colorsDict);
		
		// A single spot color is enough to match. An empty list means no match.
		if (colorsList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public Class subjectType() {
		return PDF.class;
	}

}

package de.ralvimex.std.pdf.rules.pdf;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.rules.PDFFileConditionEditor;
import de.ralvimex.std.pdf.rules.PDFFileProperties;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.StringOperation;
import de.ralvimex.std.rules.Subject;

import java.beans.PropertyEditorManager;

/**
 * Compares one document property (version, title or creator) with compareTo using the chosen
 * string operation. compareTo may contain variable references.
 */
public class PDFFileCondition extends Condition {

	/**
	 * defines the property on which to check
	 */
	PDFFileProperties property = PDFFileProperties.PDFVersion;

	/**
	 * defines the operation between property and compareTo End result is
	 * property Operation compareTo
	 */
	StringOperation operation = StringOperation.NOTEQUAL;

	/**
	 * defines the value to compare the property to
	 */
	String compareTo = "ArtCom";

	private static final String PDFVERSION = "pdfVersion";

	static {
		// Registers the editor for the whole condition type.
		PropertyEditorManager.registerEditor(PDFFileCondition.class,
				PDFFileConditionEditor.class);
	}

	public void setProperty(PDFFileProperties property) {
		this.property = property;
	}

	public PDFFileProperties getProperty() {
		return property;
	}

	public void setOperation(StringOperation operation) {
		this.operation = operation;
	}

	public void setCompareTo(String compareTo) {
		this.compareTo = compareTo;
	}

	public StringOperation getOperation() {
		return operation;
	}

	public String getCompareTo() {
		return compareTo;
	}

	public boolean matches(Subject subject, PDFResources pageResources)
			throws Exception {
		PDF pdf = (PDF) subject;

		// put pdfVersion param in temp variables in order to
		// allow it to be reused in compareTo property
		fetchVariables().putTemp(PDFVERSION, fetchParameter(PDFVERSION));

		// This must follow putTemp above, or a {pdfVersion} reference in compareTo would miss the
		// current parameter value.
		String compareToInstance = fetchVariables().replaceVars(compareTo);
		String propertyValue;

		String propertyAsString = property.toString();

		// Matching relies on PDFFileProperties.toString() returning these exact texts. Any other
		// text reaches the exception.
		if (propertyAsString.equals("PDF-Version")) { // not a good comparison,
													// need an enum
			propertyValue = pdf.getVersion().getString();
		} else if (propertyAsString.equals("Title")) {
			// Requires an info dictionary with a Title entry, because the result is dereferenced
			// directly. Creator below has the same requirement.
			propertyValue = pdf.getInfoDictionary().getTitle().getString();
		} else if (propertyAsString.equals("Creator")) {
			propertyValue = pdf.getInfoDictionary().getCreator().getString();
		} else {
			throw new RuntimeException("unknown value for PDFFileProperty");
		}

		// The property value comes first, so the test reads "property operation compareTo".
		return operation.compare(propertyValue, compareToInstance);
	}

	public Class subjectType() {
		return PDF.class;
	}

	public String toString() {
		// Shows compareTo with its variable references unreplaced.
		return property.getDisplayText() + " " + operation.getDisplayText()
				+ " " + compareTo;
	}

	public void registerParameters(String traverseKey) {
		// Default version offered for the pdfVersion parameter.
		registerParameter(PDFVERSION, traverseKey, String.class, "1.3");
		super.registerParameters(traverseKey);
	}

}

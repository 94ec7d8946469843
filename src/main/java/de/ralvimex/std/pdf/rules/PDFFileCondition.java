package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.StringOperation;
import de.ralvimex.std.rules.Subject;

import java.beans.PropertyEditorManager;

/**
 * A Condition for a PDF file.
 */

public class PDFFileCondition extends Condition {

    PDFFileProperties property = PDFFileProperties.PDFVersion;
    StringOperation   operation = StringOperation.NOTEQUAL;
    String            compareTo = "ArtCom";

    private static final String PDFVERSION = "pdfVersion";

    static {
        // Registering the editor in the static block ties it to class loading, so it is available
        // wherever this class has been loaded.
        PropertyEditorManager.registerEditor(PDFFileCondition.class, PDFFileConditionEditor.class);
    }

    /**
     * Returns the compared text
     */
    public String getCompareTo() {
        return this.compareTo;
    }

    /**
     * Returns the operator for string-comparison
     */
    public StringOperation getOperation() {
        return this.operation;
    }

    /**
     * Returns the selected property of the PDF that
     * is checked for content.
     */
    public PDFFileProperties getProperty() {
        return this.property;
    }

    /**
     * Check, if this condition matches.
     */

    public boolean matches(Subject subject) throws Exception {

        PDF pdf = (PDF)subject;

        // The pdfVersion parameter is put as a temporary variable before substitution, so
        // compareTo can refer to it by name.
        this.fetchVariables().putTemp(PDFVERSION, this.fetchParameter(PDFVERSION));
        String textToCompare = this.fetchVariables().replaceVars(this.compareTo);

        String textToCheck;

        // Dispatch uses the property's toString text, not the enum constant, so renaming that text
        // makes matching fail and ends in the RuntimeException below.
        String propName = this.property.toString();

        if (propName.equals("PDF-Version")) {
            textToCheck = pdf.getVersion().getString();
        }
        else
        if (propName.equals("Title")) {
            textToCheck = pdf.getInfoDictionary().getTitle().getString();
        }
        else
        if (propName.equals("Creator")) {
            textToCheck = pdf.getInfoDictionary().getCreator().getString();
        }

        else throw new RuntimeException("unknown value for PDFFileProperty");

        // The value read from the PDF is passed first and the substituted comparison text second.
        return this.operation.compare(textToCheck, textToCompare);
    }

    /**
     * Register defined parameters for this condition. <BR>
     * (In this case - the <EM>pdfVersion</EM>)
     */

    public void registerParameters(String dialogTitle) {
        // The own parameter is registered before the superclass ones, with "1.3" as its default.
        registerParameter(PDFVERSION, dialogTitle, String.class, "1.3");
        super.registerParameters(dialogTitle);
    }

    /**
     * Sets the text to compare
     */
    public void setCompareTo(String compareTo) {
        this.compareTo = compareTo;
    }

    /**
     * Sets the operation for string-comparison
     */
    public void setOperation(StringOperation operation) {
        this.operation = operation;
    }

    /**
     * Sets the property to check the condition
     */
    public void setProperty(PDFFileProperties property) {
        this.property = property;
    }

    /**
     * Returns the class of the usable Subjects
     */

    public Class subjectType() {
        return PDF.class;
    }

    public String toString() {
        return this.property.getDisplayText() + " " + this.operation.getDisplayText()
                + " " + this.compareTo;
    }
}

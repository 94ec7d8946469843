package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

/**
 * This PdfFileAction saves the Pdf document under a file name
 * built from the configured file name pattern
 */
 
public class PDFFileSaveAsAction extends Action {

    /**
     * Default pattern. Its placeholders are resolved from the variables only at exec time.
     */
    private String fileName = "{outputDirName}/New{subjectFileName}";

    public PDFFileSaveAsAction() {
        super();
    }

    public Object createCopy() {
        PDFFileSaveAsAction result = new PDFFileSaveAsAction();
        // The file name pattern is the only state, so it is all the copy needs.
        result.setFileName(this.fileName);
        
        return result;
    }
    
    public void exec(Subject subject) throws Exception {
        Variables vars = this.fetchVariables();

        // The pattern is resolved on every exec, so each subject gets its own target name while
        // the stored pattern stays unchanged.
        String curFileName = vars.replaceVars(this.fileName);
        PDF pdf = (PDF)subject;

        // The producer is overwritten before writing, so every saved file carries this value
        // instead of the input's.
        pdf.setProducer("PDFRuler");
        pdf.writeToFile(curFileName);
    }
    /**
     * Gets the file name of the saved PDF
     */
    public String getFileName() {
        return this.fileName;
    }
    /**
     * Sets the file name of the saved PDF
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Class subjectType() {
        return de.ralvimex.std.pdf.PDF.class;
    }

    public String toString() {
        return this.getMessage("displayName", 
                               new String[] {this.fileName}
                              );
    }
}

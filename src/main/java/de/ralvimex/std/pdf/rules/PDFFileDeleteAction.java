/*
 * Deletes the file named by a PDFFileSubject from disk when run as a rule action.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

import java.io.File;

/**
 * An rule-action to delete the file (if applied to a file subject)  
 */

public class PDFFileDeleteAction extends Action {

    public PDFFileDeleteAction() {
        super();
    }

    public void exec(Subject subject) throws Exception {

        // Any other subject type makes the action do nothing, with no error raised.
        if (!(subject instanceof PDFFileSubject)) return;

        String fileName = (String)(((PDFFileSubject)subject).getFileName());

        File file = new File(fileName);
        // File.delete reports failure by returning false rather than throwing, and that result is
        // not checked here.
        file.delete();
    }

    public Class subjectType() {
        return PDFFileSubject.class;
    }

    public String toString() {
        return "Delete the file ";
    }
}

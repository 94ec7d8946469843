/*
 * Tests whether the graphics state of a content object sets a transfer function other than the
 * "Identity" and "Default" names, so that a rule can pick out such objects.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

public class HasTransferFunctionCondition extends Condition {

    private static final PDFName KEY_DEFAULT = new PDFName("Default");

    private static final PDFName KEY_IDENTITY = new PDFName("Identity");

    /**
     * The subject is cast to ContentObject, so any other subject type throws ClassCastException;
     * subjectType declares ContentObject for this reason.
     */
    public boolean matches(Subject subject, PDFResources pageResources) throws Exception {
        ContentObject cobject = (ContentObject)subject;
        PDFObject transferFunction = cobject.getGState().getTransferFunction();
        // No transfer function, /Identity or /Default all yield false; any other value, such as a
        // function object, yields true.
        return transferFunction != null && !transferFunction.equals(KEY_IDENTITY) && !transferFunction.equals(KEY_DEFAULT);
    }

    public Class subjectType() {
        return ContentObject.class;
    }

    public String toString() {
        return getMessage("displayName");
    }

}

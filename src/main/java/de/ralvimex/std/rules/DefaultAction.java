package de.ralvimex.std.rules;

import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFResources;

/**
 * DefaultAction is used to show the user that there is not any action to execute.
 *
 * @see Action
 *
 */

public class DefaultAction extends Action {

    /**
     * exec tis a dummy method which a executes nothing
     * @param s the Subject which is used to determine the Action's behaviour
     * @param ctm the "current transformation matrix", @see PDFReference, chapter 4.2 (Graphics)
     * @throws Exception
     */

    public void exec(Subject s, CTM ctm, PDFResources resources) throws Exception{
        // do nothing !
    }

    /**
     * subjectType gets the Class of Objects this Action accepts; by default all Subjects
     * @return the Class of Objects this Action accepts (by default all Subjects)
     */

    public Class subjectType(){
        // Accepts every Subject, so it can sit in a rule of any subject type.
        return Subject.class;
    }

    public String toString() {
        // RuleMember.getMessage prefixes this key with the class prefix before the lookup.
        return getMessage("Rules.Nothing");
    }

}

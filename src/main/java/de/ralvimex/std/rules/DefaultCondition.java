package de.ralvimex.std.rules;

import de.ralvimex.std.pdf.objects.PDFResources;

/**
 * DefaultCondition alows to show that no Condition test any data.
 * The Rule is inactive.
 *
 * @see Action
 *
 */

public class DefaultCondition extends Condition {

   /**
    * matches is a "dummy" method for a Condition,
    * it always returns false
    *
    * @param s the Subject which is used to determine the Condition's behaviour
    * @throws Exception
    */

    public boolean matches(Subject s, PDFResources resources) throws Exception {
        // Never matches, so a rule using it never runs its action.
        return false;
    }

    /**
     * subjectType gets the Class of Objects this Condition accepts; by default all Subjects
     * @return the Class of Objects this Condition accepts (by default all Subjects)
     */

    public Class subjectType(){
      return Subject.class;
    }

    public String toString() {
        // RuleMember.getMessage prefixes this key with the class prefix before the lookup.
        return getMessage("Rules.Never");
    }

}

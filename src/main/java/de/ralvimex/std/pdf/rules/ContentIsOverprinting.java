package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

/**
 * This condition will succeed if the content object is overprinting or not.
 * This behaviour is determined by the value of the instance variable
 * <code>not</code>, wich is false by default - so content objects which are set
 * overprinted will determine the truth of the condition.
 */
public class ContentIsOverprinting extends Condition
{
    /**
     * Defaults to false, so by default the condition matches objects with overprint switched on.
     */
    private boolean not;

    /**
     * @return Returns the not.
     */
    public boolean isNot()
    {
        return not;
    }
    /**
     * @param not The not to set.
     */
    public void setNot(boolean not)
    {
        this.not = not;
    }

    /**
     * @see de.ralvimex.std.rules.Condition#matches(de.ralvimex.std.rules.Subject)
     */
    public boolean matches(Subject subject) throws Exception
    {
        // Throws ClassCastException for subjects that are not content objects, which is why
        // subjectType returns ContentObject.
        ContentObject contentObject = (ContentObject) subject;
        if (not)
        {
            // With not set, this is true as soon as either fill or stroke overprint is off. Only
            // both on gives false.
            if (!contentObject.getGState().getOverprintFill())
                return true;
            if (!contentObject.getGState().getOverprintStroke())
                return true;
            return false;
        }
        else
        {
            // Without not, this is true if either fill or stroke overprint is on. Only both off
            // gives false.
            if (contentObject.getGState().getOverprintFill())
                return true;
            if (contentObject.getGState().getOverprintStroke())
                return true;
            return false;
        }
    }
    
    /**
     * Returns the class of the Subject on which this <code>Condition</code>
     * can be checked. In other words - a <code>Condition</code> can only succeed
     * for a Subject which is of the returnd class of
     * <code>subjectType<code>. Of course the realized Condition can reject
     * a subject even if the subject is an instance of the returned class -
     * for example, a <code>IsPrintablePageCondition</code> can return
     * <code>PageSubject.class</code> from <code>subjectType<code> and return
     * false on <code>matches</code> for a page that is not printable.
     *
     * @see de.ralvimex.std.rules.Condition#subjectType()
     * @return the class of the Subject that this Condition can be applied to
     */
    public Class subjectType()
    {
        // Resolved on first call and cached in the static field below.
        return contentObjectClass != null ? contentObjectClass : (contentObjectClass = loadClass("de.ralvimex.std.pdf.content.objects.ContentObject"));
    }
    
    /**
     * @see de.ralvimex.std.rules.Condition#toString()
     */
    public String toString()
    {
        // The key picks the text from the message resources. The two keys differ in more than a
        // prefix.
        if (not)
            return getMessage("notOverprinting");
        else
            return getMessage("Overprinting");
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    static Class contentObjectClass;
}

package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

/**
 * This class will verify if a contentobject is from a special type - text, path...
 */
public class ContentTypeCondition extends Condition
{
    /**
     * Defaults to Image, so a new condition matches image content until setType is called.
     */
    private ContentObjectAttribute type = ContentObjectAttribute.Image;

    /**
     * @see de.ralvimex.std.rules.Condition#createCopy()
     */
    public Object createCopy()
    {
        // The copy refers to the same attribute instance. Attribute values are not duplicated.
        ContentTypeCondition result = new ContentTypeCondition();
        result.setType(getType());
        return result;
    }
    /**
     * @return Returns the type.
     */
    public ContentObjectAttribute getType()
    {
        return type;
    }
    /**
     * @see de.ralvimex.std.rules.Condition#matches(de.ralvimex.std.rules.Subject)
     * @exception Exception May be thrown by all of the attribute-matchXXX-Methods
     */
    public boolean matches(Subject subject) throws Exception
    {
        // Throws ClassCastException for non-content subjects. Matching is delegated to the
        // attribute, whose matching may throw.
        ContentObject cObject = (ContentObject) subject;
        return type.matches(cObject);
    }
    /**
     * @param type The type to set.
     */
    public void setType(ContentObjectAttribute type)
    {
        this.type = type;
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
        // The display text is built from the type's own display text.
        return getMessage("displayName",
            new String[] { type.getDisplayText() });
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

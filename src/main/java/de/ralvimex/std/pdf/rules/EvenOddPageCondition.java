package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.pageaction.AllSelector;
import de.ralvimex.std.pdf.pageaction.EvenSelector;
import de.ralvimex.std.pdf.pageaction.OddSelector;
import de.ralvimex.std.pdf.pageaction.PageSelector;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

/**
 * This condition is true when the sourcepage is a even or an odd page,
 * or for every page when the type is "All".
 */
public class EvenOddPageCondition extends Condition
{
    /**
     * Defaults to even pages. init builds the matching selector from this value.
     */
    private EvenOrOdd type = new EvenOrOdd("Even");
    /**
     * Always derived from type by init. Change type only through setType so the two stay in step.
     */
    private PageSelector pageSelector;
    
    /**
     * cons
     */
    public EvenOddPageCondition()
    {
        // Builds the selector for the default type, so matches works without a call to setType.
        init();
    }
    
    /**
     * Get the type
     * @return TypeOfSelector
     */
    public EvenOrOdd getType()
    {
        return type;
    }
    
    private void init()
    {
        // Compared by string value. Any value other than All, Even or Odd throws
        // IllegalArgumentException.
        if (type.toString().equals("All"))
        {
            pageSelector = new AllSelector();
        }
        else if (type.toString().equals("Even"))
        {
            pageSelector = new EvenSelector();
        }
        else if (type.toString().equals("Odd"))
        {
            pageSelector = new OddSelector();
        }
        else
        {
            throw new IllegalArgumentException("Unknown Type");
        }
    }
    
    /**
     * @see de.ralvimex.std.rules.Condition#matches(Subject)
     * @exception IllegalArgumentException when subject isn't a PageSubject
     * @return if subject is even or odd (deepening on type)
     */
    public boolean matches(Subject subject) throws Exception
    {
        // Subjects that are not pages raise an exception instead of returning false.
        if (!(subject instanceof PageSubject))
            throw new IllegalArgumentException("subject must be a page");
        PageSubject pageSubject = (PageSubject) subject;
        boolean result;
        // The selector receives both the page number and the page and decides the parity itself.
        result =
            pageSelector.isSelected(
                pageSubject.getPageNumber(),
                pageSubject.getPage());
        return result;
    }
    /**
     * Sets the type for this condition, i.e. if the condition triggers on even or odd pages.
     * @param become the new type
     */
    public void setType(EvenOrOdd become)
    {
        // type is assigned before init runs. If init rejects it, type keeps the new value while
        // pageSelector keeps the previous selector.
        type = become;
        init();
    }
    
    public Class subjectType()
    {
        return pageSubjectClass != null ? pageSubjectClass : (pageSubjectClass = loadClass("de.ralvimex.std.pdf.rules.PageSubject"));
    }
    
    public String toString()
    {
        // Fixed English text, not taken from getMessage.
        return new StringBuffer().append("Pagenumber is ").append(
            type.toString()).toString();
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
    static Class pageSubjectClass;
}

package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.NumberOperation;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.beans.PropertyEditorManager;

/**
 * A SelectByFontSizeCondition matches all objects with the given size.
 */
public class SelectByFontSizeCondition
    extends Condition
{
    /**
     * By default the transformed font size is compared with LOWER against 6 pt.
     */
    private NumberOperation numberOperation = NumberOperation.LOWER;
    private Distance fontSize = new Distance(6.0, DistanceUnit.POINT);

    private static final String FONTSIZE = "fontSize";

    /**
     * Get the fontSize
     *
     * @return a fontSize distance
     */
    public Distance getFontSize()
    {
        return fontSize;
    }

    /**
     * Get the number operation.
     * @return the type of operation
     */
    public NumberOperation getNumberOperation()
    {
        return numberOperation;
    }

    public boolean matches(Subject subject)
        throws Exception
    {
        if ( subject instanceof TextObject )
        {
            TextObject text = (TextObject) subject;
            TextObject.TextDescriptor descriptor = text.getDescriptor();
            // A runtime parameter, when present, overrides the configured fontSize. It is parsed
            // on every call, and only for text subjects.
            String fontSizeVar = fetchParameter(FONTSIZE);
            final Distance fontSizeDistance;
            if (fontSizeVar == null)
            {
                fontSizeDistance = fontSize;
            }
            else
            {
                fontSizeDistance = Distance.valueOf(fontSizeVar);
            }
            // The comparison is done in points. A limit given in another unit is converted first.
            final double fontSizeIs= descriptor.getTransformedFontSize();
            return numberOperation.compare(new Double(fontSizeIs), new Double(fontSizeDistance.getValue(DistanceUnit.POINT)));
        }
        // Only text objects can match.
        return false;
    }

    public void registerParameters(String traverseKey)
    {
        // Registers the parameter with the current fontSize as its default value, then lets the
        // superclass register its own parameters.
        registerParameter( FONTSIZE, traverseKey, distanceClass != null ? distanceClass : (distanceClass = loadClass("de.ralvimex.std.util.Distance")), getFontSize().toString() );
        super.registerParameters( traverseKey );
    }

    /**
     * Set the fontSize
     *
     * @param newFontSize a distance
     */
    public void setFontSize(Distance newFontSize)
    {
        fontSize = newFontSize;
    }

    /**
     * Set the number operation.
     * @param n the type of operation
     */
    public void setNumberOperation(NumberOperation n)
    {
        numberOperation = n;
    }

    /**
     * Define the type a subject must have to apply to this condition.
     * @return the class of subjects this condition is applicable for.
     */
    public Class subjectType()
    {
        return ( contentObjectClass != null ) ? contentObjectClass : (contentObjectClass = loadClass("de.ralvimex.std.pdf.content.objects.ContentObject"));
    }

    /**
     * Get the represenation of this condition for external use.
     * @return a string that clearly describes what this condition does.
     */
    public String toString()
    {
        // Shows the configured fontSize, not a runtime parameter override.
        return getMessage("displayName", new String[] { numberOperation.getDisplayText(), fontSize.toString() } );
    }

    static Class selectByFontSizeConditionClass;

    static Class selectByFontSizeConditionEditorClass;

    static
    {
        // Registers the editor with java.beans when this class is initialized. If either class
        // cannot be found, the resulting NoClassDefFoundError aborts class initialization.
        PropertyEditorManager.registerEditor(selectByFontSizeConditionClass != null ? selectByFontSizeConditionClass : (selectByFontSizeConditionClass = loadClass("de.ralvimex.std.pdf.rules.SelectByFontSizeCondition")), selectByFontSizeConditionEditorClass != null ? selectByFontSizeConditionEditorClass : (selectByFontSizeConditionEditorClass = loadClass("de.ralvimex.std.pdf.rules.SelectByFontSizeConditionEditor")));
    }

    static Class contentObjectClass;

    static Class distanceClass;

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}

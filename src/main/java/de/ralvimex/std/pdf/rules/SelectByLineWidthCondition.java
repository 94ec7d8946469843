package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.NumberOperation;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.beans.PropertyEditorManager;

/**
 * A SelectByLineWidthCondition matches a lineWidth bigger or smaller (depending
 * on the NumberOperation) than lineWidth.
 */
public class SelectByLineWidthCondition
    extends Condition
{
    private NumberOperation numberOperation = NumberOperation.LOWER;
    /**
     * By default the transformed line width is compared with LOWER against 6 pt.
     */
    private Distance lineWidth = new Distance(6.0, DistanceUnit.POINT);

    private static final String LINEWIDTH = "lineWidth";

    /**
     * Get the lineWidth
     *
     * @return a lineWidth distance
     */
    public Distance getLineWidth()
    {
        return lineWidth;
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
        // The parameter is read before the subject type is checked. A malformed value therefore
        // throws even for subjects that could never match.
        String lineWidthVar = fetchParameter(LINEWIDTH);
        final Distance lineWidthDistance;
        if (lineWidthVar == null)
        {
            lineWidthDistance = lineWidth;
        }
        else
        {
            lineWidthDistance = Distance.valueOf(lineWidthVar);
        }
        if ( subject instanceof TextObject )
        {
            TextObject text = (TextObject) subject;
            TextObject.TextDescriptor descriptor = text.getDescriptor();
            boolean stroke = descriptor.isStroke();
            final double actualLineWidth = descriptor.getTransformedLineWidth();
            // Only stroked text can match. The width comparison is skipped when there is no
            // stroke.
            return stroke && numberOperation.compare(new Double(actualLineWidth), new Double(lineWidthDistance.getValue(DistanceUnit.POINT)));
        }
        else if ( subject instanceof PathObject )
        {
            PathObject path = (PathObject) subject;
            PathObject.PathDescriptor descriptor = path.getDescriptor();
            boolean stroke = descriptor.isStroke();
            final double actualLineWidth = descriptor.getTransformedLineWidth();
            // As for text, an unstroked path never matches, whatever its line width.
            return stroke && numberOperation.compare(new Double(actualLineWidth), new Double(lineWidthDistance.getValue(DistanceUnit.POINT)));
        }
        return false;
    }

    public void registerParameters(String traverseKey)
    {
        // Registers the parameter with the current lineWidth as its default value, then lets the
        // superclass register its own parameters.
        registerParameter(LINEWIDTH, traverseKey, distanceClass != null ? distanceClass : (distanceClass = loadClass("de.ralvimex.std.util.Distance")), getLineWidth().toString());
        super.registerParameters( traverseKey );
    }

    /**
     * Set the lineWidth
     *
     * @param newLineWidth a distance
     */
    public void setLineWidth(Distance newLineWidth)
    {
        lineWidth = newLineWidth;
    }

    /**
     * Set the number operation.
     * @param operation the type of operation
     */
    public void setNumberOperation(NumberOperation operation)
    {
        numberOperation = operation;
    }

    /**
     * Define the type a subject must have to apply to this condition.
     * @return the class of subjects this condition is applicable for.
     */
    @Override
    public Class subjectType()
    {
        return ( contentObjectClass != null ) ? contentObjectClass : (contentObjectClass = loadClass("de.ralvimex.std.pdf.content.objects.ContentObject"));
    }

    /**
     * Get the represenation of this condition for external use.
     * @return a string that clearly describes what this condition does.
     */
    @Override
    public String toString()
    {
        // Shows the configured lineWidth, not a runtime parameter override.
        return getMessage("displayName", new String[] { numberOperation.getDisplayText(), lineWidth.toString() } );
    }

    static Class selectByLineWidthConditionClass;

    static Class selectByLineWidthConditionEditorClass;

    static
    {
        // Registers the editor with java.beans when this class is initialized. If either class
        // cannot be found, class initialization fails.
        PropertyEditorManager.registerEditor(selectByLineWidthConditionClass != null ? selectByLineWidthConditionClass : (selectByLineWidthConditionClass = loadClass("de.ralvimex.std.pdf.rules.SelectByLineWidthCondition")), selectByLineWidthConditionEditorClass != null ? selectByLineWidthConditionEditorClass : (selectByLineWidthConditionEditorClass = loadClass("de.ralvimex.std.pdf.rules.SelectByLineWidthConditionEditor")));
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

package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.objects.TextRenderingMode;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

/**
 * Select no-stroking text and make it strokable as well.
 */
public class TextEnlargementAction
    extends Action
{
    /**
     * The default outline width added around filled text.
     */
    private Distance enlargement = new Distance( 0.1, DistanceUnit.POINT );
    private static final String ENLARGEMENT = "Enlargement";

    public Object createCopy()
    {
      TextEnlargementAction action = new TextEnlargementAction();
      // The copy gets a new Distance in points with the same value, rather than sharing this
      // instance's Distance.
      action.setEnlargement( new Distance( enlargement.getValue(DistanceUnit.POINT),
                                           DistanceUnit.POINT ) );
      return action;
    }
    /**
     * Execute the action on the subject.
     * @param subject the subject to act upon
     */
    public void exec( Subject subject )
        throws Exception
    {
      if ( subject instanceof TextObject )
      {
        TextObject    textObject     = (TextObject)subject;
        TextObject.TextDescriptor textDescriptor = textObject.getDescriptor();

        // Only text that is filled is changed. Text that is only stroked or not painted is left as
        // is.
        if ( textDescriptor.isFill() )
        {
          // A runtime parameter, when present, overrides the configured enlargement. It is parsed
          // only for filled text.
          String enlargementVar = fetchParameter( ENLARGEMENT );
          final Distance enlargementDistance;
          if (enlargementVar == null)
          {
            enlargementDistance = enlargement;
          }
          else
          {
            enlargementDistance = Distance.valueOf(enlargementVar);
          }
          // The stroke takes the fill color so the outline blends with the glyphs. Because a
          // stroke is centered on the glyph outline, a 0.1 pt line widens each edge by 0.05 pt.
          textDescriptor.setStrokeColor( textDescriptor.getFillColor() );
          textDescriptor.setLineWidth( enlargementDistance.getValue(DistanceUnit.POINT) );
          // FillStroke paints both the original fill and the new stroke.
          textDescriptor.setTextRenderingMode( TextRenderingMode.FillStroke );
        }
      }
    }

    /**
     * Get the enlargement
     *
     * @return a enlargement distance
     */
    public Distance getEnlargement()
    {
        return enlargement;
    }

    /**
     * Register the enlargement as a parameter.
     * @param traverseKey the key under which the parameter is registered
     */
    public void registerParameters( String traverseKey)
    {
        // Registers the parameter with the current enlargement as its default value, then lets the
        // superclass register its own parameters.
        registerParameter( ENLARGEMENT, traverseKey, distanceClass != null ? distanceClass : (distanceClass = loadClass("de.ralvimex.std.util.Distance")), getEnlargement().toString() );
        super.registerParameters( traverseKey );
    }

    /**
     * Set the enlargement
     *
     * @param newEnlargement a distance
     */
    public void setEnlargement(Distance newEnlargement)
    {
        enlargement = newEnlargement;
    }

    /**
     * Define the type a subject must have to apply to this action.
     * @return the class of subjects this action is applicable for.
     */
    public Class subjectType()
    {
        return ( contentObjectClass != null ) ? contentObjectClass : (contentObjectClass = loadClass("de.ralvimex.std.pdf.content.objects.ContentObject"));
    }

    /**
     * Get the represenation of this action for external use.
     * @return a string that clearly describes what this action does.
     */
    public String toString()
    {
      // Shows the configured enlargement, not a runtime parameter override.
      return getMessage( "displayName", new String[] { enlargement.toString() } );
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

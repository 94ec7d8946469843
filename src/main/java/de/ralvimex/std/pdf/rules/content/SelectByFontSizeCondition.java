/*
 * Rule condition that selects text objects by their transformed font size, either inside a
 * minimum-to-maximum band or against a single reference size. Each of the three sizes can be
 * overridden through a named parameter, which matches parses as a Distance string; otherwise it
 * uses the configured field. registerParameters and matches both branch on numberOperation's
 * string form, so the parameters announced are the ones the chosen comparison reads: min and max
 * for the range, the single size otherwise. Subjects that are not text never match.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.rules.SelectByFontSizeConditionEditor;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.NumberOperation;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.beans.PropertyEditorManager;

public class SelectByFontSizeCondition extends
        Condition {
    /**
     * Default operation; the min and max fields below only take part in matching when its string
     * form equals isRange.
     */
    private NumberOperation numberOperation = NumberOperation.RANGE;

    /**
     * Lower bound of the band, 0 pt by default; together with the max field this gives a default
     * band of 0 to 6 pt.
     */
    private Distance fontSize0Min = new Distance(0, DistanceUnit.POINT);

    private Distance fontSize1Max = new Distance(6, DistanceUnit.POINT);

    /**
     * Reference size for the non-range comparisons, 6 pt by default.
     */
    private Distance fontSize = new Distance(6, DistanceUnit.POINT);

    /**
     * Key strings shared by registerParameters and fetchParameter; both sides must use the same
     * string for an override to be found.
     */
    private static final String FONTSIZEMIN = "fontSize0Min";

    private static final String FONTSIZEMAX = "fontSize1Max";

    private static final String FONTSIZE = "fontSize";

    static {
        // The static block ties the editor to this class as soon as the class is loaded, before
        // any instance is edited.
        PropertyEditorManager.registerEditor(SelectByFontSizeCondition.class,
                SelectByFontSizeConditionEditor.class);
    }

    @Override
    public boolean matches(Subject subject,
            PDFResources pageResources) throws Exception {
        if (subject instanceof TextObject) {
            TextObject text = (TextObject) subject;
            TextObject.TextDescriptor descriptor = text.getDescriptor();

            // A parameter value, when present, is parsed with Distance.valueOf and wins over the
            // field; null means no override, so the field is used as is.
            String fontSizeVarMax = fetchParameter(FONTSIZEMAX);
            Distance fontSizeDistanceMax;
            if (fontSizeVarMax == null) {
                fontSizeDistanceMax = fontSize1Max;
            } else {
                fontSizeDistanceMax = Distance.valueOf(fontSizeVarMax);
            }

            String fontSizeVarMin = fetchParameter(FONTSIZEMIN);
            Distance fontSizeDistanceMin;
            if (fontSizeVarMin == null) {
                fontSizeDistanceMin = fontSize0Min;
            } else {
                fontSizeDistanceMin = Distance.valueOf(fontSizeVarMin);
            }

            String fontSizeVar = fetchParameter(FONTSIZE);
            Distance fontSizeDistance;
            if (fontSizeVar == null) {
                fontSizeDistance = fontSize;
            } else {
                fontSizeDistance = Distance.valueOf(fontSizeVar);
            }

            // Sizes are compared in points: every Distance bound is converted with getValue(POINT)
            // before it is compared with this value.
            double fontSizeIs = descriptor.getTransformedFontSize();

            // Range mode passes min, actual and max in that order; for example, the defaults of 0
            // and 6 pt with 10 pt text give compare(0.0, 10.0, 6.0).
            if (numberOperation.toString().equals("isRange")) {
                return numberOperation.compare(
                        new Double(fontSizeDistanceMin.getValue(DistanceUnit.POINT)),
                        new Double(fontSizeIs),
                        new Double(fontSizeDistanceMax.getValue(DistanceUnit.POINT)));
            }

            // Every other operation takes the actual size first and the reference second, so the
            // argument order decides which side of the comparison the text is on.
            return numberOperation.compare(new Double(fontSizeIs),
                    new Double(fontSizeDistance.getValue(DistanceUnit.POINT)));
        }
        return false;
    }

    public void setNumberOperation(NumberOperation numberOperation) {
        this.numberOperation = numberOperation;
    }

    public void setFontSize1Max(Distance fontSize) {
        this.fontSize1Max = fontSize;
    }

    public void setFontSize(Distance fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontSize0Min(Distance fontSize0Min) {
        this.fontSize0Min = fontSize0Min;
    }

    public NumberOperation getNumberOperation() {
        return numberOperation;
    }

    public Distance getFontSize1Max() {
        return fontSize1Max;
    }

    public Distance getFontSize() {
        return fontSize;
    }

    public Distance getFontSize0Min() {
        return fontSize0Min;
    }

    public Class subjectType() {
        return ContentObject.class;
    }

    @Override
    public String toString() {
        // The display text always shows the min and max fields, whatever operation is set, and
        // never reflects parameter overrides.
        return getMessage(
                "displayName",
                new String[]{
                        numberOperation.getDisplayText(),
                        fontSize0Min.toString(),
                        fontSize1Max.toString()});
    }

    @Override
    public void registerParameters(String traverseKey) {
        // Only the parameters the current operation reads are registered, each with the field's
        // string form as its default, before the base class registers its own.
        if (numberOperation.toString().equals("isRange")) {
            registerParameter(FONTSIZEMAX, traverseKey, Distance.class,
                    getFontSize1Max().toString());
            registerParameter(FONTSIZEMIN, traverseKey, Distance.class,
                    getFontSize0Min().toString());
        } else {
            registerParameter(FONTSIZE, traverseKey, Distance.class,
                    getFontSize().toString());
        }
        super.registerParameters(traverseKey);
    }

}

/*
 * Rule condition that selects thin strokes: stroked text or paths whose transformed line width
 * satisfies numberOperation against a limit, plus filled rectangles that have one side satisfying
 * the same comparison. The limit comes from the lineWidth parameter when set, otherwise from the
 * configured field, and is converted to points once before the subject is examined. Subjects that
 * are neither text nor paths never match.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.rules.SelectByLineWidthConditionEditor;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.NumberOperation;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.beans.PropertyEditorManager;

public class SelectByLineWidthCondition extends
        Condition {
    /**
     * Default comparison; the same operation is applied both to line widths and to the sides of a
     * path's bounding box.
     */
    private NumberOperation numberOperation = NumberOperation.LOWER;

    /**
     * Limit, 6 pt by default; it is always passed as the second argument of compare.
     */
    private Distance lineWidth = new Distance(6, DistanceUnit.POINT);

    private static final String LINEWIDTH = "lineWidth";

    static {
        PropertyEditorManager.registerEditor(SelectByLineWidthCondition.class,
                SelectByLineWidthConditionEditor.class);
    }

    @Override
    public boolean matches(Subject subject,
            PDFResources pageResources) throws Exception {

        // Resolved once up front because the text and path branches both compare against the same
        // limit.
        String lineWidthVar = fetchParameter(LINEWIDTH);
        Distance lineWidthDistance;
        if (lineWidthVar == null)
            lineWidthDistance = lineWidth;
        else
            lineWidthDistance = Distance.valueOf(lineWidthVar);

        Double lineWidthAsDoubleinPoint = new Double(lineWidthDistance
                .getValue(DistanceUnit.POINT));

        if (subject instanceof TextObject) {
            TextObject text = (TextObject) subject;
            TextObject.TextDescriptor descriptor = text.getDescriptor();

            boolean stroke = descriptor.isStroke();
            double actualLineWidth = descriptor.getTransformedLineWidth();
            // Text counts only when it is stroked; filled-only text is not selected whatever its
            // line width, since the width has no visible effect without a stroke.
            return stroke
                    && numberOperation.compare(new Double(actualLineWidth),
                            lineWidthAsDoubleinPoint);
        } else if (subject instanceof PathObject) {
            PathObject path = (PathObject) subject;
            PathObject.PathDescriptor descriptor = path.getDescriptor();

            boolean stroke = descriptor.isStroke();
            boolean fill = descriptor.isFill();
            double actualLineWidth = descriptor.getTransformedLineWidth();
            // For stroked paths smallLine decides alone; it is also computed for unstroked paths,
            // but the final expression then ignores it.
            boolean smallLine = numberOperation.compare(new Double(
                    actualLineWidth),
                    lineWidthAsDoubleinPoint);

            // A path without a bounding box is never smallBox; otherwise one passing side is
            // enough, e.g. a 100 x 2 pt box is tested as compare(100, limit) or compare(2, limit).
            PDFRectangle box = path.getBBox();
            boolean smallBox = box != null
                    && (numberOperation.compare(new Double(box.getWidth()),
                            lineWidthAsDoubleinPoint) || numberOperation
                            .compare(new Double(box.getHeight()),
                                    lineWidthAsDoubleinPoint));
            boolean isRectangle = path.getPath().isRectangle();
            PDFColor fillColor = descriptor.getFillColor();
            // Shading and tiling pattern fills are excluded, so only fills with a single constant
            // color can match through the rectangle branch.
            boolean constantColor = !fillColor.isShadingPattern() && !fillColor.isTillingPattern();

            // There are two ways to match: a stroke whose width passes, or a filled rectangle with
            // a passing side and a constant color. The second treats thin filled bars like lines.
            return (stroke && smallLine)
                    || (fill && smallBox && constantColor && isRectangle);
        } else
            return false;
    }

    public void setNumberOperation(NumberOperation numberOperation) {
        this.numberOperation = numberOperation;
    }

    public void setLineWidth(Distance fontSize) {
        this.lineWidth = fontSize;
    }

    public NumberOperation getNumberOperation() {
        return numberOperation;
    }

    public Distance getLineWidth() {
        return lineWidth;
    }

    public Class subjectType() {
        return ContentObject.class;
    }

    @Override
    public String toString() {
        return getMessage("displayName", new String[]{
                numberOperation.getDisplayText(), lineWidth.toString(),});
    }

    @Override
    public void registerParameters(String traverseKey) {
        // The configured width's string form becomes the default value of the lineWidth parameter.
        registerParameter(LINEWIDTH, traverseKey, Distance.class, getLineWidth()
                .toString());
        super.registerParameters(traverseKey);
    }

}

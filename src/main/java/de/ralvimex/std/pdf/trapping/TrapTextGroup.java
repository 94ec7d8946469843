/*
 * Sorts small, fill-only text and path objects into clusters that share one fill color and lie
 * close together; each object is an index into an ObjectInformationCache, and the Vector itself
 * holds these indices as Integer. suitable decides whether an object may join any group at all.
 * tryToAdd grows a group one object at a time, and tryToMerge joins two groups. Both measure
 * closeness against twice the running average size of the members. The first object added sets the
 * group's color, union bounding box and average size, and every accepted addition or merge keeps
 * them current.
 */
package de.ralvimex.std.pdf.trapping;

import java.util.Vector;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFPatternColorSpace;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;
import de.ralvimex.std.pdf.objects.PDFRectangle;

public class TrapTextGroup extends Vector {
    /**
     * Fill color of the first member; every later candidate or group must equal it.
     */
    PDFColor color;

    /**
     * Union of the members' cached boxes, which lets tryToMerge reject a group before any
     * member-by-member comparison.
     */
    PDFRectangle boundingBox;

    ObjectInformationCache cache;

    /**
     * Durchschnittliche Schriftgroesse.
     */
    double averageFontSize;

    /**
     * Upper limit on the device-space font size that a text object may have.
     */
    private static final double MAX_TEXT_SIZE = 30.0;

    /**
     * Upper limit for non-text objects, measured as the shorter side of the bounding box.
     */
    private static final double MAX_PATH_SIZE = 15.0;

    /**
     * Multiplier on the average size that gives the neighbour distance: an average of 11 gives 22.
     */
    private static final double NEIGHBORHOOD_FACTOR = 2.0;

    protected TrapTextGroup(ObjectInformationCache cache) {
        this.cache = cache;
    }

    /**
     * Size measure used by every test. For text, the vector (0, font size) is mapped through the
     * CTM combined with the text matrix, using dtransform so translation is ignored, and its
     * length is returned. For any other object the shorter side of the cached box is used, so a 10
     * by 4 box gives 4.
     */
    private static double getFontSize(ObjectInformationCache cache, int idx)
            throws PDFException {
        TextObject text = cache.getText(idx);
        if (text != null) {
            CTM ctm = text.getCTM();
            ctm.concat(text.getTextMatrix());

            PDFPoint size = new PDFPoint(0, text.getGState().getFontSize());

            PDFPoint scaledSize = ctm.dtransform(size);

            return scaledSize.distance();
        } else {

            PDFRectangle bbox = cache.getBoundingBox(idx);
            double w = bbox.getWidth();
            double h = bbox.getHeight();
            return Math.min(w, h);
        }
    }

    /**
     * Sets color, average and bounding box from the first member; it must run before addObject,
     * which unions into the existing boundingBox.
     */
    private void addFirstObject(int idx, PDFColor color) throws PDFException {

        this.color = color;
        add(idx);

        averageFontSize = TrapTextGroup.getFontSize(cache, idx);
        boundingBox = cache.getBoundingBox(idx);
    }

    /**
     * Leaves averageFontSize alone; tryToAdd assigns the new average after this call returns.
     */
    private void addObject(int idx) {

        add(idx);
        boundingBox = PDFRectangle.union(boundingBox, cache.getBoundingBox(idx));
    }

    public static boolean suitable(ObjectInformationCache cache, int idx)
            throws PDFException {

        if (cache.getText(idx) == null && cache.getPath(idx) == null) {
            return false;
        }

        // Only filled, unstroked objects pass; anything stroked, or neither filled nor stroked, is
        // rejected.
        if (!(cache.isFill(idx) && !cache.isStroke(idx))) {
            return false;
        }

        double fontSize = TrapTextGroup.getFontSize(cache, idx);

        if (cache.getText(idx) != null && fontSize > TrapTextGroup.MAX_TEXT_SIZE) {

            return false;
        }

        // Every object other than text must be no larger than 15.
        if (cache.getText(idx) == null && fontSize > TrapTextGroup.MAX_PATH_SIZE) {
            return false;
        }

        PDFColor color = cache.getObject(idx).getGState().getFillColor();

        PDFColorSpace cs = color.getColorSpace();
        // Pattern fills are excluded, so a group's shared color is never a pattern.
        if (cs instanceof PDFPatternColorSpace) {

            return false;
        }

        if (!TrapColor.isNegative(color)) {
            return false;
        }

        return true;
    }

    /**
     * Returns true when the object is recorded. An empty group takes any object and adopts its
     * fill color. A non-empty group needs an equal color and at least one member within twice the
     * average size, where that average is recomputed with the candidate included.
     */
    protected boolean tryToAdd(int idx) throws PDFException {

        ContentObject obj = cache.getObject(idx);
        FlatGState gs = obj.getGState();
        PDFColor color = gs.getFillColor();

        if (this.size() == 0) {
            addFirstObject(idx, color);
            return true;
        }

        // Test 1: color test
        if (!color.equals(this.color)) {
            return false;
        }

        int count = size();

        // Incremental mean: 3 members averaging 10 plus a candidate of size 14 give (30 + 14) / 4
        // = 11, so maxDistance is 22.
        double newAverageFontSize = (averageFontSize * count + TrapTextGroup
                .getFontSize(cache, idx)) / (count + 1);

        double maxDistance = TrapTextGroup.NEIGHBORHOOD_FACTOR * newAverageFontSize;

        PDFRectangle newBBox = cache.getBoundingBox(idx);

        // Scans from the most recently added member, and the first close member is enough; the new
        // average is stored only when the object is accepted.
        for (int i = count - 1; i >= 0; i--) {
            int oldIdx = ((Integer) get(i)).intValue();
            PDFRectangle oldBBox = cache.getBoundingBox(oldIdx);

            double distance = PDFRectangle.distance(oldBBox, newBBox);

            if (distance < maxDistance) {
                addObject(idx);
                averageFontSize = newAverageFontSize;
                return true;
            }
        }

        return false;
    }

    /**
     * Merges other into this group when the colors are equal and some pair of members, one from
     * each group, is closer than twice the combined average. A group never merges with itself.
     */
    protected boolean tryToMerge(TrapTextGroup other) {
        if (other == this) {
            return false;
        }

        if (!this.color.equals(other.color)) { // fast check first
            return false;
        }

        // Weighted by member counts: 2 members averaging 10 and 3 averaging 15 give (20 + 45) / 5
        // = 13, so maxDistance is 26.
        double newAverageFontSize = (averageFontSize * size() + other.averageFontSize
                * other.size()) / (size() + other.size());

        double maxDistance = TrapTextGroup.NEIGHBORHOOD_FACTOR * newAverageFontSize;

        double distance = PDFRectangle.distance(boundingBox, other.boundingBox);

        if (distance >= maxDistance) {
            return false; // fast check
        }

        for (int i = 0; i < size(); i++) {

            int idxThis = ((Integer) get(i)).intValue();
            PDFRectangle bboxThis = cache.getBoundingBox(idxThis);

            for (int j = 0; j < other.size(); j++) {
                int idxOther = ((Integer) other.get(j)).intValue();

                PDFRectangle bboxOther = cache.getBoundingBox(idxOther);

                distance = PDFRectangle.distance(bboxThis, bboxOther);

                if (distance < maxDistance) { // close enough, merge

                    // The cache is pointed at this group for every member of other before the
                    // indices are appended; then the average and the union box are updated.
                    for (int k = 0; k < other.size(); k++) {

                        int idx = ((Integer) other.get(k)).intValue();
                        cache.setTrapTextGroup(idx, this);
                    }
                    addAll(other);
                    averageFontSize = newAverageFontSize;
                    boundingBox = PDFRectangle.union(boundingBox, other.boundingBox);

                    return true;
                }
            }

        }
        return false;
    }

    protected PDFRectangle getBoundingBox() {
        return boundingBox;
    }

    protected PDFColor getColor() {
        return color;
    }

    @Override
    public String toString() {

        return "bbox=" + boundingBox + ", color=" + color + ", members=" + size()
                + ", avgFontSize=" + averageFontSize;
    }
}

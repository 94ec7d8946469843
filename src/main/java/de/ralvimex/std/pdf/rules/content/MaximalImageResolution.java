package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

import java.util.Properties;

/**
 * Sucht nach Bildern, deren vertikale bzw. horizontale Abtastrate über dem
 * maximalen Grenzwert liegt.
 */
public class MaximalImageResolution extends AbstractContentCondition {

    //constants/////////////////////////////////////////////////////////////////

	public static final String MAXRESOLUTION = "maxResolution";

	/**
	 * Parameter keys: the "mins" keys hold sample counts, the "minx" keys hold extents.
	 * registerParameters repeats these literals, so the two must stay equal.
	 */
	private static final String MIN_SAMPLES_H = "minsHeight";

	private static final String MIN_SAMPLES_W = "minsWidth";

	private static final String MIN_HEIGHT = "minxHeight";

	private static final String MIN_WIDTH = "minxWidth";

    //instance variables////////////////////////////////////////////////////////

    private PDFInteger minSamplesH = PDFInteger.ZERO;

    /**
     * Zero defaults let every image pass the size filters until a parameter raises them.
     */
    private PDFInteger minSamplesW = PDFInteger.ZERO;

    private Distance minHeight = new Distance(0, DistanceUnit.POINT);

    private Distance minWidth = new Distance(0, DistanceUnit.POINT);

    //methods///////////////////////////////////////////////////////////////////

	private Resolution getMaximalResolution() {
		// get the value
		String maxResolutionString = fetchParameter(MAXRESOLUTION);
		// Without a stored parameter the limit falls back to 800 per inch, which matches the
		// "800dpi" default registered below. Change both together.
		if (maxResolutionString != null) {
			return Resolution.valueOf(maxResolutionString);
		}
		return new Resolution(800, DistanceUnit.INCH);
	}

    /**
     * @see de.ralvimex.std.pdf.rules.content.AbstractContentCondition#matchesTextObject(de.ralvimex.std.pdf.content.objects.TextObject)
     */
    @Override
	protected boolean matchesTextObject(TextObject text) throws Exception {
		return false; // no op
	}

    /**
     * @see de.ralvimex.std.pdf.rules.content.AbstractContentCondition#matchesPathObject(de.ralvimex.std.pdf.content.objects.PathObject)
     */
    @Override
	protected boolean matchesPathObject(PathObject path) throws Exception {
		return false; // no op
	}

    /**
     * @see de.ralvimex.std.pdf.rules.content.AbstractContentCondition#matchesXObject(de.ralvimex.std.pdf.content.objects.XObject)
     */
    @Override
	protected boolean matchesXObject(XObject xObject) throws Exception {

		// Sample count and extent filters come first, so an image below any minimum never matches,
		// whatever its resolution.
		if (xObject.isImage()) {
			XObject.ImageXObjectDescriptor descriptor = (XObject.ImageXObjectDescriptor) xObject.getDescriptorBean();

			// The comparison is strict, so an image with exactly the minimum sample count is still
			// checked.
			if (descriptor.getHeight() < getMinHeightSamples().getInt()) {
				return false;
			}
			if (descriptor.getWidth() < getMinWidthSamples().getInt()) {
				return false;
			}
			PDFRectangle bbox = xObject.getBBox();
			// With no bounding box the extent filter is skipped and only the sample filters apply.
			if (bbox != null) {
				if (bbox.getWidth() < getMinWidth().getValue(DistanceUnit.POINT)) {
					return false;
				}
				if (bbox.getHeight() < getMinHeight().getValue(DistanceUnit.POINT)) {
					return false;
				}
			}

			Resolution maxResolution = getMaximalResolution();

			// Resolution is requested with a null CTM, unlike MinImageResolution, which passes the
			// accumulated form matrix.
			Resolution resolution = descriptor.getHorizontalResolution(null);
			// A resolution equal to the limit does not match. Either axis above the limit is
			// enough, and the vertical one is only read when the horizontal one passes.
			if (resolution.getValue(DistanceUnit.INCH) > maxResolution.getValue(DistanceUnit.INCH)) {
				return true;
			}

			resolution = descriptor.getVerticalResolution(null);
			if (resolution.getValue(DistanceUnit.INCH) > maxResolution.getValue(DistanceUnit.INCH)) {
				return true;
			}
		}
		return false;
    }

    /**
     * @see de.ralvimex.std.pdf.rules.content.AbstractContentCondition#matchesShadingObject(de.ralvimex.std.pdf.content.objects.ShadingObject)
     */
    @Override
	protected boolean matchesShadingObject(ShadingObject shading) throws Exception {
		return false; // no op
	}

    /**
     * @see de.ralvimex.std.pdf.rules.content.AbstractContentCondition#matchesInlineImageObject(de.ralvimex.std.pdf.content.objects.InlineImageObject)
     */
    @Override
	protected boolean matchesInlineImageObject(InlineImageObject inlineImage) throws Exception {

		// Uses the same filters and comparisons as matchesXObject, without the isImage test.
		InlineImageObject.InlineImageDescriptor descriptor = inlineImage.getDescriptor();

		if (descriptor.getHeight() < getMinHeightSamples().getInt()) {
			return false;
		}
		if (descriptor.getWidth() < getMinWidthSamples().getInt()) {
			return false;
		}
		PDFRectangle bbox = inlineImage.getBBox();
		if (bbox != null) {
			if (bbox.getWidth() < getMinWidth().getValue(DistanceUnit.POINT)) {
				return false;
			}
			if (bbox.getHeight() < getMinHeight().getValue(DistanceUnit.POINT)) {
				return false;
			}
		}

		Resolution maxResolution = getMaximalResolution();

		Resolution resolution = descriptor.getHorizontalResolution(null);
		if (resolution.getValue(DistanceUnit.INCH) > maxResolution.getValue(DistanceUnit.INCH)) {
			return true;
		}

		resolution = descriptor.getVerticalResolution(null);
		if (resolution.getValue(DistanceUnit.INCH) > maxResolution.getValue(DistanceUnit.INCH)) {
			return true;
		}
		return false;
    }

    /**
     * @see de.ralvimex.std.pdf.rules.content.AbstractContentCondition#toString()
     */
    @Override
	public String toString() {
		return getMessage("displayName"); //$NON-NLS-1$
	}

    /**
     * Fügt die Parameter zum Parameterhash hinzu.
     * @param traverseKey String
     */
    @Override
	public void registerParameters(String traverseKey) {
		// Everything is registered under traverseKey + ".CSC". The current field values serve as
		// defaults, so setters called before registration change those defaults.
		registerParameter(MAXRESOLUTION, traverseKey + ".CSC", Resolution.class, "800dpi"); //$NON-NLS-1$ //$NON-NLS-2$
		registerParameter("minsHeight", traverseKey + ".CSC", PDFInteger.class, getMinHeightSamples().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		registerParameter("minsWidth", traverseKey + ".CSC", PDFInteger.class, getMinWidthSamples().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		registerParameter("minxHeight", traverseKey + ".CSC", Distance.class, getMinHeight().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		registerParameter("minxWidth", traverseKey + ".CSC", Distance.class, getMinWidth().toString()); //$NON-NLS-1$ //$NON-NLS-2$

		super.registerParameters(traverseKey);
    }

    /**
     * Setzt die Mindestanzahl von Abtastwerten in der Vertikalen, ab der ein Bild geprüft wird.
     * @param samples
     */
    public void setMinHeightSamples(PDFInteger samples) {
        this.minSamplesH = samples;
    }

    /**
     * Liefert die Mindestanzahl von Abtastwerten in der Vertikalen, ab der ein Bild geprüft wird.
     * @return
     */
    public PDFInteger getMinHeightSamples() {
        return this.minSamplesH;
    }

    /**
     * Setzt die Mindestanzahl von Abtastwerten in der Horizontalen, ab der ein Bild geprüft wird.
     * @param samples
     */
    public void setMinWidthSamples(PDFInteger samples) {
        this.minSamplesW = samples;
    }

    /**
     * Liefert die Mindestanzahl von Abtastwerten in der Horizontalen, ab der ein Bild geprüft wird.
     * @return
     */
    public PDFInteger getMinWidthSamples() {
        return this.minSamplesW;
    }

    /**
     * Setzt die Mindestausdehnung in der Vertikalen, ab der ein Bild geprüft wird.
     * @param size
     */
    public void setMinHeight(Distance size) {
        this.minHeight = size;
    }

    /**
     * Liefert die Mindestausdehnung in der Vertikalen, ab der ein Bild geprüft wird.
     * @return
     */
    public Distance getMinHeight() {
        return this.minHeight;
    }

    /**
     * Setzt die Mindestausdehnung in der Horizontalen, ab der ein Bild geprüft wird.
     * @param size
     */
    public void setMinWidth(Distance size) {
        this.minWidth = size;
    }

    /**
     * Liefert die Mindestausdehnung in der Horizontalen, ab der ein Bild geprüft wird.
     * @return
     */
    public Distance getMinWidth() {
        return this.minWidth;
    }

    @Override
    public void fillParametersWithValues(String traverseKey, Properties values){
        // The parent class is filled first with the ".CSC" key, even when values is null or empty.
        super.fillParametersWithValues(
        		traverseKey
        		+ ".CSC",  //$NON-NLS-1$
        		values);

        if(values == null || values.isEmpty()) {
        	return;
        }

		// Keys here are built from the parent's id, not from traverseKey. For example, id "p1"
		// reads "p1.minxHeight".
		String keyBase = getParent().getId();

		String key = keyBase + "." + MIN_HEIGHT; //$NON-NLS-1$
		String value = values.getProperty(key);
		// A missing or empty value leaves the current setting untouched.
		if (value != null && !value.equals(""))   { //$NON-NLS-1$
			Distance d = Distance.valueOf(value);
			setMinHeight(d);
		}

		key = keyBase + "." + MIN_WIDTH; //$NON-NLS-1$
		value = values.getProperty(key);
		if (value != null && !value.equals("")) {   //$NON-NLS-1$
			Distance d = Distance.valueOf(value);
			setMinWidth(d);
		}

		key = keyBase + "." + MIN_SAMPLES_H;
		value = values.getProperty(key);
		if (value != null && !value.equals(""))   {
			// The result of valueOf is cast to PDFInteger, so any other returned type throws
			// ClassCastException.
			PDFInteger i = (PDFInteger)PDFInteger.valueOf(value);
			setMinHeightSamples(i);
		}

		key = keyBase + "." + MIN_SAMPLES_W;
		value = values.getProperty(key);
		if (value != null && !value.equals("")) {
			PDFInteger i = (PDFInteger)PDFInteger.valueOf(value);
			setMinWidthSamples(i);
		}
    }
}

/*
 * Rule action that thickens filled text by also stroking it with a line as wide as a configured
 * enlargement. For filled text subjects it picks the enlargement (from the parameter or the
 * field), corrects it for the CTM's scaling, sets a stroke color and width, and switches the
 * rendering mode to fill and stroke. With the OnlyCMY parameter set to true, the stroke uses only
 * the cyan, magenta and yellow parts of the fill color, in a DeviceN space built once at class
 * load, and is overprinted.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.TextRenderingMode;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

public class TextEnlargementAction extends Action {

    /**
     * Default stroke width of 0.1 pt.
     */
    private Distance enlargement = new Distance(0.1, DistanceUnit.POINT);

    private static final String ENLARGEMENT = "Enlargement";

    private static final String ONLY_CMY = "OnlyCMY";

    public Object createCopy() {
        TextEnlargementAction result = new TextEnlargementAction();
        // The copy carries only the enlargement, rebuilt as a fresh Distance in points, so scaling
        // or setting one action's value never reaches the other.
        result.setEnlargement(new Distance(enlargement.getValue(DistanceUnit.POINT), DistanceUnit.POINT));
        return result;
    }
    public void exec(Subject subject, CTM ctm,
            PDFResources pageResources) throws Exception {
        if (subject instanceof TextObject) {
            TextObject textObject = (TextObject) subject;
            TextObject.TextDescriptor textDescriptor = textObject.getDescriptor();
            // Only filled text is changed; text without a fill passes through untouched.
            if (textDescriptor.isFill()) {
                String enlargementVar = fetchParameter(ENLARGEMENT);
                Distance enlargementDistance;
                // work on a copy so that scaling does not alter the configured enlargement
                if (enlargementVar == null)
                    enlargementDistance = new Distance(enlargement.getValue(DistanceUnit.POINT), DistanceUnit.POINT);
                else
                    enlargementDistance = Distance.valueOf(enlargementVar);
                // Dividing by the CTM's scaling keeps the stroke width fixed once the CTM is
                // applied: with a scaling of 2, a 0.1 pt enlargement is stored as 0.05.
                if(ctm != null && !ctm.isIdentity()) {
               		enlargementDistance.scale(1.0/ctm.getScaling());
               	}

                String onlyCMYAsString = fetchParameter(ONLY_CMY);
                boolean onlyCMY = false;
                // Per Boolean.valueOf, anything other than a case-insensitive "true" leaves
                // OnlyCMY false.
                if (onlyCMYAsString != null)
                    onlyCMY = Boolean.valueOf(onlyCMYAsString).booleanValue();

                // By default the stroke repeats the fill color, so each glyph grows by half the
                // line width on every side in its own color.
                if (!onlyCMY)
                    textDescriptor.setStrokeColor(textDescriptor.getFillColor());
                else {
                    try {
                        // The fill is converted to CMYK, and its first three components (cyan,
                        // magenta and yellow in CMYK order) are copied into a color in the DeviceN
                        // space, dropping black.
                        PDFColor lCMYKColor = textDescriptor.getFillColor().getCMYKColor();
                        PDFArray cmyColorValue = new PDFArray();
                        PDFArray cmykColorValue = lCMYKColor.getColorValue();
                        cmyColorValue.put(cmykColorValue.get(0));
                        cmyColorValue.put(cmykColorValue.get(1));
                        cmyColorValue.put(cmykColorValue.get(2));
                        PDFColor lCMYColor = new PDFColor(deviceCMYColorSpace,
                                cmyColorValue);
                        textDescriptor.setStrokeColor(lCMYColor);
                        // Overprinting the stroke keeps colorants it does not paint from being
                        // knocked out underneath it.
                        textDescriptor.setOverprintStroke(true);
                    } catch (PDFInvalidObjectException ex) {
                        // If the conversion fails, the stroke falls back to the fill color as in
                        // the default case, but without overprint.
                        textDescriptor
                                .setStrokeColor(textDescriptor.getFillColor());
                    }
                }
                // The width and rendering mode are set last, for both color branches.
                textDescriptor.setLineWidth(enlargementDistance
                        .getValue(DistanceUnit.POINT));
                textDescriptor
                        .setTextRenderingMode(TextRenderingMode.FillStroke);
            }
        }
    }

    private static PDFName CYAN = new PDFName("Cyan");

    private static PDFName MAGENTA = new PDFName("Magenta");

    private static PDFName YELLOW = new PDFName("Yellow");

    @SuppressWarnings("unused")
    private static PDFName BLACK = new PDFName("Black");

	/**
	 * Builds an array of the form [DeviceN [Cyan Magenta Yellow] DeviceCMYK function]. Its tint
	 * transform is a type 4 function declared with 3 inputs and 4 outputs, matching the three
	 * colorants and the CMYK alternate space. A failure is reported as fatal, and null is
	 * returned.
	 */
	private static PDFDeviceNColorSpace createCMYSpace() {
        PDFArray  csCMY = new PDFArray ();
        csCMY.put(PDFDeviceNColorSpace.KEY_DeviceN);
        PDFArray  sepsCMY = new PDFArray ();
        sepsCMY.put(CYAN);
        sepsCMY.put(MAGENTA);
        sepsCMY.put(YELLOW);
        csCMY.put(sepsCMY );
        csCMY.put(PDFBaseColorSpace.DEVICECMYK);
        try {
            csCMY.put(new PDFFunctionType4("{ 0 }",3,4));
            PDFDeviceNColorSpace deviceCMYColorSpace = new PDFDeviceNColorSpace(
                    csCMY);
            return deviceCMYColorSpace;
        } catch (PDFInvalidObjectException ex) {
            ErrorManager.showError("unhandled exception",
                    ErrorManager.FATAL_EXIT, ex);
        }
        return null;
    }

    /**
     * Declared after CYAN, MAGENTA and YELLOW because static fields initialize in textual order;
     * placed above them, createCMYSpace would put null names into the colorant array.
     */
    private static PDFDeviceNColorSpace deviceCMYColorSpace = createCMYSpace();

    public Class subjectType() {
        return ContentObject.class;
    }

    public String toString() {
        return getMessage("displayName",
                new String[] { enlargement.toString(), });
    }

    public void setEnlargement(Distance enlargement) {
        this.enlargement = enlargement;
    }

    public Distance getEnlargement() {
        return enlargement;
    }

    public void registerParameters(String traverseKey) {
        registerParameter(ENLARGEMENT, traverseKey, Distance.class,
                getEnlargement().toString());
        // OnlyCMY is registered with a fixed default of false, since no field backs it.
        registerParameter(ONLY_CMY, traverseKey, Boolean.class, "false");
        super.registerParameters(traverseKey);
    }

}

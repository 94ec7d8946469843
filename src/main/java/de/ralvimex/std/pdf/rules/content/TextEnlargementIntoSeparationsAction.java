package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.gui.rules.SelectableSetEditor;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.LineJoin;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.TextRenderingMode;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.SelectableSet;

import java.beans.PropertyEditorManager;

/**
 * Diese Aktion vergrößert die Schrift um einen einstellbaren Wert, indem um den Text in den selektierten
 * Separationen eine Kontur gelegt wird. Da die Kontur über DeviceN definiert und überdruckt wird, bleiben die
 * nicht selektierten Separationen erhalten.
 *
 */
public class TextEnlargementIntoSeparationsAction extends Action {
    /**
     * Vergrößerung um den Wert. Default ist 0,1pt.
     */
    private Distance enlargement = new Distance(0.1, DistanceUnit.POINT);
    /**
     * Menge der Separationen, in denen die Vergrößerung durchgeführt werden soll.
     * Default ist Cyan, Magenta, Yellow, Black
     */
    private SelectableSet separations =
            new SelectableSet(new String[]{"Cyan", "Magenta", "Yellow", "Black"}, new String[]{"Cyan",
                                                                                                "Magenta", "Yellow",
                                                                                                "Black"});
    /** Registrierter Name für den Parameter, der die Vergrößerung darstellt. */
    private static final String ENLARGEMENT = "Enlargement";
    /** Registrierter Name für den Parameter, der die Separationenauswahl darstellt. */
    private static final String SEPARATIONS = "Separation";

    static {
        // Registers the editor for SelectableSet when this class loads, so bean-based tools
        // editing the separations property use SelectableSetEditor.
        PropertyEditorManager.registerEditor(SelectableSet.class, SelectableSetEditor.class);
    }

    /**
     * Es wird eine Kopie der Action erzeugt.
     * 
     * @return Kopie dieser Aktion
     */
    public Object createCopy() {
        // The copy is built through a point value and a toString/valueOf round trip, so it does
        // not share these objects with this action.
        TextEnlargementIntoSeparationsAction result = new TextEnlargementIntoSeparationsAction();
        result.setEnlargement(new Distance(enlargement.getValue(DistanceUnit.POINT), DistanceUnit.POINT));
        try {
            result.setSeparations(SelectableSet.valueOf(separations.toString()));
        } catch (PDFException e) {
            // createCopy declares no checked exception, so a parse failure is rethrown unchecked.
            throw new RuntimeException("SelectableSet serialization did not work");
        }
        return result;
    }

    /**
     * Ist subject ein TextObject, das nur gefüllt wird, wird um den Text eine Kontur in den
     * ausgewählten Separationen gelegt.
     * 
     * @param subject Textobjekt
     * @param ctm Aktuelle Transformationsmatrix
     * @param pageResources Ressourcen der Seite
     */
    public void exec(Subject subject, CTM ctm, PDFResources pageResources) throws Exception {
        if (subject instanceof TextObject) {
            TextObject to = (TextObject) subject;
            TextObject.TextDescriptor td = to.getDescriptor();
            // Only text that is filled and not stroked is changed. Text with an existing stroke
            // keeps its stroke settings.
            if (td.isFill() && !td.isStroke()) {
                // A parameter value, if set, overrides the configured field. The string must be
                // parseable by Distance.valueOf.
                String enlargementAsString = this.fetchParameter(ENLARGEMENT);
                Distance enlargementDistance;
                if (enlargementAsString == null) {
                    enlargementDistance = new Distance(this.enlargement.getValue(DistanceUnit.POINT), DistanceUnit.POINT);
                } else {
                    enlargementDistance = Distance.valueOf(enlargementAsString);
                }
                // A null or identity CTM needs no scaling. Otherwise the width is divided by the
                // CTM scaling so it measures the requested size on the page. Example: scaling 2
                // turns 0.1pt into 0.05 user units.
                if (ctm != null && !ctm.isIdentity()) {
                    enlargementDistance.scale(1.0 / ctm.getScaling());
                }
                String separationsAsString = this.fetchParameter(SEPARATIONS);
                SelectableSet selectedSeparations;
                if (separationsAsString == null) {
                    selectedSeparations = this.separations;
                } else {
                    selectedSeparations = SelectableSet.valueOf(separationsAsString);
                }
                PDFColor fillCMYKColor;
                try {
                    // If the fill colour cannot be converted to CMYK, the text is left unchanged.
                    fillCMYKColor = td.getFillColor().getCMYKColor();
                } catch (PDFInvalidObjectException pioe) {
                    return;
                }
                // Konstruktion eines DeviceN-Colorspaces, der nur die
                // ausgewählten Separationen beinhaltet.
                // tint transform wird mit PDFFunctionType4 realisiert.
                PDFArray selectedColor = new PDFArray();
                PDFArray selectedSeparationsArray = new PDFArray();
                String cmykApprox = "";
                String cmykApproxPop = "";
                final String[] baseSet = selectedSeparations.getBaseSet();
                // Index i must line up with the CMYK component order of fillCMYKColor. The default
                // base set Cyan, Magenta, Yellow, Black matches that order. Example: selecting
                // Cyan and Black with fill 0.2 0.3 0.4 0.5 gives the colour values [0.2 0.5], the
                // names [Cyan Black] and the tint function "{ pop pop  0.2 0 0 0.5 }".
                for (int i = 0; i < baseSet.length; i++) {
                    String sepNameAsString = baseSet[i];
                    PDFName sepName = new PDFName(sepNameAsString);
                    if (selectedSeparations.contains(sepNameAsString)) {
                        selectedColor.add(fillCMYKColor.getColorValue().get(i));
                        selectedSeparationsArray.add(sepName);
                        cmykApprox = cmykApprox + " " + fillCMYKColor.getColorValue().get(i);
                        cmykApproxPop = cmykApproxPop + "pop ";
                    } else {
                        cmykApprox = cmykApprox + " 0";
                    }

                }
                PDFArray strokeColorSpaceAsArray = new PDFArray();
                strokeColorSpaceAsArray.put(PDFDeviceNColorSpace.KEY_DeviceN);
                strokeColorSpaceAsArray.put(selectedSeparationsArray);
                strokeColorSpaceAsArray.put(PDFBaseColorSpace.DEVICECMYK);
                // The tint transform pops one input per selected separation and pushes a constant
                // CMYK. That CMYK is the fill's values, with 0 for each unselected channel. The
                // function therefore takes selectedSeparationsArray.size() inputs and returns 4
                // outputs for DeviceCMYK.
                strokeColorSpaceAsArray.put(new PDFFunctionType4("{ " + cmykApproxPop + cmykApprox + " }",
                                                                 selectedSeparationsArray.size(), 4));
                PDFDeviceNColorSpace strokeColorSpace = new PDFDeviceNColorSpace(strokeColorSpaceAsArray);
                PDFColor strokeColor = new PDFColor(strokeColorSpace, selectedColor);
                td.setStrokeColor(strokeColor);
                // A PDF stroke is centred on the glyph outline. A 0.1pt line width therefore
                // widens each edge by 0.05pt.
                td.setLineWidth(enlargementDistance.getValue(DistanceUnit.POINT));
                td.setTextRenderingMode(TextRenderingMode.FillStroke);
                // Overprinting the stroke keeps the unselected separations of the underlying fill,
                // because the DeviceN stroke paints only the named colorants.
                td.setOverprintStroke(true);
                // Round joins keep the outline from forming miter spikes at sharp glyph corners.
                td.setLineJoin(LineJoin.RoundJoin);
            }
        }
    }

    /**
     * Für welche Objekte kann diese Aktion ausgeführt werden.
     * 
     * @return ContentObject
     */
    public Class subjectType() {
        // Declared for all ContentObjects. exec acts only on TextObjects and leaves other subjects
        // untouched.
        return ContentObject.class;
    }

    /**
     * Menschenlesbare Beschreibung der Aktion.
     * 
     * @return Text, der die Aktion naeher erklärt
     */
    public String toString() {
        // The display name shows the configured enlargement, not a parameter value.
        return getMessage("displayName", new String[]{enlargement.toString()});
    }

    /**
     * Setzt die Differenz, um die der Text gestärkt werden soll.
     * 
     * @param enlargement Die Grösse der Vergrösserung als Distance.
     */
    public void setEnlargement(Distance enlargement) {
        this.enlargement = enlargement;
    }

    /**
     * Zugriffsmethode auf die Breite um die der Text vergrössert werden soll.
     * 
     * @return Vergoesserung um den Wert als Distance
     */
    public Distance getEnlargement() {
        return enlargement;
    }

    /**
     * Zugriffsmethode auf die Menge der Separationen, in denen die Vergrößerung der Schrift 
     * durchgeführt werden soll.
     * 
     * @return Separationen, in denen die Vergrößerung durchgeführt werden soll.
     */
    public SelectableSet getSeparations() {
        return separations;
    }

    /**
     * Setzen der Menge der Separationen, in denen die Vergrößerung der Schrift 
     * durchgeführt werden soll.
     * 
     * @param separations Menge der Separationen, in denen die Vergrößerung durchgeführt werden soll.
     */
    public void setSeparations(SelectableSet separations) {
        this.separations = separations;
    }

    /**
     * Registriert die Parameter, die bei der Aktion verfügbar sind.
     * 
     * @param traverseKey Schlüssel, unter dem die Parameter registriert werden
     */
    public void registerParameters(String traverseKey) {
        // The defaults are registered as the string forms of the current fields. exec reads them
        // back under the same keys.
        registerParameter(ENLARGEMENT, traverseKey, Distance.class, getEnlargement().toString());
        registerParameter(SEPARATIONS, traverseKey, SelectableSet.class, getSeparations().toString());
        super.registerParameters(traverseKey);
    }

    /**
     * Kurze Beschreibung zu dieser Aktion.
     * 
     * @return Dokumentation dieser Action.
     */
    public String documentation() {
        return "if presented a TextObjet enlarges the text by a given amount in " 
               + "the given separations by adding a outline around the text with "
               + " DeviceN-Colorspace with the selected procescolors";
    }

}

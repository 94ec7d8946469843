/*
 * Command-line tool that changes page boxes and can also transform page content. The options are
 * added to PageActionApp's parser. parseOptions turns them into an ordered list of page actions: a
 * SetBoxAction always comes first, followed by a TransformAction when a non-identity scaling is
 * given. The superclass retrieves this list through getPageActions and applies it to the pages.
 * processPDF records producer and application info before handing the document to the superclass.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.pageaction.SetBoxAction;
import de.ralvimex.std.pdf.pageaction.TransformAction;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.pdf.utilities.PaperFormat;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Sets page boxes of a PDF from other boxes, paper formats or
 * explicit coordinates, and optionally scales the page content.
 */
public class ChangePageBoxes extends PageActionApp {


    ////////////////////
    // PageActionApp stuff
    //////////////////

    Vector pageActions;

    /**
     * main only constructs this object, so the superclass drives option parsing and processing
     * from here.
     */
    public ChangePageBoxes(String [] parms) {
        super(parms);
    }

    protected CommandLineParser createCommandLineParser() {
        CommandLineParser clp = super.createCommandLineParser();

        // Single target box used when targetboxes is empty.
        clp.put("targetbox",
                "the box to modify. One of MediaBox, CropBox, BleedBox, ArtBox "
                + "or TrimBox",
                String.class,
                "MediaBox"
                );
        clp.put("targetboxes",
                "An array of boxes to modify (i.e. [<box> .. <box>]). "
                + "Entries can be MediaBox, CropBox, BleedBox, ArtBox or TrimBox. "
                + "Overrides the value set with -targetbox.",
                String.class,
                ""
                );
        // Defaults to CropBox, so with no box options the MediaBox is set from the CropBox.
        clp.put("sourcebox",
                "the value to set into the target. One of MediaBox, CropBox, "
                + "BleedBox, ArtBox or TrimBox or Largest or a known paper format "
                + "or [llx lly urx ury], see -helpFormats "
                + "(llx, lly, urx and ury are real values using PostScript point).",
                String.class,
                "CropBox"
                );
        clp.put("sourceboxes",
                "An array with the values to set into the targets (i.e. [<box> .. <box>]). "
                + "This parameter must be combined with the option 'targetboxes' and "
                + "the number of targets must equal the number of sources. "
                + "Each entry in the array must be  one of MediaBox, CropBox, BleedBox, "
                + "ArtBox or TrimBox or Largest or a known paper format "
                + "or [llx lly urx ury], see -helpFormats (llx, lly, urx and ury are "
                + "real values using PostScript point). Overrides the value set with -sourcebox.",
                String.class,
                ""
                );
        // The default "1.0" parses to the identity matrix and therefore adds no transform action.
        clp.put("scaling",
                "Scaling factor. A floating point number giving the scaling factor "
                + "or an array [a b c d tx ty] with an transformation matrix. "
                + "(see PDF Reference for details about this kind of matrix). "
                + "The scaling only affects the content. "
                + "The boxes keep their size, unless the option 'scaleboxes' is specified.",
                String.class,
                "1.0"
                );
        clp.put("scaleorigin",
                "The origin used when scaling. One of MediaBox, CropBox, "
                + "BleedBox, ArtBox or TrimBox or the coordinates [llx lly]. "
                + "(llx and lly are real values using PostScript point).",
                String.class,
                "[0.0 0.0]"
                );
        clp.put("scaleboxes",
                "The boxes should be scaled, too. Usually the options 'scaling' and "
                + "'scaleorigin' only affect the content. When this flag is specified, "
                + "all boxes are scaled, too. (Be aware that the page boxes can be "
                + "scaled and translated, but the boxes can't be rotated. "
                + "Therefore strange things will happen to the boxes if the "
                + "scaling transformation also contains a rotation!)",
                Boolean.class
                );
        // The value is passed unchanged to SetBoxAction; an empty string means the option was not
        // given.
        clp.put("revertCROPBOXtranslation",
                "When the CROPBOX tag of an overview image is created by the RIP, "
                + "the origin of the box, specified in the /PDFPageSize parameter "
                + "of the RIP, is translated to (0,0). "
                + "The CROPBOX tag itself shows the TrimBox, translated by the same offset. "
                + "This parameter reverts this translation by subtracting the offset "
                + "from the numbers specified in the parameter 'sourceboxes'. "
                + "(If box names are used in 'sourceboxes' instead of numbers, "
                + "this parameter has no effect.) "
                + "You have to name the box here that has been used as /PDFPageSize parameter "
                + "when the overview image containing the CROPBOX tag has been ripped. "
                + "Typically this is MediaBox (without '/').",
                String.class,
                ""
                );
        clp.put("helpFormats",
                "Print a list of available paper formats",
                Boolean.class
                );
        clp.put("applyMediaBoxOffset",
                "Apply the MediaBox offset of the input page to the giving 'sourceBox'",
                Boolean.class
                );

        return clp;
    }

    /**
     * Builds pageActions in a fixed order: the box action is always added first, then a transform
     * action only when scaling is non-empty and not the identity. Malformed scaling or scale
     * origin values raise CommandLineParserWrongArgumentTypeException.
     */
    protected void parseOptions(CommandLineParser clp,
                                String [] params)
        throws CommandLineParserException, PDFException {

        super.parseOptions(clp,params);

        // helpFormats ends the process, so no actions are built when it is requested.
        if (((Boolean) clp.get("helpFormats", Boolean.FALSE)).booleanValue()) {
            helpFormats();
        }

        pageActions = new Vector();

        String source = (String) clp.get("sourcebox");
        String sources = (String) clp.get("sourceboxes");
        String target = (String) clp.get("targetbox");
        String targets = (String) clp.get("targetboxes");
        String[] sourceArray = null;
        String[] targetArray = null;

        // An empty string means the array option was not given, and the array stays null.
        if (sources.length() > 0) {
            sourceArray = tokenizeBoxes(sources, "sources");
        }

        if (targets.length() > 0) {
            targetArray = tokenizeBoxes(targets, "targets");
        }

        String revertCROPBOXtranslation = (String) clp.get("revertCROPBOXtranslation");

        boolean applyMediaBoxOffset = ((Boolean) clp.get("applyMediaBoxOffset", Boolean.FALSE)).booleanValue();

        {
            SetBoxAction setBoxAction;

            // Both arrays give pairwise source/target entries. Only targetboxes applies the single
            // source to every listed target. Otherwise a single source/target pair is used, so
            // sourceboxes on its own has no effect.
            if (sourceArray != null && targetArray != null) {
                setBoxAction = new SetBoxAction(sourceArray, targetArray, revertCROPBOXtranslation, applyMediaBoxOffset);
            } else if (targetArray != null) {
                setBoxAction = new SetBoxAction(source, targetArray, revertCROPBOXtranslation, applyMediaBoxOffset);
            } else {
                setBoxAction = new SetBoxAction(source, target, revertCROPBOXtranslation, applyMediaBoxOffset);
            }
            pageActions.addElement(setBoxAction);
        }

        {
            String scaling = (String) clp.get("scaling");

            boolean scaleboxes = ((Boolean) clp.get("scaleboxes", Boolean.FALSE)).booleanValue();

            if (scaling.length() != 0) {
                PDFMatrix matrix = null;
                PDFObject obj;

                // The text is parsed with PDF object syntax: "0.5" gives a number and "[1 0 0 1 10
                // 20]" gives an array.
                try {
                    obj = PDFObject.valueOf(scaling);
                } catch (Exception e) {
                    throw new CommandLineParserWrongArgumentTypeException();
                }

                if (obj instanceof PDFNumber) {
                    // uniform scaling
                    double factor = ((PDFNumber)obj).getDouble();
                    // Uniform scaling, e.g. "0.5" becomes [0.5 0 0 0.5 0 0]; there is no
                    // translation part.
                    matrix = new PDFMatrix(factor,0,0,factor,0,0);
                } else {
                    if (!(obj instanceof PDFArray  ||
                        obj instanceof PDFMatrix)) {
                        throw new CommandLineParserWrongArgumentTypeException();
                    }
                    // Arrays such as [a b c d tx ty] are converted to a matrix here.
                    matrix = PDFMatrix.getInstance(obj);
                }

                PDFName box = null;
                double tx = 0;
                double ty = 0;

                {
                    String scaleorigin = (String) clp.get("scaleorigin");

                    // scale origin
                    if (scaleorigin.length()!=0) {
                        // A leading '[' selects explicit coordinates; any other text is taken as a
                        // box name, e.g. "CropBox".
                        if (scaleorigin.charAt(0) == '[') {
                            try {
                                obj = PDFObject.valueOf(scaleorigin);
                            } catch (Exception e) {
                                throw new CommandLineParserWrongArgumentTypeException();
                            }
                            // Koordinaten
                            if (obj instanceof PDFArray){
                                PDFArray array = (PDFArray)obj;

                                // Exactly two entries [llx lly] are required; "[10 20]" gives
                                // tx=10 and ty=20.
                                if (array.size() != 2) {
                                    throw new CommandLineParserWrongArgumentTypeException();
                                }

                                tx = ((PDFNumber) array.get(0)).getDouble();
                                ty = ((PDFNumber) array.get(1)).getDouble();
                            } else {
                                throw new CommandLineParserWrongArgumentTypeException();
                            }
                        } else {
                            box = new PDFName(scaleorigin);
                        }
                    }
                }

                // The default "1.0" yields the identity matrix, so no transform action is added.
                if (matrix != null && !matrix.isIdentity()) {
                    TransformAction transformAction;

                    // clp.get("scaleorigin").length() == 0 : no origin given
                    // box != null                          : scaling around named box
                    // else                                 : scaling around [tx, ty]

                    if (((String) clp.get("scaleorigin")).length() == 0) {
                        transformAction = new TransformAction(matrix, null, scaleboxes);
                    } else if (box == null) {
                        transformAction = new TransformAction(matrix, tx, ty, scaleboxes);
                    } else {
                        transformAction = new TransformAction(matrix, box, scaleboxes);
                    }
                    pageActions.addElement(transformAction);
                }
            }
        }
    }

    /**
     * Splits a bracketed list into entries, joining coordinate arrays back into one entry each.
     * Example: "[CropBox [0 0 595 842] TrimBox]" tokenizes to CropBox, "[0", "0", "595", "842]",
     * TrimBox. These are rejoined as CropBox, "[0 0 595 842]", TrimBox, giving 3 entries.
     */
    private String[] tokenizeBoxes(String boxesstring, String option) throws CommandLineParserException {
        String[] boxes1;
        String[] boxes2;

        //  tokenize and access boxes
        boxesstring = boxesstring.trim();
        // The outer brackets are required; "[]" passes this test and yields an empty array.
        if (boxesstring.length() >= 2 &&
            boxesstring.charAt(0) == '[' &&
            boxesstring.charAt(boxesstring.length() - 1) == ']') {

            // remove "[" and "]" and tokenize by spaces
            boxesstring = boxesstring.substring(1, boxesstring.length() - 1);

            try {
                StringTokenizer tok = new StringTokenizer(boxesstring);
                boxes1 = new String[tok.countTokens()];
                for (int i = 0; tok.hasMoreTokens(); i++) {
                    boxes1[i] = tok.nextToken();
                }
            } catch (Exception e) {
                throw new CommandLineParserWrongArgumentTypeException();
            }

            // rejoin coordinate arrays like [200 400 600 800] into single entries
            int n = 0;
            // Entries are compacted in place: the write index n never runs ahead of the read index
            // i.
            for (int i = 0; i < boxes1.length; i++) {
                // StringTokenizer never returns empty tokens, so charAt(0) always has a character
                // to read.
                if (boxes1[i].charAt(0) == '[') {
                    boxes1[n] = boxes1[i++];
                    // Tokens are appended until one ends with ']'. If none does, every remaining
                    // token is joined into this entry.
                    while (i < boxes1.length) {
                        boxes1[n] += " " + boxes1[i];
                        if (boxes1[i].charAt(boxes1[i].length() - 1) == ']') {
                            i++;
                            break;
                        }
                        i++;
                    }
                    // Steps back one token, because the for loop increments i again after the
                    // inner loop has already moved past the closing token.
                    i--;
                } else {
                    boxes1[n] = boxes1[i];
                }
                n++;
            }

            // Copies only the n compacted entries; the tail of boxes1 still holds leftover tokens.
            boxes2 = new String[n];
            for (int i = 0; i < n; i++) {
                boxes2[i] = boxes1[i];
            }
        } else {
            // Any value not wrapped in brackets is rejected, and the message names the option.
            throw new CommandLineParserException("The parameter of option " + option + " must be an array!");
        }
        return boxes2;
    }

    /** register producer and application info */
    protected void processPDF(PDF input) throws Exception {
        input.setProducer("ChangePageBoxes");

        BeanDictionaryUtility.addApplicationInfo(
            input,
            this);

        super.processPDF(input);
    }

    /**
     * Returns the actions in the order parseOptions added them: box setting first, then the
     * transform.
     */
    protected Enumeration getPageActions() {
        return pageActions.elements();
    }

    ///////////////////
    /// Classic stuff
    //////////////////
    public static void main(String parms[]) {
        new ChangePageBoxes(parms);
    }



    /**
     * Prints all paper format names from PaperFormat, comma-separated on one stderr line, then
     * exits with status 1 so no file is processed.
     */
    private static void helpFormats() {
        Enumeration enumeration = PaperFormat.getFormats();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            System.err.print(key);
            if (enumeration.hasMoreElements()) {
                System.err.print(", ");
            }
        }
        System.err.println();
        System.exit(1);
    }


}

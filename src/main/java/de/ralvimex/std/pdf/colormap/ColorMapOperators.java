/*
 * Rewrites a PDF content stream operator by operator into a text buffer. Most operators pass
 * through unchanged, but colour-setting operators are replaced when their current colour space is
 * selected for conversion. Each operator object echoes its operands and name into the owning
 * ContentStreamMap's output, so the rebuilt stream keeps the original order. Colour-space and
 * colour operators read and update the ColorSpaceState on the interpreter's graphics stack, which
 * q and Q save and restore; SC/sc/SCN/scn then consult that state to decide whether to emit a
 * palette index, a CMYK colour or the original text. Do recurses into form XObjects with a nested
 * ContentStreamMap that shares the same indexed spaces, colour table and document, and swaps in
 * the rewritten stream when it changed.
 */
package de.ralvimex.std.pdf.colormap;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;
import de.ralvimex.std.pdf.color.PDFColorSpaces;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.interpreter.GRestore;
import de.ralvimex.std.pdf.interpreter.GSave;
import de.ralvimex.std.pdf.interpreter.PDFInterpreter;
import de.ralvimex.std.pdf.interpreter.PDFInterpreterException;
import de.ralvimex.std.pdf.interpreter.PDFOperator;
import de.ralvimex.std.pdf.interpreter.PDFOperatorDict;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;

import java.util.EmptyStackException;
import java.util.Stack;
import java.util.Vector;

/**
 * Nur Originaloperatoren unterstützen ! Dieser Operatorsatz nur für Content Streams gedacht!
 */
public class ColorMapOperators extends PDFOperatorDict
{
    StringBuffer output;

    /**
     * Pass-through operator that writes the pending operands, then the operator name and a
     * newline, so "1 0 0 1 50 50 cm" comes out as written. Subclasses call this exec after
     * updating state, which echoes the original operator.
     */
    private class MyDefaultOperator extends PDFOperator
    {

        String name;

        public MyDefaultOperator(PDFInterpreter interpreter, String name)
        {
            super(interpreter);
            this.name = name;
        }

        public void exec() throws PDFInterpreterException
        {
            ((ContentStreamMap) interpreter).echoOperands();
            getOutput().append(name);
            getOutput().append("\n");
        }
    }

    private abstract class SetColorSpace extends MyDefaultOperator
    {
        public SetColorSpace(PDFInterpreter interpreter, String s)
        {
            super(interpreter, s);

        }

        /**
         * Takes the colour-space name from the top of the operand stack without popping it, so
         * super.exec can still echo it. Device spaces are stored as their PDFName. Any other name
         * is resolved through the ColorSpace resource dictionary, and the resolved object is
         * stored; that object is what convertsThisSpace and PDFColorSpaceFactory later work with.
         * In every case the original "/Name CS" or "/Name cs" text is emitted unchanged.
         */
        public void exec() throws PDFInterpreterException
        {
            //parameter auslesen
            Stack s = interpreter.getOPStack();
            if (s.size() == 0)
                throw new PDFInterpreterException("SetColorSpace expects an operand");
            // The cast assumes operands are kept as their source text, so a name still carries its
            // slash.
            String cs = (String) s.peek();
            if (!cs.startsWith("/"))
                throw new PDFInterpreterException("ColorSpace must be a name: "+cs);
            // Strips the leading slash, so "/CS0" becomes the name CS0 used for comparison and
            // lookup.
            PDFName n = new PDFName(cs.substring(1));
            if (n.equals(PDFName.DEVICEGRAY) || n.equals(PDFName.DEVICERGB)
                || n.equals(PDFName.DEVICECMYK))
            {
                setColorSpace((ColorSpaceState) interpreter.getGStack().currentGState(), n);
                super.exec();
                return;
            }
            // colorspace auslesen ...
            PDFDictionary csDict = null;
            // A failed resource lookup, a missing ColorSpace dictionary and an unknown name each
            // abort interpretation with PDFInterpreterException.
            try
            {
                csDict = (PDFDictionary) interpreter.getResources().getColorSpace();
            }
            catch (PDFInvalidObjectException e)
            {
                throw new PDFInterpreterException("Colorspace "+cs+" not found: "+e.getMessage());
            }
            if (csDict == null)
                throw new PDFInterpreterException("Colorspaces "+cs+" not found");
            PDFColorSpaces csColorSpaces = new PDFColorSpaces(csDict);
            PDFObject csObject = csColorSpaces.getColorSpace(n);
            if (csObject == null)
                throw new PDFInterpreterException("Colorspace "+cs+" not found");


            setColorSpace((ColorSpaceState) interpreter.getGStack().currentGState(), csObject);

            super.exec();

        }

        /**
         * Stores the space in either the stroking or the filling slot of the current graphics
         * state, depending on the subclass.
         */
        protected abstract void setColorSpace(ColorSpaceState colorSpaceState, PDFObject csObject);
    }

    private class SetStrokingColorSpace extends SetColorSpace
    {
        public SetStrokingColorSpace(PDFInterpreter eps, String s)
        {
            super(eps, s);
        }

        protected void setColorSpace(ColorSpaceState colorSpaceState, PDFObject csObject)
        {
            colorSpaceState.setStrokingColorSpace(csObject);
        }
    }

    private class SetFillingColorSpace extends SetColorSpace
    {
        public SetFillingColorSpace(PDFInterpreter eps, String s)
        {
            super(eps, s);
        }

        protected void setColorSpace(ColorSpaceState colorSpaceState, PDFObject csObject)
        {
             colorSpaceState.setFillingColorSpace(csObject);
        }
    }

    private class SetStrokingColor extends MyDefaultOperator
    {
        public SetStrokingColor(PDFInterpreter interpreter, String s)
        {
            super(interpreter, s);
        }

        /**
         * Chooses among three outputs from the current stroking space. A DeviceN space that the
         * colour table converts is replaced by a CMYK K operator. A space listed in the
         * interpreter's indexed spaces is replaced by a palette index with SC. Anything else is
         * echoed as written.
         */
        public void exec() throws PDFInterpreterException
        {
            ColorSpaceState gState = (ColorSpaceState) interpreter.getGStack().currentGState();
            PDFObject csObject = gState.getStrokingColorSpace();
            PDFColorSpace colorSpace = null;

            try
            {
                // Failure to parse the stored space object aborts with PDFInterpreterException.
                colorSpace = PDFColorSpaceFactory.createColorSpace(csObject);
            }
            catch (PDFException e)
            {
                throw new PDFInterpreterException("Invalid colorSpace: "+e);
            }

            if (colorSpace instanceof PDFDeviceNColorSpace)
            {
                try
                {
                    PDFDeviceNColorSpace csDN = (PDFDeviceNColorSpace) colorSpace;

                    if (convertsThisDeviceNSpaceToCMYK(csDN))
                    {
                        // Reads the last getComponents() operands, oldest first, without popping
                        // them. For a two-component space and operands "0.2 0.8", this builds the
                        // array [0.2 0.8].
                        Vector v = interpreter.getOPStack();
                        PDFArray color = new PDFArray();
                        for (int i = 0; i < csDN.getComponents(); i++)
                        {
                            String s = (String) v.elementAt(v.size() - csDN.getComponents() + i);
                            double d = Double.valueOf(s).doubleValue();
                            color.add(new PDFReal(d));
                        }

                        // The DeviceN space itself supplies the CMYK equivalent of the tint array.
                        PDFArray cmyk = csDN.getCMYKColor(color);
                        getOutput().append("%stroking devicen color -> cmyk ($Revision: 1.15 $)\n");
                        System.err.println("[(DN -> CMYK)" + color + "->" + cmyk + "]");

                        // Writes the four values followed by K. The original operands are not
                        // echoed, so this text replaces the colour setting, and setModified tells
                        // the caller to substitute the rebuilt stream.
                        for (int i = 0; i < 4; i++)
                        {
                            getOutput().append(cmyk.get(i) + " ");
                        }
                        getOutput().append(" K\n");
                        ((ContentStreamMap) interpreter).setModified(true);
                    }
                    else
                    {
                        // DeviceN spaces the colour table does not convert are echoed unchanged.
                        super.exec();
                    }
                }
                catch (PDFException e)
                {
                    throw new PDFInterpreterException("Invalid colorSpace: "+e);
                }
            }
            else if (convertsThisSpace(csObject))
            {
                getOutput().append("%stroking spot color -> indexed ($Revision: 1.15 $)\n");


                Stack s = interpreter.getOPStack();

                if (s.size() == 0)
                    throw new PDFInterpreterException("SetColor expects an operand");
                // Only the top operand, the single tint, is used.
                String cs = (String) s.peek();
                double f = 0.0;
                try
                {
                    f = Double.valueOf(cs).doubleValue();
                }
                catch (NumberFormatException nfe)
                {
                    throw new PDFInterpreterException("Color is not a number:" + cs);
                }

                // Maps a tint in 0..1 to a palette index by rounding tint*255. A tint of 0.5 gives
                // 127.5, which rounds to 128 and is written as "128 SC"; a tint of 1.0 gives 255.
                int paletteIndex = (int) new Double(Math.round(f * 255.0)).intValue();

                getOutput().append(paletteIndex);
                getOutput().append(" SC\n");

                System.err.println("[" + f + "->" + paletteIndex + "]");
                ((ContentStreamMap) interpreter).setModified(true);
            }
            else
            {
                // Spaces that are neither converted DeviceN nor listed as indexed keep their
                // original operands and operator.
                super.exec();
            }
            if (csObject instanceof PDFArray
                && ((PDFName) ((PDFArray) csObject).get(0)).equals(
                    PDFName.PATTERN))
            {
                Stack s = interpreter.getOPStack();
                mapColoredPattern((String) s.peek());
            }

        }
    }

    private class SetFillingColor extends MyDefaultOperator
    {
        public SetFillingColor(PDFInterpreter interpreter, String s)
        {
            super(interpreter, s);
        }

        /**
         * Makes the same three-way choice as SetStrokingColor, but reads the filling space and
         * emits k and sc instead of K and SC.
         */
        public void exec() throws PDFInterpreterException
        {

            ColorSpaceState gState = (ColorSpaceState) interpreter.getGStack().currentGState();
            PDFObject csObject = gState.getFillingColorSpace();

            PDFColorSpace colorSpace = null;

            try
            {
                colorSpace = PDFColorSpaceFactory.createColorSpace(csObject);
            }
            catch (PDFException e)
            {
                throw new PDFInterpreterException("Invalid colorSpace: "+e);
            }

            if (colorSpace instanceof PDFDeviceNColorSpace)
            {
                try
                {
                    PDFDeviceNColorSpace csDN = (PDFDeviceNColorSpace) colorSpace;

                    if (convertsThisDeviceNSpaceToCMYK(csDN))
                    {
                        // The tint components are taken from the top getComponents() operands in
                        // stream order, exactly as for stroking.
                        Vector v = interpreter.getOPStack();
                        PDFArray color = new PDFArray();
                        for (int i = 0; i < csDN.getComponents(); i++)
                        {
                            String s = (String) v.elementAt(v.size() - csDN.getComponents() + i);
                            double d = Double.valueOf(s).doubleValue();
                            color.add(new PDFReal(d));
                        }

                        PDFArray cmyk = csDN.getCMYKColor(color);
                        getOutput().append("%filling devicen color -> cmyk ($Revision: 1.15 $)\n");
                        System.err.println("[(DN -> CMYK)" + color + "->" + cmyk + "]");

                        for (int i = 0; i < 4; i++)
                        {
                            getOutput().append(cmyk.get(i) + " ");
                        }
                        // Lower-case k sets the fill colour in CMYK, matching the filling space
                        // being replaced.
                        getOutput().append(" k\n");
                        ((ContentStreamMap) interpreter).setModified(true);
                    }
                    else
                    {
                        super.exec();
                    }
                }
                catch (PDFException e)
                {
                    throw new PDFInterpreterException("Invalid colorSpace: "+e);
                }
            }
            else if (convertsThisSpace(csObject))
            {
                getOutput().append("%filling spot color -> indexed ($Revision: 1.15 $)\n");


                Stack s = interpreter.getOPStack();

                if (s.size() == 0)
                    throw new PDFInterpreterException("SetColor expects an operand");
                String cs = (String) s.peek();
                double f = 0.0;
                try
                {
                    f = Double.valueOf(cs).doubleValue();
                }
                catch (NumberFormatException nfe)
                {
                    throw new PDFInterpreterException("Color is not a number:" + cs);
                }

                // Uses the same rounding as stroking: a tint of 0.25 gives 63.75, which becomes
                // index 64 and is written as "64 sc".
                int paletteIndex = (int) new Double(Math.round(f * 255.0)).intValue();

                getOutput().append(paletteIndex);
                getOutput().append(" sc\n");

                System.err.println("[" + f + "->" + paletteIndex + "]");
                ((ContentStreamMap) interpreter).setModified(true);
            }
            else
            {
                super.exec();
            }
            if (csObject instanceof PDFArray
                && ((PDFName) ((PDFArray) csObject).get(0)).equals(
                    PDFName.PATTERN))
            {
                Stack s = interpreter.getOPStack();
                mapColoredPattern((String) s.peek());
            }
        }
    }

    private class MyGSave extends GSave
    {
        public MyGSave(PDFInterpreter interpreter)
        {
            super(interpreter);
        }

        /**
         * Emits q before pushing the graphics state, so the rebuilt stream keeps the same nesting
         * as the tracked ColorSpaceState stack.
         */
        public void exec()
        {
            getOutput().append("q\n");
            super.exec();
        }
    }

    private class MyGRestore extends GRestore
    {
        public MyGRestore(PDFInterpreter interpreter)
        {
            super(interpreter);
        }

        /**
         * Emits Q and then pops the graphics state, restoring the colour spaces saved by the
         * matching q; exec declares EmptyStackException for the pop.
         */
        public void exec() throws EmptyStackException
        {
            getOutput().append("Q\n");
            super.exec();
        }
    }

    private class Do extends MyDefaultOperator
    {
        /**
         * Holds the mapped streams produced so far. It belongs to this Do instance, and so to one
         * interpreter; an XObject found in this list is not interpreted again.
         */
        Vector doneStreams = new Vector();

        public Do(PDFInterpreter interpreter, String s)
        {
            super(interpreter, s);
        }

        /**
         * Resolves the name operand through the XObject resources. It rewrites form XObjects in
         * place in the document and then echoes the original "/Name Do".
         */
        public void exec() throws PDFInterpreterException
        {
            Stack s = interpreter.getOPStack();
            if (s.size() == 0)
                throw new PDFInterpreterException("Do expects an operand");
            String cs = (String) s.peek();
            if (!cs.startsWith("/"))
                throw new PDFInterpreterException("xobject must be a name: "+cs);
            // The same slash stripping as for colour-space names: "/Fm1" becomes Fm1.
            PDFName n = new PDFName(cs.substring(1));

            PDFDictionary xobjectDict = (PDFDictionary) interpreter.getResources().get(PDFName.XOBJECT);
            if (xobjectDict == null)
                throw new PDFInterpreterException("no xobject resources found for "+cs);
            PDFObject xobject = xobjectDict.get(n);
            if (xobject == null)
                throw new PDFInterpreterException("xobject not found in resources: "+cs);

            // Only form XObjects are interpreted; images and other XObjects fall straight through
            // to the echo.
            if (PDFFormXObject.isPDFInstance(xobject))
            {
            	// bereits umgesetzte Streams nicht erneut abbilden
            	if(!doneStreams.contains(xobject))
            	{     
                    PDFStream decodedStream;
                    try
                    {
                        // The stream is decoded before interpretation, and decoding or I/O
                        // failures become PDFInterpreterException.
                        decodedStream = ((PDFStream) xobject).decode();
                    }
                    catch (PDFInvalidObjectException e)
                    {
                        throw new PDFInterpreterException(e.toString());
                    }
                    catch (PDFIOException e)
                    {
                        throw new PDFInterpreterException(e.toString());
                    }


                    PDFFormXObject formXObject = new PDFFormXObject(decodedStream);

                    PDFResources res = formXObject.getResources();

                    // The nested interpreter gets the form's own resources, but it shares the
                    // indexed spaces, colour table and document. Forms inside forms are therefore
                    // converted by the same rules.
                    ContentStreamMap p =
                        new ContentStreamMap(res,
                            ((ContentStreamMap) interpreter).getIndexedSpaces(),
                            ((ContentStreamMap) interpreter).getColorTable(),
                            ((ContentStreamMap) interpreter).getPdf());

                    System.err.print("[");
                    try
                    {
                        // Any failure in the nested run, including failures from deeper nested
                        // forms, is rethrown as PDFInterpreterException.
                        p.exec(formXObject);
                    }
                    catch (Exception e)
                    {
                        throw new PDFInterpreterException("Parsing of XObject failed: " + e.toString());
                    }

                    System.err.print("]");
                    // The rebuilt stream replaces the original object in the document only when
                    // the nested run converted a colour.
                    if (p.isModified())
                    {
                        PDFStream ostream = p.getMappedStream();
                        doneStreams.addElement(ostream);

                        //replace
                        try
                        {
                            p.getPdf().replaceObject(ostream, xobject);
                        }
                        catch (PDFException e)
                        {
                            throw new PDFInterpreterException(e.getMessage());
                        }
                    }
            	}
            }

            // The "/Name Do" text is echoed in every case; any replacement happens at object
            // level, so the name still resolves.
            super.exec();
        }
    }

    /**
     * Handles g, rg, k and their stroking forms, whose colour space is implied by the operator.
     * The fixed device space is recorded in the current state so that later SC/sc see it, and the
     * operator is echoed unchanged.
     */
    private abstract class ImplicitSetColor extends MyDefaultOperator
    {
        protected PDFName colorspace;

        public ImplicitSetColor(PDFInterpreter interpreter, String s, PDFName colorspace)
        {
            super(interpreter, s);
            this.colorspace = colorspace;
        }

        protected abstract void setColorSpace(ColorSpaceState cgs);

        public void exec() throws PDFInterpreterException
        {
            setColorSpace((ColorSpaceState) interpreter.getGStack().currentGState());
            super.exec();
        }
    }

    private class ImplicitSetColorStroking extends ImplicitSetColor
    {

        public ImplicitSetColorStroking(PDFInterpreter interpreter, String s, PDFName colorspace)
        {
            super(interpreter, s, colorspace);
        }

        protected void setColorSpace(ColorSpaceState gState)
        {
            gState.setStrokingColorSpace(colorspace);
        }

    }

    private class ImplicitSetColorFilling extends ImplicitSetColor
    {

        public ImplicitSetColorFilling(PDFInterpreter interpreter, String s, PDFName colorspace)
        {
            super(interpreter, s, colorspace);
        }

        protected void setColorSpace(ColorSpaceState gState)
        {
            gState.setFillingColorSpace(colorspace);
        }
    }

    /**
     * Registers the operators that need state tracking or rewriting; SCN and scn share the SC and
     * sc logic. Any other operator falls through to createDefaultOperator and is echoed verbatim.
     */
    public ColorMapOperators(ContentStreamMap interpreter)
    {
        super(interpreter);

        operators.put("q", new MyGSave(interpreter));
        operators.put("Q", new MyGRestore(interpreter));
        operators.put("CS", new SetStrokingColorSpace(interpreter, "CS"));
        operators.put("cs", new SetFillingColorSpace(interpreter, "cs"));
        operators.put("SC", new SetStrokingColor(interpreter, "SC"));
        operators.put("sc", new SetFillingColor(interpreter, "sc"));
        operators.put("SCN", new SetStrokingColor(interpreter, "SCN"));
        operators.put("scn", new SetFillingColor(interpreter, "scn"));
        operators.put("g", new ImplicitSetColorFilling(interpreter, "g", PDFName.DEVICEGRAY));
        operators.put("rg", new ImplicitSetColorFilling(interpreter, "rg", PDFName.DEVICERGB));
        operators.put("k", new ImplicitSetColorFilling(interpreter, "k", PDFName.DEVICECMYK));
        operators.put("G", new ImplicitSetColorStroking(interpreter, "G", PDFName.DEVICEGRAY));
        operators.put("RG", new ImplicitSetColorStroking(interpreter, "RG", PDFName.DEVICERGB));
        operators.put("K", new ImplicitSetColorStroking(interpreter, "K", PDFName.DEVICECMYK));
        operators.put("Do", new Do(interpreter, "Do"));

    }

    /**
     * Every operator writes into the interpreter's current buffer, which ContentStreamMap.exec
     * replaces at the start of each stream.
     */
    private StringBuffer getOutput()
    {
        return ((ContentStreamMap) interpreter).getOutput();
    }

    /**
     * True when the stored space object appears in the interpreter's indexedSpaces list, compared
     * with equals through Vector.contains.
     */
    private boolean convertsThisSpace(PDFObject csObject)
    {
        ContentStreamMap im = (ContentStreamMap) interpreter;
        return im.convertsThisSpace(csObject);
    }

    /**
     * Delegates to the shared colour table, which decides for each DeviceN space whether it is
     * converted to CMYK.
     */
    private boolean convertsThisDeviceNSpaceToCMYK(PDFDeviceNColorSpace csDN) throws PDFException
    {
        ContentStreamMap csm = (ContentStreamMap) interpreter;

        return csm.getColorTable().isConvertedToCMYK(csDN);
    }

    private void mapColoredPattern(String pattern) throws PDFInterpreterException
    {
        System.err.println("[ColorMapOperatorns] Pattern = " + pattern);

        throw new PDFInterpreterException("Mapping of Pattern not implemented yet");
    }

    /**
     * Used for every operator not registered in the constructor, so it is echoed with its
     * operands.
     */
    public PDFOperator createDefaultOperator(String name)
    {
        return new MyDefaultOperator(interpreter, name);
    }

}

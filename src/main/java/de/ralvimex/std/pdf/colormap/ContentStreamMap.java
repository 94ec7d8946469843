/*
 * Interprets one content stream with ColorMapOperators and collects a rewritten copy of it as
 * text. exec resets the output buffer and the modified flag, runs the stream and appends any
 * trailing operands. Afterwards, isModified reports whether a colour was converted, and
 * getMappedStream builds a new stream from the cloned dictionary and the buffer. Nested instances
 * created for form XObjects share the indexed spaces, colour table and document.
 */
package de.ralvimex.std.pdf.colormap;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.interpreter.AbstractGState;
import de.ralvimex.std.pdf.interpreter.PDFInterpreter;
import de.ralvimex.std.pdf.interpreter.PDFOperatorDict;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFStreamDictionary;

import java.util.Enumeration;
import java.util.Vector;

public class ContentStreamMap extends PDFInterpreter
{
    StringBuffer output;
    PDFStreamDictionary currentStreamDictionary;
    Vector indexedSpaces;
    ColorTable colorTable;
    PDF pdf;
    private int oldStackSize;
    boolean modified;

    public ContentStreamMap(PDFResources resources, Vector indexedSpaces, ColorTable colorTable, PDF pdf)
    {
        super(resources);
        this.indexedSpaces = indexedSpaces;
        this.colorTable = colorTable;
        this.pdf = pdf;
    }

    // Operanden ausgeben; die schon vor Beginn des Streams vorhandenen werden übersprungen
    protected void echoOperands()
    {
        Enumeration en = getOPStack().elements();
        while (en.hasMoreElements())
        {
            String s = (String) en.nextElement();
            if (oldStackSize == 0){
                output.append(s);
                output.append(" ");}
            else {
                oldStackSize--;
        }
    }

    }

    public void exec(PDFStream stream) throws Exception
    {
        setModified(false);
        // reset output
        output = new StringBuffer(stream.getLength());
        // The dictionary is cloned so that getMappedStream pairs the new data with its own copy
        // rather than the source's object.
        currentStreamDictionary = (PDFStreamDictionary) stream.getStreamDictionary().clone();

        System.err.print(".");
        // Records how many operands were already on the stack so that echoOperands does not copy
        // them into this stream.
        oldStackSize = getOPStack().size();
        super.exec(stream);
        // Operands left after the last operator are echoed, so trailing text is not lost.
        echoOperands();
        getOutput().append("\n");

    }

    public boolean convertsThisSpace(PDFObject pdfColorSpace)
    {
        return indexedSpaces.contains(pdfColorSpace);
    }

    public ColorTable getColorTable()
    {
        return colorTable;
    }

    public Vector getIndexedSpaces()
    {
        return indexedSpaces;
    }

    public PDF getPdf()
    {
        return pdf;
    }

    protected PDFOperatorDict createOperators(PDFInterpreter interpreter)
    {
        return new ColorMapOperators((ContentStreamMap) interpreter);
    }

    protected AbstractGState createInitialGState()
    {
        // Both spaces start as DeviceGray, the initial colour space of a PDF content stream.
        return new ColorSpaceState(PDFName.DEVICEGRAY, PDFName.DEVICEGRAY);
    }

    public boolean isModified()
    {
        return modified;
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    public PDFStream getMappedStream()
    {
        // Encodes the buffer with String.getBytes, which uses the platform default charset.
        return new PDFStream(currentStreamDictionary, output.toString().getBytes());
    }

    public StringBuffer getOutput()
    {
        return output;
    }

}

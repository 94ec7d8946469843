/*
 * Holds a cross-reference entry for an object stored inside an object stream and extracts that
 * object's raw bytes. setObjectStream must supply the stream dictionary and the data stream before
 * getObject runs, since getObject reads both. getObject reads the header of object-number and
 * offset pairs, then copies the bytes from the matching offset up to the next pair's offset.
 */
package de.ralvimex.std.pdf.xreftable;

import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

public class ObjectStreamOTEntry
    extends ObjectTableEntry {

    /**
     * Marker at the end of xref entries of objects within object streams.
    */
    public static final String OBJECT_STREAM = "ObjectStream";

    /*
     * Object number looked up in the index of the object stream.
     */
    private int objNumber;

    /*
     * Dictionary with the stream.
     */
    private PDFStream dict;

    /*
     * Stream itself.
     */
    private InputStream stream;

    /*
     * Creates a new instance of an Object-Stream Object table entry.
     */
    public ObjectStreamOTEntry(int objectNumber) {
        super(0);
        objNumber = objectNumber;
    }

    /**
     * Also replaces objNumber, so the number looked up in the header is the one passed here.
     */
    public void setObjectStream(PDFStream dict,
        InputStream stream,
        int objectNumber) {
        this.dict = dict;
        this.stream = stream;
        this.objNumber = objectNumber;
    }

    public int getObjectNumber() {
        return objNumber;
    }

    public static final PDFName FIRST = new PDFName("First");

    /**
     * Returns null when no header pair names objNumber. Reading starts at the stream's current
     * position and consumes the stream, so the stream must sit at the start of the data.
     */
    public byte[] getObject()
        throws PDFIOException {
        byte[] output = null;
        PDFInteger numberOfObjects = (PDFInteger) dict.get(PDFName.N);
        PDFInteger first = (PDFInteger) dict.get(FIRST);
        byte[] data;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int counter = 0;
            int c;
            while ((c = stream.read()) != -1) {
                baos.write(c);
                counter++;
                // Stops after exactly First bytes, leaving the stream at the first object's data,
                // where the header offsets count from.
                if (counter == first.getInt())
                    break;
            }
            data = baos.toByteArray();
        } catch (IOException ioe) {
            throw new PDFIOException(
                "IOException when reading ObjectStream index",
                ioe);
        }
        String index = new String(data);
        long objCounter = 0;
        StringTokenizer st = new StringTokenizer(index);
        while (st.hasMoreTokens()) {
            String objNs = st.nextToken();
            String objOs = st.nextToken();
            long objNl = Long.parseLong(objNs);
            long objOl = Long.parseLong(objOs);
            if (objNl == objNumber) {
                //skip the bytes to the offset address
                try {
                    if (objOl > 0)
                        stream.skip(objOl);
                    long objOl2 = -1;
                    // With N of 3 and a header of 5 0 7 15 9 40, object 7 is pair 1, so the end is
                    // 40 and bytes 15 to 39 are copied. Object 9 is the last pair, so objOl2 stays
                    // -1 and reading runs to the end.
                    if (objCounter != numberOfObjects.getInt() - 1) {
                        st.nextToken();
                        String objO2s = st.nextToken();
                        objOl2 = Long.parseLong(objO2s);
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int c;
                    while ((c = stream.read()) != -1) {
                        baos.write(c);
                        objOl++;
                        if (objOl == objOl2)
                            break;
                    }
                    output = baos.toByteArray();
                    break;
                } catch (IOException ioe) {
                    throw new PDFIOException(
                        "IOException when reading ObjectStream data",
                        ioe);
                }
            }
            objCounter++;
        }
        return output;
    }
}

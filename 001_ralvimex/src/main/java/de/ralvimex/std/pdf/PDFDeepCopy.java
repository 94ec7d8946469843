package de.ralvimex.std.pdf;

import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNormalObject;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReference;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFStreamDictionary;

import java.util.Enumeration;

/**
 * Provides Compositum Objects Stream deep clone methods.
 *
 */
public  class PDFDeepCopy {
    /**
     * Only static methods; no instances.
     */
    private PDFDeepCopy(){}

    /**
    * Provides all Compositum Objects a deep clone
    * method.
    * @param object the object for cloning
    * @param pdf the current pdf
    * @throws CloneNotSupportedException if an object cannot be cloned
    */
    public synchronized static PDFObject deepCopy(PDF pdf, PDFObject object) throws PDFException, CloneNotSupportedException {
        // Synchronized on the class, so concurrent copies cannot interleave their updates of
        // SPACE. A null object matches no branch and is returned as null.
        PDFObject result = object;
        SPACE += 2;

        // A reference is resolved, its target copied and registered under a new reference, so a
        // reference reached twice yields two separate copies.
        if (object instanceof PDFReference){
            PDFReference ref = (PDFReference) object;
            trace("PDFReference: " + object);
            result = pdf.createNewReference((PDFNormalObject) deepCopy(pdf,ref.resolve()));
        } else if (object instanceof PDFStreamDictionary) {
            PDFStreamDictionary item = (PDFStreamDictionary) ((PDFStreamDictionary) object).clone();
            trace("PDFStreamDictionary(" + item.size() + "): ");
            // Only existing keys are overwritten, so the key set being enumerated does not change.
            // Each value in the clone is replaced by its own deep copy.
            for (Enumeration e=item.keys() ; e.hasMoreElements() ;) {
                PDFName key = (PDFName) e.nextElement();
                trace("PDFStreamDictionary[" + key + "]");
                item.put(key,deepCopy(pdf,item.getImediate(key)));
            }
            result = item;
        } else if (object instanceof PDFDictionary) {
            PDFDictionary item = (PDFDictionary) ((PDFDictionary) object).clone();
            trace("PDFDictionary(" + item.size() + "): ");
            for (Enumeration e=item.keys() ; e.hasMoreElements() ;) {
                PDFName key = (PDFName) e.nextElement();
                trace("PDFDictionary[" + key + "]");
                item.put(key,deepCopy(pdf,item.getImediate(key)));
            }
            result = item;
        } else if (object instanceof PDFArray) {
            PDFArray item = (PDFArray) ((PDFArray) object).clone();
            trace("PDFArray(" + item.size() + "): ");
            for (int i=0;i<item.size();i++) {
                trace("PDFArray[" + i + "]");
                item.replace(i,deepCopy(pdf,item.get(i)));
            }
            result = item;
        } else if (object instanceof PDFStream) {
            trace("PDFStream: ");
            PDFStream stream = (PDFStream) object;
            PDFStreamDictionary dict = (PDFStreamDictionary) deepCopy(pdf,stream.getStreamDictionary());
            // The content bytes are cloned, so editing the copy's buffer leaves the original
            // stream unchanged.
            byte[] buffer = (byte[])stream.getBuffer().clone();
            result = new PDFStream(dict,buffer);
        } else if (object instanceof PDFObject) {
            trace("PDFObject: "+object);
            result = (PDFObject) object.clone();
        }
        // SPACE is raised by 2 on entry and lowered here, so it holds twice the current recursion
        // depth.
        SPACE -= 2;
        return result;
    }

    private static int SPACE=0;

    // tracing is disabled
    private static void trace(String str) {
    }
}

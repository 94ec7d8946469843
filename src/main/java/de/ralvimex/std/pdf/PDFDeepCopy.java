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
import java.util.IdentityHashMap;
import java.util.Map;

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
        try {
            return copyObject(pdf, object);
        } finally {
            // The map of copied targets is emptied after each copy, also when it throws.
            COPIED.clear();
            SPACE = 0;
        }
    }

    private static PDFObject copyObject(PDF pdf, PDFObject object) throws PDFException, CloneNotSupportedException {
        // Synchronized on the class, so concurrent copies cannot interleave their updates of
        // SPACE. A null object matches no branch and is returned as null.
        PDFObject result = object;
        SPACE += 2;

        // A reference is resolved and its target copied once and registered under a new reference,
        // so a target reached again yields the same new reference.
        if (object instanceof PDFReference){
            PDFReference ref = (PDFReference) object;
            trace("PDFReference: " + object);
            PDFObject target = ref.resolve();
            if (COPIED.containsKey(target)) {
                result = (PDFObject) COPIED.get(target);
            } else if (target instanceof PDFDictionary || target instanceof PDFArray) {
                // The new reference is registered before the values are copied, so a value that
                // leads back to the target gets that reference.
                PDFObject copy = (PDFObject) target.clone();
                result = pdf.createNewReference((PDFNormalObject) copy);
                COPIED.put(target, result);
                copyValues(pdf, copy);
            } else {
                result = pdf.createNewReference((PDFNormalObject) copyObject(pdf,target));
                COPIED.put(target, result);
            }
        } else if (object instanceof PDFStreamDictionary) {
            PDFStreamDictionary item = (PDFStreamDictionary) ((PDFStreamDictionary) object).clone();
            trace("PDFStreamDictionary(" + item.size() + "): ");
            copyValues(pdf, item);
            result = item;
        } else if (object instanceof PDFDictionary) {
            PDFDictionary item = (PDFDictionary) ((PDFDictionary) object).clone();
            trace("PDFDictionary(" + item.size() + "): ");
            copyValues(pdf, item);
            result = item;
        } else if (object instanceof PDFArray) {
            PDFArray item = (PDFArray) ((PDFArray) object).clone();
            trace("PDFArray(" + item.size() + "): ");
            copyValues(pdf, item);
            result = item;
        } else if (object instanceof PDFStream) {
            trace("PDFStream: ");
            PDFStream stream = (PDFStream) object;
            PDFStreamDictionary dict = (PDFStreamDictionary) copyObject(pdf,stream.getStreamDictionary());
            // The content bytes are cloned, so editing the copy's buffer leaves the original
            // stream unchanged.
            byte[] buffer = stream.getBuffer().clone();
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

    /**
     * Replaces each value of a cloned dictionary or array by its own deep copy. Only existing
     * keys are overwritten, so the key set being enumerated does not change.
     */
    private static void copyValues(PDF pdf, PDFObject item) throws PDFException, CloneNotSupportedException {
        if (item instanceof PDFDictionary) {
            PDFDictionary dict = (PDFDictionary) item;
            for (Enumeration e=dict.keys() ; e.hasMoreElements() ;) {
                PDFName key = (PDFName) e.nextElement();
                trace("PDFDictionary[" + key + "]");
                dict.put(key,copyObject(pdf,dict.getImediate(key)));
            }
        } else {
            PDFArray array = (PDFArray) item;
            for (int i=0;i<array.size();i++) {
                trace("PDFArray[" + i + "]");
                array.replace(i,copyObject(pdf,array.get(i)));
            }
        }
    }

    private static int SPACE=0;

    private static final Map COPIED = new IdentityHashMap();

    // tracing is disabled
    private static void trace(String str) {
    }
}

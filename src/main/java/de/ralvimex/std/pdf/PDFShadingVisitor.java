/*
 * Visitor that rewrites shading color spaces to a given color model. When onKey meets the Shading
 * key, it deep-copies that resource, stores the copy under the key, replaces the ColorSpace of
 * every shading dictionary in the copy and returns STOP. Other keys continue the walk, and arrays
 * stop it. TR_onKey applies the same copy-then-edit steps to a TR stream, setting its Decode to [1
 * 0].
 */
package de.ralvimex.std.pdf;

import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFStream;

import java.util.Enumeration;

public class PDFShadingVisitor extends PDFBaseVisitor {

    private PDFObject _colorModel;

    public PDFShadingVisitor(PDF pdf,PDFObject colorModel) {
        super(pdf);
        _colorModel = colorModel;
    }

    public int onIndex(int idx,PDFArray item) throws PDFException {
        return STOP;
    }

    public int TR_onKey(PDFName key,PDFDictionary item) throws PDFException {
        if ( key.equals(Const.TR) ) {
            PDFObject trInfo = item.get(PDFName.TR);
            PDFObject functionObject = null;
            try {
                functionObject = PDFDeepCopy.deepCopy(getPDF(),trInfo);
                item.put(key,functionObject);
            } catch (CloneNotSupportedException e) {
                throw new PDFException("CloneNotSupportedException: " + e.getMessage());
            }
            PDFStream aStream = (PDFStream) getPDF().resolve(functionObject);
            PDFArray decode = new PDFArray();
            decode.add(new PDFInteger(1));
            decode.add(new PDFInteger(0));
            aStream.put(Const.DECODE,decode);
            // The entry ends up as a new reference to the edited copy, replacing the copy stored
            // just above.
            item.put(key, getPDF().createNewReference(aStream) );
        }
        return CONTINUE;
    }

    public int onKey(PDFName key,PDFDictionary item) throws PDFException {
        if ( key.equals(Const.SHADING) ) {
            // work on a copy of the shading resources
            PDFObject shadingResourceList = item.get(PDFName.SHADING);
            PDFObject copyObject = null;
            try {
                copyObject = PDFDeepCopy.deepCopy(getPDF(),shadingResourceList);
                item.put(key,copyObject);
            } catch (CloneNotSupportedException e) {
                throw new PDFException("CloneNotSupportedException: " + e.getMessage());
            }
            PDFDictionary resources = (PDFDictionary) getPDF().resolve(copyObject);

            for ( Enumeration e=resources.keys() ; e.hasMoreElements() ;) {
                // The key parameter is reused as the loop variable; its original value was last
                // needed for the put above.
                key = (PDFName) e.nextElement();
                PDFDictionary aShading = (PDFDictionary) resources.get(key);
                setColorSpace(aShading);
                resources.put(key,aShading);
            }
            return STOP;
        }
        return CONTINUE;
    }

    private void setColorSpace(PDFDictionary shadingObject) throws PDFException {
        // Shadings without a ColorSpace are left as they are, so no entry is added.
        if ( shadingObject.get(PDFName.COLORSPACE) != null ) {
            shadingObject.put(PDFName.COLORSPACE, _colorModel );
        }
    }


}

/*
 * Visitor that swaps gray image color spaces for a given color model. For each dictionary entry
 * whose value is a stream with Subtype Image, onKey replaces the entry by a deep copy of the image
 * and then rewrites the copy's dictionary through changeColorModel. Anything still pointing at the
 * original image keeps it unchanged. onIndex returns STOP for every array.
 */
package de.ralvimex.std.pdf;

import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReference;
import de.ralvimex.std.pdf.objects.PDFStream;

public class PDFImageCMVisitor extends PDFBaseVisitor {

    private PDFObject _colorModel;

    public PDFImageCMVisitor(PDF pdf,PDFObject colorModel) {
        super(pdf);
        _colorModel = colorModel;
    }

    public int onIndex(int idx,PDFArray item) throws PDFException {
        return STOP;
    }

    public int onKey(PDFName key,PDFDictionary dict) throws PDFException {

        PDFObject value = dict.get(key);
        PDFStream streamObject = null;
        if ( value instanceof PDFStream ) {
            PDFDictionary streamDictionary = ((PDFStream) value).getStreamDictionary();

            PDFName subtype_obj = (PDFName) streamDictionary.get(Const.SUBTYPE);
            if ( subtype_obj  != null  &&  subtype_obj.equals(Const.IMAGE)) {
                // work on a copy of the image before changing its color model
                streamObject = null;
                PDFObject copyObject = null;
                try {
                    // The deep copy is stored back under the same key before any edit; if the copy
                    // is a reference, it is resolved below to reach the stream itself.
                    copyObject = PDFDeepCopy.deepCopy(getPDF(),value);
                    dict.put(key,copyObject);
                } catch (CloneNotSupportedException e) {
                    throw new PDFException("CloneNotSupportedException: " + e.getMessage());
                }
                if ( (copyObject instanceof PDFReference) ) {
                    streamObject = (PDFStream) getPDF().resolve(copyObject);
                } else {
                    streamObject = (PDFStream) copyObject;
                }
                changeColorModel(streamObject.getStreamDictionary());
            }
        }
        return CONTINUE;
    }

    /**
     * Only a DEVICEGRAY name, or an array whose first element is CALGRAY, is changed; any other
     * color space, or none, leaves the dictionary as it was.
     */
    private void changeColorModel(PDFDictionary dict) {
        PDFObject obj = dict.get(PDFName.COLORSPACE);
        if ( obj instanceof PDFName && ((PDFName) obj).equals(Const.DEVICEGRAY) ) {
            // Decode [1 0] maps sample value 0 to 1 and the maximum sample to 0, inverting the
            // gray ramp, before the color space is replaced with the stored model.
            PDFArray decode = new PDFArray();
            decode.add(new PDFInteger(1));
            decode.add(new PDFInteger(0));
            dict.put(Const.DECODE,decode);
            dict.put(PDFName.COLORSPACE, _colorModel);
        }
        if ( obj instanceof PDFArray ) {
            PDFObject subname = ((PDFArray) obj).get(0);
            if ( subname instanceof PDFName && ((PDFName) subname).equals(Const.CALGRAY) ) {
                PDFArray decode = new PDFArray();
                decode.add(new PDFInteger(1));
                decode.add(new PDFInteger(0));
                dict.put(Const.DECODE,decode);
                dict.put(PDFName.COLORSPACE, _colorModel);
            }
        }
    }



}

package de.ralvimex.std.pdf.colormap;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFBaseVisitor;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFNormalizerVisitor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.color.PDFSpecialColorSpace;
import de.ralvimex.std.pdf.color.PDFTransformableColorSpace;
import de.ralvimex.std.pdf.objects.PDFAbstractDictionary;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFConstantObject;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFFunctionFactory;
import de.ralvimex.std.pdf.objects.PDFFunctionType2;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFMantleObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNormalObject;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReference;
import de.ralvimex.std.pdf.objects.PDFShadingDictionary;
import de.ralvimex.std.pdf.objects.PDFShadingFactory;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.objects.ShadingPatternDict;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Vector;

/**
 * A visitor which traverses the whole page and maps colors.
 */
public class MapColorsVisitor extends PDFBaseVisitor {
    /**
     * the associated pdf
     */
    private PDF pdf_m;

    /**
     * counts the pages visited in onKey()
     */
    private int currentPage;

    /**
     * colorTable for color mapping
     */
    private ColorTable colorTable_m;

    /**
     * collect indexed color spaces which were spot color's base spaces
     */
    private Vector indexedSpaces = new Vector();

    /**
     * images whose decode range was already scaled to the index range
     */
    private IdentityHashMap scaledImages = new IdentityHashMap();
    
    /**
     * return collected indexed color spaces
     * @return the collected indexed color spaces
     */
    public Vector getIndexedColorSpaces(){
        // The visitor's own Vector is returned, so it holds everything collected during traversal.
        return indexedSpaces;
    }
    
    /**
     * Creates a visitor mapping the colors of the given pdf
     * according to the given color table.
     */
    public MapColorsVisitor(PDF pdf, ColorTable ct) {
        super(pdf);
        pdf_m = pdf;
        colorTable_m = ct;
    }

    /**
     * The array indices aren't touched in onIndex()
     */
    public int onIndex(int idx, PDFArray array) throws PDFException {
        // Returning 0 lets the traversal continue into every array element. Nothing is changed at
        // index level.
        return CONTINUE;
    }

    /**
     * Remember the page we are on.
     * <BR>Search for a color related data element.
     * <BR>Convert it to the desired colorspace.
     */
    public int onKey(PDFName key, PDFAbstractDictionary dict) throws PDFException {
        // On a page only /Resources is followed, so currentPage grows by one per page visited.
        if (dict instanceof PDFPage) {
            // On page, traverse only inheritance, i.e. /Resources
            if (!key.equals(PDFName.RESOURCES)) {
                return SKIP;
            }
            currentPage++;
        }
        
        // Parent, Contents, Font, ProcSet and ExtGState return SKIP so their subtrees are skipped.
        // SKIP is also returned after each handled colorspace below, and CONTINUE lets the traversal
        // go on. Following /Parent would climb back into the page tree.
        if (key.equals(PDFName.PARENT)) {
            return SKIP;
        } 
        else if (key.equals(PDFName.CONTENTS)) {
            // either pages or form xobjects
            return SKIP;
        }        
        else if (key.equals(PDFName.FONT)) {
            return SKIP;
        }        
        else if (key.equals(PDFName.PROCSET)) {
            return SKIP;
        } 
        else if (key.equals(PDFName.EXTGSTATE)) {
        		return SKIP;
        }
        else if (key.equals(PDFName.MATRIX)) {
            // getImediate reads the raw entry. A referenced matrix is resolved and stored directly
            // in its place. A direct matrix falls through to the final return CONTINUE.
            PDFObject value = dict.getImediate(key);
            if (value instanceof PDFReference) {
                PDFObject resolved = ((PDFReference)value).resolve();
                dict.put(key, resolved);
                return CONTINUE;
            }
        }
        // handle shading, traverse children
        else if (key.equals(PDFName.SHADING)) {
            // Both outcomes return SKIP. A dictionary has each of its entries converted by
            // convertShadings, and anything else is left as it is.
            PDFObject value = dict.get(key);
            if (value instanceof PDFDictionary) {
                convertShadings((PDFDictionary)value);
                // handled "all" shadings of this "key" so skip child
                return SKIP;
            }
            // shading should be PDFDictionary, anything else is skipped
            // but not removed
            return SKIP;
        }
        // handle pattern, traverse children
        else if (key.equals(PDFName.PATTERN)) {
            // Only shading patterns are converted. The looked-up value is put back under the key,
            // and 0 lets the traversal descend into it.
            PDFObject value = dict.get(key);
            if (value instanceof PDFDictionary) {
                convertPattern((PDFDictionary)value);
            }
            dict.put(key, value);
            return CONTINUE;
        }        
        // handle ColorSpace dictionary
        else if (key.equals(PDFName.COLORSPACE)) {
            // A dictionary here is a resource map of named spaces. An array is the inline
            // /ColorSpace of the dictionary holding the key, e.g. an image.
            PDFObject value = dict.get(key);
            if (value instanceof PDFDictionary) {
                convertSpotColors((PDFDictionary)value);
            }
            else if (value instanceof PDFArray) {
                PDFArray array = (PDFArray)value;
                PDFObject newspace = convertColorSpaceOnce((PDFObject)array);
                
                boolean dictIsImage = false;
                boolean oldspaceIsSeparation = false;
                boolean newspaceIsIndexed = false;
                
                PDFObject subtype = dict.get(PDFName.SUBTYPE);
                if(subtype != null && subtype instanceof PDFName && ((PDFName)subtype).equals(PDFName.IMAGE))
                {
                    dictIsImage = true;
                }
                
                if(array.get(0) instanceof PDFName && ((PDFName)array.get(0)).equals(PDFName.SEPARATION))
                {
                    oldspaceIsSeparation = true;
                }
                else if(oldSpaces.containsKey(array))
                {
                    // a shared separation space already replaced by an indexed space
                    PDFObject original = pdf_m.resolve((PDFObject)oldSpaces.get(array));
                    if(original instanceof PDFArray && PDFName.SEPARATION.equals(((PDFArray)original).get(0)))
                    {
                        oldspaceIsSeparation = true;
                        newspaceIsIndexed = true;
                    }
                }
                
                if(newspace instanceof PDFIndexedColorSpace)
                {
                    newspaceIsIndexed = true;
                }
                
                // a separation image now using an indexed space needs
                // its decode range scaled to the index range
                if(dictIsImage && oldspaceIsSeparation && newspaceIsIndexed && !scaledImages.containsKey(dict))
                {
                    // factor is 2^bpc - 1, so with 8 bits the default Decode [0 1] becomes [0 255]
                    // and with 2 bits [0 3]. A missing /Decode starts from [0 1]. A missing
                    // BitsPerComponent, or any value other than 1, 2, 4 or 8, throws.
                    int factor;
                    PDFObject obj = dict.get(PDFName.DECODE);
                    PDFArray decode; 
                    if(obj != null && obj instanceof PDFArray)
                    {
                        decode = (PDFArray) obj;
                    }
                    else
                    {
                        decode = new PDFArray();
                        decode.put(0, PDFInteger.ZERO);
                        decode.put(1, PDFInteger.ONE);
                    }
                    
                    obj = dict.get(PDFName.BITSPERCOMPONENT);
                    if(obj != null && obj instanceof PDFNumber){
                        int bpc = (int) ((PDFNumber)obj).getInt();
                        switch(bpc){
                            case 1: factor = 1; break;
                            case 2: factor = 3; break;
                            case 4: factor = 15; break;
                            case 8: factor = 255; break;
                            default: throw new PDFException("BitsPerComponent out of range");
                        }
                    }
                    else {
                        throw new PDFException("Found an Image without required BitsPerComponent field");
                    }
                    
                    // Both entries are read with getInt and scaled, so an inverted [1 0] at 8 bits
                    // becomes [255 0].
                    int low = (int) ((PDFNumber) decode.get(0)).getInt();
                    int high = (int) ((PDFNumber) decode.get(1)).getInt();
                    decode.replace(0, PDFInteger.getInstance(low * factor));
                    decode.replace(1, PDFInteger.getInstance(high * factor));
                    dict.put(PDFName.DECODE, decode);
                    scaledImages.put(dict, dict);
                }
                
                // Shading dictionaries are skipped here because convertShading rewrites their
                // space and function together.
                if (newspace!=null                          // converted
                    && !PDFShadingFactory.isInstance(dict)  // !shading
                ) {
                    // set value
                    if (newspace instanceof PDFConstantObject){
                        // A constant object is wrapped in a PDFMantleObject before the
                        // PDFNormalObject casts below.
                        newspace = new PDFMantleObject((PDFConstantObject)newspace);
                    }
                    // array may be indirect, so replace contents of
                    // array, otherwise it is a direct value
                    if (array.isIndirect()) {
                        // Replacing an indirect array in place makes every reference to it see the
                        // new space. A direct one instead gets a new indirect object, and the key
                        // is pointed at its reference.
                        pdf_m.replaceObject((PDFNormalObject)newspace, array);
                    }
                    else {
                        PDFReference ref = pdf_m.createNewReference((PDFNormalObject)newspace);
                        dict.put(key, ref);
                    }
                }
            }
            // handled colorspace so skip child
            return SKIP;
        }        
        
        return CONTINUE;
    }
    
    /**
     * Converts every named space of a /ColorSpace resource dictionary, replacing converted
     * entries, and collects Indexed spaces for the content stream step.
     */
    private void convertSpotColors(PDFDictionary colorspaces)
        throws PDFException 
    {
        Enumeration e = colorspaces.keys();
        while (e.hasMoreElements()) {
            PDFName key = (PDFName)e.nextElement();
            trace("Converting Name: ", new Object[]{key}, 2);
            PDFObject value = colorspaces.get(key);
            boolean valueIsIndexSpace = false;
            
            // The check is on the value as returned by get. Only an array whose first entry is
            // /Indexed counts.
            if(value instanceof PDFArray && ((PDFArray)value).get(0).equals(PDFName.INDEXED))
                valueIsIndexSpace = true;
            // Keys of oldSpaces are Indexed spaces produced from non-Indexed originals. An Indexed
            // entry found among them is such a product, so it is collected.
            if(oldSpaces.containsKey(value) && valueIsIndexSpace)
                indexedSpaces.addElement(value);
            
            trace("value is indexed " + valueIsIndexSpace, new Object[0], 2);
            PDFObject newspace = convertColorSpaceOnce(value);
            if (newspace!=null) {
                // add converted Indexed base color to list
                if (newspace instanceof PDFIndexedColorSpace && !valueIsIndexSpace) {
                    indexedSpaces.addElement(newspace);
                }
                // set value
                if (newspace instanceof PDFConstantObject){
                    newspace = new PDFMantleObject((PDFConstantObject)newspace);
                }
                // array may be indirect, so replace contents of
                // dictionary, otherwise it is a direct value
                if (value.isIndirect()) {
                    pdf_m.replaceObject((PDFNormalObject)newspace, (PDFNormalObject)value);
                }
                else {
                    PDFReference ref = pdf_m.createNewReference((PDFNormalObject)newspace);
                    colorspaces.put(key, ref);
                }
            }
        }
    }    

    
    
    /**
     * Converts every entry of a /Shading resource dictionary in place.
     */
    private void convertShadings(PDFDictionary shadings)
        throws PDFException 
    {
        Enumeration e = shadings.keys();
        while (e.hasMoreElements()) {
            PDFName key = (PDFName)e.nextElement();
            trace("Converting Name: ", new Object[]{key}, 1);
            PDFObject value = shadings.get(key);
            convertShading(value);
        }
    }
    
    /**
     * Only shading patterns are touched. Other pattern entries keep their value.
     */
    private void convertPattern(PDFDictionary pattern) 
        throws PDFException 
    {
        Enumeration e = pattern.keys();
        while (e.hasMoreElements()) {
            PDFName key = (PDFName)e.nextElement();
            trace("Converting Pattern:", new Object[]{key}, 1);
            PDFObject value = pattern.get(key);
            if (ShadingPatternDict.isInstance(value)) {
                ShadingPatternDict shadingPattern = ShadingPatternDict.getInstance(value);
                PDFObject shading = (PDFObject)shadingPattern.getShading();
                convertShading(shading);
                // the shading pattern is written back to the dictionary
                pattern.put(key, shadingPattern);
            }            
        }
    }


    //------------------------------------------------------------------
    // convert colorspace one time methods
    // =========================================================================
    // from here: convert only if !contained in convertedSpace
    // =========================================================================

    // add every converted space to this
    private Vector convertedSpaces = null;
    
    // to find out which colorspaces were converted
    private Hashtable oldSpaces = new Hashtable();
    
    /**
     * convert one color space only after that behave
     * as if this space does not need to be checked anymore.
     * <BR>to prevent endless conversions inside indexed spaces.
     * @return Converted color space, else null
     */
    private PDFObject convertColorSpaceOnce(PDFObject cso)
        throws PDFException 
    {
        if (convertedSpaces==null) {
            convertedSpaces = new Vector();
        }
        // Vector.contains compares by equals. A space equal to an earlier result is never
        // converted again, which stops Indexed bases from being converted over and over.
        if (convertedSpaces.contains(cso)) {
            return null;
        }
        PDFObject ncso = convertColorSpace(cso);
        if (ncso!=null) {
            convertedSpaces.addElement(ncso);
            
            boolean csoIsIndexSpace = false;
            
            if(cso instanceof PDFArray && ((PDFArray)cso).get(0).equals(PDFName.INDEXED))
                csoIsIndexSpace=true;
            
            trace("cso is indexed " + csoIsIndexSpace, new Object[0], 2);
            
            if(ncso instanceof PDFIndexedColorSpace && !csoIsIndexSpace)
            {
                trace("something entered to oldspaces", new Object[0], 2);
                // New Indexed space maps to its original. convertShading uses this to get back to
                // the original and its tint transform.
                oldSpaces.put(ncso, cso);
            }
            
        }
        return ncso;
    }

    /**
     * set when a DeviceN to CMYK conversion was detected but not done
     */
    private boolean undoneDeviceNToCMYKconversion = false;

    public boolean leftDeviceNtoCMYKConversion() {
        return undoneDeviceNToCMYKconversion;
    }

    private boolean deviceNWithDuplicateComponents = false;

    public boolean hasDeviceNWithDuplicateComponents() {
        return deviceNWithDuplicateComponents;
    }

   /**
    * convert a color space
    * @return Converted color space, else null
    */
    private PDFObject convertColorSpace(PDFObject cso)
        throws PDFException 
    {
        // References are resolved first. Names such as /DeviceCMYK, and arrays with fewer than two
        // entries, give null.
        cso = pdf_m.resolve(cso);
        // now only arrays
        if (cso instanceof PDFArray) {
            // possible replacement
            PDFArray cs = (PDFArray)cso;
            // array must contain at least two elements
            if (cs.size()>1 && cs.get(0) instanceof PDFName) {
                if (cs.get(0).equals(PDFName.SEPARATION)) {
                    // Convert Separation color space
                    //
                    // [/Separation /xyz altcs tintTransform]
                    PDFSeparationColorSpace scs = new PDFSeparationColorSpace(cs);
                    return colorTable_m.getColorSpace(scs);
                }
                else if (cs.get(0).equals(PDFName.DEVICEN)) {
                    // Convert DeviceN color space
                    PDFDeviceNColorSpace dncs = new PDFDeviceNColorSpace(cs);
                    // Returning null leaves the DeviceN space unchanged. The flag tells the caller
                    // to run the content stream step.
                    if (colorTable_m.isConvertedToCMYK(dncs)) {
                        // return null on conversion to CMYK-DeviceN-spaces in
                        // order to allow a transformation the next step
                        undoneDeviceNToCMYKconversion = true;
                        trace("A conversion from DeviceN to CMYK is detected", new Object[0], 0);
                        trace("Conversion attempt in the next step", new Object[0], 0);
                        return null;
                    }
                    else {
                        PDFSpecialColorSpace newCS = colorTable_m.getColorSpace(dncs);
                        // The flag is sticky: once set, later DeviceN results are not checked
                        // again.
                        if (!deviceNWithDuplicateComponents &&
                        (newCS instanceof PDFDeviceNColorSpace)) {
                            dncs = (PDFDeviceNColorSpace)newCS;
                            if (dncs.containsDuplicateColors()) {
                                deviceNWithDuplicateComponents = true;
                            }
                        }
                        return newCS;
                    }
                }
                else if (cs.get(0).equals(PDFName.INDEXED)) {
                    // Convert Indexed base color space
                    PDFIndexedColorSpace ics = new PDFIndexedColorSpace(cs);
                    // Failures of getBase, e.g. no base or a dictionary base, are swallowed so the
                    // base and lookup handling below still runs.
                    try {
                        PDFColorSpace base = ics.getBase();
                        if (base instanceof PDFDeviceNColorSpace) {
                            PDFDeviceNColorSpace dncs = (PDFDeviceNColorSpace)base;
                            if (colorTable_m.isConvertedToCMYK(dncs)) {
                                ics.convertToCMYK();
                            }
                        }
                    }
                    catch (PDFException ex) {
                        // a bug when base is not specified or is dictionary
                        // ignore at this point
                    }
                    // The base goes through convertColorSpaceOnce, so a base that is itself an
                    // earlier result is left alone.
                    PDFObject ncs = ics.get(1);
                    ncs = convertColorSpaceOnce(ncs);
                    if (ncs!=null) { // not disposed
                        // PDF does not allow an Indexed base inside an Indexed space. The two
                        // lookup tables are composed instead, and the new space's base is taken
                        // over.
                        if(ncs instanceof PDFIndexedColorSpace)
                        {
                            // Converting base of indexed space didn't work
                            // => Replacing by new lookup table
                            PDFIndexedColorSpace newCS = (PDFIndexedColorSpace)ncs;
                            PDFObject basecs = newCS.get(1);
                            int hival = ics.getHighVal();
                            int baseComponents = newCS.getBase().getComponents();
                            byte oldLookup[] = ics.getLookupTable();
                            byte baseLookup[] = newCS.getLookupTable();
                            // Sized like the base lookup. Entries above (hival+1)*baseComponents
                            // stay zero.
                            byte newLookup[] = new byte[baseLookup.length];
                            int i, newOffset, oldOffset, j;
                            for (i=0;i<=hival;i++) {
                            	newOffset = baseComponents*i;
                                // 0xFF & turns the signed byte into 0..255. oldLookup is read one
                                // byte per index, i.e. as a one-component table. Example with
                                // baseComponents 4: oldLookup[2] = 128 gives newOffset 8 and
                                // oldOffset 512, so baseLookup[512..515] lands in
                                // newLookup[8..11].
                                oldOffset = baseComponents*(0xFF & oldLookup[i]);
                                for (j=0; j<baseComponents; j++) {
                                    newLookup[newOffset+j] = baseLookup[oldOffset+j];
                                }
                            }
                            PDFString lookup = new PDFString(newLookup);
                            ics.replace(1, basecs);
                            ics.replace(3, lookup);
                        }
                        else ics.replace(1, ncs);
                    }
                    // Only a modified space is returned. Otherwise null, so the caller replaces
                    // nothing.
                    if (ics.isModified()) return ics;
                }
            }
        }
        return null;
    }

    /**
     * convert the color space of a shading dictionary and adapt
     * its function where needed.
     */
    private void convertShading(PDFObject shadingDict)
        throws PDFException 
    {
        trace("convertShading: ", new Object[]{ArtCom.getClassName(shadingDict.getClass())}, 2);
        // get colorspace
        if (PDFShadingFactory.isInstance(shadingDict)) {
            PDFShadingDictionary sd = PDFShadingFactory.getInstance(shadingDict);
            PDFObject colorSpace = sd.getColorSpaceAsPDFObject();
            
            // A shading whose space was already swapped for a generated Indexed space is traced
            // back to the original.
            if(oldSpaces.containsKey(colorSpace))
            {
                colorSpace = (PDFObject)oldSpaces.get(colorSpace);
                trace("this was another colorspace before traversing: ", new Object[0], 0);
            }
            
            // not dereferenced
            PDFObject newColorSpace;
            newColorSpace = convertColorSpaceOnce(colorSpace);
            if (newColorSpace!=null) {
                // The Indexed result is not installed. Instead the shading function is combined
                // with the original's tint transform, and the space is set to the original's
                // alternate.
                if (newColorSpace instanceof PDFIndexedColorSpace) {
                    colorSpace = pdf_m.resolve(colorSpace);
                    PDFColorSpace oldcs = PDFColorSpaceFactory.createColorSpace(colorSpace);
                    // if no transformable space is found here,
                    // look it up in the old spaces
                    if(!(oldcs instanceof PDFTransformableColorSpace)) {
                        // oldcs is not transformable when it was built from a generated Indexed
                        // space. oldSpaces gives back the original it came from.
                        PDFObject o = (PDFObject) oldSpaces.get(oldcs);
                        oldcs = PDFColorSpaceFactory.createColorSpace(o);
                    }
                    // check if color space is transformable
                    if (!(oldcs instanceof PDFTransformableColorSpace)) {
                        // Without a tint transform the function cannot be rebuilt, so the whole
                        // conversion fails.
                        throw ((PDFObject)oldcs).err("Shading colorspace is not transformable. ");
                    }
                    PDFFunction newShadeFunction, shadeFunction, tintTransform 
                        = ((PDFTransformableColorSpace)oldcs).getTintTransferFunction();
                    // Without /Function the tint transform alone is used. The empty Type4 function
                    // only feeds the trace below.
                    if (sd.known(PDFName.FUNCTION)) {
                        shadeFunction = sd.getFunction();
                        newShadeFunction = PDFFunctionFactory.concatFunctions(shadeFunction, tintTransform);
                    }
                    else {
                        shadeFunction = new PDFFunctionType4("{}", 1, 1);
                        newShadeFunction = tintTransform;
                    }
                    trace("function: " , new Object[]{shadeFunction}, 2);
                    // C1[0] is moved 0.005 towards the middle: 0.8 becomes 0.795, 0.3 becomes
                    // 0.305, and 0.5 becomes 0.505.
                    if (newShadeFunction instanceof PDFFunctionType2) {
                        // shift the first C1 component slightly
                        trace("changing constant shading function:", new Object[]{newShadeFunction}, 2);
                        PDFFunctionType2 f = (PDFFunctionType2)newShadeFunction;
                        PDFArray C1 =f.getC1();
                        double c10 = ((PDFNumber)C1.get(0)).getDouble();
                        if (c10>0.5) {
                            c10 -= 0.005;
                        }
                        else {
                            c10 += 0.005;
                        }
                        C1.replace(0, PDFNumber.get(c10));
                        f.setC1(C1);
                    }
                    // The combined function is stored as a new indirect object, and /Function
                    // points at it.
                    PDFReference ref = pdf_m.createNewReference((PDFNormalObject)newShadeFunction);
                    if (shadingDict instanceof PDFAbstractDictionary) {
                        ((PDFAbstractDictionary)shadingDict).put(PDFName.FUNCTION, ref);
                    }
                    PDFColorSpace altcs = ((PDFTransformableColorSpace)oldcs).getAlternativeColorSpace();
                    
                    if (shadingDict instanceof PDFAbstractDictionary) {
                    	((PDFAbstractDictionary)shadingDict).put(PDFName.COLORSPACE, (PDFObject)altcs);
                    }
                }
                else {
                    // another colorspace
                    newColorSpace = convertColorSpaceOnce(colorSpace);
                    if (newColorSpace!=null) {
                        // set value
                        if (colorSpace.isIndirect()) {
                            // replace indirect
                            pdf_m.replaceObject((PDFNormalObject)newColorSpace, (PDFNormalObject)colorSpace);
                        }
                        else {
                            PDFReference ref = pdf_m.createNewReference((PDFNormalObject)newColorSpace);
                            if (shadingDict instanceof PDFAbstractDictionary) {
                                ((PDFAbstractDictionary)shadingDict).put(PDFName.COLORSPACE, ref);
                            }
                        }
                    }
                    else {
                        PDFNormalizerVisitor.traverseObject(pdf_m, colorSpace);
                        trace("replaced by null?", new Object[]{colorSpace}, 0);
                        Enumeration e = oldSpaces.keys();
                        while (e.hasMoreElements()) {
                            
                            PDFObject key = (PDFObject) e.nextElement();
                            PDFObject value = (PDFObject) oldSpaces.get(key);
                            PDFNormalizerVisitor.traverseObject(pdf_m, key);
                            PDFNormalizerVisitor.traverseObject(pdf_m, value);
                            
                            trace("key: ", new Object[]{key}, 0);
                            trace("value: ", new Object[]{value}, 0);
                        }
                    }
                }
            }
            
            // not converted
            else {
                // Named spaces such as /DeviceRGB are left alone.
                if (!(colorSpace instanceof PDFArray)) 
                    return;
              
                PDFArray cs = (PDFArray)colorSpace;
                // A DeviceN space bound for CMYK was left unconverted by convertColorSpace. Here
                // its tint transform is combined with the shading function, or used alone when
                // there is no /Function, and the space becomes the DeviceN alternate.
                if (cs.get(0).equals(PDFName.DEVICEN)) {
                    PDFDeviceNColorSpace dncs = new PDFDeviceNColorSpace(cs);
                    if (colorTable_m.isConvertedToCMYK(dncs)) {
                        trace("Trying to convert DeviceN shade to CMYK by concating two functions", new Object[0], 0);
                        PDFFunction shadeFunction = sd.getFunction();
                        PDFFunction tintTransform = dncs.getTintTransferFunction();
                        PDFFunction newShadeFunction;
                        if (shadeFunction==null) {
                            newShadeFunction = tintTransform;
                        }
                        else {
                            newShadeFunction = PDFFunctionFactory.concatFunctions(shadeFunction, tintTransform);
                        }
                        PDFReference ref = pdf_m.createNewReference((PDFNormalObject)newShadeFunction);
                        if (shadingDict instanceof PDFAbstractDictionary) {
                            ((PDFAbstractDictionary)shadingDict).put(PDFName.FUNCTION, ref);
                        }
                      
                        PDFColorSpace altcs = dncs.getAlternativeColorSpace();
                        if (shadingDict instanceof PDFAbstractDictionary) {
                        	((PDFAbstractDictionary)shadingDict).put(PDFName.COLORSPACE, (PDFObject)altcs);
                        }
                    }
                }
            }
        }
        else {
            // else there is something wrong with dictionary, ignore
            trace("not a shading dict", new Object[0], 2);
        }
    }

    private static int TRACELEVEL = 0;
    
    private static void trace(String msg, Object[] parameter, int level) {
        // Only messages with level <= TRACELEVEL reach System.err. At 0 only level-0 messages
        // print.
        if (level<=TRACELEVEL) {
            String message = "[MapColorsVisitor] " + msg;
            for (int i = 0; i < parameter.length; i++) {
                Object object = parameter[i];
                message = message + " " + object;
            }
            System.err.println(message);
        }
        
    }
}

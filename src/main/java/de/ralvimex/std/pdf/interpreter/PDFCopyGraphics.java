/*
 * Re-emits content-stream operators into a new content stream and copies each named resource they
 * use into a target resource dictionary, renaming it there when needed. Each overriding method
 * looks the name up in the source resources passed with the call and stores that object in the
 * target through putResource. It then forwards the operator to the wrapped
 * PDFBaseContentGenerator, using the target name in place of the source name. A Hashtable of
 * PDFObjDeepEqlWrapper keys, seeded from the target at construction, lets an object already in the
 * target, or copied earlier, be reused instead of added again. Calls that carry no resource names
 * go straight through PDFFilterGraphics.
 */
package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.ColorSpaceWOAdditionalParameters;
import de.ralvimex.std.pdf.objects.InlineImage;
import de.ralvimex.std.pdf.objects.PDFAbstractDictionary;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;

import java.util.Enumeration;
import java.util.Hashtable;

public class PDFCopyGraphics extends PDFFilterGraphics {
	
	/**
	 * Checked together with PDFName.COLORSPACE in beginInlineImageData, so either colour-space key
	 * constant is recognized among inline image operands.
	 */
	private static final PDFName CS = InlineImage.COLORSPACE;
	
	/**
	 * Maps a PDFObjDeepEqlWrapper around a resource object to the PDFName it has in the target;
	 * filled by initReverseResources and then by putResource, and shared by all categories, since
	 * the key is only the wrapped object.
	 */
	private Hashtable reverseResources=new Hashtable();
	/**
	 * Target resources that receive the copies; every call forwarded to g passes this instead of
	 * the per-call source resources.
	 */
	private PDFResources resources;

	/**
	 * The content stream becomes the PDFBaseContentGenerator g; resources must be assigned before
	 * initReverseResources, which reads it.
	 */
	public PDFCopyGraphics(PDFStream content, PDFResources resources, PDFResources pageResources) throws PDFException {
		super(new PDFBaseContentGenerator(content),pageResources);
		this.resources=resources;
		initReverseResources();
	}

	/**
	 * Same as the stream constructor, but the generator is built from an array of content streams.
	 */
	public PDFCopyGraphics(PDFArray contentArray, PDFResources resources, PDFResources pageResources) throws PDFException {
		super(new PDFBaseContentGenerator(contentArray),pageResources);
		this.resources=resources;
		initReverseResources();
	}

	// Maps every resource already present in the target to its name, so equal resources are reused
	private void initReverseResources() {
		Enumeration e=resources.keys();
		while(e.hasMoreElements()){
			// Each top-level entry is a resource category; entries that are not dictionaries are
			// skipped and contribute nothing to the map.
			PDFObject memberobj=resources.get((PDFName) e.nextElement());
			if (memberobj instanceof PDFAbstractDictionary){
				PDFAbstractDictionary member=(PDFAbstractDictionary) memberobj;
				Enumeration e2=member.keys();
				while (e2.hasMoreElements()){
					PDFName key=(PDFName) e2.nextElement();
					PDFObject value=member.get(key);
					
					PDFObjDeepEqlWrapper wrapper=new PDFObjDeepEqlWrapper(value);
					// If two names in the target hold equal objects, the one enumerated last
					// overwrites the earlier mapping.
					reverseResources.put(wrapper,key);
				}
			}
		}	
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFFilterGraphics#setFillingColorSpace(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFName)
	 */
	public void setFillingColorSpace(PDFResources pResources, PDFName colorSpace) throws PDFException {
		// Names accepted by ColorSpaceWOAdditionalParameters.isInstance need no resource entry and
		// are forwarded unchanged; any other name is copied and replaced by its name in the
		// target.
		if (ColorSpaceWOAdditionalParameters.isInstance(colorSpace)){
			g.setFillingColorSpace(resources,colorSpace);
		} else {
			PDFName newColorSpace=copyResource(pResources,colorSpace,PDFResources.KEY_ColorSpace,resources);
			g.setFillingColorSpace(resources,newColorSpace);
		}
		
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFFilterGraphics#setStrokingColorSpace(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFName)
	 */
	public void setStrokingColorSpace(PDFResources pResources, PDFName colorSpace) throws PDFException {
		// Same split as setFillingColorSpace, for the stroking colour space.
		if (ColorSpaceWOAdditionalParameters.isInstance(colorSpace)){
			g.setStrokingColorSpace(resources,colorSpace);			
		} else{
			PDFName newColorSpace=copyResource(pResources,colorSpace,PDFResources.KEY_ColorSpace,resources);
			g.setStrokingColorSpace(resources,newColorSpace);
		}
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFFilterGraphics#setSpecialFillingColor(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFArray)
	 */
	public void setSpecialFillingColor(PDFResources pResources, PDFArray color) throws PDFException {
		// A name as the last operand is taken as a pattern; the guard skips empty arrays, and
		// replace edits the caller's array in place, so afterwards it holds the target name.
		if (color.size() >= 1 && color.get(color.size()-1) instanceof PDFName){
			//Pattern muss kopiert werden
			PDFName patternName=(PDFName) color.get(color.size()-1);
			PDFName newPatternName=copyResource(pResources,patternName,PDFResources.KEY_Pattern,resources);
			color.replace(color.size()-1,newPatternName);
		}
		g.setSpecialFillingColor(resources,color);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFFilterGraphics#setSpecialStrokingColor(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFArray)
	 */
	public void setSpecialStrokingColor(PDFResources pResources, PDFArray color) throws PDFException {
		// Same in-place pattern renaming as setSpecialFillingColor, for stroking.
		if (color.size() >= 1 && color.get(color.size()-1) instanceof PDFName){
			//Pattern muss kopiert werden
			PDFName patternName=(PDFName) color.get(color.size()-1);
			PDFName newPatternName=copyResource(pResources,patternName,PDFResources.KEY_Pattern,resources);
			color.replace(color.size()-1,newPatternName);
		}
		g.setSpecialStrokingColor(resources,color);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFFilterGraphics#selectFont(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFName, de.ralvimex.std.pdf.objects.PDFNumber)
	 */
	public void selectFont(PDFResources pResources, PDFName font, PDFNumber size) throws PDFException {
		// The size operand is passed through untouched; only the font name is mapped.
		PDFName newFont=copyResource(pResources,font,PDFResources.KEY_Font,resources);
		g.selectFont(resources,newFont,size);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFFilterGraphics#setGState(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFName)
	 */
	public void setGState(PDFResources pResources, PDFName gstate) throws PDFException {
		PDFName newGState=copyResource(pResources,gstate,PDFResources.KEY_ExtGState,resources);
		g.setGState(resources,newGState);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFFilterGraphics#doXObject(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFName)
	 */
	public void doXObject(PDFResources pResources, PDFName xobject) throws PDFException {
		// The XObject is stored in the target under whatever name putResource returns, which may
		// differ from the source name.
		PDFName newXName=copyResource(pResources,xobject,PDFResources.KEY_XObject,resources);
		g.doXObject(resources,newXName);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFFilterGraphics#shadingFill(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFName)
	 */
	public void shadingFill(PDFResources pResources, PDFName shadingName) throws PDFException {
		PDFName newSName=copyResource(pResources,shadingName,PDFResources.KEY_Shading,resources);
		g.shadingFill(resources,newSName);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFFilterGraphics#beginMarkedContentWithPropertyList(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFName, de.ralvimex.std.pdf.objects.PDFObject)
	 */
	public void beginMarkedContentWithPropertyList(PDFResources pResources, PDFName tag, PDFObject properties) throws PDFException {
		// Properties may be a name or an inline object; only a name refers to a Properties
		// resource and is copied, other objects go through as given.
		if (properties instanceof PDFName){
			PDFName newProperties=copyResource(pResources,(PDFName)properties,PDFResources.KEY_Properties,resources);
			g.beginMarkedContentWithPropertyList(resources,tag,newProperties);
		} else {
			g.beginMarkedContentWithPropertyList(resources,tag,properties);
		}
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFFilterGraphics#defineMarkedContentPointWithProperties(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFName, de.ralvimex.std.pdf.objects.PDFObject)
	 */
	public void defineMarkedContentPointWithProperties(PDFResources pResources, PDFName tag, PDFObject properties) throws PDFException {
		if (properties instanceof PDFName){
			PDFName newProperties=copyResource(pResources,(PDFName)properties,PDFResources.KEY_Properties,resources);
			g.defineMarkedContentPointWithProperties(resources,tag,newProperties);
		} else {
			g.defineMarkedContentPointWithProperties(resources,tag,properties);
		}
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFFilterGraphics#beginInlineImageData(de.ralvimex.std.pdf.objects.PDFResources, de.ralvimex.std.pdf.objects.PDFArray)
	 */
	public void beginInlineImageData(PDFResources pResources, PDFArray imageoperands) throws PDFException {
	    // The bound size()-1 keeps i+1 in range, so a key in the last position has no value read;
	    // for operands of size 0 or 1 the loop does not run.
	    for (int i=0;i<imageoperands.size()-1;i++){
	        PDFObject operand=imageoperands.get(i);
	        
	        if (operand.equals(CS) || operand.equals(PDFName.COLORSPACE)){
	            PDFObject csobj=imageoperands.get(i+1);
	            if (csobj instanceof PDFName){
	                // Abbreviated names are expanded first so they get the same isInstance test as
	                // full colour-space names.
	                PDFName csname=mapInlineImageColorSpace((PDFName)csobj);
	            	if (!ColorSpaceWOAdditionalParameters.isInstance(csname)){
	            		// Colorspace muss ersetzt werden
	            		try {
		                    // The operands are cloned so the caller's array keeps the source name,
		                    // unlike the in-place edit in setSpecial*Color.
		                    PDFArray newImageOps=(PDFArray)imageoperands.clone();
		                    
		                    PDFName newColorSpace=copyResource(pResources,csname,PDFResources.KEY_ColorSpace,resources);
		                    newImageOps.replace(i+1,newColorSpace);
		                    
		                    g.beginInlineImageData(resources,newImageOps);
		                    // Returns after the first colour space that needed copying; later
		                    // entries in the operands are not examined.
		                    return;
		                } catch (CloneNotSupportedException ce) {
		                    // Clone failure is turned into an unchecked exception, since this
		                    // method only declares PDFException.
		                    throw new RuntimeException("can not clone array"+ce);
		                }
	            	}
	            }
	        }
	    }
	    
		// Reached when no operand pair named a colour space that needed copying; the original
		// array is forwarded.
		g.beginInlineImageData(resources,imageoperands);
	}

	/**
	 * Maps the abbreviations G, RGB and CMYK to DEVICEGRAY, DEVICERGB and DEVICECMYK; any other
	 * name is returned as it came, e.g. a named colour space stays unchanged.
	 */
	private PDFName mapInlineImageColorSpace(PDFName name) {
	    if (name.equals(PDFName.G)){
	        return PDFName.DEVICEGRAY;
	    } else if (name.getString().equals("RGB")){
	        return PDFName.DEVICERGB;
	    } else if (name.getString().equals("CMYK")){
	        return PDFName.DEVICECMYK;
	    } else return name;
	}

	/**
	 * Resolves the name in the given source category (getResource may throw
	 * PDFInvalidObjectException) and hands the object to putResource, returning the name it has in
	 * the target.
	 */
	private PDFName copyResource(PDFResources source, PDFName name, PDFName category, PDFResources target) throws PDFInvalidObjectException {
		
		PDFObject resource=source.getResource(category,name);

		return putResource(resource,category,target);
	}

	/**
	 * On a map hit the existing target name is reused; on a miss target.putResource chooses the
	 * name and the pair is recorded. Example: a font used in two selectFont calls is added once,
	 * and the second call gets the same name back.
	 */
	private PDFName putResource(PDFObject resource, PDFName category, PDFResources target) {
		PDFName newName=null;
		PDFObjDeepEqlWrapper wrapper=new PDFObjDeepEqlWrapper(resource);
		newName=(PDFName) reverseResources.get(wrapper);
		
		if (newName == null){
			newName=target.putResource(category,resource);
			
			reverseResources.put(wrapper,newName);
		}
		
		return newName;
	}

	
	/**
	 * Only the wrapped generator is closed; every copied resource was already written to the
	 * target when its operator was handled.
	 */
	public void close() throws PDFException {
		g.close();
	}
	
	/**
	 * Both constructors set g to a PDFBaseContentGenerator, so this cast holds unless a subclass
	 * reassigns the protected field g.
	 */
	public PDFBaseContentGenerator getPDFBaseContentGenerator(){
		return (PDFBaseContentGenerator)g;
	}

}

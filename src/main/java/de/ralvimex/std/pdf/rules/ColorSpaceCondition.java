/*
 * Matches a content object whose color space satisfies an inner composite condition that works on
 * PDFColorSpace subjects. Text and path objects match if either the fill or the stroke color space
 * passes. Image XObjects, shadings and inline images test the color space of their descriptor.
 * Non-image XObjects and any other content type never match.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.rules.CompositeCondition;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

public class ColorSpaceCondition extends Condition {

	private CompositeCondition colorSpaceCondition = new CompositeCondition();
	
	public ColorSpaceCondition () {
		// The inner composite is told its subjects are PDFColorSpace objects; that class is loaded
		// and cached on first use.
		colorSpaceCondition.setSubjectType(pdfColorSpaceClass != null ? pdfColorSpaceClass : (pdfColorSpaceClass = loadClass("de.ralvimex.std.pdf.color.PDFColorSpace")));
	}	

	static Class pdfColorSpaceClass;
	static Class contentObjectClass;

    static Class loadClass(String className) {
        try {
            return Class.forName( className );
        } catch( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }

	public Object createCopy() {
		// The copy receives the inner composite's createCopy result instead of sharing this
		// instance's composite.
		ColorSpaceCondition result = new ColorSpaceCondition();
		result.setColorSpaceCondition((CompositeCondition)colorSpaceCondition.createCopy());
		return result;
	}


	public CompositeCondition getColorSpaceCondition() {
		return colorSpaceCondition;
	}

	
	public boolean matches(Subject subject) throws Exception {
		ContentObject content = (ContentObject)subject;
		if (content instanceof TextObject) {
			TextObject text = (TextObject)content;
			PDFColor color = text.getDescriptor().getFillColor();
			// Fill is checked first; the stroke color is only examined if the fill color space
			// does not match.
			if (colorSpaceCondition.matches(color.getColorSpace())){
				return true;
			}
			color = text.getDescriptor().getStrokeColor();
			if (colorSpaceCondition.matches(color.getColorSpace())){
				return true;
			}
		} else 
		if (content instanceof PathObject) {
			PathObject path = (PathObject)content;
			PDFColor color = path.getDescriptor().getFillColor();
			if (colorSpaceCondition.matches(color.getColorSpace())){
				return true;
			}
			color = path.getDescriptor().getStrokeColor();
			if (colorSpaceCondition.matches(color.getColorSpace())){
				return true;
			}
		} else 
		if (content instanceof XObject) {
			XObject xObject = (XObject)content;
			// Only image XObjects are tested; any other XObject falls through to false.
			if (xObject.isImage()){
				XObject.ImageXObjectDescriptor descriptor = (XObject.ImageXObjectDescriptor)xObject.getDescriptorBean();
				return colorSpaceCondition.matches(descriptor.getColorSpace());
			}
		} else 
		if (content instanceof ShadingObject) {
			ShadingObject shade = (ShadingObject)content;
			return colorSpaceCondition.matches(shade.getDescriptor().getColorSpace());
		} else 
		if (content instanceof InlineImageObject) {
			InlineImageObject inlineImage = (InlineImageObject)content;
			return colorSpaceCondition.matches(inlineImage.getDescriptor().getColorSpace());
		} 
		return false;
	}

	public void setColorSpaceCondition(CompositeCondition colorSpaceCondition) {
		this.colorSpaceCondition = colorSpaceCondition;
	}

	public Class subjectType() {
		return contentObjectClass != null ? contentObjectClass:(contentObjectClass = loadClass( "de.ralvimex.std.pdf.content.objects.ContentObject" ));
	}	

	public String toString() {
		// The inner composite gets this condition's parent before it is rendered as the argument
		// of the displayName message.
		colorSpaceCondition.setParent(getParent());
		return getMessage("displayName",new String[] {colorSpaceCondition.toString()});
	}

}

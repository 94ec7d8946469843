/*
 * Wraps one content object together with the paint it receives (fill or stroke) and reads or
 * changes that paint's color, color space, overprint flag and tiling-pattern content. The static
 * getPaintOperations is the entry point: it looks at the object's type and descriptor and returns
 * zero, one or two operations. Color access goes through getColorInternally and
 * setColorInternally, which choose the fill or stroke color of the object's graphic state by the
 * paint operation. getColor and setColor first require hasConstantColor. Tiling content is read
 * and written through ContentSequenceFactory with the page resources given at construction.
 */
package de.ralvimex.std.pdf.content;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFShadingDictionary;
import de.ralvimex.std.pdf.objects.PaintOperation;
import de.ralvimex.std.pdf.objects.PatternPaintType;
import de.ralvimex.std.pdf.objects.TilingPatternDict;
import de.ralvimex.std.rules.Subject;

/**
 * This class provice access to Paint operations on ContentObjects. Never create
 * a ContentPaintOperation on your own. Use the static method getPaintOperations.
 */
public class ContentPaintOperation 
	implements Subject {
	
	

	/**
	 * Message thrown by both getTilingContent and setTilingContent when the selected color is not
	 * a tiling pattern.
	 */
	private static final String REQUIRES_TILING_PATTERN = "this operation requires a tiling pattern";
	/**
	 * Fill selects the fill color and fill overprint flag; any other value selects the stroke
	 * ones.
	 */
	private PaintOperation paintOperation;
	private ContentObject contentObject;
	private PDFResources pageResources;
	
	public ContentPaintOperation(ContentObject contentObject, 
	    PaintOperation paintOperation, PDFResources pageResources) {
	    this.paintOperation = paintOperation;
	    this.contentObject = contentObject;
	    this.pageResources = pageResources;
	}

	/**
	 * True only where painting uses the graphic-state color as one flat color: image masks (image
	 * XObject or inline) and the remaining object types whose color is neither a shading nor a
	 * tiling pattern. Form XObjects, non-mask images and shadings give false.
	 */
	public boolean hasConstantColor() throws PDFException {
		if (contentObject instanceof XObject) {
			XObject xObject = (XObject) contentObject;
			Object descriptorBean = xObject.getDescriptorBean();

			if (descriptorBean instanceof XObject.ImageXObjectDescriptor) {
				XObject.ImageXObjectDescriptor descriptor = (XObject.ImageXObjectDescriptor) 
				    descriptorBean;
				// only in an image mask the color is used in painting
				return descriptor.isImageMask();
			}

			// Form XObjects and any XObject without an image descriptor land here.
			return false;
		} else if (contentObject instanceof ShadingObject) {
			return false;
		} else if (contentObject instanceof InlineImageObject) {
			InlineImageObject inlineImage = (InlineImageObject) contentObject;
			
			// only in an image mask the color is used in painting
			return inlineImage.getDescriptor().isImageMask();
		} else {
			// Reached for text, paths and any other content object type.
			PDFColor color = getColorInternally();

			if (color.isShadingPattern()) {
				return false;
			}
			
			if (color.isTillingPattern())
				return false;
			
			return true;
		}
	}

	public boolean isTilingPattern() {
		return getColorInternally().isTillingPattern();
	}
	
	public boolean isShadingPattern() {
		return getColorInternally().isShadingPattern();
	}
	
	public PDFShadingDictionary getShading() throws PDFException {
		return getColorInternally().getShading();
	}
	
	public void setShading(PDFShadingDictionary shadingDictionary) 
		throws PDFInvalidObjectException {
	    getColorInternally().setShading(shadingDictionary);
	}
	
	public TilingPatternDict getTilingPatternDict() {
		return getColorInternally().getTilingPatternDict();
	}
	
	/**
	 * Uncolored tiling patterns carry no color of their own, so the base color held by the pattern
	 * color is handed to the factory to paint the tile; colored patterns pass null.
	 */
	public ContentObjectSequence getTilingContent() throws PDFException {
		if (!isTilingPattern())
			throw new PDFException(REQUIRES_TILING_PATTERN);
		
		TilingPatternDict tilingPatternDict = getTilingPatternDict();
		if (tilingPatternDict.getPaintType().equals(
				PatternPaintType.UncoloredTilingPattern)) {
			// requires base color for tiling
			PDFColor color = getColorInternally().getBaseColorForTiling();
			
			return ContentSequenceFactory.contentFromTilingPattern(
					tilingPatternDict, color, pageResources);
		} else {
		    return ContentSequenceFactory.contentFromTilingPattern(
			    tilingPatternDict, null, pageResources);		
		}
	}
	
	/**
	 * Writes newSequence back into the same pattern dictionary that getTilingContent reads, using
	 * the page resources from construction.
	 */
	public void setTilingContent(ContentObjectSequence newSequence) throws PDFException {
		if (!isTilingPattern())
			throw new PDFException(REQUIRES_TILING_PATTERN);
		
		TilingPatternDict tilingPatternDict = getTilingPatternDict();
	    ContentSequenceFactory.setContentInTilingPattern(tilingPatternDict, 
	            newSequence, pageResources);
	}
	
	
	/**
	 * Images, shadings and inline images report their own color space; form XObjects, text and
	 * paths fall through to the color space of the selected graphic-state color.
	 */
	public PDFColorSpace getColorSpace() throws PDFException {
		if (contentObject instanceof XObject) {
			XObject xObject = (XObject) contentObject;
			Object descriptorBean = xObject.getDescriptorBean();

			if (descriptorBean instanceof XObject.ImageXObjectDescriptor) {
				XObject.ImageXObjectDescriptor descriptor = (XObject.ImageXObjectDescriptor) 
				    descriptorBean;
				return descriptor.getColorSpace();
			}
		} else if (contentObject instanceof ShadingObject) {
			ShadingObject shadingObject = (ShadingObject) contentObject;
			return shadingObject.getDescriptor().getColorSpace();
		} else if (contentObject instanceof InlineImageObject) {
			InlineImageObject inlineImage = (InlineImageObject) contentObject;
			return inlineImage.getDescriptor().getColorSpace();
		}

		return getColorInternally().getColorSpace();
	}
	
	/**
	 * Image masks and form XObjects are left unchanged. For other objects only the selected
	 * graphic-state color is replaced.
	 */
	public void setColorSpace(PDFColorSpace colorSpace) throws PDFException {
		if (contentObject instanceof XObject) {
			XObject xObject = (XObject) contentObject;
			
			// Form XObjects does not have a colorspace to define
			if (xObject.isImage()) {
			    PDFImageXObject imageXObject = (PDFImageXObject) 
			        xObject.getXObject();
			    
			    if (!imageXObject.isImageMask()) {
			    	imageXObject.setColorSpace(colorSpace);
			    }   
			}
		} else if (contentObject instanceof ShadingObject) {
			ShadingObject shadingObject = (ShadingObject) contentObject;
			shadingObject.getShadingDict().setColorSpace(colorSpace);
		} else if (contentObject instanceof InlineImageObject) {
			InlineImageObject inlineImage = (InlineImageObject) contentObject;
			inlineImage.getDescriptor().setColorSpace(colorSpace);
		} else {
			PDFColor color = getColorInternally();
			PDFArray value = color.getColorValue();
			
			// The new color keeps the old component values, so a 3-component value can move to
			// another 3-component space, but moving it to a 4-component space such as DeviceCMYK
			// is silently skipped.
			if (value.size() == colorSpace.getComponents()) {
				// only change the colorspace if the component count matches
				PDFColor newColor = new PDFColor(colorSpace, value);
			    setColorInternally(newColor);
			}
		}
	}
			
	/**
	 * @return the color of the set on the object operation
	 * 
	 * @throws PDFException - if the object has no constant color.
	 */
	public PDFColor getColor() throws PDFException {
		// Same guard as setColor, so callers must check hasConstantColor or handle the exception
		// for shadings, patterns and non-mask images.
		if (!hasConstantColor())
			throw new PDFException(contentObject.toString() + 
					" has no constant color");
		
		return getColorInternally();
	}

	/**
	 * Never checks the object type, so for images and shadings it still returns the graphic-state
	 * color.
	 */
	private PDFColor getColorInternally() {
		if (paintOperation == PaintOperation.Fill)
			return contentObject.getGState().getFillColor();
		else
			return contentObject.getGState().getStrokeColor();
	}
	
    private void setColorInternally(PDFColor color) {
		if (paintOperation == PaintOperation.Fill)
		    contentObject.getGState().setFillColor(color);
		else
		    contentObject.getGState().setStrokeColor(color);
    }
	
	/**
	 * This method sets a color of the set on the object operation
	 * 
	 * @throws PDFException - if the object has no constant color.
	 */
	public void setColor(PDFColor color) throws PDFException {
		if (!hasConstantColor())
			throw new PDFException(contentObject.toString() + 
					" has no constant color");
		
		setColorInternally(color);
	}
	
	/**
	 * Separation and DeviceN spaces return the overprint flag directly; DeviceCMYK also needs
	 * overprint mode 1, e.g. flag true with mode 0 gives false; every other color space gives
	 * false.
	 */
	public boolean isOverPrinting() throws PDFException {
		PDFColorSpace colorSpace = getColorSpace();
		boolean op;

		if (paintOperation == PaintOperation.Fill)
			op = contentObject.getGState().getOverprintFill();
		else
			op = contentObject.getGState().getOverprintStroke();

		if (colorSpace instanceof PDFSeparationColorSpace
				|| colorSpace instanceof PDFDeviceNColorSpace)
			return op;
		
		if (PDFBaseColorSpace.DEVICECMYK.equals(colorSpace)) {
			int overprintMode = contentObject.getGState().getOverprintMode();
			return op && (overprintMode == 1);
		}

		return false;
	}
	
	/**
	 * Set overprinting of the set on the object operation
	 */
	public void setOverPrinting(boolean overPrinting) {
		
		// Sets the flag without looking at the color space, so isOverPrinting can still report
		// false afterwards, for example for a DeviceRGB color.
		if (paintOperation == PaintOperation.Fill)
			contentObject.getGState().setOverprintFill(overPrinting);
		else
			contentObject.getGState().setOverprintStroke(overPrinting);
	}
	
	/**
	 * Text and paths give fill before stroke when both are set; image XObjects, shadings and
	 * inline images give a single Fill operation.
	 */
	public static ContentPaintOperation[] getPaintOperations(ContentObject
	        contentObject, PDFResources pageResources) 
		throws PDFException {
		if (contentObject instanceof TextObject) {
			TextObject text = (TextObject) contentObject;

			TextObject.TextDescriptor textDescriptor = text.getDescriptor();

			// Only text gets two operations when both fill and stroke are set; with neither flag
			// it falls through to the empty array.
			if (textDescriptor.isFill() && textDescriptor.isStroke()) 
				return new ContentPaintOperation[] {
					new ContentPaintOperation(text, PaintOperation.Fill,
					    pageResources),
					new ContentPaintOperation(text, PaintOperation.Stroke,
					    pageResources)
				};
			
			if (textDescriptor.isFill()) 
				return new ContentPaintOperation[] {
					new ContentPaintOperation(text, PaintOperation.Fill,
					    pageResources)
				};
			
			if (textDescriptor.isStroke()) 
				return new ContentPaintOperation[] {
					new ContentPaintOperation(text, PaintOperation.Stroke,
					    pageResources)
				};
		} else if (contentObject instanceof PathObject) {
			PathObject path = (PathObject) contentObject;

			PathObject.PathDescriptor pathDescriptor = path.getDescriptor();

			if (pathDescriptor.isFill() && pathDescriptor.isStroke()) 
				return new ContentPaintOperation[] {
					new ContentPaintOperation(path, PaintOperation.Fill,
					    pageResources),
					new ContentPaintOperation(path, PaintOperation.Stroke,
					    pageResources)
				};
			
			if (pathDescriptor.isFill()) 
				return new ContentPaintOperation[] {
					new ContentPaintOperation(path, PaintOperation.Fill,
					    pageResources)
				};
			
			if (pathDescriptor.isStroke()) 
				return new ContentPaintOperation[] {
					new ContentPaintOperation(path, PaintOperation.Stroke,
					    pageResources)
				};
		} else if (contentObject instanceof XObject) {
			XObject xObject = (XObject) contentObject;
			Object descriptorBean = xObject.getDescriptorBean();

			// A form XObject has no image descriptor and gets no operation, because its content
			// carries its own colors.
			if (descriptorBean instanceof XObject.ImageXObjectDescriptor) 
				return new ContentPaintOperation[] {
					new ContentPaintOperation(xObject, PaintOperation.Fill,
					    pageResources)
				};
			
		} else if (contentObject instanceof ShadingObject) { 
			ShadingObject shade = (ShadingObject) contentObject;

			return new ContentPaintOperation[] {
				new ContentPaintOperation(shade, PaintOperation.Fill,
				    pageResources)
			};
		} else if (contentObject instanceof InlineImageObject) {
			InlineImageObject inlineImage = (InlineImageObject) contentObject;

			return new ContentPaintOperation[] {
				new ContentPaintOperation(inlineImage, PaintOperation.Fill,
				    pageResources)
			};
		}

		// An empty array rather than null, so callers can loop over the result without a check.
		return new ContentPaintOperation[0];
	}

	/**
	 * Returns the content object passed at construction, whose graphic state the color and
	 * overprint methods read and modify.
	 */
	public ContentObject getParent() {
		return contentObject;
	}
	
	public PaintOperation getPaintOperation() {
		return paintOperation;
	}


}

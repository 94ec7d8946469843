package de.ralvimex.std.pdf.content;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.ProgressIndicator;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.content.gstate.ClipObject;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFGenFormXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;

import java.util.Vector;

/**
 * This class handles a sequence of Content Objects. Methods in this class
 * implement adding, modifying and rendering of content objects 
 */
public class ContentObjectSequence {
	/**
	 * Holds only ContentObject instances; get casts every element.
	 */
	private Vector sequence;
	protected PDFResources pageResources;
	
	public ContentObjectSequence(PDFResources pageResources) {
		sequence = new Vector();
		this.pageResources = pageResources;
	}
	
	public void add(ContentObject contentObject) {
		sequence.addElement(contentObject);
	}
	
	public void add(ContentObjectSequence other) {
		// Appends the other sequence's object references, so both sequences share the same
		// objects.
		sequence.addAll(other.sequence);
	}

	public ContentObject get(int i) {
		return (ContentObject) sequence.elementAt(i);
	}
	
	public void remove(int index) {
		sequence.removeElementAt(index);
	}
	
	public void insertAt(int index, ContentObject object) {
		sequence.insertElementAt(object, index);
	}
	
	public void setAt(int index, ContentObject object) {
		sequence.setElementAt(object, index);
	}
	
	public int size() {
		return sequence.size();
	}
	
	public boolean containsObject(ContentObject object) {
		// Comparing hash codes first skips most equals calls; this relies on equal objects having
		// equal hash codes.
		int hash = object.hashCode();
		for (int i = 0; i < sequence.size(); i++) {
			if (hash != sequence.elementAt(i).hashCode())
				continue;
			
			if (object.equals(sequence.elementAt(i)))
				return true;
		}
		
		return false;
	}
	
	public void paint(PDFGraphics g) throws PDFException {
		paint(g, new FlatGState());
	}
	
	/**
	 * One painter for the whole sequence, so state changes between consecutive objects are kept
	 * minimal; finish must run to close text, marks and the saved state.
	 */
	public void paint(PDFGraphics g, FlatGState initGState) throws PDFException {
		ContentObjectPainter painter = new ContentObjectPainter(g, initGState);
		
		for (int i = 0; i < sequence.size(); i++) {
			ContentObject contentObject = get(i);
			painter.paint(contentObject);
		}
		
		painter.finish();
	}


	/**
	 * Returns null for an empty sequence or when no object has a bounding box.
	 */
	public PDFRectangle getBBox() {
		PDFRectangle result = null;
		PDFRectangle current;
		
		for (int i = 0; i < sequence.size(); i++) {
			current = get(i).getBBox();
			
			// skip objects without a bounding box
			if (current == null)
				continue;
			
			if (result == null) {
				result = current;
				continue;
			}
			
			result = PDFRectangle.union(result, current);
		}
		
		return result;
	}

	/**
	 * This method returns a ContentObjectSequence with a form XObject, clipped
	 * by the given ClipObject. The result renders exactly like the original
	 * ContentObjectSequence, but has no structure in its contents's sub shapes. 
	 * 
	 * @param clipping - the ClipObject to produce the clipping
	 */
	public ContentObjectSequence clip(ClipObject clipping) throws PDFException {
	    PDFRectangle bbox = getBBox();
	    
	    // Without a bounding box there is nothing to wrap, so this sequence is returned unclipped.
	    if (bbox == null)
	        return this;
	    
		PDFGenFormXObject newFormXObject = new PDFGenFormXObject(bbox);
		newFormXObject.getPDFGraphics().close();
		// The form takes this sequence itself, so the result shares its objects with this
		// sequence.
		newFormXObject.setContentSequence(this, new FlatGState());

		XObject newXObject = new XObject(newFormXObject, new FlatGState());
		
		newXObject.addToClip(clipping);
		
		ContentObjectSequence result = new ContentObjectSequence(pageResources);
		result.add(newXObject);
		
		return result;
	}
	
	/**
	 * This method tranforms the content of this sequence. For more than ten
	 * objects it returns a new ContentObjectSequence which contains a form
	 * XObject with the content of this sequence with the transformation,
	 * otherwise each object of this sequence is transformed and this sequence
	 * is returned.
	 * 
	 * @param transformation -
	 *            the transformation to apply
	 */
	public ContentObjectSequence transform(CTM transformation) throws PDFException {
	   
	    // At 11 or more objects one form carrying a single transformation replaces per-object
	    // changes; at 10 or fewer, each object's graphic state is changed in place, modifying this
	    // sequence.
	    if (size() > 10) {
	        PDFGenFormXObject newFormXObject = new 
	            PDFGenFormXObject(getBBox());
	        
	        newFormXObject.getPDFGraphics().close();
		    newFormXObject.setContentSequence(this, new FlatGState());

		    XObject newXObject = new XObject(newFormXObject, new FlatGState());
		    newXObject.getGState().preConcat(transformation);
		    ContentObjectSequence result = 
		        new ContentObjectSequence(pageResources);
		    result.add(newXObject);

		    return result;
	    } else {
	        for (int i = 0; i < size(); i++)
	            get(i).getGState().preConcat(transformation);
	            
	        return this;
	    }
	}

	/**
	 * This method normalizes XObjects outside the given resources of the 
	 * paren form XObject
	 * 
	 * @param indicator - the indicator, my be null
	 * @param parentResources - the parent resources
	 * @param pageResources - the page resources to form a page
	 * @throws PDFException
	 */
	public void normalize(ProgressIndicator indicator,
			PDFResources parentResources, PDFResources pageResources)
			throws PDFException {
		
		if (indicator != null) {
			indicator.setMinimumValue(0);
			// For an empty sequence the maximum becomes -1; for 5 objects the range is 0 to 4 and
			// stays so even if objects are removed during the loop.
			indicator.setMaximumValue(size() - 1);			
		}
		
		ContentObject object;

		for (int i = 0; i < size(); i++) {
			if (indicator != null)
				indicator.setValue(i);
			
			object = get(i);

			if (object instanceof XObject) {
				XObject xobject = (XObject) object;

				// XObjects that turn out empty after normalization are removed from the sequence.
				boolean empty = xobject.normalizeCheckEmpty(parentResources,
						pageResources);

				// The decrement makes the loop visit index i again, where the next element has
				// moved, so no object is skipped.
				if (empty)
					// element was deleted, decrement counter
					remove(i--);
			} else {
				object.normalize(parentResources, pageResources);
			}
		}
	}
	
	/**
	 * Call this method to minimize the memory used by this
	 * ContentObjectSequence in case of no other modisfications are done By 
	 * Calling this method the ContentObjectSequence is limited to the actual
	 * number of its objects
	 */
	public void trimToSize() {
		sequence.trimToSize();
	}
	
	/**
	 * Looks if any object in the sequence is colored
	 *
	 */
	public boolean isColored() throws PDFException {
		// Returns true at the first colored paint found; nested form XObjects are checked
		// recursively, while PostScript XObjects and shadings never count as colored.
		for (int i = 0; i < size(); i++) {
			ContentObject object = get(i);
		    if (object instanceof TextObject) {
			    TextObject text = (TextObject) object;
			
			    TextObject.TextDescriptor textd = text.getDescriptor();
			
			    if (textd.isFill()) {
			        PDFColor color = textd.getFillColor();
			    
			        if (color.isColored()) {
			            return true;
			        }
			    }
                if (textd.isStroke()) {
			        PDFColor color = textd.getStrokeColor();
			    
			        if (color.isColored()) {
			            return true;
			        }
			    }
		    } else if (object instanceof PathObject) {
		        PathObject path = (PathObject) object;
		    
		        PathObject.PathDescriptor pathd = path.getDescriptor();
		    
			    if (pathd.isFill()) {
			        PDFColor color = pathd.getFillColor();
			    
			        if (color.isColored()) {
			            return true;
			        }
			    }
			    if (pathd.isStroke()) {
					PDFColor color = pathd.getStrokeColor();
						    
					if (color.isColored()) {
			            return true;
					}
			    }
			    
		    } else if (object instanceof XObject) {
		        XObject xObject = (XObject) object;
		        
		        if (xObject.isForm()) {
		            XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor)
		            xObject.getDescriptorBean();
		            
		            ContentObjectSequence objects = 
		                descriptor.getContentSequence(pageResources);
		            
		            if (objects.isColored())
		                return true;
		        } else if (xObject.isImage()) {
					PDFImageXObject image = 
					    (PDFImageXObject) xObject.getXObject();

					if (image.isImageMask()) {
					    // An image mask paints with the current fill color, so that color decides,
					    // not the image's color space.
					    FlatGState gs = object.getGState();
					    PDFColor color = gs.getFillColor();
							    
						if (color.isColored()) {
						    return true;
						}
					} else {
						PDFColorSpace cs = image.getColorSpace();

						if (cs.isColored()) {
							return true;
						}
					}
		        } else if (xObject.isPS()) {
		            // PostScript XObjects are not checked
		        }
		    } else if (object instanceof ShadingObject) {
		        
				// shadings are not checked
		        
		    } else if (object instanceof InlineImageObject) {
		        
		        InlineImageObject image = (InlineImageObject) object;
		        
				InlineImageObject.InlineImageDescriptor imageDesc = image.getDescriptor();
				
				// As with image XObjects, a mask is judged by the fill color, other images by
				// their color space.
				if (imageDesc.isImageMask()) {
				    FlatGState gs = object.getGState();
				    PDFColor color = gs.getFillColor();
						    
					if (color.isColored()) {
					    return true;
					}
				} else {
					PDFColorSpace cs = image.getDescriptor().getColorSpace();

					if (cs.isColored()) {
						return true;
					}
				}
		    }
		}
			
		return false;		
	}

	public PDFResources getPageResources() {
	    return pageResources;
	}
}

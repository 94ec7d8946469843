/*
 * Records graphics-state settings as entries in a key-to-value table and later replays them onto a
 * PDFGraphics through setInGraphics. Each setter stores its arguments under one of the KEY_
 * constants. The font and ExtGState setters first copy the named resource into this state's own
 * PDFResources and store the name that copy returns, so replay looks it up locally. Copies made by
 * copyGState get their own attribute table but share the resources and parent. Only attributes
 * that were set are replayed, in the table's enumeration order rather than the order of the setter
 * calls.
 */
package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Concrete graphics state
 */
public class PDFBaseGState extends AbstractGState {

	/**
	 * Maps each KEY_ string to the last object passed to the matching setter, so a repeated call
	 * overwrites the earlier value; Hashtable rejects null values, so any setter given a null
	 * argument throws NullPointerException.
	 */
	protected Hashtable attributes=new Hashtable();
	/**
	 * Receives the resources copied in by copyResource and is the resources object handed to g
	 * when the gstate and font attributes are replayed.
	 */
	protected PDFResources resources=new PDFResources();

	/**
	 * Carried over unchanged by the copy constructor.
	 */
	protected PDFBaseGState parent=null;
	
	public PDFBaseGState() {}
	
	/**
	 * Builds a separate attribute table so later setters on the copy leave orig unchanged. The
	 * attribute values, resources and parent are shared with orig.
	 */
	public PDFBaseGState(PDFBaseGState orig) {
		// Copies entry by entry into this object's own table, so a put on either state after
		// copying is not seen by the other.
		for (Enumeration e=orig.attributes.keys();e.hasMoreElements();) {
			String key=(String) e.nextElement();
			attributes.put(key,orig.attributes.get(key));
		}
		// Shared, not copied: a font or ExtGState copied into either state afterwards lands in the
		// same PDFResources for both.
		resources=orig.resources;
		parent=orig.parent;
	}
	
	public AbstractGState copyGState() {
		return new PDFBaseGState(this);
	}
	
	/**
	 * Looks the resource up by category and name in inResources and adds it to this state's
	 * resources; the returned name, not inName, is what callers must store, because it identifies
	 * the entry in the local resources. Lookup failures propagate before anything is added.
	 */
	public PDFName	copyResource(PDFResources inResources, PDFName category, PDFName inName) throws PDFInvalidObjectException {
		PDFObject r=inResources.getResource(category,inName);
		return resources.putResource(category,r);
	}

	/**
	 * The dashPhase and fontSize keys are stored but never replayed on their own; they are read
	 * only together with dashPattern and font respectively.
	 */
	public static final String KEY_dashPattern          ="dashPattern";
	public static final String KEY_dashPhase            ="dashPhase";
	public static final String KEY_gstate               ="gstate";
	public static final String KEY_flatness             ="flatness";
	public static final String KEY_lineJoinStyle        ="lineJoinStyle";
	public static final String KEY_lineCapStyle         ="lineCapStyle";
	public static final String KEY_miterLimit           ="miterLimit";
	public static final String KEY_intent               ="intent";
	public static final String KEY_characterSpacing     ="characterSpacing";
	public static final String KEY_font                 ="font";
	public static final String KEY_fontSize             ="fontSize";
	public static final String KEY_textLeading          ="textLeading";
	public static final String KEY_textRenderingMode    ="textRenderingMode";
	public static final String KEY_textRise             ="textRise";
	public static final String KEY_wordSpacing          ="wordSpacing";
	public static final String KEY_horizontalTextScaling="horizontalTextScaling";
	public static final String KEY_lineWidth            ="lineWidth";
	
	/**
	 * Walks every stored key and issues one call on g for each recognised key; dashPhase and
	 * fontSize fall through all branches, so each dash or font setting is sent exactly once, as a
	 * pair. Replay order depends on the Hashtable enumeration, not on the order the setters were
	 * called.
	 */
	public void setInGraphics(PDFGraphics g) throws PDFException {
		for (Enumeration e=attributes.keys();e.hasMoreElements();) {
			String key=(String) e.nextElement();
			if (key.equals(KEY_dashPattern)) {
				PDFObject dashPattern=(PDFObject) attributes.get(KEY_dashPattern);
				PDFNumber dashPhase=(PDFNumber) attributes.get(KEY_dashPhase);
				g.setdash(dashPattern,dashPhase);
			}
			if (key.equals(KEY_gstate)) {
				PDFName gstate=(PDFName) attributes.get(KEY_gstate);
				// Passes the local resources because setGState stored the name returned by
				// copyResource, which refers to this object's resources, not the caller's.
				g.setGState(resources,gstate);
			}
			if (key.equals(KEY_flatness)) {
				PDFNumber flatness=(PDFNumber) attributes.get(KEY_flatness);
				g.setFlatness(flatness);
			}
			if (key.equals(KEY_lineJoinStyle)) {
				PDFNumber lineJoinStyle=(PDFNumber) attributes.get(KEY_lineJoinStyle);
				g.setLineJoin(lineJoinStyle);
			}
			if (key.equals(KEY_lineCapStyle)) {
				PDFNumber lineCapStyle=(PDFNumber) attributes.get(KEY_lineCapStyle);
				g.setLineCap(lineCapStyle);
			}
			if (key.equals(KEY_miterLimit)) {
				PDFNumber miterLimit=(PDFNumber) attributes.get(KEY_miterLimit);
				g.setMiterLimit(miterLimit);
			}
			if (key.equals(KEY_intent)) {
				PDFName intent=(PDFName) attributes.get(KEY_intent);
				g.setColorRenderingIntent(intent);
			}
			if (key.equals(KEY_characterSpacing)) {
				PDFNumber characterSpacing=(PDFNumber) attributes.get(KEY_characterSpacing);
				g.setCharacterSpacing(characterSpacing);
			}
			if (key.equals(KEY_font)) {
				PDFName font=(PDFName) attributes.get(KEY_font);
				PDFNumber fontSize=(PDFNumber) attributes.get(KEY_fontSize);
				// As with gstate, the font name is resolved against the local resources it was
				// copied into.
				g.selectFont(resources,font,fontSize);
			}
			if (key.equals(KEY_textLeading)) {
				PDFNumber textLeading=(PDFNumber) attributes.get(KEY_textLeading);
				g.setTextLeading(textLeading);
			}
			if (key.equals(KEY_textRenderingMode)) {
				PDFNumber textRenderingMode=(PDFNumber) attributes.get(KEY_textRenderingMode);
				g.setTextRenderingMode(textRenderingMode);
			}
			if (key.equals(KEY_textRise)) {
				PDFNumber textRise=(PDFNumber) attributes.get(KEY_textRise);
				g.setTextRise(textRise);
			}
			if (key.equals(KEY_wordSpacing)) {
				PDFNumber wordSpacing=(PDFNumber) attributes.get(KEY_wordSpacing);
				g.setWordSpacing(wordSpacing);
			}
			if (key.equals(KEY_horizontalTextScaling)) {
				PDFNumber horizontalTextScaling=(PDFNumber) attributes.get(KEY_horizontalTextScaling);
				g.setHorizontalTextScaling(horizontalTextScaling);
			}
			if (key.equals(KEY_lineWidth)) {
				PDFNumber lineWidth=(PDFNumber) attributes.get(KEY_lineWidth);
				g.setLineWidth(lineWidth);
			}
		}
	}
	
	/**
	 * Both values are stored together so that replaying the dashPattern key always finds its
	 * phase.
	 */
	public void setdash(PDFObject dashPattern, PDFNumber dashPhase) {
		attributes.put(KEY_dashPattern,dashPattern);
		attributes.put(KEY_dashPhase,dashPhase);
	}
	
	public void setGState(PDFResources resources, PDFName gstate) throws PDFInvalidObjectException {
		// Reassigns the parameter to the local name, so the stored value refers to this state's
		// resources under the "ExtGState" category.
		gstate=copyResource(resources,new PDFName("ExtGState"),gstate);
		attributes.put(KEY_gstate,gstate);
	}
	
	public void setFlatness(PDFNumber flatness) {
		attributes.put(KEY_flatness,flatness);
	}
	
	public void setLineJoin(PDFNumber lineJoinStyle) {
		attributes.put(KEY_lineJoinStyle,lineJoinStyle);
	}
	
	public void setLineCap(PDFNumber lineCapStyle) {
		attributes.put(KEY_lineCapStyle,lineCapStyle);
	}
	
	public void setMiterLimit(PDFNumber miterLimit) {
		attributes.put(KEY_miterLimit,miterLimit);
	}
	
	public void setColorRenderingIntent(PDFName intent) {
		attributes.put(KEY_intent,intent);
	}
	
	public void setCharacterSpacing(PDFNumber characterSpacing) {
		attributes.put(KEY_characterSpacing,characterSpacing);
	}
	
	/**
	 * Copies the font from the caller's resources under the "Font" category and stores the
	 * returned local name with the size.
	 */
	public void selectFont(PDFResources resources, PDFName font, PDFNumber fontSize) throws PDFInvalidObjectException {
		font=copyResource(resources,new PDFName("Font"),font);
		attributes.put(KEY_font,font);
		attributes.put(KEY_fontSize,fontSize);
	}
	
	public void setTextLeading(PDFNumber textLeading) {
		attributes.put(KEY_textLeading,textLeading);
	}
	
	public void setTextRenderingMode(PDFNumber textRenderingMode) {
		attributes.put(KEY_textRenderingMode,textRenderingMode);
	}
	
	public void setTextRise(PDFNumber textRise) {
		attributes.put(KEY_textRise,textRise);
	}
	
	public void setWordSpacing(PDFNumber wordSpacing) {
		attributes.put(KEY_wordSpacing,wordSpacing);
	}
	
	public void setHorizontalTextScaling(PDFNumber horizontalTextScaling) {
		attributes.put(KEY_horizontalTextScaling,horizontalTextScaling);
	}
	
	public void setLineWidth(PDFNumber lineWidth) {
		attributes.put(KEY_lineWidth,lineWidth);
	}
	
}

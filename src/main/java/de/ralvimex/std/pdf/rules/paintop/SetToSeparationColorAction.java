package de.ralvimex.std.pdf.rules.paintop;

import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

/**
 * Takes the colors of - by a ContentPaintOperation condition filtered - 
 * content objects (e.g. fills, strokes) and sets them to a given separation.
 * 
 */
public class SetToSeparationColorAction extends Action {

	/**
	 * The PDF separation name All paints on every colorant.
	 */
	String spotColorName = "All";
	
	public void exec(Subject subject, CTM ctm, PDFResources pageResources) throws Exception {
	
			ContentPaintOperation contentPaintOperation = (ContentPaintOperation) subject;
			
			// Only the color space is set here; the tint of the original color is not carried
			// over. A new name is built on each call, so setSpotColorName takes effect on the next
			// exec.
			PDFColor color = new PDFColor(new PDFSeparationColorSpace(new PDFName(spotColorName)));
			
			contentPaintOperation.setColor(color);
	}
	
		
	public String toString() {
		return getMessage("displayName", new String[] { spotColorName });
	}

	public Class subjectType() {
		return ContentPaintOperation.class;
	}
	
	/**
	 * Describes what this action does.
	 * @return documentation wording
	 */
	public String documentation() {
		return "changes the color of a paint object into a given separation color";
	}


	public String getSpotColorName() {
		return spotColorName;
	}


	public void setSpotColorName(String spotColorName) {
		this.spotColorName = spotColorName;
	}

}

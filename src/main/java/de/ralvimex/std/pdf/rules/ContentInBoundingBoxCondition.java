/*
 * Matches content objects whose bounding box intersects a configured rectangle, which defaults to
 * the DIN A4 paper format. Any overlap reported by intersected is enough; full containment is not
 * required.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.utilities.PaperFormat;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

public class ContentInBoundingBoxCondition extends Condition {

	private PDFRectangle bbox=PaperFormat.DINA4;

	public ContentInBoundingBoxCondition() {
	}

	/**
	 * ContentObject class, loaded on the first subjectType call and cached for all instances.
	 */
	static Class contentObjectClass;
    static Class loadClass(String className) {
        try {
            return Class.forName( className );
        } catch( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
	public PDFRectangle getBbox() {
		return bbox;
	}
	public boolean matches(Subject subject) throws Exception {
		ContentObject cobject =(ContentObject)subject;
		return cobject.getBBox().intersected(bbox);
	}
	public void setBbox(PDFRectangle bbox) {
		this.bbox = bbox;
	}
	public Class subjectType() {
		return contentObjectClass != null ? contentObjectClass:(contentObjectClass = loadClass( "de.ralvimex.std.pdf.content.objects.ContentObject" ));
	}
	
	public String toString() {
		return this.getMessage("displayName");
	}
}

/*
 * Matches a paint operation when its paint operation equals the configured one, which starts as
 * Fill, and labels the condition with a localized fills or strokes name.
 */
package de.ralvimex.std.pdf.rules.paintop;

import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PaintOperation;
import de.ralvimex.std.pdf.rules.PDFRuler;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

/**
 * Condition that checks for the stroke or fill state of a paint object.
 * 
 */
public class PaintTypeCondition extends Condition {

	private static final MessageCatalogue msgCat = MessageCatalogue.msgCatForClass(PDFRuler.class);

	/**
	 * Indexed by the paint operation's getInt() in toString, so that value must be 0 or 1; any
	 * other value throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] displayNames = { msgCat.getMessage("ContentIsWhite.Fills"), msgCat.getMessage("ContentIsWhite.Strokes") };

	private PaintOperation paintOperation = PaintOperation.Fill;

	public boolean matches(Subject subject, PDFResources pageResources) throws Exception {

		ContentPaintOperation operation = (ContentPaintOperation) subject;

		// Compared by reference with ==, so a different paint operation or a null one gives no
		// match.
		return operation.getPaintOperation() == paintOperation;
	}

	public Class subjectType() {

		return ContentPaintOperation.class;
	}

	public String toString() {

		return getMessage("displayName", new String[] { displayNames[(int) paintOperation.getInt()] });
	}

	public PaintOperation getPaintOperation() {
		return paintOperation;
	}

	public void setPaintOperation(PaintOperation paintOperation) {
		this.paintOperation = paintOperation;
	}

}

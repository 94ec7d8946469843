/*
 * Rule condition that matches a content object when it has the configured ContentObjectAttribute
 * kind, which defaults to Image; the test itself is done by the attribute's matches method.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.rules.ContentObjectAttribute;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

public class ContentTypeCondition extends Condition {
	private ContentObjectAttribute type = ContentObjectAttribute.Image;

	@Override
	public boolean matches(final Subject subject, final PDFResources pageResources) throws Exception {
		// The cast relies on the engine passing only content objects, as subjectType declares; any
		// other subject throws ClassCastException.
		final ContentObject cObject = (ContentObject) subject;
		return type.matches(cObject);
	}

	@Override
	public String toString() {
		return getMessage("displayName", new String[] { type.getDisplayText() });
	}

	@Override
	public Object createCopy() {
		final ContentTypeCondition result = new ContentTypeCondition();
		// The copy shares the same attribute value.
		result.setType(getType());
		return result;

	}

	public Class subjectType() {
		return ContentObject.class;
	}

	public ContentObjectAttribute getType() {
		return type;
	}

	public void setType(final ContentObjectAttribute type) {
		this.type = type;
	}

}

/*
 * Draws a filled rectangle and then a stroked one on page 1 and checks that the Area condition
 * accepts the first content object but not the second, so only filled paths count as area content.
 */
package de.ralvimex.std.pdf.rules;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.objects.ContentGenerator;

import org.junit.jupiter.api.Test;

/** The kinds of content objects that a content type condition selects. */
class ContentObjectAttributeTest {

	@Test
	void areaSelectsTheFilledPathAndNotTheStrokedOne() throws Exception {
		PDF pdf = new PDF();
		ContentGenerator g = pdf.getPage(1).getForegroundGraphics(pdf);
		g.rectangle(0, 0, 50, 100);
		g.fill();
		g.rectangle(60, 0, 30, 30);
		g.stroke();
		// The generator is closed before the page's content sequence is read, and the test expects
		// both paths there as two separate objects.
		g.close();

		ContentObjectSequence content = pdf.getPage(1).getContentSequence();
		assertEquals(2, content.size());
		assertTrue(ContentObjectAttribute.Area.matches(content.get(0)));
		assertFalse(ContentObjectAttribute.Area.matches(content.get(1)));
		pdf.close();
	}
}

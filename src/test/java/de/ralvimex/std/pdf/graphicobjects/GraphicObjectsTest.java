/*
 * Tests for the graphic object tree. A page is drawn with a ContentGenerator, interpreted into
 * GObjectTreeGraphics by an InterpreterAction, and the resulting composite is then checked. In the
 * first test the composite is dumped onto a new page and its content is compared with what was
 * drawn. In the second the top-level objects are listed. close must be called on the tree graphics
 * before getComposite is read.
 */
package de.ralvimex.std.pdf.graphicobjects;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.pageaction.InterpreterAction;

import org.junit.jupiter.api.Test;

/**
 * A page read into a graphic object tree and painted again, as GTest and the inquisitor do it.
 */
class GraphicObjectsTest {

	@Test
	void treeOfAPagePaintsItsObjectsAgain() throws Exception {
		PDF pdf = new PDF();
		ContentGenerator g = pdf.getPage(1).getForegroundGraphics(pdf);
		// A first rectangle drawn outside any group, with its lower left x at 10.
		g.rectangle(10, 10, 50, 50);
		g.fill();
		// The second rectangle is drawn inside gSave/gRestore with a translation, so it lands in a
		// nested group.
		g.gSave();
		// The rectangle at 0,0 is moved to x 100, so it only reads back as 100 if the group's
		// translation is kept.
		g.translate(100, 100);
		g.rectangle(0, 0, 20, 20);
		g.fill();
		g.setFont(12, new PDFStandardFont(PDFStandardFontName.Times_Roman));
		g.beginText();
		g.showText("nested");
		g.endText();
		g.gRestore();
		g.close();

		GObjectTreeGraphics tg = new GObjectTreeGraphics(pdf.getPage(1).getResources());
		new InterpreterAction(tg).processPage(pdf, pdf.getPage(1));
		tg.close();
		PDF dump = new PDF();
		tg.getComposite().dump(dump);

		ContentObjectSequence content = dump.getPage(1).getContentSequence();
		String paths = "";
		String text = "";
		for (int i = 0; i < content.size(); i++) {
			if (content.get(i) instanceof PathObject) {
				// Each path's lower left x is appended with a trailing space, giving "10.0 100.0 "
				// for the two rectangles in drawing order.
				paths += content.get(i).getBBox().getLLX() + " ";
			} else if (content.get(i) instanceof TextObject) {
				text += ((TextObject) content.get(i)).getText().getString();
			}
		}
		assertEquals("10.0 100.0 ", paths, "the rectangle and the moved one of the nested group");
		assertEquals("nested", text);
		dump.close();
		pdf.close();
	}

	@Test
	void customObjectSectionIsReadBackAsTheObject() throws Exception {
		PDF pdf = new PDF();
		ContentGenerator g = pdf.getPage(1).getForegroundGraphics(pdf);
		Scale scale = new Scale();
		MarkedContent section = scale.getMarkedContent();
		// The scale is drawn between the marked content's start and end, so its strokes belong to
		// that section.
		section.paintStart(g);
		scale.paintContent(g);
		section.paintEnd(g);
		g.rectangle(10, 10, 50, 50);
		g.fill();
		g.close();

		GObjectTreeGraphics tg = new GObjectTreeGraphics(pdf.getPage(1).getResources());
		new InterpreterAction(tg).processPage(pdf, pdf.getPage(1));
		tg.close();
		String objects = "";
		for (int i = 0; i < tg.getComposite().size(); i++) {
			objects += tg.getComposite().get(i).getClass().getSimpleName() + " ";
		}
		// The reader is expected to turn the whole section into one Scale and add no paths of its
		// own for the strokes; only the later rectangle gives a PDFPath.
		assertEquals("Scale PDFPath ", objects, "the scale's section becomes one object, its strokes none");
		pdf.close();
	}
}

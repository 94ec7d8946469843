package de.ralvimex.std.pdf.tests;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.graphicobjects.GObjectTreeGraphics;
import de.ralvimex.std.pdf.graphicobjects.PDFCompositeGObject;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.pageaction.InterpreterAction;

/**
 * A simple testprogram to check the text operators.
 */
public class GenTestText {
    /**
     * Short names for the 0 and 1 operands of the colour and matrix calls below.
     */
    private static PDFNumber ZERO = PDFInteger.ZERO;
    private static PDFNumber ONE = PDFInteger.ONE;

    public static void main(String[] args) {

	PDF pdf = new PDF();
	try {
	    // Erstelle eine erste Seite
	    // Dort wird der Text exakt positioniert, um zu testen,
	    // ob die Text-Operatoren vom PDFTextInterpreter der
	    // Bibliothek ihre Arbeit richtig machen.
	    PDFPage page = pdf.getPage(1);

	    ContentGenerator g = page.getForegroundGraphics(pdf);
	    g.setFont(12, new PDFStandardFont(PDFStandardFontName.Times_Roman));


	    // 0. Ebene
	    // resourcen müssen natürlich zu der zu bearbeitenden
	    // page gehören, dies nur als hinweis für das setFillingCMYKColor
	    // der Farbraum wird dann mittels ColorantName nur an selbiger gehangen.
	    // Daher keine Resourcen auf der 1 Ebene nötig.

	    // 1. Ebene
	    g.beginText();

	    g.showText("A");
	    // Known offsets make positions easy to check in the output: B starts 1 right and 2 up from
	    // the line start of A.
	    g.moveToNextLine(new PDFReal(1.0), new PDFReal(2.0));
	    g.setFillingCMYKColor(new PDFResources(), ONE, ONE, ZERO, ZERO);
	    g.showText("B");
	    // Like the PDF TD operator, this also sets the leading to -4. So the line of D moves by
	    // (0, 4) from the line of C.
	    g.moveToNextLineAndSetTextLead(new PDFReal(3.0), new PDFReal(4.0));
	    g.showText("C");
	    g.moveToNextLineAndShowText(new PDFString("D"));

	    g.endText();

	    // 2. Ebene
	    g.translate(100, 100);
	    g.beginText();

	    g.showText("A");
	    g.moveToNextLine(new PDFReal(5.0), new PDFReal(6.0));
	    g.setFillingCMYKColor(new PDFResources(), ZERO, ONE, ONE, ZERO);
	    g.showText("B");
	    // Resets the line start to (42,10), discarding the earlier moves of this block. The
	    // following move then starts C at (49,18) and sets the leading to -8.
	    g.setTextMatrix(ONE,ZERO,ZERO,ONE,
		new PDFReal(42.0), new PDFReal(10.0));
	    g.moveToNextLineAndSetTextLead(new PDFReal(7.0), new PDFReal(8.0));
	    g.showText("C");
	    g.moveToNextLineAndShowText(new PDFString("D"));
	    g.showText("E");
	    // Moves by the leading of -8 set by the last move.
	    g.textMoveToNextLine();
	    g.endText();

	    g.close();

	    // PDF erstellen und speichern
	    PDF result = pdf.writeCopyToFile(ArtCom.getTempDirPath() + "TestText1.pdf");

	    // Jetzt eine zweite Seite erzeugen, auf der die GObjects
	    // exakt positioniert werden.
	    PDFPage resultPage = result.getPage(1);
	    // Interprets page 1 of the written copy, using the resources of the original page.
	    GObjectTreeGraphics tg = new GObjectTreeGraphics(page.getResources());
	    InterpreterAction pa = new InterpreterAction(tg);
	    pa.processPage(pdf, resultPage);
	    tg.close();
	    PDFCompositeGObject objectList = tg.getComposite();

	    PDFPage newPage = new PDFPage();
	    // Appended after page 1, so the result shows the original text and its GObject repaint on
	    // separate pages for comparison.
	    result.appendPage(newPage);
	    ContentGenerator newPageG
		= newPage.getForegroundGraphics(result);
	    objectList.paint(newPageG);
	    newPageG.close();

	    // Info-Dictionary
	    PDFInfoDictionary info = pdf.getInfoDictionary();
	    info.setCreator(new PDFString("Examplesoft $Id: GenTestText.java,v 1.3 2013-09-27 13:31:47 dev Exp $"));

	    result.writeToFile(ArtCom.getTempDirPath() + "TestText2.pdf");

	} catch (IndexOutOfBoundsException e) {
	    e.printStackTrace();
	} catch (PDFInvalidObjectException e) {
	    e.printStackTrace();
	} catch (PDFException e) {
	    e.printStackTrace();
	}
    }
}

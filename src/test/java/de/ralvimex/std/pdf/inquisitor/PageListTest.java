package de.ralvimex.std.pdf.inquisitor;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.objects.PDFPage;

import de.ralvimex.psfrontend.PSPanelTest;

import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

/**
 * The inquisitor's page list, in a frame of its own with the mediator that the inquisitor uses.
 */
class PageListTest {

	private static PageList pageList(PDF pdf) {
		JFrame frame = new JFrame();
		frame.setJMenuBar(new JMenuBar());
		IMediator mediator = new IMediator(frame);
		PageList pages = new PageList(mediator);
		mediator.setPdf(pdf);
		return pages;
	}

	@Test
	void aRowSelectedFromTheKeyboardBecomesTheCurrentPage() throws Exception {
		PDF pdf = new PDF();
		pdf.appendPage(new PDFPage());
		pdf.appendPage(new PDFPage());
		PageList pages = pageList(pdf);
		JList list = PSPanelTest.all(pages, JList.class, new ArrayList<>()).get(0);
		// the selection the arrow keys make comes as one final event
		list.setSelectedIndex(2);
		assertEquals(3, pages.currentPage_m);
		// and cut and copy now have a selection to work on
		assertTrue(pages.getToolBar().getComponentAtIndex(4).isEnabled());
	}

	@Test
	void addingAPageToAOnePageDocumentEnablesNext() throws Exception {
		PageList pages = pageList(new PDF());
		JToolBar bar = pages.getToolBar();
		assertFalse(bar.getComponentAtIndex(1).isEnabled());
		((AbstractButton) bar.getComponentAtIndex(3)).doClick();
		assertEquals(1, pages.currentPage_m);
		assertTrue(bar.getComponentAtIndex(1).isEnabled());
	}
}

package de.ralvimex.std.pdf.inquisitor;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.objects.PDFPage;

import de.ralvimex.psfrontend.PSPanelTest;
import de.ralvimex.std.pdf.commandlineapps.PageAppsTest;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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

	/** The colour of the one-pixel thumbnail the list's renderer shows in a row. */
	private static int thumbColor(JList list, int row) {
		JLabel label = (JLabel) list.getCellRenderer().getListCellRendererComponent(list,
				list.getModel().getElementAt(row), row, false, false);
		BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		label.getIcon().paintIcon(label, image.getGraphics(), 0, 0);
		return image.getRGB(0, 0) & 0xffffff;
	}

	@Test
	void afterACutTheFirstRowShowsTheThumbnailOfThePageNowFirst(@TempDir Path dir) throws Exception {
		String thumb = "<< /Width 1 /Height 1 /BitsPerComponent 8 /ColorSpace /DeviceRGB /Length 3 >>\nstream\n";
		Path file = PageAppsTest.write(dir.resolve("thumbs.pdf"),
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Count 2 /Kids [3 0 R 5 0 R] >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 10 10] /Thumb 4 0 R >>",
				thumb + "\u00ff\0\0\nendstream",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 10 10] /Thumb 6 0 R >>",
				thumb + "\0\0\u00ff\nendstream");
		PageList pages = pageList(new PDF(file.toString()));
		PSPanelTest.button(pages.popup, "Show Thumbs").doClick();
		JList list = PSPanelTest.all(pages, JList.class, new ArrayList<>()).get(0);
		assertEquals(0xff0000, thumbColor(list, 0));
		list.setSelectedIndex(0);
		((AbstractButton) pages.getToolBar().getComponentAtIndex(4)).doClick();
		// the page that was second is first now, and so is its thumbnail
		assertEquals(0x0000ff, thumbColor(list, 0));
	}
}

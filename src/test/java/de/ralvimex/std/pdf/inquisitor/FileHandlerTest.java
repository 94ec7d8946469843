/*
 * Tests the inquisitor's file panel, built on an IMediator for a frame that has a menu bar.
 * PSPanelTest's helpers find the panel's text fields by type and buttons by their label. One test
 * checks that clearing the document resets fields, menu and title. The other checks that
 * confirming the Info dialog leaves the creation date readable as a date.
 */
package de.ralvimex.std.pdf.inquisitor;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.objects.PDFDate;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFString;

import de.ralvimex.psfrontend.PSPanelTest;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The inquisitor's file panel and its Info dialog, in a frame of its own with the inquisitor's
 * mediator.
 */
class FileHandlerTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own frame.
	 */
	private final JFrame frame = new JFrame();

	/**
	 * The menu bar has to exist before the handler is made, because the tests read the Info item
	 * from its first menu.
	 */
	private FileHandler fileHandler() {
		frame.setJMenuBar(new JMenuBar());
		return new FileHandler(new IMediator(frame));
	}

	@Test
	void noDocumentResetsFieldsMenusAndTitle() {
		FileHandler handler = fileHandler();
		handler.setPdf(new PDF());
		// A document is set first, so that clearing it tests a reset rather than the empty initial
		// state.
		handler.setPdf(null);
		for (JTextField field : PSPanelTest.all(handler, JTextField.class, new ArrayList<>()))
			assertEquals("-not set-", field.getText());
		assertFalse(PSPanelTest.button(frame.getJMenuBar().getMenu(0).getPopupMenu(), "Info").isEnabled());
		assertEquals("PDFInquisitor: (Untitled Document)", frame.getTitle());
	}

	@Test
	void okayInTheInfoDialogKeepsADateADate() throws Exception {
		PDF pdf = new PDF();
		PDFInfoDictionary info = pdf.getInfoDictionary();
		// 03:04:05 at +02:00 is 01:04:05 UTC, the instant the assertion expects.
		info.put(PDFInfoDictionary.KEY_CreationDate, new PDFString("D:20200102030405+02'00'"));
		FileHandler handler = fileHandler();
		handler.setPdf(pdf);
		// Clicking Okay writes the dialog's values back into the Info dictionary that is read
		// next.
		PSPanelTest.button(SwingUtilities.getWindowAncestor(handler), "Okay").doClick();
		PDFDate date = PDFDate.getInstance(info.get(PDFInfoDictionary.KEY_CreationDate));
		// the same second, though getDate fills in the milliseconds of the clock
		assertEquals(new PDFDate("D:20200102010405Z").getDate().getTime() / 1000, date.getDate().getTime() / 1000);
	}
}

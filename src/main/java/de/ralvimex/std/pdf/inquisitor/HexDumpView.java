/*
 * Shows the current object, when it is a stream, in a read-only monospaced pane. It renders either
 * a hex dump of the raw or decoded bytes, or the decoded bytes as wrapped text. Toggling any
 * enabled check box re-renders the same object through setCurrentObject. "Don't show" starts
 * selected, so nothing is rendered until it is cleared. "Is encoded" is display only and reflects
 * whether the stream is filtered.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.io.HexDump;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.util.ACStringBuilder;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class HexDumpView extends IPanel {

	private JEditorPane editor_m;
	private JCheckBox isEncoded = new JCheckBox("is encoded", false);
	private JCheckBox showDecoded = new JCheckBox("show decoded", false);
	private JCheckBox showText = new JCheckBox("show text", false);
	private JCheckBox dontShow = new JCheckBox("don't show", true);
	/**
	 * Upper byte count handed both to the hex dump and to getString.
	 */
	private static int MAX_ADDRESS = 500000;

	public HexDumpView(IMediator mediator) {
		super(mediator);
		editor_m = new JEditorPane("text/plain", "das ist ein Test");
		editor_m.setFont(new Font("Monospaced", Font.PLAIN, 10));
		editor_m.addMouseListener(this);
		editor_m.setEditable(false);
		JScrollPane scroll = new JScrollPane(editor_m, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.setLayout(new BorderLayout());
		add(scroll, BorderLayout.CENTER);
		JPanel top = new JPanel();
		top.add(isEncoded);
		top.add(showDecoded);
		top.add(showText);
		top.add(dontShow);
		isEncoded.setEnabled(false);
		add(top, BorderLayout.NORTH);
		showDecoded.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCurrentObject(currentObject_m);
			}
		});
		showText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCurrentObject(currentObject_m);
			}
		});
		dontShow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCurrentObject(currentObject_m);
			}
		});
	}

	public void setCurrentObject(PDFObject obj) {
		super.setCurrentObject(obj);
		// Checked before the type test, so non-stream objects also get this message while the
		// toggle is on.
		if (dontShow.isSelected()) {
			editor_m.setText("to see the stream, disable the \"don't show\" toggle");
			return;
		}
		if (obj instanceof PDFStream) {
			PDFStream s = (PDFStream) obj;
			isEncoded.setSelected(s.isFiltered());
			// Streams above this length get only a message; nothing is decoded or dumped.
			if (s.getLength(true) > 550000) {
				editor_m.setText("Stream to long");
				return;
			}
			try {
				if (!showText.isSelected()) {
					byte[] content;
					if (showDecoded.isSelected()) {
						// decode may return the stream itself. Only a distinct decoded copy is
						// freed, after its buffer has been taken; the original stream is never
						// freed here.
						PDFStream decoded = s.decode(true);
						content = decoded.getBuffer();
						if (decoded != s) {
							decoded.free();
						}
					} else {
						content = s.getBuffer();
					}
					// formating:
					InputStream is = new ByteArrayInputStream(content);
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					HexDump h;
					h = new HexDump(is, 32);
					h.dump(os, MAX_ADDRESS);
					editor_m.setText(os.toString());
					return;
				} else {
					// decodes
					PDFStream decoded = s.decode(true);
					byte[] content = decoded.getBuffer();
					if (decoded != s) {
						decoded.free();
					}
					// formating:
					InputStream is = new ByteArrayInputStream(content);
					// try to display text/string
					editor_m.setText(getString(is, MAX_ADDRESS));
					return;
				}
			}

			catch (PDFIOException ioe) {
				editor_m.setText(ioe.getMessage());
				ioe.printStackTrace();
			} catch (IOException jioe) {
				editor_m.setText(jioe.getMessage());
				jioe.printStackTrace();
			} catch (PDFInvalidObjectException pioe) {
				editor_m.setText(pioe.getMessage());
				pioe.printStackTrace();
			}

		} else {
			editor_m.setText("Not a stream object. Why not simply use the object editor?");
		}
	}

	/**
	 * Each byte is cast directly to a char, so byte 0xE9 becomes U+00E9. Lines are wrapped at 160
	 * characters; the column counter restarts at each '\n' and at each inserted break. The limit
	 * check runs after appending, so with maxCount 500000 exactly 500001 bytes are shown before
	 * the notice.
	 */
	private String getString(InputStream is, int maxCount) throws IOException {
		int MAXCOLUMN = 160;
		ACStringBuilder sb = new ACStringBuilder(500);
		int count = 0;
		int countTotal = 0;
		int b = 0;
		while ((b = is.read()) != -1) {
			sb.append((char) b);
			count++;
			countTotal++;
			if ((char) b == '\n') {
				count = 0;
			} else if (count == MAXCOLUMN) {
				sb.append("\n");
				count = 0;
			}

			if (countTotal > maxCount) {
				sb.append("\n   *** the stream continues, only the first " + maxCount + " bytes have been printed ***");
				break;
			}
		}
		return sb.toString();
	}

	public String getTitle() {
		return "Stream";
	}

	/**
	 * The content depends only on the current object, so there is nothing to refresh here.
	 */
	public void updateState() {
		return;
	}

}

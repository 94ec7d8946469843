/*
 * Shows a modal help dialog over the mediator's frame and registers itself with the mediator. It
 * displays HTML help loaded from the help.html class resource in a read-only editor pane. A
 * location field accepts typed URLs, hyperlinks navigate within the pane, and buttons close the
 * dialog or return to the start page. currentURL holds the last page loaded through the field or
 * setHelpText, and the location field falls back to it. The constructor also sets JVM-wide proxy
 * properties and adds a Help menu with help and about actions to the frame's menu bar.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.gui.ACButtonClose;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class Help extends JDialog {
	protected IMediator mediator_m;
	private Action about_m = new AboutAction();
	/**
	 * Created during field initialization, before the constructor body runs; the help action keeps
	 * a reference to this dialog.
	 */
	private Action help_m = new HelpAction(this);
	private JTextField location = new JTextField("http://www.helpsite.example");
	/**
	 * Updated only after a page loads without error, so the location field can be reset to it.
	 */
	private String currentURL = "http://www.helpsite.example";
	String proxyHost = "proxy.example";
	String proxyPort = "80";

	public Help(IMediator mediator) {
		super(mediator.getFrame(), "Help", true);
		mediator_m = mediator;
		mediator.setHelp(this);
		Container contentPane = getContentPane();

		Properties sysprops = java.lang.System.getProperties();

		// System properties are process-wide: these proxy settings apply to every URL connection
		// the JVM opens for these protocols, not just this dialog.
		sysprops.put("http.proxyHost", proxyHost);
		sysprops.put("http.proxyPort", proxyPort);
		sysprops.put("https.proxyHost", proxyHost);
		sysprops.put("https.proxyPort", proxyPort);
		sysprops.put("ftp.proxyHost", proxyHost);
		sysprops.put("ftp.proxyPort", proxyPort);

		// helpp is declared further down, but all field initializers run before the constructor
		// body, so the editor pane already exists here.
		setHelpText("help.html");
		JScrollPane scroll = new JScrollPane(helpp, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		contentPane.add(scroll, BorderLayout.CENTER);
		JPanel okaycancel = new JPanel(new BorderLayout(16, 0));
		ACButtonClose ok = new ACButtonClose();
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Help.this.setVisible(false);
			}
		});

		JButton reset = new JButton("Back to start",
				ArtCom.getImageIcon("toolbarButtonGraphics/navigation/Home24.gif"));
		reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setHelpText("help.html");
			}
		});

		location.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// A malformed URL is also an IOException, so both bad input and a failed load
					// restore the field to currentURL.
					URL hurl = new URL(location.getText());
					helpp.setPage(hurl);
					currentURL = hurl.toString();
				} catch (IOException ioe) {
					// back to last page
					location.setText(currentURL);
				}

			}
		});
		helpp.setEditable(false);
		helpp.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent ev) {
				try {
					if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						helpp.setPage(ev.getURL());
						location.setText(ev.getURL().toString());
					}
					// Hovering shows a link's target in the location field and leaving the link
					// restores currentURL, so the field acts as a preview.
					if (ev.getEventType() == HyperlinkEvent.EventType.ENTERED) {
						location.setText(ev.getURL().toString());
						helpp.setCursor(new Cursor(Cursor.HAND_CURSOR));
					}
					if (ev.getEventType() == HyperlinkEvent.EventType.EXITED) {
						location.setText(currentURL);
						helpp.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					}
				} catch (IOException ex) {
					ex.printStackTrace(System.err);
				}
			}
		});

		okaycancel.add(ok, BorderLayout.WEST);
		okaycancel.add(reset, BorderLayout.EAST);

		JPanel southpanel = new JPanel(new GridLayout(2, 1));
		southpanel.add(location);
		southpanel.add(okaycancel);

		contentPane.add(southpanel, BorderLayout.SOUTH);
		setSize(647, 400);

		// center the dialog on the screen
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd = ge.getDefaultScreenDevice();
		DisplayMode dm = gd.getDisplayMode();
		Dimension scSize = new Dimension(dm.getWidth(), dm.getHeight());
		Dimension frSize = getSize();

		// Centers by halving both sizes and subtracting, with integer division: on a 1920x1080
		// display the 647x400 dialog goes to x = 960 - 323 = 637, y = 540 - 200 = 340.
		scSize.height /= 2;
		scSize.width /= 2;
		frSize.height /= 2;
		frSize.width /= 2;

		setLocation(scSize.width - frSize.width, scSize.height - frSize.height);

		JMenu helpm = new JMenu("Help");
		helpm.add(help_m);
		helpm.add(about_m);

		// Requires the frame to already have a menu bar.
		mediator.getFrame().getJMenuBar().add(helpm);

	}

	final JEditorPane helpp = new JEditorPane();

	/**
	 * Shows the given help resource at the given anchor.
	 * 
	 * @param helptext
	 * @param anchor
	 * 
	 */
	private void setHelpText(String helptext, String anchor) {
		try {
			// getResource resolves relative to this class's package. If the resource is missing it
			// returns null, the toString call throws, and the catch shows the fallback text. The
			// anchor is always appended, so an empty anchor gives a URL ending in "#".
			URL hurl = getClass().getResource(helptext);
			hurl = new URL(hurl.toString() + "#" + anchor);

			System.err.println(hurl);
			helpp.setPage(hurl);
			location.setText(hurl.toString());
			currentURL = hurl.toString();
		}
		catch (Exception e) {
			helpp.setText("Sorry, no help available: " + e + " " + helptext + "#" + anchor);
		}
	}

	private void setHelpText(String helptext) {
		setHelpText(helptext, "");
	}

	public void openTopic(String topic) {
		// For a modal dialog, setVisible(true) blocks until the dialog is hidden, so the topic is
		// loaded before the dialog appears.
		setHelpText("help.html", topic);
		setVisible(true);
	}

	// =================================================================
	// User interface
	// =================================================================

	/**
	 * Action for showing the help dialog
	 */
	public class HelpAction extends AbstractAction {
		Help help;

		public HelpAction(Help help) {
			super("Help...", ArtCom.getImageIcon("toolbarButtonGraphics/general/Help16.gif"));
			this.help = help;
		}

		/**
		 * Shows the help dialog
		 */
		public void actionPerformed(ActionEvent ev) {
			help.setVisible(true);
		}
	}

	/**
	 * Action for showing the about box
	 */
	public class AboutAction extends AbstractAction {

		public AboutAction() {
			super("About PDFInquisitor",
					ArtCom.getImageIcon("toolbarButtonGraphics/general/Information16.gif"));
		}

		/**
		 * Shows the about box
		 */
		public void actionPerformed(ActionEvent ev) {
			JOptionPane.showMessageDialog(mediator_m.getFrame(), new String[] {
					"Copyright (c) 2001-2017",
					ArtCom.getVendorName() + " GmbH",

					ArtCom.getPackageVersion(),
					ArtCom.getBuildDate()
			}, "Nobody expects the holy PDF-Inquisition!", JOptionPane.INFORMATION_MESSAGE,
					ArtCom.getImageIcon("PDFInquisitor.jpg"));
		}
	}

}

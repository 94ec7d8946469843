package de.ralvimex.ppdreader;

import de.ralvimex.ppd.PPD;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACButtonCancel;
import de.ralvimex.std.gui.ACButtonContinue;
import de.ralvimex.std.gui.ACJTextArea;
import de.ralvimex.std.gui.ACPanel;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.BufferedLineNumberReader;
import de.ralvimex.std.io.DefaultNewLineCallback;
import de.ralvimex.std.io.Filename;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Zeige beim Laden und Parsen einer PPD den Fortschrittsbalken mit
 * Nachrichten fortlaufend an.
 */
class ProgressDialog extends JDialog implements PPD_ReaderConstants
{
	private static String rcsID = "$Id: ProgressDialog.java,v 1.8 2014-08-19 14:47:57 dev2 Exp $";

	/**
	 * Fortschrittsbalken.
	 */
	private volatile JProgressBar progressBar = null;
	/**
	 * Anzeige der Log und Fehlermeldungen.
	 */
	private volatile ACJTextArea logArea = null;
	/**
	 * Button zum Schließen des Dialoges, nach dem
	 * das einlesen der PPD-Datei und das verarbeiten derselbigen
	 * abgeschlossen wurde.
	 */
	private volatile ACButtonContinue okayButton = null;
	/**
	 * Button zum vorzeitigen abbruch der PPD Zerlegung.
	 */
	private volatile ACButtonCancel stopButton = null;
	/**
	 * Der nebenläufige Thread, welcher die PPD-Datei einliest.
	 */
	private volatile PPD_ReaderThread readerThread = null;
	/**
	 * Das Ergebnis des einlesens und verarbeitens der PPD-Datei.
	 */
	private volatile PPD ppd = null;

	private static final Color COLOR_WARNING = Color.yellow;
	private static final Color COLOR_ERROR = Color.red;

	/**
	 * Callback, der bei jeder neuen Zeile die Fortschrittsanzeige
	 * aktualisiert.
	 */
	private class ProgressNewLineCallback extends DefaultNewLineCallback
	{
		private final String rcsID = "$Id: ProgressDialog.java,v 1.8 2014-08-19 14:47:57 dev2 Exp $";

		/**
		 * Referenz auf Fortschrittsanzeige.
		 */
		private JProgressBar progressBar = null;
		/**
		 * Der letzte Prozentwert, welcher in der Fortschrittsanzeige angezeigt wurde.
		 * Der Text wird nur bei einem höheren Wert neu gesetzt.
		 */
		private int oldValue = 0;

		/**
		 * Konstruktor.
		 *
		 * @param	progressBar	Referenz auf den Fortschrittsbalken, welcher
		 *									aktualisiert werden soll.
		 */
		ProgressNewLineCallback (final JProgressBar progressBar)
		{
			this.progressBar = progressBar;
		}

		/**
		 * Aktualisiert den Fortschrittsbalken im Event-Dispatch-Thread.
		 *
		 * @param	lineno	Die aktuelle Zeilennummer.
		 */
		public void newLine (final int lineno)
		{
			// newLine is called from the reader thread, so Swing components are only updated
			// through invokeLater.
			SwingUtilities.invokeLater (new Runnable ()
			{
				public void run ()
				{
					progressBar.setValue (lineno);

					// Converts the line number to a percentage of the maximum. For example, line
					// 250 of 1000 gives 25.
					final int newValue = Math.abs (Math.round ((float) lineno / progressBar.getMaximum () * 100.0F));
					// The text is only updated when the percentage rises, so the displayed value
					// never goes back. oldValue is only touched on the event-dispatch thread.
					if (newValue > oldValue) {
						progressBar.setString (String.valueOf (newValue) + "%");
						oldValue = newValue;
					}
				}
			});

			Thread.yield ();
		}
	}

	/**
	 * Höchstes bisher aufgetretenes Warnniveau.
	 */
	private int maxWarnLevelOccurred = 0;

	/**
	 * Listener auf den nebenläufigen Thread, welcher die
	 * Fehlermeldungen und den Status verarbeitet /anzeigt.
	 */
	private class ProgressReaderListener implements ReaderListener
	{
		private final String rcsID = "$Id: ProgressDialog.java,v 1.8 2014-08-19 14:47:57 dev2 Exp $";

		/**
		 * Warnniveau zum anzeigen der Fehler.
		 */
		private int warnLevel = 0;
		/**
		 * Liefert die Texte der Ereignis-Meldungen.
		 */
		private PPD_ReaderMediator mediator = null;

		ProgressReaderListener (int warnLevel, PPD_ReaderMediator mediator)
		{
			this.warnLevel = warnLevel;
			this.mediator = mediator;
		}

		/**
		 * Das Ereignis verarbeiten und ggf. die Meldung im Log anzeigen.
		 */
		public void actionPerformed (final ReaderEvent re)
		{
			// Events arrive on the reader thread. All handling, including the maxWarnLevelOccurred
			// updates, runs on the event-dispatch thread.
			SwingUtilities.invokeLater (new Runnable ()
			{
				public void run ()
				{
					switch (re.getID ())
					{
					case ReaderEvent.ACTION_READER_STARTED:
						logArea.appendWithTimeStampLn (mediator.getPPD_Parameter ().getMessageText ("ProgressDialog.ProgressReaderListener.Started"));
						break;

					case ReaderEvent.ACTION_READER_STOPPED:
						logArea.setBackground (COLOR_ERROR);
						logArea.appendWithTimeStampLn (mediator.getPPD_Parameter ().getMessageText ("ProgressDialog.ProgressReaderListener.Stopped"));
						break;

					case ReaderEvent.ACTION_READER_FINISHED:
						logArea.appendWithTimeStampLn (mediator.getPPD_Parameter ().getMessageText ("ProgressDialog.ProgressReaderListener.Finished"));

						// The okay button stays disabled until reading has finished, and stopping
						// is then no longer offered.
						okayButton.setEnabled (true);
						stopButton.setEnabled (false);
						break;

					case ReaderEvent.ACTION_READER_PPD:
						// This event carries the result. With no warning or error so far, the
						// dialog closes itself through the okay button.
						ppd = ((PPD_ReaderThread) re.getSource ()).getPPD ();

						if ((maxWarnLevelOccurred < 1))
							// Automatische Auswahl beim Fehlerfreien Lesen.
							okayButton.doClick (); 

						break;

					case ReaderEvent.ACTION_READER_WARNING:
						// maxWarnLevelOccurred only rises: 1 after a warning, 2 after an error.
						if (maxWarnLevelOccurred < 1)
							maxWarnLevelOccurred = 1;

						// A message is logged only if the configured level is at or below the
						// event's level. Level 2 therefore hides warnings but still shows errors.
						if (warnLevel <= 1)
						{
							// Yellow is set only while the highest level is a warning, so an
							// earlier error's red is not replaced.
							if (maxWarnLevelOccurred == 1)
								logArea.setBackground (COLOR_WARNING);
							logArea.appendWithTimeStampLn (mediator.getPPD_Parameter ().getMessageText ("ProgressDialog.ProgressReaderListener.Warning") + " " + re.getActionCommand ());
						}
						break;

					case ReaderEvent.ACTION_READER_ERROR:
						if (maxWarnLevelOccurred < 2)
							maxWarnLevelOccurred = 2;
						if (warnLevel <= 2)
						{
							if (maxWarnLevelOccurred == 2)
								logArea.setBackground (COLOR_ERROR);
							logArea.appendWithTimeStampLn (mediator.getPPD_Parameter ().getMessageText ("ProgressDialog.ProgressReaderListener.Error") + " " + re.getActionCommand ());
						}
						break;

					}
				}
			});

			Thread.yield ();
		}
	}

	/**
	 * Der nebenläufige reader, welcher beim start geöffnet wurde.
	 */
	private volatile BufferedLineNumberReader br = null;

	/**
	 * Warnniveau zum anzeigen der Fehler.
	 */
	private volatile int warningLevel = 0;

	/**
	 * Name der PPD.
	 */
	private String ppdName = "";

	/**
	 * Referenz auf den Bezugskontext.
	 */
	private PPD_ReaderMediator mediator = null;

	/**
	 * Wurde der Thread durch den Benutzer abgebrochen ?
	 */
	private boolean dialogWasStopped = false;

	/**
	 * Erzeugt den Dialog. Existiert die PPD-Datei nicht, wird ein Fehler
	 * gemeldet und der Dialog gilt als abgebrochen.
	 *
	 * @param	mediator				Der Objektverwaltung, welche Informationen
	 *									über die Sprache liefert.
	 * @param	ppdName				Vollständiger Dateiname der PPD
	 * @param	warningLevel		Warnniveau
	 */
	ProgressDialog (PPD_ReaderMediator mediator, String ppdName, int warningLevel)
	{
		// Modal dialog whose title contains the file name without its directory.
		super (mediator.getFrame (), mediator.getPPD_Parameter ().getMessageText ("ProgressDialog.title", new Object[] { Filename.getName (ppdName) }), true);
		this.ppdName = ppdName;
		this.warningLevel = warningLevel;
		this.mediator = mediator;

		// When the file is missing, the method returns before any component is built and the
		// dialog counts as stopped, so getPPD returns null.
		if (ACFile.exists (ppdName) == false)
		{
			ErrorManager.showError (mediator.getPPD_Parameter ().getMessageText ("Error.FileNotFound", new Object[] { ppdName }), ErrorManager.FATAL_NOEXIT);
			dialogWasStopped = true;
			return;
		}
		Container cp = getContentPane ();
		cp.setLayout (new BoxLayout (getContentPane (), BoxLayout.Y_AXIS));

		logArea = new ACJTextArea (15, 40);
		logArea.setEditable (false);
		logArea.setLineWrap (true);
		logArea.setWrapStyleWord (true);

		JScrollPane logScrollPane = new JScrollPane (logArea);
		logScrollPane.setBorder (BorderFactory.createCompoundBorder (
			BorderFactory.createCompoundBorder (BorderFactory.createTitledBorder 
				(mediator.getPPD_Parameter ().getMessageText ("ProgressDialog.Log.title")),
					BorderFactory.createEmptyBorder (5, 5, 5, 5)),
					logScrollPane.getBorder ()));
		Dimension logAreaSize = logArea.getPreferredSize ();
		Insets borderSize = logScrollPane.getBorder ().getBorderInsets (logScrollPane);
		// The scroll pane's preferred size is the text area's preferred size plus the border
		// insets. The 15 by 40 area is then fully visible without scrolling.
		logAreaSize.setSize (logAreaSize.width + borderSize.left + borderSize.right, logAreaSize.height + borderSize.top + borderSize.bottom);
		logScrollPane.setPreferredSize (logAreaSize);

		// Horizontal mittig zentrieren.
		logScrollPane.setAlignmentX (0.5f);
		cp.add (logScrollPane);

		// Abstand von 5 Pixel einfügen.
		cp.add (Box.createRigidArea (new Dimension (0, 5)));

		progressBar = new JProgressBar ();
		progressBar.setBorder (BorderFactory.createCompoundBorder (BorderFactory.createEmptyBorder (5, 5, 5, 5), progressBar.getBorder ()));
		progressBar.setAlignmentX (0.5f);
		progressBar.setBorderPainted (true);
		progressBar.setStringPainted (true);
		cp.add (progressBar);

		// Abstand von 5 Pixel einfügen.
		cp.add (Box.createRigidArea (new Dimension (0, 5)));

		// Button zum Schließen des Fensters.
		okayButton = new ACButtonContinue ();
		// Disabled until the reader reports it has finished.
		okayButton.setEnabled (false);
		okayButton.addActionListener (
			new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
				ProgressDialog.this.dispose ();
			}
		}
		);

		// Button zum abbrechen des einlesens der PPD Datei.
		stopButton = new ACButtonCancel ();
		stopButton.setEnabled (true);
		stopButton.addActionListener (
			new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
				if (readerThread != null)
				{
					readerThread.stop ();
					// The flag makes getPPD return null even if a result was already delivered.
					dialogWasStopped = true;

					Thread.yield ();
				}
			}
		}
		);

		ACPanel buttons = new ACPanel ();
		buttons.setLayout (new FlowLayout (FlowLayout.RIGHT));

		buttons.add (okayButton);
		buttons.add (stopButton);
		// Enter triggers the okay button, which has no effect while it is disabled.
		getRootPane ().setDefaultButton (okayButton);

		cp.add (buttons);

		pack ();
		ACSwingUtilities.center (this);
	}

	/**
	 * Startet das Einlesen der PPD-Datei in einem nebenläufigen Reader.
	 */
	public void start ()
	{
			// The reader is created and started on the event-dispatch thread.
			SwingUtilities.invokeLater (new Runnable ()
			{
				public void run ()
				{
			try {
				Thread.currentThread ();

				readerThread = new PPD_ReaderThread ();
				readerThread.addReaderListener (new ProgressReaderListener (warningLevel, mediator));

				// Erzeuge den Reader, welcher die PPD-Datei öffnet und mit einer
				// eigenen Logik (Callback) den Fortschrittsbalken steuert.

				br = new BufferedLineNumberReader (new LineNumberReader (new FileReader (ppdName)),
					new ProgressNewLineCallback (progressBar));

				// Maximum der Fortschrittsanzeige auf die Zeilenanzahl setzen.

				progressBar.setMaximum (br.getMaxLineNumber ());

				readerThread.start (br);

			} catch (IOException ex)
			{
				// Reader stoppen und Fehler melden.

				if (readerThread != null)
					readerThread.stop ();

				ErrorManager.showError (ex.getMessage (), ErrorManager.FATAL_EXIT);

				// After a failure, the dialog can only be closed with the okay button.
				if (okayButton != null)
				{
					okayButton.setEnabled (true);
					stopButton.setEnabled (false);
				}
			}
				}
			});
	}

	/**
	 * @return	Der Wert des höchsten Warnlevels, welches aktuell in
	 *				dem Dialog auftrat.
	 */
	int getMaxWarnLevelOccurred ()
	{
		return maxWarnLevelOccurred;
	}

	/**
	 * @return	<tt>true</tt>, wenn das Einlesen abgebrochen wurde oder
	 *				die PPD-Datei nicht existierte.
	 */
	boolean wasDialogStopped ()
	{
		return dialogWasStopped;
	}

	/**
	 * @return	Die eingelesene PPD oder <tt>null</tt>, wenn der Dialog
	 *				abgebrochen wurde.
	 */
	PPD getPPD ()
	{
		// Also null while no result event has been handled yet.
		return (dialogWasStopped ? null : ppd);
	}

	/**
	 * Mit diesem Aufruf kann der Dialog auch alleine getestet werden.
	 */
	public static void main (String args[])
	{
		PPD_ReaderMediator mediator = new PPD_ReaderMediator ();
		mediator.setFrame (new JFrame ());
		mediator.setPPD_Parameter (new PPD_Parameter ());
		ProgressDialog p = new ProgressDialog (mediator, "/projects/tmp/hp_color_LaserJet_5500.ppd", 1);
		p.start ();
		p.show ();
	}
}

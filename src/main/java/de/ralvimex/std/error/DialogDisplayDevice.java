package de.ralvimex.std.error;

import de.ralvimex.std.MessageCatalogue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Displays errors in Swing message dialogs.
 */

public class DialogDisplayDevice implements ErrorDisplayDevice, ItemListener
{

/* package private constants */
	protected final static int WARNING             = 0;
	/**
	 * These type codes belong to this device only and differ from ErrorManager's numbers;
	 * ErrorManager picks the type by which show method it calls.
	 */
	protected final static int ERROR               = 1;
	protected final static int FATAL               = 2;
	protected final static int IGNORABLEWARNING    = 3;
	protected static final String STACKTRACE        = "StackTrace";

/* package private static variables */
	protected static MessageCatalogue msgCat = new MessageCatalogue( "std.error", "ErrorManager" );
	/**
	 * Static, so a warning silenced in one dialog stays silenced for every instance until the JVM
	 * ends. Entries are message texts, so an equal text from any other source is silenced as well.
	 */
	protected static final Vector ignoredWarnings = new Vector();

/* package private instance variables */
	protected String currentMessage;

 private static final String rcsID = "$Id: DialogDisplayDevice.java,v 1.9 2004-01-23 11:23:57 usr2 Exp $";

/* public methods */

  ///////////////////////////////////////////////////////////
  //
  // ErrorDisplayDevice implementation
  //
  ///////////////////////////////////////////////////////////

  /**
   * Show a warning to the user.
   * This method has to be thread save!
   * @param header the not localized message, header string
   * @param message the not localized message to be displayed
   * @param stackTrace the platform independend stack trace to the exception.
   */
  @Override
  public void showWarning(String header, String message, String stackTrace)
  {
    show( header, message, WARNING, stackTrace );
  }

  /**
   * Show an error to the user.
   * This method has to be thread save!
   * @param header the not localized header string of the message
   * @param message the not localized message to be displayed
   * @param stackTrace the platform independend stack trace to the exception.
   */
  @Override
  public void showError(String header, String message, String stackTrace)
  {
    show( header, message, ERROR, stackTrace );
  }

  /**
   * Show a fatal exception to the user.
   * This method has to be thread save!
   * @param header the not localized header string of the message
   * @param message the not localized message to be displayed
   * @param stackTrace the platform independend stack trace to the exception.
   */
  @Override
  public void showFatal(String header, String message, String stackTrace)
  {
    show( header, message, FATAL, stackTrace );
  }

  /**
   * Show a more "ignorable" warning for the user, when the warning is
   * ignored, it will not be displayed the next time.
   * This method has to be thread save!
   * @param header the not localized header string of the message
   * @param message the not localized message to be displayed
   * @param stackTrace the platform independend stack trace to the exception.
   */
  @Override
  public void showIgnorableWarning(String header, String message, String stackTrace)
  {
	if ( !ignoredWarnings.contains(message) )
		show( header, message, IGNORABLEWARNING, stackTrace );
  }

	/**
	 * Invoked when an item has been selected or deselected.
	 * We will add the current message to an internal list of ignored warnings
	 * in order not to display it again, or remove it when deselected.
	 * <BR>
	 * Implements ItemListener
	 */
	@Override
	public void itemStateChanged( ItemEvent e ) {
		// Only the checkbox built in createMessageComponent registers this listener, so the cast
		// holds.
		JCheckBox cb = (JCheckBox)e.getSource();
		
		// Each selection adds one more copy, so deselecting loops until every copy is gone.
		if ( cb.isSelected() )
			ignoredWarnings.addElement( currentMessage );
		else
			while ( ignoredWarnings.removeElement(currentMessage) );
	}

/* protected methods */

	/**
	 * Show a dialog which let the user see the stacktrace in a separate dialog.
	 */
	protected void show( String header, // the not localized title
	                     String message, // the not localized message to be displayed
	                     int errorType,
	                     String stackTrace
	) {
		// Kept so itemStateChanged knows which message the checkbox refers to. The dialog is
		// modal, so the field still holds this message while the checkbox can be clicked.
		currentMessage = message;
	
		// determine the proper message category
		int msgType = JOptionPane.ERROR_MESSAGE;
		// ERROR and FATAL keep the error icon; both warning kinds use the warning icon.
		if( errorType == WARNING )
		  msgType = JOptionPane.WARNING_MESSAGE;
		else if( errorType == IGNORABLEWARNING )
		  msgType = JOptionPane.WARNING_MESSAGE;

		JComponent comp = createMessageComponent( header, message, errorType, stackTrace );		
		// Modal: blocks the calling thread until the user closes the dialog.
		JOptionPane.showMessageDialog( null, comp, header, msgType );

	}

	/**
	 * Create a Component which is suited for displaying the given message.
	 * It also has a button which opens a dialog containing the stack trace of
	 * the error. If <code>errorType</code> is equal to IGNORABLEWARNING,
	 * a checkbox will be displayed, so the user can decide not to display
	 * this message again on the fly.
	 */
	protected JComponent createMessageComponent( String header, // the not localized title
	                                             String message, // the not localized message to be displayed
	                                             int errorType,
	                                             String stackTrace
	) {
		// determine suitable dimension for the message
		int SP_HEIGHT = 150;
		// The message scroll pane is capped at 500x150 only when the estimated height passes 150
		// px, that is from 11 lines on (11 * 14 = 154).
		int msgHeight = getDimension(message).height;
		
		// Create the panel holding the message text
		JTextArea taMsg = new JTextArea( message );
		taMsg.setPreferredSize( getDimension( message ) );
		taMsg.setEditable( false );
		// Styled like a label so it matches a normal option pane message, while the text can still
		// be selected and copied.
		taMsg.setFont( (Font)UIManager.get("Label.font") );
		taMsg.setBackground( (Color)UIManager.get("OptionPane.background") );
		JScrollPane spMsg = new JScrollPane( taMsg );
		if ( msgHeight > SP_HEIGHT ) 
			spMsg.setPreferredSize( new Dimension(500, SP_HEIGHT) );
		JPanel panMsg = new JPanel();
		panMsg.setBorder( null );
		panMsg.add( spMsg );

		// Create the panel holding the stack trace
		JTextArea taST = new JTextArea( stackTrace, 10, 55 );
		taST.setEditable( false );
		JScrollPane spST = new JScrollPane( taST );
		JPanel panST = new JPanel();
		panST.setBorder( BorderFactory.createTitledBorder(STACKTRACE) );	
		panST.add( spST );
		
		// Display the panel
		JButton butST = new JButton( STACKTRACE );
		butST.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed( ActionEvent e ) {
					// The same stack trace panel is shown again on every press of the button.
					JOptionPane.showMessageDialog( null, panST, STACKTRACE, JOptionPane.INFORMATION_MESSAGE );
				}
			}
		);
		JPanel panBut = new JPanel( new BorderLayout() );
		panBut.add( butST, BorderLayout.EAST );

		// Place the two panel's into the dialog
		JPanel p = new JPanel( new BorderLayout(0,5) );
		p.add( panMsg, BorderLayout.NORTH );
		if ( errorType == IGNORABLEWARNING ) {
			// Only ignorable warnings offer the checkbox for silencing the message.
			JCheckBox cb = new JCheckBox( msgCat.getMessage( "DialogDisplayDevice.OhNotAgain" ) );
			cb.addItemListener( this );
			p.add( cb, BorderLayout.CENTER );
		}
		// No trace button for a null or empty trace; ErrorManager passes an empty trace for plain
		// warnings without an exception.
		if ( stackTrace != null && stackTrace.length() > 0 )
			p.add( panBut, BorderLayout.SOUTH );
		return p;
	}

	/**
	 * Return a suitable (heuristic) dimension which fits the given message.
	 */
	private Dimension getDimension( String message ) {
		// Example: 3 lines, longest 40 chars, margin 78 gives 40 * 8 = 320 wide; lines are raised
		// to 5, so 5 * 14 = 70 high.
		final int W_SCALE = 8;
		final int H_SCALE = 14;
		int cols = -1;
		int lines = 0;
		String LSEP = System.getProperty( "line.separator" );
		// Each character of the separator is a delimiter and runs of delimiters yield no empty
		// tokens, so blank lines are not counted.
		StringTokenizer st = new StringTokenizer( message, LSEP );
		while ( st.hasMoreTokens() ) {
			lines++;
			String line = st.nextToken();
			cols = Math.max( cols, line.length() );
		}
		// Width is clamped to the wrap margin, the width at which ErrorManager breaks lines, when
		// wrapping is enabled.
		if ( ErrorManager.getWrapMargin() > 0 && cols > ErrorManager.getWrapMargin() )
			cols = ErrorManager.getWrapMargin();
		if ( lines < 5 )
			lines = 5;
		return new Dimension( cols * W_SCALE, lines  * H_SCALE );
	}

	/**
   * Shows a sample fatal error message and exits.
   */
  public static void main( String[] args )
  {
  	try {
		String msg = "*** Ein schwerwiegender Fehler ist aufgetreten. ***\n"
		           + "*** Bitte informieren Sie Examplesoft über folgende Meldung: ***\n"
		           + "Dies ist ein Testfehler!\n"
		           + "Dies ist ein Testfehler!\n"
		           + "Dies ist ein Testfehler!\n"
		           + "Dies ist ein Testfehler!\n"
		           + "Dies ist ein Testfehler!\n"
		           + "Dies ist ein Testfehler!\n"
		           + "Dies ist ein Testfehler!\n"
		           + "Dies ist ein Testfehler!\n"
		           + "*** Das Programm wird beendet ***\n";
		String msg2 = "Ein Fehler in der Datei PIPAPO!";
  		throw new Exception( msg  );
  	}
  	catch( Exception e ) {
		// Goes through ErrorManager so the registered devices show it, as they would for a real
		// error.
		ErrorManager.showError( e.getMessage(), ErrorManager.ERROR );
		System.exit(0);
  	}
  }


}

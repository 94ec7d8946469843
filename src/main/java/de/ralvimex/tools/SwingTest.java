package de.ralvimex.tools;

import javax.swing.JOptionPane;

/**
 *  The class <code>SwingTest</code> tests, if Swing is capable to grant acess
 *  to a X-Server.
 */
public class SwingTest {
	private static final String rcsID =
		"$Id: SwingTest.java,v 1.2 1999-12-14 14:53:24 dev Exp $";

	/**
	 * Exits with code 0 when a Swing dialog can be shown, and with code 1 when showing it throws
	 * an Error, or a HeadlessException without a display.
	 */
	public static void main(String[] args) {
		try {
			JOptionPane.showMessageDialog(null, "Swing funktioniert.");
			// The explicit exit is needed because the AWT threads started by the dialog would
			// otherwise keep the JVM running after it is closed.
			System.exit(0);
		} catch (java.lang.Error | java.awt.HeadlessException e) {
			System.err.println(
				"Java funktioniert nicht mit ihren aktuellen X-Server-Einstellungen.");
			System.err.println(
				"Versuchen Sie es mit einer anderen Farbtiefe (bspw. 15 Bit).");
			System.err.println(
				"-------------------------------------------------------------------");
			System.err.println("Die genaue Fehlermeldung lautet:");
			System.err.println(e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}
	}
}
///// - ende der Klasse SwingTest - /////

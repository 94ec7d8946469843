package de.ralvimex.psfrontend;

import de.ralvimex.std.ps.PSDict;

/**
 * Empfaenger eines Proof.
 */
public interface ProofTarget {

	/**
	 * Setzt den Ausgabetext.
	 *
	 * @param text Der Text.
	 * @param error Handelt es sich um ein Fehlerereignis?
	 */
	public void setOutputText (String text, boolean error);

	/**
	 * Setzt den Statustext.
	 *
	 * @param text Der Text.
	 * @param error Handelt es sich um ein Fehlerereignis?
	 */
	public void setStatusText (String text, boolean error);

	/**
	 * Setzt den Namen der aktuellen Seite.
	 *
	 * @param name der Name.
	 */
	public void setImageName (String name);

	/**
	 * Setzt das aktuelle PSDict.
	 */
	public void setPSDictionary (PSDict d);

	/**
	 * Der Proof wurde gestartet.
	 */
	public void setProofStarted ();

	/**
	 * Der Proof wurde beendet.
	 */
	public void setProofFinished ();
}

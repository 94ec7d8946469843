package de.ralvimex.profilecom;

/**
 * <p>Exception bei der Verarbeitung mit der RectanglePacker Klasse.</p> 
 */
public class RectanglePackerException 
		extends Exception
{
	/**
	 * Die serialVersionUID wird bei Serialisierung verwendet.
	 */
	private static final long serialVersionUID = 7436162806410537389L;

	/**
	 * Standard Fehlermeldung.
	 */
	public RectanglePackerException()
	{
		super();
	}
	
	/**
	 * Fehlermeldung mit inhaltlicher Beschreibung.
	 * 
	 * @param msg Beschreibung des Fehlers
	 */
	public RectanglePackerException(String msg)
	{
		super(msg);
	}

	/**
	 * Fehlermeldung mit inhaltlicher Beschreibung und Ursache.
	 * 
	 * @param msg Beschreibung des Fehlers
	 * @param t Ursache
	 */
	public RectanglePackerException(String msg, Throwable t)
	{
		// Keeps the cause, so an IOException or ICopyImageInfoException behind a failed image info
		// lookup stays reachable through getCause().
		super(msg, t);
	}
}

/*
 * Holds a catalogue key as the exception message and turns it into text on demand: getMessage
 * looks the key up in a MessageCatalogue chosen by the runtime class's package and class name and
 * a locale, with ArtCom's default locale also passed, and fills placeholders from the stored
 * arguments if any.
 */
package de.ralvimex.std.error;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;

import java.util.Locale;

/******************************************************************
*																				
*  Internationalized Exception 													
*                      																					
******************************************************************/

public class ACExceptionI18N extends Exception {

	private static String rcsID = "$Id: ACExceptionI18N.java,v 1.1 2007-02-26 18:30:57 usr1 Exp $";
	
	/** Arguments of the i18n message */
	protected Object args_m[] = null;


	public ACExceptionI18N() {
		// With no key given, "Unknown" is the key looked up.
		super( "Unknown" );
	}

	public ACExceptionI18N( String key ) {
		super( key );
	}
	
	public ACExceptionI18N( String key, Object args[] ) {
		super( key );
		args_m = args;
	}

	@Override
	public String getMessage() {
		return getMessage( ArtCom.getLocale() );
	}

	public String getMessage( Locale loc ) {
		String key = super.getMessage();
		// Built anew on each call, and getClass() makes subclasses read their own catalogue.
		MessageCatalogue mc = new MessageCatalogue( 
			ArtCom.getPackageName( getClass() ),
			ArtCom.getClassName( getClass() ),
			loc,
			ArtCom.getDefaultLocale() 
		);
		
		// Null and empty argument arrays both take the lookup without placeholder replacement.
		if ( args_m == null || args_m.length == 0 )
			return mc.getMessage( key );
		else
			return mc.getMessage( key, args_m );
	}
	
	/** 
	 * Returns the internal key (without replacement of locale or placeholders).
	 */
	public String getKey() {
		return super.getMessage();
	}
}

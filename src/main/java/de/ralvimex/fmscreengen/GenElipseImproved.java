/*
 * Builds one halftone file for each frequency and resolution pair from pgm threshold images. It
 * picks one image per colorant plus a default, by a file name pattern that combines the frequency,
 * a number for each colorant and the resolution. Any exception from ScreenFromThresholdArray.doIt
 * is reported through ErrorManager with FATAL_EXIT.
 */
package de.ralvimex.fmscreengen;

import de.ralvimex.std.error.ErrorManager;

public class GenElipseImproved {

	// Die Dateien müssen erst mal vorhanden sein!
    private static String[] freq = {"54"};
    private static String[] res = {"2400"};
    
    public static void main( String[] args ) {		
    	ScreenFromThresholdArray sfta = new ScreenFromThresholdArray();
    	for (int f = 0; f < freq.length; f++) {
    		for (int r = 0; r < res.length; r++) {
            	sfta.setOutputFile("halftones/" + freq[f] + "Extra" + res[r]);
            	sfta.setBaseDir( "/head/bits/ps/jaws/rip/PSInitFiles/" );            
            	sfta.setDefaultColor( "/projects/flexdat/screens/version1/El" + freq[f] + "a90r" + res[r] + ".pgm" );
            	sfta.setCyan( "/projects/flexdat/screens/version1/El" + freq[f] + "a105r" + res[r] + ".pgm" );
            	sfta.setMagenta( "/projects/flexdat/screens/version1/El" + freq[f] + "a135r" + res[r] + ".pgm" );
            	sfta.setYellow( "/projects/flexdat/screens/version1/El" + freq[f] + "a165r" + res[r] + ".pgm" );
            	sfta.setBlack( "/projects/flexdat/screens/version1/El" + freq[f] + "a15r" + res[r] + ".pgm" );
            	// Marks the screens as non-FM for ScreenFromThresholdArray.
            	sfta.setFm( false );
            	try {
            		sfta.doIt();
            	} catch ( Exception e ) {
            		ErrorManager.showError( "Mist", ErrorManager.FATAL_EXIT, e );
            	}
        	}
    	}
    }   

}

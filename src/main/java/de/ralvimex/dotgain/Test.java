/*
 * Opens ProfileManagerDialog on the plate profile group found under the custom path's
 * psfrontend/dotgain. If that directory is missing, the group is built from its parent and name
 * and ensureStandard is called. Exceptions are printed, and then no exit happens.
 */
package de.ralvimex.dotgain;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.io.Filename;

import java.io.File;

public class Test
{
    public static void main(String[] args)
    {
        try
        {
            File dir = new File( ArtCom.getCustomPath() + Filename.combinePath( new String[] { "psfrontend", "dotgain" } ) );
            ProfileGroup m;
            if( dir.exists() )
                m = new PlateProfileGroup( dir );
            else
            {
                m = new PlateProfileGroup( new File( new File( ArtCom.getCustomPath() ), "psfrontend" ), "dotgain" );
                m.ensureStandard();
            }
            ProfileManagerDialog.show( null, m );
            // Ends the JVM, including the Swing event thread, once show returns.
            System.exit( 0 );
        } catch( Exception t )
        {
            t.printStackTrace();
        }

    }
}

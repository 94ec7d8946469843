/*
 * A command-line smoke test. It prints all system properties, sorted by key, to standard error and
 * then uses several native-backed classes in turn, reporting each step. ACFile, NativePipe,
 * DCTEncodeFilter and LibArtCom are each used once. An IOException in the pipe or DCT step is
 * printed and the run goes on.
 */
package de.ralvimex.tools;

import de.ralvimex.libartcom.LibArtCom;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.NativePipe;
import de.ralvimex.std.ps.filter.DCTEncodeFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * <p>Classe um einen Test auf Funktionsfaehigkeit der
 * verschiedenen in der ArtCom Suite verwendeten nativen
 * Libraries durchzufuehren.</p>
 *
 */
public class JavaTest
{
    public static void main(
        String[] args
    )
    {
        System.err.println("Java works.");
        System.err.println("Properties are:");

        Properties p = System.getProperties();
        Enumeration e = p.keys();
        List l = new ArrayList();

        while (e.hasMoreElements())
        {
            // Keys are cast to String so that Collections.sort can compare them.
            l.add((String)e.nextElement());
        }

        Collections.sort(l);

        for (int i=0;i<l.size();i++)
        {
            String key = (String)l.get(i);

            System.err.println("  " + key + "=" + p.getProperty(key));
        }

        ACFile emptyFile = new ACFile(new File(ArtCom.getTempDirPath()),
                                      "javaTestEmptyFile");

        // Creates the empty file by opening and closing a writer; an error here is ignored, and
        // chmod and delete below still run.
        try
        {
            (new FileWriter(emptyFile)).close();
        }
        catch(Exception ee)
        {
        }

        emptyFile.chmod("666");
        emptyFile.delete();

        System.err.println("Native libraries work.");

        try
        {
            // Opens a read pipe on a listing of "/" and closes it at once; only opening and
            // closing are checked, and the output is never read.
            NativePipe pipe = new NativePipe("ls /",NativePipe.READ);
            pipe.close();
            System.err.println("libmypopen.so works.");
        }
        catch(IOException ioe)
        {
            System.err.println("Testing libmypopen.so failed: " + ioe);
        }

        // The filter writes into a memory buffer that is then discarded; only whether close throws
        // an IOException is checked.
        DCTEncodeFilter dctEncodeFilter =
            new DCTEncodeFilter(10,10,4,4,50,new ByteArrayOutputStream());

        try
        {
            dctEncodeFilter.close();
            System.err.println("libdctencode.so works.");
        }
        catch(IOException ioe)
        {
            System.err.println("Something's strange while testing" +
                               " libdctencode.so: " + ioe);
        }

        // Instanz holen, damit die native Bibliothek geladen wird
        LibArtCom.getInstance();

        System.err.println("libartcom2java.so works.");
    }
}

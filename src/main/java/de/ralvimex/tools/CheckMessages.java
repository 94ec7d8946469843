/*
 * Compares the keys of message property files across languages and prints the differences. main
 * takes a base name and a base language. checkMessages lists the files in the base name's
 * directory that start with its basename and splits them into those whose name contains "_<lang>_"
 * and all others. It then calls compareFiles for the first base file against each other file.
 * compareFiles loads both files, calls compareACProperties in both directions and prints the
 * missing keys in sorted order.
 */
package de.ralvimex.tools;

import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.lang.StringComparator;
import de.ralvimex.std.util.ACProperties;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * <p>Vergleicht die Keys von Messagedateien verschiedener Sprachen.</p>
 *
 */
public abstract class CheckMessages
{
    private static String rcsID =
        "$Id: CheckMessages.java,v 1.3 2000-07-10 14:15:42 rroe Exp $";

    /**
     * Gibt alle Keys zurueck, die in source nicht in dest sind
     */
    static ACProperties compareACProperties(
        ACProperties source,
        ACProperties dest)
    {
        ACProperties result = new ACProperties();
        HashSet keyDiffs = new HashSet( source.keySet() );
        keyDiffs.removeAll( dest.keySet() );
        Iterator it = keyDiffs.iterator();
        while(it.hasNext())
        {
            Object key = it.next();
            result.put(key,source.get(key));
        }
        return result;
    }


    static void compareFiles(String ersteDatei,String zweiteDatei)
    {
        ACProperties dat1 = new ACProperties();
        ACProperties dat2 = new ACProperties();
        try
        {
            dat1.load(ersteDatei);
            dat2.load(zweiteDatei);
        }
        catch(IOException e)
        {
            System.out.println(e);
        }
        ACProperties dif1 = compareACProperties(dat1, dat2);
        if(dif1.size() > 0)
        {
            System.out.println("Folgende Keys sind nur in "+ersteDatei+" und fehlen in "+zweiteDatei+":");
            // Keys are copied into a TreeSet ordered by StringComparator so the printed list is
            // sorted; they come from a key set, so there are no duplicates.
            TreeSet ts = new TreeSet(new StringComparator());
            ts.addAll(dif1.keySet());
            Iterator it = ts.iterator();
            while(it.hasNext())
            {
                System.out.println("   "+it.next());
            }
        }
        else
        {
            System.out.println("Alle Keys aus "+ersteDatei+" sind auch in "+zweiteDatei+".");
        }

        ACProperties dif2 = compareACProperties(dat2, dat1);
        if(dif2.size() > 0)
        {
            System.out.println("Folgende Keys sind nur in "+zweiteDatei+" und fehlen in "+ersteDatei+":");
            TreeSet ts = new TreeSet(new StringComparator());
            ts.addAll(dif2.keySet());
            Iterator it = ts.iterator();
            while(it.hasNext())
            {
                System.out.println("   "+it.next());
            }
        }
        else
        {
            System.out.println("Alle Keys aus "+zweiteDatei+" sind auch in "+ersteDatei+".");
        }
    }


    static void checkMessages(String baseName,final String baseLang)
    {
        String dirName = Filename.getPath(baseName);
        Trace.traceln(true,"dirName",dirName);
        File dir = new File(dirName);

        // Accepts names that start with the basename but lack "_<lang>_", the files to check; with
        // base name msg and language de, msg_en_US.properties is accepted and msg_de_DE.properties
        // is not.
        String[] files =
	    dir.list(new FilenameFilter()
		{
		    public boolean accept(File f,String name)
		    {
			return((name.startsWith(Filename.getBasename(baseName))) &&
			       (name.indexOf("_"+baseLang+"_") == -1));
		    }
		});
        Trace.traceln(true,"files",files);

	if((files == null) || (files.length == 0))
	{
	    System.out.println("Keine zu "+baseName+" passenden Dateien gefunden!");
	    return;
	}

	// The inverse filter picks the reference file; if several match, only the first one in list
	// order is used.
	String[] baseFile =
	    dir.list(new FilenameFilter()
		{
		    public boolean accept(File f,String name)
		    {
			return((name.startsWith(Filename.getBasename(baseName))) &&
			       (name.indexOf("_"+baseLang+"_") != -1));
		    }
		});
	Trace.traceln(true,"baseFile",baseFile);

	if((baseFile == null) || (baseFile.length == 0))
	{
	    System.out.println("Keine zu "+baseLang+" passende Datei gefunden!");
	    return;
	}

	for(int i=0;i<files.length;i++)
	{
	    compareFiles(dirName+File.separator+baseFile[0],
			 dirName+File.separator+files[i]);
	}
    }


    public static void main(String[] args)
    {
	if(args.length < 2)
	{
	    System.out.println("CheckMessages <baseNames> <baseLanguage>");
	    System.out.println("Vergleicht Messagedateien");
	    System.out.println("   <baseNames>     Muster für die Messagedateien");
	    System.out.println("   <baseLanguage>  Ausgangssprache");
	    return;
	}

	checkMessages(args[0],args[1]);
    }
}

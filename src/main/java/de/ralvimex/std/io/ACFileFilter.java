/*
 * Filters files by the text after the last dot in their name. The allowed extensions are held in
 * an array that is never null, and getDescription builds a label from them when none is given.
 */
package de.ralvimex.std.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter by file name extension, for file choosers and file enumerations.
 * Directories pass so that a chooser can walk into them; extensions are compared as
 * given ("ps" and "PS" are two extensions). Without extensions every file passes.
 */
public class ACFileFilter
    extends FileFilter
{
    private String[] extensions_m;
    private String description_m;


    public ACFileFilter()
    {
        this((String[]) null, null);
    }


    public ACFileFilter(String extension)
    {
        this(extension, null);
    }


    public ACFileFilter(String extension, String description)
    {
        this(extension == null ? null : new String[] { extension }, description);
    }


    public ACFileFilter(String[] extensions)
    {
        this(extensions, null);
    }


    public ACFileFilter(String[] extensions, String description)
    {
        // Passing no extensions leaves the array empty, so accept lets every file through.
        extensions_m = extensions == null ? new String[0] : extensions;
        description_m = description;
    }


    public boolean accept(File f)
    {
        if (f == null)
            return false;
        if (f.isDirectory() || extensions_m.length == 0)
            return true;
        String name = f.getName();
        // Only the last dot counts: archive.tar.gz has the extension gz, and README has none and
        // is rejected. A name ending in a dot has the empty extension, which passes only if "" was
        // given.
        int dot = name.lastIndexOf('.');
        if (dot < 0)
            return false;
        String ext = name.substring(dot + 1);
        for (int i = 0; i < extensions_m.length; i++) {
            if (extensions_m[i].equals(ext))
                return true;
        }
        return false;
    }


    /**
     * The description given, or else the extensions as "*.ps, *.eps".
     */
    public String getDescription()
    {
        if (description_m != null)
            return description_m;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < extensions_m.length; i++) {
            if (i > 0)
                sb.append(", ");
            sb.append("*.").append(extensions_m[i]);
        }
        // With neither a description nor extensions, the label is "*".
        return sb.length() == 0 ? "*" : sb.toString();
    }
}

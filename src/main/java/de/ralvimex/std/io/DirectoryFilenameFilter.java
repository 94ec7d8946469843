package de.ralvimex.std.io;

import java.io.File;
import java.io.FilenameFilter;

/**

  A JavaTM-FilenameFilter that accepts only directories

  @see java.io.FilenameFilter
  
  <p>
  Usage:
  <pre><code>
  File root = new File("/");
  FilenameFilter dirFilter = new DirectoryFilenameFilter();
  File[] subdirs = root.listFiles(dirFilter);
  for (int i = 0; i < subdirs.length; i++) {
    // do whatever you want with the subdirectories in subdirs[i]
  }
  </code></pre>

 */
public class DirectoryFilenameFilter implements FilenameFilter {

  private static String rcsID = "$Id: DirectoryFilenameFilter.java,v 1.2 2000-01-20 14:11:14 dev2 Exp $";

  // --------------------------------------------------------------------------

  public boolean accept(File dir, String name) {
    // name is resolved against dir, not the working directory. Entries that do not exist or cannot
    // be checked count as not a directory.
    return new File(dir, name).isDirectory();
  }

}

//-----------------------------------------------------------------------------
// eof
//-----------------------------------------------------------------------------

package de.ralvimex.std.io;

import java.io.File;

/**

  Utility class providing some functions handling file names.

 */
public abstract class Filename {

  private static String rcsID = "$Id: Filename.java,v 1.12 2006-03-21 13:29:59 dev3 Exp $";

  // --------------------------------------------------------------------------

  private static final String SEP = System.getProperty("file.separator");
  
  /** 
   * Extracts the path component of a path or filename. 
   * Example: "h:" on windows; "/" on unix
   */
  public static String getPath(String path) {
    if (path == null)
      throw new IllegalArgumentException();
    // The root keeps its separator: "/" gives "/" and "/projects/t" gives "/projects". A name
    // without any separator gives ".".
    int i = path.lastIndexOf(SEP);
    if (i > -1)
      return path.substring(0, Math.max(i, 1));
    return ".";
  }                   
  
  
  /** 
   * Gets the parent (filename) of a path or filename.
   * Example: "/projects/stitcher" for the path name "/projects/stitcher/tmp"; "" for the filename "/projects/" 
   */
  public static String getParent(String path) {
    if (path == null)
      throw new IllegalArgumentException();

    // minimal index to step over trailing file.separator in the filename
    int idx = path.length() - 1;
    // A trailing separator is skipped first, so "/projects/" gives "" and "/projects/tmp/test.ps"
    // gives "/projects/tmp". A path with no separator also gives "".
    if (path.endsWith(SEP))
      idx = Math.max(0, idx-1);
    idx = path.lastIndexOf(SEP, idx);
    return  path.substring(0, Math.max(0, idx));
  }


  /** Extracts the name component from a path or filename. */
  public static String getName(String path) {
    if (path == null)
      throw new IllegalArgumentException();

    // A path ending in a separator has no name component.
    if (path.endsWith(SEP))
      return "";

    int i = path.lastIndexOf(SEP);
    if (i != -1)
      return path.substring(i+1);
    return path;
  }
  
  
  /** Extracts the basename from a file component (up to, but without, the first dot). */
  public static String getBasename(String path) {
    if (path == null)
      throw new IllegalArgumentException();

    // Names starting with a dot, like ".ps", have no basename. Otherwise the name is cut at the
    // first dot, so "test.tar.gz" gives "test".
    String n = getName(path);
    // a name starting with a dot has no basename
    if (n.startsWith("."))
      return "";
    int i = n.indexOf('.');
    if (i != -1)
      return n.substring(0, i);      
    return n;
  }
  
  
  /** 
   * Extracts the extension component (the string behind the first dot) from a path or filename
   * or the empty String, if no extension has been provided.
   */
  public static String getExtension(String path) {
    if (path == null)
      throw new IllegalArgumentException();

    // Only the name is searched, so dots in directories are ignored. "test.ps.off" gives "ps.off",
    // ".ps" gives "ps", and a name ending in "." gives "".
    String n = getName(path);
    if (!n.endsWith(".")) {
      int i = n.indexOf('.');
      if (i > -1)
        return n.substring(i+1);
    }
    return "";
  }      
  
  
  /** 
   * Extracts the suffix component (the string behind the last dot) from a path or filename
   * or the empty String, if no extension has been provided.
   */
  public static String getSuffix(String path) {
    if (path == null)
      throw new IllegalArgumentException();

    // Like getExtension but from the last dot: "test.ps.off" gives "off".
    String n = getName(path);
    if (!n.endsWith(".")) {
      int i = n.lastIndexOf('.');
      if (i > -1)
        return n.substring(i+1);
    }
    return "";
  }      

  /** 
   * returns the filename without suffix
   *
   * @param path
   * @return filename without suffix
   */
  public static String getWithoutSuffix(String path) {
    if (path == null)
      throw new IllegalArgumentException();

    String n = getName(path);
    if (!n.endsWith(".")) {
      // The cut is mapped from the name back into the full path. For "123.456/789/123.456.789" the
      // name is 11 long with its last dot at 7, so 23 - 11 + 7 = 19 keeps "123.456/789/123.456".
      int i = n.lastIndexOf('.');
     if (i > -1)
      return path.substring(0, path.length()-n.length()+i);
    }
    return path;
  }

  /** 
   * Ensures a path to point to a filename with a provided suffix. 
   * Replaces the current suffix by the provided one.
   */
  public static String requireSuffix(String path, String suffix) {
    // replaces an existing suffix, appends if there is none
    String oldSuffix = getSuffix(path);
    // The dot before the old suffix stays: ("blah.test.aif", "ACf") gives "blah.test.ACf". Without
    // a suffix a dot and the new one are appended, so ("blah", "ACf") gives "blah.ACf".
    if (oldSuffix.length() == 0 && !path.endsWith("."))
      suffix = "." + suffix;
    return  path.substring(0, path.length()-oldSuffix.length()) + suffix;
  }

  
  /** 
   * Ensures a path to point to a filename with a provided suffix. 
   * Appends "." and the suffix unless the path already ends with it.
   */
  public static String ensureSuffix(String path, String suffix) {
    String currentSuffix = getSuffix(path);
    // The comparison is case-sensitive: ("a.PS", "ps") gives "a.PS.ps".
    if ( currentSuffix.equals(suffix) )
      return path;
    return path + "." + suffix;
  }

  
  // try and use java.io.File.getCanonicalPath() first.
  /** Cleans a path from relative components like ../ */
  public static String cleanPath(String path) {
    if (path == null)
      throw new IllegalArgumentException();

    try {
      File file = new File(path);
      // Resolves against the working directory and may follow links; the fallback below runs only
      // if this throws. This result has no trailing separator, while the fallback's always ends
      // with one.
      return file.getCanonicalPath();
    } catch (Exception x) {
      System.err.println("cleanPath: "+x.getMessage()); 
    }

    // fallback, if getCanonicalPath was not successful
    String newp, oldp;
    int i, start, end;
    String pattern = ".." + SEP;
    newp = path;
    for ( ; ; ) {
      oldp = newp;
      i = oldp.indexOf(pattern);
      if (i == -1)
        break;
      // i + 3 steps over ".." and a one-character separator.
      end = i + 3;
      if (i > 0) {
        start = oldp.lastIndexOf(SEP, i-1);
        if ( start == -1 )
          newp = oldp.substring(end);
        else
          start++;
        newp = oldp.substring(0, start);
        newp += oldp.substring(end);
      }
      else 
        newp = oldp.substring(end);
    }
    return newp + SEP;
  }
  
  
  /** Combines a directory name with a file name. */
  public static String combineDirFile(String path, String file) {
    // An empty path gives SEP + file.
    return path + ( path.endsWith(SEP) ? "" : SEP ) + file;
  }

  
   
  /**
   * Combines an array of path elements into one single file path.
   * @param pathElements those elements may be a mixture of paths and
   * filenames
   * @return the combined path
   */
  public static String combinePath(String[] pathElements) {
    // Starting from "" makes the result begin with a separator: {"projects", "tmp"} gives
    // "/projects/tmp" on Unix.
    String result = "";
    for (int i = 0; i < pathElements.length; i++) {
      result = combineDirFile(result,pathElements[i]);
    }
    return result;
  }
  
  
  /**
   * Prints sample results. The last call, getPath(null), ends the run with
   * IllegalArgumentException.
   */
  public static void main(String[] args) {
    System.out.println("Filename.getPath()");
    System.out.println("\"" + getPath("/projects/tmp/test.ps") + "\"");
    System.out.println("\"" + getPath("/projects/t") + "\"");
    System.out.println("\"" + getPath("/projects/") + "\"");
    System.out.println("\"" + getPath("/") + "\"");

    System.out.println("Filename.getParent()");
    System.out.println("\"" + getParent("/projects/tmp/test.ps") + "\"");
    System.out.println("\"" + getParent("/projects/t") + "\"");
    System.out.println("\"" + getParent("/projects/") + "\"");
    System.out.println("\"" + getParent("/") + "\"");

    System.out.println("Filename.getName()");
    System.out.println("\"" + getName("/projects/tmp/test.ps") + "\"");
    System.out.println("\"" + getName("/projects/t") + "\"");
    System.out.println("\"" + getName("/") + "\"");
    System.out.println("\"" + getName("test") + "\"");

    System.out.println("Filename.getBasename()");
    System.out.println("\"" + getBasename("/projects/tmp/test.ps") + "\"");
    System.out.println("\"" + getBasename("/projects/t") + "\"");
    System.out.println("\"" + getBasename("test.ps") + "\"");
    System.out.println("\"" + getBasename("x") + "\"");
    System.out.println("\"" + getBasename("test.tar.gz")  + "\"");

    System.out.println("Filename.getExtension()");
    System.out.println("\"" + getExtension("/projects/tmp/test.ps") + "\"");
    System.out.println("\"" + getExtension("/projects/tmp/test") + "\"");
    System.out.println("\"" + getExtension("/projects/") + "\"");
    System.out.println("\"" + getExtension("test.ps") + "\"");
    System.out.println("\"" + getExtension(".ps") + "\"");
    System.out.println("\"" + getExtension("ps") + "\"");    
    System.out.println("\"" + getExtension("/projects.old/tmp/test.ps") + "\"" );
    System.out.println("\"" + getExtension("/projects.old/tmp/test.ps.off") + "\"");
    System.out.println("\"" + getExtension("/projects.old/tmp/test.ps.off./") + "\"");

    System.out.println("Filename.getSuffix()");
    System.out.println("\"" + getSuffix("/projects/tmp/test.ps") + "\"");
    System.out.println("\"" + getSuffix("/projects/tmp/test") + "\"");
    System.out.println("\"" + getSuffix("/projects/") + "\"");
    System.out.println("\"" + getSuffix("test.ps") + "\"");
    System.out.println("\"" + getSuffix(".ps") + "\"");
    System.out.println("\"" + getSuffix("ps") + "\"");    
    System.out.println("\"" + getSuffix("/projects.old/tmp/test.ps") + "\"" );
    System.out.println("\"" + getSuffix("/projects.old/tmp/test.ps.off") + "\"");
    System.out.println("\"" + getSuffix("/projects.old/tmp/test.ps.off./") + "\"");

    System.out.println("Filename.cleanPath()");
    System.out.println("\"" + cleanPath("/projects/tmp/test.ps") + "\"");
    System.out.println("\"" + cleanPath("/projects/tmp/../../projects/tmp/test.ps") + "\"");
    System.out.println("\"" + cleanPath("/projects/tmp/") + "\"");
    System.out.println("\"" + cleanPath("/projects/tmp/..") + "\"");
    System.out.println("\"" + cleanPath("/projects/tmp/../../projects/tmp") + "\"");

    System.out.println("Filename.combineDirFile()");
    System.out.println("\"" + combineDirFile("/projects/tmp/", "test.ps") + "\"");
    System.out.println("\"" + combineDirFile("/projects/tmp", "test.ps") + "\"");

    System.out.println("Filename.requireSuffix(\"blah.test.aif\", \"ACf\")");
    System.out.println("\"" + requireSuffix("blah.test.aif", "ACf") + "\"");

    System.out.println("Filename.getWithoutSuffix(\"123.456/789/123.456.789\"");
    System.out.println("\"" + getWithoutSuffix("123.456/789/123.456.789") + "\"");

    System.out.println("Filename.getPath(null)");
    System.out.println("\"" + getPath(null) + "\"");
  }

}


//-----------------------------------------------------------------------------
// eof
//-----------------------------------------------------------------------------

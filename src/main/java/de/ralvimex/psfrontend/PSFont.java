/*
 * Holds one font directory path, always ending in the platform separator, plus a display name
 * returned by toString. Equality and hashing both use the normalized path. PSConfig's font list
 * loader keeps only entries whose exists check passes, and its store method writes getPath back
 * out.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.io.Filename;

import java.io.File;

class PSFont
{
  private static final String rcsID = "$Id: PSFont.java,v 1.9 2010-12-07 16:16:30 jdoe Exp $";

  private String path_m;
  private String name_m;
  
  public PSFont (String path)
  {
    path_m = path;
    if (!path.endsWith(System.getProperty("file.separator")))
    {
      path_m = path_m+System.getProperty("file.separator");
    }

    // The name is built from the raw argument with one trailing separator removed, so
    // Filename.getName sees a path without it.
    name_m = path;
    if (name_m.endsWith(System.getProperty("file.separator")))
    {
      name_m = name_m.substring(0, name_m.length()-1);
    }
    name_m = Filename.getName(name_m);
  }

  public String getPath ()
  {
    return path_m;
  }

  @Override
  public boolean equals (Object o)
  {
    if (o == null || !(o instanceof PSFont))
    {
      return false;
    }
    if (o == this)
    {
      return true;
    }
    PSFont font = (PSFont) o;
    // Because paths are normalized, "fonts" and "fonts/" compare equal.
    return getPath().equals(font.getPath());
  }

  @Override
  public int hashCode ()
  {
    return getPath().hashCode();
  }

  public boolean exists ()
  {
    File file = new File(getPath());
    return (file.exists() && file.canRead());
  }

  @Override
  public String toString ()
  {
    return name_m;
  }
}

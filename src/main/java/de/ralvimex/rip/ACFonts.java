package de.ralvimex.rip;

import de.ralvimex.libartcom.DirAcces;
import de.ralvimex.std.ArtCom;

import java.io.File;
import java.io.IOException;

/**
 * Provides the standard fonts as symlinks in a per-host cache directory.
 * If ${PROJECTS}/fonts/StdFonts/zd______.pfb is not readable, no fonts are
 * assumed to be available.
 */
public class ACFonts
{
  private boolean fontsAvailable;
  private String  cacheDirectory;

  public ACFonts()
  {
    File file = new File(
      ArtCom.getProjectsPath() + "fonts/StdFonts/zd______.pfb");
    // Availability is decided once, from this single file, and never rechecked for the lifetime of
    // this object.
    this.fontsAvailable = file.canRead();
  }

  public boolean areFontsAvailable()
  {
    return this.fontsAvailable;
  }

  /**
   * All the font files use the name $ArtComProjectsPath/fonts/StdFonts/<filename>
   * The purpose of this method is to provide a new name in an cache directory.
   * The method checks, if the cache has to be updated and update it accordingly.
   *
   * @return the filepath of the cache directory
   */
  public String updateCache()
    throws IOException
  {
    // Without readable fonts nothing is built, and the cacheDirectory field is returned unchanged.
    if (this.cacheDirectory == null && this.fontsAvailable)
    {
      String stdFontsDirName = ArtCom.getProjectsPath()
        + "fonts/StdFonts/";
      File stdFontsDir = new File(stdFontsDirName);

      String hostname = ArtCom.getHostName();
      // The host name gives each machine its own cache directory under the shared tmp directory.
      String cacheDirectory = ArtCom.getProjectsPath() + "tmp/ACFontCache-"
        + hostname + ArtCom.FSEP;
      File acFontsDir = new File(cacheDirectory);

      // lastModified() is 0 for a missing directory, so the exists() test below is needed as well.
      long lastModifiedCache = acFontsDir.lastModified();

      if (acFontsDir.exists()
        && lastModifiedCache > stdFontsDir.lastModified())
      {
        // A cache newer than the font directory is reused as is for 10 minutes after its own
        // timestamp. One stamped 5 minutes ago is returned directly; one stamped 11 minutes ago
        // gets a fresh timestamp and its links are rechecked.
        long currentTime = System.currentTimeMillis();
        if (currentTime < lastModifiedCache + 10 * 60 * 1000)
        { // we wait at most 10 minutes until we update the cached directory
          return cacheDirectory;
        }
        acFontsDir.setLastModified(currentTime);
      }

      // The result of mkdir is ignored; the isDirectory test covers both a new and an existing
      // directory.
      acFontsDir.mkdir(); // Will not recreate an existing directory

      if (!acFontsDir.isDirectory())
      {
        throw new IOException(
          "Failed to create directory " + acFontsDir.getAbsolutePath());
      }

      // all files in stdFontsDir except files starting with "AdobeFnt" and
      // and files starting with '.'
      String[] stdFonts
        = stdFontsDir.list(new ArtCom.FilenameFilterNoApple());

      int stdFontsToIgnore = 0;
      for (int i = 0; i < stdFonts.length; i++)
      {
        String filename = stdFonts[i];
        if (filename.startsWith("AdobeFnt") || filename.startsWith("."))
        {
          stdFonts[i] = null;
          stdFontsToIgnore++;
        }
        else
        {
          String oldPath = stdFontsDirName + filename;
          File oldFile = new File(oldPath);
          if (oldFile.isDirectory())
          { // just in case there is a directory...
            stdFonts[i] = null;
            stdFontsToIgnore++;
          }
          else
          {
            String newPath = cacheDirectory + filename;
            File newFile = new File(newPath);
            // java.io.File follows symlinks for lastModified and length, so a valid link compares
            // equal to its target. A link is rebuilt only when it is missing, is not a symlink, is
            // older than the font, or differs in size.
            if (!newFile.exists() || !DirAcces.isSymlink(newPath)
              || newFile.lastModified() < oldFile.lastModified()
              || newFile.length() != oldFile.length())
            {
              // The old entry is removed first so the link can be created under the same name.
              newFile.delete();
              DirAcces.createSymlink(oldPath, newPath);
              if (!DirAcces.isSymlink(newPath))
              { // Failed to create
                throw new IOException("Failed to create symlink " + newPath);
              }
            }
          }
        }
      }

      // all files in acFontsDir except files starting with "AdobeFnt" and
      // and files starting with '.'
      String[] cachedFonts
        = acFontsDir.list(new ArtCom.FilenameFilterNoApple());

      int cachedFontsToIgnore = 0;
      for (int i = 0; i < cachedFonts.length; i++)
      {
        String cachedFont = cachedFonts[i];
        if (cachedFont.startsWith("AdobeFnt") || cachedFont.startsWith("."))
        {
          cachedFonts[i] = null;
          cachedFontsToIgnore++;
        }
      }

      // n counts cache entries not yet matched to a font. Stale entries are only looked for when
      // the cache holds more entries than there are fonts, and the scan stops once the counts
      // agree.
      int n = cachedFonts.length - cachedFontsToIgnore;
      if (n > stdFonts.length - stdFontsToIgnore)
      {
        // Now we have more fonts in the cache, than there are std fonts
        // This might mean that we removed one font from the std list and we have
        // to remove a cache symlink also
        for (int i = 0; i < cachedFonts.length; i++)
        {
          if (cachedFonts[i] == null)
          {
            continue;
          }

          boolean found = false;
          for (int j = 0; j < stdFonts.length; j++)
          {
            // Ignored fonts were set to null, and equals(null) is false, so they never match.
            if (cachedFonts[i].equals(stdFonts[j]))
            {
              found = true;
              break;
            }
          }

          if (!found)
          {
            File cachedFont = new File(cacheDirectory + cachedFonts[i]);
            if (cachedFont.isDirectory())
            { // should never happen
            }
            else
            {
              cachedFont.delete();
              if (cachedFont.exists())
              {
                throw new IOException(
                  "Failed to delete " + cachedFonts[i]);
              }
            }

            // A directory in the cache is left in place but still counts as removed.
            n--;
          }

          if (n == stdFonts.length - stdFontsToIgnore)
          {
            break;
          }
        }
      }

      return cacheDirectory;
    }
    else
    {
      return this.cacheDirectory;
    }
  }
}

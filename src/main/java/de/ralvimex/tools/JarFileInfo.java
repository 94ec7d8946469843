/*
 * Command-line tool that opens the jar named by its first argument and writes that jar's manifest
 * to standard output; all the work happens in the constructor.
 */
package de.ralvimex.tools;

import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * JarFileInfo.
 *
 * Prints the manifest of a jar file to System.out.
 */
public class JarFileInfo {


   public JarFileInfo(String name)
   throws Exception {
      JarFile jfile = new JarFile(name);
      Manifest mf = jfile.getManifest();
      // A jar without a manifest prints nothing.
      if (mf != null) {
         mf.write(System.out);
      }
   }


   public static void main(String[] args) {
      if (args.length == 0) {
         System.err.println("usage: JarFileInfo <jar-file>");
         System.exit(1);
      }
      try {
         new JarFileInfo(args[0]);
      }
      catch (Exception e) {
         // Any failure opening or reading the jar ends the program with exit status 1.
         System.err.println("error: " + e.getMessage());
         System.exit(1);
      }
   }

}

/*
 * Loads the native protect library on class initialization and exposes its mayExecute check; main
 * prints the result for "foo".
 */
package de.ralvimex.std.protect;

public class Protect
{
  private static String rcsID
  = "$Id: Protect.java,v 1.5 2000-02-01 16:52:49 dev Exp $";

  static
  {
    System.loadLibrary ("protect");
  }

  public  native boolean mayExecute (String command);

  public static void main (String [] args)
  {
    Protect p = new Protect ();
    System.out.println ("p.mayExecute (\"foo\")"
			+ String.valueOf (p.mayExecute ("foo")));
  }
}

/*
 * Checked exception with a message and, through the second constructor, an underlying cause.
 */
package de.ralvimex.ftp;

public class FTPClientArtComException extends Exception {

   public FTPClientArtComException(String msg) {
      super(msg);
   }

   public FTPClientArtComException(String msg, Throwable t) {
      super(msg, t);
   }
}

/*
 * Checked exception recording an unrecognized command and the service class that rejected it; the
 * command also appears in the message.
 */
package de.ralvimex.server;

public class UnknownCommandException extends Exception {
  private static final String rcsID = "$Id: UnknownCommandException.java,v 1.2 1999-12-06 16:43:51 dev Exp $";
  protected String command;
  protected Class service;
  
  public UnknownCommandException(Class service, String cmd){
    // A null cmd still builds a message, "Unknown command: null".
    super("Unknown command: "+cmd);
    this.service=service;
    this.command=cmd;
  }
  
  public String getCommand(){
    return command;
  }
  
  public Class getServiceClass(){
    return service;
  }
}

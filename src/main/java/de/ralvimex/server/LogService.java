/*
 * Forwards a "LOG" request's string parameter to the connection's logMsg and returns "Ok";
 * setConnection must run first, and other commands return null.
 */
package de.ralvimex.server;

public class LogService implements RPCService {
  
  protected RPCSocket conn;
  
  public void setConnection(RPCSocket cnn, Object info) {
    conn = cnn;
  }
  
  public void close() {}
  
  public Object handleRequest(String cmd, Object param, boolean isBackground) {
    if (cmd.equals("LOG")) {
      String msg = (String) param;
      conn.logMsg(msg);
      return "Ok";
    }
    return null;
  }
}

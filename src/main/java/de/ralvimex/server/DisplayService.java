/*
 * Answers "DISPLAY_PORT" requests by asking the server of the stored connection for the port that
 * serves the display given under "DISPLAY" in a Hashtable parameter.
 */
package de.ralvimex.server;

import java.util.Hashtable;

public class DisplayService implements RPCService {
  
  protected RPCSocket socket;
  
  public void setConnection(RPCSocket conn, Object info) throws Exception {
    socket = conn;
  }
  
  public void close() {}
  
  public Object handleRequest(String cmd, Object param, boolean isBackground)
       throws Exception {
    if (cmd.equals("DISPLAY_PORT")) {
      Hashtable table = (Hashtable) param;
      String display = (String) table.get("DISPLAY");
      // Needs setConnection called first, so socket is set.
      int port = socket.getServer().findServerPort(display);
      return Integer.valueOf(port);
    }
    throw new UnknownCommandException(getClass(), cmd);
  }
}

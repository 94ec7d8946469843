/*
 * Answers a "FILENAME" request by showing a Swing open-file dialog with no parent window and
 * returning the chosen File, or null when cancelled or for any other command.
 */
package de.ralvimex.server;

import javax.swing.JFileChooser;

public class DialogTest implements RPCService {
  
  public void setConnection(RPCSocket cnn, Object info) {}
  
  public void close() {}
  
  public Object handleRequest(String cmd, Object param, boolean isBackground) {
    if (cmd.equals("FILENAME")) {
      JFileChooser fileChooser = new JFileChooser();
      int result = fileChooser.showOpenDialog( null );
      if ( result == JFileChooser.APPROVE_OPTION ) {
        return fileChooser.getSelectedFile();
      }
    }
    return null;
  }
  
}

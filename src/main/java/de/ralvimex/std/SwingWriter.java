/*
 * A Writer that shows written text in a scrolling, word-wrapping text area in its own window,
 * which opens as soon as the writer is built. Text is appended directly and never buffered, so
 * flush only checks that the writer is open. Close disposes of the window, after which write,
 * flush and close all throw.
 */
package de.ralvimex.std;

import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.Writer;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SwingWriter extends Writer {
  private JFrame frame;
  private JTextArea textArea;
  private boolean isopen;

  public SwingWriter( String name) {
    frame = new JFrame(name);
    frame.addWindowListener(
       new WindowAdapter() {
       // Closing the window by hand ends the whole JVM, not just this writer.
       public void windowClosing(WindowEvent e) {
          System.exit(0);
         }
       }
    );      
    textArea = new JTextArea(5, 80);
    textArea.setFont( new Font( "Monospaced", Font.PLAIN, 10));
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    JScrollPane areaScrollPane = new JScrollPane(textArea);
    areaScrollPane.setVerticalScrollBarPolicy(
       JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    areaScrollPane.setBorder(
       BorderFactory.createCompoundBorder(
          BorderFactory.createCompoundBorder(
             BorderFactory.createTitledBorder( name),
             BorderFactory.createEmptyBorder(5,5,5,5)),
             areaScrollPane.getBorder())
    );
    frame.getRootPane().getContentPane().add(areaScrollPane);
    frame.pack();
    frame.setVisible(true);
    
    // Set only once the window is visible; close clears it, and nothing sets it again.
    isopen = true;
  }
  
  public void write(char[] cbuf, int off, int len) throws IOException {
    if( !isopen) {
      throw new IOException( "Writer not open");
    }
    textArea.append( new String( cbuf, off, len));
  }

  public void flush() throws IOException {
    if( !isopen) {
      throw new IOException( "Writer not open");
    }
  }
  
  /**
   * A second close throws instead of being ignored.
   */
  public void close() throws IOException {
    if( !isopen) {
      throw new IOException( "Writer not open");
    }
    frame.dispose();
    isopen = false;
  }
}

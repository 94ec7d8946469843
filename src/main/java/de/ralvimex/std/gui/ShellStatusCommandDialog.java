/*
 * A modal dialog that runs a shell command through a native pipe and shows its output in a
 * fixed-width text area. showDialog builds the dialog, runs the command once while setting it,
 * then centres and shows it; Refresh runs the same command again and Close disposes the dialog. A
 * failure to open the pipe shows the exception message in place of the output.
 */
package de.ralvimex.std.gui;

import de.ralvimex.std.io.NativePipe;
import de.ralvimex.std.io.jni.NativePOpenConstants;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A shell command execution window.  Displays the command output
 * and lets the user refresh the command.
 */
public class ShellStatusCommandDialog extends JDialog implements ActionListener {
  private JTextArea textArea;

  private ACButton close;

  private ACButton refresh;

  private String shellCommand;



  private ShellStatusCommandDialog() {
    // No owner frame; true makes the dialog modal, so setVisible in showDialog blocks until it is
    // closed.
    super((JFrame) null, true);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    getContentPane().setLayout(new BorderLayout());
    textArea = new JTextArea(10, 80);
    textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
    getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
    JPanel bottom = new JPanel();
    close = new ACButtonClose("Close");
    close.addActionListener(this);
    refresh = new ACButton("Refresh");
    refresh.addActionListener(this);
    bottom.add(refresh);
    bottom.add(close);
    getContentPane().add(bottom, BorderLayout.SOUTH);
    pack();
  }

  public static void showDialog(String shellCommand) {
    // The command is run before the dialog is centred and shown, so the first output is already in
    // place when it appears.
    final ShellStatusCommandDialog dialog = (new ShellStatusCommandDialog());
    dialog.setShellCommand(shellCommand);
    ACSwingUtilities.center(dialog);
    dialog.setVisible(true);
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == close) {
      dispose();
    }
    if (e.getSource() == refresh) {
      refresh();
    }
  }



  private void refresh() {
    NativePipe pipe;
    try {
      pipe = new NativePipe(shellCommand, NativePOpenConstants.READ);
    }
    catch (IOException e) {
      textArea.setText(e.getMessage());
      return;
    }
    StringBuffer result = new StringBuffer();
    String buffer;
    // Reads chunks until readString returns an empty string, which this loop takes as the end of
    // the output.
    while ( (buffer = pipe.readString()).length() != 0) {
      result.append(buffer);
    }
    textArea.setText(result.toString());
    pipe.close();
  }

  private String getShellCommand() {
    return shellCommand;
  }

  private void setShellCommand(String shellCommand) {
    this.shellCommand = shellCommand;
    // Runs the command at once and then uses the command text as the window title.
    refresh();
    setTitle(shellCommand);
  }

  public static void main(String[] args) {
    // Expects the command as the first argument.
    ShellStatusCommandDialog.showDialog(args[0]);
  }
}

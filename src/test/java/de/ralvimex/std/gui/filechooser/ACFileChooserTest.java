/*
 * Drives the chooser's own dialog from a helper thread while the test thread waits in showDialog,
 * using button and showing from PSPanelTest. The first test uses directory selection with nothing
 * chosen: after Select, it dismisses the message that appears, closes the window and expects
 * CANCEL_OPTION. The second test cancels a dialog shown without a parent and checks that the owner
 * frame made for it is disposed.
 */
package de.ralvimex.std.gui.filechooser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static de.ralvimex.psfrontend.PSPanelTest.button;
import static de.ralvimex.psfrontend.PSPanelTest.showing;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The chooser's own dialog (needs a display). */
class ACFileChooserTest {

  @Test
  void closingTheWindowAfterSelectWithNothingChosenIsACancel(@TempDir Path dir) throws Exception {
    ACFileChooser chooser = new ACFileChooser(dir.toFile());
    // Directories only, with the package's own directory selection, so Select with nothing chosen
    // brings up a message dialog instead of returning.
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.useArtComDirectorySelection(true);
    Thread user = new Thread(() -> {
      try {
        JDialog dialog = showing(ACFileChooser.class);
        // invokeLater, not invokeAndWait: the click opens a modal message, so the helper must not
        // wait on it and instead goes on to look for that message.
        SwingUtilities.invokeLater(() -> button(dialog, "Select").doClick());
        JDialog message = showing(JOptionPane.class);                    // "No file selected."
        // The message is disposed before the chooser window is closed, because the modal message
        // blocks input to the chooser while it shows.
        SwingUtilities.invokeAndWait(message::dispose);
        SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    user.start();
    assertEquals(JFileChooser.CANCEL_OPTION, chooser.showDialog(null, "Select"));
    user.join();
  }

  @Test
  void withoutAFrameToOwnItTheDialogLeavesNoWindowBehind(@TempDir Path dir) throws Exception {
    ACFileChooser chooser = new ACFileChooser(dir.toFile());
    // A one-element array lets the helper thread's lambda hand the dialog back to the test thread.
    JDialog[] dialog = new JDialog[1];
    Thread user = new Thread(() -> {
      try {
        dialog[0] = showing(ACFileChooser.class);
        SwingUtilities.invokeAndWait(() -> button(dialog[0], "Cancel").doClick());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    user.start();
    // With a null parent the dialog gets an owner frame of its own, which is checked below.
    chooser.showDialog(null, "Select");
    user.join();
    assertFalse(dialog[0].getOwner().isDisplayable());             // the frame made for it is released
  }
}

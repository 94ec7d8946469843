package de.ralvimex.std.gui.filechooser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The chooser's own dialog (needs a display). */
class ACFileChooserTest {

  private static AbstractButton button(Container c, String text) {
    for (Component child : c.getComponents()) {
      if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
      if (child instanceof Container) {
        AbstractButton b = button((Container) child, text);
        if (b != null) return b;
      }
    }
    return null;
  }

  /** The first showing dialog that holds a component of the given type. */
  private static JDialog showing(Class<?> type) throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing() && contains((JDialog) w, type)) return (JDialog) w;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog with " + type.getSimpleName());
  }

  private static boolean contains(Container c, Class<?> type) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child) || (child instanceof Container && contains((Container) child, type))) return true;
    }
    return false;
  }

  @Test
  void closingTheWindowAfterSelectWithNothingChosenIsACancel(@TempDir Path dir) throws Exception {
    ACFileChooser chooser = new ACFileChooser(dir.toFile());
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.useArtComDirectorySelection(true);
    Thread user = new Thread(() -> {
      try {
        JDialog dialog = showing(ACFileChooser.class);
        SwingUtilities.invokeLater(() -> button(dialog, "Select").doClick());
        JDialog message = showing(JOptionPane.class);                    // "No file selected."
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
    chooser.showDialog(null, "Select");
    user.join();
    assertFalse(dialog[0].getOwner().isDisplayable());             // the frame made for it is released
  }
}

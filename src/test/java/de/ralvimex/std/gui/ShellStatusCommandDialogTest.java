/*
 * Opens the command status window for a shell command and closes it from a helper thread. One test
 * closes it through the Close button and one through a window-closing event, and both check that
 * the window was disposed. showAndClose calls showDialog on the test thread while the helper polls
 * for the showing window and closes it on the event thread.
 */
package de.ralvimex.std.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** The command window (needs a display). */
class ShellStatusCommandDialogTest {

  /** Shows the window for a command, closes it with close and returns it. */
  private static Window showAndClose(Consumer<Window> close) throws Exception {
    Window[] shown = new Window[1];
    Thread user = new Thread(() -> {
      try {
        // Stops as soon as a showing ShellStatusCommandDialog is found, or after 200 rounds of 50
        // ms. If none appears, shown[0] stays null and close receives null.
        for (int i = 0; i < 200 && shown[0] == null; i++) {
          for (Window w : Window.getWindows()) {
            if (w instanceof ShellStatusCommandDialog && w.isShowing()) shown[0] = w;
          }
          Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> close.accept(shown[0]));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    user.start();
    // Called on the test thread while the helper closes the window, and join then waits for the
    // helper to finish.
    ShellStatusCommandDialog.showDialog("echo status");
    user.join();
    return shown[0];
  }

  @Test
  void closeReleasesTheWindow() throws Exception {
    Window closed = showAndClose(w -> {
      // Reaches the button by position: the second child of the content pane is the button row,
      // and its second button is the one clicked.
      Container buttons = (Container) ((ShellStatusCommandDialog) w).getContentPane().getComponent(1);
      ((AbstractButton) buttons.getComponent(1)).doClick();           // Refresh, Close
    });
    assertFalse(closed.isDisplayable());                           // no native window left
  }

  @Test
  void closingThroughTheWindowFrameReleasesTheWindow() throws Exception {
    // WINDOW_CLOSING is what the window frame's close box sends. isDisplayable being false means
    // the window was disposed, not merely hidden.
    assertFalse(showAndClose(w -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING))).isDisplayable());
  }
}

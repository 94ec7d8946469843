/*
 * Sends a pressed and a released Enter through TransferTable's key bindings and checks that the
 * selection moved from row 0 to row 1.
 */
package de.ralvimex.std.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.ralvimex.std.util.DiscreteTransferFunction;
import java.awt.event.KeyEvent;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import org.junit.jupiter.api.Test;

class TransferTableTest {

  @Test
  void enterMovesTheEditorToTheNextRow() {
    TransferTable table = new TransferTable(new DiscreteTransferFunctionModel(new DiscreteTransferFunction()));
    table.changeSelection(0, 1, false, false);
    // Both events go through processKeyBinding, with pressed true only for KEY_PRESSED, the way
    // Swing dispatches a key stroke; the selection starts at row 0, column 1.
    for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED }) {
      KeyEvent e = new KeyEvent(table, id, 0L, 0, KeyEvent.VK_ENTER, '\n');
      table.processKeyBinding(KeyStroke.getKeyStrokeForEvent(e), e, JComponent.WHEN_FOCUSED,
          id == KeyEvent.KEY_PRESSED);
    }
    assertEquals(1, table.getSelectedRow());
  }
}

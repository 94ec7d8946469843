/*
 * Checks that Graph.setEditable(false) removes the mouse and mouse motion listeners that
 * setEditable(true) added, so a read-only graph no longer reacts to the mouse.
 */
package de.ralvimex.std.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.ralvimex.std.util.DiscreteTransferFunction;
import org.junit.jupiter.api.Test;

class GraphTest {

  @Test
  void aGraphMadeReadOnlyTakesNoMoreMouseInput() {
    Graph graph = new Graph(new DiscreteTransferFunctionModel(new DiscreteTransferFunction()));
    graph.setEditable(true);   // as an editor does when its profile may be edited
    graph.setEditable(false);
    assertEquals(0, graph.getMouseListeners().length);
    assertEquals(0, graph.getMouseMotionListeners().length);
  }
}

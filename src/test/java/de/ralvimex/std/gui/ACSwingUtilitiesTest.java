/*
 * Checks that useArtComLookAndFeel installs ArtComLAF so that new Swing components get the AC UI
 * delegates, and that expandAll opens or closes every row of a tree.
 */
package de.ralvimex.std.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import de.ralvimex.std.gui.plaf.ACCheckBoxUI;
import de.ralvimex.std.gui.plaf.ACComboBoxUI;
import de.ralvimex.std.gui.plaf.ArtComLAF;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTree;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import org.junit.jupiter.api.Test;

class ACSwingUtilitiesTest {

  @Test
  void theArtComLookAndFeelGivesEveryComponentItsDelegate() throws Exception {
    // UIManager's look and feel is global, so the previous one is put back even when an assertion
    // fails.
    LookAndFeel before = UIManager.getLookAndFeel();
    try {
      ACSwingUtilities.useArtComLookAndFeel();
      assertInstanceOf(ArtComLAF.class, UIManager.getLookAndFeel());
      assertInstanceOf(ACComboBoxUI.class, new JComboBox(new String[] { "a", "b" }).getUI());
      assertInstanceOf(ACCheckBoxUI.class, new JCheckBox("x").getUI());   // loads its icons
    } finally {
      UIManager.setLookAndFeel(before);
    }
  }

  @Test
  void expandAllOpensNestedRows() {
    JTree tree = new JTree();          // Swing's sample tree: 3 folders with 4 leaves each
    tree.collapseRow(0);
    ACSwingUtilities.expandAll(tree, true);
    // Fully expanded: the root, its 3 folders and their 12 leaves, 16 rows.
    assertEquals(1 + 3 + 12, tree.getRowCount());
    ACSwingUtilities.expandAll(tree, false);
    // Collapsing everything leaves only the root row visible.
    assertEquals(1, tree.getRowCount());
  }
}

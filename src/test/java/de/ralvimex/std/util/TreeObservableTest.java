/*
 * Builds a chain of TreeObservable objects, from leaf to group to root, and checks which events
 * reach an observer on the root and with which sender. Events travel upward through each object's
 * observers and keep the object that started them as sender.
 */
package de.ralvimex.std.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import org.junit.jupiter.api.Test;

class TreeObservableTest {

  /** a model like dotgain's ProfileGroup, which marks itself changed before notifying */
  static class Node extends TreeObservable {
    void changed() { setChanged(); }
  }

  @Test
  void childEventsReachTheRootWithTheChildAsSender() {
    TreeObservable root = new TreeObservable();
    Node group = new Node();
    TreeObservable leaf = new TreeObservable();
    // The root observes the group, and the group observes the leaf.
    group.addObserver(root);
    leaf.addObserver(group);
    List<Object[]> seen = new ArrayList<>();
    root.addObserver((Observable o, Object arg) -> seen.add(new Object[] { o, arg }));

    // Passes through the group to the root, still with the leaf as sender.
    leaf.update(leaf, "changed");                    // the leaf tells its parents about itself
    group.changed();
    group.notifyObservers(group, "inserted");
    // The previous notification cleared the changed mark, so this call sends nothing.
    group.notifyObservers(group, "not changed, not sent");
    group.deleteObserver(root);
    // With the root removed from the group's observers, the leaf's event now stops at the group.
    leaf.update(leaf, "after delete");

    assertEquals(2, seen.size());
    assertSame(leaf, seen.get(0)[0]);
    assertEquals("changed", seen.get(0)[1]);
    assertSame(group, seen.get(1)[0]);
    assertEquals("inserted", seen.get(1)[1]);
  }
}

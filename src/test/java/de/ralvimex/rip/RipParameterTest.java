/*
 * Checks that RipParameter.copy under a new key gives a parameter whose observers are kept apart
 * from the original's. Each setValue notifies only the observers of the parameter it is called on,
 * and passes that parameter as the argument.
 */
package de.ralvimex.rip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSName;
import org.junit.jupiter.api.Test;

/** A parameter of the RIP parameter dictionary and the panels that observe it. */
class RipParameterTest {

  @Test
  void aCopyUnderANewKeyHasObserversOfItsOwn() throws Exception {
    RipParameter original = new RipParameter(new PSName("CTMask"), PSBool.FALSE, true);
    List<Object> seenByOriginal = new ArrayList<>();
    original.addObserver((o, arg) -> seenByOriginal.add(arg));
    RipParameter copy = original.copy(new PSName("NTMask"));
    List<Object> seenByCopy = new ArrayList<>();
    copy.addObserver((o, arg) -> seenByCopy.add(arg));

    copy.setValue(PSBool.TRUE);
    original.setValue(PSBool.TRUE);
    // Each list holds just one entry, its own parameter, so setting the copy did not reach the
    // original's observer, nor the reverse.
    assertEquals(List.of(original), seenByOriginal);
    assertEquals(List.of(copy), seenByCopy);
  }
}

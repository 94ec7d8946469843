/*
 * Builds single option panels of the front end on a fresh PSConfig and PSProfile, each wrapped in
 * a PSMediator with a null first argument. It drives them through their Swing buttons and checks
 * what they write to the profile or what they enable. The static helpers all, button and showing
 * search component trees and open windows, and ACFileChooserTest reuses button and showing. JUnit
 * Jupiter creates a new instance for each test method, so every test starts from its own config
 * and profile. The antialiasing test opens a modal dialog: a second thread finds it with showing
 * and clicks in it on the event thread, while the test thread is blocked in the click that opened
 * it.
 */
package de.ralvimex.psfrontend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.std.gui.DoubleTextField;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Option panels on a fresh profile, as PSFrontend builds them on its mediator (needs a display). */
public class PSPanelTest {

  /**
   * Each test changes the config before it builds the mediator, so the panel is created with those
   * settings.
   */
  private final PSConfig config = new PSConfig();
  /**
   * The panels read and write their settings in this profile, so the assertions read it back
   * directly.
   */
  private final PSProfile profile = new PSProfile("standard");

  /**
   * Depth-first search that tests each child against type and then, if the child is a Container,
   * searches inside it too. A match's own descendants are found as well and come after it in the
   * list. Results go into found, which is also returned, so callers pass a new list.
   */
  public static <T extends Component> List<T> all(Container c, Class<T> type, List<T> found) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) found.add(type.cast(child));
      if (child instanceof Container) all((Container) child, type, found);
    }
    return found;
  }

  /**
   * Returns the first button, in the depth-first order of all, whose text equals text exactly. A
   * missing button fails the test with an AssertionError instead of returning null.
   */
  public static AbstractButton button(Container c, String text) {
    for (AbstractButton b : all(c, AbstractButton.class, new ArrayList<>())) {
      if (text.equals(b.getText())) return b;
    }
    throw new AssertionError("no button " + text);
  }

  /** The first showing dialog that holds a component of the given type. */
  public static JDialog showing(Class<? extends Component> type) throws InterruptedException {
    // Polls up to 200 times, 50 ms apart, which is roughly ten seconds, because the dialog is
    // opened by another thread and may not be showing yet. The first showing JDialog that holds
    // the type wins.
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing() && !all((JDialog) w, type, new ArrayList<>()).isEmpty()) return (JDialog) w;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog with " + type.getSimpleName());
  }

  @Test
  void separationListEditsTheSequenceLoaded() {
    profile.setStdInputFormat(81);                                 // the list can be edited
    PanelSepSeq panel = new PanelSepSeq(new PSMediator(null, config, profile));
    panel.list_m.setSelectedIndex(3);                              // Black, the last of CMYK
    // The sequence is changed only after the selection, and updateState makes the panel take it
    // up. The earlier index 3 then lies past the two entries.
    profile.setSeparationSeq("(Black) (Cyan) ");
    panel.updateState();
    button(panel, panel.getMessage("ButtonRemove")).doClick();
    assertEquals("(Black) (Cyan) ", profile.getSeparationSeq());   // nothing chosen, nothing removed
    // Index 1 is the second entry, Cyan, so Remove leaves only the Black entry with its trailing
    // space.
    panel.list_m.setSelectedIndex(1);
    button(panel, panel.getMessage("ButtonRemove")).doClick();
    assertEquals("(Black) ", profile.getSeparationSeq());
  }

  @Test
  void pageSizeFieldsFollowTheirBoxes() {
    profile.setPageSizeUseFileValues(false);
    PanelPageSize panel = new PanelPageSize(new PSMediator(null, config, profile));
    // The five fields are in depth-first component order, and the indexes checked below rely on
    // that order.
    List<DoubleTextField> fields = all(panel, DoubleTextField.class, new ArrayList<>());
    assertEquals(5, fields.size());
    for (DoubleTextField f : fields) assertFalse(f.isEnabled());   // no section is ticked

    AbstractButton fileValues = button(panel, panel.getMessage("UseFileValues"));
    // Two clicks switch file values on and off again, which checks that going back to manual entry
    // enables no field by itself.
    fileValues.doClick();
    fileValues.doClick();                                          // the manual area is back
    for (DoubleTextField f : fields) assertFalse(f.isEnabled());
    // Ticking the Size section enables that section's fields only, so the first field turns on
    // while the last stays off.
    button(panel, panel.getMessage("Size")).doClick();
    assertTrue(fields.get(0).isEnabled());                         // width
    assertFalse(fields.get(4).isEnabled());                        // cut
  }

  @Test
  void checkingThePDFVersionStoresTheVersionShown() {
    SEPanelExtraOptions panel = new SEPanelExtraOptions(new PSMediator(null, config, profile));
    JCheckBox check = (JCheckBox) button(panel, panel.getMessage("CheckPDFVersion"));
    check.doClick();
    assertTrue(check.isSelected());
    assertEquals("1.6", profile.getPDFVersionAllowed());           // "1.7" shown, one step lower stored
  }

  @Test
  void gravureOutputPanelFollowsTheMode() {
    config.setApplicationType(2);                                  // gravure: the CT options only
    config.setStartDirectory(System.getProperty("user.dir"));
    PSMediator mediator = new PSMediator(null, config, profile);
    SEPanelIO panel = new SEPanelIO(mediator);
    // Picks the CT path as the first JTextField whose class is nested inside SEPanelIO, which sets
    // it apart from plain text fields in the panel.
    JTextField pathCT = all(panel, JTextField.class, new ArrayList<>()).stream()    // the only path shown
        .filter(f -> f.getClass().getEnclosingClass() == SEPanelIO.class).findFirst().get();
    // With CTLW 3 the path is enabled and with 5 it is not. updateAllStates is called after each
    // change so the panel reevaluates its state from the profile.
    profile.setCTLW(3);
    mediator.updateAllStates();
    assertTrue(pathCT.isEnabled());
    profile.setCTLW(5);
    mediator.updateAllStates();
    assertFalse(pathCT.isEnabled());
  }

  @Test
  void profileListKeepsTheSelectionWhenPainted(@TempDir Path dir) {
    // The single directory A is expected at index 1, so the list holds one other entry ahead of
    // it.
    new File(dir.toFile(), "A").mkdir();
    config.setProfilePath(dir.toString());
    PanelProfile panel = new PanelProfile(new PSMediator(null, config, profile));
    JList list = all(panel, JList.class, new ArrayList<>()).get(0);
    list.setSelectedIndex(1);
    // The panel is given a size and painted into an offscreen image, so paint runs without showing
    // any window.
    panel.setSize(300, 200);
    panel.paint(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
    assertEquals("A", list.getSelectedValue());                    // still chosen for Load, Save, Remove
  }

  @Test
  void antialiasingCanBeSwitchedOnAgainAfterTheDialogTookTheCheckbox() throws Exception {
    config.setSecondEdition(false);                                // the dialog shows the checkbox
    SEPanelAntia panel = new SEPanelAntia(new PSMediator(null, config, profile));
    String active = panel.getMessage("Active");
    button(panel, active).doClick();
    // The click on >> blocks the test thread in a modal dialog until OK closes it. The helper
    // thread therefore finds the dialog and does its clicks through invokeAndWait on the event
    // thread.
    Thread user = new Thread(() -> {
      try {
        JDialog dialog = showing(JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> {
          button(dialog, active).doClick();                        // untick it inside the dialog
          button(dialog, "OK").doClick();
        });
      } catch (Exception e) {
        // An exception here ends only the helper thread and does not reach the test thread.
        throw new RuntimeException(e);
      }
    });
    user.start();
    button(panel, ">>").doClick();
    // Waits for the helper so that all of its clicks are done before the profile is checked.
    user.join();
    assertFalse(profile.isAntiaActive());
    assertTrue(button(panel, ">>").isEnabled());                   // the dialog, and its checkbox, can be reached
  }
}

/*
 * Drives the PPD reader through its menu code without clicking the menus. It builds the mediator
 * as the application does, installs a bundled test PPD as device TestDev with setting Default, and
 * checks the files written for it, the printer entry in the devices configuration, and that the
 * device reads back. It also checks short command-line device options, and that an RPC OPEN
 * request returns what the user picks in the selection window. Steps that create windows or the
 * progress dialog run on the Swing event thread through onEventThread, while saves run on the test
 * thread. The tests write into the directories named by PPD_ReaderConstants, so files left there
 * are shared between tests and runs.
 */
package de.ralvimex.ppdreader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.std.gui.ACFrame;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** Installs the test PPD the way PPD > Install and Device > Save as do, and reads the device back. */
class PPDReaderInstallTest implements PPD_ReaderConstants {

  /**
   * Unlike Runnable or Supplier, a step may throw checked exceptions, which onEventThread passes
   * back to the test.
   */
  interface SwingStep<T> {
    T run() throws Exception;
  }

  /** Runs a step on the event thread, as the menus do: the windows and the modal progress dialog
   *  of readPPD/readDevice would race or deadlock a test thread. */
  private static <T> T onEventThread(SwingStep<T> step) throws Exception {
    // One-element arrays let the lambda hand results out, since it can only capture effectively
    // final locals. invokeAndWait blocks until the step has run, so they are filled when read.
    Object[] result = new Object[1];
    Exception[] failed = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        result[0] = step.run();
      } catch (Exception e) {
        failed[0] = e;
      }
    });
    // A failure is rethrown on the test thread as the original exception instead of being lost on
    // the event thread.
    if (failed[0] != null) throw failed[0];
    @SuppressWarnings("unchecked") T value = (T) result[0];
    return value;
  }

  /** The mediator as PPDReader.EntryPoint sets it up. */
  private static PPD_ReaderMediator newMediator() throws Exception {
    PPD_ReaderMediator mediator = new PPD_ReaderMediator();
    mediator.setPPD_Parameter(new PPD_Parameter());
    mediator.setPPD_UI_Factory(new PPD_UI_Factory(mediator));
    mediator.setPPD_NonUI_Factory(new PPD_NonUI_Factory(mediator));
    mediator.setFrame(new ACFrame("PPDReader test"));
    mediator.setMenuBar(new PPD_MenuBar(mediator));
    mediator.setPanels(new PanelTabs(mediator));
    return mediator;
  }

  private static final Path ppd = Path.of(DIR_PPD, "TestSetter.ppd");

  /** Installs the test PPD as device TestDev with its setting Default. */
  private static PPD_ReaderMediator install() throws Exception {
    assertTrue(MenuStatic.assureCustomerPS_Device());
    // REPLACE_EXISTING lets every test that calls install copy the PPD again over an earlier copy.
    Files.copy(PPDReaderInstallTest.class.getResourceAsStream("/de/ralvimex/ppd/TestSetter.ppd"), ppd,
        StandardCopyOption.REPLACE_EXISTING);

    PPD_ReaderMediator mediator = onEventThread(PPDReaderInstallTest::newMediator);
    mediator.setPPD_Name(ppd.toString());
    // readPPD opens windows and a modal progress dialog, so it runs on the event thread.
    assertTrue(onEventThread(() -> MenuStatic.readPPD(mediator, ppd.toString(), 1)));
    assertTrue(MenuStatic.saveDevice(mediator, "TestDev"));
    assertTrue(MenuStatic.saveSetting(mediator, "TestDev", "Default"));
    return mediator;
  }

  @Test
  void installWritesDeviceSettingAndPostScript() throws Exception {
    PPD_ReaderMediator mediator = install();
    MenuStatic.savePostScript(mediator, "TestDev", "Default");
    // entered as a printer in devices.ArtCom, which does not exist yet
    Files.deleteIfExists(Path.of(FILENAME_DEVICES_CONF));
    assertTrue(MenuStatic.saveDevicesArtCom(mediator, "novaJET", null, "TestDev", "Default", "", "",
        210, 297, 118, "", ""));
    assertTrue(Files.readString(Path.of(FILENAME_DEVICES_CONF)).contains(
        "novaJET::|PPDFilter --device=TestDev --setting=Default|lpr :ps"), FILENAME_DEVICES_CONF);
    // The frame is disposed so its window does not stay open and show up in later tests.
    mediator.getFrame().dispose();

    Properties hw = new Properties();
    // .hardware holds the device-level values: the PPD path and the installable options.
    hw.load(Files.newInputStream(Path.of(DIR_DEVICE, "TestDev", ".hardware")));
    assertEquals(ppd.toString(), hw.getProperty("@PPD"));
    assertEquals("False", hw.getProperty("InstallableOptions/Punch"));
    Properties misc = new Properties();
    // .misc holds the per-setting choices, so it lives in the setting folder below the device.
    misc.load(Files.newInputStream(Path.of(DIR_DEVICE, "TestDev", "Default", ".misc")));
    assertEquals("1200dpi", misc.getProperty("Misc/Resolution"));
    assertEquals("A4", misc.getProperty("Misc/PageSize"));

    // Plain string concatenation, so DIR_DEVICE has to end with a separator.
    File setting = new File(DIR_DEVICE + "TestDev" + File.separator + "Default");
    // ISO_8859_1 maps every byte to one char, so the PostScript reads without decoding errors
    // whatever bytes it holds.
    String prolog = Files.readString(new File(setting, "Prolog").toPath(), StandardCharsets.ISO_8859_1);
    assertTrue(prolog.contains("/beginfeature"), prolog);   // ppd.ps from the bitslib tree
    // AnySetup goes into DocumentSetup, behind Resolution (10) and in its own order
    String setup = Files.readString(new File(setting, "DocumentSetup").toPath(), StandardCharsets.ISO_8859_1);
    int res = setup.indexOf("%%BeginFeature: *Resolution 1200dpi");
    int size = setup.indexOf("%%BeginFeature: *PageSize A4");
    int punch = setup.indexOf("%%BeginFeature: *PunchHoles False");
    // indexOf returns -1 when text is missing, so res >= 0 together with res < size < punch proves
    // all three features are present and in this order.
    assertTrue(res >= 0 && res < size && size < punch, setup);
    assertTrue(setup.startsWith("beginfeature {\n"), setup);
    assertTrue(setup.contains("<</PageSize [595 842] /ImagingBBox null>> setpagedevice\n%%EndFeature\n} endfeature"), setup);

    // the saved device and setting read back
    PPD_ReaderMediator again = onEventThread(PPDReaderInstallTest::newMediator);
    assertTrue(onEventThread(() -> MenuStatic.readDevice(again, "TestDev", 2)));
    assertTrue(MenuStatic.readSetting(again, "TestDev", "Default"));
    assertEquals(ppd.toString(), again.getPPD_Name());
    again.getFrame().dispose();
  }

  @Test
  void aShortDeviceOptionNamingAnInstalledDeviceSelectsIt() throws Exception {
    Path laser = Files.createDirectories(Path.of(DIR_DEVICE, "laser"));
    Path fancy = Files.createDirectories(Path.of(DIR_DEVICE, "fancy"));
    try {
      // The plain and the select parameter classes must parse the options alike.
      for (PPD_Parameter param : new PPD_Parameter[] {new PPD_Parameter(), new PPD_SelectParameter()}) {
        // -dl3 sets trace level 3, and -dlaser names the installed device laser.
        assertTrue(param.parseArguments(new String[] {"-dl3", "-dlaser"}));
        assertEquals("laser", param.getDeviceName());
        assertEquals(3, param.getTraceLevel());
        // A second parse must replace the earlier device name.
        assertTrue(param.parseArguments(new String[] {"-dfancy"}));
        assertEquals("fancy", param.getDeviceName());
      }
    } finally {   // empty device folders would be listed by the other tests' windows
      Files.delete(laser);
      Files.delete(fancy);
    }
  }

  @Test
  void eachOpenOverRpcAnswersWhatIsPickedInItsWindow() throws Exception {
    PPD_ReaderMediator mediator = install();
    assertTrue(MenuStatic.saveSetting(mediator, "TestDev", "Fine"));
    // TestDev/Default becomes the standard, so the test can tell whether OPEN answers with Fine,
    // the setting picked in the window.
    assertTrue(MenuStatic.makeStandardDevice("TestDev"));
    assertTrue(MenuStatic.makeStandardSetting("TestDev", "Default"));
    mediator.getFrame().dispose();
    RPCInterface rpc = new RPCInterface();   // one connection: the service answers every OPEN
    // Two OPENs on the same RPCInterface check that the second request is also answered from its
    // own window.
    for (int open = 1; open <= 2; open++) {
      Object[] result = new Object[1];
      // handleRequest does not return until the window is confirmed, so it runs on its own thread
      // while the test finds and drives the window.
      Thread call = new Thread(() -> result[0] = rpc.handleRequest("OPEN",
          new Object[] {"--device=TestDev", "--setting=Default"}, true));
      call.start();
      JFrame window = null;
      // Polls at most 200 times at 100 ms, about 20 seconds, for the selection window to appear.
      for (int wait = 0; window == null && wait < 200; wait++) {
        Thread.sleep(100);
        // The selection window is recognised as a visible JFrame whose first content component is
        // a PPDSelect.
        for (Frame f : Frame.getFrames())
          if (f.isVisible() && f instanceof JFrame && ((JFrame) f).getContentPane().getComponentCount() > 0
              && ((JFrame) f).getContentPane().getComponent(0) instanceof PPDSelect)
            window = (JFrame) f;
      }
      assertNotNull(window, "OPEN " + open);
      // the user picks Fine in the tree the window shows and presses OK
      Container pane = window.getContentPane();
      onEventThread(() -> {
        // The content pane holds the tree as the first child of its first component, and the OK
        // button as the first child of its second component.
        PPD_SelectTree shown = (PPD_SelectTree) ((Container) pane.getComponent(0)).getComponent(0);
        shown.setDeviceSelected("TestDev");
        shown.setSettingSelected("Fine");
        ((AbstractButton) ((Container) pane.getComponent(1)).getComponent(0)).doClick();
        return null;
      });
      // If the call is still running after 20 s, result stays null and the next assertion fails.
      call.join(20000);
      // Fine rather than the Default given in --setting shows that the answer is what was picked
      // in the window.
      assertArrayEquals(new String[] {"TestDev", "Fine"}, (String[]) result[0], "OPEN " + open);
    }
  }
}

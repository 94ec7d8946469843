/*
 * Tests the dot gain profile models on disk. A plate group is created with its standard plate, a
 * plate is added, and it gets a print profile whose measured curve prints 50 % as 70 %. The tests
 * check that profiles save and load back, that the inverse curve handed to the RIP as PostScript
 * undoes the measured curve, that deleting removes a folder, that bad names are refused, and how a
 * list cell is drawn. Each test works in its own temporary directory, so the dotgain folder starts
 * empty.
 */
package de.ralvimex.dotgain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.util.DiscreteTransferFunction;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import javax.swing.JList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dot gain profiles under $AC_CUSTOMER/psfrontend/dotgain: plates with their print profiles. */
class ProfileModelTest {

  /** Plate1 in a new group beside the standard plate. */
  private static PlateProfileModel newPlate(Path dir) throws Exception {
    PlateProfileGroup group = new PlateProfileGroup(dir.toFile(), "dotgain");
    // The load test later expects a Standard model both in the group and inside the plate, so it
    // is made before Plate1.
    group.ensureStandard();
    PlateProfileModel plate = (PlateProfileModel) group.getNewModel("Plate1");
    group.addModel(plate);
    return plate;
  }

  /** Adds the print profile Print1 to the plate: 50 % in the file print as 70 %. */
  private static PrintProfileModel addPrint70(PlateProfileModel plate) throws Exception {
    PrintProfileModel print = (PrintProfileModel) plate.getNewModel("Print1");
    plate.addModel(print);
    CurveModel curve = new CurveModel(CurveModel.MEASURED);
    // Three points, 0→0, 0.5→0.7 and 1→1: the ends stay fixed and only the mid tones gain.
    curve.setTransferFunction(new DiscreteTransferFunction(new double[] {0, 0.5, 1}, new double[] {0, 0.7, 1}));
    print.setFunction(curve);
    return print;
  }

  @Test
  void aPrintCurveIsSavedLoadedAndInvertedForTheRip(@TempDir Path dir) throws Exception {
    PrintProfileModel print = addPrint70(newPlate(dir));
    print.save();

    // A second group opened on the existing dotgain folder reads back what save wrote.
    PlateProfileGroup loaded = new PlateProfileGroup(new File(dir.toFile(), "dotgain"));
    PlateProfileModel plate2 = (PlateProfileModel) loaded.getModel("Plate1");
    PrintProfileModel print2 = (PrintProfileModel) plate2.getModel("Print1");
    // The tolerance only absorbs rounding from the save and load round trip.
    assertEquals(0.7, print2.getFunction().getMeasured().getValue(0.5), 1e-6);
    assertTrue(loaded.getModel("Standard") != null && plate2.getModel("Standard") != null);

    // the RIP gets the inverse: a value that prints as 50 % after the dot gain
    DiscreteTransferFunction inverted = DiscreteTransferFunction.getFromPostScript(print2.getInvertedAsPostScript());
    // The measured curve rises from 0 to 0.7 over 0 to 0.5, a slope of 1.4, so roughly 0.5 / 1.4 ≈
    // 0.36 prints as 50 %, which is below 0.5.
    double in = inverted.getValue(0.5);
    // The inverse comes back as a discrete table read from PostScript, so the round trip is only
    // checked to within 0.02.
    assertEquals(0.5, print2.getFunction().getMeasured().getValue(in), 0.02);
    assertTrue(in < 0.5);
  }

  @Test
  void aPrintCurveOnACorrectedPlateCurveIsInvertedForTheRip(@TempDir Path dir) throws Exception {
    PlateProfileModel plate = newPlate(dir);
    // the plate is given as a correction curve that changes nothing
    CurveModel plateCurve = new CurveModel(CurveModel.CORRECTED);
    // Two points 0→0 and 1→1 give the identity, so the print inverse should match the first test.
    plateCurve.setCorrectedCurve(new DiscreteTransferFunction(new double[] {0, 1}, new double[] {0, 1}));
    plate.setFunction(plateCurve);
    PrintProfileModel print = addPrint70(plate);

    DiscreteTransferFunction inverted = DiscreteTransferFunction.getFromPostScript(print.getInvertedAsPostScript());
    assertEquals(0.5, print.getFunction().getMeasured().getValue(inverted.getValue(0.5)), 0.02);
  }

  @Test
  void deletingAPlateWithoutFreeCurvesRemovesItsFolder(@TempDir Path dir) throws Exception {
    PlateProfileGroup group = new PlateProfileGroup(dir.toFile(), "dotgain");
    group.ensureStandard();
    PlateProfileModel standard = (PlateProfileModel) group.getModel("Standard");
    // Each plate has its own folder named after it inside dotgain.
    File folder = new File(new File(dir.toFile(), "dotgain"), "Standard");
    assertTrue(folder.isDirectory());
    standard.delete();
    // Standard has no free curves, so delete removes the whole folder.
    assertFalse(folder.exists());
  }

  @Test
  void namesThatAreNoFileNamesOrExistAreRefused(@TempDir Path dir) throws Exception {
    PlateProfileGroup group = new PlateProfileGroup(dir.toFile(), "dotgain");
    group.ensureStandard();
    // An existing name is refused with an IOException.
    assertThrows(IOException.class, () -> group.getNewModel("Standard"));
    // A slash cannot be part of a single file name, so the name cannot become a folder.
    assertThrows(IOException.class, () -> group.getNewModel("a/b"));
  }

  @Test
  void aChosenProfileIsShownWhiteOnBlackInAList(@TempDir Path dir) throws Exception {
    // Index 0, isSelected true and cellHasFocus false: the renderer shows the chosen state without
    // focus.
    Component cell = new ProfileListCellRenderer().getListCellRendererComponent(new JList(), newPlate(dir), 0, true, false);
    // Without a layout the component has no size and would paint nothing, so it is sized to match
    // the image.
    cell.setSize(300, 20);
    BufferedImage image = new BufferedImage(300, 20, BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    g.setColor(Color.white);                                       // the list behind the cell
    g.fillRect(0, 0, 300, 20);
    cell.paint(g);
    // The pixel at x 290 is near the right edge, so it shows the cell background rather than the
    // lettering.
    assertEquals(Color.black.getRGB(), image.getRGB(290, 10));     // behind the white name
  }
}

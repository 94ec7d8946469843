/*
 * Runs a PostScript job through JawsWrapper in proof mode and collects what its output parser
 * receives. It then checks the preview sizes and the info dictionary, and that the proof model and
 * image info view can read that dictionary. A second test checks that an input folder whose name
 * holds spaces is used as one path.
 */
package de.ralvimex.std.ps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.psfrontend.proof.ProofModel;
import de.ralvimex.psfrontend.proof.SingleImageInfo;
import java.awt.Dimension;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.tree.TreeModel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A proof through JawsWrapper: the RIP stand-in answers in the proof protocol its parser reads. */
class JawsWrapperProofTest {

  @Test
  void proofDeliversPreviewsAndTheInfoDictionary(@TempDir Path dir) throws Exception {
    // Page 1 asks for a font that cannot be found and should be reported as missing. Page 2 fills
    // a square and paints a 2 by 2 image of 8-bit samples, scaled to 72 pt.
    Files.writeString(dir.resolve("p.ps"), "%!PS\n<< /PageSize [144 72] >> setpagedevice\n"
        + "/NoSuchFontAtAll findfont 12 scalefont setfont 10 10 moveto (A) show showpage\n"
        + "0 0 0 1 setcmykcolor 0 0 72 72 rectfill 72 72 scale 2 2 8 [2 0 0 2 0 0] <00ff8040> image showpage\n");
    List<JawsPreviewImage> images = new ArrayList<>();
    List<PSDict> dicts = new ArrayList<>();
    // The anonymous parser records each preview image and dictionary in the order they arrive, so
    // the lists can be counted after execute returns.
    JawsWrapperProofOutputParser parser = new JawsWrapperProofOutputParser() {
      @Override public void setPreviewImage(JawsPreviewImage image) { images.add(image); }
      @Override public void setDictionary(PSDict dict) { dicts.add(dict); }
    };
    JawsWrapper jw = new JawsWrapper();
    jw.setProofMode(true);
    jw.getParameterDictionary().put("InputPath", new PSString(dir.toString()));
    jw.getParameterDictionary().put("InputFile", new PSString("p.ps"));
    PSArray res = new PSArray();
    res.add(new PSReal(36.0));
    res.add(new PSReal(36.0));
    // HWResolution 36 by 36 gives previews at half of 72 dpi, which the size checks below rely on.
    jw.getParameterDictionary().put("HWResolution", res);
    jw.setOutputParser(parser);

    assertEquals(0, jw.execute());
    assertEquals(0, parser.getError());
    assertEquals(2, images.size());
    assertEquals(72, images.get(0).getWidth());   // 144 pt at 36 dpi
    // A 144 by 72 pt page at 36 dpi is 72 by 36 pixels, and at three bytes per pixel that is 7776
    // bytes.
    assertEquals(72 * 36 * 3, images.get(0).getLength());
    // One preview per page but only one info dictionary for the whole job.
    assertEquals(1, dicts.size());
    ACInfoDictWrap info = new ACInfoDictWrap(dicts.get(0));
    assertEquals(2, info.getNumberOfLogicalPages());
    assertNotNull(info.getPageInfo(2));
    assertTrue(info.getMissingFonts().containsKey(new PSName("NoSuchFontAtAll")), info.getMissingFonts().toString());
    // the proof window reads the images under the names /1 ... /n
    ProofModel model = new ProofModel("p.ps", new Dimension(100, 100));
    model.update(1, dicts.get(0));
    TreeModel tree = model.getTreeModel();
    Object imageNode = null;
    // If no root child is named Images, imageNode stays null and the check below fails.
    for (int i = 0; i < tree.getChildCount(tree.getRoot()); i++)
      if (tree.getChild(tree.getRoot(), i).toString().equals("Images")) imageNode = tree.getChild(tree.getRoot(), i);
    assertEquals("1", tree.getChild(imageNode, 0).toString());
    ACImageInfoDictWrap image = new ACImageInfoDictWrap(info.getImageInfos().get(new PSName("1")));
    assertEquals(2, image.getLogicalPageNumber());
    // the proof shows the image on its page's preview, its corners marked, and in its Info node
    assertEquals(2, image.getPageNumber());
    // The image fills a 72 pt square, which at 36 dpi spans 36 units, so its corners run
    // counter-clockwise from the origin.
    assertArrayEquals(new double[] {0, 0, 36, 0, 36, 36, 0, 36}, image.getEdges(), 0.01);
    assertNotNull(new SingleImageInfo(image).getComponent());
  }

  @Test
  void aFolderWithSpacesInItsNameStaysOnePath(@TempDir Path dir) throws Exception {
    // The folder name has two spaces in a row, so a path split at spaces would not point to it.
    Path in = Files.createDirectories(dir.resolve("two  words"));
    Files.writeString(in.resolve("p.ps"), "%!PS\nshowpage\n");
    JawsWrapper jw = new JawsWrapper();
    jw.getParameterDictionary().put("InputPath", new PSString(in.toString()));
    jw.getParameterDictionary().put("InputFile", new PSString("p.ps"));
    jw.getParameterDictionary().put("OutputPathCT", new PSString(in.toString()));
    assertEquals(0, jw.execute());
    // Output goes to the same folder, and the first page's file is named after the input with the
    // page number before the extension.
    assertTrue(Files.exists(in.resolve("p.1.aif")));
  }
}

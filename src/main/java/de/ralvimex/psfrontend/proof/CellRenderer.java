/*
 * Chooses tree icons for proof nodes from the type of Info each Node carries, then lets the
 * standard renderer draw the cell. Leaves get one icon per info type, while branch nodes get a
 * single icon used for both the expanded and collapsed states. Because one renderer instance draws
 * every row, the icon properties are reset on each call, with the look-and-feel defaults captured
 * at construction used as the fallback.
 */
package de.ralvimex.psfrontend.proof;

import de.ralvimex.std.gui.JLFGR;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CellRenderer extends DefaultTreeCellRenderer {
  private static String rcsID = "$Id: CellRenderer.java,v 1.5 2001-04-17 10:42:39 dev2 Exp $";

  /** Standard leaf icon.                  */
  private final Icon DEFAULT_ICON = getLeafIcon();

  /** Standard open icon.                  */
  private final Icon DEFAULT_OPENICON = getOpenIcon();

  /** Standard close icon.                 */
  private final Icon DEFAULT_CLOSEICON = getClosedIcon();

  /** Own output icon.                     */
  private static final Icon OUTPUT = JLFGR.getToolbarImageIcon(
      "development", "Host", 16);

  /** Own file info icon.                     */
  private static final Icon FILEINFO = JLFGR.getToolbarImageIcon(
      "general", "Information", 16);

  /** Own font info icon.                     */
  private static final Icon FONTINFO = JLFGR.getToolbarImageIcon(
      "text", "Italic", 16);

  /** Own page  info icon.                     */
  private static final Icon PAGEINFO = FILEINFO;

  /** Missing font info icon.              */
  private static final Icon MISSINGFONTINFO = JLFGR
      .getToolbarImageIcon("general", "Stop", 16);

  /** Preview image icon.                  */
  private static final Icon PREVIEWIMAGE = JLFGR
      .getToolbarImageIcon("general", "PrintPreview", 16);

  /** Separation info icon.                */
  private static final Icon SEPARATIONINFO = FILEINFO;

  /** Single image info icon.              */
  private static final Icon SINGLEIMAGEINFO = JLFGR
      .getToolbarImageIcon("general", "Information", 16);

  /** Text selection color.                */
  private final Color SETTEXTSELECTIONCOLOR = getTextSelectionColor();

  /** Background selection color.          */
  private final Color BACKGROUNDSELECTIONCOLOR = getBackgroundSelectionColor();

  /*******************************************************************************/
  /****                                                                       ****/
  /****             Implementation of the method of DefaultTreeCellRenderer   ****/
  /****                                                                       ****/
  /*******************************************************************************/

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value,
      boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

    // Every tree value must be a Node, otherwise the cast throws ClassCastException; a null Info
    // is allowed and falls through to the default icons.
    Node node = (Node) value;
    Info info = node.getInfo();

    // The icon must be set on every call, since a value left over from a previous row would
    // otherwise stick to this one; page and separation leaves reuse the file info icon.
    if (leaf) {
      if (info instanceof FileInfo) {
        setLeafIcon(FILEINFO);
      }
      else if (info instanceof FontInfo) {
        setLeafIcon(FONTINFO);
      }
      else if (info instanceof PageInfo) {
        setLeafIcon(PAGEINFO);
      }
      else if (info instanceof MissingFontsInfo) {
        setLeafIcon(MISSINGFONTINFO);
      }
      else if (info instanceof SeparationInfo) {
        setLeafIcon(SEPARATIONINFO);
      }
      else if (info instanceof SingleImageInfo) {
        setLeafIcon(SINGLEIMAGEINFO);
      }
      else {
        setLeafIcon(DEFAULT_ICON);
      }
    }
    else {
      // A branch whose Info or info object is null, or whose Info is of any other type, shows the
      // closed-folder default for both states, so it looks the same expanded or collapsed.
      if ((info != null) && (info.getInfoObject() != null)) {
        if (info instanceof OutputInfo) {
          setOpenIcon(OUTPUT);
          setClosedIcon(OUTPUT);
        }
        else if (info instanceof PreviewImageInfo) {
          setOpenIcon(PREVIEWIMAGE);
          setClosedIcon(PREVIEWIMAGE);
        }
        else {
          setOpenIcon(DEFAULT_CLOSEICON);
          setClosedIcon(DEFAULT_CLOSEICON);
        }
      }
      else {
        setOpenIcon(DEFAULT_CLOSEICON);
        setClosedIcon(DEFAULT_CLOSEICON);
      }
    }

    // The superclass reads the icons set above when it picks the leaf, open or closed icon for
    // this cell.
    Component comp = super.getTreeCellRendererComponent(tree, value, sel,
        expanded, leaf, row, hasFocus);

    return (comp);
  } // getTreeCellRendererComponent

  /**
   * Maps a separation name to row colors: Cyan, Magenta and Yellow get their own background with
   * black text, Black gets a black background with white text, and any other name, matched
   * case-sensitively, gets white with black text; a null name throws NullPointerException.
   */
  private void setSeparationColor(String name) {
    if (name.equals("Cyan")) {
      setBackgroundNonSelectionColor(Color.cyan);
      setTextNonSelectionColor(Color.black);
    }
    else if (name.equals("Magenta")) {
      setBackgroundNonSelectionColor(Color.magenta);
      setTextNonSelectionColor(Color.black);
    }
    else if (name.equals("Yellow")) {
      setBackgroundNonSelectionColor(Color.yellow);
      setTextNonSelectionColor(Color.black);
    }
    else if (name.equals("Black")) {
      setBackgroundNonSelectionColor(Color.black);
      setTextNonSelectionColor(Color.white);
    }
    else {
      setBackgroundNonSelectionColor(Color.white);
      setTextNonSelectionColor(Color.black);
    }
  } // setSeparationColor

} // CellRenderer

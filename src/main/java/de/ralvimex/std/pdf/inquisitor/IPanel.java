/*
 * Base class for the inspector panels: each instance registers itself with an IMediator on
 * construction and keeps local copies of the PDF, page, object and selection that the mediator
 * pushes to it. Subclasses implement updateState and getTitle, and call changeState to make the
 * mediator refresh every panel. Each panel also has a right-click popup menu that starts with a
 * Help entry and a separator.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.gui.ACPanel;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFRectangle;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;

public abstract class IPanel extends ACPanel implements MouseListener {

  protected JFrame frame_m;
  protected IMediator mediator_m;
  protected PDF pdf_m;
  protected int currentPage_m;
  protected PDFObject currentObject_m;
  protected PDFRectangle currentSelection;
  /**
   * Filled lazily by getPanelID; being transient, it is recomputed after deserialization.
   */
  protected transient String panelID_m;
  protected JPopupMenu popup;

  private Action help_m = new HelpAction(this.getClass());

  public IPanel(IMediator mediator) {
    // Registers before mediator_m and frame_m are assigned, so addIPanel must not call back into
    // anything that reads them.
    mediator.addIPanel(this);
    mediator_m = mediator;
    frame_m = mediator.getFrame();
    popup = new JPopupMenu();
    // Subclasses can append their own entries to the popup after this separator.
    popup.add(help_m);
    popup.addSeparator();
    addMouseListener(this);
  }

  public void setPdf(PDF pdf) {
    pdf_m = pdf;
  }

  public void setCurrentPage(int page) {
    currentPage_m = page;
  }

  public void setCurrentObject(PDFObject obj) {
    currentObject_m = obj;
  }

  public void setSelection(PDFRectangle selection) {
    currentSelection = selection;
  }

  /**
   * Empty by default; subclasses override it to persist anything when saveAllStates runs.
   */
  public void saveState() {
  }

  public abstract void updateState();

  public abstract String getTitle();

  protected JFrame getFrame() {
    return frame_m;
  }

  protected IMediator getMediator() {
    return mediator_m;
  }

  protected void changeState() {
    getMediator().changeState(this);
  }

  /**
   * Uses the simple class name, e.g. de.ralvimex.std.pdf.inquisitor.XPanel gives XPanel; with no
   * dot, lastIndexOf returns -1 and the whole name is kept.
   */
  public String getPanelID() {
    if (panelID_m == null) {
      String className = getClass().getName();
      int i = className.lastIndexOf('.');
      panelID_m = className.substring(i + 1);
    }
    return panelID_m;
  }

  protected String getDefaultDir() {
    return System.getProperty("user.dir");
  }

  public class HelpAction extends AbstractAction {
    Class c;

    public HelpAction(Class c) {
      super("Help", ArtCom.getImageIcon("toolbarButtonGraphics/general/ContextualHelp16.gif"));
      this.c = c;
    }

    /**
     * The help topic is the concrete panel class's simple name, the same string getPanelID derives
     * by default.
     */
    public void actionPerformed(ActionEvent ev) {
      String cname = c.getName();
      int idx = cname.lastIndexOf(".");
      if (idx != -1) {
        cname = cname.substring(idx + 1);
      }
      mediator_m.openHelp(cname);
    }
  }
  
  /**
   * The popup is checked on press, click and release because platforms differ in which mouse event
   * reports isPopupTrigger.
   */
  public void mousePressed(MouseEvent e) {
    checkPopup(e);
  }

  public void mouseClicked(MouseEvent e) {
    checkPopup(e);
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
    checkPopup(e);
  }

  private void checkPopup(MouseEvent e) {
    if (e.isPopupTrigger()) {
      popup.show(e.getComponent(), e.getX(), e.getY());
    }
  }
}

/*
 * Keeps a table of inspector panels keyed by panel ID and pushes each change (the loaded PDF,
 * current page, current object, selection, refresh and save requests) to every registered panel.
 * Panels register themselves from their constructors, and each registration advances the start-up
 * progress window. After registration, setPdf loads the document into all panels and then selects
 * page 1 and its page object. Iteration follows Hashtable key order, so no panel can rely on being
 * notified before another.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACProgressWindow;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFNormalObject;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFRectangle;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class IMediator {

  /**
   * Maps panel ID to panel; a second panel with the same ID replaces the first, though the
   * registration count still rises.
   */
  private Hashtable tab_m;
  private JFrame frame_m;
  private PDF pdf_m;
  private ACProgressWindow prog_m;
  private int currentPage_m;
  /**
   * Number of addIPanel calls so far, used as the progress bar value.
   */
  private int countPanels_m = 0;

  /**
   * Any value above zero makes trace print to standard output.
   */
  private static int TRACELEVEL = 2;

  private Help help;
  
  public IMediator(JFrame frame) {
    JLabel splash = new JLabel(ArtCom.getImageIcon("PDFInquisitor.jpg"));
    // Progress range is 0 to 9; each registered panel and the PDF load each advance it by one.
    prog_m = new ACProgressWindow(frame, splash, 0, 9);
    prog_m.setProgressBarText("StartUp...");
    tab_m = new Hashtable();
    frame_m = frame;
  }

  public JFrame getFrame() {
    return frame_m;
  }

  public void closeSplashScreen() {
    prog_m.close();
  }

  /**
   * Called from the IPanel constructor before the subclass has finished constructing, so only
   * getPanelID is used here.
   */
  public void addIPanel(IPanel panel) {
    String name = panel.getPanelID();
    tab_m.put(name, panel);
    prog_m.setProgressBarText("StartUp...(" + name + ")");
    prog_m.setValue(++countPanels_m);
  }

  /**
   * The argument is ignored; every panel is refreshed, including the one that reported the change.
   */
  public void changeState(IPanel panel) {
    updateAllStates();
  }

  public void updateAllStates() {
    for (Enumeration keys = tab_m.keys(); keys.hasMoreElements();) {
      updateState((String) keys.nextElement());
    }
  }

  protected void updateState(String name) {
    IPanel p = (IPanel) tab_m.get(name);
    if (p != null) {
      p.updateState();
    }
  }

  public void setPdf(PDF pdf) {
    trace("setPDF");
    prog_m.setProgressBarText("LoadingPDF...");
    // Continues the count after the last panel, e.g. 4 panels give value 5.
    prog_m.setValue(countPanels_m + 1);
    pdf_m = pdf;
    for (Enumeration keys = tab_m.keys(); keys.hasMoreElements();) {
      setPdf((String) keys.nextElement(), pdf);
    }
    // Page 1 is pushed before its page object, so panels already know the page when the object
    // arrives.
    setCurrentPage(1);
    try {
      setCurrentObject(pdf_m.getPage(1));
    }
    catch (PDFInvalidObjectException ioe) {
      // On failure the page stays 1 but no current object is sent to the panels.
      ErrorManager.showError("PDFFile Corrupt: Could not get first page of pdf", ErrorManager.WARNING, ioe);
    }
  }

  protected void setPdf(String name, PDF pdf) {
    IPanel p = (IPanel) tab_m.get(name);
    if (p != null) {
      p.setPdf(pdf);
    }
  }

  public void setCurrentPage(int pageNum) {
    trace("setCurrentPage = "+pageNum);
    currentPage_m = pageNum;
    for (Enumeration keys = tab_m.keys(); keys.hasMoreElements();) {
      setCurrentPage((String) keys.nextElement(), pageNum);
    }
  }

  protected void setCurrentPage(String name, int pageNum) {
    IPanel p = (IPanel) tab_m.get(name);
    if (p != null) {
      p.setCurrentPage(pageNum);
    }
  }

  /**
   * obj must not be null, and an indirect object must be a PDFNormalObject for the cast in the
   * trace.
   */
  public void setCurrentObject(PDFObject obj) {
    if (obj.isIndirect()) {
      trace("setCurrentObject = "+((PDFNormalObject)obj).getReference());
    } else {
      trace("setCurrentObject = "+obj.toString());
    }
    for (Enumeration keys = tab_m.keys(); keys.hasMoreElements();) {
      setCurrentObject((String) keys.nextElement(), obj);
    }
  }

  protected void setCurrentObject(String name, PDFObject obj) {
    IPanel p = (IPanel) tab_m.get(name);
    if (p != null) {
      p.setCurrentObject(obj);
    }
  }

  public void setSelection(PDFRectangle selection) {
    trace("setSelection = "+selection);
    for (Enumeration keys = tab_m.keys(); keys.hasMoreElements();) {
      setSelection((String) keys.nextElement(), selection);
    }
  }

  protected void setSelection(String name, PDFRectangle obj) {
    IPanel p = (IPanel) tab_m.get(name);
    if (p != null) {
      p.setSelection(obj);
    }
  }

  public void saveAllStates() {
    trace("saveAllStates");
    for (Enumeration keys = tab_m.keys(); keys.hasMoreElements();) {
      saveState((String) keys.nextElement());
    }
  }

  protected void saveState(String name) {
    IPanel p = (IPanel) tab_m.get(name);
    if (p != null) {
      p.saveState();
    }
  }

  public int getCurrentPage() {
    return currentPage_m;
  }
  
  public void setHelp(Help help) {
    this.help = help;
  }
  public Help getHelp() {
    return help;
  }
  /**
   * setHelp must have been called first, otherwise help is null here.
   */
  public void openHelp(String topic) {
    help.openTopic(topic);
  }
  
  /**
   * When true, exit hides the frame instead of stopping the JVM.
   */
  public static boolean testEnvironment = false;
  
	public void exit(int code) {
		if (!testEnvironment)
			System.exit(code);
		else
			frame_m.setVisible(false);
	}

  private void trace(String msg) {
    String cname = ArtCom.getClassName(getClass());
    if (TRACELEVEL > 0) {
      System.out.println("[" + cname + "] " + msg);
    }
  }
}

/*
 * Admin window on top of PDFRuleselectionAdmin. It lists the rule selection files in the
 * psfrontend/pdfimprove directory below the custom path and shows the PDFImprove selection panel
 * for the chosen one. Loading an entry points the shared PDFImprove at that file, reruns its doIt
 * and puts the resulting content pane on the right side of the split pane. New, copy, load and
 * confirmChangesInRuleselection first let PDFImprove offer to save unsaved edits. Removal instead
 * clears PDFImprove's baseline, so no prompt refers to the deleted file. Its own main only prints
 * a notice and exits.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.libartcom.LibArtCom;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACSwingUtilities;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class PDFImproveAdmin extends PDFRuleselectionAdmin
{
  /**
   * Shared PDFImprove whose rule selection path and frame change with every selection loaded.
   */
  private PDFImprove pdfImprove; 

  private static PDFImproveAdmin theInstance;

  public PDFImproveAdmin(PDFImprove pdfImproveIn)
    {
            //first touch Lib
            LibArtCom.getInstance();
      ACSwingUtilities.useArtComLookAndFeel();
      msgCat = MessageCatalogue.msgCatForObject(this);
      try {
        pdfImprove = pdfImproveIn;
        String pdfimprovedir = ArtCom.getCustomPath() +FSEP+
           "psfrontend" + FSEP +
          "pdfimprove";
        // Read or parse errors are reported as fatal before the combo box model is built on this
        // model.
        ruleselectionsModel = PDFRuleselectionModel.getInstance(new File(pdfimprovedir));
      } catch (IOException ioe) {
        ErrorManager.showError("Reading Rule selections: ",ErrorManager.FATAL_EXIT,ioe);
      } catch (ParseException pe) {
        ErrorManager.showError("Parsing Rule selections: ",ErrorManager.FATAL_EXIT,pe);
      }
      comboBoxModel = new PDFRulesetionComboBoxModel(ruleselectionsModel);
      frame = new JFrame();
    }

  

  
  public static void main(String[] args)
    {
System.out.println("Use, please, 'PDFImprove -admin' instead");
System.exit(0);
      PDFAppErrorDisplayDevice.initErrorManager(args,"PDFImproveAdmin");
  
      PDFImproveAdmin instance = getInstance();
  
      try {
        if (!instance.isVisible()) instance.setVisible(true);
        instance.frame.toFront();
      } catch (Throwable t)
        {
          ErrorManager.showError("PDFImproveAdmin failed:" + t.getMessage(),ErrorManager.FATAL_EXIT,t);
        }
    }
  
  private static PDFImproveAdmin getInstance() 
  {
    if (theInstance == null)
    {
      theInstance = new PDFImproveAdmin(new PDFImprove());
      try {
        theInstance.doIt(false);
      } catch (Throwable t)
      {
        ErrorManager.showError("PDFImproveAdmin failed:" + t.getMessage(),ErrorManager.FATAL_EXIT,t);
      }
    }
    return theInstance;
  }
    


  @Override
  protected JScrollPane getRightPane()  {
    
    final int MTWIDTH=550;
    final int MTHEIGTH=450;
    
    // Wraps the content pane that PDFImprove's showGUI filled during doIt. The fixed 550 by 450
    // preferred size keeps the split pane from sizing itself to the panel.
    JScrollPane scrollPane = new JScrollPane(pdfImprove.gtFrame().getContentPane()) {
      @Override
      public Dimension getPreferredSize() {
        return new Dimension (MTWIDTH,MTHEIGTH);
      }
    };
    
    return scrollPane;
  }

  /**
   * ueberschrieben, um changes zu pruefen.
   */
  @Override
  protected void onNew()
    {
      pdfImprove.confirmChangesInRuleselection();
      super.onNew();
    }

  /**
   * ueberschrieben, um changes zu pruefen.
   */
  @Override
  protected void onCopy()
    {
      // With no selections there is nothing to copy, so it returns without prompting.
      if (ruleselectionsModel.size() == 0) return;
      pdfImprove.confirmChangesInRuleselection();
      super.onCopy();
    }

  /**
   * ueberschrieben, um ggfs. originale rule selection aus speicher zu entfernen.
   */ 
  @Override
  protected void onRemove()
    {
      if (ruleselectionsModel.size() == 0) return;
      // Name and index are read before removal, because removeModel changes the list.
      String name = (String)ruleselectionList.getSelectedValue();
      int index = ruleselectionList.getSelectedIndex();
      int ret = JOptionPane.showConfirmDialog(null,
         getMessage("PDFRuleselectionAdmin.ConfirmDelete",new Object[] {name}), 
         getMessage("PDFRuleselectionAdmin.Delete"),
         JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE );            
      if (ret == JOptionPane.OK_OPTION)
      {
        pdfImprove.resetRuleSelectionPropsOriginal();
        try {
          ruleselectionsModel.removeModel(name);
        } catch (IOException ioe) {
          ErrorManager.showError("Could not delete Rule Selection ",ErrorManager.FATAL_NOEXIT, ioe);
        }
         // The index is clamped to the last remaining entry; for example, removing the third of
         // three leaves size 2 and index 1. When none remain, the right side becomes an empty
         // content pane instead of loading.
         if (index >= ruleselectionsModel.size()) index = ruleselectionsModel.size()-1;
         ruleselectionList.setSelectedIndex(index);
         if (ruleselectionsModel.size() == 0) {
           splitPane.setRightComponent(new JFrame().getContentPane());
         } else loadSelected();
      }
    }

  @Override
  protected synchronized void loadSelected() {
    if (ruleselectionList.isSelectionEmpty()) return;
    String s = (String)ruleselectionList.getSelectedValue();
    try {
      pdfImprove.confirmChangesInRuleselection();
      pdfImprove.setRuleSelection(ruleselectionsModel.getFileName(s));      
      pdfImprove.doIt(null);
      splitPane.setRightComponent(getRightPane());
      setFrameTitle(s);
    } catch (Exception e1)
    {
      System.err.println(e1.getMessage());
    }

  }

  /**
   * @param pdfImprove The pdfImprove to set.
   */
  public void setPDFImprove(PDFImprove pdfImprove)
    {
      this.pdfImprove = pdfImprove;
    }
  /**
   * @see de.ralvimex.std.pdf.commandlineapps.PDFRuleselectionAdmin#setFrameTitle(java.lang.String)
   */
  @Override
  protected void setFrameTitle(String s)
    {
      // The title has the form "<localized title> - <selection name>".
      frame.setTitle(getMessage("PDFRuleselectionAdmin.titleImprove") + " - " + s);
  
    }
  /**
   * Redirect to corresponding method.
   */
  @Override
  protected void confirmChangesInRuleselection()
    {
      pdfImprove.confirmChangesInRuleselection();
    }
    
  

}

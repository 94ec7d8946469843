package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.error.DialogDisplayDevice;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.gui.JLFGR;
import de.ralvimex.std.gui.UserPrefs;
import de.ralvimex.std.io.ACFile;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Base class of a window for administering rule selections, i.e. Preflight
 * profiles or Improve configurations. The list of rule selections is shown on
 * the left, the parameters of the selected one on the right.
 */

public abstract class PDFRuleselectionAdmin implements IACConstants, ListSelectionListener
{
  protected MessageCatalogue               msgCat;

  protected JFrame                         frame;
  protected JSplitPane                     splitPane;
  protected ButtonListener                 buttonListener  = new ButtonListener();
  protected JButton                        butRemove;
  protected JList                          ruleselectionList;
  protected PDFRulesetionComboBoxModel     comboBoxModel;
  protected PDFRuleselectionModel          ruleselectionsModel = null;
  
  
  /**
   * frame, msgCat, comboBoxModel and ruleselectionsModel are not created here. They must already
   * be set when this runs.
   */
  public void doIt(boolean isPreflight) throws Exception
  {
    ErrorManager.addErrorDisplayDevice(new DialogDisplayDevice());
    
    frame.getContentPane().setLayout(new BorderLayout());

    // Calls getRightPane() of the derived class, so that class must be ready to build its panel at
    // this point.
    createPanel(frame.getContentPane(), true);
    if(isPreflight)
    {
      frame.setTitle(getMessage("PDFRuleselectionAdmin.titlePreflight"));
      frame.setIconImage(ArtCom.getImageIcon("PDFPreflight.gif").getImage());
    }
    else
    {
      frame.setTitle(getMessage("PDFRuleselectionAdmin.titleImprove"));
      frame.setIconImage(ArtCom.getImageIcon("PDFImprove.gif").getImage());
    }
    
    frame.pack();
    frame.setResizable(true);

    // Closing is handled by the window listener, which stores the window size.
    frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        UserPrefs.set(PDFRuleselectionAdmin.class,"height",frame.getHeight());
        UserPrefs.set(PDFRuleselectionAdmin.class,"width",frame.getWidth());
        // Like the quit button, closing the window calls
        // confirmChangesInRuleselection().
        confirmChangesInRuleselection();
        System.exit(0);
      }
    });

    frame.addComponentListener(new ComponentAdapter()
    {
      public void componentResized(ComponentEvent e)
      {
        // Moves the divider back so the list keeps its preferred width of 150 after every resize.
        splitPane.resetToPreferredSizes();
      }
    });

    
    // Centering uses the packed size. The size read from UserPrefs is applied afterwards.
    ACSwingUtilities.center(frame);
    // The defaults of 722 by 521 apply when no size has been stored yet.
    int w = UserPrefs.getInt(PDFRuleselectionAdmin.class,"width",722);
    int h = UserPrefs.getInt(PDFRuleselectionAdmin.class,"height",521);
    frame.setSize(w, h);

    frame.setVisible(true);
    // The first entry is selected only if nothing is selected yet and the list is not empty. The
    // selection event triggers loadSelected().
    if (this.ruleselectionList.getSelectedIndex() == -1)
    {
      if (this.ruleselectionsModel.size() > 0)
      {
        this.ruleselectionList.setSelectedIndex(0);
      }
    }
  }

  public String getMessage(String key)
  {
    // "##NotFound" is passed as the fallback text for a key missing from the catalogue.
    return this.msgCat.getMessage(key,"##NotFound");
  }

  public String getMessage(String key, Object[] args)
  {
    return this.msgCat.getMessage(key,args);
  }

  public boolean isVisible()
  {
    return this.frame.isVisible();
  }
  
  public void setVisible(boolean b)
  {
    this.frame.setVisible(b);
  }
  
  
  
  private void createPanel(Container panel, boolean withQuitButton)
  {
    this.ruleselectionList = new JList(this.comboBoxModel);
    this.ruleselectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.ruleselectionList.addListSelectionListener(this);
    
    final int wScrollPane = 150;
    // Preferred and minimum size are both fixed to 150 by 450, which keeps the list column from
    // being squeezed.
    JScrollPane listScrollPane = new JScrollPane(this.ruleselectionList)
    {
      public Dimension getPreferredSize() { return new Dimension(wScrollPane, 450); }      
      public Dimension getMinimumSize()   { return new Dimension(wScrollPane, 450); }      
    };
    
    JScrollPane scrollPane = getRightPane();
    
    this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,listScrollPane,scrollPane);
    
    panel.add(this.splitPane, BorderLayout.CENTER);
    
    // The quit button is only added if requested
    panel.add(createToolbar(withQuitButton), BorderLayout.NORTH);
    
  }
  
  /**
   * This function is implemented in derived classes. Should return the JScrollPane with the
   * parameters for the Preflight profile or the Improve configuration.
   * 
   * @return JScrollPane containing GUI allowing to select parameters.
   */
  protected abstract JScrollPane getRightPane();
  
  /**
   * This function is implemented in derived classes. It is called when quitting,
   * allowing to check for confirmation of changes done in rule selection.
   * If changes exist saves them on confirmation, discards them on rejection.
   */
  protected abstract void confirmChangesInRuleselection();
  
  private JToolBar createToolbar(boolean withQuitButton)
  {
    JButton butNew   = createButtonJLFGR("general","New"   ,"PDFRuleselectionAdmin.new"   ,"new"   );
    JButton butCopy  = createButtonJLFGR("general","Copy"  ,"PDFRuleselectionAdmin.copy"  ,"copy"  );
    butRemove        = createButtonJLFGR("general","Delete","PDFRuleselectionAdmin.remove","remove");

    // Always created, but only wired and added to the toolbar when withQuitButton is true.
    final JButton butQuit = new JButton(ArtCom.getImageIcon("Close24.gif"));
    if (withQuitButton)
    {
      butQuit.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          UserPrefs.set(PDFRuleselectionAdmin.class,"height",frame.getHeight());
          UserPrefs.set(PDFRuleselectionAdmin.class,"width",frame.getWidth());

          // Let the derived class confirm or discard pending changes
          confirmChangesInRuleselection(); 
          
          // Sizes are stored and pending changes handled before the JVM exits.
          System.exit(0);
        }
      });
    }
    
    JToolBar newToolBar = new JToolBar(SwingConstants.HORIZONTAL);
    newToolBar.setFloatable(false);
    if (withQuitButton)
    {
      newToolBar.add(butQuit);
    }
    
    newToolBar.add(butNew);
    newToolBar.add(butCopy);
    newToolBar.add(butRemove);
   
    return newToolBar;
  }
  
  private JButton createButtonJLFGR(String group, String icon, String tip, String cmd)
  {
    ImageIcon image = JLFGR.getToolbarImageIcon(group, icon,24);
    JButton button = new JButton(image);
    button.setActionCommand(cmd);
    button.addActionListener(this.buttonListener);
    button.setToolTipText(getMessage(tip));
    button.setEnabled(true);
    return button;
  }
  
  private class ButtonListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      // Lowercased before comparing. The commands set in createToolbar() are already lowercase.
      String cmd = e.getActionCommand().toLowerCase();
      
      if     (cmd.equals("new"))    { onNew();    }
      else if(cmd.equals("copy"))   { onCopy();   }
      else if(cmd.equals("remove")) { onRemove(); }
      else
        ErrorManager.showFatalI18NError("UnexpectedElse");
    } 
    
  }
  
  /**
   * Called by the corresponding button click event, allowes to create new rule selection and only then allow
   * modifying its parameters
   */
  protected void onNew()
  {
    String newPreflightProfile = JOptionPane.showInputDialog(getMessage("PDFRuleselectionAdmin.enterNewName"));
    // The dialog returns null on cancel. Both null and an empty name abort.
    if(newPreflightProfile==null || newPreflightProfile.length()<=0) return;
    if(this.ruleselectionsModel.containsName(newPreflightProfile)) 
    {
      String msg = getMessage("PDFRuleselectionAdmin.alreadyExists", new Object[]{newPreflightProfile});
      JOptionPane.showMessageDialog(null,msg,msg,JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    // The file name is the profile name plus ".ruleselection".
    this.ruleselectionsModel.addModel(newPreflightProfile + ".ruleselection", newPreflightProfile); 
    // Clearing first guarantees that selecting the new entry produces a selection change and so
    // calls loadSelected().
    this.ruleselectionList.clearSelection();
    this.ruleselectionList.setSelectedValue(newPreflightProfile, true);
  }
  
  /**
   * Called by the corresponding button click event, allowes to create copy of the current rule selection 
   * and only then allow modifying its parameters
   */
  protected void onCopy()
  {
    String selectedProfile = (String) this.ruleselectionList.getSelectedValue();
    if (selectedProfile == null) return;
    String copiedProfile   = JOptionPane.showInputDialog(getMessage("PDFRuleselectionAdmin.enterCopyName",new Object[] { selectedProfile }));
    String msg;
    if (copiedProfile != null && copiedProfile.length() > 0)
    {
      if (selectedProfile.equals(copiedProfile))
      {
        msg = getMessage("PDFRuleselectionAdmin.copyNameEqualsInputName",new Object[] { copiedProfile });
        JOptionPane.showMessageDialog(null,msg,msg,JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      if (this.ruleselectionsModel.containsName(copiedProfile))
      {
        msg = getMessage("PDFRuleselectionAdmin.ConfirmExistOverwrite", new Object[] { copiedProfile });
        int ret = JOptionPane.showConfirmDialog(null, msg, msg, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (ret != JOptionPane.OK_OPTION) return;
      }
      String dsnIn = this.ruleselectionsModel.getFileName(selectedProfile);
      String dsnOut = this.ruleselectionsModel.getFileName(copiedProfile);
      File f = new File(dsnOut);
      ACFile acfile = new ACFile(dsnIn);
      try
      {
        acfile.copyTo(f);
        this.ruleselectionsModel.addModel(copiedProfile + ".ruleselection", copiedProfile);
        this.ruleselectionList.clearSelection();
        this.ruleselectionList.setSelectedValue(copiedProfile, true);
      }
      catch(IOException e)
      {
        // On failure the message is only printed and the list stays unchanged.
        System.err.println(e.getMessage());
      }
    }
  }
  
  /**
   * This function is implemented in derived class. Should call deleting of the current rule selection.
   */
  protected abstract void onRemove();

  
  /**
   * Intermediate events while the selection is adjusting are ignored, so loadSelected() runs once
   * per final selection.
   */
  public synchronized void valueChanged(ListSelectionEvent e)
  {
    // Do nothing if the value is still adjusting;
    // the user is still browsing, so to speak.
    if (!e.getValueIsAdjusting())
    {
      loadSelected();
    }

  }

  
  /**
   * This function should be implemented in a derived class using GUI.
   * It is called on the list selection change or when prepearing to save changes it should:
   *  - extract current filename
   *  - save changes
   *  - reloading current filename
   *  - set changes origin as previous
   */
  protected synchronized void loadSelected()
  {
    // Needs to be implemented in a derived class
  }
  
  /**
   *  This function should be implemented in a derived class. It is called on :
   *   - the list selection change (selection of the List was changed)
   *   - the signal to saving current changes
   * Should set the frame title.  
   *   
   *   @param ruleselFileName full name of the saved xml file.
   */  
  protected abstract void setFrameTitle(String ruleselFileName);  
}

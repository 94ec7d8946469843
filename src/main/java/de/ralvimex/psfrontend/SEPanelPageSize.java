package de.ralvimex.psfrontend;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.DistancePanel;
import de.ralvimex.std.gui.UnitGroup;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Tabpanel for settings to control the page size.
 * <p>
 * The page size can be taken from the file values or be defined in a
 * dialog with size, move and cut values.
 */
class SEPanelPageSize extends PSPanel {

    /**
     * Identification code for source control.
    */
    private static final String rcsID = "$Id: SEPanelPageSize.java,v 1.5 2007-02-26 18:30:56 dev Exp $";
    
    /**
     * Checkbox - use the page size values of the file.
     */
    private JCheckBox cbUseFileValue_m;
    
    /**
     * Checkboxes - enable size, move, cut and rounding.
     */
    private JCheckBox cbWH_m,cbMove_m,cbCut_m,cbRound_m;

    /**
     * Entries for width, height, move right, move up and cut of the page size.
    */
    private DistancePanel fieldWidth_m,fieldHeight_m,fieldRight_m,fieldUp_m,fieldCut_m;

    /**
     * Opens the page size dialog. It is disabled while the page size is taken from the file.
     */
    private JButton butPageSize_m;
    
    /**
     * Initial value for all five distance entries, 0 mm. The same instance is passed to each
     * field.
     */
    private Distance startDistance=new Distance(0.0,DistanceUnit.MM);

    /**
     * Creates the page size tab.
     *
     * @param mediator provides access to actual profile 
     */
    public SEPanelPageSize(PSMediator mediator) {
    	super(mediator);
    	
    	// Dialog with hidden input for page size
    	createDialogPanel();

		GridBagLayout       gridbag;
		GridBagConstraints  c;
        
        gridbag = new GridBagLayout();
        c = new GridBagConstraints();
        c.fill   = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        c.weightx=0.5;
        c.ipadx=0;c.ipady=0;
        
        // Checkbox for rounding the page size
        cbRound_m=new JCheckBox(getMessage("Round"));
        // The action command selects the branch in CheckBoxListener. A command not handled there
        // ends in a fatal error.
        cbRound_m.setActionCommand("boxRound");
        // The round and file-value boxes pass no panel. Their branches only update the profile and
        // the dialog button.
        cbRound_m.addItemListener(new CheckBoxListener(null));
        JPanel panelRound=new JPanel(new BorderLayout());
        panelRound.add(cbRound_m,BorderLayout.WEST);
        // Line 0
        c.gridx = 0; c.gridy = 0;
        // GridBagLayout stores a copy of the constraints, so c can be changed and reused for the
        // next row.
        gridbag.setConstraints(panelRound,c);
    
        // Checkbox for page size definition with file values
        cbUseFileValue_m = new JCheckBox(getMessage("UseFileValues"));
        cbUseFileValue_m.setActionCommand("useFileValue");
        cbUseFileValue_m.addItemListener(new CheckBoxListener(null));
        
        butPageSize_m=new JButton(">>");
        // Constructing this listener calls createDialogPanel again, replacing the fields and
        // checkboxes made above with the ones shown in the dialog.
        butPageSize_m.addActionListener(new PageSizeButtonListener());
        JPanel panelPageSize=new JPanel(new BorderLayout());
        panelPageSize.add(cbUseFileValue_m,BorderLayout.WEST);
        panelPageSize.add(butPageSize_m,BorderLayout.EAST);

        // Line 1
        c.gridx = 0; c.gridy = 1;
        gridbag.setConstraints(panelPageSize,c);

        // SEPanelPageSize (root) config
        setLayout(gridbag);
        setBorder(BorderFactory.createCompoundBorder(
        	    BorderFactory.createTitledBorder(getMessage("Title")),
        	    BorderFactory.createEmptyBorder(5,5,5,5)));

        // Components are added after their constraints are set, in row order.
        add(panelRound);
        add(panelPageSize);
  }
  
  /**
   * Create a dialog panel where user can insert values.
   * 
   * @return A panel with the size, move and cut inputs.
   */
  private JPanel createDialogPanel() {
  	// One column, with one row per added panel.
  	JPanel p1=new JPanel(new GridLayout(0,1));
  	p1.add(createPanelWH());
  	p1.add(createPanelMove());
  	p1.add(createPanelCut());
  	
  	UnitGroup unitGroup=new UnitGroup();
  	unitGroup.addUnitWidget(fieldWidth_m);
  	unitGroup.addUnitWidget(fieldHeight_m);
  	unitGroup.addUnitWidget(fieldRight_m);
  	unitGroup.addUnitWidget(fieldUp_m);
  	unitGroup.addUnitWidget(fieldCut_m);
  	
  	JPanel p2=new JPanel();
  	p2.setLayout(new BoxLayout(p2,BoxLayout.X_AXIS));
  	p2.setBorder(BorderFactory.createCompoundBorder(
  			BorderFactory.createTitledBorder(getMessage("Title")),
  			BorderFactory.createEmptyBorder(5,5,5,5)));
  	p2.add(new JLabel(ArtCom.getImageIcon("psCoords.gif")));
  	// 24 px horizontal gap between the coordinates image and the entries.
  	p2.add(Box.createRigidArea(new Dimension(24,0)));
  	p2.add(p1);
  	
  	return p2;
  }
  
  private JPanel createPanelWH() {
    JPanel panelW,panelH,textWH,panelWH;
    
    //------------------- W I D T H -------------------
    // textfield
	fieldWidth_m = new DistancePanel(startDistance);
	fieldWidth_m.setColumns(6);
	fieldWidth_m.setActionCommand("width");

	// panel
	panelW=new JPanel();
	panelW.add(new JLabel(ArtCom.getImageIcon("widthtiny.jpg")));
	panelW.add(fieldWidth_m);

	 //------------------- H E I G H T -------------------
    // textfield
	fieldHeight_m = new DistancePanel(startDistance);
	fieldHeight_m.setColumns(6);
	fieldHeight_m.setActionCommand("height");

	// panel
	panelH=new JPanel();
	panelH.add(new JLabel(ArtCom.getImageIcon("heighttiny.jpg")));
	panelH.add(fieldHeight_m);

	//-------------------- W I D T H  +  H E I G H T ---------------------
	textWH=new JPanel();
    textWH.setLayout(new GridLayout(1,0));
    textWH.add(panelW);
    textWH.add(panelH);
    
    //-------------------- W + H + CHECKBOX ---------------------
    panelWH=new JPanel();
	// One column, with the checkbox above its entries.
	panelWH.setLayout(new GridLayout(0,1));
	
	cbWH_m=new JCheckBox(getMessage("Size"));
	cbWH_m.setActionCommand("boxWH");
	// Set before the listener is attached, so no event reaches the profile during construction.
	cbWH_m.setSelected(false);
	cbWH_m.addItemListener(new CheckBoxListener(textWH));

	panelWH.add(cbWH_m);
	panelWH.add(textWH);
	
	return panelWH;
  }
  
  private JPanel createPanelMove() {
  	 JPanel panelR,panelU,panelMove,textMove;
  	 
     //-------------------- R I G H T ---------------------
	 // entry field
	 fieldRight_m = new DistancePanel(startDistance);
	 fieldRight_m.setColumns(6);
	 fieldRight_m.setActionCommand("moveright");
	
	 // field and text
	 panelR=new JPanel();
	 panelR.add(new JLabel(ArtCom.getImageIcon("shrightiny.jpg")));
	 panelR.add(fieldRight_m);

	//-------------------- U P ---------------------
	// entry field
	fieldUp_m = new DistancePanel(startDistance);
	fieldUp_m.setColumns(6);
	fieldUp_m.setActionCommand("moveup");
	
	// field and text
	panelU=new JPanel();
	panelU.add(new JLabel(ArtCom.getImageIcon("shuptiny.jpg")));
	panelU.add(fieldUp_m);

	//-------------------- R I G H T  +  U P -------------------
	// text
	textMove=new JPanel();
	textMove.setLayout(new GridLayout(1,0));
	textMove.add(panelR);
	textMove.add(panelU);
	
	
	//-------------------- M O V E -------------------
	// complete panel - define with checkbox and text
	panelMove=new JPanel();
	panelMove.setLayout(new GridLayout(0,1));

	cbMove_m=new JCheckBox(getMessage("Move"));
	cbMove_m.setActionCommand("boxMove");
	cbMove_m.setSelected(false);
	cbMove_m.addItemListener(new CheckBoxListener(textMove));

	panelMove.add(cbMove_m);
	panelMove.add(textMove);
	
  	
	return panelMove;
  	
  }
  
  private JPanel createPanelCut() {
  	JPanel panel,panelCut;
  	
     //--------------------C U T -------------------
	// entry field
	fieldCut_m = new DistancePanel(startDistance);
	fieldCut_m.setColumns(6);
	fieldCut_m.setActionCommand("cut");

	// field and text
	panel=new JPanel();
	panel.add(new JLabel(ArtCom.getImageIcon("dblpsteh.jpg")));
	panel.add(fieldCut_m);

	//-------------------- C U T + CHECKBOX -------------------
	// complete panel - define with checkbox and text
	panelCut=new JPanel();
	panelCut.setLayout(new GridLayout(0,1));
	
	cbCut_m=new JCheckBox(getMessage("Cut"));
	cbCut_m.setActionCommand("boxCut");
	cbCut_m.setSelected(false);
	cbCut_m.addItemListener(new CheckBoxListener(panel));

	panelCut.add(cbCut_m);
	panelCut.add(panel);

	return panelCut;
  }

  
  /**
   * Implementation for ItemListener.
   * Stores the checkbox state in the profile and enables the related fields. 
   */
  class CheckBoxListener implements ItemListener {
	  private JPanel panel_m;
	  
	  public CheckBoxListener(JPanel panel) {
		  this.panel_m=panel;
	  }  
  	  
	  public void itemStateChanged(ItemEvent e) {
	  	 Object source=e.getItemSelectable();
	  	 // Only checkboxes register this listener, so the cast holds.
	  	 JCheckBox box=(JCheckBox)source;
	  	 
	  	 String cmd=box.getActionCommand();
	  	 boolean select=(e.getStateChange()==ItemEvent.SELECTED);
	  	 
	  	 if(cmd.equals("useFileValue")) {
	  		getProfile().setPageSizeUseFileValues(select);
	  		// The dialog button is usable only when the page size is not taken from the file.
	  		butPageSize_m.setEnabled(!select);
	  		  
	  		// When leaving file mode, the size, move and cut boxes are reloaded from the profile.
	  		// setSelected fires an item event only on a state change, and that event updates the
	  		// profile and the field enablement.
	  		if(!select) {
		  	  	 cbWH_m.setSelected(getProfile().isPageSizeWHSelected());
		  	 	 cbMove_m.setSelected(getProfile().isPageSizeMoveSelected());
		  	 	 cbCut_m.setSelected(getProfile().isPageSizeCutSelected());
	  		}	 
	 	 } else if(cmd.equals("boxWH")) {
	 	 	getProfile().setPageSizeWHSelected(select);
	 	 	// Width and height are enabled only while the size box is selected.
	 	 	fieldWidth_m.setEnabled(select);
	 	 	fieldHeight_m.setEnabled(select);
	 	 } else if(cmd.equals("boxMove")) {
	 	 	getProfile().setPageSizeMoveSelected(select);
	 	 	fieldRight_m.setEnabled(select);
	 	 	fieldUp_m.setEnabled(select);
	 	 } else if(cmd.equals("boxCut")) {
	 	 	getProfile().setPageSizeCutSelected(select);
	 	 	fieldCut_m.setEnabled(select);
	 	 } else if(cmd.equals("boxRound")) {
		 	getProfile().setPageSizeRoundSelected(select);
		 } else {
		 	ErrorManager.showFatalI18NError("UnexpectedElse");
	  	 }
	  }
  }
  
  /**
   * Shows the page size dialog and, on OK, writes all entries to the profile in millimetres.
   */
  private class PageSizeButtonListener implements ActionListener {
	  private JPanel panel_m;
	  
	  public PageSizeButtonListener() {
		  panel_m=createDialogPanel();
	  }
	  
	  /**
	   *   open a Panel which shows page size - user can define values
	   */
	  public void actionPerformed(ActionEvent e) {
	  	 // reload display values from profile
	  	 updateState();
	  	 
	  	 // before we can present modal we must get a parent
	  	 int ret=JOptionPane.showConfirmDialog(getFrame(), 
	  			 	  						    panel_m,
	  			 	  							I18N.getMessage("PanelPageSize.Title"),
	  			 	  							JOptionPane.OK_CANCEL_OPTION,
	  			 	  							JOptionPane.PLAIN_MESSAGE);
			   
	  	 // on OK update values from display to profile
	  	 if(ret==JOptionPane.OK_OPTION) {
	  	 	// The profile keeps millimetres, so each entry is converted. For example, 2 in entered
	  	 	// is stored as 50.8.
	  	 	getProfile().setPageSizeWidth(fieldWidth_m.getValue().getValue(DistanceUnit.MM));
	  	 	getProfile().setPageSizeHeight(fieldHeight_m.getValue().getValue(DistanceUnit.MM));
	  	 		  	 	
	  	 	getProfile().setPageSizeMoveRight(fieldRight_m.getValue().getValue(DistanceUnit.MM));
		  	getProfile().setPageSizeMoveUp(fieldUp_m.getValue().getValue(DistanceUnit.MM));
		  	
		  	getProfile().setPageSizeCut(fieldCut_m.getValue().getValue(DistanceUnit.MM));
		  	     		  	 	
		  	// Checkbox changes already reach the profile through CheckBoxListener when toggled.
		  	// These calls write the final states again.
		  	getProfile().setPageSizeWHSelected(cbWH_m.isSelected());
		  	getProfile().setPageSizeMoveSelected(cbMove_m.isSelected());
		  	getProfile().setPageSizeCutSelected(cbCut_m.isSelected());
		  	getProfile().setPageSizeRoundSelected(cbRound_m.isSelected());
			
		  	// Refresh so the fields show the stored millimetre values.
		  	updateState();
	  	 }
   	 
	  }
  }

  /**
   * Update GUI - copy actual values from profile to display.
   */
  public void updateState() {
     // Setting the checkboxes here fires CheckBoxListener for each box whose state changes. The
     // listener writes the same value back and sets the field enablement.
     butPageSize_m.setEnabled(!getProfile().isPageSizeUseFileValues());
     cbWH_m.setSelected(getProfile().isPageSizeWHSelected());
     cbMove_m.setSelected(getProfile().isPageSizeMoveSelected());
     cbCut_m.setSelected(getProfile().isPageSizeCutSelected());
     cbRound_m.setSelected(getProfile().isPageSizeRoundSelected());
     // Set after the other boxes. Deselecting it reloads size, move and cut from the profile.
     cbUseFileValue_m.setSelected(getProfile().isPageSizeUseFileValues());
     // Profile values are millimetres and are wrapped as millimetre distances for display.
     fieldWidth_m.setValue(new Distance(getProfile().getPageSizeWidth(),DistanceUnit.MM));
     fieldHeight_m.setValue(new Distance(getProfile().getPageSizeHeight(),DistanceUnit.MM));
     fieldRight_m.setValue(new Distance(getProfile().getPageSizeMoveRight(),DistanceUnit.MM));
     fieldUp_m.setValue(new Distance(getProfile().getPageSizeMoveUp(),DistanceUnit.MM));
     fieldCut_m.setValue(new Distance(getProfile().getPageSizeCut(),DistanceUnit.MM));
  }
}

/*
 * Modal dialog that edits a HalftoneModelType5 in place. A table shows one row per separation with
 * its angle, frequency, dot shape and plate and print profiles, and the controls above it apply
 * one frequency, dot shape or profile through the model's common setters. Each control writes
 * straight into the model, usually after cancelling any open cell editor. The model notifies the
 * dialog as an Observer, and update() resyncs the check boxes and combos while it briefly
 * unregisters itself. setHalftoneModel must run after the table and the control array exist,
 * because it rebuilds the columns, calls update() and reinstalls the column editors; showDialog
 * blocks until OK or Cancel and returns the chosen option.
 */
package de.ralvimex.std.gui;

import de.ralvimex.artripx.curvemanager.CurveManager;
import de.ralvimex.artripx.curvemanager.ProfileModelEditor;
import de.ralvimex.dotgain.EditAction;
import de.ralvimex.dotgain.PlateProfileModel;
import de.ralvimex.dotgain.PlateProfileSelectionModel;
import de.ralvimex.dotgain.PlateProfilesCBModel;
import de.ralvimex.dotgain.PrintProfileModel;
import de.ralvimex.dotgain.PrintProfileSelectionModel;
import de.ralvimex.dotgain.PrintProfilesCBModel;
import de.ralvimex.dotgain.ProfileCellEditor;
import de.ralvimex.dotgain.ProfileListCellRenderer;
import de.ralvimex.dotgain.ProfileModel;
import de.ralvimex.dotgain.ProfileSelectionModel;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.ps.HalftoneModelType1;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.ps.IllegalHalftoneParametersException;
import de.ralvimex.std.ps.SingleColorHalftoneModel;
import de.ralvimex.std.util.Resolution;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The HalftoneDialog allows the editing of the halftones used
 * for separation.
 *
 * This Dialog allows the following things to be done:
 * <ul>
 * <li> Visualize all halftones of the edited model.
 * <li> Set common frequency.
 * <li> Set common dotshape.
 * <li> Change frequency, angle or dotshape per separation.
 * <li> Set common plate profile and print profile.
 * <li> Set plate profiles and print profiles per separation.
 * <li> Add order colors.
 * <li> Edit the plate profiles and print profiles.
 * </ul>
 */
public class HalftoneDialog 
	extends JDialog implements Observer
{
	/**
	 * Highest order colour name the add button allows: getOrderColorName(12) gives
	 * "ArtComOrderColor12", and update() disables the add-order-colour button once the model
	 * contains that key.
	 */
	public final static String MAX_ORDER_COLOR_NAME = getOrderColorName(12);

	/**
	 * Prefix of every order colour name. onRemove uses it to recognise order colours, and
	 * getOrderColorNumber strips it to read the number.
	 */
	private final static String ARTCOM_ORDER_COLOR = "ArtComOrderColor";

	private final static int MAX_TABLEWIDTH = 720;

	/**
	 * The halftone we are editing.
	 */
	private HalftoneModelType5 halftone;

	private JTable table;
	private JCheckBox commonFrequencyCB;
	private JComboBox commonFrequencyCombo;
	private JCheckBox commonSpotFunctionCB;
	private JComboBox commonSpotFunctionCombo;

	private JCheckBox commonPlateProfileCB;
	private JComboBox commonPlateProfileCombo;
	private JCheckBox commonPrintProfileCB;
	private JComboBox commonPrintProfileCombo;

	private JCheckBox commonPrintProfileLocked;

    private JButton addButton, addOrderColorButton, removeButton;
    	
	private JOptionPane optionPane;
	private JPanel contentPanel;
	/**
	 * Option chosen in the option pane. The property listener copies it from the pane's value when
	 * OK or Cancel is pressed, and showDialog returns it; until then it holds 0.
	 */
	private int result;
	
	/**
	 * Set by update() while it rebuilds the plate profile combo, so the combo's action listener
	 * neither pushes the selection back into the model nor resets the print-model flag.
	 */
	private boolean ignoreActionEventsForCommonPlateProfiles = false;

	/**
	 * Controls that setCompsEnabled turns on or off together for read-only models. The print
	 * profile lock box is not in this array, so its enabled state is left alone.
	 */
	private JComponent[] allComponents;

	/**
	 * Read by ButtonEditor each time an edit button starts editing. The default forwards the
	 * chosen profile to the CurveManager singleton, and setProfileModelEditor replaces it for
	 * later edits.
	 */
	private ProfileModelEditor profileModelEditor;

	public HalftoneDialog(Frame aFrame) 
	{
		// Modal, so show() in showDialog blocks until the property listener below hides the
		// dialog.
		super(aFrame, true);

		contentPanel = createContentPanel();
		optionPane = new JOptionPane(contentPanel,
				JOptionPane.QUESTION_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION,
				ArtCom.getImageIcon("JawsScreen.gif"));
		
		// Turns a click on OK or Cancel into the dialog result: the option pane sets its value
		// property, this listener stores it in result and hides the dialog, and that releases the
		// blocked show(). Property changes while the dialog is hidden are ignored.
		optionPane.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				String prop = e.getPropertyName();

				if (isVisible() &&
						(e.getSource() == optionPane) &&
						(prop.equals(JOptionPane.VALUE_PROPERTY) ||
								prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {

					result = ((Integer)optionPane.getValue()).intValue();
					setVisible(false);
				}
			}
		});

		getContentPane().add(optionPane);
		pack();
		// Closing the window does nothing, so the dialog is left through the OK or Cancel buttons,
		// which set result.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		ACSwingUtilities.center(this);
		setResizable(false);
	}
	
	/**
	 * Builds the three rows of common controls (frequency, dot shape, profiles), the add and
	 * remove buttons and the separation table, then binds an empty HalftoneModelType5 so the table
	 * has columns and editors during construction. The order matters: the table and allComponents
	 * must exist before setHalftoneModel, which calls update() and cancelCellEditing may be
	 * reached through listeners.
	 */
	private JPanel createContentPanel()
	{
		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());

		JPanel connected = new JPanel(new GridLayout(3, 1));

		JPanel conFrequency = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel conDotShape = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel conFunction = new JPanel(new FlowLayout(FlowLayout.LEFT));

		commonFrequencyCB = new JCheckBox(getMessage("CommonFrequency"));
		commonFrequencyCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Any open table editor is cancelled first so that a half-edited cell is not
				// written over the common value being applied.
				cancelCellEditing();

				boolean selected = commonFrequencyCB.isSelected();

				// Ticking the box passes the combo's current value to the model's common setter.
				// Unticking only disables the combo and leaves the per-separation values
				// untouched.
				if(selected)
					setCommonFrequency();

				commonFrequencyCombo.setEnabled(selected);
			}
		});
			
		commonFrequencyCombo = new JComboBox(SingleColorHalftoneModel.getPreferedFrequencies());
		commonFrequencyCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelCellEditing();
				setCommonFrequency();
			}
		});
			
		// Editable so a frequency outside the preferred list can be typed. setCommonFrequency
		// rejects an entry that did not become a Resolution.
		commonFrequencyCombo.setEditable(true);

		commonSpotFunctionCB = new JCheckBox(getMessage("CommonSpotFunction"));
		commonSpotFunctionCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelCellEditing();

				boolean selected = commonSpotFunctionCB.isSelected();

				if(selected)
					setCommonSpotFunction();

				commonSpotFunctionCombo.setEnabled(selected);
			}
		});
			
		commonSpotFunctionCombo = new JComboBox(HalftoneModelType1.getSpotFunctionNames());
		commonSpotFunctionCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelCellEditing();
				setCommonSpotFunction();
			}
		});
			
		commonSpotFunctionCombo.setEditable(false);

		commonPlateProfileCB = new JCheckBox(getMessage("CommonPlateProfile"));

		// Ticking enables the plate combo and both print profile controls. When ticked, the plate
		// profile is applied first and the print profile only afterwards, and only if its own box
		// is ticked, because the print profile list is built from a plate profile.
		commonPlateProfileCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean selected = commonPlateProfileCB.isSelected();

				commonPlateProfileCombo.setEnabled(selected);

				commonPrintProfileCB.setEnabled(selected);
				commonPrintProfileCombo.setEnabled(selected);

				if (selected) {

					cancelCellEditing();
					
					setCommonPlateProfile();	
										
					if (commonPrintProfileCB.isSelected()) {
						
						commonPrintProfileCombo.setEnabled(selected);
						setCommonPrintProfile();	
												
					}
						
				}

			}
		});
			
    	PlateProfileSelectionModel plpSelectionModel = new PlateProfileSelectionModel(
    	SingleColorHalftoneModel.getPlateProfileGroup());
    	
		// Lists the plate profile group and starts on the group's standard model.
		commonPlateProfileCombo = new JComboBox(new PlateProfilesCBModel(plpSelectionModel));
		commonPlateProfileCombo.setRenderer(new ProfileListCellRenderer());
    	commonPlateProfileCombo.setSelectedItem(SingleColorHalftoneModel.getPlateProfileGroup().getStandardModel());
		
		commonPlateProfileCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// Skipped while update() swaps this combo's model; see
				// ignoreActionEventsForCommonPlateProfiles.
				if (!ignoreActionEventsForCommonPlateProfiles) {
					cancelCellEditing();
					// The lock box is read here so the model gets the current lock state before
					// the plate profile changes.
					halftone.setUpdatePrintModel( ! commonPrintProfileLocked.isSelected());
					setCommonPlateProfile();	
										
				}
				
			}
		});

		
			
		commonPlateProfileCombo.setEditable(false);

		commonPrintProfileCB = new JCheckBox(getMessage("CommonPrintProfile"));
		commonPrintProfileCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelCellEditing();
				boolean selected = commonPrintProfileCB.isSelected();

				if (selected)
					setCommonPrintProfile();
				commonPrintProfileCombo.setEnabled(selected);
			}
		});
	
    	// The print list is built from the plate profile the plate combo starts on, and the print
    	// combo starts on that plate model's standard print profile.
    	PlateProfileModel activePlpModel = (PlateProfileModel)commonPlateProfileCombo.getSelectedItem();  
    	PrintProfileSelectionModel activePrpSelectionModel = new PrintProfileSelectionModel(activePlpModel);  
		
		commonPrintProfileCombo = new JComboBox(new PrintProfilesCBModel(activePrpSelectionModel));
		commonPrintProfileCombo.setRenderer(new ProfileListCellRenderer());
    	commonPrintProfileCombo.setSelectedItem(activePlpModel.getStandardModel());

		commonPrintProfileCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)  {
				
				cancelCellEditing();
				setCommonPrintProfile();

			}
		});

		commonPrintProfileCombo.setEditable(false);

		// Both profile combos are fixed at 200 pixels wide and keep their natural height, whatever
		// the length of the profile names.
		Dimension preferredSize = commonPlateProfileCombo.getPreferredSize();
		commonPlateProfileCombo.setPreferredSize(new Dimension(200, preferredSize.height));

		preferredSize = commonPrintProfileCombo.getPreferredSize();
		commonPrintProfileCombo.setPreferredSize(new Dimension(200, preferredSize.height));

		commonPrintProfileLocked = new JCheckBox(getMessage("CommonPrintProfileLocked"));
		// A change listener fires on every state change of the button model, not only on clicks,
		// so the print-model flag on the halftone follows the box whenever it changes.
		commonPrintProfileLocked.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				halftone.setUpdatePrintModel( ! commonPrintProfileLocked.isSelected());
			}  
		});

		conFrequency.add(commonFrequencyCB);
		conFrequency.add(commonFrequencyCombo);

		conDotShape.add(commonSpotFunctionCB);
		conDotShape.add(commonSpotFunctionCombo);

		conFunction.add(commonPlateProfileCB);
		conFunction.add(commonPlateProfileCombo);
		conFunction.add(commonPrintProfileCB);
		conFunction.add(commonPrintProfileCombo);
		conFunction.add(commonPrintProfileLocked);

		connected.add(conFrequency);
		connected.add(conDotShape);
		connected.add(conFunction);

    	JPanel buttons = new JPanel();

    	// Create the buttons.
    	ImageIcon addIcon = JLFGR.getToolbarImageIcon("general", "Add", 24);
    	ImageIcon removeIcon = JLFGR.getToolbarImageIcon("general", "Delete", 24);
    	addButton = new JButton(getMessage("Add"), addIcon);
    	addOrderColorButton = new JButton(getMessage("AddOrderColor"), addIcon);
    	removeButton = new JButton(getMessage("Delete"), removeIcon);

        // Add listeners
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	cancelCellEditing();
                onNewSeparation();
			}
        });
        addOrderColorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	cancelCellEditing();
                onNewOrderColor();
			}
        } );
        // Removal cancels editors inside onRemove, and only when a row is selected.
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onRemove();
			}
        } );

        // Add buttons to panel.
        buttons.add(addButton);
        buttons.add(addOrderColorButton);
        buttons.add(removeButton);

		// An empty model is bound here so the table gets its columns and editors during
		// construction; setHalftoneModel swaps in another model later.
		halftone = new HalftoneModelType5();
        // Tooltip shows the name of the selected profile when the mouse is over a profile cell,
        // and an empty string over any other cell.
        table = new JTable() {
        	public String getToolTipText(MouseEvent event) {
        		Point point = event.getPoint();
        		int row = rowAtPoint(point);
        		int col = columnAtPoint(point);
        		Object valueAt = getModel().getValueAt(row, col);
        		if (valueAt instanceof ProfileSelectionModel) {
	        		ProfileSelectionModel currentSelectionModel = (ProfileSelectionModel)valueAt;
    	    		return currentSelectionModel.getSelectedModel().getName();
        		}
        		return "";
        	}  
        };
        
        allComponents = new JComponent[] { table ,
        		commonFrequencyCB ,
				commonFrequencyCombo ,
				commonSpotFunctionCB ,
				commonSpotFunctionCombo ,
				commonPlateProfileCB ,
				commonPlateProfileCombo  ,
				commonPrintProfileCB ,
				commonPrintProfileCombo  ,
				addButton,
				removeButton,
				addOrderColorButton  };
				
		profileModelEditor = new ProfileModelEditor() {
			public void selectModel(ProfileModel model) {
				CurveManager.getInstance().selectModel(model);
			}
		};
        
		// Must come after allComponents is filled, because update() enables and disables those
		// controls.
		setHalftoneModel(halftone);
	
		JScrollPane scrollPane = new JScrollPane(table);
		// Columns are addressed by fixed index (1 angle, 2 frequency, 3 dot shape, 4 and 6
		// profiles, 5 and 7 edit buttons), so column reordering stays off.
		table.getTableHeader().setReorderingAllowed(false);

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JPanel tablePanel = new JPanel(new BorderLayout());

		tablePanel.add(scrollPane);
		content.add(tablePanel, BorderLayout.CENTER);

		content.add(buttons, BorderLayout.SOUTH);
		content.add(connected, BorderLayout.NORTH);

		return content;
	}

	/**
	 * Does nothing while allComponents is still null.
	 */
	private void setCompsEnabled(boolean enabled)
	{
		if (allComponents != null) {
			for (int i=0;i<allComponents.length;i++) {
				allComponents[i].setEnabled(enabled);
			}
		}
	}

	/**
	 * Cancels the editors of the angle, frequency, dot shape and both profile columns. Row 0 only
	 * selects the column's editor: each column has one editor instance for all its rows, so this
	 * stops whichever row is being edited. The two edit button columns are not included.
	 */
	private void cancelCellEditing()
	{
		TableCellEditor cellEditor = table.getCellEditor(0,1);
		cellEditor.cancelCellEditing();
		cellEditor = table.getCellEditor(0,2);
		cellEditor.cancelCellEditing();
		cellEditor = table.getCellEditor(0,3);
		cellEditor.cancelCellEditing();
		cellEditor = table.getCellEditor(0,4);
		cellEditor.cancelCellEditing();
		cellEditor = table.getCellEditor(0,6);
		cellEditor.cancelCellEditing();
	}

	private void setCommonFrequency()
	{
		Object value = commonFrequencyCombo.getSelectedItem();

		try {
			// Typed text that the combo editor could not convert stays a plain string.
			if (!(value instanceof Resolution)) {
				throw new IllegalHalftoneParametersException("can not set frequency: " + value);
			}
			halftone.setCommonFrequency((Resolution) value);
		} catch (IllegalHalftoneParametersException e) {

			// After the error message, the combo is set back to the model's current common
			// frequency so it shows the value the model holds.
			JOptionPane.showMessageDialog(HalftoneDialog.this, e.getMessage());
			commonFrequencyCombo.setSelectedItem(halftone.getCommonFrequency());
		}
	}

	private void setCommonSpotFunction()
	{
		String value = (String) commonSpotFunctionCombo.getSelectedItem();

		try {
			halftone.setCommonSpotFunction(value);
		} catch (IllegalHalftoneParametersException e) {

			JOptionPane.showMessageDialog(HalftoneDialog.this, e.getMessage());
			// Same recovery as for frequency: the combo is reset to the model's common spot
			// function.
			commonSpotFunctionCombo.setSelectedItem(halftone.getCommonSpotFunction());
		}
	}

	private void setCommonPlateProfile()
	{
		// A null selection is skipped rather than passed to the model.
		PlateProfileModel value = (PlateProfileModel) commonPlateProfileCombo.getSelectedItem();
		if (value != null) {
			halftone.setCommonPlateProfile(value);
	  }
	}

	private void setCommonPrintProfile()
	{
		PrintProfileModel value = (PrintProfileModel) commonPrintProfileCombo.getSelectedItem();
		if (value != null) {
			halftone.setCommonPrintProfile(value);
		}
	}

	/**
	 * Creates a new dialog for each call, binds ht, blocks in show() until OK or Cancel and
	 * returns the JOptionPane option, for example JOptionPane.OK_OPTION. The controls write into
	 * ht directly, so edits made before Cancel remain in ht.
	 */
	public static int showDialog(Frame parent, String title, HalftoneModelType5 ht)
	{
		HalftoneDialog d = new HalftoneDialog(parent);
		d.setTitle(title);
		d.setHalftoneModel(ht);
		d.show();
		return d.result;
	}

	public void update(Observable o, Object arg)
	{
		if (o instanceof HalftoneModelType5) {
			HalftoneModelType5 ht = (HalftoneModelType5) o;

			// Controls are enabled at the start and disabled again at the end for a read-only
			// model, so the per-control enabling in between has no lasting effect on read-only
			// models.
			if (!ht.isReadOnly()) {
				setCompsEnabled(true);
			}
			
			// Don't want to get this call again.
			ht.deleteObserver(this);

			// With FM copy protection both frequency controls are disabled, and the frequency box
			// and the combo list are left as they were.
			boolean hasFM = ht.getCopyProtectionForFMScreens();
			commonFrequencyCB.setEnabled(!hasFM);
			commonFrequencyCombo.setEnabled(!hasFM);

			boolean freqEqual = ht.areFrequenciesEqual();
			boolean spotEqual = ht.areSpotFunctionsEqual();

			// The setSelected and setSelectedItem calls below can fire the controls' listeners,
			// which call the model's setters. That is why this observer was removed first:
			// otherwise those writes would call update() again while it runs.
			commonSpotFunctionCB.setSelected(spotEqual);

			// we can't modify frequencies of FM halftones
			if( ! hasFM) {

				commonFrequencyCB.setSelected(freqEqual);

				commonFrequencyCombo.setEnabled(freqEqual);
				if (freqEqual) {
					// When all frequencies match, the combo list is replaced with the model's
					// available frequencies before the selection is adjusted below.
					commonFrequencyCombo.setModel(new DefaultComboBoxModel(ht.getAvailableFrequencies()));
				}
			}

			commonSpotFunctionCombo.setEnabled(spotEqual);
			commonSpotFunctionCombo.setModel(new DefaultComboBoxModel(ht.getAvailableSpotFunctions()));

			boolean plateProfileEqual = ht.arePlateProfilesEqual();
			boolean printProfileEqual = ht.arePrintProfilesEqual();

			commonPlateProfileCB.setSelected(plateProfileEqual);
			commonPrintProfileCB.setSelected(printProfileEqual);

			commonPrintProfileCB.setEnabled(plateProfileEqual);
			commonPlateProfileCombo.setEnabled(plateProfileEqual);
			// The print combo is usable only when both the plate and the print profiles are
			// shared, because the print choices come from one common plate profile.
			commonPrintProfileCombo.setEnabled(printProfileEqual & plateProfileEqual);

			Resolution commonFrequency = ht.getCommonFrequency();
			Resolution selectedFrequency = (Resolution) commonFrequencyCombo.getSelectedItem();

			// The combo is moved only when the model's frequencies are all equal; otherwise it
			// keeps its last value.
			if (!commonFrequency.equals(selectedFrequency) && ht.areFrequenciesEqual()) {
				commonFrequencyCombo.setSelectedItem(commonFrequency);
			}

			String commonSpotFunction = ht.getCommonSpotFunction();
			String selectedSpotFunction = (String) commonSpotFunctionCombo.getSelectedItem();

			if (!commonSpotFunction.equals(selectedSpotFunction) && ht.areSpotFunctionsEqual()) {
				commonSpotFunctionCombo.setSelectedItem(commonSpotFunction);
			}

			PlateProfileModel commonPlateProfile = ht.getCommonPlateProfile();
			PlateProfileModel selectedPlateProfile = (PlateProfileModel) commonPlateProfileCombo.getSelectedItem();
			
			// Rebuilds the plate combo around a fresh selection model pointing at the model's
			// common plate profile. The flag keeps the combo's listener from applying that profile
			// back to the halftone while the model and the selection change.
			if (!selectedPlateProfile.equals(commonPlateProfile)) {
				PlateProfileSelectionModel plpSelectionModel = new PlateProfileSelectionModel(
				SingleColorHalftoneModel.getPlateProfileGroup()); 

				ignoreActionEventsForCommonPlateProfiles = true;
				
				plpSelectionModel.setSelectedModel(commonPlateProfile);
				commonPlateProfileCombo.setModel(new PlateProfilesCBModel(plpSelectionModel ));
	    		commonPlateProfileCombo.setSelectedItem(commonPlateProfile);
	    		
				ignoreActionEventsForCommonPlateProfiles = false;
				
			}

			PrintProfileModel commonPrintProfile = ht.getCommonPrintProfile();
			PrintProfileModel selectedPrintProfile = (PrintProfileModel) commonPrintProfileCombo.getSelectedItem();
			
			// The print list is rebuilt from the common plate profile, so it offers that plate's
			// print profiles. The selection is set only when all separations share one print
			// profile.
			if (!selectedPrintProfile.equals(commonPrintProfile)) {
				PrintProfileSelectionModel prpSelectionModel =
				new PrintProfileSelectionModel(commonPlateProfile);
				prpSelectionModel.setSelectedModel(ht.getCommonPrintProfile());
			  
				commonPrintProfileCombo.setModel(new PrintProfilesCBModel(prpSelectionModel ));

				if (ht.arePrintProfilesEqual()) 
					commonPrintProfileCombo.setSelectedItem(commonPrintProfile);
			}
			
			// Caps order colours: once "ArtComOrderColor12" is in the model, the add-order-colour
			// button is disabled.
			addOrderColorButton.setEnabled(!ht.containsKey(MAX_ORDER_COLOR_NAME));
			
			// Observe this afterwards so that we don't get update calls when actually
			// updating.
			ht.addObserver(this);
			if (ht.isReadOnly()) {
				setCompsEnabled(false);
			}
		}
	}

	public synchronized HalftoneModelType5 getHalftoneModel()
	{
		return halftone;
	}

	/**
	 * Binds the model: new table model, observer registration, a first update() to sync the
	 * controls, then editors and renderers. setModel lets the JTable recreate its columns, which
	 * drops editors set on the old columns, so they are installed again on every call. Column 0
	 * holds the separation name.
	 */
	public synchronized void setHalftoneModel(HalftoneModelType5 ht5)
	{
		halftone = ht5;

		table.setModel(new HalftoneTableModel(halftone));

		halftone.addObserver(this);

		update(halftone, null);
    	TableColumn frequencyColumn = table.getColumnModel().getColumn(2);
    	TableColumn angleColumn = table.getColumnModel().getColumn(1);
    	TableColumn spotFunctionColumn = table.getColumnModel().getColumn(3);
    	TableColumn plateCurveColumn = table.getColumnModel().getColumn(4);
    	TableColumn printCurveColumn = table.getColumnModel().getColumn(6);

		TableColumn plateCurveEditColumn = table.getColumnModel().getColumn(5);
		TableColumn printCurveEditColumn = table.getColumnModel().getColumn(7);

		// The same cell class serves as editor and renderer for a column, with a separate instance
		// for each role.
		frequencyColumn.setCellEditor(new HalftoneFrequencyCellEditor());
		frequencyColumn.setCellRenderer(new HalftoneFrequencyCellEditor());
		angleColumn.setCellEditor(new HalftoneAngleCellEditor());
		angleColumn.setCellRenderer(new HalftoneAngleCellEditor());
		spotFunctionColumn.setCellRenderer(new HalftoneDotShapeCellEditor());
		spotFunctionColumn.setCellEditor(new HalftoneDotShapeCellEditor());
		plateCurveColumn.setCellEditor(new ProfileCellEditor());
		printCurveColumn.setCellEditor(new ProfileCellEditor());
		plateCurveColumn.setCellRenderer(new ProfileCellEditor());
		printCurveColumn.setCellRenderer(new ProfileCellEditor());

		// One editor instance and one renderer instance are shared by both edit button columns.
		ButtonEditor buttonEditor = new ButtonEditor();
		ButtonRenderer buttonRenderer = new ButtonRenderer();
		plateCurveEditColumn.setCellEditor(buttonEditor);
		printCurveEditColumn.setCellEditor(buttonEditor);
		plateCurveEditColumn.setCellRenderer(buttonRenderer);
		printCurveEditColumn.setCellRenderer(buttonRenderer);
		
    	// Runs after update() and after the new table model is in place, so the viewport height
    	// uses the new model's row count.
    	packTable(table);
	}

    /**
     * Message lookups prefix every key with "HalftoneDialog.", so getMessage("Add") reads
     * "HalftoneDialog.Add".
     */
    private static MessageCatalogue msgCat_m =
    	new MessageCatalogue("std.gui", "HalftoneDialog");
    	
    private static String getMessage(String key)
    {
    	return msgCat_m.getMessage("HalftoneDialog." + key);
    }

    /**
     * Arguments are filled into the message, as onNewSeparation does with the entered name for
     * "ColorantExists".
     */
    private static String getMessage(String key, Object[] args)
    {
    	return msgCat_m.getMessage("HalftoneDialog." + key, args);
    }
	
    /**
     * Paints the edit button columns. One instance paints every cell: each call points its action
     * at the cell's selected profile and sets dark or white colours for selected or unselected
     * rows. It is built with a null editor because clicks go to ButtonEditor.
     */
    private class ButtonRenderer
		extends ACButton
    	implements TableCellRenderer
    {
    	public ButtonRenderer()
    	{
    		super(new EditAction(null));
    	}
    	

		public Component getTableCellRendererComponent(JTable pTable, Object value,
											   boolean isSelected, boolean hasFocus, int row, int column) {
			EditAction action = (EditAction)getAction();
			action.setCurrentModel(((ProfileSelectionModel)value).getSelectedModel());

			setOpaque(true);
			if (isSelected) {
				setBackground(Color.darkGray);
				setForeground(Color.white);
			} else {
				setBackground(Color.white);
				setForeground(Color.black);
			}
			return this;
		}
    }

	/**
	 * Turns a click on an edit button into editing of that cell's profile. DefaultCellEditor needs
	 * a component when it is constructed, so a check box is passed to it and then replaced by a
	 * new button each time editing starts.
	 */
	private class ButtonEditor
		extends DefaultCellEditor
	{
		EditAction action;
		String sepName;

		public ButtonEditor()
		{
			super(new JCheckBox());
		}

		public Object getCellEditorValue() {
			return action.getCurrentModel();
		}

		public Component getTableCellEditorComponent(
			JTable tableParam, Object value, boolean isSelected, int row, int column) 
		{
			// A new action is made for each edit so it uses the profile editor current at that
			// moment, which setProfileModelEditor may have changed.
			action = new EditAction(getProfileModelEditor());

			ACButton b = new ACButton(action);

			editorComponent = b;
			// One click starts editing, so the first click on the cell reaches the button.
			setClickCountToStart(1);

			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
								// Pressing the button ends editing at once; the table then passes
								// getCellEditorValue, the action's current model, to the table
								// model's setValueAt.
								fireEditingStopped();
				}
			});

			action.setCurrentModel(((ProfileSelectionModel)value).getSelectedModel());
			sepName = (String) table.getValueAt(row, 0);

			editorComponent.setOpaque(true);
			if (isSelected) {
				editorComponent.setBackground(Color.darkGray);
				editorComponent.setForeground(Color.white);
			} else {
				editorComponent.setBackground(Color.white);
				editorComponent.setForeground(Color.black);
			}
			
			return editorComponent;
		}
	}

    /**
     * Fixes the row height at 24 pixels, sizes the columns and sets the viewport so all rows are
     * visible.
     */
    private static void packTable(JTable table)
    {
		table.setRowHeight(24);

    	// Compares version strings as text: "1.8.0" and "11" both sort above "1.2", so current
    	// runtimes take this branch, while "1.2" itself and "1.1.8" get the fixed widths.
    	if (System.getProperty("java.version").compareTo("1.2") > 0)
    	{
			// Sizes each column to its header with a minimum of 42 plus a margin of 10,
			// restores the widths saved by the user and saves them again when they change.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

			int totalWidth = 0;
			for (int i = 0; i < table.getModel().getColumnCount(); i++) {
				TableColumn column = table.getColumnModel().getColumn(i);
				
				final String columnName = column.getHeaderValue().toString();

				// Every width change, including the one made below and any drag by the user, is
				// stored under the header text, so a renamed header starts again from the computed
				// width.
				column.addPropertyChangeListener(new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						if (evt.getPropertyName().equals("width")) {
							UserPrefs.set(HalftoneDialog.class, columnName, ((Integer)evt.getNewValue()).intValue());
						}
					}
				});
				
				TableCellRenderer headerRenderer = column.getHeaderRenderer();
				Object header = column.getHeaderValue();

				Component comp;
				if (headerRenderer != null) {
					comp = headerRenderer.getTableCellRendererComponent(table, header, false, false, 0, 0);
				} else {
					comp = new JLabel(header.toString());
			  }

				int headerWidth = comp.getPreferredSize().width;

				// For example, a 30-pixel header gives max(30, 42) + 10 = 52, and an 80-pixel
				// header gives 90.
				int columnWidth = Math.max(headerWidth, 42) + 10;

				// Sums the computed widths, not the stored ones, so the viewport width does not
				// follow saved preferences.
				totalWidth += columnWidth;
				// The computed width becomes the minimum; setMinWidth raises a smaller stored
				// width up to it.
				int minWidth = columnWidth;
				
				columnWidth = UserPrefs.getInt(HalftoneDialog.class, columnName, columnWidth);
				
				column.setWidth(columnWidth);
				column.setPreferredWidth(columnWidth);
				column.setMinWidth(minWidth);
			}
			
			// 24 pixels per row plus 2, so 5 rows give 122.
			int totalHeight = 24 * table.getModel().getRowCount() + 2;

			table.setPreferredScrollableViewportSize(new Dimension(totalWidth + 4, totalHeight));
			
    	} else {
    	
	 		// Fixed widths for eight columns; the loop indexes by column, so the model must have
	 		// no more than eight columns.
	 		int[] widths = { 57, 52, 67, 76, 139, 50, 141, 50 };
			for (int i = 0; i < table.getModel().getColumnCount(); i++) {
	    		TableColumn column = table.getColumnModel().getColumn(i);
	    		column.setWidth(widths[i]);
			}

			table.setPreferredScrollableViewportSize(new Dimension(632, 124));
		}

    }

	public JPanel getContentPanel() {
		return contentPanel;
	}

	/**
	 * Asks for a name; null means the user cancelled, and an existing name only shows a message.
	 * The new screen is derived from the model's "Default" entry: for FM screens from its dot
	 * shape and the new name, otherwise from an angle.
	 */
	public void onNewSeparation() {
		String sepName = JOptionPane.showInputDialog(getParent(),
				getMessage("EnterSepName"));
		if (sepName != null) { // didn't cancel.
			if (halftone.containsKey(sepName)) {
				String message = getMessage("ColorantExists", new String[] { sepName });
				JOptionPane.showMessageDialog(getParent(), message);
				return;
			}
		
			// Derive a new screen from the default and add it.
			SingleColorHalftoneModel defaultHalftone = halftone.get("Default");
		
			if (defaultHalftone.isFM()) {
				SingleColorHalftoneModel screenForDotShape = defaultHalftone.getScreenForDotShape(defaultHalftone.getDotShape(), sepName);
				halftone.add(sepName, screenForDotShape);
			} else {
				// The angle is the per-separation default for the entered name, passed to
				// getScreenForAngle as a string.
				double defaultAngleForSeparation = SingleColorHalftoneModel.getDefaultAngleForSeparation(sepName);
				SingleColorHalftoneModel screenForAngle = defaultHalftone.getScreenForAngle(Double.toString(defaultAngleForSeparation));
				halftone.add(sepName, screenForAngle);
			}
		}
	}

	/**
	 * Builds an order colour name with at least two digits: 3 gives "ArtComOrderColor03" and 12
	 * gives "ArtComOrderColor12".
	 */
	public static String getOrderColorName(int index) {
		java.text.NumberFormat integerInstance = java.text.NumberFormat.getIntegerInstance();
		integerInstance.setMinimumIntegerDigits(2);
		return HalftoneDialog.ARTCOM_ORDER_COLOR + integerInstance.format(index);
	}

	/**
	 * Reverses getOrderColorName: "ArtComOrderColor03" gives 3. A suffix that is not a number
	 * makes parseInt throw NumberFormatException.
	 */
	private static int getOrderColorNumber(String orderColorName) {
		return Integer.parseInt(orderColorName.substring(ARTCOM_ORDER_COLOR.length()));
	}

	/**
	 * Takes the lowest unused index counting up from 1: with 01 and 02 present it adds 03. The
	 * screen is derived from "Default" as in onNewSeparation, with the angle looked up for the
	 * generated name.
	 */
	public void onNewOrderColor() {
		int count = 1;
		String sepName = getOrderColorName(count);
		while (halftone.containsKey(sepName)) {
			count++;
			sepName = getOrderColorName(count);
		}

		// Derive a new screen from the default and add it.
		SingleColorHalftoneModel defaultHalftone = halftone.get("Default");

		if (defaultHalftone.isFM()) {
			SingleColorHalftoneModel screenForDotShape = defaultHalftone.getScreenForDotShape(defaultHalftone.getDotShape(), sepName);
			halftone.add(sepName, screenForDotShape);
		} else {
			double defaultAngleForSeparation = SingleColorHalftoneModel.getDefaultAngleForSeparation(sepName);
			SingleColorHalftoneModel screenForAngle = defaultHalftone.getScreenForAngle(Double.toString(defaultAngleForSeparation));
			halftone.add(sepName, screenForAngle);
		}

	}

	/**
	 * Same name search as onNewOrderColor, but a non-FM screen keeps the Default screen's own
	 * angle instead of the per-separation default.
	 */
	public void onNewOrderColorAtDefaultAngle() {
		int count = 1;
		String sepName = getOrderColorName(count);
		while (halftone.containsKey(sepName)) {
			count++;
			sepName = getOrderColorName(count);
		}

		// Derive a new screen from the default and add it.
		SingleColorHalftoneModel defaultHalftone = halftone.get("Default");

		if (defaultHalftone.isFM()) {
			SingleColorHalftoneModel screenForDotShape = defaultHalftone.getScreenForDotShape(defaultHalftone.getDotShape(), sepName);
			halftone.add(sepName, screenForDotShape);
		} else {
			double defaultScreenAngle = defaultHalftone.getAngle();
			SingleColorHalftoneModel screenForAngle = defaultHalftone.getScreenForAngle(Double.toString(defaultScreenAngle));
			halftone.add(sepName, screenForAngle);
		}

	}


	/**
	 * Removes the selected row's separation. An order colour can go only if the next number is
	 * absent, so 02 stays while 03 exists and removal opens no gap below a higher number. This
	 * method also refuses "Default", which new screens are derived from.
	 */
	private void onRemove() {
		int selected = table.getSelectedRow();

		if (selected != -1) {
			cancelCellEditing();
			// The table row index is used as the model's index, so table rows are expected in the
			// model's own order.
			String name = halftone.getName(selected);

			if (name.startsWith(ARTCOM_ORDER_COLOR)) {
				int orderColorNumber = getOrderColorNumber(name);
				if (halftone.containsKey(getOrderColorName(orderColorNumber +1))) {
					// Cannot remove this order color.
					String cantRemoveOrder = getMessage("CantRemoveOrder");
					JOptionPane.showMessageDialog(getParent(), cantRemoveOrder);
					return;
				}
			}

			if (name.equals("Default")) {
				String cantRemove = getMessage("CantRemoveDefault");
				JOptionPane.showMessageDialog(getParent(), cantRemove);
				return;
			}
		  halftone.remove(name);
		}
	}

	/**
	 * Test driver: opens the dialog on an empty model, prints the model's dictionary after OK,
	 * then exits the JVM.
	 */
	public static void main(String[] args)
	{
		try {
			Frame f = new Frame();

			HalftoneModelType5 ht = new HalftoneModelType5();
			int ok = showDialog(f, "TestDriver", ht);

			if (ok == JOptionPane.OK_OPTION)
				System.err.println("ok = " + ht.getAsDict(false));

		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.exit(0);
	}

	public ProfileModelEditor getProfileModelEditor() {
		return profileModelEditor;
	}

	public void setProfileModelEditor(ProfileModelEditor profileModelEditor) {
		this.profileModelEditor = profileModelEditor;
	}
	
	/**
	 * Returns 0 when no table exists yet.
	 */
	public int getTableWidth() {
		return table == null ? 0 : table.getWidth();
	}
}

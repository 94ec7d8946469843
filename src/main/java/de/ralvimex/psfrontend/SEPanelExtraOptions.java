/*
 * Lets the user edit a set of extra processing options held in the profile. The constructor builds
 * one GridBagLayout row per option group, and some groups are added only for the offset
 * application type. Changes go straight into the profile. Check box changes then call updateState,
 * which reads the whole profile back into the controls and recomputes which controls are enabled,
 * and then call changeState. The epsilon and PDF version combo boxes share one action listener
 * that tells them apart by action command. The minimum line width is written only when its field
 * loses focus.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.gui.DistancePanel;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel to display the extra options.
 */
class SEPanelExtraOptions extends PSPanel
{

  /**
   * RCS ID
   */
  private static final String rcsID = "$Id: SEPanelExtraOptions.java,v 1.19 2015-09-11 09:59:23 jdoe Exp $"; 

  /**
   * Preset epsilon choices. The combo box is editable, so other values can be typed in; every
   * value is clamped to the MIN_EPSILON..MAX_EPSILON range below.
   */
  private final static String[] EPSILONS = { "4", "8", "12", "16", "20", "21" };
  /**
   * Clamping bounds, applied both when a profile value is shown and when a typed value is stored;
   * for example 300 becomes 255 and 0.5 becomes 1.0.
   */
  private final static double MIN_EPSILON = 1.0;
  private final static double MAX_EPSILON = 255.0;
  /**
   * Versions offered for the PDF version check, newest first, so "1.7" is the combo box's initial
   * selection.
   */
  private final static String[] PDFVERSIONS = { "1.7", "1.6", "1.5", "1.4", "1.3", "1.2", "1.1" };
  /**
   * The two maps translate between the version shown and the string stored in the profile, which
   * is one minor step lower. Picking "1.5" stores "1.4", and a stored "1.4" shows as "1.5". Each
   * map must stay the exact inverse of the other for a stored value to find its display entry
   * again.
   */
  private final static Hashtable PDFVERSIONS_DISPLAY_TO_RIP = new Hashtable(7);
  private final static Hashtable PDFVERSIONS_RIP_TO_DISPLAY = new Hashtable(7);
  static {
    PDFVERSIONS_DISPLAY_TO_RIP.put("1.7", "1.6");
    PDFVERSIONS_DISPLAY_TO_RIP.put("1.6", "1.5");
    PDFVERSIONS_DISPLAY_TO_RIP.put("1.5", "1.4");
    PDFVERSIONS_DISPLAY_TO_RIP.put("1.4", "1.3");
    PDFVERSIONS_DISPLAY_TO_RIP.put("1.3", "1.2");
    PDFVERSIONS_DISPLAY_TO_RIP.put("1.2", "1.1");
    PDFVERSIONS_DISPLAY_TO_RIP.put("1.1", "1.0");
    PDFVERSIONS_RIP_TO_DISPLAY.put("1.0", "1.1");
    PDFVERSIONS_RIP_TO_DISPLAY.put("1.1", "1.2");
    PDFVERSIONS_RIP_TO_DISPLAY.put("1.2", "1.3");
    PDFVERSIONS_RIP_TO_DISPLAY.put("1.3", "1.4");
    PDFVERSIONS_RIP_TO_DISPLAY.put("1.4", "1.5");
    PDFVERSIONS_RIP_TO_DISPLAY.put("1.5", "1.6");
    PDFVERSIONS_RIP_TO_DISPLAY.put("1.6", "1.7");
  }

  /**
   * Action command shared by the constructor and ComboBoxListener to recognise events from the PDF
   * version combo box.
   */
  private static final String COMBO_PDF_VERSION_COMMAND = "comboPDFVersion";

  /** check boxes to display package printing setting */
  private JCheckBox cbJobType_m;

  /** check box to display blend detect setting */
  private JCheckBox cbBlend_m;

  /** check box to display black overprint setting */
  private JCheckBox cbBlackOverprint_m;

  /** check box to display min line width setting */
  private JCheckBox cbMinLineWidth_m;

  /** check box to display complete missing channels setting */
  private JCheckBox cbCompleteMissingChannels_m;

  /** check box to display order separations setting */
  private JCheckBox cbOrderSeparations_m;

  /** check box to use white as transparent */
  private JCheckBox cbWhiteTrans_m;

  /** check box to BG-white as transparent */
  private JCheckBox cbBGTrans_m;

  /**
   * Minimum line width input, offered in millimetres or points; the profile always holds the value
   * in millimetres.
   */
  private DistancePanel pMiniLineWidth;

  /** combobox to display epsilon settings */
  private JComboBox cboxEpsilon_m;

  /** formatter for epsilon combobox */
  private DecimalFormat decForm_m;

  /** the listener for check box events */
  private CheckBoxListener listenerCheckBox_m;

  /** the listener for combo box events */
  private ComboBoxListener listenerComboBox_m;

  /** the label to display epsilon text */
  private JLabel labEps_m;

  /** the label to display min line width text */
  private JLabel labValue_m;

  /** check box to report missing fonts as errors */
  private JCheckBox cbMissFont_m;

  /**
   * Checked means the profile's RGB handling is "Error"; unchecked means "Ignore".
   */
  private JCheckBox cbHandleRGB;

  /** check box to enable the PDF version check */
  private JCheckBox cbCheckPDFVersion_m;

  /** the label to display 'PDF version to check' text */
  private JLabel labPDFVersion_m;

  /** combobox to PDF version to check against */
  private JComboBox cbPDFVersionToCheck_m;

  /**
   * Constructor for SEPanelExtraOptions.
   * @param mediator The mediator object for the whole installer.
   */
  public SEPanelExtraOptions(PSMediator mediator)
  {
    // The superclass gives access to the profile, config and messages used by every method here.
    super(mediator);

    Dimension HSPACE = new Dimension(12, 0);

    // One instance of each listener serves every control of its kind; the listeners work out which
    // control fired by comparing sources or action commands.
    listenerCheckBox_m = new CheckBoxListener();
    listenerComboBox_m = new ComboBoxListener();
    // Grouping is switched off and at most two fraction digits are kept, so 1234.5 is formatted as
    // "1234.5" and 8.0 as "8".
    decForm_m = new DecimalFormat();
    decForm_m.setGroupingUsed(false);
    decForm_m.setMaximumFractionDigits(2);

    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    
    // A single constraints object is reused for every row; only gridy changes between rows.
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 0.5;
    c.ipadx = 0;
    c.ipady = 0;
        

    // 1st row:
    c.gridx=  0; c.gridy=0;
    cbJobType_m = new JCheckBox(getMessage("JobType"));
    cbJobType_m.addItemListener(listenerCheckBox_m);
    c.gridx = 0;
    // gridy starts at 0 and is incremented before each row is registered, so the job type box
    // lands in row 1 and later rows follow in order.
    c.gridy++;
    gridbag.setConstraints(cbJobType_m, c);

    // 2nd row:
    cbBlend_m = new JCheckBox(getMessage("LaterBlendDetect"));
    cbBlend_m.addItemListener(listenerCheckBox_m);
    c.gridx = 0;
    c.gridy++;
    gridbag.setConstraints(cbBlend_m, c);

    // Editable so any epsilon can be typed; the action command routes its events to the epsilon
    // branch of ComboBoxListener.
    cboxEpsilon_m = new JComboBox(EPSILONS);
    cboxEpsilon_m.setEditable(true);
    cboxEpsilon_m.setActionCommand("comboEpsilon");
    cboxEpsilon_m.addActionListener(listenerComboBox_m);
    // Takes the height of a plain text field so the combo box lines up with text inputs, while its
    // width is fixed at 48.
    int height = new JTextField().getPreferredSize().height;
    cboxEpsilon_m.setPreferredSize(new Dimension(48, height));

    labEps_m = new JLabel(getMessage("EpsilonValue"));

    JPanel panelBlend = new JPanel();
    // A negative left inset moves the nested panel 5 pixels left.
    panelBlend.setBorder(BorderFactory.createEmptyBorder(0, -5, 0, 0));
    panelBlend.add(cbBlend_m);
    panelBlend.add(labEps_m);
    panelBlend.add(cboxEpsilon_m);
    c.gridx = 0;
    c.gridy++;
    gridbag.setConstraints(panelBlend, c);

    // 3rd row:
    cbBlackOverprint_m = new JCheckBox(getMessage("BlackOverprint"));
    cbBlackOverprint_m.addItemListener(listenerCheckBox_m);
    c.gridx = 0;
    c.gridy++;
    gridbag.setConstraints(cbBlackOverprint_m, c);

    // 4th row:
    JPanel panelTransp = new JPanel();
    panelTransp.setBorder(BorderFactory.createEmptyBorder(0, -5, 0, 0));
    cbWhiteTrans_m = new JCheckBox(getMessage("WhiteTransp"));
    cbWhiteTrans_m.addItemListener(listenerCheckBox_m);
    panelTransp.add(cbWhiteTrans_m);
    cbBGTrans_m = new JCheckBox(getMessage("BGTransp"));
    cbBGTrans_m.addItemListener(listenerCheckBox_m);
    panelTransp.add(cbBGTrans_m);
    c.gridx = 0;
    c.gridy++;
    gridbag.setConstraints(panelTransp, c);

    // 5th row:
    cbCompleteMissingChannels_m = new JCheckBox(getMessage("CompleteMissingChannels"));
    cbCompleteMissingChannels_m.addItemListener(listenerCheckBox_m);
    c.gridx = 0;
    c.gridy++;
    gridbag.setConstraints(cbCompleteMissingChannels_m, c);

    // 6th row:
    cbOrderSeparations_m = new JCheckBox(getMessage("OrderSeparations"));
    cbOrderSeparations_m.addItemListener(listenerCheckBox_m);
    c.gridx = 0;
    c.gridy++;
    gridbag.setConstraints(cbOrderSeparations_m, c);

    // 7th row:
    cbMinLineWidth_m = new JCheckBox(getMessage("MinLineWidth"));
    cbMinLineWidth_m.addItemListener(listenerCheckBox_m);

    // The field is initialised from the profile's millimetre value.
    Distance minLineWidth = new Distance(getProfile().getMinLineWidthValue(), DistanceUnit.MM);
    pMiniLineWidth = new DistancePanel(minLineWidth, DistanceUnit.MM, new DistanceUnit[]{DistanceUnit.MM,DistanceUnit.POINT});
    pMiniLineWidth.setColumns(6);
    // The typed value reaches the profile only on focus loss, through TextFieldFocusListener.
    pMiniLineWidth.addFocusListener(new TextFieldFocusListener());

    labValue_m = new JLabel(getMessage("MinLineWidthValue"));

    JPanel pMinLineWidth = new JPanel();
    pMinLineWidth.setBorder(BorderFactory.createEmptyBorder(0, -5, 0, 0));
    pMinLineWidth.add(cbMinLineWidth_m);
    pMinLineWidth.add(labValue_m);
    pMinLineWidth.add(pMiniLineWidth);
    c.gridx = 0;
    c.gridy++;
    gridbag.setConstraints(pMinLineWidth, c);


    // 8th row:
    JPanel panelErrorConditions = new JPanel();
    panelErrorConditions.setBorder(BorderFactory.createEmptyBorder(0, -5, 0, 0));
    cbMissFont_m = new JCheckBox(getMessage("MissingFont"));
    cbMissFont_m.addItemListener(listenerCheckBox_m);
    panelErrorConditions.add(cbMissFont_m);

    cbHandleRGB = new JCheckBox(getMessage("HandleRGB"));
    cbHandleRGB.addItemListener(listenerCheckBox_m);
    panelErrorConditions.add(cbHandleRGB);

    c.gridx = 0;
    c.gridy++;
    gridbag.setConstraints(panelErrorConditions, c);


    // 9th row:
    cbCheckPDFVersion_m = new JCheckBox(getMessage("CheckPDFVersion"));
    cbCheckPDFVersion_m.addItemListener(listenerCheckBox_m);
    c.gridx = 0;
    c.gridy++;
    gridbag.setConstraints(cbCheckPDFVersion_m, c);

    // Not editable, so only the listed versions can be chosen, and every choice has an entry in
    // PDFVERSIONS_DISPLAY_TO_RIP.
    cbPDFVersionToCheck_m = new JComboBox(PDFVERSIONS);
    cbPDFVersionToCheck_m.setEditable(false);
    cbPDFVersionToCheck_m.setActionCommand(COMBO_PDF_VERSION_COMMAND);
    cbPDFVersionToCheck_m.addActionListener(listenerComboBox_m);
    height = new JTextField().getPreferredSize().height;
    cbPDFVersionToCheck_m.setPreferredSize(new Dimension(48, height));

    labPDFVersion_m = new JLabel(getMessage("PDFVersionToCheck"));

    JPanel panelPDFVersion = new JPanel();
    panelPDFVersion.setBorder(BorderFactory.createEmptyBorder(0, -5, 0, 0));
    panelPDFVersion.add(cbCheckPDFVersion_m);
    panelPDFVersion.add(labPDFVersion_m);
    panelPDFVersion.add(cbPDFVersionToCheck_m);
    c.gridx = 0;
    c.gridy++;
    gridbag.setConstraints(panelPDFVersion, c);


    // Rows come from the constraints registered above, not from the order of the add calls.
    // Components that are not added, such as the offset-only panels, take no space.
    this.setLayout(gridbag);
    this.add(cbJobType_m);
    // Components left out for other application types are still created and still updated by
    // updateState; they are just not shown.
    if (getConfig().getApplicationType() == PSConfig.AT_OFFSET)
    {
      this.add(panelBlend);
      this.add(cbCompleteMissingChannels_m);
    }
    this.add(cbOrderSeparations_m);
    if (getConfig().getApplicationType() == PSConfig.AT_OFFSET)
    {
      this.add(panelTransp);
    }
    this.add(cbBlackOverprint_m);
    this.add(pMinLineWidth);
    this.add(panelErrorConditions);
    this.add(panelPDFVersion);
  }


  /**
   *  This method update the labels and the enabled state of all labels
   *  and controls depending on the configuration state in the profile!
   */
  public void updateState()
  {
    // Copies every setting from the profile into the controls and recomputes enabled states. The
    // check box listener calls this after each change, so dependent controls follow at once.
    cbJobType_m.setSelected(getProfile().isPackagePrinting());
    cbBlend_m.setSelected(getProfile().isBlendDetect());
    cbBlackOverprint_m.setSelected(getProfile().isBlackOverprint());
    cbWhiteTrans_m.setSelected(getProfile().isTrickColorWhiteTransp());
    cbBGTrans_m.setSelected(getProfile().isBGColorWhiteTransp());
    // Completing missing channels is offered only when the standard input format is not composite.
    cbCompleteMissingChannels_m.setEnabled(getProfile().getStdInputFormat() != PSProfile.INPUT_COMPOSITE);
    cbCompleteMissingChannels_m.setSelected(getProfile().isCompleteMissingChannels());
    // Ordering separations needs all three conditions: no package printing, non-composite input,
    // and full colour output.
    cbOrderSeparations_m.setEnabled(!getProfile().isPackagePrinting() &&
                                    getProfile().getStdInputFormat() != PSProfile.INPUT_COMPOSITE &&
                                    getProfile().getOutputInto() == PSProfile.OUTPUTINTO_FULLCOLOR);
    cbOrderSeparations_m.setSelected(getProfile().isOrderSeparations());
    cbMinLineWidth_m.setSelected(getProfile().isMinLineWidth());
    pMiniLineWidth.setValue(new Distance(getProfile().getMinLineWidthValue(), DistanceUnit.MM));
    pMiniLineWidth.setEnabled(getProfile().isMinLineWidth());
    labValue_m.setEnabled(getProfile().isMinLineWidth());
    // Blend detection is unavailable for ALL_IN_CT, and the epsilon controls need blend detection
    // both enabled and selected.
    cbBlend_m.setEnabled(getProfile().getCTLW() != PSProfile.ALL_IN_CT);
    cboxEpsilon_m.setEnabled(cbBlend_m.isEnabled() && cbBlend_m.isSelected());

    // Clamps only the shown value; the profile value itself is left unchanged here.
    double epsilon = Math.max(MIN_EPSILON, Math.min(getProfile().getSpecialBlendEpsilon(), MAX_EPSILON));
    setComboBoxValue(cboxEpsilon_m, epsilon);
    labEps_m.setEnabled(cbBlend_m.isEnabled() && cbBlend_m.isSelected());
    // Both transparency options are enabled only for the ONLY_LW and ONLY_LWWITHIMAGE settings.
    cbWhiteTrans_m.setEnabled(getProfile().getCTLW() == PSProfile.ONLY_LW ||
                              getProfile().getCTLW() == PSProfile.ONLY_LWWITHIMAGE);
    cbBGTrans_m.setEnabled(getProfile().getCTLW() == PSProfile.ONLY_LW ||
                           getProfile().getCTLW() == PSProfile.ONLY_LWWITHIMAGE);
    cbMissFont_m.setSelected(getProfile().isErrorMissingFont());
    cbHandleRGB.setSelected(getProfile().getHandleRGB().equals("Error"));

    // An empty allowed version means the check is off. Otherwise the stored version is mapped back
    // to its display entry.
    boolean checkPDFVersion = !getProfile().getPDFVersionAllowed().equals("");
    cbCheckPDFVersion_m.setSelected(checkPDFVersion);
    labPDFVersion_m   .setEnabled(checkPDFVersion);
    cbPDFVersionToCheck_m.setEnabled(checkPDFVersion);
    if (checkPDFVersion) {
      cbPDFVersionToCheck_m.setSelectedItem(PDFVERSIONS_RIP_TO_DISPLAY.get(getProfile().getPDFVersionAllowed()));
    }
  }


  /**
   * Helper Class to handle checkbox events.
   */
  private class CheckBoxListener implements ItemListener
  {
    public void itemStateChanged(ItemEvent e)
    {
      Object cb = e.getItemSelectable();
      // True when the box that fired has just been checked.
      boolean set = (e.getStateChange() == ItemEvent.SELECTED);

      if (cb == cbJobType_m)
      {
        // Package printing is stored as the job type "PackagePrinting", or as an empty string when
        // unchecked.
        getProfile().setJobType(set? "PackagePrinting" : "");
      }
      else if (cb == cbBlend_m)
      {
        getProfile().setBlendDetect(set);
        // The epsilon controls follow the check box right away; updateState below then also takes
        // the CTLW setting into account.
        cboxEpsilon_m.setEnabled(set);
        labEps_m.setEnabled(set);
      }
      else if (cb == cbBlackOverprint_m)
      {
        getProfile().setBlackOverprint(set);
      }
      else if (cb == cbWhiteTrans_m)
      {
        getProfile().setTrickColorWhiteTransp(set);
      }
      else if (cb == cbBGTrans_m)
      {
        getProfile().setBGColorWhiteTransp(set);
      }
      else if (cb == cbCompleteMissingChannels_m)
      {
        getProfile().setCompleteMissingChannels(set);
      }
      else if (cb == cbOrderSeparations_m)
      {
        getProfile().setOrderSeparations(set);
      }
      else if (cb == cbMinLineWidth_m)
      {
        getProfile().setMinLineWidth(set);
        // Enables the value field and its label together with the check box.
        pMiniLineWidth.setEnabled(set);
        labValue_m.setEnabled(set);
      }
      else if (cb == cbMissFont_m)
      {
        getProfile().setErrorMissingFont(set);
      }
      else if (cb == cbHandleRGB)
      {
        if (set) {
          getProfile().setHandleRGB("Error");
        } else {
          getProfile().setHandleRGB("Ignore");
        }
      }
      else if (cb == cbCheckPDFVersion_m)
      {
        // The state is read from the check box itself. Checking it stores the version shown in
        // the combo box.
        set = ((JCheckBox)cb).isSelected();
        labPDFVersion_m   .setEnabled(set);
        cbPDFVersionToCheck_m.setEnabled(set);
        if (!set) {
          getProfile().setPDFVersionAllowed("");
        } else {
          // Stores the version currently shown in the combo box, mapped to its stored form; with
          // the initial "1.7" selection this stores "1.6".
          getProfile().setPDFVersionAllowed((String)PDFVERSIONS_DISPLAY_TO_RIP.get(cbPDFVersionToCheck_m.getSelectedItem()));
        }
      }
      // Re-reads the profile so that, for example, toggling package printing updates the enabled
      // state of the order separations box; changeState follows.
      updateState();
      changeState();
    }
  } // class CheckBoxListener


  /**
   * Writes the minimum line width to the profile when its field loses focus; gaining focus does
   * nothing.
   */
  private class TextFieldFocusListener implements FocusListener
  {
    public void focusGained(FocusEvent e)
    {
    }
    public void focusLost(FocusEvent e)
    {
      // Converts whatever unit is shown into millimetres before storing it.
      getProfile().setMinLineWidthValue(pMiniLineWidth.getValue().getValue(DistanceUnit.MM));
    }
  } // class TextFieldFocusListener


  /**
   * Helper class to handle combobox events.
   */
  private class ComboBoxListener implements ActionListener
  {
    /**
     * Dispatches on the action command set in the constructor.
     */
    public void actionPerformed(ActionEvent e)
    {
      if (e.getActionCommand().equals("comboEpsilon"))
      {
        // Starts from the profile value, so if parsing fails the previous epsilon is written back
        // into the editor.
        double epsilon = getProfile().getSpecialBlendEpsilon();
        JComboBox cb = (JComboBox)e.getSource();
        try
        {
          // Reads the editor text rather than the selected item, so typed values are handled.
          // Typing "300" stores and shows 255, while text that does not parse leaves the profile
          // unchanged.
          String val = (String) cb.getEditor().getItem();
          epsilon = Double.parseDouble(val);
          epsilon = Math.max(MIN_EPSILON, Math.min(epsilon, MAX_EPSILON));
          getProfile().setSpecialBlendEpsilon(epsilon);
        }
        catch(Exception ex)
        {
          // invalid input: the previous value is shown again
        }
        // Rewrites the editor in the formatted, clamped form.
        setComboBoxValue(cb, epsilon);
      }
      else if (e.getActionCommand().equals(COMBO_PDF_VERSION_COMMAND))
      {
        JComboBox cb = (JComboBox)e.getSource();
        String val = (String)cb.getSelectedItem();
        // Stores the chosen display version in its profile form through the display-to-stored map.
        getProfile().setPDFVersionAllowed((String)PDFVERSIONS_DISPLAY_TO_RIP.get(val));
      }
    }
  } // class ComboBoxListener


  /**
   * Set the combobox's value to value. The value is formatted with this.decForm_m
   * @param cb The combobox to set the value of.
   * @param value The value to set. 
   */
  private void setComboBoxValue(JComboBox cb, double value)
  {
    // Formats with decForm_m, then turns any comma into a dot, so in locales with a decimal comma
    // 2.5 shows as "2.5", the form Double.parseDouble reads back.
    String s = decForm_m.format(value);
    // Poor man's localization
    s = s.replace(',', '.');
    cb.getEditor().setItem(s);
  }

}

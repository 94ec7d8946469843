/*
 * Shows two editable combo boxes, one for the CT and one for the LW resolution of the Aprion
 * output, each followed by a dpi label. The choice lists come from whitespace-separated strings in
 * the configuration, and the editor text shows the current profile value. When the user picks or
 * types a value, the shared listener parses the text and writes it to the profile. updateState
 * enables only the boxes that the profile's CT/LW mode uses and rewrites both texts from the
 * profile.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.error.ErrorManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * PSPanel for options concerning the Aprion resolution
 *
 *
 * @see PSProfile
 */
class PanelResolutionAprion extends PSPanel{
    
    /**
     * Id for RCS
     */
    private static final String rcsID =
            "$Id: PanelResolutionAprion.java,v 1.5 2015-09-11 09:59:22 hz Exp $";
    
    
    private static final String LABELDPI = "dpi";
    
    /**
     * Both boxes are editable, so the user may type a resolution that is not in the list.
     */
    private JComboBox cboxLW_m;
    private JComboBox cboxCT_m;
    
    /**
     * One listener serves both boxes and tells them apart by their action command.
     */
    private ComboBoxListener listenerAction_m;
    
    /**
     * Turns profile values into editor text; see setComboBoxValue.
     */
    private DecimalFormat form_m;
    
    /**
     * List for choosing CT resolution 
     */
    private DefaultComboBoxModel modelResCT_m;
    
    /**
     * List for choosing LW resolution 
     */
    private DefaultComboBoxModel modelResLW_m;
    
    /**
     * Profile resolutions, read once at the end of the constructor.
     */
    private double resCT_m;
    private double resLW_m;
    
    /**
     * Creates a new instance
     * 
     * @param mediator 
     *          Mediator with Info about the current profile and all settings
     */
    public PanelResolutionAprion(PSMediator mediator) {
        super(mediator);
        
        // Both boxes get a fixed width of 100 pixels but keep the height a plain combo box would
        // have. Equal minimum, preferred and maximum sizes keep the layout from stretching them.
        int height = new JComboBox().getPreferredSize().height;
        Dimension dim = new Dimension(100,height);
        
        modelResCT_m = new DefaultComboBoxModel();
        modelResLW_m = new DefaultComboBoxModel();
        
        // The lists are filled before the boxes are built on these models.
        initResolutions(modelResCT_m,getConfig().getAprionResolutionsCT());
        initResolutions(modelResLW_m,getConfig().getAprionResolutionsLW());


        // No grouping and at most four fraction digits, so 2400 becomes 2400 rather than 2,400,
        // and 1200.123456 becomes 1200.1235, which parses back as a double.
        form_m = new DecimalFormat();
        form_m.setGroupingUsed(false);
        form_m.setMaximumFractionDigits(4);
        
        listenerAction_m = new ComboBoxListener();
        
        JLabel labelCT = new JLabel(getMessage("resCT"));
        JLabel labelLW = new JLabel(getMessage("resLW"));
        
        cboxCT_m = new JComboBox(modelResCT_m);
        cboxCT_m.setMinimumSize(dim);
        cboxCT_m.setPreferredSize(dim);
        cboxCT_m.setMaximumSize(dim);
        cboxCT_m.setEditable(true);
        // The action command decides which profile value the listener sets.
        cboxCT_m.setActionCommand("resCT");
        cboxCT_m.addActionListener(listenerAction_m);
        

        cboxLW_m = new JComboBox(modelResLW_m);
        cboxLW_m.setMinimumSize(dim);
        cboxLW_m.setPreferredSize(dim);
        cboxLW_m.setMaximumSize(dim);
        cboxLW_m.setEditable(true);
        cboxLW_m.setActionCommand("resLW");
        cboxLW_m.addActionListener(listenerAction_m);
        
        final int WIDTH = 3;


        // Three columns: label, combo box and dpi unit. Row 1 holds only an empty label with 6
        // pixels above and below, which spaces the CT row 0 from the LW row 2. GridBagLayout
        // copies the constraints on each setConstraints call, so c can be changed for the next
        // component.
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 0.5;
        c.ipadx = 0;
        c.ipady = 0;
        
        c.gridx = 0;
        c.gridy = 0;        
        gridbag.setConstraints(labelCT,c);
        
        c.insets = new Insets(0,3,0,0);
        c.gridx = 1;
        gridbag.setConstraints(cboxCT_m,c);
        
        c.insets = new Insets(3,3,0,0);
        c.gridx = 2;
        JLabel panUnit1 = new JLabel(LABELDPI);
        gridbag.setConstraints(panUnit1,c);
        
        c.insets = new Insets(6,3,6,3);
        c.gridx = 0;
        c.gridy = 1;        
        JLabel panEmpty = new JLabel("");
        gridbag.setConstraints(panEmpty,c);
        
        c.insets = new Insets(0,0,0,0);
        c.gridx = 0;
        c.gridy = 2;        
        gridbag.setConstraints(labelLW,c);
        
        c.insets = new Insets(0,3,0,0);
        c.gridx = 1;
        gridbag.setConstraints(cboxLW_m,c);
        
        c.insets = new Insets(3,3,0,0);
        c.gridx = 2;
        JLabel panUnit2 = new JLabel(LABELDPI);
        gridbag.setConstraints(panUnit2,c);
        
        JPanel panel = new JPanel();
        panel.setLayout(gridbag);
        panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        panel.add(labelCT);
        panel.add(cboxCT_m);
        panel.add(panUnit1);
        panel.add(panEmpty);        
        panel.add(labelLW);
        panel.add(cboxLW_m);
        panel.add(panUnit2);        
        
        add(panel);        
        
        /*
         * Store the initial aprion resolutions
         */
        resCT_m = getProfile().getAprionResolutionCT();
        resLW_m = getProfile().getAprionResolutionLW();    
        
        // The boxes show the profile values only after this call, because the constructor sets no
        // editor text itself.
        updateState();
    }    
    
   
    /**
     * Update the gui corresponding to the profile
     * 
     */    
    @Override
    public void updateState() {
        int ctlw = getProfile().getCTLW();
        // depending on the CT/LW mode only one or both resolutions are editable
        if ((ctlw == PSProfile.ALL_IN_CT_AHF) || (ctlw == PSProfile.ALL_IN_CT)
        ||  (ctlw == PSProfile.ONLY_CT)) {
            // CT-only modes lock the LW box, the three LW-only modes below lock the CT box, and
            // every other mode leaves both open.
            cboxCT_m.setEnabled(true);
            cboxLW_m.setEnabled(false);
        }
        else if ((ctlw == PSProfile.ONLY_LW) || (ctlw == PSProfile.ONLY_LW_BMP)
        || (ctlw == PSProfile.ONLY_LWWITHIMAGE)) {
            cboxCT_m.setEnabled(false);
            cboxLW_m.setEnabled(true);
        }
        else {
            cboxCT_m.setEnabled(true);
            cboxLW_m.setEnabled(true);
        }
        
        // The texts are rewritten even in a disabled box, so it still shows what the profile
        // holds.
        setComboBoxValue(cboxCT_m,getProfile().getAprionResolutionCT());
        setComboBoxValue(cboxLW_m,getProfile().getAprionResolutionLW());
    } 
    
    /**
     * Listener for the combo boxes
     *
     */
    private class ComboBoxListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Reads the editor text rather than the selected list item, so a typed value counts as
            // well as a picked one. Text that is not a number, such as abc, throws, and the catch
            // below leaves the profile unchanged.
            JComboBox cb = (JComboBox)e.getSource();
            try {
                String dpi = 
                    (String) cb.getEditor().getItem();
                double r = Double.parseDouble(dpi); 
                
                String cmd = e.getActionCommand();
                
                if (cmd.equals("resCT")) {
                    getProfile().setAprionResolutionCT(r);
                }
                else 
                if (cmd.equals("resLW")) {
                    getProfile().setAprionResolutionLW(r);
                }
                else {
                    ErrorManager.showFatalI18NError("UnexpectedElse");
                }
            }
            catch(Exception ex) {
                // do nothing
            }
        }        
    }
    
    private static String resolutionsToString(DefaultComboBoxModel m) {
        String s = "";
        for (int i=0; i < m.getSize(); i++) {
            s+= ((String)m.getElementAt(i)) + " ";
        }
        
        return s;
    }
    
    private static void initResolutions(DefaultComboBoxModel m, 
    String resolutionString) {
        // Splits on whitespace, so "300 600 1200" gives three entries in that order, and an empty
        // string leaves the model empty. Existing entries are cleared first, so the model holds
        // only the given list.
        StringTokenizer st = new StringTokenizer(resolutionString);
        
        m.removeAllElements();
        while(st.hasMoreTokens()) {
            try {
                String s = st.nextToken().trim();
                m.addElement(s);
            }
            catch(Exception ex) {
                // do nothing
            }
        }
    }
    
    private void setComboBoxValue(JComboBox cb,double value) {
        // DecimalFormat uses the default locale, which may write a comma as the decimal separator.
        // Replacing it gives text that Double.parseDouble accepts: 300.5 formatted as "300,5"
        // becomes "300.5".
        String s = form_m.format(value);
        s = s.replace(',','.');
        cb.getEditor().setItem(s);
    }
    
}

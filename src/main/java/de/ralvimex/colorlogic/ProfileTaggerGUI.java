/*
 * Shows a Swing window for editing the named configurations held by a DataProvider, which main
 * builds from its single command-line argument. After the window is built, loadConfig copies the
 * selected Configuration into the controls. Edits go back through updateConfigurations, which
 * compares the controls with the stored Configuration and, if the configuration is writable and
 * anything differs, rebuilds it from the window and saves every configuration. This happens when
 * the selection moves to another configuration, on Save and when the window closes. The exact
 * use-case text picks both which controls are visible and which fields a new Configuration takes
 * from the window versus fixed values.
 */
package de.ralvimex.colorlogic;

import de.ralvimex.std.gui.ACSwingUtilities;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Line2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * 
 * Simple GUI to configure the ProfileTagger
 *
 */
public class ProfileTaggerGUI {

   /**
    * Gates trace output and is also handed to the DataProvider's debug switch.
    */
   private static final boolean DEBUG = false;

   /**
    * Supplies configurations, profile names, use-case names and localized texts; main must set it
    * before showGUI, because building the panels reads names and messages from it.
    */
   private DataProvider data;

   private JComboBox configs;
   private JComboBox useCases;
   private JComboBox profiles;
   private JCheckBox outputIntent;
   private JComboBox profilesReplace;
   private JCheckBox analyseOnly;
   private JCheckBox pdfAnnotations;
   private JCheckBox savePDFReport;

   private JList listRight;
   private JButton save;

   private JLabel profilesLabel;
   private JLabel profilesReplaceLabel;
   private JLabel optionsLabel;
   private JPanel panelBottom;

   /**
    * When false, updateConfigurations writes nothing; saveAsConfig clears it while it switches the
    * selection in code, so that selection-change events fired by the switch do not write the
    * window's values into some other configuration.
    */
   private boolean updateConfigurations = true;

   /**
    * Exits with status 1 unless there is exactly one argument. The order matters: data must exist
    * before showGUI builds the labels and models, and loadConfig needs the controls that showGUI
    * creates.
    */
   public static void main(String[] args) {
      if (args == null || args.length != 1) {
         System.out.println("ProfileTaggerGUI <config file>");
         System.exit(1);
      }

      ProfileTaggerGUI ptg = new ProfileTaggerGUI();

      ptg.data = new DataProvider(args[0]);
      ptg.data.setDebug(DEBUG);

      SplashScreen splash = new SplashScreen(5000);
      splash.showSplashAndExit();

      ptg.showGUI();
      ptg.loadConfig();
   }

   /**
    * An empty configuration list gives a null selection, and the method then leaves the controls
    * untouched. Read-only configurations hide the Save button, though Save As stays available.
    */
   private void loadConfig() {
      String name = (String) configs.getSelectedItem();
      trace("loading: " + name);
      if (name == null) {
         return;
      }

      Configuration c = data.getConfig(name);
      boolean readOnly = c.isReadOnly();
      if (readOnly) {
         trace("read only: " + name);
      }

      save.setVisible(!readOnly);

      // If this changes the use case, the use-case listener resets the option controls to their
      // defaults; the stored values set after this line then overwrite those defaults, so this
      // step must come first.
      useCases.setSelectedItem(c.getUseCase());
      String profile = c.getDefaultProfile();
      // A blank stored profile maps to the "none" entry, which createPanelTop adds with one
      // leading space, so the text must be built the same way to match.
      if (profile == null || profile.trim().equals("")) {
         profile = " " + data.getMessage("ProfileDefaultNone");
      }
      // A stored profile that is not in the combo gets a placeholder entry. It is built by putting
      // the profile name in place of the first % of the message, with a leading space, and it is
      // added only once. Later checks recognise it by the literal text "None (missing:".
      if (selectDefaultProfile(profile) == false) {
         String missing = data.getMessage("ProfileDefaultMissing");
         missing = " " + missing.replaceFirst("%", profile);

         if (selectDefaultProfile(missing) == false) {
            profiles.addItem(missing);
            selectDefaultProfile(missing);
         }
      }

      outputIntent.setSelected(c.isUseOutputIntent());
      // The stored mode is an index into the profilesReplace entries; JComboBox throws
      // IllegalArgumentException for an index outside -1 to itemCount-1.
      profilesReplace.setSelectedIndex(c.getMode());
      analyseOnly.setSelected(c.isAnalyzeMode());
      pdfAnnotations.setSelected(c.isAddAnnotations());
      // Keeps the same rule as the analyseOnly listener: annotations can be edited only when
      // analysis-only is off.
      pdfAnnotations.setEnabled(!analyseOnly.isSelected());
      savePDFReport.setSelected(c.isWritePDFReport());

      // The right list's model is filled in place, so the add/remove buttons, which hold the same
      // model, keep working on it.
      SortedListModel slm = (SortedListModel) listRight.getModel();
      slm.clear();
      slm.addAll(c.getProfiles().toArray());
      
      // Runs unconditionally, because the use-case listener fires only when the selection actually
      // changes, and the visibility must match even when the use case is unchanged.
      showHideGUI_Items();
   }

   /**
    * The conditions short-circuit in order: the Save As flag, then writability, then the field
    * comparison. A write replaces the stored configuration with one rebuilt from the window and
    * saves all configurations.
    */
   private void updateConfigurations(String configName) {
      if (updateConfigurations && !isConfigReadOnly(configName)
            && hasConfigBeenUpdated(configName)) {
         trace("updated config: " + configName);
         data.addConfig(createConfigFromWindow(configName));
         data.saveConfigurations();
      }
   }

   private boolean isConfigReadOnly(String configName) {
      // A null name means nothing is selected; hasConfigBeenUpdated returns false for it as well,
      // so nothing is written.
      if (configName == null) {
         return false;
      }
      Configuration c = data.getConfig(configName);
      return c.isReadOnly();
   }

   /**
    * Compares every control with the stored Configuration and returns true at the first
    * difference. This includes controls hidden by the current use case. A null name or no selected
    * use case counts as unchanged.
    */
   private boolean hasConfigBeenUpdated(String configName) {
      if (configName == null) {
         return false;
      }
      Configuration c = data.getConfig(configName);
      
   	  //use case, looks the same for all use cases
      String uc = (String) useCases.getSelectedItem();
      if (uc == null) {
         return false;
      }
      if ( uc.equals(c.getUseCase()) == false){
    	  return true;
      }
      
      // default profile
      String profile = (String) profiles.getSelectedItem();
      // A "missing" placeholder never counts as a change, because it stands for the stored name.
      // The "none" entry counts as a change only if the stored profile is not blank, and any other
      // entry must equal the stored name exactly.
      if (profile.indexOf("None (missing:") == -1) {
         if (profile.equals(" " + data.getMessage("ProfileDefaultNone"))) {
            if (c.getDefaultProfile() != null
                  && !c.getDefaultProfile().trim().equals("")) {
               return true;
            }
         } else if (profile.equals(c.getDefaultProfile()) == false) {
            return true;
         }
      }
      if (outputIntent.isSelected() != c.isUseOutputIntent()) {
         return true;
      }

      // processing mode
      if (profilesReplace.getSelectedIndex() != c.getMode()) {
         return true;
      }
      // analyze mode
      if (analyseOnly.isSelected() != c.isAnalyzeMode()) {
         return true;
      }
      // add annotations
      if (pdfAnnotations.isSelected() != c.isAddAnnotations()) {
         return true;
      }
      
      // write PDF report
      if (savePDFReport.isSelected() != c.isWritePDFReport()) {
          return true;
       }

      // The sizes must match, and then each shown entry only needs to appear somewhere in the
      // stored list, so a different order does not count as a change.
      ListModel listModel = listRight.getModel();
      List profiles = c.getProfiles();
      if (listModel.getSize() != profiles.size()) {
         return true;
      }
      for (int i = 0; i < listModel.getSize(); i++) {
         String element = (String) listModel.getElementAt(i);
         if (profiles.contains(element) == false) {
            return true;
         }
      }

      return false;
   }

   /**
    * Dispatches on the exact use-case text. Any other text goes to the general builder, which
    * stores that text unchanged. The selected use case must not be null, because equals is called
    * on it.
    */
   private Configuration createConfigFromWindow(String configName) {
      
	  String useCase = (String) useCases.getSelectedItem();
	  trace("use case: " + useCase);
	  	  
	  if (useCase.equals("Check Fixed Output-Intent")){
		  return createConfigFromWindow_uc1(configName);
	  }else if (useCase.equals("Check Output-Intent")){
		  return createConfigFromWindow_uc2(configName);
	  }else if (useCase.equals("Remove Tagged Profiles")){
		  return createConfigFromWindow_uc3(configName);
	  }else if (useCase.equals("Check Tagged Profiles")){
		  return createConfigFromWindow_uc4(configName);
	  }else{
		  return createConfigFromWindow_uc0(configName, useCase);
	  }
   }
   
   /**
    * Takes every control from the window, so it is used for use cases this class does not
    * recognise.
    */
   private Configuration createConfigFromWindow_uc0(String configName, String useCase) {
	      
	   // if we use the default profile, we try to reload it from the previous configuration element
	   Configuration c_old = data.getConfig(configName);
	   
	   Configuration c = new Configuration();
	      c.setName(configName);
	      c.setTimestamp(data.getCurrentDate());
	      c.setUseCase(useCase); // the difference between use case 0 an uc4 - uc0 is variable

	      String profile = (String) profiles.getSelectedItem();
	      // The "none" entry is stored as a single space, which loadConfig's blank check reads
	      // back as no profile. A placeholder restores the stored name, so display text never
	      // becomes a profile name. With no stored configuration, as for a brand-new Save As name,
	      // it also becomes a space.
	      if (profile.trim().equals(data.getMessage("ProfileDefaultNone"))) {
	         profile = " ";
	      } else if (profile.indexOf("None (missing:") != -1) {
	         if (c_old == null){
	        	profile = " "; // no config
	         } else {
	        	 profile = c_old.getDefaultProfile();
	         }
	      }
	      c.setDefaultProfile(profile);

	      c.setReadOnly(false);

	      c.setUseOutputIntent(outputIntent.isSelected());
	      c.setMode(profilesReplace.getSelectedIndex());
	      c.setDefaultMinParamsForMode();
	      c.setAnalyzeMode(analyseOnly.isSelected());
	      c.setAddAnnotations(pdfAnnotations.isSelected());
	      c.setWritePDFReport(savePDFReport.isSelected());
	      
	      c.setEdited(true);

	      ArrayList al = new ArrayList();
	      ListModel listModel = listRight.getModel();
	      for (int i = 0; i < listModel.getSize(); i++) {
	         al.add((String) listModel.getElementAt(i));
	      }
	      c.setProfiles(al);

	      return c;
	   }
   
   
   /**
    * Only the default profile, which is labelled as the output intent in this use case, and the
    * report flag come from the window. Output intent is off, the mode is fixed, analysis is on,
    * annotations are off and the profile list is empty.
    */
   private Configuration createConfigFromWindow_uc1(String configName) {
	      
	   // if we use the default profile, we try to reload it from the previous configuration element
	   Configuration c_old = data.getConfig(configName);
	   
	   Configuration c = new Configuration();
	   c.setName(configName);
	   c.setTimestamp(data.getCurrentDate());
	   c.setUseCase("Check Fixed Output-Intent");

	   String profile = (String) profiles.getSelectedItem();
	   if (profile.trim().equals(data.getMessage("ProfileDefaultNone"))) {
	       profile = " ";
	   } else if (profile.indexOf("None (missing:") != -1) {
	       if (c_old == null){
	      	  profile = " "; // no config
	       } else {
	      	 profile = c_old.getDefaultProfile();
	       }
	   }
	   c.setDefaultProfile(profile);

	   c.setReadOnly(false);

	   c.setUseOutputIntent(false);
	   c.setMode(Configuration.USE_CASE_1_MODE);
	   c.setDefaultMinParamsForUseCase();
	   c.setAnalyzeMode(true);
	   c.setAddAnnotations(false);
	   c.setWritePDFReport(savePDFReport.isSelected());
	      
	   c.setEdited(true);

	   c.setProfiles(new ArrayList());

	   return c;
	}
   
   /**
    * Same as the fixed-output-intent builder, except that the output-intent checkbox is read from
    * the window.
    */
   private Configuration createConfigFromWindow_uc2(String configName) {
	      
	   // if we use the default profile, we try to reload it from the previous configuration element
	   Configuration c_old = data.getConfig(configName);
	   
	   Configuration c = new Configuration();
	   c.setName(configName);
	   c.setTimestamp(data.getCurrentDate());
	   c.setUseCase("Check Output-Intent");

	   String profile = (String) profiles.getSelectedItem();
	   if (profile.trim().equals(data.getMessage("ProfileDefaultNone"))) {
	       profile = " ";
	   } else if (profile.indexOf("None (missing:") != -1) {
	       if (c_old == null){
	      	  profile = " "; // no config
	       } else {
	      	 profile = c_old.getDefaultProfile();
	       }
	   }
	   c.setDefaultProfile(profile);

	   c.setReadOnly(false);

	   c.setUseOutputIntent(outputIntent.isSelected());
	   c.setMode(Configuration.USE_CASE_2_MODE);
	   c.setDefaultMinParamsForUseCase();
	   c.setAnalyzeMode(true);
	   c.setAddAnnotations(false);
	   c.setWritePDFReport(savePDFReport.isSelected());
	      
	   c.setEdited(true);

	   c.setProfiles(new ArrayList());

	   return c;
	}
   
   /**
    * No default profile is kept and analysis is off, so the PDF is changed. Only the annotation
    * and report checkboxes are read from the window.
    */
   private Configuration createConfigFromWindow_uc3(String configName) {
	      
	   Configuration c = new Configuration();
	      c.setName(configName);
	      c.setTimestamp(data.getCurrentDate());
	      c.setUseCase("Remove Tagged Profiles");

	      c.setDefaultProfile(" "); // no profile

	      c.setReadOnly(false);

	      c.setUseOutputIntent(false);
	      c.setMode(Configuration.USE_CASE_3_MODE);
	      c.setDefaultMinParamsForUseCase();
	      c.setAnalyzeMode(false);	// change PDF
	      c.setAddAnnotations(pdfAnnotations.isSelected());
	      c.setWritePDFReport(savePDFReport.isSelected());
	      
	      c.setEdited(true);

	      c.setProfiles(new ArrayList());

	      return c;
	   }
   
   /**
    * Like the general builder, except that analysis and annotations are always off whatever the
    * checkboxes show.
    */
   private Configuration createConfigFromWindow_uc4(String configName) {
	      
	   // if we use the default profile, we try to reload it from the previous configuration element
	   Configuration c_old = data.getConfig(configName);
	   
	   Configuration c = new Configuration();
	   c.setName(configName);
	   c.setTimestamp(data.getCurrentDate());
	   c.setUseCase("Check Tagged Profiles");

	   String profile = (String) profiles.getSelectedItem();
	   if (profile.trim().equals(data.getMessage("ProfileDefaultNone"))) {
	       profile = " ";
	   } else if (profile.indexOf("None (missing:") != -1) {
	       if (c_old == null){
	      	  profile = " "; // no config
	       } else {
	      	 profile = c_old.getDefaultProfile();
	       }
	   }
	   c.setDefaultProfile(profile);

	   c.setReadOnly(false);

	   c.setUseOutputIntent(outputIntent.isSelected());
	   c.setMode(profilesReplace.getSelectedIndex());
	   c.setDefaultMinParamsForMode();
	   c.setAnalyzeMode(false);
	   c.setAddAnnotations(false);
	   c.setWritePDFReport(savePDFReport.isSelected());
	      
	   c.setEdited(true);

	   ArrayList al = new ArrayList();
	   ListModel listModel = listRight.getModel();
	   for (int i = 0; i < listModel.getSize(); i++) {
	       al.add((String) listModel.getElementAt(i));
	   }
	   c.setProfiles(al);

	   return c;
	}
   

   /**
    * Linear search by exact string equality that selects the first match. On false the current
    * selection is left as it was.
    */
   private boolean selectDefaultProfile(String name) {
      
	   for (int i = 0; i < profiles.getItemCount(); i++) {
         if (name.equals(profiles.getItemAt(i))) {
            profiles.setSelectedIndex(i);
            return true;
         }
      }
      return false;
   }

   /**
    * Stacks three rows in a GridBagLayout: logo, settings and profile lists. The weight and
    * PAGE_START anchor keep the rows against the top. Closing the window is routed through the
    * listener, which saves pending edits before exiting.
    */
   private void showGUI() {
      ACSwingUtilities.useArtComLookAndFeel();

      JPanel panelAll = new JPanel();
      panelAll.setLayout(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.gridy = 0;
      panelAll.add(this.createPanelIcon(), c);
      c.weighty = 1;
      c.anchor = GridBagConstraints.PAGE_START;
      c.gridy = 1;
      panelAll.add(createPanelTop(), c);
      c.gridy = 2;
      panelAll.add(createPanelBottom(), c);

      JFrame frame = new JFrame(data.getMessage("ApplicationHeader"));
      frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      frame.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent evt) {
            trace("closed window");
            updateConfigurations((String) configs.getSelectedItem());

            System.exit(0);
         }
      });

      JScrollPane scroll = new JScrollPane(panelAll);
      frame.add(scroll);

      // Centers a 900x725 frame on the default screen's display mode. On a 1920x1080 screen, x is
      // (1920-900)/2 = 510 and y is (1080-725)/2 = 177. On a screen smaller than the frame the
      // offsets go negative.
      int width = 900;
      int height = 725;
      frame.setSize(width, height);
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice gd = ge.getDefaultScreenDevice();
      DisplayMode dm = gd.getDisplayMode();
      Dimension screen = new Dimension(dm.getWidth(), dm.getHeight());
      int x = (screen.width - width) / 2;
      int y = (screen.height - height) / 2;
      frame.setBounds(x, y, width, height);

      frame.setVisible(true);
   }

   private JPanel createPanelIcon() {
      JPanel iconPanel = new JPanel();
      ImageIcon iconImage = createImageIcon(
            "Logo_AC_ProfileTagger_small.png", "");

      JLabel iconLabel = new JLabel(iconImage);

      iconPanel.add(iconLabel);

      return iconPanel;
   }

   /**
    * The path is resolved relative to this class's package. A missing resource is reported on
    * stderr and gives null, so the label shows no image.
    */
   private ImageIcon createImageIcon(String path, String description) {
      URL imgURL = getClass().getResource(path);
      if (imgURL != null) {
         return new ImageIcon(imgURL, description);
      } else {
         System.err.println("Couldn't find icon file: " + path);
         return null;
      }
   }

   private JPanel createPanelTop() {
      BorderLayout panelHeaderBorderLayout = new BorderLayout();
      panelHeaderBorderLayout.setVgap(5);

      JPanel panelTop = new JPanel(new BorderLayout());
      JPanel panelHeader = new JPanel(panelHeaderBorderLayout);
      JPanel panelTopConfig = new JPanel();
      JPanel panelTopColumns = new JPanel();

      // configuration
      SortedComboBoxModel configurationsModel = new SortedComboBoxModel(data
            .getConfigurationsNames().toArray());
      configs = new JComboBox(configurationsModel);
      configs.setPreferredSize(new Dimension(430, 24));
      // JComboBox sends DESELECTED for the old item before SELECTED for the new one. The old
      // configuration is therefore saved while the controls still show its values, and only then
      // is the new one loaded.
      configs.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            Object item = evt.getItem();
            if (evt.getStateChange() == ItemEvent.SELECTED) {
               trace("+ selected: " + item);
               loadConfig();
            } else if (evt.getStateChange() == ItemEvent.DESELECTED) {
               trace("deselected: " + item);
               updateConfigurations((String) item);
            }
         }
      });

      save = new JButton(data.getMessage("Save"));
      // Writes only if updateConfigurations finds a difference, so pressing Save with no edits
      // does nothing.
      save.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            String name = (String) configs.getSelectedItem();
            updateConfigurations(name);
         }
      });

      JButton saveAs = new JButton(data.getMessage("SaveAs"));
      saveAs.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            saveAsConfig();
         }
      });
      JButton delete = new JButton(data.getMessage("Delete"));
      delete.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            deleteConfig();
         }
      });

      panelTopConfig.add(new JLabel(data.getMessage("Configuration")));
      panelTopConfig.add(configs);
      panelTopConfig.add(save);
      panelTopConfig.add(saveAs);
      panelTopConfig.add(delete);

      // settings
      GridLayout2 gridLayout = new GridLayout2(7, 2);
      gridLayout.setVgap(5);
      gridLayout.setHgap(10);

      panelTopColumns.setLayout(gridLayout);

      SortedComboBoxModel useCasesModel = new SortedComboBoxModel(data
            .getUseCases());
      useCases = new JComboBox(useCasesModel);
      // Any change of use case resets the options to their defaults first, then adjusts
      // visibility; only SELECTED events act.
      useCases.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent evt) {
              Object item = evt.getItem();
              if (evt.getStateChange() == ItemEvent.SELECTED) {
                 trace("selected use case: " + item);
                 
                 showHideGUI_ItemsDefaults();
                 showHideGUI_Items();
              } 
           }
       });
      
      panelTopColumns.add(new JLabel(data.getMessage("UseCase"), JLabel.RIGHT));
      panelTopColumns.add(useCases);

      SortedComboBoxModel profilesModel = new SortedComboBoxModel(data
            .getProfiles().toArray());
      // The leading space is the exact form that loadConfig, hasConfigBeenUpdated and the builders
      // compare against.
      profilesModel.addElement(" " + data.getMessage("ProfileDefaultNone"));
      profiles = new JComboBox(profilesModel);
      profiles.setPreferredSize(new Dimension(475, 24));
      profiles.setSelectedIndex(0);

      profilesLabel = new JLabel(data.getMessage("ProfileDefault"), JLabel.RIGHT);
      panelTopColumns.add(profilesLabel);
      panelTopColumns.add(profiles);
      
      
      outputIntent = new JCheckBox(data.getMessage("OutputIntentPreferred"));
      panelTopColumns.add(new JLabel(" "));
      panelTopColumns.add(outputIntent);

      // The chosen entry's index is what gets stored as the configuration's mode.
      profilesReplace = new JComboBox(data.getProfileReplaceTexts());
      profilesReplace.setPreferredSize(new Dimension(475, 24));
      profilesReplaceLabel = new JLabel(data.getMessage("ProfileReplace"),
            JLabel.RIGHT);
      panelTopColumns.add(profilesReplaceLabel);
      panelTopColumns.add(profilesReplace);

      
      pdfAnnotations = new JCheckBox(data.getMessage("CreatePDFAnnotations"));
      analyseOnly = new JCheckBox(data.getMessage("AnalyseOnly"));
      // Reacts only to user clicks; when loadConfig sets the checkbox in code, it updates the
      // enabled state itself.
      analyseOnly.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            pdfAnnotations.setEnabled(!analyseOnly.isSelected());
         }
      });
      
      savePDFReport = new JCheckBox(data.getMessage("SavePDFReport"));
      
      JPanel twoCheckBoxes = new JPanel(new BorderLayout());
      twoCheckBoxes.add(analyseOnly, BorderLayout.WEST);
      twoCheckBoxes.add(savePDFReport);

      optionsLabel = new JLabel(data.getMessage("Options"), JLabel.RIGHT);
      panelTopColumns.add(optionsLabel);
      panelTopColumns.add(twoCheckBoxes);
      panelTopColumns.add(new JLabel(" "));
      panelTopColumns.add(pdfAnnotations);
      panelTopColumns.add(new JLabel(" "));

      // horizontal line
      LinePanel linePanel = new LinePanel();
      // The 2000-pixel length lets the line reach across the header at the frame's width; painting
      // clips it to the panel's bounds.
      linePanel.line.setLine(0, 0, 2000, 0);

      panelHeader.add(panelTopConfig, BorderLayout.NORTH);
      panelHeader.add(linePanel, BorderLayout.SOUTH);

      panelTop.add(panelHeader, BorderLayout.NORTH);
      panelTop.add(panelTopColumns);

      return panelTop;
   }
   
   /**
    * Applied on every use-case change, including the one caused by loadConfig, which then
    * overwrites these values with the stored ones.
    */
   private void showHideGUI_ItemsDefaults(){
	   
	   outputIntent.setSelected(true);
	   profilesReplace.setSelectedIndex(0);
	   analyseOnly.setSelected(false);
	   pdfAnnotations.setEnabled(true);
	   pdfAnnotations.setSelected(false);
	   savePDFReport.setSelected(true);
   }

   /**
    * Uses the same exact-text dispatch as createConfigFromWindow, so each visible set of controls
    * matches the fields that builder reads from the window.
    */
   private void showHideGUI_Items(){
	   
	  String useCase = (String) useCases.getSelectedItem();
	  if (useCase == null){
		return;   
	  }
	  
	  if (useCase.equals("Check Fixed Output-Intent")){
		  showHideGUI_Items_uc1();
	  }else if (useCase.equals("Check Output-Intent")){
		  showHideGUI_Items_uc2();
	  }else if (useCase.equals("Remove Tagged Profiles")){
		  showHideGUI_Items_uc3();
	  }else if (useCase.equals("Check Tagged Profiles")){
		  showHideGUI_Items_uc4();
	  }else{
		  showHideGUI_Items_uc0();
	  }
   }

	  
   /**
    * Shows every control, including the profile lists, for use cases that are not recognised.
    */
   private void showHideGUI_Items_uc0(){
	   
	   profilesLabel.setText(data.getMessage("ProfileDefault"));
	   
	   profilesLabel.setVisible(true);
	   profiles.setVisible(true);

	   outputIntent.setVisible(true);
	   
	   profilesReplaceLabel.setVisible(true);
	   profilesReplace.setVisible(true);
	   optionsLabel.setVisible(true);

	   analyseOnly.setVisible(true);
	   pdfAnnotations.setVisible(true);
	   savePDFReport.setVisible(true);
	   
	   panelBottom.setVisible(true);
	}
	   
	/**
	 * Relabels the profile combo as the output intent and shows only it and the report checkbox.
	 */
	private void showHideGUI_Items_uc1(){
	   
		profilesLabel.setText(data.getMessage("OutputIntent"));
			   
		profilesLabel.setVisible(true);
		profiles.setVisible(true);

		outputIntent.setVisible(false);
			   
		profilesReplaceLabel.setVisible(false);
		profilesReplace.setVisible(false);
		optionsLabel.setVisible(true);

		analyseOnly.setVisible(false);
		pdfAnnotations.setVisible(false);
		savePDFReport.setVisible(true);
			   
		panelBottom.setVisible(false);
	}   
		
	/**
	 * Same as the fixed-output-intent layout, plus the output-intent checkbox.
	 */
	private void showHideGUI_Items_uc2(){
	   
		profilesLabel.setText(data.getMessage("OutputIntent"));
		   
		profilesLabel.setVisible(true);
		profiles.setVisible(true);

		outputIntent.setVisible(true);
			   
		profilesReplaceLabel.setVisible(false);
		profilesReplace.setVisible(false);
		optionsLabel.setVisible(true);

		analyseOnly.setVisible(false);
		pdfAnnotations.setVisible(false);
		savePDFReport.setVisible(true);
			   
		panelBottom.setVisible(false);
	}  
	
	/**
	 * Hides the profile combo entirely; only the annotation and report checkboxes remain.
	 */
	private void showHideGUI_Items_uc3(){
	   
		profilesLabel.setVisible(false);
		profiles.setVisible(false);

		outputIntent.setVisible(false);
		
		profilesReplaceLabel.setVisible(false);
		profilesReplace.setVisible(false);
		optionsLabel.setVisible(true);

		analyseOnly.setVisible(false);
		pdfAnnotations.setVisible(true);
		savePDFReport.setVisible(true);
			   
		panelBottom.setVisible(false);
	}   
	
	/**
	 * Shows the profile combo, replacement mode and profile lists, and hides the analysis and
	 * annotation checkboxes that its builder forces off.
	 */
	private void showHideGUI_Items_uc4(){
		   
		profilesLabel.setText(data.getMessage("ProfileDefault"));
		profilesLabel.setVisible(true);
		profiles.setVisible(true);

		outputIntent.setVisible(true);
				   
		profilesReplaceLabel.setVisible(true);
		profilesReplace.setVisible(true);
		optionsLabel.setVisible(true);

		analyseOnly.setVisible(false);
		pdfAnnotations.setVisible(false);
		savePDFReport.setVisible(true);
				   
		panelBottom.setVisible(true);
	}   

		   

   /**
    * Keeps asking until the name is not taken; after the first try the prompt changes to ask for
    * another name. Cancelling returns with nothing saved. An empty name is accepted if no
    * configuration uses it.
    */
   private void saveAsConfig() {
      String newName = null;
      while (true) {
         String msg;
         if (newName == null) {
            msg = data.getMessage("SaveEnterName");
         } else {
            msg = data.getMessage("SaveEnterNewName");
         }

         newName = JOptionPane.showInputDialog(null, msg, data
               .getMessage("SaveProfileName"), JOptionPane.PLAIN_MESSAGE);
         if (newName == null) {
            return;
         }

         if (!data.existConfig(newName)) {
            break;
         }
      }

      data.addConfig(createConfigFromWindow(newName));
      trace("added config: " + newName);
      data.saveConfigurations();

      // The model is rebuilt from the provider so that the new name appears in its sorted place.
      SortedComboBoxModel configurationsModel = new SortedComboBoxModel(data
            .getConfigurationsNames().toArray());
      configs.setModel(configurationsModel);

      updateConfigurations = false;
      configs.setSelectedItem(newName);
      updateConfigurations = true;
   }

   /**
    * Removes the selected configuration without asking, saves, rebuilds the model and then loads
    * whatever the new model selects; with no configurations left, loadConfig returns early.
    */
   private void deleteConfig() {
      String name = (String) configs.getSelectedItem();
      data.removeConfig(name);
      trace("removed config: " + name);
      data.saveConfigurations();

      SortedComboBoxModel configurationsModel = new SortedComboBoxModel(data
            .getConfigurationsNames().toArray());
      configs.setModel(configurationsModel);

      loadConfig();
   }

   /**
    * The left list holds every known profile and the right list holds the chosen ones. listRight
    * is the list that loadConfig fills and that the builders and the change check read.
    */
   private JPanel createPanelBottom() {
      BorderLayout panelBotMiddleBorderLayout = new BorderLayout();
      panelBotMiddleBorderLayout.setVgap(5);

      panelBottom = new JPanel();
      JPanel panelBotLeft = new JPanel(new BorderLayout());
      JPanel panelBotMiddle = new JPanel(panelBotMiddleBorderLayout);
      JPanel panelBotRight = new JPanel(new BorderLayout());

      // left list
      SortedListModel listModelSource = new SortedListModel();
      listModelSource.addAll(data.getProfiles().toArray());
      final JList listLeft = new JList(listModelSource);
      listLeft.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      listLeft.setLayoutOrientation(JList.VERTICAL);
      listLeft.setVisibleRowCount(-1);
      JScrollPane listScrollerLeft = new JScrollPane(listLeft);
      listScrollerLeft.setPreferredSize(new Dimension(400, 310));
      panelBotLeft.add(new JLabel(data.getMessage("LeftListHeader")),
            BorderLayout.PAGE_START);
      panelBotLeft.add(listScrollerLeft);

      // right list
      final SortedListModel listModelDest = new SortedListModel();
      listRight = new JList(listModelDest);
      listRight.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      listRight.setLayoutOrientation(JList.VERTICAL);
      listRight.setVisibleRowCount(-1);
      JScrollPane listScrollerRight = new JScrollPane(listRight);
      listScrollerRight.setPreferredSize(new Dimension(400, 310));
      panelBotRight.add(new JLabel(data.getMessage("RightListHeader")),
            BorderLayout.PAGE_START);
      panelBotRight.add(listScrollerRight);

      // buttons
      JButton buttonAdd = new JButton("-->");
      // Copies the selected left entry to the right list and leaves the left list as it is;
      // nothing is selected means nothing happens.
      buttonAdd.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Object val = listLeft.getSelectedValue();
            if (val != null) {
               listModelDest.add(val);
               listRight.setModel(listModelDest);
            }
         }
      });
      JButton buttonRemove = new JButton("<--");
      // Removes by the selected value, not by index; with no selection the index is -1 and nothing
      // changes.
      buttonRemove.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            int idx = listRight.getSelectedIndex();
            if (idx != -1) {
               listModelDest.removeElement(listRight.getSelectedValue());
               listRight.setModel(listModelDest);
            }
         }
      });
      panelBotMiddle.add(buttonAdd, BorderLayout.NORTH);
      panelBotMiddle.add(buttonRemove, BorderLayout.SOUTH);

      panelBottom.setBorder(BorderFactory.createLineBorder(Color.GRAY));
      panelBottom.add(panelBotLeft);
      panelBottom.add(panelBotMiddle);
      panelBottom.add(panelBotRight);

      return panelBottom;
   }

   /**
    * Paints the gray header rule with a 2-pixel stroke; createPanelTop sets the line's coordinates
    * directly.
    */
   private class LinePanel extends JPanel {
      Point lineStart = new Point(0, 0);
      Point lineEnd = new Point(0, 0);
      Line2D line = new Line2D.Double(lineStart, lineEnd);
      private Stroke stroke = new BasicStroke(2);

      LinePanel() {
      }

      public void paintComponent(Graphics g) {
         super.paintComponent(g);
         Graphics2D g2 = (Graphics2D) g;
         g2.setStroke(stroke);
         g2.setColor(Color.GRAY);
         g2.draw(line);
      }
   }

   /**
    * Prints only when DEBUG is on, so turning on tracing requires changing that constant.
    */
   private void trace(String in) {
      if (DEBUG) {
         System.out.println(in);
      }
   }

}

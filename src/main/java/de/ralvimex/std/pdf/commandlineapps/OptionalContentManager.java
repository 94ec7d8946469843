/*
 * Runs a Swing wizard that gathers settings for splitting PDF optional content groups, then passes
 * them to SplitOptionalContent. main parses command-line options into a new instance and calls
 * showGUI, which shows the wizard and, when a model comes back, copies its choices into
 * SplitOptionalContent before running doIt on the collected file list. The wizard pages run in
 * order: input directory, a table marking each group as static or variant, output directory, a
 * list of variant groups picked as duplicates, and a page mapping each duplicate to a remaining
 * variant group. The pages share state through fields of ManagerWizardModel and its
 * OptionalContentGroupTable.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.DialogDisplayDevice;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.error.PrintStreamDisplayDevice;
import de.ralvimex.std.gui.ACSwingUtilities;
import de.ralvimex.std.gui.VerticalLayoutPanel;
import de.ralvimex.std.gui.filechooser.ACFileChooser;
import de.ralvimex.std.gui.filechooser.ACFileChooserEvent;
import de.ralvimex.std.gui.filechooser.ACFileChooserListener;
import de.ralvimex.std.gui.wizard.Wizard;
import de.ralvimex.std.gui.wizard.WizardModel;
import de.ralvimex.std.gui.wizard.WizardPage;
import de.ralvimex.std.io.ACFileFilter;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.util.ApplicationThreadManager;
import de.ralvimex.std.util.FileEnumeration;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/** GUI for {@link SplitOptionalContent}
* 
*/
public class OptionalContentManager {
   
   /**
    * Shared by every getMessage overload, each of which prefixes its key with
    * "OptionalContentManager." before the lookup.
    */
   private static MessageCatalogue msgCat =
           MessageCatalogue.msgCatForClass(OptionalContentManager.class);
   

   // PDF Objects
   public static final PDFString NO_LAYER_NAME = new PDFString(getMessage("none"));


    /**
     * The error dialog device and look and feel are set up before the application thread manager
     * starts and the wizard is built, so failures while building the pages are shown in a dialog.
     */
    private void  showGUI() throws Exception {
       ErrorManager.addErrorDisplayDevice(new DialogDisplayDevice());
       ACSwingUtilities.useArtComLookAndFeel();
       
       ApplicationThreadManager.start();
       
       ManagerWizardModel model = new ManagerWizardModel();
       Wizard wizard = new Wizard(model);
       // showWizard hands back the model, or null; on null nothing is split and the method just
       // returns.
       model = (ManagerWizardModel) wizard.showWizard();
       if ( model != null ) {
          SplitOptionalContent soc = new SplitOptionalContent();
          soc.setStaticParts(model.getStaticParts());
          // Only variant groups not chosen as duplicates are passed as variant parts; the
          // duplicates reach SplitOptionalContent only as keys of the duplicates map.
          soc.setVariantParts(model.getNonDuplicates());
          soc.setDuplicatesMap(model.getDuplicatesMap());
          soc.setOutputDir(model.getOutputDir());
          soc.doIt(model.getFiles());
       }
    }
    
   /**
    * Table model with three columns: editable Boolean checkboxes for static and variant, then the
    * read-only group name. staticParts and variantParts run parallel to contentGroups, one flag
    * per row, and setValueAt keeps a row from being both static and variant at once.
    */
   public class OptionalContentGroupTable implements TableModel {
      
      private PDFArray contentGroups;
      private boolean[] staticParts;
      private boolean[] variantParts;
      
      public int getColumnCount() {
         return 3;
      }

      public int getRowCount() {
         return contentGroups.size();
      }

      public boolean isCellEditable(int rowIndex, int columnIndex) {
         return columnIndex < 2;
      }

      public Class getColumnClass(int columnIndex) {
         if (columnIndex < 2) {
            return Boolean.class;
         } 
         return String.class;
      }

      public Object getValueAt(int rowIndex, int columnIndex) {
         switch (columnIndex) {
         case 0:
            // The boolean is autoboxed to Boolean, matching getColumnClass for columns 0 and 1.
            return staticParts[rowIndex];
         case 1:
            return variantParts[rowIndex];
         case 2:
            // Every element of contentGroups must be a PDFString, or this cast throws.
            return ((PDFString)contentGroups.get(rowIndex)).getString();
         default:
            throw new RuntimeException("unknown columnindex");
         }
      }

      public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
         // JTable passes a Boolean here because getColumnClass reports Boolean for the editable
         // columns.
         boolean value = ((Boolean)aValue).booleanValue();
         switch (columnIndex) {
         case 0:
            staticParts[rowIndex] = value;
            // Ticking static clears variant on the same row, for example row 2 with variant true
            // becomes static true and variant false; case 1 does the same the other way round.
            if (value && variantParts[rowIndex]) {
               variantParts[rowIndex] = false;
            }
            break;
         case 1:
            variantParts[rowIndex] = value;
            if (value && staticParts[rowIndex]) {
               staticParts[rowIndex] = false;
            }
            break;
         default:
            throw new RuntimeException("unknown columnindex");
         }
         // Every edit fires a whole-table event, which the wizard model turns into a page refresh
         // so isFinished is checked again.
         notifyTableListeners();
      }

      public String getColumnName(int columnIndex) {
         switch (columnIndex) {
         case 0:
            return getMessage("staticPart");
         case 1:
            return getMessage("variantPart");
         case 2:
            return getMessage("groupName");
         default:
            throw new RuntimeException("unknown columnindex");
         }
      }

      /**
       * Listeners are kept in registration order; adding the same listener twice makes it fire
       * twice.
       */
      Vector tableListeners = new Vector();

      public void addTableModelListener(TableModelListener l) {
         tableListeners.addElement(l);
      }

      public void removeTableModelListener(TableModelListener l) {
         tableListeners.removeElement(l);
      }
      private void notifyTableListeners() {
         // An event built from the source alone marks all rows as changed, which also covers a new
         // row count after setContentGroups.
         TableModelEvent tme = new TableModelEvent(this);
         for(int i = 0;i < tableListeners.size();i++) {
            TableModelListener tml = (TableModelListener)tableListeners.elementAt(i);
            tml.tableChanged(tme);
         }
      }
      
      public PDFArray getContentGroups() {
         return contentGroups;
      }
      
      /**
       * Replacing the groups drops all earlier selections: both flag arrays are recreated at the
       * new size, all false.
       */
      public void setContentGroups(PDFArray contentGroups) {
         this.contentGroups = contentGroups;
         staticParts = new boolean[contentGroups.size()];
         variantParts = new boolean[contentGroups.size()];
         notifyTableListeners();
      }
      
      /**
       * Builds a new array on each call, holding the ticked groups in table order; getVariantParts
       * works the same way on the variant column.
       */
      public PDFArray getStaticParts() {
         PDFArray result = new PDFArray();
         for (int i = 0; i < staticParts.length; i++) {
            if (staticParts[i]) {
               result.add(contentGroups.get(i));
            }
         }
         return result;
      }
      
      public PDFArray getVariantParts() {
         PDFArray result = new PDFArray();
         for (int i = 0; i < variantParts.length; i++) {
            if (variantParts[i]) {
               result.add(contentGroups.get(i));
            }
         }
         return result;
      }
      
   }
   
   /**
    * Sets up error reporting from the arguments, then lets BeanCLParser set properties on the
    * instance from the same arguments before the wizard runs.
    */
   public static void main(String[] args) {
      PDFAppErrorDisplayDevice.initErrorManager(args, "OptionalContentManager");
      ErrorManager.addErrorDisplayDevice(new PrintStreamDisplayDevice());

      //get cl options
      OptionalContentManager instance = new OptionalContentManager();
      BeanCLParser.parseOptions(instance, args);
      
      try {
         instance.showGUI();
      } catch (Throwable t) {
         // Any Throwable from the wizard or the split is reported as fatal, with its message
         // prefixed by the class name.
         ErrorManager.showError("OptionalContentManager:" + t.getMessage(),  ErrorManager.FATAL_EXIT, t);
      }
      
      // Reached on the normal path once showGUI has returned, whether or not the wizard produced a
      // model.
      ApplicationThreadManager.exit(0);
   }
   

   /**
    * Gets the message for the given key from the message catalogue.
    * @param key the message key
    */
   public static String getMessage(String key) throws RuntimeException {
      return msgCat.getMessage("OptionalContentManager." + key );
   }

   /**
    * Same key prefixing, with arguments for the message text.
    */
   public static String getMessage(String key, Object[] args) throws RuntimeException {
      return msgCat.getMessage("OptionalContentManager." + key , args);
   }

   /**
    * Same key prefixing, with defMsg passed for use when the key is not found.
    */
   public static String getMessage(String key, String defMsg) throws RuntimeException {
      return msgCat.getMessage("OptionalContentManager." + key,  defMsg);
   }
   
   /**
    * Wizard model holding the five pages in the order they are added, plus the choices they
    * collect. The fields persist across page changes, so later pages read what earlier pages set.
    */
   public class ManagerWizardModel extends WizardModel {

      private WizardPage dirChooser;
      private WizardPage outputDirPage;
   	private WizardPage groupTable;
      private WizardPage duplicatesPage;
   	private WizardPage mapPage;
      /**
       * Shared between the group table page and the getters used by later pages and by showGUI.
       */
      private OptionalContentGroupTable ocgt = new OptionalContentGroupTable();
      private ACFileChooser fileChooser = new ACFileChooser();
      private File inputDir;
      /**
       * Absolute paths of the PDF files found; null until the group page has been entered, and
       * reset to null whenever the directory page is entered again.
       */
      private Vector files;
      private File outputDir;

   	/**
   	 * Variant groups picked on the duplicates page; the map page builds one combo box per entry.
   	 */
   	private PDFArray duplicates = new PDFArray();
   	/**
   	 * Maps a PDFName made from each duplicate's string to the non-duplicate variant group chosen
   	 * for it.
   	 */
   	private PDFDictionary duplicatesMap = new PDFDictionary();

      public ManagerWizardModel() {
         fileChooser.setFileSelectionMode(
            JFileChooser.DIRECTORIES_ONLY);
         fileChooser.useArtComDirectorySelection(true);
         fileChooser.addACFileChooserListener(new ACFileChooserListener(){
            public void fileSelected(ACFileChooserEvent ev) {
               File newInputDir = fileChooser.getSelectedFile();
               // A null choice or the same directory again is ignored, so reselecting the current
               // directory does not scan it again.
               if ((newInputDir != null) && !newInputDir.equals(inputDir)) {
                  inputDir = newInputDir;
                  FileEnumeration enumeration = new FileEnumeration(inputDir, new ACFileFilter("pdf"));
                  // A directory with no file accepted by the pdf filter is rejected by clearing
                  // inputDir, which keeps the directory page unfinished.
                  if (!enumeration.hasMoreElements()) {
                     inputDir = null;
                  }
                  dirChooser.modelChanged();
               }
            }
         });
         dirChooser = new WizardPage(
            fileChooser, 
            getMessage("selectDirectory")) {
               
            // Entering this page clears files, so the group page scans the directory afresh the
            // next time it is entered.
            public void activated() {
               files = null;
            }
   
            public boolean isFinished() {
               return (inputDir != null);
            }
   
            public boolean isReady() {
               return true;
            }
         };
         addPage(dirChooser);

         // This must come before the listener is added: it fires a table event, and groupTable is
         // still null at this point. It also gives the table zero rows so getRowCount works before
         // any scan.
         ocgt.setContentGroups(new PDFArray());
         ocgt.addTableModelListener(new TableModelListener(){
            public void tableChanged(TableModelEvent e) {
               groupTable.modelChanged();
            }
         });
         JTable jTable = new JTable(ocgt);
         JScrollPane scrollPane = new JScrollPane(jTable);
         
         groupTable = new WizardPage(scrollPane, getMessage("selectGroups")) {
            
            public void activated() {
               // Extends the pdf filter by also rejecting null and any path containing
               // ".AppleDouble" or "/.rsrc/".
               ACFileFilter filter = new ACFileFilter("pdf") {
                  public boolean accept(File f) {
                     if (f == null) return false;
                     if ( f.getPath().indexOf(".AppleDouble") != -1 ) return false;
                     if ( f.getPath().indexOf("/.rsrc/") != -1 ) return false;
                     return super.accept(f);
                  }
               };

               // The directory page checked with the plain pdf filter, so a directory whose only
               // PDFs sit in excluded paths gets past it and yields an empty list here.
               FileEnumeration enumeration = new FileEnumeration(inputDir, filter);
               files = new Vector();
               while ( enumeration.hasMoreElements() ) {
                  File pdffile = (File)enumeration.nextElement();
                  files.addElement(pdffile.getAbsolutePath());
               }
               
               ListOptionalContentGroups locg = new ListOptionalContentGroups();
               PDFArray ocGroups;
               try {
                  ocGroups = locg.collectOptionalContentGroups(files);
                  // The localized "none" entry is added after the collected groups, so it is
                  // always the last row of the table.
                  ocGroups.add(NO_LAYER_NAME);
               } catch (PDFException e) {
                  // On a PDF read error a fatal error is shown and the table keeps its previous
                  // groups.
                  ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
                  return;
               }
               // Re-entering this page rescans and clears every static and variant tick.
               ocgt.setContentGroups(ocGroups);
               
            }
   
            public boolean isReady() {
               return inputDir != null;
            }
            
            public boolean isFinished() {
               // The page counts as finished once at least one group is ticked as variant; no
               // static group is required.
               return ocgt.getVariantParts().size() != 0;
            }
         };
         addPage(groupTable);

         final ACFileChooser outputDirChooser = new ACFileChooser();
         outputDirChooser.setFileSelectionMode(
            JFileChooser.DIRECTORIES_ONLY);
         outputDirChooser.useArtComDirectorySelection(true);
         outputDirPage = new WizardPage(
            outputDirChooser,
            getMessage("selectOutputDirectory")) {
               
            public void activated() {
               // Entering the page clears any earlier choice, so an output directory must be
               // chosen again on each visit.
               outputDir = null;
            }
   
            public boolean isFinished() {
               // A plain string prefix test: with input /data/in, both /data/in/out and
               // /data/inbox are refused.
               return (outputDir != null) &&
               	!outputDir.toString().startsWith(inputDir.toString());
            }
   
            public boolean isReady() {
               return true;
            }
         }; 
         outputDirChooser.addACFileChooserListener(new ACFileChooserListener(){
            public void fileSelected(ACFileChooserEvent ev) {
               outputDir = outputDirChooser.getSelectedFile();
               // The choice is still stored after the warning; only isFinished keeps the wizard
               // from moving on with it.
               if ( outputDir.toString().startsWith( inputDir.toString() ) ) {
                  JOptionPane.showMessageDialog( null, 
                  	getMessage("NoOutputIntoInputFolder"));
               }
               outputDirPage.modelChanged();
            }
         });
         addPage(outputDirPage);

         JPanel duplicatesPanel = new JPanel(new BorderLayout());
         final JList list = new JList();
         list.addListSelectionListener(new ListSelectionListener() {
         	public void valueChanged(ListSelectionEvent e) {
         		// Both the duplicates and their mapping are rebuilt from the current selection, so
         		// a mapping for a deselected duplicate cannot linger.
         		duplicates = new PDFArray();
         		duplicatesMap = new PDFDictionary();
         		Object[] selectedObjects = list.getSelectedValues();
         		for (int i = 0; i < selectedObjects.length; i++) {
         			duplicates.put((PDFObject)selectedObjects[i]);
         		}
         		duplicatesPage.modelChanged();
         	}
         });
         duplicatesPanel.add(new JLabel(getMessage("selectDuplicates")), BorderLayout.NORTH);
         duplicatesPanel.add(new JScrollPane(list), BorderLayout.CENTER);
         duplicatesPage = new WizardPage(
         	duplicatesPanel,
         	getMessage("duplicates")) {
         	public void activated() {
         		// The list is rebuilt from the variant parts ticked now, so changes made on the
         		// group page show up here.
         		list.setModel(new PDFArrayModel(getVariantParts()));
         		list.setCellRenderer(new PDFArrayCellRenderer());
         	}
         	
         	public boolean isFinished() {
         		return true;
         	}
         	
         	public boolean isReady() {
         		// Without variant groups there is nothing to mark as duplicate, so the page is
         		// skipped.
         		return ocgt.getVariantParts().size() != 0;
         	}
         };
         addPage(duplicatesPage);

         final JPanel map = new VerticalLayoutPanel();
         final Hashtable comboBoxes = new Hashtable();
         mapPage = new WizardPage( 
         	map, 
         	getMessage("map")) {
         	// The page is rebuilt on every entry. It shows one label and combo box per duplicate,
         	// offering the variant groups that are not duplicates. duplicatesMap is rebuilt on
         	// entry from the preselected entries, and again whenever a combo box fires an action.
         	public void activated() {
         		// The page is cleared and rebuilt on each entry, so its combo boxes always match
         		// the current duplicates.
         		map.removeAll();
         		comboBoxes.clear();
         		duplicatesMap = new PDFDictionary();
         		for (int i = 0; i < duplicates.size(); i++) {
         			final PDFString duplicate = (PDFString)duplicates.get(i);
         			JPanel aPanel = new JPanel();
         			aPanel.add(new JLabel(duplicate.getString() + ": "));
         			// Each combo box gets its own model, starting at index 0; isReady needs at
         			// least one non-duplicate, so that index exists.
         			final JComboBox aComboBox = new JComboBox(new PDFArrayModel(getNonDuplicates()));
                     aComboBox.setRenderer(new PDFArrayCellRenderer());
                     comboBoxes.put(duplicate, aComboBox);
                     // The first non-duplicate is recorded at once, so every duplicate has a
                     // mapping even if no combo box is ever changed.
                     duplicatesMap.put(
                        new PDFName(duplicate.getString()),
                        (PDFObject)aComboBox.getSelectedItem());
                     aComboBox.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                           // Any change rebuilds the whole map from all combo boxes rather than
                           // updating one entry.
                           duplicatesMap = new PDFDictionary();
                           Enumeration comboBoxEnumeration = comboBoxes.keys();
                           while (comboBoxEnumeration.hasMoreElements()) {
                              PDFString duplicateAsPDFString = (PDFString) comboBoxEnumeration.nextElement();
                              PDFName duplicateName =  new PDFName(duplicateAsPDFString.getString());
                              JComboBox currentComboBox = (JComboBox) comboBoxes.get(duplicateAsPDFString);
                              duplicatesMap.put(
                                 duplicateName,
                                 (PDFObject)currentComboBox.getSelectedItem());
                              // Called inside the loop, so the page is refreshed once per
                              // duplicate on each change.
                              mapPage.modelChanged();
                           }
                        }
                     });
         			aPanel.add(aComboBox);
         			map.add(aPanel);
         		}
         	}
         	
         	public boolean isFinished() {
         		return true;
         	}
         	
         	public boolean isReady() {
         		// Needs at least one duplicate to map, and at least one remaining variant group to
         		// map it to.
         		return duplicates.size() != 0 && getNonDuplicates().size() != 0;
         	}
         };
         addPage(mapPage);
      }

      /**
       * The wizard as a whole is ready once at least one variant group is ticked and an output
       * directory is set.
       */
      public boolean isReady() {
         return (ocgt.getVariantParts().size() != 0)
         	&& (outputDir != null);
      }

      public PDFArray getStaticParts() {
         return ocgt.getStaticParts();
      }

      public PDFArray getVariantParts() {
         return ocgt.getVariantParts();
      }

      public Vector getFiles() {
         return files;
      }

   	public PDFArray getDuplicates() {
   		return duplicates;
   	}

	   /**
	    * Keeps the variant groups in table order, dropping those in duplicates; variants [A, B, C]
	    * with duplicates [B] give [A, C].
	    */
	   public PDFArray getNonDuplicates() {
	   	PDFArray result = new PDFArray();
	   	PDFArray variantParts = getVariantParts();
	   	for (int i = 0; i < variantParts.size(); i++) {
	   		PDFString variant = (PDFString)variantParts.get(i);
	   		if (!duplicates.contains(variant)) {
	   			result.add(variant);
	   		}
	   	}
	   	return result;
	   }
	   
	   public PDFDictionary getDuplicatesMap() {
	   	return duplicatesMap;
	   }
	   
	   public File getOutputDir() {
	   	return outputDir;
	   }
	   
	   public void setOutputDir(File outputDir) {
	   	this.outputDir = outputDir;
	   }

   }

   /**
    * Combo box model over a PDFArray that tracks the selection as an index into the array.
    */
   public class PDFArrayModel implements ComboBoxModel {

      private PDFArray array;
      private int index = 0;

      public PDFArrayModel(PDFArray theArray) {
         array = theArray;
      }

      public Object getSelectedItem() {
         // The index starts at 0, so before any selection this returns the first element, and it
         // fails on an empty array.
         return array.get(index);
      }

      public void setSelectedItem(Object anItem) {
         // The selection is stored as the item's position in the array, as indexOf reports it.
         index = array.indexOf((PDFObject)anItem);
      }

      public Object getElementAt(int aIndex) {
         return array.get(aIndex);
      }

      public int getSize() {
         return array.size();
      }

      Vector listeners = new Vector();

      public void removeListDataListener(ListDataListener l) {
         listeners.removeElement(l);
      }

      public void addListDataListener(ListDataListener l) {
         listeners.addElement(l);
      }


   }

   /**
    * One JLabel is reused to paint every cell: PDFString values show their string, anything else
    * shows toString.
    */
   public class PDFArrayCellRenderer extends JLabel implements ListCellRenderer {

      public Component getListCellRendererComponent(
         JList list,
         Object value,
         int index,
         boolean isSelected,
         boolean cellHasFocus
      ) {
         if (value instanceof PDFString) {
            PDFString string = (PDFString)value;
            setText(string.getString());
         } else {
            setText(value.toString());
         }
         // A JLabel is not opaque by default, so without this the selection background would not
         // be painted.
         setOpaque(true);
         if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
         } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
         }
         return this;
      }

   }


}

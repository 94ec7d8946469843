/*
 * Edits one dot-gain profile in a Swing panel. The constructor copies the profile's curve into an
 * inner EditorModel and shows that copy in a table and a graph. Changes reach the profile only
 * through applyChange. Buttons pass through actionPerformed to reset, correction, import, export
 * and smoothing. A reference curve can be picked from other profiles, drawn in the graph and
 * copied into the edited curve. Import and export remember their last directory in a shared
 * properties file, and setJTree must be called before any export because exportCurve reads the
 * tree's selection.
 */
package de.ralvimex.dotgain;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.DiscreteTransferFunctionModel;
import de.ralvimex.std.gui.Graph;
import de.ralvimex.std.gui.JLFGR;
import de.ralvimex.std.gui.TransferTable;
import de.ralvimex.std.gui.UserPrefs;
import de.ralvimex.std.gui.filechooser.ACFileChooser;
import de.ralvimex.std.gui.filechooser.FBFileFilter;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.util.ACStringBuilder;
import de.ralvimex.std.util.DiscreteTransferFunction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

/**
 * Die ProfileEditor-Implementation für den DotGainManager.
 */

public class DefaultProfileEditor extends ProfileEditor implements ActionListener {

    /**
     * Properties file under ArtCom.getCustomPath() that importCurve and all export paths read and
     * rewrite, so import and export share one remembered directory under CONFIG_EXPORT_DIR.
     */
    private static final String CONFIG_FILE_NAME="CurveManager.properties";
    private static final String CONFIG_EXPORT_DIR="exportDir";
    /**
     * User preference key, scoped to this class, that holds whether the graph shows the difference
     * curve; read once in the constructor and rewritten on every change of the mode radio buttons.
     */
    private static final String DIFF_CURVE="diffCurve";
    

    /******************************/
    /**** private Konstanten ****/

    private static final long serialVersionUID = -1909265576820886453L;

    /****** private Variablen ******/

    /** Modell des gerade zu bearbeitenden Profiles */
    private AbstractProfileModel model;

    /** Das hier benutzte KurvenModell */
    private EditorModel editorModel;

    /** TextArea für Eingabe des Kommentars */
    private JTextArea commentTA = new JTextArea(5, 40);

    /** Verzeichnis des Profils */
    private File dir;

    /** Name des Profils */
    private String name;

    /** Transferkurven-Tabelle */
    private TransferTable transferTable;

    /** Graphische Repräsentation der Transferkurve */
    private Graph transferGraph;

    /** Sind die Komponenten editierbar? */
    private boolean editable = true;

    /** Reset Button */
    private JButton reset = new JButton(getMessage("Reset"));

    /** Korrektur Button */
    private JButton correction = new JButton(getMessage("Correction"));

    /** Modus Anzeige - andere oder noch keine Korrektur */
    private JLabel modusLabel = new JLabel();

    /** Import der Kurve per Button */
    private JButton importButton = new JButton(getMessage("Import"),JLFGR.getToolbarImageIcon("general","Import",16));

    /** Export der Kurve per Button */
    private JButton exportButton = new JButton(getMessage("Export"),JLFGR.getToolbarImageIcon("general","Export",16));

    /** Glätten der Kurve per Button */
    private JButton smoothButton = new JButton(getMessage("Smooth"));

    /** Import und Glätten der Kurve per Button */
    private JButton impSmoothButton = new JButton(getMessage("ImportSmooth"));

    /** FileChooser fuer Import der Kurve */
    private ACFileChooser fileChooser=null;

    // wird nachträglich über setJTree gesetzt
    private JTree tree;
    /**
     * Handed to RenameAction only when an import is confirmed with renaming.
     */
    private ProfileSelectionModel profileSelectionModel; // parallel zu tree
    /**
     * Save chooser shared by exportOneCurve and exportManyCurves; it is created on the first
     * export and then reused, so each export must set its own selection mode.
     */
    private JFileChooser jFileChooser;

	/*
	 *
	 * KONSTRUKTOREN UND VERWANDTE METHODEN
	 *
	 */

    /**
     * Konstruktor
     */
    public DefaultProfileEditor(AbstractProfileModel profileModel) {
        super();

        model = profileModel;
        // EditorModel(this) reads this.model, so model has to be assigned before this line.
        editorModel = new EditorModel(this);

        name = profileModel.getName();
        dir = profileModel.getDir();

        setLayout(new BorderLayout());

        // Transferkennlinientabelle
        DiscreteTransferFunctionModel transferModel = new DiscreteTransferFunctionModel(editorModel.getTransferFunction());
        // Table and graph are built on the same model object, so both show the same curve until
        // setTFunction swaps in a new one.
        transferTable = new TransferTable(transferModel);

        // graphische Ansicht der TK
        transferGraph = new Graph(transferModel);
        transferGraph.setEndColor(profileModel.getColor());
        // The graph's starting mode comes from the stored preference; the radio buttons below are
        // set from the graph afterwards so they match it.
        transferGraph.setDiffCurve(UserPrefs.getBoolean(getClass(), DIFF_CURVE));
        add(transferGraph,BorderLayout.CENTER);
        add(new JScrollPane(transferTable),BorderLayout.WEST);
        JPanel text = new JPanel(new GridLayout(2,1));
        text.add(modusLabel);

        // Modus (DotGainCurve/DotGainDiffCurve) Auswahl
        JPanel graphModus = new JPanel(new FlowLayout(FlowLayout.LEFT));
        ImageIcon graphIcon = ArtCom.getImageIcon("DotGainProfileIconBlue.gif");
        JLabel graphIconLabel = new JLabel(graphIcon);
        ImageIcon diffIcon = ArtCom.getImageIcon("DotGainDiffGraph.gif");
        JLabel diffIconLabel = new JLabel(diffIcon);
        JRadioButton graphModusRB = new JRadioButton();
        final JRadioButton diffModusRB = new JRadioButton();
        ButtonGroup graphModusButtonGroup = new ButtonGroup();
        graphModusButtonGroup.add(graphModusRB);
        graphModusButtonGroup.add(diffModusRB);
        graphModusRB.setSelected(!transferGraph.isDiffCurve());
        diffModusRB.setSelected(transferGraph.isDiffCurve());
        // Both radio buttons share this listener, and it reads only diffModusRB, so any state
        // change of either button stores and applies the same value.
        ChangeListener diffCurveListener = new ChangeListener(){
        	public void stateChanged(ChangeEvent e) {
            	boolean selected = diffModusRB.isSelected();
            	UserPrefs.set(DefaultProfileEditor.class,DIFF_CURVE,selected);
            	transferGraph.setDiffCurve(selected);
        		transferGraph.repaint();
        	}
        };
        graphModusRB.addChangeListener(diffCurveListener);
        diffModusRB.addChangeListener(diffCurveListener);
        graphModus.add(graphModusRB);
        graphModus.add(graphIconLabel);
        graphModus.add(diffModusRB);
        graphModus.add(diffIconLabel);
        text.add(graphModus);

        add(text,BorderLayout.EAST);

        // Knöpfe etc
        JPanel north = new JPanel(new GridLayout(4,1));
        // Full date and time style in the application locale, used for both the creation and the
        // modification date labels.
        DateFormat dfLoc = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL,ArtCom.getLocale());
        north.add(new JLabel(getMessage("CreationDate")+" "+dfLoc.format(profileModel.creationDate)));
        north.add(new JLabel(getMessage("ModificationDate")+" "+dfLoc.format(profileModel.modificationDate)));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(correction);
        buttons.add(reset);
        buttons.add(importButton);
        buttons.add(exportButton);
        buttons.add(smoothButton);
        buttons.add(impSmoothButton);
        reset.addActionListener(this);
        correction.addActionListener(this);
        importButton.addActionListener(this);
        exportButton.addActionListener(this);
        smoothButton.addActionListener(this);
        impSmoothButton.addActionListener(this);
        north.add(buttons);

        // Referenz-Kurve
        JPanel referenceCurvePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        final JTextField referenceCurve = new JTextField(30);
        referenceCurve.setForeground(Color.RED);
        referenceCurve.setEditable(false);
        JButton selectReferenceCurveButton = new JButton("...");
        selectReferenceCurveButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {

        		// alle (aller Typen), ausser von mir selbst
	            List profilesList=model.getAllProfiles(model.getClass());
				// Sorting by display name puts equal names next to each other, which
				// removeDuplicatesFromProfilesList needs because it drops only adjacent repeats.
				Collections.sort(profilesList,new Comparator(){
					public int compare(Object o1, Object o2) {
						if(o1==null) return -1;
						if(o2==null) return  1;
						AbstractProfileModel a1=(AbstractProfileModel) o1;
						AbstractProfileModel a2=(AbstractProfileModel) o2;
						return a1.toString().compareTo(a2.toString());
					}});
				profilesList=removeDuplicatesFromProfilesList(profilesList);
				
            	// nur eigene (der Klasse nach), und die bekomme ich vor den andern
            	List allProfilesList = model.getMyProfilesOnly(model.getClass());
            	// Same ordering for this class's own profiles; the loop below appends the other
            	// profiles after them, so the dialog lists own profiles first.
            	Collections.sort(allProfilesList,new Comparator(){
            		public int compare(Object o1, Object o2) {
            			if(o1==null) return -1;
            			if(o2==null) return  1;
            			AbstractProfileModel a1=(AbstractProfileModel) o1;
            			AbstractProfileModel a2=(AbstractProfileModel) o2;
            			return a1.toString().compareTo(a2.toString());
            		}});
            	for (int i=0;i<profilesList.size();i++)allProfilesList.add(profilesList.get(i));
            	
            	AbstractProfileModel profileModel = ProfileSelectionDialog.showDialog(allProfilesList);
            	// A null result from the dialog leaves the current reference curve and its text
            	// field unchanged.
            	if(profileModel != null){
            	    referenceCurve.setText(profileModel.toString());
            		// The reference is taken from the same kind of curve the editor leads with:
            		// the measured curve when the master is measured, otherwise the corrected
            		// curve.
            		if (editorModel.isMeasuredCurve()){
            			transferGraph.setReferenceCurve(profileModel.getFunction().getMeasured());
            		}else{
            			transferGraph.setReferenceCurve(profileModel.getFunction().getCorrected());
            		}
            	}
			}     	
        });
        JButton unsetReferenceCurve = new JButton(getMessage("UnsetReferenceCurve"));
        unsetReferenceCurve.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
        		// Clears both the displayed name and the graph's reference, so the copy button
        		// then finds no curve and does nothing.
        		referenceCurve.setText("");
        		transferGraph.removeReferenceCurve();
			}
		});
        
        // Created here and not at its declaration, so it already exists when setEditable runs
        // later in this constructor.
        copyReferenceCurveIntoCurve = new JButton(getMessage("CopyReferenceCurveToCurve"));
        copyReferenceCurveIntoCurve.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Copying keeps the edited curve and the graph's reference as separate objects, so
				// editing the copy does not move the reference line.
				DiscreteTransferFunction curve=transferGraph.getReferenceCurve();
				if(curve==null)return;
				DiscreteTransferFunction copy=new DiscreteTransferFunction(curve);
        		// The copy replaces whichever curve leads; after setTFunction swaps the graph
        		// model, the original reference is set on the graph again.
        		if (editorModel.isMeasuredCurve()){
        			editorModel.setTransferFunction(copy);
        		}else{
        			editorModel.setCorrectedCurve(copy);
        		}
        		setTFunction(copy);
        		transferGraph.setReferenceCurve(curve);
			}
		});
        
        referenceCurvePanel.add(new JLabel(getMessage("SelectReferenceCurve")));
        referenceCurvePanel.add(referenceCurve);
        referenceCurvePanel.add(selectReferenceCurveButton);
        referenceCurvePanel.add(unsetReferenceCurve);
        referenceCurvePanel.add(copyReferenceCurveIntoCurve);
        north.add(referenceCurvePanel);
        
        add(north,BorderLayout.NORTH);

        // Kommentar
        JPanel south = new JPanel(new BorderLayout());
        commentTA.setWrapStyleWord(true);
        commentTA.setText(profileModel.getComment());
        south.add(new JLabel(getMessage("Comment")),BorderLayout.NORTH);
        JScrollPane commentSP = new JScrollPane(commentTA);
        south.add(commentSP,BorderLayout.CENTER);
        add(south,BorderLayout.SOUTH);

        // Standardprofile sind nicht editierbar
        if (name.equals(AbstractProfileModel.STANDARD)) {
            // Standard profiles become read-only, and their comment area shows a notice instead;
            // isModified returns false for them, so this replaced text never counts as an edit.
            setEditable(false);
            commentTA.setText(getMessage("StandardIsNotEditable"));
        }

        // Druckprofile arbeiten nur mit korrigierten Kurven
        if (model instanceof PrintProfileModel) {
            // Print profiles work only with the corrected curve, so correction and reset are
            // turned off and the corrected curve is displayed; plate profiles show the measured
            // curve, and other model types keep the initial table model.
            correction.setEnabled(false);
            reset.setEnabled(false);
            setTFunction(editorModel.getCorrectedCurve());
        } else if (model instanceof PlateProfileModel) {
            setTFunction(editorModel.getTransferFunction());
        }

    }

    /**
     * Walks from the end so removing an entry does not shift indices still to be visited; drops
     * nulls and any profile whose name equals the last kept one. Example: names [A, B, B, C] keep
     * C, keep B, drop the B at index 1, keep A, giving [A, B, C]; the passed list itself is
     * changed and returned.
     */
    private List removeDuplicatesFromProfilesList(List profilesList) {
        String apmNamePrev="";
        for (int i=profilesList.size()-1;i>-1;i--){
            AbstractProfileModel apm=(AbstractProfileModel )profilesList.get(i);
            if (apm==null){
                profilesList.remove(i);
            }else{
                String apmName=apm.toString();
                if (apmName.equals(apmNamePrev)){
                    profilesList.remove(i);
                }else{
                    apmNamePrev=apmName;
                }
            }
        }
        return profilesList;
    }


    /*
     *
     * PRIVATE METHODS
     *
     */

    /**
     * Stellt die übergebene dotgain function dar
     */
    private void setTFunction(DiscreteTransferFunction function) {
    	// A new table model is built around the given function each time; the correction flag
    	// follows the master curve type and the editable flag comes from the field, so table and
    	// graph always share one model.
    	DiscreteTransferFunctionModel tfModel =new DiscreteTransferFunctionModel(function);
    	tfModel.setCorrection(!isMeasuredCurve());
    	tfModel.setEditable(editable);
        transferTable.setModel(tfModel);
        transferGraph.setModel(tfModel);
    }

    /**
     * Setzt alle Änderungen zurück
     */
    private void reset() {
        // Takes a fresh copy of the stored curve so the profile stays untouched until applyChange;
        // it also leaves correction mode and restores the saved comment.
        CurveModel function = model.getFunction().getCopy();
        editorModel.setCurve(function);
        setTFunction(editorModel.getTransferFunction());
        commentTA.setText(model.getComment());
        modusLabel.setText("");
        editorModel.setCorrectionMode(false);
    }

    /**
     * Exportiert die Kurve(n); der Dateiname erhält die Endung .txt.
     */
    private void exportCurve() {
		// A missing or unreadable settings file is ignored and leaves p empty, which makes the
		// directory fall back to the temp path below.
		Properties p=new Properties();
        String dsn=ArtCom.getCustomPath()+IACConstants.FSEP+CONFIG_FILE_NAME;
		try {
			FileInputStream fis=new FileInputStream(dsn);
			p.load(fis);
		} catch (IOException e) {
			// ignore this
		}
        // The stored directory is used only if it exists and is writable; otherwise the temp
        // directory is used.
        String dir=p.getProperty(CONFIG_EXPORT_DIR);
        if(dir==null){
            // Property nicht vorhanden
            dir=ArtCom.getTempDirPath();
        }else{
            // Property vorhanden, aber moeglicherweise falsch
            File f=new File(dir);
            if(!f.exists() || !f.canWrite()){
                dir=ArtCom.getTempDirPath();
            }
        }
        // With exactly one tree selection a file is chosen for this editor's curve; with any other
        // count a directory is chosen and every selected profile is written into it.
        if(tree.getSelectionCount()==1){
            // Export nur dieser Kurve (genau eine selektiert)
            exportOneCurve(dsn,dir,p);
        }else{
            // Export aller selektierten Kurven
            exportManyCurves(dsn, dir,p);
        }

    }

    /**
     * Exportiert alle im Baum selektierten Kurven in ein Verzeichnis
     * @param dsn der Config dateiname
     * @param dir Startverzeichnis
     * @param p ein schon initialisiertes Objekt
     */
    private void exportManyCurves(String dsn, String dir, Properties p) {
        try {
            // The chooser is created once and kept. Start directory and filter are set only
            // on that first creation, so later dialogs open where the last one ended. The mode is
            // set on every export.
            if(jFileChooser==null){
                jFileChooser = new JFileChooser();
                jFileChooser.setCurrentDirectory(new File(dir+IACConstants.FSEP));
                jFileChooser.setAcceptAllFileFilterUsed(false);
            }
            // Set on every call because exportOneCurve switches the shared chooser to files only.
            jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if(jFileChooser.showSaveDialog(this)==JFileChooser.APPROVE_OPTION){
                if(jFileChooser.getSelectedFile()==null){
                    ErrorManager.showError("no file selected",ErrorManager.WARNING);
                }

                // The chosen directory is written back to the settings file, so the next import or
                // export starts there.
                dir=jFileChooser.getSelectedFile().getCanonicalPath();
		        p.setProperty(CONFIG_EXPORT_DIR,dir);
		        FileOutputStream fos=new FileOutputStream(dsn);
		        p.store(fos,null);
                String path=jFileChooser.getSelectedFile().getAbsolutePath();

                // select Tree Nodes
                TreePath[] tp=tree.getSelectionPaths();
                // Each selection path must end in an AbstractProfileModel, because its last
                // component is cast to that type.
                for (int i=0;i<tp.length;i++){
                    // get Profile
                    AbstractProfileModel modelTmp=(AbstractProfileModel) tp[i].getLastPathComponent();
                    // One file per profile, named after it with a .txt suffix; for example a
                    // profile named Plate1 is written as Plate1.txt in the chosen directory.
                    String pathTmp=path+IACConstants.FSEP+modelTmp.name;
                    pathTmp=Filename.ensureSuffix(pathTmp,"txt");
                    // A fresh EditorModel starts with correction mode off, so each profile is
                    // exported with its stored corrected or measured curve, chosen by its master.
                    EditorModel em=new EditorModel(modelTmp);
    		        DiscreteTransferFunction exportCurve;
    		        String comment;
    		        if(em.isCorrectionMode()){
    		            exportCurve=em.getCorrectionCurve();
    		            comment=getMessage("Correction");
    		        }else if(!em.isMeasuredCurve()) {
    		            exportCurve=em.getCorrectedCurve();
    		            comment=getMessage("CorrectedCurve2");
    		        }else {
    		            exportCurve=em.getTransferFunction();
    		            comment=getMessage("MeasuredCurve2");
    		        }
        		    // The header starts with a type label that importCurve matches with
        		    // startsWith, then the profile name, then the text of this editor's comment
        		    // area, which is the same for every exported file.
        		    comment += "\n";
        		    comment += modelTmp.getName()+"\n";
        		    comment += commentTA.getText();
        		    exportCurve.exportToFile(pathTmp,comment);
        		}
                
            }
            
        } catch (IOException e) {
                ErrorManager.showError("can't export transfer function:"+e.getMessage(),ErrorManager.WARNING,e);
        }
    }

    
    /**
     * nur die Kurve des markierten Profiles wird gespeichert
     * @param dsn der Config dateiname
     * @param dir existierendes Verzeichnis
     * @param p ein schon initialisiertes Objekt
     */
    private void exportOneCurve(String dsn, String dir, Properties p) {
        try {
            // On first creation the chooser starts in the remembered directory and suggests the
            // profile name as the file name.
            if(jFileChooser==null){
                jFileChooser = new JFileChooser();
                jFileChooser.setCurrentDirectory(new File(dir));
                jFileChooser.setSelectedFile(new File(model.name));
            }
            // Reset to files only on each call because exportManyCurves switches the shared
            // chooser to directories.
            jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            
            if(jFileChooser.showSaveDialog(this)==JFileChooser.APPROVE_OPTION){
                if(jFileChooser.getSelectedFile()==null){
                    ErrorManager.showError("no file selected",ErrorManager.WARNING);
                }

                // Only the parent directory of the chosen file is remembered.
                dir=jFileChooser.getSelectedFile().getParentFile().getCanonicalPath();
		        p.setProperty(CONFIG_EXPORT_DIR,dir);
		        FileOutputStream fos=new FileOutputStream(dsn);
		        p.store(fos,null);
                String path=jFileChooser.getSelectedFile().getAbsolutePath();
                // For example a chosen name Plate1 becomes Plate1.txt, while Plate1.txt stays as
                // it is.
                path=Filename.ensureSuffix(path,"txt");

    		    DiscreteTransferFunction exportCurve;
    		    String comment;
    		    // An unapplied correction curve takes precedence; otherwise the leading curve is
    		    // written. Its label goes first in the header so that importCurve can recognise
    		    // the curve type again.
    		    if(editorModel.isCorrectionMode()){
    		        exportCurve=editorModel.getCorrectionCurve();
    		        comment=getMessage("Correction");
    		    }else if(!editorModel.isMeasuredCurve()) {
    		        exportCurve=editorModel.getCorrectedCurve();
    		        comment=getMessage("CorrectedCurve2");
    		    }else {
    		        exportCurve=editorModel.getTransferFunction();
    		        comment=getMessage("MeasuredCurve2");
    		    }
    		    comment += "\n";
    		    comment += model.getName()+"\n";
    		    comment += commentTA.getText();

    		    exportCurve.exportToFile(path,comment);
    		    
            }
        } catch (IOException e) {
			ErrorManager.showError("can't export transfer function:"+e.getMessage(),ErrorManager.WARNING,e);
        }
    }

    /** 
     * Tastet die importierte Kurve an den Stützpunkten einer
     * Standardkurve neu ab (Glättung mit Neupositionierung)
     */
    private DiscreteTransferFunction applySmoothToImportedCurve(DiscreteTransferFunction dtfIn){
        // A default-constructed function supplies the standard control points; each output value
        // is the input sampled at that x through getValue, so the result always has the default
        // number of points whatever the input had.
        DiscreteTransferFunction dtfOut= new DiscreteTransferFunction();
        double []cp = dtfOut.getControllPoints();
        for(int i=0;i<cp.length;i++){
            dtfOut.setY(i,dtfIn.getValue(cp[i]));
        }
        return dtfOut;
    }
    
    /**
     * Lade Kurve
     */
    private void importCurve(boolean applySmooth) {
	    boolean isRename = false;
    	// Yes means the profile is renamed after the file once the import is done; Cancel or
    	// closing the dialog aborts before anything changes.
    	int dialogResult = JOptionPane.showConfirmDialog(this,getMessage("RenameByImport"), getMessage("Import"),JOptionPane.YES_NO_CANCEL_OPTION);
    	if (dialogResult==JOptionPane.CANCEL_OPTION||dialogResult==JOptionPane.CLOSED_OPTION)return;
    	if (dialogResult==JOptionPane.YES_OPTION) isRename = true;
    	if (isRename) {
    		// Pruefen, ob Profil benutzt wird
		    File modelDir = editorModel.getDir();
		    String modelDirStr = "";
			try {
				modelDirStr = modelDir.getCanonicalPath();
			} catch (IOException e) {
				// ignore this
			}        
    		String dsnOld=editorModel.getName();
    		File f=new File(dsnOld);
    		// new File(dsnOld) with a bare name resolves against the process working directory;
    		// when it is a directory, a trailing separator is added to the searched string.
    		if(f.isDirectory())dsnOld=dsnOld+IACConstants.FSEP;
    		dsnOld=modelDirStr+IACConstants.FSEP+dsnOld;
    		String halftonedir=ArtCom.getCustomPath()+IACConstants.FSEP+"psfrontend"+IACConstants.FSEP+"halftone";
    		File dir = new File(halftonedir); 
    		File[] files=dir.listFiles();
    		// listFiles returns null when the halftone directory is missing, and then no file
    		// blocks the rename.
    		if (files!=null){
	    		for (int i=0;i<files.length;i++){
	    			boolean rc =ACFile.fileContainsString(files[i],dsnOld)	;
	    			if (rc) {
	    				// The warning ends the whole import before any file dialog is shown.
	    				JOptionPane.showMessageDialog(null,getMessage("CantRenameInUse"), getMessage("Rename"),JOptionPane.WARNING_MESSAGE);
	    				return;
	    			}
	    		}
    		}
    	}
    	
		// Same settings file and key as export, so import opens in the directory last used by
		// either.
		Properties p=new Properties();
        String dsn=ArtCom.getCustomPath()+IACConstants.FSEP+CONFIG_FILE_NAME;
		try {
			FileInputStream fis=new FileInputStream(dsn);
			p.load(fis);
		} catch (IOException e) {
			// ignore this
		}
        String dir=p.getProperty(CONFIG_EXPORT_DIR);
        if(dir==null){
            // Property nicht vorhanden
            dir=ArtCom.getTempDirPath();
        }else{
            // Property vorhanden, aber moeglicherweise falsch
            File f=new File(dir);
            if(!f.exists() || !f.canWrite()){
                dir=ArtCom.getTempDirPath();
            }
        }
	    
		// Created once with a txt filter; unlike the export chooser, its directory is set again
		// from the settings before every dialog.
		if ( fileChooser == null ) {
			fileChooser = new ACFileChooser();
		    FileFilter fileFilter = new FBFileFilter(new String[]{"txt"},getMessage("TechkonCurve"));
		    fileChooser.addChoosableFileFilter(fileFilter);
	    	fileChooser.setDialogTitle(getMessage("SelectCurve"));
	    	fileChooser.setFileFilter(fileFilter);
        }
        fileChooser.setCurrentDirectory(new File(dir+IACConstants.FSEP));
		if (fileChooser.showDialog(this, getMessage("SelectCurve"))==JFileChooser.APPROVE_OPTION ) {
		    File selected = fileChooser.getSelectedFile();
		    ACStringBuilder comments = new ACStringBuilder();
		    try {
		        // The settings are saved as soon as a file is chosen, before the curve is parsed,
		        // so the directory is remembered even if parsing fails.
		        dir=fileChooser.getSelectedFile().getParentFile().getCanonicalPath();
		        p.setProperty(CONFIG_EXPORT_DIR,dir);
		        FileOutputStream fos=new FileOutputStream(dsn);
		        p.store(fos,null);
		        // The file's header text is collected into comments and later decides which curve
		        // the data fills.
		        DiscreteTransferFunction importedCurve = DiscreteTransferFunction.importFromFile(selected, comments);		        
		        DiscreteTransferFunction defaultCurve= new DiscreteTransferFunction();
		        
		        // A point count different from the default forces resampling even for the plain
		        // Import button; for example a file with fewer points than the default curve is
		        // resampled onto the default control points.
		        if (importedCurve.length()!=defaultCurve.length())applySmooth=true;
		        if (applySmooth){
		            importedCurve = applySmoothToImportedCurve(importedCurve);
                }
		        
		        String comment=comments.toString();       
		        // The labels written by export are checked in this order; a Correction header on a
		        // profile whose master is not measured falls through, and without a matching label
		        // the user is asked to choose.
		        if (comment.startsWith(getMessage("CorrectedCurve2"))){
		            // Korrektur Profil wird importiert
		            importCurve(importedCurve, true);
		        }else if (comment.startsWith(getMessage("Correction")) && editorModel.isMeasuredCurve()){
		            // mögliche Korrektur kommt immer an Messkurve ran
		            editorModel.setCorrectionMode(true);
		            // setCorrectionCurve also registers the editor model as an observer, so later
		            // edits to this curve are passed to the curve model.
		            editorModel.setCorrectionCurve(importedCurve);
		        }else if (comment.startsWith(getMessage("MeasuredCurve2"))){
		            // Messkurve kann immer direkt übernommen werden
		            importCurve(importedCurve, false);
		        }else{
		            Object[] possibleValues = { getMessage("MeasuredCurve"), getMessage("CorrectedCurve")};
		            Object selectedValue = JOptionPane.showInputDialog(null, getMessage("ChooseMode"), "Input",  JOptionPane.INFORMATION_MESSAGE, null, possibleValues, possibleValues[0]);
		            // Cancelling the type choice leaves the curves unchanged and stops here.
		            if (selectedValue==null) return;
		            if (selectedValue.equals(getMessage("MeasuredCurve"))){
		                importCurve(importedCurve, false);
		            }else{
		                importCurve(importedCurve, true);
		            }
		            
		            
		        }
		        // The displayed curve follows the resulting state; in correction mode the import
		        // note is added to the existing comment, otherwise it replaces it.
		        if (editorModel.isCorrectionMode()) {		   	
		            // Korrekturkurve editieren und Neuberechnen
		            setTFunction(editorModel.getCorrectionCurve());
		            commentTA.setText(commentTA.getText()+" "+getMessage("CorrectedFromFile",new String[]{selected.getCanonicalPath()})+"\n"+comment);
		        }else if (!editorModel.isMeasuredCurve()){
		            setTFunction(editorModel.getCorrectedCurve());
		            commentTA.setText(getMessage("CorrectedCurve")+":\n "+getMessage("ImportedFromFile",new String[]{selected.getCanonicalPath()})+"\n"+comment);
		        }else{
		        	setTFunction(editorModel.getTransferFunction());
		            commentTA.setText(getMessage("ImportedFromFile",new String[]{selected.getCanonicalPath()})+"\n"+comment);
		        }	
	    		if (isRename){
	        		// The imported curve is applied to the profile first, then the profile is
	        		// renamed to the file name up to its first dot, for example plate.v2.txt
	        		// becomes plate.
	        		applyChange();
	        		String newName=selected.getName();
	        		int i=newName.indexOf(".");
	        		if (i>-1)newName=newName.substring(0,i);
	        		RenameAction ra=new RenameAction(profileSelectionModel);
	        		ra.rename(newName);
	        	}
		  	} catch (Exception e) {
				// Any exception from parsing, displaying, applying or renaming ends the import
				// with a warning; changes already made in the editor stay.
				ErrorManager.showError("can't load dot gain function:"+e.getMessage(),ErrorManager.WARNING,e);
				return;
		    }
		}
	}
    
    /** Hilfsmethode für importCurve */
    private void importCurve(DiscreteTransferFunction importedCurve, boolean isCorrected){
        // The imported data always fills the leading curve; when the file holds the other kind,
        // invertAndResample converts it first, for example corrected data imported into a
        // measured-master profile.
        if (editorModel.isMeasuredCurve()) {
            if (!isCorrected) {
                editorModel.setTransferFunction(importedCurve);
            }else{
                editorModel.setTransferFunction(importedCurve.invertAndResample());
            }
        } else{
            if (isCorrected) {
                editorModel.setCorrectedCurve(importedCurve);
            }else{
                editorModel.setCorrectedCurve(importedCurve.invertAndResample());
            }
        }
        
    }
    
    /**
     * Mit der Messkurve kann nun die Korrekturkurve berechnet werden.
     * Da bis zur Übernahme der Änderung die Original-Messkurve bestehen bleiben muß,
     * wird eine Korrekturtabelle vor der editierten Kurve angezeigt.
     */
    private void startCorrection() {
        // A new default correction curve replaces the previous one, whose observers are removed,
        // and is shown for editing; the measured curve stays unchanged until applyChange combines
        // the two.
        editorModel.setCorrectionCurve(new DiscreteTransferFunction());
    	setTFunction(editorModel.getCorrectionCurve());
        editorModel.setCorrectionMode(true);
        modusLabel.setText(getMessage("CorrectionMode"));
    }

    /**
     * Liegt ein Messprofil vor ?
     */
    private boolean isMeasuredCurve() {
        return editorModel.isMeasuredCurve();
    }

    /**
     * The flag is also stored so that every later table model built in setTFunction keeps the same
     * editability; copyReferenceCurveIntoCurve must exist before this is called.
     */
    public void setEditable(boolean editable) {
        this.editable=editable;
        transferTable.setEditable(editable);
        transferGraph.setEditable(editable);
        commentTA.setEditable(editable);
        correction.setEnabled(editable);
        reset.setEnabled(editable);
        importButton.setEnabled(editable);
        exportButton.setEnabled(editable);
        smoothButton.setEnabled(editable);
        impSmoothButton.setEnabled(editable);
        copyReferenceCurveIntoCurve.setEnabled(editable);
    }

    /**
     * Reports the flag last set through setEditable; it starts as true.
     */
    public boolean getEditable() {
        return editable;
    }

    /*
     * PUBLIC METHODS
     */

    /**
     * Speichert die Änderungen zurück ins Profilmodell
     */
    public void applyChange() {
        try {
            // In correction mode the measured curve becomes its concat with the correction curve,
            // is displayed, and correction mode ends before the save.
            if (editorModel.isCorrectionMode()) {
                // editierte Kurve in Messkurve umwandeln
                editorModel.setTransferFunction(editorModel.getTransferFunction().concat(editorModel.getCorrectionCurve()));
                setTFunction(editorModel.getTransferFunction());
                modusLabel.setText("");
                editorModel.setCorrectionMode(false);
            }
            // Abspeichern
            model.setFunction(editorModel.curve);
            model.setComment(commentTA.getText());
        }catch (IOException ioe) {
             // A failed save is reported with FATAL_NOEXIT, so the application keeps running and
             // the editor keeps its state.
             ErrorManager.showError(getMessage("CantSaveChange"),ErrorManager.FATAL_NOEXIT,ioe);            
        }
    }

    /**
     * Beim Abbrechen nachfragen, ob die Änderungen doch übernommen werden sollen
     */
    public void cancelEditing() {
        // Yes saves through applyChange; No leaves both the profile and the editor unchanged.
        int ret=JOptionPane.showConfirmDialog(null,getMessage("ConfirmApplyChange",new String[]{model.getClassTitle(),model.toString()}),getMessage("ConfirmChange"),JOptionPane.YES_NO_OPTION,JOptionPane.PLAIN_MESSAGE);
        if (ret == JOptionPane.YES_OPTION) applyChange();
    }

    /**
     * Ist hier etwas editiert worden?
     */
    public boolean isModified() {
        // Standardprofil ist nicht editierbar
        if (!editable) return false;

        // Kurve oder Kommentar modifiziert?
        return !editorModel.getCurve().equals(model.getFunction()) || !commentTA.getText().equals(model.getComment());
    }

    /**
     * Eindeutiger Titel, wird zB von JInternalFrame gebraucht
     */
    public String getTitle() {
        // Standard profiles are titled with their plain name, all others with the profile type and
        // name through the EditProfile message.
        if (model.isStandard()) {
            return model.toString();
        } else {
            return getMessage("EditProfile",new String[]{model.getClassTitle(),model.toString()});
        }
    }

    /*
     *
     * CALLBACKS
     *
     */

    /**
     * Buttonactions etc werden von hier aus übertragen
     */
    public void actionPerformed(ActionEvent event) {
        // Buttons are told apart by source identity; Import and Import+Smooth differ only in the
        // applySmooth flag.
        if (event.getSource() == reset) {
            reset();
        } else if (event.getSource() == correction) {
            startCorrection();
        } else if (event.getSource() == importButton) {
        	importCurve(false);
       } else if (event.getSource() == exportButton) {
            exportCurve();
        } else if (event.getSource() == smoothButton) {
            smoothCurve();
        } else if (event.getSource() == impSmoothButton) {
        	importCurve(true);
        }
    }

    /*
     * HILFSKLASSEN
     */
    
    /**
     * Glättet die aktuell angezeigte Kurve
     */
    private void smoothCurve() {
        // Print profiles smooth the corrected curve and plate profiles the measured curve; for any
        // other model type the button does nothing.
        if (model instanceof PrintProfileModel) {
            DiscreteTransferFunction tfCorrected = editorModel.getCorrectedCurve();
            // The smoothed function is sampled at the curve's own control points and the y values
            // are overwritten in place, so the number of points stays the same.
            DiscreteTransferFunction tfSmooth = tfCorrected.getTransferFunctionSmooth();
            double []cp = tfCorrected.getControllPoints();
            for (int i=0; i<cp.length;i++){
                tfCorrected.setY(i,tfSmooth.getValue(cp[i]));
            }
            editorModel.setCorrectedCurve(tfCorrected);
            setTFunction(editorModel.getCorrectedCurve());
        } else if (model instanceof PlateProfileModel) {
            DiscreteTransferFunction tfTransfer = editorModel.getTransferFunction();
            DiscreteTransferFunction tfSmooth = tfTransfer.getTransferFunctionSmooth();
            double []cp = tfTransfer.getControllPoints();
            for (int i=0; i<cp.length;i++){
                tfTransfer.setY(i,tfSmooth.getValue(cp[i]));
            }
            editorModel.setTransferFunction(tfTransfer);
            setTFunction(editorModel.getTransferFunction());
        }

    }

    /**
     * Datenmodell des Kurveneditors
     */
    private class EditorModel implements Observer{
        /**
         * Working copy of the profile's curve model, holding the measured and corrected curves and
         * which one is master.
         */
        private CurveModel curve;

        /**
         * Ist der Korrekturmodus aktiv?
         */
        private boolean correctionMode = false;

        /** Hier befindet sich die editierte Kurve bis zur Neuberechnung */
        private DiscreteTransferFunction correctionCurve = null;

        /**
         * Konstruktor
         */
        public EditorModel(DefaultProfileEditor editor) {

            super();
            // Copies the curve so that editing never changes the profile before applyChange.
            curve = editor.model.getFunction().getCopy();
            correctionCurve = new DiscreteTransferFunction();
        }

       /**
         * Konstruktor
         */
        public EditorModel(AbstractProfileModel model) {
            super();
            // Same setup for any profile; exportManyCurves uses it to read each selected profile's
            // curves without opening an editor.
            curve = model.getFunction().getCopy();
            correctionCurve = new DiscreteTransferFunction();
        }

        /**
         * Intern verwaltete Korrigierte Kurve
         */
        public DiscreteTransferFunction getCorrectedCurve() {
            return curve.getCorrected();
        }

        /** Die editierte Korrekturkurve */
        public DiscreteTransferFunction getCorrectionCurve() {
            return correctionCurve;
        }

        /**
         * Intern verwaltete Kurve
         */
        public DiscreteTransferFunction getTransferFunction() {
            return curve.getMeasured();
        }

        public void setCorrectedCurve(DiscreteTransferFunction function) {
        	// Replaces the corrected curve inside the working copy.
        	this.curve.setCorrectedCurve(function);
        }

        public void setCorrectionCurve(DiscreteTransferFunction function) {
            // Removes all observers from the old correction curve so it no longer forwards
            // changes, then registers this model on the new one.
            correctionCurve.deleteObservers();
            correctionCurve = function;
            correctionCurve.addObserver(this);
        }

        public void setTransferFunction(DiscreteTransferFunction function) {
        	// Replaces the measured curve inside the working copy.
        	this.curve.setTransferFunction(function);
        }

		/**
		 * Der Observer beobachtet die editierte correctionCurve
		 */
		public void update(Observable o, Object arg) {
			// Forwards change notices from the observed correction curve to the curve model.
			curve.update(o, arg);
		}
        
	    // Master 0: die Messkurve ist führend
	    public boolean isMeasuredCurve() {
	    	// Decides which curve leads throughout the editor: display, import target, reference
	    	// choice and export label.
	    	return curve.getMaster()==CurveModel.MEASURED;
		}

		public void setCurve(CurveModel curve) {
			// Replaces the working copy; used by reset with a fresh copy of the stored curve.
			this.curve = curve;
		}

		public CurveModel getCurve() {
			return curve;
		}

		public boolean isCorrectionMode() {
			return correctionMode;
		}

		public void setCorrectionMode(boolean correctionMode) {
			// Only startCorrection and a Correction-labelled import turn this on; reset,
			// applyChange and the constructors leave it off.
			this.correctionMode = correctionMode;
		}
		    
		/**
		 * Name and directory come from the outer editor, which took them from the profile at
		 * construction.
		 */
		public String getName() {return DefaultProfileEditor.this.name;}
		private File getDir() {return DefaultProfileEditor.this.dir;}
    }
    
    /**
     * Static, so it is ready before instance field initializers such as the button labels call
     * getMessage.
     */
    private static final MessageCatalogue msgCat_m = new MessageCatalogue("de.ralvimex.dotgain","DotGain");
    /**
     * Created in the constructor before setEditable can use it.
     */
    private JButton copyReferenceCurveIntoCurve;

    /**
     * NLS-enabled getMessage
     */
    protected static String getMessage(String key) {
        // Keys are prefixed, for example Reset is looked up as ProfileModel.Reset.
        return msgCat_m.getMessage("ProfileModel."+key);
    }

    /**
     * NLS-enabled getMessage
     */
    protected static String getMessage(String key,Object[] args) {
        // Same prefix as the one-argument form, with args filled into the message.
        return msgCat_m.getMessage("ProfileModel."+key,args);
    }

	
	public void setJTree(JTree tree) {
	    // exportCurve and exportManyCurves read this tree's selection count and paths.
	    this.tree=tree;
	}
	public void setProfileSelectionModel(ProfileSelectionModel psm) {
	    // Used only when an import renames the profile.
	    this.profileSelectionModel=psm;
	}
    
}

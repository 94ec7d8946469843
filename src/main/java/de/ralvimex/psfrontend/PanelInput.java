package de.ralvimex.psfrontend;

import de.ralvimex.std.gui.filechooser.FileChooser;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.ACFileFilter;
import de.ralvimex.std.io.Filename;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * Diese Klasse erlaubt das Auswählen der zu verarbeitenden Eingabedateien.
 */

class PanelInput extends PSPanel
{
  /**
   * Set to false by the first updateState call; until then the filter has not yet been taken from
   * the profile.
   */
  private static final String rcsID = "$Id: PanelInput.java,v 1.27 2004-06-09 09:15:05 dev1 Exp $";

    /** Filechooser */
    protected FileChooser fileChooser_m;
    /** Filefilter für PS Dateien. */
    protected ACFileFilter psFileFilter_m;
    /** Filefilter für PDF Dateien. */
    protected ACFileFilter pdfFileFilter_m;
    /** Filefilter für PS und PDF Dateien. */
    protected ACFileFilter pspdfFileFilter_m;
    /** Filefilter für alle Dateien. */
    protected FileFilter allFileFilter_m;

    private boolean firstCall_m = true;


    public PanelInput(PSMediator mediator)
    {
        super(mediator);
        fileChooser_m  = createFileChooser();
        add(createFileChooserPanel(fileChooser_m));
    }


    protected JPanel createFileChooserPanel(FileChooser fileChooser)
    {
        JPanel panel = new JPanel(new BorderLayout());

        panel.add(fileChooser, BorderLayout.CENTER);

        return panel;
    }


   protected FileChooser createFileChooser()
   {
       FileChooser fileChooser = GUIFactory.createFileChooser();

       fileChooser.setCurrentDirectory(new File(getConfig().getStartDirectory()));
       fileChooser.setDialogTitle(PanelInput.this.getMessage("Dialog"));
       // Directories stay selectable so the user can navigate into them; getPaths rejects them
       // when they are selected.
       fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
       fileChooser.setMultiSelectionEnabled(true);
       fileChooser.addActionListener(new FileChooserListener());
       fileChooser.addListSelectionListener(new FileSelectionListener());
       fileChooser.setApproveButtonText(getMessage("Select"));

       psFileFilter_m = new ACFileFilter(new String[] { "ps", "PS", "eps", "EPS" },
       getMessage("PSFiles"));

       pdfFileFilter_m = new ACFileFilter(new String[] { "pdf", "PDF" },
       getMessage("PDFFiles"));

       pspdfFileFilter_m = new ACFileFilter(new String[] { "ps", "PS", "eps", "EPS", "pdf", "PDF" },
       getMessage("PSPDFFiles"));


       // The accept-all filter is kept in a field so setFileFilterToProfile can tell it apart by
       // identity.
       allFileFilter_m = fileChooser.getAcceptAllFileFilter();

       fileChooser.addChoosableFileFilter(psFileFilter_m);
       fileChooser.addChoosableFileFilter(pdfFileFilter_m);
       fileChooser.addChoosableFileFilter(pspdfFileFilter_m);
       fileChooser.addChoosableFileFilter(allFileFilter_m);

       // die Filter werden in getFileFilterFromProfile anhand der Profileinstellung gesetzt

       return fileChooser;
   }


   /**
    * Writes the chosen filter back on every repaint, so the profile follows the user's filter
    * choice without a separate listener.
    */
   @Override
   public void paint(Graphics g)
   {
       super.paint(g);

       // Die Auswahl des File-Filters wird bei jedem Zeichnen ins Profil übernommen
       setFileFilterToProfile();
   }


    //
    // Methods from PSPanel
    //


    /**
     * Beim ersten Aufruf wird der File-Filter aus dem Profil übernommen.
     */

    @Override
   public void updateState()
   {
       // The profile filter is applied only once. Afterwards the chooser's current filter is the
       // source, and paint stores it into the profile.
       if (firstCall_m)
       {
           firstCall_m = false;
           getFileFilterFromProfile();
       }
   }


    // Listener Klasse

    class FileChooserListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Only the approve command counts; other commands, such as cancel, are ignored.
            if (e.getActionCommand().equals ("ApproveSelection"))
            {
               onFileSelection();
            }
        }

    }


    // Listener Klasse

    class FileSelectionListener implements ListSelectionListener

    {
        /**
         * Also fires on every list selection change, so the config follows the selection before
         * the approve button is pressed.
         */
        public void valueChanged(ListSelectionEvent e)
        {
            if (e.getValueIsAdjusting())
                return;
            onFileSelection();
        }

    }


    /**
     * Diese Methode wird ausgeführt, wenn im File Chooser ein oder mehrere
     * Dateien ausgewählt wurden.
     */

    protected void onFileSelection()
    {
        File[]   files;
        String[] paths;

        files = fileChooser_m.getSelectedFiles();
        // With nothing selected, or with any unusable file, the config keeps its previous input
        // files.
        if (files == null || files.length == 0)
            return;
  
        paths = getPaths(files);
        if (paths == null)
            return;

        getConfig().setInputFiles(paths);
        // The input path comes from the first file only: for /data/a.ps and /other/b.ps it is
        // derived from /data/a.ps.
        getConfig().setInputPath(Filename.getPath(paths[0]));
        changeState();
    }


    /**
     * Diese Methode ermittelt die Namen aller Eingabedateien und testet
     * ihre Existenz. Fehlermeldungen und Dialoge werden hier auch erzeugt.
     *
     * @return Die Pfade der Eingabedateien oder null, wenn eine Datei
     * nicht verwendet werden kann.
     */

    protected String[] getPaths(File[] files)
    {
        // All or nothing: the first null, directory or unusable entry aborts with null, so at most
        // one error dialog is shown per call.
        if (files == null      ||
            files.length ==  0 ||
            files[0] == null)
        {
          return null;
        }

        String[] path = new String[files.length];

        for (int i = 0; i < files.length; i++)
        {
            if (files[i] == null)
            {
                return null;
            }

            path[i] = Filename.cleanPath(files[i].getAbsolutePath());

            // Checked before testInputFile so a directory gets the ChooseFile message rather than
            // the InputFile message.
            if (testIfDirectory(path[i]))
            {
                return null;
            }

            if (!testInputFile(path[i]))
            {
                return null;
            }
        }

        return path;
    }


    /**
     * Diese Methode testet ob der Eingabeparameter filename eine Verzeichnis
     * darstellt. Wenn ja, wird ein JOptionPane angezeigt.
     */
    protected boolean testIfDirectory(String filename)
    {
        ACFile file = new ACFile(filename);

        if (file.isDirectory())
        {
            String msg  = getMessage("ChooseFile");
            String head = getMessage("InputError");

            JOptionPane.showMessageDialog(null, msg, head,
                                          JOptionPane.ERROR_MESSAGE);
            return true;
        }
        return false;
    }

    /**
     * Diese Methode testet, ob die Datei existiert.
     * Wenn nicht, wird ein JOptionPane angezeigt.
     *
     * @param filename Zu testende Datei.
     * @return True wenn die Datei lesbar, nicht hidden ist.
     */

    protected boolean testInputFile(String filename)
    {
        ACFile file = new ACFile(filename);

        // Hidden files are rejected even when they exist and are readable.
        if (file.exists() && file.canRead() && ! file.isHidden())
        {
            return true;
        }
        else
        {
            String msg  = getMessage("InputFile", new Object[] { filename });
            String head = getMessage("InputError");
            JOptionPane.showMessageDialog(null, msg, head,
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

// Dateitypenfilter

    /**
     * Diese Methode setzt das Dateifilter anhand der Profileinstellungen im File Chooser
     */
    protected void getFileFilterFromProfile()
    {
        // Codes 10, 20 and 25 select the PS, PDF and combined filter, and every other value falls
        // back to accept-all. Keep these codes in step with setFileFilterToProfile.
        if (getProfile().getFileExtension() == PSProfile.EXTENSION_PS)
        {
            fileChooser_m.setFileFilter(psFileFilter_m);
        }
        else if (getProfile().getFileExtension() == PSProfile.EXTENSION_PDF)
        {
            fileChooser_m.setFileFilter(pdfFileFilter_m);
        }
        else if (getProfile().getFileExtension() == PSProfile.EXTENSION_PSPDF)
        {
            fileChooser_m.setFileFilter(pspdfFileFilter_m);
        }
        else
        {
            fileChooser_m.setFileFilter(allFileFilter_m);
        }
    }


    /**
     * Diese Methode speichert die getroffene Auswahl des Dateifilters ins Profile
     */
    protected void setFileFilterToProfile()
    {
        FileFilter ff = fileChooser_m.getFileFilter();

        // Compared by identity against the filter objects created in createFileChooser. The
        // accept-all filter and any other filter are stored as 30, which getFileFilterFromProfile
        // maps back to accept-all.
        if (ff == psFileFilter_m)
        {
            getProfile().setFileExtension(PSProfile.EXTENSION_PS);
        }
        else if (ff == pdfFileFilter_m)
        {
            getProfile().setFileExtension(PSProfile.EXTENSION_PDF);
        }
        else if (ff == pspdfFileFilter_m)
        {
            getProfile().setFileExtension(PSProfile.EXTENSION_PSPDF);
        }
        else
        {
            getProfile().setFileExtension(PSProfile.EXTENSION_ALL);
        }
    }
}

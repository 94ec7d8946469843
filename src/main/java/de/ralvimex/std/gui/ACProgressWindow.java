package de.ralvimex.std.gui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Implementierung eines Dialogs zur Erzeugung eines "Progress"-Fensters.
 * Hierbei wird eine Swing-Komponente im Center des Dialogs dargestellt und
 * darunter die Information ueber einen ProgressBar ausgegeben.  Der pref.Layout ist
 * BorderLayout.CENTER und BorderLayout.SOUTH. <br> <br>
 *
 */
public class ACProgressWindow extends JWindow
{
    private static String rcsID = "$Id: ACProgressWindow.java,v 1.6 2010-12-07 16:37:33 dev2 Exp $";
    private final static String LOADING = "Loading ...";
    private JProgressBar progressBar_m; // ProgressBar
    private String progressBarText_m;   // Beschreibung
    /**
     * Field initialisers run before the constructor body, so the label exists when
     * setProgressBarText is called there.
     */
    private JLabel    labText_m = new JLabel(LOADING);


    /**
     * Constructor
     *
     * @param  frame   Hauptfenster
     * @param  comp    Anzuzeigende Swing Komponente(normalerweise Logo)
     */
    public ACProgressWindow(JFrame frame, JComponent comp) { this(frame, comp, 0, 100); }


    /**
     * Constructor
     *
     * @param  comp            Anzuzeigende Swing Komponente(normalerweise Logo)
     * @param  min,max       Min- und Max-value von JProgressBar
     */
    public ACProgressWindow(JFrame frame, JComponent comp, int min, int max)
    {
        super(frame);

        setProgressBarText(LOADING);
        // The bar must exist before getProgressBar() is added to the panel below.
        setProgressBar(new JProgressBar(min, max));

        JPanel panelBar = new JPanel(new BorderLayout(0, 6));
        panelBar.add(labText_m         , BorderLayout.NORTH);
        panelBar.add(getProgressBar(), BorderLayout.SOUTH);

        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black, 3),
                                                           BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        panel.add(comp, BorderLayout.CENTER);
        panel.add(panelBar, BorderLayout.SOUTH);

        getContentPane().add(panel, BorderLayout.CENTER);
        // pack sizes the window to its content; open() centres it using that size.
        pack();
    } // ProgressWindow


    //################################################
    ////////////////////////////////////////////////////
    //
    //  Getter / Setter Eigenschaften
    //
    ///////////////////////////////////////////////////


    // ***************************************************************************
    /**
     * Setter
     */

    public void setProgressBar(JProgressBar pb) { progressBar_m = pb; }

    /**
     * Acts on the label directly on the calling thread, unlike setValue, which goes through the
     * event thread.
     */
    public void setProgressBarText(String text) { progressBarText_m = text; labText_m.setText(text); }


    // ***************************************************************************
    /**
     * Getter
     */

    public JProgressBar getProgressBar() {return progressBar_m; }

    public String getProgressBarText() {return progressBarText_m; }


    // **************************************************************************
    /**
     * Setzt den Wert des ProgressBars
     *
     * @param v neuer Int den  progressBar_m uebergeben werden soll
     */
    public void setValue(int v) { invokeSetValue(v); }


    // **************************************************************************
    /**
     * Setzt die Max ProgressBars
     *
     * @param max neuer Int den  progressBar_m uebergeben werden soll
     */
    public void setMaximumValue(int max) { progressBar_m.setMaximum(max); }


    // **************************************************************************
    /**
     * Setzt die Min ProgressBars
     *
     * @param min neuer Int den  progressBar_m uebergeben werden soll
     */
    public void setMinimumValue(int min) { progressBar_m.setMinimum(min); }


    //##############################################################
    ////////////////////////////////////////////////////////////////
    //
    // Methoden zur Steuerung im Thread-sicheren Swing-Umfeld
    //
    ////////////////////////////////////////////////////////////////


    // ***************************************************************************
    // ***************************************************************************
    //
    // Hier sind die Methoden, die das Setzen einer Eigenschaft
    // in einem Swing-eigenen Thread durchfuehren. Es wird sich
    // auf ein Runnable gestuetzt, dass durch die Swing-Umgebung
    // in einem eigenen Swing-Thread aufgerufen wird.
    // ***************************************************************************
    // ***************************************************************************


    private void invokeSetValue(final int v)
    { invoke( new Runnable()
                      { @Override public void run() { progressBar_m.setValue(v); } } ); }


    //##############################################################
    ////////////////////////////////////////////////////////////////
    //
    // allgemeine assoziierte Funktionen
    //
    ////////////////////////////////////////////////////////////////


    //***************************************************************************
    /**
     * Uebergibt das Runnable an den Swing-Event-Thread.
     */
    private void invoke(Runnable run)
    {
        try {
            // invokeLater only queues the task, so setValue may be called from any thread, and the
            // bar changes after the call returns. Exceptions thrown later inside the Runnable
            // happen on the event thread and are not caught here.
            SwingUtilities.invokeLater(run);
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
    } // invoke


    //***************************************************************************
    /**
     * ProgressWindow Active
     */
    public void open()
    {   // Fenster auf dem Bildschirm zentrieren
        // Centred before it is shown, so the window appears in its final place.
        ACSwingUtilities.center(this);
        setVisible(true);
    } // open


    //***************************************************************************
    /**
     * ProgressWindow inActive
     */
    public void close()
    {
        setVisible(false);
        // dispose releases the native window resources after hiding.
        dispose();
    } // close

} // ACProgressWindow

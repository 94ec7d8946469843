/*
 * Base for the laser control windows: a frame with a read-only, auto-scrolling text area that
 * receives plain messages through log and logger records through LogWindowHandler. Subclasses
 * build their content and then call finishWindowCreation, which sizes and shows the frame, routes
 * the close button to onClose and starts a timer that calls update every 200 ms on the event
 * thread. Both writers lock on the text area and trim its oldest quarter once it passes a million
 * characters.
 */
package de.ralvimex.lasercontrol;

import de.ralvimex.std.gui.ACSwingUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;

public abstract class LaserControlWindow
{
    public JFrame frame = new JFrame();
    public JTextArea outputArea;

    private static final int        MAX_DOCUMENT_LENGTH = 1000000;
    private static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss.SSS");

    final static int UPDATE_INTERVAL = 200;
    Timer timer;


    protected LaserControlWindow(String title, int rows)
    {
        frame.setTitle(title);
        outputArea = new JTextArea();
        outputArea.setEditable(false);
        outputArea.setColumns(80);
        outputArea.setRows(rows);
        // ALWAYS_UPDATE moves the caret, and so the view, to new text even when that text is
        // appended from threads other than the event thread.
        DefaultCaret     caret  = (DefaultCaret)(outputArea.getCaret());
        caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
    }

    public JComponent getLaserControlWindowContent()
    {
        JScrollPane scroller=new JScrollPane(outputArea);
        scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        return scroller;
    }

    /**
     * Call this after the content is in the frame. The packed size becomes the minimum size, so
     * the window can grow but never shrink below its first layout.
     */
    public void finishWindowCreation()
    {
        frame.pack();
        Dimension minimumSize = frame.getSize();
        frame.setMinimumSize(minimumSize);
        frame.setResizable(true);

        // Closing the window does nothing by itself; onClose decides what happens.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                onClose();
            }
        });

        ACSwingUtilities.center(frame);
        frame.setVisible(true);

        timer = new Timer(UPDATE_INTERVAL, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                update();
            }
        });

        timer.start();
    }

    protected abstract void onClose();
    protected abstract void update();

    public static class LogWindowHandler extends Handler
    {
        JTextArea outputArea;
        boolean stopLogging;

        public LogWindowHandler(Level logLevel, JTextArea outputArea) {
            setLevel(logLevel);
            this.outputArea = outputArea; }

        @Override
        public void publish(LogRecord record) {
            if (stopLogging) return;
            // Filters again by this handler's level, e.g. a FINE record is dropped when the level
            // is INFO.
            if (record.getLevel().intValue() < getLevel().intValue()) return;

            // Shares the text area lock with log, so trimming and appending from several threads
            // do not interleave. Example: at 1,000,001 characters the first 250,000 are removed
            // before the new line is added.
            synchronized (outputArea) {
                Document doc    =             outputArea.getDocument();
                int      length = doc.getLength();
                if (length > MAX_DOCUMENT_LENGTH) {
                    try { doc.remove(0, length / 4); }
                    catch (BadLocationException e) {} }
                outputArea.append(TIMESTAMP_FORMAT.format(System.currentTimeMillis()) + ": " + record.getMessage() + '\n');
                outputArea.setCaretPosition(outputArea.getDocument().getLength()); }}

        @Override
        public void flush() {}

        @Override
        public void close() {}

        /**
         * Permanently silences this handler; no method here turns logging back on.
         */
        public void stopLogging() {
            stopLogging = true; }}


    /**
     * Appends the message without a timestamp, and does nothing when the text area is missing.
     */
    public void log(String message)
    {
        if (outputArea == null) return;
        synchronized (outputArea) {
            Document doc    =             outputArea.getDocument();
            int      length = doc.getLength();
            if (length > MAX_DOCUMENT_LENGTH) {
                try { doc.remove(0, length / 4); }
                catch (BadLocationException e) {} }
            outputArea.append(message + '\n');
            outputArea.setCaretPosition(outputArea.getDocument().getLength());
        }
    }


    /**
     * Clears both fields after releasing them, so a second call does nothing.
     */
    public synchronized void    terminate()
    {
        if (frame != null)
        {
            frame.dispose();
            frame = null;
        }

        if (timer != null)
        {
            timer.stop();
            timer = null;
        }
    }

}

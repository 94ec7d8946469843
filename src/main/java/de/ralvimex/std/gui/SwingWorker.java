/*
 * Runs construct() on a new thread, then queues finished() on the event thread.
 */
package de.ralvimex.std.gui;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on its own thread and then finished() on the event thread.
 */
public abstract class SwingWorker
{
    /**
     * Does the work; runs on the worker thread.
     */
    public abstract Object construct();


    /**
     * Called on the event dispatching thread after construct() has returned or thrown.
     */
    public void finished()
    {
    }


    /**
     * Starts the worker thread.
     */
    public void start()
    {
        new Thread(new Runnable() {
            public void run() {
                try {
                    construct();
                }
                finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            finished();
                        }
                    });
                }
            }
        }).start();
    }
}

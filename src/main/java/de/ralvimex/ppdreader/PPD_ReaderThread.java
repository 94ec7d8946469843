/*
 * Parses a PPD from a LineNumberReader on a separate low-priority thread and reports progress as
 * ReaderEvents. start launches the thread once. run builds and parses the PPD, forwarding parser
 * warnings and errors as events. run then always sends FINISHED, and sends PPD only when a PPD
 * object exists and no stop was requested. stop sets a flag that the parser polls through
 * ParserLoopExiter. Every event is delivered on the Swing event thread via invokeLater, so
 * listeners never run on the parser thread.
 */
package de.ralvimex.ppdreader;

import de.ralvimex.ppd.DefaultKeywordComparer;
import de.ralvimex.ppd.ExitParserLoop;
import de.ralvimex.ppd.PPD;
import de.ralvimex.ppd.PPDException;
import de.ralvimex.ppd.PPDExceptionInterface;
import de.ralvimex.ppd.PPDFatalExceptionInterface;

import java.io.LineNumberReader;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * This class implements a parser for PPDs as a thread.
 */
class PPD_ReaderThread implements Runnable {

   private final static String rcsID = "$Id: PPD_ReaderThread.java,v 1.2 2000-08-14 13:21:05 dev2 Exp $";
 
    /** 
      * List of all listeners.
      */
   private volatile EventListenerList  listenerList    = new EventListenerList();

    /** 
      * Needed for ppd creation.
      */
   private LineNumberReader reader = null;

    /**
      * PPD creation result.
      */
   private volatile PPD ppd = null;

    /** 
      * The parser thread.
      */
   private volatile Thread thread = null;
   
    /**
      * If set to TRUE, the thread will terminate.
      */
   private volatile Boolean threadStop = Boolean.FALSE;
   
   
    /** 
      * Runs thread.
      * Do NOT call this directly! Use <tt>start()</tt> instead.
      */
   @Override
   public void run() {
      // Resets the flag and the result at the start of a run, so stale values are not left from
      // before it.
      threadStop = Boolean.FALSE;
      ppd = null;
      fireActionPerformed(new ReaderEvent(this, ReaderEvent.ACTION_READER_STARTED, ""));
      try { 
         // If the constructor throws, ppd stays null and no PPD event follows. If only parse()
         // throws, ppd is already set, so the ERROR event can still be followed by a PPD event.
         ppd = new PPD(
            reader,
            new PPDExceptionInterface() {
               @Override
               public void handlePPDException(PPDException error) throws PPDException {
                  // Exceptions implementing PPDFatalExceptionInterface become ERROR events and all
                  // others WARNING events. The handler does not rethrow, and the event source here
                  // is the anonymous handler object.
                  fireActionPerformed(new ReaderEvent(
                     this,
                     (error instanceof PPDFatalExceptionInterface)
                        ? ReaderEvent.ACTION_READER_ERROR
                        : ReaderEvent.ACTION_READER_WARNING,
                     error.getMessage()
                  ));
               }
            },
            new DefaultKeywordComparer(),
            new ParserLoopExiter(),
            true);
         ppd.parse();
      } catch (Exception e) {
         fireActionPerformed(new ReaderEvent(this, ReaderEvent.ACTION_READER_ERROR,  e.getMessage()));
      }
      fireActionPerformed(new ReaderEvent(this, ReaderEvent.ACTION_READER_FINISHED, ""));
      // A stop requested during parsing suppresses the PPD event, but FINISHED is still sent.
      if ((ppd != null) && !threadStop) fireActionPerformed(new ReaderEvent(this, ReaderEvent.ACTION_READER_PPD, ""));
   }
   

    /**
      * Starts parser thread.
      */
   void start(LineNumberReader reader) {
      // thread is never set back to null, so only the first call starts a parse and later calls
      // are ignored, even after the run has ended.
      if (thread == null) {
         this.reader = reader;
         thread = new Thread(this);
         // Priority 2 is below Thread.NORM_PRIORITY (5), which keeps the parser behind the UI
         // thread.
         thread.setPriority(2);
         thread.start();
      }
   }
   

    /** 
      * Stops parser thread. 
      */
   void stop() {
      // STOPPED is sent whether or not a parse is running.
      synchronized(threadStop) {
         threadStop = Boolean.TRUE;
         fireActionPerformed(new ReaderEvent(this, ReaderEvent.ACTION_READER_STOPPED, ""));
      }
   }


    /** 
      * Adds a <code>ReaderEvent</code> listener.
      */
   void addReaderListener(ReaderListener listener) {
      listenerList.add(ReaderListener.class, listener);
   }


    /** 
      * Removes a <code>ReaderEvent</code> listener.
      */
   void removeReaderListener(ReaderListener listener) {
      listenerList.remove(ReaderListener.class, listener);
   }


    /** 
      * Returns parsed PPD. 
      */   
   PPD getPPD() {
      return ppd; 
   }


    /** 
      * Dispatches parser events to the thread's <code>ReaderListener</code>s.
      */
   private void fireActionPerformed(final ReaderEvent re) {
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            Object[] listeners = listenerList.getListenerList();
            // Walks the class/listener pairs from last to first, so the most recently added
            // listener is notified first.
            for (int i = listeners.length - 2; i >= 0; --i) {
               if (listeners[i] == ReaderListener.class)  ((ReaderListener)listeners[i+1]).actionPerformed(re);
            }
         }
      });
   }


    /**
      * Check for stopping parser.
      */
   private class ParserLoopExiter implements ExitParserLoop {
   
      private final String rcsID = "$Id: PPD_ReaderThread.java,v 1.2 2000-08-14 13:21:05 dev2 Exp $";
   
      @Override
      public boolean exitParseLoop() {
         // Called by the parser to ask whether stop() has set the flag.
         synchronized(threadStop) {
            return threadStop.booleanValue();
         }
      }      
   }
}

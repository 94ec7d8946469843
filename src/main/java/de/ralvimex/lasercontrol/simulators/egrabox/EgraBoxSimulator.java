package de.ralvimex.lasercontrol.simulators.egrabox;

import de.ralvimex.lasercontrol.LaserControlWindow;
import de.ralvimex.lasercontrol.Logging;
import de.ralvimex.lasercontrol.requests.LaserControlRequest;

import java.io.IOException;
import java.util.LinkedList;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Main class of the EGRA-Box-Simulator.
 */

public class EgraBoxSimulator
{
  /** max loglevel to write messages to logfile */
  public static final Level LOG_FILE_LEVEL = Level.WARNING;
  /** max loglevel to write messages to logwindow */
  public static final Level LOG_WINDOW_LEVEL = Level.WARNING;
  /** The one and only instance of this class. */
  public volatile static EgraBoxSimulator theInstance;
  /** The socket server listening and accepting connections from the host */
  private static EgraBoxSimulatorSocketServer mySocketServer;
  /** Processes commands from host */
  private static EgraBoxSimulatorProcessor myProcessor;
  /** Sends messages back to the host */
  private static volatile EgraBoxSimulatorResponder myResponder;
  /** Calculates and stores the image */
  private static EgraBoxSimulatorEngraver myEngraver;
  /** Wrapper for the state of the EgraBox. */
  public static EgraBoxSimulatorState myState;
  /** Shows the actual status and state in a window. */
  public static EgraBoxSimulatorWindow myWindow;
  /**
   * Logger for writing messages to the log file and the log window.
   */
  public Logger logger;
  /**
   * Used as the time base for relative timings.
   */
  public static long startTime = System.currentTimeMillis();
  /**
   * Set this if terminate() should also close the window. If not set,
   * the user has to close the window.
   */
  protected volatile boolean closeWindow;
  public LaserControlWindow.LogWindowHandler logWindowHandler;
  public Handler logFileHandler;

  /**
   * Private constructor, use getInstance().
   */
  private EgraBoxSimulator() throws IOException
  {
    // Make this a singleton class.
    theInstance = this;
    // theInstance is assigned before this line, so the components' constructors, which call
    // getInstance(), get this object back and don't build a second one. The state and window must
    // exist before the components and the log window handler that use them.
    myState = new EgraBoxSimulatorState();
    myWindow = new EgraBoxSimulatorWindow();
    // Prepare the logging mechanism
    try
    {
      // Set up our own logger in addition to LaserControl's logger.
      // Log to a file and to our own window.
      logFileHandler = new FileHandler("/tmp/EgraBoxSimulator.log", true);
      logFileHandler.setFormatter(new SimpleFormatter());
      logFileHandler.setLevel(LOG_FILE_LEVEL);
      logger = Logger.getLogger(getClass().getName());
      // Messages from this logger go only to the file and the window below, not to the parent
      // handlers.
      logger.setUseParentHandlers(false); // do not use the default logger for this class
      logger.addHandler(logFileHandler);
      logWindowHandler = new LaserControlWindow.LogWindowHandler(LOG_WINDOW_LEVEL, myWindow.outputArea);
      logger.addHandler(logWindowHandler);
    }
    catch (SecurityException e)
    {
      // The application must have writing permission to its log directory. Can't work else.
      throw new IllegalStateException("SecurityException while initializing logger.");
    }

    // Set up the components: engraver, responder, processor, and socket server.
    myEngraver = new EgraBoxSimulatorEngraver();
    // The socket server starts last, so a host connection is accepted only after the engraver,
    // responder and processor threads are running.
    myEngraver.start();
    myResponder = new EgraBoxSimulatorResponder();
    myResponder.start();
    myProcessor = new EgraBoxSimulatorProcessor();
    myProcessor.start();
    mySocketServer = new EgraBoxSimulatorSocketServer(this);
    mySocketServer.start();
  }

  /**
   * Starts everything up and shows the window.
   */
  public static EgraBoxSimulator getInstance()
  {
    // Only the first call builds the simulator and waits one second. Later calls return the
    // existing instance at once.
    if (theInstance == null)
    {
      try
      {
        new EgraBoxSimulator();
      }
      catch (IOException e)
      {
        // theInstance is already set when the constructor throws, so terminate() gets past its
        // null check. Its null checks skip the components that were never created.
        Logging.getLogger().severe("IOerror during initialization: " + e);
        EgraBoxSimulator.terminate();
      }

      // Give other threads some time to start up:
      try
      { Thread.sleep(1000L); }
      catch (Exception e) { }
    }

    // This is null only after terminate() cleared it, and terminate() does that only when
    // closeWindow is set.
    return theInstance;
  }


  /**
   * Returns the processor thread.
   */
  public EgraBoxSimulatorProcessor getProcessor()
  {
    return myProcessor;
  }

  /**
   * Returns the responder thread.
   */
  public static EgraBoxSimulatorResponder getResponder()
  {
    return myResponder;
  }

  /**
   * Terminates everything, and closes the window if closeWindow is set.
   */
  public static void terminate()
  {
    // There is nothing to stop if the simulator was never built or was already closed along with
    // its window.
    if (theInstance == null)
      return;

    // The server is stopped and joined first, so no new connection is accepted while the rest
    // shuts down.
    if (mySocketServer != null)
    {
      mySocketServer.terminate();
      try { mySocketServer.join(); } catch (InterruptedException e) { }
    }
    // This uses the same lock as setConnection(), so checking and clearing the connection can't
    // interleave with a registration.
    synchronized (theInstance)
    {
      if (theInstance.connection != null)
      {
        theInstance.connection.terminate();
        theInstance.connection = null;
      }
    }
    if (myResponder != null)
      myResponder.terminate();
    if (myProcessor != null)
      myProcessor.terminate();
    if (myEngraver != null)
      myEngraver.terminate();

    if (myState != null)
    {
      try { myState.closeImage(); } catch (IOException e) { }
    }
    // theInstance is cleared only on this branch. Otherwise it stays set and getInstance() keeps
    // returning the stopped simulator.
    if (myWindow != null && theInstance.closeWindow)
    {
      if (theInstance.logWindowHandler != null)
        theInstance.logWindowHandler.stopLogging();
      myWindow.terminate();
      theInstance = null;
    }
    else if (theInstance.logger != null)
      theInstance.logger.info("Please close the window to end the LaserControl application.");
  }

  /**
   * One and only socket connection with the host.
   */
  private volatile EgraBoxSimulatorConnection connection;

  /**
   * Sets this simulator's current connection to the host.
   */
  protected boolean setConnection(EgraBoxSimulatorConnection con)
  {
    // Null always clears the connection and returns true. A non-null connection is taken only when
    // none is set; a second one is refused with false.
    synchronized (this)
    {
      if (con == null)
        connection = null;
      else if (connection == null)
        connection = con;
      else
        return false;

      return true;
    }
  }

  /**
   * Retrieve the connection from this simulator. May return null, if
   * we don't have a connection to the host.
   */
  protected EgraBoxSimulatorConnection getConnection()
  { return connection; }


  /*
   * Request-Queues
   */

  private LinkedList<LaserControlRequest> inputRequestQueue = new LinkedList<LaserControlRequest>();
  private LinkedList<LaserControlRequest> outputRequestQueue = new LinkedList<LaserControlRequest>();

  /**
   * Callers must synchronize on the returned list. Consumers wait() on it and producers notify()
   * on it after adding.
   */
  public static LinkedList<LaserControlRequest> getInputRequestQueue()
  { return getInstance().inputRequestQueue; }

  public static LinkedList<LaserControlRequest> getOutputRequestQueue()
  { return getInstance().outputRequestQueue; }

}

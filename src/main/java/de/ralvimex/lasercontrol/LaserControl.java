package de.ralvimex.lasercontrol;

import de.ralvimex.lasercontrol.requests.EGRATaskThread;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.libartcom.CppsProtect;
import de.ralvimex.libartcom.DirAcces;
import de.ralvimex.libartcom.LibArtCom;
import de.ralvimex.std.ArtCom;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Das ist die Hauptklasse für den LaserControl. Bei der Initialisierung werden
 * die anderen Klassen gestartet und u.U. Kommandozeilen-Argumente bearbeitet.
 * Anschließend die Hauptschleife des LaserControl.
 *
 * @see LoggingLaserControl
 */
public class LaserControl
{
  private static LaserControl instance;
  private Machine machine;
  private CommandService commandService;
  private Logger log;
  private MachineStatus machineStatus;
  private Configuration configuration;

  private static String msgSection = "LaserControl";

  /**
   * Dieses Flag kommt von dem Kommandozeilen-Argument "-simulateEgra"
   */
  private static boolean simulateEgra;

  /**
   * Das Flag kommt von der Kommandozeilen-Option "-logEgra"
   */
  protected static boolean logEgra;

  /**
   * Das Flag kommt von der Kommandozeilen-Option "-logCmdConn"
   */
  protected static boolean logCmdConn;

  /**
   * Das Flag kommt von der Kommandozeilen-Option "-simulateBeckhoff"
   */
  private static boolean simulateBeckhoff;

  /**
   * Der String kommt von der Kommandozeilen-Option "-beckhoffHostname"
   */
  private static String beckhoffHostname;

  public static final int SOCKET_TIMEOUT = 500;

  private volatile boolean terminating;

  /**
   * Wenn dieses Flag gesetzt ist, wird das Programm beendet. Es wird von der
   * Hauptschleife in main geprüft.
   */
  public volatile static boolean terminate;
  private static boolean initializationFinished;

  /**
   * Sets the static instance first, so getInstance works even if a later step fails. Any failure
   * ends in terminate(), which sets the terminate flag so main skips initialize().
   * LoggingLaserControl must already exist, since terminate() casts Logging.getInstance() to it.
   */
  public LaserControl(String[] args)
  {
    instance = this;

    try
    {
      log = Logging.getLogger();

      log.info("LaserControl started. Initializing...");

      EgraBox.killAllEgraBoxServers();
      commandService = new CommandService();
      machineStatus = MachineStatus.getInstance();
      configuration = Configuration.getInstance();
      if (simulateEgra)
        EgraBoxSimulator.getInstance();

      machine = Machine.getInstance(simulateEgra, logEgra, simulateBeckhoff,
              beckhoffHostname);
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();

      String msg = "Error during initialization. Terminating now...";
      if (log != null)
        log.severe(msg);
      else
        System.out.println(msg);

      // Set before terminate() so getInitializationFinished reports true even on a failed start.
      initializationFinished = true;
      terminate();
    }
  }

  /**
   * Es darf immer nur eine Instanz des LaserControl laufen, daher wird die
   * Datei LaserControl.lck im bitsdat-Verzeichnis verschlossen.
   */
  static FileOutputStream lockedStream;
  private static FileLock laserControlLock;

  /**
   * tryLock returns null, not an exception, when another process holds the lock. The stream and
   * lock stay in static fields and are never released in this class, so the lock lasts until the
   * process ends.
   */
  private static boolean aquireLock()
  {
    String bitsdat = ArtCom.getBitsdatPath();
    String lockfile = bitsdat + "LaserControl.lck";
    try
    {
      lockedStream = new FileOutputStream(lockfile);
      laserControlLock = lockedStream.getChannel().tryLock();
    }
    catch (IOException ex)
    {
      System.err.println("Error while trying to get a lock on "
              + lockfile + ": " + ex);
      return false;
    }

    if (laserControlLock == null)
    {
      System.err.println(
              "Can't aquire lock on "
              + lockfile
              + ". It seams, another instance is already running.");
      return false;
    }
    else
      return true;
  }

  /**
   * Parse command-line options and set global properties accordingly.
   */
  private static void parseOptions(String[] args)
  {
    for (int i = 0; i < args.length; i++)
    {
      if (args[i].equals("-simulateEgra"))
        simulateEgra = true;
      else if (args[i].equals("-logEgra"))
        logEgra = true;
      else if (args[i].equals("-logCmdConn"))
        logCmdConn = true;
      else if (args[i].equals("-simulateBeckhoff"))
        simulateBeckhoff = true;
      else if (args[i].equals("-beckhoffHostname"))
      {
        // A missing host ends the process in printUse; otherwise the next argument is taken as the
        // host and skipped by i++.
        if (i + 1 >= args.length)
          printUse();
        else
          beckhoffHostname = args[i + 1];
        i++;
      }
      else if (args[i].equals("-?"))
        printUse();
      else if (args[i].equals("-help"))
        printUse();
      else
      {
        System.err.println("Unknown option: " + args[i]);
        printUse();
      }
    }
  }

  /**
   * Print a use message and exit.
   */
  private static void printUse()
  {
    System.err.println(
            "[options]\n"
            + "-simulateEgra\n"
            + "    Starts the simulation of the EgraBox. Use this option if\n"
            + "    you don't have a physical EgraBox.\n"
            + "    This option will cause a window to be opened to display the\n"
            + "    current state of the simulated EgraBox.\n"
            + "-logEgra\n"
            + "    If this flag is set, the EgraBoxServer will log activity to\n"
            + "    the file " + EgraBox.LOGFILE + "\n"
            + "-logCmdConn\n"
            + "    If this flag is set, the CommandConnection will write logfiles\n"
            + "    about the commands received from the FlexoManager.\n"
            + "-simulateBeckhoff\n"
            + "-beckhoffHostname <HOST>\n"
    );

    // Every path into printUse ends the process, so -?, -help and unknown options never reach
    // startup.
    System.exit(-1);
  }

  public static LaserControl getInstance()
  {
    return instance;
  }

  /**
   * Starts the termination of the LaserControl. This runs only once, further
   * calls return immediately.
   *
   * @param emergency true, when the termination is caused by an 'emergency
   * stop'.
   * @param reason If not null, the message describing the reason for the
   * termination.
   */
  public synchronized void terminate(boolean emergency, Message reason)
  {
    // When termination was started, don't start another round.
    if (terminating)
      return;

    // Set under the monitor, so the rest of this method runs at most once.
    terminating = true;

    if (simulateEgra
            && EgraBoxSimulator.theInstance != null
            && EgraBoxSimulator.theInstance.logger != null)
      EgraBoxSimulator.theInstance.logger.severe("terminating...");

    // Zunächst mal alle anderen EGRA-Befehle beenden
    EGRATaskThread.terminateAll();

    // Shutdown order is EGRA tasks, machine, command service, logging, then simulator. machine and
    // commandService are null if the constructor failed.
    if (machine != null)
      machine.terminate(emergency, reason);

    if (commandService != null)
      commandService.terminate();

    ((LoggingLaserControl) Logging.getInstance()).terminate();

    EgraBoxSimulator.terminate();

    // Set last, so the main loop ends only after everything above has shut down; main's own
    // terminate() call then returns at once.
    terminate = true;
  }

  public synchronized void terminate()
  {
    terminate(false, null);
  }

  public static boolean getInitializationFinished()
  {
    return initializationFinished;
  }

  /**
   * Initializes the command service and the machine.
   */
  private void initialize() throws Exception
  {
    if (simulateEgra)
      EgraBoxSimulator.getInstance().logger.
              warning("Initializing commandService...");

    commandService.initialize(); // might throw an exception
    // to terminate the program.

    if (simulateEgra)
      EgraBoxSimulator.getInstance().logger.warning("Initializing machine...");

    machine.initialize(); // might throw an exception
    // to terminate the program.

    if (simulateEgra)
      EgraBoxSimulator.getInstance().logger.warning("Initialization finished.");
  }

  private static void shutdown()
  {
    // Reached from the JVM shutdown hook. A false flag means shutdown came from outside; setting
    // it ends the main loop, which then calls terminate().
    if (!terminate)
    {
      System.err.println("Program termination started. (Possibly we got"
              + " a SIGTERM, SIGINT, or SIGHUP signal.)");

      terminate = true;
    }

    // Auf die Threads des LaserControl warten, insgesamt höchstens
    // SHUTDOWN_TIMEOUT ms.
    Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
    Thread[] threadArray = threadSet.toArray(new Thread[threadSet.size()]);
    long countDown = SHUTDOWN_TIMEOUT / 1000;
    long start = System.currentTimeMillis();
    for (int i = 0; i < threadArray.length; i++)
    {
      Thread t = threadArray[i];
      String tName = t.getName();
      // Waits only for LaserControlThread instances, "main" and "BeckhoffReadThread"; the hook
      // thread itself is none of these.
      if (tName == null
              || (!(t instanceof LaserControlThread)
              && !tName.equals("main")
              && !tName.equals("BeckhoffReadThread")))
        continue;

      long now = System.currentTimeMillis();
      // Checked before joining because join(0) would wait without limit; past this check the
      // remaining timeout is always at least 1 ms.
      if (now - start >= SHUTDOWN_TIMEOUT)
      {
        System.err.println("Timeout reached during shutdown.");
        System.err.println("Not waiting any more for threads to finish.");
        return;
      }

      // Prints only when the whole seconds left drop. Example: 1200 ms elapsed -> 3800 / 1000 = 3
      // < 5, so "Waiting up to 3 seconds".
      long secondsLeft = (SHUTDOWN_TIMEOUT - (now - start)) / 1000;
      if (secondsLeft < countDown)
      {
        System.err.println("Waiting up to " + secondsLeft
                + " seconds for threads to finish.");
        countDown = secondsLeft;
      }

      long timeout = SHUTDOWN_TIMEOUT - (now - start);
      try
      {
        t.join(timeout);
      }
      catch (InterruptedException ex)
      {
        System.out.println("Timeout while waiting " + timeout
                + " ms for thread " + tName);

        return;
      }
    }
  }

  /**
   * Parses the command-line options, acquires the lock, checks the license,
   * registers the shutdown hook and initializes the program. Then waits until
   * the program is to be terminated.
   */
  public static void main(String[] args)
  {
    DirAcces.umask(0);

    // Options are parsed before the lock is taken, so -help exits without the lock. Exit codes: 2
    // for no lock, 1 for no license, 99 for a failed initialize, -1 from printUse.
    parseOptions(args);

    // Check file-lock. Exit system if not aquired.
    if (!aquireLock())
    {
      System.err.println("Can't start up without getting the lock.");
      System.exit(2);
    }

    LibArtCom.getInstance();

    if (!CppsProtect.CheckPackage("ACESYS"))
    {
      System.err.println(
              "No license to execute LaserControl!");
      System.exit(1);
    }

    // Register a shutdown hook before starting the later threads.
    Runtime.getRuntime().addShutdownHook(
            new Thread("LaserControlShutdownHook")
            {
              @Override
              public void run()
              {
                // Registered before the constructors run, so System.exit and JVM-handled signals
                // still reach shutdown(), which waits at most SHUTDOWN_TIMEOUT ms in total.
                shutdown();
              }
            });

    // Dieser Constructor setzt die Instance...
    new LoggingLaserControl();

    // Dieser Constructor setzt die Instance...
    new LaserControl(args);

    // The flag is already true here if the LaserControl constructor failed, and initialize() is
    // then skipped.
    if (!terminate)
      try
      {
        instance.initialize();
      }
      catch (Exception ex)
      {
        // Ignore this. Terminate method was called.
        if (ex instanceof InterruptedException && terminate)
          ;
        else
        {
          instance.log.log(Level.SEVERE, "Initialization failed. Terminating...", ex);
          String msg = "Error during initialization. Forcing program termination.";
          System.err.println(msg);

          ArtCom.setShutdownReason(ex, msg);

          terminate = true;
          ex.printStackTrace();

          System.exit(99);
        }
      }

    initializationFinished = true;

    // Polls the flag every TERMINATION_LOOP_CYCLE (100) ms. Interrupts are ignored, so only the
    // flag ends the loop.
    while (!terminate)
    {
      try
      {
        Thread.sleep(TERMINATION_LOOP_CYCLE);
      }
      catch (InterruptedException ex)
      {
      }
    }

    // Returns at once if terminate() already ran; otherwise it covers the case where only the
    // static flag was set.
    instance.terminate();
  }

  static final int TERMINATION_LOOP_CYCLE = 100;
  /**
   * Total budget in ms for waiting on all threads in shutdown(), not per thread.
   */
  static final long SHUTDOWN_TIMEOUT = 5000;
}

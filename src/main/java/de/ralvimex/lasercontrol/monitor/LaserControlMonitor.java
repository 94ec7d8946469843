/*
 * Starts the monitor, connects it over a socket to the laser server and keeps a shared StatusInfo
 * current from the text lines the server sends. main builds the single instance, whose constructor
 * parses options, opens the window, routes this class's log to the window's log area and then
 * connects. createSocketConnection starts a MonitorStatusReader thread on the socket and sends one
 * StatusInterval command. The reader feeds each line into status until the stream ends. The static
 * terminate flag links the threads: main polls it and calls terminate() once it is set.
 */
package de.ralvimex.lasercontrol.monitor;

import de.ralvimex.lasercontrol.CommandService;
import de.ralvimex.lasercontrol.LaserControlThread;
import de.ralvimex.lasercontrol.LaserControlWindow;
import de.ralvimex.lasercontrol.Logging;
import de.ralvimex.lasercontrol.StatusInfo;
import de.ralvimex.libartcom.DirAcces;
import de.ralvimex.libartcom.LibArtCom;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Main class of the Laser Control Monitor application.
 */
public class LaserControlMonitor {

	private static LaserControlMonitor instance;

	private static String server = "localhost";

	private static int PORT = CommandService.PORT;

	private static MonitorWindow myWindow;

	protected StatusInfo status;

	/**
	 * Order matters: parseOptions must run before createSocketConnection so a -server value is
	 * used, and the static log must be set up first because the connection code writes to it.
	 */
	public LaserControlMonitor(String[] argv) {

		status = new StatusInfo(true);

		parseOptions(argv);

		LibArtCom.getInstance();
		myWindow = new MonitorWindow(this);

		// Init logging
		log = Logger.getLogger(this.getClass().getName());
		log.setUseParentHandlers(false); // only my log window="logwindow"
		logWindowHandler = new LaserControlWindow.LogWindowHandler(LOG_WINDOW_LEVEL,
				myWindow.outputArea);
		log.addHandler(logWindowHandler);
		
		createSocketConnection();
	}

	public static final Level LOG_WINDOW_LEVEL = Level.WARNING;

	
	/**
	 * Sent negated, so the command becomes "StatusInterval=-500\n".
	 */
	private static final int STATUS_INTERVAL = 500;
	
	private static Logger log;

	public LaserControlWindow.LogWindowHandler logWindowHandler;

	// static variables for inter thread communication
	public volatile static boolean terminate;

	/**
	 * Per-instance guard so terminate() runs its shutdown steps once; the static terminate flag is
	 * what the threads poll.
	 */
	private boolean terminating;

	/** Reads signal states from server. */
	protected class MonitorStatusReader extends LaserControlThread {

		public MonitorStatusReader(Socket socketIn) throws IOException {
			super("LaserControlMonitor::MonitorStatusReader");
			is = socketIn.getInputStream();
			socket = socketIn;
		}

		public void run() {
			BufferedReader br = null;
			try {
				// If the encoding is missing, br stays null, but terminate is set, so the loop
				// below is skipped and br is never read.
				InputStreamReader isr = new InputStreamReader(is, "ISO8859-15");
				br = new BufferedReader(isr);
			} catch (UnsupportedEncodingException e) {
				String msg = "Unsupported encoding in LaserControlMonitor::MonitorStatusReader: "
						+ e;
				Logging.getLogger().warning(msg);
				terminate = true; // terminate monitor
			}

			// The loop ends on the terminate flag, end of stream (null line) or an IO error; a
			// socket timeout only retries the read.
			while (!terminate) {
				try {
					String line = br.readLine();
					if (terminate || line == null)
						break;
					line = line.trim();
					if (line.length() == 0) {
						continue;
					}
					try {
						// Each nonblank trimmed line updates the shared status; a line that fails
						// to parse is logged and skipped without ending the loop.
						LaserControlMonitor.this.status.update(line);
					} catch (ParseException e) {
						String msg = e.getMessage();
						Logging.getLogger().warning(msg);
					}
				} catch (SocketTimeoutException e) {
					continue;
				} catch (IOException e) {
					String msg = "Unexpected IO error in LaserControlMonitor::MonitorStatusReader: "
							+ e;
					Logging.getLogger().warning(msg);
					break;
				}
			}
			// The reader closes the connection itself once it stops, so a server disconnect also
			// releases the socket.
			LaserControlMonitor.this.closeSocketConnection();
		}
	}

	protected MonitorStatusReader statusReader;

	protected Socket socket;
	private BufferedOutputStream writer;


	/**
	 * For example "-server host1" sets server to host1; "-?", "-help", an unknown option or
	 * "-server" with no value prints usage and exits with status 1.
	 */
	private void parseOptions(String argv[]) {
		for (int i = 0; i < argv.length; i++) {
			if (argv[i].equals("-?")) {
				printUse();
			} else if (argv[i].equals("-help")) {
				printUse();
			} else if( argv[i].equals("-server")){
				i++;
				if( argv.length <= i ){
					System.err.println( "Option -server needs a parameter!");
					printUse();
				} else {
					server = argv[i];
				}
			} else {
				System.err.println("Unknown option: " + argv[i]);
				printUse();
			}
		}
	}


	private void printUse() {
		System.err.println("[options]");
		System.err.println("-server  The server to connect to. Default: localhost.");
		System.exit(1);
	}

	public static LaserControlMonitor getInstance() {
		return instance;
	}

	/**
	 * Closes the socket before stopping the reader and the window; main calls this again after its
	 * loop, and that second call returns at once.
	 */
	public synchronized void terminate() {
		if (terminating)
			return; // already called
		terminating = true;
		closeSocketConnection();
		if (statusReader != null)
			statusReader.terminate();
		if (myWindow != null) {
			logWindowHandler.stopLogging();
			myWindow.terminate();
		}

		terminate = true;

	}

	/**
	 * Creates the socket connection to the laser for sending commands and
	 * receiving status information.
	 */
	protected void createSocketConnection() {
		// The null check sits inside the lock so concurrent callers open at most one connection;
		// on any failure socket is reset to null.
		synchronized (this) {
			if (socket == null) {
				try {
					socket = new Socket(server, PORT);
					socket.setTcpNoDelay(true); // no lentency
					writer = new BufferedOutputStream(socket.getOutputStream());

					statusReader = new MonitorStatusReader(socket);
					statusReader.start();

					String command = "StatusInterval="
							+ (-STATUS_INTERVAL) + "\n";

					// Uses the same ISO8859-15 encoding that the reader uses for incoming lines.
					writer.write(command.getBytes("ISO8859-15"));
					writer.flush();

					log.warning("Connected to " + server + ":" + PORT);

				} catch (UnknownHostException e) {
					log.severe("Unknow server name '" + server + "'. " + e);
					socket = null;
				} catch (IOException e) {
					log.severe("Can't create socket for connection to port "
							+ PORT + ". " + e);
					socket = null;
				}
			}
		}
	}

	/**
	 * Closes the socket connection to the server.
	 */
	public void closeSocketConnection() {
		// Quick exit without locking when no connection exists; inside the lock each field is
		// checked again.
		if (socket == null)
			return;
		log.warning("closeSocketConnection(): waiting for synchronization");
		synchronized (this) {
			try {
				if (writer != null) {
					writer.flush();
					writer.close();
				}
			} catch (IOException e) {
			}

			try {
				if (socket != null && socket.isConnected()) {
					socket.shutdownOutput();
					socket.close();
				}
			} catch (IOException e) {
				log.severe("Error when closing socket with connection to port "
						+ PORT + ". " + e);
			}

			// Clearing statusReader and socket lets a later createSocketConnection build a fresh
			// connection.
			if (statusReader != null) {
				statusReader.terminate();
				statusReader = null;
			}

			socket = null;
		}
		log.warning("closeSocketConnection(): finished");
	}

	/**
	 * Program start method.
	 * 
	 * @param argv
	 *            Array commadn line argument with string options.
	 */
	public static void main(String[] argv) {
		DirAcces.umask(0);
		try {
			instance = new LaserControlMonitor(argv);
		} catch (Exception e) {
			// Dont print Exception when interrupted with Terminate=true
			if (!(e instanceof InterruptedException) || !terminate) {
				System.err
						.println("Error during initialization. Exiting.");
				e.printStackTrace();
				System.exit(99);
			}
		}

		// wait for end
		while (!terminate) {
			try {
				Thread.sleep(100); // 0.1s
			} catch (InterruptedException e) {
			}
		}
		instance.terminate();
	}
}

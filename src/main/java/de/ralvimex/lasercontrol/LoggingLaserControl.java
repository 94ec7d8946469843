/*
 * Runs the laser control's logging and serves the log over TCP: the constructor hands the main log
 * file name and rotation count to Logging, then starts two server threads. One server streams the
 * whole current log file to each client and closes the connection. The other starts a
 * ContinuousLogThread per client, which attaches its own StreamHandler to the shared logger until
 * the client disconnects. Running connections are tracked in the connections table so that
 * terminate can stop both servers and every client thread. Separately, static methods attach and
 * detach a per-engraving FileHandler on the same logger, and these calls must come in start/end
 * pairs.
 */
package de.ralvimex.lasercontrol;

import de.ralvimex.std.ArtCom;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.StreamHandler;

public class LoggingLaserControl extends Logging
{
    /**
     * Port for detailed log
     */
    final static int PORT_FULL_LOG = 4002;

    /**
     * Port for continuous log
     */
    final static int PORT_CONTINUOUS_LOG = 4003;

    /**
     * Number of old log files to keep
     */
    final static int KEEP_OLD_LOG_FILES = 9;

    /**
     * The default log file for the laser control
     */
    final static String LOG_FILE = "lasercontrol.log";

    /**
     * The path of the directory for engraving logs
     */
    private static String engravingLogDir = null;

    /**
     * Server providing complete logs
     */
    FullLogSocketServer fullLogSocketServer;

    /**
     * Server providing continuous logs
     */
    ContinuousLogSocketServer continuousLogSocketServer;

    /**
     * Continuous log connections
     */
    Hashtable<ContinuousLogThread, ContinuousLogThread> connections = new Hashtable<ContinuousLogThread, ContinuousLogThread>();

    /**
     * Current engraving log
     */
    private static Handler engravingLogHandler;

    /**
     * Create new logging instance for the laser control.
     * 
     * The ports 4002 and 4003 are opened and server threads are
     * started.
     */
    public LoggingLaserControl()
    {
        // Logging gets the file name and the number of old files to keep, so the base class sets
        // up the shared logger before any server thread can log to it.
        super(LOG_FILE, KEEP_OLD_LOG_FILES);

        // Start full log server
        this.fullLogSocketServer = new FullLogSocketServer();
        // The field is assigned before start, so a server that fails to bind can already reach it
        // through terminate.
        this.fullLogSocketServer.start();

        // Start continuous log server
        this.continuousLogSocketServer = new ContinuousLogSocketServer();
        this.continuousLogSocketServer.start();
    }

    /**
     * Get the engraving log dir.
     *
     * Primarily it is the subdirectory "engravings" of the main log dir,
     * as fallback the main log dir.
     * If it doesn't exist, it is created.
     * A trailing slash is added if missing.
     *
     * @return the current engraving log directory.
     */
    public static String getEngravingLogDir()
    {
        // The directory is chosen once and cached in a static, so later calls never check the disk
        // again, even if the directory is removed meanwhile.
        if (engravingLogDir == null)
        {
            File dir = new File(Logging.getLogDir(), "engravings");
            if (!dir.exists())
            {
                // Only the last path element is created, so the main log directory must already
                // exist or the fallback is used.
                if (dir.mkdir())
                {
                    engravingLogDir = dir.getPath();
                }
                else
                {
                    // Create failed, fallback to main logging dir
                    engravingLogDir = Logging.getLogDir();
                }
            }
            else
            {
                engravingLogDir = dir.getPath();
            }
            // Callers append a file name directly, so the slash is needed. Example, on a system
            // whose separator is "/": a log dir of "logs" gives "logs/engravings", which becomes
            // "logs/engravings/".
            if (!engravingLogDir.endsWith("/"))
            {
                engravingLogDir += "/";
            }
        }
        return engravingLogDir;
    }

    /**
     * Start new engraving log with the given base name.
     *
     * @param filename the base name for the new log
     */
    public static void startEngravingLog(String filename)
    {
        try
        {
            // The file name gets time before date, e.g. base "job1" gives
            // "job1-HH:mm:ss-dd.MM.yyyy.log" with the current values filled in.
            String currentDate = new SimpleDateFormat ("HH:mm:ss-dd.MM.yyyy").format(System.currentTimeMillis());
            String dsn = getEngravingLogDir() + filename + "-" + currentDate + ".log";
            // The second argument false makes the handler overwrite an existing file of the same
            // name instead of appending.
            engravingLogHandler = new FileHandler(dsn, false); // Create log
            engravingLogHandler.setFormatter(new EngravingLogFormatter());
            // From here on every record sent to the shared logger also goes to this file. Only the
            // latest handler is kept in engravingLogHandler, so endEngravingLog must be called
            // before another start.
            logger.addHandler(engravingLogHandler); // Start log
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Ends the current engraving log by removing the handler.
     */
    public static void endEngravingLog()
    {
        if (engravingLogHandler != null)
        {
            // The handler is detached before it is closed, so no record is written to a closed
            // handler.
            logger.removeHandler(engravingLogHandler); // Remove handle
            engravingLogHandler.close();
        }
    }

    /**
     * Server providing current, complete logs
     */
    private class FullLogSocketServer extends LaserControlThread
    {
        FullLogSocketServer()
        {
            super("Logging::FullLogSocketServer");
        }

        /**
         * Streams the log file as it is on disk at this moment to the client in 4096-byte chunks.
         * Records logged afterwards are not included.
         */
        private void sendLogFile(Socket socket) throws IOException
        {
            FileInputStream fis = new FileInputStream(Logging.getLogDir() + LoggingLaserControl.LOG_FILE);
            OutputStream os = socket.getOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of file; it returns 0 only for an empty buffer, which cannot
            // happen with this 4096-byte buffer.
            while ((n = fis.read(buffer)) > 0)
            {
                os.write(buffer, 0, n);
            }
            os.close();
            fis.close();
        }

        public void run()
        {
            ServerSocket serverSocket = null;
            try
            {
                // Open socket
                serverSocket = new ServerSocket(LoggingLaserControl.PORT_FULL_LOG);
            }
            catch (IOException e)
            {
                String msg = "Can't create socket on port '"+LoggingLaserControl.PORT_FULL_LOG+"'.";

                Logging.getLogger().severe(msg + e);

                // Binding the port is required, so the failure is recorded as the reason the laser
                // control shuts down.
                ArtCom.setShutdownReason(e, msg);

                // Critical error: Stop laser control
                LaserControl.terminate = true;
                // Sets the global stop flag and also stops the other server and all connections
                // through the enclosing instance.
                LoggingLaserControl.this.terminate();

                return;
            }

            // accept is given a timeout so that the loop wakes up regularly and sees the terminate
            // flag even when no client connects.
            while (!this.terminate)
            {
                // Server loop
                try
                {
                    // Wait for connection
                    serverSocket.setSoTimeout(LaserControl.SOCKET_TIMEOUT);
                    Socket socket;
                    try
                    {
                        socket = serverSocket.accept();
                    }
                    catch (SocketTimeoutException e)
                    {
                        socket = null;
                    }

                    // Checked after accept returns, so a client accepted during shutdown is not
                    // served.
                    if (this.terminate)
                    {
                        break;
                    }

                    if (socket != null)
                    {
                        // Send complete log
                        this.sendLogFile(socket);
                        // Each client gets one full dump per connection. An IOException is logged
                        // as a warning and the loop keeps serving.
                        socket.close();
                    }
                }
                catch (IOException e)
                {
                    // Error while accepting connection
                    Logging.getLogger().warning("Error while sending the log via port " + LoggingLaserControl.PORT_FULL_LOG + ": " + e);
                }
            }

            // Reached only after a successful bind, so serverSocket is not null here. Errors on
            // close are ignored because the thread is ending.
            try
            {
                serverSocket.close();
            }
            catch (IOException e)
            { }
        }
    }

    /**
     * Server providing continuous logs
     */
    private class ContinuousLogSocketServer extends LaserControlThread
    {
        // Constructor
        ContinuousLogSocketServer()
        {
            super("Logging::ContinuousLogSocketServer");
        }

        // Main method
        public void run()
        {
            // Same accept loop as the full log server, but each client is handed to its own thread
            // instead of being served inline.
            Logging.getLogger().info("ContinuousLogSocketServer is now running...");

            ServerSocket serverSocket = null;
            try
            {
                // Open socket
                serverSocket = new ServerSocket(LoggingLaserControl.PORT_CONTINUOUS_LOG);
            }
            catch (IOException e)
            {
                String msg = "Can't create socket on port '"+LoggingLaserControl.PORT_CONTINUOUS_LOG+"'.";

                Logging.getLogger().severe(msg + e);

                ArtCom.setShutdownReason(e, msg);

                // Critical error: Stop laser control
                LaserControl.terminate = true;
                LoggingLaserControl.this.terminate();

                return;
            }

            while (!this.terminate)
            {
                // Server loop
                try
                {
                    // Wait for connection request
                    serverSocket.setSoTimeout(LaserControl.SOCKET_TIMEOUT);
                    Socket socket;
                    try
                    {
                        socket = serverSocket.accept();
                    }
                    catch (SocketTimeoutException e)
                    {
                        socket = null;
                    }

                    if (this.terminate)
                    {
                        break;
                    }

                    if (socket != null)
                    {
                        // Initialize continuous log
                        // Connection thread will give all log messages to this client
                        socket.setTcpNoDelay(true);
                        // The connection thread registers itself only once its run method starts,
                        // so it is not yet in connections at this point.
                        ContinuousLogThread p = new ContinuousLogThread(LoggingLaserControl.this, socket);
                        p.start();
                        // If shutdown began while the thread was being created, an outer terminate
                        // may already have walked connections without it, so it is stopped here
                        // directly.
                        if (this.terminate)
                        {
                            // Ensure thread will be terminated
                            p.terminate();
                        }
                    }
                }
                catch (IOException e)
                {
                    // Error while accepting connection
                    Logging.getLogger().warning("Error while accepting connection on port " + LoggingLaserControl.PORT_CONTINUOUS_LOG + ": " + e);
                }
            }

            try
            {
                serverSocket.close();
            }
            catch (IOException e)
            { }

            Logging.getLogger().info("Terminating ContinuousLogSocketServer now...");
        }
    }

    /**
     * Thread for each continuous log connection.
     * 
     * One thread for each client. Will be registered for log messages
     * via a stream handler and provide them on demand.
     */
    private class ContinuousLogThread extends LaserControlThread
    {
        /**
         * Kept as the enclosing LoggingLaserControl so that run can register and unregister with
         * it.
         */
        Logging logging;

        OutputStream os;

        InputStream is;

        // Constructor
        public ContinuousLogThread(Logging parent, Socket s)
        {
            super("Logging::ContinuousLogThread");
            this.logging = parent;
            this.socket = s;
            try
            {
                this.os = s.getOutputStream();
                // Reads time out, so the loop in run wakes regularly to flush and to check
                // terminate even if the client sends nothing.
                s.setSoTimeout(LaserControl.SOCKET_TIMEOUT);
                this.is = s.getInputStream();
            }
            catch (IOException e)
            { }
        }

        // Main method
        public void run()
        {
            Logging.getLogger().warning("ContinuousLogThread is now running...");
            ((LoggingLaserControl)this.logging).registerConnection(this);
            // Each client gets its own handler on the shared logger, so every client receives all
            // records from the moment it connects, one per line.
            Handler handler = new StreamHandler(this.os, new SingleLineFormatter());
            Logging.logger.addHandler(handler);
            // Every byte the client sends is read and thrown away. Its only use is to detect a
            // closed connection (-1) or an error, either of which ends the loop.
            while (!this.terminate)
            {
                try
                {
                    // Wait up to 500 ms; end of stream means the client closed the connection
                    if (this.is.read() < 0)
                    {
                        break;
                    }
                }
                catch (SocketTimeoutException e)
                { }
                catch (IOException e)
                {
                    break;
                }
                // a StreamHandler only buffers: hand the client what was logged meanwhile
                handler.flush();
            }
            // Detaching before closing keeps the logger from writing to a closed stream.
            // Unregistering comes last, so terminate can still reach this thread until its cleanup
            // is done.
            logger.removeHandler(handler);
            handler.close();
            this.close();
            try
            {
                this.os.close();
            }
            catch (IOException e)
            { }
            ((LoggingLaserControl)this.logging).unregisterConnection(this);
            Logging.getLogger().info("Terminating ContinuousLogThread now...");
        }
    }

    /**
     * Stops both servers and every registered continuous log client. Server threads also call this
     * after failing to bind.
     */
    public void terminate()
    {
        // The full log server thread can call this before the constructor has created
        // continuousLogSocketServer, so each field may still be null.
        if (this.fullLogSocketServer != null)
        {
            this.fullLogSocketServer.terminate();
        }

        if (this.continuousLogSocketServer != null)
        {
            this.continuousLogSocketServer.terminate();
        }

        if (this.connections != null)
        {
            Enumeration<ContinuousLogThread> e;
            // Only fetching the enumeration is locked. Hashtable key enumerations are not
            // fail-fast, so threads that unregister during the loop do not make it throw.
            synchronized (this.connections)
            {
                e = this.connections.keys();
            }
            while (e.hasMoreElements())
            {
                ContinuousLogThread con = e.nextElement();
                con.terminate();
            }
        }
    }

    /**
     * The table is used as a set, with each thread as both key and value. Duplicate registration
     * just replaces the entry.
     */
    protected void registerConnection(ContinuousLogThread con)
    {
        synchronized (this.connections)
        {
            this.connections.put(con, con);
        }
    }

    /**
     * Removing a thread that was never registered has no effect.
     */
    protected void unregisterConnection(ContinuousLogThread con)
    {
        synchronized (this.connections)
        {
            this.connections.remove(con);
        }
    }
}

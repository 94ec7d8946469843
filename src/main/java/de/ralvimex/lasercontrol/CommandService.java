/*
 * Accepts client connections on TCP port 4000. initialize() starts MySocketServer, whose loop
 * waits for sockets with a timeout so it can notice terminate, and starts a CommandConnection
 * thread for each socket. Each connection adds itself to connections when its thread starts and
 * removes itself when it ends. terminate() stops the server and every registered connection, and
 * registerConnection also stops connections that register after that.
 */
package de.ralvimex.lasercontrol;

import de.ralvimex.std.ArtCom;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.Hashtable;

public class CommandService
{
    public static final int       PORT         = 4000;
    /**
     * Set once by terminate() and read by registerConnection to stop connections that arrive late.
     */
    boolean                       terminating;
    /**
     * Used as a set, with each connection mapped to itself; access is guarded by synchronizing on
     * this table.
     */
    Hashtable<CommandConnection,CommandConnection> connections  = new Hashtable<CommandConnection,CommandConnection>();
    MySocketServer                mySocketServer;

    public CommandService()
    {
    }

    public void initialize()
    {
        this.mySocketServer = new MySocketServer();
        this.mySocketServer.start();
    }

    private class MySocketServer extends LaserControlThread
    {
        MySocketServer()
        {
            super("CommandService::MySocketServer");
        }

        /**
         * If the port cannot be bound, the error is logged, recorded as the shutdown reason, the
         * global terminate flag is set and the service stops.
         */
        public void run()
        {
            ServerSocket serverSocket = null;
            try
            {
                serverSocket = new ServerSocket(PORT);
            }
            catch (IOException e)
            {
                String msg = "Can't create socket on port " + PORT + ". ";
                Logging.getLogger().severe(msg + e);
                ArtCom.setShutdownReason(e, msg);
                LaserControl.terminate = true;
                CommandService.this.terminate();
                return;
            }
            for (;;)
            {
                if (terminate)
                    break;
                try
                {
                    serverSocket.setSoTimeout(LaserControl.SOCKET_TIMEOUT); // um terminate() Beachtung zu schenken, wird jede halbe Sekunde der Timeout "ausgenutzt"
                    Socket socket;
                    try
                    {
                        socket = serverSocket.accept();
                    }
                    catch (SocketTimeoutException e)
                    {
                        socket = null;
                    }
                    if (terminate)
                        break;
                    if (socket == null)
                        continue;
                    // Disables Nagle's algorithm so short replies and status lines are sent
                    // without delay.
                    socket.setTcpNoDelay(true);
                    CommandConnection connection = new CommandConnection(CommandService.this, socket);
                    connection.start();
                    // Covers a terminate request that arrived while this connection was being
                    // created.
                    if (terminate)
                        connection.terminate();
                }
                catch (IOException e)
                {
                    Logging.getLogger().warning("Error while accepting connection on port " + PORT + ": " + e);
                }
            }
            try
            {
                serverSocket.close();
            }
            catch (IOException e)
            {
            }
        }

    }

    public void terminate()
    {
        this.terminating = true;
        if (this.mySocketServer != null)
            this.mySocketServer.terminate();
        if (this.connections != null)
        {
            Enumeration<CommandConnection> e;
            synchronized (this.connections)
            {
                // Only fetching the enumeration is locked; connections that register after this
                // are stopped by registerConnection through the terminating flag.
                e = this.connections.keys();
            }
            while (e.hasMoreElements())
            {
                CommandConnection con = e.nextElement();
                con.terminate();
            }
        }
    }

    protected void registerConnection(CommandConnection con)
    {
        synchronized (this.connections)
        {
            this.connections.put(con, con);
        }
        if (this.terminating)
            con.terminate();
    }

    protected void unregisterConnection(CommandConnection con)
    {
        synchronized (this.connections)
        {
            this.connections.remove(con);
        }
    }
}

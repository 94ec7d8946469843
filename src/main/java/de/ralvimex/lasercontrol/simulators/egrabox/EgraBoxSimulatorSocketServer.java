package de.ralvimex.lasercontrol.simulators.egrabox;

import de.ralvimex.lasercontrol.LaserControl;
import de.ralvimex.lasercontrol.LaserControlThread;
import de.ralvimex.lasercontrol.Logging;
import de.ralvimex.std.ArtCom;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Listens to incoming connections from the host computer.
 */
public class EgraBoxSimulatorSocketServer extends LaserControlThread
{
  /**
   * Port used by the socket server.
   */
  public static final int PORT = 4005;

  /**
   * This simulator's controlling EgraBox
   */
  private EgraBoxSimulator mySimulator;

  /** New socket server, listening on PORT. */
  protected EgraBoxSimulatorSocketServer(EgraBoxSimulator parent)
  {
    super("EgraBoxSimulatorSocketServer");
    mySimulator = parent;
  }


  /**
   * Listen for incoming connections and hand them to the simulator.
   */
  public void run()
  {
    ServerSocket serverSocket = null;
    try
    {
      // Failing to bind is fatal: the simulator and LaserControl are told to terminate and the
      // shutdown reason is recorded.
      serverSocket = new ServerSocket(PORT);
    }
    catch (IOException e)
    {
      String msg = "Can't create socket on port " + PORT + ". ";
      Logging.getLogger().severe(msg + e);
      // Nothing to do - LaserControl can't work this way:
      EgraBoxSimulator.terminate();
      LaserControl.terminate = true;
      ArtCom.setShutdownReason(e, msg);
      return;
    }
    mySimulator.logger.info("Waiting for connections on port " +
                            PORT + " now...");

    while (!terminate)
    {
      Socket socket = null;
      try
      {
        // Time out regularly to check the terminate flag.
        serverSocket.setSoTimeout(500);

        try
        {
          socket = serverSocket.accept();
        }
        catch (SocketTimeoutException e)
        {
          // A timeout is the normal idle path. It only gives the loop a chance to check terminate.
          if (terminate)
            break;
          else
            socket = null;
        }

        if (terminate)
          break;
        else if (socket != null)
        {
          // Disabling Nagle's algorithm makes small responses go out without delay.
          socket.setTcpNoDelay(true);

          // Only one connection at a time is accepted by the simulator.
          EgraBoxSimulatorConnection connection = new EgraBoxSimulatorConnection(mySimulator, socket);
          // setConnection() refuses a socket while another connection is registered, and the
          // refused socket is closed below.
          if (mySimulator.setConnection(connection))
          {
            // If the connection was accepted, we start it now:
            connection.start();
            // terminate is checked again after start(), so a connection accepted during shutdown
            // is stopped too.
            if (terminate)
            {
              // Terminated in between: stop the new connection too.
              connection.terminate();
            }
          }
          else
          {
            // The connection was rejected - close the socket:
            Logging.getLogger().warning("Error, can't accept a second connection on port " + PORT + ".");
            socket.close();
          }
        }
      }
      catch (IOException e)
      {
        // One failed accept is logged and the server keeps listening.
        Logging.getLogger().warning("Error while accepting connection " +
                                    "on port " + PORT + ": " + e);
        continue;
      }
    }

    // Closing the server socket releases the port once the loop ends.
    try
    { serverSocket.close(); }
    catch (IOException e)
    {}
  }
}

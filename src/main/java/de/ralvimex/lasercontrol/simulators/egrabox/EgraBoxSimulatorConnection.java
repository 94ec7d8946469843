package de.ralvimex.lasercontrol.simulators.egrabox;

import de.ralvimex.lasercontrol.LaserControlThread;
import de.ralvimex.lasercontrol.Logging;
import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.requests.SimulatorRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.text.ParseException;
import java.util.LinkedList;

/**
 * One thread per accepted socket. It reads requests into the input queue and clears the
 * simulator's connection when it ends.
 */
public class EgraBoxSimulatorConnection extends LaserControlThread
{
  /**
   * This simulator's controlling EgraBox
   */
  private EgraBoxSimulator mySimulator;

  /**
   * Connection to the host: reads requests from the socket and forwards
   * them to the processor.
   */
  public EgraBoxSimulatorConnection(EgraBoxSimulator mySimulator, Socket socket)
  {
    super("EgraBoxSimulatorConnection");
    this.mySimulator = mySimulator;
    this.socket = socket;
  }


  public void run()
  {
    try
    {
      Logging.getLogger().info("Thread with EGRA-Box-Simulator-Socket connection is now running...");
      if (mySimulator != null)
        mySimulator.logger.info("Somebody connected to port 4005...");

      is = socket.getInputStream();
      // Only one connection exists at a time, so the single responder simply switches to this
      // socket's output stream.
      OutputStream os = socket.getOutputStream();
      // Will only have one connection, so just one thread is needed to send data back to the host.
      EgraBoxSimulator.getResponder().setOutputStream(os);

      LinkedList<LaserControlRequest> inputQueue = EgraBoxSimulator.getInputRequestQueue();

      // Process the requests from the host.
      while (!terminate)
      {
        LaserControlRequest request = SimulatorRequest.readRequest(is);
        // A null request is skipped and reading goes on.
        if (request == null)
          continue;

        // terminate is checked again after the blocking read, so no request is queued once
        // termination has begun.
        if (terminate) break;
        mySimulator.logger.fine("Received request: " + request);

        // Forward the request to the simulator processor.
        synchronized (inputQueue)
        {
          inputQueue.add(request);
          // This wakes the processor, which waits on the same queue when it is empty.
          inputQueue.notify();
        }

      } // ends while loop
    } // ends try-block

    catch (IOException e)
    {
      // A socket closed during termination raises this as well, so it is logged only when it comes
      // unexpectedly.
      if (!terminate)
      {
        String msg = "IOError in EgraBoxSimulatorConnection: " + e;
        mySimulator.logger.info(msg);
        Logging.getLogger().info(msg);
      }
    }
    catch (ParseException e)
    {
      String msg = "Syntax Error in EgraBoxSimulatorConnection: " + e;
      mySimulator.logger.warning(msg);
      Logging.getLogger().warning(msg);
    }
    catch (Exception e)
    {
      // Log any other exception before this thread ends.
      String msg = "An uncaught exception killed simulator connection thread: " + e;
      mySimulator.logger.severe(msg);
      Logging.getLogger().severe(msg);
    }

    // Socket closed:
    try
    {
      // The output stream is cleared only after this pause, so responses already queued can still
      // be sent.
      Thread.sleep(1000L); // 1 second of grace time for the responder to catch up...
    }
    catch (InterruptedException e)
    { }

    // Tell the responder that the connection has been lost:
    EgraBoxSimulator.getResponder().setOutputStream(null);

    close();

    String msg = "Lost connection to the ArtCom-Cesys-Interface " +
                 "(EOF reached in EgraBoxSimulatorConnection).";
    mySimulator.logger.info(msg);
    Logging.getLogger().info(msg);

    // Clearing the connection last lets the socket server accept the next host.
    mySimulator.setConnection(null);
  }


}

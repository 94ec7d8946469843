package de.ralvimex.lasercontrol.simulators.egrabox;

import de.ralvimex.lasercontrol.LaserControlThread;
import de.ralvimex.lasercontrol.Logging;
import de.ralvimex.lasercontrol.requests.LaserControlRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * Responder, takes the responses from the output queue
 * and sends them back to the host.
 */
public class EgraBoxSimulatorResponder extends LaserControlThread
{
  /**
   * This is written by the connection thread and read here. It is null while no host is connected.
   */
  private volatile OutputStream os;
  private EgraBoxSimulator mySimulator;

  protected EgraBoxSimulatorResponder()
  {
    super("EgraBoxSimulatorResponder");
    mySimulator = EgraBoxSimulator.getInstance();
  }


  public void run()
  {
    LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();

    // Send the queued responses to the host:
    while (!terminate)
    {
      try
      {
        LaserControlRequest response;
        synchronized (outputQueue)
        {
          if (outputQueue.isEmpty())
          {
            response = null;
            // The thread waits until a producer notifies on the output queue.
            outputQueue.wait();
          }
          else
            response = outputQueue.remove(0); // first-in, first-out
        }

        if (terminate)
          break;
        else if (response == null)
          mySimulator.logger.fine("Output queue was empty...");
        else
        {
          try
          {
            // The response goes to the stream current at this moment. On IOException it is logged
            // and not queued again.
            response.send(os);
            mySimulator.logger.info("Sent response: " + response);
          }
          catch (IOException e)
          {
            String msg = "IOException in EgraBoxSimulatorResponder: " + e;
            mySimulator.logger.info(msg);
            Logging.getLogger().info(msg);
          }
        }
      }
      catch (InterruptedException e)
      { }
      catch (Exception e)
      {
        // Log any other exception and go on.
        String msg = "An uncaught exception killed simulator responder thread: " + e;
        // Each error is logged and the loop keeps running.
        mySimulator.logger.severe(msg);
        Logging.getLogger().severe(msg);
      }
    }
    close();
  }

  /**
   * Sets the OutputStream used exclusively by the responder, and
   * changed when the socket connection changes.
   */
  void setOutputStream(OutputStream os)
  { this.os = os; }
}

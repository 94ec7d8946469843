/*
 * Consumer thread for the input queue that the connection thread fills and notifies. It takes one
 * request per pass while holding the queue lock and waits when the queue is empty. It runs the
 * request after releasing the lock, then wakes the shared state so the engraver picks up the
 * change. Exceptions are logged and the loop goes on until terminate is set.
 */
package de.ralvimex.lasercontrol.simulators.egrabox;

import de.ralvimex.lasercontrol.EgraBoxException;
import de.ralvimex.lasercontrol.LaserControlThread;
import de.ralvimex.lasercontrol.Logging;
import de.ralvimex.lasercontrol.requests.LaserControlRequest;

import java.util.LinkedList;

/**
 * Takes the requests from the input queue and processes them.
 */
public class EgraBoxSimulatorProcessor extends LaserControlThread
{
  /** Parent simulator class. */
  private EgraBoxSimulator mySimulator;

  protected EgraBoxSimulatorProcessor()
  {
    super("EgraBoxSimulatorProcessor");
    // This runs inside the simulator constructor after theInstance is set, so getInstance returns
    // that instance rather than building another.
    this.mySimulator = EgraBoxSimulator.getInstance();
  }


  public void run()
  {
    LinkedList<LaserControlRequest> inputQueue = EgraBoxSimulator.getInputRequestQueue();
    EgraBoxSimulatorState myState = EgraBoxSimulator.myState;

    // Process the requests from the host:
    while (!terminate)
    {
      try
      {
        LaserControlRequest request;
        synchronized (inputQueue)
        {
          if (inputQueue.isEmpty())
          {
            request = null;
            // wait releases the lock. After waking, request stays null and the loop comes back
            // round, so a wakeup without new data just re-checks the queue.
            inputQueue.wait();
          }
          else
            request = inputQueue.remove(0);
        }

        // Checked after the wait, so a wakeup for termination exits before any request is
        // processed.
        if (terminate)
          break;
        else if (request == null)
        {
          mySimulator.logger.fine("inputQueue is empty...");
          continue;
        }
        else
        {
          mySimulator.logger.info("Processing request: " + request);
          request.process();
          // Done after each request, because a request may change state the engraver is waiting
          // on.
          myState.wakeUp(); // Start the engraver.
        }

      }
      catch (InterruptedException e)
      { }
      catch (EgraBoxException e)
      {
        String msg = "EgraBox exception: " + e;
        mySimulator.logger.severe(msg);
        Logging.getLogger().severe(msg);
      }
      catch (Exception e)
      {
        // Log any other exception and go on.
        String msg = "An uncaught exception killed simulator processor thread: " + e;
        mySimulator.logger.severe(msg);
        Logging.getLogger().severe(msg);
      }
    }
    close();
  }


}

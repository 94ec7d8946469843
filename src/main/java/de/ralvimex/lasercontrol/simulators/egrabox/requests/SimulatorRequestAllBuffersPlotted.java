/*
 * Answers the allBuffersPlotted query from the shared simulator state and hands itself to the
 * output queue as the reply.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.text.ParseException;
import java.util.LinkedList;

public class SimulatorRequestAllBuffersPlotted extends SimulatorRequest
{
  public SimulatorRequestAllBuffersPlotted(byte[] buffer, int offset) throws ParseException
  {
    super(buffer, offset);
  }

  @Override
  public String getName()
  {
    return "allBuffersPlotted";
  }

  @Override
  public void process()
  {
    // Clears the parsed request fields so that the reply carries only the result key.
    this.dict.clear();
    
    EgraBoxSimulatorState myState = EgraBoxSimulator.myState;
    this.dict.put("result", myState.allBuffersPlotted);
    LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
    // notify() needs the queue's lock, and holding it for both the add and the notify wakes one
    // thread waiting on the queue to send this reply.
    synchronized (outputQueue)
    {
      outputQueue.add(this);
      outputQueue.notify();
    }
  }
}

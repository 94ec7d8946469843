/*
 * Starts an axial reference run through startReference(true) on the shared simulator state; the
 * request carries no fields, and process() itself queues no reply.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;

public class SimulatorRequestAxialReference extends SimulatorRequest
{
  public SimulatorRequestAxialReference(byte[] buffer, int offset) throws ParseException
  {
    super(buffer, offset);
  }

  @Override
  public String getName() {return "axialReference";}

  @Override
  public void process()
  {
    EgraBoxSimulator.myState.startReference(true);
  }

}

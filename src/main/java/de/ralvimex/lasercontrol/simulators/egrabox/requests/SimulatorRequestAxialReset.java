package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import java.text.ParseException;

public class SimulatorRequestAxialReset extends SimulatorRequest
{
  public SimulatorRequestAxialReset(byte[] buffer, int offset) throws ParseException
  {
    super(buffer, offset);
  }

  @Override
  public String getName() {return "axialReset";}

  /**
   * The request is accepted and ignored. The state is unchanged and nothing is queued.
   */
  @Override
  public void process()
  {
    // result is not set - no value for key "result"
    // Actually we do nothing
  }

}

/*
 * Stops the advance axis: the constructor reads the emergency flag, and process() passes it to
 * stopAdvance on the shared simulator state.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;

public class SimulatorRequestAxialStop extends SimulatorRequest
{
  boolean emergency;
  
  public SimulatorRequestAxialStop(byte[] buffer, int offset) throws ParseException
  {
    super(buffer, offset);
    try
    {
      // A missing or non-boolean value is rethrown as a ParseException, so the stop request is
      // rejected while it is being read.
      this.emergency = (boolean)this.dict.get("emergency");
    }
    catch (Exception e)
    {
      throw new ParseException("Unexpected or missing values in " + this.getName() + " request: " + e, 0);
    }
  }

  @Override
  public String getName() {return "axialStop";}

  @Override
  public void process()
  {
    // result is not set - no value for key "result"
    EgraBoxSimulator.myState.stopAdvance(this.emergency);
  }

}

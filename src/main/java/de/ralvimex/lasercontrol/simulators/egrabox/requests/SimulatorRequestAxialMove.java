/*
 * Relative move of the advance axis: the constructor reads a step count and a slow flag, and
 * process() turns them into an absolute target in the shared simulator state.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.text.ParseException;

public class SimulatorRequestAxialMove extends SimulatorRequest
{
  int steps;
  boolean slow;
  
  public SimulatorRequestAxialMove(byte[] buffer, int offset) throws ParseException
  {
    super(buffer, offset);
    try
    {
      // A missing or mistyped value fails in the cast or the unboxing, and any such exception is
      // rethrown as a ParseException with error offset 0.
      this.steps = (int)this.dict.get("steps");
      this.slow = (boolean)this.dict.get("slow");
    }
    catch (Exception e)
    {
      throw new ParseException("Unexpected or missing values in " + this.getName() + " request: " + e, 0);
    }
  }
  
  @Override
  public String getName() {return "axialMove";}

  @Override
  public void process()
  {
    EgraBoxSimulatorState myState = EgraBoxSimulator.myState;
    long position;
    // A negative target means no advance move is pending, so the steps are added to the rounded
    // current position; otherwise they are added to the pending target, so consecutive moves
    // accumulate. A position of 100.6 plus 50 gives 151, and a pending 300 minus 20 gives 280.
    if (myState.advanceToPosition < 0)
    {
      position = Math.round(myState.advancePosition) + steps;
    }
    else
    {
      position = myState.advanceToPosition + steps;
    }
    myState.setAdvanceTargetPosition(position, this.slow);
  }

}

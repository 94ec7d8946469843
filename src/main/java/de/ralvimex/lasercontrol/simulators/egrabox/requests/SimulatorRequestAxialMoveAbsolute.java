/*
 * Absolute move of the advance axis to an unsigned 32-bit position, carried out only once the axis
 * has been referenced.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;

public class SimulatorRequestAxialMoveAbsolute extends SimulatorRequest
{
  LaserControlRequest.Unsigned32 position;
  boolean slow;
  
  public SimulatorRequestAxialMoveAbsolute(byte[] buffer, int offset) throws ParseException
  {
    super(buffer, offset);
    try
    {
      this.position = (LaserControlRequest.Unsigned32)this.dict.get("position");
      this.slow = (boolean)this.dict.get("slow");
    }
    catch (Exception e)
    {
      throw new ParseException("Unexpected or missing values in " + this.getName() + " request: " + e, 0);
    }
  }
  
  @Override
  public String getName() {return "axialMoveAbsolute";}

  @Override
  public void process()
  {
    if (EgraBoxSimulator.myState.axialReferenced)
    {
      // The mask keeps all 32 bits as a non-negative long, so a stored bit pattern of -1 becomes
      // 4294967295 instead of a negative target.
      EgraBoxSimulator.myState.setAdvanceTargetPosition(this.position.value & 0xFFFFFFFFL, this.slow);
    }
    else
    {
      // An unreferenced axis does not move; only the error is recorded in axialState.
      EgraBoxSimulator.myState.axialState = MachineStatus.AxialState.ERROR_UNREFERENCED;
    }
  }

}

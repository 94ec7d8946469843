/*
 * Reports a simplified status of the simulated focus axis. The constructor parses blockingCall.
 * process replaces dict with fields taken from the shared simulator state and then queues this
 * object as the reply.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.text.ParseException;
import java.util.LinkedList;

public class SimulatorRequestGetFocusStatus extends SimulatorRequest {
	public SimulatorRequestGetFocusStatus(byte[] src, int pos) throws ParseException {
		super(src, pos);
		
		try {
			blockingCall = (Boolean) dict.get("blockingCall");
		} catch (Exception e) {
			throw new ParseException("Unexpected or missing values in " + getName() + " request: " + e, 0);
		}
	}

	public String getName() {
		return "getFocusStatus";
	};

	boolean blockingCall;

	public void process() {

		// this is way more simple than the real thing!
		final EgraBoxSimulatorState myState = EgraBoxSimulator.myState;

        dict.clear();
        // The enum ordinal becomes an unsigned 8-bit code, so the order of the focus state
        // constants defines what the client receives.
        dict.put("focusState", new Unsigned8(myState.focusState.ordinal()));
        dict.put("referenceComplete", myState.focusReferenced);
        // All three focus signals are fixed to false.
        dict.put("signalFINI0", false);
        dict.put("signalFINIK", false);
        dict.put("signalFINIMAX", false);
        // True only when the focus direction is FROM_0.
        dict.put("signalFDIR", myState.focusDirection == EgraBoxSimulatorState.Direction.FROM_0);
        // The position is rounded to whole steps, so 99.6 reports 100.
        dict.put("currentPos", new Unsigned32(Math.round(myState.focusPosition)));
        // A target of exactly 0 reports speed -1; any other target, including the negative
        // no-target value used by focus moves, reports 1.
        if (myState.focusToPosition == 0) {
        	dict.put("currentSpeed", new Unsigned32(-1));
        } else {
            dict.put("currentSpeed", new Unsigned32(1));
        }
        // The command timing fields are fixed at zero.
        dict.put("currentCmdTime", new Unsigned32(0));
        dict.put("prevCmd", new Unsigned32(0));
        dict.put("prevCmdTime", new Unsigned32(0));        

		
		LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
		synchronized (outputQueue) {
			outputQueue.add(this);
			outputQueue.notify();
		}
	};
}

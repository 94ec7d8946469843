/*
 * Reports how many buffers the simulator has processed, but only during an engraving. process
 * throws EgraBoxException if no engraving has been prepared or if the plot state is outside the
 * engraving states. Otherwise it replaces the dictionary with a single unsigned 32-bit result,
 * queues this request as the reply and wakes a waiting consumer.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.EgraBoxException;
import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.MachineStatus.PlotState;
import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.text.ParseException;
import java.util.LinkedList;

public class SimulatorRequestGetPlottedBuffers extends SimulatorRequest {

	public SimulatorRequestGetPlottedBuffers( byte[] buffer, int offset ) throws ParseException {
		super( buffer, offset );
	}

	@Override public String getName() {
		return "getPlottedBuffers";
	}

	@Override
	public void process() throws EgraBoxException {
		final EgraBoxSimulatorState myState = EgraBoxSimulator.myState;
		// Tested before the broader check so that a device not yet prepared gets its own message.
		if ( myState.plotState == PlotState.INITIALIZED ) throw new EgraBoxException( "Attempt to call getPlottedBuffers() before engraving preparation!" );
		if ( !MachineStatus.engravingPlotStates.contains( myState.plotState ) ) throw new EgraBoxException( "Attempt to call getPlottedBuffers() during non-engraving operation!" );
		// Clearing first keeps the incoming request parameters out of the reply.
		dict.clear();
		dict.put( "result", new Unsigned32( myState.buffersProcessed ) );
		LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
		synchronized ( outputQueue ) {
			outputQueue.add( this );
			outputQueue.notify();
		}
	}

}

/*
 * Answers a getPlotState request from the simulator's shared state. The constructor reads the
 * blockingCall flag from the parsed dictionary. process then replaces the dictionary contents with
 * the current plot and stop states, each as an unsigned 8-bit ordinal, and puts this request on
 * the output queue as the reply.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulatorState;

import java.text.ParseException;
import java.util.LinkedList;

/**
 * Simulates the getPlotState command.
 *
 */
public class SimulatorRequestGetPlotState extends SimulatorRequest {
	
	boolean blockingCall;
	
	public SimulatorRequestGetPlotState( byte[] buffer, int offset ) throws ParseException {
		super( buffer, offset );
		try {
			// A non-Boolean value fails the cast and a null one fails the unboxing, and either
			// error is rethrown below as a ParseException.
			blockingCall = (Boolean) dict.get( "blockingCall" );
		} catch ( Exception ex ) {
			throw new ParseException( "Unexpected or missing values in " + getName() + " request: " + ex, 0 );
		}
	}

	@Override public String getName() {
		return "getPlotState";
	}

	@Override public void process() {
		final EgraBoxSimulatorState myState = EgraBoxSimulator.myState;
		dict.clear();
		// Enum ordinals are sent, so reordering the PlotState constants changes the numbers a
		// client receives.
		dict.put( "state", new Unsigned8( myState.plotState.ordinal() ) );
		dict.put( "stopState", new Unsigned8( myState.plotStopState.ordinal() ) );
		LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
		// notify may only be called while holding the queue's monitor; it wakes one thread waiting
		// for replies.
		synchronized ( outputQueue ) {
			outputQueue.add( this );
			outputQueue.notify();
		}
	}

}

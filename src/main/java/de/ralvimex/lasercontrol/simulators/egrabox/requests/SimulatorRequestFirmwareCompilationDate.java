/*
 * Replies with a fixed firmware build date, split into separate unsigned 32-bit year, month and
 * day fields instead of a single result.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;
import java.util.LinkedList;

public class SimulatorRequestFirmwareCompilationDate extends SimulatorRequest {
	public SimulatorRequestFirmwareCompilationDate(byte[] src, int pos) throws ParseException {
		super(src, pos);
	}

	public String getName() {
		return "firmwareCompilationDate";
	};

	public void process() {

		// The parsed request fields are cleared so only the three date fields go back in the
		// reply.
		dict.clear();
		
		dict.put("firmwareCompileYear", new Unsigned32(2016));
		dict.put("firmwareCompileMonth", new Unsigned32(11));
		dict.put("firmwareCompileDay", new Unsigned32(17));
		
		LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
		synchronized (outputQueue) {
			outputQueue.add(this);
			outputQueue.notify();
		}
	};
}

/*
 * Replies with a fixed firmware version packed into one unsigned 32-bit result.
 */
package de.ralvimex.lasercontrol.simulators.egrabox.requests;

import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.text.ParseException;
import java.util.LinkedList;

public class SimulatorRequestFirmwareVersion extends SimulatorRequest {
	public SimulatorRequestFirmwareVersion(byte[] src, int pos) throws ParseException {
		super(src, pos);
	}

	public String getName() {
		return "firmwareVersion";
	};

	public void process() {

		dict.clear();
		
		// bit0..9: patch, bit10..19: minor, bit20..: major
		int version = (0 << 20) + (1 << 10) + (42 << 0);
		
		// With major 0, minor 1 and patch 42, the packed value is (1 << 10) + 42, which is 1066.
		dict.put("result", new Unsigned32(version));
		
		LinkedList<LaserControlRequest> outputQueue = EgraBoxSimulator.getOutputRequestQueue();
		synchronized (outputQueue) {
			outputQueue.add(this);
			outputQueue.notify();
		}
	};
}

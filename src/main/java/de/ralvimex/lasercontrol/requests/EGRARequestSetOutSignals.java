/*
 * Writes machine outputs from the request's entries. Each key carries the signal number before its
 * first underscore, and each value gives the state to set.
 */
package de.ralvimex.lasercontrol.requests;

import de.ralvimex.lasercontrol.Machine;
import de.ralvimex.lasercontrol.MachineIO;

import java.io.IOException;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Map;

public class EGRARequestSetOutSignals extends EGRARequest {

	public EGRARequestSetOutSignals(byte[] buffer, int offset, String name) throws ParseException {
		super(buffer, offset, name);
	}

	public void process() throws IOException {
		MachineIO beckhoff = Machine.getInstance().getMachineIO();
		for (Iterator<Map.Entry<String, Object>> it = getIterator(); it.hasNext(); ) {
			Map.Entry<String, Object> e = it.next();
			String key = e.getKey();
			// Keys without an underscore are skipped, while "12_x" sets signal 12. The value is
			// cast to Boolean, and a non-numeric prefix makes parseInt throw
			// NumberFormatException.
			int i = key.indexOf("_");
			if (i == -1) {
				continue;
			}
			String k = key.substring(0, i);
			int signal = Integer.parseInt(k);
			beckhoff.setOutSignal(signal, ((Boolean) e.getValue()).booleanValue());
		}
	}
}

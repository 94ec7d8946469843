/*
 * Logs a text sent by the EgraBox, prefixed with "EgraBox: ". Any category other than "D" is also
 * recorded as a message in the machine status.
 */
package de.ralvimex.lasercontrol.requests;

import de.ralvimex.lasercontrol.Logging;
import de.ralvimex.lasercontrol.MachineStatus;
import de.ralvimex.lasercontrol.Message;

import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EGRARequestSetMessage extends EGRARequest {
	private String cat;
	private String text;
	private String textI18n;

	public EGRARequestSetMessage(byte[] buffer, int offset, String name) throws ParseException {
		super(buffer, offset, name);
		cat = getStringValue("category");
		text = getStringValue("text");
		textI18n = getStringValue("text_i18n");
	}

	public void process() {
		MachineStatus ms = MachineStatus.getInstance();
		Logger log = Logging.getLogger();
		// Category "D" is only logged at INFO. Any other category gets its level from Message and
		// is stored as category + "0:" + the i18n text, e.g. "X" gives "X0:" followed by that
		// text.
		if (cat.equals("D")) {
			log.log(Level.INFO, "EgraBox: " + text);
		} else {
			Level level = Message.getLogLevelFromString(cat);
			ms.addMessage(level, cat + "0:" + textI18n);
			log.log(level, "EgraBox: " + text);
		}
	}
}

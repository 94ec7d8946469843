/*
 * Hands a rule run a hook that saves its logger when the rule set ends; register lazily makes one
 * shared hook and stores it, with an Error flag, in the run's temporary variables.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.logger.PDFLogger;
import de.ralvimex.std.rules.EndRuleSetHook;
import de.ralvimex.std.rules.Variables;

public class LogEndRuleSetHook implements EndRuleSetHook {

	private static LogEndRuleSetHook instance = null;
	
	public static void register(Variables vars) {
		if (instance == null) {
			instance = new LogEndRuleSetHook();
		}
		vars.putTemp("Error", Boolean.TRUE);
		vars.putTemp("logger.endhook", instance);
	}

	public void endRuleSetHook(Variables vars) throws Exception {
		PDFLogger logger = (PDFLogger) vars.value("Logger");
		logger.save();
	}

}

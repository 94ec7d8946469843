/*
 * Pairs a mutable line/word integer position with a parser from one-character codes to
 * SignalLogic.
 */
package de.ralvimex.lasercontrol.configuration.lasersrv;

import de.ralvimex.lasercontrol.Logging;
import de.ralvimex.lasercontrol.configuration.SignalConfiguration.SignalLogic;

public final class SignalLogicDefinition {

	private int line;
	private int word;
	
	public SignalLogicDefinition(int line, int word) {
		this.line = line;
		this.word = word;
	}
	
	public int getLine() {
		return line;
	}
	
	public int getWord() {
		return word;
	}
	
	/**
	 * Adds inc unchecked; negative inc moves word back.
	 */
	public void incrementWord(int inc) {
		this.word += inc;
	}
	
	/**
	 * Matching is exact and case-sensitive: "P" gives POSITIVE, but "p" or " P" logs a warning and
	 * returns DEFAULT; a null str throws NullPointerException.
	 */
	public static SignalLogic parseSignalLogic(String str) {
		if(str.equals("0")) return SignalLogic.NEVER;
		else if(str.equals("1")) return SignalLogic.ALWAYS;
		else if(str.equals("D")) return SignalLogic.DEFAULT;
		else if(str.equals("P")) return SignalLogic.POSITIVE;
		else if(str.equals("N")) return SignalLogic.NEGATIVE;
		Logging.getLogger().warning("unknown signal logic '"+str+"'");
		return SignalLogic.DEFAULT;
	}
	
}

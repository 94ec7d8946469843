/*
 * Holds the roller drive parameters parsed from one line of space-separated words in the legacy
 * configuration: rotation limits, timings, a motor option and the logic of the drive's input and
 * output signals. The motor option decides whether a wait value and a fifth input logic are
 * present in the line, which shifts the position of every later word. Signal logic is looked up by
 * signal number, with number 16 mapping to slot 0.
 */
package de.ralvimex.lasercontrol.configuration.lasersrv;

import de.ralvimex.lasercontrol.configuration.SignalConfiguration;

public class ConfigRollerDrive {
	
	
	//
	// Datenelemente
	
	private int minRotations = -2000;
	/**
	 * The no-argument constructor keeps these defaults and leaves every signal logic slot null.
	 */
	private int maxRotations = 2000;
	private int rampTime = 300;
	private int errWait = 100000;
	private int errDelay = 500;
	private int motorOption = 2;
	private int warte0 = 1000;
	/**
	 * Eight slots per direction, but parsing fills only inputs 0-4 and outputs 0-3; the remaining
	 * slots stay null.
	 */
	private SignalConfiguration.SignalLogic[] inSignalLogic = new SignalConfiguration.SignalLogic[8];
	private SignalConfiguration.SignalLogic[] outSignalLogic = new SignalConfiguration.SignalLogic[8];
	
	
	//
	// Konstruktor(en)
	
	public ConfigRollerDrive() {
		
	}
	
	/**
	 * Layout: six integers, then warte0 only when motorOption is not 0, then four input logics, a
	 * fifth input logic only when motorOption is not 0, then four output logics. That makes 14
	 * words for option 0 (outputs at 10-13) and 16 otherwise (warte0 at 6, outputs at 12-15).
	 * Fewer words throw an index exception, and a leading space yields an empty first word that
	 * fails to parse.
	 */
	public ConfigRollerDrive(String line) throws Exception {
		String[] word = line.split(" +");
		minRotations = Integer.parseInt(word[0]);
		maxRotations = Integer.parseInt(word[1]);
		rampTime = Integer.parseInt(word[2]);
		errWait = Integer.parseInt(word[3]);
		errDelay = Integer.parseInt(word[4]);
		motorOption = Integer.parseInt(word[5]);
		int inx;
		// Option 0 has no wait word, so reading continues at index 6 and warte0 is 0.
		if (motorOption == 0) {
			warte0 = 0;
			inx = 6;
		} else {
			warte0 = Integer.parseInt(word[6]);
			inx = 7;
		}
		inSignalLogic[0] = SignalLogicDefinition.parseSignalLogic(word[inx++]);
		inSignalLogic[1] = SignalLogicDefinition.parseSignalLogic(word[inx++]);
		inSignalLogic[2] = SignalLogicDefinition.parseSignalLogic(word[inx++]);
		inSignalLogic[3] = SignalLogicDefinition.parseSignalLogic(word[inx++]);
		if (motorOption == 0) {
			// With option 0 the fifth input is not in the line and is fixed to POSITIVE.
			inSignalLogic[4] = SignalConfiguration.SignalLogic.POSITIVE;
		} else {
			inSignalLogic[4] = SignalLogicDefinition.parseSignalLogic(word[inx++]);
		}
		outSignalLogic[0] = SignalLogicDefinition.parseSignalLogic(word[inx++]);
		outSignalLogic[1] = SignalLogicDefinition.parseSignalLogic(word[inx++]);
		outSignalLogic[2] = SignalLogicDefinition.parseSignalLogic(word[inx++]);
		outSignalLogic[3] = SignalLogicDefinition.parseSignalLogic(word[inx++]);
	}
	
	
	//
	// Methoden
	
	public int getMinRotations() {
		return minRotations;
	}
	
	public int getMaxRotations() {
		return maxRotations;
	}
	
	public int getRampTime() {
		return rampTime;
	}
	
	public int getErrWait() {
		return errWait;
	}
	
	public int getErrDelay() {
		return errDelay;
	}
	
	public int getMotorOption() {
		return motorOption;
	}
	
	public int getWarte0() {
		return warte0;
	}
	
	public SignalConfiguration.SignalLogic getInSignalLogic(int signal) {
		// Signal numbers start at 16: 16 maps to slot 0 and 23 to slot 7. Numbers outside 16-23,
		// and slots that were never filled, return null.
		signal -= 16;
		if (signal >= 0 && signal < inSignalLogic.length) {
			return inSignalLogic[signal];
		}
		return null;
	}
	
	public SignalConfiguration.SignalLogic getOutSignalLogic(int signal) {
		// Same offset of 16 as for inputs; only 16-19 are filled by parsing.
		signal -= 16;
		if (signal >= 0 && signal < outSignalLogic.length) {
			return outSignalLogic[signal];
		}
		return null;
	}
}

/*
 * Holds one stepper's settings: seven integer values and thirteen SignalLogic values, each read
 * and written through its own plain getter/setter pair. Two preset methods, getDefaultAdvStepper
 * and getDefaultFocusStepper, overwrite every field of the instance in place with one of two
 * constant sets and return the same object, so a caller can write new
 * ConfigStepper().getDefaultAdvStepper(). Until a preset or a setter runs, the ints read 0 and the
 * SignalLogic fields read null. No method checks ranges or copies the object, and whichever preset
 * runs last wins.
 */
package de.ralvimex.lasercontrol.configuration.lasersrv;

import de.ralvimex.lasercontrol.configuration.SignalConfiguration.SignalLogic;

public class ConfigStepper {

	/**
	 * First constant set, read only by getDefaultAdvStepper. Its integers differ from the FOC set
	 * in four places: init0pos 2000000 vs 50000, init0pos1 10000 vs 4000, stpstartdelay 600 vs
	 * 1000 and stpdelay2 150 vs 250; igninitime, stpactive and stpdelaydelta are equal in both
	 * sets.
	 */
	private static final int DEFAULT_ADV_stepper_init0pos = 2000000;
	private static final int DEFAULT_ADV_stepper_init0pos1 = 10000;
	private static final int DEFAULT_ADV_stepper_igninitime = 2000;
	private static final int DEFAULT_ADV_stepper_stpactive = 9;
	private static final int DEFAULT_ADV_stepper_stpstartdelay = 600;
	private static final int DEFAULT_ADV_stepper_stpdelay2 = 150;
	private static final int DEFAULT_ADV_stepper_stpdelaydelta = 1;
	/**
	 * SignalLogic defaults for this set, identical value for value to the FOC set: ready, error,
	 * overtemp, step, dir and currentctrl are POSITIVE, microstep is ALWAYS and the remaining
	 * signals are NEGATIVE.
	 */
	private static final SignalLogic DEFAULT_ADV_stepper_ready = SignalLogic.POSITIVE;
	private static final SignalLogic DEFAULT_ADV_stepper_error = SignalLogic.POSITIVE;
	private static final SignalLogic DEFAULT_ADV_stepper_overtemp = SignalLogic.POSITIVE;
	private static final SignalLogic DEFAULT_ADV_stepper_step = SignalLogic.POSITIVE;
	private static final SignalLogic DEFAULT_ADV_stepper_dir = SignalLogic.POSITIVE;
	private static final SignalLogic DEFAULT_ADV_stepper_enable = SignalLogic.NEGATIVE;
	private static final SignalLogic DEFAULT_ADV_stepper_nohalt = SignalLogic.NEGATIVE;
	private static final SignalLogic DEFAULT_ADV_stepper_microstep = SignalLogic.ALWAYS;
	private static final SignalLogic DEFAULT_ADV_stepper_faultreset = SignalLogic.NEGATIVE;
	private static final SignalLogic DEFAULT_ADV_stepper_currentctrl = SignalLogic.POSITIVE;
	private static final SignalLogic DEFAULT_ADV_stepper_minpos = SignalLogic.NEGATIVE;
	private static final SignalLogic DEFAULT_ADV_stepper_maxpos = SignalLogic.NEGATIVE;
	private static final SignalLogic DEFAULT_ADV_stepper_kollision = SignalLogic.NEGATIVE;

	/**
	 * Second constant set, read only by getDefaultFocusStepper, so changing a value here alters
	 * only that preset.
	 */
	private static final int DEFAULT_FOC_stepper_init0pos = 50000;
	private static final int DEFAULT_FOC_stepper_init0pos1 = 4000;
	private static final int DEFAULT_FOC_stepper_igninitime = 2000;
	private static final int DEFAULT_FOC_stepper_stpactive = 9;
	private static final int DEFAULT_FOC_stepper_stpstartdelay = 1000;
	private static final int DEFAULT_FOC_stepper_stpdelay2 = 250;
	private static final int DEFAULT_FOC_stepper_stpdelaydelta = 1;
	private static final SignalLogic DEFAULT_FOC_stepper_ready = SignalLogic.POSITIVE;
	private static final SignalLogic DEFAULT_FOC_stepper_error = SignalLogic.POSITIVE;
	private static final SignalLogic DEFAULT_FOC_stepper_overtemp = SignalLogic.POSITIVE;
	private static final SignalLogic DEFAULT_FOC_stepper_step = SignalLogic.POSITIVE;
	private static final SignalLogic DEFAULT_FOC_stepper_dir = SignalLogic.POSITIVE;
	private static final SignalLogic DEFAULT_FOC_stepper_enable = SignalLogic.NEGATIVE;
	private static final SignalLogic DEFAULT_FOC_stepper_nohalt = SignalLogic.NEGATIVE;
	private static final SignalLogic DEFAULT_FOC_stepper_microstep = SignalLogic.ALWAYS;
	private static final SignalLogic DEFAULT_FOC_stepper_faultreset = SignalLogic.NEGATIVE;
	private static final SignalLogic DEFAULT_FOC_stepper_currentctrl = SignalLogic.POSITIVE;
	private static final SignalLogic DEFAULT_FOC_stepper_minpos = SignalLogic.NEGATIVE;
	private static final SignalLogic DEFAULT_FOC_stepper_maxpos = SignalLogic.NEGATIVE;
	private static final SignalLogic DEFAULT_FOC_stepper_kollision = SignalLogic.NEGATIVE;

	/**
	 * Live values, written by the setters or by either preset method; none is final, so a later
	 * preset call replaces anything set earlier.
	 */
	private int stepper_init0pos;
	private int stepper_init0pos1;
	private int stepper_igninitime;
	private int stepper_stpactive;
	private int stepper_stpstartdelay;
	private int stepper_stpdelay2;
	private int stepper_stpdelaydelta;
	/**
	 * On a fresh instance these are null until a preset or setter assigns them, so callers reading
	 * them first must expect null.
	 */
	private SignalLogic stepper_ready;
	private SignalLogic stepper_error;
	private SignalLogic stepper_overtemp;
	private SignalLogic stepper_step;
	private SignalLogic stepper_dir;
	private SignalLogic stepper_enable;
	private SignalLogic stepper_nohalt;
	private SignalLogic stepper_microstep;
	private SignalLogic stepper_faultreset;
	private SignalLogic stepper_currentctrl;
	private SignalLogic stepper_minpos;
	private SignalLogic stepper_maxpos;
	private SignalLogic stepper_kollision;

	/**
	 * Getters return the field as last stored, with no fallback to the constants; a fresh instance
	 * reports 0 here.
	 */
	public int getStepper_init0pos() {
		return stepper_init0pos;
	}

	/**
	 * No range check: zero or negative values are stored as given, so any limits must be enforced
	 * by callers.
	 */
	public void setStepper_init0pos( final int stepper_init0pos ) {
		this.stepper_init0pos = stepper_init0pos;
	}

	public int getStepper_init0pos1() {
		return stepper_init0pos1;
	}

	public void setStepper_init0pos1( final int stepper_init0pos1 ) {
		this.stepper_init0pos1 = stepper_init0pos1;
	}

	public int getStepper_igninitime() {
		return stepper_igninitime;
	}

	public void setStepper_igninitime( final int stepper_igninitime ) {
		this.stepper_igninitime = stepper_igninitime;
	}

	public int getStepper_stpactive() {
		return stepper_stpactive;
	}

	public void setStepper_stpactive( final int stepper_stpactive ) {
		this.stepper_stpactive = stepper_stpactive;
	}

	public int getStepper_stpstartdelay() {
		return stepper_stpstartdelay;
	}

	public void setStepper_stpstartdelay( final int stepper_stpstartdelay ) {
		this.stepper_stpstartdelay = stepper_stpstartdelay;
	}

	public int getStepper_stpdelay2() {
		return stepper_stpdelay2;
	}

	public void setStepper_stpdelay2( final int stepper_stpdelay2 ) {
		this.stepper_stpdelay2 = stepper_stpdelay2;
	}

	public int getStepper_stpdelaydelta() {
		return stepper_stpdelaydelta;
	}

	public void setStepper_stpdelaydelta( final int stepper_stpdelaydelta ) {
		this.stepper_stpdelaydelta = stepper_stpdelaydelta;
	}

	public SignalLogic getStepper_ready() {
		return stepper_ready;
	}

	/**
	 * Accepts null as given; only the two preset methods fill all thirteen signal fields at once.
	 */
	public void setStepper_ready( final SignalLogic stepper_ready ) {
		this.stepper_ready = stepper_ready;
	}

	public SignalLogic getStepper_error() {
		return stepper_error;
	}

	public void setStepper_error( final SignalLogic stepper_error ) {
		this.stepper_error = stepper_error;
	}

	public SignalLogic getStepper_overtemp() {
		return stepper_overtemp;
	}

	public void setStepper_overtemp( final SignalLogic stepper_overtemp ) {
		this.stepper_overtemp = stepper_overtemp;
	}

	public SignalLogic getStepper_step() {
		return stepper_step;
	}

	public void setStepper_step( final SignalLogic stepper_step ) {
		this.stepper_step = stepper_step;
	}

	public SignalLogic getStepper_dir() {
		return stepper_dir;
	}

	public void setStepper_dir( final SignalLogic stepper_dir ) {
		this.stepper_dir = stepper_dir;
	}

	public SignalLogic getStepper_enable() {
		return stepper_enable;
	}

	public void setStepper_enable( final SignalLogic stepper_enable ) {
		this.stepper_enable = stepper_enable;
	}

	public SignalLogic getStepper_nohalt() {
		return stepper_nohalt;
	}

	public void setStepper_nohalt( final SignalLogic stepper_nohalt ) {
		this.stepper_nohalt = stepper_nohalt;
	}

	public SignalLogic getStepper_microstep() {
		return stepper_microstep;
	}

	public void setStepper_microstep( final SignalLogic stepper_microstep ) {
		this.stepper_microstep = stepper_microstep;
	}

	public SignalLogic getStepper_faultreset() {
		return stepper_faultreset;
	}

	public void setStepper_faultreset( final SignalLogic stepper_faultreset ) {
		this.stepper_faultreset = stepper_faultreset;
	}

	public SignalLogic getStepper_currentctrl() {
		return stepper_currentctrl;
	}

	public void setStepper_currentctrl( final SignalLogic stepper_currentctrl ) {
		this.stepper_currentctrl = stepper_currentctrl;
	}

	public SignalLogic getStepper_minpos() {
		return stepper_minpos;
	}

	public void setStepper_minpos( final SignalLogic stepper_minpos ) {
		this.stepper_minpos = stepper_minpos;
	}

	public SignalLogic getStepper_maxpos() {
		return stepper_maxpos;
	}

	public void setStepper_maxpos( final SignalLogic stepper_maxpos ) {
		this.stepper_maxpos = stepper_maxpos;
	}

	public SignalLogic getStepper_kollision() {
		return stepper_kollision;
	}

	public void setStepper_kollision( final SignalLogic stepper_kollision ) {
		this.stepper_kollision = stepper_kollision;
	}

	/**
	 * Overwrites all twenty fields with the DEFAULT_ADV constants and returns this, not a new
	 * object; on an instance already configured it discards earlier setter values, e.g. after
	 * setStepper_stpdelay2(300) a call here brings it back to 150.
	 */
	public ConfigStepper getDefaultAdvStepper() {
		this.stepper_init0pos = DEFAULT_ADV_stepper_init0pos;
		this.stepper_init0pos1 = DEFAULT_ADV_stepper_init0pos1;
		this.stepper_igninitime = DEFAULT_ADV_stepper_igninitime;
		this.stepper_stpactive = DEFAULT_ADV_stepper_stpactive;
		this.stepper_stpstartdelay = DEFAULT_ADV_stepper_stpstartdelay;
		this.stepper_stpdelay2 = DEFAULT_ADV_stepper_stpdelay2;
		this.stepper_stpdelaydelta = DEFAULT_ADV_stepper_stpdelaydelta;
		this.stepper_ready = DEFAULT_ADV_stepper_ready;
		this.stepper_error = DEFAULT_ADV_stepper_error;
		this.stepper_overtemp = DEFAULT_ADV_stepper_overtemp;
		this.stepper_step = DEFAULT_ADV_stepper_step;
		this.stepper_dir = DEFAULT_ADV_stepper_dir;
		this.stepper_enable = DEFAULT_ADV_stepper_enable;
		this.stepper_nohalt = DEFAULT_ADV_stepper_nohalt;
		this.stepper_microstep = DEFAULT_ADV_stepper_microstep;
		this.stepper_faultreset = DEFAULT_ADV_stepper_faultreset;
		this.stepper_currentctrl = DEFAULT_ADV_stepper_currentctrl;
		this.stepper_minpos = DEFAULT_ADV_stepper_minpos;
		this.stepper_maxpos = DEFAULT_ADV_stepper_maxpos;
		this.stepper_kollision = DEFAULT_ADV_stepper_kollision;
		// Returning this lets the preset be chained onto construction or followed by setter calls
		// that adjust single values.
		return this;
	}

	/**
	 * Same steps with the DEFAULT_FOC constants; afterwards getStepper_init0pos() returns 50000
	 * instead of the 2000000 the other preset gives, and calling both presets in turn leaves only
	 * the later one's values.
	 */
	public ConfigStepper getDefaultFocusStepper() {
		this.stepper_init0pos = DEFAULT_FOC_stepper_init0pos;
		this.stepper_init0pos1 = DEFAULT_FOC_stepper_init0pos1;
		this.stepper_igninitime = DEFAULT_FOC_stepper_igninitime;
		this.stepper_stpactive = DEFAULT_FOC_stepper_stpactive;
		this.stepper_stpstartdelay = DEFAULT_FOC_stepper_stpstartdelay;
		this.stepper_stpdelay2 = DEFAULT_FOC_stepper_stpdelay2;
		this.stepper_stpdelaydelta = DEFAULT_FOC_stepper_stpdelaydelta;
		this.stepper_ready = DEFAULT_FOC_stepper_ready;
		this.stepper_error = DEFAULT_FOC_stepper_error;
		this.stepper_overtemp = DEFAULT_FOC_stepper_overtemp;
		this.stepper_step = DEFAULT_FOC_stepper_step;
		this.stepper_dir = DEFAULT_FOC_stepper_dir;
		this.stepper_enable = DEFAULT_FOC_stepper_enable;
		this.stepper_nohalt = DEFAULT_FOC_stepper_nohalt;
		this.stepper_microstep = DEFAULT_FOC_stepper_microstep;
		this.stepper_faultreset = DEFAULT_FOC_stepper_faultreset;
		this.stepper_currentctrl = DEFAULT_FOC_stepper_currentctrl;
		this.stepper_minpos = DEFAULT_FOC_stepper_minpos;
		this.stepper_maxpos = DEFAULT_FOC_stepper_maxpos;
		this.stepper_kollision = DEFAULT_FOC_stepper_kollision;
		return this;
	}

}

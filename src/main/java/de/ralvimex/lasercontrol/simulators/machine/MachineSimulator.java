/*
 * Simulates the I/O side of a Beckhoff bus coupler as a Modbus TCP slave, so the control software
 * can run without the machine. The constructor builds a process image of 64 digital inputs, 80
 * digital outputs, and 4400 input and 4400 holding registers. Digital inputs are packed into input
 * registers 16 to 19, and holding registers 2064 to 2068 are unpacked into the outputs. Observers
 * react to writes from the client: output changes are looped back to related inputs, some at once
 * and some after a delay, and a rotation setpoint starts a timed ramp. main then calls serve every
 * 10 ms to apply due input changes and advance the ramp until terminate is set. Register writes
 * can optionally be forwarded to a second, real coupler.
 */
package de.ralvimex.lasercontrol.simulators.machine;

import de.ralvimex.lasercontrol.Beckhoff;
import de.ralvimex.lasercontrol.Configuration;
import de.ralvimex.lasercontrol.InSignals;
import de.ralvimex.lasercontrol.LoggingBeckhoffSlave;
import de.ralvimex.lasercontrol.OutSignals;
import de.ralvimex.lasercontrol.configuration.RollerDriveConfiguration;

import java.text.SimpleDateFormat;

import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.net.ModbusTCPListener;
import net.wimpi.modbus.procimg.DigitalIn;
import net.wimpi.modbus.procimg.DigitalOut;
import net.wimpi.modbus.procimg.InputRegister;
import net.wimpi.modbus.procimg.ObservableDigitalOut;
import net.wimpi.modbus.procimg.ObservableRegister;
import net.wimpi.modbus.procimg.SimpleDigitalIn;
import net.wimpi.modbus.procimg.SimpleInputRegister;
import net.wimpi.modbus.procimg.SimpleProcessImage;
import net.wimpi.modbus.util.Observable;
import net.wimpi.modbus.util.Observer;

public class MachineSimulator {
	
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS ");
	
	/**
	 * Used for both the input and the holding register banks, so addresses such as 2048 to 2068
	 * and 0x1000 onward exist in them.
	 */
	private static final int REGISTER_COUNT = 4400;
	
	/**
	 * Observes one digital output; the flag marks the 16 outputs of the 5V block, which are only
	 * logged and never looped back to inputs.
	 */
	private class DigitalOutObserver implements Observer {
		int signal;
		boolean fiveVolt;
		/**
		 * Stays null until the first notification, so that first notification is always logged,
		 * even if the state matches the default.
		 */
		Boolean value = null;
		
		public DigitalOutObserver(final int signal, final boolean fiveVolt) {
			this.signal = signal;
			this.fiveVolt = fiveVolt;
		}
		
		public void update(
			Observable observable, 
			Object val) {
			
			 
			if (observable instanceof DigitalOut) {
				DigitalOut digitalOut = (DigitalOut)observable;
				 
				// Notifications that do not change the output's state are ignored, so repeated
				// writes of the same bit are neither logged nor looped back.
				if ((value == null) || (value.booleanValue() != digitalOut.isSet())) {
					String signalName = OutSignals.getSignalName(signal);
					if (fiveVolt) {
						signalName += " (5V)";
					}
					MachineSimulator.this.log("OutSignal " + signalName + " " + value + " ==> " + digitalOut.isSet());
					
					value = new Boolean(digitalOut.isSet());
					
					if (!fiveVolt) {
						setConnectedInSignal(signal, digitalOut.isSet());
					}
				}
			}
		}
	}
	
	/**
	 * Observes one holding register, whose address is ref, and turns writes into output bits,
	 * analog readbacks, a rotation ramp, or log lines.
	 */
	private class RegisterObserver implements Observer {
		int ref;
		Integer value = null;
		
		public RegisterObserver(final int ref) {
			this.ref = ref;
		}
		
		public void update(
			Observable observable, 
			Object val) {
			
			 
			if (observable instanceof ObservableRegister) {
				 
				ObservableRegister register = (ObservableRegister)observable;
				
				if ((value == null) || (register.getValue() != value.intValue())) {
					boolean mirror = false;
					 
					// Unpacks 16 bits into outputs (16 * (ref - 2064)) and up: writing 5 to 2065
					// sets outputs 16 and 18 and clears 17 and 19 to 31, while 2068 reaches
					// outputs 64 to 79, the 5V block; each changed output also fires its
					// DigitalOutObserver.
					if ((ref >= 2064) && (ref <= 2068)) {
						int offset = (ref - 2064) * 16;
						 
						int registerValue = register.getValue();
						for (int bit=0; bit<16; bit++) {
							DigitalOut d = processImage.getDigitalOut(bit+offset);
							 
							d.set((registerValue % 2) == 1);
							 
							registerValue >>>= 1;
						}
						mirror = true;
					}
					else if (ref == 2048) {
						// This local shadows the observer's stored value only inside the block;
						// the field is still updated after the branch.
						int value; 
						// When 136 is written, input register 1 reports the first analog terminal
						// type; any other value makes it report the current actual rotations.
						if (register.getValue() == 136) {
							value = Beckhoff.ANALOG_BUS_TERMINAL_TYPES[0];
						}
						else {
							value = actualRotations;
						}
						 
						processImage.setInputRegister(1, new SimpleInputRegister(value));
					}
					else if (ref == 2052) {
						int value;
						if (register.getValue() == 136) {
							value = Beckhoff.ANALOG_BUS_TERMINAL_TYPES[1];
						}
						else {
							value = actualLaserLampCurrent;
						}

						processImage.setInputRegister(7, new SimpleInputRegister(value));
					}
					else {
						String registerName;
						switch (ref) {
							// A new rotation setpoint starts a ramp that serve advances toward it.
							case Beckhoff.ADDRESS_OUTPUT_ROTATIONS:
								registerName = "ROTATIONS";
								MachineSimulator.this.startRotationChange(register.getValue());
								mirror = true;
								break; 
							case Beckhoff.ADDRESS_OUTPUT_LASER_LAMP_CURRENT:
								registerName = "LASER_LAMP_CURRENT";
								mirror = true;
								break;
							default:
								registerName = "" + ref;
								break;
						}
						MachineSimulator.this.log("Register " + registerName + " changed from " + value + " to " + register.getValue());
					}

					// Stored for every address, so the next notification compares against the last
					// value written.
					value = new Integer(register.getValue());
					
					// The lamp current is echoed at once into input register 7 and kept for the
					// readback switch at 2052.
					if (ref == Beckhoff.ADDRESS_OUTPUT_LASER_LAMP_CURRENT) {
						actualLaserLampCurrent = value;
						processImage.setInputRegister(7, new SimpleInputRegister(value));
					}
					
					// Only bit-packed outputs, rotations and lamp current are forwarded, and only
					// when a mirror coupler was created; a failed forward is printed and does not
					// stop the simulation.
					if (mirror && (mirrorBeckhoff != null)) {
						try {
							mirrorBeckhoff.writeRegister(ref, value);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * A pending input change: the value to apply and the absolute due time in epoch milliseconds.
	 */
	private class SignalChange {
		long time;
		boolean value;
		
		public SignalChange(
			final boolean value, 
			final long time) {
			
			this.value = value;
			this.time = time;
		}
		
		public long getTime() {
			return time;
		}
		
		public boolean getValue() {
			return value;
		}
	}


	private SimpleProcessImage processImage;
	private Configuration config;
	private RollerDriveConfiguration rollerDriveConfig;

	/**
	 * The mirror coupler is created only with -mirrorOutputs; the hostname stays null unless given
	 * on the command line.
	 */
	private Beckhoff mirrorBeckhoff = null;
	private boolean mirrorOutputs = false;
	private String mirrorBeckhoffHostname = null;
	

	/**
	 * Indexed by input signal, 0 to 63; null means nothing is pending, and serve clears a slot
	 * once it has applied it.
	 */
	private SignalChange[] scheduledInSignalChange;
	
	private int targetRotations = 0;
	
	/**
	 * Reported in input register 1, either from serve during a ramp or when any value other than
	 * 136 is written to register 2048.
	 */
	private int actualRotations = 0;
	
	private	int actualLaserLampCurrent = 0;
	
	
	/**
	 * Ramp state set by startRotationChange and reset by serve when the duration has elapsed; the
	 * delta is target minus actual at ramp start.
	 */
	private boolean rotationChange = false;
	private long rotationChangeStartTime = 0;
	private long rotationChangeDuration = 0;
	private int rotationChangeDelta = 0;
	
	/**
	 * Zero means nothing has been logged yet, so the first entry shows a gap of 0.
	 */
	private long lastLogEntryTime = 0;
	
	private boolean terminate = false;
	/**
	 * Started at the end of the constructor and stopped by main after the serve loop ends.
	 */
	ModbusTCPListener listener;
	
	private MachineSimulatorWindow myWindow;
	
	
	/**
	 * Order matters: options are parsed before the mirror is created, digital inputs and outputs
	 * must exist before the registers are packed from them, and the listener starts only once the
	 * image is complete.
	 */
	private MachineSimulator(
		final String[] args) {
		
		parseOptions(args);
		
		config = Configuration.getInstance();
		rollerDriveConfig = config.getRollerDriveConfig();
		
		myWindow = new MachineSimulatorWindow(this);
		
		processImage = new SimpleProcessImage();
		
		scheduledInSignalChange = new SignalChange[64];
		
		if (mirrorOutputs) {
			mirrorBeckhoff = Beckhoff.getInstance(false, mirrorBeckhoffHostname);
			
			try {
				mirrorBeckhoff.initialize(true);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Initial input states are the raw defaults passed through the configuration's conversion,
		// the same conversion setInSignal applies later.
		for (int signal=0; signal<64; signal++) {
			boolean inDefault = getInSignalDefault(signal);
			inDefault = config.getConvertedInSignalValue(signal, inDefault);
			processImage.addDigitalIn(new SimpleDigitalIn(inDefault));
			
			log("InSignal " + InSignals.getSignalName(signal) + " " + inDefault);
		}
		for (int signal=0; signal<64; signal++) {
			boolean outDefault = config.getConvertedOutSignalValue(signal, false);
			  
			ObservableDigitalOut digitalOut = new ObservableDigitalOut();
			// Set before the observer is attached, so the defaults produce no log line and no
			// loopback.
			digitalOut.set(outDefault);
			digitalOut.addObserver(new DigitalOutObserver(signal, false));
			processImage.addDigitalOut(digitalOut);
		}
		
		// 5V outputs
		for (int signal=0; signal<16; signal++) {
			boolean outDefault = config.getConvertedOutSignalValue(signal, false);
			
			ObservableDigitalOut digitalOut = new ObservableDigitalOut();
			digitalOut.set(outDefault);
			digitalOut.addObserver(new DigitalOutObserver(signal, true));
			processImage.addDigitalOut(digitalOut);
		}
		
		for (int i=0; i<REGISTER_COUNT; i++) {
			 
			int value = 0;
			// Packs inputs 16 * (i - 16) to that plus 15 into input registers 16 to 19; for
			// example, if only inputs 32 and 35 are set, register 18 starts at 1 + 8 = 9.
			if ((i>=16) && (i<20)) {
				int offset = (i-16)*16;
				 
				for (int bit=0; bit<16; bit++) {
					DigitalIn d = processImage.getDigitalIn(bit+offset);
					if (d.isSet()) {
						value += (1<<bit);
					}
				}
			}
			processImage.addInputRegister(new SimpleInputRegister(value));
		}

		for (int i=0; i<REGISTER_COUNT; i++) {
			int value = 0;
			// Holding registers 2064 to 2067 start out mirroring outputs 0 to 63; register 2068
			// starts at 0.
			if ((i>=2064) && (i<2068)) {
				int offset = (i-2064)*16;
				for (int bit=0; bit<16; bit++) {
					DigitalOut digitalOut = processImage.getDigitalOut(bit+offset);
					
					if (digitalOut.isSet()) {
						value += (1<<bit);					
					}
				}
			}
			ObservableRegister register = new ObservableRegister();
			register.setValue(value);
			RegisterObserver observer = new RegisterObserver(i);
			register.addObserver(observer);
			processImage.addRegister(register);
		}

		// Runs after the register banks are filled, because it overwrites entries in them.
		setBeckhoffModuleTypes();
		 
		ModbusCoupler.getReference().setProcessImage(processImage);
		ModbusCoupler.getReference().setMaster(false);
		ModbusCoupler.getReference().setUnitID(2);
		
		listener = new ModbusTCPListener(8, null);
		listener.setPort(Beckhoff.BECKHOFF_PORT);
		listener.start();
	}
	
	
	/**
	 * Any unknown option, -? or -help, or -mirrorBeckhoffHostname without a value, prints the
	 * usage text, which exits with status 1.
	 */
	private void parseOptions(
		final String[] args) {
		
		int i = 0;
		while (i < args.length) {
			if (args[i].equals("-mirrorBeckhoffHostname")) {
				if (i+1 >= args.length) {
					printUsage();
				}
				else {
					mirrorBeckhoffHostname = args[i+1];
				}
				// Skips the hostname value so it is not read as an option.
				i++;
			}
			else if (args[i].equals("-mirrorOutputs")) {
				mirrorOutputs = true;
			}
			else if (args[i].equals("-?")) {
				printUsage();
			}
			else if (args[i].equals("-help")) {
				printUsage();
			}
			else {
				printUsage();
			}

			i++;
		}
	}
	
	
	private void printUsage() {
		System.err.println("[options]");
		System.err.println("-mirrorOutputs");
		System.err.println("-mirrorBeckhoffHostname <HOST> (default=172.16.17.2)");
		System.exit(1);
	}
	
	
	/**
	 * Each analog terminal type i is written to input registers 4i + 1 and 4i + 3, so types 0 and
	 * 1 land in registers 1 and 7, the same registers the observers for 2048 and 2052 switch
	 * between type and readback.
	 */
	private void setBeckhoffModuleTypes() {
		for (int i=0; i<Beckhoff.ANALOG_BUS_TERMINAL_TYPES.length; i++) {
			processImage.setInputRegister((i*4)+1, new SimpleInputRegister(Beckhoff.ANALOG_BUS_TERMINAL_TYPES[i]));
			processImage.setInputRegister((i*4)+3, new SimpleInputRegister(Beckhoff.ANALOG_BUS_TERMINAL_TYPES[i]));
		}
		
		processImage.setInputRegister(257, new SimpleInputRegister(9999));
		
		// coupler identification, two characters per register (low byte first)
		String couplerIdentification = "BK9050";
		for (int i=0; i<couplerIdentification.length()/2; i++) {
			// For "BK", the first register gets 256 * 'K' + 'B' = 256 * 75 + 66 = 19266; the six
			// characters fill registers 0x1000 to 0x1002.
			int value = 256*couplerIdentification.charAt(2*i+1) + couplerIdentification.charAt(2*i);
			processImage.setInputRegister(0+0x1000 + i, new SimpleInputRegister(value));
		}
	}
	
	
	/**
	 * Raw defaults before configuration conversion: only inputs 32, 35 and 43 start true.
	 */
	private boolean getInSignalDefault(
		final int signal) {
		
		switch (signal) {
			case 32:
				return true;
			case 35:
				return true;
			case 43:
				return true;
			default:
				return false;
		}
	}
	
	
	public SimpleProcessImage getProcessImage() {
		return processImage;
	}
	
	
	/**
	 * Looped back from each change of a regular output: the output value is first converted by the
	 * configuration, then the related inputs are set at once or scheduled.
	 */
	private void setConnectedInSignal(
		final int outSignal, 
		boolean value) {
		
		value = config.getConvertedOutSignalValue(outSignal, value);
		switch (outSignal) {
			case 2:
				setInSignal(0, value);
				break;
			case 10:
				setInSignal(8, value);
				break;
			// When output 34 turns on, input 37 is cleared, and the case below also clears input
			// 46 and schedules it back to true after 5000 ms.
			case 34:
				if (value) {
					setInSignal(37, false);
				}
				// falls through
			case 21:
				if (value) {
					setInSignal(46, false);
					scheduleInSignalChange(46, true, 5000);
				}
				break;
			case 25:
				setInSignal(26, value);
				break;
			case 26:
				setInSignal(25, value);
				break;
			case 27:
				setInSignal(24, value);
				break;
			case 28:
				setInSignal(30, value);
				break;
			case 30:
				setInSignal(27, value);
				setInSignal(29, !value);
				break;
			case 31:
				setInSignal(27, !value);
				setInSignal(29, value);
				break;
			// Turning on output 33 or 35 clears inputs 35 and 37 and restores both after 2000 ms;
			// turning either off does nothing.
			case 33:
			case 35:
				if (value) {
					setInSignal(35, false);
					setInSignal(37, false);
					scheduleInSignalChange(35, true, 2000);
					scheduleInSignalChange(37, true, 2000);
				}
				break;
			case 38:
				// Input 33 follows output 38 after half the configured vacuum timeout, and input
				// 44 follows output 39 after half the exhauster timeout.
				scheduleInSignalChange(33, value, config.getVacuumTimeout()/2);
				break;
			case 39:
				scheduleInSignalChange(44, value, config.getExhausterTimeout()/2);
				break;
			case 41:
				setInSignal(41, value);
				setInSignal(40, value);
				if (value) {
					setInSignal(45, false);
				}
				break;
			case 46:
				if (value) {
					setInSignal(35, value);
				}
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * One slot per input: a new schedule for a signal replaces any pending one, so only the latest
	 * value and due time are kept.
	 */
	private void scheduleInSignalChange(
		final int signal,
		final boolean value,
		final int delay) {
		
		scheduledInSignalChange[signal] = new SignalChange(value, System.currentTimeMillis()+delay);
	}
	
	
	/**
	 * Converts the value through the configuration, replaces the digital input, logs only real
	 * changes, and keeps the packed input register in step.
	 */
	protected void setInSignal(
		final int signal, 
		boolean value) {
		
		boolean oldValue = processImage.getDigitalIn(signal).isSet();
		
		value = config.getConvertedInSignalValue(signal, value);
		processImage.setDigitalIn(signal, new SimpleDigitalIn(value));
		
		if (value != oldValue) {
			String signalName = InSignals.getSignalName(signal);
			
			log(" InSignal " + signalName + " " + oldValue + " ==> " + value);
		}
		
		// Input 37 lands in register 16 + 37 / 16 = 18, bit 37 % 16 = 5.
		int index = 16 + (signal/16);
		InputRegister inputRegister = processImage.getInputRegister(index);
		int registerValue = inputRegister.getValue();
		 
		 
		if (value) {
			registerValue |= (1<<(signal%16));
		}
		else {
			registerValue &= ~(1<<(signal%16));
		}
		processImage.setInputRegister(index, new SimpleInputRegister(registerValue));
	}
	
	
	/**
	 * A setpoint equal to the current rotations returns at once and leaves input 17 untouched;
	 * otherwise a new ramp starts from the current actual value, even if one is already running.
	 */
	private void startRotationChange(
		final int rotations) {
		
		targetRotations = rotations;
		rotationChangeDelta = targetRotations-actualRotations;
		if (rotationChangeDelta == 0) {
			return;
		}
		rotationChangeStartTime = System.currentTimeMillis();
		
		int rampTime = rollerDriveConfig.rampTime;
		if(rampTime > 30000)
		  rampTime = 30000;
		
		// Half of |delta| / 65534 of the ramp time (capped at 30000 ms), at least 200 ms: delta
		// 32767 with a ramp time of 10000 gives 5000, so the ramp lasts 2500 ms.
		double maxDuration = ((double)Math.abs(rotationChangeDelta) / 65534) * (double)rampTime ;		
		rotationChangeDuration = (long)(0.5 * maxDuration);
		if(rotationChangeDuration < 200)
		  rotationChangeDuration = 200;
		
		// Input 17 stays true for the whole ramp; for drive kinds above 0, input 20 is cleared
		// while moving.
		setInSignal(17, true);
		if (rollerDriveConfig.driveKind > 0) {
			setInSignal(20, false);
		}
		
		 
		rotationChange = true;
	}
	
	
	/**
	 * Applies due scheduled input changes in signal order, then advances the rotation ramp; main
	 * calls it about every 10 ms.
	 */
	private void serve() {
		for (int inSignal=0; inSignal<64; inSignal++) {
			if ((scheduledInSignalChange[inSignal] != null) && (System.currentTimeMillis() >= scheduledInSignalChange[inSignal].getTime())) {
				setInSignal(inSignal, scheduledInSignalChange[inSignal].getValue());
				scheduledInSignalChange[inSignal] = null;
			}
		}
		
		if (rotationChange) {
			 
			long elapsed = System.currentTimeMillis()-rotationChangeStartTime;
			if (rotationChangeDuration > 0) {
				double fac = (double)elapsed/rotationChangeDuration;
				
				
				if (fac > 1) fac = 1;
				
				
				 
				// Linear interpolation toward the target: ramping from 0 to 1000 over 2000 ms
				// gives 500 after 1000 ms; fac is capped at 1, so the value never overshoots.
				actualRotations = (int)(targetRotations - (1-fac)*rotationChangeDelta);
			}
			 
			boolean rotationsReached = (elapsed >= rotationChangeDuration);
			if (rotationsReached) {
				 
				// At the end the value snaps to the target exactly, and all ramp state is cleared
				// so the next setpoint starts fresh.
				actualRotations = targetRotations;
				setInSignal(17, false);
				if (actualRotations == 0) {
					if (rollerDriveConfig.driveKind > 0) {
						setInSignal(20, true);
					}
				}
				rotationChangeStartTime = 0;
				rotationChangeDuration = 0;
				rotationChangeDelta = 0;
				rotationChange = false;
			}
			// Register 1 is rewritten on every pass while a ramp is active, including the final
			// pass.
			processImage.setInputRegister(1, new SimpleInputRegister(actualRotations));
			
		}
	}
	
	
	/**
	 * Prefixes each message with the time since the previous entry in the "<%6d> " layout that
	 * LogFilesComp reads, prints it, and also passes it to the window when one exists.
	 */
	private void log(
		final String s) {
		
		long now = System.currentTimeMillis();
		long timeDiff = 0;
		if (lastLogEntryTime != 0) {
			timeDiff = now-lastLogEntryTime;
		}
		// Rounds the gap down to tens of milliseconds: 1237 ms becomes 1230.
		timeDiff = (timeDiff/10)*10;
		String message = String.format("<%6d> %s", timeDiff, s);
		System.out.println(message);
		
		if (myWindow != null) {
			myWindow.log(message);
		}
		
		lastLogEntryTime = now;
	}
	
	
	/**
	 * Only sets the flag; main notices it after the current serve pass and then shuts down the
	 * listener and the window.
	 */
	protected void terminate() {
		terminate = true;
	}

	
	public static void main(String[] args) {

		new LoggingBeckhoffSlave();


		MachineSimulator sim = new MachineSimulator(args);

		// Polls rather than blocks: scheduled inputs and ramps advance only through these serve
		// calls, so their timing is accurate only to about 10 ms.
		do {
			sim.serve();
			try {
				Thread.sleep(10);
			}
			catch (Exception e) {
				
			}
		} while(!sim.terminate);

		// The listener is stopped first, then the window is terminated, and a 500 ms pause comes
		// before the process exits.
		sim.listener.stop();

		if (sim.myWindow != null) {
			sim.myWindow.terminate();
		}
		
		try {
			Thread.sleep(500);
		}
		catch (Exception e) {
			
		}
		
		System.exit(0);
	}
}

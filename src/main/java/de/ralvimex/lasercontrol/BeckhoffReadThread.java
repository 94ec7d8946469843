/*
 * Polls a Beckhoff coupler over Modbus TCP on one background thread and turns its 64 discrete
 * inputs and two input registers into MachineStatus updates and machine reactions. getInstance
 * creates the singleton and starts the thread. run then connects, builds the transaction, loads
 * the configuration and machine singletons, and loops until terminate is called. Each poll saves
 * the previous input values in oldInSignals and stores the new ones. Once the machine is
 * initialized, it calls handleSignals, which reacts to input edges and, when the machine is idle,
 * drives manual jogging; the registers then update rotations and laser lamp current.
 */
package de.ralvimex.lasercontrol;

import de.ralvimex.lasercontrol.configuration.RangeConfiguration;
import de.ralvimex.std.ArtCom;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.wimpi.modbus.io.ModbusTCPTransaction;
import net.wimpi.modbus.msg.ModbusResponse;
import net.wimpi.modbus.msg.ReadInputDiscretesRequest;
import net.wimpi.modbus.msg.ReadInputDiscretesResponse;
import net.wimpi.modbus.msg.ReadInputRegistersRequest;
import net.wimpi.modbus.msg.ReadInputRegistersResponse;
import net.wimpi.modbus.net.TCPMasterConnection;
import net.wimpi.modbus.util.BitVector;

public class BeckhoffReadThread implements Runnable {
	/**
	 * Singleton set by getInstance; the constructor is private.
	 */
	private static BeckhoffReadThread instance;

	/**
	 * Direction of a manual jog; UNKNOWN means no jog is commanded, FROM_0 uses a positive delta
	 * and TO_0 a negative one.
	 */
	public enum Direction {
		UNKNOWN, FROM_0, TO_0
	};

	/**
	 * Minimum milliseconds between polls; since the loop wakes every 10 ms, the effective period
	 * is rounded up to the next 10 ms step.
	 */
	public static int interval = 100;
	private static String msgSection = "BeckhoffReadThd";

	private Thread t;
	private Logger log;
	private TCPMasterConnection conn;
	private ModbusTCPTransaction trans;
	private ReadInputDiscretesRequest discretesRequest;
	private ReadInputRegistersRequest registersRequest;

	private String hostname;
	private boolean debug = false;
	/**
	 * Set by terminate(); run leaves its loop after the current iteration.
	 */
	private boolean terminate;
	/**
	 * Volatile because triggerRead sets it from other threads; the poll thread clears it only
	 * after a valid discretes response.
	 */
	private volatile boolean triggered = false;

	/**
	 * Time at which input 47 rose; 0 means no interrupt timer is pending.
	 */
	private long interruptEngravingStart = 0;
	private long manualAdvanceStart = 0;
	private boolean manualAdvanceSlow = true;
	private Direction manualAdvanceDirection = Direction.UNKNOWN;
	private long manualFocusStart = 0;
	private boolean manualFocusSlow = true;
	private Direction manualFocusDirection = Direction.UNKNOWN;
	/**
	 * Time of the last edge of input 60; 0 means no pending cylinder drive change.
	 */
	private long manualFreeCylinderStart = 0;

	private Configuration config;
	private Machine machine;
	private MachineStatus machineStatus;
	/**
	 * Input values of the previous poll, overwritten per signal just before the new value is
	 * stored, so the edge helpers see each edge in exactly one poll.
	 */
	private InSignals oldInSignals;
	/**
	 * Last logged logical value of limiter inputs 3, 5, 11, 12 and 13, so each change is logged
	 * once.
	 */
	private InSignals oldLimiterSignals;
	/**
	 * Lamp current from the register read before the latest one; handleSignals warns when the two
	 * differ by more than 0.1 A.
	 */
	private double oldLaserLampCurrent = 0;

	/**
	 * Maps a bit index of the discretes response to a signal index; -1 makes the poll skip that
	 * bit.
	 */
	private int[] bitToSignalMapping;
	/**
	 * Time of each signal's last change; 0 means no change seen yet or a reset after the shutter
	 * alarm.
	 */
	private long[] inSignalChangeTime;

	public static final String THREAD_NAME = "BeckhoffReadThread";

	/**
	 * The first call stores the hostname and starts the thread; later calls return the same
	 * instance and ignore their argument.
	 */
	public static BeckhoffReadThread getInstance(String hostname) {
		if (instance == null) {
			instance = new BeckhoffReadThread();
			instance.hostname = hostname;
			instance.t.start();
		}
		return instance;
	}

	/**
	 * Creates but does not start the thread, so getInstance can set hostname before run reads it.
	 */
	private BeckhoffReadThread() {
		log = Logging.getLogger();
		t = new Thread(this, THREAD_NAME);
	}

	/**
	 * Rising edge: true only in the poll in which the input went from false to true.
	 */
	private boolean signalOccurred(int signal) {
		return machineStatus.getInSignal(signal) && !oldInSignals.getSignal(signal);
	}

	/**
	 * True when the input is set and last changed more than millis ago; e.g. a rise at t=1000 with
	 * millis 2000 is reported from t=3001 on. A change time of 0 disables it.
	 */
	private boolean signalActiveFor(int signal, long millis) {
		return machineStatus.getInSignal(signal)
			&& inSignalChangeTime[signal] > 0
			&& System.currentTimeMillis() - inSignalChangeTime[signal] > millis;
	}

	private boolean signalDisappeared(int signal) {
		return !machineStatus.getInSignal(signal) && oldInSignals.getSignal(signal);
	}

	/**
	 * Runs only while the machine is idle. Holding a jog input for over 300 ms starts a slow move
	 * over the full configured range in that direction. After 3000 ms the move is restarted fast,
	 * and releasing the input stops it. An active drive error input with considerDriveErrors stops
	 * and blocks the jog.
	 */
	private void handleManualControl() {
		/* manual advance control */
		Direction advanceDirection = Direction.UNKNOWN;
		// Input 57 wins over 56 if both are held; the hold timer restarts only on the press edge.
		if (machineStatus.getInSignal(57)) {
			if (!oldInSignals.getSignal(57)) {
				manualAdvanceStart = System.currentTimeMillis();
			}
			advanceDirection = Direction.FROM_0;
		} else if (machineStatus.getInSignal(56)) {
			if (!oldInSignals.getSignal(56)) {
				manualAdvanceStart = System.currentTimeMillis();
			}
			advanceDirection = Direction.TO_0;
		}
		if (advanceDirection != Direction.UNKNOWN) {
			// While the drive error persists, a running jog is stopped with true and no new jog
			// starts.
			if (machineStatus.getInSignal(1) && config.considerDriveErrors()) {
				if (manualAdvanceDirection != Direction.UNKNOWN) {
					machine.stopAdvance(true);
				}
				manualAdvanceDirection = Direction.UNKNOWN;
			} else if (System.currentTimeMillis() > manualAdvanceStart + 300
						&& manualAdvanceDirection != advanceDirection) {
				if (manualAdvanceDirection != Direction.UNKNOWN) {
					machine.stopAdvance(false);
				}
				// Moves the maximum distance and relies on the release to stop; e.g. getMaxAdvance
				// 200 with TO_0 gives moveAdvance(-200, true).
				double delta = config.getMaxAdvance();
				if (advanceDirection == Direction.TO_0) {
					delta = -delta;
				}
				machine.moveAdvance(delta, true);
				manualAdvanceDirection = advanceDirection;
				manualAdvanceSlow = true;
			} else if (System.currentTimeMillis() > manualAdvanceStart + 3000
							&& manualAdvanceDirection == advanceDirection
						&& manualAdvanceSlow) {
				// The slow move is stopped before the fast one is issued; clearing
				// manualAdvanceSlow makes this switch happen once per press.
				machine.stopAdvance(false);
				double delta = config.getMaxAdvance();
				if (advanceDirection == Direction.TO_0) {
					delta = -delta;
				}
				machine.moveAdvance(delta, false);
				manualAdvanceSlow = false;
			}
		} else {
			// No jog input held: stop any running advance jog.
			if (manualAdvanceDirection != Direction.UNKNOWN) {
				machine.stopAdvance(false);
				manualAdvanceDirection = Direction.UNKNOWN;
			}
		}

		/* manual focus control */
		Direction focusDirection = Direction.UNKNOWN;
		// Focus follows the advance scheme with inputs 58 (FROM_0) and 59 (TO_0) and drive error
		// input 9.
		if (machineStatus.getInSignal(58)) {
			if (!oldInSignals.getSignal(58)) {
				manualFocusStart = System.currentTimeMillis();
			}
			focusDirection = Direction.FROM_0;
		} else if (machineStatus.getInSignal(59)) {
			if (!oldInSignals.getSignal(59)) {
				manualFocusStart = System.currentTimeMillis();
			}
			focusDirection = Direction.TO_0;
		}
		if (focusDirection != Direction.UNKNOWN) {
			if (machineStatus.getInSignal(9) && config.considerDriveErrors()) {
				if (manualFocusDirection != Direction.UNKNOWN) {
					machine.stopFocus(true);
				}
				manualFocusDirection = Direction.UNKNOWN;
			} else if (System.currentTimeMillis() > manualFocusStart + 300
						&& manualFocusDirection != focusDirection) {
				if (manualFocusDirection != Direction.UNKNOWN) {
					machine.stopFocus(false);
				}
				double delta = config.getMaxFocus();
				if (focusDirection == Direction.TO_0) {
					delta = -delta;
				}
				machine.moveFocus(delta, true);
				manualFocusDirection = focusDirection;
				manualFocusSlow = true;
			} else if (System.currentTimeMillis() > manualFocusStart + 3000
						&& manualFocusDirection == focusDirection
						&& manualFocusSlow) {
				machine.stopFocus(false);
				double delta = config.getMaxFocus();
				if (focusDirection == Direction.TO_0) {
					delta = -delta;
				}
				machine.moveFocus(delta, false);
				manualFocusSlow = false;
			}
		} else {
			if (manualFocusDirection != Direction.UNKNOWN) {
				machine.stopFocus(false);
				manualFocusDirection = Direction.UNKNOWN;
			}
		}

		/* manual cylinder drive control */
		if  (!machineStatus.hasCylinderDriveError() && machineStatus.getRotations() < 0.500) {
			// Only when the cylinder turns below 0.5 and has no drive error. Each edge of input 60
			// restarts a 500 ms timer, and only a state held that long is applied to output 16.
			// E.g. a press at t=0 released at t=200 is evaluated at t>700 with input false, so
			// nothing changes if output 16 is already off.
			if (signalOccurred(60)) {
				manualFreeCylinderStart = System.currentTimeMillis();
			} else if (signalDisappeared(60)) {
				manualFreeCylinderStart = System.currentTimeMillis();
			}
			if (manualFreeCylinderStart > 0 && System.currentTimeMillis() > manualFreeCylinderStart + 500) {
				boolean enable = machineStatus.getInSignal(60);
				if (machineStatus.getOutSignal(16) != enable) {
					machine.setCylinderDriveEnabled(enable);
				}
				// Reset so a stable state is applied only once.
				manualFreeCylinderStart = 0;
			}
		}
	}

	/**
	 * Only logs: warning 11 on the rising edge and 12 on the falling edge; the machine keeps
	 * running.
	 */
	private void handleOverload(int signal, String desc) {
		if (signalOccurred(signal)) {
			Message msg = new Message(Level.WARNING, msgSection, 11,
			                          "'%s' overload", desc);
			msg.appendInSignal(signal, false);
			msg.log(log, machineStatus);
		} else if (signalDisappeared(signal)) {
			Message msg = new Message(Level.WARNING, msgSection, 12,
			                          "'%s' overload gone", desc);
			msg.appendInSignal(signal, true);
			msg.log(log, machineStatus);
		}
	}

	/**
	 * Called after each valid discretes read once the machine is initialized; several checks may
	 * fire in the same poll. Emergency stop and drive errors act in any status. The laser, vacuum
	 * and exhauster checks need RUNNING or DIRECTACCESS and no safety override.
	 */
	private void handleSignals() {
		/* emergency stop */
		if (signalOccurred(45)) {
			Message msg = new Message(Level.SEVERE, msgSection, 2,
				                      "Emergency stop pressed");
			msg.appendInSignal(45, false);
			machine.stop(true, msg);
		}

		/* external interrupt */
		if (signalOccurred(47)) {
			// Input 47 must stay set for over 1000 ms; e.g. a rise at t=0 interrupts at the first
			// poll after t=1000. The timer is then reset, so it fires once per hold.
			interruptEngravingStart = System.currentTimeMillis();
		} else if (!machineStatus.getInSignal(47)) {
			// Releasing input 47 cancels the pending interrupt.
			interruptEngravingStart = 0;
		} else if (interruptEngravingStart > 0 && System.currentTimeMillis() - interruptEngravingStart > 1000) {
			Message msg = new Message(Level.INFO, msgSection, 3,
				                      "External interrupt triggered");
			msg.appendInSignal(47, false);
			machine.interruptEngraving(true, msg);
			interruptEngravingStart = 0;
		}

		/* compressed air not okay */
		if (signalDisappeared(43) && !config.hasOptionFlag(Configuration.OptionFlags.CLIENT_CFG)) {
			// Loss of input 43 interrupts engraving unless the CLIENT_CFG option flag is set.
			Message msg = new Message(Level.SEVERE, msgSection, 1,
			                          "Compressed air not okay");
			msg.appendInSignal(43, true);
			machine.interruptEngraving(true, msg);
		}

		/* advance drive error */
		if (signalOccurred(1) && config.considerDriveErrors()) {
			Message msg = new Message(Level.SEVERE, msgSection, 4,
				                      "Advance drive error");
			msg.appendInSignal(1, false);
			machine.stop(true, msg);
		}

		/* focus drive error */
		if (signalOccurred(9) && config.considerDriveErrors()) {
			Message msg = new Message(Level.SEVERE, msgSection, 5,
				                      "Focus drive error");
			msg.appendInSignal(9, false);
			machine.stop(true, msg);
		}

		/* advance drive not ready */
		if (machineStatus.getStatus() == MachineStatus.Status.RUNNING
		    && signalDisappeared(0)
		    && config.considerDriveErrors()) {
			// Loss of input 0 while RUNNING stops only the engraving, not the whole machine.
			Message msg = new Message(Level.SEVERE, msgSection, 16,
			                          "Advance drive not ready");
			msg.appendInSignal(0, true);
			machine.stopEngraving(false, msg);
		}

		// Whole block is skipped while overrideSafety is true.
		if (machineStatus.overrideSafety() == false
		    && (machineStatus.getStatus() == MachineStatus.Status.RUNNING
		        || machineStatus.getStatus() == MachineStatus.Status.DIRECTACCESS)) {
			/* laser interlock */
			if (signalOccurred(28)) {
				Message msg = new Message(Level.SEVERE, msgSection, 6,
				                          "Laser interlock");
				msg.appendInSignal(28, false);
				// In DIRECTACCESS there is no engraving to stop, so the message is only logged and
				// the direct laser beams are ended.
				if (machineStatus.getStatus() == MachineStatus.Status.DIRECTACCESS) {
					msg.log(log, MachineStatus.getInstance());
					machine.endLaserBeamsDirectMode();
				} else {
					machine.stopEngraving(false, msg);
				}
			}

			/* laser error */
			if (signalDisappeared(25)) {
				Message msg = new Message(Level.WARNING, msgSection, 13,
				                          "Laser error");
				msg.appendInSignal(25, true);
				msg.log(log, machineStatus);
			}

			/* check shutter */
			if (signalActiveFor(23, 2000)) {
				// Input 23 set for over 2000 ms; clearing its change time afterwards keeps
				// signalActiveFor false until the next change, so this fires once per activation.
				Message msg = new Message(Level.SEVERE, msgSection, 15,
				                          "Implausible shutter input signals. Please contact Schepers Service.");
				msg.appendInSignal(23, false);
				if (machineStatus.getStatus() == MachineStatus.Status.DIRECTACCESS) {
					msg.log(log, MachineStatus.getInstance());
					machine.endLaserBeamsDirectMode();
				} else {
					machine.stopEngraving(false, msg);
				}
				inSignalChangeTime[23] = 0;
			}
		}

		// Vacuum and exhauster checks apply only while RUNNING without safety override.
		if (machineStatus.overrideSafety() == false
		    && machineStatus.getStatus() == MachineStatus.Status.RUNNING) {
			/* CHECK VACUUM */
			if (machineStatus.getOutSignal(38)
					&& signalDisappeared(33)) {
				Message msg = new Message(Level.SEVERE, msgSection, 7,
				                          "Vacuum not reached any more");
				msg.appendInSignal(33, true);
				machine.stopEngraving(false, msg);
			}

			/* exhauster not okay */
			if (machineStatus.getOutSignal(39)) {
				// Only checked while output 39 is set: losing input 44, or with considerOverload a
				// rise of input 50, stops engraving with code 8.
				if (signalDisappeared(44)) {
					Message msg = new Message(Level.SEVERE, msgSection, 8,
				                              "Exhauster not okay any more");
					msg.appendInSignal(44, true);
					machine.stopEngraving(false, msg);
				} else
				if (config.considerOverload()
						&& signalOccurred(50)) {
					Message msg = new Message(Level.SEVERE, msgSection, 8,
				                              "Exhauster not okay any more");
					msg.appendInSignal(50, false);
					machine.stopEngraving(false, msg);
				}
			}

			/* exhauster overload */
			if (signalOccurred(50)) {
				// A rise of input 50 also stops engraving with code 9, regardless of output 39 and
				// considerOverload.
				Message msg = new Message(Level.SEVERE, msgSection, 9,
				                          "Exhauster overload");
				msg.appendInSignal(50, false);
				machine.stopEngraving(false, msg);
			}
		}

		// Overload inputs are only reported while RUNNING and when considerOverload is set.
		if (config.considerOverload()
				&& machineStatus.getStatus() == MachineStatus.Status.RUNNING) {
			/* overload */
			handleOverload(48, "Cooling device");
			handleOverload(49, "Laser");
			handleOverload(51, "Stepper converter");
			handleOverload(52, "Cooling fan");
			handleOverload(53, "Roller device");
			handleOverload(54,"L40");
		}

		// Registers are read after handleSignals, so this compares the two latest register reads
		// one poll late; e.g. 10.0 A to 10.2 A warns.
		if (machineStatus.getStatus() == MachineStatus.Status.RUNNING
		    && Math.abs(machineStatus.getInLaserLampCurrent() - oldLaserLampCurrent) > 0.1) {
			Message msg = new Message(Level.WARNING, msgSection, 14,
			                          "Diode/Laser lamp current changed from %.1f A to %.1f A",
			                          oldLaserLampCurrent, machineStatus.getInLaserLampCurrent());
			msg.log(log, machineStatus);
		}

		// Manual jogging is ignored while the machine is busy.
		if (machineStatus.isIdle()) {
			handleManualControl();
		}
	}

	/**
	 * Connection or transaction are created only if missing; a failed connect ends the thread
	 * after logging, without retry.
	 */
	@Override
	public void run() {
		long lastReadTime = 0;
		int errorCount = 0;

		if (conn == null
			&& !startConnection()) {
			return;
		}

		if (trans == null) {
			createTransaction();
		}

		config = Configuration.getInstance();
		RangeConfiguration rotationRange = config.getInputRotationRange();
		RangeConfiguration laserLampCurrentRange = config.getInputLaserLampCurrentRange();
		try {
			machine = Machine.getInstance();
		} catch (IOException e) {
			log.severe("Error during initialization: " + e);
		}
		machineStatus = MachineStatus.getInstance();

		oldInSignals = new InSignals();
		oldLimiterSignals = new InSignals();

		/* map BitVector indices to signal indices (1:1 except for signals wired to a different input) */
		bitToSignalMapping = new int[64];
		// Identity mapping: bit i updates signal i unless changed below.
		for (int i = 0; i < 64; i++) {
			bitToSignalMapping[i] = i;
		}
		/* On ST2 devices the emergency stop may be wired to input 31 instead of input 45.
		 * In that case input 31 is mapped here so that it is treated like signal 45. */
		if (config.emergencyStopInSignalAtST2_37()) {
			// Bit 45 is then skipped, signal 45 follows bit 31, and signal 31 is never updated.
			bitToSignalMapping[31] = 45;
			bitToSignalMapping[45] = -1; // not used anymore on this device
		}

		inSignalChangeTime = new long[64];
		for (int i = 0; i < 64; i++) {
			inSignalChangeTime[i] = 0;
		}

		while (!terminate) {
			// Polls when triggered, when interval has elapsed, or when the clock went backwards,
			// so a clock change cannot stall polling.
			if (triggered
				|| System.currentTimeMillis() - lastReadTime >= interval
			    || System.currentTimeMillis() < lastReadTime) {
				try {
					trans.setRequest(discretesRequest);
					trans.execute();
					ModbusResponse res = trans.getResponse();
					if (res instanceof ReadInputDiscretesResponse) {
						ReadInputDiscretesResponse discretesRes = (ReadInputDiscretesResponse) res;
						BitVector bitVector = discretesRes.getDiscretes();
						// Only a valid discretes response updates the read time and clears the
						// trigger; otherwise the next loop iteration polls again.
						lastReadTime = System.currentTimeMillis();
						triggered = false;

						if (debug) {
							String result = bitVector.toString().trim();
							log.info("Beckhoff read: " + result);
						}

						long now = System.currentTimeMillis();
						for (int i = 0; i < bitVector.size(); i++) {
							int signal = bitToSignalMapping[i];
							if (signal >= 0) {
								// The old value is saved per signal immediately before it is
								// overwritten, which keeps the edge helpers consistent.
								oldInSignals.setSignal(signal, machineStatus.getInSignal(signal));
								boolean b = bitVector.getBit(i);
								machineStatus.setInSignal(signal, b, config.getConvertedInSignalValue(signal, b));
								if (machineStatus.getInSignal(signal) != oldInSignals.getSignal(signal)) {
									inSignalChangeTime[signal] = now;
								}
								switch (signal) {
								case 3:
								case 5:
								case 11:
								case 12:
								case 13:
									// A limiter's logical value is the negated converted value; it
									// is logged only when it differs from the last logged one,
									// which starts false.
									boolean logicalValue = !config.getConvertedInSignalValue(signal, b);
									if (logicalValue != oldLimiterSignals.getSignal(signal)) {
										String msg;
										if (logicalValue) {
											msg = "Beckhoff limiter signal occurred";
										} else {
											msg = "Beckhoff limiter signal disappeared";
										}
										msg += ": " + InSignals.getSignalName(signal) + " ("
												+ InSignals.getAddiDataPin(signal, false) + ")";
										log.info(msg);
										oldLimiterSignals.setSignal(signal, logicalValue);
									}
									break;
								default:
									break;
								}
							}
						}

						// handleSignals runs after all bits are stored, so its checks see one
						// consistent snapshot.
						if (machine.isInitialized()) {
							handleSignals();
						}
					} else {
						log.severe("BeckhoffReadThread unexpected response by ReadInputDiscretesRequest: " + res.getHexMessage());
					}

					// Registers are read even after an unexpected discretes response.
					trans.setRequest(registersRequest);
					trans.execute();
					res = trans.getResponse();
					if (res instanceof ReadInputRegistersResponse) {
						ReadInputRegistersResponse registersRes = (ReadInputRegistersResponse) res;
						// Register 1 carries a signed 16-bit value read as unsigned. Above 32767
						// it is negative and scaled by rotationRange.min: 65535 gives 0 and 32768
						// gives min. Otherwise it is scaled by max: 16384 gives about 0.5 × max.
						int value = registersRes.getRegisterValue(1);
						double rotations;
						if (value > Short.MAX_VALUE) {
							rotations = (0xFFFF - value) / (double) Short.MAX_VALUE * rotationRange.min;
						} else {
							rotations = value / (double) Short.MAX_VALUE * rotationRange.max;
						}
						machineStatus.setInRotations(rotations);
						// Saved before the new value is stored so handleSignals can compare
						// consecutive readings.
						oldLaserLampCurrent = machineStatus.getInLaserLampCurrent();
						value = registersRes.getRegisterValue(7);
						// Register 7 scaled linearly to laserLampCurrentRange.max; 32767 gives
						// max.
						double laserLampCurrent = value / (double) Short.MAX_VALUE * laserLampCurrentRange.max;
						machineStatus.setInLaserLampCurrent(laserLampCurrent);
					} else {
						log.severe("BeckhoffReadThread unexpected response by ReadInputRegistersRequest: " + res.getHexMessage());
					}

					// Any pass without an exception resets the count, even with unexpected
					// responses.
					errorCount = 0;
				} catch (Exception e) {
					log.severe(e.getMessage());
					errorCount++;
					// The ninth consecutive failure terminates the application through
					// LaserControl; earlier failures close and reconnect the same connection.
					if (errorCount > 8) {
						String s = "Connection to Beckhoff coupler broken";
						Message msg = new Message(Level.SEVERE, msgSection, 10, s);
						ArtCom.setShutdownReason(e, s);
						LaserControl.getInstance().terminate(true, msg);
					} else {
						try {
							conn.close();
							conn.connect();
						} catch (Exception ex) {
							log.severe(ex.getMessage());
						}
					}
				}
			}
			// slow down polling
			try {
				// Bounds the loop rate; a triggerRead is served within about 10 ms.
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Only sets the flag; run notices it at its next loop check.
	 */
	public void terminate() {
		log.info("terminating " + THREAD_NAME);
		terminate = true;
	}

	public void setDebug(boolean b) {
		debug = b;
	}

	/**
	 * Makes the next loop iteration poll regardless of interval.
	 */
	public void triggerRead() {
		triggered = true;
	}

	/**
	 * Reads discrete inputs 0 to 63 and input registers 0 to 7; one transaction is reused for both
	 * requests.
	 */
	private void createTransaction() {
		discretesRequest = new ReadInputDiscretesRequest(0, 64);
		registersRequest = new ReadInputRegistersRequest(0, 8);
		trans = new ModbusTCPTransaction(conn);
	}

	/**
	 * Returns false after logging if resolving or connecting fails.
	 */
	private boolean startConnection() {
		try {
			InetAddress addr = InetAddress.getByName(hostname);
			conn = new TCPMasterConnection(addr);
			conn.setPort(Beckhoff.BECKHOFF_PORT);
			conn.connect();
			return true;
		} catch (Exception e) {
			log.severe(e.getMessage());
			return false;
		}
	}

	/**
	 * Starts a thread without getInstance, so hostname stays null, which InetAddress resolves to
	 * the loopback address. It polls for five seconds, then terminates.
	 */
	public static void main(String [] args) {
		BeckhoffReadThread thread = new BeckhoffReadThread();
		thread.t.start();
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
		thread.terminate();
		System.out.println("ok");
	}
}

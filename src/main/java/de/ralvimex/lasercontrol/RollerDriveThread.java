/*
 * Runs a background loop that drives the roller motor from a commanded target speed to its reached
 * state, through the states NOT_STARTED, NOT_REACHED, FOLLOWUP and then REACHED or ERROR. Other
 * threads call setTargetRotations, and the slow-brush methods built on it, to set a new target and
 * arm NOT_STARTED; they poll hasError and rotationsReached for the outcome. run starts the drive
 * with startRotation, which locks the cover, sets vacuum and exhauster, enables outputs 16..19 and
 * computes a ramp. It then checks the drive's feedback inputs on each loop tick, in incremental or
 * single-step mode. When the target is near zero, FOLLOWUP shuts the peripherals down in the
 * reverse order.
 */
package de.ralvimex.lasercontrol;

import de.ralvimex.lasercontrol.configuration.RollerDriveConfiguration;
import de.ralvimex.lasercontrol.configuration.SignalConfiguration;
import de.ralvimex.lasercontrol.configuration.lasersrv.ConfigOptionsReader;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RollerDriveThread extends LaserControlThread {
    /**
     * Loop tick in milliseconds. It is also the longest slice sleepWhileStatus sleeps before it
     * checks status again.
     */
    private static int interval = 100;
    private static String msgSection = "RollerDriveThd";

    /**
     * Volatile because setTargetRotations runs on caller threads while run reads the value.
     */
    private volatile double targetRotations = 0.;
    /**
     * Target saved by setSlowBrushRotations; null means no brush slowdown is pending.
     */
    private Double storedTargetRotations = null;
    private enum RotationStatus {
        REACHED, NOT_REACHED, NOT_STARTED, ERROR, FOLLOWUP
    }
    /**
     * Starts as REACHED, so the loop idles until the first setTargetRotations call with a changed
     * target.
     */
    private volatile RotationStatus status = RotationStatus.REACHED;
    private volatile boolean vacuum = false;
    private enum Mode {
        BALDOR, LENZE_INCREMENTAL, LENZE
    }
    /**
     * Chosen anew on each start from driveConfig.driveKind: 0 gives BALDOR, 1 gives
     * LENZE_INCREMENTAL, any other value gives LENZE.
     */
    private Mode mode = Mode.LENZE;
    private double rotationsIncrement = 0;
    private int incrementalSteps = 0;
    /**
     * Reset with each new setpoint. Set once input 17 has been read high; in LENZE mode the
     * reached count only counts after this.
     */
    private boolean rotationsNotReachedSignalSeen = false;
    /**
     * Consecutive loop ticks with input 17 low. It drops back to 0 whenever input 17 goes high.
     */
    private int rotationsReachedCount = 0;
    /**
     * Consecutive ticks with a cylinder drive error. Incremental mode fails when this exceeds 3.
     */
    private int faultCount = 0;
    private boolean firstIterationAfterIncrement = false;
    private long startTime = System.currentTimeMillis();
    private long setTime = System.currentTimeMillis();
    /**
     * Expected ramp duration in ms for the current change, clamped to the range 1000 ms to 20
     * minutes.
     */
    private long waitRotationsReached = 0;
    /**
     * The last measured speed, recorded only when it moves by more than 1 rpm. lastChangeTime and
     * lastChangeWasIncreasing describe that movement.
     */
    private double actualRotations;
    private long lastChangeTime;
    private boolean lastChangeWasIncreasing = false;
    private boolean increaseRotations = false;
    private RollerDriveConfiguration driveConfig;
    private SignalConfiguration.SignalLogic lenze0SignalLogic;
    /**
     * Milliseconds allowed after start for input 17 to appear at least once, from option
     * "lenze4slowdelay" (default 5000).
     */
    private int waitRotationsNotReachedSignal =
        ConfigOptionsReader.getInstance().getIntegerValue("lenze4slowdelay",5000);
    private Machine machine = Machine.getInstance();
    private MachineStatus machineStatus = MachineStatus.getInstance();
    private MachineIO beckhoff = Machine.getInstance().getMachineIO();
    private Configuration config = Configuration.getInstance();
    private Logger log;

    public RollerDriveThread() throws IOException {
        super("RollerDriveThread");
        driveConfig = config.getRollerDriveConfig();
        // input 20: Lenze 'zero rotation speed'
        lenze0SignalLogic = config.getInputSignalLogic(20);
        log = Logging.getLogger();
        // outputs 16..19: drive control signals
        beckhoff.setOutSignal(16, false);
        beckhoff.setOutSignal(17, false);
        beckhoff.setOutSignal(18, false);
        beckhoff.setOutSignal(19, false);
    }

    public double getTargetRotations() {
        return targetRotations;
    }

    /**
     * Near-zero targets (|rotations| ≤ 0.1) pass the emergency-stop check, so a stop can always be
     * commanded. The loop is only rearmed when the new target differs from the current output
     * setpoint by more than 0.1; otherwise status stays as it was, including ERROR.
     */
    public void setTargetRotations(double rotations, boolean vacuum) {
        // input 45: emergency stop active
        if(Math.abs(rotations) > 0.1 &&
           machineStatus.getInSignal(45)) {
            Message msg = new Message(Level.SEVERE, msgSection, 13,
                                      "Cannot set rotation speed because " +
                                      "EMERGENCY STOP is active");
            msg.log(log, machineStatus);
            return;
        }
        targetRotations = rotations;
        this.vacuum = vacuum;
        if(Math.abs(targetRotations - beckhoff.getOutputRotations()) > 0.1) {
            status = RotationStatus.NOT_STARTED;
        }
    }

    /**
     * Only one level is stored: a second call before resetSlowBrushRotations replaces the stored
     * value with the then-current slow target.
     */
    public void setSlowBrushRotations() {
        storedTargetRotations = targetRotations;
        double slowBrushRotations = config.getSlowBrushRotations();
        Message msg = new Message(Level.INFO, msgSection, 11,
                                  "Slowing down rotation speed to %.0f rpm " +
                                  "for brushing",
                                  slowBrushRotations);
        msg.log(log, machineStatus);
        setTargetRotations(slowBrushRotations, vacuum);
    }

    /**
     * Does nothing when no slowdown is stored. It clears the stored value afterwards, so a
     * repeated call is a no-op.
     */
    public void resetSlowBrushRotations() {
        if(storedTargetRotations == null) {
            return;
        }
        Message msg = new Message(
            Level.INFO, msgSection, 12,
            "Speeding up rotation speed to %.0f rpm again after brushing",
            storedTargetRotations);
        msg.log(log, machineStatus);
        setTargetRotations(storedTargetRotations, vacuum);
        storedTargetRotations = null;
    }

    /**
     * Stays true until a later setTargetRotations with a changed target moves the state back to
     * NOT_STARTED.
     */
    public boolean hasError() {
        return status == RotationStatus.ERROR;
    }

    public boolean rotationsReached() {
        return status == RotationStatus.REACHED;
    }

    /**
     * Sleeps in slices of at most interval and returns early once status changes. For example, 250
     * ms runs as 100, 100 and 50 ms, so a new target interrupts a wait within about one tick.
     */
    private void sleepWhileStatus(long millis, RotationStatus status) {
        while(millis > 0 && this.status == status) {
            long ms;
            if(millis > interval) {
                ms = interval;
            } else {
                ms = millis;
            }
            try {
                Thread.sleep(ms);
            } catch(Exception e) {
            }
            millis -= ms;
        }
    }

    /**
     * Polls every 10 ms, after a signal read. It returns false at once on input 34, true as soon
     * as input 33 is set, and false if terminate ends the wait. On timeout it logs an error and
     * returns true only when machineStatus.overrideSafety() allows it.
     */
    private boolean waitVacuumReached() {
        int timeout = config.getVacuumTimeout();
        do {
            try {
                beckhoff.triggerSignalRead();
                Thread.sleep(10);
                timeout -= 10;
            } catch (Exception e) {
            }
            // input 34: vacuum error
            if(machineStatus.getInSignal(34)) {
                Message msg = new Message(machineStatus.getErrorLogLevel(),
                                          "EGRARequest", 1, "Vacuum error");
                msg.appendInSignal(34, false);
                msg.log(log, machineStatus);
                return false;
            }
        // input 33: vacuum reached
        } while(!machineStatus.getInSignal(33) &&
                timeout >= 0 && !terminate);
        if(machineStatus.getInSignal(33)) {
            Message msg = new Message(Level.INFO, msgSection, 6,
                                      "Vacuum reached");
            msg.log(log, machineStatus);
            return true;
        } else if(timeout < 0) {
            Message msg = new Message(machineStatus.getErrorLogLevel(),
                                      msgSection, 7,
                                      "Vacuum not reached within " +
                                      "%d milliseconds",
                                      config.getVacuumTimeout());
            msg.appendInSignal(33, true);
            msg.log(log, machineStatus);
            if(machineStatus.overrideSafety()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each new setpoint restarts the waitReachedSignal timer and clears the per-setpoint counters,
     * so the feedback checks judge only the current step.
     */
    private void setRollerRotations(double rotations) {
        beckhoff.setRotations(rotations);
        setTime = System.currentTimeMillis();
        rotationsNotReachedSignalSeen = false;
        rotationsReachedCount = 0;
        faultCount = 0;
    }

    /**
     * The enable sequence runs only when starting from standstill: |target| > 0.5 while the
     * measured speed is below 0.5. Speed changes of a running drive skip straight to the ramp
     * setup. A false return leaves the outputs it has already set and makes run enter ERROR.
     */
    private boolean startRotation() {
        if(Math.abs(targetRotations) > 0.5 &&
           Math.abs(machineStatus.getRotations()) < 0.5) {
            if(!machineStatus.checkInputSignal(43,
                                               true)) {
                return false;
            }
            if(!machineStatus.checkInputSignal(32,
                                               true)) {
                return false;
            }
            // output 32: lock cover
            beckhoff.setOutSignal(32, true);
            try {
                // Waits for the cover lock to take effect before vacuum and drive are enabled.
                Thread.sleep(config.getLockCoverDelay());
            } catch(Exception e) {
            }
            if(vacuum) {
                Message msg = new Message(Level.INFO, msgSection, 4,
                                          "Activating vacuum");
                msg.log(log, machineStatus);
                beckhoff.setOutSignal(38, true);
                if(!waitVacuumReached()) {
                    // The drive is not enabled yet, so vacuum and cover lock are released here.
                    beckhoff.setOutSignal(38, false);
                    beckhoff.setOutSignal(32, false);
                    return false;
                }
            }
            if(!config.oldExhauster()) {
                Message msg = new Message(Level.INFO, msgSection, 5,
                                          "Activating exhauster");
                msg.log(log, machineStatus);
                beckhoff.setOutSignal(39,
                                      true);
            }
            try {
                Thread.sleep(10);
            } catch(Exception e) {
            }
            beckhoff.setOutSignal(16, true);
            beckhoff.setOutSignal(17, true);
            beckhoff.setOutSignal(18, true);
            beckhoff.setOutSignal(19, true);
        }
        log.info(String.format("Starting to set rotations to " +
                               "%.1f rpm", targetRotations));
        // Ramp time scales with the share of the output range being covered. Example: rampTime
        // 10000, range 0..3000 and delta 600 give |10000·600/3000| = 2000 ms.
        double delta = targetRotations - beckhoff.getOutputRotations();
        waitRotationsReached =
            (long)Math.abs(driveConfig.rampTime * delta /
                           (driveConfig.outputRange.max -
                            driveConfig.outputRange.min));
        if(waitRotationsReached > 20 * 60000) { // 20 min
            waitRotationsReached = 20 * 60000;
        }
        if(waitRotationsReached < 1000) {
            waitRotationsReached = 1000;
        }
        switch(driveConfig.driveKind) {
        case 0:
            mode = Mode.BALDOR;
            break;
        case 1:
            mode = Mode.LENZE_INCREMENTAL;
            break;
        default:
            mode = Mode.LENZE;
            break;
        }
        switch(mode) {
        case BALDOR:
        case LENZE_INCREMENTAL:
            // With the 1000 ms floor and interval 100 there are at least 10 steps. Example: 2000
            // ms gives 20 steps of 30 rpm each, and the first step is set here.
            incrementalSteps = (int)(waitRotationsReached / interval);
            if(incrementalSteps == 0) {
                incrementalSteps = 1;
            }
            rotationsIncrement = delta / incrementalSteps;
            setRollerRotations(beckhoff.getOutputRotations() +
                               rotationsIncrement);
            firstIterationAfterIncrement = true;
            break;
        default:
            // LENZE mode writes the final target at once and relies on the drive's own ramp.
            incrementalSteps = 1;
            rotationsIncrement = delta;
            setRollerRotations(targetRotations);
            break;
        }
        startTime = System.currentTimeMillis();
        // Direction of the change. actualRotationsUnchanged compares it with the direction the
        // measured speed last moved.
        increaseRotations = (delta > 0);
        return true;
    }

    /**
     * Polls every interval until input 20, a cylinder drive error, timeout or terminate. A timeout
     * only logs a warning, and the shutdown continues either way.
     */
    private void waitLenze0Signal() {
        int timeout = driveConfig.waitLenze0Signal;
        do {
            beckhoff.triggerSignalRead();
            try {
                Thread.sleep(interval);
                timeout -= interval;
            } catch (Exception e) {
            }
        } while(!machineStatus.getInSignal(20) &&
                !machineStatus.hasCylinderDriveError() &&
                timeout > 0 && !terminate);
        if(timeout <= 0) {
            Message msg = new Message(Level.WARNING, msgSection, 15,
                                      "Roller drive error: Lenze signal " +
                                      "'zero rotation speed' not seen within " +
                                      "%d ms",
                                      driveConfig.waitLenze0Signal);
            msg.appendInSignal(20, true);
            msg.log(log, machineStatus);
        }
    }

    /**
     * Counts down the remaining steps. The step that leaves one remaining writes targetRotations
     * itself instead of adding rotationsIncrement again, so rounding cannot leave the final
     * setpoint off target. At zero the ramp is done and a NOT_REACHED state becomes FOLLOWUP.
     */
    private RotationStatus incrementRotations() {
        incrementalSteps--;
        if(incrementalSteps > 0) {
            if(incrementalSteps == 1) {
                setRollerRotations(targetRotations);
            } else {
                setRollerRotations(beckhoff.getOutputRotations() +
                                   rotationsIncrement);
            }
            firstIterationAfterIncrement = true;
        } else if(status == RotationStatus.NOT_REACHED) {
            return RotationStatus.FOLLOWUP;
        }
        return status;
    }

    /**
     * Right after a new step, a clean tick (no fault, input 17 not seen) advances at once, so an
     * undisturbed ramp moves one step per tick. Otherwise the step advances only after more than 5
     * consecutive ticks with input 17 low plus recoveryDelay. The step fails if waitReachedSignal
     * passes first.
     */
    private RotationStatus checkRotationsReachedIncremental() {
        if(firstIterationAfterIncrement) {
            firstIterationAfterIncrement = false;
            if(faultCount == 0 && !rotationsNotReachedSignalSeen) {
                return incrementRotations();
            }
        }
        if(faultCount > 3) {
            Message msg = new Message(machineStatus.getErrorLogLevel(),
                                      msgSection, 3, "Roller drive error");
            msg.appendInSignal(16, false);
            msg.log(log, machineStatus);
            return RotationStatus.ERROR;
        }
        if(rotationsReachedCount > 5) {
            try {
                Thread.sleep(driveConfig.recoveryDelay);
            } catch(Exception e) {
            }
            return incrementRotations();
        } else if (System.currentTimeMillis() - setTime >
                   driveConfig.waitReachedSignal) {
            Message msg = new Message(machineStatus.getErrorLogLevel(),
                                      msgSection, 2,
                                      "Roller drive error: Lenze signal " +
                                      "'rotation speed not reached' did not " +
                                      "disappear within %d seconds",
                                      driveConfig.waitReachedSignal / 1000);
            msg.appendInSignal(17, false);
            msg.log(log, machineStatus);
            return RotationStatus.ERROR;
        }
        return status;
    }

    /**
     * Counts as stalled when no change of more than 1 rpm was seen for 10 s, or when the last
     * change went against the requested direction.
     */
    private boolean actualRotationsUnchanged() {
        return System.currentTimeMillis() - lastChangeTime > 10000 ||
            lastChangeWasIncreasing != increaseRotations;
    }

    /**
     * LENZE-mode check. It fails on a drive error, or when input 17 never appears within
     * waitRotationsNotReachedSignal. After the ramp time it fails if input 17 is still high and
     * the speed has stalled. Ten consecutive low ticks, about one second at a 100 ms tick, count
     * as reached.
     */
    private RotationStatus checkRotationsReached() {
        if(machineStatus.hasCylinderDriveError()) {
            Message msg = new Message(machineStatus.getErrorLogLevel(),
                                      msgSection, 3, "Roller drive error");
            msg.appendInSignal(16, false);
            msg.log(log, machineStatus);
            return RotationStatus.ERROR;
        }
        if(!rotationsNotReachedSignalSeen) {
            if(System.currentTimeMillis() - startTime >
               waitRotationsNotReachedSignal) {
                Message msg = new Message(machineStatus.getErrorLogLevel(),
                                          msgSection, 1,
                                          "Roller drive error: Lenze signal " +
                                          "'rotation speed not reached' not " +
                                          "seen within %d seconds",
                                          waitRotationsNotReachedSignal / 1000);
                msg.appendInSignal(17, true);
                msg.log(log, machineStatus);
                return RotationStatus.ERROR;
            }
        } else if(mode == Mode.LENZE &&
                  System.currentTimeMillis() - startTime >
                  waitRotationsReached && rotationsReachedCount == 0 &&
                  actualRotationsUnchanged()) {
            Message msg = new Message(machineStatus.getErrorLogLevel(),
                                      msgSection, 2,
                                      "Roller drive error: Lenze signal " +
                                      "'rotation speed not reached' did not " +
                                      "disappear within %d seconds",
                                      (int)(waitRotationsReached / 1000));
            msg.appendInSignal(17, false);
            msg.log(log, machineStatus);
            return RotationStatus.ERROR;
        } else if(rotationsReachedCount >= 10) {
            if(driveConfig.driveKind == 4 &&
               Math.abs(targetRotations) > 1) {
                // For driveKind 4 with a nonzero target, an extra settling wait runs. It ends
                // early if a new target changes status, and that new status is then returned.
                sleepWhileStatus(driveConfig.recoveryDelay,
                                 RotationStatus.NOT_REACHED);
            }
            if(status == RotationStatus.NOT_REACHED) {
                return RotationStatus.FOLLOWUP;
            }
        }
        return status;
    }

    public void run() {
        while(!terminate) {
            switch(status) {
            case NOT_STARTED:
                if(startRotation()) {
                    status = RotationStatus.NOT_REACHED;
                    // The speed baseline is taken at start, so the stall checks measure from the
                    // moment the drive was enabled.
                    lastChangeWasIncreasing = (machineStatus.getRotations() >
                                               actualRotations);
                    actualRotations = machineStatus.getRotations();
                    lastChangeTime = System.currentTimeMillis();
                } else {
                    status = RotationStatus.ERROR;
                }
                break;
            case NOT_REACHED:
                // input 17: Lenze 'rotation speed not reached'
                if(machineStatus.getInSignal(17)) {
                    rotationsReachedCount = 0;
                    rotationsNotReachedSignalSeen = true;
                } else {
                    rotationsReachedCount++;
                }
                if(machineStatus.hasCylinderDriveError()) {
                    faultCount++;
                } else {
                    faultCount = 0;
                }
                if(Math.abs(actualRotations -
                            machineStatus.getRotations()) > 1) {
                    lastChangeWasIncreasing = (machineStatus.getRotations() > actualRotations);
                    actualRotations = machineStatus.getRotations();
                    lastChangeTime = System.currentTimeMillis();
                } else if(System.currentTimeMillis() - lastChangeTime > 60000) {
                    Message msg = new Message(machineStatus.getErrorLogLevel(),
                                              msgSection, 14,
                                              "Could not reach rotation " +
                                              "speed %.0f rpm. The actual " +
                                              "rotation speed is unchanged at " +
                                              "%.0f rpm for more than %d " +
                                              "seconds.", targetRotations,
                                              actualRotations, 60L);
                    msg.log(log, machineStatus);
                    status = RotationStatus.ERROR;
                }
                switch(mode) {
                case BALDOR:
                case LENZE_INCREMENTAL:
                    status = checkRotationsReachedIncremental();
                    break;
                case LENZE:
                    status = checkRotationsReached();
                    break;
                }
                break;
            case FOLLOWUP:
                // Near-zero targets lead to a full shutdown. It sets 0 rpm, waits for standstill,
                // then turns off balancing, exhauster and vacuum, unlocks the cover after
                // lockCoverDelay, and last drops the drive outputs: the reverse of startRotation.
                if(Math.abs(targetRotations) < 1) {
                    beckhoff.setRotations(0);
                    try {
                        Thread.sleep(800);
                    } catch (Exception e) {
                    }
                    if(driveConfig.driveKind > 0) {
                        // A constant signal logic means input 20 carries no standstill
                        // information, so waiting for it is skipped.
                        if(!SignalConfiguration
                           .isConstant(lenze0SignalLogic)) {
                            waitLenze0Signal();
                        }
                    }
                    if(machine.isBalancingActive()) {
                        Message msg = new Message(Level.INFO, msgSection, 8,
                                                  "Stopping balancing unit");
                        msg.log(log, machineStatus);
                        beckhoff.setOutSignal(33,
                                              false);
                        beckhoff.setOutSignal(35, false);
                        beckhoff.setOutSignal(34, false);
                    }
                    // output 39: exhauster
                    if(machineStatus.getOutSignal(39)) {
                        Message msg = new Message(Level.INFO, msgSection, 9,
                                                  "Deactivating exhauster");
                        msg.log(log, machineStatus);
                    }
                    beckhoff.setOutSignal(39, false);
                    // output 38: vacuum
                    if(machineStatus.getOutSignal(38)) {
                        Message msg = new Message(Level.INFO, msgSection, 10,
                                                  "Deactivating vacuum");
                        msg.log(log, machineStatus);
                    }
                    beckhoff.setOutSignal(38, false);
                    try {
                        Thread.sleep(config.getLockCoverDelay());
                    } catch(Exception e) {
                    }
                    beckhoff.setOutSignal(32, false);
                    beckhoff.setOutSignal(16,
                                          false);
                    beckhoff.setOutSignal(17,
                                          false);
                    beckhoff.setOutSignal(18,
                                          false);
                    beckhoff.setOutSignal(19,
                                          false);
                }
                // A short settling wait. A new target set meanwhile moves status away from
                // FOLLOWUP and prevents the REACHED transition.
                sleepWhileStatus(500, RotationStatus.FOLLOWUP);
                if(status == RotationStatus.FOLLOWUP) {
                    actualRotations = machineStatus.getRotations();
                    log.info(String.format("Rotations reached: %.1f rpm " +
                                           "(actual: %.1f rpm, duration: %d s)",
                                           targetRotations, actualRotations,
                                           (System.currentTimeMillis() -
                                            startTime) / 1000));
                    status = RotationStatus.REACHED;
                }
                break;
            case REACHED:
                break;
            case ERROR:
                break;
            }
            // While active, the tick is split around triggerSignalRead, so the next iteration
            // works on inputs read within the last half tick.
            if(status == RotationStatus.REACHED) {
                try {
                    Thread.sleep(interval);
                } catch(Exception e) {
                }
            } else {
                try {
                    Thread.sleep(interval/2);
                } catch(Exception e) {
                }
                beckhoff.triggerSignalRead();
                try {
                    Thread.sleep(interval/2);
                } catch(Exception e) {
                }
            }
        }
    }
}

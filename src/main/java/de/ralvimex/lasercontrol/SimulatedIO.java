/*
 * Stands in for the machine I/O by writing commands straight into the shared MachineStatus, or
 * into the EgraBox simulator state when simulateEgra is set. To make control loops such as the
 * roller drive see plausible feedback, setting certain outputs also sets the matching "ready",
 * "ok" or "reached" inputs. Input and output bits are stored both as the logical value and as a
 * physical value that the display-inversion config can flip.
 */
package de.ralvimex.lasercontrol;

import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import net.wimpi.modbus.ModbusException;

public class SimulatedIO implements MachineIO {
    private MachineStatus status = MachineStatus.getInstance();
    private Configuration config = Configuration.getInstance();

    private double outputRotations = 0;
    private boolean simulateEgra;

    public SimulatedIO(boolean simulateEgra) {
        this.simulateEgra = simulateEgra;
    }

    /**
     * All inputs start low except cover closed, balancing ready and compressed air OK, so the
     * machine looks idle but ready.
     */
    public void initialize(boolean writeOnly) {
        for(int signal = 0; signal < InSignals.SIGNAL_COUNT; signal++) {
            boolean value;
            switch(signal) {
            case InSignals.MACHINE_COVER_CLOSED:
                value = true;
                break;
            case InSignals.MACHINE_BALANCING_READY:
                value = true;
                break;
            case InSignals.MACHINE_COMPRESSED_AIR_OK:
                value = true;
                break;
            default:
                value = false;
                break;
            }
            setInSignal(signal, value);
        }
    }

    /**
     * The commanded value is kept in outputRotations even when the simulator state is absent.
     * getOutputRotations thus returns the last command, which RollerDriveThread uses to compute
     * its ramp delta.
     */
    public boolean setRotations(double rotations) {
        if(simulateEgra) {
            if(EgraBoxSimulator.myState != null) {
                EgraBoxSimulator.myState.setRotations(rotations);
            }
        } else {
            status.setRotations(rotations);
        }
        outputRotations = rotations;
        return true;
    }

    /**
     * MachineStatus receives both the physical bit, flipped when the display config inverts it,
     * and the unflipped logical value.
     */
    private void setInSignal(int bit, boolean value) {
        boolean physicalValue = value;
        if(config.displayInSignalInverted(bit)) {
            physicalValue = !physicalValue;
        }
        status.setInSignal(bit, physicalValue, value);
    }

    public boolean setOutSignal(int bit, boolean value) {
        boolean physicalValue = value;
        if(config.displayOutSignalInverted(bit)) {
            physicalValue = !physicalValue;
        }
        status.setOutSignal(bit, physicalValue, value);
        // mirror outputs onto the inputs the machine would report
        if(bit == OutSignals.ADVANCE_STEPPER_ENABLE) {
            setInSignal(InSignals.ADVANCE_STEPPER_READY, value);
        } else if(bit == OutSignals.FOCUS_STEPPER_ENABLE) {
            setInSignal(InSignals.FOCUS_STEPPER_READY, value);
        } else if(bit == OutSignals.LASER_OPEN_SHUTTER) {
            // The shutter outputs drive the two position inputs as complements, so the open and
            // closed inputs are never both high after either call.
            setInSignal(InSignals.LASER_SHUTTER_OPEN, value);
            setInSignal(InSignals.LASER_SHUTTER_CLOSED, !value);
        } else if(bit == OutSignals.LASER_CLOSE_SHUTTER) {
            setInSignal(InSignals.LASER_SHUTTER_OPEN, !value);
            setInSignal(InSignals.LASER_SHUTTER_CLOSED, value);
        } else if(bit == OutSignals.LASER_POWER) {
            setInSignal(InSignals.LASER_POWER, value);
        } else if(bit == OutSignals.LASER_STANDBY) {
            setInSignal(InSignals.LASER_STANDBY, value);
        } else if(bit == OutSignals.LASER_START_PUMP) {
            setInSignal(InSignals.LASER_PUMP_OK, value);
        } else if(bit == OutSignals.MACHINE_EXHAUSTER) {
            setInSignal(InSignals.MACHINE_EXHAUSTER_OK, value);
        } else if(bit == OutSignals.MACHINE_VACUUM_ON) {
            setInSignal(InSignals.MACHINE_VACUUM_REACHED, value);
        } else if(bit == OutSignals.MACHINE_SYSTEM_ON) {
            setInSignal(InSignals.MACHINE_24V_SUPPLY_ENABLED, value);
            setInSignal(InSignals.MACHINE_5V_SUPPLY_ENABLED, value);
            // Switching the system on clears the emergency-stop input; switching it off leaves
            // that input unchanged.
            if(value) {
                setInSignal(InSignals.MACHINE_EMERGENCY_STOP, false);
            }
        }
        return true;
    }

    /**
     * Reads the current logical output from MachineStatus and writes its negation, which also
     * triggers the input mirroring above.
     */
    public boolean invertOutSignal(int bit) {
        boolean value = status.getOutSignal(bit);
        return setOutSignal(bit, !value);
    }

    public boolean writeRegister(int reg, int value) throws ModbusException {
        return false;
    }

    public boolean setLaserLampCurrent(double laserLampCurrent) {
        status.setLaserLampCurrent(laserLampCurrent);
        return true;
    }

    /**
     * The setters update MachineStatus immediately, so there is nothing here to read.
     */
    public void triggerSignalRead() {
    }

    public double getOutputRotations() {
        return outputRotations;
    }

    public void terminate() {
    }

    public boolean machineSimulatorMode() {
        return false;
    }

    public void setCurrentRotations(double rotations) {
    }

    public boolean simulateEgraBox() {
        return simulateEgra;
    }
}

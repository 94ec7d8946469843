package de.ralvimex.lasercontrol;

import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import net.wimpi.modbus.ModbusException;

/**
 * MachineIO without hardware: writes go straight into MachineStatus, and outputs are echoed onto
 * the inputs the machine would report.
 */
public class SimulatedIO implements MachineIO {
    private MachineStatus status = MachineStatus.getInstance();
    private Configuration config = Configuration.getInstance();

    private double outputRotations = 0;
    private boolean simulateEgra;

    public SimulatedIO(boolean simulateEgra) {
        this.simulateEgra = simulateEgra;
    }

    /**
     * Every input 0..63 is off except 32, 35 and 43. Inputs 32 and 43 are the ones required before
     * the roller drive starts. writeOnly is not used.
     */
    public void initialize(boolean writeOnly) {
        for(int signal = 0; signal < 64; signal++) {
            boolean value;
            switch(signal) {
            case 32:
                value = true;
                break;
            case 35:
                value = true;
                break;
            case 43:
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
     * With EGRA simulation the speed goes to the simulator state, or nowhere while that state is
     * null; otherwise it goes into MachineStatus. outputRotations records the request either way.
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
     * MachineStatus gets both the physical level, inverted where the configuration says so, and
     * the logical value.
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
        if(bit == 2) {
            setInSignal(0, value);
        } else if(bit == 10) {
            setInSignal(8, value);
        } else if(bit == 30) {
            // Outputs 30 and 31 drive inputs 27 and 29 in opposite senses.
            setInSignal(27, value);
            setInSignal(29, !value);
        } else if(bit == 31) {
            setInSignal(27, !value);
            setInSignal(29, value);
        } else if(bit == 26) {
            setInSignal(25, value);
        } else if(bit == 27) {
            setInSignal(24, value);
        } else if(bit == 25) {
            setInSignal(26, value);
        } else if(bit == 39) {
            setInSignal(44, value);
        } else if(bit == 38) {
            // The vacuum output reports 'vacuum reached' at once, so a vacuum wait succeeds on its
            // first poll.
            setInSignal(33, value);
        } else if(bit == 41) {
            setInSignal(41, value);
            setInSignal(40, value);
            if(value) {
                // Switching output 41 on also clears input 45, the emergency stop.
                setInSignal(45, false);
            }
        }
        return true;
    }

    /**
     * Toggles from the value MachineStatus holds for the output.
     */
    public boolean invertOutSignal(int bit) {
        boolean value = status.getOutSignal(bit);
        return setOutSignal(bit, !value);
    }

    /**
     * There are no registers to write; always false.
     */
    public boolean writeRegister(int reg, int value) throws ModbusException {
        return false;
    }

    public boolean setLaserLampCurrent(double laserLampCurrent) {
        status.setLaserLampCurrent(laserLampCurrent);
        return true;
    }

    /**
     * Inputs already change inside setOutSignal, so there is nothing to read.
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

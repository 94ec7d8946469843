/*
 * Drives a Modbus TCP bus coupler as one shared machine I/O object. initialize opens the
 * connection, checks the coupler identification and each analog terminal type, and, unless
 * write-only, starts a background read thread. After that, the setters scale values into 16-bit
 * registers or write coils, all through one synchronized writeRequest path. setRotations,
 * setLaserLampCurrent and setOutSignal read the config field that initialize assigns, so
 * initialize must run first. status stays null in write-only mode. main runs a loopback self-test
 * of the digital and analog channels.
 */
package de.ralvimex.lasercontrol;

import de.ralvimex.lasercontrol.configuration.RangeConfiguration;
import de.ralvimex.lasercontrol.simulators.egrabox.EgraBoxSimulator;

import java.net.ConnectException;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.wimpi.modbus.ModbusException;
import net.wimpi.modbus.ModbusIOException;
import net.wimpi.modbus.ModbusSlaveException;
import net.wimpi.modbus.io.ModbusTCPTransaction;
import net.wimpi.modbus.msg.ModbusRequest;
import net.wimpi.modbus.msg.ModbusResponse;
import net.wimpi.modbus.msg.ReadInputDiscretesRequest;
import net.wimpi.modbus.msg.ReadInputDiscretesResponse;
import net.wimpi.modbus.msg.ReadInputRegistersRequest;
import net.wimpi.modbus.msg.ReadInputRegistersResponse;
import net.wimpi.modbus.msg.WriteCoilRequest;
import net.wimpi.modbus.msg.WriteCoilResponse;
import net.wimpi.modbus.msg.WriteSingleRegisterRequest;
import net.wimpi.modbus.msg.WriteSingleRegisterResponse;
import net.wimpi.modbus.net.TCPMasterConnection;
import net.wimpi.modbus.procimg.SimpleRegister;
import net.wimpi.modbus.util.BitVector;

public class Beckhoff implements MachineIO
{
    public static final String BECKHOFF_HOSTNAME = "172.16.17.2";

    public static final int BECKHOFF_PORT = 502;

    public static final String BUS_COUPLER_IDENTIFICATION = "BK9050";

    /**
     * Expected type code per analog terminal, indexed by terminal position; initialize compares
     * entry n with the register read at 4n+1 and only logs a warning on mismatch.
     */
    public static final int[] ANALOG_BUS_TERMINAL_TYPES = { 0x0C1E, 0x0C5A, 0x0FC0, 0x0FA2 };


    /**
     * Base coil address; writeOutSignal adds the bit number, and a further 64 for the 5V coil of
     * the same bit.
     */
    private static final int ADDRESS_OFFSET_OUTPUTS_DIGITAL = 0;

    /**
     * Both output addresses follow the 0x0800 + 4n + 1 pattern used in initialize, for n = 2 and n
     * = 3; main checks them against the input registers below.
     */
    public static final int ADDRESS_OUTPUT_ROTATIONS            = 0x0809;

    public static final int ADDRESS_OUTPUT_LASER_LAMP_CURRENT   = 0x080D;


    public static final int ADDRESS_INPUT_ROTATIONS = 0x0001;

    public static final int ADDRESS_INPUT_LASER_LAMP_CURRENT = 0x0007;


    private static String msgSection = "Beckhoff";


    private String hostname = BECKHOFF_HOSTNAME;


    private Logger log;

    private BeckhoffReadThread readThread = null;

    private ModbusTCPTransaction transaction = null;

    private Configuration config;

    private MachineStatus status = null;


    private boolean simulateEgra = false;

    /**
     * Last rotations value written; it changes only when writeRegister returned without throwing.
     */
    private double outputRotations = 0;


    private static Beckhoff instance = null;


    private Beckhoff(boolean simulateEgra, String hostname)
    {
        this.simulateEgra = simulateEgra;
        if (hostname != null) this.hostname = hostname;

        log = Logging.getLogger();
    }

    /**
     * Only the first call's arguments take effect; later calls return the existing instance and
     * ignore simulateEgra and hostname.
     */
    public static Beckhoff getInstance(boolean simulateEgra, String hostname)
    {
        if (instance == null) instance = new Beckhoff(simulateEgra, hostname);
        return instance;
    }


    /**
     * When initialization is true and waitForAdapBox() holds, only a ConnectException is retried,
     * once per second with an info message each time; any other exception propagates. With
     * initialization false, config is never read, so writeRequest can call this before initialize
     * has set config.
     */
    private void initializeTransaction(boolean initialization) throws Exception
    {
        InetAddress addr = InetAddress.getByName(hostname);
        TCPMasterConnection connection = new TCPMasterConnection(addr);
        connection.setPort(BECKHOFF_PORT);
        connection.setTimeout(15000);

        if (initialization && config.waitForAdapBox()) {
            do {
                try {
                    connection.connect();
                }
                catch(ConnectException e) {
                    Message msg = new Message(Level.INFO, msgSection, 6, "Waiting for AdapBox/Beckhoff to come up");
                    msg.log(log, status);

                    try { Thread.sleep(1000); } catch(Exception ee) {}
                }
            } while(!connection.isConnected());
        }
        else {
            connection.connect();
        }

        transaction = new ModbusTCPTransaction(connection);
        transaction.setReconnecting(true);
    }

    /**
     * Returns true or throws, never false, so the boolean results of the write methods are false
     * only when their own catch blocks run.
     */
    private boolean checkResponse(ModbusTCPTransaction transaction, Class<?> expectedResponseClass, String requestName, int ref) 
        throws ModbusException
    {
        ModbusResponse response = transaction.getResponse();
        
        if (expectedResponseClass.isInstance(response)) return true;

        String msg = "Unexpected response on " + requestName + "(" + ref + "): ";
        
        if (response == null) msg += "null";
        else msg += response.getHexMessage();
        
        throw new ModbusException(msg);
    }

    /**
     * Synchronized so writes from different threads do not interleave on the shared transaction;
     * the first call creates the transaction without the wait loop if initialize has not done so.
     */
    private synchronized boolean writeRequest(ModbusRequest request, Class<?> expectedResponseClass, int ref) throws Exception
    {        
        if (transaction == null) initializeTransaction(false);
        
        transaction.setRequest(request);
        transaction.execute();

        return checkResponse(transaction, expectedResponseClass, request.getClass().getName(), ref);
    }


    public void initialize(boolean writeOnly) throws Exception
    {
        config = Configuration.getInstance();

        if (!writeOnly) status = MachineStatus.getInstance();

        initializeTransaction(true);

        // The status register is masked to 16 bits; any nonzero value makes the method write two
        // fixed values to register 0x1121, in this order, before continuing.
        int couplerStatus = readRegister(0x100C) & 0xFFFF;
        if (couplerStatus > 0) {
            writeRegister(0x1121, 0xBECF);
            writeRegister(0x1121, 0xAFFE);
        }
        
        
        writeRegister(0x1120, 0);
        // Three registers give six characters, which are compared with BUS_COUPLER_IDENTIFICATION;
        // a mismatch only logs a warning and initialization continues.
        ReadInputRegistersRequest req = new ReadInputRegistersRequest(0x1000, 3);
        transaction.setRequest(req);
        transaction.execute();        
        ReadInputRegistersResponse response = (ReadInputRegistersResponse)transaction.getResponse();
        String couplerIdentification = "";
        if (response != null) {
            // each register holds two characters, low byte first
            for (int n = 0; n < response.getWordCount(); n++) {
                couplerIdentification += String.format("%c", response.getRegisterValue(n) % 256);
                couplerIdentification += String.format("%c", response.getRegisterValue(n) / 256);
            }
        }

        if (!BUS_COUPLER_IDENTIFICATION.equals(couplerIdentification)) {
            Message msg = new Message(
                Level.WARNING, msgSection, 4, 
                "Unexpected Beckhoff bus coupler identification: found %s, expected %s",
                couplerIdentification,
                BUS_COUPLER_IDENTIFICATION
            );
            msg.log(log, status);
        }

        // Each terminal occupies a block of four registers. For example, terminal 2 gets 0x0088
        // written to 0x0808, its type is read from 0x0009, and then 0x0808 and 0x080A are cleared
        // to 0.
        for (int analogTerminal = 0; analogTerminal < ANALOG_BUS_TERMINAL_TYPES.length; analogTerminal++) {
            
            writeRegister(0x0800 + (analogTerminal * 0x04), 0x0088);

            int terminalType = readRegister(0x0000 + (analogTerminal * 0x04) + 0x01);

            if (terminalType != ANALOG_BUS_TERMINAL_TYPES[analogTerminal]) {
                Message msg = new Message(
                    Level.WARNING, msgSection, 5, 
                    "Unexpected Beckhoff terminal type: found KL%d, expected KL%d",
                    terminalType, 
                    ANALOG_BUS_TERMINAL_TYPES[analogTerminal]
                );
                msg.log(log, status);
            }

            writeRegister(0x0800 + (analogTerminal * 0x04), 0x00);
            writeRegister(0x0800 + (analogTerminal * 0x04) + 0x02, 0x00);
        }

        // The read thread gets only the hostname, and in write-only mode it is never created, so
        // triggerSignalRead and terminate then do nothing.
        if (!writeOnly) readThread = BeckhoffReadThread.getInstance(hostname);
    }

    /**
     * Maps positive values onto 0..0x7fff by range.max and negative values onto 16-bit two's
     * complement. With range.max = 10, rotations = 5 gives (int)(32767 × 0.5) = 16383. With
     * range.min = 10, rotations = -5 gives (int)(65535 − 16383.5) + 1 = 49152, the 16-bit form of
     * -16384.
     */
    public boolean setRotations(double rotations)
    {
        boolean rc = false;
        int value = 0;
        RangeConfiguration range = config.getOutputRotationRange();

        if (rotations >= 0) value = (int)((double)0x7fff * (rotations / range.max));
        else                value = (int)((double)0xffff - (double)0x7fff * (-rotations / range.min)) + 1;

        try { 
            rc = writeRegister(ADDRESS_OUTPUT_ROTATIONS, value); 
            // Reached only when the write did not throw, so the stored value and the simulator
            // state match what was sent.
            outputRotations = rotations;
            // When simulateEgra is set, the same value is also pushed into the EgraBoxSimulator
            // state.
            if (simulateEgra) EgraBoxSimulator.myState.setRotations(rotations);
        }
        catch(Exception e) {
            Message msg = new Message(Level.SEVERE, msgSection, 1, "Beckhoff error: Cannot set rotations");
            msg.log(log, status);
            log.log(Level.SEVERE, e.getMessage(), e);
        }

        return rc;
    }

    public boolean setLaserLampCurrent(double laserLampCurrent)
    {
        boolean rc = false;
        int value = 0;
        RangeConfiguration range = config.getOutputLaserLampCurrentRange();

        // Negative currents leave value at 0, so they write zero instead of failing.
        if (laserLampCurrent >= 0) value = (int)((double)0x7fff * (laserLampCurrent / range.max));

        try { rc = writeRegister(ADDRESS_OUTPUT_LASER_LAMP_CURRENT, value); }
        catch(Exception e) {
            Message msg = new Message(Level.SEVERE, msgSection, 2, "Beckhoff error: Cannot set laser lamp current");
            msg.log(log, status);
            log.log(Level.SEVERE, e.getMessage(), e);
        }

        return rc;
    }

    /**
     * Writes coil bit, or bit + 64 when fiveVolt is set; for example, bit 3 with fiveVolt writes
     * coil 67. On failure it logs the signal name from OutSignals, with " (5V)" appended for the
     * 5V coil, and returns false.
     */
    public boolean writeOutSignal(int bit, boolean value, boolean fiveVolt)
    {
        boolean rc = false;
        int ref = ADDRESS_OFFSET_OUTPUTS_DIGITAL + bit;
        if (fiveVolt) ref = ADDRESS_OFFSET_OUTPUTS_DIGITAL + bit + 64;
        WriteCoilRequest req = new WriteCoilRequest(ref, value);
        req.setUnitID(0);

        try { rc = writeRequest(req, WriteCoilResponse.class, ref); }
        catch(Exception e) {            
            String signalName = OutSignals.getSignalName(bit);
            if (fiveVolt) signalName += " (5V)";

            Message msg = new Message(Level.SEVERE, msgSection, 3, "Beckhoff error: Cannot set out signal %s", signalName);
            msg.log(log, status);
            log.log(Level.SEVERE, e.getMessage(), e);
        }

        return rc;
    }

    /**
     * config converts the logical value into the physical one that is written. status records both
     * values only after the first write succeeds. Bits 0–15 also drive their 5V coil, and the
     * result of that second write is returned.
     */
    public boolean setOutSignal(int bit, boolean value)
    {
        boolean physicalValue = config.getConvertedOutSignalValue(bit, value);
        if (writeOutSignal(bit, physicalValue, false)) {
            if (status != null) status.setOutSignal(bit, physicalValue, value);
            if (bit < 16)  return writeOutSignal(bit, physicalValue, true);
            return true;
        }
        return false;
    }

    /**
     * Always false in write-only mode, since status is null there. Otherwise the negated value
     * from status goes back through setOutSignal, so the value conversion applies again.
     */
    public boolean invertOutSignal(int bit)
    {
        if (status == null) return false;

        boolean value = status.getOutSignal(bit);
        return setOutSignal(bit, !value);
    }


    /**
     * Unlike writeRequest, this is not synchronized and does not create the transaction, so it
     * relies on initializeTransaction having already run.
     */
    private int readRegister(int reg) throws ModbusException
    {
        ReadInputRegistersRequest req = new ReadInputRegistersRequest(reg, 1);
        transaction.setRequest(req);
        transaction.execute();

        checkResponse(transaction, ReadInputRegistersResponse.class, "ReadInputRegistersRequest", reg);
        
        ReadInputRegistersResponse response = (ReadInputRegistersResponse)transaction.getResponse();
        return response.getRegisterValue(0);
    }


    /**
     * Returns true or throws, because writeRequest either succeeds or raises.
     */
    public boolean writeRegister(int reg, int value) throws Exception
    {
        WriteSingleRegisterRequest req = new WriteSingleRegisterRequest(reg, new SimpleRegister(value));
        return writeRequest(req, WriteSingleRegisterResponse.class, reg);
    }


    public void triggerSignalRead()
    {
        if (readThread != null) readThread.triggerRead();
    }


    public double getOutputRotations()
    {
        return outputRotations;
    }

    public boolean simulateEgraBox() { return simulateEgra; }


    public void terminate()
    {
        if (readThread != null) readThread.terminate();
    }

    /**
     * Reads 64 discrete inputs starting at address 0; any other response type becomes a
     * ModbusException.
     */
    private BitVector readInSignals() throws ModbusIOException, ModbusSlaveException, ModbusException
    {
        ReadInputDiscretesRequest discretesRequest = new ReadInputDiscretesRequest(0x00000000, 64);
        transaction.setRequest(discretesRequest);
        transaction.execute();
        ModbusResponse res = transaction.getResponse();
        if (res instanceof ReadInputDiscretesResponse) {
            ReadInputDiscretesResponse discretesRes = (ReadInputDiscretesResponse)res;
            return discretesRes.getDiscretes();
        }
        throw new ModbusException("Unexpected response on ReadInputDiscretesRequest");
    }

    /**
     * Drives the output high for 200 ms and then low; write errors are logged by writeOutSignal
     * and not passed on.
     */
    private void blinkOutSignal(int bit, boolean fiveVolt)
    {
        writeOutSignal(bit, true, fiveVolt);
        try { Thread.sleep(200); } catch (Exception e) {}
        writeOutSignal(bit, false, fiveVolt);
    }

    /**
     * Runs in write-only mode, so there is no status and no read thread. The test expects input i
     * to change when output i changes and every other input to stay the same.
     */
    public static void main(String[] args)
    {
        String hostname = BECKHOFF_HOSTNAME;
        if (args.length > 0) hostname = args[0];

        Beckhoff beckhoff = Beckhoff.getInstance(false, hostname);
        System.out.println("Using " + hostname);
        
        try { 
            beckhoff.initialize(true); 

            System.out.println("Testing digital in-/outputs...");
            // All outputs are switched off and given 100 ms to settle before the baseline input
            // snapshot is taken.
            for (int i = 0; i < 64; i++) beckhoff.writeOutSignal(i, false, false);
            Thread.sleep(100);
            BitVector prevInSignals = beckhoff.readInSignals();

            Boolean okayDigital = true;
            Boolean okayAnalog = true;
            // This pass leaves earlier outputs on, so each step compares against the previous
            // snapshot and only bit i may flip.
            for (int i = 0; i < 64; i++) {
                beckhoff.writeOutSignal(i, true, false);
                Thread.sleep(10);
                BitVector inSignals = beckhoff.readInSignals();
                for (int bit = 0; bit < 64; bit++) {
                    if ((bit != i) && (inSignals.getBit(bit) != prevInSignals.getBit(bit))) {
                        System.out.println("  Input signal "+bit+" did change unexpectedly on change of output signal "+i);
                        okayDigital = false;
                    }
                    else if ((bit == i) && (inSignals.getBit(bit) == prevInSignals.getBit(bit))) {
                        System.out.println("  Input signal "+bit+" did not change on change of output signal "+i);
                        okayDigital = false;
                    }
                }
                prevInSignals = inSignals;
            }

            for (int i = 0; i < 64; i++) beckhoff.writeOutSignal(i, false, false);
            Thread.sleep(1000);

            // This pass switches each output on, with its 5V coil for i < 16, and then off again.
            // Bit i is cleared in the snapshot instead of reading the inputs again, so the next
            // step assumes input i has already gone low.
            prevInSignals = beckhoff.readInSignals();
            for (int i = 0; i < 64; i++) {
                beckhoff.writeOutSignal(i, true, false);
                if (i < 16) beckhoff.writeOutSignal(i, true, true);
                Thread.sleep(100);
                BitVector inSignals = beckhoff.readInSignals();
                for (int bit = 0; bit < 64; bit++) {
                    if ((bit != i) && (inSignals.getBit(bit) != prevInSignals.getBit(bit))) {
                        System.out.println("  Input signal "+bit+" did change unexpectedly on change of output signal "+i);
                        okayDigital = false;
                    }
                    else if ((bit == i) && (inSignals.getBit(bit) == prevInSignals.getBit(bit))) {
                        System.out.println("  Input signal "+bit+" did not change on change of output signal "+i);
                        okayDigital = false;
                    }
                }
                prevInSignals = inSignals;

                beckhoff.writeOutSignal(i, false, false);
                if (i < 16) beckhoff.writeOutSignal(i, false, true);
                prevInSignals.setBit(i, false);
            }
            if (okayDigital) System.out.println("Digital in-/outputs okay");
            else System.out.println("Digital in-/outputs FAILED");

            System.out.println("Blinking 5V digital outputs...");
            // These blinks are not checked by the program; they only drive the 5V outputs.
            beckhoff.blinkOutSignal(2, true);
            beckhoff.blinkOutSignal(6, true);
            beckhoff.blinkOutSignal(10, true);
            beckhoff.blinkOutSignal(14, true);

            System.out.println("Testing analog in-/outputs...");

            // The output is reset to 0 and then set to full scale 32767. After 400 ms the input
            // must be within 32767 / 50 = 655.
            int outValue = 32767;
            beckhoff.writeRegister(ADDRESS_OUTPUT_ROTATIONS, 0);
            Thread.sleep(100);
            beckhoff.writeRegister(ADDRESS_OUTPUT_ROTATIONS, outValue);
            Thread.sleep(400);
            int inValue = beckhoff.readRegister(ADDRESS_INPUT_ROTATIONS);
            if (Math.abs(inValue - outValue) > (outValue / 50)) {
                System.out.println("  Input rotations "+inValue+" differs from output "+outValue);
                okayAnalog = false;
            }

            outValue = 16383;
            beckhoff.writeRegister(ADDRESS_OUTPUT_LASER_LAMP_CURRENT, 0);
            Thread.sleep(100);
            beckhoff.writeRegister(ADDRESS_OUTPUT_LASER_LAMP_CURRENT, outValue);
            Thread.sleep(400);
            // The input reading is halved before the comparison; the tolerance is 16383 / 50 =
            // 327.
            inValue = beckhoff.readRegister(ADDRESS_INPUT_LASER_LAMP_CURRENT) / 2;
            if (Math.abs(inValue - outValue) > (outValue / 50)) {
                System.out.println("  Input laser lamp current "+inValue+" differs from output "+outValue);
                okayAnalog = false;
            }

            if (okayAnalog) System.out.println("Analog in-/outputs okay");
            else System.out.println("Analog in-/outputs FAILED");

            if (okayDigital && okayAnalog) System.out.println("Everything okay");
            else System.out.println("FAILED (see above for details)");
        }
        catch(Exception e) { 
            e.printStackTrace();
        }
    }
}

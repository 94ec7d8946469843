/*
 * Runs the laser control service inside the test JVM against a MachineSimulator process that is
 * started once for the whole class. BeforeAll installs the settings, starts the simulator and
 * waits until its Modbus port accepts connections; AfterAll terminates the service, if one was
 * built, and then the simulator. startService builds the service only once, so the command, log
 * and status tests share one instance and its state, such as the saved focus offset. The coupler
 * test writes through the service's coupler client and reads back through a separate Modbus
 * master.
 */
package de.ralvimex.lasercontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import de.ralvimex.lasercontrol.simulators.machine.MachineSimulator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.wimpi.modbus.io.ModbusTCPTransaction;
import net.wimpi.modbus.msg.ReadInputDiscretesRequest;
import net.wimpi.modbus.msg.ReadInputDiscretesResponse;
import net.wimpi.modbus.msg.ReadInputRegistersRequest;
import net.wimpi.modbus.msg.ReadInputRegistersResponse;
import net.wimpi.modbus.net.TCPMasterConnection;
import net.wimpi.modbus.util.BitVector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The service behind the licence check, started as LaserControl.main does after it, with the
 * Beckhoff host pointed at this machine, where MachineSimulator serves Modbus TCP on port 502.
 */
class LaserControlServiceTest
{
    /**
     * The simulator process is shared by all tests. Its output file supplies the text for a failed
     * start.
     */
    private static Process simulator;
    private static Path simulatorOut;

    @BeforeAll
    static void startMachineSimulator() throws Exception
    {
        LaserTestSettings.install();
        simulatorOut = Files.createTempFile("MachineSimulator", ".out");
        simulator = LaserTestSettings.startJava(simulatorOut, MachineSimulator.class.getName());
        // Retries a plain TCP connect every 200 ms for up to 60 s. If the simulator exits early,
        // the test fails at once and shows its output.
        long end = System.currentTimeMillis() + 60000;
        while (true)
        {
            // A successful connect is closed at once by try-with-resources and ends the wait.
            try (Socket s = new Socket("127.0.0.1", Beckhoff.BECKHOFF_PORT))
            {
                return;
            }
            catch (IOException e)
            {
                if (!simulator.isAlive() || System.currentTimeMillis() > end)
                    fail("MachineSimulator did not start: " + Files.readString(simulatorOut, StandardCharsets.ISO_8859_1));
                Thread.sleep(200);
            }
        }
    }

    @AfterAll
    static void stop() throws Exception
    {
        // getInstance stays null if no test called startService, for example when only the coupler
        // test ran.
        if (LaserControl.getInstance() != null)
            LaserControl.getInstance().terminate();
        // destroy asks the simulator to stop, and the wait gives it up to 20 s to exit.
        simulator.destroy();
        simulator.waitFor(20, TimeUnit.SECONDS);
    }

    private static ModbusTCPTransaction master() throws Exception
    {
        TCPMasterConnection conn = new TCPMasterConnection(InetAddress.getByName("127.0.0.1"));
        conn.setPort(Beckhoff.BECKHOFF_PORT);
        conn.connect();
        return new ModbusTCPTransaction(conn);
    }

    private static BitVector readInputs(ModbusTCPTransaction t) throws Exception
    {
        // Reads discrete inputs 0 to 63 in one request, which covers bits 40 and 41.
        t.setRequest(new ReadInputDiscretesRequest(0, 64));
        t.execute();
        return ((ReadInputDiscretesResponse) t.getResponse()).getDiscretes();
    }

    @Test
    void beckhoffWritesAndReadsTheSimulatedCoupler() throws Exception
    {
        Beckhoff beckhoff = Beckhoff.getInstance(false, "127.0.0.1");
        beckhoff.initialize(true);
        ModbusTCPTransaction t = master();

        // the lamp current output comes back on input register 7
        assertTrue(beckhoff.writeRegister(Beckhoff.ADDRESS_OUTPUT_LASER_LAMP_CURRENT, 1234));
        t.setRequest(new ReadInputRegistersRequest(Beckhoff.ADDRESS_INPUT_LASER_LAMP_CURRENT, 1));
        t.execute();
        // The value is read through an independent master, so the check does not rely on the
        // coupler client's own reads.
        assertEquals(1234, ((ReadInputRegistersResponse) t.getResponse()).getRegisterValue(0));

        // output 41 switches the 24 V and 5 V supply inputs 41 and 40
        assertTrue(beckhoff.writeOutSignal(41, false, false));
        // Reading the inputs after each switch state and comparing them makes the check
        // independent of which level means on.
        BitVector off = readInputs(t);
        assertTrue(beckhoff.writeOutSignal(41, true, false));
        BitVector on = readInputs(t);
        assertNotEquals(off.getBit(41), on.getBit(41));
        assertNotEquals(off.getBit(40), on.getBit(40));
    }

    /**
     * Together, synchronized and the null check let the first caller build the service and every
     * later test reuse it, whichever test runs first.
     */
    private static synchronized void startService() throws Exception
    {
        if (LaserControl.getInstance() != null)
            return;
        // the -beckhoffHostname setting: the machine that the constructor builds takes this Beckhoff
        Beckhoff.getInstance(false, "127.0.0.1");
        new LaserControl(new String[0]);
        // terminate is a static flag on LaserControl; if it is true after the constructor, the
        // start failed.
        assertTrue(!LaserControl.terminate, "the service's start failed");
        // initialize is not public, so it is called by reflection, the step that main takes after
        // the constructor.
        Method initialize = LaserControl.class.getDeclaredMethod("initialize");
        initialize.setAccessible(true);
        initialize.invoke(LaserControl.getInstance());
        // The machine must report that it is initialized before any test sends commands.
        assertTrue(Machine.getInstance().isInitialized());
    }

    /** Reads lines up to and including the first that starts with last. */
    private static List<String> readUntil(BufferedReader in, String last) throws IOException
    {
        List<String> lines = new ArrayList<>();
        String line;
        do
        {
            line = in.readLine();
            // A closed connection fails the test with the lines read so far, instead of looping on
            // null.
            if (line == null)
                fail("connection closed before '" + last + "': " + lines);
            lines.add(line);
        }
        while (!line.startsWith(last));
        return lines;
    }

    @Test
    void commandExchangeOnTheCommandPort() throws Exception
    {
        startService();
        // The 30 s read timeout turns a missing reply into a SocketTimeoutException instead of a
        // hang.
        try (Socket s = new Socket("127.0.0.1", CommandService.PORT))
        {
            s.setSoTimeout(30000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO8859-15"));
            Writer out = new OutputStreamWriter(s.getOutputStream(), "ISO8859-15");

            // a full status on connecting
            List<String> status = readUntil(in, "Jobstatus=");
            // Master=NONE means no connection controls the machine yet.
            assertTrue(status.contains("Master=NONE"), status.toString());
            assertTrue(status.stream().anyMatch(l -> l.startsWith("Signals=")), status.toString());

            out.write("GetMeasures\n");
            out.flush();
            List<String> measures = readUntil(in, "AGFVersion=");
            assertTrue(measures.contains("Advanceresolution=1.0"), measures.toString());
            assertTrue(measures.contains("Maxadvance=8000000.0"), measures.toString());
            assertTrue(measures.contains("Cylinderradius=80.0"), measures.toString());
            assertTrue(measures.contains("Multichannel=4"), measures.toString());

            // the focus test result is saved for this master and read back
            out.write("SetFocusOffset=1.5;70.0\nGetMeasures\n");
            out.flush();
            measures = readUntil(in, "AGFVersion=");
            assertTrue(measures.contains("Focusoffset=1.5"), measures.toString());
            assertTrue(measures.contains("Cylinderradius=70.0"), measures.toString());

            // the monitor's status loop starts with a full status, with the axes' states that
            // the EgraBoxServer reported after the calibration of the machine's initialization
            out.write("StatusInterval=-200\n");
            out.flush();
            List<String> monitor = readUntil(in, "FocusCalibrated=");
            assertTrue(monitor.get(0).startsWith("Focusposition="), monitor.toString());
            assertTrue(monitor.contains("AdvanceCalibrated=true"), monitor.toString());
            assertTrue(monitor.contains("FocusCalibrated=true"), monitor.toString());

            // a move goes to the EgraBoxServer, whose new position comes back in the status loop
            out.write("GravurePosition=12\n");
            out.flush();
            // Waits until a status line reports position 12.0; if it never comes, the socket
            // timeout fails the test.
            readUntil(in, "Gravureposition=12.0");

            out.write("SYSINF\n");
            out.flush();
            List<String> sysinf = readUntil(in, "ConfigDir=");
            // The last line of SYSINF must name the folder given by AC_CUSTOMER.
            assertEquals("ConfigDir=" + System.getenv("AC_CUSTOMER"), sysinf.get(sysinf.size() - 1));

            // QUIT ends this connection, the service goes on
            out.write("QUIT\n");
            out.flush();
            // Drains lines until the server closes the stream and readLine returns null. Lines
            // after QUIT are allowed, but a connection still open after 30 s fails the test.
            long end = System.currentTimeMillis() + 30000;
            while (in.readLine() != null)
                assertTrue(System.currentTimeMillis() < end, "connection still open after QUIT");
        }
        // A new connection shows that the service kept running after the first client quit.
        try (Socket s = new Socket("127.0.0.1", CommandService.PORT))
        {
            s.setSoTimeout(30000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO8859-15"));
            // the connection that quit gave up its control of the machine
            assertTrue(readUntil(in, "Jobstatus=").contains("Master=NONE"));
        }
    }

    @Test
    void fullLogOnItsPort() throws Exception
    {
        startService();
        try (Socket s = new Socket("127.0.0.1", LoggingLaserControl.PORT_FULL_LOG))
        {
            s.setSoTimeout(30000);
            // readAllBytes returns only when the server closes the connection, so the full log is
            // sent in one go and then the socket ends. The 30 s timeout fails the test if it stays
            // open.
            String log = new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(log.contains("INFO    [main] LaserControl started. Initializing..."), log);
        }
    }

    @Test
    void continuousLogOnItsPort() throws Exception
    {
        startService();
        // The handler count is saved before connecting, so the test can later check that the log
        // thread's handler was removed.
        int handlers = Logging.getLogger().getHandlers().length;
        try (Socket s = new Socket("127.0.0.1", LoggingLaserControl.PORT_CONTINUOUS_LOG))
        {
            s.setSoTimeout(10000);
            BufferedReader log = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            Thread.sleep(1000);   // the log thread registers its handler
            Logging.getLogger().info("a line for the continuous log");
            String line;
            // Earlier log lines may arrive first, so reading goes on until the test's own message
            // appears.
            do
                line = log.readLine();
            while (line != null && !line.endsWith("a line for the continuous log"));
            // The line must carry the level and thread in the service's log layout.
            assertTrue(line != null && line.contains(" INFO    [main] "), line);
        }
        // the client's close ends its log thread, which takes its handler off the logger
        for (int i = 0; i < 50 && Logging.getLogger().getHandlers().length != handlers; i++)
            Thread.sleep(100);
        assertEquals(handlers, Logging.getLogger().getHandlers().length);
    }
}

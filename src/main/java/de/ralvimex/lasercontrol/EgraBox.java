/*
 * Launches the external EgraBoxServer process, connects to it over a local TCP socket and turns
 * each EngravingBox call into a named request whose parameters travel as a Hashtable through
 * sendRequest. The constructor runs three steps in a fixed order: start the process, open the
 * socket (retrying until the server listens), then push the full configuration. Replies arrive on
 * a separate EgraBoxStatusReader thread that reads from the same socket. Two pipe threads forward
 * the server's stdout and stderr into the logger, one line per entry. Shutdown sends a terminate
 * request, waits for those pipe threads to end, and falls back to killing servers found through
 * pid files.
 */
package de.ralvimex.lasercontrol;

import de.ralvimex.lasercontrol.configuration.BeamIntensityCompensation;
import de.ralvimex.lasercontrol.configuration.RandomHelixCompensation;
import de.ralvimex.lasercontrol.configuration.StepperConfiguration;
import de.ralvimex.lasercontrol.requests.EGRARequest;
import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.util.ProcPIDStat;
import de.ralvimex.tools.ExecCmd;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EgraBox implements EngravingBox {
    /**
     * Executable name, used as the command that startEgraBoxServer launches and as the match for
     * pid file names and process names in killAllEgraBoxServers.
     */
    private static final String PROGRAM = "EgraBoxServer";

    public static final String SERVER_NAME = "localhost";

    public static final String LOGFILE = Logging.getLogDir()+"egrabox.log";

    /**
     * maximum number of beams supported
     */
    public static final int MAXBEAMS = 8;

    /**
     * Milliseconds that createSocketConnetion keeps retrying, with 50 ms pauses, before it
     * rethrows the last connection error.
     */
    private static long WAIT_FOR_EGRABOXSERVER_TIMEOUT = 5000;

    /**
     * Adds the -s option to the server command line; logEgra adds -l with LOGFILE.
     */
    private boolean simulateEgra;
    private boolean logEgra;

    /**
     * Stays null until a connection succeeds, which is the loop condition in
     * createSocketConnetion.
     */
    private Socket socket;

    private EgraBoxStatusReader statusReader;

    /**
     * Set to null by sendRequest after a failed send; from then on every request is dropped
     * without error.
     */
    private BufferedOutputStream writer;

    private static Logger log = Logging.getLogger();

    private static String msgSection = "EgraBox_java";

    /**
     * Construct and connect to EgraBoxServer.
     * @throws IOException
     */
    public EgraBox(boolean simulateEgra, boolean logEgra) throws IOException {
        // Both flags must be stored before startEgraBoxServer reads them to build the command
        // line.
        this.simulateEgra = simulateEgra;
        this.logEgra = logEgra;

        startEgraBoxServer();
        createSocketConnetion();
        // Sending the configuration needs writer, so it can only follow a successful connection.
        setConfiguration();
    }

    public void terminate() {
        // Prepare status reader for shutdown first
        if (statusReader != null) {
            // Set before the terminate request goes out, so that when the server closes the
            // connection the reader leaves its loop quietly instead of reporting a broken link and
            // shutting LaserControl down.
            statusReader.prepareForShutdown();
        }

        // Terminate EgraBoxServer
        terminateEgraBoxServer();
        // Polls at most 50 times at 200 ms intervals, so it waits about 10 seconds at most for
        // both output pipe threads to finish.
        for (int i = 0; i < 50 && (egraBoxServerReaderStdout.isAlive() ||
            egraBoxServerReaderStderr.isAlive()); i++) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ie) {
            }
        }

        if (egraBoxServerReaderStdout.isAlive() ||
            egraBoxServerReaderStderr.isAlive()) {
            log.info("The EgraBoxServer does not terminate. " + "Trying to kill it.");

            // Kills every server with a matching pid file on this host, not only the process
            // started by this instance.
            killAllEgraBoxServers();

            egraBoxServerReaderStdout.stop();
            egraBoxServerReaderStderr.stop();
        }

        // Terminate reader
        if (statusReader != null) {
            // The reader is stopped last, after the server has had its chance to exit.
            statusReader.terminate();
        }
    }

    /**
     * Serializes the request onto the buffered stream and flushes at once, so the server sees each
     * command without waiting for more data. On any failure the writer is dropped and LaserControl
     * is terminated with a severe message.
     */
    private void sendRequest(String name, Hashtable<String, Object> dict) {
        if (writer == null)
            return;

        try {
            EGRARequest er = new EGRARequest(name, dict);
            er.send(writer);
            writer.flush();
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            writer = null;

            // Exit LaserControl
            String s = "Connection to EgraBoxServer broken";
            Message msg = new Message(Level.SEVERE, msgSection, 1, s);
            ArtCom.setShutdownReason(e, s);
            LaserControl.getInstance().terminate(true, msg);
        }
    }

    public void terminateEgraBoxServer() {
        Hashtable<String, Object> dict = new Hashtable<>();
        sendRequest("terminate", dict);
    }

    public void setAdvancePosition(double position) {
        Hashtable<String, Object> dict = new Hashtable<>();
        // Hashtable rejects null values, so every parameter put here must be non-null.
        dict.put("position", new Double(position));
        sendRequest("setAdvancePosition", dict);
    }

    public void setFocusPosition(double position) {
        Hashtable<String, Object> dict = new Hashtable<>();
        dict.put("position", new Double(position));
        sendRequest("setFocusPosition", dict);
    }

    public void moveAdvance(double delta, boolean slow) {
        Hashtable<String, Object> dict = new Hashtable<>();
        dict.put("delta", new Double(delta));
        dict.put("slow", new Boolean(slow));
        sendRequest("moveAdvance", dict);
    }

    public void moveFocus(double delta, boolean slow) {
        Hashtable<String, Object> dict = new Hashtable<>();
        dict.put("delta", new Double(delta));
        dict.put("slow", new Boolean(slow));
        sendRequest("moveFocus", dict);
    }

    public void stopAdvance(boolean emergency) {
        Hashtable<String, Object> dict = new Hashtable<>();
        dict.put("emergency", new Boolean(emergency));
        sendRequest("stopAdvance", dict);
    }

    public void stopFocus(boolean emergency) {
        Hashtable<String, Object> dict = new Hashtable<>();
        dict.put("emergency", new Boolean(emergency));
        sendRequest("stopFocus", dict);
    }

    public void calibrate(EnumSet<Machine.Drive> toCalibrate) {
        Hashtable<String, Object> dict = new Hashtable<>();
        // The drive set is sent as its toString text; for example,
        // EnumSet.of(Machine.Drive.ADVANCE) becomes "[ADVANCE]".
        dict.put("toCalibrate", toCalibrate.toString());
        sendRequest("calibrate", dict);
    }

    public void startEngraving(String ntfURI, String sourceHostIP) {
        Hashtable<String, Object> dict = new Hashtable<>();
        dict.put("ntfURI", ntfURI);
        // The optional IP is added only when present, because Hashtable throws
        // NullPointerException on a null value.
        if (sourceHostIP != null) {
          dict.put("sourceHostIP", sourceHostIP);
        }
        sendRequest("startEngraving", dict);
    }

    public void stopEngraving(boolean emergency) {
        Hashtable<String, Object> dict = new Hashtable<>();
        dict.put("emergency", new Boolean(emergency));
        sendRequest("stopEngraving", dict);
    }

    public void pauseEngraving(boolean external) {
        Hashtable<String, Object> dict = new Hashtable<>();
        dict.put("external", new Boolean(external));
        sendRequest("pauseEngraving", dict);
    }

    public void resumeEngraving() {
        Hashtable<String, Object> dict = new Hashtable<>();
        sendRequest("resumeEngraving", dict);
    }

    /**
     * Gathers the server parameters from the Configuration singleton into a single request. The
     * constructor calls it once, and it can be called again later to resend the values.
     */
    public void setConfiguration() {
        Hashtable<String, Object> dict = new Hashtable<>();
        Configuration config = Configuration.getInstance();
        dict.put("ftpLogin", config.getFtpLogin());
        dict.put("ftpPassword", config.getFtpPassword());
        dict.put("encoderLines", new Integer(config.getEncoderLines()));
        dict.put("advanceStepSize", new Double(config.getAdvanceStepSize()));
        dict.put("focusStepSize", new Double(config.getFocusStepSize()));
        // Offsets, polarities, stepper values and the laser system are wrapped in
        // LaserControlRequest.Unsigned32 rather than Integer, which gives them their own type in
        // the request.
        dict.put("advanceOriginOffset", new LaserControlRequest.Unsigned32(config.getAdvanceOriginOffset()));
        dict.put("focusOriginOffset", new LaserControlRequest.Unsigned32(config.getFocusOriginOffset()));
        dict.put("focusDistance", new Double(config.getFocusDistance()));
        dict.put("cleanExhausterTimeout", new Integer(config.getCleanExhausterTimeout()));
        dict.put("minCleanExhausterTimeLag", new Integer(config.getMinCleanExhausterTimeLag()));
        dict.put("alwaysCleanExhauster", new Boolean(config.getAlwaysCleanExhauster()));
        dict.put("advanceSignalPolarities", new LaserControlRequest.Unsigned32(config.getAdvanceSignalPolarities()));
        dict.put("focusSignalPolarities", new LaserControlRequest.Unsigned32(config.getFocusSignalPolarities()));
        dict.put("shiftedTrackRepeatOffset", new Double(config.getShiftedTrackRepeatOffset()));
        dict.put("blockHeadSettleTime", new Integer(config.getBlockHeadSettleTime()));
        // Sends the enum ordinal, not its name, so reordering the LaserSystem constants changes
        // the number the server receives.
        dict.put("laserSystem", new LaserControlRequest.Unsigned32(config.getLaserSystem().ordinal()));

        // multi beam intensity compensation
        BeamIntensityCompensation multiBeamIntensity
          = config.getBeamIntensityCompensation();
        dict.put("multiBeamIntensityFacSingle1",
                 new Double(multiBeamIntensity.facSingle1));
        dict.put("multiBeamIntensityFacSingle2",
                 new Double(multiBeamIntensity.facSingle2));
        dict.put("multiBeamIntensityFacBoth1",
                 new Double(multiBeamIntensity.facBoth1));
        dict.put("multiBeamIntensityFacBoth2",
                 new Double(multiBeamIntensity.facBoth2));

        // advance stepper configuration
        StepperConfiguration advanceStepperConfig
          = config.getAdvanceStepperConfig();
        // Nested settings are flattened into keys of the form prefix.field; the advance and focus
        // blocks use the same seven field names.
        dict.put("advanceStepper.max_steps",
                 new LaserControlRequest.Unsigned32(advanceStepperConfig.maxSteps));
        dict.put("advanceStepper.active_time",
                 new LaserControlRequest.Unsigned32(advanceStepperConfig.activeTime));
        dict.put("advanceStepper.max_inactive_time",
                 new LaserControlRequest.Unsigned32(advanceStepperConfig.maxInactiveTime));
        dict.put("advanceStepper.min_inactive_time",
                 new LaserControlRequest.Unsigned32(advanceStepperConfig.minInactiveTime));
        dict.put("advanceStepper.inactive_time_delta",
                 new LaserControlRequest.Unsigned32(advanceStepperConfig.inactiveTimeDelta));
        dict.put("advanceStepper.max_steps_to_INI0",
                 new LaserControlRequest.Unsigned32(advanceStepperConfig.maxStepsToINI0));
        dict.put("advanceStepper.max_steps_from_INI0",
                 new LaserControlRequest.Unsigned32(advanceStepperConfig.maxStepsFromINI0));

        // focus stepper configuration
        StepperConfiguration focusStepperConfig
          = config.getFocusStepperConfig();

        dict.put("focusStepper.max_steps",
                 new LaserControlRequest.Unsigned32(focusStepperConfig.maxSteps));
        dict.put("focusStepper.active_time",
                 new LaserControlRequest.Unsigned32(focusStepperConfig.activeTime));
        dict.put("focusStepper.max_inactive_time",
                 new LaserControlRequest.Unsigned32(focusStepperConfig.maxInactiveTime));
        dict.put("focusStepper.min_inactive_time",
                 new LaserControlRequest.Unsigned32(focusStepperConfig.minInactiveTime));
        dict.put("focusStepper.inactive_time_delta",
                 new LaserControlRequest.Unsigned32(focusStepperConfig.inactiveTimeDelta));
        dict.put("focusStepper.max_steps_to_INI0",
                 new LaserControlRequest.Unsigned32(focusStepperConfig.maxStepsToINI0));
        dict.put("focusStepper.max_steps_from_INI0",
                 new LaserControlRequest.Unsigned32(focusStepperConfig.maxStepsFromINI0));

        // Random Helix pattern compensation
        RandomHelixCompensation randomHelixCompensation = 
          config.getRandomHelixCompensation();
        dict.put("randomHelixCompensation.circumferenceFraction",
                 new Double(randomHelixCompensation.circumferenceFraction));
        dict.put("randomHelixCompensation.stripWidth",
                 new Integer(randomHelixCompensation.stripWidth));

        // beam shift
        double[] beamShift = config.getBeamShift();
        // With no beam shift configured, the key is left out entirely rather than sent as an empty
        // list.
        if (beamShift != null) {
            ArrayList<Double> l = new ArrayList<Double>(beamShift.length);
            for (int i = 0; i < beamShift.length; i++)
                l.add(new Double(beamShift[i]));
            dict.put("beamShift", l);
        }

        // beam distance
        dict.put("beamDistance", new Double(config.getBeamDistance()));

        sendRequest("setConfiguration", dict);
    }

    public void setLanguage(String language) {
        Hashtable<String, Object> dict = new Hashtable<>();
        dict.put("language", language);
        sendRequest("setLanguage", dict);
    }

    public void setTaskStatus(String id, TaskStatus status) {
        Hashtable<String, Object> dict = new Hashtable<>();
        dict.put("id", new String(id));
        // The status name is lowercased; for example, TaskStatus.SUCCESSFUL is sent as
        // "successful".
        dict.put("status", new String(status.toString().toLowerCase()));
        sendRequest("setTaskStatus", dict);
    }

    public void setLaserBeamsDirect(double[] levels) {
        Hashtable<String, Object> dict = new Hashtable<>();
        // levels must be non-null; otherwise this throws before anything is sent.
        ArrayList<Double> l = new ArrayList<Double>(levels.length);
        for (int i = 0; i < levels.length; i++)
            l.add(new Double(levels[i]));
        dict.put("levels", l);
        sendRequest("setLaserBeamsDirect", dict);
    }

    public void endLaserBeamsDirectMode() {
        Hashtable<String, Object> dict = new Hashtable<>();
        sendRequest("endLaserBeamsDirectMode", dict);
    }

    public void setFlexoManHostname(String hostname) {
        Hashtable<String, Object> dict = new Hashtable<>();
        dict.put("hostname", hostname);
        sendRequest("setFlexoManHostname", dict);
    }

    /**
     * Retries because the server process was just launched and may not yet be listening on PORT.
     * An unknown host is rethrown at once. Other IO errors are retried every 50 ms until
     * WAIT_FOR_EGRABOXSERVER_TIMEOUT has passed and are then rethrown, which makes the constructor
     * fail.
     */
    private void createSocketConnetion() throws IOException {
        long started = System.currentTimeMillis();

        while (this.socket == null) {
            try {
                socket = new Socket(SERVER_NAME, PORT);
                socket.setTcpNoDelay(true);
                writer = new BufferedOutputStream(socket.getOutputStream());

                // The status reader takes the socket's input stream, while writer owns the output
                // stream.
                statusReader = new EgraBoxStatusReader(socket);
                statusReader.start();
            } catch (UnknownHostException uhe) {
                log.severe("Connection to EgraBoxServer failed: Unknow host name '" +
                    SERVER_NAME + "'. " + uhe);
                throw uhe;
            } catch (IOException ioe) {
                if (System.currentTimeMillis() - started > WAIT_FOR_EGRABOXSERVER_TIMEOUT) {
                    log.severe("Can't create socket connection to EgraBoxServer on " +
                        SERVER_NAME + ":" + PORT + ": " + ioe);
                    throw ioe;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * statusReader.terminate() is called without a null check, so this requires an earlier
     * successful connection.
     */
    public void closeSocketConnection() {
        // Writer sometimes throws an IOException
        // but this is okay, because it closed already the output socket.
        // So ignore the exception in this case
        try {
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        } catch (IOException ioe) {
        }

        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ioe) {
            log.severe("Error when closing socket with connection to port " +
                PORT + ". " + ioe);
        }

        statusReader.terminate();
    }

    /**
     * Scans the bitsdat directory for .pid files whose names contain both PROGRAM and this host
     * name, and reads the pid from the first line. It sends kill only when ProcPIDStat reports
     * that pid's executable name equal to PROGRAM, so a stale pid file whose number now belongs to
     * another process is left alone.
     */
    public static void killAllEgraBoxServers() {
        String hostname = ArtCom.getHostName();
        String bitsdat = ArtCom.getBitsdatPath();
        File bitsdatFile = new File(bitsdat);
        File[] dir = bitsdatFile.listFiles();
        // listFiles returns null when the path is not a readable directory, and in that case there
        // is nothing to kill.
        if (dir == null)
            return;
        boolean killed = false;
        for (int i = 0; i < dir.length; i++) {
            // Unreadable files and non-numeric pid text are skipped silently, and the scan moves
            // on to the next file.
            try {
                String name = dir[i].getName();
                if (name.endsWith(".pid") &&
                    name.contains(EgraBox.PROGRAM) &&
                    name.contains(hostname)) {
                    BufferedReader br =
                    new BufferedReader(new InputStreamReader(
                        new FileInputStream(bitsdat + name)));
                    String pidString = br.readLine();
                    br.close();

                    if (pidString != null) {
                        long pid = Long.parseLong(pidString);

                        if (pid > 0) {
                            ProcPIDStat pidStat = new ProcPIDStat();
                            pidStat.read(pid);
                            String pidName = pidStat.getExecutableFilename();
                            if (pidName != null && pidName.equals(EgraBox.PROGRAM)) {
                                System.out.println("Found a running " +
                                    EgraBox.PROGRAM + " on this machine. " +
                                    "Trying to kill it now.");
                                Runtime.getRuntime().exec("kill " + pid);
                                killed = true;
                            }
                        }
                    }
                }
            } catch (IOException ioe) {
            } catch (NumberFormatException nfe) {
            }
        }
        if (killed) {
            // Wait a short period of time, to give killed process some time
            // to remove pidfile.
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Manual test: starts a real server with logging on and no simulation, sends a series of
     * commands, waits 3 seconds for replies, then shuts down.
     */
    public static void main(String[] args) {
        EgraBox eb;
        try {
          eb = new EgraBox(false, true);
        } catch (IOException e) {
          System.err.println("Failed to initialize: " + e);
          return;
        }

        eb.startEngraving("hallo", null);
        eb.setConfiguration();
        eb.setAdvancePosition(100.0);
        eb.setFocusPosition(200.0);
        eb.calibrate(EnumSet.of(Machine.Drive.ADVANCE));
        eb.pauseEngraving(false);
        eb.resumeEngraving();
        eb.stopEngraving(false);

        try {
            Thread.sleep(3000);
        } catch (InterruptedException ie) {
        }

        // terminate() tells the status reader first, then the server; sending "terminate" after
        // closeSocketConnection() fails and reaches LaserControl, which this test does not run
        eb.terminate();

        System.out.println("ok");
    }

    // Start of EgraBoxServer block

    //Update the log messages, every time if new line terminator occurs.
    private class StreamToLogger extends OutputStream {
        /**
         * Always starts with the prefix; prefixLength is the point the buffer is cut back to after
         * each logged line.
         */
        StringBuilder buffer;
        int prefixLength;
        StreamToLogger(String prefix) {
            buffer = new StringBuilder(prefix);
            prefixLength = prefix.length();
        }
        /**
         * Each byte is appended as one char. A newline logs the buffered text and truncates it
         * back to the prefix, so the prefix is reused for the next line.
         */
        public void write(int b) throws IOException{
            if (b == '\n') {
                log.info(buffer.toString());
                buffer.setLength(prefixLength);
            }
            else {
                buffer.append((char)b);
            }
        }
        /**
         * A buffer that holds only the prefix logs nothing, so no empty entry is written.
         */
        public void close() throws IOException {
            // Log left characters
            if (buffer.length() > prefixLength) {
                write('\n');
            }
        }
    }

    /**
     * Set by startEgraBoxServer; terminate dereferences both, so it needs a successful start.
     */
    Thread egraBoxServerReaderStdout, egraBoxServerReaderStderr;

    /**
     * Builds the command; with both flags it reads EgraBoxServer -s -l followed by LOGFILE. A
     * launch failure is only logged, so the constructor goes on and fails later in
     * createSocketConnetion after its timeout.
     */
    private void startEgraBoxServer() {
        try {
            String cmd = PROGRAM;
            if (simulateEgra) {
                cmd += " -s";
            }

            if (logEgra) {
                cmd += " -l " + LOGFILE;
            }

            // The child's stdout and stderr are drained by pipe threads so its output is consumed
            // while it runs.
            Process p = Runtime.getRuntime().exec(cmd);
            egraBoxServerReaderStdout =
                ExecCmd.pipe(p.getInputStream(), new StreamToLogger(PROGRAM + " stdout: "));
            egraBoxServerReaderStdout.setName("EgraBox stdout reader");
            egraBoxServerReaderStderr =
                ExecCmd.pipe(p.getErrorStream(), new StreamToLogger(PROGRAM + " stderr: "));
            egraBoxServerReaderStderr.setName("EgraBox stderr reader");
        } catch (IOException ioe) {
            log.severe("Error when starting " + PROGRAM + " " + ioe);
        }
    }
}

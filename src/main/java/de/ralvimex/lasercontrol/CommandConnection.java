/*
 * Serves one client connection to the laser machine over a TCP socket. The constructor resolves
 * the peer's host name with a time-limited reverse lookup and builds the connection identifier.
 * run() then sends a first status block and reads newline-terminated ISO-8859-15 commands, handing
 * each to a cmd method. Commands that move or start the machine first pass checkIdleAndMaster or
 * checkMaster, which claim master control under the connection identifier. Replies and the
 * periodic updates of a StatusUpdateLoop, started by the first StatusInterval command, share one
 * BufferedWriter. When the stream ends or terminate is requested, run() stops the loop, releases
 * master control and unregisters from CommandService.
 */
package de.ralvimex.lasercontrol;

import de.ralvimex.std.ArtCom;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class CommandConnection extends LaserControlThread
{
    /**
     * Owning service; run() registers this connection with it on start and unregisters it on exit.
     */
    private CommandService      commandService;
    /**
     * Identity used to claim and release master control and to tag status output, in the form
     * remoteIP:port,hostname:port, or a fixed text when the peer is not an internet socket
     * address.
     */
    private String              connectionIdentifier;
    /**
     * Numeric peer address; stays null when the remote address is not an InetSocketAddress, and is
     * passed to startEngraving.
     */
    private String              remoteIP         = null;
    /**
     * Created in run() before any command is read; written both by command replies on this thread
     * and by the StatusUpdateLoop thread.
     */
    private BufferedWriter      writer;
    /**
     * Shared by all connections and built by the first constructor that sees it null; it gets a
     * file handler only when LaserControl.logCmdConn is set, otherwise its messages go nowhere.
     */
    private static Logger       debugLog         = null;
    private static String       msgSection       = "CmdConnection";
    /**
     * Stays null until the first StatusInterval command creates and starts the loop.
     */
    StatusUpdateLoop            statusUpdateLoop;

    /**
     * Runs on the accepting thread, so the reverse lookup below can delay the next accept by up to
     * its one-second limit.
     */
    public CommandConnection(CommandService parent, Socket socket)
    {
        super("CommandConnection");
        this.commandService = parent;
        this.socket = socket;
        SocketAddress remoteAddress = socket.getRemoteSocketAddress();
        if (remoteAddress instanceof InetSocketAddress)
        {
            InetSocketAddress address = (InetSocketAddress)remoteAddress;
            // Waits at most 1000 ms; on timeout or failure the numeric address is used as host
            // name, so the identifier then holds the address twice.
            String hostname = reverseDNSLookup(address, 1000);
            this.remoteIP = address.getAddress().getHostAddress(); // save for use in cmdCylinderFile()
            int port = address.getPort();
            this.connectionIdentifier = remoteIP + ':' + port + ',' + hostname + ':' + port;
            try
            {
                // An IOException while recording the host name is ignored so that the connection
                // is still set up.
                Machine.getInstance().setFlexoManHostname(hostname);
            }
            catch (IOException e)
            {
            }
        }
        else
        {
            this.connectionIdentifier = "can't get address";
        }

        try
        {
            if (debugLog == null)
            {
                debugLog = Logger.getLogger(this.getClass().getName());
                // Detaching from parent handlers keeps the debug lines out of the root logger's
                // output.
                debugLog.setUseParentHandlers(false);
                if (LaserControl.logCmdConn)
                {
                    // Opened in append mode, so entries from earlier runs and other connections
                    // accumulate in one file.
                    Handler fh = new FileHandler("/tmp/CommandConnection.debug", true);
                    fh.setFormatter(new SimpleFormatter());
                    debugLog.addHandler(fh);
                }
            }
        }
        catch (SecurityException e)
        {
            System.err.println("Failed to activate logging for this CommandConnection: " + e);
            e.printStackTrace();
        }
        catch (IOException e)
        {
            System.err.println("Failed to activate logging for this CommandConnection: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Runs reverse lookups on a single daemon thread so the caller can stop waiting after its
     * timeout while the lookup finishes in the background; being a daemon, that thread never keeps
     * the JVM alive.
     */
    private static class ReverseDNSLookupService
    {
        ExecutorService     executor = Executors.newSingleThreadExecutor
            (new ThreadFactory()
            {
                public Thread newThread(Runnable r)
                {
                    Thread t = new Thread(r);
                    t.setDaemon(true);
                    return t;
                }
            }
        );
        /**
         * Created lazily on first use; all lookups share this one instance and thus one worker
         * thread.
         */
        static ReverseDNSLookupService instance;

        public static ReverseDNSLookupService getInstance()
        {
            if (instance == null)
                instance = new ReverseDNSLookupService();
            return instance;
        }

        /**
         * Lookups queue on the single worker thread, so one slow lookup delays the ones behind it,
         * which may then time out in their callers and fall back to numeric addresses.
         */
        Future<String> getHostName(final InetSocketAddress address)
        {
            FutureTask<String> future = new FutureTask<>
            (
                new Callable<String>()
                {
                    public String call() throws UnknownHostException
                    {
                        return address.getHostName();
                    }
                }
            );
            executor.execute(future);
            return future;
        }
    }

    /**
     * Starts with the numeric address as the result so that any timeout or failure still returns
     * something usable. A loopback address such as one starting with "127." skips the lookup and
     * returns the local host name from ArtCom.
     */
    public static String reverseDNSLookup(InetSocketAddress address, long timeout)
    {
        String hostname = address.getAddress().getHostAddress();
        if (hostname.startsWith("127."))
            return ArtCom.getHostName();
        Future<String> future = ReverseDNSLookupService.getInstance().getHostName(address);
        try
        {
            // Timeout, interruption and lookup errors are all swallowed here; the result then
            // stays the numeric address and the queued lookup keeps running.
            hostname = future.get(timeout, TimeUnit.MILLISECONDS);
        }
        catch (Exception e)
        {
        }
        // A lookup answering "localhost" is also replaced by the local host name so the identifier
        // names the real machine.
        if (hostname.equals("localhost"))
            hostname = ArtCom.getHostName();
        return hostname;
    }

    /**
     * Master control is keyed by connectionIdentifier, so release in deallocateMaster must use the
     * same value.
     */
    private boolean allocateMaster() throws IOException
    {
        return Machine.getInstance().allocateMaster(this.connectionIdentifier);
    }

    private void deallocateMaster() throws IOException
    {
        Machine.getInstance().deallocateMaster(this.connectionIdentifier);
    }

    /**
     * Requires only master control and not an idle machine, which lets stop, interrupt, resume and
     * end-direct-mode commands act while the machine is busy. A refusal is logged with message
     * code 1 and nothing is sent back to the client.
     */
    private boolean checkMaster() throws IOException
    {
        if (allocateMaster())
            return true;
        Message msg = new Message(Level.SEVERE, msgSection, 1, "No control over the machine. '%s' has control, this connection is '%s'.", MachineStatus.getInstance().getMaster(null), connectionIdentifier);
        msg.log(Logging.getLogger(), MachineStatus.getInstance());
        return false;
    }

    /**
     * Checks in fixed order: input signal 45, finished initialization, direct-access status, idle
     * state, and last the master claim. Master control is thus only taken when every other check
     * passed. Each failure logs a Message with its own code and returns false; the caller then
     * drops the command without any reply on the socket.
     */
    private boolean checkIdleAndMaster() throws IOException
    {
        MachineStatus machineStatus = MachineStatus.getInstance();
        if (machineStatus.getInSignal(45))
        {
            Message msg = new Message(Level.SEVERE, msgSection, 7, "EMERGENCY STOP active");
            msg.log(Logging.getLogger(), machineStatus);
            return false;
        }
        if (!Machine.getInstance().isInitialized())
        {
            Message msg = new Message(Level.SEVERE, msgSection, 9, "Machine initialization not yet finished");
            msg.log(Logging.getLogger(), machineStatus);
            return false;
        }
        if (machineStatus.getStatus() == MachineStatus.Status.DIRECTACCESS)
        {
            Message msg = new Message(Level.SEVERE, msgSection, 8, "EgraBox DirectAccess active");
            msg.log(Logging.getLogger(), machineStatus);
            return false;
        }
        if (!machineStatus.isIdle())
        {
            Message msg = new Message(Level.SEVERE, msgSection, 2, "gravure active");
            msg.log(Logging.getLogger(), machineStatus);
            return false;
        }
        if (!allocateMaster())
        {
            Message msg = new Message(Level.SEVERE, msgSection, 1, "not master");
            msg.log(Logging.getLogger(), machineStatus);
            return false;
        }
        return true;
    }

    public void run()
    {
        try
        {
            Logging.getLogger().info("Thread with FlexoManagerConnection is now running...");
            this.commandService.registerConnection(this);
            // Stored in the inherited stream field rather than a local.
            this.is = socket.getInputStream();
            InputStreamReader isr = new InputStreamReader(this.is, "ISO8859-15");
            BufferedReader br = new BufferedReader(isr);
            OutputStream os = socket.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os, "ISO8859-15");
            this.writer = new BufferedWriter(osw);

            // The full status is written once right after connecting, before any command is read.
            StatusInfo statusInfo = new StatusInfo(this.connectionIdentifier, 999999, false);
            String status = statusInfo.getStatusInfo(null);
            writer.write(status);
            writer.flush();

            // readLine blocks, so a terminate request only takes effect once a line or end of
            // stream arrives; null means the peer closed the connection.
            while (!super.terminate)
            {
                String line = br.readLine();
                if (super.terminate || line == null)
                    break;
                line = line.trim();
                if (line.length() == 0)
                    continue;
                debugLog.info("Received: '" + line + "'");
                try
                {
                    // Parameter commands match by prefix and cut off exactly the prefix length,
                    // e.g. "GravurePosition=12.5" minus 16 characters gives "12.5".
                    if (line.startsWith("CylinderFile="))
                    {
                        cmdCylinderFile(line.substring(13));
                    }
                    else if (line.equals("OnlineFile"))
                    {
                        cmdOnlineFile();
                    }
                    else if (line.startsWith("GravurePosition="))
                    {
                        cmdAdvancePosition(line.substring(16));
                    }
                    else if (line.startsWith("FocusPosition="))
                    {
                        cmdFocusPosition(line.substring(14));
                    }
                    else if (line.startsWith("SetFocusOffset="))
                    {
                        cmdSetFocusOffset(line.substring(15));
                    }
                    else if (line.startsWith("Rotations="))
                    {
                        cmdRotations(line.substring(10));
                    }
                    else if (line.startsWith("StatusInterval="))
                    {
                        cmdStatusInterval(line.substring(15));
                    }
                    else if (line.startsWith("SetBeamDistance="))
                    {
                        cmdSetBeamDistance(line.substring(16));
                    }
                    else if (line.startsWith("SetBeamIntensFac="))
                    {
                        cmdSetBeamIntensFac(line.substring(17));
                    }
                    else if (line.startsWith("SetLaserBeamsDirect="))
                    {
                        cmdSetLaserBeamsDirect(line.substring(20));
                    }
                    else if (line.startsWith("EndLaserBeamsDirectMode"))
                    {
                        // Matched by prefix, so any text after the command name is accepted and
                        // ignored.
                        cmdEndLaserBeamsDirectMode();
                    }
                    else if (line.startsWith("Language="))
                    {
                        cmdLanguage(line.substring(9));
                    }
                    else if (line.equals("GetMeasures"))
                    {
                        cmdGetMeasures();
                    }
                    else if (line.equals("GetMasterHost"))
                    {
                        cmdGetMasterHost();
                    }
                    else if (line.equals("Stop"))
                    {
                        cmdStop();
                    }
                    else if (line.equals("EMGSTOP"))
                    {
                        cmdEMGSTOP();
                    }
                    else if (line.equals("GravStop"))
                    {
                        cmdGravStop();
                    }
                    else if (line.equals("GravInterrupt"))
                    {
                        cmdGravInterrupt();
                    }
                    else if (line.equals("GravResume"))
                    {
                        cmdGravResume();
                    }
                    else if (line.equals("Recalibrate"))
                    {
                        cmdRecalibrate();
                    }
                    else if (line.equals("RecalAdvance"))
                    {
                        cmdRecalAdvance();
                    }
                    else if (line.equals("RecalFocus"))
                    {
                        cmdRecalFocus();
                    }
                    else if (line.equals("SYSINF"))
                    {
                        cmdSYSINF();
                    }
                    else if (line.equals("QUIT"))
                    {
                        // Sets the terminate flag, which ends the loop on its next check.
                        terminate();
                    }
                    else
                    {
                        Logging.getLogger().severe("Unknown command from FlexoManager: '" + line + "'");
                    }
                }
                catch (NumberFormatException e)
                {
                    Logging.getLogger().severe("Unexpected format of parameters in command from FlexoManager: '" + line + "'");
                }
                catch (ParseException e)
                {
                    Logging.getLogger().severe("Unexpected format of parameters in command from FlexoManager: '" + line + "'");
                }
            }
        }
        catch (IOException e)
        {
            Logging.getLogger().warning("Error in FlexoManagerConnection: " + e);
        }
        // Cleanup runs however the loop ended: stop the status thread, release master control,
        // then unregister. A failure while releasing is only logged so unregisterConnection still
        // runs.
        if (!super.terminate)
            terminate();
        if (this.statusUpdateLoop != null)
            this.statusUpdateLoop.terminate();
        try
        {
            deallocateMaster();
        }
        catch (Exception e)
        {
            Logging.getLogger().warning("Error during shutdown of FlexoManagerConnection: " + e);
        }
        this.commandService.unregisterConnection(this);
        Logging.getLogger().info("EOF reached in FlexoManagerConnection. Terminating this thread now...");
    }

    /**
     * Polls the machine status every interval and writes only what changed since the previous
     * round to the shared writer.
     */
    private class StatusUpdateLoop extends LaserControlThread
    {
        long    interval;
        boolean monitor;

        public StatusUpdateLoop(long interval)
        {
            super("CommandConnection::StatusUpdateLoop");
            setInterval(interval);
        }

        public void run()
        {
            Logging.getLogger().info("Thread with StatusUpdateLoop is now running...");
            StatusInfo oldInfo = null;
            long nextErrorIndex = 0;
            while (!super.terminate)
            {
                // Passes the index just after the last error already reported, starting at 0, so
                // each round begins where the previous one stopped.
                StatusInfo newInfo = new StatusInfo(CommandConnection.this.connectionIdentifier, nextErrorIndex, this.monitor);
                // Compared with the previous round's info; an empty string means nothing changed
                // and nothing is written.
                String status = newInfo.getStatusInfo(oldInfo);
                nextErrorIndex = newInfo.lastErrorIndex() + 1;
                if (status.length() > 0)
                {
                    try
                    {
                        CommandConnection.this.writer.write(status);
                        CommandConnection.this.writer.flush();
                        debugLog.info("Sent: " + status);
                    }
                    catch (IOException e)
                    {
                        // A failed write is only logged; the loop keeps polling until terminated.
                        Logging.getLogger().warning("Error while sending a status update to FlexoManager (or LaserControlMonitor): " + e);
                    }
                }
                if (super.terminate)
                    break;
                oldInfo = newInfo;
                try
                {
                    // An interrupt just cuts the sleep short; the terminate flag is checked again
                    // at the top of the loop. An interval of 0 means no pause between rounds.
                    Thread.sleep(this.interval);
                }
                catch (InterruptedException e)
                {
                }
            }
            Logging.getLogger().info("Thread with StatusUpdateLoop is now terminating.");
        }

        /**
         * A negative value turns monitor mode on and uses its magnitude, e.g. -500 gives monitor
         * mode with a 500 ms pause. Nothing ever sets monitor back to false, so a later positive
         * value keeps monitor mode on.
         */
        public void setInterval(long interval)
        {
            if (interval < 0)
            {
                this.monitor = true;
                this.interval = -interval;
            }
            else
                this.interval = interval;
        }
    }

    /**
     * Clears the last recorded error before starting the engraving of the named file, passing the
     * peer's address along.
     */
    private void cmdCylinderFile(String cmd) throws ParseException, IOException
    {
        if (!checkIdleAndMaster())
            return;
        MachineStatus.getInstance().resetLastError();
        Machine.getInstance().startEngraving(cmd, this.remoteIP);
    }

    /**
     * After the checks it only clears the last recorded error; nothing is started.
     */
    private void cmdOnlineFile() throws IOException
    {
        if (!checkIdleAndMaster())
            return;
        MachineStatus.getInstance().resetLastError();
    }

    private void cmdAdvancePosition(String cmd) throws NumberFormatException, IOException
    {
        if (!checkIdleAndMaster())
            return;
        double position = Double.parseDouble(cmd);
        Machine.getInstance().setAdvancePosition(position);
    }

    private void cmdFocusPosition(String cmd) throws NumberFormatException, IOException
    {
        if (!checkIdleAndMaster())
            return;
        double position = Double.parseDouble(cmd);
        Machine.getInstance().setFocusPosition(position);
    }

    /**
     * Expects "offset;radius", e.g. "0.12;85.0" gives offset 0.12 and radius 85.0; any other count
     * of parts raises ParseException, which run() logs.
     */
    private void cmdSetFocusOffset(String cmd) throws NumberFormatException, java.text.ParseException, IOException
    {
        if (!checkIdleAndMaster())
            return;
        String values[] = cmd.split(";");
        if (values.length != 2)
            throw new java.text.ParseException("Two numbers expected for focus offset.", 0);
        double offset = Double.parseDouble(values[0]);
        double radius = Double.parseDouble(values[1]);
        Machine.getInstance().saveFocusOffset(offset, radius);
    }

    private void cmdRotations(String cmd) throws NumberFormatException, IOException
    {
        if (!checkIdleAndMaster())
            return;
        double rotations = Double.parseDouble(cmd);
        Machine.getInstance().setRotations(rotations, false);
    }

    /**
     * Needs no master control. The first call starts the loop; later calls only change its
     * interval, which takes effect after the current sleep.
     */
    private void cmdStatusInterval(String cmd) throws NumberFormatException
    {
        long interval = Long.parseLong(cmd);
        if (this.statusUpdateLoop != null)
        {
            this.statusUpdateLoop.setInterval(interval);
        }
        else
        {
            this.statusUpdateLoop = new StatusUpdateLoop(interval);
            this.statusUpdateLoop.start();
        }
    }

    /**
     * The argument is ignored; the command only writes an error log entry.
     */
    private void cmdSetBeamDistance(String cmd) throws NumberFormatException
    {
        Logging.getLogger().severe("The FlexoManager sent the command 'SetBeamDistance'. This should not happen.");
    }

    /**
     * The argument is ignored; the command only writes an error log entry.
     */
    private void cmdSetBeamIntensFac(String cmd) throws NumberFormatException
    {
        Logging.getLogger().severe("The FlexoManager sent the command 'SetBeamIntensFac'. This should not happen.");
    }

    /**
     * Capacity hint for the reply buffer, raised to the longest reply built so far and shared by
     * all connections.
     */
    private static volatile int measuresMaxLength = 150;

    /**
     * Sends the machine's measures as name=value lines. If the focus test result cannot be loaded,
     * the error is logged and the Focusoffset and Cylinderradius lines are left out.
     */
    private void cmdGetMeasures() throws IOException
    {
        Configuration config = Configuration.getInstance();
        FocusTestResult focusTestResult = null;
        try
        {
            focusTestResult = FocusTestResult.load();
        }
        catch (Exception e)
        {
            Logging.getLogger().log(Level.SEVERE,e.getMessage(),e);
        }
        StringBuffer sb = new StringBuffer(measuresMaxLength + 32);
        sb.append("Advanceresolution=");
        sb.append(config.getAdvanceStepSize());
        sb.append('\n');
        sb.append("Focusresolution=");
        sb.append(config.getFocusStepSize());
        sb.append('\n');
        sb.append("Serviceposition=");
        sb.append(config.getServicePosition());
        sb.append('\n');
        sb.append("Maxadvance=");
        sb.append(config.getMaxAdvance());
        sb.append('\n');
        sb.append("Maxfocus=");
        sb.append(config.getMaxFocus());
        sb.append('\n');
        sb.append("Focusdistance=");
        sb.append(config.getFocusDistance());
        sb.append('\n');
        if (focusTestResult != null)
        {
            sb.append("Focusoffset=");
            sb.append(focusTestResult.getFocusOffset());
            sb.append('\n');
            sb.append("Cylinderradius=");
            sb.append(focusTestResult.getCylinderRadius());
            sb.append('\n');
        }
        sb.append("Multichannel=");
        sb.append(config.getMultiChannel());
        sb.append('\n');
        sb.append("Version=");
        sb.append(config.getVersion());
        sb.append('\n');
        sb.append("NewAdvanceMode=");
        sb.append(config.getNewAdvanceModeSupported());
        sb.append('\n');
        sb.append("HFLaser=");
        sb.append(config.getHfLaserSupported());
        sb.append('\n');
        sb.append("NTFVersion=");
        sb.append(config.getNftVersion());
        sb.append('\n');
        sb.append("AGFVersion=");
        sb.append(config.getAgfVersion());
        sb.append('\n');
        if (sb.length() > measuresMaxLength)
            measuresMaxLength = sb.length();
        String measures = sb.toString();
        writer.write(measures);
        writer.flush();
        debugLog.info("Sent: " + measures);
    }

    /**
     * Replies with a single line "Master=" followed by what MachineStatus returns for this
     * connection's identifier.
     */
    private void cmdGetMasterHost() throws IOException
    {
        MachineStatus status = MachineStatus.getInstance();
        String master = status.getMaster(this.connectionIdentifier);
        writer.write(("Master=" + master) + '\n');
        writer.flush();
        debugLog.info("Sent: " + master);
    }

    /**
     * Requires master control only, so a running job can be stopped.
     */
    private void cmdStop() throws IOException
    {
        if (!checkMaster())
            return;
        Message msg = new Message(Level.SEVERE, msgSection, 6, "Received stop command");
        Machine.getInstance().stop(false,msg);
    }

    /**
     * Has no master or state check at all, so any connected client can trigger it.
     */
    private void cmdEMGSTOP() throws IOException
    {
        Message msg = new Message(Level.SEVERE, msgSection, 3, "Received emergency stop command");
        Machine.getInstance().stop(true,msg);
    }

    private void cmdGravStop() throws IOException
    {
        if (!checkMaster())
            return;
        Message msg = new Message(Level.SEVERE, msgSection, 4, "Engraving stopped by user");
        Machine.getInstance().stopEngraving(false,msg);
    }

    private void cmdGravInterrupt() throws IOException
    {
        if (!checkMaster())
            return;
        // Logged at INFO level, unlike the stop commands, which use SEVERE.
        Message msg = new Message(Level.INFO, msgSection, 5, "Engraving interrupted by user");
        Machine.getInstance().interruptEngraving(false,msg);
    }

    private void cmdGravResume() throws IOException
    {
        if (!checkMaster())
            return;
        Machine.getInstance().resumeEngraving();
    }

    private void cmdRecalibrate() throws IOException
    {
        if (!checkIdleAndMaster())
            return;
        Machine.getInstance().calibrate();
    }

    private void cmdRecalAdvance() throws IOException
    {
        if (!checkIdleAndMaster())
            return;
        Machine.getInstance().calibrateAdvance();
    }

    private void cmdRecalFocus() throws IOException
    {
        if (!checkIdleAndMaster())
            return;
        Machine.getInstance().calibrateFocus();
    }

    /**
     * No master check; the message language is set through a static method, so it changes for all
     * connections.
     */
    private void cmdLanguage(String language) throws IOException
    {
        Message.setLanguage(language);
        Machine.getInstance().setLanguage(language);
    }

    /**
     * Splits into at most 8 space-separated parts; missing levels stay 0.0, e.g. "10 20" gives
     * {10, 20, 0, 0, 0, 0, 0, 0}. A bad number throws NumberFormatException, which run() logs.
     */
    private void cmdSetLaserBeamsDirect(String cmd) throws IOException, java.text.ParseException
    {
        if (!checkIdleAndMaster())
            return;
        String values[] = cmd.split(" ", 8);
        double levels[] = new double[8];
        for (int i = 0; i < values.length; ++i)
            levels[i] = Double.parseDouble(values[i]);
        Machine.getInstance().setLaserBeamsDirect(levels);
    }

    private void cmdEndLaserBeamsDirectMode() throws IOException
    {
        if (!checkMaster())
            return;
        Machine.getInstance().endLaserBeamsDirectMode();
    }

    private void appendLine(StringBuffer sb, String name, String value)
    {
        sb.append(name);
        sb.append("=");
        sb.append(value);
        sb.append("\n");
    }

    /**
     * Sends version, current time in whole seconds since the epoch, the engraving log directory
     * and the configuration directory, each as a name=value line.
     */
    private void cmdSYSINF() throws IOException
    {
        StringBuffer sb = new StringBuffer(600);
        appendLine(sb, "SoftwareVersion", "LaserControl " + ArtCom.getPackageVersion());
        appendLine(sb, "SystemTime", String.valueOf(System.currentTimeMillis() / 1000));
        appendLine(sb, "EngravingLogDir", LoggingLaserControl.getEngravingLogDir());
        appendLine(sb, "ConfigDir", ArtCom.getCustomPath());
        String sysInfos = sb.toString();
        writer.write(sysInfos);
        writer.flush();
        debugLog.info("Sent: " + sysInfos);
    }

    /**
     * Manual test: times reverse lookups with a 40 ms limit over two address ranges and one
     * loopback address, then starts LaserControl, tries cmdCylinderFile on a directly built
     * connection and terminates.
     */
    public static void main(String[] args)
    {
        System.err.println("Testing CommandConnection.reverseDNSLookup()...");
        try
        {
            byte[] addr = new byte[4];
            addr[0] = (byte)88; addr[1] = (byte)99; addr[2] = (byte)147;
            for (int i = 30; i < 50; i++)
            {
                addr[3] = (byte)i;
                InetSocketAddress address = new InetSocketAddress(InetAddress.getByAddress(addr), 80);
                long start = System.currentTimeMillis();
                String hostname = reverseDNSLookup(address, 40);
                long end = System.currentTimeMillis();
                System.err.println("adr: " + address.getAddress().getHostAddress() + ", found name: " + hostname + ", lookup took " + (end - start) + "ms");
            }
            addr[0] = (byte)192; addr[1] = (byte)168; addr[2] = (byte)141;
            for (int i = 1; i < 20; i++)
            {
                addr[3] = (byte)i;
                InetSocketAddress address = new InetSocketAddress(InetAddress.getByAddress(addr), 80);
                long start = System.currentTimeMillis();
                String hostname = reverseDNSLookup(address, 40);
                long end = System.currentTimeMillis();
                System.err.println("adr: " + address.getAddress().getHostAddress() + ", found name: " + hostname + ", lookup took " + (end - start) + "ms");
            }
            addr[0] = (byte)127; addr[1] = (byte)128; addr[2] = (byte)129; addr[3] = (byte)130;
            InetSocketAddress address = new InetSocketAddress(InetAddress.getByAddress(addr), 80);
            String hostname = reverseDNSLookup(address, 100);
            System.err.println("adr: " + address.getAddress().getHostAddress() + ", found name: " + hostname);
        }
        catch (UnknownHostException e)
        {
            System.err.println("Should not happen: " + e);
        }

        System.err.println("Testing class CommandConnection...");
        LaserControl.main(new String [0]);
        CommandConnection instance = new CommandConnection(null, null);
        try
        {
            instance.cmdCylinderFile("//host.example/home/user/out/test.ntf");
        }
        catch (Exception e)
        {
            System.err.println("Something failed: " + e);
        }
        LaserControl.getInstance().terminate();
    }
}

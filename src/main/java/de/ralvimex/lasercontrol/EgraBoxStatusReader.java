/*
 * Runs as a thread that reads replies from the EgraBoxServer socket, parses each one with
 * EGRARequest.readRequest and processes it until the terminate flag is set. Parse and EgraBox
 * errors are logged and reading continues, and a socket timeout is simply retried. Any other IO
 * failure marks the machine ERROR and shuts LaserControl down. Once prepareForShutdown has been
 * called, all three error kinds except the timeout end the loop quietly instead.
 */
package de.ralvimex.lasercontrol;

import de.ralvimex.lasercontrol.requests.EGRARequest;
import de.ralvimex.lasercontrol.requests.LaserControlRequest;
import de.ralvimex.std.ArtCom;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.logging.Level;

/**
 * Class for reading status info from EgraBoxServer, which is a remote command.
 */
public class EgraBoxStatusReader extends LaserControlThread {
    private static String msgSection = "EgraBoxStatusRdr";

    /**
     * Set from another thread by EgraBox.terminate before the server is told to quit.
     */
    boolean prepareForShutdown;

    public EgraBoxStatusReader(Socket socket) throws IOException {
        super("EgraBoxStatusReader");
        is = socket.getInputStream();
    }

    public void prepareForShutdown() {
        prepareForShutdown = true;
    }

    public void run() {
        while (!terminate) {
            LaserControlRequest request;

            try {
                request = EGRARequest.readRequest(is);
                // Rechecks terminate after the blocking read, so a request arriving during
                // shutdown is discarded; a null request is skipped.
                if (!terminate && request != null)
                    request.process();
            } catch (ParseException pe) {
                if (prepareForShutdown)
                    break;

                String msg = "Syntax Error in EgraBoxStatusReader: " + pe;
                Logging.getLogger().warning(msg);
            } catch (SocketTimeoutException e) {
                // Try it once again
            } catch (EgraBoxException e) {
                if (prepareForShutdown)
                    break;

                String msg = "EgraBox exception: " + e;
                Logging.getLogger().warning(msg);
            } catch (IOException ioe) {
                if (prepareForShutdown)
                    break;

                String error = "Connection to EgraBoxServer broken";
                Message msg = new Message(Level.SEVERE, msgSection, 1, error);
                MachineStatus.getInstance().setStatus(MachineStatus.Status.ERROR);
                ArtCom.setShutdownReason(ioe, error);
                LaserControl.getInstance().terminate(true, msg);
                break;
            }
            if (terminate)
                break;
        }
    }
}

/*
 * Serves URLs by running a program from the bin folder under ArtCom.getBitslibPath() and exposing
 * its output as a piped stream. connect builds the command line and gives ExecCmd one PrintStream
 * for both output arguments, so both outputs arrive merged in inputStream. getInputStream calls
 * connect first, so each call starts the program again.
 */
package de.ralvimex.std.net.acexec;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.tools.ExecCmd;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * implement a custom URLConnection to execute a program, and read from
 * stdout/stderr of the process.
 */
public class ACExecConnection extends URLConnection implements IACConstants {
    private PipedInputStream inputStream;
    
    String command;

    Vector args;

    public ACExecConnection(URL url) {
        super(url);
    }

    public void connect() throws IOException {
        // Any host other than localhost fails before anything runs.
        if (!"localhost".equals(url.getHost())) throw new IOException("only localhost supported for now");

        command = url.getPath();
        args = new Vector();

        String query = url.getQuery();
        if (query != null) {
            StringTokenizer st = new StringTokenizer(query, "&");
            while (st.hasMoreTokens()) {
                args.addElement(st.nextToken());
            }
        }

        if (command == null) throw new IOException("No command specified");

        command = command.substring(1);
        if (leavesBinFolder(command)) throw new IOException("Command must be located in the bin folder: " + command);
        command = ArtCom.getBitslibPath() + FSEP + "bin" + FSEP + command;
        for (int i = 0; i < args.size(); i++) {
            command += " " + args.elementAt(i);
        }

        inputStream = new PipedInputStream();
        PrintStream printStream = new PrintStream(new PipedOutputStream(inputStream));

        ExecCmd.exec(command, printStream, printStream);
    }

    public InputStream getInputStream() throws IOException {
        connect();
        return inputStream;
    }

    private static boolean leavesBinFolder(String path) {
        // Splits on both / and \ and rejects only a segment that is exactly "..", so "a/../b"
        // fails while "..x" passes.
        StringTokenizer st = new StringTokenizer(path, "/\\");
        while (st.hasMoreTokens()) {
            if ("..".equals(st.nextToken())) return true;
        }
        return false;
    }
}

package de.ralvimex.server;

import java.util.Hashtable;
import java.util.Vector;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class RPCServer implements Runnable {

  final static boolean DEBUG = true;
  final static int DEBUG_LEVEL = 1;

  final static String portNumberMessage = "%%%server started on port ";
  final static String startCmd = "startRPCServer";

  public final static int defaultPort = 4431;

  public final static int backlog = 5;


  // vector of connections
  Vector connections = new Vector();

  // the main server socket
  ServerSocket serverSocket;

  // the next connection ID to be assigned
  int nextID;

  long lastConnectionEnd;

  // server should listen for connections
  boolean running;

  public static long maxIdlePeriod = 10 * 60 * 1000; // 10 minutes

  // vector of sub servers (for different X displays)
  Vector subServers = new Vector();
  Hashtable subServersByName = new Hashtable();

  // the hostname:displaynumber ident for the default 
  // display of this server
  String display;

  // the original stdout and stderr streams.
  PrintStream origStdErr;
  InputStream stdErrStream;
  Reader stdErrReader;
  PrintStream origStdOut;
  InputStream stdOutStream;
  Reader stdOutReader;

  /**
   * constructor for an RPCServer object
   * This constructor creates a ServerSocket which
   * will listen for connection requests on the given
   * port.
   * @param port port number
   */
  public RPCServer(int port) throws IOException {
    serverSocket = new ServerSocket(port, backlog);
    serverSocket.setSoTimeout(1000);
    nextID = 0;
    running = true;
  }

  /**
   * Log messages from service objects. Can be overridden by
   * derived classes.
   */
  public void logMsg(String msg) {
    System.err.println(msg);
  }

  public int getLocalPort() {
    return serverSocket.getLocalPort();
  }


  class SubServer {

    Process subProcess;
    int port;
    Object portLock;
    boolean finished;
    String display;
    InputStream stdOut;
    InputStream stdErr;
    Reader stdOutReader;
    Reader stdErrReader;

    MessageAnalyzer messageAnalyzer;

    SubServer(String d) {
      display = d;
      finished = false;
      portLock = new Object();
      port = 0;
    }

    void start() throws IOException {
      // the display is handed over as a positional parameter,
      // so the shell does not interpret it
      String[] cmdv = new String[5];
      cmdv[0] = "/bin/sh";
      cmdv[1] = "-c";
      cmdv[2] = startCmd + " \"$1\"";
      cmdv[3] = "sh";
      cmdv[4] = display;
      subProcess = Runtime.getRuntime().exec(cmdv);

      stdOut = subProcess.getInputStream();
      if (!(stdOut instanceof BufferedInputStream)) {
        stdOut = new BufferedInputStream(stdOut);
      }
      stdOutReader = new InputStreamReader(stdOut); // default encoding

      stdErr = subProcess.getErrorStream();
      if (!(stdErr instanceof BufferedInputStream)) {
        stdErr = new BufferedInputStream(stdErr);
      }
      stdErrReader = new InputStreamReader(stdErr); // default encoding

      subServers.addElement(this);
      subServersByName.put(display, this);

      messageAnalyzer = new MessageAnalyzer(this);
    }

    void setPort(int newPort) {
      synchronized (portLock) {
        port = newPort;
        portLock.notifyAll();
      }
    }

    void setFinished(String s) {
      if (!finished) {
        subServers.removeElement(this);
        subServersByName.remove(display);
        if (s != null) {
          s = ", reason: " + s;
        }
        else {
          s = "";
        }
        logMsg("Server removed for DISPLAY=" + display + s);
        synchronized (portLock) {
          port = 0;
          finished = true;
          portLock.notifyAll();
        }
      }
    }

    int getPort() {
      synchronized (portLock) {
        while (!finished && (port == 0)) {
          try {
            portLock.wait();
          }
          catch (InterruptedException e) {
          }
        }
        if (finished) {
          return 0;
        }
        return port;
      }
    }

    boolean copyOutput(String lastDisplay, boolean errorStream) {
      if (!finished) {
        try {
          boolean result = false;
          if (errorStream) {
            result = copyStream(lastDisplay, display,
                    stdErrReader, origStdErr, null);
          }
          else {
            result = copyStream(lastDisplay, display,
                    stdOutReader, origStdOut, messageAnalyzer);
          }
          if (!result) {
            try {
              int exitcode = subProcess.exitValue();
              if (exitcode != 0) {
                setFinished("exitcode=" + exitcode);
              }
              else {
                setFinished(null);
              }
            }
            catch (IllegalThreadStateException e) {
              // process still running
            }
          }
          return result;
        }
        catch (EOFException e) {
          setFinished(e.toString());
        }
        catch (IOException e) {
          origStdErr.print("RPCServer.SubServer.copyOutput: IOException: ");
          origStdErr.println(e.toString());
        }
      }
      return false;
    }
  }

  class MessageAnalyzer {

    StringBuffer portNrBuffer = new StringBuffer();
    // protocol: "%%%server started on port ", PORT, "\r\n").
    int portMessageIndex = 0;
    boolean mightBePortMessage = true;
    int portMessageLength = portNumberMessage.length();

    SubServer subServer;

    MessageAnalyzer(SubServer s) {
      subServer = s;
    }

    void addChar(char c) {
      if (subServer.port != 0) {
        // port already known - do nothing
        return;
      }
      if (c == '\r' || c == '\n') {
        // Message termination found.
        if (portMessageIndex >= portMessageLength) {
          // port message found
          try {
            subServer.setPort(Integer.parseInt(portNrBuffer.toString()));
            subServer.messageAnalyzer = null;
          }
          catch (Exception e) {
            // ignore malformed port number
          }
        }
        // Prepare for new message
        portMessageIndex = 0;
        mightBePortMessage = true;
      }
      else {
        if (mightBePortMessage) {
          if (portMessageIndex < portMessageLength) {
            if (c == portNumberMessage.charAt(portMessageIndex)) {
              portMessageIndex++;
            }
            else {
              // not a port number message
              mightBePortMessage = false;
            }
          }
          else {
            portNrBuffer.append(c);
          }
        }
      }
    }
  }


  public SubServer startDisplayServer(String display) {
    SubServer displayServer = new SubServer(display);
    try {
      displayServer.start();
      logMsg("Server started for DISPLAY=" + display);
      return displayServer;
    }
    catch (IOException e) {
      logMsg("SubServer.start failed: " + e.toString());
      return null;
    }
  }

  public int findServerPort(String display) {

    display = normalizeDisplay(display);

    if (display.equals(this.display)) {
      // client wants my own port
      return serverSocket.getLocalPort();
    }

    SubServer existingServer = (SubServer) subServersByName.get(display);
    if (existingServer != null) {
      // server for this display exists already
      return existingServer.getPort();
    }

    // we don't know an RPCServer for this display - create a new server
    SubServer newServer = startDisplayServer(display);
    return newServer.getPort();
  }

  public static String normalizeDisplay(String d) {
    String displayHost;
    String displayScreen;
    if (d == null) {
      // no display specified
      d = "";
    }
    int colonIndex = d.indexOf(':');
    if (colonIndex == -1) {
      displayHost = d;
      displayScreen = ":0.0";
    }
    else {
      displayHost = d.substring(0, colonIndex);
      displayScreen = d.substring(colonIndex);
    }
    if (displayScreen.length() == 1) {
      // e.g. "host:"
      displayScreen = ":0.0";
    }
    else if (displayScreen.indexOf('.') == -1) {
      // no screen number present
      displayScreen = displayScreen + ".0"; // add screen number
    }

    try {
      if ((displayHost != null) && (!displayHost.equals(""))) {
        InetAddress addr = InetAddress.getByName(displayHost);
        displayHost = addr.getHostName();
      }
    }
    catch (UnknownHostException e) {
      // keep the host name as given
    }

    if (displayHost == null) {
      displayHost = "";
    }

    return displayHost + displayScreen;
  }

  static boolean copyStream(String lastDisplay, String newDisplay,
                            Reader inReader, PrintStream outStream,
                            MessageAnalyzer mAnalyzer)
          throws IOException {
    char c;
    int n;
    int maxChunk = 8192;
    if (inReader.ready()) {
      if (!lastDisplay.equals(newDisplay)) {
        outStream.print("[************** SERVER FOR: ");
        outStream.print(newDisplay);
        outStream.println(" ***************]");
      }
      n = 0;
      while (inReader.ready() && (n < maxChunk)) {
        c = (char) inReader.read();
        if (mAnalyzer != null) {
          mAnalyzer.addChar(c);
        }
        outStream.print(c);
        n++;
      }
      outStream.flush();
      return true;
    }
    return false;
  }

  boolean copyOutput(String lastDisplay, boolean errorStream) {
    try {
      if (errorStream) {
        return copyStream(lastDisplay, display,
                stdErrReader, origStdErr, null);
      }
      else {
        return copyStream(lastDisplay, display,
                stdOutReader, origStdOut, null);
      }
    }
    catch (IOException e) {
      origStdErr.print("RPCServer.copyOutput: IOException: ");
      origStdErr.println(e.toString());
      return false;
    }
  }

  public void multiplexOutput() {

    String lastDisplay;
    SubServer subServer;
    boolean anyOutput;
    int n;

    lastDisplay = display;

    while (running) {
      anyOutput = false;
      if (copyOutput(lastDisplay, true)) {
        lastDisplay = display;
        anyOutput = true;
      }
      if (copyOutput(lastDisplay, false)) {
        lastDisplay = display;
        anyOutput = true;
      }
      n = subServers.size();
      for (int i = 0; i < n; i++) {
        try {
          // It is possible that subServers changes
          // concurrently. The try/catch block is needed
          // in this case.
          subServer = (SubServer) subServers.elementAt(i);
          if (subServer.copyOutput(lastDisplay, true)) {
            lastDisplay = subServer.display;
            anyOutput = true;
          }
          if (subServer.copyOutput(lastDisplay, false)) {
            lastDisplay = subServer.display;
            anyOutput = true;
          }
        }
        catch (ArrayIndexOutOfBoundsException e) {
        }
      }
      if (!anyOutput) {
        try {
          Thread.sleep(250L);
        }
        catch (InterruptedException e) {
          // nop
        }
      }
    }

    // The server is terminating. Restore original System streams.
    System.setErr(origStdErr);
    System.setOut(origStdOut);
  }

  protected void newConnection(Socket socket) {
    int newId = nextID;
    nextID++;
    logMsg("new connection: " + newId);
    try {
      RPCSocket rpcSocket = new RPCSocket(socket, this, newId);
      connections.addElement(rpcSocket);
      new Thread(rpcSocket).start();
    }
    catch (IOException e) {
      logMsg("create failed: " + e);
      try {
        socket.close();
      }
      catch (Exception e2) {
      }
    }
  }

  /**
   * Called if a RPCSocket for some connection finishes.
   * The socket is removed from the internal list of sockets.
   * @param rpcSocket the RPCSocket which finishes
   */
  void removeConnection(RPCSocket rpcSocket) {
    connections.removeElement(rpcSocket);
    if (connections.size() == 0) {
      lastConnectionEnd = System.currentTimeMillis();
    }
    try {
      rpcSocket.close(null);
    }
    catch (Exception e) {
      ;
    }
  }

  /**
   * Check if the server should be stopped.
   * The server should be stopped if
   * nr of connections is equal to zero, and nr of sub servers
   * is equal to zero, and the time since shutdown of
   * last active connection exceeds maxIdlePeriod.
   */
  protected boolean shouldStopServer() {
    if ((connections.size() == 0) && (subServers.size() == 0)
            && ((lastConnectionEnd + maxIdlePeriod) < System.currentTimeMillis())) {
      return true;
    }
    return false;
  }

  /**
   * Run the RPCServer. The calling thread is used as controller
   * thread accepting new connections.
   */
  public void run() {

    Socket newSocket;

    running = true;
    display = normalizeDisplay(System.getProperty("artcom.display"));

    try {
      redirectOutput();
    }
    catch (IOException e) {
      System.err.println("RPCServer.run: output redirection failed");
    }
    System.out.println(portNumberMessage + getLocalPort());
    System.out.println("[DISPLAY=" + display + "]");

    lastConnectionEnd = System.currentTimeMillis();


    while (running) {
      try {
        newSocket = serverSocket.accept();
        newConnection(newSocket);
      }
      catch (InterruptedIOException e) {
      }
      catch (IOException e) {
        if (e instanceof SocketException
                && ((SocketException) e).getMessage().equals("Socket closed")) {
          // some socket was closed
          try {
            Thread.sleep(100);
          }
          catch (InterruptedException e2) {
          }
        }
        else {
          logMsg("accept failed: " + e);
          logMsg("    Exception class: " + e.getClass().toString());
          break;
        }
      }
      running = !shouldStopServer();
    }

    // The server should be stopped.
    try {
      serverSocket.close();
    }
    catch (IOException e) {
    }
    origStdOut.println("Server stopped");
    // OK. Let all threads be finished.
    try {
      Thread.sleep(3000);
    }
    catch (InterruptedException e) {
      // nop
    }
    System.exit(0);
  }

  protected void redirectOutput()
          throws IOException {
    Thread outputThread;
    PipedInputStream pipe;

    origStdOut = System.out;
    origStdErr = System.err;

    pipe = new PipedInputStream();
    System.setErr(new PrintStream(new PipedOutputStream(pipe)));
    stdErrStream = pipe;
    stdErrReader = new InputStreamReader(stdErrStream);
    pipe = new PipedInputStream();
    System.setOut(new PrintStream(new PipedOutputStream(pipe)));
    stdOutStream = pipe;
    stdOutReader = new InputStreamReader(stdOutStream);

    outputThread = new Thread(
            new Runnable() {
              public void run() {
                multiplexOutput();
              }
            }, "Output multiplexer");

    outputThread.start();
  }

  /**
   * An RPCServer listens for connections on a serverSocket.
   * For every connection request, an RPCSocket is created.
   */
  public static void main(String[] argv) {
    int port = RPCServer.defaultPort;

    try {
      port = Integer.parseInt(argv[0]);
    }
    catch (Exception e) {
    }
    try {
      RPCServer server = new RPCServer(port);
      server.run();
    }
    catch (IOException ioe) {
      System.err.println("Can't run server: " + ioe);
    }
  }  // end main()


}

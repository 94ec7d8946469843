/*
 * Starts RPCServer in a child JVM on a port the system picks, reads that port from the child's
 * output, and speaks the RPCSocket binary protocol to it through Client. A connection opens with a
 * handshake naming a service class; after that, each numbered command is answered by a result that
 * carries the same number. Client encodes every value as a type byte followed by its payload, and
 * decodes replies the same way, recursing into records and arrays. The tests call several services
 * and check their results, and the RPCError codes for an unknown command and for a class that is
 * not a service.
 */
package de.ralvimex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs RPCServer's main in its own JVM and talks to it as a client, by RPCSocket's protocol. */
class RPCServerTest {

  /**
   * Shared by all tests: the server process started once in startServer and destroyed in
   * stopServer, and the port every Client connects to.
   */
  static Process server;
  static int port;

  @BeforeAll
  static void startServer() throws Exception {
    // The child uses the same java binary and class path as the test JVM, so it sees the same
    // classes; it is told that its display is :42.
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // port 0: the system picks a free one, and the server reports it as at the start of a sub server
    server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
        "-Dartcom.bitslib=" + System.getProperty("artcom.bitslib"), "-Dartcom.display=:42",
        RPCServer.class.getName(), "0").redirectErrorStream(true).start();
    BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
    String line;
    // Skips output up to the port line; if the server exits first, line is null and the next line
    // throws, which fails the setup.
    while ((line = out.readLine()) != null && !line.startsWith(RPCServer.portNumberMessage)) { }
    // Takes the number after the message prefix, so the prefix followed by " 40123" gives port
    // 40123.
    port = Integer.parseInt(line.substring(RPCServer.portNumberMessage.length()).trim());
    // The child's output must still be read after the port line, or a full pipe buffer could block
    // the server; as a daemon thread, the reader does not keep the test JVM alive.
    Thread drain = new Thread(() -> { try { while (out.readLine() != null) { } } catch (IOException e) { } });
    drain.setDaemon(true);
    drain.start();
  }

  @AfterAll
  static void stopServer() {
    server.destroy();
  }

  /** A connection to one service. */
  static class Client implements AutoCloseable {
    final Socket socket;
    final DataInputStream in;
    final DataOutputStream out;
    final Object initResult;
    /**
     * The command sequence number, raised before each call so the first command is 1; the server's
     * result must echo it.
     */
    int number;

    /**
     * The handshake is an int 1, the charset name, a void object, then the service class name; the
     * server answers with one object, null for the services here or an RPCError when it refuses.
     */
    Client(String service) throws IOException {
      socket = new Socket("127.0.0.1", port);
      // A 20-second read timeout, so a server that never answers fails the test instead of hanging
      // it.
      socket.setSoTimeout(20000);
      in = new DataInputStream(socket.getInputStream());
      out = new DataOutputStream(socket.getOutputStream());
      out.writeInt(1);
      writeString("UTF-8");
      writeObject(null);
      writeString(service);
      out.flush();
      initResult = readObject();
    }

    /**
     * Sends the command op, true, the number, the command name and the parameter, then expects the
     * result op and the same number before the result object.
     */
    Object call(String cmd, Object param) throws IOException {
      out.writeByte(RPCSocket.recvOpCmd);
      out.writeBoolean(true);
      out.writeInt(++number);
      writeString(cmd);
      writeObject(param);
      out.flush();
      assertEquals(RPCSocket.sendOpResult, in.readByte());
      assertEquals(number, in.readInt());
      return readObject();
    }

    /**
     * Tells the server it is closing before closing the socket, which also closes both of its
     * streams.
     */
    public void close() throws IOException {
      out.writeByte(RPCSocket.recvOpClose);
      out.flush();
      socket.close();
    }

    /**
     * Strings are sent as a byte count and then the UTF-8 bytes, so the count is in bytes: "é"
     * goes with length 2.
     */
    void writeString(String s) throws IOException {
      byte[] b = s.getBytes(StandardCharsets.UTF_8);
      out.writeInt(b.length);
      out.write(b);
    }

    String readString() throws IOException {
      byte[] b = new byte[in.readInt()];
      in.readFully(b);
      return new String(b, StandardCharsets.UTF_8);
    }

    /**
     * Only null, String, Object[] and Map values are encoded; any other object reaches the Map
     * cast and throws ClassCastException.
     */
    void writeObject(Object o) throws IOException {
      if (o == null) {
        out.writeByte(RPCSocket.typeVoid);
      } else if (o instanceof String) {
        out.writeByte(RPCSocket.typeString);
        writeString((String) o);
      } else if (o instanceof Object[]) {
        Object[] a = (Object[]) o;
        out.writeByte(RPCSocket.typeArray);
        out.writeInt(a.length);
        for (Object e : a) writeObject(e);
      } else {
        // A record is a run of entries, each flagged by true and made of a string key and a value,
        // and the run ends with false.
        out.writeByte(RPCSocket.typeRecord);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
          out.writeBoolean(true);
          writeString((String) e.getKey());
          writeObject(e.getValue());
        }
        out.writeBoolean(false);
      }
    }

    Object readObject() throws IOException {
      int type = in.readByte();
      switch (type) {
        case RPCSocket.typeVoid: return null;
        case RPCSocket.typeBool: return in.readBoolean();
        case RPCSocket.typeInt: return in.readInt();
        case RPCSocket.typeReal: return in.readDouble();
        case RPCSocket.typeString: return readString();
        case RPCSocket.typeFile: return new File(readString());
        case RPCSocket.typeRecord:
          Hashtable<String, Object> record = new Hashtable<>();
          while (in.readBoolean()) record.put(readString(), readObject());
          return record;
        case RPCSocket.typeArray:
          Object[] array = new Object[in.readInt()];
          for (int i = 0; i < array.length; i++) array[i] = readObject();
          return array;
        // An error carries its code, then its message as a string with its own type byte; that
        // type byte is skipped without being checked.
        case RPCSocket.typeError:
          int code = in.readInt();
          in.readByte();   // the server writes the message as a typed string
          return new RPCError(code, readString());
        // An unknown type has no known payload length, so reading cannot go on.
        default: throw new IOException("type " + type);
      }
    }
  }

  @Test
  void servicesAnswerTheirCommands() throws Exception {
    try (Client c = new Client(DisplayService.class.getName())) {
      assertEquals(null, c.initResult);
      Hashtable<String, Object> display = new Hashtable<>();
      display.put("DISPLAY", ":42");
      // DISPLAY_PORT for ":42", the display the server was started with, answers with the server's
      // own port.
      assertEquals(port, c.call("DISPLAY_PORT", display));   // the server's own display
      RPCError unknown = (RPCError) c.call("NOSUCH", null);
      // An unknown command comes back as errCmdFailed, and the message names the exception.
      assertEquals(RPCSocket.errCmdFailed, unknown.getErrorCode());
      assertTrue(unknown.getErrorMsg().contains("UnknownCommandException"), unknown.getErrorMsg());
    }
    try (Client c = new Client(LogService.class.getName())) {
      assertEquals("Ok", c.call("LOG", "hello from the test"));
    }
    // This service class is named only by a string, and the server loads it by that name.
    try (Client c = new Client("de.ralvimex.psfrontend.PSFrontend")) {   // the workflow's service
      Hashtable<?, ?> profile = (Hashtable<?, ?>) c.call("SETDEFAULTS", null);
      // SETDEFAULTS returns the profile as a record of string values.
      assertEquals("true", profile.get("MODIFIED"));
      assertTrue(((String) profile.get("COMMAND")).startsWith("RipWrapper -ps '<< "), (String) profile.get("COMMAND"));
    }
    try (Client c = new Client("de.ralvimex.ppdreader.RPCInterface")) {
      // This service answers CLOSE with an RPCError whose code is -1 and whose message is the
      // command name.
      RPCError e = (RPCError) c.call("CLOSE", new Object[0]);
      assertEquals(-1, e.getErrorCode());
      assertEquals("CLOSE", e.getErrorMsg());
    }
  }

  @Test
  void aClassThatIsNoServiceIsRefused() throws Exception {
    // The server refuses RPCServer itself as a service, and the error arrives as the init result.
    Client c = new Client(RPCServer.class.getName());
    RPCError e = (RPCError) c.initResult;
    assertEquals(RPCSocket.errInitFailed, e.getErrorCode());
    assertTrue(e.getErrorMsg().contains("not a service class"), e.getErrorMsg());
    // Only the socket is closed; no close op is sent after a refused handshake.
    c.socket.close();
  }
}

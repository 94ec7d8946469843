/*
 * Exercises the length-prefixed LaserControlRequest framing. frame(name, dict) serialises through
 * EGRARequest.send, and frame(body) builds a frame by hand as a 4-byte length followed by
 * ISO-8859-1 text. The readRequest methods of EGRARequest and SimulatorRequest parse the frames
 * back. The tests cover typed values, truncated and malformed frames, unknown request names, and
 * the simulator's required blockingCall value.
 */
package de.ralvimex.lasercontrol.requests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.lasercontrol.LaserTestSettings;
import de.ralvimex.lasercontrol.simulators.egrabox.requests.SimulatorRequest;
import de.ralvimex.lasercontrol.simulators.egrabox.requests.SimulatorRequestGetAxialStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The LaserControlRequest framing that EgraBox, the EgraBoxServer and the simulator share. */
class RequestFramingTest
{
    @BeforeAll
    static void settings() throws Exception
    {
        LaserTestSettings.install();   // unknown requests are logged
    }

    private static byte[] frame(String name, Hashtable<String, Object> dict) throws Exception
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        new EGRARequest(name, dict).send(bos);
        return bos.toByteArray();
    }

    private static byte[] frame(String body)
    {
        byte[] b = body.getBytes(StandardCharsets.ISO_8859_1);
        // ByteBuffer writes the int big-endian, so the body "ab" becomes 00 00 00 02 61 62; the
        // length counts only the body bytes, not the prefix.
        return ByteBuffer.allocate(4 + b.length).putInt(b.length).put(b).array();
    }

    @Test
    void valuesKeepTheirTypesThroughTheFraming() throws Exception
    {
        Hashtable<String, Object> dict = new Hashtable<>();
        // Quotes, = and spaces would break a plain key=value split; the string survives because
        // string values carry their length, as in S7:RUNNING below.
        dict.put("status", "RUNNING with \"quotes\"=and spaces");
        // 4000000000 is above Integer.MAX_VALUE (2147483647), so Unsigned32 carries it as a 32-bit
        // pattern, and the read side masks value with 0xFFFFFFFFL to get it back unsigned.
        dict.put("advancePositionSteps", new LaserControlRequest.Unsigned32(4000000000L));
        dict.put("position", -12.5);
        dict.put("advanceCalibrated", Boolean.TRUE);
        dict.put("count", -7);
        dict.put("levels", new ArrayList<Object>(Arrays.asList(0.5, 1.0)));
        byte[] bytes = frame("setStatus", dict);
        // The prefix equals the body length, which is the total minus the 4 prefix bytes.
        assertEquals(bytes.length - 4, ByteBuffer.wrap(bytes).getInt());

        LaserControlRequest r = EGRARequest.readRequest(new ByteArrayInputStream(bytes));
        // The name setStatus selects the subclass EGRARequestSetStatus.
        assertInstanceOf(EGRARequestSetStatus.class, r);
        Hashtable<String, Object> read = r.getDict();
        assertEquals("RUNNING with \"quotes\"=and spaces", read.get("status"));
        assertEquals(4000000000L, ((LaserControlRequest.Unsigned32) read.get("advancePositionSteps")).value & 0xFFFFFFFFL);
        assertEquals(-12.5, read.get("position"));
        assertEquals(Boolean.TRUE, read.get("advanceCalibrated"));
        assertEquals(-7, read.get("count"));
        assertEquals(Arrays.asList(0.5, 1.0), read.get("levels"));
    }

    @Test
    void framingErrors() throws Exception
    {
        // Four zero bytes announce an empty body, which holds no request name and is rejected as a
        // parse error.
        assertThrows(ParseException.class, () -> EGRARequest.readRequest(new ByteArrayInputStream(new byte[4])));
        // EOF in the length is a lost connection, EOF in the body a syntax error
        byte[] whole = frame("setStatus status=S7:RUNNING\n");
        // Two bytes cannot complete the 4-byte length, and that counts as a lost connection.
        assertThrows(IOException.class, () -> EGRARequest.readRequest(new ByteArrayInputStream(Arrays.copyOf(whole, 2))));
        ParseException cut = assertThrows(ParseException.class,
                () -> EGRARequest.readRequest(new ByteArrayInputStream(Arrays.copyOf(whole, 12))));
        // Twelve bytes are the 4-byte prefix plus the first 8 body bytes, hence the 8 in the
        // message.
        assertTrue(cut.getMessage().contains("reached EOF after 8 bytes"), cut.getMessage());
        assertThrows(ParseException.class,
                () -> EGRARequest.readRequest(new ByteArrayInputStream(frame("setStatus status=X1\n"))));
        // An unknown request name is logged and yields null instead of an exception, which is why
        // the settings are installed first.
        assertNull(EGRARequest.readRequest(new ByteArrayInputStream(frame("noSuchRequest\n"))));
        // counts beyond the request, also past the int range, are syntax errors
        for (String count : new String[] { "levels=A2147483648 R1", "status=S2147483648:x" })
        {
            assertThrows(ParseException.class,
                    () -> EGRARequest.readRequest(new ByteArrayInputStream(frame("setStatus " + count + "\n"))));
        }
    }

    /** The simulator's status requests need their blockingCall flag. */
    @Test
    void simulatorStatusRequestNeedsBlockingCall() throws Exception
    {
        assertInstanceOf(SimulatorRequestGetAxialStatus.class,
                SimulatorRequest.readRequest(new ByteArrayInputStream(frame("getAxialStatus blockingCall=Bfalse\n"))));
        ParseException e = assertThrows(ParseException.class,
                () -> SimulatorRequest.readRequest(new ByteArrayInputStream(frame("getAxialStatus\n"))));
        assertTrue(e.getMessage().startsWith("Unexpected or missing values in getAxialStatus request"), e.getMessage());
    }
}

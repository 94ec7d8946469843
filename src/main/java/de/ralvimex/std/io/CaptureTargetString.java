package de.ralvimex.std.io;

import java.io.ByteArrayOutputStream;

/**
 * String usable as a capture target: toString() gives what was written so far.
 */
public class CaptureTargetString
    extends ByteArrayOutputStream
{
}

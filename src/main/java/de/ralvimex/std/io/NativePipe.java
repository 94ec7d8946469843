/*
 * Wraps a native pipe reached through the static methods of NativePOpen. The constructor opens the
 * pipe for a command and mode and keeps the returned FileHandle, and every other method passes
 * that handle on unchanged. A null handle from the open call becomes an IOException naming the
 * command, so any constructed instance holds a non-null handle. Because the class implements
 * NativePOpenConstants, callers can name mode values through it directly.
 */
package de.ralvimex.std.io;

import de.ralvimex.std.io.jni.FileHandle;
import de.ralvimex.std.io.jni.NativePOpen;
import de.ralvimex.std.io.jni.NativePOpenConstants;

import java.io.IOException;

/**

JNIized pipe functions

@see java.lang.Runtime

 */
public class NativePipe implements NativePOpenConstants {

//Variables
//-----------------------------------------------------------------------------

private FileHandle handle;


//Constructors
//-----------------------------------------------------------------------------

//-----------------------------------------------------------------------------
// Constructor
//-----------------------------------------------------------------------------
public NativePipe(String cmd, int mode) throws IOException {
  // Command and mode are handed to the native open call without any check here.
  handle = NativePOpen.NativePipeOpen(cmd,mode);
  if (handle == null) throw new IOException("Pipe open failed:" + cmd);
}


//Public methods
//-----------------------------------------------------------------------------

//-----------------------------------------------------------------------------
// read
//-----------------------------------------------------------------------------
public int read(byte[] BYTE, int offset, int length) {
  // Offset and length are forwarded unchecked, and the count is whatever the native read returns.
  return NativePOpen.NativePipeRead(handle,BYTE,offset,length);
}
//-----------------------------------------------------------------------------
// readString
//-----------------------------------------------------------------------------
public String readString() {
  return NativePOpen.NativePipeReadString(handle);
}
//-----------------------------------------------------------------------------
// write
//-----------------------------------------------------------------------------
public void write(byte[] BYTE, int length) {
  NativePOpen.NativePipeWrite(handle,BYTE,length);
}
//-----------------------------------------------------------------------------
// close
//-----------------------------------------------------------------------------
public int close() {
  // Returns the native close result; the handle field is left set afterwards.
  return NativePOpen.NativePipeClose(handle);
}


}


//-----------------------------------------------------------------------------
// eof
//-----------------------------------------------------------------------------

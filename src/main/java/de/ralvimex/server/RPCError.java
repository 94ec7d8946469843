/*
 * Holds a numeric code and a message for a failed RPC request; the exception constructor builds
 * the message from the full stack trace, while the other constructor stores the given text
 * unchanged.
 */
package de.ralvimex.server;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * An RPCError object describes an error which occured during
 * the processing of some RPC request.
 */
  
public class RPCError {

  int code;
  String msg;

  /**
   * constructor for an RPCError object
   * @param errorcode code which identifies this error
   * @param errormsg String describing this error
   */
  public RPCError(int errorcode, String errormsg) {
    code = errorcode;
    msg = errormsg;
  }

  /**
   * constructor for an RPCError object
   * @param errorcode code which identifies this error
   * @param e an Exception describing this error
   */
  public RPCError(int errorcode, Exception e) {
    code = errorcode;
    // The stack trace is printed into an in-memory buffer, so the message holds the exception text
    // and frames, followed by a trailing "Java Stacktrace:" label.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PrintStream ps = new PrintStream(baos);
    e.printStackTrace(ps);
    msg = baos.toString() + "\nJava Stacktrace:";
  }

  /**
   * get the error code of this RPCError
   */
  public int getErrorCode() {
    return code;
  }

  /**
   * get String describing this RPCError
   */
  public String getErrorMsg() {
    return msg;
  }
}

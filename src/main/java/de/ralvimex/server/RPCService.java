package de.ralvimex.server;

/**
 * Implementations shown here either return null for an unknown command or throw
 * UnknownCommandException.
 */
public interface RPCService {
    /** Attach this service to the given connection.
       Should the service need to print something, it can use:
       c.logMsg (some-Message)
    */
    void setConnection (RPCSocket c, Object arg) throws Exception;

    /** Finish up this particular service.
       Free any resources used by this particular service. */
    void close ();

    /** Handle a specific request and return its result. */
    Object handleRequest (String cmd, Object arg, boolean waitForSocket) throws Exception;
}

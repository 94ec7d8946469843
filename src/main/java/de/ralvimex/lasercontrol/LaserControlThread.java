/*
 * Holds the stop flag, socket and input stream that a subclass's loop works with. terminate() is
 * meant to be called from another thread. Its order (flag, interrupt, close) means a loop woken by
 * the interrupt or the closed stream already sees the flag set.
 */
package de.ralvimex.lasercontrol;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Base of every thread of the LaserControl. A thread polls the terminate flag in its loop;
 * terminate() sets it, interrupts the thread and closes its stream and socket, so a blocking
 * read or sleep returns at once.
 */
public class LaserControlThread extends Thread
{
    /**
     * volatile so the loop in this thread sees a value written by another thread.
     */
    protected volatile boolean terminate;
    protected Socket           socket;
    protected InputStream      is;

    public LaserControlThread(String name)
    {
        super(name);
    }

    public void terminate()
    {
        this.terminate = true;
        interrupt();
        close();
    }

    /**
     * Closes the input stream and the socket; either may be null.
     */
    protected void close()
    {
        // Close errors are ignored, and the socket is closed even if closing the stream failed.
        try
        {
            if (this.is != null)
                this.is.close();
        }
        catch (IOException e)
        {
        }
        try
        {
            if (this.socket != null)
                this.socket.close();
        }
        catch (IOException e)
        {
        }
    }
}

/*
 * Runs an external command, copies its standard error and standard output to the given streams and
 * to optional capture files, and waits for it to finish. Every exec overload starts the process
 * with Runtime.exec and hands it to processOutput. processOutput starts one pipe thread per
 * stream, waits for the process and then for both threads. It turns a nonzero exit code into an
 * IOException unless ignoreExitCode is set. The command text passed along is used only in error
 * messages.
 */
package de.ralvimex.tools;

import de.ralvimex.std.util.ACStringBuilder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Class to execute a shell command and wait as long as it takes.</p>
 *
 */
public class ExecCmd
{
    /**
     * Private constructor: the class is used only through its static methods.
     */
    private ExecCmd()
    {
    }


    /**
     * Uses the console streams, writes no capture files and fails on a nonzero exit code.
     */
    public static void exec(
        String cmd
    )
        throws IOException
    {
        exec(cmd,
             System.out,
             System.err,
             null,
             null,
             false);
    }


    public static void exec(
        String cmd,
        OutputStream out,
        OutputStream err
    )
        throws IOException
    {
        // Runtime.exec splits this string at whitespace without shell quoting, so arguments
        // containing spaces need the array overloads.
        Process p = Runtime.getRuntime().exec(cmd);

        processOutput(cmd,p,out,err,null,null,false);
    }


    public static void exec(
        String cmd,
        OutputStream out,
        OutputStream err,
        boolean ignoreExitCode
    )
        throws IOException
    {
        Process p = Runtime.getRuntime().exec(cmd);

        processOutput(cmd,p,out,err,null,null,ignoreExitCode);
    }


    public static void exec(
        String cmd,
        OutputStream out,
        OutputStream err,
        String stdout,
        String stderr,
        boolean ignoreExitCode)
        throws IOException
    {
        Process p = Runtime.getRuntime().exec(cmd);

        processOutput(cmd,p,out,err,stdout,stderr,ignoreExitCode);
    }


    public static void exec(
        String[] cmdarray
    )
        throws IOException
    {
        exec(cmdarray,System.out,System.err);
    }


    public static void exec(
        String[] cmdarray,
        boolean ignoreExitCode
    )
        throws IOException
    {
        exec(cmdarray,System.out,System.err,ignoreExitCode);
    }


    public static void exec(
        String[] cmdarray,
        OutputStream out,
        OutputStream err
    )
        throws IOException
    {
        exec(cmdarray,out,err,false);
    }


    public static void exec(
        String[] cmdarray,
        OutputStream out,
        OutputStream err,
        boolean ignoreExitCode
    )
        throws IOException
    {
        exec(cmdarray,out,err,null,null,ignoreExitCode);
    }


    public static void exec(
        String[] cmdarray,
        OutputStream out,
        OutputStream err,
        String stdout,
        String stderr,
        boolean ignoreExitCode
    )
        throws IOException
    {
        Process p = Runtime.getRuntime().exec(cmdarray);
        // len adds 3 to each element's length, room for the separating space and two quotes added
        // below; it only presizes the builder.
        int len = 0;

        for (int i=0;i<cmdarray.length;i++)
        {
            len += cmdarray[i].length()+3;
        }

        ACStringBuilder   sb = new ACStringBuilder(len);

        // Builds a readable command text for messages: the first element stays bare and later ones
        // are quoted, e.g. {"ls","-l","/tmp"} becomes ls "-l" "/tmp".
        for (int i=0;i<cmdarray.length;i++)
        {
            if (i > 0)
            {
                sb.append(" \"");
            }
            sb.append(cmdarray[i]);
            if (i > 0)
            {
                sb.append("\"");
            }
        }
        String cmd = sb.toString();

        processOutput(cmd,p,out,err,stdout,stderr,ignoreExitCode);
    }


    public static Thread pipe(
        InputStream src,
        OutputStream dest
    )
    {
        return(pipe(src,dest,null));
    }


    /**
     * Starts a thread that copies src to dest and, when file is non-null, also to a newly created
     * file, in 512-byte chunks. Writes to dest are synchronized on dest and flushed, so the stdout
     * and stderr threads can share one stream without mixing bytes within a chunk. The started
     * thread is returned so the caller can join it.
     */
    public static Thread pipe(
        final InputStream src,
        final OutputStream dest,
        final String file)
    {
        Thread thread = new Thread(new Runnable()
            {
                public void run()
                {
                    FileOutputStream fos = null;

                    try
                    {
                        if (file != null)
                        {
                            fos = new FileOutputStream(file);
                        }

                        byte[] buffer = new byte[512];

                        for (;;)
                        {
                            int n = src.read(buffer);

                            // read returns -1 at end of stream; a result of zero also ends the
                            // copy.
                            if (n <= 0)
                            {
                                break;
                            }
                            if (dest != null)
                            {
                                synchronized (dest)
                                {
                                    dest.write(buffer,0,n);
                                    dest.flush();
                                }
                            }
                            if (fos != null)
                            {
                                fos.write(buffer,0,n);
                                fos.flush();
                            }
                        }
                        if (fos != null)
                        {
                            fos.close();
                        }
                    }
                    catch (IOException e)
                    {
                        // On a read or write error the copy stops, the error is reported and the
                        // capture file is closed. The rest of src is still drained so the process
                        // can't block on a full pipe.
                        e.printStackTrace();
                        if (fos != null)
                        {
                            try
                            {
                                fos.close();
                            }
                            catch (IOException e1)
                            {
                            }
                        }
                        try
                        {
                            byte[] rest = new byte[512];

                            while (src.read(rest) > 0)
                            {
                            }
                        }
                        catch (IOException e2)
                        {
                        }
                    }
                }
            });

        thread.start();

        return(thread);
    }


    public static void processOutput(
        String cmd,
        Process p,
        OutputStream out,
        OutputStream err
    )
        throws IOException
    {
        processOutput(cmd,p,out,err,null,null,false);
    }


    public static void processOutput(
        String cmd,
        Process p,
        OutputStream out,
        OutputStream err,
        String stdout,
        String stderr,
        boolean ignoreExitCode
    )
        throws IOException
    {
        try
        {
            Thread t1 = pipe(p.getErrorStream(),err,stderr);
            Thread t2 = pipe(p.getInputStream(),out,stdout);

            // Waits for the process first, then joins both pipe threads, so that all output has
            // been written before the exit code is checked or the method returns.
            p.waitFor();

            t1.join();
            t2.join();

            // With ignoreExitCode set, a command exiting with e.g. 1 passes silently; otherwise
            // the message names the command text and its exit code.
            if ((!ignoreExitCode) && (p.exitValue() != 0))
            {
                throw new IOException("\"" + cmd + "\" failed with exit code " +
                                      p.exitValue());
            }
        }
        catch(InterruptedException ie)
        {
            // An interrupt while waiting for the process or the threads is turned into an
            // IOException, so callers handle a single exception type.
            throw new IOException("\"" + cmd + "\" was interrupted");
        }
    }


    public static void main(
        String[] args
    )
    {
        // Test entry point: runs the single argument as a command with console output and exits
        // with 1 on any failure, 0 otherwise.
        if (args.length != 1)
        {
            System.err.println("Give command as argument");
            System.exit(1);
        }

        System.err.println("args[0]: '" + args[0] + "'");

        try
        {
            exec(args[0]);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }
}

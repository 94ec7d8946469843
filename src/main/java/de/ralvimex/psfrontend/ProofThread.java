/*
 * Runs an external RIP wrapper in proof mode on a background thread and passes its stdout protocol
 * on to registered ProofTarget listeners. start builds the command from a copied profile and
 * starts the thread. run launches the process, drains stderr into a buffer and parses
 * single-letter records from stdout until end of stream, a nonzero error code or a stop. Each
 * record becomes a listener callback, sent on the Swing event thread when any listener is a
 * JComponent and called directly otherwise. The outcome is then reported as status and output
 * text, with captured stderr after an error, before listeners get setProofFinished.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.DateTime;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.io.IOUtility;
import de.ralvimex.std.ps.JawsPreviewImage;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSParser;
import de.ralvimex.tools.ExecCmd;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ProofThread
    implements Runnable
{
    /**
     * Result codes of readInputStream; run treats any negative value as an abort and any other
     * nonzero value as an error.
     */
    private static final int RESULT_OKAY = 0;
    private static final int RESULT_ERROR = 1;
    private static final int RESULT_STOP = -1;

    /**
     * Serves as the run flag: it is non-null while a proof is active, and once stop clears it,
     * readInputStream ends with RESULT_STOP at the next record.
     */
    private Thread thread_m = null;
    private Vector listeners_m = new Vector();
    private Process process_m;
    private String cmdString_m = "";
    private String previewNameBase_m;
    /**
     * Counts the preview images of the current run and also forms the file extension, so the
     * second image goes to previewNameBase_m plus ".002".
     */
    private int imageNo_m;
    private boolean error_m;
    private DecimalFormat extForm_m = new DecimalFormat("000");
    private boolean createPreviewImages_m = true;
    /**
     * Set by stop so that run can tell an IOException caused by destroying the process apart from
     * a real failure.
     */
    private boolean proofStopped_m;

    public ProofThread()
    {
	reset();
    }


    /**
     * A new thread starts only when none is active; a call during a run still updates
     * createPreviewImages_m but keeps the running command and preview path.
     */
    public void start(PSProfile profile,
		      PSConfig config,
		      double proofResolution)
    {
	createPreviewImages_m = profile.isProofWithPreviewImages();

	if (thread_m == null)
	{
	    cmdString_m = composeCommand(profile, config, proofResolution);
	    String name = Filename.getBasename(config.getInputFile());
	    previewNameBase_m = config.getPreviewPath() + name;

	    thread_m = new Thread(this);
	    thread_m.start();
	}
    }

    /**
     * Clearing thread_m first makes the read loop quit at its next record; a read blocked on the
     * destroyed process may instead fail, which run reports as a stop because proofStopped_m is
     * already true.
     */
    public void stop()
    {
	thread_m = null;
	proofStopped_m = true;
	destroyProcess();
    }

    private void destroyProcess()
    {
	if (process_m != null)
	{
	    process_m.destroy();
	    process_m = null;
	}
    }

    public boolean isRunning()
    {
	return (thread_m != null);
    }

    public void run()
    {
	PSTrace.traceln("ProofThread: run.begin: " +
			DateTime.getDate() + " - " + DateTime.getTime());

	int result = RESULT_OKAY;

	BufferedReader errStream = null;
	BufferedInputStream inStream = null;
	ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
	Thread errThread = null;

	// Runs on the worker thread so that the image count and flags from an earlier proof don't
	// carry over.
	reset();
	setStarted();

	try
	{
	    PSTrace.traceln("ProofThread: " + cmdString_m);
	    process_m = startProcess(cmdString_m);

	    // Stderr is drained on its own thread while stdout is read here, so a full stderr pipe
	    // can't stall the process.
	    errThread = ExecCmd.pipe(process_m.getErrorStream(), errBytes);
	    inStream = new BufferedInputStream(process_m.getInputStream(), 4096);

	    result = readInputStream(inStream);
	    inStream.close();
	}
	catch (IOException e)
	{
	    if (proofStopped_m)
	    {
		result = RESULT_STOP;
	    }
	    else
	    {
		result = RESULT_ERROR;
		ErrorManager.showError(e.getMessage(), ErrorManager.FATAL_NOEXIT);
	    }
	}

	if (result < RESULT_OKAY)
	{
	    // Abbruch
	    error_m = true;
	    String msg = I18N.getMessage("ProofThread.ResultAbort");
	    setStatusText(msg);
	    setOutputText("*** " + msg + " ***");
	}
	else if (result != RESULT_OKAY)
	{
	    // Fehler
	    error_m = true;
	    String msg = I18N.getMessage("ProofThread.ResultError");
	    setStatusText(msg);
	    setOutputText("*** " + msg + " ***");

	    // Stderr is collected while stdout is read. It is null when the process never started.
	    if (errThread != null)
	    {
		try
		{
		    errThread.join();
		}
		catch (InterruptedException ie)
		{
		}
		errStream = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(errBytes.toByteArray())));
	    }
	    readErrorStream(errStream);
	}
	else
	{
	    // ok
	    String msg = I18N.getMessage("ProofThread.ResultOkay");
	    setStatusText(msg);
	    setOutputText("*** " + msg + " ***");
	}

	// Only the thread still held in thread_m clears itself; if stop was called and a new proof
	// started meanwhile, the newer run is left alone.
	if (thread_m == Thread.currentThread())
	{
	    stop();
	    destroyProcess();
	}

	setFinished();

	PSTrace.traceln("ProofThread: run.end ");
    }

    /**
     * Wraps an exec failure with a localized message so the dialog in run says the process could
     * not be started.
     */
    private static Process startProcess(String cmd)
	throws IOException
    {
	try
	{
	    Runtime rt = Runtime.getRuntime();
	    return rt.exec(cmd);
	}
	catch (IOException e)
	{
	    String msg = I18N.getMessage("ProofThread.StartProcess");
	    msg += System.getProperty("line.separator"); //$NON-NLS-1$
	    msg += e.getMessage();
	    throw new IOException(msg);
	}
    }

    /**
     * Works on a copy so the caller's profile keeps its own settings while the proof-specific
     * values are forced.
     */
    private String composeCommand(PSProfile profile, PSConfig config, double proofResolution)
    {
	String filename = config.getInputFile();

	PSProfile prof = new PSProfile(profile);
	prof.setOutputFormatCT("proof");
	prof.setProof(true);
	// Divides by 25.4, the millimetres per inch; for example, 254 becomes 10.
	prof.setResolution(proofResolution / 25.4);
	prof.setTFactor(1);
	prof.setCTLW(PSProfile.ALL_IN_CT);
	prof.setOutputSeparationColorNames("(Cyan) (Magenta) (Yellow) (Black)");
	prof.setOutputSeparationOrder("(Cyan) (Magenta) (Yellow) (Black)");

	return PSConfig.getRipWrapperCommand() +
	    " -proof " +
	    PSConfig.getRipWrapperOptions() +
	    ' ' + prof.getParameterString(config, filename);
    }

    private int readInputStream(InputStream in)
	throws IOException
    {
	int error = RESULT_OKAY;
	int c;

	while ((error == RESULT_OKAY) &&
	       ((c = in.read()) != -1))
	{
	    if (isRunning())
	    {
		switch (c)
		{
		case 'T':
		    // output text
		    String text = IOUtility.readLine(in, "ISO-8859-1");
		    setOutputText(text);
		    break;
		    
		case 'S':
		    // status text
		    text = IOUtility.readLine(in, "ISO-8859-1");
		    setStatusText(text);
		    break;
		    
		case 'P':
		    // preview image
		    imageNo_m++;
		    readImage(in, imageNo_m);
		    String fn = getFileName(imageNo_m);
		    setImageName(fn);
		    break;
		    
		case 'E':
		    // error code
		    text = IOUtility.readLine(in, "ISO-8859-1");
		    try
		    {
			// The parsed code overwrites the tag byte in c only for the trace. For example, " 0"
			// trims to 0 and is okay, while "2" is an error. Text that does not parse leaves c as
			// 'E' (69) and counts as an error.
			c = Integer.parseInt(text.trim());
			error = (c == 0) ? RESULT_OKAY : RESULT_ERROR;
		    }
		    catch (NumberFormatException nfe)
		    {
			error = RESULT_ERROR;
		    }
		    PSTrace.traceln("ProofThread: protocol error code: " + c);
		    break;
		    
		case 'I':
		    // PostScript dictionary
		    readPSDict(in);
		    break;
		    
		default:
		    // unknown: error
		    text = IOUtility.readString(in, 60, "ISO-8859-1");
		    PSTrace.traceln("ProofThread: error in protocol: " +
				    c + ", " + text + " ...");
		    ErrorManager.showError(I18N.getMessage("ProofThread.ProtocolError"),
					   ErrorManager.FATAL_NOEXIT);
		    error = RESULT_ERROR;
		    break;
		}
	    }
	    else
	    {
		error = RESULT_STOP;
		break;
	    }
	}

	// When preview images are expected, a run that ends cleanly without any P record still counts
	// as an error.
	if ((error == RESULT_OKAY) &&
	    createPreviewImages_m &&
	    (imageNo_m == 0))
	{
	    // Es wurde kein Bild geliefert
	    error = RESULT_ERROR;
	}

	return error;
    }

    /**
     * The image is decoded straight from the protocol stream, so the next byte read after it must
     * be a record tag.
     */
    private void readImage(InputStream in, int no)
	throws IOException
    {
	try
	{
	    JawsPreviewImage preImg = new JawsPreviewImage(in);
	    preImg.write(getFileName(no));
	    PSTrace.traceln("ProofThread: write image: " + getFileName(no));
	}
	catch (IOException ioe)
	{
	    String msg = I18N.getMessage("ProofThread.ProtocolError");
	    msg += System.getProperty("line.separator"); //$NON-NLS-1$
	    msg += ioe.getMessage();
	    throw new IOException(msg);
	}
    }

    /**
     * For example, base "/tmp/page" with image 7 gives "/tmp/page.007"; numbers above 999 simply
     * get more digits.
     */
    private String getFileName(int no)
    {
	return (previewNameBase_m + '.' + extForm_m.format(no));
    }

    private void readErrorStream(BufferedReader err)
    {
	if (err == null)
	    return;

	try
	{
	    String text;
	    while ((text = err.readLine()) != null)
		setOutputText("<error> " + text); //$NON-NLS-1$
	    err.close();
	}
	catch (Exception e)
	{
	}
    }

    private void readPSDict(InputStream in)
	throws IOException
    {
	try
	{
	    String line = IOUtility.readLine(in, "ISO-8859-1");
	    // A line with the dictionary's byte count comes first. Text that isn't a number throws,
	    // and the catch below rethrows it as an IOException, which ends the run as an error.
	    int size = Integer.parseInt(line);
	    PSTrace.traceln("ProofThread: psdict: " + size);

	    // Limiting the stream to size bytes keeps the parser from reading past the dictionary into
	    // the next record.
	    DictInputStream din = new DictInputStream(in, size);
	    PSParser parser = new PSParser(din, "ISO-8859-1");
	    PSObject psObj = parser.parseObject();

	    if (psObj instanceof PSDict)
	    {
		PSDict dict = (PSDict) psObj;
		setPSDictionary(dict);
	    }
	    else
	    {
		PSTrace.traceln(I18N.getMessage("ProofThread.TypeNotPSDict"));
	    }
	}
	catch (Exception e)
	{
	    String msg = I18N.getMessage("ProofThread.ParsePSDict");
	    msg += System.getProperty("line.separator"); //$NON-NLS-1$
	    msg += e.getMessage();
	    throw new IOException(msg);
	}
    }

    /**
     * Hands out at most length_m bytes of the wrapped stream and then -1; it counts calls, not
     * bytes actually delivered, and passes an early -1 of the wrapped stream through.
     */
    class DictInputStream extends InputStream
    {
	private InputStream inStream_m;
	private int length_m;
	private int count_m;

	public DictInputStream(InputStream in, int size)
	{
	    inStream_m = in;
	    length_m = size;
	    count_m = 0;
	}

	public int read()
	    throws IOException
	{
	    if (count_m < length_m)
	    {
		count_m ++;
		return inStream_m.read();
	    }
	    return -1;
	}
    }

    public void addProofListener(ProofTarget l)
    {
	listeners_m.addElement(l);
    }

    public void removeProofListener(ProofTarget l)
    {
	listeners_m.removeElement(l);
    }

    /**
     * One JComponent among the listeners is enough to send every callback through the Swing event
     * thread.
     */
    private boolean usesGUI()
    {
	for (int i = 0; i < listeners_m.size(); i++)
	{
	    ProofTarget l = (ProofTarget) listeners_m.elementAt(i);
	    if (l instanceof JComponent)
		return true;
	}
	return false;
    }

    /**
     * Start and finish notices are queued with invokeLater and don't wait, unlike the per-record
     * callbacks sent through invoke.
     */
    private void setStarted()
    {
	if (usesGUI())
	{
	    SwingUtilities.invokeLater(new Runnable()
		{
		    public void run()
		    {
			for (int i = 0; i < listeners_m.size(); i++)
			{
			    ProofTarget l = (ProofTarget) listeners_m.elementAt(i);
			    l.setProofStarted();
			}
		    }
		});
	}
	else
	{
	    for (int i = 0; i < listeners_m.size(); i++)
	    {
		ProofTarget l = (ProofTarget) listeners_m.elementAt(i);
		l.setProofStarted();
	    }
	}
    }

    private void setFinished()
    {
	if (usesGUI())
	{
	    SwingUtilities.invokeLater(new Runnable()
		{
		    public void run()
		    {
			for (int i = 0; i < listeners_m.size(); i++)
			{
			    ProofTarget l = (ProofTarget) listeners_m.elementAt(i);
			    l.setProofFinished();
			}
		    }
		});
	}
	else
	{
	    for (int i = 0; i < listeners_m.size(); i++)
	    {
		ProofTarget l = (ProofTarget) listeners_m.elementAt(i);
		l.setProofFinished();
	    }
	}
    }

    private void setOutputText(final String text)
    {
	// Passes the current error state along, so result texts sent after run sets error_m are
	// flagged, while protocol text read earlier is not.
	final boolean error = error_m;
	invoke(new Runnable()
	    {
		public void run()
		{
		    for (int i = 0; i < listeners_m.size(); i++)
		    {
			ProofTarget l = (ProofTarget) listeners_m.elementAt(i);
			l.setOutputText(text, error);
		    }
		}
	    });
    }

    private void setStatusText(final String text)
    {
	final boolean error = error_m;
	invoke(new Runnable()
	    {
		public void run()
		{
		    for (int i = 0; i < listeners_m.size(); i++)
		    {
			ProofTarget l = (ProofTarget) listeners_m.elementAt(i);
			l.setStatusText(text, error);
		    }
		}
	    });
    }

    private void setImageName(final String filename)
    {
	invoke(new Runnable()
	    {
		public void run()
		{
		    for (int i = 0; i < listeners_m.size(); i++)
		    {
			ProofTarget l = (ProofTarget) listeners_m.elementAt(i);
			l.setImageName(filename);
		    }
		}
	    });
    }

    private void setPSDictionary(final PSDict dict)
    {
	invoke(new Runnable()
	    {
		public void run()
		{
		    for (int i = 0; i < listeners_m.size(); i++)
		    {
			ProofTarget l = (ProofTarget) listeners_m.elementAt(i);
			l.setPSDictionary(dict);
		    }
		}
	    });
    }

    /**
     * invokeAndWait blocks the worker until listeners have handled the record, so reading never
     * gets ahead of the GUI; any exception, including one thrown by a listener, is only printed.
     */
    private void invoke(Runnable run)
    {
	try
	{
	    if (usesGUI())
		SwingUtilities.invokeAndWait(run);
	    else
		run.run();
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
    }

    /**
     * Clears the per-run state; it is called both by the constructor and at the start of each run.
     */
    private void reset()
    {
	imageNo_m = 0;
	error_m = false;
	proofStopped_m = false;
    }
}

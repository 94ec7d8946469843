package de.ralvimex.rip;

import de.ralvimex.libartcom.Utilities;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSNumber;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.util.ACSysInfo;
import de.ralvimex.std.util.ProcMeminfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A class which parses an ACRSetup.txt file.
 * This file looks like this:
 * <pre>
 * # Comment
 * % Comment
 * Key = Value
 * </pre>
 */

public class ACRSetup extends Exception
{


  /**
   * These names are the keys in the setup table and in the file written by writeToFile.
   */
  public static String MAX_MEM_LIMIT = "MaxMemLimit";
  public static String NUM_MTR_THREADS = "NumMTRThreads";
  public static String NUM_MTB_THREADS = "NumMTBThreads";

  long maxMemLimit;
  long numMTRThreads;
  long numMTBThreads;
  Hashtable setup = new Hashtable();

  APPE appe;
  RipParameterDict params;
  private int bandHeight;

  /**
   * Whether the JDFPrintProcessor runs in a 64 bit JVM. If so, the whole
   * available memory is used as maxMemLimit.
   */
  boolean jdfPrintProcessorIs64Bit;


  /**
   * 3.7GB
   */
  public static final long MAX_MEM_LIMIT_4GB = 3700000000L;

  /**
   * 2.7GB
   */
  public static final long MAX_MEM_LIMIT_3GB = 2700000000L;


  /**
   * Default number of pixels per band.
   */
  private static final int PIXELS_PER_BAND = 43008000;

  /**
   * 0 means not computed yet.
   */
  private long pixelsPerBand; // cache, to set it only once

  /**
   * Construct a new ACRSetup
   *
   * @param filename the filename of the ACRSetup config file
   * @param jdfPrintProcessorIs64Bit true if the JDFPrintProcessor runs in a 64 bit JVM
   * @param appe contains the JDF Job, may be null if this is no JDF Job
   * @param params contains the params of the currently running Job, may be null
   */
  public ACRSetup(String filename,
    boolean jdfPrintProcessorIs64Bit,
    APPE appe,
    RipParameterDict params)
    throws IOException, APPEException
  {
    this.jdfPrintProcessorIs64Bit = jdfPrintProcessorIs64Bit;
    this.appe = appe;
    this.params = params;

    FileInputStream fis = new FileInputStream(filename);
    BufferedReader br = new BufferedReader(new InputStreamReader(fis));

    while (true)
    {
      String line = br.readLine();
      if (line == null)
      {
        break;
      }

      // Leading whitespace is skipped. '#' or '%' before a key makes the line a comment, and a
      // blank line is skipped. Any other first character is a syntax error.
      int startOfKey = -1;
      for (int i = 0; i < line.length(); i++)
      {
        char c = line.charAt(i);
        if (c == '#' || c == '%')
        {
          break; // We have a comment, thus we have no key/value pair in
                  // this line (we thereby completely ignore comments,
                  // no matter if they have the form key=value as in
                  // this example:
                  // % KEY=VALUE => this has to be ignored
        }
        else if (Character.isWhitespace(c))
        {
          continue;
        }
        else if (Character.isLetterOrDigit(c))
        {
          startOfKey = i;
          break;
        }
        else
        { // this is a syntax error
          throw new APPEException(
            "Syntax error in '" + filename
            + "': Line starts with neither key nor comment.");
        }
      }
      if (startOfKey == -1)
      { // this line does not contain a key/value pair
        continue;
      }

      // A key is letters and digits only. "Max Mem = 1" fails, because 'M' follows "Max" where
      // only whitespace or '=' may stand.
      int endOfKey = -1;
      for (int i = startOfKey + 1; i < line.length(); i++)
      {
        char c = line.charAt(i);
        if (Character.isLetterOrDigit(c))
        { // the key has a tail
          continue;
        }
        else
        {
          endOfKey = i;
          break;
        }
      }
      if (endOfKey == -1)
      {
        endOfKey = line.length(); // the end of the key is but the end of the line
      }

      int indexOfEqual = -1;
      for (int i = endOfKey; i < line.length(); i++)
      {
        char c = line.charAt(i);
        if (c == '=')
        {
          indexOfEqual = i;
          break;
        }
        else if (Character.isWhitespace(c))
        {
          continue;
        }
        else
        { // this is a syntax error
          throw new APPEException(
            "Syntax error in '" + filename + "': '=' without a leading KEY!");
        }
      }
      if (indexOfEqual == -1)
      { // this line is a syntax error, we have a key without a value!
        throw new APPEException(
          "Syntax error in '" + filename + "': KEY without value!");
      }

      // "NumMTRThreads =   4" yields the value "4", with surrounding whitespace trimmed.
      int startOfValue = -1;
      for (int i = indexOfEqual + 1; i < line.length(); i++)
      {
        char c = line.charAt(i);
        if (Character.isWhitespace(c))
        {
          continue;
        }
        else
        { // we do not support multiline values!
          startOfValue = i;
          break;
        }
      }

      int endOfValue = -1;
      if (startOfValue != -1)
      {
        for (int i = 0; i < line.length(); i++)
        {
          char c = line.charAt(i);
          if (c == '#' || c == '%')
          {
            endOfValue = i;
            break;
          }
          else
          {
            continue;
          }
        }
        if (endOfValue == -1)
        {
          endOfValue = line.length(); // the end of the value is but the end of the line
        }
      }
      else
      {
        // "Key =" with nothing after it stores the empty string.
        startOfValue = endOfValue = 0;
      }

      String key = line.substring(startOfKey, endOfKey);
      String value = line.substring(startOfValue, endOfValue).trim();
      // A key that appears again later in the file overwrites the earlier value.
      setup.put(key, value);
    }

    br.close();
    fis.close();

    // Precedence, lowest first: the file, then APPEConfig, then job params. An empty config string
    // keeps the file's value.
    String maxMemLimit = APPEConfig.getACRMaxMemLimit();
    if (maxMemLimit.length() != 0)
    {
      this.setOption(MAX_MEM_LIMIT, maxMemLimit, true);
    }

    String numMTRThreads = APPEConfig.getACRNumMTRThreads();
    if (numMTRThreads.length() != 0)
    {
      this.setOption(NUM_MTR_THREADS, numMTRThreads, true);
    }

    String numMTBThreads = APPEConfig.getACRNumMTBThreads();
    if (numMTBThreads.length() != 0)
    {
      this.setOption(NUM_MTB_THREADS, numMTBThreads, true);
    }

    if (params != null)
    {
      PSObject o = params.getValue_ACRMaxMemLimit();
      if (o instanceof PSNumber)
      {
        // The cast truncates toward zero, so 1.9e9 becomes 1900000000.
        this.setOption(MAX_MEM_LIMIT,
          Long.toString((long) ((PSNumber) o).doubleValue()), true);
      }

      o = params.getValue_ACRNumMTRThreads();
      if (o instanceof PSInt)
      {
        this.setOption(NUM_MTR_THREADS,
          ((PSInt) o).toString(), true);
      }

      o = params.getValue_ACRNumMTBThreads();
      if (o instanceof PSInt)
      {
        this.setOption(NUM_MTB_THREADS,
          ((PSInt) o).toString(), true);
      }
    }

    // Only keys left unset by all three sources are computed.
    this.adjustSettings();
  }

  /**
   * Set an option in the Hashtable.
   * If force == true, the old value will be overwritten with the new value.
   * If force == false, an existing value will not be overwritten.
   */
  public void setOption(String option, String value, boolean force)
  {
    if (force || !this.setup.containsKey(option))
    {
      this.setup.put(option, value);
    }
  }

  public long getMaxMemLimit()
  {
    return this.maxMemLimit;
  }

  public int getNumMTRThreads()
  {
    return (int) this.numMTRThreads;
  }

  public int getNumMTBThreads()
  {
    return (int) this.numMTBThreads;
  }

  /**
   * Get the pixelsPerBand. A positive BandSize parameter (in MB) is used
   * directly, otherwise a default is used, which is enlarged for separated
   * output and, in a 64 bit JDFPrintProcessor, for large memory.
   * We return always the same value.
   *
   * @return long number of pixels per band
   */
  public long getPixelsPerBand()
    throws IOException
  {
    // The first result is kept; later changes to params or memory have no effect.
    if (this.pixelsPerBand != 0L)
    {
      return this.pixelsPerBand;
    }

    PSInt bandSize = this.params != null ? this.params.getValue_BandSize() : null;
    if (bandSize != null && bandSize.intValue() > 0)
    {
      // BandSize is in MB, so 10 gives 10 * 1024 * 1024 = 10485760 pixels. The long literals keep
      // large sizes from overflowing int.
      this.pixelsPerBand = bandSize.intValue() * 1024L * 1024L;
      return this.pixelsPerBand;
    }

    this.pixelsPerBand = PIXELS_PER_BAND;

    // && binds tighter than ||: output counts as separated if appe has input separations, or if
    // params set OutputSeparated.
    if (this.appe != null && this.appe.inputSeparations != null
      || this.params != null
      && this.params.getValue_OutputSeparated().booleanValue())
    { // separated output needs four times the amount
      this.pixelsPerBand = this.pixelsPerBand * 4L;
    }

    if (this.params != null
      && (this.params.getValue_JobType().equals(
        RipParameterDict.VALUE_PackagePrinting)
        || this.params.getValue_DHQHWResArray()
        instanceof PSArray)
      && this.jdfPrintProcessorIs64Bit)
    { // scale with the memory available beyond 3.7GB
      long memAvail = getMemAvailable();
      if (memAvail > MAX_MEM_LIMIT_4GB)
      {
        // The band grows with the ratio of memory to 3.7GB. With 7.4GB available and no
        // separation, 43008000 becomes 86016000.
        this.pixelsPerBand
          = (long) (memAvail / (float) MAX_MEM_LIMIT_4GB
          * this.pixelsPerBand);
      }
    }

    return this.pixelsPerBand;
  }

  /**
   * Returns the available memory, limited by the data rlimit and the
   * total memory.
   *
   * @return long the memory what the OS reports.
   * @throws IOException if the memory information is unreadable
   */
  private static long getMemAvailable()
    throws IOException
  {
    // The result is the smallest of the available memory, the data rlimit (ignored unless
    // positive) and physical RAM.
    long memAvailable = ProcMeminfo.getTotalMemAvailable();

    long uMemLimit = Utilities.getrlimit_DATA();
    if (uMemLimit > 0 && memAvailable > uMemLimit)
    {
      memAvailable = uMemLimit;
    }

    long ramAvailable = ProcMeminfo.getMemTotal();
    if (memAvailable > ramAvailable)
    {
      memAvailable = ramAvailable;
    }

    return memAvailable;
  }

  /**
   * Adjust all settings which have not be set
   *
   * @throws APPEException
   */
  private void adjustSettings()
    throws APPEException, IOException
  {
    String maxMemLimitString = (String) this.setup.get(MAX_MEM_LIMIT);
    String numMTRThreadsString = (String) this.setup.get(NUM_MTR_THREADS);
    String numMTBThreadsString = (String) this.setup.get(NUM_MTB_THREADS);

    if (maxMemLimitString != null
      && numMTRThreadsString != null
      && numMTBThreadsString != null)
    { // everything is user set!
      // In this case the numeric fields are parsed from the setup table.
      this.readSettings();
      return;
    }

    long memAvailable = getMemAvailable();

    if (this.jdfPrintProcessorIs64Bit)
    {
      this.maxMemLimit = memAvailable;
    }
    else
    {
      // On a 32 bit JVM the limit is 3.7GB or 2.7GB, depending on the config, and never more than
      // memAvailable.
      this.maxMemLimit
        = (APPEConfig.getCache32Bit4GB()
          ? MAX_MEM_LIMIT_4GB : MAX_MEM_LIMIT_3GB);

      if (this.maxMemLimit > memAvailable)
      {
        this.maxMemLimit = memAvailable;
      }
    }

    int numCPUs = ACSysInfo.getNumberOfProcessors();
    long memUsedPerMTRThread = 50000000;

    // At most 8 render threads, and never more than the CPUs.
    int numMTRThreadsWhichMakeSense = (numCPUs < 8) ? numCPUs : 8;

    if (maxMemLimitString != null && numMTRThreadsString == null)
    { // we have a max. mem limit and nr of threads should be calculated

      long mem;
      try
      {
        mem = Long.parseLong(maxMemLimitString);
      }
      catch (NumberFormatException e)
      {
        throw new APPEException(
          "Error in ACR option MaxMemLimit: '"
          + maxMemLimitString
          + "' is not a long integer.");
      }

      if (mem >= this.maxMemLimit)
      {
        this.numMTRThreads = 0;
      }
      else
      {
        // Memory above the user limit is shared at 50MB per thread. With a computed limit of 3.7GB
        // and a user limit of 3.5GB: 200000000 / 50000000 = 4 threads.
        long n = (this.maxMemLimit - mem) / memUsedPerMTRThread;
        if (n < numMTRThreadsWhichMakeSense)
        {
          this.numMTRThreads = n;
        }
        else
        {
          this.numMTRThreads = numMTRThreadsWhichMakeSense;
        }
      }

      if (this.numMTRThreads > numCPUs)
      {
        this.numMTRThreads = numCPUs; // to avoid CPU busy
      }

      this.setOption(NUM_MTR_THREADS, Long.toString(this.numMTRThreads), true);
    }
    else if (maxMemLimitString == null && numMTRThreadsString != null)
    { // we have a nr of threads and the max mem limit should be calculated

      int n;
      try
      {
        n = Integer.parseInt(numMTRThreadsString);
      }
      catch (NumberFormatException e)
      {
        throw new APPEException(
          "Error in ACR option NumMTRThreads: '"
          + numMTRThreadsString + "' is not an integer.");
      }

      if (n >= 0)
      {
        // memUsedPerMTRThread is long, so the product does not overflow int. 4 threads on 3.7GB
        // leave 3.5GB. The floor is 1GB, and a negative count halves the limit instead.
        this.maxMemLimit -= n * memUsedPerMTRThread;
        if (this.maxMemLimit < 1000000000)
          // keep at least 1GB as max mem limit
        {
          this.maxMemLimit = 1000000000;
        }
      }
      else
      {
        this.maxMemLimit /= 2; // just a guess
      }

      this.setOption(MAX_MEM_LIMIT, Long.toString(this.maxMemLimit), true);
    }
    else if (maxMemLimitString == null && numMTRThreadsString == null)
    { // we have to set both parameters
      // With 3.7GB or more, up to 8 threads; otherwise 2. Each thread then takes 50MB off the
      // limit: 3.7GB with 4 threads leaves 3.5GB.
      if (this.maxMemLimit >= MAX_MEM_LIMIT_4GB)
      {
        this.numMTRThreads = numMTRThreadsWhichMakeSense;
      }
      else if (this.maxMemLimit >= MAX_MEM_LIMIT_3GB)
      {
        this.numMTRThreads = 2L;
      }
      else
      {
        this.numMTRThreads = 2L;
      }

      this.maxMemLimit -= this.numMTRThreads * memUsedPerMTRThread;

      this.setOption(MAX_MEM_LIMIT, Long.toString(this.maxMemLimit), true);
      this.setOption(NUM_MTR_THREADS, Integer.toString((int) this.numMTRThreads), true);
    }

    if (numMTBThreadsString == null)
    {
      // This compares the limit computed here, not a MaxMemLimit value given as a string. The
      // result is capped at the CPU count.
      if (this.maxMemLimit > MAX_MEM_LIMIT_4GB)
      {
        this.numMTBThreads = numCPUs; // we have enough CPUs and memory!
      }
      else if (this.maxMemLimit == MAX_MEM_LIMIT_4GB)
      {
        this.numMTBThreads = 12L;
      }
      else
      {
        this.numMTBThreads = 6L;
      }

      if (this.numMTBThreads > numCPUs)
      {
        this.numMTBThreads = numCPUs;
      }

      this.setOption(NUM_MTB_THREADS, Integer.toString((int) this.numMTBThreads), true);
    }

    this.readSettings();
  }

  /**
   * Set the numeric fields from the values in the setup table.
   */
  private void readSettings()
  {
    this.maxMemLimit = parseOption(MAX_MEM_LIMIT, this.maxMemLimit);
    this.numMTRThreads = parseOption(NUM_MTR_THREADS, this.numMTRThreads);
    this.numMTBThreads = parseOption(NUM_MTB_THREADS, this.numMTBThreads);
  }

  /**
   * A value that is no long integer is written to the file as it is and keeps the field.
   */
  private long parseOption(String option, long current)
  {
    try
    {
      return Long.parseLong((String) this.setup.get(option));
    }
    catch (NumberFormatException e)
    {
      return current;
    }
  }

  /**
   * Write all settings as "key = value" lines to the file "filename".
   * It uses the actual Hashtable entrys.
   */
  public void writeToFile(String filename, boolean appe38) throws IOException
  {
    FileOutputStream fos = new FileOutputStream(filename);


    if (appe38)
    {
      fos.write("# See $BITSLIB/postscript/appe3.8/ACRExampleSetup.txt for comments.\n".getBytes());
    }
    else
    {
      fos.write("# See $BITSLIB/postscript/appe/ACRExampleSetup.txt for comments.\n".getBytes());
    }

    // Hashtable order is unspecified, so the order of lines in the file can vary between runs.
    Enumeration e = this.setup.keys();
    while (e.hasMoreElements())
    {
      String key = (String) e.nextElement();
      String value = (String) this.setup.get(key);
      // getBytes uses the platform default charset.
      fos.write(key.getBytes());
      fos.write(" = ".getBytes());
      fos.write(value.getBytes());
      fos.write('\n');
    }

    fos.close();
  }

  /**
   * Reads the example setup from $BITSLIB/postscript/appe/ACRExampleSetup.txt
   * and writes the resulting settings to ${PROJECTS}/tmp/ACRSetup.txt.
   */

  public static void main(String[] args)
  {
    try
    {
      boolean jdfPrintProcessorIs64Bit = ACSysInfo.jvmIs64Bit();
      // With no APPE and no params, only the file, APPEConfig and the detected JVM width take
      // effect.
      ACRSetup acrSetup = new ACRSetup(
        ArtCom.getBitslibPath()
        + "/postscript/appe/ACRExampleSetup.txt",
        jdfPrintProcessorIs64Bit,
        null,
        null);

      String outputFileName = ArtCom.getProjectsPath()
        + "/tmp/ACRSetup.txt";
      acrSetup.writeToFile(outputFileName, false);
      System.out.println("Created a file " + outputFileName);
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }
  }
}

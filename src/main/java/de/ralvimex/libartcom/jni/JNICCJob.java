package de.ralvimex.libartcom.jni;

/** CClib functions for generating print jobs
*/
public class JNICCJob {
  /** Create a print job from an enfocus description file.

      The print job name and options are specified within the
      enfocus description file.

      \param cmd The name of the program from which the job's print
      commands are to be executed; normally, 'enfcmd' with its command
      line options to specify the print job printer; seldomly, the
      command 'sh' for executing a shell script specified within the
      description (or the script itself, provided it is executable).
    
      \param *desc Buffer with ArtCommand's enfocus file description.
      \param desclen Length of this file description.

      \param workDir The name of a scan work directory or null.
      If this name refers to a real directory, this directory will
      be chdir()ed into before executing the print buffers as shell
      commands. This means that all shell commands with relative
      input or output file path names of the print job will work on
      the files in the scan work directory. If workDir is null or
      '.', all relative path names of the print job will work on
      files in the current work directory.

      \return return<br>
      >= 0 The job's JobId.<br>
      -1 Job cannot be de-serialized.<br>
      -2 Job cannot be verified. */
  public static int JNI_CCJob_submit(String cmd, byte[] desc, int desclen, String workDir) {
    // The first call loads JNICCJobJNI, whose static block loads the native library. If that load
    // fails, it ends the JVM with exit code 1, so no exception reaches the caller. desclen is
    // passed as given and not checked against desc.length, so keep the two consistent.
    return JNICCJobJNI.JNI_CCJob_submit(cmd, desc, desclen, workDir);
  }

  /** Create a print job from an enfocus description file.

      The print job name and options are specified within the
      enfocus description file.

      \param cmd see #JNI_CCJob_submit
    
      \param *desc see #JNI_CCJob_submit
      \param desclen see #JNI_CCJob_submit

      \param workDir see #JNI_CCJob_submit

      \param maxJobsParallel Maximum number of equivalent jobs that
      are allowed to run in parallel.

      \param limitClass Description of the client-specific job class.
      If (maxJobsParallel < 0) this parameter can be ignored.
      Job classes limitClass and limitClass+'_all' are
      controlled independently.

      \return return<br>
      >= 0 The job's JobId.<br>
      -1 Job cannot be de-serialized.<br>
      -2 Job cannot be verified. */
  public static int JNI_CCJob_submit_maxJobsParallel(String cmd, byte[] desc, int desclen, String workDir, int maxJobsParallel, String limitClass) {
    // Return codes come straight from the native side. A negative value is an error code, not a
    // JobId, so test for >= 0 before using it.
    return JNICCJobJNI.JNI_CCJob_submit_maxJobsParallel(cmd, desc, desclen, workDir, maxJobsParallel, limitClass);
  }

  /** Create a print job from an enfocus description file.

      The print job name and options are specified within the
      enfocus description file.

      \param cmd see #JNI_CCJob_submit
    
      \param *desc see #JNI_CCJob_submit
      \param desclen see #JNI_CCJob_submit

      \param workDir see #JNI_CCJob_submit

      \param maxJobsParallel see #JNI_CCJob_submit_maxJobsParallel

      \param limitClass Description of the client-specific job class.
      If (maxJobsParallel < 0) this parameter can be ignored.
      Job classes limitClass and limitClass+'_all' are
      controlled independently.

      \param reserveResource Name of the resource to reserve for the job.
  
      \return return<br>
      >= 0 The job's JobId.<br>
      -1 Job cannot be de-serialized.<br>
      -2 Job cannot be verified. */
  public static int JNI_CCJob_submit_maxJobsParallel_reserveResource(String cmd, byte[] desc, int desclen, String workDir, int maxJobsParallel, String limitClass, String reserveResource) {
    // This forwards exactly like the other two variants. reserveResource, limitClass and workDir
    // go to native code unchanged, null included.
    return JNICCJobJNI.JNI_CCJob_submit_maxJobsParallel_reserveResource(cmd, desc, desclen, workDir, maxJobsParallel, limitClass, reserveResource);
  }

}

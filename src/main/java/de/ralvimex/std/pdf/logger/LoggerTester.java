package de.ralvimex.std.pdf.logger;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class LoggerTester {
  String logFile;

  public void doIt() throws Exception {
    // logFile comes from the command line through setLogFile. If it is missing, File(null) throws,
    // and main reports it.
    PDFLogger logger = new PDFLogger(new File(this.logFile));
    String line    = null;
    BufferedReader br = new BufferedReader(new
  	     InputStreamReader(System.in));

    while ((line = br.readLine()) != null) logger.addTextLineWORepeats(line);
    // Nothing is saved if reading fails first.
    logger.save();
  }

  public static void main(String args[]) {
    LoggerTester instance = new LoggerTester();
    BeanCLParser.parseOptions(instance,args);
    try {
      instance.doIt();
    } catch (Throwable t) {
      ErrorManager.showError("logger failed",ErrorManager.FATAL_EXIT,t);
    }
  }

  public String getLogFile() {
    return this.logFile;
  }

  public void setLogFile(String logFileName) {
    this.logFile = logFileName;
  }


}

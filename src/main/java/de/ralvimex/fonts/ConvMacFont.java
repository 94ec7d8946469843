package de.ralvimex.fonts;

import de.ralvimex.std.DateTime;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.io.ACFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * A facility class to convert Macintosh PostScript fonts to printer fonts.
 * Depending on the protocol used to store the Mac files, the fonts are
 * read from a protocol specific directory and a protocol specific number
 * of header bytes is skipped. The remaining font data is converted to
 * PFA or PFB.
 * <p>
 * The conversion is logged to ConvMacFont.log in the source directory.
 * @see     de.ralvimex.fonts.PrinterFont
 */
public class ConvMacFont {

  /**
   * Protocol name for netatalk.
   * @see #ConvMacFont(String, String, String, boolean)
   */
  public static final String NETATALK  = "netatalk";

  /**
   * Protocol name for Helios.
   * @see #ConvMacFont(String, String, String, boolean)
   */
  public static final String HELIOS    = "helios";

  /**
   * Protocol name for TotalNet.
   * @see #ConvMacFont(String, String, String, boolean)
   */
  public static final String TOTALNET  = "totalnet";

  /**
   * Protocol name for NFS shares. Not supported.
   * @see #ConvMacFont(String, String, String, boolean)
   */
  public static final String NFSSHARE  = "nfs";

  /**
   * Protocol name for raw files. Not supported.
   * @see #ConvMacFont(String, String, String, boolean)
   */
  public static final String RAW       = "raw";

  /**
   * Protocol name for Pathway. Not supported.
   * @see #ConvMacFont(String, String, String, boolean)
   */
  public static final String PATHWAY   = "pathway";

  /**
   * Protocol name for TCP. Not supported.
   * @see #ConvMacFont(String, String, String, boolean)
   */
  public static final String TCP       = "tcp";

  /**
   * Determines the protocol from the source directory.
   * @see #ConvMacFont(String, String, boolean)
   */
  public static final String AUTO      = "AUTO";

  /** Protocol-dir to find fonts. */
  private static final String NETATALK_DIR  = ".AppleDouble";
  /** Protocol-dir to find fonts. */
  private static final String HELIOS_DIR    = ".rsrc";
  /** Protocol-dir to find fonts. */
  private static final String TOTALNET_DIR  = ".tnatr:reso-fork";
  /** Protocol-dir to find fonts. */
  private static final String NFSSHARE_DIR  = "%[A-Z]*";
  /** Protocol-dir to find fonts. */
  private static final String RAW_DIR       = "[A-Z]*";
  /** Protocol-dir to find fonts. */
  private static final String PATHWAY_DIR   = "";
  /** Protocol-dir to find fonts. */
  private static final String TCP_DIR       = "";

  /** Bytes to skip before the font data. */
  private static final int NETATALK_SKIP  = 845;
  /** Bytes to skip before the font data. */
  private static final int HELIOS_SKIP    = 768;
  /** Bytes to skip before the font data. */
  private static final int TOTALNET_SKIP  = 0x100;
  /** Bytes to skip before the font data. */
  private static final int NFSSHARE_SKIP  = 1486;
  /** Bytes to skip before the font data. */
  private static final int RAW_SKIP       = 0x100;
  /** Bytes to skip before the font data. */
  private static final int PATHWAY_SKIP   = 426;
  /** Bytes to skip before the font data. */
  private static final int TCP_SKIP       = 0x180;

  /** Filesystem seperator. */
  private static final String FSEP = 
                System.getProperty("file.separator");

  /** Filename of logfile. */
  private static final String LOGFILENAME = "ConvMacFont.log";

  /** Pushed at the end of the convert-operation. */
  private static final String CONVERTION_TAG = "#%okay";

  /** Protocolfile to write log-informations. */
  private PrintWriter log_m = null;

  /**
   * Convert a Macintosh postscript font to Unix.
   * The protocol is determined automatically.
   * @param macDir  Name of source directory.
   * @param installDir  Name of target directory.
   * @param pfa     If true, convert to PFA else convert to PFB.
   * @exception     Exception.
   */
  public ConvMacFont(String macDir, String installDir, boolean pfa)
         throws Exception {
           
    this(macDir, installDir, AUTO, pfa);
  }

  /**
   * Convert a Macintosh postscript font to Unix.
   * @param macDir    Name of source directory.
   * @param installDir Name of target directory.
   * @param protocol  One of the described protocols.
   * @param pfa       If true, convert to PFA else convert to PFB.
   * @exception       Exception.
   */
  public ConvMacFont(String macDir, String installDir, 
                 String protocol, boolean pfa) throws Exception {

    // Constructing an instance runs the whole conversion, so any failure surfaces as a constructor
    // exception.
    convert(macDir, installDir, protocol, pfa);
  }

  /**
   * Convert a Macintosh postscript font to Unix.
   * The protocol is determined automatically.
   * @param macDir  Name of source directory.
   * @param installDir   Name of target directory.
   * @param pfa     If true, convert to PFA else convert to PFB.
   * @exception     Exception.
   * @see #ConvMacFont(String, String, boolean)
   */
  public void convert(String macDir, String installDir, boolean pfa)
         throws Exception {

    convert(macDir, installDir, AUTO, pfa);
  }

  /**
   * Convert a Macintosh postscript font to Unix.
   * @param macDir    Name of source directory.
   * @param installDir Name of target directory.
   * @param protocol  One of the described protocols.
   * @param pfa       If true, convert to PFA else convert to PFB.
   * @exception       Exception.
   * @see #ConvMacFont(String, String, String, boolean)
   */
  public void convert(String macDir, String installDir, 
                 String protocol, boolean pfa) throws Exception {

    // The log is opened before the protocol is checked, so even an unknown protocol leaves a fresh
    // log in the source directory.
    createLogFile(macDir, installDir, protocol);
    // A null protocol throws NullPointerException here, before any file is converted.
    if(protocol.equals(AUTO)) {
      autoConvert(macDir, installDir, pfa);
    } else if(protocol.equals(NETATALK)) {
      onNetatalk(macDir, installDir, pfa);
    } else if(protocol.equals(HELIOS)) {
      onHelios(macDir, installDir, pfa);
    } else if(protocol.equals(TOTALNET)) {
      onTotalNet(macDir, installDir, pfa);
    } else if(protocol.equals(NFSSHARE)) {
      onNFSShare(macDir, installDir, pfa);
    } else if(protocol.equals(RAW)) {
      onRaw(macDir, installDir, pfa);
    } else if(protocol.equals(PATHWAY)) {
      onPathway(macDir, installDir, pfa);
    } else if(protocol.equals(TCP)) {
      onTCP(macDir, installDir, pfa);
    } else {
      throw new Exception("Unknown Protocol Type: "+protocol);
    }
    // Reached only when no step threw, so the tag appears in the log only after a complete run.
    setConverted(macDir);
  }

  /**
   * Determine the protocol from the protocol directories or from the
   * offset of the PostScript data in the first file, then convert.
   * @param macDir    Name of source directory.
   * @param installDir Name of target directory.
   * @param pfa       If true, convert to PFA else convert to PFB.
   * @exception       Exception.
   * @see #ConvMacFont(String, String, boolean)
   */
  private void autoConvert(String macDir, String installDir, boolean pfa)
    throws Exception {

    // Probes run in this order and the first match wins. Protocol subdirectories are checked
    // before any file content, so a directory holding both is treated as netatalk first.
    if(exists(macDir + FSEP + NETATALK_DIR)) {
      onNetatalk(macDir, installDir, pfa);
    } else if(exists(macDir + FSEP + HELIOS_DIR)) {
      onHelios(macDir, installDir, pfa);
    } else if(exists(macDir + FSEP + TOTALNET_DIR)) {
      onTotalNet(macDir, installDir, pfa);
    } else if(isFirstFileOfType(macDir, NFSSHARE_SKIP)) {
      onNFSShare(macDir, installDir, pfa);
    } else if (isFirstFileOfType(macDir, RAW_SKIP)) {
      onRaw(macDir, installDir, pfa);
    } else if(isFirstFileOfType(macDir, PATHWAY_SKIP)) {
      onPathway(macDir, installDir, pfa);
    } else if(isFirstFileOfType(macDir, TCP_SKIP)) {
      onTCP(macDir, installDir, pfa);
    } else {
      throw new Exception("Unknown net protocol. Cant use option AUTO");
    }
  }  

  /**
   * Fonts in a netatalk enviroment are stored in the dir
   * .AppleDouble.
   * @param macDir  Name of source directory.
   * @param installDir Name of target directory.
   * @param pfa     If true, convert to PFA else convert to PFB.
   * @exception     Exception.
   * @see #ConvMacFont(String, String, boolean)
   */
  private void onNetatalk(String macDir, String installDir, boolean pfa)
         throws Exception {

    // Font data is read from the protocol subdirectory. Each output file keeps the entry's name,
    // placed in installDir.
    macDir = macDir + FSEP + NETATALK_DIR;
    convertDirectory(macDir, installDir, NETATALK_SKIP, pfa);
  }

  /**
   * Fonts in an Helios enviroment are stored in the dir
   * .rsrc.
   * @param macDir  Name of source directory.
   * @param installDir Name of target directory.
   * @param pfa     If true, convert to PFA else convert to PFB.
   * @exception Exception.
   * @see #ConvMacFont(String, String, boolean)
   */
  private void onHelios(String macDir, String installDir, boolean pfa)
         throws Exception {

    macDir = macDir +FSEP + HELIOS_DIR;
    convertDirectory(macDir, installDir, HELIOS_SKIP, pfa);
  }

  /**
   * Fonts in an TotalNet enviroment are stored in the dir
   * .tnatr:reso-fork.
   * @param macDir   Name of source directory.
   * @param installDir    Name of target directory.
   * @param pfa      If true, convert to PFA else convert to PFB.
   * @exception      Exception.
   * @see #ConvMacFont(String, String, boolean)
   */
  private void onTotalNet(String macDir, String installDir, boolean pfa)
         throws Exception {

    macDir = macDir+FSEP + TOTALNET_DIR;
    convertDirectory(macDir, installDir, TOTALNET_SKIP, pfa);
  }

  /**
   * NFS shares are not supported.
   * @param macDir   Name of source directory.
   * @param installDir    Name of target directory.
   * @param pfa      If true, convert to PFA else convert to PFB.
   * @exception      Exception always.
   * @see #ConvMacFont(String, String, boolean)
   */
  private void onNFSShare(String macDir, String installDir, boolean pfa)
         throws Exception {

    throw new Exception("Not Yet Implemented: "+NFSSHARE);
  }

  /**
   * Raw files are not supported.
   * @param macDir   Name of source directory.
   * @param installDir    Name of target directory.
   * @param pfa      If true, convert to PFA else convert to PFB.
   * @exception      Exception always.
   * @see #ConvMacFont(String, String, boolean)
   */
  private void onRaw(String macDir, String installDir, boolean pfa)
         throws Exception {

    throw new Exception("Not Yet Implemented: "+RAW);
  }

  /**
   * Pathway is not supported.
   * @param macDir   Name of source directory.
   * @param installDir    Name of target directory.
   * @param pfa      If true, convert to PFA else convert to PFB.
   * @exception      Exception always.
   * @see #ConvMacFont(String, String, boolean)
   */
  private void onPathway(String macDir, String installDir, boolean pfa)
         throws Exception {

    throw new Exception("Not Yet Implemented: "+PATHWAY);
  }

  /**
   * TCP is not supported.
   * @param macDir   Name of source directory.
   * @param installDir    Name of target directory.
   * @param pfa      If true, convert to PFA else convert to PFB.
   * @exception      Exception always.
   * @see #ConvMacFont(String, String, boolean)
   */
  private void onTCP(String macDir, String installDir, boolean pfa)
         throws Exception {

    throw new Exception("Not Yet Implemented: "+TCP);
  }

  /**
   * Go thru the directory and convert all non-hidden files to the
   * install directory.
   * @param path  Name of source directory.
   * @param installDir Name of target directory..
   * @param skip  Number of bytes to be skipped in the input file.
   * @param pfa   Convert to PFA or PFB style resourcefiles.
   * @exception   Exception, if any file could not be converted.
   */
  private void convertDirectory(String path, String installDir, 
            int skip, boolean pfa) throws Exception {

    int numberOfFonts = 0;
    int numberOfFailures = 0;

    ACFile dir = new ACFile(path);
    String[] dirList = dir.list();
    // Every non-hidden entry is attempted even after a failure. An empty directory converts
    // nothing and does not throw.
    for(int i=0; i < dirList.length; i++) {
      ACFile file = new ACFile(path, dirList[i]);
      if(!file.isHidden()) {
        try {
          convertFile(path + FSEP + dirList[i], 
                       installDir + FSEP + dirList[i],
                       skip, pfa);
          // Only files that converted without an exception are counted as fonts.
          numberOfFonts++;
        } catch(Exception e) {
          numberOfFailures++;
        }
      }
    }
    // The exception is thrown after the whole directory has been processed, and carries both
    // counts.
    if(numberOfFailures != 0) {
      String Message = getMessage("SomeFilesNotConverted", 
	new Object[]{ Integer.valueOf(numberOfFonts),  Integer.valueOf(numberOfFailures)});
      printLogMessage(Message);
      throw new Exception(Message);
    }
  }

  /**
   * Converts a Macintosh font to PFA or PFB printer fonts.
   * On failure the target file is deleted.
   * @param source  Source file-name.
   * @param target  Name of target file.
   * @param skip    Number of bytes to be skipped in the input file.
   * @param pfa     Convert to PFA or PFB style resourcefiles.
   * @exception     Exception.
   */
  private void convertFile(String source, String target, 
          int skip, boolean pfa) throws Exception{

    // The target is created, or truncated, as soon as the output stream opens, before any data is
    // checked.
    BufferedInputStream fin = new BufferedInputStream(
                           new FileInputStream(source));
    BufferedOutputStream fout = new BufferedOutputStream(
                           new FileOutputStream(target));
    printLogMessage("in : "+source);
    printLogMessage("out: "+target);
    // Discards the protocol header, so the stream starts at the first segment's 4-byte length
    // field.
    fin.skip(skip);
    try {
    if(pfa) PrinterFont.convertMacToPFA(fin, fout);
    else PrinterFont.convertMacToPFB(fin, fout);
    fout.close();
    fin.close();
    } catch(Exception x) {
      printLogMessage(x.getMessage());
      // Removes the partly written target, so a failed conversion leaves no font file behind.
      try {
        File f = new File(target);
        f.delete();
      } catch(Exception e) {}
      // Only the message of the original exception is passed on.
      throw new Exception(x.getMessage());
    }
  }

  /**
   * Check if a file or a directory exist.
   * @param path  Name of file or directory.
   * @return  True, if exist else false.
   */
  private boolean exists(String path) {
    return (new File(path)).exists();
  }

  /**
   * Check if the first regular file of the directory has PostScript data
   * at the given offset.
   * @param macDir  FilesDirectory (with fonts).
   * @param skip    Number of bytes to skip.
   * @return       Boolean true/false.
   * @exception    Exception.
   */
  private boolean isFirstFileOfType(String macDir, int skip)
      throws Exception {

    // Length and type fields in front of the segment data.
    final int SEGMENT_HEADER = 6;
    // In the Mac segment layout, the first ASCII segment's text starts right after its 4-byte
    // length and 2-byte type.
    final String TAG = "%!PS";
    String name = null;
    String list[] = getDirList(macDir);
    // Only the first non-hidden regular file is probed; subdirectories are skipped. With no such
    // file the probe returns false.
    for(int i=0; i < list.length; i++) {
      ACFile file = new ACFile(macDir, list[i]);
      if(file.isFile() && !file.isHidden()) {
        name = file.getAbsolutePath();
	break; 
      }
    }
    if(name != null) {
      return isFileOfProtocol(name, skip+SEGMENT_HEADER, TAG);
    }
    return(false);
  }

  /**
   * Check if a file contains a given TAG after skipping some bytes.
   * @param filename     Name of the file.
   * @param skip         Number of bytes to skip.
   * @param tag          Expected text.
   * @return       Boolean true/false.
   */
  private boolean isFileOfProtocol(String filename, 
                  int skip, String tag) {
    try {                  
      BufferedInputStream fin = new BufferedInputStream(
                      new FileInputStream(filename));
      fin.skip(skip);
      for(int i=0; i < tag.length(); i++) {
        // At end of file read() returns -1, which never equals a character, so a file shorter than
        // the offset plus tag gives false.
        if(tag.charAt(i) != fin.read()) return(false);
      }
    } catch (Exception x) {
      // Any I/O error counts as "not this protocol" rather than ending the auto-detection.
      return(false);
    }
    return(true);
  }

  /**
   * Get Directory list of a path.
   * @param path  Name of diretory.
   * @return      list of names.
   * @exception   Exception.
   */
  private String[] getDirList(String path) throws Exception {
    String[] dirList = (new File(path)).list();
    // File.list() returns null when the path is not a readable directory; this turns that into an
    // exception.
    if(dirList == null) {
      throw new Exception("Cannot read directory "+path);
    }
    return(dirList);
  }

  /**
   * Write the conversion tag to the logfile.
   * @param path    Name of the source directory.
   */
  private void setConverted(String path) {
    printLogMessage(CONVERTION_TAG);
  }

  /**
   * Check if directory has been converted.
   * Find finish-Tag in ConvMacFont.log.
   * @param path    Name of the directory containing the logfile.
   * @return boolean true, if directory already converted.
   */
  private boolean isConverted(String path) {
    String line;
    boolean isDefined = false;
    try {
      BufferedReader in = new BufferedReader(new FileReader(path + FSEP +
                                                       LOGFILENAME));
      while((line = in.readLine()) != null) {
        // A line starting with the tag marks the directory as converted. A missing or unreadable
        // log gives false.
        if(line.startsWith(CONVERTION_TAG)) return(true);
      }
    } catch (Exception x) {
    }
    return(isDefined);
  }

  /**
   * Create file ConvMacFont.log in the source-directory.
   * @param source    Name of the source.
   * @param target    Name of target.
   * @param protocol  Name of protocol.
   */
  private void createLogFile(String source, String target, String protocol) {
    try {
      String name = source + FSEP + LOGFILENAME;
      // Without append mode each run overwrites the previous log. Autoflush writes each println at
      // once.
      log_m = new PrintWriter(new FileOutputStream(name), true);
      log_m.println("# Logfile of ConvMacFont, Sample Corp");
      log_m.println("# "+"Version $Id: ConvMacFont.java,v 1.9 2017-02-21 13:25:46 jdoe Exp $");
      log_m.println("# Source  : "+source);
      log_m.println("# Install : "+target);
      log_m.println("# Protocol: "+protocol);
      log_m.println("# Date    : "+DateTime.getDate()+
                    " - "+DateTime.getTime());
      log_m.flush();
    } catch(IOException e) {
    }
  }

  /**
   * Write a message to the logfile, if it is open.
   * @param msg  Message.
   */
  private void printLogMessage(String msg) {
    if(log_m != null) {
      log_m.println(msg);
      log_m.flush();
    }
  }

  // Messagefile for locale specific messages.
  private static MessageCatalogue msgCat = new MessageCatalogue(
                "de.ralvimex.fonts",
                "ConvMacFont");

  /** Get a message from properietary MessageFile.
   * @param key  Key without class prefix.
   * @return message
   */
  protected static String getMessage(String key) {
    final String cname = "ConvMacFont";
    // Catalogue keys carry the class prefix, e.g. "SomeFilesNotConverted" becomes
    // "ConvMacFont.SomeFilesNotConverted".
    key = cname+"."+key;
    return(msgCat.getMessage(key));
  }

  /** Get a message from properietary MessageFile.
   * @param key   Key without class prefix.
   * @param args  Message arguments.
   * @return message
   */
  protected static String getMessage(String key, Object[] args) {
    final String cname = "ConvMacFont";
    key = cname+"."+key;
    return(msgCat.getMessage(key, args));
  }

  /**
   * Main. Convert a Macintosh Font to an Unix Printerfont.
   * @param args  Commandline arguments.
   */
  public static void main(String[] args) {

    // Exactly the first four arguments are used; extra ones are ignored.
    if(args.length < 4) {
      System.err.println("");
      System.err.println("ConvMacFont, (c) COPYRIGHT Sample Corp 2000.");
      System.err.println("$Id: ConvMacFont.java,v 1.9 2017-02-21 13:25:46 jdoe Exp $");
      System.err.println("Convert Macintosh to Unix font files.");
      System.err.println("usage: ConvMacFont <Netprotocol> " + 
                         "<-pfa|-pfb> <Mac-Font Dir> <Install-Dir>");
      System.err.println("<Netprotocol>:");
      System.err.println("\tnetatalk, helios, nfs, raw, totalnet, pathway" +
                         ", tcp or "+AUTO);
      System.err.println("");
      System.exit(1);
    }
    try {
      String protocol = args[0];
      // Any value other than "-pfa" selects PFB.
      boolean pfa = args[1].equals("-pfa");
      // The constructor performs the conversion; the instance is not used afterwards.
      ConvMacFont ps2p = new ConvMacFont(args[2], args[3], 
                                         protocol, pfa);
    } catch(Exception x) {
      System.err.println("Exception: "+x.getMessage());
      // Only the log file's name is printed; the log itself lives in the Mac font directory.
      System.err.println(ConvMacFont.getMessage("SeeLogFile", 
                         new Object[] {ConvMacFont.LOGFILENAME}));
      System.exit(1);
    }
    System.exit(0);
  }
}

/*
 * Reads a plugin file made of marker sections (info, version, parameters, code) and can rewrite
 * single parameter lines in place. The constructor parses the file in one pass. Syntax errors do
 * not escape; they only clear the valid flag. parse walks the lines and hands control to a section
 * parser, and the section parsers share line_m and lineNo_m with it. Each parameter remembers its
 * 1-based line number, so setParameterAt can later replace exactly that line through writeParams.
 */
package de.ralvimex.psfrontend;

import de.ralvimex.std.io.ACFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

public class Plugin
{
  private static final String BEGININFO = "%%BeginInfo";
  private static final String ENDINFO = "%%EndInfo";
  private static final String VERSION = "%%Version:";
  private static final String BEGINPARAM = "%%BeginParam";
  private static final String ENDPARAM = "%%EndParam";
  private static final String BEGINCODE = "%%BeginCode";
  private static final String ENDCODE = "%%EndCode";

  /**
   * Parameter definitions in file order, each paired with the line number it came from.
   */
  private Vector paramDefs_m = new Vector(10);
  private RandomAccessFile file_m;
  private Vector info_m = new Vector(10);
  private String version_m;
  private String code_m;
  private boolean valid_m;
  /**
   * Current line and running 1-based line counter, shared by parse and every section parser so
   * numbering stays continuous across sections.
   */
  private String line_m;
  private int lineNo_m;
  private String filename_m;

  public Plugin(String filename)
    throws IOException
  {
    filename_m = filename;
    // An IOException from opening the file reaches the caller, while any exception thrown during
    // parsing is caught below and only marks the plugin invalid.
    file_m = new RandomAccessFile(filename_m, "rw");

    lineNo_m = 0;
    try
    {
      parse();

      valid_m = true;
    }
    catch(Exception e)
    {
      valid_m = false;
    }
    finally
    {
      file_m.close();
    }
  }

  public boolean isValid()
  {
    return valid_m;
  }

  public int getParameterCount()
  {
    return paramDefs_m.size();
  }

  /**
   * Returns null instead of throwing when i is out of range.
   */
  public PluginParamDef getParameterAt(int i)
  {
    try
    {
      ParamDef def = (ParamDef)paramDefs_m.elementAt(i);

      return def.plugDef;
    }
    catch(Exception e) {}

    return null;
  }

  /**
   * Finds the parameter whose name matches and replaces it, keeping its original line number, then
   * rewrites that line on disk. It returns false when no name matches or the write fails. For
   * example, a match at index 2 of 4 breaks with i=2, so the check below sees i != 4 and returns
   * true.
   */
  public boolean setParameterAt(PluginParamDef plugDef)
  {
    ParamDef paraDef = (ParamDef)paramDefs_m.elementAt(0);
    int i=0;

    while(i<getParameterCount()){
      paraDef = (ParamDef)paramDefs_m.elementAt(i);

      if(!paraDef.plugDef.getName().equals(plugDef.getName())){
        i++;
      } else {
        ParamDef p = new ParamDef(plugDef,paraDef.startLine);
        paramDefs_m.removeElementAt(i);
        paramDefs_m.insertElementAt(p,i);

        if(!writeParams(p)) return false;
        break;
      }
    }

    if(i == getParameterCount()) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Copies the whole file line by line into a temporary file, substituting the stored line with
   * "/name value def", for example "/width 12 def". It then renames the copy over the original.
   * After each line it writes the first character of the platform line separator, encoding
   * everything as ISO-8859-1.
   */
  private boolean writeParams(ParamDef paraDef){
    try {
      char sep = System.getProperty("line.separator").charAt(0);
      File fin = new File(filename_m);
      RandomAccessFile file = new RandomAccessFile(fin,"r");

      String tempName = filename_m+".temporary";
      File fout = new File(tempName);
      FileOutputStream out = new FileOutputStream(fout);

      String line;
      int lineNo=0;

      while((line = file.readLine())!=null){
        lineNo++;
        // Counting starts at 1 exactly as in parse, so startLine addresses the same physical line.
        if(lineNo == paraDef.startLine) {
          out.write('/');
          out.write(paraDef.plugDef.getName().getBytes("ISO8859_1"));
          out.write(' ');

          out.write(paraDef.plugDef.getValue().getBytes("ISO8859_1"));

          out.write(" def".getBytes("ISO8859_1"));
          out.write(sep);
        }
        else {
          out.write(line.getBytes("ISO8859_1"));
          out.write(sep);
        }
      }

      file.close();
      out.close();
      boolean rename = fout.renameTo(fin);
      // When File.renameTo reports failure, ACFile.renameTo is tried instead, and the method still
      // returns true.
      if(!rename) {
        ACFile.renameTo(fout,fin);
      }
      return true;
    }
    catch(Exception e) {};

    return false;
  }

  public String getCode()
  {
    return code_m;
  }

  public Vector getInfo()
  {
    return info_m;
  }

  public String getVersion()
  {
    return version_m;
  }

  public String getFilename()
  {
    return filename_m;
  }

  private void parse()
    throws Exception
  {
    // Lines are trimmed before the marker tests, so indented start markers are recognised; lines
    // outside any section are ignored.
    while((line_m = file_m.readLine())!=null)
    {
      line_m = line_m.trim();
      lineNo_m++;

      if(line_m.startsWith(BEGININFO))
        parseInfo();
      else if(line_m.startsWith(VERSION))
        parseVersion();
      else if(line_m.startsWith(BEGINPARAM))
        parseParams();
      else if(line_m.startsWith(BEGINCODE))
        parseCode();
    }
  }

  private void parseVersion()
    throws Exception
  {
    version_m = line_m.substring(line_m.indexOf(VERSION) + VERSION.length()).trim();
  }

  /**
   * Collects every line starting with "/" until the end marker; other lines inside the section are
   * skipped. Reaching end of file first throws, which makes the plugin invalid.
   */
  private void parseParams()
    throws Exception
  {
    while((line_m = file_m.readLine()) != null)
    {
      line_m = line_m.trim();
      lineNo_m++;

      if(line_m.startsWith(ENDPARAM)) break;

      if(line_m.startsWith("/")) {
        PluginParamDef plugDef = getPluginParamDef(line_m);
        paramDefs_m.addElement(new ParamDef(plugDef,lineNo_m));
      }
    }
    if(line_m == null) throw new Exception();
  }

  /**
   * Splits "/name value ..." into name and value. For "/width 12 def", the first loop stops at the
   * space (i=6), giving name "width". Whitespace is skipped to i=7, and the value runs to the next
   * space, giving "12". A bare value with nothing after it (e.g. "/width 12") runs to the end of
   * the line and throws.
   */
  private PluginParamDef getPluginParamDef(String line)
    throws Exception
  {
    int i;

    for(i=0; i<line.length() && line.charAt(i) > ' '; i++);

    if(i == line.length()) throw new Exception();
    String name = line.substring(1, i);

    for(; i<line.length() && line.charAt(i) <= ' '; i++);

    String value;
    if(line.charAt(i) == '(') {
      value = getString(line.substring(i));
    } else {
      int j = i;
      for(; i<line.length() && line.charAt(i) > ' '; i++);
      if(i == line.length()) throw new Exception();

      value = line.substring(j,i);
    }

    int type = getTypeOfValue(value);

    return new PluginParamDef(name, type, value);
  }

  /**
   * Returns the prefix from the opening parenthesis up to its balancing close. For example,
   * "(Hello (x)) def" yields "(Hello (x))". If the parentheses never balance, i ends at the length
   * and the substring call throws.
   */
  private String getString(String line)
  {
    int i=0, count=0;

    for(; i<line.length(); i++) {
      if(line.charAt(i) == '(') count++;
      else if(line.charAt(i) == ')') {
	if(--count == 0) break;
      }
    }

    return line.substring(0, i+1);
  }

  /**
   * Classifies the value text. "(a)" has length 3 and is a char, and "(ab)" is a string.
   * "true"/"false" are boolean, and "42" (digits only) is an int. "3.14" (digits and dots) is
   * real, and anything else, such as "-1", throws.
   */
  private int getTypeOfValue(String value)
    throws Exception
  {
    int i=0;

    value.trim();

    if((value.charAt(0) == '(') && (value.charAt(value.length()-1) == ')')) {
      if(value.length() == 3) return PluginParamDef.TYPE_CHAR;
      else return PluginParamDef.TYPE_STRING;

    } else if(value.equals("true") || value.equals("false")) return PluginParamDef.TYPE_BOOL;

    else {

      for(i=0; i<value.length() && (value.charAt(i)>='0' && value.charAt(i)<='9'); i++);

      if(i == value.length()) return PluginParamDef.TYPE_INT;
      else {
	for(i=0; i<value.length() && ( (value.charAt(i)>='0' && value.charAt(i)<='9') ||
					value.charAt(i) == '.'); i++);
	if(i == value.length()) return PluginParamDef.TYPE_REAL;
      }
    }

    throw new Exception();
  }

  /**
   * Code lines are kept untrimmed and joined with the platform line separator. Because of this,
   * the end marker is only recognised at column 0.
   */
  private void parseCode()
    throws Exception
  {
    code_m = "";
    while((line_m = file_m.readLine())!=null)
    {
      lineNo_m++;

      if(line_m.startsWith(ENDCODE)) break;
      else {
	code_m += line_m;
	code_m += System.getProperty("line.separator");
      }
    }
    if(line_m == null) throw new Exception();
  }

  /**
   * Each info line loses all leading '%' characters, so "%% Author" becomes " Author". As with the
   * code section, the end marker must start the raw line.
   */
  private void parseInfo()
    throws Exception
  {
    info_m = new Vector(10);

    while((line_m = file_m.readLine()) != null)
    {
      lineNo_m++;

      if(line_m.startsWith(ENDINFO)) break;
      else
      {
        while(line_m.startsWith("%")) {
          line_m = line_m.substring(1);
        }
        info_m.addElement(line_m);
      }
    }
    if(line_m == null) throw new Exception();
  }

  /**
   * Command-line check: parses the given file and prints validity, version, code, info lines and
   * every parameter.
   */
  public static void main(String[] args)
  {
    if(args.length == 0)
    {
      System.err.println("\nusage: Plugin <plugin>");
      System.exit(1);
    }

    try
    {
      Plugin p = new Plugin(args[0]);
      System.out.println("valid?: " + String.valueOf(p.isValid()));
      System.out.println("\nversion: " + p.getVersion());
      System.out.println("\ncode: " + p.getCode());
      System.out.println("\ninfo: ");

      Enumeration e = p.getInfo().elements();
      while(e.hasMoreElements()) System.out.println((String)e.nextElement());

      System.out.println("\nparameter: ");
      for(int i=0; i<p.getParameterCount(); i++)
        System.out.println(p.getParameterAt(i).toString());

    } catch(Exception e) { System.err.println("can't read plugin " + args[0]); }

    System.exit(0);
  }
}

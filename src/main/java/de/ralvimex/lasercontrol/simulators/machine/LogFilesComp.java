/*
 * Compares two text logs line by line and prints each entry as found in the first file only (" 1
 * "), in the second only (" 2   "), or in both ("1=2  " or "1=2! "). main builds the command-line
 * parser, parseOptions stores and checks both paths, and doIt walks file1 while searching forward
 * in file2. searchContent looks ahead in file2 from a mark and rewinds to it, so that doIt can
 * replay the skipped lines as entries found only in file2. Stepper lines are ignored, and
 * in-signal lines of file1 never start a search. Any failure goes through showError, which ends
 * the process.
 */
package de.ralvimex.lasercontrol.simulators.machine;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.clp.CommandLineParserMissingArgumentException;
import de.ralvimex.std.clp.CommandLineParserUnknownOptionException;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogFilesComp
{
  /**
   * Lines containing either stepper marker are skipped in file1 and are never reported as extra
   * lines of file2 inside the replay loop.
   */
  private static final String ADVANCE_STEPPER  = "ADVANCE_STEPPER";

  private static final String FOCUS_STEPPER    = "FOCUS_STEPPER";
  
  /**
   * Compared against the first word of a line's content; such entries in file1 do not start a
   * search, and such lines in file2 are not reported while replaying up to a match.
   */
  private static final String IN_SIGNAL       = "InSignal";

  private static final String CHAR_SPACE       = " ";
  
  
  /**
   * Both paths are set by parseOptions and read by doIt, so parseOptions must run first.
   */
  private String file1;
  private String file2;
  
     
  public static void main(
    String[] args)
  {
    LogFilesComp lfc = new LogFilesComp();

    CommandLineParser clp = lfc.createCommandLineParser();    
    try
    {
      clp.parse(args);
      lfc.parseOptions(clp, args);
      
      // doIt leaves through showError with status 1 on any read or parse failure, so "ok" and exit
      // status 0 are reached only after a complete comparison.
      lfc.doIt();
    
      lfc.showMessage("ok");      
      System.exit(0);
    }
    catch (CommandLineParserUnknownOptionException unknownOptionException)
    {
      lfc.showMessage(unknownOptionException.getMessage());
      clp.printUsage("startJava LogFilesComp");
    }
    catch (CommandLineParserMissingArgumentException missingArgumentException)
    {
      lfc.showMessage(missingArgumentException.getMessage());
      clp.printUsage("startJava LogFilesComp");
    }
    catch (CommandLineParserWrongArgumentTypeException wrongArgumentTypeException)
    {
      lfc.showMessage(wrongArgumentTypeException.getMessage());
      clp.printUsage("startJava LogFilesComp");
    }
    catch (CommandLineParserException parserException)
    {
      lfc.showMessage(parserException.getMessage());
      clp.printUsage("startJava LogFilesComp");
    }

    // Reached only when one of the parser exceptions above was caught.
    System.exit(1);
  }
  
  private void doIt()
  {   
    try
    {
      File file = new File(file2);
      InputStreamReader isr1 = new InputStreamReader(new FileInputStream(file1));
      BufferedReader br1 = new BufferedReader(isr1);
      InputStreamReader isr2 = new InputStreamReader(new FileInputStream(file));
      BufferedReader br2 = new BufferedReader(isr2);

      int millisPrev = 0;
      // ready() stops the loop once the reader has no more input available, not only at a null
      // readLine.
      while (br1.ready())
      {
        String line1 = br1.readLine();
        if(   (line1 != null)
           && !line1.isEmpty()
           && !line1.contains(ADVANCE_STEPPER)
           && !line1.contains(FOCUS_STEPPER) )
        {
          // Fixed layout: characters 1 to 6 hold the millisecond count and the content starts at
          // index 9, so "<   120> Foo bar" yields 120 and "Foo bar"; a line shorter than 7
          // characters throws StringIndexOutOfBoundsException, which is not caught here.
          int millis = Integer.parseInt(line1.substring(1,7).trim());
          String content = line1.substring(9).trim();
          String fields[] = content.split(CHAR_SPACE);
          
          if(fields[0].equals(IN_SIGNAL))
          {
            millisPrev += millis;
          }
          else
          {
            millisPrev = 0;
            // The mark lets searchContent read ahead and rewind; its limit is file2's length, so a
            // scan to the end of file2 can still be reset.
            br2.mark((int)file.length());
            // Returns the 1-based count of file2 lines read from the mark up to and including the
            // match, or 0 if there is none; either way br2 is back at the mark.
            final int lineNumber = searchContent(content, br2);
            switch (lineNumber)
            {
            // Not found: the entry exists only in file1, and file2's position is left unchanged.
            case 0:
              showMessage(" 1   " + content);
              break;
            default:
              int line = 0;
              // Replays file2 from the mark; with file1 "A" and file2 "X, A", searchContent
              // returns 2, so X is read first and reported, then A is read and the loop breaks.
              while (br2.ready())
              {
                line++;
                String line2 = br2.readLine();
                // The matched line is consumed here without being printed; it is reported once
                // below as "1=2  ".
                if(line == lineNumber)
                  break;
                if(   !line2.isEmpty()
                    && !line2.contains(IN_SIGNAL)
                    && !line2.contains(ADVANCE_STEPPER)
                    && !line2.contains(FOCUS_STEPPER) )
                {
                  boolean msgDone = false;
                  
                  String content2 = line2.substring(9).trim();                  
                  // Peeks at the next file1 line: if its content equals this extra file2 line,
                  // both are reported together and file1 moves past it; otherwise the reset lets
                  // the outer loop read that line again.
                  if(br1.ready())
                  {
                    br1.mark((int)file.length());
                    line1 = br1.readLine();
                    if(   (line1 != null)
                       && !line1.isEmpty() )
                    {
                      String contentTmp = line1.substring(9).trim();
                      if(content2.equals(contentTmp))
                      {
                        showMessage("1=2! " + contentTmp);
                        msgDone = true;
                      }
                      else
                      {
                        br1.reset();
                      }
                    }
                  }
                  if(!msgDone)
                    showMessage(" 2   " + content2);                  
                }
              }
              showMessage("1=2  " + content);
              break;
            }
          }
        }
      }
      // Whatever remains in file2 after file1 ends is reported as only in file2; this tail is not
      // filtered for stepper or in-signal lines.
      while (br2.ready())
      {
        String line2 = br2.readLine();
        if(   (line2 != null)
            && !line2.isEmpty() )
          showMessage(" 2   " + line2.substring(9).trim());
      }
    
      br1.close();
      br2.close();
    }
    catch (FileNotFoundException fileNotFoundException)
    {
      showError(fileNotFoundException, "file not found");
    }
    catch (IOException ioException)
    {
      showError(ioException, "IOException");
    }  
    catch (NumberFormatException numberFormatException)
    {
      showError(numberFormatException, "Invalid milliseconds value");
    }
  }
  
  /**
   * Scans forward from br2's current position and counts every line read, including empty ones, so
   * the count matches the replay loop in doIt.
   */
  private int searchContent(
    final String contentIn, 
    final BufferedReader br2)
  throws IOException
  {
    int rc = 0;
    int millisPrev = 0;
    while (br2.ready())
    {
      rc++;
      String line2 = br2.readLine();
      if ((line2 != null) && !line2.isEmpty())
      {
        // Every non-empty line is parsed, stepper lines included; a malformed millisecond field
        // throws NumberFormatException, which ends the run through doIt's handler.
        int millis = Integer.parseInt(line2.substring(1, 7).trim());
        String content = line2.substring(9).trim();
        String fields[] = content.split(CHAR_SPACE);

        if (fields[0].equals(IN_SIGNAL))
        {
          millisPrev += millis;
        }
        else
        {
          millisPrev = 0;
          if(contentIn.equals(content))
          {
            // Rewinding on both the found and the not-found path leaves br2 at the mark set by
            // doIt.
            br2.reset();
            return rc;
          }
        }
      }        
    }
    br2.reset();
    return 0;
  }
  
  /**
   * Declares the two options, each taking a String value.
   */
  private CommandLineParser createCommandLineParser()
  {
    CommandLineParser clp = new CommandLineParser();
    clp.put("file1",   "first file to compare",  String.class, "file1");
    clp.put("file2",   "second file to compare", String.class, "file2");
    return clp;
  }
  
  private void parseOptions(
    CommandLineParser clp,
    String[] args)
  throws CommandLineParserException
  {
    // After reading both paths, each file is checked for existence and readability; showError ends
    // the process on the first one that fails.
    file1 = (String)clp.get("file1");
    file2 = (String)clp.get("file2");

    File f = new File(file1);
    if(   (!f.exists()) 
       || (!f.canRead()) )
    {
      showError(null, "file '" + file1 + "' cannot be read");
    }
    f = new File(file2);
    if(   (!f.exists()) 
       || (!f.canRead()) )
    {
      showError(null, "file '" + file2 + "' cannot be read");
    }
  }
  
  private void showMessage(
    final String s)
  {
    System.out.println(s);
  }
  
  /**
   * Prints the exception, then the text, each only if non-null, and always exits with status 1, so
   * callers never continue after it.
   */
  private void showError(
    final Exception e, 
    final String s)
  {
    if (e != null)
    {
      System.err.println(e);
    }
    if (s != null)
    {
      System.err.println(s);
    }
    System.exit(1);
  }
  
}

/*
 * Extracts a PostScript dictionary from a process's error output and exposes it as a
 * JawsParameterDictionary. DictInputStream filters the raw stream down to the characters of the
 * lines between the begin and end marker lines, PSParser reads one object from that filtered
 * stream, and the result is kept in dict_m. getDictionary reads dict_m, so parseErrorStream must
 * have succeeded before it is called.
 */
package de.ralvimex.std.ps;

import de.ralvimex.std.io.IOUtility;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Enumeration;

/**
 * Parses the info dictionary from the error output of JawsWrapper.
 */

public class QueryVersionOutputParser extends JawsWrapperOutputParser
{
    /**
     * Set only by a successful parseDictionary; it stays null otherwise.
     */
    private PSDict dict_m;
    
    /**
     * accesses the error stream of given (already executed) JawsWrapper-process 
     * and samples the dictionary
     */
    public int parseErrorStream(InputStream err)
    throws IOException
    {
        DictInputStream in = new DictInputStream(err);
        return parseDictionary(in);
    }
    
    /**
     * Returns 0 on success. Any object other than a dictionary is printed to stderr and reported
     * as an IOException, and parser errors are rethrown as IOException with the same message, so
     * callers only have to handle IOException.
     */
    protected int parseDictionary(DictInputStream in)
    throws IOException
    {
        PSParser    parser  = new PSParser(in, "ISO8859_1");
        
        try
        {
            PSObject psObj = parser.parseObject();
            if (!(psObj instanceof PSDict))
            {
                System.err.println("psObj: " + psObj.toString());
                throw new IOException("TypeNotPSDict");
            }
            
            dict_m = (PSDict) psObj;
            return(0);
        }
        catch(ParseException pe)
        {
            throw new IOException(pe.getMessage());
        }
    }
    
    /**
     * Input stream that only delivers the lines between the
     * "infodict: begin" and "infodict: end" markers.
     */
    static class DictInputStream extends InputStream
    {
        /**
         * States of the filter: before the begin marker, inside the dictionary, and after the end
         * marker.
         */
        private final int DEFAULT       = 0;
        private final int DICT_START    = 1;
        private final int DICT_END      = 2;
        
        private final String STARTPATTERN   = "infodict: begin";
        private final String ENDPATTERN     = "infodict: end"  ;
        
        private InputStream inStream_m  ;
        private int status_m            = DEFAULT;
        /**
         * Starting at MAX_VALUE forces the first read to load a line.
         */
        private int count_m             = Integer.MAX_VALUE;
        private String line_m           = "";
        
        
        /**
         * constructor
         * @param err   stderr of the jaws-process
         */
        public DictInputStream(InputStream err)
        {
            inStream_m = err;
        }
        
        /**
         * read one character
         */
        public int read()
        throws IOException
        {
            if (status_m == DICT_END)
                return( -1);
            
            // A new line is fetched once every character of the current one has been returned.
            // Line terminators are never delivered, so the last character of one line is followed
            // directly by the first character of the next.
            if ((line_m == null) || (count_m >= line_m.length()))
            {
                while (true)
                {
                    line_m = IOUtility.readLine(inStream_m);
                    // throw away empty lines
                    while (line_m != null && line_m.length() == 0)
                        line_m = IOUtility.readLine(inStream_m);
                    
                    if (line_m == null)
                    {
                        return( -1);
                    }
                    
                    // The marker line itself is dropped, even if it holds other text.
                    if (line_m.indexOf(STARTPATTERN) != -1)
                    {
                        status_m = DICT_START;
                        continue;
                    }
                    else if (line_m.indexOf(ENDPATTERN) != -1)
                    {
                        // Once the end marker is seen, every later read returns -1 without
                        // touching the underlying stream.
                        status_m = DICT_END;
                        return( -1);
                    }
                    else if (status_m == DICT_START)
                    {
                        // Reached only inside the markers; lines read before the begin marker fall
                        // through, and the loop reads on.
                        count_m = 0;
                        return(line_m.charAt(count_m++));
                    }
                    // else: jump to the next line
                }
            }
            return(line_m.charAt(count_m++));
        }
    }
    
      /**
       * @return the parsed dictionary as a JawsParameterDictionary
       */
    public JawsParameterDictionary getDictionary()
    {
        // Builds a fresh dictionary on each call by copying every key and value pair from dict_m.
        JawsParameterDictionary d = new JawsParameterDictionary();
        Enumeration keys = dict_m.keys();
        while (keys.hasMoreElements())
        {
            PSObject key = (PSObject) keys.nextElement();
            PSObject val = dict_m.get(key);
            d.put(key, val);
        }
        
        return(d);
    }
}

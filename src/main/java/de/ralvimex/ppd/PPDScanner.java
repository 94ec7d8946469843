package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;
import java.io.LineNumberReader;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 *  PPDScanner holds all low level functions for the PPDParser.
 */
public class PPDScanner implements PPD_Constants
{
    private static String rcsID = "$Id: PPDScanner.java,v 1.18 2017-02-21 13:25:46 hz Exp $";
    protected static final boolean classTrace = true;
    private final LineNumberReader reader;
    private final PPD_Mediator mediator;
    /**
     * Holds a keyword read ahead by getQuotedValue or getInvocationValue while looking for "End".
     * The next getKeyword call returns it once instead of reading.
     */
    private String lastKeyword = null;
    private boolean lastKeywordFound = false;

    /**
     *  Set from getChar() in case we reached the end of the stream.
     */
    public boolean isEOF;

    /**
     *  Constructor.
     * @param r reader for a PPD file
	 * @param mediator Object to have access to the PPDExceptionInterface that handles the exceptions.
     */
    public PPDScanner ( LineNumberReader r, PPD_Mediator mediator)
    {
        reader = r;
		this.mediator = mediator;
    }

    /**
     *  Returns a reference to the LineNumberReader.
     */
    public LineNumberReader getReader()
    {
        return (reader);
    }

	/**
	 * Returns the ErrorHandler used by the Scanner where all the errors are reported.
	 *
	 * @return ErrorHandler used by the Scanner
	 */
	public PPDExceptionInterface getErrorHandler()
	{
		return (mediator.getErrorHandler());
	}

    /**
     *  This method is the lowest level wrapper to read a character from PPD input stream.
     * @return  Next character of the PPD input stream.
     * @exception  IOException  Throws IOException of LineNumberReader.read.
     * @see  java.io.LineNumberReader
     */
    private synchronized char getChar() throws IOException
    {
        final boolean methodTrace = classTrace;
        Trace.methodIn (methodTrace, "PPDScanner.getChar");
        // LineNumberReader.read turns CR, LF and CR LF into a single '\n' and counts the line, so
        // callers see one terminator per line.
        int i = reader.read();

        isEOF = (i == -1);
        Trace.traceln (methodTrace, "isEOF", isEOF);
        Trace.methodOut (methodTrace, "PPDScanner.getChar");
        // At end of stream, -1 is cast to the char 0xFFFF. Callers must test isEOF, not the
        // returned char.
        return (char)i;
    }

    /**
     *  Skip to new line (omits resting characters of current line).
     * @exception  IOException  Throws IOException of readLine.
     * @see  java.io.LineNumberReader
     */
    public synchronized void skipLine() throws java.io.IOException
    {
        Trace.methodIn("PPDScanner.skipLine");
        // Consumes the rest of the line including its terminator, so the line count advances.
        reader.readLine();
        Trace.methodOut("PPDScanner.skipLine");
    }

    /**
     * Number of the lines of original text
     */
    public int getLineNumber()
    {
        final boolean methodTrace = false;

        Trace.methodIn(methodTrace, "PPDScanner.getLineNumber");
        Trace.traceln(methodTrace, "reader.getLineNumber ()", reader.getLineNumber());
        Trace.methodOut(methodTrace, "PPDScanner.getLineNumber");
        return reader.getLineNumber();
    }

    /**
     * Skips all whitespace and tabulators.
     * @exception IOException Signals a general I/O error
     * @see java.io.Reader
     */
    private synchronized void skipSpaces() throws java.io.IOException
    {
        final boolean methodTrace = false;

        Trace.methodIn(methodTrace, "PPDScanner.skipSpaces");
        char c;

        do
        {
            // Marking before every read lets the reset below push back only the first non-blank
            // char. Line terminators are not blanks here, so skipping never crosses a line.
            reader.mark(1);
            c = getChar();
        }
        while (!isEOF && (Character.getType(c) == Character.SPACE_SEPARATOR || c == (char)9));

        // Also runs at end of stream. isEOF stays true and the next read sees the end again.
        reader.reset();
        Trace.methodOut(methodTrace, "PPDScanner.skipSpaces");
    }

	/**
     *  Get Keywords.
     * <PRE>
     * Keyword         : MainKeyword
     *                 | MainKeyword OptionKey
     * </PRE>
     * @param startOfLine - Set this to <CODE>true</CODE> to search for the next
     *      keyword from the current position, skipping comment lines (*%).
     * @return  The keyword without the leading asterisk (*) and without
     * the trailing colon (:).
     * @throws IOException If the IO fails
     * @throws PPDException Syntax error of the keyword
     * @exception  IOException  Triggered by the reader object
     * @exception  PPDException Triggered in case of a syntax error of the keyword
     */
    public synchronized String getKeyword ( boolean startOfLine ) throws java.io.IOException, PPDException
    {
        final boolean methodTrace = classTrace;
        Trace.methodIn(methodTrace, "PPDScanner.getKeyword");
        StringBuffer s = new StringBuffer (64);
        boolean inKeyword = false;

        // The read-ahead keyword is returned only once, without touching the reader or startOfLine
        // handling.
        if (lastKeywordFound)
        {
           lastKeywordFound = false;
           Trace.methodOut("PPDScanner.getKeyword");
           return(lastKeyword);
        }
        if (startOfLine)
        {
            char c;

            // Discards everything up to the next '*', so text between keywords is skipped
            // silently.
            while (true)
            {
                c = getChar();
                // Reaching the end before any '*' is not an error here; an empty string is
                // returned.
                if (isEOF)
                {
                    Trace.methodOut("PPDScanner.getKeyword");
                    return(s.toString());
                }
                if (c == '*')
                {
                    // The mark is set after the '*', so reset pushes back only the char that
                    // follows it.
                    reader.mark(1);
                    char d = getChar();
                    if (isEOF)
                    {
                      mediator.getErrorHandler().handlePPDException(
                        new PPDEOFException("ppderror.eof", getLineNumber()));
                      break;
                    }
                    // "*%" starts a comment line, which is skipped whole before the search goes
                    // on.
                    if (d == '%')
                    {
                      skipLine();
                      continue;
                    }
                    reader.reset();
                    break;
                }
            }
        }
        else
        {
            skipSpaces();
            if (isEOF)
            {
              mediator.getErrorHandler().handlePPDException(
                new PPDEOFException("ppderror.eof", getLineNumber()));
            }
            reader.mark(1);
            char c1 = getChar();
            if (isEOF)
            {
              mediator.getErrorHandler().handlePPDException(
                new PPDEOFException("ppderror.eof", getLineNumber()));
            }
            if (c1 != '*')
            {
              mediator.getErrorHandler().handlePPDException(
                new PPDIllegalCharException("ppderror.illegalCharInstead",
                  getLineNumber(), new Object[] { (new Character(c1)).toString(),
                  Integer.valueOf(c1), "*" }));
              // The non-'*' char is pushed back and becomes the first char of the keyword.
              reader.reset();
            }
        }
        char c;
        while (true)
        {
          c = getChar();
          if (isEOF)
          {
            mediator.getErrorHandler().handlePPDException(
              new PPDEOFException("ppderror.eof", getLineNumber()));
            break;
          }
          // The colon is consumed but not part of the result.
          if (c == ':') break;
          if (Character.isWhitespace(c))
          {
            // Whitespace ends the keyword. The next char is peeked to catch a space before the
            // colon. Example: "*Key :" returns "Key", consumes the colon and reports the space.
            reader.mark(2);
            char d = getChar();
            if (d == ':')
            {
              mediator.getErrorHandler().handlePPDException(
                new PPDIllegalSpaceException("ppderror.notAllowedInKeyword",
                  getLineNumber(), new Object[] { Integer.valueOf(c) }));
            }
            else
            {
              reader.reset();
            }
            // The whitespace itself is consumed in both cases.
            break;
          }
          // A '/' is reported, but it lies within '!'..'~', so it is still appended below.
          if (c == '/')
          {
            mediator.getErrorHandler().handlePPDException(
              new PPDIllegalCharException("ppderror.illegalChar", getLineNumber(),
                new Object[] { (new Character(c)).toString(), Integer.valueOf(c), "Keyword"})
                );
          }
          // Chars outside printable ASCII '!'..'~' are reported and left out of the keyword.
          if (c < '!' || c > '~')
          {
            mediator.getErrorHandler().handlePPDException(
              new PPDIllegalCharException("ppderror.illegalChar", getLineNumber(),
                new Object[] { (new Character(c)).toString(), Integer.valueOf(c), "Keyword"})
                );
          }
          else
          {
            s.append(c);
          }
        }

        Trace.traceln("s", s);
        Trace.methodOut("PPDScanner.getKeyword");
        return (s.toString());
    }

	/**
     *  This method reads an keyword and fetches the translation if available.
     * @param startOfLine - Set this to <CODE>true</CODE> to search for the next
     *      keyword from the current position, skipping comment lines (*%).
     * @return  PPDString object with the keyword as the value and the
     *      translation string (if available).
     * @throws IOException If the IO fails
     * @throws PPDException Syntax error of the keyword/translation pair
     * @see  PPDString
     * @exception  IOException  Triggered by the reader object
     * @exception  PPDException Triggered in case of a translation is
     *    defined, but has a syntax error.
     */
    public synchronized PPDString getKeywordTranslated ( boolean startOfLine ) throws java.io.IOException, PPDException
    {
        final boolean methodTrace = classTrace;
        Trace.methodIn(methodTrace, "PPDScanner.getKeywordTranslated");
        PPDString ps = new PPDString();
        StringBuffer s = new StringBuffer(64);
        boolean translationFound = false;
        boolean inKeyword = false;

        // Clears any read-ahead keyword, which is then lost if this method runs instead of
        // getKeyword.
        lastKeywordFound = false;
        if (startOfLine)
        {
            char c;
            while (true)
            {
                c = getChar();
                if (isEOF)
                {
                    Trace.methodOut("PPDScanner.getKeywordTranslated");
                    return(ps);
                }
                if (c == '*')
                {
                    reader.mark(1);
                    char d = getChar();
                    if (isEOF)
                    {
                      mediator.getErrorHandler().handlePPDException(
                        new PPDEOFException("ppderror.eof", getLineNumber()));
                      break;
                    }
                    if (d == '%')
                    {
                      skipLine();
                      continue;
                    }
                    reader.reset();
                    break;
                }
            }
        }
        else
        {
          skipSpaces();
          if (isEOF)
          {
            mediator.getErrorHandler().handlePPDException(
              new PPDEOFException("ppderror.eof", getLineNumber()));
          }
          char c1 = getChar();
          if (isEOF)
          {
            mediator.getErrorHandler().handlePPDException(
              new PPDEOFException("ppderror.eof", getLineNumber()));
          }
          // Unlike getKeyword, the wrong char is not pushed back and is not part of the keyword.
          if (c1 != '*')
          {
            mediator.getErrorHandler().handlePPDException(
              new PPDIllegalCharException("ppderror.illegalCharInstead",
                getLineNumber(), new Object[] { (new Character(c1)).toString(),
                Integer.valueOf(c1), "*" }));
          }
        }
        char c;
        while (true)
        {
          c = getChar();
          if (isEOF)
          {
            mediator.getErrorHandler().handlePPDException(
              new PPDEOFException("ppderror.eof", getLineNumber()));
            break;
          }
          // Before the '/' any whitespace is reported. The char after it decides what follows: '/'
          // starts the translation, ':' ends the keyword, and anything else is read on with the
          // whitespace dropped.
          if ((!translationFound) && Character.isWhitespace(c))
          {
            mediator.getErrorHandler().handlePPDException(
              new PPDIllegalSpaceException("ppderror.notAllowedInKeyword",
                getLineNumber(), new Object[] { Integer.valueOf(c) }));
            reader.mark(2);
            char d = getChar();
            if (isEOF)
            {
              mediator.getErrorHandler().handlePPDException(
                new PPDEOFException("ppderror.eof", getLineNumber()));
              break;
            }
            if (d == '/')
            {
              ps.value = s.toString();
              s = new StringBuffer();
              translationFound = true;
              continue;
            }

            if (d != ':')
            {
              reader.reset();
              continue;
            }
            break;
          }
          if (c == ':')
          {
            break;
          }
          // Only the first '/' splits value from translation; later ones stay in the translation
          // text.
          if (c == '/' && !translationFound)
          {
            ps.value = s.toString();
            s = new StringBuffer();
            translationFound = true;
            continue;
          }
          // A non-printable keyword char is reported but still appended.
          if (!translationFound && (c < '!' || c > '~'))
          {
            mediator.getErrorHandler().handlePPDException(
              new PPDIllegalCharException("ppderror.illegalChar", getLineNumber(),
                new Object []
                  { (new Character(c)).toString(), Integer.valueOf(c), "Keyword" })
                );
          }
          s.append(c);
        }
        // Example: "*PageSize/Page Size:" gives value "PageSize", translation "Page Size". With no
        // '/', e.g. "*PageSize:", the translation is the translated keyword text itself.
        if (!translationFound)
        {
          ps.value = s.toString();
        }
        ps.translation = translateQuotedValue(s.toString());
        Trace.traceln("ps", s);
        Trace.methodOut("PPDScanner.getKeywordTranslated");
        return(ps);
    }

	/**
     *  Get Option Keys.
     * @param colonTerminated Set to <CODE>true</CODE> if Optionkey is terminated with colon (:)
     * @param ignoreEOF Set to <CODE>true</CODE> to ignore the <CODE>isEOF</CODE> flag and return the data read so far.
     * @return  PPDString object with the option key as the value and the
     *      translation string (if available).
     * @throws IOException If the IO fails
     * @throws PPDException Syntax error of the keyword/translation pair
     * @exception  IOException  Triggered by the reader object
     * @exception  PPDException Triggered in case of a translation is
     *    defined, but has a syntax error.
     * @see  PPDString
     */
    public synchronized PPDString getOptionKey ( boolean colonTerminated, boolean ignoreEOF ) throws java.io.IOException, PPDException
    {
        final boolean methodTrace = classTrace;
        Trace.methodIn(methodTrace, "PPDScanner.getOptionKey(boolean,boolean)");
        PPDString ps = new PPDString();
        StringBuffer s = new StringBuffer(64);
        boolean translationFound = false;
        // Taken before skipping blanks, so a later rise in the line count shows a line terminator
        // was read.
        int line = getLineNumber();

        skipSpaces();
        if (isEOF)
        {
          mediator.getErrorHandler().handlePPDException(
            new PPDEOFException("ppderror.eof", getLineNumber()));
        }
        char c;
        while (true)
        {
          c = getChar();
          Trace.traceln(methodTrace, "c", c);
          Trace.traceln(methodTrace, "s", s);
          if (isEOF)
          {
            // With ignoreEOF the key read so far is returned without an error.
            if (!ignoreEOF)
            {
              mediator.getErrorHandler().handlePPDException(
                new PPDEOFException("ppderror.eof", getLineNumber()));
            }
            break;
          }
          // Before the translation, whitespace ends the key. The one exception is a following '/',
          // which is reported and still starts the translation.
          if ((!translationFound) && Character.isWhitespace(c))
          {
            reader.mark(2);
            char d = getChar();
            Trace.traceln(methodTrace, "d", d);
            if (!isEOF)
            {
              if (d == '/')
              {
                mediator.getErrorHandler().handlePPDException(
                    new PPDIllegalSpaceException(
                    "ppderror.notAllowedInOptionKey", getLineNumber(), new Object[] { Integer.valueOf(c) })
                    );
                ps.value = s.toString();
                s = new StringBuffer();
                translationFound = true;
                continue;
              }
              // A colon right after the space is consumed and reported; any other char is pushed
              // back.
              if (colonTerminated && d == ':')
              {
                mediator.getErrorHandler().handlePPDException(
                    new PPDIllegalSpaceException(
                    "ppderror.notAllowedInOptionKey", getLineNumber(), new Object[] { Integer.valueOf(c) })
                    );
              }
              else
              {
                reader.reset();
              }
            }
            break;
          }
          else
          {
            if (!colonTerminated || c != ':')
            {
              // '/' splits value and translation only for colon-terminated keys. Otherwise it
              // stays part of the key.
              if (colonTerminated && (c == '/') && !translationFound)
              {
                ps.value = s.toString();
                s = new StringBuffer();
                translationFound = true;
                continue;
              }
              // Once a line terminator has been read the key ends; the terminator is not kept.
              if (getLineNumber() <= line)
              {
                // A non-printable char before the translation is reported and ends the key without
                // being appended.
                if (!translationFound && (c < '!' || c > '~'))
                {
                  mediator.getErrorHandler().handlePPDException(
                    new PPDIllegalCharException("ppderror.illegalChar", getLineNumber(),
                      new Object[]
                        { (new Character(c)).toString(), Integer.valueOf(c), "OptionKey"}));
                  break;
                }
                s.append(c);
                continue;
              }
              else
              {
                break;
              }
            }
            else
            {
              break;
            }
          }
        }
        // Example, colon-terminated: "Letter/US Letter:" gives value "Letter", translation "US
        // Letter".
        if (!translationFound)
        {
          ps.value = s.toString();
        }
        ps.translation = translateQuotedValue(s.toString());
        Trace.traceln("ps", ps);
        Trace.methodOut("PPDScanner.getOptionKey(boolean,boolean)");
        return(ps);
    }

	/**
     * Calls getOptionKey(colonTerminated, false)
     * @param colonTerminated Set to <CODE>true</CODE> if Optionkey is terminated with colon (:)
     * @return  PPDString object with the option key as the value and the
     *      translation string (if available).
     * @throws IOException If the IO fails
     * @throws PPDException Syntax error of the keyword/translation pair
     * @see  PPDString
     * @see de.ralvimex.ppd.PPDScanner#getOptionKey(boolean colonTerminated, boolean ignoreEOF)
     */
    public synchronized PPDString getOptionKey(boolean colonTerminated) throws java.io.IOException, PPDException
    {
      return(getOptionKey(colonTerminated, false));
    }

    /**
     *  This method reads a quoted value from PPD.
     * @return  String with the value read.
     * @throws IOException If the IO fails
     * @throws PPDException Syntax error of the keyword/translation pair
     * @exception  IOException  Triggered by the reader object
     * @exception  PPDException Triggered in case of a syntax error.
     */
    public synchronized String getQuotedValue() throws java.io.IOException, PPDException
    {
        Trace.methodIn("PPDScanner.getQuotedValue");
        StringBuffer s = new StringBuffer(128);
        boolean angleIsOpen = false;
        boolean isQuoteTerminated = true;
        // Line before reading, used below to tell whether the value spanned several lines.
        int line = reader.getLineNumber();

        skipSpaces();
        if (isEOF)
        {
          mediator.getErrorHandler().handlePPDException(
            new PPDEOFException("ppderror.eof", getLineNumber()));
        }
        reader.mark(1);
        char c = getChar();

        // Without an opening quote the char is pushed back and the value is read unquoted, up to
        // the next whitespace.
        if (c != '"')
        {
          mediator.getErrorHandler().handlePPDException(
            new PPDIllegalCharException("ppderror.illegalCharInstead",
              getLineNumber(), new Object[] { (new Character(c)).toString(),
              Integer.valueOf(c), "\"" }));
          isQuoteTerminated = false;
          reader.reset();
        }
        do
        {
          reader.mark(1);
          c = getChar();
          // An open quote at the end is reported below as a missing *End.
          if (isEOF)
          {
            break;
          }
          // Angle brackets must alternate; nesting or a stray '>' is reported. The brackets stay
          // in the result, since hex is not translated here.
          if (c == '>')
          {
            if (angleIsOpen)
            {
              angleIsOpen = false;
            }
            else
            {
              mediator.getErrorHandler().handlePPDException(
                new PPDSyntaxException("ppderror.missingChar",
                 getLineNumber(), new Object[] { "<" }));
            }
          }
          if (c == '<')
          {
            if (angleIsOpen)
            {
              mediator.getErrorHandler().handlePPDException(
              new PPDSyntaxException("ppderror.missingChar",
                getLineNumber(), new Object[] { ">" }));
            }
            else
            {
              angleIsOpen = true;
            }
          }
          // An unquoted value ends at whitespace, which is pushed back for the next read.
          if (!isQuoteTerminated && Character.isWhitespace(c))
          {
            reader.reset();
            break;
          }
          // The closing quote is consumed but not kept; anything after it on the line is left
          // unread.
          if (c != '"')
          {
            s.append(c);
          }
        }
        while (!isEOF && c != '"');
        if (angleIsOpen)
        {
          mediator.getErrorHandler().handlePPDException(
            new PPDSyntaxException("ppderror.missingChar",
              getLineNumber(), new Object[] { ">" }));
        }
        // A value spanning lines must be followed by "*End". A different keyword is reported and
        // kept for the next getKeyword call.
        if (reader.getLineNumber() > line)
        {
          String keyword = getKeyword(true);
          Trace.traceln("keyword", keyword);

          // Check for Keyword "End", report a "missing End" exception if not
          if (!keyword.equals("End"))
          {
              // Report Exception
              mediator.getErrorHandler().handlePPDException(new PPDMissingEndException("ppdError.missingEnd", getLineNumber()));
              // Schedule next Keyword
              lastKeywordFound = true;
              lastKeyword      = keyword;
          }
          else
          {
            lastKeywordFound = false;
          }
        }
        Trace.traceln("s", s);
        Trace.methodOut("PPDScanner.getQuotedValue");
        return(s.toString());
    }

	/**
     *  This method replaces hexadecimal sequences like
     *    <CODE>&lt;0A&gt;</CODE> with the corresponding <CODE>char</CODE> values.
     * @param quotedValue is the string to translate
     * @return  String with the translated string
     * @exception  PPDException Triggered in case of a syntax error.
     */
    public synchronized String translateQuotedValue(String quotedValue) throws PPDException
    {
        final boolean methodTrace = classTrace;
        // States: START copies text, FIRST_CHAR and SECOND_CHAR read a hex pair inside '<' '>'.
        final byte STATE_START        = 1;
        final byte STATE_FIRST_CHAR   = 2;
        final byte STATE_SECOND_CHAR  = 3;
        final byte STATE_HEXWORD      = 4;

        Trace.methodIn("PPDScanner.translateQuotedValue");
        // Empty input is returned as is.
        if (quotedValue.length() == 0)
        {
        Trace.methodOut(methodTrace, "PPDScanner.translateQuotedValue");
            return (quotedValue);
        }
        StringBuffer st = new StringBuffer(quotedValue.length());
        StringBuffer b = new StringBuffer(2);
        StringCharacterIterator it = new StringCharacterIterator(quotedValue);
        byte state = STATE_START;

        // Example: "x<0A 0A>y" gives 'x', two chars of code 10, then 'y'. Whitespace between or
        // inside pairs is ignored.
        for (char c = it.first(); c != CharacterIterator.DONE; c = it.next())
        {
        switch (state)
        {
            case STATE_START:
          {
            if (c == '<')
                {
                    state = STATE_FIRST_CHAR;
                }
            else
            {
                st.append(c);
            }
            continue;
          }
            case STATE_FIRST_CHAR:
          {
            if (Character.isWhitespace(c))
            {
                    continue;
            }
            else if (c == '>')
            {
                    // '>' closes the hex run; the next chars are copied again.
                    state = STATE_START;
            }
            else
            {
                    try
                    {
                      // parseInt on a single char serves only as a hex-digit test; the value is
                      // discarded.
                      Integer.parseInt((new Character(c)).toString(), 16);
                        b = new StringBuffer(2);
                        b.append(c);
                        state = STATE_SECOND_CHAR;
                    }
                    catch (NumberFormatException e)
                    {
                                // A non-hex char is reported and skipped, staying in FIRST_CHAR.
                                mediator.getErrorHandler().handlePPDException(
                                    new PPDIllegalCharException("ppderror.illegalChar", getLineNumber(),
                      new Object[]
                        { (new Character(c)).toString(), Integer.valueOf(c), "QuotedValue"}));
                    }
            }
            continue;
          }
            case STATE_SECOND_CHAR:
            {
                if (Character.isWhitespace(c))
            {
                    continue;
            }
                try
            {
                    Integer.parseInt((new Character(c)).toString(), 16);
                        b.append(c);
                        state = STATE_HEXWORD;
            }
            catch (NumberFormatException e)
            {
                        mediator.getErrorHandler().handlePPDException(
                            new PPDIllegalCharException("ppderror.illegalChar", getLineNumber(),
                new Object[]
                    { (new Character(c)).toString(), Integer.valueOf(c), "QuotedValue"}));
            }
            // Leaving the switch with break, not continue, runs the conversion below.
            break;
          }
            case STATE_HEXWORD:
            {
                break;
            }
            default:
            {
                continue;
            }
        }
        // convert the collected hex digits to a character
        try
        {
                // Turns the buffered digits into one char, then waits for the next pair in the
                // same bracket.
                int i = Integer.parseInt(b.toString(), 16);
          st.append((char) i);
                state = STATE_FIRST_CHAR;
        }
        catch (NumberFormatException e)
        {
                    mediator.getErrorHandler().handlePPDException(
                        new PPDIllegalCharException("ppderror.illegalChar", getLineNumber(),
            new Object[]
                { (new Character(c)).toString(), Integer.valueOf(c), "QuotedValue"}));
        }
        }
        Trace.methodOut("PPDScanner.translateQuotedValue");
        return (st.toString());
    }


    /**
     * This method returns an "*Invocation:" value until the keyword "*End" appears.
     */
    public synchronized String getInvocationValue() throws java.io.IOException, PPDException
    {
        Trace.methodIn("PPDScanner.getInvocationValue");
        StringBuffer s = new StringBuffer(4096);
        int line = getLineNumber();

        skipSpaces();
        if (isEOF)
        {
          mediator.getErrorHandler().handlePPDException(
            new PPDEOFException("ppderror.eof", getLineNumber()));
        }
        char c = getChar();

        // A missing opening quote is reported and the char is consumed. Unlike getQuotedValue
        // there is no unquoted mode; reading runs to the next '"'.
        if (c != '"')
        {
          mediator.getErrorHandler().handlePPDException(
            new PPDIllegalCharException("ppderror.illegalCharInstead",
              getLineNumber(), new Object[] { (new Character(c)).toString(),
              Integer.valueOf(c), "\"" }));
        }
        // Angle brackets are neither checked nor translated; the text is kept as read apart from
        // the quotes.
        do
        {
          c = getChar();
          if (isEOF)
          {
            break;
          }
          if (c != '"')
          {
            s.append(c);
          }
        }
        while (!isEOF && c != '"');
        Trace.traceln("s", s);
        // As in getQuotedValue, a multi-line value must be followed by "*End". Otherwise the
        // keyword read is kept for the next getKeyword call.
        if (getLineNumber() > line)
        {
          String keyword = getKeyword(true);
          // Check for Keyword "End", report a "missing End" exception if not
          if (!keyword.equals("End"))
          {
              // Report Exception
              mediator.getErrorHandler().handlePPDException(new PPDMissingEndException("ppdError.missingEnd", getLineNumber()));
              // Schedule next Keyword
              lastKeywordFound = true;
              lastKeyword      = keyword;
          }
          else
          {
            lastKeywordFound = false;
          }
        }
        Trace.methodOut("PPDScanner.getInvocationValue");
        return(s.toString());
    }

    /**
     *  This method retrieves a string terminated by LF
     * @return  PPDString with the value and the translation (if available).
     * @throws IOException If the IO fails
     * @throws PPDException Syntax error of the keyword/translation pair
     * @exception  IOException  Triggered by the reader object
     * @exception  PPDException Triggered in case of a syntax error.
     */
    public synchronized PPDString getStringValue() throws java.io.IOException, PPDException
    {
        Trace.methodIn("PPDScanner.getStringValue");
        PPDString ps = new PPDString();
        StringBuffer s = new StringBuffer(64);
        boolean translationFound = false;
        int line = getLineNumber();

        skipSpaces();
        if (isEOF)
        {
          mediator.getErrorHandler().handlePPDException(
            new PPDEOFException("ppderror.eof", getLineNumber()));
        }
        char c;
        while (true)
        {
          c = getChar();
          // The line terminator ends the value and is not kept, so CR, LF and CR LF all behave
          // alike.
          if (isEOF || getLineNumber() > line)
          {
            break;
          }
          // Only the first '/' splits; later ones stay in the translation.
          if (c == '/' && !translationFound)
          {
            translationFound = true;
            ps.value = s.toString();
            s = new StringBuffer();
            continue;
          }
          s.append(c);
        }
        if (!translationFound)
        {
          ps.value = s.toString();
        }
        // Without a '/' the translation is the translated value text.
        ps.translation = translateQuotedValue(s.toString());
        Trace.methodOut("PPDScanner.getStringValue");
        return(ps);
    }

    /**
     *  This method retrieves a string terminated by LF with
     * value and translation trimmed.
     * @return  PPDString with the trimmed value and translation.
     * @see PPDScanner#getStringValue
     * @throws IOException If the IO fails
     * @throws PPDException Syntax error of the keyword/translation pair
     * @exception  IOException  Triggered by the reader object
     * @exception  PPDException Triggered in case of a syntax error.
     */
    public synchronized PPDString getString() throws java.io.IOException, PPDException
    {
      // Both parts are trimmed in a new object; the returned PPDString is not modified.
      return(getStringValue().trim());
    }
}

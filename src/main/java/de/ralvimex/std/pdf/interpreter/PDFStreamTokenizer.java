/*
 * Splits a PDF content stream, read one byte at a time from a mark-capable buffered stream, into
 * tokens. nextToken skips whitespace and comments, classifies the next lexeme, returns a TK_
 * constant and, for most kinds, stores the lexeme's text in _value for getValue. Returning an "ID"
 * operator sets _beginImage, so the following nextToken call reads raw bytes through an
 * InlineImage built from the dictionary given to setInlineImageData and returns them as TK_BINARY.
 * _pos counts bytes read and is rewound together with the stream by mark and resetMark whenever
 * one byte of lookahead is pushed back. main and scanFile print every token of a file for
 * inspection.
 */
package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.ScannerException;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.objects.InlineImage;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.util.ACStringBuilder;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * PDFStreamTokenizer.
 *
 */
public class PDFStreamTokenizer
{
    // TOKEN VALUES
    /** EOF. */
    public static final int TK_EOF = -1;

    /** UNKNOWN. */
    public static final int TK_UNKNOWN = 0;

    // reserved Numbers for PDF-IO-TOKENS
    /** COMMENT. */
    public static final int TK_COMMENT = 1;

    /** WHITESPACE. */
    public static final int TK_WHITESPACE = 2;

    /** OP. */
    public static final int TK_OP = 10;

    /** NAME. */
    public static final int TK_NAME = 11;

    /** STRING. */
    public static final int TK_STRING = 12;

    /** NUMBER. */
    public static final int TK_NUMBER = 13;

    /** BINARY. */
    public static final int TK_BINARY = 14; // used for imagedata

    /** BOOLEAN. */
    public static final int TK_BOOLEAN = 15;

    /** NULL. */
    public static final int TK_NULL = 16;

    // begin and end dictionary
    /** TK-BEGINDICT. */
    public static final int TK_BEGINDICT = 30;

    /** TK_ENDDICT. */
    public static final int TK_ENDDICT = 31;

    // begin and end array
    /** TK-BEGINARRAY. */
    public static final int TK_BEGINARRAY = 32;

    /** TK_ENDARRAY. */
    public static final int TK_ENDARRAY = 33;

    /** TK-BEGINXARRAY. */
    public static final int TK_BEGINXARRAY = 34;

    /** TK-ENDXARRAY. */
    public static final int TK_ENDXARRAY = 35;

    // CLASS-VARS //////////////////////////////////////////////////////////////////

    // Delimiters
    /** NORMALDELIMITER. */
    protected static final String NORMALDELIMITER = "\0\t\n\f\r ()<>[]{}/";

    /** WHITESPACE. */
    protected static final String WHITESPACE = "\0\t\n\f\r ";

    /** STRINGDELIMITER. */
    protected static final String STRINGDELIMITER = ")\\";

    // class-members

    protected String _value = null;
    /**
     * Count of bytes read through read(), including a read that hits EOF; it is rewound by
     * resetMark and reported as the offset in ScannerException messages.
     */
    protected long _pos = 0;
    /**
     * Formatter set up in the constructor; with pattern "0.########" it writes 2.0 as "2" and 1.5
     * as "1.5".
     */
    protected DecimalFormat _decForm;

    // STREAM-VARS /////////////////////////////////////////////////////////////

    protected BufferedInputStream inputStream = null;

    /**
     * Set when "ID" is returned; the next nextToken call clears it and reads image bytes instead
     * of syntax.
     */
    protected boolean _beginImage = false;
    /**
     * Inline image dictionary that the caller supplies through setInlineImageData; readImageData
     * fails if it is still null.
     */
    private PDFArray inlineImageData;
    private PDFResources resources;

    /** constructor. */
    public PDFStreamTokenizer(PDFResources resources, BufferedInputStream in) throws ScannerException
    {
        this.resources = resources;
        // nextTokenValue pushes back the delimiter that ends a token through mark/reset, so a
        // stream without mark support cannot be tokenized.
        if (!in.markSupported())
        {
            throw new ScannerException("Marking not supported by reader!");
        }

        this.inputStream = in;

        // Locale.ENGLISH fixes '.' as the decimal separator whatever the default locale is.
        _decForm = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
        _decForm.applyPattern("0.########");
    }

    // ACCESSORS ///////////////////////////////////////////////////////////////
    public String getValue()
    {
        return this._value;

    }

    public long getPosition()
    {
        return this._pos;
    }

    // HELPER-FUNKTIONEN ///////////////////////////////////////////////////////
    /** returns a String for a given Token. */
    public static String tokenToString(int token)
    {
        // Gives the name of a token constant for debug output; values without a branch, such as
        // TK_BOOLEAN (15), come back as "??? 15".
        if (token == TK_EOF)
        {
            return "TK_EOF";
        }

        if (token == TK_UNKNOWN)
        {
            return "TK_UNKNOWN";
        }

        if (token == TK_COMMENT)
        {
            return "TK_COMMENT";
        }

        if (token == TK_WHITESPACE)
        {
            return "TK_WHITESPACE";
        }

        if (token == TK_NAME)
        {
            return "TK_NAME";
        }

        if (token == TK_STRING)
        {
            return "TK_STRING";
        }

        if (token == TK_BINARY)
        {
            return "TK_BINARY";
        }

        if (token == TK_NUMBER)
        {
            return "TK_NUMBER";
        }

        if (token == TK_BEGINDICT)
        {
            return "TK_BEGINDICT";
        }

        if (token == TK_ENDDICT)
        {
            return "TK_ENDDICT";
        }

        if (token == TK_BEGINARRAY)
        {
            return "TK_BEGINARRAY";
        }

        if (token == TK_ENDARRAY)
        {
            return "TK_ENDARRAY";
        }

        if (token == TK_BEGINXARRAY)
        {
            return "TK_BEGINXARRAY";
        }

        if (token == TK_ENDXARRAY)
        {
            return "TK_ENDXARRAY";
        }

        if (token == TK_OP)
        {
            return "TK_OP";
        }

        return "??? " + token;
    }

    /** Checks for an optional leading sign, digits and at most one decimal dot. */
    private static boolean isPDFNumber(String s)
    {
        // Examples: "-2.5" is true; "2-" is false because a sign is only allowed at index 0;
        // "1.2.3" is false at the second dot; "5D" is false at 'D'. An empty string, "-" and "."
        // all return true.
        boolean dotOccured = false;
        int len = s.length();

        for (int i = 0; i < len; i++)
        {
            switch (s.charAt(i))
            {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    break;

                case '+':
                case '-':
                    if (i != 0)
                    {
                        return false;
                    }
                    break;

                case '.':
                    if (dotOccured)
                    {
                        return false;
                    }
                    dotOccured = true;
                    break;

                default:
                    return false;
            }
        }
        return true;
    }

    // MISC-FUNKTIONEN /////////////////////////////////////////////////////////
    public int nextToken() throws ScannerException
    {
        int c;

        // read(false) returns -1 at the end of the stream instead of throwing, so an exhausted
        // stream ends the loop with TK_EOF.
        while ((c = this.read(false)) != TK_EOF)
        {
            // after found the InlineImageDictionary, the following stream content is data, not syntax!
            if (_beginImage)
            {
                // The byte already in c is the whitespace that follows "ID". It is dropped, and
                // readImageData continues from the next byte.
                _beginImage = false;
                _value = readImageData();
                return TK_BINARY;
            }
            switch (c)
            {

                // whitespace
                case '\0':
                case '\t':
                case '\n':
                case '\f':
                case '\r':
                case ' ':
                    continue;

                // comment
                case '%':
                    // Drops the comment text; the CR or LF that ends it is pushed back and then
                    // skipped as whitespace.
                    nextTokenValue("\n\r");
                    continue;

                    // tkns
                case '[':
                    _value = "[";
                    return TK_BEGINARRAY;

                case ']':
                    _value = "]";
                    return TK_ENDARRAY;

                case '{':
                    _value = "{";
                    return TK_BEGINXARRAY;

                case '}':
                    _value = "}";
                    return TK_ENDXARRAY;

                // String
                case '(':
                    // The parentheses are kept so callers can tell a literal string from a hex
                    // string, e.g. "(ab)" versus "<6162>".
                    _value = "(" + readString() + ")";
                    return TK_STRING;

                case '<':
                {
                    // dictionary or string
                    c = this.read(true);
                    // One byte of lookahead: a second '<' starts a dictionary. Any other byte is
                    // passed to readHexString as the first character of a hex string, e.g. '4' for
                    // "<4F>", or '>' for "<>", which gives the value "<>".
                    if (c != '<')
                    {
                        // String
                        _value = "<" + readHexString(c) + ">";
                        return TK_STRING;
                    }
                    _value = "<<";
                    return TK_BEGINDICT;
                }
                case '>':
                    // dictionary
                    c = this.read(true);
                    // A lone '>' is an error here because readHexString consumes the '>' that
                    // closes a hex string.
                    if (c != '>')
                    {
                        throw new ScannerException("'>'-Token Expected", _pos);
                    }
                    _value = ">>";
                    return TK_ENDDICT;

                case '+':
                case '-':
                case '.':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                {
                    // The first byte is prepended to the rest of the lexeme, which runs up to a
                    // delimiter. "-12.5" becomes TK_NUMBER, while "1.2.3" or "5D" fail isPDFNumber
                    // and are reported as TK_OP.
                    String tempVal = (char) c + nextTokenValue(NORMALDELIMITER);
                    // distinguish between numbers like -2 or -5D, only a number in PDF can have both -#.#-

                    if (isPDFNumber(tempVal))
                    {
                        _value = tempVal;
                        return TK_NUMBER;
                    }
                    return TK_OP;
                }
                case '/':
                    // A name ends at any delimiter, including '/', so "/F1/F2" yields the two
                    // names "/F1" and "/F2".
                    _value = "/" + nextTokenValue(NORMALDELIMITER);
                    return TK_NAME;

                default:
                    // Every other starting byte begins a keyword or operator, such as "BT", "Tj"
                    // or "true", which is read up to the next delimiter.
                    String tempVal = (char) c + nextTokenValue(NORMALDELIMITER);
                    _value = tempVal;
                    // "ID" is still returned as TK_OP; only the following call switches to image
                    // data.
                    if (tempVal.equals("ID"))
                    {
                        _beginImage = true;
                    }

                    if (tempVal.equals("true"))
                    {
                        return TK_BOOLEAN;
                    }
                    else if (tempVal.equals("false"))
                    {
                        return TK_BOOLEAN;
                    }
                    else if (tempVal.equals("null"))
                    {
                        return TK_NULL;
                    }
                    else
                    {
                        return TK_OP;
                    }
            }
        }

        return TK_EOF;
    }

    /**
     * One builder shared by readString, readHexString, readASCII85String, nextTokenValue and
     * scanFile; each clears it before use and returns a String copy.
     */
    private ACStringBuilder sb = new ACStringBuilder();

    /** Reads the string until a (unescaped) ")". */
    protected String readString() throws ScannerException
    {
        int c;

        // The opening '(' was already consumed by nextToken, so the depth starts at 1. Balanced
        // inner pairs stay in the text, e.g. "(a(b)c)" returns "a(b)c".
        int bracket = 1;
        sb.clear();
        do
        {
            // read(true) throws "Unexpected EOF." on a string that never closes, which is what
            // ends this loop without a result.
            c = this.read(true);
            switch (c)
            {
                case '(':
                    bracket++;
                    sb.append('(');
                    break;
                case ')':
                    bracket--;
                    if (bracket == 0)
                    {
                        return sb.toString();
                    }
                    sb.append(')');
                    break;

                // An escape is copied as a backslash plus the next byte, so "\)" does not change
                // the depth and escapes stay in their written form.
                case '\\':
                    c = this.read(true);
                    sb.append("\\").append((char) c);
                    break;
                default:
                    sb.append((char) c);
            }
        }
        while (true);
    }

    /** Reads a hex String. */
    protected String readHexString(int c) throws ScannerException
    {
        sb.clear();
        // Hex digits of either case and whitespace are all appended, so "<4F 6B>" returns "4F 6B".
        // The first other byte must be '>', which is consumed.
        while (
                ('A' <= c && c <= 'F') || ('a' <= c && c <= 'f') || ('0' <= c && c <= '9') || WHITESPACE.indexOf(c) != -1
                )
        {
            sb.append((char) c);
            c = this.read(true);

        }
        if(c==(int)'>'){
           return sb.toString();
        }else{
            throw new ScannerException("Invalid character in hexstring: " + new Character((char) c), _pos);
        }
    }

    /** Reads an ASCII85 String. */
    protected String readASCII85String() throws ScannerException
    {
        int c;

        sb.clear();
        // Accepts bytes from '!' to 'u' plus 'z'; the text must end with "~>", and neither byte is
        // included in the result.
        while ((('!' <= (c = this.read(true))) && (c <= 'u')) || (122 == c))
        {
            sb.append((char) c);
        }
        if (c == '~')
        {
            c = this.read(true);
            if (c == '>')
            {
                return sb.toString();
            }
            else
            {
                throw new ScannerException("Invalid character in ascii85string: " + new Character((char) c), _pos);
            }
        }
        else
        {
            throw new ScannerException("Invalid character in ascii85string: " + new Character((char) c), _pos);
        }
    }


    protected String readImageData() throws ScannerException
    {
        // InlineImage reads its bytes directly from inputStream, so _pos does not advance for the
        // image data.
        if (this.inlineImageData != null)
        {
            InlineImage image = new InlineImage(resources, this.inlineImageData);
            try
            {
                image.readData(this.inputStream);
                // The bytes are carried in _value as a String decoded with the configured internal
                // encoding; the same encoding is needed to turn them back into bytes.
                return new String(image.getData(), PDFLibConfig.getInternalStringEncoding());
            }
            catch (Exception ex)
            {
                // Any failure is rethrown as a ScannerException with only the message text; the
                // original exception is not attached.
                throw new ScannerException(ex.getMessage());
            }
        }
        else
        {
            throw new ScannerException("inline image without header?");
        }
    }

    protected String nextTokenValue(String delim) throws ScannerException
    {
        sb.clear();
        int c;

        while (true)
        {
            // The mark is moved before every byte with a limit of 1, so only the byte that ends
            // the token can be unread.
            this.mark(1);
            c = this.read(false);

            if (delim.indexOf((char) c) != -1 || c == -1)
            {
                break;
            }
            sb.append((char) c);
        }
        // The delimiter is pushed back so that the next read sees it again, e.g. "BT Tj" returns
        // "BT" and leaves the space unread. At EOF there is nothing to push back.
        if (c != -1)
        {
            this.resetMark();
        }

        return sb.toString();
    }

    /** This reads a char form the stream. */
    protected int read(boolean throwsEof) throws ScannerException
    {
        try
        {
            // _pos is incremented before the read, so it is 1-based and also counts a read that
            // reaches EOF.
            _pos++;
            int in = this.inputStream.read();

            // With throwsEof false, -1 is passed back to the caller; this is how nextToken and
            // nextTokenValue detect the end of the stream.
            if (in == -1 && throwsEof)
            {
                throw new ScannerException("Unexpected EOF.", _pos);
            }

            return in;
        }
        catch (Exception e)
        {
            throw new ScannerException("IOException: " + e, _pos);
        }
    }

    /**
     * Value of _pos saved by mark and restored by resetMark; only one mark is held at a time.
     */
    private long mark_pos = -1;

    protected void mark(int tokensWithoutError)
    {
        mark_pos = _pos;
        // A read limit of 1 keeps the BufferedInputStream mark valid for the single byte of
        // lookahead.
        this.inputStream.mark(tokensWithoutError);
    }

    protected void resetMark() throws ScannerException
    {
        // The counter and the stream are restored together, so _pos matches the number of bytes
        // actually consumed.
        _pos = mark_pos;
        try
        {
            this.inputStream.reset();
        }
        catch (Exception e)
        {
            throw new ScannerException("IOException: " + e, _pos);
        }
    }

    // STATIC CHECK FUNKTIONEN /////////////////////////////////////////////////
    public static boolean isWhiteSpace(int c)
    {
        // The same six bytes as WHITESPACE: NUL, tab, LF, FF, CR and space.
        switch (c)
        {
            case 0:
            case 9:
            case 10:
            case 12:
            case 13:
            case 32:
                return true;
            default:
                return false;
        }
    }

    // MAIN ///////////////////////////////////////////////////////////////////
    public void scanFile(PDFStreamTokenizer tk) throws ScannerException
    {
        // The tokenizer is passed as a parameter, but this instance's builder is used for
        // formatting. Control characters are printed as their code between underscores, e.g. a
        // newline prints "_10_".
        for (int tok = 0; (tok = tk.nextToken()) != PDFStreamTokenizer.TK_EOF; )
        {
            sb.clear();

            String value = tk.getValue();
            for (int i = 0; i < value.length(); i++)
            {
                char c = value.charAt(i);
                if (Character.isISOControl(c)|| c == '\n')
                {
                    sb.append('_').append((int) c).append('_');
                }
                else
                {
                    sb.append(c);
                }
            }
            System.out.println(tokenToString(tok) + "\t\t" + sb.toString());
        }

    }

    public static void main(String[] args)
    {
        // The single argument is a path to a file whose bytes are tokenized as a content stream.
        if (args.length < 1)
        {
            System.err.println("usage: PDFStreamTokenizer <pdf-stream>");
            System.exit(1);
        }

        try
        {
            BufferedInputStream in = new BufferedInputStream(
                    new FileInputStream(args[0])
            );

            // No inline image dictionary is set here, so a file containing "ID" fails on the next
            // token with "inline image without header?".
            PDFStreamTokenizer tk = new PDFStreamTokenizer(new PDFResources(), in);
            tk.scanFile(tk);
        }
        catch (Exception e)
        {
            // Any failure is reported with its class name and message at the FATAL_EXIT level.
            ErrorManager.showError(e.getClass().getName() + ": " + e.getMessage(), ErrorManager.FATAL_EXIT, e);
        }
    }

    public PDFArray getInlineImageData()
    {
        return inlineImageData;
    }

    /**
     * Must be called before the nextToken call that follows an "ID" token, because that call
     * builds the InlineImage from this dictionary.
     */
    public void setInlineImageData(PDFArray inlineImageData)
    {
        this.inlineImageData = inlineImageData;
    }

    /**
     * Use for debugging only please.
     */
    @Override
    public String toString()
    {
        // Reading up to 200 bytes consumes them from the stream without updating _pos. Unfilled
        // buffer bytes stay zero, and the platform default charset is used.
        String ret = super.toString();
        try
        {
            byte[] buf = new byte[200];
            inputStream.read(buf, 0, 200);
            ret += new String(buf);
        }
        catch (Exception ex)
        {
        }

        return ret;
    }
}

package de.ralvimex.lasercontrol.configuration;

import de.ralvimex.lasercontrol.InSignals;
import de.ralvimex.lasercontrol.OutSignals;
import de.ralvimex.lasercontrol.Signals;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.ArrayList;

/**
 * A template-like configuration stream reader class
 */
public class ConfigStreamReader
{
    /**
     * Fields are read as NAME = value ; and sections as NAME = { ... } ; with the name read by the
     * caller before the matching read method runs.
     */
    private String filename;
    private StreamTokenizer tokenizer;
    private InputStreamReader streamReader;

    /**
     * Initializes the stream tokenizer and opens the stream.
     * 
     * @param filename file name
     * @throws FileNotFoundException if given file was not found
     */
    public ConfigStreamReader(String filename) throws FileNotFoundException
    {
        this.filename = filename;
        // The file stays open until close() is called, also after a ConfigSyntaxException.
        FileInputStream fis = new FileInputStream(filename);
        streamReader = new InputStreamReader(fis);
        tokenizer = new StreamTokenizer(streamReader);
        // StreamTokenizer's defaults still apply: numbers, including a leading minus as in -1.0,
        // come back as doubles, and "..." is read as one quoted string token.
        tokenizer.slashSlashComments(true); // C++ comments
        // Without this, a name like CLEAN_TIMEOUT would split into separate word and '_' tokens
        // and never match a field name.
        tokenizer.wordChars('_', '_'); // underscore as part of a word
    }

    /**
     * Closes the stream.
     * @throws IOException if closing the stream fails
     */
    public void close() throws IOException
    {
        // Closing the reader also closes the underlying file stream.
        streamReader.close();
    }

    /**
     * Gets the file name.
     */
    public String getFilename()
    {
        return filename;
    }

    /**
     * Called by readSection() and readMainSection() if an unknown field was found.
     *
     * @param fieldName name of the unknown field to skip
     * @throws IOException
     * @throws ConfigSyntaxException
     */
    private void ignoreUnknownField(String fieldName) throws IOException, ConfigSyntaxException
    {
        // Entered just after the field name. Both NAME = value ; and NAME = { ... } ; are skipped
        // through their final ';'.
        if ((tokenizer.nextToken() == '=') &&
            (tokenizer.nextToken() == '{'))
        {
            // unknown subsection: skip everything until after matching }
            System.err.println("ignoring unknown subsection: " + fieldName);
            // Each word inside starts a nested field that the recursive call consumes through its
            // own ';', so an inner '}' never ends this loop early.
            while (tokenizer.nextToken() != '}')
            {
                if (tokenizer.ttype == StreamTokenizer.TT_EOF)
                    throw new ConfigSyntaxException("} expected", tokenizer.lineno());
                if (tokenizer.ttype == StreamTokenizer.TT_WORD)
                {
                    // this recursion should handle even deeper subsections (in fact infinitely deep)
                    // => simple and could serve as reference implementation
                    ignoreUnknownField(fieldName + "/" + tokenizer.sval);
                }
            }
        }
        else
        {
            System.err.println("ignoring unknown field: " + fieldName);
        }
        // For a subsection this consumes the ';' after '}', for a scalar the value's trailing ';'.
        // Bracket lists end here too, since they hold no ';'.
        while (tokenizer.nextToken() != ';')
        {
            /* skip to end of line */
            if (tokenizer.ttype == StreamTokenizer.TT_EOF)
                throw new ConfigSyntaxException("; expected", tokenizer.lineno());
        }
    }

    /**
     * Reads part of a field from a config file.
     * 
     * @param type type of the field
     * @return read field
     * @throws IOException
     * @throws ConfigSyntaxException
     */
    public Object readField(Class<?> type, boolean quoted) throws IOException, ConfigSyntaxException
    {
        // Consumes = value ; completely; the field name must already have been read.
        if (tokenizer.nextToken() != '=')
            throw new ConfigSyntaxException("= expected", tokenizer.lineno());

        Object value;

        tokenizer.nextToken();
        if (type == Integer.class)
        {
            if (tokenizer.ttype != StreamTokenizer.TT_NUMBER)
                throw new ConfigSyntaxException("number expected", tokenizer.lineno());
            // Every number arrives as a double, and the cast truncates toward zero: 2.7 gives 2
            // and -2.7 gives -2.
            value = new Integer((int)tokenizer.nval);
        }
        else if (type == Long.class)
        {
            if (tokenizer.ttype != StreamTokenizer.TT_NUMBER)
                throw new ConfigSyntaxException("number expected", tokenizer.lineno());
            // Whole numbers beyond 2^53 lose precision, since they pass through a double first.
            value = new Long((long)tokenizer.nval);
        }
        else if (type == Double.class)
        {
            if (tokenizer.ttype != StreamTokenizer.TT_NUMBER)
                throw new ConfigSyntaxException("number expected", tokenizer.lineno());
            value = new Double(tokenizer.nval);
        }
        else if (type == String.class)
        {
            // Unquoted reads accept only a bare word, and a quoted string only when quoted is
            // true. A token starting with a digit is a number and is rejected either way.
            if ((tokenizer.ttype != StreamTokenizer.TT_WORD) &&
               (!quoted || tokenizer.ttype != '"'))
            {
                throw new ConfigSyntaxException("string expected", tokenizer.lineno());
            }
            String str = new String(tokenizer.sval);
            if (quoted)
            {
                // restore escaped "s
                str = str.replace("\\\"", "\"");
            }
            value = str;
        }
        else if (type == ConfigVersion.class)
        {
            // version is written as a decimal number "major.minor"
            if (tokenizer.ttype != StreamTokenizer.TT_NUMBER)
                throw new ConfigSyntaxException("number expected", tokenizer.lineno());
            // The minor part comes from the double's decimal text: 1.2 gives 1.2, 1.10 is read as
            // 1.1 (minor 1), 1.05 gives minor 5, and 3 gives 3.0.
            String[] arr = String.valueOf(tokenizer.nval).split("\\.");
            if (arr.length > 1)
                value = new ConfigVersion(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]));
            else
                value = new ConfigVersion(Integer.parseInt(arr[0]), 0);
        }
        else
            throw new ConfigSyntaxException("unsupported field type: " + type.getName(), tokenizer.lineno());

        if (tokenizer.nextToken() != ';')
            throw new ConfigSyntaxException("; expected", tokenizer.lineno());
        return value;
    }

    /**
     * Reads a boolean field from a config file.
     *
     * @return read boolean field
     * @throws IOException
     * @throws ConfigSyntaxException
     */
    public boolean readBoolean() throws IOException, ConfigSyntaxException
    {
        // Boolean.valueOf yields true for "true" in any casing and false for every other word, so
        // "yes" reads as false.
        String value = (String) readField(String.class, false);
        return Boolean.valueOf(value);
    }

    /**
     * Reads an integer field from a config file.
     * 
     * @return read integer field
     * @throws IOException
     * @throws ConfigSyntaxException
     */
    public int readInteger() throws IOException, ConfigSyntaxException
    {
        return (Integer) readField(Integer.class, false);
    }

    /**
     * Reads a long field from a config file.
     *
     * @return read long field
     * @throws IOException
     * @throws ConfigSyntaxException
     */
    public long readLong() throws IOException, ConfigSyntaxException
    {
        return (Long) readField(Long.class, false);
    }

    /**
     * Reads a double field from a config file.
     * 
     * @return read double field
     * @throws IOException
     * @throws ConfigSyntaxException
     */
    public double readDouble() throws IOException, ConfigSyntaxException
    {
        return (Double) readField(Double.class, false);
    }

    /**
     * Reads a version field from a config file.
     * 
     * @return read version field
     * @throws IOException
     * @throws ConfigSyntaxException
     */
    public ConfigVersion readVersion() throws IOException, ConfigSyntaxException
    {
        return (ConfigVersion) readField(ConfigVersion.class, false);
    }

    /**
     * Reads an enum field from a config file.
     * 
     * @param enumType class of given enumeration
     * @return read enumeration field
     * @throws IOException
     * @throws ConfigSyntaxException
     */
    public <T extends Enum<T>> T readEnum(Class<T> enumType) throws IOException, ConfigSyntaxException
    {
        String value = (String) readField(String.class, false);
        try
        {
            // Constants are matched case-insensitively through upper-casing, so rofin finds ROFIN.
            return Enum.valueOf(enumType, value.toUpperCase());
        }
        catch (IllegalArgumentException e)
        {
            throw new ConfigSyntaxException("unknown enum value: " + value + " (class " + enumType.getName() + ")", tokenizer.lineno());
        }
    }

    /**
     * Reads a string field from a config file.
     * 
     * @return string field
     * @throws IOException
     * @throws ConfigSyntaxException
     */
    public String readString() throws IOException, ConfigSyntaxException
    {
        // Accepts both a quoted string and a bare word.
        return (String) readField(String.class, true);
    }

    /**
     * Reads a double array field from a config file.
     * 
     * @return read double array field
     * @throws IOException
     * @throws ConfigSyntaxException
     */
    public double[] readDoubleArray() throws IOException, ConfigSyntaxException
    {
        // Form is NAME = [ 1.0, 2.5 ] ; with each slot's number optional, so [] gives a
        // zero-length array, [1,,2] gives {1, 2} and a trailing comma is accepted.
        if (tokenizer.nextToken() != '=')
            throw new ConfigSyntaxException("= expected", tokenizer.lineno());
        if (tokenizer.nextToken() != '[')
            throw new ConfigSyntaxException("[ expected", tokenizer.lineno());
        
        ArrayList<Double> list = new ArrayList<Double>();
        do
        {
            if (tokenizer.nextToken() == StreamTokenizer.TT_NUMBER)
            {
                list.add(new Double(tokenizer.nval));
                tokenizer.nextToken();
            }
            if ((tokenizer.ttype != ',') &&
                (tokenizer.ttype != ']'))
            {
                throw new ConfigSyntaxException(", or } expected", tokenizer.lineno());
            }
        } while (tokenizer.ttype != ']');
        if (tokenizer.nextToken() != ';')
            throw new ConfigSyntaxException("; expected", tokenizer.lineno());
        double[] array = new double[list.size()];
        for (int i = 0; i < list.size(); i++)
        {
            array[i] = list.get(i).doubleValue();
        }
        return array;
    }

    /**
     * Reads logic configuration for all signals.
     * 
     * @param isInput true to read input logic; false to read output logic
     * @return read signal logic configuration, indexed by signal bit
     * @throws IOException
     * @throws ConfigSyntaxException
     */
    public SignalConfiguration.SignalLogic[] readSignalLogic(boolean isInput) throws IOException, ConfigSyntaxException
    {
        if (tokenizer.nextToken() != '=')
            throw new ConfigSyntaxException("= expected", tokenizer.lineno());
        if (tokenizer.nextToken() != '[')
            throw new ConfigSyntaxException("[ expected", tokenizer.lineno());

        int signalCount;
        if (isInput)
            signalCount = 64;
        else
            signalCount = 64;

        // Pre-filled so signals not named in the file keep their defaults: per-bit defaults from
        // InSignals for input, DEFAULT for output.
        SignalConfiguration.SignalLogic[] logic = new SignalConfiguration.SignalLogic[signalCount];
        for (int i = 0; i < signalCount; i++)
        {
            if (isInput)
            {
                logic[i] = InSignals.getDefaultLogic(i);
            }
            else
            {
                logic[i] = SignalConfiguration.SignalLogic.DEFAULT;
            }
        }

        // Entries have the form SIGNAL = LOGIC ; and a later entry for the same signal overrides
        // an earlier one.
        while (tokenizer.nextToken() != ']')
        {
            if (tokenizer.ttype != StreamTokenizer.TT_WORD)
                throw new ConfigSyntaxException("signal name expected", tokenizer.lineno());

            int bit;
            if (isInput)
            {
                bit = InSignals.getSignalBit(tokenizer.sval);
            }
            else
            {
                bit = OutSignals.getSignalBit(tokenizer.sval);
            }

            if (tokenizer.nextToken() != '=')
                throw new ConfigSyntaxException("= expected", tokenizer.lineno());
            if (tokenizer.nextToken() != StreamTokenizer.TT_WORD)
                throw new ConfigSyntaxException("logic name expected", tokenizer.lineno());

            // Logic names are matched case-insensitively.
            SignalConfiguration.SignalLogic signalLogic = SignalConfiguration.SignalLogic.valueOf(tokenizer.sval.toUpperCase());

            if (tokenizer.nextToken() != ';')
                throw new ConfigSyntaxException("; expected", tokenizer.lineno());

            // Names without a known bit are parsed fully and then dropped without error, so
            // parsing continues with the next entry.
            if (bit >= 0)
            {
                logic[bit] = signalLogic;
            }
        }

        if (tokenizer.nextToken() != ';')
            throw new ConfigSyntaxException("; expected", tokenizer.lineno());

        return logic;
    }

    /**
     * Reads signal switches for the specific laser part.
     * 
     * @param isInput true to read input signals; false to read output signals
     * @return read signal switches
     * @throws IOException
     * @throws ConfigSyntaxException
     */
    public Signals readSignals(boolean isInput) throws IOException, ConfigSyntaxException
    {
        // Form is NAME = { SIGNAL, SIGNAL } ; with empty slots and a trailing comma accepted as in
        // readDoubleArray.
        if (tokenizer.nextToken() != '=')
            throw new ConfigSyntaxException("= expected", tokenizer.lineno());
        if (tokenizer.nextToken() != '{')
            throw new ConfigSyntaxException("{ expected", tokenizer.lineno());
        Signals value;
        if (isInput)
            value = new InSignals();
        else
            value = new OutSignals();
        do
        {
            if (tokenizer.nextToken() == StreamTokenizer.TT_WORD)
            {
                int bit;
                if (isInput)
                {
                    bit = InSignals.getSignalBit(tokenizer.sval);
                }
                else
                {
                    bit = OutSignals.getSignalBit(tokenizer.sval);
                }
                // Unlike readSignalLogic, an unknown signal name is an error here.
                if (bit < 0)
                    throw new ConfigSyntaxException("unknown signal name: " + tokenizer.sval, tokenizer.lineno());
                // Bits are only ever set here; a repeated name has no further effect.
                value.setSignal(bit, true);
                tokenizer.nextToken();
            }
            if ((tokenizer.ttype != ',') &&
                (tokenizer.ttype != '}'))
            {
                throw new ConfigSyntaxException(", or } expected", tokenizer.lineno());
            }
        } while (tokenizer.ttype != '}');
        if (tokenizer.nextToken() != ';')
            throw new ConfigSyntaxException("; expected", tokenizer.lineno());
        return value;
    }

    /**
     * Reads a section configuration from a configuration file.
     * 
     * @param value configuration section to initialize
     * @throws IOException
     * @throws ConfigSyntaxException
     */
    public void readSection(ConfigSection value) throws IOException, ConfigSyntaxException
    {
        // Fields that do not appear in the braces keep their current values.
        if (tokenizer.nextToken() != '=')
            throw new ConfigSyntaxException("= expected", tokenizer.lineno());
        if (tokenizer.nextToken() != '{')
            throw new ConfigSyntaxException("{ expected", tokenizer.lineno());
        while (tokenizer.nextToken() != '}')
        {
            if (tokenizer.ttype != StreamTokenizer.TT_WORD)
                throw new ConfigSyntaxException("field name expected", tokenizer.lineno());

            // might return false if the field was not recognized => we want inherited settings to persist
            if (!value.readField(this, tokenizer.sval))
            {
                // Relies on value.readField consuming nothing when it returns false, because
                // skipping starts at the '='. On true it must have consumed through the field's
                // ';'.
                ignoreUnknownField(tokenizer.sval);
            }
        }
        if (tokenizer.nextToken() != ';')
            throw new ConfigSyntaxException("; expected", tokenizer.lineno());
    }

    /**
     * Fills in local fields of a given configuration section.
     * 
     * @param value configuration section to fill in
     * @throws IOException
     * @throws ConfigSyntaxException
     */
    public void readMainSection(ConfigSection value) throws IOException, ConfigSyntaxException
    {
        // The top level has no braces: fields follow one another until end of file, and a stray }
        // or ; there fails as a missing field name.
        while (tokenizer.nextToken() != StreamTokenizer.TT_EOF)
        {
            if (tokenizer.ttype != StreamTokenizer.TT_WORD)
                throw new ConfigSyntaxException("field name expected", tokenizer.lineno());

            // might return false if the field was not recognized => we want default settings to persist
            if (!value.readField(this, tokenizer.sval))
            {
                ignoreUnknownField(tokenizer.sval);
            }
        }
    }

    /**
     * Dumps the remaining tokens of the stream to stderr.
     * The stream is consumed up to its end afterwards.
     * @throws IOException 
     */
    public void dump() throws IOException
    {
        // Consumes the stream, so any later read sees only end of file.
        while (tokenizer.nextToken() != StreamTokenizer.TT_EOF)
        {
            if (tokenizer.ttype == StreamTokenizer.TT_NUMBER)
            {
                System.err.print(tokenizer.nval);
            }
            else if (tokenizer.ttype == StreamTokenizer.TT_WORD)
            {
                System.err.print(tokenizer.sval);
            }
            else if (tokenizer.ttype == '"')
            {
                // Quoted strings print without their quotes.
                System.err.print(tokenizer.sval);
            }
            else
            {
                // Any other token is a single ordinary character such as = or ;.
                System.err.print((char)tokenizer.ttype);
            }
            System.err.print(", ");
        }
    }
}

package de.ralvimex.std.pdf.xreftable;

import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFileReference;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNormalObject;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFObjectTableReference;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFPages;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFReference;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFStreamDictionary;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.pdf.utilities.StringConvert;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Stack;

/**
 * This class can be used to parse PDF objects.
 */
public abstract class PDFParserUtility
{

	/**
	 * Load an object from the file.
	 * 
	 * @param raf a PDFFile.
	 * @param offset signifies the position in the file where the object
	 * information can be found.
	 * @param objectLoader
	 * @return the new PDFObject.
	 * @exception PDFIOException if an error occurred while reading from
	 * the file.
	 * @exception PDFFormatException if a syntax error occurred while
	 * parsing the data at the <code>offset</code> position in the file.
	 * @exception PDFInvalidObjectException if the object read did not match the
	 * expected type.
	 */
	public static PDFObject loadObject(PDFBaseFile raf, long offset, PDFObjectLoader objectLoader) throws PDFIOException, PDFFormatException, PDFInvalidObjectException
	{
		byte[] data;
		try
		{
			raf.seek(offset);
			// Reading stops at the first "endobj" or "stream", so a stream's contents are not
			// parsed here; PDFStream is given their file offset instead.
			data = raf.readToDelimiter(new String[] { "endobj", "stream" });
		}
		catch (IOException ioe)
		{
			throw new PDFIOException("could not read object", ioe);
		}

		return parseObject(offset, data, objectLoader);
	}

	/**
	 * Initialize PDFObject from a String representation.
	 * 
	 * @param objString
	 * @param objectLoader
	 * @throws PDFFormatException
	 * @throws PDFInvalidObjectException
	 */
	public static PDFObject parseObject(String objString, PDFObjectLoader objectLoader) throws PDFFormatException, PDFInvalidObjectException
	{
		// Offset 0 because the text is not from a file; a stream offset found in it is relative to
		// the string.
		return parseObject(0, StringConvert.toByteArray(objString), objectLoader);
	}

	/**
	 * Initialize a PDFObject from a data string.
	 * 
	 * @param offset - the offset from the beginning of the file at which
	 * this object can be found.
	 * @param data - a byte[] containing the object in a string.
	 * @param objectLoader
	 * @return the new PDFObject.
	 * @exception PDFFormatException if a syntax error occurred while
	 * parsing the data.
	 * @exception PDFInvalidObjectException if the type read didn't match the
	 * expected type.
	 */
	public static PDFObject parseObject(long offset, byte[] data, PDFObjectLoader objectLoader) throws PDFFormatException, PDFInvalidObjectException
	{
		// Offset is kept so a stream's data position can be turned into a file position.
		PDFParserState _state = new PDFParserState(data, offset);

		Stack _stack = new Stack();

		while (getToken(_state))
		{
			if (_state._token.equals("stream"))
			{
				// After the "stream" keyword, a CR, an LF or a CRLF is skipped so the stream
				// offset points at the first data byte.
				if (_state._pos < _state._data.length)
				{
					if (_state._data[_state._pos] == '\r')
						++_state._pos;
					if (_state._pos < _state._data.length && _state._data[_state._pos] == '\n')
						++_state._pos;
				}

				// The dictionary just before "stream" is its stream dictionary.
				PDFStreamDictionary pdfstd = new PDFStreamDictionary((PDFDictionary)_stack.pop());
				_stack.push(new PDFStream(pdfstd, objectLoader, _state._pos + offset));
				// Parsing ends at "stream"; the bytes after it are stream data, not tokens.
				break;
			}
			else if (_state._token.equals("R"))
			{
				// Generation number was pushed last, so it comes off first: "12 0 R" pops 0, then
				// 12.
				Object gennum = _stack.pop();
				Object objnum = _stack.pop();
				if (objnum instanceof PDFInteger && gennum instanceof PDFInteger)
				{
					PDFReference ref;
					// An ObjectTable loader looks objects up by number alone; the generation
					// number is dropped.
					if ( objectLoader instanceof ObjectTable )
						ref = new PDFObjectTableReference( (ObjectTable) objectLoader, (int) ((PDFInteger)objnum).getInt() );
					else
						ref = new PDFFileReference((PDFInteger)objnum, (PDFInteger)gennum, objectLoader);
					_stack.push(ref);
				}
				else if (!(objnum instanceof PDFInteger))
				{
					throw _state.err("Object Number not integer");
				}
				else
				{
					throw _state.err("Generation Number not integer");
				}
			}
			else if (_state._token.equals("null"))
			{
				_stack.push(PDFNull.PDFNULL);
			}
			else if (_state._token.equals("true"))
			{
				_stack.push(PDFBoolean.TRUE);
			}
			else if (_state._token.equals("false"))
			{
				_stack.push(PDFBoolean.FALSE);
			}
			else
			{
				char char0 = _state._token.charAt(0);
				// A single '<' starts a hex string; "<<" falls through to the else branch and
				// stays on the stack as a marker for createDict.
				if (char0 == '<' && !_state._token.startsWith("<<"))
				{
					_stack.push(new PDFString(PDFString.decodePDF(_state._token)));
				}
				else if (Character.isDigit(char0) || char0 == '-' || char0 == '+' || char0 == '.')
				{
					// Any '.' makes a real, so ".5" and "-3.0" are reals and "42" or "-7" are
					// integers.
					if (_state._token.indexOf('.') != -1)
					{
						_stack.push(PDFReal.convert(_state._token));
					}
					else
					{
						_stack.push(PDFInteger.convert(_state._token));
					}
				}
				else if (char0 == '(')
				{
					_stack.push(new PDFString(PDFString.decodePDF(_state._token)));
				}
				else if (char0 == '/')
				{

					String name = _state._token.substring(1);
					if ( name.indexOf( "#" ) >= 0 )
					{
						String namePart = "";
						while ( name.indexOf( "#" ) >= 0 )
						{
							int index = name.indexOf( "#" );
							// Each "#xx" is two hex digits for one byte: "/A#20B" becomes "A",
							// byte 0x20, "B".
							String code = name.substring( index, index + 3 );
							byte c = 0;
							try
							{
								// Codes 80 to FF wrap to negative bytes, but the bit pattern is
								// kept for the string conversion.
								c = (byte)Integer.parseInt( code.substring( 1 ), 16 );
							}
							catch ( NumberFormatException nfe )
							{
								throw _state.err( "Illegal character code in name: " + code.substring( 1 ) );
							}
							String txt = StringConvert.toString( new byte[] { c } );
							namePart = namePart + name.substring( 0, index ) + txt;
							name = name.substring( index + 3 );
						}
						_stack.push( new PDFName( namePart + name ) );
					}
					else
					{
						_stack.push(new PDFName(name));
					}

				}
				else if (_state._token.equals(">>"))
				{
					PDFDictionary dict = createDict(_stack, _state);
					// Check for a page, pages or catalog
					if (PDFPage.isInstance(dict))
					{
						_stack.push(PDFPage.getInstance(dict));
					}
					else if (PDFPages.isInstance(dict))
					{
						_stack.push(PDFPages.getInstance(dict));
					}
					else if (PDFCatalog.isInstance(dict))
					{
						_stack.push(PDFCatalog.getInstance(dict));
					}
					else
					{
						_stack.push(dict);
					}
					// A dictionary that is alone on the stack is a bare value with no "n g obj"
					// header, so parsing ends there.
					if (_stack.size() == 1)
					{
						break;
					}
				}
				else if (_state._token.equals("]"))
				{
					PDFArray arr = createArray(_stack, _state);
					// Check for a rectangle
					if (PDFRectangle.isInstance(arr))
					{
						_stack.push(PDFRectangle.getInstance(arr));
					}
					else
					{
						_stack.push(arr);
					}
					if (_stack.size() == 1)
					{
						break;
					}
				}
				else if (_state._token.equals("endobj") || _state._token.equals("%%EOF") || _state._token.equals("startxref"))
				{
					break;
				}
				else
				{
					// Unknown keywords such as "obj", "<<" and "[" are pushed as plain Strings;
					// the closing tokens use them as markers.
					_stack.push(_state._token);
				}
			}
		}

		Object o;
		// With an "n g obj" header, the value is the fourth entry; otherwise the top of the stack
		// is taken. "12 0 obj << >> endobj" leaves four entries, so the dictionary on top is
		// taken.
		if (_stack.size() > 4 && _stack.get(0) instanceof PDFInteger && _stack.get(1) instanceof PDFInteger && _stack.get(2).equals("obj") && _stack.get(3) instanceof PDFObject)
		{
			o = _stack.get(3);
		}
		else
		{
			o = _stack.pop();
			if (!(o instanceof PDFObject))
			{
				throw _state.err("Not a PDFObject: " + o);
			}
		}

		PDFObject obj = (PDFObject)o;
		// A freshly parsed object is not counted as changed.
		if (obj instanceof PDFNormalObject)
		{
			((PDFNormalObject)obj).setModified(false);
		}
		return obj;
	}

	/**
	 * Keep reading the stack making a PDFDictionary from it.
	 */
	private static PDFDictionary createDict(Stack stack, PDFParserState state) throws PDFFormatException
	{
		PDFDictionary dict = new PDFDictionary();
		boolean flag = false;
		while (!flag)
		{
			// The value is pushed after its key, so it comes off first; "<< >>" gives an empty
			// dictionary at once.
			Object obj = stack.pop();
			if (obj instanceof String && ((String)obj).equals("<<"))
			{
				flag = true;
				continue;
			}
			if (!(obj instanceof PDFObject))
			{
				throw state.err("This is not a PDF object: " + obj);
			}
			// Key...
			Object key = stack.pop();
			// A value without a name just below it raises an error.
			if (!(key instanceof PDFName))
			{
				throw state.err("Key is not a PDF name: " + key);
			}
			dict.put((PDFName)key, (PDFObject)obj);
		}
		// Building from the parsed data does not count as a change.
		dict.setModified(false);
		return dict;
	}

	/** Keep reading the stack making a PDFArray from it.*/
	private static PDFArray createArray(Stack stack, PDFParserState state) throws PDFFormatException
	{
		PDFArray arr = new PDFArray();
		boolean flag = false;
		while (!flag)
		{
			Object obj = stack.pop();
			if (obj instanceof String && ((String)obj).equals("["))
			{
				flag = true;
				continue;
			}
			if (!(obj instanceof PDFObject))
			{
				throw state.err("This is not a PDF object: " + obj);
			}
			// Elements come off the stack last-first; each is put at index 0.
			arr.put(0, (PDFObject)obj);
		}
		arr.setModified(false);
		return arr;
	}

	/**
	 * Skip past whitespace and get the next token from data.
	 *
	 * If there is no such token left before running out of
	 * data returns false.
	 */
	private static boolean getToken(PDFParserState state)
	{
		skipWhitespace(state);
		return getTokenStart(state, state._pos);
	}

	/**
	 * Continue looking for the start of a token, where pos is
	 * the starting point to look from.
	 */
	private static boolean getTokenStart(PDFParserState state, int pos)
	{
		if (pos < state._data.length)
		{
			char ch = (char)state._data[pos++];
			switch (ch)
			{
				case '(' :
					return getTokenString(state, pos);
				case '<' :
					return getTokenLessThen(state, pos);
				case '>' :
					// A '>' at the end of data or not followed by another '>' ends tokenizing.
					if (pos == state._data.length)
					{
						return false;
					}
					else if ((char)state._data[pos] == '>')
					{
						++pos;
						return getTokenEnd(state, pos);
					}
					else
					{
						return false; // a single '>' is illegal
					}
				case ']' :
				case '[' :
					return getTokenEnd(state, pos);
				default :
					return getTokenAnyChar(state, pos);
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Add up all the parentheses, when the number of
	 * opening parentheses == the number of closing ones
	 * end the token there.
	 */
	private static boolean getTokenString(
			PDFParserState state,
			int pos)
	{
		int depth = 1;
		while (pos < state._data.length)
		{
			char ch = (char)state._data[pos++];
			switch (ch)
			{
				// A backslash skips the next byte, so "\)" or "\(" does not change the depth.
				case '\\' :
					if (pos == state._data.length)
					{
						return false;
					}
					else
					{
						++pos;
					}
					break;
				case '(' :
					++depth;
					break;
				case ')' :
					--depth;
					// Nested parentheses are counted: "(a(b)c)" is one token.
					if (depth == 0)
					{
						return getTokenEnd(state, pos);
					}
					break;
			}
		}
		return false;
	}

	/** Token can either start as a HexString or Dictionary. */
	private static boolean getTokenLessThen(PDFParserState state, int pos)
	{
		if (pos < state._data.length)
		{
			char ch = (char)state._data[pos++];
			switch (ch)
			{
				case '<' :
					return getTokenEnd(state, pos);
				default :
					// Step back so the hex scan starts at this byte; "<>" then closes at once as
					// an empty hex string.
					return getTokenHex(state, pos - 1);
			}
		}
		else
		{
			return false;
		}
	}

	/** Look for all hex digits before '>' (closing hex string). */
	private static boolean getTokenHex(PDFParserState state, int pos)
	{
		while (pos < state._data.length)
		{
			char ch = (char)state._data[pos++];
			if (ch == '>')
			{
				return getTokenEnd(state, pos);
			}
		}
		return false;
	}

	/**
	 * Look for items while there is still data to look at.
	 */
	private static boolean getTokenAnyChar(PDFParserState state, int pos)
	{
		while (pos < state._data.length)
		{
			char ch = (char)state._data[pos++];
			// A delimiter ends the token without being taken: "/Type/Page" gives "/Type", then
			// "/Page".
			if (isWhitespace(ch))
			{
				--pos;
				return getTokenEnd(state, pos);
			}

			switch (ch)
			{
				case '(' :
				case '%' :
				case '/' :
					--pos;
					return getTokenEnd(state, pos);
				case '>' :
					--pos;
					return getTokenEnd(state, pos);
				case '<' :
					--pos;
					return getTokenEnd(state, pos);
				case ']' :
				case '[' :
					--pos;
					return getTokenEnd(state, pos);
				default :
					break;
			}
		}
		// Running out of data ends the token at the end of data.
		return getTokenEnd(state, pos);
	}

	/**
	 * Read once when the class loads.
	 */
	private static String internalStringEncoding = PDFLibConfig.getInternalStringEncoding();

	/**
	 * This does the actual ending of the token.
	 *
	 * Copy the token from data up to pos into state._token.
	 */
	private static boolean getTokenEnd(PDFParserState state, int pos)
	{
		try
		{
			// The token spans from the saved start to pos, exclusive; the next token then starts
			// at pos.
			state._token = new String(state._data, state._pos, pos - state._pos, internalStringEncoding);
		}
		catch (UnsupportedEncodingException uee)
		{
			uee.printStackTrace();
			throw new RuntimeException(uee.toString());
		}
		state._pos = pos;
		return true;
	}

	/** Skip data to _pos to the next non-whitespace char.*/
	private static void skipWhitespace(PDFParserState state)
	{
		while (state._pos < state._data.length && isWhitespace((char)state._data[state._pos]))
		{
			++state._pos;
		}

		if (state._pos < state._data.length && (char)state._data[state._pos] == '%')
		{ // skip comment
			// A comment runs to the next CR or LF; whitespace and further comments after it are
			// skipped again.
			while (state._pos < state._data.length && ((char)state._data[state._pos] != '\n' && (char)state._data[state._pos] != '\r'))
			{
				++state._pos;
			}

			//recursive call
			if (state._pos < state._data.length)
			{
				skipWhitespace(state);
			}
		}
	}

	/** True if 'c' is one of the "white space" characters in PDF.*/
	private static boolean isWhitespace(char c)
	{
		// Only space, LF, CR and tab count; the "c < '!'" test rules out most bytes first.
		return c < '!' && (c == ' ' || c == '\n' || c == '\r' || c == '\t');
	}

}

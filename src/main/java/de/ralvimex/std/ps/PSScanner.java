package de.ralvimex.std.ps;

import de.ralvimex.std.io.IOUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This scanner splits a PostScript file into tokens. 
 * 
 */
public class PSScanner {

	private static final String normalDelimiter = "\u0000\t\n\f\r ()<>[]{}/";
	private static final String whiteSpace = "\u0000\t\n\f\r ";
	private static final String stringDelimiter = "()\\";

	//Vector of the read tokens
	private Vector tokens;

	/**
	 * Creates the scanner.<p>
	 * Note that the input is read line by line, so a line-ending in a PostScript token other than a
	 * string will cause it to be read as two different tokens.
	 * 
	 * @param in The inputStream to read.
	 * @param encoding The encoding of the input
	 * @throws IOException
	 */
	public PSScanner(InputStream in, String encoding) throws IOException {
		tokens = new Vector(1000);
		String currentLine;
		while ((currentLine = IOUtility.readLine(in, encoding)) != null) { // read lines as long as there are lines from the inputStream
			StringTokenizer st = new StringTokenizer(currentLine, normalDelimiter, true); // create Tokenizer for each line.
			nextToken : while (st.hasMoreTokens()) {
				String currentToken = st.nextToken(normalDelimiter);
				//read next token...
				if (currentToken.charAt(0) == '%'){
					// comment... ignore rest of line
					break nextToken;
				}
				if (currentToken.length() == 1) { // current token is only one char
					switch (currentToken.charAt(0)) {
						case 0x00: //NULL - is considered whitespace...
						case 0x09: //TAB
						case 0x0A: //LF
						case 0x0C: //FORM FEED
						case 0x0D: //CR
						case 0x20: //SPACE
							//All token delimiters... ignore
							break;

						case '(' : { // start of regular string
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								baos.write('(');
								int parentheses = 1; //level of parentheses...

								String stringToken = ""; //the first part is read at the end of the loop
								while (true) {
									if (stringToken.length() == 1) { // there is another control char sequence
										char charToken = stringToken.charAt(0);
										if (charToken == ')') { //possible end of string?
											baos.write(')'); // write ')' to SteamBuffer
											if (--parentheses == 0) { // End of PS-String out of if-statement
												//Add string as a token to the vector
												currentToken = baos.toString(encoding);
												tokens.addElement(currentToken);
												continue nextToken; //read next Token
											}

										} else if (charToken == '(') { // another level of parentheses
											baos.write('(');
											parentheses++;
										} else if (charToken == '\\') { // Next character is to be escaped
											if (!st.hasMoreTokens()) { //read next token...
												throw new IOException("Token Expected after \\");
											} else {
												stringToken = st.nextToken(stringDelimiter);
												switch (stringToken.charAt(0)) {
													case '(' :
													case ')' :
													case '\\' : { //For these: preceding '\' is removed
															baos.write(stringToken.charAt(0));
															stringToken = stringToken.substring(1);//remove 1. char...
															//leftover token may contain more than one Character
															continue;
														}

													case 'r' :
														baos.write('\r'); //Carriage return
														stringToken = stringToken.substring(1);
														continue;

													case 'n' :
														baos.write('\n'); //Line feed
														stringToken = stringToken.substring(1);
														continue;

													case 'b' :
														baos.write('\b'); //Backspace
														stringToken = stringToken.substring(1);
														continue;

													case 'f' :
														baos.write('\f'); //Form feed
														stringToken = stringToken.substring(1);
														continue;

													case 't' :
														baos.write('\t'); //Horizontal tab
														stringToken = stringToken.substring(1);
														continue;

														//An octal character code: only the three-digit form is converted,
														//otherwise the token is kept as it is.

													case '0' : // we might have an octal number..., fall to next case
													case '1' :
													case '2' :
													case '3' : {

															if (stringToken.length() >= 3
																&&	//should be at least 4 characters long: \\[0-3][0-7][0-7]; but right now, we're missing: \\
				Character.isDigit(stringToken.charAt(1)) && Character.isDigit(stringToken.charAt(2))) { // +2 chars... all right so far
																String charCode = stringToken.substring(0, 3); // now, determine rest...
																int c = 0;
																try {
																	c = Integer.parseInt(charCode, 8); // parse base 8 (octal)
																} catch (NumberFormatException nfe) {
																	throw new IOException(charCode + " is not an octal number");
																}
																baos.write(c);
																stringToken = stringToken.substring(3); //cut 3 chars
															}
															continue;
														}

													default : // unknown escape: the backslash is dropped, the token is kept
														continue;
												}
											}
										} else { // another Character - just add it
											baos.write(stringToken.getBytes(encoding));
										}
									} else { // completely unparsed control sequence - append to ByteArrayOutputStream
										baos.write(stringToken.getBytes(encoding));
									}
									while (!st.hasMoreTokens()) { //the string goes on in the next line
										currentLine = IOUtility.readLine(in, encoding);
										if (currentLine == null) {
											throw new IOException("')' expected");
										}
										baos.write('\n');
										st = new StringTokenizer(currentLine, normalDelimiter, true);
									}
									stringToken = st.nextToken(stringDelimiter);
								}
							}
							//All regular strings are handled - now for the rest...

						case '/' : { // Name token
								if (!st.hasMoreTokens()) {
									throw new IOException("Token Expected");
								}
								String name = st.nextToken(normalDelimiter);
								if (whiteSpace.indexOf(name.charAt(0)) == -1) {
									currentToken += name;
								}
								tokens.addElement(currentToken);
								break;
							}

						case '<' : { //could be << or HexString
								if (!st.hasMoreTokens()) {
									throw new IOException("Token Expected");
								}
								String next = st.nextToken(normalDelimiter);
								if (next.equals(">")) { // Empty HexString
									currentToken += next;
								} else if (next.equals("<")) { // << - DictionaryBegin
									currentToken += next;
								} else { // HexString
									if (!st.hasMoreTokens()) { //read next token...
										throw new IOException("Token Expected");
									}
									String end = st.nextToken(normalDelimiter);
									while (!end.equals(">")) {
										if (whiteSpace.indexOf(end.charAt(0)) == -1) { // whitespace inside a HexString is ignored
											if (end.length() == 1 && normalDelimiter.indexOf(end.charAt(0)) != -1) {
												throw new IOException("Either '<<' or HexString token expected");
											}
											next += end;
										}
										if (!st.hasMoreTokens()) {
											throw new IOException("Token Expected");
										}
										end = st.nextToken(normalDelimiter);
									}
									currentToken += next.trim() + end;
								}
								tokens.addElement(currentToken);
								break;
							}
						case '>' : { //DictionaryEnd
								if (!st.hasMoreTokens()) {
									throw new IOException("Token Expected");
								}
								String next = st.nextToken(normalDelimiter);
								if (!next.equals(">")) {
									throw new IOException("'>'-Token Expected");
								}
								currentToken += next;
								tokens.addElement(currentToken);
							}
							break;

						default :
							tokens.addElement(currentToken);
					}
				} else {
					tokens.addElement(currentToken);
				}
			}
		}
	}

	/**
	 * Gets the enumeration of the tokens found in the inputStream.
	 * 
	 * @return An enumeration of all tokens found in the inputStream
	 */
	public Enumeration elements() {
		return tokens.elements();
	}

	/**
	 * Gets the vector of the tokens found in the inputStream.
	 * 
	 * @return A vector of all tokens found in the inputStream.
	 */
	public Vector getTokens() {
		return tokens;
	}

	/**
	 * @param v
	 */
	public void setTokens(Vector v) {
		tokens = v;
	}

}

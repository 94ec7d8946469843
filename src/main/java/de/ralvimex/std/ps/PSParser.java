/*
 * Turns the token list from PSScanner into PostScript objects, one top-level object per
 * parseObject call, with a shared index cursor marking the next unread token. Dictionaries, arrays
 * and procedures are built by recursive calls back into parseObject until their closing token, and
 * a few multi-token forms, such as a string followed by cvn, are folded into one object. Tokens
 * that match no special form become numbers or executable names.
 */
package de.ralvimex.std.ps;

import de.ralvimex.std.util.ACStringBuilder;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Vector;

/**
 * Liest Objekte ein, die von einem PS Scanner gescant wurden
 */
public class PSParser extends PSObject {

  private Vector tokens;
  /**
   * Position of the next token to read; every parse method advances it, so parsing must go through
   * this one parser in order.
   */
  private int index;

  public PSParser(Vector tokens) {
    this.tokens = tokens;
    index = 0;
  }
  private InputStream inputStream = null;

  /**
   * The whole stream is scanned into tokens before parsing starts; the stream is kept only so
   * close can release it.
   */
  public PSParser(InputStream is, String encoding) throws IOException {
    this(new PSScanner(is, encoding).getTokens());
    inputStream = is;
  }

  public PSParser(String file, String encoding) throws IOException, FileNotFoundException {
    this(new FileInputStream(file), encoding);
  }

  /**
   * Extrahiert das n‰chste PS Objekt aus dem aktuellen Scan.
   *
   * @return PSObject
   */
  public PSObject parseObject() throws ParseException {
    // Returns null once all tokens are used, which the container parsers treat as a missing
    // element.
    if (index == tokens.size()) {
      return null;
    }
    String t = (String) tokens.elementAt(index++);

    if (index <= tokens.size()) {
      if (t.equals("<<")) {
        return parseDict();
      }
      if (t.equals("[")) {
        return parseArray();
      }
      if (t.equals("{")) {
        return parseXArray();
      }
      if (t.equals("null")) {
        return PSNull.INSTANCE;
      }
      if (t.equals("true")) {
        return PSBool.TRUE;
      }
      if (t.equals("false")) {
        return PSBool.FALSE;
      }
      // "(abc) cvn" yields the name abc, and "(abc) (r) file" is handed to PSFile with its
      // parentheses still on; any other string loses only its outer parentheses.
      if (t.startsWith("(")) {
        if (tokens.size() > index
          && ((String) tokens.elementAt(index)).equals("cvn")) {
          index++;
          return new PSName(t.substring(1, t.length() - 1));
        }
        if (tokens.size() > index + 1
          && ((String) tokens.elementAt(index + 1)).equals("file")
          && ((String) tokens.elementAt(index)).equals("(r)")) {
          index += 2;
          return PSFile.fromString(t);
        }
        return new PSString(t.substring(1, t.length() - 1));
      }
      if (t.startsWith("<")) {
        return parseHexString(t);
      }
      if (t.startsWith("/")) {
        return new PSName(t.substring(1, t.length()));
      }
      return getType(t);
    } else {
      throw new ParseException("Unexpected EOF", 0);
    }
  }

  private PSDict parseDict() throws ParseException {
    if (index == tokens.size()) {
      return null;
    }

    PSDict dict = new PSDict();

    // The cursor must stand exactly on ">>" between key-value pairs for the loop to stop there.
    while (index < tokens.size()
      && !tokens.elementAt(index).equals(">>")) {
      PSObject key = parseObject();

      if (key == null) {
        throw new ParseException("Error: Key expected " + dict, 0);
      }

      PSObject value = parseObject();

      if (value == null) {
        throw new ParseException("Error: Value expected " + key, 0);
      }

      dict.put(key, value);
    }
    // Steps over the closing ">>" so the caller resumes after the dictionary.
    index++;
    return dict;
  }

  private PSArray parseArray() throws ParseException {
    if (index == tokens.size()) {
      return null;
    }

    PSArray array = new PSArray();

    while (index < tokens.size()
      && !tokens.elementAt(index).equals("]")) {
      PSObject element = parseObject();

      if (element == null) {
        throw new ParseException("Error: Array element expected " + array, 0);
      }

      array.add(element);
    }
    index++;
    return array;
  }

  private PSArray parseXArray() throws ParseException {
    if (index == tokens.size()) {
      return null;
    }

    // Same loop as parseArray, but it stops at "}" and builds the array through the boolean
    // constructor.
    PSArray array = new PSArray(true);

    while (index < tokens.size()
      && !tokens.elementAt(index).equals("}")) {
      PSObject element = parseObject();

      if (element == null) {
        throw new ParseException("Error: Procedure element expected. " + array,
          0);
      }

      array.add(element);
    }
    index++;
    return array;
  }

  /**
   * Drops the angle brackets and turns each pair of hex digits into one char, e.g. "<4142>"
   * becomes two chars with codes 65 and 66; an odd digit count is rejected.
   */
  private PSString parseHexString(String token) throws ParseException {
    String hexString = token.substring(1, token.length() - 1);
    int length = hexString.length();

    if (length % 2 == 1)// Uneven
    {
      throw new ParseException("HexString must have even length " + token, 0);
    }

    ACStringBuilder result = new ACStringBuilder(length / 2);

    for (int i = 0; i < length; i += 2) {
      String digit = hexString.substring(i, i + 2);
      result.append((char) Integer.parseInt(digit, 16));
    }
    PSString resultAsString = new PSString(result.toString());
    resultAsString.setHex(true);
    return resultAsString;
  }

  /**
   * Any dot selects double parsing, otherwise int parsing, and a parse failure makes an executable
   * name: "3.5" gives a PSReal, "42" a PSInt, while "1e5", "1.2.3" and "moveto" all become
   * executable names.
   */
  private PSObject getType(String token) {
    boolean real = false;

    for (int i = 0; i < token.length(); i++) {
      if (token.charAt(i) == '.') {
        real = true;

        break;
      }
    }

    try {
      if (real) {
        return new PSReal(Double.parseDouble(token));
      }

      return new PSInt(Integer.parseInt(token));
    } catch (NumberFormatException nfe) {
      return new PSName(token, true);
    }
  }

  /**
   * Two parsers are equal when their token lists are equal and they stand at the same position;
   * hashCode uses only the tokens, which keeps it consistent with this.
   */
  public boolean equals(Object o) {
    if (o instanceof PSParser) {
      PSParser po = (PSParser) o;

      if (po.tokens.equals(tokens) && po.index == index) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  public int hashCode() {
    return tokens.hashCode();
  }

  public void close() throws IOException {
    if (inputStream != null) {
      inputStream.close();
    }
  }

  /**
   * Testmethode
   */
  static public void main(String[] args) {
    // Parses only the first object of each sample and prints it; the first exception ends the
    // whole run.
    try {
      String[] strings = {"(bla1(bla2)bla3)", "(bla1\\(bla2\\)bla3)",
        "(bla1(bla2)bla3)", "(bla1(bla2)bla3)", "(bla1(bla2(bla3)bla4)bla5)",
        "(ein ganz normaler String...)",
        "(Control characters: \r\f\t\b ...without line feed because this parser fails with line feeds)",
        "(Escaped control characters: \\n\\r\\f\\t\\b)",
        "(Octal encoded numbers: 012345)", "[ (bla) (()) (bla) ]"};

      for (int i = 0; i < strings.length; i++) {
        String string = strings[i];
        byte[] ba = string.getBytes();
        InputStream is = new ByteArrayInputStream(ba);
        PSParser pa = new PSParser(is, "ISO8859-1");

        PSObject obj = pa.parseObject();

        System.out.println(obj.toString());
      }
    } catch (Exception e) {
      System.err.println("Got exception: " + e);
    }
  }
}

/*
 * Specializes the content-stream tokenizer so that string tokens come back without their outer
 * delimiters, and adds a decoder for literal-string escapes plus a command-line dump of tokens.
 * nextToken delegates to the superclass, which reads from the shared Reader and sets _value, and
 * then trims that value. onString reads through the inherited read, which advances _pos and throws
 * ScannerException at end of input, so an unclosed string fails instead of looping. main wires a
 * file reader to the scanner and prints one line per token until TK_EOF.
 */
package de.ralvimex.std.pdf;

import de.ralvimex.std.ScannerException;
import de.ralvimex.std.error.ErrorManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.Reader;

/**
 * A small helper to scan a PDF content stream.
 */
public class PDFStreamScanner extends PDFStreamTokenizer
{
   // Constructor ***********************************************************************

   public PDFStreamScanner( Reader reader ) throws ScannerException
   {
      super( reader );
   }

   // Extensions ************************************************************************

   public int nextToken() throws ScannerException
   {
      // The superclass reports both literal strings and hex strings as TK_STRING, so this trim
      // also removes the '<' and '>' of a hex string: "<4142>" becomes "4142".
      int token = super.nextToken();
      if ( token == TK_STRING )
      {
         // Strip the enclosing delimiters of the string.
         String value = _value.substring( 1 ); // Leading '('.
         _value = value.substring( 0, value.length() - 1 ); // Trailing ')'.
      }

      return token;
   }

   protected String onString() throws ScannerException
   {
      // level counts open parentheses, including the one already consumed before this call.
      // Balanced inner pairs such as "(a(b)c)" stay in the text, and only the ')' that brings
      // level to zero ends the string.
      int level = 1;
      // pending holds a character read past an octal escape, so the next pass handles it instead
      // of losing it.
      int pending = -1;
      StringBuffer token = new StringBuffer();
      do
      {
         int chIn = pending >= 0 ? pending : read( true );
         pending = -1;
         switch ( chIn )
         {
            case '(' :
               level++;
               token.append( '(' );
               break;
            case ')' :
               if ( --level == 0 )
                  return token.toString();
               else
                  token.append( ')' );
               break;
            case '\\' :
               chIn = read( true );
               // This consumes one to three octal digits: "\101" yields 'A' (65). A digit 8 or 9
               // is not octal and is kept as a plain character.
               if ( chIn >= '0' && chIn <= '7' )
               {
                  // <reverse-solidus><oktal-digit> (one to three).
                  // '\ddd' : A character having octal (base 8) code 'ddd' shall be inserted in the string.
                  String cache = "" + ( ( char ) chIn );
                  // At most two more digits are read. With "\0a" the loop stops after "0", keeps
                  // 'a' in pending, and appends char 0 followed by 'a'. Three octal digits reach
                  // at most 511, which fits in a char.
                  for ( int i = 1; i < 3; i++ )
                  {
                     int next = read( true );
                     if ( next < '0' || next > '7' )
                     {
                        pending = next;
                        break;
                     }
                     cache += ( char ) next;
                  }
                  try
                  {
                     token.append( ( char ) Integer.parseInt( cache, 8 ) );
                  }
                  catch ( NumberFormatException e )
                  {
                     throw new ScannerException( cache + " is not a oktal number", _pos );
                  }
               }
               else
                  switch ( chIn )
                  {
                     case 'n' :
                        token.append( '\n' ); // 10
                        break;
                     case 'r' :
                        token.append( '\r' ); // 13
                        break;
                     case 't' :
                        token.append( '\t' ); // 9
                        break;
                     case 'b' :
                        token.append( '\b' ); // 8
                        break;
                     case 'f' :
                        token.append( '\f' ); // 12
                        break;
                     // A CR or LF right after a backslash is dropped together with the backslash,
                     // which joins the two lines.
                     case 10 : // Ignore <reverse-solidus><eol>.
                     case 13 :
                        break;  
                     // Reverse solidus (\) must be inserted anyway.  
                     case '\\' :
                     case '(' :
                     case ')' :
                        // These escapes are kept as backslash pairs, so "\(" yields the two
                        // characters '\' and '('.
                        token.append( "\\" + (char)chIn ); // 92, 40, 41
                        break;
                     default :
                        // Just insert the character.
                        token.append( ( char ) chIn );
                        break;
                  }

               break;
            default :
               token.append( ( char ) chIn );
         }
      } while ( true );
   }

   // Main ******************************************************************************

   /**
    * Scans a PDF content stream and outputs the tokens.
    * Execute with a file containing a PDF content stream as first command line parameter.
    */
   public static void main( String[] args )
   {
      try
      {
         BufferedReader reader = new BufferedReader( new FileReader( args[0] ) );
         PDFStreamScanner tokenizer = new PDFStreamScanner( reader );
         int token;
         while ( ( token = tokenizer.nextToken() ) != PDFStreamTokenizer.TK_EOF )
         {
            StringBuffer dump = new StringBuffer();
            String value = tokenizer.getValue();
            for ( int i = 0; i < value.length(); i++ )
            {
               char ch = value.charAt( i );
               // Control characters are printed as their code, so a tab appears as "_9_" and each
               // token stays on one output line.
               if ( Character.isISOControl( ch ) || ch == '\n' )
                  dump.append( "_" + ( int ) ch + "_" );
               else
                  dump.append( String.valueOf( ch ) );
            }
            System.out.println( PDFStreamTokenizer.tokenToString( token ) + "\t\t" + dump.toString() );
         }
      }
      catch ( Exception e )
      {
         ErrorManager.showError( e.getClass().getName() + ": " + e.getMessage(), ErrorManager.FATAL_EXIT, e );
      }
   }
}

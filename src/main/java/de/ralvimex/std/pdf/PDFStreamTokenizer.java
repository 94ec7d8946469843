package de.ralvimex.std.pdf;

import de.ralvimex.std.ScannerException;
import de.ralvimex.std.error.ErrorManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.Reader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A small helper to tokenize a PDF content stream.
 */
public class PDFStreamTokenizer
{
   // Constants *************************************************************************

   /**
    * The character classes of PDF.
    */
   protected static final String NORMALDELIMITER = "\000\011\012\014\015\040()<>[]{}/";
   protected static final String WHITESPACE = "\000\011\012\014\015\040";
   protected static final String STRINGDELIMITER = ")\\";

   /**
    * The token types.
    */
   public static final int TK_EOF = -1;
   public static final int TK_UNKNOWN = 0;
   public static final int TK_COMMENT = 1;
   public static final int TK_WHITESPACE = 2;
   public static final int TK_OP = 10;
   public static final int TK_NAME = 11;
   public static final int TK_STRING = 12;
   public static final int TK_NUMBER = 13;
   public static final int TK_BINARY = 14;
   public static final int TK_BEGINDICT = 30;
   public static final int TK_ENDDICT = 31;
   public static final int TK_BEGINARRAY = 32;
   public static final int TK_ENDARRAY = 33;
   public static final int TK_BEGINXARRAY = 34;
   public static final int TK_ENDXARRAY = 35;

   // Attributes ************************************************************************

   /**
    * The input stream.
    */
   protected Reader _in;

   /**
    * Remember ID operator.
    */
   protected boolean _beginImage = false;

   /**
    * The current value of a token.
    */
   protected String _value;

   /**
    * The current read position in the stream.
    */
   protected long _pos;

   /**
    * The decimal format.
    */
   protected DecimalFormat _decForm;

   // Constructor ***********************************************************************

   public PDFStreamTokenizer( Reader reader ) throws ScannerException
   {
      if ( reader == null )
         throw new ScannerException( "Stream is null!" );
      if ( !reader.markSupported() )
         throw new ScannerException( "Marking not supported by reader!" );
      _in = reader;
      _decForm = ( DecimalFormat ) NumberFormat.getInstance( Locale.ENGLISH );
      _decForm.applyPattern( "0.########" );
   }

   // Interface *************************************************************************

   public String getValue()
   {
      return _value;
   }

   public static String tokenToString( int token )
   {
      if ( token == TK_EOF )
         return "TK_EOF";
      if ( token == TK_UNKNOWN )
         return "TK_UNKNOWN";
      if ( token == TK_COMMENT )
         return "TK_COMMENT";
      if ( token == TK_WHITESPACE )
         return "TK_WHITESPACE";
      if ( token == TK_NAME )
         return "TK_NAME";
      if ( token == TK_STRING )
         return "TK_STRING";
      if ( token == TK_BINARY )
         return "TK_BINARY";
      if ( token == TK_NUMBER )
         return "TK_NUMBER";
      if ( token == TK_BEGINDICT )
         return "TK_BEGINDICT";
      if ( token == TK_ENDDICT )
         return "TK_ENDDICT";
      if ( token == TK_BEGINARRAY )
         return "TK_BEGINARRAY";
      if ( token == TK_ENDARRAY )
         return "TK_ENDARRAY";
      if ( token == TK_BEGINXARRAY )
         return "TK_BEGINXARRAY";
      if ( token == TK_ENDXARRAY )
         return "TK_ENDXARRAY";
      if ( token == TK_OP )
         return "TK_OP";
      return "??? " + token;
   }
   
   /**
    * Returns the next token of the stream.
    * 
    * @return Token type.
    */
   public int nextToken() throws ScannerException
   {
      int chIn;
      while ( ( chIn = read( false ) ) != TK_EOF )
      {
         if ( _beginImage )
         {
            // Next token is the image data.
            _beginImage = false;
            _value = readImageData();
            return TK_BINARY;
         }
         
         switch ( chIn )
         {
            case '\r' : // CR
               break;
            case '\n' : // LF               
               break;
            case '\u0000' : // NUL
            case '\f' : // Form Feed (FF)
            case '\u0009' : // Horizontal Tab (HT)
            case '\u0020' : // Space (SP)
               break;
            case '%' : // Comment
               nextTokenValue( "\n" );
               break;
            case '/' : // {/{<NormalDelimiter>}
               String name = nextTokenValue( NORMALDELIMITER );
               if ( WHITESPACE.indexOf( name.charAt( 0 ) ) == -1 )
                  name = "/" + name;
               _value = name;
               return TK_NAME;
            case '(' : // String
               _value = "(" + readString() + ")";
               return TK_STRING;
            case '<' : // Hex String, Dictionary begin
            {
               int ch = read( true );
               if ( ch != '<' )
               {
                  _value = '<' + readHexString( ch ) + '>';
                  return TK_STRING;
               }
               _value = "<<";
               return TK_BEGINDICT;
            }
            case '>' : // Dictionary end
               if ( read( true ) != '>' )
                  throw new ScannerException( "'>'-Token Expected", _pos );
               _value = ">>";
               return TK_ENDDICT;
            case '[' : // Array begin
               _value = "[";
               return TK_BEGINARRAY;
            case ']' : // Array end
               _value = "]";
               return TK_ENDARRAY;
            case '{' : // X-array begin
               _value = "{";
               return TK_BEGINXARRAY;
            case '}' : // X-array end
               _value = "}";
               return TK_ENDXARRAY;
            default : // Other operator or number
            {
               String operatorToken = ( char ) chIn + nextTokenValue( NORMALDELIMITER );

               // Is token a number?
               try
               {
                  double dCheck = Double.valueOf( operatorToken ).doubleValue();

                  // Format and return.
                  _value = _decForm.format( dCheck );
                  return TK_NUMBER;
               }
               catch ( NumberFormatException e )
               {
               }

               // Operator.
               
               // If token is "ID", the next input token shall be obtained using 
               // different rules for parsing the data that follows in an inline 
               // image dictionary. These consume the character following the ID 
               // operator (which is normally a single white-space character) and 
               // then read all subsequent characters as is, up through but excluding 
               // the EI operator that marks the end of the image data.
               // Inline image dictionary key-value pairs are not recognized.
               
               _value = operatorToken;
               if ( operatorToken.equals( "ID" ) )
                  _beginImage = true;

               return TK_OP;
            }
         }
      }

      // Reached EOF.
      return TK_EOF;
   }

   protected String readString() throws ScannerException
   {
      int level = 1;
      StringBuffer token = new StringBuffer();
      do
      {
         int chIn = read( true );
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
               token.append( "\\" + ( ( char ) chIn ) );
               break;
            default :
               token.append( ( char ) chIn );
         }
      } while ( true );
   }

   protected String readHexString( int firstCh ) throws ScannerException
   {
      StringBuffer token = new StringBuffer();

      int ch = firstCh;
      while ( ( ( ch >= 'A' ) && ( ch <= 'F' ) ) || ( ( ch >= 'a' ) && ( ch <= 'f' ) ) || ( ( ch >= '0' ) && ( ch <= '9' ) ) || ( WHITESPACE.indexOf( ch ) != -1 ) )
      {
         token.append( ( char ) ch );
         ch = read( true );
      }

      if ( ch == '>' )
         return token.toString();
      else
         throw new ScannerException( "Invalid character in hexstring: " + new Character( ( char ) ch ), _pos );
   }

   protected String readASCII85String() throws ScannerException
   {
      StringBuffer token = new StringBuffer();
      int ch = read( true );
      do
      {
         if ( ( ch >= '!' && ch <= 'u' ) || ( ch == 'z' ) )
         {
            token.append( ( char ) ch );
         }
         else
            break;
         ch = read( true );
      } while ( true );

      if ( ch == '~' )
      {
         ch = read( true );
         if ( ch == '>' )
            return token.toString();
         else
            throw new ScannerException( "Invalid character in ascii85string: " + new Character( ( char ) ch ), _pos );
      }
      else
         throw new ScannerException( "Invalid character in ascii85string: " + new Character( ( char ) ch ), _pos );
   }

   protected String readImageData() throws ScannerException
   {
      boolean lastWasWhiteSpace = false;
      StringBuffer content = new StringBuffer();
      do
      {
         int eia = read( true );
         if ( isWhiteSpace( eia ) )
         {
            content.append( ( char ) eia );
            this.mark( 4 );
            lastWasWhiteSpace = true;
            continue;
         }
         if ( eia == 'E' )
         {
            if ( lastWasWhiteSpace )
            {
               lastWasWhiteSpace = false;
               eia = read( true );
               if ( eia == 'I' )
               {
                  eia = read( true );
                  if ( isWhiteSpace( eia ) )
                  {
                     this.resetMark();
                     break;
                  }
                  else
                  {
                     content.append( "EI" + ( ( char ) eia ) );
                     continue;
                  }
               }
               else
               {
                  content.append( "E" + ( ( char ) eia ) );
                  continue;
               }
            }
            else
            {
               content.append( "E" );
               continue;
            }
         }
         content.append( ( char ) eia );
         lastWasWhiteSpace = false;
      } while ( true );
      return content.toString();
   }

   protected String nextTokenValue( String delimiter ) throws ScannerException
   {
      StringBuffer token = new StringBuffer();
      do
      {
         // Mark previous position.
         mark( 1 );

         // Read next character.
         int chIn = read( false ); // false allows eof.
         if ( ( delimiter.indexOf( chIn ) != -1 ) || ( chIn == -1 ) ) // -1 reached eof
         {
            if ( chIn != -1 )
               resetMark();
            return token.toString();
         }
         else
            token.append( ( char ) chIn );
      } while ( true );
   }

   protected int read( boolean eofNotAllowed ) throws ScannerException
   {
      try
      {
         _pos++;
         int ch = _in.read();
         if ( eofNotAllowed && ( ch == -1 ) )
            throw new ScannerException( "Unexpected EOF.", _pos );
         return ch;
      }
      catch ( Exception e )
      {
         throw new ScannerException( "IOException: " + e, _pos );
      }
   }

   protected void mark( int readLimit ) throws ScannerException
   {
      try
      {
         _in.mark( readLimit );
      }
      catch ( Exception e )
      {
         throw new ScannerException( "IOException: " + e, _pos );
      }
   }

   protected void resetMark() throws ScannerException
   {
      try
      {
         _in.reset();
      }
      catch ( Exception e )
      {
         throw new ScannerException( "IOException: " + e, _pos );
      }
   }

   public static boolean isWhiteSpace( int ch )
   {
      switch ( ch )
      {
         case '\r' : // CR
         case '\u0000' : // NUL
         case '\f' : // Form Feed (FF)
         case '\u0009' : // Horizontal Tab (HT)
         case '\n' : // LF
         case '\u0020' : // Space (SP)
            return true;
         default:
            return false;
      }
   }

   /**
    * Scans a file and outputs the tokens.
    */
   public static void scanFile( PDFStreamTokenizer tokenizer ) throws ScannerException
   {
      int token;
      while ( ( token = tokenizer.nextToken() ) != PDFStreamTokenizer.TK_EOF )
      {
         StringBuffer dump = new StringBuffer();
         String value = tokenizer.getValue();
         for ( int i = 0; i < value.length(); i++ )
         {
            char ch = value.charAt( i );
            if ( Character.isISOControl( ch ) || ch == '\n' )
               dump.append( "_" + ( int ) ch + "_" );
            else
               dump.append( String.valueOf( ch ) );
         }
         System.out.println( PDFStreamTokenizer.tokenToString( token ) + "\t\t" + dump.toString() );
      }
   }

   /**
    * Scans a PDF content stream and outputs the tokens.
    * Execute with a file containing a PDF content stream as first command line parameter.
    */
   public static void main( String[] args )
   {
      if ( args.length < 1 )
      {
         System.err.println( "usage: PDFStreamTokenizer <pdf-stream>" );
         System.exit( 1 );
      }
      try
      {
         BufferedReader reader = new BufferedReader( new FileReader( args[0] ) );
         PDFStreamTokenizer tokenizer = new PDFStreamTokenizer( reader );
         scanFile( tokenizer );
      }
      catch ( Exception e )
      {
         ErrorManager.showError( e.getClass().getName() + ": " + e.getMessage(), ErrorManager.FATAL_EXIT, e );
      }
   }
}

/*
 * Runs a fixed sample content stream through ACStringTokenizer and rewrites its color operators,
 * printing the input and then the rewritten text. Gray operators G and g become SCN and scn with
 * the gray value inverted by mapValue. K and k pass their operand on with SCN and scn. rg and RG
 * raise an exception. Other tokens are copied once enough of them have gone by, and a final append
 * flushes the ones still pending.
 */
package de.ralvimex.std.pdf;

import de.ralvimex.std.util.ACStringTokenizer;

public class TestMapColorOperands
{
   public TestMapColorOperands() throws Exception
   {
      mapColorOperands();
   }

   private void mapColorOperands() throws Exception
   {
      final int maxOperands = 4;

      final String content = "re 0 899 m W n 0 898.995 651.99 -899.01 re W n BT /F9 1 Tf 9 0 0 9 430.52 149.48 Tm 0 0 0 1 k (K\210to)Tj 1.0 scn 1.932 0 TD -0.015 Tw [(wniki podporo)11(we EHL)]TJ 5.85 0 0 5.85 534.58 151.73 Tm (\250)Tj ";

      StringBuffer result = new StringBuffer( 1024 );

      // get content
      System.out.println( "<<\n" + content );

      // read each token
      ACStringTokenizer st = new ACStringTokenizer( content, maxOperands + 1 );
      int count = 0;
      String os;

      while ( st.hasMoreTokens() )
      {
         os = st.nextToken();
         if ( os.equals( "G" ) )
         {
            append( st, result, maxOperands, 2 );
            // The gray operand is inverted before it is written, so "0.2 g" is written with 0.8
            // and " scn".
            result.append( ' ' ).append( mapValue( ( String ) st.getLastToken( 1 ) ) );
            result.append( " SCN" );
            count = -1;
         }
         else if ( os.equals( "g" ) )
         {
            append( st, result, maxOperands, 2 );
            result.append( ' ' ).append( mapValue( ( String ) st.getLastToken( 1 ) ) );
            result.append( " scn" );
            count = -1;
         }
         else if ( os.equals( "K" ) )
         {
            result.append( ' ' ).append( st.getLastToken( 1 ) );
            result.append( " SCN" );
            count = -1;
         }
         else if ( os.equals( "k" ) )
         {
            System.out.println( ">>> k: " + st.getLastToken( 1 ) );
            result.append( ' ' ).append( st.getLastToken( 1 ) );
            result.append( " scn" );
            count = -1;
         }
         else if ( os.equals( "rg" ) )
         {
            throw new Exception( "Cannot convert rg operand." );
         }
         else if ( os.equals( "RG" ) )
         {
            throw new Exception( "Cannot convert RG operand." );
         }
         else
         {
            // append other operands
            if ( count >= maxOperands )
               result.append( ' ' ).append( st.getLastToken( maxOperands ) );
         }

         // Color operators set count to -1, so this step makes it 0 and the operand count restarts
         // after each operator. Other tokens are appended only once count reaches maxOperands.
         count++;
      }

      // flush last operands
      append( st, result, Math.max( 0, Math.min( count - 1, maxOperands - 1 ) ), 0 );

      System.out.println( ">>>\n" + result.toString() );
   }

   private void append( ACStringTokenizer st, StringBuffer result, int start, int end )
   {
      Object o;

      // Visits indexes from start down to end inclusive and skips null results. A start below end
      // appends nothing.
      for ( int i = start; i >= end; i-- )
      {
         o = st.getLastToken( i );
         if ( o != null )
            result.append( ' ' ).append( o );
      }
   }

   private String mapValue( final String value )
   {
      try
      {
         // Inverts a gray level, so "0.25" gives "0.75". A non-numeric value is returned
         // unchanged.
         return String.valueOf( 1.0 - Double.valueOf( value ).doubleValue() );
      }
      catch ( NumberFormatException e )
      {
         return value;
      }
   }

   public static void main( String[] args )
   {
      try
      {
         // Any exception, including the one thrown for rg or RG, is swallowed without output.
         new TestMapColorOperands();
      }
      catch ( Exception e )
      {
         // NOP
      }
   }
}

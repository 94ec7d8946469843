package de.ralvimex.std.util;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * ACStringTokenizer extends StringTokenizer to allow an access of a given count
 * of last recent tokens (positive number less than given tokenCount).
 * ACStringTokenizer stores only the number of tokens given on initialization,
 * so it is easy to protect a wide range of buffering or memory overload.
 */
public class ACStringTokenizer extends StringTokenizer
{
    /** Number of recent tokens kept. */
    private int _maxTokToSave;

    /** Ring buffer of the most recent tokens. */
    private Object[] _tokBuf;

    /** Position in the ring buffer for the next token, always in [0,_maxTokToSave). */
    private int _pos;

    /** Create a tokenizer from a string. */
    public ACStringTokenizer( String buffer, int tokToSave ) { super( buffer ); init( tokToSave ); }

    /** Create a tokenizer from a string and a set of delimiters. */
    public ACStringTokenizer( String buffer, String delim, int tokToSave ) { super( buffer, delim ); init( tokToSave ); }

    /** Create a tokenizer from a string, a set of delimiters and a flag whether to return delimiters as tokens. */
    public ACStringTokenizer( String buffer, String delim, boolean rt, int tokToSave ) { super( buffer, delim, rt ); init( tokToSave ); }

    /** Initialize this ACStringTokenizer */
    private void init( int tokToSave )
    {
        // tokToSave must be at least 1. With 0 the first token read indexes an empty array, and a
        // negative value throws NegativeArraySizeException.
        _maxTokToSave= tokToSave;
        _tokBuf= new Object[tokToSave];
        _pos= 0;
    }

    /** Read after super.nextElement() _tokBuf[pos]= token */
    @Override
    public Object nextElement() throws NoSuchElementException
    {
        Object obj= super.nextToken();
        _tokBuf[getNextTokBufPos()]= obj;
        return obj;
    }

    /** Read after super.nextToken() _tokBuf[pos]= token */
    @Override
    public String nextToken() throws NoSuchElementException
    {
        String tok= super.nextToken();
        _tokBuf[getNextTokBufPos()]= tok;
        return tok;
    }

    /** Read after super.nextToken() _tokBuf[pos]= token */
    @Override
    public String nextToken( String delim ) throws NoSuchElementException
    {
        // super.nextToken( delim ) calls the overridden nextToken(), which saves the token
        return super.nextToken( delim );
    }

    /** Increase the position in tokBuf for the current token and return the position. */
    private int getNextTokBufPos()
    {
        // Returns the slot for the current token, then advances. _pos + 1 never exceeds the size,
        // so a single wrap suffices.
        int pos= _pos;
        _pos= validPos( _pos + 1 );
        return pos;
    }


    // ************************************************************************************
    // Accessing saved tokens

    /**
     * Get the "i" last token read.
     * Existing tokens are get with a i in [0,tokenCount).
     * Returns null, if the given index is not below the number of saved tokens.
     */
    public Object getLastToken( int i )
    {
        // A negative index is treated as 0, the most recent token.
        i= Math.max( 0, i );

        // Only accept indices inside the ring buffer
        if ( i >= _maxTokToSave )
        {
            return null;
        }

        // Index 0 is the slot just before _pos. For example, size 3 with _pos 0 and i 0 reads slot
        // 2. Slots not yet written return null.
        return _tokBuf[validPos( _pos - 1 - i )];
    }

    /**
     * Wraps the given position into the range of the ring buffer.
     */
    private int validPos( int pos )
    {
        // Wraps by one period only. Callers pass values in [-size, size].
        if ( pos >= _maxTokToSave )
            return pos - _maxTokToSave;
        else if ( pos < 0 )
            return pos + _maxTokToSave;
        else
            return pos;
    }


    // ************************************************************************************
    // Retrieving contents or information

    /** Lists the saved tokens with their index, oldest first. */
    @Override
    public String toString()
    {
        ACStringBuilder sb= new ACStringBuilder();
        // Starts at _maxTokToSave, which getLastToken always rejects. Together with unfilled null
        // slots, that means only saved tokens are listed.
        for ( int i= _maxTokToSave; i >= 0; i-- )
        {
            Object tok= getLastToken( i );
            if ( tok != null )
            {
                sb.append( '{' );
                sb.append( i );
                sb.append( ", " );
                sb.append( tok.toString() );
                sb.append( "} " );
            }
        }
        return sb.toString();
    }
}

package de.ralvimex.std.util;

/**
 * A mutable sequence of characters, similar to <code>StringBuffer</code>,
 * but with no guarantee of synchronization. It is meant for places where
 * the string buffer is used by a single thread (as is generally the case).
 *
 * <p>The principal operations on a <code>ACStringBuilder</code> are the
 * <code>append</code> methods, which are overloaded so as to accept data
 * of any type. Each effectively converts a given datum to a string and
 * then appends the characters of that string to the end of the builder.
 * <p>
 * For example, if <code>z</code> refers to a string builder object
 * whose current contents are "<code>start</code>", then
 * the method call <code>z.append("le")</code> would cause the string
 * builder to contain "<code>startle</code>".
 *
 * @see	java.lang.StringBuffer
 * @see	java.lang.String
 */
public class ACStringBuilder
{
    /**
     * The value is used for storage of chars of the sequence.
     */
    private char[] value;

    /**
     * The count is the number of characters of the sequence.
     */
    private int count;

    /**
     * Constructs a string builder with no characters in it and an
     * initial capacity of 16 characters.
     */
    public ACStringBuilder()
    {
        // Default capacity is 16
        value= new char[16];
    }

    /**
     * Constructs a string builder with no characters in it and an
     * initial capacity specified by the <code>capacity</code> argument.
     *
     * @param      capacity the initial capacity.
     * @exception  NegativeArraySizeException  if the <code>capacity</code>
     *               argument is less than <code>0<code>.
     */
    public ACStringBuilder( int capacity )
    {
        // A negative capacity throws NegativeArraySizeException. Zero is allowed: the first
        // append(char) then grows the array to max(0 * 2, 1) = 1.
        value= new char[capacity];
    }

    /**
     * Constructs a string builder so that it represents the same
     * sequence of characters as the string argument; in other words,
     * the initial contents of the string builder is a copy of the
     * argument string. The initial capacity of the string builder is
     * <code>16</code> plus the length of the string argument.
     *
     * @param   init   the initial contents of the buffer.
     */
    public ACStringBuilder( String init )
    {
        // A null init throws NullPointerException here.
        int l= init.length();

        value= new char[l + 16 ];

        // count is still 0 at this point, so the characters land at index 0. For example "abc"
        // gives capacity 19 and count 3.
        init.getChars( 0, l, value, count );
        count= l;
    }

    /**
     * Ensures that the capacity of the buffer is at least equal to the
     * specified minimum.
     * If the current capacity of this string builder is less than the
     * argument, then a new internal array is allocated with greater
     * capacity. The new capacity is the larger of:
     * <ul>
     * <li>The <code>minimumCapacity</code> argument.
     * <li>Twice the old capacity.
     * </ul>
     *
     * @param   minimumCapacity   the minimum desired capacity.
     */
    public void ensureCapacity( int minimumCapacity )
    {
        // Capacity never shrinks.
        if ( minimumCapacity > value.length )
        {
            expandCapacity( minimumCapacity );
        }
    }

    /**
     * This implements the expansion semantics of ensureCapacity with no
     * size check or synchronization.
     */
    private void expandCapacity( int needed )
    {
        // Doubling keeps repeated appends cheap. For example, length 16 needing 17 grows to 32,
        // while needing 40 grows to 40. If doubling overflows to a negative value, needed wins the
        // comparison.
        int newCapacity= ( value.length * 2 );
        if ( newCapacity < needed )
        {
            newCapacity= needed;
        }
        char[] newArray= new char[newCapacity];
        // Only the live characters are copied. Anything past count is dropped.
        if ( count > 0 )
            System.arraycopy( value, 0, newArray, 0, count );
        value= newArray;
    }

    /**
     * Returns the length (character count) of this string builder.
     *
     * @return  the length of the sequence of characters represented by this
     *          object.
     */
    public int length()
    {
        return count;
    }


    /**
     * Sets the length of the character sequence.
     * The sequence is changed to a new character sequence
     * whose length is specified by the argument. For every nonnegative
     * index <i>k</i> less than <code>newLength</code>, the character at
     * index <i>k</i> in the new character sequence is the same as the
     * character at index <i>k</i> in the old sequence if <i>k</i> is less
     * than the length of the old character sequence; otherwise, it is the
     * null character <code>'&#92;u0000'</code>. In other words, if the
     * <code>newLength</code> argument is less than the current length, the
     * length is changed to the specified length.
     * <p>
     * If the <code>newLength</code> argument is greater than the current
     * length, then zero-valued characters are appended to the string
     * builder until the length is equal to the <code>newLength</code> argument.
     *
     * @param      newLength         the new length
     * @exception  StringIndexOutOfBoundsException  if the
     *               <code>newLength</code> argument is negative.
     */
    public void setLength( int newLength ) throws StringIndexOutOfBoundsException
    {
        if ( newLength < 0 )
        {
            throw new StringIndexOutOfBoundsException( newLength );
        }

        if ( newLength > count )
        {
            if ( newLength > value.length )
                expandCapacity( newLength );
            // Zeros are written explicitly because characters left over from an earlier shrink or
            // clear may still sit past count.
            while ( count < newLength )
                value[count++]= 0;
        } else
        {
            // Shrinking only moves count. The array and the characters beyond count are kept.
            count= newLength;
        }
    }


    /**
     * Appends the string to this string builder.
     * <p>
     * The characters of the <code>String</code> argument are appended, in
     * order, to the contents of this string builder, increasing the
     * length of this string by the length of the argument.
     *
     * @param   s   a string.
     */
    public ACStringBuilder append( String s )
    {
        // Conditional exception
        if ( s == null )
            s= "null";

        // Get chars from string
        int l= s.length();

        // Nothing to append
        if ( l == 0 )
            return this;

        // Insure capacity
        int n= count + l;
        // A null string was turned into "null" above, matching StringBuffer.
        if ( n > value.length )
        {
            expandCapacity( n );
        }

        // Move characters to buffer
        s.getChars( 0, l, value, count );
        count += l;
        return this;
    }


    /**
     * Appends the <code>char</code> argument to this string builder.
     *
     * @param   ch   a <code>char</code>.
     */
    public ACStringBuilder append( char ch )
    {
        // When the array is full it grows by doubling, or to 1 if the capacity is 0.
        if ( count == value.length )
            expandCapacity( count + 1 );
        value[count++]= ch;
        return this;
    }

    /**
     * Appends the String representation of the <code>double</code>
     * argument to this string builder.
     *
     * @param   d   a <code>double</code>.
     */
    public ACStringBuilder append( double d )
    {
        append( Double.toString( d ) );
        return this;
    }


    /**
     * Appends the String representation of the <code>float</code>
     * argument to this string builder.
     *
     * @param   f   a <code>float</code>.
     */
    public ACStringBuilder append( float f )
    {
        append( Float.toString( f ) );
        return this;
    }

    public void appendAsInt( double d )
    {
        // Whole values print without a fraction. For example 3.0 gives "3", -0.0 gives "0" and 3.5
        // gives "3.5". NaN, the infinities and values far beyond the long range fail the
        // comparison and print via append(double).
        if ( d == (long)d )
            append( (long)d );
        else
            append( d );
    }

    public void appendAsInt( float f )
    {
        // Same rule as appendAsInt(double). The long is converted back to float for the
        // comparison.
        if ( f == (long)f )
            append( (long)f );
        else
            append( f );
    }

    /**
     * Appends a textual representation of the argument to the string builder.
     *
     * The primitive arguments are converted to text in the same
     * way as defined for concatenation strings in the Java Language
     * Specification.
     *
     * @see    java.lang.StringBuffer#append(java.lang.String)
     * @param  x   the <tt>int</tt> to be appended.
     */
    public ACStringBuilder append( int x )
    {
        // Special case
        if ( x == Integer.MIN_VALUE )
        {
            // Handled by text because negating Integer.MIN_VALUE overflows back to itself.
            append( "-2147483648" );
            return this;
        }

        // Estimate length
        int len= ( x < 0 ) ? stringSizeOfInt( -x ) + 1 : stringSizeOfInt( x );

        // Insure capacity, and move past for use now
        int needed= count + len;
        // len includes the sign. For example -305 gives 3 digits plus 1, which is 4.
        if ( needed > value.length )
            expandCapacity( needed );


        // Sign
        if ( x < 0 )
        {
            value[count++]= '-';
            x= -x;
        }

        // Decimals
        boolean found= false;
        // Starts at 10^9, the largest power of ten in an int. Leading zeros are skipped until the
        // first non-zero digit sets found. For example 305 emits '3' at 100 and '0' at 10, and the
        // last digit below adds '5'. For 0 the loop emits nothing.
        for ( int p= 1000000000; p > 1; p /= 10 )
        {
            if ( x >= p || found )
            {
                value[count++]= (char)( '0' + x / p );
                x %= p;
                found= true;
            }
        }

        // Last decimal
        value[count++]= (char)( '0' + x );
        return this;
    }

    /**
     * Appends the string representation of the <code>long</code>
     * argument to this string builder.
     * <p>
     * The argument is converted to a string, as if by the method
     * <code>String.valueOf</code>, and the characters of that
     * string are then appended to this string builder.
     *
     * @param   x   a <code>long</code>.
     */
    public ACStringBuilder append( long x )
    {
        // Special case
        if ( x == Long.MIN_VALUE )
        {
            // Handled by text because negating Long.MIN_VALUE overflows back to itself.
            append( "-9223372036854775808" );
            return this;
        }

        // Estimate length
        int len= ( x < 0 ) ? stringSizeOfLong( -x ) + 1 : stringSizeOfLong( x );

        // Insure capacity, and move past for use now
        int needed= count + len;
        if ( needed > value.length )
            expandCapacity( needed );


        // Sign
        if ( x < 0 )
        {
            value[count++]= '-';
            x= -x;
        }

        // Decimals
        boolean found= false;
        // Starts at 10^18, the largest power of ten in a long. The leading-zero rule is the same
        // as in append(int).
        for ( long p= 1000000000000000000L; p > 1; p /= 10 )
        {
            if ( x >= p || found )
            {
                value[count++]= (char)( '0' + x / p );
                x %= p;
                found= true;
            }
        }

        // Last decimal
        value[count++]= (char)( '0' + x );
        return this;
    }

    /**
     * Digit count for 0 to Integer.MAX_VALUE: 0..9 gives 1, 10..99 gives 2, and anything at or
     * above 10^9 gives 10.
     */
    private static int stringSizeOfInt( int x )
    {
        int sign= 0;
        if ( x < 0 )
        {
            sign= 1;
            x= -x;
        }
        int p= 10;
        for ( int i= 1; i < 10; i++ )
        {
            if ( x < p )
                return i + sign;
            p= 10 * p;
        }
        return 10 + sign;
    }

    /**
     * Digit count for non-negative longs: at or above 10^18 gives 19, which covers Long.MAX_VALUE.
     */
    private static int stringSizeOfLong( long x )
    {
        int sign= 0;
        if ( x < 0 )
        {
            sign= 1;
            x= -x;
        }
        long p= 10;
        for ( int i= 1; i < 19; i++ )
        {
            if ( x < p )
                return i + sign;
            p= 10 * p;
        }
        return 19 + sign;
    }


    /**
     * Appends the string representation of the <code>Object</code>
     * argument to this string builder.
     * <p>
     * The argument is converted to a string, as if by the method
     * <code>String.valueOf</code>, and the characters of that
     * string are then appended to this string builder.
     *
     * @param   obj   an <code>Object</code>.
     */
    public ACStringBuilder append( Object obj )
    {
        // A null obj appends "null" via String.valueOf.
        append( String.valueOf( obj ) );
        return this;
    }

    /**
     * Appends the contents of the <code>ACStringBuilder</code> argument
     * to this string builder.
     *
     * @param   sb   an <code>ACStringBuilder</code>.
     */
    public ACStringBuilder append( ACStringBuilder sb )
    {
        // A null builder appends "null", like a null String.
        if ( sb == null )
        {
            append( "null" );
            return this;
        }

        // Determine
        int len= sb.length();
        int needed= count + len;

        // Insure capacity
        if ( needed > value.length )
            expandCapacity( needed );

        // Append the stuff
        sb.getChars( 0, len, value, count );
        // Equals count + len, set only after the characters are in place.
        count= needed;
        return this;
    }


    /**
     * Characters are copied from this string builder into the
     * destination character array <code>dst</code>. The first character to
     * be copied is at index <code>srcBegin</code>; the last character to
     * be copied is at index <code>srcEnd-1</code>. The total number of
     * characters to be copied is <code>srcEnd-srcBegin</code>. The
     * characters are copied into the subarray of <code>dst</code> starting
     * at index <code>dstBegin</code> and ending at index:
     * <p><blockquote><pre>
     *     dstbegin + (srcEnd-srcBegin) - 1
     * </pre></blockquote>
     *
     * @param      srcBegin      start copying at this offset in the string
     *                           builder.
     * @param      srcEnd        stop copying at this offset in the string
     *                           builder.
     * @param      dst           the array to copy the data into.
     * @param      dstBegin      offset into <code>dst</code>.
     * @exception  NullPointerException if <code>dst</code> is
     *             <code>null</code>.
     * @exception  IndexOutOfBoundsException if any of the following
     *             is true:
     *             <ul>
     *             <li><code>srcBegin</code> is negative.
     *             <li><code>dstBegin</code> is negative
     *             <li>the <code>srcBegin</code> argument is greater than
     *             the <code>srcEnd</code> argument.
     *             <li><code>srcEnd</code> is greater than
     *             <code>this.length()</code>.
     *             <li><code>dstBegin+srcEnd-srcBegin</code> is greater than
     *             <code>dst.length</code>
     *             </ul>
     */
    public void getChars( int srcBegin, int srcEnd, char dst[], int dstBegin )
    {
        // Checks only the source range. A bad dst or dstBegin is left to System.arraycopy, which
        // throws NullPointerException or IndexOutOfBoundsException.
        if ( srcBegin < 0 )
        {
            throw new StringIndexOutOfBoundsException( srcBegin );
        }
        if ( ( srcEnd < 0 ) || ( srcEnd > count ) )
        {
            throw new StringIndexOutOfBoundsException( srcEnd );
        }
        if ( srcBegin > srcEnd )
        {
            throw new StringIndexOutOfBoundsException( "srcBegin > srcEnd" );
        }
        System.arraycopy( value, srcBegin, dst, dstBegin, srcEnd - srcBegin );
    }


    /**
     * Converts to a string representing the data in this string builder.
     * A new <code>String</code> object is allocated and initialized to
     * contain the character sequence currently represented by this
     * string builder. This <code>String</code> is then returned. Subsequent
     * changes to the string builder do not affect the contents of the
     * <code>String</code>.
     *
     * @return  a string representation of the string builder.
     */
    @Override
    public String toString()
    {
        // Create a copy, don't share the array
        return new String( value, 0, count );
    }

    /**
     * Keeps the capacity. Old characters stay in the array until overwritten.
     */
    public void clear()
    {
        count= 0;
    }

    /**
     * Prints this builder's and StringBuffer's output for the same values so they can be compared
     * by eye, then times 50,000,000 small concatenations with each.
     */
    public static void main( String[] args )
    {
        int LOOPS= 50000000;

        String a= "aaa";
        String b= "bbb";

        ACStringBuilder asb= new ACStringBuilder();
        StringBuffer ssb= new StringBuffer();

        asb.append( Long.MIN_VALUE );
        ssb.append( Long.MIN_VALUE );
        asb.append( ' ' );
        ssb.append( ' ' );

        for ( long x= -5000; x <= 5000; x += 1000 )
        {
            asb.append( x );
            ssb.append( x );
            asb.append( ' ' );
            ssb.append( ' ' );
        }

        asb.append( Long.MAX_VALUE );
        ssb.append( Long.MAX_VALUE );
        asb.append( ' ' );
        ssb.append( ' ' );

        asb.append( 123.456 );
        ssb.append( 123.456 );

        System.err.println( "ArtCom: " + asb.toString() );
        System.err.println( "Sun:    " + ssb.toString() );

        // StringBuffer

        Runtime.getRuntime().gc();
        long start= System.currentTimeMillis();

        for ( int i= 0; i < LOOPS; i++ )
        {
            StringBuffer sb= new StringBuffer( 20 );
            sb.append( "constant" );
            sb.append( ' ' );
            sb.append( a );
            sb.append( ' ' );
            sb.append( b );
            sb.toString();
        }

        long end= System.currentTimeMillis();
        System.err.println( LOOPS + " times creating a String using StringBuffer needed " + (double)( end - start ) / 1000.0 + " seconds" );


        Runtime.getRuntime().gc();

        // ArtCom:

        start= System.currentTimeMillis();

        for ( int i= 0; i < LOOPS; i++ )
        {
            ACStringBuilder sb= new ACStringBuilder( 20 );
            sb.append( "constant" );
            sb.append( ' ' );
            sb.append( a );
            sb.append( ' ' );
            sb.append( b );
            sb.toString();
        }

        end= System.currentTimeMillis();
        System.err.println( LOOPS + " times creating a String using ACStringBuilder needed " + (double)( end - start ) / 1000.0 + " seconds" );
    }
}

package de.ralvimex.std.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ACFileUtils
{
    /**
     * Copies the bytes of from into to, creating to or truncating it if it exists. The output
     * stream is closed before the input stream.
     */
    public static void copy( File from, File to ) throws IOException
    {
        FileInputStream fis= new FileInputStream( from );
        FileOutputStream fos= new FileOutputStream( to );
        StreamUtils.copy( fis, fos );
        fos.close();
        fis.close();
    }

    public static void copy( String from, String to ) throws IOException
    {
        copy( new File( from ), new File( to ) );
    }

    /**
     *  Move a file from one place to another. A overwrite will happen on this action.
     *
     * @param  from           the file that will be moved
     * @param  to             the place the file will be moved to
     * @exception  IOException  if File operations go wrong.
     */
    public static void move( File from, File to ) throws IOException
    {
        // Without the flag an existing target is replaced.
        move( from, to, false );
    }

    /**
     *  Move a file from one place to another.
     *
     * @param  from           the file that will be moved
     * @param  to             the place the file will be moved to
     * @param  errorIfFileExists whether an overwrite is forbidden (true) or ok (false)
     * @exception  IOException  if File operations go wrong.
     */
    public static void move( File from, File to, boolean errorIfFileExists ) throws IOException
    {
        // This check runs before anything is changed, so a refused move leaves both files as they
        // were.
        if ( errorIfFileExists && to.exists() )
            throw new IOException( "File " + to + " already exists." );

        boolean success= from.renameTo( to );
        // When rename fails and both names resolve to the same absolute path, nothing is done.
        // Otherwise the delete below would remove the source itself.
        if ( !success )
        {
            // maybe we move to the same place where we come from
            if ( from.getAbsolutePath().equals( to.getAbsolutePath() ) )
                return;

            // make space for the file
            if ( to.exists() )
            {
                // An existing target is removed only after rename has failed. With
                // errorIfFileExists false it is overwritten.
                success= to.delete();
                if ( !success )
                    throw new IOException( "Failed to remove file " + to );
            }

            // rename does not always work, so use copy/delete
            copy( from, to );

            // remove the old file
            success= from.delete();
            // The source is deleted only after copy returned without an exception, so a failed
            // copy keeps the original.
            if ( !success )
                throw new IOException( "Failed to remove file " + from );
        }
    }

    public static void move( String from, String to ) throws IOException
    {
        move( from, to, false );
    }

    public static void move( String from, String to, boolean errorIfFileExists ) throws IOException
    {
        move( new File( from ), new File( to ), errorIfFileExists );
    }


    /**
     * Manual check with fixed paths. It moves a file twice, then expects an IOException when
     * moving onto an existing file with errorIfFileExists true.
     */
    public static void main( String[] args )
    {
        File t1= new File( "/bitslib/examples/pdf/tiger.pdf" );
        File t2= new File( "/projects/tmp/tiger.pdf" );
        File t3= new File( "/projects/tmp/testtiger.pdf" );
        File t4= new File( "/net/build/projects/tmp/tiger.pdf" );
        try
        {
            copy( t1, t2 );
            ACFileUtils.move( t2, t3, false );
            ACFileUtils.move( t3, t4, false );
            if ( t4.exists() )
                System.err.println( "Success" );
            else
                System.err.println( "Something went wrong." );

            copy( t1, t2 );
            copy( t1, t3 );
            boolean gotException= false;
            try
            {
                ACFileUtils.move( t2, t3, true );
            } catch ( IOException e )
            {
                System.err.println( "Moving to a existing file failed on purpose." );
                gotException= true;
            }
            if ( !gotException )
                System.err.println( "Missing an IOException while moving to an existing file!" );

            // cleanup
            t2.delete();
            t3.delete();
            t4.delete();
        } catch ( IOException e )
        {
            System.err.println( e.toString() );
        }
    }
}

package de.ralvimex.fmscreengen.voidandcluster;

import de.ralvimex.fmscreengen.ScreenFromThresholdArray;
import de.ralvimex.std.error.ErrorManager;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * class for the initial binary pattern used for void and clustering The class
 * implements both phase I and phase II of well distribution. In phase III it is
 * used in concert with DitherArray
 */
public class BinaryPattern
{
  /**
   * About 15% of pixels start as ones.
   */
  private static final double RANDOMTHRESHOLD = 0.15;
  /**
   * Divides r itself, not r squared: adjacent pixels give r = 4 and exp(-4/4.5) ≈ 0.41, diagonal
   * ones exp(-5.66/4.5) ≈ 0.28, the pixel itself 1.0.
   */
  private static final double TWOSQRRHO = 4.5;
  /**
   * Dot sizes step from MYSTART by 2; loops using < stop at 48, the one using <= also writes 50.
   */
  private static final int MYSTART = 30;
  private static final int MYSTOP = 50;

  private boolean array[][];
  private int width;
  private int height;
  private double gaussianLookup[][];
  private int voidX, voidY;
  private int clusterX, clusterY;

  // ------ code for algorithm I -------------------------
  private int oldVoidX, oldVoidY, oldClusterX, oldClusterY;

  public BinaryPattern( final int pW, final int pH )
  {
    array = new boolean[pW][pH];

    for( int x = 0; x < pW; x++ )
    {
      for( int y = 0; y < pH; y++ )
      {
        // distribute random 0s and 1s
        array[x][y] = (Math.random() < RANDOMTHRESHOLD);
      }
    }
    width = pW;
    height = pH;
    generateGaussianLookup();
  }

  public BinaryPattern( final BinaryPattern pattern )
  {
    width = pattern.width;
    height = pattern.height;
    array = new boolean[width][height];
    for( int x = 0; x < width; x++ )
    {
      for( int y = 0; y < height; y++ )
      {
        array[x][y] = pattern.array[x][y];
      }
    }
    // Sharing works because the table depends only on width and height and is never written after
    // generation.
    gaussianLookup = pattern.gaussianLookup; // reuse
  }

  /**
   * write current pattern
   */
  public void toPGM( final String filename ) throws IOException
  {
    // Header P5, dimensions, maximum 255; ones are written black (0) and zeros white (255), row by
    // row as PGM expects.
    final BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream( filename ) );
    bos.write( "P5\n".getBytes() );
    final String resolution = width + " " + height + "\n";
    bos.write( resolution.getBytes() );
    bos.write( "255\n".getBytes() );
    // binary data
    for( int y = 0; y < height; y++ )
    {
      for( int x = 0; x < width; x++ )
      {
        if( array[x][y] ) // 1 cluster
        {
          bos.write( 0 );
        }
        else
        {
          bos.write( 255 ); // 0 void
        }
      }
    }
    bos.close();
  }

  // ------code for all Algorithms ---------------------------
  private double sqr( final double b )
  {
    return b * b;
  }

  /**
   * Our energy function depends only on the relative position of two dots. As
   * the energy distribution is symmetric, we can therefore only store the
   * differences. The lookup array's purpose is to speed up the algorithm.
   */
  private void generateGaussianLookup()
  {

    // Indexed as [dx + width][dy + height] for dx in [-width, width), so the gauss() indices x - p
    // + width stay in range.
    gaussianLookup = new double[width * 2][height * 2];
    for( int xMinusP = -width; xMinusP < width; xMinusP++ )
    {
      for( int yMinusQ = -height; yMinusQ < height; yMinusQ++ )
      {
        // calculate toroidal separation
        // as we only store the relative difference we need the minimum
        final double pS = Math.min( Math.min( sqr( xMinusP ),
                          sqr( width + xMinusP ) ),
                          sqr( xMinusP - width ) );
        final double qS = Math.min( Math.min( sqr( yMinusQ ),
                          sqr( height + yMinusQ ) ),
                          sqr( yMinusQ - height ) );

        // WARNING: Here is a factor of four introduced
        final double r = Math.sqrt( pS + qS ) * 4;

        // based on relative difference so data layout is [relX+width][relY+height]
        gaussianLookup[xMinusP + width][yMinusQ + height] = Math.exp( -(r / TWOSQRRHO) );
      }
    }
  }

  /*
   * Sum of the energy contributions of all pixels that have the same value
   * as the pixel at (x, y).
   */
  private double gauss( final int x, final int y )
  {
    // Includes the pixel itself (contributing 1.0), so the result is always at least 1. Each call
    // visits every pixel, so a search over all pixels costs (width*height)^2 lookups.
    double result = 0.0;
    for( int p = 0; p < width; p++ )
    {
      final int xI = (x - p) + width;
      for( int q = 0; q < height; q++ )
      {
        final int yI = (y - q) + height;
        final double g = gaussianLookup[xI][yI];
        if( array[x][y] == array[p][q] ) // same values
        {
          result += g;
        }
      }
    }
    return result;
  }

  /**
   * didactical function. Just writes the absolute energy distribution.
   */
  private void generateGaussMap() throws IOException
  {
    final DitherArray da = new DitherArray( width, height );
    for( int x = 0; x < width; x++ )
    {
      for( int y = 0; y < height; y++ )
      {
        // Energy is scaled by width*height/3 and truncated to an integer rank only for viewing.
        da.setRank( x, y, (int) ((gauss( x, y ) * width * height) / 3.0) );
      }
    }
    // write result
    da.toPGM( "/projects/tmp/gaussmap.pgm" );
  }

  /**
   * algorithm: void and clustering. The just found void might be a cluster
   * after adding one point, and vice versa.
   */
  private void findVoidAndCluster()
  {
    // Double.MIN_VALUE is the smallest positive double, not the most negative; since every gauss()
    // value is at least 1, the first candidate always replaces it.
    double largestVoid = Double.MIN_VALUE;
    double largestCluster = Double.MIN_VALUE;

    for( int x = 0; x < width; x++ )
    {
      for( int y = 0; y < height; y++ )
      {
        final double g = gauss( x, y );
        if( array[x][y] ) // cluster
        {
          if( largestCluster < g )
          {
            largestCluster = g;
            clusterX = x;
            clusterY = y;
          }
        }
        // void
        else if( largestVoid < g )
        {
          largestVoid = g;
          voidX = x;
          voidY = y;
        }
      }
    }
  }

  /**
   * algorithm: Phase II only find largest void.
   */
  private void findVoid()
  {
    double largestVoid = Double.MIN_VALUE;
    for( int x = 0; x < width; x++ )
    {
      for( int y = 0; y < height; y++ )
      {
        if( !array[x][y] ) // void
        {
          final double g = gauss( x, y );
          if( largestVoid < g )
          {
            largestVoid = g;
            voidX = x;
            voidY = y;
          }
        }
      }
    }
  }

  /**
   * algorithm: Phase I find largest cluster.
   */
  private void findCluster()
  {
    double largestCluster = Double.MIN_VALUE;
    for( int x = 0; x < width; x++ )
    {
      for( int y = 0; y < height; y++ )
      {
        if( array[x][y] ) // cluster
        {
          final double g = gauss( x, y );
          if( largestCluster < g )
          {
            largestCluster = g;
            clusterX = x;
            clusterY = y;
          }
        }
      }
    }
  }

  /**
   * algorithm: Phase III largest void next to the boundary or already used rank
   */
  private void findVoid2( final DitherArray ranks, final int rank, final boolean larger )
  {
    double largestVoid = Double.MIN_VALUE;
    for( int x = 0; x < width; x++ )
    {
      for( int y = 0; y < height; y++ )
      {
        // void that is a border pixel for the given rank
        if( !array[x][y] && ranks.isBorderPix( x, y, rank, larger ) )
        {
          final double g = gauss( x, y );
          if( largestVoid < g )
          {
            largestVoid = g;
            voidX = x;
            voidY = y;
          }
        }
      }
    }
    // Still being MIN_VALUE means no void bordered the given rank.
    if( largestVoid == Double.MIN_VALUE )
    {
      throw new RuntimeException( "finding void failed" );
    }
  }

  /**
   * move the dot of the largest cluster into the largest void
   */
  private void exchangeVoidAndCluster()
  {
    // Kept so the next search can detect that it would merely undo this swap.
    oldVoidX = voidX;
    oldVoidY = voidY;
    oldClusterX = clusterX;
    oldClusterY = clusterY;
    array[voidX][voidY] = true;
    array[clusterX][clusterY] = false;

  }

  /**
   * exchange voids and clusters until a local minimum is reached
   */
  private void generateInitialBinaryPattern()
  {
    // Stops only when a search returns exactly the reverse of the previous swap.
    while( true )
    {
      findVoidAndCluster();
      // Being in a single pixel local minimum requires that the cluster is immediately backfilled
      // and the void immediately filled with a dot. This can be caught by checking wether newly 
      // 'found' spots are just the reverse of the formerly found ones. 
      if( (oldVoidX == clusterX) && (oldVoidY == clusterY) && (oldClusterX == voidX) &&
          (oldClusterY == voidY) )
      {
        break; // we've reached a local minimum, so we just stop algorithm
      }
      exchangeVoidAndCluster();
      System.err.print( "." );
    }
  }

  public int getOnes()
  {
    int result = 0;
    for( int x = 0; x < width; x++ )
    {
      for( int y = 0; y < height; y++ )
      {
        if( array[x][y] == true )
        {
          result++;
        }
      }
    }
    return result;
  }

  public void invert()
  {
    for( int x = 0; x < width; x++ )
    {
      for( int y = 0; y < height; y++ )
      {
        array[x][y] = !array[x][y];
      }
    }

  }

  /**
   * generate DitherArray
   */
  public static void generateDitherArray( final int width, final int height, final String take, final String separation )
                  throws Exception
  {
    final BinaryPattern initialBinaryPattern = new BinaryPattern( width, height );
    initialBinaryPattern.generateInitialBinaryPattern();
    initialBinaryPattern.toPGM( "/projects/tmp/" + take + separation + "init.pgm" );
    initialBinaryPattern.generateGaussMap();

    BinaryPattern bp;
    int rank;
    System.err.println( "Phase I" );
    bp = new BinaryPattern( initialBinaryPattern );
    final DitherArray ditherArray = new DitherArray( bp.width, bp.height );
    final int ones = bp.getOnes();
    for( rank = ones - 1; rank >= 0;  )
    {
      bp.findCluster();
      bp.array[bp.clusterX][bp.clusterY] = false;
      ditherArray.setRank( bp.clusterX, bp.clusterY, rank-- );
      System.err.print( "," );
    }
    System.err.println( "Phase II " + ones );
    bp = new BinaryPattern( initialBinaryPattern );
    for( rank = ones; rank < (bp.width * bp.height);  )
    {
      bp.findVoid();
      bp.array[bp.voidX][bp.voidY] = true;
      ditherArray.setRank( bp.voidX, bp.voidY, rank++ );
      

      if( (rank % 100) == 0 )

      {
        System.err.println( ((double) rank / (bp.width * bp.height)) * 100.0 + " %" );
      }

    }
    ditherArray.getMinMaxDistribution();
    for( int my = MYSTART; my < MYSTOP; my += 2 )
    {
      // For my = 30 the factor is 0.030 / 0.0105833 ≈ 2.83; for 48 it is about 4.54.
      final double scaleF = (my / 1000.0) / 0.010583333333333333;
      ditherArray.scale( scaleF, scaleF ).toPGM( "/projects/tmp/ACFM" + take + separation + my + "My.pgm" );
    }

  }

  /**
   * generate DitherArray2 with alternating ranks from both ends
   */
  public static void generateDitherArray2( final int width, final int height, final String take, final String separation )
                  throws Exception
  {
    final BinaryPattern initialBinaryPattern = new BinaryPattern( width, height );
    initialBinaryPattern.generateInitialBinaryPattern();
    initialBinaryPattern.toPGM( "/projects/tmp/" + take + separation + "init.pgm" );
    initialBinaryPattern.generateGaussMap();

    BinaryPattern bp;
    int rank, r;
    System.err.println( "Phase I" );
    bp = new BinaryPattern( initialBinaryPattern );
    final DitherArray ditherArray = new DitherArray( bp.width, bp.height );
    final int ones = bp.getOnes();
    // ranks are assigned alternately from the low and from the high end
    for( rank = ones - 1; rank >= 0;  )
    {
      bp.findCluster();
      bp.array[bp.clusterX][bp.clusterY] = false;

      // rank map: 1/2 3/4 5/6 ...
      if( (rank % 2) == 0 )
      {
        // Even ranks map to rank/2, odd ones to width*height - rank/2: with width*height = 10000,
        // rank 6 gives 3 and rank 7 gives 9997.
        ditherArray.setRank( bp.clusterX, bp.clusterY, rank / 2 );
      }
      // rank map:    w*h-1/2   w*h-3/4   w*h-5/6  ...
      else
      {
        ditherArray.setRank( bp.clusterX, bp.clusterY, (bp.width * bp.height) - (rank / 2) );
      }
      rank--;
      System.err.print( "!" );
    }
    System.err.println( "Phase II " + ones );
    bp = new BinaryPattern( initialBinaryPattern );
    for( rank = ones; rank < (bp.width * bp.height);  )
    {
      // odd ranks are filled with descending ranks from w*h, even ones with
      // ascending ranks from the bottom
      if( (rank % 2) != 0 )
      {
        r = (bp.width * bp.height) - (rank / 2);
        // findVoid2 throws if no void lies on the border of rank r.
        bp.findVoid2( ditherArray, r, true );
        ditherArray.setRank( bp.voidX, bp.voidY, r );
      }
      // rank map: 1/2 3/4 5/6 ...
      else
      {
        r = rank / 2;
        bp.findVoid2( ditherArray, r, false );
        ditherArray.setRank( bp.voidX, bp.voidY, r );
      }
      bp.array[bp.voidX][bp.voidY] = true;
      rank++;
      if( (rank % 100) == 0 )

      {
        System.err.println( ((double) rank / (bp.width * bp.height)) * 100.0 + " %" );
      }

    }
    ditherArray.getMinMaxDistribution();
    for( int my = MYSTART; my <= MYSTOP; my += 2 )
    {
      final double scaleF = (my / 1000.0) / 0.010583333333333333;
      ditherArray.scale( scaleF, scaleF ).toPGM( "/projects/tmp/ACFM" + take + separation + my + "My.pgm" );
    }

  }

  public static void generate5ColorScreens( final String take ) throws Exception
  {
    // Each separation uses a different tile size. The file names and the my loop below must match
    // those written by generateDitherArray.
    generateDitherArray( 100, 100, take, "Black" );
    generateDitherArray( 97, 97, take, "Magenta" );
    generateDitherArray( 94, 94, take, "Yellow" );
    generateDitherArray( 91, 91, take, "Cyan" );
    generateDitherArray( 88, 88, take, "Default" );

    ScreenFromThresholdArray screenGen;
    screenGen = new ScreenFromThresholdArray();
    for( int my = MYSTART; my < MYSTOP; my += 2 )
    {
      screenGen.setOutputFile( "halftone/ACFM" + take + my + "My" );
      screenGen.setBlack( "/projects/tmp/ACFM" + take + "Black" + my + "My.pgm" );
      screenGen.setMagenta( "/projects/tmp/ACFM" + take + "Magenta" + my + "My.pgm" );
      screenGen.setCyan( "/projects/tmp/ACFM" + take + "Cyan" + my + "My.pgm" );
      screenGen.setYellow( "/projects/tmp/ACFM" + take + "Yellow" + my + "My.pgm" );
      screenGen.setDefaultColor( "/projects/tmp/ACFM" + take + "Default" + my + "My.pgm" );
      screenGen.doIt();
    }

  }

  public static void main( final String args[] )
  {
    try
    {
      BinaryPattern.generate5ColorScreens( "Take7-" );
    }
    catch( Exception e )
    {
      ErrorManager.showError( "unhandled exception", ErrorManager.FATAL_EXIT, e );
    }
  }
}

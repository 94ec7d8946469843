/*
 * Prints PDF info values as single lines on a PrintStream, each made of the caller's prefix
 * followed directly by the value with no separator. Every show method goes through println, so a
 * subclass can redirect output by overriding it.
 */
package de.ralvimex.std.pdf;

import java.io.PrintStream;

public class PDFInfoSimpleFormat implements PDFInfoFormat
{
  
  private PrintStream _out;
  
  // default constructor
  public PDFInfoSimpleFormat()
  {
    this( System.out );
  }
  
  public PDFInfoSimpleFormat( PrintStream out )
  {
    _out = out;
  }  

  /**
   * Needs at least four entries and prints the first four joined by single spaces; e.g. prefix
   * "BBox: " with {0,0,595,842} prints "BBox: 0.0 0.0 595.0 842.0".
   */
  public void showBBox(String prefix, double[] bbox)
  {
    println( prefix+bbox[0]+" "
                   +bbox[1]+" "
                   +bbox[2]+" "
                   +bbox[3] );
  }

  public void showNumberOfLogicalPages(String prefix, int num)
  {
    println( prefix+num );
  }

  public void showNumberOfPhysicalPages(String prefix, int num)
  {
    println( prefix+num );
  }

  public void showNumberOfSpotColors(String prefix, int num) 
  {
    println( prefix+num );
  }
  
  public void showComposite(String prefix, boolean comp)
  {
    println( prefix+comp );
  }

  public void showCutMark( String prefix, Double position ) 
  {
    // An absent cut mark still yields a line, with the text null.
    if (position == null)
    {
      println( prefix+"null" );
    }
    else
    {
      println( prefix+position.doubleValue() );
    }
  }

  protected void println( String msg )
  {
    _out.println( msg );
  }
  
}

/*
 * Command-line tool that opens a transfer function file in a dialog and saves the result back to
 * the same file. A missing file starts from a new function. In correction mode, the dialog edits a
 * fresh correction curve, which is then concatenated onto the loaded function.
 */
package de.ralvimex.fmscreengen;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.gui.TransferFunctionDialog;
import de.ralvimex.std.util.DiscreteTransferFunction;

import java.io.File;

/**
 * command line tool to edit a transfer function file in a dialog
 */
public class TransferEditor
{
  protected String transferFileName = null;
  protected boolean correction = false;

  public String getTransferFileName()
  {
    return transferFileName;
  }

  public void setTransferFileName( final String transferFileName )
  {
    this.transferFileName = transferFileName;
  }

  public void setCorrection( final boolean correction )
  {
    this.correction = correction;
  }

  public boolean getCorrection( )
  {
    return correction;
  }

  public void doIt() throws Exception
  {
    // The file name is mandatory because it is both the source and the save target.
    if( transferFileName == null )
    {
      throw new RuntimeException("filename required");
    }
    DiscreteTransferFunction df;
    // A missing file is not an error; toFile creates it at the end.
    if( new File( transferFileName ).exists() )
    {
      df = DiscreteTransferFunction.fromFile( transferFileName );
    }
    else
    {
      df = new DiscreteTransferFunction();
    }
    if(! correction )
    {
      df = TransferFunctionDialog.showDialog( null, transferFileName, df );
    }
    else
    {
      DiscreteTransferFunction cCurve = new DiscreteTransferFunction();
      cCurve = TransferFunctionDialog.showDialog( null, transferFileName + " Corrrection", cCurve );
      // The loaded function comes first and the correction is appended to it.
      df = df.concat( cCurve );
    }
    df.toFile( transferFileName );
  }

  public static void main( final String[] args )
  {
    final TransferEditor instance = new TransferEditor();
    BeanCLParser.parseOptions( instance, args );

    try
    {
      instance.doIt();
    }
    catch( Exception exception )
    {
      exception.printStackTrace();
      System.exit(1);
    }
    // Explicit exit so the process ends even while dialog threads are still running.
    System.exit(0);
  }
}

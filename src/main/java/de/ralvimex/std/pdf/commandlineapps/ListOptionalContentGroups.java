/*
 * Collects the distinct names of optional content groups across the given PDF files and prints
 * them as one array to standard error. main sets up error reporting, takes the file names from the
 * arguments and calls doIt, which delegates to collectOptionalContentGroups. Each file is opened
 * and its catalog's optional content properties are read. A PDFException in one file is reported
 * as an ignorable warning with the file name added, so the remaining files are still checked.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.OptionalContentGroup;
import de.ralvimex.std.pdf.objects.OptionalContentPropertiesDictionary;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFString;

import java.util.Vector;

/**
 *  Listet die Namen der Optional Content Groups aller angegebenen
 *  PDF-Dateien auf
 *
 */
public class ListOptionalContentGroups { 

  public void doIt( Vector files ) throws Exception {
    System.err.println( collectOptionalContentGroups( files ) );
  }

  public PDFArray collectOptionalContentGroups( Vector files ) throws PDFException {
    PDFArray result = new PDFArray();

    for( int i = 0; i < files.size(); i++ ) {
      // The counter is zero-based, so three files print "Checking 0 of 3" through "Checking 2 of
      // 3".
      System.err.println( "Checking " + i + " of " + files.size() );
      String fileName = (String)files.elementAt( i );
      try {
        PDF pdf = new PDF( fileName );

        PDFCatalog catalog = pdf.getCatalog();
        OptionalContentPropertiesDictionary ocProps = catalog.getOCProperties();

        // A file without optional content properties adds nothing to the result.
        if( ocProps != null ) {

          PDFArray ocgs = ocProps.getOCGs();
          if( ocgs == null ) {
            throw ocProps.err( "The Optional Content Properties Dictionary does not contain an entry /OCGs." );
          }

          for( int j = 0; j < ocgs.size(); j++ ) {
            if( !OptionalContentGroup.isInstance( ocgs.get( j ) ) ) {
              throw ocgs.get( j ).err( "Object is not a OptionalContentGroup" );
            }
            OptionalContentGroup ocg = OptionalContentGroup.getInstance( ocgs.get( j ) );
            PDFString name = ocg.getName();
            // A name found in several files, or twice in one, is added only once, in the order it
            // is first found.
            if( !result.contains( name ) ) {
              result.add( name );
            }
          }
        }
        pdf.close();

      } catch( ArrayIndexOutOfBoundsException e ) {
        ErrorManager.showError( "unhandled exception", ErrorManager.FATAL_EXIT, e );
      } catch( PDFException e ) {
        e.addExtraMessage( "FileName: " + fileName );
        ErrorManager.showError( "Problem opening PDF", ErrorManager.IGNORABLEWARNING, e );
      }
    }
    return result;
  }

  public static void main( String[] args ) {
    PDFAppErrorDisplayDevice.initErrorManager( args, "ListOptionalContentGroups" );
    ListOptionalContentGroups instance = new ListOptionalContentGroups();
    Vector files = BeanCLParser.parseOptionsAndFileNames( instance, args );
    // Any Throwable from doIt, including errors, ends the run through a fatal-exit report.
    try {
      instance.doIt( files );
    } catch( Throwable t ) {
      ErrorManager.showError( 
        "ListOptionalContentGroups:" + t.getMessage(), ErrorManager.FATAL_EXIT, t );
    }
  }
}

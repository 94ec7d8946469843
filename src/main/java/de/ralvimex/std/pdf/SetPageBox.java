package de.ralvimex.std.pdf;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserMissingArgumentException;
import de.ralvimex.std.clp.CommandLineParserUnknownOptionException;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPagesNode;
import de.ralvimex.std.pdf.objects.PDFRectangle;

import java.util.Vector;

/**
 * This class is used to set the media box for all pages in a PDF document.
 * It uses the page's crop box.
 * If there is no crop box, an error is shown.
 * <p>
 * Usage: java SetPageBox Filename-in.pdf Filename-out.pdf
 *
 * @see PDF
 * @see PDFPagesNode
 * @see de.ralvimex.std.pdf.objects.PDFObject
 *
 */
class SetPageBox
{
    private static final String rcsID = "$Header: /cvs/bits/java/de/ralvimex/std/pdf/SetPageBox.java,v 1.11 2017-02-21 13:25:46 devuser Exp $";

  	private static void handleError(Exception e)
	{
		// debugLevel is never raised in this class, so the form without the exception is always
		// used.
		if(debugLevel>=DEBUG_EXCEPTIONS)
			ErrorManager.showError(getMessage(e.getMessage()),ErrorManager.FATAL_EXIT,e);
		else
		  ErrorManager.showError(getMessage(e.getMessage()),ErrorManager.FATAL_EXIT);
		System.exit(1);
	}

    private static MessageCatalogue msgCat = new MessageCatalogue("de.ralvimex.std.pdf");

    protected static String getMessage(String key)
    {
        // Message keys are the class name from ArtCom.getClassName, a dot, and then the short key.
        String cname = ArtCom.getClassName(new SetPageBox().getClass());
        key = cname+"."+key;
        return msgCat.getMessage(key);
    }

    protected static String getMessage(String key, Object[] args)
    {
        String cname = ArtCom.getClassName(new SetPageBox().getClass());
        key = cname+"."+key;
        return msgCat.getMessage(key,args);
    }

	/**
	 * debugging level
	 */
	private static int debugLevel=0;

	/**
	 * debugging level for exceptions
	 */
	private static final int DEBUG_EXCEPTIONS=3;

    /**
     * prints usage to stderr and exits with errorcode 1
     */
    private static void usage()
    {
        System.err.println( getMessage("UsageVersion",
                                       new Object[]{"$Revision: 1.11 $"}
                                       ));
        System.err.println( getMessage("UsageHead") );
        System.exit(1);
    }

    private static String fileNameIn = null;
    private static String fileNameOut = null;

    private static void handleOptions( String[] args )
    {
        try
	{
        CommandLineParser clp = new CommandLineParser();
        // usage() exits, so parsing is only reached with at least two arguments.
        if (args.length < 2) usage();
        Vector files = clp.parse( args );
        fileNameIn  = (String) files.elementAt(0);
        fileNameOut = (String) files.elementAt(1);
	}
	catch(CommandLineParserUnknownOptionException e1)
	{
        System.err.println( "Error: Unknown option "+e1.getMessage() );
	}
	catch(CommandLineParserMissingArgumentException e2)
	{
        System.err.println( "Error: Missing argument of option "+e2.getMessage() );
	}
	catch(CommandLineParserWrongArgumentTypeException e3)
	{
        System.err.println( "Error: Wrong argument type for "+e3.getMessage() );
	}
    }


    /**
     * set the media box of a page node
     *
     * @param page the page
     *
     * @see PDFPagesNode#setMediaBox
     */
    private static void setMediaBox(PDFPagesNode page)
    {
      PDFObject crop = null;

      try
      {
        // The crop box becomes the media box; a crop box of the wrong type is reported with
        // error code 30. A node with no box at all (a root whose pages carry their own boxes)
        // stays as it is.
        PDFRectangle cropBox = page.getCropBox();
        if (cropBox != null)
          page.setMediaBox( cropBox );
      }
      catch (PDFInvalidObjectException pdfe)
	{
        ErrorManager.showError(getMessage("ErrorNoCropBox"),ErrorManager.FATAL_EXIT,pdfe);
      }
    }


    /**
     * Main method.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
      // Display devices are removed before any error can be reported.
      ErrorManager.removeAllErrorDisplayDevices();

      handleOptions( args );

      PDF p = null;

		try {
		  p = new PDF(fileNameIn);
		}
      catch (PDFException pdfe)
	  {
        ErrorManager.showError( getMessage("ErrorReadingPDF", new Object[]{fileNameIn}), ErrorManager.FATAL_EXIT, pdfe );
		}

      PDFPagesNode page = null;

      try
	  {
			page = p.getRootPages();
      }
      catch (PDFInvalidObjectException pdfe)
	  {
        ErrorManager.showError(getMessage("ErrorNoRootPage"),ErrorManager.FATAL_EXIT,pdfe);
      }
		// The root Pages node is updated as well, because page boxes can be inherited from it.
		setMediaBox( page );

      int numPages=0;

      try
	  {
			numPages = p.getPageCount();
      }
      catch (PDFInvalidObjectException pdfe)
	  {
				ErrorManager.showError(getMessage("ErrorNoPages"),ErrorManager.FATAL_EXIT,pdfe);
      }

      // Pages are numbered from 1 through getPageCount inclusive; with zero pages, only the root
      // node is changed.
      for ( int i=1;i<=numPages;i++)
	  {
        try
		{
          page = p.getPage(i);
        }
        catch (PDFInvalidObjectException pdfe)
		{
              ErrorManager.showError( getMessage("ErrorNoPage",new Object[]{Integer.valueOf(i)}),
			 				 				 				 				 ErrorManager.FATAL_EXIT, pdfe );
        }
        setMediaBox( page );
      }


      try
	  {
        // The producer is set before writing so that the output file records it.
        p.setProducer("SetPageBox");
        p.writeToFile( fileNameOut );
      }
      catch (PDFException ioe)
	  {
        ErrorManager.showError( getMessage("ErrorWritingToFile",new Object[]{fileNameOut}),
  				   ErrorManager.FATAL_EXIT, ioe );
      }

		  System.exit(0);
    }
}

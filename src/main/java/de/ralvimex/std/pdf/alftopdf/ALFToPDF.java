/*
 * Command-line front end that turns one ALF file into a single-page PDF. Its options name the ALF
 * file, the strip count and whether to avoid masked images. createPDF chooses a colour semantic
 * for the image, has ALFImage draw the page content, sizes the media box to the image and writes
 * the file.
 */
package de.ralvimex.std.pdf.alftopdf;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFACColorSemantic;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.commandlineapps.PDFMakerApp;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFString;

import java.io.IOException;

public class ALFToPDF extends PDFMakerApp
{
    protected String lwname;
    protected int numStrips;
    protected ALFImage alf;
    
    protected boolean noLevel3Images;

    public ALFToPDF(String[] args)
    {
        super(args);
    }
    
    protected CommandLineParser createCommandLineParser()
    {
        CommandLineParser clp = super.createCommandLineParser();
        clp.put("alf","the alf file", String.class, "default.alf");
        clp.put("strips", "the number of strips to divide the linework image",
                Integer.class, 42);
        clp.put("noLevel3Images", "avoid use of MaskedImages",
		Boolean.class);
        return clp;
    }
    
    protected void parseOptions(CommandLineParser clp, String[] args)
    throws CommandLineParserException, PDFException
    {
        super.parseOptions(clp,args);
        lwname = (String)clp.get("alf");
        numStrips = ((Integer)clp.get("strips")).intValue();
        // An absent flag reads as false.
        noLevel3Images = ((Boolean)clp.get("noLevel3Images",Boolean.FALSE)).booleanValue();
    }
    
    protected void generateContent(ContentGenerator g) throws Exception
    {        
        alf.addToContent(g);
        g.close();
    }

    
    protected void createPDF() throws Exception
    {
        PDF pdf = new PDF();
        PDFPage page = pdf.getPage(1);

        lwname = Filename.requireSuffix(lwname,"alf");
        output = Filename.requireSuffix(output,"pdf");
           
        // produce sensible default
        PDFACColorSemantic acslw;
        // With no semantic name, or one that fails to load, acslw stays null, and ALFImage then
        // builds its own default padded to the file's channel count.
        String acsname = PDFACColorSemantic.getACSNameForImage(lwname);
        if(acsname == null)
        {
            acslw = null;
        }
        else
        {            
            try
            {
                acslw = new PDFACColorSemantic(acsname);
            }
            catch(IOException ioe)
            {
                acslw = null;
            }
        }
        alf = new ALFImage(lwname,acslw,numStrips);
        
        // With the flag set, the mask path is forced and DeviceN is off; without it, DeviceN is
        // used whenever the mask path is taken.
        alf.setForceIMasks(noLevel3Images);
	    alf.setForceDeviceNColorSpace(!noLevel3Images); 
        
        // Content is drawn before the media box is set, since the box only needs the image size in
        // points, which comes from the header.
        generateContent(page.getForegroundGraphics(pdf));
            
        PDFRectangle mediaBox = new PDFRectangle(0,0,
                alf.getWidthPoints(),alf.getHeightPoints());
        page.setMediaBox(mediaBox);
    
        PDFInfoDictionary info = pdf.getInfoDictionary();
        info.setTitle(new PDFString(lwname));
        info.setCreator(new PDFString(getBaseName() + " $Revision: 1.12 $"));
        trace("before write to file",2);
        pdf.writeToFile(output);
        trace("after write to file", 2);
    }
    
    public static void main(String[] args)
    {
        // The shown code only constructs the app with the arguments.
        new ALFToPDF(args);
    }
}

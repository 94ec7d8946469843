/*
 * Builds a JDF screen database XML file listing the halftone screens available for rasterisation
 * and saves it to a file. Command line parsing fills outputFileName, and doIt then creates the JDF
 * root, one ADBE:ScreenDatabase element, one ADBE:ScreenTechnology child per available screen
 * except "Standard", and further children for those fixed threshold files that exist on disk. Each
 * technology wraps a single ADBE:Screen element carrying the threshold file location and its size
 * as "width height". The static doIt(String) can also be called on its own, without constructing
 * the application.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.ps.HalftoneModelType6;
import de.ralvimex.std.ps.ThresholdInfo;
import de.ralvimex.std.util.XMLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Application to generate a screenDB file that defines screening
 * parameters for rasterisation. 
 */
public class AppeScreenDb extends PDFApp implements IACConstants
{
    private String outputFileName;
    private static final String outputFileArgName   = "outputFile";
    private static final String outputFileArgDesc   = "Name of the output file";
    /**
     * Default output location in the appe folder under the custom path; it is computed once when
     * the class is initialised, so it reflects the custom path at that moment.
     */
    private static String defaultFileName           = new File(ArtCom.getCustomPath() + "/appe/" + "artcom-screenDB.xml").toString();

	/**
	 * Creates the application from the command line arguments.
     * @param args command line arguments
	 */
	public AppeScreenDb(String args[])
	{
		super(args);
	}
	
	/**
	 * Registers the outputFile option with defaultFileName as its default and, as a side effect,
	 * creates the appe folder if it is absent so that the default location can be written.
	 */
	protected CommandLineParser createCommandLineParser()
	{
		CommandLineParser clp = super.createCommandLineParser();
	    // make sure the dir appe is present
	    File dir = new File(ArtCom.getCustomPath() + "/appe/");
	    if (!dir.exists())
	    	dir.mkdir();
		
		clp.put(outputFileArgName, outputFileArgDesc, String.class, defaultFileName);
		
		return clp;
	}
	
    /**
     * The inherited option handling runs first; only then is outputFile read from the parser.
     */
    protected void parseOptions(CommandLineParser clp, String[] args) throws CommandLineParserException, PDFException
    {
        super.parseOptions(clp, args);

		outputFileName = (String)clp.get(outputFileArgName);
    }
	
	/**
	 * Only constructs the application; no method is called on the instance here.
	 */
	public static void main(String args[])
	{
		new AppeScreenDb(args);
	}
    
    protected void doIt() throws Exception
    {
        doIt(outputFileName);
    }
    
    /**
     * A null name falls back to defaultFileName. The screenDatabase element is filled completely
     * before it is attached to the root, after the root comment, so the comment comes first in the
     * output. If no screens are available the method returns before the fixed threshold checks,
     * and no file is written at all.
     */
    public static void doIt(String outputFileName) throws Exception
    {
        if (outputFileName == null)
            outputFileName = defaultFileName;
        
        Document    doc             = null; // the screenDB document
        Element     screenDatabase  = null; // the screenDatabase element
        Element     screenTechnology= null; // the screenTechnology element 
        
        // try to load the resources (just to make sure that they are ok and to get them in the cache)
        ThresholdInfo.getInstance();
        
        doc = XMLUtils.createDocument("JDF");
        
        // set the attributes of JDF
		setRootAttributes(doc);        
		
        // create screenDatabase
        screenDatabase = createScreenDbElement(doc);
        
        String[] screens = HalftoneModelType6.getAvailableScreens();
        if (screens == null || screens.length == 0)
        {
            System.out.println("No screens found. The output file won't be generated");
            return;
        }
        
        for (int i = 0; i < screens.length; i++)
        {
            String          screenName      = screens[i];
            
            // the "Standard" screen is not written to the screenDB
            if (screenName.equals("Standard"))
                continue;
            
            HalftoneModelType6  model       = (HalftoneModelType6)HalftoneModelType6.getModel(screenName, null);
            
            // Passing null as screenElement makes the screen element be built from the model's
            // file and size.
            screenTechnology = createScreenTechnologyElement(doc, null, screenName, model);
            screenDatabase.appendChild(screenTechnology);
        }
        
        // Fixed threshold screens are appended after the listed screens, so they only become the
        // implicit first screen technology if every listed screen was "Standard".
        checkFM_Rasters(doc, screenDatabase);
        
        // add the screenDatabase to the document
        doc.getFirstChild().appendChild(screenDatabase);
        
        // save the document
        OutputStream os = new FileOutputStream(outputFileName);
        XMLUtils.saveDocument(doc, os, "ISO-8859-1");
        
        System.out.println("file " + outputFileName + " generated successfully");
    }
    
    /**
     * Expects the root element made by createDocument to be the document's first child; it sets
     * the JDF identity attributes and appends the generation timestamp comment.
     */
    private static void setRootAttributes(Document doc)
    {
        Element e = (Element)doc.getFirstChild();
        e.setAttribute("xmlns", "http://www.CIP4.org/JDFSchema_1_1");
        e.setAttribute("schemaLocation", "http://www.CIP4.org/JDFSchema_1_1");
        e.setAttribute("Type", "ADBE:ScreenDatabase");
        e.setAttribute("ID", "ID001");
        e.setAttribute("Version", "1.2");
        e.setAttribute("Status", "Ready");
        
        // add comment
        Comment c = doc.createComment(getRootComment());
        e.appendChild(c);
    }
    
    private static Element createScreenDbElement(Document doc)
    {
        Element e = doc.createElement("ADBE:ScreenDatabase");
        e.setAttribute("xmlns:ADBE", "http://ns.adobe.com/JDF");
        e.setAttribute("Version", "1.0");
        
        // add comment
        Comment c = doc.createComment(getComments());
        e.appendChild(c);
        
        return e;
    }
    
    /**
     * When screenElement is given, model is never read, which is why checkFM_Raster can pass null;
     * when it is null, model must be non-null. Default is written as false for every technology.
     */
    private static Element createScreenTechnologyElement(Document doc, Element screenElement, String screenName, HalftoneModelType6 model)
    {
        Element e = doc.createElement("ADBE:ScreenTechnology");
        e.setAttribute("xmlns:ADBE", "http://ns.adobe.com/JDF");
        e.setAttribute("Name", screenName);
        e.setAttribute("Default", "false");
        
        if (screenElement == null)
            screenElement = createScreenElement(doc, model);
        
        e.appendChild(screenElement);
        
        return e;
    }
    
    /**
     * Size1 joins width and height with a space, so a model 16 wide and 16 high gives "16 16".
     */
    private static Element createScreenElement(Document doc, HalftoneModelType6 model)
    {
        Element e = createScreenElementEmpty(doc);
        e.setAttribute("URL", model.getFile().toString());
            
        String size1 = model.getWidth() + " " + model.getHeight();
        e.setAttribute("Size1", size1);
        
        return e;
    }

    /**
     * Shared base for both kinds of screen: it applies to every separation and marks the data as
     * not 16-bit.
     */
    private static Element createScreenElementEmpty(Document doc)
    {
        Element e = doc.createElement("ADBE:Screen");
        e.setAttribute("xmlns:ADBE", "http://ns.adobe.com/JDF");
        e.setAttribute("Separation", "All");
        e.setAttribute("Is16Bit", "false");

        return e;
    }
    
    private static String getRootComment()
    {
        StringBuffer    sb      = new StringBuffer();
        // The newline and tab at the end of the pattern are not pattern letters, so they are
        // copied into the output and leave the comment's closing marker on its own indented line.
        SimpleDateFormat sdf    = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z\n\t");
        
        sb.append("\n\t\tFile automatically generated on ");
        sb.append(sdf.format(new Date()));
        
        return sb.toString();
    }
    
    private static String getComments()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("The default will be used also when the specified ScreeningFamily in the jdf is not found:\n");
        sb.append("\t\t\tit seems that it is not possible to stop the job if the screen is not found (Understanding JDF Print Processor, page 177),\n");
        sb.append("\t\t\tSettingsPolicy=\"MustHonor\" has no effect on this.\n");
        sb.append("\t\tIf the database does not contain an explicit default, the implicit default is first screen technology in the database.");

        return sb.toString();
    }
    
    /**
     * Each call passes a threshold file name together with its width and height as ready-made
     * strings; width and height are equal for every file listed.
     */
    private static void checkFM_Rasters(Document doc, Element screenDatabase)
    {
        // only the newspaper and paperclass fixed screens are checked
        
        // news paper
        checkFM_Raster(doc, screenDatabase, "NewsPaper1C.thd", "432", "432");
        checkFM_Raster(doc, screenDatabase, "NewsPaper1M.thd", "456", "456");
        checkFM_Raster(doc, screenDatabase, "NewsPaper1Y.thd", "480", "480");
        checkFM_Raster(doc, screenDatabase, "NewsPaper1K.thd", "504", "504");
        
        checkFM_Raster(doc, screenDatabase, "NewsPaper2C.thd", "416", "416");
        checkFM_Raster(doc, screenDatabase, "NewsPaper2M.thd", "450", "450");
        checkFM_Raster(doc, screenDatabase, "NewsPaper2Y.thd", "484", "484");
        checkFM_Raster(doc, screenDatabase, "NewsPaper2K.thd", "518", "518");
        
        // Paperclass 1 and 3
        checkFM_Raster(doc, screenDatabase, "Paperclass1C.thd", "240", "240");
        checkFM_Raster(doc, screenDatabase, "Paperclass1M.thd", "244", "244");
        checkFM_Raster(doc, screenDatabase, "Paperclass1Y.thd", "248", "248");
        checkFM_Raster(doc, screenDatabase, "Paperclass1K.thd", "252", "252");
        
        checkFM_Raster(doc, screenDatabase, "Paperclass3C.thd", "240", "240");
        checkFM_Raster(doc, screenDatabase, "Paperclass3M.thd", "244", "244");
        checkFM_Raster(doc, screenDatabase, "Paperclass3Y.thd", "248", "248");
        checkFM_Raster(doc, screenDatabase, "Paperclass3K.thd", "252", "252");
    }
    
    private static void checkFM_Raster(Document doc, Element screenDatabase, String screenName, String screenWidth, String screenHeight)
    {
        // The file is looked up in the fixed threshold folder and skipped silently if absent, so
        // the output lists only files present when the tool runs. The file name, extension
        // included, becomes the technology Name, for example NewsPaper1C.thd with "432 432" as
        // Size1.
        File thresholdFile = new File(ThresholdInfo.FIXEDTHRESHOLDDIR, screenName);
        
        if (thresholdFile.exists())
        {
            Element screenElement = createScreenElementEmpty(doc);
            screenElement.setAttribute("URL", thresholdFile.toString());
            String size1 = screenWidth + " " + screenHeight;
            screenElement.setAttribute("Size1", size1);
            
            Element screenTechnology = createScreenTechnologyElement(doc, screenElement, screenName, null);
            screenDatabase.appendChild(screenTechnology);
        }
    }

}

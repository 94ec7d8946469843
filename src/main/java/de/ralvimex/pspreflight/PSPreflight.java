package de.ralvimex.pspreflight;

import de.ralvimex.psfrontend.PSConfig;
import de.ralvimex.psfrontend.PSProfile;
import de.ralvimex.psfrontend.ProofTarget;
import de.ralvimex.psfrontend.ProofThread;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserMissingArgumentException;
import de.ralvimex.std.clp.CommandLineParserUnknownOptionException;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.ps.ACInfoDictWrap;
import de.ralvimex.std.ps.AbstractInfoDictWrap;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSObject;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class PSPreflight implements ProofTarget
{

    // The Dict which holds the informations about the proof
    private ACInfoDictWrap infoDict = null;

    private String filename;
    private ProtocolBuilder builder;

    // the checks which have to be done.
    // Each is one of the strings below
    private Vector checks;


    private String pdfVersionToCheck;

    private boolean proofError = false;

    // possible stuff to check
    final static String RGB        = "rgb";
    final static String RGBIMAGES   = "rgbimages";
    final static String RGBTEXT     = "rgbtext";
    final static String LOWRES      = "lowres";
    final static String FONTS       = "fonts";
    final static String ERROR       = "error";
    final static String DEFAULT     = "default";
    final static String PDFVERSION  = "pdfversion";

    public PSPreflight(String filename,
                       ProtocolBuilder builder,
                       Vector checks,
                       double imageThreshold, // Low Res Threshold in dpi
                       String  pdfVersionToCheck
                       )
    {
        this.filename   = filename;
        this.builder    = builder;
        // everytime we want to check the default, which is a proof error that is not covered by the other checks.
        checks.addElement(ERROR);
        checks.addElement(DEFAULT);

        // The caller's vector is kept and extended in place, so ERROR and DEFAULT are always
        // checked, whatever main put in.
        this.checks     = checks;

        this.pdfVersionToCheck = pdfVersionToCheck;

        // Setting the filename in the builder
        this.builder.setFileName(this.filename);

        // This is needed to know which parts of the infoDict should be used
        // for output. There may be more entries in the infoDict which we don't
        // want to use.
        this.builder.setPreflight(this);

        // Start proof as a thread.
        ProofThread proofThread = new ProofThread();

        // All the informations happen via the ProofTarget Interface.
        proofThread.addProofListener(this);



        /*
         *        Now we have to setup a new environment for the PDF proof
         *        based on the default values from prefs or default file.
         */

        PSConfig     config  = new PSConfig();
        PSProfile    profile = new PSProfile(config.getProfilePath() + config.getProfileName());

        // the proof writes the RIP's preview images into this folder, as in PSFrontend
        new File(config.getPreviewPath()).mkdirs();

        // Setting all parameters that are needed in this example:
        config.setInputFile(this.filename);

        // Set this to our tmp directory for now.
        config.setOutputPathCT(de.ralvimex.std.ArtCom.getTempDirPath());


        /*
         * Setting the Profile.
         */

        // We don't need any other stuff than the infoDict
        profile.setProofWithPreviewImages(false);

        // An enabled check makes the profile warn about these objects; a disabled one makes it
        // ignore them.
        if(checks.contains(RGBTEXT))
            profile.setHandleRGBText("WarnMe");
        else
            profile.setHandleRGBText("Ignore");

        if(checks.contains(RGBIMAGES))
            profile.setHandleRGBImages("WarnMe");
        else
            profile.setHandleRGBImages("Ignore");

        if(checks.contains(RGB))
            profile.setHandleRGB("WarnMe");
        else
            profile.setHandleRGB("Ignore");

        // The -imagedpi value (80 when not given) reaches the proof only through this call.
        profile.setSmoothPicDPI(imageThreshold);

        profile.setFontDirList("/Base14");

        profile.setStdInputFormat(PSProfile.INPUT_COMPOSITE);


        // Starting the thread
        proofThread.start(profile, config, 72.0);
    }


    // interface ProofTarget
    public void setOutputText(String proofOutput, boolean error)
    {
        // Any throwable here ends the process with exit code 1 rather than leaving the proof
        // thread in an unknown state.
        try
        {
            String escapeSequence;

           // Output lines starting with these two bytes are treated as progress cursor movement.
           // They are dropped from the protocol but can still set proofError.
           escapeSequence = new String( new byte[]{27, 91});

           // Store output only if output is realy output, but not
           // just cursor movement for progress output.
           if(!proofOutput.startsWith(escapeSequence))
               builder.addOutput(proofOutput);

                   if(error)
                        proofError = true;
        }catch(Throwable t)
        {
            ErrorManager.showError(getMessage("InternalError"), ErrorManager.FATAL_EXIT, t);
            System.exit(1);
        }
    }
    /**
     * Status text is not stored. An error flag here only feeds the DEFAULT check.
     */
    public void setStatusText(String proofStatusText, boolean error)
    {
        // Only to be able to check DEFAULT
        if(error)
            proofError = true;
    }
    public void setImageName(String imageName)
    {
    }
    /**
     * Only a dict recognised as an info dict is kept. Later ones replace earlier ones, and other
     * dicts are ignored.
     */
    public void setPSDictionary(PSDict theDict)
    {
        try
        {
            if (ACInfoDictWrap.isACInfoDict(theDict) == true)
            {
                infoDict = new ACInfoDictWrap(theDict);
            }
        }catch(Throwable t)
        {
            ErrorManager.showError(getMessage("InternalError"), ErrorManager.FATAL_EXIT, t);
            System.exit(1);
        }
    }
    public void setProofStarted()
    {
    }

    /**
     * The exit code is the result. 0 means no selected check matched; 1 means a problem or an
     * internal error. This method never returns normally.
     */
    public void setProofFinished()
    {
        /*
         * If no Error occured during proof and no problem occured during
         * proof, then the file seems to be no really critical
         * in context of the parameters, so exit(0).
         * Else write a problem report and exit(1)
         */

        try
        {

            if(preflightSuccessfull())
            {
                System.exit(0);
            }else
            {
                // Set the InfoDict to the builder, so it knows what to do.
                builder.setInfoDict(infoDict);
                // A failing protocol write is only reported. The exit code stays 1 because the
                // preflight itself failed.
                try
                {
                    builder.write();
                }catch(IOException ioe)
                { // can't write protocol
                    ErrorManager.showError("Can't write protocol", ErrorManager.FATAL_EXIT, ioe);
                }
                System.exit(1);
            }
        }catch(Throwable t)
        {
            ErrorManager.showError(getMessage("InternalError"), ErrorManager.FATAL_EXIT, t);
            System.exit(1);
        }
    }

    /**
     * Null and an empty dict are treated the same: nothing to report.
     */
    private static boolean isEmpty(PSDict aDict)
    {
        if(aDict == null) return true;
        return (aDict.size() == 0);
    }

    /**
     * Every value in imageDict must be a dict holding a LOWRESIMAGE bool, otherwise this throws. A
     * null imageDict also throws. It returns on the first low-res entry.
     */
    private static boolean isLowRes(PSDict imageDict)
    {
        Enumeration enumeration = imageDict.keys();
        while(enumeration.hasMoreElements())
        {
            PSObject    pageNum     = (PSObject) enumeration.nextElement();
            PSDict      pageImages  = (PSDict) imageDict.get(pageNum);
            PSBool      isLowRes    = (PSBool) pageImages.get(AbstractInfoDictWrap.LOWRESIMAGE);

            if(isLowRes.booleanValue() == true)
                return true;
        }
        return false;
    }

    /**
     * Precondition: infoDict is non-null for every name but DEFAULT. A check counts only if its
     * name is in checks and the info dict holds matching data.
     */
    boolean isMatched(String s)
    {
        if(s.equals(RGBIMAGES))
            return (!isEmpty(infoDict.getRGBObjects())) && checks.contains(RGBIMAGES) && (infoDict.getRGBObjects().get(AbstractInfoDictWrap.RGBIMAGEOBJECTS) != null);
        else if(s.equals(RGBTEXT))
            return (!isEmpty(infoDict.getRGBObjects())) && checks.contains(RGBTEXT) && (infoDict.getRGBObjects().get(AbstractInfoDictWrap.RGBTEXTOBJECTS) != null);
        else if(s.equals(RGB))
            return (!isEmpty(infoDict.getRGBObjects())) && checks.contains(RGB) && (infoDict.getRGBObjects().get(AbstractInfoDictWrap.RGBALLOBJECTS) != null);
        else if(s.equals(ERROR))
            return (!isEmpty(infoDict.getError())) && checks.contains(ERROR);
        else if(s.equals(LOWRES))
            return isLowRes(infoDict.getImageInfos()) && checks.contains(LOWRES);
        else if(s.equals(FONTS))
            return  (!isEmpty(infoDict.getMissingFonts())) && checks.contains(FONTS);
        else if(s.equals(PDFVERSION))
        {
            // A PDF without a version string never fails this check. Versions compare as floats:
            // with -pdfversion 1.4, a found "1.5" matches and "1.3" does not. An empty limit
            // matches any version, but main adds PDFVERSION only for a non-empty value.
            String pdfVersion = infoDict.getPDFVersion();
            if(pdfVersion == null)
                return false;
            // if( V1.2 > V1.3 ) versionToCheck = 1.3
            // so if actual version is greater, then Problem.
            return    checks.contains( PDFVERSION )
                    && (pdfVersionToCheck.equals("")
                    || new Float(pdfVersion) > new Float(pdfVersionToCheck));
        }else if(s.equals(DEFAULT))
            return proofError;
        // Only the strings declared above are accepted. Any other name is a programming error and
        // throws.
        throw new RuntimeException("Unknown criteria");
    }

    /**
     * A missing info dict counts as a failure. Every later isMatched call except DEFAULT
     * dereferences it. The first matching check decides; order does not change the result.
     */
    private boolean preflightSuccessfull()
    {

        // To catch errors like wrong permissions.
        if(infoDict == null)
            return false;

        Enumeration enumeration = checks.elements();
        while(enumeration.hasMoreElements())
        {
            if(isMatched((String)enumeration.nextElement()))
                return false;
        }
        return true;
    }


    public static void main(String[] args)
    {

        /*
         *  ErrorManager writes also every fatal error to stdout
         *  we don't want that, because if some error occurs during parsing
         *  the command line, we don't want to output this error.
         *  Exit code should be enough in this case.
         *
         *  To parse the command line we will use the CommandLineParser of ArtCom.
         *  If there is a parse exception, an error message can be normally written
         *  to stderr using ErrorManager.
         */

        // So first reset all stdout output of ErrorManager!
        ErrorManager.removeAllErrorDisplayDevices();


        // Parse command line options

        CommandLineParser clp = new CommandLineParser();

        // Directory Protocol is to be written
        // If -f stderr is used, -p isn't used.
        clp.put("p", getMessage("UsageOptionP"), String.class);

        // Protocol format. Current allowed values are "txt" and "stderr"
        clp.put("f", getMessage("UsageOptionF"), String.class);

        // Checks the PDF for existing RGB Objects
        clp.put("rgb", getMessage("UsageOptionRGB"), Boolean.class);

        // Checks the PDF for existing RGB Images
        clp.put("rgbimages", getMessage("UsageOptionRGBImages"), Boolean.class);

        // Checks the PDF for existing RGBText
        clp.put("rgbtext", getMessage("UsageOptionRGBText"), Boolean.class);

        // Checks the PDF for Low Res Images, according to dpi Threshold
        // which is done by the imagedpi option. See below.
        clp.put("lowres", getMessage("UsageOptionLowRes"), Boolean.class);

        // Checks the PDF for missing Fonts.
        clp.put("fonts", getMessage("UsageOptionFonts"), Boolean.class);

        // Checks the PDF Version. If the pdfversion number found, in this PDF is
        // greater than the version defined by this option, then Problem.
        // Example: pdfversion = 1.4;
        //          Found PDF Version is 1.3 then no problem
        //          Found PDF Version is 1.5 then problem.
        // The check will be made with string to Float.
        clp.put("pdfversion", getMessage("UsageOptionPDFVersion"), String.class);

        // least allowed image resolution in dpi.
        // Only used by the option "lowres"
        clp.put("imagedpi", getMessage("UsageOptionImageDPI"), Double.class);

        /*
         *
         *  Now parsing command line, setting variables and options
         *  and start with PDF processing
         *
         */

        try
        {
            /*
             * Parse the Command Line
             * in case of an error we go to the catch block
             * with ClassCastExceptions,  CommandLineParserMissingArgumentException, etc
             */
            Vector filenames = clp.parse(args);

            // usage() always exits, so elementAt(0) is only reached with exactly one file name.
            if(filenames.size() != 1)
                usage(clp);
            String filename = (String)filenames.elementAt(0);

            // Without -p the protocol goes to the temp directory.
            String protocolFileName = (String)clp.get("p", de.ralvimex.std.ArtCom.getTempDirPath());
            String format = (String)clp.get("f", "txt");

            ProtocolBuilder builder = null;
            // "txt" writes a file into the -p directory and "stderr" writes to standard error. Any
            // other format exits through usage() with code 1.
            if(format.equals("txt"))
                builder = new TextProtocolBuilder(protocolFileName);
            else if(format.equals("stderr"))
                builder = new TextProtocolBuilder();
            else
            {
                System.err.println(getMessage("WrongArgument", new Object[]{format}));
                usage(clp);
            }

            // Pick out the checks which will be made.
            // Each given option switches its check off.
            Vector  checks      = new Vector();
            // Turning off either rgbimages or rgbtext also drops the combined rgb check, whatever
            // -rgb says.
            boolean addCheckRGB = true;

            // a bit ugly coding is fine for now. :-)
            if(!(Boolean)clp.get("rgbimages", Boolean.FALSE))
                checks.addElement(RGBIMAGES);
            else
                addCheckRGB = false;


            if(!(Boolean)clp.get("rgbtext", Boolean.FALSE))
                checks.addElement(RGBTEXT);
            else
                addCheckRGB = false;

            // The rgb check is added only when neither of the two checks above was turned off and
            // -rgb is not given.
            if(addCheckRGB)
                if(!(Boolean)clp.get("rgb", Boolean.FALSE))
                    checks.addElement(RGB);

            if(!(Boolean)clp.get("fonts", Boolean.FALSE))
                checks.addElement(FONTS);

            if(!(Boolean)clp.get("lowres", Boolean.FALSE))
                checks.addElement(LOWRES);

            // The version check is enabled only by a non-empty -pdfversion value.
            String pdfVersionToCheck = clp.get("pdfversion", "").toString();
            if(!pdfVersionToCheck.equals(""))
                checks.addElement(PDFVERSION);

            double lowResThreshold    = ((Double)clp.get("imagedpi", new Double(80))).doubleValue();

            /*
             * Start the "PDF Preflight"
             */
            new PSPreflight(filename,
                            builder,
                            checks,
                            lowResThreshold,
                            pdfVersionToCheck
                            );

        }catch(CommandLineParserUnknownOptionException ucoe)
        {
            System.err.println(getMessage("UnknownOption", new Object[]{ucoe.getMessage()}));
            usage(clp);
        }catch(CommandLineParserMissingArgumentException mcoe)
        {
            System.err.println(getMessage("MissingArgument", new Object[]{mcoe.getMessage()}));
            usage(clp);
        }catch(CommandLineParserWrongArgumentTypeException wcoe)
        {
            System.err.println(getMessage("WrongArgument", new Object[]{wcoe.getMessage()}));
            usage(clp);
        }catch(Throwable t)
        {
            ErrorManager.showError(getMessage("InternalError"), ErrorManager.FATAL_EXIT, t);
            System.exit(1);
        }

        // The proof runs in its own thread; setProofFinished ends the program with the result.
    }

    /**
     * Always exits with code 1, so callers never continue after it.
     */
    private static void usage(CommandLineParser clp)
    {
        System.err.println(getMessage("UsageVersion", new Object[]{VERSION}));
        clp.printUsage(getMessage("UsageHead"));
        System.exit(1);
    }

    // Version string generated by CVS
    private static final String VERSION = "$Revision: 1.21 $";

    private static MessageCatalogue msgCat = new MessageCatalogue("de.ralvimex.pspreflight");
    /**
     * Catalogue keys carry the prefix "PSPreflight.", so "InternalError" looks up
     * "PSPreflight.InternalError".
     */
    protected static String getMessage(String msg)
    {
        String cname = "PSPreflight";

        msg = cname + "." + msg;

        return msgCat.getMessage(msg);
    }

    protected static String getMessage(String msg, Object[] params)
    {
        String cname = "PSPreflight";
        msg = cname + "." + msg;

        return msgCat.getMessage(msg, params);
    }

}

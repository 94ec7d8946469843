package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Creates a PDF file with an OuputIntents key which contains a ICC Profile. 
 * The output PDF document conforms to the PDF/X-3 specification in regard 
 * to the color space.<p> 
 * 
 * Example for Command Line: 
 * java -jar std.pdf.commandlineapps.PDFOutputIntentsWriter.jar -input:source.pdf -icc:profile.icc
 */
public class PDFOutputIntentsWriter{

	// Predefinded Keys
	private final static PDFName TYPE = new PDFName("Type"); 
	private final static PDFName S = new PDFName("S");
	private final static PDFName OUTPUT_CONDITION = new PDFName("OutputCondition");
	private final static PDFName OUTPUT_CONDITION_IDENTIFIER = new PDFName("OutputConditionIdentifier");
	private final static PDFName REGISTRY_NAME = new PDFName("RegistryName");
	private final static PDFName INFO = new PDFName("Info");
	private final static PDFName DEST_OUTPUT_PROFILE = new PDFName("DestOutputProfile");
	private final static PDFName N = new PDFName("N");
	// Predefinded Values
	private final static PDFName OUTPUT_INTENT = new PDFName("OutputIntent"); 
	private final static PDFName GTS_PDFX = new PDFName("GTS_PDFX");
    
	
	// input parameter
	private String input="input.pdf";
	// output parameter
	private String output="output.pdf";
	// ICC File
	private String icc;

	// output condition parameter
	private String outputCondition="Output Condition";
	// output condition identifier parameter
	private String outputConditionIdentifier="Output Condition Identifier";
	// registry name parameter
	private String registryName="http://www.company.example";
	// info parameter
	private String info="Info";
    
	/**
	 * Run batch 
	 */
	public void doIt() throws Exception{

        //input file exists?        
        File f=new File(input);
        // exit calls System.exit, so doIt stops here on a failed check. The checks run before the
        // PDF is opened, so no PDF needs closing.
        if(!f.canRead()) exit("input file '"+input+"' cannot be read",null,1);
        
        //icc file exists?        
        File i=new File(icc);
        // When no -icc option was given, icc is null and new File(null) throws
        // NullPointerException. That exception reaches the catch in main rather than this check.
        if(!i.canRead()) exit("icc file '"+icc+"' cannot be read",null,1);
        
        PDF pdf=new PDF(input);
        
        //create output intents
        PDFDictionary dict=new PDFDictionary();
        dict.put(TYPE,OUTPUT_INTENT);
        dict.put(S,GTS_PDFX);
        dict.put(OUTPUT_CONDITION,new PDFString(getOutputCondition()));
        dict.put(OUTPUT_CONDITION_IDENTIFIER,new PDFString(getOutputConditionIdentifier()));
        dict.put(REGISTRY_NAME,new PDFString(getRegistryName()));
        dict.put(INFO,new PDFString(getInfo()));			

        //create DestOutputProfile
        PDFStream stream=new PDFStream(getIccFileAsByteArray(i));
        // N must match the profile's colour space. A CMYK profile header gives 4, GRAY gives 1,
        // and anything else gives 3.
        stream.put(N,getIccChannels(stream));
        dict.put(DEST_OUTPUT_PROFILE,stream);
        
        //create OutputIntents key
        PDFArray array= new PDFArray();
        // The array holds exactly this one output intent dictionary.
        array.add(dict);
        
        //create output intent in catalog and write pdf
        PDFCatalog catalog=pdf.getCatalog();
        // The output intent is attached to the catalog before writing, so it appears in the output
        // file. The source file named by input is not rewritten.
        catalog.setOutputIntents(array);
		pdf.writeToFile(output);
		
		//finish
		exit("ok",pdf,0);
	}

    
	/**
	 * Main method: mases calls to deal with the error manager.
	 * Therefore the only showError will be executed if something
	 * goes wrong.
	 *
	 * @param args Command line arguments
	 */
	public static void main(String[] args){
		PDFAppErrorDisplayDevice.initErrorManager(args,"PDFOutputIntentsWriter");
		
		PDFOutputIntentsWriter instance = new PDFOutputIntentsWriter();
		// Options from the command line, such as -input:source.pdf, are applied to this instance
		// before doIt runs.
		BeanCLParser.parseOptions(instance, args);
		
		try{
			instance.doIt();
		}catch(Throwable t){
			// Any Throwable from doIt, including runtime errors, is passed to the error manager
			// with code 30.
			ErrorManager.showError("PDFOutputIntentsWriter:" + t.getMessage(), ErrorManager.FATAL_EXIT, t);
		}
	}
	
	/* Prepares an exit from command line app */
    private void exit(String msg,PDF pdf,int rc){
        if(rc==0) System.out.println(msg);
        else System.err.println(msg);
        if(pdf!=null) try{pdf.close();}catch(PDFIOException e){}   
        // This ends the JVM even on success, so code after a call to exit never runs. Errors from
        // closing the PDF are ignored so that they cannot change the exit code.
        System.exit(rc);
    }
    
    /* Read an icc file and returns a byte array */
    private byte[] getIccFileAsByteArray(File f){
		// The whole profile is copied into memory in 4096-byte chunks before it becomes the stream
		// content.
		byte[] buffer = new byte[4096];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			InputStream is=new FileInputStream(f);
			int read = 0;
			while( (read = is.read(buffer)) != -1) baos.write(buffer,0,read);
			if(is!=null) is.close();
			if(baos!=null) baos.close();
		}
	    catch(FileNotFoundException e1){
	        exit("icc file '"+icc+"' cannot be found",null,1);
	    }
	    catch(IOException e2){
	        exit("error when reading icc file'"+e2.toString()+"'",null,1);
	    }
	    // Reached only when reading succeeded, because both catch branches terminate the JVM
	    // through exit.
	    return baos.toByteArray();
	}

    /* Returns the number of Input Channels for an ICC Stream */
    private PDFInteger getIccChannels(PDFStream iccStream){
        // default channels
        PDFInteger channels=new PDFInteger(3);
        // check icc header signature
        String cs=getCanonicalInputSpace(iccStream);
        // return
        if((cs==null) || cs.equals("")) return channels;
        // Comparison is exact. "RGB " and every other signature fall through to the default of 3
        // channels.
        if(cs.equals("GRAY")) return new PDFInteger(1);
        else if(cs.equals("CMYK")) return new PDFInteger(4);
        // CIE Lab';  'CIE XYZ' or other 
        return channels;
    }
    
    /* Reads the color space signature at bytes 16-19 of the ICC header */
    private String getCanonicalInputSpace(PDFStream iccStream){
        String s="";
        try {
            InputStream is=iccStream.getContent(true);
            int bufSize=20;
            byte[] buffer=new byte[bufSize];
            int n=is.read(buffer,0,bufSize);    
            // A single read may return fewer than 20 bytes, and a header shorter than that leaves
            // the result empty. The colour space signature sits at bytes 16 to 19, so all 20 bytes
            // are needed.
            if(n==bufSize){
                byte[] b=new byte[4];
                System.arraycopy(buffer,16,b,0,4);
                // The signature is four ASCII bytes, for example "CMYK", "GRAY" or "RGB " with a
                // trailing space. It is decoded with the platform default charset.
                s=new String(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
    
	/**
	 * Returns the input.
	 * @return String
	 */
	public String getInput() {
		return input;
	}

	/**
	 * Sets the input.
	 * @param input The input to set
	 */
	public void setInput(String input) {
		this.input = input;
	}

	/**
	 * Returns the output.
	 * @return String
	 */
	public String getOutput() {
		return output;
	}

	/**
	 * Sets the output.
	 * @param output The output to set
	 */
	public void setOutput(String output) {
		this.output = output;
	}

	/**
	 * Returns the icc.
	 * @return String
	 */
	public String getIcc() {
		return icc;
	}

	/**
	 * Sets the icc.
	 * @param icc The icc to set
	 */
	public void setIcc(String icc) {
		this.icc = icc;
	}

	/**
	 * Returns the outputCondition.
	 * @return String
	 */
	public String getOutputCondition() {
		return outputCondition;
	}

	/**
	 * Sets the outputCondition.
	 * @param outputCondition The outputCondition to set
	 */
	public void setOutputCondition(String outputCondition) {
		this.outputCondition = outputCondition;
	}


	/**
	 * Returns the outputConditionIdentifier.
	 * @return String
	 */
	public String getOutputConditionIdentifier() {
		return outputConditionIdentifier;
	}

	/**
	 * Sets the outputConditionIdentifier.
	 * @param outputConditionIdentifier The outputConditionIdentifier to set
	 */
	public void setOutputConditionIdentifier(
		String outputConditionIdentifier) {
		this.outputConditionIdentifier = outputConditionIdentifier;
	}


	/**
	 * Returns the registryName.
	 * @return String
	 */
	public String getRegistryName() {
		return registryName;
	}

	/**
	 * Sets the registryName.
	 * @param registryName The registryName to set
	 */
	public void setRegistryName(String registryName) {
		this.registryName = registryName;
	}

	/**
	 * Returns the info.
	 * @return String
	 */
	public String getInfo() {
		return info;
	}

	/**
	 * Sets the info.
	 * @param info The info to set
	 */
	public void setInfo(String info) {
		this.info = info;
	}

}

/*
 * Prints each output intent dictionary from a PDF catalog to standard output, one "key: value"
 * line per entry under a header line for each dictionary. The class plugs into PDFInfoApp by
 * overriding processPDF, which is handed the PDF. The constructor only forwards the command-line
 * arguments to PDFInfoApp, and main only constructs an instance. Name and string values print as
 * text, and every other value type prints as an empty value. A private helper builds a sample
 * two-dictionary OutputIntents array for testing.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFString;

import java.util.Enumeration;

/**
 * Read OuputIntents which contains ICC Profiles from a PDF 
 * as input. 
 */
public class PDFOutputIntentsReader extends PDFInfoApp{
    
    /**
	 * Constructor
	 *
	 * @param args command line arguments
	 */
	public PDFOutputIntentsReader(String[] args){
		super(args);
	}
    
    @Override
    protected void processPDF(PDF pdf) throws Exception{
        PDFCatalog catalog=pdf.getCatalog();
        PDFArray outputIntents=catalog.getOutputIntents();
        // A missing OutputIntents key gets a message, but an empty array prints nothing at all,
        // not even this message.
        if(outputIntents==null) System.out.println("There are no OutputIntents in this pdf file");
        else{
            Enumeration e1=outputIntents.elements();
            while (e1.hasMoreElements()) {
                // Each array element must be a dictionary or null; any other object makes this
                // cast throw ClassCastException, which ends processPDF with that exception.
                PDFDictionary dict=(PDFDictionary)e1.nextElement();
                if(dict==null) continue;
                System.out.println("*** new OutputIntents dictionary ***");
                Enumeration e2=dict.keys();
                while(e2.hasMoreElements()){
                    // Keys are expected to be PDFName objects, and getString supplies the text
                    // that is compared and printed.
                    PDFName key=(PDFName)e2.nextElement();
                    String keyS=key.getString();
                    // the embedded ICC profile stream is not printed
                    if(keyS.equals("DestOutputProfile")) continue;
                    // Starting from "" means a number, array or other non-text value still prints
                    // its key, for example "N: ".
                    String valueS="";
                    PDFObject o=dict.get(key);
                    if(o instanceof PDFName) valueS=((PDFName)o).getString();
                    else if(o instanceof PDFString) valueS=((PDFString)o).getString();
                    System.out.println(keyS+": "+valueS);
                }
            }
        }   
    }

	/**
	 * Main method
	 *
	 * @param args command line arguments
	 */
	public static void main(String[] args){
		new PDFOutputIntentsReader(args);
	}

    /*
     * Generates a OutputIntents key with two dictionaries for testing purpose only.
     */
    private PDFArray generateOutputIntentsForTesting(){
    	// Both dictionaries get the same six keys, and their values differ only by a trailing " 1"
    	// or " 2", so the two blocks in the output can be told apart.
    	PDFDictionary dict1=new PDFDictionary();
        
    	PDFName key=new PDFName("Type");
        PDFName valueN=new PDFName("OutputIntent 1");
        dict1.put(key,valueN);
        
        key=new PDFName("S");
        valueN=new PDFName("GTS_PDFX 1");
        dict1.put(key,valueN);
        
        key=new PDFName("OutputCondition");
        PDFString valueS=new PDFString("Coated 1");
        dict1.put(key,valueS);
        
        key=new PDFName("OutputConditionIdentifier");
        valueS=new PDFString("Custom 1");
        dict1.put(key,valueS);

        key=new PDFName("RegistryName");
        valueS=new PDFString("http://www.color.org 1");
        dict1.put(key,valueS);

        key=new PDFName("Info");
        valueS=new PDFString("Coated 150lpi 1");
        dict1.put(key,valueS);

        PDFDictionary dict2=new PDFDictionary();
     
        key=new PDFName("Type");
        valueN=new PDFName("OutputIntent 2");
        dict2.put(key,valueN);
        
        key=new PDFName("S");
        valueN=new PDFName("GTS_PDFX 2");
        dict2.put(key,valueN);
        
        key=new PDFName("OutputCondition");
        valueS=new PDFString("Coated 2");
        dict2.put(key,valueS);
        
        key=new PDFName("OutputConditionIdentifier");
        valueS=new PDFString("Custom 2");
	    dict2.put(key,valueS);

        key=new PDFName("RegistryName");
        valueS=new PDFString("http://www.color.org 2");
        dict2.put(key,valueS);

        key=new PDFName("Info");
        valueS=new PDFString("Coated 150lpi 2");
        dict2.put(key,valueS);

        PDFArray array=new PDFArray();
        array.add(dict1);
        array.add(dict2);
        		
        return array; 		
    }
    
}

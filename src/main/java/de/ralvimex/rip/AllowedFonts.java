package de.ralvimex.rip;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSString;

import java.io.File;
import java.util.Hashtable;

/**
 * Class to hold allowed fonts during rip process
 * 
 * After creating the filter the allowed fonts can be added via addFontPath.
 * All fonts in this Dirs were added.
 *  
 * isAllowed checks if a font is allowed.
 *
 */
public class AllowedFonts {
	private boolean base14;
	private Hashtable fontlist;
	
	/**
	 * Init filter with a PSArray as given by a FontSets JobOption
	 * 
	 * @param fontSets PSArray containing the names /Base14 or /Standard and font directory strings
	 * 
	 * @throws APPEException if the array contains any other object
	 */
	public AllowedFonts(PSArray fontSets) throws APPEException {
		
        // Names other than /Base14 and /Standard, and any object that is not a string, throw. Font
        // paths listed before the bad entry have already been added by then.
        for (int i = 0; i<fontSets.length(); i++) {            
           PSObject obj = fontSets.get(i);

           if (obj instanceof PSName) {
               String name = ((PSName)obj).getName();
               if (name.equals("Base14")) {
            	   base14 = true;
               }
               else if (name.equals("Standard")) {
            	   // Ignore. Nothing to do
               }
               else {
                   throw new APPEException("In the parameter /FontSets only strings and the names "
                		   + "/Base14 and /Standard are allowed." );
               }
           }
           else if (obj instanceof PSString) {
               String path = ((PSString)obj).getString();
               addFontPath(new File(path));
           }
           else {
               throw new APPEException("In the parameter /FontSets only strings and the names "
            		   + "/Base14 and /Standard are allowed." );
           }
           
        }
		
	}
	
    /**
     * Adds given font path recursiv.
     * 
     * @param dir File object with font path
     */
    public void addFontPath(File dir) {
    	
    	// list is null when dir is not a directory or cannot be read, and such paths are skipped
    	// silently.
    	String[] list = dir.list(new ArtCom.FilenameFilterNoApple());
    	if (list==null) {
    		return;
    	}
    	String dirname = dir.getAbsolutePath();
    	
        for (int i=0; i<list.length; i++) {
        	String filename = list[i];
        	if (filename.startsWith("AdobeFnt13.lst.")) {
        		// Ignore
        	}
        	else {
        		File file = new File(dirname + '/' + filename);
        		
        		if (file.isDirectory()) {
        			addFontPath(file);
        		}
        		else if (file.isFile()) {
        			if (fontlist==null) {
        				fontlist = new Hashtable();
        			}
        			String fontname = file.getName();
        			// Keyed by bare file name, so the same name in two directories collapses into
        			// one entry. isAllowed matches only fonts whose font name equals a file name
        			// exactly.
        			fontlist.put(fontname, fontname);
        		}
        	}        	
        }    	
    }
	
	/**
	 * With /Base14 only the Base 14 fonts are allowed without a lookup, otherwise the larger Base
	 * 35 set. The Alternative12 fonts pass in both cases. All other fonts must appear in fontlist,
	 * which stays null when no font file was found.
	 */
	public boolean isAllowed(PDFFont font) throws PDFInvalidObjectException {
		if (base14) {
			if (font.isBase14() || font.isAlternative12()) {
				return true;
			}			
		}
		else {
			if (font.isBase35() || font.isAlternative12()) {
				return true;
			}
		}
		
		if (fontlist==null) {
			return false;
		}
		
		String fontName = font.getFontName();
		if (fontlist.containsKey(fontName)) {
			return true;
		}
		
		return false;		
	}
	
}

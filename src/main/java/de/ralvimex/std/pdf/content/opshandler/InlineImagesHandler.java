/*
 * Collects an inline image across two calls. On ID it builds the parameter dictionary from a flat
 * key/value array and tries to replace a named colour space with the one found in the resources.
 * On EI it pairs that dictionary with the image data and a copy of the current graphics state,
 * then adds the result to the context. The two fields carry data between the calls, so ID must
 * come before EI on the same handler instance.
 */
package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.ops.Operator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFString;

public class InlineImagesHandler extends AbstractCategoryHandler {
	private PDFDictionary imageParams;
	private PDFString imageData;
	
	public void handleOperator(Operator operator, ContentContext context,
			PDFObject[] operands) throws PDFException{
		String code = operator.getCode();
		if( code.equals("ID") ){
			imageParams = new PDFDictionary();
			PDFResources resources = (PDFResources)operands[0];
			PDFArray paramArray = (PDFArray)operands[1];
			// Entries are read in pairs, so [/W 4 /H 2] gives W mapped to 4 and H mapped to 2.
			for( int i = 0; i < paramArray.size(); i+=2 ){
				PDFName key = (PDFName)paramArray.get(i);
				PDFObject value = paramArray.get(i+1);
				imageParams.put(key, value);
			}
			//search for colorspace
			PDFName key = new PDFName("CS");
			PDFObject colorSpace = imageParams.get(key);
			if( colorSpace == null){
				key = new PDFName("ColorSpace");
				colorSpace = imageParams.get(key);
			}
			if( colorSpace instanceof PDFName ){
				try {
					PDFObject cs = (PDFObject)resources.getColorSpace((PDFName)colorSpace);
					// The resolved colour space is stored under whichever key held the name, CS or
					// ColorSpace. If the lookup fails, the name stays in place.
					imageParams.put( key, cs  );
				}catch (PDFInvalidObjectException e) {
					//Kann bei Inline-Images vorkommen
				}
			}
		}else if( code.equals("EI")){
			imageData = (PDFString)operands[0];
			context.addObject(new InlineImageObject( imageParams,  imageData, context.currentGState().copy()));
		}
		
	}

}

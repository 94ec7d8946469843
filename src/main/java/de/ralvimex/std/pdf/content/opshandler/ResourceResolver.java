package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColoredPatternColorSpace;
import de.ralvimex.std.pdf.content.ops.Operator;
import de.ralvimex.std.pdf.content.ops.Operators;
import de.ralvimex.std.pdf.interpreter.PDFGenericGraphics;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;

/**
 * Diese Klasse ist kein Handler ist also nicht ueber die ContentStream-CategoryHandler-Schnittstelle
 * aufrufbar.<br>
 * Es uebernimmt die Ressourcen-Aufloesung der Operatoren nach unten.
 * Das dient der Entkopplung der Operatoren von den Ressourcentypen. 
 * Mit Ausnahem von den Ressourcentyp Properties, der nicht asu der Erkennung der
 * BDC-Operation getrennt werden kann. 2 verschiedene Operationen BDC wuerden nur verwirren. 
 */

public class ResourceResolver implements 	PDFGenericGraphics{
	/**
	 * Sits in front of the next graphics receiver and swaps resource names for resolved objects.
	 * Explicit resource operands arrive as [resources, name, rest...].
	 */
	private static Operators operators = Operators.getInstance();
	PDFGenericGraphics next;
	
	/**
	 * @param next der naechste Empfaenger der aufgeloesten Operatoren
	 */
	public ResourceResolver(PDFGenericGraphics next) {
		super();
		this.next = next;
	}


	public void callOperator(String operatorName, PDFObject[] operands)
		throws PDFException {
		
		Operator operator = operators.getOperator(operatorName);
		
		// Example: [res, /F1, 12] for a font becomes [fontObject, 12], so the resources entry
		// drops out and the name is replaced.
		if( operator.hasResource() && !operator.isResourceImplicit()){
			PDFResources resources = (PDFResources)operands[0];
			PDFName name = (PDFName)operands[1];
			
			if( operator.getCategory().equals("ColorSpace")
					&&  name.equals(PDFResources.KEY_Pattern) ){
				//Lebt mit Operatoren mit Category: "Color"  zusammen:
				next.callOperator(operatorName, operands);
				return;
			}

			
			PDFName category = new PDFName(operator.getResource());
				
			PDFObject resource;
			if( operator.getCategory().equals("Color") 
					&&  name.equals(PDFResources.KEY_Pattern)){

				// A Pattern name in the Color category gives a new colored-pattern color space
				// instead of a resource lookup.
				resource = new PDFColoredPatternColorSpace();
			}else if( category.equals(PDFResources.KEY_Font)){
				resource = resources.getFont(name);
			}else if( operator.getResource().equals("ColorSpace") 
					&& PDFBaseColorSpace.isInstance(name)){
				//Basiertyp, braucht keine Aufloesung und kann auch nicht ueber Ressourcen bezogen werden
				resource = new PDFBaseColorSpace(name);
			}else
				resource = resources.getResource(category, name);
			
			PDFObject[] newOperands = new PDFObject[operands.length -1];
			newOperands[0] = resource;
			for( int i = 1; i < newOperands.length; i++){
				newOperands[i] = operands[i+1];
			}
			next.callOperator( operatorName, newOperands );
		}else{
			// Properties may come as a name or as an inline dictionary. [res, /Tag, /P1] becomes
			// [/Tag, propsObject]; [res, /Tag, <<...>>] becomes [/Tag, <<...>>].
			if(operator.hasResource() && operator.getResource().equals("Properties")){
				//Properties koennen als Argumment vorkommen!
				if( operands[operands.length-1] instanceof PDFName ){
					PDFResources resources = (PDFResources)operands[0];
					PDFName name = (PDFName)operands[operands.length-1];
					PDFName category = new PDFName(operator.getResource());
					PDFObject resource = resources.getResource(category, name);	
					
					PDFObject[] newOperands = new PDFObject[operands.length -1];
					for( int i = 0; i < newOperands.length-1; i++){
						newOperands[i] = operands[i+1];
					}
					newOperands[newOperands.length-1] = resource;
					next.callOperator( operatorName, newOperands );
					return ;
				}else{
					PDFObject[] newOperands = new PDFObject[operands.length -1];
					for( int i = 0; i < newOperands.length; i++){
						newOperands[i] = operands[i+1];
					}
					next.callOperator( operatorName, newOperands );
					return ;
				}
			}
			
			// Covers both scn and SCN. A name at the end of the color array is replaced in place
			// in that array, then the resources operand is dropped.
			if( operator.getCode().toLowerCase().equals("scn")){
				if( operands[operands.length-1] instanceof PDFArray){
					PDFArray colorVal = (PDFArray)operands[operands.length-1];
					if( colorVal.get(colorVal.size()-1) instanceof PDFName){
						PDFResources resources = (PDFResources)operands[0];
						PDFName name = (PDFName)colorVal.get(colorVal.size()-1);
						PDFName category = new PDFName(operator.getResource());
						PDFObject resource = resources.getResource(category, name);	
						colorVal.replace(colorVal.size()-1, resource);
					}
				}
				PDFObject[] newOperands = new PDFObject[operands.length -1];
				for( int i = 0; i < newOperands.length; i++){
					newOperands[i] = operands[i+1];
				}
				next.callOperator( operatorName, newOperands );
				return ;
			}
			
			
			// All other operators reach next with their operands unchanged.
			next.callOperator( operatorName, operands);
		}
	}
}

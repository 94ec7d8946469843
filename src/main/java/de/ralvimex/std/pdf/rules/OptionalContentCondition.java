/*
 * Decides whether a content object lies in an optional content group by comparing the group's name
 * with a configured string under a configured string operation. The name comes first from the OC
 * entry of an image or form XObject. Only if that gives no name is it taken from the first content
 * mark whose properties form an optional content group. An object with no group is compared as the
 * empty string. createCopy carries both settings to the copy.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.content.opshandler.ContentMark;
import de.ralvimex.std.pdf.objects.OptionalContentGroup;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.StringOperation;
import de.ralvimex.std.rules.Subject;

import java.util.Vector;

public class OptionalContentCondition extends Condition {
	/**
	 * With these defaults the condition compares the found group name against compareTo with
	 * NOTEQUAL, so objects in no group are compared as an empty name.
	 */
	StringOperation	operation							= StringOperation.NOTEQUAL;
	String compareTo = "Bild";
	
	/** Type of subject objects that we can deal with */
	static Class contentObjectClass;
	
   public Object createCopy() {
	  OptionalContentCondition	result			= new OptionalContentCondition();
	  result.operation	= operation;
	  result.compareTo	= compareTo;
	  return result;
   }
	
	public String getCompareTo() {
		return compareTo;
	}
   /** Operation used to compare environment against string value */
   public StringOperation getOperation() {
	   return operation;
   }
	/** Returns true if this condition matches the specified subject */
	public boolean matches(Subject subject) throws Exception {
		// Staying empty means no group has been found yet, which is what lets the content-mark
		// search below run.
		String groupName = "";
		ContentObject obj = (ContentObject)subject;
		PDFDictionary oc;
		//check XObject
		if (obj instanceof XObject) {
			XObject xObject = (XObject)obj;
			if (xObject.isImage()) {
				PDFImageXObject imgXObj = (PDFImageXObject)xObject.getXObject();
					 oc = imgXObj.getOC();
					 if (OptionalContentGroup.isInstance(oc)) {
						 OptionalContentGroup group = OptionalContentGroup.getInstance(oc);
						 groupName = group.getName().getString();
					 }
			}
			if (xObject.isForm()) {
				PDFFormXObject formXObject = (PDFFormXObject)xObject.getXObject();
				oc = formXObject.getOC();
				 if (OptionalContentGroup.isInstance(oc)) {
					 OptionalContentGroup group = OptionalContentGroup.getInstance(oc);
					 groupName = group.getName().getString();
				 }
			}		
		}
		// Content marks are consulted only when the XObject gave no name, so an XObject's own OC
		// entry takes precedence over marked-content groups around it.
		if (groupName.length() == 0) {
		//check ContentMarks; breaks on first OC entry
		Vector contentMarks = ((ContentObject)subject).getContentMarks();
		if (contentMarks != null) { 
			// Marks are scanned in vector order, and the loop stops at the first group found, so
			// later marks never affect the result.
			for (int i = 0; i < contentMarks.size(); i++) {
				ContentMark currentMark = (ContentMark)contentMarks.elementAt(i);
				if (currentMark.getProperties() != null) {
					PDFDictionary props = currentMark.getProperties();
					 if (OptionalContentGroup.isInstance(props)) {
						 OptionalContentGroup group = OptionalContentGroup.getInstance(props);
						 groupName = group.getName().getString();
						 break;
					 }
				}
			}
		}
		}
		return operation.compare(groupName, compareTo);
	}
	
	/** Group name the optional content group is compared against */
	public void setCompareTo(String str) {
		compareTo = str;
	}
	/** Operation used to compare environment against string value */
	public void setOperation(StringOperation operation) {
	   this.operation = operation;
	}
   /** Class of the subject objects that we can deal with */
	public Class subjectType() {
		// Resolves the class once and caches it in the static field for later calls.
		return contentObjectClass
			!= null ? contentObjectClass
			: (contentObjectClass = loadClass("de.ralvimex.std.pdf.content.objects.ContentObject"));
	}
	
	public String toString() {
		return getMessage("displayName", new Object[] { operation.getDisplayText(), compareTo });
	}
	
	static Class loadClass(String className) {
		try { return Class.forName(className); 
		}
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}


}

package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

/**
 *   Condition on content objects that dispatches to a check per content object type.
 */
public abstract class AbstractContentCondition extends Condition {
	/**
	 * Lazily filled cache for subjectType. A race on first use only loads the same class twice.
	 */
	static Class contentObjectClass;


	//---Constructor---------------------------------------------------------------------------------------------------
	/**
	 * Our Constructor
	 */
	public AbstractContentCondition() {
	}	//   AbstractContentCondition()


	//---loadClass-----------------------------------------------------------------------------------------------------
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// Turns the checked exception into an Error, so subjectType needs no throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}	//   loadClass(String className)


	//---matches-------------------------------------------------------------------------------------------------------
	/**
	 *   Checks the subject with the matcher for its content object type; other types never match.
	 */
	public boolean matches(Subject subject) throws Exception {
		// A subject that is not a ContentObject throws ClassCastException here, rather than
		// returning false.
		ContentObject content = (ContentObject) subject;
		// Only the first matching branch is evaluated. Its result is returned as is, without
		// trying the later types.
		if (content instanceof TextObject) {
			TextObject text = (TextObject) content;
			return matchesTextObject(text);
		}
		else if (content instanceof PathObject) {
			PathObject path = (PathObject) content;
			return matchesPathObject(path);
		}
		else if (content instanceof XObject) {
			XObject xObject = (XObject) content;
			return matchesXObject(xObject);
		}
		else if (content instanceof ShadingObject) {
			ShadingObject shade = (ShadingObject) content;
			return matchesShadingObject(shade);
		}
		else if (content instanceof InlineImageObject) {
			InlineImageObject inlineImage = (InlineImageObject) content;
			return matchesInlineImageObject(inlineImage);
		}
		else {
			// Content types without a matcher never match.
			return false;
		}

	}	//   matches(Subject subject)


	//---matchesInlineImageObject--------------------------------------------------------------------------------------
	/**
	 *   Matches a InlineImageObject
	 */
	protected abstract boolean matchesInlineImageObject(InlineImageObject inlineImage) throws Exception;


	//---matchesPathObject---------------------------------------------------------------------------------------------
	/**
	 *   Matches a PathObject
	 */
	protected abstract boolean matchesPathObject(PathObject path) throws Exception;


	//---matchesShadingObject------------------------------------------------------------------------------------------
	/**
	 *   Matches a ShadingObject
	 */
	protected abstract boolean matchesShadingObject(ShadingObject shade) throws Exception;


	//---matchesTextObject---------------------------------------------------------------------------------------------
	/**
	 *   Matches a TextObject
	 */
	protected abstract boolean matchesTextObject(TextObject text) throws Exception;


	//---matchesXObject------------------------------------------------------------------------------------------------
	/**
	 *   Matches a XObject
	 */
	protected abstract boolean matchesXObject(XObject xObject) throws Exception;


	//---subjectType---------------------------------------------------------------------------------------------------
	/**
	 *   Returns the type of the subject, this condition does work on.
	 */
	public Class subjectType() {
		// The type is looked up by name at first use. Renaming ContentObject requires changing
		// this string.
		return contentObjectClass != null ? contentObjectClass : (contentObjectClass = loadClass("de.ralvimex.std.pdf.content.objects.ContentObject"));
	}	//   subjectType()


}	// CLASS AbstractContentCondition

package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

/**
 *   Action on content objects that dispatches to a handler per content object type.
 */
public abstract class AbstractContentAction extends Action {
	/**
	 * Lazily filled cache for subjectType. Concurrent first calls may both load the class, and
	 * each stores the same class.
	 */
	static Class contentObjectClass;


	//---Constructor---------------------------------------------------------------------------------------------------
	/**
	 * Our Constructor
	 */
	public AbstractContentAction() {
	}	//   AbstractContentAction()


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


	//---exec----------------------------------------------------------------------------------------------------------
	/**
	 *   Executes the action for the subject.
	 */
	public void exec(Subject subject) throws Exception {
		// A subject that is not a ContentObject throws ClassCastException here.
		ContentObject content = (ContentObject) subject;
		// At most one handler runs, and the first matching branch wins. Content of any other type
		// falls through with no handler called and no error.
		if (content instanceof TextObject) {
			TextObject text = (TextObject) content;
			processTextObject(text);
		}
		else if (content instanceof PathObject) {
			PathObject path = (PathObject) content;
			processPathObject(path);
		}
		else if (content instanceof XObject) {
			XObject xObject = (XObject) content;
			processXObject(xObject);
		}
		else if (content instanceof ShadingObject) {
			ShadingObject shade = (ShadingObject) content;
			processShadingObject(shade);
		}
		else if (content instanceof InlineImageObject) {
			InlineImageObject inlineImage = (InlineImageObject) content;
			processInlineImageObject(inlineImage);
		}

	}	//   exec(Subject subject)


	//---processInlineImageObject--------------------------------------------------------------------------------------
	/**
	 *   Do the treatment with the inline image object
	 */
	protected abstract void processInlineImageObject(InlineImageObject inlineImage) throws Exception;


	//---processPathObject---------------------------------------------------------------------------------------------
	/**
	 *   Do the treatment with the path object
	 */
	protected abstract void processPathObject(PathObject path) throws Exception;


	//---processShadingObject------------------------------------------------------------------------------------------
	/**
	 *   Do the treatment with the shading object
	 */
	protected abstract void processShadingObject(ShadingObject shade) throws Exception;


	//---processTextObject---------------------------------------------------------------------------------------------
	/**
	 *   Do the treatment with the text object
	 */
	protected abstract void processTextObject(TextObject text) throws Exception;


	//---processXObject------------------------------------------------------------------------------------------------
	/**
	 *   Do the treatment with the XObject object
	 */
	protected abstract void processXObject(XObject xObject) throws Exception;


	//---subjectType---------------------------------------------------------------------------------------------------
	/**
	 *   Returns the type of the subject, this action does work on.
	 */
	public Class subjectType() {
		// The type is looked up by name at first use. Renaming or moving ContentObject requires
		// changing this string.
		return contentObjectClass != null ? contentObjectClass : (contentObjectClass = loadClass("de.ralvimex.std.pdf.content.objects.ContentObject"));
	}	//   subjectType()


}	// CLASS AbstractContentAction

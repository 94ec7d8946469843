package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.pageaction.PageSelector;
import de.ralvimex.std.pdf.pageaction.RangesStringSelector;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

/**
 * Checks if a Page's number is in a range.
 */
public class PageSelectorCondition extends Condition {
	/**
	 * The selector is built from this string, so the string and the selector must always change
	 * together.
	 */
	private String pageRange = "1-";
	private PageSelector pageSelector;
	static Class pageSubjectClass;

	/**
	 * Constructor for PageSelectorCondition.
	 */
	public PageSelectorCondition() {
		super();
		// Builds the selector from the default range, so matches works before setPageRange is ever
		// called.
		init();
	}

	private void init() {
		// A new selector replaces the old one. toString reports pageRange while matches uses the
		// selector, so both must stay in step.
		this.pageSelector = new RangesStringSelector(this.pageRange);
	}
		
	/**
	 * returns the class of the supported Subject. The subject's class must 
	 * be a subclass of this class.
	 * 
	 * @return the class of the supported subject
	 */
	public Class subjectType() {
		return pageSubjectClass != null ? pageSubjectClass : (pageSubjectClass = loadClass("de.ralvimex.std.pdf.rules.PageSubject"));
	}

	/**
	 * Checks if this Condition matches the given Subject
	 * 
	 * @param subject subject which matches this condition
	 * @return false if the subject does not match this condition
	 * @throws Exception indicates any error
	 */
	public boolean matches(Subject subject) throws Exception {
		if (subject instanceof PageSubject) {
			PageSubject page = (PageSubject)subject;
			
			int pageNumber = page.getPageNumber();
			// The page object is passed along with its number, so the selector may look at more
			// than the number.
			return this.pageSelector.isSelected(pageNumber, page.getPage());
		} else {
			// A subject that is not a page is an error, not a non-match.
			throw new IllegalArgumentException("subject must be a page");
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "Pagenumber is in " + this.pageRange;
	}

	/**
	 * Sets the page range of this condition, e.g. "2,5,6-10". The
	 * page selector is rebuilt from the new range.
	 * 
	 * @param pageRange range denoting wich pages satisfy the condition
	 */
	public void setPageRange(String pageRange) {
		this.pageRange = pageRange;
		// The field must be assigned before init, because init reads it.
		init();
	}
	
	/**
	 * returns the page range of this condition.
	 * 
	 * @see #setPageRange(String)
	 * @return page range of this condition, e.g. "2,5,6-10"
	 */
	public String getPageRange() {
		return this.pageRange;
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}

/*
 * Holds the shared preflight template. When activated, it replaces TemplateManager's registered
 * conditions and actions with its own set, then loads the bundled preflight rule set as the
 * starting point. Calls follow the order getInstance, init, then getStartRuleSet, and the last one
 * tags its result with a Template variable of PDFPreflight. Its action list holds only logging,
 * page content, page report, file page and content-stream check mode actions.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.rules.content.ContentInBoundingBoxCondition;
import de.ralvimex.std.pdf.rules.content.ContentTypeCondition;
import de.ralvimex.std.pdf.rules.content.FontEmbeddedCondition;
import de.ralvimex.std.pdf.rules.content.HasTransferFunctionCondition;
import de.ralvimex.std.pdf.rules.content.LogContentAction;
import de.ralvimex.std.pdf.rules.content.MaximalImageResolution;
import de.ralvimex.std.pdf.rules.content.MinimalImageResolution;
import de.ralvimex.std.pdf.rules.content.OptionalContentCondition;
import de.ralvimex.std.pdf.rules.content.PaintCondition;
import de.ralvimex.std.pdf.rules.content.SelectByFontSizeCondition;
import de.ralvimex.std.pdf.rules.content.SelectByLineWidthCondition;
import de.ralvimex.std.pdf.rules.page.LogPageAction;
import de.ralvimex.std.pdf.rules.page.LogPageReport;
import de.ralvimex.std.pdf.rules.page.PageContentAction;
import de.ralvimex.std.pdf.rules.page.PageMaxColorCoverageCondition;
import de.ralvimex.std.pdf.rules.page.PageNumberRangeCondition;
import de.ralvimex.std.pdf.rules.page.PagePortraitFormatCondition;
import de.ralvimex.std.pdf.rules.page.PageSizeCondition;
import de.ralvimex.std.pdf.rules.paintop.ColorSpaceChannelCondition;
import de.ralvimex.std.pdf.rules.paintop.ContentObjectCondition;
import de.ralvimex.std.pdf.rules.paintop.DarknessCondition;
import de.ralvimex.std.pdf.rules.paintop.IsGray;
import de.ralvimex.std.pdf.rules.paintop.IsWhite;
import de.ralvimex.std.pdf.rules.paintop.LogPaintOperationAction;
import de.ralvimex.std.pdf.rules.paintop.OverprintingCondition;
import de.ralvimex.std.pdf.rules.paintop.PaintColorSpaceCondition;
import de.ralvimex.std.pdf.rules.paintop.PaintColorSpaceConditionIcc;
import de.ralvimex.std.pdf.rules.paintop.PaintTypeCondition;
import de.ralvimex.std.pdf.rules.paintop.SelectPaintByColor;
import de.ralvimex.std.pdf.rules.paintop.TextIsRichBlackCondition;
import de.ralvimex.std.pdf.rules.pdf.LogPDFAction;
import de.ralvimex.std.pdf.rules.pdf.PDFContentStreamCheckModeAction;
import de.ralvimex.std.pdf.rules.pdf.PDFFileCondition;
import de.ralvimex.std.pdf.rules.pdf.PDFFilePageAction;
import de.ralvimex.std.pdf.rules.pdf.PDFOutputIntentsCondition;
import de.ralvimex.std.pdf.rules.pdf.PDFSpotColorsCondition;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.RuleSerializationException;
import de.ralvimex.std.rules.RuleSet;
import de.ralvimex.std.rules.TemplateManager;

public class PDFPreflightTemplate extends PDFRuleSetTemplate {
	/**
	 * Null until getInstance first runs; after that it always refers to the one object that method
	 * hands out.
	 */
	private static PDFPreflightTemplate instance = null;

	/**
	 * The first call creates the object and each later call returns it unchanged; the private
	 * constructor means no other instance can exist.
	 */
	public static PDFPreflightTemplate getInstance() {
		if (instance == null)
			instance = new PDFPreflightTemplate();
		return instance;
	}

	private PDFPreflightTemplate() {
	}

	/**
	 * Static, so these objects are created once and re-registered on every init. The list adds
	 * resolution, output intent, spot color, transfer function, rich black, coverage and page size
	 * checks that the improve template does not register.
	 */
	private static Condition[] conditions = {
			new PDFFileCondition(),
			new ColorSpaceTypeCondition(),
			new PageNumberRangeCondition(),
			new SelectByFontSizeCondition(),
			new SelectByLineWidthCondition(),
			new MaximalImageResolution(),
			new MinimalImageResolution(),
			new FontEmbeddedCondition(),
			new ContentInBoundingBoxCondition(),
			new OptionalContentCondition(),
			new ContentTypeCondition(),
			new PagePortraitFormatCondition(),
			new ContentObjectCondition(),
			new DarknessCondition(),
			new IsGray(),
			new IsWhite(),
			new OverprintingCondition(),
			new PaintColorSpaceCondition(),
			new PaintColorSpaceConditionIcc(),
			new PaintTypeCondition(),
			new PDFOutputIntentsCondition(),
			new PDFSpotColorsCondition(),
			new SelectPaintByColor(),
			new PaintCondition(),
			new ColorSpaceChannelCondition(),
			new HasTransferFunctionCondition(),
			new TextIsRichBlackCondition(),
			new PageMaxColorCoverageCondition(),
			new PageSizeCondition()
	};

	/**
	 * The only actions available after init; a rule set that uses an action not listed here is not
	 * backed by any registration from this template.
	 */
	private static Action[] actions = {
			new LogPDFAction(),
			new LogContentAction(),
			new LogPageAction(),
			new PageContentAction(),
			new LogPageReport(),
			new PDFFilePageAction(),
			new PDFContentStreamCheckModeAction(),
			new LogPaintOperationAction(),
	};

	@Override
	public void init() {
		// Removes whatever another template registered before adding this set, so only preflight
		// types stay registered.
		TemplateManager.unregisterAll();

		TemplateManager.registerConditions(conditions);
		TemplateManager.registerActions(actions);
	}

	@Override
	public RuleSet getStartRuleSet() {
		RuleSet result;
		try {
			// The relative name is resolved by Class.getResource inside this class's package
			// directory, under resources.
			result = RuleSet.fromURL(getClass().getResource("resources/PDFPreflightTemplate.ruleset"));
		} catch (RuleSerializationException e) {
			// A read failure is reported as fatal; if showError returns, the caller receives null
			// in place of a rule set.
			ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
			return null;
		}
		// Marks the rule set with this template's name, kept identical to the toString value.
		result.getVariables().put("Template", "PDFPreflight");
		return result;
	}

	@Override
	public String toString() {
		// Display name, equal to the Template variable written by getStartRuleSet.
		return "PDFPreflight";
	}
}

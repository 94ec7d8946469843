/*
 * Holds one shared template object. When activated, it replaces everything registered with
 * TemplateManager with its own fixed conditions and actions, then loads the starting rule set from
 * a bundled classpath resource. The expected order is: getInstance to get the object, init so the
 * registry holds exactly this template's types, then getStartRuleSet. The loaded rule set gets a
 * Template variable whose value equals what toString returns. The condition and action objects
 * live in static arrays, so the same instances go to the registry on every activation.
 */
package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.rules.content.ContentInBoundingBoxCondition;
import de.ralvimex.std.pdf.rules.content.ContentObjectToColorAction;
import de.ralvimex.std.pdf.rules.content.ContentObjectToGrayAction;
import de.ralvimex.std.pdf.rules.content.ContentTypeCondition;
import de.ralvimex.std.pdf.rules.content.ExportContentAction;
import de.ralvimex.std.pdf.rules.content.FontEmbeddedCondition;
import de.ralvimex.std.pdf.rules.content.ImageScaleAction;
import de.ralvimex.std.pdf.rules.content.ImageSharpenAction;
import de.ralvimex.std.pdf.rules.content.ImageToJpegAction;
import de.ralvimex.std.pdf.rules.content.MinimalImageResolution;
import de.ralvimex.std.pdf.rules.content.OptionalContentCondition;
import de.ralvimex.std.pdf.rules.content.OutputContent;
import de.ralvimex.std.pdf.rules.content.OverprintAction;
import de.ralvimex.std.pdf.rules.content.PaintCondition;
import de.ralvimex.std.pdf.rules.content.PathLineWidthEnlargementAction;
import de.ralvimex.std.pdf.rules.content.RemoveObjectAction;
import de.ralvimex.std.pdf.rules.content.SelectByFontSizeCondition;
import de.ralvimex.std.pdf.rules.content.SelectByLineWidthCondition;
import de.ralvimex.std.pdf.rules.content.SetHalftoneAction;
import de.ralvimex.std.pdf.rules.content.TextEnlargementAction;
import de.ralvimex.std.pdf.rules.content.TextEnlargementIntoSeparationsAction;
import de.ralvimex.std.pdf.rules.page.AddPageNumberAction;
import de.ralvimex.std.pdf.rules.page.ApplyRotateAction;
import de.ralvimex.std.pdf.rules.page.ClearContentAction;
import de.ralvimex.std.pdf.rules.page.DrawPageBoxAction;
import de.ralvimex.std.pdf.rules.page.PageContentAction;
import de.ralvimex.std.pdf.rules.page.PageNumberRangeCondition;
import de.ralvimex.std.pdf.rules.page.PagePortraitFormatCondition;
import de.ralvimex.std.pdf.rules.page.RemoveControlStripAction;
import de.ralvimex.std.pdf.rules.page.ReplaceContentAction;
import de.ralvimex.std.pdf.rules.page.SetPageBoxAction;
import de.ralvimex.std.pdf.rules.paintop.ColorRangeCondition;
import de.ralvimex.std.pdf.rules.paintop.ColorSpaceChannelCondition;
import de.ralvimex.std.pdf.rules.paintop.ColorSpaceIsBlackCondition;
import de.ralvimex.std.pdf.rules.paintop.ColorSpaceIsICCCMYK;
import de.ralvimex.std.pdf.rules.paintop.ContentObjectCondition;
import de.ralvimex.std.pdf.rules.paintop.DarknessCondition;
import de.ralvimex.std.pdf.rules.paintop.IsGray;
import de.ralvimex.std.pdf.rules.paintop.IsWhite;
import de.ralvimex.std.pdf.rules.paintop.OverprintingCondition;
import de.ralvimex.std.pdf.rules.paintop.PaintColorSpaceCondition;
import de.ralvimex.std.pdf.rules.paintop.PaintTypeCondition;
import de.ralvimex.std.pdf.rules.paintop.RemoveICCProfileAction;
import de.ralvimex.std.pdf.rules.paintop.RemoveOverprintAction;
import de.ralvimex.std.pdf.rules.paintop.SelectPaintByColor;
import de.ralvimex.std.pdf.rules.paintop.SetToBlackOverprintAction;
import de.ralvimex.std.pdf.rules.paintop.SetToSeparationColorAction;
import de.ralvimex.std.pdf.rules.paintop.SpecialColorSpaces2CmykAction;
import de.ralvimex.std.pdf.rules.pdf.OutputIntentWriterAction;
import de.ralvimex.std.pdf.rules.pdf.PDFFileCondition;
import de.ralvimex.std.pdf.rules.pdf.PDFFilePageAction;
import de.ralvimex.std.pdf.rules.pdf.PDFFileSaveAsAction;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.RuleSerializationException;
import de.ralvimex.std.rules.RuleSet;
import de.ralvimex.std.rules.TemplateManager;

public class PDFImproveTemplate extends PDFRuleSetTemplate {
	/**
	 * Stays null until the first getInstance call, so the template object is only built when
	 * someone asks for it.
	 */
	private static PDFImproveTemplate instance = null;

	/**
	 * Builds the object on the first call and returns that same object on every later call; the
	 * private constructor below stops other code from making a second one.
	 */
	public static PDFImproveTemplate getInstance() {
		if (instance == null)
			instance = new PDFImproveTemplate();
		return instance;
	}

	private PDFImproveTemplate() {
	}

	/**
	 * Built once during class initialization and passed whole to TemplateManager by init. Adding,
	 * removing or reordering an entry here changes what the registry holds after this template is
	 * activated.
	 */
	private static Condition[] conditions = {
			new PDFFileCondition(),
			new ColorSpaceTypeCondition(),
			new PageNumberRangeCondition(),
			new SelectByFontSizeCondition(),
			new SelectByLineWidthCondition(),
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
			new PaintTypeCondition(),
			new SelectPaintByColor(),
			new PaintCondition(),
			new ColorSpaceChannelCondition(),
			new ColorRangeCondition(),
			new SpecialColorSpaceCondition(),
			new ColorSpaceIsBlackCondition(),
			new ColorSpaceIsICCCMYK(),
	};

	/**
	 * Built once and registered as a whole by init, like the conditions. Any action a rule set
	 * loaded under this template refers to must appear here.
	 */
	private static Action[] actions = {
			new TextEnlargementAction(),
			new SetPageBoxAction(),
			new ContentObjectToGrayAction(),
			new ContentObjectToColorAction(),
			new ExportContentAction(),
			new PageContentAction(),
			new OutputContent(),
			new ReplaceContentAction(),
			new PDFFilePageAction(),
			new PDFFileSaveAsAction(),
			new ClearContentAction(),
			new AddPageNumberAction(),
			new OverprintAction(),
			new ImageSharpenAction(),
			new ApplyRotateAction(),
			new RemoveOverprintAction(),
			new SetToBlackOverprintAction(),
			new DrawPageBoxAction(),
			new ImageScaleAction(),
			new RemoveObjectAction(),
			new SetToSeparationColorAction(),
			new TextEnlargementIntoSeparationsAction(),
			new PathLineWidthEnlargementAction(),
			new SetHalftoneAction(),
			new ImageToJpegAction(),
			new SpecialColorSpaces2CmykAction(),
			new RemoveControlStripAction(),
			new RemoveICCProfileAction(),
			new OutputIntentWriterAction(),
	};

	@Override
	public void init() {
		// Clearing has to come first. Otherwise conditions and actions from a template activated
		// earlier would stay registered next to these.
		TemplateManager.unregisterAll();

		TemplateManager.registerConditions(conditions);
		TemplateManager.registerActions(actions);
	}

	@Override
	public RuleSet getStartRuleSet() {
		RuleSet result;
		try {
			// The name has no leading slash, so Class.getResource resolves it against this class's
			// package. The file is therefore looked up under de/ralvimex/std/pdf/rules/resources
			// on the classpath.
			result = RuleSet.fromURL(getClass().getResource("resources/PDFImproveTemplate.ruleset"));
		} catch (RuleSerializationException e) {
			// A rule set that cannot be read is reported with the fatal-exit flag. The null return
			// is reached only if showError hands control back, and callers then get no rule set.
			ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
			return null;
		}
		// Stores the template name in the rule set's variables; it is the same string toString
		// returns, so the two must be kept in step.
		result.getVariables().put("Template", "PDFImprove");
		return result;
	}

	@Override
	public String toString() {
		// Display name of the template; it matches the Template variable set in getStartRuleSet.
		return "PDFImprove";
	}
}

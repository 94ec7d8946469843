/*
 * Imposes the input pages two to a sheet onto landscape output pages (portrait with
 * -outputPortrait), in an order meant for folding into a booklet. parseOptions reads the output
 * size, border, duplex offsets and binding mode, and hands the same parser to the input
 * specification. createPDF builds all empty output pages first, then calls placePage once per
 * input page. Each call wraps one output page in a PageImposeFilter and stacks transforms for
 * duplex shift, binding, border, side, centring, rotation and scale before it imposes the page and
 * draws an optional caption.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PageImposeFilter;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.pdf.utilities.PaperFormat;
import de.ralvimex.std.pdf.utilities.TypeCheck;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.text.MessageFormat;
import java.util.Enumeration;


public class PDFBooklet extends TextPDFMakerApp
{

	/**
	 * When set, every even-numbered output page is turned by 180 degrees in placePage.
	 */
	private boolean longBinding;


	private PDFRectangle outputPageSize;


	/**
	 * placePage reads element 0 as the horizontal border and element 1 as the vertical border,
	 * both in points.
	 */
	private PDFArray outputBorder;


	private Distance outputDuplexOffsetX, outputDuplexOffsetY;

	private InputSpec inputSpec;
	

	public PDFBooklet(String[] args)
	{
		super(args);
	}


	protected CommandLineParser createCommandLineParser()
	{
		CommandLineParser clp = super.createCommandLineParser();
		
		// Created before parsing with the same parser that parseOptions later passes to
		// inputSpec.parseOptions.
		inputSpec = new InputSpec(clp);

		clp.put("longBinding", "If the printer is switched to long binding, "
			+ "rotate even output pages so that it match anyway", Boolean.class);

		clp.put("helpFormats", "Print a list of available formats", Boolean.class);
		clp.put("outputFormat",
			"Format of the output page, see -helpFormats, or a rectangle in PDF notation",
			String.class,
			PDFLibConfig.getDefaultPaperFormat().getName());
		clp.put("outputPortrait", "place the booklet on portrait pages instead of landscape", Boolean.class);

		clp.put("outputBorder", "A border [hori vert] in point around the "
				+ "output page that is not used for placing the input pages",
				String.class, "[0 0]");

		clp.put("outputDuplexOffsetX", "Horizontal shift for every second output page in mm",
			Double.class, new Double(0) );

		clp.put("outputDuplexOffsetY", "Vertical shift for every second output page in mm",
			Double.class, new Double(0) );

		return clp;
	}


	protected void parseOptions(CommandLineParser clp, String[] args)
	throws CommandLineParserException, PDFException
	{
		super.parseOptions(clp, args);

		inputSpec.parseOptions(clp);
		
		// helpFormats ends the process, so no further option is evaluated.
		if( ((Boolean) clp.get("helpFormats", Boolean.FALSE)).booleanValue() )
		{
			helpFormats();
		}

		this.longBinding = ((Boolean) clp.get("longBinding", Boolean.FALSE)).booleanValue();

		final String outputFormatAsString = (String) clp.get("outputFormat");
		final boolean landscape = !( (Boolean) clp.get("outputPortrait", Boolean.FALSE) )
				.booleanValue();

		// A named paper format is tried first; a null result falls back to reading a literal
		// rectangle such as [0 0 842 595], and anything else aborts with a PDFException.
		this.outputPageSize = PaperFormat.getFormat(outputFormatAsString, landscape);

		if (outputPageSize == null)
		{
			final PDFObject outputPageSizeAsObject = PDF.parseObject(outputFormatAsString);

			if (!PDFRectangle.isInstance(outputPageSizeAsObject))
			{
				throw new PDFException("Unknown output format: " + outputFormatAsString);
			}
			outputPageSize = PDFRectangle.getInstance(outputPageSizeAsObject);
		}

		final String outputBorderAsString = (String) clp.get("outputBorder");
		outputBorder = TypeCheck.asPDFArray( PDF.parseObject(outputBorderAsString) );

		Double shift;
		shift = (Double) clp.get("outputDuplexOffsetX");
		this.outputDuplexOffsetX = new Distance(shift.doubleValue(), DistanceUnit.MM);
		shift = (Double) clp.get("outputDuplexOffsetY");
		this.outputDuplexOffsetY = new Distance(shift.doubleValue(), DistanceUnit.MM);
	}


	/**
	 * The first half of the input pages goes onto the output pages in order,
	 * the second half in reverse order. Odd input pages are placed on the right.
	 */
	private void placePage(PDF output, final int inputPage)
	throws PDFException
	{
		// The output already holds all its pages, so its page count is the number of sheets. With
		// 8 inputs and 4 sheets, input 5 goes to 2*4+1-5 = 4 and input 8 to sheet 1, on the left,
		// facing input 1 on the right.
		final int half = output.getPageCount();
		final int outputPage;

		if(inputPage <= half)
			outputPage = inputPage;
		else
			outputPage = 2*half + 1 - inputPage;

		final boolean right;
		if(inputPage % 2 == 0) right = false;
		else right = true;

		placePage(output, inputPage, outputPage, right);
	}


	private void placePage(PDF output,
						   final int inputPage, 
						   final int outputPage, 
						   final boolean right
						   )
		throws PDFException
	{
		final PDFPage outputPdfPage	= output.getPage(outputPage);

		final PageImposeFilter filter = new PageImposeFilter(output, outputPdfPage);

		filter.gSave();

		PDFRectangle pageSize = outputPdfPage.getMediaBox();		

		// Only even output pages get the duplex offset, with X shifting left and Y shifting up.
		if(outputPage % 2 == 0)
		{
			filter.translate(
				- outputDuplexOffsetX.getValue(DistanceUnit.POINT),
				+ outputDuplexOffsetY.getValue(DistanceUnit.POINT));
		}
		
		if(longBinding && (outputPage % 2 == 0) )
		{
			// The half turn maps the page into negative coordinates, and translating by minus
			// width and height brings it back onto the media box.
			filter.rotate(180);
			filter.translate(-pageSize.getWidth(), -pageSize.getHeight());
		}

		final double horiBorder = TypeCheck.asDouble(outputBorder.get(0));
		final double vertBorder = TypeCheck.asDouble(outputBorder.get(1));

		// For an 842 x 595 box at the origin and border [20 10], the usable area runs from 20,10
		// to 822,585.
		pageSize = new PDFRectangle(
							pageSize.getLowerLeftX().getDouble() + horiBorder,
							pageSize.getLowerLeftY().getDouble() + vertBorder,
							pageSize.getUpperRightX().getDouble() - horiBorder,
							pageSize.getUpperRightY().getDouble() - vertBorder
							);

		PDFRectangle inputSize = inputSpec.getInputSize(inputPage);
		
		if(right)
		{
			trace("Placing page " + inputPage
				+ " on the right side of page " + outputPage, 0);

			filter.translate(pageSize.getLowerLeftX().getDouble()
				+ pageSize.getWidth() / 2,
				pageSize.getLowerLeftY().getDouble()
				);
		}
		else
		{
			trace("Placing page " + inputPage
				+ " on the left side of page " + outputPage, 0);
			
			filter.translate(	pageSize.getLowerLeftX(),
								pageSize.getLowerLeftY()
								);
		}

		// This inner save scopes rotation, scaling and clip to the input page, so the caption
		// later starts from the side origin unscaled.
		filter.gSave();
		
		int rotate = inputSpec.getRotate(inputPage);
		// Normalizes the angle into 0 to 359, e.g. -90 becomes 270.
		rotate = rotate % 360;
		if(rotate < 0) rotate += 360;

		inputSpec.getInputPage(inputPage);
		// The unrotated box is used below for the clip and origin shift, which work in the input
		// page's own coordinates.
		final PDFRectangle notRotated = inputSize;

		inputSize = inputSize.getRotatedInstance(rotate);

		// One half of the width and the full height are available. Half width 400, height 300 and
		// a 200 x 200 input give 2 and 1.5, so fac is 1.5.
		double xfac = pageSize.getWidth() / 2 / inputSize.getWidth();
		double yfac = pageSize.getHeight() / inputSize.getHeight();
		double fac = Math.min(xfac, yfac);
		
		// With width to spare, a left page is pushed right to meet the middle; in the example the
		// scaled width 300 leaves 100. A right page already starts there. Otherwise the page is
		// centred vertically.
		if(pageSize.getWidth() / 2 > inputSize.getWidth() * fac)
		{
			if(	!right )
			{
				filter.translate(
					pageSize.getWidth() / 2 - inputSize.getWidth() * fac,
					0);
			}
		}
		else
		{
			if(pageSize.getHeight() > inputSize.getHeight() * fac)
			{
				filter.translate(0,
					(pageSize.getHeight() - inputSize.getHeight() * fac) / 2);
			}
		}

		// Each case turns the scaled page clockwise and shifts its lower-left corner back to the
		// current origin. Angles that are not multiples of 90 end in an exception.
		switch(rotate)
		{
			case 0:
				break;
			case 90:
				filter.rotate(-90);
				filter.translate(-inputSize.getHeight() * fac, 0);
				break;
			case 180:
				filter.rotate(-180);
				filter.translate(
					-inputSize.getWidth() * fac,
					-inputSize.getHeight() * fac);
				break;
			case 270:
				filter.rotate(-270);
				filter.translate(0,
					-inputSize.getWidth() * fac);
				break;
			default:
				throw new PDFException("rotate must be a multiple of 90 " + rotate);
		}
		filter.scale(fac, fac);
		filter.translate(-notRotated.getLowerLeftX().getDouble(),
			-notRotated.getLowerLeftY().getDouble());

		// The clip hides drawing outside the input box; newPath ends the path without painting it.
		filter.rectangle(notRotated);
		filter.setClip();
		filter.newPath();
		
		filter.imposePage(inputSpec.getInputFile(inputPage), inputSpec.getInputPage(inputPage));
		filter.gRestore();
		
		if(inputSpec.getText(inputPage).length() != 0)
		{
			String text = inputSpec.getText(inputPage);
			// {0} receives the input page number and {1} the output page number, so "Page {0}" on
			// input 3 gives "Page 3".
			text = MessageFormat.format(text,
					new Object[]{
						Integer.valueOf(inputPage),
						Integer.valueOf(outputPage),
					});

			filter.gSave();
			filter.translate(size, size);
			filter.setLineWidth(new PDFReal(0.5));
			filter.beginText();
			final PDFResources emptyres = new PDFResources();
			filter.setFillingGray(emptyres, PDFInteger.ZERO);
			// The first pass strokes the text in white at width 0.5, the second fills it in black
			// on top, giving black text with a thin white outline.
			filter.setStrokingGray(emptyres, PDFInteger.ONE);
		
			filter.setTextRenderingMode(PDFInteger.ONE);
			filter.setFont(size, font);
			filter.setTextPosition(0,0);
			filter.showText(text);
		
			filter.setTextRenderingMode(PDFInteger.ZERO);
			filter.setTextPosition(0,0);
			filter.showText(text);

			filter.endText();
			filter.gRestore();
		}
	
		filter.gRestore();
		
		filter.close();
	}




	protected void createPDF()
	throws PDFException
	{

		final PDF booklet = new PDF();
		
		booklet.setVersion(inputSpec.getInputFileVersion());

		PDFPage firstPage = booklet.getPage(1);
		firstPage.setMediaBox(outputPageSize);

		// Two inputs per sheet, rounded up to an even count: 5 inputs give 3, raised to 4. A new
		// PDF already has page 1, so the loop appends one fewer.
		int outputPages = (inputSpec.size() + 1) / 2;
		if(outputPages % 2 == 1) ++outputPages;
		
		for (int i = 1; i < outputPages; i++)
		{
			final PDFPage page = new PDFPage();
			page.setMediaBox(outputPageSize);
			booklet.appendPage(page);
		}
		
		for (int i = 1; i <= inputSpec.size(); i++)
		{
			placePage(booklet, i);
		}
		

		booklet.setCreatorAndProducer("PDFBooklet");
		BeanDictionaryUtility.addApplicationInfo(booklet, this);

		booklet.writeToFile(this.output);
	}


	/**
	 * Prints the format names comma-separated to standard error and exits with status 1.
	 */
	private static void helpFormats()
	{
		final Enumeration en = PaperFormat.getFormats();

		while (en.hasMoreElements())
		{
			final String key = (String) en.nextElement();
			System.err.print(key);

			if (en.hasMoreElements())
			{
				System.err.print(", ");
			}
		}
		System.err.println();
		System.exit(1);
	}


	public static void main(String[] args)
	{
		new PDFBooklet(args);
	}

}

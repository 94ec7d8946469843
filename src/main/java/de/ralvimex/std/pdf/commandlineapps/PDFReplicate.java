/*
 * Tiles the first page of a PDF in a grid of rows by columns on one new page, whose boxes all span
 * the whole grid. The page is turned into a form XObject, and each grid cell draws a copy of it
 * shifted by whole crop-box widths and heights.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;

public class PDFReplicate 
{
	private String input = "input.pdf";
	private String output = "output.pdf";
	private int rows;
	private int columns;
	
	public String getInput() {
		return input;
	}
	public void setInput(String input) {
		this.input = input;
	}
	public String getOutput() {
		return output;
	}
	public void setOutput(String output) {
		this.output = output;
	}
	public int getRows() {
		return rows;
	}
	public void setRows(int n) {
		this.rows = n;
	}
	public int getColumns() {
		return columns;
	}
	public void setColumns(int n) {
		this.columns = n;
	}
	
	/**
	 * Rows and columns default to zero, which leaves the new page empty of tiles.
	 */
	private void doIt() throws Exception
	{
		PDF pdf = new PDF(input);
		PDFPage page = pdf.getPage(1);
		PDFRectangle cropBox = page.getCropBox();
		double width  = cropBox.getWidth();
		double height = cropBox.getHeight();
		// One form is built from the page and copied per cell, so the page content is stored once
		// and drawn many times.
		XObject newXObject = page.convertToFormXObject();
		ContentObjectSequence newContent = new ContentObjectSequence(null);
		for(int r = 0;r < rows;r++)
		{
			for(int c = 0; c < columns; c++)
			{
				
				XObject tmpXObject = (XObject)newXObject.copy();
				// Cell (r, c) is shifted right by c crop-box widths and up by r heights; e.g. a
				// 300 × 400 pt box puts row 1, column 2 at (600, 400).
				CTM transformation = new CTM(1,0,0,1,c  * width,r * height);
				tmpXObject.getGState().concat(transformation);
				newContent.add(tmpXObject);
				
			}
		}
		// The grid box starts at the crop box's lower-left corner; 2 rows and 3 columns of 300 ×
		// 400 pt give a 900 × 800 pt box.
		PDFRectangle newTrimBox = new PDFRectangle(	cropBox.getLLX(),
												cropBox.getLLY(),
												cropBox.getLLX()	+ columns * width,
												cropBox.getLLY()	+ rows * height);
		PDFPage newPage = new PDFPage();
		newPage.setBleedBox(newTrimBox);
		newPage.setArtBox(newTrimBox);
		newPage.setMediaBox(newTrimBox);
		newPage.setCropBox(newTrimBox);
		newPage.setTrimBox(newTrimBox);
		
		newPage.setContentSequence(newContent);
		// Only the first page is replaced by the grid and the new page goes at the end; any other
		// pages remain and are written with it.
		pdf.deletePage(1);
		pdf.appendPage(newPage);
		pdf.writeToFile(output);
		
	}
	
	public static void main(String[] args) {
		PDFAppErrorDisplayDevice.initErrorManager(args,"PDFReplicate");
		PDFReplicate instance = new PDFReplicate();
		BeanCLParser.parseOptions(instance,args);
		try
		{
			instance.doIt();
		}
		catch( Throwable t )
		{
			ErrorManager.showError("PDFReplicate:"+t.getMessage(),ErrorManager.FATAL_EXIT,t);
		}
  }  

}

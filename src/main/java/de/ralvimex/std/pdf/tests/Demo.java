/*
 * Builds a one-page PDF by drawing into the first page's foreground content stream. It draws an
 * image, then a red square around the point (300,300), then 36 rotated copies of a line of text,
 * each boxed by a stroked outline. Once the generator is closed, the creator entry of the info
 * dictionary is set and the document is written to a file. Any exception is printed rather than
 * passed on.
 */
package de.ralvimex.std.pdf.tests;

import de.ralvimex.std.image.PDFImage;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.objects.PDFString;

public class Demo {
    
    public static void main(String[] args) {
        try {
            PDF pdf = new PDF();
            PDFPage page = pdf.getPage(1);
            ContentGenerator g = page.getForegroundGraphics(pdf);
            
            // The save and restore keep the image's scaling from affecting the translate and
            // drawing that follow.
            g.gSave();
            PDFImage img = new PDFImage("/bitslib/rgb/testb.rgb");
            g.scale(img.getWidth().getInt(), img.getHeight().getInt());
            g.setXObject(img);
            g.gRestore();
            
            // Every later shape is placed relative to this new origin.
            g.translate(300.0,300.0);
            g.setFillingColorSpace(PDFBaseColorSpace.DEVICERGB);
            
            PDFArray red = new PDFArray();
            red.put(new PDFReal(1.0));
            red.put(new PDFReal(0.0));
            red.put(new PDFReal(0.0));
            g.setFillingColor(red);
            
            PDFArray rect = new PDFArray();
            rect.put(new PDFInteger(-100));
            rect.put(new PDFInteger(-100));
            rect.put(new PDFInteger(100));
            rect.put(new PDFInteger(100));
            g.rectangle(rect);
            g.fill();
            
            PDFArray blue = new PDFArray();
            blue.put(new PDFReal(0.8));
            blue.put(new PDFReal(0.8));
            blue.put(new PDFReal(1.0));
            g.setFillingColor(blue);
            
            // Each pass saves the state, shifts 30 units along the current x axis and draws the
            // text with its box, then restores the state.
            for (int i=0; i<36; i++) {
                g.gSave();
                g.translate(30.0,0.0);
                g.beginText();
                g.setFont(12.0, new PDFStandardFont(PDFStandardFontName.Times_Italic));
                // The width is measured with the font just set, so the box matches the text; its
                // height of 12 equals the font size.
                double width = g.textWidth("Java macht Spa\u00fb");
                g.showText("Java macht Spa\u00fb");
                g.endText();
                
                rect = new PDFArray();
                rect.put(new PDFInteger(0));
                rect.put(new PDFInteger(0));
                rect.put(new PDFReal(width));
                rect.put(new PDFReal(12.0));
                g.rectangle(rect);
                g.stroke();
                
                g.gRestore();
                // The rotation sits outside the save and restore, so it accumulates: 36 steps of
                // 10 make 360 in total.
                g.rotate(10.0);
            }
            
            // Drawing ends here, before the info dictionary is filled in and the file is written.
            g.close();
            
            PDFInfoDictionary info = pdf.getInfoDictionary();
            info.setCreator(new PDFString("Example $"+"Id: Demo.java,v 1.7 2005-04-22 19:09:41 dev Exp $"));
            
            pdf.writeToFile("ExamplePDFLibDemo.pdf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Writes issue80.pdf, a single 300 x 300 page showing one gray ramp three ways in 100-unit-wide
 * columns. The first column is an axial shading, the second a 1 x 256 8-bit gray image stretched
 * over the column, and the third a stack of 256 filled rectangles. Each column is drawn inside its
 * own gSave/gRestore with a clipping rectangle, so nothing spills into its neighbour. All three
 * run from black at the bottom to white at the top. Any exception is printed.
 */
package de.ralvimex.std.pdf.tests;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.objects.AxialShading;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.utilities.TypeCheck;

import java.io.OutputStream;

/**
 * Draws the same gray ramp as a shading, as an image and as filled rectangles side by side.
 */
public class Issue80
{

    public static void main(String[] args)
    {
        try{
            PDF pdf = new PDF();
            PDFPage page = pdf.getPage(1);
            page.setMediaBox(new PDFRectangle(0,0,300,300));
            ContentGenerator g = page.getForegroundGraphics(pdf);
            PDFResources resources = page.getResources();
            
            // gradient
            g.gSave();

            // Clip followed by newPath: the rectangle only sets the clip and is never painted
            // itself.
            g.rectangle(0,0,100,300);
            g.setClip();
            g.newPath();
            
            // function
            PDFFunctionType4 function = new PDFFunctionType4("{}",1,1);//$NON-NLS-1$
            // coords
            PDFArray coords =  TypeCheck.asPDFArray(PDF.parseObject("[0 0 0 300]"));
            // The empty calculator body returns its single input unchanged, so the gray value
            // equals the position t along the axis, from black at y 0 to white at y 300.
            AxialShading axialShading = new AxialShading(PDFBaseColorSpace.DEVICEGRAY,coords,function);
            PDFName addShading = resources.addShading(axialShading);
            g.shadingFill(resources,addShading);
            
            g.gRestore();
            
            // ImageObject 8 bit
            g.gSave();
            g.rectangle(100,0,100,300);
            g.setClip();
            g.newPath();
            g.translate(100,0);
            g.scale(100,300);

            // The image is 1 pixel wide with 256 rows of 8-bit gray; the preceding scale(100,300)
            // maps the unit image square onto the column.
            PDFImageXObject image = new PDFImageXObject(new PDFStream(),PDFInteger.ONE,new PDFInteger(256), new PDFInteger(8), PDFBaseColorSpace.DEVICEGRAY);
            OutputStream outputStream = image.createOutputStream();
            byte[] buffer = new byte[256];
            for(int i=0;i<256;++i){
               // Row 0 holds 255 (white) and the last row holds 0 (black). The first image row
               // lands at the top of the unit square, so this column runs in the same direction as
               // the shading.
               buffer[i] = (byte)(255-i);
            }
            outputStream.write(buffer);
            outputStream.close();
            PDFName imageName = resources.addXObject(image);
            g.doXObject(resources,imageName);
            g.gRestore();

            g.gSave();
            g.rectangle(200,0,100,300);
            g.setClip();
            g.newPath();
            for(int i=0;i<256;++i){
               // Strip i gets gray i/256 and starts at y = i*300/256; for i = 128 that is gray 0.5
               // at y = 150.
               g.setFillingGray(resources,new PDFReal(1.0/256*i));
               g.rectangle(200,0+(1.0/256*i*300),100,0+(1.0/256*(i+1)*300));
               g.fill();
            }
            g.gRestore();

            g.close();
            pdf.writeToFile("issue80.pdf");
          }catch(Exception e){
             e.printStackTrace();
          }
    }

}

/*
 * Supplies color statistics for axial and radial shadings, whether they are painted directly as
 * shading objects or used through a shading-pattern fill. On first use it samples the shading's
 * function at 256 evenly spaced points across its domain and quantizes each output component to
 * the range 0 to 255. It then passes the per-component sums and value histograms to the base-class
 * calculation. Shadings of other types, and shadings whose color space is indexed or CIE-based,
 * are left without statistics.
 */
package de.ralvimex.std.pdf.trapping;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFCIEBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.objects.AxialShading;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFRange;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFShadingDictionary;
import de.ralvimex.std.pdf.objects.RadialShading;
import de.ralvimex.std.pdf.objects.SetOfBoundingBoxes;

public class ShadingColorInfo
    extends ColorInfo
{
    PDFShadingDictionary shading;

    /**
     * Used when a fill color is a shading pattern; the shading is taken from the color.
     */
    public ShadingColorInfo(ContentObject pattern, PDFColor color)
        throws PDFInvalidObjectException
    {
        super(pattern);
        shading = color.getShading();
    }

    public ShadingColorInfo(ShadingObject shadingObject)
    {
        super(shadingObject);
        shading = shadingObject.getShadingDict();
    }

    @Override
    protected void calculateColorInfo(SetOfBoundingBoxes bboxes)
        throws PDFException
    {
        // Clears the inherited bounding boxes on every call, including repeated calls.
        this.bboxes = null;

        // The calculation runs once per instance; later calls only do the reset above.
        if (calculated)
        {
            return;
        }
        
        calculated = true;

        if (! (shading instanceof AxialShading)
                && ! (shading instanceof RadialShading))
        {
            return;
        }

        PDFColorSpace shadingColorSpace = shading.getColorSpace();

        // An ICC-based space is judged by its alternate space, whose component count is also used
        // below.
        if (shadingColorSpace instanceof PDFICCBasedColorSpace)
        {
            shadingColorSpace =
                ((PDFICCBasedColorSpace) shadingColorSpace).getAlternate();
        }

        if (shadingColorSpace instanceof PDFIndexedColorSpace)
        {
            return;
        }

        if (shadingColorSpace instanceof PDFCIEBasedColorSpace)
        {
            return;
        }

        PDFFunction function = shading.getFunction();
        PDFRange domain;

        if (shading instanceof AxialShading)
        {
            AxialShading axialShading = (AxialShading) shading;
            domain = axialShading.getDomain();
        }
        else
        {
            RadialShading radialShading = (RadialShading) shading;
            domain = radialShading.getDomain();
        }

        int components = shadingColorSpace.getComponents();
        double start = domain.getLowerLimit(0).getDouble();
        double end = domain.getUpperLimit(0).getDouble();
        float[] sum = new float[components];
        float[] av = new float[components];
        int[] min = new int[components];

        for (int i = 0; i < components; i++)
        {
            min[i] = 255;
        }

        int[] max = new int[components];
        // Histogram laid out by value: component j with quantized value v is counted at v *
        // components + j, for example index 310 for v 77, j 2 and four components.
        int[] occurance = new int[components * 256];
        // A one-element input array, reused for every sample by updating its number.
        PDFReal tNumber = new PDFReal(0.0);
        PDFArray tArray = new PDFArray();

        tArray.add(tNumber);

        for (int i = 0; i <= 255; i++)
        {
            // For domain [0, 1], sample 128 evaluates at t ≈ 0.502, and the last sample lands
            // exactly on the upper limit.
            double t = (end - start) * i / 255.0 + start;
            tNumber.setValue(t);

            PDFArray vArray = function.getValue(tArray);

            for (int j = 0; j < components; j++)
            {
                double f = ((PDFNumber) (vArray.get(j))).getDouble();
                // Rounds to nearest and clamps: 0.3 gives (int)(76.5 + 0.5) = 77, and values
                // outside 0 to 1 clip to 0 or 255.
                int v = (int) (255 * f + 0.5);

                if (v > 255)
                {
                    v = 255;
                }
                else if (v < 0)
                {
                    v = 0;
                }

                sum[j] += v;
                occurance[v * components + j]++;
            }
        }

        // 256 is the number of samples taken.
        calculateColorInfo(shadingColorSpace, 256, occurance, sum);
    }
}

/*
 * Abstract base for colour statistics of one content object. Subclasses implement
 * calculateColorInfo(boxes) and feed the protected overload a per-component histogram, which
 * yields average, minimum, maximum and an "assumed" colour. Each getter recomputes before it
 * returns its field. muchDarkerThan compares these results with another colour by luminosity.
 */
package de.ralvimex.std.pdf.trapping;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.SetOfBoundingBoxes;

public abstract class ColorInfo
{
  boolean calculated;
  SetOfBoundingBoxes bboxes;
  ContentObject object;
  PDFColor average;
  PDFColor minimum;
  PDFColor maximum;
  PDFColor assumed;

  protected ColorInfo(ContentObject object)
  {
    this.object=object;
  }

  abstract protected void calculateColorInfo(SetOfBoundingBoxes boxes) throws PDFException;

  /**
   * occurance holds 256 levels for each component, interleaved: level j of component i is at
   * j*components+i (components 3, level 10, component 1 gives index 31). sum[i] is the sum of
   * levels, and n is the sample count.
   */
  protected void calculateColorInfo(PDFColorSpace cs,int n,int[] occurance,float[] sum) throws PDFInvalidObjectException
  { if (n==0)
    { assumed=null;
      maximum=null;
      minimum=null;
      average=null;
      return;
    }
    int components=cs.getComponents();
    float[] av=new float[components];
    for (int i=0;i<components;i++) av[i]=sum[i]/n;
    for (int i=0;i<components;i++) if (av[i]>255) av[i]=255;
    int[] min=new int[components];
    // min starts at 255 and max at 0, so a component with no counts keeps these values.
    for (int i=0;i<components;i++) min[i]=255;
    int[] max=new int[components];
    for (int i=0;i<components;i++)
    { for (int j=0;j<256;j++)
      { int count=occurance[j*components+i];
        if (count>0)
        { if (j<min[i]) min[i]=j;
          if (j>max[i]) max[i]=j;
        }
      }
    }
    double[] variance=new double[components];
    for (int i=0;i<256;i++)
    { for (int j=0;j<components;j++)
      { int o=occurance[(i*components)+j];
        double diff=i-av[j];
        double diff2=diff*diff;
        // Population variance, with each level weighted by its count.
        variance[j]+=(o*diff2)/n;
      }
    }
    double[] standardDeviation=new double[components];
    for (int i=0;i<components;i++)
    { standardDeviation[i]=Math.sqrt(variance[i]);
    }
    // in additive color spaces a high value is light, so minimum and maximum swap
    if (cs.equals(PDFBaseColorSpace.DEVICEGRAY) || cs.equals(PDFBaseColorSpace.DEVICERGB))
    { int[] tmp=min;
      min=max;
      max=tmp;
    }
    boolean highStandardDeviation=false;
    PDFArray valueAv=new PDFArray(components);
    PDFArray valueMin=new PDFArray(components);
    PDFArray valueMax=new PDFArray(components);
    PDFArray valueAss=new PDFArray(components);
    for (int i=0;i<components;i++)
    { if (standardDeviation[i]>50) highStandardDeviation=true;
      double vAv=av[i]/255.0;
      double vMin=min[i]/255.0;
      double vMax=max[i]/255.0;
      // Assumed colour is the average minus one standard deviation, floored at the lowest observed
      // level (vMax after the additive swap). Example: average 128 and deviation 51 give
      // (128-51)/255 ≈ 0.302.
      double vAss=vAv-standardDeviation[i]/255;
      double vLow=(cs.equals(PDFBaseColorSpace.DEVICEGRAY) || cs.equals(PDFBaseColorSpace.DEVICERGB))?vMax:vMin;
      if (vAss<vLow) vAss=vLow;
      valueAv.add(PDFNumber.get(vAv));
      valueMin.add(PDFNumber.get(vMin));
      valueMax.add(PDFNumber.get(vMax));
      valueAss.add(PDFNumber.get(vAss));
    }
    average=new PDFColor(cs,valueAv);
    minimum=new PDFColor(cs,valueMin);
    maximum=new PDFColor(cs,valueMax);
    // If any component has a deviation above 50 and the bboxes field is set, no assumed colour is
    // given.
    if (highStandardDeviation && bboxes!=null)
    { assumed=null;
    }
    else
    { assumed=new PDFColor(cs,valueAss);
    }
  }

  public PDFColor getAverage(SetOfBoundingBoxes bboxes) throws PDFException
  { calculateColorInfo(bboxes);
    return average;
  }

  public PDFColor getMinimum(SetOfBoundingBoxes bboxes) throws PDFException
  { calculateColorInfo(bboxes);
    return minimum;
  }

  public PDFColor getMaximum(SetOfBoundingBoxes bboxes) throws PDFException
  { calculateColorInfo(bboxes);
    return maximum;
  }

  public PDFColor getAssumed(SetOfBoundingBoxes bboxes) throws PDFException
  { calculateColorInfo(bboxes);
    return assumed;
  }

  /**
   * Returns false if the other luminosity cannot be computed or a result is null. It returns true
   * if even the lightest extreme is darker than the other colour, and false if the darkest extreme
   * is not darker. Otherwise the assumed colour decides.
   */
  public boolean muchDarkerThan(PDFColor other,SetOfBoundingBoxes bboxes) throws PDFException
  { double otherLuminosity;
    try
    { otherLuminosity=other.luminosity();
    }
    catch (Exception e) { return false; }

    calculateColorInfo(bboxes);

    if (minimum==null || maximum==null || assumed==null) return false;
    double maxLuminosity=minimum.luminosity();
    if (maxLuminosity<otherLuminosity) return true;
    double minLuminosity=maximum.luminosity();
    if (minLuminosity>=otherLuminosity) return false;
    double assLuminosity=assumed.luminosity();
    if (assLuminosity>=otherLuminosity) return false;
    return true;
  }
}

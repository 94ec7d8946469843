/*
 * Decides whether a paint operation's color space is ICC-based CMYK, after the inherited size
 * filter and embedded condition of PaintColorSpaceCondition have passed. The one-argument matches
 * walks the color space. Indexed spaces are unwrapped to their base recursively, and ICC-based
 * spaces are judged by their alternate. Separation or DeviceN spaces made of process colors are
 * judged by whether their own alternative space is ICC-based.
 */
package de.ralvimex.std.pdf.rules.paintop;

import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Subject;

public class ColorSpaceIsICCCMYK extends PaintColorSpaceCondition
{
	/**
	 * @see de.ralvimex.std.rules.Condition#matches(de.ralvimex.std.rules.Subject, de.ralvimex.std.pdf.objects.PDFResources)
	 */
	public boolean matches(Subject subject, PDFResources pageResources) throws Exception
	{
		if(! super.matches(subject, pageResources) )
			return false;
		
		ContentPaintOperation cpo = (ContentPaintOperation)subject;
		
		PDFColorSpace cs = cpo.getColorSpace();
		
		return matches(cs);
	}

	public boolean matches(final PDFColorSpace cs) throws Exception
	{
		if(cs instanceof PDFICCBasedColorSpace)
		{
			final PDFICCBasedColorSpace iccCS = (PDFICCBasedColorSpace)cs;
			
			PDFColorSpace alt = iccCS.getAlternate();

			// An ICC-based space counts when its alternate equals DeviceCMYK or is a DeviceN space
			// whose consistsOfProcessColors is true. Any other alternate, including none, gives
			// false.
			if(PDFBaseColorSpace.DEVICECMYK.equals(alt))
			    return true;
            else if (alt instanceof PDFDeviceNColorSpace && alt.consistsOfProcessColors())
                return true;
            else
                return false;
		}
		else if(cs instanceof PDFIndexedColorSpace)
		{
			final PDFIndexedColorSpace idxCS = (PDFIndexedColorSpace)cs;
			
			final PDFColorSpace base = idxCS.getBase();
			
			// An indexed space whose base is again indexed is unwrapped once more. The recursion
			// ends at the first base that is not indexed.
			return matches(base);
		}
		else if(cs instanceof PDFSeparationColorSpace && cs.consistsOfProcessColors())
		{
			PDFSeparationColorSpace scs = (PDFSeparationColorSpace)cs;
			return (scs.getAlternativeColorSpace() instanceof PDFICCBasedColorSpace);
		}
		else if(cs instanceof PDFDeviceNColorSpace && cs.consistsOfProcessColors())
        {
            PDFDeviceNColorSpace dncs = (PDFDeviceNColorSpace)cs;
            return (dncs.getAlternativeColorSpace() instanceof PDFICCBasedColorSpace);            
        }
		else
			return false;
	}
	
	public Class subjectType() 
	{
		return ContentPaintOperation.class;
	}
	/* (non-Javadoc)
	 * @see de.ralvimex.std.rules.Condition#toString()
	 */
	public String toString() 
	{
		return getMessage("displayName");
	}
	/* (non-Javadoc)
	 * @see de.ralvimex.std.rules.Condition#createCopy()
	 */
	public Object createCopy()
	{
		return new ColorSpaceIsICCCMYK();
	}

}

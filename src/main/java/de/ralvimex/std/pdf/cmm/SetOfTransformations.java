package de.ralvimex.std.pdf.cmm;

import de.ralvimex.libartcom.SClMatch2;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFLabColorSpace;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.AxialShading;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFShadingDictionary;
import de.ralvimex.std.pdf.objects.PDFXObject;
import de.ralvimex.std.pdf.objects.RadialShading;

import java.util.Vector;

/**
 * JavaWorx PDF Toolbox for Java.
 *                                                                        
 * This class is used to apply color management transformation on a 
 * PDF document.<br>
 * <br>
 * The transformations are initialized by the ICC profile filenames. If 
 * no filename was given, no appropriate tranformation is created and
 * the colors are not changed during color processing.<br>
 * <br>
 * The input color space is detected automatically. If no input profile
 * name was given for this color space, the colors are left unchanged.
 * If the source profile is a device link profile, the transformation
 * is created from the device link profile alone. Default color spaces
 * in the resources (DefaultGray, DefaultRGB, DefaultCMYK) replace the
 * corresponding device color spaces.<br>
 * <br>
 * Only these content objects are transformed:<br>
 * <ul><li>TextObjects (fill and stroke colors)
 * <li>PathObjects (fill and stroke colors)
 * <li>XObjects (images and image masks)
 * <li>InlineImageObjects
 * <li>ShadingObjects (axial and radial shadings)
 * </ul> 
 * Postscript calls (PostScriptXObject's) are not transformed.<br>
 *
 * By default, ICC profiles embedded in a PDF file are used. This behavior 
 * can be turned on or off by parameters.
 */
public class SetOfTransformations
{
	/**
	 * Contains transformations for various color spaces.
	 */
	Vector transformations=null;

	/**
	 * The source ICC profile filename for CMYK color spaces.
	 */
	String srcICCFileNameCMYK;

	/**
	 * The source ICC profile filename for Gray color spaces.
	 */
	String srcICCFileNameGray;

	/**
	 * The source ICC profile filename for RGB color spaces.
	 */
	String srcICCFileNameRGB;

	/**
	 * The source ICC profile filename for Lab color spaces.
	 */
	String srcICCFileNameLab;

	/**
	 * Indicates if the source ICC profile for CMYK color spaces is 
	 * a device link.
	 */
	boolean isDeviceLinkCMYK;

	/**
	 * Indicates if the source ICC profile for Gray color spaces is 
	 * a device link.
	 */
	boolean isDeviceLinkGray;

	/**
	 * Indicates if the source ICC profile for RGB color spaces is 
	 * a device link.
	 */
	boolean isDeviceLinkRGB;

	/**
	 * Indicates if the source ICC profile for Lab color spaces is 
	 * a device link.
	 */
	boolean isDeviceLinkLab;
	
	/**
	 * The rendering intent for CMYK color spaces.
	 */
	int renderingIntentCMYK;

	/**
	 * The rendering intent for Gray color spaces.
	 */
	int renderingIntentGray;

	/**
	 * The rendering intent for RGB color spaces.
	 */
	int renderingIntentRGB;

	/**
	 * The rendering intent for Lab color spaces.
	 */
	int renderingIntentLab;

	/**
	 * If the source ICC profile for CMYK color spaces is a device link,
	 * this indicates what type of device link: 0 is a real device link 
	 * profile, 1 an abstract profile in RGB (will be converted to CMYK)
	 * and 2 an abstract profile in CMYK.
	 */
	int profileLinkTypeCMYK;

	/**
	 * If the source ICC profile for Gray color spaces is a device link,
	 * this indicates what type of device link: 0 is a real device link 
	 * profile, 1 an abstract profile in RGB (will be converted to CMYK)
	 * and 2 an abstract profile in CMYK.
	 */
	int profileLinkTypeGray;

	/**
	 * If the source ICC profile for RGB color spaces is a device link,
	 * this indicates what type of device link: 0 is a real device link 
	 * profile, 1 an abstract profile in RGB (will be converted to CMYK)
	 * and 2 an abstract profile in CMYK.
	 */
	int profileLinkTypeRGB;

	/**
	 * If the source ICC profile for Lab color spaces is a device link,
	 * this indicates what type of device link: 0 is a real device link 
	 * profile, 1 an abstract profile in RGB (will be converted to CMYK)
	 * and 2 an abstract profile in CMYK.
	 */
	int profileLinkTypeLab;

	/**
	 * The target profile filename. The target profile is fixed to CMYK
	 * color space.
	 */
	String dstICCFileNameCMYK;

	/**
	 * If this flag is true, the periphery will be left alone. Only color
	 * values of image objects are transformed.
	 */
	boolean imagesOnly;

	/**
	 * If this flag is true, images will not be transformed.
	 */
	boolean lineworkOnly;

	/**
	 * If this flag is true, embedded ICC profiles are ignored.
	 * If this flag is false, embedded ICC profiles will be used.
	 */
	boolean ignoreEmbeddedICCProfiles;

	/**
	 * If this flag is true, an embedded rendering intent entry is ignored.
	 */
	boolean ignoreEmbeddedIntents;

	/**
	 * Creates a transformation based on the set of parameters.
	 *
	 * @param srcICCFileNameCMYK The source ICC profile filename for 
	 * CMYK color spaces.
	 * @param srcICCFileNameGray The source ICC profile filename for 
	 * Gray color spaces.
	 * @param srcICCFileNameLab The source ICC profile filename for 
	 * Lab color spaces.
	 * @param srcICCFileNameRGB The source ICC profile filename for RGB
	 * color spaces.
	 * @param dstICCFileNameCMYK The target profile filename. The target 
	 * profile is fixed to CMYK color space.
	 * @param isDeviceLinkCMYK Indicates if the source ICC profile for 
	 * CMYK color spaces is a device link.
	 * @param isDeviceLinkGray Indicates if the source ICC profile for 
	 * Gray color spaces is a device link.
	 * @param isDeviceLinkLab Indicates if the source ICC profile for 
	 * Lab color spaces is a device link.
	 * @param isDeviceLinkRGB Indicates if the source ICC profile for 
	 * RGB color spaces is a device link.
	 * @param renderingIntentCMYK The rendering intent for CMYK color 
	 * spaces.
	 * @param renderingIntentGray The rendering intent for Gray color 
	 * spaces.
	 * @param renderingIntentLab The rendering intent for Lab color 
	 * spaces.
	 * @param renderingIntentRGB The rendering intent for RGB color 
	 * spaces.
	 * @param profileLinkTypeCMYK If the source ICC profile for CMYK 
	 * color spaces is a device link, this indicates what type of device
	 * link: 0 is a real device link profile, 1 an abstract profile in 
	 * RGB (will be converted to CMYK) and 2 an abstract profile in CMYK.
	 * @param profileLinkTypeGray If the source ICC profile for Gray 
	 * color spaces is a device link, this indicates what type of device
	 * link: 0 is a real device link profile, 1 an abstract profile in 
	 * RGB (will be converted to CMYK) and 2 an abstract profile in CMYK.
	 * @param profileLinkTypeLab If the source ICC profile for Lab 
	 * color spaces is a device link, this indicates what type of device
	 * link: 0 is a real device link profile, 1 an abstract profile in 
	 * RGB (will be converted to CMYK) and 2 an abstract profile in CMYK.
	 * @param profileLinkTypeRGB If the source ICC profile for RGB 
	 * color spaces is a device link, this indicates what type of device
	 * link: 0 is a real device link profile, 1 an abstract profile in 
	 * RGB (will be converted to CMYK) and 2 an abstract profile in CMYK.
	 * @param ignoreEmbeddedICCProfiles If this flag is true, embedded ICC
	 * profiles are ignored. If this flag is false, embedded ICC profiles
	 * will be used.
	 * @param ignoreEmbeddedIntents If this flag is true, an embedded 
	 * rendering intent entry is ignored.
	 * @param imagesOnly If this flag is true, the periphery will be left 
	 * alone. Only image objects will be transformed.
	 * @param lineworkOnly If this flag is true, images will not be 
	 * transformed.
	 * @exception Exception something went wrong during creation
	 */
	public SetOfTransformations(
		String srcICCFileNameCMYK,
		String srcICCFileNameGray,
		String srcICCFileNameLab,
		String srcICCFileNameRGB,
		String dstICCFileNameCMYK,
		boolean isDeviceLinkCMYK,
		boolean isDeviceLinkGray,
		boolean isDeviceLinkLab,
		boolean isDeviceLinkRGB,
		int renderingIntentCMYK,
		int renderingIntentGray,
		int renderingIntentLab,
		int renderingIntentRGB,
		int profileLinkTypeCMYK,
		int profileLinkTypeGray,
		int profileLinkTypeLab,
		int profileLinkTypeRGB,
		boolean ignoreEmbeddedICCProfiles,
		boolean ignoreEmbeddedIntents,
		boolean imagesOnly,
		boolean lineworkOnly)
		throws Exception
	{

		// In getTransformation the source filenames are read with length(), so none may be null.
		// An empty name means no transformation is created for that color space.
		// dstICCFileNameCMYK is the destination for every source that is not a device link and for
		// all embedded profiles.
		this.srcICCFileNameCMYK=srcICCFileNameCMYK;
		this.srcICCFileNameGray=srcICCFileNameGray;
		this.srcICCFileNameLab=srcICCFileNameLab;
		this.srcICCFileNameRGB=srcICCFileNameRGB;
		this.dstICCFileNameCMYK=dstICCFileNameCMYK;
		this.isDeviceLinkCMYK=isDeviceLinkCMYK;
		this.isDeviceLinkGray=isDeviceLinkGray;
		this.isDeviceLinkLab=isDeviceLinkLab;
		this.isDeviceLinkRGB=isDeviceLinkRGB;
		this.renderingIntentCMYK=renderingIntentCMYK;
		this.renderingIntentGray=renderingIntentGray;
		this.renderingIntentLab=renderingIntentLab;
		this.renderingIntentRGB=renderingIntentRGB;
		this.profileLinkTypeCMYK=profileLinkTypeCMYK;
		this.profileLinkTypeGray=profileLinkTypeGray;
		this.profileLinkTypeLab=profileLinkTypeLab;
		this.profileLinkTypeRGB=profileLinkTypeRGB;
		this.ignoreEmbeddedICCProfiles=ignoreEmbeddedICCProfiles;
		this.ignoreEmbeddedIntents=ignoreEmbeddedIntents;
		this.imagesOnly=imagesOnly;
		this.lineworkOnly=lineworkOnly;
		// Transformations are created only when first needed and are kept here for the lifetime of
		// this object. 5 is only the starting capacity.
		transformations=new Vector(5);
	}

	/**
	 * Creates a transformation based on resources, color space and 
	 * rendering intent. If the rendering intent is null the default 
	 * rendering intent from set of transformations will be used.
	 *
	 * @param resources The resources of the object. They may contain
	 * default color spaces replacing the device color spaces.
	 * @param cs The color space requested.
	 * @param op The overprint flag of the object.
	 * @param renderingIntent The rendering intent assigned by the 
	 * content. Can be null. If not null, it is used, prior to the 
	 * default rendering intent.
	 * @return a transformation, or null if none applies
	 * @exception PDFInvalidObjectException the PDF color space or the
	 * rendering intent is invalid
	 * @exception Exception something went wrong during creation
	 */
	private Transformation getTransformation(
		PDFResources resources,
		PDFColorSpace cs,
		boolean op,
		PDFName renderingIntent)
		throws PDFInvalidObjectException,Exception
	{
		// A null intent becomes -1, which selects the default intent. An unknown intent name
		// throws here, before any lookup.
		int ri=renderingIntent(renderingIntent);
		return getTransformation(resources,cs,op,ri);
	}

	/**
	 * Creates a transformation based on resources, color space and 
	 * rendering intent. If the rendering intent is -1 or embedded
	 * intents are ignored, the default rendering intent from set of 
	 * transformations will be used.
	 *
	 * @param resources The resources of the object. They may contain
	 * default color spaces replacing the device color spaces.
	 * @param cs The color space requested.
	 * @param op The overprint flag of the object.
	 * @param embeddedIntent The rendering intent assigned by the content.
	 * Can be -1 if not given. If not -1, it is used, prior to the 
	 * default rendering intent.
	 * @return a transformation, or null if none applies
	 * @exception PDFInvalidObjectException the PDF color space is invalid
	 * @exception Exception something went wrong during creation
	 */
	private Transformation getTransformation(
		PDFResources resources,
		PDFColorSpace cs,
		boolean op,
		int embeddedIntent)
		throws PDFInvalidObjectException,Exception
	{
		// Default color spaces are substituted before the cache lookup and before the default
		// intent is chosen. So a device color is matched as its replacement space; for example, an
		// ICCBased DefaultRGB gets the default intent of its alternate. At most one substitution
		// applies per call. An indexed space whose base is not a device space is left as it is.
		if(resources.containsKey(PDFName.COLORSPACE))
		{
			PDFDictionary colorspaces=
				(PDFDictionary)resources.get(PDFName.COLORSPACE);
			if(cs.equals(PDFBaseColorSpace.DEVICEGRAY) && 
				colorspaces.containsKey(PDFName.DEFAULTGRAY))
			{
				cs=PDFColorSpaceFactory.createColorSpace(
					colorspaces.get(PDFName.DEFAULTGRAY));
			}
			else if (cs.equals(PDFBaseColorSpace.DEVICERGB) &&
				colorspaces.containsKey(PDFName.DEFAULTRGB))
			{
				cs=PDFColorSpaceFactory.createColorSpace(
					colorspaces.get(PDFName.DEFAULTRGB));
			}
			else if(cs.equals(PDFBaseColorSpace.DEVICECMYK) && 
				colorspaces.containsKey(PDFName.DEFAULTCMYK))
			{
				cs=PDFColorSpaceFactory.createColorSpace(
					colorspaces.get(PDFName.DEFAULTCMYK));
			}
			else if(cs instanceof PDFIndexedColorSpace)
			{
				PDFIndexedColorSpace ics=(PDFIndexedColorSpace)cs;
				PDFColorSpace base=ics.getBase();
				if(base.equals(PDFBaseColorSpace.DEVICEGRAY) && 
					colorspaces.containsKey(PDFName.DEFAULTGRAY))
				{
					// setBase is called on the indexed color space that was passed in. Only its
					// base changes; the indexed space itself is kept.
					ics.setBase(colorspaces.get(PDFName.DEFAULTGRAY));
				}
				else if (base.equals(PDFBaseColorSpace.DEVICERGB) &&
					colorspaces.containsKey(PDFName.DEFAULTRGB))
				{
					ics.setBase(colorspaces.get(PDFName.DEFAULTRGB));
				}
				else if(base.equals(PDFBaseColorSpace.DEVICECMYK) && 
					colorspaces.containsKey(PDFName.DEFAULTCMYK))
				{
					ics.setBase(colorspaces.get(PDFName.DEFAULTCMYK));
				}
			}
		}

		// -1 means the content gave no intent. When embedded intents are ignored, even a valid
		// intent from the content is replaced by the default for the color space, which may
		// already have been substituted.
		int ri=embeddedIntent;
		if(ignoreEmbeddedIntents || ri<0)
		{
			ri=getDefaultIntent(cs);
		}
		// Cached transformations are tried in creation order, and the first one that accepts both
		// the color space and the intent is reused. A new one is appended only after every cached
		// entry has declined.
		for(int i=0;i<transformations.size();i++)
		{
			Transformation trans=(Transformation)transformations.elementAt(i);
			if(trans.isApplicableColorSpace(cs,ri))
			{
				return trans;
			}
		}
	
		if(cs.equals(PDFBaseColorSpace.DEVICEGRAY))
		{
			if(	srcICCFileNameGray.length()>0)
			{
				// A device link profile is used on its own, so the destination name is left empty.
				String dst=isDeviceLinkGray ? "" : dstICCFileNameCMYK;
				TransformationGray gray=new TransformationGray(
					srcICCFileNameGray,dst,ri,profileLinkTypeGray);
				if(gray.isValid())
				{
					transformations.addElement(gray);
					return gray;
				}
			}
			if(srcICCFileNameGray.length()==0 && 
				srcICCFileNameCMYK.length()>0)
			{
				// Gray falls back to the CMYK profile only when no gray profile name was given. If
				// a gray profile was given but gave no valid transformation, the call returns
				// null. The nested call receives the gray intent that is already resolved; it is
				// replaced by the CMYK default only when embedded intents are ignored. Both the
				// CMYK transformation and the gray wrapper end up cached.
				TransformationCMYK cmyk=(TransformationCMYK)
					getTransformation(resources,
					PDFBaseColorSpace.DEVICECMYK,op,ri);
				if(cmyk!=null)
				{
					Transformation cmykgray=
						new TransformationCMYKGray(cmyk);
					if(cmykgray.isValid())
					{
						transformations.addElement(cmykgray);
						return cmykgray;
					}
				}
			}
		}
		else if(cs.equals(PDFBaseColorSpace.DEVICERGB))
		{
			if(srcICCFileNameRGB.length()>0)
			{
				String dst=isDeviceLinkRGB ? "" : dstICCFileNameCMYK;
				TransformationRGB rgb=new TransformationRGB(
					srcICCFileNameRGB,dst,ri,profileLinkTypeRGB);
				if(rgb.isValid())
				{
					transformations.addElement(rgb);
					return rgb;
				}
			}
		}
		else if(cs.equals(PDFBaseColorSpace.DEVICECMYK))
		{
			if(srcICCFileNameCMYK.length()>0)
			{
				String dst=isDeviceLinkCMYK ? "" : dstICCFileNameCMYK;
				Transformation cmyk=new TransformationCMYK(
					srcICCFileNameCMYK,dst,ri,profileLinkTypeCMYK);
				if(cmyk.isValid())
				{
					transformations.addElement(cmyk);
					return cmyk;
				}
			}
		}
		else if(cs.equals(PDFName.LAB))
		{
			if(srcICCFileNameLab.length()>0)
			{
				String dst=isDeviceLinkLab ? "" : dstICCFileNameCMYK;
				// Unlike the device cases, the Lab transformation is given the color space object
				// itself.
				PDFLabColorSpace labcs=(PDFLabColorSpace)cs;
				TransformationLab lab=new TransformationLab(
					labcs,srcICCFileNameLab,dst,ri,profileLinkTypeLab);
				if(lab.isValid())
				{
					transformations.addElement(lab);
					return lab;
				}
			}
		}
		else if(cs instanceof PDFDeviceNColorSpace)
		{
			PDFDeviceNColorSpace dncs=(PDFDeviceNColorSpace)cs;
			// A DeviceN space made only of process colorants uses TransformationCMYKDeviceN,
			// unless overprint is on and some of the four process colorants are missing. The
			// second branch covers spaces that hold all four process colorants plus others. No
			// transformation is returned when there is no CMYK source profile, or when overprint
			// is on and fewer than four process colorants are present.
			if(srcICCFileNameCMYK.length()>0 && 
				dncs.consistsOfProcessColors() && 
				(!op || dncs.containsAll4ProcessColors()))
			{
				TransformationCMYK cmyk=(TransformationCMYK)
					getTransformation(resources,
					PDFBaseColorSpace.DEVICECMYK,op,ri);
				if(cmyk!=null)
				{
					Transformation trans=
						new TransformationCMYKDeviceN(cmyk,dncs);
					transformations.addElement(trans);
					return trans;
				}
			}
			if(srcICCFileNameCMYK.length()>0 &&
				dncs.containsAll4ProcessColors())
			{
				TransformationCMYK cmyk=(TransformationCMYK)
					getTransformation(resources,
					PDFBaseColorSpace.DEVICECMYK,op,ri);
				if(cmyk!=null)
				{
					Transformation trans=
						new TransformationDeviceN(cmyk,dncs);
					transformations.addElement(trans);
					return trans;
				}
			}
		}
		else if(cs instanceof PDFICCBasedColorSpace)
		{
			// Returning null without caching leaves ICCBased colors unchanged and prints this
			// message again for every object that uses such a space. The alternate color space is
			// not used as a substitute.
			if(this.ignoreEmbeddedICCProfiles) // profiles to be ignored
			{
				System.err.println(
					"Info: Ignoring embedded ICC profile.");
				return null;
			}
			Transformation trans=null;
			try
			{
				PDFICCBasedColorSpace csicc=(PDFICCBasedColorSpace)cs;
				// The embedded profile is written to a temporary file, and the transformation is
				// built from that file. The file is removed only after this, whichever case was
				// taken.
				String tmpFile=TransformationICC.createTempFile(csicc);
				// 0 is gray, 1 is RGB, 2 is Lab and 3 is CMYK
				int csnumber=TransformationICC.getColorSpace(csicc);
				// Every case converts to dstICCFileNameCMYK, whatever the device link flags say;
				// only the link type follows the color space of the profile. The messages print
				// the intent from the content, which may be -1 or may differ from ri when the
				// default was applied.
				switch(csnumber)
				{
					case 3:
						System.err.println("Info: Found an embedded ICC profile "
							+"with CMYK color space and rendering intent "
							+SClMatch2.getRintentAsString(embeddedIntent)+".");
						trans=new TransformationICC(
							csicc,tmpFile,dstICCFileNameCMYK,ri,
							profileLinkTypeCMYK);
					break;
					case 0:
						System.err.println("Info: Found an embedded ICC profile "
							+"with monochrome color space and rendering intent "
							+SClMatch2.getRintentAsString(embeddedIntent)+".");
						trans=new TransformationICC(
							csicc,tmpFile,dstICCFileNameCMYK,ri,
							profileLinkTypeGray);
					break;
					case 2:
						System.err.println("Info: Found an embedded ICC profile "
							+"with LAB color space and rendering intent "
							+SClMatch2.getRintentAsString(embeddedIntent)+ ".");
						trans=new TransformationICC(
							csicc,tmpFile,dstICCFileNameCMYK,ri,
							profileLinkTypeLab);
					break;
					case 1:
						System.err.println("Info: Found an embedded ICC profile "
							+"with RGB color space and rendering intent "
							+SClMatch2.getRintentAsString(embeddedIntent)+ ".");
						trans=new TransformationICC(
							csicc,tmpFile,dstICCFileNameCMYK,ri,
							profileLinkTypeRGB);
					break;
					// An unsupported profile color space leaves trans null, so the call ends by
					// returning null.
					default:
						System.err.println("Warning: Found an embedded ICC "
							+"profile with an unsupported color space.");
						System.err.println("         This ICC profile "
							+"will be ignored.");
				}
				csicc.removeTempFile();
			}
			catch(Exception e)
			{
				// Any failure while reading the profile or building the transformation is reported
				// as an invalid color space, with the message of the cause appended.
				throw new PDFInvalidObjectException("Invalid "
					+"PDFICCBasedColorSpace in PDF file.\n"+e.getMessage());
			} 
			if(trans!=null && trans.isValid())
			{
				transformations.addElement(trans);
				return trans;
			}
		}

		// A null result is not cached, so a color space with no usable transformation is examined
		// again on every call.
		return null;
	}

	/**
	 * Creates a transformation based on resources, PDF color and 
	 * rendering intent. If the rendering intent is null the default 
	 * rendering intent from set of transformations will be used.
	 *
	 * @param resources The resources of the object. They may contain
	 * default color spaces replacing the device color spaces.
	 * @param color The PDF color.
	 * @param op The overprint flag of the object.
	 * @param renderingIntent The rendering intent assigned by the 
	 * content. Can be null. If not null, it is used, prior to the 
	 * default rendering intent.
	 * @return a transformation, or null if none applies
	 * @exception PDFInvalidObjectException the PDF color space is invalid
	 * @exception Exception something went wrong during creation
	 */
	private Transformation getTransformation(
		PDFResources resources,
		PDFColor color,
		boolean op,
		PDFName renderingIntent)
		throws PDFInvalidObjectException,Exception
	{
		Transformation result=null;
		// Colors of a shading pattern are looked up by the pattern's base color space, not by the
		// Pattern space itself.
		if(color.isShadingPattern())
		{
			PDFColorSpace bcs=color.getBaseColorSpace();
			result=getTransformation(resources,bcs,op,renderingIntent);
		}
		else
		{
			PDFColorSpace cs=color.getColorSpace();
			result=getTransformation(resources,cs,op,renderingIntent);
		}

		return result;
	}

	/**
	 * Gets the default rendering intent for a given color space.
 	 * For an indexed color space this is the default rendering intent of
	 * its base color space. For ICCBased color spaces it is the default 
	 * rendering intent of its alternate color space.
	 * 
	 * @param cs The PDF color space for requested default rendering intent.
	 * @return the default rendering intent, 0 is perceptual, 1 is 
	 * relative colorimetric, 2 is saturation and 3 is absolute 
	 * colorimetric 
	 * @exception PDFInvalidObjectException the PDF color space is invalid
	 */
	public int getDefaultIntent(PDFColorSpace cs)
		throws PDFInvalidObjectException
	{
		if(cs.equals(PDFBaseColorSpace.DEVICEGRAY))
		{
			return renderingIntentGray;
		}
		else if(cs.equals(PDFBaseColorSpace.DEVICERGB))
		{
			return renderingIntentRGB;
		}
		else if(cs.equals(PDFBaseColorSpace.DEVICECMYK))
		{
			return renderingIntentCMYK;
		}
		else if(cs.equals(PDFName.LAB))
		{
			return renderingIntentLab;
		}
		else if(cs instanceof PDFDeviceNColorSpace)
		{ // act as they were DeviceCMYK 
			return renderingIntentCMYK;
		}
		else  if(cs instanceof PDFIndexedColorSpace)
		{
			PDFIndexedColorSpace ics=(PDFIndexedColorSpace)cs;
			PDFColorSpace base=ics.getBase();
			// Indexed and ICCBased spaces take the intent of their base or alternate, recursively.
			// For example, an Indexed space over an ICCBased space with a DeviceRGB alternate
			// yields renderingIntentRGB.
			return getDefaultIntent(base);
		}
		else if(cs instanceof PDFICCBasedColorSpace)
		{
			PDFICCBasedColorSpace ics=(PDFICCBasedColorSpace)cs;
			PDFColorSpace alternate=ics.getAlternate();
			return getDefaultIntent(alternate);
		}

		return 0; // perceptual, just a default
	}

	/**
	 * Transforms a single text substate object.
	 *
 	 * @param resources The resources of the content.
	 * @param text The text substate object.
 	 * @return the transformed object
	 * @exception PDFException a PDFException was thrown
	 * @exception Exception something went wrong during creation
	 */
	protected TextObject transformObject(
		PDFResources resources,
		TextObject text)
		throws PDFException,Exception
	{
		if(imagesOnly) // configuration wants to process images only
		{
			return text;
		}
		FlatGState gs=text.getGState();
		PDFName renderingIntent=gs.getColorRenderingIntent();
		TextObject.TextDescriptor textd=text.getDescriptor();
		// Fill and stroke share one overprint mode. It is read once, before either color is
		// transformed, so the stroke pass starts from the original mode.
		int opm=textd.getOverprintMode();
		if(textd.isFill())
		{
			PDFColor color=textd.getFillColor();
			boolean op=textd.getOverprintFill();
			Transformation trans=
				getTransformation(resources,color,op,renderingIntent);
			if(trans!=null)
			{
				CMMColor cmmColor=new CMMColor(color,op,opm);
				cmmColor=trans.applyColor(cmmColor);
				textd.setFillColor(cmmColor.getColor());
				textd.setOverprintFill(cmmColor.getOverprint());
				// The shared mode is written back only when the text is not also stroked. When
				// both are painted, neither result replaces it.
				if(!textd.isStroke())
				{
					textd.setOverprintMode(cmmColor.getOPM());
				}
			}
		}
		if(textd.isStroke())
		{
			PDFColor color=textd.getStrokeColor();
			boolean op=textd.getOverprintStroke();
			Transformation trans=
				getTransformation(resources,color,op,renderingIntent);
			if(trans!=null)
			{
				CMMColor cmmColor=new CMMColor(color,op,opm);
				cmmColor=trans.applyColor(cmmColor);
				textd.setStrokeColor(cmmColor.getColor());
				textd.setOverprintStroke(cmmColor.getOverprint());
				if(!textd.isFill())
				{
					textd.setOverprintMode(cmmColor.getOPM());
				}
			}
		}
		return text;
	}

	/**
	 * Transforms a single path substate object.
	 *
 	 * @param resources The resources of the content.
	 * @param path The path substate object.
 	 * @return the transformed object
	 * @exception PDFException a PDFException was thrown
	 * @exception Exception something went wrong during creation
	 */
	protected PathObject transformObject(
		PDFResources resources,
		PathObject path)
		throws PDFException,Exception
	{
		if(imagesOnly) // configuration wants to process images only
		{
			return path;
		}
		FlatGState gs=path.getGState();
		PDFName renderingIntent=gs.getColorRenderingIntent();
		PathObject.PathDescriptor pathd=path.getDescriptor();
		// The same rules as for text apply. The shared overprint mode is taken before any
		// transformation and replaced only when exactly one of fill and stroke is painted.
		int opm=pathd.getOverprintMode();
		if(pathd.isFill())
		{
			PDFColor color=pathd.getFillColor();
			boolean op=pathd.getOverprintFill();
			Transformation trans=
				getTransformation(resources,color,op,renderingIntent);
			if(trans!=null)
			{
				CMMColor cmmColor=new CMMColor(color,op,opm);
				cmmColor=trans.applyColor(cmmColor);
				pathd.setFillColor(cmmColor.getColor());
				pathd.setOverprintFill(cmmColor.getOverprint());
				if(!pathd.isStroke())
				{
					pathd.setOverprintMode(cmmColor.getOPM());
				}
			}
		}
		if(pathd.isStroke())
		{
			PDFColor color=pathd.getStrokeColor();
			boolean op=pathd.getOverprintStroke();
			Transformation trans=
				getTransformation(resources,color,op,renderingIntent);
			if(trans!=null)
			{
				CMMColor cmmColor=new CMMColor(color,op,opm);
				cmmColor=trans.applyColor(cmmColor);
				pathd.setStrokeColor(cmmColor.getColor());
				pathd.setOverprintStroke(cmmColor.getOverprint());
				if(!pathd.isFill())
				{
					pathd.setOverprintMode(cmmColor.getOPM());
				}
			}
		}
		return path;
	}

	/**
	 * Transforms a single xObject.
	 *
 	 * @param resources The resources of the xObject.
	 * @param xObject The xObject.
 	 * @return the transformed object
	 * @exception PDFException a PDFException was thrown
	 * @exception Exception something went wrong during creation
	 */
	protected XObject transformObject(
		PDFResources resources,
		XObject xObject)
		throws PDFException,Exception
	{
		PDFXObject pdfXObject=xObject.getXObject();
		if(pdfXObject instanceof PDFImageXObject)
		{
			PDFImageXObject image=(PDFImageXObject)pdfXObject;
			FlatGState gs=xObject.getGState();
			boolean op=gs.getOverprintFill();
			// The image's own Intent entry takes precedence over the intent in the graphics state.
			PDFName renderingIntent=image.getIntent();
			if(renderingIntent==null)
			{
				renderingIntent=gs.getColorRenderingIntent();
			}
			// An image mask is painted with the current fill color, so it is treated as linework.
			// imagesOnly skips it, lineworkOnly does not, and the fill color in the graphics state
			// is transformed rather than the image data.
			if(image.isImageMask())
			{
				if(imagesOnly) // configuration wants to process images only
				{
					return xObject;
				}
				Transformation trans=
					getTransformation(resources,
					gs.getFillColor(),op,renderingIntent);
				if(trans!=null)
				{
					CMMColor oldColor=
						new CMMColor(gs.getFillColor(),
						gs.getOverprintFill(),gs.getOverprintMode());
					CMMColor newColor=trans.applyColor(oldColor);
					gs.setFillColor(newColor.getColor());
					gs.setOverprintFill(newColor.getOverprint());
					// Unlike text and paths, the overprint mode is always replaced here.
					gs.setOverprintMode(newColor.getOPM());
				}
			}
			else
			{
				if(lineworkOnly) // configuration wants to process linework
				{
					return xObject;
				}
				Transformation trans=
					getTransformation(resources,
					image.getColorSpace(),op,renderingIntent);
				if(trans!=null)
				{
					// The returned image replaces the one held by the XObject. Non-image XObjects
					// pass through unchanged.
					PDFImageXObject newImage=
						trans.transformObject(image);
					xObject.setXObject(newImage);
				}
			}
		}
		return xObject;
	}

	/**
	 * Transforms a single shadingObject.
	 *
 	 * @param resources The resources of the content.
	 * @param shading The shading object.
 	 * @return the transformed object
	 * @exception PDFException a PDFException was thrown
	 * @exception Exception something went wrong during creation
	 */
	protected ShadingObject transformObject(
		PDFResources resources,
		ShadingObject shading)
		throws PDFException,Exception
	{
		if(imagesOnly) // configuration wants to process images only
		{
			return shading;
		}
		PDFShadingDictionary shade=shading.getShadingDict();
		// Only axial and radial shadings are transformed; other shading types are returned
		// unchanged. The result of transformShading is not used, so any change has to happen in
		// the shading dictionary itself.
		if(shade instanceof AxialShading || shade instanceof RadialShading)
		{
			FlatGState gs=shading.getGState();
			boolean op=gs.getOverprintFill();
			PDFName renderingIntent=gs.getColorRenderingIntent();
			PDFColorSpace cs=shade.getColorSpace();
			Transformation trans=
				getTransformation(resources,cs,op,renderingIntent);
			if(trans!=null)
			{
				trans.transformShading(shading.getShadingDict());
			}
		}
		
		return shading;
	}

	/**
	 * Transforms a single inline image object.
	 *
 	 * @param resources The resources of the xObject.
	 * @param image The inline image object.
 	 * @return the transformed object
	 * @exception PDFException a PDFException was thrown
	 * @exception Exception something went wrong during creation
	 */
	protected InlineImageObject transformObject(
		PDFResources resources,
		InlineImageObject image)
		throws PDFException,Exception
	{
		// Inline images are skipped only when lineworkOnly is set; imagesOnly does not exclude
		// them. Their intent comes only from the graphics state.
		if(lineworkOnly) // configuration wants to process linework
		{
			return image;
		}
		FlatGState gs=image.getGState();
		boolean op=gs.getOverprintFill();
		PDFName renderingIntent=gs.getColorRenderingIntent();
		InlineImageObject.InlineImageDescriptor imaged=image.getDescriptor();
		PDFColorSpace cs=imaged.getColorSpace();
		Transformation trans=
			getTransformation(resources,cs,op,renderingIntent);
		if(trans!=null)
		{
			image=trans.transformObject(image);
		}

		return image;
	}

	/**
	 * Transforms a single content object.
	 *
 	 * @param resources The resources of the object.
	 * @param object The content object.
 	 * @return the transformed object
	 * @exception PDFException a PDFException was thrown
	 * @exception Exception something went wrong during creation
	 */
	protected ContentObject transformObject(
		PDFResources resources,
		ContentObject object)
		throws PDFException,Exception
	{
		// Content objects of any other type are returned unchanged.
		if(object instanceof TextObject)
		{
			object=transformObject(resources,(TextObject)object);
		}
		else if(object instanceof PathObject)
		{
			object=transformObject(resources,(PathObject)object);
		}
		else if(object instanceof XObject)
		{
			object=transformObject(resources,(XObject)object);
		}
		else if(object instanceof ShadingObject)
		{
			object=transformObject(resources,(ShadingObject)object);
		}
		else if(object instanceof InlineImageObject)
		{
			object=transformObject(resources,(InlineImageObject)object);
		}
		
		return object;
	}
	
	/**
	 * A <I>static</I> PDFName object representing the rendering intent
	 * <I>AbsoluteColorimetric</I>. 
	 */
	public static final PDFName ABSOLUTECOLORIMETRIC   =
	  new PDFName("AbsoluteColorimetric");

	/**
	 * A <I>static</I> PDFName object representing the rendering intent
	 * <I>RelativeColorimetric</I>. 
	 */
	public static final PDFName RELATIVECOLORIMETRIC   =
	  new PDFName("RelativeColorimetric");

	/**
	 * A <I>static</I> PDFName object representing the rendering intent
	 * <I>Saturation</I>. 
	 */
	public static final PDFName SATURATION   =
	  new PDFName("Saturation");

	/**
	 * A <I>static</I> PDFName object representing the rendering intent
	 * <I>Perceptual</I>. 
	 */
	public static final PDFName PERCEPTUAL   =
	  new PDFName("Perceptual");

	/**
	 * Converts a given <I>PDFName</I> object into the corresponding 
	 * rendering intent value.
	 *
	 * @param intent The rendering intent PDFName object to convert. If
	 * null, then -1 is returned.
	 * @return 0 for Perceptual, 1 for RelativeColorimetric, 2 for 
	 * Saturation and 3 for AbsoluteColorimetric
	 * @exception PDFInvalidObjectException the given object is not a 
	 * valid rendering intent
	 */
	public static int renderingIntent(PDFName intent)
		throws PDFInvalidObjectException
	{
		// -1 marks an intent that the content did not give, and getTransformation then uses the
		// default. Any name other than the four below throws, and that exception reaches every
		// transformObject caller.
		if(intent==null)
		{
			return -1;
		}
		if(intent.equals(PERCEPTUAL))
		{
			return 0;
		}
		else if(intent.equals(RELATIVECOLORIMETRIC))
		{
			return 1;
		}
		else if(intent.equals(SATURATION))
		{
			return 2;
		}
		else if(intent.equals(ABSOLUTECOLORIMETRIC))
		{
			return 3;
		}

		throw new PDFInvalidObjectException("Invalid rendering intent "
			+intent+"\n");
	}
}

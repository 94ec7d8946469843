/*
 * Reads one PDF and, depending on command-line options, sets, removes or prints two
 * info-dictionary flags (/ACRipWithoutDotGainPrint and /Trapped) and the /ACHalftone entry on page
 * form XObjects. main registers the options, lets BeanCLParser fill this instance's bean
 * properties from the arguments, and then calls doIt. doIt handles the three attribute groups one
 * after another on the same open PDF and records in one flag whether anything was modified. The
 * file is written, either in place or to the output path, only when that flag is set. Any
 * Throwable ends the run through ErrorManager as a fatal error.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.rip.APPE;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSException;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSPDFConvert;
import de.ralvimex.std.ps.PSParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Enumeration;

/**
 * This tool can be used to set some special attributes within a PDF file.
 */
public class PDFSetSpecialAttributes
{

    /**
     * The input file read by this tool.
     */
    protected String input = null;

    /**
     * An empty or null value makes doIt update the input file in place instead of writing a new
     * file.
     */
    protected String output = "";

   /**
    * Turns every requested set or unset option into a report of the current value. It has no
    * effect unless one of those options or showAll selects an attribute group.
    */
   protected Boolean show = Boolean.FALSE;

  /**
   * Selects all three attribute groups for reporting. It stops only the halftone write; the
   * info-dictionary flags can still be set in the same run.
   */
  protected Boolean showAll = Boolean.FALSE;

    /**
     * Requests /ACRipWithoutDotGainPrint=true in the info dictionary. When its unset counterpart
     * is also given, this one wins because doIt checks it first.
     */
    protected Boolean ripWithoutDotGainPrint = Boolean.FALSE;

    /**
     * Requests /Trapped in the info dictionary. It wins over unsetTrapped for the same reason as
     * above.
     */
    protected Boolean trapped = Boolean.FALSE;

     /**
      * Remove requests, honoured only when the matching set flag is false and show is off.
      */
     protected Boolean unsetRipWithoutDotGainPrint = Boolean.FALSE;
     protected Boolean unsetTrapped = Boolean.FALSE;

    /**
     * The halftone set name written as the /Halftone string. A non-empty value starts the halftone
     * step in doIt.
     */
    protected String setHalftone = "";

    /**
     * PostScript dictionary source text mapping colour names to numeric angles. It is parsed in
     * doIt only when setHalftone is non-empty.
     */
    protected String setHalftoneAngles = "";

    protected String setHalftoneMapping = "";

//---------------------------------------------------------------------------------------------------------------------

   private void setHalftoneInPDF(PDF pdf, PDFString halftone, PDFDictionary angles, PDFDictionary mapping) throws PDFException
   {
       //check input...
       if(angles!=null)
       {
           // Both dictionaries are validated fully before any page is touched, so a bad value
           // throws before the PDF has been modified. Each key is cast to PDFName.
           for(Enumeration e = angles.keys();e.hasMoreElements();)
           {
               PDFName key = (PDFName)e.nextElement();
               PDFObject value = angles.get(key);
               if(value instanceof PDFNumber)
               {
                   //o.k.
               }
               else
               {
                   throw new PDFException("The values in the parameter -setHalftoneAngles must be numbers.");
               }
           }
       }

       // Mapping values must be names, such as /ArtComOrderColor01; anything else aborts with a
       // PDFException.
       if(mapping!=null)
       {
           for(Enumeration e = mapping.keys();e.hasMoreElements();)
           {
               PDFName key = (PDFName)e.nextElement();
               PDFObject value = mapping.get(key);
               if(value instanceof PDFName)
               {
                   //o.k.
               }
               else
               {
                   throw new PDFException("The values in the parameter -setHalftoneMapping must be names.");
               }
           }
       }

       // Pages are numbered from 1 up to and including getPageCount().
       for(int i=1; i<=pdf.getPageCount(); i++)
       {
           PDFPage page = pdf.getPage(i);
           ContentObjectSequence content = page.getContentSequence();
           // Pages with an empty content sequence are skipped, so they get no /ACHalftone entry.
           if(content.size()>0)
           {
               //Move the page content into a FormXObject which gets the /ACHalftone entry...
               content = UnFlattenPDF.unFlattenContentSequence(content, page.getResources());
               // The code relies on the first element of the rebuilt sequence being an XObject
               // invocation whose target is a form XObject; otherwise the casts throw
               // ClassCastException.
               PDFFormXObject form = (PDFFormXObject)((XObject)content.get(0)).getXObject();
               // A fresh /ACHalftone dictionary is built for each page, but the same angles and
               // mapping dictionary objects are put into every page's entry.
               PDFDictionary acHalftone = new PDFDictionary();
               acHalftone.put(APPE.HALFTONE, halftone);
               // Null or empty angles and mapping dictionaries are left out entirely, so the entry
               // then holds only /Halftone.
               if(angles!=null && angles.size()>0)
               {
                   acHalftone.put(APPE.ANGLES, angles);
               }
               if(mapping!=null && mapping.size()>0)
               {
                   acHalftone.put(APPE.MAPPING, mapping);
               }
               // Put replaces any /ACHalftone already present on the new form. The changed
               // sequence must then be stored back on the page to take effect.
               form.put(APPE.AC_HALFTONE, acHalftone);
               page.setContentSequence(content);
           }
       }
   }

  /**
   * Walks the XObjects of one resource dictionary and prints each /ACHalftone entry it finds. It
   * recurses into the resources of form XObjects so that nested forms are reported too. Returns
   * true if an entry was found at this level or any level below; a null resource dictionary yields
   * false.
   */
  private boolean showHalftoneInPDF(PDFResources res, String head) throws PDFInvalidObjectException, IOException
  {
      if(res==null)
      {
          return false;
      }
      boolean acHalftoneFound = false;
      PDFDictionary xobjects = res.getXObjectDict();
      if(xobjects!=null)
      {
          for(Enumeration e = xobjects.keys();e.hasMoreElements();)
          {
              PDFName name = (PDFName)e.nextElement();
              // Every XObject dictionary value is assumed to be a stream, as image and form
              // XObjects are.
              PDFStream stream = (PDFStream)xobjects.get(name);
              PDFObject achalftone = stream.get(APPE.AC_HALFTONE);
              if(achalftone!=null)
              {
                  ByteArrayOutputStream baos = new ByteArrayOutputStream();
                  // Dictionaries are written with the extra flag of writeTo; other object types
                  // use the plain writeTo.
                  if(achalftone instanceof PDFDictionary)
                  {
                      ((PDFDictionary)achalftone).writeTo(baos, true);
                  }
                  else
                  {
                      achalftone.writeTo(baos);
                  }
                  // Newlines become spaces so each found entry prints on a single line, e.g.
                  // "/ACHalftone in xobject on page 2 -> /Fm0: <</Halftone (X)>>".
                  String str = baos.toString().replaceAll("\n", " ");
                  System.out.println(head + " -> /" + name.getString() + ": " + str);
                  acHalftoneFound = true;
              }
              if(PDFFormXObject.isInstance(stream))
              {
                  PDFFormXObject form = PDFFormXObject.getInstance(stream);
                  PDFResources formRes = form.getResources();
                  // The head grows by one "-> /name" step per level. A form /Fm1 inside /Fm0 on
                  // page 2 is therefore reported as "... on page 2 -> /Fm0 -> /Fm1: ...".
                  if(showHalftoneInPDF(formRes, head + " -> /" + name.getString()))
                  {
                      acHalftoneFound = true;
                  }
              }
          }
      }
      return acHalftoneFound;
  }

 /**
  * Scans every page's resources and prints a single fallback line when no page, at any nesting
  * depth, carries /ACHalftone.
  */
 private void showHalftoneInPDF(PDF pdf) throws PDFInvalidObjectException, IOException
 {
     boolean acHalftoneFound = false;
     for(int i=1; i<=pdf.getPageCount(); i++)
     {
         PDFPage page = pdf.getPage(i);
         PDFResources res = page.getResources();
         if(showHalftoneInPDF(res,"/ACHalftone in xobject on page " + i))
         {
             acHalftoneFound = true;
         }
     }
     if(!acHalftoneFound)
     {
         System.out.println("No xobject attribute /ACHalftone found.");
     }
 }

    /**
     * Applies the three attribute groups in a fixed order, then saves only if one of them set
     * changed. Parse and validation problems surface as PDFException, which main reports as fatal.
     */
    public void doIt() throws PDFException, IOException
    {
        // These locals shadow the Boolean fields, so the code below reads the primitive values.
        boolean show = this.show.booleanValue();
        boolean showAll = this.showAll.booleanValue();
        // A missing input only prints a message; the method returns normally and no PDF is opened.
        if(input == null || input.length()==0)
        {
            System.err.println("No input file specified. Nothing to do.");
        }
        else
        {
            PDF pdf = new PDF(input);
            PDFInfoDictionary infoDict = pdf.getInfoDictionary();
            boolean changed = false;
            // The group runs when a set or unset option or showAll asks for it. With -showAll
            // -ripWithoutDotGainPrint (and no -show) the current value is printed first and then
            // set to true.
            if(ripWithoutDotGainPrint.booleanValue()
            || unsetRipWithoutDotGainPrint.booleanValue()
            || showAll)
            {
                PDFName name = APPE.ACRipWithoutDotGainPrint;
                if(show || showAll)
                {
                    PDFObject value = infoDict.get(name);
                    if(value==null)
                    {
                        System.out.println(name + " is not set.");
                    }
                    else
                    {
                        System.out.println(name + "=" + value);
                    }
                }
                // Only show suppresses changes here, not showAll. Set is tested before unset, so
                // passing both sets the flag.
                if(!show)
                {
                    if(ripWithoutDotGainPrint.booleanValue())
                    {
                        infoDict.put(name, PDFBoolean.TRUE);
                        changed = true;
                    }
                    else if(unsetRipWithoutDotGainPrint.booleanValue())
                    {
                        infoDict.remove(name);
                        changed = true;
                    }
                }
            }

            // Same pattern as above for the standard /Trapped key. With -show -trapped the value
            // is only printed and changed stays false.
            if(trapped.booleanValue() || unsetTrapped.booleanValue() || showAll)
            {
                PDFName name = new PDFName("Trapped");
                if(show || showAll)
                {
                    PDFObject value = infoDict.get(name);
                    if(value==null)
                    {
                        System.out.println(name + " is not set.");
                    }
                    else
                    {
                        System.out.println(name + "=" + value);
                    }
                }
                if(!show)
                {
                    if(trapped.booleanValue())
                    {
                        // Unset removes the key whatever value it held before.
                        infoDict.put(name, PDFInfoDictionary.TRUE);
                        changed = true;
                    }
                    else if(unsetTrapped.booleanValue())
                    {
                        infoDict.remove(name);
                        changed = true;
                    }
                }
            }

            // In this group showAll suppresses the write as well, unlike the two info-dictionary
            // groups. -showAll -setHalftone X therefore only prints existing entries.
            if(setHalftone.length()>0 || showAll)
            {
                if(!show && !showAll)
                {
                    PDFString halftone = new PDFString(setHalftone);
                    PDFObject angles = null;
                    PDFObject mapping = null;
                    if(setHalftoneAngles!=null && setHalftoneAngles.length()>0)
                    {
                        try
                        {
                            // The option text is encoded as UTF-8 and one PostScript object is
                            // read from it. The example "<< /MyViolett 45 >>" yields a PSDict.
                            PSParser parser   = new PSParser(new ByteArrayInputStream(setHalftoneAngles.getBytes("UTF8")), "UTF8");
                            PSObject psObj       = parser.parseObject();
                            // Anything other than a dictionary, such as a bare number or array, is
                            // rejected before conversion.
                            if(!(psObj instanceof PSDict))
                            {
                                throw new PDFException("The parameter -setHalftoneAngles must specify a PostScript dictionary.");
                            }
                            // The result is later cast to PDFDictionary, so this relies on a
                            // PostScript dictionary converting to a PDF dictionary.
                            angles = PSPDFConvert.toPDF(psObj);
                        }
                        catch(ParseException e)
                        {
                            // Parser and conversion errors are rethrown as PDFException with the
                            // option name, so main reports which argument was malformed.
                            throw new PDFException("The parameter -setHalftoneAngles seems to be no valid PostScript code: " + e);
                        }
                        catch(PSException e)
                        {
                            throw new PDFException("Can't convert the PostScript dictionary from -setHalftoneAngles to PDF: " + e);
                        }
                    }
                    if(setHalftoneMapping!=null && setHalftoneMapping.length()>0)
                    {
                        try
                        {
                            // Same parsing and checks as for the angles, applied to the mapping
                            // text.
                            PSParser parser   = new PSParser(new ByteArrayInputStream(setHalftoneMapping.getBytes("UTF8")), "UTF8");
                            PSObject psObj       = parser.parseObject();
                            if(!(psObj instanceof PSDict))
                            {
                                throw new PDFException("The parameter -setHalftoneMapping must specify a PostScript dictionary.");
                            }
                            mapping = PSPDFConvert.toPDF(psObj);
                        }
                        catch(ParseException e)
                        {
                            throw new PDFException("The parameter -setHalftoneMapping seems to be no valid PostScript code: " + e);
                        }
                        catch(PSException e)
                        {
                            throw new PDFException("Can't convert the PostScript dictionary from -setHalftoneMapping to PDF: " + e);
                        }
                    }
                    // Value checks in setHalftoneInPDF can still throw here. The PDF is then left
                    // unsaved, because the exception skips the save below.
                    setHalftoneInPDF(pdf, halftone, (PDFDictionary)angles, (PDFDictionary)mapping);
                    // changed is set even when every page was empty and nothing was actually
                    // written.
                    changed = true;
                }
                else
                {
                    //show or showAll...
                    showHalftoneInPDF(pdf);
                }
            }

            if(changed)
            {
                // Producer and application info are stamped only on files that are about to be
                // saved.
                pdf.setProducer("PDFSetSpecialAttributes");
                BeanDictionaryUtility.addApplicationInfo(pdf, this, input);
                // A null or empty output name selects an in-place update of the input file.
                if(output==null || output.length()==0)
                {
                    System.err.println("Updating input file...");
                    pdf.update();
                }
                else
                {
                    System.err.println("Saving output file...");
                    pdf.writeToFile(output);
                }
                System.err.println("Done.");
            }
            else
            {
                System.err.println("Done. PDF was not changed.");
            }
            // Closing is reached on both the changed and unchanged paths.
            pdf.close();
        }
    }

//---------------------------------------------------------------------------------------------------------------------

    /**
     * Entry point for command line run...
     */
    public static void main( String[] args )
    {
        // The error manager is set up from the raw arguments before any option parsing, so parse
        // errors can go through it.
        PDFAppErrorDisplayDevice.initErrorManager(args, "PDFSetSpecialAttributes");

        PDFSetSpecialAttributes instance = new PDFSetSpecialAttributes();
        // Each option name matches a bean property of this class. For example, "setHalftoneAngles"
        // is stored through setSetHalftoneAngles, which is how BeanCLParser fills the fields.
        CommandLineParser clp = new CommandLineParser();
        clp.setUsageText("PDFSetSpecialAttributes can be used to set some special attributes\n"
                        +"within a PDF file, or to list those attributes already set.\n");
        clp.put("input",     "Name of the input file.",
                             String.class);
        clp.put("output",    "Name of the output file. If not specified, the input file will be changed. An output file will only be generated if any other options require a change of the PDF.",
                             String.class);
        clp.put("setHalftone", "The name of the halftone parameter set which should be used when ripping the content of this PDF. "
                              +"This will be interpreted by the APPE only if the file\n"
                              +"         $AC_CUSTOMER/APPEConfig.rc\n"
                              +"       contains a line\n"
                              +"         EnableHalftoneFromPDF=true\n"
                              +"       Available halftone parameter sets are listed in the file\n"
                              +"         $AC_CUSTOMER/psfrontend/halftone.lst\n"
                              +"       To write the halftone parameter set into the PDF the content of each page will be moved into a new FormXObject and "
                              +"in the stream dictionary of this FormXObject an entry\n"
                              +"         /ACHalftone << /Halftone (...) /Angles <<...>> /Mapping <<...>> >>\n"
                              +"       will be created."
                              +"Angles and mapping will entered here only if specified via the options -setHalftoneAngles and -setHalftoneMapping. "
                              +"If no angles or mapping are specified here, the RIP will use the settings which have "
                              +"been made for this halftone parameter set in the HalftoneManager. "
                              +"The /ACHalftone settings in the PDF should survive most imposition tools. "
                              +"When several so prepared PDFs are mounted into one printing form many different halftones "
                              +"can be used on this printing form.",
                              String.class);
        clp.put("setHalftoneAngles", "An optional PostScript dictionary specifying angles for spot color names for use with -setHalftone. "
                                   + "Example: \"<< /MyViolett 45 (Pantone 4711) cvn 15 >>\" "
                                   + "Make sure the halftone set supports the angles you specify here.",
                                   String.class);
        clp.put("setHalftoneMapping", "The optional PostScript dictionary defining a mapping of spot color names to ArtComOrderColors for use with -setHalftone. "
                                    + "Example: \"<< /MyViolett /ArtComOrderColor01 (Pantone 4711) cvn /ArtComOrderColor07 >>\" "
                                    + "This causes the RIP for the listed spot colors to use the settings which have been made in the HalftoneManager "
                                    + "for the specified ArtComOrderColors. A mapping to other color names listed in the HalftoneManager is also possible.",
                                    String.class);
        clp.put("show",      "All options which otherwise would set or unset an attribute will instead cause the current value of the attribute to be written to stdout.",
                             Boolean.class);
        clp.put("showAll",      "Read all special attributes known by this backend from the PDF and write their content to stdout.",
                Boolean.class);
        clp.put("ripWithoutDotGainPrint",
                             "This sets a flag /ACRipWithoutDotGainPrint in the info dictionary, telling the RipWrapper to replace all transfer curves passed in the "
                             +"/HalftoneDict in the parameter dictionary with the equivalent curve without Dot Gain Print (Tonwertkurve), just using Dot Gain Plate (Grundkalibration).",
                             Boolean.class);
        clp.put("trapped",   "This marks the file as beeing trapped by setting value for /Trapped in the info dictionary to the value /True. "
                             +"If the file will later be processed by ArtTrap, ArtTrap will not change the file. Other trapping tools may behave similar.",
                             Boolean.class);
        clp.put("unsetRipWithoutDotGainPrint",
                             "Removes any /ACRipWithoutDotGainPrint flag from the info dictionary.",
                             Boolean.class);
        clp.put("unsetTrapped", "Removes any /Trapped entry from the info dictionary.",
                             Boolean.class);

        //get the parameters...
        BeanCLParser.parseOptions(instance, args, clp);

        // Any Throwable, including runtime cast failures, is reported as a fatal error with its
        // message.
        try
        {
            instance.doIt();
        }
        catch (Throwable t)
        {
            ErrorManager.showError("PDFSetSpecialAttributes failed: " + t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
    }

//----------------------getter/setter---------------------------------------------------------------------------------

    public String getInput()
    {
        return this.input;
    }
    /**
     * Bean setters are what BeanCLParser calls. Renaming one breaks the matching command-line
     * option.
     */
    public void setInput(String pdfInput)
    {
        this.input = pdfInput;
    }
    public String getOutput()
    {
        return this.output;
    }

    public Boolean getShow()
    {
       return this.show;
    }
   /**
    * A null Boolean here would make doIt fail when it unboxes the value; the command-line path
    * passes parsed Booleans.
    */
   public void setShow(Boolean show)
   {
      this.show = show;
   }

   public Boolean getShowAll()
   {
      return this.showAll;
   }
   public void setShowAll(Boolean showAll)
   {
      this.showAll = showAll;
   }

    /**
     * Setting an empty string restores the in-place update behaviour.
     */
    public void setOutput(String output)
    {
        this.output = output;
    }
    public Boolean getRipWithoutDotGainPrint()
    {
        return this.ripWithoutDotGainPrint;
    }
    public void setRipWithoutDotGainPrint(Boolean ripWithoutDotGainPrint)
    {
        this.ripWithoutDotGainPrint = ripWithoutDotGainPrint;
    }
    public Boolean getTrapped()
    {
        return this.trapped;
    }
    public void setTrapped(Boolean trapped)
    {
        this.trapped = trapped;
    }
    public Boolean getUnsetRipWithoutDotGainPrint()
    {
        return this.unsetRipWithoutDotGainPrint;
    }
    public void setUnsetRipWithoutDotGainPrint(Boolean unsetRipWithoutDotGainPrint)
    {
        this.unsetRipWithoutDotGainPrint = unsetRipWithoutDotGainPrint;
    }
    public Boolean getUnsetTrapped()
    {
        return this.unsetTrapped;
    }
    public void setUnsetTrapped(Boolean unsetTrapped)
    {
        this.unsetTrapped = unsetTrapped;
    }
    public String getSetHalftone()
    {
        return this.setHalftone;
    }
    /**
     * The property is literally named setHalftone, which produces the doubled setter name
     * setSetHalftone.
     */
    public void setSetHalftone(String setHalftone)
    {
        this.setHalftone = setHalftone;
    }
    public String getSetHalftoneAngles()
    {
        return this.setHalftoneAngles;
    }
    /**
     * Holds raw PostScript text; it is not checked until doIt parses it.
     */
    public void setSetHalftoneAngles(String setHalftoneAngles)
    {
        this.setHalftoneAngles = setHalftoneAngles;
    }
    public String getSetHalftoneMapping()
    {
        return this.setHalftoneMapping;
    }
    /**
     * Also raw PostScript text, validated only when a halftone write takes place.
     */
    public void setSetHalftoneMapping(String setHalftoneMapping)
    {
        this.setHalftoneMapping = setHalftoneMapping;
    }
}

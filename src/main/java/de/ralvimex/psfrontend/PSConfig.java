package de.ralvimex.psfrontend;

import java.util.Vector;

import de.ralvimex.libartcom.DirAcces;
import de.ralvimex.rip.RipWrapper;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.util.Configuration;
import de.ralvimex.std.util.configuration.DirectoryPath;
import de.ralvimex.std.util.configuration.FilePath;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;

import javax.swing.JTabbedPane;

/**
 * The general configuration for the PSFrontend.
 */
public class PSConfig extends Configuration
{
  private static final String rcsID = "$Id: PSConfig.java,v 1.60 2017-02-21 13:25:46 jdoe Exp $";


  public static final int AT_OFFSET = 1;      /**  Application Type Offset */
  public static final int AT_GRAVURE= 2;      /**  Application Type Gravure */

  public static final String LAF_METAL = "javax.swing.plaf.metal.MetalLookAndFeel"; /** The LookAndFeel for the Metal LAF */
  public static final String LAF_MOTIF = "com.sun.java.swing.plaf.motif.MotifLookAndFeel"; /** The LookAndFeel for the Motiv LAF */

  public static final String PLACEMENT_TOP = "top"; /** The text for the ComboBox */
  public static final String PLACEMENT_BOTTOM = "bottom"; /** The text for the ComboBox */
  public static final String PLACEMENT_LEFT = "left"; /** The text for the ComboBox */
  public static final String PLACEMENT_RIGHT = "right"; /** The text for the ComboBox */

  public static String getRipWrapperCommand() {
	  return "RipWrapper";
  }
  
  public static String getRipWrapperOptions() {
   	  return "-ps";
   }
   
  
  
  
  /**
    * Define the right separator for the system
    */
  private static final String SEP = System.getProperty("file.separator");

  /**
    * Search for a possible Customer Path already defined and ready to use
    */
  private static final String CUSTOMER = ArtCom.getCustomPath();
  private static final String BITSLIB = ArtCom.getBitslibPath();

  /**
    * The Path for the application, plugins, profile,...
    */
  private static final String BASEPATH = CUSTOMER + "psfrontend"+SEP;

  /**
    * The Path for the plugins
    */
  private static final String PLUGINPATH = BASEPATH + "plugins"+SEP;
  
  /**
    * The Path for the profiles
    */
  private static final String PROFILEPATH = BASEPATH + "profiles"+SEP;

  /**
    * The Path for the Halftonedictionaries
    */
  private static final String HALFTONEPATH = BASEPATH + "halftone"+SEP;

  /**
    * The Path for the preview
    */
  private static final String PREVIEWPATH = ArtCom.getTempDirPath()+"preview";

  /**
    * The Look and Feel
    */
  private static final String LOOKANDFEEL = LAF_METAL;
  
  /**
    * Activate Demoversion - no submit, no proofs
    */
  private static final boolean DEMOVERSION = false;

  /**
    * Set the scopes to Offset
    */
  private static final boolean OFFSETVERSION = false;

  /**
    * The Default Application Type
    */
  private static final int APPLICATIONTYPE = AT_OFFSET;

  /**
    * Startet when Jawsworkflow was running
    */
  private static final boolean STARTEDFROMWORKFLOW = false;
  
  /**
    * Is the main frame resizable?
    */
  private static final boolean RESIZABLE = false;

  
  /**
    * Default Resolution for the proof
    */
  private static final double PREVIEWDPI = 30.48;

  /**
    * Make the Plug In tab available to the user,
    * so that he can configure his jaws plugins
    */
  private static final boolean USEPANELPLUGINS = true;

    /**
    * Decides, if the paths for fonts, profiles, presetrips and isoplugs
    * are on a NFS disk, with a mounting with a empty base.
    */
  private static final boolean USENFSPATH = false;

  /**
    * Whether the online help of the program is available
    */
  private static final boolean HELPAVAILABLE = false;

  /**
    * The standard or default font directory for the level3 rip
    */
  private static final String STANDARDFONTDIR = ArtCom.getProjectsPath()+SEP+"ps3fonts"+SEP;

  
  /**
    * The default font directory list
    */
  private static final String FONTDIRLIST = "";
  
  /**
   * If UseAccurateScreens is set to true, the AccurateScreens key is set
   * to true as default in all autotypical halftones.
   * 
   * UseLongSepNamesWhileScreening chooses the full separation names instead of
   * abbreviations as suffix of the output names for screening.
   */
  private static final boolean USEACCURATESCREENS = false;
  private static final boolean USELONGSEPNAMESWHILESCREENING = true;
  
  /**
    * Give additional information about Gravure support
    */
  private static final boolean FIVEDINFO = false;

  /**
    * The report configuration file
    */
  private static final String REPORTCFGFILENAME = CUSTOMER+"report.cfg";

  /**
    * The directory for the report output files for ColorPad
    */
  private static final String CPDREPORTFILEDIRECTORY = BITSLIB+"dat"+ SEP +"report";

  /**
    * Updates the path (font, profiles, presetrips, isoplugs) from the
    * imported profile, if the path exists, otherwise the standard path
    * will be used.
    */
  private static final boolean UPDATEPATHFROMPROFIL = false;

  /**
    * Use the second edition, a different layout of the PSFrontend
    */
  private static final boolean SECONDEDITION = true;

  /**
   * The startdirectory for application
   */
  private static final String STARTDIRECTORY = DirAcces.getCurrentDirName();

  private static final boolean LAYOUTIOWEST = false;
  
  /**
   * Use a startwindow, if this tag is set to true.
   */
  private static final boolean USESTARTWINDOW = true;
  
  /**
   * Use the own directory selection behaviour, if this flag is true.
   */
  private static final boolean ARTCOMDIRECTORYSELECTION = true;
  
  /**
   * Change the edition of the frontend at startup, if true is set.
   */
  private static final boolean CHANGEEDITIONATSTART = true;

  
  /**
   * If true, Aprion default layout values are used.
   */
  private static final boolean APRIONVERSION = false;
  
  /**
   * Default values for Aprion Layout CT and LW.
   */
  private static final String APRIONRESOLUTIONSCT = "150.0";
  private static final String APRIONRESOLUTIONSLW = "604.0";
  
  /**
   * The maximum number of images for a proof.
   */
  private static final int PROOFMAXIMAGES = 100;
  
  /**
   * Property for DoLogging.
   */
  private static final String KEY_DO_LOGGING = "DebugWorkflow";
  private static final boolean DO_LOGGING = false;

  
  /**
   * Property for Use RIPTotalBufferSize in MB. If <code>true</code> then the
   * RIPTotalBufferSize is set from property else the defaultvalue is used.
   */
  private static final boolean USERIPTOTALBUFFERSIZE = false;

  /**
   * Property RIPTotalBufferSize in MB, that is used if <code>UseRIPTotalBufferSize</code>
   * is <code>true</code>. DefaultValue is 24.0 (MB).
   */
  private static final double RIPTOTALBUFFERSIZE = 24.0;
  
  
  private String outputPathCT_m;
  private String outputPathLW_m;
  private String startDirectory_m;
  private String inputPath_m;
  private String[] inputFiles_m = null;
  private Vector vecFontDirList_m = new Vector();

  
  public PSConfig ()
  {
    super("PSFrontend");
  }
  
  @Override
  public Configuration getDefault() {
	  return new PSConfig();
  }

/**
   * @return true if the rip wrapper uses APPE
   */
  
  public static boolean useAPPE() {
	  return RipWrapper.useAPPE();
  }


  @Override
  protected void initDefaultValues ()
  {
    String desc ="";
    
    initDefaultValue("BaseDir", new DirectoryPath(BASEPATH), desc);
    initDefaultValue("PluginsDir", new DirectoryPath(PLUGINPATH), desc);
    initDefaultValue("HalftonesDir", new DirectoryPath(HALFTONEPATH), "Where HalftoneDicts are stored");
    initDefaultValue("ProfilesDir", new DirectoryPath(PROFILEPATH), desc);
    initDefaultValue("PreviewDir", new DirectoryPath(PREVIEWPATH), desc);
    initDefaultValue("ProfileName", PSConfig.getStdProfileName(), desc);
    
    Object[] validValues = {LAF_METAL, LAF_MOTIF};
    initDefaultValue("LookAndFeel", LOOKANDFEEL, validValues, "Change look and feel.");
    initDefaultValue("DemoVersion", Boolean.valueOf(DEMOVERSION), "Activate the demo version. No submit and proof will be done.");

    validValues = new Object[] {Integer.valueOf(AT_OFFSET), Integer.valueOf(AT_GRAVURE)};
    initDefaultValue("ApplicationType", Integer.valueOf(APPLICATIONTYPE), validValues, "Application type: 1 = Offset, 2 = Gravure");
    initDefaultValue("StartedFromWorkflow", Boolean.valueOf(STARTEDFROMWORKFLOW), "Has not effect.");

    validValues =new Object[] {PLACEMENT_TOP,PLACEMENT_BOTTOM,PLACEMENT_LEFT,PLACEMENT_RIGHT};
    initDefaultValue("TabPlacementName", PLACEMENT_LEFT, validValues, desc);
    initDefaultValue("TabPlacementNameSE", PLACEMENT_TOP, validValues, desc);
    initDefaultValue("StatusPlacement", "top", validValues, desc);
    
    initDefaultValue("Resizable", Boolean.valueOf(RESIZABLE), desc);
    initDefaultValue("UsePanelPlugins", Boolean.valueOf(USEPANELPLUGINS), "Make the Plug In tab available to the user, \nso that he can configure his jaws plugins");
    initDefaultValue("UseNFSPath", Boolean.valueOf(USENFSPATH), desc);
    initDefaultValue("HelpAvailable", Boolean.valueOf(HELPAVAILABLE), desc);
    initDefaultValue("StandardFontDir", new DirectoryPath(STANDARDFONTDIR), "Directory with all font for the level3 rip.");
    initDefaultValue("FontDirList", FONTDIRLIST, desc);
    initDefaultValue("FiveDInfo", Boolean.valueOf(FIVEDINFO), desc);
    initDefaultValue("ReportCfgFilename", new FilePath(REPORTCFGFILENAME), desc);
    initDefaultValue("CPDReportFileDirectory", new DirectoryPath(CPDREPORTFILEDIRECTORY), desc);
    initDefaultValue("UpdatePathFromProfil", Boolean.valueOf(UPDATEPATHFROMPROFIL), desc);
    initDefaultValue("SecondEdition", Boolean.valueOf(SECONDEDITION), "Use Second Editon, a complete different layout of the PSFrontend.");
    
    initDefaultValue("UseStartWindow", Boolean.valueOf(USESTARTWINDOW), "Use the splash window at startup.");
    initDefaultValue("UseArtComDirectorySelection", Boolean.valueOf(ARTCOMDIRECTORYSELECTION), "Use Examplesoft directory selection behaviour (select a directory" +
    		"with a double click too).");
    initDefaultValue("ChangeEditionAtStart", Boolean.valueOf(CHANGEEDITIONATSTART), "Change edition to second one after the start of the application.");
    initDefaultValue("UseRIPTotalBufferSize", Boolean.valueOf(USERIPTOTALBUFFERSIZE), "Use the user defined buffer size for Jaws. Otherwise use default.");
    initDefaultValue("RIPTotalBufferSize", new Double(RIPTOTALBUFFERSIZE), "The total buffer size in MB to use for Jaws.");
    initDefaultValue("AprionVersion", Boolean.valueOf(APRIONVERSION), "Is Aprion Version.");
    initDefaultValue("AprionResolutionsCT", APRIONRESOLUTIONSCT, "All default resolutions for CT.");
    initDefaultValue("AprionResolutionsLW", APRIONRESOLUTIONSLW, "All default resolutions for LW.");
    initDefaultValue("ProofMaxImages", Integer.valueOf(PROOFMAXIMAGES), "Maximum number of images inserted into the 'images'-node during a proof. Too much images can result in a temporary inactive state of the frontend.");
    initDefaultValue(KEY_DO_LOGGING, Boolean.valueOf(DO_LOGGING), "When true, a debugging log of program activies is written. Slows down program execution considerably!");
    initDefaultValue("UseLongSepNamesWhileScreening", Boolean.valueOf(USELONGSEPNAMESWHILESCREENING), "When true, the output names " +
    		"for screening are suffixed with the \nfull separation name, and not with the abbreviation.\n" +
    		"Some tools may require the long sepnames for further\n" +
    		"processing, like the bitmap proof");
    initDefaultValue("UseAccurateScreens", Boolean.valueOf(USEACCURATESCREENS), "When true, the AccurateScreens key is set to true as default in all autotypical halftones");
    
    
    /** Properties, that are not used any more. */
    initDefaultValue("UsePanelJaws", Boolean.FALSE, "Not used any more: Made the Jaws Panel visible, that controled some " +
    		"debugging features.");
    initDefaultValue("JawsRapperCmd", new FilePath("Jawswrapper"), "Not used any more: Path to the Jawswrapper program.");
    initDefaultValue("JawsRapperOpt", "-ps", "Not used any more: The Jaws wrapper options.");
  }

  /**
    * Loads the current configuration for psfrontend from the specified file.
    *
    * @param filename name of the file contains the configuration.
    */
  @Override
  public void load(String filename) throws IOException
  {
    super.load(filename);  // load properties

  }

  /**
    * Stores the current configuration for psfrontend in the specified file.
    *
    * @param filename name of the file for the configuaration.
    */
  @Override
  public void store(String filename) throws IOException
  {
	  super.store(filename);  // store properties
  }


  private boolean loadFontDirList (String filename, Vector list)
  {
    try
    {
      BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
      list.removeAllElements();

      String line;
      while ((line = in.readLine()) != null)
      {
        line = line.trim();
        if (line.length() != 0 && (line.charAt(0) != '#'))  // skip comments starting with #
        {
          PSFont font = new PSFont(line);
          if (font.exists())  // only use existing entries
          {
            list.addElement(font);
          }
        }
      }
      in.close();
      return true;
    } catch (Exception x)
    {
      return false;
    }
  }

  private boolean storeFontDirList (String filename, Vector list)
  {
    try
    {
      PrintWriter out = new PrintWriter(new FileOutputStream(filename));
      out.println("# Examplesoft Ltd - DO NOT EDIT THIS FILE");
      out.println("# font directory list, created on "+new Date());
      for (int i=0; i<list.size(); i++)
      {
        PSFont font = (PSFont) list.elementAt(i);
        out.println(font.getPath());
      }
      out.close();
      return true;
    } catch (Exception x)
    {
      return false;
    }
  }

  /**
    * Sets the base path.
    *
    * @param <I>path</I> the base path.
    *
    */

  protected void setBasePath (String path)
  {
    if (!path.endsWith(SEP))
    {
      path = path + SEP;
    }
    setValue("BaseDir", new DirectoryPath(path));
  }

  /**
    * Sets the path for the plugins
    *
    * @param <I>path</I> the plugins path.
    *
    */
  public void setPluginPath (String path)
  {
    if (!path.endsWith(SEP))
    {
      path = path + SEP;
    }
    setValue("PluginsDir", new DirectoryPath(path));
  }

  public void setHalftonePath (String path)
  {
    if (!path.endsWith(SEP))
    {
      path = path + SEP;
    }
    setValue("HalftonesDir", new DirectoryPath(path));
  }

  /**
    * Sets the path for the profiles
    *
    * @param <I>path</I> the profile path.
    *
    */
  public void setProfilePath (String path)
  {
    if (!path.endsWith(SEP))
    {
      path = path + SEP;
    }
    setValue("ProfilesDir", new DirectoryPath(path));
  }

    /**
    * Sets the path for the previews
    *
    * @param <I>path</I> the preview path.
    *
    */
  public void setPreviewPath (String path)
  {
    if (!path.endsWith(SEP))
    {
      path = path + SEP;
    }
    setValue("PreviewDir", new DirectoryPath(path));
  }

  /**
    * Sets the profilename, for the startup
    *
    * @param <I>name</I> the profile name.
    *
    */
  public void setProfileName (String name)
  {
    setValue("ProfileName", name);
  }

  /**
    * Sets the lookandfeel
    *
    * @param <I>laf</I> the lookandfeel.
    *
    */
  public void setLookAndFeel (String laf)
  {
    setValue("LookAndFeel", laf);
  }

  /**
    * Sets the demoversion flag
    *
    * @param b
    *
    */
  protected void setDemoVersion (boolean b)
  {
    setBoolean("DemoVersion", b);
  }

  /**
    * Set the type of the Application
    *
    * @param <I>type</I> AT_OFFSET or AT_GRAVURE.
    *
    */
  protected void setApplicationType (int type)
  {
    setInteger("ApplicationType", type);
  }

  /**
    * Started from workflow
    *
    * @param <I>b</I> true if started from the workflow.
    *
    */
  protected void setStartedFromWorkflow (boolean b)
  {
    setBoolean("StartedFromWorkflow", b);
  }

  /**
    * Sets the Tabs Position, expects given values top, 
    * right, bottom and left for the TabPlacent in the JTabbedPane
    * 
    * @param <i>String place</i> - The place e.g. "top"
    * 
    * @see PLACEMENT_TOP
    * @see PLACEMENT_BOTTOM
    * @see PLACEMENT_RIGHT
    * @see PLACEMENT_LEFT
    * 
    */
  protected void setTabPlacementName (String place)
  {
	  setTabPlacementName ("TabPlacementName", place);
  }
  
  /**
   * Sets the Tabs Position for the Second Edition, expects given values 
   * top,right, bottom and left for the TabPlacent in the JTabbedPane
   * 
   * @param <i>String place</i> - The place e.g. "top"
   * 
   * @see PLACEMENT_TOP
   * @see PLACEMENT_BOTTOM
   * @see PLACEMENT_RIGHT
   * @see PLACEMENT_LEFT
   * 
   */
  protected void setTabPlacementNameSE (String place)
  {
	  setTabPlacementName ("TabPlacementNameSE", place);
  }
 /**
  * Do not call directly. Call setTabPlacementName(String place)
  * or setTabPlacementNameSE(String place). 
  */
  protected void setTabPlacementName (String name, String place)
  {
	  String p = place.toLowerCase(); 
	  if (! (p.equals(PLACEMENT_TOP) || p.equals(PLACEMENT_BOTTOM) || p.equals(PLACEMENT_RIGHT)) )
	  {
	       p = PLACEMENT_LEFT;
	  }
	  setValue(name, p);
  }
  
  
  /**
    * Sets the Status Label and ProgressBar Position, expects given 
    * values top,right, bottom and left for the TabPlacent in the JTabbedPane
    * 
    * @param <i>String place</i> - The place e.g. "top"
    * 
    * @see PLACEMENT_TOP
    * @see PLACEMENT_BOTTOM
    * @see PLACEMENT_RIGHT
    * @see PLACEMENT_LEFT
    * 
    */
  protected void setStatusPlacement (String place)
  {
    setValue("StatusPlacement", place);
  }


  /**
    * Is the Main Frame resizable
    * 
    * @param <i>b</i> Boolean
    * @see RESIZABLE
    * 
    */
  protected void setResizable (boolean b)
  {
    setBoolean("Resizable", b);
  }
  
  /**
    * Shows the jaws control panel.
    *
    * @param <i>true</i> show the panel
    */
  public void setUsePanelJaws (boolean b)
  {
    setBoolean("UsePanelJaws", b);
  }

  /**
    * Make the Plug In tab available
    *
    * @param <i>true</i> show the panel
    * @see USEPANELPLUGINS
    */
  public void setUsePanelPlugins (boolean b)
  {
    setBoolean("UsePanelPlugins", b);
  }

  /**
    * Sets whether the paths are on a NFS disk.
    *
    * @see USENFSPATH
    */
  public void setUseNFSPath (boolean b)
  {
    setBoolean("UseNFSPath", b);
  }

  /**
    * Sets whether the online help is available
    *
    * @param <i>true</i> display more help
    * @see HELPAVAILABLE
    */
  public void setHelpAvailable (boolean b)
  {
    setBoolean("HelpAvailable", b);
  }
  
  /** 
   * Setting true or false for UseLongSepNamesWhileScreening
   */
  public void setUseLongSepNamesWhileScreening(boolean b) {
	  setBoolean("UseLongSepNamesWhileScreening", b);
  }
  
  /** 
   * Setting true or false for UseAccurateScreens
   */
  public void setUseAccurateScreens(boolean b) {
	  setBoolean("UseAccurateScreens", b);
  }
  
  /**
    * Sets the standard font directory.
    *
    * @param <I>path</I> the font directory.
    *
    * @see STANDARDFONTDIR
    */

  protected void setStandardFontDir (String path)
  {
    if (!path.endsWith(SEP))
    {
      path = path + SEP;
    }
    setValue("StandardFontDir", new DirectoryPath(path));
  }

  
  /**
    * Set the Default initial Fontdirlist
    *
    * @param <I>list</I> the list with the paths to the fonts
    * @see FONTDIRLIST
    */
  public void setFontDirList (String list)
  {
    setValue("FontDirList", list);
  }

  /**
    * Sets whether more information about gravure settings is given.
    *
    * @param b
    * @see FIVEDINFO
    */
  public void setFiveDInfo (boolean b)
  {
    setBoolean("FiveDInfo", b);
  }

  /**
    * Sets the report configuration file name.
    *
    * @param fn
    * @see REPORTCFGFILENAME
    */
  protected void setReportCfgFilename (String fn)
  {
    setValue("ReportCfgFilename", new FilePath(fn));
  }

  /**
    * Sets the directory for the report output files for ColorPad.
    *
    * @param path
    * @see CPDREPORTFILEDIRECTORY
    */
  protected void setCPDReportFileDirectory (String path)
  {
    if (!path.endsWith(SEP))
    {
      path = path + SEP;
    }
    setValue("CPDReportFileDirectory", new DirectoryPath(path));
  }

  public void setUpdatePathFromProfil (boolean set)
  {
    setBoolean("UpdatePathFromProfil", set);
  }

  
  /**
   * Sets the use of the second edition of the frontend 
   */
  public void setSecondEdition(boolean set) {
	  setBoolean("SecondEdition",set);
  }

  
  /**
   * Sets the start directory for application.
   * 
   * Calls setInputPath, setInputFile, setOutputPathCT and setOutputPathLW for
   * convenience.
   * 
   * @param path
   */
	public void setStartDirectory(String path) {
		startDirectory_m = path;
		setInputPath(path);
	    setInputFile("");
		setOutputPathCT(path);
		setOutputPathLW(path);
	}
	
	/**
	 * Set the inputfiles for PSFrontend. If only one file is needed to set use setInputFile()
	 */
	public void setInputFiles(String [] files) {
		inputFiles_m = files;
	}
	
	/**
	 * Convenience method to set single input file.
	 */
	public void setInputFile(String fn) {
		setInputFiles(new String[] {fn});
	}
	
	/**
	 * Set the inputpath for PSFrontend
	 */
	public void setInputPath(String path) {
		inputPath_m = path;
	}

	/**
	 * Set the outputpathCT for PSFrontend
	 */
	public void setOutputPathCT(String path) {
		outputPathCT_m = path;
	}

	/**
	 * Set the outputpathLW for PSFrontend
	 */
	public void setOutputPathLW(String path) {
		outputPathLW_m = path;
	}
	
  /**
   * Sets the use of a startup window - splash screen.
   */
  public void setUseStartWindow(boolean b) {
	  setBoolean("UseStartWindow", b);
  }

  /**
   * Sets the use of the own directory selection behaviour.
   */
  public void setUseArtComDirectorySelection(boolean b) {
	  setBoolean("UseArtComDirectorySelection", b);
  }

  /**
   * Sets the use the RIPTotalBufferSize.
   */
  public void setUseRIPTotalBufferSize(boolean b) {
	  setBoolean("UseRIPTotalBufferSize", b);
  }

  /**
   * Sets the key for RIPTotalBufferSize in MB.
   */
  public void setRIPTotalBufferSize(double megabyte) {
	  setDouble("RIPTotalBufferSize", megabyte);
  }
  
  
  /**
   * Set the flag for changing to the second edition after the start.
   */
  public void setChangeEditionAtStart(boolean change) {
      setBoolean("ChangeEditionAtStart", change);
  }

  /**
   * Set the flag as APRION version.
   */
  public void setAprionVersion(boolean aprion) {
      setBoolean("AprionVersion",aprion);
  }


  /**
   * Sets the default resolutions for CT.
   */
public void setAprionResolutionsCT(String s) {
	setString("AprionResolutionsCT", s);
}


/**
 * Sets the default resolutions for LW.
 */
public void setAprionResolutionsLW(String s) {
	setString("AprionResolutionsLW", s);
}

public void setProofMaxImages(int max) {
	setInteger("ProofMaxImages", max);
}


/**
 * Sets the flag for writing a debugging log of program activities.
 */
public void setDoLogging(boolean change) {
    setBoolean(KEY_DO_LOGGING,change);
}



/**
    * Get the path of the application
    *
    * @return the base path.
    */
  public String getBasePath ()
  {
    DirectoryPath dp = (DirectoryPath) getValue("BaseDir");
    String path =  dp.getPath();
    if (!path.endsWith(SEP))
    {
      path = path + SEP;
    }
    return path;
  }

    /**
    * Get the path of the plugins
    *
    * @return the plugins path.
    * @see PLUGINPATH
    */
  public String getPluginPath ()
  {
    DirectoryPath dp = (DirectoryPath) getValue("PluginsDir");
    String path =  dp.getPath();
    if (!path.endsWith(SEP))
    {
      path = path + SEP;
    }
    return path;    
  }

    public String getHalftonePath ()
  {
    DirectoryPath dp = (DirectoryPath) getValue("HalftonesDir");
    String path =  dp.getPath();
    if (!path.endsWith(SEP))
    {
      path = path + SEP;
    }
    return path;    
  }

  /**
    * Get the path of the profiles
    *
    * @return the profile path.
    * @see PROFILEPATH
    */
  public String getProfilePath ()
  {
    DirectoryPath dp = (DirectoryPath) getValue("ProfilesDir");
    String path =  dp.getPath();
    if (!path.endsWith(SEP))
    {
      path = path + SEP;
    }
    return path;    
  }

  /**
    * Get the path for the previews
    *
    * @return the preview path.
    * @see PREVIEWPATH
    */
  public String getPreviewPath ()
  {
    DirectoryPath dp = (DirectoryPath) getValue("PreviewDir");
    String path =  dp.getPath();
    if (!path.endsWith(SEP))
    {
      path = path + SEP;
    }
    return path;    
  }

  /**
    * Get the defined profile 
    *
    * @return the profilename.
    */
  public String getProfileName ()
  {
    return (String) getValue("ProfileName");
  }

  /**
    * Get the defined lookandfeel for startup
    *
    * @return the lookandfeel.
    * @see LOOKANDFEEL
    */
  public String getLookAndFeel ()
  {
    return (String) getValue("LookAndFeel");
  }

   /**
    * Is this the demo version of the application?
    *
    * @return true
    * @see DEMOVERSION
    */
  public boolean isDemoVersion ()
  {
    return getBoolean("DemoVersion");
  }

  /**
    * What Application Type?
    *
    * @return AT_OFFSET, AT_GRAVURE
    * @see APPLICATIONTYPE
    */
  public int getApplicationType ()
  {
    int at = getInteger("ApplicationType");
    if (at != AT_OFFSET && at != AT_GRAVURE)
    {
      at = AT_GRAVURE;
    }
    return at;
  }

  public boolean isStartedFromWorkflow()
  {
    return getBoolean("StartedFromWorkflow");
  }
  
 /**
   * Returns the Tabplacement in a JTabbedPane as String
   *  
   * @return <i>String<i> e.g. "top" for the upper position
   * @see PLACEMENT_TOP
   * 
   */
  public String getTabPlacementName ()
  {
    return getString("TabPlacementName");
  }
  
  /**
   * Returns the Tabplacement Secondedition in a JTabbedPane as String
   *  
   * @return <i>String<i> e.g. "top" for the upper position
   * @see PLACEMENT_TOP
   * 
   */
  public String getTabPlacementNameSE()
  {
    return getString("TabPlacementNameSE");
  }
  
 /**
   * Returns the Tabplacement in a JTabbedPane as JTabbedPane int
   *  
   * @return <i>int<i> e.g. "JTabbedPane.TOP" for the upper position
   * 
   */
  public int getTabPlacement()
  {
    return getTabPlacement(getTabPlacementName());
  }
  
 /**
   * Returns the Tabplacement of the Second Edition in a JTabbedPane as JTabbedPane int
   *  
   * @return <i>int<i> e.g. "JTabbedPane.TOP" for the upper position
   * 
   */
 public int getTabPlacementSE(){
	 return getTabPlacement(getTabPlacementNameSE());
 }
  
 /**
  * Internal method to transform name into tabbedplacement.
  * @param name
  * @return
  */
 protected int getTabPlacement(String name) {
	 int t = JTabbedPane.LEFT;
	  String p = name.toLowerCase(); 
	  if (p.equals(PLACEMENT_TOP))
      {
           t = JTabbedPane.TOP;
      }
      else if (p.equals(PLACEMENT_BOTTOM))
      {
           t = JTabbedPane.BOTTOM;
      }
      else if (p.equals(PLACEMENT_RIGHT))
      {
           t = JTabbedPane.RIGHT;
      }
	  
	  return t;
 }
  
 /**
   * Returns the Position of the Status Panel,
   * Label and ProgressBar
   * 
   * 
   */
  public String getStatusPlacement ()
  {
    return getString("StatusPlacement");
  }

  
  /**
   * Returns the Value of RESIZABLE Property
   *  
   * @return true if the main frame is resizable
   * @see RESIZABLE
   * 
   */
  public boolean isResizable ()
  {
    return getBoolean("Resizable");
  }

  
  /**
    * Shows the jaws control panel.
    *
    * @return <i>true</i> show the panel
    */
  public boolean usePanelJaws ()
  {
    return getBoolean("UsePanelJaws"); 
  }

  /**
    * Make Plug In tab available to the user
    *
    * @return <i>true</i> show the tab
    * @see USEPANELPLUGINS
    */
  public boolean usePanelPlugins ()
  {
    return getBoolean("UsePanelPlugins"); 
  }

  /**
    * Whether the paths are on a NFS disk.
    *
    * @see USENFSPATH
    */
  public boolean useNFSPath ()
  {
    return getBoolean("UseNFSPath"); 
  }

  /**
    * Is the online help available?
    *
    * @return <i>true</i> display more help
    * @see HELPAVAILABLE
    */
  public boolean isHelpAvailable ()
  {
    return getBoolean("HelpAvailable");
  }
  
  /**
   * If <code>true</code> then add seperation names, if <code>false</code>
   * then abbreviation will be added. 
   * @return true, if longnames should be used for output filenames
   * in autoscreening.
   */
  public boolean useLongSepNamesWhileScreening() {
	  return getBoolean("UseLongSepNamesWhileScreening");
  }
  
  /**
   * If <code>true</code> then UseAccurateScreens is used
   * as default when creating a halftone.
   */
  public boolean useAccurateScreens() {
	  return getBoolean("UseAccurateScreens");
  }

  
  /**
    * Returns the standard font directory for the level3 rip.
    *
    * @return path
    * @see STANDARDFONTDIR
    */
  public String getStandardFontDir ()
  {
    DirectoryPath dp = (DirectoryPath) getValue("StandardFontDir");
    String path =  dp.getPath();
    if (!path.endsWith(SEP))
    {
      path = path + SEP;
    }
    return path;    
  }

  /**
    * Returns the Standard Fontdirlist
    *
    * @return the String with the paths to the fonts
    * @see FONTDIRLIST
    */
  public String getFontDirList ()
  {
    return getString("FontDirList");
  }

  
  /**
    * Should we give more information about gravure settings?
    *
    * @return true
    * @see FIVEDINFO
    */
  public boolean isFiveDInfo()
  {
    return getBoolean("FiveDInfo");
  }

  /**
    * Returns the report configuration file name.
    *
    * @return fn
    * @see REPORTCFGFILENAME
    */
  public String getReportCfgFilename()
  {
    FilePath fp = (FilePath) getValue("ReportCfgFilename");
    return fp.getPath(); 
  }

  /**
    * Returns the directory for the report output files for ColorPad.
    *
    * @return file path
    * @see CPDREPORTFILEDIRECTORY
    */
  public String getCPDReportFileDirectory ()
  {
    DirectoryPath dp = (DirectoryPath) getValue("CPDReportFileDirectory");
    String path =  dp.getPath();
    if (!path.endsWith(SEP))
    {
      path = path + SEP;
    }
    return path;    
  }

  public boolean isUpdatePathFromProfil()
  {
    return getBoolean("UpdatePathFromProfil");
  }
  

    public boolean isSecondEdition() {
    	return getBoolean("SecondEdition");
    }
    

    /**
     * Returns value for start directory in application. 
     */
    public String getStartDirectory() {
        return startDirectory_m;
    }
    
    /**
     * Returns input files for application. Null or empty array if no files are set.
     */
    public String[] getInputFiles() {
    	return inputFiles_m;
	}
    
    /**
     * Convenience method to get the first inputfile.
     */
    public String getInputFile() {
    	if((getInputFiles()== null) || (getInputFiles().length == 0)) return null;
    	return inputFiles_m[0];
	}
    
	public String getInputPath() {
		return inputPath_m;
	}
	
	/**
	 * Outputpath for CT layout.
	 */
	public String getOutputPathCT() {
		return outputPathCT_m;
	}

	public String getOutputPathLW() {
		return outputPathLW_m;
	}
	
	/**
	 * Usage of startup window. Default is true.
	 */
	public boolean useStartWindow() {
		return getBoolean("UseStartWindow");
	}
	
	/**
	 * Usage of the own directory specific selection and behaviour.
	 * Default is true.
	 */
	public boolean useArtComDirectorySelection() {
		return getBoolean("UseArtComDirectorySelection");
	}
	

	
	/**
	 * Gets the use of RIPTotalBufferSize.
	 * @return true if RIPTotalBufferSize is set by property.
	 */
    public boolean useRIPTotalBufferSize() {
		return getBoolean("UseRIPTotalBufferSize");
	}
    
	/**
	 * Gets the RIPTotalBufferSize in MB (default 24.0).
	 */
    public double getRIPTotalBufferSize() {
    	return getDouble("RIPTotalBufferSize");
    }
    
    /**
     * If true then program starts with second Edition,
     * else default first edition is set.
     */
    public boolean changeEditionAtStart() {
    	return getBoolean("ChangeEditionAtStart");
    }
    
    /**
     * Is Aprion Version 
     */
    public boolean isAprionVersion() {
    	return getBoolean("AprionVersion");
    }
    
    /**
     * Resolutions for CT in one string.
     */
    public String getAprionResolutionsCT() {
    	return getString("AprionResolutionsCT");
    }

    /**
     * Resolutions for LW in one string.
     */
    public String getAprionResolutionsLW() {
    	return getString("AprionResolutionsLW");
    }
    
    /**
     * Max of images for the proof.
     */
    public int getProofMaxImages() {
		return getInteger("ProofMaxImages");
	}
    
    /**
     * If this flag is true the program writes a debugging log
     * of program activities.
     */
    public boolean getDoLogging() {
    	return getBoolean(KEY_DO_LOGGING);
    }
    
    static public String getStdProfileName () {
    	return "standard";
    	}


}

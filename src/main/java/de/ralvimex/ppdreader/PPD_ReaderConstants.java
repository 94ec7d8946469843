package de.ralvimex.ppdreader;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.io.Filename;

/**
 * Constants of the PPD reader
 *
 */
 
public interface PPD_ReaderConstants {

    /*
    * Programm name and version
    */
   
    String PROGRAM_NAME = "PPDReader";
    String PROGRAM_VERSION = "v2.04.2";
   
    /*
     * Directories
     */
   
    String DIR_DEVICE = Filename.combineDirFile(ArtCom.getCustomPath(), "psdevice") + 
        System.getProperty("file.separator");
    /**
     * Always ends in '/', whatever the platform separator used in DIR_DEVICE.
     */
    String DIR_PPD = DIR_DEVICE + "ppds" + '/'; 
 
    /*
     * Dialog field lengths
     */
   
   
    int DIALOG_DEVICE_SAVE_AS_FIELD_LENGTH = 40;
    int DIALOG_SETTING_SAVE_AS_FIELD_LENGTH = 40;
 
   
    String UI_SELECTION_PROP_DELIM = " ";
    String GROUP_NAME_PROP_DELIM = "/";
    String PANEL_MISC_PROP_KEY = "Misc";
   
   
        // Property keywords
   
    String PROP_PPDNAME = "@PPD";
    String PROP_DEVICENAME = "@Device";
    String PROP_SETTINGNAME = "@Setting";
    String PROP_VERSION = "@Version";
   
 // Filenames
    
    String FILENAME_HARDWARE = ".hardware";
    String FILENAME_MISC = ".misc";
    String FILENAME_DEVICE_STANDARD = "Standard";
    /**
     * Shares the device standard name "Standard"; changing one changes both.
     */
    String FILENAME_SETTING_STANDARD = FILENAME_DEVICE_STANDARD;
    String FILENAME_SETTING_DEFAULT = "Default";
    
   
 // PostScript program section

    String PS_SECTION_PROCSET = "Prolog";
   
   
 // Procset filename

    String FILENAME_PROCSET = "postscript" + System.getProperty("file.separator") + "ppd.ps";
   
 // Autoproof configuration filename

    String FILENAME_AUTOPROOF_CONF = Filename.combineDirFile(ArtCom.getCustomPath(), "autoproof.script");
   
 // Device list filename

    String FILENAME_DEVICES_CONF = Filename.combineDirFile(ArtCom.getCustomPath(), "devices.ArtCom");
   
 // Device list keywords
   
    String DEVICE_NOVAJET = "novaJET";
    String DEVICE_FORMPLOT = "formplot";
   
   
 //  Warnings
   
    int WARN_LEVEL_NONE = 0;        // Show no warnings
    /**
     * Levels are cumulative: each higher level shows everything a lower one shows.
     */
    int WARN_LEVEL_WARNINGS = 1;  // Show also warnings
    int WARN_LEVEL_ERRORS = 2;    // Show also errors
   
   
 // Panel states

    int STATE_DEVICE_ONLY = 0;   // add only Device panel to TabbedPane
    /**
     * These panel states and the modes below are separate scales that reuse 0 to 2.
     */
    int STATE_SETTING_ONLY = 1; // add only Setting to TabbedPane
    int STATE_ALL = 2;            // add all panels
    int STATE_NONE = 3;             // add no panel no TabbedPane
   
    int STATE_NORMAL = 0;         // normal mode
    int STATE_INSTALL = 1;        // Show only installable hardware
    int STATE_SETTING = 2;           // Use hardware setting only

   
 // Protection

    String PROTECTION_NAME = "artcom.jar";
    
   
 // Linefeed
   
    String LF = System.getProperties().getProperty("line.separator");
   
   
 // Order dependencies

    double ORDERDEP_FREQUENCY_REAL = 1723.0;
    /**
     * PPD order dependency: lower values are emitted first, so the standard frequency code
     * precedes ORDERDEP_FREQUENCY_ARTCOM_REAL within DocumentSetup.
     */
    double ORDERDEP_FREQUENCY_ARTCOM_REAL = 1733.0;
    String ORDERSEP_FREQUENCY_SECTION = "DocumentSetup";
    String ORDERSEP_FREQUENCY_ARTCOM_SECTION = "DocumentSetup";
    String DOCUMENT_INFO_DICT = "ACDocumentInfoDict";
    String SCRAP_DICT = "AC_PPD_ScrapDict";

   
 // Proprietary frequency keywords
   
    String KEYWORD_FREQUENCY = "Frequency@ArtCom@lpi";
    String KEYWORD_FREQUENCY_ARTCOM = "FrequencyArtCom@ArtCom@";
   
    /**
     * Symbolic chmod mode: read and write for everyone. Execute is added only for directories and
     * files already executable by someone.
     */
    String FILE_PERMISSIONS = "a+rwX"; // make all files readable and writeable
   
        // Commandoline parameter
        
     String PARAM_INSTALLDEVICE = "installDevice";
}

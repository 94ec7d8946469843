package de.ralvimex.ppdreader;

/**
 * PPD_NonUI is the base class for PPD_UI_* objects which are used in
 * the frontend but have hidden entries in the PPD and are not
 * visualized by the frontend.
 */  
abstract class PPD_NonUI extends PPD_Element {

  /**
   * The class declares no members beyond this version tag.
   */
  private static final String rcsID = 
      "$Id: PPD_NonUI.java,v 1.1 2000-02-24 15:59:41 jdoe Exp $";
    
}

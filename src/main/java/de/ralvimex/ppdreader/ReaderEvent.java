/*
 * Carries reader progress notifications as action events. The id picks one of six reader states,
 * and a command string travels alongside.
 */
package de.ralvimex.ppdreader;

import java.awt.event.ActionEvent;

class ReaderEvent extends ActionEvent
{
  /**
   * The ids run consecutively from 1723 to 1728, so each state has a distinct id.
   */
  static final int ACTION_READER_STARTED   = 1723;
  
  static final int ACTION_READER_STOPPED   = 1724;
  
  static final int ACTION_READER_FINISHED  = 1725;
  
  static final int ACTION_READER_PPD       = 1726;  
    
  static final int ACTION_READER_WARNING   = 1727;
  
  static final int ACTION_READER_ERROR     = 1728;

  static final String COMMAND_READER_STARTED   = "";
  
  static final String COMMAND_READER_STOPPED   = "";
  
  static final String COMMAND_READER_FINISHED  = "";
  
  static final String COMMAND_READER_PPD       = ""; 
   
  ReaderEvent (Object source, int id, String command)
  {
    super (source, id, command);
  }
}

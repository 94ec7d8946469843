/*
 * Base button that centres its text vertically on construction and offers static lookup of texts
 * from a catalogue shared by all instances, falling back to a default text when the lookup throws.
 */
package de.ralvimex.std.gui;

import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.error.ErrorManager;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Provides basic functionality for ACButtonXxx classes.
 */

public class ACButton extends JButton
{
  protected static MessageCatalogue     msgCat_m       = new MessageCatalogue("std.gui", "stdgui");
  /**
   * This flag is static, so it is shared by every instance and subclass; once it is cleared, later
   * lookup failures are no longer reported anywhere.
   */
  protected static boolean              firstCall_m    = true;

  public ACButton()
  {
    super();
    init();
  }

  public ACButton(Icon icon)
  {
     super(icon);
     init();
  }

  public ACButton(String text)
  {
    super(text);
    init();
  }

  public ACButton(String text, Icon icon)
  {
    super(text, icon);
    init();
  }

  public ACButton(Action action)
  {
    super(action);
  }


  protected void init()
  {
    setVerticalTextPosition(SwingConstants.CENTER);
  }

  protected static String getMessage(String key)
  {
    // The key doubles as the fallback text, so a failed lookup shows the key itself.
    return(getMessage(key, key));
  }

  protected static String getMessage(String key, String defaultMsg)
  {
    String                      msg = key;

    try
    {
      msg = msgCat_m.getMessage(key, defaultMsg); 
    }
    catch(RuntimeException re)
    {
      // Only the first RuntimeException is reported; every later one quietly yields defaultMsg.
      if(firstCall_m == true)
      {
        firstCall_m = false;
        ErrorManager.showError(re.getMessage(), ErrorManager.FATAL_NOEXIT);
      }

      msg = defaultMsg;
    }

    return(msg);
  }


}

// eof

package de.ralvimex.dotgain;

import de.ralvimex.std.MessageCatalogue;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Base class for all actions for the profiles. Action offers additional reference to
 * a profile selection model.
 */
public abstract class BaseAction extends AbstractAction
{
  /**
   * Read when the action fires, so setModel() points an existing action at another selection.
   */
  protected ProfileSelectionModel model;

  public BaseAction(ProfileSelectionModel model,
                    String title,
                    Icon icon)
  {
    super(title, icon);
    this.model = model;
  }

  public void setModel(ProfileSelectionModel model)
  {
    this.model = model;
  }

  public ProfileSelectionModel getModel()
  {
    return model;
  }

  /**
   * Keys are looked up with the prefix "Action.", separate from the "ProfileModel." keys of the
   * same DotGain catalogue.
   */
  private static final MessageCatalogue msgCat_m = new MessageCatalogue("de.ralvimex.dotgain", "DotGain");

  /**
   * Returns a message from the message catalogue for the given key.
   * @param key The locale key.
   * @return The localized message.
   */
  protected static String getMessage(String key)
  {
    return msgCat_m.getMessage("Action." + key);
  }

  /**
   * Returns the localized messages String for the given key. Argument
   * {0} in the String will be replaced with the corresponding object in the array.
   * @param key The locale key.
   * @param args The arguments as Objects and their bounds string-representation in the message.
   * @return The localized message.
   */
  protected static String getMessage(String key, Object[] args)
  {
    return msgCat_m.getMessage("Action." + key, args);
  }
}

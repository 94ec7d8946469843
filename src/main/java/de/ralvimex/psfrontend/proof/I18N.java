/*
 * Looks up message texts for this package through two static methods, which pass the key, and
 * optionally an argument array, to one shared catalogue created when the class loads.
 */
package de.ralvimex.psfrontend.proof;

import de.ralvimex.std.MessageCatalogue;

/** abstract class I18N
 * Zugriff auf messages
 */
abstract class
I18N
{
  private static final MessageCatalogue msgCat_m =
    new MessageCatalogue("psfrontend.proof", "Proof");

  public static String
  getMessage(
    String key)
  {
    return msgCat_m.getMessage(key);
  }

  public static String
  getMessage(
    String key,
    Object[] args)
  {
    return msgCat_m.getMessage(key, args);
  }
}

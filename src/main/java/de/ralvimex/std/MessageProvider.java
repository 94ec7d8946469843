package de.ralvimex.std;

/**
 * Lookups fall back to the key or a given default when a key is absent. MessageCatalogue still
 * throws RuntimeException when the message file itself cannot be loaded.
 */
public interface MessageProvider
{
  /**
   * returns message from message file by key
   * <BR>
   * @param key    key of message to get
   * @return       the message from file or  key if message not found
   */
  public String getMessage(String key)
  throws RuntimeException;

  /**
   * returns default message from message file by key
   * if message is not found
   * <BR>
   * @param key      key of message to get
   * @param defMsg   default value of message if key is not found
   * @return       the message from file or  key if message not found
   */
  public String getMessage(String key, String defMsg)
  throws RuntimeException;

  /**
   * returns message from message file by key
   * <BR>
   * @param key  key of message to get
   * @param args Object[] values to replace placeholders
   *             if <b>args</b> length is 0, use <b>getMessage(key)</b>
   *             to avoid format syntax problems
   * @return     the message from file or  key if message not found
   */
  public String getMessage(String key, Object[] args)
  throws RuntimeException;
}

package de.ralvimex.std.pdf;

//=====================================================================================
  /**
   * interface for a ProgressIndicator that is passed to a ProgressIndicatableVisitor ;-)
   */

public interface ProgressIndicator {
  /**
   * set the progress bar to given value.
   * @param val value for progress bar
   */
   public void setValue (long val);
  /**
   * set the maximum value of progress bar.
   * @param val maximum value for progress bar
   */
   public void setMaximumValue (long val);
  /**
   * set the minimum value of progress bar.
   * @param val minimum value for progress bar
   */
   public void setMinimumValue (long val);
}

/*
 * Declares a copy operation returning a plain Object, for types that are also Cloneable.
 */
package de.ralvimex.std.rules;

public interface Copyable extends Cloneable
{
  public Object createCopy();
}

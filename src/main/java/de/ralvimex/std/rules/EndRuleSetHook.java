/*
 * A callback that takes a Variables instance and may throw any checked Exception.
 */
package de.ralvimex.std.rules;

public interface EndRuleSetHook
{
  void endRuleSetHook(Variables var) throws Exception;
}

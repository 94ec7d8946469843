package de.ralvimex.std.rules;

import java.util.Hashtable;

/**
 * Factory for actions and conditions.
 *
 */
public class TemplateManager {

  /*
   * Hashtable (key = Class value = Hashtable (key = String value = Action))
   */
  private static Hashtable actions = new Hashtable();
  /*
   * Hashtable (key = Class value = Hashtable (key = String value = Condition))
   */
  private static Hashtable conditions = new Hashtable();

  /**
   * Registers an action in this class.
   *
   * @pre name at signature is unique relative to the corresponding class
   *      repository
   */
  public static void registerAction(String name, Action action) {

    // Templates are grouped by subject type, so a name only has to be unique within one type.
    // Registering the same name for the same type again replaces the earlier entry.
    Class subjectType = action.subjectType();

    Hashtable actionsForType = (Hashtable) actions.get(subjectType);

    if (actionsForType == null) {
      actionsForType = new Hashtable();
      actions.put(subjectType, actionsForType);
    }

    actionsForType.put(name, action);

  }

  /**
   * Registers a set of actions in this class.
   *
   */
  public static void registerActions(Action[] actionArray) {
    // Each action's toString() is used as its registration name.
    for (int i = 0; i < actionArray.length; i++)
      registerAction(actionArray[i].toString(), actionArray[i]);
  }

  /**
   * Registers a condition in this class.
   *
   * @pre name at signature is unique relative to the corresponding class
   *      repository
   */
  public static void registerCondition(String name, Condition condition) {

    Class subjectType = condition.subjectType();

    Hashtable conditionsForType = (Hashtable) conditions.get(subjectType);

    if (conditionsForType == null) {
      conditionsForType = new Hashtable();
      conditions.put(subjectType, conditionsForType);
    }

    conditionsForType.put(name, condition);

  }

  /**
   * Registers a set of conditions in this class.
   *
   */
  public static void registerConditions(Condition[] conditionArray) {
    // Each condition's toString() is used as its registration name.
    for (int i = 0; i < conditionArray.length; i++)
      registerCondition(conditionArray[i].toString(), conditionArray[i]);
  }

  /**
   * Returns all registered actions for one class.
   *
   */
  public static Hashtable getActionTemplates(Class subjectType) {
    // Lookup is by the exact Class object; returns null if nothing was registered for that type.
    return (Hashtable) actions.get(subjectType);
  }

  /**
   * Returns all registered conditions for one class.
   *
   */
  public static Hashtable getConditionTemplates(Class subjectType) {
    return (Hashtable) conditions.get(subjectType);
  }

  /**
   * Unregisters all actions and conditions.
   *
   */
  public static void unregisterAll() {
    // The tables are replaced, not cleared, so tables already returned by the getters keep their
    // old entries.
    actions = new Hashtable();
    conditions = new Hashtable();
  }

}

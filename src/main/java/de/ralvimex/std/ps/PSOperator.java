/*
 * Base for built-in PostScript operators: each subclass implements run against the interpreter it
 * holds, and can first call a typecheck helper to validate the operand stack. Operators always
 * report themselves as executable, and two operators are equal exactly when they are instances of
 * the same class.
 */
package de.ralvimex.std.ps;

/**
 * Ein Operator. Er kann den Stack des Interpreters manipulieren.
 */
public abstract class PSOperator extends PSObject {

  private PSInterpreter psi_m;
  String name_m;

  public PSOperator(PSInterpreter psi) {
    psi_m = psi;
    name_m = "@lamda";
  }

  public PSOperator(PSInterpreter psi, String name) {
    psi_m = psi;
    name_m = name;
  }

  public abstract void run() throws PSException;

  public PSInterpreter getInterpreter() {
    return psi_m;
  }

  public void setInterpreter(PSInterpreter interpreter) {
    psi_m = interpreter;
  }

  public String getName() {
    return name_m;
  }

  public void setName(String name) {
    name_m = name;
  }

  class PSTypecheckException extends PSException {

    public String getMessage() {
      return "%%[ Error: typecheck; Offending command: " + name_m + "]%%";
    }
  }

  /**
   * Types are listed bottom to top and resolved by simple class name in this package, e.g.
   * {"PSInt","PSName"} needs a PSName on top and a PSInt below it; subclasses pass and nothing is
   * popped.
   */
  protected void typecheck(String[] types) throws PSException {
    for (int i = 0; i < types.length; i++) {
      try {
        if (!Class.forName("de.ralvimex.std.ps." + types[types.length - 1 - i]).isInstance(psi_m.opIndex(i))) {
          throw new PSTypecheckException();
        }
      } catch (ClassNotFoundException cne) {
        throw new PSException("Undefined Type: " + types[types.length - 1 - i]);
      }
    }
  }

  /**
   * Unlike the string form, this needs an exact class match and pops each checked operand, filling
   * the result so it keeps the listed bottom-to-top order.
   */
  protected PSObject[] typecheck(Class[] types) throws PSException {
    PSObject[] result = new PSObject[types.length];
    for (int i = 0; i < types.length; i++) {
      if (types[types.length - 1 - i] != psi_m.opIndex(0).getClass()) {
        throw new PSTypecheckException();
      }
      result[types.length - 1 - i] = psi_m.opPop();
    }
    return result;
  }

  public boolean equals(Object o) {
	  if(o==null){
		  return false;
	  }
    return o.getClass().getName().equals(this.getClass().getName());
  }

  public int hashCode() {
    return this.getClass().getName().hashCode();
  }

  public boolean isLiteral() {
    return false;
  }

  public boolean isExecutable() {
    return true;
  }

  public String toString() {
    return "--" + name_m + "--";
  }
}

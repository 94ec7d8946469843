package de.ralvimex.rip;

import de.ralvimex.artripx.FileNameSet;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Observable;

/**
 * A RipParameter object describes any parameter which can be set in the
 * Distiller and emulated by artJob.
 */

public class RipParameter extends Observable implements Cloneable {
  /**
   * The key of the parameter.
   */
  private PSName key;

  /**
   * The default value of the parameter.
   */
  private PSObject defaulty;

  /**
   * Whether the parameter is being emulated fully
   */
  private boolean fullySupportedByAPPE;

  /**
   * The value of the parameter, may be null.
   */
  private PSObject value;

  /**
   * Has setValue() been invoked successfully at least once?
   */
  private boolean changed;

  /**
   * Constructs a RipParameter with the given key.
   * @param key the key of the parameter.
   * @param defaulty the default value.
   * @param fullySupportedByAPPE State whether the given parameter is 
   *        fully supported by APPE
   */
  public RipParameter(PSName key, PSObject defaulty, boolean fullySupportedByAPPE) {
    this.key = key;
    this.defaulty = defaulty;
    // The value starts at the default. changed stays false until setValue is called, so isChanged
    // separates explicit settings from construction.
    this.value = defaulty;
    this.fullySupportedByAPPE = fullySupportedByAPPE;
    changed = false;
  }// RipParameter


  /**
   * Constructs a RipParameter with the given parameter values.
   * @param key the key of the parameter.
   * @param defaulty the default value.
   * @param fullySupportedByAPPE State whether the given parameter is 
   *        fully supported by APPE
   * @param value the value.
   */
  public RipParameter(PSName key, PSObject defaulty, boolean fullySupportedByAPPE, PSObject value) {
    this.key = key;
    this.defaulty = defaulty;
    // The value may differ from the default here even though isChanged still reports false.
    this.value = value;
    this.fullySupportedByAPPE = fullySupportedByAPPE;
    changed = false;
  }// RipParameter


  /**
   * Create a copy of this RipParameter.
   * @return a copy of the RipParameter.
   */
  public RipParameter createCopy() {
	// The new object gets the same key, default and value references. It does not carry the
	// changed flag or the registered observers.
    return new RipParameter(key, defaulty, fullySupportedByAPPE, value);
  }// createCopy


  /**
   * Static method for parsing a String and returning it as an PSObject.
   * @param s the String/CDR-parameter value.
   * @param encoding The IANA character encoding name of the String.
   * @return the PostScript object.
   */
  public static PSObject parseString(String s, String encoding) throws java.text.ParseException {
    try {
      // The string is encoded and parsed with the same encoding. An unknown encoding name becomes
      // a RuntimeException.
      byte[] ba = s.getBytes(encoding);
      java.io.InputStream is = new java.io.ByteArrayInputStream(ba);
      PSParser pa = new PSParser(is, encoding);
      return pa.parseObject();
    } catch (UnsupportedEncodingException uee) {
      // This happens if a unknown or undefined 
      // character encoding is tried to be used.
      throw new RuntimeException(uee.getMessage());
    } catch (IOException ioe) {
      // Because the InputStream is never an IO
      // stream, but always already a byte[], 
      // this exception is not to be expected.
      throw new RuntimeException(ioe.getMessage());
    }
  }// parseString


  /**
   * Cached class objects, looked up on first use.
   */
  static Class psObjectClass;
  static Class psNumberClass;
  static Class psNullClass;
 
  /**
   * Get the value type of the parameter.
   * @return the value type, or null if there is no default value.
   */
  public Class getType() {
    // InterpolateValue and AntialiasingValue accept any PSObject. RipImageInterpolation takes a
    // bool, a number or a string for the former.
    if (getKey().equals(new PSName("InterpolateValue"))) {
      return psObjectClass==null? (psObjectClass=classForName("de.ralvimex.std.ps.PSObject")) : psObjectClass;
    } else 
    if (getKey().equals(new PSName("AntialiasingValue"))) {
      return psObjectClass==null? (psObjectClass=classForName("de.ralvimex.std.ps.PSObject")) : psObjectClass;
    } else 
    if (getDefault()==null) {
      // With no default there is no type, and setValue accepts any value.
      return null;
    } else 
    if ((psNumberClass==null? (psNumberClass=classForName("de.ralvimex.std.ps.PSNumber")) : psNumberClass).isAssignableFrom(getDefault().getClass())) {
      // Any numeric default widens the type to PSNumber, so every PSNumber subclass is accepted.
      return psNumberClass==null? (psNumberClass=classForName("de.ralvimex.std.ps.PSNumber")) : psNumberClass;
    } else {
      // Other parameters accept the default's class or a subclass of it.
      return getDefault().getClass();
    }
  }// getType


  /**
   * Set the value of the parameter.
   * Typecheck of the value with the value type as returned by getType().
   * @param value the new value of the parameter.
   */
  public void setValue(PSObject value) {
    // we just allow null, or the type defined or null itself
    if (getType() != null && getType() != (psNullClass==null? (psNullClass=classForName("de.ralvimex.std.ps.PSNull")) : psNullClass) && value != null && value.getClass() != (psNullClass==null? (psNullClass=classForName("de.ralvimex.std.ps.PSNull")) : psNullClass) && !getType().isAssignableFrom(value.getClass())) {
      // null, PSNull values and PSNull-typed parameters skip the check. Otherwise, with a PSNumber
      // type, a PSName value throws here, leaving the value unchanged and no observer notified.
      throw new RuntimeException("Typecheck in parameter: "+getKey()+" must be "+ArtCom.getClassName(getType())+"! "+ArtCom.getClassName(value.getClass()));
    }
    this.value = value;
    changed = true;
    // Observable notifies only after setChanged, so this order is required. Observers are notified
    // even when the new value equals the old one.
    setChanged();
    notifyObservers(this);
  }// setValue


  /**
   * Get the key of the parameter.
   * @return the key of the parameter.
   */
  public PSName getKey() {
    return key;
  }// getKey


  /**
   * Get the default value of the parameter.
   * @return the default value of the parameter.
   */
  public PSObject getDefault() {
    return defaulty;
  }// getDefault


  /**
   * Find out if the parameter is equal to it's default value.
   * @return TRUE, if parameter is being set to default.
   */
  public boolean isDefault() {
    // With no default, the parameter is default only while its value is null.
    if (defaulty==null) return value==null;
    return defaulty.equals(value);
  }// isDefault


  /**
   * Has setValue() been invoked successfully at least once?
   * @return TRUE, if value has been changed.
   */
  public boolean isChanged() {
    return changed;
  }// isChanged


  /**
   * Whether APPE fully emulates this parameter.
   * @return fullySupportedByAPPE true if APPE fully emulates this parameter
   */
  public boolean isFullySupportedByAPPE() {
    return fullySupportedByAPPE;
  }// isFullySupportedByAPPE


  /**
   * Returns the PostScript value of the parameter.
   * @return the PostScript object value.
   */
  public PSObject getValue() {
    return value;
  }// getValue
  

  /**
   * Returns the value, may be overwritten by simple parameters 
   * like lengths etc., returning the alias value, instead 
   * of its value.
   * @return the value of the RipParameter.
   */
  public PSObject getAliasValue() {
    return value;
  }// getAliasValue


  /**
   * Sets the value, may be overwritten by simple parameters 
   * like lengths etc., setting the alias value, instead 
   * of its value.
   * @param value to be seted
   */
  public void setAliasValue(PSObject value) {
    setValue(value);
  }// setAliasValue


  /**
   * returns a printable string of the RipParameter
   * @return a string representation of the RipParameter
   */
  public String toString() {
    // A null value yields null here, not the string "null".
    if (value==null) return null;
    return value.toString();
  }// toString

  
  /**
   * Implementing of the method copy. Allows you to make a Copy from an spezifical object.
   **/
  public RipParameter copy(PSName newKey) throws CloneNotSupportedException {
    // createCopy carries value and default over and gives the copy observers of its own; the
    // changed state carries over too, and only the key differs.
    RipParameter result = createCopy();
    result.key = newKey;
    result.changed = changed;
    return result;
  }// copy

 
  /**
   * Contributes this parameter to the given file name set
   *
   * @param fileNames the given file name set
   */
  public void addFileNames(FileNameSet fileNames) {    
    // nihil
  }// addFileNames


  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch(ClassNotFoundException e) {
      // A missing class surfaces as an Error, not a checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }// classForName

}// RipParameter

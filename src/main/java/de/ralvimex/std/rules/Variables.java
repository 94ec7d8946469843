/*
 * Keeps named values in two layers, a permanent Properties table and a temporary Hashtable that
 * shadows it: value and containsKey consult the temporary layer first, and replaceVars fills
 * "{name}" placeholders from temporary values before permanent ones. Only the permanent layer is
 * loaded from or written to property files and converted to and from XML. endRuleSet passes this
 * object to every temporary value that implements EndRuleSetHook, and getTemplateVars is a static
 * helper that lists the placeholder names found in a template.
 */
package de.ralvimex.std.rules;

import java.util.StringTokenizer;

import de.ralvimex.std.util.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Element;

public class Variables
{

   //---Members--------------------------------------------------
   Properties  vars    = new Properties();

   /**
    * Temporary variables; they take precedence over the permanent ones.
    */
   Hashtable tmpVars   = new Hashtable();

   //------------------------------------------------------------
   //---Variable-Methods-----------------------------------------
   //------------------------------------------------------------
   public void put(String name, Object value)
   {
      // Properties and Hashtable both reject null keys and values with a NullPointerException, so
      // callers must pass non-null arguments here and in putTemp.
      vars.put(name, value);
   }
   //------------------------------------------------------------
   public void putTemp(String name, Object value)
   {
      tmpVars.put(name, value);
   }
   //------------------------------------------------------------
   public void removeTemp(String name)
   {
      tmpVars.remove(name);
   }
   //------------------------------------------------------------
   public void clearTempVars()
   {
      // A new table replaces the old one rather than emptying it, so an Enumeration already taken
      // over the old table, as in endRuleSet, keeps seeing the old entries.
      tmpVars = new Hashtable();
   }
   //------------------------------------------------------------
   public void load(File propertyFile) throws IOException
   {
      // Entries read from the file are added to the permanent values or overwrite same-named ones;
      // temporary values are not touched.
      vars.load(new FileInputStream(propertyFile));
   }
   //------------------------------------------------------------
   public void write(File propertyFile, String header) throws IOException
   {
      vars.store(new FileOutputStream(propertyFile), header);
   }
   //------------------------------------------------------------
   public Object value(String name)
   {
      if (tmpVars.containsKey(name))
         return tmpVars.get(name);
      else
         return vars.get(name);
   }
   //------------------------------------------------------------
   public boolean containsKey(String name)
   {
      if (tmpVars.containsKey(name))
         return true;
      else
         return vars.containsKey(name);
   }
   //------------------------------------------------------------
   //---replace-vars---------------------------------------------
   //------------------------------------------------------------
   public String replaceVars(String template)
   {
      // Each key replaces only the first occurrence of its placeholder, and temporary keys are
      // processed before permanent ones. Example: with temporary a=1 and permanent a=2 and b=3,
      // "{a}-{a}-{b}" becomes "1-{a}-{b}" after the first loop and "1-2-3" after the second.
      String res = template;
      String key;
      String placeholder;
      int index;

      Enumeration e = tmpVars.keys();
      while (e.hasMoreElements())
      {
         key         = (String)e.nextElement();
         placeholder = "{"+key+"}";
         index = res.indexOf(placeholder);
         // String concatenation inserts the value, so a non-String object contributes its
         // toString().
         if (index != -1)
            res = res.substring(0,index) + tmpVars.get(key) + res.substring(index+placeholder.length());
      }
      e = vars.keys();
      while (e.hasMoreElements())
      {
         key         = (String)e.nextElement();
         placeholder = "{"+key+"}";

         index = res.indexOf(placeholder);
         if (index != -1)
            res = res.substring(0,index) + vars.get(key) + res.substring(index+placeholder.length());
      }
      return res;
   }
   //---------------------------------------------------------------
   //------------------------------------------------------------
   //---Auxiliary-Methods----------------------------------------
   public static Hashtable getTemplateVars(String template)
   {
      Hashtable  result = new Hashtable();
      String     curVar = null;
      boolean    inVar  = false;

      // The tokenizer returns the braces themselves as tokens, which lets the loop track whether
      // it is inside a placeholder. Example: "x{a}y{b}" yields x, {, a, }, y, {, b, }, recording a
      // and b; x and y are skipped because inVar is false when they arrive.
      StringTokenizer st = new StringTokenizer(template,"{}",true);
      while (st.hasMoreTokens())
      {
         String tok = st.nextToken();
         if (tok.equals("{"))
            inVar = true;
         else
         if (tok.equals("}"))
         {
            if (curVar != null)
            {
               // Every name maps to String.class, and a name used twice keeps a single entry.
               result.put(curVar, String.class);
               curVar = null;
               inVar  = false;

            }
         }
         else
         if (inVar)
         {
            // Only the first text token after an opening brace becomes the pending name, and it is
            // recorded when the next closing brace arrives.
            curVar = tok;
            inVar  = false;
         }
      }
      return result;
   }
   //---------------------------------------------------------------
   public void endRuleSet() throws Exception
   {
      // Hooks run in the unspecified key order of the temporary table, and an exception from any
      // hook stops the loop and propagates to the caller.
      Enumeration e = tmpVars.keys();
      while (e.hasMoreElements())
      {
         String     key   = (String)e.nextElement();
         Object     obj   = tmpVars.get(key);
         if (obj instanceof EndRuleSetHook)
         {
            EndRuleSetHook hook = (EndRuleSetHook)obj;
            hook.endRuleSetHook(this);
         }

      }
   }
   //---------------------------------------------------------------
   public void toXML(Element parent)
   {
      Element variablesElement = XMLUtils.addElement(parent,"variables");
      Enumeration e = vars.keys();
      while (e.hasMoreElements())
      {
         String   key   = (String)e.nextElement();
         Element  variableElement = XMLUtils.addElement(variablesElement,"variable");
         variableElement.setAttribute("name",key);
         variableElement.setAttribute("default",vars.get(key).toString());
         variableElement.setAttribute("type",vars.get(key).getClass().getName());
      }
   }
   //---------------------------------------------------------------
   public static Variables fromXML(Element variablesElement)
   {
      // Only name and default are read, so the type attribute written by toXML is ignored and
      // every value comes back as a String; a missing attribute gives the empty string under DOM
      // getAttribute.
      Variables   result = new Variables();
      Vector      list = XMLUtils.getDirectElementsByTagName(variablesElement,"variable");
      for (int i=0;i<list.size();i++)
      {
         Element variableElement = (Element)list.elementAt(i);
         String o = variableElement.getAttribute("name");
         String v = variableElement.getAttribute("default");
         result.put(o,v);
      }
      return result;
   }
   //---------------------------------------------------------------
}

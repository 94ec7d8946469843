/*
 * Loads a test suite protocol file and indexes its direct Test children both by name and in
 * document order. compare checks every test of the receiving protocol against the same-named test
 * of another protocol and prints each status change to standard error. main uses this as a
 * command-line check whose exit code tells whether any status changed.
 */
package de.ralvimex.std.tests;

import de.ralvimex.std.util.XMLUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestSuiteProtocol
{
   //---Constructors-------------------------------------------------------------------------------
   public TestSuiteProtocol(String fileName)
   {
      protocol = XMLUtils.readDocument(new File(fileName));
      tests    = new Hashtable();
      testList = new Vector();
      Vector list = XMLUtils.getDirectElementsByTagName(protocol.getDocumentElement(),"Test");
      for (int i=0;i<list.size();i++)
      {
         Element testElement = (Element)list.elementAt(i);
         TestProtocol testProtocol = new TestProtocol(testElement);
         // A duplicate name replaces the earlier entry in the map while the list keeps both, so
         // the viewer shows every element but getProtocol returns the last one.
         tests.put(testProtocol.getName(),testProtocol);
         testList.addElement(testProtocol);
      }
   }
   //----------------------------------------------------------------------------------------------
   //---Members------------------------------------------------------------------------------------
   private Document protocol;
   private Hashtable tests;
   private Vector    testList;
   //----------------------------------------------------------------------------------------------
   //---Methods------------------------------------------------------------------------------------
   public Vector getTestList()
   {
      return testList;
   }
   //----------------------------------------------------------------------------------------------
   public TestProtocol getProtocol(String name)
   {
      return (TestProtocol)tests.get(name);
   }
   //----------------------------------------------------------------------------------------------
   public boolean compare(TestSuiteProtocol other)
   {
      // Only names from the receiver are visited, so tests present only in the other protocol are
      // never mentioned.
      boolean result = true;
      Enumeration e = tests.keys();
      while (e.hasMoreElements())
      {
         String name = (String)e.nextElement();
         TestProtocol thisProtocol = this.getProtocol(name);
         TestProtocol otherProtocol = other.getProtocol(name);
         //deal with new Tests in new TestSuite
         if (otherProtocol == null)
         {
            // A test missing from the other protocol is reported but leaves the result unchanged.
            System.err.println("Test " + name + " has been added to the Testsuite");
            continue;
         }
         
         //deal with TestStati of known Tests
         if (thisProtocol.getSuccess() && !otherProtocol.getSuccess())
         {
            // The receiver passing where the other failed counts as an improvement, so the
            // receiver is expected to be the newer protocol; a status change in either direction
            // makes the result false.
            System.err.println("Test " + name + " now works!!! :-)");
            result = false;
         }
         else if (!thisProtocol.getSuccess() && otherProtocol.getSuccess())
         {
            System.err.println(":-( Test " + name + " stopped working!!!"); 
            result = false;
         }
      }
      return result;
   }
   //----------------------------------------------------------------------------------------------
   //---Main---------------------------------------------------------------------------------------
   public static void main(String[] args)
   {
      TestSuiteProtocol first = new TestSuiteProtocol(args[0]);
      TestSuiteProtocol second = new TestSuiteProtocol(args[1]);
      // The second argument is the new protocol and the first the old one; the exit code is 0 when
      // no status changed and 1 otherwise.
      System.exit(second.compare(first) ? 0 : 1);
   }
   //----------------------------------------------------------------------------------------------
}

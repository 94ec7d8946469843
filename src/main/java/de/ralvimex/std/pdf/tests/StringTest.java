/*
 * Builds a two-level tree of dictionaries whose 65,536 leaves are PDFStrings holding every pair of
 * byte values after BASE, and hangs it on page 1 of a new PDF. It then writes that PDF to
 * StringTest.pdf, reads the file back and checks each string against the name it was stored under.
 * The shared pdf_m field must hold the PDF before create runs, because create registers each
 * dictionary with it. The process exits with 0 when check finds no errors and with 1 on any error
 * or exception.
 */
package de.ralvimex.std.pdf.tests;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFString;

import java.util.Enumeration;

public class StringTest
{
  static final String BASE="(ST)\\";
  /**
   * BASE has 5 characters, so N is 7: keys of length 6 (BASE plus one char) get a child
   * dictionary, and keys of length 7 become leaf strings.
   */
  static final int N=2+BASE.length();

  PDFDictionary create(String key) throws PDFException
  { PDFDictionary dict=new PDFDictionary();
    // All 256 byte values are used, including NUL, parentheses and backslash, which must survive
    // PDF string escaping.
    for (char a=0;a<256;a++)
    { String currentKey=key+a;
      // A name holds no NUL, so the key escapes it as "O0" and an 'O' as "OO", giving each string its
      // own name; check escapes the value the same way.
      PDFName nkey=new PDFName(escapenull(currentKey));
      // Example: create(BASE) builds key BASE+'A' of length 6 and recurses; the child then builds
      // BASE+'A'+'B' of length 7 and stores it as a string.
      if (currentKey.length()>=N)
      { dict.put(nkey,new PDFString(currentKey));
      }
      else
      { dict.put(nkey,create(currentKey));
      }
    }
    // Each dictionary, inner ones first, is added to pdf_m as its own object before its parent
    // stores it.
    pdf_m.addObject(dict);
    System.err.print(".");
    return dict;
  }

  /**
   * Doubling 'O' must come first; otherwise the 'O' in each inserted "O0" would be doubled as
   * well.
   */
  String escapenull(String in)
  { return in.replace("O","OO").replace("\0","O0");
  }

  /**
   * Walks the read-back tree recursively and returns the number of leaves whose value is not a
   * string or does not match its key.
   */
  int check(PDFDictionary d)
  { int count=0;
    for (Enumeration enumeration=d.keys();enumeration.hasMoreElements();)
    { PDFName key=(PDFName)enumeration.nextElement();
      PDFObject value=d.get(key);
      if (value instanceof PDFDictionary)
      { System.err.println("Checking everything with "+key);
        count+=check((PDFDictionary)value);
      }
      else if (value instanceof PDFString)
      { String v=((PDFString)value).getString();
        String k=key.getString();
        // The key was written escaped, so the decoded string is escaped again before it is
        // compared.
        if (!escapenull(v).equals(k))
        { System.err.println("Value "+v+" doesnt match key "+k);
          count++;
        }
      }
      else
      { System.err.println("Value of "+key+" is "+value+" that is type "+value.getClass().getName());
        count++;
      }
      System.err.print(".");
    }
    return count;
  }

  /**
   * Holds the written PDF first and the re-read PDF afterwards.
   */
  PDF pdf_m=null;
  public void doStringTest()
  { try
    { pdf_m=new PDF();
      PDFPage pageobject=pdf_m.getPage(1);
      PDFDictionary dict=create(BASE);
      pageobject.put(new PDFName("ACStringTest"),dict);
      pdf_m.setProducer("StringTest");
      System.err.println("Write to file...");
      pdf_m.writeToFile("StringTest.pdf");
      System.err.println("Read file...");
      // Replacing pdf_m makes check run on the parsed file rather than on the objects in memory.
      pdf_m=new PDF("StringTest.pdf");
      pageobject=pdf_m.getPage(1);
      dict=(PDFDictionary)pageobject.get(new PDFName("ACStringTest"));
      System.err.println("check...");
      int error=check(dict);
      if (error==0)
      { System.err.println("Test successfull");
        System.exit(0);
      }
      else
      { System.err.println("Errors detected: "+error);
        System.exit(1);
      }
    }
    catch(Exception e)
    { System.err.println("Exception occured: "+e);
      e.printStackTrace();
      System.exit(1);
    }
  }

  public static void main(String[] args)
  { StringTest s=new StringTest();
    s.doStringTest();
  }
}

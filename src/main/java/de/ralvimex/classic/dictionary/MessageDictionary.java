package de.ralvimex.classic.dictionary;

import antlr.BaseAST;
import antlr.Parser;

import java.util.Iterator;
import java.util.TreeSet;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.clp.CommandLineParserUnknownOptionException;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.lang.StringComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is used to convert Java messageSources into the
 * classic dictionary format and back
 *
 */

public class MessageDictionary
    extends Hashtable
{
  /**
   * Marker for a key with no target text. writeAsProperties never writes it and falls back to the
   * old translation file instead.
   */
  private static final String NOT_TRANSLATED = "NOCH_NICHT_UEBERSETZT";
  private final static String SPACE = "                                                                           ";

  /* the options */
  protected static File baseDir;
  protected static Locale source;
  protected static Locale target;
  protected static boolean fromDictionary = false;
  protected static String  propertiesSuffix = ".properties";

  private PropFileList propFilesSource;
  private PropFileList propFilesTarget;

  /* is used to store the actual properties */
  private Hashtable sourceProps = new Hashtable();
  private Hashtable targetProps = new Hashtable();

  private File emptyFile;

  /**
   * Creates a new Instance of MessageDictionary
   *
   * @param source the source language
   * @param target the target language
   * @param baseDir the baseSearch dir
   */
  public MessageDictionary(Locale source, Locale target,  File baseDir) {
    // A missing target file is replaced by this empty file, so loading it yields no entries and
    // every key becomes NOT_TRANSLATED. Failure to create it is ignored.
    this.emptyFile = new File(new File(ArtCom.getTempDirPath()),"emptyFile");
    try {
      new FileWriter(this.emptyFile).close();
    } catch (Exception e) {
       
    }
    /* create the two file lists */
    propFilesSource = new PropFileList(this, baseDir,  source);
    propFilesTarget = new PropFileList(this, baseDir, target);
    // Both lists are keyed by base name without locale, so Messages_de_DE and Messages_fr_FR pair
    // up. The comparators read the static baseDir and source, so parseOptions must have set them
    // first.
    dictCompare(propFilesSource,  propFilesTarget, new PropFileListComparator());
  }

  /**
   * This is used to read a dictionary. This is a minor application and
   * input is not checked for validity.
   * @param baseDir the baseSearchDir
   * @param target the target language (to)
   */
  public MessageDictionary(File baseDir, Locale target) {
    // This overwrites the static source shared with all instances.
    this.source = ArtCom.getLocale("deu");
    // The source file list decides which property files writeAsProperties produces.
    propFilesSource = new PropFileList(this, baseDir, source);
    propFilesTarget = new PropFileList(this, baseDir, target);

    /* this is the dictionary-file */
    File dictionary = new File(baseDir,"dictionary."
	    +ArtCom.getArtComLangCode(target));
    try {
      InputStream is = new FileInputStream(dictionary);
      DictionaryLexer lexer = new DictionaryLexer(is);
      DictionaryParser parser = new DictionaryParser(lexer);
      System.err.println("Start parsing");
      parser.dictionary();
      System.err.println("finished parsing");
      if (parser.getAST() != null) {
	/* no error has occured, get the ast */
	enterAST((BaseAST) parser.getAST());
      } else {
	ErrorManager.showError("Parser did not create abstract syntax tree",
			       ErrorManager.FATAL_EXIT);
      }
    } catch (Exception ex) {
      ErrorManager.showError(ex.getMessage(),
			     ErrorManager.FATAL_EXIT, ex);
    } // end of catch

  }

  /**
   * get the keys of the source properties
   * @return an enumeration of keys
   */
  public Enumeration keys() {
    return sourceProps.keys();
  }

  /**
   * Get the source property by key
   *
   * @param key a <code>String</code> value
   * @return a <code>String</code> value
   */
  public String getSource(String key) {
    return (String)sourceProps.get(key);
  }

  /**
   * Get the target property by key
   *
   * @param key a <code>String</code> value
   * @return a <code>String</code> value
   */
  public String getTarget(String key) {
    return  (String)targetProps.get(key);
  }

  /**
   * Write the properties back to the dictionary file format
   */
  public void writeAsDictionary(String outputfile) throws IOException {

    PrintWriter pw = new PrintWriter(new FileOutputStream(outputfile));
    // Substring(1) drops the leading dollar sign, so the copied revision text no longer forms a
    // complete Id keyword.
    pw.println("(* Autogenerated by "
	       + "$Id: MessageDictionary.java,v 1.10 2009-02-13 13:40:04 jdoe Exp $".substring(1)
	       + "*)");
    pw.println("(* User " + System.getProperty("user.name")
	    + " on " + ArtCom.getHostName()
	    + " at " + new Date() + " *)");
    pw.println("(* $Id$ *)");
    pw.println("(* Diese Datei wurde aus den Message Dateien der Java-Bibliothek *)");
    pw.println("(* erstellt, um eine einheitliche Übersetzung mit den bei Acmeco *)");
    pw.println("(* etablierten Verfahren zu ermöglichen. Bitte die Kommentare am *)");
    pw.println("(* Ende der Zeile erhalten.                                      *)");
    pw.println("(* Warnung: Bitte alle Veränderungen bei Acmeco sofort ins CVS   *)");
    pw.println("(*          einchecken, weil sie sonst durch bestimmte Auto-     *)");
    pw.println("(*          matismen zerstört werden könnten.                    *)");
    pw.println("DICTIONARY");

    /* sort the keys */
    TreeSet sortedKeys = new TreeSet(new StringComparator());
    for (Enumeration sourceKeys = sourceProps.keys();
	 sourceKeys.hasMoreElements();
	 /* */) {
      String key = (String)sourceKeys.nextElement();
      sortedKeys.add(key);
    }
    for (Iterator sortedIterator = sortedKeys.iterator();
	 sortedIterator.hasNext();
	 /* */) {
      String key = (String)sortedIterator.next();
      String sourceText = (String) sourceProps.get(key);
      String targetText = (String) targetProps.get(key);
      String equation = "\"" + sourceText + "\" = \""
	  + targetText + "\"; ";
      // The key goes into the comment, which enterAST reads back as the key.
      pw.println(equation + "(*" + key + "*)");
    }
    pw.println("END DICTIONARY .");
    pw.close();
  }

  /**
   * Write the standard properties format
   */
  public void writeAsProperties() throws IOException {
    /* run through the table and write all the property files */
    for (Enumeration enumeration = propFilesSource.keys();
	 enumeration.hasMoreElements();
	 /* */) {
      String key = (String)enumeration.nextElement();
      // Key /base/pkg/Messages with target fr_FR gives /base/pkg/Messages_fr_FR.properties.
      String outputFile = key + "_" + target.toString()
	  + MessageDictionary.propertiesSuffix;
      /* we need to check if there is an old Translation file there */
      Properties oldTranslation = new Properties();
      // The old file must be read before the writer below truncates it.
      if (new File(outputFile).exists()) {
	oldTranslation.load(new FileInputStream(outputFile));
      }
      System.err.println("Writing to: "+ outputFile);
      PrintWriter pw = new PrintWriter(new FileOutputStream(outputFile));
      /* inform the Translator of the last change in properties */
      pw.println("#autogenearated by "
	       + "$Id: MessageDictionary.java,v 1.10 2009-02-13 13:40:04 jdoe Exp $".substring(1));
      String prefix = getPrefix(baseDir,
				key,
				"");

      /* sort the keys */
      TreeSet sortedKeys = new TreeSet(new StringComparator());
      // All target keys are scanned and filtered by this file's prefix.
      for (Enumeration sourceKeys = this.targetProps.keys();
	   sourceKeys.hasMoreElements();
	 /* */) {
	String mykey = (String)sourceKeys.nextElement();
	sortedKeys.add(mykey);
      }
      for (Iterator keyIterator = sortedKeys.iterator();
	   keyIterator.hasNext();
	   /* */) {
	String fullKey = (String)keyIterator.next();
	if (fullKey.startsWith(prefix)) {
	  /* we are ready to put things out */
	  String translation = (String)targetProps.get(fullKey);
	  String messageKey = fullKey.substring(prefix.length());
	  // Untranslated keys with no old entry are left out of the file.
	  if (!translation.equals(NOT_TRANSLATED)) {
	    pw.println(messageKey + "=" + translation);
	  } else {
	    if (oldTranslation.containsKey(messageKey)) {
	      translation = (String)oldTranslation.get(messageKey);
	      // Properties.load returns unescaped text, so newlines and quotes are escaped again.
	      translation = escapeQuote(replaceNewLine(translation));
	      pw.println(messageKey + "=" + translation);
	    }
	  }
	}
      }

      pw.close();
    }
  }

  /**
   * Retrieves source and target texts from the parse tree
   *
   * @param ast the result of the parser being the parse Tree
   */
  private void enterAST(BaseAST ast) {

    /* go depth first */
    if (ast.getNextSibling() != null) {
      // Siblings are handled before this node, so entries go in from last to first; when two
      // entries share a key, the one earlier in the file is put last and wins. Recursion depth
      // grows by one frame per entry.
      enterAST((BaseAST) ast.getNextSibling());
    }

    if (ast.toString().equals("=")) {
      String left  = null;
      String right = null;
      String comment = null;
      ast = (BaseAST)ast.getFirstChild();
      if (ast != null) {
	left = ast.toString();
	ast = (BaseAST)ast.getNextSibling();
      }
      if (ast != null) {
	right = ast.toString();
	ast = (BaseAST)ast.getNextSibling();
      }
      if (ast != null) {
	comment = ast.toString();
	ast = (BaseAST)ast.getNextSibling();
      }
      // Entries without a trailing comment are dropped, because the comment holds the property
      // key.
      if ((left != null) && (right != null) && (comment != null)) {
	/* Attach it */
	sourceProps.put(unComment(comment),unString(left));
	targetProps.put(unComment(comment),unString(right));
	/* doppelte Haltung */
	this.put(unString(left), unString(right));
      }
    }
  }

  /**
   * Iterate over the source properties and compare them to the target
   * 
   * @param s the source
   * @param t the target
   * @param c the comparator handling each pair
   */
  private void dictCompare(Hashtable s, Hashtable t, DictComparator c) {
      // Only source keys are visited; target keys without a source entry are dropped.
      for (Enumeration sourceEnum = s.keys(); sourceEnum.hasMoreElements();) {
	  Object key = sourceEnum.nextElement();
	  Object sVal = s.get(key);
	  Object tVal = c.getTarget(s, t, key);
	  
	  c.compare(sVal, tVal, key);
      }
  }

  /**
   * Turns a file path into a key prefix. With baseDir /base and dir
   * /base/pkg/Messages_de_DE.properties, suffix _de_DE.properties gives pkg.Messages. and
   * writeAsProperties builds the same prefix from /base/pkg/Messages. dir must be at least as long
   * as baseDir plus a separator.
   */
  private static String getPrefix(File baseDir, String dir, String suffix) {
    /* baseDir is the root, so make sure that we have slashes
       at the end */
    String baseDirAsString = baseDir.toString();
    if (!baseDirAsString.endsWith(System.getProperty("file.separator"))) {
      baseDirAsString = baseDirAsString + System.getProperty("file.separator");
    }
    // An empty suffix always matches and strips nothing.
    if (dir.endsWith(suffix)) {
      dir = dir.substring(0, dir.length() - suffix.length());
    }
    if (!dir.endsWith(System.getProperty("file.separator"))) {
      dir = dir + System.getProperty("file.separator");
    }
    // The trailing separator becomes the dot that joins prefix and message key.
    return dir.replace('/', '.').substring(baseDirAsString.length());
  }
    
  /**
   * replace newlines with "\n"
   * @param in the input String
   * @return the output String with newlines replaced.
   */
  private static String replaceNewLine(String in) {
    // Ends because the replacement holds no newline; a newline b becomes a, backslash, n, b.
    while (in.indexOf('\n') != -1) {
      int nlIndex = in.indexOf('\n');
      in = in.substring(0, nlIndex) + "\\n" + in.substring(nlIndex + 1);
    }
    return in;
  }

  /**
   * escape the quote with a backslash
   *
   * @param in the input string
   * @return an output with the " replaces by \"
   */
  private String escapeQuote(String in) {
    int qIndex = 0;
    while ((qIndex = in.indexOf('"', qIndex)) != -1) {
      qIndex = in.indexOf('"', qIndex);
      in = in.substring(0, qIndex) + "\\\"" + in.substring(qIndex + 1);
      // Skips the inserted backslash and the quote, so the same quote is not escaped again; for
      // a"b the quote sits at 1 and the search resumes at 3.
      qIndex += 2;
    }
    return in;
  }

  /**
   * Parses the string and removes the quotes and newlines
   *
   * @param string this is the text to parse
   * @return an unquoted newline-removed string
   */
  private String unString(String string) {
    // Drops the surrounding quotes; the string must have at least two characters.
    String result = string.substring(1, string.length() -1);
    int index = 0;
    /* unquote */
    while (result.indexOf("\\\"", index) != -1) {
      index = result.indexOf("\\\"", index);
      result = result.substring(0, index) + "\"" + result.substring(index + 2);
    }
    /* replace newlines */
    index = 0;
    while (result.indexOf("\\n", index) != -1) {
      index = result.indexOf("\\n",index);
      // Each literal backslash-n becomes backslash, newline, backslash, n: a properties line
      // continuation followed by the escape, so the value keeps its newline but breaks the line in
      // the file. Adding 3 starts the next search at that final n, so the inserted escape is not
      // rewritten again.
      result = result.substring(0,index) + "\\\n" + "\\n" + result.substring(index + 2);
      index += 3;
    }

    return result;
  }

  /**
   * precondition: the comment has the form (* ... *)
   * So, we may strip away the first two and the last two characters
   */
  private String unComment(String comment) {
    return comment.substring(2, comment.length() -2);
  }

  /**
   * This method creates a Command Line Parser
   * @return the Command Line Parser for MessageDictionary
   *
   *
   */
  protected static CommandLineParser createCommandLineParser() {
    CommandLineParser clp = new CommandLineParser();
    clp.put("help", "show the usage");

    clp.put("from", "the source language",
	    String.class, "deu");

    clp.put("to", "the target language",
	    String.class, "fra");

    clp.put("root", "the root directory",
	    String.class, ".");

    clp.put("fromDictionary", "Convert the dictionary to the properties");

    clp.put("propertiesSuffix", "the suffix of the properties file, override this for testing",
	    String.class, ".properties");

    return clp;
  }

  /**
   *
   * This method will parse the options
   * @param args the options
   * @throws CommandLineParserException when the options are not good enough
   *
   */
  protected static void parseOptions(CommandLineParser clp, String[] args)
      throws CommandLineParserException {
    // some parameters are not of interest here
    Vector files = clp.parse(args);

    // Any leftover non-option argument is rejected.
    if (files.size() != 0) {
      throw new CommandLineParserUnknownOptionException((String)files.elementAt(0));
    }

    Boolean help  = (Boolean)clp.get("help", Boolean.FALSE);

    if (help.booleanValue()) {
      clp.printUsage("startJava de.ralvimex.toolsMessageDictionary");
      // Exits with status 1 even when help was asked for.
      System.exit(1);
    }

    /* work with it */
    String baseDirAsString = (String)clp.get("root");
    baseDir = new File(baseDirAsString);

    if (!baseDir.isDirectory()) {
      throw new CommandLineParserWrongArgumentTypeException("root must be a dir (got "
	  + baseDir + ")");
    }

    String sourceAsString = (String)clp.get("from");
    source = ArtCom.getLocale(sourceAsString);

    /* work with it */
    String targetAsString = (String)clp.get("to");
    target = ArtCom.getLocale(targetAsString);

    if (ArtCom.getArtComLangCode(target) == null) {
      ErrorManager.showError("This Locale is not supported by Acmeco: "
			     + target.toString(), ErrorManager.FATAL_EXIT);
    }

    /* this is from the dictionary */
    Boolean fromDict = (Boolean)clp.get("fromDictionary", Boolean.FALSE);
    fromDictionary = fromDict.booleanValue();

    /* this is for the testcase, no need to bother the user with this */
    propertiesSuffix = (String)clp.get("propertiesSuffix");
    /* end of options */
  }

  /**
   * This class represents a list of property files found for a locale
   */
  private static class PropFileList
      extends Hashtable
  {
     private String suffix;
     private final MessageDictionary dictionary;

     /**
      * create the propFileList
      *
      * @param dictionary the owning MessageDictionary
      * @param baseDir the baseSearchDir
      * @param locale the locale
      */
     public PropFileList(MessageDictionary dictionary, File baseDir, Locale locale) {
       this.dictionary = dictionary;
       // PropertiesSuffix is read here, so it must be set before any list is built; de_DE gives
       // de_DE.properties.
       this.suffix = locale.getLanguage() + "_" + locale.getCountry() +
	     MessageDictionary.propertiesSuffix;
       addDir(baseDir, locale);
     }

     /**
      * This is for the search of available Files
      *
      * @param dir the directory to go through
      * @param locale the locale to look for
      */
     private void addDir(File dir, Locale locale) {
       String[] files = dir.list();
       // Null when dir is not a readable directory; such entries add nothing.
       if (files == null) {
	 return;
       }
       for (int i = 0; i < files.length; i++) {
	 File file = new File(dir, files[i]);
	 if (file.isDirectory()) {
	   addDir(file, locale);
	 }
	 if (file.toString().endsWith(suffix)) {
	   String fileName = file.toString();
	   // The extra 1 removes the underscore before the language: Messages_de_DE.properties gives
	   // Messages.
	   String baseName = fileName.substring(0, fileName.length() -
				     this.suffix.length()-1);
	   put(baseName, file);
	 }
       }
     }
   }



  /**
   * compares two dictionary values from the property files.
   *
   *
   */
  private  class PropFileComparator
      implements DictComparator
  {
    String prefix;

    public PropFileComparator(String prefix) {
      this.prefix = prefix;
    }

    public  Object getTarget(Hashtable s, Hashtable t, Object key) {
      if ((t).get(key) == null) {
	/* We just got the notion that there is yet no translation done
	   for the given identifier
	 */
	return NOT_TRANSLATED;
      }
      return t.get(key);
    }
    public void compare(Object valueSource,  Object valueTarget, Object key) {
      // Keys get the file prefix so equal keys from different files stay apart. Values are escaped
      // on entry, so writeAsDictionary prints them verbatim.
      sourceProps.put(prefix + key,
	  escapeQuote(replaceNewLine((String) valueSource)));
      targetProps.put(prefix + key,
	  escapeQuote(replaceNewLine((String) valueTarget)));
      // Source text maps to target text; equal source texts overwrite each other.
      put(escapeQuote(replaceNewLine((String) valueSource)),
	  escapeQuote(replaceNewLine((String) valueTarget)));
    }
  }


  /**
   * compares two file values
   *
   */
  private class PropFileListComparator
      implements DictComparator
  {
    public  Object getTarget(Hashtable s, Hashtable t, Object key) {
      if ((t).get(key) == null) {
	/* We just got the notion that there is yet no translation done
	   for the given identifier
	 */
	return emptyFile;
      }
      return t.get(key);
    }
    public void compare(Object valueSource, Object valueTarget, Object key) {
      try {
	Properties source = new Properties();
	source.load(new FileInputStream((File)valueSource));
	Properties target = new Properties();
	target.load(new FileInputStream((File)valueTarget));
	/* the prefix is the file path below the base dir, without the locale suffix */
	String prefix = getPrefix(baseDir, valueSource.toString(),
				  "_" + MessageDictionary.source.toString() +
				  MessageDictionary.propertiesSuffix);
	dictCompare(source, target, new PropFileComparator(prefix));
      } catch (Exception e) {
	System.err.println(e);
      }
    }
  }

 private interface DictComparator {
    Object getTarget(Hashtable s, Hashtable t, Object key);


    void compare(Object valueSource,  Object valueTarget, Object key);
 }

 /**
  * main method.
  * @param args the runtime options
  */
 public static void main(String args[]) {
     CommandLineParser clp = createCommandLineParser();
     try {
       parseOptions(clp, args);

       if (!fromDictionary) {
	 /* This is for conversion from properties to Dictionary */
	 MessageDictionary dict =  new MessageDictionary(source, target, baseDir);
	 /* write this to the target file */
	 String acLangCode = ArtCom.getArtComLangCode(target);
	 // Same name the dictionary-reading constructor opens, so the two modes round-trip.
	 dict.writeAsDictionary(new File(baseDir,"dictionary." + acLangCode).toString());
       } else {
	 /* now do the backwards thing, converting the dictionary to a 
	    collection of property-files.
	  */
	 MessageDictionary dict = new MessageDictionary(baseDir, target);
	 dict.writeAsProperties();
       }

     } catch (Exception e) {
	 e.printStackTrace();
	 System.exit(1);
     }
     System.exit(0);
 }

}

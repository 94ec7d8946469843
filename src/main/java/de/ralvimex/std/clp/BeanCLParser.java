package de.ralvimex.std.clp;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.error.ErrorManager;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.Vector;

/**
 * This class offers a utility to register all given properties of a bean for handling from the command line.
 * <p>
 * Example bean:<br>
 * 
 * <pre>
 * List l = new ArrayList();
 * l.add( &quot;1&quot;);
 * l.add( &quot;2&quot;);
 * 
 * public class MyBean
 * {
 *   private int i_m;
 *   private String s_m;
 *   private boolean b_m;
 *   private File f_m;
 *   private List l_m;
 * 
 *   public MyBean()
 *   {
 *   }
 * 
 *   public void setI( int i)
 *   {
 *     i_m = i;
 *   }
 * 
 *   public void setS( String s)
 *   {
 *     s_m = s;
 *   }
 * 
 *   public void setB( boolean b)
 *   {
 *     b_m = b;
 *   }
 * 
 *   public void setF( File f)
 *   {
 *     f_m = f;
 *   }
 * 
 *   public void setL( List l)
 *   {
 *     l_m = l;
 *   }
 * 
 *   public int getI()
 *   {
 *     return( i_m);
 *   }
 * 
 *   public String getS()
 *   {
 *     return( s_m);
 *   }
 * 
 *   public boolean isB()
 *   {
 *     return( b_m);
 *   }
 * 
 *   public File getF()
 *   {
 *     return( f_m);
 *   }
 * 
 *   public List getL()
 *   {
 *     return( l_m);
 *   }
 * }
 * </pre>
 * 
 * Example Code:<br>
 * 
 * <pre>
 * public static void main( String[] args)
 * {
 *   MyBean mb = new MyBean();
 *   // optionally put you property values into MyBean
 *   // ...
 *   BeanCLParser.parseOptions( mb, args);
 * }
 * </pre>
 * 
 * <p>
 * 
 * @see CommandLineParser
 */
public class BeanCLParser
{
  /** prevent instantiation */
  private BeanCLParser()
  {
  }

  /**
   * Does the command line argument handling for the given bean and
   * doesn't allow files.
   * 
   * @param bean bean containing the property values
   * @param args command line arguments
   */
  public static void parseOptions( Object bean, String[] args)
  {
    parseOptionsAndFileNamesInternal( bean, args, Object.class, false, null);
  }

  /**
   * Does the command line argument handling for the given bean and
   * doesn't allow files. This version must be used, if some of the
   * properties require command line parsing.
   * 
   * @param bean bean containing the property values
   * @param args command line arguments
   * @param clp CommandLineParser for the properties
   */
  public static void parseOptions( Object bean, String[] args, CommandLineParser clp)
  {
    parseOptionsAndFileNamesInternal( bean, args, Object.class, false, clp);
  }

  /**
   * Does the command line argument handling for the given bean and
   * doesn't allow files.
   * 
   * @param bean bean containing the property values
   * @param args command line arguments
   * @param end the search for the property values ends at this class
   */
  public static void parseOptions( Object bean, String[] args, Class end)
  {
    parseOptionsAndFileNamesInternal( bean, args, end, false, null);
  }

  /**
   * Does the command line argument handling for the given bean and
   * doesn't allow files. This version must be used, if some of the
   * properties require command line parsing.
   * 
   * @param bean bean containing the property values
   * @param args command line arguments
   * @param end the search for the property values ends at this class
   * @param clp CommandLineParser for the properties
   */
  public static void parseOptions( Object bean, String[] args,
      Class end, CommandLineParser clp)
  {
    parseOptionsAndFileNamesInternal( bean, args, end, false, clp);
  }

  /**
   * Does the command line argument handling for the given bean and
   * allows files.
   * 
   * @param bean bean containing the property values
   * @param args command line arguments
   * @return Vector Vector of Strings
   */
  public static Vector parseOptionsAndFileNames( Object bean, String[] args)
  {
    return( parseOptionsAndFileNamesInternal( bean, args, Object.class, true, null));
  }

  /**
   * Does the command line argument handling for the given bean and
   * allows files. This version must be used, if some of the
   * properties require command line parsing.
   * 
   * @param bean bean containing the property values
   * @param args command line arguments
   * @param clp CommandLineParser for the properties
   * @return Vector Vector of Strings
   */
  public static Vector parseOptionsAndFileNames( Object bean, String[] args,
      CommandLineParser clp)
  {
    return( parseOptionsAndFileNamesInternal( bean, args, Object.class, true, clp));
  }

  /**
   * Does the command line argument handling for the given bean and
   * allows files.
   * 
   * @param bean bean containing the property values
   * @param args command line arguments
   * @param end the search for the property values ends at this class
   * @return Vector Vector of Strings
   */
  public static Vector parseOptionsAndFileNames( Object bean, String[] args, Class end)
  {
    return( parseOptionsAndFileNamesInternal( bean, args, end, true, null));
  }

  /**
   * Does the command line argument handling for the given bean and
   * allows files. This version must be used, if some of the
   * properties require command line parsing.
   * 
   * @param bean bean containing the property values
   * @param args command line arguments
   * @param end the search for the property values ends at this class
   * @param clp CommandLineParser for the properties
   * @return Vector Vector of Strings
   */
  public static Vector parseOptionsAndFileNames( Object bean, String[] args,
      Class end, CommandLineParser clp)
  {
    return( parseOptionsAndFileNamesInternal( bean, args, end, true, clp));
  }

  /**
   * Does the command line argument handling for the given bean
   * 
   * @param bean bean containing the property values
   * @param args command line arguments
   * @param end the search for the property values ends at this class
   * @param files are files allowed
   * @param clp CommandLineParser for the properties, or null
   * @return Vector Vector of Strings
   */
  private static Vector parseOptionsAndFileNamesInternal( Object bean, String[] args,
      Class end, boolean files, CommandLineParser clp)
  {
    if( clp == null) {
      clp = new CommandLineParser();
    }
    // Registered before the bean's properties so both options always exist and are checked right
    // after parsing.
    clp.put( "help", "show the usage");
    clp.put( "helpXML", "show the usage in XML");

    String beanName = bean.getClass().getName();
    String packageName = ArtCom.getPackageName( bean.getClass());
    String className = ArtCom.getClassName( bean.getClass());
    MessageCatalogue msgCat;
    try {
      msgCat = new MessageCatalogue( packageName);
    }
    catch( RuntimeException re)
    {
      msgCat = null; // Nothing to do
    }

    try
    {
      // Only properties declared below end are read; with Object.class this leaves out the "class"
      // property from getClass.
      BeanInfo beanInfo = Introspector.getBeanInfo( bean.getClass(), end);
      PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
      for( int i = 0; i < propertyDescriptors.length; i++)
      {
        Class type = propertyDescriptors[i].getPropertyType();
  
        String name = propertyDescriptors[i].getName();
        String description = null;
        if( msgCat != null) {
          try {
            // A missing entry comes back as the key itself, so equality means no text was found.
            String key = className + "." + name;
            description = msgCat.getMessage( key);
            if( key.equals( description)) {
              description = null;
            }
          }
          catch( RuntimeException re) {
            // Thrown when the package has no message file; fall back as if no entry existed.
            description = null;
          }
        }
        if( description == null) {
          description = clp.getDescription( name);
        }
        // Last resort; java.beans supplies the display name when no short description was set.
        if( description == null) {
          description = propertyDescriptors[i].getShortDescription();
        }
  
        // A default from the caller's parser wins; otherwise the bean's current value becomes the
        // default. Properties without a getter are not registered at all.
        Object defaulty = clp.getDefault( name);
        if( defaulty == null)
        {
          Method getter = propertyDescriptors[i].getReadMethod();
          if( getter == null)
          {
            continue;
          }
          defaulty = getter.invoke( bean);
        }
        if( defaulty != null)
        {
          clp.put( name, description, type, defaulty);
        }
        else
        {
          clp.put( name, description, type);
        }
      }
  
      Vector fileNames = clp.parse( args);
      Boolean help = (Boolean)clp.get( "help", Boolean.FALSE);
      if( help.booleanValue())
      {
        clp.printUsage( getUsageTitle( beanName, files));
        // Usage requests end the JVM with status 1 before any property is set.
        System.exit( 1);
      }
      Boolean helpXML = (Boolean)clp.get( "helpXML", Boolean.FALSE);
      if( helpXML.booleanValue())
      {
        clp.printXMLUsage( System.err, getUsageTitle( beanName, files));
        System.exit( 1);
      }
  
      // Set the properties new
      for( int i = 0; i < propertyDescriptors.length; i++)
      {
        String name = propertyDescriptors[i].getName();
        Method setter = propertyDescriptors[i].getWriteMethod();
        if( setter != null)
        {
          Object value = clp.get( name);
          // Only options that have a value are written, so otherwise the bean keeps its current
          // value.
          if( value != null)
          {
            setter.invoke( bean, new Object[] { value});
          }
        }
      }
  
      // Check if all properties are set
      for( int i = 0; i < propertyDescriptors.length; i++)
      {
        Method getter = propertyDescriptors[i].getReadMethod();
        if( getter == null)
        {
          continue;
        }
        Object value = getter.invoke( bean, new Object[] {});
        // Any readable property still null is an error; primitive properties come back boxed and
        // so always pass.
        if( value == null)
        {
          throw new CommandLineParserUnspecifiedOptionException( propertyDescriptors[i].getName());
        }
      }
  
      // Without file support, the first leftover argument is reported as an unknown option.
      if( !files && fileNames.size() != 0) {
        throw new CommandLineParserUnknownOptionException( (String)fileNames.elementAt( 0));
      }
  
      return( fileNames);
    }
    catch( Exception e)
    {
      // handleException always exits, so the null return is not reached in normal flow.
      handleException( clp, e, beanName, files);
    }
    return( null);
  }

  private static String getUsageTitle( String beanName, boolean files)
  {
    // Maps the bean's class name to a command name; without an alias, "a.B" with files gives
    // "startJava a.B [options] [files]".
    InputStream is = BeanCLParser.class.getResourceAsStream( "/aliases.properties");
    if( is == null) {
      ErrorManager.showError( "aliases.properties is not part of the jar, check build.xml", ErrorManager.FATAL_EXIT);
    }
    Properties aliases = new Properties();
    try {
      aliases.load( is);
    }
    catch( IOException e) {
      ErrorManager.showError( "IOException unexpected", ErrorManager.FATAL_EXIT, e);
    }
    String result = aliases.getProperty( beanName, "startJava " + beanName);
    result += " [options]";
    if( files) {
      result += " [files]";
    }
    return( result);
  }

  /**
   * Parser errors print a localized message plus usage; any other exception prints its stack
   * trace. Both end with exit status 1.
   */
  private static void handleException( CommandLineParser clp, Exception e,
      String beanName, boolean files)
  {
    if( e instanceof CommandLineParserException) {
      if( e instanceof CommandLineParserMissingArgumentException) {
        System.err.println( getMessage( "MissingArgument", e.getMessage()));
      }
      else if( e instanceof CommandLineParserUnknownOptionException) {
        System.err.println( getMessage( "UnknownOption", e.getMessage()));
      }
      else if( e instanceof CommandLineParserUnspecifiedOptionException) {
        System.err.println( getMessage( "UnspecifiedOption", e.getMessage()));
      }
      else if( e instanceof CommandLineParserWrongArgumentTypeException) {
        System.err.println( getMessage( "WrongArgument", e.getMessage()));
      }
      clp.printUsage( getUsageTitle( beanName, files));
    }
    else
    {
      System.err.println( e.getMessage());
      e.printStackTrace();
    }
    System.exit( 1);
  }

  /**
   * Built during class initialization from this class's package; message keys are prefixed with
   * the ArtCom.getClassName value of this class and a dot.
   */
  private static MessageCatalogue msgCat
    = new MessageCatalogue( ArtCom.getPackageName( BeanCLParser.class));
  private static String getMessage( String key)
  {
    key = ArtCom.getClassName( BeanCLParser.class) + "." + key;
    return( msgCat.getMessage( key));
  }

  private static String getMessage( String key, Object[] args)
  {
    key = ArtCom. getClassName( BeanCLParser.class) + "." + key;
    return( msgCat.getMessage( key, args));
  }

  private static String getMessage( String key, String message)
  {
    key = ArtCom.getClassName( BeanCLParser.class) + "." + key;
    // The text is inserted as argument {0}; if the key is missing, the prefixed key itself is
    // printed.
    return( msgCat.getMessage( key, new Object[] { message}));
  }
}

package de.ralvimex.dotgain;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.JLFGR;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSParser;
import de.ralvimex.std.ps.PSString;
import de.ralvimex.std.util.TreeObservable;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;

/**
 * Implements a base class for all types of profile models.
 * <br/>Location of the file as well as its name should not be changed, because the parent group,
 * which organizes the profiles is dependent on them.<br/>
 * After changes to profile models the AbstractProfileModel should be informed via
 * {@link #fireChange()} to update the modification date of the changed model.
 */
public abstract class AbstractProfileModel extends TreeObservable implements ProfileModel
{
  /**
   * Octal permission string for directories; a string in the same form as FILEPERMS.
   */
  protected static final String DIRPERMS = "777";
  /**
   * Octal permission string that ACFile.chmod applies to the profile file after every save.
   */
  protected static final String FILEPERMS = "666";

  protected String name;
  protected File dir;

  /**
   * A profile with exactly this name is shown with the localized standard title by toString();
   * getName() still returns the raw name.
   */
  protected static String STANDARD = "Standard";

  protected static DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL,
                                                                  Locale.ENGLISH);

  private ProfileGroup parent;

  protected CurveModel curve;

  /**
   * Loads a profile model from the given file.
   * 
   * @param file The file the profile is read from.
   * @throws IOException If an I/O error occurs.
   * @throws ParseException If the profile format is invalid.
   */
  public AbstractProfileModel(File file)
                       throws IOException, ParseException
  {
    // File.getParent() returns null for a bare file name, and this line then throws
    // NullPointerException, so the file must include a directory part.
    dir = new File(file.getParent());
    name = file.getName();
    // load() calls the abstract getFile() before any subclass field initializer has run, so
    // subclass implementations may only rely on dir and name here.
    load();
  }

  /**
   * Creates a new profile model and the related profile file.
   * 
   * @param dir The directory, in which the profile file should be created.
   * @param name The name of the model to be created.
   * @throws IOException If the name is illegal or a file with the given name already exists
   *                     or an I/O error occurs.
   */
  public AbstractProfileModel(File dir, String name)
                       throws IOException
  {
    this.dir = dir;
    this.name = name;

    // Both checks run before anything is written, so a rejected name leaves the file system
    // untouched.
    if (!ACFile.isFilenameLegal(name))
    {
      throw new IOException(getMessage("NameIllegal"));
    }

    if (new File(dir, name).exists())
    {
      throw new IOException(getMessage("FileExists"));
    }

    // model with default function
    curve = new CurveModel(getDefaultMaster());
    creationDate = new Date();
    modificationDate = new Date();
    // A new model is written at once, so every model built this way has a file on disk.
    save();
  }

  /**
   * Creates a new profile model and the related profile file with the given parent model.
   * @param dir The directory, in which the profile file should be created.
   * @param name The name of the model to be created.
   * @param parent The parent profile group to which the model belongs to.
   * @throws IOException If a file with the given name already exists or an I/O error occurs.
   */
  public AbstractProfileModel(File dir,
                              String name,
                              ProfileGroup parent)
                       throws IOException
  {
    this.dir = dir;
    this.name = name;
    this.parent = parent;

    // Callers must pass a legal file name; this constructor only checks for an existing file.
    File newFile = new File(dir, name);

    if (new File(dir, name).exists())
    {
      throw new IOException(getMessage("FileExists") + " " + newFile);
    }

    // model with default function
    curve = new CurveModel(getDefaultMaster());
    creationDate = new Date();
    modificationDate = new Date();
    save();
  }

  /**
   * @return The name of the profile.
   * @see de.ralvimex.dotgain.ProfileModel#getName()
   */
  public String getName()
  {
    return name;
  }

  /**
   * @return The name of the profile, or the localized standard title for the standard profile.
   * @see de.ralvimex.dotgain.ProfileModel#toString()
   */
  public String toString()
  {
    if (name.equals(STANDARD))
    {
      return getMessage("StandardTitle");
    }
    return name;
  }

  /**
   * @return The directory, to which the model belongs to.
   * @see de.ralvimex.dotgain.ProfileModel#getDir()
   */
  public File getDir()
  {
    return dir;
  }

  /**
   * Each model knows its aggregating parent.
   * 
   * @param parent The parent model to which the model belongs to.
   */
  public void setParent(ProfileGroup parent)
  {
    this.parent = parent;
  }

  /**
   * @return The parent to which this model belongs to.
   */
  public ProfileGroup getParent()
  {
    return parent;
  }

  /**
   * These defaults hold until a constructor or load() replaces them. Field initializers run before
   * any constructor body, so values read from the file take precedence.
   */
  protected String comment = "";
  protected Date creationDate = new Date();
  protected Date modificationDate = new Date();

  /**
   * Stamps the date, saves, then notifies. The written file carries the new modification date, and
   * observers only hear of changes that were saved. If save() throws, the new date stays in memory
   * and no event is sent.
   */
  protected void fireChange()
                     throws IOException
  {
    modificationDate = new Date();
    save();
    super.setChanged();
    notifyObservers(new ProfileEvent(this, ProfileEvent.CHANGED));
  }

  /**
   * Sets the function of the model.
   * @param curve The new curve model to which the profile should have.
   * @throws IOException If data cannot written to file the file.
   */
  public void setFunction(CurveModel curve)
                   throws IOException

  {
    this.curve = curve;
    fireChange();
  }

  /**
   * Sets the comment of the model.
   * @param comment The new comment to which the profile should have.
   * @throws IOException If the comment cannot written to file the file.
   */
  public void setComment(String comment)
                  throws IOException
  {
    this.comment = comment;
    fireChange();
  }

  /**
   * @return The curve of the profile model. This function must be set previously, otherwise
   *         the returned value is <code>null</code>.
   */
  public CurveModel getFunction()
  {
    return curve;
  }

  /**
   * @return The comment of the profile model.
   */
  public String getComment()
  {
    return comment;
  }

  // values for PS back end
  private static final PSName COMMENT = new PSName("Comment");
  private static final PSName CREATIONDATE = new PSName("CreationDate");
  private static final PSName MODIFICATIONDATE = new PSName("ModificationDate");
  
  /**
   * Without a GUI the icons stay null, and getIcon() then returns null.
   */
  private static ImageIcon red, blue, yellow, open;
  static
  {
    if(ArtCom.hasGUI())
    {
      red = ArtCom.getImageIcon("DotGainProfileIconRed.gif");
      blue = ArtCom.getImageIcon("DotGainProfileIconBlue.gif");
      yellow = ArtCom.getImageIcon("DotGainProfileIconYellow.gif");
      open = JLFGR.getToolbarImageIcon("general", "Open", 16);
    }
    else
    {
      red = null;
      blue = null;
      yellow = null;
      open = null;
    }
  }

  private static final MessageCatalogue msgCat_m = new MessageCatalogue("de.ralvimex.dotgain", "DotGain");

  /**
   * Converts this profile into a PS-nameable dictionary.
   * @return The converted profile-model
   */
  protected PSDict toPostScript()
  {
    // The curve writes its entries first. The comment and date entries are put afterwards and
    // replace any curve entry with the same key.
    PSDict result = new PSDict();
    curve.toPostScript(result);
    result.put(COMMENT, new PSString(comment));
    result.put(CREATIONDATE, convertDateToPSString(creationDate));
    result.put(MODIFICATIONDATE, convertDateToPSString(modificationDate));
    return result;
  }
  
  /**
   * Stores the date as Java-serialized bytes in a string marked as hex. ISO-8859-1 maps each byte
   * from 0x00 to 0xFF to exactly one char, so the bytes survive the round trip through
   * convertPSStringToDate. On failure the error is reported and "Error" is written, which later
   * fails to deserialize and reads back as the current time.
   */
  private PSString convertDateToPSString(Date date)
  {
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(baos);
      oos.writeObject(date);
      oos.close();
      baos.close();
      String dateAsString =  new String(baos.toByteArray(), "ISO-8859-1");
      PSString psstring = new PSString(dateAsString);
      psstring.setHex(true);
      return psstring;
    }
    catch (Exception e)
    {
      handleException("CantConvertDate", e);
    }
    return new PSString("Error");
  }
  
  /**
   * Reads back a date written by convertDateToPSString, using the same ISO-8859-1 mapping. Any
   * failure is reported and yields the current time, so a damaged date does not stop loading.
   */
  private Date convertPSStringToDate(PSString string)
  {
    try
    {
      String dateAsString = string.getString();
      ByteArrayInputStream bais = new ByteArrayInputStream(dateAsString.getBytes("ISO-8859-1"));
      ObjectInputStream ois = new ObjectInputStream(bais)
      {
        protected Class resolveClass(ObjectStreamClass desc)
                              throws IOException, ClassNotFoundException
        {
          // Only java.util.Date may be resolved from the stream. Any other class, and any proxy
          // class, is refused with InvalidClassException, which ends in the catch and gives the
          // current time.
          if (!Date.class.getName().equals(desc.getName()))
          {
            throw new InvalidClassException(desc.getName(), "Unexpected class in date field");
          }
          return super.resolveClass(desc);
        }

        protected Class resolveProxyClass(String[] interfaces)
                                   throws IOException, ClassNotFoundException
        {
          throw new InvalidClassException("Unexpected proxy class in date field");
        }
      };
      return (Date)ois.readObject();
    }
    catch (Exception e)
    {
      handleException("CantConvertDate", e);
    }
    return new Date();
  }

  /**
   * Creates a model from PS data.
   * @param dict The PS dictionary for the data.
   * @throws ParseException If the data is illegal.
   */
  protected void fromPostScript(PSDict dict)
                         throws ParseException
  {
    // The entries are read in this order, and each date and comment must be a PSString; any other
    // value raises ParseException with -1 as the error offset. Fields assigned before the failing
    // entry keep their new values.
    curve = CurveModel.getFromPostScript(dict, getName(), getDefaultMaster());
    PSObject object = dict.get(COMMENT);
    if(object instanceof PSString)
    {
      comment = ((PSString)object).getString();
    }
    else
    {
    throw new ParseException(getMessage("TypeError", new String[]{getName(), "PSString"}), -1);
    }
    object = dict.get(CREATIONDATE);
    if(object instanceof PSString)
    {
      creationDate = convertPSStringToDate((PSString)object);
    }
    else
    {
    throw new ParseException(getMessage("TypeError", new String[]{getName(), "PSString"}), -1);
    }
    object = dict.get(MODIFICATIONDATE);
    if(object instanceof PSString)
    {
      modificationDate = convertPSStringToDate((PSString)object);
    }
    else
    {
    throw new ParseException(getMessage("TypeError", new String[]{getName(), "PSString"}), -1);
    }
    
  }

  /**
   * Updates a profile.
   * 
   * @throws IOException If the file cannot be written.
   */
  public void save()
            throws IOException
  {
    FileWriter fw = new FileWriter(getFile());
    // setRestrictedSyntax is a static setting of PSObject, so it is switched on only while this
    // dictionary is turned into text. FileWriter has already truncated the existing profile at
    // this point.
    PSObject.setRestrictedSyntax(true);
    fw.write(toPostScript().toString());
    PSObject.setRestrictedSyntax(false);
    fw.close();
    ACFile.chmod(getFile().getCanonicalPath(), FILEPERMS);
  }

  /**
   * Loads a <code>ProfileModel</code> from the file.
   * @throws IOException If the file cannot be read.
   * @throws ParseException If the profile format is invalid.
   */
  protected void load()
               throws IOException, ParseException
  {
    // Only the first object in the file is parsed. It must be a dictionary; anything else raises
    // ParseException.
    PSParser parser = new PSParser(getFile().getCanonicalPath(), "ISO-8859-1");
    PSObject object = parser.parseObject();
    if(object instanceof PSDict)
    {
      parser.close();
      fromPostScript((PSDict)object);
    }
    else
    {
      throw new ParseException(getMessage("TypeError", new String[]{getName(), "PSDict"}), -1);
    }
  }

  /**
   * @return The file of the corresponding profile.
   */
  protected abstract File getFile();

  /**
   * @return The name of the profile group class.
   */
  protected abstract String getClassTitle();

  /**
   * Compares this AbstractProfileModel with the given other one.
   * @param model AbstractProfileModel to be compared with this one.
   * @return <code>true</code> if the given model references to the same file, which this model do.
   */
  public boolean equals(AbstractProfileModel model)
  {
    if(model == this)
    {
      return true;
    }
    if(model == null)
    {
      return false;
    }
    File file = model.getFile();
    return file.equals(getFile());
  }

  /**
   * @see de.ralvimex.dotgain.ProfileModel#isStandard()
   */
  public boolean isStandard()
  {
    // A model without a parent is never the standard model.
    ProfileGroup ourParent = getParent();
    if(ourParent == null)
    {
      return false;
    }
    return ourParent.isStandardModel(this);
  }

  /**
   * Searches this model in the halftone configuration files to find out which
   * profile uses this profile.
   * @return The name of the file, which uses the model,
   *         <code>null</code> if no file uses this model.
   */
  public String usedBy()
  {
    // Returns the first halftone configuration file whose text contains this profile's path.
    // Returns null if the path cannot be resolved or listFiles() gives null because the directory
    // is missing or unreadable.
    String halftonedir = ArtCom.getCustomPath()
                       + IACConstants.FSEP + "psfrontend"
                       + IACConstants.FSEP + "halftone";
    String myDir;
    try
    {
      myDir = getFile().getCanonicalPath();
      // Any canonical path containing "Standard", including in the directory part, is searched by
      // file name alone.
      if(myDir.indexOf("Standard") >= 0)
      {
        myDir = getFile().getName();
      }
      // This runs after the "Standard" rule, so a standard .properties file is also replaced by
      // its parent directory path.
      if(myDir.endsWith(".properties"))
      {
        // must be a print profile model, exchange model filename with parent filename
        myDir = getFile().getParentFile().getCanonicalPath();
      }
    }
    catch (IOException e)
    {
      // if we cannot determine the filename, we drop out here with the unknown state
      return null;
    }

    File dir = new File(halftonedir);
    File[] files = dir.listFiles();
    if(files != null)
    {
      // The first match in listFiles() order wins, and that order is not specified.
      for (int i = 0; i < files.length; i++)
      {
        if(ACFile.fileContainsString(files[i], myDir))
        {
          return files[i].getName();
        }
      }
    }
    return null;
  }

  /**
   * Returns a color icon for the current profile model.
   * @return The corresponding icon.
   * @see de.ralvimex.dotgain.ProfileModel#getIcon()
   */
  public ImageIcon getIcon()
  {
    // The PrintProfileModel test comes first, and getColor() uses the same order so icon and color
    // stay matched: free curve yellow, other print profiles red, plate group open, everything else
    // blue.
    if(this instanceof PrintProfileModel)
    {
      PrintProfileModel plate = (PrintProfileModel)this;
      if(plate.isFreeCurve())
      {
        return yellow;
      }
      return red;
    }
    if(this instanceof PlateProfileGroup)
    {
      return open;
    }
    return blue;
  }

  /**
   * @return Corresponding color to the icon color.
   */
  public Color getColor()
  {
    if(this instanceof PrintProfileModel)
    {
      PrintProfileModel plate = (PrintProfileModel)this;
      if(plate.isFreeCurve())
      {
        return new Color(175, 167, 124);
      }
      return new Color(200, 155, 155);
    }
    if(this instanceof PlateProfileGroup)
    {
      return Color.gray;
    }
    return new Color(145, 145, 180);
  }

  /**
   * @return Returns the hash-code to the associated files hash-code, so we have a very fast
   *         implementation for the models.
   */
  public int hashCode()
  {
    // Derived from the file, like equals(AbstractProfileModel), so models for the same file share
    // a hash code.
    return getFile().hashCode();
  }

  /**
   * If there are any data models inside the file system, which need to be updated
   * to the new version (e.g. in case of adding new data members in the model).
   * @return <code>true</code> if the model's file system needs to be updated.
   */
  public abstract boolean needsVersionUpdate();

  /**
   * @return The default master-setting for a curve-model, <code>0</code> by default.
   */
  protected int getDefaultMaster()
  {
    // Subclasses override this to change the master used for new curves and when parsing.
    return CurveModel.MEASURED;
  }

  /**
   * Collects all models of the tree.
   * 
   * @param profileClass Class to determine the corresponding model tree.
   * @return The <code>List</code>containing all models of the corresponding tree.
   */
  public List getAllProfiles(Class profileClass)
  {
    // if the parent is not null, the hierarchy goes on upwards
    if(parent != null)
    {
      return parent.getAllProfiles(profileClass);
    }
    // Reached only at the root. Only a root that is a ProfileGroup collects profiles; any other
    // root yields an empty list. The local variable below shadows the parent field.
    List result = new LinkedList();
    if(this instanceof ProfileGroup)
    {
      ProfileGroup parent = (ProfileGroup)this;
      parent.addProfilesRecursive(result, profileClass);
    }
    return result;
  }

  /**
   * Collect the models of the tree between the calling model and all following parents.
   * 
   * @param profileClass Type of profile to be fetched.
   * @return The <code>List</code>containing all the models. These are either profiles,
   *         which have this model as parent or less.
   */
  public List getMyProfilesOnly(Class profileClass)
  {
    // profileClass is only passed upward. The first ProfileGroup reached answers with
    // fetchProfilesList(), ignoring the class. With no group in the chain, the empty list is
    // returned.
    List result = new LinkedList();
    // we are the lowest profile group
    if((this instanceof ProfileGroup))
    {
      ProfileGroup me = (ProfileGroup)this;
      return me.fetchProfilesList();
    }
    // go up the chain
    if(parent != null)
    {
      return parent.getMyProfilesOnly(profileClass);
    }
    return result;
  }
  
  /**
   * Checks wether a file is newer.
   * @param fileDate The date of a file.
   * @return <code>true</code> if the modification date of the model is after the given file date.
   */
  public boolean isNewer(Date fileDate)
  {
    // The test is strictly after, so an equal date gives false. A null fileDate throws
    // NullPointerException.
    return modificationDate.after(fileDate);
  }

  /**
   * Returns a message from the message catalogue for the given key.
   * @param key The localization key.
   * @return The localized message.
   */
  protected static String getMessage(String key)
  {
    return msgCat_m.getMessage("ProfileModel." + key);
  }

  /**
   * Returns the localized messages String for the given key. Argument
   * {0} in the String will be replaced with the corresponding object in the array.
   * @param key The localization key.
   * @param args The arguments as Objects and their bounds string-representation in the message.
   * @return The localized message.
   */
  protected static String getMessage(String key, Object[] args)
  {
    return msgCat_m.getMessage("ProfileModel." + key, args);
  }

  /**
   * The profile name is passed as message argument {0}.
   */
  public void handleException(String key, Exception e)
  {
    ErrorManager.showError(getMessage(key, new String[]{getName()}),
                           ErrorManager.FATAL_NOEXIT,
                           e);
  }

  public void fatalException(String key, Exception e)
  {
    ErrorManager.showError(getMessage(key, new String[]{getName()}),
                           ErrorManager.FATAL_EXIT,
                           e);
  }
  
  /**
   * @return A Dialog capable of modifying this profile.
   */
  public ProfileEditor getEditor()
  {
    return new DefaultProfileEditor(this);
  }
}

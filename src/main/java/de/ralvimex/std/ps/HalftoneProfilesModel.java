package de.ralvimex.std.ps;

import de.ralvimex.artripx.ArtRipXProfile;
import de.ralvimex.artripx.FileNameSet;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.gui.UserPrefs;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.util.ACStringBuilder;
import de.ralvimex.std.util.XMLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The HalftoneProfilesModel is a collection of models (halftones) that you can select
 * in the GUI.  The halftones are read in from a directory containing them.
 * There is one instance per directory.
 * <div class="fwk-comment"> Short Description</div>
 * <ul>
 *   <li>Maintains HalftoneModels as PostScript files (@see PSParser) in a directory.
 * The names of the user defined models are written to a list file next to that directory.
 * </li>
 * </ul>
 * <div class="fwk-comment"> General Remarks</div>
 * <ul>
 *   <li>The halftone models are the elements in the GUI that are used for halftoning.
 * </li>
 * </ul>
 */
public class HalftoneProfilesModel extends Observable implements Observer, IACConstants {
    /** preference variable to expose standard halftones in the halftone manager GUI. */
    private static final String USERPREFS_EXPOSE_STANDARDS = "exposeStandards";
    /** the directory reference. */    private File dir;
    /**
     * The file listing the user defined halftones.
     * It is created from the directory on first use.
     */
    private File halftoneList = null;
    /** All models by name, including the standard and extended ones. */
    private TreeMap models = new TreeMap(new NameComparator());
    /** Flag, defining if the standard models should be part of the gui list. */
    private boolean exposeStandards = true;
    /** overrides the variable models for the GUI.  The standards are filtered here. */
    private TreeMap userDefinedModels = new TreeMap(new NameComparator());
    /** The place where the fixed halftone screens are located. */
    private static final File FIXEDHALFTONEDIR = new File(ArtCom.getBitslibPath() + FSEP + "postscript" + FSEP
                + "level3" + FSEP + "PSInitFiles" + FSEP + "halftones");
    /** The place where the extended Halftone screens are located. */
    private static final File EXTENDEDHALFTONEDIR = new File(ArtCom.getScreensPath() + FSEP + "halftones");
    /** rights for creating the directory containing the halftoneModels. (we want the world to be able to read/write) */
    private static final String DIRPERMS = "777";
    /** rights for creating the individual halftoneModel files. */
    private static final String FILEPERMS = "666";
    /** The standard halftone name, that is visible in the HalftoneManager's GUI. */
    public static final String STANDARD = "Standard";
    /** name of a screen for class1 paper. */    public static final String PAPERCLASS1 = "PaperClass1";
    /** name of a screen for class3 paper. */    public static final String PAPERCLASS3 = "PaperClass3";
    /** name of a screen for newspaper. */       public static final String NEWSPAPER1 = "NewsPaper1";
    /** name of a screen for newspaper. */       public static final String NEWSPAPER2 = "NewsPaper2";

    // ~ the singleton

    /** the singleton cache. */  private static Hashtable halftoneProfileModels = new Hashtable();
    /** the standard screens. */
    private static Hashtable standardProfileModels;
    /** the extended screens. */
    private static Hashtable extendedProfileModels;

    /** @return only one (a singleton) instance for each different dir */
    public static HalftoneProfilesModel getInstance(File dir) throws IOException, ParseException {
        // The cache is keyed by the File as passed in, so two spellings of one directory get two
        // separate instances.
        HalftoneProfilesModel result = (HalftoneProfilesModel) halftoneProfileModels.get(dir);
        if (result == null) {
            result = new HalftoneProfilesModel(dir);
            halftoneProfileModels.put(dir, result);
        }
        return result;
    }

    /**
     * Construct by adding names from a list of existing file names in a file system directory.
     * @param dir The directory to read from.  (The directory must be readable.)
     */
    private HalftoneProfilesModel(File dir) throws IOException, ParseException {
        // Must run first: it fills the shared standard and extended tables that getFileName and
        // the loop below read, and puts those screens into models.
        this.ensureStandardScreens();
        if (! dir.exists()) {
            // Only when the directory does not exist yet: one trailing slash is dropped, e.g.
            // "/x/halftones/" becomes "/x/halftones".
            if (dir.toString().endsWith("/")) {
                String dirAsString = dir.toString();
                dir = new File(dirAsString.substring(0, dirAsString.length() - 1));
            }
            ACFile dirAsACFile = new ACFile(dir);
            if (! dirAsACFile.mkDirRecursive()) {
                throw new IllegalArgumentException("Configuration Error: Can not create halftone directory");
            }
            // Permissions are set only on a directory created here; an existing directory is left
            // as it is.
            ACFile.chmod(dir.getPath(), DIRPERMS);
        }
        if (! dir.isDirectory()) {
            throw new IllegalArgumentException(dir + " must be a directory");
        }
        this.dir = dir;
        // File.list returns null when the directory cannot be listed.
        String[] list = dir.list(new ArtCom.FilenameFilterNoApple());
        if (list == null) {
            throw new IllegalArgumentException(dir + " must be readable");
        }
        for (int i = 0; i < list.length; i++) {
            try {
                // A file whose name matches a standard or extended screen is read from that
                // screen's directory, not from this one.
                HalftoneModelType5 currentModel = readModel(getFileName(list[i]));
                currentModel.setModelName(list[i]);
                // Every entry of this directory goes into userDefinedModels, but only names that
                // are not standard screens go into models.
                userDefinedModels.put(list[i], currentModel);
                if (! standardProfileModels.containsKey(list[i])) {
                    models.put(list[i], currentModel);
                    currentModel.addObserver(this); // and we need to inform about changes
                }
            } catch (ParseException e) {
                System.out.println(e.toString());
            }
        }
        // containsName goes through getModels, and exposeStandards is still true here, so a
        // standard screen named "Standard" counts and no user file is created for it.
        if (! this.containsName(STANDARD)) {
            addModel(STANDARD, new HalftoneModelType5());
        }
        // The preference is read only after the "Standard" check, so that check always sees the
        // unfiltered set.
        this.exposeStandards = UserPrefs.getBoolean(getClass(), USERPREFS_EXPOSE_STANDARDS);
        updateUserHalftoneListOnDisk();
    }

    /**
     * Lookup order is standard directory, then extended directory, then this directory; a name
     * found in several resolves to the first.
     */
    private String getFileName(String name) {
        if (standardProfileModels.containsKey(name)) {
           // standard screens
           return FIXEDHALFTONEDIR + FSEP + name;
        } else if (extendedProfileModels != null && extendedProfileModels.containsKey(name)) {
           // extended screens
           return EXTENDEDHALFTONEDIR + FSEP + name;
        } else { // user defined screens
          return this.dir.getPath() + FSEP + name;
        }
    }

    /** Convenience method to add all necessary file names to the argument */
    public void addFileNames(FileNameSet fileNameSet, String name) {
        fileNameSet.addFileName(getFileName(name));
    }

    /** reading a serialized halftoneModel from a file. */
    private HalftoneModelType5 readModel(String fileName) throws IOException, ParseException {
        File f = new File(fileName);
        // Directories and unreadable files raise ParseException, which the constructor loop skips,
        // but which aborts loading of standard and extended screens.
        if (f.isDirectory() || !f.canRead()) {
            throw new ParseException("Halftone file is a directory or cannot be read: '" + fileName + "'", -1);
        }
        PSParser parser = new PSParser(fileName, "ISO8859_1");
        PSObject o;
        o = parser.parseObject();
        // Before failing, every remaining object in the file is reported one by one.
        if (! (o instanceof PSDict)) {
            PSObject next;
            while ((next = parser.parseObject()) != null) {
                ErrorManager.showError("This was found in a corrupted halftone dict: "+next, ErrorManager.WARNING);
            }
            throw new ParseException("Syntax Error: Halftone File is not a dict."
                + " Filename: " + fileName
                + " Object:" + o, -1);
        }
        parser.close();
        return new HalftoneModelType5((PSDict) o);
    } //readModel

    /** @return The number of filtered models (if standard are filtered). */
    public synchronized int size() {
        return getModels().size();
    }
    /** The requested models may be filterd depending on the exposeStandard flag. */
    public synchronized int getIndexOf(String name) {
        // Counts the names that sort before this name in the filtered map, so it matches
        // getName(i); an absent name yields its insertion position.
        return getModels().headMap(name).size();
    }
    /** @return The element with the given index.  */
    public synchronized String getName(int i) {
        // Copies all keys on every call, so loops over size() cost quadratic time.
        return (String) getModels().keySet().toArray()[i];
    }
    /** @see #getName(int) */
    public synchronized HalftoneModelType5 getModel(int i) {
        return getModel(getName(i));
    }
    /** @return Element with the given name, or null if it does not exist. */
    public synchronized HalftoneModelType5 getModel(String name) {
        HalftoneModelType5 result;
        result = (HalftoneModelType5) getModels().get(name);
        // Falls back to the full map, so a model hidden by the filter is still found by name.
        if (result == null) {
            // caller requested model even though it is filtered.
            result = (HalftoneModelType5) models.get(name);
        }
        return result;
    }
    /** @return true if the set of models contains a model with the given name. */
    public synchronized boolean containsName(String name) {
        return getModels().containsKey(name);
    }

    /** @return true if the set of models contains the given model. */
    public synchronized boolean containsModel(MultiColorHalftoneModel model) {
        return models.containsValue(model);
    }

    /**
     * Adds the model to the set of models.
     * If a model with the same name is existing it will be replaced with the given model.
     * The profile file is written to disk.
     */
    public synchronized void addModel(String name, HalftoneModelType5 model) throws IOException {
        if (models.containsKey(name) && ((HalftoneModelType5) models.get(name)).isReadOnly()) {
            ErrorManager.showError("Trying to replace StandardModel", ErrorManager.FATAL_EXIT);
            return;
        }
        // Writes to a temporary file and then moves it, so the target is replaced only by a
        // complete file.
        ACFile temporaryFile = new ACFile(ArtCom.getTempFile("halftone", model, false));
        FileWriter fw = new FileWriter(temporaryFile);
        // This static switch affects all PSObject output until it is reset after the write.
        PSObject.setRestrictedSyntax(true);
        fw.write(model.getAsDict(false).toString());
        PSObject.setRestrictedSyntax(false);
        fw.close();
        temporaryFile.moveTo(new File(getFileName(name)));
        ACFile.chmod(getFileName(name), FILEPERMS);
        // The maps and observer are updated only after the file is in place; an IOException
        // earlier leaves them unchanged.
        models.put(name, model);
        userDefinedModels.put(name, model);
        model.setModelName(name);
        // Observable ignores an observer that is already registered, so repeated calls from update
        // add no duplicates.
        model.addObserver(this);
        setChanged();
        notifyObservers(this);
        updateUserHalftoneListOnDisk();
    } // addModel

    /** removes the element with the given index, and deletes the corresponding file of the element. */
    public synchronized void removeModel(int i) throws IOException {
        removeModel(getName(i));
    }

    /** removes the element with the given name, and deletes the corresponding file of the element. */
    public synchronized void removeModel(String name) throws IOException {
        HalftoneModelType5 ht5 = getModel(name);
        // Read-only standard and extended screens are kept without notice; nothing is deleted.
        if (ht5.isReadOnly()) return;
        ht5.stopObserving();
        ht5.deleteObserver(this);
        new File(getFileName(name)).delete();
        models.remove(name);
        userDefinedModels.remove(name);
        setChanged();
        notifyObservers(this);
        updateUserHalftoneListOnDisk();
    }

    /** This is invoked when one of my models has changed. */
    @Override
    public void update (Observable o, Object arg) {
        // A change to a writable model rewrites its file under its current name through addModel.
        if (o instanceof HalftoneModelType5) {
            HalftoneModelType5 model = (HalftoneModelType5) o;
            if (! models.containsValue(model)) {
                // A notification from a model not held in models is treated as an internal
                // inconsistency.
                throw new RuntimeException("halftone not in profiles model"+model);
            }
            for (int i = 0; i < this.size(); i++) {
                HalftoneModelType5 candidate = this.getModel(i);
                if (candidate == model) {
                    try {
                        if (! model.isReadOnly()) {
                            addModel(getName(i), model);
                        }
                    }
                    catch (IOException ioe) {
                        ErrorManager.showError("can not update halftone", ErrorManager.FATAL_NOEXIT, ioe);
                    }
                }
            }
        }
    }

    /** Adds the models that come with every artcom installation.  If there are any in the directory with screens,
     * they are added as well.  order: 1. standard screens. 2. extended. */
    private void ensureStandardScreens() throws IOException, ParseException {
        //
        // adding standard models
        //
        if (standardProfileModels == null) {
            // The static tables are filled once per JVM and shared by all instances; the
            // registration below runs for every instance.
            standardProfileModels = new Hashtable();
            // A missing fixed directory is fatal, while the extended directory is optional.
            if ((! FIXEDHALFTONEDIR.isDirectory()) || (! FIXEDHALFTONEDIR.canRead())) {
                // this is an unrecoverable inconsistency in the installation
                throw new IOException("can not read: " + FIXEDHALFTONEDIR);
            }
            String[] halftoneNames = FIXEDHALFTONEDIR.list(new ArtCom.FilenameFilterNoApple());
            for (int i = 0; i < halftoneNames.length; i++) {
                String halftoneName = halftoneNames[i];
                File halftoneFile = new File(FIXEDHALFTONEDIR, halftoneName);
                HalftoneModelType5 ht5 = readModel(halftoneFile.getPath());
                // Read-only, so removeModel and update never delete or rewrite these files.
                ht5.setReadOnly(true);
                ht5.setModelName(halftoneName);
                standardProfileModels.put(halftoneName, ht5);
            }
        }
        //
        // adding extended models
        //
        if (extendedProfileModels == null
                            && EXTENDEDHALFTONEDIR.isDirectory()
                            && EXTENDEDHALFTONEDIR.canRead()) {
            // While the extended directory is missing, this check is retried for each new
            // instance.
            extendedProfileModels = new Hashtable();
            String[] halftoneNames = EXTENDEDHALFTONEDIR.list(new ArtCom.FilenameFilterNoApple());
            for (int i = 0; i < halftoneNames.length; i++) {
                String halftoneName = halftoneNames[i];
                File halftoneFile = new File(EXTENDEDHALFTONEDIR, halftoneName);
                HalftoneModelType5 ht5 = readModel(halftoneFile.getPath());
                ht5.setReadOnly(true);
                ht5.setModelName(halftoneName);
                extendedProfileModels.put(halftoneName, ht5);
            }
        }
        //
        // registering the standard and extended models.
        //
        Enumeration standardModelKeys = standardProfileModels.keys();
        // The same model objects are shared by every instance, and each instance observes them.
        while (standardModelKeys.hasMoreElements()) { // add all standard models
            String key = (String) standardModelKeys.nextElement();
            models.put(key, standardProfileModels.get(key));
            getModel(key).addObserver(this);
        }
        if (extendedProfileModels != null) { // if any, add all extended models
            Enumeration extendedModelKeys = extendedProfileModels.keys();
            while (extendedModelKeys.hasMoreElements()) {
                String key = (String) extendedModelKeys.nextElement();
                // Registered after the standard screens, so an extended screen with a standard
                // name replaces it in models.
                models.put(key, extendedProfileModels.get(key));
                getModel(key).addObserver(this);
            }
        }
    }

    private TreeMap getModels() {
        // When false, only this directory's files are exposed, including "Standard", but no fixed
        // or extended screens.
        if (exposeStandards) {
            return models;
        }
        return userDefinedModels;
    }

    /**
     * Simple Compare class, sorting 'Standard' first and
     * the other names alphabetically.
     */
    private class NameComparator implements Comparator {

        /**
         * "Standard" sorts before every other name; other names use String.compareTo, so uppercase
         * comes before lowercase, e.g. Standard, Alpha, beta.
         */
        @Override
        public int  compare (Object o1, Object o2) {
            if (o1 instanceof String) {
                if (o2 instanceof String) {
                    String s1 = (String) o1;
                    String s2 = (String) o2;
                    if (s1.equals(STANDARD) && ! s1.equals(s2)) {
                        return -1;
                    }
                    if (s2.equals(STANDARD) && ! s2.equals(s1)) {
                        return 1;
                    }
                    return s1.compareTo(s2);
                }
            }
            return 0;
        }
    }

    /** for debugging. */
    private void toHTML() throws IOException {
        Document doc = XMLUtils.createDocument("HTML");
        Element body = XMLUtils.addElement(doc, "BODY");
        Element ul = XMLUtils.addElement(body, "UL");
        for (int i = 0; i < size(); i++) {
            Element li = XMLUtils.addElement(ul, "li");
            String name = getName(i);
            XMLUtils.addText(li, name);
                HalftoneModelType5 model = getModel(i);
                Element ul2 = XMLUtils.addElement(li, "UL");
                for (int j = 0; j < model.getSize(); j++) {
                    Element li2 = XMLUtils.addElement(ul2, "li");
                    String name2 = model.getName(j);
                    XMLUtils.addText(li2, name2);
                    SingleColorHalftoneModel model2 = model.get(j);
                    if (model2 instanceof HalftoneModelType1) {
                        HalftoneModelType1 type1 = (HalftoneModelType1) model2;
                        XMLUtils.addText(li2, " Winkel: "+type1.getAngle()+" ");
                        XMLUtils.addText(li2, " Frequenz: "+type1.getFrequency()+" ");
                    }
                    if (model2 instanceof HalftoneModelType6) {
                        HalftoneModelType6 type6 = (HalftoneModelType6) model2;
                        try {
                            // An unparsable angle is skipped, so the entry shows only the
                            // frequency.
                            XMLUtils.addText(li2, " Winkel: "+type6.getAngle()+" ");
                        } catch (NumberFormatException numberformatexception) {
                        }
                        XMLUtils.addText(li2, " Frequenz: "+type6.getFrequency() + " ");
                    }
                }

        }
        XMLUtils.saveDocument(doc, new FileOutputStream(ArtCom.getTempDirPath() + FSEP + "ArtComScreens.html"), "ISO-8859-1");
    }

    /**
     * @return true if standard models are part of this models.
     */
    public boolean isExposeStandards() {
        return exposeStandards;
    }

    /** Filters the profile list presented in the GUI; the setting is stored in the user preferences.
     * @param exposeStandards The exposeStandards to set.
     */
    public void setExposeStandards(boolean exposeStandards) {
        // Observers are notified because indices from getName(i) change meaning when the filter
        // changes.
        this.exposeStandards = exposeStandards;
        UserPrefs.set(getClass(), USERPREFS_EXPOSE_STANDARDS, exposeStandards);
        setChanged();
        notifyObservers(this);
    }

    /** for easy dumping during debugging. */
    @Override
    public String toString() {
        ACStringBuilder result = new ACStringBuilder();
        for (int i=0; i<size(); i++) {
            result.append(getModel(i).getModelName());
            if (i < (size() - 1)) {
                    result.append(", ");
            }
        } // for
        return result.toString();
    } // toString

    /**
     * Writes the names of the user defined halftones to the list file next to the
     * halftone directory, if the directory is newer than the list.
     * We can not use getModels(), because it is filtered for the gui; we want
     * all.
     *
     * @throws IOException if  halftones list can not be created
     */
    private void updateUserHalftoneListOnDisk() throws IOException {
        if (halftoneList == null) {
            // The list sits next to the directory, e.g. /data/halftones gives /data/halftones.lst.
            halftoneList = new File(dir.getAbsoluteFile() +".lst");
        }
        // A missing list file has lastModified 0, so it is always written; otherwise it is
        // rewritten only when the directory is newer.
        if (halftoneList.lastModified() < dir.lastModified()) {
            // The temporary file is created in the list's own directory, so renameTo does not
            // cross directories.
            File temp = ArtCom.getTempFile(null, this, false, dir.getParent());
            FileOutputStream fos = new FileOutputStream(temp);
            Object[] names = userDefinedModels.keySet().toArray();
            for (int i = 0; i < names.length; i++) {
                String name = (String) names[i];
                if (! name.equals(STANDARD)) {
                    HalftoneModelType5 model = getModel(name);
                    // "Standard" is never listed, and a name is listed only when
                    // ensureThresholdFiles returns true.
                    if ((model != null && model.ensureThresholdFiles()) ) {
                        // getBytes uses the platform default charset.
                        fos.write(name.getBytes());
                        fos.write('\n');
                    }
                }
            }

            fos.close();
            if (! temp.renameTo(halftoneList)) {
                throw new IOException("Failed to rename " + temp + " to " + halftoneList);
            }
        }
    }

    /**
     * a commandline interface to the halftone sets.
     * uses -listAll and -listUserDefined.
     */
    public static void main(String[] args) {
       // With no arguments the usage is printed; an unknown option only sets exit code 1.
       boolean error = (args.length == 0);
       boolean showUsage = error;
       try {
         for (int i = 0; i < args.length; i++) {
           if ((! args[i].equals("-listAll")) && (! args[i].equals("-listUserDefined"))) {
             System.err.println("Unknown option '" + args[i] + "'");
             error = true;
           } else {
              HalftoneProfilesModel hpm = ArtRipXProfile.loadHalftoneProfileModel();
              // -listUserDefined turns the filter off, so only this directory's files are printed.
              hpm.setExposeStandards(args[i].equals("-listAll"));
              int l = hpm.size();
              for (int j = 0; j < l; j++) {
                 String name = hpm.getName(j);
                 if (! name.equals(STANDARD)) {
                    System.out.println(name);
                 }
              }

           }
        }
       } catch (Exception e) {
         System.err.println(e);
         error = true;
       }
       if (showUsage) {
         System.out.println("This is a simple command line interface to the halftone sets,");
         System.out.println("which are usually managed using the HalftoneManager.");
         System.out.println("");
         System.out.println("startJava de.ralvimex.std.ps.HalftoneProfilesModel [<options>]");
         System.out.println("");
         System.out.println("Options:");
         System.out.println("-listAll          Lists all available halftone models except 'Standard'.");
         System.out.println("-listUserDefined  Lists all the halftone models defined by the user,");
         System.out.println("                  excluding all pre defined models and 'Standard'");
      }
      System.exit(error ? 1 : 0);
   } // main
}

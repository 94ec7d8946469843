package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.IACConstants;
import de.ralvimex.std.io.ACFile;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Observable;
import java.util.TreeMap;

/**
 * Models the repository of available PreflightRules. (Supports the PDFRulesetionComboBoxModel).
 * The PreflightRuleselectionsModel is a set of available PreflightRuleselection filenames. The
 * filenames are read when the model is created.
 */
public class PDFRuleselectionModel extends Observable implements IACConstants {

    public static void main(String[] args) {}
  /**
   * Fileextension for preflight rule files, also called rule selection
   */
  public static final String FILE_EXTENSION = ".ruleselection";

  /**
   * Directory permissions
   *
   * */
  private final static String DIRPERMS = "777";

  // List of PreflightRuleselectionModel instances.
  static private Hashtable preflightRuleselectionsModels = new Hashtable();

    /**
     *  Factory method.
     *
     */
    static public PDFRuleselectionModel getInstance(File dir) throws IOException, ParseException {
        // Instances are cached per File, compared with File.equals, so two spellings of one
        // directory (a relative and an absolute path) get separate models.
        if (preflightRuleselectionsModels.get(dir) != null) {
            return (PDFRuleselectionModel)preflightRuleselectionsModels.get(dir);
        }
        // Create a new one.
        PDFRuleselectionModel result = new PDFRuleselectionModel(dir);
        preflightRuleselectionsModels.put(dir, result);
        return result;
    }

    private File dir;
    private TreeMap models;

    /**
     * Constructor. Paramater dir specifies which directory contains .ruleselection files.
     * Lists those files and removes the .ruleselection extension to create a list of available rulefiles.
     */
    private PDFRuleselectionModel(File dir) throws IOException, ParseException {
        // Keys are file names with the extension and values the names without it, e.g.
        // "b.ruleselection" maps to "b". The map is sorted by key, so index 0 is the
        // alphabetically first file.
        models = new TreeMap(new NameComparator());
        if (! dir.exists()) {

            // Strip a trailing slash before creating the directory.
            if (dir.toString().endsWith("/")) {
                String dirAsString = dir.toString();
                dir = new File(dirAsString.substring(0, dirAsString.length()-1));
            }

            // Create the directory.
            ACFile dirAsACFile = new ACFile(dir);
            // A missing directory is created together with its parents and then opened to everyone
            // via DIRPERMS.
            if(! dirAsACFile.mkDirRecursive()) {
                throw new IllegalArgumentException("Configuration Error: Can not create preflight directory");
            } else {
                // Make sure everybody may access the directory
                ACFile.chmod(dir.getPath(), DIRPERMS);
            }
        }
        // This also rejects a path that exists as a regular file.
        if (! dir.isDirectory()) {
            throw new IllegalArgumentException(dir + " must be a directory");
        }
        this.dir = dir;
        String[] list = dir.list();
        // File.list returns null when the directory cannot be read.
        if (list == null) {
            throw new IllegalArgumentException(dir + " must be readable");
        }
        String name;
        for (int i = 0; i <list.length; i++) {
            String dsn = list[i];
            // Other files are ignored. The directory is listed only here, so files added later are
            // not seen.
            if (dsn.endsWith(FILE_EXTENSION)) {
              name = removeExtension(list[i]);
              models.put(list[i], name);
            }
        }
    }
    /**
     * Compares two filenames.
     */
    private class NameComparator implements Comparator {
        public int compare(Object o1, Object o2) {
              if (! (o1 instanceof String)) {
                  return 0;
              }
              if (! (o1 instanceof String)) {
                  return 0;
              }
              String s1 = (String)o1;
              String s2 = (String)o2;
              return s1.compareTo(s2);
        }
     }

    /**
     * Returns the filename for name inside the directory.
     */
    public String getFileName(String name) {
        // name is expected without the extension: "a" becomes dir + FSEP + "a.ruleselection".
        return dir.getPath() + FSEP + name + FILE_EXTENSION;
    }

    /**
     * Removes the .ruleselection extension from a filename.
     */
    private String removeExtension(String filename) {
        String extension;
        if (filename.endsWith(FILE_EXTENSION)) {
            extension = FILE_EXTENSION;
           filename = filename.substring(0, filename.length() - extension.length());
        }
        return filename;
    }


    /**
     * Read and provide access to loaded model by filename
     */
    synchronized public String getModel(String name) {
        // Looks up by the full file name key and returns the name without the extension.
        return (String)getModels().get(name);
    }
    /**
     * Read and provide access to loaded model by index.
     */
    synchronized public String getModel(int i) {
        return getModel(getName(i));
    }
    /**
     * Read and provide access to all loaded models.
     */
    private TreeMap getModels() {
        return models;
    }
    /**
     * Returns number of loaded models.
     */
    synchronized public int size() {
        return getModels().size();
    }
    /**
     * Read and provide access to loaded name by index.
     */
    synchronized public String getName(int i) {
        // Builds a new array on every call; i must lie in 0..size()-1.
        return (String)getModels().keySet().toArray()[i];
    }

    /**
     * Remove model.
     */
    synchronized public void removeModel(int i) throws IOException {
        removeModel(getModel(i));
    }
    /**
     * Remove model.
     */
    synchronized public void removeModel(String name) throws IOException {
        new File(getFileName(name)).delete();
        // Observers are notified only after both the file and the map entry are gone.
        models.remove(name + FILE_EXTENSION);
        setChanged();
        notifyObservers(this);
    }
    /**
     * Determines whether model is one of the loaded models.
     */
    synchronized public boolean containsModel(String model) {
        // Compares against the names without the extension.
        return models.containsValue(model);
    }
    /**
     * Determines whether gthere is a model stored for name.
     */
    synchronized public boolean containsName(String name) {
        return getModels().containsKey(name+FILE_EXTENSION);
    }
    /**
     * Adds a new model to the loaded models. This model is only loaded - it won't be saved automatically.
     */
    synchronized public void addModel(String dsn, String name) {
        // dsn becomes the key, so it must end in FILE_EXTENSION for containsName and
        // removeModel(String) to find it. Nothing is written to disk.
        models.put(dsn, name);
        // notify observers
        setChanged();
        notifyObservers(this);
    }

}

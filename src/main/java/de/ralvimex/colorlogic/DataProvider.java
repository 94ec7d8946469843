/*
 * Holds the program's tagger presets in memory, keyed by name, and loads them from and saves them
 * to one config file whose path is given at construction. It also supplies localized messages, and
 * lists ICC profile file names found in fixed system and home directories. The constructor must
 * set up the message bundles before loading the file, because a missing file is reported through a
 * dialog that uses getMessage.
 */
package de.ralvimex.colorlogic;

import de.ralvimex.std.io.ConfigFileParser;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JOptionPane;

public class DataProvider {

    private boolean debug = false;

    private String dsn;

    /**
     * Maps each preset name to its Configuration, so adding a preset with an existing name
     * replaces the old one.
     */
    private HashMap taggerPresets = new HashMap();

    private ResourceBundle messages, messages_default;

    /**
     * Makes sure the "cannot write" dialog appears at most once per instance, however often saving
     * fails.
     */
    private boolean msg_already_displayed = false;

    /**
     * Creates a new DataProvider.
     */
    public DataProvider(String dsn) {

        String bundle = this.getClass().getPackage().getName() + ".ProfileTagger";
        // The English bundle is loaded first so it can stand in when no bundle exists for the
        // default locale.
        this.messages_default = ResourceBundle.getBundle(bundle, Locale.ENGLISH);
        try {
            this.messages = ResourceBundle.getBundle(bundle, Locale.getDefault());
        } catch (MissingResourceException mre) {
            this.messages = this.messages_default;
        }

        this.dsn = dsn;
        
        // Runs last because a missing file triggers a dialog built from the message bundles set
        // above.
        loadConfigFile();
    }

    public Configuration getConfig(String name) {
        return (Configuration) taggerPresets.get(name);
    }

    public boolean existConfig(String name) {
        return taggerPresets.containsKey(name);
    }

    public void addConfig(Configuration c) {
        taggerPresets.put(c.getName(), c);
    }

    public void removeConfig(String name) {
        taggerPresets.remove(name);
    }

    private void loadConfigFile() {

        File f = new File(dsn);

        if (f.exists() && f.canRead()) {

            ConfigFileParser cfp = new ConfigFileParser(f, true);
            HashMap hm = cfp.parse();
            loadHashMap(hm);

        } else {

            String msg = this.getMessage("MissingConfigFile") + "\n'" + dsn + "'";
            JOptionPane.showMessageDialog(null, msg, this.getMessage("TitleWarning"), JOptionPane.WARNING_MESSAGE);
        }

        // After construction at least one preset exists: an empty or unreadable file yields a
        // single "Custom" preset stamped with the current time.
        if (taggerPresets.isEmpty()) {
            Configuration c = new Configuration();
            c.setName("Custom");
            c.setTimestamp(  getCurrentDate() );
            taggerPresets.put(c.getName(), c);
        }
    }

    public String getCurrentDate() {
        // Month and day are not zero-padded while hours, minutes and seconds are, so the text
        // length varies.
        return (new SimpleDateFormat("yyyy-M-d HH:mm:ss")).format(new Date());
    }

    private void loadHashMap(HashMap fileMap) {
        HashMap root = (HashMap) fileMap.get("TaggerPresets");
        if ((root == null) || (root.isEmpty())) {
            return;
        }
        Set configs = root.keySet();
        Iterator it = configs.iterator();
        while (it.hasNext()) {
            // Each key under "TaggerPresets" is taken as the preset's timestamp; the preset is
            // then stored under its loaded name, so two entries with the same name leave only
            // whichever the HashMap iterates last.
            String timestamp = (String) it.next();

            HashMap config = (HashMap) root.get(timestamp);
            if (config != null && !config.isEmpty()) {
                
                Configuration c = new Configuration();
                c.setTimestamp(timestamp);
                c.loadConfiguration(config);
                
                this.taggerPresets.put(c.getName(), c);
            }
        }
    }



    public String getMessage(String key) {
        String msg = messages.getString(key);
        if (msg == null) {
            msg = messages_default.getString(key);
        }
        if (msg == null) {
            msg = "";
        } else {
            try {
                // Re-reads the text's ISO-8859-1 bytes as UTF-8, so a bundle whose file holds
                // UTF-8 but was read as Latin-1 shows non-ASCII characters correctly.
                msg = new String(msg.getBytes("ISO-8859-1"), "UTF-8");
            } catch (UnsupportedEncodingException uee) {
            }
        }
        return msg;
    }
    

    
    public Set getConfigurationsNames() {
       // Returns the map's live key view, so later add or remove calls show up in it.
       return taggerPresets.keySet(); 
    }

    /**
     * Collects bare file names, not paths, in directory order; a name found in several directories
     * appears once per directory.
     */
    public List getProfiles() {

        ArrayList list = new ArrayList();

        /* system-wide profile directories */
        list = getIccFiles(list, "/var/lib/color/icc/");

        list = getIccFiles(list, "/usr/share/color/icc/");
        
        list = getIccFiles(list, "/usr/local/share/color/icc/");
        
        /* profile directories in the user's home */
        String home = System.getProperty("user.home");
        home += "/";
        list = getIccFiles(list, home + ".local/share/icc/");

        list = getIccFiles(list, home + "Profiles/");

        return list;
    }

    private ArrayList getIccFiles(ArrayList list, String directory) {

        File dir = new File(directory);
        
        if (dir.exists() && dir.canRead()) {
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // Matches the suffix case-insensitively, so both "a.ICC" and "a.icc" are
                    // listed.
                    return name.toLowerCase().endsWith(".icc");
                    }
                };
            String[] files = dir.list(filter);
            if ((files != null) && (files.length > 0)) {
                for (int i = 0; i < files.length; i++) {
                    list.add(files[i]);
                }
            }
        }
        return list;
    }
    
    
    
    public String[] getProfileReplaceTexts() {

        String[] texts = {this.getMessage("ProfileReplace1"), this.getMessage("ProfileReplace2"),
            this.getMessage("ProfileReplace3"), this.getMessage("ProfileReplace4")};

        return texts;
    }

    public String[] getUseCases() {

        // Index 0 holds an empty string, so the named use cases start at index 1.
        String[] ucases = {
            "", "Check Fixed Output-Intent", "Check Output-Intent",
            "Remove Tagged Profiles", "Check Tagged Profiles",
            "Replace Tagged Profiles", "Change Output-Intent"};

        return ucases;
    }

    public void saveConfigurations() {

        StringBuffer sb = new StringBuffer();
        // Writes the same top-level "TaggerPresets" key that loadHashMap reads, with each preset's
        // own text between the braces.
        sb.append("TaggerPresets").append(" = ").append("\n");
        sb.append("{").append("\n");

        Collection col = this.taggerPresets.values();
        Iterator it = col.iterator();

        while (it.hasNext()) {

            Configuration c = (Configuration) it.next();
            sb.append(c.toString());
        }

        sb.append("}");

        this.saveConfigFile(sb.toString());
        trace("* saved configurations");
    }

    private void saveConfigFile(String in) {

        File f = new File(dsn);
        if (f.exists() == false) {
            try {
                // A failed create is ignored; the writability check below then decides what
                // happens.
                f.createNewFile();
            } catch (IOException ioe) {
            }
        }

        // After the first warning, later calls skip the dialog and go on to the write attempt,
        // whose IOException is only printed.
        if ((f.canWrite() == false) && (this.msg_already_displayed == false)) {

            this.msg_already_displayed = true;
            String msg = this.getMessage("CannotWriteConfigFile") + "\n'" + dsn + "'";
            JOptionPane.showMessageDialog(null, msg, this.getMessage("TitleWarning"), JOptionPane.WARNING_MESSAGE);            
            return;
        }

        try {
            java.io.FileWriter fw = new java.io.FileWriter(f);

            fw.write(in);
            fw.flush();
            fw.close();

        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    private void trace(String in) {
        // Output appears only after setDebug(true).
        if (this.debug) {
            System.out.println(in);
        }
    }
}

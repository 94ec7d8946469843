/*
 * Reads a line-based permissions listing into an ordered list of entries, lets callers look up and
 * add file entries, and writes the list back out in fixed-width columns. The constructor sorts
 * each line into a comment, a uid or gid entry, or a file entry; a file entry also reads the extra
 * lines for its further links from the same reader. getFiles maps every listed name, turned into a
 * real path through the distribution directory, to its entry. The ensure methods add an entry only
 * when that map lacks the file, and write emits the entries in list order.
 */
package de.ralvimex.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class PermsDotAll {
    // ############################################################
    // eigenschaften
    private Vector entries; // PermsDotAll.Entry = Data
    /**
     * Maps each uid entry's name to its value, and gids does the same for gid entries; a repeated
     * name keeps the last value read.
     */
    private Hashtable uids;
    private Hashtable gids;

    // ############################################################
    // konstruktoren
    public PermsDotAll(File file) throws IOException {
        // initialisieren der eigenschaften
        this.entries = new Vector();
        this.uids = new Hashtable();
        this.gids = new Hashtable();

        // lese datei zeilenweise
        BufferedReader br = new BufferedReader(new FileReader(file));
        String line = null;

        // Every non-file line becomes exactly one entry, while a file entry may consume several
        // lines, so the loop resumes after them.
        while ((line = br.readLine()) != null) {
            // A line that is blank or only whitespace is kept as a comment, so it is written back
            // unchanged.
            if ((line.startsWith("#")) || // comment (leere) zeile
                    (line.trim().length() == 0)) {
                this.entries.addElement(new Comment(line));
            } else if (line.startsWith("uid")) {
                this.entries.addElement(new UserIdEntry(line));
            } else if (line.startsWith("gid")) {
                this.entries.addElement(new GroupIdEntry(line));
            } else {
                // Any other line is taken as the first line of a file entry; a malformed line
                // throws an IOException out of the constructor, and the reader is then not closed.
                this.entries.addElement(new FileEntry(line, br));
            }
        }

        br.close();
    }

    // ############################################################
    // strukturelle method
    public void write(OutputStream os) throws IOException {
        // Closing the PrintWriter also closes the stream passed in, so a caller cannot write more
        // to it afterwards.
        PrintWriter pw = new PrintWriter(os);
        Enumeration enumeration = this.entries.elements();

        while (enumeration.hasMoreElements()) {
            Entry e = (Entry) enumeration.nextElement();
            e.write(pw);
        }

        pw.close();
    }

    // ########################################
    // class PermsDotAll.Entry
    public abstract class Entry {
        public abstract void write(PrintWriter pw) throws IOException;
    }

    // ########################################
    // class PermsDotAll.IdEntry
    public abstract class IdEntry extends Entry {
        protected String name;
        protected String value;

        /**
         * Needs at least three whitespace-separated tokens and ignores any beyond the third; for
         * example "uid bin 2" gives name "bin" and value "2".
         */
        public IdEntry(String line) throws IOException {
            StringTokenizer st = new StringTokenizer(line);
            IOException error = new IOException("malformed IDEntry");

            if (st.hasMoreTokens()) {
                st.nextToken(); // skip uid|gid
            } else {
                throw error;
            }

            if (st.hasMoreTokens()) {
                this.name = st.nextToken();
            } else {
                throw error;
            }

            if (st.hasMoreTokens()) {
                this.value = st.nextToken();
            } else {
                throw error;
            }
        }
    }

    // ########################################
    // class PermsDotAll.UserIdEntry
    public class UserIdEntry extends IdEntry {
        /**
         * Registers the parsed name and value in the enclosing object's uid map, so it must be
         * built through a PermsDotAll instance.
         */
        public UserIdEntry(String line) throws IOException {
            super(line);

            // speichere entry eigenschaften
            PermsDotAll.this.uids.put(this.name, this.value);
        }

        public void write(PrintWriter pw) throws IOException {
            // Writes three columns of eight characters each, so a name of eight or more characters
            // pushes the value right by one extra space.
            pw.println(fillUp("uid", 8) + fillUp(this.name, 8) +
                fillUp(this.value, 8));
        }
    }

    // ########################################
    // class PermsDotAll.GroupIdEntry
    public class GroupIdEntry extends IdEntry {
        public GroupIdEntry(String line) throws IOException {
            super(line);

            // speichere entry eigenschaften
            PermsDotAll.this.gids.put(this.name, this.value);
        }

        public void write(PrintWriter pw) throws IOException {
            // The name column here is sixteen wide, against eight for uid lines.
            pw.println(fillUp("gid", 8) + fillUp(this.name, 16) +
                fillUp(this.value, 8));
        }
    }

    // ########################################
    // class PermsDotAll.Comment
    public class Comment extends Entry {
        private String line;

        public Comment(String line) {
            this.line = line; // speichere zeile
        }

        /**
         * Echoes the stored line verbatim, which keeps comments and blank lines exactly as read.
         */
        public void write(PrintWriter pw) throws IOException {
            pw.println(this.line);
        }
    }

    // ########################################
    // class PermsDotAll.FileEntry
    public class FileEntry extends Entry {
        protected String perms;
        protected String owner;
        protected String group;
        protected int linkcount;
        /**
         * filenames and magic are parallel: index i holds the name and magic token of link i.
         * write reads both up to linkcount minus one, so linkcount must not exceed their size.
         */
        protected Vector filenames; // String 1:n Files (des pakets) mit link-count
        protected String pack;
        protected Vector magic;

        /**
         * The first line needs six tokens: package, permissions, owner/group, link count, name and
         * magic. Each further link takes one following line with a name and a magic token.
         */
        public FileEntry(String line, BufferedReader br) throws IOException {
            StringTokenizer st = new StringTokenizer(line);
            IOException error = new IOException("malformed FileEntry " + line);

            if (st.hasMoreTokens()) {
                // extrahiere packet
                this.pack = st.nextToken();
            } else {
                throw error;
            }

            if (st.hasMoreTokens()) {
                // extrahiere permissions
                this.perms = st.nextToken();
            } else {
                throw error;
            }

            if (st.hasMoreTokens()) {
                // extrahiere owner und gruppe
                String ownergroup = st.nextToken();
                // Splits at the first slash only, so "root/sys/x" gives owner "root" and group
                // "sys/x".
                int slash = ownergroup.indexOf("/");

                if (slash < 0) {
                    throw error;
                }

                this.owner = ownergroup.substring(0, slash);
                this.group = ownergroup.substring(slash + 1);
            } else {
                throw error;
            }

            if (st.hasMoreTokens()) {
                // extrahiere linkcount
                try {
                    this.linkcount = Integer.parseInt(st.nextToken());
                } catch (NumberFormatException nfe) {
                    throw error;
                }
            } else {
                throw error;
            }

            if (st.hasMoreTokens()) {
                // extrahiere Name
                this.filenames = new Vector();
                this.filenames.addElement(st.nextToken());
            } else {
                throw error;
            }

            if (st.hasMoreTokens()) {
                // extrahiere magic
                this.magic = new Vector();
                this.magic.addElement(st.nextToken());
            } else {
                throw error;
            }

            // hole restlichen name-token und magic-token-zeilen
            int links = this.linkcount - 1;

            // Reads linkcount minus one further lines; for a link count of 3 this reads two lines,
            // giving three names and three magic tokens.
            while (links-- != 0) {
                line = br.readLine();

                if (line == null) {
                    // The file ends inside an entry, so its link count promised more lines than
                    // exist.
                    throw new IOException("Unexpected EOF");
                }

                st = new StringTokenizer(line);

                error = new IOException("malformed FileEntry " + line);

                if (st.hasMoreTokens()) {
                    this.filenames.addElement(st.nextToken());
                } else {
                    throw error;
                }

                if (st.hasMoreTokens()) {
                    this.magic.addElement(st.nextToken());
                } else {
                    throw error;
                }
            }
        }

        public void write(PrintWriter pw) throws IOException {
            // The columns are 7, 6, 20 and 2 characters wide before the name; a longer value gets
            // one space and shifts the later columns.
            pw.println(
                fillUp(this.pack, 7) +
                fillUp(this.perms, 6) +
                fillUp(this.owner + "/" + this.group, 20) +
                fillUp(Integer.valueOf(this.linkcount).toString(), 2) +
                fillUp((String) this.filenames.elementAt(0), 43) +
                (String) this.magic.elementAt(0));

            // The 35 blank characters match 7+6+20+2, so continuation names line up under the
            // first name when no earlier field overflowed.
            for (int i = 1; i < this.linkcount; i++) {
                pw.println(fillUp("", 35) +
                    fillUp((String) this.filenames.elementAt(i), 43) +
                    (String) this.magic.elementAt(i));
            }
        }

        /**
         * Builds a single-link entry with a fixed owner and group and magic "01"; perms is left
         * null for the subclasses to set.
         */
        protected FileEntry(String pack, File file) {
            this.pack = pack;
            this.owner = "Examplecorp";
            this.group = "bits";
            this.linkcount = 1;
            this.filenames = new Vector();
            // Calls the enclosing normFilename, so the name is stored relative to the distribution
            // directory set at construction time.
            this.filenames.addElement(normFilename(file.getAbsolutePath()));
            this.magic = new Vector();
            this.magic.addElement("01");
        }

        public Vector getFileNames() {
            return this.filenames;
        }

        public void setLinkcount(int linkcount) {
            this.linkcount = linkcount;
        }

        public void setPerms(String perms) {
            this.perms = perms;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public void setPack(String pack) {
            this.pack = pack;
        }

        public int getLinkcount() {
            return this.linkcount;
        }

        public String getPerms() {
            return this.perms;
        }

        public String getOwner() {
            return this.owner;
        }

        public String getGroup() {
            return this.group;
        }

        public String getPack() {
            return this.pack;
        }
    }

    /**
     * Each of the three subclasses only fixes the permission string: "d775" for directories,
     * "f775" for executables, and "f664" for resources.
     */
    public class DirectoryEntry extends FileEntry {
        public DirectoryEntry(String pack, File file) {
            super(pack, file);
            this.perms = "d775";
        }
    }

    public class ExecutableEntry extends FileEntry {
        public ExecutableEntry(String pack, File file) {
            super(pack, file);
            this.perms = "f775";
        }
    }

    public class ResourceEntry extends FileEntry {
        public ResourceEntry(String pack, File file) {
            super(pack, file);
            this.perms = "f664";
        }
    }

    // ############################################################
    // (helper) methods
    private File artcomDistribution = new File("/bitslib/");

    public void setArtcomDistribution(File artcomDist) {
        this.artcomDistribution = artcomDist;
    }

    public File getArtcomDistribution() {
        return this.artcomDistribution;
    }

    /**
     * Turns a stored "./bitslib/" name back into a real path; with distribution "/x/bitslib",
     * "./bitslib/bin/a" becomes "/x/bitslib/bin/a". Other names pass unchanged.
     */
    private String instantiateFilename(String filename) {
        if (filename.startsWith("./bitslib/")) {
            return this.artcomDistribution.getAbsolutePath() +
            System.getProperty("file.separator") +
            filename.substring("./bitslib/".length());
        } else {
            return filename;
        }
    }

    /**
     * The inverse of instantiateFilename. With distribution "/x/bitslib", the path
     * "/x/bitslib/bin" becomes "./bitslib/bin", and paths outside it stay unchanged.
     */
    private String normFilename(String filename) {
        String acDist = this.artcomDistribution.getAbsolutePath();

        if (filename.startsWith(acDist)) {
            return "./bitslib" + filename.substring(acDist.length());
        } else {
            return filename;
        }
    }

    /**
     * Builds a fresh map on every call, so ensure and check methods see entries added since the
     * last call. Uid, gid and comment entries are skipped.
     */
    public Hashtable getFiles() { // String (filename) : FileEntry
        Hashtable result = new Hashtable();
        Enumeration enumeration = entries.elements();

        while (enumeration.hasMoreElements()) {
            Entry e = (Entry) enumeration.nextElement();

            if (e instanceof FileEntry) {
                FileEntry fe = (FileEntry) e;
                Enumeration nameEnum = fe.getFileNames().elements();

                while (nameEnum.hasMoreElements()) {
                    String filename = (String) nameEnum.nextElement();
                    // Each link name of an entry maps to the same entry; when two entries list the
                    // same name, the later one wins.
                    result.put(instantiateFilename(filename), fe);
                }
            }
        }

        return result;
    }

    // ########################################
    private boolean modified = false;

    public boolean isModified() {
        return this.modified;
    }

    /**
     * Inserts before the first file entry with the same package and permissions, keeping such
     * entries grouped; with no match the index reaches size() and the entry is appended. Either
     * way modified becomes true.
     */
    public void addEntry(FileEntry fe) {
        int index = 0;

        loop:
        for (; index < this.entries.size(); index++) {
            Entry e = (Entry) this.entries.elementAt(index);

            if (e instanceof FileEntry) {
                FileEntry currentEntry = (FileEntry) e;

                // testen aller entries wie folgt
                if ((fe.getPack().equals(currentEntry.getPack())) &&
                        (fe.getPerms().equals(currentEntry.getPerms()))) {
                    break loop;
                }
            }
        }

        this.entries.insertElementAt(fe, index);
        this.modified = true;
    }

    public void ensureDirectory(String pack, File file) {
        DirectoryEntry de = new DirectoryEntry(pack, file);

        // Compares the file's absolute path with the instantiated keys, so a name stored as
        // "./bitslib/..." still matches its real path under the distribution directory.
        if (!getFiles().containsKey(file.getAbsolutePath())) {
            addEntry(de);
        }
    }

    /**
     * The result depends only on whether the file's absolute path is listed; pack plays no part in
     * it.
     */
    public boolean checkDirectory(String pack, File file) {
        DirectoryEntry de = new DirectoryEntry(pack, file);

        return getFiles().containsKey(file.getAbsolutePath());
    }

    public void ensureExecutable(String pack, File file) {
        ExecutableEntry de = new ExecutableEntry(pack, file);

        if (!getFiles().containsKey(file.getAbsolutePath())) {
            addEntry(de);
        }
    }

    public boolean checkExecutable(String pack, File file) {
        ExecutableEntry de = new ExecutableEntry(pack, file);

        return getFiles().containsKey(file.getAbsolutePath());
    }

    public void ensureResource(String pack, File file) {
        ResourceEntry de = new ResourceEntry(pack, file);

        if (!getFiles().containsKey(file.getAbsolutePath())) {
            addEntry(de);
        }
    }

    public boolean checkResource(String pack, File file) {
        ResourceEntry de = new ResourceEntry(pack, file);
        
        return getFiles().containsKey(file.getAbsolutePath());
    }

    /**
     * Pads s with spaces to length l. If s already has l or more characters, one space is added so
     * columns stay apart; fillUp("uid", 8) gives "uid" plus five spaces.
     */
    private static String fillUp(String s, int l) {
        if (s.length() >= l) {
            return s + " ";
        }

        while (s.length() < l) {
            s += " ";
        }

        return s;
    }

    /**
     * Demonstration run: loads a listing, prints every resolved file name to standard error,
     * ensures three entries, and writes the result to a second file. Any exception is printed
     * rather than rethrown.
     */
    public static void main(String[] args) {
        try {
            PermsDotAll pda = new PermsDotAll(new File("/projects/tmp/perms.all"));

            pda.setArtcomDistribution(new File("/projects/af/bitslib/"));
            
            Hashtable files = pda.getFiles();
            Enumeration enumeration = files.keys();

            while (enumeration.hasMoreElements()) {
                String key = (String)enumeration.nextElement();
                System.err.println(key);
            }

            pda.ensureDirectory("ABASE", new File("/projects/af/bitslib/bin"));
            pda.ensureExecutable("AJAVA", new File("/projects/af/bitslib/bin/startJava"));
            pda.ensureExecutable("AJAVA", new File("/projects/af/bitslib/bin/RipJaws"));

            OutputStream os = new FileOutputStream(new File("/projects/tmp/perms2.all"));
            pda.write(os);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package de.ralvimex.std.util;

import de.ralvimex.std.io.ACFileFilter;

import java.io.File;
import java.util.Enumeration;
import java.util.Stack;


/**
 * Iterates over all files in that directory and
 * in ALL subdirectories which are accepted by the
 * ACFileFilter.
 */
public class FileEnumeration implements Enumeration {
    /**
     * internal stack for directory storage.
     */
    private Stack dirs;
    /** file filter for all elements. */
    private ACFileFilter acFilter;
    /** the next file. */
    private File nextFile;
    /** the start directory. */
    private File startDir;

    /**
     * Opens the start directory for enumeration.
     * 
     * @param startDir
     *            directory to enumerate.
     * @param filter
     *            filter for all elements of that directory.
     */
    public FileEnumeration(File startDir, ACFileFilter filter) {
        this.startDir = startDir;
        this.acFilter = filter;
        this.dirs = new Stack();
        // A start path that is not a directory leaves nextFile null, so the enumeration is empty
        // at once.
        if (startDir.isDirectory()) {
            Directory directory = new Directory(startDir);
            dirs.push(directory);
            nextFile = nextFile(filter);
        }
    }


    /**
     * Returns the next file that is accepted by the provided
     * ACFileFilter.
     * 
     * @return null, if no more file was available, or the next file.
     */
    private File nextFile(ACFileFilter filter) {
        File result;

        // The filter also sees the null that ends the walk, before the null check. Directories
        // never reach it, since nextFile() returns only non-directories.
        while (!filter.accept(result = nextFile())) {
            if (result == null) {
                return null;
            }
        }
        return result;
    }


    /**
     * returns the next File of this enumeration, ih no more files are available, the function will returns
     * null.
     * nextFile must not be called in case of returning null,
     * ever.
     * @return the next file of the enumeration, or null.
     */
    private File nextFile() {
        File currentFile;
        Directory dir;
        String[] dirList;

        while (!dirs.empty()) {

            dir = (Directory) dirs.peek();
            // Pops every exhausted directory, and any whose list() returned null, and returns null
            // once the stack is empty.
            while (dir.getList() == null || dir.getIndex() >= dir.getList().length) {
                dirs.pop();
                if (dirs.empty()) {
                    return null;
                }
                dir = (Directory) dirs.peek();
            }

            dirList = dir.getList();
            if (dirList != null) {
                currentFile = new File(dir.getDir(), dirList[dir.index++]);

                // Depth-first: a subdirectory is pushed and walked fully before its parent's
                // remaining entries.
                if (currentFile.isDirectory()) { // recursion	
                    dir = new Directory(currentFile);
                    dirs.push(dir);
                } else {
                    return currentFile;
                }
            }
        }
        return null;
    }


    public Object nextElement() {
        // Reads one file ahead, so hasMoreElements only tests the cached value. After the end this
        // keeps returning null.
        File result = nextFile;
        nextFile = nextFile(acFilter);
        return result;
    }


    /**
     * A shallow clone would share the directory stack and its indexes, so cloning is refused.
     */
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }


    public boolean hasMoreElements() {
        return nextFile != null;
    }


    public String toString() {
        return acFilter.getDescription() + " in " + startDir;
    }


    public static void main(String[] args) {
        FileEnumeration enumeration = new FileEnumeration(new File("/opt/acme/"), new ACFileFilter("pdf"));
        while (enumeration.hasMoreElements()) {
            File file = (File) enumeration.nextElement();
            System.out.println(file);
        }
    }


    /**
     * Stores all information about a directory that has been
     * enumerated by the FileEnumeration.
     */
    private class Directory {
        /**
         * Dir of the Directory.
         */
        private File dir;
        /**
         * List of all files in this directory.
         */
        private String[] list;
        /**
         * Current position in this directory.
         */
        private int index;


        /**
         * Creates a new Directory Object.
         * 
         * @param dir
         *            dir for the directory object.
         */
        public Directory(File dir) {
            this.dir = dir;
            // Null when the path cannot be listed; nextFile() then treats the directory as empty.
            this.list = dir.list();
            index = 0;
        }


        public void setDir(File dir) {
            this.dir = dir;
        }


        public void setList(String[] list) {
            this.list = list;
        }


        public void setIndex(int index) {
            this.index = index;
        }


        public File getDir() {
            return dir;
        }


        public String[] getList() {
            return list;
        }


        public int getIndex() {
            return index;
        }


        public String toString() {
            return dir.toString();
        }

    }
}

package de.ralvimex.std.pdf.objects;

/**
 * <b>PDFFileSpec</b>
 * <p>
 * A file specification, represented by a PDFDictionary with the keys
 * Type, FS, F, DOS, Mac, Unix, ID, V, EF and RF.
 */
public class PDFFileSpec extends PDFDictionary {

    /**
     * <b>default Constructor</b> <br>
     * <p>
     * <ul>
     * - creates a FileSpecDictionary containing only the Type entry<br>
     * </ul>
     */
    public PDFFileSpec() {
        // Only the default constructor adds Type /Filespec. The copying constructor keeps exactly
        // the entries it is given.
        super();
        put(PDFName.TYPE, PDFName.FILESPEC);
    }

    /**
     * <b>cast Constructor</b> <br>
     * - exemplification of PDFDict -> PDFFileSpec
     * 
     * @param pdfdict
     *            - PDFDictionary (cast)
     */
    public PDFFileSpec(PDFDictionary pdfdict) {
        super(pdfdict);
    }

    /**
     * <b>set method for FS</b> <br>
     * 
     * @param fs
     *            - PDFName
     */
    public void setFS(PDFName fs) {
        // Stored through the dictionary put. A value already owned by another container is cloned,
        // so later changes to the argument are not seen here.
        super.put(PDFName.FS, fs);
    }

    /**
     * <b>get method for FS</b> <br>
     * 
     * @return PDFName
     */
    public PDFName getFS() {
        // Returns null when the key is absent. A value of any other type makes the cast throw.
        return (PDFName) super.get(PDFName.FS);
    }

    /**
     * <b>set method for F</b> <br>
     * 
     * @param f
     *            - PDFString
     */
    public void setF(PDFString f) {
        super.put(PDFName.F, f);
    }

    /**
     * <b>get method for F</b> <br>
     * 
     * @return PDFString
     */
    public PDFString getF() {
        // References are resolved by get, so an F entry stored indirectly still comes back as its
        // string.
        return (PDFString) super.get(PDFName.F);
    }

    /**
     * <b>set method for Mac</b> <br>
     * 
     * @param mac
     *            - PDFString, in MacOS file system
     */
    public void setMac(PDFString mac) {
        super.put(PDFName.MAC, mac);
    }

    /**
     * <b>get method for Mac</b> <br>
     * 
     * @return PDFString
     */
    public PDFString getMac() {
        return (PDFString) super.get(PDFName.MAC);
    }

    /**
     * <b>set method for Dos</b> <br>
     * 
     * @param dos
     *            - PDFString, in Dos file system
     */
    public void setDos(PDFString dos) {
        super.put(PDFName.DOS, dos);
    }

    /**
     * <b>get method for Dos</b> <br>
     * 
     * @return PDFString
     */
    public PDFString getDos() {
        return (PDFString) super.get(PDFName.DOS);
    }

    /**
     * <b>set method for Unix</b> <br>
     * 
     * @param unix
     *            - PDFString, in Unix file system
     */
    public void setUnix(PDFString unix) {
        super.put(PDFName.UNIX, unix);
    }

    /**
     * <b>get method for Unix</b><br>
     * 
     * @return PDFString
     */
    public PDFString getUnix() {
        return (PDFString) super.get(PDFName.UNIX);
    }

    /**
     * <b>set method for ID</b> <br>
     * 
     * @param id
     *            - PDFArray
     */
    public void setID(PDFArray id) {
        super.put(PDFName.ID, id);
    }

    /**
     * <b>get method for ID</b> <br>
     * 
     * @return PDFArray
     */
    public PDFArray getID() {
        return (PDFArray) super.get(PDFName.ID);
    }

    /**
     * <b>set method for V</b> <br>
     * 
     * @param v
     *            - PDFBoolean
     */
    public void setV(PDFBoolean v) {
        super.put(PDFName.V, v);
    }

    /**
     * <b>get method for V</b> <br>
     * 
     * @return PDFBoolean
     */
    public PDFBoolean getV() {
        return (PDFBoolean) super.get(PDFName.V);
    }

    /**
     * <b>set method for EF</b> <br>
     * 
     * @param ef
     *            - PDFDictionary
     */
    public void setEF(PDFDictionary ef) {
        // An indirect dictionary is stored as a reference and resolved again by getEF.
        super.put(PDFName.EF, ef);
    }

    /**
     * <b>get method for EF</b> <br>
     * 
     * @return PDFDictionary
     */
    public PDFDictionary getEF() {
        return (PDFDictionary) super.get(PDFName.EF);
    }

    /**
     * <b>set method for RF</b> <br>
     * 
     * @param rf
     *            - PDFDictionary
     */
    public void setRF(PDFDictionary rf) {
        super.put(PDFName.RF, rf);
    }

    /**
     * <b>get method for RF</b> <br>
     * 
     * @return PDFDictionary
     */
    public PDFDictionary getRF() {
        return (PDFDictionary) super.get(PDFName.RF);
    }

    /**
     * <b>get method for the file name</b> <br>
     * 
     * <p>
     * <ul>
     * - tries F, then Unix, then Mac, then Dos<br>
     * - returns an empty string if none of them is present<br>
     * </ul>
     * 
     * @return a possible existing given file, in which ever filesystem representation
     * @see #getF
     * @see #getUnix
     * @see #getMac
     * @see #getDos
     */
    public String getFilename() {

        // Tries F, then Unix, then Mac, then Dos, and takes the first one present.
        PDFString fullFileName;

        fullFileName = getF();

        if (fullFileName == null) {
            fullFileName = getUnix();
        }

        if (fullFileName == null) {
            fullFileName = getMac();
        }

        if (fullFileName == null) {
            fullFileName = getDos();
        }

        // Gives an empty string, not null, when none is present, so an absent name looks the same
        // as an empty F.
        if (fullFileName != null)
            return fullFileName.getString();
        else
            return "";
    }
}

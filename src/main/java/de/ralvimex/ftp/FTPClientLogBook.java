package de.ralvimex.ftp;

import de.ralvimex.std.util.XMLUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.net.ftp.FTPFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/***************************************************************************
 * FTPClientLogBook is a XML based object which mirrors files that have already
 * been transferred from a source to a target FTP server.
 ***************************************************************************/
public class FTPClientLogBook {

    /**
     * Attribute holding the local time at which the record was created, not the server timestamp.
     */
    private static final String ATTRIBUTE_DATE = "transferred";

    private static final String ELEMENT_DATE = "timestamp";
    private static final String ELEMENT_FILE = "file";
    private static final String ELEMENT_NAME = "name";

    /**
     * A logbook file whose root element has any other name is replaced by an empty logbook.
     */
    private static final String ELEMENT_ROOT = "FTPClientArtCom";
    private static final String ELEMENT_SIZE = "size";

    /** Name of the file which persists the logbook */
    private String filename;

    /**
     * DOM representation of the XML file persintg the LogBook definition
     */
    private Document doc;

    /** Root element of the FTPClientLogBook */
    private Element root;

    /***************************************************************************
     * Creates a Logbook for retrieved files via FTP by the FTPClientArtCom
     * application
     * 
     * @param filename
     *                Filename of the logbook to create
     * @throws FTPClientArtComException
     *                 in case an error occures
     */
    public FTPClientLogBook(String filename) throws FTPClientArtComException {
        // The logbook file is read, or created empty, and written back at once, so it exists after
        // construction.
        this.filename = filename;
        createDocument();
    }

    /***************************************************************************
     * Creates a DOM Document as FTPClientArtCom's logbook. If a Logbook already
     * exists with the same location as the logbook's defintion, it is used as
     * source for the recently created Document.
     * 
     * @throws FTPClientArtComException
     *                 in case an error occurs
     */
    private void createDocument() throws FTPClientArtComException {
        try {
            readDocument();
            // If readDocument left doc unset, this throws NullPointerException, which the catch
            // below turns into a new document.
            root = doc.getDocumentElement();
            if (!root.getNodeName().equals(ELEMENT_ROOT)) {
                root = null;
            }
        } catch (Exception e) {
            // Missing or unreadable logbook, a new one is created below
        }
        // A missing, unreadable or foreign logbook is replaced by an empty one. The old records
        // are lost when it is saved, so every file counts as not yet transferred.
        if (doc == null || root == null) {
            doc = XMLUtils.createDocument(ELEMENT_ROOT);
            root = doc.getDocumentElement();
        }
        saveDocument();
    }

    /***************************************************************************
     * Reads logbook document from FTPClientLogBook filename
     */
    private void readDocument() {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve DTDs or external entities
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setExpandEntityReferences(false);
            // A document with a DOCTYPE fails to parse and is treated like a missing logbook. A
            // parser that does not support the feature also leaves doc unset.
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(filename);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // The document stays unset and is created anew
        }
    }

    /***************************************************************************
     * Saves the logbook to filename location in UTF-8 format
     * 
     * @throws FTPClientArtComException
     *                 in case an error occurs
     */
    public void saveDocument() throws FTPClientArtComException {
        // The whole document is rewritten on every save. Only FileNotFoundException is wrapped
        // here.
        try {
            File fileOut = new File(filename);
            XMLUtils.saveDocument(doc, new FileOutputStream(fileOut), "UTF-8");
        } catch (FileNotFoundException e) {
            throw new FTPClientArtComException("LogBook couldn't be saved as '" + filename + "'", e);
        }
    }

    /***************************************************************************
     * Creates a file record for the received FTPFileObject. This is, stores the
     * name, filesize and timestamp of the file within an element attached to
     * the logbook's root element
     * 
     * @param fileFTP
     *                FTPFileObject part of the logbook definition
     */
    public void createFileRecord(FTPFile fileFTP) {
        Element file = doc.createElement(ELEMENT_FILE);
        // Does not remove an older record with the same name; callers call deleteFileRecords
        // first.
        file.setAttribute(ATTRIBUTE_DATE, formatTimeStamp(new Date()));

        Element name = doc.createElement(ELEMENT_NAME);
        Node n = doc.createTextNode(fileFTP.getName());
        name.appendChild(n);
        file.appendChild(name);

        Element size = doc.createElement(ELEMENT_SIZE);
        n = doc.createTextNode(String.valueOf(fileFTP.getSize()));
        size.appendChild(n);
        file.appendChild(size);

        Element date = doc.createElement(ELEMENT_DATE);
        // Needs a listing with a timestamp; a null timestamp throws NullPointerException here.
        Calendar c = fileFTP.getTimestamp();
        Date d = new Date(c.getTimeInMillis());
        n = doc.createTextNode(formatTimeStamp(d));
        date.appendChild(n);
        file.appendChild(date);

        root.appendChild(file);
    }

    /***************************************************************************
     * Deletes any entry in the FTPClientLogBook which has an entry with a
     * filename whcih matches the wanted name parameter
     * 
     * @param name
     *                String with the filename to be used when looking for a match
     *                with the FTPClientLogBook entries
     */
    public void deleteFileRecords(String name) {
        // Any exception, such as a record without a name or with an empty name, ends the scan
        // silently, leaving later records unchecked.
        try {
            NodeList files = root.getElementsByTagName(ELEMENT_FILE);
            for (int i = 0; i < files.getLength(); i++) {
                Element file = (Element) files.item(i);
                NodeList names = file.getElementsByTagName(ELEMENT_NAME);
                Element ename = (Element) names.item(0);
                NodeList values = ename.getChildNodes();
                String value = values.item(0).getNodeValue();
                if (value.equals(name)) {

                    deleteElement(file);
                    // the node list is live, the next entry moved to index i
                    i--;

                }
            }
        } catch (Exception e) {
            // Error no matching children, ok

        }
    }

    /***************************************************************************
     * Deletes an Element in the Document Definitnios and it deletes the
     * TEXT_NODE sibling element if any
     * 
     * @param e
     *                Element to be deleted
     * @throws DOMException
     *                 in case an erro occurs
     */
    private void deleteElement(Element e) {
        // Removes the element's children and a following whitespace-only text node, so repeated
        // saves do not pile up blank lines.
        Node parent = e.getParentNode();
        while (e.hasChildNodes()) {
            e.removeChild(e.getFirstChild());
        }
        // Delete siblings . they create blank lines otherwise
        Node sibling = e.getNextSibling();
        if (sibling != null) {
            if (sibling.getNodeType() == Node.TEXT_NODE) {
                String txtNode = sibling.getNodeValue().trim();
                if ("".equals(txtNode)) {
                    parent.removeChild(sibling);
                }
            }
        }
        parent.removeChild(e);
    }

    /***************************************************************************
     * Cleans the FTPClientLogBook from objects (FTPFileObjects) that presently
     * do not exist in the source directory. Nothing is deleted if the list
     * holds no file at all.
     * 
     * @param filesFTP
     *                FTPFileObject list of files presently on the server
     */
    public void deleteOldFileRecords(FTPFile[] filesFTP) {
        // A null listing, an empty one or one with only null entries leaves the logbook unchanged.
        // A directory emptied by server-side deletion therefore keeps its records.
        if (filesFTP == null) {
            return;
        }
        boolean hasValidData = false;
        for (int i = 0; i < filesFTP.length; i++) {
            if (filesFTP[i] != null) {
                hasValidData = true;
                break;
            }
        }
        if (!hasValidData) {
            return;
        }

        // Delete all obsolete data
        NodeList files = root.getElementsByTagName(ELEMENT_FILE);
        // The list is live; removing an entry shifts the next one to index i. Unlike
        // deleteFileRecords, a malformed record throws to the caller here.
        for (int i = 0; i < files.getLength(); i++) {
            Element file = (Element) files.item(i);
            NodeList names = file.getElementsByTagName(ELEMENT_NAME);
            Element ename = (Element) names.item(0);
            NodeList values = ename.getChildNodes();
            String filename = values.item(0).getNodeValue();
            if (!hasFileName(filesFTP, filename)) {
                deleteElement(file);
                // the node list is live, the next entry moved to index i
                i--;
            }
        }
    }

    /***************************************************************************
     * Proves if a FTPFileObject's entry exists in the FTPClientLogBook's
     * logbook
     * 
     * @param fileFTP
     *                FTPFileObject to search for
     * @return <code>true</code> if the FTPFileObject attributes (size/creation
     *         time/name) match with an existing element. <code>false</code>
     *         oherwise
     */
    public boolean hasBeenAlreadyTransferred(FTPFile fileFTP) {
        // Name, size and timestamp must all match one record; any matching record is enough.
        NodeList files = root.getElementsByTagName(ELEMENT_FILE);
        for (int i = 0; i < files.getLength(); i++) {
            Element file = (Element) files.item(i);
            NodeList names = file.getElementsByTagName(ELEMENT_NAME);
            Element nameE = (Element) names.item(0);
            NodeList nameNL = nameE.getChildNodes();
            String filename = nameNL.item(0).getNodeValue();
            if (filename.equals(fileFTP.getName())) {
                NodeList sizes = file.getElementsByTagName(ELEMENT_SIZE);
                Element sizeE = (Element) sizes.item(0);
                NodeList sizeNL = sizeE.getChildNodes();
                String size = sizeNL.item(0).getNodeValue();
                // Sizes are compared as decimal strings of the listed long value.
                if (size.equals(String.valueOf(fileFTP.getSize()))) {
                    // This is the check of the timeStamp
                    NodeList dates = file.getElementsByTagName(ELEMENT_DATE);
                    Element dateE = (Element) dates.item(0);
                    NodeList dateNL = dateE.getChildNodes();
                    String date1 = dateNL.item(0).getNodeValue();
                    Calendar c = fileFTP.getTimestamp();
                    Date d = new Date(c.getTimeInMillis());
                    String date2 = formatTimeStamp(d);
                    // Timestamps are compared as formatted strings at one-second precision.
                    // Changing the pattern or zone in formatTimeStamp makes all existing records
                    // mismatch, so every file would be transferred again.
                    if (date1.equals(date2)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /***************************************************************************
     * Proves if an FTPFileObject list contains an entry with an specific
     * filename
     * 
     * @param files
     *                FTPFileObject list to search for
     * @param filename
     *                String with a filename
     * @return boolean <code>true</code> if it contains a matching filename,
     *         <code>false</code> otherwise
     */
    private boolean hasFileName(FTPFile[] files, String filename) {
        // Null entries are skipped, and names must match exactly, including case.
        for (int i = 0; i < files.length; i++) {
            FTPFile file = files[i];
            if (file != null) {
                if (file.getName().equals(filename)) {
                    return true;
                }
            }
        }
        return false;
    }

    /***************************************************************************
     * Converts a Date objet to the respective String representation
     * 
     * @param d
     *                Date to be converted to String format
     * @return String containing the date 'yyyy.MM.dd HH:mm:ss' formatted in the
     *         'Europe/Berlin' Timezone
     */
    private String formatTimeStamp(Date d) {
        // A new formatter on each call. The pattern and zone must stay as they are, because stored
        // records are compared against this exact text.
        final DateFormat dfm = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        // set timezone to Berlin
        dfm.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        return dfm.format(d);
    }
}

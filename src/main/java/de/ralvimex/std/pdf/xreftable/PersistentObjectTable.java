package de.ralvimex.std.pdf.xreftable;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.Const;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.ProgressIndicator;
import de.ralvimex.std.pdf.objects.PDFAbstractDictionary;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFCompositeObject;
import de.ralvimex.std.pdf.objects.PDFConstantObject;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFMantleObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNormalObject;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFObjectTableReference;
import de.ralvimex.std.pdf.objects.PDFReference;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * An ObjectTable, that only loads the necessary objects on request
 */
public class PersistentObjectTable extends ObjectTable
{
    /**
     * The PDFFile associated to the Table
     * @serial
     */
    protected PDFBaseFile file;

    /**
     * The cross reference section of the associated PDFFile
     */
    protected XRefSection xref;

    /**
     * The filehandle of the associated PDFFile.
     */
    protected File fileHandle;

    /**
     * The tables with open PDFFiles, the least recently opened first
     */
    private static Stack lastRecentlyUsed = new Stack();

    /**
     * The maximum number of open PDFFiles
     */
    private static final int MAXOPENFILES = PDFLibConfig.getMaxOpenPDFFiles();

    /**
     * create a PersistentOT from the contents of a xref table
     * @param size - the number of entries in the xref table
     */
    public PersistentObjectTable(XRefSection xref, File fileHandle, PDFBaseFile file, long startXRefTable, int size) throws PDFIOException
    {
        // Registers this table as the loader the xref section uses to resolve objects and streams.
        this.xref = xref;
        this.fileHandle = fileHandle;
        xref.setObjectLoader(this);

        this.file = file;
        this.startXRefTable = startXRefTable;
        // Every index below size gets a null slot, so table.size() equals the xref size from the
        // start; null means the entry has not yet been read from the xref section.
        table = new Vector(size);

        for(int i = 0; i < size; ++i)
            table.addElement(null);

        // Shared across all tables: index 0 is the oldest open file. Once more than MAXOPENFILES
        // are open, that file is closed. Its entries stay in its table, and a later access reopens
        // it through ensureFile.
        lastRecentlyUsed.push(this);
        if (lastRecentlyUsed.size() > MAXOPENFILES)
        {
            PersistentObjectTable last = (PersistentObjectTable) lastRecentlyUsed.elementAt(0);
            last.close();
            lastRecentlyUsed.removeElement(last);
        }
    }

    /**
     * Reopens the file when it has been closed and rebuilds the xref section from startXRefTable,
     * since the old section reads from the closed file. The trailer dictionaries collected here
     * are discarded. Any failure, including runtime errors, surfaces as PDFIOException.
     */
    public PDFBaseFile ensureFile() throws PDFIOException
    {
        if (file.isClosed())
        {
            try
            {
                file = new PDFBaseFile(fileHandle);
                Vector trailerDicts = new Vector();
                xref = XRefSection.create(file, startXRefTable, trailerDicts);
                xref.setObjectLoader(this);
            }
            catch (Throwable t)
            {
                t.printStackTrace();

                PDFIOException e = new PDFIOException("reopening of " + fileHandle + " failed");
                e.addOriginalException(t);
                throw e;
            }

            // close() already removed this table from the list, so pushing it again does not
            // duplicate it. Reopening may close the oldest other table's file.
            lastRecentlyUsed.push(this);
            if (lastRecentlyUsed.size() > MAXOPENFILES)
            {
                PersistentObjectTable last = (PersistentObjectTable) lastRecentlyUsed.elementAt(0);
                last.close();
                lastRecentlyUsed.removeElement(last);
            }
        }
        return file;
    }

    /**
     * create a PersistentOT from the contents of a xref table
     * @param size - the number of entries in the xref table
     */
    protected PersistentObjectTable(int size, File fileHandle, PDFBaseFile file)
    {
        table = new Vector(size);
        this.fileHandle = fileHandle;
        this.file = file;
    }

    /**
     * Get the filehandle of the associated PDFFile
     * @return the filehandle
     */
    public File getFileHandle()
    {
        return fileHandle;
    }

    /**
     * Get an entry of the table for a given object number.
     * @param objectNumber
     * @return the entry
     */
    protected ObjectTableEntry getEntry(int objectNumber) throws PDFFormatException, PDFIOException, PDFIndexOutOfBoundsException
    {
        // Entries inside the table are fetched once and memoized. A null slot triggers a read that
        // may reopen the file.
        if (objectNumber < table.size() && objectNumber >= 0)
        {
            ObjectTableEntry entry = (ObjectTableEntry) (table.elementAt(objectNumber));

            if (entry == null)
            {
                ensureFile();
                entry = xref.getObjectTableEntry(objectNumber);
                table.setElementAt(entry, objectNumber);
            }

            return entry;
        }
        else
        {
            // Outside of the table: ask the xref section directly unless strict checking is on
            if (PDFLibConfig.getStrictXRefCheck())
            {
                throw new PDFIndexOutOfBoundsException("Object index out of bounds", objectNumber);
            }
            else
            {
                // Not stored in the table, so each out-of-range lookup asks the xref section
                // again. The file is not reopened first.
                return xref.getObjectTableEntry(objectNumber);
            }
        }
    }

    /**
     * Fixed-capacity recency list of object numbers, with the oldest at index 0; the capacity must
     * be at least 1. push returns -1 unless it evicts. Example with capacity 3 holding [4,7,9]:
     * push 7 gives [4,9,7] and returns -1; push 5 then gives [9,7,5] and returns 4.
     */
    private static class MyStack
    {
        int[] values = new int[PDFLibConfig.getObjectCacheSize()];

        private int count;

        int push(int value)
        {
            if (count == 0)
            {
                values[0] = value;
                count = 1;

                return -1;
            }

            // Scans from the most recent end. A hit is moved to the top by shifting the newer
            // values down one place.
            for(int i = count - 1; i >= 0; --i)
            {
                if (values[i] ==  value)
                {
                    int n = count - i - 1;

                    if(n > 0)
                        System.arraycopy(values, i + 1, values, i, n);
                    values[count - 1] = value;

                    return -1;
                }
            }

            if (count < values.length)
            {
                values[count++] = value;

                return -1;
            }

            // Full: drop the bottom value and return it
            int oldBottom = values[0];

            System.arraycopy(values, 1, values, 0, count - 1);
            values[count - 1] = value;

            return oldBottom;
        }
    }

    private MyStack cache = new MyStack();

    /**
     * 0 not tested, 1 no xref table, 2 xref table.
     */
    private int isXRefTableCache;

    /**
     * Returns a PDFObject.
     * <P>
     * The PDFObject that is returned may be either cached or newly
     * created from the file contents.<BR>
     * A new PDFObject is guaranteed to not been modified.
     *
     * @param objectNumber The reference of the PDFObject.
     * @return a PDFObject corresponding to the reference.
     * @exception PDFFormatException There is no object with this reference.
     */
    public synchronized PDFNormalObject getObject(int objectNumber) throws PDFFormatException, PDFInvalidObjectException, PDFIOException, PDFIndexOutOfBoundsException
    {
        // Resident entries are returned as they are. Used entries are parsed and kept loaded.
        // Object-stream entries are parsed anew on every call. Free entries yield null.
        ObjectTableEntry entry = getEntry(objectNumber);

        if (entry instanceof ResidentOTEntry)
        {
            ResidentOTEntry rentry = (ResidentOTEntry) entry;

            return rentry.getObject();
        }
        else if (entry instanceof UsedOTEntry)
        {
            UsedOTEntry uentry = (UsedOTEntry) entry;
            ensureFile();

            PDFObject o = PDFParserUtility.loadObject(file, uentry.getOffset(), this);
            PDFNormalObject obj;

            if (o instanceof PDFNormalObject)
            {
                obj = (PDFNormalObject) o;
            }
            else
            {
                // Constant objects cannot carry a reference, so they are wrapped in a
                // PDFMantleObject.
                obj = new PDFMantleObject((PDFConstantObject) o);
            }

            obj.setReference(new PDFObjectTableReference(this, objectNumber));

            LoadedOTEntry lentry = new LoadedOTEntry(obj, uentry.getOffset(), uentry.getGenerationNumber());

            // Later calls get this same instance until it is evicted from the cache.
            table.setElementAt(lentry, objectNumber);


            // null-entries in the table mean not loaded.
            // so ensure that the cache content is only loaded.
            int droppedBottom = cache.push(objectNumber);

            if (droppedBottom >= 0)
                unloadObject(droppedBottom);

            return obj;
        }
        else if (entry instanceof ObjectStreamOTEntry)
        {
            // The containing object stream must itself be a plain file object (UsedOTEntry). A
            // stream stored inside another object stream ends in RuntimeException. The parsed
            // object is neither stored in the table nor cached, so repeated calls return distinct
            // instances.
            ObjectStreamOTEntry rentry = (ObjectStreamOTEntry) entry;
            int objNumber = rentry.getObjectNumber();
            ObjectTableEntry sentry = getEntry(objNumber);

            if (sentry instanceof UsedOTEntry)
            {
                UsedOTEntry uentry = (UsedOTEntry) sentry;
                ensureFile();

                // Now get the streamObject, an extract the object number + position to retrieve the correct object from the stream
                try
                {
                    // The dictionary is read up to the "stream" keyword and the raw data up to
                    // "endstream". The data boundaries come from the keywords, not from the
                    // dictionary's Length.
                    file.seek(uentry.getOffset());

                    byte[] dat = file.readToDelimiter(new String[]
                    {
                        "stream"
                    });
                    PDFStream dict = (PDFStream) PDFParserUtility.parseObject(0L, dat, null);
                    dat = file.readToDelimiter(new String[]
                    {
                        "endstream"
                    });

                    // Decode the content of the object stream
                    PDFStream streamTmp = new PDFStream(dict.getStreamDictionary(), dat);
                    InputStream stream = streamTmp.getContent(false);

                    // No errors so far, so assign the stream and
                    // get the real object
                    rentry.setObjectStream(dict, stream, objectNumber);

                    byte[] data = rentry.getObject();

                    PDFObject o = PDFParserUtility.parseObject(0L, data, this);
                    PDFNormalObject obj;

                    if (o instanceof PDFNormalObject)
                    {
                        obj = (PDFNormalObject) o;
                    }
                    else
                    {
                        obj = new PDFMantleObject((PDFConstantObject) o);
                    }

                    obj.setReference(new PDFObjectTableReference(this, objectNumber));

                    // Update the objectStream, so that more then one object could be parsed!
                    rentry.setObjectStream(dict, stream, objNumber);

                    return obj;
                }
                catch (IOException ioe)
                {
                    throw new PDFIOException("Could not read ObjectStream", ioe);
                }
            }
            else
            {
                throw new RuntimeException("Expected UsedOTEntry for object '" + objectNumber + "'");
            }
        }
        else if (entry instanceof FreeOTEntry)
        {
            // Callers such as checkRedundancies treat null as "no object here".
            return null;
        }
        else
        {
            throw new RuntimeException("Unknown type of Entry");
        }
    }

    /**
     * normalize all modified objects
     *
     * @exception PDFException if normalizing fails
     */
    public synchronized void normalizeUpdate(PDF pdf) throws PDFException
    {
        // Modified objects are gathered in one pass and visited in a second, so the table scan is
        // finished before the Normalizer runs. Only entries already resident are considered.
        Normalizer n = new Normalizer(pdf);
        Vector modifiedObjects = new Vector();

        for(int i = 0; i < table.size(); ++i)
        {
            ObjectTableEntry entry = (ObjectTableEntry) (table.elementAt(i));

            if (entry instanceof ResidentOTEntry)
            {
                ResidentOTEntry rentry = (ResidentOTEntry) entry;

                if (rentry.isModified())
                {
                    modifiedObjects.addElement(rentry.getObject());
                }
            }
        }

        System.err.print("Normalizing ...");

        for(Enumeration e = modifiedObjects.elements(); e.hasMoreElements();)
        {
            PDFObject o = (PDFObject)e.nextElement();
            n.visitObject(o);
        }

        System.err.println("done");
    }
    //------------------------------------------------------------------------

    /**
     * update the PDFFile by means of an incremental update
     *
     * @param trailer the trailer dictionary for the incremental update
     * @param progress the progress indicator
     * @exception PDFFormatException
     * @exception PDFIOException
     * @exception PDFIndexOutOfBoundsException
     * @exception PDFInvalidObjectException
     */
    public synchronized void update(PDFDictionary trailer, ProgressIndicator progress) throws PDFFormatException, PDFIOException, PDFIndexOutOfBoundsException, PDFInvalidObjectException
    {
        try
        {
            // New content is appended after the current end of file. The newline keeps it apart
            // from the previous trailer.
            ensureFile();
            file.seek(file.length());
            file.write("\n".getBytes());
        }
        catch(IOException ioe)
        {
            throw new PDFIOException("Could not append to file, check permissions", ioe);
        }

        // Chains this section to the previous one through Prev. The offset is written as an int,
        // so it must stay below 2^31.
        trailer.put(Const.PREV,PDFInteger.getInstance((int) startXRefTable));
        trailer.put(Const.SIZE,PDFInteger.getInstance(table.size()));

        progress.setMinimumValue(0L);
        progress.setMaximumValue(table.size());
        XRefUpdate xrefUpdate = new XRefUpdate();

        for(int i = 0; i < table.size(); ++i)
        {
            if (i == 0)
            {
                // Object 0, the head of the free list, is always part of the new section.
                xrefUpdate.addObjectNumber(i);
            }

            ObjectTableEntry entry = (ObjectTableEntry) (table.elementAt(i));

            if (entry instanceof ResidentOTEntry)
            {
                ResidentOTEntry rentry = (ResidentOTEntry) entry;

                if (rentry.isModified())
                {
                    PDFNormalObject obj = rentry.getObject();

                    // The object is appended and its entry is replaced by one at the new position.
                    // Later unloads then reread the appended copy.
                    long filePosition = file.writeObject(obj);
                    obj.setModified(false);

                    if (obj.isModified())
                    {
                        throw new RuntimeException("Assertion: setModified failed: "+i);
                    }

                    LoadedOTEntry lentry = new LoadedOTEntry(obj, filePosition, rentry.getGenerationNumber());
                    xrefUpdate.addObjectNumber(i);
                    table.setElementAt(lentry, i);
                }
            }

            // Released entries are written too, so the new section records the deletions.
            // Unmodified objects are not written; the older sections reached via Prev still cover
            // them.
            if (entry instanceof ReleasedOTEntry)
            {
                xrefUpdate.addObjectNumber(i);
            }

            progress.setValue(i);
        }

        // Later updates chain to this section, and a reopen reads it first.
        startXRefTable = xrefUpdate.write(file, this);
        file.writeTrailer(trailer, startXRefTable);
    }

    /**
     * Close the PDFFile associated with this PersistentObjectTabale
     */
    public synchronized void close() throws PDFIOException
    {
        try
        {
            // Closing an already closed file is a no-op and leaves the open-file list untouched.
            if (!file.isClosed())
            {
                file.close();
                lastRecentlyUsed.removeElement(this);
            }
        }
        catch(IOException ioe)
        {
            throw new PDFIOException("Could not close file", ioe);
        }
    }

    /**
     * Returns the content of a stream.
     * Stream's may contain binary data that must not be interpreted as String data.
     *
     * @param offset The offset of the stream.
     * @param length The length of the stream.
     * @return An array of bytes with the contents of the stream.
     * @exception PDFIOException could not read inputfile
     */
    public synchronized byte[] readStream(long offset, int length) throws PDFIOException
    {
        ensureFile();
        return file.readStream(offset, length);
    }


    /**
     * Gets a input stream for a PDF stream at an offset in the PDF file
     * @param offset the offset of the stream
     * @return the InputStream
     */
    public synchronized InputStream getStream(long offset) throws PDFIOException
    {
        ensureFile();
        return file.getInputStream(offset);
    }

    /**
     * Reverts a loaded, unmodified object to a UsedOTEntry with the same offset and generation, so
     * the next request parses it again. Modified objects stay loaded so update can write them.
     * Other entry types are left as they are.
     */
    private void unloadObject(int objectNumber)
    {
        ObjectTableEntry entry = (ObjectTableEntry) (table.elementAt(objectNumber));

        if (!(entry instanceof LoadedOTEntry))
        {
            return;
        }

        LoadedOTEntry lentry = (LoadedOTEntry) entry;

        if (lentry.isModified())
        {
            return;
        }

        UsedOTEntry uentry = new UsedOTEntry(lentry.getOffset(), lentry.getGenerationNumber());
        table.setElementAt(uentry, objectNumber);
    }

    //-------------------------------------------------------------------------------------
    /**
     * get The HeaderVersion. {@link PDFBaseFile#getHeaderVersion()}
     */
    public synchronized PDFName getHeaderVersion()
    {
        return file.getHeaderVersion();
    }

    /**
     * Set the Version of the header of the PDF file, that contains this ObjectTable
     * {@link PDFBaseFile#setHeaderVersion(PDFName)}
     *
     * @param headerVersion the version of the header
     */
    public synchronized void setHeaderVersion(PDFName headerVersion)
    {
        file.setHeaderVersion(headerVersion);
    }

    /**
     * Deletes every object equal (per equals/hashCode) to an earlier one and points references to
     * it at the first occurrence. Example: if 9 equals 5, object 9 is deleted and each reference
     * to 9 now refers to 5. Redirected references can make more objects equal, so the whole check
     * repeats until a pass finds no duplicate. bytesSaved is only estimated from toString lengths.
     */
    public void checkRedundancies()
    {
        Hashtable foundObjects = new Hashtable();
        Hashtable replacements = new Hashtable();
        int objectsChecked = 0;
        long bytesSaved = 0;

        PDF.DefaultProgressIndicator progress = new PDF.DefaultProgressIndicator("searchin redundancies");
        progress.setMaximumValue(table.size());

        for (int i = 0; i < table.size(); i++)
        {
            progress.setValue(i);
            PDFObject currentObject = null;

            try
            {
                currentObject = getObject(i);
            }
            catch (PDFException e)
            {
                ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
            }

            if (currentObject != null)
            {
                objectsChecked++;

                if (foundObjects.containsKey(currentObject))
                {
                    String objAsString = currentObject.toString();
                    bytesSaved += objAsString.length();

                    Long replacement = (Long) (foundObjects.get(currentObject));
                    Long toReplace = Long.valueOf(i);
                    replacements.put(toReplace, new PDFObjectTableReference(this, replacement.intValue()));

                    try
                    {
                        deleteObject(i);
                    }
                    catch (PDFException e)
                    {
                        ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
                    }
                }
                else
                {
                    foundObjects.put(currentObject, Long.valueOf(i));
                }
            }
        }

        System.err.println("objects checked:" + objectsChecked + " Unique: " + foundObjects.size() + " bytesSaved: " + bytesSaved);

        if (replacements.size() != 0)
        {
            progress = new PDF.DefaultProgressIndicator("replacing references");
            progress.setMaximumValue(table.size());

            for (int i = 0; i < table.size(); i++)
            {
                PDFObject currentObject = null;
                progress.setValue(i);

                try
                {
                    currentObject = getObject(i);
                    replaceReference(currentObject, replacements);
                }
                catch (PDFException e)
                {
                    ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
                }
            }

            checkRedundancies();
        }
    }

    private void replaceReference(PDFObject compObject, Hashtable replacements)
    {
        if (compObject instanceof PDFAbstractDictionary)
        {
            PDFAbstractDictionary dict = (PDFAbstractDictionary)compObject;

            for (Enumeration enumerat = dict.keys(); enumerat.hasMoreElements(); )
            {
                PDFName key = (PDFName)enumerat.nextElement();
                PDFObject value = dict.getImediate(key);

                if (value instanceof PDFReference)
                {
                    PDFReference ref = (PDFReference)value;
                    // Keys in replacements are Long, so the lookup must also use a Long; an
                    // Integer key would never match.
                    Long refAsLong = ref.getObjNumber().getInt();

                    if (replacements.containsKey(refAsLong))
                    {
                        dict.put(key, (PDFObject)replacements.get(refAsLong));
                    }
                }
                else if (value instanceof PDFCompositeObject)
                {
                    replaceReference(value, replacements);
                }
            }
        }
        else if (compObject instanceof PDFArray)
        {
            PDFArray array = (PDFArray)compObject;

            for (int i = 0; i < array.size(); i++)
            {
                PDFObject value = array.getImediate(i);

                if (value instanceof PDFReference)
                {
                    PDFReference ref = (PDFReference)value;
                    Long refAsLong = ref.getObjNumber().getInt();

                    if (replacements.containsKey(refAsLong))
                    {
                        array.replace(i, (PDFObject)replacements.get(refAsLong));
                    }
                }
                else if (value instanceof PDFCompositeObject)
                {
                    replaceReference(value, replacements);
                }
            }
        }
    }

    /**
     * Cached result: 0 untested, 1 not a classic xref table, 2 classic xref table. When an xref
     * section exists, it can rule a classic table out. Otherwise a single object-stream entry
     * does, and the scan loads every entry of the table.
     */
    public boolean isXRefTable()
    {
        if(isXRefTableCache > 0)
            return isXRefTableCache == 2;

        // If XRef is specified, then it is better to use the implementation of a XRef to check for xref-table
        if (xref != null)
            if (!xref.isXRef())
            {
                isXRefTableCache = 1;

                return false;
            }

        for(int i = 0; i < getSize(); ++i)
        {
            try
            {
                ObjectTableEntry ote = getEntry(i);

                if(ote instanceof ObjectStreamOTEntry)
                {
                    isXRefTableCache = 1;

                    return false;
                }
            }
            catch (PDFException e)
            {
                // ignore broken entries
            }
        }

        isXRefTableCache = 2;

        return true;
    }

    /**
     * Clear the cache of all loaded streams
     */
    public void clearXRefStreamCache()
    {
        if (xref != null)
            xref.clearCache();
    }
}

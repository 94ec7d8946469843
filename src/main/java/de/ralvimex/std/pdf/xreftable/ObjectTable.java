package de.ralvimex.std.pdf.xreftable;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFConstants;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.ProgressIndicator;
import de.ralvimex.std.pdf.objects.PDFConstantObject;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFMantleObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNormalObject;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFObjectTableReference;
import de.ralvimex.std.pdf.objects.PDFReference;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.util.ACStringBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Table containing offsets and generation numbers of all objects in the file. An entry in
 * the object table maps the object number of an object other properties like its file location.
 */
public abstract class ObjectTable
    implements PDFObjectLoader {

    /*
     * Vector containing all object table entries.
     */
    protected Vector table;

    /*
     * Offset of xref section.
     */
    protected long startXRefTable;

    /*
     * Returns the number of entries in the xref 
     * table.
     */
    public int getSize() {
        return table.size();
    }

    /**
     * Returns the object table entry of a given object number.
     *
     * @param objectNumber Object number of the desired object.
     * @return object table entry of a given object number.
     * @exception PDFIndexOutOfBoundsException This exception is thrown when there is an
     *                                         attempt to access an object with an invalid
     *                                         object number.
     */
    protected abstract ObjectTableEntry getEntry(int objectNumber)
        throws PDFFormatException,
            PDFIOException,
            PDFIndexOutOfBoundsException;
    /*
     * Get the first entry of the Free List.
     * 
     */
    protected FreeOTEntry getFirstEntry() {
        // Entry 0 heads the free list. Each free entry's next free number links to the next one,
        // and 0 ends the chain.
        try {
            ObjectTableEntry entry = getEntry(0);

            if (!(entry instanceof FreeOTEntry)) {
                // In lenient mode a new entry is returned that is not stored in the table. The
                // free list then looks empty, so addObject appends, and links set on this entry
                // are lost.
                if (!PDFLibConfig.getStrictXRefCheck()) {
                    return new FreeFiledOTEntry(0, PDFConstants.MAX_GENERATION);
                } else {
                    ErrorManager.showError(
                        "Malformed object table ignored. Maybe a Quartz Mac PDF?",
                        ErrorManager.FATAL_EXIT);
                }
            }
            return (FreeOTEntry) entry;
        } catch (PDFException ie) {
            // Checked PDF exceptions are wrapped unchecked so callers need not declare them.
            throw new RuntimeException("Can't get first entry. " + ie);
        }
    }

    /**
     * Returns the PDF object for a given object number.
     *
     * @param objectNumber Object number.
     * @return PDF object for a given object number.
     */
    public abstract PDFNormalObject getObject(int objectNumber)
        throws
        PDFIOException,
        PDFFormatException,
        PDFInvalidObjectException,
        PDFIndexOutOfBoundsException;

    /**
     * Adds an object to the object table. The table
     * insures the object is added at the correct place.
     *
     * @param object Object to add.
     * @throws PDFFormatException
     * @throws PDFIOException
     */
    public void addObject(PDFNormalObject object)
        throws PDFFormatException,
            PDFIOException {
        //find vacant entry in the free list
        FreeOTEntry entry = getFirstEntry();

        FreeOTEntry lastEntry = entry;
        int freeObjectNumber = 0;
        // Free entries with generation 65535 cannot be reused, because their generation cannot
        // grow. The walk passes over them and stops at the first free entry with a lower
        // generation. Example: list 0 -> 5 (generation 2) -> 0 stops at 5. The object then takes
        // number 5 with generation 2, and entry 0's next free becomes 0.
        while (entry.getGenerationNumber() == PDFConstants.MAX_GENERATION) {
            //We find a free entry but we don't
            //know if an entry with maxGeneration is free.
            //Look if we find another entry in the list.
            freeObjectNumber = entry.getNextFree();
            //stop if there are no further entries
            if (freeObjectNumber == 0)
                break;
            try {
                ObjectTableEntry freeEntry =
                    getEntry(freeObjectNumber);
                //Every entry in the free list should be a FreeOTEntry.
                if (freeEntry instanceof FreeOTEntry) {
                    lastEntry = entry;
                    entry = (FreeOTEntry) freeEntry;
                } else {
                    System.err.println(
                        "Warning: Object table entry was expected to be free. Trying to repair the file.");
                    //Set the next free entry to 0 
                    getFirstEntry().setNextFree(0);
                    freeObjectNumber = 0;
                    break;
                }
            } catch (PDFIndexOutOfBoundsException ie) {
                //The Free Entry does not exist.
                throw new PDFFormatException(
                    "Free Entry does not exist: " + freeObjectNumber,
                    -1);
            }
        }
        //mark the object as modified.
        //When an object is added it is automatically modified.
        object.setModified(true);
        // A non-zero number here is the reusable free entry. It is unlinked from its predecessor,
        // and the object takes its slot and generation.
        if (freeObjectNumber != 0) {
            //Entry with maxgeneration is free.
            //Delete the entry in the free list.
            lastEntry.setNextFree(entry.getNextFree());
            //replace free entry with object
            //set a reference to the object table.
            object.setReference(
                new PDFObjectTableReference(this, freeObjectNumber));
            ResidentOTEntry rentry =
                new ResidentOTEntry(object, entry.getGenerationNumber());
            table.setElementAt(rentry, freeObjectNumber);
        } else {
            //There exists no entry with maxgeneration which is free.
            //Append the object to the table.
            //set a reference to the object table.
            object.setReference(new PDFObjectTableReference(this, table.size()));
            //Add a new entry with generation 0 to the table.
            table.addElement(new ResidentOTEntry(object, 0));
        }
    }

    /**
     * Deletes an object given in an object table. The objects
     * number ist marked as a free object number and its generation
     * number is incremented.
     *
     * @param objectNumber Object number of the object to be deleted.
     */
    public void deleteObject(int objectNumber)
        throws PDFFormatException, PDFIOException, PDFIndexOutOfBoundsException {

        ObjectTableEntry entry = getEntry(objectNumber);

        // Check whether the entry to be deleted is free.
        if (entry instanceof FreeOTEntry) {
            // Deleting a free entry would link it into the free list a second time and break the
            // chain.
            throw new RuntimeException("Attempt to delete free object");
        }
        //The first entry is used as the beginning of the free list.
        FreeOTEntry firstEntry = getFirstEntry();
        // The generation goes up by one so references still carrying the old generation no longer
        // match. Example: generation 0 becomes 1. The entry is pushed at the head of the free
        // list.
        int generationNumber = entry.getGenerationNumber();
        ReleasedOTEntry rentry =
            new ReleasedOTEntry(firstEntry.getNextFree(), generationNumber + 1);
        //Insert the object as the first object
        //in the free list.
        firstEntry.setNextFree(objectNumber);
        //Replace the corresponding object with
        //the new released object.
        table.setElementAt(rentry, objectNumber);
    }

    /**
     * Deletes all objects in the object table that are not contained
     * in the used objects hash table.
     *
     * @param usedObjects Hashtable of integers. The keys of the hash table
     * contain the object numbers of the used objects.
     */
    public void deleteUnusedObjects(Hashtable usedObjects)
        throws PDFException {
        //Iterate over all elements in the object table.
        //Free entries are ignored. Not used but existing entries will be
        //deleted.
        for (int l = 0; l < getSize(); l++) {
            // Deleting replaces the entry in place, so the size, and with it the loop bound, stays
            // fixed.
            ObjectTableEntry entry = getEntry(l);
            if (!(entry instanceof FreeOTEntry)) {
                //Entry is not free but may be a deleted entry.
                Integer curObjectNumber = (Integer) l;
                // Keys must be Integer values. Hashtable matches by equals, so Long keys never
                // match and every object would be deleted.
                if (!usedObjects.containsKey(curObjectNumber)) {
                    //Element is not used at all
                    //delete it.
                    deleteObject(l);
                }
            }
        }
    }

    /**
     * Replaces an object at the given object number.
     * The object entry in the object table will be replaced with
     * the new one, keeping the generation number of the old entry.
     *
     * @param obj New object.
     * @param objectNumber Object number for the new object.
     * @throws PDFIOException 
     * @throws PDFIndexOutOfBoundsException 
     * @throws PDFException 
     */
    public void replaceObject(PDFObject obj, int objectNumber)
            throws  PDFIOException, PDFIndexOutOfBoundsException, PDFException {
        PDFNormalObject object;
        if (obj instanceof PDFNormalObject) {
            object = (PDFNormalObject) obj;
        } else {
            // Constant objects are wrapped so they can carry a table reference. Any other object
            // that is not a PDFNormalObject fails this cast.
            object = new PDFMantleObject((PDFConstantObject) obj);
        }

        //check whether the entry is not free before inserting modified object.
        ObjectTableEntry entry = getEntry(objectNumber);
        if (entry instanceof FreeOTEntry) {
            throw new PDFException("Tried to replace a free object");
        }

        //set correct reference
        object.setReference(
            new PDFObjectTableReference(this, objectNumber));
        //object changes
        object.setModified(true);

        // Keeping the old generation lets existing references stay valid.
        ResidentOTEntry newEntry =
            new ResidentOTEntry(
                object,
                entry.getGenerationNumber());
        table.setElementAt(newEntry, objectNumber);
        entry = getEntry(objectNumber);
    }

    /**
     * Mark an object as modified, also do the object replacement.
     *
     * @param object New object.
     */
    public void setModified(PDFNormalObject object) {
        // Position and generation come from the object's own reference, which must already be set,
        // for example by addObject or replaceObject.
        PDFReference reference = object.getReference();
        ResidentOTEntry newEntry =
            new ResidentOTEntry(object, (int) reference.getGenNumber().getInt());
        //Replace object at the correct position.
        //There is no checking wether the found entry is not free.
        //Then setmodified should never be called.
        table.setElementAt(newEntry, (int) reference.getObjNumber().getInt());
    }

    //indicate whether the whole table is unmodified or not.
    public boolean isModified() {
        for (int i = 0; i < table.size(); i++) {
            ObjectTableEntry entry = (ObjectTableEntry) table.elementAt(i);
            if (entry instanceof ResidentOTEntry && ((ResidentOTEntry) entry).isModified()) {
                return true;
            }
            // A released entry counts as a change because the free list has to be written again.
            if (entry instanceof ReleasedOTEntry) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a new copy of an object table and returns this copy.
     *
     * @param destFile Destination file.
     * @param file    Bases PDF file.
     * @param trailer Trailer dictionary.
     * @param progress Progress indicator.
     * @return Returns a copy of this object table pointing to the written objects.
     * @throws PDFException 
     */
    public PersistentObjectTable copy(File destFile,
        PDFBaseFile file,
        PDFDictionary trailer,
        ProgressIndicator progress)
        throws PDFException {
        PersistentObjectTable destOT =
            new PersistentObjectTable(table.size(), destFile, file);

        //update size of the new pdf
        trailer.remove(PDFName.PREV);
        trailer.put(PDFName.SIZE, PDFInteger.getInstance(table.size()));
        progress.setMinimumValue(0);
        progress.setMaximumValue(table.size() - 1);
        XRefUpdate xrefUpdate = new XRefUpdate();
        //create updated object table
        for (int i = 0; i < table.size(); i++) {
            // Objects are written in object-number order and each entry is appended in the same
            // order.
            progress.setValue(i);
            //we dont use deleted objects
            PDFNormalObject obj = getObject(i);
            if (obj != null) {
                long filePosition = file.writeObject(obj);

                //at the moment we dont use modified
                obj.setModified(false);
                if (obj.isModified()) {
                    throw new RuntimeException(
                        "Assertion: setModified failed");
                }
                //add the position to the new xref table
                destOT.table.addElement(new UsedOTEntry(filePosition,
                    (int) obj.getReference().getGenNumber().getInt()));
            } else {
                //free object, preserve the free list
                ObjectTableEntry e = (ObjectTableEntry) table.elementAt(i);
                if (!(e instanceof FreeOTEntry)) {
                    throw new RuntimeException("Assertion: freeEntry failed");
                }
                FreeOTEntry fe = (FreeOTEntry) e;
                destOT.table.addElement(new FreeFiledOTEntry(fe.getNextFree(),
                    fe.getGenerationNumber()));
            }
            // Every number is recorded, free ones included, so the written xref covers 0 to size -
            // 1.
            xrefUpdate.addObjectNumber(i);
        }
        // The xref is written after all objects. Its file position becomes the start of the xref
        // table for the copy.
        destOT.setStartXRefTable(xrefUpdate.write(file, destOT));
        return destOT;
    }

    /**
     * Returns the start cross reference table that points to the beginning of the cross reference
     * table.
     *
     * @return Start cross reference table.
     */
    public long getStartXRefTable() {
        return startXRefTable;
    }

    /**
     * Sets the start cross reference table to a given file position.
     *
     * @param startXRefTable File position of the cross reference table.
     */
    public void setStartXRefTable(long startXRefTable) {
        this.startXRefTable = startXRefTable;
    }

    /**
     * Writes the cross reference subsection. The entries are written ordered by the
     * object number as a serial sequence without gaps.
     *
     * @param file     File where the cross reference subsection is to be saved.
     * @param startObjectNumber First object number of the subsection.
     * @param count Number of entries in the subsection.
     *
     * @return File position of the cross reference subsection.
     *
     * @throws PDFFormatException
     * @throws PDFIOException 
     * @throws PDFIndexOutOfBoundsException 
     * @throws IOException
     */
    public long writeCrossReferenceSubSection(PDFBaseFile file,
        long startObjectNumber,
        long count)
        throws
        PDFFormatException,
        PDFIOException,
        IOException, PDFIndexOutOfBoundsException {
        //Get the file position
        long filePosition = file.getFilePointer();

        //write first line: startObjectNumber numberOfObjects
        ACStringBuilder sb = new ACStringBuilder(30);
        // Header line "start count", for example "0 6\n".
        sb.append(startObjectNumber);
        sb.append(' ');
        sb.append(count);
        sb.append("\n");
        file.write(sb.toString().getBytes());

        // Write all entries.
        for (int i = (int) startObjectNumber;
            i < (startObjectNumber + count);
            i++) {
            ObjectTableEntry entry = getEntry(i);

            //Every xref entry must be exactly 20 characters long.
            String e = entry.toString();
            // The fixed 20-byte entry length lets readers locate an entry by its index alone.
            if (e.length() != PDFConstants.XREF_ENTRY_SIZE) {
                throw new RuntimeException(
                    "Assertion Failed: length of xref entry " + e);
            }
            // Seeks to the end before every entry, so each line is appended even if the file
            // pointer moved in between. The returned position is that of the header line.
            file.seek(file.length());
            file.write(e.getBytes());
        }
        return filePosition;
    }

    public abstract byte[] readStream(long offset, int length)
        throws PDFIOException;

    /**
     * Defaults to the configured format version when the table is created.
     */
    private PDFName HeaderVersion = new PDFName(PDFLibConfig.getPDFFormatVersion());

    public PDFName getHeaderVersion() {
        return HeaderVersion;
    }

    public void setHeaderVersion(PDFName version) {
        HeaderVersion = version;
    }

    /**
     * Gets the generation number.
     *
     * @param objectNumber Object number.
     * @return Generation number of the PDF object.
     * @throws PDFFormatException
     * @throws PDFIOException
     * @throws PDFIndexOutOfBoundsException
     */
    public long getGenerationNumber(int objectNumber)
        throws
        PDFFormatException,
        PDFIOException,
        PDFIndexOutOfBoundsException {
        ObjectTableEntry entry = getEntry(objectNumber);
        return entry.getGenerationNumber();
    }

}

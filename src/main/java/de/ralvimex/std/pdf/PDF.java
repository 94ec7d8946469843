package de.ralvimex.std.pdf;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.objects.OptionalContentPropertiesDictionary;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFConstantObject;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFImageXObjectFactory;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFMantleObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNormalObject;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFObjectTableReference;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFPages;
import de.ralvimex.std.pdf.objects.PDFPagesNode;
import de.ralvimex.std.pdf.objects.PDFReference;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.pdf.xreftable.DummyObjectLoader;
import de.ralvimex.std.pdf.xreftable.NewObjectTable;
import de.ralvimex.std.pdf.xreftable.ObjectTable;
import de.ralvimex.std.pdf.xreftable.PDFBaseFile;
import de.ralvimex.std.pdf.xreftable.PDFParserUtility;
import de.ralvimex.std.pdf.xreftable.PersistentObjectTable;
import de.ralvimex.std.pdf.xreftable.StreamCache;
import de.ralvimex.std.pdf.xreftable.XRefSection;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.ACFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * Class to represent an arbitrary PDF document as a Java object.
 * <p>
 * The main container of PDF is the objectTable (xref table or cross reference stream), which
 * knows all the PDFObjects inside the PDF. The object table is not
 * provided from outside but generated internally.
 */
public class PDF implements Subject
{
  ///////////////////////////////////////////////////////////////////////////////
  // Static Variables
  ///////////////////////////////////////////////////////////////////////////////
  protected static int TRACELEVEL = 2;

  ///////////////////////////////////////////////////////////////////////////////
  // Object Variables
  ///////////////////////////////////////////////////////////////////////////////

  private ObjectTable objectTable = null;

  /**
   * Trailers in order from newest to oldest; index 0 is the current one. XRefSection.create fills
   * the list while reading, and update() inserts each new trailer at the front.
   */
  private Vector trailerDicts = new Vector();

  ///////////////////////////////////////////////////////////////////////////////
  // Object Constructors
  ///////////////////////////////////////////////////////////////////////////////

  public PDF()
  {
    this(new PDFPage());
  }

  public PDF(PDFPage startPage)
  {
    this(new NewObjectTable(), new PDFDictionary());

    createEmpty(startPage);
  }

  private PDF(ObjectTable objectTable, PDFDictionary trailer)
  {
    this.trailerDicts.addElement(trailer);
    this.objectTable = objectTable;
  }

  /**
   * generate new PDF Object from File, may be modified or not.
   */
  public PDF(String fileName) throws PDFException
  {
    // get temporary variable for cleanup purpose
    PDFBaseFile file = null;

    try
    {
      File fileHandle = new File(fileName);
      try
      {
        if (!fileHandle.exists()) throw new PDFException("File does not exist: " + '\'' + fileName + '\'');

        // open the file
        if (fileHandle.canWrite())
        {
          file = new PDFBaseFile(fileHandle);
        }
        else
        {
          file = new PDFBaseFile(fileHandle, "r");
        }

        file.initRead();
      }
      catch (IOException ioe)
      {
        throw new PDFIOException("Could not open file '" + fileName + "'", ioe);
      }

      long lastStartXRef = file.getStartXref();
      // Walks the cross-reference sections from the last startxref and appends their trailers to
      // trailerDicts, so getTrailer() is only usable after this call.
      XRefSection xref = XRefSection.create(file, lastStartXRef, trailerDicts);

      // the first Trailer should now be stored in the list of TrailerDicts
      if (trailerDicts.size() == 0) throw new PDFException("No Trailerdict found");

      // find the information from the trailerDict.
      PDFObject sizeObject = getTrailer().get(PDFName.SIZE);

      if (!(sizeObject instanceof PDFInteger)) throw getTrailer().err("Size is not defined: " + sizeObject);
      
      // Size is one more than the highest object number, because object 0 heads the free list.
      // Size 12 gives getMaxObjectNumber() 11.
      int size = (int)((PDFInteger) sizeObject).getInt();
      objectTable = new PersistentObjectTable(xref, fileHandle, file, lastStartXRef, size);
      
      // Runs after objectTable is assigned. A missing Root makes the constructor fail, which
      // closes the file.
      PDFCatalog catalog = getCatalog();
      if (catalog == null) throw getTrailer().err("Root not defined in trailer dict:");
    }
    catch (PDFException e)
    {
      // cleanup
      try
      {
        // The opened file is closed before rethrowing. If closing fails, that IOException is
        // attached to the original exception rather than replacing it.
        if (file != null)
        {
          file.close();
          e.addExtraMessage("File was closed");
        }
      }
      catch (IOException ioe)
      {
        e.addExtraMessage("Could not even close file");
        e.addOriginalException(ioe);
        throw e; // give original exception
      }

      throw e;
    }
  }

  ///////////////////////////////////////////////////////////////////////////////
  // Object Methods
  ///////////////////////////////////////////////////////////////////////////////

  /**
   * provides access to the latest trailer dict.
   */
  public PDFDictionary getTrailer()
  {
    // Always the newest trailer. Every constructor leaves at least one element in the list.
    return (PDFDictionary) trailerDicts.elementAt(0);
  }
  
  /**
   * use with care only.
   */
  public PDFObject getObject(int objectNumber) throws PDFException
  {
    PDFNormalObject obj = objectTable.getObject(objectNumber);
    // Unknown object numbers yield PDFNull.PDFNULL, never null.
    if(obj == null) return PDFNull.PDFNULL;
    return obj;
  }

  /**
   * Adds a non-indirect object to the cache, and assigns a number.
   * @param obj The object to be added.
   */
  public void addObject(PDFNormalObject obj)
    throws PDFIOException, PDFFormatException
  {
    objectTable.addObject(obj);
  }

  /**
   * Creates an object reference. If the target object is not indirect (has not yet been added to
   * the pdf), it is added and gets a number assigned.
   * @param obj The target object.
   * @return The object reference.
   */
  public PDFReference createNewReference(PDFNormalObject obj)
    throws PDFException
  {
    // Objects that are already indirect keep their number; only direct objects are added and
    // numbered.
    if(!obj.isIndirect()) addObject(obj);
    return obj.getReference();
  }
  
  /**
   * Deletes an object. Only for use with {@link #removeUnusedObjects}.
   * Deleting objects is dangerous, since a possibly existing reference from another object may still be used to query this object.
   * Should probably not be used.
   */
  public void deleteObject(int objectNumber) throws PDFException
  {
    objectTable.deleteObject(objectNumber);
  }

  /**
   * replaces an object by a new one in the object table entry. No
   * other changes in the object tree are done! References are not
   * automatically replaced. No reference should exist to the original
   * object before calling this method.
   */
  public void replaceObject(PDFNormalObject object, int objectNumber) throws PDFException
  {
    objectTable.replaceObject(object, objectNumber);
  }
  
  /**
   * replaces an object by a new one in the object table entry. No
   * other changes in the object tree are done! References are not
   * automatically replaced. New and old object must have the same object number.
   * Old object must have downloaded.
   */
  public void replaceObject(PDFNormalObject newObject, PDFNormalObject oldObject) throws PDFException
  {
    // The slot is taken from the old object's reference, so oldObject must be indirect.
    objectTable.replaceObject(newObject, (int) oldObject.getReference().getObjNumber().getInt());
  }

  /**
   * replaces an object at the given reference position. If reference is not
   * an indirect object, unexpected behavousr occurs. It also must be assured,
   * that no other references inside or outside of the object tree exist
   * for this reference.
   */
  public void replaceObject(String objectAsString, int objectNumber) throws PDFException
  {
    PDFObject object =  PDFParserUtility.parseObject(objectAsString, objectTable);
    objectTable.replaceObject(object, objectNumber);
  }

  /**
   * parses a string object.
   */
  public static PDFObject parseObject(String objString) throws PDFFormatException, PDFInvalidObjectException
  {
    // Parsed with a DummyObjectLoader instead of any document's object table.
    return PDFParserUtility.parseObject(objString, new DummyObjectLoader());
  }
  
  /**
   * Do any of the objects of this document differ from equivalent objects in the base file?
   * (is update necessary)
   */
  public boolean isModified()
  {
  	return objectTable.isModified();
  }

  /**
   * delete all unsused objects from this pdf.
   */
  public void removeUnusedObjects() throws PDFException
  {
    // remove unused objects now.
    ObjectUsedVisitor ouv = new ObjectUsedVisitor(this);
    // Traversal starts at the trailer, so Root, Info, Encrypt and everything reachable from them
    // count as used; all other objects are deleted.
    PDFTraverse.traverseAbstractDictionary(this, getTrailer(), ouv);
    objectTable.deleteUnusedObjects(ouv.getUsedObjects());
  }

  /**
   * normalize all pages of the file for pdf/x conformance. The optional
   * content groups of the catalog are passed to each page.
   * If flag is set only resources are normalized. 
   */
  public void normalize(boolean resourcesOnly) throws PDFException
  {
  	// fetch optional content groups
  	int i=0;
  	PDFArray ocgs = null;
  	OptionalContentPropertiesDictionary ocProperties = getCatalog().getOCProperties();
  	if(ocProperties != null) ocgs = ocProperties.getOCGs();
    for (Enumeration pages=getPages(); pages.hasMoreElements(); )
    {
      PDFPage page = (PDFPage)pages.nextElement();
      i++;
      DefaultProgressIndicator indicator = new DefaultProgressIndicator("normalizing of Page " + i); 
      page.normalize(indicator, resourcesOnly, ocgs);
    }
  }

	/**
	 * Saves a document to an arbitrary OutputStream.
	 */
  public void writeToStream(OutputStream os) throws IOException, PDFException
  {
    // The document is first written to a temp file and then copied to the stream. The stream is
    // closed here and the temp file is deleted afterwards.
    File tempFile = ArtCom.getTempFile("OS.pdf", os, false);
    writeToFile(tempFile.getPath(),false);
    byte [] buffer = new byte[1024];
    
    FileInputStream is = new FileInputStream(tempFile.getPath());
    int bytesread = 0;
    while((bytesread=is.read(buffer)) != -1) {
      os.write(buffer,0,bytesread);
    }
    is.close();
    //we definitely need to close the OS
    os.close();
    tempFile.delete();
  }
  
  /**
   * save existing pdf with given filename. Will generate a
   * temporary file to be sure not to damage original if
   * a problem occurs.
   */
  public void writeToFile(String filename) throws PDFException
  {
    writeToFile(filename, false);
  }
  
  /**
   * save existing pdf with given filename. Will generate a
   * temporary file to be sure not to damage original if
   * a problem occurs.
   */
  public void writeToFile(String filename, boolean errorIfFileExists) throws PDFException
  {
    writeToFile(filename, new DefaultProgressIndicator("save"), errorIfFileExists);
  }

  /**
   * Write file to filename an report progress via ProgressIndicator.
   */
  public void writeToFile(String filename, ProgressIndicator progress) throws PDFException
  {
    writeToFile(filename, progress, false);
  }
   
  /**
   * Write file to filename an report progress via ProgressIndicator.
   */
  public void writeToFile(String filename, ProgressIndicator progress, boolean errorIfFileExists)
      throws PDFException
  {
    // as a precaution: try to hint that unused references to
    // streams may be removed.
    System.gc();

    File targetFile = new File(filename);
    String path = targetFile.getParent();
    if (path == null) path = "";
    // The temp file goes in the target's directory, with "" when the name has no parent, and the
    // target is only replaced by the move after the copy is complete.
    File f = ArtCom.getTempFile("-pdf", this, false, path);
    PDF pdf = writeCopyToFile(f, progress);
    // Only the written file is needed; closing the copy releases its file handle before the move.
    pdf.close();

    try
    {
      ACFileUtils.move(f, targetFile, errorIfFileExists);
    }
    catch (IOException e)
    {
      throw new PDFIOException(
        "Failed to move file " + f.getPath() + " to " + targetFile.getPath(),
        e);
    }
  }

  /**
   * Writes current PDF into new file with given filename. Returns a new
   * PDFObject for the new file.
   */
  public PDF writeCopyToFile(String filename) throws PDFException
  {
    File file = new File(filename);
    return writeCopyToFile(file, new DefaultProgressIndicator("save"));
  }

  public PDF writeCopyToFile(File file) throws PDFException
  {
    return writeCopyToFile(file, new DefaultProgressIndicator("save"));
  }

  public PDF writeCopyToFile(File file, ProgressIndicator progress) throws PDFException
  {
    // New documents report true, so they are always written with an xref table.
    if (isXRefTable())
    {
      return writeCopyToFileXRef(file, progress);
    }
    else
    {
      return writeCopyToFileCrossReferenceStream(file, progress);
    }
  }

  /**
   * special copy routine for PDFs with cross reference stream:
   * pages, info dictionary and catalog entries are copied into a new PDF,
   * which is then written with a simple xref copy.
   */
  private PDF writeCopyToFileCrossReferenceStream(File file, ProgressIndicator progress)
      throws PDFException
  {
    PDF out = null;

    // copy all pages into new pdf
    Enumeration enumeration = getPages();
    while (enumeration.hasMoreElements())
    {
      PDFPage page = (PDFPage) enumeration.nextElement();
      if (out == null)
      {
        // The first page creates the output document through PDF(PDFPage); later pages are
        // appended to its root Pages node.
        out = new PDF(page);
      }
      else
      {
        out.appendPage(page);
      }
    }

    // set version
    out.setVersion(getVersion());

    // copy infodict
    PDFDictionary infoDictionary = getInfoDictionary();
    out.objectTable.addObject(infoDictionary);
    out.setInfoDictionary(infoDictionary.getReference());

    // copy Catalog
    PDFCatalog catalogIn = getCatalog();
    PDFCatalog catalogOut = out.getCatalog();
    for (Enumeration enumeration1 = catalogIn.keys(); enumeration1.hasMoreElements();)
    {
      PDFName key = (PDFName) enumeration1.nextElement();
      // Pages is skipped because the output already has its own page tree built above.
      if (!key.equals(PDFName.PAGES)) // skip pages
      {
        PDFObject obj = catalogIn.get(key);
        if (obj != null)
        {
          if (obj instanceof PDFConstantObject)
          {
            // Constant objects are wrapped so they can be added to the object table as normal
            // objects.
            obj = new PDFMantleObject((PDFConstantObject) obj);
          }
          out.objectTable.addObject((PDFNormalObject) obj);
          catalogOut.put(key, obj);
        }
      }
    }

    //now copy has been done: simply do a simple xref copy:
    return out.writeCopyToFileXRef(file, progress);
  }

  private PDF writeCopyToFileXRef(File file, ProgressIndicator progress) throws PDFException
  {
    if (isEncrypted())
    {
      throw new PDFException("The PDF is encrypted. We can't write encrypted files.");
    }

    // set modification date and producer
    PDFInfoDictionary infoDict = getInfoDictionary();

    PDFString producer = infoDict.getProducer();
    // Producer is only filled in when it is missing or empty, while the modification date is
    // always updated.
    if (producer == null || producer.getLength() == 0)
    {
      infoDict.setProducer();
    }
    infoDict.setModDate();

    // normalize PDF
    PDFNormalizerVisitor nv = new PDFNormalizerVisitor(this);
    // Normalization runs before unused objects are removed, so the copy only carries objects still
    // reachable from the trailer after normalizing.
    PDFTraverse.traverseAbstractDictionary(this, getCatalog(), nv);
    removeUnusedObjects();

    PDFDictionary newTrailer;
    ObjectTable newObjectTable;
    try
    {
      // delete file
      file.delete();
      // set version and write header
      PDFBaseFile r = new PDFBaseFile(file);
      // The header version is the higher of the document version and the configured minimum.
      r.setHeaderVersion(getVersionToWrite());
      r.writeHeader();

      // copy trailer
      PDFDictionary trailer = getTrailer();
      try
      {
        // A clone is edited so the trailer of this document stays unchanged.
        newTrailer = (PDFDictionary) trailer.clone();
      }
      catch (CloneNotSupportedException cnse)
      {
        throw new RuntimeException(cnse.toString());
      }
      // trailer used to have an XRefStm key => we strip this out here.
      newTrailer.remove(new PDFName("XRefStm"));

      // object data and xref table
      newObjectTable = objectTable.copy(file, r, newTrailer, progress);
      // Offset of the xref table just written; it becomes the startxref value in the trailer.
      long startXRef = newObjectTable.getStartXRefTable();

      // Update new trailer with new ObjectTables
      newTrailer = (PDFDictionary) newTrailer.copy(newObjectTable);
      // Runs after the object data is written, so file.length() in the ID hash reflects the
      // written size.
      updateTrailerID(newTrailer, file, infoDict);

      // write the trailer
      r.writeTrailer(newTrailer, startXRef);
    }
    catch (IOException ioe)
    {
      throw new PDFIOException("Could not copy file " + file.getPath(), ioe);
    }

    // The returned document is bound to the new file and must be closed by the caller.
    return new PDF(newObjectTable, newTrailer);
  }

  /**
   * The ID digest is MD5 over the current time, absolute path, current file length and the info
   * dictionary text. getBytes() uses the platform default charset.
   */
  private static void updateTrailerID(PDFDictionary trailer, File file, PDFDictionary infoDict)
  {

    String currentTime = Long.toString(System.currentTimeMillis());
    String fileName = file.getAbsolutePath();
    String fileSize = Long.toString(file.length());
    String infoString = infoDict.toString();

    MessageDigest md5;
    try
    {
      md5 = MessageDigest.getInstance("MD5");
    }
    catch (Exception e)
    {
      // Every Java platform must provide MD5, so this branch is not expected to run.
      throw new RuntimeException("Unexpected error: MD5 algorithm not available.");
    }
    md5.reset();

    // implementation with MD5: the criteria from the PDFSpecification is:
    // md5(currentTime + fileName + fileSize + infoString)
    md5.update(currentTime.getBytes());
    md5.update(fileName.getBytes());
    md5.update(fileSize.getBytes());
    md5.update(infoString.getBytes());

    byte[] digest = md5.digest();

    PDFString fileIdentifier = new PDFString(digest);
    PDFArray id = (PDFArray) trailer.get(PDFName.ID);
    // A new ID gets the same value twice; an existing ID keeps element 0 and only element 1 is
    // replaced.
    if (id == null)
    {
      id = new PDFArray();
      id.add(fileIdentifier);
      id.add(fileIdentifier);
    }
    else
    {
      id.replace(1, fileIdentifier);
    }
    trailer.put(PDFName.ID, id);
  }

  /**
   * Is this object just new or loaded from a file?
   */
  public boolean isNew()
  {
    return (objectTable instanceof NewObjectTable);
  }

  /**
   * update file, realise changes to file system.
   */
  public void update() throws PDFException
  {
    update(new DefaultProgressIndicator("update"));
  }

  /**
   * update file, realise changes to file system. Use passed ProgressIndicator
   * for feedback.
   */
  public void update(ProgressIndicator progress) throws PDFException
  {
    // update is only possible for loaded files
    if (isNew())
    {
      throw new PDFException("You can't update a new file");
    }
    // no need to update it nothing has been modified
    if (!isModified()) return;

    if (isEncrypted())
    {
      throw new PDFException("The PDF is encrypted. We can't update encrypted files.");
    }

    // A document that is not new was loaded from a file, so its table is a PersistentObjectTable.
    PersistentObjectTable persistentObjectTable = (PersistentObjectTable) objectTable;

    // if we have no cross-reference table but a cross-reference stream
    // we simply rewrite the pdf instead of making an incremental update.
    if (!persistentObjectTable.isXRefTable())
    {
      // rewrite file
      File tmpFile = ArtCom.getTempFile("pdf", this, false);

      // The handle is fetched before close() so the original can still be replaced afterwards.
      File originalFile = persistentObjectTable.getFileHandle();
      writeCopyToFile(tmpFile).close();

      // release all resources
      persistentObjectTable.close();

      // replace original file by the rewritten one
      try
      {
        // Runs after the table is closed so the original file is no longer held open.
        ACFileUtils.move(tmpFile, originalFile, false);
      }
      catch (IOException e)
      {
        throw new RuntimeException(e.toString());
      }
    }
    else
    {
      // write only delta to file (incremental update)

      // set modification date
      PDFInfoDictionary info = getInfoDictionary();
      info.setModDate();

      // set version in catalog to the version to write
      // as long as the version can be upgraded.
      if (!getVersion().equals(getVersionToWrite()))
      {
        PDFCatalog catalog = getCatalog();
        // An incremental update appends to the file and leaves the header as is, so a raised
        // version is recorded in the catalog Version entry.
        catalog.setVersion(getVersionToWrite());
      }

      // clone toplevel trailer which is the only one we will change.
      PDFDictionary trailer = getTrailer();
      PDFDictionary newTrailer;
      try
      {
        newTrailer = (PDFDictionary) trailer.clone();
      }
      catch (CloneNotSupportedException cnse)
      {
        throw new RuntimeException(cnse.toString());
      }

      // Normalization has to run before the delta is committed.
      persistentObjectTable.normalizeUpdate(this);

      // commit updates to file
      persistentObjectTable.update(newTrailer, progress);

      // add updated trailer to the list of trailerDicts.
      // last modification is written first, hence mark this
      // as current against all other trailer elements.
      trailerDicts.insertElementAt(newTrailer, 0);
    }
  }

  /**
   * Closes an open file. Does nothing if it was not previously opened.
   */
  public void close() throws PDFIOException
  {
    // New documents have no file to close.
    if (objectTable instanceof NewObjectTable) return;
    ((PersistentObjectTable) objectTable).close();

    // These caches are static and shared by all documents, so closing any loaded document empties
    // them for every document.
    clearStaticCaches();

  }

  ///////////////////////////////////////////////////////////////////////////////
  // Top-Level Functions.
  ///////////////////////////////////////////////////////////////////////////////

  /**
   * Resolves references and returns the underlying constant object
   * for PDFMantleObjects. Other objects are returned unchanged.
   * Objects may be downloaded.
   */
  public PDFObject resolve(PDFObject obj)
  {
    if (obj == null) return null;
    // Only one step is taken: a reference that resolves to a mantle object is returned as that
    // mantle object.
    if (obj instanceof de.ralvimex.std.pdf.objects.PDFReference) return ((PDFReference) obj).resolve();
    if (obj instanceof PDFMantleObject) return ((PDFMantleObject) obj).getConstantObject();
    return obj;
  }

  /**
   * does this pdf know this object? Only object table references
   * and indirect objects are compared.
   * 
   * @return true if obj does not belong to this pdf
   */
  public boolean isAlien(PDFObject obj)
  {
    // Direct objects never count as alien; only table references and indirect objects are compared
    // by object table identity.
    if (obj instanceof PDFObjectTableReference)
    {
      return objectTable != ((PDFObjectTableReference) obj).getObjectTable();
    }
    if (obj.isIndirect())
    {
      return objectTable != ((PDFNormalObject) obj).getReference().getObjectTable();
    }
    return false;
  }

  public int getPageCount() throws PDFInvalidObjectException
  {
    PDFPages pages = getRootPages();
    // Reading Count from the root Pages node gives the total without walking the tree.
    if (pages == null) throw new RuntimeException("No root pages");
    PDFInteger countObj = pages.getCount();
    return (int) countObj.getInt();
  }

  public void insertPage(int pageNumber, PDFPage page, boolean before) throws PDFException
  {
    // Page numbers are 1-based.
    if (pageNumber < 1)
    {
      throw new IndexOutOfBoundsException("Page number " + pageNumber + " is not >= 1.");
    }
    IntCounter counter = new IntCounter(0);
    // A false result has two causes: pageNumber exceeds the root Count, or the tree holds fewer
    // pages than its Count claims.
    if (!insertPage(pageNumber, page, getRootPages(), counter, before))
    {
      if (pageNumber > getPageCount())
      {
        throw new IndexOutOfBoundsException(
          "Page number " + pageNumber + " is not <= " + getPageCount() + ".");
      }
      else
      {
        throw new PDFInvalidObjectException("Page number " + pageNumber
            + " not found; ran out of pages.");
      }
    }
  }

  /**
   * Recursively searches for the page and inserts the new page.
   * @param pageNumber
   * @param page
   * @param tree
   * @param counter
   * @param before insert before the found page instead of after it
   * @return found (true for success or false)
   */
  private boolean insertPage(int pageNumber, PDFPage page, PDFPages tree, IntCounter counter,
      boolean before) throws PDFException
  {
    // Depth-first search that counts only leaf pages. Every Pages node on the path to the target
    // gets its Count raised by one as the recursion unwinds, and the new page's Parent is the
    // immediate Pages node, not the root.
    PDFArray kids = tree.getKids();
    if (kids != null)
    {
      for (int x = 0; x < kids.size(); x++)
      {
        PDFPagesNode node = tree.getKid(x);
        if (node instanceof PDFPage)
        {
          counter.inc();
          if (counter.value() == pageNumber)
          { // Found the page to insert at.
            PDFReference pageRef = createNewReference(page);
            PDFReference parentRef = createNewReference(tree);
            page.setParent(parentRef);
            if (before)
              kids.add(x, pageRef);
            else
              kids.add(x + 1, pageRef);

            // update page count
            tree.setCount(PDFInteger.getInstance(tree.getCount().getInt() + 1));
            // An inserted page always gets Resources, using an empty dictionary, and a MediaBox,
            // using the configured default paper format, when it has none.
            if (page.getResources() == null) page.setResources(new de.ralvimex.std.pdf.objects.PDFResources());
            if (page.getMediaBox() == null) page.setMediaBox(PDFLibConfig.getDefaultPaperFormat());
            return true;
          }
        }
        else if (node instanceof PDFPages)
        {
          if (insertPage(pageNumber, page, (PDFPages) node, counter, before))
          {
            // update page count
            tree.setCount(PDFInteger.getInstance(tree.getCount().getInt() + 1));
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Counts pages in document order and skips whole subtrees by their Count; with delete set, it
   * also removes the page and decrements Count on every Pages node along the path.
   */
  private PDFPage findPage(int pageNumber, PDFPagesNode node, PDFPages parentPages,
      IntCounter counter, boolean delete) throws PDFInvalidObjectException
  {
    if (node instanceof PDFPages)
    {
      PDFPages pages = (PDFPages) node;
      // Page number reached after this subtree. For example, counter 3, Count 4 and pageNumber 9
      // give 7, which is below 9, so the subtree is skipped and the counter becomes 7.
      int nextPageNum = counter.value() + (int) pages.getCount().getInt();
      if (nextPageNum < pageNumber)
      {
        counter.inc((int) pages.getCount().getInt());
        return null;
      }
      // Page number is in here somewhere.
      for (int x = 0; x < pages.getKids().size(); x++)
      {
        PDFPagesNode kid = pages.getKid(x);
        PDFPage found = findPage(pageNumber, kid, pages, counter, delete);
        if (found != null)
        {
          if (delete)
          {
            // Now I need to remove the page from the page tree and
            // update all of the count fields up the tree.
            if (kid == found)
            { // Remove the page from this node.
              pages.getKids().removeElementAt(x);
            }
            else if (kid instanceof PDFPages)
            { // Delete this node if the count is 0.
              // A Pages node whose Count drops to 0 is unlinked, so no empty intermediate nodes
              // are left behind.
              if (((PDFPages) kid).getCount().getInt() == 0)
              {
                pages.getKids().removeElementAt(x);
              }
            }
            PDFInteger count = pages.getCount();
            pages.setCount(PDFInteger.getInstance(count.getInt() - 1));
          }
          return found;
        }
      }
      // This shouldn't really happen.
      if (nextPageNum != counter.value())
      {
        throw node.err("Assertion failed: Count does not match actual number of Kids");
      }
      return null;
    }
    else if (node instanceof PDFPage)
    {
      counter.inc();
      if (counter.value() == pageNumber)
      { // Found the page.
        return (PDFPage) node;
      }
      // This isn't the page we are looking for.
      return null;
    }
    else
    {
      throw node.err("Neither Page nor Pages");
    }
  }

  /**
   * Returns the numbered page. Page numbers start with 1.
   */
  public PDFPage getPage(int pageNumber) throws IndexOutOfBoundsException,
      PDFInvalidObjectException
  {
    if (pageNumber < 1)
    {
      throw new IndexOutOfBoundsException("Page number " + pageNumber + " is not >= 1.");
    }
    IntCounter counter = new IntCounter(0);

    PDFPage found = findPage(pageNumber, getRootPages(), null, counter, false);
    if (found == null)
    {
      if (pageNumber > getPageCount())
      {
        throw new IndexOutOfBoundsException(
          "Page number " + pageNumber + " is not <= " + getPageCount() + ".");
      }
      else
      {
        throw new PDFInvalidObjectException("Page number " + pageNumber
            + " not found; ran out of pages.");
      }
    }
    return found;
  }

  /**
   * Returns the page label associated with the pageIndex-th page.
   * PageIndex starts with zero, like all indices.
   * If there is no page label associated with the given page, the pageIndex+1 is returned.
   */
  public int getPageLabelForPageIndex(int pageIndex) throws PDFInvalidObjectException
  {
    // pageIndex is 0-based, so without labels page index 0 returns 1.
    if (!hasPageLabels())
    {
      return pageIndex + 1;
    }
    PDFDictionary pagelabels = getCatalog().getPageLabels();
    // Nums holds pairs of a start index and a label dictionary. Scanning from the last pair
    // returns the pair with the largest start not above pageIndex, provided the starts are
    // ascending.
    PDFArray nums = (PDFArray) pagelabels.get(new PDFName("Nums"));
    // Start by the back of the array so we stop with the first matching pagenumber.
    for (int i = nums.size() - 2; i > -1; i -= 2)
    {
      PDFInteger firstEntry = (PDFInteger) nums.get(i);
      if (pageIndex >= firstEntry.getInt())
      {
        PDFDictionary dict = (PDFDictionary) nums.get(i + 1);
        if (dict.get(new PDFName("S")) != null)
        {
          PDFInteger st = (PDFInteger) dict.get(new PDFName("St"));
          if (st == null)
          {
            // Default start is 1.
            st = PDFInteger.ONE;
          }
          // For example, start index 4, St 1 and pageIndex 6 give offset 2 and a result of 3.
          int offset = pageIndex - (int) firstEntry.getInt();
          return (int) st.getInt() + offset;
        }
        // Okay, no page number or empty string.
        // I'll be tolerant and interprete this case like the empty string.
        int rc = 1;
        // Without S, the prefix P is parsed as a number, so "5" gives 5; a missing or non-numeric
        // prefix gives 1.
        PDFString p = (PDFString) dict.get(new PDFName("P"));
        if (p != null)
        {
          String s = p.getString();
          try
          {
            rc = Integer.parseInt(s);
          }
          catch (NumberFormatException e)
          {
            // Ignore it.
          }
        }
        return rc;
      }
    }
    // Didn't find it.
    return pageIndex + 1;
  }

  /**
   * Does there exist a /PageLabels element in this document?
   */
  public boolean hasPageLabels() throws PDFInvalidObjectException
  {
    return getCatalog().getPageLabels() != null;
  }

  /**
   * Returns an enumeration of the pages in this document.
   */
  public Enumeration getPages() throws PDFInvalidObjectException
  {
    return new PageEnumeration();
  }

  /**
   * Depth-first walk with a stack of kid enumerations. Only leaf pages are returned; Pages nodes
   * with no Kids are skipped.
   */
  private class PageEnumeration implements Enumeration
  {

    private Stack nodes = new Stack();
    PDFPage nextPage;

    public PageEnumeration() throws PDFInvalidObjectException
    {
      nodes.push(getRootPages().getKids().elements());
      // One page of lookahead means hasMoreElements() only has to test nextPage for null.
      nextPage = getNextPage();
      // The above call to getNextPage() caches the next page in the nextPage variable.
    }

    public boolean hasMoreElements()
    {
      return nextPage != null;
    }

    public Object nextElement()
    {
      PDFPage currentPage = nextPage;
      nextPage = getNextPage();
      return currentPage;
    }

    private PDFPage getNextPage()
    {

      // An empty stack marks the end of the enumeration.
      if (nodes.empty()) return null;

      Enumeration pages = (Enumeration) nodes.peek();
      if (pages.hasMoreElements())
      {
        PDFPagesNode next = (PDFPagesNode) pages.nextElement();
        if (next instanceof PDFPage)
        {
          return (PDFPage) next;
        }
        else if (next instanceof PDFPages)
        {
          try
          {
            PDFArray kids = ((PDFPages) next).getKids();
            if (kids != null) nodes.push(kids.elements());
          }
          catch (PDFException e)
          {
            // Enumeration methods cannot throw checked exceptions, so the failure is wrapped.
            throw new RuntimeException("Page Enumeration failed");
          }
          // Recursion depth grows with tree depth and with runs of exhausted or empty Pages nodes.
          return getNextPage();
        }
        else
        {
          throw new RuntimeException("PagesNode of unknown type");
        }
      }
      else
      { // No more items.
        nodes.pop();
        return getNextPage();
      }
    }

  }

  /**
   * Deletes given page.
   */
  public PDFPage deletePage(int pageNumber) throws IndexOutOfBoundsException,
      PDFInvalidObjectException
  {
    if (pageNumber < 1)
    {
      throw new IndexOutOfBoundsException("Page number " + pageNumber + " is not >= 1.");
    }
    IntCounter counter = new IntCounter(0);

    // With delete set, findPage also unlinks the page and updates Count values up the tree.
    PDFPage found = findPage(pageNumber, getRootPages(), null, counter, true);
    if (found == null)
    {
      if (pageNumber > getPageCount())
      {
        throw new IndexOutOfBoundsException(
          "Page number " + pageNumber + " is not <= " + getPageCount() + ".");
      }
      else
      {
        throw new PDFInvalidObjectException("Page number " + pageNumber
            + " not found; ran out of pages.");
      }
    }
    return found;

  }

  /**
   * Append page to the root pages node.
   */
  public void appendPage(PDFPage page) throws PDFException
  {
    PDFPages pages = getRootPages();
    PDFArray kids = pages.getKids();
    // The kids node must exist in a valid PDF document.
    if (kids == null)
    {
      // A missing Kids array is created as an indirect object and linked from the root.
      kids = new PDFArray();
      pages.setKids(createNewReference(kids));
    }
    kids.add(createNewReference(page));
    // Pages are appended directly under the root, so only the root Count changes.
    page.setParent(createNewReference(pages));
    PDFInteger count = pages.getCount();
    int newCount = (int) count.getInt() + 1;
    pages.setCount(PDFInteger.getInstance(newCount));
  }

  /**
   * Gets the document catalog.
   */
  public PDFCatalog getCatalog() throws PDFInvalidObjectException
  {
    // A missing Root gives null; a Root that is not a catalog raises an error.
    PDFDictionary result = (PDFDictionary) getTrailer().get(PDFName.ROOT);
    if (result == null) return null;

    if (PDFCatalog.isInstance(result))
    {
      return PDFCatalog.getInstance(result);
    }
    else
    {
      throw result.err("Root is not a catalog");
    }
  }

  /**
   * Gets the root pages node.
   */
  public PDFPages getRootPages() throws PDFInvalidObjectException
  {
    return getCatalog().getPages();

  }

  /**
   * Gets the infodictionary.
   */

  public PDFInfoDictionary getInfoDictionary() throws PDFException
  {
    PDFReference ref;
    try
    {
      // The entry is read without resolving so a direct dictionary can be told apart; it fails the
      // cast and is reported as not indirect. A missing Info entry silently adds a new one to the
      // trailer.
      ref = (PDFReference) getTrailer().getImediate(PDFName.INFO);
      if (ref == null)
      {
        // if there's no infodict in the trailer, silently create a new one
        PDFInfoDictionary newInfoDict = new PDFInfoDictionary();
        getTrailer().put(PDFName.INFO, createNewReference(newInfoDict));
        return newInfoDict;
      }
    }
    catch (ClassCastException e)
    {
      PDFException pdfe = new PDFInvalidObjectException("Info field is not an indirect reference.");
      pdfe.addOriginalException(e);
      throw pdfe;
    }

    PDFObject refResolve = ref.resolve();

    if (!(refResolve instanceof PDFDictionary))
    {
      throw new PDFInvalidObjectException("Infodictionary has the wrong type: " + refResolve);
    }

    // plain dictionaries are converted to PDFInfoDictionary
    PDFDictionary infoDict = (PDFDictionary) refResolve;
    if (!(infoDict instanceof PDFInfoDictionary))
    {
      // The flag is taken before conversion and restored, so converting to PDFInfoDictionary alone
      // does not mark the info dictionary changed. The replacement keeps the same object number.
      boolean modified = infoDict.isModified();
      PDFInfoDictionary newInfoDict = PDFInfoDictionary.getInstance(infoDict);
      // replace infoDict by newInfoDict in the object table
      if (infoDict.getReference() != null)
      {
        replaceObject(newInfoDict, infoDict);
      }
      newInfoDict.setModified(modified);
      infoDict = newInfoDict;
    }

    return (PDFInfoDictionary) infoDict;
  }

  /**
   * sets infodict entry in trailer dict "manually" 
   * does not change modification info dates etc. 
   * strict use with care!
   */
  public void setInfoDictionary(PDFReference ref)
  {
    getTrailer().put(PDFName.INFO, ref);
  }

  /**
   * Returns a PDFString containing info about the given application string and about this API
   */
  public static PDFString applicationInfoString(String application)
  {
    // Result is the application name, a space, the library text, then the package version in
    // brackets.
    String str = application + ' ' + "Example PDF 1.00 - Copyright (C) 2001-18 Example Corp" + " ["
        + ArtCom.getPackageVersion() + ']';
    return new PDFString(str);
  }

  /**
   * Set the 'Creator' and 'Producer' fields in the infodictionary to the
   * application info string of the given creator.
   */
  public void setCreatorAndProducer(String creator) throws PDFException
  {
    PDFString applicationInfo = applicationInfoString(creator);
    PDFInfoDictionary infoDict = getInfoDictionary();
    // Set creator field in info dictionary to the application.
    infoDict.setCreator(applicationInfo);
    // Set producer field in info dictionary.
    infoDict.setProducer(applicationInfo);
  }

  /**
   * Set the 'Producer' field in the infodictionary to the
   * application info string of the given producer.
   */
  public void setProducer(String producer) throws PDFException
  {
    // Set producer field in info dictionary.
    PDFInfoDictionary infoDict = getInfoDictionary();
    infoDict.setProducer(applicationInfoString(producer));
  }

  /**
   * Returns the Encrypt dictionary or null if their is none.
   */
  public PDFDictionary getEncryptDictionary() throws PDFInvalidObjectException
  {
    PDFDictionary encryptDict;
    try
    {
      // A value that is not a dictionary raises PDFInvalidObjectException instead of a
      // ClassCastException.
      encryptDict = (PDFDictionary) getTrailer().get(PDFName.ENCRYPT);
    }
    catch (ClassCastException e)
    {
      throw new PDFInvalidObjectException("Encrypt field is not a dictionary.");
    }
    return encryptDict;
  }

  /**
   * Get the state of the encrypted flag.
   */
  public boolean isEncrypted() throws PDFInvalidObjectException
  {
    return (getEncryptDictionary() != null);
  }

  /**
   * Determines whether the PDF has an OutputIntent (Pdf/X)
   * 
   * @return true, if an OutputIntent was found
   * @throws PDFInvalidObjectException
   */
  public boolean hasOutputIntent() throws PDFInvalidObjectException
  {
    PDFDictionary catalog = (PDFDictionary) getCatalog();
    if (catalog == null) return false;

    PDFArray intents = (PDFArray) catalog.get(PDFName.OUTPUTINTENTS);
    // An empty OutputIntents array counts as having no output intent.
    if (intents == null || intents.size() == 0) return false;
    else
      return true;
  }

  /**
   * Add given encryption dictionary as encryption dict
   * in trailer dictionary.
   */
  public void setEncryptDictionary(PDFReference ref)
  {
    getTrailer().put(PDFName.ENCRYPT, ref);
  }

  /**
   * Add given encryption dictionary as encryption dict
   * in trailer dictionary (as direct object not as reference!).
   */
  public void setEncryptDictionary(PDFDictionary dict)
  {
    // The dictionary is stored directly in the trailer, not as a reference.
    getTrailer().put(PDFName.ENCRYPT, dict);
  }

  /**
   * Returns the maximum object number currently in the object table.
   */
  public int getMaxObjectNumber()
  {
    return objectTable.getSize() - 1;
  }

  /**
   * If the version of the PDF is smaller than the version as minimum written by
   * the PDF writer, return the PDF writer version.
   */
  public PDFName getVersionToWrite() throws PDFInvalidObjectException
  {
    PDFName fileVersion = getVersion();
    // Versions are compared as strings. Configured "1.6" and file "1.4" give "1.6".
    if (PDFLibConfig.getPDFFormatVersion().compareTo(fileVersion.getString()) > 0)
    {
      return new PDFName(PDFLibConfig.getPDFFormatVersion());
    }
    return fileVersion;
  }

  /**
   * Get the pdf version. This is the maximum of the catalog entry
   * and the header version.
   */
  public PDFName getVersion() throws PDFInvalidObjectException
  {
    PDFName catalogVersion = getCatalog().getVersion();
    PDFName headerVersion = objectTable.getHeaderVersion();
    if (catalogVersion == null)
    {
      return headerVersion;
    }
    // String comparison; header "1.4" and catalog "1.7" give "1.7".
    if (catalogVersion.getString().compareTo(headerVersion.getString()) > 0)
    {
      return catalogVersion;
    }
    else
    {
      return headerVersion;
    }
  }

  /**
   * Set the pdf version in the header and in the catalog.
   */
  public void setVersion(PDFName v) throws PDFInvalidObjectException
  {
    objectTable.setHeaderVersion(v);
    getCatalog().setVersion(v);
  }

  /**
   * Builds a one-page tree: the root Pages node gets its MediaBox from the start page or the
   * default paper format, and Count 1. Catalog and Info are registered in the trailer. Any failure
   * becomes a RuntimeException.
   */
  private void createEmpty(PDFPage startPage)
  {

    try
    {
      PDFResources resources = new PDFResources();
      PDFArray kids = new PDFArray();
      PDFPages root = new PDFPages();
      root.setResources(resources);
      root.setKids(kids);
      PDFReference rootRef = createNewReference(root);
      if (startPage.getMediaBox() != null)
      {
        root.setMediaBox(startPage.getMediaBox());
      }
      else
      {
        root.setMediaBox(PDFLibConfig.getDefaultPaperFormat());
      }
      kids.add(createNewReference(startPage));
      startPage.setParent(rootRef);
      root.setCount(PDFInteger.ONE);
      PDFCatalog catalog = new PDFCatalog(root);
      getTrailer().put(PDFName.ROOT, createNewReference(catalog));
      PDFInfoDictionary info = new PDFInfoDictionary();
      info.setCreator(new PDFString("Example PDF 1.00 - Copyright (C) 2001-18 Example Corp"));
      info.setCreationDate();
      getTrailer().put(PDFName.INFO, createNewReference(info));
      ((NewObjectTable) objectTable).declareNew();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new RuntimeException("Creation of new PDF failed");
    }
  }

  public boolean isXRefTable()
  {
    // Documents not loaded from a file are always written with an xref table.
    if (objectTable instanceof PersistentObjectTable)
    {
      return ((PersistentObjectTable) objectTable).isXRefTable();
    }
    else
    {
      return true;
    }
  }

  ///////////////////////////////////////////////////////////////////////////////
  // Debugging Functions
  ///////////////////////////////////////////////////////////////////////////////

  /**
   * Prints message msg to System.out only if debugging level is high enough.
   */
  protected void trace(String msg, int level)
  {
    // Only messages with level up to TRACELEVEL (2) are printed, prefixed by the simple class
    // name, for example "[PDF] msg".
    if (level <= TRACELEVEL)
    {
      System.out.println('[' + getClass().getName()
          .substring(getClass().getName().lastIndexOf(".") + 1) + ']' + ' ' + msg);
      System.out.flush();
    }
  }

  ///////////////////////////////////////////////////////////////////////////////
  // ProgressIndicator Implementation
  ///////////////////////////////////////////////////////////////////////////////

  public static ProgressIndicator getProgressIndicator(String message)
  {
    return new DefaultProgressIndicator(message);
  }

  /**
   * Implementation of ProgressIndicator. Writes percentage to
   * the progress file and/or System.err each 20%.
   */
  public static class DefaultProgressIndicator implements ProgressIndicator
  {

    /**
     * Progress is reported when it advances at least PERCENT_STEP points past the last reported
     * value. With min 0 and max 200, reports come at v 0, 40, 80 and so on. Nothing is reported
     * when max does not exceed min or the message is null.
     */
    long min;
    long max;
    long v;
    double percent;
    String message;

    /**
     * step by step percent
     */
    static final double PERCENT_STEP = 20.0;

    public DefaultProgressIndicator(String message)
    {
      if (message != null) this.message = message.trim();
    }

    /* (non-Javadoc)
     * @see de.ralvimex.std.pdf.ProgressIndicator#setValue(long)
     */
    public void setValue(long v)
    {
      // A null message silences this indicator.
      if (message == null) return;
      // only handle traces if progress output is active
      if (ArtCom.getProgressFile() == null && PDF.TRACELEVEL < 1) return;

      if (max - min > 0)
      {
        if (percent + PERCENT_STEP <= ((double) (v - min) / (double) (max - min)) * 100.0)
        {
          percent = ((double) (v - min) / (double) (max - min)) * 100.0;

          String msg = '[' + message + ']' + ' ' + (long) percent + " %";

          if (ArtCom.getProgressFile() != null)
          {
            try
            {
              // The progress file is overwritten, so it only holds the latest message.
              Writer f = new OutputStreamWriter(new FileOutputStream(ArtCom.getProgressFile()));
              f.write(msg);
              f.close();
            }
            catch (IOException ioe)
            {
              System.err.println(ioe);
            }
          }

          if (PDF.TRACELEVEL >= 1)
          {
            System.err.println(msg);
          }

        }
      }
    }

    /* (non-Javadoc)
     * @see de.ralvimex.std.pdf.ProgressIndicator#setMaximumValue(long)
     */
    public void setMaximumValue(long max)
    {
      this.max = max;
    }

    /* (non-Javadoc)
     * @see de.ralvimex.std.pdf.ProgressIndicator#setMinimumValue(long)
     */
    public void setMinimumValue(long min)
    {
      this.min = min;
      // Starting at -20 makes the very first value at min report 0 %; without this call, the first
      // report comes at 20 %.
      percent = -PERCENT_STEP;
    }

  }

  public static void clearStaticCaches()
  {
    // These caches are static and shared across all PDF instances.
    StreamCache.getCache().clearAll();
    PDFImageXObjectFactory.clearCache();
    PDFICCBasedColorSpace.clearICCFileCache();
  }

  public void clearCaches()
  {
    clearStaticCaches();

    if (objectTable instanceof PersistentObjectTable)
    {
      PersistentObjectTable pot = (PersistentObjectTable) objectTable;
      // The cross-reference stream cache belongs to this document only.
      pot.clearXRefStreamCache();
    }
  }

  ///////////////////////////////////////////////////////////////////////////////
  // Main Functionality or Test Functions
  ///////////////////////////////////////////////////////////////////////////////

  public static void main(String[] args)
  {
    try
    {
      // Opens update.pdf in the working directory and appends an incremental update that sets the
      // producer.
      PDF pdf = new PDF("update.pdf");
      pdf.setProducer("de.ralvimex.std.pdf.PDF");
      pdf.update();
      System.err.println("pdf updated.");
    }
    catch (Throwable t)
    {
      ErrorManager.showError("PDF failed: " + t.getMessage(), ErrorManager.FATAL_EXIT, t);
    }
  }

}

package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.objects.PDFResources;

/**
 * ContentContext that forwards every added content object to a
 * ContentObjectReceiver.
 */
public class ContentContextObjectReceiver extends ContentContext
{
  /**
   * Interface for a receiver for ContentObjects.
   */
  public interface ContentObjectReceiver
  {
    /**
     * Called once per content object, after the object has received its content marks.
     */
    void addObject(ContentObject contentObject) throws PDFException;
  }

  // fields
  ContentObjectReceiver receiver;

  /**
   * Constructor without a principal content.
   * @param receiver receiver for the content objects
   * @param pageResources context resources
   */
  public ContentContextObjectReceiver(ContentObjectReceiver receiver,
                                      PDFResources          pageResources)
  {
    // The receiver is stored as given.
    super(pageResources);
    this.receiver = receiver;
  }

  /**
   * Constructor with a ContentObject as principal content.
   * @param receiver receiver for the content objects
   * @param contextObject context object
   * @param pageResources context resources
   */
  public ContentContextObjectReceiver(ContentObjectReceiver receiver,
                                      ContentObject  contextObject,
                                      PDFResources   pageResources)
  {
    super(contextObject,pageResources);
    this.receiver = receiver;
  }

  /**
   * Clones the actual ContentMarks onto the ContentObject and passes
   * it to the receiver.
   * @param contentObject the content object
   * @throws PDFException forwarding
   */
  @Override
  public void addObject(ContentObject contentObject) throws PDFException
  {
    // Marks are attached first, so the receiver always sees the object with its marks.
    super.addObject(contentObject);
    receiver.addObject(contentObject);
  }
}

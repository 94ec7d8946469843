package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.objects.PDFResources;

/**
 * ContentContext that collects every added content object in a
 * ContentObjectSequence.
 */
public class ContentContextObjectSequence extends ContentContext
{
  // fields
  private ContentObjectSequence contentObjects;

  /**
   * Constructor without a principal content.
   * @param pageResources context resources
   */
  public ContentContextObjectSequence(PDFResources pageResources)
  {
    super(pageResources);
    // The sequence shares the page resources given to the context.
    contentObjects = new ContentObjectSequence(pageResources);
  }

  /**
   * Constructor with a ContentObject as principal content.
   * @param contextObject context object
   * @param pageResources context resources
   */
  public ContentContextObjectSequence(ContentObject  contextObject,
                                      PDFResources   pageResources)
  {
    super(contextObject,pageResources);
    contentObjects = new ContentObjectSequence(pageResources);
  }

  /**
   * Clones the actual ContentMarks onto the ContentObject and adds
   * it to the sequence.
   * @param contentObject the content object
   * @throws PDFException forwarding
   */
  @Override
  public void addObject(ContentObject contentObject) throws PDFException
  {
    // Marks are attached before the object enters the sequence.
    super.addObject(contentObject);
    contentObjects.add(contentObject);
  }

  /**
   * Returns the collected content objects.
   * @return ContentObjectSequence
   */
  public ContentObjectSequence getContent()
  {
    // Each call trims and returns the same sequence instance. Objects added later still go into
    // it.
    contentObjects.trimToSize();
    return contentObjects;
  }
}

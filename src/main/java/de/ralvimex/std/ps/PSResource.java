/*
 * Keeps a static registry of PostScript resources in two categories, ProcSet and Encoding, and
 * loads missing entries from class-path files on demand. findResource returns a cached entry, or
 * else parses the first object of the file and caches it. defineResource and undefineResource edit
 * the same cache, and every failure surfaces as an UndefinedException.
 */
package de.ralvimex.std.ps;

import java.io.InputStream;

public class PSResource {
  
  private static PSDict resources=new PSDict();
  
  static {
    resources.put(new PSName("ProcSet"),new PSDict());
    resources.put(new PSName("Encoding"),new PSDict());
  }
  
  private PSResource() {
  }
  
  public static PSObject findResource(PSName category, PSName name) {
    try {
      PSDict categoryDict=getCategory(category);
      if(categoryDict.containsKey(name)) {
        return categoryDict.get(name);
      }
      else {
        // Resolved relative to this class's package, e.g. category Encoding and name Foo read
        // resources/Encoding/Foo.
        String resourceName="resources/"+category.getName()+"/"+name.getName();
        InputStream is=PSResource.class.getResourceAsStream(resourceName);
        if(is==null) {
            throw err("Not found", category, name);
          }
        PSParser parser=new PSParser(is,"ISO8859_1");
        PSObject object=parser.parseObject();
        parser.close();
        categoryDict.put(name,object);
        return object;
      }
    }
    catch(Exception e) {
		// Everything thrown above, including the not-found and unknown-category cases, arrives
		// here and is wrapped again with the category and name.
		e.printStackTrace();
      throw err(e.getMessage(),category,name);
    }
  }
  
  public static void defineResource(PSName category, PSName name, PSObject resource) {
    PSDict categoryDict=getCategory(category);
    categoryDict.put(name,resource);
  }
  
  public static void undefineResource(PSName category, PSName name) {
    PSDict categoryDict=getCategory(category);
    categoryDict.remove(name);
  }
  
  /**
   * Categories come only from the static block, so any name other than ProcSet or Encoding throws
   * here.
   */
  private static PSDict getCategory(PSName category) {
    if(!resources.containsKey(category)) {
      throw err("Category not known", category);
    }
    return (PSDict)resources.get(category);
  }
  
  private static UndefinedException err(String message,PSName category,PSName name) {
    return new UndefinedException("Undefined resource. Name: "+name+", Category: "+category+", Message:"+message);
  }
  
  private static UndefinedException err(String message,PSName category) {
    return new UndefinedException("Undefined resource. , Category: "+category+", Message:"+message);
  }
}

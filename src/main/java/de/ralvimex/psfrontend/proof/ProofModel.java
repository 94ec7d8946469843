/*
 * Builds and maintains a Swing tree describing a proofed PostScript job, filling it from info
 * dictionaries passed to update. An info dictionary adds file info, used and missing fonts, image
 * groups and one node per page; a separation dictionary adds a separated page whose children are
 * its separations. Every node is found again by its display text, so a repeated update changes the
 * existing node's info object rather than adding a duplicate. Preview filenames come from
 * addCompositeImage and addSeparationImage, which keep them in a table keyed by a running image
 * number. Image and composite page nodes read those filenames when they are built, so the files
 * must be registered before the info dictionary arrives.
 */
package de.ralvimex.psfrontend.proof;

import java.util.Vector;

import de.ralvimex.psfrontend.PSTrace;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.ps.ACFontDictWrap;
import de.ralvimex.std.ps.ACImageInfoDictWrap;
import de.ralvimex.std.ps.ACInfoDictWrap;
import de.ralvimex.std.ps.ACPageDictWrap;
import de.ralvimex.std.ps.ACSeparationDictWrap;
import de.ralvimex.std.ps.AbstractInfoDictWrap;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JTextArea;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ProofModel
{

   // .------------------------------------------------------------------.
   // | P R I V A T E   C O N S T A N T S                                |
   // `------------------------------------------------------------------'

   private static final int MAXIMAGES = Integer.MAX_VALUE;

   // .------------------------------------------------------------------.
   // | P R I V A T E   V A R I A B L E S                                |
   // `------------------------------------------------------------------'

   // default settings
   private int maxImages_m;
   /**
    * Preview bounds copied into each preview info as it is created, so later changes affect only
    * nodes built afterwards.
    */
   private int maxImageWidth_m;
   private int maxImageHeight_m;

   private final DefaultTreeModel treeModel_m;
   private final Node rootNode_m;

   /**
    * Text area handed to the root node's OutputInfo.
    */
   private final JTextArea taOutput_m = new JTextArea();

   /**
    * True until a separated page or separation dictionary is seen; clear sets it back to true.
    */
   private boolean isCompositeFile_m;

   /**
    * Page counter for update: raised before an info dictionary is handled, so the first one is
    * handled as page 1.
    */
   private int pageNo_m;
   /**
    * Running key for imageHT_m; it is pre-incremented, so the first registered file is stored
    * under 1.
    */
   private int imageNo_m;
   /**
    * Most recently added composite preview file, shared by every composite page node built after
    * it.
    */
   private String compositeImageFilename_m;

   /**
    * Maps the Integer image number to its preview filename; read back by page number in
    * getImageFilename.
    */
   private final Hashtable imageHT_m;

   // .------------------------------------------------------------------.
   // | P U B L I C   M E T H O D S                                      |
   // `------------------------------------------------------------------'

   public ProofModel(String rootName, Dimension dim)
   {
      // The root must exist before the tree model, which takes it as its root.
      OutputInfo outputInfo = new OutputInfo(taOutput_m);
      rootNode_m = new Node(outputInfo, rootName);
      treeModel_m = new DefaultTreeModel(rootNode_m);
      imageHT_m = new Hashtable(16);

      setRootName(rootName);
      setMaxImageDimension(dim);
      setMaxImages(MAXIMAGES);

      // Resets counters, the image table and the composite flag, and removes any children.
      clear();
   }

   public void clear()
   {
      // Removing children on the node itself sends no model events, so the reload below is what
      // tells tree views to refresh.
      rootNode_m.removeAllChildren();
      treeModel_m.reload();

      pageNo_m = 0;
      imageNo_m = 0;
      compositeImageFilename_m = null;
      setCompositeFile(true); // default

      imageHT_m.clear();
   }

   public void setRootName(String name)
   {
      rootNode_m.setText(name);
      treeModel_m.reload();
   }

   public void setMaxImageDimension(Dimension dim)
   {
      maxImageWidth_m = dim.width;
      maxImageHeight_m = dim.height;
   }

   public Dimension getMaxImageDimension()
   {
      return new Dimension(maxImageWidth_m, maxImageHeight_m);
   }

   public TreeModel getTreeModel()
   {
      return treeModel_m;
   }

   /**
    * Set the CompositeFile flag to specify if the source file (of publish files)
    * is a composite file or a separated one.
    * 
    */
   private void setCompositeFile(boolean composite)
   {
      isCompositeFile_m = composite;
   }

   public boolean isCompositeFile()
   {
      return isCompositeFile_m;
   }

   /**
    * Returns the texts of the page's children that carry a PreviewImageInfo, which on a separated
    * page are its separation nodes; an unknown page gives an empty vector.
    */
   public Vector getSeparationInPage(int pageNo)
   {
      Vector vec = new Vector();

      Node pageNode = getNodeOfPage(pageNo);
      if (pageNode != null)
      {
         for (int i = 0; i < pageNode.getChildCount(); i++)
         {
            Node node = (Node) pageNode.getChildAt(i);
            if (node.getInfo() instanceof PreviewImageInfo)
            {
               vec.addElement(node.getText());
            }
         }
      }

      return vec;
   }

   /**
    * The checks run in a fixed order, so a dictionary holding several type keys is treated as an
    * info dictionary first; a null or untyped dictionary raises IllegalArgumentException.
    */
   public void update(int pageNo, PSDict dict)
      throws IllegalArgumentException
   {
      if((dict != null) && dict.containsKey(AbstractInfoDictWrap.ACINFODICTTYPE))
      {
         // The pageNo argument is only traced; the internal counter decides which page number the
         // handlers get.
         pageNo_m++;
traceln("-------------------------------------------------");
traceln("ACInfoDictType: " + pageNo_m + " (" + pageNo + ")");
         onInfoDict(pageNo_m, new ACInfoDictWrap(dict));
      }
      else if((dict != null) && dict.containsKey(AbstractInfoDictWrap.ACPAGEINFODICTTYPE))
      {
traceln("ACPageInfoDictType: " + pageNo_m + " (" + pageNo + ")");
         onPageDict(pageNo_m, new ACPageDictWrap(dict));
         pageNo_m++;
      }
      else if((dict != null) && dict.containsKey(AbstractInfoDictWrap.ACSEPARATIONINFODICTTYPE))
      {
traceln("----------");
traceln("ACSeparationInfoDictType: " + pageNo_m + " (" + pageNo + ")");
         onSeparationDict(pageNo_m, new ACSeparationDictWrap(dict));
      }
      else
      {
         throw new IllegalArgumentException(getMessage("UnknownDictType"));
      }
   }

   // .------------------------------------------------------------------.
   // | O N .* M E T H O D S                                             |
   // `------------------------------------------------------------------'

   private void onInfoDict(int pageNo, ACInfoDictWrap dict)
   {
      updateInfoNode(dict);
      updateFontsNode(dict);

      updateAllImageNodes(dict);

      updateAllPageNodes(dict);
   }

   private void onPageDict(int pageNo, ACPageDictWrap dict)
   {
      throw new RuntimeException("onPageDict: not yet implemented.");
   }

   /**
    * Wraps the single separation in a synthetic page dictionary whose colour model array holds
    * just this separation, so the separated page path can build the page node and its separation
    * child.
    */
   private void onSeparationDict(int pageNo, ACSeparationDictWrap dict)
   {
      // The current pageNo_m is used unchanged, so several separation dictionaries after one info
      // dictionary all land under the same page node.
      setCompositeFile(false);

      PSArray array = new PSArray();
      array.put(dict.getPSDict());

      PSDict psdict = new PSDict();
      psdict.put(AbstractInfoDictWrap.ACPAGEINFODICTTYPE, new PSInt(0));
      psdict.put(AbstractInfoDictWrap.COLOURMODEL, array);

      ACPageDictWrap pddict = new ACPageDictWrap(psdict);

      updateSeparatedPageNode(pageNo, pddict);
   }

   // .------------------------------------------------------------------.
   // | U P D A T E .*  M E T H O D S                                    |
   // `------------------------------------------------------------------'

   private void updateInfoNode(ACInfoDictWrap dict)
   {
      traceln("updateInfoNode");

      // The file info node is appended to the root, or its info object replaced when it already
      // exists.
      updateNode(getMessage("FileInfo"), dict, new FileInfo(dict), getRootNode());
   }

   /**
    * Update the used fonts and the missing fonts nodes.
    * Nodes without items are not added.
    */
   private void updateFontsNode(ACInfoDictWrap dict)
   {
      traceln("updateFontsNode");

      updateAllUsedFontsNodes(dict);
      updateMissingFontsNode(dict);
   }

   private void updateAllUsedFontsNodes(ACInfoDictWrap dict)
   {
      traceln("updateAllUsedFontsNodes");

      // get the used fonts
      PSDict ufdict = dict.getUsedFonts();
      // An absent or empty font dictionary adds no "used fonts" node at all.
      if ((ufdict != null) && (ufdict.length() > 0))
      {
         Node parent = getRootNode();
         updateAllUsedFontsNodes(ufdict, parent);
      }
   }

   private void updateAllPageUsedFontsNodes(int pageNo, ACPageDictWrap dict)
   {
      traceln("updateAllPageUsedFontsNodes: " + pageNo);

      // get the used fonts
      PSDict ufdict = dict.getUsedFonts();
      if ((ufdict != null) && (ufdict.length() > 0))
      {
         // The page node must already exist; callers build it just before calling this.
         Node parent = getNodeOfParent(getPageName(pageNo), getRootNode());
         updateAllUsedFontsNodes(ufdict, parent);
      }
   }

   private void updateAllUsedFontsNodes(PSDict ufdict, MutableTreeNode parent)
   {
      // The group node is inserted at index 1 of the parent, or left as is if present; the null
      // info object means an existing group is not touched.
      updateNode(getMessage("UsedFonts"), null, null, parent, 1);
      // updateNode returns nothing, so the group node is looked up again by its text to become the
      // parent of the font nodes.
      parent = getNodeOfParent(getMessage("UsedFonts"), parent);

      for (Enumeration e = ufdict.keys(); e.hasMoreElements(); )
      {
         // Keys of the used fonts dictionary are PSName objects; entries whose value is null are
         // skipped.
         PSName fontname = (PSName) e.nextElement();
         PSDict fdict = (PSDict) ufdict.get(fontname);
         if (fdict != null)
         {
            ACFontDictWrap wrap = new ACFontDictWrap(fdict);
            updateUsedFontsNode(fontname.getName(), wrap, parent);
         }
      }
   }

   private void updateUsedFontsNode(String fontname, ACFontDictWrap dict, MutableTreeNode parent)
   {
      traceln("updateUsedFontsNode: " + fontname);

      FontInfo fontInfo = new FontInfo(fontname, dict);
      updateNode(fontname, dict, fontInfo, parent);
   }

   private void updateMissingFontsNode(ACInfoDictWrap dict)
   {
      traceln("updateMissingFontsNode");

      PSDict mfdict = dict.getMissingFonts();
      if ((mfdict != null) && (mfdict.length() > 0))
      {
         MissingFontsInfo missingFontInfo = new MissingFontsInfo(mfdict);
         Node root = getRootNode();
         // Missing fonts form a single node holding the whole dictionary rather than one node per
         // font.
         updateNode(getMessage("MissingFonts"), mfdict, missingFontInfo, root);
      }
   }

   public void setMaxImages(int max)
   {
      maxImages_m = max;
   }

   public int getMaxImages()
   {
      return maxImages_m;
   }

   private void updateAllImageNodes(ACInfoDictWrap dict)
   {
      traceln("updateImageNodes");

      PSDict iDict = dict.getImageInfos();
      if ((iDict != null) && (iDict.length() > 0))
      {
         // The image group goes to index 1 of the root, ahead of the page nodes that are appended
         // later.
         updateNode(getMessage("ImageInfos"), null, null, getRootNode(), 1);

         // Entries are read by the keys "1" up to the dictionary size, and only while the index
         // stays below getMaxImages(); with a cap of 3 only images 1 and 2 are added.
         for (int i = 1; (i <= iDict.size()) && (i < getMaxImages()); i++)
         {
            PSName name = new PSName("" + i);
            PSDict id = (PSDict) iDict.get(name);

            ACImageInfoDictWrap wrap = new ACImageInfoDictWrap(id);

            Node root = getNodeOfParent(getMessage("ImageInfos"), getRootNode());

            // The filename is looked up by the image's page number in the table filled by the add
            // methods; if nothing was registered under that number it is null.
            String filename = getImageFilename(wrap.getPageNumber());
            SingleImage image = new SingleImage(wrap, filename, maxImageWidth_m,
               maxImageHeight_m);
            // On a repeated update the filename becomes the node's new info object, while the
            // SingleImage built here is used only when the node is new.
            updateNode(name.getName(), filename, image, root);

            root = getNodeOfParent(name.getName(), root);
            SingleImageInfo info = new SingleImageInfo(wrap);
            updateNode(getMessage("Info"), wrap, info, root);

            // Low-resolution images are listed a second time under their own root group, sharing
            // the same image and info objects.
            if (wrap.isLowResImage())
            {
               updateNode(getMessage("LowResImageInfos"), null, null, getRootNode(), 1);
               root = getNodeOfParent(getMessage("LowResImageInfos"), getRootNode());
               updateNode(name.getName(), filename, image, root);
               root = getNodeOfParent(name.getName(), root);
               updateNode(getMessage("Info"), wrap, info, root);
            }
         }
      }
   }

   /**
    * The int is autoboxed to Integer, matching the keys stored by the add methods.
    */
   private String getImageFilename(int pageNo)
   {
      return (String) imageHT_m.get(pageNo);
   }

   private void updateAllOPINodes(ACInfoDictWrap dict)
   {
      traceln("updateAllOPINodes");

      PSDict opiDict = dict.getMissingOPIPicts();
      if ((opiDict != null) && (opiDict.length() > 0))
      {
         updateNode(getMessage("MissingOPI"), null, null, getRootNode(), 1);

         for (Enumeration e = opiDict.keys(); e.hasMoreElements(); )
         {
            PSName name = (PSName) e.nextElement();
            PSDict od = (PSDict) opiDict.get(name);

            Node root = getNodeOfParent(getMessage("MissingOPI"), getRootNode());

            updateNode(name.getName(), od, new MissingOPIInfo(od), root);
         }
      }
   }

   private void updateAllPageNodes(ACInfoDictWrap dict)
   {
      traceln("updateAllPageNodes");

      PSDict pd = dict.getPageInfos();
      // Page keys are PSInt objects; each page is built as separated or composite according to its
      // own dictionary.
      for (Enumeration e = pd.keys(); e.hasMoreElements(); )
      {
         PSInt page = (PSInt) e.nextElement();
         PSDict pageDict = (PSDict) pd.get(page);

         if (pageDict != null)
         {
            ACPageDictWrap piDict = new ACPageDictWrap(pageDict);
            if (piDict.isSeparated())
            {
               // One separated page is enough to mark the whole file as separated.
               setCompositeFile(false);
               updateSeparatedPageNode(page.intValue(), piDict);
            }
            else
            {
               updateCompositePageNode(page.intValue(), piDict);
            }
         }
      }
   }

   /**
    * Update a composite page.
    * Images and separations are ignored.
    */
   private void updateCompositePageNode(int pageNo, ACPageDictWrap dict)
   {
      traceln("updateCompositePageNode: " + pageNo);

      // Every composite page gets the latest composite preview filename known at this moment.
      PreviewImageInfo imageInfo = new PreviewImageInfo(compositeImageFilename_m, maxImageWidth_m,
         maxImageHeight_m);

      // The page node is appended to the root and carries the preview, so the page info and font
      // nodes are placed below it.
      updateNode(getPageName(pageNo), null, imageInfo, getRootNode());

      updateCompositePageInfoNode(pageNo, dict);
      updateAllPageUsedFontsNodes(pageNo, dict);
   }

   private void updateCompositePageInfoNode(int pageNo, ACPageDictWrap dict)
   {
      traceln("updateCompositePageInfoNode: " + pageNo);

      PageInfo pageInfo = new PageInfo(dict, pageNo);
      updateNode(getMessage("PageInfo"), dict, pageInfo, getNodeOfPage(pageNo));
   }

   /**
    * Update a separated page.
    * The separations are added below the page node.
    */
   private void updateSeparatedPageNode(int pageNo, ACPageDictWrap dict)
   {
      traceln("updateSeparatedPageNode: " + pageNo);

      // A separated page node has no info object of its own; its previews sit on the separation
      // children.
      updateNode(getPageName(pageNo), null, null, getRootNode());

      updateSeparatedPageInfoNode(pageNo, dict);

      updateAllPageUsedFontsNodes(pageNo, dict);

      // separations
      updateAllSeparationNodes(pageNo, dict);
   }

   private void updateSeparatedPageInfoNode(int pageNo, ACPageDictWrap dict)
   {
      traceln("updateSeparatedPageInfoNode: " + pageNo);

      PageInfo pageInfo = new PageInfo(dict, pageNo);
      updateNode(getMessage("PageInfo"), dict, pageInfo, getNodeOfPage(pageNo));
   }

   private void updateAllSeparationNodes(int pageNo, ACPageDictWrap dict)
   {
      traceln("updateAllSeparationNodes: " + pageNo);

      int seps = dict.getSeparationCount();
      for (int i = 0; i < seps; i++)
      {
         PSDict sepDict = dict.getSeparation(i);
         if (sepDict != null)
         {
            ACSeparationDictWrap wrap = new ACSeparationDictWrap(sepDict);
            updateSeparationNode(pageNo, wrap);
         }
      }
   }

   private void updateSeparationNode(int pageNo, ACSeparationDictWrap dict)
   {
      traceln("updateSeparationNode: " + pageNo);

      PreviewImageInfo imageInfo = new PreviewImageInfo(null,
         maxImageWidth_m, maxImageHeight_m);
      // The preview filename starts as null and is filled in later by addSeparationImage.
      updateNode(dict.getSepName(), null, imageInfo, getNodeOfPage(pageNo));

      updateSeparationInfoNode(pageNo, dict);
   }

   private void updateSeparationInfoNode(int pageNo, ACSeparationDictWrap dict)
   {
      traceln("updateSeparationInfoNode: " + pageNo);

      SeparationInfo sepInfo = new SeparationInfo(dict);
      // The info node goes under the separation node, found by name below the page node.
      updateNode(getMessage("SepInfo"), dict, sepInfo, getNodeOfParent(dict.getSepName(), getNodeOfPage(pageNo)));
   }

   // .------------------------------------------------------------------.
   // | U P D A T E . M E T H O D S                                      |
   // `------------------------------------------------------------------'

   /**
    * Update the node with the given name of the parent node. If the node does not exist, create it and add it to
    * the parent node. Otherwise update the node information.
    */
   private void updateNode(
      String name,
      Object obj,
      Info nodeInfo,
      MutableTreeNode parent)
   {
      // Using the current child count as the index appends the node at the end.
      updateNode(name, obj, nodeInfo, parent, parent.getChildCount());
   }

   private void updateNode(
      String name,
      Object obj,
      Info nodeInfo,
      MutableTreeNode parent,
      int index)
   {
      // The first child with equal text wins, so two items with the same name share one node.
      Node node = getNodeOfParent(name, parent);
      if (node == null)
      {
         traceln("updateNode: create node: '" + name + "' at parent: '" + parent + "'");
         // create new node
         node = new Node(nodeInfo, name);

         // add the new node to the parent node
         addNode(node, parent, index);
      }
      else
      {
         traceln("updateNode: update node: '" + name + "' of parent: '" + parent + "'");
         // node exists, get information object and set the new object
         Info uinfo = node.getInfo();
         // An existing node keeps its own Info instance; only the wrapped object is replaced, and
         // nodeInfo is discarded. Group nodes, passed a null object, are left unchanged.
         if ((uinfo != null) && (obj != null))
         {
            uinfo.setInfoObject(obj);
         }
      }
   }

   private void addNode(MutableTreeNode node, MutableTreeNode parent)
   {
      addNode(node, parent, parent.getChildCount());
   }

   private void addNode(MutableTreeNode node, MutableTreeNode parent, int index)
   {
      if ((node != null) && (parent != null))
      {
         // Clamps the index into 0..childCount, so asking for index 1 on a parent with no children
         // inserts at 0.
         index = Math.max(0, Math.min(index, parent.getChildCount()));
         // Inserting through the model fires the insertion event that tree views need.
         treeModel_m.insertNodeInto(node, parent, index);
      }
   }

   public void addCompositeImage(int pageNo, String filename)
   {
traceln("addCompositeImage " + pageNo + ", " + filename);

      // pageNo is only traced; each composite file becomes the shared filename and also gets the
      // next image number.
      compositeImageFilename_m = filename;

      // save the filename in the hash table
      imageHT_m.put(++imageNo_m, filename);
   }

   public void addSeparationImage(int pageNo, String sepName, String filename)
   {
traceln("addSeparationImage " + pageNo + ", " + sepName + ", " + filename);

      // If the separation node does not exist yet, the file is only recorded in the image table.
      Node node = getNodeOfParent(sepName, getNodeOfPage(pageNo));
      if (node != null)
      {
         Info info = node.getInfo();
         if (info != null)
         {
            // filename is Object
            info.setInfoObject(filename);
         }
      }

      // save the filename in the hash table
      imageHT_m.put(++imageNo_m, filename);
   }

   /**
    * Get the Info object of the specified TreePath.
    */
   public Info getInfo(TreePath tp)
   {
      // tp != null
      Node node = (Node) tp.getLastPathComponent();
      // The path must not be null and its last component must be a Node.
      return node.getInfo();
   }

   /**
    * Get the Component to display the information of the specified TreePath.
    */
   public Component getInfoComponent(TreePath tp)
   {
      Component comp = null;

      Info info = getInfo(tp);
      if (info != null)
      {
         comp = info.getComponent();
      }

      return comp;
   }

   /**
    * Return a TreePath of an image identified by the filename.
    */
   public TreePath getTreePathOfImage(String filename)
   {
      // Breadth-first order means the match closest to the root is the one returned.
      for (Enumeration e = getRootNode().breadthFirstEnumeration(); e.hasMoreElements(); )
      {
         Node node = (Node) e.nextElement();

         Info info = node.getInfo();
         if (info instanceof PreviewImageInfo)
         {
            PreviewImageInfo pi = (PreviewImageInfo) info;
            if ((pi.getFilename() != null) && pi.getFilename().equals(filename))
            {
               Vector path = new Vector();
               // Reusing e here is harmless because the method returns right after this loop; the
               // enumeration runs from the root down to the node.
               for (e = node.pathFromAncestorEnumeration(getRootNode()); e.hasMoreElements(); )
               {
                  path.add((Node) e.nextElement());
               }

               TreePath tp = new TreePath(path.toArray());
               traceln("XTreePath: " + tp);
               return tp;
            }
         }
      }

      return null;
   }

   public TreePath getTreePathOfPage(int pageNo)
   {
      return null;
   }

   private Node getNodeOfPage(int pageNo)
   {
      return getNodeOfParent(getPageName(pageNo), getRootNode());
   }

   private String getPageName(int pageNo)
   {
      // Page nodes are found by this localized text, so creating and looking up a page must build
      // the same string.
      return getMessage("Page") + " " + pageNo;
   }

   /**
    * Return the child node of the parent with the given name.
    */
   private Node getNodeOfParent(String nodeText, MutableTreeNode parent)
   {
      if (parent != null)
      {
         for (int i = 0; i < parent.getChildCount(); i++)
         {
            Node n = (Node) parent.getChildAt(i);
            // Matching uses the node's toString, which must equal the text the node was created
            // with.
            if (nodeText.equals(n.toString()))
            {
               return n;
            }
         }
      }
      return null;
   }

   private Node getRootNode()
   {
      return rootNode_m;
   }

   // .------------------------------------------------------------------.
   // | H E L P E R   M E T H O D S                                      |
   // `------------------------------------------------------------------'

   private String getMessage(String key)
   {
      // Every key is looked up with the "ProofModel." prefix.
      return I18N.getMessage("ProofModel." + key);
   }

   private String getMessage(String key, Object[] objs)
   {
      return I18N.getMessage("ProofModel." + key, objs);
   }

   private void traceln(String msg)
   {
      // Each trace line is prefixed with this class's name as ArtCom reports it.
      String cname = ArtCom.getClassName(getClass());
      PSTrace.traceln(cname + ": " + msg);
   }

}

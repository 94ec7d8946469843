/*
 * Builds a Swing panel hierarchy from a skin XML document, reading the root element's title and
 * turning its child element into the panel returned by getPanel. nodeGetComponent resolves
 * "element" tags by name against the caller's components table and hands every other tag to
 * nodeGetPanel, which picks a layout from the tag name and recurses into the children. A "tree"
 * tag produces a JTree beside a CardLayout content pane; treeTraverse builds the nodes, adds one
 * card per "content" entry and registers a TreeSelector per node title. selectComponent later uses
 * those cards and selectors to bring a named component into view, and any exception during
 * construction is passed to ErrorManager.showError.
 */
package de.ralvimex.std.gui;

import de.ralvimex.artripx.panel.PanelHalftoneDict;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.util.XMLUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>SkinedPanel</code> contains a kind of skins.
 *
 */

public class SkinedPanel {

  /**
   * Searched in array order by getMessage; the first catalogue that knows a key supplies its text.
   */
  private MessageCatalogue[] catalogues;

  /**
   * Name-to-component table from the caller; "element" nodes, selectComponent and
   * getComponentByName read it, and the halftone sync expects the key "HalftoneDict" to hold a
   * PanelHalftoneDict.
   */
  private Hashtable components;
  
  private String title;

  private JPanel panel;

  /**
   * Maps each translated tree-node title to its TreeSelector; because cards are named with the
   * same title, selectComponent can go from a card's name to its tree node.
   */
  private Hashtable treeSelector;
  
  public SkinedPanel(Document skinXML, Hashtable components, MessageCatalogue[] catalogues) {

    this.catalogues = catalogues;
    
    this.components = components;

    // Must exist before the skin is parsed, since treeTraverse fills it while the constructor is
    // still running.
    treeSelector = new Hashtable();

    try {

      Element skin = skinXML.getDocumentElement();

      // DOM getAttribute yields an empty string for a missing attribute, so presence is checked to
      // apply the "no name" default.
      if(skin.hasAttribute("title"))
        title = skin.getAttribute("title");
      else
        title = "no name";

      Element child = XMLUtils.nodeGetFirstChildElement(skin);

      if(child == null) {

        throw new RuntimeException("Skin is empty");

      }

      JComponent component = nodeGetComponent(child);

      // A JPanel, whether built from a layout tag or looked up by name, is used as is; any other
      // component is wrapped at the centre of a BorderLayout panel so getPanel always returns a
      // JPanel.
      if(component instanceof JPanel)
        panel = (JPanel) component;
      else {
        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(component, "Center");
      }


      } catch (Exception exception) {

        String message = exception.getLocalizedMessage();

        // Exceptions without a message, such as a NullPointerException, are reported by their
        // class name instead.
        if(message == null)
          message = ArtCom.getClassName( exception.getClass() );

        ErrorManager.showError("Can not load skin: " + message, ErrorManager.FATAL_EXIT, exception);

      }

  }

  private JComponent nodeGetComponent(Element skin) {

    String name = skin.getTagName();

    if(name.equals("element")) {

      if(!skin.hasAttribute("name")) {

        throw new RuntimeException("element node needs name attribute");

      }

      String elementName = skin.getAttribute("name");

      if(! components.containsKey(elementName) ) {

        throw new RuntimeException(elementName + " is a unknown component");

      }

      // The same instance comes back for every use of a name, so naming it twice in a skin leaves
      // it only in the container that added it last, as Swing removes a component from its old
      // parent on add.
      return (JComponent) components.get(elementName);

    }

    return nodeGetPanel(skin);

  }

  private JPanel nodeGetPanel(Element skin) {

    JPanel lPanel = new JPanel();

    String name = skin.getTagName();

    // Children are added in document order, which is their left-to-right order in the flow.
    if(name.equals("flowlayout")) {

      lPanel.setLayout(new FlowLayout());

      JComponent[] children = elementGetChildComponents(skin);

      for(int i = 0; i < children.length; i++) {

        lPanel.add(children[i]);

      }

    } else if(name.equals("gridlayout")) {

      if(!skin.hasAttribute("rows")) {

        throw new RuntimeException("gridlayout node needs rows attribute");

      }

      if(!skin.hasAttribute("columns")) {

        throw new RuntimeException("gridlayout node needs columns attribute");

      }

      String rowsString = skin.getAttribute("rows");
      String columnsString = skin.getAttribute("columns");

      try {

         // For example rows="2" columns="3" gives a 2 by 3 grid; both set to 0 makes GridLayout
         // throw IllegalArgumentException, which is not caught here and reaches the constructor's
         // handler.
         lPanel.setLayout(new GridLayout(Integer.valueOf(rowsString).intValue(), Integer.valueOf(columnsString).intValue()));

      } catch(NumberFormatException e) {

        throw new RuntimeException("rows/columns need to be numbers: " + rowsString + " " + columnsString);

      }

      JComponent[] children = elementGetChildComponents(skin);

      for(int i = 0; i < children.length; i++) {

        lPanel.add(children[i]);

      }

    } else if(name.equals("borderlayout")) {

        lPanel.setLayout(new BorderLayout());

        // Each element child names a region and wraps one component element; region names are
        // matched case-sensitively, and an unknown name builds its component but adds it nowhere.
        NodeList elements = skin.getChildNodes();

        for(int i = 0; i < elements.getLength(); i++) {

          Node child = elements.item(i);

          if( child.getNodeType() != Node.ELEMENT_NODE )
             continue;

          String childName = ((Element)child).getTagName();

          Element grandChild = XMLUtils.nodeGetFirstChildElement(child);

          JComponent component = nodeGetComponent(grandChild);

          if(childName.equals("east")) 
            lPanel.add(component, BorderLayout.EAST);

          if(childName.equals("south")) 
            lPanel.add(component, BorderLayout.SOUTH);

          if(childName.equals("west")) 
            lPanel.add(component, BorderLayout.WEST);

          if(childName.equals("north")) 
            lPanel.add(component, BorderLayout.NORTH);

          if(childName.equals("center")) 
            lPanel.add(component, BorderLayout.CENTER);

        }

    /**************************************** allignedlayout *************************************/

    } else if(name.equals("allignedlayout")) {

        String allign ;

        if(!skin.hasAttribute("allign")) {

            // Alignment defaults to left when the attribute is missing.
            allign = "left";

        } else {

          allign = skin.getAttribute("allign");

        }

        if(!skin.hasAttribute("columns")) {

          throw new RuntimeException("allignedlayout node needs columns attribute");

        }

        String columnsString = skin.getAttribute("columns");

        int columns;

        try {

           columns = Integer.valueOf(columnsString).intValue();

        } catch(NumberFormatException e) {

          throw new RuntimeException("columns is not a number:" + columnsString);

        }

        GridBagLayout gridBag = new GridBagLayout();

        GridBagConstraints c = new GridBagConstraints();

        // Only left, right and center are accepted; the anchor is shared by every cell of this
        // panel.
        if(allign.equals("left"))
          c.anchor = GridBagConstraints.WEST;
        else if(allign.equals("right"))
          c.anchor = GridBagConstraints.EAST;
        else if(allign.equals("center"))
          c.anchor = GridBagConstraints.CENTER;
        else {

          throw new RuntimeException("unknown value to allign: " + allign);

        }

        c.weightx = 0.50;
        c.ipadx = 0;
        c.ipady = 0;

        // One constraints object is reused for all children; this works because
        // GridBagLayout.setConstraints stores a copy, so later changes do not alter earlier cells.
        Element[] children = XMLUtils.elementGetChildElements(skin);

        for(int i = 0; i < children.length; i++) {

            // Only the exact text "true" stretches a child horizontally; a missing attribute reads
            // as empty and gives no fill.
            if(children[i].getAttribute("fill").equals("true") == true) {

                c.fill = GridBagConstraints.HORIZONTAL;

            } else {

                c.fill = GridBagConstraints.NONE;

            }

            // gridy starts as RELATIVE (-1), so the first increment puts the first child on row 0.
            // With columns=2, children 0 and 1 fill row 0 at x 0 and 1, and child 2 starts row 1;
            // columns=0 makes the modulo throw ArithmeticException.
            if(i % columns == 0) {
                c.gridy ++;
                c.gridx = 0;
            } else {
                c.gridx++;
            }

            JComponent child = nodeGetComponent(children[i]);
            gridBag.setConstraints(child, c);
            lPanel.add(child);

        }

        // Setting the layout after the adds still works because each child's constraints were
        // already registered in gridBag.
        lPanel.setLayout(gridBag);

    /**************************************** tree *************************************/

    } else if (name.equals("tree") == true) {

            lPanel.setLayout(new BorderLayout(3, 3));

            final CardLayout cardLayout = new CardLayout();

            final JPanel content = new JPanel();
            content.setLayout(cardLayout);

            final JTree tree = new JTree();
            tree.setBorder(new EmptyBorder(4,4,4,4));

            // Selecting a node shows the card named by the node's title; nodes without a "content"
            // entry have no card, and CardLayout.show then leaves the display unchanged.
            tree.addTreeSelectionListener(

              new TreeSelectionListener() {

                public void valueChanged(TreeSelectionEvent e) {

                   TreePath selectionPath = tree.getSelectionPath();

                   if (selectionPath == null)
                     return;

                   DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();

                   String newNode = (String) node.getUserObject();

                   // Compared against the translated title, so this only matches when the node's
                   // title resolves to exactly this text.
                   if (newNode.equals("HalftoneManager")) {

                     setSelectedHalftone();

                   }


                   cardLayout.show(content, newNode);

                }


                // Walks the card named "HalftoneManager", its first child panel, the first
                // JSplitPane in it and the JList in its left scroll pane, then selects the
                // HalftoneModelType5 whose model name equals the dictionary's selected manager;
                // any failed cast or null is swallowed, so the card switch still happens.
                private void setSelectedHalftone() {
                    try {
                      PanelHalftoneDict phd = (PanelHalftoneDict) components.get("HalftoneDict");
                      String sel = phd.getSelectedHalftoneManager();
                      JPanel panel = null;
                      for (int i = 0; i < content.getComponentCount(); i++) {
                        Component c = content.getComponent(i);
                        if (c.getName().equals("HalftoneManager") == true) {
                          JPanel managerCard = (JPanel) c;
                          panel = (JPanel) managerCard.getComponent(0);
                          break;
                        }
                      }

                      JList list = null;
                      if (panel != null) {
                        for (int i = 0; i < panel.getComponentCount(); i++) {
                          if (panel.getComponent(i) instanceof JSplitPane) {
                            JSplitPane sp = (JSplitPane) panel.getComponent(i);
                            JScrollPane leftScrollPane = (JScrollPane) sp.getLeftComponent();
                            list = (JList) leftScrollPane.getViewport().getView();
                            break;
                          }
                        }
                      }

                      if (list != null) {
                        ListModel lm = list.getModel();
                        for (int i = 0; i < lm.getSize(); i++) {
                          Object o = lm.getElementAt(i);
                          if (o instanceof HalftoneModelType5) {
                            HalftoneModelType5 hmt5 = (HalftoneModelType5) o;
                            if (hmt5.getModelName().equals(sel) == true) {
                                list.setSelectedValue(hmt5, true);
                                return;
                            }
                          }
                        }
                      }
                    } catch (Exception e) {/* do nothing */}
                }
                });

            // treeTraverse adds the cards to content while it builds the model, so every card
            // exists before a selection can be made.
            tree.setModel( new DefaultTreeModel(treeTraverse(skin, content, tree)) );

            ACSwingUtilities.expandAll(tree, true);

            tree.getSelectionModel().setSelectionMode
              (TreeSelectionModel.SINGLE_TREE_SELECTION);

            lPanel.add(content, BorderLayout.CENTER);

            lPanel.add(new JScrollPane(tree), BorderLayout.WEST);

    } else {

      throw new RuntimeException("Unknown Type in skin dictionary: " + name);

    }

    // Applies to every layout kind: the border text is translated through the catalogues and
    // padded by 3 pixels inside.
    if(skin.hasAttribute("titleborder")) {

      String borderTitle = skin.getAttribute("titleborder");

      lPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getMessage(borderTitle)), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
    }


    return lPanel;

  }

  /**
   * Builds every child element in document order, so a failing child aborts the whole panel.
   */
  private JComponent[] elementGetChildComponents(Element element) {

    Element[] children = XMLUtils.elementGetChildElements(element);

    JComponent[] result = new JComponent[children.length];

    for(int i = 0; i < children.length; i++) {

      result[i] = nodeGetComponent(children[i]);

    }

    return result;

  }

  /**
   * Each tree element becomes one node titled by its translated title; nested "tree" children
   * become child nodes, and a "content" child becomes a card stored under the same title.
   */
  private DefaultMutableTreeNode treeTraverse(Element tree, final JPanel content, final JTree jTree) {

    DefaultMutableTreeNode result = new DefaultMutableTreeNode();

    String nodeName = getMessage(tree.getAttribute("title"));

    result.setUserObject(nodeName);

    Element[] children = XMLUtils.elementGetChildElements(tree);

    for(int i = 0; i < children.length; i++) {

      String name = children[i].getNodeName();

      if(name.equals("tree")==true) {

        result.add(treeTraverse(children[i], content, jTree));

      } else if(name.equals("content")==true) {

          Element contentNode = XMLUtils.nodeGetFirstChildElement(children[i]);

          final JComponent component = nodeGetComponent(contentNode);

          // The name is how selectComponent and the halftone sync find this card again.
          component.setName(nodeName);

          content.add(component, nodeName);

      } else {

        throw new RuntimeException("Illegal child in tree: " + name);

      }

    }

    final TreeSelector selector = new TreeSelector(jTree, result);
    selector.node = result;
    selector.tree = jTree;
    // Two nodes whose titles translate to the same text share one key, and the later one replaces
    // the earlier.
    treeSelector.put( nodeName, selector);

    return result;

  }

  public String getTitle() {

    return title;

  }

  private String getMessage(String key) {

    // The sentinel stands for "not found" and is passed as each catalogue's default; if no
    // catalogue has the key, the key itself is returned, so an untranslated "Options" displays as
    // "Options", and an empty array always yields the key.
    String result = "##NotFound";

    for(int i = 0; i < catalogues.length; i++) {

      result = catalogues[i].getMessage(key, "##NotFound");

      if( result.equals("##NotFound") == false ) {

        break;

      }

    }

    if( result.equals("##NotFound") == true ) {

      return key;

    }

    return result;

  }

  public JPanel getPanel() {

    return panel;

  }

  /**
   * Climbs from the named component to the top; wherever a parent uses CardLayout, that card is
   * shown and its tree node selected, so nested trees open at every level. An unknown name yields
   * null and nothing happens.
   */
  public void selectComponent(String componentName) {

    Component component = (Component) components.get(componentName);

    while(component != null) {

      Container parent = component.getParent();

      if(parent != null) {

        LayoutManager layout = parent.getLayout();

        if(layout instanceof CardLayout) {

          CardLayout cardLayout = (CardLayout) layout;

          cardLayout.show(parent, component.getName());

          TreeSelector selector = (TreeSelector) treeSelector.get( component.getName() );

          if( selector != null ) {

            selector.select();

          }

        }

      }

      component = component.getParent();

    }

  }

  public JComponent getComponentByName(String componentName)
  {
    return (JComponent) components.get(componentName);
  }

  /**
   * Remembers one tree node so selectComponent can select it later.
   */
  public class TreeSelector {

	private JTree tree;

    private DefaultMutableTreeNode node;

    public TreeSelector(JTree tree, DefaultMutableTreeNode node) {

      this.tree = tree;

      this.node = node;

    }

    public void select() {

      // Changing the selection fires the tree's selection listener, which shows the card again and
      // runs the halftone sync for that card.
      tree.setSelectionPath( new TreePath(node.getPath()) );

    }

  }

  

 }

/*
 * Builds, reads, edits and writes DOM trees, and recognizes XML files by their root element.
 * Parsing uses one shared DocumentBuilder, set up in the static block with external entities
 * disabled and with CatalogResolver as entity resolver. CatalogResolver maps DOCTYPE public or
 * system ids to classpath resources listed in dtdcatalog.xml. Failures while creating, reading or
 * saving documents go to ErrorManager with FATAL_EXIT, after which null is returned.
 * DocumentFileFilter adds a content check to ACFileFilter: a SAX parse stops at the first start
 * tag and compares its name with the expected root element.
 */
package de.ralvimex.std.util;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFileFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * utility methods for creating and accessing the dom tree of xml
 */
public class XMLUtils {

	/**
	 * Created once in the static initializer and reused by every readDocument call and by the
	 * catalog load.
	 */
	static private DocumentBuilderFactory documentBuilderFactory;
	static private DocumentBuilder documentBuilder;

	static {
		// setup Parser
		try {
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setValidating(false);
			// do not resolve external general or parameter entities; DTDs are still resolved via the catalog
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// The builder must be assigned before this call: getResolver first loads
			// CatalogResolver, whose constructor parses dtdcatalog.xml with this same builder,
			// which at that moment has no resolver yet.
			documentBuilder.setEntityResolver(CatalogResolver.getResolver());

		} catch (Throwable t) {
			ErrorManager.showError("Init of XML reader failed", ErrorManager.FATAL_EXIT, t);
		}
	}

	/**
	 * Creates a new Document with a given name
	 * for the root element.
	 * 
	 * @param root name of root element
	 */
	public static Document createDocument(String root) {
		try {
			// Uses a fresh default factory rather than the shared builder, since only an empty
			// document is needed.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			/* create a new XML document */
			Document document = db.newDocument();

			/* append root-element */
			Element rootElement = document.createElement(root);
			document.appendChild(rootElement);
			return document;
		} catch (Throwable t) {
			ErrorManager.showError("can not create document", ErrorManager.FATAL_EXIT, t); //$NON-NLS-1$
			return null;
		}

	}

	/**
	 * In the given Node a Element with the
	 * given name is appended.
	 * 
	 * @param parent Parent Element to append
	 * @param child new tag name
	 */
	public static Element addElement(Node parent, String child) {
		// Works through the parent's owner document; a Document passed as a plain Node has no
		// owner document (getOwnerDocument returns null for it), whereas the Document overload
		// below appends to the root element instead.
		Document dom = parent.getOwnerDocument();
		Element element = dom.createElement(child);
		parent.appendChild(element);
		return element;
	}

	/**
	 * Appends an Element with the
	 * given name to the root Element of
	 * the given Document.
	 * 
	 * @param child tagname
	 */
	public static Element addElement(Document dom, String child) {
		// Requires an existing root element, such as the one createDocument adds.
		Node parent = dom.getDocumentElement();
		Element element = dom.createElement(child);
		parent.appendChild(element);
		return element;
	}

	/**
	 * Adds a new text node to the current parent.
	 * 
	 * @param parent
	 * @param text
	 */
	public static Text addText(Node parent, String text) {
		Document dom = parent.getOwnerDocument();
		text = filterIllegalXMLChars(text);
		Text textNode = dom.createTextNode(text);
		parent.appendChild(textNode);
		return textNode;
	}

	/**
	 * Extracts all text children from the given element.
	 * 
	 * @param element
	 * @return
	 */
	public static String getText(Element element) {
		// Joins only direct Text children in document order, and CDATASection counts as Text; text
		// inside nested elements is not included.
		ACStringBuilder result = new ACStringBuilder();
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); ++i) {
			if (nodeList.item(i) instanceof Text) {
				result.append(((Text) nodeList.item(i)).getNodeValue());
			}
		}
		return result.toString();
	}

	/**
	 * Adds a new cdata section to the current parent
	 * 
	 * @param parent parent Node
	 * @param data CDATA text
	 */
	public static CDATASection addCDATA(Node parent, String data) {
		Document dom = parent.getOwnerDocument();
		// Filtered the same way as addText before the section is created.
		data = filterIllegalXMLChars(data);
		CDATASection cdataNode = dom.createCDATASection(data);
		parent.appendChild(cdataNode);
		return cdataNode;
	}

	/**
	 * Replaces every control character below 0x20 except tab, line feed and
	 * carriage return, which are not valid XML 1.0 characters, with a question mark.
	 * 
	 * @param input The String to filter.
	 * @return The <CODE>input</CODE> String with invalid characters replaced.
	 */
	private static String filterIllegalXMLChars(String input) {
		// Returns empty input unchanged; a null input fails at length(), so addText and addCDATA
		// need non-null strings.
		int len = input.length();
		if (len == 0) {
			return input;
		}
		ACStringBuilder sb = new ACStringBuilder(len);
		for (int i = 0; i < len; ++i) {
			char c = input.charAt(i);
			if (c == '\t' || c == '\n' || c == '\r' || c >= 0x20) {
				// ok, write char
				sb.append(c);
			} else {
				// no valid xml char, write question mark instead:
				sb.append('?');
			}
		}
		return sb.toString();
	}

	/**
	 * Deletes all comments of a document.
	 * 
	 * @param node node to cleanup
	 */
	public static void removeComments(Node node) {
		// delete the comments
		for (Node child = node.getFirstChild(); child != null;) {
			// The next sibling is fetched before a possible removal, because a removed node no
			// longer links to its siblings; every non-comment child is visited recursively, so
			// comments at any depth are removed.
			Node next = child.getNextSibling();
			if (child.getNodeType() == Document.COMMENT_NODE)
				node.removeChild(child);
			else
				removeComments(child);
			child = next;
		}
	}

	/**
	 * Deletes all text nodes of a document.
	 * 
	 * @param node node to cleanup
	 */

	public static void correctIndentation(Node node) {
		// Removes every TEXT_NODE at any depth, real content as well as whitespace, so that
		// saveDocument's indentation can lay out the tree afresh; CDATA sections have their own
		// node type and are kept.
		for (Node child = node.getFirstChild(); child != null;) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Document.TEXT_NODE)
				node.removeChild(child);
			else
				correctIndentation(child);
			child = next;
		}
	}

	/**
	 * Saves a Document to a OutputStream.
	 * 
	 * @param document
	 * @param os
	 * @param encoding
	 */
	public static void saveDocument(Document document, OutputStream os, String encoding) {
		// Writes no DOCTYPE, since both ids are null.
		saveDocument(document, os, null, null, encoding);
	}

	/**
	 * Saves a Document to a OutputStream
	 * 
	 * @param document
	 * @param os
	 * @param publicID
	 * @param systemID
	 * @param encoding
	 */
	public static void saveDocument(Document document, OutputStream os, String publicID, String systemID, String encoding) {
		// Builds a new Transformer on each call, indenting by two spaces through the Apache
		// indent-amount property; a DOCTYPE is written only for non-null ids, and the stream is
		// left open.
		try {
			StreamResult result = new StreamResult(os);
			DOMSource dom = new DOMSource(document);
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			if (systemID != null)
				transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemID);
			if (publicID != null)
				transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, publicID);
			transformer.transform(dom, result);

		} catch (Throwable t) {
			ErrorManager.showError("can not write document", ErrorManager.FATAL_EXIT, t); //$NON-NLS-1$
		}
	}

	/**
	 * Matches only immediate children whose tag name equals tagName exactly, prefix included, in
	 * document order; no match gives an empty Vector.
	 */
	public static Vector getDirectElementsByTagName(Element parent, String tagName) {
		NodeList children = parent.getChildNodes();
		Vector result = new Vector();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				Element element = (Element) children.item(i);
				if (element.getTagName().equals(tagName))
					result.addElement(element);
			}
		}
		return result;
	}

	/**
	 * Returns the first matching immediate child or null; deeper descendants are not searched,
	 * unlike Element.getElementsByTagName.
	 */
	public static Element getFirstChildElement(Node node, String tagName) {
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element result = (Element) list.item(i);
				if (result.getTagName().equals(tagName))
					return result;
			}
		}
		return null;
	}

	/**
	 * Skips text, comment and other nodes and returns the first child element, or null if there is
	 * none.
	 */
	public static Element nodeGetFirstChildElement(Node node) {
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
				return (Element) list.item(i);
			}
		}
		return null;
	}

	/**
	 * Makes two passes over the children: the first counts element nodes to size the array
	 * exactly, and the second fills it in document order.
	 */
	public static Element[] elementGetChildElements(Element element) {
		NodeList list = element.getChildNodes();
		int elementCount = 0;
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
				elementCount++;
			}
		}
		Element[] result = new Element[elementCount];
		int elementPointer = 0;
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
				result[elementPointer++] = (Element) list.item(i);
			}
		}
		return result;
	}

	/**
	 * Both loops must use the same test, or the array size and the number of entries filled would
	 * disagree.
	 */
	public static Element[] elementGetChildElements(Element element, String tagName) {
		NodeList list = element.getChildNodes();
		int elementCount = 0;
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE && list.item(i).getNodeName().equals(tagName)) {
				elementCount++;
			}
		}
		Element[] result = new Element[elementCount];
		int elementPointer = 0;
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE && list.item(i).getNodeName().equals(tagName)) {
				result[elementPointer++] = (Element) list.item(i);
			}
		}
		return result;
	}

	/**
	 * Any failure, including a missing file, is reported as fatal and null is returned.
	 */
	public static Document readDocument(File inputFile) {
		try {
			FileInputStream fis = new FileInputStream(inputFile);
			Document result = readDocument(fis);
			fis.close();
			return result;
		} catch (Throwable t) {
			ErrorManager.showError("Can not read " + inputFile, ErrorManager.FATAL_EXIT, t); //$NON-NLS-1$
			return null;
		}
	}

	public static Document readDocument(URL documentLocation) {
		try {
			// The stream opened from the URL is passed on and not closed here.
			return readDocument(documentLocation.openStream());
		} catch (Throwable t) {
			ErrorManager.showError("Can not read " + documentLocation, ErrorManager.FATAL_EXIT, t); //$NON-NLS-1$
			return null;
		}
	}

	public static Document readDocument(InputStream inputStream) {
		try {
			// Parses with the shared builder, so external entities stay off and DOCTYPE ids go
			// through CatalogResolver.
			return documentBuilder.parse(inputStream);
		} catch (Throwable t) {
			ErrorManager.showError("Can not read inputStream", ErrorManager.FATAL_EXIT, t); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Maps public or system ids to classpath resource paths; its one instance is filled from
	 * dtdcatalog.xml, where each child of the root gives key and value attributes, and addEntity
	 * can add or override entries later.
	 */
	static public class CatalogResolver implements EntityResolver {
		private Properties props = new Properties();

		private static CatalogResolver resolver = new CatalogResolver();

		private CatalogResolver() {
			try {
				// Resolved relative to this class's package by Class.getResourceAsStream.
				InputStream is = this.getClass().getResourceAsStream("dtdcatalog.xml"); //$NON-NLS-1$
				Document propsXML = documentBuilder.parse(is);
				Element[] elements = elementGetChildElements(propsXML.getDocumentElement());
				for (int i = 0; i < elements.length; i++) {
					String key = elements[i].getAttribute("key"); //$NON-NLS-1$
					String value = elements[i].getAttribute("value"); //$NON-NLS-1$
					props.put(key, value);
				}
			} catch (Exception e) {
				ErrorManager.showError("Can not load dtd catalog", ErrorManager.FATAL_EXIT, e); //$NON-NLS-1$
			}
		}

		static public CatalogResolver getResolver() {
			return resolver;
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
		 */
		public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
			// Without a public id, null is returned and the parser falls back to its default
			// handling. Otherwise the public id is looked up first and the system id only if that
			// has no entry; e.g. a catalog entry "-//X//DTD Y//EN" -> "y.dtd" resolves that public
			// id to the y.dtd resource beside this class.
			String dtdPath;
			if (publicId == null)
				return null;
			dtdPath = props.getProperty(publicId);
			if (dtdPath == null) {
				dtdPath = props.getProperty(systemId);
			}
			if (dtdPath == null)
				return null;
			// The catalog path is resolved relative to this class's package, the same as the
			// catalog file itself.
			InputStream input = this.getClass().getResourceAsStream(dtdPath);
			return new InputSource(input);
		}

		public void addEntity(String id, String value) {
			props.put(id, value);
		}

	}

	public static ACFileFilter getXMLFilter(String extension, String description, String documentElement) {
		// Wraps a single extension in a DocumentFileFilter.
		return new DocumentFileFilter(extension, description, documentElement);
	}

	/**
	 * Accepts a file only if ACFileFilter accepts it and its root element name equals
	 * documentElement; one handler serves every accept call and is reset in startDocument.
	 */
	public static class DocumentFileFilter extends ACFileFilter {

		private String documentElement;
		private SAXContentHandler handler;

		public DocumentFileFilter(String extension, String description, String documentElement) {

			super(extension, description);
			this.documentElement = documentElement;
			handler = new SAXContentHandler(documentElement);

		}

		public DocumentFileFilter(String[] filters, String description, String documentElement) {

			super(filters, description);
			this.documentElement = documentElement;
			handler = new SAXContentHandler(documentElement);

		}

		/**
		 * Each call makes a new SAX parser that loads no external entities and, through the Xerces
		 * load-external-dtd feature, no external DTD. The handler aborts with a SAXException at
		 * the first start tag, so the match is read only in that branch; a malformed file fails
		 * the same way with matched still false, and configuration or IO errors fall through to
		 * false.
		 */
		public boolean accept(File f) {
			if (super.accept(f)) {
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					SAXParser spa = spf.newSAXParser();
					spa.parse(f, handler);
				} catch (ParserConfigurationException e) {
				} catch (SAXException e) {
					return handler.isMatched();
				} catch (FactoryConfigurationError e) {
				} catch (IOException e) {
				}

			}
			return false;
		}

		public class SAXContentHandler extends DefaultHandler {

			private String documentElement;
			private boolean matched = false;

			public SAXContentHandler(String documentElement) {
				this.documentElement = documentElement;
			}

			public void startElement(String namespace, String localName, String qName, Attributes attributes) throws SAXException {
				// Compares the qualified name of the first element, then throws so the rest of the
				// file is never read.
				matched = qName.equals(documentElement);
				throw new SAXException("Parsing aborted, we know what we want to know");
			}

			public boolean isMatched() {
				return matched;
			}

			public void startDocument() throws SAXException {
				// Clears the result so a match from a previously checked file cannot carry over.
				matched = false;
			}

		};
	}

}

/*
 * Wraps one DOM Document and its root element, with XPath lookups and edits addressed by slash
 * paths relative to that root. Path overloads put "/" and the root name in front of the path; Node
 * overloads evaluate the expression from the given node. createPath and the addValue methods build
 * any missing elements before writing, and content goes in as CDATA or text nodes. Many lookups
 * catch errors and return null, an empty string or an empty collection instead. Parsers and
 * transformers come from static factories shared by all instances.
 */
package com.eldanex.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLObject {

	/**
	 * Replaced by each parse or load, so Nodes taken earlier belong to the old document.
	 */
	private Document document;
	/**
	 * Both factories are built once and shared by every instance. An XPath object is not
	 * thread-safe, so each thread gets its own.
	 */
	private static final ThreadLocal<XPath> xpath = ThreadLocal.withInitial(() -> XPathFactory.newInstance().newXPath());
	private static final DocumentBuilderFactory documentBuilderFactory;
	private static final TransformerFactory transformerFactory;
	static {
		documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// Parsers do not validate, are not namespace aware and drop comments while reading.
		documentBuilderFactory.setNamespaceAware(false);
		documentBuilderFactory.setValidating(false);
		documentBuilderFactory.setIgnoringComments(true);
		// external entities and DTDs are not resolved
		try {
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
		}
		transformerFactory = TransformerFactory.newInstance();
	}
	/**
	 * The document element, whose name is put in front of every path lookup.
	 */
	private Node root;

	/**
	 * Builds an empty document whose only element is named "root".
	 */
	public XMLObject() throws Exception {
		final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		this.document = documentBuilder.newDocument();
		final Element element = document.createElement("root");
		this.document.appendChild(element);
		root = document.getFirstChild();
	}

	public XMLObject(File file) throws Exception {
		this(new FileInputStream(file));
	}

	public XMLObject(InputStream stream) throws Exception {
		this.parse(stream);
	}

	public XMLObject(String xml) throws Exception {
		this(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	/**
	 * Replaces the current document and root with the parsed XML.
	 */
	public void load(final String xml) throws Exception {
		this.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	private void parse(InputStream stream) throws Exception {
		final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		this.document = documentBuilder.parse(stream);
		root = document.getDocumentElement();
	}

	public Node getNode(final String path) {
		Node node = null;
		try {
			// Example: with root "settings", path "/config/port" becomes "/settings/config/port",
			// and "" gives the root itself; a path without a leading slash such as "config"
			// becomes "/settingsconfig" and finds nothing.
			String xpathStr = "/" + this.root.getNodeName() + path;
			NodeList nodeList = (NodeList) xpath.get().evaluate(xpathStr, this.document.getDocumentElement(), XPathConstants.NODESET);
			if (nodeList.getLength() == 0) {
				node = null;
			} else {
				// Only the first match in document order is returned.
				node = nodeList.item(0);
			}
		} catch (final Exception e) {
			node = null;
		}
		return node;
	}

	/**
	 * The path is evaluated relative to node, e.g. "name" or "a/b"; a path starting with "/"
	 * searches from the document root.
	 */
	public Node getNode(final Node node, final String path) {
		Node nnode = null;
		try {
			NodeList nodeList = (NodeList) xpath.get().evaluate(path, node, XPathConstants.NODESET);
			if (nodeList.getLength() == 0) {
				nnode = null;
			} else {
				nnode = nodeList.item(0);
			}
		} catch (final Exception e) {
			nnode = null;
		}
		return nnode;
	}

	public String getNodeText(String path) {
		String value = "";
		try {
			// A missing node raises a NullPointerException that is caught, so a missing node and
			// an empty one both give "". The text includes all descendant text and is trimmed.
			value = getNode(path).getTextContent().trim();
		} catch (Exception e) {
		}
		return value;
	}

	public String getNodeText(Node node, String path) {
		String value = "";
		try {
			value = getNode(node, path).getTextContent().trim();
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Only direct element children are returned; text and comments are skipped, and a missing
	 * parent gives an empty list.
	 */
	public List<Node> getChildNodes(final String parentPath) {
		final List<Node> list = new LinkedList<Node>();
		try {
			NodeList nodeList = getNode(parentPath).getChildNodes();
			Node node = null;
			for (int i = 0; i < nodeList.getLength(); i++) {
				node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					list.add(node);
				}
			}
		} catch (final Exception e) {
		}
		return list;
	}

	/**
	 * Returns every match, not just the first; selectNodes drops matches that are not elements,
	 * such as attributes or text.
	 */
	public List<Node> getNodes(final String xpathStr) {
		return selectNodes("/" + root.getNodeName() + xpathStr, document.getDocumentElement());
	}

	public List<Node> getNodes(final Node node, final String xpathStr) {
		return selectNodes(xpathStr, node);
	}

	private static List<Node> selectNodes(String xpathStr, final Node root) {
		final List<Node> list = new LinkedList<Node>();
		try {
			NodeList nodeList = (NodeList) xpath.get().evaluate(xpathStr, root, XPathConstants.NODESET);
			Node node = null;
			for (int i = 0; i < nodeList.getLength(); i++) {
				node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					list.add(node);
				}
			}
		} catch (final Exception e) {
		}
		return list;
	}

	public Map<String, String> getProperties(final String path) {
		return getProperties(getNode(path));
	}

	/**
	 * Maps each direct child element's name to its untrimmed text. A repeated name keeps its first
	 * position but takes the last value; a null node gives an empty map.
	 */
	public Map<String, String> getProperties(final Node node) {
		final Map<String, String> properties = new LinkedHashMap<String, String>();
		try {
			NodeList nodeList = node.getChildNodes();
			Node item = null;
			for (int i = 0; i < nodeList.getLength(); i++) {
				item = nodeList.item(i);
				if (item.getNodeType() == Node.ELEMENT_NODE) {
					properties.put(item.getNodeName(), item.getTextContent());
				}
			}
		} catch (Exception e) {
		}
		return properties;
	}

	public Document getDocument() {
		return this.document;
	}

	/**
	 * Walks the segments in order, reusing the first existing match or appending a new element
	 * under the path built so far, and returns the deepest node. Example: "a/b" on an empty root
	 * looks up "/a", creates it under the root (getNode("") is the root), then creates "/a/b"
	 * under it. Empty segments are skipped, so "/a//b" acts like "a/b"; a null or empty path
	 * returns the root.
	 */
	public Node createPath(String path) throws Exception {
		Node currentNode = null;
		if (path == null || path.isEmpty()) {
			currentNode = root;
		} else {
			final String[] nodeNames = path.split("/");
			final StringBuilder parentPath = new StringBuilder();
			// A path made only of slashes, such as "/", splits into an empty array and returns the
			// root.
			if (nodeNames == null || nodeNames.length == 0) {
				currentNode = root;
			} else {
				for (String nodeName : nodeNames) {
					if (nodeName.length() > 0) {
						currentNode = getNode(parentPath.toString() + "/" + nodeName);
						if (currentNode == null) {
							currentNode = createNode(parentPath.toString(), nodeName);
						}
						parentPath.append("/").append(nodeName);
					}
				}
			}
		}
		return currentNode;
	}

	/**
	 * A path that matches nothing passes null on, and the call throws NullPointerException.
	 */
	public Node createNode(final String path, final String nodeName) throws Exception {
		return createNode(getNode(path), nodeName);
	}

	public Node createNode(final Node node, final String nodeName) throws Exception {
		return node.appendChild(this.document.createElement(nodeName));
	}

	/**
	 * The DOM only accepts a node owned by this document here; importNode copies a node from
	 * another document first.
	 */
	public Node createNode(final Node destinationNode, final Node newNode) throws Exception {
		return destinationNode.appendChild(newNode);
	}

	public Source getSource() {
		return new DOMSource(this.document);
	}

	public void save(final OutputStream stream) throws Exception {
		transformerFactory.newTransformer().transform(new DOMSource(this.document), new StreamResult(stream));
	}

	public void importNode(final String path, Node node) {
		Node destinationNode = getNode(path);
		// Deep-copies node into this document so that a node from another document can be
		// attached; a missing destination throws NullPointerException.
		node = this.document.importNode(node, true);
		destinationNode.appendChild(node);
	}

	@Override
	public String toString() {
		try {
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource domSource = new DOMSource(document);
			StreamResult streamResult = new StreamResult(new StringWriter());
			transformer.transform(domSource, streamResult);
			// Serialises the whole document with its XML declaration; returns null if the
			// transform fails.
			return streamResult.getWriter().toString();
		} catch (Exception e) {
			return null;
		}
	}

	public String toString(String path) {
		return toString(getNode(path));
	}

	public String toString(Node node) {
		try {
			DOMSource source = new DOMSource(node);
			Transformer transformer = transformerFactory.newTransformer();
			// Unlike toString(), the output for a single node leaves out the XML declaration; any
			// failure gives "".
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(out);
			transformer.transform(source, result);
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
		}
		return "";
	}

	public Collection<String> getValues(final String path, final String tag) {
		// Collects matching elements at any depth below the node, not only direct children. The
		// HashSet merges duplicate texts and keeps no order; a missing path throws.
		final NodeList elements = ((Element) getNode(path)).getElementsByTagName(tag);
		final Collection<String> values = new HashSet<String>();
		for (int i = 0; i < elements.getLength(); i++) {
			values.add(elements.item(i).getTextContent());
		}
		return values;
	}

	public void addAttributes(String path, Map<String, String> attributeMap) throws Exception {
		Element element = (Element) getNode(path);
		for (String key : attributeMap.keySet()) {
			// An attribute that already exists is overwritten.
			element.setAttribute(key, attributeMap.get(key));
		}
	}

	public void addAttribute(String path, String name, String value) throws Exception {
		Element element = (Element) getNode(path);
		element.setAttribute(name, value);
	}

	public void addAttribute(Node node, String name, String value) throws Exception {
		Element element = (Element) node;
		element.setAttribute(name, value);
	}

	public String getAttribute(String path, String attrName) {
		try {
			// A missing node or attribute gives "", so an absent attribute and an empty one look
			// the same.
			return getNode(path).getAttributes().getNamedItem(attrName).getNodeValue();
		} catch (Exception ex) {
		}
		return "";
	}

	public String getAttribute(Node node, String attrName) {
		try {
			return node.getAttributes().getNamedItem(attrName).getNodeValue();
		} catch (Exception ex) {
		}
		return "";
	}

	public Map<String, String> getAttributes(Node node) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		try {
			if (node.hasAttributes()) {
				NamedNodeMap attributes = node.getAttributes();
				int length = attributes.getLength();
				for (int i = 0; i < length; i++) {
					// Each attribute is read in its own try, so one failed read skips only that
					// attribute.
					try {
						Attr attr = (Attr) attributes.item(i);
						map.put(attr.getNodeName(), attr.getNodeValue());
					} catch (Exception ex1) {
					}
				}
			}
		} catch (Exception ex) {
		}
		return map;
	}

	public void addValue(final String path, final String tag, final String content) {
		try {
			Node node = getNode(path);
			if (node == null) {
				// Creates the missing elements, then looks the path up again to get the new node.
				// All errors in this method are swallowed.
				createPath(path);
				node = getNode(path);
			}
			addValue(node, tag, content);
		} catch (final Exception e) {
		}
	}

	public void addValue(final Node node, final String tag, final String content) throws Exception {
		// Null or empty content adds nothing; other content goes in a CDATA section, so markup
		// characters are kept as text without escaping.
		if (content != null && !content.isEmpty()) {
			final Element e = this.document.createElement(tag);
			node.appendChild(e);
			Node nodecontent = this.document.createCDATASection(content);
			e.appendChild(nodecontent);
		}
	}

	/**
	 * Unlike addValue, entries are added as text nodes, one element per entry with duplicates
	 * kept. The path is created even when contents is empty, yet the method returns true only if
	 * contents had entries.
	 */
	public boolean addValues(final String path, final String tag, final Collection<String> contents) throws Exception {
		boolean updated = false;
		Node node = getNode(path);
		if (node == null) {
			createPath(path);
			node = getNode(path);
		}
		if (!contents.isEmpty()) {
			Element e;
			Node nodecontent;
			for (String content : contents) {
				e = this.document.createElement(tag);
				node.appendChild(e);
				nodecontent = this.document.createTextNode(content);
				e.appendChild(nodecontent);
			}
			updated = true;
		}
		return updated;
	}

	public boolean addValues(String path, Map<String, Collection<String>> contents) throws Exception {
		boolean updated = false;
		Set<String> keys = contents.keySet();
		for (String key : keys) {
			// True when any key added an element.
			updated |= addValues(path, key, contents.get(key));
		}
		return updated;
	}

	public void updateValue(final String context_xpath, String tag, String content) {
		updateValue(getNode(context_xpath), tag, content);
	}

	/**
	 * Null or empty content removes the first matching child. Other content creates the child if
	 * it is missing and replaces only its first child with CDATA, so <name>old<b/></name> keeps
	 * <b/> after the text is replaced.
	 */
	public void updateValue(final Node node, String tag, String content) {
		try {
			if (content == null || content.isEmpty()) {
				Node existing = getNode(node, tag);
				if (existing != null) {
					remove(existing);
				}
				return;
			} else if (getNode(node, tag) == null) {
				createNode(node, tag);
			}
			// Looked up again because the node made by createNode is not kept.
			Node oldNode = getNode(node, tag);
			if (oldNode.getFirstChild() == null) {
				oldNode.appendChild(document.createCDATASection(content));
			} else {
				oldNode.replaceChild(document.createCDATASection(content), oldNode.getFirstChild());
			}
		} catch (Exception ex) {
		}
	}

	public void remove(final String path) {
		remove(getNode(path));
	}

	public void remove(final Node node) {
		try {
			// A null node, or one with no parent, is ignored through the catch.
			node.getParentNode().removeChild(node);
		} catch (final Exception e) {
		}
	}

	public void rename(final Node node, final String newName) {
		this.document.renameNode(node, node.getNamespaceURI(), newName);
	}

	/**
	 * Builds a path in the form getNode takes by walking up until a node's name matches the root's
	 * name, ignoring case. Example: port under /settings/config gives "/config/port", and the root
	 * gives "". A nested element with the root's name ends the walk early.
	 */
	public String getPath(Node node) {
		StringBuilder stringBuilder = new StringBuilder();
		while (node != null && !node.getNodeName().equalsIgnoreCase(root.getNodeName())) {
			stringBuilder.insert(0, node.getNodeName()).insert(0, "/");
			node = node.getParentNode();
		}
		return stringBuilder.toString();
	}

	public Node getRoot() {
		return this.root;
	}
}

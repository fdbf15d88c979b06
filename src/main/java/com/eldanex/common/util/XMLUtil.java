/*
 * Static helpers that read XML into StAX readers or DOM documents, flatten a document into a flat
 * name-to-value map, find elements, write DOM trees out and run XSLT. All DOM parsing here uses
 * newDocumentBuilderFactory, which makes a new factory on each call with external entities and DTD
 * loading turned off. flattenXML parses a stream and then walks every node recursively through
 * flattenNodes.
 */
package com.eldanex.common.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.util.StreamReaderDelegate;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtil {

	/**
	 * Closing the reader closes the file too.
	 */
	public static XMLStreamReader loadXMLReader(File xmlFile) throws Exception {
		final FileInputStream xmlStream = new FileInputStream(xmlFile);
		// Closing an XMLStreamReader does not close its input, so the delegate also closes the
		// file stream that was opened here.
		return new StreamReaderDelegate(loadXMLReader(xmlStream)) {
			@Override
			public void close() throws XMLStreamException {
				super.close();
				try {
					xmlStream.close();
				} catch (IOException e) {
					// The IOException is wrapped so that close keeps its XMLStreamException
					// signature.
					throw new XMLStreamException(e);
				}
			}
		};
	}

	public static XMLStreamReader loadXMLReader(InputStream xmlStream) throws Exception {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		return factory.createXMLStreamReader(xmlStream);
	}

	public static Document loadXMLDocument(File xmlFile) throws Exception {
		return loadXMLDocument(new FileInputStream(xmlFile));
	}

	public static Document loadXMLDocument(InputStream xmlStream) throws Exception {
		return newDocumentBuilderFactory().newDocumentBuilder().parse(xmlStream);
	}

	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// external entities and DTDs are not resolved
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
		}
		// Entity references are left as nodes instead of being replaced by their content.
		factory.setExpandEntityReferences(false);
		return factory;
	}

	/**
	 * Keys are "element-attribute" for attributes and "grandparent-parent" for text. Example:
	 * <r><a id="7"><b>x</b></a></r> gives a-id=7 and a-b=x. The walk starts at the root's
	 * children, so the root's own attributes are not read, and a repeated key keeps the last
	 * value.
	 */
	public static Map<String, String> flattenXML(InputStream xmlStream) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		flattenNodes(XMLUtil.loadXMLDocument(xmlStream).getDocumentElement().getChildNodes(), map);
		return map;
	}

	private static void flattenNodes(NodeList childNodes, Map<String, String> map) {
		Node item;
		String parentName;
		for (int i = 0; i < childNodes.getLength(); i++) {
			if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap attributes = childNodes.item(i).getAttributes();
				for (int j = 0; j < attributes.getLength(); j++) {
					map.put(childNodes.item(i).getNodeName().trim() + "-" + attributes.item(j).getNodeName().trim(), attributes.item(j).getNodeValue().trim());
				}
			} else {
				// Only plain text nodes are read, so CDATA content is skipped. Whitespace-only
				// text still writes an empty value.
				if (childNodes.item(i).getNodeType() == Node.TEXT_NODE) {
					item = childNodes.item(i);
					String nodeValue = item.getNodeValue();
					if (nodeValue != null && !nodeValue.isEmpty()) {
						parentName = item.getParentNode().getNodeName();
						// The root's parent is the Document, so text directly under root r is
						// stored as "#document-r".
						if (item.getParentNode().getParentNode() != null) {
							parentName = item.getParentNode().getParentNode().getNodeName() + "-" + parentName;
						}
						map.put(parentName.trim(), nodeValue.trim());
					}
				}
			}
			// Recursion runs for every node type; text nodes have no children, so the call returns
			// at once.
			flattenNodes(childNodes.item(i).getChildNodes(), map);
		}
	}

	public static Element getMatchedElement(Element e, String name) {
		NodeList list;
		// Searches all descendants, not only direct children, and returns the first match in
		// document order, or null if there is none.
		if ((list = e.getElementsByTagName(name)).getLength() > 0) {
			return (Element) list.item(0);
		}
		return null;
	}

	public static void saveXML(final Node node, OutputStream out) throws Exception {
		// Uses a new identity transformer each call; out is not closed.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(out));
	}

	public static void transform(File xmlFile, File xslFile, File outputFile) throws Exception {
		// try-with-resources closes the stylesheet and output streams; the XML file is parsed
		// directly from its path.
		try (FileInputStream xslStream = new FileInputStream(xslFile);
				FileOutputStream outputStream = new FileOutputStream(outputFile)) {
			transformXSL(newDocumentBuilderFactory().newDocumentBuilder().parse(xmlFile), outputStream, xslStream);
		}
	}

	public static void transform(InputStream xmlStream, InputStream xslStream, OutputStream outputStream) throws Exception {
		transformXSL(newDocumentBuilderFactory().newDocumentBuilder().parse(xmlStream), outputStream, xslStream);
		// The three streams are closed only after the transform returns.
		xmlStream.close();
		xslStream.close();
		outputStream.close();
	}

	public static void transformXSL(Document doc, OutputStream out, InputStream xslStream) throws Exception {
		TransformerFactory factory = TransformerFactory.newInstance();
		StreamSource xslDoc = new StreamSource(xslStream);
		DOMSource xmlDoc = new DOMSource(doc);
		StreamResult res = new StreamResult(out);
		// The stylesheet is compiled again on every call.
		factory.newTransformer(xslDoc).transform(xmlDoc, res);
	}

	public static void main(final String[] args) throws Exception {
		// Reads one fixed local file, encodes it with the platform default charset, flattens it
		// and prints the resulting map.
		String xml = FileUtil.readFileIntoString(new File("C:\\Users\\devuser\\Projects\\Web\\binfer2be\\test\\com\\example\\binfer\\web\\tests\\payments\\regnow.xml"));
		Map<String, String> m = flattenXML(new ByteArrayInputStream(xml.getBytes()));
		System.out.println(m);
	}
}

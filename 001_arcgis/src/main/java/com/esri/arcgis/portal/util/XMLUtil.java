/*
 * Parses, builds, queries and serializes W3C DOM documents through static helpers over the JAXP
 * parser, XPath and transformer factories. A static initializer fills a shared, read-only string
 * array once at class load. The lookup and serialization methods splice element names onto entries
 * of that array to form XPath expressions, or read transformer settings from it. The parsing
 * methods build a fresh factory per call with external entities turned off, while
 * createNewXMLDocument makes a tree that createElement and createChildElement then fill. Most
 * lookups swallow XPath evaluation errors and return null or an empty collection, but
 * runXPathQuery lets XPathExpressionException reach the caller.
 */
package com.esri.arcgis.portal.util;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtil {

	/**
	 * Shared by the lookup and serialization methods below; filled once by the static initializer
	 * and never written afterwards, so each index a caller uses must lie within the initializer's
	 * array length.
	 */
	private static final String queryTemplates[];

	static {
		// every entry is XOR-decoded with a rolling five-value key
		final String encoded[] = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		final String decoded[] = new String[encoded.length];
		for (int k = 0; k < encoded.length; k++) {
			final char buffer[] = encoded[k].toCharArray();
			for (int i = 0; i < buffer.length; i++) {
				final int mask;
				// The mask repeats every five characters: for i = 7, 7 % 5 = 2 selects 18, the
				// same mask as i = 2.
				switch (i % 5) {
				case 0:
					mask = 127;
					break;
				case 1:
					mask = 107;
					break;
				case 2:
					mask = 18;
					break;
				case 3:
					mask = 67;
					break;
				default:
					mask = 16;
					break;
				}
				buffer[i] = (char) (buffer[i] ^ mask);
			}
			decoded[k] = (new String(buffer)).intern();
		}
		queryTemplates = decoded;
	}

	public XMLUtil() {
	}

	/**
	 * xmlData goes through Args.checkForNull before getBytes is called, and parse errors propagate
	 * as declared exceptions.
	 */
	public static Document createXMLDocumentFromString(final String xmlData)
	throws Exception {
		Args.checkForNull(xmlData);
		final InputStream xmlDataIS = new ByteArrayInputStream(xmlData.getBytes());
		try {
			final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			// Turning off external general and parameter entities stops the parser from loading
			// content that a DOCTYPE points to outside the input.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			final DocumentBuilder db = dbf.newDocumentBuilder();
			return db.parse(xmlDataIS);
		} finally {
			xmlDataIS.close();
		}
	}

	/**
	 * A null rootElemName leaves the returned document without a root element.
	 */
	public static Document createNewXMLDocument(final String rootElemName)
	throws Exception {
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setIgnoringElementContentWhitespace(true);
		final DocumentBuilder db = dbf.newDocumentBuilder();
		final Document doc = db.newDocument();
		if (rootElemName != null) {
			final Element root = doc.createElement(rootElemName);
			doc.appendChild(root);
		}
		return doc;
	}

	/**
	 * A missing or unopenable file returns null instead of throwing, so callers must null-check;
	 * parse errors still propagate, after the stream is closed.
	 */
	public static Document openXMLDocument(final String filename)
	throws Exception {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filename);
			final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			final DocumentBuilder db = dbf.newDocumentBuilder();
			return db.parse(fis);
		} catch (final FileNotFoundException fnfe) {
			return null;
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

	/**
	 * Unlike the filename overload, this leaves the caller's stream open; closing it stays the
	 * caller's job.
	 */
	public static Document openXMLDocument(final InputStream inStream) throws Exception {
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setIgnoringElementContentWhitespace(true);
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		final DocumentBuilder db = dbf.newDocumentBuilder();
		return db.parse(inStream);
	}

	/**
	 * Delegates with returnEmptyAsNull true, so an empty text result comes back as null.
	 */
	public static String getTextContentOfChildElement(final Node parentNode,
			final String elementName, final boolean bAnyDepth) {
		return getTextContentOfChildElement(parentNode, elementName, bAnyDepth,
				true);
	}

	public static String getTextContentOfChildElement(final Node parentNode,
			final String elementName, final boolean bAnyDepth,
			final boolean returnEmptyAsNull) {
		try {
			final XPath xpath = XPathFactory.newInstance().newXPath();
			// elementName becomes part of the XPath expression text verbatim, so it must form a
			// valid expression with the chosen template pair.
			final String query = bAnyDepth ? queryTemplates[4] + elementName
					+ queryTemplates[3] : queryTemplates[2] + elementName
					+ queryTemplates[5];
			Object obj = null;
			try {
				// Any evaluation failure, such as a malformed query, yields null instead of an
				// exception.
				obj = xpath.evaluate(query, parentNode, XPathConstants.STRING);
			} catch (final Exception ex) {
				return null;
			}
			// With returnEmptyAsNull set, an empty string result maps to null; with it cleared,
			// the empty string is returned as is.
			if ((obj == null) || (returnEmptyAsNull && obj.equals(""))) {
				return null;
			}
			return (String) obj;
		} catch (final Throwable localThrowable) {
			throw rethrow(localThrowable);
		}
	}

	public static List<String> getTextContentOfChildElements(
			final Element parentElement, final String elementName) {
		final int flag = PathFinder.flowFlag;
		final String query = queryTemplates[0] + elementName;
		Object obj = null;
		try {
			final XPath xpath = XPathFactory.newInstance().newXPath();
			obj = xpath.evaluate(query, parentElement,
					XPathConstants.NODESET);
		} catch (final Exception ex) {
			// Evaluation errors give the immutable Collections.emptyList(), while matches give a
			// mutable LinkedList.
			return Collections.emptyList();
		}
		final NodeList nodeList = (NodeList) obj;
		final int length = nodeList.getLength();
		if (length != 0) {
			final List<String> list = new LinkedList<String>();
			int i = 0;
			for (; i < length; i++) {
				final Node node = nodeList.item(i);
				// Only the first child of each matched node is read: a node whose first child is
				// an element contributes null, and a node with no children makes node2 null, so
				// getNodeValue throws NullPointerException.
				final Node node2 = node.getChildNodes().item(0);
				list.add(node2.getNodeValue());
				if (flag != 0) {
					break;
				}
			}

			return list;
		}
		return Collections.emptyList();
	}

	public static Element getChildElement(final Element parentElement,
			final String elementName, final boolean anyDepth) {
		// anyDepth selects which of two templates prefixes elementName.
		final String query = anyDepth ? queryTemplates[13] + elementName
				: queryTemplates[14] + elementName;
		Object obj = null;
		try {
			final XPath xpath = XPathFactory.newInstance().newXPath();
			// NODE evaluation returns the first matching node in document order, or null when
			// nothing matches.
			obj = xpath.evaluate(query, parentElement, XPathConstants.NODE);
		} catch (final Exception ex) {
			return null;
		}
		if (obj != null) {
			// The cast assumes the match is an element; a matched attribute or text node throws
			// ClassCastException.
			final Element elem = (Element) obj;
			return elem;
		}
		return null;
	}

	/** The first direct child element of the given name, or null. */
	public static Element getChildElementByName(final Element parent, final String name) {
		// getNodeName includes any namespace prefix, so a child named p:item does not match the
		// name item.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	public static List<Element> getChildElements(final Element parentElement,
			final String elementName) {
		final int flag = PathFinder.flowFlag;
		final String query = queryTemplates[1] + elementName;
		Object obj = null;
		try {
			final XPath xpath = XPathFactory.newInstance().newXPath();
			obj = xpath.evaluate(query, parentElement,
					XPathConstants.NODESET);
		} catch (final Exception ex) {
			return Collections.emptyList();
		}
		final NodeList nodeList = (NodeList) obj;
		final int length = nodeList.getLength();
		if (length != 0) {
			final List<Element> list = new LinkedList<Element>();
			int i = 0;
			for (; i < length; i++) {
				final Node node = nodeList.item(i);
				// Each matched node is cast to Element, so a query matching non-element nodes
				// throws ClassCastException here.
				list.add((Element) node);
				if (flag != 0) {
					break;
				}
			}
			return list;
		}
		return Collections.emptyList();
	}

	/**
	 * Unlike the other lookups, this lets XPathExpressionException reach the caller; returnType
	 * picks the result kind, for example XPathConstants.NODESET for a NodeList.
	 */
	public static Object runXPathQuery(final String queryStr,
			final Node dataItem, final QName returnType)
	throws XPathExpressionException {
		final XPath xpath = XPathFactory.newInstance().newXPath();
		return xpath.evaluate(queryStr, dataItem, returnType);
	}

	public static void writeXMLDocument(final Document doc,
			final String filename) throws Exception {
		FileOutputStream fos = null;
		try {
			// normalize merges adjacent text nodes in place, so the caller's document is changed
			// before it is written.
			doc.normalize();
			fos = new FileOutputStream(filename);
			final TransformerFactory tf = TransformerFactory.newInstance();
			tf.setAttribute(queryTemplates[8], new Integer(2));
			final Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(queryTemplates[9], queryTemplates[7]);
			// This writer encodes characters with the charset named by the template, not the
			// platform default.
			final Writer writer = new OutputStreamWriter(fos,
					Charset.forName(queryTemplates[6]));
			final StreamResult result = new StreamResult(writer);
			final DOMSource source = new DOMSource(doc);
			transformer.transform(source, result);
			fos.flush();
		} finally {
			// The file stream is closed even when transformation fails.
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Builds a transformer the same way as writeXMLDocument, with its own template indices, but
	 * writes into a StringWriter.
	 */
	public static String xmlDocumentToString(final Document doc)
	throws Exception {
		final TransformerFactory tf = TransformerFactory.newInstance();
		tf.setAttribute(queryTemplates[11], new Integer(2));
		final Transformer transformer = tf.newTransformer();
		transformer.setOutputProperty(queryTemplates[10], queryTemplates[12]);
		final Writer writer = new StringWriter();
		final StreamResult result = new StreamResult(writer);
		final DOMSource source = new DOMSource(doc);
		transformer.transform(source, result);
		return writer.toString();
	}

	public static Map<String, String> extractProperties(final NodeList nodeList) {
		final int flag = PathFinder.flowFlag;
		final Map<String, String> props = new HashMap<String, String>();
		// A null list yields an empty, mutable map rather than null.
		if (nodeList == null) {
			return props;
		}
		int i = 0;
		for (; i < nodeList.getLength(); i++) {
			final Node propNode = nodeList.item(i);
			// Node type 1 is Node.ELEMENT_NODE, so text and comment nodes are skipped.
			if ((propNode.getNodeType() == 1) || (flag != 0)) {
				final String propName = propNode.getNodeName();
				final String propValue = propNode.getTextContent();
				// Duplicate names overwrite: for <a>1</a><a>2</a> the map ends with a=2, and
				// getTextContent flattens all descendant text into one value.
				props.put(propName, propValue);
			}
			if (flag != 0) {
				break;
			}
		}

		return props;
	}

	public static Element createElement(final Document doc, final String tag,
			final String value) {
		final Element element = doc.createElement(tag);
		// A null value leaves the element without a text node.
		if (value != null) {
			element.setTextContent(value);
		}
		return element;
	}

	public static Element createChildElement(final Element parent,
			final String tag, final String value) {
		// Creating the child through the parent's owner document avoids WRONG_DOCUMENT_ERR on
		// append, and the child goes last among the parent's children.
		final Document doc = parent.getOwnerDocument();
		final Element child = createElement(doc, tag, value);
		parent.appendChild(child);
		return child;
	}

	/**
	 * Throws x unchanged while the compiler treats it as unchecked, so checked exceptions can
	 * leave methods that declare none; the RuntimeException return type only lets callers write
	 * throw rethrow(...), since no value is ever returned.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable x)
	throws T {
		throw (T) x;
	}
}

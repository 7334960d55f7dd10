package com.esri.gw.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XML document (an item's metadata) read, searched by element paths ("a/b/c", from a parent
 * element), changed and written back.
 */
public class GWXmlDoc {
    private Document document;

    public GWXmlDoc() {
        try {
            document = builder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static DocumentBuilder builder() throws Exception {
        return GWUtil.getSecureDocumentBuilderFactory(false).newDocumentBuilder();
    }

    public void readXml(InputStream in) throws Exception {
        document = builder().parse(in);
    }

    public void writeXml(OutputStream out) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        t.transform(new DOMSource(document), new StreamResult(out));
    }

    public Element getDocumentElement() {
        return document.getDocumentElement();
    }

    /** Replaces the document with one whose root element has the given name (and text, if any). */
    public Element createRootElement(String name, String text) {
        if (document.getDocumentElement() != null) {
            document.removeChild(document.getDocumentElement());
        }
        Element root = document.createElement(name);
        if (text != null) {
            root.setTextContent(text);
        }
        document.appendChild(root);
        return root;
    }

    /**
     * Adds an element with the given name (and text, if any) under the parent; with replace, the
     * parent's children of that name are removed first.
     */
    public Element createElement(String name, String text, Element parent, boolean replace) {
        if (replace) {
            for (Element old : getChildElements(parent, name)) {
                parent.removeChild(old);
            }
        }
        Element e = document.createElement(name);
        if (text != null) {
            e.setTextContent(text);
        }
        parent.appendChild(e);
        return e;
    }

    /** The parent's direct child elements of the given name. */
    public List<Element> getChildElements(Element parent, String name) {
        List<Element> children = new ArrayList<Element>();
        if (parent == null) {
            return children;
        }
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && name.equals(n.getNodeName())) {
                children.add((Element) n);
            }
        }
        return children;
    }

    /** The first element at the path under the parent; with create, the missing elements of the path are added. */
    public Element getChildElement(Element parent, String path, boolean create) {
        Element current = parent;
        for (String name : path.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            List<Element> children = getChildElements(current, name);
            if (!children.isEmpty()) {
                current = children.get(0);
            } else if (create && current != null) {
                current = createElement(name, null, current, false);
            } else {
                return null;
            }
        }
        return current;
    }

    /** The texts of all elements at the path under the parent. */
    public List<String> getTextContentOfChildElements(Element parent, String path) {
        List<Element> level = new ArrayList<Element>();
        level.add(parent);
        for (String name : path.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            List<Element> next = new ArrayList<Element>();
            for (Element e : level) {
                next.addAll(getChildElements(e, name));
            }
            level = next;
        }
        List<String> texts = new ArrayList<String>();
        for (Element e : level) {
            texts.add(e.getTextContent());
        }
        return texts;
    }

    /** The text of the first element at the path under the root, trimmed if asked; null if there is none. */
    public String getTextContentOfChildElement(String path, boolean trim) {
        Element e = getChildElement(getDocumentElement(), path, false);
        if (e == null) {
            return null;
        }
        String text = e.getTextContent();
        return trim && text != null ? text.trim() : text;
    }
}

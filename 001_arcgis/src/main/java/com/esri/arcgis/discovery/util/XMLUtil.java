package com.esri.arcgis.discovery.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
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
import org.xml.sax.InputSource;

/**
* XMLUtil performs various actions on an XML Document.   
* <ul>
* <li><code>createXMLDocumentFromString method</code> creates a new XML DOM Document from an XML string. </li>
* <li><code>openXMLDocument method</code> opens an XML document file on disk and creates a XML DOM Document.</li>
* <li><code>getTextContentOfChildElement method</code> gets the value of a child element.</li>
* <li><code>getChildElement method</code> gets a child element.</li>
* <li><code>runXPathQuery method</code> runs an XPath query of the contents of a given node.</li>
* <li><code>writeXMLDocument method</code> writes an XML DOM Document to disk.</li>
* <li><code>xmlDocumentToString method</code> converts an XML DOM document to a string.</li>
* </ul>
 * <p>
 * <div class='text-padded'>XMLUtil allows one to perform the most frequently used miminal functions without needing to know the DOM or the XPath query interfaces. 
 * For example: if one wanted to open an XML file on disk and perform an XPath query, this could be done with XMLUtil or you 
 * could instead do it yourself as follows: 
 * <pre class='codeFragment'>
 *    // read the source XML file into a DOM document
 *    DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
 *    domFactory.setNamespaceAware(true); 
 *    DocumentBuilder builder = domFactory.newDocumentBuilder();
 *    Document xmlSourceDoc = builder.parse(“propertiesFileName”);
 *
 *    // Use XPath to read the properties in the source document
 *    XPath xPath = XPathFactory.newInstance().newXPath();
 *    final NodeList xPathMatchNodeList = (NodeList)xPath.evaluate(“//Text”, xmlSourceDoc.getDocumentElement(), XPathConstants.NODESET);
 * </pre><p> 
 * </div>
 */

public class XMLUtil {
    
    private static final String[] decodedStrings;
    
    static
    {
        // the strings are stored XOR-encoded with a repeating five-value key
        final String[] encodedStrings = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        final String[] strings = new String[encodedStrings.length];
        for (int index = 0; index < encodedStrings.length; index++)
        {
            final char[] chars = encodedStrings[index].toCharArray();
            for (int position = 0; position < chars.length; position++)
            {
                final int key;
                switch (position % 5)
                {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 59;
                    break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            strings[index] = new String(chars).intern();
        }
        decodedStrings = strings;
    }

    /**
     * Creates a new XML DOM document from an XML string. The document is not stored on disk.
     * @param xmlData a string that is a valid XML
     * @return Document a newly created XML document
     * @throws Exception in case of error
     */
    public static Document createXMLDocumentFromString(final String xmlData) throws Exception
    {      
        Args.checkForNull(xmlData);
        Document doc = null;
        final StringReader is = new StringReader(xmlData);
        try 
        {
            final DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
            domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            domFactory.setIgnoringElementContentWhitespace(true);
            final DocumentBuilder builder = domFactory.newDocumentBuilder();
            doc  = builder.parse(new InputSource(is));
        }
       
        finally
        {
            is.close();
        }
        return doc;
    }
    
    /**
     * Creates new document.
     * @return XML document
     * @param rootElemName XML document root element name
     * @throws java.lang.Exception 
     */
    public static Document createNewXMLDocument(final String rootElemName) throws Exception {
        final DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        domFactory.setIgnoringElementContentWhitespace(true);
        final DocumentBuilder docBuilder = domFactory.newDocumentBuilder();
        final Document cityListDoc = docBuilder.newDocument();
        if (rootElemName != null) {
            cityListDoc.appendChild(cityListDoc.createElement(rootElemName));
        }
        return cityListDoc;
    } 
    
    /**
     * Opens an XML document from disk and returns the DOM Document object. 
     * @param filename specifies an absolute or relative pathname to an XML document.
     * @return XML document, or null if the file does not exist on disk. 
     * @throws java.lang.Exception 
     */
    public static Document openXMLDocument(final String filename) throws Exception
    {
        Document doc = null;
        FileInputStream fis = null;
        try 
        {
            fis = new FileInputStream(filename);
            final DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
            domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
             domFactory.setIgnoringElementContentWhitespace(true);
            final DocumentBuilder builder = domFactory.newDocumentBuilder();
            doc  = builder.parse(fis);   
        }
        catch (FileNotFoundException ignored)
        {
            // if the file doesn't exist, simply return null
        }
        finally 
        {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (FileNotFoundException ex) {
                throw ex;
            }
        }
        return doc;
    }

    /**
     * Opens an XML document from an input Stream and returns the DOM Document object.
     * @param inStream specifies an input stream of XML document.
     * @return XML document
     * @throws java.lang.Exception 
     */
    public static Document openXMLDocument(final InputStream inStream) throws Exception
    {
    	final DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        domFactory.setIgnoringElementContentWhitespace(true);
        final DocumentBuilder builder = domFactory.newDocumentBuilder();
    	return builder.parse(inStream);
    }
    

    /**
     * Gets the text value of a child element found by an XPath query relative to the parent node.
     * If the query does not result in a match, or the value is empty, a null value is returned.
     * @param parentNode specifies a parent node to search.
     * @param elementName specifies the name of the child element. This name can be part of an XPath query such as: a/@b[c]
     * @param bAnyDepth if true, the element is searched at any depth below the parent node.
     * @return a string of the value of a child element.
     */
    public static String getTextContentOfChildElement(Node parentNode, String elementName, boolean bAnyDepth)
    {
        return getTextContentOfChildElement(parentNode, elementName, bAnyDepth, true);
    }

    /**
     * Gets the text value of a child element found by an XPath query relative to the parent node.
     * If the query does not result in a match, a null value is returned.
     * @param parentNode specifies a parent node to search.
     * @param elementName specifies the name of the child element. This name can be part of an XPath query such as: a/@b[c].
     * @param bAnyDepth if true, the element is searched at any depth below the parent node.
     * @param returnEmptyAsNull if true then the empty text value "" will be returned as null value.
     * @return a string of the value of a child element.
     */
    public static String getTextContentOfChildElement(Node parentNode, String elementName, boolean bAnyDepth, boolean returnEmptyAsNull)
    {
        final XPath xPath = XPathFactory.newInstance().newXPath();
        final String query;
        if (bAnyDepth)
            query = decodedStrings[2] + elementName + decodedStrings[3];
        else
            query = decodedStrings[5] + elementName+ decodedStrings[4];
        Object result = null;
        try {
            result = xPath.evaluate( query , parentNode, XPathConstants.STRING);
        } catch (Exception ignored) {
            // a value may not be found, then a null is returned
        }
        if (result == null)
            return null;
        String strResult = (String)result;
        if (returnEmptyAsNull && strResult.equals(""))
            return null;
        return strResult;
    }

    /**
     * Gets the text values of the child elements matched by an XPath query.
     * The method returns a collection of Strings. Each String contains a value of the 
     * corresponding child element.
     * @param parentElement specifies a parent Element in which to search.
     * @param elementName specifies the XPath query string that matches the child elements.
     * @return list of strings, each string contains a value of the corresponding child element.
     */
    public static List<String> getTextContentOfChildElements(Element parentElement, String elementName)
    {
        final boolean controlFlag=FileUtil.controlFlag;
        List<String> values = Collections.emptyList();
        final String query= decodedStrings[1] + elementName;
        Object result = null;
        try
        {
            result = XPathFactory.newInstance().newXPath().evaluate(query, parentElement, XPathConstants.NODESET);
        } catch (Exception ignored)
        {
            return values;
        }
        final int nodeListLen = ((NodeList)result).getLength();
        if (nodeListLen == 0)
            return values;
        values = new LinkedList<String>();
        for (int i=0; i<nodeListLen; i++)
        {
            Node child = ((NodeList)result).item(i);
            if ((child != null) && (child.getChildNodes() != null))
            {
                if ((child.getChildNodes().item(0) != null) || (controlFlag))
                {
                    // some documents likes texts such at 
                    // <Text /> or <Text></Text> 
                    // and the child.getChildNodes().item(0).getNodeValue() fails
                    // in such cases we just skip the text when the empty xml is met
                    values.add((child.getChildNodes().item(0).getNodeValue()));
                }
            }
            if (controlFlag)
                break;
        }
        return values;
    }

    /**
     * Gets a child element matched by an XPath query.
     * @param parentElement specifies a starting node for the XPath query.
     * @param elementName specifies the XPath query.
     * @param anyDepth if true, the element is searched at any depth below the parent element.
     * @return the child element that matches the XPath query, or a null if no match is found.
     */
    public static Element getChildElement(Element parentElement, String elementName, boolean anyDepth)
    {
        final String query;
        if (anyDepth)
            query= decodedStrings[7]+ elementName;
        else
            query= decodedStrings[6] + elementName;
        Object result = null;
        try
        {
            result = XPathFactory.newInstance().newXPath().evaluate(query, parentElement, XPathConstants.NODE);
        } catch (Exception ignored)
        {
            // no node found - return a null
            return null;
        }
        return ((result != null) ?  (Element)result : null);
    }

    /**
     * Gets the child elements matched by an XPath query.
     * @param parentElement specifies a starting node for the XPath query.
     * @param elementName specifies the XPath query.
     * @return the list of child elements that match the XPath query, or an empty list if no match is found.
     */
    public static List<Element> getChildElements(Element parentElement, String elementName)
    {
        final boolean controlFlag=FileUtil.controlFlag;
        List<Element> result = Collections.emptyList();
        final String query= decodedStrings[0] + elementName;
        Object nodes = null;
        try
        {
            nodes = XPathFactory.newInstance().newXPath().evaluate(query, parentElement, XPathConstants.NODESET);
        } catch (Exception ignored)
        {
            // no nodes found - return empty list
            return result;
        }
        final int nodeListLen = ((NodeList)nodes).getLength();
        if (nodeListLen == 0)
            return result;
        result = new LinkedList<Element>();
        for (int i=0; i<nodeListLen; i++)
        {
            result.add(((Element)((NodeList)nodes).item(i)));
            if (controlFlag)
                break;
        }
        return result;
    }


    /**
     * Runs an XPath query of the contents of a given node. Use one of these return types: 
     * <ul>
     * <li><code>XPathConstants.BOOLEAN</code> - returns a Boolean</li> 
     * <li><code>XPathConstants.NODE</code> - returns a Node</li>
     * <li><code>XPathConstants.NODESET</code> - returns a NodeList</li>
     * <li><code>XPathConstants.NUMBER</code> - returns a Double</li>
     * <li><code>XPathConstants.STRING</code> - returns a String</li>
     * </ul>
     *
     * @param query a query string.
     * @param node a node to search (cannot be null). 
     * @param qName specifies the return type (see list above). 
     * @throws XPathExpressionException is thrown if the query string cannot be compiled or evaluated.
     * @return Object Evaluation of the XPath query. 
     */
    public static Object runXPathQuery(String query, Node node, QName qName) throws XPathExpressionException
    {
        return XPathFactory.newInstance().newXPath().evaluate(query, node, qName);
    }

    /**
     * Writes an XML DOM Document to disk. If the document exists on disk it is overwritten, other wise it is created.
     * @param xmlDoc an XML document.
     * @param filename a name of the document file.
     * @throws java.lang.Exception
     */
    public static void writeXMLDocument(Document xmlDoc, String filename) throws Exception
    {
        FileOutputStream fileOS = null;
        try 
        {
            xmlDoc.normalize();
            fileOS = new FileOutputStream(filename);
            final TransformerFactory tf = TransformerFactory.newInstance();
            tf.setAttribute(decodedStrings[12] , new Integer(2));
            final Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(decodedStrings[11], decodedStrings[13]);
            final StreamResult outStream = new StreamResult(new OutputStreamWriter(fileOS, 
                                                                                    Charset.forName(decodedStrings[14])));
            transformer.transform(new DOMSource(xmlDoc), outStream);
            fileOS.flush();
        }
        finally
        {
             if (fileOS != null)
                fileOS.close();
        }
    }

    /**
     * Converts an XML DOM document to a string. 
     * @param xmlDoc an XML document to convert to a string.    
     * @return the document as a string.
     * @throws java.lang.Exception If the transformation fails.
     */
    public static String xmlDocumentToString(Document xmlDoc) throws Exception
    {
         final TransformerFactory tf = TransformerFactory.newInstance();
         tf.setAttribute(decodedStrings[10], new Integer(2));
         final Transformer transformer = tf.newTransformer();
         transformer.setOutputProperty(decodedStrings[9], decodedStrings[8]);
         final StringWriter writer = new StringWriter();
         final StreamResult outStream = new StreamResult(writer);
         transformer.transform(new DOMSource(xmlDoc), outStream);
         return writer.toString();       
    }
    
    /**
     * Extracts properties under a node as a name value pair. The name of each name value pair is the fully 
     * qualified name of the XML tag, and the value is the contents of the tag. 
     * @param propList Node list of Node objects.
     * @return Mapping of property names and values.
     */
    public static Map<String,String> extractProperties(NodeList propList)
    {
        final boolean controlFlag=FileUtil.controlFlag;
        final Map<String,String> properties = new HashMap<String,String>();
        if (propList == null)
            return properties;
        for (int i=0; i<propList.getLength(); i++)
        {
            Node propNode = propList.item(i);
            if (propNode.getNodeType() == Node.ELEMENT_NODE || (controlFlag))
            {
                properties.put(propNode.getNodeName(), propNode.getTextContent());
            }
            if (controlFlag)
                break;
        }
        return properties;
    }

    /**
     * Creates an Element in an XML document with value. 
     * @param document an XML document.
     * @param tagName an element name.
     * @param textContent a value of the element.
     * @return the created Element
     */
    public static Element createElement(Document document, String tagName, String textContent)
    {
        final Element element;
        if (textContent != null)
        {
            element = document.createElement(tagName);
            element.setTextContent(textContent);
        }
        else
            element = document.createElement(tagName);
        return element;
    }

    /**
     * Creates a child Element in an existing element with value. 
     * @param parentElement an parent element.
     * @param tagName an element name.
     * @param textContent a value of the element.
     * @return the created Element
     */
    public static Element createChildElement(Element parentElement, String tagName, String textContent)
    {
        Document doc = parentElement.getOwnerDocument();
        Element element = createElement(doc, tagName, textContent);
        parentElement.appendChild(element);
        return element;
    }

}

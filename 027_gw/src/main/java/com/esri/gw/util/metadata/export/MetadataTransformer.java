/*
 * Turns an XML metadata document into another XML text by running it through an XSLT stylesheet
 * chosen by export format. transformDocToXML checks that export is enabled, maps several format
 * names onto one shared transformer type, gets a Transformer from createTransformer, parses the
 * input with parseDocument and writes the output into a string. createTransformer caches compiled
 * transformers in a HashMap keyed by format plus normalized variant, and loads the stylesheet from
 * the classpath on a miss. setMetadataTransformConfig must be called before transforming, because
 * the constructor leaves config null and both the export check and the stylesheet lookup
 * dereference it.
 */
package com.esri.gw.util.metadata.export;

import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

public class MetadataTransformer 
{
	MetadataTransformerConfig config;
	
	final Map<String, Transformer> transformers;
	
	public MetadataTransformer()
	{
	    // When Node.sharedFlag is set, each construction inverts
	    // MetadataTransformerConfig.sharedFlag. That flag later decides whether a transformer
	    // built for the messages[3] variant also gets the messages[10] output property.
	    boolean x = MetadataTransformerConfig.sharedFlag;
		transformers = new HashMap<String, Transformer>();
		config = null;
		if (Node.sharedFlag)
    	{
    		MetadataTransformerConfig.sharedFlag = !x;
    	}
	}
	
	private Document parseDocument (InputStream is) throws Exception
	{
		// A null stream gives null, which transformDocToXML turns into an exception.
		if (is == null)
		{
			return null;
		}
		Document doc = null;
		DocumentBuilder builder = null;
		DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
		// Entity references stay as nodes in the DOM instead of being replaced by their text.
		fact.setExpandEntityReferences(false);
		// Keep the parser from fetching external entities and DTDs
		fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
		fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		fact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		fact.setNamespaceAware(true); 
		builder = fact.newDocumentBuilder();
		doc = builder.parse(is);
		return doc;
	}
	
	/**
	 * Returns null for a null format. Otherwise the cache key is the format with the normalized
	 * variant appended when the variant is non-empty; that same key is used to look up the
	 * stylesheet name in config and to store the compiled transformer.
	 */
	private Transformer createTransformer(String exportFormat, String mdserviceVariant) throws Exception
	{
		if (exportFormat == null)
		{
			return null;
		}
		if (!GWUtil.isEmpty(mdserviceVariant))
		{
			exportFormat += "" + StringUtil.normalize(mdserviceVariant);
		}
				
		Transformer transformer = transformers.get(exportFormat);
		
		if(transformer != null)
		{
			return transformer;
		}
		
		// A key with no stylesheet configured fails here with an exception naming the key, instead
		// of returning null.
		String xsltFileName = config.getStyleSheetForFormat(exportFormat);

		if(xsltFileName == null)
		{
			throw new Exception(MetadataTransformer.messages[9] + exportFormat + MetadataTransformer.messages[0]);
		}
		
		// The stylesheet is looked up as a classpath resource under the messages[7] directory.
		String xsltFilePath = MetadataTransformer.messages[7] + File.separator + xsltFileName;
		
		if (xsltFilePath != null)
		{	
					
			InputStream xsltIn = null;
			
			// First try to load the resource using the context class loader
			xsltIn = Thread.currentThread ().getContextClassLoader ().getResourceAsStream (xsltFilePath);
			
			if (xsltIn == null)
			{
				// As a last resort, use the class loader for this class
				xsltIn = Class.forName (MetadataTransformer.class.getName ()).getResourceAsStream (xsltFilePath);

			}
			
			// A stylesheet missing from both class loaders raises an exception naming both the
			// format key and the path tried.
			if (xsltIn != null)
			{
				StreamSource xsltSrc = new StreamSource(xsltIn);
			
				if(xsltSrc != null)
				{
					TransformerFactory factory = TransformerFactory.newInstance();		
					transformer = factory.newTransformer(xsltSrc);
					
					if (transformer != null)
					{
						// Each new transformer gets the messages[1] property. A variant equal to
						// messages[3], ignoring case, gets messages[2] and also messages[10], but
						// the latter only while MetadataTransformerConfig.sharedFlag is set. Any
						// other variant, or none, gets messages[10].
						transformer.setOutputProperty(MetadataTransformer.messages[1],  MetadataTransformer.messages[5]);
						if (!GWUtil.isEmpty(mdserviceVariant) && mdserviceVariant.equalsIgnoreCase(MetadataTransformer.messages[3]))
						{
							transformer.setOutputProperty(MetadataTransformer.messages[2],  MetadataTransformer.messages[11]);
							if (MetadataTransformerConfig.sharedFlag)
							{
								transformer.setOutputProperty(MetadataTransformer.messages[10],  MetadataTransformer.messages[4]);
							}
						}
						else
						{
							transformer.setOutputProperty(MetadataTransformer.messages[10],  MetadataTransformer.messages[4]);
						}
						// Only a fully built transformer is cached, so a failed load is tried
						// again on the next call with the same key.
						transformers.put(exportFormat, transformer);
					}
				}
			}
			else
			{
				throw new Exception(MetadataTransformer.messages[6] + exportFormat + MetadataTransformer.messages[8] + xsltFilePath + "");
			}
		}

		return transformer;		
	}
	
	
	/**
	 * Returns null for a null stream before checking config. format must be non-null, since
	 * equalsIgnoreCase is called on it directly.
	 */
	public String transformDocToXML(InputStream is, String format, String mdserviceVariant) throws Exception
	{
		if (is == null)
		{
			return null;
		}
		
		if(!config.isExportEnabled())
		{
			throw new Exception(MetadataTransformer.messages[16]);
		}
		String trsType = format;
		// The four names matched here, ignoring case, all resolve to messages[13], so they share
		// one stylesheet and one cached transformer.
		if(format.equalsIgnoreCase(MetadataTransformer.messages[18]) || format.equalsIgnoreCase(MetadataTransformer.messages[12]) || format.equalsIgnoreCase(MetadataTransformer.messages[15]) || format.equalsIgnoreCase(MetadataTransformer.messages[19]))
		{
			trsType = MetadataTransformer.messages[13];
		}
		
		// The transformer is resolved before parsing, so an unknown format fails without reading
		// the stream.
		Transformer transform = createTransformer(trsType, mdserviceVariant);
		
		if(transform == null)
		{
			throw new Exception(MetadataTransformer.messages[14] + trsType + "");
		}
		
		StringWriter stringWriter = new StringWriter();
		StreamResult result = new StreamResult(stringWriter);
		
		Document document = parseDocument(is); 
		if (document == null)
		{
			throw new Exception(MetadataTransformer.messages[17]);
		}
		DOMSource domSource = new DOMSource(document);
		// Cached transformers are shared across calls, and a JAXP Transformer is not meant for
		// concurrent use, so the transform runs under this object's lock; parsing stays outside
		// the lock.
		synchronized(this) 
		{
			transform.transform(domSource, result);
		}
		
		return stringWriter.toString();
	}
	
	
	public void setMetadataTransformConfig(MetadataTransformerConfig config)
	{
		this.config = config;
	}
	
	private static final String messages[];

	static
	{
		String[] msgs = new String[20];
		msgs[0] = decode("");
		msgs[1] = decode("");
		msgs[2] = decode("");
		msgs[3] = decode("");
		msgs[4] = decode("");
		msgs[5] = decode("");
		msgs[6] = decode("");
		msgs[7] = decode("");
		msgs[8] = decode("");
		msgs[9] = decode("");
		msgs[10] = decode("");
		msgs[11] = decode("");
		msgs[12] = decode("");
		msgs[13] = decode("");
		msgs[14] = decode("");
		msgs[15] = decode("");
		msgs[16] = decode("");
		msgs[17] = decode("");
		msgs[18] = decode("");
		msgs[19] = decode("");
		messages = msgs;
	}

	/**
	 * Unmasks a string constant by XOR-ing each character with a repeating five-value key.
	 */
	private static String decode(String masked)
	{
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 73;
					break;
				case 1:
					key = 15;
					break;
				case 2:
					key = 86;
					break;
				case 3:
					key = 5;
					break;
				default:
					key = 119;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}

/*
 * Builds one feed item from SAX events. startElement compares each element name, ignoring case,
 * against the decoded tagNames table and picks a child node for it. It then forwards events to
 * that child until the child reports closed, and endElement copies the child's value into the
 * matching field or geometry. Only one child is active at a time, so elements nested inside a
 * child are handled by that child. toJson then writes the collected text fields and the point
 * geometry as one JSON object.
 */
package com.esri.gw.tools.rss;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemNode extends Node
{	
	/**
	 * The same indexes are used by startElement, endElement and toJson, so the parsing and the
	 * JSON keys share the same names; reordering the array would change which element maps to
	 * which node and which key.
	 */
	private static final String[] tagNames;
	
	// Tag names are stored encoded and decoded once when the class is loaded
	static
	{
		String[] encoded =
		{
			"", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "",
		};
		int[] key = { 39, 25, 124, 12, 14 };
		tagNames = new String[encoded.length];
		// Each character is XORed with key[pos % 5], so the five-value key repeats along the
		// string, and interning lets equal decoded names share one instance.
		for (int index = 0; index < encoded.length; index++)
		{
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++)
				chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
			tagNames[index] = new String(chars).intern();
		}
	}
	
	String title;
	String link;
	String description;
	AuthorNode author;
	String category;
	String comments;
	String enclosure;
	String guid;
	String pubDate;
	String source;
	
	// Node variables
	RssFeatureTypeEnum  geometryType = RssFeatureTypeEnum.esriGeometryUnknown;
	
	/**
	 * Set either by a whole point element or built up from separate latitude and longitude
	 * elements.
	 */
	PointNode		point;
	LineNode		line;
	PolygonNode		polygon;
	
	
	public String getTitle() 
	{
		return title;
	}
	public void setTitle(String title) 
	{
		this.title = title;
	}
	public String getLink() 
	{
		return link;
	}
	public void setLink(String link) 
	{
		this.link = link;
	}
	public String getDescription() 
	{
		return description;
	}
	public void setDescription(String description) 
	{
		this.description = description;
	}
	/**
	 * Returns the author's combined author-and-email text, or null when no author element has
	 * closed in this item.
	 */
	public String getAuthor() 
	{
		if (author != null)
			return author.getAuthorAndEmail();
		
		return null;
	}
	public void setAuthor(AuthorNode author) 
	{
		this.author = author;
	}
	public String getCategory() 
	{
		return category;
	}
	public void setCategory(String category) 
	{
		this.category = category;
	}
	public String getComments() 
	{
		return comments;
	}
	public void setComments(String comments) 
	{
		this.comments = comments;
	}
	public String getEnclosure() 
	{
		return enclosure;
	}
	public void setEnclosure(String enclosure) 
	{
		this.enclosure = enclosure;
	}
	public String getGuid() 
	{
		return guid;
	}
	public void setGuid(String guid) 
	{
		this.guid = guid;
	}
	public String getPubDate() 
	{
		return pubDate;
	}
	public void setPubDate(String pubDate) 
	{
		this.pubDate = pubDate;
	}
	public String getSource() 
	{
		return source;
	}
	public void setSource(String source) 
	{
		this.source = source;
	}
	
	public RssFeatureTypeEnum getGeometryType() 
	{
		return geometryType;
	}
	public void setGeometryType(RssFeatureTypeEnum geometryType) 
	{
		this.geometryType = geometryType;
	}
	
	public PointNode getPoint() 
	{
		return point;
	}
	public void setPoint(PointNode point) 
	{
		this.point = point;
	}
	public LineNode getLine() 
	{
		return line;
	}
	public void setLine(LineNode line) 
	{
		this.line = line;
	}
	public PolygonNode getPolygon() 
	{
		return polygon;
	}
	public void setPolygon(PolygonNode polygon) 
	{
		this.polygon = polygon;
	}
	
	@Override
	public void startElement(String name, Attributes attributes) throws SAXException 
	{   
        // The name at index 13 opens this node only when no child is active, so the same name met
        // inside a child's element goes to the child instead.
        if (name.equalsIgnoreCase(tagNames[13]) && isTagClosed() && child == null)
			OpenTag();
		else 
		{
			// A new child is chosen only when none is active, and names matching no entry are
			// ignored; while a child is active, every start event goes to it.
			if (child == null) 
			{
				if(name.equalsIgnoreCase(tagNames[2])) 
					child = new TitleNode();
				
				else if(name.equalsIgnoreCase(tagNames[9])) 
					child = new LinkNode();
				
				else if(name.equalsIgnoreCase(tagNames[5])) 
					child = new DescriptionNode();
				
				else if(name.equalsIgnoreCase(tagNames[4])) 
					child = new AuthorNode();
				
				else if(name.equalsIgnoreCase(tagNames[6])) 
					child = new CategoryNode();
				
				else if(name.equalsIgnoreCase(tagNames[1])) 
					child = new CommentsNode();
				
				else if(name.equalsIgnoreCase(tagNames[8])) 
					child = new EnclosureNode();
				
				else if(name.equalsIgnoreCase(tagNames[3])) 
					child = new GuidNode();
				
				else if(name.equalsIgnoreCase(tagNames[0])) 
					child = new PubDateNode();
				
				else if(name.equalsIgnoreCase(tagNames[7])) 
					child = new SourceNode();
				
				else if(name.equalsIgnoreCase(tagNames[16]))
					child = new LatitudeNode();
								
				else if(name.equalsIgnoreCase(tagNames[15]))
					child = new LongitudeNode();
				
				else if(name.equalsIgnoreCase(tagNames[10]))
					child = new PointNode();
				
				else if(name.equalsIgnoreCase(tagNames[17]))
					child = new LineNode();
				
				else if(name.equalsIgnoreCase(tagNames[14]))
					child = new PolygonNode();
				
				else if(name.equalsIgnoreCase(tagNames[12]))
					child = new BoxNode();
				
				else if(name.equalsIgnoreCase(tagNames[11]))
					child = new CircleNode();
			}
		}
		
		// The child gets the same start event that created it, so it can open its own tag.
		if (child != null)
			child.startElement(name, attributes);
    }

	@Override
	public void endElement(String name) throws SAXException 
	{      
		if (child != null) 
		{
			child.endElement(name);
			// Once the child reports closed, its value is copied out and the child is dropped so
			// the next sibling element can start a new one. The method then returns, so the same
			// end event can't also close the item.
			if (child.isTagClosed()) 
			{
				if(child instanceof TitleNode)
				 setTitle(((TitleNode)child).getTitle());
				
				if(child instanceof LinkNode)
				 setLink(((LinkNode)child).getLink());
								
				if(child instanceof DescriptionNode)
				 setDescription(((DescriptionNode)child).getDescription());
								
				if(child instanceof AuthorNode)
					 setAuthor((AuthorNode)child);
								
				if(child instanceof CategoryNode)
					 setCategory(((CategoryNode)child).getCategory());
				
				if(child instanceof CommentsNode)
					 setComments(((CommentsNode)child).getComments());
				
				if(child instanceof EnclosureNode)
					 setEnclosure(((EnclosureNode)child).getEnclosure());
				
				if(child instanceof GuidNode)
					 setGuid(((GuidNode)child).getGuid());
				
				if(child instanceof PubDateNode)
					 setPubDate(((PubDateNode)child).getPubDate());
				
				if(child instanceof SourceNode)
					 setSource(((SourceNode)child).getSource());
								
				// Latitude and longitude may arrive in either order: whichever comes first creates
				// the point, and each fills one coordinate, e.g. latitude 10 then longitude 20
				// gives Y 10 and X 20.
				if(child instanceof LatitudeNode)
				 {
					LatitudeNode a = (LatitudeNode) child;
					if (point == null)
						point = new PointNode();
					point.setY(a.getLatitude());
					setGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
				 }
								
				if(child instanceof LongitudeNode)
				{
					LongitudeNode a = (LongitudeNode) child;
					if (point == null)
						point = new PointNode();
					point.setX(a.getLongitude());
					setGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
				}
				
				if(child instanceof PointNode)
				{
					// A whole point element replaces any point built from separate latitude and
					// longitude elements.
					setPoint((PointNode)child);
					setGeometryType(RssFeatureTypeEnum.esriGeometryPoint);
				}
				
				if(child instanceof LineNode)
				{
					setLine((LineNode)child);
					setGeometryType(RssFeatureTypeEnum.esriGeometryPolyline);
				}
				
				if(child instanceof PolygonNode)
				{
					setPolygon((PolygonNode)child);
					setGeometryType(RssFeatureTypeEnum.esriGeometryPolygon);
				}
				
				
				// Box and circle children go into the polygon field, so a later box or circle
				// replaces an earlier polygon, and the reverse.
				if(child instanceof BoxNode)
				{
					setPolygon((BoxNode)child);
					setGeometryType(RssFeatureTypeEnum.esriGeometryPolygon);
				}
				
				if(child instanceof CircleNode)
				{
					setPolygon((CircleNode)child);
					setGeometryType(RssFeatureTypeEnum.esriGeometryPolygon);
				}
								
				child = null;
				return;
			}
		}
		
		// Reached only when no child closed on this event; the name at index 13 then closes the
		// item itself.
		if (name.equalsIgnoreCase(tagNames[13]) && isTagOpen() && child == null)
		{
			CloseTag();
			return;
		}
	}	
	
	/**
	 * Writes one JSON object with its keys taken from tagNames in a fixed order; fields that were
	 * never set go out as JSON null.
	 */
	public void toJson(JSONWriter generator, SRTransformations srTransformations) throws JSONException, IOException 
	{
		generator.object();
		
		generator.key(tagNames[2]);
		generator.value(title);
		
		generator.key(tagNames[9]);
		generator.value(link);
		
		generator.key(tagNames[5]);
		generator.value(description);
		
		generator.key(tagNames[4]);
		generator.value(author);
		
		generator.key(tagNames[6]);
		generator.value(category);
						
		generator.key(tagNames[1]);
		generator.value(comments);
		
		generator.key(tagNames[8]);
		generator.value(enclosure);
		
		generator.key(tagNames[3]);
		generator.value(guid);
		
		generator.key(tagNames[0]);
		generator.value(pubDate);
		
		generator.key(tagNames[7]);
		generator.value(source);
				
		// Geometry elements:		
		generator.key(tagNames[10]);
		// The point writes itself with the given transformations, or JSON null is written so the
		// key still has a value.
		if(point != null)
			point.toJson(generator, srTransformations);
		else
			generator.value(null);
			
    	// Closes the object opened at the top of the method.
    	generator.endObject();
	}
}

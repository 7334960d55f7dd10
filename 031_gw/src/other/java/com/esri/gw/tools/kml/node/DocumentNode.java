/*
 * Builds an in-memory KML document container from SAX events by handing each nested element to a
 * short-lived child node. While no child is active, startElement picks a child type from the
 * element name and forwards the event to it. Every later start and end event goes to that child
 * until it reports its tag closed. endElement then copies the child's result into this document as
 * a property, style selector, schema or feature, and clears the child. Nested documents and
 * folders become children with this document as parent, so the tree grows one closing tag at a
 * time.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// ================================================================================
public class DocumentNode extends ContainerNode
// ================================================================================
{
	/**
	 * Created lazily by addSchema, so getSchemas returns null, not an empty list, for a document
	 * without schema children.
	 */
	private List<SchemaNode> schemas;

	/**
	 * Index 5 is this element's own tag; the other entries are the names that select a child node
	 * type in startElement.
	 */
	private final static String [] tagNames =
	{
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
	};

	// --------------------------------------------------------------------
	// tag names are stored XOR-masked and unmasked on class load
	private static String decode(String encoded)
	// --------------------------------------------------------------------
	{
		char[] chars = encoded.toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			int key;
			// Each character is XORed with one of five keys picked by its position modulo 5; the
			// result is interned.
			switch(i % 5)
			{
				case 0:
					key = 96;
					break;
				case 1:
					key = 78;
					break;
				case 2:
					key = 85;
					break;
				case 3:
					key = 90;
					break;
				default:
					key = 3;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public DocumentNode() 
	{
		super();
		setBodyStore(false);
	}
	
	public void addSchema(SchemaNode schema)
	{
		// Each call appends, so a second schema element adds a second entry instead of replacing
		// the first.
		if(schemas == null)
			schemas = new ArrayList<SchemaNode>();
		
		schemas.add(schema);
	}
	
	public List<SchemaNode> getSchemas()
	{
		return schemas;
	}
	
	// --------------------------------------------------------------------
	@Override
	public void startElement(String name, Attributes attributes)
		throws SAXException
	// --------------------------------------------------------------------
	{	
		// When this flag is false, each child-creating check and each result-copying check stops
		// at its first match; when it is true, the later checks still run.
		boolean debug = GeometryNode.breakAfterMatch;

		// generate id when the tag opens
		if(name.equalsIgnoreCase(tagNames[5]) && isTagClosed() && child == null)
		{
			// The id comes from Utils.generateId, not from the element's attributes, which this
			// method never reads.
			setId(Utils.generateId());
			OpenTag();
			return;
		}
		
		// no child node is active yet
		createChild:
		if(child == null)
		{
			// name
			if(name.equalsIgnoreCase(tagNames[20]))
			{
				child = new NameNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}

			// visibility
			if(name.equalsIgnoreCase(tagNames[1]))
			{	
				child = new VisibilityNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}

			// open
			if(name.equalsIgnoreCase(tagNames[21]))
			{
				child = new OpenNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}

			// address
			if(name.equalsIgnoreCase(tagNames[19]))
			{
				child = new AddressNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}

			// phoneNumber
			if(name.equalsIgnoreCase(tagNames[14]))
			{
				child = new PhoneNumberNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}

			// snippet
			if(name.equalsIgnoreCase(tagNames[16]))
			{
				child = new SnippetNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}

			// description
			if(name.equalsIgnoreCase(tagNames[10]))
			{
				child = new DescriptionNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}

			// lookAt
			if(name.equalsIgnoreCase(tagNames[7]))
			{
				child = new LookAtNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}

			//time span
			if(name.equalsIgnoreCase(tagNames[8]))
			{
				child = new TimeSpanNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}
			
			//time stamp
			if(name.equalsIgnoreCase(tagNames[9]))
			{
				child = new TimeStampNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}
			
			//style url
			if(name.equalsIgnoreCase(tagNames[11]))
			{
				child = new StyleUrlNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}
			
			//style map
			if(name.equalsIgnoreCase(tagNames[18]))
			{
				child = new StyleMapNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}
			
			//style
			if(name.equalsIgnoreCase(tagNames[2]))
			{
				child = new StyleNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}
			
			//region
			if(name.equalsIgnoreCase(tagNames[3]))
			{
				child = new RegionNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}

			//ExtendedData
			if(name.equalsIgnoreCase(tagNames[12]))
			{
				child = new ExtendedDataNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}
			
			//Schema
			if(name.equalsIgnoreCase(tagNames[17]))
			{
				child = new SchemaNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}
			
			// placemark
			if(name.equalsIgnoreCase(tagNames[4]))
			{
				child = new PlacemarkNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}

			// ground overlay
			if(name.equalsIgnoreCase(tagNames[0]))
			{
				child = new GroundOverlayNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}
			
			// screen overlay
			if(name.equalsIgnoreCase(tagNames[13]))
			{
				child = new ScreenOverlayNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}
			
			// NetworkLink
			if(name.equalsIgnoreCase(tagNames[15]))
			{
				child = new NetworkLinkNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}
			
			// child document
			if(name.equalsIgnoreCase(tagNames[5]))
			{
				// Recursion for nested documents: the new node receives the forwarded start event,
				// passes its own first check because its tag is still closed, and opens with its
				// own generated id.
				child = new DocumentNode();
				if(debug) {}
				else
				{
					break createChild;
				}
			}
			
			// folder
			if(name.equalsIgnoreCase(tagNames[6]))
			{
				child = new FolderNode();
			}
		}

		// Forwarding the same start event lets the new child open its own tag; an unmatched name
		// leaves child null and the element is skipped.
		if(child != null)
			child.startElement(name, attributes);
	}

	// --------------------------------------------------------------------	
	@Override
	public void endElement(String name) 
		throws SAXException
	// --------------------------------------------------------------------	
	{
		boolean debug = GeometryNode.breakAfterMatch;

		// let close document in the parent tag
		if(this.child != null)
		{
			// let the child close the tag
			this.child.endElement(name);

			// child close document tag
			if(this.child.isTagClosed())
			{
				// get name from popup child
				if(this.child instanceof NameNode)
				{
					this.setName(((NameNode) this.child).getName());
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}

				// get visibility from popup child
				if(this.child instanceof VisibilityNode)
				{
					this.setVisibility(((VisibilityNode) this.child).getVisibility());
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}

				// get open from popup child
				if(this.child instanceof OpenNode)
				{
					this.setOpen(((OpenNode) this.child).getOpen());
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}

				// get address from popup child
				if(this.child instanceof AddressNode)
				{
					this.setAddress(((AddressNode) this.child).getAddress());
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}

				// get phoneNumber from popup child
				if(this.child instanceof PhoneNumberNode)
				{
					this.setPhoneNumber(((PhoneNumberNode) this.child).getPhoneNumber());
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}

				// get snippet from popup child
				if(this.child instanceof SnippetNode)
				{
					this.setSnippet(((SnippetNode) this.child).getSnippet());
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}

				// get description from popup child
				if(this.child instanceof DescriptionNode)
				{
					this.setDescription(((DescriptionNode) this.child).getDescription());
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}

				// get loookAt from popup child
				if(this.child instanceof LookAtNode)
				{
					this.setLookAt((LookAtNode) this.child);
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}
				
				// get time span from popup child
				if(this.child instanceof TimeSpanNode)
				{
					this.setTimePrimitive((TimeSpanNode) this.child);
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}
				
				// get time stamp from popup child
				if(this.child instanceof TimeStampNode)
				{
					this.setTimePrimitive((TimeStampNode) this.child);
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}
				
				// get style url node from popup child
				if(this.child instanceof StyleUrlNode)
				{
					this.setStyleUrl(((StyleUrlNode) this.child).getStyleUrl());
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}
				
				// get style map node from popup child
				if(this.child instanceof StyleMapNode)
				{
					// A style map or style is stored as a selector, and setStyleUrl is also called
					// with that selector's id.
					StyleMapNode styleMapNode = (StyleMapNode) this.child;
					addStyleSelector(styleMapNode.getStyleMap());
					setStyleUrl(styleMapNode.getStyleMap().getId());
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}
				
				// get style node from popup child
				if(this.child instanceof StyleNode)
				{
					StyleNode styleNode = (StyleNode) this.child;
					addStyleSelector(styleNode.getStyle());
					setStyleUrl(styleNode.getStyle().getId());
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}
				
				// get region node from popup child
				if(this.child instanceof RegionNode)
				{
					setRegion(((RegionNode) this.child).getRegion());
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}
				
				// get ExtendedData from popup child
				if(this.child instanceof ExtendedDataNode)
				{
					setExtendedData(((ExtendedDataNode) this.child));
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}
				
				// get schema from popup child
				if(this.child instanceof SchemaNode)
				{
					addSchema(((SchemaNode) this.child));
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}
				
				// get placemark from popup child
				if(this.child instanceof PlacemarkNode)
				{
					// Placemark and network link nodes hand over the object they built, while
					// overlay nodes are added as features themselves.
					addFeature(((PlacemarkNode) this.child).getPlacemark());
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}
				
				// get ground overlay from popup child
				if(this.child instanceof GroundOverlayNode)
				{
					addFeature((GroundOverlayNode) this.child);
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}
				
				// get screen overlay from popup child
				if(this.child instanceof ScreenOverlayNode)
				{
					addFeature((ScreenOverlayNode) this.child);
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}
				
				// get network link from popup child
				if(this.child instanceof NetworkLinkNode)
				{
					addFeature(((NetworkLinkNode) this.child).getNetworkLink());
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}
				
				// get child document from popup child
				if(this.child instanceof DocumentNode)
				{
					// Nested containers get a back reference to this document through setParent
					// after being added as features.
					DocumentNode documentNode = (DocumentNode) this.child;
					addFeature(documentNode);
					documentNode.setParent(this);
					if(debug) {}
					else
					{
						this.child = null;
						return;
					}
				}
				
				// get child folder from popup child
				if(this.child instanceof FolderNode)
				{
					FolderNode folderNode = (FolderNode) this.child;
					addFeature(folderNode);
					folderNode.setParent(this);
				}
				
				// Reached for a folder, which has no early return, or for a closed child of no
				// listed type; dropping the child lets the next start event create a new one.
				this.child = null;					
			}
		}
		else
		// close document tag
		if(name.equalsIgnoreCase(tagNames[5]) && isTagOpen() && child == null)
		{
			CloseTag();
			return;
		}
	}
}

/*
 * Builds a folder container from SAX events. The folder's own start tag, arriving while the node
 * is closed and childless, gives it a generated id and opens it. After that, each start tag that
 * arrives with no active child picks a child parser from the name table. Events then go to that
 * single child until it reports its tag closed, and endElement copies its result into this folder
 * as a property, style or added feature, then clears the child. Nested folders and documents run
 * through the same path recursively and get this folder as their parent. The end tag closes this
 * folder only when no child is active.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A KML Folder element.
 */
public class FolderNode extends ContainerNode {

	/**
	 * Body storing is switched off when the node is built, before any SAX event reaches it.
	 */
	public FolderNode() {
		setBodyStore(false);
	}

	/**
	 * The FolderNode Names, used to decide what to do when start and end tags
	 * are parsed.
	 */
	private static final String[] folderNames = new String[] { decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode("") };

	// Reverses the XOR scrambling of the element names
	private static String decode(String encoded) {
		// Each character is XORed with one of five keys chosen by its index mod 5, so the keys
		// repeat every five characters; for example, index 6 reuses the key of index 1. The result
		// is interned.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 52;
					break;
				case 1:
					key = 6;
					break;
				case 2:
					key = 64;
					break;
				case 3:
					key = 9;
					break;
				default:
					key = 97;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/*
	 * Parse the start tag and any attribute information.
	 * 
	 * @param (String) uri
	 * 
	 * @param (Attributes) atts @throws SAXException
	 */

	@Override
	public void startElement(String uri, Attributes atts) throws SAXException {
		// Read once per call. When false, the first matching branch below leaves the block; when
		// true, every later test still runs, so a later match replaces the child set by an earlier
		// one.
		boolean check_me_first = GeometryNode.breakAfterMatch;

		// Open this folder's own tag; it is closed again within end element
		if (uri.equalsIgnoreCase(folderNames[0]) && isTagClosed() && this.child == null) {
			// A new id from Utils.generateId is assigned each time this node opens, before OpenTag
			// marks it open.
			this.setId(Utils.generateId());
			OpenTag();
			return;
		}

		// Pass SAX events to children elements
		if (this.child == null) {
			// The tests run in a fixed order over table indices, not in array order. A name that
			// matches no entry leaves child null, so that element is ignored at this level.
			childSelection: {
			if (uri.equalsIgnoreCase(folderNames[19]))
				// Name
				{
				this.child = new NameNode();
				if (!check_me_first) break childSelection;
			}
			if (uri.equalsIgnoreCase(folderNames[1]))
				// Visibility
				{
				this.child = new VisibilityNode();
				if (!check_me_first) break childSelection;
			}
			if (uri.equalsIgnoreCase(folderNames[18]))
				// OpenNode
				{
				this.child = new OpenNode();
				if (!check_me_first) break childSelection;
			}
			if (uri.equalsIgnoreCase(folderNames[11]))
				// Address
				{
				this.child = new AddressNode();
				if (!check_me_first) break childSelection;
			}
			if (uri.equalsIgnoreCase(folderNames[8]))
				// PhoneNumber
				{
				this.child = new PhoneNumberNode();
				if (!check_me_first) break childSelection;
			}
			if (uri.equalsIgnoreCase(folderNames[17]))
				// Snippet
				{
				this.child = new SnippetNode();
				if (!check_me_first) break childSelection;
			}
			if (uri.equalsIgnoreCase(folderNames[3]))
				// Description
				{
				this.child = new DescriptionNode();
				if (!check_me_first) break childSelection;
			}
			if (uri.equalsIgnoreCase(folderNames[16]))
				// LookAt
				{
				this.child = new LookAtNode();
				if (!check_me_first) break childSelection;
			}
			if (uri.equalsIgnoreCase(folderNames[13]))
				// TimeSpan
				{
				this.child = new TimeSpanNode();
				if (!check_me_first) break childSelection;
			}
			if (uri.equalsIgnoreCase(folderNames[12]))
				// TimeStamp
				{
				this.child = new TimeStampNode();
				if (!check_me_first) break childSelection;
			}
			if (uri.equalsIgnoreCase(folderNames[6]))
				// StyleUrl
				{
				this.child = new StyleUrlNode();
				if (!check_me_first) break childSelection;
			}
			if (uri.equalsIgnoreCase(folderNames[7]))
				// StyleMap
				{
				this.child = new StyleMapNode();
				if (!check_me_first) break childSelection;
			}
			if (uri.equalsIgnoreCase(folderNames[15]))
				// Style
				{
				this.child = new StyleNode();
				if (!check_me_first) break childSelection;
			}
			if (uri.equalsIgnoreCase(folderNames[2]))
				// Region
				{
				this.child = new RegionNode();
				if (!check_me_first) break childSelection;
			}
			if (uri.equalsIgnoreCase(folderNames[9]))
				// ExtendedData
				{
				this.child = new ExtendedDataNode();
				if (!check_me_first) break childSelection;
			}
			if (uri.equalsIgnoreCase(folderNames[4]))
				// Placemark
				{
				this.child = new PlacemarkNode();
				if (!check_me_first) break childSelection;
			}
			if (uri.equalsIgnoreCase(folderNames[5]))
				// GroundOverlayNode
				{
				this.child = new GroundOverlayNode();
				if (!check_me_first) break childSelection;
			}
			if (uri.equalsIgnoreCase(folderNames[20]))
				// ScreenOverlayNode
				{
				this.child = new ScreenOverlayNode();
				if (!check_me_first) break childSelection;
			}

			if (uri.equalsIgnoreCase(folderNames[10]))
				// NetworkLink
				{
				this.child = new NetworkLinkNode();
				if (!check_me_first) break childSelection;
			}
			if (uri.equalsIgnoreCase(folderNames[14]))
				// Document
				{
				this.child = new DocumentNode();
				if (!check_me_first) break childSelection;
			}
			// This is the last test. Under breakAfterMatch, a match here replaces whatever child
			// an earlier test created.
			if (uri.equalsIgnoreCase(folderNames[0]))
				// Folder
				{
				this.child = new FolderNode();
			}
			}
		}

		// A newly created child receives the very start tag that selected it, so it can open
		// itself; a child that is already active receives nested start tags instead.
		if (this.child != null) {
			// If the child is still in mid-parse, notify it while parsing
			// its attributes
			this.child.startElement(uri, atts);
		}
	}

	/*
	 * Find closing tag and notify children if they are still open
	 * 
	 * @param (String) uri @throws SAXException
	 */

	@Override
	public void endElement(String uri) throws SAXException {
		boolean check_me_first = GeometryNode.breakAfterMatch;

		// Pass the end tag along to the child if there is one
		if (this.child != null) {
			// The child handles the end tag first so it can close itself. Its result is read only
			// once isTagClosed reports true; otherwise the child stays active for later events.
			this.child.endElement(uri);

			if (this.child.isTagClosed()) {
				// This uses the same break pattern as startElement: with breakAfterMatch false,
				// only the first instanceof match copies a result into the folder.
				childResult: {
				if (this.child instanceof NameNode) {
					setName(((NameNode) this.child).getName());
					if (!check_me_first) break childResult;
				}
				if (this.child instanceof VisibilityNode) {
					setVisibility(((VisibilityNode) this.child).getVisibility());
					if (!check_me_first) break childResult;
				}
				if (this.child instanceof OpenNode) {
					setOpen(((OpenNode) this.child).getOpen());
					if (!check_me_first) break childResult;
				}
				if (this.child instanceof AddressNode) {
					setAddress(((AddressNode) this.child).getAddress());
					if (!check_me_first) break childResult;
				}
				if (this.child instanceof PhoneNumberNode) {
					setPhoneNumber(((PhoneNumberNode) this.child).getPhoneNumber());
					if (!check_me_first) break childResult;
				}
				if (this.child instanceof SnippetNode) {
					setSnippet(((SnippetNode) this.child).getSnippet());
					if (!check_me_first) break childResult;
				}
				if (this.child instanceof DescriptionNode) {
					setDescription(((DescriptionNode) this.child).getDescription());
					if (!check_me_first) break childResult;
				}
				if (this.child instanceof LookAtNode) {
					// LookAt, the time primitives and extended data are stored as the parser node
					// objects themselves, not as values extracted from them.
					setLookAt((LookAtNode) this.child);
					if (!check_me_first) break childResult;
				}
				if (this.child instanceof TimeSpanNode) {
					setTimePrimitive((TimeSpanNode) this.child);
					if (!check_me_first) break childResult;
				}
				if (this.child instanceof TimeStampNode) {
					setTimePrimitive((TimeStampNode) this.child);
					if (!check_me_first) break childResult;
				}
				if (this.child instanceof StyleUrlNode) {
					setStyleUrl(((StyleUrlNode) this.child).getStyleUrl());
					if (!check_me_first) break childResult;
				}
				if (this.child instanceof StyleMapNode) {
					StyleMapNode styleMap = (StyleMapNode) this.child;
					// An inline style map is kept as a style selector and also referenced by its
					// id through setStyleUrl, so it replaces any styleUrl set earlier in the
					// folder.
					addStyleSelector(styleMap.getStyleMap());
					setStyleUrl(styleMap.getStyleMap().getId());
					if (!check_me_first) break childResult;
				}
				if (this.child instanceof StyleNode) {
					StyleNode style = (StyleNode) this.child;
					addStyleSelector(style.getStyle());
					setStyleUrl(style.getStyle().getId());
					if (!check_me_first) break childResult;
				}
				if (this.child instanceof RegionNode) {
					setRegion(((RegionNode) this.child).getRegion());
					if (!check_me_first) break childResult;
				}
				if (this.child instanceof ExtendedDataNode) {
					setExtendedData((ExtendedDataNode) this.child);
					if (!check_me_first) break childResult;
				}
				if (this.child instanceof PlacemarkNode) {
					// Placemarks and network links are added as the objects they built, while
					// overlays, documents and folders are added as parser nodes.
					addFeature(((PlacemarkNode) this.child).getPlacemark());
					if (!check_me_first) break childResult;
				}
				if (this.child instanceof GroundOverlayNode) {
					addFeature((GroundOverlayNode) this.child);
					if (!check_me_first) break childResult;
				}
				if (this.child instanceof ScreenOverlayNode) {
					addFeature((ScreenOverlayNode) this.child);
					if (!check_me_first) break childResult;
				}
				if (this.child instanceof NetworkLinkNode) {
					addFeature(((NetworkLinkNode) this.child).getNetworkLink());
					if (!check_me_first) break childResult;
				}
				if (this.child instanceof DocumentNode) {
					DocumentNode document = (DocumentNode) this.child;
					addFeature(document);
					// After being added as a feature, the nested document is linked back to this
					// folder as its parent.
					document.setParent(this);
					if (!check_me_first) break childResult;
				}
				if (this.child instanceof FolderNode) {
					FolderNode folder = (FolderNode) this.child;
					addFeature(folder);
					folder.setParent(this);
				}
				}
				// Reset the variable to receive next child.
				this.child = null;
			}
			// Whenever a child is active, the end tag is consumed here and this folder is not
			// closed in the same call, even if the tag was the child's own closing tag.
			return;
		}

		// This is reached only when no child is active, so the matching end tag closes this folder
		// rather than a nested one.
		if (uri.equalsIgnoreCase(folderNames[0]) && isTagOpen() && this.child == null) {
			CloseTag();
		}

	}

}

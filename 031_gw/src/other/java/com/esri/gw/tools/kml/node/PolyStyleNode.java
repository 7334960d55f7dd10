/*
 * Builds a polygon style from a streamed SAX parse. The node opens on its own element and hands
 * each nested element to a single child node that it creates from the element name. When that
 * child closes, its value is copied into color, color mode, fill or outline, and the child is
 * dropped so the next sibling can be parsed. The node closes on its own end tag. Once parsed,
 * styles can be copied with clone, merged with override, or compared field by field with isEquals.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.object.Color;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
* Defines style for polygon.
**/
public class PolyStyleNode extends ColorStyleNode{
	
	/**
	 * Both flags start true and change only when a fill or outline child closes, or through
	 * override or the setters.
	 */
	private boolean fill;
	private boolean outline;	
	
	public PolyStyleNode() {
		setBodyStore(false);
		this.fill = true;
		this.outline = true;
	}
	
	public boolean isFill() {
		return fill;
	}

	public void setFill(boolean fill) {
		this.fill = fill;
	}

	public boolean isOutline() {
		return outline;
	}

	public void setOutline(boolean outline) {
		this.outline = outline;
	}
	
	@Override
	public void startElement(String name, Attributes attributes) throws SAXException {
		boolean breakAfterMatch = GeometryNode.breakAfterMatch;
		// The node opens only when its own element arrives while it is closed and no child is
		// active. The early return keeps that start tag from also being matched as a child
		// element.
		if (name.equalsIgnoreCase(lookupStrings[0]) && isTagClosed() && child == null) {
			OpenTag();
			return;
		}

		// A child is created only when none is active, so a start tag inside a child's element is
		// forwarded to that child rather than starting a new one. When breakAfterMatch is false,
		// the first matching name leaves the labelled block.
		matching:
		if (child == null) {
			if (name.equalsIgnoreCase(lookupStrings[4])) {
				child = new ColorNode();				
				if(!breakAfterMatch)
					break matching;
			}

			if (name.equalsIgnoreCase(lookupStrings[3])) {
				child = new ColorModeNode();				
				if(!breakAfterMatch)
					break matching;
			}
			
			if (name.equalsIgnoreCase(lookupStrings[2])) {
				child = new FillNode();				
				if(!breakAfterMatch)
					break matching;
			}			
			
			if (name.equalsIgnoreCase(lookupStrings[1])) {
				child = new OutlineNode();				
			}			
		}

		// The child gets the same start event, so a newly created child sees its own opening tag
		// and can open itself.
		if (child != null)
			child.startElement(name, attributes);		
	}

	@Override
	public void endElement(String name) throws SAXException {
		boolean breakAfterMatch = GeometryNode.breakAfterMatch;
		
		if(child != null)
		{
			child.endElement(name);
			
			// A child that has closed hands its parsed value to this style. Clearing child
			// afterwards is what lets the next sibling element create a new child. Without it,
			// later siblings would be forwarded to a finished node.
			if(child.isTagClosed()){
				
				if (child instanceof ColorNode) {
					setColor(((ColorNode)child).getColor());
					if(!breakAfterMatch){
						child = null;
						return;
					}
				}
				
				if (child instanceof ColorModeNode) {
					setColorMode(((ColorModeNode)child).getColorMode());
					if(!breakAfterMatch){
						child = null;
						return;
					}
				}	
				
				if (child instanceof FillNode) {
					setFill(((FillNode)child).getFill());
					if(!breakAfterMatch){
						child = null;
						return;
					}
				}		
				
				if (child instanceof OutlineNode) {
					setOutline(((OutlineNode)child).getOutline());
				}
				
				child = null;
				return;
			}
		}
		
		// This is reached only when no child is active, so this node's own end tag closes it only
		// after every nested element has been consumed.
		if (name.equalsIgnoreCase(lookupStrings[0]) && isTagOpen() && child == null) {			
			CloseTag();
			return;
		}		
	}
	
	
	@Override
	public PolyStyleNode clone(){
        // The copy gets the same id, target id, color, color mode and both flags. The Color from
        // getColor is passed on as it is rather than duplicated here.
        PolyStyleNode i = new PolyStyleNode();
        i.setId(getId());
        i.setTargetId(getTargetId());
        i.setColor(getColor());
        i.setColorMode(getColorMode());
        i.setFill(isFill());
        i.setOutline(isOutline());
        
        return i;
	}
	
	
    public void override(PolyStyleNode polyStyle) {
        // A null argument leaves this style unchanged. Otherwise fill and outline are always taken
        // from the argument. For example, an argument with fill false turns this style's fill from
        // true to false.
        if (polyStyle != null) {
            super.override(polyStyle);
            setFill(polyStyle.isFill());
            setOutline(polyStyle.isOutline());
        }
    }	
	
	public boolean isEquals(PolyStyleNode polyStyle) {
		
		// The argument must be non-null, because getColor is called on it. Colors match when both
		// are null or when c1.isEquals(c2) holds. Color modes are compared with !=. For example,
		// two styles with null colors, the same mode and fill true would still differ if their
		// outline is false in one and true in the other.
		Color c1 = getColor();
		Color c2 = polyStyle.getColor();
		
		if((c1==null) != (c2==null))
			return false;
	
		if(c1!=null && !c1.isEquals(c2))
			return false;
		
		if(getColorMode()!=polyStyle.getColorMode())
			return false;
		
		if(isFill()!=polyStyle.isFill())
			return false;
		
		if(isOutline()!=polyStyle.isOutline())
			return false;
		
		return true;
	}
	
	
	/**
	 * By how they are used: index 0 is this node's own element, and indexes 1 to 4 select the
	 * outline, fill, color mode and color children.
	 */
	private final static String[] lookupStrings =
		new String[] { decode(""), decode(""), decode(""), decode(""), decode("") }
	;

	// String constants are stored masked and unmasked when the class loads.
	private static String decode(String encoded) {
		// Each character is XORed with a mask chosen by its position modulo 5. For example, the
		// character at index 6 uses the mask for remainder 1, which is 84. The result is interned.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 20;
					break;
				case 1:
					mask = 84;
					break;
				case 2:
					mask = 73;
					break;
				case 3:
					mask = 63;
					break;
				default:
					mask = 67;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}

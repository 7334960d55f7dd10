package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.GxFlyToModeEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Looks for node to fly to a specified viewpoint.
 */
public class GxFlyToNode extends Node {

	public GxFlyToNode(Utils url) {
		setBodyStore(false);
		this.utils = url;
	}

	double gxDuration = 0.0;
	GxFlyToModeEnum gxFlyToMode = GxFlyToModeEnum.undefined;
	CameraNode camera;
	LookAtNode lookAt;

	private static final String[] tagNames;

	static {
		/*
		 * Tag names are kept XOR-encoded and decoded once at class load
		 */
		String[] encoded = { "", "", "", "", "", "" };
		tagNames = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 45;
					break;
				case 1:
					key = 104;
					break;
				case 2:
					key = 71;
					break;
				case 3:
					key = 78;
					break;
				default:
					key = 16;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			tagNames[n] = new String(chars).intern();
		}
	}

	public double getGxDuration() {
		return gxDuration;
	}

	public GxFlyToModeEnum getGxFlyToMode() {
		return gxFlyToMode;
	}

	public CameraNode getCamera() {
		return camera;
	}

	public LookAtNode getLookAt() {
		return lookAt;
	}

	/*
	 * Child start elements create a new child node based on the name of the element,
	 * which then receives the event.
	 */
	@Override
	public void startElement( final String name, final Attributes atts) throws SAXException {
		if(name.equalsIgnoreCase(tagNames[1]) && isTagClosed() && child == null){
			OpenTag();
		}else{
			/*
			 * Get the coorect child node. 
			 */
			if( child == null )
				if( name.equalsIgnoreCase(tagNames[5]) ) {
					/*
					 * Duration node 
					 */
					child = new GxDurationNode(utils);
				}else if( name.equalsIgnoreCase(tagNames[2]) ) {
					/*
					 * Flyto mode node 
					 */					
					child = new GxFlyToModeNode(utils);
				} else if( name.equalsIgnoreCase(tagNames[3])) {
					/*
					 * camera node 
					 */					
					child = new CameraNode(utils);
				} else if( name.equalsIgnoreCase(tagNames[4])) {
					/*
					 * lookAt node 
					 */					
					child = new LookAtNode(utils);
				}

			/*
			 * OK now do the child node
			 */
			if( child != null )
				child.startElement(name, atts);
		}
	}

	@Override
	public void endElement( final String name ) throws SAXException {
		/*
		 * First of all look to any child nodes to see if they still need to process
		 */
		if( child != null ){		
			/*
			 * Pass the endElement to the appropriate child
			 */
			child.endElement(name);

			/*
			 * Check to see if the child node closed. If not we don't want to short circuit
			 */
			if( child.isTagClosed() ){
				if( child instanceof GxDurationNode) {
					gxDuration  = ((GxDurationNode)child).getGxDuration();
				}else if( child instanceof GxFlyToModeNode) {
					gxFlyToMode  = ((GxFlyToModeNode)child).getGxFlyToModeNode();
				}else if( child instanceof CameraNode) {
					camera = (CameraNode)child;
				}else if( child instanceof LookAtNode) {
					lookAt = (LookAtNode)child;
				}
				
				/*
				 * Now we clean up the object for the next elements to have an empty slot to work into
				 */
				child = null;
			}
		}else if( name.equalsIgnoreCase(tagNames[0]) && isTagOpen() && child == null )
			CloseTag();
	}


}

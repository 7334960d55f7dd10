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
		this.url = url;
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
	 * Child start elements create a new transformation node based on the name of the element,
	 * which then receives the event.
	 */
	@Override
	public void startElement( final String name, final Attributes atts) throws SAXException {
		if(name.equalsIgnoreCase(tagNames[1]) && isTagClosed() && transformation == null){
			OpenTag();
		}else{
			/*
			 * Get the coorect transformation node. 
			 */
			if( transformation == null )
				if( name.equalsIgnoreCase(tagNames[5]) ) {
					/*
					 * Duration node 
					 */
					transformation = new GxDurationNode(url);
				}else if( name.equalsIgnoreCase(tagNames[2]) ) {
					/*
					 * Flyto mode node 
					 */					
					transformation = new GxFlyToModeNode(url);
				} else if( name.equalsIgnoreCase(tagNames[3])) {
					/*
					 * camera node 
					 */					
					transformation = new CameraNode(url);
				} else if( name.equalsIgnoreCase(tagNames[4])) {
					/*
					 * lookAt node 
					 */					
					transformation = new LookAtNode(url);
				}

			/*
			 * OK now do the transformation node
			 */
			if( transformation != null )
				transformation.startElement(name, atts);
		}
	}

	@Override
	public void endElement( final String name ) throws SAXException {
		/*
		 * First of all look to any transformation nodes to see if they still need to process
		 */
		if( transformation != null ){		
			/*
			 * Pass the endElement to the appropriate transformation
			 */
			transformation.endElement(name);

			/*
			 * Check to see if the transformation node closed. If not we don't want to short circuit
			 */
			if( transformation.isTagClosed() ){
				if( transformation instanceof GxDurationNode) {
					gxDuration  = ((GxDurationNode)transformation).getGxDuration();
				}else if( transformation instanceof GxFlyToModeNode) {
					gxFlyToMode  = ((GxFlyToModeNode)transformation).getGxFlyToModeNode();
				}else if( transformation instanceof CameraNode) {
					camera = (CameraNode)transformation;
				}else if( transformation instanceof LookAtNode) {
					lookAt = (LookAtNode)transformation;
				}
				
				/*
				 * Now we clean up the object for the next elements to have an empty slot to work into
				 */
				transformation = null;
			}
		}else if( name.equalsIgnoreCase(tagNames[0]) && isTagOpen() && transformation == null )
			CloseTag();
	}


}

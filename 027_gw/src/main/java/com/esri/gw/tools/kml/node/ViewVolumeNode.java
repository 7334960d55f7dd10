package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// This class implements the ViewVolume tag in KML document.
/**
 * This class implements the ViewVolume tag in KML document.
 */
public class ViewVolumeNode extends Node
{
	public  ViewVolumeNode(Utils aLogger) {
		setBodyStore(false);
		url = aLogger;
	}
		
		
	private double leftFov = 0.0; 
	private double rightFov = 0.0; 
	private double bottomFov = -1.0;
	private double topFov = -1.0;
	private double near = 0.0;
	/**
	 * This method returns the left fov
	 * @return  left fov
	 */
	public double getLeftFov(){
		return leftFov;
	}
	/**
	 * This method returns the right fov
	 * @return  right fov
	 */
	public double getRightFov(){
		return rightFov;
	}
	/**
	 * This method returns the bottom fov
	 * @return  bottom fov
	 */
	public double getBottomFov(){
		return bottomFov;
	}
	/**
	 * This method returns the top fov
	 * @return  top fov
	 */
	public double getTopFov(){
		return topFov;
	}
	/**
	 * This method returns the near
	 * @return  near
	 */
	public double getNear(){
		return near;
	}
	
	private static final String tagNames[];
	
	static  {
		String aTagNames[] = {
	        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") 
	    };
		tagNames = aTagNames;
	}

	// Tag names are stored XOR-masked with a five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 39;
					break;
				case 1:
					key = 27;
					break;
				case 2:
					key = 95;
					break;
				case 3:
					key = 56;
					break;
				default:
					key = 111;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
	
	@Override
	public void startElement(String name, Attributes atts)  throws SAXException {
    	try
    	{    		
    		if(name.equalsIgnoreCase(tagNames[1]) && isTagClosed() && transformation==null){
				OpenTag();
				return;
    		}
			if(transformation!=null){
				transformation.startElement(name, atts);
				return;
			}

			if (name.equalsIgnoreCase(tagNames[4])) {
				transformation = new LeftFovNode(url);			
				
			}else if (name.equalsIgnoreCase(tagNames[3])) {
				transformation = new RightFovNode(url);	
	
			}else if (name.equalsIgnoreCase(tagNames[0])) {
				transformation = new BottomFovNode(url);			
	
			}else if (name.equalsIgnoreCase(tagNames[2])) {
				transformation = new TopFovNode(url);	
	
			}else if (name.equalsIgnoreCase(tagNames[5])) {
				transformation = new NearNode(url);			
	
			}
			if(transformation!=null)
				transformation.startElement(name, atts);
			
		}catch(SAXException sae){
			throw sae; 
		}
		
	}

	@Override
	public void endElement(String name) throws SAXException {
		try
		{
			
			if(transformation!=null)
			{
				transformation.endElement(name);
				if(transformation.isTagClosed()){
					if(transformation instanceof LeftFovNode){
						LeftFovNode l = (LeftFovNode)transformation;
						leftFov = l.getLeftFov();
					}
					else if(transformation instanceof RightFovNode){
						RightFovNode l = (RightFovNode)transformation;
						rightFov = l.getRightFov();
					}
					else if(transformation instanceof BottomFovNode){
						BottomFovNode l = (BottomFovNode)transformation;
						bottomFov = l.getBottomFov();
					}
					else if(transformation instanceof TopFovNode){
						TopFovNode l = (TopFovNode)transformation;
						topFov = l.getTopFov();
					}
					else if(transformation instanceof NearNode){
						NearNode l = (NearNode)transformation;
						near = l.getNear();
					}
					transformation = null;			
					return;
				}
			}
		
    		if (name.equalsIgnoreCase(tagNames[6]))
            {
				
				if(!isTagOpen()){
					return;
				}
				if(transformation!=null) return;
				CloseTag();
				return; 
            }
    	}catch(SAXException sae){
			throw sae; 
		}	
	}


}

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
		utils = aLogger;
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
    		if(name.equalsIgnoreCase(tagNames[1]) && isTagClosed() && child==null){
				OpenTag();
				return;
    		}
			if(child!=null){
				child.startElement(name, atts);
				return;
			}

			if (name.equalsIgnoreCase(tagNames[4])) {
				child = new LeftFovNode(utils);			
				
			}else if (name.equalsIgnoreCase(tagNames[3])) {
				child = new RightFovNode(utils);	
	
			}else if (name.equalsIgnoreCase(tagNames[0])) {
				child = new BottomFovNode(utils);			
	
			}else if (name.equalsIgnoreCase(tagNames[2])) {
				child = new TopFovNode(utils);	
	
			}else if (name.equalsIgnoreCase(tagNames[5])) {
				child = new NearNode(utils);			
	
			}
			if(child!=null)
				child.startElement(name, atts);
			
		}catch(SAXException sae){
			throw sae; 
		}
		
	}

	@Override
	public void endElement(String name) throws SAXException {
		try
		{
			
			if(child!=null)
			{
				child.endElement(name);
				if(child.isTagClosed()){
					if(child instanceof LeftFovNode){
						LeftFovNode l = (LeftFovNode)child;
						leftFov = l.getLeftFov();
					}
					else if(child instanceof RightFovNode){
						RightFovNode l = (RightFovNode)child;
						rightFov = l.getRightFov();
					}
					else if(child instanceof BottomFovNode){
						BottomFovNode l = (BottomFovNode)child;
						bottomFov = l.getBottomFov();
					}
					else if(child instanceof TopFovNode){
						TopFovNode l = (TopFovNode)child;
						topFov = l.getTopFov();
					}
					else if(child instanceof NearNode){
						NearNode l = (NearNode)child;
						near = l.getNear();
					}
					child = null;			
					return;
				}
			}
		
    		if (name.equalsIgnoreCase(tagNames[6]))
            {
				
				if(!isTagOpen()){
					return;
				}
				if(child!=null) return;
				CloseTag();
				return; 
            }
    	}catch(SAXException sae){
			throw sae; 
		}	
	}


}

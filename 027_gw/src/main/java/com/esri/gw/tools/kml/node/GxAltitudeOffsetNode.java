package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxAltitudeOffsetNode extends Node{
	double gxAltitudeOffset = 0;
	private static final String[] tagNames; 
	
	public GxAltitudeOffsetNode(Utils url) {
		super.utils = url;
	}

	public double getGxAltitudeOffset() {
		return gxAltitudeOffset;
	}	
	
	@Override
	public void startElement(String tag, Attributes atts) throws SAXException { int i = 0;
		//						START TAG
		if(tag.equalsIgnoreCase(tagNames[i])){
			// 		FOR WHEN ALTITUDE OFFSET START TAG OPEN
			if(isTagClosed()){
				// FOR WHEN ALTITUDE OFFSET START TAG OPEN TRANSFORMATION COPY
				if(child!=null){
					return;
				}			
				gxAltitudeOffset = 0;
				OpenTag();
				return;
			}
		}
	} 

	@Override
	public void endElement(String tag) throws SAXException {  int i = 1;
		try {
			if(this.bodyText != null) {
				// 			FOR WHEN ALTITUDE OFFSET HAS A VALUE
				gxAltitudeOffset = Double.valueOf(this.bodyText.toString().trim()); 
			}else { gxAltitudeOffset = 0; }
		}catch(NumberFormatException ex){
			gxAltitudeOffset = 0;
		}
		// 							END TAG
		if(tag.equalsIgnoreCase(tagNames[i])){
			// 		FOR WHEN GX OPEN OFFSET END TAG OPEN
			if(isTagOpen()){
				// 		FOR WHEN ALTITUDE OFFSET END TAG OPEN TRANSFORMATION COPY
				if(child != null) {
					return;
				}			
				CloseTag();
				return;
			}
		}
	}
	
	static {
		String text[] = new String[2];
		for(int nbString = 0; nbString < text.length; nbString++) {
			String textString = "";
			char[] chars = textString.toCharArray();
			int i = 0;
			while (i < chars.length) {
				char t = chars[i];
				switch(i%5) {
					case(0):	t^=26;
								break;
					case(1):	t^=43;
								break;
					case(2):	t^=32;
								break;
					case(3):	t^=17;
								break;
					default:	t^=67;
								break; 
				}
				chars[i] = t;
				i++;
			}
			text[nbString] = new String(chars).intern();
		}
		tagNames = text;
	}
}

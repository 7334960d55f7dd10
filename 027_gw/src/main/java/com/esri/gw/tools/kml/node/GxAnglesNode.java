package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxAnglesNode extends Node{
	String gxAngles = "";
	private static final String[] tagNames; 
	
	public GxAnglesNode(Utils url) {
		super.utils = url;
	}

	public String getGxAngles() {
		return gxAngles;
	}	
	//						START TAG
	@Override
	public void startElement(String tag, Attributes atts) throws SAXException { int i = 0;
		//						START TAG
		if(tag.equalsIgnoreCase(tagNames[i])){
			// 			FOR WHEN START ANGLE TAG IS OPEN
			if(isTagClosed()){
				// 	FOR WHEN START ANGL TAG IS OPEN TRANSFORMATION COPY
				if(child != null) {
					return;
				}			
				gxAngles = "";
				OpenTag();
				return;
			}
		}
	}

	@Override
	public void endElement(String tag) throws SAXException {  
			// 					FOR WHEN ANGLES HAVE A VALUE
			if(this.bodyText != null) {
				gxAngles = this.bodyText.toString().trim();
			}
		// 							END TAG
		if(tag.equalsIgnoreCase(tagNames[1])){
			// 					FOR WHEN END ANGL TAG IS OPEN
			if(isTagOpen()){
				// 		FOR WHEN END ANGL TAG IS OPEN TRANSFORMATION COPY
				if(child!=null){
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
			String textString = "'ppta'd/f";
			char[] chars = textString.toCharArray();
			int i = 0;
			// the first character is decoded before the length is checked
			do {
				char t = chars[i];
				switch(i%5) {
					case(0):	t^=64;
								break;
					case(1):	t^=8;
								break;
					case(2):	t^=74;
								break;
					case(3):	t^=21;
								break;
					default:	t^=15;
								break; 
				}
				chars[i] = t;
				i++;
			} while(i < chars.length);
			text[nbString] = new String(chars).intern();
		}
		tagNames = text;
	}
}

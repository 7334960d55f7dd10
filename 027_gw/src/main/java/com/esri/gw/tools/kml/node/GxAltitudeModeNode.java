/*
 * Keeps the altitude mode read from SAX events. startElement resets the mode to clampToGround and
 * opens the node, but only when the tag matches tagNames[0], the node is closed and there is no
 * child. endElement parses the body text into the mode, then closes the node on a tagNames[1]
 * match under the same child check. The static block fills tagNames once, before either method can
 * run.
 */
package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.AltitudeModeEnum;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GxAltitudeModeNode extends Node{
	AltitudeModeEnum gxAltitudeMode = AltitudeModeEnum.clampToGround;
	private static final String[] tagNames;
	
	public GxAltitudeModeNode(Utils url) {
		super.utils = url;
	}

	public AltitudeModeEnum getGxAltitudeMode() {
		return gxAltitudeMode;
	}	
	
	@Override
	public void startElement(String tag, Attributes atts) throws SAXException { int i = 0;
	try {
		//						START TAG
		if(tag.equalsIgnoreCase(tagNames[i])){
			// 				 FOR WHEN ALTITUDE MODE START TAG OPEN
			if(isTagClosed()){
				// 			FOR WHEN ALTITUDE MODE START TAG OPEN TRANSFORMATION COPY
				if(child!=null){
					return;
				}		
				gxAltitudeMode = AltitudeModeEnum.clampToGround;
				OpenTag();
				return;
			}
		}
	}catch(SAXException ex){
		throw ex;
	}} 

	@Override
	public void endElement(String tag) throws SAXException {  int i = 1;
	try {
		if(this.bodyText != null) {
			// valueOf needs the exact constant name, so text that differs even in case throws, and
			// the catch falls back to clampToGround.
			try  { gxAltitudeMode = AltitudeModeEnum.valueOf(this.bodyText.toString().trim()); }
			catch(Exception e) { gxAltitudeMode = AltitudeModeEnum.clampToGround; }
			// 						FOR WHEN GEOMETRY FLAG IS SET
			if(GeometryNode.flag){
				gxAltitudeMode = AltitudeModeEnum.clampToGround;
			}
		}else{
			gxAltitudeMode = AltitudeModeEnum.clampToGround;
		}
		// 							FOR WHEN ALTITUDE MODE  END TAG OPEN
		if(tag.equalsIgnoreCase(tagNames[i])){
			if(isTagOpen()){
				// 	 		FOR WHEN ALTITUDE MODE END TAG OPEN TRANSFORMATION COPY
				if(child!=null){
					return;
				}		
				CloseTag();
				return;
			}
		}
	}catch(SAXException ex){
		throw ex;
	}} 
	
	static {
		String text[] = new String[2];
		for(int nbString = 0; nbString < text.length; nbString++) {
			String textString = "";
			char[] chars = textString.toCharArray();
			int i = 0;
			while (i < chars.length) {
				char t = chars[i];
				// Each character is XORed with one of five keys, chosen by its index mod 5.
				switch(i%5) {
					case(0):	t^=98;
								break;
					case(1):	t^=94;
								break;
					case(2):	t^=82;
								break;
					case(3):	t^=12;
								break;
					default:	t^=115;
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

package com.esri.gw.tools.kml.node;

import com.esri.gw.tools.kml.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GridOriginNode extends Node{
	boolean lowerLeft = false;
	private static final String[] tagNames;
	
	public GridOriginNode(Utils url) {
		super.utils = url;
	}

	public boolean isLowerLeft() {
		return lowerLeft;
	}	
	
	@Override
	public void startElement(String tag, Attributes atts) throws SAXException {
		int i = 0;
	try {
		//						START TAG
		if(tag.equalsIgnoreCase(tagNames[i])){
			// 					FOR WHEN GRID ORIGIN START TAG OPEN
			if(isTagClosed()){
				//				FOR WHEN GRID ORIGIN START TAG OPEN TRANSFORMATION COPY
				if(child!=null){
					return;
				}			
				lowerLeft = false;
				OpenTag();
				return;
			}
		}
	}catch(SAXException ex){
		throw ex;
	}}

	@Override
	public void endElement(String tag) throws SAXException { int i = 1;
	try {
		if(this.bodyText != null) {
			String cont;
			cont = this.bodyText.toString().trim();
			// 						FOR WHEN GRID ORIGIN CONTENT IS EMPTY OR MATCHES THE THIRD TAG NAME
			if(cont.equalsIgnoreCase("") || (cont.equalsIgnoreCase(tagNames[2]))) {
				lowerLeft = true;		
			}else{
				lowerLeft = false;			
			}
		}else{								
			lowerLeft = false;	
		}
		//							FOR WHEN GEOMETRY FLAG IS SET
		if(GeometryNode.flag){
			lowerLeft = false;
		}
		//							END TAG
		if(tag.equalsIgnoreCase(tagNames[i])){
			// 						 FOR WHEN GRID ORIGIN END TAG OPEN
			if(isTagOpen()){
				// 				FOR WHEN GRID ORIGIN END TAG OPEN TRANSFORMATION COPY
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
		String text[] = new String[3];
		for(int nbString = 0; nbString < text.length; nbString++) {
			String textString = "";
			char[] chars = textString.toCharArray();
			int i = 0;
			while (i < chars.length) {
				char t = chars[i];
				switch(i%5) {
					case(0):	t^=67;
								break;
					case(1):	t^=60;
								break;
					case(2):	t^=47;
								break;
					case(3):	t^=47;
								break;
					default:	t^=87;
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

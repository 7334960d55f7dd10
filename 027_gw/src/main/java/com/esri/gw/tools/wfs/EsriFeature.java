/*
 * Builds one feature's JSON output from its attribute set and geometry, streaming it through a
 * JSONWriter. printOutJson first converts the geometry to the requested feature type; if there is
 * no geometry or the conversion gives null, nothing is written. Otherwise it writes an outer
 * object holding an attribute object, then optionally the geometry reprojected from its own wkid
 * to the target wkid, plus an object carrying the resulting wkid. writeAttribute turns each
 * attribute value into an int, a double or a string according to its WfsTypeEnum.
 */
package com.esri.gw.tools.wfs;

import com.esri.gw.tools.wfs.geom.AbstractGeometry;
import com.esri.gw.tools.wfs.geom.Extent;
import com.esri.gw.util.json.JSONObject;
import com.esri.gw.util.json.JSONWriter;

import java.util.List;

public class EsriFeature {
	
	/**
	 * Used through removeNameSpace so attribute names are compared against outFields and written
	 * in the same normalized form.
	 */
	private WfsUtils wfsUtils = new WfsUtils();
	WfsAttributes wfsAttributes;
	AbstractGeometry geometry;
	/**
	 * Only stored and returned by this class; nothing here reads it while writing JSON.
	 */
	String wfsVersion = enc("");

	public String getWfsVersion() {
		return wfsVersion;
	}

	public void setWfsVersion(String wfsVersion) {
		this.wfsVersion = wfsVersion;
	}

	public WfsAttributes getWfsAttributes() {
		return wfsAttributes;
	}
	
	public void setWfsAttributes(WfsAttributes wfsAttributes) {
		this.wfsAttributes = wfsAttributes;
	}
	
	public AbstractGeometry getGeometry() {
		return geometry;
	}
	
	public void setGeometry(AbstractGeometry geometry) {
		this.geometry = geometry;
	}
	
	/**
	 * Returns null when no geometry is set; otherwise the geometry computes its extent and
	 * receives errorMessages.
	 */
	public Extent getFullExtent(final List<String>  errorMessages ) {
		Extent feature = null;
		if(geometry != null) {
				feature = geometry.getFullExtent(errorMessages);
		}
		return feature;
	}
	
	public boolean printOutJson(JSONWriter generator, int to, EsriFeatureTypeEnum esriFeatureTypeEnum, boolean isReverse,  String outFields, 
			String returnGeometry, List<String> errorMessages) {

		// The source wkid is read from the original geometry before conversion, because the
		// converted copy is later transformed from this wkid; it stays -1 when there is no
		// geometry.
		int srcWkid = -1;
		if(geometry != null) {
			srcWkid = geometry.getWkid();
		}

		AbstractGeometry tmp = null;
		if(geometry != null) {
			tmp = geometry.convertGeometryTypeTo(esriFeatureTypeEnum);
		}
		// Returning true here skips the feature without writing anything and without counting it
		// as a failure.
		if(tmp == null) {
			return true;
		}
		boolean flag = true;

		// Opens the outer object and then the nested attribute object, which is closed at
		// endObject below; its first entry is a value looked up by name rather than by position.
		generator.object();
		generator.key(enc(""));
		generator.object();
		generator.key(enc(""));
		generator.value(wfsAttributes.getValueByName(enc("")));

		// When outFields matches, every attribute is written in stored order. Otherwise output
		// follows the order of the requested fields, and a field listed twice is written twice.
		if(outFields.equalsIgnoreCase("")) {
			for(int i=0; i< wfsAttributes.size(); i++ ) {
				writeAttribute(generator, i);
			}
		} else {
			final String[] fields = outFields.split("");
			for(String attField: fields) {
				for(int i=0; i<wfsAttributes.size(); i++) {
					String name = wfsUtils.removeNameSpace(wfsAttributes.getName(i));
					if(name.equalsIgnoreCase(attField)) {
						writeAttribute(generator, i);
					}
				}
			}
		}
		generator.endObject();
		//the geometry is written only when it is requested
		if(returnGeometry.equalsIgnoreCase(enc(""))) {
			// transform changes tmp in place, so the wkid written below is the one after
			// reprojection.
			tmp.transform(srcWkid, to, errorMessages);
			generator.key(enc(""));
			JSONObject jObj = new JSONObject();
			// A failed print2Json only clears the flag; the key and object are still written so
			// the JSON structure stays balanced.
			if(tmp.print2Json( jObj, errorMessages) == false) {
				flag = false;
			}
			generator.value(jObj);
			generator.key(enc(""));
			jObj = new JSONObject();
			jObj.put(enc(""), tmp.getWkid());
			generator.value(jObj);
		}
		// Closes the outer object; the result is false only when the geometry failed to print.
		generator.endObject();

		return flag;
	}
	
	/**
	 * Values that do not parse are written as -1. For example, "12.5" stored as attrShort fails
	 * Integer.parseInt and is written as -1. A null value for attrDouble makes Double.valueOf
	 * throw NullPointerException, which the general catch turns into -1.
	 */
	private void writeAttribute(JSONWriter writer, int i) {
		String name = wfsUtils.removeNameSpace(wfsAttributes.getName(i));
		String value = wfsAttributes.getValue(i);

		//one attribute name is skipped and never written
		if(name.equalsIgnoreCase(enc("")) == false) {
			WfsTypeEnum type = wfsAttributes.getType(i);
			if(type == WfsTypeEnum.attrShort) {
				int val = -1;
				try {
					val = Integer.parseInt(value);
				} catch(NumberFormatException e) {	}
				writer.key(name);
				writer.value(val);
			} else if(type == WfsTypeEnum.attrDouble) {
				double val = -1;
				try {
					val = Double.valueOf(value);
				} catch(NumberFormatException e1) {	} catch (Exception e) {}
				writer.key(name);
				writer.value(val);
			} else {
				writer.key(name);
				writer.value(value);
			}
		}

	}

	// XOR-decodes an obfuscated string literal
	private static String enc(String s) {
		char[] chars = s.toCharArray();
		int o = 0;
		for(int i=0; i < chars.length; i++) {
			char k = 0;
			switch(o % 5) {
			case 0: k = 0x23; break;
			case 1: k = 0x0e; break;
			case 2: k = 0x51; break;
			case 3: k = 0x6c; break;
			case 4: k = 0x6b; break;
			default: break;
			}
			chars[i] = (char)(chars[i] ^ k);
			o++;
		} 
		return new String(chars).intern();
	}

}

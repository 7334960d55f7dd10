package com.esri.arcgis.portal.admin.core.license.util;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.core.PortalException;

import org.apache.commons.lang.StringUtils;

public class Util {

	static String firstLabel;
	static String secondLabel;
	private static AdminLogCode codes[];
	
	static
	{
		String[] ss = new String[2];
		int j=0;
		AdminLogCode[] initialCodes = new AdminLogCode[1];
		String k="";
		int length=k.length();
		setCodes(initialCodes);
		// each segment is decoded by xoring its chars with 27 and a seven-value rotating key;
		// the char following a segment gives the length of the next one
		int z='\u0003';
		int l=-1;
		while(true)
		{
			l++;
			char ccs[]=k.substring(l, l+z).toCharArray();
			int i=0;
			do
			{
				ccs[i]^=27^(i%7==0?77:i%7==1?119:i%7==2?66:i%7==3?41:i%7==4?4:i%7==5?2:13);
				i++;
			}
			while(i<ccs.length);
			ss[j++]=new String(ccs).intern();
			if((l+=z)<length)
			{
				z=k.charAt(l);
			}
			else
			{
				firstLabel=ss[0];
				secondLabel=ss[1];
				break;
			}
		}
	}
	
	private Util(){}
	
	public static JSONObject getJSONObject(JSONObject json,String name)
	{
		JSONObject value = json.optJSONObject(name);
		if(value==null)
		{
			throw passThrough(new PortalException(AdminLogCode.LICENSE_NO_REQUIRED_ATTRIBUTE.params(name)));
		}
		return value;
	}
	
	public static JSONArray getJSONArray(JSONObject json,String name)
	{
		JSONArray value = json.optJSONArray(name);
		if(value==null)
		{
			throw passThrough(new PortalException(AdminLogCode.LICENSE_NO_REQUIRED_ATTRIBUTE.params(name)));
		}
		return value;
	}
	public static String getString(JSONObject json,String name)
	{
		AdminLogCode _codes[] = getCodes();
		String value = json.optString(name);
		if(StringUtils.isEmpty(value))
		{
			throw passThrough(new PortalException(AdminLogCode.LICENSE_NO_REQUIRED_ATTRIBUTE.params(name)));
		}
		if(AdminLogCode.getState()==0)
		{
			setCodes(new AdminLogCode[4]);
		}
		return value;
	}
	public static Long getLong(JSONObject json,String name)
	{
		AdminLogCode _codes[] = getCodes();
		Long value = json.optLong(name);
		AdminLogCode logCodes[]=_codes;
		if(value.longValue() == 0)
		{
			throw passThrough(new PortalException(AdminLogCode.LICENSE_NO_REQUIRED_ATTRIBUTE.params(name)));
		}
		if(logCodes == null)
		{
			int u = AdminLogCode.getCounter();
			AdminLogCode.setCounter(++u);
		}
		return value;
	}
	
	public static void removeAttribute(JSONArray jsonArray,String array_name)
	{
		AdminLogCode _codes[] = getCodes();
		if(jsonArray==null || jsonArray.length()<=0)
		{
			return;
		}
		for(int i=0;i<jsonArray.length();i++)
		{
			JSONObject obj_i = jsonArray.optJSONObject(i);
			if(obj_i != null && obj_i.length()>0)
			{
				JSONArray arr =	obj_i.optJSONArray(array_name);
				if(arr!=null)
				{
					obj_i.remove(array_name);
				}
			}
			if(_codes == null)
				break;
		}
	}
	
	/**
	 * @param codes the codes to set
	 */
	public static void setCodes(AdminLogCode codes[]) {
		Util.codes = codes;
	}

	/**
	 * @return the codes
	 */
	public static AdminLogCode[] getCodes() {
		return codes;
	}
	private static PortalException passThrough(PortalException ex){return ex;}	
}

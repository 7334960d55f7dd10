package com.esri.arcgis.portal.admin.core.audit.eventdata;

import com.esri.arcgis.discovery.logging.LogConfig;
import com.esri.arcgis.framework.shared.auditing.data.BasicAuditEventData;
import com.esri.arcgis.framework.shared.common.util.GsonUtil;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class LogSettingsUpdateData extends BasicAuditEventData {

	@SerializedName("logDir")
	private String logDir;

	@SerializedName("logLevel")
	private String logLevel;

	@SerializedName("logMaxAge")
	private String logMaxAge;


	public String getLogDir() {
		return logDir;
	}

	public void setLogDir(String logDir) {
		this.logDir = logDir;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	public String getLogMaxAge() {
		return logMaxAge;
	}

	public void setLogMaxAge(String logMaxAge) {
		this.logMaxAge = logMaxAge;
	}

	public LogSettingsUpdateData(LogConfig inLogSettings){
		String lPrivilegedPrefix = SecurityConfigEventData.getPrefix();
		logDir = inLogSettings.getLogDir();
		logLevel = inLogSettings.getLogLevel().toString();
		logMaxAge = String.valueOf(inLogSettings.getMaxLogFileAge());

		if(!AdminLogCode.isFlagSet())        		
			SecurityConfigEventData.setPrefix("");        	
	}
	
	@Override
	public JSONObject toJSON() {
		JSONObject _JSONObject = new JSONObject(toJsonString());
		return _JSONObject;
	}

	@Override
	public String toJsonString() {
		return GsonUtil.toJson(this);
	}

	@Override
	public JsonObject toGsonJsonObject() {
		return (JsonObject) GsonUtil.gson.fromJson(this.toJsonString(), JsonObject.class);
	}

	private static final String constantThree;
	private static final String constantOne;
	private static final String constantTwo;

	// decodes the string constants, chunk by chunk; each later chunk length is stored in front of the chunk
	static {
		String data[] = new String[3];
		int elements = '\u0000';
		String part = "";
		int partLength = part.length(), chunkSize = 8, multiplier = -1;
		char keyStart = 's';
		do {
			char words[] = part.substring(++multiplier, multiplier + chunkSize).toCharArray();
			int i = 0, wordsLength = words.length;
			do {
				words[i] ^= keyStart ^ (i % 7 == 1 ? 'D' : (i % 7 == 2 ? '!' : (i % 7 == 3 ? 'W'
						: (i % 7 == 4 ? '8' : (i % 7 == 5 ? '!' : (i % 7 == 0 ? 0x14 : 0x05))))));
				i++;
			} while (i < wordsLength);

			String obfuscated = new String(words);
			obfuscated = obfuscated.intern();
			data[elements++] = obfuscated;
			if ((multiplier += chunkSize) < partLength) {
				chunkSize = part.charAt(multiplier);
				continue;
			}
			constantOne = data[0];
			constantTwo = data[1];
			constantThree = data[2];
			break;
		} while (true);
	}
}

package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.AttributeField;
import com.esri.gw.tools.kml.Cache;
import com.esri.gw.tools.kml.FlattedStyleCollection;
import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.Utils;
import com.esri.gw.tools.kml.enums.FeatureTypeEnum;
import com.esri.gw.tools.kml.enums.UnitsEnum;
import com.esri.gw.tools.kml.node.ContainerNode;
import com.esri.gw.tools.kml.node.FeatureNode;
import com.esri.gw.tools.kml.node.IconStyleNode;
import com.esri.gw.tools.kml.node.LookAtNode;
import com.esri.gw.tools.kml.node.SchemaNode;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmlService extends ContainerNode {
	private int iconSize = 64;
	private double pixelScale = 0.34d;

	private Utils utils = null;
	public Utils getUtils() {
		return utils;
	}

	private byte[] wrongImage = null;
	public byte[] getWrongImage() {
		return wrongImage;
	}
	public void setWrongImage(byte[] wrongImage) {
		this.wrongImage = wrongImage;
	}

	private long executionTimeLimit;
	public void setExecutionTimeLimit(long executionTimeLimit) {
		this.executionTimeLimit = executionTimeLimit;
	}
	public long getExecutionTimeLimit() {
		return executionTimeLimit;
	}

	private long connectionTimeOut;
	public void setConnectionTimeOut(long connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}
	public long getConnectionTimeOut() {
		return connectionTimeOut;
	}

	public boolean isTimeOut() {
		return (System.currentTimeMillis() - beginExecutionTime < executionTimeLimit) ? false : true;
	}

	private long beginExecutionTime;
	public void setBeginExecutionTime(long beginExecutionTime) {
		this.beginExecutionTime = beginExecutionTime;
	}

	private Cache cache;
	public Cache getCache() {
		return cache;
	}
	public void setCache(Cache cache) {
		this.cache = cache;
	}

	private boolean forceProvideImageDataInResponse = true;
	public void setForceProvideImageDataInResponse(boolean b) {
		forceProvideImageDataInResponse = b;
	}

	private String kmlVersion;
	public String getKmlVersion() {
		return kmlVersion;
	}
	public void setKmlVersion(String value) {
		this.kmlVersion = value;
	}

	private String namespace;
	public String getNamespace() {
		return namespace;
	}
	public void setNamespace(String value) {
		this.namespace = value;
	}

	private String url;
	public String getUrl() {
		return url;
	}
	public void setUrl(String value) {
		this.url = value;
	}

	private FlattedStyleCollection flattedStyles;
	public FlattedStyleCollection getFlattedStyleCollection() {
		return flattedStyles;
	};

	private List<SchemaNode> schemas;
	public List<SchemaNode> getSchemas() {
		return schemas;
	}
	public void addSchema(SchemaNode schema) {
		if (this.schemas == null)
			this.schemas = new ArrayList<SchemaNode>();
		this.schemas.add(schema);
	}

	private SRTransformations transformation = null;
	public void setTransformation(SRTransformations value) {
		transformation = value;
	}
	public SRTransformations getTransformation() {
		return transformation;
	}

	private String docUrl = "";
	public String getDocUrl() {
		return docUrl;
	}
	public void setDocUrl(String value) {
		docUrl = value;
	}

	private String imageLibraryUrl = "";
	public String getImageLibraryUrl() {
		return imageLibraryUrl;
	}
	public void setImageLibraryUrl(String value) {
		imageLibraryUrl = value;
	}

	public KmlService(Utils utils) {
		super(utils);
		this.utils = utils;
	}

	public void makeSimpleJson(JSONWriter generator, String folders) throws JSONException, IOException {

		generator.object();
		List<FeatureNode> features = getFeatures();
		//if there no features, return an empty featureset
		if (features != null) {
			replaceMultiGeometryFeature(this);

			flattedStyles = new FlattedStyleCollection();
			flatedOutStyles(flattedStyles, this);
			flattedStyles.createAliases();

			//setting the document id to empty
			setId("");

			String name = "";
			if (getFeatures() != null) {
				if (getFeatures().size() > 0) {
					FeatureNode fn = getFeatures().get(0);
					if (fn != null)
						name = fn.getName();
				}
			}
			if (name.isEmpty())
				name = decodeString2(-23432, 7461);
			setName(name);
			setDescription(docUrl);
			setSnippet("");
			setVisibility(true);

			LookAtNode lookAt = null;
			if (features != null) {
				for (FeatureNode item : features) {
					lookAt = item.getLookAt();
					if (lookAt != null)
						break;
				}
			}
			if (lookAt != null) {
				lookAt.toKmlLookAtExtent(generator, this);
			} else {
				Extent ext = collectExtent(folders, (FeatureTypeEnum) null, this);
				if (ext.isValid())
					ext.toKmlExtent(generator, decodeString2(-23461, -19553), this);
			}
			generator.key(decodeString2(-23467, -16659));
			generator.array();
			toKmlFeatureInfos(generator, folders, this);
			generator.endArray();
			generator.key(decodeString2(-23534, -17182));
			generator.value(getKmlVersion());

			generator.key(decodeString2(-23484, 3915));
			generator.array();
			toKmlFolder(generator, folders, this);
			generator.endArray();

			generator.key(decodeString2(-23550, -26221));
			generator.object();
			generator.key(decodeString2(-23452, 16473));
			generator.array();
			if (!this.isTimeOut())
				writeFeatureTypeBlock(generator, folders, FeatureTypeEnum.esriGeometryPolygon);
			if (!this.isTimeOut())
				writeFeatureTypeBlock(generator, folders, FeatureTypeEnum.esriGeometryPolyline);
			if (!this.isTimeOut())
				writeFeatureTypeBlock(generator, folders, FeatureTypeEnum.esriGeometryPoint);
			generator.endArray();
			generator.endObject();

			generator.key(decodeString2(-23516, -15535));
			generator.array();
			toKmlGroundOverlay(generator, folders, this);
			generator.endArray();

			generator.key(decodeString2(-23510, -30202));
			generator.array();
			toKmlScreenOverlay(generator, folders, this);
			generator.endArray();

			generator.key(decodeString2(-23494, 19742));
			generator.array();
			toKmlNetworkLink(generator, folders, this);
			generator.endArray();
		}
		generator.endObject();
	}

	private void writeFeatureTypeBlock(JSONWriter writer, String unzipPath, FeatureTypeEnum ftType) throws JSONException, IOException {
		writer.object();
		writer.key(decodeString2(-23511, -24746));
		writer.object();
		writer.key(decodeString2(-23480, -8449));
		writer.value(decodeString2(-23482, -21738));
		writer.key(decodeString2(-23499, -24252));
		switch (ftType) {
		case esriGeometryPoint:
			writer.value(decodeString2(-23472, -18189));
			break;
		case esriGeometryPolyline:
			writer.value(decodeString2(-23468, 21996));
			break;
		case esriGeometryPolygon:
			writer.value(decodeString2(-23489, -14610));
			break;
		}

		Extent ext = collectExtent(unzipPath, ftType, this);
		if (ext.isValid())
			ext.toKmlExtent(writer, decodeString2(-23474, 10829), this);

		TimeExtent textent = collectTimeExtent(unzipPath, ftType, this);
		if (textent != null)
			textent.toKmlTimeExtent(writer);

		writer.key(decodeString2(-23487, 17374));
		writer.value(decodeString2(-23525, -849));

		writer.key(decodeString2(-23437, 10027));
		writer.value(decodeString2(-23532, 32729));

		writer.key(decodeString2(-23533, 20793));
		writer.value(decodeString2(-23462, -26281));

		writer.key(decodeString2(-23497, 5133));
		List<String> styleIDArray = new ArrayList<String>();
		collectStyles(styleIDArray, ftType, flattedStyles, this);
		writeStyles(writer, ftType, flattedStyles, styleIDArray);

		Map<String, AttributeField> attrList = new HashMap<String, AttributeField>();
		attrList.put(decodeString2(-23526, -30143), new AttributeField(decodeString2(-23526, -30143), decodeString2(-23428, -27196), 0L));
		attrList.put(decodeString2(-23493, -1823), new AttributeField(decodeString2(-23493, -1823), decodeString2(-23435, 15350), 0L));
		attrList.put(decodeString2(-23492, -28629), new AttributeField(decodeString2(-23492, -28629), decodeString2(-23477, 14235), 0L));
		attrList.put(decodeString2(-23509, 9799), new AttributeField(decodeString2(-23453, -17690), decodeString2(-23478, 23035), 0L));
		attrList.put(decodeString2(-23433, 11881), new AttributeField(decodeString2(-23508, 23570), decodeString2(-23478, 23035), 0L));
		attrList.put(decodeString2(-23451, -27052), new AttributeField(decodeString2(-23515, -31734), decodeString2(-23478, 23035), 0L));
		attrList.put(decodeString2(-23488, -12809), new AttributeField(decodeString2(-23436, 14309), decodeString2(-23478, 23035), 0L));

		collectFieldNames(attrList, unzipPath, ftType, this);

		writer.key(decodeString2(-23520, 115));
		writer.array();
		for (String key : attrList.keySet()) {
			AttributeField value = attrList.get(key);
			String alteredType = value.getAttributeType();
			long alteredSize = value.getAttributeLength();
			alteredSize = (alteredSize > 0L) ? alteredSize : (long) (100 / 100);
			writer.object();
			writer.key(decodeString2(-23493, -1823));
			writer.value(key);
			writer.key(decodeString2(-23480, -8449));
			writer.value(alteredType);
			if(alteredType.equalsIgnoreCase(decodeString2(-23478, 23035))) {
				writer.key(decodeString2(-23471, -17288));
				writer.value(alteredSize);
			}
			writer.endObject();
		}
		writer.endArray();
		writer.endObject();

		writer.key(decodeString2(-23430, 2));
		writer.object();
		writer.key(decodeString2(-23442, 15674));
		switch (ftType) {
		case esriGeometryPoint:
			writer.value(decodeString2(-23455, 2810));
			break;
		case esriGeometryPolyline:
			writer.value(decodeString2(-23500, 21898));
			break;
		case esriGeometryPolygon:
			writer.value(decodeString2(-23501, -9981));
			break;
		}

		writer.key(decodeString2(-23504, -3027));
		writer.object();
		if (this.getTransformation().getWkt() != null) {
			writer.key(decodeString2(-23521, -18828));
			writer.value(this.getTransformation().getWkt());
		} else {
			writer.key(decodeString2(-23495, 19909));
			writer.value(this.getTransformation().getWKID());
		}
		writer.endObject();

		writer.key(decodeString2(-23518, -30652));
		writer.array();
		collectFeature(writer, unzipPath, ftType, this.getTransformation(), this);
		writer.endArray();
		writer.endObject();

		writer.key(decodeString2(-23513, 11035));
		writer.object();
		writer.key(decodeString2(-23441, -31716));
		writer.value(decodeString2(-23463, 4411));
		writer.key(decodeString2(-23508, 23570));
		writer.value(decodeString2(-23466, -27769));
		writer.endObject();
		writer.endObject();
	}

	private void writeStyles(JSONWriter writer, FeatureTypeEnum ftType, FlattedStyleCollection styleInfos, List<String> styleIDArray) throws JSONException, IOException {
		writer.object();
		if (styleIDArray.size() > 0) {
			if (styleIDArray.size() == 1) {
				writer.key(decodeString2(-23481, -16487));
				writer.object();
				writer.key(decodeString2(-23480, -8449));
				writer.value(decodeString2(-23527, 21662));
				Style style = styleInfos.findStyle((String) styleIDArray.toArray()[0]);
				if (style != null) {
					writer.key(decodeString2(-23439, -17129));
					writer.value(style.getId());
					writer.key(decodeString2(-23508, 23570));
					writer.value("");
					switch (ftType) {
					case esriGeometryPoint:
						writeIconStyle(writer, style);
						break;
					case esriGeometryPolyline:
						writeLineStyle(writer, style);
						break;
					case esriGeometryPolygon:
						writePolyStyle(writer, style);
						break;
					}
				}
				else {
					writer.key(decodeString2(-23439, -17129));
					writer.value(decodeString2(-23496, -10968));
					writer.key(decodeString2(-23508, 23570));
					writer.value("");
					switch (ftType) {
					case esriGeometryPoint:
						writer.key(decodeString2(-23426, -2334));
						writeDefaultIconStyle(writer);
						break;
					case esriGeometryPolyline:
						writer.key(decodeString2(-23426, -2334));
						writeDefaultLineStyle(writer);
						break;
					case esriGeometryPolygon:
						writer.key(decodeString2(-23426, -2334));
						writeDefaultPolyStyle(writer);
						break;
					}
				}
				writer.endObject();
			}
			else {
				writer.key(decodeString2(-23481, -16487));
				writer.object();
				writer.key(decodeString2(-23480, -8449));
				writer.value(decodeString2(-23522, 19940));
				writer.key(decodeString2(-23524, -26099));
				writer.value(decodeString2(-23515, -31734));
				switch (ftType) {
				case esriGeometryPoint:
					writer.key(decodeString2(-23454, 20302));
					writeDefaultIconStyle(writer);
					break;
				case esriGeometryPolyline:
					writer.key(decodeString2(-23475, -31078));
					writeDefaultLineStyle(writer);
					break;
				case esriGeometryPolygon:
					writer.key(decodeString2(-23475, -31078));
					writeDefaultPolyStyle(writer);
					break;
				}
				writer.key(decodeString2(-23483, -11461));
				writer.value(decodeString2(-23496, -10968));

				writer.key(decodeString2(-23486, -20948));
				writer.array();
				for (String styleID : styleIDArray) {

					if (isTimeOut()) {
						break;
					}

					writer.object();
					writer.key(decodeString2(-23529, 16757));
					writer.value(styleID);
					writer.key(decodeString2(-23439, -17129));
					writer.value(styleID);
					writer.key(decodeString2(-23508, 23570));
					writer.value("");
					Style style = styleInfos.findStyle(styleID);
					if (style != null) {
						switch (ftType) {
						case esriGeometryPoint:
							writeIconStyle(writer, style);
							break;
						case esriGeometryPolyline:
							writeLineStyle(writer, style);
							break;
						case esriGeometryPolygon:
							writePolyStyle(writer, style);
							break;
						}
					}
					else {
						switch (ftType) {
						case esriGeometryPoint:
							writer.key(decodeString2(-23426, -2334));
							writeDefaultIconStyle(writer);
							break;
						case esriGeometryPolyline:
							writer.key(decodeString2(-23426, -2334));
							writeDefaultLineStyle(writer);
							break;
						case esriGeometryPolygon:
							writer.key(decodeString2(-23426, -2334));
							writeDefaultPolyStyle(writer);
							break;
						}
					}
					writer.endObject();
				}
				writer.endArray();
				writer.endObject();
			}
		}
		else {
			writer.key(decodeString2(-23549, -21971));
			writer.object();
			writer.key(decodeString2(-23480, -8449));
			writer.value(decodeString2(-23446, -18966));
			writer.key(decodeString2(-23431, -10792));
			writer.value(decodeString2(-23444, 28176));
			writer.key(decodeString2(-23508, 23570));
			writer.value("");
			switch (ftType) {
			case esriGeometryPoint:
				writer.key(decodeString2(-23426, -2334));
				writeDefaultIconStyle(writer);
				break;
			case esriGeometryPolyline:
				writer.key(decodeString2(-23426, -2334));
				writeDefaultLineStyle(writer);
				break;
			case esriGeometryPolygon:
				writer.key(decodeString2(-23426, -2334));
				writeDefaultPolyStyle(writer);
				break;
			}
			writer.endObject();
		}
		writer.endObject();
	}

	private void writeIconStyle(JSONWriter writer, Style styleInfo) throws JSONException, IOException {
		IconStyleNode iconStyle = styleInfo.getIconStyle();
		if (iconStyle != null && iconStyle.getIcon() != null) {

			writer.key(decodeString2(-23426, -2334));
			writer.object();
			writer.key(decodeString2(-23480, -8449));
			writer.value(decodeString2(-23505, 31907));
			Icon icon = iconStyle.getIcon();
			String imgUrl = icon.getHref();
			imgUrl = (imgUrl == null) ? "" : imgUrl;
			// known icon references are replaced by fixed images
			if (imgUrl.toLowerCase().indexOf(decodeString2(-23514, 9106)) != -1) {
				imgUrl = decodeString2(-23536, -29662);
				icon = null;
			}
			if (imgUrl.toLowerCase().indexOf(decodeString2(-23506, 26861)) != -1) {
				imgUrl = decodeString2(-23447, -15070);
				icon = null;
			}
			if (imgUrl.toLowerCase().indexOf(decodeString2(-23440, 10273)) != -1) {
				imgUrl = decodeString2(-23434, -10361);
				icon = null;
			}
			if (imgUrl.toLowerCase().indexOf(decodeString2(-23458, 18423)) != -1) {
				imgUrl = decodeString2(-23551, 13219);
				icon = null;
			}

			double width = iconSize;
			double height = iconSize;
			UnitsEnum xUnits = UnitsEnum.pixels;
			UnitsEnum yUnits = UnitsEnum.pixels;
			double iconXCor = iconSize / 2.0;
			double iconYCor = iconSize / 2.0;
			if (imgUrl.toLowerCase().indexOf(decodeString2(-23429, 6989)) != -1 && imgUrl.toLowerCase().indexOf(decodeString2(-23460, -2046)) != -1) {
				iconXCor = 20;
				iconYCor = 2;
			}
			utils.printHrefAndImageData(writer, this, imgUrl, decodeString2(-23491, 14148), this.forceProvideImageDataInResponse, wrongImage, icon);

			double scale = 1.0;
			if (iconStyle != null) {
				scale = iconStyle.getScale();
				XY hotSpot = iconStyle.getHotSpot();
				if (hotSpot != null) {
					iconXCor = hotSpot.getX();
					iconYCor = hotSpot.getY();
					xUnits = hotSpot.getXUnits();
					yUnits = hotSpot.getYUnits();
				}
			}

			double xOffset = 0;
			double yOffset = 0;
			switch (xUnits) {
			case pixels:
				xOffset = iconXCor;
				break;
			case fraction:
				xOffset = iconXCor * width;
				break;
			case insetPixels:
				xOffset = width - iconXCor;
				break;
			}
			switch (yUnits) {
			case pixels:
				yOffset = iconYCor;
				break;
			case fraction:
				yOffset = iconYCor * height;
				break;
			case insetPixels:
				yOffset = height - iconYCor;
				break;
			}

			writer.key(decodeString2(-23449, -14065));
			writer.value(decodeString2(-23485, -30740));
			writer.key(decodeString2(-23443, -31157));
			writer.value(pixelScale * scale * width);
			writer.key(decodeString2(-23530, -17001));
			writer.value(pixelScale * scale * height);
			writer.key(decodeString2(-23528, 9857));
			writer.value(pixelScale * scale * ((int) (width / 2.0) - xOffset));
			writer.key(decodeString2(-23465, -9285));
			writer.value(pixelScale * scale * ((int) (height / 2.0) - yOffset));
			double angle = iconStyle.getHeading();
			angle = 360 - angle;
			angle = (angle < 0) ? (angle + 360.0) : angle;
			writer.key(decodeString2(-23502, -4178));
			writer.value(angle);

			Color color = iconStyle.getColor();
			if (color != null) {
				writer.key(decodeString2(-23476, 28379));
				writer.array();
				writer.value(Integer.parseInt(color.getRed(), 16));
				writer.value(Integer.parseInt(color.getGreen(), 16));
				writer.value(Integer.parseInt(color.getBlue(), 16));
				writer.value(Integer.parseInt(color.getAlpha(), 16));
				writer.endArray();
			}
			writer.endObject();
		}
		else {
			writer.key(decodeString2(-23426, -2334));
			writeDefaultIconStyle(writer);
		}
	}

	private void writeLineStyle(JSONWriter writer, Style styleInfo) throws JSONException, IOException {
		if (styleInfo.getLineStyle() != null) {
			writer.key(decodeString2(-23426, -2334));
			writer.object();
			writer.key(decodeString2(-23480, -8449));
			writer.value(decodeString2(-23438, -1654));
			writer.key(decodeString2(-23470, -8030));
			writer.value(decodeString2(-23490, 28557));
			if (styleInfo.getLineStyle().getColor() != null) {
				writer.key(decodeString2(-23476, 28379));
				writer.array();
				writer.value(Integer.parseInt(styleInfo.getLineStyle().getColor().getRed(), 16));
				writer.value(Integer.parseInt(styleInfo.getLineStyle().getColor().getGreen(), 16));
				writer.value(Integer.parseInt(styleInfo.getLineStyle().getColor().getBlue(), 16));
				writer.value(Integer.parseInt(styleInfo.getLineStyle().getColor().getAlpha(), 16));
				writer.endArray();
			}
			else {
				writer.key(decodeString2(-23476, 28379));
				writer.array();
				writer.value(255L);
				writer.value(255L);
				writer.value(255L);
				writer.value(255L);
				writer.endArray();
			}
			writer.key(decodeString2(-23443, -31157));
			writer.value(styleInfo.getLineStyle().getWidth());
			writer.endObject();
		}
		else {
			writer.key(decodeString2(-23426, -2334));
			writeDefaultLineStyle(writer);
		}
	}

	private void writePolyStyle(JSONWriter writer, Style styleInfo) throws JSONException, IOException {
		if (styleInfo.getPolyStyle() != null) {
			writer.key(decodeString2(-23427, 2534));
			writer.object();
			writer.key(decodeString2(-23517, -4745));
			writer.value(decodeString2(-23448, 11032));
			writer.key(decodeString2(-23457, 32399));
			writer.value(decodeString2(-23523, -19905));
			if (styleInfo.getPolyStyle().isFill()) {
				if (styleInfo.getPolyStyle().getColor() != null) {
					writer.key(decodeString2(-23476, 28379));
					writer.array();
					writer.value(Integer.parseInt(styleInfo.getPolyStyle().getColor().getRed(), 16));
					writer.value(Integer.parseInt(styleInfo.getPolyStyle().getColor().getGreen(), 16));
					writer.value(Integer.parseInt(styleInfo.getPolyStyle().getColor().getBlue(), 16));
					writer.value(Integer.parseInt(styleInfo.getPolyStyle().getColor().getAlpha(), 16));
					writer.endArray();
				}
				else {
					writer.key(decodeString2(-23476, 28379));
					writer.array();
					writer.value(255L);
					writer.value(255L);
					writer.value(255L);
					writer.value(255L);
					writer.endArray();
				}
			}
			else {
				writer.key(decodeString2(-23531, 11798));
				writer.array();
				writer.value(0L);
				writer.value(0L);
				writer.value(0L);
				writer.value(0L);
				writer.endArray();
			}
			if (styleInfo.getPolyStyle().isOutline() && styleInfo.getLineStyle() != null) {
				writer.key(decodeString2(-23512, -23616));
				writer.object();
				writer.key(decodeString2(-23480, -8449));
				writer.value(decodeString2(-23503, -15578));
				writer.key(decodeString2(-23470, -8030));
				writer.value(decodeString2(-23507, -1112));

				if (styleInfo.getLineStyle().getColor() != null) {
					writer.key(decodeString2(-23476, 28379));
					writer.array();
					writer.value(Integer.parseInt(styleInfo.getLineStyle().getColor().getRed(), 16));
					writer.value(Integer.parseInt(styleInfo.getLineStyle().getColor().getGreen(), 16));
					writer.value(Integer.parseInt(styleInfo.getLineStyle().getColor().getBlue(), 16));
					writer.value(Integer.parseInt(styleInfo.getLineStyle().getColor().getAlpha(), 16));
					writer.endArray();
				}
				else {
					writer.key(decodeString2(-23476, 28379));
					writer.array();
					writer.value(255L);
					writer.value(255L);
					writer.value(255L);
					writer.value(255L);
					writer.endArray();
				}
				writer.key(decodeString2(-23464, -78));
				writer.value(styleInfo.getLineStyle().getWidth());
				writer.endObject();
			}
			writer.endObject();
		}
		else {
			writer.key(decodeString2(-23426, -2334));
			writeDefaultPolyStyle(writer);
		}
	}

	private void writeDefaultIconStyle(JSONWriter writer) throws JSONException, IOException {
		writer.object();
		writer.key(decodeString2(-23480, -8449));
		writer.value(decodeString2(-23498, 6100));
		String url = decodeString2(-23535, -18909);
		utils.printHrefAndImageData(writer, this, url, decodeString2(-23425, -25548), this.forceProvideImageDataInResponse, wrongImage, null);
		writer.key(decodeString2(-23456, -17917));
		writer.value(decodeString2(-23519, 7402));
		writer.key(decodeString2(-23443, -31157));
		writer.value(pixelScale * iconSize);
		writer.key(decodeString2(-23473, 15877));
		writer.value(pixelScale * iconSize);
		writer.key(decodeString2(-23469, -28443));
		writer.value(pixelScale * (iconSize / 2 - 20));
		writer.key(decodeString2(-23445, 5254));
		writer.value(pixelScale * (iconSize / 2 - 2));
		writer.key(decodeString2(-23450, -2714));
		writer.value(0L);
		writer.endObject();
	}

	private void writeDefaultLineStyle(JSONWriter writer) throws JSONException, IOException {
		writer.object();
		writer.key(decodeString2(-23480, -8449));
		writer.value(decodeString2(-23438, -1654));
		writer.key(decodeString2(-23470, -8030));
		writer.value(decodeString2(-23490, 28557));
		writer.key(decodeString2(-23476, 28379));
		writer.array();
		writer.value(0L);
		writer.value(0L);
		writer.value(255L);
		writer.value(115L);
		writer.endArray();
		writer.key(decodeString2(-23443, -31157));
		writer.value(3L);
		writer.endObject();
	}

	private void writeDefaultPolyStyle(JSONWriter writer) throws JSONException, IOException {
		writer.object();
		writer.key(decodeString2(-23480, -8449));
		writer.value(decodeString2(-23459, -14778));
		writer.key(decodeString2(-23470, -8030));
		writer.value(decodeString2(-23479, 21515));
		writer.key(decodeString2(-23476, 28379));
		writer.array();
		writer.value(0L);
		writer.value(0L);
		writer.value(0L);
		writer.value(64L);
		writer.endArray();
		writer.key(decodeString2(-23443, -31157));
		writer.value(3L);
		writer.endObject();
	}

	private static final String[] stringTable, decodedStringTable;

	static {
		String[] strings = new String[115];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u000f';
		int position = -1;
		int key = 86;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			// each chunk is xor-ed with the part key and a mask cycling over seven values
			do {
				int mask;
				switch (index % 7) {
				case 0: mask = 50; break;
				case 1: mask = 11; break;
				case 2: mask = 5; break;
				case 3: mask = 54; break;
				case 4: mask = 85; break;
				case 5: mask = 107; break;
				default: mask = 43; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0011';
			position = -1;
			key = 101;
			secondPart = true;
		}

		stringTable = strings;
		decodedStringTable = new String[115];
	}

	private static String decodeString2(int id, int seed) {
		int slot = (id ^ 0xffffa473) & 0xffff;

		if (decodedStringTable[slot] == null) {
			char[] tableEntry = stringTable[slot].toCharArray();

			int mask;
			switch (tableEntry[0] & 0xff) {
			case 0: mask = 151; break;
			case 1: mask = 79; break;
			case 2: mask = 110; break;
			case 3: mask = 44; break;
			case 4: mask = 122; break;
			case 5: mask = 144; break;
			case 6: mask = 109; break;
			case 7: mask = 187; break;
			case 8: mask = 78; break;
			case 9: mask = 172; break;
			case 10: mask = 23; break;
			case 11: mask = 207; break;
			case 12: mask = 18; break;
			case 13: mask = 177; break;
			case 14: mask = 132; break;
			case 15: mask = 38; break;
			case 16: mask = 218; break;
			case 17: mask = 197; break;
			case 18: mask = 170; break;
			case 19: mask = 222; break;
			case 20: mask = 26; break;
			case 21: mask = 96; break;
			case 22: mask = 131; break;
			case 23: mask = 22; break;
			case 24: mask = 216; break;
			case 25: mask = 27; break;
			case 26: mask = 138; break;
			case 27: mask = 114; break;
			case 28: mask = 143; break;
			case 29: mask = 107; break;
			case 30: mask = 127; break;
			case 31: mask = 128; break;
			case 32: mask = 97; break;
			case 33: mask = 165; break;
			case 34: mask = 246; break;
			case 35: mask = 202; break;
			case 36: mask = 63; break;
			case 37: mask = 152; break;
			case 38: mask = 124; break;
			case 39: mask = 40; break;
			case 40: mask = 153; break;
			case 41: mask = 20; break;
			case 42: mask = 120; break;
			case 43: mask = 234; break;
			case 44: mask = 130; break;
			case 45: mask = 166; break;
			case 46: mask = 76; break;
			case 47: mask = 223; break;
			case 48: mask = 147; break;
			case 49: mask = 196; break;
			case 50: mask = 239; break;
			case 51: mask = 184; break;
			case 52: mask = 209; break;
			case 53: mask = 75; break;
			case 54: mask = 80; break;
			case 55: mask = 14; break;
			case 56: mask = 180; break;
			case 57: mask = 12; break;
			case 58: mask = 141; break;
			case 59: mask = 118; break;
			case 60: mask = 161; break;
			case 61: mask = 53; break;
			case 62: mask = 208; break;
			case 63: mask = 112; break;
			case 64: mask = 19; break;
			case 65: mask = 224; break;
			case 66: mask = 17; break;
			case 67: mask = 236; break;
			case 68: mask = 34; break;
			case 69: mask = 67; break;
			case 70: mask = 217; break;
			case 71: mask = 240; break;
			case 72: mask = 250; break;
			case 73: mask = 229; break;
			case 74: mask = 10; break;
			case 75: mask = 225; break;
			case 76: mask = 198; break;
			case 77: mask = 87; break;
			case 78: mask = 54; break;
			case 79: mask = 103; break;
			case 80: mask = 13; break;
			case 81: mask = 31; break;
			case 82: mask = 5; break;
			case 83: mask = 254; break;
			case 84: mask = 119; break;
			case 85: mask = 195; break;
			case 86: mask = 117; break;
			case 87: mask = 123; break;
			case 88: mask = 214; break;
			case 89: mask = 215; break;
			case 90: mask = 221; break;
			case 91: mask = 189; break;
			case 92: mask = 116; break;
			case 93: mask = 212; break;
			case 94: mask = 238; break;
			case 95: mask = 99; break;
			case 96: mask = 241; break;
			case 97: mask = 48; break;
			case 98: mask = 173; break;
			case 99: mask = 46; break;
			case 100: mask = 242; break;
			case 101: mask = 190; break;
			case 102: mask = 106; break;
			case 103: mask = 159; break;
			case 104: mask = 155; break;
			case 105: mask = 115; break;
			case 106: mask = 255; break;
			case 107: mask = 37; break;
			case 108: mask = 105; break;
			case 109: mask = 136; break;
			case 110: mask = 157; break;
			case 111: mask = 171; break;
			case 112: mask = 57; break;
			case 113: mask = 33; break;
			case 114: mask = 235; break;
			case 115: mask = 164; break;
			case 116: mask = 194; break;
			case 117: mask = 211; break;
			case 118: mask = 228; break;
			case 119: mask = 62; break;
			case 120: mask = 11; break;
			case 121: mask = 113; break;
			case 122: mask = 0; break;
			case 123: mask = 188; break;
			case 124: mask = 47; break;
			case 125: mask = 201; break;
			case 126: mask = 32; break;
			case 127: mask = 49; break;
			case 128: mask = 248; break;
			case 129: mask = 89; break;
			case 130: mask = 59; break;
			case 131: mask = 60; break;
			case 132: mask = 50; break;
			case 133: mask = 69; break;
			case 134: mask = 92; break;
			case 135: mask = 213; break;
			case 136: mask = 231; break;
			case 137: mask = 45; break;
			case 138: mask = 104; break;
			case 139: mask = 251; break;
			case 140: mask = 121; break;
			case 141: mask = 61; break;
			case 142: mask = 237; break;
			case 143: mask = 247; break;
			case 144: mask = 102; break;
			case 145: mask = 68; break;
			case 146: mask = 73; break;
			case 147: mask = 25; break;
			case 148: mask = 154; break;
			case 149: mask = 220; break;
			case 150: mask = 93; break;
			case 151: mask = 252; break;
			case 152: mask = 249; break;
			case 153: mask = 200; break;
			case 154: mask = 3; break;
			case 155: mask = 149; break;
			case 156: mask = 183; break;
			case 157: mask = 35; break;
			case 158: mask = 83; break;
			case 159: mask = 148; break;
			case 160: mask = 205; break;
			case 161: mask = 168; break;
			case 162: mask = 52; break;
			case 163: mask = 160; break;
			case 164: mask = 56; break;
			case 165: mask = 15; break;
			case 166: mask = 8; break;
			case 167: mask = 84; break;
			case 168: mask = 95; break;
			case 169: mask = 88; break;
			case 170: mask = 219; break;
			case 171: mask = 233; break;
			case 172: mask = 51; break;
			case 173: mask = 100; break;
			case 174: mask = 193; break;
			case 175: mask = 9; break;
			case 176: mask = 175; break;
			case 177: mask = 139; break;
			case 178: mask = 1; break;
			case 179: mask = 150; break;
			case 180: mask = 182; break;
			case 181: mask = 226; break;
			case 182: mask = 94; break;
			case 183: mask = 199; break;
			case 184: mask = 253; break;
			case 185: mask = 39; break;
			case 186: mask = 91; break;
			case 187: mask = 2; break;
			case 188: mask = 243; break;
			case 189: mask = 55; break;
			case 190: mask = 82; break;
			case 191: mask = 227; break;
			case 192: mask = 185; break;
			case 193: mask = 72; break;
			case 194: mask = 4; break;
			case 195: mask = 101; break;
			case 196: mask = 145; break;
			case 197: mask = 140; break;
			case 198: mask = 192; break;
			case 199: mask = 232; break;
			case 200: mask = 146; break;
			case 201: mask = 244; break;
			case 202: mask = 158; break;
			case 203: mask = 58; break;
			case 204: mask = 203; break;
			case 205: mask = 108; break;
			case 206: mask = 129; break;
			case 207: mask = 71; break;
			case 208: mask = 28; break;
			case 209: mask = 206; break;
			case 210: mask = 179; break;
			case 211: mask = 74; break;
			case 212: mask = 77; break;
			case 213: mask = 174; break;
			case 214: mask = 6; break;
			case 215: mask = 81; break;
			case 216: mask = 178; break;
			case 217: mask = 162; break;
			case 218: mask = 24; break;
			case 219: mask = 126; break;
			case 220: mask = 90; break;
			case 221: mask = 43; break;
			case 222: mask = 86; break;
			case 223: mask = 167; break;
			case 224: mask = 7; break;
			case 225: mask = 230; break;
			case 226: mask = 137; break;
			case 227: mask = 191; break;
			case 228: mask = 156; break;
			case 229: mask = 16; break;
			case 230: mask = 29; break;
			case 231: mask = 66; break;
			case 232: mask = 245; break;
			case 233: mask = 65; break;
			case 234: mask = 64; break;
			case 235: mask = 36; break;
			case 236: mask = 133; break;
			case 237: mask = 70; break;
			case 238: mask = 204; break;
			case 239: mask = 21; break;
			case 240: mask = 142; break;
			case 241: mask = 41; break;
			case 242: mask = 181; break;
			case 243: mask = 176; break;
			case 244: mask = 85; break;
			case 245: mask = 163; break;
			case 246: mask = 169; break;
			case 247: mask = 98; break;
			case 248: mask = 111; break;
			case 249: mask = 125; break;
			case 250: mask = 135; break;
			case 251: mask = 134; break;
			case 252: mask = 30; break;
			case 253: mask = 186; break;
			case 254: mask = 42; break;
			default: mask = 210; break;
			}

			int keyLow = (seed & 0xff) - mask;
			if (keyLow < 0) {
				keyLow += 256;
			}
			int keyHigh = ((seed & 0xffff) >>> 8) - mask;
			if (keyHigh < 0) {
				keyHigh += 256;
			}

			// even positions use the low key, odd positions the high key; both roll on
			for (int index = 0; index < tableEntry.length; index++) {
				if (index % 2 == 0) {
					tableEntry[index] = (char) (tableEntry[index] ^ keyLow);
					keyLow = ((keyLow >>> 3 | keyLow << 5) ^ tableEntry[index]) & 0xff;
				} else {
					tableEntry[index] = (char) (tableEntry[index] ^ keyHigh);
					keyHigh = ((keyHigh >>> 3 | keyHigh << 5) ^ tableEntry[index]) & 0xff;
				}
			}
			decodedStringTable[slot] = new String(tableEntry).intern();
		}
		return decodedStringTable[slot];
	}
}

/*
 * Models a KML LineString: flags for extrude and tessellate, an altitude mode, and a list of
 * PointNode vertices. setCoordinates keeps the raw coordinate text and parses it into points by
 * matching each tuple with a pattern from the class's string table. getExtent and
 * getPointsAsDoubleArray read the points in two dimensions only. toKmlJson projects each vertex
 * and writes the line as a JSON object containing one path of [x, y] pairs.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.SRTransformations;
import com.esri.gw.tools.kml.enums.AltitudeModeEnum;
import com.esri.gw.tools.kml.node.GeometryNode;
import com.esri.gw.tools.kml.node.PointNode;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 线类，用于解析KML中的线串要素内容，将线对象输出成 esri arcgis server支持的JSON对象
 *
 */
public class Line extends GeometryNode {
  
  private boolean extrude = false;
  private boolean tessellate = false;
  private AltitudeModeEnum altitudeMode = AltitudeModeEnum.clampToGround;
  private List<PointNode> points = null;
  private String coordinates = null;
  /**
   * The pattern is compiled for each instance when the object is built, using the static table
   * that is already filled when the class loads.
   */
  private final Pattern coordinatesPattern = Pattern.compile(strings[2]);
  
  /**
   * 获取线是否需要拉伸连接到地面
   * @return 如果拉伸则为true;否则为false 
   */
  public boolean isExtrude() {
    return extrude;
  }

  public void setExtrude(boolean extrude) {
    this.extrude = extrude;
  }

  public boolean isTessellate() {
    return tessellate;
  }

  public void setTessellate(boolean tessellate) {
    this.tessellate = tessellate;
  }

  public AltitudeModeEnum getAltitudeMode() {
    return altitudeMode;
  }

  public void setAltitudeMode(AltitudeModeEnum mode) {
    this.altitudeMode = mode;
  }
  public List<PointNode> getPoints() {
    return points;
  }
  
  public void setPoints(List<PointNode> pts) {
    this.points = pts;
  }
  
  public void addPoint(PointNode pt) {
    if(points == null)
      points = new ArrayList<PointNode>();
    points.add(pt);
  }
  
  /**
   * 以二维坐标数组形式获取所有的坐标点
   * @return 返回坐标点信息二维数组
   */
  public double[][] getPointsAsDoubleArray() {
    // Returns null, not an empty array, when no points were ever added. Z values are left out.
    if(points != null) {
      double[][] xys = new double[points.size()][];
      int idx=0;
      for(PointNode pt:points) {
        xys[idx++] = new double[]{pt.getX(),pt.getY()};
      }
      return xys;
    }
    return null;
  }
  
  /**
   * 获取原始KML中线串要素的坐标字符串
   * @return 返回坐标字符串
   */
  public String getCoordinates() {
    return coordinates;
  }
  
  /**
   * Parsed points are appended to the existing list rather than replacing it, so calling this
   * twice with the same text doubles the vertices.
   */
  public void setCoordinates(String c) {
    this.coordinates = c;
    if(c == null)
      return;
    c = c.trim();
    Matcher m = coordinatesPattern.matcher(c);
    while(m.find()) {
      String str = m.group(0);
      // From each matched tuple, the first piece becomes X and the second becomes Y. A third
      // piece, when present, becomes Z.
      String[] sts = str.split("");
      if(sts != null && sts.length>0) {
        PointNode pt = new PointNode();
        try{
          pt.setX(Double.parseDouble(sts[0]));
          pt.setY(Double.parseDouble(sts[1]));
          if(sts.length>2){
            pt.setZ(Double.parseDouble(sts[2]));
          }
        }catch(NumberFormatException e) {
          System.err.println(strings[1]+str);
        }
        addPoint(pt);
      }
    }
  }
  
  /**
   * 获取KML折线对象的描述字符串
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(strings[3]);
    if(points != null) {
      int count = 0;
      for(PointNode pt:points) {
        // The separator is written before every point except the first, so three points give p1,
        // p2 and p3 with two separators.
        if(count++>0)
          sb.append(strings[5]);
        sb.append(pt.toString());
      }
    }
    sb.append(strings[4]);
    return sb.toString();
  }
  
  /**
   * 获取KML线串对象的范围
   */
  @Override
  public Extent getExtent(KmlService service) {
    Extent ext = new Extent();
    // Without points, the returned extent is still empty and isValid reports false.
    if(points == null)
      return ext;
    for(PointNode pt:points) {
      ext.addPoint(pt.getX(), pt.getY());
    }
    return ext;
  }
  
  /**
   * 将KML线串对象输出成esri arcgis server支持的JSON对象
   * @param jw JSON Writer
   * @param t 需要的坐标转换器，用于坐标系的转换
   */
  @Override
  public void toKmlJson(JSONWriter jw,SRTransformations t) throws JSONException,IOException {
    // The output shape is an object with one key whose value is an array holding a single inner
    // array of [x, y] pairs.
    jw.object();
    
    jw.key(strings[0]);
    jw.array();
    
    {
      jw.array();
      if(points != null) {
        for(PointNode pt:points) {
          double[] xys = new double[]{pt.getX(),pt.getY()};
          // Each vertex is projected on its own, and a vertex whose projection fails is silently
          // left out. So a path of five points with one failure is written with four.
          if(t.project(xys, xys.length/2)) {
            jw.array();
            jw.value(xys[0]);
            jw.value(xys[1]);
            jw.endArray();
          }
        }
      }
      jw.endArray();
    }
    
    jw.endArray();
    
    jw.endObject();
  }
  
  private static final String[] strings;
  // 解码类中使用的字符串常量：每个字符与五字节循环密钥异或
  static {
    String[] encoded = new String[]{"", "", "", "", "", ""};
    String[] decoded = new String[encoded.length];
    for(int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      int position = 0;
      do {
        int key;
        switch(position % 5) {
          case 0: key = 81; break;
          case 1: key = 110; break;
          case 2: key = 48; break;
          case 3: key = 71; break;
          default: key = 26; break;
        }
        chars[position] = (char)(chars[position] ^ key);
        position++;
      } while(position < chars.length);
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
  }
}

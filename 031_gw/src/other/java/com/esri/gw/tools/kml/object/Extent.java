/*
 * Keeps an axis-aligned bounding box as four doubles and grows it from points or from other
 * extents. A new extent starts inverted, with minimums at Double.MAX_VALUE and maximums at
 * -Double.MAX_VALUE, so isValid reports false until something is added. toKmlExtent projects the
 * box through the service's transformation and writes it as a JSON object whose keys come from the
 * class's string table, ending with a nested object that holds the WKID.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.util.json.JSONWriter;

/**
 * 范围类，用于记录一个几何图形的范围
 *
 */
public class Extent extends KmlObject {
  
  /**
   * Because of these inverted starting values, the first addPoint sets all four bounds: after
   * addPoint(3, 5) the box is exactly x 3..3, y 5..5.
   */
  private double xMin = Double.MAX_VALUE;
  private double yMin = Double.MAX_VALUE;
  private double xMax = - Double.MAX_VALUE;
  private double yMax = - Double.MAX_VALUE;
  
  /**
   * 获取范围的最小X坐标
   * @return 返回最小X坐标
   */
  public double getXMin() {
    return xMin;
  }
  public void setXMin(double min) {
    this.xMin = min;
  }
  
/**
   * 获取范围的最小Y坐标
   * @return 返回最小Y坐标
   */
  public double getYMin() {
    return yMin;
  }
  public void setYMin(double min) {
    this.yMin = min;
  }
  
/**
   * 获取范围的最大X坐标
   * @return 返回最大X坐标
   */
  public double getXMax() {
    return xMax;
  }
  public void setXMax(double max) {
    this.xMax = max;
  }
  
/**
   * 获取范围的最大Y坐标
   * @return 返回最大Y坐标
   */
  public double getYMax() {
    return yMax;
  }
  public void setYMax(double max) {
    this.yMax = max;
  }
  
  /**
   * 判断范围是否有效?
   * @return 如果最小X坐标>最大X坐标 或者 最小Y坐标>最大Y坐标，则返回false;否则返回true。
   */
  public boolean isValid() {
    // An extent with no points or extents added fails this test, because MAX_VALUE is greater than
    // -MAX_VALUE.
    return xMin <= xMax && yMin <= yMax;
  }
  
  /**
   * 设置范围坐标
   * @param xmin 最小X坐标
   * @param ymin 最小Y坐标
   * @param xmax 最大X坐标
   * @param ymax 最大Y坐标
   */
  public void setExtent(double xmin,double ymin,double xmax,double ymax) {
    this.xMin = xmin;
    this.yMin = ymin;
    this.xMax = xmax;
    this.yMax = ymax;
  }
  
  /**
   * 将一个坐标点添加到范围中，添加的结果是： 最小X坐标，最小Y坐标，最大X坐标，最大Y坐标发生变化
   * @param x 坐标点的X坐标
   * @param y 坐标点的Y坐标
   */
  public void addPoint(double x,double y) {
    // Each bound is checked on its own, so a single point can move both the minimum and the
    // maximum of an axis when the extent is still empty.
    if(x<xMin)
      xMin = x;
    if(y<yMin)
      yMin = y;
    if(x>xMax)
      xMax = x;
    if(y>yMax)
      yMax = y;
  }
  
  /**
   * 将一个范围添加到当前范围中，添加的结果是： 最小X坐标=Min(传入范围的最小X坐标，当前范围的最小X坐标)
   *                                     最小Y坐标=Min(传入范围的最小Y坐标，当前范围的最小Y坐标)
   *                                     最大X坐标=Max(传入范围的最大X坐标，当前范围的最大X坐标)
   *                                     最大Y坐标=Max(传入范围的最大Y坐标，当前范围的最大Y坐标)
   * @param ext 另外一个范围
   */
  public void addExtent(Extent ext) {
    // Merging an extent that is still empty changes nothing, because its inverted bounds never
    // beat the current ones.
    if(ext == null)
      return;
    double d = ext.getXMin();
    if(d<xMin)
      xMin = d;
    d = ext.getYMin();
    if(d<yMin)
      yMin = d;
    d = ext.getXMax();
    if(d>xMax)
      xMax = d;
    d = ext.getYMax();
    if(d>yMax)
      yMax = d;
  }
  
  /**
   * 将范围投影转换后输出为JSON对象：四个坐标值以及包含WKID的空间参考对象；投影失败时不输出
   * @param writer 写入指定的写对象中，JSON Writer
   * @param KmlExtentName 输出的键名
   * @param service 需要依赖服务的空间参考以及投影转换
   */
  public void toKmlExtent(JSONWriter writer,String KmlExtentName,KmlService service) {
    // The array holds the two corners as (xMin, yMin) and (xMax, yMax), so xys.length/2 gives two
    // points, and project overwrites them in place.
    double[] xys = new double[]{xMin,yMin,xMax,yMax};
    // When projection fails, nothing is written at all, not even the key, so the caller's
    // surrounding JSON simply has no entry for this extent.
    if(service.getTransformation().project(xys, xys.length/2)) {
      writer.key(KmlExtentName);
      writer.object();

      writer.key(strings[2]);
      writer.value(xys[0]);
      writer.key(strings[0]);
      writer.value(xys[1]);
      writer.key(strings[5]);
      writer.value(xys[2]);
      writer.key(strings[3]);
      writer.value(xys[3]);

      // The last key opens a nested object that carries only the transformation's WKID.
      writer.key(strings[4]);

      writer.object();

      writer.key(strings[1]);
      writer.value(service.getTransformation().getWKID());

      writer.endObject();
      writer.endObject();
    }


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
          case 0: key = 105; break;
          case 1: key = 36; break;
          case 2: key = 2; break;
          case 3: key = 20; break;
          default: key = 42; break;
        }
        chars[position] = (char)(chars[position] ^ key);
        position++;
      } while(position < chars.length);
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
  }
}

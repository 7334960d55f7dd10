/*
 * Holds a KML colour as four separate component strings and rebuilds it by joining them in alpha,
 * blue, green, red order, so "ff0000ff" is read as alpha ff, blue 00, green 00, red ff. setColor
 * splits an input of eight or six characters with a regular expression from the class's string
 * table and falls back to fixed default components for null input, other lengths, or text the
 * pattern does not match. The individual setters write a component directly without any check, and
 * isEquals compares two colours by their joined strings.
 */
package com.esri.gw.tools.kml.object;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 颜色类，用于解析KML中的颜色字符串，并转换成KML颜色字符串，用于将JSON字符串中描述的颜色，传输成KML文档中需要的颜色
 *
 */
public class Color {
  
  /**
   * All four components start from the shared constant table, which the static block fills when
   * the class initialises, before any instance can run these initialisers.
   */
  private String alpha = strings[0];
  private String blue = strings[0];
  private String green = strings[0];
  private String red = strings[0];
  
  /**
   * 获取颜色
   * @return 返回颜色字符串
   */
  public String getColor() {
    // The component order here is the same one setColor reads in, so feeding the result back into
    // setColor gives the same four components.
    return alpha+blue+green+red;
  }
  
  /**
   * 设置颜色
   * @param color 类似为 "ff0000ff" 红色颜色
   */
  public void setColor(String color) {
    if(color != null && color.startsWith("")){
      color = color.substring(1);
    }
    // A null colour resets alpha to the first table entry and the three colour components to the
    // second.
    if(color == null) {
      alpha = strings[0];
      blue = strings[1];
      green = strings[1];
      red = strings[1];
      return;
    }
    color = color.trim();
    // Eight characters carry alpha plus three colour components, and all four are taken only if
    // the pattern yields exactly four groups. Otherwise the same defaults as for null input are
    // used.
    if(color.length() == 8) {
      Matcher m = Pattern.compile(strings[2]).matcher(color);
      if(m.find() && m.groupCount() == 4) {
        alpha = m.group(1);
        blue = m.group(2);
        green = m.group(3);
        red = m.group(4);
      } else {
        alpha = strings[0];
        blue = strings[1];
        green = strings[1];
        red = strings[1];
      }
      return;
    }
    // Six characters carry only blue, green and red, so on a match alpha keeps whatever value it
    // had before.
    if(color.length() == 6) {
      Matcher m = Pattern.compile(strings[3]).matcher(color);
      if(m.find() && m.groupCount() == 3) {
        blue = m.group(1);
        green = m.group(2);
        red = m.group(3);
      } else {
        alpha = strings[0];
        blue = strings[1];
        green = strings[1];
        red = strings[1];
      }
      return;
    }
    // Any length other than eight or six gets the defaults.
    alpha = strings[0];
    blue = strings[1];
    green = strings[1];
    red = strings[1];
  }
  
  /**
   * 获取颜色透明度
   * @return 透明度
   */
  public String getAlpha() {
    return alpha;
  }

  public void setAlpha(String alpha) {
    this.alpha = alpha;
  }

  /**
   * 获取蓝色分量
   * @return 蓝色分量
   */
  public String getBlue() {
    return blue;
  }

  public void setBlue(String blue) {
    this.blue = blue;
  }

  /**
   * 获取绿色分量
   * @return 绿色分量
   */
  public String getGreen() {
    return green;
  }

  public void setGreen(String green) {
    this.green = green;
  }

  /**
   * 获取红色分量
   * @return 红色分量
   */
  public String getRed() {
    return red;
  }

  public void setRed(String red) {
    this.red = red;
  }

  /**
   * 获取颜色描述字符串
   */
  @Override
  public String toString() {
    return getColor();
  }
  
  /**
   * 判断是否和另外一个对象相等？
   * @param o 另外一个对象
   * @return 如果相等则返回true;否则返回false。
   */
  public boolean isEquals(Color o) {
    // Comparison ignores case, so "FF0000FF" equals "ff0000ff". The argument must not be null.
    String str1 = this.getColor();
    String str2 = o.getColor();
    if((str1 == null && str2 != null) || (str1 != null && str2 == null)){
      return false;
    }
    if (str1 != null && str2 != null && (str1.equalsIgnoreCase(str2) == false)){
      return false;
    }
    return true;
  }
  
  private static final String[] strings;
  // 解码类中使用的字符串常量：每个字符与五字节循环密钥异或
  static {
    String[] encoded = new String[]{"", "", "", ""};
    String[] decoded = new String[encoded.length];
    for(int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      int position = 0;
      do {
        int key;
        switch(position % 5) {
          case 0: key = 122; break;
          case 1: key = 85; break;
          case 2: key = 49; break;
          case 3: key = 109; break;
          default: key = 97; break;
        }
        chars[position] = (char)(chars[position] ^ key);
        position++;
      } while(position < chars.length);
      // Interning makes equal constants share a single String instance.
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
  }
}

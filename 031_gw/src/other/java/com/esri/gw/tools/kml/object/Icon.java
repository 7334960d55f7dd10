/*
 * Describes a KML Icon element by extending LinkNode and adds a copy method and a field-by-field
 * equality test. clone copies the link's id, target id, href and refresh and view settings to a
 * new Icon. It does not copy the X, Y, W and H values: these are reset to 0, 0, -1 and -1.
 * isEquals compares the text fields without regard to case and the remaining fields with !=.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.node.LinkNode;

 /**
 * 图标类，继承LinkNode，用于解析KML中的图标【Icon】节点，获取图片标注样式信息
 *
 */
public class Icon extends LinkNode {
    
  /**
   * 克隆一个图标对象
   * @return 返回图标对象
   */
    @Override
    public Icon clone() {
    Icon obj = new Icon();

    obj.setId(this.getId());
    obj.setTargetId(this.getTargetId());
    obj.setHref(this.getHref());
    // The clone's position and size are fixed values and are not taken from this icon, so isEquals
    // between an icon and its clone is false whenever the original's X, Y, W or H differ from 0,
    // 0, -1, -1.
    obj.setX(0.0);
    obj.setY(0.0);
    obj.setW(-1.0);
    obj.setH(-1.0);
    obj.setRefreshMode(this.getRefreshMode());
    obj.setRefreshInterval(this.getRefreshInterval());
    obj.setViewRefreshMode(this.getViewRefreshMode());
    obj.setViewRefreshTime(this.getViewRefreshTime());
    obj.setViewBoundScale(this.getViewBoundScale());
    obj.setViewFormat(this.getViewFormat());
    obj.setHttpQuery(this.getHttpQuery());

    return obj;
  }
    
  /**
   * 判断是否和另外一个对象相等？
   * @param o 另外一个对象
   * @return 如果相等则返回true;否则返回false。
   */
  public boolean isEquals(Icon o) {
    String str1 = this.getHref();
    String str2 = o.getHref();
    // For the href text, two nulls count as equal, and a null never equals a non-null value. The
    // same rule is used for viewFormat and httpQuery below.
    if((str1 == null && str2 != null) || (str1 != null && str2 == null)){
      return false;
    }
    if (str1 != null && str2 != null && (str1.equalsIgnoreCase(str2) == false)){
      return false;
    }

    // These doubles are compared with !=, so a NaN in either icon makes the two unequal.
    if(this.getX() != o.getX()) {
      return false;
    }
    if(this.getY() != o.getY()) {
      return false;
    }
    if(this.getW() != o.getW()) {
      return false;
    }
    if(this.getH() != o.getH()) {
      return false;
    }

    // The refresh and view values are compared with !=, which for object types means identity
    // rather than equals().
    if(this.getRefreshMode() != o.getRefreshMode()) {
      return false;
    }
    if(this.getRefreshInterval() != o.getRefreshInterval()) {
      return false;
    }
    if(this.getViewRefreshMode() != o.getViewRefreshMode()) {
      return false;
    }
    if(this.getViewRefreshTime() != o.getViewRefreshTime()) {
      return false;
    }
    if(this.getViewBoundScale() != o.getViewBoundScale()) {
      return false;
    }
    str1 = this.getViewFormat();
    str2 = o.getViewFormat();
    if((str1 == null && str2 != null) || (str1 != null && str2 == null)){
      return false;
    }
    if (str1 != null && str2 != null && (str1.equalsIgnoreCase(str2) == false)){
      return false;
    }
    str1 = this.getHttpQuery();
    str2 = o.getHttpQuery();
    if((str1 == null && str2 != null) || (str1 != null && str2 == null)){
      return false;
    }
    if (str1 != null && str2 != null && (str1.equalsIgnoreCase(str2) == false)){
      return false;
    }

    return true;
  }
}

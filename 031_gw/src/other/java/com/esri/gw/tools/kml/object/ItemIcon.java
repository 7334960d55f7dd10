/*
 * Holds the data of a KML ItemIcon element: a list of icon states and an image link. The state
 * list is created lazily by addState. clone builds a new list, so the copy and the original never
 * share one. isEquals compares the states in order and the href without regard to case.
 */
package com.esri.gw.tools.kml.object;

import com.esri.gw.tools.kml.enums.ItemIconModeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目图标类，用于解析KML中的项目图标节点【ItemIcon】信息
 *
 */
public class ItemIcon {
  
  /**
   * The list stays null until the first addState or setStates. A null list and an empty list are
   * treated as different by isEquals.
   */
  private List<ItemIconModeEnum> states = null;
  private String href = null;
  
  /**
   * 获取项目图标状态列表
   * @return 返回项目图标状态列表
   */
  public List<ItemIconModeEnum> getStates() {
    return states;
  }
  /**
   * The list passed in is stored as it is, so later changes by the caller are seen here.
   */
  public void setStates(List<ItemIconModeEnum> states) {
    this.states = states;
  }
  
  /**
   * 添加状态
   * @param state 状态
   */
  public void addState(ItemIconModeEnum state) {
    if(states == null)
      states = new ArrayList<ItemIconModeEnum>();
    states.add(state);
  }
  
  /**获取图标的链接
   * @return 返回图标的链接
   */
  public String getHref() {
    return href;
  }
  public void setHref(String href) {
    this.href = href;
  }
  
  /**
   * 克隆一个项目图标信息对象
   * @return 返回项目图标信息对象
   */
  @Override
  public ItemIcon clone() {
    ItemIcon obj = new ItemIcon();
    //states
    java.util.List<ItemIconModeEnum> elements = getStates();
    // With null states no state is added, so the clone's list also stays null, which keeps
    // isEquals true against the original.
    if (elements != null){
      for(ItemIconModeEnum e:elements){
        obj.addState(e);
      }
    }
    obj.setHref(this.getHref());

    return obj;
  }
  
  /**
   * 判断是否和另外一个对象相等？
   * @param o 另外一个对象
   * @return 如果相等则返回true;否则返回false。
   */
  public boolean isEquals(ItemIcon o) {
    List<ItemIconModeEnum> es1 = this.getStates();
    List<ItemIconModeEnum> es2 = o.getStates();
    // The state lists must have the same length and the same states at each position, compared by
    // identity. So [open, closed] does not equal [closed, open].
    if((es1 == null && es2 != null)|| (es1 != null && es2 == null)){
      return false;
    }
    if (es1 != null && es2 != null) {
      if(es1.size()!= es2.size()){
        return false;
      }
      for (int i = 0; i < es1.size(); i++) {
        if(es1.get(i) != es2.get(i)){
          return false;
        }
      }
    }

    String str1 = this.getHref();
    String str2 = o.getHref();
    // Two null hrefs count as equal, and otherwise case is ignored.
    if((str1 == null && str2 != null) || (str1 != null && str2 == null)){
      return false;
    }
    if (str1 != null && str2 != null && (str1.equalsIgnoreCase(str2) == false)){
      return false;
    }

    return true;
  }
}

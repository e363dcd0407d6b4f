/*
 * Holds the GroupPic shown by one item of the waterfall layout.
 */
package com.drabetro.group;

import com.drabetro.model.GroupPic;

/**
 * 瀑布流中一项的数据：对应的组图
 * 
 */
public class FlowTag {
  private GroupPic bean;

  public GroupPic getBean() {
    return bean;
  }

  public void setBean(GroupPic bean) {
    this.bean = bean;
  }
}

/*
 * Describes one menu entry: an icon resource id plus a title given either as text or as a string
 * resource id; each two-argument constructor sets one title form and leaves the other at its
 * default.
 */
package com.tortelin.evmotorist.model;

/**
 * 菜单模型
 */

public class ModelMenu {
    int icon;
    String title;
    int titleRid;

    public ModelMenu() {}

    public ModelMenu(int icon, String title) {
        this.icon  = icon;
        this.title = title;
    }

    public ModelMenu(int icon, int titleRid) {
        this.icon     = icon;
        this.titleRid = titleRid;
    }

    public int getIcon() {   return icon;    }

    public String getTitle() { return title; }

    public int getTitleRid() {   return titleRid;    }

    public void setIcon(int rid) { this.icon = rid; }

    public void setTitle(String title) {   this.title = title;   }

    public void setTitleRid(int titleRid) {   this.titleRid = titleRid;   }
}

package com.cydelor.advanceeditor.bean;

/** One editor menu button: its id, icon, label and tag (1 none, 2 new, 4 red dot, 8 pro). */
public class MenuItemBean {
    public final int id;
    public final int image;
    public final int text;
    public int tagType = 1;

    public MenuItemBean(int id, int image, int text) {
        this.id = id;
        this.image = image;
        this.text = text;
    }
}

package com.cydelor.bzmedia.bean;

/** The preview's place on screen as the camera UI lays out around it. */
public class ViewPort {
    public int x;
    public int y;
    public int width;
    public int height;

    public ViewPort(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}

package com.lanrovo.render.engine.filter;

/**
 * Integer bounds of a rectangle, on the X and Y axes.
 */
public class Quad {

    //左侧X座标
    public int left;
    //右侧X座标
    public int right;
    //上侧Y坐标
    public int top;
    //底部Y坐标
    public int bottom;

}

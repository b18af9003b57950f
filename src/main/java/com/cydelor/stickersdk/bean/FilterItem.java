package com.cydelor.stickersdk.bean;

/** One entry of filter/filtermap.json: a filter's name and its folder. */
public class FilterItem {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}

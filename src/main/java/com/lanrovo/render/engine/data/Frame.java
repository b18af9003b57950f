package com.lanrovo.render.engine.data;

/**
 * A photo frame effect: the folder it is kept in, how the photo is scaled into it ("fit_center",
 * "center_crop"), and whether it is set only to crop the photo.
 */
public class Frame {
    private final String root;
    private String scaleType = "fit_center";
    private boolean onlyForCrop;

    public Frame(String root) {
        this.root = root;
    }

    public String getRoot() {
        return root;
    }

    public String getScaleType() {
        return scaleType;
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    public boolean isOnlyForCrop() {
        return onlyForCrop;
    }

    public void setAsOnlyForCrop() {
        onlyForCrop = true;
    }

    public void clearOnlyForCrop() {
        onlyForCrop = false;
    }
}

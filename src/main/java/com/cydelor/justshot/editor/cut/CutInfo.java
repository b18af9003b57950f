package com.cydelor.justshot.editor.cut;

/**
 * What a cut sticker carries: the index of its snapshot in CutStickerManager, its name, the path
 * of the mask it was cut with, whether that mask is inverted, and its opacity (1 = opaque).
 */
public class CutInfo {
    private final int index;
    private final String name;
    private String path;
    private int inverse;
    private float opacity = 1f;

    public CutInfo(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setInverse(int inverse) {
        this.inverse = inverse;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    @Override
    public CutInfo clone() {
        CutInfo copy = new CutInfo(index, name);
        copy.path = path;
        copy.inverse = inverse;
        copy.opacity = opacity;
        return copy;
    }
}

package com.cydelor.render.param;

/** The background behind the person: its kind, an image path, a colour and a blur strength. */
public class BackgroundParam extends EffectParam {
    public int type;
    public String path;
    public String color;
    public float blur;

    public void setType(int type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setBlur(float blur) {
        this.blur = blur;
    }

    @Override
    public void reset() {
        super.reset();
        type = 0;
        path = null;
        color = null;
        blur = 0f;
    }
}

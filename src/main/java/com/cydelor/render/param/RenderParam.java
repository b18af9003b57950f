package com.cydelor.render.param;

import com.lanrovo.renderlite.param.ParamBase;

/** The draw settings of one render item: rotation in degrees and flips. */
public class RenderParam extends ParamBase {
    public int rotation;
    public boolean flipX;
    public boolean flipY;

    public void setRotation(int rotation) {
        this.rotation = ((rotation % 360) + 360) % 360;
    }

    public void setFlip(boolean flipX, boolean flipY) {
        this.flipX = flipX;
        this.flipY = flipY;
    }

    @Override
    public void reset() {
        super.reset();
        rotation = 0;
        flipX = false;
        flipY = false;
    }
}

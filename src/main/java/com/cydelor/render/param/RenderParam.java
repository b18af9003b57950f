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

    /** Sets the flips (short name used by the camera views). */
    public void c(boolean flipX, boolean flipY) {
        this.flipX = flipX;
        this.flipY = flipY;
    }

    /** Sets the rotation (short name used by the camera views). */
    public void d(int rotation) {
        setRotation(rotation);
    }

    @Override
    public void reset() {
        super.reset();
        rotation = 0;
        flipX = false;
        flipY = false;
    }
}

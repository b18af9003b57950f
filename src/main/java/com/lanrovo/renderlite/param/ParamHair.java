package com.lanrovo.renderlite.param;

/** The hair mask of the current frame: width x height bytes, 0 (no hair) to 255. */
public class ParamHair extends ParamBase {
    public byte[] mask;
    public int width;
    public int height;

    @Override
    public void reset() {
        super.reset();
        mask = null;
        width = 0;
        height = 0;
    }
}

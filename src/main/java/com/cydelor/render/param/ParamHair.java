package com.cydelor.render.param;

import com.lanrovo.renderlite.param.ParamBase;

/** A hair mask: width x height bytes, 0 (no hair) to 255. */
public class ParamHair extends ParamBase {
    public byte[] mask;
    public int width;
    public int height;
}

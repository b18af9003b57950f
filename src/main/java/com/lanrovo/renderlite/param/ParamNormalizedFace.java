package com.lanrovo.renderlite.param;

/** Faces with landmarks in 0..1 of the frame. */
public class ParamNormalizedFace extends ParamFace {
}

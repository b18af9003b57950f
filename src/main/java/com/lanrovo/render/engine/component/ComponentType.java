package com.lanrovo.render.engine.component;

/**
 * The kinds of render components, declared in their default render order: order() grows by ten
 * from one to the next, so a component can be moved just behind another (order() + 1).
 */
public enum ComponentType {
    NV21Convertor,
    Crop,
    Rotate,
    Mirror,
    CPUBeauty,
    GLBeauty,
    FacialShape,
    FaceDeform,
    FacialMakeup,
    Filter,
    ColorAdjust,
    Brightness,
    StickerMulti,
    StickerParticle,
    MaskMix,
    CopyLayer,
    FrameEffect,
    WaterMark,
    NULL;

    public int order() {
        return ordinal() * 10;
    }
}

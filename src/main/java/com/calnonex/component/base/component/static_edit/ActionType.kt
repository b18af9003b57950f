/*
 * Maps each layer action kind to the lowercase name a template's action carries, and maps a name
 * back to its kind. All 39 names are distinct, so a name matches at most one entry. A new entry
 * must keep its name unique: fromType would never return a later entry that reuses an earlier
 * name.
 */
package com.calnonex.component.base.component.static_edit

/** Kinds of layer actions; type is the name a template's action carries. */
enum class ActionType(val type: String) {
    SEGMENT("segment"),
    SEGMENT_FACE("segment_face"),
    SEGMENT_SKY("segment_sky"),
    ROI_SEGMENT("roi_segment"),
    ROI_SEGMENT_FACE("roi_segment_face"),
    AI_AND_SEGMENT("ai_and_segment"),
    VIDEO_SEGMENT("video_segment"),
    MULTIEXP("multiexp"),
    BOKEH("bokeh"),
    BLUR("blur"),
    SPLITCOLORS("splitcolors"),
    FILTER("filter"),
    FILTER_BUILT_IN("filter_built_in"),
    SKY_FILTER("sky_filter"),
    STYLE_TRANSFORM("style_transform"),
    OUTLINE("outline"),
    BG("bg"),
    CLOUDALGO("cloudalgo"),
    GAN_STYLE("gan_style"),
    FACE_SWAP("face_swap"),
    BARBIE("barbie"),
    WHOLE_CARTOON("whole_cartoon"),
    TEC_CARTOON_SMOOTH("tec_cartoon_smooth"),
    TEC_CARTOON_3D("tec_cartoon_3d"),
    CARTOON_3D("cartoon_3d"),
    NARUTO("naruto"),
    DISNEY("disney"),
    SIMPSON("simpson"),
    ARCANE("arcane"),
    BABYBOSS("babyboss"),
    CARICATURE("caricature"),
    BIG_HEAD("big_head"),
    GENDER_CHANGE("gender_change"),
    AGE_CHANGE("age_change"),
    FACE_CARTOON_PIC("face_cartoon_pic"),
    TENCENT_FACE_DRIVEN("tencent_face_driven"),
    HAIR_EFFECT("hair_effect"),
    FACE_EFFECT("face_effect"),
    POSE_EFFECT("pose_effect");

    /**
     * fromType compares names exactly and case sensitively, and checks the entries in declaration
     * order. "bg" gives BG, while "Bg", " bg" or null give null. Each call walks a fresh values()
     * array.
     */
    companion object {
        /** The action type a template names, or null for an unknown name. */
        @JvmStatic
        fun fromType(type: String?): ActionType? = values().firstOrNull { it.type == type }
    }
}

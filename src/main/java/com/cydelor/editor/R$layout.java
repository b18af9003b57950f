/*
 * Integer IDs of the editor's layouts: the crop screens, the crop view itself and the top panel.
 */
package com.cydelor.editor;

public final class R$layout {
    public static final int activity_crop = 0x7f0d0022;
    public static final int activity_guideline_fixed_crop = 0x7f0d0031;
    public static final int activity_guideline_fixed_crop_blur = 0x7f0d0032;
    public static final int crop_image_view = 0x7f0d008d;
    public static final int editor_panel_top = 0x7f0d00b6;
    private R$layout() {}
}

/*
 * Integer IDs of views in the editor layouts, among them the crop overlay and image, the crop
 * container, the frame toggles, the cancel and confirm buttons, and the ids named off, on and
 * onTouch.
 */
package com.cydelor.editor;

public final class R$id {
    public static final int CropOverlayView = 0x7f0a0006;
    public static final int ImageView_image = 0x7f0a0008;
    public static final int civ_crop_view = 0x7f0a00cf;
    public static final int editor_button_cancel = 0x7f0a0144;
    public static final int editor_button_confirm = 0x7f0a0145;
    public static final int fl_crop_container = 0x7f0a01db;
    public static final int iv_blur_frame = 0x7f0a0265;
    public static final int iv_no_frame = 0x7f0a02b2;
    public static final int off = 0x7f0a03b0;
    public static final int on = 0x7f0a03b1;
    public static final int onTouch = 0x7f0a03b2;
    private R$id() {}
}

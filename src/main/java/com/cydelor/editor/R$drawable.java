/*
 * Integer IDs of the editor's drawables: normal and pressed images for close, done and the blur
 * and no-frame icons, selector entries for those frame icons, and top cancel and confirm
 * selectors.
 */
package com.cydelor.editor;

public final class R$drawable {
    public static final int close_normal = 0x7f08023e;
    public static final int close_pressed = 0x7f08023f;
    public static final int done_normal_top = 0x7f08028c;
    public static final int done_pressed_top = 0x7f08028d;
    public static final int icon_blur_frame_normal = 0x7f080411;
    public static final int icon_blur_frame_press = 0x7f080412;
    public static final int icon_blur_frame_selector = 0x7f080413;
    public static final int icon_no_frame_normal = 0x7f080438;
    public static final int icon_no_frame_press = 0x7f080439;
    public static final int icon_no_frame_selector = 0x7f08043a;
    public static final int top_cancel_slector = 0x7f080619;
    public static final int top_confirm_slector = 0x7f08061a;
    private R$drawable() {}
}

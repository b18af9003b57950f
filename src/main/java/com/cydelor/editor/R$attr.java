/*
 * Integer IDs of the crop view's custom attributes; CropImageView in R$styleable lists these same
 * values.
 */
package com.cydelor.editor;

public final class R$attr {
    public static final int aspectRatioX = 0x7f04003a;
    public static final int aspectRatioY = 0x7f04003b;
    public static final int fixAspectRatio = 0x7f04015d;
    public static final int guidelines = 0x7f04016f;
    public static final int imageResource = 0x7f040195;
    private R$attr() {}
}

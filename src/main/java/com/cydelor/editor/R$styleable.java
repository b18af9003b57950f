/*
 * Indexes into the CropImageView attribute array, whose entries equal the R$attr IDs in that same
 * order, for reading the crop view's styled attributes.
 */
package com.cydelor.editor;

public final class R$styleable {
    public static final int CropImageView_aspectRatioX = 0;
    public static final int CropImageView_aspectRatioY = 1;
    public static final int CropImageView_fixAspectRatio = 2;
    public static final int CropImageView_guidelines = 3;
    public static final int CropImageView_imageResource = 4;
    public static final int[] CropImageView = { 0x7f04003a, 0x7f04003b, 0x7f04015d, 0x7f04016f, 0x7f040195 };
    private R$styleable() {}
}

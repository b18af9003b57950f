package com.cydelor.advanceditor.photoedit.font;

/** A layer transform that draws a text rather than a picture. */
public interface TextTransform {
    String getText();
}

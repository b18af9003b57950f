package com.cydelor.bean;

/** One makeup look of fcmakeup/config.json: the image laid on the face. */
public class MakeupTemplate {
    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }
}

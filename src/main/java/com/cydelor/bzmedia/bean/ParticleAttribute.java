package com.cydelor.bzmedia.bean;

/** One particle image of a video particle effect (its image file, as read from config.json). */
public class ParticleAttribute {
    private String imageName;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}

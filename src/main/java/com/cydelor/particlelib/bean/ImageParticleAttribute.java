package com.cydelor.particlelib.bean;

/** One particle image of a photo particle effect. */
public class ImageParticleAttribute {
    private String imageName;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}

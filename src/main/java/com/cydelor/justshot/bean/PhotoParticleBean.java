/*
 * Holds the image particle attributes of a photo particle effect; the list is stored and returned
 * as given, with no copy, and is null until set.
 */
package com.cydelor.justshot.bean;

import com.cydelor.particlelib.bean.ImageParticleAttribute;

import java.util.List;

/** A photo particle effect's config: its particle images. */
public class PhotoParticleBean {
    private List<ImageParticleAttribute> particleAttribute;

    public List<ImageParticleAttribute> getParticleAttribute() {
        return particleAttribute;
    }

    public void setParticleAttribute(List<ImageParticleAttribute> particleAttribute) {
        this.particleAttribute = particleAttribute;
    }
}

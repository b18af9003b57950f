/*
 * A plain bean holding a list of ParticleAttribute entries, with a getter and setter that do no
 * copying or checks.
 */
package com.cydelor.bzmedia.bean;

import java.util.List;

/** A video particle effect's config: its particle images. */
public class ParticleBean {
    private List<ParticleAttribute> particleAttribute;

    public List<ParticleAttribute> getParticleAttribute() {
        return particleAttribute;
    }

    public void setParticleAttribute(List<ParticleAttribute> particleAttribute) {
        this.particleAttribute = particleAttribute;
    }
}

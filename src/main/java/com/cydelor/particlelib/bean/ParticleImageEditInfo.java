package com.cydelor.particlelib.bean;

import java.util.ArrayList;
import java.util.List;

/** A particle effect of the photo editor: its name and the files of its particle images. */
public class ParticleImageEditInfo {
    private final String name;
    private final List<String> imagePaths = new ArrayList<>();

    public ParticleImageEditInfo(String name, List<String> imagePaths) {
        this.name = name;
        this.imagePaths.addAll(imagePaths);
    }

    public String getName() {
        return name;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }
}

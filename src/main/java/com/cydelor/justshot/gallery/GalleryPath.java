/*
 * Holds one path string, set at construction and read back unchanged.
 */
package com.cydelor.justshot.gallery;

public class GalleryPath {
    private String path;

    public GalleryPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

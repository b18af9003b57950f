// A stand-in for the GIF service SDK's set of renditions.
package com.giphy.sdk.core.models;

public class Images {
    private Image original;
    private Image downsized;
    private Image originalStill;

    public Image getOriginal() {
        return original;
    }

    public Image getDownsized() {
        return downsized;
    }

    public Image getOriginalStill() {
        return originalStill;
    }
}

// A stand-in for the GIF service SDK's media item.
package com.giphy.sdk.core.models;

public class Media {
    private Images images;

    public Images getImages() {
        return images;
    }
}

// A stand-in for the GIF service SDK's list response (not served by the registry).
package com.giphy.sdk.core.network.b;

import com.giphy.sdk.core.models.Media;

import java.util.List;

public class c {
    private List<Media> data;

    public List<Media> getData() {
        return data;
    }
}

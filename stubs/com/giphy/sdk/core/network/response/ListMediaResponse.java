// A stand-in for the GIF service SDK's list response.
package com.giphy.sdk.core.network.response;

import com.giphy.sdk.core.models.Media;

import java.util.List;

public class ListMediaResponse {
    private List<Media> data;

    public List<Media> getData() {
        return data;
    }
}

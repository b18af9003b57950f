// A stand-in for the GIF service SDK's client (the registry serves the SDK, com.giphy.sdk:core 1.0.2,
// but its client calls the GIF service): it sends nothing and answers each request with no response
// and an error.
package com.giphy.sdk.core.network.api;

import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.response.ListMediaResponse;

import java.io.IOException;

public class GPHApiClient implements GPHApi {
    private final String apiKey;

    public GPHApiClient(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public void trending(MediaType type, Integer limit, Integer offset, String rating, CompletionHandler<ListMediaResponse> completion) {
        completion.onComplete(null, new IOException("GIF service not reachable"));
    }
}

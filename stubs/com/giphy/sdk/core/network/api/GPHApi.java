// A stand-in for the GIF service SDK's client interface.
package com.giphy.sdk.core.network.api;

import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.response.ListMediaResponse;

public interface GPHApi {
    void trending(MediaType type, Integer limit, Integer offset, String rating, CompletionHandler<ListMediaResponse> completion);
}

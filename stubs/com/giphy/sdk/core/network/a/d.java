// A stand-in for the GIF service SDK's client (not served by the registry): it sends nothing and
// answers each request with no response and an error.
package com.giphy.sdk.core.network.a;

import com.giphy.sdk.core.models.enums.MediaType;

import java.io.IOException;

public class d implements c {
    private final String apiKey;

    public d(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public void a(MediaType type, Integer limit, Integer offset, String rating, a<com.giphy.sdk.core.network.b.c> completion) {
        completion.a(null, new IOException("GIF service not reachable"));
    }
}

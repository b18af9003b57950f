// A stand-in for the GIF service SDK's client interface (not served by the registry).
package com.giphy.sdk.core.network.a;

import com.giphy.sdk.core.models.enums.MediaType;

public interface c {
    void a(MediaType type, Integer limit, Integer offset, String rating, a<com.giphy.sdk.core.network.b.c> completion);
}

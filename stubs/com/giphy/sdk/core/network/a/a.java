// A stand-in for the GIF service SDK's completion callback (not served by the registry).
package com.giphy.sdk.core.network.a;

public interface a<T> {
    void a(T result, Throwable e);
}

// A stand-in for the GIF service SDK's completion callback.
package com.giphy.sdk.core.network.api;

public interface CompletionHandler<T> {
    void onComplete(T result, Throwable e);
}

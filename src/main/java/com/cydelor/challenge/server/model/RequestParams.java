package com.cydelor.challenge.server.model;

import java.util.HashMap;

/**
 * Builds the key/value map a request sends. get() hands out the map itself, typed as the caller
 * needs it (the API methods take it as a map of objects, some callers read strings).
 */
public class RequestParams {
    private final HashMap<String, Object> params = new HashMap<>();

    public RequestParams put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    @SuppressWarnings("rawtypes")
    public HashMap get() {
        return params;
    }
}

package com.cydelor.advanceditor.editbase.shop.mvp.model;

import android.net.Uri;

/** One query parameter of a request URL, written as name=value with the value URL-encoded. */
public class QueryParam {
    private final String name;
    private final String value;

    public QueryParam(String name, Object value) {
        this.name = name;
        this.value = String.valueOf(value);
    }

    @Override
    public String toString() {
        return name + "=" + Uri.encode(value);
    }
}

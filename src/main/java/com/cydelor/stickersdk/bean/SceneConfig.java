/*
 * Reads the config once, in the constructor, through AssetReader, so a relative path comes from
 * the assets and an absolute one from storage; the getters only return what was read.
 */
package com.cydelor.stickersdk.bean;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.stickersdk.util.AssetReader;

import org.json.JSONException;
import org.json.JSONObject;

/** A sticker's Scene/Config: whether it runs with the plain filter, and the filter it asks for. */
public class SceneConfig {
    private boolean defaultFilter;
    private String filterId;

    /**
     * Empty or unreadable text and malformed JSON all leave the defaults: false and null.
     */
    public SceneConfig(Context context, String path) {
        String text = AssetReader.readText(context, path);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            defaultFilter = json.optBoolean("default_filter", false);
            // A missing key gives null rather than empty text.
            filterId = json.optString("filter_id", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isDefaultFilter() {
        return defaultFilter;
    }

    public String getFilterId() {
        return filterId;
    }
}

package com.cydelor.mediabridgelib.bean;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import com.cydelor.resource.ConfigResource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo collage kept in a folder (see ConfigResource). Its config.json gives the frame's ratio
 * ("width", "height") and the cells ("rects": [left, top, right, bottom] in 0..1 of the frame).
 * Without a config the collage is one cell covering the frame.
 */
public class Collage extends ConfigResource {
    private boolean loaded;
    private int width = 1;
    private int height = 1;
    private final List<RectF> rects = new ArrayList<>();

    public Collage(Context context, String root) {
        super(context, root);
    }

    @Override
    protected synchronized void loadConfig() {
        if (loaded) {
            return;
        }
        loaded = true;
        String cfg = loadStringFile("config.json");
        if (!TextUtils.isEmpty(cfg)) {
            try {
                JSONObject json = new JSONObject(cfg);
                width = Math.max(1, json.optInt("width", 1));
                height = Math.max(1, json.optInt("height", 1));
                JSONArray list = json.optJSONArray("rects");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONArray r = list.getJSONArray(i);
                    rects.add(new RectF((float) r.getDouble(0), (float) r.getDouble(1),
                            (float) r.getDouble(2), (float) r.getDouble(3)));
                }
            } catch (JSONException e) {
                rects.clear();
            }
        }
        if (rects.isEmpty()) {
            rects.add(new RectF(0f, 0f, 1f, 1f));
        }
    }

    public float getRatio() {
        loadConfig();
        return width / (float) height;
    }

    public int getCount() {
        loadConfig();
        return rects.size();
    }

    public List<RectF> getRects() {
        loadConfig();
        return rects;
    }
}

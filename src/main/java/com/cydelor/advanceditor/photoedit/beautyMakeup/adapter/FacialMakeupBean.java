/*
 * Loads the makeup list from the JSON asset beautyMakeup/makeup.json and turns one kind's entries
 * into MakeupTemplate rows. getJSonFromAsset parses the asset into a map from kind name to
 * entries, each with "name" and "title" keys. getTemplate then builds a list for one MakeupType: a
 * "none" template with a null root, followed by one template per entry whose root is
 * beautyMakeup/<kind>/<name>.
 */
package com.cydelor.advanceditor.photoedit.beautyMakeup.adapter;

import android.content.Context;

import com.cydelor.advanceditor.editbase.engine.MakeupType;
import com.cydelor.advanceditor.photoedit.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bundled makeup, as beautyMakeup/makeup.json lists it: for each kind ("style", "lips" ...) the
 * folders of its makeups, in the order shown, each with a title.
 */
public class FacialMakeupBean {
    /**
     * Keyed by MakeupType.mName. It is never null, because a failed load stores an empty map
     * instead.
     */
    private final Map<String, List<Map<String, String>>> kinds;

    private FacialMakeupBean(Map<String, List<Map<String, String>>> kinds) {
        this.kinds = kinds;
    }

    public static FacialMakeupBean getJSonFromAsset(Context context) {
        Map<String, List<Map<String, String>>> kinds = null;
        try (Reader reader = new InputStreamReader(context.getAssets().open("beautyMakeup/makeup.json"), StandardCharsets.UTF_8)) {
            kinds = new Gson().fromJson(reader, new TypeToken<Map<String, List<Map<String, String>>>>() {
            }.getType());
        } catch (IOException | JsonParseException e) {
            // A missing asset or malformed JSON is swallowed here rather than thrown, so every
            // kind then yields only the "none" row.
            kinds = null;
        }
        // Gson's fromJson also gives null for an empty document, and this check covers that case
        // as well.
        return new FacialMakeupBean(kinds == null ? new HashMap<>() : kinds);
    }

    /** "No makeup" first, then the bundled makeups of this kind. */
    public List<MakeupTemplate> getTemplate(Context context, MakeupType type) {
        List<MakeupTemplate> templates = new ArrayList<>();
        templates.add(new MakeupTemplate(type, null, context.getString(R.string.adedit_makeup_none)));
        // A kind absent from the JSON gives null here, and the list then holds just "none".
        List<Map<String, String>> entries = kinds.get(type.mName);
        if (entries != null) {
            for (Map<String, String> entry : entries) {
                // For example, kind "lips" with entry name "red" gives the root
                // "beautyMakeup/lips/red".
                templates.add(new MakeupTemplate(type, "beautyMakeup/" + type.mName + "/" + entry.get("name"), entry.get("title")));
            }
        }
        return templates;
    }
}

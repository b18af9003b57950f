package com.cydelor.beautyedit.makeup;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A whole-face makeup: a folder whose config.json gives a colour per part ("lips": "#D0C0203A" ...).
 * A bundled one is an asset folder (makeup_v2/<name>), a downloaded one a folder on the device.
 */
public class MakeupTemplate {
    private final Context context;
    private final String path;

    public MakeupTemplate(Context context, String path) {
        this.context = context.getApplicationContext();
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return new File(path).getName();
    }

    /** The colours of its parts; null when the folder or its config can't be read. */
    public Map<String, String> getColours() {
        try (InputStream in = new File(path).isAbsolute() ? new FileInputStream(new File(path, "config.json"))
                : context.getAssets().open(path + "/config.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (IOException | JsonParseException e) {
            return null;
        }
    }

    public boolean isValid() {
        Map<String, String> colours = getColours();
        return colours != null && !colours.isEmpty();
    }
}

/*
 * Loads a filter's settings lazily, once per instance. Most getters call loadConfig first, and it
 * reads config.json under the instance lock to fill in the shader sources, strength, thumbnail
 * name, localised names and params. A name set through setName wins over the config's "name", and
 * getName falls back to the last segment of the folder path. The shader-pair constructor marks
 * itself as loaded, so it reads no file and every config value keeps its default. Equality
 * compares the root and both shader texts, but the hash uses the root only, so equal filters
 * always hash alike.
 */
package com.cydelor.mediabridgelib.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cydelor.resource.ConfigResource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A colour filter kept in a folder (see ConfigResource). Its config.json may name the shaders
 * ("vertex", "fragment": file names in the folder), the default strength ("percent", 0..1), a
 * thumbnail ("thumbnail") and the inputs of the shader ("params": objects with a "value"). A filter
 * may also be made straight from two shader sources.
 */
public class Filter extends ConfigResource {
    public static final String CONFIG = "config.json";
    /**
     * Strength used when the config has no "percent" or is never read.
     */
    public static final float DEFAULT_PERCENT = 0.7f;

    private final boolean needDecrypt;
    private boolean loaded;
    private String vertexShader;
    private String fragmentShader;
    private String thumbnailName;
    /**
     * Values from the config are taken as they are, with no clamping to 0..1.
     */
    private float percent = DEFAULT_PERCENT;
    private final List<JSONObject> params = new ArrayList<>();
    /**
     * Maps a language code to a name: a key "name_zh" is stored under "zh".
     */
    private final Map<String, String> localNames = new HashMap<>();
    private String name;
    private String parentName;
    private String parentNameZh;

    public Filter(Context context, String root) {
        this(context, root, false);
    }

    public Filter(Context context, String root, boolean needDecrypt) {
        super(context, root);
        this.needDecrypt = needDecrypt;
    }

    public Filter(Context context, String vertexShader, String fragmentShader) {
        super(context, "");
        this.needDecrypt = false;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        this.loaded = true;
    }

    @Override
    protected synchronized void loadConfig() {
        if (loaded) {
            return;
        }
        // Set before parsing, so a missing or malformed config is not read again on later calls.
        loaded = true;
        String cfg = loadStringFile(CONFIG);
        // With an empty or missing config, every field keeps its default and the load still counts
        // as done.
        if (TextUtils.isEmpty(cfg)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(cfg);
            if (json.has("vertex")) {
                // The config holds only file names; the shader text is read from the folder.
                vertexShader = loadStringFile(json.getString("vertex"));
            }
            if (json.has("fragment")) {
                fragmentShader = loadStringFile(json.getString("fragment"));
            }
            thumbnailName = json.optString("thumbnail", null);
            percent = (float) json.optDouble("percent", DEFAULT_PERCENT);
            // A name set through setName before the first load is kept; the config's name only
            // fills a gap.
            if (name == null && json.has("name")) {
                name = json.getString("name");
            }
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (key.startsWith("name_")) {
                    localNames.put(key.substring(5), json.getString(key));
                }
            }
            JSONArray list = json.optJSONArray("params");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    params.add(list.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            // A parse error keeps the fields filled before it. For example, if one "params" entry
            // is not an object, the shaders, strength and earlier params stay set.
            e.printStackTrace();
        }
    }

    public boolean isNeedDecrypt() {
        return needDecrypt;
    }

    /** The shown name; set by the category, else the folder's last part. */
    public String getName() {
        if (name != null) {
            return name;
        }
        loadConfig();
        // Checked again because loadConfig may have set name from the config.
        return name != null ? name : getEnglishName();
    }

    /** The name in this language ("name_<language>" of the config), else getName(). */
    public String getName(Locale locale) {
        loadConfig();
        // Matches on the language only, so en_US and en_GB both use "name_en".
        String local = localNames.get(locale.getLanguage());
        return local != null ? local : getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName(String name, String parentName) {
        this.name = name;
        this.parentName = parentName;
    }

    public void setName(String name, String parentName, String parentNameZh) {
        this.name = name;
        this.parentName = parentName;
        this.parentNameZh = parentNameZh;
    }

    /** The folder's last part, which does not change with the language. */
    public String getEnglishName() {
        // A root "filters/warm" gives "warm"; a root with no slash is returned whole.
        int slash = mRoot.lastIndexOf('/');
        return slash >= 0 ? mRoot.substring(slash + 1) : mRoot;
    }

    public String getParentName() {
        return parentName;
    }

    public String getParentNameZh() {
        return parentNameZh;
    }

    public float getPercent() {
        loadConfig();
        return percent;
    }

    public String getVertextShader() {
        loadConfig();
        return vertexShader;
    }

    public String getFragmentShader() {
        loadConfig();
        return fragmentShader;
    }

    public int getParamsCount() {
        loadConfig();
        return params.size();
    }

    public JSONObject getParam(int index) {
        loadConfig();
        return params.get(index);
    }

    public Bitmap getThumbnail() {
        loadConfig();
        // Falls back to thumbnail.png in the folder when the config names no thumbnail.
        return createBitmap(thumbnailName != null ? thumbnailName : "thumbnail.png");
    }

    @Override
    public boolean equals(Object o) {
        // The shader fields are read without loadConfig, so for folder filters the result can
        // change once either side has loaded.
        return o instanceof Filter && mRoot.equals(((Filter) o).mRoot)
                && TextUtils.equals(vertexShader, ((Filter) o).vertexShader)
                && TextUtils.equals(fragmentShader, ((Filter) o).fragmentShader);
    }

    @Override
    public int hashCode() {
        // Only the root is hashed, so filters that are equal under equals always share a hash.
        return mRoot.hashCode();
    }
}

/*
 * Picks the text for the device's default language out of a JSON object string keyed by language
 * code and falls back to the "en" entry. A string that does not parse as a JSON object is returned
 * unchanged.
 */
package com.cydelor.resource;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持本地化json的解析
 */
public class LocalizedJsonHelper {
    /**
     * 根据当前本地化语言找到对应的内容
     */
    public static String getLocalizedText(String value) {
        if (value == null) {
            return null;
        }
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObj == null) {
            return value;
        }
        Locale locale = Locale.getDefault();
        // Only the bare language code is looked up, so a key with a region such as "zh-CN" never
        // matches "zh" and falls through to "en".
        if (jsonObj.has(locale.getLanguage())) {
            try {
                return (String) jsonObj.get(locale.getLanguage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //返回英文
        try {
            return jsonObj.getString("en");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when the object has no "en" key, because getString throws in that case.
        return null;
    }
}

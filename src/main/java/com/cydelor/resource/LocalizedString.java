/*
 * Holds a JSON object of language-keyed texts and returns the one for a locale. The "en" and "cn"
 * fields are parsed once on first use. A Chinese-China locale gets the "cn" text, which falls back
 * to "en"; other locales get the value under their language code, and anything else falls back to
 * the English text.
 */
package com.cydelor.resource;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalizedString {
    private String json = "";

    private boolean parsed = false;

    private String englishText = null;
    private String chineseText = null;

    public LocalizedString(String json) {
        this.json = json;
    }


    private String getStringOrDefault(JSONObject o, String key, String defaultString) {
        try {
            return o.getString(key);
        } catch (JSONException e) {
            return defaultString;
        }
    }

    private void parseJson() {
        if (parsed) {
            return;
        }
        try {
            JSONObject o = new JSONObject(json);
            englishText = getStringOrDefault(o, "en", null);
            // A missing "cn" key takes the English value, which is itself null when "en" is
            // absent.
            chineseText = getStringOrDefault(o, "cn", englishText);
            // parsed is set only on success, so invalid JSON is parsed again on each call and both
            // texts stay null.
            parsed = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getText() {
        return getText(Locale.getDefault());
    }

    public String getLocaleKey(Locale locale) {
        Locale defaultLocalie = Locale.getDefault();
        // The language and the country both come from the given locale, e.g. a
        // Chinese locale with country CN gives "ZH_CN".
        return locale.getLanguage().toUpperCase(defaultLocalie) + "_" + locale.getCountry().toUpperCase(defaultLocalie);
    }

    public String getText(java.util.Locale locale) {
        parseJson();
        if ("ZH_CN".equals(getLocaleKey(locale))) {
            return chineseText;
        }
        try {
            // Re-parsed on every non-Chinese call. For example, locale ja with a "ja" key returns
            // that value, while zh_TW reaches here and needs a "zh" key.
            JSONObject o = new JSONObject(json);
            if (o.has(locale.getLanguage())) {
                return (String) o.get(locale.getLanguage());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return englishText;
    }
}

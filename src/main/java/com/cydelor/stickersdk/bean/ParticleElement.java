/*
 * Parses particle sticker elements from the "elements_particle" JSON array into ParticleElement
 * objects. Each element's type picks which keys are read. Type 2 takes anchors and an offset from
 * the "ulsee" or "legacy" entries, depending on DetectConfig. Types 3 and 4 take a "localCord"
 * offset, and type 4 also resolves its linkage name to an index in the caller's ConfigStore array.
 * Offsets use the same "{x, y}" text form as the sizes in Element3D.
 */
package com.cydelor.stickersdk.bean;

import android.text.TextUtils;

import com.cydelor.stickersdk.util.detect.DetectConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParticleElement {
    public String name;
    public int type;
    public int[] anchors;
    public float[] offset;
    /**
     * Index into the ConfigStore array passed to parseElements. It stays -1 when no store name
     * matches the linkage.
     */
    public int linkIndex = -1;
    public String linkage;

    /**
     * Returns null for a null or empty array. getInt throws JSONException for an entry that is not
     * a number.
     */
    private static int[] parseIntArray(JSONArray arr) throws JSONException {
        int[] result = null;
        if (arr != null && arr.length() > 0) {
            result = new int[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                result[i] = arr.getInt(i);
            }
        }
        return result;
    }

    /**
     * Same "{x, y}" parsing as Element3D.parseSize but with floats, so "{0.5, -12}" gives [0.5,
     * -12.0]. Returns null for empty text or text with no comma.
     */
    private static float[] parseOffset(String offsetStr) {
        float[] result = new float[2];
        if (TextUtils.isEmpty(offsetStr)) return null;
        String[] array = offsetStr.split(",");
        if (array != null && array.length > 1) {
            String x = array[0];
            String y = array[1];
            int xIndex = x.indexOf("{");
            x = x.substring(xIndex + 1);
            result[0] = Float.valueOf(x.trim());

            int yIndex = y.indexOf("}");
            y = y.substring(0, yIndex);
            result[1] = Float.valueOf(y.trim());
        } else {
            result = null;
        }
        return result;
    }

    public boolean isTypeOne() {
        return type == 1;
    }

    public ParticleElement[] parseElements(String json, ConfigStore[] configStores) throws JSONException {
        JSONObject root = new JSONObject(json);
        if (root.has("elements_particle")) {
            JSONArray elements = root.getJSONArray("elements_particle");
            if (elements != null && elements.length() > 0) {
                // One slot per array entry. Non-object entries leave their slot null, and entries
                // of other types keep only name and type.
                ParticleElement[] result = new ParticleElement[elements.length()];
                for (int eleIndex = 0; eleIndex < elements.length(); eleIndex++) {
                    JSONObject obj = elements.optJSONObject(eleIndex);
                    if (obj != null) {
                        result[eleIndex] = new ParticleElement();
                        result[eleIndex].name = obj.optString("name");
                        result[eleIndex].type = obj.optInt("type");

                        if (result[eleIndex].type == 2) {
                            // getJSONObject throws JSONException when "anchors" or "offset" is
                            // absent, which ends the whole parse with an exception.
                            JSONObject anchorJson = obj.getJSONObject("anchors");
                            JSONObject offsetJson = obj.getJSONObject("offset");
                            if (DetectConfig.isUlseeEnabled()) {
                                result[eleIndex].anchors = parseIntArray(anchorJson.getJSONArray("ulsee"));
                                result[eleIndex].offset = parseOffset(offsetJson.getString("ulsee"));
                            } else {
                                result[eleIndex].anchors = parseIntArray(anchorJson.getJSONArray("legacy"));
                                result[eleIndex].offset = parseOffset(offsetJson.getString("legacy"));
                            }
                        } else if (result[eleIndex].type == 3) {
                            JSONObject offsetJson = obj.getJSONObject("offset");
                            result[eleIndex].offset = parseOffset(offsetJson.getString("localCord"));
                        } else if (result[eleIndex].type == 4) {
                            JSONObject offsetJson = obj.getJSONObject("offset");
                            result[eleIndex].offset = parseOffset(offsetJson.getString("localCord"));
                            result[eleIndex].linkage = obj.getString("linkage");
                            //find link
                            if (configStores != null && configStores.length > 0) {
                                // The first match wins, so with stores named "a", "b", "a" and
                                // linkage "a" the index is 0.
                                for (int i = 0, len = configStores.length; i < len; ++i) {
                                    if (configStores[i].name.equals(result[eleIndex].linkage)) {
                                        result[eleIndex].linkIndex = i;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                return result;
            }
        }
        // Reached when the key is missing or the array is empty.
        return null;
    }
}

/*
 * Reads 3D sticker element entries from a JSON string that holds an "elements_3d" array, and
 * parses "{x, y}" size strings into two ints. parseElements3D walks the array and hands each type
 * 2 object to parseElement.
 */
package com.cydelor.stickersdk.bean;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Element3D {
    /**
     * 解析json
     */
    private static Element3D parseElement(JSONObject object) {
        Element3D element3D = new Element3D();
        int type = object.optInt("type");
        String name = object.optString("name");
        int[] size = parseSize(object.optString("size"));
        int templeLength = object.optInt("templeLength");
        return element3D;
    }

    /**
     * Splits on commas and strips the brace from each part, so "{720, 1280}" gives [720, 1280].
     * Returns null for an empty string or one with no comma. A second part without "}" throws
     * StringIndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
     */
    public static int[] parseSize(String sizeStr) {
        int[] result = new int[2];
        if (TextUtils.isEmpty(sizeStr)) return null;

        String[] array = sizeStr.split(",");
        if (array != null && array.length > 1) {
            String x = array[0];
            String y = array[1];
            int xIndex = x.indexOf("{");
            x = x.substring(xIndex + 1);
            result[0] = Integer.valueOf(x.trim());

            int yIndex = y.indexOf("}");
            y = y.substring(0, yIndex);
            result[1] = Integer.valueOf(y.trim());
        } else {
            result = null;
        }
        return result;
    }

    public Element3D[] parseElements3D(String json) throws JSONException {
        Element3D[] result = null;
        JSONObject root = new JSONObject(json);
        JSONArray elements = root.optJSONArray("elements_3d");
        if (elements != null && elements.length() > 0) {
            // The array is sized to the whole JSON array, so slots for non-object entries or
            // entries whose type is not 2 stay null.
            result = new Element3D[elements.length()];
            for (int eleIndex = 0; eleIndex < elements.length(); eleIndex++) {
                JSONObject obj = elements.optJSONObject(eleIndex);
                if (obj == null) continue;
                int type = obj.optInt("type");
                if (type == 2) {
                    result[eleIndex] = parseElement(obj);
                }
            }
        }
        return result;
    }
}

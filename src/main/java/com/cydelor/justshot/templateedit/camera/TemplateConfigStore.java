/*
 * Saves and checks string values per template field in the "snap_config" MMKV store, under keys
 * prefixed "template_sp_key_".
 */
package com.cydelor.justshot.templateedit.camera;

import android.text.TextUtils;

import com.cydelor.util.MMKVHelper;

/**
 * @descri 本地储存辅助类
 * @packgename com.cydelor.justshot.templateedit.camera
 */
public final class TemplateConfigStore {
    private static final String PREFIX = "template_sp_key_";

    private static final String SP_NAME = "snap_config";

    /**
     * True only when both arguments are non-empty and the stored value is a String equal to
     * perValue. A missing key reads as "" and so never matches.
     */
    public static boolean isSavedValue(String filedKey, String perValue) {
        if (TextUtils.isEmpty(perValue) || TextUtils.isEmpty(filedKey)) {
            return false;
        }
        final Object value = MMKVHelper.INSTANCE.decodeValue(PREFIX + filedKey, "", SP_NAME);
        if (value instanceof String) {
            return TextUtils.equals(perValue, (String) value);
        }
        return false;
    }

    public static void saveTemplateValue(String fieldKey, String fieldValue) {
        // Empty keys or values are never written, which matches isSavedValue answering false for
        // empty input.
        if (TextUtils.isEmpty(fieldValue) || TextUtils.isEmpty(fieldKey)) {
            return;
        }
        MMKVHelper.INSTANCE.encodeValue(PREFIX + fieldKey, fieldValue, SP_NAME);
    }
}

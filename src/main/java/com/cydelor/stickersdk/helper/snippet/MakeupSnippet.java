/*
 * Applies makeup to the engine's MakeupParam, keyed by integer type. It can load from a
 * directory's Config JSON, whose item type names map to indices; restore a saved MakeupParam type
 * by type; or clear everything. hasMakeupPath reads back whether a type currently has a usable
 * path.
 */
package com.cydelor.stickersdk.helper.snippet;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cydelor.core.AppContextProvider;
import com.cydelor.render.param.MakeupParam;
import com.cydelor.render.renderview.UFRenderView;
import com.cydelor.stickersdk.bean.MakeupConfig;
import com.cydelor.stickersdk.util.FileReader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class MakeupSnippet extends EffectSnippet<MakeupParam> {
    private static final String TAG = "i";

    /**
     * Maps a Config type name to the integer type used in MakeupParam.
     */
    private static final Map<String, Integer> typeIndexMap = new HashMap<>();
    /**
     * Lists the types restoreMakeup handles, in the order it applies them: lips, eyebrow, blush,
     * eyeLight, eyeShadow, nose. Types 6 to 9 are not restored.
     */
    private static final int[] restoreOrder;

    private Gson gson;

    static {
        typeIndexMap.put("lips", 0);
        typeIndexMap.put("eyebrow", 1);
        typeIndexMap.put("blush", 2);
        typeIndexMap.put("nose", 3);
        typeIndexMap.put("eyeShadow", 4);
        typeIndexMap.put("eyeLight", 5);
        typeIndexMap.put("eyeLash", 6);
        typeIndexMap.put("pupil", 7);
        typeIndexMap.put("pupilMask", 8);
        typeIndexMap.put("pupilReflect", 9);

        // 叠加顺序
        restoreOrder = new int[]{0, 1, 2, 5, 4, 3};
    }

    public MakeupSnippet(UFRenderView view) {
        super(view, 0x2020);
    }

    /**
     * Returns null for an empty dir or an empty Config file; the Gson instance is created on first
     * use.
     */
    private MakeupConfig parseConfig(String dir) {
        if (!TextUtils.isEmpty(dir)) {
            if (gson == null) {
                gson = new Gson();
            }
            String content = FileReader.readString(AppContextProvider.getContext(), dir + File.separator + "Config", true);
            if (!TextUtils.isEmpty(content)) {
                return gson.fromJson(content, MakeupConfig.class);
            }
        }
        return null;
    }

    public boolean hasMakeupPath(int type) {
        MakeupParam.MakeupInfo info = null;
        // The first item with a matching type decides, and a path equal to the text "null" counts
        // as unset.
        for (MakeupParam.MakeupInfo i: param.getItems()) {
            if (i.type == type) {
                info = i;
                break;
            }
        }
        if (info == null) {
            return false;
        }
        return !TextUtils.isEmpty(info.path) && !"null".equals(info.path);
    }

    public void clearMakeup() {
        // Drops all items and sets isResUpdate, so the engine reloads with no makeup.
        param.getItems().clear();
        param.isResUpdate = true;
        applyParam();
    }

    /*=======Advanced API======*/

    public void restoreMakeup(MakeupParam param) {
        // The argument shadows the field: items are read from the argument and written into
        // this.param. A default argument changes nothing.
        if (!param.isDefault()) {
            // Each type in restoreOrder takes the first matching item and is committed on its own.
            // A type missing from the argument is skipped and keeps its current value.
            for (int index : restoreOrder) {
                MakeupParam.MakeupInfo info = null;
                for (MakeupParam.MakeupInfo i: param.getItems()) {
                    Log.d(TAG, "info type: " + i.type);
                    if (i.type == index) {
                        info = i;
                        break;
                    }
                }
                if (info == null) {
                    continue;
                }
                this.param.setPath(info.type, info.path);
                this.param.setRatio(info.type, info.ratio);
                applyParam();
                Log.d(TAG, "Restore. type=" + info.type + ", path=" + info.path + ", rect=" + info.rect + ",ratio=" + info.ratio);
            }
        }
    }

    public void loadMakeup(String dir) {
        MakeupConfig config = parseConfig(dir);
        if (config != null) {
            // Clearing first ensures that types the new Config does not name do not keep a
            // previous look.
            clearMakeup();
            for (MakeupConfig.MakeupItem item: config.getItems()) {
                // Each item's type name becomes its index and its file path is resolved under dir.
                // All items are committed with one applyParam after the loop.
                int index = typeIndexMap.get(item.getType());
                String path = dir + File.separator + item.getPath();
                param.setPath(index, path);
                param.setRatio(index, item.getRatio().intValue());
                param.isEncrypt = true;
            }
            applyParam();
        }
    }
}

/*
 * Loads a sticker group preset from a directory's Config JSON and spreads it over the snippets
 * from a SnippetProvider. It applies sticker, filter, makeup, beauty and background values, face
 * aging, voice effect, music and prompts, in that order. Before the first load it snapshots the
 * current beauty and adjust values. clear() undoes the group by resetting the snippets,
 * re-applying the user's filter and the snapshots, and stopping the group's music. Music and sound
 * effects go through the PlayControl, which must be set before load for them to start, and prompts
 * reach the PromptListener through the sticker callback.
 */
package com.cydelor.stickersdk.helper.snippet;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.cydelor.core.AppContextProvider;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.render.param.AdjustParam;
import com.cydelor.render.param.BackgroundParam;
import com.cydelor.render.param.BeautyParam;
import com.cydelor.render.sticker.StickerInfo;
import com.cydelor.stickersdk.bean.GroupConfig;
import com.cydelor.stickersdk.bean.StickerPrompt;
import com.cydelor.stickersdk.util.AssetReader;
import com.cydelor.stickersdk.util.FileReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class StickerGroupLoader {
    private static final String TAG = "h";

    private SnippetProvider provider;
    private PlayControl playControl;
    private PromptListener promptListener;
    private Gson gson = new Gson();

    /**
     * Music path from the last group load, reused for pause, resume and stop. It stays empty until
     * a group has music.
     */
    private String musicPath = "";
    /**
     * Directory of the loaded group; a null or empty value makes clear() a no-op.
     */
    private String stickerDir = null;
    /**
     * Beauty and adjust values captured before a group changed them; null means no snapshot is
     * held.
     */
    private BeautyParam beautyParams = null;
    private AdjustParam adjustParams = null;

    public StickerGroupLoader(SnippetProvider provider) {
        this.provider = provider;
    }

    private void loadGroup(String path) {
        String dir = AssetReader.resolveStickerPath(path);
        // Stored before the checks below, so even a skipped load leaves clear() able to run its
        // reset.
        stickerDir = dir;
        if (TextUtils.equals(stickerDir, "sticker/-1000.bundle")) {
            Log.e(TAG, "empty sticker dir.");
            return;
        }
        GroupConfig config = parseConfig(stickerDir);
        if (config == null) {
            Log.e(TAG, "group scene parse error.");
            return;
        }

        // Config getters that return null still concatenate to paths ending in "null". applyFilter
        // rejects these by that suffix, and applyMusic by requiring ".m4a".
        String separator = File.separator;
        this.applyStickerPath(stickerDir + separator + config.getSticker());
        this.applyFilter(stickerDir + separator + config.getFilter());
        this.applyMakeup(stickerDir + separator + config.getMakeup());
        this.applyGroupParams(config.getParams());
        this.applyFaceAging(stickerDir + separator + config.getFaceAging());
        this.applyVoiceEffect(config.getVoiceEffect());
        this.applyMusic(stickerDir + separator + config.getMusic());
        this.applyPrompts(config.getPrompts());
    }

    private GroupConfig parseConfig(String dir) {
        // Returns null when the file reads as empty; otherwise the content is parsed with Gson
        // into a GroupConfig.
        String path = dir + File.separator + "Config";
        Log.d(TAG, "group scene config path: " + path);

        String content = FileReader.readString(AppContextProvider.getContext(), path, true);
        Log.d(TAG, "file content: " + content);
        GroupConfig config = null;
        if (!TextUtils.isEmpty(content)) {
            config = gson.fromJson(content, GroupConfig.class);
        }
        return config;
    }

    private void applyStickerPath(String path) {
        Log.d(TAG, "sticker path: " + path);
        if (isNotNull(provider)) {
            StickerSnippet sticker = provider.getSticker();
            if (isNotNull(sticker)) {
                sticker.setStickerPath(path);
            }
        }
    }

    private void applyFilter(String path) {
        Log.d(TAG, "filter path: " + path);
        if (isNotNull(provider) && !TextUtils.isEmpty(path) && !path.endsWith("null")) {
            FilterSnippet filter = provider.getFilter();
            if (isNotNull(filter)) {
                // single is true, so FilterSnippet keeps the user's filter as current. Group
                // filters are always set at strength 0.3.
                filter.setFilter(new Filter(AppContextProvider.getContext(), path), 0.3f, true);
            }
        }
    }

    private void applyMakeup(String path) {
        Log.d(TAG, "makeup path: " + path);
        if (isNotNull(provider)) {
            MakeupSnippet makeup = provider.getMakeup();
            if (isNotNull(makeup)) {
                makeup.loadMakeup(path);
            }
        }
    }

    private void applyGroupParams(GroupConfig.ParamConfig config) {
        // Snapshots are taken only while null, so loading one group over another keeps the values
        // from before the first group until clear() restores and drops them. Beauty keeps values 0
        // and 1; adjust keeps 0 to 8.
        if (isNotNull(provider)) {
            // 只需要执行一次
            if (beautyParams == null) {
                beautyParams = new BeautyParam();
                beautyParams.setValue(0, provider.getBeauty().getBeautyParam().getValue(0));
                beautyParams.setValue(1, provider.getBeauty().getBeautyParam().getValue(1));
            }

            if (adjustParams == null) {
                adjustParams = new AdjustParam();
                // 增加调整
                adjustParams.setValue(2, provider.getBeauty().getAdjustParam().getValue(2));
                adjustParams.setValue(3, provider.getBeauty().getAdjustParam().getValue(3));
                adjustParams.setValue(0, provider.getBeauty().getAdjustParam().getValue(0));
                adjustParams.setValue(1, provider.getBeauty().getAdjustParam().getValue(1));
                adjustParams.setValue(6, provider.getBeauty().getAdjustParam().getValue(6));
                adjustParams.setValue(7, provider.getBeauty().getAdjustParam().getValue(7));
                adjustParams.setValue(4, provider.getBeauty().getAdjustParam().getValue(4));
                adjustParams.setValue(5, provider.getBeauty().getAdjustParam().getValue(5));
                adjustParams.setValue(8, provider.getBeauty().getAdjustParam().getValue(8));
            }

            // A zero strength in the config is not set, so the new BeautyParam's own value for
            // that slot is applied instead.
            if (isNotNull(config)) {
                BeautyParam beauty = new BeautyParam();
                if (config.getSmoothStrength() != 0) beauty.setValue(0, config.getSmoothStrength());
                if (config.getWhiteStrength() != 0) beauty.setValue(1, config.getWhiteStrength());
                provider.getBeauty().applyBeauty(beauty);
            }

            // Background fields are copied as they are, with no zero checks.
            if (isNotNull(config)) {
                BackgroundParam background = new BackgroundParam();
                background.setType(config.getBgType());
                background.setPath(config.getBgPath());
                background.setColor(config.getBgColor());
                background.setBlur(config.getBgBlur());
                provider.getBackground().applyBackground(background);
            }
        }
    }

    private void applyFaceAging(String path) {
        Log.d(TAG, "face aging path: " + path);
        if (isNotNull(provider)) {
            FaceAgingSnippet faceAging = provider.getFaceAging();
            if (isNotNull(faceAging)) {
                faceAging.load(path);
            }
        }
    }

    private void applyVoiceEffect(int type) {
        Log.d(TAG, "voice effect type: " + type);
        // Only positive types start a sound effect, and the sticker's own sound effect is stopped
        // first.
        if (isNotNull(provider) && type > 0) {
            StickerSnippet sticker = provider.getSticker();
            if (isNotNull(sticker) && isNotNull(playControl)) {
                sticker.stopSoundEffect();
                playControl.initSoundEffect(type);
            }
        }
    }

    private void applyMusic(String path) {
        Log.d(TAG, "music path: " + path);
        // Only a path ending in .m4a counts as music. The sticker's own music is stopped and the
        // path is kept for later commands. Command 1 then either starts this same track or plays
        // it.
        if (isNotNull(provider) && path.endsWith(".m4a")) {
            Log.d(TAG, "group scene handle music !!!");
            StickerSnippet sticker = provider.getSticker();
            if (isNotNull(sticker) && isNotNull(playControl))  {
                sticker.stopMusic();
                musicPath = path;
                playControl.controlMusic(path, 1, true);
            }
        }
    }

    private void applyPrompts(Object prompts) {
        if (isNotNull(prompts) && isNotNull(provider)) {
            StickerSnippet sticker = provider.getSticker();
            if (isNotNull(sticker)) {
                // Prompts are parsed once per load, and every callback reuses the same
                // StickerPrompt, overwriting its tip fields. This replaces any callback set
                // earlier through setStickerCallback.
                StickerPrompt p = parsePrompts(prompts);
                sticker.setStickerCallback(info -> {
                    fillPrompts(p, info);
                });
            }
        }
    }

    private void fillPrompts(StickerPrompt p, StickerInfo info) {
        // The listener is read at callback time, so it may be set after load; without one the
        // callback does nothing.
        if (isNotNull(promptListener)) {
            p.tipText = info.tipText;
            p.tipIcon = info.tipIcon;
            p.tipDuration = info.tipDuration;
            p.extraTipText = info.extraTipText;
            p.extraTipIcon = info.extraTipIcon;
            p.extraTipDuration = info.extraTipDuration;
            promptListener.onPrompts(p);
        }
    }

    /**
     * Gson turns an untyped JSON object into a LinkedTreeMap with numbers as Double, and an array
     * into an ArrayList. In map form a flag is true only when its value equals 1; for example
     * {"needFace":1,"preferBlink":0} sets just needFace. In array form each listed name sets its
     * flag and unknown names are ignored. Any other value leaves every flag at its default.
     */
    private StickerPrompt parsePrompts(Object object) {
        StickerPrompt config = new StickerPrompt();
        if (object instanceof Map) {
            Log.e(TAG, "prompts is map");
            LinkedTreeMap map = (LinkedTreeMap) object;
            // 每个提示项独立解析
            if (map.containsKey("needFace")) {
                config.needFace = (double) map.get("needFace") == 1;
            }
            if (map.containsKey("preferFrontCam")) {
                config.preferFrontCam = (double) map.get("preferFrontCam") == 1;
            }
            if (map.containsKey("preferBackCam")) {
                config.preferBackCam = (double) map.get("preferBackCam") == 1;
            }
            if (map.containsKey("preferLandscape")) {
                config.preferLandscape = (double) map.get("preferLandscape") == 1;
            }
            if (map.containsKey("preferPortrait")) {
                config.preferPortrait = (double) map.get("preferPortrait") == 1;
            }
            if (map.containsKey("preferMouthOpen")) {
                config.preferMouthOpen = (double) map.get("preferMouthOpen") == 1;
            }
            if (map.containsKey("preferVideo")) {
                config.preferVideo = (double) map.get("preferVideo") == 1;
            }
            if (map.containsKey("preferBlink")) {
                config.preferBlink = (double) map.get("preferBlink") == 1;
            }
        } else if (object instanceof ArrayList) {
            Log.e(TAG, "prompts is array");
            ArrayList array = (ArrayList) object;
            for (Object o: array) {
                switch ((String) o) {
                    case "needFace":
                        config.needFace = true;
                        break;
                    case "preferFrontCam":
                        config.preferFrontCam = true;
                        break;
                    case "preferBackCam":
                        config.preferBackCam = true;
                        break;
                    case "preferLandscape":
                        config.preferLandscape = true;
                        break;
                    case "preferPortrait":
                        config.preferPortrait = true;
                        break;
                    case "preferMouthOpen":
                        config.preferMouthOpen = true;
                        break;
                    case "preferVideo":
                        config.preferVideo = true;
                        break;
                    case "preferBlink":
                        config.preferBlink = true;
                        break;
                }
            }
        }
        return config;
    }

    public void clear() {
        // If nothing has been loaded since the last clear, there is nothing to undo.
        if (TextUtils.isEmpty(stickerDir)) {
            return;
        }
        if (isNotNull(provider)) {
            provider.getSticker().clear();
            // Resets to the origin filter, then re-applies the user's current filter, if any, at
            // the param's last strength. That strength is 0.3 when a group filter was the last one
            // set.
            provider.getFilter().resetFilter();
            Filter filter = provider.getFilter().getFilter();
            float strength = provider.getFilter().getStrength();
            if (filter != null) {
                provider.getFilter().setFilter(filter, strength, true);
            }
            provider.getMakeup().clearMakeup();
            provider.getBackground().reset();
            provider.getFaceAging().reset();
            provider.getBeauty().reset();
            // Restoring the snapshots after the beauty reset brings back the pre-group values.
            // Nulling them lets the next load take a fresh snapshot.
            if (beautyParams != null) {
                provider.getBeauty().applyBeauty(beautyParams);
                beautyParams = null;
            }
            if (adjustParams != null) {
                provider.getBeauty().applyAdjust(adjustParams);
                adjustParams = null;
            }
        }
        if (isNotNull(playControl)) {
            // Command 6 stops playback, and the stored path is then forgotten.
            playControl.controlMusic(musicPath, 6, true);
            musicPath = "";
        }
        stickerDir = null;
    }

    /**
     * Stop, pause and resume send commands 6, 4 and 3 with the stored path.
     */
    public void stopMusic() {
        if (isNotNull(playControl)) {
            playControl.controlMusic(musicPath, 6, true);
        }
    }

    public void pauseMusic() {
        if (isNotNull(playControl)) {
            playControl.controlMusic(musicPath, 4, true);
        }
    }

    public void resumeMusic() {
        if (isNotNull(playControl)) {
            playControl.controlMusic(musicPath, 3, true);
        }
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    public void setPromptListener(PromptListener l) {
        this.promptListener = l;
    }

    public interface PromptListener {
        void onPrompts(StickerPrompt prompts);
    }

    public void setPlayControl(PlayControl control) {
        playControl = control;
    }

    /**
     * A new load does not clear the previous group first; only the snapshots stay from before the
     * first load.
     */
    public void load(String path) {
        loadGroup(path);
    }
}

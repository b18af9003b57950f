/*
 * Wires one render view's effect snippets (makeup, beauty, filter, LUT, sticker, face aging,
 * background) into a single facade and into a sticker group loader that reads combined presets.
 * The constructor installs a filter resource provider built from an asset JSON map and creates
 * each snippet on the same view. It then hands the loader a provider that returns these same
 * instances, so group loads and the direct setters here change shared state. Music and
 * sound-effect requests from the sticker snippet and the loader come back through controlMusic and
 * initSoundEffect, which drive the PlayerController singleton and the SoundEffect engine.
 */
package com.cydelor.stickersdk.helper;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.JsonParser;
import com.cydelor.core.AppContextProvider;
import com.cydelor.core.EffectConfig;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.render.param.BackgroundParam;
import com.cydelor.render.param.BeautyParam;
import com.cydelor.render.provider.impl.FilterResProvider;
import com.cydelor.render.renderview.UFRenderView;
import com.cydelor.stickersdk.bean.FilterItem;
import com.cydelor.stickersdk.helper.snippet.BackgroundSnippet;
import com.cydelor.stickersdk.helper.snippet.BeautySnippet;
import com.cydelor.stickersdk.helper.snippet.FaceAgingSnippet;
import com.cydelor.stickersdk.helper.snippet.FilterSnippet;
import com.cydelor.stickersdk.helper.snippet.LutSnippet;
import com.cydelor.stickersdk.helper.snippet.MakeupSnippet;
import com.cydelor.stickersdk.helper.snippet.PlayControl;
import com.cydelor.stickersdk.helper.snippet.SnippetProvider;
import com.cydelor.stickersdk.helper.snippet.StickerGroupLoader;
import com.cydelor.stickersdk.helper.snippet.StickerSnippet;
import com.cydelor.stickersdk.player.PlayerController;
import com.cydelor.stickersdk.soundeffect.SoundEffect;
import com.cydelor.stickersdk.util.FileReader;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class EffectController implements PlayControl {
    private final MakeupSnippet makeup;
    private final BeautySnippet beauty;
    private final FilterSnippet filter;
    private final LutSnippet lut;
    private final StickerSnippet sticker;
    private final FaceAgingSnippet faceAging;
    private final BackgroundSnippet background;

    /**
     * Gets this controller as its PlayControl; release() and the pause, resume and stop methods
     * below all go through it.
     */
    private StickerGroupLoader stickerLoader;
    private final SoundEffect soundEffect = new SoundEffect();

    public EffectController(UFRenderView view) {
        // 设置滤镜资源
        FilterResProvider provider = createFilterProvider();
        // The filter provider is set on the engine before any snippet registers its effect, and
        // refresh is called only after every snippet exists.
        view.getEngine().setFilterProvider(provider);
        // 控制器初始化
        makeup = new MakeupSnippet(view);
        beauty = new BeautySnippet(view);
        filter = new FilterSnippet(view);
        lut = new LutSnippet(view);
        sticker = new StickerSnippet(view);
        // Sticker music and sound-effect requests are routed back to controlMusic and
        // initSoundEffect on this object.
        sticker.setPlayControl(this);
        faceAging = new FaceAgingSnippet(view);
        background = new BackgroundSnippet(view);
        // 贴纸组控制器
        stickerLoader = new StickerGroupLoader(new SnippetProvider() {
            @Override
            public BackgroundSnippet getBackground() {
                return background;
            }

            @Override
            public BeautySnippet getBeauty() {
                return beauty;
            }

            @Override
            public MakeupSnippet getMakeup() {
                return makeup;
            }

            @Override
            public FaceAgingSnippet getFaceAging() {
                return faceAging;
            }

            @Override
            public FilterSnippet getFilter() {
                return filter;
            }

            @Override
            public StickerSnippet getSticker() {
                return sticker;
            }
        });
        stickerLoader.setPlayControl(this);
        view.getEngine().refresh();
    }

    public void loadSticker(String path) {
        stickerLoader.load(path);
    }

    public void setStickerPath(String path) {
        sticker.setStickerPath(path);
    }

    @Override
    public void initSoundEffect(int type) {
        soundEffect.initEngine(type);
    }

    @Override
    public void controlMusic(String path, int type, boolean isVoice) {
        // Only command 1 uses path and isVoice. Commands 2 to 6 each map onto one PlayerController
        // call, and any other value does nothing.
        switch (type) {
            case 1:
                // If the requested path is the one already loaded and it is not playing, playback
                // starts on it instead of reloading. For example, a paused "a.m4a" asked for again
                // starts, while "b.m4a" or an empty current path goes to play.
                if (!TextUtils.isEmpty(PlayerController.getInstance().getMusicPath())
                        && TextUtils.equals(path, PlayerController.getInstance().getMusicPath())
                        && !PlayerController.getInstance().isPlaying()) {
                    PlayerController.getInstance().start();
                } else {
                    PlayerController.getInstance().play(path, isVoice);
                }
                break;
            case 2:
                PlayerController.getInstance().restart();
                break;
            case 3:
                PlayerController.getInstance().resume();
                break;
            case 4:
                PlayerController.getInstance().pause();
                break;
            case 5:
                PlayerController.getInstance().start();
                break;
            case 6:
                PlayerController.getInstance().stop();
                break;
        }
    }

    public void release() {
        // Undoes a whole loaded group: it restores the beauty, adjust and filter choices held
        // before the load and stops the group's music. It does nothing if no group was loaded.
        stickerLoader.clear();
    }

    public void clearSticker() {
        // Clears only the sticker layer; filter, makeup, beauty and music set by a group stay in
        // place.
        sticker.clear();
    }

    public Filter getFilter() {
        return filter.getFilter();
    }

    public FilterResProvider createFilterProvider() {
        String filterRoot = "filter";
        String filterConfig = "filtermap.json";
        // Each entry maps its name to its path and its position in the list. A repeated name keeps
        // the last entry's path and index, and a missing or empty list yields a provider with an
        // empty map.
        List<FilterItem> datas = JsonParser.fromJsonList(FileReader.readString(AppContextProvider.getContext(), filterRoot + File.separator + filterConfig, true), FilterItem.class);
        HashMap<String, Pair<String, Integer>> filterPaths = new HashMap<>();
        if (!CollectionUtils.isEmpty(datas)) {
            for (int i = 0; i < datas.size(); i++) {
                filterPaths.put(datas.get(i).getName(), new Pair<>(datas.get(i).getPath(), i));
            }
        }
        return new FilterResProvider(AppContextProvider.getContext(), filterPaths);
    }

    public SoundEffect getSoundEffect() {
        return soundEffect;
    }

    public boolean isStickerPlaying(int type) {
        // Answers from the makeup param: true when an item of this type has a path that is neither
        // empty nor the text "null".
        return makeup.hasMakeupPath(type);
    }

    /**
     * These three forward the music path stored by the last group load to controlMusic with
     * commands 4, 3 and 6.
     */
    public void pauseSticker() {
        stickerLoader.pauseMusic();
    }

    public void resumeSticker() {
        stickerLoader.resumeMusic();
    }

    public void stopSticker() {
        stickerLoader.stopMusic();
    }

    public void setPlaybackSpeed(float speed) {
        // Acts on the shared PlayerController, so it affects whatever music is loaded, not only a
        // sticker's.
        PlayerController.getInstance().setSpeed(speed);
    }

    public void setFaceAging(float value) {
        faceAging.setStrength(value);
    }

    /**
     * 应用美颜配置
     *
     * @param config 美颜配置
     */
    public void applyConfig(EffectConfig config) {
        // A null config changes nothing. Otherwise beauty, adjust and makeup are applied in that
        // order, with makeup applied type by type through restoreMakeup.
        if (config == null) {
            return;
        }
        // 美颜
        beauty.applyBeauty(config.getBeautyParam());
        // 调整
        beauty.applyAdjust(config.getAdjustParam());
        // 妆容
        makeup.restoreMakeup(config.getMakeupParam());
    }

    /**
     * 设置 PromptListener
     */
    public void setPromptListener(StickerGroupLoader.PromptListener l) {
        stickerLoader.setPromptListener(l);
    }

    public void setStickerCallback(StickerSnippet.StickerCallback callback) {
        sticker.setStickerCallback(callback);
    }

    public void applyBeauty(BeautyParam beauty) {
        this.beauty.applyBeauty(beauty);
    }

    public void applyBackground(BackgroundParam background) {
        this.background.applyBackground(background);
    }

    // 设置滤镜
    public void setFilter(Filter filer, float strength) {
        // single is false, so this filter becomes the current filter, which
        // StickerGroupLoader.clear re-applies after a group is removed.
        filter.setFilter(filer, strength, false);
    }

    public void setFilterStrength(float strength) {
        // FilterSnippet drops this call until some filter path has been set.
        filter.setStrength(strength);
    }
}

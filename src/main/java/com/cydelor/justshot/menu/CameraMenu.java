/*
 * Finds every panel by id once inflation ends and forwards user actions to the single
 * CameraMenuListener that the host sets. Panels open through postMessage(), which first closes all
 * of them so that only one is ever visible, and back closes them through consumeBackPressed(). The
 * capture style decides whether the record button takes a photo or toggles recording. The host
 * should call setCameraMenuListener before the first tap, then initMenu and initBeautyMenu, and
 * drop the listener in onDestroy.
 */
package com.cydelor.justshot.menu;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydelor.justshot.bean.SpecialSticker;
import com.cydelor.justshot.menu.widget.StickerCache;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.provider.AppContext;
import com.cydelor.shop.server.response.Scene;
import com.cydelor.shop.server.response.Sticker;
import com.lanrovo.render.engine.filter.FilterFactory;

import java.util.ArrayList;
import java.util.List;

import sweetsnap.lite.snapchat.R;

/**
 * Everything drawn over the camera preview: the top bar, the bottom menu with the shutter, and
 * the sticker, filter and beauty panels that the bottom menu opens (one at a time).
 */
public class CameraMenu extends FrameLayout {
    /** Opens the sticker panel. */
    public static final int MSG_SHOW_STICKER = 4354;
    /** Opens the beauty panel. */
    public static final int MSG_SHOW_BEAUTY = 4355;
    /** Opens the filter panel. */
    public static final int MSG_SHOW_FILTER = 4359;

    /**
     * The host camera screen's side: each call here asks it to act on the preview, capture or
     * sticker state.
     */
    public interface CameraMenuListener {
        Filter getFilter();

        void onStickerSelected(Scene scene, Sticker sticker);

        void onStickerPathSet(String path);

        void onStickerPrepare();

        void startStickerHandler();

        void delVideo();

        boolean isTouchInPreview(float x, float y);

        void onTakePhotoFinish();

        void startTimer();

        void resetCamera();

        boolean isReady();

        void setPreviewRect(RectF previewRect);

        void onRecordStop();

        void reset();

        void applyFilterStrength(String path, float strength);

        void setFlashMode(boolean isZoom, int mode);

        boolean isFrontCamera();

        boolean isControllerEnabled();

        void onFocus(float x, float y);

        void onRecordSwitch(boolean recording);
    }

    private CameraMenuListener listener;
    private TopMenu topMenu;
    private MainMenu mainMenu;
    private FilterMenu filterMenu;
    private BeautyMenu beautyMenu;
    private StickerMenu stickerMenu;
    private RecordButton recordButton;
    private MemeTipView memeTipView;
    private TextView filterNameView;
    private View editView;
    /**
     * Capture style, read back from the main menu in initMenu; 1 means a tap takes a photo.
     */
    private int style = 1;
    /**
     * While false, taps on the record button are ignored.
     */
    private boolean menuEnabled = true;
    private boolean showStickTip;
    /**
     * Only held for the host to read back through getRecommendSticker.
     */
    private SpecialSticker recommendSticker;

    public CameraMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topMenu = findViewById(R.id.camera_top_menu);
        mainMenu = findViewById(R.id.camera_main_menu);
        filterMenu = findViewById(R.id.camera_filter_menu);
        beautyMenu = findViewById(R.id.camera_beauty_menu);
        stickerMenu = findViewById(R.id.camera_sticker_menu);
        recordButton = findViewById(R.id.camera_record);
        memeTipView = findViewById(R.id.camera_meme_tip);
        filterNameView = findViewById(R.id.camera_filter_name);
        editView = findViewById(R.id.camera_edit);
        // Set here rather than by the host, so every tap goes through the style and enabled
        // checks.
        recordButton.setOnClickListener(v -> onRecordClick());
    }

    /** A photo is taken at once; in the other styles a tap starts or stops the recording. */
    private void onRecordClick() {
        if (listener == null || !menuEnabled) {
            return;
        }
        // In other styles a tap toggles: when idle it calls onRecordSwitch(true); when recording
        // it calls onRecordSwitch(false) and then onRecordStop.
        if (style == 1) {
            listener.onTakePhotoFinish();
        } else {
            boolean recording = !recordButton.isRecording();
            recordButton.setRecording(recording);
            listener.onRecordSwitch(recording);
            if (!recording) {
                listener.onRecordStop();
            }
        }
    }

    public void setCameraMenuListener(CameraMenuListener listener) {
        this.listener = listener;
        // The sticker panel gets the same listener; this must run after inflation, since
        // stickerMenu is found then.
        stickerMenu.setCameraMenuListener(listener);
    }

    /** Fills the filter panel and shows the menu with all panels closed. */
    public void initMenu() {
        // The factory is set up before its lists are read; the original, unfiltered entry is put
        // first.
        FilterFactory.init(AppContext.getContext());
        List<Filter> filters = new ArrayList<>();
        filters.add(FilterFactory.getOriginFilter());
        filters.addAll(FilterFactory.getFilterList());
        filterMenu.setFilters(filters);
        hidePanels();
        // Keeps the record button's behaviour in step with the style the main menu starts in.
        style = mainMenu.getStyle();
    }

    public void initBeautyMenu() {
        // Kept apart from initMenu so the host chooses when the beauty lists are built.
        beautyMenu.init();
    }

    private void hidePanels() {
        filterMenu.setVisibility(GONE);
        beautyMenu.hide();
        stickerMenu.setVisibility(GONE);
    }

    public TopMenu getTopMenu() {
        return topMenu;
    }

    public MainMenu getMainMenu() {
        return mainMenu;
    }

    public FilterMenu getFilterMenu() {
        return filterMenu;
    }

    public BeautyMenu getBeautyMenu() {
        return beautyMenu;
    }

    public StickerMenu getStickerMenu() {
        return stickerMenu;
    }

    public RecordButton getRecordButton() {
        return recordButton;
    }

    public MemeTipView getMemeTipView() {
        return memeTipView;
    }

    public boolean isStickerMenuShowing() {
        return stickerMenu.isShowing();
    }

    public boolean isBeautyMenuShowing() {
        return beautyMenu.isShowing();
    }

    public boolean isFilterMenuShowing() {
        return filterMenu.isShowing();
    }

    /** Opens a panel (MSG_SHOW_*) on the next turn of the main thread. */
    public void postMessage(int what) {
        // Runs later on the UI thread's queue; a code other than the three MSG_SHOW_* values just
        // closes all panels.
        post(() -> {
            hidePanels();
            if (what == MSG_SHOW_STICKER) {
                stickerMenu.setVisibility(VISIBLE);
            } else if (what == MSG_SHOW_BEAUTY) {
                beautyMenu.show();
            } else if (what == MSG_SHOW_FILTER) {
                filterMenu.setVisibility(VISIBLE);
            }
        });
    }

    public void onMemeTipClick() {
        memeTipView.setVisibility(GONE);
        // Opens the sticker panel.
        postMessage(MSG_SHOW_STICKER);
    }

    public void showFilterName(String name, int offsetY) {
        filterNameView.setText(name);
        // Offsets the label vertically; within this class only onBackPressed hides it again.
        filterNameView.setTranslationY(offsetY);
        filterNameView.setVisibility(VISIBLE);
    }

    public void showRecommendSticker(SpecialSticker specialSticker, boolean shouldStop) {
        recommendSticker = specialSticker;
        // The sticker is kept either way; with shouldStop the panel is not opened.
        if (!shouldStop) {
            postMessage(MSG_SHOW_STICKER);
        }
    }

    public SpecialSticker getRecommendSticker() {
        return recommendSticker;
    }

    public void resetStickerSelection() {
        // Sets the selected id in the shared sticker cache, so every user of that cache sees the
        // reset.
        StickerCache.getInstance().selectedId = -1;
    }

    public void resetCaptureState() {
        // Only resets the button; unlike stopRecording, the listener is not told.
        recordButton.setRecording(false);
    }

    public void updateStyle(int style) {
        this.style = style;
        // Updates both this copy and the main menu, so the next tap and the menu agree.
        mainMenu.setStyle(style);
    }

    public int getStyle() {
        return style;
    }

    public void setEditViewVisible(boolean visible) {
        editView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void refreshLayout() {
        requestLayout();
    }

    public void refreshCaptureMode() {
        topMenu.refreshState(false);
    }

    public void stopRecording() {
        recordButton.setRecording(false);
        if (listener != null) {
            listener.onRecordStop();
        }
    }

    public void handleTopMenuEvent(String stickerPath, int mode) {
        if (listener != null) {
            // Only the path is passed on; the listener is not given the mode.
            listener.onStickerPathSet(stickerPath);
        }
    }

    public void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
        // Both record taps and the main menu buttons are blocked together.
        mainMenu.setEnabled(enabled);
    }

    public void setShowStickTip(boolean show) {
        showStickTip = show;
        memeTipView.setVisibility(show ? VISIBLE : GONE);
    }

    /** Back closes an open panel first. */
    public boolean consumeBackPressed() {
        // True means a panel was closed and the back press is used up; false leaves it to the
        // caller.
        if (isStickerMenuShowing() || isFilterMenuShowing() || isBeautyMenuShowing()) {
            hidePanels();
            return true;
        }
        return false;
    }

    public void onBackPressed() {
        filterNameView.setVisibility(GONE);
    }

    public void onPause() {
        // Kept disabled until onResume, so no capture starts while the screen is paused.
        recordButton.setEnabled(false);
    }

    public void onResume(boolean resetCapture) {
        recordButton.setEnabled(true);
        // With resetCapture, a recording that was left on shows as stopped again.
        if (resetCapture) {
            resetCaptureState();
        }
    }

    public void onDestroy() {
        // Later record taps return early because they check for a listener.
        listener = null;
    }
}

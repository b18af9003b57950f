/*
 * A photo editor panel that lets the user pick an image filter from a list or by swiping over the
 * image, set its strength with a seek bar, and write the filtered pixels back into the editor.
 * Construction inflates the bottom panel, wires the list, buttons and render views, and feeds list
 * selections through onFilterSelected into applyFilterWithStrength, which updates the render view,
 * the name hint and the seek bar. The fields currentFilter and filterStrength hold the chosen
 * filter and its committed strength, and the seek bar, compare button and save path all read them.
 * The enter animation ends by restoring the last used filter, and confirm reads pixels from the
 * render view into a pooled bitmap that is handed to the editor.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrovo.renderlite.listener.ReadPixelsCallback;
import com.cydelor.advanceditor.bean.ResDownloadBean;
import com.cydelor.advanceditor.editbase.AdvanceEditor;
import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.LanguageManager;
import com.cydelor.advanceditor.editbase.base.BitmapPool;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.onevent.OnEventUtil;
import com.cydelor.advanceditor.editbase.track.EventTracker;
import com.cydelor.advanceditor.editbase.util.EditorUtils;
import com.cydelor.advanceditor.editbase.view.IndicatorSeekBar;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.filter.RotateImageTextView;
import com.cydelor.advanceditor.photoedit.filter.TouchControlView;
import com.cydelor.advanceditor.view.filter.FilterDisplayView;
import com.cydelor.advanceditor.view.filter.FilterDownloadHelper;
import com.cydelor.advanceditor.view.filter.FilterManager;
import com.cydelor.common.utils.ClickGuard;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.iaa.sdk.IaaAdHelper;
import com.cydelor.mediabridgelib.bean.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditorViewFilter extends PhotoEditorViewBase implements IndicatorSeekBar.OnIndicatorSeekListener {

    /**
     * Asset roots of filters that the local data callback removes from the list unless cameraPage
     * is true; a filter matches only when its mRoot equals one of these strings exactly.
     */
    private static final List<String> videoMagicFilterPaths = Arrays.asList(
            "filters/videomagic/Black",
            "filters/videomagic/Dither",
            "filters/videomagic/Ghost",
            "filters/videomagic/Illusion",
            "filters/videomagic/Seventy",
            "filters/videomagic/Xsig"
    );
    /**
     * Render view created in setupRenderViews; it draws the preview bitmap with the chosen filter
     * and strength and produces the pixels that saveFilterResult stores.
     */
    private CustomFilterView customFilterView = null;
    public RecyclerView tabRecyclerView;
    public FilterDisplayView filterDisplayView;
    protected RotateImageTextView addHintView;
    protected Handler handler = new Handler();
    /**
     * Null until a filter is picked, swiped to or restored; while null, confirm behaves like
     * cancel and updateSeekBarState does nothing.
     */
    private Filter currentFilter = null;
    /**
     * Copied from the selection callback; on confirm it decides whether
     * editCallback.onEdit(configId, 2) is called.
     */
    private boolean needCharge = false;
    /**
     * True means the list comes from FilterManager through localDataCallback, registered only
     * while attached; false means the display view gets setFilterList(null) instead.
     */
    private Boolean useLocalData = true;
    private Boolean cameraPage = false;
    /**
     * Committed strength in 0..1, used when the compare button is released. It starts at 0.7 and
     * is replaced by the filter's percent on each selection, or by the seek bar value divided by
     * 100 when a drag ends (45 gives 0.45).
     */
    private float filterStrength = 0.7F;

    /**
     * Receives the whole local list, removes the listed filters from that same list object when
     * not on the camera page, then hands it to the display view if it exists.
     */
    private final FilterManager.LocalDataListener localDataCallback = new FilterManager.LocalDataListener() {
        @Override
        public void onLocalDataLoaded(List<Filter> filters) {
            Log.d("EditorViewFilter", "zj::use local data");
            if (!cameraPage) {
                List<Filter> videoMagicFilters = new ArrayList<>();
                for (Filter filter : filters) {
                    if (videoMagicFilterPaths.contains(filter.mRoot)) {
                        videoMagicFilters.add(filter);
                    }
                }
                if (!videoMagicFilters.isEmpty()) {
                    filters.removeAll(videoMagicFilters);
                }
            }
            if (filterDisplayView != null) {
                filterDisplayView.setFilterList(filters);
            }
        }
    };

    public EditorViewFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupSeekBarMargin();
    }

    /**
     * Passes view type 4 to the base class, the same value given to OnEventUtil.categoryOf on
     * confirm. useLocalData is set before setupSeekBarMargin because that setup reads it; the
     * other constructor leaves it at true.
     */
    public EditorViewFilter(Context context, EditorConfig config, Boolean useLocalData) {
        super(context, config, 4);
        this.useLocalData = useLocalData;
        setupSeekBarMargin();
    }

    @Override
    protected void onViewInflated() {
        setPreviewImage();

        bottomPanel.setVisibility(VISIBLE);
        customFilterView.setVisibility(View.VISIBLE);
        // The seek bar stays hidden when no filter is chosen, the list view is missing, or the
        // chosen filter is not selectable.
        if (currentFilter == null | filterDisplayView == null || !filterDisplayView.isFilterSelectable(currentFilter)) {
            seekBar.setVisibility(View.GONE);
        }
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                previewView.setVisibility(View.GONE);
            }
        }, 300);
    }

    public Boolean getCameraPage() {
        return cameraPage;
    }

    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        return new ArrayList<>();
    }

    @Override
    protected void initPanelViews() {
        super.initPanelViews();
    }

    /**
     * Adds the render view at index 0 and the swipe layer at index 1 above it, both filling the
     * container, but the swipe layer's 30 dp bottom margin leaves that strip of the container
     * without swipe handling. The hint layout is inflated into this view itself.
     */
    private void setupRenderViews() {
        FrameLayout container = findViewById(R.id.render_container);

        customFilterView = new CustomFilterView(context);
        FrameLayout.LayoutParams l1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        customFilterView.setVisibility(GONE);
        container.addView(customFilterView, 0, l1);

        FrameLayout.LayoutParams l2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        l2.bottomMargin = EditorUtils.dpToPx(context, 30.0f);
        TouchControlView touchControlView = new TouchControlView(context);
        touchControlView.setTouchControlListener(new TouchControlView.TouchControlListener() {

            @Override
            public void onTouchStart() {

            }

            @Override
            public void onPositionChanged(int position) {
                // Each position reported by the swipe layer is passed to setFilter, which steps
                // the list and refreshes the hint and seek bar.
                setFilter(position);
            }

            @Override
            public void onTouchEnd() {

            }

        });

        container.addView(touchControlView, 1, l2);


        LayoutInflater.from(context).inflate(R.layout.adedit_layout_filter_hintview, this, true);
        addHintView = findViewById(R.id.add_hint_view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration depends on useLocalData, which is fixed by the constructor, so the removal
        // in onDetachedFromWindow matches it.
        if (useLocalData) {
            FilterManager.getInstance().addListener(localDataCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (useLocalData) {
            FilterManager.getInstance().removeListener(localDataCallback);
        }
    }

    /**
     * Performs the whole panel setup. setupRenderViews has to run before the final
     * setPreviewImage, because that call writes into customFilterView, which setupRenderViews
     * creates.
     */
    private void setupSeekBarMargin() {
        inflate(getContext(), R.layout.adedit_editor_panel_filter_bottom, bottomPanel);
        initPanelViews();
        filterDisplayView = findViewById(R.id.filter_recyclerView_view);
        filterDisplayView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        filterDisplayView.setUseLocalData(useLocalData);
        tabRecyclerView = findViewById(R.id.rv_tab);
        previewView.setEnableScaled(false);
        bottomPanel.setVisibility(INVISIBLE);

        // The same 40 dp margin is applied on both sides of the seek bar.
        int leftMargin = DensityUtil.dpToPx(getContext(), 40.0F);
        seekBar.setSeekBarMargin(leftMargin, leftMargin);

        bindFilterListView();

        bindButtons();
        setupFilterCallback();
        setupRenderViews();
        if (currentFilter != null) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("category", "filter");
            hashMap.put("type", "local");
            hashMap.put("filter", currentFilter.getEnglishName());

            IaaAdHelper.track();
        }
        // Progress runs 0..100 and is divided by 100 wherever it becomes a strength.
        seekBar.getSeekbar().setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setVisibility(GONE);

        extraPanel.setVisibility(GONE);

        // Loads the preview only when a source image exists, since setPreviewImage reads the
        // editor's preview bitmap.
        if (hasSourceImage()) {
            setPreviewImage();
        }

    }

    private void bindFilterListView() {

        // Links the category tab list to the filter list, and does nothing if either view is
        // missing from the layout.
        if (filterDisplayView != null && tabRecyclerView != null) {
            filterDisplayView.bindGroupRv(tabRecyclerView);
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUserTouch) {
        customFilterView.setStrength(progress / 100f);
        updatePreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The bars and compare button are hidden while the thumb is held and shown again in
        // onStopTrackingTouch.
        bottomBar.setVisibility(GONE);
        topPanel.setVisibility(GONE);
        originalButton.setVisibility(GONE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        bottomBar.setVisibility(VISIBLE);
        topPanel.setVisibility(VISIBLE);
        originalButton.setVisibility(VISIBLE);
        // Only here does a drag become the committed strength.
        filterStrength = seekBar.getProgress() / 100f;

        OnEventUtil.logEvent(context, "edit_filter_seekbar_use");
    }

    public void setCameraPage(Boolean cameraPage) {
        this.cameraPage = cameraPage;
    }

    private String getFilterDisplayName(Filter filter) {
        // Uses the name for the current locale when one is set, otherwise the filter's default
        // name.
        return LanguageManager.getInstance().getLocale() != null ?
                filter.getName(LanguageManager.getInstance().getLocale()) : filter.getName();
    }

    private void setupFilterCallback() {

        // The local named context refers to this panel, not to the Context field.
        EditorViewFilter context = this;
        filterDisplayView.setMViewCallback((filter, filterTitle, needCharge) -> context.onFilterSelected(filter, filterTitle, needCharge));

        if (!useLocalData) {
            Log.d("EditorViewFilter", "zj::use service data");
            //load data online
            filterDisplayView.setFilterList(null);
        }
    }

    private void onFilterSelected(Filter filter, String filterTitle, boolean needCharge) {
        // Expects a non-null filter, because the log line and getPercent both dereference it. The
        // filter's own percent replaces any strength set earlier with the seek bar.
        Log.d("EditorViewFilter", String.format("filter name: %s, needCharge: %b", filter.getName(), needCharge));

        currentFilter = filter;
        filterStrength = currentFilter.getPercent();
        this.needCharge = needCharge;

        EventTracker.logEvent(getContext(), "editpage_resource_click", "filter", "filter", currentFilter.getEnglishName());
        applyFilter(currentFilter, filterTitle, filterStrength);
    }

    private void applyFilter(Filter filter, String filterTitle, float filterStrength) {
        applyFilterWithStrength(filter, filterTitle, filterStrength, true);
    }

    /**
     * canClearHistory goes to the list's selectFilter; user picks pass true and restoring the last
     * filter passes false.
     */
    private void applyFilterWithStrength(Filter filter, String filterTitle, float filterStrength, Boolean canClearHistory) {
        filterDisplayView.selectFilter(filter, canClearHistory);
        customFilterView.setFilterAndStrength(filter, filterStrength);
        showFilterHint(filterTitle);
        updateSeekBarState(filter, filterStrength);
    }

    private void updateSeekBarState(Filter filter, float filterStrength) {
        // The check at the top skips everything until a filter exists. Visibility then follows
        // whether the passed filter is selectable, while the name test uses currentFilter.
        if (currentFilter == null || filterDisplayView == null) return;

        if (filterDisplayView.isFilterSelectable(filter)) {
            Log.d("zj", "setFilterSeekView,show");
            seekBar.setVisibility(View.VISIBLE);
        } else {
            Log.d("zj", "setFilterSeekView,show");
            seekBar.setVisibility(View.GONE);
        }

        // A name that is null or the literal text "null" counts as no filter: the compare button
        // is hidden and disabled, and progress is left as it was.
        boolean nullDisable = TextUtils.equals(currentFilter.getName(), "null")
                || currentFilter.getName() == null;
        if (nullDisable) {
            originalButton.setVisibility(GONE);
            originalButton.setEnabled(false);
        } else {
            // The cast truncates, so a strength of 0.256 becomes 25.6 and then progress 25.
            seekBar.setProgress((int) (filterStrength * 100));

            originalButton.setVisibility(VISIBLE);
            originalButton.setImageResource(R.drawable.adedit_but_original_normal);
            originalButton.setEnabled(true);
        }
    }

    private void setPreviewImage() {
        // Called at construction and again on inflation, each time copying the editor's current
        // preview bitmap into the render view.
        Bitmap bitmap = editor.getPreview().getBitmap();
        customFilterView.setImage(bitmap);
    }

    @Override
    protected void setOriginal(boolean isDown) {
        // Holding the button shows strength 0 on the chosen filter, or on a Filter built from an
        // empty path when the chosen one is not selectable. Releasing restores filterStrength,
        // which is the committed value, not a seek bar position still being dragged.
        originalButton.setVisibility(VISIBLE);
        if (currentFilter == null || filterDisplayView == null) return;
        if (isDown) {
            if (filterDisplayView.isFilterSelectable(currentFilter)) {
                customFilterView.setFilterAndStrength(currentFilter, 0.0F);
            } else {
                customFilterView.setFilterAndStrength(new Filter(getContext(), ""), 0.0F);
            }
        } else {
            customFilterView.setFilterAndStrength(currentFilter, filterStrength);
        }
    }

    @Override
    protected void bindButtons() {
        findViewById(R.id.editor_button_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that ClickGuard.isFastClick rejects are ignored on both buttons.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                cancelEdit(-1);
            }
        });

        findViewById(R.id.editor_button_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (currentFilter == null) {
                    cancelEdit(-1);
                } else {
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put("category", OnEventUtil.categoryOf(4));
                    hashMap.put("filter", currentFilter.getParentName() + "_" + currentFilter.getEnglishName());

                    // The charge notice is sent only when a callback is set and the chosen filter
                    // was flagged as needing charge; the save that follows finishes the edit
                    // asynchronously.
                    if (editCallback != null && needCharge) {
                        editCallback.onEdit(configId, 2);
                    }
                    EventTracker.logClick(getContext(), "PicEditPage_filterPage_apply", currentFilter.getEnglishName());
                    EventTracker.logEvent(getContext(), "editpage_resource_save", "filter", "filter", currentFilter.getEnglishName());

                    EditorViewFilter.this.saveFilterResult();
                }
            }
        });
    }

    public void setFilter(int position) {
        // After asking the list to step, it uses whatever currentFilter is at that point, resets
        // the strength to that filter's percent, and refreshes the hint and seek bar; nothing more
        // happens while no filter is chosen.
        filterDisplayView.changeFilterByStep(position);
        if (currentFilter != null) {
            filterStrength = currentFilter.getPercent();
            String filterTitle = getFilterDisplayName(currentFilter);
            showFilterHint(filterTitle);
            updateSeekBarState(currentFilter, filterStrength);
        }
    }

    public void setLastFilter() {
        // A stored position of -1 means there is no last filter, and the compare button is
        // hidden instead.
        int lastPosition = AdvanceEditor.getInstance().getLastPosition();
        if (lastPosition != -1) {
            if (filterDisplayView != null) {
                // Always looks in the group at index 1 of the download helper. The group name is
                // read only when there are at least two groups, and it is used only in the
                // non-local branch below.
                int index = 1;
                String oldCateName = null;

                FilterDownloadHelper helper = FilterDownloadHelper.INSTANCE;
                if (index < helper.getGroupList().size()) {
                    oldCateName = helper.getGroupList().get(index).getGroupName();
                }
                String itemPath = helper.getItemPath(index, lastPosition);
                if (!TextUtils.isEmpty(itemPath)) {
                    // A downloaded item that carries a Filter is applied with its English name as
                    // the hint. Otherwise a Filter is built from the item path and the hint is the
                    // item's name, or an empty string, which showFilterHint still displays.
                    ResDownloadBean resDownloadBean = helper.getItem(index, lastPosition);
                    if (resDownloadBean != null && resDownloadBean.getFilter() != null) {
                        currentFilter = resDownloadBean.getFilter();
                        filterStrength = currentFilter.getPercent();
                        applyFilterWithStrength(currentFilter, resDownloadBean.getFilter().getEnglishName(), filterStrength, false);
                        if (filterDisplayView.isFilterSelectable(currentFilter)) {
                            seekBar.setVisibility(VISIBLE);
                        }
                    } else {
                        currentFilter = new Filter(context, itemPath);
                        filterStrength = currentFilter.getPercent();
                        String filterName = resDownloadBean == null ? "" : resDownloadBean.getName();
                        applyFilterWithStrength(currentFilter, filterName, filterStrength, false);
                    }

                }

                // In service data mode, the seek bar is also shown when the restored group counts
                // as selectable.
                if (!useLocalData && !TextUtils.isEmpty(oldCateName)) {

                    if (filterDisplayView.isSelectableGroup(oldCateName)) {
                        seekBar.setVisibility(VISIBLE);
                    }
                }

            }
        } else {
            originalButton.setVisibility(GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (customFilterView != null) {
            customFilterView.onPause();
        }
        if (filterDisplayView != null) {
            filterDisplayView.detach();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (customFilterView != null) {
            customFilterView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (customFilterView != null) {
            customFilterView.destroy();
        }
    }

    protected void showFilterHint(String filterTitle) {

        // Returns without showing anything for a null title or the text "null".
        if (TextUtils.equals(filterTitle, "null") || filterTitle == null) {
            return;
        }

        addHintView.setTextSizeAndTxt(30, filterTitle);
        addHintView.setVisibility(View.VISIBLE);
        addHintView.setLightIconVisible(false);
        // Fades the hint in over 500 ms. Removing any pending hide before posting a new one keeps
        // a single hide scheduled 1000 ms after the latest call, so quick swipes keep the hint on
        // screen.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1F, 1.0F);
        alphaAnimation.setDuration(500L);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillEnabled(true);
        addHintView.setAnimation(animationSet);
        animationSet.startNow();
        handler.removeCallbacks(hideHintRunnable);
        handler.postDelayed(hideHintRunnable, 1000L);
    }

    /**
     * Runs a 500 ms fade out on the hint view and hides it; the fade still draws while it is gone.
     */
    private final Runnable hideHintRunnable = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation ad = new AlphaAnimation(1.0f, 0.0F);
            ad.setDuration(500L);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(ad);
            animationSet.setFillEnabled(true);
            addHintView.startAnimation(animationSet);
            addHintView.setVisibility(View.GONE);
        }
    };

    @Override
    public void saveFilterResult() {
        Bitmap srcBitmap;
        try {
            srcBitmap = editor.getPreview().getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        Bitmap shotBitmap = BitmapPool.INSTANCE.obtain(width, height);

        customFilterView.saveImage(shotBitmap, new ReadPixelsCallback() {
            @Override
            public void onResult(boolean result) {
                // On success the filled bitmap becomes the editor's current bitmap, the preview
                // bitmap is stored and the filter name recorded; an exception there returns before
                // finishEdit. On failure the bitmap goes back to the pool and the edit finishes
                // anyway.
                if (result && editor != null && shotBitmap != null) {
                    try {
                        editor.setCurrentBitmap(shotBitmap);
                        editor.getEditState().getImageStore().putBitmap(editor.getPreview().getBitmap());
                        editor.getEditState().filterName = currentFilter.getEnglishName();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                } else {
                    if (shotBitmap != null) {
                        BitmapPool.INSTANCE.release(shotBitmap);
                    }
                }
                finishEdit(0);
            }
        });
    }

    @Override
    public void playEnterAnimation() {
        // Posted so the panels have been measured. The top panel slides down from minus its
        // height, and the bottom panel and seek bar share one slide up from their height, all over
        // 300 ms while the mask fades in.
        this.post(new Runnable() {
            @Override
            public void run() {
                //顶部panel动画
                Animation top = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
                top.setDuration(300);
                topPanel.startAnimation(top);
                //底部panel动画
                Animation bottom = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
                bottom.setDuration(300);
                bottomPanel.startAnimation(bottom);
                seekBar.startAnimation(bottom);
                Animation mask = new AlphaAnimation(0f, 1.0f);
                mask.setDuration(300);
                maskView.startAnimation(mask);

                mask.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // When the mask fade starts, the bottom panel is shown, and the seek bar
                        // too if the current filter is selectable.
                        if (bottomPanel != null) {
                            bottomPanel.setVisibility(VISIBLE);
                        }
                        if (filterDisplayView != null && filterDisplayView.isFilterSelectable(currentFilter)) {
                            if (seekBar != null) {
                                seekBar.setVisibility(VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Posting restoreViews defers it past the animation callback. It shows the
                        // render view, hides the preview, runs a 600 ms alpha from 1.0 to 0.99 on
                        // the hidden preview, and then restores the last filter.
                        EditorViewFilter.this.post(() -> restoreViews());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    private void restoreViews() {
                        topPanel.setVisibility(View.VISIBLE);
                        bottomPanel.setVisibility(View.VISIBLE);

                        customFilterView.setVisibility(View.VISIBLE);
                        previewView.setVisibility(View.GONE);
                        Animation scale = new AlphaAnimation(1.0f, 0.99f);
                        scale.setDuration(600);
                        previewView.startAnimation(scale);

                        setLastFilter();
                    }
                });

                // Before the fade begins, the seek bar is hidden when there is no filter or when
                // the current filter is selectable; a non-selectable filter leaves it as it is.
                if (currentFilter != null && filterDisplayView != null) {
                    if (filterDisplayView.isFilterSelectable(currentFilter)) {
                        seekBar.setVisibility(View.GONE);
                    }
                } else {
                    seekBar.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void playExitAnimation(Animation.AnimationListener listener) {
        // Swaps the render view for the static preview, then slides the top panel up and the
        // bottom panel down over 300 ms. The seek bar shares the bottom slide only if it is
        // visible, and it is hidden when that slide ends.
        this.post(new Runnable() {
            @Override
            public void run() {
                customFilterView.setVisibility(GONE);
                previewView.setVisibility(VISIBLE);
                //顶部panel动画
                Animation top = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
                top.setDuration(300);
                topPanel.startAnimation(top);
                //底部panel动画
                Animation bottom = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
                bottom.setDuration(300);
                bottom.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        seekBar.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                bottomPanel.startAnimation(bottom);
                if (seekBar.getVisibility() == View.VISIBLE) {
                    seekBar.startAnimation(bottom);
                }
                previewView.reset();
                Animation mask = new AlphaAnimation(1.0f, 0f);
                mask.setDuration(300);
                maskView.startAnimation(mask);
                // The caller's listener is attached to the mask fade, so the caller hears about
                // the end of the 300 ms fade-out.
                if (listener != null) {
                    mask.setAnimationListener(listener);
                }
            }
        });
    }
}

/*
 * Applies face makeup to a copy of the editor's current photo and lets the user pick templates and
 * strengths per makeup type before confirming. Construction builds the bottom panel, seeds every
 * type's strength at 70 and loads the STYLE templates, then hands engine setup to
 * UiThreadHelper.execute. Setup copies the editor bitmap into mCurrentBitmap, detects faces with
 * RtFacialOutlineMakeupEngine, falls back to FacialOutlineMakeupEngine, and applies a default
 * style once a face is found. Menu, template and slider callbacks call the engine the same way,
 * writing into mCurrentBitmap, then post to the main-looper handler to show it and clear
 * isProcessing. Shop packages for the selected type's category are merged into the template list,
 * and confirm copies the shown bitmap into the editor.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.BitmapPool;
import com.cydelor.advanceditor.editbase.base.ResourceDownloadCallback;
import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.engine.FacialOutlineMakeupEngine;
import com.cydelor.advanceditor.editbase.engine.MakeupType;
import com.cydelor.advanceditor.editbase.engine.RtFacialOutlineMakeupEngine;
import com.cydelor.advanceditor.editbase.shop.mvp.model.info.ShopResourcePackageV2;
import com.cydelor.advanceditor.editbase.shop.mvp.model.ResourceStatusHelper;
import com.cydelor.advanceditor.editbase.shop.mvp.presenter.ShopResourcePresenter;
import com.cydelor.advanceditor.editbase.track.EventTracker;
import com.cydelor.advanceditor.editbase.track.ClickTracker;
import com.cydelor.advanceditor.editbase.util.UiThreadHelper;
import com.cydelor.advanceditor.editbase.view.IndicatorSeekBar;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.beautyMakeup.BeautyMakeupEngine;
import com.cydelor.advanceditor.photoedit.beautyMakeup.adapter.BeautyMuMenuAdapter;
import com.cydelor.advanceditor.photoedit.beautyMakeup.adapter.BeautyMuResAdapter;
import com.cydelor.advanceditor.photoedit.beautyMakeup.adapter.FacialMakeupBean;
import com.cydelor.advanceditor.photoedit.beautyMakeup.adapter.MakeupTemplate;
import com.cydelor.advanceditor.photoedit.filter.CenterLayoutManager;
import com.cydelor.common.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own listener for three controls: menu clicks pick the makeup type, resource clicks
 * apply or clear a template of that type, and seek events set that type's strength.
 */
public class EditorViewBeautyMU extends PhotoEditorViewBase implements BeautyMuMenuAdapter.OnBeautyMenuListener, BeautyMuResAdapter.OnBeautyResourceListener, IndicatorSeekBar.OnIndicatorSeekListener {

    private static final String TAG = "EditorViewBeautyMU";

    /**
     * Strength slider, 0 to 100; its progress is divided by 100 before it reaches the engine, and
     * it is shown only while the selected template position is above 0.
     */
    private IndicatorSeekBar mFilterSeekBar;
    /**
     * Faces found by the last detection; isEngineReady needs it above 0, so with no face every
     * engine entry point returns early.
     */
    private int mFaceCount;
    private RecyclerView mRecyclerView; //menu
    /**
     * Set only for the duration of confirmEdit; the confirm button skips confirmEdit while it is
     * true.
     */
    private boolean mIsApplying = false;
    private BeautyMuMenuAdapter mAdapter;
    private BeautyMuResAdapter mSheetAdapter;
    private RecyclerView mRVRes;
    private RelativeLayout mBottomCompareRL;
    private ImageView mIvDisplay;
    private BeautyMakeupEngine mBeautyMakeupEngine;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True from the start of an engine call until its posted display update runs; each engine
     * entry point returns at once while it is set, so a request made during processing is dropped,
     * not queued.
     */
    private boolean isProcessing = false;
    /**
     * Mutable ARGB_8888 copy of the editor bitmap that the engine writes each result into and
     * mIvDisplay shows; it is handed to BitmapPool when the preview detaches.
     */
    private Bitmap mCurrentBitmap = null;
    /**
     * Type whose templates are listed; slider changes and arriving shop resources are aimed at it.
     */
    private MakeupType mCurrentMakeup = MakeupType.STYLE;
    /**
     * Strength in percent per makeup type; the value for a type is read when its template is
     * applied and overwritten when a slider drag finishes.
     */
    private final Map<MakeupType, Integer> mProgressHashMap = new HashMap<>();
    private FacialMakeupBean mFacialMakeupBean = null;
    private List<MakeupTemplate> mTemplates = null;

    /**
     * initView runs before engine setup so mIvDisplay, the adapters and the strength map exist
     * before any engine work or posted display update uses them.
     */
    public EditorViewBeautyMU(Context context, EditorConfig config) {
        super(context, config, 49);
        initView();
        initEngineAsyn();
    }

    /**
     * Layout-inflation entry point; builds the view and starts the engine in the same order as the
     * other constructor.
     */
    public EditorViewBeautyMU(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initEngineAsyn();
    }

    @Override
    protected void inflateViews() {
        inflate(getContext(), R.layout.adedit_editor_view_beauty_mu, this);
    }

    /**
     * Skips the save when the preview has no drawable, its bitmap is recycled, or an engine call
     * is still running, but finishEdit(0) runs in every case.
     */
    @Override
    public void confirmEdit() {
        mIsApplying = true;
        //底部栏确认按钮
        if (mIvDisplay != null && mIvDisplay.getDrawable() != null) {
            // setImageBitmap wraps the bitmap in a BitmapDrawable, so this cast holds for every
            // image this view sets.
            Bitmap effectBitmap = ((BitmapDrawable) mIvDisplay.getDrawable()).getBitmap();
            if (effectBitmap != null && !effectBitmap.isRecycled() && !isProcessing) {
                if (editor != null) {
                    // The editor receives a new copy rather than mCurrentBitmap, which is given to
                    // BitmapPool when the preview detaches.
                    Bitmap bmpToSave = effectBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    editor.applyBitmap(bmpToSave);
                    // After applying, the current history entry takes the bitmap now held by the
                    // editor's current state, so history and state point at the same result.
                    editor.getHistory().getCurrent().setBitmap(editor.getCurrentState().getBitmap());
                }
            }
        }
        mIsApplying = false;
        finishEdit(0);
    }

    private void initView() {
        inflate(context, R.layout.adedit_editor_beauty_mu_bottom, bottomContainer);
        toolbar.setVisibility(GONE); //隐藏普通版的工具栏

        mIvDisplay = findViewById(R.id.iv_display);
        // The preview shows the untouched editor bitmap until engine setup displays
        // mCurrentBitmap.
        Bitmap curBitmap = editor.getCurrentState().getBitmap();
        mIvDisplay.setImageBitmap(curBitmap);
        //视图移除时释放处理用的位图
        mIvDisplay.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                //延迟释放位图
                if (mIvDisplay != null) {
                    mIvDisplay.setImageBitmap(null);
                    mIvDisplay.post(() -> releaseBitmap());
                }
            }

            private void releaseBitmap() {
                BitmapPool.INSTANCE.release(mCurrentBitmap);
            }
        });

        //filter
        mFilterSeekBar = findViewById(R.id.editor_filter_seek);
        mFilterSeekBar.setOnSeekBarChangeListener(this);
        mFilterSeekBar.setBackground(Color.parseColor("#F2FFFFFF"));

        mBottomCompareRL = findViewById(R.id.editor_bottom_compare_rl);

        bindButtons();
        adjustLayoutMargins();

        // Every one of the six types starts at 70, which reaches the engine as a strength of 0.7.
        mProgressHashMap.put(MakeupType.STYLE, 70);
        mProgressHashMap.put(MakeupType.LIPS, 70);
        mProgressHashMap.put(MakeupType.EYEBROW, 70);
        mProgressHashMap.put(MakeupType.EYESHADOW, 70);
        mProgressHashMap.put(MakeupType.BLUSH, 70);
        mProgressHashMap.put(MakeupType.TRIMMING, 70);

        mRecyclerView = findViewById(R.id.beauty_mu_recyclerview);
        mRecyclerView.setLayoutManager(new CenterLayoutManager(context, RecyclerView.HORIZONTAL, false));
        mAdapter = new BeautyMuMenuAdapter(context);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnBeautyMenuListener(this);

        // Template definitions per type are read from app assets; the menu and reset code fetch a
        // type's list from this bean.
        mFacialMakeupBean = FacialMakeupBean.getJSonFromAsset(context);

        mRVRes = findViewById(R.id.rv_resource);
        mSheetAdapter = new BeautyMuResAdapter(context);
        mRVRes.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        mRVRes.setAdapter(mSheetAdapter);
        mSheetAdapter.setOnBeautyResourceListener(this);

        if (null != mSheetAdapter) {
            // Resets the template selection and puts the slider at the current type's stored
            // strength, 70 for STYLE at this point.
            mSheetAdapter.initTemplatePosition();
            mFilterSeekBar.setProgress(mProgressHashMap.get(mCurrentMakeup));
        }

        resetToDefaultStyle();

        // Requests shop packages for STYLE's category; the result arrives in loadShopResources
        // through the presenter callback.
        loadShopCategory(mCurrentMakeup.mCategory);
    }

    private void initEngineAsyn() {
        // The cast requires the view to be built with an Activity as its context.
        UiThreadHelper.execute((Activity) context, () -> {
            initRtFacialEngine();
        }, mHandler);
    }

    /**
     * Does nothing when editor is null, leaving the engine null and isEngineReady false. With no
     * face, detection is retried with the second engine on the same engine object and bitmap.
     */
    private void initRtFacialEngine() {
        if (editor != null) {
            mBeautyMakeupEngine = new BeautyMakeupEngine(context, editor);
            mCurrentBitmap = editor.getCurrentState().getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            mBeautyMakeupEngine.initEngine(mCurrentBitmap, RtFacialOutlineMakeupEngine.class);
            mFaceCount = mBeautyMakeupEngine.detectFace();
            Log.d(TAG, "detectFace with RtFacialOutline faceCount : " + mFaceCount);
            if (mFaceCount > 0) {
                applyDefaultStyle();
            } else {
                //未检测到人脸时换用FacialOutline引擎再检测一次
                initFacialEngine();
            }
        }
    }

    /**
     * A second zero face count ends setup; the report is posted to the main handler so the
     * listener is called from the main looper.
     */
    private synchronized void initFacialEngine() {
        mBeautyMakeupEngine.initEngine(mCurrentBitmap, FacialOutlineMakeupEngine.class);
        mFaceCount = mBeautyMakeupEngine.detectFace();
        Log.d(TAG, "detectFace with FacialOutline faceCount : " + mFaceCount);
        if (mFaceCount > 0) {
            applyDefaultStyle();
        } else {
            mHandler.post(() -> onNoFaceDetected());
        }
    }

    private synchronized void applyDefaultStyle() {
        // Skipped without retry when already processing or no face was found, so the default style
        // is then not applied.
        if (isEngineReady() && !isProcessing) {
            isProcessing = true;
            MakeupType type = MakeupType.STYLE;
            // Fixed asset template for STYLE at the stored strength: 70 / 100F gives 0.7, written
            // into mCurrentBitmap.
            mBeautyMakeupEngine.makeEffect("beautyMakeup/style/610", mCurrentBitmap, mProgressHashMap.get(type) / 100F, type);

            mHandler.post(() -> restorePreviewAfterDefaultStyle());
        }
    }

    private void restorePreviewAfterDefaultStyle() {
        // The recycle check covers mCurrentBitmap having been handed back to the pool after the
        // preview detached.
        if (mCurrentBitmap != null && !mCurrentBitmap.isRecycled()) {
            mIvDisplay.setImageBitmap(mCurrentBitmap);
        }
        isProcessing = false;
    }

    private void onNoFaceDetected() {
        if (editorListener != null) {
            // Reports the missing face with the same code this view passes to its superclass.
            editorListener.onFaceNotFound(49);
        }
    }

    private boolean isEngineReady() {
        return mBeautyMakeupEngine != null && mBeautyMakeupEngine.isAvailable() && mFaceCount > 0;
    }

    @Override
    protected void adjustLayoutMargins() {
        // Bottom panel height and preview bottom margin use the same dimension, so the photo ends
        // where the panel begins.
        ViewGroup.LayoutParams layoutParams = bottomContainer.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dp_152);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mIvDisplay.getLayoutParams();
        layoutParams1.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dp_152);
    }

    @Override
    protected void bindButtons() {
        findViewById(R.id.editor_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is ignored while the base class reports busy.
                if (isBusy())
                    return;
                cancelEdit(-1);
            }
        });

        findViewById(R.id.editor_button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The apply event is logged on every tap, even one that arrives while confirmEdit
                // is already running.
                trackApplyResult();
                if (!mIsApplying) {
                    confirmEdit();
                }
            }
        });
    }

    @Override
    public void downloadResourcePage(ResourceInfo resInfo, ResourceDownloadCallback resCallback) {
        // Forwards the download to the outer resource listener; with no listener the request is
        // dropped and the callback never runs.
        if (resourceListener != null) {
            resourceListener.downloadResourcePage(resInfo, resCallback);
        }
    }

    @Override
    public void showPanel() {
        // Posting defers the animation to the main queue, so panel heights used as offsets are
        // read then, not during this call.
        post(() -> animatePanelsIn());
    }

    @Override
    public void hidePanel(Animation.AnimationListener listener) {
        post(() -> animatePanelsOut(listener));
    }

    private void animatePanelsIn() {
        Animation topPanelAnimation = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
        topPanelAnimation.setDuration(300);
        topPanel.startAnimation(topPanelAnimation);

        // One translate animation object drives the bottom container, resource list and compare
        // row, so the listener set on it below serves all three.
        Animation animation = new TranslateAnimation(0, 0, bottomContainer.getHeight(), 0);
        animation.setDuration(300);
        bottomContainer.startAnimation(animation);
        mRVRes.startAnimation(animation);
        mBottomCompareRL.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The resource list and compare row become visible as the slide starts, so they
                // move in with the panel.
                if (mRVRes != null)
                    mRVRes.setVisibility(View.VISIBLE);
                if (mBottomCompareRL != null)
                    mBottomCompareRL.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The variable is reused for the background fade; its end listener makes the top panel and
        // bottom container visible after the 300 ms fade.
        animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        background.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        topPanel.setVisibility(View.VISIBLE);
                        bottomContainer.setVisibility(View.VISIBLE);
                    }
                });


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void animatePanelsOut(Animation.AnimationListener listener) {
        // Mirror of the show animation: top panel slides up by its height, bottom views slide down
        // by the container height, and the background fades out.
        Animation topPanelAnimation = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
        topPanelAnimation.setDuration(300);
        topPanel.startAnimation(topPanelAnimation);

        Animation animation = new TranslateAnimation(0, 0, 0, bottomContainer.getHeight());
        animation.setDuration(300);
        bottomContainer.startAnimation(animation);
        mRVRes.startAnimation(animation);
        mBottomCompareRL.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The list and compare row are hidden only once the slide ends, so they stay
                // visible while moving out.
                if (mRVRes != null)
                    mRVRes.setVisibility(View.GONE);
                if (mBottomCompareRL != null)
                    mBottomCompareRL.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        toolbar.reset();

        animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        background.startAnimation(animation);

        if (listener != null) {
            // The caller's listener is attached to the background fade, so it is told when the
            // fade ends, not when the slides end.
            animation.setAnimationListener(listener);
        }
    }

    @Override
    protected void trackApplyResult() {
        // Collects a label for each type whose selected template position is above 0, in
        // MakeupType.values() order, each followed by an underscore; only LIPS picked gives
        // "lipstick_", trimmed below to "lipstick". With nothing picked no event is logged.
        StringBuilder makeupTypes = new StringBuilder();
        for (MakeupType makeup : MakeupType.values()) {
            if (mSheetAdapter.getCurrentTemplatePosition(makeup) > 0) {
                if (makeup == MakeupType.STYLE) {
                    makeupTypes.append("style_");
                } else if (makeup == MakeupType.LIPS) {
                    makeupTypes.append("lipstick_");
                } else if (makeup == MakeupType.EYESHADOW) {
                    makeupTypes.append("eye_");
                } else if (makeup == MakeupType.EYEBROW) {
                    makeupTypes.append("eyebrow_");
                } else if (makeup == MakeupType.TRIMMING) {
                    makeupTypes.append("contour_");
                } else if (makeup == MakeupType.BLUSH) {
                    makeupTypes.append("blusher_");
                }
            }
        }
        if (makeupTypes.length() == 0) {
            return;
        }
        makeupTypes.deleteCharAt(makeupTypes.length() - 1);
        EventTracker.logEvent(getContext(), "Portrait_MakeupPage_apply", makeupTypes.toString());
    }


    @Override
    public void onMenuClick(int pos) {
        Log.d(TAG, "onMenuClick: " + pos);

        // Menu position becomes the selected type through getMakeupTypeByIndex, so positions 0 to
        // 5 map to STYLE, LIPS, EYEBROW, EYESHADOW, TRIMMING and BLUSH.
        MakeupType curType = getMakeupTypeByIndex(pos);
        mCurrentMakeup = curType;

        String trackEventId = "";

        if (curType == MakeupType.STYLE) {
            trackEventId = "Portrait_MakeupPage_style_click";
        } else if (curType == MakeupType.LIPS) {
            trackEventId = "Portrait_MakeupPage_lipstick_click";
        } else if (curType == MakeupType.EYESHADOW) {
            trackEventId = "Portrait_MakeupPage_eye_click";
        } else if (curType == MakeupType.EYEBROW) {
            trackEventId = "Portrait_MakeupPage_eyebrow_click";
        } else if (curType == MakeupType.TRIMMING) {
            trackEventId = "Portrait_MakeupPage_contour_click";
        } else if (curType == MakeupType.BLUSH) {
            trackEventId = "Portrait_MakeupPage_blusher_click";
        }
        ClickTracker.logEvent(getContext(), trackEventId);

        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.smoothScrollToPosition(mRecyclerView, new RecyclerView.State(), pos);
        }

        // The slider shows the new type's stored strength and is visible only when that type
        // already has a template above position 0; the original button sits 60 dp up when the
        // slider shows and 20 dp up otherwise.
        mFilterSeekBar.setProgress(mProgressHashMap.get(mCurrentMakeup));
        mFilterSeekBar.setVisibility(mSheetAdapter.getCurrentTemplatePosition(mCurrentMakeup) > 0 ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) originalButton.getLayoutParams();
        if (mFilterSeekBar.getVisibility() == View.VISIBLE) {
            params1.bottomMargin = DensityUtil.dp2px(context, 60.0F);
        } else {
            params1.bottomMargin = DensityUtil.dp2px(context, 20.0F);
        }
        originalButton.setLayoutParams(params1);

        // Swaps the resource list to the new type's templates and scrolls to that type's
        // remembered selection, then asks for its shop packages.
        mTemplates = mFacialMakeupBean.getTemplate(context, mCurrentMakeup);
        //刷新mSheetAdapter中的数据，切换lips eyebrow eyeshadow
        mSheetAdapter.updateResource(getMakeupTypeByIndex(pos), mTemplates);
        mRVRes.scrollToPosition(mSheetAdapter.getCurrentTemplatePosition(getMakeupTypeByIndex(pos)));
        loadShopCategory(mCurrentMakeup.mCategory);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only a user drag updates the percent label; the engine is not touched until the drag
        // stops.
        if (fromUser) {
            progressText.setVisibility(VISIBLE);
            progressText.setText(progress + "%");
            progressText.clearAnimation();
        }
    }

    @Override
    public void onResourceClick(MakeupTemplate template, int pos) {
        Log.d(TAG, "onResClick: " + pos);
        if (template == null) {
            return;
        }
        //未探测到人脸或引擎不可用时直接返回
        if (!isEngineReady()) {
            return;
        }
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) originalButton.getLayoutParams();
        // Position 0 clears the type's effect through applyTemplateAsync and hides the slider; any
        // other position applies the template and shows it. The controls change before, and
        // whether or not, the posted engine call runs.
        if (pos == 0) {
            applyTemplateAsync(template);
            mFilterSeekBar.setVisibility(View.GONE);
            params1.bottomMargin = DensityUtil.dp2px(context, 20.0F);
        } else {
            applyTemplate(template);
            mFilterSeekBar.setVisibility(View.VISIBLE);
            params1.bottomMargin = DensityUtil.dp2px(context, 60.0F);
        }
        originalButton.setLayoutParams(params1);
    }

    private void applyTemplate(MakeupTemplate template) {
        UiThreadHelper.execute((Activity) context, () -> {
            applyTemplateEffect(template);
        }, mHandler);
    }

    private void applyTemplateEffect(MakeupTemplate template) {
        if (isProcessing || !isEngineReady()) {
            return;
        }
        isProcessing = true;
        final MakeupType type = template.getType();
        // The template's own type picks the strength, so a LIPS template with LIPS stored at 70 is
        // applied at 0.7.
        mBeautyMakeupEngine.makeEffect(template.mRoot, mCurrentBitmap, mProgressHashMap.get(type) / 100F, type);

        mHandler.post(this::restorePreviewAfterEffect);

    }

    private void restorePreviewAfterEffect() {
        if (mIvDisplay != null) {
            mIvDisplay.setImageBitmap(mCurrentBitmap);
        }
        isProcessing = false;
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // Hides the side controls and original button while the slider is dragged;
        // onStopTrackingTouch shows them again.
        controlLeft.setVisibility(GONE);
        controlRight.setVisibility(GONE);
        originalButton.setVisibility(GONE);
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        onSeekStopped();
        controlLeft.setVisibility(VISIBLE);
        controlRight.setVisibility(VISIBLE);
        originalButton.setVisibility(VISIBLE);
        // Strength is applied only once the drag ends, through the same helper and handler as
        // template work.
        UiThreadHelper.execute((Activity) context, () -> {
            applyStrength(seekBar);
        }, mHandler);
    }

    private void applyStrength(final SeekBar seekBar) {
        if (isProcessing || !isEngineReady()) {
            return;
        }
        isProcessing = true;
        // Applies the slider value to the selected type: progress 45 gives 0.45.
        mBeautyMakeupEngine.setEffectStrength(mCurrentBitmap, seekBar.getProgress() / 100F, mCurrentMakeup);

        // The new percent is written into the strength map only in this posted step, so a call
        // skipped while busy leaves the stored strength unchanged.
        mHandler.post(() -> applyStrengthProgress(seekBar));
    }

    @Override
    protected void setOriginal(boolean down) {
        originalButton.setVisibility(VISIBLE);
        if (down) {
            if (!isProcessing && isEngineReady() && null != mIvDisplay) {
                mBeautyMakeupEngine.getOriBmp(mCurrentBitmap);
                mIvDisplay.setImageBitmap(mCurrentBitmap);
            }
        } else {
            if (!isProcessing && isEngineReady() && null != mIvDisplay) {
                mBeautyMakeupEngine.getDstBmp(mCurrentBitmap);
                mIvDisplay.setImageBitmap(mCurrentBitmap);
            }
            // The button icon is reset on every release, even when the image was not swapped.
            originalButton.setImageResource(R.drawable.adedit_but_original_normal);
        }
    }

    @Override
    public void onDestroyView() {
        // After the engine is nulled, isEngineReady is false, so later callbacks return before
        // touching it.
        super.onDestroyView();
        //销毁美妆引擎
        if (mBeautyMakeupEngine != null) {
            mBeautyMakeupEngine.onDestroy();
            mBeautyMakeupEngine = null;
        }
    }

    private void applyStrengthProgress(SeekBar seekBar) {
        // Shows the adjusted bitmap unless it was recycled, then records the strength for the
        // selected type and clears isProcessing.
        if (null != mCurrentBitmap && !mCurrentBitmap.isRecycled()) {
            mIvDisplay.setImageBitmap(mCurrentBitmap);
        }
        mProgressHashMap.put(mCurrentMakeup, seekBar.getProgress());
        isProcessing = false;
    }

    private void applyTemplateAsync(MakeupTemplate template) {
        UiThreadHelper.execute((Activity) context, () -> {
            // Despite its name this path clears the template type's effect; it is the position-0
            // branch of onResourceClick.
            clearTemplateEffect(template);
        }, mHandler);

    }

    private void clearTemplateEffect(MakeupTemplate template) {
        if (isProcessing || !isEngineReady()) {
            return;
        }
        isProcessing = true;
        // Removes the effect for the template's type from mCurrentBitmap; strengths stored for
        // that type stay as they were.
        mBeautyMakeupEngine.clearEffect(mCurrentBitmap, template.getType());

        mHandler.post(() -> restorePreviewAfterClear());

    }

    private void restorePreviewAfterClear() {
        if (mIvDisplay != null) {
            mIvDisplay.setImageBitmap(mCurrentBitmap);
        }
        isProcessing = false;
    }

    private void resetToDefaultStyle() {
        // Index 0 selects STYLE and loads its templates into the resource adapter.
        mCurrentMakeup = getMakeupTypeByIndex(0);
        mTemplates = mFacialMakeupBean.getTemplate(context, mCurrentMakeup);
        mSheetAdapter.updateResource(getMakeupTypeByIndex(0), mTemplates);
    }

    private MakeupType getMakeupTypeByIndex(int index) {
        // Index is the menu position; any value outside 0 to 5 falls back to STYLE.
        if (index == 0) {
            return MakeupType.STYLE;
        } else if (index == 1) {
            return MakeupType.LIPS;
        } else if (index == 2) {
            return MakeupType.EYEBROW;
        } else if (index == 3) {
            return MakeupType.EYESHADOW;
        } else if (index == 4) {
            return MakeupType.TRIMMING;
        } else if (index == 5) {
            return MakeupType.BLUSH;
        }
        return MakeupType.STYLE;
    }

    public void loadShopCategory(int category) {
        // Registers loadShopResources as the presenter callback on every call, then requests the
        // category.
        ShopResourcePresenter.getInstance((Activity) context).setCallback(this::loadShopResources).loadCategory(category);
    }

    private void loadShopResources(List<ShopResourcePackageV2> resourcePackageV2s, int category) {
        // Empty or null results are ignored, as are categories other than 20 to 25.
        if (resourcePackageV2s == null || resourcePackageV2s.isEmpty()) {
            return;
        }
        switch (category) {
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                List<ResourceInfo> list = new ArrayList<>();
                int sizeFinal = resourcePackageV2s.size();
                for (int i = 0; i < sizeFinal; i++) {
                    ShopResourcePackageV2 itemData = resourcePackageV2s.get(i);
                    ResourceInfo item = itemData.getResourceInfo();
                    // Each package's ResourceInfo is given a status computed from that package
                    // before it is collected.
                    item.setStatus(ResourceStatusHelper.getStatus(context, itemData));
                    list.add(item);
                }
                // Delivered on the main handler, 300 ms later when mSheetAdapter is still null and
                // on the next loop pass otherwise.
                mHandler.postDelayed(() -> onResourcesLoaded(category, list), mSheetAdapter == null ? 300 : 0);
                break;
        }
    }

    private void onResourcesLoaded(int category, List<ResourceInfo> list) {
        // Results are dropped when the user has since switched type, e.g. lips packages that
        // arrive after BLUSH is selected.
        if (mCurrentMakeup.mCategory == category) {
            mSheetAdapter.onShopResourceInfoAttached(list, mCurrentMakeup);
        }
    }

}

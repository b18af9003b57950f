/*
 * Shows a picked image at an enhancement level chosen in the bottom bar, and lets the user compare
 * the result with the original by dragging a divider handle. onCreate must decode the source
 * before initViews gives it to the source view, and the presenter is built last, once the bottom
 * bar exists to receive it. Choosing a level goes through onSwitchChanged, which either reuses a
 * result the presenter already holds or asks the presenter to enhance. The answer comes back
 * through onEnhanceResult or onEnhanceFailed. showResult then posts the fitting of labels and
 * compare views to the image's real bounds and animates the divider to mid-screen, while
 * requestedStatus is shared so that late results for an abandoned level are dropped.
 */
package com.cydelor.justshot.templateedit.edit.enhance.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cydelor.AppConfig;
import com.cydelor.advanceditor.editbase.util.BitmapUtils;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.common.utils.ToastUtil;
import com.cydelor.common.utils.bitmap.BitmapUtil;
import com.cydelor.justshot.templateedit.edit.TemplateEditBaseActivity;
import com.cydelor.justshot.templateedit.edit.enhance.EnhancePresenter;
import com.cydelor.justshot.templateedit.edit.enhance.EnhanceView;
import com.cydelor.justshot.templateedit.edit.enhance.presenter.EnhancePresenterImpl;
import com.cydelor.justshot.templateedit.view.TemplateEditWatermarkView;
import com.cydelor.justshot.templateedit.view.TemplateEditorTitleBar;
import com.cydelor.onevent.OneEventLogger;
import com.cydelor.onevent.OneEventTracker;
import com.cydelor.util.DeviceUtils;
import com.cydelor.util.ScreenConstants;
import com.cydelor.util.ViewAnimUtils;

import sweetsnap.lite.snapchat.R;

public class ImageEnhancementActivity extends TemplateEditBaseActivity implements EnhanceView {

    /**
     * Read once when the class loads; the divider, the handle and the clip offset all animate to
     * this x.
     */
    private static final float HALF_SCREEN_WIDTH = ScreenConstants.halfScreenWidth;
    private static final String ENHANCEMENT_TAG = "Enhancement";

    private TemplateEditorTitleBar titleBar;
    private ImageView enhanceImageView;
    private ImageView enlargeImageView;
    private TemplateEditWatermarkView watermarkView;
    private ImageView sourceImageView;
    private ImageView comparedImageView;
    private View comparedView;
    private ClipRelativeLayout clipLayout;
    private ImageEnhancementButton bottomLayout;
    private LottieAnimationView loadingView;
    private EnhancePresenter enhancer;
    private EnhanceComparePopup comparePopup;
    private TextView afterTextView;
    private TextView beforeTextView;

    private View rootView;

    /**
     * Decoded in parseSourceIntent; at level 0 it also becomes resultBitmap.
     */
    private Bitmap sourceBitmap;
    /**
     * The bitmap now shown, which is what the save provider returns and what the preview popup
     * displays.
     */
    private Bitmap resultBitmap;

    private String sourcePath;
    /**
     * Window positions of the enlarge button and watermark, measured on the first drag and then
     * reused, so later layout shifts are not picked up.
     */
    private int[] enlargeLocation;
    private int[] watermarkLocation;

    /**
     * Horizontal range in screen pixels that the divider may be dragged to; both stay 0 until
     * layoutCompareViews runs, so a drag before then pins the divider at x 0.
     */
    private int minOffsetX, maxOffsetX;

    /**
     * Level last asked for: 0 is the original, while 1 and 2 are logged as X2 and X4.
     * onEnhanceResult drops any result whose status differs from it.
     */
    private int requestedStatus;

    /**
     * Fits the watermark, enlarge button, after label and compare handle to the displayed image.
     *
     * @param bitmapRect the source image bounds
     */
    private void layoutCompareViews(Rect bitmapRect) {
        // The watermark view is looked up only here, so updateClickableState depends on this
        // method having run first.
        watermarkView = findViewById(R.id.water_mark);
        float viewRatio = (float) enhanceImageView.getWidth() / enhanceImageView.getHeight();
        float bitmapRatio = (float) bitmapRect.width() / bitmapRect.height();

        RelativeLayout.LayoutParams paramsEnlarge = (RelativeLayout.LayoutParams) enlargeImageView.getLayoutParams();
        RelativeLayout.LayoutParams paramsWaterMark = (RelativeLayout.LayoutParams) watermarkView.getLayoutParams();
        RelativeLayout.LayoutParams paramsAfter = (RelativeLayout.LayoutParams) afterTextView.getLayoutParams();
        FrameLayout.LayoutParams paramsCompared = (FrameLayout.LayoutParams) comparedImageView.getLayoutParams();
        // The math treats the image as scaled to fit and centered. When the view is relatively
        // wider, the image fills the height and leaves equal side gaps: a 1080x1440 view with a
        // 1000x2000 image gives realWidth 1440/2000*1000 = 720 and gaps of 180, so the watermark
        // starts 180 in and the drag range begins at 180.
        if (viewRatio > bitmapRatio) {
            float realWidth = (float) enhanceImageView.getHeight() / bitmapRect.height() * bitmapRect.width();
            paramsWaterMark.setMarginStart((int) ((enhanceImageView.getWidth() - realWidth) / 2));
            paramsEnlarge.setMarginEnd(
                    (int) ((enhanceImageView.getWidth() - realWidth) / 2) + getResources().getDimensionPixelOffset(
                            R.dimen.dp_8));
            // In RTL the end margin is measured from the opposite edge, so the value is mirrored
            // from the screen width minus the label's own width.
            if (DeviceUtils.isRtl()) {
                paramsAfter.setMarginEnd((int) (
                        AppConfig.getConfig().screenWidth - (enhanceImageView.getWidth() - realWidth) / 2
                        - getResources().getDimensionPixelOffset(
                                R.dimen.dp_16)) - afterTextView.getWidth());
            } else {
                paramsAfter.setMarginEnd((int) ((enhanceImageView.getWidth() - realWidth) / 2)
                        + getResources().getDimensionPixelOffset(R.dimen.dp_16));
            }
            // The image reaches the view's bottom here, so the handle sits bottomOffset above that
            // edge.
            paramsCompared.topMargin = enhanceImageView.getHeight() - ScreenConstants.bottomOffset;
            minOffsetX = (int) ((enhanceImageView.getWidth() - realWidth) / 2);
            maxOffsetX = AppConfig.getConfig().screenWidth - (int) ((enhanceImageView.getWidth() - realWidth) / 2)
                         - ScreenConstants.rightOffset;
        } else {
            if (DeviceUtils.isRtl()) {
                paramsAfter.setMarginEnd(AppConfig.getConfig().screenWidth - getResources().getDimensionPixelOffset(
                        R.dimen.dp_16) - afterTextView.getWidth());
            }
            // Otherwise the image fills the width and leaves equal gaps above and below: a
            // 1080x1440 view with a 2000x1000 image gives realHeight 540 and gaps of 450, so the
            // handle's top margin is 450 + 540 - bottomOffset.
            float realHeight = (float) enhanceImageView.getWidth() / bitmapRect.width() * bitmapRect.height();
            paramsWaterMark.topMargin = (int) ((enhanceImageView.getHeight() - realHeight) / 2);
            paramsEnlarge.topMargin =
                    (int) ((enhanceImageView.getHeight() - realHeight) / 2 + getResources().getDimensionPixelOffset(
                            R.dimen.dp_8));
            paramsAfter.bottomMargin =
                    (int) ((enhanceImageView.getHeight() - realHeight) / 2 + getResources().getDimensionPixelOffset(
                            R.dimen.dp_16));
            paramsCompared.topMargin = (int) ((enhanceImageView.getHeight() - realHeight) / 2)
                                       + (int) realHeight - ScreenConstants.bottomOffset;
            // With no side gaps the divider may reach the left screen edge.
            minOffsetX = 0;
            maxOffsetX = AppConfig.getConfig().screenWidth - ScreenConstants.rightOffset;
        }

        // The parameter objects were changed in place; setting them back makes each view lay out
        // again with the new margins.
        comparedImageView.setLayoutParams(paramsCompared);
        afterTextView.setLayoutParams(paramsAfter);
        enlargeImageView.setLayoutParams(paramsEnlarge);
        watermarkView.setLayoutParams(paramsWaterMark);
        watermarkView.relayout();
    }

    /**
     * Show result
     */
    private void showResult(Bitmap resultBitmap, int status) {
        this.resultBitmap = resultBitmap;
        enhanceImageView.setImageBitmap(resultBitmap);
        comparePopup.setBitmap(resultBitmap);
        loadingView.setVisibility(View.GONE);
        clipLayout.setVisibility(View.VISIBLE);
        comparedImageView.setVisibility(View.VISIBLE);
        comparedView.setVisibility(View.VISIBLE);
        beforeTextView.setVisibility(View.VISIBLE);

        // Re-enabled because onSwitchChanged disables save while a result is pending.
        titleBar.setSaveButtonClickable(true);

        // Both placements are posted so they read view sizes after layout, while the divider
        // animation starts at once.
        postLayoutBeforeLabel();
        postLayoutCompareViews();
        initCompareAnimation();
        bottomLayout.setStatus(status);
    }

    private void initViews() {
        enlargeImageView = findViewById(R.id.iv_enlarge);
        sourceImageView = findViewById(R.id.iv_source);
        enhanceImageView = findViewById(R.id.iv_enhance);
        titleBar = findViewById(R.id.title_bar);
        comparedImageView = findViewById(R.id.iv_compared);
        comparedView = findViewById(R.id.v_compared);
        clipLayout = findViewById(R.id.rl_clip_layout);
        bottomLayout = findViewById(R.id.rl_bottom_layout);
        loadingView = findViewById(R.id.lt_loading);
        afterTextView = findViewById(R.id.tv_after);
        beforeTextView = findViewById(R.id.tv_before);
        rootView = findViewById(R.id.activity_root);
        comparePopup = new EnhanceComparePopup(this);

        // Needs sourceBitmap, so parseSourceIntent must have run before this.
        sourceImageView.setImageBitmap(sourceBitmap);

        bottomLayout.setOnSwitchChangeListener(status -> onSwitchChanged(status));

        // Non-VIP users start at level 1 and VIP users at level 2. requestedStatus is set before
        // the switch so that a result for the starting level is accepted.
        if (!AppConfig.getConfig().isVip()) {
            bottomLayout.setIsVip(false);
            requestedStatus = 1;
            bottomLayout.setSwitch(1, false);
            OneEventLogger.logEvent(getApplicationContext(),
                    "Enhance_ResultPage_show", "X2");
        } else {
            bottomLayout.setIsVip(true);
            requestedStatus = 2;
            bottomLayout.setSwitch(2, false);
            OneEventLogger.logEvent(getApplicationContext(),
                    "Enhance_ResultPage_show", "X4");
        }
    }

    private void showPreviewPopup() {
        OneEventTracker.trackEvent(getApplicationContext(),
                "Enhance_ResultPage_preview_click");
        comparePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        comparePopup.onShown();
    }

    private void updateClickableState(float offsetX) {
        if (enlargeLocation == null) {
            enlargeLocation = new int[2];
            enlargeImageView.getLocationInWindow(enlargeLocation);
        }
        if (watermarkLocation == null) {
            watermarkLocation = new int[2];
            watermarkView.getLocationInWindow(watermarkLocation);
        }

        // Once the divider passes a view's right edge, that view is disabled, and it is enabled
        // again when dragged back; with the button spanning 900 to 980, an offset of 981 disables
        // it.
        if (offsetX > enlargeLocation[0] + enlargeImageView.getWidth()) {
            enlargeImageView.setClickable(false);
            enlargeImageView.setEnabled(false);
        } else {
            enlargeImageView.setClickable(true);
            enlargeImageView.setEnabled(true);
        }
        if (offsetX > watermarkLocation[0] + watermarkView.getWidth()) {
            watermarkView.setClickable(false);
            watermarkView.setEnabled(false);
        } else {
            watermarkView.setClickable(true);
            watermarkView.setEnabled(true);
        }
    }

    private void onSwitchChanged(int status) {
        requestedStatus = status;
        // Compare views stay hidden until a result for the new level is shown.
        clipLayout.setVisibility(View.GONE);
        comparedImageView.setVisibility(View.GONE);
        comparedView.setVisibility(View.GONE);
        beforeTextView.setVisibility(View.GONE);

        // Level 0 needs no processing: the source becomes the result and save is enabled at once,
        // with the compare views left hidden.
        if (status == 0) {
            resultBitmap = sourceBitmap;
            comparePopup.setBitmap(resultBitmap);
            loadingView.setVisibility(View.GONE);
            bottomLayout.setStatus(status);
            titleBar.setSaveButtonClickable(true);
            return;
        } else if (status == 1) {
            OneEventTracker.trackEvent(getApplicationContext(),
                    "Enhance_ResultPage_X2");
        } else if (status == 2) {
            OneEventTracker.trackEvent(getApplicationContext(),
                    "Enhance_ResultPage_X4");
        }

        // A result the presenter already holds is shown directly. Otherwise the loading animation
        // plays and save stays disabled until onEnhanceResult or onEnhanceFailed.
        if (enhancer.getEnhancedBitmap(status) != null) {
            LogUtil.info(ENHANCEMENT_TAG, "Image has been processed, use cache!");
            titleBar.setSaveButtonClickable(true);
            showResult(enhancer.getEnhancedBitmap(status), status);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.playAnimation();
            titleBar.setSaveButtonClickable(false);
            enhancer.enhance(status, sourcePath);
        }
    }

    private void postLayoutBeforeLabel() {
        // Image bounds are read from the file now, and placement is posted so it reads the image
        // view's size after layout.
        final Rect bitmapRect = BitmapUtils.getImageRect(sourcePath);
        enhanceImageView.post(() -> layoutBeforeLabel(bitmapRect));
    }

    private void initListeners() {
        ViewAnimUtils.applyPressScale(enlargeImageView, .4f, .85f);
        enlargeImageView.setOnClickListener(this::onEnlargeClick);

        // The title bar's back button is hidden, so leaving goes through onBackPressed.
        titleBar.setBackVisible(false);
        titleBar.setSaveVisible(true);
        titleBar.setListener(new TemplateEditorTitleBar.TitleBarListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onSaveClick() {
                // Only levels 1 and 2 are logged; saving at level 0 sends no event.
                if (bottomLayout != null) {
                    int status = bottomLayout.getCurrentStatus();
                    if (status == 2) {
                        OneEventLogger.logEvent(getApplicationContext(),
                                "Enhance_ResultPage_save_click", "X4");
                    } else if (status == 1) {
                        OneEventLogger.logEvent(getApplicationContext(),
                                "Enhance_ResultPage_save_click", "X2");
                    }
                }
                if (resultBitmap != null) {
                    // The supplier reads resultBitmap when saving happens, so whatever level is
                    // shown then is what gets saved. With no result yet, no provider is set here.
                    setSaveProvider(() -> resultBitmap);
                }
            }
        });
    }

    /**
     * Installs the drag handler and runs three 500 ms animations together: the divider line, the
     * handle and the clip offset all move from the right screen edge to mid-screen.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initCompareAnimation() {
        // compare image
        comparedImageView.setOnTouchListener((view, motionEvent) -> onCompareTouch(view, motionEvent));

        // animation
        if (DeviceUtils.isRtl()) {
            // In RTL, translations are offsets from the right edge and therefore negative; both
            // cases move from screenWidth to HALF_SCREEN_WIDTH over 500 ms.
            comparedView.setTranslationX(0);
            comparedView.animate()
                    .translationX(HALF_SCREEN_WIDTH - AppConfig.getConfig().screenWidth)
                    .setDuration(500)
                    .start();
            comparedImageView.setTranslationX(AppConfig.getConfig().screenWidth + (comparedImageView.getWidth() >> 1)
                                              - AppConfig.getConfig().screenWidth - ScreenConstants.handleOffset);
            comparedImageView.animate()
                    .translationX(HALF_SCREEN_WIDTH + (comparedImageView.getWidth() >> 1)
                                  - AppConfig.getConfig().screenWidth - ScreenConstants.handleOffset)
                    .setDuration(500)
                    .start();
        } else {
            comparedView.setTranslationX(AppConfig.getConfig().screenWidth);
            comparedView.animate()
                    .translationX(HALF_SCREEN_WIDTH)
                    .setDuration(500)
                    .start();
            // The handle is centered on the divider: with a 1080 screen, a 100-wide handle and
            // handleOffset 0, it moves from 1030 to 540 - 50 = 490.
            comparedImageView.setTranslationX(AppConfig.getConfig().screenWidth - (comparedImageView.getWidth() >> 1)
                                              + ScreenConstants.handleOffset);
            comparedImageView.animate()
                    .translationX(HALF_SCREEN_WIDTH - (comparedImageView.getWidth() >> 1) + ScreenConstants.handleOffset)
                    .setDuration(500)
                    .start();
        }

        // Drives the clip offset with the same start, end and duration, so the revealed area
        // follows the divider.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(AppConfig.getConfig().screenWidth, HALF_SCREEN_WIDTH);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(value -> onCompareAnimationUpdate(value));
        valueAnimator.start();
    }

    private void parseSourceIntent() {
        Intent intent = getIntent();
        // A missing or empty path ends the activity.
        if (intent == null || intent.getStringExtra("element") == null
            || intent.getStringExtra("element").isEmpty()) {
            LogUtil.info(ENHANCEMENT_TAG, "source image path is null!");
            finish();
            return;
        }

        sourcePath = intent.getStringExtra("element");
        Rect rect = BitmapUtil.getImageBounds(sourcePath);

        // The requested size equals the image's own bounds.
        sourceBitmap = BitmapUtil.decodeSampledBitmap(sourcePath, rect.width(), rect.height());

        // A failed decode also ends the activity.
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            LogUtil.info(ENHANCEMENT_TAG, "sourceBitmap is null or recycled!");
            finish();
            return;
        }

        intent.getStringExtra("key_id");
    }

    private void postLayoutCompareViews() {
        final Rect bitmapRect = BitmapUtils.getImageRect(sourcePath);
        enhanceImageView.post(() -> layoutCompareViews(bitmapRect));
    }

    private void layoutBeforeLabel(Rect bitmapRect) {
        // Fits against the view minus dp_48 of width and dp_52 of height, unlike
        // layoutCompareViews, which uses the full view.
        float viewRatio = (float) (enhanceImageView.getWidth()
                                   - getResources().getDimensionPixelOffset(R.dimen.dp_48))
                          / (enhanceImageView.getHeight()
                             - getResources().getDimensionPixelOffset(R.dimen.dp_52));
        float bitmapRatio = (float) bitmapRect.width() / bitmapRect.height();
        FrameLayout.LayoutParams paramsBefore = (FrameLayout.LayoutParams) beforeTextView.getLayoutParams();
        if (viewRatio > bitmapRatio) {
            // Despite its name, this value is the fitted image width. The label then sits dp_16
            // inside the left gap and dp_42 above the view's bottom.
            float realHeight = ((float) (enhanceImageView.getHeight()
                                         - getResources().getDimensionPixelOffset(R.dimen.dp_52)))
                               / bitmapRect.height() * bitmapRect.width();
            if (DeviceUtils.isRtl()) {
                paramsBefore.setMarginStart((int) (AppConfig.getConfig().screenWidth - (enhanceImageView.getWidth()
                                                                                        - realHeight) / 2
                                                   - getResources().getDimensionPixelOffset(
                        R.dimen.dp_16)) - beforeTextView.getWidth());
            } else {
                paramsBefore.setMarginStart((int) ((enhanceImageView.getWidth() - realHeight) / 2)
                                            + getResources().getDimensionPixelOffset(R.dimen.dp_16));
            }

            paramsBefore.topMargin =
                    enhanceImageView.getHeight() - beforeTextView.getHeight() - getResources().getDimensionPixelOffset(
                            R.dimen.dp_42);
        } else {
            if (DeviceUtils.isRtl()) {
                // In RTL the start margin is mirrored from the screen width minus the label width.
                paramsBefore.setMarginStart(AppConfig.getConfig().screenWidth
                                            - getResources().getDimensionPixelOffset(R.dimen.dp_44)
                                            - beforeTextView.getWidth());
            } else {
                paramsBefore.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.dp_44));
            }

            float realHeight = (float) (enhanceImageView.getWidth()
                                        - getResources().getDimensionPixelOffset(R.dimen.dp_48))
                               / (float) bitmapRect.width() * (float) bitmapRect.height();
            // Puts the label's bottom dp_16 above the image's bottom edge; with view height 1440,
            // gap 450, label height 40 and dp_16 at 48, this gives 1440 - 450 - 40 - 48 = 902.
            paramsBefore.topMargin = (int) (((float) enhanceImageView.getHeight() - (enhanceImageView.getHeight()
                                                                                     - realHeight) / 2 - (float) beforeTextView.getHeight())
                                            - (float) getResources().getDimensionPixelOffset(R.dimen.dp_16));
        }

        beforeTextView.setLayoutParams(paramsBefore);
    }

    private void onEnlargeClick(View view) {
        showPreviewPopup();
    }

    private boolean onCompareTouch(View view, MotionEvent motionEvent) {
        // Only moves act. Returning true for every event, including the first down, keeps the rest
        // of the gesture coming to this handler.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // A raw x of exactly 0 hides the divider line.
            if (motionEvent.getRawX() == 0) {
                comparedView.setVisibility(View.GONE);
            } else {
                comparedView.setVisibility(View.VISIBLE);
            }

            float offsetX = motionEvent.getRawX();
            // Clamped to the image's horizontal extent: with a range of 180 to 880, a raw x of 50
            // becomes 180 and 1000 becomes 880.
            if (offsetX < minOffsetX) {
                offsetX = minOffsetX;
            }
            if (offsetX > maxOffsetX) {
                offsetX = maxOffsetX;
            }

            // In RTL both translations are offsets from the right edge, hence the screen width is
            // subtracted.
            if (DeviceUtils.isRtl()) {
                comparedImageView.setTranslationX(offsetX + (comparedImageView.getWidth() >> 1)
                                                  - AppConfig.getConfig().screenWidth - ScreenConstants.handleOffset);
                comparedView.setTranslationX(offsetX - AppConfig.getConfig().screenWidth);
            } else {
                comparedImageView.setTranslationX(
                        offsetX - (comparedImageView.getWidth() >> 1) + ScreenConstants.handleOffset);
                comparedView.setTranslationX(offsetX);
            }

            // The clip layout gets the same x as the divider and is redrawn after the clickable
            // states are updated.
            clipLayout.setOffSetX(offsetX);
            updateClickableState(offsetX);
            clipLayout.invalidate();
        }
        return true;
    }

    private void onCompareAnimationUpdate(ValueAnimator value) {
        // The animated value is a Float because the animator was built with ofFloat.
        clipLayout.setOffSetX((float) value.getAnimatedValue());
        clipLayout.invalidate();
    }

    @Override
    public void onEnhanceResult(Bitmap resultBitmap, int status) {
        if (resultBitmap == null) {
            return;
        }
        // Results that arrive with a recycled bitmap, or while the activity is closing, are
        // dropped so views on a closing screen are not touched.
        if (resultBitmap.isRecycled() || this.isFinishing() || this.isDestroyed()) {
            return;
        }
        // A result for a level that is no longer selected is ignored.
        if (status != requestedStatus) {
            return;
        }

        showResult(resultBitmap, status);
    }

    @Override
    public void onExportSuccess(String s) {
        super.onExportSuccess(s);
        // The exported file path is passed straight on for sharing.
        shareFile(s);
    }

    @Override
    public void onEnhanceFailed(String msg) {
        LogUtil.error(ENHANCEMENT_TAG, msg);
        ToastUtil.showToast(this, "图片处理失败!");
        // Goes back to the original (status 0): selecting the failed status again would start
        // the same request again. Save is re-enabled because onSwitchChanged disabled it while loading.
        bottomLayout.resetState();
        bottomLayout.setSwitch(0, true);
        titleBar.setSaveButtonClickable(true);
    }

    /**
     * Back closes the preview popup first, then lets the bottom bar undo its own step, and leaves
     * the screen only when neither handled it.
     */
    @Override
    public void onBackPressed() {
        // preview
        if (comparePopup != null && comparePopup.isShowing()) {
            comparePopup.dismiss();
            return;
        }

        // sub layout back
        if (bottomLayout.handleBack()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_enhancement);
        // Order matters: the source must be decoded before initViews shows it.
        parseSourceIntent();
        initViews();
        initListeners();

        // Created after initViews because the bottom bar must exist to receive it.
        EnhancePresenterImpl presenter = new EnhancePresenterImpl(this, findViewById(R.id.fl_1px));
        enhancer = presenter;
        bottomLayout.setEnhancePresenter(presenter);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // The presenter is released together with the activity and the field is cleared.
        if (enhancer != null) {
            enhancer.onDestroy();
            enhancer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bottom bar is refreshed every time the screen returns to the foreground.
        bottomLayout.refresh();
    }
}

package com.cydelor.advanceditor.editbase.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.cydelor.advanceditor.editbase.AdvanceEditor;
import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.base.ResourceDownloadCallback;
import com.cydelor.advanceditor.editbase.base.ResourceDownloadListener;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.base.UnlockHelper;
import com.cydelor.advanceditor.editbase.R;
import com.cydelor.advanceditor.editbase.engine.EditorEngine;

/**
 * A screen of the advanced editor: the picture of its engine between a top and a bottom panel, with
 * undo/redo and a button that shows the original while held. The hosting context, when it is an
 * {@link EditorHost}, opens the panels it asks for and closes them.
 */
public abstract class EditorViewBase extends FrameLayout {

    /** Implemented by the screen that holds the editor views. */
    public interface EditorHost {
        void onEnterEditMode(int which);

        void onEditFinished(EditorViewBase view, int resultCode);
    }

    /** Implemented by a host that is told of edits (state 2: a paid resource was applied). */
    public interface EditCallback {
        void onEdit(int type, int state);
    }

    /** Told by a panel that needs a face when the picture shows none. */
    public interface EditorListener {
        void onFaceNotFound(int which);
    }

    protected final Context context;
    protected final Context mContext;
    protected final Context activity;
    protected final Context activityContext;
    protected final EditorConfig config;
    protected final int configId;
    protected EditorEngine engine;
    protected EditorEngine editEngine;

    protected ViewGroup topPanel;
    protected ViewGroup bottomPanel;
    protected ViewGroup extraPanel;
    protected IndicatorSeekBar bottomBar;
    /** A panel's strength bar, hidden until the panel shows it. */
    protected IndicatorSeekBar seekBar;
    protected PictureView previewView;
    /** The picture area, which panels fade in and out. */
    protected View maskView;
    protected EditCallback editCallback;
    protected View editView;
    protected View editorView;
    protected PictureView editorImageView;
    /** The panel's whole layout, over the background colour. */
    protected View backgroundView;
    protected ImageView originButton;
    protected ImageView originalButton;
    protected View originalView;
    protected ImageView previousButton;
    protected ImageView nextButton;
    protected View previousView;
    protected View nextView;
    protected final AdvanceEditor appHolder = AdvanceEditor.getInstance();
    protected final UnlockHelper unlockHelper = new UnlockHelper();
    protected int unlockScene;
    protected ResourceDownloadListener resourceListener;
    protected EditorListener editorListener;
    protected ViewGroup bottomContainer;
    protected IndicatorSeekBar toolbar;
    protected View background;
    protected TextView progressText;
    protected View controlLeft;
    protected View controlRight;
    /** The panel's own bottom content (the bottom panel). */
    protected ViewGroup contentView;
    /** The picture area. */
    protected View canvasView;
    protected View originalLabel;
    /** The panel's number, under which the host grants it resources. */
    protected int mBusinessId;

    private int resultCode;
    private boolean blocked;

    public EditorViewBase(Context context, EditorConfig config, int configId) {
        super(context);
        this.context = context;
        this.mContext = context;
        this.activity = context;
        this.activityContext = context;
        this.config = config;
        this.configId = configId;
        this.unlockScene = configId;
        init();
    }

    public EditorViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.mContext = context;
        this.activity = context;
        this.activityContext = context;
        this.config = null;
        this.configId = 0;
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        engine = createEngine(config);
        editEngine = engine;
        setBackgroundColor(0xFF121212);
        inflateLayout();
        backgroundView = getChildAt(0);
        progressText = findViewById(R.id.editor_progress_text);
        topPanel = findViewById(R.id.editor_panel_top);
        bottomPanel = findViewById(R.id.editor_panel_bottom);
        extraPanel = findViewById(R.id.editor_panel_extra);
        bottomBar = findViewById(R.id.editor_bottom_bar);
        seekBar = findViewById(R.id.editor_seek_bar);
        editCallback = context instanceof EditCallback ? (EditCallback) context : null;
        originButton = findViewById(R.id.editor_button_origin);
        originalButton = originButton;
        originalView = findViewById(R.id.editor_original_view);
        previousButton = findViewById(R.id.editor_button_previous);
        nextButton = findViewById(R.id.editor_button_next);
        bottomContainer = bottomPanel;
        toolbar = bottomBar;
        background = findViewById(R.id.render_container);
        controlLeft = previousButton;
        controlRight = nextButton;
        editorListener = context instanceof EditorListener ? (EditorListener) context : null;
        previewView = new PictureView(getContext());
        editView = previewView;
        editorView = editView;
        editorImageView = (PictureView) editView;
        ViewGroup container = findViewById(R.id.render_container);
        maskView = container;
        container.addView(editView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentView = bottomPanel;
        canvasView = maskView;
        originalLabel = originalView;
        mBusinessId = configId;
        if (originButton != null) {
            originButton.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    setOriginal(true);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    setOriginal(false);
                }
                return true;
            });
        }
    }

    protected EditorEngine createEngine(EditorConfig config) {
        return new EditorEngine(context, config);
    }

    protected void inflateLayout() {
        inflateViews();
    }

    protected void inflateViews() {
    }

    protected void setupExtra() {
    }

    /** Panels that bring their own bottom content hide the shared seek bar. */
    protected void initPanelViews() {
        if (bottomBar != null) {
            bottomBar.setVisibility(GONE);
        }
    }

    protected void setOriginal(boolean original) {
        engine.setOriginal(original);
        editView.invalidate();
    }

    /** Redraws the picture. */
    protected void updatePreview() {
        editView.invalidate();
    }

    public boolean hasSourceImage() {
        return engine != null && engine.getBitmap() != null;
    }

    public boolean isReady() {
        return hasSourceImage();
    }

    /** True once the panel has been closed, so a second tap does nothing. */
    protected boolean isBlocked() {
        return blocked;
    }

    /** The panel is closing: its buttons do nothing more. */
    protected boolean isBusy() {
        return blocked;
    }

    protected void enterEditMode(int which) {
        if (context instanceof EditorHost) {
            ((EditorHost) context).onEnterEditMode(which);
        }
    }

    protected void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /** Closes the panel with the result code set before (0: applied, -1: cancelled). */
    protected void closeEditing() {
        blocked = true;
        if (context instanceof EditorHost) {
            ((EditorHost) context).onEditFinished(this, resultCode);
        }
    }

    protected void cancelEdit(int resultCode) {
        setResultCode(resultCode);
        closeEditing();
    }

    protected void finishEdit(int resultCode) {
        setResultCode(resultCode);
        closeEditing();
    }

    protected void goBack(int resultCode) {
        cancelEdit(resultCode);
    }

    /** Shows the panel's title in the top panel. */
    protected void setTitle(int resId) {
        TextView title = new TextView(getContext());
        title.setText(resId);
        title.setTextColor(0xFFFFFFFF);
        topPanel.addView(title);
    }

    /** Whether the picture was saved already, so that the host is told the changed picture. */
    protected boolean isEditPicSaved() {
        return config != null && config.getSaveListener() != null;
    }

    /** Confirm: panels that use paid resources check them here before onConfirm. */
    protected void saveAndExit() {
        collectUsedResources();
    }

    protected void collectUsedResources() {
        onConfirm();
    }

    /** Keeps the shown picture as a new step and closes the panel. */
    protected void onConfirm() {
        Bitmap current = engine.getBitmap();
        if (current != null && current != engine.getEditState().getBitmap(false)) {
            engine.getEditState().getImageStore().putBitmap(current);
        }
        finishEdit(0);
    }

    public void setBackVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean handleBack() {
        return false;
    }

    public boolean hasUnsavedChanges() {
        return false;
    }

    public void captureEditState() {
    }

    public void restoreSelectedTab() {
    }

    public void onShow() {
        playEnterAnimation();
    }

    public void playEnterAnimation() {
        showPanel();
    }

    public void playExitAnimation(Animation.AnimationListener animationListener) {
        onHide();
        onExit(animationListener);
    }

    public void onHide() {
        onHideComplete();
    }

    public void onHideComplete() {
    }

    public void onExit(Animation.AnimationListener animationListener) {
        hidePanel(animationListener);
    }

    public void showPanel() {
    }

    public void hidePanel(Animation.AnimationListener listener) {
    }

    /** Keeps what the panel shows and closes it. */
    public void confirmEdit() {
        saveAndExit();
    }

    /** Fits the panel's own views once they are in. */
    protected void adjustLayoutMargins() {
    }

    /** Logs what the applied edit was made of. */
    protected void trackApplyResult() {
    }

    /** The percentage shown while a seek bar is dragged goes when it is let go. */
    protected void onSeekStopped() {
        if (progressText != null) {
            progressText.setVisibility(GONE);
        }
    }

    public void downloadResourcePage(ResourceInfo resourceInfo, ResourceDownloadCallback callback) {
        if (resourceListener != null) {
            resourceListener.downloadResourcePage(resourceInfo, callback);
        }
    }

    public void setResourceListener(ResourceDownloadListener listener) {
        resourceListener = listener;
    }

    /** The paid resources the applied edit used. */
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        return new ArrayList<>();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onDestroyView() {
        onDestroy();
    }

    /** True while the panel shows a picture other than the current step. */
    public boolean isModified() {
        return engine != null && engine.getBitmap() != engine.getEditState().getBitmap(false);
    }

    /** Drops the picture the panel was showing: the current step shows again. */
    public void release() {
        if (engine != null) {
            engine.reset();
        }
    }

    /** Keeps the panel's result; panels that render their result themselves override this. */
    public void saveFilterResult() {
        saveAndExit();
    }

    /** A slider drag ended: the strength label fades out. */
    protected void onEffectChanged() {
        if (progressText == null || progressText.getVisibility() != VISIBLE) {
            return;
        }
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(500);
        progressText.startAnimation(fade);
        progressText.setVisibility(INVISIBLE);
    }

    /** Draws the engine's bitmap, fitted and centred; a pinch zooms it (1x to 4x) unless scaling is off. */
    protected class PictureView extends View {
        private final Matrix matrix = new Matrix();
        private final ScaleGestureDetector pinch;
        private boolean scaleEnabled = true;
        private float zoom = 1f;
        private float focusX;
        private float focusY;

        PictureView(Context context) {
            super(context);
            pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    zoom = Math.max(1f, Math.min(4f, zoom * detector.getScaleFactor()));
                    focusX = detector.getFocusX();
                    focusY = detector.getFocusY();
                    invalidate();
                    return true;
                }
            });
        }

        /** Turning scaling off also shows the whole picture again. */
        public void setEnableScaled(boolean enabled) {
            scaleEnabled = enabled;
            if (!enabled) {
                reset();
            }
        }

        /** Back to the fitted picture. */
        public void reset() {
            zoom = 1f;
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Matrix inverse = new Matrix();
            if (engine != null && matrix.invert(inverse)) {
                MotionEvent onPicture = MotionEvent.obtain(event);
                onPicture.transform(inverse);
                boolean taken = engine.handleTouch(onPicture);
                onPicture.recycle();
                if (taken) {
                    invalidate();
                    return true;
                }
            }
            return scaleEnabled && pinch.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Bitmap bitmap = engine == null ? null : engine.getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            matrix.postScale(zoom, zoom, focusX, focusY);
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }
}

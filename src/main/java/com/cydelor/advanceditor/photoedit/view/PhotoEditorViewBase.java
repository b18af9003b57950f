/*
 * A photo-editing panel built on EditorViewBase. It supplies a PhotoEditor as the engine, inflates
 * its own layout, and copies the base class's engine and views into protected fields for
 * subclasses. Cancel and confirm buttons close the panel with result -1 or save and exit, and both
 * ignore taps that come too fast. Each show calls the onViewInflated hook after the base class has
 * shown the panel. Most other hooks pass straight to base-class methods, and onDestroyView
 * releases the editor.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.engine.EditorEngine;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.cydelor.advanceditor.photoedit.PhotoEditor;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.common.utils.ClickGuard;
import com.cydelor.common.utils.DensityUtil;

public class PhotoEditorViewBase extends EditorViewBase {

    protected PhotoEditor editor;
    protected Context mContext;
    protected EditorEngine mEditEngine;
    protected PictureView scaledDisplay;
    protected View previewImage;
    protected View compareImage;
    protected View overlayImage;
    protected View fadeView;

    public PhotoEditorViewBase(Context context, EditorConfig config, int configId) {
        super(context, config, configId);
        // Only this constructor sets editor, by casting the base class's engine to PhotoEditor.
        editor = (PhotoEditor) engine;
        setupSeekBarMargin();
    }

    public PhotoEditorViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Here editor stays null, so setOriginal does nothing and onDestroyView skips releasing
        // the editor.
        setupSeekBarMargin();
    }

    // Setup UI
    private void setupSeekBarMargin() {
        // Copies the base class's engine and views into this class's fields, then gives the bottom
        // bar's seek bar a 60 dp margin on both sides.
        mContext = getContext();
        mEditEngine = engine;
        scaledDisplay = editorImageView;
        previewImage = previousButton;
        compareImage = originButton;
        overlayImage = nextButton;
        fadeView = backgroundView;
        int seekBarMarginLeftRight = DensityUtil.dpToPx(getContext(), 60);
        bottomBar.setSeekBarMargin(seekBarMarginLeftRight, seekBarMarginLeftRight);
    }

    // For subclass override
    protected void onViewInflated() {
    }

    @Override
    protected EditorEngine createEngine(EditorConfig config) {
        // Engine factory for the base class; it builds a PhotoEditor from the hosting activity and
        // the config.
        return new PhotoEditor(activity, config);
    }

    @Override
    protected void inflateViews() {
        inflate(getContext(), R.layout.adedit_photo_edit_view_base, this);
    }

    protected void bindButtons() {
        findViewById(R.id.editor_button_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickGuard drops a tap that follows another too quickly. Otherwise the result
                // code is set to -1 before the panel closes.
                if (!ClickGuard.isFastClick()) {
                    PhotoEditorViewBase.this.setResultCode(-1);
                    PhotoEditorViewBase.this.finishEditing();
                }
            }
        });
        findViewById(R.id.editor_button_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same fast-tap guard; a confirm that gets through saves and exits via
                // saveAndExit.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                PhotoEditorViewBase.this.saveAndExit();
            }
        });
    }

    /** The picture is loaded when the panel shows (onViewInflated), not while it is built. */
    protected boolean shouldLoadOriginal() {
        return false;
    }

    protected void setupLayout() {
        adjustLayoutMargins();
    }

    /** Keeps the panel's result and closes it. */
    protected void applyEdit() {
        saveAndExit();
    }

    protected boolean hasChanges() {
        return isModified();
    }

    protected void startEnterAnimation() {
        playEnterAnimation();
    }

    protected void startExitAnimation(android.view.animation.Animation.AnimationListener listener) {
        playExitAnimation(listener);
    }

    protected void finishEditing() {
        closeEditing();
    }

    @Override
    public void onShow() {
        super.onShow();
        // The subclass hook runs after the base class has shown the panel, on every show.
        onViewInflated();
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    @Override
    protected void setOriginal(boolean original) {
        if (editor == null) {
            return;
        }
        // The original button is always made visible. Showing the original hides originalView;
        // otherwise originalView is shown and the button image is reset. After that the editor is
        // switched and editorView is redrawn.
        originalButton.setVisibility(View.VISIBLE);
        if (original) {
            originalView.setVisibility(View.INVISIBLE);
        } else {
            originalButton.setImageResource(R.drawable.adedit_but_original_normal);
            originalView.setVisibility(View.VISIBLE);
        }
        editor.setOriginal(original);
        editorView.invalidate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (editor != null) {
            // Releases the editor and clears the field, so a later call does not destroy it a
            // second time.
            editor.destroy();
            editor = null;
        }
    }
}

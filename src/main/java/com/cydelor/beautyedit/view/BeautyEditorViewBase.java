package com.cydelor.beautyedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.EditImageHandler;
import com.cydelor.advanceditor.editbase.base.SubscribeCallback;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.cydelor.advanceditor.editbase.view.IndicatorSeekBar;
import com.cydelor.beautyedit.R;
import com.cydelor.justshot.subscribe.SubscribeActivity;

import java.util.function.Predicate;

/**
 * A panel of the beauty editor: it works on the copy of the picture that its image handler holds
 * and puts the result back through it. Its layout brings the editor's panels plus a title and a
 * slide-compare view; the subscription offers open the subscription screen, and a picture without
 * a face is told to the screen that hosts the panel.
 */
public abstract class BeautyEditorViewBase extends EditorViewBase {

    public interface ShopCallback {
        void onSubscribeBannerClick();

        void showSubscribeDialog(boolean fromBanner, SubscribeCallback callback);

        void openShop(int category);
    }

    public interface DialogCallback {
        void showDialog(int dialogId);
    }

    protected final Context mContext;
    protected final EditImageHandler mImageHolder;
    protected final EditImageHandler mEditHolder;
    protected ViewGroup mPanelContainer;
    protected View mSlideCompareView;
    protected IndicatorSeekBar mSeekBar;
    protected View mTopLayout;
    protected View mBottomLayout;
    protected ImageView mCompareButton;
    protected ShopCallback mShopCallback;
    protected DialogCallback mDialogCallback;
    protected Predicate<View> mViewFilter;

    public BeautyEditorViewBase(Context context, EditImageHandler imageHandler, int currentMode) {
        super(context, imageHandler.getConfig(), currentMode);
        mContext = context;
        mImageHolder = imageHandler;
        mEditHolder = imageHandler;
        bind();
    }

    public BeautyEditorViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mImageHolder = null;
        mEditHolder = null;
        bind();
    }

    private void bind() {
        mPanelContainer = bottomPanel;
        mSlideCompareView = findViewById(R.id.editor_slide_compare);
        mSeekBar = bottomBar;
        mTopLayout = topPanel;
        mBottomLayout = bottomPanel;
        mCompareButton = originButton;
        mShopCallback = new ShopCallback() {
            @Override
            public void onSubscribeBannerClick() {
                SubscribeActivity.launch(mContext, configId);
            }

            @Override
            public void showSubscribeDialog(boolean fromBanner, SubscribeCallback callback) {
                SubscribeActivity.launch(mContext, configId);
            }

            @Override
            public void openShop(int category) {
                // The app has no shop screen; the panel lists the shop's offers itself.
            }
        };
        mDialogCallback = dialogId -> {
            if (editorListener != null) {
                editorListener.onFaceNotFound(configId);
            }
        };
    }

    protected void setTitle(int resId) {
        TextView title = findViewById(R.id.editor_title);
        title.setText(resId);
    }

    /** Closes the panel with this result; the picture shown is the session's again. */
    protected void confirmEdit(int resultCode) {
        engine.reset();
        finishEdit(resultCode);
    }
}

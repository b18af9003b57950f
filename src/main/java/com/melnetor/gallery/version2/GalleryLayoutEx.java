/*
 * Hosts a gallery screen in one frame: a grid of photos, a full-size bucket list stacked above it,
 * and a floating delete button in the bottom-right corner. A GalleryConfig given through
 * setProperty feeds several parts: the header and footer adapters, the delete button's image and
 * its optional intent, and the photo adapter when showBucket first builds it, so the config should
 * be set before that call. showBucket fills or refreshes the grid and slides the bucket list away.
 * setBucketList fills the list and slides it down over the grid, unless single mode is on.
 * Edit-state calls toggle the delete button, whose click either starts a configured intent or asks
 * for confirmation before removing the edited photos.
 */
package com.melnetor.gallery.version2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.IntentFactory;
import com.melnetor.gallery.GalleryConfig;
import com.melnetor.gallery.adapter.BucketAdapter;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.stat.EventStat;
import com.cydelor.common.dialog.DialogUtil;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.gallery.R;

import java.util.List;
import java.util.Random;

public class GalleryLayoutEx extends FrameLayout {

    /**
     * Used only to size itemWidth; the grid itself is laid out with spanCount.
     */
    public static int columnCount = 4;
    /**
     * Static, so every instance shares it and each initViews overwrites it: screen width divided
     * by columnCount, e.g. 1080 px / 4 = 270 px.
     */
    public static int itemWidth;
    protected Context context = null;
    protected RecyclerView folderLayout = null;
    protected RecyclerView photoLayout = null;
    private GalleryAdapter photoAdapter = null;
    private BucketAdapter bucketAdapter = null;
    private HeaderAdapter headerAdapter = null;
    private FooterAdapter footerAdapter = null;
    protected Animation showAnimation = null;
    protected Animation hideAnimation = null;
    protected ImageView deleteButton = null;
    private GalleryConfig config = null;
    /**
     * Span count of the photo grid; the AttributeSet constructors keep the default of 3.
     */
    private int spanCount = 3;
    /**
     * When true, setBucketList returns at once and showBucket never starts the hide animation, so
     * the bucket list stays unused.
     */
    private boolean singleMode = false;
    /**
     * Request code for startActivityForResult; it is -1 until the first launch picks one.
     */
    int requestCode = -1;
    /**
     * Kept in a field so the confirm and cancel listeners, which are created before the dialog
     * exists, can dismiss it.
     */
    private Dialog deleteDialog = null;

    public GalleryLayoutEx(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * spanCount and singleMode are stored before initViews, because initViews builds the grid's
     * layout manager from spanCount.
     */
    public GalleryLayoutEx(Context context, int spanCount, boolean singleMode) {
        super(context);
        this.spanCount = spanCount;
        this.singleMode = singleMode;
        this.context = context;
        initViews();
    }

    public GalleryLayoutEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryLayoutEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void prepareContext(Context context) {
    }

    /**
     * Looks up key in the config's view properties and applies its resource id according to the
     * view type: an image for an ImageView, text for a TextView, a background otherwise. Returns
     * false when there is no config, no entry, a zero id or no view.
     */
    private boolean applyConfigResource(View view, String key) {
        if (config != null && config.viewProperties.get(key) != null) {
            int resId = config.viewProperties.get(key).resId;
            if (resId != 0 && view != null) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(resId);
                } else if (view instanceof TextView) {
                    ((TextView) view).setText(resId);
                } else {
                    view.setBackgroundResource(resId);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only when the config has an intent factory for key and the intent it builds was
     * launched; false tells the caller to run its own default behaviour.
     */
    private boolean handleConfigAction(String key, PhotoInfo item) {
        if (config != null && config.viewProperties.get(key) != null) {
            IntentFactory<PhotoInfo> handler = config.viewProperties.get(key).intentFactory;
            if (handler != null) {
                Intent intent = handler.create(item);
                return startIntentForResult(intent);
            }
        }

        return false;
    }

    /**
     * A true first argument hides the button and a true second argument disables it; changeMode
     * passes singleStyle and noneMarked straight through.
     */
    public void setDeleteState(boolean deleteVisible, boolean enabled) {
        deleteButton.setVisibility(deleteVisible ? View.GONE : View.VISIBLE);
        deleteButton.setEnabled(!enabled);
    }

    public GalleryUtil.BucketInfo getBucketInfo() {
        if (photoAdapter == null) return null;
        return photoAdapter.getBucketInfo();
    }

    public View getDelete() {
        return deleteButton;
    }

    public RecyclerView getFolderLayout() {
        return folderLayout;
    }

    public RecyclerView getPhotoLayout() {
        return photoLayout;
    }

    /**
     * Returns 2 while the bucket list is visible and 1 for the photo grid; refreshAdapter acts
     * only on 1.
     */
    public int getType() {
        return (folderLayout.getVisibility() == VISIBLE) ? 2 : 1;
    }

    protected void initViews() {
        itemWidth = getResources().getDisplayMetrics().widthPixels / columnCount;
        headerAdapter = new HeaderAdapter();
        footerAdapter = new FooterAdapter();

        photoLayout = new RecyclerView(context);
        photoLayout.setLayoutManager(new GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false));

        folderLayout = new RecyclerView(context);
        folderLayout.setLayoutManager(new LinearLayoutManager(context));
        folderLayout.setBackgroundColor(Color.WHITE);

        // -1 is MATCH_PARENT, so both lists fill the frame; folderLayout is added after
        // photoLayout and therefore draws on top of it.
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(-1, -1);
        int padding = DensityUtil.dip2px(context, 6f);
        photoLayout.setPadding(padding, 0, padding, 0);
        addView(photoLayout, parms);
        parms = new FrameLayout.LayoutParams(-1, -1);
        addView(folderLayout, parms);

        // photo is default, bucket is gone
        photoLayout.setVisibility(VISIBLE);
        folderLayout.setVisibility(GONE);

        deleteButton = new ImageView(context);
        deleteButton.setImageResource(R.drawable.gallery_iv_gallery_delete_selector);
        // -2 is WRAP_CONTENT; the button sits in the bottom-right corner with a 10 dp margin and
        // is added last, so it draws above both lists.
        parms = new FrameLayout.LayoutParams(-2, -2);
        parms.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        int rightMargin = DensityUtil.dip2px(context, 10f);
        parms.setMargins(0, 0, rightMargin, rightMargin);
        addView(deleteButton, parms);
        deleteButton.setOnClickListener(deleteClickListener);
        deleteButton.setVisibility(View.GONE);

        // Both animations slide the list vertically by its own height: show moves it from one
        // height above down into place, and hide moves it from its place to one height above.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        showAnimation.setDuration(200);
        hideAnimation.setDuration(200);

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // A TranslateAnimation only moves the drawing, so the list is set GONE once the
                // slide-out ends; without this the list would snap back into place and stay
                // visible.
                if (folderLayout != null) {
                    folderLayout.setVisibility(GONE);
                }
            }
        });
    }

    protected boolean startIntentForResult(Intent intent) {
        if (intent == null) {
            return false;
        }

        // startActivityForResult needs an Activity, so any other context returns false without
        // launching anything.
        if (this.context == null || !(this.context instanceof Activity)) {
            return false;
        }

        Activity activity = (Activity) this.context;
        // draw random codes until the request code is 258
        while (requestCode != 258) {
            // nextInt(32768) yields 0 to 32767; the field keeps 258 afterwards, so later launches
            // skip the loop and reuse that code.
            requestCode = new Random().nextInt((int) Math.pow(2, 15));
        }
        activity.startActivityForResult(intent, requestCode);

        return true;
    }

    public void refreshAdapter(int type) {
        if (type == 1) {
            if (photoAdapter != null) {
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hides the delete button and returns what changeStyle reports; with no photo adapter it
     * returns false and changes nothing.
     */
    public boolean selectSingleStyle() {
        boolean override = false;
        if (photoAdapter != null) {
            deleteButton.setVisibility(View.GONE);
            override = photoAdapter.changeStyle(Style.SINGLE);
        }

        return override;
    }

    public void releaseAdapters() {
        // The grid drops its adapter before the adapter is released; the photoAdapter reference
        // itself is kept.
        photoLayout.setAdapter(null);
        if (photoAdapter != null) {
            photoAdapter.release();
        }
    }

    protected View.OnClickListener deleteClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // A configured intent for the delete button replaces the stat event and the confirm
            // dialog entirely.
            if (handleConfigAction("gallerydeletebtn", null)) {
                return;
            }

            EventStat.onEvent(context, "edit_selectpage_delete_click");
            // Confirming removes the edited items and hides the button, while cancelling only
            // dismisses the dialog.
            deleteDialog = DialogUtil.createConfirmDialog(context, context.getResources().getString(R.string.gallery_dialog_delete_alter_main_text2), new OnClickListener() {

                public void onClick(View v) {
                    if (photoAdapter != null) {
                        photoAdapter.removeEditedItems();
                    }
                    deleteButton.setVisibility(View.GONE);
                    if (deleteDialog != null) {
                        deleteDialog.dismiss();
                    }
                }
            }, new OnClickListener() {

                public void onClick(View v) {
                    if (deleteDialog != null) {
                        deleteDialog.dismiss();
                    }
                }
            });
            // Any exception thrown while showing the dialog is printed and not rethrown.
            try {
                deleteDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void showBucket(Style style, GalleryUtil.BucketInfo bucket, Activity act) {
        showBucketWithAnimation(style, bucket, act, false);
    }

    /**
     * The first non-null bucket builds the photo adapter and joins header, photos and footer into
     * one ConcatAdapter. Later calls only swap the data, so style, act and useAnimation take
     * effect only on that first build.
     */
    public void showBucketWithAnimation(Style style, GalleryUtil.BucketInfo bucket, Activity act, boolean useAnimation) {
        if (bucket != null) {
            if (photoAdapter == null) {
                photoAdapter = new GalleryAdapter(style, act, bucket, photoLayout, config, useAnimation, spanCount);
                prepareContext(act.getApplicationContext());
                // concat header、data、footer adapter
                photoLayout.setAdapter(new ConcatAdapter(headerAdapter, photoAdapter, footerAdapter));
            } else {
                photoAdapter.setData(bucket.photos, bucket);
            }
        }

        // A null bucket still reaches this check, so the bucket list is hidden anyway. The
        // slide-out starts only while the list is not GONE, and the animation's listener sets GONE
        // when it ends.
        if (!singleMode && folderLayout.getVisibility() != GONE) {
            folderLayout.startAnimation(hideAnimation);
        }
    }

    /** Shows the bucket's photos; showVideos lets videos into the grid. */
    public void showPhotos(Style style, GalleryUtil.BucketInfo bucket, Activity act, boolean showVideos) {
        showBucketWithAnimation(style, bucket, act, showVideos);
    }

    public void showBuckets(List<GalleryUtil.BucketInfo> list) {
        setBucketList(list);
    }

    /** Back leaves edit mode first; true when it did. */
    public boolean handleBackPressed() {
        return selectSingleStyle();
    }

    /** Follows an EditStateEvent: the delete button shows outside single style, enabled once something is marked. */
    public void changeMode(boolean singleStyle, boolean noneMarked) {
        setDeleteState(singleStyle, noneMarked);
    }

    public void release() {
        releaseAdapters();
    }

    public void setBucketList(List<GalleryUtil.BucketInfo> list) {
        if (singleMode) {
            return;
        }

        // A null list leaves the adapter as it is but still lets the list below be shown.
        if(list!=null){
            if (bucketAdapter == null) {
                bucketAdapter = new BucketAdapter(context, list, itemWidth * 3 / 4);
                folderLayout.setAdapter(bucketAdapter);
            } else {
                bucketAdapter.updateData(list);
            }
        }
        // The list is shown only when it is not already visible, so repeated calls don't replay
        // the slide-in; bringToFront puts it above the grid and the delete button.
        if (folderLayout.getVisibility() != VISIBLE) {
            folderLayout.bringToFront();
            folderLayout.setVisibility(VISIBLE);
            folderLayout.startAnimation(showAnimation);
        }
    }

    /**
     * This must run before the header and footer adapters are counted, and before the first
     * showBucket, so the photo adapter is built with this config.
     */
    public void setProperty(GalleryConfig config) {
        this.config = config;
        photoLayout.setLongClickable(config.longClickable);
        applyConfigResource(deleteButton, "gallerydeletebtn");

        headerAdapter.setConfig(config);
        footerAdapter.setConfig(config);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the whole layout also hides the bucket list at once, with no animation, so the
        // list is not left open when the layout is shown again.
        if ((visibility != VISIBLE) && (null != folderLayout) && (folderLayout.getVisibility() != GONE)) {
            folderLayout.setVisibility(View.GONE);
        }
    }
}

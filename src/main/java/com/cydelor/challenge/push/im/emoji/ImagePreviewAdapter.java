/*
 * Supplies ViewPager pages that each show one image from a list of URLs. It has two layouts chosen
 * by previewMode. Mode 0 loads the image with a fallback drawable. Any other mode adds a save
 * button, a GIF marker and a failure label, and shows one shared loading dialog until Glide
 * reports success or failure. Page clicks, save clicks and back presses on the dialog are
 * forwarded to an optional ImagePreviewListener.
 */
package com.cydelor.challenge.push.im.emoji;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cydelor.challenge.R;
import com.cydelor.challenge.util.DialogHelper;

import java.util.List;

public class ImagePreviewAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> imageUrls;
    /**
     * Created lazily on the first network-mode page and reused afterwards. The Context must be an
     * Activity, because showLoadingDialog casts it.
     */
    private Dialog loadingDialog;
    private ImagePreviewListener listener;
    /**
     * 0 selects the plain preview layout. Any other value selects the network layout with the
     * loading dialog.
     */
    private int previewMode;

    ImagePreviewAdapter(Context context, List<String> imageUrls, int previewMode) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.previewMode = previewMode;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Every page instantiated in network mode calls this, and all of them share one dialog.
     * Whichever load finishes first dismisses it for all.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.createCustomDialog((Activity) context);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Reacts once per back press: only on key down, not on repeats, and only while
                    // the dialog is showing. It dismisses the dialog, then tells the listener.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getRepeatCount() == 0 && isDialogShowing()) {
                        dismissDialog();
                        if (listener != null) {
                            listener.onBackPressed();
                        }
                    }
                    // Returning false leaves the key unconsumed, so the dialog's own back handling
                    // still runs.
                    return false;
                }
            });
        }
        loadingDialog.show();
    }

    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Requires that showLoadingDialog has already created the dialog, because it dereferences
     * loadingDialog without a null check.
     */
    public boolean isDialogShowing() {
        return loadingDialog.isShowing();
    }

    public void setListener(ImagePreviewListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView;
        // Plain mode has no listener, no loading dialog and no save button. The same drawable
        // serves as both placeholder and error image.
        if (this.previewMode == 0) {
            itemView = inflater.inflate(R.layout.sc_layout_image_preview, container, false);
            ImageView imageView = itemView.findViewById(R.id.iv_image_preview_placeholder);
            Glide.with(context).load(imageUrls.get(position))
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.icon_download_image_fail)
                            .error(R.drawable.icon_download_image_fail)).into(imageView);
        } else {
            itemView = inflater.inflate(R.layout.sc_layout_network_image_preview, container, false);
            ImageView imageView = itemView.findViewById(R.id.iv_image_preview_placeholder);
            ImageView logoView = itemView.findViewById(R.id.iv_chat_img_preview_giphy_logo);
            TextView failView = itemView.findViewById(R.id.tv_image_big_fail);
            ImageView saveView = itemView.findViewById(R.id.iv_chat_img_preview_save);
            final String imageUrl = imageUrls.get(position);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(view);
                    }
                }
            });
            saveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSaveClick(imageUrl);
                    }
                }
            });
            // A case-insensitive suffix check on the URL decides whether the GIF logo is shown. It
            // is never hidden again on this page.
            if (!TextUtils.isEmpty(imageUrl) && imageUrl.toLowerCase().endsWith("gif")) {
                logoView.setVisibility(View.VISIBLE);
            }
            showLoadingDialog();
            Glide.with(context).load(imageUrl)
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.icon_download_image_fail)
                            .error(R.drawable.icon_download_image_fail))
                    .listener(new RequestListener<Drawable>() {
                        // On failure, the label is shown and save is hidden. Returning false lets
                        // Glide still place the error drawable.
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            failView.setVisibility(View.VISIBLE);
                            saveView.setVisibility(View.GONE);
                            dismissDialog();
                            return false;
                        }

                        // Save appears only for URLs starting with http, in any case. Returning
                        // false lets Glide set the image into the view as usual.
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            failView.setVisibility(View.GONE);
                            if (imageUrl.toLowerCase().startsWith("http")) { //通过网络获取到的保存
                                saveView.setVisibility(View.VISIBLE);
                            }
                            dismissDialog();
                            return false;
                        }
                    }).into(imageView);
        }
        container.addView(itemView);
        return itemView;
    }

    /**
     * The page object is the inflated view itself, so removal and isViewFromObject compare views
     * directly.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface ImagePreviewListener {
        void onSaveClick(String path);

        void onBackPressed();

        void onClick(View view);
    }
}

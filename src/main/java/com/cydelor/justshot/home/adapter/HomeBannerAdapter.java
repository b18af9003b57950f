/*
 * Binds banner items by working out an image URL at bind time and storing it in the image view's
 * tag. The image is loaded with Glide only when the view is attached to the window, and the
 * request is cleared when the view is detached. The tag is the only state carried from binding to
 * attachment, so onBindView must run first for an image to appear. Both lifecycle hooks call the
 * base class first, which keeps its holder map current, and then skip all Glide work while the
 * hosting activity is finishing or destroyed.
 */
package com.cydelor.justshot.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.justshot.home.banner.BannerAdapter;
import com.cydelor.justshot.template.bean.TemplateItem;
import com.cydelor.network.UrlUtils;

import sweetsnap.lite.snapchat.R;

public class HomeBannerAdapter<T> extends BannerAdapter<T> {

    @Override
    public void onBindView(BannerImageHolder holder, T data, int position, int size) {
        if (holder == null) {
            return;
        }
        // Clearing the tag first stops a recycled holder from reloading the URL of the item it
        // showed before.
        holder.imageView.setTag(null);
        // Only TemplateItem data binds an image; other types leave the tag empty.
        if (data instanceof TemplateItem) {
            TemplateItem item = (TemplateItem) data;
            //v2 > v1 > v3
            String originUrl = null;
            if (item.getV2PreviewUrl() != null) {
                originUrl = item.getV2PreviewUrl();
            } else if (item.getV1PreviewUrl() != null) {
                originUrl = item.getV1PreviewUrl();
            } else if (item.getV3PreviewUrl() != null) {
                originUrl = item.getV3PreviewUrl();
            }
            // With no preview URL at all, the tag stays empty.
            if (originUrl == null) {
                return;
            }

            // The preview URL is mapped by BitmapServerUtil and, only when that mapping is
            // non-null, resolved with UrlUtils; a null mapping is stored as a null tag, so
            // attachment loads nothing.
            String mappingUrl = BitmapServerUtil.getMappingUrl(originUrl, holder.itemView.getContext());
            if (mappingUrl != null) {
                mappingUrl = UrlUtils.resolveUrl(holder.imageView.getContext(), mappingUrl);
            }
            holder.imageView.setTag(mappingUrl);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BannerImageHolder holder) {
        super.onViewAttachedToWindow(holder);
        Context context = holder.imageView.getContext();
        if (context == null) {
            return;
        }
        // Finds the hosting activity, unwrapping one ContextWrapper layer when the view's context
        // is not itself an Activity.
        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            activity = (Activity) ((ContextWrapper) context).getBaseContext();
        } else {
            activity = (Activity) context;
        }

        // Glide requests tied to a finishing or destroyed activity are skipped.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // This is the URL stored by onBindView; null means the item had no usable preview, so the
        // view keeps whatever it shows.
        String url = (String) holder.imageView.getTag();
        if (url == null) {
            return;
        }
        // The placeholder drawable stays visible until the image finishes loading.
        Glide.with(activity).load(url).placeholder(R.drawable.shape_home_banner_default).into(holder.imageView);
        LogUtil.info("HomeBannerAdapter", "onViewAttachedToWindow,holer:" + holder.getAdapterPosition());
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BannerImageHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Context context = holder.imageView.getContext();
        if (context == null) {
            return;
        }
        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            activity = (Activity) ((ContextWrapper) context).getBaseContext();
        } else {
            activity = (Activity) context;
        }

        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // Clearing cancels any pending load for a page that left the screen; when the page is
        // attached again, the image is loaded again from the tag, which is still set.
        Glide.with(activity).clear(holder.imageView);

        LogUtil.info("HomeBannerAdapter", "onViewDetachedFromWindow,holer:" + holder.getAdapterPosition());

    }
}

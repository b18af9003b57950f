package com.melnetor.gallery.adapter;

import android.content.Context;

import com.melnetor.gallery.GalleryUtil;

import java.util.List;

/** The bucket list shown inside the gallery layout; a tap posts the bucket on the event bus. */
public class BucketAdapter extends FolderAdapter {
    public BucketAdapter(Context context, List<GalleryUtil.BucketInfo> buckets, int thumbnailSize) {
        super(context, buckets, thumbnailSize);
    }

    public void updateData(List<GalleryUtil.BucketInfo> buckets) {
        updateBuckets(buckets);
    }
}

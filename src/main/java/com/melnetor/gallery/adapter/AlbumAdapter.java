package com.melnetor.gallery.adapter;

import android.content.Context;

import com.melnetor.gallery.GalleryUtil;

import java.util.List;

/** The bucket list of the album popup; a tap posts the bucket on the event bus. */
public class AlbumAdapter extends FolderAdapter {
    public AlbumAdapter(Context context, List<GalleryUtil.BucketInfo> buckets, int thumbnailSize) {
        super(context, buckets, thumbnailSize);
    }

    public void setBuckets(List<GalleryUtil.BucketInfo> buckets) {
        updateBuckets(buckets);
    }
}

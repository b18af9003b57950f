/*
 * Queries the media store's images newest first and groups them into buckets in one pass over the
 * cursor. Each row becomes a PhotoInfo that goes into the all-pictures bucket and into its
 * folder's bucket, so both lists share the same objects. Counts and covers are filled in after the
 * pass. buildPhotoList turns a bucket's photos into grid items, putting an optional camera cell in
 * front.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.melnetor.gallery.data.MediaTypes;
import com.melnetor.gallery.data.PhotoInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads the pictures of the device's media store, grouped into buckets (folders). */
public final class GalleryUtil {
    /** Id of the bucket that holds every picture. */
    public static final String ALL_ID = "";

    private static Context appContext;

    private GalleryUtil() {
    }

    /**
     * Defaults describe the all-pictures bucket; folder buckets overwrite id and name when they
     * are created.
     */
    public static class BucketInfo {
        public String id = ALL_ID;
        public String name = "";
        public String coverPath;
        public int count;
        public List<PhotoInfo> photos = new ArrayList<>();
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * All pictures, newest first, as buckets: the first holds every picture ("All"), then one per
     * folder in the order of their newest picture. selection/args narrow the query when given.
     */
    public static List<BucketInfo> getBucketList(Context context, String selection, String[] args) {
        // The cursor is read by index, so this order (id, path, bucket id, bucket name, mime type,
        // date) must match the getLong/getString indexes below.
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_TAKEN};
        BucketInfo all = new BucketInfo();
        all.name = "All";
        // Insertion order is kept, and rows arrive newest first, so folders end up ordered by
        // their newest picture.
        Map<String, BucketInfo> folders = new LinkedHashMap<>();
        Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // try-with-resources closes the cursor; a null cursor skips the loop and returns just the
        // empty all-pictures bucket.
        try (Cursor c = context.getContentResolver().query(base, columns, selection, args,
                MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
            while (c != null && c.moveToNext()) {
                PhotoInfo photo = new PhotoInfo();
                photo.id = c.getLong(0);
                photo.path = c.getString(1);
                photo.bucketId = c.getString(2);
                photo.mimeType = c.getString(4);
                photo.dateTaken = c.getLong(5);
                photo.uri = Uri.withAppendedPath(base, String.valueOf(photo.id));
                all.photos.add(photo);
                // Rows with no bucket id are grouped together under one key.
                String key = photo.bucketId == null ? "" : photo.bucketId;
                BucketInfo folder = folders.get(key);
                if (folder == null) {
                    folder = new BucketInfo();
                    folder.id = key;
                    // The folder's name comes from its first row seen, which is its newest
                    // picture.
                    folder.name = c.getString(3) == null ? "" : c.getString(3);
                    folders.put(key, folder);
                }
                folder.photos.add(photo);
            }
        }
        List<BucketInfo> buckets = new ArrayList<>();
        buckets.add(all);
        buckets.addAll(folders.values());
        // Example: rows A (cam), B (dl), C (cam) give All [A,B,C] count 3, cam [A,C] count 2, dl
        // [B] count 1; each cover is the bucket's first (newest) path.
        for (BucketInfo b : buckets) {
            b.count = b.photos.size();
            b.coverPath = b.photos.isEmpty() ? null : b.photos.get(0).path;
        }
        return buckets;
    }

    /**
     * The grid's items: the camera cell first when the config asks for it, then the photos
     * (videos only when showAll).
     */
    public static ArrayList<PhotoInfo> buildPhotoList(GalleryConfig config, Context context, List<PhotoInfo> photos, boolean showAll) {
        ArrayList<PhotoInfo> list = new ArrayList<>();
        // The camera cell gets type 2, so isSelectable reports false for it.
        if (config != null && config.showCamera) {
            PhotoInfo camera = new PhotoInfo();
            camera.setItemType(MediaTypes.CAMERA);
            camera.setType(2);
            list.add(camera);
        }
        if (photos != null) {
            for (PhotoInfo p : photos) {
                // Null entries are dropped; without showAll only items that are not VideoInfo are
                // kept.
                if (p != null && (showAll || p.isImage())) {
                    list.add(p);
                }
            }
        }
        return list;
    }
}

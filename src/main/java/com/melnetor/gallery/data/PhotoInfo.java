/*
 * Holds one grid item: a media store picture with its path, content uri, bucket and date, or a
 * special cell marked by itemType. Identity follows the path, or the uri when neither side has a
 * path; equals and hashCode agree on that rule. isValid combines the load result with a file
 * check, and isSelectable keys off type.
 */
package com.melnetor.gallery.data;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/** A picture of the media store (or a special grid cell such as the camera item). */
public class PhotoInfo {
    public long id;
    public String path;
    public Uri uri;
    public String bucketId;
    public String mimeType;
    public long dateTaken;
    public boolean pinned;
    public boolean disabled;
    /** 0 a picture, 2 an item that cannot be confirmed (see GalleryActivity.updateConfirmState). */
    protected int type;
    /**
     * Defaults to an ordinary photo cell; the camera cell overrides it.
     */
    protected int itemType = MediaTypes.PHOTO;
    protected int spanSize = 1;
    private boolean loading;
    private boolean loadSuccess = true;

    public PhotoInfo() {
    }

    public PhotoInfo(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public String getPath() {
        return path;
    }

    /**
     * Only type 2 blocks selection; every other value is selectable.
     */
    public boolean isSelectable() {
        return type != 2;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }

    public boolean isImage() {
        // Anything that is not a VideoInfo counts as an image, including the camera cell.
        return !(this instanceof VideoInfo);
    }

    /** A picture is valid while its file exists and it did not fail to load. */
    public boolean isValid() {
        if (!loadSuccess) {
            return false;
        }
        // A non-empty path is checked on disk at each call; only a pathless item falls back to
        // having a uri.
        if (!TextUtils.isEmpty(path)) {
            return new File(path).exists();
        }
        return uri != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhotoInfo)) return false;
        PhotoInfo other = (PhotoInfo) o;
        // If either side has a path the paths decide, so a pathless item never equals one with a
        // path.
        if (path != null || other.path != null) {
            return TextUtils.equals(path, other.path);
        }
        // Two items with neither path nor uri are equal only when they are the same instance.
        return uri != null && uri.equals(other.uri);
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : (uri != null ? uri.hashCode() : 0);
    }
}

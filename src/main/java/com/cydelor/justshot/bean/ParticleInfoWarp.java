/*
 * Carries one particle effect for the editor's list on top of what VideoEditInfo holds. It keeps
 * the local paths of its config and thumbnails, the remote urls of its package and thumbnail,
 * decoded bitmaps for display, and parsed configs for video (ParticleBean) and photo
 * (PhotoParticleBean) use. Each field has a plain getter and setter with no checks, so any of them
 * stays null until a caller sets it.
 */
package com.cydelor.justshot.bean;

import android.graphics.Bitmap;

import com.cydelor.bzmedia.bean.ParticleBean;
import com.cydelor.bzmedia.bean.VideoEditInfo;

/** A particle effect as the editor lists it: its files, thumbnails and parsed configs. */
public class ParticleInfoWarp extends VideoEditInfo {
    /**
     * Held as a plain string; nothing here parses it into particleBean or photoParticleBean, so
     * callers fill those on their own.
     */
    private String particleConfig;
    private String thumbnailPath;
    /**
     * Paths for the normal and selected thumbnails are set apart from the two matching bitmaps
     * below, so a path and its bitmap can differ until a caller syncs them.
     */
    private String thumbnailLessNormalPath;
    private String thumbnailLessSelectedPath;
    private String packageUrl;
    private String thumbUrl;
    /**
     * Marked transient, so Java serialization leaves these bitmaps out and they come back null;
     * they must be decoded again from the paths.
     */
    private transient Bitmap iconBitmap;
    private transient Bitmap thumbnailBitmapLessNormal;
    private transient Bitmap thumbnailBitmapLessSelected;
    /**
     * Video and photo configs are independent fields, so either may be null depending on which one
     * the caller filled.
     */
    private ParticleBean particleBean;
    private PhotoParticleBean photoParticleBean;

    public String getParticleConfig() {
        return particleConfig;
    }

    public void setParticleConfig(String particleConfig) {
        this.particleConfig = particleConfig;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getThumbnailLessNormalPath() {
        return thumbnailLessNormalPath;
    }

    public void setThumbnailLessNormalPath(String path) {
        this.thumbnailLessNormalPath = path;
    }

    public String getThumbnailLessSelectedPath() {
        return thumbnailLessSelectedPath;
    }

    public void setThumbnailLessSelectedPath(String path) {
        this.thumbnailLessSelectedPath = path;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public Bitmap getThumbnailBitmapLessNormal() {
        return thumbnailBitmapLessNormal;
    }

    public void setThumbnailBitmapLessNormal(Bitmap bitmap) {
        this.thumbnailBitmapLessNormal = bitmap;
    }

    public Bitmap getThumbnailBitmapLessSelected() {
        return thumbnailBitmapLessSelected;
    }

    public void setThumbnailBitmapLessSelected(Bitmap bitmap) {
        this.thumbnailBitmapLessSelected = bitmap;
    }

    public ParticleBean getParticleBean() {
        return particleBean;
    }

    public void setParticleBean(ParticleBean particleBean) {
        this.particleBean = particleBean;
    }

    public PhotoParticleBean getPhotoParticleBean() {
        return photoParticleBean;
    }

    public void setPhotoParticleBean(PhotoParticleBean photoParticleBean) {
        this.photoParticleBean = photoParticleBean;
    }
}

package com.cydelor.advanceditor.editbase.stamp;

import android.content.Context;

import com.cydelor.advanceditor.editbase.base.ResourceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A folder of stamp images: bundled with the app or downloaded from the shop (a cloud stamp). */
public class StampCategory {
    public final String mRoot;
    private String name;
    private int resId;
    private boolean yunStamp;
    private String thumbNetUrl;
    private String packageNetUrl;
    private ResourceInfo resourceInfo;

    public StampCategory(Context context, String root) {
        mRoot = root;
        name = new File(root).getName();
    }

    public List<Stamp> getStamps() {
        List<Stamp> stamps = new ArrayList<>();
        File[] files = new File(mRoot).listFiles((dir, n) -> n.toLowerCase().matches(".*\\.(png|jpg|jpeg|webp)"));
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                stamps.add(new Stamp(file.getPath()));
            }
        }
        return stamps;
    }

    /** No stamp image is held here yet: the category must be downloaded first. */
    public boolean isLocalStampsInvalid() {
        return getStamps().isEmpty();
    }

    /** A cloud category whose last fetch was left unfinished (its temp folder is still there). */
    public boolean isNeedUpdate(Context context, int resId) {
        return yunStamp && new File(mRoot + "_temp").exists();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isYunStamp() {
        return yunStamp;
    }

    public void setYunStamp(boolean yunStamp) {
        this.yunStamp = yunStamp;
    }

    public void setThumbNetUrl(String thumbNetUrl) {
        this.thumbNetUrl = thumbNetUrl;
    }

    public String getThumbNetUrl() {
        return thumbNetUrl;
    }

    public void setPackageNetUrl(String packageNetUrl) {
        this.packageNetUrl = packageNetUrl;
    }

    public String getPackageNetUrl() {
        return packageNetUrl;
    }

    public void setShopResourcePackageV2(ResourceInfo resourceInfo) {
        this.resourceInfo = resourceInfo;
    }

    /** The shop type of a cloud category (3: subscribers only); bundled ones are free (0). */
    public int getShopType() {
        return resourceInfo == null ? 0 : resourceInfo.getShoptype();
    }
}

package com.cydelor.justshot.subscribe;

/**
 * One page of the subscription banner: an icon, a title and a description (resource ids), and
 * optional colour resources for the two texts, -1 meaning the layout's own colour.
 */
public class BannerModel {
    public int type;
    public int iconRes;
    public int titleRes;
    public int descriptionRes;
    public int titleColorRes = -1;
    public int descriptionColorRes = -1;
}

/*
 * A closed set of four banner height constants. The private constructor stops callers from
 * creating other instances, so values can be compared by reference.
 */
package com.cydelor.ad.bannerad;

public class BannerSize {
    public static final BannerSize HEIGHT_SMALL = new BannerSize("height_small");
    public static final BannerSize HEIGHT_MEDIUM = new BannerSize("height_medium");
    public static final BannerSize HEIGHT_LARGE = new BannerSize("height_large");
    public static final BannerSize HEIGHT_SMART = new BannerSize("height_smart");


    private BannerSize(String bannerSize){

    }


}

/*
 * Serializable value holder for one subscription banner page: resource ids for the icon, title and
 * description, optional color resources, and avatar, tips and user name strings, tagged with one
 * of the TYPE constants. equals compares every one of these fields.
 */
package com.cydelor.challenge.subscription;

import android.text.TextUtils;

import java.io.Serializable;

public class BannerModel implements Serializable {
    private static final long serialVersionUID = 2686886393721962199L;
    public static final int TYPE_LIKE = 0;
    public static final int TYPE_WHO_LIKE_YOU = 1;
    public static final int TYPE_SUPER_LIKE = 2;
    public static final int TYPE_REWIND = 3;
    public static final int TYPE_VIP_UI = 4;
    public static final int TYPE_OTHER = 5;

    public int iconRes;
    public int iconColorRes;
    public int titleRes;
    public int descriptionRes;
    /**
     * The three optional color fields start at -1 rather than the int default of 0.
     */
    public int titleColorRes = -1;
    public int countdownColorRes = -1;
    public int descriptionColorRes = -1;
    public String avatar;
    public String subsTips;
    public String userName;

    public int type;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // An exact class check rather than instanceof means a subclass instance never equals a
        // BannerModel.
        if (obj == null || BannerModel.class != obj.getClass()) {
            return false;
        }

        BannerModel other = (BannerModel) obj;
        // TextUtils.equals treats two null strings as equal, so unset text fields still match.
        return iconRes == other.iconRes
                && iconColorRes == other.iconColorRes
                && titleRes == other.titleRes
                && descriptionRes == other.descriptionRes
                && titleColorRes == other.titleColorRes
                && countdownColorRes == other.countdownColorRes
                && descriptionColorRes == other.descriptionColorRes
                && TextUtils.equals(avatar, other.avatar)
                && TextUtils.equals(subsTips, other.subsTips)
                && TextUtils.equals(userName, other.userName)
                && type == other.type;
    }
}

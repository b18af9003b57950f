/*
 * Gson-mapped, serializable extra data for a subscription offer: a label code, whose known values
 * are the two LABEL constants, and a discount value.
 */
package com.cydelor.challenge.subscription;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubsDescription implements Serializable {
    private static final long serialVersionUID = -2672045833110218964L;

    public static final int LABEL_BEST_VALUE = 1;
    public static final int LABEL_POPULAR = 2;
    @SerializedName("label")
    public int mLabel;

    @SerializedName("discount")
    public int mDiscount;
}

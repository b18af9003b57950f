/*
 * A RelativeLayout banner container that, when inflated from XML, reads two styled attributes: an
 * integer id that defaults to -1, and a bannerSize string mapped onto one of the four fixed
 * BannerSize constants. It also implements the AdViewCallback setters for id, size and listener.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cydelor.R;
import com.cydelor.ads.AdEventListener2;
import com.cydelor.ads.AdViewCallback;

import java.util.HashMap;
import java.util.Map;

public class AdView extends RelativeLayout implements AdViewCallback {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Map<String, String> adObject = new HashMap<>();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdView);
        int id = typedArray.getInteger(R.styleable.AdView_id, -1);
        String bannerSizeStr = typedArray.getString(R.styleable.AdView_bannerSize);
        BannerSize bannerSize;
        // A null or empty attribute skips the switch and leaves bannerSize unassigned. Any other
        // unrecognised text, such as "height_huge", falls back to HEIGHT_MEDIUM.
        if (!TextUtils.isEmpty(bannerSizeStr)) {
            switch (bannerSizeStr) {
                case "height_small":
                    bannerSize = BannerSize.HEIGHT_SMALL;
                    break;
                case "height_medium":
                    bannerSize = BannerSize.HEIGHT_MEDIUM;
                    break;
                case "height_large":
                    bannerSize = BannerSize.HEIGHT_LARGE;
                    break;
                case "height_smart":
                    bannerSize = BannerSize.HEIGHT_SMART;
                    break;
                default:
                    bannerSize = BannerSize.HEIGHT_MEDIUM;
                    break;
            }
        }
        // The TypedArray must be recycled once every value has been read, and no getter may be
        // called on it afterwards.
        typedArray.recycle();
    }

    @Override
    public void setAdId(int id) {

    }

    @Override
    public void setAdSize(BannerSize info) {

    }

    @Override
    public void setAdListener(AdEventListener2 listener) {

    }
}

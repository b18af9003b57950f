/*
 * Records a Mintegral interstitial creative and sorts incoming tracking URLs into the ad's own
 * URLs and those that belong to recommendations. addRecommendations stores a recommendation string
 * and remembers the normalized URLs of its tracking set. A later impression or click matching one
 * of them is not recorded but sets recommended. toBundle exports the recommendations only after
 * that flag is set.
 */
package com.safedk.android.analytics.brandsafety.creatives.infos;

import android.os.Bundle;
import android.text.TextUtils;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MintegralCreativeInfo extends CreativeInfo {
    private ArrayList<String> recommendations = new ArrayList<>();
    /**
     * Normalized, non-empty tracking URLs taken from recommendations; as a set, repeated URLs are
     * kept once.
     */
    private Set<String> uniqueKeys = new HashSet<>();
    private boolean recommended = false;

    public MintegralCreativeInfo(String id, String creativeId, String clickUrl, String videoUrl, String adFormat, String placementId, String sdkVersion, String downstreamStruct, boolean playableAd, String packageName) {
        super(BrandSafetyUtils.AdType.INTERSTITIAL, "com.mintegral.msdk", id, creativeId, clickUrl, videoUrl, downstreamStruct);
        this.adFormat = adFormat;
        this.placementId = placementId;
        this.sdkVersion = sdkVersion;
        appPackageName = packageName;
        this.playableAd = playableAd;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();

        // Both conditions are needed: a list with no flag is withheld. For example,
        // addRecommendations("r", {u}) followed by addImpression(u) sets the flag and exports
        // ["r"].
        if (recommended && !recommendations.isEmpty()) {
            ArrayList<String> alist = new ArrayList<>(recommendations);
            bundle.putStringArrayList("ad_recommendations", alist);
        }

        return bundle;
    }

    public void addRecommendationAndFlag(String recommendation, Set<String> otherTrackingUrls) {
        addRecommendations(recommendation, otherTrackingUrls);
        recommended = true;
    }

    /**
     * otherTrackingUrls must not be null, because the loop iterates it directly.
     */
    public void addRecommendations(String recommendation, Set<String> otherTrackingUrls) {
        recommendations.add(recommendation);

        for (String impUrl : otherTrackingUrls) {
            impUrl = normalizeUrl(impUrl);
            if (!TextUtils.isEmpty(impUrl)) {
                uniqueKeys.add(impUrl);
            }
        }
    }

    // URLs belonging to a recommendation are not recorded; seeing one marks the ad as recommended
    @Override
    public void addImpression(String impressionUrl) {
        impressionUrl = normalizeUrl(impressionUrl);
        // A URL that is empty after normalizing is dropped completely: it is neither recorded nor
        // able to set the flag.
        if (!TextUtils.isEmpty(impressionUrl)) {
            if (!uniqueKeys.contains(impressionUrl)) {
                super.addImpression(impressionUrl);
            } else {
                recommended = true;
            }
        }
    }

    @Override
    public void addClick(String clickUrl) {
        clickUrl = normalizeUrl(clickUrl);
        if (!TextUtils.isEmpty(clickUrl)) {
            // The same matching as for impressions applies: a click URL shared with a
            // recommendation sets recommended instead of reaching the base class.
            if (!uniqueKeys.contains(clickUrl)) {
                super.addClick(clickUrl);
            } else {
                recommended = true;
            }
        }
    }
}

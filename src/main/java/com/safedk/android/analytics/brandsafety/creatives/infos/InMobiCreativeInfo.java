/*
 * Holds the details of an InMobi interstitial creative: identifiers, URLs and downstream data go
 * to the CreativeInfo base, while VAST ad infos and recommendation strings are kept here. toBundle
 * extends the base bundle with the recommendations, and reset clears the collected content but
 * keeps the recommendations and VAST infos.
 */
package com.safedk.android.analytics.brandsafety.creatives.infos;

import android.os.Bundle;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.creatives.VastAds;

import java.util.ArrayList;
import java.util.HashSet;

public class InMobiCreativeInfo extends CreativeInfo {
    /**
     * Filled only through addRecommendation and read only by toBundle; reset leaves it untouched.
     */
    private ArrayList<String> recommendations = new ArrayList<>();
    ArrayList<VastAds.VastAdInfo> vastAdInfos;
    private String adId;

    public InMobiCreativeInfo(String id, String creativeId, String videoUrl, String clickUrl, String placementId, String appPackageName, String sdkVersion, String downstreamStruct, ArrayList<VastAds.VastAdInfo> vastAdInfos) {
        super(BrandSafetyUtils.AdType.INTERSTITIAL, "com.inmobi", id, creativeId, clickUrl, videoUrl, downstreamStruct);
        this.placementId = placementId;
        this.adId = id;
        this.appPackageName = appPackageName;
        this.sdkVersion = sdkVersion;
        this.vastAdInfos = vastAdInfos;
    }

    public void setDownstream(String downStream) {
        downstream = downStream;
    }

    public ArrayList<VastAds.VastAdInfo> getVastAdInfos() {
        return vastAdInfos;
    }

    public void setVastAdInfos(ArrayList<VastAds.VastAdInfo> vastAdInfos) {
        this.vastAdInfos = vastAdInfos;
    }

    @Override
    public Bundle toBundle() {
        // Recommendations are added on top of the base fields, so the key "ad_recommendations" is
        // absent whenever the list is empty.
        Bundle bundle = super.toBundle();

        if (!recommendations.isEmpty()) {
            // The bundle gets a copy, so recommendations added after this call do not change a
            // bundle that was already built.
            ArrayList<String> alist = new ArrayList<>(recommendations);
            bundle.putStringArrayList("ad_recommendations", alist);
        }

        return bundle;
    }

    public void addRecommendation(String recommendation) {
        recommendations.add(recommendation);
    }

    public void reset() {
        setContent(null);
        contentSource = null;
        appPackageName = null;
        // Fresh sets are assigned instead of clearing the old ones, so a set handed out before the
        // reset keeps its contents.
        collectedResources = new HashSet<>();
        collectedUrls = new HashSet<>();
    }

    public void setAdFormat(String adFormat) {
        this.adFormat = adFormat;
    }
}

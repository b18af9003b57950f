/*
 * Bundles an ad layout's root view with the resource ids of its parts. At construction it resolves
 * those ids into the list of views that LanrovoNativeAd.render gives a click handler. Builder
 * collects the ids through chained setters, and build creates the holder and runs the lookups
 * once.
 */
package com.cydelor.ad.nativead;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeViewHolder {
    final View rootView;
    final int titleId;
    final int contentId;
    final int iconId;
    final int buttonId;
    final int mediaId;
    final int adChoicesId;
    final int extraId;
    final Map<String, Integer> extraIds;
    /**
     * Filled in the order title, content, icon, media, button, extra, then the extraIds entries.
     * It can hold null where findViewById finds no view.
     */
    final List<View> clickableViews = new ArrayList<>();

    private NativeViewHolder(Builder builder) {
        rootView = builder.rootView;
        titleId = builder.titleId;
        contentId = builder.contentId;
        iconId = builder.iconId;
        buttonId = builder.buttonId;
        mediaId = builder.mediaId;
        adChoicesId = builder.adChoicesId;
        extraId = builder.extraId;
        extraIds = builder.extraIds;
        Activity activity = builder.activity;
        // An id of 0 or below means the part is unset, and 0 is the Builder default. adChoicesId
        // is stored but never added to the clickable list.
        if (titleId > 0) {
            clickableViews.add(rootView.findViewById(titleId));
        }
        if (contentId > 0) {
            clickableViews.add(rootView.findViewById(contentId));
        }
        if (iconId > 0) {
            clickableViews.add(rootView.findViewById(iconId));
        }
        if (mediaId > 0) {
            clickableViews.add(rootView.findViewById(mediaId));
        }
        if (buttonId > 0) {
            clickableViews.add(rootView.findViewById(buttonId));
        }
        if (extraId > 0) {
            clickableViews.add(rootView.findViewById(extraId));
        }
        if (extraIds != null) {
            // Each positive id in extraIds is looked up the same way, in the map's iteration
            // order.
            for (Map.Entry<String, Integer> entry : extraIds.entrySet()) {
                if (entry.getValue() > 0) {
                    clickableViews.add(rootView.findViewById(entry.getValue()));
                }
            }
        }
    }

    public View getRootView() {
        return rootView;
    }

    public static final class Builder {
        private int iconId;
        private int buttonId;
        private int mediaId;
        private int adChoicesId;
        private int extraId;
        private int contentId;
        private int titleId;
        private Activity activity;

        private Map<String, Integer> extraIds = Collections.emptyMap();

        private final View rootView;

        /**
         * The root view is fixed here, and extraIds starts as an empty HashMap that replaces the
         * field's initial empty map.
         */
        public Builder(View dataView) {
            this.rootView = dataView;
            extraIds = new HashMap<>();
        }

        public final Builder setIconId(int value) {
            iconId = value;
            return this;
        }

        public final Builder setMediaId(int value) {
            mediaId = value;
            return this;
        }

        public final Builder setButtonId(int value) {
            buttonId = value;
            return this;
        }

        public final Builder setAdChoicesId(int value) {
            adChoicesId = value;
            return this;
        }

        public final Builder setExtraId(int value) {
            extraId = value;
            return this;
        }

        public final Builder setContentId(int value) {
            contentId = value;
            return this;
        }

        public final Builder setTitleId(int value) {
            titleId = value;
            return this;
        }

        /**
         * Each call builds a new holder and repeats the findViewById lookups.
         */
        public final NativeViewHolder build() {
            return new NativeViewHolder(this);
        }
    }
}

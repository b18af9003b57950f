package com.cydelor.ad.nativead;

import android.view.View;

/**
 * The views a native ad is bound to, named the way the display code names them; it builds the
 * NativeViewHolder that NativeAdRenderer draws into (the description view is the holder's
 * content view).
 */
public class NativeViewBinder {

    private final NativeViewHolder holder;

    private NativeViewBinder(NativeViewHolder holder) {
        this.holder = holder;
    }

    public NativeViewHolder getHolder() {
        return holder;
    }

    public View getRootView() {
        return holder.getRootView();
    }

    public static final class Builder {
        private final NativeViewHolder.Builder builder;

        public Builder(View container) {
            builder = new NativeViewHolder.Builder(container);
        }

        public Builder titleId(int id) {
            builder.setTitleId(id);
            return this;
        }

        public Builder iconId(int id) {
            builder.setIconId(id);
            return this;
        }

        public Builder mediaId(int id) {
            builder.setMediaId(id);
            return this;
        }

        public Builder descId(int id) {
            builder.setContentId(id);
            return this;
        }

        public Builder buttonId(int id) {
            builder.setButtonId(id);
            return this;
        }

        public Builder adChoicesId(int id) {
            builder.setAdChoicesId(id);
            return this;
        }

        public NativeViewBinder build() {
            return new NativeViewBinder(builder.build());
        }
    }
}

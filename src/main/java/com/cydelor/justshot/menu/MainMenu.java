/*
 * Turns taps on the camera's bottom menu into ControlListener calls and keeps track of which style
 * tab is selected. onFinishInflate puts a click handler on each button and tab, then marks the
 * starting style. A tab tap first selects its tab and then reports its index. refresh shows the
 * recommend entry from the shared StickerCache singleton, and a tap on that entry passes the
 * cached sticker on.
 */
package com.cydelor.justshot.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cydelor.justshot.bean.SpecialSticker;
import com.cydelor.justshot.menu.widget.StickerCache;

import sweetsnap.lite.snapchat.R;

/**
 * The camera's bottom menu: the sticker, filter and beauty buttons and the style tabs (0 video,
 * 1 normal, 2 boomerang, 3 gif).
 */
public class MainMenu extends LinearLayout {
    public interface ControlListener {
        void onOpen();

        void onBeautyClick();

        void onFilterClick();

        void onStyleChanged(int style);

        void onStickerClick();

        void onRecommendSelected(SpecialSticker specialSticker, boolean shouldStop);
    }

    /**
     * The index in this array is the style number, so the order must match the style numbers the
     * listener expects.
     */
    private static final int[] STYLE_TABS = {R.id.style_video, R.id.style_normal, R.id.style_boomerang, R.id.style_gif};

    private ControlListener listener;
    private View recommendDot;
    /**
     * Starts on 1, the normal tab.
     */
    private int style = 1;

    public MainMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recommendDot = findViewById(R.id.main_recommend);
        findViewById(R.id.main_sticker).setOnClickListener(v -> {
            if (listener != null) {
                listener.onStickerClick();
                // onStickerClick is called before onOpen, and both are skipped when no listener is
                // set.
                listener.onOpen();
            }
        });
        findViewById(R.id.main_filter).setOnClickListener(v -> {
            if (listener != null) {
                listener.onFilterClick();
            }
        });
        findViewById(R.id.main_beauty).setOnClickListener(v -> {
            if (listener != null) {
                listener.onBeautyClick();
            }
        });
        recommendDot.setOnClickListener(v -> {
            if (listener != null) {
                // The sticker is looked up at tap time, so this passes null if the "recommend"
                // entry was removed after the last refresh.
                listener.onRecommendSelected(StickerCache.getInstance().get("recommend"), false);
            }
        });
        for (int i = 0; i < STYLE_TABS.length; i++) {
            // A per-iteration copy, because the lambda cannot capture the changing loop counter.
            final int tabStyle = i;
            findViewById(STYLE_TABS[i]).setOnClickListener(v -> {
                setStyle(tabStyle);
                if (listener != null) {
                    listener.onStyleChanged(tabStyle);
                }
            });
        }
        // Highlights the starting tab to match the field, without telling the listener.
        setStyle(style);
    }

    public void setMainMenuControlListener(ControlListener listener) {
        this.listener = listener;
    }

    public void setStyle(int style) {
        this.style = style;
        // There is no range check: a style outside 0 to 3 deselects every tab, yet it is still
        // stored and returned by getStyle.
        for (int i = 0; i < STYLE_TABS.length; i++) {
            findViewById(STYLE_TABS[i]).setSelected(i == style);
        }
    }

    public int getStyle() {
        return style;
    }

    /** Shows the recommend entry while a recommended sticker is cached. */
    public void refresh() {
        // Run after the cache changes; the entry stays hidden while no recommended sticker is
        // cached.
        recommendDot.setVisibility(StickerCache.getInstance().get("recommend") != null ? VISIBLE : GONE);
    }
}

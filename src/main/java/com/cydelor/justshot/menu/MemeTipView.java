package com.cydelor.justshot.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A tip over the camera that leads to the sticker menu when tapped. */
public class MemeTipView extends TextView {
    public interface Listener {
        void onTipClick();
    }

    private Listener listener;

    public MemeTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onTipClick();
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}

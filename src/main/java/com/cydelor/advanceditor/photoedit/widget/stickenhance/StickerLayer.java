package com.cydelor.advanceditor.photoedit.widget.stickenhance;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The stamp panel's stickers, in picture coordinates. A touch picks the sticker under it and drags
 * it; the picked sticker goes to the top (the end of the list) and the listener hears of it.
 */
public class StickerLayer extends StickerManager {
    public interface StickerListener {
        void onDelete(int type);

        void onMove(int i);

        void onAdd(int type);

        void onSelect(StickerItem stickerItem);

        void onNull();

        void onBegin(int id);
    }

    private StickerListener stickerListener;

    public StickerLayer(Context context) {
        super(context);
    }

    public void setStickerListener(StickerListener listener) {
        stickerListener = listener;
    }

    public void add(StickerItem item) {
        item.setManager(this);
        stickers.add(item);
        current = item;
        setFrameVisible(true, true);
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        boolean down = event.getActionMasked() == MotionEvent.ACTION_DOWN;
        boolean handled = super.handleTouch(event);
        if (down) {
            if (current instanceof StickerItem) {
                if (stickerListener != null) {
                    stickerListener.onSelect((StickerItem) current);
                }
                stickers.remove(current);
                stickers.add(current);
            } else if (stickerListener != null) {
                stickerListener.onNull();
            }
        }
        return handled;
    }
}

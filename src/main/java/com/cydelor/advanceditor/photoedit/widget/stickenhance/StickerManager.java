package com.cydelor.advanceditor.photoedit.widget.stickenhance;

import android.content.Context;

import com.cydelor.advanceditor.photoedit.widget.layer.LayerManager;

import java.util.List;

/**
 * The stickers over a picture (the layer manager's layers, as stickers). The frame's copy and
 * delete buttons end in duplicate and remove, which sticker managers can extend.
 */
public class StickerManager extends LayerManager<Sticker> {
    protected List<Sticker> stickers = layers;
    protected OnLayerListener listener;

    public StickerManager(Context context) {
        super(context);
    }

    /** Where a sticker manager loads its frame buttons. */
    protected void loadResources() {
    }

    @Override
    protected void initButtons() {
        loadResources();
    }

    @Override
    public void setListener(OnLayerListener listener) {
        super.setListener(listener);
        this.listener = listener;
    }

    public int getCount() {
        return getLayerCount();
    }

    /** Called after the copy button appended a clone of the sticker at index. */
    public void duplicate(int index) {
    }

    public void remove(int index) {
        stickers.remove(index);
    }

    @Override
    public void duplicateLayer(int index) {
        duplicate(index);
    }

    @Override
    public void removeLayer(int index) {
        remove(index);
    }
}

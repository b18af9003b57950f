package com.cydelor.justshot.editor.cut;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Runs on the UI thread with a fetched shop background: the progress ring goes, and the bitmap
 * is handed on only if its item is still the selected one.
 */
class ThumbLoaderResult implements Runnable {
    private final ThumbLoader loader;
    private final Bitmap bitmap;

    ThumbLoaderResult(ThumbLoader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        loader.view.progressView.setVisibility(View.GONE);
        loader.view.downloadIcon.setVisibility(View.GONE);
        if (loader.adapter.getSelectedIndex() == loader.position && loader.listener != null) {
            loader.listener.onBitmapSelected(bitmap, loader.position);
        }
        loader.adapter.notifyDataSetChanged();
    }
}

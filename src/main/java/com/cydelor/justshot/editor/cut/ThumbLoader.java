/*
 * Background task started by CutBgAdapter.bindThumbState that fetches a downloadable background at
 * full size through Glide. On success it marks the item as downloaded and posts a
 * ThumbLoaderResult to the UI thread.
 */
package com.cydelor.justshot.editor.cut;

import android.app.Activity;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.cydelor.justshot.AppPreferences;

import java.util.concurrent.ExecutionException;

class ThumbLoader implements Runnable {

    final CutBgAdapter adapter;
    final int position;
    final CutBgAdapter.AdapterListener listener;
    final BgListItemView view;

    ThumbLoader(CutBgAdapter adapter, final int position, final CutBgAdapter.AdapterListener listener, BgListItemView view) {
        this.adapter = adapter;
        this.position = position;
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;

        try {
            // Blocks the pool thread until Glide finishes. The full image URL comes from the
            // item's description, and the item is read from allItems when run starts, not when the
            // task was created.
            bitmap = Glide.with(adapter.context).asBitmap().load(adapter.allItems.get(position).getDescription())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        
        // A failed or interrupted load ends the task quietly: no download mark is saved and no
        // result is posted.
        if (bitmap == null) {
            return;
        }

        // A mutable ARGB_8888 copy is passed on instead of the bitmap Glide returned.
        final Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Recording the title makes later binds hide the download icon and the progress view for
        // this item.
        AppPreferences.getInstance().markBgDownloaded(adapter.allItems.get(position).getTitle());

        ((Activity)adapter.context).runOnUiThread(new ThumbLoaderResult(this, bmp));
    }
    
}

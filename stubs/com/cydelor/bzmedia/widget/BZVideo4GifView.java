// A stand-in for the native media library's GIF preview view: it shows the file's first frame still.
package com.cydelor.bzmedia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BZVideo4GifView extends ImageView {
    public BZVideo4GifView(Context context) {
        super(context);
    }

    public BZVideo4GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startParseVideo4Gif(String path, float speed, int fps) {
        Bitmap frame = BitmapFactory.decodeFile(path);
        if (frame == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                frame = retriever.getFrameAtTime(0);
            } catch (Exception ignored) {
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        setImageBitmap(frame);
    }

    /** Only the still first frame shows here, so the speed changes nothing. */
    public void adjustGifParseSpeed(float speed) {
    }

    public void stopParseGif() {
        setImageBitmap(null);
    }
}

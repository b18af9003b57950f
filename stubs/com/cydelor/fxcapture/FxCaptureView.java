// Stands in for the maker's effect capture view (camera, effect renderer and recorder): no camera here, so a recording writes an empty clip and finishes at once.
package com.cydelor.fxcapture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cydelor.fxcapture.interfaces.FxResItem;
import com.cydelor.fxcapture.interfaces.StatusChangedListener;

import java.io.File;
import java.io.IOException;

public class FxCaptureView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private StatusChangedListener listener;

    public FxCaptureView(Context context, boolean software, FxResItem resItem) {
        super(context);
    }

    public void setStatusChangedListener(StatusChangedListener listener) {
        this.listener = listener;
    }

    /** Portrait: the stand-in reads no template config. */
    public int getOrientation() {
        return 1;
    }

    /** No example video to show. */
    public boolean hasVideo() {
        return false;
    }

    public void startRecord(String path, int mode) {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            listener.onRecordStopped();
            try {
                new File(path).createNewFile();
                listener.onRecordFinished(path, 0);
            } catch (IOException e) {
                listener.onRecordFailed(e.getMessage());
            }
        });
    }

    public void switchVideo(boolean isVideo) {
    }

    public void switchCamera() {
    }

    public void setFlash(boolean isOn) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}

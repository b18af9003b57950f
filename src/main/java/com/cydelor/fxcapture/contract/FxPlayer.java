/*
 * Declares the contract for the course video player that the presenter drives: a source path and
 * output Surface, pause, resume, seek and position queries, and four single-method listener
 * interfaces for the prepare, error, completion and seek events.
 */
package com.cydelor.fxcapture.contract;

import android.view.Surface;

public interface FxPlayer {
    void setDataSource(String path);
    void setSurface(Surface surface);
    void pause();
    void resume();
    void destroy();
    long getDuration();

    boolean isReady();
    boolean isPaused();

    int getCurrentPosition();

    void seekTo(int position);

    public interface OnPreparedListener {
        void onPrepared();
    }
    void setPreparedListener(OnPreparedListener listener);

    public interface OnErrorListener {
        /**
         * FxPresenterImpl's handler for this always returns true after turning off the view's
         * playing and preview states.
         */
        boolean onError();
    }
    void setErrorListener(OnErrorListener listener);

    public interface OnCompletionListener {
        void onCompletion();
    }
    void setCompletionListener(OnCompletionListener listener);

    public interface OnSeekListener {
        void onSeek();
    }
    void setSeekListener(OnSeekListener listener);
}

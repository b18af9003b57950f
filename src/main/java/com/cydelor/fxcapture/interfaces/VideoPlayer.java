/*
 * Declares the controls of a player that draws to a Surface. It takes a path and a surface,
 * pauses, resumes and seeks, reports position, duration and state, and accepts one listener each
 * for errors, readiness, completion and finished seeks.
 */
package com.cydelor.fxcapture.interfaces;

import android.view.Surface;

import com.cydelor.fxcapture.presenter.CompletionListener;
import com.cydelor.fxcapture.presenter.ErrorListener;
import com.cydelor.fxcapture.presenter.PreparedListener;
import com.cydelor.fxcapture.presenter.SeekCompleteListener;

/** Plays the template's demo video on a surface. Times are in milliseconds. */
public interface VideoPlayer {
    void setPath(String path);

    void setSurface(Surface surface);

    void pause();

    void resume();

    void seekTo(int msec);

    void destroy();

    boolean isPaused();

    boolean isPrepared();

    int getCurrentPosition();

    long getDuration();

    void setErrorListener(ErrorListener listener);

    void setPreparedListener(PreparedListener listener);

    void setCompletionListener(CompletionListener listener);

    void setSeekCompleteListener(SeekCompleteListener listener);
}

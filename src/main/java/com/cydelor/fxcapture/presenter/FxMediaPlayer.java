/*
 * Wraps Android's MediaPlayer as a muted video player behind the VideoPlayer interface, optionally
 * looping the clip. setPath resets the player and starts asynchronous preparation; when
 * preparation finishes, onPrepared marks the player prepared and starts playback by itself, so
 * callers never need to call resume for the first start. The prepared and paused flags mirror the
 * player's state for isPrepared, isPaused and the guards in resume and pause. Error, completion
 * and prepared events are forwarded to listeners set by the owner. destroy releases and nulls the
 * MediaPlayer, after which every guarded method does nothing and position and duration read 0.
 */
package com.cydelor.fxcapture.presenter;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.cydelor.fxcapture.interfaces.VideoPlayer;

import java.io.IOException;

public class FxMediaPlayer implements VideoPlayer {
    /**
     * Cleared by setPath and set only in onPrepared; resume refuses to start playback until it is
     * true.
     */
    private boolean prepared = false;
    private MediaPlayer mediaPlayer;

    private PreparedListener prepareListener;
    private CompletionListener completeListener;
    private ErrorListener errorListener;

    /**
     * Starts true and becomes false only when playback really starts (onPrepared or resume); pause
     * sets it back only if the player was actually playing.
     */
    private boolean paused = true;

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }

    public FxMediaPlayer(boolean loop) {
        mediaPlayer = new MediaPlayer();
        // Zero volume on both channels keeps the video silent; setVolume can raise it later.
        mediaPlayer.setVolume(0, 0);
        mediaPlayer.setOnErrorListener(this::onError);
        mediaPlayer.setOnPreparedListener(this::onPrepared);
        // The loop flag is captured once per instance by this lambda and cannot change afterwards.
        mediaPlayer.setOnCompletionListener(mp -> onCompletion(loop, mp));
    }

    /**
     * Returns the error listener's verdict; true means the error is handled and the player is
     * released. With no listener it returns false, in which case MediaPlayer goes on to call the
     * completion callback.
     */
    private boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("FxMediaPlayer", String.format("course media error, what: %d, extra: %d", what, extra));
        boolean ret = false;
        if (isNotNull(errorListener)) {
            ret = errorListener.onError();
            if (ret) {
                destroy();
            }
        }
        return ret;
    }

    private void onPrepared(MediaPlayer mp) {
        Log.d("FxMediaPlayer", "prepared duration: " + mp.getDuration());
        prepared = true;
        paused = false;
        // Starting here means playback begins as soon as preparation ends, without a separate
        // resume call.
        mp.start();
        if (isNotNull(prepareListener)) {
            prepareListener.onPrepared();
        }

    }

    private void onCompletion(boolean loop, MediaPlayer mp) {
        if (loop) {
            // start() after completion replays from the beginning, and this happens before the
            // completion listener runs, so that listener fires once per pass.
            mp.start();
        }
        if (isNotNull(completeListener)) {
            completeListener.onCompletion();
        }
    }

    private static void onSeekComplete(SeekCompleteListener l, MediaPlayer mp) {
        l.onSeekComplete();
    }

    @Override
    public void setErrorListener(ErrorListener l) {
        errorListener = l;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void setPreparedListener(PreparedListener l) {
        prepareListener = l;
    }

    @Override
    public void destroy() {
        if (isNotNull(mediaPlayer)) {
            Log.d("FxMediaPlayer", "destroy");
            // After release the field is nulled so every null-guarded method below becomes a
            // no-op.
            mediaPlayer.release();
            paused = true;
            prepareListener = null;
            mediaPlayer = null;
        }
    }

    @Override
    public void setSeekCompleteListener(SeekCompleteListener l) {
        if (isNotNull(mediaPlayer)) {
            // Registered directly on the MediaPlayer, so it takes effect only while the player
            // exists; the MediaPlayer argument is ignored.
            mediaPlayer.setOnSeekCompleteListener(mp -> onSeekComplete(l, mp));
        }
    }

    @Override
    public void setCompletionListener(CompletionListener l) {
        completeListener = l;
    }

    @Override
    public int getCurrentPosition() {
        if (isNotNull(mediaPlayer)) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        if (isNotNull(mediaPlayer)) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    public void setVolume(float left, float right) {
        if (isNotNull(mediaPlayer)) {
            mediaPlayer.setVolume(left, right);
        }
    }

    @Override
    public void pause() {
        if (isNotNull(mediaPlayer)) {
            if (mediaPlayer.isPlaying()) {
                Log.d("FxMediaPlayer", "pause");
                mediaPlayer.pause();
                paused = true;
            }
        }
    }

    @Override
    public void resume() {
        // Needs both paused and prepared; calling before preparation does nothing, since
        // onPrepared starts playback itself.
        if (isNotNull(mediaPlayer) && isPaused() && isPrepared()) {
            Log.d("FxMediaPlayer", "resume");
            mediaPlayer.start();
            paused = false;
        }
    }

    @Override
    public void seekTo(int msec) {
        if (isNotNull(mediaPlayer)) {
            mediaPlayer.seekTo(msec);
        }
    }

    @Override
    public void setPath(String path) {
        // A null or empty path is ignored and the current source stays in place.
        if (isNotNull(mediaPlayer) && !TextUtils.isEmpty(path)) {
            // reset returns the player to its idle state, which setDataSource requires when a
            // source was already loaded.
            mediaPlayer.reset();
            prepared = false;
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                // Synchronous IO failures go through the same handler as asynchronous errors, with
                // MEDIA_ERROR_IO as the extra code, so an error listener returning true also
                // releases the player here.
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            } catch (IllegalStateException e) {
                // An IllegalStateException is only printed; no listener is told.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setSurface(Surface s) {
        if (isNotNull(mediaPlayer)) {
            mediaPlayer.setSurface(s);
        }
    }
}

/*
 * Singleton around one MediaPlayer. play releases any previous player, loads the new track and
 * starts it; start, pause, restart and setSpeed act on whatever player is current. The speed is
 * stored apart from the player, so it carries over to the next track.
 */
package com.cydelor.stickersdk.player;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.util.Log;

import com.cydelor.core.AppContextProvider;
import com.cydelor.stickersdk.util.AssetReader;

/** Plays one sticker music track at a time, looping; a relative path is an asset. */
public final class PlayerController {
    private static final String TAG = "PlayerController";
    private static final PlayerController INSTANCE = new PlayerController();

    private MediaPlayer player;
    private String musicPath = "";
    private float speed = 1f;

    private PlayerController() {
    }

    public static PlayerController getInstance() {
        return INSTANCE;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** Loads the track (isVoice: it has a voice part and plays at full volume) and starts it. */
    public void play(String path, boolean isVoice) {
        // Releases the previous player first, so two tracks never play together.
        stop();
        musicPath = path == null ? "" : path;
        MediaPlayer p = null;
        try {
            p = new MediaPlayer();
            if (AssetReader.isAsset(path)) {
                try (AssetFileDescriptor fd = AppContextProvider.getContext().getAssets().openFd(path)) {
                    // Offset and length are needed because an asset descriptor points into the
                    // package file; openFd only works for assets stored uncompressed.
                    p.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            } else {
                p.setDataSource(path);
            }
            p.setLooping(true);
            p.setVolume(isVoice ? 1f : 0.5f, isVoice ? 1f : 0.5f);
            p.prepare();
            // Set only after prepare succeeds, so a failed load leaves player null.
            player = p;
            start();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + path, e);
            // Releases a half-built player; once one is assigned to player, stop releases it
            // later.
            if (p != null && p != player) {
                p.release();
            }
        }
    }

    public void start() {
        // Speed is applied before each start, because setSpeed skips a player that is not playing.
        if (player != null && !player.isPlaying()) {
            applySpeed();
            player.start();
        }
    }

    public void restart() {
        if (player != null) {
            // If the track is already playing, start does nothing and playback just jumps back to
            // 0.
            player.seekTo(0);
            start();
        }
    }

    public void resume() {
        start();
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        musicPath = "";
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (isPlaying()) {
            applySpeed();
        }
    }

    private void applySpeed() {
        try {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (Exception e) {
            Log.e(TAG, "speed not set", e);
        }
    }
}

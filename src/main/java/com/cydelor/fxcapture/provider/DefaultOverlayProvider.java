/*
 * Supplies a video overlay as a GL external texture. init creates a native texture handle, a
 * SurfaceTexture and Surface on its texture id, and an IjkMediaPlayer that decodes the overlay
 * into that surface, plus an optional second player for an audio file; each player starts once it
 * is prepared. getOverlay takes an audio position, keeps the overlay within a second of it,
 * latches the newest frame and returns the texture id. release2 frees the players and GL
 * resources, while release only logs.
 */
package com.cydelor.fxcapture.provider;

import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.cydelor.bzmedia.glutils.ExternalTextureProgram;
import com.lanrovo.renderlite.overlay.VideoDecodeProvider;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class DefaultOverlayProvider implements VideoDecodeProvider, SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "DefaultOverlayProvider";

    private static final int SOFT_DECODE = 0;
    private static final int HARD_DECODE = 1;

    private final boolean mUseSoftDecode;
    private IjkMediaPlayer mOverlayPlayer = null;
    private IjkMediaPlayer mAudioPlayer = null;
    private ErrorListener mListener;

    /**
     * Native handle from initNative; 0 means no GL resource is held, which releaseOverlay checks
     * before freeing it.
     */
    private long mTexHandle = 0;
    private SurfaceTexture mSurfaceTexture = null;
    private Surface mSurface = null;
    private int mTexId = 0;

    private final String mAudioPath;
    /**
     * Applied to both the overlay and the audio player.
     */
    private final boolean mLooping;

    /**
     * softDecode also controls error reporting: onOverlayError forwards errors to the listener
     * only when it is false.
     */
    public DefaultOverlayProvider(String audioPath, boolean loop, boolean softDecode) {
        mLooping = loop;
        mAudioPath = audioPath;
        mUseSoftDecode = softDecode;
    }

    private void onAudioPrepared(IMediaPlayer iMediaPlayer) {
        mAudioPlayer.start();
        Log.d(TAG, "audio onPrepared");
    }

    /**
     * Calls the listener only in hardware-decode mode with a listener set; always returns true.
     */
    private boolean onOverlayError(IMediaPlayer iMediaPlayer, int framework_err, int impl_err) {
        if (!mUseSoftDecode && mListener != null) {
            mListener.onError(framework_err, impl_err);
        }
        return true;
    }

    private void onOverlayPrepared(IMediaPlayer iMediaPlayer) {
        mOverlayPlayer.start();
        Log.d(TAG, "overlay onPrepared");
    }

    /**
     * Skipped when the player already exists or no audio path was given. If setDataSource throws,
     * the player is released and the field reset, so a later init tries again.
     */
    private void initAudioPlayer() {
        if (mAudioPlayer == null && !TextUtils.isEmpty(mAudioPath)) {
            Log.d(TAG, "init audio player");
            mAudioPlayer = new IjkMediaPlayer();
            try {
                mAudioPlayer.setDataSource(mAudioPath);
                mAudioPlayer.setLooping(mLooping);
                mAudioPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);

                mAudioPlayer.setOnPreparedListener(mp -> onAudioPrepared(mp));
                mAudioPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                mAudioPlayer.release();
                mAudioPlayer = null;
            }
        }
    }

    /**
     * Creates the GL texture and Surface before the player so the Surface can be set during setup;
     * this needs a current GL context. Any IOException or NullPointerException during setup is
     * reported as MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO and frees everything created.
     */
    private void initOverlayPlayer(String overlayPath) {
        if (mOverlayPlayer == null) {
            Log.d(TAG, "init overlay player");
            mTexHandle = ExternalTextureProgram.initNative(false);
            mTexId = ExternalTextureProgram.initGlResource(mTexHandle);
            mSurfaceTexture = new SurfaceTexture(mTexId);
            mSurface = new Surface(mSurfaceTexture);

            mOverlayPlayer = new IjkMediaPlayer();
            try {
                mOverlayPlayer.setDataSource(overlayPath);
                mOverlayPlayer.setSurface(mSurface);
                mOverlayPlayer.setLooping(mLooping);
                mOverlayPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", mUseSoftDecode ? 0 : 1);

                mOverlayPlayer.setOnErrorListener((mp, what, extra) -> onOverlayError(mp, what, extra));
                mOverlayPlayer.setOnPreparedListener(mp -> onOverlayPrepared(mp));
                mOverlayPlayer.prepareAsync();
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                onOverlayError(mOverlayPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_IO);
                mOverlayPlayer.release();
                // With the field nulled first, releaseOverlay skips the already-released player
                // and frees only the texture, the surface and the GL handle.
                mOverlayPlayer = null;
                releaseOverlay();
            }
        }
    }

    private void releaseAudio() {
        if (mAudioPlayer != null) {
            Log.d(TAG, "release audio");
            mAudioPlayer.stop();
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
    }

    /**
     * Checks and nulls each resource, so a second call finds nothing left to free.
     */
    private void releaseOverlay() {
        if (mOverlayPlayer != null) {
            Log.d(TAG, "release overlay");
            mOverlayPlayer.stop();
            mOverlayPlayer.release();
            mOverlayPlayer = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mTexHandle != 0L) {
            ExternalTextureProgram.releaseGlResource(mTexHandle);
            mTexHandle = 0L;
            mTexId = 0;
        }
    }

    private void seekTo(long progress) {
        Log.d(TAG, "seekTo");
        mOverlayPlayer.seekTo(progress);
    }

    /**
     * Returns 0 when there is no overlay player. The audio position is wrapped into the overlay
     * length, so 25000 against a 10000 duration becomes 5000, and the overlay is seeked only when
     * it drifts more than 1000 from that.
     */
    public int getOverlay(long audioProgress) {
        if (mOverlayPlayer == null) {
            return 0;
        }
        if (mOverlayPlayer.getDuration() != 0) {
            try {
                audioProgress = audioProgress % mOverlayPlayer.getDuration();
            } catch (ArithmeticException e) {
                e.printStackTrace();
            }
        }

        if (Math.abs(audioProgress - mOverlayPlayer.getCurrentPosition()) > 1000) {
            seekTo(audioProgress);
        }

        try {
            // Latches the latest decoded frame into mTexId; this works only on the thread whose GL
            // context created the texture, and a failure is caught and logged.
            mSurfaceTexture.updateTexImage();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return mTexId;
    }

    /**
     * Overlay first, then audio; each is created only while its field is null, so later calls keep
     * the existing players.
     */
    public void init(String overlayPath) {
        initOverlayPlayer(overlayPath);
        initAudioPlayer();
    }

    public void release() {
        Log.d(TAG, "release");
    }

    /**
     * Stops and frees the overlay player and its GL objects, then the audio player.
     */
    public void release2() {
        Log.d(TAG, "release2");
        releaseOverlay();
        releaseAudio();
    }

    /**
     * Empty: getOverlay pulls frames itself with updateTexImage.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }

    public interface ErrorListener {
        void onError(int what, int extra);
    }

    public void setOnErrorListener(ErrorListener listener) {
        mListener = listener;
    }
}

package com.cydelor.justshot.video.player;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

/** Plays a video (file path or resource uri) muted on a TextureView once its surface is there. */
public class VideoPlayer implements TextureView.SurfaceTextureListener {
    private final Activity activity;
    private final TextureView textureView;
    private final String path;
    private MediaPlayer mediaPlayer;
    private Surface videoSurface;
    private MediaPlayer.OnPreparedListener preparedListener;
    private boolean loop;

    public VideoPlayer(Activity activity, TextureView textureView, String path) {
        this.activity = activity;
        this.textureView = textureView;
        this.path = path;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void play(boolean loop) {
        this.loop = loop;
        if (textureView.isAvailable()) {
            start(textureView.getSurfaceTexture());
        } else {
            textureView.setSurfaceTextureListener(this);
        }
    }

    private void start(SurfaceTexture texture) {
        release();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(activity, Uri.parse(path));
        } catch (Exception e) {
            e.printStackTrace();
            release();
            return;
        }
        videoSurface = new Surface(texture);
        mediaPlayer.setSurface(videoSurface);
        mediaPlayer.setLooping(loop);
        mediaPlayer.setVolume(0, 0);
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
        });
        mediaPlayer.prepareAsync();
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        start(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}

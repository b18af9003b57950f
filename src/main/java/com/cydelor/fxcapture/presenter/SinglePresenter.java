/*
 * Drives a single-clip capture screen. It holds the view weakly, loads an FxResModel, and plays a
 * looping muted course video into either a preview or an overlay SurfaceTexture. It also runs
 * recording with a 0–100 progress animator and optional background audio through IjkMediaPlayer.
 * The expected order is: attachView creates the model and player; setResPath loads resources and
 * starts the course; textures arrive through setPreviewTexture and setOverlayTexture;
 * prepareRecording, onRecordStart and onRecordStop bracket a recording; release tears everything
 * down. The useOverlaySurface flag decides which texture gets the video, and the visibility calls
 * keep preview and overlay views mutually exclusive.
 */
package com.cydelor.fxcapture.presenter;

import android.animation.ValueAnimator;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.animation.LinearInterpolator;

import com.cydelor.fxcapture.interfaces.FxPresenter;
import com.cydelor.fxcapture.interfaces.FxResItem;
import com.cydelor.fxcapture.interfaces.FxResource;
import com.cydelor.fxcapture.interfaces.FxView;
import com.cydelor.fxcapture.interfaces.VideoPlayer;
import com.cydelor.fxcapture.model.FxResModel;

import java.io.IOException;
import java.lang.ref.WeakReference;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class SinglePresenter implements FxPresenter {

    /**
     * Weak so this presenter does not keep the view alive; most methods check both the reference
     * and its target before use.
     */
    private WeakReference<FxView> viewRef;
    private FxResource resModel;
    private FxResItem resItem;

    private VideoPlayer videoPlayer = null;
    /**
     * Decides which texture receives video output; every visibility update derives both views from
     * it, so at most one of preview and overlay is shown.
     */
    private boolean useOverlaySurface;
    private boolean previewEnabled = true;
    private SurfaceTexture previewTexture, overlayTexture;

    private String selectedCoursePath = null;
    private IjkMediaPlayer audioPlayer;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when the video player reports an error; onRecordStop then hides both surfaces instead of
     * reloading the course.
     */
    private boolean playbackEnded = false;
    /**
     * Runs onRecordStop when executed, in a form that can be posted to a Handler.
     */
    final Runnable restorePreviewSurface = this::onRecordStop;

    private static boolean isNotNull(Object s) {
        return s != null;
    }

    /**
     * Must run before setResPath, which uses resModel and videoPlayer; the player loops, so
     * completion never ends the course by itself.
     */
    @Override
    public void attachView(FxView view) {
        viewRef = new WeakReference<>(view);
        resModel = new FxResModel();
        videoPlayer = new FxMediaPlayer(true);
        videoPlayer.setPreparedListener(this::onPlayerPrepared);
        videoPlayer.setSeekCompleteListener(this::onSeekComplete);
        // This handler returns true, so an error makes FxMediaPlayer release its MediaPlayer after
        // both surfaces are hidden, and later player calls do nothing.
        videoPlayer.setErrorListener(this::onPlaybackCompleted);
    }

    @Override
    public void setResPath(FxResItem resItem) {
        if (isNotNull(viewRef) && isNotNull(viewRef.get())) {
            this.resItem = resItem;
            String path = resItem.getRootPath();
            Log.d("SinglePresenter", "setResPath: " + path);
            // The model is loaded before applyCoursePath, which reads the model's course path.
            resModel.setPath(viewRef.get().getContext(), path, resItem.getResSource());
            applyCoursePath();

            viewRef.get().setEffect(resModel.getNullEffect());
            viewRef.get().setBackgroundBmp(resModel.getPreIndicator(0));
            viewRef.get().updateIndicator(true, false);
            viewRef.get().updateIndicator(false, false);
            viewRef.get().setPreTips(resModel.getPreTipsStr(0), resModel.getOrientation());
            viewRef.get().setLottie(resModel.getLottieJson(viewRef.get().getContext(), 0, resItem.getResSource()));

            viewRef.get().setRecording(false);
            viewRef.get().setPauseMaskVisible(false);
            viewRef.get().setPlayIconVisible(false);
            // Linear interpolation makes the progress value grow in step with elapsed recording
            // time.
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.addUpdateListener(this::onProgressUpdate);

            // Orientation 0 selects the landscape layout; the same value makes getDisplayRotation
            // return 270.
            if (resModel.getOrientation() == 0) {
                viewRef.get().setLandscapeLayout();
            } else {
                viewRef.get().setPortraitLayout();
            }
        }
    }

    // Falls back to the resource item's course when the model has none
    private void applyCoursePath() {
        String course = resModel.getCoursePath();
        String start = resItem.getDefaultCoursePath();
        if (TextUtils.isEmpty(course)) course = start;
        selectedCoursePath = course;

        // With neither a model nor a default course, no video is loaded, both surfaces stay hidden
        // and hasCoursePath reports false.
        if (TextUtils.isEmpty(selectedCoursePath)) {
            viewRef.get().setPreviewVisible(false);
            viewRef.get().setOverlayVisible(false);
        } else if (isNotNull(videoPlayer)) {
            // Preparation is asynchronous; FxMediaPlayer starts playback itself and then calls
            // onPlayerPrepared.
            videoPlayer.setPath(selectedCoursePath);
        }
    }

    private void onPlayerPrepared() {
        // A surface is revealed only once both textures exist and preview is enabled; otherwise
        // setOverlayTexture or showPreviewState reveals it later.
        if (isNotNull(viewRef) && isNotNull(viewRef.get()) && isNotNull(overlayTexture)
                && isNotNull(previewTexture) && previewEnabled) {
            viewRef.get().setOverlayVisible(useOverlaySurface);
            viewRef.get().setPreviewVisible(!useOverlaySurface);
        }
    }

    /**
     * Runs after the seeks issued by switchToPreview, switchToOverlay and setPreviewEnabled, once
     * the frame at the target position can reach the newly attached surface.
     */
    private void onSeekComplete() {
        if (useOverlaySurface) {
            viewRef.get().setPreviewVisible(false);
            viewRef.get().setOverlayVisible(true);
        } else {
            viewRef.get().setPreviewVisible(true);
            viewRef.get().setOverlayVisible(false);
        }
    }

    /**
     * Used as the error listener, not the completion listener; returning true tells FxMediaPlayer
     * the error is handled, and it then releases the player.
     */
    private boolean onPlaybackCompleted() {
        if (isNotNull(viewRef.get())) {
            playbackEnded = true;
            viewRef.get().setPreviewVisible(false);
            viewRef.get().setOverlayVisible(false);
        }
        return true;
    }

    @Override
    public void setPreviewEnabled(boolean enable) {
        if (isNotNull(viewRef) && isNotNull(viewRef.get())) {
            previewEnabled = enable;
            if (enable) {
                if (isNotNull(videoPlayer)) {
                    // Restarts the course from its first frame; resume only acts if the player is
                    // paused and prepared.
                    videoPlayer.seekTo(0);
                    videoPlayer.resume();
                }
                // After 300 ms, showPreviewState checks previewEnabled again, so a disable within
                // that delay still wins.
                mainHandler.postDelayed(this::showPreviewState, 300);
            } else {
                viewRef.get().setPreviewVisible(false);
                viewRef.get().setOverlayVisible(false);
            }
        }
    }

    private void showPreviewState() {
        if (isNotNull(viewRef) && isNotNull(viewRef.get()) && previewEnabled) {
            viewRef.get().setPlayIconVisible(false);
            viewRef.get().setPreviewVisible(!useOverlaySurface);
            viewRef.get().setPauseMaskVisible(false);
            viewRef.get().setOverlayVisible(useOverlaySurface);
        }
    }

    @Override
    public int getClipNum() {
        return 0;
    }

    @Override
    public String getParamPath(boolean single) {
        if (isNotNull(resModel)) {
            String p = single ? resModel.getParticlePath() : resModel.getOverlayPath(0);
            Log.d("SinglePresenter", "param path: " + p);
            return p;
        }
        return null;
    }

    @Override
    public String getOverrideAudio() {
        // Returns the four-character text "null", not a null reference.
        return "null";
    }

    @Override
    public int getDisplayRotation() {
        // Landscape (orientation 0) maps to 270 degrees; any other orientation, or no model, gives
        // 0.
        if (isNotNull(resModel) && resModel.getOrientation() == 0) {
            return 270;
        } else {
            return 0;
        }
    }

    @Override
    public void onClipSelected(int index) {
    }

    @Override
    public String getBGM(int index) {
        if (isNotNull(resModel)) {
            // The index is ignored and entry 0 is always used; getCameraId does the same and falls
            // back to "back" without a model.
            return resModel.getBGM(0);
        }
        return null;
    }

    @Override
    public String getCameraId(int index) {
        if (isNotNull(resModel)) {
            return resModel.getCameraId(0);
        }
        return "back";
    }

    @Override
    public boolean isFaceDetectEnable(int index) {
        if (isNotNull(resModel)) {
            return resModel.isFaceDetectEnable(index);
        }
        return false;
    }

    @Override
    public int getOrientation() {
        if (isNotNull(resModel)) {
            return resModel.getOrientation();
        } else {
            return 1;
        }
    }

    @Override
    public void togglePlayPause() {
        if (isNotNull(viewRef) && isNotNull(videoPlayer) && isNotNull(viewRef.get())) {
            if (videoPlayer.isPaused()) {
                videoPlayer.resume();
            } else {
                videoPlayer.pause();
            }
            // isPaused is read after the toggle, so the icon and mask show the real state; a
            // resume on an unprepared player leaves paused true and the icon visible.
            viewRef.get().setPlayIconVisible(videoPlayer.isPaused());
            viewRef.get().setPauseMaskVisible(videoPlayer.isPaused());
        }
    }

    @Override
    public float getVersion() {
        if (isNotNull(resModel)) {
            return resModel.getVersion();
        } else {
            return 2.0F;
        }
    }

    @Override
    public void setPreviewTexture(SurfaceTexture texture) {
        previewTexture = texture;
        if (isNotNull(videoPlayer)) {
            Log.d("SinglePresenter", "setSurfaceTexture");
            // In overlay mode the texture is only stored, ready for a later switchToPreview.
            if (!useOverlaySurface) {
                videoPlayer.setSurface(new Surface(previewTexture));
            }
        }
    }

    @Override
    public void switchToPreview() {
        if (isNotNull(viewRef) && isNotNull(videoPlayer) && isNotNull(previewTexture)
                && isNotNull(viewRef.get())) {
            useOverlaySurface = false;
            videoPlayer.setSurface(new Surface(previewTexture));
            if (videoPlayer.isPaused()) {
                // A paused player would send no new frame to the new surface, so seeking to the
                // current position forces one, and onSeekComplete then swaps visibility; a playing
                // player swaps at once.
                videoPlayer.seekTo(videoPlayer.getCurrentPosition());
            } else {
                viewRef.get().setPreviewVisible(true);
                viewRef.get().setOverlayVisible(false);
            }
        }
    }

    @Override
    public void switchToOverlay() {
        if (isNotNull(viewRef) && isNotNull(videoPlayer) && isNotNull(overlayTexture)
                && isNotNull(viewRef.get())) {
            useOverlaySurface = true;
            videoPlayer.setSurface(new Surface(overlayTexture));
            if (videoPlayer.isPaused()) {
                videoPlayer.seekTo(videoPlayer.getCurrentPosition());
            } else {
                viewRef.get().setPreviewVisible(false);
                viewRef.get().setOverlayVisible(true);
            }
        }
    }

    /**
     * Hand-detect resources get a fixed 60000 ms; otherwise clip 0's model duration is used, or 0
     * with an error log when it is not positive. The index is ignored and resModel must be
     * non-null.
     */
    public long getClipDuration(int index) {
        if (!resModel.needHandDetect()) {
            if (resModel.getDuration(0) <= 0) {
                Log.e("SinglePresenter", "clip duration init error");
                return 0L;
            }
            return resModel.getDuration(0);
        } else {
            return 60000L;
        }
    }

    @Override
    public boolean needHandDetect() {
        if (isNotNull(resModel)) {
            return resModel.needHandDetect();
        }
        return false;
    }

    @Override
    public void onRecordStart() {
        if (isNotNull(viewRef) && isNotNull(viewRef.get()) && isNotNull(resModel)
                && isNotNull(videoPlayer)) {
            Log.d("SinglePresenter", "handleRecordStart");
            // With 60000 ms the animator goes from 0 to 100 in one minute, about 600 ms per
            // percent.
            int clipDuration = (int) getClipDuration(0);
            // The course video is paused for the whole recording, and both of its surfaces are
            // hidden below.
            videoPlayer.pause();

            viewRef.get().setRecording(true);
            viewRef.get().onRecordStarted();

            progressAnimator.setDuration(clipDuration);
            progressAnimator.start();

            viewRef.get().setControlsEnabled(false);
            viewRef.get().setPreviewVisible(false);
            viewRef.get().setOverlayVisible(false);
            viewRef.get().setBackgroundBmp(resModel.getIndicator(0));
            // Passes true for any orientation other than 1, so landscape 0 gives true.
            viewRef.get().updateIndicator(resModel.getOrientation() != 1, true);
        }
    }

    @Override
    public boolean prepareRecording(int index) {
        // Sets overlay effect 0 and starts background music; returns false only when the view is
        // gone.
        if (isNotNull(viewRef) && isNotNull(viewRef.get())) {
            Log.d("SinglePresenter", "handleRecordStart");
            String path = resModel.getOverlayPath(0);
            viewRef.get().setEffect(path);
            if (!TextUtils.isEmpty(resModel.getBGM(0))) {
                playAudio(resModel.getBGM(index));
            }
            return true;
        }
        return false;
    }

    private void onProgressUpdate(ValueAnimator animation) {
        // The animator produces boxed integers from 0 to 100, which are unboxed here as the
        // progress percent.
        viewRef.get().setProgress((int)animation.getAnimatedValue());
    }

    /**
     * Field initializers run at construction, so the animator exists before setResPath adds its
     * listener.
     */
    private final ValueAnimator progressAnimator = ValueAnimator.ofInt(0, 100);

    private void onAudioPrepared(IMediaPlayer mp) {
        audioPlayer.start();
        Log.d("SinglePresenter", "audio onPrepared");
    }

    private void playAudio(String audioPath) {
        if (audioPlayer == null) {
            audioPlayer = new IjkMediaPlayer();
        }
        try {
            if (audioPlayer != null) {
                // For the same source the audio is rewound and restarted without re-preparing. For
                // a new source the player is reset, given the path and prepared asynchronously,
                // and onAudioPrepared then starts it.
                if (!TextUtils.equals(audioPlayer.getDataSource(), audioPath)) {
                    audioPlayer.reset();
                    audioPlayer.setDataSource(audioPath);
                    audioPlayer.setOnPreparedListener(this::onAudioPrepared);
                    audioPlayer.prepareAsync();
                } else {
                    audioPlayer.seekTo(0L);
                    audioPlayer.start();
                }
            }
        } catch (IOException | IllegalArgumentException | SecurityException | IllegalStateException e) {
            // Audio failures are only printed; recording goes on without sound.
            e.printStackTrace();
        }
    }

    private void releaseAudio() {
        if (isNotNull(audioPlayer)) {
            Log.d("SinglePresenter", "release audio");
            audioPlayer.stop();
            audioPlayer.release();
            // Nulling the player makes the next playAudio build a fresh IjkMediaPlayer.
            audioPlayer = null;
        }
    }

    @Override
    public void pause() {
        // Only a playing, prepared player is paused, so the mask and icon never appear for a
        // player that is still preparing.
        if (isNotNull(videoPlayer) && !videoPlayer.isPaused()
                && videoPlayer.isPrepared()) {
            videoPlayer.pause();
            if (isNotNull(viewRef) && isNotNull(viewRef.get())) {
                viewRef.get().setPauseMaskVisible(true);
                viewRef.get().setPlayIconVisible(true);
            }
        }
    }

    @Override
    public void release() {
        if (isNotNull(videoPlayer)) {
            // Order: video player, audio, both textures, then the view reference; the later null
            // fields make most guarded calls no-ops.
            videoPlayer.destroy();
        }
        releaseAudio();
        if (isNotNull(previewTexture)) {
            previewTexture.release();
        }
        if (isNotNull(overlayTexture)) {
            overlayTexture.release();
        }
        if (isNotNull(viewRef)) {
            viewRef.clear();
        }
        // Cancelling stops progress updates, which would otherwise reach onProgressUpdate after
        // viewRef is gone.
        progressAnimator.cancel();
        viewRef = null;
        resModel = null;
        videoPlayer = null;
    }

    @Override
    public void onRecordStop() {
        if (isNotNull(viewRef) && isNotNull(viewRef.get()) && isNotNull(resModel)
                && isNotNull(videoPlayer)) {
            Log.d("SinglePresenter", "handleRecordStop");

            // With no course, or after a player error, both surfaces are hidden. Otherwise the
            // course is reloaded from the start through an async prepare with auto-start, and the
            // target surface is shown if preview is enabled.
            if (TextUtils.isEmpty(selectedCoursePath) || playbackEnded) {
                viewRef.get().setOverlayVisible(false);
                viewRef.get().setPreviewVisible(false);
            } else {
                videoPlayer.setPath(selectedCoursePath);
                if (previewEnabled) {
                    viewRef.get().setOverlayVisible(useOverlaySurface);
                    viewRef.get().setPreviewVisible(!useOverlaySurface);
                }
            }

            viewRef.get().setPlayIconVisible(false);
            viewRef.get().setPauseMaskVisible(false);
            viewRef.get().setRecording(false);
            viewRef.get().onRecordStopped();

            viewRef.get().setEffect(resModel.getNullEffect());
            // Progress animation and background audio are stopped before the controls are
            // re-enabled.
            progressAnimator.cancel();
            releaseAudio();
            viewRef.get().setRecordTime(0);
            viewRef.get().setControlsEnabled(true);
            viewRef.get().setBackgroundBmp(resModel.getPreIndicator(0));
            // This equals orientation != 1, matching the indicator call in onRecordStart.
            viewRef.get().updateIndicator(resModel.getOrientation() == 1 ? false : true, false);
        }
    }

    @Override
    public void resume() {
        // Mirrors pause: only a paused, prepared player is resumed, and only then are the mask and
        // icon hidden.
        if (isNotNull(videoPlayer) && videoPlayer.isPaused()
                && videoPlayer.isPrepared()) {
            videoPlayer.resume();
            if (isNotNull(viewRef) && isNotNull(viewRef.get())) {
                viewRef.get().setPauseMaskVisible(false);
                viewRef.get().setPlayIconVisible(false);
            }
        }
    }

    @Override
    public void setOverlayTexture(SurfaceTexture surfaceTexture) {
        Log.d("SinglePresenter", "setSurfaceTexture");
        overlayTexture = surfaceTexture;
        if (isNotNull(viewRef) && isNotNull(viewRef.get()) && isNotNull(videoPlayer)) {
            // The overlay texture can arrive after preparation, so visibility is restored here. In
            // overlay mode the player is moved to the new texture.
            if (videoPlayer.isPrepared()) {
                if (previewEnabled) {
                    viewRef.get().setPreviewVisible(!useOverlaySurface);
                    viewRef.get().setOverlayVisible(useOverlaySurface);
                }
                if (useOverlaySurface) {
                    videoPlayer.setSurface(new Surface(surfaceTexture));
                }
            }
        }
    }

    @Override
    public boolean hasCoursePath() {
        // True when the model or the item's default supplied a non-empty course path.
        return !TextUtils.isEmpty(selectedCoursePath);
    }
}

/*
 * Drives a full-screen editor that plays one clip in a TextureView, lets the user drag start and
 * end marks on a clip view, and trims the video on confirmation. open() inflates the layout and
 * builds the player. The player's prepared callback sets the duration and builds the clip view,
 * whose init callback enables OK and starts playback. A 0–100 ValueAnimator lasting the video
 * length in ms tracks playback, and its updates loop back to the start mark. OK hands saving to
 * BackgroundExecutor, which trims the video and reports the clip to the listener.
 */
package com.cydelor.fx.preview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cydelor.analytics.Analytics;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.fx.bean.CaptureBean;
import com.cydelor.fx.databinding.FxEditBinding;
import com.cydelor.fx.view.LoadingDialog;
import com.cydelor.fx.view.VideoClipView;
import com.cydelor.fxcapture.presenter.FxMediaPlayer;
import com.cydelor.util.AppPrefs;
import com.cydelor.util.BackgroundExecutor;
import com.cydelor.util.FileUtils;
import com.cydelor.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;

public class FxEditPresenter extends BasePresenter {
    private static final String TAG = "FxEditViewModel";

    private FxMediaPlayer videoPlayer;
    private FxEditBinding binding;
    /**
     * Runs from 0 to 100 as a percent of the video. Once onPrepared sets its duration to the video
     * length in ms, setCurrentPlayTime(ms) lands on the matching percent; for example, 2500 of
     * 10000 ms gives 25.
     */
    private final ValueAnimator progressAnimator = ValueAnimator.ofFloat(0f, 100f);

    private CaptureBean.ClipBean clip;
    /**
     * Video length in ms; stays 0 until onPrepared sees a positive player duration.
     */
    private int duration = 0;
    /**
     * Set once the clip view reports it is initialized; until then onPrepared keeps playback
     * paused.
     */
    private boolean ready = false;
    private LoadingDialog progressDialog;
    private OnClipEditListener listener;
    /**
     * Wraps the TextureView's SurfaceTexture; it is released and cleared when that texture is
     * destroyed.
     */
    private Surface videoSurface;

    public FxEditPresenter(Activity activity) {
        super(activity);
    }

    /**
     * Finishes the activity without saving and without calling the listener.
     */
    private void onCancelClick(View v) {
        if (isActivityValid()) {
            Analytics.onEvent(activity, "video_edit_click", "click", "cancel");
            activity.finish();
        }
    }

    /**
     * Shows the blocking dialog, then trims off the calling thread; saveClip dismisses the dialog.
     */
    private void onOkClick(View v) {
        Analytics.onEvent(activity, "video_edit_click", "click", "ok");
        showDialog();
        BackgroundExecutor.getInstance().execute(this::saveClip);
    }

    /**
     * Writes a trimmed copy only when the range differs from the whole video, then reports the
     * clip. If the activity is no longer valid, nothing happens: the dialog stays up and the
     * listener is not called.
     */
    private void saveClip() {
        if (isActivityValid()) {
            // trimming video
            if (clip.getStartTime() != 0 || (clip.getEndTime() != 0 && clip.getEndTime() != duration)) {
                String clipVideo = AppPrefs.getTempVideoPath(activity);
                Log.d(TAG, "clip video: " + clipVideo);
                BZMedia.clipVideo(clip.getClipVideoPath(), clipVideo, (long) clip.getStartTime(), (long) clip.getEndTime());
                // The paths are swapped only if the output file exists; otherwise the clip keeps
                // its original video and image.
                if (FileUtils.exists(clipVideo)) {
                    // First image of the video
                    String clipImg = AppPrefs.getTempImagePath(activity, System.currentTimeMillis());
                    Log.d(TAG, "clip first img: " + clipImg);
                    // The frame at time 0 of the trimmed file becomes the clip's thumbnail.
                    BZMedia.getImageFromVideoAtTime(clipVideo, clipImg, 0L);
                    clip.setClipImgPath(clipImg);
                    clip.setClipVideoPath(clipVideo);
                }
            }
            // Only the dialog work is posted to the UI thread; the listener below runs on whatever
            // thread executes saveClip.
            activity.runOnUiThread(this::dismissDialog);
            if (listener != null) {
                listener.onClipSaved(clip);
            }
        }
    }

    /**
     * Pauses the player and the progress animator together so the clip view's progress stays in
     * step, and shows the play button.
     */
    private void pausePlayback() {
        if (ObjectUtils.isNotNull(videoPlayer, progressAnimator, binding)) {
            videoPlayer.pause();
            progressAnimator.pause();
            binding.playButton.setVisibility(View.VISIBLE);
        }
    }

    private void resumePlayback() {
        if (ObjectUtils.isNotNull(videoPlayer, progressAnimator, binding)) {
            videoPlayer.resume();
            progressAnimator.resume();
            binding.playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the loading dialog lazily and shows it as non-dismissible; repeated calls do not
     * stack dialogs.
     */
    private void showDialog() {
        if (isActivityValid()) {
            if (progressDialog == null) {
                progressDialog = LoadingDialog.create(activity);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.setDismissible(false);
                progressDialog.show();
            }
        }
    }

    /**
     * start() rewinds the animator, then setCurrentPlayTime jumps it to the same ms as the player;
     * for example, 3000 ms of a 10000 ms video sets progress to 30.
     */
    private void seek(float startTime) {
        if (ObjectUtils.isNotNull(videoPlayer, progressAnimator, binding)) {
            videoPlayer.seekTo((int) startTime);
            progressAnimator.start();
            progressAnimator.setCurrentPlayTime((long) startTime);
        }
    }

    private void dismissDialog() {
        if (isActivityValid()) {
            if (ObjectUtils.isNotNull(progressDialog)) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Needs binding and clip to be set. The player gets its output surface only once the
     * TextureView's texture becomes available.
     */
    private void initPlayer() {
        videoPlayer = new FxMediaPlayer(true);
        videoPlayer.setVolume(1.0f, 1.0f);
        videoPlayer.setDataSource(clip.getClipVideoPath());
        videoPlayer.setOnPreparedListener(this::onPrepared);
        videoPlayer.setOnCompletionListener(this::onLoop);

        binding.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (ObjectUtils.isNotNull(videoPlayer) && isActivityValid()) {
                    videoSurface = new Surface(surface);
                    videoPlayer.setSurface(videoSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (videoSurface != null) {
                    videoSurface.release();
                    videoSurface = null;
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        binding.textureView.setOnClickListener(this::onVideoClick);
        // Each animator frame drives the clip view's progress and the end-mark looping in
        // onProgressUpdate.
        progressAnimator.addUpdateListener(this::onProgressUpdate);
    }

    /**
     * Called from onPrepared so that setDuration receives the real video length; its init listener
     * finishes startup in onClipViewReady.
     */
    private void initClipView() {
        binding.clipView.setClipListener(new VideoClipView.ClipListener() {
            @Override
            public void onSelect(int selectedIndex) {
                Log.d(TAG, "onStartDrag position: " + selectedIndex);
            }

            @Override
            public void onDragEnd(float startTimeMs, float endTimeMs) {
                Log.d(TAG, "onStopDrag startTimeMs: " + startTimeMs + ", endTimeMs: " + endTimeMs);
                // Seeks only when the start mark moved, so dragging just the end mark does not
                // jump playback back to the start.
                if (clip.getStartTime() != startTimeMs) {
                    clip.setStartTime(startTimeMs);
                    seek(startTimeMs);
                }
                clip.setEndTime(endTimeMs);
                resumePlayback();
            }

            @Override
            public void onDragging(float startTimeMs, float endTimeMs) {
                Log.d(TAG, "onDragging startTimeMs: " + startTimeMs + ", endTimeMs: " + endTimeMs);
                // Only the displayed length updates while dragging; the clip itself changes when
                // the drag ends.
                binding.clipView.setSelectedDuration(endTimeMs - startTimeMs);
            }
        });

        binding.clipView.setInitListener(this::onClipViewReady);
        binding.clipView.setDuration(duration);
        binding.clipView.setVideoInfo(clip.getClipVideoPath(), clip.getStartTime(), clip.getEndTime());
    }

    /**
     * OK stays disabled until onClipViewReady, so the clip cannot be saved before the duration and
     * marks exist.
     */
    private void initButtons() {
        binding.backButton.setOnClickListener(this::onCancelClick);
        recycleView(binding.backButton);

        binding.okButton.setEnabled(false);
        binding.okButton.setOnClickListener(this::onOkClick);
        recycleView(binding.okButton);
    }

    /**
     * Ignored while the player reports no positive duration.
     */
    private void onPrepared() {
        if (videoPlayer != null && videoPlayer.getDuration() > 0) {
            duration = (int) videoPlayer.getDuration();
            progressAnimator.setDuration(duration);
            progressAnimator.setInterpolator(new LinearInterpolator());
            // An end time of 0 means no end mark, so it becomes the full length.
            if (clip.getEndTime() == 0f) {
                clip.setEndTime(duration);
            }

            // Until the clip view is ready, playback is held paused with the animator parked at
            // the start mark; onClipViewReady resumes it.
            if (!ready) {
                videoPlayer.pause();
                progressAnimator.start();

                if (clip.getStartTime() != 0f) {
                    seek(clip.getStartTime());
                }
                progressAnimator.pause();
            }

            initClipView();
        }
    }

    /**
     * Completion callback that restarts progress at the start mark, or from 0 when there is no
     * start mark.
     */
    private void onLoop() {
        if (clip.getStartTime() != 0) {
            seek(clip.getStartTime());
        } else {
            progressAnimator.start();
        }
    }

    private void onVideoClick(View v) {
        if (ObjectUtils.isNotNull(videoPlayer) && videoPlayer.isPrepared()) {
            if (videoPlayer.isPaused()) {
                resumePlayback();
            } else {
                pausePlayback();
            }
        }
    }

    /**
     * Converts the 0–100 value to ms and seeks back to the start mark once the end mark is
     * reached, but only when the end mark lies before the video's end. For example, with a
     * duration of 10000, an end of 8000 and progress of 80, the current time is 8000 and playback
     * seeks to the start.
     */
    private void onProgressUpdate(ValueAnimator animation) {
        float progress = (Float) animation.getAnimatedValue();
        float endTime = clip.getEndTime();
        if (endTime > 0 && endTime < duration) {
            float curTime = (progress / 100) * duration;
            if (curTime >= endTime) {
                seek(clip.getStartTime());
            }
        }
        Log.d(TAG, "updateProgress: " + progress);
        binding.clipView.setProgress(progress);
    }

    /**
     * Enables saving and starts paused playback from the start mark. It always dismisses the
     * loading dialog, even when a field is null.
     */
    private void onClipViewReady() {
        if (ObjectUtils.isNotNull(videoPlayer, binding, clip, progressAnimator)) {
            ready = true;
            binding.okButton.setEnabled(true);
            if (videoPlayer.isPrepared() && videoPlayer.isPaused()) {
                videoPlayer.resume();
                progressAnimator.start();
                if (clip.getStartTime() != 0f) {
                    seek(clip.getStartTime());
                }
            }
        }
        dismissDialog();
    }

    /**
     * Entry point that must run before the other methods use binding, clip or player. Landscape is
     * requested only when not portrait and not already landscape.
     */
    public void open(@NotNull CaptureBean.ClipBean clip, boolean portrait) {
        if (isActivityValid()) {
            if (!portrait && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            // The binding must exist before initButtons and initPlayer, and clip must be set
            // before initPlayer reads its path.
            binding = FxEditBinding.inflate(activity.getLayoutInflater());
            activity.setContentView(binding.getRoot());
            this.clip = clip;
            showDialog();
            initButtons();
            initPlayer();
        }
    }

    public void setListener(OnClipEditListener listener) {
        this.listener = listener;
    }

    /**
     * Releases the player and cancels the animator so no further progress updates arrive.
     */
    public void onDestroy() {
        if (ObjectUtils.isNotNull(videoPlayer, progressAnimator)) {
            videoPlayer.destroy();
            progressAnimator.cancel();
        }
    }

    public void onPause() {
        pausePlayback();
    }

    /**
     * Resumes playback unconditionally, even if the user had paused it before the activity paused.
     */
    public void onResume() {
        resumePlayback();
    }

    /**
     * Receives the clip after OK, with its paths replaced by the trimmed files when trimming
     * succeeded.
     */
    public interface OnClipEditListener {
        void onClipSaved(CaptureBean.ClipBean clip);
    }
}

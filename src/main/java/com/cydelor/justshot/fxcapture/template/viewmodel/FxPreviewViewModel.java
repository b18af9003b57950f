/*
 * Plays back a freshly recorded video on a TextureView through FxMediaPlayer, with a progress bar
 * animated over the video's duration, tap-to-pause, and back and save buttons. Saving copies the
 * temporary file to a timestamped path on the thread pool and registers it with the media store.
 * It then posts back to the activity's handler, which runs a media scan and hands the path to
 * SaveCallback. Back opens an exit dialog: confirm deletes the temporary file and finishes the
 * activity, and cancel resumes playback. The paused and saving flags are shared by the click
 * handlers and lifecycle calls, and createView must run first because it builds the player and
 * views.
 */
package com.cydelor.justshot.fxcapture.template.viewmodel;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cydelor.common.utils.LogUtil;
import com.cydelor.common.utils.MediaStoreUtil;
import com.cydelor.fx.view.ExitDialog;
import com.cydelor.fxcapture.presenter.FxMediaPlayer;
import com.cydelor.justshot.databinding.FragmentFxPreviewBinding;
import com.cydelor.justshot.fxcapture.FxPreviewActivity;
import com.cydelor.onevent.OneEventLogger;
import com.cydelor.provider.AppContext;
import com.cydelor.thread.ThreadPool;
import com.cydelor.util.AppPrefs;
import com.cydelor.util.FileUtils;
import com.cydelor.util.MediaExporter;
import com.cydelor.util.ViewUtils;

import java.io.File;
import java.util.HashMap;

public class FxPreviewViewModel {
    private TextureView textureView;
    private ProgressBar portraitProgress;
    private ProgressBar landscapeProgress;
    private String videoPath;
    private FxMediaPlayer player;
    /**
     * Runs from 0 to 100 with infinite repeats; startProgress sets its duration to the video's
     * length, so each cycle spans one playback.
     */
    private ValueAnimator progressAnimator = ValueAnimator.ofInt(0, 100);
    private boolean paused = false;
    private ImageView pauseIcon;
    private FragmentFxPreviewBinding binding;
    private Activity activity;
    private Handler handler;
    private boolean saving;
    private ExitDialog exitDialog;
    private SaveCallback saveCallback;
    private String templateId = "";
    private boolean vertical = true;

    /**
     * Lifecycle pauses pass false, so the play icon appears only after a user tap or while the
     * exit dialog is open.
     */
    private void pausePreview(boolean showPauseIcon) {
        if (ViewUtils.isNotNull(player, pauseIcon, progressAnimator)) {
            paused = true;
            player.pause();
            progressAnimator.pause();
            if (showPauseIcon) {
                pauseIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private void resumePreview() {
        if (ViewUtils.isNotNull(player, pauseIcon, progressAnimator)) {
            paused = false;
            player.resume();
            progressAnimator.resume();
            pauseIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The saving flag drops repeated taps until the save finishes or fails. The timestamp is taken
     * once and passed both to AppPrefs.getSaveVideoPath and to the media store insert.
     */
    private void onSaveClick(View v) {
        if (saving) {
            return;
        }
        saving = true;

        if (ViewUtils.isNotNull(activity)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("click", "save");
            params.put("template", templateId);
            OneEventLogger.onEventWithParams(activity, "fx_preview_click", params);
            OneEventLogger.onEventWithParam(activity, "fx_preview_save_click", "template", templateId);
        }
        long timestamp = System.currentTimeMillis();
        String saveFilePath = AppPrefs.getSaveVideoPath(AppContext.getContext(), timestamp);
        ThreadPool.getInstance().execute(() -> saveVideo(saveFilePath, timestamp));
    }

    /**
     * The dialog is built once with the current orientation and then reused. Showing it pauses
     * playback with the play icon visible, so cancel resumes from the same point.
     */
    private void onBackClick(View v) {
        if (ViewUtils.isNull(exitDialog)) {
            exitDialog = ExitDialog.create(activity, vertical);
            exitDialog.setDialogListener(new ExitDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    FileUtils.deleteFile(videoPath);
                    if (ViewUtils.isNotNull(activity) && !activity.isFinishing()) {
                        exitDialog.dismiss();
                        activity.finish();
                    }
                }

                @Override
                public void onCancel() {
                    if (ViewUtils.isNotNull(activity, exitDialog) && !activity.isFinishing()) {
                        exitDialog.dismiss();
                        resumePreview();
                    }
                }
            });
        }
        if (ViewUtils.isNotNull(activity) && !activity.isFinishing()) {
            exitDialog.show();
            pausePreview(true);
            HashMap<String, String> params = new HashMap<>();
            params.put("click", "back");
            params.put("template", templateId);
            OneEventLogger.onEventWithParams(activity, "fx_preview_click", params);
        }
    }

    private void onPlayClick(View v) {
        if (paused) {
            resumePreview();
        } else {
            pausePreview(true);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(Activity activity) {
        portraitProgress = binding.pbHorizontal;
        landscapeProgress = binding.pbVertical;
        pauseIcon = binding.ivPlay;
        pauseIcon.setOnClickListener(v -> onPlayClick(v));
        // Only the bar for the current orientation is shown, and onProgressUpdate drives that same
        // bar.
        portraitProgress.setVisibility(vertical ? View.VISIBLE : View.GONE);
        landscapeProgress.setVisibility(vertical ? View.GONE : View.VISIBLE);

        player = new FxMediaPlayer(true);
        player.setVolume(1.0f, 1.0f);
        player.setPath(videoPath);
        // The progress animation starts only once the player reports it is prepared, because
        // startProgress reads the duration from the player then.
        player.setPreparedListener(() -> startProgress());

        textureView = binding.videoTexture;
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            private Surface playerSurface;

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (player != null) {
                    // The Surface wrapper is kept so it can be released when the texture is
                    // destroyed; nothing is attached once the player has been cleared.
                    playerSurface = new Surface(surface);
                    player.setSurface(playerSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (playerSurface != null) {
                    playerSurface.release();
                    playerSurface = null;
                }
                // Returning true lets the view release the SurfaceTexture.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        binding.flVideo.setOnClickListener(v -> onPlayClick(v));
        // A long vertical swipe consumes the up event so it is not treated as a click
        binding.flVideo.setOnTouchListener(new View.OnTouchListener() {
            float downY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Example: a press at y=100 released at y=450 moves 350 pixels, which is
                        // more than 300, so no click fires and playback is not toggled.
                        if (Math.abs(event.getY() - downY) > 300) {
                            return true;
                        }
                        break;
                }

                return false;
            }
        });


        progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        progressAnimator.addUpdateListener(animation -> onProgressUpdate(animation));
        LinearLayout llPreviewBack = binding.llPreviewBack;
        llPreviewBack.setOnClickListener(v -> onBackClick(v));
        LinearLayout llPreviewSave = binding.llPreviewSave;
        llPreviewSave.setOnClickListener(v -> onSaveClick(v));

        // Landscape rotates the controls and the video by 90 degrees with swapped scale factors.
        // For a view the size of a 1080×1920 screen, scaleX is 1920/1080≈1.78 and scaleY is
        // 1080/1920=0.5625, so the view measures 1920×1080 before the rotation turns it upright.
        if (!vertical) {
            llPreviewBack.setRotation(90);
            llPreviewSave.setRotation(90);
            pauseIcon.setRotation(90);
            int screenHeight = AppPrefs.getScreenSize(activity).getHeight();
            int screenWidth = AppPrefs.getScreenSize(activity).getWidth();
            float scaleX = 1.0f * screenHeight / screenWidth;
            float scaleY = 1.0f * screenWidth / screenHeight;
            textureView.setScaleX(scaleX);
            textureView.setScaleY(scaleY);
            textureView.setRotation(90);
        }
    }

    private void deleteTempVideo() {
        if (!TextUtils.isEmpty(videoPath)) {
            FileUtils.deleteFile(videoPath);
        }
    }

    /**
     * A negative duration leaves the bar idle. paused is cleared either way, so the first tap
     * pauses playback.
     */
    private void startProgress() {
        long duration = player.getDuration();
        if (duration >= 0) {
            progressAnimator.setDuration(duration);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.start();
        }
        paused = false;
    }

    private void onProgressUpdate(ValueAnimator animation) {
        if (vertical) {
            portraitProgress.setProgress((Integer) animation.getAnimatedValue());
        } else {
            landscapeProgress.setProgress((Integer) animation.getAnimatedValue());
        }
    }

    /**
     * Runs on the activity's handler. After release has cleared the activity, the scan broadcast
     * is skipped, but saving is still reset and the callback still fires.
     */
    private void onSaveFinished(String path) {
        if (activity != null && !activity.isFinishing()) {
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path));
            scannerIntent.setData(uri);
            activity.sendBroadcast(scannerIntent);
        }
        saving = false;
        if (ViewUtils.isNotNull(saveCallback)) {
            saveCallback.onSaved(path);
        }
    }

    /**
     * Runs on a pool thread. Android R and later export through MediaExporter, and older versions
     * insert the video row directly. An IllegalArgumentException from that step is only logged, so
     * the save still completes. Any other failure deletes the partial copy and clears saving
     * without calling back.
     */
    private void saveVideo(String currentFilePath, long timestamp) {
        try {
            if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(currentFilePath)) {
                Log.d("FxPreviewViewModel", "saveVideo path: " + currentFilePath);
                AppPrefs.copyFile(videoPath, currentFilePath);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        MediaExporter.saveVideoToGallery(AppContext.getContext(), currentFilePath);
                    } else {
                        MediaStoreUtil.insertVideo(currentFilePath, timestamp, 0, 0, null, AppContext.getContext().getContentResolver());
                    }

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                handler.post(() -> onSaveFinished(currentFilePath));
            }
        } catch (Exception e) {
            LogUtil.e("FxPreviewViewModel", "saveVideo error !!!");
            e.printStackTrace();
            FileUtils.deleteFile(currentFilePath);
            saving = false;
        }
    }

    public interface SaveCallback {
        void onSaved(String filePath);
    }

    /**
     * The handler delivers save results from the worker thread. The layout is inflated here, but
     * its views are wired only in createView.
     */
    public FxPreviewViewModel(FxPreviewActivity activity, Handler handler, LayoutInflater inflater) {
        this.activity = activity;
        this.handler = handler;
        binding = FragmentFxPreviewBinding.inflate(inflater);
    }

    /**
     * Called on every activity resume, including the first, so each call resumes playback and
     * hides the play icon.
     */
    public void onShown() {
        resumePreview();
        if (ViewUtils.isNotNull(activity)) {
            OneEventLogger.onEventWithParam(activity, "fx_preview_show","template", templateId);
        }
    }

    public void setSaveCallback(SaveCallback saveCallback) {
        this.saveCallback = saveCallback;
    }

    /**
     * Deletion runs on the thread pool so finishing does not wait on file I/O; an empty path is
     * skipped.
     */
    public void cleanupAsync() {
        ThreadPool.getInstance().execute(this::deleteTempVideo);
    }

    public void onBackPressed() {
        onBackClick(null);
    }

    /**
     * The fields are set before initViews because it reads the player path and the orientation
     * from them. Without an activity nothing is wired, and the bare layout root is returned.
     */
    public View createView(String videoPath, boolean vertical, String templateId) {
        if (ViewUtils.isNotNull(activity)) {
            this.videoPath = videoPath;
            this.vertical = vertical;
            this.templateId = templateId;
            initViews(activity);
        }
        return binding.getRoot();
    }

    /**
     * Clearing activity makes later dialog and save callbacks skip the steps that need it.
     */
    public void release() {
        if (ViewUtils.isNotNull(player, progressAnimator)) {
            player.destroy();
            progressAnimator.cancel();
        }
        activity = null;
    }

    public void onPause() {
        pausePreview(false);
    }
}

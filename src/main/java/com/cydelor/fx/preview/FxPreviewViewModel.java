/*
 * Drives a preview screen for one recorded effect clip, with looped playback, a progress bar, back
 * and save buttons and an optional watermark. show() stores the source path and orientation and
 * then builds everything in initViews and initExporter, so it must run before any click or
 * lifecycle method. Playback progress comes from a 0–100 animator that starts once the player
 * reports prepared and is written into the bar for the current orientation. With the watermark
 * visible, saving transcodes the clip in the background behind a progress dialog; otherwise it
 * copies the file as is. Both paths end with a media-scan broadcast and SaveListener.onSaved,
 * while the saving flag, savePath and tempFiles are shared between the UI thread and that
 * background work.
 */
package com.cydelor.fx.preview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydelor.analytics.Analytics;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.function.ValueHolder;
import com.cydelor.fx.R;
import com.cydelor.fx.util.VideoTranscoder;
import com.cydelor.fx.view.CancelTipsDialog;
import com.cydelor.fx.view.ExitConfirmDialog;
import com.cydelor.fx.view.LoadingDialog;
import com.cydelor.fxcapture.presenter.FxMediaPlayer;
import com.cydelor.util.AppPrefs;
import com.cydelor.util.BackgroundExecutor;
import com.cydelor.util.FileUtils;
import com.cydelor.util.ObjectUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 特效预览界面
 */
public class FxPreviewViewModel extends BasePresenter {

    /**
     * Created in initViews, so it stays null until show() runs; pause and resume check for null
     * for that reason.
     */
    private FxMediaPlayer player;
    private ValueAnimator progressAnimator;
    private ProgressBar horizontalProgress;
    private ProgressBar verticalProgress;
    private TextureView textureView;
    private String sourcePath;
    private ImageView playButton;

    private FrameLayout watermarkLayout;
    private ImageView watermarkClose;
    /**
     * Read when the watermark close icon is tapped: true hides the watermark here, false hands the
     * decision to SaveListener.onWatermarkClosed.
     */
    private ValueHolder<Boolean> watermarkCallback;

    /** 视频为横向时为 true 默认为横向 */
    private boolean horizontal = true;
    /** 播放是否已暂停 */
    private boolean paused = false;

    /** 退出提醒弹窗 */
    private CancelTipsDialog cancelDialog;
    /** 保存进度弹窗 */
    private ExitConfirmDialog saveDialog;
    /** 视频合成工具 */
    private VideoTranscoder exporter;
    /** 保存地址 */
    private String savePath;
    /** 正在保存的标识 */
    private boolean saving;

    /** 模板 id */
    private String templateId = "";
    /** 来自哪个列表 */
    private String fromPage = "template_activity";

    /**
     * Output paths of exports the user cancelled; onTranscodeFinished deletes and removes such a
     * path when its transcode ends, and clearTempFiles deletes any that remain.
     */
    private final List<String> tempFiles = new ArrayList<>();
    /** 保存结果回调 */
    private SaveListener saveListener;

    /** 保存视频的进度弹窗 */
    private LoadingDialog savingDialog = null;

    /** Activity is paused. */
    private boolean activityPaused = false;


    /**
     * Only the value range is set here; repeat mode and listener are added in initViews, and the
     * duration once the player is prepared.
     */
    public FxPreviewViewModel(Activity activity) {
        super(activity);
        progressAnimator = ValueAnimator.ofInt(0, 100);
    }

    /**
     * 初始化 View 和创建其它依赖
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews(Activity activity) {
        horizontalProgress = activity.findViewById(R.id.pb_horizontal);
        verticalProgress = activity.findViewById(R.id.pb_vertical);
        playButton = activity.findViewById(R.id.iv_play);
        recycleView(playButton);
        playButton.setOnClickListener(this::onPreviewClick);
        // Only the bar for the current orientation is shown, and onProgressUpdate writes to that
        // same bar.
        horizontalProgress.setVisibility(horizontal ? View.VISIBLE : View.GONE);
        verticalProgress.setVisibility(horizontal ? View.GONE : View.VISIBLE);

        player = new FxMediaPlayer(true);
        player.setVolume(1, 1);
        player.setDataSource(sourcePath);
        // Playback progress starts only after this callback, so a player that never prepares
        // leaves the bar at zero.
        player.setPreparedListener(this::startProgress);

        textureView = activity.findViewById(R.id.video_texture);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            private Surface playerSurface;

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The texture is wrapped in a Surface kept in this listener so that the destroy
                // callback can release it.
                if (player != null) {
                    playerSurface = new Surface(surface);
                    player.setSurface(playerSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // do nothing
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true tells TextureView to release the SurfaceTexture itself when
                // the view is torn down.
                if (playerSurface != null) {
                    playerSurface.release();
                    playerSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // do nothing
            }
        });

        FrameLayout videoLayout = activity.findViewById(R.id.fl_video);
        videoLayout.setOnClickListener(this::onPreviewClick);
        // Records the Y position on press, and on release consumes the event when the finger moved
        // more than 300 px. For example, down at 100 and up at 450 is 350 px, so the click
        // listener never sees it and a vertical swipe does not toggle playback.
        videoLayout.setOnTouchListener(new View.OnTouchListener() {
            float downY = 0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (Math.abs(event.getY() - downY) > 300) {
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Repeats indefinitely, so after each full duration the bar restarts from 0.
        progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        progressAnimator.addUpdateListener(this::onProgressUpdate);

        LinearLayout backLayout = activity.findViewById(R.id.ll_preview_back);
        backLayout.setOnClickListener(this::onBackClick);
        LinearLayout saveLayout = activity.findViewById(R.id.ll_preview_save);
        saveLayout.setOnClickListener(this::onSaveClick);

        watermarkLayout = activity.findViewById(R.id.fl_water_mark);
        watermarkClose = activity.findViewById(R.id.iv_water_mark_close);
        watermarkClose.setOnClickListener(this::onWatermarkCloseClick);

        cancelDialog = CancelTipsDialog.create(activity,
                activity.getResources().getString(R.string.str_fx_cancel_tips),
                this.activity.getResources().getString(R.string.str_exit),
                this.activity.getResources().getString(R.string.str_reshoot),
                horizontal);
        // onCancel posts "cancel_fx_capture", and also "back_from_capture" only when opened from
        // the template list; onExit just finishes the activity.
        cancelDialog.setListener(new CancelTipsDialog.CancelTipsListener() {
            @Override
            public void onCancel() {
                if (ObjectUtils.allNotNull(FxPreviewViewModel.this.activity, cancelDialog) &&
                        !FxPreviewViewModel.this.activity.isFinishing()) {
                    cancelDialog.dismiss();
                    EventBus.c().k("cancel_fx_capture");
                    if ("template_activity".equals(fromPage)) {
                        EventBus.c().k("back_from_capture");
                    }
                }
            }

            @Override
            public void onExit() {
                if (ObjectUtils.allNotNull(FxPreviewViewModel.this.activity)
                        && !FxPreviewViewModel.this.activity.isFinishing()) {
                    cancelDialog.dismiss();
                    FxPreviewViewModel.this.activity.finish();
                }
            }
        });

        // Export progress dialog; cancelling it does not stop the transcoder and only marks the
        // output as temporary through onSaveCancel.
        saveDialog = ExitConfirmDialog.create(this.activity, horizontal);
        saveDialog.setCancelListener(this::onSaveCancel);

        // Portrait mode turns the controls 90 degrees and rotates the video with swapped scale
        // factors so the turned frame fills the screen. On a 1080×2340 screen, scaleX is 1080/2340
        // ≈ 0.46 and scaleY is 2340/1080 ≈ 2.17.
        if (!horizontal) {
            backLayout.setRotation(90);
            saveLayout.setRotation(90);
            playButton.setRotation(90);

            int width = AppPrefs.getScreenSize(activity).getWidth();
            int height = AppPrefs.getScreenSize(activity).getHeight();

            textureView.setScaleX(width * 1.0f / height);
            textureView.setScaleY(height * 1.0f / width);
            textureView.setRotation(90);

            watermarkLayout.setRotation(90);
            // In portrait the watermark is re-anchored to the top-left of the root, 84×40 dp with
            // 46 dp top and 16 dp left margins.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    this.activity.getResources().getDimensionPixelOffset(R.dimen.dp_84),
                    this.activity.getResources().getDimensionPixelOffset(R.dimen.dp_40));
            layoutParams.topToTop = R.id.root;
            layoutParams.topMargin = this.activity.getResources().getDimensionPixelOffset(R.dimen.dp_46);
            layoutParams.leftToLeft = R.id.root;
            layoutParams.leftMargin = this.activity.getResources().getDimensionPixelOffset(R.dimen.dp_16);
            watermarkLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * 初始化视频导出工具
     */
    private void initExporter() {
        exporter = new VideoTranscoder(activity);

        exporter.setListener(new VideoTranscoder.TranscodeListener() {
            private void deleteTempFile(String path) {
                FileUtils.delete(path);
            }

            private void onTranscodeFinished() {
                // A savePath in tempFiles means the user cancelled this export. The file is
                // deleted off the UI thread, playback resumes unless the activity is paused, and
                // the saving dialog closes. Because saving stays true after a cancel until this
                // point, onSaveClick cannot replace savePath while the transcode runs.
                if (tempFiles.contains(savePath)) {
                    // 如果是后台自动转码的结果, 则删除文件
                    final String abandonedPath = savePath;
                    BackgroundExecutor.getInstance().execute(() -> deleteTempFile(abandonedPath));
                    tempFiles.remove(savePath);

                    // 继续播放
                    if (!activityPaused) {
                        resumePlayback();
                    }
                    dismissSavingDialog();
                    saving = false;
                } else if (!TextUtils.isEmpty(savePath) && FileUtils.exists(savePath)) {
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri fileUri = Uri.fromFile(new File(savePath));
                    scanIntent.setData(fileUri);
                    activity.sendBroadcast(scanIntent);
                    setSaveProgress(100);
                    dismissExportDialog();
                    saving = false;

                    if (ObjectUtils.allNotNull(saveListener)) {
                        saveListener.onSaved(savePath);
                    }
                }
            }

            @Override
            public void onProgress(float progress) {
                // Converts the 0–1 fraction to a whole percent by truncation; for example, 0.427
                // becomes 42.
                int prog = (int) (progress * 100);
                setSaveProgress(prog);
            }

            @Override
            public void onFinish() {
                // onFinish may arrive off the UI thread, so it hops over; after onDestroy has
                // cleared activity, completion handling is skipped.
                if (activity != null) {
                    activity.runOnUiThread(this::onTranscodeFinished);
                }
            }
        });
    }

    private void startProgress() {
        // A negative duration leaves the animator stopped, so the bar stays still; paused is
        // cleared either way.
        long duration = player.getDuration();
        if (duration >= 0) {
            progressAnimator.setDuration(duration);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.start();
        }
        paused = false;
    }

    private void onProgressUpdate(ValueAnimator animator) {
        if (horizontal) {
            horizontalProgress.setProgress((Integer) animator.getAnimatedValue());
        } else {
            verticalProgress.setProgress((Integer) animator.getAnimatedValue());
        }
    }

    /**
     * 导出视频时取消
     */
    private void onSaveCancel() {
        // Swaps the progress dialog for the saving dialog while the transcode keeps running;
        // adding savePath to tempFiles makes onTranscodeFinished discard the result and close that
        // dialog.
        dismissExportDialog();
        showSavingDialog();
        tempFiles.add(savePath);
    }

    /**
     * Completion of the direct-copy path, run on the UI thread; it matches the normal branch of
     * onTranscodeFinished but has no progress dialog to close.
     */
    private void onSaveFinished() {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri fileUri = Uri.fromFile(new File(savePath));
        scanIntent.setData(fileUri);
        activity.sendBroadcast(scanIntent);
        saving = false;

        if (ObjectUtils.allNotNull(saveListener)) {
            saveListener.onSaved(savePath);
        }
    }

    private void handleMergeResult() {
        if (exporter != null) {
            // Blocking call on the background executor; a negative result deletes any partial
            // output, clears saving and closes the progress dialog on the UI thread.
            int result = exporter.transcode(sourcePath, savePath);
            if (result < 0) {
                saving = false;
                FileUtils.delete(savePath);
                if (activity != null) {
                    activity.runOnUiThread(this::dismissExportDialog);
                }
            }
        }
    }

    private void saveVideo() {
        try {
            if (!TextUtils.isEmpty(sourcePath) && !TextUtils.isEmpty(savePath)) {
                // Copies the source unchanged; on any exception the partial file is deleted and
                // saving is cleared so another save can start.
                AppPrefs.copyFile(sourcePath, savePath);
                if (activity != null) {
                    activity.runOnUiThread(this::onSaveFinished);
                }
            }
        } catch (Exception e) {
            LogUtils.error("FxPreviewViewModel", "saveVideo error !!!");
            e.printStackTrace();
            FileUtils.delete(savePath);
            saving = false;
        }
    }

    /**
     * 更新视频保存进度
     */
    private void updateSaveProgress(int progress) {
        saveDialog.setProgress(progress);
    }

    /**
     * 视频预览过程中暂停
     */
    private void pausePlayback(boolean showPlay) {
        // showPlay is false for saving and activity pauses, so the play icon appears only for
        // pauses that come from the user.
        if (ObjectUtils.allNotNull(player, playButton, progressAnimator)) {
            paused = true;
            player.pause();
            progressAnimator.pause();
            if (showPlay) {
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void resumePlayback() {
        if (ObjectUtils.allNotNull(player, playButton, progressAnimator)) {
            paused = false;
            player.resume();
            progressAnimator.resume();
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Ignored while either dialog is showing or a save is running; saving is set before any
     * background work, so a double tap starts only one save.
     */
    private void onSaveClick(View view) {
        if (ObjectUtils.allNotNull(cancelDialog) && cancelDialog.isShowing()) {
            return;
        }
        if (ObjectUtils.allNotNull(saveDialog) && saveDialog.isShowing()) {
            return;
        }
        if (saving) {
            return;
        }
        saving = true;

        if (ObjectUtils.allNotNull(activity)) {
            Analytics.logEvent(activity, "Fx_result_preview_click", "click", "save");
            Analytics.logEvent(activity, "Fx_result_save", "template", templateId);
        }

        // Each save gets a new timestamp-based path, which later identifies a cancelled export in
        // tempFiles.
        savePath = AppPrefs.getMp4Path(System.currentTimeMillis());
        Log.d("FxPreviewViewModel", "saveVideo path: " + savePath);

        // A visible watermark selects the transcode path, which pauses playback and shows
        // progress; a hidden watermark selects the plain copy.
        if (watermarkLayout.getVisibility() == View.VISIBLE) {
            pausePlayback(false);
            showExportDialog();
            BackgroundExecutor.getInstance().execute(this::handleMergeResult);
        } else {
            BackgroundExecutor.getInstance().execute(this::saveVideo);
        }
    }

    private void showSavingDialog() {
        if (activity != null && !activity.isFinishing()) {
            if (savingDialog == null) {
                // Created once and reused; the style argument is 1 for horizontal and 0 for
                // vertical.
                savingDialog = LoadingDialog.create(activity, horizontal ? 1 : 0);
            }
            savingDialog.show();
        }
    }

    /**
     * 显示导出时的进度条弹窗
     */
    private void showExportDialog() {
        if (activity != null && !activity.isFinishing()) {
            if (saveDialog != null) {
                saveDialog.show();
            }
        }
    }

    /**
     * 设置视频导出的进度条变化
     */
    private void setSaveProgress(int progress) {
        // Can be called from the transcoder's thread, so the dialog update is posted to the UI
        // thread.
        if (activity != null && !activity.isFinishing() && saveDialog != null) {
            activity.runOnUiThread(() -> {
                updateSaveProgress(progress);
            });
        }
    }

    private void dismissSavingDialog() {
        if (ObjectUtils.allNotNull(activity, savingDialog)) {
            if (!activity.isFinishing() && savingDialog.isShowing()) {
                savingDialog.dismiss();
            }
        }
    }

    private void dismissExportDialog() {
        if (activity != null && !activity.isFinishing() && saveDialog != null) {
            saveDialog.dismiss();
        }
    }

    /**
     * Back does nothing during an export; otherwise it shows the cancel dialog once and pauses
     * with the play icon visible.
     */
    private void onBackClick(View view) {
        if (ObjectUtils.allNotNull(saveDialog) && saveDialog.isShowing()) {
            return;
        }
        if (ObjectUtils.allNotNull(activity) && !activity.isFinishing()) {
            if (!cancelDialog.isShowing()) {
                cancelDialog.show();
                pausePlayback(true);
                Analytics.logEvent(activity, "Fx_result_preview_click", "click", "back");
            }
        }
    }

    private void onPreviewClick(View view) {
        if (ObjectUtils.allNotNull(saveDialog) && saveDialog.isShowing()) {
            return;
        }
        // Tapping the video while the cancel dialog is open does not resume, so playback stays
        // paused behind the dialog.
        if (paused) {
            if (ObjectUtils.allNotNull(cancelDialog) && !cancelDialog.isShowing()) {
                resumePlayback();
            }
        } else {
            pausePlayback(true);
        }
    }

    private void onWatermarkCloseClick(View view) {
        if (watermarkCallback == null) {
            return;
        }
        if (ObjectUtils.allNotNull(saveDialog) && saveDialog.isShowing()) {
            return;
        }

        // Hiding the watermark here also changes the next save, since onSaveClick then takes the
        // copy path.
        boolean watermarkEnable = watermarkCallback.get();
        if (watermarkEnable) {
            watermarkLayout.setVisibility(View.GONE);
        } else {
            if (saveListener != null) {
                saveListener.onWatermarkClosed();
            }
        }

        Analytics.logEvent(activity, "watermark_close_click", "from", "fx");
    }

    // 以下是公开方法

    public void show(String source, boolean horizontal, String templateId, String fromPage) {
        if (isActivityValid()) {
            activity.setContentView(R.layout.activity_fx_single_preview);
            this.sourcePath = source;
            // Fields are set before initViews because it reads horizontal and sourcePath.
            this.horizontal = horizontal;
            this.templateId = templateId;
            this.fromPage = fromPage;

            initViews(activity);
            initExporter();

            Analytics.logEvent(activity, "watermark_show", "from", "fx");
        }
    }

    /**
     * 设置保存结果回调
     */
    public void setSaveListener(SaveListener listener) {
        saveListener = listener;
    }

    public void setWatermarkCallback(ValueHolder<Boolean> callback) {
        watermarkCallback = callback;
    }

    public void onBackPressed() {
        onBackClick(null);
    }

    /**
     * 资源释放
     */
    public void onDestroy() {
        // Releases the player and animator; clearing activity afterwards makes later background
        // callbacks skip their UI work.
        if (ObjectUtils.allNotNull(player, progressAnimator)) {
            player.destroy();
            progressAnimator.cancel();
        }
        activity = null;
    }

    /**
     * 停止播放
     */
    public void onPause() {
        // activityPaused stops onTranscodeFinished from resuming playback while the screen is in
        // the background.
        activityPaused = true;
        pausePlayback(false);
    }

    /**
     * 恢复播放
     */
    public void onResume() {
        // Resumes whatever the earlier state was, so a pause made by the user or by a dialog is
        // also undone and the play icon is hidden.
        activityPaused = false;
        resumePlayback();
    }

    /**
     * 清理模块中使用过的文件
     */
    public void clearTempFiles() {
        // The source clip is deleted too, so preview and save no longer work after this call.
        if (!TextUtils.isEmpty(sourcePath)) {
            FileUtils.delete(sourcePath);
        }
        if (!tempFiles.isEmpty()) {
            for (String path : tempFiles) {
                FileUtils.delete(path);
            }
        }
    }

    /**
     * 导出视频的结果回调
     */
    public interface SaveListener {
        /**
         * 视频保存完成
         *
         * @param path 保存路径
         */
        void onSaved(String path);

        /**
         * 水印关闭
         */
        void onWatermarkClosed();
    }

}

/*
 * Plays a list of recorded clips back to back as one timeline in a preview screen, with a seek
 * bar, a thumbnail strip and a save flow. setupWithCaptures inflates the layout, copies the clips
 * and then runs initViews, initAnimator and initPlayer in that order; the durations computed by
 * initAnimator are used by the seek, item-click and clip handlers. A single FxMediaPlayer has its
 * data source swapped for each clip, while progressAnimator runs 0 to 100 over the summed duration
 * and drives the seek bar and time text. Saving merges all clips on a background executor, then
 * either transcodes with a progress dialog or copies with a loading dialog; results go back to the
 * UI thread through runOnUiThread. The host receives export, reshoot, clip, save and
 * continue-record events through MultiPreviewListener.
 */
package com.cydelor.fx.preview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.cydelor.analytics.Analytics;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DimensionUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.functions.ValueHolder;
import com.cydelor.fx.R;
import com.cydelor.fx.adapter.CaptureListAdapter;
import com.cydelor.fx.bean.CaptureBean;
import com.cydelor.fx.databinding.PreviewLayoutBinding;
import com.cydelor.fx.util.ScreenUtils;
import com.cydelor.fx.util.VideoTranscoder;
import com.cydelor.fx.view.CancelTipsDialog;
import com.cydelor.fx.view.ExitConfirmDialog;
import com.cydelor.fx.view.FxEditPopMenu;
import com.cydelor.fx.view.FxMultiPreviewTipPop;
import com.cydelor.fx.view.LoadingDialog;
import com.cydelor.fxcapture.presenter.FxMediaPlayer;
import com.cydelor.util.AppPrefs;
import com.cydelor.util.BackgroundExecutor;
import com.cydelor.util.FileUtils;
import com.cydelor.util.ObjectUtils;
import com.cydelor.util.RtlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public class FxMultiPreviewViewModel extends BasePresenter {

    private static final String TAG = "FxMultiPreviewViewModel";

    private PreviewLayoutBinding binding;
    private CaptureListAdapter adapter = new CaptureListAdapter();
    /**
     * Clips in play order; index i here matches index i in durations and the adapter position.
     */
    private final ArrayList<CaptureBean> captures = new ArrayList<>();
    private FxEditPopMenu editPopMenu;
    private LinearLayoutManager layoutManager;

    /**
     * Animated value is a percentage of the whole timeline, because its duration is set to
     * totalDuration in milliseconds.
     */
    private final ValueAnimator progressAnimator = ValueAnimator.ofInt(0, 100);
    private FxMediaPlayer videoPlayer;
    /**
     * True while the user drags the seek bar, so onAnimationUpdate does not overwrite the thumb
     * position.
     */
    private boolean seeking = false;
    /**
     * Blocks a second save while one is running; the failure paths, the completion paths and a
     * cancelled save's finish clear it.
     */
    private boolean saving = false;
    private VideoTranscoder videoSaver;
    /**
     * Destination of the current save, replaced on each save click and read later by the
     * transcoder listener.
     */
    private String outputPath = "";
    private LoadingDialog loadingDialog;
    private int currentIndex = 0;
    private ExitConfirmDialog savingDialog;
    private CancelTipsDialog reshootDialog;

    /**
     * Output paths of saves cancelled from the saving dialog; handleFinish deletes its own entry,
     * and deleteTempFiles deletes whatever is listed.
     */
    private final List<String> pendingFiles = new ArrayList<>();
    private boolean portrait = true;
    private float totalDuration = 0;
    /**
     * -1 means no seek is waiting; any other value is a position inside the newly loaded clip,
     * applied in onVideoPrepared.
     */
    private float pendingSeekTime = -1;
    /**
     * Consulted by the banner button: true hides the banner, false asks the host to continue
     * recording.
     */
    private ValueHolder<Boolean> checkCallback;
    /**
     * Per-clip length in milliseconds, rebuilt by calculateDurations.
     */
    private ArrayList<Float> durations = new ArrayList<>();
    public String templateId = "";
    /**
     * Set by the host's onPause; while true, a cancelled save does not restart playback.
     */
    private boolean paused = false;
    private MultiPreviewListener listener;
    private Surface previewSurface;

    public FxMultiPreviewViewModel(Activity activity, String templateId) {
        super(activity);
        this.templateId = templateId;
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        // Acts only when the player is ready and actually playing, so the icon toggle below runs
        // once per real state change.
        if (ObjectUtils.isNotNull(videoPlayer, progressAnimator)) {
            if (!videoPlayer.isPaused() && videoPlayer.isReady()) {
                showPauseIcon();
                videoPlayer.pause();
                progressAnimator.pause();
            }
        }
    }

    private void showPauseIcon() {
        if (ObjectUtils.isNotNull(binding)) {
            binding.pauseIcon.setVisibility(View.VISIBLE);
            // The play button tag is a counter whose parity picks the image level; pause and
            // resume each add one, so they alternate. It relies on initViews having set the tag to
            // 0.
            int tag = (int) binding.playButton.getTag();
            binding.playButton.setImageLevel(++tag % 2);
            binding.playButton.setTag(tag);
        }
    }

    /**
     * 恢复播放
     */
    private void resumePlayback() {
        if (ObjectUtils.isNotNull(videoPlayer, progressAnimator)) {
            // Mirror of pausePlayback: only a ready, paused player is resumed, keeping the icon
            // parity in step.
            if (videoPlayer.isPaused() && videoPlayer.isReady()) {
                hidePauseIcon();
                videoPlayer.resume();
                progressAnimator.resume();
            }
        }
    }

    private void hidePauseIcon() {
        if (ObjectUtils.isNotNull(binding)) {
            binding.pauseIcon.setVisibility(View.GONE);
            int tag = (int) binding.playButton.getTag();
            binding.playButton.setImageLevel(++tag % 2);
            binding.playButton.setTag(tag);
        }
    }

    /**
     * Copies the merged file to the final path when the banner is hidden. Success posts
     * onSaveComplete to the UI thread; on failure the partial destination is deleted, saving is
     * cleared and the loading dialog is dismissed.
     */
    private void saveVideo(String intermediatePath, String dest) {
        try {
            if (TextUtils.isEmpty(intermediatePath) || TextUtils.isEmpty(dest)) {
                return;
            }

            AppPrefs.copyFile(intermediatePath, dest);
            if (isActivityValid()) {
                activity.runOnUiThread(() -> onSaveComplete(dest));
            }

        } catch (Exception e) {
            LogUtils.error(TAG, "saveVideo error !!!");
            e.printStackTrace();
            FileUtils.deleteFile(dest);
            saving = false;
            if (isActivityValid()) {
                activity.runOnUiThread(() -> dismissLoadingDialog());
            }
        }
    }

    /**
     * 显示编辑弹窗
     */
    private void showEditMenu(View anchor) {
        if (!isActivityValid()) {
            return;
        }

        // Created once and reused; its listeners capture this object's fields, so they always act
        // on the current clip index.
        if (ObjectUtils.isNull(editPopMenu)) {
            editPopMenu = new FxEditPopMenu(activity, true, true);
            editPopMenu.setOnMenuActionListener(new FxEditPopMenu.OnMenuActionListener() {
                @Override
                public void onEdit() {
                    Log.d(TAG, "clip video");
                    if (ObjectUtils.isNotNull(listener)) {
                        if (currentIndex < captures.size()) {
                            CaptureBean bean = captures.get(currentIndex);
                            // The editor gets the clip's original video with its current start and
                            // end, so trimming always starts from the untrimmed source.
                            CaptureBean.ClipBean clipBean = new CaptureBean.ClipBean();
                            clipBean.setClipVideoPath(bean.getOriginVideoPath());
                            clipBean.setStartTime(bean.getClipBean().getStartTime());
                            clipBean.setEndTime(bean.getClipBean().getEndTime());
                            listener.onClipRequested(clipBean, portrait);
                        }
                    }
                }

                @Override
                public void onDelete() {
                    Log.d(TAG, "delete video");
                    Analytics.logEvent(activity, "Fx_result_preview_click", "click", "remake");

                    // Delete does not remove the clip here; it opens the reshoot confirmation,
                    // whose confirm hands the index to the host.
                    showReshootDialog();
                }
            });

            editPopMenu.setOnDismissListener(() -> restoreWindowAlpha());
        }

        if (anchor != null && !editPopMenu.isShowing()) {
            // Dims the window behind the menu to 0.6; restoreWindowAlpha undoes this when the menu
            // is dismissed.
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = 0.6f;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            activity.getWindow().setAttributes(params);

            // Vertical offset is dp_22 upward in left-to-right layouts and dp_22 downward in
            // right-to-left ones.
            int y = activity.getResources().getDimensionPixelOffset(R.dimen.dp_22);

            if (!RtlUtils.isRtl(activity)) {
                y = -activity.getResources().getDimensionPixelOffset(R.dimen.dp_22);
            }

            int with = activity.getResources().getDimensionPixelOffset(R.dimen.dp_44);
            // Shifts the menu left by dp_44 only when the anchor sits at least that far from the
            // parent's left edge, so it stays on screen.
            int x = anchor.getLeft() >= with ? -with : 0;

            editPopMenu.showAsDropDown(anchor, x, y, Gravity.TOP);
        }

        // Playback pauses even when no menu is shown because the anchor is null.
        pausePlayback();
    }

    private void dismissEditMenu() {
        if (isActivityValid() && ObjectUtils.isNotNull(editPopMenu)) {
            if (editPopMenu.isShowing()) {
                editPopMenu.dismiss();
            }
        }
    }

    private void showLoadingDialog() {
        if (!isActivityValid()) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (!isActivityValid()) {
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showReshootDialog() {
        if (!isActivityValid()) {
            return;
        }

        if (ObjectUtils.isNull(reshootDialog)) {
            reshootDialog = CancelTipsDialog.create(activity,
                activity.getString(R.string.str_multi_reshoot),
                activity.getString(R.string.cancel),
                activity.getString(R.string.str_reshoot));

            reshootDialog.setListener(new CancelTipsDialog.CancelTipsListener() {
                @Override
                public void onConfirm() {
                    // Confirm leaves playback paused, since the host is expected to leave the
                    // preview for a reshoot; only cancel resumes it.
                    if (isActivityValid()) {
                        dismissReshootDialog();

                        if (ObjectUtils.isNotNull(listener)) {
                            listener.onReshoot(currentIndex);
                        }

                        Analytics.logEvent(activity, "reshot_confirm_click", "click", "reshot");
                    }
                }

                @Override
                public void onCancel() {
                    if (isActivityValid() && ObjectUtils.isNotNull(reshootDialog)) {
                        dismissReshootDialog();
                        resumePlayback();

                        Analytics.logEvent(activity, "reshot_confirm_click", "click", "cancel");
                    }
                }
            });
        }

        if (!reshootDialog.isShowing()) {
            reshootDialog.show();
            Analytics.logScreen(activity, "reshot_confirm_show");
        }
    }

    private void dismissReshootDialog() {
        if (isActivityValid() && ObjectUtils.isNotNull(reshootDialog) && reshootDialog.isShowing()) {
            reshootDialog.dismiss();
        }
    }

    private void showSavingDialog() {
        if (!isActivityValid()) {
            return;
        }

        if (savingDialog == null) {
            savingDialog = ExitConfirmDialog.create(activity);
            // The dialog's confirm action cancels the save in progress rather than completing it.
            savingDialog.setOnConfirmListener(() -> onSavingDialogCancel());
        }

        if (!savingDialog.isShowing()) {
            savingDialog.show();
        }
    }

    private void dismissSavingDialog() {
        if (!isActivityValid()) {
            return;
        }

        // Dismisses without checking isShowing, unlike the other dismiss helpers.
        if (savingDialog != null) {
            savingDialog.dismiss();
        }
    }

    /**
     * Turns milliseconds into "mm:ss", or "h:mm:ss" from one hour up, rounding to the nearest
     * second: 65,400 gives 65 s and "01:05", 59,600 gives "01:00", and 3,725,000 gives "1:02:05".
     * Zero, negative and 24 h or longer all give "00:00".
     */
    public static String formatTime(int timeMs) {
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        int totalSeconds = Math.round(timeMs / 1000f);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder, Locale.US);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Runs the transcode on the calling thread. A negative result is a failure: saving is cleared,
     * the partial output is deleted and the saving dialog is closed. Other results leave
     * completion to the listener's onFinish.
     */
    private void handleSaveResult(String intermediatePath, String dest) {
        if (videoSaver != null) {
            int value = videoSaver.transcode(intermediatePath, dest);
            if (value < 0) {
                saving = false;
                FileUtils.deleteFile(dest);
                if (activity != null) {
                    activity.runOnUiThread(() -> dismissSavingDialog());
                }
            }
        }
    }

    /**
     * Progress reports are dropped when the saving dialog was never created; otherwise they are
     * posted to the UI thread.
     */
    private void updateSavingProgress(int progress) {
        if (isActivityValid() && savingDialog != null) {
            activity.runOnUiThread(() -> setSavingProgress(progress));
        }
    }

    /**
     * 保存：先合并视频，再根据 banner 是否显示选择转码(进度弹窗)或直接复制(加载弹窗)
     */
    private void onSaveClick(View v) {
        // Ignores taps while the saving dialog is up or a save is already running.
        if (ObjectUtils.isNotNull(savingDialog) && savingDialog.isShowing()) {
            return;
        }
        if (saving) {
            return;
        }
        saving = true;

        // Each save gets a fresh timestamped path, kept in a field because the merge and transcode
        // callbacks read it later.
        outputPath = AppPrefs.getMp4Path(System.currentTimeMillis());
        String intermediatePath = AppPrefs.getTempVideoPath(activity);

        Analytics.logEvent(activity, "Fx_result_save", "template", templateId);
        Analytics.logEvent(activity, "Fx_result_preview_click", "click", "save");

        if (!CollectionUtils.isEmpty(captures)) {
            // Banner visible means transcode with a progress dialog and paused playback; hidden
            // means a plain copy behind a loading spinner.
            boolean showSavingDialog = binding.bannerLayout.getVisibility() == View.VISIBLE;
            // Paths are read on the UI thread and passed to the background task as an array
            // snapshot.
            String[] videoPaths = new String[captures.size()];
            for (int i = 0; i < captures.size(); i++) {
                videoPaths[i] = captures.get(i).getVideoPath();
            }

            if (showSavingDialog) {
                pausePlayback();
                showSavingDialog();
            } else {
                showLoadingDialog();
            }

            BackgroundExecutor.getInstance().execute(() ->
                mergeAndSave(videoPaths, intermediatePath, showSavingDialog));
        }
    }

    /**
     * banner按钮点击
     */
    private void onToggleSaveBar(View v) {
        // Without a callback the banner button does nothing.
        if (checkCallback == null) {
            return;
        }

        if (checkCallback.get()) {
            binding.bannerLayout.setVisibility(View.GONE);
            return;
        }

        if (ObjectUtils.isNotNull(listener)) {
            listener.onContinueRecord();
        }
    }

    /**
     * Uses the file's own duration and falls back to the bean's play duration when that is zero or
     * less. Example: clips of 3000 and 4500 give a total of 7500 and a label of "00:08", since 7.5
     * s rounds up. Any code that indexes durations needs this to have run first.
     */
    private void calculateDurations() {
        durations.clear();
        totalDuration = 0;

        for (CaptureBean capture : captures) {
            float duration = BZMedia.getMediaDuration(capture.getVideoPath());
            if (duration <= 0) {
                duration = capture.getPlayDuration();
            }

            totalDuration += duration;
            durations.add(duration);
        }

        binding.totalTimeText.setText(formatTime(Math.round(totalDuration)));
    }

    /**
     * Loads only the first clip. The surface is attached once the TextureView's texture exists,
     * and onVideoCompleted moves on to later clips.
     */
    private void initPlayer() {
        if (CollectionUtils.isEmpty(captures)) {
            return;
        }

        CaptureBean first = captures.get(0);
        videoPlayer = new FxMediaPlayer(true);
        videoPlayer.setVolume(1, 1);
        videoPlayer.setDataSource(first.getVideoPath());
        binding.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (ObjectUtils.isNotNull(videoPlayer) && isActivityValid()) {
                    previewSurface = new Surface(surface);
                    videoPlayer.setSurface(previewSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture; the Surface
                // wrapper is released here and the field is cleared.
                if (previewSurface != null) {
                    previewSurface.release();
                    previewSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });


        binding.textureView.setOnClickListener(v -> onPreviewClick(v));
        videoPlayer.setPreparedListener(() -> onVideoPrepared());
        videoPlayer.setCompletionListener(() -> onVideoCompleted());

        adjustPreviewSize();
    }

    /**
     * Landscape uses full width and height = width × width / height, so 1080×2400 gives 1080×486.
     * Portrait takes the height left after the top bar, the save button and dp_30, then scales
     * width by the screen ratio: a height of 2000 on 1080×2400 gives a width of 900.
     */
    private void adjustPreviewSize() {
        int screenHeight = ScreenUtils.getScreenHeight(activity);
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        Log.d(TAG, String.format("屏幕dpi：%s 获取屏幕的高度:%s 获取屏幕的宽度:%s",
                ScreenUtils.getDensityDpi(), screenHeight, screenWidth)
        );

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.textureView.getLayoutParams();
        if (!portrait) {
            params.width = screenWidth;
            params.height = (int) (screenWidth * (1.0f * screenWidth / screenHeight));
        } else {
            int toolbarHeight = binding.topBar.getLayoutParams().height;
            int bottomHeight = binding.saveButton.getLayoutParams().height;

            int videoHeight = screenHeight - toolbarHeight - bottomHeight - DimensionUtils.convertDimension(
                    activity, activity.getResources().getDimension(R.dimen.dp_30));

            // The multiplication comes before the division so integer division does not truncate
            // the ratio to zero.
            int videoWidth = videoHeight * screenWidth / screenHeight;
            params.height = videoHeight;
            params.width = videoWidth;
        }

        binding.textureView.setLayoutParams(params);
    }

    /**
     * Adds an update listener on every call, so it is meant to run once per setup, after captures
     * is filled.
     */
    private void initAnimator() {
        calculateDurations();

        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setDuration((long) totalDuration);
        progressAnimator.addUpdateListener(animation -> onAnimationUpdate(animation));
    }

    private void initViews() {
        binding.exportButton.setOnClickListener(v -> onExportClick(v));
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        binding.recyclerView.setLayoutManager(layoutManager);

        // Turns off change animations so that selection updates from setSelectedPosition redraw
        // items without a cross-fade.
        if (binding.recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) binding.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        binding.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                    @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // With zero or one item, no offsets are applied.
                if (CollectionUtils.isEmpty(captures) || captures.size() <= 1) {
                    return;
                }

                int pos = parent.getChildAdapterPosition(view);
                int space = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_16);
                int itemWidth = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_56);
                // 让列表整体居中
                int padding = (AppPrefs.getScreenSize(parent.getContext()).getWidth()
                        - captures.size() * itemWidth - (captures.size() - 1) * space) / 2;

                // In right-to-left layouts the first item's padding goes on its right and the
                // spacing on each item's left side.
                if (RtlUtils.isRtl()) {
                    if (pos == 0) {
                        outRect.right = padding;
                        Log.d(TAG, "isRtl :true " + " position:" + pos);
                    }
                    outRect.left = space;
                } else {
                    if (pos == 0) {
                        outRect.left = padding;
                    }
                    outRect.right = space;
                }
            }
        });

        // Posted so the first thumbnail exists as a laid-out child before the tip is anchored to
        // it.
        binding.recyclerView.post(() -> showTipIfNeeded());
        adapter.setListener((position, isSelected) -> onItemClick(position, isSelected));
        binding.recyclerView.setAdapter(adapter);
        adapter.setItems(captures);

        // Starting value for the parity counter used by showPauseIcon and hidePauseIcon.
        binding.playButton.setTag(0);
        binding.playButton.setImageLevel(0);
        binding.playButton.setOnClickListener(v -> onPlayToggle(v));
        binding.saveButton.setOnClickListener(v -> onSaveClick(v));
        binding.bannerButton.setOnClickListener(v -> onToggleSaveBar(v));

        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    Log.d(TAG, "onProgressChanged: " + progress * totalDuration / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "---------------------------------------");
                seeking = true;
                pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (ObjectUtils.isNotNull(videoPlayer, progressAnimator)) {
                    resumePlayback();
                    // Converts the percentage to timeline milliseconds and finds the clip whose
                    // inclusive range holds it. With durations [3000, 4500] and progress 60, the
                    // position is 4500; clip 1 covers 3000–7500, so the offset is 1500. The loop
                    // stops early only when it switches clips.
                    float currentPosition = (seekBar.getProgress() * totalDuration / 100);
                    float currentDuration = 0;
                    float seekTime = currentPosition;

                    // 找到拖动位置所在的片段，切换片段后在准备完成时再 seek
                    for (int i = 0; i < captures.size(); i++) {
                        if (currentPosition >= currentDuration
                                && currentPosition <= currentDuration + durations.get(i)) {
                            seekTime = currentPosition - currentDuration;
                            if (currentIndex != i) {
                                currentIndex = i;
                                adapter.setSelectedPosition(i);

                                videoPlayer.setDataSource(captures.get(i).getVideoPath());
                                // After a switch the new source is not yet prepared, so the offset
                                // is stored and applied in onVideoPrepared.
                                pendingSeekTime = currentPosition - currentDuration;

                                Log.d(TAG, "onStopTrackingTouch current item: " + i);
                                break;
                            }
                        }

                        currentDuration += durations.get(i);
                    }

                    Log.d(TAG, "onStopTrackingTouch current position: " + currentPosition);
                    Log.d(TAG, "onStopTrackingTouch current duration: " + currentDuration);
                    Log.d(TAG, "onStopTrackingTouch total duration: " + totalDuration);

                    // The animator jumps to the absolute timeline position, which keeps the seek
                    // bar and time label in step.
                    progressAnimator.setCurrentPlayTime((long) currentPosition);
                    // A direct seek happens only when the target lies in the clip already loaded.
                    if (pendingSeekTime == -1) {
                        videoPlayer.seekTo((int) seekTime);
                    }

                    Log.d(TAG, "---------------------------------------");
                }

                seeking = false;
            }
        });

        initVideoSaver();
        recycleView(binding.exportButton);
        recycleView(binding.saveButton);
        recycleView(binding.playButton);
    }

    private void initVideoSaver() {
        videoSaver = new VideoTranscoder(activity);
        videoSaver.setListener(new VideoTranscoder.TranscodeListener() {
            @Override
            public void onProgress(float progress) {
                // Transcoder progress arrives as a 0–1 fraction and is shown as a percentage.
                updateSavingProgress((int) (progress * 100));
            }

            private void deleteOutput() {
                FileUtils.deleteFile(outputPath);
            }

            private void handleFinish() {
                // A cancelled save: its output is deleted off the UI thread, playback resumes
                // unless the host is paused, and the spinner from onSavingDialogCancel closes.
                if (pendingFiles.contains(outputPath)) {
                    BackgroundExecutor.getInstance().execute(() -> deleteOutput());
                    pendingFiles.remove(outputPath);

                    if (!paused) {
                        resumePlayback();
                    }
                    dismissLoadingDialog();
                    saving = false;
                } else {
                    // A completed save is announced only if the file exists; the media scan
                    // broadcast makes it visible to other apps before the host is told.
                    if (!TextUtils.isEmpty(outputPath) && FileUtils.exists(outputPath)) {
                        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        final File file = new File(outputPath);
                        final Uri uri = Uri.fromFile(file);

                        intent.setData(uri);
                        activity.sendBroadcast(intent);

                        updateSavingProgress(100);
                        dismissSavingDialog();
                        saving = false;

                        if (ObjectUtils.isNotNull(listener)) {
                            listener.onSaved(outputPath);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // The transcoder may report from another thread, so the finish handling is posted
                // to the UI thread.
                if (isActivityValid()) {
                    Log.d(TAG, "draw onFinish");
                    activity.runOnUiThread(() -> handleFinish());
                }
            }
        });
    }

    private boolean isEditMenuShowing() {
        return isActivityValid() && ObjectUtils.isNotNull(editPopMenu) && editPopMenu.isShowing();
    }

    private void mergeAndSave(String[] videoPaths, String intermediatePath,
            boolean showSavingDialog) {
        // Concatenates all clips into the temporary file. On success, the dialog choice made at
        // click time decides between transcoding and copying to the current outputPath.
        BZMedia.mergeVideo(videoPaths, intermediatePath, new BZMedia.OnActionListener() {
            @Override
            public void success() {
                Log.d(TAG, "merge success");
                if (showSavingDialog) {
                    handleSaveResult(intermediatePath, outputPath);
                } else {
                    saveVideo(intermediatePath, outputPath);
                }
            }

            @Override
            public void progress(float progress) {

            }

            @Override
            public void fail() {
                Log.d(TAG, "merge fail");
                // Both dialogs are closed on failure because only one of them is showing,
                // depending on the banner state.
                saving = false;
                if (isActivityValid()) {
                    activity.runOnUiThread(() -> dismissLoading());
                }
            }

            private void dismissLoading() {
                dismissLoadingDialog();
                dismissSavingDialog();
            }
        });
    }

    private void onPreviewClick(View v) {
        if (ObjectUtils.isNotNull(videoPlayer) && videoPlayer.isReady()) {
            if (videoPlayer.isPaused()) {
                resumePlayback();
            } else {
                pausePlayback();
            }
        }
    }

    private void onVideoPrepared() {
        // The animator starts only on the first prepare; later clips keep the one running
        // timeline. Any seek held over from the seek bar is applied once, then reset to -1.
        if (ObjectUtils.isNotNull(progressAnimator) && !progressAnimator.isStarted()) {
            progressAnimator.start();
        }

        if (pendingSeekTime != -1) {
            videoPlayer.seekTo((int) pendingSeekTime);
            pendingSeekTime = -1;
        }

        Log.d(TAG, "duration: " + videoPlayer.getDuration());
    }

    private void onVideoCompleted() {
        if (ObjectUtils.isNotNull(progressAnimator, adapter, videoPlayer)) {
            // Wraps around: with 3 clips, finishing index 2 loads index 0 and rewinds the animator
            // to 0, so the preview loops.
            int nextIndex = (currentIndex + 1) % captures.size();
            adapter.setSelectedPosition(nextIndex);
            currentIndex = nextIndex;
            if (currentIndex < captures.size()) {
                videoPlayer.setDataSource(captures.get(currentIndex).getVideoPath());
            }

            if (nextIndex == 0) {
                progressAnimator.setCurrentPlayTime(0);
            }
        }
    }


    private void onAnimationUpdate(ValueAnimator animation) {
        if (!seeking) {
            // Percentage to milliseconds: 40 on a 7500 total gives 3000 and "00:03".
            int time = Math.round((int) animation.getAnimatedValue() * totalDuration / 100);
            binding.currentTimeText.setText(formatTime(time));
            binding.seekBar.setProgress((int) animation.getAnimatedValue());
        }
    }

    private void onExportClick(View v) {
        if (isActivityValid() && ObjectUtils.isNotNull(listener)) {
            listener.onExport(captures);
        }
    }

    private void showTipIfNeeded() {
        // The AppPrefs call runs before the activity and layout manager checks because of
        // short-circuit order.
        if (AppPrefs.consumeFirstMultiFxPreview() && isActivityValid()
                && ObjectUtils.isNotNull(layoutManager)) {
            View child = layoutManager.getChildAt(0);
            if (ObjectUtils.isNotNull(child)) {
                FxMultiPreviewTipPop tipPop = new FxMultiPreviewTipPop(activity);
                tipPop.showAsDropDown(child, 0, 0, Gravity.TOP);
            }
        }
    }

    /**
     * Tapping the selected thumbnail opens the edit menu. Tapping another jumps there: the
     * animator moves to the sum of earlier durations, so position 2 with [3000, 4500, …] starts at
     * 7500. Returns null to satisfy the Kotlin Unit callback type.
     */
    private Unit onItemClick(Integer position, Boolean isSelected) {
        Log.d(TAG, String.format("video on item position: %d, edit: %b", position, isSelected));

        if (isSelected) {
            showEditMenu(layoutManager.getChildAt(position));
        } else {
            if (ObjectUtils.isNotNull(videoPlayer, progressAnimator)
                    && position < captures.size()) {
                float currentPosition = 0;
                if (position != 0) {
                    for (int i = 0; i < position; i++) {
                        currentPosition += durations.get(i);
                    }
                }

                // The pause icon is cleared because the animator is resumed below.
                if (videoPlayer.isPaused()) {
                    hidePauseIcon();
                }

                progressAnimator.setCurrentPlayTime((long) currentPosition);
                progressAnimator.resume();
                videoPlayer.setDataSource(captures.get(position).getVideoPath());
            }
        }

        // Updated in both branches, so later edit, reshoot and clip actions target the tapped
        // clip.
        currentIndex = position;
        return null;
    }

    private void onPlayToggle(View v) {
        if (ObjectUtils.isNotNull(videoPlayer) && videoPlayer.isReady()) {
            if (videoPlayer.isPaused()) {
                resumePlayback();
            } else {
                pausePlayback();
            }
        }
    }

    /**
     * Runs on the UI thread after the copy path succeeds; it mirrors the transcode branch of
     * handleFinish.
     */
    private void onSaveComplete(String dest) {
        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        final File file = new File(dest);
        final Uri uri = Uri.fromFile(file);

        intent.setData(uri);
        activity.sendBroadcast(intent);

        saving = false;
        dismissLoadingDialog();

        if (ObjectUtils.isNotNull(listener)) {
            listener.onSaved(dest);
        }
    }

    private void restoreWindowAlpha() {
        if (!isActivityValid()) {
            return;
        }

        // Refreshes the adapter's selection when the menu closes, then clears the dimming set in
        // showEditMenu.
        adapter.refreshSelected();
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }

    /**
     * 取消保存：记录输出文件，转码结束后删除
     */
    private void onSavingDialogCancel() {
        // The transcode keeps running; its output path is queued so handleFinish deletes it, and
        // the spinner covers the wait.
        dismissSavingDialog();
        showLoadingDialog();
        pendingFiles.add(outputPath);
    }

    private void setSavingProgress(int progress) {
        savingDialog.setProgress(progress);
    }

    public void setupWithCaptures(List<CaptureBean> items, boolean portrait) {
        if (isActivityValid()) {
            binding = PreviewLayoutBinding.inflate(activity.getLayoutInflater());
            activity.setContentView(binding.getRoot());

            // Appends to the list, so a second call would duplicate clips.
            captures.addAll(items);
            this.portrait = portrait;
            initViews();
            initAnimator();
            initPlayer();
        }
    }

    public void setListener(MultiPreviewListener listener) {
        this.listener = listener;
    }

    public void setCheckCallback(ValueHolder<Boolean> callback) {
        this.checkCallback = callback;
    }

    /**
     * Deletes every queued path but leaves the list unchanged.
     */
    public void deleteTempFiles() {
        if (!CollectionUtils.isEmpty(pendingFiles)) {
            for (String file : pendingFiles) {
                FileUtils.deleteFile(file);
            }
        }
    }

    /**
     * Needs a player and a valid currentIndex. It stores the new bounds, plays the trimmed file,
     * recomputes durations and restarts the animator at the start of the current clip.
     */
    public void applyClip(@NotNull CaptureBean.ClipBean bean) {
        dismissEditMenu();

        CaptureBean current = captures.get(currentIndex);
        current.setClipBean(bean);

        adapter.setItems(captures);

        videoPlayer.setDataSource(bean.getClipVideoPath());

        calculateDurations();
        progressAnimator.setDuration((long) totalDuration);
        // The animator is started before its play time is set, so setCurrentPlayTime positions a
        // running animation.
        progressAnimator.start();

        if (currentIndex == 0) {
            progressAnimator.setCurrentPlayTime(0);
        } else {
            float currentPosition = 0;
            for (int i = 0; i < currentIndex; i++) {
                currentPosition += durations.get(i);
            }
            progressAnimator.setCurrentPlayTime((long) currentPosition);
        }

        hidePauseIcon();
    }

    public void onDestroy() {
        if (ObjectUtils.isNotNull(videoPlayer, progressAnimator)) {
            videoPlayer.destroy();
            progressAnimator.cancel();
        }
    }

    public void onPause() {
        // Set before pausing so a save that finishes in the background does not restart playback.
        paused = true;
        pausePlayback();
        dismissEditMenu();
        dismissReshootDialog();
    }

    public void onResume() {
        // While the edit menu is open, playback and the paused flag stay as they are; the menu's
        // own actions decide what happens next.
        if (!isEditMenuShowing()) {
            resumePlayback();
            paused = false;
        }
    }

    /**
     * Callbacks to the host screen; every call is made on the UI thread.
     */
    public interface MultiPreviewListener {
        void onExport(ArrayList<CaptureBean> list);
        void onReshoot(int index);
        void onClipRequested(CaptureBean.ClipBean clipBean, boolean portrait);
        void onSaved(String path);
        void onContinueRecord();
    }
}

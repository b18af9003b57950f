/*
 * Couples a course video player with the capture view. attachView creates the weak view reference,
 * the resource model and the player, and wires the player callbacks; setResInfo, which does
 * nothing until a view is attached, then loads the package, chooses the course path and fills in
 * the view. The player renders into the preview or the overlay texture depending on overlayMode,
 * and courseAnimator tracks its position over the whole course, so onCourseTick can keep playback
 * looping inside the current clip's range. startRecord pauses the course and schedules stopRecord
 * after the clip duration, and detachView releases all of it.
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

import com.cydelor.fxcapture.model.FxResModel;
import com.cydelor.fxcapture.contract.FxPlayer;
import com.cydelor.fxcapture.contract.FxPresenter;
import com.cydelor.fxcapture.contract.FxResConfig;
import com.cydelor.fxcapture.contract.FxResInfo;
import com.cydelor.fxcapture.contract.FxView;

import java.lang.ref.WeakReference;

public class FxPresenterImpl implements FxPresenter {
    /**
     * Created in attachView and nulled in detachView; the getters below fall back to defaults
     * while it is null.
     */
    private FxResConfig resModel;
    private FxResInfo resInfo;
    /**
     * Weak, so the presenter does not keep the view alive; most methods check both the reference
     * and get() before touching the view.
     */
    private WeakReference<FxView> viewRef;
    private FxPlayer player = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The same instance has to be used for postDelayed and removeCallbacks, or a pending stop
     * would not be removed; detachView nulls it and attachView rebuilds it.
     */
    private Runnable recordStopTask = this::stopRecord;
    /**
     * Record progress clock, 0 to 100 over the clip duration that startRecord sets.
     */
    private final ValueAnimator overlayAnimator = ValueAnimator.ofInt(0, 100);
    /**
     * Course clock that repeats 0 to 100 over the full player duration; every player seek is
     * paired with setCurrentPlayTime, so its play time stays equal to the player position.
     */
    private final ValueAnimator courseAnimator = ValueAnimator.ofInt(0, 100);

    private SurfaceTexture previewTexture, overlayTexture;
    /**
     * True while the player renders into overlayTexture, false for previewTexture; texture setters
     * read it to decide whether to switch the surface.
     */
    private boolean overlayMode = false;

    /**
     * While false, the prepare, seek and texture callbacks leave the view's playing and preview
     * states alone.
     */
    private boolean active = true;
    private String coursePath = null;
    /**
     * -1 after selectClip(-1); the start and end time helpers then both give 0, so the whole
     * course loops.
     */
    private int clipIndex = 0;
    private boolean handDetect = false;

    /**
     *    callback handler
     */
    private void onOverlayTick(ValueAnimator animation) {
        // Forwards the 0–100 animated value unchanged to the view as record progress.
        viewRef.get().setProgress((int) animation.getAnimatedValue());
    }

    /**
     * Last position onCourseTick handled, so each distinct position is processed only once.
     */
    private long lastProgress = 0;
    private void onCourseTick(ValueAnimator animation) {
        // Maps the animator's 0–100 value to a course position; for example, a value of 40 with a
        // 50000 duration gives 40 * 50000 / 100 = 20000.
        long courseProgress = (int) animation.getAnimatedValue() * player.getDuration() / 100;
        // The animator fires every frame but the value moves in whole percents, so repeated ticks
        // with the same position are ignored.
        if (courseProgress != lastProgress) {
            Log.d("MultiPresenter", "course monitor: " + courseProgress);
            lastProgress = courseProgress;
            int startTime = getClipStartTime();
            int endTime = getClipEndTime();
            // An end time of 0 means there is no valid clip (none selected, index out of range, or
            // no model), so the limit is the whole course.
            int playerLength = endTime == 0 ? (int) player.getDuration() : endTime;
            // Loops the clip: once the position reaches the clip end, the player and animator both
            // jump back to the clip start. With durations 3000, 5000, 4000 and clipIndex 1, the
            // range is 3000 to 8000.
            if (courseProgress >= playerLength) {
                player.seekTo(startTime);
                courseAnimator.setCurrentPlayTime(startTime);
            }
        }
    }

    /**
     * End of the current clip on the course timeline, the sum of durations 0..clipIndex inclusive;
     * durations 3000, 5000, 4000 with clipIndex 1 give 8000. Returns 0 when there is no model or
     * the index is past the last clip.
     */
    private int getClipEndTime() {
        if (resModel == null || clipIndex >= resModel.getClipNum())
            return 0;
        int endTime = 0;
        for (int i = 0; i <= clipIndex; i++)
            endTime += resModel.getDuration(i);
        return endTime;
    }

    /**
     * Start of the current clip, the sum of the durations before it; the same example with
     * clipIndex 1 gives 3000. Returns 0 for clip 0, for no model or for an out-of-range index.
     */
    private int getClipStartTime() {
        if (resModel == null || clipIndex == 0 || clipIndex  >= resModel.getClipNum())
            return 0;
        int startTime = 0;
        for (int i = 0; i < clipIndex; i++)
            startTime += resModel.getDuration(i);
        return startTime;
    }

    /**
     * Runs from the prepared callback, where the player duration is known; setting it as the
     * animator duration keeps animator play time and player position on one time base.
     */
    private void startCourseAnimator() {
        if (isNotNull(player)) {
            courseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            courseAnimator.setInterpolator(new LinearInterpolator());
            courseAnimator.setDuration(player.getDuration());
            courseAnimator.addUpdateListener(animation -> onCourseTick(animation));
            courseAnimator.start();
        }
    }

    /**
     * Prepared callback: applies the current mode's playing and preview states to the view, then
     * starts the course clock.
     */
    private void onCourseReady() {
        if (isNotNull(viewRef) && isNotNull(viewRef.get())) {
            // The view state is changed only once both textures exist; otherwise setOverlayTexture
            // applies it later, when the player is ready.
            if (isNotNull(overlayTexture) && isNotNull(previewTexture) && active) {
                viewRef.get().setPreviewEnabled(overlayMode);
                viewRef.get().setPlaying(!overlayMode);
            }
        }
        Log.d("MultiPresenter", "course duration: " + player.getDuration());
        startCourseAnimator();
    }

    /**
     * Shows whichever surface the current mode renders into. Runs from the player's seek listener,
     * so a seek made while paused shows its frame on the newly set surface.
     */
    private void onCourseEnded() {
        if (active) {
            if (overlayMode) {
                viewRef.get().setPlaying(false);
                viewRef.get().setPreviewEnabled(true);
            } else {
                viewRef.get().setPlaying(true);
                viewRef.get().setPreviewEnabled(false);
            }
        }
    }

    /**
     * Runs from the player's completion listener. The looping player starts again at 0, so for
     * clips after the first it puts playback back at the clip start.
     */
    private void onCourseSeek() {
        // Clip 0 already starts at 0, so only later clips need the seek; -1 is skipped as well.
        if (isNotNull(player) && clipIndex > 0) {
            int seekTime = getClipStartTime();

            player.seekTo(seekTime);
            courseAnimator.setCurrentPlayTime(seekTime);
        }
    }

    /**
     * Error callback: turns off both the playing and the preview state in the view, and always
     * returns true.
     */
    private boolean onPlayerError() {
        if (isNotNull(viewRef.get())) {
            viewRef.get().setPlaying(false);
            viewRef.get().setPreviewEnabled(false);
        }
        return true;
    }

    /**
     *    private methods
     */
    private static boolean isNotNull(Object o) {
        return o != null;
    }

    /**
     * Relies on resModel.setPath having run, which setResInfo does just before calling this.
     */
    private void resolveCoursePath() {
        String editedPath = resInfo.getCoursePath();
        String modelPath = resModel.getCoursePath();
        coursePath = TextUtils.isEmpty(modelPath) ? editedPath : modelPath; //先使用模板内路径，为空则使用 resInfo 中的路径
        // With no path from either source, the view's playing and preview states are turned off
        // and the player gets no source, so hasResPath returns false.
        if (TextUtils.isEmpty(coursePath)) {
            viewRef.get().setPlaying(false);
            viewRef.get().setPreviewEnabled(false);
        } else if (isNotNull(player)){
            player.setDataSource(coursePath);
        }
    }

    /**
     * Posted 300 ms after setActive(true): hides the pause and loading indicators and restores the
     * playing and preview pair for the current mode.
     */
    private void resetUiState() {
        viewRef.get().setLoadingVisible(false);
        viewRef.get().setPlaying(!overlayMode);
        viewRef.get().setPauseVisible(false);
        viewRef.get().setPreviewEnabled(overlayMode);
    }

    @Override
    public String getEffectPath(boolean isParticle) {
        if (isNotNull(resModel)) {
            String path = isParticle ? resModel.getParticlePath() : resModel.getOverlayPath(clipIndex);
            Log.d("MultiPresenter", "param path: " + path);
            return path;
        }
        return null;
    }

    @Override
    public void stopRecord() {
        if (isNotNull(viewRef) && isNotNull(viewRef.get())) {
            if (isNotNull(resModel)) {
                Log.d("MultiPresenter", "handleRecordStop");
                viewRef.get().setLoadingVisible(false);
                viewRef.get().setPauseVisible(false);

                viewRef.get().setRecording(false);
                viewRef.get().clearRecordState();
                viewRef.get().setEffectPath(resModel.getNullEffect());

                // Removing the pending task means a manual stop leaves no second stop queued, and
                // cancelling the animator stops the progress updates.
                mainHandler.removeCallbacks(recordStopTask);
                overlayAnimator.cancel();
                viewRef.get().setClipIndex(clipIndex);
                viewRef.get().setRecordEnabled(true);
                viewRef.get().setMirrored(resModel.getOrientation() != 1, false);
            }

        }
    }

    /**
     * methods for callback
     */
    @Override
    public int getPreviewRotation() {
        // Only orientation 0, the landscape layout chosen in setResInfo, gets a 270-degree
        // rotation; every other orientation, or no model, gets 0.
        if (!isNotNull(resModel) || resModel.getOrientation() != 0)
            return 0;
        return 270;    //横屏
    }

    /**
     * Resumes the course when active, shows the pre-record background, tips and animation for the
     * chosen clip, and moves both the player and the clock to that clip's start; -1 clears those
     * and restarts at 0.
     */
    @Override
    public void selectClip(int position) {
        if (isNotNull(viewRef) && isNotNull(viewRef.get())) {
            if (isNotNull(resModel)) {
                if (active) {
                    player.resume();
                    courseAnimator.resume();
                    viewRef.get().setPauseVisible(false);
                    viewRef.get().setLoadingVisible(false);
                }
                if (position == -1) {
                    viewRef.get().setBackgroundBmp(null);
                    viewRef.get().setPreTips("", resModel.getOrientation());
                    viewRef.get().setLottie("");

                    clipIndex = -1;
                    player.seekTo(0);
                    courseAnimator.setCurrentPlayTime(0);
                } else {
                    viewRef.get().setBackgroundBmp(resModel.getPreIndicator(position));
                    viewRef.get().setPreTips(resModel.getPreTipsStr(position), resModel.getOrientation());
                    viewRef.get().setLottie(resModel.getLottieJson(viewRef.get().getContext(), position, handDetect));

                    // Has to be set before getClipStartTime, which reads this field.
                    clipIndex = position;
                    int startTime = getClipStartTime();
                    player.seekTo(startTime);
                    courseAnimator.setCurrentPlayTime(startTime);
                }
            }
        }
    }

    /**
     * Destroys the player and cancels both animators before clearing references, and removes every
     * pending main-thread task, such as a scheduled stopRecord or resetUiState. attachView
     * recreates viewRef, resModel, player and recordStopTask.
     */
    @Override
    public void detachView() {
        if (isNotNull(player)) {
            player.destroy();
            courseAnimator.cancel();
        }
        if (isNotNull(previewTexture))
            previewTexture.release();
        if (isNotNull(overlayTexture))
            overlayTexture.release();
        if (isNotNull(viewRef))
            viewRef.clear();
        overlayAnimator.cancel();
        mainHandler.removeCallbacksAndMessages(null);
        recordStopTask = null;
        viewRef = null;
        resModel = null;
        player = null;
    }

    /**
     * Does nothing until the view, player and preview texture all exist.
     */
    @Override
    public void showPreview() {
        if (isNotNull(viewRef) && isNotNull(player) && isNotNull(previewTexture) && isNotNull(viewRef.get())) {
            overlayMode = false;
            player.setSurface(new Surface(previewTexture));
            // When paused, a seek to the current position puts that frame on the new surface and
            // lets the seek listener update the view; a playing course updates the view here
            // instead.
            if (player.isPaused()) {
                player.seekTo(player.getCurrentPosition());
                courseAnimator.setCurrentPlayTime(player.getCurrentPosition());
            }
            else {
                viewRef.get().setPlaying(true);
                viewRef.get().setPreviewEnabled(false);
            }
        }
    }

    /**
     * Activating restarts the current clip from its start and resumes playback; deactivating
     * pauses the player and clock and turns off playing and preview. active changes only while a
     * view is attached.
     */
    @Override
    public void setActive(boolean isActive) {
        if (isNotNull(viewRef) && isNotNull(viewRef.get())) {
            active = isActive;

            if (isActive) {
                int startTime = getClipStartTime();
                if (isNotNull(player)) {
                    player.seekTo(startTime);
                    courseAnimator.setCurrentPlayTime(startTime);
                    player.resume();
                    courseAnimator.resume();
                }

                // Posted rather than run at once; detachView's removeCallbacksAndMessages drops it
                // if the view goes first.
                mainHandler.postDelayed(()-> resetUiState(), 300);
            } else {
                if (player != null) {
                    player.pause();
                    courseAnimator.pause();
                }
                viewRef.get().setPlaying(false);
                viewRef.get().setPreviewEnabled(false);
            }
        }
    }

    /**
     * Needs attachView first: stores the info, loads the package through setPath, resolves the
     * course path, and sets the view to the idle pre-record state for the current clipIndex.
     */
    @Override
    public void setResInfo(FxResInfo res) {
        if (isNotNull(viewRef) && isNotNull(viewRef.get())) {
            resInfo = res;

            handDetect = resInfo.isHandDetect();
            String resPath = resInfo.getResPath();
            Log.d("MultiPresenter", "setResPath: " + resPath);
            resModel.setPath(viewRef.get().getContext(), resPath, handDetect);
            resolveCoursePath();    //模板内path优先，为空时不调用setDataSource

            viewRef.get().setEffectPath(resModel.getNullEffect());
            viewRef.get().setBackgroundBmp(resModel.getPreIndicator(clipIndex));
            viewRef.get().setMirrored(true, false);
            viewRef.get().setMirrored(false, false);

            viewRef.get().setPreTips(resModel.getPreTipsStr(clipIndex), resModel.getOrientation());
            viewRef.get().setLottie(resModel.getLottieJson(viewRef.get().getContext(), clipIndex, handDetect));

            viewRef.get().setRecording(false);
            viewRef.get().setPauseVisible(false);
            viewRef.get().setLoadingVisible(false);

            overlayAnimator.setInterpolator(new LinearInterpolator());
            overlayAnimator.addUpdateListener(animation -> onOverlayTick(animation));

            //init capture mode by orientation
            if (resModel.getOrientation() == 0) {
                // Orientation 0 chooses the landscape layout and every other value the portrait
                // layout, matching getPreviewRotation.
                viewRef.get().showLandscapeLayout();
            } else {
                viewRef.get().showPortraitLayout();
            }
        }
    }

    /**
     * This getter and the ones that follow fall back to fixed defaults when there is no model:
     * null music, 0 clips, the "back" camera, version 2.0 and orientation 1.
     */
    @Override
    public String  getBGM(int clipIndex) {
        if (isNotNull(resModel))
            return resModel.getBGM(clipIndex);
        return null;
    }

    @Override
    public int getClipNum() {
        if (isNotNull(resModel))
            return resModel.getClipNum();
        return 0;
    }

    @Override
    public String getCameraId(int clipIndex) {
        if (isNotNull(resModel))
            return resModel.getCameraId(clipIndex);
        return "back";
    }

    @Override
    public float getVersion() {
        if (isNotNull(resModel))
            return resModel.getVersion();
        return 2.0f;
    }

    @Override
    public int getOrientation() {
        if (isNotNull(resModel))
            return resModel.getOrientation();
        return 1;//default portrait
    }

    /**
     * Hand-detect packages always get 60000; otherwise the clip's configured duration, with 0
     * logged as an error, which makes startRecord refuse.
     */
    @Override
    public long getDuration(int clipIndex) {
        if (!(resModel.needHandDetect())) {
            if (resModel.getDuration(clipIndex) == 0) {
                Log.e("MultiPresenter", "clip duration init error");
                return 0;
            } else return resModel.getDuration(clipIndex);
        } else return 60_000L;
    }

    /**
     * Switches the player and the clock together so their positions stay equal, then shows the
     * pause and loading indicators to match the new paused state.
     */
    @Override
    public void togglePause() {
        if (isNotNull(viewRef) && isNotNull(player) && isNotNull(viewRef.get())) {
            if (player.isPaused()) {
                player.resume();
                courseAnimator.resume();
            } else {
                player.pause();
                courseAnimator.pause();
            }
            viewRef.get().setLoadingVisible(player.isPaused());
            viewRef.get().setPauseVisible(player.isPaused());
        }
    }

    /**
     * Always stores the texture, but switches the player to it only in preview mode; in overlay
     * mode, showPreview switches later.
     */
    @Override
    public void setPreviewTexture(SurfaceTexture texture) {
        previewTexture = texture;

        if (isNotNull(player)) {
            Log.d("MultiPresenter", "setSurfaceTexture");
            if (!overlayMode) {
                player.setSurface(new Surface(texture));
            }
        }
    }

    /**
     * Counterpart of showPreview for overlayTexture: sets overlayMode and moves the output
     * surface; for a playing course it enables preview and turns off the playing state.
     */
    @Override
    public void showOverlay() {
        if (isNotNull(viewRef) && isNotNull(player) && isNotNull(overlayTexture) && isNotNull(viewRef.get())) {
            overlayMode = true;
            player.setSurface(new Surface(overlayTexture));
            if (player.isPaused()) {
                // 点暂停后，前后切换时，采用seek的方式
                player.seekTo(player.getCurrentPosition());
                courseAnimator.setCurrentPlayTime(player.getCurrentPosition());
            }
            else {
                viewRef.get().setPlaying(false);
                viewRef.get().setPreviewEnabled(true);
            }
        }
    }

    /**
     * Returns false when something it needs is missing or the duration is 0 or less. Otherwise it
     * pauses the course, shows the recording state with the clip's overlay effect, and posts
     * recordStopTask after duration ms while overlayAnimator runs 0–100 over the same time; for
     * example, a duration of 5000 stops recording 5 s later and reaches progress 50 at 2500 ms.
     */
    @Override
    public boolean startRecord(int clipIndex) {
        if (isNotNull(viewRef) && isNotNull(viewRef.get()) && isNotNull(resModel) && isNotNull(player)) {
            Log.d("MultiPresenter", "handleRecordStart");
            long duration = getDuration(clipIndex);
            if (duration <= 0) {
                return false;
            }
            // Stored after the duration check, so a refused start leaves the current clip
            // unchanged.
            this.clipIndex = clipIndex;
            player.pause();
            courseAnimator.pause();

            viewRef.get().setRecording(true);
            viewRef.get().showRecordingUi();
            viewRef.get().setEffectPath(resModel.getOverlayPath(this.clipIndex));
            mainHandler.postDelayed(recordStopTask, duration);

            overlayAnimator.setDuration(duration);
            overlayAnimator.start();

            viewRef.get().setRecordEnabled(false);
            viewRef.get().setPlaying(false);
            viewRef.get().setPreviewEnabled(false);
            viewRef.get().setBackgroundBmp(resModel.getIndicator(this.clipIndex));
            viewRef.get().setMirrored(resModel.getOrientation() != 1, true);

            return true;
        }
        return false;
    }

    /**
     * Builds a fresh view reference, model and player on each call and wires the player callbacks:
     * prepared starts the course clock, completion returns to the clip start, a seek refreshes the
     * view, and an error hides playback.
     */
    @Override
    public void attachView(FxView v) {
        viewRef = new WeakReference<>(v);
        resModel = new FxResModel();
        recordStopTask = this::stopRecord;

        // init player
        player = new FxMediaPlayer(true);
        player.setPreparedListener(() -> onCourseReady());
        player.setCompletionListener(() -> onCourseSeek());
        player.setSeekListener(() -> onCourseEnded());
        player.setErrorListener(() -> onPlayerError());
    }

    /**
     * True only after resolveCoursePath found a non-empty path; false before setResInfo.
     */
    @Override
    public boolean hasResPath() {
        return !TextUtils.isEmpty(coursePath);
    }

    /**
     * Stores the texture. Once the player is ready, it applies the mode's view state that
     * onCourseReady may have skipped for lack of this texture, and in overlay mode points the
     * player at it.
     */
    @Override
    public void setOverlayTexture(SurfaceTexture texture) {
        Log.d("MultiPresenter", "setSurfaceTexture");
        overlayTexture = texture;

        if (isNotNull(viewRef) && isNotNull(viewRef.get()) && isNotNull(player) && player.isReady()) {
            if (active) {
                viewRef.get().setPlaying(!overlayMode);
                viewRef.get().setPreviewEnabled(overlayMode);
            }
            if (overlayMode) {
                player.setSurface(new Surface(texture));
            }
        }
    }

    @Override
    public boolean needHandDetect() {
        if (isNotNull(resModel))
            return resModel.needHandDetect();
        return false;
    }

    /**
     * Acts only on a ready, playing course, so repeated calls do nothing; the clock pauses along
     * with the player to stay aligned.
     */
    @Override
    public void pause() {
        if (isNotNull(player)) {
            if (!player.isPaused() && player.isReady()) {
                player.pause();
                courseAnimator.pause();

                if (isNotNull(viewRef) && isNotNull(viewRef.get())) {
                    viewRef.get().setPauseVisible(true);
                    viewRef.get().setLoadingVisible(true);
                }
            }
        }
    }

    /**
     * Counterpart of pause: acts only on a ready, paused course and hides the indicators that
     * pause showed.
     */
    @Override
    public void resume() {
        if (isNotNull(player)) {
            if (player.isPaused() && player.isReady()) {
                player.resume();
                courseAnimator.resume();

                if (isNotNull(viewRef) && isNotNull(viewRef.get())) {
                    viewRef.get().setPauseVisible(false);
                    viewRef.get().setLoadingVisible(false);
                }
            }
        }
    }
}

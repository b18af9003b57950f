/*
 * Drives the effect camera screen. It inflates the capture layout, adds an FxCaptureView fed with
 * the template's root and resource paths, and wires the FxMenu switches for sample video, timer,
 * camera and flash to that view. The shoot button starts recording after an optional countdown,
 * which runs as a chain of delayed messages on a main-looper handler; each message shows one
 * number, and zero starts recording. The recording flag is shared with onPause and onResume, so an
 * interrupted countdown is cancelled and the controls come back. When the capture view reports a
 * finished file, the loading dialog is dismissed and RecordCallback receives the path plus whether
 * the capture was portrait.
 */
package com.cydelor.justshot.fxcapture.template.viewmodel;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.fx.view.FxMenu;
import com.cydelor.fx.view.LoadingDialog;
import com.cydelor.fxcapture.FxCaptureView;
import com.cydelor.fxcapture.interfaces.FxResItem;
import com.cydelor.fxcapture.interfaces.StatusChangedListener;
import com.cydelor.justshot.databinding.FragmentFxCaptureBinding;
import com.cydelor.justshot.fxcapture.FxCaptureActivity;
import com.cydelor.onevent.OneEventLogger;
import com.cydelor.provider.AppContext;
import com.cydelor.util.AppPrefs;
import com.cydelor.util.ViewUtils;

import sweetsnap.lite.snapchat.R;

public class FxCaptureViewModel {
    private FragmentFxCaptureBinding binding;
    private FxCaptureActivity activity;
    private FxCaptureView captureView;
    private FrameLayout captureContainer;
    private String rootPath;
    private String templateName = "";
    private String resPath = "";
    private Dialog loadingDialog;
    /**
     * Set when the shoot button is pressed and cleared when recording stops or the screen pauses;
     * while it is set, onResume leaves the capture view paused and the controls hidden.
     */
    private boolean recording = false;

    /**
     * Each message carries in arg1 the seconds still to show. A positive value is displayed and
     * queues the next tick one second later, and zero starts recording. Example: a timer of 3
     * shows 3, 2 and 1 at one-second steps, and recording begins about three seconds after the
     * tap.
     */
    private final Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                int delayTime = msg.arg1;
                if (delayTime > 0) {
                    showCountdownNumber(delayTime);
                    scheduleCountdown(delayTime - 1, 1000);
                } else {
                    startRecording();
                }
            }
        }
    };

    // 1 is the portrait orientation of the capture view
    private int orientation = 1;
    private RecordCallback recordCallback;

    /**
     * Hides the countdown overlay before recording starts; the output path is read from
     * preferences at the moment recording begins.
     */
    private void startRecording() {
        if (ViewUtils.isNotNull(captureView, captureContainer)) {
            captureContainer.setVisibility(View.GONE);
            String filePath = AppPrefs.getRecordPath(AppContext.getContext());
            Log.d("FxCaptureViewModel","record path:" + filePath);
            captureView.startRecord(filePath, 0);
        }
    }

    public interface RecordCallback {
        void onRecordFinished(String path, boolean vertical);
    }

    public FxCaptureViewModel(FxCaptureActivity activity) {
        this.binding = FragmentFxCaptureBinding.inflate(activity.getLayoutInflater());
        this.activity = activity;
    }

    /**
     * Only message code 0 is used, so onPause can cancel every pending tick with a single
     * removeMessages(0).
     */
    private void scheduleCountdown(int delayTime, long delay) {
        if (ViewUtils.isNotNull(countdownHandler)) {
            Message message = new Message();
            message.what = 0;
            message.arg1 = delayTime;
            countdownHandler.sendMessageDelayed(message, delay);
        }
    }

    /**
     * The dialog is created on first use and reused by later calls; dismissLoading hides the same
     * instance.
     */
    private void showLoading() {
        if (ViewUtils.isNotNull(activity)) {
            if (ViewUtils.isNull(loadingDialog)) {
                loadingDialog = LoadingDialog.create(activity);
            }
            if (!activity.isFinishing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * The animator is cached in the text view's tag, so each tick restarts the same one. It scales
     * the number from 1 to 1.5 and fades it from 1 to 0.1 over 800 ms, so it ends before the next
     * tick arrives 1000 ms later.
     */
    private void showCountdownNumber(int delayTime) {
        if (ViewUtils.isNotNull(binding.tvDelayTime)) {
            binding.tvDelayTime.setText(String.valueOf(delayTime));
            ObjectAnimator animator;
            if (binding.tvDelayTime.getTag() != null) {
                animator = (ObjectAnimator) binding.tvDelayTime.getTag();
            } else {
                PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.5f);
                PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.5f);
                PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0.1f);
                animator = ObjectAnimator.ofPropertyValuesHolder(binding.tvDelayTime, scaleX, scaleY, alpha);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.setDuration(800);
                binding.tvDelayTime.setTag(animator);
            }
            animator.start();
        }
    }

    /**
     * Hides the function bar and reads the timer from the menu. The countdown overlay is shown
     * only for a non-zero timer. A timer of 0 still goes through the handler, so recording starts
     * on the next pass of the message loop rather than inside this click.
     */
    private void onShootClick(View v) {
        if (ViewUtils.isNotNull(binding.fxMenu, binding.flFunction, captureContainer)) {
            recording = true;
            binding.flFunction.setVisibility(View.GONE);
            int delayTime = binding.fxMenu.getDelayTime();
            if (delayTime != 0) {
                captureContainer.setVisibility(View.VISIBLE);
            }
            scheduleCountdown(delayTime, 0);
        }
        OneEventLogger.onEventWithParam(AppContext.getContext(), "fx_camera_click", "click", "shoot");
        OneEventLogger.onEvent(AppContext.getContext(), "fx_camera_shot");
    }

    /**
     * Called when the capture view stops recording; the loading dialog stays up until
     * onRecordFinished or onRecordFailed dismisses it.
     */
    private void resetRecordingState() {
        recording = false;
        showLoading();
    }

    private void dismissLoading() {
        if (ViewUtils.isNotNull(loadingDialog, activity)) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Orientation 0 is treated as landscape: the record icon turns 90 degrees and the countdown
     * text -90. Any other value sets both back to 0.
     */
    private void applyOrientation(int orientation) {
        if (ViewUtils.isNotNull(binding.fxMenu)) {
            binding.fxMenu.setOrientation(orientation);
        }
        if (ViewUtils.isNotNull(binding.ivRecord)) {
            binding.ivRecord.setRotation(orientation == 0 ? 90 : 0);
        }
        if (ViewUtils.isNotNull(binding.tvDelayTime)) {
            binding.tvDelayTime.setOrientation(orientation == 0 ? -90 : 0);
        }
    }

    /**
     * The resource item is an anonymous class that reads rootPath and resPath when asked, so
     * createView must store them before this runs. The screen size is read from preferences on
     * each request.
     */
    private void initCaptureView() {
        captureContainer = binding.flDelay;
        FxResItem res = new FxResItem() {

            @Override
            public String getResPath() {
                return resPath;
            }

            @Override
            public Point getScreenSize() {
                return new Point(AppPrefs.getScreenSize(AppContext.getContext()).getWidth(), AppPrefs.getScreenSize(AppContext.getContext()).getHeight());
            }

            @Override
            public String getRootPath() {
                return rootPath;
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public boolean isDebugMode() {
                return false;
            }
        };
        captureView = new FxCaptureView(activity, false, res);
        captureView.setStatusChangedListener(new StatusChangedListener() {
            @Override
            public void onZoomChanged(boolean isFace) {
                if (ViewUtils.isNotNull(AppContext.getContext())) {
                    OneEventLogger.onEventWithParam(AppContext.getContext(), "fx_camera_click", "click", "zoom");
                }
            }

            @Override
            public void onRecordFailed(String s) {
                dismissLoading();
            }

            @Override
            public void onRecordFinished(String path, int errorCode) {
                dismissLoading();
                // vertical is derived from the capture view's current orientation, where 1 means
                // portrait. The callback is null after detach, so a late result is not delivered.
                if (recordCallback != null) {
                    recordCallback.onRecordFinished(path, captureView.getOrientation() == 1);
                }
            }

            @Override
            public void onRecordStopped() {
                resetRecordingState();
            }
        });
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Index 0 puts the camera view behind the container's other children, so those stay drawn
        // on top of it.
        binding.flFxcapture.addView(captureView, 0, layoutParams);
    }

    /**
     * Only landscape shows the horizontal tip, and only when AppPrefs allows it; the confirm
     * button hides the inflated overlay.
     */
    private void showHorizontalTips(int orientation) {
        if (orientation == 1) {
            return;
        }
        if (AppPrefs.shouldShowHorizontalTips()) {
            ViewStub viewStub = binding.getRoot().findViewById(R.id.vb_first_hor_tips);
            View inflatedView = viewStub.inflate();
            RelativeLayout rlTips = inflatedView.findViewById(R.id.rl_hor_foreGround);
            TextView tvConfirm = rlTips.findViewById(R.id.tv_confirm);
            tvConfirm.setOnClickListener(v -> hideTip(rlTips, v));
        }
    }

    /**
     * Reads the orientation from the capture view, falling back to the stored value when there is
     * no capture view, and applies it to the controls. When the first-use tip is shown, the
     * horizontal tip waits until that tip's got-it button is tapped, so the two overlays do not
     * appear together.
     */
    private void showFirstTips() {
        orientation = captureView != null ? captureView.getOrientation() : orientation;
        applyOrientation(orientation);
        if (AppPrefs.shouldShowFirstTips()) {
            ViewStub viewStub = binding.getRoot().findViewById(R.id.vb_first_tips);
            View inflatedView = viewStub.inflate();
            RelativeLayout rlTips = inflatedView.findViewById(R.id.rl_foreGround);
            ImageView iv = rlTips.findViewById(R.id.iv_got_it);
            iv.setOnClickListener(v -> onGotItClicked(rlTips, v));
        } else {
            showHorizontalTips(orientation);
        }
    }

    private static void hideTip(RelativeLayout rlTips, View v) {
        rlTips.setVisibility(View.GONE);
    }

    private void onGotItClicked(RelativeLayout rlTips, View v) {
        rlTips.setVisibility(View.GONE);
        showHorizontalTips(orientation);
    }

    /**
     * initCaptureView runs first because the menu listeners, the hasVideo check and showFirstTips
     * all use captureView. The sample-video switch is hidden when the capture view has no video.
     */
    private void initMenu() {
        initCaptureView();
        binding.fxMenu.setMenuListener(new FxMenu.MenuListener() {
            @Override
            public void onVideoChanged(boolean isVideo) {
                Log.d("FxCaptureViewModel", "switchVideo isVisible: " + isVideo);
                if (ViewUtils.isNotNull(captureView)) {
                    captureView.switchVideo(isVideo);
                }
                if (ViewUtils.isNotNull(AppContext.getContext())) {
                    OneEventLogger.onEventWithParam(AppContext.getContext(), "fx_camera_click", "click", "example");
                }
            }

            @Override
            public void onDelayChanged(int delayTime) {
                OneEventLogger.onEventWithParam(AppContext.getContext(), "fx_camera_click", "click", "timing");
            }

            @Override
            public void onSwitchChanged(boolean isFront) {
                Log.d("FxCaptureViewModel", "switchCamera isFront: " + isFront);
                if (ViewUtils.isNotNull(captureView)) {
                    captureView.switchCamera();
                }
                if (ViewUtils.isNotNull(AppContext.getContext())) {
                    OneEventLogger.onEventWithParam(AppContext.getContext(), "fx_camera_click", "click", "switch");
                }
            }

            @Override
            public void onFlashChanged(boolean isOff) {
                Log.d("FxCaptureViewModel", "switchFlash isOpen: " + !isOff);
                if (ViewUtils.isNotNull(captureView)) {
                    captureView.setFlash(!isOff);
                }
                if (ViewUtils.isNotNull(AppContext.getContext())) {
                    OneEventLogger.onEventWithParam(AppContext.getContext(), "fx_camera_click", "click", "ligthtning");
                }
            }
        });
        if (ViewUtils.isNotNull(captureView) && !captureView.hasVideo()) {
            binding.fxMenu.hideVideo();
        }
        binding.ivRecord.setOnClickListener(v -> onShootClick(v));
        binding.ivClose.setOnClickListener(v -> onCloseClick(v));
        showFirstTips();
    }

    private void onCloseClick(View v) {
        if (ViewUtils.isNotNull(AppContext.getContext()) && !activity.isFinishing()) {
            OneEventLogger.onEventWithParam(AppContext.getContext(), "fx_camera_click", "click", "close");
            activity.finish();
        }
    }

    public void setRecordCallback(RecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    /**
     * Stores the template root, name and resource path, then builds the menu and capture view and
     * returns the root view. It returns null only when the binding is missing.
     */
    public View createView(String rootPath, String name, String path) {
        if (ViewUtils.isNotNull(binding)) {
            this.rootPath = rootPath;
            this.templateName = name;
            this.resPath = path;
            initMenu();
            return binding.getRoot();
        }
        return null;
    }

    public void detach() {
        if (ViewUtils.isNotNull(captureView)) {
            captureView.release();
        }
        dismissLoading();
        recordCallback = null;
    }

    /**
     * A pause during a countdown or recording drops the queued ticks, hides the overlay and shows
     * the loading dialog, then pauses the capture view.
     */
    public void onPause() {
        if (ViewUtils.isNotNull(captureView)) {
            if (recording) {
                recording = false;
                countdownHandler.removeMessages(0);
                captureContainer.setVisibility(View.GONE);
                resetRecordingState();
            }
            captureView.onPause();
        }
    }

    /**
     * The controls come back only when no recording is in progress. The show event is logged with
     * the template name, and the loading dialog is dismissed on every resume.
     */
    public void onResume() {
        if (!recording && ViewUtils.isNotNull(captureView, binding.flFunction)) {
            captureView.onResume();
            binding.flFunction.setVisibility(View.VISIBLE);
        }
        if (ViewUtils.isNotNull(AppContext.getContext())) {
            OneEventLogger.onEventWithParam(AppContext.getContext(), "fx_camera_show", "template", templateName);
        }
        dismissLoading();
    }
}

/*
 * Drives the single-clip effect capture screen. reportEvent inflates the layout, stores the
 * effect, music and template values, and builds the FxCaptureView along with the menu, record and
 * close buttons. Tapping record hides the function panel, runs a main-thread countdown through the
 * handler, then records to the temporary video path. The capture view's stop callback shows a
 * loading dialog, and its success callback wraps the path in a one-item CaptureBean list for the
 * ClipListener. A decode error instead shows a soft-decode dialog whose dismissal calls onDone,
 * and the shared softDecodeAlreadyShow flag then suppresses both the loading dialog and the
 * success callback.
 */
package com.cydelor.fx.preview;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydelor.analytics.Analytics;
import com.cydelor.common.AppContext;
import com.cydelor.fx.R;
import com.cydelor.fx.bean.CaptureBean;
import com.cydelor.fx.capture.CaptureView;
import com.cydelor.fx.view.FxMenu;
import com.cydelor.fx.view.SoftDecodeDialog;
import com.cydelor.fx.view.LoadingDialog;
import com.cydelor.fxcapture.FxCaptureView;
import com.cydelor.fxcapture.contract.FxResInfo;
import com.cydelor.util.ObjectUtils;
import com.cydelor.util.AppPrefs;
import com.cydelor.view.MyRotateTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SingleCapturePresenter extends BasePresenter implements CaptureView {

    /**
     * Sent as the template value with every analytics event; it stays empty until reportEvent
     * supplies it.
     */
    private String templateId = "";
    private FrameLayout functionLayout;
    private FxMenu fxMenu;
    private ImageView recordButton;
    private ClipListener listener;
    private FrameLayout delayLayout;
    private MyRotateTextView delayText;
    /**
     * These paths are read lazily by the FxResInfo given to the capture view, so it returns
     * whatever reportEvent last stored; fxPath is null before that.
     */
    private String musicPath = "";
    private String fxPath;
    private FxCaptureView captureView;
    /**
     * True from the record tap, through the countdown and recording, until onRecordStop or onPause
     * clears it; isEditing reports it.
     */
    private boolean isRecoding = false;
    private Dialog dialog;
    /**
     * Set once a decode error has shown the soft-decode dialog and never cleared here; while it is
     * set, no loading dialog is shown and a finished recording is not passed to the listener.
     */
    private boolean softDecodeAlreadyShow = false;
    private SoftDecodeDialog softDialog;

    /**
     * Main-thread countdown driver where message 0 carries the seconds left in arg1. A tick with a
     * positive value animates that number and reposts itself one second later with one less, and
     * the tick carrying 0 starts recording. For a 3-second delay, 3, 2 and 1 appear at 0 s, 1 s
     * and 2 s, and recording starts at 3 s.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    int time = msg.arg1;
                    if (time > 0) {
                        animateCountdown(time);
                        postCountdown(time - 1, 1000);
                    } else {
                        onDelayFinished();
                    }
                    break;
                }
            }
        }
    };


    public SingleCapturePresenter(Activity activity) {
        super(activity);
    }

    /********************* 监听方法*************************/

    /**
     * This listener will be notified when the user click the close button.
     */
    private void closeClicked(View v) {
        // Shares the back-press path, so it does nothing without a listener or a valid activity.
        onBackPressed();
    }

    /**
     * 软解弹窗消失时通知 listener
     */
    private void onSoftDialogDismiss(DialogInterface dialogInterface) {
        // Ends the flow through onDone after the soft-decode dialog closes; no clip reaches the
        // listener in this case because onRecordSuccess skips it once the flag is set.
        if (listener != null) {
            listener.onDone();
        }
    }

    /********************* 录制相关的方法*************************/

    /**
     * 倒计时结束之后执行的方法
     */
    private void onDelayFinished() {
        // Runs when the countdown reaches 0. It hides the overlay and records into the temporary
        // path from AppPrefs; the result arrives later through onRecordSuccess or onRecordFailure.
        if (ObjectUtils.notNull(activity, captureView, delayLayout)) {
            delayLayout.setVisibility(View.GONE);
            String tmpPath = AppPrefs.getTempVideoPath(activity.getApplicationContext());
            captureView.startRecord(tmpPath, 0);
            if (ObjectUtils.notNull(activity)) {
                Analytics.logEvent(activity, "Fx_shooting_show", "template", templateId);
            }
        }
    }

    /**
     * Queues one countdown tick on the main handler; the first tick is posted with a 0 ms delay
     * and each later one with 1000 ms.
     */
    private void postCountdown(int time, long delayMillis) {
        if (ObjectUtils.notNull(handler)) {
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = time;
            handler.sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * 录制过程中的错误弹窗
     */
    private void onDecodeError(int what, int extra) {
        // The failure goes to analytics and the log before the activity check, so it is recorded
        // even when the screen is already gone.
        HashMap<String, String> srcValve = new HashMap<>();
        srcValve.put("what", String.valueOf(what));
        srcValve.put("error_code", String.valueOf(extra));
        Analytics.logEventWithParams(AppContext.getContext(), "decode_fail", srcValve);
        Log.e("SingleCaptureViewModel", "error: " + what + " extra: " + extra);

        if (!isActivityValid()) {
            return;
        }

        // Set before stopping so that, if the stop leads back to onRecordStop, showDecodeDialog
        // returns early and onRecordSuccess skips the listener.
        softDecodeAlreadyShow = true;
        if (ObjectUtils.notNull(captureView)) {
            captureView.stopRecord();
        }
        // Created once and reused on later errors; its dismiss listener forwards to
        // onSoftDialogDismiss.
        if (ObjectUtils.isNull(softDialog)) {
            softDialog = new SoftDecodeDialog(activity);
            softDialog.setOnDismissListener(dialog_ -> onSoftDialogDismiss(dialog_));
        }
        softDialog.show();
        Analytics.logSimpleEvent(activity, "software_dialog_show");
    }

    /**
     * 拼接中弹窗
     */
    private void showDecodeDialog() {
        if (!isActivityValid() || softDecodeAlreadyShow) {
            return;
        }
        // The loading dialog is built only once, so it keeps the orientation the capture view had
        // at the first stop.
        if (ObjectUtils.isNull(dialog)) {
            dialog = LoadingDialog.create(activity, captureView.getOrientation());
        }
        dialog.show();
    }

    private void animateCountdown(int time) {
        if (ObjectUtils.notNull(delayText)) {
            delayText.setText(String.valueOf(time));
            ObjectAnimator animator;
            // The animator is cached in the view's tag and restarted on every tick. It scales from
            // 1 to 1.5 and fades from 1 to 0.1 over 800 ms, so it ends before the next tick at
            // 1000 ms.
            Object object = delayText.getTag();
            if (object != null) {
                animator = (ObjectAnimator) delayText.getTag();
            } else {
                PropertyValuesHolder valuesHolderX =
                        PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.5f);
                PropertyValuesHolder valuesHolderY =
                        PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.5f);
                PropertyValuesHolder holderAlpha =
                        PropertyValuesHolder.ofFloat("alpha", 1f, 0.1f);
                animator = ObjectAnimator.ofPropertyValuesHolder(delayText, valuesHolderX, valuesHolderY, holderAlpha);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.setDuration(800);
                delayText.setTag(animator);
            }
            animator.start();
        }
    }

    /****************** 动作监听 *************************/

    /**
     * 点击录制之前的监听
     */
    private void onShootClick(View v) {
        // Works only after initView has found these views. A zero delay skips the overlay, but a
        // tick carrying 0 is still posted, so recording starts on the next main-thread pass.
        if (ObjectUtils.notNull(fxMenu, functionLayout, delayLayout)) {
            isRecoding = true;
            functionLayout.setVisibility(View.GONE);
            final int delayTime = fxMenu.getDelayTime();
            if (delayTime != 0) {
                delayLayout.setVisibility(View.VISIBLE);
            }
            postCountdown(delayTime, 0);
        }
        // The shoot click is logged even when the views were missing and no countdown started.
        if (ObjectUtils.notNull(activity)) {
            HashMap<String, String> srcValve = new HashMap<>();
            srcValve.put("template", templateId);
            srcValve.put("click", "shoot");
            Analytics.logEventWithParams(activity, "Fx_camera_pre_click", srcValve);
        }
    }

    /****************** 辅助方法 *************************/

    /**
     * 录制完成之后设置状态
     */
    private void resetRecording() {
        // Called from onRecordStop and onPause. The loading dialog it shows stays up until
        // onRecordSuccess, onRecordFailure or onResume dismisses it.
        isRecoding = false;
        // 录制结束后，显示弹窗
        showDecodeDialog();
    }

    /**
     * 取消弹窗
     */
    private void dismissDialog() {
        // Skips dismissal when the dialog was never created or is hidden, or when the activity is
        // finishing or was released by onDestroy.
        if (ObjectUtils.notNull(dialog, activity) && !activity.isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Orientation 0 turns the record button by 90 degrees and the countdown text by -90; any other
     * value resets both to 0.
     */
    private void applyOrientation(int orientation) {
        if (ObjectUtils.notNull(fxMenu)) {
            fxMenu.setOrientation(orientation);
        }
        if (ObjectUtils.notNull(recordButton)) {
            recordButton.setRotation(orientation == 0 ? 90 : 0);
        }
        if (ObjectUtils.notNull(delayText)) {
            delayText.setOrientation(orientation == 0 ? -90 : 0);
        }
    }

    private void initCapture(boolean software) {
        FrameLayout captureLayout = activity.findViewById(R.id.fl_fx_content);
        // software carries the decode mode chosen in initView. The anonymous FxResInfo reads the
        // fields at call time and asks AppPrefs for the screen size on each preview-size request.
        captureView = new FxCaptureView(activity, software, new FxResInfo() {
            @Override
            public String getFxPath() {
                return fxPath;
            }

            @Override
            public String getMusicPath() {
                return musicPath;
            }

            @Override
            public Point getPreviewSize() {
                return new Point(AppPrefs.getScreenSize(activity).getWidth(), AppPrefs.getScreenSize(activity).getHeight());
            }

            @Override
            public boolean isSingleCapture() {
                return true;
            }

            @Override
            public boolean isMultiCapture() {
                return false;
            }
        });
        captureView.setOverlayErrorListener((what, extra) -> onDecodeError(what, extra));
        captureView.setStatusChangedListener(new FxCaptureView.CaptureStatusListener() {

            @Override
            public void onZoom(boolean b) {
                if (ObjectUtils.notNull(activity)) {
                    HashMap<String, String> srcValve = new HashMap<>();
                    srcValve.put("template", templateId);
                    srcValve.put("click", "zoom");
                    Analytics.logEventWithParams(activity, "Fx_camera_pre_click", srcValve);
                }
            }

            @Override
            public void onRecordFailure(String path) {
                // 录制失败，取消弹窗
                Log.e("SingleCaptureViewModel", "onRecordFailure: " + path);
                dismissDialog();
            }

            /**
             * 录制完成，将结果回调给 listener
             */
            @Override
            public void onRecordSuccess(String path, int ignore) {
                // 软解弹窗已显示时不再回调
                if (!softDecodeAlreadyShow) {
                    dismissDialog();
                    List<CaptureBean> list = new ArrayList<>();
                    CaptureBean captureBean = new CaptureBean(0);
                    captureBean.setPath(path);
                    list.add(captureBean);
                    // Wraps the path in a one-element list; the boolean is true only when the
                    // capture view reports orientation 1.
                    listener.onCapturesChanged(list, captureView.getOrientation() == 1);
                }
            }

            @Override
            public void onRecordStop() {
                resetRecording();
            }
        });
        // Inserted at index 0 so the capture view is drawn beneath the layout's other children.
        captureLayout.addView(captureView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void showHorizontalTips(Activity activity, int orientation) {
        // Orientation 1 never shows the tip. Otherwise the stub is inflated only when
        // AppPrefs.consumeFirstHorFx() returns true, and tapping the inflated layout hides it.
        if (orientation == 1) {
            return;
        }
        if (AppPrefs.consumeFirstHorFx()) {
            ViewStub horRecordTips = activity.findViewById(R.id.vb_first_hor_tips);
            ConstraintLayout rl_hor_foreGround = (ConstraintLayout) horRecordTips.inflate().findViewById(R.id.rl_hor_foreGround);
            rl_hor_foreGround.setOnClickListener(view -> rl_hor_foreGround.setVisibility(View.GONE));
        }
    }

    private void updateOrientation() {
        int orientation = captureView.getOrientation();
        applyOrientation(orientation);
        showHorizontalTips(activity, orientation);
    }

    private void initView() {
        // Soft decoding is used whenever hard decoding is disabled in AppPrefs; the choice is
        // logged and sent to analytics before the capture view is built with it.
        boolean softDec = !AppPrefs.isHardDecodeEnabled();
        Log.i("SingleCaptureViewModel", "decode mode: " + (softDec ? "soft" : "hard"));
        String codeType = softDec ? "soft" : "hard";
        Log.i("SingleCaptureViewModel", "code_type: " + codeType);
        Analytics.logEvent(activity, "code_type", "type", codeType);

        // initCapture must run first, because the flash check and updateOrientation below
        // dereference captureView.
        initCapture(softDec);
        functionLayout = activity.findViewById(R.id.fl_function);
        fxMenu = activity.findViewById(R.id.fx_menu);
        fxMenu.setListener(new FxMenu.MenuListener() {
            @Override
            public void switchVideo(boolean isVisible) {
                Log.d("SingleCaptureViewModel", "switchVideo isVisible: " + isVisible);
                if (ObjectUtils.notNull(captureView)) {
                    captureView.showExample(isVisible);
                }
                if (ObjectUtils.notNull(activity)) {
                    HashMap<String, String> srcValve = new HashMap<>();
                    srcValve.put("template", templateId);
                    srcValve.put("click", "example");
                    Analytics.logEventWithParams(activity, "Fx_camera_pre_click", srcValve);
                }
            }

            @Override
            public void switchDelay(int time) {
                Log.d("SingleCaptureViewModel", "switchDelay time: " + time);
                if (ObjectUtils.notNull(activity)) {
                    HashMap<String, String> srcValve = new HashMap<>();
                    srcValve.put("template", templateId);
                    srcValve.put("click", "timing");
                    Analytics.logEventWithParams(activity, "Fx_camera_pre_click", srcValve);
                }
            }

            @Override
            public void switchCamera(boolean frontCamera) {
                Log.d("SingleCaptureViewModel", "switchCamera isFront: " + frontCamera);
                if (ObjectUtils.notNull(captureView)) {
                    captureView.switchCamera();
                }

                if (ObjectUtils.notNull(activity)) {
                    HashMap<String, String> srcValve = new HashMap<>();
                    srcValve.put("template", templateId);
                    srcValve.put("click", "switch");
                    Analytics.logEventWithParams(activity, "Fx_camera_pre_click", srcValve);
                }
            }

            @Override
            public void switchFlash(boolean isFlash) {
                Log.d("SingleCaptureViewModel", "switchFlash isOpen: " + isFlash);
                if (ObjectUtils.notNull(captureView)) {
                    captureView.setFlash(isFlash);
                }
                if (ObjectUtils.notNull(activity)) {
                    HashMap<String, String> srcValve = new HashMap<>();
                    srcValve.put("template", templateId);
                    srcValve.put("click", "ligthtning");
                    Analytics.logEventWithParams(activity, "Fx_camera_pre_click", srcValve);
                }
            }

        });
        if (!captureView.isFlashAvailable()) {
            fxMenu.disableFlash();
        }

        recordButton = activity.findViewById(R.id.iv_record);

        recordButton.setOnClickListener(v -> onShootClick(v));
        this.recycleView(recordButton);
        delayText = activity.findViewById(R.id.tv_delay_time);
        delayLayout = activity.findViewById(R.id.fl_delay);

        ImageView backLayout = activity.findViewById(R.id.iv_close);
        backLayout.setOnClickListener(v -> closeClicked(v));
        this.recycleView(backLayout);

        // The decode test switch in the layout is always hidden on this screen.
        Button switchDecode = (Button) activity.findViewById(R.id.bt_test_switch_decode);
        switchDecode.setVisibility(View.GONE);
        updateOrientation();
    }

    @Override
    public boolean isEditing() {
        return isRecoding;
    }

    /**
     * Does nothing here; this screen delivers its single clip through onRecordSuccess.
     */
    @Override
    public void setCaptures(ArrayList<CaptureBean> captures) {

    }

    @Override
    public void setClipListener(ClipListener listener) {
        this.listener = listener;
    }

    @Override
    public void showCaptures(ArrayList<CaptureBean> captures, int index) {

    }

    @Override
    public void showClip(CaptureBean.ClipBean clip) {

    }

    /**
     * Needs a valid activity. The layout is set before initView because every findViewById there
     * depends on it, and the paths and template are stored first so analytics and the capture view
     * see them.
     */
    @Override
    public void reportEvent(String fx, String templateId, String music, int newFx) {
        if (!isActivityValid()) {
            return;
        }
        activity.setContentView(R.layout.activity_fx_single_capture);
        musicPath = music;
        fxPath = fx;
        this.templateId = templateId;
        initView();
    }

    @Override
    public void onBackPressed() {
        if (listener == null || !isActivityValid()) {
            return;
        }
        listener.onCloseClick();
    }

    @Override
    public void onDestroy() {
        if (ObjectUtils.notNull(captureView)) {
            captureView.release();
        }
        // After this, activity-guarded methods return early and no listener callbacks are made.
        listener = null;
        activity = null;
    }

    @Override
    public void onPause() {
        if (ObjectUtils.notNull(captureView)) {
            // A pause during the countdown or recording cancels pending ticks, hides the overlay
            // and runs resetRecording, which shows the loading dialog.
            if (isRecoding) {
                isRecoding = false;
                handler.removeMessages(0);
                delayLayout.setVisibility(View.GONE);
                resetRecording();
            }
            captureView.pause();
        }
    }

    @Override
    public void onResume() {
        // Brings back the function panel hidden by onShootClick, and the dismissDialog call below
        // closes any loading dialog left over from a pause.
        if (ObjectUtils.notNull(captureView, functionLayout)) {
            captureView.resume();
            functionLayout.setVisibility(View.VISIBLE);
        }

        if (ObjectUtils.notNull(activity)) {
            Analytics.logEvent(activity, "Fx_camera_pre_show", "template", templateId);
        }
        dismissDialog();
    }
}

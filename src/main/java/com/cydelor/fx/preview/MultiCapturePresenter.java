/*
 * Runs a camera screen that records a template's clips one at a time into indicator slots, then
 * hands the finished set to a ClipListener. init inflates the layout, and initMenu creates an
 * FxCaptureView and inflates a menu chosen by the view's orientation, then wires the indicator,
 * menu and buttons. A shoot tap hides the menu and posts countdown messages to a main-thread
 * Handler. When the count reaches zero, recording starts at clipPosition. Capture callbacks mark
 * the clip recorded and move the selection to another slot, or enable the finish button once every
 * slot is filled. clipPosition, shooting, decodeFailed and portrait are shared by the click
 * handlers, capture callbacks and lifecycle methods.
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydelor.common.AppContextHolder;
import com.cydelor.fx.R;
import com.cydelor.fx.bean.CaptureBean;
import com.cydelor.fx.capture.CaptureView;
import com.cydelor.fx.databinding.FxCameraBinding;
import com.cydelor.fx.view.CancelTipsDialog;
import com.cydelor.fx.view.FxEditPopMenu;
import com.cydelor.fx.view.FxIndicatorView;
import com.cydelor.fx.view.FxMenu;
import com.cydelor.fx.view.LoadingDialog;
import com.cydelor.fx.view.SoftDecodeDialog;
import com.cydelor.fxcapture.FxCaptureView;
import com.cydelor.fxcapture.contract.FxResInfo;
import com.cydelor.stat.Analytics;
import com.cydelor.util.AppPrefs;
import com.cydelor.util.ObjectUtils;
import com.cydelor.util.RtlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;

public class MultiCapturePresenter extends BasePresenter implements CaptureView {

    private static final String TAG = "MultiCaptureViewModel";

    /**
     * Created in initCapture during init; many methods use it without a null check, so they
     * require init to have run first.
     */
    private FxCaptureView captureView;

    private FxCameraBinding binding;

    /**
     * Read lazily through FxResInfo.getResPath, so the capture view sees whatever value is set
     * when it asks.
     */
    private String sourcePath;

    /**
     * Set through setClipListener and cleared in onDestroy; receives close, done, clip-edit and
     * captures-changed events.
     */
    private ClipListener listener;

    private FxMenu menu;

    private FxEditPopMenu editPopMenu;

    /**
     * Index of the selected clip. It is passed to startRecord and setClip and used by the edit and
     * delete actions. It is set to -1 once every clip is recorded.
     */
    private int clipPosition = 0;

    /**
     * True when the capture view reports orientation 1; set in syncOrientation. Dialogs and the
     * pop menu are created lazily, so they take the value current at their first use.
     */
    private boolean portrait = false;

    private String template = "";

    private ImageView finishButton;

    private ImageView recordButton;

    private FxIndicatorView indicatorView;

    /**
     * True from a shoot tap until onRecordStop or onPause; reported by isCapturing.
     */
    private boolean shooting = false;

    /**
     * Set in onDecodeError and not cleared by any code here; once set, it blocks onRecordSuccess
     * handling and the loading dialog.
     */
    private boolean decodeFailed = false;

    private SoftDecodeDialog softDecodeDialog;

    private RelativeLayout relFinishFirstTips;

    private CancelTipsDialog cancelDialog;

    private CancelTipsDialog deleteDialog;

    /**
     * Loading dialog shown after a recording stops. It is dismissed on record success or failure
     * and on resume.
     */
    private Dialog tipDialog;

    /**
     * Message what 0 carries the remaining seconds in arg1. With a 3 second delay, the handler
     * shows 3 at 0 ms, 2 at 1000 ms and 1 at 2000 ms, then starts capture at 3000 ms. With a 0
     * delay, the first message goes straight to startCapture.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                int countdown = msg.arg1;
                if (countdown > 0) {
                    showCountdownNumber(countdown);
                    // Each tick reschedules itself one second later with one less second, until
                    // the count reaches zero.
                    countdown--;
                    sendCountdown(countdown, 1000L);
                } else {
                    startCapture();
                }
            }
        }
    };

    public MultiCapturePresenter(Activity activity) {
        super(activity);
    }

    /**
     * Orientation 0 is handled as landscape: the record button turns 90 degrees and the countdown
     * text -90. Any other value leaves both unrotated. Nothing happens until the menu views exist.
     */
    private void applyOrientation(int orientation) {
        if (ObjectUtils.nonNull(binding, menu, recordButton)) {
            menu.setOrientation(orientation);
            recordButton.setRotation(orientation == 0 ? 90 : 0);
            binding.countdownText.setOrientation(orientation == 0 ? -90 : 0);
        }
    }

    /**
     * The FxResInfo answers are computed per call, so the preview size comes from the screen size
     * at query time. Hand detection and the front camera are fixed to true.
     */
    private void initCapture(String coursePath, boolean soft) {
        FrameLayout parent = activity.findViewById(R.id.fl_fx_content);
        captureView = new FxCaptureView(activity, soft, new FxResInfo() {
            @Override
            public String getResPath() {
                return sourcePath;
            }

            @Override
            public String getCoursePath() {
                return coursePath;
            }

            @Override
            public Point getPreviewSize() {
                return new Point(AppPrefs.getScreenSize(activity).getWidth(),
                        AppPrefs.getScreenSize(activity).getHeight());
            }

            @Override
            public boolean isHandDetect() {
                return true;
            }

            @Override
            public boolean isFrontCamera() {
                return true;
            }
        });
        // Overlay playback errors go to onDecodeError, which stops capture and offers the
        // soft-decode dialog.
        captureView.setOverlayErrorListener(this::onDecodeError);
        captureView.setStatusChangedListener(new FxCaptureView.CaptureStatusListener() {
            @Override
            public void onZoom(boolean state) {

                if (!ObjectUtils.nonNull(activity)) {
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("template", template);
                map.put("click", "zoom");
                Analytics.onEvent(activity, "Fx_camera_pre_click", map);
            }

            @Override
            public void onRecordFailure(String pathway) {
                Log.e(TAG, "onRecordFailure: " + pathway);
                if (ObjectUtils.nonNull(binding)) {
                    binding.menuContainer.setVisibility(View.VISIBLE);
                }
                dismissTipDialog();
            }

            @Override
            public void onRecordSuccess(String path, int index) {
                // After a decode error the recorded result is dropped, so the indicator and
                // selection stay as they were.
                if (decodeFailed) {
                    return;
                }
                if (ObjectUtils.nonNull(indicatorView, captureView, finishButton, recordButton)) {
                    // The clip is marked recorded before updateClipState runs, so that its
                    // isAllRecorded check counts this clip.
                    indicatorView.onClipRecorded(path, index);
                    updateClipState(index);
                    indicatorView.setImgPath(path, index);
                }
                dismissTipDialog();
            }

            @Override
            public void onRecordStop() {
                // Clears shooting and shows the loading dialog, which stays up until the success
                // or failure callback dismisses it.
                onRecordFinished();
            }
        });

        // Index 0 puts the capture view beneath the parent's other children, so overlays added in
        // the layout draw above the camera.
        parent.addView(captureView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The capture argument is the orientation: 1 (portrait) skips the tip. Otherwise, if the
     * preference allows it, the stub is inflated and a tap on its foreground hides it.
     */
    private void showHorizontalTips(Activity activity, int capture) {
        if (capture == 1) {
            return;
        }
        if (AppPrefs.isShowHorizontalTips()) {
            ViewStub viewStub = activity.findViewById(R.id.vb_first_hor_tips);
            View inflaterView = viewStub.inflate();
            ConstraintLayout reHor = inflaterView.findViewById(R.id.rl_hor_foreGround);
            reHor.setOnClickListener(view -> reHor.setVisibility(View.GONE));
        }
    }

    /**
     * Builds one CaptureBean per clip from the capture view, with durations truncated to int. For
     * example, 3 clips give beans with indexes 0, 1 and 2. Requires captureView to exist already.
     */
    private void initIndicator() {
        if (ObjectUtils.nonNull(indicatorView)) {
            int num = captureView.getClipNum();
            ArrayList<CaptureBean> data = new ArrayList<>();
            for (int i = 0; i < num; i++) {
                int time = (int) captureView.getClipDuration(i);
                data.add(new CaptureBean(i, time));
            }
            indicatorView.setData(data);
            indicatorView.setOnItemClickListener(this::onIndicatorClick);
        }
    }

    /**
     * Derives portrait from the capture view and then applies rotations and tips. It runs last in
     * initMenu because applyOrientation needs menu and recordButton.
     */
    private void syncOrientation() {
        int orientation = captureView.getOrientation();
        portrait = orientation == 1;
        applyOrientation(orientation);
        showHorizontalTips(activity, orientation);
    }

    /**
     * Decode mode comes from preferences and is logged to analytics. initCapture must run before
     * the layout is chosen, because the capture view's orientation selects the landscape or
     * portrait menu.
     */
    private void initMenu(String coursePath) {
        boolean soft = !AppPrefs.isHardDecode();
        Log.i(TAG, "decode mode: " + (soft ? "soft" : "hard"));
        String codeType = soft ? "soft" : "hard";
        Log.i(TAG, "code_type: " + codeType);
        Analytics.onEvent(activity, "code_type", "type", codeType);
        initCapture(coursePath, soft);

        View root;
        // Inflating with attach set to true adds the menu to menuContainer; the views below are
        // then looked up inside it.
        if (captureView.getOrientation() == 0) {
            root = activity.getLayoutInflater().inflate(
                    R.layout.layout_fx_capture_menu_landspace, binding.menuContainer, true);
        } else {
            root = activity.getLayoutInflater().inflate(
                    R.layout.layout_fx_capture_menu_portrait, binding.menuContainer, true);
        }
        menu = root.findViewById(R.id.fx_menu);
        indicatorView = root.findViewById(R.id.indicator_view);
        ImageView close = root.findViewById(R.id.iv_close);
        finishButton = root.findViewById(R.id.iv_finish);
        recordButton = root.findViewById(R.id.iv_record);
        relFinishFirstTips = root.findViewById(R.id.first_finish_tips);

        initIndicator();

        // Each toggle forwards to the capture view where it has an effect and records an
        // Fx_camera_pre_click event with its own click value. The delay toggle is only logged,
        // because menu.getDelayTime is read at shoot time.
        menu.setMenuListener(new FxMenu.MenuListener() {
            @Override
            public void onSwitchVideo(boolean state) {
                Log.d(TAG, "switchVideo isVisible: " + state);
                if (ObjectUtils.nonNull(captureView)) {
                    captureView.setExampleVisible(state);
                }
                if (ObjectUtils.nonNull(activity)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("template", template);
                    map.put("click", "example");
                    Analytics.onEvent(activity, "Fx_camera_pre_click", map);
                }
            }

            @Override
            public void onSwitchDelay(int time) {
                Log.d(TAG, "switchDelay time: " + time);
                if (!ObjectUtils.nonNull(activity)) {
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("template", template);
                map.put("click", "timing");
                Analytics.onEvent(activity, "Fx_camera_pre_click", map);
            }

            @Override
            public void onSwitchCamera(boolean front) {
                Log.d(TAG, "switchCamera isFront: " + front);
                if (ObjectUtils.nonNull(captureView)) {
                    captureView.switchCamera();
                }
                if (!ObjectUtils.nonNull(activity)) {
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("template", template);
                map.put("click", "switch");
                Analytics.onEvent(activity, "Fx_camera_pre_click", map);
            }

            @Override
            public void onSwitchFlash(boolean flash) {
                Log.d(TAG, "switchFlash isOpen: " + flash);
                if (ObjectUtils.nonNull(captureView)) {
                    captureView.setFlash(flash);
                }
                if (!ObjectUtils.nonNull(activity)) {
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("template", template);
                map.put("click", "ligthtning");
                Analytics.onEvent(activity, "Fx_camera_pre_click", map);
            }
        });
        // Disables the flash toggle on cameras whose capture view reports no flash support.
        if (!captureView.isFlashSupported()) {
            menu.disableFlash();
        }

        recordButton.setOnClickListener(this::onShootClicked);
        recycleView(recordButton);
        close.setOnClickListener(this::onCloseClicked);
        recycleView(close);
        // This button lives in the activity layout, not the menu, and is always hidden here.
        Button btnTestSwitchDecode = activity.findViewById(R.id.bt_test_switch_decode);
        btnTestSwitchDecode.setVisibility(View.GONE);
        // Finish stays disabled until updateClipState finds every clip recorded.
        finishButton.setEnabled(false);
        finishButton.setOnClickListener(this::onNextClicked);
        recycleView(finishButton);
        syncOrientation();
    }

    // region - indicator

    private Unit onIndicatorClick(Integer position, Boolean edit) {
        // In edit mode, shows the pop menu anchored at the tapped item. Otherwise, selects that
        // clip and enables recording only if it is not yet recorded. clipPosition is updated in
        // both cases, so later edit and delete actions target the tapped clip. Returns null, as
        // the Kotlin callback expects.
        Log.d(TAG, "indicator click. position: " + position + ", edit: " + edit);
        if (edit) {
            View anchor = indicatorView.getItemView(position);
            showEditPopMenu(anchor);
        } else if (isActivityValid() && ObjectUtils.nonNull(captureView, recordButton)) {
            captureView.setClip(position);
            recordButton.setEnabled(!indicatorView.isRecorded(position));
            menu.setVisibility(View.VISIBLE);
        }
        clipPosition = position;
        return null;
    }

    // endregion - indicator

    // region - button click

    private void onCloseClicked(View view) {
        // Close shares the back-press logic, so it asks for confirmation when any clip is
        // recorded.
        onBackPressed();
    }

    private void onNextClicked(View view) {
        // Does nothing until every slot is recorded. It then hands the indicator data and the
        // orientation to the listener, and marks the first-finish tip as shown so it stays hidden.
        if (!ObjectUtils.nonNull(listener, indicatorView, captureView) || !isActivityValid()
                || !indicatorView.isAllRecorded()) {
            return;
        }
        listener.onCapturesChanged(indicatorView.getData(), portrait);
        if (ObjectUtils.nonNull(relFinishFirstTips)) {
            relFinishFirstTips.setVisibility(View.GONE);
        }
        AppPrefs.setFinishTipsShown();

        HashMap<String, String> map = new HashMap<>();
        map.put("template", template);
        map.put("click", "next");
        Analytics.onEvent(activity, "Fx_camera_pre_click", map);
    }

    /**
     * Restore window alpha.
     */
    private void restoreWindowAlpha() {
        // Undoes the 0.6 alpha and background dim that showEditPopMenu applies.
        if (!isActivityValid()) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1f;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 软解提示框被关闭的监听
     */
    private void onSoftDialogDismiss(DialogInterface dialog) {
        // Closing the soft-decode dialog ends the flow through listener.onDone.
        if (!ObjectUtils.nonNull(listener)) {
            return;
        }
        listener.onDone();
    }

    private void startCapture() {
        // Hides the countdown and records into the preference-supplied path at the current
        // clipPosition.
        if (ObjectUtils.nonNull(activity, binding)) {
            binding.countdownLayout.setVisibility(View.GONE);
            String path = AppPrefs.getCapturePath(activity.getApplicationContext());
            captureView.startRecord(path, clipPosition);
            if (ObjectUtils.nonNull(activity)) {
                Analytics.onEvent(activity, "Fx_shooting_show", "template", template);
            }
        }
    }

    private void sendCountdown(int countdown, long time) {
        if (!ObjectUtils.nonNull(handler)) {
            return;
        }
        // A fresh message is built per tick; what 0 is the only type the handler acts on.
        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = countdown;
        handler.sendMessageDelayed(msg, time);
    }

    /**
     * Assumes showGiveUpDialog has already created the dialog.
     */
    private void dismissGiveUpDialog() {
        if (isActivityValid()) {
            cancelDialog.dismiss();
        }
    }

    private void dismissDeleteDialog() {
        if (isActivityValid()) {
            deleteDialog.dismiss();
        }
    }

    private void showGiveUpDialog() {
        // Created once. Confirm leaves closing the screen to the listener, while cancel just
        // dismisses.
        if (ObjectUtils.isNull(cancelDialog)) {
            cancelDialog = CancelTipsDialog.create(activity,
                    activity.getString(R.string.str_multi_give_up),
                    activity.getString(R.string.cancel),
                    activity.getString(R.string.str_exit),
                    portrait);
            cancelDialog.setListener(new CancelTipsDialog.CancelTipsListener() {
                @Override
                public void onCancel() {
                    dismissGiveUpDialog();
                }

                @Override
                public void onConfirm() {
                    if (ObjectUtils.nonNull(listener)) {
                        listener.onCloseClick();
                    }
                }
            });
        }
        if (isActivityValid()) {
            cancelDialog.show();
        }
    }

    private void showDeleteDialog() {
        // Created once. Confirming a delete clears the slot at clipPosition and makes it the
        // capture target again.
        if (ObjectUtils.isNull(deleteDialog)) {
            deleteDialog = CancelTipsDialog.create(activity,
                    activity.getString(R.string.str_multi_delete),
                    activity.getString(R.string.cancel),
                    activity.getString(R.string.delete),
                    portrait);
            deleteDialog.setListener(new CancelTipsDialog.CancelTipsListener() {
                @Override
                public void onCancel() {
                    dismissDeleteDialog();
                    if (isActivityValid()) {
                        Analytics.onEvent(activity, "delete_confirm_click", "click", "cancel");
                    }
                }

                @Override
                public void onConfirm() {
                    Log.d(TAG, "delete video");
                    if (isActivityValid()
                            && ObjectUtils.nonNull(indicatorView, captureView, recordButton,
                            finishButton, relFinishFirstTips)) {
                        indicatorView.resetClip(clipPosition);
                        captureView.setClip(clipPosition);
                        // The slot is empty again, so recording is re-enabled and finish is
                        // disabled because not every clip is recorded any more.
                        recordButton.setEnabled(true);
                        finishButton.setEnabled(false);
                        relFinishFirstTips.setVisibility(View.GONE);
                        dismissDeleteDialog();
                        Analytics.onEvent(activity, "delete_confirm_click", "click", "delete");
                    }
                }
            });
        }
        if (isActivityValid()) {
            deleteDialog.show();
            Analytics.onEvent(activity, "delete_confirm_show");
        }
    }

    private void showEditPopMenu(View anchorView) {
        if (!isActivityValid()) {
            return;
        }
        if (ObjectUtils.isNull(editPopMenu)) {
            // Built once with the portrait value current at first use. Its dismiss listener
            // restores the window alpha.
            editPopMenu = new FxEditPopMenu(activity, portrait, false);
            editPopMenu.setOnMenuActionListener(new FxEditPopMenu.OnMenuActionListener() {
                @Override
                public void onClip() {
                    Log.d(TAG, "clip video");
                    if (ObjectUtils.nonNull(listener, indicatorView)) {
                        // Packs the selected clip's video path, start time and duration for the
                        // listener's edit flow.
                        CaptureBean.ClipBean clip = new CaptureBean.ClipBean(
                                indicatorView.getVideoPath(clipPosition),
                                indicatorView.getStartTime(clipPosition),
                                indicatorView.getDuration(clipPosition));
                        listener.onClipEdit(clip, portrait);
                    }
                }

                @Override
                public void onDelete() {
                    showDeleteDialog();
                }
            });
            editPopMenu.setOnDismissListener(() -> restoreWindowAlpha());
        }

        // Skipped when the menu is already showing, so the dim is not applied twice.
        if (anchorView != null && !editPopMenu.isShowing()) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 0.6f;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            activity.getWindow().setAttributes(lp);
            if (portrait) {
                // Portrait: the menu is lifted by dp_22, or pushed down by dp_22 in right-to-left
                // layouts.
                int offsetY = -activity.getResources().getDimensionPixelOffset(R.dimen.dp_22);
                if (RtlUtils.isRtl(activity)) {
                    offsetY = activity.getResources().getDimensionPixelOffset(R.dimen.dp_22);
                }
                editPopMenu.showAsDropDown(anchorView, 0, offsetY, Gravity.TOP);
            } else {
                // Landscape: the menu is shifted right by dp_16 and up by the anchor's height, so
                // its top lines up with the anchor's top.
                int offsetX = activity.getResources().getDimensionPixelOffset(R.dimen.dp_16);
                editPopMenu.showAsDropDown(anchorView, offsetX, -anchorView.getHeight(), Gravity.TOP);
            }
        }
    }

    private void onDecodeError(int what, int extra) {
        // The event is logged through the application context even after the activity is gone.
        // Only then does the code check the activity and stop the capture.
        HashMap<String, String> map = new HashMap<>();
        map.put("what", String.valueOf(what));
        map.put("error_code", String.valueOf(extra));
        Analytics.onEvent(AppContextHolder.getContext(), "decode_fail", map);
        Log.e(TAG, "error: " + what + " extra: " + extra);
        if (!isActivityValid()) {
            return;
        }
        decodeFailed = true;
        if (ObjectUtils.nonNull(captureView)) {
            captureView.stop();
        }

        // The dialog is created once. Its dismissal calls onSoftDialogDismiss, which ends the
        // flow.
        if (ObjectUtils.isNull(softDecodeDialog)) {
            softDecodeDialog = new SoftDecodeDialog(activity);
            softDecodeDialog.setOnDismissListener(this::onSoftDialogDismiss);
        }
        softDecodeDialog.show();
        Analytics.onEvent(activity, "software_dialog_show");
    }

    private void dismissTipDialog() {
        // Skipped while the activity is finishing or when the dialog is not showing.
        if (ObjectUtils.nonNull(tipDialog, activity)) {
            if (!activity.isFinishing() && tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
        }
    }

    private void showTipDialog() {
        // Suppressed after a decode error. The dialog is created once with the capture view's
        // orientation.
        if (!isActivityValid() || decodeFailed) {
            return;
        }
        if (ObjectUtils.isNull(tipDialog)) {
            tipDialog = LoadingDialog.create(activity, captureView.getOrientation());
        }
        tipDialog.show();
    }

    /**
     * Show countdown number.
     */
    private void showCountdownNumber(int time) {
        // The animator is cached in the text view's tag, built once and restarted on every tick.
        // Its 800 ms run ends within each 1000 ms tick.
        if (!ObjectUtils.nonNull(binding)) {
            return;
        }
        binding.countdownText.setText(String.valueOf(time));

        ObjectAnimator anim;
        if (binding.countdownText.getTag() != null) {
            anim = (ObjectAnimator) binding.countdownText.getTag();
        } else {
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.5f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.5f);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.1f);

            anim = ObjectAnimator.ofPropertyValuesHolder(binding.countdownText, scaleX, scaleY, alpha);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setDuration(800);
            binding.countdownText.setTag(anim);
        }
        anim.start();
    }

    private void onShootClicked(View view) {
        // shooting is set before the countdown, so a pause during the countdown can cancel it.
        shooting = true;
        if (ObjectUtils.nonNull(binding, menu)) {
            binding.menuContainer.setVisibility(View.GONE);
            int time = menu.getDelayTime();
            // The countdown overlay appears only for a nonzero delay. A zero delay still passes
            // through the handler, which starts capture at once.
            if (time != 0) {
                binding.countdownLayout.setVisibility(View.VISIBLE);
            }
            sendCountdown(time, 0L);
        }
        if (ObjectUtils.nonNull(activity)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("template", template);
            map.put("click", "shoot");
            Analytics.onEvent(activity, "Fx_camera_pre_click", map);
        }
    }

    private void onRecordFinished() {
        shooting = false;
        showTipDialog();
    }

    private void updateClipState(int index) {
        // If every slot is recorded, the selection is cleared to -1 and only finish stays usable.
        // Otherwise the next position from the indicator becomes the target for both the capture
        // view and the indicator.
        if (!ObjectUtils.nonNull(indicatorView, captureView, binding)) {
            return;
        }

        if (indicatorView.isAllRecorded()) {

            if (AppPrefs.isShowFinishTips()) {
                if (relFinishFirstTips != null) {
                    relFinishFirstTips.setVisibility(View.VISIBLE);
                }
            }

            // 最后一个片段录制完成，更新UI到默认idle状态
            finishButton.setEnabled(true);    // wait next clicked
            recordButton.setEnabled(false);   // disabled. can't change
            // -1 means no clip is selected. The capture view and indicator get the same value, so
            // they stay in step.
            clipPosition = -1;
            captureView.setClip(-1);
            indicatorView.setPosition(-1);
            binding.menuContainer.setVisibility(View.VISIBLE);
            menu.setVisibility(View.GONE);
        } else {
            // 更新clip选中索引
            clipPosition = indicatorView.getNextPosition(index);
            captureView.setClip(clipPosition);
            indicatorView.setPosition(clipPosition);
            recordButton.setEnabled(true);
            binding.menuContainer.setVisibility(View.VISIBLE);
        }
    }

    // endregion - button click

    // region - implements CaptureView

    /**
     * Update data and position.
     *
     * @param captures  capture data.
     * @param selection select index.
     */
    @Override
    public void resetClip(ArrayList<CaptureBean> captures, int selection) {
        // Replaces the indicator data and clears the slot at selection, then makes it the capture
        // target. Finish is disabled because that slot is empty again. Nothing changes if any
        // needed view is missing.
        if (isActivityValid() && ObjectUtils.nonNull(indicatorView, captureView, recordButton,
                finishButton, relFinishFirstTips, menu)) {
            indicatorView.updateData(captures);
            indicatorView.resetClip(selection);
            captureView.setClip(selection);
            recordButton.setEnabled(true);
            finishButton.setEnabled(false);
            menu.setVisibility(View.VISIBLE);
            clipPosition = selection;
        }
    }

    /**
     * Update clips data.
     *
     * @param captures clip data.
     */
    @Override
    public void updateCaptures(ArrayList<CaptureBean> captures) {
        // Refreshes indicator data only; the selection and button states are left as they are.
        if (ObjectUtils.nonNull(indicatorView)) {
            indicatorView.updateData(captures);
        }
    }

    /**
     * Return true if in captureing, false otherwise.
     *
     * @return in captureing
     */
    @Override
    public boolean isCapturing() {
        return shooting;
    }

    /**
     * Notify capture clip merged.
     *
     * @param clip output.
     */
    @Override
    public void onClipMerged(CaptureBean.ClipBean clip) {
        // Applies the clip to the slot at clipPosition and then reruns the same selection update
        // that follows a recording.
        if (!ObjectUtils.nonNull(indicatorView, captureView)) {
            return;
        }
        indicatorView.updateClip(clipPosition, clip);
        updateClipState(clipPosition);
    }

    @Override
    public void setClipListener(ClipListener listener) {
        this.listener = listener;
    }

    @Override
    public void init(String source, String template, String course, int capture) {
        if (isActivityValid()) {
            // The binding must exist before initMenu, which inflates the menu into
            // binding.menuContainer. template is set first because the menu listeners send it with
            // analytics.
            binding = FxCameraBinding.inflate(activity.getLayoutInflater());
            activity.setContentView(binding.getRoot());
            this.sourcePath = source;
            this.template = template;
            initMenu(course);
        }
    }

    @Override
    public void onBackPressed() {
        // If any clip is recorded, shows the give-up dialog. Otherwise, closes directly through
        // the listener.
        if (!isActivityValid() || !ObjectUtils.nonNull(indicatorView)) {
            return;
        }
        if (indicatorView.hasRecorded()) {
            showGiveUpDialog();
        } else if (ObjectUtils.nonNull(listener)) {
            listener.onCloseClick();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the capture view, then clears activity and listener so that later callbacks
        // guarded by nonNull checks return early.
        if (ObjectUtils.nonNull(captureView)) {
            captureView.release();
        }
        listener = null;
        activity = null;
    }

    @Override
    public void onPause() {
        // A pause during shooting removes pending countdown messages and hides the overlay. It
        // then takes the normal stop path, which shows the loading dialog, before the capture view
        // pauses.
        if (ObjectUtils.nonNull(captureView, binding)) {
            if (shooting) {
                shooting = false;
                handler.removeMessages(0);
                binding.countdownLayout.setVisibility(View.GONE);
                onRecordFinished();
            }
            captureView.pause();
        }
    }

    @Override
    public void onResume() {
        // Resumes the preview and shows the menu again. Any loading dialog left from a pause is
        // dismissed.
        if (ObjectUtils.nonNull(captureView, binding)) {
            captureView.resume();
            binding.menuContainer.setVisibility(View.VISIBLE);
        }
        if (ObjectUtils.nonNull(activity)) {
            Analytics.onEvent(activity, "Fx_camera_pre_show", "template", template);
        }
        dismissTipDialog();
    }

    // endregion - implements CaptureView
}

/*
 * Base screen that reads its typed launch info from the "Activity_Info" extra and runs a fixed
 * startup order in onCreate: setLayout, read the info, checkArguments, initViews, setupWindow,
 * initData. A false argument check finishes the screen early. Subclasses supply the layout and
 * views and may override the argument check and the hooks isStatusBarPaddingEnabled and
 * isImmersiveStatusBar, which setupWindow and onWindowFocusChanged consult. The class also keeps a
 * resumed flag between onResume and onStop and adds named slide animations to finish and
 * startActivityForResult. On Android O with a translucent window, it clears the manifest
 * orientation through reflection before super.onCreate.
 */
package com.cydelor.challenge.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.cydelor.challenge.R;
import com.cydelor.challenge.notch.NotchHelper;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.PackageInfo;
import com.cydelor.challenge.util.ToastUtils;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.NetworkUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseActivity<ActivityBundleInfo extends BaseActivityInfo> extends FragmentActivity implements NotchHelper.CutoutCallback{

    /**
     * Null until onCreate reads the extra, and null if the screen was started without
     * Activity_Info; checkArguments overrides run after it is set.
     */
    public ActivityBundleInfo activityInfo;

    /**
     * Set in onResume and cleared in onStop rather than onPause, so it stays true while the screen
     * is paused but still visible; volatile lets other threads read the latest value.
     */
    protected volatile boolean resumed = false;

    /**
     * Returning false makes onCreate finish the screen before initViews, setupWindow and initData
     * run.
     */
    protected boolean checkArguments() {
        return true;
    }

    protected abstract void setLayout();

    protected abstract void initViews();

    protected void initData() {
    }


    @Override
    public void onCutoutResult(boolean hasCutout, Rect safeInsets, Rect notchSize) {

    }

    private void setupWindow() {
        // Cutout setup happens only when NotchHelper finds a notch; getCutoutInfo reports back
        // through onCutoutResult on this activity, which subclasses can override.
        if (NotchHelper.getInstance().hasNotch(this)) {
            NotchHelper.getInstance().enableCutoutMode(this);
            NotchHelper.getInstance().getCutoutInfo(this, this);
        }

        // When PackageInfo.isCamSelfie is true, the window also goes fullscreen, but only if
        // status-bar padding is enabled.
        if (isStatusBarPaddingEnabled()) {
            ActivityUtils.setStatusBarTransparentCompat(this, isImmersiveStatusBar());
            if (PackageInfo.isCamSelfie(this)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }



    protected boolean isStatusBarPaddingEnabled() {
        return true;
    }

    /**
     * Writes -1, the unspecified orientation, into the framework's private mActivityInfo so that a
     * fixed orientation from the manifest is not applied; returns false if reflection fails.
     */
    private boolean resetScreenOrientation() {
        boolean isSuccess = true;
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = -1;
            field.setAccessible(false);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
            return isSuccess;
        }
        return isSuccess;
    }

    /**
     * Reads the internal Window styleable attributes of this screen's theme and passes them to the
     * hidden ActivityInfo.isTranslucentOrFloating; any reflection failure yields false. The
     * finally block recycles the TypedArray even when the invoke throws.
     */
    private boolean isWindowTranslucent() {
        boolean isTranslucent = false;
        try {
            Class<?> cs = Class.forName("com.android.internal.R$styleable");
            Field field = cs.getField("Window");
            int[] styleable = (int[]) field.get(null);
            TypedArray ta = this.obtainStyledAttributes(styleable);
            try {
                Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",
                        TypedArray.class);
                m.setAccessible(true);
                isTranslucent = (Boolean) m.invoke(null, ta);
                m.setAccessible(false);
            } finally {
                ta.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucent;
    }


    protected boolean isImmersiveStatusBar() {
        return true;
    }

    protected void applyStatusBarPadding(View statusBar) {
        setTopPadding(statusBar, ActivityUtils.getStatusBarHeight(this));
    }

    /**
     * Replaces all four paddings, so the left, right and bottom padding of the target become 0.
     */
    protected void setTopPadding(View target, int paddingTop) {
        target.setPadding(0, paddingTop, 0, 0);
    }
    @Override
    public void finish() {
        super.finish();
        // The animations are looked up by name at runtime; getIdentifier returns 0 for a missing
        // one, and 0 means no animation on that side.
        overridePendingTransition(getResources().getIdentifier("slide_in_back", "anim", getPackageName()),
                getResources().getIdentifier("slide_out_back", "anim", getPackageName()));
    }

    public void showToast(int stringId) {
        ToastUtils.showLongToast(this, stringId);
    }

    public void showLongToast(int stringId) {
        ToastUtils.showShortToast(this, stringId);
    }


    public void showToastMessage(String message) {
        ToastUtils.showLongToast(this, message);
    }

    public void showLongToastMessage(String message) {
        ToastUtils.showShortToast(this, message);
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkConnected(this);
    }

    public boolean hasNoNotch() {
        return !ChatUtils.checkNetworkAndToast(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android O rejects a fixed orientation on translucent or floating activities, and the
        // orientation is applied inside super.onCreate, so it must be cleared first.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isWindowTranslucent()) {
            resetScreenOrientation();
        }
        super.onCreate(savedInstanceState);
        // setLayout runs before the extra is read, so the layout cannot depend on activityInfo,
        // while initViews, which runs later, can.
        setLayout();
        // The cast is unchecked: a missing extra gives null, and an info of another
        // BaseActivityInfo subtype only fails where a subclass reads it as its own type.
        activityInfo = (ActivityBundleInfo) getIntent().getSerializableExtra("Activity_Info");
        if (!checkArguments()) {
            finish();
            return;
        }

        initViews();
        setupWindow();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus gain, so the system UI flags from ActivityUtils are applied again
        // each time the window regains focus.
        if (hasFocus && isImmersiveStatusBar() && ActivityUtils.hasNavigationBar(this)) {
            if (Build.VERSION.SDK_INT >= 19) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() |
                        ActivityUtils.getSystemUiFlags());

                // Below API 23 and when not fullscreen, the first child of the content frame is
                // padded by the status bar height; this needs setLayout to have added a content
                // view.
                if (isStatusBarPaddingEnabled() && Build.VERSION.SDK_INT < 23 && !ActivityUtils.isFullscreen(this)) {
                    FrameLayout layout = findViewById(android.R.id.content);
                    layout.getChildAt(0).setPadding(0,
                            ActivityUtils.getStatusBarHeight(this), 0, 0);
                }
            }
        }
    }

    /**
     * Calls super.finish directly to bypass this class's finish, so the bottom slide-out replaces
     * the slide-back animation.
     */
    public void finishSlideOutBottom() {
        super.finish();
        overridePendingTransition(0, R.anim.sc_anim_bottom_slide_out);
    }

    /**
     * Bypasses the overridden finish and passes 0 for both animations, so the screen closes with
     * no transition.
     */
    public void finishWithoutAnimation() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    public int getStatusBarHeight() {
        return queryStatusBarHeight(getApplicationContext());
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(getResources().getIdentifier("slide_in", "anim", getPackageName()),
                getResources().getIdentifier("slide_out", "anim", getPackageName()));
    }

    /**
     * Find out if current device version is KitKat or later
     */
    protected boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Find out if current device version is Marshmallow or later
     */
    protected boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean isDeviceSupported() {
        return ClickUtils.isFastClick();
    }

    /**
     * Returns 0 below Lollipop without reading any resources, and also when the platform has no
     * status_bar_height dimen; otherwise it returns that dimen's size in pixels.
     */
    public static int queryStatusBarHeight(Context context) {
        int result = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return result;
        }
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = context.getResources().getDimensionPixelSize(resId);
        }

        return result;
    }
}

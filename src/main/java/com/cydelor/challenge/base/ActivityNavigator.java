/*
 * Builds intents that carry a BaseActivityInfo as the serializable extra "Activity_Info" and
 * starts the target screen from a context, fragment or activity, optionally for a result. Each
 * starter stores the info in a Bundle under the key that BaseActivity.onCreate reads back, so the
 * two must stay in step. The navigate overloads choose a starter by context type. An Activity gets
 * a CLEAR_TOP start or a for-result start, and any other non-null context gets a NEW_TASK start,
 * because Android requires that flag when starting from outside an activity.
 */
package com.cydelor.challenge.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowInsets;

import androidx.fragment.app.Fragment;

import com.cydelor.challenge.util.ActivityUtils;

/**
 * 启动activity 的封装
 */
public class ActivityNavigator {

    public static void startActivity(Context context, Class activityClass, BaseActivityInfo info) {
        Intent intent = new Intent(context, activityClass);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Activity_Info", info);
        intent.putExtras(bundle);
        // setFlags replaces any flags on the intent with CLEAR_TOP alone. If the target is already
        // in the back stack, the activities above it are finished and it is brought forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startActivityNewTask(Context context, Class activityClass, BaseActivityInfo info) {
        Intent intent = new Intent(context, activityClass);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Activity_Info", info);
        intent.putExtras(bundle);
        // NEW_TASK lets a non-activity context, such as an application context, start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startActivityFromFragment(Fragment fragment, Class activityClass, BaseActivityInfo info) {
        Intent intent = new Intent(fragment.getContext(), activityClass);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Activity_Info", info);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class activityClass, BaseActivityInfo info, int requestCode) {
        Intent intent = new Intent(activity, activityClass);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Activity_Info", info);
        intent.putExtras(bundle);
        // addFlags keeps flags already on the intent, unlike setFlags in the plain starters; the
        // intent is fresh, so the result is the same.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResultFromContext(Context context, Class activityClass, BaseActivityInfo info, int requestCode) {
        // A null context is dropped quietly. A non-null context that is not an Activity throws
        // ClassCastException on this cast.
        if (context == null) return;
        startActivityForResult((Activity)context, activityClass, info, requestCode);
    }

    public static void startActivityForResultFromFragment(Fragment fragment, Class activityClass, BaseActivityInfo info, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), activityClass);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Activity_Info", info);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Opens the screen from any context: for a result when the context is an Activity. */
    public static void navigate(Context context, Class activityClass, BaseActivityInfo info, int requestCode) {
        // instanceof is false for null, so a null context skips both branches and nothing is
        // started.
        if (context instanceof Activity) {
            startActivityForResult((Activity) context, activityClass, info, requestCode);
        } else if (context != null) {
            startActivityNewTask(context, activityClass, info);
        }
    }

    public static void navigate(Context context, Class activityClass, BaseActivityInfo info) {
        if (context instanceof Activity) {
            startActivity(context, activityClass, info);
        } else if (context != null) {
            startActivityNewTask(context, activityClass, info);
        }
    }

    public static boolean hasNotch(Context context, String title) {
        // Returns true only when the context is an Activity that ActivityUtils reports as
        // fullscreen, the device runs Android P or later, and the root insets carry a display
        // cutout.
        if (!(context instanceof Activity) || !ActivityUtils.isFullscreen((Activity) context)) return false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false;
        // getRootWindowInsets is null until the decor view is attached to a window, so an early
        // call yields false.
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}

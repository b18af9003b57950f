/*
 * Static Android helpers that keep no state of their own. They cover soft keyboard control, status
 * and navigation bar setup by API level, activity, layout direction and foreground-task checks,
 * display and resource measurement, intents for rating the app and picking images, clipboard
 * copying, GradientDrawable builders, calendar comparisons, view sizing and media lookups by Uri.
 * The status bar methods share the immersive flag set from getSystemUiFlags, the enable* methods
 * forward to the setters with showNavigation true, and daysSince takes the current time from
 * NetworkTime rather than the device clock.
 */
package com.cydelor.challenge.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.LogUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityUtils {
    /**
     * 隐藏软键盘
     *
     * @param context Context
     * @param view    view
     */
    public static void hideKeyboard(Context context, View view) {
        // A null manager or null view makes this a silent no-op; the keyboard is hidden for the
        // window that owns the view, not for the view itself.
        InputMethodManager imm =
            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 显示软键盘
     *
     * @param context Context
     * @param view    view
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm =
            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // SHOW_FORCED asks the input method to stay open until it is explicitly hidden, so a
            // later hideKeyboard call is the way to close it.
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * 判断是否沉浸状态栏模式
     */
    public static boolean isFullscreen(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Only the FLAG_FULLSCREEN bit of the window attributes is tested, so a window hidden
        // through system UI visibility flags alone reports false.
        boolean isFull = (lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
            == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        return isFull;
    }

    /*
    * 获取system_ui_flags
    * */
    public static int getSystemUiFlags() {
        // Sticky immersive mode plus hidden navigation, with stable layout and layout behind the
        // navigation area so content does not jump when the bar reappears; callers add this set
        // when showNavigation is true.
        return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

    /**
     * 设置状态栏透明
     *
     * @param activity       Activity
     * @param showNavigation 是否显示底部栏
     */
    public static void setStatusBarTransparent(Activity activity, boolean showNavigation) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // From Lollipop the status bar is colored directly: the translucent flag must be cleared
        // and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, otherwise setStatusBarColor has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            // LAYOUT_FULLSCREEN lets content draw under the now transparent status bar, and
            // LAYOUT_STABLE keeps insets steady while bars show and hide.
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (showNavigation) {
                flag |= getSystemUiFlags();
            }
            window.getDecorView().setSystemUiVisibility(flag);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat no bar color can be set, so the translucent window flags are the only
            // option; below KitKat the method does nothing.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (showNavigation) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity counts as destroyed; isDestroyed exists only from API 17, so older
        // devices rely on isFinishing alone.
        return activity == null || activity.isFinishing()
            || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
            && activity.isDestroyed());
    }

    public static boolean isRtlLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Direction comes from the default locale, not from any view's resolved layout
            // direction; below API 17 the answer is always false.
            return androidx.core.text.TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) ==
                View.LAYOUT_DIRECTION_RTL;
        }
        return false;
    }

    /**
     * 开启透明状态栏(兼容旧版)
     */
    public static void enableStatusBarTransparent(Activity activity) {
        setStatusBarTransparent(activity, true);
    }

    /**
     * 开启透明状态栏(兼容旧版)
     */
    public static void enableStatusBarTransparentCompat(Activity activity) {
        setStatusBarTransparentCompat(activity, true);
    }

    /**
     * 获取状态栏高度
     *
     * @param context context
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        if (context == null) {
            return 0;
        }

        // The platform dimension is looked up by name at runtime; if it is not found the id is 0
        // and the height stays 0, as it does for a null context.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = context.getResources().getDimensionPixelSize(resId);
        }
        return result;
    }

    /**
     * 评价App
     *
     * @param context Context
     */
    public static boolean rateApp(Context context) {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id="
                    + context.getPackageName()));
            // Restricting the intent to the Play Store package means no browser fallback: if that
            // app is absent, startActivity throws ActivityNotFoundException and the method returns
            // false.
            rateIntent.setPackage("com.android.vending");
            context.startActivity(rateIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 将指定文字复制到剪贴板
     *
     * @param context Context
     * @param text    复制的内容
     */
    public static boolean copyToClipboard(Context context, String text) {
        ClipboardManager cmb =
            (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
            // The clip is plain text with a null label; false is returned only when the clipboard
            // service is unavailable.
            cmb.setPrimaryClip(ClipData.newPlainText(null, text));
            return true;
        }
        return false;
    }

    /**
     * 获取Top的Activity
     */
    public static String getTopActivityName(Context context) {
        ActivityManager am =
            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }

        // Only the first entry, the most recent task, is requested; since Android 5.0 this call
        // reports only the caller's own tasks. An empty list gives null, while a missing manager
        // gives an empty string.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (!CollectionUtils.isEmpty(runningTaskInfos)) {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
            ComponentName cn = runningTaskInfo.topActivity;
            return cn.getClassName();
        }
        return null;
    }

    /**
     * 判断设备是否存在导航栏
     *
     * @return 所在设备是否存在导航栏
     */
    public static boolean hasNavigationBar(Activity activity) {
        boolean hasNavBar = false;
        // Compares the full physical display size with the size available to the app; any
        // shortfall in width or height is taken as a navigation bar. Example: real 1080x2340
        // against usable 1080x2214 leaves 126 px of height, so true.
        Display d = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // Below API 17 the real metrics stay at zero, so both differences are negative and the
        // result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealMetrics(realDisplayMetrics);
        }
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        hasNavBar = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        return hasNavBar;
    }

    /**
     * 判断页面是否在前台
     *
     * @param context 上下文
     * @param name    页面名称，完整名称，即包含包路径
     * @return 该页面是否在前台
     */
    public static boolean isActivityForeground(Context context, String name) {
        // The name must match the top activity's fully qualified class name exactly; the same
        // getRunningTasks limits as in getTopActivityName apply.
        if (context == null || TextUtils.isEmpty(name)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTask = am.getRunningTasks(1);
        if (runningTask != null && runningTask.size() > 0) {
            ComponentName componentName = runningTask.get(0).topActivity;
            if (name.equals(componentName.getClassName())) {
                LogUtils.logDebug("isForeground", componentName.getClassName());
                return true;
            }
        }
        return false;
    }

    /**
     * 设置状态栏透明，顶部 StatusBar区域颜色跟随Activity的背景
     *
     * @param activity       Activity
     * @param showNavigation 是否显示底部栏
     */
    public static void setStatusBarTransparentCompat(Activity activity,
                                                     boolean showNavigation) {
        if (activity == null) {
            return;
        }
        // Only from API 23, because SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which turns status bar icons
        // dark for light backgrounds, starts there; older devices are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (showNavigation) {
                option |= getSystemUiFlags();
            }
            window.getDecorView().setSystemUiVisibility(option);
        }
    }


    /**
     * 根据Uri获取Bitmap
     *
     * @param context Context
     * @param uri     Uri
     * @return Bitmap
     */
    public static Bitmap getVideoFrame(Context context, Uri uri) {
        // getFrameAtTime(-1) lets the retriever choose a representative frame; any runtime failure
        // yields null, and the retriever is released in every case, with release errors ignored.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            // 取得视频的代表帧
            return retriever.getFrameAtTime(-1);
        } catch (RuntimeException ex) {
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ignored) {
            }
        }
        return null;
    }

    /**
     * 创建圆角矩形渐变背景
     *
     * @param orientation 方向
     * @param color       渐变颜色
     * @param radius      圆角半角
     * @return 圆角背景
     */
    public static GradientDrawable createGradientDrawable(GradientDrawable.Orientation orientation,
                                                          int[] color,
                                                          int radius) {
        // The radius is applied in pixels to all four corners; the color array sets the gradient
        // stops along the given orientation.
        GradientDrawable gradientDrawable = new GradientDrawable(orientation, color);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    /**
     * 创建带边框的背景
     *
     * @param bgColor     背景颜色
     * @param strokeWidth 边框宽度
     * @param strokeColor 边框颜色
     * @param radius      圆角半角
     * @param isOval      是否为椭圆，否则为圆角矩形
     * @return 带边框的背景
     */
    public static GradientDrawable createStrokedDrawable(int bgColor, int strokeWidth,
                                                         int strokeColor, int radius,
                                                         boolean isOval) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(bgColor);
        gd.setStroke(strokeWidth, strokeColor);
        // The corner radius only applies to rectangles; for an oval it is ignored.
        if (isOval) {
            gd.setShape(GradientDrawable.OVAL);
        }
        else {
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(radius);
        }
        return gd;
    }

    /**
     * 判断是否同一天
     *
     * @param timeMillis1 时间戳1
     * @param timeMillis2 时间戳2
     * @return 是否同一天
     */
    public static boolean isSameDay(long timeMillis1, long timeMillis2) {
        // Both instants are read in the default time zone and compared by year and day of year.
        // Example: 23:59 and 00:01 on consecutive days share a year but not a day, so false.
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(new Date(timeMillis1));
        cal2.setTime(new Date(timeMillis2));

        int sign1 = cal1.get(Calendar.YEAR);
        int sign2 = cal2.get(Calendar.YEAR);
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);
        return (sign1 == sign2 && day1 == day2);
    }

    public static int daysSinceMillis(long millis) {
        // Despite the name, the result is daysSince's count of whole years.
        return daysSince(new Date(millis));
    }

    /**
     * 计算从指定日期到当前网络时间经过的整年数
     */
    public static int daysSince(Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(NetworkTime.getTimeMillis()));
        // A date later than the network time gives 0 rather than a negative count.
        if (calendar.getTimeInMillis() - date.getTime() < 0) {
            return 0;
        }
        int currentYear = calendar.get(Calendar.YEAR);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int currentMonth = calendar.get(Calendar.MONTH);
        calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The raw year difference is reduced by one when the anniversary has not been reached yet.
        // Example: an August date ten years before a current March date gives 10, then 9, since
        // March precedes August. MONTH is 0-based on both sides, so the comparison stays
        // consistent.
        int minusResult = currentYear - year;
        if (currentMonth < month || (currentMonth == month && currentDay < day)) {
            minusResult--;
        }

        return Math.max(minusResult, 0);
    }

    /**
     * 获取从今天起连续若干天的日期标签（含今天）
     *
     * @param days 天数
     * @return 标签形如（月.日）
     */
    public static String[] getRecentDateLabels(int days) {
        // The labels run forward from today; a negative count throws NegativeArraySizeException,
        // and zero gives an empty array.
        String[] labels = new String[days];
        Calendar today = Calendar.getInstance();
        for (int i = 0; i < labels.length; i++) {
            // Calendar.MONTH is 0-based, hence +1; there is no zero padding, so the fifth of March
            // becomes "3.5".
            labels[i] = (today.get(Calendar.MONTH) + 1) + "." + today.get(Calendar.DAY_OF_MONTH);
            today.add(Calendar.DAY_OF_MONTH, 1);
        }
        return labels;
    }

    /**
     * 根据比例设置view大小
     */
    public static void setViewSizeByRatio(Context context, View view, int radioWidth,
                                          int radioHeight) {
        ViewGroup.LayoutParams param = view.getLayoutParams();
        // Sizes follow a 360-unit design width. Example: a 1080 px screen with radioWidth 180 and
        // radioHeight 90 gives 540 x 270. radioWidth 0 makes both sizes 0, since the NaN or
        // infinite product casts to 0. The view must already have layout params.
        param.width = (int) (DisplayUtils.getScreenWidth(context) * 1.0f / 360 * radioWidth);
        param.height = (int) (1.0f * radioHeight / radioWidth * param.width);
        view.setLayoutParams(param);
    }

    /**
     * Activity选择图片
     *
     * @param activity    activity
     * @param requestCode 标志码
     */
    public static void pickImage(Activity activity, int requestCode) {
        try {
            // Any failure to start the picker is only printed; on success the chosen image returns
            // to onActivityResult with this requestCode.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fragment选择图片
     *
     * @param fragment    fragment
     * @param requestCode 标志码
     */
    public static void pickImageFromFragment(Fragment fragment, int requestCode) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据 URI 获取位置
     */
    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{MediaStore.Images.Media.DATA};
            // A query exception is not caught here; the cursor is always closed in finally.
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // When there is no row or no DATA column, the Uri's own path is returned as a fallback.
        return uri.getPath();
    }
}

/*
 * Runs the launch splash ad for placement 534 inside the host activity. load inflates the splash
 * from a ViewStub and, when the network is up, starts a countdown that closes the splash after two
 * ticks; offline it hides the view and sends message 36867 at once. reset, run after load by
 * BaseAd.Builder, registers the listener, may close early on the ad config's time check, sizes the
 * image area from the screen width and asks AdManager to show the ad. Once the ad loads, the
 * countdown stops and a blurred copy of the ad image is placed behind it, no earlier than one
 * second after construction.
 */
package com.cydelor.ad.display;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.ViewStubCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.ad.AdConfigManager;
import com.cydelor.ad.AdManager;
import com.cydelor.ad.AdUtil;
import com.cydelor.ad.nativead.NativeViewBinder;
import com.cydelor.ad.util.AdLog;
import com.cydelor.advanceditor.editbase.util.NetworkUtils;
import com.cydelor.common.utils.ResourceUtils;
import com.cydelor.justshot.R;
import com.cydelor.thread.ThreadPoolManager;

import java.util.Timer;
import java.util.TimerTask;

/** 封装广告逻辑 */
public class SplashAd extends BaseAd {

    /**
     * Cover over the ad that is hidden once the blurred background is set or cannot be made.
     */
    private RelativeLayout skinLayout;

    private ViewStubCompat adStub;
    private View adView;
    private ConstraintLayout adLayout;

    private ImageView logoIcon;
    private TextView skipButton;

    /**
     * Created lazily by startCountdown and set to null by stopCountdown, so a stopped countdown
     * can be started again with a new timer.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;

    /**
     * Seconds left, decremented on the handler's thread once per timer tick; reaching 0 closes the
     * splash, so the default 2 closes it about two seconds after load unless the ad loads first.
     */
    private int countdown = 2; // default 2s
    /**
     * Set only by closeAd. close and onDestroy check it so they do not run closeAd a second time,
     * and showBlurBackground checks it so views are not revealed after the splash ended.
     */
    private boolean finished = false;

    public SplashAd(Activity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void reset() {
        // Registration happens before the time check, so the listener is in place even when the
        // splash closes right away; closeAd then clears it.
        if (AdManager.getInstance()
                .hasAd(
                        534)) {
            AdManager.getInstance()
                    .setAdListener(
                            534,
                            adListener);
        }
        // With no ad config the time check is skipped and the ad is shown.
        if (AdConfigManager.getInstance().getAdConfig() != null) {
            if (!AdConfigManager.getInstance().getAdConfig().isTimeSatisfied(activity.getApplicationContext(), 534)) {
                AdLog.debug("Splash Ad time Not Satisfied");
                closeAd();
                return;
            }
        }
        // 处理View宽高
        int screenWidth = this.activity.getWindowManager().getDefaultDisplay().getWidth();
        // The image is sized to 19/36 of the screen width and its container to that plus twice the
        // padding; for a 1080 px wide screen the image is 570 px high and the container 570 + 2 ×
        // padding.
        View nativeImageContainer = adLayout.findViewById(R.id.rl_ad_img);
        ViewGroup.LayoutParams containerLayoutParams = nativeImageContainer.getLayoutParams();
        int padding = ResourceUtils.dp2px(activity, 4.5f);
        containerLayoutParams.height = (int) (screenWidth * 19f / 36f) + 2 * padding;

        View nativeImage = adLayout.findViewById(R.id.fl_native_img);
        ViewGroup.LayoutParams layoutParams = nativeImage.getLayoutParams();
        layoutParams.height = (int) (screenWidth * 19f / 36f);

        // 广告真正显示
        NativeViewBinder nativeAdForSplash =
                new NativeViewBinder.Builder(adLayout)
                        .titleId(R.id.tv_ad_title)
                        .iconId(R.id.iv_ad_icon)
                        .mediaId(R.id.fl_native_img)
                        .descId(R.id.tv_ad_desc)
                        .buttonId(R.id.tv_ad_button)
                        .adChoicesId(R.id.fb_adchoicesrootview)
                        .build();
        AdManager.getInstance()
                .showAd(
                        534, nativeAdForSplash, new AdUtil.NativeAdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The handler is told through message 36865 that the ad loaded, before the
                        // icon and blur steps below.
                        handler.sendEmptyMessage(36865);
                        final ImageView icon =
                                (ImageView) adLayout.findViewById(R.id.iv_ad_icon);
                        Runnable iconRunnable =
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (icon.getDrawable() == null) {
                                            adLayout.findViewById(R.id.iv_ad_icon_2).
                                                    setVisibility(View.VISIBLE);
                                        } else {
                                            adLayout.findViewById(R.id.iv_ad_icon_2)
                                                    .setVisibility(View.INVISIBLE);
                                        }
                                    }
                                };
                        adLayout.postDelayed(iconRunnable, 1000); // 一秒之後不論圖片載入完成與否

                        // Stopping the countdown means the timer no longer closes the splash; from
                        // here it ends through skip, close or onDestroy.
                        stopCountdown();
                        // The blur waits until one second after construction: an ad loaded after
                        // 400 ms gets it 600 ms later, one loaded after 1500 ms gets it now.
                        long elapseTime = System.currentTimeMillis() - createTime;
                        if (elapseTime >= 1000) {
                            showBlurBackground();
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showBlurBackground();
                                }
                            }, 1000 - elapseTime);
                        }
                    }

                    @Override
                    public void onAdClicked() {}
                });
    }


    @SuppressLint("RestrictedApi")
    @Override
    public void load() {
        adStub =
                (ViewStubCompat)
                        activity.findViewById(
                                R.id.vsc_home_page_ads_launch_view);

        // The layout resource must be set before inflate, which replaces the stub in the
        // hierarchy, so the stub can be inflated only once.
        adStub.setLayoutResource(R.layout.layout_start_up);

        adView = adStub.inflate();
        // The empty listener consumes taps on the splash so they do not fall through to the views
        // beneath it.
        adView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

        // All views are looked up before the network check, so reset can use them even when the
        // offline branch hid the splash.
        adLayout = adView.findViewById(R.id.cl_ad_layout);
        skinLayout = adView.findViewById(R.id.rl_ad_skin);
        logoIcon = adView.findViewById(R.id.ad_logo_icon);
        skipButton = adView.findViewById(R.id.tv_ad_skip);

        View.OnClickListener skipClickListener =
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        closeAd();
                    }
                };
        skipButton.setOnClickListener(skipClickListener);

        if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            adView.setVisibility(View.VISIBLE);
            startCountdown();
            reportNetworkStatus(true);
        }
        else{
            adView.setVisibility(View.GONE);
            reportNetworkStatus(false);
            // Offline, no countdown runs and finished stays false; the handler gets the same 36867
            // message that closeAd sends after finishing.
            handler.sendEmptyMessage(36867);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void close() {
        super.close();
        if (!finished) {
            closeAd();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // closeAd runs only while the splash is not finished, so its handler messages and
        // onAdClosed are sent once.
        if (!finished) {
            closeAd();
        }
    }

    private void showBlurBackground() {
        // Skips all work once the activity is finishing, as this can run from a delayed post.
        if (activity.isFinishing()) return;

        if (!finished) {
            logoIcon.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.VISIBLE);
        }
        // Blurring is done only on API 18 (JELLY_BEAN_MR2) and above; older versions just hide the
        // cover with no blurred background.
        if (Build.VERSION_CODES.JELLY_BEAN_MR2 <= Build.VERSION.SDK_INT) {
            if (!finished) {
                final FrameLayout nativeImage =
                        (FrameLayout) adLayout.findViewById(R.id.fl_native_img);
                // The drawing cache is built on the UI thread; only its bitmap is handed to the
                // pool thread.
                nativeImage.setDrawingCacheEnabled(true);
                nativeImage.buildDrawingCache(true);
                final Bitmap drawingCache = nativeImage.getDrawingCache();
                ThreadPoolManager.getInstance()
                        .execute(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Without a cache there is nothing to blur, so only the
                                        // cover is hidden.
                                        if (drawingCache == null) {
                                            Log.d(
                                                    "MainPageNativeFlashAdCo",
                                                    "-----drawingCache-- null");
                                            if (activity != null && ! activity.isFinishing()) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        skinLayout.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                            return;
                                        }
                                        // The cache bitmap belongs to the view and is released
                                        // once the cache is disabled on the UI thread after the
                                        // copy, so a copy is blurred instead.
                                        final Bitmap bitmap = Bitmap.createBitmap(drawingCache);
                                        // Disabling the cache is posted to the UI thread, where
                                        // view state must change, and happens after the copy
                                        // above.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                nativeImage.setDrawingCacheEnabled(false);
                                            }
                                        });
                                        if (bitmap != null) {
                                            final ImageView blurView =
                                                    (ImageView)
                                                            adLayout.findViewById(
                                                                    R.id
                                                                            .iv_ad_blur_bg);
                                            // BlurUtils runs RenderScript on this pool thread and
                                            // returns a bitmap scaled to 0.4 of the input, for
                                            // example 432 × 228 from 1080 × 570.
                                            final Bitmap blurBitmap =
                                                    BlurUtils.blurBitmap(activity, bitmap);
                                            // The result is posted only while the activity is
                                            // alive, so views of a finishing activity are not
                                            // touched.
                                            if (activity != null &&  !activity.isFinishing()){
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        blurView.setImageBitmap(blurBitmap);
                                                        skinLayout.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        } else {
                                            Log.d("MainPageNativeFlashAdCo", "-----bitmap-- null");
                                            if (activity != null && !activity.isFinishing()){
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        skinLayout.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
            }
        } else {
            skinLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses an existing timer and task; the first tick fires after one second and then every
     * second. The timer thread only posts to the handler, so countdown and closeAd run on the
     * handler's thread.
     */
    private void startCountdown() {
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        if (countdownTask == null) {
            countdownTask =
                    new TimerTask() {
                        @Override
                        public void run() {
                            final TimerTask task = this;
                            handler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // A run posted before stopCountdown can still arrive
                                            // afterwards; stopCountdown nulls countdownTask and a
                                            // restart creates a new task, so such stale runs
                                            // return here.
                                            if (countdownTask != task) return;
                                            // With the default 2, the first tick leaves 1 and the
                                            // second reaches 0 and closes the splash.
                                            countdown--;
                                            if (countdown == 0) {
                                                AdLog.debug("cut down time: " + countdown);
                                                closeAd();
                                            }
                                        }
                                    });
                        }
                    };
        }
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /**
     * The timer is stopped first so no pending tick closes again; message 36866 is sent before
     * finished is set and 36867 after, the listener is cleared only when AdManager holds an ad for
     * the placement, and AdUtil.onAdClosed is reported on every call.
     */
    private void closeAd() {
        stopCountdown();
        adView.setVisibility(View.GONE);
        handler.sendEmptyMessage(36866);
        finished = true;
        handler.sendEmptyMessage(36867);
        if (AdManager.getInstance()
                .hasAd(534)) {
            AdManager.getInstance()
                    .setAdListener(
                            534,
                            null);
        }

        AdUtil.onAdClosed(534);
    }

    /**
     * Reports finished, which only closeAd sets, rather than BaseAd's closed flag.
     */
    @Override
    public boolean isClosed() {
        return finished;
    }

}

/*
 * Shows short-lived custom toasts that play a Lottie animation, one at a time, through a single
 * shared instance. Each show method returns at once if a toast is already held. Otherwise it
 * builds a toast, inflates the layout, sets up the animation, shows the toast and posts
 * ToastRefresher on the main-thread handler. The refresher re-shows the same toast every 1900 ms
 * to keep it on screen. reset runs at animation end or after five refreshes; it cancels the toast,
 * clears the count and removes pending refreshes so a new toast can be shown.
 */
package com.cydelor.challenge.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.cydelor.challenge.R;
import com.cydelor.common.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Locale;

public class LottieToastManager {
    /**
     * Interval between re-shows in milliseconds, and also the delay before the first refresh after
     * a show.
     */
    private static final long AUTO_HIDE_DELAY = 1900;
    private static final String TAG = "LottieToast";

    /**
     * Re-posts itself on every run, so one instance drives the whole refresh cycle. With a show at
     * time 0, refreshes run at 1900, 3800, 5700, 7600 and 9500 ms. On the fifth, reset cancels the
     * toast and removes the repost made just before it.
     */
    static class ToastRefresher implements Runnable {

        @Override
        public void run() {
            final LottieToastManager manager = LottieToastManager.getInstance();
            // A null toast means reset has already run, so the cycle ends without reposting.
            if (manager.toast != null) {
                manager.refreshCount++;
                LogUtils.logDebug(TAG, "refresh toast show, count = " + manager.refreshCount);
                manager.toast.show();
                manager.handler.postDelayed(this, AUTO_HIDE_DELAY);
                if (manager.refreshCount >= 5) {
                    manager.reset();
                }
            }
        }
    }

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile LottieToastManager instance;

    /**
     * Bound to the main looper, so refreshes run on the UI thread whichever thread posted them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ToastRefresher refresher = new ToastRefresher();
    private Toast toast;
    private int refreshCount;

    private LottieToastManager() {
    }

    public static LottieToastManager getInstance() {
        if (instance == null) {
            synchronized (LottieToastManager.class) {
                if (instance == null) {
                    instance = new LottieToastManager();
                }
            }
        }
        return instance;
    }

    public void reset() {
        LogUtils.logDebug(TAG, "resetToast");
        // 清除逻辑
        refreshCount = 0;
        // Removing the shared refresher stops the repost cycle, since that one object is what gets
        // posted each time.
        handler.removeCallbacks(refresher);
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public void showLottieEffect(Context context, String json, String imageFolder) {
        // A request made while a toast is held is dropped, not queued.
        if (toast != null) {
            return;
        }
        // The toast uses the application context, while the layout below is inflated with the
        // caller's context.
        toast = createToast(context.getApplicationContext());
        View contentView = View.inflate(context, R.layout.sc_layout_gift_effect, null);
        LottieAnimationView lottieAnimationView = contentView.findViewById(R.id.view_lottie_gift);
        lottieAnimationView.setAnimation(json);
        lottieAnimationView.setImageAssetsFolder(imageFolder);

        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Animation end clears the toast even before five refreshes, so the toast lasts
                // until the animation ends or the refresh limit is reached, whichever comes first.
                reset();
                super.onAnimationEnd(animation);
            }
        });

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(contentView);
        lottieAnimationView.playAnimation();
        toast.show();
        // Starts the refresh cycle; the toast field stays set until reset runs.
        handler.postDelayed(refresher, AUTO_HIDE_DELAY);
    }

    public void showCoinsGet(Context context, String coinsStr) {
        if (toast != null) {
            return;
        }
        toast = createToast(context);
        View contentView = View.inflate(context, R.layout.sc_layout_gold_coin_toast, null);
        TextView coinsView = contentView.findViewById(R.id.tv_toast_gold_count);
        LottieAnimationView lottieAnimationView = contentView.findViewById(R.id.iv_toast_gold_jump);
        coinsView.setText(coinsStr);
        lottieAnimationView.setAnimation("lottie/coinsGet/data.json");
        lottieAnimationView.setImageAssetsFolder("lottie/coinsGet/images");

        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.logDebug(TAG, "onAnimationEnd: CoinsAdd");
                reset();
                super.onAnimationEnd(animation);
            }
        });

        // Centered on screen with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(contentView);
        lottieAnimationView.playAnimation();
        toast.show();
        handler.postDelayed(refresher, AUTO_HIDE_DELAY);
    }

    public void showCoinsSpend(Context context, int offsetX, int offsetY) {
        if (toast != null) {
            return;
        }
        toast = createToast(context);
        View contentView = View.inflate(context, R.layout.sc_layout_gold_coin_toast, null);
        TextView coinsView = contentView.findViewById(R.id.tv_toast_gold_count);
        LottieAnimationView lottieAnimationView = contentView.findViewById(R.id.iv_toast_gold_jump);
        // The amount text is hidden, so only the spend animation shows.
        coinsView.setVisibility(View.GONE);
        lottieAnimationView.setAnimation("lottie/coinsSpend/data.json");
        lottieAnimationView.setImageAssetsFolder("lottie/coinsSpend/images");

        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                reset();
                super.onAnimationEnd(animation);
            }
        });

        boolean isRTL = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isRTL = androidx.core.text.TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        }
        // In right-to-left locales the offsets count from the top-right corner, otherwise from the
        // top-left.
        int gravity = isRTL ? Gravity.TOP| Gravity.END : Gravity.TOP | Gravity.START;
        toast.setGravity(gravity, offsetX, offsetY);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(contentView);
        lottieAnimationView.playAnimation();
        toast.show();
        handler.postDelayed(refresher, AUTO_HIDE_DELAY);
    }

    public void showGiftEffect(Context context, String ZipPath, String imgFolderPath) {
        if (toast != null) {
            return;
        }
        toast = createToast(context);
        View contentView = View.inflate(context, R.layout.sc_layout_gift_effect, null);
        LottieAnimationView lottieAnimationView = contentView.findViewById(R.id.view_lottie_gift);
        File zipFile = new File(ZipPath);
        File imgFile = new File(imgFolderPath);
        FileInputStream fis = null;
        // If the file is missing or cannot be opened, no composition is set and the toast still
        // shows with the view as inflated.
        if (zipFile.exists()) {
            try {
                fis = new FileInputStream(zipFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (fis != null) {
            if (imgFile.exists()) {
                String path = imgFile.getAbsolutePath();
                // Each image asset is decoded from the folder path plus the asset's file name,
                // with the decode density set to the display's densityDpi.
                lottieAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                    @Override
                    public Bitmap fetchBitmap(LottieImageAsset asset) {
                        final BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inScaled = true;
                        opts.inDensity = context.getResources().getDisplayMetrics().densityDpi;
                        return BitmapFactory.decodeFile(path + File.separator + asset.getFileName(), opts);
                    }
                });
            }
            // The composition is applied in the load callback, and only when it is non-null.
            LottieComposition.Factory.fromInputStream(fis, new OnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(LottieComposition composition) {
                 if (composition != null) {
                     lottieAnimationView.setComposition(composition);
                 }
                }
            });
        }

        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                reset();
                super.onAnimationEnd(animation);
            }
        });

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(contentView);
        lottieAnimationView.playAnimation();
        toast.show();
        handler.postDelayed(refresher, AUTO_HIDE_DELAY);
    }

    private Toast createToast(Context context) {
        Toast toast = new Toast(context);
        // Every toast built here gets its handler replaced at any SDK level, unlike
        // ToastCompat.showToast, which does so only on API 24 and 25.
        ToastCompat.fixToastHandler(toast);
        return toast;
    }
}

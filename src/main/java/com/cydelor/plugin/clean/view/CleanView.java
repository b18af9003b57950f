/*
 * Shows a cleaning animation: a Lottie animation whose image assets are replaced with app icons,
 * plus a percentage counter that counts down while it plays. Construction inflates the layout,
 * binds the views, installs an image delegate and fills imageCache with icon bitmaps keyed
 * image_0, image_1 and so on. The delegate serves those keys scaled, and decodes every other asset
 * from the asset folder. startProgressAnimation runs the counter on its own ValueAnimator while
 * the Lottie view plays, and the Lottie end or cancel event reports completion once through
 * OnFinishListener. After a cancel, the icon bitmaps are reloaded for the next run.
 */
package com.cydelor.plugin.clean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieImageAsset;
import com.cydelor.plugin.R;
import com.cydelor.plugin.clean.memory.AppIconLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class CleanView extends FrameLayout {

    private LottieAnimationView animationView;
    private TextView percentText;
    private LinearLayout percentLayout;
    private OnFinishListener listener;
    ValueAnimator animator;
    /**
     * True from the start of a run until the Lottie end or cancel callback has reported it, so
     * onFinish fires at most once per run.
     */
    private boolean listenerPending;
    /**
     * Icon bitmaps keyed by Lottie image asset id; read by the asset delegate and rebuilt by
     * loadImages.
     */
    private HashMap<String, Bitmap> imageCache = new HashMap<>();
    /**
     * Kept so the next run can remove it before adding a new one, which leaves one Lottie listener
     * attached.
     */
    private AnimatorListenerAdapter lottieListener;

    public CleanView(Context context) {
        this(context, null);
    }

    public CleanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_clean_view, this);
        bindViews();
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the cache, then turns each icon into a bitmap, reusing a BitmapDrawable's own bitmap
     * and otherwise drawing the drawable into a new one. The key image_i must match an asset id in
     * the Lottie file for the delegate to find it. Passing null to updateBitmap takes out the
     * bitmap Lottie holds for that id and returns it for recycling.
     */
    private void loadImages() {
        imageCache.clear();
        List<Drawable> iconList = AppIconLoader.loadAppIcons(getContext().getApplicationContext(), 4);
        for (int i = 0; i < iconList.size(); i++) {
            Drawable drawable = iconList.get(i);
            Bitmap bitmap = drawable instanceof BitmapDrawable
                    ? ((BitmapDrawable) drawable).getBitmap()
                    : drawableToBitmap(drawable);
            imageCache.put("image_" + i, bitmap);

            // 回收 Lottie 默认资源
            Bitmap bm = animationView.updateBitmap("image_" + i, null);
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }
    }

    private void bindViews() {
        percentLayout = findViewById(R.id.layout_precent);
        percentText = findViewById(R.id.tv_precent);
        animationView = findViewById(R.id.animation_view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animationView.enableMergePathsForKitKatAndAbove(true);
        }
        animationView.setCacheComposition(true);

        // Lottie asks this for each image asset; a cached icon is scaled to the asset's size, and
        // an id with no icon is decoded from the folder and file name Lottie recorded.
        animationView.setImageAssetDelegate(new ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {
                Bitmap bitmap = imageCache.get(asset.getId());
                if (bitmap != null) {
                    return scaleBitmap(bitmap, asset);
                }
                return loadAssetBitmap(asset.getDirName(), asset.getFileName());
            }
        });

        // Runs last because animationView and its delegate must already be set when updateBitmap
        // is called.
        loadImages();
    }

    /**
     * Treats half the asset width as dp and converts it to pixels; the integer division truncates
     * first, so 75 becomes 37 dp.
     */
    private int scaleToHalfDp(int width) {
        return dpToPx(getContext(), width / 2);
    }

    /**
     * Always returns a square, whatever the source's aspect ratio. Example at density 2.0 with
     * an asset width of 200: 200 / 2 = 100 dp, then 200 px, then 200 * 0.6 = 120, so 120x120. An odd
     * value is truncated first, so 201 gives the same result. If the width is 0 or 1, the size is
     * 0, and createScaledBitmap throws IllegalArgumentException.
     */
    private Bitmap scaleBitmap(Bitmap origin, LottieImageAsset lottieImageAsset) {
        int width = scaleToHalfDp(lottieImageAsset.getWidth());
        int finalWidth = (int) (width * 0.6);
        return Bitmap.createScaledBitmap(origin, finalWidth, finalWidth, false);
    }

    /**
     * Starts three things together: a 3.3-second counter from fromPercent toward toPercent, a
     * grow-in of the percent badge, and the Lottie animation. The two animations end
     * independently: the badge shrinks out when the counter ends, and completion is reported when
     * Lottie ends or is cancelled.
     */
    public void startProgressAnimation(int fromPercent, int toPercent) {
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(3300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Linear interpolation cast to int, truncating toward zero: from 80 to 20 at
                // fraction 0.5 gives 80 - 0.5 * 60 = 50, and at fraction 1 exactly 20.
                int percent = (int) (fromPercent - animator.getAnimatedFraction() * (fromPercent - toPercent));
                percentText.setText(String.valueOf(percent));
                // On each frame the badge's alpha follows the Lottie view's current scale value.
                percentLayout.setAlpha(animationView.getScale());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                percentLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animateOut();
            }
        });
        animator.start();
        animateIn();

        if (lottieListener != null) {
            animationView.removeAnimatorListener(lottieListener);
        }
        lottieListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listenerPending) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                    listenerPending = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled run counts as finished for the listener too.
                if (listenerPending) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                    listenerPending = false;
                }
                // 重新加载替换图片
                loadImages();
            }
        };
        animationView.addAnimatorListener(lottieListener);
        animationView.playAnimation();
        // Arms the one-shot completion report for this run.
        listenerPending = true;
    }

    /**
     * Scale is set to 0 first so the badge stays invisible through the 200 ms start delay, then
     * grows to full size over 500 ms with deceleration. The counter's start callback has already
     * made it visible.
     */
    private void animateIn() {
        percentLayout.setScaleX(0);
        percentLayout.setScaleY(0);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(percentLayout, "scaleX", 0, 1);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(percentLayout, "scaleY", 0, 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(animator1).with(animator2);
        animatorSet.setStartDelay(200);
        animatorSet.start();
    }

    /**
     * Shrinks the badge to zero over 500 ms, then sets it GONE so it takes no layout space until
     * the next run shows it again.
     */
    private void animateOut() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(percentLayout, "scaleX", 1, 0);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(percentLayout, "scaleY", 1, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                percentLayout.setVisibility(GONE);
            }
        });
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(animator1).with(animator2);
        animatorSet.start();
    }

    /**
     * Decodes assets that have no cached icon. Folder and file name are joined with no separator,
     * so the folder must end with one. An empty or null folder throws IllegalStateException, which
     * is not an IOException and so leaves the method. A failure to open returns null, and the
     * stream is closed after decoding whether or not a bitmap came out.
     */
    private Bitmap loadAssetBitmap(String imageAssetsFolder, String filename) {
        Bitmap bitmap = null;
        InputStream is;
        try {
            if (TextUtils.isEmpty(imageAssetsFolder)) {
                throw new IllegalStateException("You must set an images folder before loading an image. Set it with LottieComposition#setImagesFolder or LottieDrawable#setImagesFolder");
            }
            is = getContext().getAssets().open(imageAssetsFolder + filename);
        } catch (IOException e) {
            Log.w("LOTTIE", "Unable to open asset.", e);
            return bitmap;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = true;
        // Marks the source as 160 dpi with scaling enabled.
        opts.inDensity = 160;

        bitmap = BitmapFactory.decodeStream(is, null, opts);
        try {
            is.close();
        } catch (IOException e) {
            Log.w("LOTTIE", "Unable to close asset.", e);
        }
        return bitmap;
    }

    /**
     * Renders at the drawable's intrinsic size into an ARGB_8888 bitmap. A drawable that reports
     * -1 for width or height, as one with no intrinsic size does, makes createBitmap throw
     * IllegalArgumentException.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Adds 0.5 before truncating, so positive values round to nearest: 37 dp at density 2.75 is
     * 101.75, giving 102.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnFinishListener {
        void onFinish();
    }

}

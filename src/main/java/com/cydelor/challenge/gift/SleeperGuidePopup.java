/*
 * Shows a guide bubble: an inflated layout holding a text bubble and a triangle pointer, both
 * painted with the same left-to-right gradient. The constructor sizes and styles the text, then
 * registers a one-time layout listener that, once measured sizes exist, moves the triangle under
 * the horizontal center of the anchor view. It then sets the content and animation and posts a
 * 4000 ms task on the guide view that closes the popup. The task closes it only while a usable
 * context remains. Both dismiss and the dismiss listener remove the pending task, so it cannot run
 * after the popup is gone.
 */
package com.cydelor.challenge.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.cydelor.challenge.R;
import com.cydelor.challenge.util.ActivityUtils;
import com.cydelor.challenge.widget.ChatPopupWindow;
import com.cydelor.challenge.widget.TriangleView;
import com.cydelor.common.utils.DisplayUtils;

import java.util.Locale;

public class SleeperGuidePopup extends ChatPopupWindow {

    private TriangleView triangle;
    private final TextView guideText;
    private final View guideView;

    private String giftName;
    private DismissRunnable dismissTask;
    private int triangleOffset;

    public SleeperGuidePopup(Context context) {
        super(context);
        guideView = View.inflate(context, R.layout.sc_layout_sleeper_guide, null);
        triangle = guideView.findViewById(R.id.view_triangle);
        guideText = guideView.findViewById(R.id.tv_guide_stranger_gift);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) guideText.getLayoutParams();
        // The bubble takes 283/360 of the screen width; on a 1080 px screen that is 1080 * 283 /
        // 360 = 849 px, plus 16 dp of margin on each side.
        layoutParams.width = (int) (DisplayUtils.getScreenWidth(context) * 283.0 / 360.0);
        layoutParams.leftMargin = DisplayUtils.dpToPx(context, 16.0F);
        layoutParams.rightMargin = layoutParams.leftMargin;

        int padding = DisplayUtils.dpToPx(context, 16.0F);
        guideText.setLayoutParams(layoutParams);
        guideText.setPadding(padding, padding, padding, padding);

        // One color array feeds both drawables so the triangle matches the bubble; the triangle
        // gets a 0 corner radius and the bubble 8 dp.
        int[] colors = new int[]{
                ContextCompat.getColor(context, R.color.sc_color_bg_gradient_end),
                ContextCompat.getColor(context, R.color.sc_color_bg_gradient_start)};
        guideText.setBackgroundDrawable(ActivityUtils
                .createGradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors, DisplayUtils.dpToPx(context, 8.0F)));

        LinearLayout.LayoutParams triangleParams = (LinearLayout.LayoutParams) triangle.getLayoutParams();
        // With no gravity the triangle sits at the left edge, so the left margin set after layout
        // fully decides its horizontal position.
        triangleParams.gravity = Gravity.NO_GRAVITY;
        triangle.setLayoutParams(triangleParams);
        triangle.setTriangleDrawable(ActivityUtils
                .createGradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors, 0));

        // The listener is added before the view is shown; it fires on the first layout pass, when
        // the anchor, content and triangle have measured widths.
        ensureContentMeasured();
        setContentView(guideView);
        setAnimationStyle(R.style.ChatBubbleAnimSlideBottom);

        // Auto-dismiss the guide after a short delay
        dismissTask = new DismissRunnable();
        guideView.postDelayed(dismissTask, 4000);

        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the pending auto-dismiss however the popup was closed, so the task does
                // not run against a closed popup.
                guideView.removeCallbacks(dismissTask);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Clearing the field makes repeated dismiss calls, including the one from the auto-dismiss
        // task, skip the removal.
        if (dismissTask != null) {
            guideView.removeCallbacks(dismissTask);
            dismissTask = null;
        }
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;

        if (guideText != null) {
            // The gift name is the single argument of the localized format string; calling this
            // again replaces the text.
            guideText.setText(String.format(context.getString(R.string.sc_text_swipe_gift_sending_gifts), this.giftName));
        }
    }

    private void ensureContentMeasured() {
        triangle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removing itself makes the positioning run only once, so later layout passes
                    // keep the computed margin.
                    triangle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    triangle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                boolean isLayoutRtl = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // The direction comes from the default locale, not from the view's own layout
                    // direction, and stays left-to-right below API 17.
                    isLayoutRtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
                }

                // Point the triangle at the horizontal center of the anchor view
                if (anchorView != null) {
                    Rect anchor = new Rect();
                    anchorView.getGlobalVisibleRect(anchor);

                    if (isLayoutRtl) {
                        triangleOffset = anchor.right - anchorView.getMeasuredWidth() / 2;
                    } else {
                        // The anchor center is a screen x; subtracting the screen width minus the
                        // content width gives the content's left edge when it sits against the
                        // right screen edge. Example: anchor left 600, width 100, screen 1080,
                        // content 881 gives 650 - 199 = 451.
                        triangleOffset = anchor.left + anchorView.getMeasuredWidth() / 2
                                - (DisplayUtils.getScreenWidth(context) - getContentView().getMeasuredWidth());
                    }
                }

                ViewGroup.MarginLayoutParams triangleLayout = (ViewGroup.MarginLayoutParams) triangle.getLayoutParams();
                // Subtracting half the triangle width puts the triangle's center at the offset;
                // without an anchor the offset keeps its initial 0.
                triangleLayout.leftMargin = triangleOffset - triangle.getMeasuredWidth() / 2;

                triangle.setLayoutParams(triangleLayout);
            }
        });
    }

    /**
     * Runs on the guide view's message queue after the delay and closes the popup only when
     * initPopup reports a usable context.
     */
    class DismissRunnable implements Runnable {

        @Override
        public void run() {
            if (!initPopup()) {
                dismiss();
            }
        }
    }

    // Returns true when there is no context or the hosting activity can no longer be used
    private boolean initPopup() {
        if (context == null) {
            return true;
        }

        if (context instanceof Activity) {
            return ActivityUtils.isActivityDestroyed((Activity) context);
        } else {
            return false;
        }
    }
}

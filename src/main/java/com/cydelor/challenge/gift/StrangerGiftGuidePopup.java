/*
 * Shows a gift guide bubble: a text view sized from the screen width with a fixed aspect ratio and
 * a rounded gradient background, plus a triangle pointer. Before the content is set, a one-time
 * layout listener is registered that, after the first layout, reads the anchor view's on-screen
 * rectangle and places the triangle under its horizontal center. In a right-to-left locale the
 * triangle is placed with a right margin measured from the screen's right edge, otherwise with a
 * left margin.
 */
package com.cydelor.challenge.gift;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.cydelor.challenge.R;
import com.cydelor.challenge.widget.ChatPopupWindow;
import com.cydelor.common.utils.DisplayUtils;

import java.util.Locale;

public class StrangerGiftGuidePopup extends ChatPopupWindow {

    private View triangle;

    private int triangleOffset;

    public StrangerGiftGuidePopup(Context context) {
        super(context);

        View guideView = View.inflate(context, R.layout.sc_layout_stranger_gift_guide, null);
        triangle = guideView.findViewById(R.id.view_triangle);

        TextView guideText = guideView.findViewById(R.id.tv_guide_stranger_gift);
        ViewGroup.LayoutParams layoutParams = guideText.getLayoutParams();
        // The width is 224/360 of the screen and the height keeps a 224:48 ratio; on a 1080 px
        // screen that is 672 by 144 px.
        layoutParams.width = (int) (DisplayUtils.getScreenWidth(context) * 224.0 / 360.0);
        layoutParams.height = (int) (layoutParams.width * 48.0 / 224.0);
        guideText.setLayoutParams(layoutParams);

        guideText.setBackgroundDrawable(createBackground(context));

        // Registering before setContentView means the listener runs on the first layout pass, when
        // measured widths are known.
        ensureContentMeasured();
        setContentView(guideView);
        setAnimationStyle(R.style.ChatAnimScaleTopCenter);
    }

    private void ensureContentMeasured() {
        triangle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removing itself makes the positioning run once; later layouts keep the
                    // margin.
                    triangle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    triangle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                boolean isLayoutRtl = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // The direction comes from the default locale and stays left-to-right below
                    // API 17.
                    isLayoutRtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
                }

                // Point the triangle at the horizontal center of the anchor view
                if (anchorView != null) {
                    Rect anchor = new Rect();
                    anchorView.getGlobalVisibleRect(anchor);

                    if (isLayoutRtl) {
                        // Both branches give the anchor's horizontal center as a screen x; without
                        // an anchor the offset keeps its initial 0.
                        triangleOffset = anchor.right - anchorView.getMeasuredWidth() / 2;
                    } else {
                        triangleOffset = anchor.left + anchorView.getMeasuredWidth() / 2;
                    }
                }

                ViewGroup.MarginLayoutParams triangleLayout = (ViewGroup.MarginLayoutParams) triangle.getLayoutParams();

                if (isLayoutRtl) {
                    // The right margin is the screen width minus the triangle's right edge.
                    // Example: screen 1080, offset 300, triangle 20 wide gives 1080 - 310 = 770.
                    triangleLayout.rightMargin = DisplayUtils.getScreenWidth(getContentView().getContext())
                            - (triangleOffset + triangle.getMeasuredWidth() / 2);
                } else {
                    // The left margin puts the triangle's center on the offset; offset 300 and
                    // width 20 give 290.
                    triangleLayout.leftMargin = triangleOffset - triangle.getMeasuredWidth() / 2;
                }

                triangle.setLayoutParams(triangleLayout);
            }
        });
    }

    private GradientDrawable createBackground(Context context) {
        // Left-to-right gradient from the start to the end gift color, drawn as a rectangle with 8
        // dp corners.
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{ContextCompat.getColor(context, R.color.sc_gift_start_color),
                        ContextCompat.getColor(context, R.color.sc_gift_end_color)});
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(DisplayUtils.dpToPx(context, 8.0F));

        return background;
    }
}

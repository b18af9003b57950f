/*
 * Places a focusable wrap-content popup beside, above, below or to the left of an anchor view.
 * Each show method turns a placement and a gravity into offsets for showAsDropDown, also
 * accounting for right-to-left anchors. Before computing, it measures the content so its size is
 * known before the popup is first laid out. Every placement ends in the overridden showAsDropDown,
 * which adds the stored extra offsets, remembers the anchor and does nothing when the context's
 * activity is destroyed.
 */
package com.cydelor.challenge.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cydelor.challenge.util.ActivityUtils;

/**
 * gravity values of the show methods: 0 start/top, 1 center, 2 end/bottom.
 */
public class ChatPopupWindow extends PopupWindow {

    /**
     * Extra offsets added on every show; only yOffset has a setter, so xOffset stays 0.
     */
    private int xOffset;
    private int yOffset;

    protected Context context;
    protected View anchorView;

    /**
     * Constructor
     *
     * @param context Context
     */
    public ChatPopupWindow(Context context) {
        super(context);

        this.context = context;
        initPopup();
    }

    private void initPopup() {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setTouchable(true);
    }

    /**
     * 当前View是否布局是从右到左的
     *
     * @return 布局是从右到左返回true
     */
    private boolean isRtl(View view) {
        // getLayoutDirection exists only from API 17, so older devices are always treated as
        // left-to-right.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public void showVertically(View v) {
        showVertically(v, 1);
    }

    public void showAbove(View v) {
        showAbove(v, 1);
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        // The context is cast to Activity, so this popup has to be built with an Activity context
        // or this line throws ClassCastException.
        if (context == null || ActivityUtils.isActivityDestroyed((Activity) context)) {
            return;
        }
        anchorView = anchor;
        super.showAsDropDown(anchor, xOff + xOffset, yOff + yOffset);
    }

    public void showHorizontally(View v) {
        showHorizontally(v, 1);
    }

    public void showVertically(View v, int gravity) {
        ensureContentMeasured();

        // A drop-down starts at the anchor's bottom-left corner, so an x shift of the anchor's
        // width places the popup past its right edge.
        int xoff = v.getWidth(), yoff = 0;
        if (isRtl(v))
            xoff = 0;

        // Subtracting the anchor height lifts the popup's top to the anchor's top; gravity 1 lifts
        // it by half the height difference more, e.g. anchor 40 and content 100 give -40 - 30 =
        // -70, so the popup extends 30 px above and below the anchor.
        switch (gravity) {
            case 0:
                yoff = -v.getHeight();
                break;
            case 1:
                yoff = -v.getHeight() - (getContentView().getMeasuredHeight() - v.getHeight()) / 2;
                break;
            case 2:
                yoff = -v.getHeight() - (getContentView().getMeasuredHeight() - v.getHeight());
                break;
        }

        showAsDropDown(v, xoff, yoff);
    }

    public void showAbove(View v, int gravity) {
        ensureContentMeasured();

        // Lifting by content height plus anchor height puts the popup's bottom on the anchor's
        // top, e.g. content 100 and anchor 40 give yoff -140.
        int xoff = 0, yoff = -(getContentView().getMeasuredHeight() + v.getHeight());
        switch (gravity) {
            case 0:
                if (isRtl(v))
                    xoff = -getContentView().getMeasuredWidth();
                break;
            case 1:
                // Centering shifts left by half the width difference, e.g. content 100 over anchor
                // 60 gives xoff -20.
                if (!isRtl(v))
                    xoff = -(getContentView().getMeasuredWidth() - v.getWidth()) / 2;
                else
                    xoff = -(v.getWidth() + (getContentView().getMeasuredWidth() - v.getWidth()) / 2);
                break;
            case 2:
                if (!isRtl(v))
                    xoff = v.getWidth() - getContentView().getMeasuredWidth();
                else
                    xoff = -v.getWidth();
                break;
        }

        showAsDropDown(v, xoff, yoff);
    }

    public void showHorizontally(View v, int gravity) {
        ensureContentMeasured();

        // This centered value is kept for any gravity outside 0 to 2.
        int xoff = -(getContentView().getMeasuredWidth() - v.getWidth()) / 2;
        switch (gravity) {
            case 0:
                if (!isRtl(v))
                    xoff = 0;
                else
                    xoff = -getContentView().getMeasuredWidth();
                break;
            case 1:
                if (!isRtl(v))
                    xoff = -(getContentView().getMeasuredWidth() - v.getWidth()) / 2;
                else
                    xoff = -(v.getWidth() + (getContentView().getMeasuredWidth() - v.getWidth()) / 2);
                break;
            case 2:
                if (!isRtl(v))
                    xoff = v.getWidth() - getContentView().getMeasuredWidth();
                else
                    xoff = -v.getWidth();
                break;
        }

        // A y offset of 0 shows the popup directly below the anchor, aligned only horizontally.
        showAsDropDown(v, xoff, 0);
    }

    public void showToLeft(View v) {
        showToLeft(v, 1);
    }

    public void showToLeft(View v, int gravity) {
        ensureContentMeasured();

        // Shifting left by the content width puts the popup's right edge on the anchor's left
        // edge; an RTL anchor shifts by the anchor width as well.
        int xoff = -getContentView().getMeasuredWidth(), yoff = 0;

        if (isRtl(v))
            xoff -= v.getWidth();
        switch (gravity) {
            case 0:
                yoff = -v.getHeight();
                break;
            case 1:
                yoff = -v.getHeight() - (getContentView().getMeasuredHeight() - v.getHeight()) / 2;
                break;
            case 2:

                yoff = -v.getHeight() - (getContentView().getMeasuredHeight() - v.getHeight());
                break;
        }

        showAsDropDown(v, xoff, yoff);
    }

    private void ensureContentMeasured() {
        // Measures only while the content has no laid-out size; once it has been laid out, the
        // measured sizes from that layout are used instead.
        if (getContentView().getWidth() == 0 || getContentView().getHeight() == 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                getContentView().setLayoutParams(new ViewGroup.LayoutParams(getWidth(), getHeight()));

            getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
    }
}

/*
 * Wrap-content popup with a transparent background, focus and touch enabled, shown above or below
 * an anchor view with left, center or right alignment. showAbove and showBelow first measure the
 * content view so its size is known before it has been laid out. They then compute offsets from
 * the content and anchor sizes and pass them to the overridden showAsDropDown. That override
 * records the anchor and adds the extra offsets stored in the fields, of which only the y offset
 * has a setter.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BannerPopupWindow extends PopupWindow {

    protected Context context;
    protected View anchorView;
    private int xOffset;
    private int yOffset;

    public BannerPopupWindow(Context context) {
        super(context);
        this.context = context;

        initPopup();
    }

    private void initPopup() {
        int winWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        int winHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        setWidth(winWidth);
        setHeight(winHeight);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setTouchable(true);
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public void showAbove(View anchor) {
        showAbove(anchor, POPUP_ALIGN_CENTER);
    }

    public void showAbove(View anchor, int align) {
        measureContent();
        int xOffset = 0;
        // showAsDropDown places the popup under the anchor's bottom edge, so moving up by the
        // content height plus the anchor height puts the popup's bottom at the anchor's top;
        // content 100 tall over a 40 tall anchor gives -140.
        int yOffset = -(getContentView().getMeasuredHeight() + anchor.getHeight());
        if (align == POPUP_ALIGN_CENTER) {
            // Centering example: content 200 wide over an 80 wide anchor gives -(120)/2 = -60, so
            // the popup sticks out 60 px on each side. An align value other than the three
            // constants leaves xOffset at 0, which is left alignment.
            xOffset = -(getContentView().getMeasuredWidth() - anchor.getWidth()) / 2;
        } else if (align == POPUP_ALIGN_LEFT) {
            xOffset = 0;
        } else if (align == POPUP_ALIGN_RIGHT) {
            // Lines up the right edges: an 80 wide anchor and 200 wide content give -120.
            xOffset = anchor.getWidth() - getContentView().getMeasuredWidth();
        }
        showAsDropDown(anchor, xOffset, yOffset);
    }

    public void showBelow(View anchor) {
        showBelow(anchor, POPUP_ALIGN_CENTER);
    }

    public void showBelow(View anchor, int align) {
        measureContent();
        // Starts with the centered value, so in showBelow an unknown align value still centers; a
        // y offset of 0 keeps the popup directly under the anchor.
        int xOffset = -(getContentView().getMeasuredWidth() - anchor.getWidth()) / 2;
        if (align == POPUP_ALIGN_CENTER) {
            xOffset = -(getContentView().getMeasuredWidth() - anchor.getWidth()) / 2;
        } else if (align == POPUP_ALIGN_LEFT) {
            xOffset = 0;
        } else if (align == POPUP_ALIGN_RIGHT) {
            xOffset = anchor.getWidth() - getContentView().getMeasuredWidth();
        }

        showAsDropDown(anchor, xOffset, 0);
    }

    @Override
    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        this.anchorView = anchor;
        // Every placement, including direct calls to showAsDropDown, gets the stored offsets added
        // on top.
        super.showAsDropDown(anchor, xOffset + this.xOffset, yOffset + this.yOffset);
    }

    private void measureContent() {
        // Measures only while the content view has no laid-out size, which is the case before it
        // is first shown.
        if (getContentView().getWidth() == 0 || getContentView().getHeight() == 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Below KitKat the content view gets layout params built from the popup's
                // WRAP_CONTENT width and height before measuring.
                getContentView().setLayoutParams(
                        new ViewGroup.LayoutParams(getWidth(), getHeight()));
            }

            // UNSPECIFIED is passed as the whole spec, which equals a size-0 spec in unspecified
            // mode, so the content reports its desired size.
            getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
    }


    /**
     * Alignment codes read by showAbove and showBelow.
     */
    public static final int POPUP_ALIGN_LEFT = 0;
    public static final int POPUP_ALIGN_CENTER = 1;
    public static final int POPUP_ALIGN_RIGHT = 2;
}

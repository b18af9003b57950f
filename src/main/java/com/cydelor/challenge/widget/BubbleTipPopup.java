/*
 * Shows a tip bubble as a popup window whose inflated layout holds a text view and a small
 * triangle view that serves as the arrow. Callers configure it with chained calls (dismiss
 * listener, text resource, arrow offset) and then call showAligned or showBelow. Both show methods
 * place the popup under the anchor, raised by 16dp, and then post a runnable that sets the
 * triangle's margins from arrowOffset. showAligned also posts a second runnable that positions the
 * text from the anchor's width. When the default locale is right-to-left, the margins are also set
 * on the right side.
 */
package com.cydelor.challenge.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.DisplayUtils;

import java.util.Locale;

public class BubbleTipPopup extends PopupWindow {

    /**
     * Held only so the show methods can skip showing once the activity is finishing.
     */
    private Activity activity;
    private View contentView;
    private TextView infoText;
    private View triangleView;
    /**
     * Becomes the triangle's left margin in pixels. It is read inside the posted runnables, so it
     * must be set before that posted work runs.
     */
    int arrowOffset = 0;

    public BubbleTipPopup(Activity activity) {
        super(activity);
        initView(activity);
    }

    private void initView(Activity activity) {
        this.activity = activity;
        contentView = View.inflate(activity, R.layout.sc_layout_popup_custom, null);
        triangleView = contentView.findViewById(R.id.view_invite_triangle_top);
        infoText = contentView.findViewById(R.id.tv_popup_window_info);
        // Measures with no size limits so the content has a measured size before the window is
        // first shown.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        // A fully transparent background drawable, so only the layout's own drawing is visible
        // around the bubble.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Tapping anywhere inside the bubble dismisses it.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public BubbleTipPopup withDismissListener(OnDismissListener listener) {
        setOnDismissListener(listener);
        return this;
    }

    public BubbleTipPopup withInfoText(int id) {
        infoText.setText(id);
        return this;
    }

    /**
     * Only the offset is stored, and it takes effect at the next show.
     */
    public BubbleTipPopup setArrowOffset(int offset, int flag) {
        arrowOffset = offset;
        return this;
    }

    public BubbleTipPopup setPosition(int x, int y) {
        return this;
    }

    public void showAligned(final View anchor, int align) {
        // Only an align value of 1 shows anything; any other value returns without showing the
        // popup.
        if (align == 1) {
            if (activity != null && activity.isFinishing()) {
                return;
            }
            // Places the popup below the anchor, raised by 16dp so the bubble overlaps the
            // anchor's bottom by that amount.
            showAsDropDown(anchor, 0, -DisplayUtils.dp2px(contentView.getContext(), 16f));
            triangleView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so it runs after the popup is shown. The cast requires the triangle's
                    // parent to be a LinearLayout.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)triangleView.getLayoutParams();
                    layoutParams.leftMargin = arrowOffset;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                            // In right-to-left locales the right margin is the offset plus 16dp,
                            // and the left margin set above is kept.
                            layoutParams.rightMargin = arrowOffset + DisplayUtils.dp2px(contentView.getContext(), 16f);
                        }
                    }
                    triangleView.setLayoutParams(layoutParams);
                }
            });

            infoText.post(new Runnable() {
                @Override
                public void run() {
                    int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    infoText.measure(spec, spec);
                    int measuredWidth = infoText.getMeasuredWidth();
                    // Half the anchor's measured width minus 8dp, in pixels.
                    int anchorCenter = anchor.getMeasuredWidth() / 2 - DisplayUtils.dp2px(anchor.getContext(), 8f);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)infoText.getLayoutParams();

                    int screenWidth = DisplayUtils.getScreenWidth(contentView.getContext());
                    int delta = anchorCenter - measuredWidth;

                    // Example: an anchor 200px wide, with 8dp as 16px, gives anchorCenter 84. Text
                    // 100px wide gives delta -16, and because 100 is below the screen width the
                    // left margin becomes |84 - 50| = 34. The else branch runs only when delta is
                    // not positive and the text is at least as wide as the screen; it then uses
                    // 24dp on both sides.
                    if (delta > 0 || measuredWidth < screenWidth) {
                        layoutParams.leftMargin = Math.abs(anchorCenter - measuredWidth / 2);
                    } else {
                        if (measuredWidth >= screenWidth) {
                            layoutParams.leftMargin = DisplayUtils.dp2px(contentView.getContext(), 24f);
                            layoutParams.rightMargin = DisplayUtils.dp2px(contentView.getContext(), 24f);
                        }
                    }

                    //适配RTL布局
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                            // Right-to-left reuses the same value as a right margin, and the left
                            // margin from above is kept.
                            if (delta > 0 || measuredWidth < screenWidth) {
                                layoutParams.rightMargin = Math.abs(anchorCenter - measuredWidth / 2);
                            } else {
                                if (measuredWidth >= screenWidth) {
                                    layoutParams.leftMargin = DisplayUtils.dp2px(contentView.getContext(), 24f);
                                    layoutParams.rightMargin = DisplayUtils.dp2px(contentView.getContext(), 24f);
                                }
                            }
                        }
                    }
                    infoText.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Same finishing check and triangle placement as showAligned with align 1, but the text is not
     * repositioned.
     */
    public void showBelow(View anchorView) {
        if (activity != null  && activity.isFinishing()) {
            return;
        }
        showAsDropDown(anchorView, 0, -DisplayUtils.dp2px(contentView.getContext(), 16f));
        triangleView.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)triangleView.getLayoutParams();
                layoutParams.leftMargin = arrowOffset;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                        layoutParams.rightMargin = arrowOffset + DisplayUtils.dp2px(contentView.getContext(), 16f);
                    }
                }
                triangleView.setLayoutParams(layoutParams);
            }
        });
    }
}

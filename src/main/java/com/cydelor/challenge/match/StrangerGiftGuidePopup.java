/*
 * A guide bubble popup that inflates its layout and sizes the tip view in proportion to the screen
 * width. It gives the tip a rounded diagonal gradient background and plays a short vertical float
 * animation. The float starts once from the constructor and again on every showAsDropDown call,
 * each time after a 2-second delay.
 */
package com.cydelor.challenge.match;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.widget.BannerPopupWindow;
import com.cydelor.common.utils.ResourceUtils;

public class StrangerGiftGuidePopup extends BannerPopupWindow {

    private final View contentView;
    private Context context;

    public StrangerGiftGuidePopup(Context context) {
        super(context);
        this.context = context;
        setAnimationStyle(R.style.ChatAnimGamePopup);
        contentView = View.inflate(context, R.layout.sc_layout_square_bubble_guide, null);
        contentView.setClickable(true);
        TextView tipLayout = contentView.findViewById(R.id.tv_guide_stranger_gift);
        ViewGroup.LayoutParams lp;
        lp = tipLayout.getLayoutParams();
        // The width is 136/360 of the screen width and the height keeps a 136:48 ratio; a 1080px
        // screen gives 408px by 144px, with both values truncated to whole pixels.
        lp.width = (int) (ResourceUtils.getScreenWidth(context) * 136.0 / 360.0);
        lp.height = (int) (lp.width * 48.0 / 136.0);
        tipLayout.setLayoutParams(lp);
        tipLayout.setBackgroundDrawable(createBubbleBackground(context));
        setContentView(contentView);
        startFloatAnimation(this.context, contentView);
    }

    private void startFloatAnimation(Context context, View v) {
        float duration = 800;
        float prev400 = ResourceUtils.dp2px(context, -4f);
        float post400 = ResourceUtils.dp2px(context, 0f);
        float prev600 = ResourceUtils.dp2px(context, -3f);
        float post600 = ResourceUtils.dp2px(context, 0f);
        // translationY steps through -4dp, 0, -3dp and 0 over 800 ms, so the three evenly spaced
        // segments take about 267 ms each. The result is two upward nudges, the second smaller
        // than the first.
        ObjectAnimator r = ObjectAnimator.ofFloat(v, "translationY",
                prev400, post400,
                prev600, post600);
        r.setDuration((long)duration);
        r.setStartDelay(2000);
        r.start();
    }

    private GradientDrawable createBubbleBackground(Context context) {
        int[] colors = { ContextCompat.getColor(context, R.color.sc_square_start_color),
                         ContextCompat.getColor(context, R.color.sc_square_end_color) } ;
        // Blends the two square colors from top-left to bottom-right, with 8dp rounded corners.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(ResourceUtils.dp2px(context, 8f));
        return gradientDrawable;
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        super.showAsDropDown(anchor, xOff, yOff);
        if (contentView != null) {
            // Replays the float now that the popup is on screen; the run started by the
            // constructor may already have finished.
            startFloatAnimation(context, contentView);
        }
    }
}

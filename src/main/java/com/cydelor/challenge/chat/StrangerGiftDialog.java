/*
 * Builds a popup that shows the stranger-gift guide layout. It sizes the description text to a
 * fixed share of the screen width and paints it with a rounded horizontal gradient. The popup
 * opens and closes with a scale animation anchored at the bottom center.
 */
package com.cydelor.challenge.chat;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cydelor.challenge.R;
import com.cydelor.challenge.widget.ChatPopupWindow;
import com.cydelor.common.utils.DisplayUtils;

class StrangerGiftDialog extends ChatPopupWindow {

    StrangerGiftDialog(Context context) {
        super(context);
        //设置contentView
        View contentView = View.inflate(context, R.layout.sc_layout_sleeper_guide, null);
        TextView tvDescription = contentView.findViewById(R.id.tv_guide_stranger_gift);
        ViewGroup.LayoutParams layoutParams = tvDescription.getLayoutParams();
        // 设置View宽度占比
        layoutParams.width = (int) (283d * DisplayUtils.getScreenWidth(context) / 360d);
        tvDescription.setLayoutParams(layoutParams);
        tvDescription.setBackgroundDrawable(createBackground(context));
        setContentView(contentView);

        // 动画效果
        setAnimationStyle(R.style.ChatAnimScaleBottomCenter);
    }

    private GradientDrawable createBackground(Context context) {
        int[] colors = {ContextCompat.getColor(context, R.color.sc_gift_start_color),
                ContextCompat.getColor(context, R.color.sc_gift_end_color)};

        // The start color sits on the left and fades to the end color on the right, with 8 dp
        // corners converted to pixels for the current density.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(DisplayUtils.dp2px(context, 8.0f));
        return gradientDrawable;
    }
}

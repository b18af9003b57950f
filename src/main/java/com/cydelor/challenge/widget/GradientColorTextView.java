/*
 * The TextView version of the gradient text. Colours come from GradientColorTextView attributes,
 * with VIP colour fallbacks. When gradient mode is on, the text paint gets a top-left to
 * bottom-right LinearGradient. The gradient is built on the first layout that has a non-zero
 * measured size, and setUseGradient switches the shader on or off.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.cydelor.challenge.R;

public class GradientColorTextView extends AppCompatTextView {

    //渐变开始色
    private int startColor;
    //渐变结束色
    private int endColor;

    private boolean useGradient;

    private LinearGradient gradient;

    public GradientColorTextView(Context context) {
        this(context, null);
    }

    public GradientColorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GradientColorTextView);
        startColor = ta.getColor(R.styleable.GradientColorTextView_startColor, ContextCompat.getColor(context, R.color.sc_vip_start_color));
        endColor = ta.getColor(R.styleable.GradientColorTextView_endColor, ContextCompat.getColor(context, R.color.sc_vip_end_color));
        ta.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Waiting for a non-zero width and height avoids a zero-length gradient. Once built, the
        // gradient is kept for later layouts even if the size changes.
        if (gradient == null && getMeasuredWidth() != 0 && getMeasuredHeight() != 0) {
            gradient = new LinearGradient(0, 0, getMeasuredWidth(), getMeasuredHeight(), new int[]{startColor, endColor}, null, Shader.TileMode.CLAMP);
            // Applies a setUseGradient(true) call that arrived before the gradient existed.
            if (useGradient) {
                getPaint().setShader(gradient);
            }
        }
    }

    public void setUseGradient(boolean useGradient) {
        // Repeated calls with the same value skip the shader change and the redraw, which matters
        // because the profile card calls this on every refresh.
        if (this.useGradient == useGradient) {
            return;
        }
        this.useGradient = useGradient;
        getPaint().setShader(this.useGradient ? gradient : null);
        invalidate();
    }
}

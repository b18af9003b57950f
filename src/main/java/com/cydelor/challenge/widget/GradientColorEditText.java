/*
 * An EditText whose text can be painted with a linear gradient running diagonally from startColor
 * at the top-left to endColor at the bottom-right. The colours come from XML attributes, with VIP
 * colour resources as fallbacks. The gradient is built once on the first layout, and
 * setUseGradient turns the paint's shader on or off.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.cydelor.challenge.R;

public class GradientColorEditText extends AppCompatEditText {



    //渐变开始色
    private int startColor;
    //渐变结束色
    private int endColor;

    /**
     * Remembers whether the shader should be on, so onLayout can apply the gradient when
     * setUseGradient was called before the gradient existed.
     */
    private boolean useGradient;

    /**
     * Created once on the first layout from the measured size, and not rebuilt when the size later
     * changes.
     */
    private LinearGradient gradient;

    public GradientColorEditText(Context context) {
        this(context, null);
    }

    public GradientColorEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientColorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    protected void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GradientColorEditText);
        startColor = ta.getColor(R.styleable.GradientColorTextView_startColor, ContextCompat.getColor(context, R.color.sc_vip_start_color));
        endColor = ta.getColor(R.styleable.GradientColorTextView_endColor, ContextCompat.getColor(context, R.color.sc_vip_end_color));
        ta.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (gradient == null) {
            gradient = new LinearGradient(0, 0, getMeasuredWidth(), getMeasuredHeight(), new int[]{startColor, endColor}, null, Shader.TileMode.CLAMP);
            if (useGradient) {
                getPaint().setShader(gradient);
            }
        }
    }

    /**
     * Before the first layout the gradient is still null, so enabling here sets a null shader and
     * onLayout applies the gradient once it is built. Invalidates so the change is drawn.
     */
    public void setUseGradient(boolean useGradient) {
        this.useGradient = useGradient;
        getPaint().setShader(this.useGradient ? gradient : null);
        invalidate();
    }
}

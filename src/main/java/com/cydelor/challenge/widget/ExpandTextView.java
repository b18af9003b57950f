/*
 * Shows text in one self-created TextView inside a vertical LinearLayout, styled from XML
 * attributes and able to collapse to maxLines with an end ellipsis. Each constructor runs
 * initAttrs, which reads the attributes and calls updateText; updateText gives the child a fixed
 * height of maxLines lines, then posts a runnable that reads the real line count after layout and
 * either clamps with an ellipsis or switches to wrap_content. That posted read fills lineCount,
 * which toggle needs, so toggle only gives the full height once the runnable has run. setText
 * repeats this flow.
 */
package com.cydelor.challenge.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.LogUtils;

public class ExpandTextView extends LinearLayout {

    private TextView contentView;
    /**
     * Stays 0 until the runnable posted by updateText has run.
     */
    private int lineCount = 0;
    private boolean expanded = true;

    private float textSize;
    private int textColor;
    private String text;
    private int maxLines;
    private int textStyle = 0;

    public ExpandTextView(Context context) {
        super(context);
        initAttrs(null, 0);
    }

    public void setText(String text) {
        setText(text, true);
    }

    public void setText(String text, boolean expanded) {
        this.text = text;
        this.expanded = expanded;
        invalidate();
        updateText();
        // The toggle runs after the runnable queued by updateText, so lineCount is already read;
        // it flips expanded from false back to true.
        if (!expanded) {
            post(new Runnable() {
                @Override
                public void run() {
                    toggle();
                }
            });
        }

    }


    private void initAttrs(AttributeSet attrs, int defStyleAttr) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                R.styleable.ExpandTextView, defStyleAttr, 0);
        textColor = attributes.getColor(R.styleable.ExpandTextView_textcolor, Color.BLACK);
        // When unset, the size is 12dp in pixels, for example 32 at density 2.625.
        textSize = attributes.getDimensionPixelOffset(R.styleable.ExpandTextView_textsize, dpToPx(12));
        maxLines = attributes.getInt(R.styleable.ExpandTextView_lines, 3);
        text = attributes.getString(R.styleable.ExpandTextView_my_text);
        textStyle = attributes.getInt(R.styleable.ExpandTextView_text_style, Typeface.NORMAL);
        // The typed array is recycled here, before updateText, because every value has already
        // been copied into the fields.
        attributes.recycle();
        // Update text attributes
        updateText();
    }

    private void updateText() {
        if (contentView == null) {
            contentView = new TextView(getContext());
        }
        contentView.setText(text);
        contentView.setTypeface(Typeface.DEFAULT, textStyle);
        contentView.setTextColor(textColor);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // With lineHeight 30 and maxLines 3 the starting height is 90 pixels, whatever the length
        // of the text.
        int height = contentView.getLineHeight() * maxLines;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);

        // Only the first call adds the child; later calls reuse the same TextView and only swap
        // its layout params.
        if (getChildCount() < 1) {
            addView(contentView, params);
        } else {
            contentView.setLayoutParams(params);
        }

        post(new Runnable() {
            @Override
            public void run() {
                lineCount = contentView.getLineCount();
                LogUtils.logDebugObject("contentLine", lineCount);
                // Only collapsed text longer than maxLines is clamped; all other text gets
                // wrap_content so every line shows.
                if (lineCount > maxLines && !expanded) {
                    LogUtils.logDebug("contentLine", "contentLine2");
                    contentView.setMaxLines(maxLines);
                    contentView.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    LogUtils.logDebug("contentLine", "contentLine1");
                    LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
                    layoutParams.height = LayoutParams.WRAP_CONTENT;
                    contentView.setLayoutParams(layoutParams);
                }
            }
        });
    }


    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs, 0);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs, defStyleAttr);
    }

    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 12dp at density 2.625 is 31.5,
        // giving 32.
        return (int) (dp * density + 0.5);
    }

    public void toggle() {

        //切换收缩状态
        expanded = !expanded;

        int start, end;
        if (expanded) {
            end = lineCount * contentView.getLineHeight();
            // Lifting the line limit first lets the text grow during the animation instead of
            // staying ellipsized.
            contentView.setMaxLines(lineCount);
        } else {
            end = contentView.getLineHeight() * maxLines;
        }

        final LayoutParams params = (LayoutParams) contentView.getLayoutParams();
        // The current on-screen height is the start, so toggling in mid-animation continues from
        // where the height is.
        start = contentView.getHeight();
        ValueAnimator anim = ValueAnimator.ofInt(start, end);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame adds 4dp to the animated value; collapsing 5 lines of 30 pixels ends
                // at 90 plus 4dp.
                params.height = (int) valueAnimator.getAnimatedValue() + dpToPx(4);
                contentView.setLayoutParams(params);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.play(anim);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(attrs, defStyleAttr);
    }
}

/*
 * A flow of pink interest chips built from a list of strings, with a hint shown instead when none
 * pass the filter. setTextList rebuilds the chips and counts them, then posts layoutTags.
 * layoutTags wraps the chips left to right at the container width, in fixed-height rows, and sets
 * the layout height to fit.
 */
package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class InterestsLayout extends RelativeLayout {
    private final List<TextView> interestViews = new ArrayList<>();
    /**
     * Counts real chips only, not the hint, so callers can test for zero to hide the section.
     */
    private int tagCount = 0;

    public InterestsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void layoutTags() {
        int horizontalSpacing = DisplayUtils.dp2px(getContext(), 8);
        int verticalSpacing = horizontalSpacing;
        int containerWidth = getMeasuredWidth();
        if (containerWidth == 0) {
            return;
        }

        int curX = 0;
        int curY = 0;
        for (TextView interestView : interestViews) {
            int subWidth = interestView.getWidth();
            // Rows advance by a fixed 32 dp plus spacing, not by measured chip height.
            if (curX + subWidth > containerWidth) {
                curX = 0;
                curY = curY + verticalSpacing + DisplayUtils.dp2px(getContext(), 32);
            }
            interestView.setX(curX);
            interestView.setY(curY);
            curX = curX + subWidth + horizontalSpacing;
        }
        // One row gives 40 dp. Two rows give 40 dp for the second row's top (8 + 32) plus 40, so
        // 80 dp.
        getLayoutParams().height = curY + DisplayUtils.dp2px(getContext(), 40);
        requestLayout();
    }

    public int getTagCount() {
        return tagCount;
    }

    public void setTextList(List<String> texts, List<Integer> tagCensorshipStatuses) {
        removeAllViews();
        interestViews.clear();
        tagCount = 0;
        if (texts != null) {
            for (int i = 0; i < texts.size(); i++) {
                // Null or empty strings are skipped.
                if (TextUtils.isEmpty(texts.get(i))) {
                    continue;
                }
                // When a status list is given, its size must match the text list and the entry's
                // status must be 0. Texts a, b, c with statuses 0, 1, 0 show a and c, while a
                // status list of a different length drops every text.
                if (tagCensorshipStatuses != null && (texts.size() != tagCensorshipStatuses.size() || tagCensorshipStatuses.get(i) != 0)) {
                    continue;
                }
                TextView likeView = createInterestView(texts.get(i));
                interestViews.add(likeView);
                addView(likeView);
                this.tagCount++;
            }
        }

        // When no chip survives the filter, including a null list, the hint is shown instead.
        if (interestViews.size() == 0) {
            TextView likeView = createHintView();
            interestViews.add(likeView);
            addView(likeView);
        }

        post(new Runnable() {
            @Override
            public void run() {
                layoutTags();
            }
        });
    }

    private TextView createInterestView(String text) {
        TextView v = new TextView(getContext());
        v.setPadding(DisplayUtils.dp2px(getContext(), 10), DisplayUtils.dp2px(getContext(), 8), DisplayUtils.dp2px(getContext(), 10), DisplayUtils.dp2px(getContext(), 8));
        v.setGravity(Gravity.CENTER);
        v.setSingleLine(true);
        v.setEllipsize(TextUtils.TruncateAt.END);
        v.setBackgroundResource(R.drawable.shape_interests_bg);
        v.setTextColor(Color.parseColor("#FFFF3A6F"));
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        v.setText(text);
        return v;
    }

    private TextView createHintView() {
        TextView v = new TextView(getContext());
        v.setPadding(DisplayUtils.dp2px(getContext(), 0), DisplayUtils.dp2px(getContext(), 6), DisplayUtils.dp2px(getContext(), 0), DisplayUtils.dp2px(getContext(), 6));
        v.setTextColor(getResources().getColor(R.color.profile_text_color_hint));
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        v.setText(R.string.profile_interest_hint);
        return v;
    }
}

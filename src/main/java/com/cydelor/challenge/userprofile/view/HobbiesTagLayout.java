/*
 * A flow layout of coloured tag chips for one hobby category. setTextList rebuilds the chips from
 * the selected tags, or makes a single grey hint when none are selected, then posts layoutTags.
 * layoutTags places each chip by hand with setX and setY, in rows that wrap at the container
 * width, starting from the left or, when reversed, from the right. The reverse direction flips for
 * a right-to-left default locale, and the layout height is then set to cover every row.
 */
package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.cydelor.challenge.R;
import com.cydelor.challenge.user.Hobbies;
import com.cydelor.challenge.util.HobbyTagHelper;
import com.cydelor.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HobbiesTagLayout extends RelativeLayout {
    private boolean layoutReverse;
    private final List<TextView> tagViews = new ArrayList<>();
    private int[] tagColors;
    /**
     * Read once from the default locale at construction; stays false below API 17.
     */
    private boolean isRtl;

    public HobbiesTagLayout(Context context) {
        super(context);
        init();
    }

    public HobbiesTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HobbiesTagLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        tagColors = getResources().getIntArray(R.array.sc_hobbies_color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isRtl = (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Chips are not placed here; the posted layoutTags moves them after the normal layout
        // pass.
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Take a 300 px container, 100 px chips and 16 px spacing. Left to right, chips land at x 0
     * and 116; the third wraps to x 0 on the next row, since 232 + 100 > 300. Reversed, chips land
     * at x 200, then 84, and the third wraps back to x 200.
     */
    private void layoutTags() {
        int horizontalSpacing = DisplayUtils.dp2px(getContext(), 8);
        int verticalSpacing = horizontalSpacing;
        int containerWidth = getMeasuredWidth();
        // An unmeasured container places nothing, and no retry is scheduled.
        if (containerWidth == 0) {
            return;
        }
        int curX = layoutReverse ? containerWidth : 0;
        int curY = 0;
        int height = 0;
        for (int i = 0; i < tagViews.size(); i++) {
            TextView tagView = tagViews.get(i);
            int subHeight = tagView.getHeight();
            int subWidth = tagView.getWidth();
            if (i == 0) {
                height = subHeight;
            }
            if (layoutReverse) {
                if (curX - subWidth < 0) {
                    curX = containerWidth;
                    curY = curY + verticalSpacing + subHeight;
                }
                tagView.setX(curX - subWidth);
                tagView.setY(curY);
                curX = curX - subWidth - horizontalSpacing;
            } else {
                if (curX + subWidth > containerWidth) {
                    curX = 0;
                    curY = curY + verticalSpacing + subHeight;
                }
                tagView.setX(curX);
                tagView.setY(curY);
                curX = curX + subWidth + horizontalSpacing;
            }
        }
        // The top of the last row plus the first chip's height: two 48 px rows with 16 px spacing
        // give 64 + 48 = 112.
        getLayoutParams().height = curY + height;
        requestLayout();
    }

    public void setLayoutReverse(boolean layoutReverse) {
        this.layoutReverse = layoutReverse;
        // Acts as an exclusive or: in a right-to-left locale, asking for reverse gives left to
        // right, and the other way round.
        if (isRtl) {
            this.layoutReverse = !this.layoutReverse;
        }
    }

    public void setTextList(Hobbies hobbies, final int position) {
        removeAllViews();
        tagViews.clear();

        // Display names for tag keys, chosen by the row position passed in.
        HashMap<String, String> tagsStringRes = HobbyTagHelper.getInstance().getTagMap(getContext(), position);
        if (hobbies != null) {
            if (hobbies.mTagsList != null && hobbies.mTagsList.size() > 0) {
                for (int i = 0; i < hobbies.mTagsList.size(); i++) {
                    if (hobbies.mTagsList.get(i).selected) {
                        String text = hobbies.mTagsList.get(i).tag;
                        // The category index picks the chip colour: id 2 takes tagColors[1].
                        int index = hobbies.id - 1; // category
                        // A tag key with a non-empty mapped name is shown by that name; otherwise
                        // the raw key is shown.
                        if (tagsStringRes.containsKey(text)) {
                            String habity = tagsStringRes.get(text);
                            if (!TextUtils.isEmpty(habity)) {
                                text = habity;
                            }
                        }
                        TextView tagView = createTagView(text, index);
                        tagViews.add(tagView);
                        addView(tagView);
                    }
                }
            }

            // 没有可展示的tag
            if (tagViews.size() == 0) {
                // The hint uses the same id-minus-one index. A null hobbies object gets neither
                // chips nor hint.
                String hint = HobbyTagHelper.getInstance().getCategoryHint(getContext(), hobbies.id - 1);
                TextView hintView = createHintView(hint);
                tagViews.add(hintView);
                addView(hintView);
            }
        }
        // Posting defers placement until after the views just added have been laid out, so
        // layoutTags reads real sizes.
        post(new Runnable() {
            @Override
            public void run() {
                layoutTags();
            }
        });
    }

    public Drawable createBackground(float cornerRadius, int color) {
        // 创建drawable
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(color);
        return drawable;
    }

    private TextView createHintView(String text) {
        TextView v = new TextView(getContext());
        v.setTextColor(Color.parseColor("#FF999999"));
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        v.setText(text);
        return v;
    }

    private TextView createTagView(String text, int index) {
        TextView v = new TextView(getContext());
        v.setGravity(Gravity.CENTER);
        v.setSingleLine(true);
        v.setEllipsize(TextUtils.TruncateAt.END);
        // Chips are a fixed 24 dp tall, with 8 dp side padding and one ellipsized line.
        v.setPadding(DisplayUtils.dp2px(getContext(), 8), 0, DisplayUtils.dp2px(getContext(), 8), 0);
        v.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(getContext(), 24)));
        v.setBackgroundDrawable(createBackground(getResources().getDimension(R.dimen.sc_hobbies_tag_corner), tagColors[index]));
        v.setTextColor(Color.parseColor("#FF333333"));
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        v.setText(text);
        return v;
    }

    public int getTagCount() {
        return tagViews.size();
    }
}

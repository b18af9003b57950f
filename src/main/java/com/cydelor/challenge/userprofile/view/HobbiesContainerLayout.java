/*
 * A vertical list with one inflated row per hobby category. Each row shows the category icon, the
 * category name as hint, the selected tags as text and a tag strip built by HobbiesTagLayout. The
 * setters' flags and padding are read only during bindHobbies, so they must be set before it. A
 * tap on a row reports that row's index in the bound list to the listener.
 */
package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.user.Hobbies;
import com.cydelor.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class HobbiesContainerLayout extends LinearLayout implements View.OnClickListener {
    private Context context;
    private List<Hobbies> hobbiesList;
    private boolean editable;
    private boolean itemClickable;
    private float dividerHeight;
    private int lrPadding;
    private int[] iconIds;
    private boolean hideInvalidTag;
    private boolean reverse;
    private OnHobbyClickListener onHobbyClickListener;

    public HobbiesContainerLayout(Context context) {
        super(context);
        init(context);
    }

    public HobbiesContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HobbiesContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        this.context = context;
        hobbiesList = new ArrayList<>();
        // Icon resource ids are read once from the array resource; an entry with no resource
        // yields id 0.
        TypedArray ta = getResources().obtainTypedArray(R.array.sc_hobbies_icon);
        iconIds = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            iconIds[i] = ta.getResourceId(i, 0);
        }
        ta.recycle();
    }

    public void bindHobbies(List<Hobbies> list) {
        // A null list leaves the current rows in place, while an empty list clears them.
        if (list == null) {
            return;
        }
        removeAllViews();
        hobbiesList.clear();
        hobbiesList.addAll(list);

        for (int i = 0; i < hobbiesList.size(); i++) {
            // With hiding on, categories without a valid tag get no row. The rows that remain keep
            // their index in the full list: if entry 1 is skipped, entry 2 still carries tag 2.
            if (hideInvalidTag && !hobbiesList.get(i).hasValidTag()) {
                continue;
            }

            View itemLayout = LayoutInflater.from(context).inflate(R.layout.item_hobbies_category, this, false);
            View containerLayout = itemLayout.findViewById(R.id.rl_hobbies_container);
            ImageView categoryIcon = itemLayout.findViewById(R.id.iv_hobbies_category_icon);
            ImageView categoryArrow = itemLayout.findViewById(R.id.iv_hobbies_arrow);
            TextView categoryHint = itemLayout.findViewById(R.id.tv_hobbies_category_hint);
            View divider = itemLayout.findViewById(R.id.view_item_hobby_divider);
            HobbiesTagLayout tagsLayout = itemLayout.findViewById(R.id.view_hobby_tag);

            containerLayout.setPadding(lrPadding, 0, lrPadding, 0);

            Hobbies hobbies = list.get(i);
            if (!TextUtils.isEmpty(hobbies.categoryFullName)) {
                categoryHint.setHint(hobbies.categoryFullName);
            }
            // The hint shows the category name until selected tags give the row its text.
            String selectedTagStr = hobbies.getSelectedHobbies();
            if (!TextUtils.isEmpty(selectedTagStr)) {
                categoryHint.setText(selectedTagStr);
            }
            // The list position is passed so the tag strip can pick its tag-name map.
            tagsLayout.setTextList(hobbies, i);
            tagsLayout.setLayoutReverse(reverse);
            if (editable) {
                // The arrow is only switched on here; when the view is not editable, its state
                // comes from the row layout.
                categoryArrow.setVisibility(VISIBLE);
            }
            // Icons are indexed by category id minus one: id 3 takes iconIds[2], and ids past the
            // array length get no icon.
            if (hobbies.id - 1 < iconIds.length) {
                categoryIcon.setImageResource(iconIds[hobbies.id - 1]);
            }
            LayoutParams lp = (LayoutParams) divider.getLayoutParams();
            // dividerHeight is in dp and is converted to pixels here.
            lp.height = DisplayUtils.dp2px(context, dividerHeight);
            divider.setLayoutParams(lp);
            itemLayout.setTag(i);
            itemLayout.setOnClickListener(this);
            // Disabling the row keeps it from taking clicks while the listener stays attached.
            itemLayout.setEnabled(itemClickable);
            addView(itemLayout);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag holds the list index set in bindHobbies.
        int position = (int) v.getTag();
        if (onHobbyClickListener != null) {
            onHobbyClickListener.onHobbyClick(v, position);
        }
    }

    public void setDividerHeight(float dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setHideInvalidTag(boolean hideInvalidTag) {
        this.hideInvalidTag = hideInvalidTag;
    }

    public void setItemClickable(boolean itemClickable) {
        this.itemClickable = itemClickable;
    }

    public void setLRPadding(int lrPadding) {
        this.lrPadding = lrPadding;
    }

    public void setOnHobbyClickListener(OnHobbyClickListener onHobbyClickListener) {
        this.onHobbyClickListener = onHobbyClickListener;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public interface OnHobbyClickListener {
        void onHobbyClick(View view, int position);
    }
}

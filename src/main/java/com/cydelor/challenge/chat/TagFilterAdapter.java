/*
 * Adapts a list of filter tags into views for FlowTagLayout. Each tag is drawn in one of three
 * looks taken from its enabled and selected flags, and the same enabled flag is reported back
 * through the layout's item check. Callers replace or extend the list, and each change calls
 * notifyDataSetChanged so the layout redraws.
 */
package com.cydelor.challenge.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.bean.TagFilterItem;
import com.cydelor.challenge.widget.FlowTagLayout;

import java.util.ArrayList;
import java.util.List;

public class TagFilterAdapter extends BaseAdapter implements FlowTagLayout.TagItemEnabledChecker {

    /**
     * Owned list; setItems and addItems copy the given elements into it, so later changes to the
     * caller's list are not seen here.
     */
    private final List<TagFilterItem> tagItems;
    private final Context context;

    public TagFilterAdapter(Context context) {
        this.context = context;
        tagItems = new ArrayList<>();
    }

    public void setItems(List<? extends TagFilterItem> items) {
        tagItems.clear();
        // Clearing first and then reusing addItems means a replacement triggers a single
        // notifyDataSetChanged.
        addItems(items);
    }

    public void addItems(List<? extends TagFilterItem> items) {
        // A null list makes addAll throw NullPointerException before any notify happens.
        tagItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.tagItems.size();
    }

    @Override
    public Object getItem(int key) {
        return this.tagItems.get(key);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id names a slot rather than a particular tag once
        // setItems replaces the list.
        return i;
    }

    @Override
    public View getView(int viewPosition, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call inflates a fresh row.
        View view = LayoutInflater.from(context).inflate(R.layout.sc_item_flow_tag, null);
        TextView tagTextView = view.findViewById(R.id.tv_flow_tag);
        TagFilterItem tagItem = tagItems.get(viewPosition);
        tagTextView.setText(context.getText(tagItem.getNameID()));
        // A disabled tag gets the gray text and its own background whatever its selected flag;
        // only enabled tags tell selected apart from unselected.
        if (tagItem.getEnable()) {
            if (tagItem.getSelected()) {
                tagTextView.setTextColor(tagTextView.getResources().getColor(R.color.text_color_white));
                // Backgrounds are set only on API 16 and above, where setBackground exists; older
                // devices keep the layout's own background with the new text color.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    tagTextView.setBackground(tagTextView.getResources().getDrawable(R.drawable.sc_shape_gradient_with_corner_16));
                }
            } else {
                tagTextView.setTextColor(tagTextView.getResources().getColor(R.color.text_color_black_full));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    tagTextView.setBackground(tagTextView.getResources().getDrawable(R.drawable.sc_shape_white_bg_corner_16));
                }
            }
        } else {
            tagTextView.setTextColor(tagTextView.getResources().getColor(R.color.text_color_gray_unable));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                tagTextView.setBackground(tagTextView.getResources().getDrawable(R.drawable.sc_shape_white_bg_gray_corner_16));
            }
        }
        return view;
    }

    @Override
    public boolean isItemEnabled(int position) {
        return tagItems.get(position).getEnable();
    }
}

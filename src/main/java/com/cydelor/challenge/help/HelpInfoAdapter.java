/*
 * Backs a ListView with help entries and turns each title/content pair into one row, hiding either
 * text view when its text is empty. The list is kept by reference as given. getCount, getItem and
 * getView treat a null or empty list as having no rows.
 */
package com.cydelor.challenge.help;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.List;

public class HelpInfoAdapter extends BaseAdapter {
    
    /**
     * Shared with the caller. Null is allowed and is handled like an empty list.
     */
    private List<TextActivity.ActivityBundleInfo.InfoItem> items;
    
    public HelpInfoAdapter(List<TextActivity.ActivityBundleInfo.InfoItem> infos) {
        items = infos;
    }
    
    @Override
    public int getCount() {
        if (CollectionUtils.isEmpty(items)) {
            return 0;
        }
        return items.size();
    }
    
    @Override
    public Object getItem(int postion) {
        if (CollectionUtils.isEmpty(items)) {
            return null;
        }
        return items.get(postion);
    }
    
    /**
     * The position doubles as the id, so ids follow positions rather than entries if the list
     * changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns no view for an empty list, for a position at or past the end, or for a null
        // entry.
        if (CollectionUtils.isEmpty(items) || position >= items.size() || items.get(position) == null) {
            return null;
        }
        
        TextActivity.ActivityBundleInfo.InfoItem item = items.get(position);
        View view = null;
        // Reuses the recycled row the ListView passes in when there is one; otherwise a new
        // item_help_info row is inflated.
        if (convertView != null) {
            view = convertView;
        } else {
            view = DisplayUtils.inflate(parent.getContext(), R.layout.item_help_info);
        }
        TextView title = view.findViewById(R.id.tv_title);
        TextView content = view.findViewById(R.id.tv_content);
        
        // Both branches set visibility because a recycled row may still be GONE or VISIBLE from
        // the entry it showed last.
        if (StringUtils.isEmpty(item.title)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(item.title);
        }
        
        if (StringUtils.isEmpty(item.content)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(item.content);
        }
        return view;
    }
}

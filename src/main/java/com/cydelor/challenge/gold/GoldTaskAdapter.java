/*
 * Binds GoldTask entries into the same task-center row layout used for gold goods. Each row shows
 * the task description with its progress, its reward and an action label. The label is enabled
 * only while the task is unfinished, and its taps go with the row position to the listener set
 * through setListener.
 */
package com.cydelor.challenge.gold;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.server.model.GoldTask;

import java.util.List;

public class GoldTaskAdapter extends BaseAdapter {
    private Context context;

    private List<GoldTask> tasks;

    private GoldItemClickListener listener;

    GoldTaskAdapter(Context context, List<GoldTask> task) {
        this.context = context;
        this.tasks = task;
    }

    @Override
    public int getCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public GoldTask getItem(int position) {
        // There is no bounds or null check, so valid positions run from 0 to getCount() - 1.
        return tasks.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reused rows must have their text and enabled state rewritten below, since nothing is
        // cleared on recycling.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sc_item_task_center, parent, false);
        }
        TextView descTV = convertView.findViewById(R.id.tv_item_task_desc);
        TextView priceTV = convertView.findViewById(R.id.tv_item_task_reward);
        TextView bottomTV = convertView.findViewById(R.id.tv_item_task_todo);
        final GoldTask task = getItem(position);
        // Progress is appended to the description after a space, e.g. mDesc "Watch" with mCount 2
        // and mTotal 5 reads "Watch (2/5)". The reward gets a leading plus sign.
        String progress = String.format("(%s/%s)", task.mCount, task.mTotal);
        descTV.setText(String.format("%s %s", task.mDesc, progress));
        priceTV.setText(String.format("+%s", task.mDisplayPrice));

        // Both branches set the enabled state and the text because rows are recycled. A count
        // equal to or above the total, including 0 of 0, shows the done label disabled, and a
        // disabled view does not fire its click listener.
        if (task.mCount < task.mTotal) {
            bottomTV.setEnabled(true);
            bottomTV.setText(R.string.sc_text_list_coins_earn_get);
        } else {
            bottomTV.setEnabled(false);
            bottomTV.setText(R.string.sc_text_list_coins_earn_done);
        }

        // Rebound on each call so the captured position follows the row. The listener is read when
        // the tap happens, and a null one ignores it.
        bottomTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });

        return convertView;
    }

    public void setListener(GoldItemClickListener listener) {
        this.listener = listener;
    }
}

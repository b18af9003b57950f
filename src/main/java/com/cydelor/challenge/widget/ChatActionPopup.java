/*
 * Shows a vertical list of text actions in a wrap-content popup and reports the tapped row's
 * position and label to a listener. The popup and its inner adapter share one list instance by
 * reference, so setActions refills that list in place and notifies the adapter. setActions and
 * setOnActionSelectedListener return the popup so they can be chained before showAtPosition.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.challenge.R;

import java.util.ArrayList;
import java.util.List;

public class ChatActionPopup extends PopupWindow {

    private List<String> actions;
    private ActionAdapter adapter;

    private OnActionSelectedListener listener;

    public ChatActionPopup(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.ChatAnimTopBarMenu);

        // The transparent background leaves the look entirely to the inflated layout.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        View contentView = View.inflate(context, R.layout.sc_layout_popup_chat_action, null);
        RecyclerView rcvActions = contentView.findViewById(R.id.rcv_popup);
        // This list is held by reference in the adapter, so it must be mutated, never reassigned,
        // or the adapter would keep showing the old entries.
        actions = new ArrayList<>();
        adapter = new ActionAdapter(context, actions);
        rcvActions.setAdapter(adapter);
        rcvActions.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                false));

        setContentView(contentView);
    }

    public ChatActionPopup setActions(ArrayList<String> actions) {
        // Copies the caller's entries into the shared list, so later changes to the caller's list
        // don't reach the popup; a null argument throws from addAll.
        this.actions.clear();
        this.actions.addAll(actions);
        adapter.notifyDataSetChanged();
        return this;
    }

    public ChatActionPopup setOnActionSelectedListener(OnActionSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public void showAtPosition(View parent, int x, int y) {
        // x and y offset the popup from the top-start corner of the window that holds parent.
        showAtLocation(parent, Gravity.START | Gravity.TOP, x, y);
    }

    class ActionAdapter extends RecyclerView.Adapter<ActionViewHolder> {

        private List<String> items;
        private Context context;

        private LayoutInflater inflater;

        ActionAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void onBindViewHolder(ActionViewHolder holder, int position) {
            holder.label.setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ActionViewHolder holder = new ActionViewHolder(inflater.inflate(R.layout
                    .sc_item_popup_chat_action, parent, false));

            // The outer listener field is read at click time, so a listener set after the rows
            // were created still receives clicks.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The label comes from the row's TextView, not from items; the position
                        // can be RecyclerView.NO_POSITION if the row is tapped while the data is
                        // being replaced.
                        listener.onActionSelected(holder.getAdapterPosition(), holder.label
                                .getText().toString());
                    }
                }
            });
            return holder;
        }
    }

    class ActionViewHolder extends RecyclerView.ViewHolder {

        TextView label;

        ActionViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tv_item);
        }
    }

    /**
     * Callback for a tapped row, given its adapter position and displayed text.
     */
    public interface OnActionSelectedListener {

        void onActionSelected(int position, String label);
    }
}

package com.cydelor.advanceeditor.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceeditor.bean.MenuItemBean;
import com.cydelor.advanceeditor.bean.MenuTabs;
import com.cydelor.advanceeditor.view.MainItem;

/** The main editor options; the tapped one is shown pressed and handed to the listener. */
public class MainOptionAdapter extends RecyclerView.Adapter<MainOptionAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position, int id);
    }

    private OnItemClickListener listener;
    private int selectedPosition = 0;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(new MainItem(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MenuItemBean bean = MenuTabs.mainItems[position];
        MainItem item = (MainItem) holder.itemView;
        item.setImage(bean.image);
        item.setText(bean.text);
        item.setTypeTag(bean.tagType);
        item.setImagePressed(position == selectedPosition);
        item.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            setSelectedPosition(pos);
            if (listener != null) {
                listener.onItemClick(pos, MenuTabs.mainItems[pos].id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return MenuTabs.mainItems.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(MainItem item) {
            super(item);
        }
    }
}

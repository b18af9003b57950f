package com.cydelor.advanceeditor.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceeditor.bean.MenuItemBean;
import com.cydelor.advanceeditor.view.MainItem;

/** The options of the chosen main tab; a tap hands the option's id to the listener. */
public class SubMenuAdapter extends RecyclerView.Adapter<SubMenuAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int id);
    }

    private MenuItemBean[] items = new MenuItemBean[0];
    private OnItemClickListener listener;

    public void setItems(MenuItemBean[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(new MainItem(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MenuItemBean bean = items[position];
        MainItem item = (MainItem) holder.itemView;
        item.setImage(bean.image);
        item.setText(bean.text);
        item.setTypeTag(bean.tagType);
        item.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(bean.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(MainItem item) {
            super(item);
        }
    }
}

/*
 * Supplies an optional trailing row for the photo grid. It holds one item when the configured
 * footer layout id is non-zero and none otherwise, and it inflates that layout without binding any
 * data to it.
 */
package com.melnetor.gallery.version2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.GalleryConfig;

public class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private GalleryConfig config = null;

    @Override
    public int getItemCount() {
        // Config is read here without a null check, so setConfig must run before the RecyclerView
        // asks for the count; an id of 0 means there is no footer.
        return config.layoutProperty.footerLayoutId != 0 ? 1 : 0;
    }

    public void setConfig(GalleryConfig config){
        this.config = config;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(config.layoutProperty.footerLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // no action
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }
}

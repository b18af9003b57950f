/*
 * Supplies an optional leading row in front of the photo grid. It holds one item when the
 * configured header layout id is non-zero and none otherwise, and it inflates that layout without
 * binding any data.
 */
package com.melnetor.gallery.version2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.GalleryConfig;

public class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private GalleryConfig config = null;

    @Override
    public int getItemCount() {
        // setConfig has to come first, because config is read here without a null check; with a
        // zero id the header adds nothing to the concatenated list.
        return config.layoutProperty.headerLayoutId != 0 ? 1 : 0;
    }

    public void setConfig(GalleryConfig config){
        this.config = config;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(config.layoutProperty.headerLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }
}

/*
 * Base RecyclerView adapter for an image banner that can loop. With more than one item it reports
 * extra adapter positions and maps each position back to a real data index through
 * Banner.getRealPosition. Each item is a full-size, center-cropped ImageView created in code, and
 * subclasses fill it in onBindView. The adapter also keeps a map from adapter position to attached
 * holder, filled on attach and emptied on detach or when the adapter leaves its RecyclerView, so
 * callers can reach the holders on screen.
 */
package com.cydelor.justshot.home.banner;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BannerAdapter<T> extends RecyclerView.Adapter<BannerAdapter.BannerImageHolder> {
    private OnBannerListener<T> listener;

    private int mIncreaseCount = 2;//支持左右循环的item个数
    protected List<T> mDatas = new ArrayList<>();
    /**
     * Keyed by the adapter position at the time of attach; getAllViewHolders returns this live
     * map, not a copy.
     */
    private final Map<Integer, BannerImageHolder> mViewHolders = new HashMap<>();

    public Map<Integer, BannerImageHolder> getAllViewHolders() {
        return mViewHolders;
    }

    public static class BannerImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public BannerImageHolder(@NonNull View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView;
        }
    }

    /**
     * 绑定View数据
     *
     * @param holder
     * @param data
     * @param position
     * @param size     真实的数据条目
     */
    public abstract void onBindView(BannerImageHolder holder, T data, int position, int size);

    @Override
    public int getItemCount() {
        // For example, 3 real items with mIncreaseCount 2 give 5 adapter positions, while a single
        // item gets no extra positions and does not loop.
        return getRealCount() > 1 ? getRealCount()+mIncreaseCount : getRealCount();
    }

    public int getRealCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mViewHolders.clear();
    }

    public void removeAllViewHolders(){
        mViewHolders.clear();
    }

    @Override
    public void onBindViewHolder(BannerImageHolder holder, int position) {
        // The looping flag is true only when mIncreaseCount is exactly 2; the range check below
        // drops any mapped index that falls outside the data.
        position = Banner.getRealPosition(mIncreaseCount == 2, position, getRealCount());
        if (position >= 0 && position < mDatas.size()) {
            final T data = mDatas.get(position);
            onBindView(holder, data, position, getRealCount());
            if (listener != null) {
                // The real index is copied into a final local so the click lambda can capture it;
                // a click listener is set only if one was registered before binding.
                int finalPosition = position;
                holder.itemView.setOnClickListener(v -> listener.OnBannerClick(data, finalPosition));
            }
        }
    }

    @Override
    public BannerImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerImageHolder(imageView);
    }

    public void setOnBannerListener(OnBannerListener<T> listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setDatas(List<T> datas) {
        // The list is cleared and refilled in place, so null or empty input leaves the banner with
        // zero items, and every position is then redrawn.
        mDatas.clear();
        if (datas != null && !datas.isEmpty()) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BannerImageHolder holder) {
        super.onViewAttachedToWindow(holder);
        mViewHolders.put(holder.getAdapterPosition(), holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BannerImageHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Removal is by value because the holder's adapter position may have changed since it was
        // stored at attach.
        mViewHolders.values().remove(holder);
    }

    /**
     * The count is read by getItemCount and by the looping flag in onBindViewHolder.
     */
    public void setIncreaseCount(int count) {
        mIncreaseCount = count;
    }
}

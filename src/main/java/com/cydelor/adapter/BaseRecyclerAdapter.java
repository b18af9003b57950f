/*
 * Adapts a list of items to a RecyclerView, with an optional header and footer row around the data
 * rows. When a header is present it takes adapter position 0, so toDataPosition and
 * isFooterPosition shift by one to reach list indexes, and getItemCount adds one row each for
 * header and footer. onCreateViewHolder wires item clicks through initViewHolder. onBindViewHolder
 * then tags the clickable view with the data index, which onClick and onLongClick read back and
 * hand to the listeners. Subclasses supply data-row holders through onCreateItemViewHolder, and
 * items can pick their row type through ViewTypeProvider.
 */
package com.cydelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.common.ui.R;
import com.cydelor.viewtype.ViewTypeProvider;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Negative so they don't clash with the default type 0; types returned by ViewTypeProvider
     * items should also avoid -1 and -2.
     */
    protected final static int HEADER_VIEW_TYPE = -1;
    protected final static int FOOTER_VIEW_TYPE = -2;
    protected final Context context;
    protected List<T> data;
    protected OnItemLongClickListener onItemLongClickListener;
    protected OnItemClickListener onItemClickListener;
    /**
     * Header and footer rows reuse these preset holders instead of creating new ones, so they need
     * to be set whenever hasHeader or hasFooter is true.
     */
    protected BaseViewHolder footerViewHolder;
    protected BaseViewHolder headerViewHolder;
    protected RecyclerView recyclerView;
    boolean hasHeader;
    boolean hasFooter;

    public BaseRecyclerAdapter(Context context, List<T> datas) {
        this(context, datas, null);
    }

    public BaseRecyclerAdapter(Context context, List<T> datas, RecyclerView recyclerView) {

        this.context = context;
        this.data = datas;
        this.recyclerView = recyclerView;
        LayoutInflater.from(context);
    }

    private boolean isHeaderPosition(int position) {
        return 0 == position;
    }

    /**
     * With a header the footer sits one past the last data row: for 5 items it is position 6 with
     * a header and position 5 without.
     */
    private boolean isFooterPosition(int position) {
        boolean ret = false;
        if (hasHeader()) {
            if (position == data.size() + 1) {
                ret = true;
            }
        } else {
            if (position == data.size()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Maps an adapter position to a list index; with a header, position 3 becomes 2 and the header
     * itself maps to 0. With a footer, any position at or beyond data.size() is clamped to the
     * last index, so with 5 items and a header the footer at position 6 maps to 4; with an empty
     * list the clamp gives -1.
     */
    private int toDataPosition(int position) {
        int ret = position;
        if (hasHeader()) {
            if (0 == position) {
                ret = 0;
            } else {
                ret = position - 1;
            }
        }

        if (hasFooter() && position >= data.size()) {
            ret = data.size() - 1;
        }
        return ret;
    }

    public T getItem(int position) {
        return getDataItem(toDataPosition(position));
    }

    @Override
    public int getItemCount() {
        int count = data.size();
        if (hasHeader()) {
            count += 1;
        }
        if (hasFooter()) {
            count += 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader() && isHeaderPosition(position)) {
            return HEADER_VIEW_TYPE;
        } else if (hasFooter() && isFooterPosition(position)) {
            return FOOTER_VIEW_TYPE;
        }
        // Data rows take their type from the item when it implements ViewTypeProvider, otherwise
        // the base adapter's default type 0; getItem is evaluated twice here.
        if (getItem(position) instanceof ViewTypeProvider) {
            return ((ViewTypeProvider) getItem(position)).getViewType();
        } else {
            return super.getItemViewType(position);
        }
    }

    public void bindItemView(BaseViewHolder viewHolder, int position, int viewType) {
        T item = null;
        // Header and footer rows get a null item, so the holders for them must accept null in
        // onBind.
        if (!hasHeader() || !isHeaderPosition(position)) {
            if (!hasFooter() || !isFooterPosition(position)) {
                item = getItem(position);
            }
        }
        viewHolder.bind(position, item, viewType);
    }

    /**
     * 创建子类的itemview viewHolder
     */
    public abstract BaseViewHolder onCreateItemViewHolder(Context context, int viewType);

    /**
     * 初始化 viewHolder 设置item点击事件
     */
    public void initViewHolder(final BaseViewHolder viewHolder, int viewType) {
        // Header and footer holders get no click wiring; data rows attach the listeners to the
        // view with id root_clickable_view, falling back to the whole row.
        if (HEADER_VIEW_TYPE != viewType && FOOTER_VIEW_TYPE != viewType) {
            View rootClickView = viewHolder.getRootView().findViewById(R.id.root_clickable_view);
            if (null == rootClickView) {
                rootClickView = viewHolder.getRootView();
            }
            rootClickView.setOnClickListener(this);
            // Checked only when the holder is created, so holders made while no long-click
            // listener is set never get one.
            if (null != onItemLongClickListener) {
                rootClickView.setOnLongClickListener(this);
            }
        }
        // Runs the holder's attach hook, then onPreBind and onBindPosition with the view type as
        // their argument, then replaces its layout params.
        viewHolder.onRecyclerAttached(recyclerView);
        viewHolder.bindPosition(viewType);
        setItemLayoutParams(viewHolder);
    }

    protected void setItemLayoutParams(BaseViewHolder viewHolder) {
        // Overwrites whatever layout params the row layout had; override createLayoutParams to
        // change the full-width, wrap-height default.
        viewHolder.itemView.setLayoutParams(createLayoutParams());
    }

    protected RecyclerView.LayoutParams createLayoutParams() {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    protected T getDataItem(int position) {
        return data.get(position);
    }


    public boolean hasFooter() {
        return hasFooter;
    }

    public boolean hasHeader() {
        return hasHeader;
    }

    @Override
    public void onClick(View v) {
        if (null != onItemClickListener) {
            // The tag is the Integer data index that onBindViewHolder stored on this same view, so
            // a row must be bound before its click is read.
            final Integer pos = (Integer) v.getTag();
            onItemClickListener.onItemClick(v, pos);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (null != onItemLongClickListener) {
            final Integer pos = (Integer) v.getTag();
            onItemLongClickListener.onItemLongClick(v, pos);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        bindItemView(baseViewHolder, position, getItemViewType(position));
        // Looks up the same view initViewHolder chose, so the tag lands on the view whose listener
        // reads it.
        View rootClickView = baseViewHolder.getRootView().findViewById(R.id.root_clickable_view);
        if (null != rootClickView) {
            rootClickView.setTag(Integer.valueOf(toDataPosition(position)));
        } else {
            baseViewHolder.getRootView().setTag(Integer.valueOf(toDataPosition(position)));
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        BaseViewHolder baseViewHolder;
        if (hasHeader() && HEADER_VIEW_TYPE == viewType) {
            // The same preset holder instance is returned every time this type is created, and
            // initViewHolder runs on it again.
            baseViewHolder = headerViewHolder;
            initViewHolder(headerViewHolder, viewType);
        } else if (hasFooter() && FOOTER_VIEW_TYPE == viewType) {
            baseViewHolder = footerViewHolder;
            initViewHolder(footerViewHolder, viewType);
        } else {
            baseViewHolder = onCreateItemViewHolder(context, viewType);
            initViewHolder(baseViewHolder, viewType);
        }
        return baseViewHolder;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}

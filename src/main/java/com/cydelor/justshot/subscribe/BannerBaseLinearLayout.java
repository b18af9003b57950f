/*
 * Hosts a full-size RecyclerView in a LinearLayout and attaches a PagerSnapHelper, so a fling
 * settles on a page. The constructor asks the subclass for its layout manager before any data
 * exists. It routes both scroll callbacks to the abstract onScrolled and onScrollStateChanged,
 * where subclasses keep currentIndex. setDatas builds a fresh adapter over the list on each call,
 * resets the index to 0 and reports it through OnIndexChangedListener.
 */
package com.cydelor.justshot.subscribe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pages in a RecyclerView inside a LinearLayout. Subclasses make the layout manager
 * and the adapter, and follow scrolling to keep {@link #currentIndex}; {@link #setDatas} fills it.
 * Pages snap one at a time.
 */
public abstract class BannerBaseLinearLayout<T, L extends RecyclerView.LayoutManager, A extends RecyclerView.Adapter>
        extends LinearLayout {

    public interface OnIndexChangedListener {
        void onIndexChanged(int index, int dataCount);
    }

    protected RecyclerView recyclerView;
    protected L layoutManager;
    protected A adapter;
    /**
     * Size of datas, cached by setDatas, and the modulus that onIndexChanged uses.
     */
    protected int dataCount;
    /**
     * Raw position that subclasses keep; only onIndexChanged reduces it modulo dataCount.
     */
    protected int currentIndex;
    protected List<T> datas = new ArrayList<>();
    private OnIndexChangedListener indexListener;

    public BannerBaseLinearLayout(Context context) {
        this(context, null);
    }

    public BannerBaseLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerBaseLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // This runs inside the superclass constructor, so a subclass override executes before that
        // subclass's own field initialisers; rotate is passed as 0.
        layoutManager = createLayoutManager(context, 0);
        recyclerView.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                BannerBaseLinearLayout.this.onScrolled(rv, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                BannerBaseLinearLayout.this.onScrollStateChanged(rv, newState);
            }
        });
        addView(recyclerView);
    }

    protected abstract A createAdapter(Context context, List<T> datas);

    protected abstract L createLayoutManager(Context context, int rotate);

    protected abstract void onScrolled(RecyclerView recyclerView, int dx, int dy);

    protected abstract void onScrollStateChanged(RecyclerView recyclerView, int newState);

    /** Shows these pages from the first one. */
    public void setDatas(List<T> list) {
        // A null list becomes an empty one, so dataCount is 0 and no index is reported.
        datas = list == null ? new ArrayList<>() : list;
        dataCount = datas.size();
        currentIndex = 0;
        // A new adapter on every call replaces the previous one together with its list.
        adapter = createAdapter(getContext(), datas);
        recyclerView.setAdapter(adapter);
        onIndexChanged();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setOnIndexChangedListener(OnIndexChangedListener listener) {
        indexListener = listener;
    }

    /** Tells the listener the current page, as an index into the data (the pages may loop). */
    protected void onIndexChanged() {
        // With no data the listener is not called, which also avoids a modulo by zero; for
        // example, currentIndex 7 with 3 pages reports index 1.
        if (indexListener != null && dataCount > 0) {
            indexListener.onIndexChanged(currentIndex % dataCount, dataCount);
        }
    }
}

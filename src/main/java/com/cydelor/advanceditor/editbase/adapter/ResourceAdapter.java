package com.cydelor.advanceditor.editbase.adapter;

/** The rows of an editor's resource list: an empty first row (type 0) or a resource (type 2). */
public final class ResourceAdapter {
    private ResourceAdapter() {
    }

    public static class Item<T> {
        public final int type;
        public final T data;

        public Item(int type) {
            this.type = type;
            this.data = null;
        }

        public Item(T data) {
            this.type = 2;
            this.data = data;
        }
    }

    public interface OnItemClickListener {
        void onHeaderClick();

        void onItemClick(int position);

        void onShopClick();
    }
}

/*
 * Lets a list item choose its own RecyclerView view type, which the adapter returns for that
 * item's row.
 */
package com.cydelor.viewtype;

public interface ViewTypeProvider {
    int getViewType();
}
